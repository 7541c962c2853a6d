/*
 * Data-access contract for agendas: lookup by id or type, authorization per agenda, and access
 * checks on a document for a user. It also saves an item annotation, and the Boolean it returns
 * decides whether Agenda updates the item.
 */
package nl.telvevel.ibabsandroid.domain.agenda;

import java.util.ArrayList;

import nl.telvevel.ibabsandroid.domain.Repository;
import nl.telvevel.ibabsandroid.domain.employee.Authorization;

public interface AgendaRepository extends Repository<Agenda>
{  
  Authorization getAuthorization(Agenda agenda);
  Authorization getAuthorizationById(String id);
  ArrayList<Agenda> findByType(AgendaType type);
  
  Boolean checkAccess(String documentName, String documentGroup, String userId);
  
  Boolean saveItemAnnotation(Agenda agenda, AgendaItem item, String annotation);
}
