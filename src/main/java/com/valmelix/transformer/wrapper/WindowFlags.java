package com.valmelix.transformer.wrapper;

import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.valmelix.locksmith.LockSmithWrapper;

/**
 * Window flag helpers that keep FLAG_SECURE in place when secure windows are enabled.
 */
public final class WindowFlags {

    /**
     * Prevent class from being instantiated.
     */
    private WindowFlags() {
    }

    /**
     * Add the specified flags to the current window flags. From API 11,
     * WindowManager.LayoutParams.FLAG_SECURE is added as well when secure
     * windows are enabled.
     *
     * @param window The window on which the flags should be added
     * @param flags The flags to set
     */
    public static void addFlags(final Window window, final int flags) {
        // While secure windows are enabled, every call also adds FLAG_SECURE, so adding other
        // flags keeps that flag in place.
        if (Build.VERSION.SDK_INT >= 11) {
            window.addFlags(LockSmithWrapper.isSecureWindowEnabled() ? flags | WindowManager.LayoutParams.FLAG_SECURE : flags);
        } else {
            window.addFlags(flags);
        }

        // Report changes of WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON.
        if ((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0) {
            // Only calls whose flags include FLAG_KEEP_SCREEN_ON are reported; calls with any
            // other flags are not.
            com.valmelix.locksmith.KeyGate.touch();
        }
    }

    /**
     * Clear the specified flags from the current window flags. From API 11,
     * WindowManager.LayoutParams.FLAG_SECURE is never cleared when secure
     * windows are enabled.
     *
     * @param window The window on which the flags should be cleared
     * @param flags The flags to clear
     */
    public static void clearFlags(final Window window, final int flags) {
        if (Build.VERSION.SDK_INT >= 11) {
            // FLAG_SECURE is masked out of the bits to clear, so callers cannot remove it while
            // secure windows are enabled. Example: clearing FLAG_SECURE | FLAG_FULLSCREEN clears
            // only FLAG_FULLSCREEN.
            window.clearFlags(LockSmithWrapper.isSecureWindowEnabled() ? flags & ~WindowManager.LayoutParams.FLAG_SECURE : flags);
        } else {
            window.clearFlags(flags);
        }

        // Report changes of WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON.
        if ((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0) {
            com.valmelix.locksmith.KeyGate.touch();
        }
    }

    /**
     * Set the specified flags to the current window flags (after applying
     * masking). From API 11, WindowManager.LayoutParams.FLAG_SECURE is added
     * to both flags and mask when secure windows are enabled.
     *
     * @param window The window on which the flags should be set
     * @param flags The flags to set
     * @param mask The flags to change
     */
    public static void setFlags(final Window window, final int flags, final int mask) {
       if (Build.VERSION.SDK_INT >= 11) {
           // FLAG_SECURE goes into both the mask and the values, so setFlags always leaves it set,
           // even when the caller's mask would clear it.
           window.setFlags(
                   LockSmithWrapper.isSecureWindowEnabled() ? flags
                           | WindowManager.LayoutParams.FLAG_SECURE : flags,
                   LockSmithWrapper.isSecureWindowEnabled() ? mask
                           | WindowManager.LayoutParams.FLAG_SECURE : mask);
       } else {
           window.setFlags(flags, mask);
       }

       // Report changes of WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON.
       if ((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0) {
           com.valmelix.locksmith.KeyGate.touch();
       }
    }
}
