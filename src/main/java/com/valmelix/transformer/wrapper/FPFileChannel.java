/*
 * Provides a FileChannel-style channel over a raf object, forwarding reads, writes, positioning,
 * sizing, truncation, chunked transfers, read-only mapping and locking to it. Most operations call
 * openCheck, then check the access mode fixed by the constructor string, and do the file work
 * inside synchronized (raf), so calls sharing that raf do not interleave their uses of its single
 * file pointer. Positional reads, positional writes and transfers save the pointer, seek, work,
 * and restore it in a finally block, leaving the channel position unchanged. Reads, writes and
 * transfers come in matching pairs for ByteBuffer and ByteBufferHolder with the same logic.
 */
package com.valmelix.transformer.wrapper;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileChannel;
import java.nio.channels.GatheringByteChannel;
import java.nio.channels.NonReadableChannelException;
import java.nio.channels.NonWritableChannelException;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.ScatteringByteChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.channels.spi.AbstractInterruptibleChannel;

import com.valmelix.logger.AppLog;
import com.valmelix.transformer.wrapper.buffers.ByteBufferHolder;
import com.valmelix.transformer.wrapper.buffers.GatheringBufferChannel;
import com.valmelix.transformer.wrapper.buffers.GatheringWritable;
import com.valmelix.transformer.wrapper.buffers.MappedFileBuffer;
import com.valmelix.transformer.wrapper.buffers.ReadableBufferChannel;
import com.valmelix.transformer.wrapper.buffers.ScatteringBufferChannel;
import com.valmelix.transformer.wrapper.buffers.WritableBufferChannel;

