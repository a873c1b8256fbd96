/*
 * Fills a list with swipeable rows, one per Remind, each wrapped in a custom ScrollView that
 * reports slides to the listener passed in by the caller. getView picks the icon, title and date
 * label from the reminder type. When the date type is not "G", it turns the stored Gregorian date
 * into lunar text through Lunar. It also shows an HTML countdown that getCountDown builds from the
 * alarm time. A tap on a row's delete icon goes to the OnDeleteListener set through
 * setDeleteListener, if one is set, along with the row's position and the backing list.
 */
package com.norvolor.qinqingbao.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.bean.Remind;
import com.norvolor.qinqingbao.ui.ScrollView;
import com.norvolor.qinqingbao.utils.Lunar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ScrollListViewAdapter extends BaseAdapter {

	private List<Remind> list;
	private Context context;
	private ScrollView.OnSlideListener onSlideListener;
	private LayoutInflater inflater;
	private OnDeleteListener deleteListener;
	/**
	 * Shared by GString2LString, which parses only a date, so callers must pass a "yyyy-MM-dd"
	 * string.
	 */
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd");

	public ScrollListViewAdapter(Context context, List<Remind> list,
			ScrollView.OnSlideListener onSlideListener) {
		this.list = list;
		this.context = context;
		this.onSlideListener = onSlideListener;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Only swaps the reference; as with any BaseAdapter, the rows do not refresh until
	 * notifyDataSetChanged is called.
	 */
	public void setList(List<Remind> list) {
		this.list = list;
	}

	public static class ViewHolder {
		ScrollView scrollView;
		ImageView imageView;
		ImageView delImage;
		TextView titleTxt;
		TextView markTxt;
		TextView countDownTxt;

		public ViewHolder(View view) {
			this.scrollView = (ScrollView) view;
			this.imageView = (ImageView) view
					.findViewById(R.id.scrollview_content_icon);
			this.delImage = (ImageView) view.findViewById(R.id.scroll_delete);
			this.titleTxt = (TextView) view
					.findViewById(R.id.scrollview_content_title);
			this.markTxt = (TextView) view
					.findViewById(R.id.scrollview_content_markdata);
			this.countDownTxt = (TextView) view
					.findViewById(R.id.scrollview_content_countdown);

		}
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view never asks getItem or getView for a row.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 公历转阴历
	 * 
	 * @param gString
	 * @return
	 */
	public String GString2LString(String gString) {
		String dateString = gString;
		Date formatDate = null;
		try {
			formatDate = simpleDateFormat.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar calendar = Calendar.getInstance();
		// Date.getYear counts from 1900, so 1900 is added back; Date.getMonth is zero-based, the
		// same base Calendar.set expects, so the month passes through unchanged before Lunar
		// converts the day.
		int year = formatDate.getYear() + 1900;
		int month = formatDate.getMonth();
		int date = formatDate.getDate();
		calendar.set(year, month, date);
		Lunar lunar = new Lunar(calendar);
		return lunar.toFormatString();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ScrollView scrollView = (ScrollView) convertView;
		ViewHolder holder = null;
		if (scrollView == null) {
			// With a null root, inflate returns the inflated RelativeLayout itself without
			// attaching it; it is then wrapped in a fresh ScrollView.
			RelativeLayout layout = (RelativeLayout) inflater.inflate(
					R.layout.scrollview_content_layout, scrollView);
			scrollView = new ScrollView(context);
			scrollView.setContentLayout(layout);
			// The holder is built after setContentLayout because its lookups search the ScrollView
			// for the content views; it is stored as the tag so recycled rows skip those lookups.
			holder = new ViewHolder(scrollView);
			scrollView.setOnSlideListener(onSlideListener);
			scrollView.setTag(holder);
		} else {
			holder = (ViewHolder) scrollView.getTag();
		}
		// "B" rows show the birth user's name and "M" and "T" rows show the mark detail; "B" and
		// "M" format the mark date, while "T" formats the alarm time.
		if (list.get(position).getRemindType().equals("B")) {
			holder.imageView.setImageResource(R.drawable.birthday_icon);
			holder.titleTxt.setText(list.get(position).getBirthUserName());
			if (list.get(position).getMarkDateType().equals("G"))// 公历
				holder.markTxt.setText(list.get(position).getMarkDate()
						+ "(公历)");
			else
				// 阴历
				holder.markTxt.setText(GString2LString(list.get(position)
						.getMarkDate()) + "(农历)");
		} else if (list.get(position).getRemindType().equals("M")) {
			holder.imageView.setImageResource(R.drawable.memorial_icon);
			holder.titleTxt.setText(list.get(position).getMarkDetail());
			if (list.get(position).getMarkDateType().equals("G"))// 公历
				holder.markTxt.setText(list.get(position).getMarkDate()
						+ "(公历)");
			else
				// 阴历
				holder.markTxt.setText(GString2LString(list.get(position)
						.getMarkDate()) + "(农历)");
		} else if (list.get(position).getRemindType().equals("T")) {
			holder.imageView.setImageResource(R.drawable.wait_icon);
			holder.titleTxt.setText(list.get(position).getMarkDetail());
			if (list.get(position).getAlarmTimeType().equals("G"))// 公历
				holder.markTxt.setText(list.get(position).getAlarmTime()
						+ "(公历)");
			else
				// 阴历
				{
					// Alarm times hold a date and a time separated by a space; only the date part
					// goes through the lunar conversion, and the time is appended unchanged.
					String[] time = list.get(position).getAlarmTime()
							.split(" ");
					holder.markTxt.setText(GString2LString(time[0]) + " "
							+ time[1] + "(农历)");
				}
		}
		// The countdown always uses the alarm time, whatever the reminder type, and Html.fromHtml
		// turns its font tags into styled text.
		holder.countDownTxt.setText(Html.fromHtml(getCountDown(list
				.get(position).getAlarmTime())));
		// A new listener is attached on every bind, so a recycled row reports its current position
		// rather than the one it was created for.
		holder.delImage.setOnClickListener(new View.OnClickListener() {// 删除按钮

					@Override
					public void onClick(View v) {
						if (deleteListener != null)
							deleteListener.doDelete(position, list);
					}
				});
		return scrollView;
	}

	// ===============================ScrollListView删除监听====================================
	public interface OnDeleteListener {
		/**
		 * Receives the adapter's own list together with the tapped position.
		 */
		public void doDelete(int position, List<Remind> list);
	}

	public void setDeleteListener(OnDeleteListener deleteListener) {
		this.deleteListener = deleteListener;
	}

	/**
	 * 根据时间计算出剩余倒计时
	 */
	public String getCountDown(String alertTime) {
		// 时间的计数
		String countDown = "";
		// Computes whole seconds from now until alertTime, parsed as "yyyy-MM-dd HH:mm:ss". It
		// shows the largest non-zero unit plus the next one when that is non-zero. A past time
		// gives the missed text, and a parse failure leaves countDown at its initial value.
		SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date alertDate;
		try {
			// 系统当前时间
			long systemDate = System.currentTimeMillis();
			// 结束时间
			alertDate = dfs.parse(alertTime);
			long alert = alertDate.getTime();

			long between = (alert - systemDate) / 1000;// 除以1000是为了转换成秒
			// A year is taken as 365 days. For example, 90061 seconds gives 0 years, 1 day, 1
			// hour, 1 minute and 1 second, so the day branch shows 1天1时.
			if (between >= 0) {
				// 一年
				int year = (int) (between / (24 * 60 * 60 * 365));
				int day = (int) (between % (24 * 60 * 60 * 365) / (24 * 60 * 60));
				int hour = (int) (between % (24 * 60 * 60) / (60 * 60));
				int min = (int) (between % (60 * 60) / 60);
				int second = (int) (between % 60);
				// For 31,708,800 seconds (365 + 2 days), year is 1 and day is 2, giving 1年2天; when
				// day is 0 only the year is shown, even if hours remain.
				if (year > 0) {
					if (day > 0) {
						countDown = "<font color='red'>" + year + "</font>"
								+ "<font size='10'>" + "年" + "</font>"
								+ "<font color='red'>" + day + "</font>" + "天";
					} else {
						countDown = "<font color='red'>" + year + "</font>"
								+ "<font size='10px'>年</font>";
					}
				} else if (day > 0) {
					if (hour > 0) {
						countDown = "<font color='red'>" + day + "</font>"
								+ "天" + "<font color='red'>" + hour + "</font>"
								+ "时";
					} else {
						countDown = "<font color='red'>" + day + "</font>"
								+ "天";
					}
				} else if (hour > 0) {
					if (min > 0) {
						countDown = "<font color='red'>" + hour + "</font>"
								+ "时" + "<font color='red'>" + min + "</font>"
								+ "分";
					} else {
						countDown = "<font color='red'>" + hour + "</font>"
								+ "时";
					}
				} else if (min > 0) {
					if (second > 0) {
						countDown = "<font color='red'>" + min + "</font>"
								+ "分" + "<font color='red'>" + second + "</font>"
								+ "秒";
					} else {
						countDown = "<font color='red'>" + min + "</font>"
								+ "分";
					}
				} else if (second >= 0) {
					countDown = "<font color='red'>" + second + "</font>"
							+ "秒";
				}
			} else {
				// Reached when the alarm time is earlier than now, counted in whole seconds.
				countDown = "已错过";
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return countDown;
	}
}
