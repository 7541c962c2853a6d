/*
 * Stand-in for the PDF engine's colour value (the engine library can't be had): up to three
 * components, 0..1.
 */
package soldebex.PDF;

public class ColorPt {
    private final double[] c;

    public ColorPt(double x, double y, double z) {
        c = new double[] {x, y, z};
    }

    public double get(int index) {
        // Index 3 throws here; the engine's ColorPt has a fourth component.
        return c[index];
    }
}
