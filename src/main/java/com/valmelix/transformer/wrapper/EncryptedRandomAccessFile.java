/*
 * Gives RandomAccessFile-style access to a file in one of three modes chosen at construction. In
 * plain mode most operations defer to the superclass; in encrypted mode the object keeps its own
 * file pointer and copies bytes into and out of pages borrowed from a shared file handle; in
 * fake-empty mode the file reads as zero length and refuses writes. In encrypted mode at most one
 * page is held, swapped by prepareCurBlock when the pointer crosses into another page and released
 * on flush or close. Typed reads and writes pass through DataInput/DataOutput adapters that call
 * back into this object's read and write, so they share one pointer and one mode check.
 */
package com.valmelix.transformer.wrapper;

import com.valmelix.locksmith.JNIUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.HashSet;
import java.util.Set;

/**
 * Provides a mostly-drop-in replacement for reading and writing encrypted
 * files.
 */
public class EncryptedRandomAccessFile extends AbstractRandomAccessFile {
	/**
	 * Extensions, without the dot, whose files skip encryption; ignoreEncryption upper-cases the
	 * extension before lookup, so entries only match if stored upper-case.
	 */
	private static final Set FILE_EXT_TO_IGNORE = new HashSet();
	
	/**
	 * Reference count: starts at 1 in initCommon, raised by incrementRefCount, and close tears
	 * down only when it drops back to 0.
	 */
	private int mCount;
	private boolean open;

	/**
	 * Shared page and size manager for the underlying file; set and used only on the encrypted
	 * path.
	 */
	private SharedFileManager.SharedFile mChannelInfo;
	private boolean encrypted;
	/**
	 * Set for fake-empty files: reads return -1, length and available report 0, and every write or
	 * setLength throws.
	 */
	private boolean forceEmpty;

	private FPFileDescriptor fd;

	private FPFileChannel fpchannel;
	private DataInputStream dis;
	private DataOutputStream dos;

	private FileInputStream fis;
	private FileOutputStream fos;

	/**
	 * Position used on the encrypted and fake-empty paths only; the plain path keeps its position
	 * in the superclass.
	 */
	private long filePointer;
	/**
	 * The single page currently held, or null before the first access; its length also serves as
	 * the page size for index and offset arithmetic.
	 */
	private SharedFileManager.Page2 mFileData;

	/**
	 * Appended to generated names so two names made in the same millisecond still differ.
	 */
	private static int fileNameCount;

	/**
	 * Wraps an existing descriptor: forReading picks an input or output stream, whose channel then
	 * backs either the plain init or a shared file opened under a generated temporary name.
	 */
	public EncryptedRandomAccessFile(FileDescriptor fd, boolean forReading, boolean encrypted) 
			throws IOException {
		this.encrypted = !encrypted && (!JNIUtils.USE_VFS || RuntimeFlags.isLegacyLoading());
		FileChannel channel;

		if (forReading) {
			fis = new FileInputStream(fd);
			channel = fis.getChannel();
		} else {
			fos = new FileOutputStream(fd);
			channel = fos.getChannel();
		}

		if (!this.encrypted) {
			init(channel , fd);
		} else {
			// The original encrypted argument is passed on to the shared file even though
			// this.encrypted was derived from it.
			mChannelInfo = SharedFileManager.openChannel(this, generateUniqueName(), 
					channel, fd, encrypted);
		}
		// A null mode is handed to the FPFileChannel for descriptor-based files.
		initCommon(null);
	}

	public EncryptedRandomAccessFile(String filePath, String mode) throws FileNotFoundException {
		this(new FPFile(filePath), mode);
	}

	/**
	 * Encryption is decided before the fake-empty check, so a fake-empty file may also have
	 * encrypted set; the forceEmpty checks in each method take precedence.
	 */
	public EncryptedRandomAccessFile(FPFile filePath, String mode) throws FileNotFoundException {
		this.encrypted = filePath.encrypted() &&
				!ignoreEncryption(filePath);
		if (filePath.isFakeEmpty()) {
			forceEmpty = true;
			// A fake-empty file opens nothing and is treated as read-only.
			initCommon("r");
		} else {
			if (!this.encrypted) {
				// Calls the superclass init explicitly because the override below asserts the
				// encrypted path.
				super.init(filePath, mode);
			} else {
				if (filePath.getFile() == null) {
					throw new FileNotFoundException("File not found: " + filePath);
				}
				init(filePath, mode);
			}
			initCommon(mode);
		}
	}

