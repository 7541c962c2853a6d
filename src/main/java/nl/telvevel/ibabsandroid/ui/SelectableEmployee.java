/*
 * Pairs an employee with the check state shown for it in the shared-annotation dialog; each
 * instance starts unchecked.
 */
package nl.telvevel.ibabsandroid.ui;

import nl.telvevel.ibabsandroid.domain.employee.Employee;

class SelectableEmployee {
    final SharedAnnotationSelectionDialog dialog;
    public Employee employee;
    public Boolean checked;

    public SelectableEmployee(SharedAnnotationSelectionDialog sharedAnnotationSelectionDialog, Employee employee) {
        this.dialog = sharedAnnotationSelectionDialog;
        checked = false;
        this.employee = null;
        this.employee = employee;
    }
}
