/*
 * Provides an int buffer backed either by a heap IntBuffer or by an EncryptedRandomAccessFile
 * region handled through inherited FileBackedBuffer helpers. The buffer field decides each call:
 * non-null delegates to NIO, and null uses a ByteBuffer from prepareOrReadSingle or prepareOrRead,
 * with writes ending in finishWrite. Absolute access on the file path saves the position, moves it
 * to the index and restores it in finally. equals, hashCode and compareTo read by absolute index,
 * so they work across both backings.
 */
package com.valmelix.transformer.wrapper.buffers;

import com.valmelix.transformer.wrapper.EncryptedRandomAccessFile;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

public class IntBufferWrapper extends FileBackedBuffer implements Comparable {
    /**
     * Null for file-built instances; every method branches on it to pick the NIO path or the file
     * path.
     */
    private IntBuffer buffer;

    /**
     * Raw Comparable bridge: the cast makes any argument that is not an IntBufferWrapper throw
     * ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        return compareTo((IntBufferWrapper) o);
    }

    IntBufferWrapper(IntBuffer buffer) {
        super(buffer);
        this.buffer = buffer;
    }

    IntBufferWrapper(EncryptedRandomAccessFile file, long uniqueID, int capacity, boolean readOnly, ByteOrder order) {
        super(4, file, uniqueID, capacity, readOnly, order);
    }

    @Override
    public IntBuffer getBuffer() {
        return buffer;
    }

    public static IntBufferWrapper allocate(int capacity) {
        return new IntBufferWrapper(IntBuffer.allocate(capacity));
    }

    public static IntBufferWrapper wrap(int[] array, int offset, int length) {
        return new IntBufferWrapper(IntBuffer.wrap(array, offset, length));
    }

    public static IntBufferWrapper wrap(int[] array) {
        return new IntBufferWrapper(IntBuffer.wrap(array));
    }

    public IntBufferWrapper slice() {
        if (buffer != null) {
            return new IntBufferWrapper(buffer.slice());
        } else {
            // The file-path slice starts at newOffset() with newCapacity(), without the setFrom
            // step that duplicate uses.
            return new IntBufferWrapper(file, newOffset(), newCapacity(), readOnly, order);
        }
    }

    public IntBufferWrapper duplicate() {
        if (buffer != null) {
            return new IntBufferWrapper(buffer.duplicate());
        } else {
            // Shares file, offset and capacity with this buffer, then setFrom(this) is applied and
            // the result is cast back.
            return (IntBufferWrapper) new IntBufferWrapper(file, mOffset, capacity(), readOnly, order).setFrom(this);
        }
    }

    public IntBufferWrapper asReadOnlyBuffer() {
        if (buffer != null) {
            return new IntBufferWrapper(buffer.asReadOnlyBuffer());
        } else {
            // As duplicate, but with readOnly forced to true.
            return (IntBufferWrapper) new IntBufferWrapper(file, mOffset, capacity(), true, order).setFrom(this);
        }
    }

    public int get() {
        if (buffer != null) {
            return buffer.get();
        } else {
            // prepareOrReadSingle(false) provides the ByteBuffer, and getInt decodes the next
            // value from it.
            ByteBuffer mBuffer = prepareOrReadSingle(false);
            return mBuffer.getInt();
        }
    }

    public IntBufferWrapper put(int value) {
        if (buffer != null) {
            buffer.put(value);
        } else {
            ByteBuffer mBuffer = prepareOrReadSingle(true);
            // putInt returns the same ByteBuffer, which goes straight to finishWrite.
            finishWrite(mBuffer.putInt(value));
        }
        return this;
    }

    public int get(int index) {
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

    public IntBufferWrapper put(int index, int value) {
        if (buffer != null) {
            buffer.put(index, value);
        } else {
            // The saved position is restored in finally even if put throws, so an absolute write
            // leaves relative access unchanged.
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

    public IntBufferWrapper get(int[] dst, int offset, int length) {
        if (buffer != null) {
            buffer.get(dst, offset, length);
        } else {
            // The bytes from prepareOrRead are viewed as ints and copied into dst from offset for
            // length elements.
            IntBuffer dBuffer = prepareOrRead(dst.length, offset, length, false).asIntBuffer();
            dBuffer.get(dst, offset, length);
        }
        return this;
    }

    public IntBufferWrapper get(int[] dst) {
        if (buffer != null) {
            buffer.get(dst);
        } else {
            get(dst, 0, dst.length);
        }
        return this;
    }

    /**
     * Covers all four heap/file combinations. A file target always takes its bytes from
     * prepareOrRead(amt, 0, amt, true) and ends with finishWrite.
     */
    public IntBufferWrapper put(IntBufferWrapper src) {
        if (src.buffer != null) {
            if (buffer != null) {
                buffer.put(src.buffer);
            } else {
                // amt counts ints; for example, 6 remaining in src gives prepareOrRead(6, 0, 6,
                // true).
                int amt = src.remaining();
                ByteBuffer bb = prepareOrRead(amt, 0, amt, true);
                IntBuffer mBuffer = bb.asIntBuffer();
                mBuffer.put(src.buffer);
                finishWrite(bb);
            }
        } else {
            int offset = src.remaining();
            if (buffer != null) {
                // The file-backed source uses its own prepareOrRead with write flag false, viewed
                // as ints for the heap put.
                ByteBuffer bb = src.prepareOrRead(offset, 0, offset, false);
                IntBuffer conv = bb.asIntBuffer();
                buffer.put(conv);
            } else {
                int amt = src.remaining();
                ByteBuffer bb = prepareOrRead(amt, 0, amt, true);
                IntBuffer mBuffer = bb.asIntBuffer();
                ByteBuffer srcBytes = src.prepareOrRead(amt, 0, amt, false);
                IntBuffer sBuffer = srcBytes.asIntBuffer();
                mBuffer.put(sBuffer);
                finishWrite(bb);
            }
        }
        return this;
    }

