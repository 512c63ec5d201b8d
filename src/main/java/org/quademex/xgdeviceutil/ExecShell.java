/*
 * Runs one of a fixed set of commands as a child process and collects what it writes to standard
 * output, one list entry per line.
 */
package org.quademex.xgdeviceutil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.lanritix.xglogger.Log;

/**
 * Runs a fixed shell command and gives the lines it printed, or null when it cannot run or prints
 * nothing.
 */
public class ExecShell {
	private static final String TAG = "ExecShell";

	public static enum SHELL_CMD {
		/**
		 * The program path and its argument are separate array items, so exec starts the program
		 * directly and no shell parses them.
		 */
		check_su_binary(new String[] { "/system/xbin/which", "su" });

		String[] command;

		SHELL_CMD(String[] command) {
			this.command = command;
		}
	}

	public ArrayList<String> executeCommand(SHELL_CMD shellCmd) {
		ArrayList<String> fullResponse = new ArrayList<String>();
		Process localProcess = null;
		try {
			localProcess = Runtime.getRuntime().exec(shellCmd.command);
			BufferedReader in = new BufferedReader(new InputStreamReader(localProcess.getInputStream()));
			String line;
			// Only standard output is read.
			while ((line = in.readLine()) != null) {
				Log.d(TAG, "--> Line received: " + line);
				fullResponse.add(line);
			}
			in.close();
		} catch (Exception e) {
			Log.w(TAG, "Cannot run " + shellCmd.name() + ": " + e);
			// Any failure, including a missing program, returns null, the same as a command that
			// prints nothing.
			return null;
		} finally {
			if (localProcess != null) {
				// Stops the child process even when reading threw.
				localProcess.destroy();
			}
		}
		// Empty output becomes null, so callers only ever get null or a non-empty list.
		if (fullResponse.isEmpty()) {
			return null;
		}
		return fullResponse;
	}
}
