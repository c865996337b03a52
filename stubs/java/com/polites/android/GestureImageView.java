// Stand-in for GestureImageView of the gesture-imageview library (com.polites.android), which no
// registry serves to this build: a plain ImageView without pinch zoom.
package com.polites.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GestureImageView extends ImageView {

    public GestureImageView(Context context) {
        super(context);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
