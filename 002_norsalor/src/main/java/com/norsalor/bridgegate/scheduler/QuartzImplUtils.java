/*
 * Builds the Quartz job and trigger for one schedule. Job and trigger share one name and group,
 * and the trigger refers to its job by that name. genQuartzTrigger picks a schedule builder by
 * interval unit and maps the schedule's misfire instruction onto what that builder offers. It then
 * adds an optional calendar for the daily window and the week days, and bounds the trigger by the
 * start time and the end date. When a trigger fires, ScheduleJob only records the fire time and
 * passes the job key to SchedulerThreadQueue.
 */
package com.norsalor.bridgegate.scheduler;

import com.norsalor.bridgegate.threadqueue.SchedulerThreadQueue;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.quartz.CalendarIntervalScheduleBuilder;
import org.quartz.CronScheduleBuilder;
import org.quartz.DateBuilder.IntervalUnit;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.PersistJobDataAfterExecution;
import org.quartz.ScheduleBuilder;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.calendar.DailyCalendar;
import org.quartz.impl.calendar.WeeklyCalendar;

/**
 * Turns a Schedule into its Quartz job and trigger. The job (named by the schedule key, at most
 * 120 characters, in group BRIDGEGATE_USER_SCHEDULES) queues the schedule's run when it fires.
 * Interval units: MINUTE, HOUR (repeat every qty, limited to the TIME..END_TIME window),
 * DAY, WEEK, MONTH, YEAR (every qty units from the start at TIME), ONCE, and ADVANCED (cron).
 * Included week days (INCLUDE_DAYS) exclude the other days through a calendar.
 */
public final class QuartzImplUtils {
	public static final String GROUP = "BRIDGEGATE_USER_SCHEDULES";

	private QuartzImplUtils() {
	}

	/** Queues the run of the schedule whose job fired and remembers the fire time. */
	@PersistJobDataAfterExecution
	public static class ScheduleJob implements Job {
		@Override
		public void execute(JobExecutionContext context) {
			// With @PersistJobDataAfterExecution, Quartz stores the job data map again after
			// execute, so LastFireTime is kept for the next fire.
			context.getJobDetail().getJobDataMap().put("LastFireTime", String.valueOf(context.getFireTime()));
			SchedulerThreadQueue.queueJob(context.getJobDetail().getKey());
		}
	}

	private static String jobName(Schedule sched) {
		// Keys longer than 120 characters are cut, so two keys that agree in their first 120
		// characters give the same job name.
		return StringUtils.left(sched.getKeyString(), 120);
	}

	public static JobDetail genQuartzJobDetail(Schedule sched) {
		// storeDurably keeps the job stored while no trigger points at it.
		return JobBuilder.newJob(ScheduleJob.class).withIdentity(jobName(sched), GROUP).storeDurably()
				.withDescription(sched.getRevisionId()).build();
	}

