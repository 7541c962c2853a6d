/*
 * Keeps a file as 4096-byte blocks, each data block encrypted in GCM mode with an AES key derived
 * from the stored secret, and protects the layout with a tree of HMACs. Block 0 is a header
 * holding a version marker, the filename HMAC, the encrypted plaintext size and entries that lead
 * to data blocks directly, through an indirect block or through a double indirect block. A parent
 * entry holds its index child's HMAC, or a data block's IV and tag. locate maps a data block id to
 * a BlockChain plus DataBlock, and read, write and seek load that chain top-down, change it and
 * save it bottom-up while holding a file lock. Public methods are synchronized and share the
 * cached size, which read, write, seek and length reload from the header counter.
 */
package com.valmelix.transformer.wrapper;

import android.util.Log;

import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.logger.AppLog;
import com.elrero.opensslwrapper.CryptoProvider;
import com.elrero.opensslwrapper.CryptoProvider.IV_LENGTH_VERSION;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.NonWritableChannelException;
import java.util.Arrays;

public final class SecureFile implements FileAccess {
	
	//base size of the block
	private static final int BLOCK_SIZE = 4096;
		
	// Version markers stored in slot 1 of the header block.
	private static final String MAGIC_V1 = "FPENC1\0x\rx\nx\r\nxx________________";
	/**
	 * Each marker is 32 ASCII characters, so its UTF-8 bytes fill exactly one entry; magicFor
	 * picks V1 for the default IV length and V2 for the variable one.
	 */
	private static final String MAGIC_V2 = "FPENC2\0x\rx\nx\r\nxx________________";
	/**
	 * deriveKey HMACs each label under the stored secret, giving separate HMAC and AES keys from
	 * one secret.
	 */
	private static final String HMAC_KEY_LABEL = "FILE_HMAC_KEY";
	private static final String AES_KEY_LABEL = "FILE_AES_KEY";
	
	//size of an index entry and of an HMAC
	private static final int KEY_SIZE = 32;

	/*
	 * Layout of the header block: fixed slots first, then entries for the
	 * direct data blocks, the indirect blocks and the double indirect blocks.
	 */
	private static final int HEADER_INDEX_OFFSET = 1+3;
	/**
	 * Header slots 4 to 33 lead straight to data blocks 0 to 29, stored in file blocks 1 to 30.
	 */
	private static final int DIRECT_BLOCK_COUNT = 30;
	/**
	 * Header slots 34 to 63 each lead to one indirect block covering 128 data blocks, 3840 in all.
	 */
	private static final int DIRECT_BLOCK_LIMIT = 30;
	/**
	 * Equals 4 + 30 + 30: slots 64 to 127 lead to double indirect blocks, each covering 128
	 * indirect blocks.
	 */
	private static final int SECOND_HEADER_BASE = 64;
		
	//fixed slots of the header block
	private static final int SLOT_HEADER_DATA = 0;
	/**
	 * Slot 0 holds the HMAC over all header bytes after it; slot 1 holds the marker as plain
	 * bytes.
	 */
	private static final int SLOT_VERSION = 1;
	/**
	 * Compared with filenameHmac on load only when a filename is known.
	 */
	private static final int SLOT_FILENAME = 2;
	/**
	 * A 16-byte IV followed by the 16-byte encryption of the size; see writeCounter.
	 */
	private static final int SLOT_COUNTER = 3;
	
	/**
	 * IV and tag sizes, and the number of entries in an index block.
	 */
	private static final int IV_SIZE = 16; // 128 Bits
	/**
	 * Offset of an entry's second half: entries with an IV keep it in bytes 0 to 15 and the
	 * ciphertext or tag in bytes 16 to 31.
	 */
	private static final int HALF_BLOCK_SIZE = KEY_SIZE / 2;
	/**
	 * 4096 / 32: an index block holds 128 entries.
	 */
	private static final int POINTERS_PER_BLOCK = 128;
	private static final String LOG_TAG ="SecureFileIO";

