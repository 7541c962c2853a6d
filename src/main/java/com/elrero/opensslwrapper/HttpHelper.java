package com.elrero.opensslwrapper;

import android.text.TextUtils;

import java.io.IOException;
import java.util.Iterator;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.entity.EntityDeserializer;
import org.apache.http.impl.entity.StrictContentLengthStrategy;
import org.apache.http.impl.io.HttpResponseParser;
import org.apache.http.impl.io.SocketInputBuffer;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicLineFormatter;
import org.apache.http.message.BasicLineParser;
import org.apache.http.message.BasicRequestLine;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.RequestContent;
import org.apache.http.util.CharArrayBuffer;

/**
 * @hide
 * 
 *       HTTP helper class which exposes the execute Http request method.
 */
public final class HttpHelper {

  /**
   * CRLF is a sequence of carriage return and linefeed chars to separate
   * request lines or header fields(see definitions of an HTTP request and
   * response structures)
   */
  private static final byte[] CRLF = new byte[] { '\r', '\n' };

  private HttpHelper() {
  } // No public constructor for Helper class

  /**
   * executeHttpRequest: the method which does the following
   * 
   * <pre>
   * Formats the given request
   * Writes them (request and headers) to the output stream of the socket
   * Reads the response from the given socket input stream
   * Processes the response and returns an HTTP response object
   * </pre>
   * 
   * @param aSSLSocket
   *            the socket used (secure socket) for writing the request
   * @param aHttpRequest
   *            the request to send out
   * @param aHttpParams
   *            the http params which are to be used
   * @return HttpResponse the instance of the HttpResponse
   */

