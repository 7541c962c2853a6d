/*
 * Stand-in for the PDF engine's rectangle (the engine library can't be had): corners as given;
 * width and height are never negative.
 */
package soldebex.PDF;

public class Rect {
    /** Handle the viewer passes on for the rectangle; the stand-in viewer reads the corners. */
    long a;
    private double x1;
    private double y1;
    private double x2;
    private double y2;

    public Rect(double x1, double y1, double x2, double y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    public double getX1() {
        return x1;
    }

    public double getY1() {
        return y1;
    }

    public double getX2() {
        return x2;
    }

    public double getY2() {
        return y2;
    }

    public double getWidth() {
        return Math.abs(x2 - x1);
    }

    public double getHeight() {
        return Math.abs(y2 - y1);
    }
}
