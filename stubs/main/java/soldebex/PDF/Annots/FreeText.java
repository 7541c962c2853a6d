/*
 * Stand-in for the PDF engine's free text annotation (the engine library can't be had): font size
 * and text colour live in the default appearance string (/DA), "/Font size Tf r g b rg".
 */
package soldebex.PDF.Annots;

import java.util.Locale;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;

import soldebex.PDF.Annot;
import soldebex.PDF.ColorPt;
import soldebex.PDF.Rect;
import soldebex.SDF.SDFDoc;

public class FreeText extends Markup {
    public FreeText(Annot annot) {
        super(annot);
    }

    public static FreeText create(SDFDoc doc, Rect rect) {
        FreeText ft = new FreeText(createNew(doc, "FreeText", rect));
        ft.setDefaultAppearance("/Helv 12 Tf 0 0 0 rg");
        return ft;
    }

    private COSDictionary d() {
        return dictOf(this);
    }

    private String[] da() {
        String da = d().getString(COSName.DA);
        return (da == null ? "" : da.trim()).split("\\s+");
    }

    public void setDefaultAppearance(String da) {
        d().setString(COSName.DA, da);
    }

    public double getFontSize() {
        String[] t = da();
        for (int i = 1; i < t.length; i++) {
            if (t[i].equals("Tf")) {
                return Double.parseDouble(t[i - 1]);
            }
        }
        return 0;
    }

    public void setFontSize(double size) {
        String[] t = da();
        for (int i = 1; i < t.length; i++) {
            if (t[i].equals("Tf")) {
                t[i - 1] = fmt(size);
            }
        }
        setDefaultAppearance(join(t));
    }

    public ColorPt getTextColor() {
        String[] t = da();
        for (int i = 3; i < t.length; i++) {
            if (t[i].equals("rg")) {
                return new ColorPt(Double.parseDouble(t[i - 3]), Double.parseDouble(t[i - 2]),
                        Double.parseDouble(t[i - 1]));
            }
        }
        return new ColorPt(0, 0, 0);
    }

    public void setTextColor(ColorPt c, int comps) {
        String[] t = da();
        StringBuilder sb = new StringBuilder();
        int start = 0;
        for (int i = 0; i < t.length; i++) {
            int operands = t[i].equals("rg") ? 3 : t[i].equals("g") ? 1 : t[i].equals("k") ? 4 : -1;
            if (operands < 0) {
                continue;
            }
            // keep what came before this colour's operands, drop the colour itself
            for (int k = start; k < i - operands; k++) {
                sb.append(t[k]).append(' ');
            }
            start = i + 1;
        }
        for (int k = start; k < t.length; k++) {
            sb.append(t[k]).append(' ');
        }
        // Always three RGB operands, whatever comps says; the engine writes the given number of
        // components.
        sb.append(fmt(c.get(0))).append(' ').append(fmt(c.get(1))).append(' ')
                .append(fmt(c.get(2))).append(" rg");
        setDefaultAppearance(sb.toString().trim());
    }

    private static String fmt(double v) {
        return String.format(Locale.ROOT, "%s", (float) v);
    }

    private static String join(String[] t) {
        StringBuilder sb = new StringBuilder();
        for (String s : t) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(s);
        }
        return sb.toString();
    }
}
