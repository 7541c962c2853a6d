/*
 * Keeps one reference-counted SharedFile per path and routes every read, write, lock and key
 * change for that file through the file's own worker thread. Each SharedFile operation resets a
 * ResettableEvent gate, posts a single Runnable to its ReadWriteWorker and blocks until the worker
 * signals the gate. An IOException raised on the worker is carried back as the error string and
 * rethrown on the caller's thread. File contents are cached as 4096-byte Page2 objects keyed by
 * page index, each tracking its owners in a weak map; dirty pages are written when released. open
 * and openChannel increment refCount and close2 decrements it, so the channel closes and the path
 * leaves the map only when the count reaches zero and no cached pages remain.
 */
package com.valmelix.transformer.wrapper;

import com.valmelix.locksmith.ResettableEvent;
import com.valmelix.logger.AppLog;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class SharedFileManager {

	/**
	 * Maps path string to SharedFile; reads and writes happen inside synchronized(openFiles), and
	 * refCount changes use the same lock.
	 */
	private static HashMap openFiles = new HashMap();

	private SharedFileManager() {
	}

	/**
	 * Returns false, so post always hands jobs to the worker thread and submit always waits on the
	 * gate.
	 */
	public static boolean isInlineMode() {
		return false;
	}

	// ///////////////////////
	// FILE ACCESS METHODS
	// //////////////////////

	public synchronized static SharedFile openChannel(
			EncryptedRandomAccessFile file, String path, FileChannel channel,
			FileDescriptor fileDescriptor, boolean blockMode)
			throws IOException {
		// An existing entry for the path is reused and the passed channel is then ignored; a new
		// entry is made with key true, so SecureFile receives a null path.
		synchronized (openFiles) {
			SharedFile shared = (SharedFile) openFiles.get(path);
			if (shared == null) {
				shared = new SharedFile(channel, fileDescriptor, path, true,
						false, blockMode);
				openFiles.put(path, shared);
			}
			shared.refCount++;
			return shared;
		}
	}

	/**
	 * Any 'w' in either case means writable: "r" gives true, "rw" and "rws" give false.
	 */
	private static boolean isReadOnlyMode(String mode) {
		int index = mode.toLowerCase().indexOf("w");
		if (index != -1) {
			return false;
		}
		return true;
	}

	public synchronized static SharedFile open(EncryptedRandomAccessFile file,
			String path, String mode, boolean blockMode) throws IOException {
		synchronized (openFiles) {
			SharedFile shared = (SharedFile) openFiles.get(path);
			if (shared == null) {
				// INITIALIZE FILE WITH A RANDOM ACCESS FILE
				// THE REASON TO DO THIS ISSUE IS TO ENSURE THAT THE FILE
				// EXISTS PRIOR TO OPENING IT
				//
				new RandomAccessFile(path, mode).close();
				// The preceding open in the requested mode creates a missing file for "rw", while
				// "r" on a missing file throws FileNotFoundException, which propagates.
				RandomAccessFile raf;
				// Tries "rw" even for a read request so the one shared handle can also serve later
				// writers, dropping back to the requested mode if that fails.
				try {
					raf = new RandomAccessFile(path, "rw");
				} catch (FileNotFoundException fnfe) {
					// If the file can't be opened for writing, try to open
					// it under the originally requested mode.
					//
					raf = new RandomAccessFile(path, mode);
				}
				// The readOnly flag follows the requested mode, not the mode that actually opened.
				shared = new SharedFile(raf.getChannel(), raf.getFD(), path,
						false, isReadOnlyMode(mode), blockMode);
				openFiles.put(path, shared);
			}
			// Incremented for new and reused entries alike, so each successful open must be
			// matched by one close2.
			shared.refCount++;
			return shared;
		}
	}

	public synchronized static boolean rename(File source, String oldPath,
			String newPath, boolean blockMode) {
		boolean ret = false;
		SharedFile sf = null;
		RandomAccessFile raf = null;
		try {
			synchronized (openFiles) {
				// Only the lookup is under the map lock; the key change runs outside it.
				sf = (SharedFile) openFiles.get(oldPath);
			}
			boolean tempHandleUsed = false;
			if (sf == null) {
				// NO SECURE HANDLE NOR A REGULAR FILE HANDLE FOUND
				// USING A TEMP HANDLE TO OPERATE ON FILE FOR RENAME
				//
				raf = new RandomAccessFile(source, "rw");
				// A temporary SharedFile still starts its own worker thread, which the finally
				// block stops.
				sf = new SharedFile(raf.getChannel(), raf.getFD(), oldPath,
						false, false, blockMode);
				tempHandleUsed = true;
			}
			// perform the actual rename on the file
			sf.renameTo(newPath);
			if (tempHandleUsed) {
				// CLEANUP
				raf.close();
			} else {
				// update the path to reflect new name, remove the old one from
				// map
				//
				synchronized (openFiles) {
					// The map is re-keyed only if the entry is still this same object.
					if (openFiles.get(oldPath) == sf) {
						sf.path = newPath;
						openFiles.remove(oldPath);
						openFiles.put(newPath, sf);
					}
				}
			}
			ret = true;
		} catch (IOException ioe) {
			// return false
			ioe.printStackTrace();
		} finally {
			// raf is non-null only on the temporary-handle path, so only temporary handles have
			// their worker stopped and file closed here.
			if (raf != null) {
				if (sf != null) {
					sf.worker.setStopped(true);
				}
				try {
					raf.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
		return ret;
	}

	static class SharedFile {

		/**
		 * Page index as Long to Page2; entries leave once a page has no owners.
		 */
		private HashMap pages;
		private FileAccess store;
		private FileChannel channel;
		private FileDescriptor fileDescriptor;
		private FileLock lock;
		private String path;
		/**
		 * Written by worker tasks and read by the caller after the gate opens; reset to null
		 * before each task.
		 */
		private String error;
		private long size;
		private boolean dirty;
		/**
		 * Changed only under the openFiles lock.
		 */
		private int refCount;
		private ResettableEvent gate;
		private ReadWriteWorker worker;

		public SharedFile(final FileChannel channel,
				final FileDescriptor fileDescriptor, final String path,
				final boolean key, final boolean readOnly,
				final boolean blockFile) throws IOException {
			this.channel = channel;
			this.fileDescriptor = fileDescriptor;
			this.path = path;
			pages = new HashMap();
			worker = new ReadWriteWorker(this.path);
			// Each SharedFile starts its own single-thread executor running the worker loop.
			Executors.newSingleThreadExecutor().execute(worker);
			gate = new ResettableEvent();
			// Reset before posting so awaitSignal waits for this task's signal, not an earlier
			// one.
			gate.reset();
			setError(null);
			worker.submit(new Runnable() {
				public void run() {
					try {
						if (blockFile) {
							store = new BlockFile(channel);
						} else {
							store = new SecureFile(channel, key ? null : path,
									readOnly);
						}
						size = store.length();
					} catch (IOException ioe) {
						setError(ioe.getMessage());
					}
				}
			}, gate);

			// Construction fails with the worker's message if the store could not be made or
			// sized.
			if (getError() != null) {
				throw new IOException(getError());
			}
		}

		public void setError(String error) {
			this.error = error;
		}

		public String getError() {
			return error;
		}

		public synchronized boolean isOpen() {
			return true;
		}

		public synchronized long getSize() {
			return size;
		}

		public synchronized FileDescriptor getFileDescriptor() {
			return fileDescriptor;
		}

		public synchronized FileChannel getChannel() {
			return channel;
		}

		public synchronized FileLock lock(final boolean tryLock,
				final boolean shared) throws IOException {
			gate.reset();
			this.setError(null);
			lock = null;
			worker.submit(new Runnable() {
				public void run() {
					try {
						// The range 0 to Long.MAX_VALUE covers the whole file; tryLock returns
						// null when another program holds an overlapping lock.
						lock = (tryLock) ? channel.tryLock(0, Long.MAX_VALUE,
								shared) : channel.lock(0, Long.MAX_VALUE,
								shared);
					} catch (IOException ioe) {
						setError(ioe.getMessage());
					}
				}
			}, gate);

			if (getError() !=null){
				throw new IOException(getError());
			}
			return lock;
		}

		public synchronized void truncate(EncryptedRandomAccessFile owner,
				long newSize) throws IOException {
			if (newSize < 0) {
				channel.truncate(newSize);
			}
			// Pages starting before newSize are flushed, the rest marked clean. With newSize 5000,
			// page 0 (start 0) and page 1 (start 4096) are flushed and page 2 (start 8192) is not.
			// Flushing runs before size is updated, so write lengths use the old size.
			if (newSize < size) {
				// iterate over a copy, releasePage may remove pages
				Iterator i = new ArrayList(pages.values()).iterator();
				while (i.hasNext()) {
					Page2 p = (Page2) i.next();
					if (p.dirty && p.pageIndex * p.data.length < newSize) {
						// Page is within the data, flush it.
						releasePage(owner, p);
					} else {
						// mark page as clean.
						p.dirty = false;
					}
				}
			}
			size = newSize;
			// Marks the size change so a later flush passes the new size to store.seek.
			dirty = true;
		}

		public synchronized void renameTo(final String newPath)
				throws IOException {
			gate.reset();
			setError(null);
			worker.submit(new Runnable() {
				public void run() {
					try {
						store.setKey(newPath);
					} catch (IOException ioe) {
						setError(ioe.getMessage());
					}
				}
			}, gate);
			if (getError() != null){
				throw new IOException(getError());
			}
		}

		public synchronized Page2 getPage(
				final EncryptedRandomAccessFile owner, final long offset)
				throws IOException {
			// not checking if offset is greater than length.

			if (!channel.isOpen()) {
				throw new RuntimeException("Channel is closed!");
			}

			// Offset 10000 maps to page index 2, covering bytes 8192 to 12287.
			final long pageIndex = offset / 4096L;
			Page2 page = (Page2) pages.get(pageIndex);
			if (page == null) {
				gate.reset();
				setError(null);
				worker.submit(new Runnable() {
					public void run() {
						try {
							Page2 loaded = new Page2();
							loaded.data = new byte[4096];
							loaded.pageIndex = pageIndex;
							loaded.dirty = false;

							// Reads one page of 4096 bytes; the index is cast to int for the
							// store.
							store.read((int) pageIndex, loaded.data);

							pages.put(Long.valueOf(pageIndex), loaded);
						} catch (IOException ioe) {
							setError(ioe.getMessage());
						}
					}
				}, gate);

				if (getError() != null){
					throw new IOException(getError());
				}

				// Fetched again from the map because the worker put the page there.
				page = (Page2) pages.get(pageIndex);
			}
			// Weak keys let an owner that is no longer referenced drop out of the page without
			// calling releasePage.
			if (!page.owners.containsKey(owner))
				page.owners.put(owner, Integer.valueOf(0));
			return page;
		}

		public synchronized void releasePage(final EncryptedRandomAccessFile owner,
				final Page2 page) throws IOException {
			if (page != null) {
				if (page.dirty) {
					gate.reset();
					setError(null);
					worker.submit(new Runnable() {
						public void run() {
							try {
								long size1 = page.pageIndex * 4096L;
								// Writes only the part of the page that lies within the file: with
								// size 10000, page 2 writes 10000 - 8192 = 1808 bytes and page 0
								// writes 4096. When len is 0, nothing is written and the page
								// stays dirty.
								long len = size - size1;
								if (len == 0) {
									AppLog.debug("ChannelInfo",
											"write called with 0 length. Skipping real write.");
								} else {
									store.write((int) page.pageIndex, page.data,
											(int) Math.min(4096L, len));
									// Each page write is forced to storage, metadata included,
									// before the page is marked clean.
									channel.force(true);
									page.dirty = false;
								}
							} catch (IOException ioe) {
								setError(ioe.getMessage());
							}

						}
					}, gate);

					if (getError() != null){
						throw new IOException(getError());
					}
				}
				page.owners.remove(owner);
				if (page.owners.size() == 0)
					pages.remove(Long.valueOf(page.pageIndex));
			}
		}

		public synchronized void flush(final EncryptedRandomAccessFile owner)
				throws IOException {
			if (dirty) {
				gate.reset();
				setError(null);
				worker.submit(new Runnable() {
					public void run() {
						try {
							// Flushing only passes the current size to the store and clears dirty;
							// page data is written by releasePage.
							store.seek(size);

							dirty = false;
						} catch (IOException ioe) {
							setError(ioe.getMessage());
						}
					}
				}, gate);
				if (getError() != null){
					throw new IOException(getError());
				}
			}
		}

		public synchronized void force(final boolean metadata) throws IOException {
			gate.reset();
			setError(null);
			worker.submit(new Runnable() {
				public void run() {
					try {
						channel.force(metadata);
					} catch (IOException ioe) {
						setError(ioe.getMessage());
					}
				}
			}, gate);

			if (getError() != null){
				throw new IOException(getError());
			}
		}

		public synchronized void close2(EncryptedRandomAccessFile owner)
				throws IOException {
			synchronized (openFiles) {
				// Decremented under the map lock so it pairs with the increments in open and
				// openChannel.
				refCount--;
			}
			if (pages != null) {
				ArrayList orphaned = new ArrayList();
				// iterate over a copy, releasePage may remove pages
				Iterator i = new ArrayList(pages.values()).iterator();
				while (i.hasNext()) {
					Page2 p = (Page2) i.next();
					// Dirty pages are written first; releasePage may already drop the page, and
					// the orphan list removes any page left with no owners.
					if (p.dirty)
						releasePage(owner, p);
					p.owners.remove(owner);
					if (p.owners.size() == 0)
						orphaned.add(Long.valueOf(p.pageIndex));
				}
				i = orphaned.iterator();
				while (i.hasNext()) {
					long pageIndex = ((Long) i.next()).longValue();
					pages.remove(Long.valueOf(pageIndex));
				}
			}
			if (pages == null || pages.size() == 0) {
				if (refCount == 0) {
					if (dirty)
						flush(owner);
					synchronized (openFiles) {
						// Checked again under the map lock because an open for this path can
						// increment refCount between the first check and here.
						if (refCount == 0) {
							channel.close();
							openFiles.remove(path);
							pages.clear();
							worker.setStopped(true);
							channel = null;
							store = null;
						}
					}
				}
			}
		}
	}

	// //////////////////////////
	// MUTEX-POST EXECUTION CODE
	// //////////////////////////
	static class ReadWriteWorker implements Runnable {
		final String name;
		private boolean stopped;
		/**
		 * Holds one job at a time; callers do not overwrite it because each SharedFile method
		 * waits on the gate before returning.
		 */
		private Runnable pending;
		private final Lock lock;
		private final Condition hasWork;
		private ResettableEvent gate;

		public static final String THREAD_NAME = "ReadWriteThread";

		public ReadWriteWorker(String name) {
			this.name = name;
			this.stopped = false;
			pending = null;
			lock = new ReentrantLock(); // no fairness needed
			hasWork = lock.newCondition();
		}

		public void submit(Runnable task, ResettableEvent evt) throws IOException {
	        post(task, evt);
	        // If inline mode there is nothing to wait i.e. everything already
	        // happened.
	        if (!isInlineMode()) {
	            // awaitSignal returning false is reported as an interruption, so the caller never
	            // reads a half-finished result.
	            if (!evt.awaitSignal()) {
	                throw new IOException("Thread interrupted");
	            }
	        }
	    }

		public synchronized void post(final Runnable job, final ResettableEvent evt) {
			if (isInlineMode()) {
				// run the job on the calling thread
				//
				job.run();
			} else {
				lock.lock();
				try {
					// The job and its gate are stored together under the lock so the worker
					// signals the gate for this job.
					this.pending = job;
					this.gate = evt;
					hasWork.signal();
				} finally {
					lock.unlock();
				}
			}
		}

		public void run() {
			// set current thread name to take credit
			Thread.currentThread().setName(
					ReadWriteWorker.THREAD_NAME + ": " + name);

			// mitigate busy waits
			while (!isStopped()) {
				lock.lock();
				try {
					// Checking pending before await catches a job posted before the worker first
					// took the lock, whose signal would otherwise be lost.
					if (this.pending != null) {
						pending.run(); // synchronous execution
						// Signalled before the slot is cleared, but the poster cannot post again
						// until the worker releases the lock inside await.
						gate.signal();
						pending = null;
						this.gate = null;
					}

					hasWork.await(); // if queue is empty, wait for new arrivals
				} catch (InterruptedException e) {
					e.printStackTrace(); // nothing should go here
				} finally {
					lock.unlock();
				}
			}

		}

		public synchronized boolean isStopped() {
			return this.stopped;
		}

		public synchronized void setStopped(boolean val) {
			this.stopped = val;

			// Wake the controlling thread so that it will stop
			// for 'good and all.'
			lock.lock();
			try {
				// Wakes the worker from await so the loop re-reads stopped and exits.
				hasWork.signalAll();
			} finally {
				lock.unlock();
			}
		}
	}

	// ///////////////////
	// DATA STRUCTURES
	// ///////////////////
	static class Page2 {
		/**
		 * Index of the 4096-byte block this page holds; its byte offset is pageIndex * 4096.
		 */
		long pageIndex;
		byte[] data;
		/**
		 * Set by writers and cleared once the page is written or truncated away.
		 */
		boolean dirty;
		WeakHashMap owners;

		public Page2() {
			owners = new WeakHashMap();
		}
	}
}
