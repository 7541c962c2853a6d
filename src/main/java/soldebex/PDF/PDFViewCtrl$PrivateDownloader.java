package soldebex.PDF;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

import soldebex.SDF.DictIterator;
import soldebex.SDF.Obj;

import com.valmelix.logger.AppLog;

public class PDFViewCtrl$PrivateDownloader {
	
	protected PDFViewCtrl$PrivateDownloader() {}
	
	/**
	 * Reads the whole body. A negative expected length means reading to the end of the stream;
	 * otherwise exactly that many bytes are read. For example, expected 20000 reads 8192, 8192 and
	 * then 3616 bytes.
	 */
	private static byte[] readBody(InputStream in, long expected) throws IOException {
		byte[] buf = new byte[8192];
		ByteArrayOutputStream out = new ByteArrayOutputStream(
				expected > 0 && expected < buf.length ? (int) expected : buf.length);
		long remaining = expected;
		while (expected < 0 || remaining > 0) {
			int toRead = (expected < 0 || remaining > buf.length) ? buf.length : (int) remaining;
			int n = in.read(buf, 0, toRead);
			if (n < 0) {
				// A stream that ends before the declared length throws, so a truncated body is
				// never stored.
				if (expected >= 0) {
					throw new EOFException();
				}
				break;
			}
			out.write(buf, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}
	
	protected static void partDownloadRequested(long request_handle, long response_handle) {

        // Zero handles mean there are no request or response objects to work on.
        if(request_handle == 0 || response_handle == 0) {
            return;
        }
    	
    	Boolean bGetMethod = false;
    	String error = "";
    	DataInputStream dataStream = null;
    	
        Obj request = Obj.__Create(request_handle, null);
        Obj response = Obj.__Create(response_handle, null);
    	
    	try {
	    	Obj request_url = request.findObj("url");
	    	if (request_url == null) {
	    		return;
	    	}
	    	String url = request_url.getAsPDFText();
	    	
	    	// convert the downloader to run the appropriate method type:
	    	String method = request.findObj("method").getAsPDFText();
	    	
	    	HttpClient httpclient = new DefaultHttpClient();
	    	org.apache.http.client.methods.HttpRequestBase request_method;
	    	// The method name is matched without regard to case. Only HEAD and GET are supported;
	    	// any other method writes a message and returns without a status.
	    	if(method.equalsIgnoreCase("head")) {
	    		request_method = new org.apache.http.client.methods.HttpHead(url);
	    	} else if(method.equalsIgnoreCase("get")) {
	    		request_method = new org.apache.http.client.methods.HttpGet(url);
	    		bGetMethod = true;
	    	} else {
	    		response.putString("message", "Unsupported HTTP Method called");
	    		return;
	    	}
	    	
	    	// apply all of the custom headers (if there are any specified):
	    	Obj headers = request.findObj("headers");
	    	if (headers != null) {
	    		DictIterator itr = headers.getDictIterator();
	    		while (itr.hasNext()) {
	    			request_method.setHeader(itr.key().getName(), itr.value().getAsPDFText());
	    			itr.next();
	    		}
	    	}
	    	
	    	// perform the request:
	    	HttpResponse httpResponse = httpclient.execute(request_method);
	    	
			// process the response object:
			int http_code = httpResponse.getStatusLine().getStatusCode();
			response.putNumber("status", http_code);
			
			// copy the returned headers into the request's header dictionary:
			HeaderIterator headerIterator = httpResponse.headerIterator();
			while (headerIterator.hasNext()) {
				Header header = headerIterator.nextHeader();
				// Response headers are written into the request's "headers" dictionary. When the
				// request had none, this throws, and the catch below turns that into status 400.
				headers.putString(header.getName(), header.getValue());
			}

			if(bGetMethod) {
				// set the payload response:
				if (http_code == 200 || http_code == 206) {
					HttpEntity entity = httpResponse.getEntity();
					byte[] data;
					if (entity != null) {
						dataStream = new DataInputStream(entity.getContent());
						data = readBody(dataStream, entity.getContentLength());
						long len = data.length;

						response.putString("response_body", data);
						response.putNumber("response_length", len);
					}
				}
        	} 
		} catch (Exception e) {
			error = e.getMessage();
			if (error != null) AppLog.error(PDFViewCtrl.className, error);
		} finally {
			if (dataStream != null) {
				try {
					dataStream.close();
				} catch (Exception e) {
					error = e.getMessage();
					if (error != null) AppLog.error(PDFViewCtrl.className, error);
				}
			}
    		try {
    			// Any exception that has a message overwrites the status with 400 and records the
    			// message.
    			if(error != null && error.length() > 0) {
	    			response.putNumber("status", 400);
    				response.putString("message", error);
    			}
    		} catch(Exception ex) {
				error = ex.getMessage();
				if (error != null) AppLog.error(PDFViewCtrl.className, ex.getMessage()+"\n"+error);
    		}
    	}
    }
}
