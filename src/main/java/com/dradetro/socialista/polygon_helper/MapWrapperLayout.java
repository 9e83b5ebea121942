package com.dradetro.socialista.polygon_helper;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A layout wrapper that passes every touch event it dispatches to an
 * {@link com.dradetro.socialista.polygon_helper.MapWrapperLayout.OnDragListener}.
 */
public class MapWrapperLayout extends FrameLayout {

  /**
   * Receives the touch events dispatched by this layout.
   */
  public interface OnDragListener {
    void onDrag(MotionEvent motionEvent);
  }

  private OnDragListener mOnDragListener;

  /**
   * Only the code constructor exists, so this layout can be created in code but not inflated from
   * XML.
   */
  public MapWrapperLayout(Context context) {
    super(context);
  }

  /**
   * Called to dispatch a touch event.
   */
  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // The listener sees every event before the children do, including events the children later
    // consume. It cannot consume or cancel any of them.
    if (mOnDragListener != null) {
      mOnDragListener.onDrag(ev);
    }
    return super.dispatchTouchEvent(ev);
  }


  /**
   * Set a listener to be invoked for every dispatched touch event.
   *
   * @param onDragListener The listener to be notified, or null.
   */
  public void setOnDragListener(OnDragListener onDragListener) {
    mOnDragListener = onDragListener;
  }
}
