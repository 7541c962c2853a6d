package com.valmelix.transformer.wrapper;

import android.os.ParcelFileDescriptor;

import com.valmelix.locksmith.JNIUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * {@link Process} implementation that starts and waits for processes
 * through the native calls of {@link JNIUtils}.
 */
public final class NativeProcess extends Process {
	private int pid;
	private int exitCode;
	private boolean running;

	private InputStream inputStream;
	private OutputStream outputStream;
	private InputStream errorStream;

	/**
	 * Each descriptor is wrapped in an auto-close stream, so closing the stream also closes its
	 * descriptor.
	 */
	private NativeProcess(int pid,
			ParcelFileDescriptor inputFd,
			ParcelFileDescriptor outputFd,
			ParcelFileDescriptor errorFd) {
		this.pid = pid;
		this.running = true;

		inputStream = new ParcelFileDescriptor.AutoCloseInputStream(inputFd);
		outputStream = new ParcelFileDescriptor.AutoCloseOutputStream(outputFd);
		errorStream = new ParcelFileDescriptor.AutoCloseInputStream(errorFd);
	}

	private synchronized boolean isRunning() {
		return reap(false);
	}

	/**
	 * Run "waitpid" with the given flags and return true if the process is
	 * still running afterwards.
	 * 
	 * @param blocking true to wait for the process, false to use WNOHANG
	 */
	private synchronized boolean reap(boolean blocking) {
		// After the child has been reaped, the stored exit code stands and waitpid is not called
		// again for this pid.
		if (!running) {
			return running;
		}

		JNIUtils.MutableInt status = new JNIUtils.MutableInt(0);
		try {
			// A result of 0 can only come from the non-blocking call; a blocking wait returns the
			// pid or fails.
			int result = JNIUtils.fpwaitpid(pid, status, blocking ? 0 : WNOHANG);
			if (result == 0) {
				// No change, still running
			} else if (result == pid) {
				running = false;

				if (JNIUtils.WIFEXITED(status.value)) {
					exitCode = JNIUtils.WEXITSTATUS(status.value);
				} else if (JNIUtils.WIFSIGNALED(status.value)) {
					// For a child killed by a signal, exitCode holds the signal number, for
					// example 9 after destroy's SIGKILL.
					exitCode = JNIUtils.WTERMSIG(status.value);
				} else if (JNIUtils.WIFSTOPPED(status.value)) {
					exitCode = JNIUtils.WSTOPSIG(status.value);
				} else {
					throw new RuntimeException("Process exited without " +
							"exiting by itself?");
				}

				return false;
			} else {
				// Any other result means waitpid reported a child other than this one.
				throw new RuntimeException("waitpid returned PID " + result +
						", expected " + pid);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

		return true;
	}

	@Override
	public InputStream getInputStream() {
		return inputStream;
	}

	@Override
	public OutputStream getOutputStream() {
		return outputStream;
	}

	@Override
	public InputStream getErrorStream() {
		return errorStream;
	}

	@Override
	public synchronized void destroy() {
		if (isRunning()) {
			try {
				JNIUtils.fpkill(pid, 9 /* SIGKILL */);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			// A blocking reap after the kill records the status, so exitValue succeeds afterwards.
			reap(true);
		}
	}

	@Override
	public synchronized int exitValue() {
		if (isRunning()) {
			throw new IllegalThreadStateException("Process has not " +
					"exited yet");
		}

		return exitCode;
	}

	@Override
	public synchronized int waitFor() {
		// After a blocking wait, true would mean the child is still running.
		if (reap(true)) {
			throw new RuntimeException("waitpid returned prematurely");
		}

		return exitCode;
	}

	/**
	 * Starts a process using the command, environment and working directory
	 * of the given builder.
	 */
	public static Process start(ProcessBuilder pb) throws IOException {
		return startWithOptions(pb, null, null);
	}

	/**
	 * Starts a process using the command of the given builder.
	 *
	 * @param pb {@link ProcessBuilder} with command to use
	 * @param processEnv environment entries ("KEY=value") to pass to the
	 *     process, or null to use the environment of pb
	 * @param fdir working directory to start execution in, or null to keep
	 *     the directory of pb. If given, pb is updated with this value.
	 *
	 *  @return a new {@link Process} instance.
	 */
	public static Process startWithOptions(ProcessBuilder pb, String[] processEnv,
			FPFile fdir) throws IOException {
		List<String> cmdList = pb.command();
		String cmd[] = new String[cmdList.size()];
		String dir = null;

		int i = 0;
		if (fdir != null) {
			// Use the given directory as the working directory.
			pb.directory(fdir.getFile());
		}

		if (pb.directory() != null) {
			dir = pb.directory().getAbsolutePath();
		}

		Iterator<String> iter = cmdList.iterator();
		while (iter.hasNext()) {
			String s = iter.next();

			cmd[i++] = s;
		}

		Map<String, String> envMap = pb.environment();
		// The array is sized from whichever source fills it, so every slot gets an entry.
		String envp[] = new String[processEnv != null ?
				processEnv.length : envMap.size()];

		if (processEnv != null) {
			// use provided environment variables
			i = 0;
			for (String entry : processEnv) {
				envp[i++] = entry;
			}
		} else {
			// Copy environment variables from ProcessBuilder.
			i = 0;
			for (Map.Entry<String, String> entry : envMap.entrySet()) {
				// Each entry is built as KEY=value, for example "HOME=/data".
				envp[i++] = entry.getKey() + "=" + entry.getValue();
			}
		}

		ParcelFileDescriptor inputFd[] = new ParcelFileDescriptor[1];
		ParcelFileDescriptor outputFd[] = new ParcelFileDescriptor[1];
		ParcelFileDescriptor errorFd[] = new ParcelFileDescriptor[1];

		int pid = JNIUtils.executeProcess(cmd, envp, dir,
				inputFd, outputFd, errorFd,
				pb.redirectErrorStream());
		// A negative pid is how the native start reports failure; no descriptors are wrapped then.
		if (pid < 0) {
			throw new IOException("Failed to start process");
		}

		return new NativeProcess(pid, inputFd[0], outputFd[0], errorFd[0]);
	}

	private static final int WNOHANG = 1;

	/**
	 * Always returns {@code false}.
	 */
	public static boolean isSupported() {
		return false;
	}
}
