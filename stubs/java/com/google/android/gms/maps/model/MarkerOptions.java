// Stand-in for MarkerOptions of the Google Maps Android API (play-services-maps).
package com.google.android.gms.maps.model;

/**
 * Unlike the library class, offers no getters; fields are package-private.
 */
public final class MarkerOptions {

    LatLng position;
    BitmapDescriptor icon;
    String title;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }
}
