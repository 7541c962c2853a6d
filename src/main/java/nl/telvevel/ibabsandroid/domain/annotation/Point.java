/*
 * A serializable pair of double coordinates. The no-argument constructor leaves both at zero, and
 * set overwrites both together.
 */
package nl.telvevel.ibabsandroid.domain.annotation;

import java.io.Serializable;

public class Point implements Serializable {

  static final long serialVersionUID = 732091170L;

  private double mX;
  private double mY;

  public Point() {
  }

  public Point(double x, double y) {
    set(x, y);
  }

  public void set(double x, double y) {
    mX = x;
    mY = y;
  }

  public double getX() {
    return mX;
  }

  public double getY() {
    return mY;
  }

}
