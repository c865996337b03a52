/*
 * Wraps Android verbose, info and error logging behind one static switch, so all debug output can
 * be turned on or off in one place.
 */
package com.taltero.wordpress.fetcher.util;

import android.util.Log;

public class Utils {

    /**
     * Off by default; none of the log helpers below write anything until this is set to true.
     */
    public static boolean isDebugEnabled = false;

    public static void Logv(String TAG, String VALUE) {
        if (isDebugEnabled) {
            Log.v(TAG, VALUE);
        }
    }

    public static void Logi(String TAG, String VALUE) {
        if (isDebugEnabled) {
            Log.i(TAG, VALUE);
        }
    }

    public static void Loge(String TAG, String VALUE) {
        if (isDebugEnabled) {
            Log.e(TAG, VALUE);
        }
    }
}
