/*
 * Forwards the selection operations of a SelectableChannel to the wrapped channel, which is also
 * handed to ChannelBase's constructor. Every method here delegates directly, apart from
 * configureBlocking, which returns this wrapper rather than the underlying channel so that calls
 * can be chained.
 */
package com.valmelix.transformer.wrapper.buffers;

import java.io.IOException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.spi.SelectorProvider;

public  class       SelectableChannelWrapper2 
extends ChannelBase 
{
	private final SelectableChannel channel;
	
	SelectableChannelWrapper2(SelectableChannel base)
	{
		super(base);
		this.channel = base;
	}
	
	public SelectorProvider provider() 
	{
		return channel.provider();
	}

	public int validOps() 
	{
		return channel.validOps();
	}

	public boolean isRegistered() 
	{
		return channel.isRegistered();
	}

	public SelectionKey keyFor(Selector sel) 
	{
		return channel.keyFor(sel);
	}

	public SelectionKey register(Selector sel, int ops, Object att) 
	throws ClosedChannelException 
	{
		return channel.register(sel, ops, att);
	}

	/**
	 * This form is final and calls the channel's two-argument register directly rather than the
	 * overridable three-argument method.
	 */
	public final SelectionKey register(Selector sel, int ops) 
	throws ClosedChannelException 
	{
		return channel.register(sel, ops);
	}

	public SelectableChannelWrapper2 configureBlocking(boolean block) 
	throws IOException 
	{
		// The channel's own return value is dropped in favour of this wrapper.
		channel.configureBlocking(block);
		return this;
	}

	public boolean isBlocking() 
	{
		return channel.isBlocking();
	}

	public Object blockingLock() 
	{
		return channel.blockingLock();
	}
	
	
}
