/*
 * Passes the given channel to SelectableChannelWrapper2 and adds no members.
 */
package com.valmelix.transformer.wrapper.buffers;

import java.nio.channels.spi.AbstractSelectableChannel;

public class SelectableChannelWrapper
    extends SelectableChannelWrapper2 {

    SelectableChannelWrapper(AbstractSelectableChannel channel) {
        super(channel);
    }
}
