/*
 * Adapts a java.nio DatagramChannel to the package's ByteBufferHolder types. Each read, receive,
 * send and write turns its holders into ByteBuffers with Buffers.toByteBuffer or
 * Buffers.toByteBuffers, calls the wrapped channel, and returns that channel's result unchanged.
 * connect and disconnect return the wrapper so calls can be chained. The constructor is
 * package-private, so open() is how code outside the package gets an instance.
 */
package com.valmelix.transformer.wrapper.buffers;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;

public class DatagramChannelWrapper extends SelectableChannelWrapper implements GatheringWritable, ScatteringBufferChannel, GatheringBufferChannel {
    /**
     * The same channel is also handed to the superclass constructor, so both layers act on one
     * underlying channel.
     */
    private final DatagramChannel channel;

    DatagramChannelWrapper(DatagramChannel channel) {
        super(channel);
        this.channel = channel;
    }

    public DatagramChannelWrapper connect(SocketAddress remote) throws IOException {
        channel.connect(remote);
        return this;
    }

    public DatagramChannelWrapper disconnect() throws IOException {
        channel.disconnect();
        return this;
    }

    public boolean isConnected() {
        return channel.isConnected();
    }

    public static DatagramChannelWrapper open() throws IOException {
        DatagramChannel channel = DatagramChannel.open();
        if (channel == null) {
            return null;
        } else {
            return new DatagramChannelWrapper(channel);
        }
    }

    @Override
    public final int read(ByteBufferHolder dst) throws IOException {
        ByteBuffer bb = Buffers.toByteBuffer(dst);
        return channel.read(bb);
    }

    @Override
    public long read(ByteBufferHolder[] dsts, int offset, int length) throws IOException {
        // The whole holder array is converted, and offset and length are passed through unchanged,
        // so they select elements of the converted array.
        ByteBuffer[] bbs = Buffers.toByteBuffers(dsts);
        return channel.read(bbs, offset, length);
    }

    @Override
    public final long read(ByteBufferHolder[] dsts) throws IOException {
        ByteBuffer[] bbs = Buffers.toByteBuffers(dsts);
        return channel.read(bbs);
    }

    /**
     * Unlike read, receive works on an unconnected channel and returns the sender's address; a
     * non-blocking channel with no datagram waiting returns null.
     */
    public SocketAddress receive(ByteBufferHolder dst) throws IOException {
        ByteBuffer bb = Buffers.toByteBuffer(dst);
        return channel.receive(bb);
    }

    /**
     * Returns the bytes sent; per DatagramChannel this is either all remaining bytes of the buffer
     * or zero in non-blocking mode.
     */
    public int send(ByteBufferHolder src, SocketAddress target) throws IOException {
        ByteBuffer bb = Buffers.toByteBuffer(src);
        return channel.send(bb, target);
    }

    public DatagramSocket socket() {
        return channel.socket();
    }

    @Override
    public long write(ByteBufferHolder[] srcs, int offset, int length) throws IOException {
        ByteBuffer[] bbs = Buffers.toByteBuffers(srcs);
        // Like the gathering read, the offset and length index the converted ByteBuffer array, not
        // a subrange of bytes.
        return channel.write(bbs, offset, length);
    }

    @Override
    public int write(ByteBufferHolder src) throws IOException {
        ByteBuffer bb = Buffers.toByteBuffer(src);
        return channel.write(bb);
    }

    @Override
    public final long write(ByteBufferHolder[] srcs) throws IOException {
        ByteBuffer[] bbs = Buffers.toByteBuffers(srcs);
        return channel.write(bbs);
    }

}
