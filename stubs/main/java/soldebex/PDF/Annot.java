/*
 * Stand-in for the PDF engine's annotation (the engine library can't be had), backed by the
 * annotation's PDFBox dictionary: type, page, rectangle (kept normalised), colour, contents,
 * unique id (/NM) and border. Views made with new X(annot) share the same dictionary. The handle
 * `a` lets the viewer find the annotation again, as the engine's native side did.
 */
package soldebex.PDF;

import java.io.IOException;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDBorderStyleDictionary;

import soldebex.Common.PDFNetException;
import soldebex.SDF.Obj;
import soldebex.SDF.SDFDoc;

public class Annot {
    public static final int e_Text = 0;
    public static final int e_FreeText = 2;
    public static final int e_Highlight = 8;
    public static final int e_Underline = 9;
    public static final int e_Ink = 14;

    private static final String[] SUBTYPES = {"Text", "Link", "FreeText", "Line", "Square",
            "Circle", "Polygon", "PolyLine", "Highlight", "Underline", "Squiggly", "StrikeOut",
            "Stamp", "Caret", "Ink", "Popup", "FileAttachment"};

    private static final Map<Long, Annot> HANDLES = new ConcurrentHashMap<Long, Annot>();
    private static final Map<COSDictionary, Long> BY_DICT = new IdentityHashMap<COSDictionary, Long>();
    private static final AtomicLong NEXT = new AtomicLong(1);

    /** Handle of the annotation (0: none). */
    long a;
    final COSDictionary dict;
    final PDFDoc doc;

    Annot(COSDictionary dict, PDFDoc doc) {
        this.dict = dict;
        this.doc = doc;
        synchronized (BY_DICT) {
            Long h = BY_DICT.get(dict);
            if (h == null) {
                h = NEXT.getAndIncrement();
                BY_DICT.put(dict, h);
                HANDLES.put(h, this);
            }
            a = h;
        }
    }

    /** The annotation with the given handle; handle 0 gives an annotation that is not valid. */
    public Annot(long handle, Object ref) {
        Annot known = handle == 0 ? null : HANDLES.get(handle);
        this.dict = known == null ? null : known.dict;
        this.doc = known == null ? null : known.doc;
        this.a = known == null ? 0 : handle;
    }

    /** A view on the same annotation. */
    protected Annot(Annot annot) {
        this(annot.dict, annot.doc);
    }

    /** The dictionary of an annotation (for the annotation kinds). */
    protected static COSDictionary dictOf(Annot annot) {
        return annot.dict;
    }

    /** A new annotation of the given subtype in the document (for the annotation kinds). */
    protected static Annot createNew(SDFDoc sdfDoc, String subtype, Rect rect) {
        return new Annot(newDict(subtype, rect), sdfDoc.getPDFDoc());
    }

    static Annot of(COSDictionary dict, PDFDoc doc) {
        return new Annot(dict, doc);
    }

    /** A new annotation of the given subtype in the document; rect is normalised. */
    static COSDictionary newDict(String subtype, Rect rect) {
        COSDictionary d = new COSDictionary();
        d.setItem(COSName.TYPE, COSName.ANNOT);
        d.setName(COSName.SUBTYPE, subtype);
        setRect(d, rect);
        return d;
    }

    private static void setRect(COSDictionary d, Rect r) {
        COSArray arr = new COSArray();
        arr.add(new COSFloat((float) Math.min(r.getX1(), r.getX2())));
        arr.add(new COSFloat((float) Math.min(r.getY1(), r.getY2())));
        arr.add(new COSFloat((float) Math.max(r.getX1(), r.getX2())));
        arr.add(new COSFloat((float) Math.max(r.getY1(), r.getY2())));
        d.setItem(COSName.RECT, arr);
    }

    /** The handle of this annotation, or 0 when it is not valid. */
    public long __GetHandle() {
        return a;
    }

    public int getType() {
        String subtype = dict.getNameAsString(COSName.SUBTYPE);
        for (int i = 0; i < SUBTYPES.length; i++) {
            if (SUBTYPES[i].equals(subtype)) {
                return i;
            }
        }
        // Subtypes after FileAttachment, such as Widget, give -1 here.
        return -1;
    }

