package com.valmelix;

import android.content.IntentFilter;
import android.net.Uri;

import java.util.Iterator;
import java.util.Set;

/**
 * Wrapped version of IntentFilter.
 * See {@link IntentFilter}.
 */
public class FPIntentFilter extends IntentFilter {

	public FPIntentFilter() {
		super();
	}

	public FPIntentFilter(IntentFilter src) {
		super(src);
	}

	public FPIntentFilter(String action) {
		// Every action stored in this filter carries the FPIntent prefix, and readers use
		// removePrefix to give back the plain name.
		super(FPIntent.addPrefix(action));
	}

	public FPIntentFilter(String action, String dataType)
			throws MalformedMimeTypeException {
		super(FPIntent.addPrefix(action), dataType);
	}

	public static Iterator<String> iterateActionNames(final IntentFilter f) {

		return new Iterator<String>() {
			// The iterator is taken once, when the wrapper is built, so the filter's actions
			// should not be changed while iterating.
			Iterator<String> iterator = f.actionsIterator();

			public String nextAction() {
				return FPIntent.removePrefix(iterator.next());
			}

			@Override
			public boolean hasNext() {
				return iterator.hasNext();
			}

			@Override
			public String next() {
				return nextAction();
			}

			@Override
			public void remove() {
				iterator.remove();
			}
		};
	}

	public static IntentFilter unwrapFilter(IntentFilter intentFilter) {
		if (intentFilter instanceof FPIntentFilter) {
			// Copies an FPIntentFilter into a plain IntentFilter so the platform gets the base
			// class. The stored actions keep their prefix.
			intentFilter = new IntentFilter(intentFilter);
		}
		return intentFilter;
	}

	public static void appendAction(IntentFilter intentFilter, String action) {
		intentFilter.addAction(FPIntent.addPrefix(action));
	}

	public static void appendDataAuthority(IntentFilter intentFilter, String host, String port) {
		// Only the host is encoded. The port is passed through as it is.
		intentFilter.addDataAuthority(AliasRegistry.encodeProviderAuthority(host), port);
	}

	public static IntentFilter createFilter(String action, String dataType) {
		return IntentFilter.create(FPIntent.addPrefix(action), dataType);
	}

	public static String readAction(IntentFilter intentFilter, int index) {
		return FPIntent.removePrefix(intentFilter.getAction(index));
	}

	public static boolean containsAction(IntentFilter intentFilter, String action) {
		return intentFilter.hasAction(FPIntent.addPrefix(action));
	}

	public static boolean containsDataAuthority(IntentFilter intentFilter, Uri testUri) {
		// The test URI is encoded so it matches authorities stored in encoded form.
		return intentFilter.hasDataAuthority(AliasRegistry.encodeUri(testUri));
	}

	public static int matchesDataAuthority(IntentFilter intentFilter, Uri uri) {
		return intentFilter.matchDataAuthority(AliasRegistry.encodeUri(uri));
	}

	public static int matchFull(IntentFilter intentFilter, String action, String type, String scheme, Uri data, Set<String> categories, String logTag) {
		// Action and data are converted to the stored form before matching, while type, scheme and
		// categories pass through unchanged.
		return intentFilter.match(FPIntent.addPrefix(action), type, scheme, AliasRegistry.encodeUri(data), categories, logTag);
	}

	public static int matchDataUri(IntentFilter intentFilter, String type, String scheme, Uri data) {
		return intentFilter.matchData(type, scheme, AliasRegistry.encodeUri(data));
	}

	public static boolean matchesAction(IntentFilter intentFilter, String action) {
		return intentFilter.matchAction(FPIntent.addPrefix(action));
	}
}
