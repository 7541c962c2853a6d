/*
 * Gives a LongBuffer-style API in which every operation branches on buffer: if it is set, the call
 * goes straight to the wrapped LongBuffer; otherwise it goes through FileBackedBuffer, which
 * supplies position, limit and the file, offset and order fields. File-backed reads get a
 * ByteBuffer from prepareOrReadSingle or prepareOrRead and view it as longs. Writes do the same
 * with the write flag true and then hand the buffer to finishWrite. Views made by slice, duplicate
 * and asReadOnlyBuffer keep the same kind of backing as their source.
 */
package com.valmelix.transformer.wrapper.buffers;

import com.valmelix.transformer.wrapper.EncryptedRandomAccessFile;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.LongBuffer;

/**
 * Wraps either an in-memory LongBuffer or a region of an EncryptedRandomAccessFile; buffer is null exactly when
 * the file path is used.
 */
public class LongBufferWrapper extends FileBackedBuffer  implements Comparable {

	/**
	 * Assigned only by the LongBuffer constructor, which also passes the same buffer to the
	 * superclass.
	 */
	private LongBuffer buffer;

	@Override
	public int compareTo(Object o) 
	{
		// An argument that is not a LongBufferWrapper fails the cast with ClassCastException.
		return compareTo((LongBufferWrapper) o);
	}
	
	LongBufferWrapper(LongBuffer wrappedBuffer) 
	{
		super(wrappedBuffer);
		buffer = wrappedBuffer;
	}
	
	LongBufferWrapper(EncryptedRandomAccessFile file, long offset, int size, boolean readonly, ByteOrder order)
	{
		// The 8 passed first matches the byte width of a long.
		super(8, file, offset, size, readonly, order);
	}
	
	@Override
	public LongBuffer getBuffer()
	{
		return buffer;
	}
	
	public static LongBufferWrapper allocate(int capacity) 
	{
		return new LongBufferWrapper(LongBuffer.allocate(capacity));
	}
	
	public static LongBufferWrapper wrap(long[] array, int offset, int length) 
	{
		return new LongBufferWrapper(LongBuffer.wrap(array, offset, length));
	}
	
	public static LongBufferWrapper wrap(long[] array) 
	{
		return new LongBufferWrapper(LongBuffer.wrap(array));
	}

	public LongBufferWrapper slice() 
	{
		// The file-backed slice takes its offset and capacity from newOffset and newCapacity,
		// which the superclass derives from this wrapper's current state.
		return (buffer != null) ? 
				new LongBufferWrapper(buffer.slice()) :
					new LongBufferWrapper(file, newOffset(), newCapacity(), readOnly, order);
	}

	public LongBufferWrapper duplicate() 
	{
		// The file-backed copy covers the same offset and capacity and is then updated by
		// setFrom(this). The cast is needed because setFrom is not declared to return this type.
		return (buffer != null) ? 
				new LongBufferWrapper(buffer.duplicate()) :
					(LongBufferWrapper) new LongBufferWrapper(file, mOffset, capacity(), readOnly, order).setFrom(this);
	}

	public LongBufferWrapper asReadOnlyBuffer() 
	{
		// Works like duplicate, except that readOnly is forced to true whatever this wrapper's
		// setting is.
		return (buffer != null) ? 
				new LongBufferWrapper(buffer.asReadOnlyBuffer()) :
					(LongBufferWrapper) new LongBufferWrapper(file, mOffset, capacity(), true, order).setFrom(this);
	}

	public long get() 
	{
		// The file-backed path requests the bytes of one long with write false and decodes them
		// through the returned ByteBuffer.
		return (buffer != null) ? 
				buffer.get() : 
					prepareOrReadSingle(false).getLong();
	}
	
	public LongBufferWrapper put(long l) 
	{
		// On the file-backed path the long is written into the byte view, and that view must reach
		// finishWrite for the write to be committed.
		if (buffer != null)
			buffer.put(l);
		else
			finishWrite(prepareOrReadSingle(true).putLong(l));
		return this;
	}

