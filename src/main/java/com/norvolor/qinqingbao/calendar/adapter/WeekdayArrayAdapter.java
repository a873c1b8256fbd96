/*
 * Supplies the weekday header labels of a calendar: each position inflates a fresh label view
 * showing the item's text in the shared colour, centred, and no cell is ever enabled, so the row
 * only displays and never reacts to taps or selection.
 */
package com.norvolor.qinqingbao.calendar.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvolor.qinqingbao.R;

import java.util.List;

/**
 * @Description: 星期栏目的适配器
 */
public class WeekdayArrayAdapter extends ArrayAdapter<String> {
	
    private LayoutInflater inflater;
    private Context cxt;
    /**
     * Static, so one assignment recolours the labels of every adapter instance, taking effect only
     * on views created after the change.
     */
    public static int textColor = Color.LTGRAY;

    /**
     * 构造方法
     * @param context
     * @param textViewResourceId
     * @param objects
     */
    public WeekdayArrayAdapter(Context context, int textViewResourceId, List<String> objects) {
        // The resource id goes to ArrayAdapter, but getView below inflates its own layout, so that
        // id does not shape what this adapter shows.
        super(context, textViewResourceId, objects);
        cxt = context;
    }

    /**
     * @see android.widget.ArrayAdapter#areAllItemsEnabled()
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * @see android.widget.ArrayAdapter#isEnabled(int)
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a new view is inflated on every call, so no recycled label
        // carries state from another position.
        inflater = (LayoutInflater) cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.chat_week_item, null);
        TextView weekdayName = (TextView)view.findViewById(R.id.week_name);
        // Items must be non-null strings; a null entry would throw on the length() call below.
        String weekday = getItem(position);
        
        if (weekday.length() <= 3){
        	weekdayName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }else{
        	weekdayName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        }
        weekdayName.setText(weekday);
        weekdayName.setTextColor(textColor);
        weekdayName.setTextSize(14);
        weekdayName.setGravity(Gravity.CENTER);
        return view;
    }
}
