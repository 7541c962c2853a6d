/*
 * Declares one read operation that fills a CharBufferHolder and can throw IOException.
 */
package com.valmelix.transformer.wrapper.buffers;

import java.io.IOException;

public interface FileBufferReader {

	public abstract int read(CharBufferHolder dst) throws IOException;
}
