package soldebex.PDF;

/**
 * <code>ThumbAsyncListener</code> (the interface) is a response handler 
 * once a thumbnail is received.
 */
public interface PDFViewCtrl$ThumbAsyncListener
{
	/**
     * The PDFViewCtrl calls this method to report the received thumbnail.
     * \param pageNum page number of the thumbnail.
     * \param pixels thumbnail pixel buffer.
     * \param width width of the thumbnail.
     * \param height height of the thumbnail.
	 */
	void onThumbReceived(int pageNum, int[] pixels, int width, int height);
	
}
