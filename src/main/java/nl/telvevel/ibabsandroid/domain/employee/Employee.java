/*
 * Value object for one employee whose setters are all private, so outside code can only read its
 * fields, and only createDummy or the class itself can set them. Identity rests on the id alone,
 * so equals and hashCode ignore the name parts and email, and toString shows the full name.
 */
package nl.telvevel.ibabsandroid.domain.employee;

import java.io.Serializable;

public class Employee implements Serializable {
    @SuppressWarnings("unused")
    static final long serialVersionUID = 928139780L;

    private String mId;
    private String mName;
    private String mLastName;
    private String mInitials;
    private String mPrefix;
    private String mEmailAddress;

    private void setId(final String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    private void setName(final String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    private void setLastName(final String lastName) {
        mLastName = lastName;
    }

    public String getLastName() {
        return mLastName;
    }

    private void setInitials(final String initials) {
        mInitials = initials;
    }

    public String getInitals() {
        return mInitials;
    }

    private void setPrefix(final String prefix) {
        mPrefix = prefix;
    }

    public String getPrefix() {
        return mPrefix;
    }

    private void setEmailAddress(final String emailAddress) {
        mEmailAddress = emailAddress;
    }

    public String getEmailAddress() {
        return mEmailAddress;
    }

    /**
     * Builds an employee with only id and name set; last name, initials, prefix and email stay
     * null.
     */
    public static Employee createDummy(final String id, final String name) {
        Employee dummy = new Employee();
        dummy.setId(id);
        dummy.setName(name);
        return dummy;
    }

    public String getFullName() {
        // Joins name, prefix and last name with single spaces, for example "Anna", "de" and
        // "Vries" give "Anna de Vries"; each part is concatenated as it stands.
        return getName() + " " + getPrefix() + " " + getLastName();
    }

    @Override
    public String toString() {
        return getFullName();
    }

    /** Employees are the same user when their ids match (the server identifies users by id). */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Employee)) return false;
        Employee other = (Employee) o;
        return mId == null ? other.mId == null : mId.equals(other.mId);
    }

    @Override
    public int hashCode() {
        // Matches equals: a null id hashes to 0, and all employees without an id are equal to one
        // another.
        return mId == null ? 0 : mId.hashCode();
    }
}
