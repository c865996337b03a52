/*
 * Each constructed object sends one analytics screen view under the given screen name, through an
 * app tracker created on first use.
 */
package com.norbelix.android.classes;

import android.app.Activity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.norbelix.android.R;

import java.util.HashMap;

public class Tracker {

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    /**
     * Each object has its own map, so a tracker is cached only for the lifetime of that object.
     */
    public HashMap<TrackerName,com.google.android.gms.analytics.Tracker> mTrackers=new HashMap<TrackerName, com.google.android.gms.analytics.Tracker>();

    public Tracker(Activity act,String screen_name){
        com.google.android.gms.analytics.Tracker t=getTracker(act,TrackerName.APP_TRACKER);
        t.setScreenName(screen_name);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Each TrackerName gets a tracker built from the same global_tracker config; synchronized
     * keeps the check-then-put on the map atomic.
     */
    synchronized com.google.android.gms.analytics.Tracker getTracker(Activity act,TrackerName trackerId){
        if(!mTrackers.containsKey(trackerId)){
            GoogleAnalytics analytics=GoogleAnalytics.getInstance(act);
            com.google.android.gms.analytics.Tracker t=analytics.newTracker(R.xml.global_tracker);
            mTrackers.put(trackerId,t);
        }
        return mTrackers.get(trackerId);
    }
}
