/*
 * Stand-in for the PDF engine's optional-content context (the engine library can't be had): only
 * the handle the viewer passes on.
 */
package soldebex.PDF.OCG;

public class Context {
    private final long handle;

    private Context(long handle) {
        this.handle = handle;
    }

    public static Context __Create(long handle, Object ref) {
        return handle == 0 ? null : new Context(handle);
    }

    public long __GetHandle() {
        return handle;
    }
}
