/*
 * Declares a Channel that reads into a ByteBufferHolder and returns an int count.
 */
package com.valmelix.transformer.wrapper.buffers;

import java.io.IOException;
import java.nio.channels.Channel;

public interface ReadableBufferChannel 
extends Channel 
{
	public int read(ByteBufferHolder dst) 
	throws IOException;
	
}
