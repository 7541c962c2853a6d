/*
 * Stand-in for the PDF engine's markup annotation (the engine library can't be had).
 */
package soldebex.PDF.Annots;

import soldebex.PDF.Annot;

public class Markup extends Annot {
    protected Markup(Annot annot) {
        super(annot);
    }
}
