package com.valmelix.transformer.wrapper;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.valmelix.AliasRegistry;
import com.valmelix.FPAccount;

/**
 * Replacement for ContentResolver.query, following StaticWrappers.managedQuery: a provider the
 * wrapper does not allow answers nothing, account types in the selection are aliased, and the
 * URI's authority is encoded.
 */
public final class ContentProviderWrapper {

	private ContentProviderWrapper() {
	}

	public static Cursor query(ContentResolver cr, Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// leaking information is bad
		if (!StaticWrappers.isProviderAllowed(uri.getAuthority())) {
			// Returned before the resolver is asked; the caller sees null as for a missing
			// provider.
			return null;
		}
		if (selection != null && selection.contains("account_type")) {
			// Rewritten only when the selection names account_type.
			selection = FPAccount.rewriteSelection(selection, selectionArgs);
		}
		// The authority is checked unencoded above and encoded only here.
		return cr.query(AliasRegistry.encodeUri(uri), projection, selection, selectionArgs, sortOrder);
	}
}
