/*
 * Pins the time rules: labels drop leftover milliseconds and show hours only when present, and
 * percentages and seek positions convert both ways.
 */
package com.syravo.radhekrishnasongs;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 14: the time rules that the player's labels, bar and seek use. */
public class TimeFormatterTest {
	private final TimeFormatter formatter = new TimeFormatter();

	@Test
	public void timerShowsHoursOnlyWhenThere() {
		assertEquals("0:00", formatter.milliSecondsToTimer(0));
		// 65999 ms holds 65 whole seconds, so the spare 999 ms are dropped, giving 1:05.
		assertEquals("1:05", formatter.milliSecondsToTimer(65999));
		assertEquals("12:30", formatter.milliSecondsToTimer(750000));
		assertEquals("1:02:05", formatter.milliSecondsToTimer(3725000));
	}

	@Test
	public void progressPercentAndBack() {
		assertEquals(25, formatter.getProgressPercentage(30000, 120000));
		// A zero total is expected to give 0.
		assertEquals(0, formatter.getProgressPercentage(0, 0));
		assertEquals(90000, formatter.progressToTimer(50, 181000));
		assertEquals(181000, formatter.progressToTimer(100, 181000));
	}
}
