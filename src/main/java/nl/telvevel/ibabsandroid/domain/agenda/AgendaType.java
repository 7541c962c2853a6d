/*
 * Serializable category of agendas with id, name, description, ordering index and unread count.
 * The shorter constructors reuse the name as the description and set the index to 0. Only the
 * unread count can change after construction. toString returns the name, so the object prints as
 * its label.
 */
package nl.telvevel.ibabsandroid.domain.agenda;

import java.io.Serializable;

public class AgendaType implements Serializable
{
  static final long serialVersionUID = 400810925L;
  
  /**
   * Fixed ids are negative numbers written as strings, matching the String type of mId.
   */
  public static final String MEETINGS = "-1";
  public static final String PERSONAL_DOCUMENTS = "-2";
  public static final String ITEM_SIGNING = "-3";
  public static final String LISTS = "-4";
  public static final String FORMALITY_AND_DISCUSSION_PIECES = "-5";
  public static final String NOTIFICATIONS = "-9999999";
  
  private String mId;
  
  /**
   * @uml.property  name="mId"
   */
  public String getId()
  {
    return mId;
  }
  
  private String mName;
  
  /**
   * @uml.property  name="mName"
   */
  public String getName()
  {
    return mName;
  }

  private String mDescription;
  
  /**
   * @uml.property  name="mDescription"
   */
  public String getDescription()
  {
    return mDescription;
  }

  private int mIndex;
  
  /**
   * @uml.property  name="mIndex"
   */
  public int getIndex()
  {
    return mIndex;
  }

  /**
   * @uml.property  name="mUnreadCount"
   */
  private int mUnreadCount;
  
  /**
   * @uml.property  name="mUnreadCount"
   */
  public int getUnreadCount()
  {
    return mUnreadCount;
  }
  
  /**
   * @uml.property  name="mUnreadCount"
   */
  public void setUnreadCount(int unreadCount)
  {
    mUnreadCount = unreadCount;
  }

  public AgendaType()
  {
    
  }
  
  public AgendaType(final String id, final String name, final int unreadCount)
  {
    // Example: ("-1", "Meetings", 3) gives description "Meetings", index 0 and unread count 3.
    this(id,name,name,0,unreadCount);
  }
  
  public AgendaType(final String id, final String name)
  {
    // Same chaining with an unread count of 0.
    this(id,name,name,0,0);
  }
  
  public AgendaType(final String id, final String name, final String description, final int index, final int unreadCount)
  {
    mId = id;
    mName = name;
    mDescription = description;
    mIndex = index;
    mUnreadCount = unreadCount;
    
  }

  @Override
  public String toString()
  {
    // Returns null for an instance built with the no-argument constructor.
    return mName;
  }

}
