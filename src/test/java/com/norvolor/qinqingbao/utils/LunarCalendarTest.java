package com.norvolor.qinqingbao.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The lunar calendar of the reminders: a solar date gives its lunar date, a lunar date its solar one. */
@RunWith(RobolectricTestRunner.class)
public class LunarCalendarTest {

	private static Lunar lunar(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		c.set(year, month - 1, day);
		return new Lunar(c);
	}

	@Test
	public void solarToLunarTextAndBack() {
		assertEquals("甲辰年正月初一", lunar(2024, 2, 10).toString());
		assertEquals("2024-01-01", lunar(2024, 2, 10).toFormatString());
		assertEquals("乙巳年腊月廿九", lunar(2026, 2, 16).toString());
		assertArrayEquals(new int[] { 2024, 2, 10 }, LunarCalendar.lunarToSolar(2024, 1, 1, false));
		assertArrayEquals(new int[] { 2026, 2, 16 }, LunarCalendar.lunarToSolar(2025, 12, 29, false));
	}

	@Test
	public void leapMonthFollowsItsMonth() {
		// 2023 has a leap second month: 2023-03-22 is its first day, the second month began 2023-02-20
		assertEquals("癸卯年闰二月初一", lunar(2023, 3, 22).toString());
		assertEquals("2023-02-01", lunar(2023, 3, 22).toFormatString());
		assertEquals("癸卯年三月初一", lunar(2023, 4, 20).toString());
		assertArrayEquals(new int[] { 2023, 3, 22 }, LunarCalendar.lunarToSolar(2023, 2, 1, true));
		assertArrayEquals(new int[] { 2023, 2, 20 }, LunarCalendar.lunarToSolar(2023, 2, 1, false));
		assertArrayEquals(new int[] { 2023, 4, 20 }, LunarCalendar.lunarToSolar(2023, 3, 1, false));
	}
}
