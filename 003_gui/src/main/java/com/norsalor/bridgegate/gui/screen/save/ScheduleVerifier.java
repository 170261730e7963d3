package com.norsalor.bridgegate.gui.screen.save;

import com.norsalor.bridgegate.scheduler.Schedule;
import com.norsalor.bridgegate.warnings.Warning;
import com.norsalor.bridgegate.warnings.WarningFactory;

import java.util.ArrayList;

/**
 * Checks the timing of a schedule before it is saved, against what the scheduler needs to build
 * its trigger: an interval unit; a positive quantity for repeating units; a time of day for the
 * day-based units and for a single run; and a start date not after the end date. Real-time
 * schedules have no timing and are not checked.
 */
public class ScheduleVerifier {

	public static ArrayList<Warning> verify(Schedule schedule) {
		ArrayList<Warning> warnings = new ArrayList<Warning>();
		// Real-time schedules always get an empty list.
		if (schedule.isRealTime()) {
			return warnings;
		}
		WarningFactory wf = new WarningFactory();
		// The unit comparison ignores case, and a null unit counts as missing.
		String unit = schedule.getIntervalUnit() == null ? "" : schedule.getIntervalUnit().toUpperCase();
		if (unit.isEmpty()) {
			warnings.add(warning(wf, 4003, schedule));
		} else if (!"ONCE".equals(unit) && !"ADVANCED".equals(unit)) {
			if (schedule.getIntervalQty() == 0) {
				warnings.add(warning(wf, 4001, schedule));
			} else if (schedule.getIntervalQty() < 0) {
				warnings.add(warning(wf, 4002, schedule));
			}
		}
		boolean dayBased = "DAY".equals(unit) || "WEEK".equals(unit) || "MONTH".equals(unit) || "YEAR".equals(unit)
				|| "ONCE".equals(unit);
		// Either a time or a run time is enough.
		if (dayBased && schedule.getTime() == null && schedule.getRunTime() == null) {
			warnings.add(warning(wf, 4004, schedule));
		}
		// Checked only when both dates are set, and equal dates pass. All problems are collected,
		// not just the first.
		if (schedule.getStartDate() != null && schedule.getEndDate() != null
				&& schedule.getStartDate().after(schedule.getEndDate())) {
			warnings.add(warning(wf, 4007, schedule));
		}
		return warnings;
	}

	private static Warning warning(WarningFactory wf, int code, Schedule schedule) {
		return wf.createWarning(code, WarningFactory.SCHEDULE, schedule.getName(), schedule.getWfGroup());
	}
}
