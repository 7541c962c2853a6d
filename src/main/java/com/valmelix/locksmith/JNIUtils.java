package com.valmelix.locksmith;

import android.database.Cursor;
import android.os.ParcelFileDescriptor;

import com.valmelix.locksmith.tunnel.HttpTunnel;
import com.valmelix.logger.AppLog;
import com.valmelix.transformer.wrapper.PathResolver;
import com.valmelix.transformer.wrapper.WrapperConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Java side of the native wrapper. The feature flags below are read from WrapperConfig once, when
 * the class loads, and stay fixed after that.
 */
public final class JNIUtils {
	private JNIUtils() {
		//Not instantiable
	}
	
	public static final long WRAPPER_VERSION = 1030L;
    
    public final static String LOG_TAG = "JNIUtils";
    
    public final static boolean ENABLE_NATIVE_DEBUG = WrapperConfig
            .isNativeDebugEnabled();
	
    public final static boolean USE_STUB_WRAPPERS = WrapperConfig
            .useStubWrappers();

    public final static boolean USE_VFS = WrapperConfig
            .useVfs();
    
    public final static boolean ENABLE_TCP_TUNNEL = WrapperConfig
            .isTcpTunnelEnabled();
    
    public final static boolean ENABLE_JNI_PATCHING = WrapperConfig
            .isJniPatchingEnabled();
    
    /**
     * True when any of the VFS, TCP tunnel or JNI patching features is on, the same as USE_VFS ||
     * ENABLE_TCP_TUNNEL || ENABLE_JNI_PATCHING.
     */
    public final static boolean USE_FUNCTION_PATCHING = WrapperConfig
            .useVfs() ||
            WrapperConfig
            .isTcpTunnelEnabled() ||
            WrapperConfig
            .isJniPatchingEnabled();
    
    /**
     * Flattens the maps and the set into arrays for the native overload. Index i of paths, jails
     * and canRedirectList comes from the same jail entry, and rawPaths and rawPathValues pair up
     * the same way. The two groups are ordered independently of each other.
     */
    public static boolean setupJails(char jailDelim, Map<String, PathResolver.JailRule> jailPaths,
    		Map<String, String> rawPathMapping, Set<String> pathsOfNote) {
    	//Make sure we don't have odd references
    	jailPaths = new HashMap<String, PathResolver.JailRule>(jailPaths);
    	// Working on copies keeps the system entries added below out of the caller's maps.
    	rawPathMapping = new HashMap<String, String>(rawPathMapping);
    	
    	// With VFS on, these system directories and LockSmith's own data directory map to
    	// themselves. Each put replaces any caller entry with the same key.
    	if(USE_VFS) {
    		//OSes
        	jailPaths.put("/sys", new PathResolver.JailRule("/sys"));
    		rawPathMapping.put("/sys", "/sys");
    		
    		jailPaths.put("/proc", new PathResolver.JailRule("/proc"));
    		rawPathMapping.put("/proc", "/proc");
    		
    		jailPaths.put("/etc", new PathResolver.JailRule("/etc"));
    		rawPathMapping.put("/etc", "/etc");
    		
        	jailPaths.put("/dev", new PathResolver.JailRule("/dev"));
    		rawPathMapping.put("/dev", "/dev");
    		
    		// Unlike the other entries, this rule is built with explicit jail path and flag
    		// arguments.
    		jailPaths.put("/data/local/tmp", new PathResolver.JailRule("/data/local/tmp", "/data/local/tmp", true, false));
    		rawPathMapping.put("/data/local/tmp", "/data/local/tmp");
    		
    		//Vendor libs
    		jailPaths.put("/vendor", new PathResolver.JailRule("/vendor"));
    		rawPathMapping.put("/vendor", "/vendor");
    		
    		//LockSmith's own data directory
    		jailPaths.put("/data/data/com.valmelix.locksmith",
    				new PathResolver.JailRule("/data/data/com.valmelix.locksmith"));
    		rawPathMapping.put("/data/data/com.valmelix.locksmith",
    				"/data/data/com.valmelix.locksmith");
    	}
    	
    	//Unravel jailPaths
    	String[] paths = new String[jailPaths.size()];
    	String[] jails = new String[jailPaths.size()];
    	String[] rawPaths = new String[rawPathMapping.size()];
    	String[] rawPathValues = new String[rawPathMapping.size()];
    	boolean[] canRedirectList = new boolean[jailPaths.size()];
    	
    	int index = 0;
    	for(Map.Entry<String, PathResolver.JailRule> path : jailPaths.entrySet()) {
    		paths[index] = path.getKey();
    		PathResolver.JailRule rule = path.getValue();
    		jails[index] = rule.jailPath;
    		canRedirectList[index] = rule.canRedirect;
    		index++;
    	}
    	
    	index = 0;
    	for(Map.Entry<String, String> path : rawPathMapping.entrySet()) {
    		rawPaths[index] = path.getKey();
    		rawPathValues[index] = path.getValue();
    		index++;
    	}
    	
    	index = 0;
    	String[] relevantPaths = new String[pathsOfNote.size()];
    	for(String path : pathsOfNote) {
    		relevantPaths[index] = path;
    		index++;
    	}
    	
    	return setupJails(jailDelim, paths, jails, rawPaths, rawPathValues, relevantPaths, canRedirectList);
    }
    
