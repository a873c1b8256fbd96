/*
 * Converts a Gregorian date to a lunar date. It counts the days since the lunar base date, then
 * removes whole lunar years and months using the lengths LunarCalendar reports. The constructor
 * does all the work, and the getters and formatters only read the four resulting fields.
 */
package com.norvolor.qinqingbao.utils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 公历日期对应的农历日期（农历 1900-2100 年，数据见 LunarCalendar）
 */
public class Lunar {

	private static final String[] GAN = { "甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸" };
	private static final String[] ZHI = { "子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥" };
	private static final String[] MONTH_NAME = { "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊" };
	private static final String[] DAY_TEN = { "初", "十", "廿", "三" };
	private static final String[] DAY_NUM = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };

	private int year;
	private int month;
	private int day;
	private boolean leap;

	/**
	 * @param solar 公历日期，只取其年月日
	 */
	public Lunar(Calendar solar) {
		// Calendar.MONTH is 0-based and is passed on unchanged, which is the form daysBetweenBase
		// expects.
		int offset = daysBetweenBase(solar.get(Calendar.YEAR), solar.get(Calendar.MONTH),
				solar.get(Calendar.DAY_OF_MONTH));
		int y = LunarCalendar.MIN_YEAR;
		int daysOfYear = LunarCalendar.yearDays(y);
		while (offset >= daysOfYear) {
			offset -= daysOfYear;
			y++;
			daysOfYear = LunarCalendar.yearDays(y);
		}
		year = y;
		int leapMonth = LunarCalendar.leapMonth(y);
		leap = false;
		int m = 1;
		while (true) {
			int days = LunarCalendar.monthDays(y, m);
			if (offset < days) {
				break;
			}
			offset -= days;
			// A leap month follows the regular month with the same number, so its days are tried
			// only after month m has been passed. A date inside it keeps month = m and sets leap.
			if (m == leapMonth) {
				days = LunarCalendar.leapDays(y);
				if (offset < days) {
					leap = true;
					break;
				}
				offset -= days;
			}
			m++;
		}
		month = m;
		// offset is now 0-based within the month, so offset 0 is day 1.
		day = offset + 1;
	}

	/** 公历 y-(m+1)-d 距农历 1900 年正月初一（公历 1900-01-31）的天数 */
	private static int daysBetweenBase(int y, int m, int d) {
		// Both calendars are in UTC and cleared to midnight, so the difference has no
		// daylight-saving hour and divides into whole days exactly.
		TimeZone utc = TimeZone.getTimeZone("UTC");
		Calendar base = new GregorianCalendar(utc);
		base.clear();
		base.set(LunarCalendar.BASE_YEAR, LunarCalendar.BASE_MONTH, LunarCalendar.BASE_DAY);
		Calendar date = new GregorianCalendar(utc);
		date.clear();
		date.set(y, m, d);
		return (int) ((date.getTimeInMillis() - base.getTimeInMillis()) / (24L * 60 * 60 * 1000));
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	public boolean isLeap() {
		return leap;
	}

	/**
	 * 农历日期的数字形式 "yyyy-MM-dd"，例如公历 2024-02-10 得到 "2024-01-01"。
	 * 闰月与该月同号（闰四月也写作 04）。
	 */
	public String toFormatString() {
		return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
	}

	/**
	 * 农历日期的中文写法，例如公历 2024-02-10 得到 "甲辰年正月初一"，闰月写作 "闰四月"。
	 */
	@Override
	public String toString() {
		return GAN[(year - 4) % 10] + ZHI[(year - 4) % 12] + "年" + (leap ? "闰" : "") + MONTH_NAME[month - 1] + "月"
				+ dayName(day);
	}

	/**
	 * Days 10, 20 and 30 are handled separately because day % 10 - 1 would be -1. Otherwise 15
	 * gives 十 + 五 and 21 gives 廿 + 一.
	 */
	private static String dayName(int day) {
		if (day == 10) {
			return "初十";
		}
		if (day == 20) {
			return "二十";
		}
		if (day == 30) {
			return "三十";
		}
		return DAY_TEN[day / 10] + DAY_NUM[day % 10 - 1];
	}
}