  public static HttpResponse executeHttpRequest(SSLSocket aSSLSocket,
      HttpRequest aHttpRequest, HttpParams aHttpParams) throws IOException,
      HttpException {

    // Construct all the necessary objects to be used for formatting
    // and processing Http Requests and responses
    if (aHttpParams == null) {
      // Without caller params, a fresh set is used, which only gets the values set below.
      aHttpParams = new BasicHttpParams();
    }

    // These values overwrite any the caller put in aHttpParams, and the caller's own object is
    // changed.
    HttpProtocolParams.setVersion(aHttpParams, HttpVersion.HTTP_1_1);
    HttpProtocolParams.setContentCharset(aHttpParams, "ISO-8859-1");
    HttpProtocolParams.setUserAgent(aHttpParams,
        "ElreRo/OpenSSLWrapper (Dalvik VM)");

    BasicLineFormatter aBasicLineFormatter = BasicLineFormatter.DEFAULT;
    // set the params in the request
    aHttpRequest.setParams(aHttpParams);

    // Get the socket output stream
    SSLSocketOutputStream aSSLOutputStream = (SSLSocketOutputStream) aSSLSocket
        .getOutputStream();

    // Step 1. Format the given request
    CharArrayBuffer aCharArrayBuffer = new CharArrayBuffer(128);

    // The casts assume the request is an HttpRequestBase; any other HttpRequest fails here with a
    // ClassCastException.
    String aUriPath = ((HttpRequestBase) aHttpRequest).getURI().getRawPath();
    String aUriQuery = ((HttpRequestBase) aHttpRequest).getURI().getRawQuery();
    if (TextUtils.isEmpty(aUriPath)) {
      aUriPath = "/";
    }
    if (!TextUtils.isEmpty(aUriQuery)) {
      // Only path and query go on the request line, so the scheme, host and fragment of the URI
      // are dropped; an empty query adds no "?".
      aUriPath = aUriPath + "?" + aUriQuery;
    }
    // The method and protocol version come from the caller's request, but the target is rebuilt
    // from the path above.
    BasicRequestLine aBasicRequestLine = new BasicRequestLine(aHttpRequest
        .getRequestLine().getMethod(), aUriPath, aHttpRequest
        .getProtocolVersion());

    aBasicLineFormatter.formatRequestLine(aCharArrayBuffer, aBasicRequestLine);
    aCharArrayBuffer.append(CRLF, 0, CRLF.length);
    aSSLOutputStream.write((new String(aCharArrayBuffer.toCharArray()))
        .getBytes("UTF-8"));

    // Now add the mandatory headers
    aCharArrayBuffer.clear();

    // Host is derived from the socket's peer address rather than the request URI, and it carries
    // no port.
    aBasicLineFormatter.formatHeader(aCharArrayBuffer, new BasicHeader("Host",
        aSSLSocket.getInetAddress().getHostName()));
    aCharArrayBuffer.append(CRLF, 0, CRLF.length);
    aSSLOutputStream.write((new String(aCharArrayBuffer.toCharArray()))
        .getBytes("UTF-8"));
    aCharArrayBuffer.clear();

    // The User-Agent value is read back from the params, so it is always the one set above,
    // whatever the caller passed.
    aBasicLineFormatter.formatHeader(aCharArrayBuffer, new BasicHeader(
        CoreProtocolPNames.USER_AGENT, HttpProtocolParams
            .getUserAgent(aHttpParams)));
    aCharArrayBuffer.append(CRLF, 0, CRLF.length);
    aSSLOutputStream.write((new String(aCharArrayBuffer.toCharArray()))
        .getBytes("UTF-8"));

    // Add the content-length header too if necessary
    RequestContent aRequestContent = new RequestContent();
    // RequestContent adds Content-Length or Transfer-Encoding for entity requests, and throws if
    // the caller already set either header, so the loop below writes it once.
    aRequestContent.process(aHttpRequest, null);

    // Every request header is written, so a Host or User-Agent header set by the caller is sent a
    // second time.
    Iterator aHeaderIterator = aHttpRequest.headerIterator();

    while (aHeaderIterator.hasNext()) {
      Header aHeader = (Header) aHeaderIterator.next();
      aCharArrayBuffer.clear();

      aBasicLineFormatter.formatHeader(aCharArrayBuffer, aHeader);
      aCharArrayBuffer.append(CRLF, 0, CRLF.length);
      aSSLOutputStream.write((new String(aCharArrayBuffer.toCharArray()))
          .getBytes("UTF-8"));
    }

    // Step 2. Send it to the server (i.e socket output stream.
    aSSLOutputStream.write(CRLF);

    // Step 2.1: If there is anything to write add that
    if (aHttpRequest instanceof HttpEntityEnclosingRequest) {
      HttpEntity aHttpEntity = ((HttpEntityEnclosingRequest) aHttpRequest)
          .getEntity();
      if (aHttpEntity != null) {
        aHttpEntity.writeTo(aSSLOutputStream);
      }
    }
    // This extra CRLF is sent even when there is no body, so the server sees two trailing line
    // breaks after the headers.
    aSSLOutputStream.write(CRLF);

    // An interrupt is only printed, so the interrupt flag is cleared and the request carries on.
    try {
      // Short pause before reading the response.
      Thread.sleep(100);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }

    // Create the entity that is able to read from the given socket
    // inputstream
    // and process the response
    SocketInputBuffer aSocketInputBuffer = new SocketInputBuffer(aSSLSocket,
        8192, aHttpParams);

    // The parser and the body read below share one input buffer, so bytes buffered while reading
    // the headers are not lost before the body.
    HttpResponseParser aHttpResponseParser = new HttpResponseParser(
        aSocketInputBuffer, BasicLineParser.DEFAULT,
        new DefaultHttpResponseFactory(), aHttpParams);

    // Step 3. Read the server response.
    HttpResponse aHttpResponse = null;

    aHttpResponse = (HttpResponse) aHttpResponseParser.parse();

    // All responses need not have a body (like response to HEAD).
    // The body is read directly from the socket.

    if (canResponseHaveBody(aHttpRequest, aHttpResponse)) {
      // The strict strategy rejects a response whose Content-Length is missing-but-required or
      // invalid instead of guessing a length.
      EntityDeserializer aEntityDeseriaiizer = new EntityDeserializer(
          new StrictContentLengthStrategy());
      HttpEntity aReceivedEntity = aEntityDeseriaiizer.deserialize(
          aSocketInputBuffer, aHttpResponse);
      aHttpResponse.setEntity(aReceivedEntity);
    }

    return aHttpResponse;
  }

  /**
   * Decides whether the response may carry a body, so the deserializer is not left waiting for
   * bytes that never come.
   */
  private static boolean canResponseHaveBody(HttpRequest request,
      HttpResponse response) {
    // No response to a HEAD request can have a body, nor can responses with
    // a status code below 200 or equal to 204, 304 or 205.
    boolean bodyAbsenceExpected = "HEAD".equalsIgnoreCase(request
        .getRequestLine().getMethod())
        || response.getStatusLine().getStatusCode() < HttpStatus.SC_OK
        || response.getStatusLine().getStatusCode() == HttpStatus.SC_NO_CONTENT
        || response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_MODIFIED
        || response.getStatusLine().getStatusCode() == HttpStatus.SC_RESET_CONTENT;

    return !bodyAbsenceExpected;
  }
}
