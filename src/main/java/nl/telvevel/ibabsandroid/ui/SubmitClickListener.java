/*
 * Click listener that starts a search in its report fragment, whatever view was clicked.
 */
package nl.telvevel.ibabsandroid.ui;

import android.view.View;

class SubmitClickListener implements View.OnClickListener {
    final ReportViewFragment fragment;

    SubmitClickListener(ReportViewFragment reportViewFragment) {
        this.fragment = reportViewFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.search();
    }
}
