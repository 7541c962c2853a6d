/*
 * Stand-in for the PDF engine's ink (freehand) annotation (the engine library can't be had): its
 * paths are the /InkList of the PDFBox dictionary.
 */
package soldebex.PDF.Annots;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSName;

import soldebex.PDF.Annot;
import soldebex.PDF.Point;
import soldebex.PDF.Rect;
import soldebex.SDF.SDFDoc;

public class Ink extends Markup {
    private static final COSName INKLIST = COSName.getPDFName("InkList");

    public Ink(Annot annot) {
        super(annot);
    }

    public static Ink create(SDFDoc doc, Rect rect) {
        return new Ink(createNew(doc, "Ink", rect));
    }

    private COSArray paths() {
        COSDictionary d = dictOf(this);
        COSArray arr = (COSArray) d.getDictionaryObject(INKLIST);
        if (arr == null) {
            arr = new COSArray();
            d.setItem(INKLIST, arr);
        }
        return arr;
    }

    public int getPathCount() {
        return paths().size();
    }

    public int getPointCount(int pathIndex) {
        return ((COSArray) paths().getObject(pathIndex)).size() / 2;
    }

    public Point GetPoint(int pathIndex, int pointIndex) {
        COSArray path = (COSArray) paths().getObject(pathIndex);
        float[] v = path.toFloatArray();
        return new Point(v[pointIndex * 2], v[pointIndex * 2 + 1]);
    }

    public void setPoint(int pathIndex, int pointIndex, Point pt) {
        COSArray arr = paths();
        while (arr.size() <= pathIndex) {
            arr.add(new COSArray());
        }
        COSArray path = (COSArray) arr.getObject(pathIndex);
        while (path.size() < (pointIndex + 1) * 2) {
            path.add(new COSFloat(0));
        }
        path.set(pointIndex * 2, new COSFloat((float) pt.x));
        path.set(pointIndex * 2 + 1, new COSFloat((float) pt.y));
    }
}
