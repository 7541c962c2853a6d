/*
 * Adds reads that fill an array of ByteBufferHolder destinations, either all of it or a range
 * given by offset and length.
 */
package com.valmelix.transformer.wrapper.buffers;

import java.io.IOException;

public interface ScatteringBufferChannel 
extends ReadableBufferChannel
{
	public long read(ByteBufferHolder[] dsts) 
	throws IOException;
	
	public long read(ByteBufferHolder[] dsts, int offset, int length) 
	throws IOException;
}
