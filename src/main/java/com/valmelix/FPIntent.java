/*
 * Routes an app's Intent traffic through a private namespace: most actions get a "valmelix."
 * prefix, package names and Uris go through AliasRegistry encoding, and package queries only
 * report packages that pass a signature check. Static helpers stand in for platform calls that
 * start activities, services and broadcasts, build pending intents, or query the PackageManager;
 * each prepares, resolves or unwraps the Intent and then hands a plain Intent to the platform.
 * Activity resolution centres on resolveWithFallback, which returns an explicit intent, a resolver
 * intent, a blocked-access intent or null. Three weak-keyed maps hold shared state: cached package
 * visibility, pending intents to rebuild as trampolines, and wrapped service connections. Actions
 * that start with an entry of the class's TagList annotation pass through without a prefix.
 */
package com.valmelix;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Fragment;
import android.app.LocalActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TabHost;

import com.valmelix.locksmith.AppStateCache;
import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.locksmith.PackageSignatureCache;
import com.valmelix.logger.AppLog;
import com.valmelix.transformer.wrapper.BinderUnwrapper;
import com.valmelix.transformer.wrapper.FPTrampolineActivity;
import com.valmelix.transformer.wrapper.RandomAccessOutputStream;
import com.valmelix.transformer.wrapper.StaticWrappers;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import unnamed.ActivityHost;
import unnamed.ActivityLauncher;
import unnamed.TagList;

/**
 * Special intent type that prepends the valmelix. name to the action and
 * overriding methods that could receive FPIntents.  This prevents the stock Android
 * PackageManager or other apps from being able to communicate with the app.
 */
@TagList({Intent.ACTION_SEARCH, "android.net.", "android.accounts.AccountAuthenticator",
    "android.content.SyncAdapter", "android.bluetooth.","android.intent.action.BATTERY_CHANGED",
    "android.intent.action.BATTERY_LOW","android.intent.action.ACTION_POWER_CONNECTED",
    "android.intent.action.ACTION_POWER_DISCONNECTED", "android.intent.action.AIRPLANE_MODE",
    "android.intent.action.ACTION_SHUTDOWN", "android.intent.action.ANY_DATA_STATE", 
    Settings.ACTION_WIFI_SETTINGS, Settings.ACTION_WIFI_IP_SETTINGS,
    Settings.ACTION_WIRELESS_SETTINGS, Settings.ACTION_LOCATION_SOURCE_SETTINGS, 
    "android.accounts.LOGIN_ACCOUNTS_CHANGED", Settings.ACTION_ADD_ACCOUNT, Settings.ACTION_SYNC_SETTINGS,
    "com.google.android.c2dm.intent.", "com.google.android.gcm.intent.", "com.google.android.location.internal.",
    "android.intent.action.PROXY_CHANGE","android.intent.action.PHONE_STATE",
    "android.intent.action.SCREEN_OFF", "android.intent.action.SCREEN_ON"})
public class FPIntent extends Intent {
    // Reference package for the fallback signature comparison in isPackageVisible, and the package
    // of the resolver and blocked-access activities that resolveWithFallback and
    // resolveBestActivity target.
    public static final String LOCKSMITH_PACKAGE = "com.valmelix.locksmith";
    // Admitted by filterPackages only when isBatteryLoggerAllowed returns true, which the shown
    // code never does.
    public static final String BATTERY_LOGGER_PACKAGE = "com.elrero.batterylogger";

    // mapped to ACTION_CALL when prefixing
    static final String ACTION_CALL_PRIVILEGED = "android.intent.action.CALL_PRIVILEGED";  
    
    // Prepended by addPrefix and stripped by removePrefix; hasLocksmithAction and
    // getBroadcastPermission detect a transformed action by checking whether removePrefix changes
    // it.
    private static final String TRANSFORMED_PREFIX = "valmelix.";
    // Fixed at class load; defaultLocksmithLookup returns false, so isPackageVisible skips its
    // AppStateCache branch.
    public static final boolean LOCKSMITH_LOOKUP_ENABLED = defaultLocksmithLookup();
    // Fixed at class load to true, so isPackageVisible consults PackageSignatureCache whenever
    // that cache holds the package.
    public static final boolean SIGNATURE_LOOKUP_ENABLED = defaultSignatureLookup();
    
    // Maps a package name to its Boolean visibility result. Negative results are cached as well,
    // so a package that later becomes acceptable stays hidden until forgetPackageAccess drops its
    // entry or the weak key is collected.
    private static Map packageAccessCache = new WeakHashMap();
    // Maps each PendingIntent aimed at this app's own activities to the PendingTrampoline that can
    // rebuild it; the Notification.Builder helpers swap tracked entries for trampoline intents.
    private static Map pendingIntentTrampolines = new WeakHashMap();
    // Read once from this class's own TagList annotation. Entries are matched with startsWith, so
    // "android.net." lets an action such as "android.net.conn.CONNECTIVITY_CHANGE" pass through
    // addPrefix and removePrefix unchanged.
    private static final String[] ALLOWED_ACTION_PREFIXES = ((TagList)FPIntent.class.getAnnotation(TagList.class)).value();
    
    private static final Set VIEW_ACTIONS;
    
    static {
        // Raw actions that, with a content Uri of a supported contacts or calendar authority, make
        // isContentOrViewIntent treat the Intent as pass-through.
        VIEW_ACTIONS = new HashSet();
        VIEW_ACTIONS.add(Intent.ACTION_INSERT);
        VIEW_ACTIONS.add(Intent.ACTION_INSERT_OR_EDIT);
        VIEW_ACTIONS.add(Intent.ACTION_EDIT);
        VIEW_ACTIONS.add(Intent.ACTION_VIEW);
        VIEW_ACTIONS.add(Intent.ACTION_PICK);
        VIEW_ACTIONS.add(Intent.ACTION_GET_CONTENT);
    }


    // The action stays null here; it gains the prefix only once set through setTransformedAction
    // or prepareIntent.
    public FPIntent() {
        super();
    }
    
    // super copies every field as is, so the action, component and package are then re-set through
    // the transforming setters. For example, "android.intent.action.SEND" becomes
    // "valmelix.android.intent.action.SEND", because it matches no TagList entry. An action that
    // already carries the prefix is kept and only logged by addPrefix.
    public FPIntent(Intent o) {
        super(o);
        if (o.getAction() != null) {
            setTransformedAction(this, o.getAction());
        }
        if (o.getComponent() != null) {
            setTransformedComponent(this, o.getComponent());
        }
        if (o.getPackage() != null) {            
            setTransformedPackage(this, o.getPackage());
        }
    }
    
    public FPIntent(String action) {
        // A null action stays null, because addPrefix returns null for it.
        super(addPrefix(action));        
    }
    
    public FPIntent(String action, Uri uri) {
        // The action is prefixed and the Uri encoded before the Intent stores them, so getRealData
        // is needed to read back the caller's Uri.
        super(addPrefix(action), AliasRegistry.encodeUri(uri));
    }
    
    public FPIntent(Context ctx, Class cls) {
        // Only the action-less class constructor: the component comes from the platform as the
        // context package plus the class, without alias resolution.
        super(ctx, cls);
    }
    
    public FPIntent(String action, Uri uri, Context ctx, Class cls) {
        super(addPrefix(action), AliasRegistry.encodeUri(uri), ctx, cls);
    }
    
    private static boolean defaultLocksmithLookup() {
      return false;
    }
    
    private static boolean defaultSignatureLookup() {
        return true;
    }
    
    private static boolean isBatteryLoggerAllowed() {
        return false;
    }

    // Yields null for a null action, and any unprefixed action unchanged.
    public static String getRealAction(Intent i) {
        return removePrefix(i.getAction());
    }

    public static Intent setTransformedAction(Intent i, String action) {
        return i.setAction(addPrefix(action));
    }

    public static ComponentName getRealComponent(Intent i) {
        // Maps the stored, aliased component back through StaticWrappers; a null component is
        // handed to the mapper as is.
        return StaticWrappers.mapComponentPackage(i.getComponent());
    }

