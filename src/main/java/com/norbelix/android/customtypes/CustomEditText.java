/*
 * An EditText that switches to the ComfortaaBold asset font in each of its constructors, through
 * init().
 */
package com.norbelix.android.customtypes;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText che usa il font assets/fonts/ComfortaaBold.ttf.
 */
public class CustomEditText extends EditText {

    public CustomEditText(Context context) {
        super(context);
        init();
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The layout editor preview skips loading the asset and shows the default typeface.
        if (isInEditMode()) {
            return;
        }
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/ComfortaaBold.ttf"));
    }
}
