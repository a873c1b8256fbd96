/*
 * Shows a bottom popup with year, month and day wheels whose selections are tracked in the select
 * fields and written as a zero-padded date when confirmed. The day list depends on the year, month
 * and calendar type, so every change to one of those goes through updateDays. When a type listener
 * is set, a radio group switches the month and day labels between Gregorian and lunar, and confirm
 * reports the type before writing the text. Shared lists back the adapters, and text sizes follow
 * the centred item.
 */
package com.norvolor.qinqingbao.ui.datepicker;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norvolor.qinqingbao.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期选择弹窗：年、月、日三个滚轮，确定后把 "yyyy-MM-dd" 写进传入的 TextView。
 * 设了 DateTypeChangeListener 时显示公历/农历切换（R.id.calendar_chocie 里第一个是公历、
 * 第二个是农历），确定时回调所选类型 "G"（公历）或 "L"（农历）；农历时写入的是农历的
 * 年月日数字，由调用方换算。
 */
public class PopUtil {
	/**
	 * The year wheel index is year minus MIN_YEAR, so 1985 sits at index 85 and the wheel has 201
	 * entries.
	 */
	private static final int MIN_YEAR = 1900;
	private static final int MAX_YEAR = 2100;
	private static final String[] LUNAR_MONTHS = { "正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月",
			"十月", "冬月", "腊月" };
	/**
	 * Indexed by day / 10 and day % 10; the multiples of ten are handled separately in lunarDay.
	 */
	private static final String[] LUNAR_DAY_TENS = { "初", "十", "廿", "三" };
	private static final String[] LUNAR_DAY_UNITS = { "十", "一", "二", "三", "四", "五", "六", "七", "八", "九" };
	/** 农历月只有大小月之分，最多 30 天 */
	private static final int LUNAR_MONTH_DAYS = 30;

	private View view;
	private Context context;
	private PopupWindow popup;
	private TextView txt_cancel, txt_ensure;
	private RadioGroup calendarChoice;
	private WheelView wvYear;
	private WheelView wvMonth;
	private WheelView wvDay;
	private ArrayList<String> arry_years = new ArrayList<String>();
	private ArrayList<String> arry_months = new ArrayList<String>();
	private ArrayList<String> arry_days = new ArrayList<String>();
	private CalendarTextAdapter mYearAdapter;
	private CalendarTextAdapter mMonthAdapter;
	private CalendarTextAdapter mDayAdapter;
	private int maxTextSize = 24;
	private int minTextSize = 14;

	/** 选中的年、月（1–12）、日（1 起） */
	private int selectYear;
	private int selectMonth;
	private int selectDay;
	/** "G" 公历，"L" 农历 */
	private String dateType = "G";
	private TextView textView;
	private DateTypeChangeListener dateTypeChangeListener;

	public interface DateTypeChangeListener {
		/**
		 * @param type "G" 公历，"L" 农历
		 */
		void typeChange(String type);
	}

