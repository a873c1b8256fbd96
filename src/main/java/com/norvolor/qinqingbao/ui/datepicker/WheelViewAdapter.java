/*
 * Contract a wheel uses to get item views, a filler view for empty slots, the item count and
 * data-change observers, plus a lookup by index.
 */
package com.norvolor.qinqingbao.ui.datepicker;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter
{
    View getItem(int index, View convertView, ViewGroup parent);

    int getItemsCount();

    View getEmptyItem(View convertView, ViewGroup parent);

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);

    Object getItems(int mCurrentItem);
}
