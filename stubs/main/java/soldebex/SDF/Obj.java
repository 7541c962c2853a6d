/*
 * Stand-in for the PDF engine's SDF object (the engine library can't be had): a PDFBox COS object
 * with a handle, so that code handing handles around (the viewer's HTTP options and downloader)
 * finds the same object again.
 */
package soldebex.SDF;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.cos.COSString;

import soldebex.Common.PDFNetException;

public class Obj {
    private static final Map<Long, Obj> HANDLES = new ConcurrentHashMap<Long, Obj>();
    private static final AtomicLong NEXT = new AtomicLong(1);

    final COSBase base;
    final long objNum;
    private long handle;

    public Obj(COSBase base, long objNum) {
        this.base = base;
        this.objNum = objNum;
    }

    public static Obj __Create(long handle, Object ref) {
        return handle == 0 ? null : HANDLES.get(handle);
    }

    public long __GetHandle() {
        synchronized (this) {
            if (handle == 0) {
                handle = NEXT.getAndIncrement();
                HANDLES.put(handle, this);
            }
            return handle;
        }
    }

    public COSBase getCOSBase() {
        return base;
    }

    private COSDictionary dict() {
        COSBase b = base instanceof COSObject ? ((COSObject) base).getObject() : base;
        if (!(b instanceof COSDictionary)) {
            throw new PDFNetException("", 0L, "Obj", "dict", "Not a dictionary");
        }
        return (COSDictionary) b;
    }

    public Obj findObj(String key) {
        COSBase v = dict().getDictionaryObject(COSName.getPDFName(key));
        return v == null ? null : new Obj(v, 0);
    }

    public String getAsPDFText() {
        COSBase b = base instanceof COSObject ? ((COSObject) base).getObject() : base;
        if (b instanceof COSString) {
            return ((COSString) b).getString();
        }
        if (b instanceof COSName) {
            return ((COSName) b).getName();
        }
        throw new PDFNetException("", 0L, "Obj", "getAsPDFText", "Not a string");
    }

    public String getName() {
        COSBase b = base instanceof COSObject ? ((COSObject) base).getObject() : base;
        if (b instanceof COSName) {
            return ((COSName) b).getName();
        }
        throw new PDFNetException("", 0L, "Obj", "getName", "Not a name");
    }

    public long getObjNum() {
        return objNum;
    }

    public Obj putString(String key, String value) {
        dict().setString(COSName.getPDFName(key), value);
        return findObj(key);
    }

    public Obj putString(String key, byte[] value) {
        dict().setItem(COSName.getPDFName(key), new COSString(value));
        return findObj(key);
    }

    public Obj putNumber(String key, double value) {
        dict().setItem(COSName.getPDFName(key), new COSFloat((float) value));
        return findObj(key);
    }

    public Obj putText(String key, String value) {
        dict().setString(COSName.getPDFName(key), value);
        return findObj(key);
    }

    public DictIterator getDictIterator() {
        return new DictIterator(dict());
    }
}
