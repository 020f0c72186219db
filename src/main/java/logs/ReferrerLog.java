/*
 * Static helpers that write verbose and warning lines to Android's log under the one fixed tag
 * ReferrerClient.
 */
package logs;

import android.util.Log;

/**
 * Log lines of the install-referrer client.
 */
public final class ReferrerLog {
    public static final String TAG = "ReferrerClient";

    public static void verbose(String msg) {
        Log.v(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }
}
