// Stand-in for UiSettings of the Google Maps Android API (play-services-maps).
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean zoomControlsEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        this.zoomControlsEnabled = enabled;
    }
}