    public static String getRealPackage(Intent i) {
        // Reverses the encoding that setTransformedPackage applied to the package name.
        return AliasRegistry.stripPrefixSafe(i.getPackage());
    }

    public static ComponentName resolveComponent(Intent i, PackageManager pm) {
        // Resolution runs on a prepared copy, so the caller's Intent is not modified.
        Intent resolved = resolveTransformedIntent(pm, i);
        if (resolved != null) {
            // A resolved Intent without a component comes from the pass-through branch of
            // resolveWithFallback; the platform's own resolveActivity on the caller's Intent
            // supplies the component then.
            return resolved.getComponent() == null ? StaticWrappers.mapComponentPackage(i.resolveActivity(pm)) : StaticWrappers.mapComponentPackage(resolved.getComponent());
        }
        // Null means neither a visible activity nor the blocked-access fallback applies.
        return null;
    }
    
    public static ActivityInfo resolveActivityInfo(Intent i, PackageManager pm, int flags) {
        // With several visible matches, resolveBestActivity returns the locksmith
        // ResolverActivity2 entry, so the ActivityInfo is that of the chooser.
        ResolveInfo ri = AliasConverter.unaliasResolveInfo(resolveBestActivity(pm, i, flags));
        return ri == null ? null : ri.activityInfo;
    }

    public static Intent setTransformedClassName(Intent i, String packageContext, String className) {
        // A package name that already contains "valmelix" is taken as encoded and used as is. Any
        // other name is encoded first, so encoding never happens twice.
        if (packageContext.contains("valmelix")) {
            return i.setClassName(packageContext, className);
        } else {
            return i.setClassName(AliasRegistry.encodeAuthority(packageContext), className);
        }
    }

    public static Intent setTransformedComponent(Intent i, ComponentName cn) {
        // The component is replaced by its alias before being stored; getRealComponent maps it
        // back.
        return i.setComponent(StaticWrappers.resolveAliasComponent(cn));
    }

    public static Intent setTransformedPackage(Intent i, String packageName) {
        // Stores the encoded package; getRealPackage strips it again.
        return i.setPackage(AliasRegistry.encodeAuthority(packageName));
    }

    public static Intent setTransformedData(Intent i, Uri uri) {
        // The data is stored encoded, so readers must go through getRealData to get the caller's
        // Uri.
        return i.setData(AliasRegistry.encodeUri(uri));
    }

    public static Intent setTransformedDataAndType(Intent i, Uri data, String type) {
        return i.setDataAndType(AliasRegistry.encodeUri(data), type);
    }

    public static Uri getRealData(Intent i) {
        return AliasRegistry.decodeUri(i.getData());
    }

    public static String getRealDataString(Intent i) {
        Uri data = getRealData(i);
        // Null when the Intent has no data.
        return data == null ? null : data.toString();
    }
        
    public static String toTransformedString(Intent i) {
        // The prefix is stripped only for the length of toString, so the text shows the raw
        // action. The following prepareIntent also aliases the component, so the Intent leaves
        // this call in prepared form even if it was not in that form before.
        restoreAction(i);
        String ret = i.toString();
        prepareIntent(i);
        return ret;
    }

    /**
     * Decoded raw Intent to URI.
     */
    @Deprecated
    public static String toUriString(Intent i) {
        // Same as toUriWithFlags with no flags.
        return toUriWithFlags(i, 0);
    }

    public static String toUriWithFlags(Intent i, int flags) {
        // Mutates and then restores the Intent in the same way as toTransformedString, so the
        // encoded Uri carries the raw action.
        restoreAction(i);
        String ret = i.toUri(flags);
        prepareIntent(i);
        return ret;
    }

    /**
     * Bridge method to allow easy aliasing of Parcelable Intents.
     */
    public static Intent putTransformedParcelableExtra(Intent i, String name, Parcelable value) {
        // The value is replaced by AliasConverter's aliased form before storage; the caller's
        // object is passed through that converter first.
        return i.putExtra(name, AliasConverter.aliasParcelable(value));
    }

    public static Intent putTransformedParcelableArrayExtra(Intent i, String name, Parcelable[] value) {
        if (value != null) {
            // Elements are replaced in place, so the caller's array holds the aliased values
            // afterwards; a null array is stored as null.
            for(int j = 0; j < value.length; j++) {
                value[j] = AliasConverter.aliasParcelable(value[j]);
            }
        }
        return i.putExtra(name, value);
    }

    /**
     * Copies the extras of another Intent, unwrapping it first.
     */
    public static Intent putTransformedExtras(Intent i, Intent bundle) {
        // The source is unwrapped first so an FPIntent never reaches putExtras.
        return i.putExtras(unwrapIntent(bundle));
    }
    
    public static void setTransformedIntent(Preference pref, Intent intent) {
        // Preferences keep and later fire the Intent themselves, so they get a plain Intent.
        pref.setIntent(unwrapIntent(intent));
    }
    
    public static Window startTransformedActivityInManager(LocalActivityManager lam, String id, Intent intent) {
        // Uses the package manager of LockSmithWrapper.context rather than one passed in;
        // resolution returns null when neither a visible activity nor the blocked-access fallback
        // applies.
        Intent next = resolveTransformedIntent(LockSmithWrapper.context.getPackageManager(), intent);
        if (next != null) {
            return lam.startActivity(id, unwrapIntent(next));
        } 
        else {
            // Mirrors the platform's behaviour when nothing can handle an activity Intent.
            throw new ActivityNotFoundException("No activity found to handle intent " + intent);
        }
    }

    public static void startTransformedTask(ActivityManager.AppTask task, Context ctx, Intent next, Bundle options) {
        // The resolved Intent is handed to the task without unwrapping.
        Intent nextRes = resolveTransformedIntent(ctx.getPackageManager(), next);
        if (nextRes != null) {
            task.startActivity(ctx, nextRes, options);
        }
        else {
            throw new ActivityNotFoundException("No activity found to handle intent " + next);
        }
    }

    /**
     * Create a chooser Intent using the valmelix. ACTION_CHOOSER.
     * @param intent the target intent
     */
    public static Intent createChooserIntent(Intent intent, CharSequence title) {
        Intent chooser = intent;
        // Both sides are compared in prefixed form, so a chooser Intent is recognised whether its
        // action is raw or already prefixed. A null action gives null on the left, the test fails,
        // and the Intent is wrapped.
        if (!addPrefix(Intent.ACTION_CHOOSER).equals(addPrefix(intent.getAction()))) {
            // The new chooser is itself an FPIntent, so its ACTION_CHOOSER is prefixed by the
            // constructor, while the target travels as a plain Intent in EXTRA_INTENT.
            chooser = new FPIntent(Intent.ACTION_CHOOSER);
            chooser.putExtra(Intent.EXTRA_INTENT, unwrapIntent(intent));
            chooser.putExtra(Intent.EXTRA_TITLE, title);
        }
        return chooser; 
    }

      public static Intent parseTransformedIntent(Resources res,
              XmlPullParser parser, AttributeSet attrs) throws XmlPullParserException, IOException {
          // Intents defined in XML come back in prepared form, ready for the transformed send
          // paths.
          return prepareIntent(Intent.parseIntent(res, parser, attrs));
      }

    public static Intent parseTransformedUri(String uri, int flags) throws URISyntaxException {
        // Same as parseTransformedIntent, for Intents written as Uri strings.
        return prepareIntent(Intent.parseUri(uri, flags));
    }
    
    public static Intent[] transformIntents(Intent[] intents) {
        if (intents != null) {
            for(int i = 0; i < intents.length; i++) {
                // Elements are replaced in place and the same array is returned; a null array is
                // returned as null.
                intents[i] = unwrapIntent(intents[i]);
            }
        }
        return intents;
    }

    public static Intent unwrapIntent(Intent intent) {
        // Any FPIntent is copied into a plain Intent before it reaches the platform, because
        // FPIntent.writeToParcel logs an exception whenever it is called. The copy keeps the
        // already transformed action, component and data; a plain Intent comes back as the same
        // instance.
        return intent instanceof FPIntent ? new Intent(intent) : intent;
    }
    