	/**
	 * Opens the encrypted file behind a channel.
	 *
	 * <em>WARNING: An empty file, or one that fails the integrity check, is truncated and
	 * initialized unless it is probably a plain database or opened read-only.</em>
	 *
	 * @param filechannel  A file channel
	 * @param filename the name of the file (in the vfs)
	 * @param readOnly whether to open in read-only or not.
	 * @throws java.io.IOException
	 */
	public SecureFile(FileChannel filechannel, String filename, boolean readOnly) throws IOException {
        // Both subkeys come from this secret, so without it construction fails at once.
        byte[] fileKeyBytes = LockSmithWrapper.fetchKeyBytes();
        if (fileKeyBytes == null) {
            throw new RuntimeException("No key available!");
        } else {
            //derive separate AES and HMAC Keys from the blind key !
            ivLengthVersion = defaultIvVersion();
            // Derived keys are as long as the secret, so a 16-byte secret gives 16-byte HMAC and
            // AES keys.
            hmacKey = deriveKey(fileKeyBytes,HMAC_KEY_LABEL);
            aesKey = deriveKey(fileKeyBytes,AES_KEY_LABEL);

        }

        channel = filechannel;
        // With no filename, filenameHmac stays null: load skips the filename check and
        // initializing a new header throws.
        if(filename != null) {
            this.filename = filename;
            filenameHmac = computeFilenameHmac(filename);
        }

        // Only the header matters here; its slot is not used by load, initialize or write.
        HeaderBlock header = new HeaderBlock(0);
        // Shared when read-only, exclusive otherwise; the finally block releases it on every path,
        // including the early return.
        FileLock flock = lock(readOnly);
        try {
            if (channel.size() != 0) {
                try {
                    // A verified header is enough to open the file; the size is read later by the
                    // calls that need it.
                    header.load(null);
                    return;
                } catch (IntegrityException ex) {
                    // Only an integrity failure falls through to the checks below; other I/O
                    // errors propagate.
                    Log.d(LOG_TAG, "Truncating and/or throwing due to failed integrity: "+filename);
                }
            }
            // A non-empty file that is shorter than two entries or carries neither marker is
            // refused rather than overwritten.
            if (isProbableDatabase(channel, true)) {
                throw new FileNotFoundException("Trying to read a (probable) database: "+filename);
            }
            // Read-only opens never create or reset a file, so an empty or failed file reads as
            // absent.
            if (readOnly) {
                throw new FileNotFoundException("File not found: "+filename);
            }
            // Start over with an empty file.
            channel.truncate(0);
            header.initialize();
            try {
                header.write();
            } catch (IOException ex) {
                throw new FileNotFoundException(filename + ": " + ex.getMessage());
            }
        } finally {
            if (flock != null) releaseLock(flock);
        }

    }
	
    /**
     * Picks the IV length version from the length of the stored key.
     */
	public static IV_LENGTH_VERSION defaultIvVersion() {
		// A 16-byte secret selects the default IV length, any other length the variable one.
		int aesKeyLength = LockSmithWrapper.fetchKeyBytes().length;
		if(aesKeyLength == 16) {
			return IV_LENGTH_VERSION.DEFAULT_IV_LENGTH;
		}
		else {
			return IV_LENGTH_VERSION.VARIABLE_IV_LENGTH;
		}
	}
	
	
    /**
     * Thrown when a marker, filename HMAC, block HMAC or GCM check fails; the constructor catches
     * it to decide whether to reinitialize.
     */
    public static final class IntegrityException extends IOException {
        private IntegrityException(String fileHint)	{
            super("Failed integrity for: "+fileHint);
        }
    }
    /**
     * Plaintext length in bytes, cached from the header counter by readCounter and stored back by
     * writeCounter.
     */
    private long size;
    private String filename;
    private byte[] filenameHmac;
    private FileChannel channel;
    private byte[] aesKey;
    private byte[] hmacKey;
    /**
     * Fixed at construction; it selects the expected version marker and goes to every GCM call.
     */
    private IV_LENGTH_VERSION ivLengthVersion;

