/*
 * Callback run when a wheel's current item moves from oldValue to newValue.
 */
package com.norvolor.qinqingbao.ui.datepicker;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
