/*
 * Repository for Report that also finds the reports belonging to one list id.
 */
package nl.telvevel.ibabsandroid.domain.lists;

import java.util.List;

import nl.telvevel.ibabsandroid.domain.Repository;

public interface ReportRepository extends Repository<Report> {
    List<Report> findReports(String listId);

}
