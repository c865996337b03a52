// Stand-in for Marker of the Google Maps Android API (play-services-maps): a marker kept by the
// stand-in GoogleMap (identity equality, as the app keys a map by it).
package com.google.android.gms.maps.model;

public final class Marker {

    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public String getTitle() {
        return options.title;
    }
}
