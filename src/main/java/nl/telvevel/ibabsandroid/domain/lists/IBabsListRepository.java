/*
 * Repository for IBabsList, adding nothing to the generic Repository contract.
 */
package nl.telvevel.ibabsandroid.domain.lists;

import nl.telvevel.ibabsandroid.domain.Repository;

public interface IBabsListRepository extends Repository<IBabsList> {

}
