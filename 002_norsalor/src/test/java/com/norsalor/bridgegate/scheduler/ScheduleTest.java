/*
 * Checks three things about Schedule: its key string round-trips through ScheduleKey even when the
 * name has a slash, the time-window check handles a window that crosses midnight and an end date,
 * and misfire names are normalised.
 */
package com.norsalor.bridgegate.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

class ScheduleTest {

	private static Calendar at(int hour, int minute) {
		// All times fall on one day, so only the hour and minute differ between calls.
		return new GregorianCalendar(2024, Calendar.MARCH, 5, hour, minute);
	}

	@Test
	void keyStringRoundTripsThroughScheduleKey() {
		Schedule s = new Schedule();
		s.setAccountName("acct");
		s.setWfGroup("grp");
		s.setName("nightly/run");
		ScheduleKey key = new ScheduleKey(s.getKeyString());
		assertEquals("acct", key.getAccountName());
		assertEquals("grp", key.getWorkflowGroup());
		assertEquals("nightly/run", key.getScheduleName());
		assertEquals(s.getKey(), key);
	}

	@Test
	void runsOnlyInsideItsTimeWindow() {
		Schedule s = new Schedule();
		s.setTime(at(8, 0));
		s.setEndTime(at(17, 30));
		assertTrue(s.isScheduleRunningWithinTime(at(12, 0)));
		assertFalse(s.isScheduleRunningWithinTime(at(18, 0)));
		// A start after the end means the window wraps past midnight: 22:00 to 02:00 includes
		// 01:00 but not 12:00.
		s.setTime(at(22, 0));
		s.setEndTime(at(2, 0));
		assertTrue(s.isScheduleRunningWithinTime(at(1, 0)));
		assertFalse(s.isScheduleRunningWithinTime(at(12, 0)));
		// An end date at midnight of that same day puts even 23:00, inside the wrapped window,
		// outside.
		s.setEndDate(at(0, 0));
		assertFalse(s.isScheduleRunningWithinTime(at(23, 0)));
	}

	@Test
	void misfireInstructionsAreNormalised() {
		Schedule s = new Schedule();
		assertEquals("MISFIRE_INSTRUCTION_DO_NOTHING", s.getMisfireInstructionCore(" do_nothing "));
		assertEquals("MISFIRE_INSTRUCTION_FIRE_ONCE_NOW", s.getMisfireInstructionCore("MISFIRE_INSTRUCTION_FIRE_ONCE_NOW"));
		assertEquals(Schedule.MISFIRE_SMART_POLICY, s.getMisfireInstructionCore("unknown"));
		assertEquals(Schedule.MISFIRE_SMART_POLICY, s.getMisfireInstructionCore(null));
	}
}
