/*
 * Wraps an SWT calendar-style DateTime in an undecorated tool shell that stays on top. Each
 * Selection builds a fresh Calendar from the widget and hands it to the registered listeners in
 * the order they were added. open() runs its own event loop on the given display until the shell
 * is disposed, so listeners and setDate belong before the call to open.
 */
package com.norsalor.bridgegate.gui.utils.swtcalendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * A small calendar window at the given screen position. Every date the user picks is passed to
 * the listeners; a double click or Enter, Escape, or leaving the window closes it. open() returns
 * when it is closed.
 */
public class SWTCalendarDialog {

	private final Display display;
	private final Shell shell;
	private final DateTime calendar;
	private final List<SWTCalendarListener> listeners = new ArrayList<SWTCalendarListener>();

	public SWTCalendarDialog(Display display, int x, int y) {
		this.display = display;
		shell = new Shell(display, SWT.ON_TOP | SWT.TOOL);
		shell.setLayout(new FillLayout());
		shell.setLocation(x, y);
		calendar = new DateTime(shell, SWT.CALENDAR);
		// Arrow keys and single clicks fire Selection too, so listeners may hear several dates
		// before the window closes.
		calendar.addListener(SWT.Selection, e -> fireDateChanged());
		calendar.addListener(SWT.DefaultSelection, e -> shell.dispose());
		calendar.addListener(SWT.Traverse, e -> {
			if (e.detail == SWT.TRAVERSE_ESCAPE) {
				shell.dispose();
			}
		});
		shell.addListener(SWT.Deactivate, e -> shell.dispose());
		shell.pack();
	}

	public void addDateChangedListener(SWTCalendarListener listener) {
		listeners.add(listener);
	}

	public void setDate(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// DateTime counts months from zero like Calendar.MONTH, so the month passes through
		// unchanged.
		calendar.setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	public Calendar getCalendar() {
		Calendar c = Calendar.getInstance();
		// clear() zeroes the time fields, so the result is midnight of the picked day in the
		// default time zone, not the current time of day.
		c.clear();
		c.set(calendar.getYear(), calendar.getMonth(), calendar.getDay());
		return c;
	}

	private void fireDateChanged() {
		SWTCalendarEvent event = new SWTCalendarEvent(getCalendar());
		for (SWTCalendarListener listener : listeners) {
			listener.dateChanged(event);
		}
	}

	public void open() {
		shell.open();
		// Blocks the caller while still dispatching its events; disposal by any of the closing
		// listeners ends the loop.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}
}
