/*
 * Chained-setter description of a report request: report data, search text, name, enabled flag and
 * position.
 */
package nl.telvevel.ibabsandroid.ui.model;

import nl.telvevel.ibabsandroid.domain.lists.ReportData;

public class ReportRequest {

    private ReportData reportData;
    /**
     * Starts as an empty string rather than null, so getSearchText is non-null unless
     * setSearchText(null) is called.
     */
    private String searchText = "";
    private String name;
    /**
     * Enabled by default; only setEnabled(false) turns it off.
     */
    private boolean enabled = true;
    /**
     * Defaults to 0 when setPosition is never called.
     */
    private int position;

    public ReportRequest setReportData(ReportData reportData) {
        this.reportData = reportData;
        return this;
    }

    public ReportData getReportData() {
        return reportData;
    }

    public String getSearchText() {
        return searchText;
    }

    public ReportRequest setSearchText(String searchText) {
        this.searchText = searchText;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public ReportRequest setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public ReportRequest setName(String name) {
        this.name = name;
        return this;
    }

    public String getName() {
        return name;
    }

    public ReportRequest setPosition(int position) {
        this.position = position;
        return this;
    }

    public int getPosition() {
        return position;
    }
}
