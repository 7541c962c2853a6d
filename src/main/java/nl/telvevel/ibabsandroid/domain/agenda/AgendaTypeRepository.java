/*
 * Lookup contract for AgendaType values, adding nothing to Repository.
 */
package nl.telvevel.ibabsandroid.domain.agenda;

import nl.telvevel.ibabsandroid.domain.Repository;

public interface AgendaTypeRepository extends Repository<AgendaType>
{
}
