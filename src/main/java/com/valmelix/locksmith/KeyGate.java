package com.valmelix.locksmith;

import android.app.Activity;
import android.os.SystemClock;

import com.valmelix.logger.AppLog;

import java.security.InvalidKeyException;

/**
 * The wrapper's key store and session lock. It holds the key that the key-holding app
 * (com.valmelix.locksmith) hands over through LockSmithWrapper.getKeyBytes, until clear() forgets
 * it. Gated callbacks enter the session (enter/isActive) and leave it in a finally or in onPause; a
 * clear() that arrives while a callback is inside waits until the last one leaves. touch() marks a
 * user interaction and sends the host a heartbeat at most every RETRY_DELAY_MS. Without the host
 * there is no key: fetchKey returns null and enter/isActive return false.
 */
public final class KeyGate {

    private static final String TAG = "KeyGate";

    private static byte[] key;
    private static int depth;
    private static boolean clearPending;
    private static long lastHeartbeat;

    private KeyGate() {
    }

    /**
     * Returns the held key, or asks the host for one (cached: the host may answer from its own
     * cache). Null when the host gives none or reports an error.
     */
    public static synchronized byte[] fetchKey(boolean cached) {
        // A held key is returned without asking the host. Only clear() or a heartbeat error makes
        // the next call ask again.
        if (key == null) {
            try {
                key = LockSmithWrapper.getKeyBytes(null, cached, false);
            } catch (InvalidKeyException e) {
                AppLog.debug(TAG, "No key: " + e.getMessage());
            }
        }
        return key;
    }

    /** Forgets the key; while a callback is inside the session, when the last one leaves. */
    public static synchronized void clear() {
        // A callback is inside the session; leave() does the clear when depth returns to 0.
        if (depth > 0) {
            clearPending = true;
        } else {
            key = null;
            clearPending = false;
        }
    }

    /**
     * Enters the session when a key is held or can be had. Without one, prompt asks the host's
     * password dialog for it (the result comes back under REQUEST_CODE_LOGIN) and false is
     * returned, so the caller holds its callbacks back.
     */
    public static boolean enter(Activity activity, boolean prompt) {
        // Fetching the key and counting the entry share one lock, so a clear() cannot fall between
        // them.
        synchronized (KeyGate.class) {
            if (fetchKey(true) != null) {
                depth++;
                return true;
            }
        }
        // The prompt is made outside the lock.
        if (prompt) {
            LockSmithWrapper.promptForPassword(activity, false);
        }
        return false;
    }

    /** Enters the session only when a key is at hand, without a prompt. */
    public static boolean isActive(Activity activity) {
        return enter(activity, false);
    }

    public static synchronized void leave() {
        // Extra leave() calls never take depth below 0.
        if (depth > 0) {
            depth--;
        }
        if (depth == 0 && clearPending) {
            clear();
        }
    }

    /**
     * A user interaction: the host hears of it by a heartbeat query; an error from the host
     * forgets the key, a new key replaces the held one.
     */
    public static void touch() {
        // elapsedRealtime is unaffected by wall-clock changes.
        long now = SystemClock.elapsedRealtime();
        synchronized (KeyGate.class) {
            // lastHeartbeat 0 means no heartbeat sent yet. Without a held key no heartbeat is
            // sent.
            if (key == null || (lastHeartbeat != 0 && now - lastHeartbeat < LockSmithWrapper.RETRY_DELAY_MS)) {
                return;
            }
            // Set before the host is asked, so touches within RETRY_DELAY_MS skip even when this
            // call fails.
            lastHeartbeat = now;
        }
        try {
            byte[] fresh = LockSmithWrapper.getKeyBytes(null, true, true);
            // A null answer keeps the held key.
            if (fresh != null) {
                synchronized (KeyGate.class) {
                    key = fresh;
                }
            }
        } catch (InvalidKeyException e) {
            AppLog.debug(TAG, "Heartbeat refused: " + e.getMessage());
            // Waits, like any clear(), until callbacks inside the session leave.
            clear();
        }
    }
}
