package com.valmelix.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class IoUtils {
    private IoUtils() {
        // Not instantiable
    }

    /**
     * Deletes a file and all it's children (if it is a
     * directory).
     *
     * This is much like as if the system command rm
     * was executed with the -rf arguments.
     *
     * @param file the file to delete
     * @return true if the file and all it's children (if it was
     *         a directory) were deleted successfully
     */
    public static boolean deleteRecursive(File file) {
        // Children go first because File.delete only removes an empty directory. Results for
        // children are not checked, so a child that stays behind shows up as this directory's
        // delete returning false.
        if (file.exists() && file.isDirectory()) {
            File[] children = file.listFiles();
            // listFiles returns null when the directory cannot be listed; true is returned then
            // and the directory itself is left in place.
            if (children == null) return true;
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        return file.delete();
    }

    /**
     * Thoroughly obeys a request to skip a certain number of bytes.
     * InputStream's skip does not always skip the specified amount
     * of bytes even if it could and even if there are more bytes left
     * to skip. This method repeatedly calls skip for as long as it needs
     * to in order to skip the desired number of bytes if
     * <ol>
     *     <li>Skipping is possible to begin with</li>
     *     <li>And the stream has at least that many bytes</li>
     * </ol>
     *
     * @param stream an input stream to skip bytes in
     * @param count the number of bytes or characters to skip
     * @return the actual number of bytes which were skipped
     * @throws IOException if the stream threw an IOException
     */
    public static long skipFully(InputStream stream, long count) throws IOException {
        // A single skip may move fewer bytes than asked even when more remain, so the loop keeps
        // asking for the rest.
        long skipped = stream.skip(count);
        while (skipped < count) {
            long step = stream.skip(count - skipped);
            // When skip makes no progress, one read tells the end of the stream apart from a
            // stall, and a byte that was read counts as one skipped. Example: count 10, skip gives
            // 4 then 0, read gets a byte, so skipped becomes 5 and the loop goes on.
            if (step <= 0) {
                // skip made no progress; stop at the end of the stream
                if (stream.read() == -1) break;
                step = 1;
            }
            skipped += step;
        }
        // Less than count only when the stream ended first.
        return skipped;
    }
}
