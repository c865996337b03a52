package com.taltero.wordpress.fetcher.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Saves raw JSON responses so that they can be read again when offline.
 */
public class PreferencesUtil {

    private static final String PREFS_NAME = "WORDPRESS_FETCHER_OFFLINE";

    /**
     * A null key is stored as the text "null", so every caller that passes null shares one slot.
     */
    public static void saveJsonStringWithKey(Context ctx, String json, String key) {
        SharedPreferences.Editor editor =
                ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(String.valueOf(key), json);
        editor.commit();
    }

    /**
     * Returns the saved JSON text, or null when nothing was saved under the key.
     */
    public static String getWithKey(String key, Context ctx) {
        return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(String.valueOf(key), null);
    }
}
