package app.imageloader;

/**
 * Call sites still build their message strings, but nothing is written.
 */
public class Logger {

	// Logging is disabled; messages are discarded.
	public static void log(String level, String tag, String msg) {
	}
}
