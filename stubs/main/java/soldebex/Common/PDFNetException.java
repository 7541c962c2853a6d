/*
 * Stand-in for the PDF engine's exception class (the engine library can't be had). Unchecked, as
 * the app catches it around calls that declare no throws (AnnotationWriter, AnnotationConverter).
 */
package soldebex.Common;

public class PDFNetException extends RuntimeException {
    public PDFNetException(String cond, long line, String file, String function, String msg) {
        super(msg);
    }
}
