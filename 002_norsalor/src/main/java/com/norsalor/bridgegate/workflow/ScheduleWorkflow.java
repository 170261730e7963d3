/*
 * Turns the item's attributes into a stored run-once Schedule instead of running the workflow
 * itself. execute expands the three attributes, adds the delay to the current time, fills the
 * Schedule with the account, group, item name and target WorkflowKey, and hands it to
 * BridgegatePersister. The outcome goes into the item status, never into an exception.
 */
package com.norsalor.bridgegate.workflow;

import com.norsalor.bridgegate.db.BridgegatePersister;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.scheduler.Schedule;
import com.norsalor.bridgegate.util.ImageUtil;
import com.norsalor.util.log.Log;

import java.util.Calendar;

/**
 * Schedules a workflow of the account to run once later (a dynamic schedule, which the Scheduler
 * loads with the other schedules). Attributes: WF_GROUP and WF_NAME name the workflow,
 * DELAY_MINUTES how long from now it runs (session variables are expanded in all three).
 */
public class ScheduleWorkflow extends AttributesItem {
	private static final long serialVersionUID = 1L;

	public ScheduleWorkflow() {
		super();
		setAction(SCHEDULE_WORKFLOW);
		setType(SCHEDULE_WORKFLOW);
	}

	private String attr(WFSession wfS, String key) {
		Object v = attributes.get(key);
		// A missing attribute stays null rather than being expanded, so callers can tell it apart
		// from a blank value.
		return v == null ? null : wfS.expandWithSessionVars(getId(), v.toString());
	}

	@Override
	public WFSession execute(WFSession wfS) {
		setWfSession(wfS);
		setExecuted(true);
		setStatus(STATUS_PROCESSING);
		try {
			String group = attr(wfS, "WF_GROUP");
			String name = attr(wfS, "WF_NAME");
			String delay = attr(wfS, "DELAY_MINUTES");
			Calendar when = Calendar.getInstance();
			// A blank or missing delay counts as zero minutes, which makes the run time now; "15"
			// read at 10:00 gives 10:15. Non-numeric text throws NumberFormatException, which the
			// catch turns into STATUS_ERROR.
			when.add(Calendar.MINUTE, delay == null || delay.trim().isEmpty() ? 0 : Integer.parseInt(delay.trim()));
			Schedule sched = new Schedule();
			sched.setAccountName(getAccountName());
			// The schedule's own group is the running workflow's group when one is known and only
			// otherwise WF_GROUP. The WorkflowKey below always uses WF_GROUP.
			sched.setWfGroup(wfS.getWorkflow() != null && wfS.getWorkflow().getWfGroup() != null
					? wfS.getWorkflow().getWfGroup().getName() : group);
			sched.setName(getName());
			sched.addWorkflow(new WorkflowKey(getAccountName(), group, name));
			sched.setRunOnce(when);
			sched.setNextRunTime(when);
			BridgegatePersister.getInstance().createDynamicSchedule(sched);
			setStatus(STATUS_SUCCESS);
		} catch (Exception e) {
			Log.debug(getClass(), "Could not schedule workflow: " + e.getMessage(), e);
			setStatus(STATUS_ERROR);
			appendErrorMessage(e);
		}
		// Runs after both success and error, and the same session object is returned.
		setComplete(true);
		return wfS;
	}

	@Override
	public String getImagePath16() { return ImageUtil.imgSchedule16; }

	@Override
	public String getImagePath24x16() { return ImageUtil.imgSchedule16; }

	@Override
	public String getWithDescrImagePath16() { return ImageUtil.imgSchedule16; }

	@Override
	public String getImagePath32() { return ImageUtil.imgSchedule32; }

	@Override
	public String getNameAndType() {
		return LocalizedText.getLocalizedString("SCHEDULE_WORKFLOW") + ": " + getName();
	}
}
