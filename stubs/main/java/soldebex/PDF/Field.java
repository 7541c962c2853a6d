/*
 * Stand-in for the PDF engine's form field (the engine library can't be had): only the handle the
 * viewer passes on.
 */
package soldebex.PDF;

public class Field {
    long a;
}
