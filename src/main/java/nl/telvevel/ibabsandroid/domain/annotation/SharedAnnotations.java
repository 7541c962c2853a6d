/*
 * A serializable map from each employee to that employee's annotation list.
 */
package nl.telvevel.ibabsandroid.domain.annotation;

import java.util.HashMap;

import nl.telvevel.ibabsandroid.domain.employee.Employee;

public class SharedAnnotations extends HashMap<Employee, AnnotationList> {

  static final long serialVersionUID = 82498265851L;

}
