/*
 * Static replacements for Android and Java calls that an app would otherwise make directly. Each
 * one makes the platform call with package names, provider authorities, URIs and permissions
 * translated through AliasRegistry, and translates results back through AliasConverter or
 * stripPrefixSafe. File and directory methods return FPFile objects and create missing directories
 * on the way. Descriptor-opening methods record each FileDescriptor's path and access mode in
 * fileDescriptorPaths, and later wrap, stream and stat calls look that record up to reopen the
 * file by path, while streamDescriptors keeps a descriptor reachable for as long as a stream built
 * on it. Provider-facing calls first consult isProviderAllowed, whose answers are cached per
 * authority, and treat a disallowed provider as absent.
 */
package com.valmelix.transformer.wrapper;

import android.accounts.Account;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Entity;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.content.SyncRequest;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.LocalSocket;
import android.net.Uri;
import android.net.http.HttpResponseCache;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.RemoteException;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.provider.SyncStateContract;
import android.util.Log;
import android.util.Pair;
import android.webkit.CacheManager;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.QuickContactBadge;
import android.widget.Toast;

import com.valmelix.AliasConverter;
import com.valmelix.AliasRegistry;
import com.valmelix.FPAccount;
import com.valmelix.FPIntent;
import com.valmelix.locksmith.JNIUtils;
import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.logger.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;
import java.util.jar.JarOutputStream;
import java.util.jar.Pack200;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.SAXParser;

import net.sqlcipher.database.SQLiteDatabase;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Holds no instance state: every member is static, and the three maps declared below are shared by
 * all callers in the process.
 */
public final class StaticWrappers {

  public static final String LOG_TAG = "StaticWrappers";
  // package that defines WRITE_EXTERNAL_STORAGE, looked up once
  private static String storagePermissionPackage;
  // keeps descriptors reachable as long as the streams built on them
  private static WeakHashMap streamDescriptors = new WeakHashMap();
  // cached results of isProviderAllowed per authority
  private static WeakHashMap providerAllowed = new WeakHashMap();
  // we keep these around to be able to get descriptor paths and access modes later
  private static DescriptorMap fileDescriptorPaths = new DescriptorMap(new WeakHashMap());

  /**
   * Off-limits
   */
  private StaticWrappers() {}

  /**
   * Unlike the other directory getters, a null from getCacheDir is passed straight through as null
   * by wrapFile; a non-null directory is created if it is missing.
   */
  public static FPFile cacheDir(Context context) {
    return wrapFile(context.getCacheDir());
  }

  /**
   * When getFilesDir returns null, the path falls back to the data directory of
   * LockSmithWrapper.context plus "/files/", so callers still get a created directory.
   */
  public static FPFile filesDir(Context context) {
    File realResult = context.getFilesDir();
    return realResult != null ? wrapFile(realResult)
        : ensureDirectory(new FPFile(LockSmithWrapper.context.getApplicationInfo().dataDir
            + "/files/"));
  }

  /**
   * Builds Android/data/<package authority>/files under appConnectDirectory, adding a type
   * subdirectory when type is non-null; e.g. type "Pictures" for authority "com.example" gives
   * .../Android/data/com.example/files/Pictures. getPackageAuthority supplies the prefix-stripped
   * package name.
   */
  public static FPFile externalFilesDir(Context context, String type) {
    FPFile result = new FPFile(new FPFile(new FPFile(new FPFile(appConnectDirectory(), "Android"), "data"),
        getPackageAuthority(context)), "files");
    if (type != null) {
        result = new FPFile(result, type);
    }
    return ensureDirectory(result);
  }

  /**
   * Returns a one-element array, because only the single location built by externalFilesDir is
   * offered, so callers iterating over storage volumes see one entry.
   */
  public static FPFile[] externalFilesDirs(Context context, String type) {
    return new FPFile[]{externalFilesDir(context, type)};
  }

  /**
   * Same layout as externalFilesDir, with "media" as the last path element and no type argument.
   */
  public static FPFile[] externalMediaDirs(Context context) {
    return new FPFile[]{ensureDirectory(new FPFile(new FPFile(new FPFile(new FPFile(appConnectDirectory(),
        "Android"), "data"), getPackageAuthority(context)), "media"))};
  }

  /**
   * Uses Android/obb/<package authority> with no further subdirectory, unlike the data-based
   * getters.
   */
  public static FPFile obbDir(Context context) {
    return ensureDirectory(
        new FPFile(new FPFile(new FPFile(appConnectDirectory(), "Android"), "obb"),
        getPackageAuthority(context)));
  }

  public static FPFile[] obbDirs(Context context) {
    return new FPFile[]{obbDir(context)};
  }

  /**
   * Null in gives null out; otherwise ensureDirectory runs, so wrapping a path that does not exist
   * yet creates it as a directory.
   */
  public static FPFile wrapFile(File toWrap) {
    return (toWrap == null) ? null : ensureDirectory(new FPFile(toWrap));
  }

  /**
   * Same layout as externalFilesDir, with "cache" as the last path element.
   */
  public static FPFile externalCacheDir(Context context) {
    return ensureDirectory(new FPFile(new FPFile(new FPFile(new FPFile(
        appConnectDirectory(), "Android"), "data"),
        getPackageAuthority(context)), "cache"));
  }

  public static FPFile[] externalCacheDirs(Context context) {
    return new FPFile[]{externalCacheDir(context)};
  }

  /**
   * Falls back to the host data directory plus "/code_cache/" when the platform returns null, as
   * filesDir does for "/files/".
   */
  public static FPFile codeCacheDir(Context context) {
      File realResult = context.getCodeCacheDir();
      return realResult != null ? wrapFile(realResult)
          : ensureDirectory(new FPFile(LockSmithWrapper.context.getApplicationInfo().dataDir
              + "/code_cache/"));
  }

  /**
   * Falls back to the host data directory plus "/no_backup/" when getNoBackupFilesDir returns
   * null.
   */
  public static FPFile noBackupDir(Context context) {
    File realResult = context.getNoBackupFilesDir();
    return realResult != null ? wrapFile(realResult)
        : ensureDirectory(new FPFile(LockSmithWrapper.context.getApplicationInfo().dataDir
            + "/no_backup/"));
  }

  /**
   * An exact replica of Android's version of openFileOutput, copied to make sure that we use all of our special private methods instead
   */
  public static RandomAccessOutputStream openOutputFile(Context context, String name, int mode) throws FileNotFoundException {
      // Names must be bare file names: a name such as "a/b.txt" throws IllegalArgumentException
      // before any file is touched.
      if (name.indexOf(File.separator) >= 0) {
          throw new IllegalArgumentException(
                  "File " + name + " contains a path separator");
      }
      // getFileStreamFile also creates the parent directory, so the touch below does not fail
      // because the files directory is missing.
      FPFile fpf = getFileStreamFile(context, name);
      File f = fpf.getFile();
      // Only the world-readable, world-writeable and append bits of mode are read; MODE_PRIVATE
      // sets none of them and gives an owner-only file opened for overwriting.
      boolean worldReadable = (mode & Context.MODE_WORLD_READABLE) != 0;
      boolean worldWriteable = (mode & Context.MODE_WORLD_WRITEABLE) != 0;
      boolean append = (mode & Context.MODE_APPEND) != 0;
      // touch the file so that it exists before its permissions are set
      try {
          // Opening in append mode creates the file without truncating existing content; if this
          // fails the error is only logged and the method still sets permissions and opens the
          // stream.
          new FileOutputStream(f, true).close();
      } catch (IOException e) {
        AppLog.printStackTrace(e);
      }
      // Owner read and write are granted in every case; the world read and write bits follow the
      // mode flags, and execute is switched off for everyone.
      applyFilePermissions(f, true, worldReadable, true, worldWriteable, false, false);
      // The append flag decides whether writes start at the end of the existing content or
      // overwrite it from the start.
      return new RandomAccessOutputStream(fpf, append);
  }

  /**
   * An exact replica of Android's version of openFileInput, copied to make sure that we use all of our special private methods instead
   */
  public static FPFileInputStream openInputFile(Context context, String name) throws FileNotFoundException {
      // Resolves the name the same way as openOutputFile, so a file written there is read back
      // from the same FPFile.
      FPFile f = getFileStreamFile(context, name);
      return new FPFileInputStream(f);
  }

  /**
   * An exact replica of Android's version of fileList, copied to make sure that we use all of our special private methods instead
   */
  public static String[] listFiles(Context context) {
      // list() gives null when the directory cannot be read; that becomes an empty array so
      // callers can iterate without a null check.
      String[] contents = filesDir(context).list();
      return contents != null ? contents : new String[0];
  }

  public static Uri toUri(FPFile inputFile) {
    if (inputFile == null) {
      return Uri.fromFile(null);
    }
    // The absolute path is copied into a plain File so that Uri.fromFile builds a file URI from
    // FPFile's view of the path.
    String fileString = inputFile.getAbsolutePath();
    File file = new File(fileString);
    return Uri.fromFile(file);
  }

  /**
   * Append query param if appropriate
   */
  public static Uri.Builder appendQueryParam(Uri.Builder builder, String key, String value) {
    // Only the account_type parameter is translated, with its value passed through
    // encodeProviderAuthority; every other key and value is appended unchanged.
    if ("account_type".equals(key)) {
      return builder.appendQueryParameter(key, AliasRegistry.encodeProviderAuthority(value));
    }
    return builder.appendQueryParameter(key, value);
  }

  /**
   * Convenience method to ensure a directory and its subdirectories exist
   */
  public static FPFile ensureDirectory(FPFile directory) {
    // Recursion stops at a null parent, which getParentFile returns above the top of the path.
    if (directory == null) {
      return null;
    }
    // Parents are created first because mkdir makes only one level; e.g. for a/b/c with only a
    // present, the recursion creates a/b and then a/b/c, each getting the permissions below.
    if (directory.exists() == false) {
      ensureDirectory(directory.getParentFile());
      directory.mkdir();
      // New directories become readable and traversable by everyone but writable only by the
      // owner; a directory that already exists is returned with its permissions left as they are.
      applyFilePermissions(directory.getFile(), true, true, true, false, true, true);
    }
    return directory;
  }

  /**
   * Convenience method to return an external subdirectory
   */
  public static FPFile externalSubdir(String name) {
    // Subdirectories are created directly under appConnectDirectory with the same permissions as
    // ensureDirectory gives.
    return ensureDirectory(new FPFile(appConnectDirectory(), name));
  }

  public static FPFile dataDirectory() {
    // The Environment directories go through wrapFile, which also creates them if they are
    // missing.
    return wrapFile(Environment.getDataDirectory());
  }

  public static FPFile downloadCacheDirectory() {
    return wrapFile(Environment.getDownloadCacheDirectory());
  }

