/*
 * Finds an account's workflow groups by listing the subdirectories of its account directory and
 * loading each one, then either checks for or migrates the workflows that still hold legacy
 * schedules. legacySchedulesExist stops at the first such workflow. migrateLegacySchedules saves
 * the group schedules named by each such workflow before it saves the workflow itself.
 */
package com.norsalor.bridgegate.scheduler;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.WorkFlowTemplateMaintenance;
import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.workflow.Workflow;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Moves the schedules still kept inside workflow templates (the old SCHEDULING element) of an
 * account into the group's schedule files, then saves each workflow without them.
 */
public final class LegacyScheduleMigrator {

	private LegacyScheduleMigrator() {
	}

	private static List<WorkflowGroup> loadGroups(String accountName) {
		List<WorkflowGroup> groups = new ArrayList<WorkflowGroup>();
		// The directory name is the lower-cased account name; when the directory is missing,
		// listFiles returns null and the account has no groups.
		File accountDir = new File(BridgeGateController.getInstance().getAccountRootDir(), accountName.toLowerCase());
		File[] dirs = accountDir.listFiles(File::isDirectory);
		if (dirs != null) {
			WorkFlowTemplateMaintenance wftm = new WorkFlowTemplateMaintenance();
			for (File dir : dirs) {
				WorkflowGroup group = wftm.loadWf(accountName, dir.getName());
				// Directories that loadWf gives no group for are skipped.
				if (group != null) {
					groups.add(group);
				}
			}
		}
		return groups;
	}

	public static boolean legacySchedulesExist(String accountName) {
		for (WorkflowGroup group : loadGroups(accountName)) {
			for (Workflow wf : group.getWorkFlowMap().values()) {
				if (wf.hasLegacySchedules()) {
					return true;
				}
			}
		}
		return false;
	}

	public static void migrateLegacySchedules(String accountName) throws ScheduleMigrationException {
		Map<String, Throwable> failed = new LinkedHashMap<String, Throwable>();
		WorkFlowTemplateMaintenance wftm = new WorkFlowTemplateMaintenance();
		for (WorkflowGroup group : loadGroups(accountName)) {
			for (Workflow wf : group.getWorkFlowMap().values()) {
				if (!wf.hasLegacySchedules()) {
					continue;
				}
				try {
					for (ScheduleKey key : wf.getLegacySchedules()) {
						// The lookup uses the lower-cased schedule name; names with no schedule in
						// the group are skipped without error.
						Schedule sched = group.getScheduleMap().get(key.getScheduleName().toLowerCase());
						if (sched != null) {
							ScheduleTemplateMaintenance.saveScheduleEx(sched, null, true);
						}
					}
					wftm.saveWorkflowEx(group, wf, null, true);
				} catch (Exception e) {
					failed.put(accountName + "/" + group.getName() + "/" + wf.getName(), e);
				}
			}
		}
		if (!failed.isEmpty()) {
			throw new ScheduleMigrationException("Legacy schedules could not be migrated for " + failed.keySet(), failed);
		}
	}
}
