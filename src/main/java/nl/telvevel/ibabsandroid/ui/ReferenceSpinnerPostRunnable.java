/*
 * Attaches the selection listener to a reference spinner when this runnable runs from the
 * spinner's message queue. buildSearchFields posts it after restoring the saved selection.
 */
package nl.telvevel.ibabsandroid.ui;

import android.widget.AdapterView;
import android.widget.Spinner;

class ReferenceSpinnerPostRunnable implements Runnable {
    final ReportViewFragment fragment;
    final Spinner spinner;
    final AdapterView.OnItemSelectedListener listener;

    ReferenceSpinnerPostRunnable(ReportViewFragment reportViewFragment, Spinner spinner, AdapterView.OnItemSelectedListener listener) {
        this.fragment = reportViewFragment;
        this.spinner = spinner;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Because the listener is attached here rather than right after setSelection, the restored
        // selection is already in place before the listener can respond to a change.
        spinner.setOnItemSelectedListener(listener);
    }
}
