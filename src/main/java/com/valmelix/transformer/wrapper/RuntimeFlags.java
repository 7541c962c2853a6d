package com.valmelix.transformer.wrapper;

/**
 * Run-time switches of the wrapper's loader. Legacy loading is the older start where the
 * wrapper's own library ("fpw") is loaded and Java-side file encryption stays on even with VFS;
 * test mode makes the native layer run its self-test at start. Both are off in this build.
 */
public final class RuntimeFlags {

	/**
	 * Nothing in this class assigns them, so both keep Java's default of false.
	 */
	private static boolean legacyLoading;
	private static boolean testMode;

	private RuntimeFlags() {
	}

	public static boolean isLegacyLoading() {
		return legacyLoading;
	}

	public static boolean isTestMode() {
		return testMode;
	}
}
