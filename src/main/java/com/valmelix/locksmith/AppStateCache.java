package com.valmelix.locksmith;

import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Caches, per package, whether the key-holding app com.valmelix.locksmith knows it: installed and
 * signed like it (PackageManager.checkSignatures against it >= 0).
 */
public final class AppStateCache {

    private static final Map<String, Boolean> states = new HashMap<String, Boolean>();

    private AppStateCache() {
    }

    public static synchronized boolean isCached(String packageName) {
        return states.containsKey(packageName);
    }

    /**
     * Only the first call per package asks the package manager. The answer, true or false, is held
     * for the life of the process; nothing removes it.
     */
    public static synchronized boolean testSignature(PackageManager pm, String packageName) {
        Boolean known = states.get(packageName);
        if (known == null) {
            known = pm.checkSignatures(packageName, "com.valmelix.locksmith") >= 0;
            states.put(packageName, known);
        }
        return known;
    }
}
