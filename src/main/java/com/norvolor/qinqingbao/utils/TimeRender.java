/*
 * Turns the current time into text and such text back into a Date, both with the one pattern and
 * the default time zone.
 */
package com.norvolor.qinqingbao.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具，格式 yyyy-MM-dd HH:mm:ss
 */
public class TimeRender {

	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 当前时间的文字
	 */
	public static String getDate() {
		return new SimpleDateFormat(PATTERN).format(new Date());
	}

	/**
	 * 文字转为时间
	 */
	public static Date ConverToDate(String strDate) throws ParseException {
		return new SimpleDateFormat(PATTERN).parse(strDate);
	}
}
