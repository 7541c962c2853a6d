/*
 * Stand-in for the PDF engine's underline annotation (the engine library can't be had).
 */
package soldebex.PDF.Annots;

import soldebex.PDF.Annot;
import soldebex.PDF.Rect;
import soldebex.SDF.SDFDoc;

public class Underline extends TextMarkup {
    public Underline(Annot annot) {
        super(annot);
    }

    public static Underline create(SDFDoc doc, Rect rect) {
        return new Underline(createNew(doc, "Underline", rect));
    }
}
