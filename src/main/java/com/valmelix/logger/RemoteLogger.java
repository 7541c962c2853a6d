/*
 * Sends this app's log lines to a native logger that writes into a file supplied by a separate log
 * service. The constructor starts and binds that service and switches static log calls to the
 * native path at once. When the binding connects, onServiceConnected asks the service for a file
 * descriptor, passes its number to native code and logs the app's version details. Static log uses
 * native logging when it is enabled; otherwise it uses android.util.Log unless logging is
 * suppressed.
 */
package com.valmelix.logger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.Log;

import com.valmelix.ManifestConfig;
import com.valmelix.locksmith.LockSmithWrapper;

public class RemoteLogger implements ServiceConnection {
	private ParcelFileDescriptor logDescriptor;
	private String packageName;
	
	private static boolean useNativeLog = false;
	private static final String TAG = "RemoteLogger";
	
	public RemoteLogger(Context ctx) {
		packageName = ctx.getPackageName();
		Log.e(TAG, "Initializing RemoteLogger");
		Intent i = new Intent().setClassName("com.valmelix.locksmith",
				"com.valmelix.logger.LogService");
		ctx.startService(i);
		// Flags 0 do not create the service on bind, which is why startService is called first.
		if (!ctx.bindService(i, this, 0)) {
			Log.e(TAG, "Failed to bind LogService");
		}
		else {
			Log.e(TAG, "Successfully bound LogService");
		}
		setNativeEnabled(true);
	}
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		try {
			ILogService svc = ILogService.Stub.asInterface(service);
			// The descriptor is kept in a field for the connection's lifetime; native code
			// receives only its integer fd.
			logDescriptor = svc.openLogFile(packageName);
			// openLogFile may return null, and then there is no descriptor to hand to native code.
			if (logDescriptor == null) {
				Log.e(TAG, "LogService returned no log file descriptor");
				return;
			}
			nativeSetLogFD(logDescriptor.getFd());
			nativeLog(Log.WARN, TAG, "RemoteLogger initialized");
			
			try {
				PackageManager packageManager = LockSmithWrapper.context.getPackageManager();
				PackageInfo info = packageManager.getPackageInfo(LockSmithWrapper.context.getPackageName(), 0);
				log(Log.INFO, "VersionInfo", "Package name : " + info.packageName + "\n"
						+ "Version name : " + info.versionName + "\n"
						+ "Version code : " + info.versionCode + "\n"
						+ "Wrapping time: " + ManifestConfig.getWrappingTime() + "\n"
						+ "Wrapping args: " + ManifestConfig.getWrappingArguments() + "\n"
						+ "Original Version Code: " + ManifestConfig.getVersionCode() + "\n"
						+ "Original Hash: " + ManifestConfig.getApkHash() + "\n");
			} catch (PackageManager.NameNotFoundException e) {
				AppLog.e(TAG, "Received NameNotFoundException while fetching version info of self??", e);
			}
		} catch (RemoteException e) {
			Log.e(TAG, "Received exception while connecting to service", e);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		Log.e(TAG, "LogService disconnected");
		
	}
	
	/**
	 * Example: with native logging off and AppLog.sNOLOG true, log(INFO, tag, "abc") writes
	 * nothing and returns 3, the message length.
	 */
	public static int log(int type, String tag, String msg) {
		return (useNativeLog ? nativeLog(type, tag, msg) :
				(!AppLog.sNOLOG ? Log.println(type, tag, msg) : msg.length()));
	}
	
	private static void setNativeEnabled(boolean enabled) {
		useNativeLog = enabled;
	}
		
	public static native int nativeLog(int type, String tag, String msg);
	private static native void nativeSetLogFD(int fd);
	public static native void nativeSetNoLog(boolean noLog);
}