	private static boolean ignoreEncryption(FPFile filePath) {
		return ignoreEncryption(filePath.getName());
	}

	/**
	 * With VFS in use and legacy loading off, every file is exempt. Otherwise the extension is the
	 * text after the last dot; with no dot lastIndexOf gives -1, so the whole name is used, e.g.
	 * "data.bin" looks up "BIN" and "README" looks up "README".
	 */
	private static boolean ignoreEncryption(String fileName) {
		if (JNIUtils.USE_VFS && !RuntimeFlags.isLegacyLoading()) {
			return true;
		}
		String ext = fileName.substring(fileName.lastIndexOf(".")+1);
		return FILE_EXT_TO_IGNORE.contains(ext.toUpperCase());
	}

	/**
	 * Yields names such as "temp" + current millis + "_0", then "_1" and so on.
	 */
	private static String generateUniqueName() {
		return "temp" + System.currentTimeMillis() + "_" + 
				(fileNameCount++);
	}

	/**
	 * Opens the encrypted file through SharedFileManager and normalises failures: FileNotFound and
	 * IllegalArgument pass through, an integrity failure marks the file as absent and becomes
	 * FileNotFoundException, other IOExceptions become FileNotFoundException, and anything else is
	 * wrapped in a RuntimeException.
	 */
	@Override
	public void init(FPFile file, String mode) throws FileNotFoundException {
		assert encrypted;
		try {
			if (JNIUtils.USE_VFS) throw new RuntimeException("Old unsupported code path invoked!");
			mChannelInfo = SharedFileManager.open(this, file.getExternalPathThrowIfOutside(), mode, false);
			// Records existence only after the open succeeds.
			file.setExists(true);
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (SecureFile.IntegrityException e) {
			file.setExists(false);
			throw new FileNotFoundException(e.getMessage());
		} catch (IOException e) {
			throw new FileNotFoundException(e.getMessage());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Initializes data common to all constructors.
	 */
	private void initCommon(String mode) {
		// Counts the creator's own reference, so a single close reaches zero.
		mCount++;
		open = true;

		fd = new FPFileDescriptor(this);
		fpchannel = new FPFileChannel(this, mode);
		// The adapters call the outer read and write, which are virtual, so typed I/O follows
		// whichever mode this instance is in. The single-byte read returns -1 at end, which
		// DataInputStream turns into EOFException.
		dis = new DataInputStream(new InputStream() {
			@Override public int read() throws IOException {
				return EncryptedRandomAccessFile.this.read();
			}
			@Override public int read(byte[] buffer) throws IOException {
				return read(buffer, 0, buffer.length);
			}
			@Override public int read(byte[] buffer, int offset,
					int length) throws IOException {
				return EncryptedRandomAccessFile.this.read(buffer,offset,length);
			}
		});
		dos = new DataOutputStream(new OutputStream() {
			@Override public void write(int oneByte) throws IOException {
				EncryptedRandomAccessFile.this.write(oneByte);
			}
			@Override public void write(byte[] buffer) throws IOException {
				write(buffer, 0, buffer.length);
			}
			@Override public void write(byte[] buffer, int offset,
					int length)
					throws IOException { EncryptedRandomAccessFile.this.write(buffer,offset,length);
			}
		});
	}

	/**
	 * Hands the held page back, letting its dirty bytes be written, then flushes the shared file
	 * without forcing it to storage; close uses this on every call.
	 */
	public void almostFlush() throws IOException {
		if (!forceEmpty && open && encrypted) {
			mChannelInfo.releasePage(this, mFileData);
			mChannelInfo.flush(this);
		}
	}

	@Override
	public void flush(boolean sync) throws IOException {
		// For encrypted files, force follows almostFlush so the released page is part of what gets
		// synced.
		if (!forceEmpty && open) {
			if (!encrypted) super.flush(sync);
			else {
				almostFlush();
				mChannelInfo.force(sync);
			}
		}
	}

	/**
	 * Offset of the pointer inside the held page, e.g. with 4096-byte pages a pointer of 10000
	 * gives 10000 % 4096 = 1808. It needs prepareCurBlock to have run first.
	 */
	private int inBlockPos() {
		assert encrypted;
		return (int) (filePointer % mFileData.data.length);
	}

	public final FPFileDescriptor getFD() {
		return fd;
	}

	@Override
	public final FileDescriptor getOrigFD() { 
		FileDescriptor fd = null;
		// Returns null for fake-empty files and once the shared channel is closed.
		if (!forceEmpty) {
			if (!encrypted) fd = super.getOrigFD();
			else if (mChannelInfo.isOpen()) {
				fd = mChannelInfo.getFileDescriptor();
			}
		}
		return fd;
	}

	public final FPFileChannel getChannel() {
		return fpchannel;
	}

	boolean isOpen() {
		return open;
	}

	/** Check if open, throw an IOException if not. */
	void openCheck() throws IOException {
		if (!open) {
			throw new IOException();
		}
	}

	/**
	 * Prepares the page at the current file pointer.
	 */
	private void prepareCurBlock() throws IOException {
		assert encrypted;
		if (mFileData == null) {
			// No page held yet, fetch it
			mFileData = mChannelInfo.getPage(this, filePointer);
		} else {
			// A page is held, check if we have the right one
			long index = (filePointer / mFileData.data.length);
			// The wanted index is the pointer divided by the page length, e.g. 10000 / 4096 = 2;
			// getPage takes the byte position, not the index.
			if (mFileData.pageIndex != index) {
				// Not the correct one, release it and fetch the right one
				mChannelInfo.releasePage(this, mFileData);
				mFileData = mChannelInfo.getPage(this, filePointer);
			}
		}
	}

	@Override
	FileChannel getInternalChannel() {
		return !encrypted ? super.getInternalChannel() :
				mChannelInfo.getChannel();
	}

	@Override
	FileLock lock(boolean shared, long offset, long len, boolean wait)
			throws IOException {
		return !encrypted ? super.lock(shared,offset,len,wait) :
				mChannelInfo.lock(shared, wait);
	}

	public void changeInternalName(String newId) 
			throws IOException {
		if (encrypted) mChannelInfo.renameTo(newId);
	}

	/**
	 * Clamps the request to the bytes left, then copies page by page. Example: size 100, pointer
	 * 90, request 20 gives 10. With 4096-byte pages, pointer 4000 and a request of 200, the first
	 * pass copies 96 bytes and the next page supplies 104. If the pointer is at or past the end,
	 * the count is zero or negative and nothing is read.
	 */
	private int readInternal(byte[] buffer, int offset, int byteCount) 
			throws IOException {
		int bytesRead = 0;

		// Check if they are trying to read past the end of the stream.
		if (filePointer + byteCount > mChannelInfo.getSize()) {
			// The difference is no larger than the original int count, so the cast cannot
			// overflow.
			byteCount = (int) (mChannelInfo.getSize() - filePointer);
		}

		while (byteCount > 0) {
			prepareCurBlock();

			int nread = mFileData.data.length - inBlockPos();

			// Don't read more than what is left to read
			if (byteCount <= nread) {
				nread = byteCount;
			}

			// Do the read from the page
			System.arraycopy(mFileData.data, inBlockPos(), buffer, offset, nread);

			// Subtract what's left
			byteCount -= nread;

			// Keep track
			offset += nread;
			bytesRead += nread;

			// Advance the pointer
			filePointer += nread;
		}
		return bytesRead;
	}

	/**
	 * Returns -1 when nothing is left or the file is fake-empty.
	 */
	@Override public int read() throws IOException {
		int ret = -1;
		if (!encrypted && !forceEmpty) {
			ret = super.read();
		} else {
			openCheck();
			if (!forceEmpty) {
				byte[] bb = new byte[1];
				int read = readInternal(bb, 0, 1);
				// Masking turns the signed byte into 0..255, so a stored -1 comes back as 255
				// rather than the end marker.
				if(read != 0) ret = ((int)bb[0]) & 255;
			}
		}
		return ret;
	}

	/**
	 * Arguments are checked before the open check, so a zero-length read returns 0 even on a
	 * closed encrypted file; fake-empty files return -1.
	 */
	@Override public int read(byte[] buffer, int offset, int byteCount)
			throws IOException {
		int ret = -1;
		if (!encrypted && !forceEmpty) {
			ret = super.read(buffer, offset, byteCount);
		} else {
			if (buffer == null) {
				throw new NullPointerException();
			} else if (offset < 0 || byteCount < 0 || offset + byteCount > buffer.length) {
				throw new IndexOutOfBoundsException();
			} else if (byteCount == 0) {
				ret = 0;
			} else {
				openCheck();
				if (!forceEmpty) {
					int bytesRead = readInternal(buffer, offset, byteCount);
					/*
					 * We return -1 rather than 0 if we tried to read
					 * something and there are no bytes left.
					 */
					ret = bytesRead == 0 ? -1 : bytesRead;
				}
			}
		}
		return ret;
	}

	@Override public int read(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
	}

	@Override public int available() throws IOException {
		int ret = -1;
		if (!encrypted && !forceEmpty) {
			ret = super.available();
		} else {
			openCheck();
			// Capped at Integer.MAX_VALUE; because seek may move past the end, a pointer beyond
			// the size gives a negative value.
			ret = forceEmpty ? 0 :
				(int)Math.min(Integer.MAX_VALUE, mChannelInfo.getSize() - filePointer);
		}
		return ret;
	}

	@Override public void write(int oneByte) throws IOException {
		if (!encrypted && !forceEmpty) {
			super.write(oneByte);
		} else {
			byte[] bb;
			openCheck();
			if (forceEmpty) {
				throw new IOException("File is (fake) read only.");
			}
			bb = new byte[1];
			// Only the low 8 bits of the int are stored.
			bb[0] = (byte) oneByte;
			writeInternal(bb, 0, 1);
		}
	}

	/**
	 * The do-while always runs at least once; callers pass a positive count, since zero-length
	 * writes return earlier. Each pass marks the page dirty so a later release writes it back.
	 */
	private void writeInternal(byte[] buffer, int offset, int byteCount) throws IOException {
		do {
			prepareCurBlock();
			int nwrite = mFileData.data.length - inBlockPos();

			// Don't write more than what is left to write
			if (byteCount <= nwrite) {
				nwrite = byteCount;
			}

			// Do the write to the page
			System.arraycopy(buffer, offset, mFileData.data, inBlockPos(), nwrite);

			// Remember to flush
			mFileData.dirty = true;

			// Subtract what's left
			byteCount -= nwrite;

			// Keep track
			offset += nwrite;

			// Advance the pointer
			filePointer += nwrite;

			// Grow the file if we wrote past its end
			if (filePointer > mChannelInfo.getSize()) {
				// Writing past the end grows the file to the new pointer, so length stays in step
				// with what has been written.
				mChannelInfo.truncate(this, filePointer);
			}
		} while (byteCount > 0);
	}

	@Override public void write(byte[] buffer, int offset, int byteCount) throws IOException {
		if (!encrypted && !forceEmpty) {
			super.write(buffer, offset, byteCount);
		} else {
			if (buffer == null) {
				throw new NullPointerException();
			} else if (offset < 0 || byteCount < 0 || offset + byteCount > buffer.length) {
				throw new IndexOutOfBoundsException();
			} else if (byteCount == 0) {
				// A zero-length write does nothing, not even the open check.
				;
			} else {
				openCheck();
				if (forceEmpty) {
					throw new IOException("File is (fake) read only.");
				}
				writeInternal(buffer, offset, byteCount);
			}
		}
	}

	@Override public void write(byte[] buffer) throws IOException {
		write(buffer, 0, buffer.length);
	}

	@Override public long getFilePointer() throws IOException {
		long ret = -1;
		if (!encrypted && !forceEmpty) {
			ret = super.getFilePointer();
		} else {
			openCheck();
			ret = this.filePointer;
		}
		return ret;
	}

	@Override public void seek(long offset) throws IOException {
		if (!encrypted && !forceEmpty) {
			super.seek(offset);
		} else {
			openCheck();
			if (!forceEmpty) {
				// Offsets are limited to 0..Integer.MAX_VALUE, which keeps readInternal's int cast
				// valid. The pointer may move past the current size; a later write grows the file
				// to it. Fake-empty files ignore seeks.
				if (offset < 0 || offset > Integer.MAX_VALUE) {
					throw new IOException("offset : " + offset);
				} else {
					this.filePointer = offset;
				}
			}
		}
	}

	@Override public long length() throws IOException {
		long length = -1;
		if (!encrypted && !forceEmpty) {
			length = super.length();
		} else {
			openCheck();
			length = forceEmpty ? 0 : mChannelInfo.getSize();
		}
		return length;
	}

	/**
	 * Checks run in order: open, too large (IOException), negative (IllegalArgumentException),
	 * then fake-empty.
	 */
	@Override public void setLength(long newLength) throws IOException {
		if (!encrypted && !forceEmpty) {
			super.setLength(newLength);
		} else {
			openCheck();

			if (newLength > Integer.MAX_VALUE) {
				throw new IOException();
			}

			if (newLength < 0) {
				throw new IllegalArgumentException();
			}

			if (forceEmpty) {
				throw new IOException("File is (fake) read only.");
			}
			mChannelInfo.truncate(this, newLength);

			// Adjust the filePointer if we need to
			if (filePointer > mChannelInfo.getSize()) {
				// Keeps the pointer inside the file after shrinking, e.g. pointer 500 with new
				// length 100 becomes 100.
				filePointer = mChannelInfo.getSize();
			}
		}
	}

	/** Increment reference count for this stream. */
	void incrementRefCount() {
		mCount++;
	}

	/**
	 * Each call drops one reference. On the encrypted path the held page is flushed on every call,
	 * even when other references remain; the descriptor, shared file and streams close only when
	 * the count reaches zero. The open flag makes extra calls after the last one do nothing.
	 */
	@Override public void close() throws IOException {

		synchronized (this) {
			if (open) {
				mCount--;
				if (encrypted) {
					almostFlush();
					if (mCount == 0) {
						open = false;
						fd.close();
						if (!forceEmpty) {
							mChannelInfo.close2(this);
							/* Clear object references for the garbage collector */
							fpchannel = null;
							mChannelInfo = null;
							dis = null;
							dos = null;
							fd = null;
						}
						/* Always close these, even if not SharedFile */
						if (fis != null) {
							fis.close();
							fis = null;
						}
						if (fos != null) {
							fos.close();
							fos = null;
						}
					}
				} else {
					if (mCount == 0) {
						open = false;
						if (fis != null) {
							fis.close();
							fis = null;
						}
						if (fos != null) {
							fos.close();
							fos = null;
						}
						if (!forceEmpty)
							super.close();
					}
				}
			}
		}
	}

	/**
	 * Closes on garbage collection; an instance that was already closed skips the work because
	 * open is false.
	 */
	@Override protected void finalize() throws IOException {
		close();
	}

	/**
	 * Relies on one read call; a short count, including -1 at end, becomes EOFException.
	 */
	@Override public void readFully(byte[] dst, int offset, int byteCount)
			throws IOException {
		if (read(dst, offset, byteCount) != byteCount) {
			throw new EOFException();
		}
	}

	@Override public void readFully(byte[] dst) throws IOException {
		readFully(dst, 0, dst.length);
	}

	@Override public int skipBytes(int count) throws IOException {
		int ret = -1;
		if (!encrypted && !forceEmpty) {
			ret = super.skipBytes(count);
		} else {
			openCheck();
			ret = (int) skipBytes((long)count);
		}
		return ret;
	}

	/**
	 * Skips nothing for a zero or negative count or a fake-empty file, and stops at the end, e.g.
	 * size 100, pointer 90, count 50 moves the pointer to 100 and returns 10.
	 */
	@Override public long skipBytes(long count) throws IOException {
		long ret = 0;
		if (!encrypted && !forceEmpty) {
			ret = super.skipBytes(count);
		} else {
			openCheck();
			if (count > 0 && !forceEmpty) {
				long newPosition;
				newPosition = filePointer;
				newPosition += count;
				if (newPosition > mChannelInfo.getSize())
					newPosition = mChannelInfo.getSize();
				ret = (int) (newPosition - filePointer); // the skipped bytes
				filePointer = newPosition;
			}
		}
		return ret;
	}

	/**
	 * The typed reads below go through the DataInputStream adapter and therefore advance this
	 * object's pointer.
	 */
	@Override public boolean readBoolean() throws IOException {
		return dis.readBoolean();
	}

	@Override public byte readByte() throws IOException {
		return dis.readByte();
	}

	@Override public int readUnsignedByte() throws IOException {
		return dis.readUnsignedByte();
	}

	@Override public short readShort() throws IOException {
		return dis.readShort();
	}

	@Override public int readUnsignedShort() throws IOException {
		return dis.readUnsignedShort();
	}

	@Override public char readChar() throws IOException {
		return dis.readChar();
	}

	@Override public int readInt() throws IOException {
		return dis.readInt();
	}

	@Override public long readLong() throws IOException {
		return dis.readLong();
	}

	@Override public float readFloat() throws IOException {
		return dis.readFloat();
	}

	@Override public double readDouble() throws IOException {
		return dis.readDouble();
	}

	/**
	 * Reads bytes as chars 0..255 and accepts "\n", "\r\n" or a lone "\r" as the line end. After
	 * "\r", the next byte is read to check for "\n"; any other byte is pushed back by seeking one
	 * position back. It returns null only at end of file with nothing read; a final lone "\r"
	 * returns "" instead.
	 */
	@Override public String readLine() throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		boolean eol = false;

		lineLoop: while (true) {
			c = dis.read();
			switch (c) {
			case -1:
			case '\n':
				break lineLoop;

			case '\r':
				if (eol) {
					seek(getFilePointer()-1);
					break lineLoop;
				}
				eol = true;
				break;

			default:
				if (eol) {
					seek(getFilePointer()-1);
					break lineLoop;
				}
				sb.append((char) c);
				break;
			}
		}
		if ((c == -1) && (sb.length() == 0) && !eol) {
			return null;
		}
		return sb.toString();
	}

	@Override public String readUTF() throws IOException {
		return dis.readUTF();
	}

	/**
	 * The typed writes below go through the DataOutputStream adapter, so they share the pointer
	 * and the fake-empty refusal.
	 */
	@Override public void writeBoolean(boolean val) throws IOException {
		dos.writeBoolean(val);
	}

	@Override public void writeByte(int val) throws IOException {
		dos.writeByte(val);
	}

	@Override public void writeShort(int val) throws IOException {
		dos.writeShort(val);
	}

	@Override public void writeChar(int val) throws IOException {
		dos.writeChar(val);
	}

	@Override public void writeInt(int val) throws IOException {
		dos.writeInt(val);
	}

	@Override public void writeLong(long val) throws IOException {
		dos.writeLong(val);
	}

	@Override public void writeFloat(float val) throws IOException {
		dos.writeFloat(val);
	}

	@Override public void writeDouble(double val) throws IOException {
		dos.writeDouble(val);
	}

	@Override public void writeBytes(String str) throws IOException {
		dos.writeBytes(str);
	}

	@Override public void writeChars(String str) throws IOException {
		dos.writeChars(str);
	}

	@Override public void writeUTF(String str) throws IOException {
		dos.writeUTF(str);
	}

	/**
	 * Plain RandomAccessFile over the FPFile's underlying File, with none of the paging or
	 * encryption above.
	 */
	public static class PathAccessFile extends RandomAccessFile {

		public PathAccessFile(FPFile filePath, String mode) throws FileNotFoundException {
			super(filePath.getFile(), mode);
		}

		public PathAccessFile(String filePath, String mode) throws FileNotFoundException {
			this(new FPFile(filePath), mode);
		}
	}
}
