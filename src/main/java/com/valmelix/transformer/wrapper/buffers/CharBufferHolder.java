/*
 * Gives a CharBuffer-style API, also usable as Appendable, CharSequence and Readable, over either
 * a wrapped java.nio CharBuffer or a region of an EncryptedRandomAccessFile. Each method checks
 * the wrapped buffer field and either forwards to CharBuffer or, in file mode, works on a
 * ByteBuffer from the inherited prepareOrRead helpers. There, chars go through getChar, putChar or
 * an asCharBuffer view, and ByteBuffers that were written to go to finishWrite. Index-based calls
 * in file mode move the position, call the relative method and restore it. CharSequence methods
 * count from the current position, and appends are built on put.
 */
package com.valmelix.transformer.wrapper.buffers;

import com.valmelix.transformer.wrapper.EncryptedRandomAccessFile;

import java.io.IOException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;

public class CharBufferHolder extends FileBackedBuffer implements Comparable, Appendable, CharSequence, Readable {

	/**
	 * Null for file-backed holders; every method branches on it.
	 */
	private CharBuffer buffer;

	@Override
	public int compareTo(Object o) {
		return compareTo((CharBufferHolder) o);
	}
	
	public CharBufferHolder(CharBuffer buffer) {
		super(buffer);
		this.buffer = buffer;
	}
	
	/**
	 * File constructor: buffer stays null, so all calls take their file branch.
	 */
	CharBufferHolder(EncryptedRandomAccessFile file, long offset, int remaining, boolean readOnly, ByteOrder order) {
		super(2, file, offset, remaining, readOnly, order);
	}
	
	@Override
	public CharBuffer getBuffer() {
		return buffer;
	}
	
	public static CharBufferHolder allocate(int capacity) {
		return new CharBufferHolder(CharBuffer.allocate(capacity));
	}

	public static CharBufferHolder wrap(char[] chars, int offset, int length) {
		return new CharBufferHolder(CharBuffer.wrap(chars, offset, length));
	}
	
	public static CharBufferHolder wrap(char[] chars) {
		return new CharBufferHolder(CharBuffer.wrap(chars));
	}
	
	@Override
	public int read(CharBuffer buf) throws IOException {
		// In file mode the target is wrapped in a CharBufferHolder; only the target then has a
		// wrapped buffer, so read(CharBufferHolder) takes its mixed branch.
		return (buffer != null) ? buffer.read(buf) : read(new CharBufferHolder(buf));
	}
	
	/**
	 * Direct CharBuffer.read happens only when both sides are wrapped. Otherwise chars are copied
	 * by hand, and the return value is the count copied, 0 or -1.
	 */
	public int read(CharBufferHolder buf) throws IOException {
	    int n = -1;
		if ((buffer != null) && (buf.buffer != null)) {
			n = buffer.read(buf.buffer);
		} else {
			int rem = remaining();
		    // Reading into itself is allowed only when nothing remains; it then returns -1.
		    if (buf == this) {
			if (rem != 0)
			    throw new IllegalArgumentException();
		    } else {
			// With nothing left here, the result is 0 if this holder has a positive limit and the
			// target is already full, otherwise -1.
			if (rem == 0)
			    return (limit() > 0
					&& buf.remaining() == 0) ? 0 : -1;
			// Copies through a temporary array: get(nb) advances this position by n and
			// buf.put(nb) advances the target's. Example: 5 chars left and 3 free give n = 3 and a
			// return of 3; a full target gives n = 0, copies nothing and returns 0.
			n = Math.min(buf.remaining(), rem);
			if (n > 0) {
				char[] nb = new char[n];
				get(nb);
				buf.put(nb);
			}
		    }
		}
		return n;
	}
	
	public static CharBufferHolder wrap(CharSequence csq, int start, int end) {
		return new CharBufferHolder(CharBuffer.wrap(csq, start, end));
	}
	
	public static CharBufferHolder wrap(CharSequence csq) {
		return new CharBufferHolder(CharBuffer.wrap(csq));
	}
	
	public CharBufferHolder slice() {
		if (buffer != null) {
			return new CharBufferHolder(buffer.slice());
		}
		return new CharBufferHolder(file, newOffset(), newCapacity(), readOnly, order);
	}

