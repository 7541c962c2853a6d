/*
 * An RGB color set from three components or a hex string, and read back as six lowercase hex
 * digits.
 */
package nl.telvevel.ibabsandroid.domain.annotation;

import java.io.Serializable;

import nl.telvevel.ibabsandroid.application.AppLogger;

public class Color implements Serializable {

  static final long serialVersionUID = 230395456L;

  /**
   * These defaults remain only when the string constructor gets fewer than six characters, because
   * setHexString then changes nothing.
   */
  private int mR = 255;
  private int mG = 255;
  private int mB = 0;

  public Color(int r, int g, int b) {
    setRGB(r, g, b);
  }

  public Color(String rgba) {
    setHexString(rgba);
  }

  public int getR() {
    return mR;
  }

  public int getG() {
    return mG;
  }

  public int getB() {
    return mB;
  }

  /**
   * Reads two hex digits per component after an optional leading "#", so "#FF8000" gives 255, 128,
   * 0. Characters after the sixth digit are ignored.
   */
  public void setHexString(String hex) {
    if (hex.length() >= 6) {
      int pos = hex.startsWith("#") ? 1 : 0;
      mR = Integer.parseInt(hex.substring(pos, pos + 2), 16);
      mG = Integer.parseInt(hex.substring(pos + 2, pos + 4), 16);
      mB = Integer.parseInt(hex.substring(pos + 4, pos + 6), 16);
    }
  }

  /**
   * %02x pads each component, so 10, 0, 255 gives "0a00ff". The string is also logged before it is
   * returned.
   */
  public String getHexString() {
    String hex = String.format("%1$02x%2$02x%3$02x", mR, mG, mB);

    AppLogger.log(hex);
    return hex;
  }

  public void setRGB(int r, int g, int b) {
    mR = r;
    mG = g;
    mB = b;
  }

}
