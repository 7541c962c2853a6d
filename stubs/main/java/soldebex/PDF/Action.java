/*
 * Stand-in for the PDF engine's action (the engine library can't be had): only the handle the
 * viewer passes on.
 */
package soldebex.PDF;

public class Action {
    private long handle;

    public long __GetHandle() {
        // Never set, so always 0.
        return handle;
    }
}
