/*
 * Holds the from and until text views of a report fragment's date range, along with that fragment.
 */
package nl.telvevel.ibabsandroid.ui;

import android.widget.TextView;

class DateRangeViewHolder {
    final ReportViewFragment fragment;
    TextView fromText;
    TextView untilText;

    DateRangeViewHolder(ReportViewFragment reportViewFragment) {
        this.fragment = reportViewFragment;
    }
}
