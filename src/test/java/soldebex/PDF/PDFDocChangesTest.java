package soldebex.PDF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileInputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import soldebex.PDF.Annots.FreeText;
import soldebex.PDF.Annots.Highlight;
import soldebex.PDF.Annots.Ink;
import soldebex.PDF.Annots.Popup;
import soldebex.PDF.Annots.Text;
import soldebex.PDF.Annots.TextMarkup;

/** Job "document changes": pages and annotations changed in a document, flattened, saved and reopened. */
public class PDFDocChangesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void annotationsSurviveSaveAndReopen() throws Exception {
        PDFDoc doc = new PDFDoc(new FileInputStream(TestPdfs.make(tmp.getRoot(), 2, null)));
        assertEquals(2, doc.getPageCount());
        assertNull(doc.getPage(3));
        Page page = doc.getPage(2);

        // given top first, as the app writes it
        Highlight hl = Highlight.create(doc.getSDFDoc(), new Rect(50, 320, 150, 290));
        hl.setColor(new ColorPt(1, 1, 0), 3);
        hl.setQuadPoint(0, new QuadPoint(new Point(50, 320), new Point(150, 320), new Point(50, 290), new Point(150, 290)));
        hl.setUniqueID("hl-1");
        page.annotPushBack(hl);
        Ink ink = Ink.create(doc.getSDFDoc(), new Rect(10, 10, 60, 60));
        ink.setPoint(0, 0, new Point(10, 10));
        ink.setPoint(0, 1, new Point(60, 60));
        ink.setPoint(1, 0, new Point(20, 50));
        Annot.BorderStyle bs = ink.getBorderStyle();
        bs.setWidth(3);
        ink.setBorderStyle(bs);
        page.annotPushBack(ink);
        FreeText ft = FreeText.create(doc.getSDFDoc(), new Rect(100, 100, 200, 130));
        ft.setContents("hello");
        ft.setDefaultAppearance("/Helvetica 10.0 Tf 0 0 1 rg");
        ft.setFontSize(14);
        ft.setTextColor(new ColorPt(1, 0, 0), 3);
        page.annotPushBack(ft);
        Text note = Text.create(doc.getSDFDoc(), new Point(200, 200), "note text");
        Popup popup = Popup.create(doc.getSDFDoc(), new Rect(200, 100, 280, 200));
        popup.setParent(note);
        note.setPopup(popup);
        page.annotPushBack(note);
        assertEquals(4, page.getNumAnnots());
        page.annotRemove(3);

        File out = new File(tmp.getRoot(), "out.pdf");
        doc.save(out.getPath(), 1L, null);
        PDFDoc again = new PDFDoc(out.getPath());

        assertEquals(2, again.getPageCount());
        Page p2 = again.getPage(2);
        assertEquals(2, p2.getIndex());
        assertEquals(3, p2.getNumAnnots());
        TextMarkup markup = new TextMarkup(p2.getAnnot(0));
        assertEquals(Annot.e_Highlight, markup.getType());
        assertEquals("hl-1", markup.getUniqueID().getAsPDFText());
        assertEquals(290, markup.getRect().getY1(), 1e-3);
        assertEquals(320, markup.getRect().getY2(), 1e-3);
        assertEquals(1, markup.getQuadPointCount());
        assertEquals(290, markup.getQuadPoint(0).p3.y, 1e-3);
        assertEquals(2, markup.getPage().getIndex());
        Ink ink2 = new Ink(p2.getAnnot(1));
        assertEquals(Annot.e_Ink, ink2.getType());
        assertEquals(2, ink2.getPathCount());
        assertEquals(60, ink2.GetPoint(0, 1).y, 1e-3);
        assertEquals(3, ink2.getBorderStyle().getWidth(), 1e-6);
        FreeText ft2 = new FreeText(p2.getAnnot(2));
        assertEquals(Annot.e_FreeText, ft2.getType());
        assertEquals("hello", ft2.getContents());
        assertEquals(14, ft2.getFontSize(), 1e-6);
        assertEquals(1, ft2.getTextColor().get(0), 1e-6);
        assertEquals(0, ft2.getTextColor().get(2), 1e-6);
    }

    @Test
    public void flattenedAnnotationsBecomePageContent() throws Exception {
        PDFDoc doc = new PDFDoc(TestPdfs.make(tmp.getRoot(), 1, null).getPath());
        Page page = doc.getPage(1);
        Ink ink = Ink.create(doc.getSDFDoc(), new Rect(10, 10, 60, 60));
        ink.setPoint(0, 0, new Point(10, 10));
        ink.setPoint(0, 1, new Point(60, 60));
        ink.setColor(new ColorPt(1, 0, 0), 3);
        page.annotPushBack(ink);
        ink.refreshAppearance();

        doc.flattenAnnotations(false);
        File out = new File(tmp.getRoot(), "flat.pdf");
        doc.save(out.getPath(), 1L, null);

        assertEquals(0, new PDFDoc(out.getPath()).getPage(1).getNumAnnots());
        PDDocument pd = PDDocument.load(out);
        // the ink's appearance is drawn as a form XObject in the page's resources
        assertEquals(1, countForms(pd));
        pd.close();
    }

    private static int countForms(PDDocument pd) throws Exception {
        int n = 0;
        for (org.apache.pdfbox.cos.COSName name : pd.getPage(0).getResources().getXObjectNames()) {
            if (pd.getPage(0).getResources().getXObject(name) instanceof org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject) {
                n++;
            }
        }
        return n;
    }
}
