/*
 * Turns annotations read from a PDF page into the app's Annotation objects. toAnnotation
 * dispatches on the PDF annotation type to a converter for each kind. Every converter starts from
 * createBaseAnnotation, which fills in page, colour, contents and bounding rectangle, and then
 * adds its own data such as markup areas, ink paths or font settings. Coordinates become fractions
 * of the page media box with y flipped so that 0 is the top, and colour channels are scaled from
 * 0–1 to 0–255. Unsupported types give null; a non-null result gets its hash from createHash.
 */
package nl.telvevel.ibabsandroid.pdf;

import timber.log.Timber;

import com.valmelix.FPReflect;

import java.util.ArrayList;
import java.util.List;

import nl.telvevel.ibabsandroid.domain.annotation.Annotation;
import nl.telvevel.ibabsandroid.domain.annotation.Color;
import nl.telvevel.ibabsandroid.domain.annotation.Point;
import nl.telvevel.ibabsandroid.domain.annotation.Rectangle;

import soldebex.Common.PDFNetException;
import soldebex.PDF.Annot;
import soldebex.PDF.Annots.FreeText;
import soldebex.PDF.Annots.Ink;
import soldebex.PDF.Annots.Text;
import soldebex.PDF.Annots.TextMarkup;
import soldebex.PDF.ColorPt;
import soldebex.PDF.Page;
import soldebex.PDF.QuadPoint;
import soldebex.PDF.Rect;

public class AnnotationConverter {
  public static Annotation toAnnotation(Annot annot) {
    Timber.d(FPReflect.getName(annot.getClass()));

    Annotation result = null;
    try {
      // Types other than the five listed leave result null; a PDFNetException thrown in a
      // converter also leaves it null, and nothing is logged.
      switch (annot.getType()) {
        case Annot.e_Text:
          result = textToAnnotation(new Text(annot));
          break;
        case Annot.e_FreeText:
          result = freeTextToAnnotation(new FreeText(annot));
          break;
        case Annot.e_Highlight:
          result = highlightToAnnotation(new TextMarkup(annot));
          break;
        case Annot.e_Underline:
          result = underlineToAnnotation(new TextMarkup(annot));
          break;
        case Annot.e_Ink:
          result = inkToAnnotation(new Ink(annot));
          break;
      }
    } catch (PDFNetException e) {
    }

    if(result != null) {
      // The hash is computed only after every field is set, so it covers the complete annotation.
      result.setHash(result.createHash());
    }

    return result;
  }

  static Annotation createBaseAnnotation(Annot annot) {
    Annotation result = new Annotation();
    try {
      // The stored page number is one less than the library's page index, and AnnotationWriter
      // adds one back when it looks the page up.
      result.setPageNumber(annot.getPage().getIndex() - 1);
      result.setColor(toColor(annot.getColorAsRGB()));
      result.setMarkupText(annot.getContents());
      result.setContents(annot.getContents());
      result.setRectangle(toRectangle(annot.getPage(), annot.getRect()));
      result.setTitle("AndroidTest");
    } catch (PDFNetException e) {
      // On failure the partly filled annotation is still returned to the caller.
      Timber.e(e, e.getMessage());
    }

    return result;
  }

  static Annotation freeTextToAnnotation(FreeText freeText) {
    Annotation result = createBaseAnnotation(freeText);
    // The text colour replaces the colour that createBaseAnnotation read from the annotation.
    result.setColor(toColor(freeText.getTextColor()));
    if (result.getColor() == null) {
      result.setColor(new Color(0, 255, 0));
    }
    result.setFontName("Helvetica");
    result.setFontSize(freeText.getFontSize());

    // Keep the font size at a minimum of 6.0.
    if (result.getFontSize() < 6.0) {
      result.setFontSize(6.0);
    }

    return result;
  }

  static Annotation highlightToAnnotation(TextMarkup highlight) {
    Annotation result = textMarkupToAnnotation(highlight);
    // Text type 0 means highlight and 1 means underline; AnnotationWriter treats any value above
    // -1 as markup and 1 as underline.
    result.setTextType(0);
    return result;
  }

  static Annotation underlineToAnnotation(TextMarkup underline) {
    Annotation result = textMarkupToAnnotation(underline);
    result.setTextType(1);
    return result;
  }

