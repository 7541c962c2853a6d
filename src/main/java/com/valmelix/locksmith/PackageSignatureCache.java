package com.valmelix.locksmith;

import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Caches the signature test of packages against the key-holding app com.valmelix.locksmith: a
 * package passes when it is signed alike (PackageManager.checkSignatures >= 0).
 */
public final class PackageSignatureCache {

    private static final Map<String, Boolean> results = new HashMap<String, Boolean>();

    private PackageSignatureCache() {
    }

    /** Whether a test result for the package is held. */
    public static synchronized boolean isCached(String packageName) {
        return results.containsKey(packageName);
    }

    /** The held result for the package, or the test made now and held. */
    public static synchronized boolean testSignature(PackageManager pm, String packageName) {
        Boolean held = results.get(packageName);
        if (held == null) {
            // Passes on SIGNATURE_MATCH and SIGNATURE_NEITHER_SIGNED. The negative codes, unknown
            // package included, fail. Failures are held too.
            held = pm.checkSignatures("com.valmelix.locksmith", packageName) >= 0;
            results.put(packageName, held);
        }
        return held;
    }

    /** The packages that passed the test. */
    public static synchronized Set<String> getKnownPackages() {
        // A new set, so changing it leaves the cache alone. It holds only packages tested so far.
        Set<String> known = new HashSet<String>();
        for (Map.Entry<String, Boolean> e : results.entrySet()) {
            if (e.getValue()) {
                known.add(e.getKey());
            }
        }
        return known;
    }
}