    /**
     * Prepares an intent to be sent with a valmelix prefix: the action is
     * prefixed and the component aliased, also for the inner Intent of a chooser.
     */
    public static Intent prepareIntent(Intent i) {
        if (i != null) {
            // Mutates the Intent in place and returns it; a null Intent returns null. Calling it
            // twice leaves the action as is, only logging "Already transformed".
            i.setAction(addPrefix(i.getAction()));
            i.setComponent(StaticWrappers.resolveAliasComponent(i.getComponent()));
            // also transform inner Intent for ACTION_CHOOSER
            if (Intent.ACTION_CHOOSER.equals(removePrefix(i.getAction()))) {
                // The chooser's inner Intent is prepared recursively, so nested choosers are
                // handled too; a missing inner Intent is put back as null.
                Intent inner = (Intent)i.getParcelableExtra(Intent.EXTRA_INTENT);
                i.putExtra(Intent.EXTRA_INTENT, prepareIntent(inner));
            }
        }
        return i;
    }

    /**
     *  Strips off valmelix. prefix from action.
     */
    public static Intent restoreAction(Intent intent) {
        // A null Intent returns null; otherwise the same Intent is returned with its action
        // stripped.
        return intent == null ? null : intent.setAction(removePrefix(intent.getAction())); 
    }

    /**
     * Adds a "valmelix." prefix to the beginning of an action name.
     */
    public static String addPrefix(String action) {
        if (action != null) {
            // CALL_PRIVILEGED is turned into ACTION_CALL before the prefix is added, so
            // "android.intent.action.CALL_PRIVILEGED" becomes
            // "valmelix.android.intent.action.CALL"; removePrefix does not restore the privileged
            // form.
            if (action.equals(ACTION_CALL_PRIVILEGED)) {
                action = Intent.ACTION_CALL;
            }
            // Pass-through prefixes are checked first, so an action such as
            // "android.intent.action.SCREEN_ON" is never prefixed.
            for(String f : ALLOWED_ACTION_PREFIXES) {
                if (action.startsWith(f)) {
                    return action; // no transformation needed
                }
            }
            
            if (!action.startsWith(TRANSFORMED_PREFIX)) {
                action = TRANSFORMED_PREFIX+action;
            }
            else {
                AppLog.debug("FPIntent", "Already transformed?!: "+ action);
            }
        }
        return action;
    }
    
    /**
     * Removes a "valmelix." prefix from the beginning of an action name.
     */
    public static String removePrefix(String action) {
        if (action != null) {
            // For example, "valmelix.android.intent.action.VIEW" yields
            // "android.intent.action.VIEW".
            if (action.startsWith(TRANSFORMED_PREFIX)) {
                action = action.substring(TRANSFORMED_PREFIX.length());
            }
            else {
                // An unprefixed action is returned unchanged in both cases; the loop only decides
                // whether the "Already untransformed" debug line is logged.
                for(String f : ALLOWED_ACTION_PREFIXES) {
                    if (action.startsWith(f)) {
                        return action; // no transformation needed
                    }           
                }
                AppLog.debug("FPIntent", "Already untransformed?!: "+ action);
            }
        }
        return action;
    }

    public static IBinder peekTransformedService(BroadcastReceiver b, Context ctx, Intent service) {
        // The Intent is unwrapped so the platform never parcels an FPIntent.
        return b.peekService(ctx, unwrapIntent(service));
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Logs the stack of any path that parcels an FPIntent without unwrapping it first, and
        // then still writes the Intent normally, so the call goes through.
        AppLog.printStackTrace(new Exception("writeToParcel should not be called"));
        super.writeToParcel(out, flags);
    }

    public static Intent resolveOrWrap(PackageManager pm, Intent intent) {
        // Tries the normal resolution first; a null result means no visible handler and no
        // blocked-access case.
        Intent resolved = FPIntent.resolveTransformedIntent(pm, intent);
        if (resolved == null) {
            // A prepared copy of the caller's Intent goes into a chooser; createChooserIntent
            // returns the copy itself when it already is a chooser.
            Intent raw = new Intent(intent);
            prepareIntent(raw); 
            resolved = createChooserIntent(raw, null);
        }
        return resolved;
    }
    
    public static PendingIntent getTransformedActivity(Context context, int requestCode, Intent intent, int flags) {
        // The platform stores a plain Intent, either resolved or wrapped in a chooser.
        intent = unwrapIntent(resolveOrWrap(context.getPackageManager(), intent));
        PendingIntent pend = PendingIntent.getActivity(context, requestCode, intent, flags);
        ComponentName componentName = intent.getComponent();
        // Only PendingIntents whose resolved component sits in this app's own package, compared in
        // encoded form, are tracked, and only above API level 16. A chooser or a pass-through
        // Intent without a component is never tracked.
        if (Build.VERSION.SDK_INT > 16 && componentName != null && 
                context.getPackageName().equals(AliasRegistry.encodeAuthority(componentName.getPackageName()))) {
            pendingIntentTrampolines.put(pend, new PendingTrampoline(context, requestCode, flags, intent));
        }
        return pend;
    }

    
    public static PendingIntent getTransformedActivities(Context ctx, int requestCode, Intent[] intents, int flags) {
        // Delegates with null options.
        return getTransformedActivitiesWithOptions(ctx, requestCode, intents, flags, null);
    }

    public static PendingIntent getTransformedActivitiesWithOptions(Context ctx, int requestCode, Intent[] intents, int flags, Bundle options) {
        PendingIntent pend;
        // A single Intent is passed to the platform as given: it is not resolved or unwrapped and
        // never tracked.
        if (intents.length == 1) {
            pend = PendingIntent.getActivity(ctx, requestCode, intents[0], flags, options);
        }
        else {
            List transformed = new ArrayList();
            PackageManager pm = ctx.getPackageManager();
            boolean sameApp = true;
            for(int i = 0; i < intents.length; i++) {
                // Each Intent is resolved and unwrapped separately; sameApp stays true only while
                // every resolved component is in this app's own package.
                Intent resolved = FPIntent.resolveOrWrap(pm, intents[i]);
                transformed.add(unwrapIntent(resolved));
                ComponentName componentName = resolved.getComponent();
                sameApp = sameApp && componentName != null && 
                        ctx.getPackageName().equals(AliasRegistry.encodeAuthority(componentName.getPackageName()));
            }
            // The toArray call with an empty array argument allocates an array sized to the list.
            Intent[] newIntents = (Intent[]) transformed.toArray(new Intent[] {});
            pend = PendingIntent.getActivities(ctx, requestCode, newIntents, flags, options);
            // Only a stack whose every Intent targets this app is tracked, together with its
            // options, for rebuilding as a trampoline.
            if (sameApp) {
                pendingIntentTrampolines.put(pend, new PendingTrampoline(ctx, requestCode, flags, newIntents, options));
            }
        }
        return pend;
    }
    
    public static PendingIntent getTransformedBroadcast(Context ctx, int requestCode, Intent intent, int flags) {
        // Broadcast and service PendingIntents are only unwrapped, not resolved.
        return PendingIntent.getBroadcast(ctx, requestCode, unwrapIntent(intent), flags);
    }

    public static PendingIntent getTransformedService(Context ctx, int requestCode, Intent intent, int flags) {
        // Like getTransformedBroadcast, the service Intent is unwrapped but not resolved.
        return PendingIntent.getService(ctx, requestCode, unwrapIntent(intent), flags);
    }

    public static void sendTransformedPendingIntent(PendingIntent pend, Context ctx, int code, Intent intent) throws PendingIntent.CanceledException {
        // The fill-in Intent is unwrapped before the platform merges it into the pending one.
        pend.send(ctx, code, unwrapIntent(intent));
    }

