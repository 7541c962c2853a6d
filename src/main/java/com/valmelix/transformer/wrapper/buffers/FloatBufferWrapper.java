/*
 * Provides a float buffer backed either by a heap FloatBuffer or by an EncryptedRandomAccessFile
 * region managed through FileBackedBuffer helpers. Each method checks the buffer field: non-null
 * delegates to NIO, and null works on a ByteBuffer obtained from prepareOrReadSingle or
 * prepareOrRead, with writes completed by finishWrite. Absolute get and put on the file path move
 * the shared position temporarily and restore it in finally blocks. Comparison, equality and
 * hashing read by absolute index, so mixed heap/file pairs compare value by value.
 */
package com.valmelix.transformer.wrapper.buffers;

import com.valmelix.transformer.wrapper.EncryptedRandomAccessFile;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class FloatBufferWrapper extends FileBackedBuffer implements Comparable {
    /**
     * Null when the instance was built on a file; that null selects the file path in every method.
     */
    private FloatBuffer buffer;

    /**
     * Raw Comparable entry point: the cast makes any argument that is not a FloatBufferWrapper
     * throw ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        return compareTo((FloatBufferWrapper) o);
    }

    FloatBufferWrapper(FloatBuffer buffer) {
        super(buffer);
        this.buffer = buffer;
    }

    FloatBufferWrapper(EncryptedRandomAccessFile file, long uniqueID, int capacity, boolean readOnly, ByteOrder order) {
        super(4, file, uniqueID, capacity, readOnly, order);
    }

    @Override
    public FloatBuffer getBuffer() {
        return buffer;
    }

    public static FloatBufferWrapper allocate(int capacity) {
        return new FloatBufferWrapper(FloatBuffer.allocate(capacity));
    }

    public static FloatBufferWrapper wrap(float[] array, int offset, int length) {
        return new FloatBufferWrapper(FloatBuffer.wrap(array, offset, length));
    }

    public static FloatBufferWrapper wrap(float[] array) {
        return new FloatBufferWrapper(FloatBuffer.wrap(array));
    }

    public FloatBufferWrapper slice() {
        if (buffer != null) {
            return new FloatBufferWrapper(buffer.slice());
        } else {
            // The file-path slice begins at newOffset() with newCapacity() and does not go through
            // setFrom, unlike duplicate.
            return new FloatBufferWrapper(file, newOffset(), newCapacity(), readOnly, order);
        }
    }

    public FloatBufferWrapper duplicate() {
        if (buffer != null) {
            return new FloatBufferWrapper(buffer.duplicate());
        } else {
            // Shares file, offset and capacity with this buffer, then applies setFrom(this) and
            // casts the result back to this type.
            return (FloatBufferWrapper) new FloatBufferWrapper(file, mOffset, capacity(), readOnly, order).setFrom(this);
        }
    }

    public FloatBufferWrapper asReadOnlyBuffer() {
        if (buffer != null) {
            return new FloatBufferWrapper(buffer.asReadOnlyBuffer());
        } else {
            // As duplicate, but with readOnly forced to true.
            return (FloatBufferWrapper) new FloatBufferWrapper(file, mOffset, capacity(), true, order).setFrom(this);
        }
    }

    public float get() {
        if (buffer != null) {
            return buffer.get();
        } else {
            // prepareOrReadSingle(false) yields the ByteBuffer, and getFloat decodes the next
            // value from it.
            ByteBuffer mBuffer = prepareOrReadSingle(false);
            return mBuffer.getFloat();
        }
    }

    public FloatBufferWrapper put(float value) {
        if (buffer != null) {
            buffer.put(value);
        } else {
            ByteBuffer mBuffer = prepareOrReadSingle(true);
            // putFloat returns the same ByteBuffer, so it goes to finishWrite directly.
            finishWrite(mBuffer.putFloat(value));
        }
        return this;
    }

    public float get(int index) {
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

    public FloatBufferWrapper put(int index, float value) {
        if (buffer != null) {
            buffer.put(index, value);
        } else {
            // The finally block restores the saved position even if put throws, so an absolute
            // write does not shift relative reads and writes.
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

    public FloatBufferWrapper get(float[] dst, int offset, int length) {
        if (buffer != null) {
            buffer.get(dst, offset, length);
        } else {
            // prepareOrRead receives dst.length, offset and length. Its bytes are viewed as floats
            // and copied into dst from offset for length elements.
            FloatBuffer dBuffer = prepareOrRead(dst.length, offset, length, false).asFloatBuffer();
            dBuffer.get(dst, offset, length);
        }
        return this;
    }

    public FloatBufferWrapper get(float[] dst) {
        if (buffer != null) {
            buffer.get(dst);
        } else {
            get(dst, 0, dst.length);
        }
        return this;
    }

    /**
     * Handles all four heap/file pairings of source and target. A file target always gets bytes
     * from prepareOrRead(amt, 0, amt, true) and finishes with finishWrite.
     */
    public FloatBufferWrapper put(FloatBufferWrapper src) {
        if (src.buffer != null) {
            if (buffer != null) {
                buffer.put(src.buffer);
            } else {
                // amt is in elements; for example, 4 floats remaining gives prepareOrRead(4, 0, 4,
                // true).
                int amt = src.remaining();
                ByteBuffer bb = prepareOrRead(amt, 0, amt, true);
                FloatBuffer mBuffer = bb.asFloatBuffer();
                mBuffer.put(src.buffer);
                finishWrite(bb);
            }
        } else {
            int offset = src.remaining();
            if (buffer != null) {
                // A file-backed source is read via its own prepareOrRead with write flag false,
                // and the bytes are viewed as floats before the heap put.
                ByteBuffer bb = src.prepareOrRead(offset, 0, offset, false);
                FloatBuffer conv = bb.asFloatBuffer();
                buffer.put(conv);
            } else {
                int amt = src.remaining();
                ByteBuffer bb = prepareOrRead(amt, 0, amt, true);
                FloatBuffer mBuffer = bb.asFloatBuffer();
                // Both sides are float views over ByteBuffers from prepareOrRead, so amt elements
                // move from the source bytes into the target bytes before finishWrite.
                ByteBuffer srcBytes = src.prepareOrRead(amt, 0, amt, false);
                FloatBuffer sBuffer = srcBytes.asFloatBuffer();
                mBuffer.put(sBuffer);
                finishWrite(bb);
            }
        }
        return this;
    }

    public FloatBufferWrapper put(float[] src, int offset, int length) {
        if (buffer != null) {
            buffer.put(src, offset, length);
        } else {
            // The floats are encoded through a FloatBuffer view, and the underlying ByteBuffer is
            // what finishWrite receives.
            ByteBuffer mBuffer = prepareOrRead(src.length, offset, length, true);
            FloatBuffer dBuffer = mBuffer.asFloatBuffer();
            dBuffer.put(src, offset, length);
            finishWrite(mBuffer);
        }
        return this;
    }

    public FloatBufferWrapper put(float[] src) {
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
            // File-backed data has no Java array, so this is false, and array() and arrayOffset()
            // throw UnsupportedOperationException.
            return false;
        }
    }

    @Override
    public final float[] array() {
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

    public FloatBufferWrapper compact() {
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
            // Always true on the file path, consistent with hasArray returning false there.
            return true;
        }
    }

    @Override
    public String toString() {
        if (buffer != null) {
            return buffer.toString();
        } else {
            return "java.nio.FloatBuffer, status: capacity=" + capacity() + " position=" + position() + " limit=" + limit();
        }
    }

    @Override
    public int hashCode() {
        if (buffer != null) {
            return buffer.hashCode();
        } else {
            int h = 1;
            // position() is re-read on each pass; it stays fixed because get(i) restores it. For
            // example, 1.9f and 2.5f at indices 0 and 1 with limit 2 give h = 31*(31+2)+1 = 1024.
            for (int i = limit() - 1; i >= position(); i--) {
                // Folds the int-cast values from the limit down to match FloatBuffer.hashCode.
                h = 31 * h + (int) get(i);
            }
            return h;
        }
    }

    @Override
    public boolean equals(Object ob) {
        boolean ret = false;
        if (ob instanceof FloatBufferWrapper) {
            FloatBufferWrapper that = (FloatBufferWrapper) ob;
            // Only the remaining counts must agree; pairs run backward from each buffer's own
            // limit, so positions may differ.
            if (this.remaining() == that.remaining()) {
                int p = this.position();
                ret = true;
                for (int i = this.limit() - 1, j = that.limit() - 1; i >= p; i--, j--) {
                    float v1 = this.get(i);
                    float v2 = that.get(j);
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

    public int compareTo(FloatBufferWrapper that) {
        // n marks where the shorter remaining run ends in this buffer. For example, position 1
        // with remaining 2 against remaining 4 gives n = 3, so two pairs are compared.
        int n = this.position() + Math.min(this.remaining(), that.remaining());
        for (int i = this.position(), j = that.position(); i < n; i++, j++) {
            float v1 = this.get(i);
            float v2 = that.get(j);
            if (v1 == v2) {
                continue;
            }
            if ((v1 != v1) && (v2 != v2)) {
                continue;
            }
            // v2 != v2 is true only for NaN, so a number sorts before NaN.
            if (v1 < v2 || v2 != v2) {
                return -1;
            }
            // Also reached when v1 is NaN, so NaN sorts after any number.
            return +1;
        }
        // If all compared pairs matched, the buffer with fewer remaining elements sorts first; for
        // example, 2 against 4 returns -2.
        return this.remaining() - that.remaining();
    }

    public final ByteOrder order() {
        if (buffer != null) {
            return buffer.order();
        } else {
            // The file path reports the order fixed at construction and carried into views.
            return order;
        }
    }
}
