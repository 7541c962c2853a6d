/*
 * Stand-in for the PDF engine's point (the engine library can't be had).
 */
package soldebex.PDF;

public class Point {
    public double x;
    public double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
