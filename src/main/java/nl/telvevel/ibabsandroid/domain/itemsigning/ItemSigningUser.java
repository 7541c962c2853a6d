/*
 * One person in an item signing's user list, with a level, id, name, remark, processing date,
 * current-user flag and initialing state. The nested InitialingState enum converts int codes to
 * states through getFromInt and back through getValue. Its declaration order decides how compareTo
 * ranks states.
 */
package nl.telvevel.ibabsandroid.domain.itemsigning;

import java.io.Serializable;
import java.util.Date;

public class ItemSigningUser implements Serializable {
	private Integer mLevel;
	private String mId;

    private String mName;
    private String mRemark;
    private Date mProcessData;
    private Boolean mIsCurrentUser;
    /**
     * Holds the enum value; an int code becomes one through InitialingState.getFromInt, which can
     * return null.
     */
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

    public Boolean getIsCurrentUser() {
        return mIsCurrentUser;
    }

    public void setInitialingStateInt(InitialingState initialingStateInt) {
        mInitialingStateInt = initialingStateInt;
    }

    public InitialingState getInitialingStateInt() {
        return mInitialingStateInt;
    }
	
	/**
	 * A signing's or user's state as the server sends it (an int code). WAITING is declared first
	 * because UserStateComparator sorts by declaration order.
	 */
	public enum InitialingState {
		WAITING(1),
		APPROVED(2),
		REJECTED(3),
		EXPIRED(4);

		private final int value;

		InitialingState(int value) {
			this.value = value;
		}

		/** The server's code, also the level of the status drawable. */
		public int getValue() {
			return value;
		}

		/** null for a code that is not known. */
		public static InitialingState getFromInt(int value) {
			// Linear scan over the four constants: 3 yields REJECTED, while 0 or 5 yields null.
			for (InitialingState state : values()) {
				if (state.value == value) {
					return state;
				}
			}
			return null;
		}
	}

	/**
	 * Strings start empty and level and state start null; the process date and current-user flag
	 * are not set here and stay null.
	 */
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
