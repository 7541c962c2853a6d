package soldebex.PDF;

/** 
 * <code>PageChangeListener</code> (the interface) is a message handler
 * while page changes.
 */
public interface PDFViewCtrl$PageChangeListener
{
    /** Called when the page has changed. */
    void onPageChange(int old_page, int cur_page, int total_pages);
}
