// Stand-in for MapsInitializer of the Google Maps Android API (play-services-maps): nothing to
// initialise.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return 0;
    }
}
