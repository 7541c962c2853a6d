/*
 * Declares the annotation storage that Document forwards to. It covers adding, updating, deleting
 * and clearing a document's annotations, sharing them with user and group ids, and loading
 * everything as one DocumentAnnotations. Every operation takes the document as its first argument.
 */
package nl.telvevel.ibabsandroid.domain.annotation;

import java.util.List;

import nl.telvevel.ibabsandroid.domain.Repository;
import nl.telvevel.ibabsandroid.domain.document.Document;

/**
 * A AnnotationRepository provides access to (mutable) annotation collections.
 */
public interface AnnotationRepository extends Repository {

  Boolean clearAnnotations(Document document);

  Boolean addAnnotation(Document document, Annotation annotation);

  Boolean updateAnnotation(Document document, Annotation originalAnnotation, Annotation updatedAnnotation);

  /**
   * This is the only change operation that returns nothing, so callers get no success result.
   */
  void shareAnnotations(Document document, List<String> userIds, List<String> groupIds);

  Boolean deleteAnnotation(Document document, Annotation annotation);

  DocumentAnnotations getDocumentAnnotations(Document document);

}
