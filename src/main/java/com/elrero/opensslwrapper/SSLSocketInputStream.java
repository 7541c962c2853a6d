/*
 * Presents an SSLSocket as an InputStream by passing reads to the socket's nativeReadArray, and
 * logs calls when the socket's debug flag is set.
 */
package com.elrero.opensslwrapper;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class SSLSocketInputStream extends InputStream {
  SSLSocket socket;

  public SSLSocketInputStream(SSLSocket socket) {
    this.socket = socket;
  }

  @Override
  public int read() throws IOException {
    byte[] buffer = new byte[1];
    // Masking with 0xFF turns a byte such as 0xF0 into 240 rather than -16, so only end of stream
    // gives -1.
    return read(buffer, 0, 1) == -1 ? -1 : ((int)buffer[0] & 0xFF);
  }

  @Override
  public int read(byte[] buffer, int offset, int length) throws IOException {
    if (socket.debug) Log.d("SSLSocket", "SSLSocketInputStream, read called: " + buffer + "; off = " + offset + "; len = " + length);

    // These checks run only when the JVM has assertions enabled.
    assert (length >= 0);
    assert (offset >= 0);
    assert (offset + length <= buffer.length);

    try {
      return socket.nativeReadArray(buffer, offset, length);
    } catch (IOException e) {
      // The exception is printed only in debug mode and is rethrown unchanged.
      if (socket.debug) e.printStackTrace();
      throw e;
    }
  }
}
