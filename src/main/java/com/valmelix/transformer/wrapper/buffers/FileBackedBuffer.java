/*
 * Mirrors java.nio.Buffer state over a region of an EncryptedRandomAccessFile: position, limit,
 * capacity and mark count elements of unitSize bytes, and element 0 lies at byte mOffset.
 * Subclasses read through prepareOrRead, which fills an array from the current position and
 * advances it. For writes they fill the zeroed array that prepareOrRead returns and pass it to
 * finishWrite. The Buffer-wrapping constructor instead delegates all cursor state to mBuffer.
 */
package com.valmelix.transformer.wrapper.buffers;

import com.valmelix.logger.AppLog;
import com.valmelix.transformer.wrapper.EncryptedRandomAccessFile;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.InvalidMarkException;
import java.nio.ReadOnlyBufferException;

public abstract class FileBackedBuffer {

    /**
     * Marks the absent mark; reset rejects this value with InvalidMarkException.
     */
    private static final int UNSET_MARK = -1;

    /**
     * Bytes per element; newOffset multiplies element indexes by it to get file byte offsets.
     */
    protected final int unitSize;
    protected EncryptedRandomAccessFile file;
    protected long mOffset;
    protected boolean readOnly;
    protected ByteOrder order;
    private final int capacity;
    private int limit;
    private int mark = UNSET_MARK;
    private int position;
    private Buffer mBuffer;


    protected FileBackedBuffer(int unitSize, EncryptedRandomAccessFile rand,
                               long offset, int capacity,
                               boolean isReadOnly, ByteOrder order) {

        if (capacity < 0) {
            throw new IllegalArgumentException();
        }

        this.unitSize = unitSize;
        file = rand;
        mOffset = offset;
        this.capacity = capacity;
        limit = capacity;
        readOnly = isReadOnly;
        this.order = order;
    }


    /**
     * In this form capacity and unitSize are -1 and file is null, so the file helpers do not
     * apply; doCompact refuses this form explicitly.
     */
    FileBackedBuffer(Buffer buffer) {
        mBuffer = buffer;
        capacity = -1;
        unitSize = -1;
    }


    /**
     * Copies only the limit, position and mark, not the file, offset or order.
     */
    protected FileBackedBuffer setFrom(FileBackedBuffer that) {
        limit = that.limit;
        position = that.position;
        mark = that.mark;
        return this;
    }


    protected void doCompact() {
        if (mBuffer != null) {
            throw new IllegalStateException();
        }

        if (readOnly) {
            throw new ReadOnlyBufferException();
        }

        // The read must come before clear, because it uses the current position. Example: capacity
        // 10, position 7, limit 10 copies elements 7–9 to 0–2, and finishWrite leaves position at
        // 3.
        int remaining = remaining();
        ByteBuffer buffer = prepareOrRead(remaining, 0, remaining, false);
        clear();
        ByteBuffer buffer2 = prepareOrRead(remaining, 0, remaining, true);
        finishWrite(buffer2.put(buffer));
        // Ensure the correct limit is set after the clear operation.
        limit = capacity;
        // Leaves the mark undefined.
        mark = UNSET_MARK;
    }


    protected void finishWrite(ByteBuffer rafBytes) {
        // A value of -1 means getFilePointer never returned, so finally skips the seek; otherwise
        // the file pointer is restored. IOExceptions are logged, not thrown, and position then
        // stays unchanged.
        long where = -1;
        try {
            byte[] data = rafBytes.array();
            where = file.getFilePointer();
            file.seek( newOffset());
            file.write(data);
            // Advances by whole elements: 8 bytes with unitSize 4 gives 2.
            position += data.length / unitSize;
        } catch (IOException e) {
            AppLog.printStackTrace(e);
        } finally {
            try {
                if (where != -1) {
                    file.seek(where);
                }
            } catch (IOException e) {
                AppLog.printStackTrace(e);
            }
        }
    }


    protected ByteBuffer prepareOrReadSingle(boolean isWrite) {
        return prepareOrReadSingle(unitSize, isWrite);
    }


    protected ByteBuffer prepareOrReadSingle(int unitSize2, boolean isWrite) {
        // Reads or prepares one value of unitSize2 bytes, so a byte buffer can handle a wider
        // value that spans several positions.
        return prepareOrRead(unitSize2, 1, 0, 1, isWrite);
    }


    protected ByteBuffer prepareOrRead(int destinationStart, int sourceStart,
                                       int elementCount, boolean isWrite) {
        return prepareOrRead(unitSize, destinationStart, sourceStart, elementCount, isWrite);
    }


