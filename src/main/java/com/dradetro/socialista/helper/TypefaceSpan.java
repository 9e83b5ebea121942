/*
 * The constructor resolves the font through a static cache keyed by file name, and both paint
 * callbacks set that font with subpixel positioning, so measured widths match the drawn text.
 */
package com.dradetro.socialista.helper;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import java.util.HashMap;
import java.util.Map;

/**
 * A span that draws and measures its text in a font of the assets' font/ folder. Each font file
 * is loaded once and kept.
 */
public class TypefaceSpan extends MetricAffectingSpan {

    private static final Map<String, Typeface> sTypefaceCache = new HashMap<>();

    private final Typeface mTypeface;

    public TypefaceSpan(Context context, String fontFile) {
        // The lock spans both get and put, so two threads asking for the same file load it only
        // once; HashMap alone is not thread-safe.
        synchronized (sTypefaceCache) {
            Typeface typeface = sTypefaceCache.get(fontFile);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "font/" + fontFile);
                sTypefaceCache.put(fontFile, typeface);
            }
            mTypeface = typeface;
        }
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        p.setTypeface(mTypeface);
        // The OR keeps the paint's other flags set.
        p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setTypeface(mTypeface);
        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