    public IntBufferWrapper put(int[] src, int offset, int length) {
        if (buffer != null) {
            buffer.put(src, offset, length);
        } else {
            // The ints are encoded through an IntBuffer view; the underlying ByteBuffer, not the
            // view, is passed to finishWrite.
            ByteBuffer mBuffer = prepareOrRead(src.length, offset, length, true);
            IntBuffer dBuffer = mBuffer.asIntBuffer();
            dBuffer.put(src, offset, length);
            finishWrite(mBuffer);
        }
        return this;
    }

    public IntBufferWrapper put(int[] src) {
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
            // No Java array backs file data, so array() and arrayOffset() throw
            // UnsupportedOperationException on that path.
            return false;
        }
    }

    @Override
    public final int[] array() {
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

    public IntBufferWrapper compact() {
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
            return "java.nio.IntBuffer, status: capacity=" + capacity() + " position=" + position() + " limit=" + limit();
        }
    }

    @Override
    public int hashCode() {
        if (buffer != null) {
            return buffer.hashCode();
        } else {
            int h = 1;
            // position() stays fixed across passes because get(i) restores it. For example, values
            // 3 and 4 at indices 0 and 1 with limit 2 give h = 31*(31+4)+3 = 1088.
            for (int i = limit() - 1; i >= position(); i--) {
                // Combines the values from the limit down with multiplier 31, overflowing silently,
                // to match IntBuffer.hashCode.
                h = 31 * h + get(i);
            }
            return h;
        }
    }

    @Override
    public boolean equals(Object ob) {
        boolean ret = false;
        if (ob instanceof IntBufferWrapper) {
            IntBufferWrapper that = (IntBufferWrapper) ob;
            // Remaining counts must match; pairs run backward from each buffer's own limit, so
            // positions may differ. Plain == is enough here because ints have no NaN.
            if (this.remaining() == that.remaining()) {
                int p = this.position();
                ret = true;
                for (int i = this.limit() - 1, j = that.limit() - 1; i >= p; i--, j--) {
                    int v1 = this.get(i);
                    int v2 = that.get(j);
                    if (v1 == v2) {
                        continue;
                    }
                    ret = false;
                    break;
                }
            }
        }
        return ret;
    }

    public int compareTo(IntBufferWrapper that) {
        // n is where the shorter remaining run ends in this buffer; for example, position 0 with
        // remaining 3 against remaining 2 gives n = 2.
        int n = this.position() + Math.min(this.remaining(), that.remaining());
        for (int i = this.position(), j = that.position(); i < n; i++, j++) {
            int v1 = this.get(i);
            int v2 = that.get(j);
            if (v1 == v2) {
                continue;
            }
            // The values already differ, so exactly one of these two branches returns and the loop
            // never passes an unequal pair.
            if (v1 < v2) {
                return -1;
            }
            if (v1 > v2) {
                return +1;
            }
        }
        // With all compared pairs equal, the shorter remaining run sorts first; for example, 3
        // against 2 returns 1.
        return this.remaining() - that.remaining();
    }

    public final ByteOrder order() {
        if (buffer != null) {
            return buffer.order();
        } else {
            return order;
        }
    }
}
