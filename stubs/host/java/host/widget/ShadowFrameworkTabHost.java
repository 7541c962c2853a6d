/*
 * Robolectric shadow (host side) that replaces Robolectric's own TabHost shadow with none of its
 * methods, so the framework's TabHost code runs as on a device: each tab's indicator goes into the
 * TabWidget, whose tab count the PDF tabs' close button reads. Listed in robolectric.properties.
 */
package host.widget;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class ShadowFrameworkTabHost extends ShadowViewGroup {
}
