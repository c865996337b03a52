// Stand-in for BitmapDescriptor of the Google Maps Android API (play-services-maps): names the
// drawable of a marker icon.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
