package soldebex.PDF;

/**
 * <code>TextSearchListener</code> (the interface) is a response handler
 * while text searching status (progress, complete etc) changes.
 */
public interface PDFViewCtrl$TextSearchListener
{
    /** 
     * Called when text search process starts.
     */
    void onTextSearchStart();
    
 
    /** 
     * Called while text search process upon progress change.
     */
    void onTextSearchProgress(int percent);
    
 
    /** 
     * Called when text search process completes.
     * \param result_code the result of the search.
     */
    void onTextSearchEnd(int result_code);
}
