/*
 * Gives one read, write, seek and lock interface over a file that is backed either by a
 * FileChannel with its FileDescriptor or by a RandomAccessFile opened here. One of the two init
 * methods must run before any other call. Each init stores one backing and nulls the other, and
 * every later method tests mFileChannel for null to choose the channel path or the
 * RandomAccessFile path. On the channel path, single-byte and array reads go through short-lived
 * ByteBuffers, while the RandomAccessFile path calls the matching method directly. readFully,
 * skipBytes and the whole-array overloads are built on the offset-and-count methods.
 */
package com.valmelix.transformer.wrapper;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.channels.FileChannel;

/**
 * Common code for random access files that are backed either by a
 * FileChannel or by a plain RandomAccessFile.
 */
public abstract class AbstractRandomAccessFile implements DataOutput, java.io.Closeable, DataInput {

    /* We will wrap either this FileChannel or mOrigRAF */
    private FileChannel mFileChannel; // non-null when backed by a FileChannel

    /**
     * getOrigFD returns this instead of looking a descriptor up from the channel; the
     * RandomAccessFile init leaves it unchanged, but it is read only while mFileChannel is
     * non-null.
     */
    private FileDescriptor mFileChannelFD; // the FileDescriptor for the mFileChannel

    /**
     * Opened by init(FPFile, String) with the caller's mode string, which RandomAccessFile accepts
     * as "r", "rw", "rws" or "rwd".
     */
    private RandomAccessFile mOrigRAF; // non-null when backed by a RandomAccessFile

    /*
     * Can't be instantiated, just subclassed (package access).
     */
    AbstractRandomAccessFile() {
    }

    /*
     * Init this object using a FileChannel.
     */
    public void init(final FileChannel encryptedChannel, final FileDescriptor fdChannel) {
        this.mFileChannel = encryptedChannel;
        this.mFileChannelFD = fdChannel;
        // Clearing the other backing makes every later method take the channel path.
        this.mOrigRAF = null;
    }

    /*
     * Init using a RandomAccessFile on the given file.
     */
    public void init(final FPFile file, final String mode) throws java.io.FileNotFoundException {
        // A file whose getFile() is null cannot be opened, so it is rejected before any field
        // changes.
        if (file.getFile() == null) {
            throw new FileNotFoundException("File: " + file);
        }
        this.mFileChannel = null;
        // The RandomAccessFile constructor can itself throw FileNotFoundException, for example
        // with mode "r" on a file that does not exist.
        this.mOrigRAF = new RandomAccessFile(file.getFile(), mode);
    }

    public java.io.FileDescriptor getOrigFD() {
        try {
            // An IOException from RandomAccessFile.getFD() becomes a null return instead of being
            // thrown.
            return mFileChannel != null ? mFileChannelFD : mOrigRAF.getFD();
        } catch (final java.io.IOException e) {
            return null;
        }
    }

    java.nio.channels.FileChannel getInternalChannel() {
        // On the RandomAccessFile path this is the channel RandomAccessFile supplies, which shares
        // its file position, so locks and flushes act on the same open file.
        return mFileChannel != null ? mFileChannel : mOrigRAF.getChannel();
    }

    java.nio.channels.FileLock lock(final boolean tryLock,
                                    final long start,
                                    final long length,
                                    final boolean shared)
            throws java.io.IOException {
        final java.nio.channels.FileChannel fChannel = getInternalChannel();
        if (fChannel == null) {
            throw new java.io.IOException("null channel in FPRandomAccessFile");
        }
        // tryLock returns null at once when another program holds an overlapping lock, while lock
        // blocks until the region is free.
        return tryLock ? fChannel.tryLock(start, length, shared) : fChannel
                .lock(start, length, shared);
    }

    public void flush(final boolean metaData) throws java.io.IOException {
        if (mFileChannel != null) {
            // force(true) also writes file metadata such as the modification time, and
            // force(false) writes only the content.
            mFileChannel.force(metaData);
        } else {
            mOrigRAF.getChannel().force(metaData);
        }
    }

    public int read() throws java.io.IOException {
        if (mFileChannel != null) {
            java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(1);
            // A count below 1 covers both -1 at end of file and a read of zero bytes, and both
            // report -1.
            if (mFileChannel.read(b) < 1) {
                return -1;
            }
            ((Buffer) b).rewind();
            // Masking maps the signed byte into 0..255, so byte 0xFF returns 255 rather than the
            // end-of-file value -1.
            return b.get() & 0xff;
        } else {
            return mOrigRAF.read();
        }
    }

