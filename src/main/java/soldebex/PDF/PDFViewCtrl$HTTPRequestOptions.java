package soldebex.PDF;

import soldebex.Common.PDFNetException;
import soldebex.SDF.Obj;
import soldebex.SDF.ObjSet;

import com.valmelix.logger.AppLog;

/**
 * HTTPRequestOptions object contains the custom settings of the given HTTP request.
 * This class is used to override the default settings of the HTTP requests.
 */
public class PDFViewCtrl$HTTPRequestOptions
{
    public PDFViewCtrl$HTTPRequestOptions()
    {
        try
        {
            // If creation fails, the error is only logged and requestDict stays null, so a later
            // addHeader call throws.
            objSet = new ObjSet();
            requestDict = objSet.createDict();
        }
        catch(PDFNetException e)
        {
            AppLog.println(System.err, "Error Occurred when creating HTTPRequestOptions.");
        }
    }

    /**
     * Add a HTTP header - this process is completed using an SDF dictionary.
     * Key is a string which will be added
     * Value is a string which will be associated with this key
     */
    public void addHeader(String key, String value)
    {
        // Putting the same key a second time replaces the earlier value in the dictionary.
        requestDict.putText(key, value);
    }

    Obj requestDict;
    private ObjSet objSet;
}
