/*
 * Pairs a list of Report objects with the IBabsList they belong to. Both are kept by reference and
 * null until set, and setters return this.
 */
package nl.telvevel.ibabsandroid.ui.model;

import java.util.List;

import nl.telvevel.ibabsandroid.domain.lists.IBabsList;
import nl.telvevel.ibabsandroid.domain.lists.Report;

public class ReportListHolder {

    /**
     * getReports returns the same List instance given to setReports.
     */
    private List<Report> reports;
    private IBabsList list;

    public ReportListHolder setReports(List<Report> reports) {
        this.reports = reports;
        return this;
    }

    public List<Report> getReports() {
        return reports;
    }

    public IBabsList getList() {
        return list;
    }

    public ReportListHolder setList(IBabsList list) {
        this.list = list;
        return this;
    }
}
