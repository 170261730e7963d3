/*
 * Carries the Calendar built by SWTCalendarDialog.getCalendar, stored once and returned as the
 * same reference.
 */
package com.norsalor.bridgegate.gui.utils.swtcalendar;

import java.util.Calendar;

/**
 * The date picked in an SWTCalendarDialog.
 */
public class SWTCalendarEvent {

	private final Calendar calendar;

	public SWTCalendarEvent(Calendar calendar) {
		this.calendar = calendar;
	}

	public Calendar getCalendar() {
		return calendar;
	}
}
