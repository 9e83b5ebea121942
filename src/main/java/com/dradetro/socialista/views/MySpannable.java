package com.dradetro.socialista.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * The "read more / read less" link span: tomato colour, Roboto regular, underlined only when
 * asked. Callers override onClick.
 */
public class MySpannable extends ClickableSpan {

    private final boolean isUnderline;
    private final Context mContext;

    public MySpannable(boolean isUnderline, Context context) {
        this.isUnderline = isUnderline;
        this.mContext = context;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(isUnderline);
        ds.setColor(Color.parseColor("#ff6347"));
        ds.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Regular.ttf"));
    }

    @Override
    public void onClick(View widget) {

    }
}
