/*
 * A serializable bean for one annotation on a document page. It holds the page number, text, font
 * and pen settings, a color, a bounding rectangle, and optional area rectangles and point paths.
 * createHash turns the page number and rectangle into an MD5 hex string, so two annotations with
 * the same page and rectangle get the same hash. compareTo orders annotations by page number
 * alone.
 */
package nl.telvevel.ibabsandroid.domain.annotation;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import nl.telvevel.ibabsandroid.application.AppLogger;

public class Annotation implements Comparable<Annotation>, Serializable {

  static final long serialVersionUID = 511180070L;

  /**
   * createHash does not store its result in mHash; callers set it with setHash.
   */
  private String mFilename = "";
  private String mHash = "";

  private Integer mPageNumber = 0;
  private String mContents = "";
  private String mMarkupText = "";
  private String mTitle = "";
  private Double mPenWidth = 0.0;
  private String mFontName = "";
  private Double mFontSize = 0.0;
  private Integer mTextType = -1;
  private Integer mTextJustification = 0;
  private Color mColor = null;
  private Rectangle mRectangle = null;
  /**
   * The array setters keep the caller's array reference rather than a copy, so later changes to
   * that array show through here.
   */
  private Rectangle[] mAreas = null;
  private Point[][] mPaths = null;

  public void setFilename(String filename) {
    mFilename = filename;
  }

  public String getFilename() {
    return mFilename;
  }

  public void setHash(String hash) {
    mHash = hash;
  }

  public String getHash() {
    return mHash;
  }

  public void setPageNumber(Integer pageNumber) {
    mPageNumber = pageNumber;
  }

  public Integer getPageNumber() {
    return mPageNumber;
  }

  public void setContents(String contents) {
    mContents = contents;
  }

  public String getContents() {
    return mContents;
  }

  public void setMarkupText(String markupText) {
    mMarkupText = markupText;
  }

  public String getMarkupText() {
    return mMarkupText;
  }

  public void setTitle(String title) {
    mTitle = title;
  }

  public String getTitle() {
    return mTitle;
  }
 
  public void setPenWidth(Double penwidth) {
    mPenWidth = penwidth;
  }

  public Double getPenWidth() {
    return mPenWidth;
  }

  public void setFontName(String fontName) {
    mFontName = fontName;
  }

  public String getFontName() {
    return mFontName;
  }

  public void setFontSize(Double fontSize) {
    mFontSize = fontSize;
  }

  public Double getFontSize() {
    return mFontSize;
  }

  public void setTextType(Integer textType) {
    mTextType = textType;
  }

  public Integer getTextType() {
    return mTextType;
  }

  public void setTextJustification(Integer justification) {
    mTextJustification = justification;
  }

  public Integer getTextJustification() {
    return mTextJustification;
  }

  public void setColor(Color color) {
    mColor = color;
  }

  public Color getColor() {
    return mColor;
  }

  public void setRectangle(Rectangle rectangle) {
    this.mRectangle = rectangle;
  }

  public Rectangle getRectangle() {
    return mRectangle;
  }

  public void setAreas(Rectangle[] areas) {
    this.mAreas = areas;
  }

  public Rectangle[] getAreas() {
    return this.mAreas;
  }

  public void setPaths(Point[][] paths) {
    this.mPaths = paths;
  }

  public Point[][] getPaths() {
    return this.mPaths;
  }

  /**
   * Without a rectangle there is no hash and the result is "". Otherwise each coordinate is scaled
   * to four decimals and joined with the page number. For example, page 3 with rectangle 0.12345,
   * 0.5, 0.25, 0.1 gives "3-x1234-y5000-w2500-h1000", and that line is what gets hashed.
   */
  public String createHash() {
    if (mRectangle == null)
      return "";

    String infoLine = String.format("%1$d-x%2$d-y%3$d-w%4$d-h%5$d",
        mPageNumber,
        doubleToInt(10000, mRectangle.getX()),
        doubleToInt(10000, mRectangle.getY()),
        doubleToInt(10000, mRectangle.getWidth()),
        doubleToInt(10000, mRectangle.getHeight()));

    return MD5(infoLine);
  }

  /**
   * Scales the value, then truncates toward zero, so 10000 × 0.12345 = 1234.5 becomes 1234.
   * Results past the int range clamp to Integer.MAX_VALUE or Integer.MIN_VALUE.
   */
  private int doubleToInt(int decimalPoints, double coordinate) {
    return Double.valueOf((double)decimalPoints * coordinate).intValue();
  }

  public String MD5(String md5) {
    String hash = null;

    try {
      MessageDigest md = MessageDigest.getInstance("MD5");
      byte[] array = md.digest(md5.getBytes());
      StringBuilder sb = new StringBuilder();
      for (byte anArray : array) {
        // OR-ing 0x100 always gives three hex digits, and keeping the last two pads with a leading
        // zero. Byte 0x0a becomes "10a" and then "0a", so a 16-byte digest gives 32 lowercase
        // characters.
        sb.append(Integer.toHexString((anArray & 0xFF) | 0x100).substring(1, 3));
      }
      hash = sb.toString();
    } catch (NoSuchAlgorithmException e) {
      // If MD5 is unavailable, the exception is logged and the method returns null, not "".
      AppLogger.logException(e, e.getMessage());
    }
    return hash;
  }
  
  /**
   * Annotations on the same page compare equal, so a stable sort keeps their existing order within
   * a page.
   */
  @Override
  public int compareTo(Annotation another) {
    return ((getPageNumber() < another.getPageNumber())? -1:((getPageNumber() > another.getPageNumber())? 1:0));
  }

}
