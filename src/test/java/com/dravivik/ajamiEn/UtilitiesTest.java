/*
 * Checks Utilities' timer text, progress percentage and progress-to-milliseconds conversions on
 * zero, boundary and sample values.
 */
package com.dravivik.ajamiEn;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilitiesTest {
	private final Utilities utils = new Utilities();

	@Test
	public void timerTextPercentageAndBackToMilliseconds() {
		assertEquals("0:00", utils.milliSecondsToTimer(0));
		assertEquals("1:05", utils.milliSecondsToTimer(65000));
		assertEquals("12:59", utils.milliSecondsToTimer(779999));
		// 3725000 ms is 1 h 2 min 5 s: the minutes stay unpadded and the seconds keep two digits.
		assertEquals("1:2:05", utils.milliSecondsToTimer(3725000));

		assertEquals(25, (int) utils.getProgressPercentage(15000, 60000));
		assertEquals(100, (int) utils.getProgressPercentage(60000, 60000));
		// A zero total gives 0 rather than failing.
		assertEquals(0, (int) utils.getProgressPercentage(0, 0));

		assertEquals(30000, utils.progressToTimer(50, 60000));
		// 99% of 60000 gives 59400.
		assertEquals(59400, utils.progressToTimer(99, 60000));
		assertEquals(0, utils.progressToTimer(0, 60000));
	}
}
