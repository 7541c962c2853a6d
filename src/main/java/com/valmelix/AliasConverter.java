package com.valmelix;

import android.accounts.Account;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.InstrumentationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Applies AliasRegistry to the package manager's info objects and to parcelables: "unalias" gives
 * the app the real names, "alias" the names the system knows. Each returns a copy of the same
 * runtime type; the argument is left as it is. Null comes back as null.
 */
public final class AliasConverter {

    private AliasConverter() {
    }

    public static PackageItemInfo unaliasPackageItemInfo(PackageItemInfo info) {
        return convert(info, false);
    }

    public static PackageItemInfo aliasPackageItemInfo(PackageItemInfo info) {
        return convert(info, true);
    }

    public static ResolveInfo unaliasResolveInfo(ResolveInfo info) {
        if (info == null) {
            return null;
        }
        // Each component info is replaced by a converted copy (null stays null), so the result
        // carries none of the argument's info objects.
        ResolveInfo copy = new ResolveInfo(info);
        copy.activityInfo = (ActivityInfo) convert(info.activityInfo, false);
        copy.serviceInfo = (ServiceInfo) convert(info.serviceInfo, false);
        copy.providerInfo = (ProviderInfo) convert(info.providerInfo, false);
        copy.resolvePackageName = AliasRegistry.stripPrefixSafe(info.resolvePackageName);
        return copy;
    }

    public static PackageInfo unaliasPackageInfo(PackageInfo info) {
        if (info == null) {
            return null;
        }
        // Copied by a Parcel round trip. The parcel is recycled even when writing or reading
        // throws.
        Parcel parcel = Parcel.obtain();
        PackageInfo copy;
        try {
            info.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            copy = PackageInfo.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
        copy.packageName = AliasRegistry.stripPrefixSafe(info.packageName);
        copy.applicationInfo = (ApplicationInfo) convert(info.applicationInfo, false);
        // Each array becomes a new array of converted copies; a null array stays null.
        copy.activities = convertAll(info.activities);
        copy.receivers = convertAll(info.receivers);
        copy.services = convertAll(info.services);
        copy.providers = convertAll(info.providers);
        copy.permissions = convertAll(info.permissions);
        return copy;
    }

    /** Aliases the names inside Uris, component names, intents, accounts and package items. */
    public static Parcelable aliasParcelable(Parcelable value) {
        if (value instanceof Uri) {
            // Only content Uris with an authority change; other Uris come back as the same
            // instance.
            return AliasRegistry.encodeUri((Uri) value);
        }
        if (value instanceof ComponentName) {
            ComponentName cn = (ComponentName) value;
            // Only the package part is aliased; the class name is kept.
            return new ComponentName(AliasRegistry.encodeAuthority(cn.getPackageName()), cn.getClassName());
        }
        if (value instanceof Intent) {
            return FPIntent.prepareIntent(new Intent(FPIntent.unwrapIntent((Intent) value)));
        }
        if (value instanceof Account) {
            return FPAccount.toFpAccountOrNull((Account) value);
        }
        if (value instanceof PackageItemInfo) {
            return (Parcelable) aliasPackageItemInfo((PackageItemInfo) value);
        }
        // Other parcelables come back as the same instance, not as a copy.
        return value;
    }

    public static String unaliasString(String value) {
        return AliasRegistry.decodeAuthority(value);
    }

    private static <T extends PackageItemInfo> T[] convertAll(T[] items) {
        if (items == null) {
            return null;
        }
        // copyOf keeps the argument's runtime array type, e.g. ActivityInfo[]. Because convert
        // returns the same runtime type, storing the copies cannot throw ArrayStoreException.
        T[] out = java.util.Arrays.copyOf(items, items.length);
        for (int i = 0; i < items.length; i++) {
            out[i] = (T) convert(items[i], false);
        }
        return out;
    }

    private static String name(String value, boolean alias) {
        return alias ? AliasRegistry.encodeAuthority(value) : AliasRegistry.stripPrefixSafe(value);
    }

    /**
     * Tests subclass by subclass so the copy has the argument's runtime type. Only an unlisted
     * type becomes a plain PackageItemInfo.
     */
    private static PackageItemInfo convert(PackageItemInfo info, boolean alias) {
        if (info == null) {
            return null;
        }
        PackageItemInfo copy;
        if (info instanceof ApplicationInfo) {
            copy = new ApplicationInfo((ApplicationInfo) info);
        } else if (info instanceof ActivityInfo) {
            copy = new ActivityInfo((ActivityInfo) info);
        } else if (info instanceof ServiceInfo) {
            copy = new ServiceInfo((ServiceInfo) info);
        } else if (info instanceof ProviderInfo) {
            ProviderInfo provider = new ProviderInfo((ProviderInfo) info);
            // The authority may be a ';'-separated list; both calls convert it entry by entry.
            provider.authority = alias ? AliasRegistry.encodeProviderAuthority(provider.authority)
                    : AliasRegistry.decodeAuthority(provider.authority);
            copy = provider;
        } else if (info instanceof PermissionInfo) {
            copy = new PermissionInfo((PermissionInfo) info);
            // For a permission, name is the permission name, so it is aliased too. Other types
            // keep their name.
            copy.name = name(copy.name, alias);
        } else if (info instanceof PermissionGroupInfo) {
            copy = new PermissionGroupInfo((PermissionGroupInfo) info);
        } else if (info instanceof InstrumentationInfo) {
            copy = new InstrumentationInfo((InstrumentationInfo) info);
        } else {
            copy = new PackageItemInfo(info);
        }
        copy.packageName = name(info.packageName, alias);
        if (copy instanceof ComponentInfo) {
            ComponentInfo component = (ComponentInfo) copy;
            // The nested ApplicationInfo is converted the same way, so a component and its
            // application carry names in the same form.
            component.applicationInfo = (ApplicationInfo) convert(component.applicationInfo, alias);
        }
        return copy;
    }
}
