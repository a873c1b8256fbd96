/*
 * Callbacks marking the start and the end of a wheel's scroll motion.
 */
package com.norvolor.qinqingbao.ui.datepicker;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);
    void onScrollingFinished(WheelView wheel);
}
