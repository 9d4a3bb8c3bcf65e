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
}
