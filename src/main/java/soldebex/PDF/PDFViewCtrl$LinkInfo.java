package soldebex.PDF;

import soldebex.Common.PDFNetException;

/** 
 * <code>LinkInfo</code> (the class) contains properties of a Link.
 */
public class PDFViewCtrl$LinkInfo {
	
	/**
	 * Gets the URL of this link.
	 * @return the URL of this link.
	 */
	public String getURL() { return mUrl; }
	
	/**
	 * Gets the Rectangle information of this link.
	 * @return the Rectangle information of this link.
	 */
	public Rect getRect() {
		Rect r = null;
		// Returns null when the Rect cannot be built. A link that was never filled in gives the
		// rectangle (0,0,0,0).
		try { r = new Rect(mX1, mY1, mX2, mY2); } catch (PDFNetException e) {}
		return r;
	}
	
	private PDFViewCtrl$LinkInfo() {}
	
	private double mX1 = 0;
	private double mX2 = 0;
	private double mY1 = 0;
	private double mY2 = 0;
	
	private String mUrl = "";
}
