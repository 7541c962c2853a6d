/*
 * Joins WritableBufferChannel and ReadableBufferChannel into one type, adding no members.
 */
package com.valmelix.transformer.wrapper.buffers;

public interface GatheringBufferChannel extends WritableBufferChannel, ReadableBufferChannel {

}
