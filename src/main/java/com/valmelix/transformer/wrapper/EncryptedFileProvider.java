package com.valmelix.transformer.wrapper;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.ParcelFileDescriptor;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.logger.AppLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import unnamed.ApiAlias;

/**
 * <p>A {@link ContentProvider} that serves file contents through content URIs whose
 * path is the URL-safe base-64 encoding of the original URI. The original URI is
 * decoded again in {@link ContentProvider#openFile(Uri, String)}, its stream is
 * opened and the bytes are handed to the caller through a pipe.</p>
 */
@ApiAlias("com.valmelix.0.nl.msi.ibabsandroid.me")
public class EncryptedFileProvider extends ContentProvider {

    private static final String TAG = "FileDecrypterProvider";
    /**
     * The authority is taken from the class's own ApiAlias annotation, so the manifest entry and
     * the URIs built here stay in step only while that annotation value matches the declared
     * provider authority.
     */
    private static final String AUTHORITY = EncryptedFileProvider.class.getAnnotation(ApiAlias.class).value();
    private static final String ASSET_PATH_PREFIX = "/android_asset/";
    
    public static final String BASE_URI;
    static {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(ContentResolver.SCHEME_CONTENT);
        builder.authority(AUTHORITY);
        BASE_URI = builder.build().toString();
    }

    /**
     * Encodes a file URI into a URI that may be handled by
     * {@link EncryptedFileProvider#openFile(Uri, String)}. Conversion is performed
     * using a base-64 encoding scheme that creates URI characters that are valid
     * for URIs without percent-encoding.
     *
     * @param uri A file URI, presumably referring to an encrypted file location.
     * @return The encoded asset URI that can be resolved by
     * {@link EncryptedFileProvider#openFile(Uri, String)}.
     */
    public static Uri encodeUri(Uri uri) {
        try {
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) && uri.getPath().startsWith(ASSET_PATH_PREFIX)) {
                // Files under the Android asset path are returned unchanged.
                return uri;
            }
            Uri.Builder builder = new Uri.Builder();
            builder.scheme(ContentResolver.SCHEME_CONTENT);
            builder.authority(AUTHORITY);
            // URL_SAFE, NO_PADDING and NO_WRAP keep the encoded path free of '+', '/', '=' and
            // line breaks, so it forms a single path segment that decodeUri can read back
            // unchanged with the same flags.
            builder.path(Base64.encodeToString(uri.toString().getBytes("UTF-8"), Base64.URL_SAFE + Base64.NO_PADDING + Base64.NO_WRAP));
            return builder.build();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Null is returned only if UTF-8 is unsupported, which the platform does not allow, so
            // callers receive a URI in practice.
            return null;
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private static Uri decodeUri(Uri uri) {
        try {
            // The whole path is decoded, so only URIs produced by encodeUri round-trip; a null uri
            // passes through as null.
            if (uri != null) uri = Uri.parse(new String(Base64.decode(uri.getPath(), Base64.URL_SAFE + Base64.NO_PADDING + Base64.NO_WRAP), "UTF-8"));
            return uri;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        }
    }

    // Decodes the uri and resolves its MIME type.
    @Override
    public String getType(Uri uri) {
        uri = decodeUri(uri);
        // File URIs get their type from the extension alone; every other scheme is resolved
        // through the content resolver.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
        }
        return StaticWrappers.getContentType(LockSmithWrapper.context.getContentResolver(), uri);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only callers running under this app's own uid are served; any other process gets null
        // instead of a descriptor.
        if (Binder.getCallingUid() != android.os.Process.myUid()) {
            AppLog.debug(TAG, "openFile called with bad uid : " + Binder.getCallingUid() + " != " + android.os.Process.myUid());
            return null;
        }
        try {
            final InputStream in = StaticWrappers.openContentInputStream(LockSmithWrapper.context.getContentResolver(), decodeUri(uri));
            // A pipe lets the bytes be streamed to the reader without writing them to a file the
            // caller could open directly.
            final ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
            // Copying runs on its own thread because the reader drains pipe[0] only after openFile
            // returns; writing inline could block once the pipe buffer fills.
            new Thread() {
                public void run() {
                    OutputStream out = null;
                    try {
                        out = new ParcelFileDescriptor.AutoCloseOutputStream(pipe[1]);
                        byte buffer[] = new byte[8192];
                        int length;
                        // read returns -1 at end of stream, which ends the loop; a zero-length
                        // read simply writes nothing.
                        while ((length = in.read(buffer)) >= 0) {
                            out.write(buffer, 0, length);
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    } finally {
                        // Both streams are closed whatever happens, so the reader sees end of file
                        // instead of waiting on an open pipe.
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException ex) {
                            	ex.getMessage();
                            }
                        }
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException ex) {
                            	ex.getMessage();
                            }
                        }
                    }
                }
            }.start();
            // The read end goes to the caller; the write end is owned and closed by the copy
            // thread.
            return pipe[0];
        } catch (FileNotFoundException e) {
            // FileNotFoundException is passed through as the openFile contract expects; other I/O
            // failures become unchecked exceptions.
            throw e;
        } catch (IOException ex) {
            AppLog.printStackTrace(ex);
            throw new RuntimeException(ex);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

}
