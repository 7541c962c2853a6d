/*
 * Holds the employees and groups of one authorization result and hands each set out as an array.
 */
package nl.telvevel.ibabsandroid.domain.employee;

import java.io.Serializable;
import java.util.List;

public class Authorization implements Serializable {
    @SuppressWarnings("unused")
    static final long serialVersionUID = 618076564L;

    private List<Employee> employees;
    private List<Group> groups;

    /**
     * Copies the list into a new array on every call, so changing the array leaves the list
     * untouched; the list must not be null.
     */
    public Employee[] getEmployees() {
        return employees.toArray(new Employee[employees.size()]);
    }

    public Group[] getGroups() { return groups.toArray(new Group[groups.size()]); }

    public Authorization(List<Employee> employees, List<Group> groups) {
        this.employees = employees;
        this.groups = groups;
    }
}
