/*
 * Looks up a star sign and a zodiac animal for a Date by indexing fixed arrays with fields read
 * through a default-zone Calendar.
 */
package com.norvolor.qinqingbao.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具：由生日取星座和生肖
 */
public class DateUtil {

	// 每月中后一个星座开始的日子（1 月 20 日起为水瓶座，2 月 19 日起为双鱼座……）
	private static final int[] CONSTELLATION_START_DAY = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };
	private static final String[] CONSTELLATIONS = { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
			"巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座" };
	// 公元 4 年为鼠年
	private static final String[] ZODIACS = { "鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪" };

	/**
	 * 星座，如 "白羊座"
	 */
	public static String getConstellation(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// MONTH is 0-based: March 21 gives month 2 and day 21, which is not below 21, so index 3,
		// 白羊座.
		return day < CONSTELLATION_START_DAY[month] ? CONSTELLATIONS[month] : CONSTELLATIONS[month + 1];
	}

	/**
	 * 生肖，如 "鼠"，按公历年份计算
	 */
	public static String getZodica(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int year = calendar.get(Calendar.YEAR);
		// Adding 12 before the second modulo keeps years before 4 non-negative; 2024 gives 2020 %
		// 12 = 4, 龙.
		return ZODIACS[((year - 4) % 12 + 12) % 12];
	}
}
