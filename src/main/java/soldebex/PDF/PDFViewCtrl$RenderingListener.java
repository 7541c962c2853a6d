package soldebex.PDF;

/**
 * <code>RenderingListener</code> (the interface) is a response handler
 * for the start and end of rendering.
 */
public interface PDFViewCtrl$RenderingListener
{
    /** Called when the view control begins rendering the document. */
    void onRenderingStarted();
    
    /** Called when the view control finishes rendering the document. */
    void onRenderingFinished();
}
