/*
 * Provides a double buffer backed either by a heap DoubleBuffer or by an EncryptedRandomAccessFile
 * region handled through helpers inherited from FileBackedBuffer. Every operation branches on the
 * buffer field: non-null takes the NIO path, and null takes the file path. The file path gets a
 * ByteBuffer from prepareOrReadSingle or prepareOrRead, encodes or decodes doubles on it, and for
 * writes hands it to finishWrite. equals, hashCode and compareTo read elements by absolute index,
 * so they work across both backings and mixed pairs.
 */
package com.valmelix.transformer.wrapper.buffers;

import com.valmelix.transformer.wrapper.EncryptedRandomAccessFile;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.DoubleBuffer;

public class DoubleBufferWrapper extends FileBackedBuffer implements Comparable {
    /**
     * Null for instances built on a file; every method tests this field to pick the NIO path or
     * the file path.
     */
    private DoubleBuffer buffer;

    /**
     * Raw Comparable bridge: the cast makes any argument that is not a DoubleBufferWrapper throw
     * ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        return compareTo((DoubleBufferWrapper) o);
    }

    DoubleBufferWrapper(DoubleBuffer buffer) {
        super(buffer);
        this.buffer = buffer;
    }

    DoubleBufferWrapper(EncryptedRandomAccessFile file, long uniqueID, int capacity, boolean readOnly, ByteOrder order) {
        super(8, file, uniqueID, capacity, readOnly, order);
    }

    @Override
    public DoubleBuffer getBuffer() {
        return buffer;
    }

    public static DoubleBufferWrapper allocate(int capacity) {
        return new DoubleBufferWrapper(DoubleBuffer.allocate(capacity));
    }

    public static DoubleBufferWrapper wrap(double[] array, int offset, int length) {
        return new DoubleBufferWrapper(DoubleBuffer.wrap(array, offset, length));
    }

    public static DoubleBufferWrapper wrap(double[] array) {
        return new DoubleBufferWrapper(DoubleBuffer.wrap(array));
    }

    /**
     * On the file path the view starts at newOffset() with newCapacity(). Unlike duplicate, the
     * result is not passed through setFrom.
     */
    public DoubleBufferWrapper slice() {
        if (buffer != null) {
            return new DoubleBufferWrapper(buffer.slice());
        } else {
            return new DoubleBufferWrapper(file, newOffset(), newCapacity(), readOnly, order);
        }
    }

    public DoubleBufferWrapper duplicate() {
        if (buffer != null) {
            return new DoubleBufferWrapper(buffer.duplicate());
        } else {
            // Shares file, offset and capacity with this buffer; setFrom(this) is applied to the
            // copy and its result is cast back to this type.
            return (DoubleBufferWrapper) new DoubleBufferWrapper(file, mOffset, capacity(), readOnly, order).setFrom(this);
        }
    }

    public DoubleBufferWrapper asReadOnlyBuffer() {
        if (buffer != null) {
            return new DoubleBufferWrapper(buffer.asReadOnlyBuffer());
        } else {
            return (DoubleBufferWrapper) new DoubleBufferWrapper(file, mOffset, capacity(), true, order).setFrom(this);
        }
    }

    public double get() {
        if (buffer != null) {
            return buffer.get();
        } else {
            // prepareOrReadSingle(false) supplies the ByteBuffer, and getDouble decodes the next
            // value from it.
            ByteBuffer mBuffer = prepareOrReadSingle(false);
            return mBuffer.getDouble();
        }
    }

    public DoubleBufferWrapper put(double value) {
        if (buffer != null) {
            buffer.put(value);
        } else {
            ByteBuffer mBuffer = prepareOrReadSingle(true);
            // putDouble returns the same ByteBuffer, so the encoded value reaches finishWrite in
            // one expression.
            finishWrite(mBuffer.putDouble(value));
        }
        return this;
    }

    public double get(int index) {
        if (buffer != null) {
            return buffer.get(index);
        } else {
            // file-backed: read at the index, then restore the position
            int currentPosition = position();
            try {
                position(index);
                return get();
            } finally {
                position(currentPosition);
            }
        }
    }

    public DoubleBufferWrapper put(int index, double value) {
        if (buffer != null) {
            buffer.put(index, value);
        } else {
            // Same save-and-restore as get(int): the finally block resets the position even if put
            // throws, so an absolute write leaves the relative position where it was.
            int currentPosition = position();
            try {
                position(index);
                return put(value);
            } finally {
                position(currentPosition);
            }
        }
        return this;
    }

    public DoubleBufferWrapper get(double[] dst, int offset, int length) {
        if (buffer != null) {
            buffer.get(dst, offset, length);
        } else {
            // The full dst length is passed with offset and length. The returned bytes are viewed
            // as doubles and copied into dst from offset for length elements.
            DoubleBuffer dBuffer = prepareOrRead(dst.length, offset, length, false).asDoubleBuffer();
            dBuffer.get(dst, offset, length);
        }
        return this;
    }

    public DoubleBufferWrapper get(double[] dst) {
        if (buffer != null) {
            buffer.get(dst);
        } else {
            get(dst, 0, dst.length);
        }
        return this;
    }