	public CharBufferHolder duplicate() {
		if (buffer != null) {
			return new CharBufferHolder(buffer.duplicate());
		}
		return (CharBufferHolder) new CharBufferHolder(file, mOffset, capacity(), readOnly, order).setFrom(this);
	}

	public CharBufferHolder asReadOnlyBuffer() {
		if (buffer != null) {
			return new CharBufferHolder(buffer.asReadOnlyBuffer());
		}
		return (CharBufferHolder) new CharBufferHolder(file, mOffset, capacity(), true, order).setFrom(this);
	}
	
	public char get() {
		if (buffer != null) return buffer.get();
		// Reads one char with getChar from the ByteBuffer that prepareOrReadSingle(false) returns.
		return prepareOrReadSingle(false).getChar();
	}
	
	public CharBufferHolder put(char b) {
		if (buffer != null) buffer.put(b);
		else {
			finishWrite(prepareOrReadSingle(true).putChar(b));
		}
		return this;
	}

	public char get(int index) {
		if (buffer != null) return buffer.get(index);
		else {
			int pos = position();
			try {
				position(index);
				return get();
			} finally {
				position(pos);
			}
		}
	}
	
	public CharBufferHolder put(int index, char b) {
		if (buffer != null) {
			buffer.put(index, b);
		} else {
			int pos = position();
			try {
				position(index);
				return put(b);
			} finally {
				position(pos);
			}
		}
		return this;
	}
	
	/**
	 * prepareOrRead yields a ByteBuffer, so chars are taken through its asCharBuffer view, which
	 * decodes with that ByteBuffer's byte order.
	 */
	public CharBufferHolder get(char[] dst, int offset, int length) {
		if (buffer != null) buffer.get(dst, offset, length);
		else {
			prepareOrRead(dst.length, offset, length, false).asCharBuffer().get(dst, offset, length);
		}
		return this;
	}
	
	public CharBufferHolder get(char[] dst) {
		if (buffer != null) buffer.get(dst);
		else {
			get(dst, 0, dst.length);
		}
		return this;
	}
	
	public CharBufferHolder put(CharBufferHolder buffer) {
		// The parameter named buffer hides the field: buffer.buffer is the source's CharBuffer,
		// this.buffer is the target's. File-backed sides are reached through an asCharBuffer view
		// of a prepareOrRead ByteBuffer.
		if (buffer.buffer != null) {
			if (this.buffer != null) {
				this.buffer.put(buffer.buffer);
			} else {
				int rem = buffer.remaining();
				ByteBuffer buf = prepareOrRead(rem, 0, rem, true);
				// The char view keeps its own position, so buf, which is passed to finishWrite
				// next, still has the position prepareOrRead gave it.
				buf.asCharBuffer().put(buffer.buffer);
				finishWrite(buf);
			}
		} else {
			int rem = buffer.remaining();
			if (this.buffer != null) {
				this.buffer.put(buffer.prepareOrRead(rem, 0, rem, false).asCharBuffer());
			} else {
				ByteBuffer buf = prepareOrRead(rem, 0, rem, true);
				buf.asCharBuffer().put(buffer.prepareOrRead(rem, 0, rem, false).asCharBuffer());
				finishWrite(buf);
			}
		}
		return this;
	}
	
	public CharBufferHolder put(char[] src, int offset, int length) {
		if (buffer != null) buffer.put(src, offset, length);
		else {
			ByteBuffer buf = prepareOrRead(src.length, offset, length, true);
			buf.asCharBuffer().put(src, offset, length);
			finishWrite(buf);
		}
		return this;
	}
	
	public CharBufferHolder put(char[] src) {
		if (buffer != null) buffer.put(src);
		else {
			put(src, 0, src.length);
		}
		return this;
	}
	
	public CharBufferHolder put(String src, int start, int end) {
		if (buffer != null) buffer.put(src, start, end);
		else {
			// Bounds are checked, and then free space against end - start, before anything is
			// written, so a failing call writes no chars. Example: put("abc", 1, 3) needs 2 chars
			// of room and writes 'b' then 'c' one at a time.
			if ((start < 0) || (end < start) || (end > src.length()))
			    throw new IndexOutOfBoundsException();
			if ((end - start) > remaining())
			    throw new BufferOverflowException();
			for (; start < end; start++)
			    put(src.charAt(start));
		}
		return this;
	}
	
