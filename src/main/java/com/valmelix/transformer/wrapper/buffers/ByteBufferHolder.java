/*
 * Offers a ByteBuffer-like API over two kinds of storage: an ordinary java.nio ByteBuffer that it
 * wraps and forwards to, or a region of an EncryptedRandomAccessFile given by offset, length,
 * read-only flag and byte order. Every method tests the wrapped buffer field and, when it is null,
 * takes the file branch. In that branch, relative reads get a ByteBuffer from the inherited
 * prepareOrReadSingle or prepareOrRead helpers. Relative writes fill such a ByteBuffer and pass it
 * to finishWrite. Absolute-index calls move the position, reuse the relative call and restore the
 * position. Slices, duplicates and the typed views are built as new holders on the same file and
 * byte order.
 */
package com.valmelix.transformer.wrapper.buffers;

import com.valmelix.transformer.wrapper.EncryptedRandomAccessFile;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteBufferHolder extends FileBackedBuffer implements Comparable {

	/**
	 * Set only by the public constructor; the file constructor leaves it null, and that null is
	 * the switch every method uses to choose its file branch.
	 */
	private ByteBuffer buffer;

	/**
	 * Comparable is implemented raw, so this cast forwards to the typed compareTo below; comparing
	 * with any other type throws ClassCastException.
	 */
	@Override
	public int compareTo(Object o) {
		return compareTo((ByteBufferHolder) o);
	}
	
	/**
	 * Stores the given ByteBuffer itself, not a copy, so writes through the holder or through the
	 * original reach the same bytes.
	 */
	public ByteBufferHolder(ByteBuffer buffer) {
		super(buffer);
		this.buffer = buffer;
	}
	
	/**
	 * File constructor: buffer stays null, and offset, remaining, readOnly and order are handed to
	 * the superclass.
	 */
	ByteBufferHolder(EncryptedRandomAccessFile file, long offset, int remaining, boolean readOnly, ByteOrder order) {
		super(1, file, offset, remaining, readOnly, order);
	}
	
	@Override
	public ByteBuffer getBuffer() {
		return buffer;
	}
	
	public static ByteBufferHolder allocate(int capacity) {
		return new ByteBufferHolder(ByteBuffer.allocate(capacity));
	}
	
	public static ByteBufferHolder allocateDirect(int capacity) {
		return new ByteBufferHolder(ByteBuffer.allocateDirect(capacity));
	}
	
	/**
	 * As with ByteBuffer.wrap, position starts at offset and limit at offset + length, while
	 * capacity is the whole array.
	 */
	public static ByteBufferHolder wrap(byte[] bytes, int offset, int length) {
		return new ByteBufferHolder(ByteBuffer.wrap(bytes, offset, length));
	}
	
	public static ByteBufferHolder wrap(byte[] bytes) {
		return new ByteBufferHolder(ByteBuffer.wrap(bytes));
	}
	
	public ByteBufferHolder slice() {
		if (buffer != null) {
			return new ByteBufferHolder(buffer.slice());
		}
		// The file-mode slice starts at newOffset() with newCapacity() bytes and keeps this
		// holder's readOnly flag and byte order.
		return new ByteBufferHolder(file, newOffset(), newCapacity(), readOnly, order);
	}

	public ByteBufferHolder duplicate() {
		if (buffer != null) {
			return new ByteBufferHolder(buffer.duplicate());
		}
		// The file-mode copy covers the same start offset and capacity as this holder, then
		// setFrom(this) is called on it before it is returned.
		return (ByteBufferHolder) new ByteBufferHolder(file, mOffset, capacity(), readOnly, order).setFrom(this);
	}

	public ByteBufferHolder asReadOnlyBuffer() {
		if (buffer != null) {
			return new ByteBufferHolder(buffer.asReadOnlyBuffer());
		}
		// Same as duplicate, except readOnly is always true whatever this holder's flag is.
		return (ByteBufferHolder) new ByteBufferHolder(file, mOffset, capacity(), true, order).setFrom(this);
	}
	
	public byte get() {
		if (buffer != null) return buffer.get();
		// Gets pass false to prepareOrReadSingle and puts pass true.
		return prepareOrReadSingle(false).get();
	}
	
	public ByteBufferHolder put(byte b) {
		if (buffer != null) buffer.put(b);
		else {
			// Each file-mode write follows this pattern: fetch a ByteBuffer with true, put into
			// it, then hand that same ByteBuffer to finishWrite.
			finishWrite(prepareOrReadSingle(true).put(b));
		}
		return this;
	}

	public byte get(int index) {
		if (buffer != null) return buffer.get(index);
		else {
			// Saves the position, moves to index, does the relative get, and restores the position
			// in finally, so it is unchanged even if get throws. Example: at position 10, get(3)
			// reads byte 3 and leaves the position at 10.
			int pos = position();
			try {
				position(index);
				return get();
			} finally {
				position(pos);
			}
		}
	}
	
	public ByteBufferHolder put(int index, byte b) {
		if (buffer != null) {
			buffer.put(index, b);
		} else {
			int pos = position();
			try {
				position(index);
				// The relative put returns this; the finally still runs and restores the saved
				// position.
				return put(b);
			} finally {
				position(pos);
			}
		}
		return this;
	}
	
	public ByteBufferHolder get(byte[] dst, int offset, int length) {
		if (buffer != null) buffer.get(dst, offset, length);
		else {
			// prepareOrRead receives the array length as well as offset and length; the bulk get
			// then copies length bytes into dst starting at offset.
			prepareOrRead(dst.length, offset, length, false).get(dst, offset, length);
		}
		return this;
	}
	
	public ByteBufferHolder get(byte[] dst) {
		if (buffer != null) buffer.get(dst);
		else {
			get(dst, 0, dst.length);
		}
		return this;
	}
	
	public ByteBufferHolder put(ByteBufferHolder buffer) {
		// The parameter named buffer hides the field: buffer.buffer is the source's wrapped
		// ByteBuffer and this.buffer is the target's. There are four cases, by which side is
		// file-backed. In each, rem is the source's remaining count. A file-backed side supplies a
		// ByteBuffer of rem bytes through prepareOrRead, with true on the target side and false on
		// the source side.
		if (buffer.buffer != null) {
			if (this.buffer != null) {
				this.buffer.put(buffer.buffer);
			} else {
				int rem = buffer.remaining();
				finishWrite(prepareOrRead(rem, 0, rem, true).put(buffer.buffer));
			}
		} else {
			int rem = buffer.remaining();
			if (this.buffer != null) {
				this.buffer.put(buffer.prepareOrRead(rem, 0, rem, false));
			} else {
				finishWrite(prepareOrRead(rem, 0, rem, true).put(buffer.prepareOrRead(rem, 0, rem, false)));
			}
		}
		return this;
	}
	
	public ByteBufferHolder put(byte[] src, int offset, int length) {
		if (buffer != null) buffer.put(src, offset, length);
		else {
			finishWrite(prepareOrRead(src.length, offset, length, true).put(src, offset, length));
		}
		return this;
	}
	
	public ByteBufferHolder put(byte[] src) {
		if (buffer != null) buffer.put(src);
		else {
			put(src, 0, src.length);
		}
		return this;
	}
	
	/**
	 * File-backed holders report no array, and array() and arrayOffset() throw
	 * UnsupportedOperationException for them, so test hasArray first.
	 */
	@Override
	public boolean hasArray() {
		return (buffer != null) ? buffer.hasArray() : false;
	}

	@Override
	public final byte[] array() {
		if (buffer == null) throw new UnsupportedOperationException();
		return buffer.array();
	}

	@Override
	public final int arrayOffset() {
		if (buffer == null) throw new UnsupportedOperationException();
		return buffer.arrayOffset();
	}

	public ByteBufferHolder compact() {
		if (buffer != null) buffer.compact();
		else {
			doCompact();
		}
		return this;
	}
	
	/**
	 * File-backed holders report true, in line with having no backing array.
	 */
	@Override
	public boolean isDirect() {
		return (buffer != null) ? buffer.isDirect() : true;
	}
	
	@Override
	public String toString() {
		// Example: a file-backed holder with capacity 64, position 8 and limit 32 prints
		// "java.nio.ByteBuffer, status: capacity=64 position=8 limit=32".
		return (buffer != null) ? buffer.toString() : "java.nio.ByteBuffer, status: capacity=" + capacity() + " position=" + position() + " limit=" + limit();
	}
	
	@Override
	public int hashCode() {
		if (buffer != null) return buffer.hashCode();
		// Fallback hash folds the remaining bytes from the limit down, as ByteBuffer.hashCode does.
		int h = 1;
		int p = position();
		for (int i = limit() - 1; i >= p; i--)
		    h = 31 * h + get(i);
		return h;
	}

	@Override
	public boolean equals(Object ob) {
		// Only the bytes from position to limit are compared, and the two positions may differ.
		// Byte order and capacity are ignored. A wrapped holder can equal a file-backed one,
		// because both are read through get(int).
		if (!(ob instanceof ByteBufferHolder))
		    return false;
		ByteBufferHolder that = (ByteBufferHolder)ob;
		if (this.remaining() != that.remaining())
		    return false;
		int p = this.position();
		for (int i = p, j = that.position(), l = this.limit(); i < l; i++, j++)
		    if (!(this.get(i) == that.get(j)))
			return false;
		return true;
	}

	/**
	 * Bytes compare as signed values, so 0x80 (-128) sorts before 0x01. If the shared prefix
	 * matches, the shorter remainder is smaller. Example: {1,2,3} against {1,2}: both prefix bytes
	 * match, the loop ends, and the result is 3 - 2 = 1.
	 */
	public int compareTo(ByteBufferHolder that) {
		int n = this.remaining() < that.remaining() ? this.remaining() : that.remaining();
		int i = this.position();
		for (int j = that.position(); n > 0; n--, i++, j++) {
			byte v1 = this.get(i);
			byte v2 = that.get(j);
			if (v1 == v2)
				continue;
			if (v1 < v2)
				return -1;
			return +1;
		}
		return this.remaining() - that.remaining();
	}
	
	public final ByteOrder order() {
		if (buffer != null) return buffer.order();
		return order;
	}
	
	/**
	 * In file mode only the inherited order field changes; later slices, duplicates and views pick
	 * it up because they pass order to their constructors.
	 */
	public final ByteBufferHolder order(ByteOrder bo) {
		if (buffer != null) buffer.order(bo);
		else {
			this.order = bo;
		}
		return this;
	}
	
	public char getChar() {
		if (buffer != null) return buffer.getChar();
		// Typed file reads ask prepareOrReadSingle for the type's width, here Character.BYTES (2),
		// and decode with getChar using whatever order that ByteBuffer has.
		return prepareOrReadSingle(Character.BYTES, false).getChar();
	}
	
	public ByteBufferHolder putChar(char value) {
		if (buffer != null) buffer.putChar(value);
		else finishWrite(prepareOrReadSingle(Character.BYTES, true).putChar(value));
		return this;
	}

	/**
	 * index is a byte index, as in ByteBuffer.getChar(int), and it is handled with the same save,
	 * move and restore pattern as get(int).
	 */
	public char getChar(int index) {
		if (buffer != null) return buffer.getChar(index);
		else {
			int pos = position();
			try {
				position(index);
				return getChar();
			} finally {
				position(pos);
			}
		}
	}
	
	public ByteBufferHolder putChar(int index, char value) {
		if (buffer != null) {
			buffer.putChar(index, value);
		} else {
			int pos = position();
			try {
				position(index);
				return putChar(value);
			} finally {
				position(pos);
			}
		}
		return this;
	}
	
	/**
	 * Wrapped holders use ByteBuffer's own view. File-backed ones build a view holder from
	 * newOffset() and newCapacity of the element width, here Character.BYTES, keeping readOnly and
	 * order.
	 */
	public CharBufferHolder asCharBuffer() {
		if (buffer != null) {
			return new CharBufferHolder(buffer.asCharBuffer());
		}
		return new CharBufferHolder(file, newOffset(), newCapacity(Character.BYTES), readOnly, order);
	}
	
	public short getShort() {
		if (buffer != null) return buffer.getShort();
		// Same width-based read as getChar, with Short.BYTES (2).
		return prepareOrReadSingle(Short.BYTES, false).getShort();
	}
    
	public ByteBufferHolder putShort(short value) {
		if (buffer != null) buffer.putShort(value);
		else finishWrite(prepareOrReadSingle(Short.BYTES, true).putShort(value));
		return this;
	}

	public short getShort(int index) {
		if (buffer != null) return buffer.getShort(index);
		else {
			int pos = position();
			try {
				position(index);
				return getShort();
			} finally {
				position(pos);
			}
		}
	}
	
	public ByteBufferHolder putShort(int index, short value) {
		if (buffer != null) {
			buffer.putShort(index, value);
		} else {
			int pos = position();
			try {
				position(index);
				return putShort(value);
			} finally {
				position(pos);
			}
		}
		return this;
	}
	
	public ShortBufferWrapper asShortBuffer() {
		if (buffer != null) {
			return new ShortBufferWrapper(buffer.asShortBuffer());
		}
		return new ShortBufferWrapper(file, newOffset(), newCapacity(Short.BYTES), readOnly, order);
	}
    
	public int getInt() {
		if (buffer != null) return buffer.getInt();
		// Width passed here is Integer.BYTES (4).
		return prepareOrReadSingle(Integer.BYTES, false).getInt();
	}
    
	public ByteBufferHolder putInt(int value) {
		if (buffer != null) buffer.putInt(value);
		else finishWrite(prepareOrReadSingle(Integer.BYTES, true).putInt(value));
		return this;
	}

	public int getInt(int index) {
		if (buffer != null) return buffer.getInt(index);
		else {
			int pos = position();
			try {
				position(index);
				return getInt();
			} finally {
				position(pos);
			}
		}
	}
	
	public ByteBufferHolder putInt(int index, int value) {
		if (buffer != null) {
			buffer.putInt(index, value);
		} else {
			int pos = position();
			try {
				position(index);
				return putInt(value);
			} finally {
				position(pos);
			}
		}
		return this;
	}

	public IntBufferWrapper asIntBuffer() {
		if (buffer != null) {
			return new IntBufferWrapper(buffer.asIntBuffer());
		}
		return new IntBufferWrapper(file, newOffset(), newCapacity(Integer.BYTES), readOnly, order);
	}
	
	public long getLong() {
		if (buffer != null) return buffer.getLong();
		// Width passed here is Long.BYTES (8).
		return prepareOrReadSingle(Long.BYTES, false).getLong();
	}
    
	public ByteBufferHolder putLong(long value) {
		if (buffer != null) buffer.putLong(value);
		else finishWrite(prepareOrReadSingle(Long.BYTES, true).putLong(value));
		return this;
	}

	public long getLong(int index) {
		if (buffer != null) return buffer.getLong(index);
		else {
			int pos = position();
			try {
				position(index);
				return getLong();
			} finally {
				position(pos);
			}
		}
	}
	
	/**
	 * Byte index; the position is restored in finally after the relative putLong.
	 */
	public ByteBufferHolder putLong(int index, long value) {
		if (buffer != null) {
			buffer.putLong(index, value);
		} else {
			int pos = position();
			try {
				position(index);
				return putLong(value);
			} finally {
				position(pos);
			}
		}
		return this;
	}
	
	public LongBufferWrapper asLongBuffer() {
		if (buffer != null) {
			return new LongBufferWrapper(buffer.asLongBuffer());
		}
		return new LongBufferWrapper(file, newOffset(), newCapacity(Long.BYTES), readOnly, order);
	}
    
	public float getFloat() {
		if (buffer != null) return buffer.getFloat();
		// Width passed here is Float.BYTES (4).
		return prepareOrReadSingle(Float.BYTES, false).getFloat();
	}
    
	public ByteBufferHolder putFloat(float value) {
		if (buffer != null) buffer.putFloat(value);
		else finishWrite(prepareOrReadSingle(Float.BYTES, true).putFloat(value));
		return this;
	}

	public float getFloat(int index) {
		if (buffer != null) return buffer.getFloat(index);
		else {
			int pos = position();
			try {
				position(index);
				return getFloat();
			} finally {
				position(pos);
			}
		}
	}
	
	public ByteBufferHolder putFloat(int index, float value) {
		if (buffer != null) {
			buffer.putFloat(index, value);
		} else {
			int pos = position();
			try {
				position(index);
				return putFloat(value);
			} finally {
				position(pos);
			}
		}
		return this;
	}

	public FloatBufferWrapper asFloatBuffer() {
		if (buffer != null) {
			return new FloatBufferWrapper(buffer.asFloatBuffer());
		}
		return new FloatBufferWrapper(file, newOffset(), newCapacity(Float.BYTES), readOnly, order);
	}
	
	public double getDouble() {
		if (buffer != null) return buffer.getDouble();
		// Width passed here is Double.BYTES (8).
		return prepareOrReadSingle(Double.BYTES, false).getDouble();
	}
    
	public ByteBufferHolder putDouble(double value) {
		if (buffer != null) buffer.putDouble(value);
		else finishWrite(prepareOrReadSingle(Double.BYTES, true).putDouble(value));
		return this;
	}

	public double getDouble(int index) {
		if (buffer != null) return buffer.getDouble(index);
		else {
			int pos = position();
			try {
				position(index);
				return getDouble();
			} finally {
				position(pos);
			}
		}
	}
	
	public ByteBufferHolder putDouble(int index, double value) {
		if (buffer != null) {
			buffer.putDouble(index, value);
		} else {
			int pos = position();
			try {
				position(index);
				return putDouble(value);
			} finally {
				position(pos);
			}
		}
		return this;
	}

	public DoubleBufferWrapper asDoubleBuffer() {
		if (buffer != null) {
			return new DoubleBufferWrapper(buffer.asDoubleBuffer());
		}
		// The double view's capacity comes from newCapacity(Double.BYTES), with the same readOnly
		// flag and order as this holder.
		return new DoubleBufferWrapper(file, newOffset(), newCapacity(Double.BYTES), readOnly, order);
	}
}
