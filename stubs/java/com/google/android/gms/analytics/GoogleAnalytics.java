// Stand-in for GoogleAnalytics of Google Analytics for Android (play-services-analytics), which
// no registry serves to this build: hands out trackers that send nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
