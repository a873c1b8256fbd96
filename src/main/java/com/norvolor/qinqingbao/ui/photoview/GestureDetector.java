package com.norvolor.qinqingbao.ui.photoview;

import android.view.MotionEvent;

/**
 * Detects drag, fling and scale gestures from touch events.
 */
public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    /**
     * True while a multi-touch scale gesture is in progress.
     */
    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);

}
