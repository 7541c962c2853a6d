/*
 * A serializable folder that forms a tree. It holds an id, a name, read-only and root flags, and
 * lists of subfolders and documents. Every setter is private, so outside the class the fields
 * cannot be replaced. Only the lists returned by the getters can be changed in place.
 */
package nl.telvevel.ibabsandroid.domain.document;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A folder represents a document collection.
 */
public class Folder implements Serializable {

  static final long serialVersionUID = 783708827L;

  /**
   * Defaults are empty strings, false flags and empty lists, so the getters never return null
   * unless a private setter stores null.
   */
  private String mId = "";
  private String mName = "";
  private boolean mIsReadOnly = false;
  private boolean mIsRootFolder = false;

  private List<Folder> mFolders = new ArrayList<>();
  private List<Document> mDocuments = new ArrayList<>();

  private void setId(String id) {
    this.mId = id;
  }

  public String getId() {
    return mId;
  }

  private void setName(String name) {
    this.mName = name;
  }

  public String getName() {
    return mName;
  }

  private void setIsReadOnly(Boolean isReadOnly) {
    this.mIsReadOnly = isReadOnly;
  }

  public boolean isReadOnly() {
    return mIsReadOnly;
  }

  private void setIsRootFolder(Boolean isRootFolder) {
    this.mIsRootFolder = isRootFolder;
  }

  public boolean isRootFolder() {
    return mIsRootFolder;
  }

  private void setFolders(List<Folder> folders) {
    this.mFolders = folders;
  }

  public List<Folder> getFolders() {
    return mFolders;
  }

  private void setDocuments(List<Document> documents) {
    this.mDocuments = documents;
  }

  public List<Document> getDocuments() {
    return mDocuments;
  }

}
