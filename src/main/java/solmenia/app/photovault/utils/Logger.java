/*
 * Passes the given tag and message to android.util.Log at error and debug levels.
 */
package solmenia.app.photovault.utils;

import android.util.Log;

public class Logger {
    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
