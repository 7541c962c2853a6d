/*
 * Stand-in for the PDF engine's popup annotation (the engine library can't be had).
 */
package soldebex.PDF.Annots;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;

import soldebex.PDF.Annot;
import soldebex.PDF.Rect;
import soldebex.SDF.SDFDoc;

public class Popup extends Annot {
    public Popup(Annot annot) {
        super(annot);
    }

    public static Popup create(SDFDoc doc, Rect rect) {
        return new Popup(createNew(doc, "Popup", rect));
    }

    public void setParent(Annot parent) {
        (dictOf(this)).setItem(COSName.PARENT, dictOf(parent));
    }
}