	/**
	 * Checks the version marker of the file behind the channel.
	 * 
	 * @return Whether a file is probably a database or not.
	 */
	public static boolean isProbableDatabase(FileChannel channel, boolean check) throws IOException {
		// With check false the channel is not touched.
		if (!check) return false;
		long d = channel.size();
		if (d <= 0) return false;
		// Fewer than 64 bytes cannot hold slots 0 and 1.
		if (d < 2*KEY_SIZE) return true;
		// The version marker is the second entry of the header block.
		byte[] potentialSQLHeader = new byte[KEY_SIZE];
		ByteBuffer bb = ByteBuffer.wrap(potentialSQLHeader);
		// Moves the channel position, but every Block read or write sets its own position first.
		channel.position(KEY_SIZE);
		channel.read(bb);
		byte[] v1 = toUtf8Bytes(magicFor(IV_LENGTH_VERSION.DEFAULT_IV_LENGTH));
		byte[] v2 = toUtf8Bytes(magicFor(IV_LENGTH_VERSION.VARIABLE_IV_LENGTH));
		// Either marker passes here, while HeaderBlock.load accepts only the one for this key's IV
		// version.
		if (Arrays.equals(potentialSQLHeader, v2) || Arrays.equals(potentialSQLHeader, v1)) {
			return false;
		} else {
			return true;
		}
	}

	private synchronized String getFilename() {
		return filename;
	}

    /**
     * Lock the file access.
     *
     * See {@link FileChannel#lock(long, long, boolean)}.
     * @param shared whether you want a shared lock.
     * @return A FileLock or null if the channel is not writable.
     */
    private FileLock lock(boolean shared) throws IOException {
        FileLock rv = null;
        try {
            // Covers the whole file; an exclusive lock on a channel without write access throws
            // NonWritableChannelException, logged here and returned as null.
            rv = channel.lock(0, Long.MAX_VALUE, shared);
        }
        catch (NonWritableChannelException ex)	{
            Log.d(LOG_TAG, "unable to get lock " + shared + " " + filename);
            ex.printStackTrace();
        }
        return rv;
    }

    private void releaseLock(FileLock lock) throws IOException {
        lock.release();
    }

	/**
	 * This method derives keys from the main blind key.
	 */
	private byte[] deriveKey(byte[] blindKey, String keyLabel) {
		try	{
			byte[] keyFromHMAC = new byte[KEY_SIZE];
			// keyLabel.length() equals the byte count because both labels are ASCII.
			if (!CryptoProvider.hmacRaw(blindKey, keyLabel.getBytes("UTF-8"), 0, keyLabel.length(), keyFromHMAC))
				throw new RuntimeException("OpenSSL : Unable to generate key, hmac failed");
			byte[] blindKeyUpdated = new byte[blindKey.length];
			// Keeps the first blindKey.length bytes of the 32-byte HMAC, so a 16-byte secret
			// yields a 16-byte key.
			System.arraycopy(keyFromHMAC, 0, blindKeyUpdated, 0, blindKey.length);
			return blindKeyUpdated;
		} catch(UnsupportedEncodingException e) {
            AppLog.printStackTrace(e);
            throw new RuntimeException(e);
		}

	}

	/**
	 * Buffers must be exactly one block and length 1 to 4096; read passes 1 as it has no length of
	 * its own.
	 */
	private void validateBlockArgs(int dataBlockId, byte[] buffer, int length) {
		if (dataBlockId < 0) throw new RuntimeException("Inalid dataBlockId: "+dataBlockId);
		if (buffer == null || buffer.length != BLOCK_SIZE)
			throw new RuntimeException("Invalid buffer");
		if (length <= 0 || length > BLOCK_SIZE)
			throw new RuntimeException("Invalid length: "+length);
	}
	
	@Override
	public synchronized int read(int dataBlockId, byte[] buffer) throws IOException {
		validateBlockArgs(dataBlockId, buffer, 1);

		// locate only builds block objects; nothing is read until the lock is held.
		BlockRef bl = locate(dataBlockId);
		BlockChain blocks = bl.chain;
		DataBlock block = bl.block;

		FileLock flock = lock(true);
		try {
			// Verifies the header and every index block on the path before their entries are used.
			blocks.readAll();
			blocks.header.readCounter();

			long base = dataBlockId * (long)BLOCK_SIZE;
			// Example: with size 5000, block 2 starts at 8192, so -1 marks end of file; block 1
			// starts at 4096 and goes on.
			if (size <= base)
				return -1;

			byte[] contents = block.readBlock(blocks);
			// Example: size 5000 and block 1 give min(4096, 904) = 904; buffer bytes past that are
			// left as they were.
			int readSize = (int) Math.min(BLOCK_SIZE, size - base);
			System.arraycopy(contents, 0, buffer, 0, readSize);
			return readSize;
		} finally {
			if (flock != null) releaseLock(flock);
		}
	}


