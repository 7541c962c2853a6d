package com.valmelix.transformer.wrapper;

/**
 * Build-time feature switches of the wrapper, read once by JNIUtils when it loads. This build
 * runs the Java-side wrapper only: no native debugging, no stub wrappers, no native VFS, TCP
 * tunnel or JNI patching.
 */
public final class WrapperConfig {

	/**
	 * Private constants: a change needs a rebuild, and callers see a switch only through its
	 * getter.
	 */
	private static final boolean NATIVE_DEBUG = false;
	private static final boolean STUB_WRAPPERS = false;
	private static final boolean VFS = false;
	private static final boolean TCP_TUNNEL = false;
	private static final boolean JNI_PATCHING = false;

	private WrapperConfig() {
	}

	public static boolean isNativeDebugEnabled() {
		return NATIVE_DEBUG;
	}

	public static boolean useStubWrappers() {
		return STUB_WRAPPERS;
	}

	public static boolean useVfs() {
		return VFS;
	}

	public static boolean isTcpTunnelEnabled() {
		return TCP_TUNNEL;
	}

	public static boolean isJniPatchingEnabled() {
		return JNI_PATCHING;
	}
}
