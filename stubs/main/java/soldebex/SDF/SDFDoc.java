/*
 * Stand-in for the PDF engine's low-level document (the engine library can't be had): the
 * object-level view of a soldebex.PDF.PDFDoc, which PDFBox backs.
 */
package soldebex.SDF;

import soldebex.PDF.PDFDoc;

public class SDFDoc {
    private final PDFDoc doc;

    public SDFDoc(PDFDoc doc) {
        this.doc = doc;
    }

    /** The document this object-level view belongs to. */
    public PDFDoc getPDFDoc() {
        return doc;
    }

    public long __GetHandle() {
        return doc.__GetHandle();
    }
}
