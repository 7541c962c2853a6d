/*
 * Stand-in for the PDF engine's page iterator (the engine library can't be had): a position in a
 * document's page list, 1-based.
 */
package soldebex.PDF;

public class PageIterator {
    final PDFDoc doc;
    final int pageNumber;

    PageIterator(PDFDoc doc, int pageNumber) {
        this.doc = doc;
        this.pageNumber = pageNumber;
    }
}
