/*
 * Applies one preloaded Typeface to the spanned text.
 */
package com.cytario.accelabox.utilities;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Span that draws and measures its text with the given Typeface, e.g. for the action bar title.
 * The Context is not needed; the Typeface is already loaded (CustomFonts).
 */
public class CustomTypefaceSpan extends MetricAffectingSpan {
    private Typeface typeface;

    public CustomTypefaceSpan(Context context, Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        // Setting the typeface in both the draw state and the measure state keeps the width laid
        // out equal to the width drawn.
        textPaint.setTypeface(typeface);
    }

    @Override
    public void updateMeasureState(TextPaint textPaint) {
        textPaint.setTypeface(typeface);
    }
}
