/*
 * Stand-in for the PDF engine's page (the engine library can't be had), backed by a PDFBox page:
 * index, media box and the page's annotations.
 */
package soldebex.PDF;

import java.io.IOException;
import java.util.List;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.cos.COSObjectKey;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;

import soldebex.Common.PDFNetException;
import soldebex.SDF.Obj;

public class Page {
    final PDFDoc doc;
    final PDPage pdPage;

    Page(PDFDoc doc, PDPage pdPage) {
        this.doc = doc;
        this.pdPage = pdPage;
    }

    /** 1-based position in the document. */
    public int getIndex() {
        return doc.indexOf(this);
    }

    public Rect getMediaBox() {
        PDRectangle r = pdPage.getMediaBox();
        return new Rect(r.getLowerLeftX(), r.getLowerLeftY(), r.getUpperRightX(), r.getUpperRightY());
    }

    private List<PDAnnotation> annotations() {
        try {
            return pdPage.getAnnotations();
        } catch (IOException e) {
            throw new PDFNetException("", 0L, "Page", "annotations", e.getMessage());
        }
    }

    public int getNumAnnots() {
        return annotations().size();
    }

    public Annot getAnnot(int index) {
        return Annot.of(annotations().get(index).getCOSObject(), doc);
    }

    public void annotPushBack(Annot annot) {
        List<PDAnnotation> list = annotations();
        annot.dict.setItem(org.apache.pdfbox.cos.COSName.P, pdPage.getCOSObject());
        try {
            list.add(PDAnnotation.createAnnotation(annot.dict));
        } catch (IOException e) {
            throw new PDFNetException("", 0L, "Page", "annotPushBack", e.getMessage());
        }
        pdPage.setAnnotations(list);
    }

    public void annotRemove(int index) {
        List<PDAnnotation> list = annotations();
        list.remove(index);
        pdPage.setAnnotations(list);
    }

    /** The page dictionary; its object number is the one it has in the document's file. */
    public Obj getSDFObj() {
        long num = 0;
        try {
            for (java.util.Map.Entry<COSObjectKey, Long> e : doc.getPDDocument().getDocument()
                    .getXrefTable().entrySet()) {
                COSObject o = doc.getPDDocument().getDocument().getObjectFromPool(e.getKey());
                COSBase b = o.getObject();
                if (b == pdPage.getCOSObject()) {
                    num = e.getKey().getNumber();
                    break;
                }
            }
        } catch (IOException e) {
            throw new PDFNetException("", 0L, "Page", "getSDFObj", e.getMessage());
        }
        return new Obj(pdPage.getCOSObject(), num);
    }
}
