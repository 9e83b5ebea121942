/*
 * ViewPager whose finger swiping can be switched off at run time: while enabledSwipe is false it
 * neither intercepts touches meant for its pages nor consumes drags itself.
 */
package com.dradetro.socialista.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NonSwipableViewPager extends ViewPager {
    /**
     * Starts true, so the pager swipes normally until setEnabledSwipe(false) is called.
     */
    boolean enabledSwipe = true;
    public NonSwipableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if(enabledSwipe) return super.onInterceptTouchEvent(event);
        // Returning false lets the touch go on to the child views instead of being taken for a
        // page drag.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(enabledSwipe) return super.onTouchEvent(ev);
        return false;
    }
    public void setEnabledSwipe(boolean value) {
        enabledSwipe = value;
    }
}