    public Page getPage() {
        COSBase p = dict.getDictionaryObject(COSName.P);
        return p instanceof COSDictionary ? doc.pageFor((COSDictionary) p) : null;
    }

    public Rect getRect() {
        COSArray arr = (COSArray) dict.getDictionaryObject(COSName.RECT);
        float[] v = arr == null ? new float[4] : arr.toFloatArray();
        return new Rect(Math.min(v[0], v[2]), Math.min(v[1], v[3]), Math.max(v[0], v[2]),
                Math.max(v[1], v[3]));
    }

    public void setRect(Rect rect) {
        setRect(dict, rect);
    }

    public String getContents() {
        String s = dict.getString(COSName.CONTENTS);
        return s == null ? "" : s;
    }

    public void setContents(String contents) {
        dict.setString(COSName.CONTENTS, contents);
    }

    public void setUniqueID(String id) {
        dict.setString(COSName.NM, id);
    }

    public Obj getUniqueID() {
        COSBase nm = dict.getDictionaryObject(COSName.NM);
        return nm instanceof COSString ? new Obj(nm, 0) : null;
    }

    public ColorPt getColorAsRGB() {
        return colorOf(dict, COSName.C);
    }

    static ColorPt colorOf(COSDictionary d, COSName key) {
        COSBase c = d.getDictionaryObject(key);
        if (c instanceof COSArray) {
            float[] v = ((COSArray) c).toFloatArray();
            if (v.length == 3) {
                return new ColorPt(v[0], v[1], v[2]);
            }
            if (v.length == 1) {
                return new ColorPt(v[0], v[0], v[0]);
            }
            if (v.length == 4) {
                return new ColorPt((1 - v[0]) * (1 - v[3]), (1 - v[1]) * (1 - v[3]), (1 - v[2]) * (1 - v[3]));
            }
        }
        return new ColorPt(0, 0, 0);
    }

    static COSArray colorArray(ColorPt c, int comps) {
        COSArray arr = new COSArray();
        if (comps == 1) {
            arr.add(new COSFloat((float) c.get(0)));
        } else if (comps >= 3) {
            for (int i = 0; i < 3; i++) {
                arr.add(new COSFloat((float) c.get(i)));
            }
        }
        return arr;
    }

    public void setColor(ColorPt color, int comps) {
        dict.setItem(COSName.C, colorArray(color, comps));
    }

    public BorderStyle getBorderStyle() {
        COSBase bs = dict.getDictionaryObject(COSName.BS);
        double width = 1;
        if (bs instanceof COSDictionary) {
            width = new PDBorderStyleDictionary((COSDictionary) bs).getWidth();
        } else {
            COSBase border = dict.getDictionaryObject(COSName.BORDER);
            if (border instanceof COSArray && ((COSArray) border).size() >= 3
                    && ((COSArray) border).getObject(2) instanceof COSNumber) {
                width = ((COSNumber) ((COSArray) border).getObject(2)).floatValue();
            }
        }
        // The style is always solid and the corner radii 0, whatever the dictionary holds.
        return new BorderStyle(BorderStyle.e_solid, width, 0, 0);
    }

    public void setBorderStyle(BorderStyle style) {
        PDBorderStyleDictionary bs = new PDBorderStyleDictionary();
        bs.setWidth((float) style.getWidth());
        // Always solid, whatever style was given.
        bs.setStyle(PDBorderStyleDictionary.STYLE_SOLID);
        dict.setItem(COSName.BS, bs);
    }

    /** Builds the annotation's appearance from its current properties. */
    public void refreshAppearance() {
        try {
            PDAnnotation.createAnnotation(dict).constructAppearances(doc.getPDDocument());
        } catch (IOException e) {
            throw new PDFNetException("", 0L, "Annot", "refreshAppearance", e.getMessage());
        }
    }

    public static class BorderStyle {
        public static final int e_solid = 0;

        private final int style;
        private double width;

        public BorderStyle(int style, double width, double hr, double vr) {
            this.style = style;
            this.width = width;
        }

        public double getWidth() {
            return width;
        }

        public void setWidth(double width) {
            this.width = width;
        }
    }
}