    public static void sendTransformedPendingIntentWithCallback(PendingIntent pend, Context ctx,
            int code, Intent intent, PendingIntent.OnFinished onFinished, Handler handler) throws PendingIntent.CanceledException {
        // Same as sendTransformedPendingIntent, with the finish callback delivered on the given
        // Handler.
        pend.send(ctx, code, unwrapIntent(intent), onFinished, handler);
    }
    
    // no way to unwrap PendingIntent, so need to track them    
    public static Notification.Builder setContentIntentTransformed(Notification.Builder builder, PendingIntent contentIntent) {
        // A tracked PendingIntent is replaced by a new one aimed at FPTrampolineActivity, built on
        // each call; an untracked one is set unchanged.
        if (pendingIntentTrampolines.containsKey(contentIntent)){
            return builder.setContentIntent(((PendingTrampoline)pendingIntentTrampolines.get(contentIntent)).createTrampolinePendingIntent());
        }
        else {
            return builder.setContentIntent(contentIntent);
        }
    }

    public static Notification.Builder setDeleteIntentTransformed(Notification.Builder builder, PendingIntent contentIntent) {
        // Same swap as setContentIntentTransformed, for the delete intent.
        if (pendingIntentTrampolines.containsKey(contentIntent)){
            return builder.setDeleteIntent(((PendingTrampoline)pendingIntentTrampolines.get(contentIntent)).createTrampolinePendingIntent());
        }
        else {
            return builder.setDeleteIntent(contentIntent);
        }
    }
    
    public static Notification.Builder setFullScreenIntentTransformed(Notification.Builder builder, PendingIntent contentIntent, boolean arg1) {
        if (pendingIntentTrampolines.containsKey(contentIntent)){
            // Same swap for the full-screen intent; the boolean is passed through as the
            // platform's high-priority argument.
            return builder.setFullScreenIntent(((PendingTrampoline)pendingIntentTrampolines.get(contentIntent)).createTrampolinePendingIntent(), arg1);
        }
        else {
            return builder.setFullScreenIntent(contentIntent, arg1);
        }
    }

    
    
    public static boolean bindTransformedService(Context context, Intent i, ServiceConnection sc, int flags) {
        // The caller's connection is wrapped so that onServiceConnected receives the binder after
        // BinderUnwrapper. The wrapper registers itself under the caller's connection, which lets
        // unbindTransformedService find it.
        return context.bindService(unwrapIntent(i), new ConnectionWrapper(sc), flags);
    }
    
    public static void unbindTransformedService(Context context, ServiceConnection sc) {
        // Looks up the wrapper the platform knows; if none is registered, the caller's own
        // connection is passed.
        context.unbindService(ConnectionWrapper.unwrapConnection(sc));
    }

    /**
     * Registers the receiver, requiring the locksmith permission when the filter
     * contains a valmelix. action.
     */
    public static Intent registerTransformedReceiver(Context c, BroadcastReceiver receiver, IntentFilter filter) {
        // A filter with at least one prefixed action only receives broadcasts from senders that
        // hold the locksmith permission; other filters are registered without a permission.
        String permission = hasLocksmithAction(filter) ? "com.valmelix.locksmith.permission.ACCESS_KEY" : null;
        return c.registerReceiver(receiver, filter, permission, null);
    }

    public static Intent registerTransformedReceiverWithHandler(Context c, BroadcastReceiver receiver, IntentFilter arg1,
            String arg2, Handler arg3) {
        // The permission is chosen from the filter in the same way as in
        // registerTransformedReceiver, and arg3 is the Handler on which the receiver runs.
        String permission = hasLocksmithAction(arg1) ? "com.valmelix.locksmith.permission.ACCESS_KEY" : null;
        return c.registerReceiver(receiver, arg1, permission, arg3);
    }
    
    public static boolean hasLocksmithAction(IntentFilter filter) {
        boolean containsLocksmithAction = false;
        // The loop ends at the first prefixed action found; an empty filter yields false.
        for(Iterator i = filter.actionsIterator(); i.hasNext() && !containsLocksmithAction;) {
            // if we find at least one valmelix. action prefix, return that the
            // filter is for the valmelix action
            String action = (String)i.next();
            // A prefixed action differs from its removePrefix result, while a raw or pass-through
            // action equals it.
            containsLocksmithAction = !action.equals(removePrefix(action));
        }
        return containsLocksmithAction;
    }

    public static void removeStickyTransformed(Context context, Intent i) {
        // The sticky Intent is matched in its unwrapped form.
        context.removeStickyBroadcast(unwrapIntent(i));        
    }

    public static void sendTransformedBroadcast(Context c, Intent i) {
        // The prefixed ACTIVATE_ACCOUNT action is the only one sent with no receiver permission;
        // every other Intent takes its permission from getBroadcastPermission.
        if ((TRANSFORMED_PREFIX+"ACTIVATE_ACCOUNT").equals(i.getAction())) {
            c.sendBroadcast(unwrapIntent(i));
        }
        else {
            c.sendBroadcast(unwrapIntent(i), getBroadcastPermission(i));
        }
    }
    
    public static void sendTransformedBroadcastWithPermission(Context context, Intent i, String permission) {
        // The receiver permission comes from getBroadcastPermission on the Intent's action.
        context.sendBroadcast(unwrapIntent(i), getBroadcastPermission(i));
    }

    public static void sendTransformedOrderedBroadcast(Context ctx, Intent arg0,
            String arg1, BroadcastReceiver arg2, Handler arg3, int arg4,
            String arg5, Bundle arg6) {
        // The receiver permission again comes from the Intent's action; arg2 to arg6 go to the
        // platform as result receiver, scheduler, initial code, data and extras.
        ctx.sendOrderedBroadcast(unwrapIntent(arg0), getBroadcastPermission(arg0), arg2, arg3, arg4, arg5, arg6);
    }

    public static void sendTransformedOrderedBroadcastWithPermission(Context context, Intent i, String permission) {
        // Ordered variant without a result receiver; the permission is derived from the action.
        context.sendOrderedBroadcast(unwrapIntent(i), getBroadcastPermission(i));
    }

    public static void sendTransformedStickyBroadcast(Context context, Intent i) {
        // Sticky broadcasts go out with no receiver permission, since the platform call takes
        // none.
        context.sendStickyBroadcast(unwrapIntent(i));
    }

    public static void sendTransformedStickyOrderedBroadcast(Context ctx, Intent arg0,
            BroadcastReceiver arg1, Handler arg2, int arg3, String arg4,
            Bundle arg5) {
        ctx.sendStickyOrderedBroadcast(unwrapIntent(arg0), arg1, arg2, arg3, arg4, arg5);     
    }
    
    public static String getBroadcastPermission(Intent i) {
        // A null or prefixed action requires the locksmith permission; a pass-through action such
        // as "android.intent.action.SCREEN_ON" gets null, so any receiver may take it.
        return i.getAction() == null || 
                !i.getAction().equals(FPIntent.removePrefix(i.getAction())) ? "com.valmelix.locksmith.permission.ACCESS_KEY" : null;
    }   
    
    public static void startActivityCompat(Context ctx, Intent next) {
        // From API 16 on, the options variants are used with null options and request code -1, so
        // no result is delivered. Earlier levels use the plain variants. The Intent is passed
        // unchanged in every case.
        if (Build.VERSION.SDK_INT >= 16) {
            if (ctx instanceof Activity) {
                startActivityForResultWithOptions((Activity)ctx, next, -1, null);
            }
            else {
                startActivityWithOptions(ctx, next, null);
            }
        }
        else {
            if (ctx instanceof Activity) {
                startActivityForResultCompat((Activity)ctx, next, -1);
            }
            else {
                startActivityCompatSimple(ctx, next);
            }            
        }
    }
    
    public static void startFragmentActivityForResult(Activity act, Fragment fragment, Intent intent, int arg2) {
        // The Intent is resolved with this activity's package manager and unwrapped before the
        // fragment call; null resolution throws ActivityNotFoundException as the platform would.
        Intent next = resolveTransformedIntent(act.getPackageManager(), intent);
        if (next != null) {
            act.startActivityFromFragment(fragment, unwrapIntent(next), arg2);
        } 
        else {
            throw new ActivityNotFoundException("No activity found to handle intent " + intent);
        }

    }

