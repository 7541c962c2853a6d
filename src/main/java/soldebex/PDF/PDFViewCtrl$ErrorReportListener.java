package soldebex.PDF;

/**
* <code>ErrorReportListener</code> (the interface) is a message handler
* once the error message is received.
*/
public interface PDFViewCtrl$ErrorReportListener
{
    /*
     The PDFViewCtrl calls this method to report error message.
     \param msg contains all the detail of the error message.
     */
	public void onErrorReportEvent(String msg);
}