    protected ByteBuffer prepareOrRead(int unitSize2, int destinationStart,
                                       int sourceStart, int elementCount, boolean isWrite) {

        if (isWrite && readOnly) {
            throw new ReadOnlyBufferException();
        }

        if (sourceStart < 0 || elementCount < 0) {
            throw new IndexOutOfBoundsException();
        }

        // The check counts in this buffer's elements. Example: unitSize 1 and unitSize2 4 give 4
        // positions; at position 7 with limit 10, 11 > 10 fails.
        if (elementCount * unitSize2 / unitSize + position > limit) {
            throw isWrite ? new BufferOverflowException() : new BufferUnderflowException();
        }

        // For writes, the zeroed array is returned for the caller to fill and hand to finishWrite;
        // position is unchanged until then.
        byte[] data = new byte[elementCount * unitSize2];
        if (!isWrite) {
            long where = -1;
            try {
                where = file.getFilePointer();
                file.seek(newOffset());
                file.readFully(data);
                // If reading fails, the error is logged and the array is still returned while
                // position stays put.
                position += data.length / unitSize;
            } catch (IOException e) {
                AppLog.printStackTrace(e);
            } finally {
                try {
                    if (where != -1) {
                        file.seek(where);
                    }
                } catch (IOException e) {
                    AppLog.printStackTrace(e);
                }
            }
        }
        return ByteBuffer.wrap(data).order(order);
    }


    // ========================================================================
    //      Details
    // ========================================================================


    public abstract Object array();
    public abstract int arrayOffset();
    public abstract Buffer getBuffer();
    public abstract boolean hasArray();
    public abstract boolean isDirect();


    public final int capacity() {
        return mBuffer != null
                ? mBuffer.capacity()
                : capacity;
    }


    public final int position() {
        return mBuffer != null
                ? mBuffer.position()
                : position;
    }


    public final FileBackedBuffer position(int pos) {
        if (mBuffer != null) {
            mBuffer.position(pos);
        } else {
            // The position must stay within 0..limit, and a mark beyond the new position is
            // dropped, as in java.nio.Buffer.
            if (pos < 0 || pos > limit) {
                throw new IllegalArgumentException();
            }
            position = pos;
            if (mark > position) {
                mark = UNSET_MARK;
            }
        }
        return this;
    }


    public final int limit() {
        return mBuffer != null
                ? mBuffer.limit()
                : limit;
    }


    public final FileBackedBuffer limit(int lim) {
        if (mBuffer != null) {
            mBuffer.limit(lim);
        } else {
            // The limit must stay within 0..capacity; position is pulled back to it and a mark
            // past it is dropped.
            if (lim < 0 || lim > capacity) {
                throw new IllegalArgumentException();
            }
            limit = lim;
            if (position > limit) {
                position = limit;
            }
            if (mark > limit) {
                mark = UNSET_MARK;
            }
        }
        return this;
    }


    public final FileBackedBuffer mark() {
        if (mBuffer != null) {
            mBuffer.mark();
        } else {
            mark = position;
        }
        return this;
    }


    public final FileBackedBuffer reset() {
        if (mBuffer != null) {
            mBuffer.reset();
        } else {
            if (mark == UNSET_MARK) {
                throw new InvalidMarkException();
            }
            position = mark;
        }
        return this;
    }


    public final FileBackedBuffer clear() {
        if (mBuffer != null) {
            mBuffer.clear();
        } else {
            position = 0;
            limit = capacity;
            mark = UNSET_MARK;
        }
        return this;
    }


    public final FileBackedBuffer flip() {
        if (mBuffer != null) {
            mBuffer.flip();
        } else {
            limit = position;
            position = 0;
            mark = UNSET_MARK;
        }
        return this;
    }


    public final FileBackedBuffer rewind() {
        if (mBuffer != null) {
            mBuffer.rewind();
        } else {
            position = 0;
            mark = UNSET_MARK;
        }
        return this;
    }


    public final int remaining() {
        return mBuffer != null
                ? mBuffer.remaining()
                : limit - position;
    }


    public final boolean hasRemaining() {
        return mBuffer != null
                ? mBuffer.hasRemaining()
                : position < limit;
    }


    protected long newOffset() {
        return newOffset(position);
    }


    protected long newOffset(int index) {
        // Example: mOffset 100, unitSize 4, index 3 gives 112. The long conversion makes the
        // multiplication 64-bit.
        return mOffset + index * BigInteger.valueOf(unitSize).longValue();
    }


    protected int newCapacity() {
        return limit() - position();
    }


    /**
     * Valid only for byte-sized units, and partial items are dropped: limit 10, position 2,
     * newItemSize 4 gives 2.
     */
    protected int newCapacity(int newItemSize) {
        if (unitSize != 1) {
            throw new IllegalStateException();
        }
        return (limit() - position()) / newItemSize;
    }


    public boolean isReadOnly() {
        return mBuffer != null
                ? mBuffer.isReadOnly()
                : readOnly;
    }

}
