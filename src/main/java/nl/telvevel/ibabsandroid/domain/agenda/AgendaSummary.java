/*
 * Thin read-only view of an agenda's description and documents; each call reads the wrapped
 * Agenda, so a null agenda fails on first access.
 */
package nl.telvevel.ibabsandroid.domain.agenda;

import java.util.List;

import nl.telvevel.ibabsandroid.domain.document.Document;

public class AgendaSummary
{
  Agenda agenda;
  
  public String getDescription(){ return agenda.getDescription();}
  public List<Document> getDocuments() {return agenda.getDocuments();}
  public AgendaSummary(Agenda agenda)
  {
    super();
    this.agenda = agenda;
  }
}
