/*
 * Serializable meeting agenda holding date, times, location, chairman, description, documents and
 * items. Authorization lookup and annotation saving go through a static AgendaRepository.
 * setAgendaRepository must therefore be called before getAuthorization or setAgendaItemAnnotation,
 * or they throw NullPointerException.
 */
package nl.telvevel.ibabsandroid.domain.agenda;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import nl.telvevel.ibabsandroid.domain.document.Document;
import nl.telvevel.ibabsandroid.domain.employee.Authorization;

public class Agenda implements Serializable
{
  static final long serialVersionUID = 977074638L;
  
  /**
   * Static, so it is shared by all Agenda instances and is not serialized with them.
   */
  private static AgendaRepository mAgendaRepository;

  /**
   * @uml.property  name="mAgendaRepository"
   */
  public static void setAgendaRepository(AgendaRepository agendaRepository)
  {
    mAgendaRepository = agendaRepository;
  }

  private String mId;
  
  /**
   * @uml.property  name="mId"
   */
  public String getId()
  {
    return mId;
  }
  
  /**
   * @uml.property  name="mDate"
   */
  private Date mDate;

  /**
   * @uml.property  name="mDate"
   */
  public Date getDate()
  {
    return mDate;
  }

  /**
   * Start, end and description default to empty strings, while location, chairman, documents and
   * items stay null until set.
   */
  private String mStartTime = "";

  private String mEndtime = "";
  private AgendaType mAgendaype;
  private String mLocation;
  private String mChairman;
  private String mDescription = "";
  private List<Document> mDocuments;

  /**
   * @uml.property  name="mDocuments"
   */
  public List<Document> getDocuments()
  {
    return mDocuments;
  }
  
  private List<AgendaItem> mItems;
  
  /**
   * @uml.property  name="mItems"
   */
  public List<AgendaItem> getItems()
  {
    return mItems;
  }

  /**
   * @uml.property  name="mAuthorization"
   */
  private Authorization mAuthorization = null;

  /**
   * @uml.property  name="mAuthorization"
   */
  public Authorization getAuthorization()
  {
    // Fetched once and then cached; if the repository returns null, the lookup repeats on the next
    // call.
    if (mAuthorization == null)
    {
      mAuthorization = mAgendaRepository.getAuthorization(this);
    }
    return mAuthorization;
  }
  
  public void setAgendaItemAnnotation(AgendaItem item, String annotation)
  {
    // Only set if annotation has changed
    if (item.getUserAnnotation() == null || !item.getUserAnnotation().equals(annotation))
    {
      // The repository is asked first, and the item keeps its old annotation if the save reports
      // false. Example: stored "draft" and new "draft" skips the save, while a stored null always
      // saves, even when the new value is also null.
      if(mAgendaRepository.saveItemAnnotation(this, item, annotation))
      {
        item.setUserAnnotation(annotation);
      }
    }
  }


  /**
   * Leaves id and date null.
   */
  public Agenda()
  {
    
  }

  public Agenda(String id, Date date){
    mId = id;
    mDate = date;
  }

  /**
   * @uml.property  name="mStartTime"
   */
  private void setStartTime(String startTime)
  {
    mStartTime = startTime;
  }

  /**
   * @uml.property  name="mStartTime"
   */
  public String getStartTime()
  {
    return mStartTime;
  }

  /**
   * @uml.property  name="mEndtime"
   */
  private void setEndTime(String endTime)
  {
    mEndtime = endTime;
  }

  /**
   * @uml.property  name="mEndtime"
   */
  public String getEndTime()
  {
    return mEndtime;
  }

  /**
   * @uml.property  name="mAgendaype"
   */
  public void setAgendatype(AgendaType agendaType)
  {
    // Unlike most fields here, the type can be replaced after construction.
    mAgendaype = agendaType;
  }

  /**
   * @uml.property  name="mAgendaype"
   */
  public AgendaType getAgendatype()
  {
    return mAgendaype;
  }

  /**
   * @uml.property  name="mLocation"
   */
  private void setLocation(String location)
  {
    mLocation = location;
  }

  /**
   * @uml.property  name="mLocation"
   */
  public String getLocation()
  {
    return mLocation;
  }

  /**
   * @uml.property  name="mChairman"
   */
  private void setChairman(String chairman)
  {
    mChairman = chairman;
  }

  /**
   * @uml.property  name="mChairman"
   */
  public String getChairman()
  {
    return mChairman;
  }

  /**
   * @uml.property  name="mDescription"
   */
  private void setDescription(String description)
  {
    mDescription = description;
  }

  /**
   * @uml.property  name="mDescription"
   */
  public String getDescription()
  {
    return mDescription;
  }

  /**
   * @uml.property  name="mDocuments"
   */
  private void setDocuments(List<Document> documents)
  {
    mDocuments = documents;
  }

  /**
   * @uml.property  name="mItems"
   */
  private void setItems(List<AgendaItem> items)
  {
    mItems = items;
  }
}
