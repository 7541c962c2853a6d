/*
 * Stand-in for the PDF engine's dictionary iterator (the engine library can't be had): walks the
 * entries of a PDFBox dictionary.
 */
package soldebex.SDF;

import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;

public class DictIterator {
    private final COSDictionary dict;
    private final List<COSName> keys;
    private int pos;

    DictIterator(COSDictionary dict) {
        this.dict = dict;
        this.keys = new ArrayList<COSName>(dict.keySet());
    }

    public boolean hasNext() {
        return pos < keys.size();
    }

    public Obj key() {
        return new Obj(keys.get(pos), 0);
    }

    public Obj value() {
        return new Obj(dict.getDictionaryObject(keys.get(pos)), 0);
    }

    public void next() {
        pos++;
    }
}
