/*
 * Stand-in for the PDF engine's highlight annotation (the engine library can't be had).
 */
package soldebex.PDF.Annots;

import soldebex.PDF.Annot;
import soldebex.PDF.Rect;
import soldebex.SDF.SDFDoc;

public class Highlight extends TextMarkup {
    public Highlight(Annot annot) {
        super(annot);
    }

    public static Highlight create(SDFDoc doc, Rect rect) {
        return new Highlight(createNew(doc, "Highlight", rect));
    }
}
