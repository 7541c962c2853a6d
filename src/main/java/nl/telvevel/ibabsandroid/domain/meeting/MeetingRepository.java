/*
 * Declares date-based meeting lookups on top of the generic repository: meetings on one date,
 * meetings from a date onward and meetings until a date.
 */
package nl.telvevel.ibabsandroid.domain.meeting;

import java.util.List;

import nl.telvevel.ibabsandroid.domain.Repository;

public interface MeetingRepository extends Repository<Meeting> {
    public List<Meeting> findOnDate(java.util.Date date);

    public List<Meeting> findFrom(java.util.Date fromDate);

    public List<Meeting> findUntil(java.util.Date untilDate);
}