  static Annotation textMarkupToAnnotation(TextMarkup textMarkup) {
    Annotation result = createBaseAnnotation(textMarkup);
    Page page = textMarkup.getPage();

    List<Rectangle> areas = new ArrayList<Rectangle>();
    // Each quad point becomes the bounding box of its four corners in normalised page coordinates.
    for (int i = 0; i < textMarkup.getQuadPointCount(); i++) {
      QuadPoint quadPoint = textMarkup.getQuadPoint(i);
      areas.add(toBoundingRectangle(new Point[] {
          toPoint(page, quadPoint.p1),
          toPoint(page, quadPoint.p2),
          toPoint(page, quadPoint.p3),
          toPoint(page, quadPoint.p4)
      }));
    }
    result.setAreas(areas.toArray(new Rectangle[areas.size()]));
    return result;
  }

  static Annotation inkToAnnotation(Ink ink) {
    Annotation result = createBaseAnnotation(ink);
    List<Point[]> paths = new ArrayList<Point[]>();
    Page page = ink.getPage();
    // Builds one point array per ink path, keeping the order of the paths and of the points within
    // them.
    for (int i = 0; i < ink.getPathCount(); i++) {
      List<Point> pts = new ArrayList<Point>();
      for (int ii = 0; ii < ink.getPointCount(i); ii++) {
        pts.add(toPoint(page, ink.GetPoint(i, ii)));
      }
      paths.add(pts.toArray(new Point[pts.size()]));
    }
    result.setPaths(paths.toArray(new Point[paths.size()][]));
    // The pen width stays in PDF units, unlike the coordinates, which are normalised.
    result.setPenWidth(ink.getBorderStyle().getWidth());
    return result;
  }

  static Annotation textToAnnotation(Text text) {
    return createBaseAnnotation(text);
  }

  static nl.telvevel.ibabsandroid.domain.annotation.Point toPoint(Page page, soldebex.PDF.Point pt) {
    Rect bounds = page.getMediaBox();
    // With a 600x800 media box, the point (150, 200) gives x 0.25 and y 1 - 0.25 = 0.75.
    double x = pt.x / bounds.getWidth();
    double y = 1.0 - pt.y / bounds.getHeight();
    return new nl.telvevel.ibabsandroid.domain.annotation.Point(x, y);
  }

  static Rectangle toRectangle(Page page, Rect rect) {
    Rect bounds = page.getMediaBox();
    double x = rect.getX1() / bounds.getWidth();
    // Y2 is taken as the top edge, so y measures the rectangle's top from the top of the page; for
    // example, a height of 800 and a y2 of 600 give 0.25.
    double y = 1.0 - rect.getY2() / (bounds.getHeight());
    double w = rect.getWidth() / bounds.getWidth();
    double h = rect.getHeight() / bounds.getHeight();
    return new Rectangle(x, y, w, h);
  }

  static Rectangle toBoundingRectangle(nl.telvevel.ibabsandroid.domain.annotation.Point[] pts) {
    // Scans every point for the extreme x and y values; corners (0.1,0.2), (0.3,0.2), (0.1,0.25)
    // and (0.3,0.25) give x 0.1, y 0.2, width 0.2 and height 0.05.
    double minX = Double.MAX_VALUE;
    double maxX = Double.MIN_VALUE;
    double minY = Double.MAX_VALUE;
    double maxY = Double.MIN_VALUE;
    for (nl.telvevel.ibabsandroid.domain.annotation.Point pt : pts) {
      if (pt.getX() < minX) {
        minX = pt.getX();
      }
      maxX = pt.getX() > maxX ? pt.getX() : maxX;
      maxY = pt.getY() > maxY ? pt.getY() : maxY;
      if (pt.getY() < minY) {
        minY = pt.getY();
      }
    }
    return new Rectangle(minX, minY, maxX - minX, maxY - minY);
  }

  static Color toColor(ColorPt pt) {
    return new Color(toColorChannel(pt.get(0)), toColorChannel(pt.get(1)), toColorChannel(pt.get(2)));
  }

  static int toColorChannel(double value) {
    // intValue truncates toward zero, so 0.5 gives 127 (127.5 cut down).
    return Double.valueOf(value * 255.0).intValue();
  }
}
