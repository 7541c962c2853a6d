/*
 * A serializable rectangle given by x, y, width and height as doubles. Annotation uses it for its
 * bounds and areas. The no-argument constructor leaves all four at zero.
 */
package nl.telvevel.ibabsandroid.domain.annotation;

import java.io.Serializable;

public class Rectangle implements Serializable {

  static final long serialVersionUID = 508667601L;

  private double mX;
  private double mY;
  private double mWidth;
  private double mHeight;

  public Rectangle() {
  }

  public Rectangle(double x, double y, double width, double height) {
    set(x, y, width, height);
  }

  public void set(double x, double y, double width, double height) {
    mX = x;
    mY = y;
    mWidth = width;
    mHeight = height;
  }

  public double getX() {
    return mX;
  }

  public double getY() {
    return mY;
  }

  public double getWidth() {
    return mWidth;
  }

  public double getHeight() {
    return mHeight;
  }

  @Override
  public String toString() {
    // The digits after % are minimum widths, not argument indexes. The arguments are taken in
    // order and print with six decimals, for example "x: 0.500000".
    return String.format("x: %1f, y: %2f, width: %3f, height: %4f", mX, mY, mWidth, mHeight);
  }

}
