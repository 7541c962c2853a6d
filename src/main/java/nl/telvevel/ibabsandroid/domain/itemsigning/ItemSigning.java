/*
 * Mutable record for one item put up for initialing. It holds dates, subject, agenda type,
 * remarks, the dossier owner, the app user's state and remark, a separate initialing state, the
 * users asked to initial, the linked agenda, agenda item and documents, and an agreed flag.
 * ItemSigningRepository loads and saves these objects, and SortByUserState orders lists of them by
 * user state and agenda date. Every field has a plain getter and setter with no checks.
 */
package nl.telvevel.ibabsandroid.domain.itemsigning;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import nl.telvevel.ibabsandroid.domain.agenda.Agenda;
import nl.telvevel.ibabsandroid.domain.agenda.AgendaItem;
import nl.telvevel.ibabsandroid.domain.document.Document;
import nl.telvevel.ibabsandroid.domain.itemsigning.ItemSigningUser.InitialingState;

public class ItemSigning implements Serializable {
	/**
	 * Shared comparator instance; it reads getUserState and, when neither item is waiting,
	 * getAgendaDate, so items sorted with it need both set.
	 */
	public static Comparator<ItemSigning> SortByUserState = new UserStateComparator();

	/**
	 * Package-private, unlike the other fields, so classes in this package can read it directly.
	 */
	String mId;
	private Date mAgendaDate;
	private Date mDateIn;
	private Date mDateDeleted;
	private String mSubject;
	private String mAgendaTypeDescription;
	private Integer mAgendatypeId;
	private String mRemark;
	private String mDossierOwnerUserId;
	private String mDossierOwnerName;
	/**
	 * Kept apart from mInitialingState; the comparator reads only this one.
	 */
	private InitialingState mUserState;
	private String mUserRemark;
	
	private InitialingState mInitialingState;
	private List<ItemSigningUser> mUsers;
	private Agenda mAgenda;
	private AgendaItem mAgendaItem;
    private List<Document> mDocuments;
	private Boolean mAgreed;
	
	/**
	 * Text fields start empty and the states, user list and documents start null; the three dates,
	 * agenda and agenda item are not set here and stay null.
	 */
	public ItemSigning()
	{
		mId = "";
		mSubject = "";
		mAgendaTypeDescription = "";
		mAgendatypeId = null;
		mRemark = "";
		mDossierOwnerUserId = "";
		mDossierOwnerName = "";
		mUserState = null;
		mUserRemark = "";
		
		mInitialingState = null;
		mUsers = null;
		mDocuments = null;
		// Boxed Boolean set to false here, so getAgreed returns false rather than null until the
		// setter changes it.
		mAgreed = false;
	}
	
	public void setId(String id)
	{
		mId = id;
	}
	public String getId()
	{
		return mId;
	}

	public void setAgendaDate(Date agenadDate)
	{
		mAgendaDate = agenadDate;
	}
	public Date getAgendaDate()
	{
		return mAgendaDate;
	}

	public void setDateIn(Date dateIn)
	{
		mDateIn = dateIn;
	}
	public Date getDateIn()
	{
		return mDateIn;
	}

	public void setDateDeleted(Date dateDeleted)
	{
		mDateDeleted = dateDeleted;
	}
	public Date getDateDeleted()
	{
		return mDateDeleted;
	}

	public void setSubject(String subject)
	{
		mSubject = subject;
	}
	public String getSubject()
	{
		return mSubject;
	}
	
	public void setAgendaTypeDescription(String agendaTypeDescription)
	{
		mAgendaTypeDescription = agendaTypeDescription;
	}
	public String getAgendaTypeDescription()
	{
		return mAgendaTypeDescription;
	}

	public void setAgendatypeId(Integer agendatypeId)
	{
		mAgendatypeId = agendatypeId;
	}
	public Integer getAgendatypeId()
	{
		return mAgendatypeId;
	}

	public void setRemark(String remark)
	{
		mRemark = remark;
	}
	public String getRemark()
	{
		return mRemark;
	}

	public void setDossierOwnerUserId(String dossierOwnerUserId)
	{
		mDossierOwnerUserId = dossierOwnerUserId;
	}
	public String getDossierOwnerUserId()
	{
		return mDossierOwnerUserId;
	}

	public void setDossierOwnerName(String dossierOwnerName)
	{
		mDossierOwnerName = dossierOwnerName;
	}
	public String getDossierOwnerName()
	{
		return mDossierOwnerName;
	}

	public void setUserState(InitialingState userState)
	{
		mUserState = userState;
	}
	public InitialingState getUserState()
	{
		return mUserState;
	}

	public void setUserRemark(String userRemark)
	{
		mUserRemark = userRemark;
	}
	public String getUserRemark()
	{
		return mUserRemark;
	}
	
	public void setInitialingState(InitialingState initialingState)
	{
		mInitialingState = initialingState;
	}
	public InitialingState getInitialingState()
	{
		return mInitialingState;
	}

	public void setItemSigningUsers(List<ItemSigningUser> users)
	{
		// Stores the caller's list itself, so later changes to that list show up here.
		mUsers = users;
	}
	public List<ItemSigningUser> getItemSigningUsers()
	{
		return mUsers;
	}

	public void setAgenda(Agenda agenda)
	{
		mAgenda = agenda;
	}
	public Agenda getAgenda()
	{
		return mAgenda;
	}
	
	public void setAgendaItem(AgendaItem agendaItem)
	{
		mAgendaItem = agendaItem;
	}
	public AgendaItem getAgendaItem()
	{
		return mAgendaItem;
	}

	public void setDocuments(List<Document> documents)
	{
		// Stores the caller's list itself, not a copy.
		mDocuments = documents;
	}
	public List<Document> getDocuments()
	{
		return mDocuments;
	}

	public void setAgreed(Boolean agreed)
	{
		mAgreed = agreed;
	}
	public Boolean getAgreed()
	{
		return mAgreed;
	}
}
