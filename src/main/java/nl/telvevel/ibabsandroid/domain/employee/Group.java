/*
 * Named group of employees whose setters are private, so only its own code sets them; getMembers
 * returns the stored list itself, not a copy.
 */
package nl.telvevel.ibabsandroid.domain.employee;

import java.io.Serializable;
import java.util.List;

public class Group implements Serializable {
    private String mId;
    private String mName;
    private List<Employee> mMembers;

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

    private void setMembers(final List<Employee> members) {
        mMembers = members;
    }

    public List<Employee> getMembers() {
        return mMembers;
    }

    @Override
    public String toString() {
        // Shows the group by its name, which is null if none was set.
        return getName();
    }
}
