package com.valmelix;

import android.content.Context;
import android.content.CursorLoader;
import android.net.Uri;

/**
 * Wrapper for {@link CursorLoader}.
 */
@SuppressWarnings("CanBeFinal")
public class CursorLoaderWrapper extends CursorLoader {

	public CursorLoaderWrapper(Context context) {
		super(context);
	}

	public CursorLoaderWrapper(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The URI is stored encoded, and getLoaderUri gives back the decoded form.
		super(context, AliasRegistry.encodeUri(uri), projection, selection, selectionArgs, sortOrder);
	}

	public static Uri getLoaderUri(CursorLoader cl) {
		return AliasRegistry.decodeUri(cl.getUri());
	}

	public static void setLoaderUri(CursorLoader cl, Uri uri) {
		// Encodes the URI to match the constructor, so getLoaderUri returns the decoded form
		// consistently.
		cl.setUri(AliasRegistry.encodeUri(uri));
	}
}
