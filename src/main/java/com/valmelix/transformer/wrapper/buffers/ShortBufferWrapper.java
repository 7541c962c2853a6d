/*
 * Gives a ShortBuffer-style API in which each method checks buffer: a non-null buffer takes the
 * call directly, and otherwise FileBackedBuffer provides position, limit and the file, offset and
 * order fields. File-backed reads ask prepareOrReadSingle or prepareOrRead for a ByteBuffer and
 * view it as shorts. Writes open the same view with the write flag true and then commit it through
 * finishWrite. slice, duplicate and asReadOnlyBuffer return wrappers with the same kind of backing
 * as the source.
 */
package com.valmelix.transformer.wrapper.buffers;

import com.valmelix.transformer.wrapper.EncryptedRandomAccessFile;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * Wraps either an in-memory ShortBuffer or a region of an EncryptedRandomAccessFile; buffer is null exactly when
 * the file path is used.
 */
public class ShortBufferWrapper extends FileBackedBuffer  implements Comparable {

	/**
	 * Set only by the ShortBuffer constructor, which also passes the same buffer to the
	 * superclass.
	 */
	private ShortBuffer buffer;

	@Override
	public int compareTo(Object o) 
	{
		// Any argument that is not a ShortBufferWrapper throws ClassCastException at this cast.
		return compareTo((ShortBufferWrapper) o);
	}
	
	ShortBufferWrapper(ShortBuffer wrappedBuffer) 
	{
		super(wrappedBuffer);
		buffer = wrappedBuffer;
	}
	
	ShortBufferWrapper(EncryptedRandomAccessFile file, long offset, int size, boolean readonly, ByteOrder order)
	{
		// The 2 passed first matches the byte width of a short.
		super(2, file, offset, size, readonly, order);
	}
	
	@Override
	public ShortBuffer getBuffer()
	{
		return buffer;
	}
	
	public static ShortBufferWrapper allocate(int capacity) 
	{
		return new ShortBufferWrapper(ShortBuffer.allocate(capacity));
	}
	
	public static ShortBufferWrapper wrap(short[] array, int offset, int length) 
	{
		return new ShortBufferWrapper(ShortBuffer.wrap(array, offset, length));
	}
	
	public static ShortBufferWrapper wrap(short[] array) 
	{
		return new ShortBufferWrapper(ShortBuffer.wrap(array));
	}

	public ShortBufferWrapper slice() 
	{
		// The file-backed slice takes its offset from newOffset and its capacity from newCapacity,
		// both derived by the superclass from this wrapper's current state.
		return (buffer != null) ? 
				new ShortBufferWrapper(buffer.slice()) :
					new ShortBufferWrapper(file, newOffset(), newCapacity(), readOnly, order);
	}

	public ShortBufferWrapper duplicate() 
	{
		// The file-backed copy keeps this offset and capacity, then receives setFrom(this). The
		// cast is needed because setFrom does not return this type.
		return (buffer != null) ? 
				new ShortBufferWrapper(buffer.duplicate()) :
					(ShortBufferWrapper) new ShortBufferWrapper(file, mOffset, capacity(), readOnly, order).setFrom(this);
	}

	public ShortBufferWrapper asReadOnlyBuffer() 
	{
		// Same as duplicate, but the new view is read-only regardless of this one.
		return (buffer != null) ? 
				new ShortBufferWrapper(buffer.asReadOnlyBuffer()) :
					(ShortBufferWrapper) new ShortBufferWrapper(file, mOffset, capacity(), true, order).setFrom(this);
	}

	public short get() 
	{
		// The file-backed path requests the two bytes of one short with write false and decodes
		// them through the returned ByteBuffer.
		return (buffer != null) ? 
				buffer.get() : 
					prepareOrReadSingle(false).getShort();
	}
	
	public ShortBufferWrapper put(short s) 
	{
		// A file-backed put writes into the byte view and then passes that view to finishWrite,
		// without which the write is not committed.
		if (buffer != null)
			buffer.put(s);
		else
			finishWrite(prepareOrReadSingle(true).putShort(s));
		return this;
	}

	public short get(int index) 
	{
		short result;
		if (buffer != null) 
		{
			result = buffer.get(index);
		}
		else
		{
			// Moves position to index and reuses the relative get; the finally block puts position
			// back even when the read fails.
			int oldPos = position();
			try {
				position(index);
				result = get();
			}
			finally {
				position(oldPos);
			}
		}
		return result;
	}

	public ShortBufferWrapper put(int index, short c) 
	{
		ShortBufferWrapper result = this;
		if (buffer != null) 
		{
			buffer.put(index, c);
		}
		else
		{
			// The same save-and-restore as the indexed get, so the caller's position is unchanged
			// afterwards.
			int oldPos = position();
			try {
				position(index);
				result = put(c);
			}
			finally {
				position(oldPos);
			}
		}
		return result;
	}
	
	public ShortBufferWrapper get(short[] dst, int offset, int length) 
	{
		if (buffer != null)
		{
			buffer.get(dst, offset, length);
		}
		else
		{
			// dst.length is passed together with offset and length; the bytes that come back are
			// viewed as shorts and copied into dst from offset.
			ByteBuffer bb = prepareOrRead(dst.length, offset, length, false);
			ShortBuffer lb = bb.asShortBuffer();
			lb.get(dst, offset, length);
		}
		return this;
	}

	public ShortBufferWrapper get(short[] dst) 
	{
		if (buffer != null)
		{
			buffer.get(dst);
		}
		else
		{
			get(dst, 0, dst.length);
		}
		return this;
	}
	
