/*
 * Serializable agenda item with number, subject, decision, explanation, position index,
 * confidentiality flag, the user's annotation and attached documents. Text fields start as empty
 * strings, the index as 0 and the flag as false, while documents stay null until set. Only the
 * annotation has a public setter, which Agenda.setAgendaItemAnnotation calls once the repository
 * confirms the save.
 */
package nl.telvevel.ibabsandroid.domain.agenda;

import java.io.Serializable;
import java.util.List;

import nl.telvevel.ibabsandroid.domain.document.Document;

public class AgendaItem implements Serializable
{
  static final long serialVersionUID = 791401844L;

  private String mId = "";

  /**
   * @uml.property  name="mId"
   */
  private void setId(String id)
  {
    mId = id;
  }
  
  /**
   * @uml.property  name="mId"
   */
  public String getId()
  {
    return mId;
  }

  /**
   * Held as text rather than a number, unlike mIndex.
   */
  private String mItemNumber = "";

  /**
   * @uml.property  name="mItemNumber"
   */
  private void setItemNumber(String itemNumber)
  {
    mItemNumber = itemNumber;
  }
  
  /**
   * @uml.property  name="mItemNumber"
   */
  public String getItemNumber()
  {
    return mItemNumber;
  }

  private String mSubject = "";

  /**
   * @uml.property  name="mSubject"
   */
  private void setSubject(String subject)
  {
    mSubject = subject;
  }
  
  /**
   * @uml.property  name="mSubject"
   */
  public String getSubject()
  {
    return mSubject;
  }

  private String mDecision = "";

  /**
   * @uml.property  name="mDecision"
   */
  private void setDecision(String decision)
  {
    mDecision = decision;
  }
  
  /**
   * @uml.property  name="mDecision"
   */
  public String getDecision()
  {
    return mDecision;
  }

  private String mExplanation = "";

  /**
   * @uml.property  name="mExplanation"
   */
  private void setExplanation(String explanation)
  {
    mExplanation = explanation;
  }
  
  /**
   * @uml.property  name="mExplanation"
   */
  public String getExplanation()
  {
    return mExplanation;
  }

  /**
   * Boxed Integer starting at 0; getIndex hands back the boxed value.
   */
  private Integer mIndex = 0;

  /**
   * @uml.property  name="mIndex"
   */
  private void setIndex(Integer index)
  {
    mIndex = index;
  }
  
  /**
   * @uml.property  name="mIndex"
   */
  public Integer getIndex()
  {
    return mIndex;
  }

  private Boolean mConfidential = false;

  /**
   * @uml.property  name="mConfidential"
   */
  private void setConfidential(Boolean confidential)
  {
    mConfidential = confidential;
  }
  
  /**
   * @uml.property  name="mConfidential"
   */
  public Boolean getConfidential()
  {
    return mConfidential;
  }

  /**
   * @uml.property  name="mConfidential"
   */
  public Boolean isConfidential()
  {
    // Returns the same boxed Boolean as getConfidential, so unboxing it throws
    // NullPointerException if the flag was ever set to null.
    return getConfidential();
  }
  
  /**
   * @uml.property  name="mUserAnnotation"
   */
  public void setUserAnnotation(String annotation)
  {
    // Agenda calls this only after a successful repository save, which keeps this value in step
    // with the stored one.
    mUserAnnotation = annotation;
  }
  
  /**
   * @uml.property  name="mUserAnnotation"
   */
  public String getUserAnnotation()
  {
    return mUserAnnotation;
  }
  
  /**
   * @uml.property  name="mUserAnnotation"
   */
  public boolean hasUserAnnotation()
  {
    // True only for a non-null, non-empty value: the default "" and null both count as no
    // annotation, while " " counts as one.
    return mUserAnnotation != null && mUserAnnotation.length() > 0;
  }
  
  /**
   * @uml.property  name="mUserAnnotation"
   */
  private String mUserAnnotation = "";
  
  /**
   * Null until set through the private setter, so callers of getDocuments must handle null.
   */
  private List<Document> mDocuments;

  /**
   * @uml.property  name="mDocuments"
   */
  private void setDocuments(List<Document> docs)
  {
    mDocuments = docs;
  }
  
  /**
   * @uml.property  name="mDocuments"
   */
  public List<Document> getDocuments()
  {
    return mDocuments;
  }

}
