/*
 * Callback run when the item at itemIndex on a wheel is clicked.
 */
package com.norvolor.qinqingbao.ui.datepicker;

public interface OnWheelClickedListener {
    void onItemClicked(WheelView wheel, int itemIndex);
}
