package com.norsalor.bridgegate.gui.utils.swtcalendar;

/**
 * Told each time the user picks another date in an SWTCalendarDialog.
 */
public interface SWTCalendarListener {

	/**
	 * Called on the UI thread, once per Selection event of the calendar.
	 */
	void dateChanged(SWTCalendarEvent calendarEvent);
}