    public int read(final byte[] buffer, final int byteOffset, final int byteCount)
            throws java.io.IOException {

        if (buffer == null) {
            throw new NullPointerException();
        }

        // Offset and count must be non-negative and fit the array: a 10-byte array accepts offset
        // 4 with count 6 but rejects offset 5 with count 6.
        if (byteOffset < 0 || byteCount < 0 || byteCount + byteOffset > buffer.length) {
            throw new IndexOutOfBoundsException();
        }

        // A zero-length request returns 0 without touching the file, so it never reports end of
        // file.
        if (byteCount == 0) {
            return 0;
        }

        if (mFileChannel != null) {
            java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(byteCount);
            // ret is the channel's own count, -1 at end of file, and it is what the caller
            // receives.
            int ret = mFileChannel.read(b);
            ((Buffer) b).rewind();
            b.get(buffer, byteOffset, byteCount);
            return ret;
        } else {
            return mOrigRAF.read(buffer, byteOffset, byteCount);
        }
    }

    public int read(final byte[] buffer) throws java.io.IOException {
        return read(buffer, 0, buffer.length);
    }

/// available/////////////////////////////////////////////
    /*
     * Bytes available to read from the current position.
     */
    public int available() throws java.io.IOException {
        // Counts the bytes from the current position to the end: size 100 at position 30 gives 70.
        return (int) (mFileChannel != null ?
                mFileChannel.size() - mFileChannel.position() : mOrigRAF.length() - mOrigRAF.getFilePointer());

    }

/// Write ////////////////////////////////////////////////

    @Override
    public void write(final int oneByte) throws java.io.IOException {
        if (mFileChannel != null) {
            java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(1);
            b.put((byte) oneByte);
            ((Buffer) b).flip();
            mFileChannel.write(b);
        } else {
            mOrigRAF.write(oneByte);
        }
    }

    @Override
    public void write(final byte[] buffer, final int offset, final int count)
            throws java.io.IOException {
        if (buffer == null) {
            throw new NullPointerException();
        }

        if (offset < 0 || count < 0 || offset + count > buffer.length) {
            throw new IndexOutOfBoundsException();
        }

        if (count == 0) {
            return;
        }

        if (mFileChannel != null) {
            // wrap exposes only buffer[offset, offset+count) to the channel, without copying the
            // array.
            mFileChannel.write(java.nio.ByteBuffer.wrap(buffer, offset, count));
        } else {
            mOrigRAF.write(buffer, offset, count);
        }
    }

    @Override
    public void write(final byte[] buffer) throws java.io.IOException {
        write(buffer, 0, buffer.length);
    }

/// FilePointer //////////////////////////////////////////
    public long getFilePointer() throws java.io.IOException {
        return mFileChannel != null ? mFileChannel.position() : mOrigRAF
                .getFilePointer();
    }

/// seek//////////////////////////////////////////////////
    public void seek(final long pos) throws java.io.IOException {
        if (mFileChannel != null) {
            // A channel position beyond the end is allowed; the size grows only when something is
            // later written there.
            mFileChannel.position(pos);
        } else {
            mOrigRAF.seek(pos);
        }
    }

    public long length() throws java.io.IOException {
        return mFileChannel != null ? mFileChannel.size() : mOrigRAF.length();
    }

    public void setLength(final long newLength) throws java.io.IOException {
        if (mFileChannel != null) {
            // FileChannel.truncate only shrinks a file and leaves it unchanged when newLength is
            // not smaller, while RandomAccessFile.setLength also extends it.
            mFileChannel.truncate(newLength);
        } else {
            mOrigRAF.setLength(newLength);
        }
    }

    @Override
    public void close() throws java.io.IOException {
        // Only the active backing is closed; on the RandomAccessFile path this also closes the
        // channel that getInternalChannel returned.
        if (mFileChannel != null) {
            mFileChannel.close();
        } else {
            mOrigRAF.close();
        }
    }

    @Override
    public void readFully(final byte[] buffer, final int offset, final int count)
            throws java.io.IOException {
        // Only one read call is made, so any other count, including -1 at end of file, raises
        // EOFException.
        final int numberRead = read(buffer, offset, count);
        if (numberRead != count) {
            throw new java.io.EOFException();
        }
    }

    @Override
    public void readFully(final byte[] buffer) throws java.io.IOException {
        readFully(buffer, 0, buffer.length);
    }

    @Override
    public int skipBytes(final int count) throws java.io.IOException {
        // The result fits back into an int because the channel path skips exactly n and the other
        // path returns at most n.
        return (int) skipBytes((long) count);
    }

    public long skipBytes(long n) throws java.io.IOException {
        // For the channel path the bytes skipped are the new position less the old one.
        if (mFileChannel != null) {
            final long start = mFileChannel.position();
            // From position 10 with n 5 this gives 15 - 10 = 5, even when 15 lies past the end of
            // the file.
            return mFileChannel.position(start + n).position() - start;
        }
        // RandomAccessFile.skipBytes stops at end of file: with length 100 and position 95,
        // skipping 10 returns 5.
        return mOrigRAF.skipBytes((int) n);
    }
}