    public static native boolean setupJails(char jailDelim, String[] paths,
    		String[] jails, String[] rawPaths, String[] rawPathValues,
    		String[] relevantPaths, boolean[] canRedirectList);
    
    public native static boolean initKey(byte[] qmlpK1, int qmlpK1Len);
    
    public native static boolean initKey(byte[] qmlpK1, int qmlpK1Len, int protectK2fromAW);
    
    /**
     * Enables or disables trace logging in native code.
     *
     * @param enable Whether or not to enable logs
     */
    public native static void setTraceLogging(final boolean enable);
    
    /**
     * Initializes the VFS system and sets which portions of the file
     * system are restricted.
     * 
     * @param appDataBlacklist The path leading to the data
     *                 directory of the package.
     * @param dataAppBlacklist The path to any apks for the package.
     * @param systemSoBlacklist The paths for system or vendor provided
     *            .so files.
     * @param sdBlacklist The path to the publicly writeable external data
     *            directory.
     * 
     * @return whether the operation was successful.
     */
    public native static boolean setupVFSJails(final String appDataBlacklist,
            final String dataAppBlacklist, final String[] systemSoBlacklist,
            final String sdBlacklist);
    
    /**
     * Adds a package to the set of packages that can have their own
     * virtual filesystems rather than have their files reside on the
     * standard filesystem.
     * 
     * @param packageName
     *            the package to make a virtual filesystem for
     * @return whether the package was successfully added
     */
    public native static boolean addPackage(final String packageName);
    
    /**
     * Removes a package from the set of packages with virtual file 
     * systems.
     * 
     * @param packageName
     *              the package to remove the virtual filesystem for
     * @return whether the package was successfully removed
     */
    public native static boolean removePackage(final String packageName);

    public native static boolean addReadOnlyPackage(final String packageName);
    
    /**
     * Disables lazy loading of libraries.
     */
    public native static void disableLazyLoad();
    
    public native static boolean wrapNativeFunctions(final boolean aWrap, final boolean lib);
    
    public static HashMap getTcpTunnelingRuleInfo(
        final String packageName, final int uid, boolean debug) {
        return HttpTunnel.getTcpTunnelingRuleInfo(packageName, uid, debug);
    }

    public static String getSentryQueryParams(final String packageName) {
        return HttpTunnel.getSentryQueryParams(packageName);
    }

    public static byte[] getSentryCert(long address) {
        return HttpTunnel.getSentryCert(address);
    }
    
