/*
 * Logs an uncaught exception with its stack trace, flushes logs, then kills this process.
 */
package com.valmelix.logger;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		AppLog.e("ExceptionHandler", e.getMessage(), e);
		AppLog.flushLogs();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

}