	public long get(int index) 
	{
		long result;
		if (buffer != null) 
		{
			result = buffer.get(index);
		}
		else
		{
			// Indexed access reuses the relative get by moving position. Restoring position in
			// finally leaves the caller's position unchanged even if the read throws.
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

	public LongBufferWrapper put(int index, long l) 
	{
		LongBufferWrapper result = this;
		if (buffer != null) 
		{
			buffer.put(index, l);
		}
		else
		{
			// Uses the same save-and-restore as the indexed get, so the caller's position
			// survives; the value returned is whatever put(l) returns.
			int oldPos = position();
			try {
				position(index);
				result = put(l);
			}
			finally {
				position(oldPos);
			}
		}
		return result;
	}
	
	public LongBufferWrapper get(long[] dst, int offset, int length) 
	{
		if (buffer != null)
		{
			buffer.get(dst, offset, length);
		}
		else
		{
			// The array length is passed together with offset and length; the returned bytes are
			// viewed as longs and copied into dst starting at offset.
			ByteBuffer bb = prepareOrRead(dst.length, offset, length, false);
			LongBuffer lb = bb.asLongBuffer();
			lb.get(dst, offset, length);
		}
		return this;
	}

	public LongBufferWrapper get(long[] dst) 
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
	
	public LongBufferWrapper put(LongBufferWrapper src)
	{
		if (src.buffer != null)
		{
			//Source is an actual LongBuffer
			if (buffer != null)
			{
				//If I'm an actual LongBuffer, then life is easy!  Huzzah!
				buffer.put(src.buffer);
			}
			else
			{
				//Harder case - write through my backing bytes
				int size = src.remaining();
				// The writable view is sized by src.remaining(), receives all of the source's
				// remaining longs, and is then committed by finishWrite.
				ByteBuffer bb = prepareOrRead(size, 0, size, true);
				LongBuffer lb = bb.asLongBuffer();
				lb.put(src.buffer);
				finishWrite(bb);
			}
		}
		else
		{
			//Source is NOT an actual LongBuffer
			int size = src.remaining();
			// Here the source's bytes are read with write false and copied into the in-memory
			// buffer. No finishWrite is needed because nothing file-backed is written.
			if (buffer != null)
			{
				//If I'm an actual LongBuffer, then read what I can from the source directly
				ByteBuffer bb = src.prepareOrRead(size, 0, size, false);
				LongBuffer lb = bb.asLongBuffer();
				buffer.put(lb);
			}
			else
			{
				//Harder case - read from the source, then write through my backing bytes
				ByteBuffer bb = prepareOrRead(size, 0, size, true);
				LongBuffer lb = bb.asLongBuffer();
				// When both sides are file-backed, the source view is opened for reading and the
				// target view for writing, and only the target goes to finishWrite.
				ByteBuffer bb2 = src.prepareOrRead(size, 0, size, false);
				LongBuffer lb2 = bb2.asLongBuffer();
				lb.put(lb2);
				finishWrite(bb);
			}
		}
		return this;
	}
	
	public LongBufferWrapper  put(long [] src, int offset, int length) 
	{
		if (buffer != null)
		{
			buffer.put(src, offset, length);
		}
		else
		{
			ByteBuffer bb = prepareOrRead(src.length, offset, length, true);
			LongBuffer lb = bb.asLongBuffer();
			lb.put(src, offset, length);
			finishWrite(bb);
		}
		return this;
	}

	public LongBufferWrapper  put(long[] src) 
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
		// File-backed wrappers report no accessible array, which matches the exceptions thrown by
		// array and arrayOffset.
		return (buffer != null) ? buffer.hasArray() : false;
	}

	@Override
	public final long[] array() 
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

	public LongBufferWrapper compact() 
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
				"java.nio.LongBuffer, status: capacity=" + capacity() + " position=" + position() + " limit=" + limit();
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
			// Example: remaining elements 2 then 5 give 31*1+5=36 for the last one, then
			// 31*36+2=1118. An empty range keeps 1.
			for (int i=limit()-1; i>=position(); i--) 
			{
				long l = get(i);
				// Folds the int-cast elements from the limit down, as LongBuffer.hashCode does.
				result = 31 * result + (int) l;
			}
		}
		return result;
	}

	@Override
	public boolean equals(Object ob) 
	{
		boolean result = false;
		if (ob instanceof LongBufferWrapper)
		{
			LongBufferWrapper other = (LongBufferWrapper) ob;
			// Only equal remaining counts can match. Elements are then compared in pairs from each
			// position using indexed gets, so neither position moves, and a file-backed and an
			// in-memory wrapper can compare equal.
			if (remaining() == other.remaining())
			{
				int pos = position();
				int opos = other.position();
				result = true;
				while (result && pos < limit())
				{
					long value1 = get(pos++);
					long value2 = other.get(opos++);
					result = (value1 == value2);
				}
			}
		}
		return result;
	}
	
	public final ByteOrder order() 
	{
		// A file-backed wrapper reports the order it was given at construction.
		return (buffer != null) ? buffer.order() : order;
	}

	public int compareTo(LongBufferWrapper ob) 
	{
		// n is the smaller remaining count. Example: remaining [1,2,3] against [1,2,3,4,5] finds
		// no difference in 3 elements and returns 3-5 = -2.
		int n = remaining() < ((LongBufferWrapper) ob).remaining() ? remaining() : ((LongBufferWrapper) ob).remaining();
		int i = position();
		int j = ob.position();
		for( ; n > 0; n--, i++, j++)
		{
			long bb1 = get(i);
			long bb2 = ob.get(j);
			if (bb1 != bb2)
			{
				int result = bb1 < bb2 ? -1 : 1;
				return result;
			}
		}
		int result = remaining() - ((LongBufferWrapper) ob).remaining();
		return result;
	}

}
