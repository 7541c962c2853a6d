/*
 * Describes a locked region of an FPFileChannel by its start, size and shared flag, and leaves
 * validity and release to subclasses. create adapts a java.nio FileLock: it takes the shared flag
 * from that lock and forwards isValid and release to it.
 */
package com.valmelix.transformer.wrapper;

import java.io.IOException;
import java.nio.channels.FileLock;

/**
 * Lock on a region of an FPFileChannel.
 */
public abstract class FileLockBase {

    private FPFileChannel channel;

    private long position;

    private long size;

    private boolean shared;

    protected FileLockBase(final FPFileChannel channel,
                           final long position,
                           final long size,
                           final boolean shared) {
        // The sum test catches overflow: position Long.MAX_VALUE with size 1 wraps negative and is
        // rejected.
        if (position < 0 || size < 0 || position + size < 0) {
            throw new IllegalArgumentException();
        }

        this.channel = channel;
        this.position = position;
        this.size = size;
        this.shared = shared;
    }

    public static FileLockBase create(final FPFileChannel channel,
                                      final long position,
                                      final long size,
                                      final FileLock lock) {

        // A null lock, which FileChannel.tryLock returns when another program holds the region,
        // yields null rather than an object.
        return lock == null ? null : new FileLockBase(channel, position, size, lock.isShared()) {
            @Override
            public boolean isValid() { return lock.isValid(); }

            @Override
            public void release() throws IOException { lock.release(); }
        };
    }

    public final FPFileChannel channel() { return channel; }

    public final long position() { return position; }

    public final long size() { return size; }

    public final boolean isShared() { return shared; }

    public final boolean overlaps(final long position, final long size) {
        // The ranges compare inclusive last bytes. A lock at 10 with size 5 covers 10..14, so a
        // query of (14, 3) overlaps and a query of (15, 3) does not.
        return this.position + this.size - 1 >= position && this.position <= position + size - 1;
    }

    public abstract boolean isValid();

    public abstract void release() throws IOException;

    @Override
    public final String toString() {
        return new StringBuilder(64)
                .append("FileLock: [position=")
                .append(position)
                .append(", size=")
                .append(size)
                .append(", shared=")
                .append(Boolean.toString(shared))
                .append("]")
                .toString();
    }
}
