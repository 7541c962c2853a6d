/*
 * Editor action handler that starts the report fragment's search on the keyboard's search action
 * and reports it handled. Any other action returns false, so the default handling goes on.
 */
package nl.telvevel.ibabsandroid.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SubmitEditorActionListener implements TextView.OnEditorActionListener {
    final ReportViewFragment fragment;

    SubmitEditorActionListener(ReportViewFragment reportViewFragment) {
        this.fragment = reportViewFragment;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            fragment.search();
            handled = true;
        }
        return handled;
    }
}
