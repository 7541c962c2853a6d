/*
 * Repository for ReportData with one extra query that fetches a report's data by id, sort order,
 * page size, search text and per-field filters.
 */
package nl.telvevel.ibabsandroid.domain.lists;

import java.util.HashMap;

import nl.telvevel.ibabsandroid.domain.Repository;

public interface ReportDataRepository extends Repository<ReportData> {
    ReportData fetchReportData(final String reportId, final String sortOrder, final boolean includeReferenceTables,
                               final int rowsPerPage, final String searchQuery, final HashMap<String, String> fieldFilters);
}
