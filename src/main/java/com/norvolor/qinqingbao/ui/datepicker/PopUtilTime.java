/*
 * Shows a bottom popup with two cyclic wheels, one for the hour (items "0时" to "23时") and one for
 * the minute ("0分" to "59分"). When the confirm text is tapped, it writes the choice into the given
 * TextView as hour:minute. showPopWindow inflates the layout and seeds the selection from the
 * clock unless setDate ran first. It then builds one adapter per wheel, moves each wheel to the
 * seeded value and attaches listeners. The change listeners keep selectYear01/selectMouth01 and
 * currentYear/currentMonth in step with the wheels. Because each list entry sits at the index
 * equal to its number, a wheel index and the value it shows are the same. setTextviewSize enlarges
 * the text of the selected item and shrinks the others.
 */
package com.norvolor.qinqingbao.ui.datepicker;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvolor.qinqingbao.R;

import java.util.ArrayList;
import java.util.Calendar;

public class PopUtilTime {
    private View view;
    private Context context;
    private PopupWindow popup;
    private TextView txt_cancel, txt_ensure;
    private WheelView wvYear;
    private WheelView wvMonth;
    private ArrayList<String> arry_years = new ArrayList<>();
    private ArrayList<String> arry_months = new ArrayList<String>();

    /**
     * Starts as the current hour of day as text; each hour-wheel change replaces it with the item
     * text including its suffix.
     */
    private String selectYear = getYear() + "";
    private String selectMonth = getMonth() + "";
    private int currentYear = getYear();
    private int currentMonth = 1;
    private CalendarTextAdapter mYearAdapter;
    private CalendarTextAdapter mMonthAdapter;
    /**
     * Text size in sp for the item matching the selection; every other item gets minTextSize.
     */
    private int maxTextSize = 24;
    private int minTextSize = 14;
    /**
     * Becomes true once setDate has run, which makes showPopWindow keep the preset values instead
     * of reading the clock.
     */
    private boolean issetdata = false;
    private int month;
     /**
      * Hour and minute as bare numbers with the suffix removed; these are what the confirm click
      * writes out.
      */
     String selectYear01;
     String selectMouth01;
    int mCurDate = 0;
    int mCurMonth = 0;
    int mCurYear = 0;
    int t = 0;
    private TextView textView;
    /**
     * The TextView receives the confirmed time; nothing is built until showPopWindow is called.
     */
    public PopUtilTime(Context context, TextView textView) {
        this.context = context;
        this.textView = textView;
    }
    public void showPopWindow(View parent){
        // The layout is inflated on every call, so each popup gets fresh wheels and buttons.
        view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_time1, null);
        popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        initView();
        txt_cancel.setClickable(true);
        txt_ensure.setClickable(true);
        wvYear.setCyclic(true);
        wvMonth.setCyclic(true);
        popup.update();
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        // 设置弹出窗体的透明背景
        ColorDrawable dw = new ColorDrawable(0x0000);
        popup.setBackgroundDrawable(dw);
        popup.setAnimationStyle(R.style.PopupAnimation);
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        txt_ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                // Minutes are not zero-padded: hour 9 and minute 5 give "9:5".
                textView.setText(selectYear01 + ":" + selectMouth01);
            }
        });
        // A time preset through setDate is kept; otherwise the current hour and minute are used.
        if (!issetdata) {
            initData();
        }
        // Seeded before any scrolling so that confirming right away writes the starting time.
        selectYear01=currentYear + "";
        selectMouth01=currentMonth + "";

        // The lists must be filled before the adapters that wrap them are created.
        initYears();
        // setYear maps an hour to its list index, which equals the hour itself, e.g. 14 gives
        // index 14.
        mYearAdapter = new CalendarTextAdapter(context, arry_years, setYear(currentYear), maxTextSize, minTextSize);
        wvYear.setVisibleItems(3);
        wvYear.setViewAdapter(mYearAdapter);
        wvYear.setCurrentItem(setYear(currentYear));
        Log.v("123", setYear(currentYear) + "%%%%%%%%%%");
        initMonths();
        // The minute is passed straight in as the start item because minute n sits at index n.
        mMonthAdapter = new CalendarTextAdapter(context, arry_months, currentMonth, maxTextSize, minTextSize);
        wvMonth.setVisibleItems(3);
        wvMonth.setViewAdapter(mMonthAdapter);
        // setMonth(currentMonth) gives the same index as currentMonth for 0–59.
        wvMonth.setCurrentItem(setMonth(currentMonth));
        Log.v("123", setMonth(currentMonth) + "--------------");
        // The item text is read from the adapter at the wheel's current item rather than from
        // newValue.
        wvYear.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentText = (String) mYearAdapter.getItemText(wheel
                        .getCurrentItem());
                selectYear = currentText;
                setTextviewSize(currentText, mYearAdapter);
                int i = selectYear.length();
                // Drops the one-character suffix: "14时" has length 3, so subSequence(0, 2) gives
                // "14".
                selectYear01 = (String) selectYear.subSequence(0, i-1);
                // The index doubles as the hour because entry i is "i时".
                currentYear = wheel.getCurrentItem();
            }
        });
        wvYear.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Restyles again once scrolling stops, so the item that comes to rest is the
                // enlarged one.
                String currentText = (String) mYearAdapter.getItemText(wheel.getCurrentItem());
                setTextviewSize(currentText, mYearAdapter);
            }
        });
        wvMonth.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentText = (String) mMonthAdapter.getItemText(wheel
                        .getCurrentItem());
                selectMonth = currentText;
                setTextviewSize(currentText, mMonthAdapter);
                int m = selectMonth.length();
                // "5分" becomes "5", the same suffix stripping as for the hour wheel.
                selectMouth01 = selectMonth.substring(0,m-1);
                currentMonth = wheel.getCurrentItem();

            }
        });

        wvMonth.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                String currentText = (String) mMonthAdapter.getItemText(wheel.getCurrentItem());
                setTextviewSize(currentText, mMonthAdapter);
            }
        });
        // Shown only after all views and listeners are wired, pinned to the bottom and centered
        // horizontally.
        popup.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
    }
    /**
     * Must run after inflation and before showPopWindow touches the wheels or buttons; ids year
     * and mouth are the hour and minute wheels.
     */
    private void initView() {
        wvYear = (WheelView) view.findViewById(R.id.year);
        wvMonth = (WheelView) view.findViewById(R.id.mouth);
        txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
        txt_ensure = (TextView) view.findViewById(R.id.txt_ensure);
    }

    /**
     * Cleared first so repeated calls leave exactly 24 entries, "0时" through "23时".
     */
    public void initYears() {
        arry_years.clear();
        for (int i = 0; i <= 23; i++) {
            arry_years.add(i+"时");
        }

    }

    /**
     * Cleared first, then filled with 60 entries, "0分" through "59分".
     */
    public void initMonths() {
        arry_months.clear();
        for (int i = 0; i < 60; i++) {
            arry_months.add(i+"分");
        }

    }






    /**
     * Walks the views collected by the adapter and sets each one to maxTextSize when its whole
     * text equals curriteItemText, else minTextSize.
     */
    public void setTextviewSize(String curriteItemText, CalendarTextAdapter adapter) {
        ArrayList<View> arrayList = adapter.getTestViews();
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            TextView textvew = (TextView) arrayList.get(i);
            String currentText = textvew.getText().toString();
            int m = textvew.getText().length();
            currentText = textvew.getText().subSequence(0, m).toString();
            // Text is compared with its suffix, e.g. "14时" against "14时".
            if (curriteItemText.equals(currentText)) {
                textvew.setTextSize(maxTextSize);
            } else {
                textvew.setTextSize(minTextSize);
            }
        }
    }
    /**
     * Returns the current hour of day, 0–23, from the device clock.
     */
    public int getYear() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Returns the current minute, 0–59, from the device clock.
     */
    public int getMonth() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.MINUTE);
    }

    /**
     * Seeds the selection from the current hour and minute through setDate, which also sets
     * issetdata.
     */
    public void initData() {
        setDate(getYear(), getMonth());
        currentMonth = getMonth();
    }

    /**
     * Presets the hour (year) and minute (month) shown when showPopWindow next runs, and marks the
     * data as set so the clock is not read.
     */
    public void setDate(int year, int month) {
        selectYear = year + "";
        selectMonth = month + "";
        issetdata = true;
        currentYear = year;
        currentMonth = month ;
        // The month field gets the current minute when the preset hour is the current hour,
        // otherwise 59.
        if (year == getYear()) {
            this.month = getMonth();
        } else {
            this.month = 59;
        }

    }

    /**
     * Returns the wheel index for an hour by linear search; 0–23 map to themselves and any other
     * value returns 24. It also updates the month field the same way setDate does.
     */
    public int setYear(int year) {
        int yearIndex = 0;
        if (year != getYear()) {
            month = 59;
        } else {
            month = getMonth();
        }
        for (int i = 0; i <= 23; i++) {
            if (i == year) {
                return yearIndex;
            } else {
                yearIndex++;
            }
        }
        return yearIndex;
    }

    /**
     * Returns the wheel index for a minute: 0–59 map to themselves and any other value returns 60.
     */
    public int setMonth(int mouth) {
        int monthIndex = 0;
        for (int i = 0; i < 60; i++) {
            if (mouth == i) {
                return monthIndex;
            } else {
                monthIndex++;
            }
        }
        return monthIndex;
    }



    /**
     * Wheel adapter over a string list; each item uses the item_birth_year layout with its text
     * placed in tempValue.
     */
    private class CalendarTextAdapter extends AbstractWheelTextAdapter {
        ArrayList<String> list;

        protected CalendarTextAdapter(Context context, ArrayList<String> list, int currentItem, int maxsize, int minsize) {
            // The start item and the two text sizes go to the base adapter.
            super(context, R.layout.item_birth_year, 0, currentItem, maxsize, minsize);
            this.list = list;
            setItemTextResource(R.id.tempValue);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            return view;
        }

        @Override
        public int getItemsCount() {
            return list.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            // Appending "" turns the stored string into the returned CharSequence; an index
            // outside the list throws.
            return list.get(index) + "";
        }

        @Override
        public Object getItems(int currentItem) {
            // Returns null for every index.
            return null;
        }
    }




    public interface OnBirthListener {
        public void onClick(String year, String month, String day);
    }
}
