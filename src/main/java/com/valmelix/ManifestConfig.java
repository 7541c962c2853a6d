package com.valmelix;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Bundle;

import com.valmelix.locksmith.LockSmithWrapper;

/**
 * What the wrapping step recorded about the app and what its manifest declares for the wrapper's
 * providers. This build is not made by a wrapping step: the wrapping time, arguments and apk hash
 * are empty, the version code is the installed one.
 */
public final class ManifestConfig {

    /** Meta-data of a provider that serves a contacts directory. */
    private static final String CONTACT_DIRECTORY = "android.content.ContactDirectory";

    private ManifestConfig() {
    }

    public static String getWrappingTime() {
        return "";
    }

    public static String getWrappingArguments() {
        return "";
    }

    public static int getVersionCode() {
        Context context = LockSmithWrapper.context;
        try {
            // 0 when there is no context or the package manager does not know the package.
            return context == null ? 0 : context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getApkHash() {
        return "";
    }

    /** The read permission the manifest declares for this provider. */
    public static String getReadPermission(ContentProvider provider) {
        ProviderInfo info = providerInfo(provider.getClass(), 0);
        // Falls back to the provider's runtime permission when no manifest entry can be read (no
        // context, or the class is not declared).
        return info == null ? provider.getReadPermission() : info.readPermission;
    }

    /** The write permission the manifest declares for this provider. */
    public static String getWritePermission(ContentProvider provider) {
        ProviderInfo info = providerInfo(provider.getClass(), 0);
        return info == null ? provider.getWritePermission() : info.writePermission;
    }

    /** Whether the manifest declares the provider of that class and authority a contacts directory. */
    public static boolean hasContactDirectory(Class providerClass, String authority) {
        ProviderInfo info = providerInfo(providerClass, PackageManager.GET_META_DATA);
        if (info == null || info.authority == null
                || !java.util.Arrays.asList(AliasRegistry.decodeAuthority(info.authority).split(";")).contains(authority)) {
            return false;
        }
        Bundle meta = info.metaData;
        // A missing meta-data bundle or key counts as no directory.
        return meta != null && meta.getBoolean(CONTACT_DIRECTORY, false);
    }

    private static ProviderInfo providerInfo(Class providerClass, int flags) {
        Context context = LockSmithWrapper.context;
        if (context == null) {
            return null;
        }
        try {
            // ComponentName(context, class) looks in the app's own package only.
            return context.getPackageManager().getProviderInfo(new ComponentName(context, providerClass), flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
