package com.root.shell;

import java.io.DataOutputStream;
import java.io.File;

/**
 * Stand-in for a root-access library: looks for an su binary and runs shell commands through it.
 * On a device without su every check answers false and every command fails.
 */
public class RootChecker {

	private static final String[] SU_DIRS = { "/system/bin/", "/system/xbin/", "/sbin/", "/system/sbin/",
			"/vendor/bin/", "/su/bin/" };

	private static RootChecker instance;

	public static synchronized RootChecker getInstance() {
		if (instance == null) {
			instance = new RootChecker();
		}
		return instance;
	}

	/** Whether the device has an su binary. */
	public boolean isRooted() {
		for (String dir : SU_DIRS) {
			if (new File(dir + "su").exists()) {
				return true;
			}
		}
		return false;
	}

	/** Whether su grants this app root: the id it runs commands under is 0. */
	public boolean isAccessGranted() {
		return isRooted() && execCommand("[ \"$(id -u)\" = 0 ]").isSuccess();
	}

	public Result execCommand(String command) {
		if (!isRooted()) {
			return new Result(-1);
		}
		try {
			Process process = Runtime.getRuntime().exec("su");
			DataOutputStream out = new DataOutputStream(process.getOutputStream());
			out.writeBytes(command + "\nexit\n");
			out.flush();
			out.close();
			return new Result(process.waitFor());
		} catch (Exception e) {
			return new Result(-1);
		}
	}

	public static class Result {
		private final int exitCode;

		Result(int exitCode) {
			this.exitCode = exitCode;
		}

		public boolean isSuccess() {
			return exitCode == 0;
		}
	}
}
