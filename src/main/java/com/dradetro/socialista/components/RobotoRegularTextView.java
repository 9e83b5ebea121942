/*
 * Text view that shows its text in the Roboto Regular font read from the app's assets whenever it
 * is built with attributes, as from an XML layout.
 */
package com.dradetro.socialista.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class RobotoRegularTextView extends androidx.appcompat.widget.AppCompatTextView {

    /**
     * Built in code this way, the view keeps the default typeface.
     */
    public RobotoRegularTextView(Context context) {
        super(context);
    }

    public RobotoRegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    public RobotoRegularTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs);
    }

    private void setCustomFont(Context context, AttributeSet attrs) {
        setCustomFont(context, "");
    }

    /**
     * Returns false without calling setTypeface when the asset can't be read, so the view keeps
     * its current typeface; returns true after the font is applied.
     */
    private boolean setCustomFont(Context context, String customTextViewFontAttr) {
        Typeface tf = null;
        try {
            tf = Typeface.createFromAsset(context.getAssets(), "font/Roboto-Regular.ttf");
        } catch (Exception e) {
            return false;
        }

        setTypeface(tf);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