	/**
	 * month 为 1–12。year、month、day 都为 0 时取今天。
	 */
	public PopUtil(Context context, TextView textView, int year, int month, int day) {
		this.context = context;
		this.textView = textView;
		// All three values being zero means "today". Calendar.MONTH starts at 0, hence the +1.
		if (year == 0 && month == 0 && day == 0) {
			Calendar calendar = Calendar.getInstance();
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH) + 1;
			day = calendar.get(Calendar.DAY_OF_MONTH);
		}
		// The year and month are clamped here. The day is only given a lower bound now; its upper
		// bound depends on the month length and is applied in showPopWindow after initDays.
		selectYear = Math.max(MIN_YEAR, Math.min(MAX_YEAR, year));
		selectMonth = Math.max(1, Math.min(12, month));
		selectDay = Math.max(1, day);
	}

	public void setDateTypeChangeListener(DateTypeChangeListener dateTypeChangeListener) {
		this.dateTypeChangeListener = dateTypeChangeListener;
	}

	public void showPopWindow(View parent) {
		view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_date,
				null);
		popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		wvYear = (WheelView) view.findViewById(R.id.year);
		wvMonth = (WheelView) view.findViewById(R.id.mouth);
		wvDay = (WheelView) view.findViewById(R.id.day);
		txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
		txt_ensure = (TextView) view.findViewById(R.id.txt_ensure);
		calendarChoice = (RadioGroup) view.findViewById(R.id.calendar_chocie);
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		// 有背景 popup 才会在点外面、按返回键时消失
		popup.setBackgroundDrawable(new ColorDrawable(0x0000));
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
				if (dateTypeChangeListener != null) {
					dateTypeChangeListener.typeChange(dateType);
				}
				// Locale.US keeps the digits ASCII whatever the device locale. For example, 2000,
				// 3 and 5 give "2000-03-05".
				textView.setText(String.format(Locale.US, "%04d-%02d-%02d", selectYear, selectMonth, selectDay));
			}
		});

		// 只有关心公历/农历的调用方才给切换
		if (dateTypeChangeListener == null) {
			calendarChoice.setVisibility(View.GONE);
		} else {
			calendarChoice.setVisibility(View.VISIBLE);
			// The check happens before the listener is attached, so the initial selection fires no
			// callback. Later callbacks come only from user taps, after the adapters below exist.
			calendarChoice.check(calendarChoice.getChildAt(0).getId());
			calendarChoice.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// The position of the checked child decides the type: index 1 is lunar, and
					// any other index is Gregorian.
					boolean lunar = group.indexOfChild(group.findViewById(checkedId)) == 1;
					dateType = lunar ? "L" : "G";
					// The month list keeps 12 entries and only its labels change, so the month
					// wheel position and selectMonth stay valid.
					initMonths();
					mMonthAdapter.notifyDataChangedEvent();
					setTextviewSize(arry_months.get(selectMonth - 1), mMonthAdapter);
					updateDays();
				}
			});
		}

		initYears();
		mYearAdapter = new CalendarTextAdapter(context, arry_years, selectYear - MIN_YEAR, maxTextSize, minTextSize);
		wvYear.setVisibleItems(5);
		wvYear.setViewAdapter(mYearAdapter);
		wvYear.setCurrentItem(selectYear - MIN_YEAR);

		initMonths();
		mMonthAdapter = new CalendarTextAdapter(context, arry_months, selectMonth - 1, maxTextSize, minTextSize);
		wvMonth.setVisibleItems(5);
		// Months and days wrap around, but years do not, so the year wheel stops at 1900 and 2100.
		wvMonth.setCyclic(true);
		wvMonth.setViewAdapter(mMonthAdapter);
		wvMonth.setCurrentItem(selectMonth - 1);

		initDays();
		// Caps the requested day at the month length. For example, asking for day 31 in a 28-day
		// February leaves 28.
		selectDay = Math.min(selectDay, arry_days.size());
		mDayAdapter = new CalendarTextAdapter(context, arry_days, selectDay - 1, maxTextSize, minTextSize);
		wvDay.setVisibleItems(5);
		wvDay.setCyclic(true);
		wvDay.setViewAdapter(mDayAdapter);
		wvDay.setCurrentItem(selectDay - 1);

		// Listeners are added after the initial setCurrentItem calls, so positioning the wheels at
		// startup triggers no callbacks.
		wvYear.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				selectYear = MIN_YEAR + newValue;
				setTextviewSize(arry_years.get(newValue), mYearAdapter);
				updateDays();
			}
		});
		wvMonth.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				selectMonth = newValue + 1;
				setTextviewSize(arry_months.get(newValue), mMonthAdapter);
				updateDays();
			}
		});
		wvDay.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				selectDay = newValue + 1;
				setTextviewSize(arry_days.get(newValue), mDayAdapter);
			}
		});
		OnWheelScrollListener sizeOnFinish = new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// 停稳后再按正中的那一项调一次字号
				CalendarTextAdapter adapter = wheel == wvYear ? mYearAdapter
						: wheel == wvMonth ? mMonthAdapter : mDayAdapter;
				// getItemText is protected in the base class, but this class shares its package,
				// so it can call it; the lists hold only Strings.
				setTextviewSize((String) adapter.getItemText(wheel.getCurrentItem()), adapter);
			}
		};
		wvYear.addScrollingListener(sizeOnFinish);
		wvMonth.addScrollingListener(sizeOnFinish);
		wvDay.addScrollingListener(sizeOnFinish);

		popup.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private void initYears() {
		arry_years.clear();
		for (int i = MIN_YEAR; i <= MAX_YEAR; i++) {
			arry_years.add(i + "年");
		}
	}

	private void initMonths() {
		arry_months.clear();
		for (int i = 1; i <= 12; i++) {
			// Lunar mode uses the fixed month names; Gregorian mode uses numbered months such as
			// "3月".
			arry_months.add("L".equals(dateType) ? LUNAR_MONTHS[i - 1] : i + "月");
		}
	}

	/**
	 * 公历按所选年月的天数，农历固定 30 天。
	 */
	private void initDays() {
		arry_days.clear();
		if ("L".equals(dateType)) {
			for (int i = 1; i <= LUNAR_MONTH_DAYS; i++) {
				arry_days.add(lunarDay(i));
			}
		} else {
			Calendar calendar = Calendar.getInstance();
			// clear drops the current time fields before the year and month are set.
			// getActualMaximum then gives the true month length, for example 29 for a leap-year
			// February.
			calendar.clear();
			calendar.set(selectYear, selectMonth - 1, 1);
			int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			for (int i = 1; i <= days; i++) {
				arry_days.add(i + "日");
			}
		}
	}

	/**
	 * 农历日名：初一…初十、十一…二十、廿一…三十。
	 */
	private static String lunarDay(int day) {
		if (day == 10) {
			return "初十";
		}
		if (day == 20) {
			return "二十";
		}
		if (day == 30) {
			return "三十";
		}
		// For example, day 23 gives index 2 and 3, producing 廿三; day 5 gives 0 and 5, producing
		// 初五.
		return LUNAR_DAY_TENS[day / 10] + LUNAR_DAY_UNITS[day % 10];
	}

	/**
	 * 年、月或历法变了：重建日列表，所选的日超出新的天数时退到最后一天。
	 */
	private void updateDays() {
		int oldCount = arry_days.size();
		String oldFirst = arry_days.isEmpty() ? null : arry_days.get(0);
		initDays();
		// Skips rebuilding when neither the length nor the first label changed. For example,
		// moving from January to March (both 31 days) leaves the day wheel untouched.
		if (arry_days.size() == oldCount && arry_days.get(0).equals(oldFirst)) {
			return;
		}
		// The wheel's resetItems clamps its current item into the new range without notifying
		// listeners. For example, day 31 followed by a switch to a 30-day month leaves the wheel
		// at index 29. That is why selectDay is read back from the wheel.
		mDayAdapter.notifyDataChangedEvent();
		selectDay = wvDay.getCurrentItem() + 1;
		setTextviewSize(arry_days.get(selectDay - 1), mDayAdapter);
	}

	/**
	 * 文字等于 curriteItemText 的项用 maxTextSize，其余用 minTextSize。
	 */
	private void setTextviewSize(String curriteItemText, CalendarTextAdapter adapter) {
		// Matches by text, so every cached view showing that label is enlarged and all others are
		// shrunk.
		ArrayList<View> arrayList = adapter.getTestViews();
		for (int i = 0; i < arrayList.size(); i++) {
			TextView textvew = (TextView) arrayList.get(i);
			if (curriteItemText.equals(textvew.getText().toString())) {
				textvew.setTextSize(maxTextSize);
			} else {
				textvew.setTextSize(minTextSize);
			}
		}
	}

	/**
	 * 文字列表的滚轮适配器，每项用 item_birth_year，文字在 tempValue。
	 */
	private class CalendarTextAdapter extends AbstractWheelTextAdapter {
		ArrayList<String> list;

		protected CalendarTextAdapter(Context context, ArrayList<String> list, int currentItem, int maxsize,
				int minsize) {
			super(context, R.layout.item_birth_year, 0, currentItem, maxsize, minsize);
			this.list = list;
			setItemTextResource(R.id.tempValue);
		}

		@Override
		public int getItemsCount() {
			return list.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return list.get(index);
		}

		@Override
		public Object getItems(int currentItem) {
			return list.get(currentItem);
		}
	}
}