    public static void startFragmentActivityForResultWithOptions(Activity act, Fragment fragment, Intent intent, int arg2, Bundle arg3) {
        // Same as startFragmentActivityForResult, with an options Bundle passed through.
        Intent next = resolveTransformedIntent(act.getPackageManager(), intent);
        if (next != null) {
            act.startActivityFromFragment(fragment, unwrapIntent(next), arg2, arg3);
        } 
        else {
            throw new ActivityNotFoundException("No activity found to handle intent " + intent);
        }
    }

    public static void startFragmentActivity(Fragment fragment, Intent intent) {
        // Reads the package manager from the fragment's activity, so the fragment must be attached
        // when this is called.
        Intent next = resolveTransformedIntent(fragment.getActivity().getPackageManager(), intent);
        if (next != null) {
            fragment.startActivity(unwrapIntent(next));
        }
        else {
            throw new ActivityNotFoundException("No activity found to handle intent " + intent);            
        }
    }
    
    public static void startFragmentActivityWithOptions(Fragment fragment, Intent intent, Bundle options) {
        // Same resolve, unwrap or throw sequence as startFragmentActivity, with options.
        Intent next = resolveTransformedIntent(fragment.getActivity().getPackageManager(), intent);
        if (next != null) {
            fragment.startActivity(unwrapIntent(next), options);
        }
        else {
            throw new ActivityNotFoundException("No activity found to handle intent " + intent);            
        }
    }

    public static void startFragmentActivityForResultCode(Fragment fragment, Intent intent, int requestCode) {
        // Same sequence as startFragmentActivity; the request code comes back to the fragment's
        // onActivityResult.
        Intent next = resolveTransformedIntent(fragment.getActivity().getPackageManager(), intent);
        if (next != null) {
            fragment.startActivityForResult(unwrapIntent(next), requestCode);
        }
        else {
            throw new ActivityNotFoundException("No activity found to handle intent " + intent);            
        }
    }

    public static void startFragmentActivityForResultCodeWithOptions(Fragment fragment, Intent intent,
            int requestCode, Bundle options) {
        // Combines the request-code and options variants, with the same resolve, unwrap or throw
        // sequence.
        Intent next = resolveTransformedIntent(fragment.getActivity().getPackageManager(), intent);
        if (next != null) {
            fragment.startActivityForResult(unwrapIntent(next), requestCode, options);
        } 
        else {
            throw new ActivityNotFoundException("No activity found to handle intent " + intent);
        }
    }

    public static ComponentName startTransformedService(Context context, Intent i) {
        // The first visible service is taken as the target. When none is found, the miss is
        // written to the file log and null is returned instead of throwing.
        Intent next = resolveServiceIntent(context.getPackageManager(), i);
        if (next == null) {
            AppLog.fileLog("LockSmithWrapper", "Secure service not found to handle intent: " + i);
        }
        return next == null ? null : context.startService(unwrapIntent(next));
    }

    public static boolean stopTransformedService(Context context, Intent i) {
        // Stopping only unwraps, with no resolution.
        return context.stopService(unwrapIntent(i));
    }

    public static PendingIntent createTransformedPendingResult(Activity act, int arg0,
            Intent arg1, int arg2) {
        // The pending result carries a plain copy of the Intent.
        return act.createPendingResult(arg0, unwrapIntent(arg1), arg2);
    }

    public static void setTransformedActivityIntent(Activity act, Intent arg0) {
        // The activity stores a plain Intent, so later getIntent calls return no FPIntent.
        act.setIntent(unwrapIntent(arg0));
    }

    public static void setTransformedResult(Activity act, int arg0, Intent arg1) {
        // Result data reaches the caller as a plain Intent.
        act.setResult(arg0, unwrapIntent(arg1));
    }

    public static boolean startNextTransformedActivity(Activity act, Intent arg0) {
        Intent next = resolveTransformedIntent(act.getPackageManager(), arg0);
        // Returns false without asking the platform when resolution yields null.
        return next != null ? act.startNextMatchingActivity(unwrapIntent(next)) : false;
    }

    /**
     * Checks the signatures of both packages after converting their names.
     */
    public static int checkTransformedSignatures(PackageManager pm, String pkg1, String pkg2) {
        // Both names are encoded first, so the comparison is made between the packages as
        // installed.
        return pm.checkSignatures(AliasRegistry.encodeAuthority(pkg1), AliasRegistry.encodeAuthority(pkg2));
    }

    public static List getVisibleApplications(PackageManager pm, int flags) {
        // Hides applications that fail isPackageVisible and returns unaliased entries.
        return filterApplications(pm, pm.getInstalledApplications(flags));
    }

    public static List getVisiblePackages(PackageManager pm, int flags) {
        // Hides packages that fail isPackageVisible and returns unaliased entries.
        return filterPackages(pm, pm.getInstalledPackages(flags));
    }

    public static Drawable getTransformedActivityIcon(PackageManager pm, Intent arg0)
            throws PackageManager.NameNotFoundException {
        // A missing handler is reported as NameNotFoundException; the icon may belong to the
        // resolver or blocked-access activity if resolution returned one of those.
        Intent next = resolveTransformedIntent(pm, arg0);
        if (next == null) {
            throw new PackageManager.NameNotFoundException();
        }
        return pm.getActivityIcon(unwrapIntent(next));
    }

    public static Drawable getTransformedComponentIcon(PackageManager pm, ComponentName arg0)
            throws PackageManager.NameNotFoundException {
        // The component is aliased before the visibility check, so the check and the icon lookup
        // both use the installed package name.
        ComponentName name = StaticWrappers.resolveAliasComponent(arg0);
        if (!isPackageVisible(pm, name.getPackageName())) {
            throw new PackageManager.NameNotFoundException();
        }
        return pm.getActivityIcon(name);
    }

    public static List queryVisibleBroadcastReceivers(PackageManager pm, Intent arg0,
            int flags) {
        // Each query runs on a copy prepared by resolveIntentForStart, and its results pass
        // through filterResolveInfos keyed on the caller's Intent.
        return FPIntent.filterResolveInfos(pm, arg0, pm.queryBroadcastReceivers(resolveIntentForStart(pm, arg0), flags), false);
    }

    public static List queryVisibleActivities(PackageManager pm, Intent arg0,
            int flags) {
        // Used by resolveWithFallback and resolveBestActivity, so hidden packages never become
        // resolution targets.
        return FPIntent.filterResolveInfos(pm, arg0, pm.queryIntentActivities(resolveIntentForStart(pm, arg0), flags), false);
    }

    public static List queryVisibleActivityOptions(PackageManager pm, ComponentName arg0, Intent[] arg1,
            Intent arg2, int flags) {
        // The caller component is aliased and the specific intents are unwrapped in place before
        // the options query.
        return FPIntent.filterResolveInfos(pm, arg2, pm.queryIntentActivityOptions(StaticWrappers.resolveAliasComponent(arg0), transformIntents(arg1), 
                resolveIntentForStart(pm, arg2), flags), false);
    }

    public static List queryVisibleServices(PackageManager pm, Intent arg0,
            int flags) {
        // The true flag makes filterResolveInfos read the package from serviceInfo, since
        // activityInfo is not set for service results.
        return FPIntent.filterResolveInfos(pm, arg0, pm.queryIntentServices(resolveIntentForStart(pm, arg0), flags), true);
    }
    
