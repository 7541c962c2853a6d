package com.valmelix.transformer.wrapper;

import android.content.Context;
import android.os.Environment;

import com.valmelix.locksmith.LockSmithWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's jails: the directories the wrapper gives the app. The primary jail is the app's own
 * data directory (its files are kept encrypted without VFS); the secondary jails are the shared
 * directories on external storage (AppConnect). The table is built from LockSmithWrapper.context
 * by refreshPackageList, which initWrapper runs at every start.
 */
public final class PathResolver {

	/** One jailed path: where it lives and whether the native layer may redirect it. */
	public static final class JailRule {
		public final String jailPath;
		public final String rawPath;
		public final boolean canRedirect;
		public final boolean encrypted;

		public JailRule(String path) {
			// A single path is both jail and raw path, with no redirect and no encryption.
			this(path, path, false, false);
		}

		public JailRule(String jailPath, String rawPath, boolean canRedirect, boolean encrypted) {
			this.jailPath = jailPath;
			this.rawPath = rawPath;
			this.canRedirect = canRedirect;
			this.encrypted = encrypted;
		}
	}

	private static JailRule primary;
	private static JailRule[] secondary = new JailRule[0];
	// the context the table was built for
	private static Context builtFor;

	private PathResolver() {
	}

	/** Builds the jail table again for the package of LockSmithWrapper.context. */
	public static synchronized void refreshPackageList() {
		Context context = LockSmithWrapper.context;
		// Set before the null check, so a null context is remembered too and the table is not
		// rebuilt on every lookup.
		builtFor = context;
		if (context == null) {
			primary = null;
			secondary = new JailRule[0];
			return;
		}
		// Only a looked-up path is normalized, so a jail path must be stored absolute and without
		// "." or ".." segments.
		String dataDir = new File(context.getApplicationInfo().dataDir).getAbsolutePath();
		// The only encrypted rule: isPrivatePath is true only under the data directory.
		primary = new JailRule(dataDir, dataDir, false, true);
		String external = new File(Environment.getExternalStorageDirectory(), "AppConnect")
				.getAbsolutePath();
		// The shared directory may be redirected by the native layer and is not encrypted.
		secondary = new JailRule[] { new JailRule(external, external, true, false) };
	}

	public static synchronized String getPrimaryJailPath() {
		ensureTable();
		return primary == null ? null : primary.jailPath;
	}

	public static synchronized String[] getSecondaryJailPath() {
		ensureTable();
		// A new array, so callers cannot change the table.
		String[] paths = new String[secondary.length];
		for (int i = 0; i < secondary.length; i++) {
			paths[i] = secondary[i].jailPath;
		}
		return paths;
	}

	/** Whether the absolute path lies in the app's own data directory (an encrypted jail). */
	static synchronized boolean isPrivatePath(String path) {
		JailRule rule = ruleFor(path);
		return rule != null && rule.encrypted;
	}

	/** Whether the absolute path lies in any of the app's jails. */
	static synchronized boolean isInsideJail(String path) {
		return ruleFor(path) != null;
	}

	private static JailRule ruleFor(String path) {
		ensureTable();
		// The primary is checked first, so it wins over a secondary jail that lies inside it.
		if (primary != null && isInside(path, primary.jailPath)) {
			return primary;
		}
		for (JailRule rule : secondary) {
			if (isInside(path, rule.jailPath)) {
				return rule;
			}
		}
		return null;
	}

	private static boolean isInside(String path, String dir) {
		path = normalize(path);
		// The added "/" keeps out a sibling with the same prefix: with dir "/data/app",
		// "/data/app/x" is inside and "/data/app2/x" is not.
		return path.equals(dir) || path.startsWith(dir.endsWith("/") ? dir : dir + "/");
	}

	// resolves "." and ".." segments and repeated separators without touching the file system
	private static String normalize(String path) {
		List<String> parts = new ArrayList<>();
		// Empty parts from "//" or a leading or trailing "/" are skipped.
		for (String part : path.split("/")) {
			if (part.isEmpty() || part.equals(".")) {
				continue;
			}
			if (part.equals("..")) {
				// A ".." at the root is dropped, so "/../data" becomes "/data".
				if (!parts.isEmpty()) {
					parts.remove(parts.size() - 1);
				}
			} else {
				parts.add(part);
			}
		}
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			sb.append('/').append(part);
		}
		if (!path.startsWith("/")) {
			// A relative path stays relative ("a/./b/" becomes "a/b") and so never matches an
			// absolute jail.
			return sb.length() == 0 ? "" : sb.substring(1);
		}
		// An absolute path that resolves to nothing, such as "/a/..", becomes "/".
		return sb.length() == 0 ? "/" : sb.toString();
	}

	// the table is built again when the wrapper's context changed since it was built
	private static void ensureTable() {
		// Compared by identity: another Context object rebuilds the table even for the same
		// package.
		if (builtFor != LockSmithWrapper.context) {
			refreshPackageList();
		}
	}
}
