/*
 * Stand-in for the PDF engine's 2D matrix (the engine library can't be had): holds the handle the
 * viewer hands over for its device transform.
 */
package soldebex.Common;

public class Matrix2D {
    private final long handle;

    private Matrix2D(long handle) {
        this.handle = handle;
    }

    public static Matrix2D __Create(long handle) {
        return new Matrix2D(handle);
    }
}