    /**
     * Checks whether a package is visible and caches the result.
     */
    public static boolean isPackageVisible(PackageManager pm, String pkgName) {
        boolean allowed = false;
        // Cache hits return at once; a miss computes and caches the result on every branch below.
        if (packageAccessCache.containsKey(pkgName)) {
            allowed = (Boolean)packageAccessCache.get(pkgName);
        }
        else {
            // Skipped as long as LOCKSMITH_LOOKUP_ENABLED is false.
            if (LOCKSMITH_LOOKUP_ENABLED && AppStateCache.isCached(pkgName)) {
                allowed = AppStateCache.testSignature(pm, pkgName);
                packageAccessCache.put(pkgName, allowed);
            }
            else if (SIGNATURE_LOOKUP_ENABLED && PackageSignatureCache.isCached(pkgName)) {
                allowed = PackageSignatureCache.testSignature(pm, pkgName);
                packageAccessCache.put(pkgName, allowed);
            }
            else {
                // Fallback for uncached packages: non-negative checkSignatures results, meaning a
                // match or neither package signed, count as visible; mismatches, one-sided signing
                // and unknown packages do not.
                allowed = pm.checkSignatures(LOCKSMITH_PACKAGE, pkgName) >= 0;
                packageAccessCache.put(pkgName, allowed);
            }
        }
        return allowed;
    }
    
    public static void forgetPackageAccess(String pkgName) {
        // Forces the next isPackageVisible call for the package to recompute.
        packageAccessCache.remove(pkgName);
    }
    
    private static List filterApplications(PackageManager pm, List result) {
        List filtered = new ArrayList();
        for(Iterator i = result.iterator(); i.hasNext();) {
            ApplicationInfo app = (ApplicationInfo)i.next();
            // Each visible entry is passed through AliasConverter before being returned; hidden
            // ones are dropped.
            if (isPackageVisible(pm, app.packageName)) {
                filtered.add(AliasConverter.unaliasPackageItemInfo((PackageItemInfo)app));
            }
        }
        return filtered;
    }

    private static List filterPackages(PackageManager pm, List result) {
        List filtered = new ArrayList();
        for(Iterator i = result.iterator(); i.hasNext();) {
            PackageInfo info = (PackageInfo)i.next();
            if (isPackageVisible(pm, info.packageName)) {
                // Visible packages come back in unaliased form.
                PackageInfo transformed = AliasConverter.unaliasPackageInfo(info);
                filtered.add(transformed);
            }
            else if (isBatteryLoggerAllowed() && BATTERY_LOGGER_PACKAGE.equals(info.packageName)) {
                filtered.add(info);
            }
        }
        return filtered;
    }

    private static List filterResolveInfos(PackageManager pm, Intent intent, List result, boolean filterService) {
        List filtered = result;
        // A null query result is returned as null.
        if (filtered != null) {
            // A pass-through Intent keeps the platform's list untouched, with no visibility filter
            // and no unaliasing.
            if (!isContentOrViewIntent(intent)) {
                filtered = new ArrayList();
                for(Iterator i = result.iterator(); i.hasNext();) {
                    ResolveInfo info = (ResolveInfo)i.next();
                    // resolvePackageName wins when the platform sets it; otherwise the flag
                    // chooses serviceInfo or activityInfo.
                    String pkgName = info.resolvePackageName != null ? info.resolvePackageName : 
                            (filterService ? info.serviceInfo.packageName : info.activityInfo.packageName);               
                    if (isPackageVisible(pm, pkgName)) {
                        filtered.add(AliasConverter.unaliasResolveInfo(info));
                    }
                }
            }
            else {
                filtered = result;
            }
        }
        return filtered;
    }
    
    public static ResolveInfo resolveVisibleActivity(PackageManager pm, Intent intent, int flags) {
        // Null when nothing is visible; the ResolverActivity2 entry when several activities match.
        return AliasConverter.unaliasResolveInfo(resolveBestActivity(pm, intent, flags));
    }

    public static ResolveInfo resolveVisibleService(PackageManager pm, Intent intent, int flags) {
        // Only the first visible service counts; the Intent is unwrapped before the query.
        return AliasConverter.unaliasResolveInfo(resolveFirstServiceInfo(pm, unwrapIntent(intent), flags));
    }

    public static TabHost.TabSpec setTransformedTabContent(TabHost.TabSpec tab, Intent arg0) {
        // Tab content Intents are started by the platform, so they are unwrapped first.
        return tab.setContent(unwrapIntent(arg0));
    }

    public static int addTransformedIntentOptions(Menu menu, int arg0, int arg1, int arg2,
            ComponentName arg3, Intent[] arg4, Intent arg5, int arg6,
            MenuItem[] arg7) {
        // The caller component, the specific intents and the base Intent are converted before the
        // platform builds its menu items.
        return menu.addIntentOptions(arg0, arg1, arg2, StaticWrappers.resolveAliasComponent(arg3), transformIntents(arg4), unwrapIntent(arg5), arg6, arg7);
    }

    public static void writeTransformedParcelable(Parcel dest, Parcelable parcel, int flags) {
        // The Parcelable is aliased before writing, so readers of the parcel see the aliased form.
        dest.writeParcelable(AliasConverter.aliasParcelable(parcel), flags);
    }

    public static void putTransformedParcelable(Bundle destination, String key, Parcelable parcel) {
        // The Bundle stores the aliased form.
        destination.putParcelable(key, AliasConverter.aliasParcelable(parcel));
    }

    public static MenuItem setTransformedMenuIntent(MenuItem item, Intent arg0) {
        // Menu items start their Intent through the platform, so it must be plain.
        return item.setIntent(unwrapIntent(arg0));
    }
    
    public static Intent resolveTransformedIntent(PackageManager pm, Intent intent) {
        // The true flag means file attachments are gathered and opened as part of resolution.
        return resolveWithFallback(pm, intent, true);
    }
    
    /*
     * Copies the intent for querying; the data Uri is decoded unless it is a
     * content Uri.
     */
    public static Intent resolveIntentForStart(PackageManager pm, Intent intent) {
        Intent newIntent = null;
        if (intent != null) {
            // Works on a copy; the caller's Intent is not modified.
            newIntent = new Intent(intent);
            if (isContentOrViewIntent(newIntent)) {
                // Pass-through Intents are queried with the raw action, decoded data and unencoded
                // package.
                newIntent = fixTransformedIntent(newIntent);
            }
            else {
                // Other Intents are queried with the prefixed action; a non-content Uri is
                // decoded, and the type is passed again because setData alone clears it.
                prepareIntent(newIntent);
                Uri data = newIntent.getData();
                if (data != null && !"content".equals(data.getScheme())) {
                    newIntent.setDataAndType(AliasRegistry.decodeUri(data), newIntent.getType());
                }
                // market, sms and tel Uris are queried without a package
                if (data != null && ("market".equals(data.getScheme()) || "sms".equals(data.getScheme()) 
                        || "tel".equals(data.getScheme()))) {
                    newIntent.setPackage(null);
                }
            }
        }
        return newIntent;
    }    
    
    /**
     * Removes the valmelix prefix from the action, decodes the data Uri and,
     * except for c2dm/gcm actions, the package.
     * @return the same Intent
     */
    public static Intent fixTransformedIntent(Intent intent) {
        // Mutates the given Intent in place.
        intent.setAction(removePrefix(intent.getAction()));
        intent.setData(AliasRegistry.decodeUri(intent.getData()));        
        String action = intent.getAction();
        // Expects a non-null action at this point. c2dm and gcm actions keep their encoded
        // package; every other action gets the package stripped.
        if (!action.startsWith("com.google.android.c2dm.intent.") && !action.startsWith("com.google.android.gcm.intent.")) {
            intent.setPackage(AliasRegistry.stripPrefixSafe(intent.getPackage()));
        }
        return intent;
    }
    
