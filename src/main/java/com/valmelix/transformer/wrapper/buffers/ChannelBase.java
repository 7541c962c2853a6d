package com.valmelix.transformer.wrapper.buffers;

import java.io.IOException;
import java.nio.channels.Channel;

/**
 * Base of the channel wrappers: open state and close are those of the wrapped channel.
 */
public class ChannelBase implements Channel {

	private final Channel base;

	/**
	 * Package-private, so only the wrappers in this package build one.
	 */
	ChannelBase(Channel base) {
		this.base = base;
	}

	public boolean isOpen() {
		return base.isOpen();
	}

	/**
	 * Closing the wrapper closes the wrapped channel.
	 */
	public void close() throws IOException {
		base.close();
	}
}