	public ShortBufferWrapper put(ShortBufferWrapper src)
	{
		if (src.buffer != null)
		{
			//Source is an actual ShortBuffer
			if (buffer != null)
			{
				//If I'm an actual ShortBuffer, then life is easy!  Huzzah!
				buffer.put(src.buffer);
			}
			else
			{
				//Harder case - write through my backing bytes
				int size = src.remaining();
				// The writable view is sized by src.remaining(), filled from the source
				// ShortBuffer and then committed through finishWrite.
				ByteBuffer bb = prepareOrRead(size, 0, size, true);
				ShortBuffer lb = bb.asShortBuffer();
				lb.put(src.buffer);
				finishWrite(bb);
			}
		}
		else
		{
			//Source is NOT an actual ShortBuffer
			int size = src.remaining();
			// Reading from a file-backed source needs no finishWrite, because only the in-memory
			// buffer changes.
			if (buffer != null)
			{
				//If I'm an actual ShortBuffer, then read what I can from the source directly
				ByteBuffer bb = src.prepareOrRead(size, 0, size, false);
				ShortBuffer lb = bb.asShortBuffer();
				buffer.put(lb);
			}
			else
			{
				//Harder case - read from the source, then write through my backing bytes
				ByteBuffer bb = prepareOrRead(size, 0, size, true);
				ShortBuffer lb = bb.asShortBuffer();
				// With both sides file-backed, the source is opened for reading and the target for
				// writing, and only the target is committed.
				ByteBuffer bb2 = src.prepareOrRead(size, 0, size, false);
				ShortBuffer lb2 = bb2.asShortBuffer();
				lb.put(lb2);
				finishWrite(bb);
			}
		}
		return this;
	}
	
	public ShortBufferWrapper  put(short [] src, int offset, int length) 
	{
		if (buffer != null)
		{
			buffer.put(src, offset, length);
		}
		else
		{
			ByteBuffer bb = prepareOrRead(src.length, offset, length, true);
			ShortBuffer lb = bb.asShortBuffer();
			lb.put(src, offset, length);
			finishWrite(bb);
		}
		return this;
	}

	public ShortBufferWrapper  put(short[] src) 
	{
		if (buffer != null)
		{
			buffer.put(src);
		}
		else
		{
			put(src, 0, src.length);
		}
		return this;
	}

	@Override
	public boolean hasArray() 
	{
		// hasArray is false for file-backed wrappers, in line with array and arrayOffset throwing
		// UnsupportedOperationException.
		return (buffer != null) ? buffer.hasArray() : false;
	}

	@Override
	public final short[] array() 
	{
		if (buffer != null)
			return buffer.array();
		else
			throw new UnsupportedOperationException();
	}

	@Override
	public final int arrayOffset() 
	{
		if (buffer != null)
			return buffer.arrayOffset();
		else
			throw new UnsupportedOperationException();
	}

	public ShortBufferWrapper compact() 
	{
		if (buffer != null)
			buffer.compact();
		else
			doCompact();
		return this;
	}

	@Override
	public boolean isDirect() 
	{
		// A file-backed wrapper always reports itself as direct.
		return (buffer != null) ? buffer.isDirect() : true;
	}

	@Override
	public String toString() 
	{
		return (buffer != null) ? 
				buffer.toString() :
				"java.nio.ShortBuffer, status: capacity=" + capacity() + " position=" + position() + " limit=" + limit();
	}

	@Override
	public int hashCode() 
	{
		int result=1;
		if (buffer != null) 
		{
			result = buffer.hashCode();
		}
		else
		{
			// Example: remaining elements 1 then 4 give 31*1+4=35, then 31*35+1=1086. An empty
			// range returns 1.
			for (int i=limit()-1; i>=position(); i--) 
			{
				short l = get(i);
				// Folds the remaining elements from the limit down, as ShortBuffer.hashCode does.
				result = 31 * result + l;
			}
		}
		return result;
	}

	@Override
	public boolean equals(Object ob) 
	{
		boolean result = false;
		if (ob instanceof ShortBufferWrapper)
		{
			ShortBufferWrapper other = (ShortBufferWrapper) ob;
			// Wrappers with different remaining counts are never equal. Equal counts are compared
			// pair by pair through indexed gets, so neither position changes.
			if (remaining() == other.remaining())
			{
				int pos = position();
				int opos = other.position();
				result = true;
				while (result && pos < limit())
				{
					short value1 = get(pos++);
					short value2 = other.get(opos++);
					result = (value1 == value2);
				}
			}
		}
		return result;
	}
	
	public final ByteOrder order() 
	{
		// A file-backed wrapper returns the order it was constructed with.
		return (buffer != null) ? buffer.order() : order;
	}

	public int compareTo(ShortBufferWrapper ob) 
	{
		// n is the smaller remaining count. Example: [3,7] against [3,9] differs at the second
		// element, and since 7 < 9 it returns -1.
		int n = remaining() < ((ShortBufferWrapper) ob).remaining() ? remaining() : ((ShortBufferWrapper) ob).remaining();
		int i = position();
		int j = ob.position();
		for( ; n > 0; n--, i++, j++)
		{
			short bb1 = get(i);
			short bb2 = ob.get(j);
			if (bb1 != bb2)
			{
				int result = bb1 < bb2 ? -1 : 1;
				return result;
			}
		}
		int result = remaining() - ((ShortBufferWrapper) ob).remaining();
		return result;
	}

}
