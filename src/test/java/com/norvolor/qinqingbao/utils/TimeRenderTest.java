/*
 * Checks that TimeRender parses and formats the server's date-time pattern, and that it refuses a
 * date without its time.
 */
package com.norvolor.qinqingbao.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.ParseException;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Chat times are written and read as "yyyy-MM-dd HH:mm:ss" (24-hour clock). */
@RunWith(RobolectricTestRunner.class)
public class TimeRenderTest {

	@Test
	public void timesRoundTripInTheServerPattern() throws Exception {
		Calendar c = Calendar.getInstance();
		// 29 February 2024 exists only because 2024 is a leap year. Hour 13 must come back as
		// HOUR_OF_DAY 13, which a 12-hour field would not give.
		c.setTime(TimeRender.ConverToDate("2024-02-29 13:05:09"));
		assertEquals(2024, c.get(Calendar.YEAR));
		assertEquals(Calendar.FEBRUARY, c.get(Calendar.MONTH));
		assertEquals(29, c.get(Calendar.DAY_OF_MONTH));
		assertEquals(13, c.get(Calendar.HOUR_OF_DAY));
		assertEquals(5, c.get(Calendar.MINUTE));
		assertEquals(9, c.get(Calendar.SECOND));

		String now = TimeRender.getDate();
		assertTrue(now, now.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
		// Formatting the current time and parsing it back must land within 2 s of the clock. The
		// text drops milliseconds, so up to 999 ms are lost, plus the time between the two calls.
		long drift = Math.abs(TimeRender.ConverToDate(now).getTime() - System.currentTimeMillis());
		assertTrue("drift " + drift, drift < 2000);
	}

	@Test
	public void aDateWithoutItsTimeIsRefused() {
		// A text without its time part must throw ParseException; fail is reached only if it
		// parses.
		try {
			TimeRender.ConverToDate("2024-02-29");
			fail("parsed a date without a time");
		} catch (ParseException expected) {
		}
	}
}
