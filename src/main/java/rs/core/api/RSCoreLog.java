/*
 * Sends debug messages to Android's log, always under one fixed tag.
 */
package rs.core.api;

import android.util.Log;

public class RSCoreLog {

    private static final String TAG = "RSCore";

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