  public static FPFile rootDirectory() {
    return wrapFile(Environment.getRootDirectory());
  }

  public static FPFile appConnectDirectory() {
    // Every external path in this class is rooted here: a fixed subdirectory of the external
    // storage directory, created with mkdirs on each call. The mkdirs result is not checked, so
    // the FPFile is returned even if creation did not happen.
    FPFile dir = new FPFile(new File(Environment.getExternalStorageDirectory(), "AppConnect"));
    dir.mkdirs();
    return dir;
  }

  public static String externalStorageState() {
    return Environment.getExternalStorageState();
  }

  public static String storageStateOf(FPFile path) {
    // The state is asked for the File inside the FPFile, so the platform sees the unwrapped path.
    return Environment.getStorageState(path.getFile());
  }

  public static String packageCodePath(Context context) {
    // The code path goes through ensureDirectory, which creates it as a directory only if nothing
    // exists there yet, and its absolute path string is returned.
    return ensureDirectory(new FPFile(context.getPackageCodePath())).getAbsolutePath();
  }

  public static String packageResourcePath(Context context) {
    return context.getPackageResourcePath();
  }

  public static FPFileInputStream openAssetStream(AssetFileDescriptor descriptor) throws IOException {
    // Looks up what openAssetFd, openParcelFile or the open-descriptor methods recorded for this
    // descriptor. A path record reopens the file by name through FPFileInputStream, while a
    // resource record, an unopenable path or no record reads through AssetInputStream over the
    // descriptor itself.
    String[] mapping = (String[]) fileDescriptorPaths.get(descriptor.getFileDescriptor());
    FPFileInputStream stream = null;
    if (mapping != null) {
      // Resource records are stored as {"android.resource", asset name}; for them AssetInputStream
      // is told to keep that scheme by the true flag.
      if ("android.resource".equals(mapping[0])) {
        // Android resource
        stream = new AssetInputStream(descriptor, true);
      } else {
        // If the recorded path cannot be opened, the exception is dropped and stream stays null,
        // so the descriptor-based fallback below is used.
        try {
          stream = new FPFileInputStream(mapping[0]);
        } catch (FileNotFoundException ex) {
          ex.getMessage();
        }
      }
    }
    if (stream == null) {
      stream = new AssetInputStream(descriptor, false);
    }
    // The stream is the weak key and the descriptor the value, so the AssetFileDescriptor stays
    // reachable at least as long as the stream is.
    streamDescriptors.put(stream, descriptor);
    return stream;
  }

  public static RandomAccessOutputStream createAssetOutputStream(AssetFileDescriptor descriptor) {
    // A non-zero start offset is only logged; the output stream is still created.
    if (descriptor.getStartOffset() > 0) {
      AppLog.error(LOG_TAG, "AssetFileDescriptor createOutputStream called with start offset: "
          + descriptor.getStartOffset());
    }
    String[] mapping = (String[]) fileDescriptorPaths.get(descriptor.getFileDescriptor());
    RandomAccessOutputStream stream = null;
    if (mapping != null) {
      // Resource descriptors are written through their own FileDescriptor and, unlike the other
      // two outcomes, are not added to streamDescriptors.
      if (android.content.ContentResolver.SCHEME_ANDROID_RESOURCE.equals(mapping[0])) {
        // Android resource, written through the descriptor itself
        return new RandomAccessOutputStream(descriptor.getFileDescriptor(), true);
      } else {
        try {
          // As in openAssetStream, a recorded path that cannot be opened leaves stream null so the
          // descriptor itself is used instead.
          stream = new RandomAccessOutputStream(mapping[0]);
        } catch (FileNotFoundException ex) {
          ex.getMessage();
        }
      }
    }
    if (stream == null) {
      stream = new RandomAccessOutputStream(descriptor.getFileDescriptor());
    }
    streamDescriptors.put(stream, descriptor);
    return stream;
  }

  /**
   * Without the VFS the directory name gets the suffix "._ac", e.g. "cache" becomes "cache._ac";
   * listDatabases strips the same suffix from database names. wrapFile creates the directory if
   * getDir gave a path that does not exist.
   */
  public static FPFile privateDir(Context ctx, String name, int mode) {
    return  wrapFile(ctx.getDir(
        (JNIUtils.USE_VFS) ? name
        : name + "._ac",
        mode));
  }

  public static Document parseXmlFile(
      DocumentBuilder builder, FPFile f) throws IOException, SAXException {
    // Parses from an FPFileInputStream, so the file is opened through FPFile rather than by the
    // builder opening a path of its own.
    return builder.parse(new FPFileInputStream(f));
  }

  public static void parseSaxFile(
      SAXParser parser, FPFile f, DefaultHandler handler) throws IllegalArgumentException, IOException, SAXException {
    // Same as parseXmlFile, with the SAX parser reading from an FPFileInputStream and reporting
    // events to the handler.
    parser.parse(new FPFileInputStream(f), handler);
  }

  /**
   * Wraps parent ContentResolver method call
   */
  public static InputStream openContentInputStream(ContentResolver cr, Uri uri) throws FileNotFoundException {
    // report providers that are not allowed as missing
    if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
        && !isProviderAllowed(uri.getAuthority())) {
      throw new FileNotFoundException("No content provider: " + uri);
    }

