/*
 * Pins the edges of DateUtil's constellation and zodiac lookups with dates on either side of each
 * tested cutoff.
 */
package com.norvolor.qinqingbao.utils;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The profile's birthday rule: the constellation changes on its start day, the zodiac by the solar year. */
@RunWith(RobolectricTestRunner.class)
public class DateUtilTest {

	/**
	 * Months are 1-based here while GregorianCalendar counts from 0, hence month - 1, so day(1990,
	 * 1, 19) is 19 January.
	 */
	private static Date day(int year, int month, int day) {
		return new GregorianCalendar(year, month - 1, day).getTime();
	}

	@Test
	public void constellationStartsOnItsFirstDayAndCapricornSpansTheNewYear() {
		// Each pair straddles one start day: 19 January is still Capricorn and 20 January is
		// Aquarius. The last pair shows Capricorn starting on 22 December and still holding on 19
		// January, across the year change.
		assertEquals("摩羯座", DateUtil.getConstellation(day(1990, 1, 19)));
		assertEquals("水瓶座", DateUtil.getConstellation(day(1990, 1, 20)));
		assertEquals("双鱼座", DateUtil.getConstellation(day(1990, 3, 20)));
		assertEquals("白羊座", DateUtil.getConstellation(day(1990, 3, 21)));
		assertEquals("天秤座", DateUtil.getConstellation(day(1990, 10, 23)));
		assertEquals("天蝎座", DateUtil.getConstellation(day(1990, 10, 24)));
		assertEquals("射手座", DateUtil.getConstellation(day(1990, 12, 21)));
		assertEquals("摩羯座", DateUtil.getConstellation(day(1990, 12, 22)));
	}

	@Test
	public void zodiacFollowsTheYearInATwelveYearCycle() {
		// 1900 and 2020 are both rat years, 120 apart. 31 December 2019 to 1 January 2020 moves
		// pig to rat, so the animal turns with the calendar year, not the lunar new year.
		assertEquals("鼠", DateUtil.getZodica(day(1900, 6, 1)));
		assertEquals("马", DateUtil.getZodica(day(1990, 5, 20)));
		assertEquals("猪", DateUtil.getZodica(day(2019, 12, 31)));
		assertEquals("鼠", DateUtil.getZodica(day(2020, 1, 1)));
		// Year 3 lies 1896 years, a multiple of 12, before 1899, so it must give 1899's animal,
		// pig, one before the rat of 1900; this checks that years far below 1900 still land in the
		// cycle.
		Calendar early = new GregorianCalendar(3, Calendar.JUNE, 1);
		assertEquals("猪", DateUtil.getZodica(early.getTime()));
	}
}
