/*
 * Robolectric shadow (host side) that replaces Robolectric's own TabHost.TabSpec shadow with none
 * of its methods, so a tab spec keeps its indicator and content for the framework's TabHost.
 * Listed in robolectric.properties.
 */
package host.widget;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

@Implements(TabHost.TabSpec.class)
public class ShadowFrameworkTabSpec {
}