    /**
     * Determines if the Intent is passed on without transformation: an action
     * without the valmelix prefix, a supported "content" Uri with a view-type
     * action, or a map "view" Intent.
     */
    public static boolean isContentOrViewIntent(Intent intent) {
        boolean isContent = false;
        if (intent != null) {
            Uri data = intent.getData();
            // An action that removePrefix leaves unchanged is raw or a pass-through action, and
            // the Intent passes through as is.
            String action = removePrefix(intent.getAction());
            if (action != null && action.equals(intent.getAction())) {
                isContent = true;
            }
            else if (data != null && "content".equals(data.getScheme())) {
                boolean check = false;
                // The non-short-circuit or lets both provider checks run, and each one only when
                // its registry reports support.
                if (AliasRegistry.isContactsProviderSupported()) {
                    check = check | AliasRegistry.isContactsPackage(data.getAuthority());
                }
                if (AliasRegistry.isCalendarSupported()) {
                    check = check | AliasRegistry.isCalendarPackage(data.getAuthority());
                }
                isContent = VIEW_ACTIONS.contains(action) && check;
            }
            else if (Intent.ACTION_VIEW.equals(action)) {
                // exclude Google Maps view intent
                String scheme = data != null ? data.getScheme() : null;
                if (!"geo".equals(scheme) && !"google.navigation".equals(scheme)) {
                    isContent = false;
                }
                else {
                    isContent = true;
                }
            }
        }
        return isContent;
    }
    
    
    /**
     * For now, this only handles Activity's using the default launcher name
     * CATEGORY_LAUNCHER, ignoring the possibility of shortcut intents, widgets
     * or installers.  
     */
    public static boolean isLauncherIntent(Intent intent) {
        // Accepts a raw or prefixed MAIN action, but only when CATEGORY_LAUNCHER is the single
        // category; a null category set yields false.
        return Intent.ACTION_MAIN.equals(removePrefix(intent.getAction())) &&
            intent.getCategories() != null && intent.getCategories().size() == 1 &&
            Intent.CATEGORY_LAUNCHER.equals(intent.getCategories().iterator().next());
    }
    
