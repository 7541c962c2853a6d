package soldebex.PDF;

/** 
* <code>DocumentLoadListener</code> (the interface) is a response handler
* once the document is loaded.
*/
public interface PDFViewCtrl$DocumentLoadListener
{
    /** 
     * The PDFViewCtrl calls this method upon the completion of the loading of the document.
     */
    void onDocumentLoaded();
}
