// Stand-in for AdView of the Google Mobile Ads SDK (play-services-ads), which no registry serves
// to this build: a plain empty view that never loads an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Nessun annuncio viene caricato: la vista resta vuota. */
    public void loadAd(AdRequest request) {
    }
}
