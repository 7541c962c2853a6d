/*
 * Builds PDF annotations from the app's Annotation objects, reversing what AnnotationConverter
 * does. toPdfAnnot looks up the page and picks one kind by precedence: markup when textType is
 * above -1, ink when paths exist, free text when a font name is set, and otherwise a text note
 * with a popup. The builders turn normalised coordinates back into PDF units using the page media
 * box with y flipped, scale colours from 0–255 to 0–1, and the annotation hash becomes the PDF
 * unique ID.
 */
package nl.telvevel.ibabsandroid.pdf;

import nl.telvevel.ibabsandroid.domain.annotation.Annotation;
import nl.telvevel.ibabsandroid.domain.annotation.Color;
import nl.telvevel.ibabsandroid.domain.annotation.Rectangle;

import soldebex.PDF.Annot;
import soldebex.PDF.Annots.FreeText;
import soldebex.PDF.Annots.Highlight;
import soldebex.PDF.Annots.Ink;
import soldebex.PDF.Annots.Markup;
import soldebex.PDF.Annots.Popup;
import soldebex.PDF.Annots.Text;
import soldebex.PDF.Annots.TextMarkup;
import soldebex.PDF.Annots.Underline;
import soldebex.PDF.ColorPt;
import soldebex.PDF.PDFDoc;
import soldebex.PDF.Page;
import soldebex.PDF.Point;
import soldebex.PDF.QuadPoint;
import soldebex.PDF.Rect;
import soldebex.SDF.SDFDoc;

public class AnnotationWriter {
  public static Annot toPdfAnnot(PDFDoc pdfDoc, Annotation annotation) {
    SDFDoc sdfDoc = pdfDoc.getSDFDoc();
    // The domain page number is 0-based, so one is added; if no page is found, null is returned
    // and no annotation is created.
    Page page = pdfDoc.getPage(annotation.getPageNumber() + 1);
    if (page == null) {
      return null;
    }
    Annot result;
    // Order matters: an annotation whose textType is set is written as markup even if it also has
    // paths or a font name.
    if (annotation.getTextType() > -1) {
      result = createMarkup(sdfDoc, page, annotation);
    } else if (annotation.getPaths() != null && annotation.getPaths().length > 0) {
      result = createInk(sdfDoc, page, annotation);
    } else if (annotation.getFontName() != null && annotation.getFontName().length() > 0) {
      result = createFreeText(sdfDoc, page, annotation);
    } else {
      result = createText(sdfDoc, page, annotation);
    }

    // Copy the annotation hash to the PDF annotation's unique ID.
    result.setUniqueID(annotation.getHash());

    return result;
  }

  private static Markup createMarkup(SDFDoc sdfDoc, Page page, Annotation annotation) {
    Rect rect = toPdfRect(page, annotation.getRectangle());
    TextMarkup result;
    // Type 1 selects underline; any other non-negative type, such as 0, selects highlight.
    if (annotation.getTextType() == 1) {
      result = Underline.create(sdfDoc, rect);
    } else {
      result = Highlight.create(sdfDoc, rect);
    }
    result.setColor(toColorPt(annotation.getColor()), 3);
    int i = 0;
    for (Rectangle r : annotation.getAreas()) {
      Rect pdfRect = toPdfRect(page, r);
      // The corners go top-left, top-right, bottom-left, bottom-right, because toPdfRect puts y1
      // above y2.
      QuadPoint qp = new QuadPoint(
            new Point(pdfRect.getX1(), pdfRect.getY1()),
            new Point(pdfRect.getX2(), pdfRect.getY1()),
            new Point(pdfRect.getX1(), pdfRect.getY2()),
            new Point(pdfRect.getX2(), pdfRect.getY2()));
      result.setQuadPoint(i, qp);
      i++;
    }
    result.setContents(annotation.getContents());
    return result;
  }

  private static Ink createInk(SDFDoc sdfDoc, Page page, Annotation annotation) {
    Ink result = Ink.create(sdfDoc, toPdfRect(page, annotation.getRectangle()));
    int i = 0;
    for (nl.telvevel.ibabsandroid.domain.annotation.Point[] path : annotation.getPaths()) {
      int ii = 0;
      for (nl.telvevel.ibabsandroid.domain.annotation.Point pt : path) {
        // Points are written by path index and position within the path, the same indexing
        // AnnotationConverter reads them with.
        result.setPoint(i, ii++, toPdfPoint(page, pt));
      }
      i++;
    }
    result.setColor(toColorPt(annotation.getColor()), 3);
    Annot.BorderStyle borderStyle = result.getBorderStyle();
    // The pen width is applied as it is, because it is stored in PDF units.
    borderStyle.setWidth(annotation.getPenWidth());
    result.setBorderStyle(borderStyle);
    result.setContents(annotation.getContents());
    return result;
  }

  private static FreeText createFreeText(SDFDoc sdfDoc, Page page, Annotation annotation) {
    FreeText result = FreeText.create(sdfDoc, toPdfRect(page, annotation.getRectangle()));
    result.setContents(annotation.getContents());
    result.setDefaultAppearance(
        String.format("/%1s %2s Tf 0 0 1 rg", annotation.getFontName(), annotation.getFontSize()));
    result.setFontSize(annotation.getFontSize());
    result.setTextColor(toColorPt(annotation.getColor()), 3);
    Annot.BorderStyle borderStyle = new Annot.BorderStyle(Annot.BorderStyle.e_solid, 1, 0, 0);
    result.setBorderStyle(borderStyle);
    return result;
  }

  private static Text createText(SDFDoc sdfDoc, Page page, Annotation annotation) {
    Rect pdfRect = toPdfRect(page, annotation.getRectangle());
    // The note is anchored at x1,y1, the rectangle's top-left corner, and the full rectangle
    // becomes the popup's area.
    Text result = Text.create(sdfDoc, new Point(pdfRect.getX1(), pdfRect.getY1()), annotation.getContents());
    result.setColor(toColorPt(annotation.getColor()), 3);
    result.setIcon(0);
    Popup p = Popup.create(sdfDoc, pdfRect);
    p.setParent(result);
    result.setPopup(p);
    // The appearance is regenerated only after the colour, icon and popup are set, so it reflects
    // all of them.
    result.refreshAppearance();
    return result;
  }

  public static ColorPt toColorPt(Color color) {
    // 255 becomes 1.0 and 128 about 0.502.
    double r = color.getR() / 255.0;
    double g = color.getG() / 255.0;
    double b = color.getB() / 255.0;
    return new ColorPt(r, g, b);
  }

  private static Point toPdfPoint(Page page, nl.telvevel.ibabsandroid.domain.annotation.Point pt) {
    Rect bounds = page.getMediaBox();
    double x = bounds.getWidth() * pt.getX();
    // Reverses AnnotationConverter.toPoint: with a 600x800 media box, (0.25, 0.75) gives (150,
    // 200).
    double y = bounds.getHeight() * (1 - pt.getY());
    return new Point(x, y);
  }

  private static Rect toPdfRect(Page page, Rectangle r) {
    Rect bounds = page.getMediaBox();
    double x1 = bounds.getWidth() * r.getX();
    // y1 is the top edge and y2 lies below it by the scaled height; a height of 800 with y 0.25
    // and height 0.05 gives y1 600 and y2 560.
    double y1 = bounds.getHeight() * (1 - r.getY());
    double x2 = x1 + bounds.getWidth() * r.getWidth();
    double y2 = y1 - bounds.getHeight() * r.getHeight();
    return new Rect(x1, y1, x2, y2);
  }
}