    /**
     * Copies src's remaining elements into this buffer and covers all four heap/file combinations.
     * A file-backed target always takes its bytes from prepareOrRead(amt, 0, amt, true) and ends
     * with finishWrite.
     */
    public DoubleBufferWrapper put(DoubleBufferWrapper src) {
        if (src.buffer != null) {
            if (buffer != null) {
                buffer.put(src.buffer);
            } else {
                int amt = src.remaining();
                // amt counts elements; for example, 5 doubles remaining in src gives
                // prepareOrRead(5, 0, 5, true).
                ByteBuffer bb = prepareOrRead(amt, 0, amt, true);
                DoubleBuffer mBuffer = bb.asDoubleBuffer();
                mBuffer.put(src.buffer);
                finishWrite(bb);
            }
        } else {
            int offset = src.remaining();
            if (buffer != null) {
                // A file-backed source is read through its own prepareOrRead with the write flag
                // false, then viewed as doubles for the heap put.
                ByteBuffer bb = src.prepareOrRead(offset, 0, offset, false);
                DoubleBuffer conv = bb.asDoubleBuffer();
                buffer.put(conv);
            } else {
                int amt = src.remaining();
                ByteBuffer bb = prepareOrRead(amt, 0, amt, true);
                DoubleBuffer mBuffer = bb.asDoubleBuffer();
                ByteBuffer srcBytes = src.prepareOrRead(amt, 0, amt, false);
                DoubleBuffer sBuffer = srcBytes.asDoubleBuffer();
                mBuffer.put(sBuffer);
                finishWrite(bb);
            }
        }
        return this;
    }

    public DoubleBufferWrapper put(double[] src, int offset, int length) {
        if (buffer != null) {
            buffer.put(src, offset, length);
        } else {
            // prepareOrRead gets true for writing. The doubles are encoded through a DoubleBuffer
            // view, and the underlying ByteBuffer, not the view, goes to finishWrite.
            ByteBuffer mBuffer = prepareOrRead(src.length, offset, length, true);
            DoubleBuffer dBuffer = mBuffer.asDoubleBuffer();
            dBuffer.put(src, offset, length);
            finishWrite(mBuffer);
        }
        return this;
    }

    public DoubleBufferWrapper put(double[] src) {
        if (buffer != null) {
            buffer.put(src);
        } else {
            put(src, 0, src.length);
        }
        return this;
    }

    @Override
    public boolean hasArray() {
        if (buffer != null) {
            return buffer.hasArray();
        } else {
            // File-backed data has no Java array behind it, so hasArray is false and array() and
            // arrayOffset() throw UnsupportedOperationException.
            return false;
        }
    }

    @Override
    public final double[] array() {
        if (buffer == null) {
            throw new UnsupportedOperationException();
        } else {
            return buffer.array();
        }
    }

    @Override
    public final int arrayOffset() {
        if (buffer == null) {
            throw new UnsupportedOperationException();
        } else {
            return buffer.arrayOffset();
        }
    }

    public DoubleBufferWrapper compact() {
        if (buffer != null) {
            buffer.compact();
        } else {
            doCompact();
        }
        return this;
    }

    @Override
    public boolean isDirect() {
        if (buffer != null) {
            return buffer.isDirect();
        } else {
            return true;
        }
    }

    @Override
    public String toString() {
        if (buffer != null) {
            return buffer.toString();
        } else {
            return "java.nio.DoubleBuffer, status: capacity=" + capacity() + " position=" + position() + " limit=" + limit();
        }
    }

    @Override
    public int hashCode() {
        if (buffer != null) {
            return buffer.hashCode();
        } else {
            // Matches DoubleBuffer.hashCode, so equal contents hash alike
            // whatever the backing.
            int h = 1;
            // p is read once; get(i) restores the position after each call, so p stays valid. For
            // example, 1.9 and 2.5 at indices 0 and 1 with limit 2 give h = 31*(31+2)+1 = 1024.
            int p = position();
            for (int i = limit() - 1; i >= p; i--) {
                h = 31 * h + (int) get(i);
            }
            return h;
        }
    }

    @Override
    public boolean equals(Object ob) {
        boolean ret = false;
        if (ob instanceof DoubleBufferWrapper) {
            DoubleBufferWrapper that = (DoubleBufferWrapper) ob;
            // Only remaining() must match; positions may differ, because pairs are taken backward
            // from each buffer's own limit.
            if (this.remaining() == that.remaining()) {
                int p = this.position();
                ret = true;
                for (int i = this.limit() - 1, j = that.limit() - 1; i >= p; i--, j--) {
                    double v1 = this.get(i);
                    double v2 = that.get(j);
                    if (v1 == v2) {
                        continue;
                    }
                    // two NaNs count as equal
                    if ((v1 != v1) && (v2 != v2)) {
                        continue;
                    }
                    ret = false;
                    break;
                }
            }
        }
        return ret;
    }

    public int compareTo(DoubleBufferWrapper that) {
        // n is where the shorter remaining run ends in this buffer. For example, position 2 with
        // remaining 3 against remaining 5 gives n = 5, so three pairs are compared.
        int n = this.position() + Math.min(this.remaining(), that.remaining());
        for (int i = this.position(), j = that.position(); i < n; i++, j++) {
            double v1 = this.get(i);
            double v2 = that.get(j);
            if (v1 == v2) {
                continue;
            }
            if ((v1 != v1) && (v2 != v2)) {
                continue;
            }
            // v2 != v2 holds only for NaN, so any number sorts before NaN.
            if (v1 < v2 || v2 != v2) {
                return -1;
            }
            // Reached also when v1 is NaN, so NaN sorts after any number.
            return +1;
        }
        // If every compared pair matched, the buffer with fewer remaining elements sorts first;
        // for example, 3 against 5 returns -2.
        return this.remaining() - that.remaining();
    }

    public final ByteOrder order() {
        if (buffer != null) {
            return buffer.order();
        } else {
            // The file path reports the order fixed at construction, which slice, duplicate and
            // asReadOnlyBuffer pass on.
            return order;
        }
    }
}
