/*
 * Stand-in for the PDF engine's free-standing object set (the engine library can't be had).
 */
package soldebex.SDF;

import org.apache.pdfbox.cos.COSDictionary;

public class ObjSet {
    public Obj createDict() {
        return new Obj(new COSDictionary(), 0);
    }
}
