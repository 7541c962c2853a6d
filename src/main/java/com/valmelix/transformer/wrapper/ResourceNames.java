package com.valmelix.transformer.wrapper;

import android.content.res.Resources;

import com.valmelix.AliasRegistry;

public final class ResourceNames {

    /**
     * Masking is off, so both getters return the platform's names unchanged.
     */
    public static boolean shouldMask() {
        return false;
    }

    public static String getPackageName(Resources res, int key) throws Resources.NotFoundException {
        String value = res.getResourcePackageName(key);
        return shouldMask()? AliasRegistry.stripPrefixSafe(value) : value;
    }

    public static String getResourceName(Resources res, int key) throws Resources.NotFoundException {
        String value = res.getResourceName(key);
        //resource name contains both package name and the resource (/res/...) path
        //we only want to mask the package name
        if(shouldMask() && value != null && value.contains(":")) {
            // Only the part before the first colon goes through stripPrefixSafe; the colon and the
            // resource path are kept as they are.
            return AliasRegistry.stripPrefixSafe(value.substring(0, value.indexOf(":"))) + value.substring(value.indexOf(":"));
        }
        return value;
    }

    private ResourceNames() {
        //no op
    }
}
