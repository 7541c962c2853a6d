/*
 * Wraps a SocketChannel so that connection calls pass straight through, while reads and writes
 * accept ByteBufferHolder arguments. Each read or write converts its holders to plain ByteBuffers
 * with Buffers.toByteBuffer or toByteBuffers, calls the matching SocketChannel method and returns
 * its byte count. The static open methods are the public way to create one, because the
 * constructor is package-private.
 */
package com.valmelix.transformer.wrapper.buffers;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public  class SocketChannelWrapper 
extends SelectableChannelWrapper 
implements GatheringWritable, ScatteringBufferChannel, GatheringBufferChannel
{
	private final SocketChannel channel;

	SocketChannelWrapper(SocketChannel base)
	{
		super(base);
		this.channel = base;
	}

	public boolean connect(SocketAddress address) 
	throws IOException
	{
		// In non-blocking mode this may return false, and finishConnect must then be called to
		// complete the connection.
		return channel.connect(address);
	}
	
	public boolean finishConnect() 
	throws IOException 
	{
		return channel.finishConnect();
	}

	public boolean isConnected() 
	{
		return channel.isConnected();
	}

	public boolean isConnectionPending() 
	{
		return channel.isConnectionPending();
	}

	public static SocketChannelWrapper open() 
	throws IOException 
	{
		return new SocketChannelWrapper(SocketChannel.open());
	}

	public static SocketChannelWrapper open(SocketAddress address) 
	throws IOException 
	{
		// Opens and connects in one step; SocketChannel.open(address) blocks until it is connected
		// or throws.
		return new SocketChannelWrapper(SocketChannel.open(address));
	}

	public Socket socket() 
	{
		return channel.socket();
	}

	@Override
	public long write(ByteBufferHolder[] srcs, int offset, int length) 
	throws IOException
	{
		// offset and length are applied to the converted array, not to srcs itself.
		ByteBuffer [] dsts = Buffers.toByteBuffers(srcs);
		return channel.write(dsts, offset, length);
	}
	
	@Override
	public long write(ByteBufferHolder[] srcs)
	throws IOException
	{
		ByteBuffer [] dsts = Buffers.toByteBuffers(srcs);
		return channel.write(dsts);
	}

	@Override
	public long read(ByteBufferHolder[] dsts, int offset, int length) 
	throws IOException
	{
		ByteBuffer [] dsts2 = Buffers.toByteBuffers(dsts);
		return channel.read(dsts2, offset, length);
	}
	
	@Override
	public long read(ByteBufferHolder[] dsts)
	throws IOException
	{
		ByteBuffer [] dsts2 = Buffers.toByteBuffers(dsts);
		return channel.read(dsts2);
	}

	@Override
	public int read(ByteBufferHolder dst) 
	throws IOException
	{
		ByteBuffer buffer = Buffers.toByteBuffer(dst);
		return channel.read(buffer);
	}
	
	@Override
	public int write(ByteBufferHolder src)
	throws IOException
	{
		ByteBuffer buffer = Buffers.toByteBuffer(src);
		return channel.write(buffer);
	}
}
