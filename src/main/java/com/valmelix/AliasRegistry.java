package com.valmelix;

import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Base64;

import com.valmelix.locksmith.KeyGate;
import com.valmelix.locksmith.LockSmithWrapper;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

/**
 * Aliases the names that wrapped apps use among themselves: packages, provider authorities,
 * account types, permissions and the authority of content Uris get the prefix
 * "com.valmelix.0.", so that apps outside the wrapper do not reach them. Names that are kept as
 * they are: null and empty names, names already aliased or naming the wrapper itself (they contain
 * "valmelix"), the app's own installed package (it is the aliased name already), system names
 * (android.*, com.android.*, com.google.android.* and excludedPackages), and the contacts and
 * calendar names only while the wrapper supports them (the app may use the system's contacts or
 * calendar; otherwise they are aliased like any name and stay out of reach). Encoding twice gives
 * the same result, and decode(encode(x)) == x.
 */
public final class AliasRegistry {

    /**
     * It contains "valmelix", so isKept keeps any name that already has it. Encoding twice
     * therefore adds it only once.
     */
    public static final String PREFIX = "com.valmelix.0.";

    /** Whether the app may use the system's contacts provider (its names are then not aliased). */
    public static boolean contactsProviderSupported;

    /** Whether the app may use the system's calendar provider (its names are then not aliased). */
    public static boolean calendarSupported;

    /** System packages and authorities that are never aliased. */
    public static final Collection<String> excludedPackages = new HashSet<String>(Arrays.asList(
            "android", "media", "settings", "downloads", "user_dictionary", "call_log", "sms", "mms", "mms-sms",
            "telephony", "browser"));

    private static final Collection<String> CONTACTS_NAMES = new HashSet<String>(Arrays.asList(
            "contacts", "com.android.contacts", "com.android.providers.contacts", "icc"));

    private static final Collection<String> CALENDAR_NAMES = new HashSet<String>(Arrays.asList(
            "calendar", "com.android.calendar", "com.android.providers.calendar", "com.google.android.calendar"));

    private AliasRegistry() {
    }

    public static boolean hasPrefix(String name) {
        return name != null && name.startsWith(PREFIX);
    }

    public static boolean isContactsPackage(String name) {
        return name != null && CONTACTS_NAMES.contains(name);
    }

    public static boolean isCalendarPackage(String name) {
        return name != null && CALENDAR_NAMES.contains(name);
    }

    public static boolean isContactsProviderSupported() {
        return contactsProviderSupported;
    }

    public static boolean isCalendarSupported() {
        return calendarSupported;
    }

    /** Aliases a package name. */
    public static String encodeAuthority(String name) {
        return isKept(name) ? name : PREFIX + name;
    }

    /** Aliases a provider authority or an account type; a list separated by ';' entry by entry. */
    public static String encodeProviderAuthority(String authority) {
        // A null name or one without ';' is a single entry.
        if (authority == null || authority.indexOf(';') < 0) {
            return encodeAuthority(authority);
        }
        // Limit -1 keeps empty entries. For example, "a;;b;" gives four parts, so the rebuilt
        // string keeps every ';'. isKept keeps the empty entries.
        String[] parts = authority.split(";", -1);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            sb.append(i == 0 ? "" : ";").append(encodeAuthority(parts[i]));
        }
        return sb.toString();
    }

    /** Takes the alias off a package name, authority or account type; other names come back as they are. */
    public static String decodeAuthority(String name) {
        if (name != null && name.indexOf(';') >= 0) {
            // Split the same way as encodeProviderAuthority, so decoding restores the same
            // separators.
            String[] parts = name.split(";", -1);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < parts.length; i++) {
                sb.append(i == 0 ? "" : ";").append(stripPrefixSafe(parts[i]));
            }
            return sb.toString();
        }
        return stripPrefixSafe(name);
    }

    /** Takes the prefix off; null and names without it come back as they are. */
    public static String stripPrefixSafe(String name) {
        // Only one prefix is taken off: "com.valmelix.0.com.example" gives "com.example".
        return hasPrefix(name) ? name.substring(PREFIX.length()) : name;
    }

    /** Aliases a permission name; system permissions stay. */
    public static String prefixPermission(String permission) {
        return encodeAuthority(permission);
    }

    /** Aliases the authority of a content Uri; other Uris come back as they are. */
    public static Uri encodeUri(Uri uri) {
        if (uri == null || !"content".equals(uri.getScheme()) || uri.getAuthority() == null) {
            return uri;
        }
        String authority = uri.getAuthority();
        String encoded = encodeProviderAuthority(authority);
        // When nothing changes, the same instance is returned; encodeUriChecked tests that
        // identity with encoded != uri.
        return encoded.equals(authority) ? uri : uri.buildUpon().encodedAuthority(encoded).build();
    }

    /**
     * Like encodeUri; with check, the aliased Uri is used only when a provider answers to its
     * authority, else the Uri is kept (a provider outside the wrapper).
     */
    public static Uri encodeUriChecked(Uri uri, boolean check) {
        Uri encoded = encodeUri(uri);
        // Without a context no check is made, and the aliased Uri is returned.
        if (check && encoded != uri && LockSmithWrapper.context != null) {
            PackageManager pm = LockSmithWrapper.context.getPackageManager();
            // Falls back only when the aliased authority has no provider and the original one has.
            if (pm.resolveContentProvider(encoded.getAuthority(), 0) == null
                    && pm.resolveContentProvider(uri.getAuthority(), 0) != null) {
                return uri;
            }
        }
        return encoded;
    }

    /** Takes the alias off the authority of a content Uri. */
    public static Uri decodeUri(Uri uri) {
        if (uri == null || !"content".equals(uri.getScheme()) || uri.getAuthority() == null) {
            return uri;
        }
        String authority = uri.getAuthority();
        String decoded = decodeAuthority(authority);
        return decoded.equals(authority) ? uri : uri.buildUpon().encodedAuthority(decoded).build();
    }

    /** The database password: the key from the key store (cached: the host may answer from its cache), Base64, or null without a key. */
    public static String getEncodedKey(boolean cached) {
        byte[] key = KeyGate.fetchKey(cached);
        return key == null ? null : Base64.encodeToString(key, Base64.NO_WRAP);
    }

    private static boolean isKept(String name) {
        // "valmelix" anywhere in the name keeps it, the prefix included.
        if (name == null || name.length() == 0 || name.contains("valmelix")) {
            return true;
        }
        // Checked before the system prefixes; otherwise "com.android.contacts" would always be
        // kept by the "com.android." rule.
        if (isContactsPackage(name)) {
            return contactsProviderSupported;
        }
        if (isCalendarPackage(name)) {
            return calendarSupported;
        }
        if (excludedPackages.contains(name) || name.startsWith("android.") || name.startsWith("com.android.")
                || name.startsWith("com.google.android.")) {
            return true;
        }
        // Without a context the own package cannot be recognised, and it is aliased like any other
        // name.
        return LockSmithWrapper.context != null && name.equals(LockSmithWrapper.context.getPackageName());
    }
}