    InputStream stream;
    // file: URIs never reach the resolver; their path is opened directly. Every other scheme goes
    // through the encoded URI.
    if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
      stream = new FPFileInputStream(uri.getPath());
    } else {
      // The URI is encoded before the resolver sees it, and read mode is fixed because this method
      // only ever returns an input stream.
      AssetFileDescriptor fd = cr.openAssetFileDescriptor(AliasRegistry.encodeUriChecked(uri, true), "r");
      // A descriptor that openFileDescriptor, openAssetFd or openParcelFile already recorded is
      // read through AssetInputStream, which skips to the start offset and stops at the declared
      // length.
      if (fileDescriptorPaths.contains(fd.getFileDescriptor())) {
        try {
          stream = new AssetInputStream(fd, false);
        } catch (FileNotFoundException ex) {
          ex.printStackTrace();
          // A FileNotFoundException is rethrown as is; any other IOException becomes a
          // FileNotFoundException so the method keeps its declared exception type.
          throw ex;
        } catch (IOException e) {
          e.printStackTrace();
          throw new FileNotFoundException();
        }
      } else {
        // For an unrecorded descriptor a plain FileInputStream is kept only when its channel
        // reports size 0; a non-zero size, or a failure to read the size, discards it in favour of
        // AssetInputStream.
        FileInputStream fileStream = new FileInputStream(fd.getFileDescriptor());
        stream = fileStream;
        try {
          // descriptors with a size are read through the asset wrapper so offset and length apply
          if (fileStream.getChannel().size() != 0) {
            stream = null;
          }
        } catch (IOException e) {
          e.printStackTrace();
          stream = null;
        }
        if (stream == null) {
          try {
            stream = new AssetInputStream(fd, false);
          } catch (IOException e) {
            e.printStackTrace();
            throw new FileNotFoundException();
          }
        }
      }
      // Both descriptor branches register the stream so the AssetFileDescriptor is not collected
      // while the stream is in use; streams opened for file: URIs are not registered.
      streamDescriptors.put(stream, fd);
    }
    return stream;
  }

  public static InputStream openUrlStream(URL url) throws IOException {
    InputStream stream;
    if ("file".equals(url.getProtocol())) {
      stream = new FPFileInputStream(Uri.decode(url.getPath()));
    } else if ("jar".equals(url.getProtocol())) {
      throw new UnsupportedOperationException("Unhandled scheme jar in URL.openStream");
    } else {
      stream = url.openStream();
    }
    return stream;
  }

  public static ParcelFileDescriptor openFileDescriptor(ContentResolver cr, Uri uri, String mode) throws FileNotFoundException {
    // Passes a null signal, which the API 19 branch forwards as no cancellation.
    return openFileDescriptorWithSignal(cr, uri, mode, null);
  }

  public static ParcelFileDescriptor openFileDescriptorWithSignal(ContentResolver cr, Uri uri, String mode, CancellationSignal cancelSignal) throws FileNotFoundException {
    // report providers that are not allowed as missing
    if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
        && !isProviderAllowed(uri.getAuthority())) {
      throw new FileNotFoundException("No content provider: " + uri);
    }
    ParcelFileDescriptor result = null;
    // The openFileDescriptor overload that takes a CancellationSignal exists from API 19; older
    // devices use the two-argument form and the signal is dropped.
    if (android.os.Build.VERSION.SDK_INT >= 19) {
      result = cr.openFileDescriptor(AliasRegistry.encodeUriChecked(uri, true), mode, cancelSignal);
    } else {
      result = cr.openFileDescriptor(AliasRegistry.encodeUriChecked(uri, true), mode);
    }
    // Only file: URIs are recorded, keyed by the returned descriptor as {path, mode}; content
    // descriptors are not recorded, so later wraps of them carry a null path and mode.
    if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
      // save path and access mode
      fileDescriptorPaths.put(result.getFileDescriptor(), new String[]{uri.getPath(), mode});
    }
    return result;
  }

  public static AssetFileDescriptor openAssetFd(AssetManager assets, String fileName)
      throws IOException {
    // The record here is {android.resource scheme, asset name} rather than {path, mode};
    // openAssetStream and createAssetOutputStream test the first element to recognise it.
    AssetFileDescriptor result = assets.openFd(fileName);
    fileDescriptorPaths.put(result.getFileDescriptor(), new String[]{
      ContentResolver.SCHEME_ANDROID_RESOURCE, fileName});
    return result;
  }

  public static FPFileDescriptor wrapAssetDescriptor(AssetFileDescriptor descriptor) {
    // keeps the asset descriptor reachable as long as the wrapper
    FPFileDescriptor wrapper;
    // The path and mode come from the record for this descriptor when there is one; otherwise both
    // are null.
    String[] mapping = (String[]) fileDescriptorPaths.get(descriptor.getFileDescriptor());
    wrapper = new FPFileDescriptor(descriptor.getFileDescriptor(),
        mapping != null ? mapping[0] : null, mapping != null ? mapping[1] : null);
    streamDescriptors.put(wrapper, descriptor);
    return wrapper;
  }

  public static AssetFileDescriptor openAssetFileDescriptor(ContentResolver cr, Uri uri, String mode) throws FileNotFoundException {
    // Same as openAssetFileDescriptorWithSignal without a cancellation signal.
    return openAssetFileDescriptorWithSignal(cr, uri, mode, null);
  }

  /**
   * Follows openFileDescriptorWithSignal step for step: the provider check, the API 19 split for
   * the signal and the {path, mode} record for file: URIs, but returns an AssetFileDescriptor.
   */
  public static AssetFileDescriptor openAssetFileDescriptorWithSignal(ContentResolver cr, Uri uri, String mode,
      CancellationSignal cancelSignal) throws FileNotFoundException {
    // report providers that are not allowed as missing
    if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
        && !isProviderAllowed(uri.getAuthority())) {
      throw new FileNotFoundException("No content provider: " + uri);
    }
    AssetFileDescriptor result = null;
    if (android.os.Build.VERSION.SDK_INT >= 19) {
      result = cr.openAssetFileDescriptor(AliasRegistry.encodeUriChecked(uri, true), mode, cancelSignal);
    } else {
      result = cr.openAssetFileDescriptor(AliasRegistry.encodeUriChecked(uri, true), mode);
    }
    if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
      // save path and access mode
      fileDescriptorPaths.put(result.getFileDescriptor(), new String[]{uri.getPath(), mode});
    }
    return result;
  }

  /**
   * The wrapper carries the recorded path and mode so later stream code can reopen the file by
   * path; an unrecorded descriptor gives a wrapper with a null path and mode.
   */
  public static FPFileDescriptor wrapDescriptor(ParcelFileDescriptor pfd) {
    String[] mapping = (String[]) fileDescriptorPaths.get(pfd.getFileDescriptor());
    return new FPFileDescriptor(pfd.getFileDescriptor(),
        mapping != null ? mapping[0] : null, mapping != null ? mapping[1] : null);
  }

  /**
   * Socket descriptors use the same record lookup as wrapDescriptor.
   */
  public static FPFileDescriptor wrapSocket(LocalSocket socket) {
    String[] mapping = (String[]) fileDescriptorPaths.get(socket.getFileDescriptor());
    return new FPFileDescriptor(socket.getFileDescriptor(),
        mapping != null ? mapping[0] : null, mapping != null ? mapping[1] : null);
  }

  /**
   * The size is taken as available() on a fresh stream over the wrapped descriptor, which is then
   * closed; an IOException while opening or asking gives -1. The result is limited to the int
   * range of available().
   */
  public static long getStatSize(ParcelFileDescriptor pfd) {
    String[] mapping = (String[]) fileDescriptorPaths.get(pfd.getFileDescriptor());
    FPFileInputStream stream = null;
    try {
      FPFileDescriptor fd = new FPFileDescriptor(pfd.getFileDescriptor(),
          mapping != null ? mapping[0] : null, mapping != null ? mapping[1] : null);
      stream = new FPFileInputStream(fd);
      return stream.available();
    } catch (IOException e) {
      e.printStackTrace();
      return -1;
    } finally {
      if (stream != null) {
        try {
          stream.close();
        } catch (IOException e) {
          AppLog.debug(LOG_TAG, "Exception when closing ParcelFileDescriptor in getStatSize");
          // ignore
        }
      }
    }
  }

  public static void dumpActivity(Activity activity, String prefix, FPFileDescriptor fd, PrintWriter writer, String[] args) {
    // Throws UnsupportedOperationException on every call, whatever the arguments.
    throw new UnsupportedOperationException("Activity.dump not yet supported.");
  }

  public static void dumpFragment(Fragment fragment, String prefix, FPFileDescriptor fd, PrintWriter writer, String[] args) {
    try {
      // Passes null in place of the descriptor, so only the PrintWriter receives output; a
      // NullPointerException from dump is rethrown as UnsupportedOperationException with the
      // original as its cause.
      fragment.dump(prefix, null, writer, args);
    } catch (NullPointerException ex) {
      throw new UnsupportedOperationException("Fragment.dump crashes with NPE", ex);
    }
  }

  /**
   * Wrap Cursor remote method
   */
  public static void setNotificationUri(Cursor cursor, ContentResolver cr, Uri uri) {
    // The URI is encoded going in and decoded by getNotificationUri coming out, so the app sees
    // the same URI it set.
    cursor.setNotificationUri(cr, AliasRegistry.encodeUri(uri));
  }

  /**
   * Wrap Cursor remote method
   */
  public static Uri getNotificationUri(Cursor cursor) {
    return AliasRegistry.decodeUri(cursor.getNotificationUri());
  }

  /**
   * Signing tag offset finder
   */
  private static int lastTagIndex(String signatureVersion) {
    // Finds the last "-T" so that only the final tag counts; e.g. "2.0-T1-T5" gives index 6, and
    // null gives -1.
    return signatureVersion == null ? -1 : signatureVersion.lastIndexOf("-T");
  }

  /**
   * Strip out signature tag if present
   */
  public static String stripTag(String signatureVersion) {
    // E.g. "2.0-T5" has its tag at index 3 and becomes "2.0"; a version without "-T", or null, is
    // returned as given.
    int lastTagCharacter = lastTagIndex(signatureVersion);
    return lastTagCharacter != -1 ? signatureVersion.substring(0, lastTagCharacter) : signatureVersion;
  }

  public static String tagSuffix(String signatureVersion) {
    int lastTagCharacter = lastTagIndex(signatureVersion);
    // Returns the tag including its "-T", e.g. "-T5" for "2.0-T5", or null when there is no tag or
    // the input is null.
    return lastTagCharacter == -1 ? null : signatureVersion.substring(lastTagCharacter);
  }

  public static PackageInfo getPackageInfo(
      PackageManager caller, String packageName, int flags) throws PackageManager.NameNotFoundException {
    // The name is encoded for the lookup; visibility is then checked on the packageName of the
    // result, and only a visible package is unaliased for the caller.
    PackageInfo info = caller.getPackageInfo(
        AliasRegistry.encodeAuthority(packageName), flags);
    if (info == null) {
      return null;
    }
    // leaking information is bad
    if (FPIntent.isPackageVisible(caller, info.packageName) == false) {
      // An invisible package raises the same NameNotFoundException as a missing one, so callers
      // cannot tell the two apart.
      throw new PackageManager.NameNotFoundException();
    }
    return AliasConverter.unaliasPackageInfo(info);
  }

  /**
   * Gets permission info, hiding permissions of packages that are not visible
   */
  public static PermissionInfo getPermissionInfo(
      PackageManager caller, String permission, int flags) throws PackageManager.NameNotFoundException {
    PermissionInfo info;
    try {
       // The prefixed permission name is tried first; only if it is unknown is the name looked up
       // as given, and a second NameNotFoundException reaches the caller.
       info = caller.getPermissionInfo(
           AliasRegistry.prefixPermission(permission), flags);
    } catch (PackageManager.NameNotFoundException ex) {
       // fall back to the unprefixed permission name
       info = caller.getPermissionInfo(permission, flags);
    }
    if (info != null) {
      // The package that defines WRITE_EXTERNAL_STORAGE is looked up on the first lookup that
      // returns a result and is cached in the static field for all later calls.
      if (storagePermissionPackage == null) {
        storagePermissionPackage = caller.getPermissionInfo(
            "android.permission.WRITE_EXTERNAL_STORAGE", 0).packageName;
      }
      // permissions of the package defining the storage permission stay visible
      if (!storagePermissionPackage.equals(info.packageName)
          && !FPIntent.isPackageVisible(caller, info.packageName)) {
        throw new PackageManager.NameNotFoundException(permission);
      }
      // Visible permissions are unaliased before they are returned; a null info is returned as
      // null without the storage-permission lookup.
      info = (PermissionInfo) AliasConverter.unaliasPackageItemInfo(info);
    }
    return info;
  }

  public static ProviderInfo resolveProviderInfo(
      PackageManager caller, String authority, int flags) throws PackageManager.NameNotFoundException {
    // An unknown authority gives null as the platform does, while a provider in an invisible
    // package throws NameNotFoundException instead.
    ProviderInfo info = caller.resolveContentProvider(
        AliasRegistry.encodeProviderAuthority(authority), flags);
    if (info == null) {
      return null;
    }
    // leaking information is bad
    if (FPIntent.isPackageVisible(caller, info.packageName) == false) {
      throw new PackageManager.NameNotFoundException();
    }
    return (ProviderInfo) AliasConverter.unaliasPackageItemInfo(info);
  }

  public static Intent getLeanbackLaunchIntent(PackageManager caller, String packageName) {
    // Only the package name is encoded; the returned Intent is handed back without translation, as
    // in getLaunchIntent below.
    return caller.getLeanbackLaunchIntentForPackage(AliasRegistry.encodeAuthority(packageName));
  }

  public static Intent getLaunchIntent(PackageManager caller, String packageName) {
    return caller.getLaunchIntentForPackage(AliasRegistry.encodeAuthority(packageName));
  }

  /**
   * Wrapping caller
   */
  public static int getIsSyncable(Account account, String authority) {
    // leaking information is bad
    if (isProviderAllowed(authority) == false) {
      return -1;
    }
    // A disallowed authority answers -1, the platform's value for unknown syncability, without
    // contacting the sync system. Otherwise the account is converted with toFpAccountOrNull and
    // the authority encoded before the call.
    return ContentResolver.getIsSyncable(FPAccount.toFpAccountOrNull(account),
        AliasRegistry.encodeProviderAuthority(authority));
  }

  /**
   * Wrapping caller
   */
  public static void setIsSyncable(Account account, String authority, int syncable) {
    // leaking information is bad
    if (isProviderAllowed(authority) == false) {
      return;
    }
    // A write to a disallowed authority is dropped without error; the sync wrappers below repeat
    // this guard-then-translate pattern, with false, null, -1, the unchanged builder or no action
    // as the blocked result.
    ContentResolver.setIsSyncable(FPAccount.toFpAccountOrNull(account),
        AliasRegistry.encodeProviderAuthority(authority), syncable);
  }

  /**
   * Wrapping caller
   */
  public static boolean getSyncAutomatically(Account account, String authority) {
    // leaking information is bad
    if (isProviderAllowed(authority) == false) {
      return false;
    }
    return ContentResolver.getSyncAutomatically(FPAccount.toFpAccountOrNull(account),
        AliasRegistry.encodeProviderAuthority(authority));
  }

  /**
   * Wrapping caller
   */
  public static void setSyncAutomatically(Account account, String authority, boolean sync) {
    // leaking information is bad
    if (isProviderAllowed(authority) == false) {
      return;
    }
    ContentResolver.setSyncAutomatically(FPAccount.toFpAccountOrNull(account),
        AliasRegistry.encodeProviderAuthority(authority), sync);
  }

  /**
   * Wrapping caller
   */
  public static void requestSync(Account account, String authority, Bundle extras) {
    // leaking information is bad
    if (isProviderAllowed(authority) == false) {
      return;
    }
    ContentResolver.requestSync(FPAccount.toFpAccountOrNull(account),
        AliasRegistry.encodeProviderAuthority(authority), extras);
  }

  /**
   * Extra wrapping
   */
  public static SyncRequest.Builder setSyncAdapter(SyncRequest.Builder builder, Account account, String authority) {
    // leaking information is bad
    if (isProviderAllowed(authority) == false) {
      return builder;
    }
    // A disallowed authority leaves the builder as it was, so no sync adapter is set on it.
    return builder.setSyncAdapter(FPAccount.toFpAccountOrNull(account),
        AliasRegistry.encodeProviderAuthority(authority));
  }

  /**
   * Wrapped call
   */
  public static void registerObserver(ContentResolver cr, Uri uri, boolean notifyForDescendents, ContentObserver observer) {
    // No provider check here: an observer can be registered on any URI, which is only encoded.
    cr.registerContentObserver(AliasRegistry.encodeUri(uri), notifyForDescendents, observer);
  }

  public static ContentProviderClient acquireProviderClient(ContentResolver cr, Uri uri) {
    // leaking information is bad
    if (isProviderAllowed(uri.getAuthority()) == false) {
      // Disallowed providers give null, as the platform does for an unknown authority, so callers'
      // existing null handling covers it.
      return null;
    }
    return cr.acquireContentProviderClient(AliasRegistry.encodeUri(uri));
  }

  public static ContentProviderClient acquireProviderClientByAuthority(ContentResolver cr, String name) {
    // leaking information is bad
    if (isProviderAllowed(name) == false) {
      return null;
    }
    // Same as acquireProviderClient, but the bare authority is encoded with
    // encodeProviderAuthority instead of encoding a whole URI.
    return cr.acquireContentProviderClient(AliasRegistry.encodeProviderAuthority(name));
  }

  /**
   * Wrapped call
   */
  public static String getContentType(ContentResolver cr, Uri uri) {
    // leaking information is bad
    if (isProviderAllowed(uri.getAuthority()) == false) {
      return null;
    }
    // A disallowed provider gives a null type, the same as a provider that reports no type.
    return cr.getType(AliasRegistry.encodeUri(uri));
  }

  /**
   * Wrapped call
   */
  public static Cursor managedQuery(Activity activity, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    // leaking information is bad
    if (isProviderAllowed(uri.getAuthority()) == false) {
      return null;
    }
    // Only selections whose text contains account_type are rewritten by
    // FPAccount.rewriteSelection; other selections reach managedQuery unchanged.
    if (selection != null && selection.contains("account_type")) {
      selection = FPAccount.rewriteSelection(selection, selectionArgs);
    }
    return activity.managedQuery(AliasRegistry.encodeUri(uri), projection, selection, selectionArgs, sortOrder);
  }

  /**
   * Convenience getter for current Activity simple name.
   */
  public static String getActivityName(Activity currentActivity) {
    // Strips the prefix-stripped package name plus a dot from the class name; e.g. authority
    // "com.example" and class "com.example.ui.Main" give "ui.Main", while a class in another
    // package is returned whole.
    String namePrefix = StaticWrappers.getPackageAuthority(currentActivity) + ".";
    String className = currentActivity.getComponentName().getClassName();
    if (className.startsWith(namePrefix)) {
      return className.substring(namePrefix.length());
    } else {
      return className;
    }
  }

  /**
   * Wrapper for existing call
   */
  public static boolean deleteDatabaseFile(Context context, String name) {
      // getDatabaseFile creates the databases directory for a plain name before the delete is
      // tried.
      boolean result = getDatabaseFile(context, name).delete();
      return result;
  }

  /**
   * Wrapper for existing call. Deletes file in files/ folder, and nowhere else inside data dir
   */
  public static boolean deleteFileInPrivateDir(Context context, String name) {
      // Only the files directory is searched, so a file of that name elsewhere under the data
      // directory is left alone; filesDir creates the directory if it is missing.
      boolean result = new FPFile(filesDir(context), name).delete();
      return result;
  }

  /**
   * Wrapper for existing call, which strips the database suffix where applicable
   */
  public static String[] listDatabases(Context context) {
      String[] result = context.databaseList();
      // strip the ._ac suffix if present
      for (int i = 0; i < result.length; i++) {
          // Names ending in "._ac" lose that suffix in place, e.g. "notes.db._ac" becomes
          // "notes.db"; names without it are left as they are.
          if (result[i].endsWith("._ac")) {
              result[i] = result[i].substring(0, result[i].lastIndexOf("._ac"));
          }
      }
     return result;
  }

  public static String getDatabasePath(SQLiteDatabase db) {
    // Wraps the database's own path in FPFile and returns FPFile's view of that path.
    return new FPFile(new File(db.getPath())).getPath();
  }

  public static void execSql(SQLiteDatabase db, String statement) {
    // Every statement passes through rewriteAttachStatement, which changes only ATTACH statements.
    db.execSQL(rewriteAttachStatement(statement));
  }

  public static String rewriteAttachStatement(String statement) {
    if (statement == null) {
      return statement;
    }
    String lowerStatement = statement.toLowerCase();
    // The prefix test is case-insensitive through the lowercased copy, but the substrings are cut
    // from the original statement so the path keeps its case.
    if (lowerStatement.startsWith("attach ")) {
      // Example: "ATTACH DATABASE '/data/x.db' AS aux" skips the 16-character prefix, leaving
      // "'/data/x.db' AS aux"; cutting at the first space gives "'/data/x.db'", and dropping the
      // first and last characters gives /data/x.db.
      String database = statement.substring(lowerStatement.startsWith("attach database ") ? "attach database ".length() : "attach ".length());
      int firstSpace = database.indexOf(" ");
      if (firstSpace > 0) {
        database = database.substring(0, firstSpace);
      }
      // A leading single or double quote is taken to pair with a closing one at the end, so both
      // are removed together.
      if (database.startsWith("'") || database.startsWith("\"")) {
        database = database.substring(1, database.length() - 1);
      }
      // Under the VFS this path throws; only without it is the path translated, with every
      // occurrence of the extracted text in the statement replaced by FPFile's external path.
      if (JNIUtils.USE_VFS) {
        throw new RuntimeException("Old unsupported code path invoked!");
      }
      // translate database path
      statement = statement.replace(database, new FPFile(database).getExternalPath());
      return statement;
    }
    return statement;
  }

  /**
   * Wrapped BitmapFactory
   */
  public static Bitmap decodeBitmapFile(String pathName) {
    Bitmap out = null;
    try {
      // Decodes from an FPFileInputStream instead of letting BitmapFactory open the path; null
      // comes back both for a missing file and for data BitmapFactory cannot decode.
      out = BitmapFactory.decodeStream(new FPFileInputStream(pathName));
    } catch (FileNotFoundException ex) {
      // a missing file gives null
    }
    return out;
  }

  public static Bitmap decodeBitmapFileWithOptions(String pathName, BitmapFactory.Options opts) {
    Bitmap out = null;
    try {
      // The options go to decodeStream with a null padding rectangle, so options such as
      // inJustDecodeBounds still apply and can give null with only the bounds filled in.
      out = BitmapFactory.decodeStream(new FPFileInputStream(pathName), null, opts);
    } catch (FileNotFoundException ex) {
      // a missing file gives null
    }
    return out;
  }

  /**
   * Wrapped BitmapRegionDecoder
   */
  public static BitmapRegionDecoder newRegionDecoderFile(String pathName, boolean isShareable) throws IOException {
    // Unlike the bitmap helpers, a missing file reaches the caller as an IOException.
    return BitmapRegionDecoder.newInstance(new FPFileInputStream(pathName), isShareable);
  }

  public static BitmapRegionDecoder newRegionDecoder(FPFileDescriptor orig, boolean isShareable) throws IOException {
    // Reads through the FPFileDescriptor's own input stream, opened with true as in the bitmap
    // descriptor helpers.
    return BitmapRegionDecoder.newInstance(orig.openInputStream(true), isShareable);
  }

  /**
   * Wrapped call
   */
  public static byte[] getSyncState(ContentProviderClient provider, Uri uri, Account account) throws RemoteException {
    // leaking information is bad
    if (isProviderAllowed(uri.getAuthority()) == false) {
      return null;
    }
    // The URI is encoded and the account converted before SyncStateContract.Helpers sees them, so
    // stored sync state is keyed by the translated values.
    return SyncStateContract.Helpers.get(provider, AliasRegistry.encodeUri(uri),
        FPAccount.toFpAccountOrNull(account));
  }

  /**
   * Wrapped call
   */
  public static void setSyncState(ContentProviderClient provider, Uri uri, Account account, byte[] data) throws RemoteException {
    // leaking information is bad
    if (isProviderAllowed(uri.getAuthority()) == false) {
      return;
    }
    SyncStateContract.Helpers.set(provider, AliasRegistry.encodeUri(uri),
        FPAccount.toFpAccountOrNull(account), data);
  }

  /**
   * Wrapped call
   */
  public static Pair getSyncStateWithUri(ContentProviderClient provider, Uri uri, Account account) throws RemoteException {
    // leaking information is bad
    if (isProviderAllowed(uri.getAuthority()) == false) {
      return null;
    }
    return SyncStateContract.Helpers.getWithUri(provider, AliasRegistry.encodeUri(uri),
        FPAccount.toFpAccountOrNull(account));
  }

  /**
   * Wrapped call
   */
  public static Uri insertSyncState(ContentProviderClient provider, Uri uri, Account account, byte[] data) throws RemoteException {
    // leaking information is bad
    if (isProviderAllowed(uri.getAuthority()) == false) {
      return null;
    }
    return SyncStateContract.Helpers.insert(provider, AliasRegistry.encodeUri(uri),
        FPAccount.toFpAccountOrNull(account), data);
  }

  public static ContentProviderOperation newSetSyncStateOperation(Uri uri, Account account, byte[] data) {
    // Builds the operation without the provider check, only translating the URI and the account.
    return SyncStateContract.Helpers.newSetOperation(AliasRegistry.encodeUri(uri),
        FPAccount.toFpAccountOrNull(account), data);
  }

  public static ContentProviderOperation newUpdateSyncStateOperation(Uri uri, byte[] value) {
    // As with the set operation, only the URI is encoded and no provider check is made.
    return SyncStateContract.Helpers.newUpdateOperation(AliasRegistry.encodeUri(uri), value);
  }

  public static void updateSyncState(ContentProviderClient provider, Uri uri, byte[] value) throws RemoteException {
    // leaking information is bad
    if (isProviderAllowed(uri.getAuthority()) == false) {
      return;
    }
    SyncStateContract.Helpers.update(provider, AliasRegistry.encodeUri(uri), value);
  }

  public static void addPeriodicSync(
     Account account, String authority, Bundle extras, long pollFrequency) throws IllegalArgumentException {
    // leaking information is bad
    if (isProviderAllowed(authority) == false) {
      return;
    }
    // A periodic sync for a disallowed authority is silently not added.
    ContentResolver.addPeriodicSync(FPAccount.toFpAccountOrNull(account),
        AliasRegistry.encodeProviderAuthority(authority), extras, pollFrequency);
  }

  public static void cancelSync(Account account, String authority) {
    // leaking information is bad
    if (isProviderAllowed(authority) == false) {
      return;
    }
    ContentResolver.cancelSync(FPAccount.toFpAccountOrNull(account),
        AliasRegistry.encodeProviderAuthority(authority));
  }

  public static void cancelSyncForUri(ContentResolver cr, Uri uri) {
    // leaking information is bad
    if (isProviderAllowed(uri.getAuthority()) == false) {
      return;
    }
    // Cancels by URI, so the provider check uses the URI's authority rather than a separate
    // authority argument.
    cr.cancelSync(AliasRegistry.encodeUri(uri));
  }

  public static List getPeriodicSyncs(Account account, String authority) {
    // leaking information is bad
    if (isProviderAllowed(authority) == false) {
      return null;
    }
    // A disallowed authority gives null instead of a list.
    return ContentResolver.getPeriodicSyncs(FPAccount.toFpAccountOrNull(account),
        AliasRegistry.encodeProviderAuthority(authority));
  }

  public static boolean isSyncActive(Account account, String authority) {
    // leaking information is bad
    if (isProviderAllowed(authority) == false) {
      return false;
    }
    return ContentResolver.isSyncActive(FPAccount.toFpAccountOrNull(account),
        AliasRegistry.encodeProviderAuthority(authority));
  }

  public static boolean isSyncPending(Account account, String authority) {
    // leaking information is bad
    if (isProviderAllowed(authority) == false) {
      return false;
    }
    return ContentResolver.isSyncPending(FPAccount.toFpAccountOrNull(account),
        AliasRegistry.encodeProviderAuthority(authority));
  }

  public static SyncAdapterType[] getSyncAdapterTypes() {
    SyncAdapterType[] inputTypes = ContentResolver.getSyncAdapterTypes();
    List resultTypes = new ArrayList();
    if (inputTypes != null) {
      // Adapters with a null authority, or one failing isProviderAllowed, are dropped; the rest
      // are rebuilt with authority and account type decoded by decodeAuthority and the other two
      // flags copied.
      for (SyncAdapterType type : inputTypes) {
        String adapterAuthority = type.authority;
        if (adapterAuthority != null && isProviderAllowed(adapterAuthority)) {              // leaking information is bad
          resultTypes.add(new SyncAdapterType(
              AliasRegistry.decodeAuthority(adapterAuthority),
              AliasRegistry.decodeAuthority(type.accountType),
              type.isUserVisible(), type.supportsUploading()));
        }
      }
    }
    // An empty array, not null, comes back when nothing passes or the platform gives null.
    return (SyncAdapterType[]) resultTypes.toArray(new SyncAdapterType[resultTypes.size()]);
  }

  public static void notifyChangeSync(ContentResolver cr, Uri uri, ContentObserver observer, boolean syncToNetwork) {
    // No provider check; the URI is only encoded, as in notifyChange below.
    cr.notifyChange(AliasRegistry.encodeUri(uri), observer, syncToNetwork);
  }

  public static void notifyChange(ContentResolver cr, Uri uri, ContentObserver observer) {
    cr.notifyChange(AliasRegistry.encodeUri(uri), observer);
  }

  public static OutputStream openWriteStream(ContentResolver cr, Uri uri) throws FileNotFoundException {
    // Same as openOutputStream with mode "w".
    return openOutputStream(cr, uri, "w");
  }

  public static OutputStream openOutputStream(ContentResolver cr, Uri uri, String mode) throws FileNotFoundException {
    // report providers that are not allowed as missing
    if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
        && !isProviderAllowed(uri.getAuthority())) {
      throw new FileNotFoundException("No content provider: " + uri);
    }

    OutputStream stream;
    // file: URIs are written through RandomAccessOutputStream by path, and the mode string is not
    // consulted for them.
    if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
      stream = new RandomAccessOutputStream(uri.getPath());
    } else if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
      // Content URIs open an AssetFileDescriptor with plain encodeUri, not the checked form used
      // by the read path. A recorded descriptor makes writing reopen the recorded path; otherwise
      // the descriptor itself is used and kept reachable through streamDescriptors.
      AssetFileDescriptor asset = cr.openAssetFileDescriptor(AliasRegistry.encodeUri(uri), mode);
      String[] mapping = (String[]) fileDescriptorPaths.get(asset.getFileDescriptor());
      if (mapping != null) {
        stream = new RandomAccessOutputStream(mapping[0]);
      } else {
        stream = new RandomAccessOutputStream(asset.getFileDescriptor());
        streamDescriptors.put(stream, asset);
      }
    } else {
      // Other schemes use the resolver's own output stream on the encoded URI.
      stream = cr.openOutputStream(AliasRegistry.encodeUri(uri), mode);
    }
    return stream;
  }

  public static void removePeriodicSync(Account account, String authority, Bundle extras) {
    // leaking information is bad
    if (isProviderAllowed(authority) == false) {
      return;
    }
    ContentResolver.removePeriodicSync(FPAccount.toFpAccountOrNull(account),
        AliasRegistry.encodeProviderAuthority(authority), extras);
  }

  public static void startSync(ContentResolver cr, Uri uri, Bundle extras) {
    // leaking information is bad
    if (isProviderAllowed(uri.getAuthority()) == false) {
      return;
    }
    cr.startSync(AliasRegistry.encodeUri(uri), extras);
  }

  /**
   * Square-up remote method
   */
  public static String getPackageAuthority(Context context) {
    // Returns the package name with the alias prefix removed; the directory getters above and
    // getActivityName build on this value.
    return AliasRegistry.stripPrefixSafe(context.getPackageName());
  }

  public static Context getAppContext(Context context) {
    // Falls back to LockSmithWrapper.context when getApplicationContext returns null.
    return (context.getApplicationContext() != null ? context.getApplicationContext() : LockSmithWrapper.context);
  }

  public static Context createPackageContext(Context context, String packageName, int flags) throws PackageManager.NameNotFoundException {
    // Only the target package name is encoded; the returned Context is not translated further.
    Context pkyContext = context.createPackageContext(AliasRegistry.encodeAuthority(packageName), flags);
    return pkyContext;
  }

  /**
   * @param name for database path
   * @return file or null for none
   */
  public static FPFile getDatabaseFile(Context context, String name) {
      // A null from getDatabasePath gives null. For a name without a separator the parent
      // directory is created; a name containing one gets no directory made here.
      File file = context.getDatabasePath(name);
      FPFile result = null;
      if (file != null) {
         result = new FPFile(file);
         if (name.indexOf(FPFile.separatorChar) == -1) {
             ensureDirectory(result.getParentFile());
         }
      }
      return result;
  }

  /**
   * ensure database location is valid
   */
  public static void setDatabasePath(WebSettings caller, String path) {
    try {
      // Under the VFS this method throws; otherwise the path is handed on as FPFile's external
      // path, which must pass getExternalPathThrowIfOutside.
      if (JNIUtils.USE_VFS) {
        throw new RuntimeException("Old unsupported code path invoked!");
      }
      caller.setDatabasePath(new FPFile(path).getExternalPathThrowIfOutside());
    } catch (FileNotFoundException e) {
      // on invalid path, set to null
      caller.setDatabasePath(null);
    }
  }

  public static int checkCallingOrSelfUriPermission(Context c, Uri uri, int modeFlags) {
      // This and the URI permission checks and enforcements below encode only the URI; the
      // variants taking permission names also prefix those names, while pid, uid, flags and
      // messages pass through.
      return c.checkCallingOrSelfUriPermission(AliasRegistry.encodeUri(uri), modeFlags);
  }

  public static int checkCallingUriPermission(Context c, Uri uri, int modeFlags) {
      return c.checkCallingUriPermission(AliasRegistry.encodeUri(uri), modeFlags);
  }

  public static int checkUriPermission(Context c, Uri uri, int pid, int uid, int modeFlags) {
      return c.checkUriPermission(AliasRegistry.encodeUri(uri), pid, uid, modeFlags);
  }

  public static int checkUriPermissionNames(
      Context c, Uri uri, String readPermission, String writePermission, int pid, int uid, int modeFlags) {
      // The read and write permission names are each passed through prefixPermission.
      return c.checkUriPermission(AliasRegistry.encodeUri(uri),
          AliasRegistry.prefixPermission(readPermission),
          AliasRegistry.prefixPermission(writePermission), pid, uid, modeFlags);
  }

  public static void enforceCallingOrSelfUriPermission(Context c, Uri uri, int modeFlags, String message) {
      c.enforceCallingOrSelfUriPermission(AliasRegistry.encodeUri(uri), modeFlags, message);
  }

  public static void enforceCallingUriPermission(Context c, Uri uri, int modeFlags, String message) {
      c.enforceCallingUriPermission(AliasRegistry.encodeUri(uri), modeFlags, message);
  }

  public static void enforceUriPermission(Context c, Uri uri, int pid, int uid, int modeFlags, String message) {
      c.enforceUriPermission(AliasRegistry.encodeUri(uri), pid, uid, modeFlags, message);
  }

  public static void enforceUriPermissionNames(
      Context c, Uri uri, String readPermission, String writePermission, int pid, int uid, int modeFlags, String message) {
      c.enforceUriPermission(AliasRegistry.encodeUri(uri),
          AliasRegistry.prefixPermission(readPermission),
          AliasRegistry.prefixPermission(writePermission), pid, uid, modeFlags, message);
  }

  public static void grantUriPermission(Context c, String toPackage, Uri uri, int modeFlags) {
      // The target package name is passed as given; only the URI is encoded.
      c.grantUriPermission(toPackage, AliasRegistry.encodeUri(uri), modeFlags);
  }

  public static void revokeUriPermission(Context c, Uri uri, int modeFlags) {
      c.revokeUriPermission(AliasRegistry.encodeUri(uri), modeFlags);
  }

  /**
   * An exact replica of Android's version of getFileStreamPath, copied to make sure that we use all of our special private methods instead
   */
  public static FPFile getFileStreamFile(Context context, String name) {
    // Wraps getFileStreamPath and creates its parent, so opening a stream on the result does not
    // fail because the files directory is missing.
    FPFile fileStreamFile = new FPFile(context.getFileStreamPath(name));
    ensureDirectory(fileStreamFile.getParentFile());
    return fileStreamFile;
  }

  public static Process execCommand(Runtime r, String command) throws IOException {
    Process process;
    // With the VFS, commands run through NativeProcess, and an app where it is not supported gets
    // an IOException instead; without the VFS the given Runtime is used as is. The five variants
    // below follow the same split and add an environment and a working directory when given.
    if (JNIUtils.USE_VFS) {
      if (!NativeProcess.isSupported()) {
        throw new IOException("exec() wrapping not enabled for app.");
      }
      process = NativeProcess.start(new ProcessBuilder(command));
      return process;
    }
    process = r.exec(command);
    return process;
  }

  public static Process execCommandArray(Runtime r, String[] cmdarray) throws IOException {
    Process process;
    if (JNIUtils.USE_VFS) {
      if (!NativeProcess.isSupported()) {
        throw new IOException("exec() wrapping not enabled for app.");
      }
      process = NativeProcess.start(new ProcessBuilder(cmdarray));
      return process;
    }
    process = r.exec(cmdarray);
    return process;
  }

  public static Process execCommandWithEnv(Runtime r, String[] cmdarray, String[] envp) throws IOException {
    Process process;
    if (JNIUtils.USE_VFS) {
      if (!NativeProcess.isSupported()) {
        throw new IOException("exec() wrapping not enabled for app.");
      }
      // The environment entries go to NativeProcess.startWithOptions, with null standing for no
      // working directory.
      process = NativeProcess.startWithOptions(new ProcessBuilder(cmdarray), envp, null);
      return process;
    }
    process = r.exec(cmdarray, envp);
    return process;
  }

  public static Process execCommandWithEnvInDir(Runtime r, String[] cmdarray, String[] envp,
      FPFile dir) throws IOException {
    Process process;
    if (JNIUtils.USE_VFS) {
      if (!NativeProcess.isSupported()) {
        throw new IOException("exec() wrapping not enabled for app.");
      }
      process = NativeProcess.startWithOptions(new ProcessBuilder(cmdarray), envp, dir);
      return process;
    }
    // Without the VFS the FPFile directory is unwrapped to a File for Runtime.exec.
    process = r.exec(cmdarray, envp, dir.getFile());
    return process;
  }

  public static Process execCommandWithEnvString(Runtime r, String command, String[] envp) throws IOException {
    Process process;
    if (JNIUtils.USE_VFS) {
      if (!NativeProcess.isSupported()) {
        throw new IOException("exec() wrapping not enabled for app.");
      }
      process = NativeProcess.startWithOptions(new ProcessBuilder(command), envp, null);
      return process;
    }
    process = r.exec(command, envp);
    return process;
  }

  public static Process execCommandWithEnvStringInDir(Runtime r, String command, String[] envp,
      FPFile dir) throws IOException {
    Process process;
    if (JNIUtils.USE_VFS) {
      if (!NativeProcess.isSupported()) {
        throw new IOException("exec() wrapping not enabled for app.");
      }
      process = NativeProcess.startWithOptions(new ProcessBuilder(command), envp, dir);
      return process;
    }
    process = r.exec(command, envp, dir.getFile());
    return process;
  }

  /**
   * Wrappers for nested writeValue calls.
   */

  public static Object wrapForParcel(Object value) {
    // Parcelables are swapped for the result of AliasConverter.aliasParcelable before writing; any
    // other value, including null, is returned unchanged.
    if (value instanceof Parcelable) {
      // nested known subclasses
      Parcelable parcelable = (Parcelable) value;
      return AliasConverter.aliasParcelable(parcelable);
    }
    return value;
  }

  public static void writeWrappedValue(Parcel parcel, Object value) {
    // The value is converted by wrapForParcel before Parcel.writeValue sees it, so nested
    // Parcelables are written in their aliased form.
    parcel.writeValue(wrapForParcel(value));
  }

  public static void writeFileDescriptor(Parcel parcel, FPFileDescriptor value) {
    // The platform descriptor inside the wrapper is written, since Parcel works on the unwrapped
    // FileDescriptor.
    parcel.writeFileDescriptor(value.getOrig());
  }

  public static ParcelFileDescriptor openParcelFile(FPFile file, int mode) throws FileNotFoundException {
    ParcelFileDescriptor fd = null;
    if (file != null) {
      // The file is created first when the mode can write or create: write-only, MODE_CREATE, or
      // both read and write bits. A read-only open of a missing file is left to
      // ParcelFileDescriptor.open to reject.
      if ((mode & ParcelFileDescriptor.MODE_WRITE_ONLY) != 0
          || (mode & ParcelFileDescriptor.MODE_CREATE) != 0
          || (mode & ParcelFileDescriptor.MODE_READ_WRITE) == ParcelFileDescriptor.MODE_READ_WRITE) {
        if (!file.exists()) {
          // Create the new file.
          try {
            // Missing parents are made with mkdirs; failure to make them, or to create the file,
            // is only logged, and the open below then reports the problem.
            if (!file.getParentFile().exists()) {
              if (!file.getParentFile().mkdirs()) {
                AppLog.debug(
                    LOG_TAG, "ParcelFileDescriptor.open : not able to create directory : "
                        + file.getParentFile());
              }
            }
            file.createNewFile();
          } catch (IOException e) {
            AppLog.debug(LOG_TAG, "IOException when creating a new file " + file);
            e.printStackTrace();
          }
        }
      }
      fd = ParcelFileDescriptor.open(file.getFile(), mode);
      String accessMode = null;
      // Masking with MODE_READ_WRITE keeps the two access bits, giving "r" for read-only or
      // neither, "w" for write-only and "rw" for both; this string is what the record stores as
      // the access mode.
      switch (mode & ParcelFileDescriptor.MODE_READ_WRITE) {
        case 0:
        case ParcelFileDescriptor.MODE_READ_ONLY:
          accessMode = "r";
          break;
        case ParcelFileDescriptor.MODE_WRITE_ONLY:
          accessMode = "w";
          break;
        case ParcelFileDescriptor.MODE_READ_WRITE:
          accessMode = "rw";
          break;
      }
      if (accessMode == null) {
        if ((mode & ParcelFileDescriptor.MODE_TRUNCATE) != 0
            || (mode & ParcelFileDescriptor.MODE_CREATE) != 0
            || (mode & ParcelFileDescriptor.MODE_APPEND) != 0) {
          accessMode = "rw";
        }
      }
      // The canonical path is stored so that later wrappers can reopen the same file by path.
      // getCanonicalPath can throw; here that surfaces as a FileNotFoundException.
      try {
        fileDescriptorPaths.put(fd.getFileDescriptor(), new String[]{file.getCanonicalPath(), accessMode});
      } catch (IOException e) {
        throw new FileNotFoundException(e.getMessage());
      }
    }
    return fd;
  }

  /**
   * Same file creation and recording as openParcelFile, but the descriptor is opened with a
   * Handler and OnCloseListener, and a failing getCanonicalPath reaches the caller as the
   * IOException this method declares.
   */
  public static ParcelFileDescriptor openParcelFileWithHandler(FPFile file, int mode,
      Handler handler, ParcelFileDescriptor.OnCloseListener listener) throws IOException {
    ParcelFileDescriptor fd = null;
    if (file != null) {
      if ((mode & ParcelFileDescriptor.MODE_WRITE_ONLY) != 0
          || (mode & ParcelFileDescriptor.MODE_CREATE) != 0
          || (mode & ParcelFileDescriptor.MODE_READ_WRITE) == ParcelFileDescriptor.MODE_READ_WRITE) {
        if (!file.exists()) {
          // Create the new file.
          try {
            if (!file.getParentFile().exists()) {
              if (!file.getParentFile().mkdirs()) {
                AppLog.debug(
                    LOG_TAG, "ParcelFileDescriptor.open : not able to create directory : "
                        + file.getParentFile());
              }
            }
            file.createNewFile();
          } catch (IOException e) {
            AppLog.debug(LOG_TAG, "IOException when creating a new file " + file);
            e.printStackTrace();
          }
        }
      }
      fd = ParcelFileDescriptor.open(file.getFile(), mode, handler, listener);
      String accessMode = null;
      switch (mode & ParcelFileDescriptor.MODE_READ_WRITE) {
        case 0:
        case ParcelFileDescriptor.MODE_READ_ONLY:
          accessMode = "r";
          break;
        case ParcelFileDescriptor.MODE_WRITE_ONLY:
          accessMode = "w";
          break;
        case ParcelFileDescriptor.MODE_READ_WRITE:
          accessMode = "rw";
          break;
      }
      if (accessMode == null) {
        if ((mode & ParcelFileDescriptor.MODE_TRUNCATE) != 0
            || (mode & ParcelFileDescriptor.MODE_CREATE) != 0
            || (mode & ParcelFileDescriptor.MODE_APPEND) != 0) {
          accessMode = "rw";
        }
      }
      fileDescriptorPaths.put(fd.getFileDescriptor(), new String[]{file.getCanonicalPath(), accessMode});
    }
    return fd;
  }

  public static void addSubValue(Entity entity, Uri uri, ContentValues values) {
    // The sub-value URI is encoded here and decoded again by getSubValues.
    entity.addSubValue(AliasRegistry.encodeUri(uri), values);
  }

  public static ArrayList getSubValues(Entity entity) {
    ArrayList result = entity.getSubValues();
    // Each entry is replaced with a NamedContentValues carrying the decoded URI and the same
    // ContentValues object, in the list that getSubValues returned.
    for (int i = 0; i < result.size(); i++) {
      Entity.NamedContentValues item = (Entity.NamedContentValues) result.get(i);
      result.set(i, new Entity.NamedContentValues(AliasRegistry.decodeUri(item.uri), item.values));
    }
    return result;
  }

  public static Bitmap decodeBitmapDescriptor(FPFileDescriptor orig) {
    Bitmap out = null;
    try {
      // An IOException while opening the stream is logged and gives null.
      out = BitmapFactory.decodeStream(orig.openInputStream(true));
    } catch (IOException ex) {
      AppLog.printStackTrace(ex);
    }
    return out;
  }

  public static Bitmap decodeBitmapDescriptorRegion(FPFileDescriptor orig, Rect rect, BitmapFactory.Options opts) {
    Bitmap out = null;
    try {
      // Here rect is the padding out-parameter of decodeStream, not a region to crop.
      out = BitmapFactory.decodeStream(orig.openInputStream(true), rect, opts);
    } catch (IOException ex) {
      AppLog.printStackTrace(ex);
    }
    return out;
  }

   public static void setImageUri(ImageView view, Uri uri) {
    // file: URIs are decoded here through decodeBitmapFile and set as a bitmap, so the view never
    // opens the path itself; other URIs are encoded and handed to setImageURI.
    if (uri == null) {
      view.setImageURI(null);
    } else if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
      view.setImageBitmap(decodeBitmapFile(uri.getPath()));
    } else {
      view.setImageURI(AliasRegistry.encodeUri(uri));
    }
  }

   /**
    * Wrapping QuickContactBadge
    */
   public static void assignContactUri(QuickContactBadge quickContactBadge, Uri uri) {
     // The contact URI is encoded before the badge stores it.
     quickContactBadge.assignContactUri(AliasRegistry.encodeUri(uri));
   }

   /**
    * Wrapping MediaPlayer.setDataSource
    */
   public static void setPlayerDataSource(MediaPlayer mp, Context context, Uri parse) throws IOException {
     // The URI is encoded before MediaPlayer resolves it through the context.
     mp.setDataSource(context, AliasRegistry.encodeUri(parse));
   }

   public static void setPlayerDataSourceRange(MediaPlayer mp, FPFileDescriptor fd, long offset, long length) throws IOException {
     // The offset and length are forwarded with the platform descriptor unwrapped from the
     // FPFileDescriptor.
     mp.setDataSource(fd.getOrig(), offset, length);
   }

   public static void setPlayerDataSourceDescriptor(MediaPlayer mp, FPFileDescriptor fd) throws IOException {
     mp.setDataSource(fd.getOrig());
   }

   public static Resources getResourcesForPackage(PackageManager caller, String packageName) throws PackageManager.NameNotFoundException {
     // Only the package name is encoded for the resources lookup.
     return caller.getResourcesForApplication(AliasRegistry.encodeAuthority(packageName));
   }

   public static ComponentName resolveAliasComponent(ComponentName component) {
     if (component == null) {
       return null;
     }
     // A class name ending in "FPAlias" loses that suffix, e.g. com.example.MainFPAlias becomes
     // com.example.Main, and the package is then encoded; null stays null.
     if (component.getClassName().endsWith("FPAlias")) {
       component = new ComponentName(component.getPackageName(),
           component.getClassName().substring(0,
           component.getClassName().length() - "FPAlias".length()));
     }
     return new ComponentName(
         AliasRegistry.encodeAuthority(component.getPackageName()), component.getClassName());
   }

   public static ComponentName mapComponentPackage(ComponentName component) {
     // used after receiving result back out from system
     if (component == null) {
       return null;
     }
     // Only the package is stripped of its prefix; the class name is kept.
     return new ComponentName(AliasRegistry.stripPrefixSafe(component.getPackageName()), component.getClassName());
   }

   public static ApplicationInfo getApplicationInfo(
       PackageManager caller, String packageName, int flags) throws Exception {
       // Looks up the encoded name and unaliases the result; unlike getPackageInfo there is no
       // visibility check here.
       return (ApplicationInfo) AliasConverter.unaliasPackageItemInfo(
           caller.getApplicationInfo(AliasRegistry.encodeAuthority(packageName), flags));
   }

   public static ApplicationInfo getOwnApplicationInfo(final Context context) {
     // The app's own ApplicationInfo is unaliased as well, so it shows the same names as info for
     // other packages.
     return (ApplicationInfo) AliasConverter.unaliasPackageItemInfo(
           context.getApplicationInfo());
   }

   public static int getApplicationEnabledSetting(
       PackageManager caller, String packageName) throws Exception {
         return caller.getApplicationEnabledSetting(AliasRegistry.encodeAuthority(packageName));
   }

   public static Drawable getApplicationIcon(
       PackageManager caller, String packageName) throws PackageManager.NameNotFoundException {
       return caller.getApplicationIcon(AliasRegistry.encodeAuthority(packageName));
   }

   public static Drawable createDrawableFromFile(String filepath) {
      Drawable img = null;
      try {
        img = Drawable.createFromStream(new FPFileInputStream(filepath), null);
      } catch (FileNotFoundException ex) {}
      return img;
   }

  public static String getInstallerPackage(final PackageManager caller,
      final String packageName) {
      // The installer name is stripped of its prefix as well, so the answer is in the same form as
      // the query.
      return AliasRegistry.stripPrefixSafe(caller.getInstallerPackageName(
          AliasRegistry.encodeAuthority(packageName)));
  }

  public static int getComponentEnabledSetting(PackageManager caller, ComponentName component) {
    // The component is resolved through resolveAliasComponent, so an FPAlias-suffixed name reads
    // the state of the base component.
    return caller.getComponentEnabledSetting(resolveAliasComponent(component));
  }

  public static void setComponentEnabledSetting(PackageManager caller, ComponentName component,
      int newState, int flags) {
    // The new state is applied twice: to the resolved component and to an FPAlias-suffixed twin in
    // the encoded package. The twin may not exist, in which case its IllegalArgumentException is
    // swallowed and only the first call has effect.
    caller.setComponentEnabledSetting(resolveAliasComponent(component), newState, flags);
    // also apply to the alias component
    try {
      caller.setComponentEnabledSetting(
          new ComponentName(AliasRegistry.encodeAuthority(
          component.getPackageName()), component.getClassName() + "FPAlias"), newState, flags);
    } catch (IllegalArgumentException e) {
      // too bad, ignore
      e.getMessage();
    }
  }

  public static ActivityInfo getReceiverInfo(PackageManager caller, ComponentName component, int flags)
      throws PackageManager.NameNotFoundException {
    // The component is resolved as in getComponentEnabledSetting, and the returned info is
    // unaliased.
    return (ActivityInfo) AliasConverter.unaliasPackageItemInfo(
        caller.getReceiverInfo(resolveAliasComponent(component), flags));
  }

  public static ActivityInfo getActivityInfo(PackageManager caller, ComponentName component, int flags) throws PackageManager.NameNotFoundException {
    return (ActivityInfo) AliasConverter.unaliasPackageItemInfo(
        caller.getActivityInfo(resolveAliasComponent(component), flags));
  }

  public static String[] getPackagesForUid(final PackageManager caller, final int uid) {
    String[] strResult = caller.getPackagesForUid(uid);
    if (strResult == null) {
      return null;
    }
    List strResultList = new ArrayList();
    for (int i = 0; i < strResult.length; i++) {
      // Only names carrying the alias prefix are kept, and they are returned stripped, so any
      // unprefixed package sharing the uid is dropped.
      if (AliasRegistry.hasPrefix(strResult[i])) {
        strResultList.add(AliasRegistry.stripPrefixSafe(strResult[i]));
      }
    }
    // An empty result is reported as null, the same answer as the platform's null.
    return strResultList.size() == 0 ? null : (String[]) strResultList.toArray(
        new String[strResultList.size()]);
  }

  public static void logUncaughtHandler(Thread.UncaughtExceptionHandler handler) {
    // Only logs the handler; nothing is installed here.
    AppLog.debug(LOG_TAG, "Thread.setDefaultUncaughtExceptionHandler " + handler);
  }

  public static int getIdentifier(Resources resources, String name, String defType, String defPackage) {
    // A bare name gets the stripped package as qualifier, e.g. "icon" becomes "<pkg>:icon", and
    // "@drawable/icon" becomes "@<pkg>:drawable/icon"; a name that already contains ":" is left as
    // it is.
    if ((!name.startsWith("@")
        && !name.contains(":"))) {
      name = AliasRegistry.stripPrefixSafe(defPackage)
          + ":" + name;
    } else if (name.startsWith("@")
        && !name.contains(":")) {
      name = "@" + AliasRegistry.stripPrefixSafe(defPackage) + ":" + name.substring(1);
    }
    // The package argument is encoded for the lookup itself, while the qualified name built above
    // uses the stripped form.
    return resources.getIdentifier(name, defType, AliasRegistry.encodeAuthority(defPackage));
  }

  public static List getRunningAppProcesses(ActivityManager am) {
    List<ActivityManager.RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();
    // Process names are rewritten in place on the platform's list objects, so a prefixed process
    // name loses its prefix.
    for (ActivityManager.RunningAppProcessInfo procInfo : processInfoList) {
      // fix process name
      procInfo.processName = AliasRegistry.stripPrefixSafe(procInfo.processName);
    }
    return processInfoList;
  }

  public static void killBackgroundProcesses(ActivityManager am, String packageName) {
    am.killBackgroundProcesses(AliasRegistry.encodeAuthority(packageName));
  }

  public static List getRunningTasks(ActivityManager am, int maxResults) {
    // All tasks are requested and filtered here, and maxResults is applied to the filtered list,
    // so invisible tasks do not use up the caller's count.
    List tasks = am.getRunningTasks(Integer.MAX_VALUE);
    List resultTasks = new ArrayList();
    PackageManager pm = LockSmithWrapper.context.getPackageManager();
    if (tasks != null && tasks.size() > 0) {
        for (Object taskObject : tasks) {
            ActivityManager.RunningTaskInfo task = (ActivityManager.RunningTaskInfo) taskObject;
            // Only tasks whose top activity belongs to a visible package are kept.
            if (task.topActivity != null && FPIntent.isPackageVisible(pm, task.topActivity.getPackageName())) {
              // When the top of the task is the host package or the trampoline activity, the base
              // activity stands in for it and the activity count drops by one.
              if (task.topActivity.getPackageName().equals("com.valmelix.locksmith")
                  || task.topActivity.getClassName().equals(FPTrampolineActivity.class.getName())) {
                task.topActivity = task.baseActivity;
                task.numActivities--;
              }
              // When the base belongs to the host package, the current top is reported as base
              // too, and the count drops by two if above 2, else by one; e.g. 3 becomes 1 and 2
              // becomes 1.
              if (task.baseActivity != null && task.baseActivity.getPackageName().equals("com.valmelix.locksmith")) {
                  task.baseActivity = task.topActivity;
                  task.numActivities -= task.numActivities > 2 ? 2 : 1;
              }
              // Both components are mapped to unprefixed package names only after the swaps, so
              // the comparisons above see the system's package names.
              task.baseActivity = mapComponentPackage(task.baseActivity);
              task.topActivity = mapComponentPackage(task.topActivity);
              resultTasks.add(task);
            }
            // The count is checked after each task, whether or not it was kept.
            if (resultTasks.size() == maxResults) {
              break;
            }
        }
    }
    return resultTasks;
  }

  public static int addAppTask(ActivityManager am, Activity activity, Intent intent, ActivityManager.TaskDescription description, Bitmap thumbnail) {
    // The intent is unwrapped to the platform Intent before the task is added.
    return am.addAppTask(activity, FPIntent.unwrapIntent(intent), description,thumbnail);
  }

  public static void packArchive(
      Pack200.Packer pack, JarArchive jarFile, OutputStream stream) {
  }

  public static void unpackArchive(
      Pack200.Unpacker pkg, FPFile file, JarOutputStream jos) {
  }

  /**
   * Cache Manager
   */
  public static FPFile getCacheManagerDir() {
    // The cache base directory is wrapped like the other directories, and created if it is
    // missing.
    return wrapFile(CacheManager.getCacheFileBaseDir());
  }

  /**
   * Content provider whitelist/blacklist
   */
  public static boolean isProviderAllowed(String toCheck) {
    // Results are cached in providerAllowed per authority; an authority that does not resolve
    // returns false without being cached, so it is looked up again on the next call.
    if (providerAllowed.containsKey(toCheck) == false) {
      PackageManager pm = LockSmithWrapper.context.getPackageManager();
      ProviderInfo info;
      // The authority is encoded before resolving, as in the other provider calls.
      info = pm.resolveContentProvider(
        AliasRegistry.encodeProviderAuthority(toCheck), 0);
      if (info == null) {
        return false;
      }
      // A provider counts as allowed when its package passes the signature check against
      // "com.valmelix.locksmith", that is, when checkSignatures returns zero or more. Supported
      // contacts and calendar authorities, and entries in excludedPackages, are allowed whatever
      // their signature.
      boolean allowed = pm.checkSignatures("com.valmelix.locksmith", info.packageName) >= 0;
      if ((AliasRegistry.contactsProviderSupported && AliasRegistry.isContactsPackage(toCheck))
          || (AliasRegistry.calendarSupported && AliasRegistry.isCalendarPackage(toCheck))
          || AliasRegistry.excludedPackages.contains(toCheck)) {
        allowed = true;
      }
      providerAllowed.put(toCheck, allowed);
    }
    // providerAllowed is a WeakHashMap keyed by the authority string, so an entry can be dropped
    // once nothing else holds that string, which only makes the check run again.
    return (Boolean) providerAllowed.get(toCheck);
  }

  public static void applyFilePermissions(
      File f, boolean readable, boolean public_Readable, boolean writeable, boolean worldWriteable, boolean executable, boolean worldExecutable) {
    // Each flag pair maps to File's (flag, ownerOnly) setters with the second argument inverted,
    // so public_Readable true makes the read bit apply to everyone. Only the setWritable result is
    // checked, and a failure is just logged.
    f.setReadable(readable, !public_Readable);
    boolean status = f.setWritable(writeable, !worldWriteable);
    if (status == false) {
      Log.d(LOG_TAG, "Unable to set the worldWritable property");
    }
    f.setExecutable(executable, !worldExecutable);
  }

  public static int checkPermission(
      PackageManager caller, String permission, String packageName) {
    // Both the permission name and the package name are translated before the check.
    return caller.checkPermission(
        AliasRegistry.prefixPermission(permission),
        AliasRegistry.encodeAuthority(packageName));
  }

  public static ServiceInfo getServiceInfo(
      PackageManager caller, ComponentName component, int flags) throws PackageManager.NameNotFoundException {
    // The component is resolved as in getActivityInfo and the returned ServiceInfo is unaliased.
    return (ServiceInfo) AliasConverter.unaliasPackageItemInfo(
        caller.getServiceInfo(resolveAliasComponent(component), flags));
  }


  public static void notifyWithSound(NotificationManager caller, final int id, Notification notification) {
    // The sound URI is rewritten on the caller's Notification object itself before posting, so the
    // object keeps the encoded URI afterwards.
    notification.sound = AliasRegistry.encodeUri(notification.sound);
    caller.notify(id, notification);
  }

  public static void notifyWithSoundTag(NotificationManager caller, final String tag, final int id, Notification notification) {
    notification.sound = AliasRegistry.encodeUri(notification.sound);
    caller.notify(tag, id, notification);
  }

  public static HttpResponseCache installResponseCache(FPFile directory, long maxSize)  throws IOException {
    // The cache is installed only under the VFS; otherwise an IOException reports it disabled.
    if (!JNIUtils.USE_VFS) {
      throw new IOException("HttpResponseCache.install disabled");
    }
    return HttpResponseCache.install(directory.getFile(), maxSize);
  }

  public static PrintJob printDocument(
      final PrintManager caller, final String jobName, final PrintDocumentAdapter documentAdapter,
      final PrintAttributes attributes) {
    // Printing is never started: after the null check a warning is logged, a translated toast is
    // posted to the main looper so it can be shown from any thread, and null is returned.
    if (caller == null) {
      throw new NullPointerException();
    }

    PrintJob printJob = null;
    AppLog.warn(LOG_TAG, "PrintManager print called, not supported");
    Handler mainHandler = new Handler(Looper.getMainLooper());
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        Toast.makeText(LockSmithWrapper.context,
            LockSmithWrapper.getTranslatedString("print_not_supported"), Toast.LENGTH_LONG
            ).show();
      }
    });
    return printJob;
  }


  /**
   * Replaces the message's obj in place before writing, so the Message keeps the converted object
   * after the call.
   */
  public static void writeMessageToParcel(Message messsage, Parcel out, int flags) {
      // swap out nested objects
      messsage.obj = StaticWrappers.wrapForParcel(messsage.obj);
      messsage.writeToParcel(out, flags);
  }


  public static void writePackageName(Parcel out, String val) {
    // Only the app's own stripped name is rewritten, to the encoded form of
    // LockSmithWrapper.packageInfo.packageName; readPackageName reverses exactly that pair, and
    // every other value is written as it is.
    if (val != null) {
       String localPrefix = LockSmithWrapper.packageInfo.packageName;
       if (val.equals(AliasRegistry.stripPrefixSafe(localPrefix))) {
         val = AliasRegistry.encodeAuthority(localPrefix);
       }
    }
    out.writeString(val);
  }

  public static String readPackageName(Parcel in) {
    String out = in.readString();
    // A string other than the encoded own name, and null, is returned as read.
    if (out != null) {
      String localPrefix = LockSmithWrapper.packageInfo.packageName;
      if (out.equals(AliasRegistry.encodeAuthority(localPrefix))) {
        out = AliasRegistry.stripPrefixSafe(localPrefix);
      }
    }
    return out;
  }

  public static void sendMessage(Messenger messenger, Message msg) throws RemoteException {
    // As in writeMessageToParcel, obj is replaced on the caller's Message before it is sent.
    msg.obj = StaticWrappers.wrapForParcel(msg.obj);
    messenger.send(msg);
  }

  public static void _5_writeToParcel_0(Parcelable value, Parcel out, int flags) {
    // Message values are routed through writeMessageToParcel so their obj is converted; every
    // other Parcelable writes itself unchanged.
    if (value instanceof Message) {
      writeMessageToParcel((Message) value, out, flags);
    } else {
      value.writeToParcel(out, flags);
    }
  }


  /**
   * Utility class for wrapping AssetFileDescriptors
   *
   * Limits reads and skips to the length of the descriptor's data.
   */

  public static class AssetInputStream extends FPFileInputStream {

      // negative when the length is unknown
      private long remainingLength;

      /**
       * The stream starts at the descriptor's start offset and remainingLength takes its length;
       * e.g. offset 100 and length 50 skip 100 bytes and then allow 50. An unknown length from
       * getLength is negative, which turns the limits off.
       */
      public AssetInputStream(AssetFileDescriptor descriptor, boolean keepAndroidResourceScheme) throws IOException {
        super(descriptor.getFileDescriptor(), keepAndroidResourceScheme);
        super.skip(descriptor.getStartOffset());
        remainingLength = descriptor.getLength();
      }

      @Override
      public int available() throws IOException {
          // Reports the remaining declared length capped at Integer.MAX_VALUE; e.g. 50 bytes left
          // gives 50 even if the underlying file holds more past the slice.
          if (remainingLength >= 0) {
              // as required by super contract
              if (remainingLength < Integer.MAX_VALUE) {
                  return (int) remainingLength;
              } else {
                  return Integer.MAX_VALUE;
              }
          } else {
              return super.available();
          }
      }

      @Override
      /** {@inheritDoc} */
      public int read() throws IOException {
          // The byte is masked with 0xFF so values 128 to 255 are not returned as negatives, which
          // would clash with the -1 end marker.
          byte[] buffer = new byte[1];
          // uses this.read(byte[], int, int)
          int result = read(buffer, 0, 1);
          return (result != -1) ? (((int) buffer[0]) & 0xFF) : -1;
      }

      @Override
      /** {@inheritDoc} */
      public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
          int result;
          // Reads are clipped to what is left: with 50 left a request for 64 reads at most 50, and
          // once the count reaches 0 each call returns -1 without touching the descriptor.
          if (remainingLength >= 0) {
              if (remainingLength == 0) {
                  result = -1;
              } else {
                  if (byteCount > remainingLength) {
                      byteCount = (int) remainingLength;
                  }
                  result = super.read(buffer, byteOffset, byteCount);
                  if (result >= 0) {
                      // Only a successful read lowers the count; -1 from the underlying stream
                      // leaves it unchanged.
                      remainingLength -= result;
                  }
              }
          } else {
            result = super.read(buffer, byteOffset, byteCount);
          }
          return result;
      }

      @Override
      /** {@inheritDoc} */
      public int read(byte[] buffer) throws IOException {
          // Delegates to the three-argument read so the length limit applies here too.
          return read(buffer, 0, buffer.length);
      }

      @Override
      /** {@inheritDoc} */
      public long skip(long byteCount) throws IOException {
          long result;
          // Skips are clipped the same way, and with nothing left -1 is returned instead of
          // skipping.
          if (remainingLength >= 0) {
              // if skip goes past end, clip bytecount
              if (remainingLength == 0) {
                  result = -1;
              } else {
                  if (byteCount > remainingLength) {
                    byteCount = remainingLength; // ceiling
                  }
                  result = super.skip(byteCount);
                  if (result >= 0) {
                      remainingLength -= result;
                  }
              }
          } else {
            result = super.skip(byteCount);
          }
          return result;
      }

      /** {@inheritDoc} */
      @Override
      public synchronized void mark(int readLimit) {
          // With a known length, mark and reset do nothing and markSupported is false, because
          // remainingLength would not be restored by a reset.
          if (remainingLength < 0) {
              super.mark(readLimit);
          }
      }

      /** {@inheritDoc} */
      @Override
      public boolean markSupported() {
          if (remainingLength >= 0) {
              return false;
          } else {
              return super.markSupported();
          }
      }

      /** {@inheritDoc} */
      @Override
      public synchronized void reset() throws IOException {
        if (remainingLength < 0) {
            super.reset();
        }
      }
  }

  /**
   * Wraps a WeakHashMap so every access is synchronized on the DescriptorMap instance; keys are
   * FileDescriptor objects, so an entry disappears once its descriptor is no longer referenced
   * elsewhere.
   */
  private static class DescriptorMap {

    private final WeakHashMap map;

    public DescriptorMap(WeakHashMap initialMap) {
      this.map = initialMap;
    }

    public boolean contains(Object key) {
      synchronized (this) {
        return map.containsKey(key);
      }
    }

    public Object get(Object key) {
      synchronized (this) {
        return map.get(key);
      }
    }

    public Object put(Object key, Object value) {
      synchronized (this) {
        return map.put(key, value);
      }
    }
  }
}
