package soldebex.PDF;

/**
 * <code>DocumentDownloadListener</code> (the interface) is a response handler
 * while the document is partially downloaded.
 */
public interface PDFViewCtrl$DocumentDownloadListener 
{
    /*
     The PDFNetViewer calls this method upon the process of document downloading.
     \param event_type the type of the event.
     \param progress indicates current progress.
     \param file_size document file size.
     \param page_number the total number of pages of the document.
     \param filename the filename of the document.
     */
	void onDownloadEvent(int event_type, int progress, int file_size, int page_number, String filename);
}
