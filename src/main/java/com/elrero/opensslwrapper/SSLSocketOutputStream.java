/*
 * Presents an SSLSocket as an OutputStream by passing every write to the socket's
 * nativeWriteArray, and logs calls when the socket's debug flag is set.
 */
package com.elrero.opensslwrapper;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

public class SSLSocketOutputStream extends OutputStream {
  SSLSocket socket;

  public SSLSocketOutputStream(SSLSocket socket) {
    this.socket = socket;
  }

  @Override
  public void write(int oneByte) throws IOException {
    // Only the low 8 bits are kept, so 0x1FF writes 0xFF.
    write(new byte[] {(byte) oneByte}, 0, 1);
  }

  @Override
  public void write(byte[] buffer) throws IOException {
    // Writes the whole array through the three-argument method, so its logging and checks apply
    // here too.
    write(buffer, 0, buffer.length);
  }

  @Override
  public void write(byte[] buffer, int offset, int length) throws IOException {
    if (socket.debug) Log.d("SSLSocket", "SSLSocketOutputStream, write called: " + buffer + "; off = " + offset + "; len = " + length);

    assert (length >= 0);
    assert (offset >= 0);
    assert (offset + length <= buffer.length);

    try {
      // Failures are printed only in debug mode and reach the caller unchanged.
      socket.nativeWriteArray(buffer, offset, length);
    } catch (IOException e) {
      if (socket.debug) e.printStackTrace();
      throw e;
    }
  }
}
