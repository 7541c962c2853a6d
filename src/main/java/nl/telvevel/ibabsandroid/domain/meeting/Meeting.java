/*
 * Holds one meeting as a serializable value object: its id, date, start and end times, subject,
 * description, location, agenda flag, attendees and document list. The getters are public and the
 * setters private. The string fields start empty, while the date and the document list start null.
 */
package nl.telvevel.ibabsandroid.domain.meeting;

import java.io.Serializable;
import java.util.List;

import nl.telvevel.ibabsandroid.domain.document.Document;

public class Meeting implements Serializable {
    /**
     * This is the fixed serialization version. Changing it makes Meeting objects serialized under
     * the old value fail to deserialize.
     */
    static final long serialVersionUID = 217946538L;

    /**
     * Package-private rather than private, so other classes in this package can read and write the
     * id directly. It starts as an empty string, not null.
     */
    String mId = "";

    /**
     * Null until set, so getDate returns null for a meeting that has no date.
     */
    private java.util.Date mDate;

    private String mStartTime = "";

    private String mEndTime = "";

    private String mSubject = "";

    private String mDescription = "";

    private String mLocation = "";

    /**
     * A boxed Boolean that starts as false.
     */
    private Boolean mIsAgenda = false;

    /**
     * Starts null rather than empty, so getDocuments returns null when no list was set. Callers
     * must check for null before iterating.
     */
    private List<Document> mDocuments = null;

    private String mAttendees = "";

    private void setId(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    private void setDate(java.util.Date date) {
        mDate = date;
    }

    public java.util.Date getDate() {
        return mDate;
    }

    private void setStartTime(String startTime) {
        mStartTime = startTime;
    }

    public String getStartTime() {
        return mStartTime;
    }

    private void setEndTime(String endTime) {
        mEndTime = endTime;
    }

    public String getEndTime() {
        return mEndTime;
    }

    private void setSubject(String subject) {
        mSubject = subject;
    }

    public String getSubject() {
        return mSubject;
    }

    private void setDescription(String description) {
        mDescription = description;
    }

    public String getDescription() {
        return mDescription;
    }

    private void setLocation(String location) {
        mLocation = location;
    }

    public String getLocation() {
        return mLocation;
    }

    private void setIsAgenda(Boolean isAgenda) {
        mIsAgenda = isAgenda;
    }

    public Boolean getIsAgenda() {
        return mIsAgenda;
    }

    private void setDocuments(List<Document> documents) {
        mDocuments = documents;
    }

    /**
     * Returns the stored list itself, so any change made through it also changes this meeting.
     */
    public List<Document> getDocuments() {
        return mDocuments;
    }

    private void setAttendees(String attendees) {
        mAttendees = attendees;
    }

    public String getAttendees() {
        return mAttendees;
    }

}