	@Override
	public synchronized void write(int dataBlockId, byte[] buffer, int length) throws IOException {

		validateBlockArgs(dataBlockId, buffer, length);
		// Zero-padding makes every data block encrypt a full 4096 bytes.
		if (length != BLOCK_SIZE) {
			//zero-fill remainder of the block
			byte[] shortBuffer = new byte[BLOCK_SIZE];
			System.arraycopy(buffer, 0, shortBuffer, 0, length);
			buffer = shortBuffer;
		}
        BlockRef bl = locate(dataBlockId);
        BlockChain blocks = bl.chain;
        DataBlock block = bl.block;

        FileLock flock = lock(false);
        try {
            blocks.readAll();
            blocks.header.readCounter();

            // Fills the data block and puts its IV and tag in the parent entry, which saveAll then
            // covers with HMACs.
            block.writeBlock(blocks, buffer);

            long oldlength = size;
            long newlength = dataBlockId * (long)BLOCK_SIZE + length;
            // Size changes only when the write reaches the block holding the current end or
            // beyond. Example, old size 5000: rewriting block 0 gives 4096 < 4097, no change; 100
            // bytes to block 1 give 4196; a full block 3 gives 16384.
            if (newlength != oldlength && oldlength / BLOCK_SIZE * BLOCK_SIZE + 1 <= newlength) {
                size = newlength;
                // Must come before saveAll so the header's own HMAC covers the new size.
                blocks.header.writeCounter();
            }

            // Each index block's new HMAC lands in its parent before the parent is hashed.
            blocks.saveAll();
            // The data block goes to disk first and the header last, through writeAll's order.
            block.write();
            blocks.writeAll();

        } finally {
            releaseLock(flock);
        }
	}

	/**
	 * Sets the length to size, clears entries past the new last block and cuts the file to the
	 * blocks still needed.
	 */
	@Override
	public synchronized void seek(long size) throws IOException {
        if (size < 0) throw new IllegalArgumentException("Negative length: " + size);
		FileLock flock = lock(false);
		try {
			BlockRef bl = blockAt(size);
			BlockChain blocks = bl.chain;
			blocks.readAll();
			blocks.header.readCounter();

			if (this.size != size) {
				this.size = size;
				blocks.header.writeCounter();
				// Blocks kept are the header up to the last data block's file index. Example: size
				// 5000 leads to file block 2, so 3 blocks, 12288 bytes; size 0 keeps only the
				// header.
				int blocksToFill = bl.block != null ? bl.block.index + 1 : 1;
				// Later blocks' entries become zero, so they read as unused.
				blocks.clearUnused();
				blocks.saveAll();
				blocks.writeAll();

				// shrink underlying file
				long shorterFileToLength = blocksToFill * (long)BLOCK_SIZE;
                // Only shrinks: truncate leaves a file that is not longer than the target
                // unchanged.
                if (channel.size() != shorterFileToLength)
                    channel.truncate(shorterFileToLength);
            }
		} finally {
			releaseLock(flock);
		}
	}

	public synchronized void close() throws IOException {
		channel.close();
	}	

	private BlockRef blockAt(long size) {
		// Index of the block holding the last byte: size 4096 gives 0, 4097 gives 1, 0 gives -1.
		final int index = size == 0 ? -1 : (int) ((size - 1) / BLOCK_SIZE);
		// For size 0 the header uses slot 3, so clearTail zeroes every block entry from slot 4 on;
		// there is no data block.
		return index == -1
			? new BlockRef(new BlockChain(new HeaderBlock(3), null, null), null)
			: locate(index);
	}
	
	@Override
	public synchronized long length() throws IOException {
		FileLock flock = lock(true);
		try {
			HeaderBlock header = new HeaderBlock(0);
			// Only the header is verified; its counter gives the size.
			header.load(null);
			header.readCounter();
			return size;
		} finally {
			if (flock != null) releaseLock(flock);
		}
	}
	
