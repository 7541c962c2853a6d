/*
 * Stand-in for the PDF engine's text highlight set (the engine library can't be had): only the
 * handle the viewer passes on.
 */
package soldebex.PDF;

public class Highlights {
    long a;
}
