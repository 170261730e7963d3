/*
 * Holds one schedule's definition and run state as a mutable bean, which QuartzImplUtils reads to
 * build the trigger and callers read to decide whether and where a run may happen. Week days are
 * kept as flags indexed by java.util.Calendar day numbers. The ADVANCED cron string lives in a
 * nested holder that checks it before storing it. Misfire instructions are normalized against a
 * fixed list. clone copies the lists, the day flags and the cron holder, so a copy can change
 * which workflows, calendars and days it has without touching the original.
 */
package com.norsalor.bridgegate.scheduler;

import com.norsalor.bridgegate.workflow.ExecuteWorkflow;
import com.norsalor.bridgegate.workflow.WorkflowKey;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.quartz.CronExpression;

/**
 * A schedule of an account's workflow group: when it runs (start/end date, time, interval unit
 * and quantity, or a cron string for ADVANCED), which workflows it runs, where (RUN_ON_SERVER:
 * PRIMARY, ANY, ALL or a server name) and its run state. Its key is "account/group/name".
 */
public class Schedule extends ExecuteWorkflow implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	public static final String MISFIRE_SMART_POLICY = "MISFIRE_INSTRUCTION_SMART_POLICY";
	/**
	 * The canonical names getMisfireInstructionCore matches against; the first entry is also its
	 * fallback.
	 */
	private static final String[] MISFIRE_INSTRUCTIONS = { MISFIRE_SMART_POLICY, "MISFIRE_INSTRUCTION_DO_NOTHING",
			"MISFIRE_INSTRUCTION_FIRE_ONCE_NOW", "MISFIRE_INSTRUCTION_FIRE_NOW", "MISFIRE_INSTRUCTION_IGNORE_MISFIRE_POLICY",
			"MISFIRE_INSTRUCTION_RESCHEDULE_NEXT_WITH_EXISTING_COUNT", "MISFIRE_INSTRUCTION_RESCHEDULE_NEXT_WITH_REMAINING_COUNT",
			"MISFIRE_INSTRUCTION_RESCHEDULE_NOW_WITH_EXISTING_REPEAT_COUNT",
			"MISFIRE_INSTRUCTION_RESCHEDULE_NOW_WITH_REMAINING_REPEAT_COUNT" };

	private String accountName;
	private String wfGroup;
	private String name;
	private String containingWorkflow;
	private ArrayList<WorkflowKey> workflows = new ArrayList<WorkflowKey>();
	private ArrayList<String> calendarNames = new ArrayList<String>();
	private Calendar startDate;
	private Calendar endDate;
	private Calendar time;
	private Calendar endTime;
	private Calendar runTime;
	private String runTimeString;
	private String intervalUnit;
	private int intervalUnitType;
	private int intervalQty;
	private int dayOfMonth;
	private int weekOfMonth;
	private int dayOfWeek;
	private int monthOfYear;
	/**
	 * Eight slots so that day numbers 1..7 index the array directly; slot 0 is never set or read.
	 */
	private boolean[] includeDays = new boolean[8];
	private CronExprBuilder cronExprBuilder = new CronExprBuilder();
	/**
	 * Default priority, which setPriority also falls back to.
	 */
	private int priority = 5;
	private boolean enabled = true;
	private boolean runConcurrent = true;
	private boolean realTime;
	private boolean systemSchedule;
	private boolean deleteFlag;
	private boolean saveSchedule = true;
	private String runOnServer;
	private String executingServer;
	private String revisionId;
	private String lastModBy;
	private String misfireInstruction;
	private Calendar lastRunTime;
	private Calendar nextRunTime;
	private int retentionDays;
	private int activeTransRetentionDays;
	private int historicalTransRetentionDays;
	private int minRows;
	private String zipPassword;
	private String comments;
	private Long fileLastModifiedTime;

	/** A cron expression held for ADVANCED schedules; toString gives the expression. */
	public static class CronExprBuilder implements Serializable {
		private static final long serialVersionUID = 1L;
		private String cron = "";

		/**
		 * CronExpression.validateExpression throws ParseException before cron is assigned, so a
		 * rejected string leaves the previous expression in place; null stores the empty string.
		 */
		public void setToCronString(String cronString) throws ParseException {
			// only ADVANCED schedules have a cron string; the others are stored without one
			if (cronString != null) {
				CronExpression.validateExpression(cronString);
			}
			cron = cronString == null ? "" : cronString;
		}

		@Override
		public String toString() {
			return cron;
		}
	}

	public ScheduleKey getKey() {
		// A new key each call, built from the current account, group and name, so changing any of
		// them changes the key.
		return new ScheduleKey(accountName, wfGroup, name);
	}

	public String getKeyString() {
		return getKey().getKeyString();
	}

	public String getAccountName() { return accountName; }
	public void setAccountName(String accountName) { this.accountName = accountName; }
	public String getWfGroup() { return wfGroup; }
	public void setWfGroup(String wfGroup) { this.wfGroup = wfGroup; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getContainingWorkflow() { return containingWorkflow; }
	public void setContainingWorkflow(String containingWorkflow) { this.containingWorkflow = containingWorkflow; }

	/**
	 * Returns the live list, so adding through it works the same as addWorkflow.
	 */
	public ArrayList<WorkflowKey> getWorkflows() { return workflows; }
	public void addWorkflow(WorkflowKey key) { workflows.add(key); }
	public boolean removeWorkflow(WorkflowKey key) { return workflows.remove(key); }
	/**
	 * Both first-workflow getters give null for a schedule with no workflows.
	 */
	public String getFirstWFGroup() { return workflows.isEmpty() ? null : workflows.get(0).getWorkflowGroup(); }
	public String getFirstWFName() { return workflows.isEmpty() ? null : workflows.get(0).getWorkflowName(); }

	/** Whether the schedule runs the named workflow of the group. */
	public boolean referencesWorkflow(String workflowGroup, String workflowName) {
		// Null entries are skipped and the account is not compared; Objects.equals lets a null
		// group or name match a null argument.
		for (WorkflowKey key : workflows) {
			if (key != null && java.util.Objects.equals(key.getWorkflowGroup(), workflowGroup)
					&& java.util.Objects.equals(key.getWorkflowName(), workflowName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Points the references to the renamed workflow (of the account) at its new group and name;
	 * true when any reference was changed.
	 */
	public boolean updateReferencedWorkflow(String accountName, String origWorkflowGroup, String origWorkflowName,
			String newWorkflowGroup, String newWorkflowName) {
		boolean updated = false;
		for (WorkflowKey key : workflows) {
			// A key with no account matches any account. Keys are changed in place, so a clone
			// that shares these WorkflowKey objects sees the new group and name too.
			if (key != null && (key.getAccountName() == null || key.getAccountName().equals(accountName))
					&& java.util.Objects.equals(key.getWorkflowGroup(), origWorkflowGroup)
					&& java.util.Objects.equals(key.getWorkflowName(), origWorkflowName)) {
				key.setWorkflowGroup(newWorkflowGroup);
				key.setWorkflowName(newWorkflowName);
				updated = true;
			}
		}
		return updated;
	}

	public List<String> getCalendarNames() { return calendarNames; }
	/**
	 * A name already present is not added again.
	 */
	public void addCalendarName(String calendarName) { if (!calendarNames.contains(calendarName)) calendarNames.add(calendarName); }
	public boolean removeCalendarName(String calendarName) { return calendarNames.remove(calendarName); }

	public Calendar getStartDate() { return startDate; }
	public void setStartDate(Calendar startDate) { this.startDate = startDate; }
	public Calendar getEndDate() { return endDate; }
	public void setEndDate(Calendar endDate) { this.endDate = endDate; }
	public Calendar getTime() { return time; }
	public void setTime(Calendar time) { this.time = time; }
	public Calendar getEndTime() { return endTime; }
	public void setEndTime(Calendar endTime) { this.endTime = endTime; }
	public Calendar getRunTime() { return runTime; }
	public void setRunTime(Calendar runTime) { this.runTime = runTime; }
	public String getRunTimeString() { return runTimeString; }
	public void setRunTimeString(String runTimeString) { this.runTimeString = runTimeString; }

	/** The start date as a timestamp; a schedule without one counts as started at the epoch. */
	public Timestamp getStartDateTimestamp() {
		return new Timestamp(startDate == null ? 0L : startDate.getTimeInMillis());
	}

	public String getIntervalUnit() { return intervalUnit; }
	public void setIntervalUnit(String intervalUnit) { this.intervalUnit = intervalUnit; }
	public int getIntervalUnitType() { return intervalUnitType; }
	public void setIntervalUnitType(int intervalUnitType) { this.intervalUnitType = intervalUnitType; }
	public int getIntervalQty() { return intervalQty; }
	public void setIntervalQty(int intervalQty) { this.intervalQty = intervalQty; }
	public int getDayOfMonth() { return dayOfMonth; }
	public void setDayOfMonth(int dayOfMonth) { this.dayOfMonth = dayOfMonth; }
	public int getWeekOfMonth() { return weekOfMonth; }
	public void setWeekOfMonth(int weekOfMonth) { this.weekOfMonth = weekOfMonth; }
	public int getDayOfWeek() { return dayOfWeek; }
	public void setDayOfWeek(int dayOfWeek) { this.dayOfWeek = dayOfWeek; }
	public int getMonthOfYear() { return monthOfYear; }
	public void setMonthOfYear(int monthOfYear) { this.monthOfYear = monthOfYear; }

	/** Marks a week day (1 = Sunday .. 7 = Saturday, as java.util.Calendar) the schedule runs on. */
	public void setIncludeDays(int day, boolean include) {
		// Day numbers outside 1..7 are ignored rather than throwing.
		if (day >= 1 && day <= 7) {
			includeDays[day] = include;
		}
	}

	public boolean isIncludeDay(int day) {
		// Days out of range read as not included.
		return day >= 1 && day <= 7 && includeDays[day];
	}

	/** Makes this a schedule that runs once, at the given time. */
	public void setRunOnce(Calendar when) {
		// One clone is shared by startDate, endDate, time and runTime, so changing one of them
		// through its getter changes all four; QuartzImplUtils ignores the end date for ONCE.
		Calendar at = (Calendar) when.clone();
		intervalUnit = "ONCE";
		intervalQty = 0;
		startDate = at;
		endDate = at;
		time = at;
		runTime = at;
	}

	/** The interval as stored in the schedule history: the cron string, ONCE, or "qty unit". */
	public String getIntervalEncoded() {
		// Examples: ADVANCED with "0 0 12 * * ?" gives "ADVANCED 0 0 12 * * ?", qty 2 with WEEK
		// gives "2 WEEK", and a null unit with qty 0 gives "0 ".
		if ("ADVANCED".equalsIgnoreCase(intervalUnit)) {
			return "ADVANCED " + cronExprBuilder;
		}
		if ("ONCE".equalsIgnoreCase(intervalUnit)) {
			return "ONCE";
		}
		return intervalQty + " " + (intervalUnit == null ? "" : intervalUnit);
	}

	public CronExprBuilder getCronExprBuilder() { return cronExprBuilder; }

	public int getPriority() { return priority; }

	public void setPriority(String priority) {
		try {
			// A null priority throws NullPointerException on trim and bad text throws
			// NumberFormatException; both are RuntimeExceptions and leave 5.
			this.priority = Integer.parseInt(priority.trim());
		} catch (RuntimeException e) {
			this.priority = 5;
		}
	}

	public boolean isEnabled() { return enabled; }
	public void setEnabled(boolean enabled) { this.enabled = enabled; }
	public boolean getEnabled() { return enabled; }
	public boolean runConcurrent() { return runConcurrent; }
	public boolean getRunConcurrent() { return runConcurrent; }
	public void setRunConcurrent(boolean runConcurrent) { this.runConcurrent = runConcurrent; }
	public boolean isRealTime() { return realTime; }
	public void setRealTime(boolean realTime) { this.realTime = realTime; }
	public boolean isSystemSchedule() { return systemSchedule; }
	public void setSystemSchedule(boolean systemSchedule) { this.systemSchedule = systemSchedule; }
	public boolean isDeleteFlag() { return deleteFlag; }
	public void setDeleteFlag(boolean deleteFlag) { this.deleteFlag = deleteFlag; }
	public boolean saveSchedule() { return saveSchedule; }
	public void setSaveSchedule(boolean saveSchedule) { this.saveSchedule = saveSchedule; }

	public String getRunOnServer() { return runOnServer; }
	public void setRunOnServer(String runOnServer) { this.runOnServer = runOnServer; }
	/**
	 * These checks ignore case; a server name or null matches none of the three.
	 */
	public boolean runOnPrimary() { return "PRIMARY".equalsIgnoreCase(runOnServer); }
	public boolean runOnAnyServer() { return "ANY".equalsIgnoreCase(runOnServer); }
	public boolean runOnAllServer() { return "ALL".equalsIgnoreCase(runOnServer); }
	public String getExecutingServer() { return executingServer; }
	public void setExecutingServer(String executingServer) { this.executingServer = executingServer; }

	public String getRevisionId() { return revisionId; }
	public void setRevisionId(String revisionId) { this.revisionId = revisionId; }

	/** Counts the revision up by one; a missing or non-numeric revision becomes 1. */
	public void incrementRevisionId() {
		try {
			// Example: " 7" gives "8"; null throws NullPointerException on trim and text such as
			// "r3" fails to parse, and both give "1".
			revisionId = String.valueOf(Long.parseLong(revisionId.trim()) + 1);
		} catch (RuntimeException e) {
			revisionId = "1";
		}
	}

	public String getLastModBy() { return lastModBy; }
	public void setLastModBy(String lastModBy) { this.lastModBy = lastModBy; }

	public String getMisfireInstruction() { return misfireInstruction; }
	public void setMisfireInstruction(String misfireInstruction) { this.misfireInstruction = misfireInstruction; }

	/** The canonical name of a misfire instruction; an unknown one is the smart policy. */
	public String getMisfireInstructionCore(String instruction) {
		if (instruction != null) {
			// Locale.ROOT keeps the upper-casing independent of the default locale. The prefix is
			// added only when it is missing, so " fire_now " and "MISFIRE_INSTRUCTION_FIRE_NOW"
			// both resolve to the full name.
			String s = instruction.trim().toUpperCase(Locale.ROOT);
			if (!s.startsWith("MISFIRE_INSTRUCTION_")) {
				s = "MISFIRE_INSTRUCTION_" + s;
			}
			for (String known : MISFIRE_INSTRUCTIONS) {
				if (known.equals(s)) {
					return known;
				}
			}
		}
		return MISFIRE_SMART_POLICY;
	}

	public Calendar getLastRunTime() { return lastRunTime; }
	public void setLastRunTime(Calendar lastRunTime) { this.lastRunTime = lastRunTime; }
	public Calendar getNextRunTime() { return nextRunTime; }
	public void setNextRunTime(Calendar nextRunTime) { this.nextRunTime = nextRunTime; }
	public int getRetentionDays() { return retentionDays; }
	public void setRetentionDays(int retentionDays) { this.retentionDays = retentionDays; }
	public int getActiveTransRetentionDays() { return activeTransRetentionDays; }
	public void setActiveTransRetentionDays(int days) { this.activeTransRetentionDays = days; }
	public int getHistoricalTransRetentionDays() { return historicalTransRetentionDays; }
	public void setHistoricalTransRetentionDays(int days) { this.historicalTransRetentionDays = days; }
	public int getMinRows() { return minRows; }
	public void setMinRows(int minRows) { this.minRows = minRows; }
	public String getZipPassword() { return zipPassword; }
	public void setZipPassword(String zipPassword) { this.zipPassword = zipPassword; }
	public String getComments() { return comments; }
	public void setComments(String comments) { this.comments = comments; }
	public Long getFileLastModifiedTime() { return fileLastModifiedTime; }
	public void setFileLastModifiedTime(Long fileLastModifiedTime) { this.fileLastModifiedTime = fileLastModifiedTime; }

	/**
	 * Whether the schedule may run at the given moment: within its start and end dates and, when
	 * both a time and an end time are set, within that time of day window.
	 */
	public boolean isScheduleRunningWithinTime(Calendar now) {
		// triggers fire on whole minutes (QuartzImplUtils), so start and end count by the minute
		if (startDate != null && now.getTimeInMillis() / 60000L < startDate.getTimeInMillis() / 60000L) {
			return false;
		}
		// Dividing by 60000 drops seconds and milliseconds, so a start of 10:00:30 still admits
		// 10:00:10, and the end date limits runs to its own stored minute.
		if (endDate != null && now.getTimeInMillis() / 60000L > endDate.getTimeInMillis() / 60000L) {
			return false;
		}
		if (time != null && endTime != null) {
			// Only hour and minute count, each read in its own Calendar's time zone.
			int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
			int from = time.get(Calendar.HOUR_OF_DAY) * 60 + time.get(Calendar.MINUTE);
			int to = endTime.get(Calendar.HOUR_OF_DAY) * 60 + endTime.get(Calendar.MINUTE);
			// Both ends are inclusive; a window whose start is after its end wraps midnight, so
			// 22:00..02:00 accepts 23:15 (1395 >= 1320) and 01:00 (60 <= 120) but not 12:00 (720).
			return from <= to ? minute >= from && minute <= to : minute >= from || minute <= to;
		}
		return true;
	}

	/**
	 * A hash of the definition, without the run times: the Scheduler compares it with the cached
	 * schedule's to tell a changed schedule from one loaded again unchanged.
	 */
	@Override
	public int hashCode() {
		// Calendars enter as millis so that equal instants hash alike, and the day flags and cron
		// holder enter by content. Run times, executing server, lastModBy, the retention values,
		// comments, zip password and file time are among the fields left out.
		return java.util.Objects.hash(getKeyString(), workflows, calendarNames, millis(startDate), millis(endDate), millis(time),
				millis(endTime), intervalUnit, intervalQty, dayOfMonth, weekOfMonth, dayOfWeek, monthOfYear,
				java.util.Arrays.hashCode(includeDays), cronExprBuilder.toString(), priority, enabled, runConcurrent, realTime,
				deleteFlag, runOnServer, revisionId, misfireInstruction);
	}

	private static Long millis(Calendar cal) {
		return cal == null ? null : cal.getTimeInMillis();
	}

	@Override
	public Object clone() {
		try {
			// super.clone copies fields shallowly; the lists, the day flags and the cron holder
			// are then copied, but the Calendars and the WorkflowKey objects stay shared with the
			// original.
			Schedule copy = (Schedule) super.clone();
			copy.workflows = new ArrayList<WorkflowKey>(workflows);
			copy.calendarNames = new ArrayList<String>(calendarNames);
			copy.includeDays = includeDays.clone();
			copy.cronExprBuilder = new CronExprBuilder();
			// The string is copied directly, without going through setToCronString's check.
			copy.cronExprBuilder.cron = cronExprBuilder.cron;
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public String toStringFormatted() {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Run times that are not set print as empty text.
		return getKeyString() + " [unit=" + intervalUnit + ", qty=" + intervalQty + ", enabled=" + enabled
				+ ", runOnServer=" + runOnServer + ", executingServer=" + executingServer
				+ ", lastRun=" + (lastRunTime == null ? "" : fmt.format(lastRunTime.getTime()))
				+ ", nextRun=" + (nextRunTime == null ? "" : fmt.format(nextRunTime.getTime())) + ", workflows=" + workflows + "]";
	}

	@Override
	public String toString() {
		// Only the key string; toStringFormatted gives the longer line.
		return getKeyString();
	}
}