public class FPFileChannel extends AbstractInterruptibleChannel implements GatheringWritable, ByteChannel, ScatteringBufferChannel,
		GatheringByteChannel, GatheringBufferChannel, ScatteringByteChannel {

	/**
	 * Serves as both the channel's access mode and the mapping mode; convert gives FileChannel's
	 * matching mode for PRIVATE, READ_ONLY and READ_WRITE, and null for WRITE_ONLY.
	 */
	public static class MapMode {
		public static final MapMode PRIVATE = new MapMode();
		public static final MapMode READ_ONLY = new MapMode();
		public static final MapMode WRITE_ONLY = new MapMode();
		public static final MapMode READ_WRITE = new MapMode();

		public FileChannel.MapMode convert() {
			return (this == PRIVATE) ? FileChannel.MapMode.PRIVATE : (this == READ_ONLY) ? FileChannel.MapMode.READ_ONLY
					: (this == READ_WRITE) ? FileChannel.MapMode.READ_WRITE : null;
		}
	}

	/**
	 * Chunk size for transfers, which bounds each temporary buffer to 4096 bytes whatever the
	 * count.
	 */
	private static final int TRANSFER_SIZE = 4096;
	/**
	 * Its monitor is the lock for every file operation here, and closing the channel closes it.
	 */
	private EncryptedRandomAccessFile raf;

	/**
	 * READ_ONLY rejects writes, truncation and exclusive locks; WRITE_ONLY rejects reads,
	 * transferTo, mapping and shared locks.
	 */
	private MapMode mMode;

	/**
	 * Only "r" and "w" are recognised; null and any other string, such as "rw", give READ_WRITE.
	 */
	public FPFileChannel(EncryptedRandomAccessFile raf, String mode) {
		this.raf = raf;
		if (mode == null) {
			this.mMode = MapMode.READ_WRITE;
		} else {
			if (mode.equals("r")) {
				this.mMode = MapMode.READ_ONLY;
			} else if (mode.equals("w")) {
				this.mMode = MapMode.WRITE_ONLY;
			} else {
				this.mMode = MapMode.READ_WRITE;
			}
		}
	}

	/**
	 * Always throws, so any subclass must call the other constructor.
	 */
	protected FPFileChannel() {
		throw new UnsupportedOperationException("FPFileChannel() no-arg constructor not supported.");
	}

	/**
	 * Openness follows raf.isOpen, not the closed state tracked by AbstractInterruptibleChannel.
	 */
	void openCheck() throws ClosedChannelException {
		if (!raf.isOpen()) {
			throw new ClosedChannelException();
		}
	}

	public void force(boolean metaData) throws IOException {
		openCheck();
		synchronized (raf) {
			raf.flush(metaData);
		}
	}

	/**
	 * AbstractInterruptibleChannel.close calls this at most once, so raf is closed once.
	 */
	@Override
	protected void implCloseChannel() throws IOException {
		synchronized (raf) {
			raf.close();
		}
	}

	/**
	 * A negative position is rejected before raf is touched.
	 */
	public FPFileChannel position(long newPosition) throws IOException {
		openCheck();
		if (newPosition < 0) {
			throw new IllegalArgumentException("New position must be non-negative.");
		}
		synchronized (raf) {
			raf.seek(newPosition);
		}
		return this;
	}

	/**
	 * Makes one raf.read into a temporary array sized to dst.remaining() and copies only the bytes
	 * read, so a short read is not retried; for 100 bytes remaining and a read of 40, dst advances
	 * by 40 and 40 is returned, while -1 copies nothing and is returned as is.
	 */
	@Override
	public int read(ByteBufferHolder dst) throws IOException {
		if (dst == null) {
			throw new NullPointerException();
		}
		openCheck();
		if (mMode == MapMode.WRITE_ONLY) {
			throw new NonReadableChannelException();
		}
		synchronized (raf) {
			byte[] bytes = new byte[dst.remaining()];
			int result = raf.read(bytes);
			dst.put(bytes, 0, result != -1 ? result : 0);
			return result;
		}

	}

	/**
	 * Same single read and copy as the ByteBufferHolder version.
	 */
	@Override
	public int read(ByteBuffer buffer) throws IOException {
		if (buffer == null) {
			throw new NullPointerException();
		}
		openCheck();
		if (mMode == MapMode.WRITE_ONLY) {
			throw new NonReadableChannelException();
		}
		synchronized (raf) {
			byte[] bytes = new byte[buffer.remaining()];
			int result = raf.read(bytes);
			buffer.put(bytes, 0, result != -1 ? result : 0);
			return result;
		}
	}

	/**
	 * An empty dst returns 0 before raf is touched; otherwise the lock is held across seek, read
	 * and restore, and the nested calls relock the same monitor, which Java allows.
	 */
	public int read(ByteBufferHolder dst, long offset) throws IOException {
		if (dst == null) {
			throw new NullPointerException();
		}
		if (offset < 0) {
			throw new IllegalArgumentException();
		}
		openCheck();
		if (mMode == MapMode.WRITE_ONLY) {
			throw new NonReadableChannelException();
		}
		if (!dst.hasRemaining()) {
			return 0;
		}
		synchronized (raf) {
			long savedPosition = this.position();
			this.position(offset);
			try {
				return read(dst);
			} finally {
				this.position(savedPosition);
			}
		}
	}

	/**
	 * Same save, seek, read and restore sequence as the ByteBufferHolder version.
	 */
	public int read(ByteBuffer buffer, long offset) throws IOException {
		if (buffer == null) {
			throw new NullPointerException();
		}
		if (offset < 0) {
			throw new IllegalArgumentException();
		}
		openCheck();
		if (mMode == MapMode.WRITE_ONLY) {
			throw new NonReadableChannelException();
		}
		if (!buffer.hasRemaining()) {
			return 0;
		}
		synchronized (raf) {
			long savedPosition = this.position();
			this.position(offset);
			try {
				return read(buffer);
			} finally {
				this.position(savedPosition);
			}
		}
	}

	/**
	 * Reads fill each holder in turn; a -1 from end of file is not added to the total, which is -1
	 * only when nothing is read at end of file.
	 */
	@Override
	public long read(ByteBufferHolder[] dsts, int offset, int length) throws IOException {
		// Bounds are checked before openCheck. Only the last read decides the -1: with three
		// holders reading 10, 0 and -1 the result is 10, while -1, then 0, gives 0, and an empty
		// range gives 0.
		if ((offset < 0) || (length < 0) || (offset + length > dsts.length)) {
			throw new IndexOutOfBoundsException();
		}
		openCheck();
		if (mMode == MapMode.WRITE_ONLY) {
			throw new NonReadableChannelException();
		}
		long total = 0, result = 0;
		for (int i = offset; i < offset + length; i++) {
			result = read(dsts[i]);
			total += Math.max(0, result);
		}
		return (total == 0 && result < 0) ? -1 : total;
	}

	/**
	 * Same range check and -1 accounting as the ByteBufferHolder array read.
	 */
	@Override
	public long read(ByteBuffer[] buffers, int offset, int length) throws IOException {
		if ((offset < 0) || (length < 0) || (offset + length > buffers.length)) {
			throw new IndexOutOfBoundsException();
		}
		openCheck();
		if (mMode == MapMode.WRITE_ONLY) {
			throw new NonReadableChannelException();
		}
		long total = 0, result = 0;
		for (int i = offset; i < offset + length; i++) {
			result = read(buffers[i]);
			total += Math.max(0, result);
		}
		return (total == 0 && result < 0) ? -1 : total;
	}

	@Override
	public long read(ByteBufferHolder[] dsts) throws IOException {
		return read(dsts, 0, dsts.length);
	}

	@Override
	public long read(ByteBuffer[] buffers) throws IOException {
		return read(buffers, 0, buffers.length);
	}

	/**
	 * Drains every remaining byte of src into a copy, which moves src's position to its limit, and
	 * returns the copied length as the count written.
	 */
	@Override
	public int write(ByteBufferHolder src) throws IOException {
		if (src == null) {
			throw new NullPointerException();
		}
		openCheck();
		if (mMode == MapMode.READ_ONLY) {
			throw new NonWritableChannelException();
		}
		synchronized (raf) {
			byte[] bytes = new byte[src.remaining()];
			src.get(bytes);
			raf.write(bytes);
			return bytes.length;
		}
	}

	@Override
	public int write(ByteBuffer buffer) throws IOException {
		if (buffer == null) {
			throw new NullPointerException();
		}
		openCheck();
		if (mMode == MapMode.READ_ONLY) {
			throw new NonWritableChannelException();
		}
		synchronized (raf) {
			byte[] bytes = new byte[buffer.remaining()];
			buffer.get(bytes);
			raf.write(bytes);
			return bytes.length;
		}
	}

	/**
	 * There is no mode check here, so READ_ONLY is rejected by the first per-element write; an
	 * empty range returns 0 without reaching any check.
	 */
	@Override
	public long write(ByteBufferHolder[] srcs, int offset, int length) throws IOException {
		if ((offset < 0) || (length < 0) || (offset + length > srcs.length)) {
			throw new IndexOutOfBoundsException();
		}
		openCheck();
		long total = 0;
		for (int i = offset; i < offset + length; i++) {
			total += write(srcs[i]);
		}
		return total;
	}

	@Override
	public long write(ByteBuffer[] buffers, int offset, int length) throws IOException {
		if ((offset < 0) || (length < 0) || (offset + length > buffers.length)) {
			throw new IndexOutOfBoundsException();
		}
		openCheck();
		long total = 0;
		for (int i = offset; i < offset + length; i++) {
			total += write(buffers[i]);
		}
		return total;
	}

	@Override
	public long write(ByteBufferHolder[] srcs) throws IOException {
		return write(srcs, 0, srcs.length);
	}

	@Override
	public long write(ByteBuffer[] buffers) throws IOException {
		return write(buffers, 0, buffers.length);
	}

	/**
	 * Seeks raf directly instead of going through position(), and restores the saved pointer even
	 * when the write throws.
	 */
	public int write(ByteBufferHolder src, long offset) throws IOException {
		if (src == null) {
			throw new NullPointerException();
		}
		if (offset < 0) {
			throw new IllegalArgumentException();
		}
		openCheck();
		if (mMode == MapMode.READ_ONLY) {
			throw new NonWritableChannelException();
		}
		synchronized (raf) {
			long savedPosition = raf.getFilePointer();
			try {
				raf.seek(offset);
				return write(src);
			} finally {
				raf.seek(savedPosition);
			}
		}
	}

	public int write(ByteBuffer buffer, long offset) throws IOException {
		if (buffer == null) {
			throw new NullPointerException();
		}
		if (offset < 0) {
			throw new IllegalArgumentException();
		}
		openCheck();
		if (mMode == MapMode.READ_ONLY) {
			throw new NonWritableChannelException();
		}
		synchronized (raf) {
			long savedPosition = raf.getFilePointer();
			try {
				raf.seek(offset);
				return write(buffer);
			} finally {
				raf.seek(savedPosition);
			}
		}
	}

	/**
	 * A position past size() returns 0; a position equal to size() is accepted. Copies in chunks
	 * of up to 4096 bytes, stopping when count is reached or a source read returns fewer bytes
	 * than asked for, including 0 or -1. With count 10000 and a source that always fills the
	 * buffer, chunks of 4096, 4096 and 1808 return 10000; a first read of 1000 writes 1000 and
	 * stops.
	 */
	public long transferFrom(ReadableBufferChannel source, long position, long count) throws IOException {
		openCheck();
		if (!source.isOpen()) {
			throw new ClosedChannelException();
		}
		if (mMode == MapMode.READ_ONLY) {
			throw new NonWritableChannelException();
		}
		if ((position < 0) || (count < 0) || (count > Integer.MAX_VALUE)) {
			throw new IllegalArgumentException();
		}
		if (position > this.size()) {
			return 0;
		}
		synchronized (raf) {
		long savedPosition = raf.getFilePointer();
		try {
			raf.seek(position);
			int readAmount = 0, totalRead = 0;
			int toRead, bufferSize;
			// A count of 0 gives an empty buffer, and the loop breaks on its first check and
			// returns 0.
			ByteBufferHolder buffer = ByteBufferHolder.allocate((int) Math.min(count, TRANSFER_SIZE));
			do {
				if (totalRead >= count) {
					break;
				}
				toRead = (int) Math.min(count - totalRead, TRANSFER_SIZE);
				buffer.clear();
				// Limiting to toRead keeps the last chunk from reading past count.
				buffer.limit(toRead);
				bufferSize = source.read(buffer);
				// Flipping exposes just the bytes read to write.
				buffer.flip();
				if (bufferSize > 0) {
					readAmount = write(buffer);
					totalRead += readAmount;
					// write drains the whole flipped buffer, so its count matches bufferSize; any
					// difference throws.
					if (readAmount != bufferSize) {
						throw new RuntimeException("Different transferFrom amounts?! " + bufferSize + " vs " + readAmount);
					}
				}
			} while (bufferSize == toRead);
			return totalRead;
		} finally {
			raf.seek(savedPosition);
		}
		}
	}

	/**
	 * Same chunked copy as the ReadableBufferChannel version.
	 */
	public long transferFrom(ReadableByteChannel channel, long position, long count) throws IOException {
		openCheck();
		if (!channel.isOpen()) {
			throw new ClosedChannelException();
		}
		if (mMode == MapMode.READ_ONLY) {
			throw new NonWritableChannelException();
		}
		if ((position < 0) || (count < 0) || (count > Integer.MAX_VALUE)) {
			throw new IllegalArgumentException();
		}
		if (position > this.size()) {
			return 0;
		}
		synchronized (raf) {
		long savedPosition = raf.getFilePointer();
		try {
			raf.seek(position);
			int readAmount = 0, totalRead = 0;
			int toRead, bufferSize;
			ByteBuffer buffer = ByteBuffer.allocate((int) Math.min(count, TRANSFER_SIZE));
			do {
				if (totalRead >= count) {
					break;
				}
				// Calling clear, limit and flip through Buffer binds to the Buffer methods, which
				// exist on every Java version, rather than the ByteBuffer overrides added in Java
				// 9.
				toRead = (int) Math.min(count - totalRead, TRANSFER_SIZE);
				((Buffer) buffer).clear();
				((Buffer) buffer).limit(toRead);
				bufferSize = channel.read(buffer);
				((Buffer) buffer).flip();
				if (bufferSize > 0) {
					readAmount = write(buffer);
					totalRead += readAmount;
					if (readAmount != bufferSize) {
						throw new RuntimeException("Different transferFrom amounts?! " + bufferSize + " vs " + readAmount);
					}
				}
			} while (bufferSize == toRead);
			return totalRead;
		} finally {
			raf.seek(savedPosition);
		}
		}
	}

	/**
	 * Copies from raf to target in chunks of up to 4096 bytes and ends when all permitted bytes
	 * are written or target accepts fewer bytes than offered, in which case the accepted part is
	 * still counted.
	 */
	public long transferTo(long position, long count, WritableBufferChannel target) throws IOException {
		openCheck();
		if (!target.isOpen()) {
			throw new ClosedChannelException();
		}
		if (mMode == MapMode.WRITE_ONLY) {
			throw new NonReadableChannelException();
		}
		if ((position < 0) || (count < 0)) {
			throw new IllegalArgumentException();
		}
		synchronized (raf) {
		long savedPosition = raf.getFilePointer();
		try {
			raf.seek(position);
			// Clamps count to the bytes between position and the end of file; with length 10000,
			// position 8000 and count 5000 this gives 2000.
			long canWriteAmount = Math.max(0L, Math.min(count, raf.length() - position));
			// The array holds at most one chunk; the 2000 example gets a 2000-byte array and needs
			// one pass.
			byte[] bytes = new byte[(int) Math.min(TRANSFER_SIZE, canWriteAmount)];
			int writeAmount, readAmount, toReadSize;
			long totalWritten = 0;
			do {
				// A position at or past end makes canWriteAmount zero, so this returns
				// 0 before any read.
				if (totalWritten >= canWriteAmount) {
					return totalWritten;
				}
				toReadSize = (int) Math.min(bytes.length, canWriteAmount - totalWritten);
				readAmount = raf.read( bytes, 0, toReadSize);
				// A short raf.read throws instead of being retried.
				if (readAmount != toReadSize) {
					throw new RuntimeException("Different transferTo amounts?! " + readAmount + " vs " + toReadSize);
				}
				// Only the bytes just read are wrapped, so a shorter last chunk sends no stale
				// data.
				writeAmount = target.write(ByteBufferHolder.wrap(bytes, 0, readAmount));
				if (writeAmount > 0) {
					totalWritten += writeAmount;
				}
			} while (writeAmount == readAmount);
			return totalWritten;
		} finally {
			raf.seek(savedPosition);
		}
		}
	}

	/**
	 * Same chunked copy as the WritableBufferChannel version.
	 */
	public long transferTo(long position, long count, WritableByteChannel target) throws IOException {
		openCheck();
		if (!target.isOpen()) {
			throw new ClosedChannelException();
		}
		if (mMode == MapMode.WRITE_ONLY) {
			throw new NonReadableChannelException();
		}
		if ((position < 0) || (count < 0)) {
			throw new IllegalArgumentException();
		}
		synchronized (raf) {
		long savedPosition = raf.getFilePointer();
		try {
			raf.seek(position);
			long canWriteAmount = Math.max(0L, Math.min(count, raf.length() - position));
			byte[] bytes = new byte[(int) Math.min(TRANSFER_SIZE, canWriteAmount)];
			int writeAmount, readAmount, toReadSize;
			long totalWritten = 0;
			do {
				if (totalWritten >= canWriteAmount) {
					return totalWritten;
				}
				toReadSize = (int) Math.min(bytes.length, canWriteAmount - totalWritten);
				readAmount =  raf.read( bytes, 0, toReadSize);
				if (readAmount != toReadSize) {
					throw new RuntimeException("Different transferTo amounts?! " + readAmount + " vs " + toReadSize);
				}
				writeAmount = target.write(ByteBuffer.wrap(bytes, 0, readAmount));
				if (writeAmount > 0) {
					totalWritten += writeAmount;
				}
			} while (writeAmount == readAmount);
			return totalWritten;
		} finally {
			raf.seek(savedPosition);
		}
		}
	}

	public long size() throws IOException {
		openCheck();
		return raf.length();
	}

	/**
	 * newSize goes straight to raf.setLength without comparing it to the current size.
	 */
	public FPFileChannel truncate(long newSize) throws IOException {
		openCheck();
		if (newSize < 0) {
			throw new IllegalArgumentException();
		}
		if (mMode == MapMode.READ_ONLY) {
			throw new NonWritableChannelException();
		}
		synchronized (raf) {
			raf.setLength(newSize);
			return this;
		}
	}

	/**
	 * Checks run in order: null mode, range, access conflicts with the channel mode, then support;
	 * only READ_ONLY mapping gets past the last check, so READ_WRITE on a read-write channel is
	 * logged and throws UnsupportedOperationException.
	 */
	public MappedFileBuffer map(MapMode mode, long position, long size) {
		if (mode == null) {
			throw new NullPointerException();
		}
		if ((position < 0) || (size < 0) || (size > Integer.MAX_VALUE)) {
			throw new IllegalArgumentException();
		}
		if ((mode != MapMode.READ_ONLY) && (mMode == MapMode.READ_ONLY)) {
			throw new NonWritableChannelException();
		}
		if (mMode == MapMode.WRITE_ONLY) {
			throw new NonReadableChannelException();
		}
		if (mode != MapMode.READ_ONLY || (int) size != size) {
			UnsupportedOperationException e = new UnsupportedOperationException("mmap " + mode);
			AppLog.printStackTrace(e);
			throw e;
		}
		return new MappedFileBuffer(raf, position, (int) size, true);
	}

	public long position() throws IOException {
		openCheck();
		return raf.getFilePointer();
	}

	/**
	 * Requests an exclusive lock on the whole range.
	 */
	public FileLockBase lock() throws IOException {
		return lock(0, Long.MAX_VALUE, false);
	}

	/**
	 * A read-only channel can take only shared locks and a write-only one only exclusive locks;
	 * position and size go only to FileLockBase.create. It differs from tryLock only in passing
	 * false, not true, as the first argument to raf.lock.
	 */
	public FileLockBase lock(long position, long size, boolean shared) throws IOException {
		openCheck();
		if (mMode == MapMode.READ_ONLY && !shared) {
			throw new NonWritableChannelException();
		}
		if (mMode == MapMode.WRITE_ONLY && shared) {
			throw new NonReadableChannelException();
		}
		// the underlying lock always covers the whole file
		return FileLockBase.create(this, position, size, raf.lock(false, 0, Long.MAX_VALUE, shared));
	}

	/**
	 * Exclusive, whole-range form of tryLock.
	 */
	public FileLockBase tryLock() throws IOException {
		return tryLock(0, Long.MAX_VALUE, false);
	}

	public FileLockBase tryLock(long position, long size, boolean shared) throws IOException {
		openCheck();
		if (mMode == MapMode.READ_ONLY && !shared) {
			throw new NonWritableChannelException();
		}
		if (mMode == MapMode.WRITE_ONLY && shared) {
			throw new NonReadableChannelException();
		}
		// the underlying lock always covers the whole file
		return FileLockBase.create(this, position, size, raf.lock(true, 0, Long.MAX_VALUE, shared));
	}

}
