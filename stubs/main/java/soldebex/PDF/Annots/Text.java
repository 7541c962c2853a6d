/*
 * Stand-in for the PDF engine's sticky note annotation (the engine library can't be had).
 */
package soldebex.PDF.Annots;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;

import soldebex.PDF.Annot;
import soldebex.PDF.Point;
import soldebex.PDF.Rect;
import soldebex.SDF.SDFDoc;

public class Text extends Markup {
    private static final String[] ICONS = {"Comment", "Key", "Help", "NewParagraph", "Paragraph",
            "Insert", "Note"};

    public Text(Annot annot) {
        super(annot);
    }

    /**
     * A note whose 20 x 20 point icon has its upper left corner at pos (the app writes a note at
     * the upper left corner of its area, so that it reads back in the same place).
     */
    public static Text create(SDFDoc doc, Point pos, String contents) {
        Text t = new Text(createNew(doc, "Text", new Rect(pos.x, pos.y - 20, pos.x + 20, pos.y)));
        t.setContents(contents);
        return t;
    }

    public void setIcon(int icon) {
        (dictOf(this)).setName(COSName.NAME,
                ICONS[icon >= 0 && icon < ICONS.length ? icon : 0]);
    }

    public void setPopup(Popup popup) {
        (dictOf(this)).setItem(COSName.getPDFName("Popup"),
                dictOf(popup));
    }
}