	@Override
	public synchronized void setKey(final String filename) throws IOException {
		if(filename == null) 
			throw new NullPointerException();
		FileLock flock = lock(false);
		try {
			HeaderBlock header = new HeaderBlock(0);
			// Verified against the old filename HMAC before it is replaced.
			header.load(null);
			this.filename = filename;
			this.filenameHmac = computeFilenameHmac(filename);
			header.writeFilenameHmac();
			// Rehashes the header so slot 0 covers the new filename HMAC.
			header.save(null);
			header.write();
		}
		finally {
			releaseLock(flock);
		}
	}
	
	/**
	 * Maps a data block id to its header slot, index blocks and data block.
	 */
	private BlockRef locate(int dataBlockId) {
		final HeaderBlock h;
		final IndirectBlock p1;
		final DoubleIndirectBlock p2;
		final DataBlock data;

		// Data block n uses header slot n+4 and file block n+1.
		if (dataBlockId < DIRECT_BLOCK_COUNT) {
			h = new HeaderBlock(dataBlockId + HEADER_INDEX_OFFSET);
			p2 = null;
			p1 = null;
			data = new DataBlock(dataBlockId + 1);
		} else {
			int indirectId = dataBlockId - DIRECT_BLOCK_COUNT;
			int h1Id = indirectId / POINTERS_PER_BLOCK;
			int indirectSlot = indirectId - h1Id * POINTERS_PER_BLOCK;
			// Each indirect block is followed by its 128 data blocks, runs of 129 from file block
			// 31. Example: id 158 gives h1Id 1, slot 0, header slot 35, indirect block 160, data
			// block 161.
			if (indirectId < DIRECT_BLOCK_LIMIT * POINTERS_PER_BLOCK) {
				h = new HeaderBlock(h1Id + DIRECT_BLOCK_COUNT + HEADER_INDEX_OFFSET);
				p2 = null;
				p1 = new IndirectBlock(h1Id*(POINTERS_PER_BLOCK+1) + DIRECT_BLOCK_COUNT + 1, indirectSlot);
				data = new DataBlock(p1.index + 1 + indirectSlot);
			} else {
				// After the 30 runs, ending at file block 3900, each double indirect block is
				// followed by 128 runs of 129, 16513 blocks. Example: id 3870 gives header slot
				// 64, blocks 3901, 3902 and data 3903.
				int h2Id = (h1Id - DIRECT_BLOCK_LIMIT) / POINTERS_PER_BLOCK;
				int doubleSlot = (h1Id - DIRECT_BLOCK_LIMIT) - h2Id*POINTERS_PER_BLOCK;
				h = new HeaderBlock(h2Id + SECOND_HEADER_BASE);
				p2 = new DoubleIndirectBlock(h2Id*(POINTERS_PER_BLOCK*(POINTERS_PER_BLOCK+1) + 1) + DIRECT_BLOCK_COUNT + 1 + DIRECT_BLOCK_LIMIT*(POINTERS_PER_BLOCK+1), doubleSlot);
				p1 = new IndirectBlock(doubleSlot*(POINTERS_PER_BLOCK+1) + (p2.index + 1), indirectSlot);
				data = new DataBlock(indirectSlot + (p1.index + 1));
			}
		}
		return new BlockRef(new BlockChain(h, p2, p1), data);
	}
	
	private static boolean isAllZero(final byte[] bytes) {
		// An all-zero entry marks a block never saved or cleared by clearTail; null counts as not
		// zero.
		if (bytes == null) return false;
		for (int i = 0; i < bytes.length; i++)
			if (bytes[i] != 0) return false;
		return true;
	}
	
	/**
	 * Version marker for the given IV length version.
	 */
	private static String magicFor(CryptoProvider.IV_LENGTH_VERSION version) {
		return version == CryptoProvider.IV_LENGTH_VERSION.DEFAULT_IV_LENGTH?
				MAGIC_V1 : MAGIC_V2;
	}
	
	private static byte[] toUtf8Bytes(final String x) throws IntegrityException {
		try	{
			return x.getBytes("UTF-8");
		} catch(final UnsupportedEncodingException e)	{
			throw new IntegrityException("Can't find UTF-8?! " + x);
		}
	}
			
