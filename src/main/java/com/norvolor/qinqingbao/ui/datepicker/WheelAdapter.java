/*
 * Text wheel data source: item text by index, item count and longest text length.
 */
package com.norvolor.qinqingbao.ui.datepicker;

public interface WheelAdapter {
    String getItem(int index);

    int getItemsCount();

    int getMaximumLength();
}
