package com.norsalor.bridgegate.scheduler;

import com.norsalor.bridgegate.services.Service;
import com.norsalor.bridgegate.workflow.WorkflowKey;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * A schedule as older workflow templates kept it, inside the workflow (SCHEDULING element).
 * createSchedule turns it into a group Schedule running the workflow; a real-time entry becomes
 * the workflow's Service instead. DAY_OF lists week days (1-7) for WEEK units and the day of the
 * month for MONTH units.
 */
public class LegacySchedule {
	/** The date format of START_DATE and END_DATE. */
	public static final String DATE_FORMAT = "MM/dd/yyyy";

	private String accountName;
	private String wfGroup;
	private String wfName;
	private String name;
	private Calendar startDate;
	private Calendar endDate;
	private Calendar time;
	private String intervalUnit;
	private String intervalQty;
	private String dayOf;
	private boolean enabled = true;
	private boolean runConcurrent = true;
	private boolean realTime = false;

	/**
	 * Parses a date (pattern null: MM/dd/yyyy) or a time of day ("HH:mm"). Text that does not
	 * parse gives null.
	 */
	public static Timestamp getTimestampFromString(String value, String pattern) {
		if (value == null) {
			return null;
		}
		try {
			// Each call makes its own SimpleDateFormat, since the class is not thread-safe.
			// Non-lenient parsing rejects day 30 of February instead of rolling it into March.
			SimpleDateFormat fmt = new SimpleDateFormat(pattern == null ? DATE_FORMAT : pattern);
			fmt.setLenient(false);
			// Only ParseException is caught, so an invalid pattern throws
			// IllegalArgumentException. DateFormat.parse may stop before the end, so text after a
			// valid value goes unchecked.
			return new Timestamp(fmt.parse(value.trim()).getTime());
		} catch (ParseException e) {
			return null;
		}
	}

	public void setAccountName(String accountName) { this.accountName = accountName; }
	public void setWfGroup(String wfGroup) { this.wfGroup = wfGroup; }
	public String getWfName() { return wfName; }
	public void setWfName(String wfName) { this.wfName = wfName; }
	public void setName(String name) { this.name = name; }
	public void setStartDate(Calendar startDate) { this.startDate = startDate; }
	public void setEndDate(Calendar endDate) { this.endDate = endDate; }
	public void setTime(Calendar time) { this.time = time; }
	public void setIntervalUnit(String intervalUnit) { this.intervalUnit = intervalUnit; }
	public void setIntervalQty(String intervalQty) { this.intervalQty = intervalQty; }
	public void setDayOf(String dayOf) { this.dayOf = dayOf; }
	public void setEnabled(boolean enabled) { this.enabled = enabled; }
	public void setRunConcurrent(boolean runConcurrent) { this.runConcurrent = runConcurrent; }
	public boolean isRealTime() { return realTime; }
	public void setRealTime(boolean realTime) { this.realTime = realTime; }

	private String scheduleName() {
		// Without its own name, the entry takes the workflow's name, for both the Schedule and the
		// Service.
		return name != null ? name : wfName;
	}

	public Schedule createSchedule() {
		Schedule s = new Schedule();
		s.setAccountName(accountName);
		s.setWfGroup(wfGroup);
		s.setName(scheduleName());
		s.addWorkflow(new WorkflowKey(accountName, wfGroup, wfName));
		s.setStartDate(startDate);
		s.setEndDate(endDate);
		s.setTime(time);
		s.setIntervalUnit(intervalUnit);
		try {
			// A missing or non-numeric quantity becomes 0, which QuartzImplUtils raises to 1.
			s.setIntervalQty(intervalQty == null ? 0 : Integer.parseInt(intervalQty.trim()));
		} catch (NumberFormatException e) {
			s.setIntervalQty(0);
		}
		s.setEnabled(enabled);
		s.setRunConcurrent(runConcurrent);
		// For MONTH, each number overwrites the day of the month, so "1,15" keeps 15. Any other
		// unit marks week days with 1 = Sunday: "2,4,6" means Monday, Wednesday and Friday.
		// Numbers outside 1..7 are dropped by setIncludeDays.
		if (dayOf != null) {
			for (String d : dayOf.split(",")) {
				try {
					int n = Integer.parseInt(d.trim());
					if ("MONTH".equalsIgnoreCase(intervalUnit)) {
						s.setDayOfMonth(n);
					} else {
						s.setIncludeDays(n, true);
					}
				} catch (NumberFormatException e) {
					// not a day number
				}
			}
		}
		return s;
	}

	public Service createService() {
		Service svc = new Service();
		svc.setAccountName(accountName);
		svc.setWFGroup(wfGroup);
		svc.setName(scheduleName());
		svc.setContainingWorkflow(wfName);
		return svc;
	}
}
