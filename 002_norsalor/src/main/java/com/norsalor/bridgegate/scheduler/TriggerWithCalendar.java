package com.norsalor.bridgegate.scheduler;

import org.quartz.Trigger;

/**
 * A schedule's Quartz trigger and the calendar of excluded times it needs (null when none).
 */
public class TriggerWithCalendar {
	public Trigger trigger;
	/**
	 * This is the Quartz calendar type, not java.util.Calendar.
	 */
	public org.quartz.Calendar calendar;

	public TriggerWithCalendar(Trigger trigger, org.quartz.Calendar calendar) {
		this.trigger = trigger;
		this.calendar = calendar;
	}
}
