package com.lansara.hercmobileapp.util;

import android.app.Application;
import android.util.Log;

/**
 * Log messages to the device logs. Only error logs are written.
 */
public class AppLogger extends Application
{

	/** logs severe errors to the device log.
	 * @param file class name from where this macro was called.
	 * @param message put a meaningful comment to the macro that helps understanding the bug.
	 */
	public static void error(String file, String message) {
		// The empty-string prefix turns a null message into the text "null" instead of passing
		// null to the logger.
		Log.e(file,"" + message);
	}

	/** debug logging, disabled in this build. */
	public static void debug(String file, String message) {
	}

	/** informational logging, disabled in this build. */
	public static void info(String file, String message) {
	}

	/** logs warnings, mostly caught exceptions, to the device log.
	 * @param file class name from where this macro was called.
	 * @param message put a meaningful comment to the macro that helps understanding the bug.
	 */
	public static void warn(String file, String message) {
		Log.w(file, "" + message);
	}

	/** short name of warn. */
	public static void w(String file, String message) {
		Log.w(file, "" + message);
	}

	/** short name of error. */
	public static void e(String file, String message) {
		Log.e(file, "" + message);
	}

	/** other name of error. */
	public static void logError(String file, String message) {
		Log.e(file, "" + message);
	}

	/** short name of debug, disabled in this build. */
	public static void d(String file, String message) {
	}

	/** verbose logging, disabled in this build. */
	public static void verbose(String file, String message) {
	}

	/** debug logging under another name, disabled in this build. */
	public static void log(String file, String message) {
	}

	/** other name of debug, disabled in this build. */
	public static void logDebug(String file, String message) {
	}
}
