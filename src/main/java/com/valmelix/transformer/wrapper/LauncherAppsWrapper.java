/*
 * Static forwarders standing in for LauncherApps and LauncherActivityInfo calls, each taking the
 * receiver as $this. Package names and components are passed through AliasRegistry,
 * StaticWrappers, AliasConverter or FPIntent before or after the framework call. PackageCallback
 * filters framework package callbacks down to prefixed names and dispatches them again with the
 * prefix removed. No state is held here, but resolveLauncherActivity reads
 * LockSmithWrapper.context, which must be set before that call.
 */
package com.valmelix.transformer.wrapper;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageItemInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.UserHandle;

import com.valmelix.FPIntent;
import com.valmelix.AliasConverter;
import com.valmelix.AliasRegistry;
import com.valmelix.locksmith.LockSmithWrapper;

import java.util.ArrayList;
import java.util.List;

public final class LauncherAppsWrapper {
    
    /**
     * Private constructor, since the class is used only through its static methods.
     */
    private LauncherAppsWrapper() {
    }
    
    public static boolean isActivityEnabled(LauncherApps $this, ComponentName katName, UserHandle user) {
        return $this.isActivityEnabled(StaticWrappers.resolveAliasComponent(katName), user);
    }

    public static boolean isPackageEnabled(LauncherApps $this, String katPackageName, UserHandle user) {
        return $this.isPackageEnabled(AliasRegistry.encodeAuthority(katPackageName), user);
    }
    
    public static LauncherActivityInfo resolveLauncherActivity(LauncherApps $this, Intent intent, UserHandle user) {
        // The intent is rewritten with the package manager of LockSmithWrapper.context before the
        // framework resolves it, so that context must be non-null here.
        return $this.resolveActivity(FPIntent.resolveTransformedIntent(LockSmithWrapper.context.getPackageManager(), intent), user);
    }

    public static List getPackageActivities(LauncherApps $this, String katPackageName, UserHandle user) {
        return $this.getActivityList(AliasRegistry.encodeAuthority(katPackageName), user);
    }
    
    public static void startAppDetails(LauncherApps $this, ComponentName katName, UserHandle user, Rect sourceBounds, Bundle opts) {
        $this.startAppDetailsActivity(StaticWrappers.resolveAliasComponent(katName), user, sourceBounds, opts);
    }
    
    public static void startLauncherMainActivity(LauncherApps $this, ComponentName katName, UserHandle user, Rect sourceBounds, Bundle opts) {
        $this.startMainActivity(StaticWrappers.resolveAliasComponent(katName), user, sourceBounds, opts);
    }
    
    public static ApplicationInfo getApplicationInfo(LauncherActivityInfo $this) {
        // The cast back to ApplicationInfo assumes unaliasPackageItemInfo returns that type for an
        // ApplicationInfo input; any other result throws ClassCastException.
        return (ApplicationInfo) AliasConverter.unaliasPackageItemInfo((PackageItemInfo) $this.getApplicationInfo());
    }

    /**
     * Use this instead of <code>LauncherActivityInfo {@literal ->} getComponentName()</code> so that the
     * returned ComponentName has its package mapped.
     */
    public static ComponentName getComponentName(LauncherActivityInfo $this) {
        return StaticWrappers.mapComponentPackage($this.getComponentName());
    }
    
    public static String getClassName2(LauncherActivityInfo $this) {
        // The class name is taken from the mapped component, so it matches what
        // getComponentName(LauncherActivityInfo) returns rather than the raw framework component.
        return StaticWrappers.mapComponentPackage($this.getComponentName()).getClassName();
    }

    /**
     * Passes on only callbacks for prefixed package names, with the prefix removed.
     */
    public static class PackageCallback extends LauncherApps.Callback {

        public PackageCallback() {
        }

        @Override
        public void onPackageAdded(String packageName, UserHandle user) {
            // The call is virtual, so it reaches the most-derived override of onPackageAdded with
            // the stripped name; names without the prefix are dropped silently.
            if (AliasRegistry.hasPrefix(packageName)) {
                onPackageAdded(AliasRegistry.stripPrefixSafe(packageName), user);
            }
        }

        @Override
        public void onPackageChanged(String packageName, UserHandle user) {
            // Same prefix filtering as onPackageAdded, dispatched virtually with the stripped
            // name.
            if (AliasRegistry.hasPrefix(packageName)) {
                onPackageChanged(AliasRegistry.stripPrefixSafe(packageName), user);
            }
        }

        @Override
        public void onPackageRemoved(String packageName, UserHandle user) {
            // Same prefix filtering as onPackageAdded; removals of packages without the prefix are
            // not passed on.
            if (AliasRegistry.hasPrefix(packageName)) {
                onPackageRemoved(AliasRegistry.stripPrefixSafe(packageName), user);
            }
        }

        @Override
        public void onPackagesAvailable(String[] packageNames, UserHandle user, boolean replacing) {
            // Null or empty arrays are ignored. For example, an input of a prefixed "a" and an
            // unprefixed "b" dispatches a one-element array holding "a", while an array with no
            // prefixed names dispatches nothing.
            if ((packageNames != null) && (packageNames.length > 0)) {
                ArrayList<String> newArr = new ArrayList<String>();
                for (String packageName : packageNames) {
                    if (AliasRegistry.hasPrefix(packageName)) {
                        newArr.add(AliasRegistry.stripPrefixSafe(packageName));
                    }
                }
                if (newArr.size() > 0) {
                    onPackagesAvailable((String[]) newArr.toArray(new String[newArr.size()]), user, replacing);
                }
            }
        }

        @Override
        public void onPackagesUnavailable(String[] packageNames, UserHandle user, boolean replacing) {
            // Same filtering as onPackagesAvailable, with user and the replacing flag passed on
            // unchanged.
            if ((packageNames != null) && (packageNames.length > 0)) {
                ArrayList<String> newArr = new ArrayList<String>();
                for (String packageName : packageNames) {
                    if (AliasRegistry.hasPrefix(packageName)) {
                        newArr.add(AliasRegistry.stripPrefixSafe(packageName));
                    }
                }
                if (newArr.size() > 0) {
                    onPackagesUnavailable((String[]) newArr.toArray(new String[newArr.size()]), user, replacing);
                }
            }
        }
    }
    
}