	public static TriggerWithCalendar genQuartzTrigger(Schedule sched) throws ParseException {
		// A null unit counts as DAY, and any unit the branches below do not name falls into the
		// calendar-interval branch as DAY.
		String unit = sched.getIntervalUnit() == null ? "DAY" : sched.getIntervalUnit().toUpperCase();
		// A quantity of zero or less becomes 1, for example the 0 that setRunOnce leaves or that a
		// legacy quantity that fails to parse gives.
		int qty = Math.max(1, sched.getIntervalQty());
		String misfire = sched.getMisfireInstructionCore(sched.getMisfireInstruction());
		ScheduleBuilder<? extends Trigger> builder;
		org.quartz.Calendar calendar = null;
		if ("ADVANCED".equals(unit)) {
			CronScheduleBuilder cron = CronScheduleBuilder.cronSchedule(sched.getCronExprBuilder().toString());
			// Instructions not matched here, such as the smart policy, leave the builder's
			// default.
			if (misfire.endsWith("DO_NOTHING")) {
				cron = cron.withMisfireHandlingInstructionDoNothing();
			} else if (misfire.endsWith("FIRE_ONCE_NOW") || misfire.endsWith("FIRE_NOW")) {
				cron = cron.withMisfireHandlingInstructionFireAndProceed();
			}
			builder = cron;
		} else if ("ONCE".equals(unit)) {
			builder = SimpleScheduleBuilder.simpleSchedule().withMisfireHandlingInstructionFireNow();
		} else if ("MINUTE".equals(unit) || "HOUR".equals(unit)) {
			SimpleScheduleBuilder simple = SimpleScheduleBuilder.simpleSchedule().repeatForever();
			simple = "MINUTE".equals(unit) ? simple.withIntervalInMinutes(qty) : simple.withIntervalInHours(qty);
			// Simple schedules offer no do-nothing instruction, so DO_NOTHING maps to
			// next-with-existing-count, which skips the missed fires.
			if (misfire.endsWith("RESCHEDULE_NEXT_WITH_EXISTING_COUNT") || misfire.endsWith("DO_NOTHING")) {
				simple = simple.withMisfireHandlingInstructionNextWithExistingCount();
			} else if (misfire.endsWith("FIRE_NOW") || misfire.endsWith("FIRE_ONCE_NOW")) {
				simple = simple.withMisfireHandlingInstructionFireNow();
			}
			builder = simple;
			if (sched.getTime() != null && sched.getEndTime() != null) {
				DailyCalendar window = new DailyCalendar(sched.getTime(), sched.getEndTime());
				// Inverted, the DailyCalendar excludes every time outside TIME..END_TIME, so a
				// 30-minute schedule with 08:00..17:00 fires only within those hours.
				window.setInvertTimeRange(true);
				calendar = window;
			}
		} else {
			// The count starts at the start time, so MONTH with qty 3 fires on the start's day and
			// time every third month.
			IntervalUnit iu = "WEEK".equals(unit) ? IntervalUnit.WEEK : "MONTH".equals(unit) ? IntervalUnit.MONTH
					: "YEAR".equals(unit) ? IntervalUnit.YEAR : IntervalUnit.DAY;
			CalendarIntervalScheduleBuilder interval = CalendarIntervalScheduleBuilder.calendarIntervalSchedule()
					.withInterval(qty, iu);
			if (misfire.endsWith("DO_NOTHING") || misfire.endsWith("RESCHEDULE_NEXT_WITH_EXISTING_COUNT")) {
				interval = interval.withMisfireHandlingInstructionDoNothing();
			} else if (misfire.endsWith("FIRE_NOW") || misfire.endsWith("FIRE_ONCE_NOW")) {
				interval = interval.withMisfireHandlingInstructionFireAndProceed();
			}
			builder = interval;
		}
		if (genDayOfWeekString(sched).length() > 0) {
			// The week calendar takes the window calendar, or null, as its base, so both
			// exclusions apply; all seven days are set, which replaces WeeklyCalendar's default
			// exclusion of weekends.
			WeeklyCalendar days = new WeeklyCalendar(calendar);
			for (int day = 1; day <= 7; day++) {
				days.setDayExcluded(day, !sched.isIncludeDay(day));
			}
			calendar = days;
		}
		TriggerBuilder<Trigger> tb = TriggerBuilder.newTrigger().withIdentity(jobName(sched), GROUP)
				.forJob(jobName(sched), GROUP).withDescription(sched.getRevisionId());
		Date start = startTime(sched);
		TriggerBuilder<? extends Trigger> withSchedule = tb.startAt(start).withSchedule(builder);
		// ONCE ignores the end date. For other units the end moves to 23:59:59 of that day, so the
		// whole last day counts, and an end that is not after the start throws.
		if (sched.getEndDate() != null && !"ONCE".equals(unit)) {
			Calendar end = (Calendar) sched.getEndDate().clone();
			end.set(Calendar.HOUR_OF_DAY, 23);
			end.set(Calendar.MINUTE, 59);
			end.set(Calendar.SECOND, 59);
			if (end.getTime().after(start)) {
				withSchedule = withSchedule.endAt(end.getTime());
			} else {
				throw new IllegalArgumentException("End date " + end.getTime() + " is before start time " + start);
			}
		}
		// The calendar is returned beside the trigger, not attached to it; it is null when no
		// window and no week days apply.
		return new TriggerWithCalendar(withSchedule.build(), calendar);
	}

	/** The start date (or today) at the schedule's time of day (or run time). */
	private static Date startTime(Schedule sched) {
		// Cloning keeps the schedule's own Calendar unchanged when the time of day is set; with no
		// start date the trigger starts from the current moment.
		Calendar start = sched.getStartDate() == null ? Calendar.getInstance() : (Calendar) sched.getStartDate().clone();
		Calendar at = sched.getTime() != null ? sched.getTime() : sched.getRunTime();
		// Example: a start date of 03/01 and a time of 14:30 give 03/01 14:30:00.000; with neither
		// a time nor a run time, the date keeps its own time of day.
		if (at != null) {
			start.set(Calendar.HOUR_OF_DAY, at.get(Calendar.HOUR_OF_DAY));
			start.set(Calendar.MINUTE, at.get(Calendar.MINUTE));
			start.set(Calendar.SECOND, 0);
			start.set(Calendar.MILLISECOND, 0);
		}
		return start.getTime();
	}

	/** The included week days, e.g. "2,4,6"; empty when none is set. */
	public static String genDayOfWeekString(Schedule sched) {
		StringBuilder sb = new StringBuilder();
		for (int day = 1; day <= 7; day++) {
			if (sched.isIncludeDay(day)) {
				// Days are scanned from 1 to 7, so the list is ascending.
				sb.append(sb.length() > 0 ? "," : "").append(day);
			}
		}
		return sb.toString();
	}
}
