/*
 * An ArrayList of annotations, filled at construction with the elements of a given list.
 */
package nl.telvevel.ibabsandroid.domain.annotation;

import java.util.ArrayList;
import java.util.List;

public class AnnotationList extends ArrayList<Annotation> {

  public AnnotationList(List<Annotation> annotations) {
    super(annotations);
  }

}