	private byte[] computeFilenameHmac(final String filename) throws IntegrityException {
		byte[] filenameBytes = toUtf8Bytes(filename);
		// Stored in header slot 2, so opening under another name fails integrity.
		return hmac(filenameBytes, 0, filenameBytes.length);
	}

	
	/*
	 * Block structures of the file
	 */
	private static final class BlockChain {
		/**
		 * One path from header to data block; pointer2 and pointer1 are null where the path skips
		 * them.
		 */
		public final HeaderBlock header;
		public final DoubleIndirectBlock pointer2;
		public final IndirectBlock pointer1;
		private final IndexBlock[] blocks;
		
		public BlockChain(final HeaderBlock header, final DoubleIndirectBlock pointer2, final IndirectBlock pointer1) {
			if (header == null) throw new RuntimeException("Null header block!");
			this.header = header;
			this.pointer2 = pointer2;
			this.pointer1 = pointer1;
			// Children come first: saveAll stores pointer1's HMAC before pointer2 and the header
			// hash themselves, and writeAll writes the header last.
			this.blocks = new IndexBlock[] { this.pointer1, this.pointer2, this.header };
		}

		public void writeAll() throws IOException {
			for (IndexBlock b : blocks) {
				if (b != null)
					b.write();
			}
		}

		public void clearUnused() {
			for (IndexBlock b : blocks) {
				if (b != null)
					b.clearTail();
			}
		}

		/**
		 * Top-down: each child's load takes its expected HMAC from the parent loaded just before.
		 */
		public void readAll() throws IOException {
			header.load(this);
			if (pointer2 != null) pointer2.load(this);
			if (pointer1 != null) pointer1.load(this);
		}

		public void saveAll()  {
			for (IndexBlock b : blocks) {
				if (b != null)
					b.save(this);
			}
		}
	}

	/**
	 * block is null only in blockAt's size-0 case.
	 */
	private static final class BlockRef {
		public final BlockChain chain;
		public final DataBlock block;
		public BlockRef(final BlockChain chain, final DataBlock block) {
			this.chain = chain;
			this.block = block;
		}
	}

	/**
	 * Stored at file offset index * 4096; data is allocated on first use and reused.
	 */
	private abstract class Block {
		public final int index;
		public byte[] data;
		
		private Block(int index) {
			this.index = index;
		}
		
		
		public void read() throws IOException {
			ensureData();
			// Reading past end of file leaves data unchanged, so a fresh block stays zero.
			channel.position((long)BLOCK_SIZE * index);
			channel.read(ByteBuffer.wrap(data));
		}
			
		public void write() throws IOException {
			ensureData();
			channel.position((long)BLOCK_SIZE * index);
			channel.write(ByteBuffer.wrap(data));
		}
			
		protected void ensureData() {
			if (data == null) data = new byte[BLOCK_SIZE];
		}
		
		protected void resetData() {
			data = new byte[BLOCK_SIZE];
		}
		
	}

	/**
	 * slot is the entry in this block that belongs to the next block down the chain.
	 */
	private abstract class IndexBlock extends Block {
		public final int slot;
		
		private IndexBlock(int index, int slot) {
			super(index);
			this.slot = slot;
		}
		
		public void setEntry(int slot, byte[] entry) {
			if (entry == null || entry.length != KEY_SIZE) throw new RuntimeException("invalid modifyEntry data.");
			ensureData();
			System.arraycopy(entry, 0, this.data, slot * KEY_SIZE, KEY_SIZE);
		}
		
		public void setOwnEntry(byte[] entry) {
			setEntry(slot, entry);
		}
		
		public byte[] getEntry(int slot) {
			ensureData();
			byte[] entry = new byte[KEY_SIZE];
			System.arraycopy(this.data, slot * KEY_SIZE, entry, 0, KEY_SIZE);
			return entry;
		}
		
		public byte[] getOwnEntry() {
			return getEntry(slot);
		}
		
		public abstract void save(BlockChain blocks);
		
		public abstract void load(BlockChain blocks) throws IOException;
		
		/**
		 * Zeroes entries slot+1 to 127; the own entry and those before it stay.
		 */
		public void clearTail() {
			ensureData();
			Arrays.fill(data, (slot + 1) * KEY_SIZE, BLOCK_SIZE, (byte) 0);
		}
		
		protected byte[] slice(final int idx) {
			ensureData();
			// HMAC from idx to block end: 0 for a whole index block, 32 for the header past slot
			// 0.
			return hmac(data, idx, BLOCK_SIZE - idx);
		}

