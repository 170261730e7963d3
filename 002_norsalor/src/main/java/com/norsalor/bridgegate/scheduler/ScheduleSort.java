package com.norsalor.bridgegate.scheduler;

import com.norsalor.bridgegate.services.ServiceLog;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

/**
 * Orders schedules (Schedule) and service history rows (ServiceLog). The sort key is a field
 * letter and a direction: g = workflow group, s = schedule name, w = first workflow name,
 * l = last run, n = next run, p = priority; A = ascending, D = descending (e.g. "gA", "lD").
 * Missing values sort first when ascending.
 */
public class ScheduleSort implements Comparator<Object>, Serializable {
	private static final long serialVersionUID = 1L;

	private final char field;
	private final boolean descending;

	public ScheduleSort(String sortBy) {
		// A null or empty sortBy means schedule name, ascending.
		String s = sortBy == null || sortBy.isEmpty() ? "sA" : sortBy;
		this.field = s.charAt(0);
		// Only a second letter of D, in either case, sorts descending. Anything else, or no second
		// letter, sorts ascending.
		this.descending = s.length() > 1 && Character.toUpperCase(s.charAt(1)) == 'D';
	}

	@Override
	public int compare(Object a, Object b) {
		int r = compareValues(value(a), value(b));
		// Negation also moves missing values to the end when sorting descending.
		return descending ? -r : r;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static int compareValues(Comparable x, Comparable y) {
		if (x == null) {
			return y == null ? 0 : -1;
		}
		if (y == null) {
			return 1;
		}
		if (x instanceof String) {
			// Strings compare without case. Both values must be of the same type, because mixing
			// types throws ClassCastException.
			return ((String) x).compareToIgnoreCase((String) y);
		}
		return x.compareTo(y);
	}

	private Comparable<?> value(Object o) {
		if (o instanceof Schedule) {
			Schedule s = (Schedule) o;
			switch (field) {
				case 'g': return s.getWfGroup();
				case 'w': return s.getFirstWFName();
				case 'l': return time(s.getLastRunTime());
				case 'n': return time(s.getNextRunTime());
				case 'p': return s.getPriority();
				// Any unknown field letter sorts by name.
				default: return s.getName();
			}
		}
		if (o instanceof ServiceLog) {
			ServiceLog l = (ServiceLog) o;
			switch (field) {
				case 'g': return l.getWFGroup();
				case 'w': return l.getWFName();
				case 'l':
				// A log row has only one date, so it serves for both last and next run.
				case 'n': return l.getLogDate();
				default: return l.getName();
			}
		}
		// Other objects sort by their text.
		return o == null ? null : o.toString();
	}

	private static Date time(Calendar c) {
		return c == null ? null : c.getTime();
	}
}
