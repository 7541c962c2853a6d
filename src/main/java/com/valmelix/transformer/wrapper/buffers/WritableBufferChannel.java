/*
 * Declares a Channel that writes from a ByteBufferHolder and returns an int count.
 */
package com.valmelix.transformer.wrapper.buffers;

import java.io.IOException;
import java.nio.channels.Channel;

public interface WritableBufferChannel 
extends Channel
{
	public int write(ByteBufferHolder src) 
	throws IOException;

}
