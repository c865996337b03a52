package com.norbelix.android.settings;

/**
 * Interruttori globali dell'app.
 */
public class AppConstants {

    /**
     * true: log attivi (Utils.Logv/Logi/Loge) e nessun interstitial.
     */
    public static boolean isDebugEnabled = false;

    /**
     * true: i banner AdMob vengono caricati.
     */
    public static boolean isAdmobEnabled = true;
}
