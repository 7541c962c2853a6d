package soldebex.PDF;

import java.text.Bidi;

/**
* <code>Selection</code> (the class) represents the selected text on a page.
*/
public class PDFViewCtrl$Selection
{   
    /**
     * Gets the page number of the selection.
     * @return the page number of the selection.
     */
    public int 	 getPageNum() { return PDFViewCtrl.SelectionGetPageNum(nativeHandle); } 

    /**
     * Gets the quad-points of the selection.
     * @return the quad points.
     */
    public double[] getQuads() { return PDFViewCtrl.SelectionGetQuads(nativeHandle); }
    
    /**
     * Gets the selection as Unicode text. For right-to-left languages the
     * brackets are mirrored and the bidirectional runs are reordered.
     * @return the selection as unicode text.
     */
    public String 	getAsUnicode() { 
    	String text = PDFViewCtrl.SelectionGetAsUnicode(nativeHandle);

    	// For right-to-left text, brackets are mirrored first and the bidi runs are then
    	// reordered.
    	if(pdfViewCtrl.getRightToLeftLanguage())
    	{
    		char text_ch[] = text.toCharArray();
            int i,len = text_ch.length;
            char text_flip[] = new char[len];
            for(i = 0; i < len; i++ )
            {
            	char ch = text_ch[i];
            	
           		switch( ch )
        		{
        		case '(':
        			ch = ')';
        			break;
        		case ')':
        			ch = '(';
        			break;
        		case '{':
        			ch = '}';
        			break;
        		case '}':
        			ch = '{';
        			break;
        		case '[':
        			ch = ']';
        			break;
        		case ']':
        			ch = '[';
        			break;
        		}

            	text_flip[i] = ch;
            }
            
            String new_text_flip = new String(text_flip);
            Bidi bidi = new Bidi(new_text_flip, Bidi.DIRECTION_DEFAULT_RIGHT_TO_LEFT);
            String[] arString = new String[bidi.getRunCount()];
            byte[] arLevels = new byte[arString.length];
            for(i = 0; i < arLevels.length; ++i )
            {
            	int start = bidi.getRunStart(i);
            	int limit = bidi.getRunLimit(i);
            	int level = bidi.getRunLevel(i);
            	
            	String subStr = new_text_flip.substring(start, limit);
       
            	arLevels[i] = (byte)level;
            	// Runs at level 0 or 2 are reversed, and runs at other levels, such as 1, keep
            	// their order. For example, a level-0 run "ab" becomes "ba".
            	if (level == 2 || level == 0)
            	{
            		subStr = new StringBuffer(subStr).reverse().toString();
            	}
            	arString[i] = subStr;
            }
            
            String result = "";
            // The runs are joined in their original logical order; only the text inside each run
            // may be reversed.
            for(i=0; i < arString.length; ++i)
            {
            	if(i == 0)
            	{
            		result = arString[i];
            	}
            	else
            	{
            		result += arString[i];
            	}
            }

           	text = result;       	
    	}   	
    	return text;
    }
    
    /**
     * Gets the selection as an HTML string.
     * @return the selection as HTML text.
     */
    public String 	getAsHtml() {
    	return PDFViewCtrl.SelectionGetAsHtml(nativeHandle); 
    }
    
    /**
     * The extra tag only selects this constructor. The owner argument is not stored.
     */
    PDFViewCtrl$Selection(PDFViewCtrl ctrl, long handle, Object owner, byte accessTag)
    {
    	this(ctrl, handle, owner);
    }
    
    private PDFViewCtrl$Selection(PDFViewCtrl ctrl, long handle, Object owner) 
	{ 
    	pdfViewCtrl = ctrl;
    	nativeHandle = handle;
	}
    
	private PDFViewCtrl pdfViewCtrl;
    long nativeHandle;
}
