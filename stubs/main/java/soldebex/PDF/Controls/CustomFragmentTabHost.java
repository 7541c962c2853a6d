/*
 * Stand-in for the PDF tools library's tab host (the library can't be had): the support library's
 * FragmentTabHost, as the tabbed viewer layout uses it.
 */
package soldebex.PDF.Controls;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

public class CustomFragmentTabHost extends FragmentTabHost {
    public CustomFragmentTabHost(Context context) {
        super(context);
    }

    public CustomFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