    public static HashMap<String, byte[]> getInnerTunnelCertInfo(final String base64aes) {
        return HttpTunnel.getInnerTunnelCertInfo(base64aes);
    }
    
    public static boolean checkTunnelInTunnel(String appPackage) {
        if(appPackage == null || appPackage.length() <= 0) {
            return false;
        }
        // The own package name is passed as the projection. Only the first row's column 0 is read,
        // and it is taken as a semicolon-separated list of packages.
        Cursor cursor = LockSmithWrapper.context.getContentResolver().query(LockSmithWrapper.ES_CERT_AUTH_URI,new String[]{LockSmithWrapper.context.getPackageName()}, null, null, null);
        boolean res = false;
        if(null == cursor) {
            AppLog.debug(LOG_TAG, "Did not receive cert based auth services.");
        } else if(cursor.getCount() > 0) {
            cursor.moveToNext();
            String tunneledApps = cursor.getString(0);
            if(tunneledApps != null) {
                String[] apps = tunneledApps.split(";");
                if(apps != null) {
                    for(String app : apps) {
                        // Entries are trimmed and then compared exactly, so case and partial names
                        // do not match.
                        if(app.trim().equals(appPackage)) {
                            return true;
                        }
                    }
                }
            }
        } else {
            AppLog.debug(LOG_TAG, "Failed to retrieve cert based auth services.");
        }
        return res;
    }
    
    public native static boolean nativeSetupSentryCerts(byte[] certs, byte[] passwords, boolean wrapCall);
    
    /**
     * Scans config rows for the idle timeout key, with column 2 as the key and column 3 as the
     * value. Returns -1 when the cursor is null or the key is absent.
     */
    public static int queryTCPIdleTimeout() {
        Cursor cursor = LockSmithWrapper.context.getContentResolver().query(
        		LockSmithWrapper.APP_CONFIG_URI,
                new String[]{ LockSmithWrapper.context.getPackageName() },
                null,
                null,
                null);
        if(cursor == null) {
            AppLog.warn(LOG_TAG, "Did not receive app config from SAM.");
        } else {
            while(cursor.moveToNext()) {
                String key = cursor.getString(2);
                if(key != null && key.equals("MI_AC_TCP_IDLE_TIMEOUT_MS")) {
                    return cursor.getInt(3);
                }
            }
        }
        return -1;
    }
    
    private static native byte[] fnPatchBypassRawRead(String systemPath);
    
    private static native boolean fnPatchBypassRawWrite(String systemPath, byte[] data);
    
    private static native boolean fnPatchBypassClearData(String systemPath);
    
    //Some static numbers and methods for handling wait status numbers
    
    /**
     * Wait returns immediately (does not suspend the process in any way)
     */
    public static final int WNOHANG = 1;
    
    public static final int SIGKILL = 9; /*Kill the process (uninterceptable)*/
    
    /****
     * Native process execution
     * 
     */
    
    public native static void fpkill(int pid, int sig) throws IOException;
    
    /**
     * Holder for an int value passed to native code
     */
    public static final class MutableInt {
    	public final int value;
    	
    	public MutableInt(int value) {
    		this.value = value;
    	}
    }
    
    /**
     * Waits on a child, mutates status to hold status info
     * 
     * @param pid the pid to wait on
     * @param status a mutable status value
     * @param options bitmask
     */
    public native static int fpwaitpid(int pid, MutableInt status, int options) throws IOException;
    
    public native static int executeProcess(String[] argv,
    		String[] envp, String pwd, ParcelFileDescriptor[] stdinFds,
    		ParcelFileDescriptor[] stdoutFds, ParcelFileDescriptor[] stderrFds, boolean mountNS);
    
    //Handle posix process status info
    
    public static int WEXITSTATUS(int status) {
        // Exit code is bits 8 to 15. Example: status 0x0300 gives 3.
        return (status & 0xff00) >> 8;
    }

