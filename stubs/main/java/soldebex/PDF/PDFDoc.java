/*
 * Stand-in for the PDF engine's document (the engine library can't be had), backed by Apache
 * PDFBox 2.0: opens from a file or a stream, with a password when encrypted, counts, gives,
 * inserts and removes pages, flattens annotations and saves. Handles let the viewer find the
 * document again, as the engine's native side did.
 */
package soldebex.PDF;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.util.Matrix;

import soldebex.Common.PDFNetException;
import soldebex.SDF.SDFDoc;
import soldebex.SDF.SecurityHandler;

public class PDFDoc {
    private static final Map<Long, PDFDoc> HANDLES = new ConcurrentHashMap<Long, PDFDoc>();
    private static final AtomicLong NEXT = new AtomicLong(1);

    private final long handle;
    private final byte[] bytes;
    private final String fileName;
    private PDDocument pd;
    private final Map<COSDictionary, Page> pages = new IdentityHashMap<COSDictionary, Page>();

    public PDFDoc(InputStream stream) {
        this(readAll(stream), "");
    }

    public PDFDoc(String path) {
        this(readFile(path), path);
    }

    private PDFDoc(byte[] bytes, String fileName) {
        this.bytes = bytes;
        this.fileName = fileName;
        this.handle = NEXT.getAndIncrement();
        HANDLES.put(handle, this);
        open("");
    }

    private static byte[] readAll(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new PDFNetException("", 0L, "PDFDoc", "PDFDoc", e.getMessage());
        }
    }

    private static byte[] readFile(String path) {
        try {
            return java.nio.file.Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            throw new PDFNetException("", 0L, "PDFDoc", "PDFDoc", e.getMessage());
        }
    }

    // Opens the bytes with the password; a wrong or missing password leaves the document locked.
    private boolean open(String password) {
        try {
            pd = PDDocument.load(bytes, password == null ? "" : password);
            return true;
        } catch (InvalidPasswordException e) {
            return false;
        } catch (IOException e) {
            throw new PDFNetException("", 0L, "PDFDoc", "open", e.getMessage());
        }
    }

    public static PDFDoc __Create(long handle) {
        return HANDLES.get(handle);
    }

    public long __GetHandle() {
        return handle;
    }

    /** The PDFBox document behind this one (for the viewer's engine stand-in). */
    public PDDocument getPDDocument() {
        return locked();
    }

    private PDDocument locked() {
        if (pd == null) {
            throw new PDFNetException("", 0L, "PDFDoc", "", "The document is locked by a password.");
        }
        return pd;
    }

    public SecurityHandler getSecurityHandler() {
        return pd != null && pd.isEncrypted() ? new SecurityHandler(pd.getCurrentAccessPermission())
                : null;
    }

    public boolean initSecurityHandler() {
        return pd != null || open("");
    }

    public boolean initStdSecurityHandler(String password) {
        return pd != null || open(password);
    }

    public String getFileName() {
        return fileName;
    }

    public SDFDoc getSDFDoc() {
        return new SDFDoc(this);
    }

    public int getPageCount() {
        return locked().getNumberOfPages();
    }

    public Page getPage(int pageNumber) {
        if (pageNumber < 1 || pageNumber > getPageCount()) {
            return null;
        }
        return pageFor(pd.getPage(pageNumber - 1));
    }

    Page pageFor(PDPage pdPage) {
        synchronized (pages) {
            Page page = pages.get(pdPage.getCOSObject());
            if (page == null) {
                page = new Page(this, pdPage);
                pages.put(pdPage.getCOSObject(), page);
            }
            return page;
        }
    }

    // The page whose dictionary is the given one, or null.
    Page pageFor(COSDictionary dict) {
        if (dict == null || pd == null) {
            return null;
        }
        for (PDPage p : pd.getPages()) {
            if (p.getCOSObject() == dict) {
                return pageFor(p);
            }
        }
        return null;
    }

    int indexOf(Page page) {
        return pd == null ? -1 : pd.getPages().indexOf(page.pdPage) + 1;
    }

    public PageIterator getPageIterator(int pageNumber) {
        return new PageIterator(this, pageNumber);
    }

    public void pageRemove(PageIterator itr) {
        locked().removePage(itr.pageNumber - 1);
    }

    /** Inserts a copy of the page before the iterator's position (at the end past the last page). */
    public void pageInsert(PageIterator where, Page page) {
        COSDictionary copy = new COSDictionary(page.pdPage.getCOSObject());
        copy.removeItem(COSName.PARENT);
        PDPage newPage = new PDPage(copy);
        COSArray annots = (COSArray) copy.getDictionaryObject(COSName.ANNOTS);
        if (annots != null) {
            for (int i = 0; i < annots.size(); i++) {
                COSBase a = annots.getObject(i);
                if (a instanceof COSDictionary) {
                    ((COSDictionary) a).setItem(COSName.P, copy);
                }
            }
        }
        if (where.pageNumber > getPageCount()) {
            pd.addPage(newPage);
        } else {
            pd.getPages().insertBefore(newPage, pd.getPage(where.pageNumber - 1));
        }
    }

    /** Draws each annotation's appearance into its page and removes the annotations. */
    public void flattenAnnotations(boolean formsOnly) {
        try {
            for (PDPage page : locked().getPages()) {
                List<PDAnnotation> kept = new ArrayList<PDAnnotation>();
                List<PDAnnotation> annots = page.getAnnotations();
                for (PDAnnotation annot : annots) {
                    boolean widget = "Widget".equals(annot.getSubtype());
                    if (formsOnly && !widget) {
                        kept.add(annot);
                        continue;
                    }
                    if (annot.getNormalAppearanceStream() == null && !"Popup".equals(annot.getSubtype())) {
                        annot.constructAppearances(pd);
                    }
                    PDAppearanceStream ap = annot.getNormalAppearanceStream();
                    PDRectangle r = annot.getRectangle();
                    if (ap == null || r == null || ap.getBBox() == null || annot.isHidden()) {
                        continue;
                    }
                    PDRectangle box = ap.getBBox();
                    PDPageContentStream cs = new PDPageContentStream(pd, page,
                            PDPageContentStream.AppendMode.APPEND, true, true);
                    try {
                        cs.saveGraphicsState();
                        float sx = box.getWidth() == 0 ? 1 : r.getWidth() / box.getWidth();
                        float sy = box.getHeight() == 0 ? 1 : r.getHeight() / box.getHeight();
                        cs.transform(new Matrix(sx, 0, 0, sy, r.getLowerLeftX() - box.getLowerLeftX() * sx,
                                r.getLowerLeftY() - box.getLowerLeftY() * sy));
                        cs.drawForm(ap);
                        cs.restoreGraphicsState();
                    } finally {
                        cs.close();
                    }
                }
                page.setAnnotations(kept);
            }
        } catch (IOException e) {
            throw new PDFNetException("", 0L, "PDFDoc", "flattenAnnotations", e.getMessage());
        }
    }

    public void save(String path, long flags, Object progress) {
        try {
            locked().save(new File(path));
        } catch (IOException e) {
            throw new PDFNetException("", 0L, "PDFDoc", "save", e.getMessage());
        }
    }
}