    /**
     * Return an Intent that can be sent to Android.  This is an explicit Intent
     * to the single matching component, an Intent to the locksmith ResolverActivity
     * carrying an opaque Uri description of the original intent and the initial
     * intents list, a blocked-access Intent, or null.
     * 
     * @return Intent that can be sent.
     */
    public static Intent resolveWithFallback(PackageManager pm, Intent intent, boolean addInitialIntents) {
        Intent newIntent = null;
        if (intent != null) {
            // All work happens on a prepared copy, so the caller's Intent is left as passed.
            newIntent = new Intent(intent);
            prepareIntent(newIntent);
            
            if (isContentOrViewIntent(newIntent)) {
                // Pass-through Intents are returned with the raw action, decoded data and, for
                // most actions, a stripped package, without any visibility query.
                newIntent = fixTransformedIntent(newIntent);
            }
            else {
                
                Uri data = newIntent.getData();
                String action = removePrefix(newIntent.getAction());
                
                // http(s) intents aimed at a package that is not visible lose their package
                if (newIntent.getPackage() != null && data != null && ("http".equals(data.getScheme()) 
                        || "https".equals(data.getScheme())) && !isPackageVisible(pm, newIntent.getPackage())) {
                    newIntent.setPackage(null);
                }
                
                // collect attached files
                List<Uri> uriAttachments = new ArrayList<Uri>();
                
                // Only resolveTransformedIntent passes true; other callers skip attachment
                // handling.
                if (addInitialIntents) {
                    // Gathers file Uris from the data and, for SEND and SEND_MULTIPLE, from
                    // EXTRA_STREAM, each decoded to its real path.
                    if (data != null && "file".equals(data.getScheme())) {
                        uriAttachments.add(AliasRegistry.decodeUri(data));
                    }
                    if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                        if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                            ArrayList<Uri> multi = newIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM); 
                            if (multi != null) {
                                for(Uri other : multi) {
                                    if (other != null && "file".equals(other.getScheme()) ) {
                                        uriAttachments.add(AliasRegistry.decodeUri(other));
                                    }
                                }                                
                            }
                        }
                        else if (newIntent.hasExtra(Intent.EXTRA_STREAM)) {
                            Uri single = (Uri)newIntent.getParcelableExtra(Intent.EXTRA_STREAM);
                            if (single != null && "file".equals(single.getScheme()) ) {
                                uriAttachments.add(AliasRegistry.decodeUri(single));
                            }
                        }
                    }    
                    
                    for(Uri trigger : uriAttachments) {
                        try {
                            // open each attachment for writing and close it again
                            RandomAccessOutputStream stream = new RandomAccessOutputStream(trigger.getPath(), true);
                            stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                
                // several matching activities go through the locksmith ResolverActivity
                // only the stock launcher action takes the "FPAlias" below; the wrapper's own MAIN
                // (AliasActivity starting its target) goes to the target itself
                boolean isLauncher = Intent.ACTION_MAIN.equals(intent.getAction()) && isLauncherIntent(newIntent);
                // Only activities declaring CATEGORY_DEFAULT are matched.
                List activities = queryVisibleActivities(pm, newIntent, PackageManager.MATCH_DEFAULT_ONLY);
                if (activities != null && activities.size() > 0) {        
                    if (activities.size() == 1) {
                        // explicit intent
                        
                        newIntent = new Intent(intent);
                        prepareIntent(newIntent);
                        
                        ResolveInfo match = (ResolveInfo)activities.get(0);
                        if (isLauncher) {
                            newIntent.setAction(Intent.ACTION_MAIN);
                            // The launch target is the activity name plus "FPAlias" in the encoded
                            // package, for example "Main" becoming "MainFPAlias".
                            newIntent.setComponent(new ComponentName(AliasRegistry.encodeAuthority(match.activityInfo.packageName),
                                    match.activityInfo.name+"FPAlias"));
                            // If no such alias activity resolves, the plain aliased component is
                            // used instead.
                            if (newIntent.resolveActivityInfo(pm, 0) == null) {
                                // fall back to the aliased component
                                newIntent.setComponent(StaticWrappers.resolveAliasComponent(new ComponentName(match.activityInfo.packageName, 
                                        match.activityInfo.name)));
                            }
                        }
                        else {
                            newIntent.setComponent(StaticWrappers.resolveAliasComponent(new ComponentName(match.activityInfo.packageName, 
                                    match.activityInfo.name)));
                        }
                    }
                    else {
                        // multiple activities returned, create an Intent-like Uri to the
                        // ResolverActivity with the initial intents list to allow re-launching
                        // the original intent.
                        FPIntent embed = new FPIntent();

                        // prepared copy of the original intent
                        Intent converted = new Intent(intent); // transformed intent                        
                        prepareIntent(converted);
                        
                        // The resolver gets the prepared original in EXTRA_INTENT, so the first
                        // choice can be sent unchanged.
                        embed.putExtra(Intent.EXTRA_INTENT, unwrapIntent(converted));
                        
                        // one explicit intent per matching activity
                        ArrayList clones = new ArrayList(activities.size());
                        // One explicit, aliased copy per match, in the query's order, becomes the
                        // resolver's initial intents.
                        for(Iterator i = activities.iterator(); i.hasNext(); ) {
                            ResolveInfo info = (ResolveInfo)i.next();
                            Intent sendTo = new Intent(converted);
                            sendTo.setComponent(StaticWrappers.resolveAliasComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name)));
                            clones.add(sendTo);
                        }                       
                        // The opaque Uri carries the prepared Intent's toString text as a
                        // description of the original request.
                        embed.setData(new Uri.Builder().scheme("mihack").opaquePart(converted.toString()).build());

                        embed.putParcelableArrayListExtra(Intent.EXTRA_INITIAL_INTENTS, clones);
                        embed.setComponent(new ComponentName(LOCKSMITH_PACKAGE, "com.valmelix.locksmith.ResolverActivity"));
                        newIntent = embed;
                    }
                }                            
                else if (newIntent.getAction() != null && 
                        (FPIntent.removePrefix(newIntent.getAction()).startsWith("android.") || 
                               FPIntent.removePrefix(newIntent.getAction()).startsWith("com.sec.android.app.translator") ||
                                  FPIntent.removePrefix(newIntent.getAction()).startsWith("com.htc.app") || 
                                     FPIntent.removePrefix(newIntent.getAction()).startsWith("com.android.settings.USER_DICTIONARY_INSERT"))) {
                    // an action handled only by a single system activity is blocked
                    Intent androidToCheck = newIntent; 
                    // This is the same object as newIntent, so restoring the action strips the
                    // prefix from both; the query then runs with the raw action so system handlers
                    // match.
                    restoreAction(androidToCheck);

                    List appSpecific = pm.queryIntentActivities(androidToCheck, PackageManager.MATCH_DEFAULT_ONLY);
                    // Blocks only when exactly one handler exists and it belongs to a system app;
                    // FLAG_SYSTEM is bit value 1, so the comparison tests that bit.
                    if (appSpecific.size() == 1 && ((ResolveInfo)appSpecific.get(0)).activityInfo != null 
                            && ((ResolveInfo)appSpecific.get(0)).activityInfo.applicationInfo != null 
                            && (((ResolveInfo)appSpecific.get(0)).activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
                        AppLog.debug("LockSmithWrapper", "Disabling access to Android activity: " + androidToCheck + ", system handler: " + 
                                ((ResolveInfo)appSpecific.get(0)).activityInfo);
                        // The blocked-access Intent keeps only the caller's flags, with no action,
                        // data or extras.
                        newIntent = new FPIntent();
                        newIntent.setFlags(intent.getFlags());
                        newIntent.setComponent(new ComponentName(LOCKSMITH_PACKAGE, "com.valmelix.locksmith.AccessBlockedActivity"));
                    }
                    else {
                        // Several handlers or a non-system handler give null, and callers then
                        // report that no activity was found.
                        newIntent = null;
                    }
                }
                else {
                    newIntent = null;
                }
            }
        }
        return newIntent;
    }

    /**
     * Resolves the single visible activity for the Intent, or the locksmith
     * ResolverActivity2 when several activities match.
     * @return the match, null if not found
     */
    public static ResolveInfo resolveBestActivity(PackageManager pm, Intent intent, int flags) {
        ResolveInfo match = null;
        // The list holds activities, despite the variable name.
        List services = queryVisibleActivities(pm, intent, flags);
        if (services != null && services.size() > 0) {
            if (services.size() == 1) {
                // explicit intent
                match = (ResolveInfo)services.get(0);
            }
            else {
                // multiple activities returned, resolve the ResolverActivity2 instead
                Intent chooser = new Intent();
                // With several visible matches the locksmith ResolverActivity2 is resolved
                // instead; this can yield null when that activity does not resolve.
                chooser.setComponent(new ComponentName(LOCKSMITH_PACKAGE, "com.valmelix.locksmith.ResolverActivity2"));
                match = pm.resolveActivity(chooser, PackageManager.MATCH_DEFAULT_ONLY);    
            }
        }                            
        return match;
    }
    
    public static Intent resolveServiceIntent(PackageManager pm, Intent intent) {
        Intent newIntent = null;
        // Service results go through the same visibility filter; the first entry is taken even
        // when several match.
        List services = queryVisibleServices(pm, intent, 0);
        if (services != null && services.size() > 0) {
            // The component is set on an unprepared copy of the caller's Intent, so its action
            // stays as the caller passed it.
            newIntent = new Intent(intent);
            ResolveInfo match = (ResolveInfo)services.get(0);
            newIntent.setComponent(StaticWrappers.resolveAliasComponent(new ComponentName(match.serviceInfo.packageName, match.serviceInfo.name)));
        }
        return newIntent;
    }
    
    private static ResolveInfo resolveFirstServiceInfo(PackageManager pm, Intent intent, int flags) {
        List services = queryVisibleServices(pm, intent, flags);
        // Null when the query yields null or an empty list.
        return services != null && services.size() > 0 ? (ResolveInfo)services.get(0) : null;
    }
    
    public static void startActivityForResultCompat(Activity act, Intent intent, int requestCode) {
        // Activities implementing ActivityLauncher receive the call through that interface instead
        // of the platform method.
        if (act instanceof ActivityLauncher) {
            ((ActivityLauncher)act).startActivityForResult(intent, requestCode);
        }
        else {
            act.startActivityForResult(intent, requestCode);            
        }
    }

    public static void startActivityForResultWithOptions(Activity act, Intent intent, int requestCode, Bundle options) {
        // Same routing through ActivityLauncher, with the options Bundle passed on.
        if (act instanceof ActivityLauncher) {
            ((ActivityLauncher)act).startActivityForResultWithOptions(intent, requestCode, options);
        }
        else {
            act.startActivityForResult(intent, requestCode, options);
        }
    }
    
    public static void startActivityWithOptions(Context ctx, Intent intent, Bundle options) {
        // Contexts implementing ActivityHost receive the call through that interface; other
        // contexts start the activity through the platform with the options.
        if (ctx instanceof ActivityHost) {
            ((ActivityHost)ctx).startActivityWithOptions(intent, options);
        }
        else {
            ctx.startActivity(intent, options);
        }
    }
    
    public static void startActivityCompatSimple(Context ctx, Intent intent) {
        // Same routing through ActivityHost as startActivityWithOptions, without options.
        if (ctx instanceof ActivityHost) {
            ((ActivityHost)ctx).startActivity(intent);
        }
        else {
            ctx.startActivity(intent);
        }
    }

    // Sits between the platform and the caller's ServiceConnection so the binder can be unwrapped
    // before delivery.
    private static class ConnectionWrapper implements ServiceConnection {

        /**
         * Maps the caller's connection to its wrapper; weak keys let an entry go once the caller's
         * connection is no longer reachable.
         */
        private static WeakHashMap connectionWrappers = new WeakHashMap();
        
        private ServiceConnection delegate;

        public ConnectionWrapper(ServiceConnection delegate) {
            this.delegate = delegate;
            // A second bind with the same caller connection replaces the entry, so unbinding then
            // finds only the newest wrapper.
            connectionWrappers.put(this.delegate, this);
        }
        
        public static ServiceConnection unwrapConnection(ServiceConnection delegate) {
            // The entry is removed on lookup, so a second unbind for the same connection passes
            // the caller's own connection to the platform.
            ServiceConnection wrapper = (ConnectionWrapper)connectionWrappers.remove(delegate);
            return wrapper == null ? delegate : wrapper;
        }
        
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Disconnects are forwarded unchanged.
            this.delegate.onServiceDisconnected(name);            
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The delegate only ever sees the binder returned by BinderUnwrapper.
            this.delegate.onServiceConnected(name, BinderUnwrapper.unwrap(service));
        }
    }
    
    // Records what is needed to rebuild a tracked PendingIntent: either a single intent, or an
    // intent array with options, and the other field is null.
    static class PendingTrampoline {
        Context context;
        int requestCode;
        int flags;
        Intent intent;
        
        Intent[] intents;
        Bundle options;
        
        public PendingTrampoline(Context context, int requestCode, int flags, Intent intent) {
            super();
            this.context = context;
            this.requestCode = requestCode;
            this.flags = flags;
            this.intent = intent;
            // A null intents field marks the single-intent form that createTrampolinePendingIntent
            // checks for.
            this.intents = null;
        }
        
        public PendingTrampoline(Context context, int requestCode, int flags, Intent[] intents, Bundle options) {
            super();
            this.context = context;
            this.requestCode = requestCode;
            this.flags = flags;
            this.intents = intents;
            this.options = options;
            // A null intent field selects the multi-intent form in createTrampolinePendingIntent.
            this.intent = null;
        }
        
        public PendingIntent createTrampolinePendingIntent() {
            Intent trampoline;
            // The single form puts the stored Intent in EXTRA_INTENT; the multi form puts the
            // array in EXTRA_INITIAL_INTENTS and the options under "FPOptions".
            if (intent != null) {
                trampoline = new Intent(context, FPTrampolineActivity.class).putExtra(Intent.EXTRA_INTENT, 
                        unwrapIntent(intent));
            }
            else {
                trampoline = new Intent(context, FPTrampolineActivity.class).putExtra(Intent.EXTRA_INITIAL_INTENTS, 
                        transformIntents(intents)).putExtra("FPOptions", options);
            }
            // Reuses the request code and flags, but the target is FPTrampolineActivity, so the
            // platform treats this as a different PendingIntent from the one it stands in for.
            return PendingIntent.getActivity(context, requestCode, trampoline, flags);
        }
        
    }

}
