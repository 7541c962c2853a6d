package nl.telvevel.ibabsandroid.domain.itemsigning;

import java.io.Serializable;
import java.util.Date;

/**
 * Level starts null and strings start empty; mProcessData and mIsCurrentUser are never set here
 * and stay null.
 */
public class ItemSigningUser implements Serializable {
	private Integer mLevel;
	private String mId;

    private String mName;
    private String mRemark;
    private Date mProcessData;
    private Boolean mIsCurrentUser;
    private InitialingState mInitialingStateInt;

    public void setLevel(Integer level) {
        mLevel = level;
    }

    public Integer getLevel() {
        return mLevel;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setRemark(String remark) {
        mRemark = remark;
    }

    public String getRemark() {
        return mRemark;
    }

    public void setProcessData(Date processData) {
        mProcessData = processData;
    }

    public Date getProcessData() {
        return mProcessData;
    }

    public void setIsCurrentUser(Boolean isCurrentUser) {
        mIsCurrentUser = isCurrentUser;
    }

    /**
     * May return null, so unboxing it straight into a boolean can throw.
     */
    public Boolean getIsCurrentUser() {
        return mIsCurrentUser;
    }

    public void setInitialingStateInt(InitialingState initialingStateInt) {
        mInitialingStateInt = initialingStateInt;
    }

    public InitialingState getInitialingStateInt() {
        return mInitialingStateInt;
    }
	
	public ItemSigningUser()
	{
		super();
		mLevel = null;
		mId = "";
		mName = "";
		mRemark = "";
		mInitialingStateInt = null;
	}
}
