/*
 * Stand-in for the PDF engine's text markup annotation (the engine library can't be had): its
 * quadrilaterals are the /QuadPoints of the PDFBox dictionary, in the order given.
 */
package soldebex.PDF.Annots;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSName;

import soldebex.PDF.Annot;
import soldebex.PDF.Point;
import soldebex.PDF.QuadPoint;

public class TextMarkup extends Markup {
    public TextMarkup(Annot annot) {
        super(annot);
    }

    private COSArray quads() {
        COSDictionary d = dictOf(this);
        COSArray arr = (COSArray) d.getDictionaryObject(COSName.QUADPOINTS);
        if (arr == null) {
            arr = new COSArray();
            d.setItem(COSName.QUADPOINTS, arr);
        }
        return arr;
    }

    public int getQuadPointCount() {
        return quads().size() / 8;
    }

    public QuadPoint getQuadPoint(int index) {
        float[] v = quads().toFloatArray();
        int o = index * 8;
        return new QuadPoint(new Point(v[o], v[o + 1]), new Point(v[o + 2], v[o + 3]),
                new Point(v[o + 4], v[o + 5]), new Point(v[o + 6], v[o + 7]));
    }

    public void setQuadPoint(int index, QuadPoint qp) {
        COSArray arr = quads();
        while (arr.size() < (index + 1) * 8) {
            arr.add(new COSFloat(0));
        }
        Point[] pts = {qp.p1, qp.p2, qp.p3, qp.p4};
        for (int i = 0; i < 4; i++) {
            arr.set(index * 8 + i * 2, new COSFloat((float) pts[i].x));
            arr.set(index * 8 + i * 2 + 1, new COSFloat((float) pts[i].y));
        }
    }
}
