/*
 * Holder for one ReportDefinition; the setter returns this for chaining, and the value is null
 * until set.
 */
package nl.telvevel.ibabsandroid.ui.model;

import nl.telvevel.ibabsandroid.domain.lists.ReportDefinition;

public class ReportDefinitionHolder {

    private ReportDefinition reportDefinition;

    public ReportDefinitionHolder setReportDefinition(ReportDefinition reportDefinition) {
        this.reportDefinition = reportDefinition;
        return this;
    }

    public ReportDefinition getReportDefinition() {
        return reportDefinition;
    }
}