		/**
		 * A plain comparison of 32-byte values, also used for the marker.
		 */
		protected void verifyHmac(byte[] hmac, byte[] slice) throws IntegrityException {
			if (hmac == null || hmac.length != KEY_SIZE) throw new IntegrityException(getFilename());
			if (!Arrays.equals(hmac, slice))
				throw new IntegrityException(getFilename());
		}
	}

	private final class HeaderBlock extends IndexBlock {
		private HeaderBlock(int index) {
			// Always file block 0; the argument sets only the slot used by getOwnEntry and
			// clearTail.
			super(0, index);
		}
		

		/**
		 * Store the filename HMAC in the header block.
		 *
		 * <em>WARNING: Changes the block data only. Doesn't write to disk.</em>
		 */
		public void writeFilenameHmac() {
            if(filenameHmac == null) {
                throw new RuntimeException("Tried to create new SecureFileIO with null filenameHmac!");
            }
			setEntry(SLOT_FILENAME, filenameHmac);
		}

		public void writeCounter() {
			synchronized (SecureFile.this) {
				byte[] data = new byte[IV_SIZE];
				byte[] iv = new byte[IV_SIZE];
				// A fresh IV each time, so equal sizes give different entries.
				CryptoProvider.generateRandomNumber(iv);
				// Size in the first 8 bytes (big-endian) plus 8 zeros: exactly one 16-byte cipher
				// block, so no padding.
				ByteBuffer.wrap(data).asLongBuffer().put(size);
				byte[] encrypted = new byte[IV_SIZE];
				if (!CryptoProvider.encryptCBCNoPadding(aesKey, iv, data, encrypted))
					throw new RuntimeException("Error while encryption");
				byte[] entry = new byte[KEY_SIZE];
				System.arraycopy(iv, 0, entry, 0, IV_SIZE);
				System.arraycopy(encrypted, 0, entry, HALF_BLOCK_SIZE, HALF_BLOCK_SIZE);
				setEntry(SLOT_COUNTER, entry);
			}
		}
		
		public void readCounter() {
			synchronized (SecureFile.this) {
				byte[] counterData = getEntry(SLOT_COUNTER);

				byte[] encrypted = new byte[IV_SIZE];
				byte[] iv = new byte[IV_SIZE];
				// IV in the first half of the entry, ciphertext in the second.
				System.arraycopy(counterData, 0, iv, 0, IV_SIZE);
				System.arraycopy(counterData, HALF_BLOCK_SIZE, encrypted, 0, HALF_BLOCK_SIZE);
	
				byte[] decrypted = new byte[IV_SIZE];
				if (!CryptoProvider.decryptCBCNoPadding(aesKey, iv, encrypted, decrypted))
					throw new RuntimeException("Error while decryption");
				
				// Only the first 8 of the 16 decrypted bytes hold the size.
				long size = ByteBuffer.wrap(decrypted).asLongBuffer().get(0);
				SecureFile.this.size = size;
			}
		}
		
		/**
		 * Initialize empty file.
		 */
		private void initialize() throws IntegrityException {
			// Every slot is filled before save computes slot 0 over them.
			synchronized (SecureFile.this) {
				ensureData();
				Arrays.fill(data, (byte) 0);
				SecureFile.this.size = 0;
				setEntry(SLOT_VERSION, toUtf8Bytes(magicFor(ivLengthVersion)));
				writeFilenameHmac();
				writeCounter();
				save(null);
			}
		}

        @Override
    	public void save(BlockChain blocks) {
			// HMAC of bytes 32 to 4095, every entry but slot 0.
			setEntry(SLOT_HEADER_DATA, slice(KEY_SIZE));
		}
		
		@Override
		public void load(BlockChain blocks) throws IOException {
			read();
			// A header carrying the other IV version's marker fails here.
			verifyHmac(getEntry(SLOT_VERSION), toUtf8Bytes(magicFor(ivLengthVersion)));
			if (filenameHmac != null)
				verifyHmac(getEntry(SLOT_FILENAME), filenameHmac);
			verifyHmac(getEntry(SLOT_HEADER_DATA), slice(KEY_SIZE));
		}
	}
	
	private final class IndirectBlock extends IndexBlock {
		private IndirectBlock(int index, int slot) {
			super(index, slot);
		}
		
