/*
 * Serializable holder for a document list, a boxed detail flag that may be null, and the current
 * document id, with package-level fields and a fixed serialVersionUID.
 */
package nl.telvevel.ibabsandroid.ui;

import java.io.Serializable;
import java.util.ArrayList;

import nl.telvevel.ibabsandroid.domain.document.Document;

@SuppressWarnings("WeakerAccess")
class DocumentListFragmentParameters implements Serializable {
    static final long serialVersionUID = 558319841486464l;

    ArrayList<Document> documents;
    Boolean isDetailFragment;
    String currentDocumentId;
}
