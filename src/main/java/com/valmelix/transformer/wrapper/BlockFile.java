package com.valmelix.transformer.wrapper;

import com.valmelix.locksmith.JNIUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Block-level access to a backing file, in blocks of 4096 bytes.
 */
public class BlockFile implements FileAccess {

	/**
	 * Blocks are fixed at 4096 bytes; block n starts at byte n * 4096, computed in long so large
	 * ids do not overflow.
	 */
	private FileChannel channel;

	public BlockFile(FileChannel channel) {
		this.channel = channel;
	}

	@Override
	public synchronized long length() throws IOException {
		return channel.size();
	}

	private void validateBlockArgs(int dataBlockId, byte[] buffer, int bytesInBuffer) {
		if (dataBlockId < 0) {
			throw new RuntimeException("Inalid dataBlockId: " + dataBlockId);
		}
		if (buffer == null || buffer.length != 4096) {
			throw new RuntimeException("Invalid buffer");
		}
		if (bytesInBuffer <= 0 || bytesInBuffer > 4096) {
			throw new RuntimeException("Invalid length: " + bytesInBuffer);
		}

	}

	@Override
	public synchronized int read(int dataBlockId, byte[] buffer) throws IOException {
		validateBlockArgs(dataBlockId, buffer, 1);
		int result, total = 0;
		channel.position(dataBlockId * 4096L);
		// Repeats until the buffer is full or a read returns 0 or -1; at end of file the -1 is
		// not added to total, so the result is the number of bytes read, or -1 when none are.
		do {
			result = channel.read(ByteBuffer.wrap(buffer, total, buffer.length - total));
			if (result > 0) {
				total = total + result;
			}
		} while (result > 0 && total != buffer.length);
		return (total == 0 && result < 0) ? -1 : total;
	}

	// truncates the backing file to the given length
	@Override
	public synchronized void seek(long position) throws IOException {
		channel.truncate(position);
	}

	@Override
	public synchronized void write(int dataBlockId, byte[] buffer, int bytesInBuffer) throws IOException {
		// Writes always store the whole 4096-byte buffer; bytesInBuffer is checked against a fixed
		// 1, not the passed value.
		validateBlockArgs(dataBlockId, buffer, 1);
		// Writes are refused unless function patching is on and loading is not legacy.
		if (!JNIUtils.USE_FUNCTION_PATCHING || RuntimeFlags.isLegacyLoading()) {
			throw new IOException("Read-only filesystem!");
		}
		channel.position(dataBlockId * 4096L);
		channel.write(ByteBuffer.wrap(buffer));
	}

	@Override
	public void setKey(String key) throws IOException {
	}

}