	public final CharBufferHolder put(String src) {
		if (buffer != null) buffer.put(src);
		else {
			put(src, 0, src.length());
		}
		return this;
	}
	
	@Override
	public boolean hasArray() {
		return (buffer != null) ? buffer.hasArray() : false;
	}

	@Override
	public final char[] array() {
		if (buffer == null) throw new UnsupportedOperationException();
		return buffer.array();
	}

	@Override
	public final int arrayOffset() {
		if (buffer == null) throw new UnsupportedOperationException();
		return buffer.arrayOffset();
	}

	public CharBufferHolder compact() {
		if (buffer != null) buffer.compact();
		else {
			doCompact();
		}
		return this;
	}

	@Override
	public boolean isDirect() {
		return (buffer != null) ? buffer.isDirect() : true;
	}

	@Override
	public int hashCode() {
		if (buffer != null) return buffer.hashCode();
		// Same fold as the byte holder's fallback, over the remaining chars from limit down to
		// position.
		int h = 1;
		int p = position();
		for (int i = limit() - 1; i >= p; i--)
		    h = 31 * h + get(i);
		return h;
	}

	@Override
	public boolean equals(Object ob) {
		// Compares only the chars from position to limit of each side, with independent positions.
		if (!(ob instanceof CharBufferHolder))
		    return false;
		CharBufferHolder that = (CharBufferHolder)ob;
		if (this.remaining() != that.remaining())
		    return false;
		int p = this.position();
		for (int i = p, j = that.position(), l = this.limit(); i < l; i++, j++)
		    if (!(this.get(i) == that.get(j)))
			return false;
		return true;
	}

	public int compareTo(CharBufferHolder that) {
		int n = this.remaining() < that.remaining() ? this.remaining() : that.remaining();
		int i = this.position();
		for (int j = that.position(); n > 0; n--, i++, j++) {
			char v1 = this.get(i);
			char v2 = that.get(j);
			if (v1 == v2)
				continue;
			if (v1 < v2)
				return -1;
			return +1;
		}
		return this.remaining() - that.remaining();
	}
	
	@Override
	public String toString() {
		if (buffer != null) return buffer.toString();
		// Builds the remaining chars with get(int), which leaves the position unchanged; position
		// 2 and limit 5 give a three-char string.
		StringBuilder sb = new StringBuilder(remaining());
		for (int i = position(), l = limit(); i < l; i++)
		    sb.append(get(i));
		return sb.toString();
	}

	@Override
	public final int length() {
		return (buffer != null) ? buffer.length() : remaining();
	}

	@Override
	public final char charAt(int index) {
		char c;
		if (buffer != null) c = buffer.charAt(index);
		else {
		    // The index is relative to the position: at position 4, charAt(1) reads absolute index
		    // 5.
		    if ((index < 0) || (index >= remaining()))
			throw new IndexOutOfBoundsException();
		    c = get(position() + index);
		}
		return c;
	}

	@Override
	public CharSequence subSequence(int start, int end) {
		if (buffer != null) return buffer.subSequence(start, end);
		else {
		    // The file-mode result is always read-only and starts start chars after the position.
		    // Example: subSequence(2, 5) gives a 3-char holder.
		    if ((start < 0) || (start > remaining()) || (end < start)
				|| (end > remaining()))
			throw new IndexOutOfBoundsException();
		    return new CharBufferHolder(file, newOffset(position() + start), end - start, true, order);
		}
	}
	
	@Override
	public CharBufferHolder append(CharSequence csq) {
		if (buffer != null) buffer.append(csq);
		else {
			if (csq != null) put(csq.toString());
		    else put("null");
		}
		return this;
	}

	@Override
	public CharBufferHolder append(CharSequence csq, int start, int end) {
		if (buffer != null) buffer.append(csq, start, end);
		else {
			// null becomes "null" before subSequence, so start and end index into "null"; an empty
			// range writes nothing.
			if (csq == null) csq = "null";
		    csq = csq.subSequence(start, end);
		    if (csq.length() > 0) put(csq.toString());
		}
		return this;
	}
	
	@Override
	public CharBufferHolder append(char c) {
		if (buffer != null) buffer.append(c);
		else put(c);
		return this;
	}
	
	/**
	 * File mode returns the inherited order field.
	 */
	public final ByteOrder order() {
		if (buffer != null) return buffer.order();
		return order;
	}
}
