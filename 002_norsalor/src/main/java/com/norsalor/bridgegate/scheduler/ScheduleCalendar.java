package com.norsalor.bridgegate.scheduler;

import java.io.Serializable;

/**
 * A shared Quartz calendar of an account (stored as "account/calendar") that schedules can use.
 */
public class ScheduleCalendar implements Serializable, Comparable<ScheduleCalendar> {
	private static final long serialVersionUID = 1L;

	private String accountName;
	private String calendarName;
	private String description;

	public String getAccountName() { return accountName; }
	public void setAccountName(String accountName) { this.accountName = accountName; }
	public String getCalendarName() { return calendarName; }
	public void setCalendarName(String calendarName) { this.calendarName = calendarName; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }

	@Override
	public String toString() {
		// This "account/calendar" text is also the sort key used by compareTo, so changing its
		// form changes the ordering.
		return accountName + "/" + calendarName;
	}

	/** Ordered by account, then calendar name, as in "account/calendar". */
	@Override
	public int compareTo(ScheduleCalendar other) {
		// The order is case-sensitive string order. A null name becomes the text "null", and a
		// null other throws NullPointerException.
		return toString().compareTo(other.toString());
	}
}
