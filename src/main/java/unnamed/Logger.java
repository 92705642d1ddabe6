/*
 * Logs at debug level, tagged with the class name of tag, or of tag's class when tag is not a
 * Class.
 */
package unnamed;

import android.util.Log;

public final class Logger {

	public static void log(Object tag, String message) {
		Class<?> c = tag instanceof Class ? (Class<?>) tag : tag.getClass();
		Log.d(c.getName(), message);
	}
}
