/*
 * Holds a file's metadata and serves as the entry point for changing its annotations. Each
 * annotation operation forwards to one AnnotationRepository kept in a static field, which must be
 * set through setAnnotationRepository first, or these calls throw NullPointerException. Adds,
 * updates and deletes then notify Observable observers, passing the document itself. Adds and
 * deletes also adjust a local count that hasAnnotations reads.
 */
package nl.telvevel.ibabsandroid.domain.document;

import java.io.Serializable;
import java.util.List;
import java.util.Observable;

import nl.telvevel.ibabsandroid.domain.annotation.Annotation;
import nl.telvevel.ibabsandroid.domain.annotation.AnnotationRepository;
import nl.telvevel.ibabsandroid.domain.annotation.DocumentAnnotations;

/**
 * A document represents a single file.
 */
public class Document extends Observable implements Serializable {

  static final long serialVersionUID = 126991304L;

  private String mId;
  /**
   * The original id is only read by isBundel and has no getter.
   */
  private String mOriginalId;
  private String mTitle;
  private String mFilename;
  private Long mFilesize;
  private Integer mIndex = 0;
  private Boolean mIsConfidential = false;
  private Integer mAnnotationCount = 0;
  private Integer mSharedAnnotationCount = 0;

  public void setId(String id) {
    mId = id;
  }

  public String getId() {
    return mId;
  }

  public void setOriginalId(String id) {
    mOriginalId = id;
  }

  /**
   * True only when the original id starts with "B" or "M", so "B12" gives true. A null id, or one
   * like "D5", gives false.
   */
  public Boolean isBundel() {
    if (mOriginalId == null)
      return false;
    else if (mOriginalId.startsWith("B"))
      return true;
    else if (mOriginalId.startsWith("M"))
      return true;
    else
      return false;
  }

  public void setTitle(String title) {
    mTitle = title;
  }

  public String getTitle() {
    return mTitle;
  }

  public void setFilename(String filename) {
    mFilename = filename;
  }

  public String getFilename() {
    return mFilename;
  }

  /**
   * Takes the text after the last dot, so "notes.v2.pdf" gives "pdf". A null or empty name, a name
   * with no dot, or a name ending in a dot gives "".
   */
  public String getFileExtension() {
    String filename = getFilename();
    String extension = "";
    if (filename != null && filename.length() != 0) {
      int i = filename.lastIndexOf(".");
      if (i != -1) {
        extension = filename.substring(i + 1);
      }
    }
    return extension;
  }

  public void setFilesize(Long filesize) {
    mFilesize = filesize;
  }

  public Long getFilesize() {
    return mFilesize;
  }

  public void setIndex(Integer index) {
    mIndex = index;
  }

  public Integer getIndex() {
    return mIndex;
  }

  public void setIsConfidential(Boolean isConfidential) {
    mIsConfidential = isConfidential;
  }

  public Boolean isConfidential() {
    return mIsConfidential;
  }

  public void setAnnotationCount(Integer annotationCount) {
    mAnnotationCount = annotationCount;
  }

  public boolean hasAnnotations() {
    return mAnnotationCount > 0;
  }

  public void setSharedAnnotationCount(Integer sharedAnnotationCount) {
    mSharedAnnotationCount = sharedAnnotationCount;
  }

  public boolean hasSharedAnnotations() {
    return mSharedAnnotationCount > 0;
  }

  /**
   * Static, so every document shares one repository, and replacing it affects them all.
   */
  private static AnnotationRepository mAnnotationRepository;

  public static void setAnnotationRepository(AnnotationRepository annotationRepository) {
    mAnnotationRepository = annotationRepository;
  }

  /**
   * Each call asks the repository again; nothing is cached on the document.
   */
  public DocumentAnnotations getDocumentAnnotations() {
    return mAnnotationRepository.getDocumentAnnotations(this);
  }

  /**
   * Adding increments the count, so hasAnnotations turns true after the first add, then observers
   * are told.
   */
  public void addAnnotation(Annotation annotation, boolean shared) {
    mAnnotationRepository.addAnnotation(this, annotation);
    mAnnotationCount++;
    triggerObservers();
  }

  /**
   * One annotation replaces another, so the count stays the same and only observers are notified.
   */
  public void updateAnnotation(Annotation annotation, Annotation newAnnotation) {
    mAnnotationRepository.updateAnnotation(this, annotation, newAnnotation);
    triggerObservers();
  }

  /**
   * Decrements the count that hasAnnotations compares against zero, then notifies observers.
   */
  public void deleteAnnotation(Annotation annotation) {
    mAnnotationRepository.deleteAnnotation(this, annotation);
    mAnnotationCount--;
    triggerObservers();
  }

  /**
   * Unlike add and delete, this leaves the count as it is and notifies no observers.
   */
  public void clearAllAnnotation() {
    mAnnotationRepository.clearAnnotations(this);
  }

  public void shareAnnotations(List<String> userIds, List<String> groupIds) {
    mAnnotationRepository.shareAnnotations(this, userIds, groupIds);
  }

  /**
   * Observable only delivers notifyObservers after setChanged, so dropping that call would silence
   * every observer.
   */
  private void triggerObservers() {
    setChanged();
    notifyObservers(this);
  }

}
