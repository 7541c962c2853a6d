/*
 * Everything loaded for one document's annotations. It holds the document's own annotation list, a
 * map from employee to annotation list, and the user and group ids used for sharing. Every field
 * starts as an empty collection, so the getters return non-null values until a setter passes null.
 */
package nl.telvevel.ibabsandroid.domain.annotation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DocumentAnnotations implements Serializable {

  static final long serialVersionUID = 117758306L;

  private List<Annotation> mAnnotations = new ArrayList<>();
  /**
   * The setter is private, so code outside the class can only change this map through the
   * reference that the getter returns.
   */
  private SharedAnnotations mSharedAnnotations = new SharedAnnotations();
  /**
   * The getters return the live lists, not copies, so edits through them change this object.
   */
  private List<String> mSharedWithUserIds = new ArrayList<>();
  private List<String> mSharedWithGroupIds = new ArrayList<>();

  public List<Annotation> getAnnotations() {
    return mAnnotations;
  }

  public void setAnnotations(List<Annotation> annotations) {
    this.mAnnotations = annotations;
  }

  public SharedAnnotations getSharedAnnotations() {
    return mSharedAnnotations;
  }

  private void setSharedAnnotations(SharedAnnotations sharedAnnotations) {
    this.mSharedAnnotations = sharedAnnotations;
  }

  public List<String> getSharedWithUserIds() {
    return mSharedWithUserIds;
  }

  public void setSharedWithUserIds(List<String> sharedWithUserIds) {
    this.mSharedWithUserIds = sharedWithUserIds;
  }

  public List<String> getSharedWithGroupIds() {
    return mSharedWithGroupIds;
  }

  public void setSharedWithGroupIds(List<String> sharedWithGroupIds) {
    this.mSharedWithGroupIds = sharedWithGroupIds;
  }
}
