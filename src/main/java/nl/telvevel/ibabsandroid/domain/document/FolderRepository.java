package nl.telvevel.ibabsandroid.domain.document;

import nl.telvevel.ibabsandroid.domain.Repository;

/**
 * A FolderRepository provides access to folder collections.
 */
public interface FolderRepository extends Repository<Document> {

  /**
   * Documents are included only when the flag is true.
   */
  Folder getFolder(boolean includeDocuments);

}
