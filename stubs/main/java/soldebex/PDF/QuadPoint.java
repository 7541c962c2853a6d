/*
 * Stand-in for the PDF engine's quadrilateral (the engine library can't be had).
 */
package soldebex.PDF;

public class QuadPoint {
    public Point p1;
    public Point p2;
    public Point p3;
    public Point p4;

    public QuadPoint(Point p1, Point p2, Point p3, Point p4) {
        this.p1 = p1;
        this.p2 = p2;
        this.p3 = p3;
        this.p4 = p4;
    }
}
