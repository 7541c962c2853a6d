/*
 * Host side of the PDF engine stand-in (the engine's native text layer can't be had): the glyphs
 * of one page with their boxes in page space, read with PDFBox's text stripper, for text
 * selection and search.
 */
package host.pdf;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

final class PageText {
    /** One glyph: its text, the separator before it and its box (x1, y1 bottom, x2, y2 top). */
    static final class Glyph {
        String text;
        String before = "";
        double x1;
        double y1;
        double x2;
        double y2;
        double baseline;
    }

    final List<Glyph> glyphs = new ArrayList<Glyph>();
    /** The page's text; glyph i starts at offsets[i] (after its separator). */
    final String text;
    final int[] offsets;

    PageText(PDDocument doc, int pageNum) throws IOException {
        final PDRectangle box = doc.getPage(pageNum - 1).getMediaBox();
        PDFTextStripper stripper = new PDFTextStripper() {
            private String pending = "";

            @Override
            protected void writeString(String s, List<TextPosition> positions) {
                for (TextPosition p : positions) {
                    Glyph g = new Glyph();
                    g.text = p.getUnicode();
                    g.before = pending;
                    pending = "";
                    double fs = p.getFontSizeInPt() > 0 ? p.getFontSizeInPt() : p.getHeightDir();
                    g.baseline = box.getLowerLeftY() + box.getHeight() - p.getYDirAdj();
                    g.x1 = box.getLowerLeftX() + p.getXDirAdj();
                    g.x2 = g.x1 + p.getWidthDirAdj();
                    g.y1 = g.baseline - fs * 0.2;
                    g.y2 = g.baseline + fs * 0.8;
                    glyphs.add(g);
                }
            }

            @Override
            protected void writeWordSeparator() {
                pending = " ";
            }

            @Override
            protected void writeLineSeparator() {
                pending = "\n";
            }
        };
        stripper.setSortByPosition(true);
        stripper.setStartPage(pageNum);
        stripper.setEndPage(pageNum);
        stripper.writeText(doc, new StringWriter());
        StringBuilder sb = new StringBuilder();
        offsets = new int[glyphs.size()];
        for (int i = 0; i < glyphs.size(); i++) {
            Glyph g = glyphs.get(i);
            if (i > 0) {
                sb.append(g.before);
            }
            offsets[i] = sb.length();
            sb.append(g.text);
        }
        text = sb.toString();
    }

    /** Index of the glyph nearest the point, or -1 when none is within maxDistance. */
    int nearest(double x, double y, double maxDistance) {
        int best = -1;
        double bestD = maxDistance;
        for (int i = 0; i < glyphs.size(); i++) {
            Glyph g = glyphs.get(i);
            double dx = gap(x, g.x1, g.x2);
            double dy = gap(y, g.y1, g.y2);
            double d = Math.sqrt(dx * dx + dy * dy);
            if (d < bestD || (d == 0 && bestD == 0 && best < 0)) {
                bestD = d;
                best = i;
            }
        }
        return best;
    }

    /**
     * Index of the glyph nearest the point among those of the line nearest its height (within
     * maxDistance of it), or -1.
     */
    int nearestOnLine(double x, double y, double maxDistance) {
        int line = -1;
        double lineD = maxDistance;
        for (int i = 0; i < glyphs.size(); i++) {
            Glyph g = glyphs.get(i);
            double dy = gap(y, g.y1, g.y2);
            if (dy < lineD || (dy == lineD && line < 0)) {
                lineD = dy;
                line = i;
            }
        }
        if (line < 0) {
            return -1;
        }
        double lineY = (glyphs.get(line).y1 + glyphs.get(line).y2) / 2;
        int best = -1;
        double bestD = Double.MAX_VALUE;
        for (int i = 0; i < glyphs.size(); i++) {
            Glyph g = glyphs.get(i);
            double dx = gap(x, g.x1, g.x2);
            if (lineY >= g.y1 && lineY <= g.y2 && dx < bestD) {
                bestD = dx;
                best = i;
            }
        }
        return best;
    }

    /** Distance of v from the range lo..hi (0 inside it). */
    private static double gap(double v, double lo, double hi) {
        return v < lo ? lo - v : v > hi ? v - hi : 0;
    }

    /** Glyph index of a text offset (the glyph that contains it or follows it). */
    int glyphAt(int offset) {
        for (int i = 0; i < offsets.length; i++) {
            if (offsets[i] + glyphs.get(i).text.length() > offset) {
                return i;
            }
        }
        return offsets.length - 1;
    }

    String text(int from, int to) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i <= to; i++) {
            if (i > from) {
                sb.append(glyphs.get(i).before);
            }
            sb.append(glyphs.get(i).text);
        }
        return sb.toString();
    }

    /** One quad per line of glyphs from..to: upper left, upper right, lower left, lower right. */
    double[] quads(int from, int to) {
        List<double[]> lines = new ArrayList<double[]>();
        double[] cur = null;
        double baseline = Double.NaN;
        for (int i = from; i <= to; i++) {
            Glyph g = glyphs.get(i);
            if (cur == null || Math.abs(g.baseline - baseline) > 0.5) {
                cur = new double[] {g.x1, g.y1, g.x2, g.y2};
                lines.add(cur);
                baseline = g.baseline;
            } else {
                cur[0] = Math.min(cur[0], g.x1);
                cur[1] = Math.min(cur[1], g.y1);
                cur[2] = Math.max(cur[2], g.x2);
                cur[3] = Math.max(cur[3], g.y2);
            }
        }
        double[] q = new double[lines.size() * 8];
        for (int i = 0; i < lines.size(); i++) {
            double[] r = lines.get(i);
            double[] pts = {r[0], r[3], r[2], r[3], r[0], r[1], r[2], r[1]};
            System.arraycopy(pts, 0, q, i * 8, 8);
        }
        return q;
    }
}
