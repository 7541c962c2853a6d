/*
 * Tab change listener that calls quitEditingForAllAdapters on every tab switch, whichever tab is
 * chosen, so color grid editing ends when the user moves to another tab.
 */
package soldebex.PDF.Controls;

import android.widget.TabHost;

class AnnotationPropertyPopupWindow$3 implements TabHost.OnTabChangeListener {
    final AnnotationPropertyPopupWindow this$0;

    AnnotationPropertyPopupWindow$3(AnnotationPropertyPopupWindow window) {
        this$0 = window;
    }

    @Override
    public void onTabChanged(String tabId) {
        this$0.quitEditingForAllAdapters();
    }
}
