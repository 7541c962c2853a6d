package nl.telvevel.ibabsandroid.domain;

import java.io.Serializable;

/**
 * The site the user is logged in to, as the server's "site" command returns it. Kept in the cache
 * so a session can be recovered after a restart. SiteSource fills it through reflective setters,
 * so their parameter types must stay as they are.
 */
public class Site implements Serializable {
    /**
     * A fixed id keeps a cached Site readable after a rebuild; changing this or a field's type
     * makes an existing cache unreadable.
     */
    static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String downloadUrl;
    private Boolean hasDocumentSearch;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setHasDocumentSearch(Boolean hasDocumentSearch) {
        this.hasDocumentSearch = hasDocumentSearch;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
