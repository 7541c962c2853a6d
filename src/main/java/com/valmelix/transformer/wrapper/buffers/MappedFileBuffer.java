/*
 * Presents a big-endian region of an EncryptedRandomAccessFile as a mapped-style buffer; load and
 * isLoaded do no work.
 */
package com.valmelix.transformer.wrapper.buffers;

import com.valmelix.transformer.wrapper.EncryptedRandomAccessFile;

import java.io.IOException;
import java.nio.ByteOrder;

public class MappedFileBuffer extends ByteBufferHolder 
{

	public MappedFileBuffer(EncryptedRandomAccessFile file, long offset, int size, boolean readOnly)
	{
		super(file, offset, size, readOnly, ByteOrder.BIG_ENDIAN);
	}
	
	public final boolean isLoaded()
	{
		return false;
	}
	
	public final MappedFileBuffer load()
	{
		return this;
	}
	
	public final MappedFileBuffer force() 
	{
		// force flushes the file, but an IOException is only logged, so the caller never sees the
		// failure.
		try {
			file.flush(false);
		} catch (IOException e) {
			com.valmelix.logger.AppLog.printStackTrace(e);
		}
		return this;
	}

}
