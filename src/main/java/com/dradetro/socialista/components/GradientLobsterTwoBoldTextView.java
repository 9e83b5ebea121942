/*
 * Text view that draws its text in the Lobster Two Bold font loaded from the app's assets, filled
 * with a diagonal gradient between the theme and subtheme colors. The attribute-taking
 * constructors load the font, onLayout rebuilds the gradient shader on the view's paint whenever
 * the bounds change, onMeasure sizes the view to one line of its text, and onDraw renders the text
 * layout with that paint.
 */
package com.dradetro.socialista.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.dradetro.socialista.R;

public class GradientLobsterTwoBoldTextView extends androidx.appcompat.widget.AppCompatTextView {

    /**
     * Built in code this way, the view keeps the default typeface; only the two attribute-taking
     * constructors load the font.
     */
    public GradientLobsterTwoBoldTextView(Context context) {
        super(context);
    }

    public GradientLobsterTwoBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    public GradientLobsterTwoBoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs);
    }

    private void setCustomFont(Context context, AttributeSet attrs) {
        setCustomFont(context, "");
    }

    /**
     * If reading the asset throws, the stack trace is printed and tf stays null when it reaches
     * setTypeface.
     */
    private void setCustomFont(Context context, String customTextViewFontAttr) {
        Typeface tf = null;
        try {
            tf = Typeface.createFromAsset(context.getAssets(), "font/LobsterTwo-Bold.ttf");
        } catch (Exception e) {
            e.printStackTrace();
        }

        setTypeface(tf);
    }
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The gradient runs from the top-left to the bottom-right corner, so in a 200 x 40 view
        // the theme color sits at (0,0) and the subtheme color at (200,40); CLAMP keeps the end
        // colors past that line.
        if(changed) {
            //redraw gradient whenever size changes
            getPaint().setShader(
                    new LinearGradient(0, 0, getWidth(), getHeight(),
                            getResources().getColor(R.color.theme_color),
                            getResources().getColor(R.color.subtheme_color),
                            Shader.TileMode.CLAMP));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the whole string's advance rounded up to int, so 120.3 px becomes 121. Height is
        // one line of font spacing.
        setMeasuredDimension((int)Math.ceil(getPaint().measureText(getText().toString())), (int)getPaint().getFontSpacing());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws the laid-out text onto the canvas with the view's paint, which carries the
        // gradient shader set in onLayout.
        getLayout().draw(canvas);
    }

}