    public static int WTERMSIG(int status) {
        // The low 7 bits hold the signal number: 0 means a normal exit and 0x7f means stopped.
        return status & 0x7f;
    }

    public static int WSTOPSIG(int status) {
        return WEXITSTATUS(status);
    }

    public static boolean WIFEXITED(int status) {
        return WTERMSIG(status) == 0;
    }

    public static boolean WIFSTOPPED(int status) {
        return WTERMSIG(status) == 0x7f;
    }

    public static boolean WIFSIGNALED(int status) {
        // Adding 1 turns 0 into 1 and 0x7f into 0x80, whose low 7 bits are 0, so only signals 1 to
        // 0x7e count. Example: status 9 gives 10, which is at least 2, so true.
        return WTERMSIG(status + 1) >= 2;
    }
    
    public native static boolean transformLib(String apkPath, String libPath);

    /**
     * With VFS on, reads go through the native bypass. Otherwise returns null on IOException, and
     * throws RuntimeException for files over Integer.MAX_VALUE bytes or a short read.
     */
    public static byte[] rawRead(String systemPath) {
    	if(USE_VFS) {
    		return fnPatchBypassRawRead(systemPath);
    	}
    	byte[] contents;
    	try {
    		//Read directly through Java IO
			FileInputStream jisIO = new FileInputStream(systemPath);
			FileChannel chanArray = jisIO.getChannel();
			long sizeArray = chanArray.size();
			// A Java array cannot hold more than Integer.MAX_VALUE bytes.
			if(sizeArray > Integer.MAX_VALUE) {
				jisIO.close();
				throw new RuntimeException("rawRead doesn't support huge files!");
			}
			contents = new byte[(int) sizeArray];
			int off = 0;
			while(off < contents.length) {
				int bytesRead = jisIO.read(contents, off, contents.length - off);
				// Reaching the end before the size reported by the channel means the file shrank
				// during the read.
				if(bytesRead <= 0) {
					jisIO.close();
					throw new RuntimeException("Weird error or race condition while reading in rawRead!");
				}
				off += bytesRead;
			}
			jisIO.close();
		} catch (IOException e) {
			return null;
		}
    	return contents;
    }
    
    /**
     * Replaces the file's contents. Returns false on IOException, and the stream is closed even
     * when the write throws.
     */
    public static boolean rawWrite(String systemPath, byte[] data) {
    	if(USE_VFS) {
    		return fnPatchBypassRawWrite(systemPath, data);
    	}
    	try {
    		FileOutputStream josIO = new FileOutputStream(systemPath);
    		try {
    			josIO.write(data);
    		} finally {
    			josIO.close();
    		}
    	} catch (IOException e) {
    		e.printStackTrace();
	    	return false;
    	}
    	return true;
    }
    
    public static boolean clearData(String systemPath) {
    	if(USE_VFS) {
    		return fnPatchBypassClearData(systemPath);
    	}
    	return recClearData(new File(systemPath), true);
    }
    
    /**
     * At the top level the child named "lib" and the root itself are kept. Stops and returns false
     * at the first child that cannot be listed or deleted.
     */
    private static boolean recClearData(File systemFile, boolean top) {
    	if(systemFile.isDirectory()) {
    		File[] files = systemFile.listFiles();
    		if(files == null) {
    			AppLog.debug(LOG_TAG, "clearDir: listFiles is null: " + systemFile);
    			return false;
    		}
    		for(File systemChild : files) {
    			if(!(top && systemChild.getName().equals("lib"))) {
    				//Clear files without touching the lib
    				if(!recClearData(systemChild, false)) {
    					return false;
    				}
    			}
    		}
    	}
    	if(top) {
    		//Don't delete root
    		return true;
    	}
    	boolean successfulClear = systemFile.delete();
    	if(!successfulClear) {
    		AppLog.debug(LOG_TAG, "failed to delete file/directory: " + systemFile);
    	}
    	return successfulClear;
    }
}
