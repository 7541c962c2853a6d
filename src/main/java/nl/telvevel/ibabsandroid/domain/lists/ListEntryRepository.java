/*
 * Repository for ListEntry, adding nothing to the generic Repository contract.
 */
package nl.telvevel.ibabsandroid.domain.lists;

import nl.telvevel.ibabsandroid.domain.Repository;

public interface ListEntryRepository extends Repository<ListEntry> {
}
