package soldebex.PDF;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import nl.telvevel.ibabsandroid.domain.annotation.Annotation;
import nl.telvevel.ibabsandroid.domain.annotation.Color;
import nl.telvevel.ibabsandroid.domain.annotation.Rectangle;
import nl.telvevel.ibabsandroid.pdf.AnnotationConverter;
import nl.telvevel.ibabsandroid.pdf.AnnotationWriter;

/**
 * Job "document changes": the app writes annotations into a document (AnnotationWriter), saves
 * it, and reads the same annotations back after reopening (AnnotationConverter); flattened, they
 * become page content.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PDFDocChangesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The domain page number is zero-based (see the +1 below), so this highlight lands on page 2.
     */
    private static Annotation highlight() {
        Annotation a = new Annotation();
        a.setPageNumber(1);
        a.setTextType(0);
        a.setColor(new Color(255, 255, 0));
        a.setContents("quick");
        a.setRectangle(new Rectangle(0.25, 0.2, 0.5, 0.05));
        a.setAreas(new Rectangle[] {new Rectangle(0.25, 0.2, 0.5, 0.05)});
        // The hash is stored as the annotation's unique ID and is read back below.
        a.setHash("h1");
        return a;
    }

    private static Annotation ink() {
        Annotation a = new Annotation();
        // Page number 0 puts the ink on page 1.
        a.setPageNumber(0);
        a.setTextType(-1);
        a.setColor(new Color(255, 0, 0));
        a.setPenWidth(3.0);
        a.setRectangle(new Rectangle(0.1, 0.1, 0.2, 0.2));
        a.setPaths(new nl.telvevel.ibabsandroid.domain.annotation.Point[][] {{
                new nl.telvevel.ibabsandroid.domain.annotation.Point(0.1, 0.1),
                new nl.telvevel.ibabsandroid.domain.annotation.Point(0.3, 0.3)}});
        a.setHash("h2");
        return a;
    }

    @Test
    public void writtenAnnotationsReadBackAfterSaveAndReopen() throws Exception {
        PDFDoc doc = new PDFDoc(new FileInputStream(TestPdfs.make(tmp.getRoot(), 2, null)));
        for (Annotation a : new Annotation[] {highlight(), ink()}) {
            // +1 turns the zero-based domain page number into the viewer's one-based page number.
            doc.getPage(a.getPageNumber() + 1).annotPushBack(AnnotationWriter.toPdfAnnot(doc, a));
        }
        File out = new File(tmp.getRoot(), "out.pdf");
        doc.save(out.getPath(), 1L, null);

        PDFDoc again = new PDFDoc(out.getPath());
        assertEquals(2, again.getPageCount());
        // The reopened document yields each annotation at index 0 of its page, read back within
        // 1e-4.
        Annotation hl = AnnotationConverter.toAnnotation(again.getPage(2).getAnnot(0));
        assertEquals(1, (int) hl.getPageNumber());
        assertEquals(0, (int) hl.getTextType());
        assertEquals(0.25, hl.getRectangle().getX(), 1e-4);
        assertEquals(0.2, hl.getRectangle().getY(), 1e-4);
        assertEquals(0.05, hl.getRectangle().getHeight(), 1e-4);
        assertEquals(0.2, hl.getAreas()[0].getY(), 1e-4);
        assertEquals("h1", again.getPage(2).getAnnot(0).getUniqueID().getAsPDFText());
        Annotation ink = AnnotationConverter.toAnnotation(again.getPage(1).getAnnot(0));
        assertEquals(0.3, ink.getPaths()[0][1].getY(), 1e-4);
        assertEquals(3.0, ink.getPenWidth(), 1e-6);
        assertEquals(255, ink.getColor().getR());

        again.getPage(2).annotRemove(0);
        assertEquals(0, again.getPage(2).getNumAnnots());
    }

    @Test
    public void flattenedAnnotationsBecomePageContent() throws Exception {
        PDFDoc doc = new PDFDoc(TestPdfs.make(tmp.getRoot(), 1, null).getPath());
        Annot ink = AnnotationWriter.toPdfAnnot(doc, ink());
        doc.getPage(1).annotPushBack(ink);
        // The appearance is refreshed before flattening, which turns it into page content: exactly
        // one form XObject is expected on the page.
        ink.refreshAppearance();

        doc.flattenAnnotations(false);
        File out = new File(tmp.getRoot(), "flat.pdf");
        doc.save(out.getPath(), 1L, null);

        assertEquals(0, new PDFDoc(out.getPath()).getPage(1).getNumAnnots());
        PDDocument pd = PDDocument.load(out);
        int forms = 0;
        // PDFBox counts pages from 0, so page 0 here is the viewer's page 1.
        for (COSName name : pd.getPage(0).getResources().getXObjectNames()) {
            if (pd.getPage(0).getResources().getXObject(name) instanceof PDFormXObject) {
                forms++;
            }
        }
        pd.close();
        assertEquals(1, forms);
    }
}
