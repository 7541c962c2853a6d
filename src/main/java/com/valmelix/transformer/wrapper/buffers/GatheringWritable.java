/*
 * Declares the gathering write overloads taking ByteBufferHolder arrays, on top of
 * WritableBufferChannel.
 */
package com.valmelix.transformer.wrapper.buffers;

import java.io.IOException;

public interface GatheringWritable  extends WritableBufferChannel {

    public long write(ByteBufferHolder[] srcs, int offset, int length)
            throws IOException;

    public long write(ByteBufferHolder[] srcs) throws IOException;

}
