/*
 * Applies a font loaded from the assets/fonts folder to the span of text it covers, for both
 * measuring and drawing.
 */
package com.norbelix.android.classes;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Span che disegna il testo con un font preso da assets/fonts/ (es. i titoli della toolbar).
 */
public class TypefaceSpan extends MetricAffectingSpan {

    private Typeface mTypeface;

    public TypefaceSpan(Context context, String typefaceName) {
        // The name is joined to the folder, so "ComfortaaBold.ttf" loads
        // "fonts/ComfortaaBold.ttf". A missing asset fails here, when the span is built.
        mTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + typefaceName);
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        p.setTypeface(mTypeface);
        // The typeface is set for measuring as well as drawing, so line widths match the glyphs
        // drawn.
        p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setTypeface(mTypeface);
        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