		@Override
        public void save(BlockChain blocks) {
			// Parent is the double indirect block when present, else the header.
			byte[] hmac = slice(0);
			if (blocks.pointer2 != null)
				blocks.pointer2.setOwnEntry(hmac);				
			else
				blocks.header.setOwnEntry(hmac);				
		}
		
		@Override
		public void load(BlockChain blocks) throws IOException {
			final byte[] parentHmac;
			if (blocks.pointer2 != null)
				parentHmac = blocks.pointer2.getOwnEntry();
			else
				parentHmac = blocks.header.getOwnEntry();
			// A zero parent entry means never saved, so the block starts as zeros instead of being
			// read.
			if (isAllZero(parentHmac)) {
				resetData();
				return;
			}
			read();
			byte[] hmac = slice(0);
			verifyHmac(parentHmac, hmac);
		}

	}
	
	private final class DoubleIndirectBlock extends IndexBlock {
		private DoubleIndirectBlock(int index, int slot) {
			super(index, slot);
		}
		
		@Override
        public void save(BlockChain blocks) {
			final byte[] hmac = slice(0);
			// The header is always the parent.
			blocks.header.setOwnEntry(hmac);				
		}

		@Override
		public void load(BlockChain blocks) throws IOException {
			final byte[] parentHmac = blocks.header.getOwnEntry();
			if (isAllZero(parentHmac)) {
				// No entry in the header yet: the block is unused.
				resetData();
				return;
			}
			read();
			byte[] hmac = slice(0);
			verifyHmac(parentHmac, hmac);
		}
		
	}

	private final class DataBlock extends Block {
		private DataBlock(int index) {
			super(index);
		}
		
		public void writeBlock(BlockChain blocks, byte[] block) {
			// Do the E of the GCM
			final byte[] iv = new byte[IV_SIZE];
			CryptoProvider.generateRandomNumber(iv);
			byte[] encrypted = new byte[IV_SIZE];
			
	
			ensureData();
			// encryptGCM fills data, which readBlock later passes to decryptGCM with the IV and
			// the 16-byte value from the entry.
			if (!CryptoProvider.encryptGCM(ivLengthVersion, aesKey, iv, block, encrypted, data))
				throw new RuntimeException("Encrypt failed");

			byte[] entry = new byte[KEY_SIZE];
			System.arraycopy(iv, 0, entry, 0, IV_SIZE);
			System.arraycopy(encrypted, 0, entry, HALF_BLOCK_SIZE, HALF_BLOCK_SIZE);

			// The parent entry is the only place the IV and tag are kept.
			if (blocks.pointer1 != null)
				blocks.pointer1.setOwnEntry(entry);
			else
				blocks.header.setOwnEntry(entry);

		}
		
		public byte[] readBlock(BlockChain blocks) throws IOException {
			final byte[] keyBytes;
			if (blocks.pointer1 != null)
				keyBytes = blocks.pointer1.getOwnEntry();
			else
				keyBytes = blocks.header.getOwnEntry();
			// A never-written block reads as zeros without touching the disk.
			if (isAllZero(keyBytes))
				return new byte[BLOCK_SIZE];
			
			read();
			
			final byte[] parentIv = new byte[IV_SIZE];
			final byte[] parentTag = new byte[IV_SIZE];
			
			byte[] contents = new byte[BLOCK_SIZE];
						
			System.arraycopy(keyBytes, 0, parentIv, 0, IV_SIZE);
			System.arraycopy(keyBytes, HALF_BLOCK_SIZE, parentTag, 0, HALF_BLOCK_SIZE);

			// A changed data block or entry fails the GCM check and surfaces as an
			// IntegrityException.
			if (!CryptoProvider.decryptGCM(ivLengthVersion, aesKey, parentIv, data, parentTag, contents))
				throw new IntegrityException(getFilename());

			return contents;
		}
	}

	private byte[] hmac(byte[] data, int offset, int length) {
		byte[] hmacValue = new byte[KEY_SIZE];
		// Every HMAC in the file is 32 bytes and keyed with hmacKey.
		if (!CryptoProvider.hmacRaw(hmacKey, data, offset, length, hmacValue))
			throw new RuntimeException("OpenSSL hmac failed :(");
		return hmacValue;
	}

}
