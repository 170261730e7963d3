package com.norsalor.oam;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.db.BridgegatePersister;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.scheduler.Schedule;
import com.norsalor.bridgegate.scheduler.Scheduler;
import com.norsalor.util.log.Log;

import java.io.File;
import java.util.Calendar;

/**
 * Runs the "Data History Purge" system schedule on this server: deletes the files under the data
 * history root directory that are older than the schedule's retention days (default
 * {@link BridgeGateController#dbHistoryRetentionDays}). Empty sub-directories are removed too,
 * the root itself never.
 */
public class DatabaseDataHistoryPurger {

	/**
	 * Count of files removed by the current run. It is reset before each walk, so two runs on one
	 * instance at once would mix their counts.
	 */
	private int deleted;

	/** @return an HTML status log of the run */
	public String execute() {
		StringBuilder status = new StringBuilder();
		try {
			status.append(LocalizedText.encodeKey("FRG_DATA_ARCH_START_AT")).append(' ').append(Calendar.getInstance().getTime())
					.append(' ').append(LocalizedText.encodeKey("_ON_")).append(' ').append(SystemManager.getLocalServer().getHostName()).append("<br>");
			// The global default, used when no Data History Purge schedule sets its own days. A
			// value that is not a number throws and is reported in the returned log.
			int days = Integer.parseInt(BridgeGateController.getDbHistoryRetentionDays());
			for (Schedule sched : BridgegatePersister.getInstance().getSystemSchedules()) {
				// A retention of -1 or less means the schedule keeps no days of its own. The first
				// matching schedule wins.
				if (sched != null && Scheduler.DATABASE_HISTORY.equals(sched.getName()) && sched.getRetentionDays() > -1) {
					days = sched.getRetentionDays();
					break;
				}
			}
			Calendar cutoff = Calendar.getInstance();
			// Calendar days back from now: run on the 10th with 7 days, the cutoff is the 3rd at
			// the same time of day. Files last changed before it are deleted.
			cutoff.add(Calendar.DAY_OF_MONTH, -days);
			File root = new File(BridgeGateController.getInstance().getDataHistoryRootDir());
			deleted = 0;
			purge(root, cutoff.getTimeInMillis(), true);
			status.append(deleted).append(" file(s) older than ").append(days).append(" day(s) deleted from ").append(root.getPath()).append("<br>");
		} catch (Throwable th) {
			Log.error(getClass(), "Data history purge failed", th);
			status.append(LocalizedText.encodeKey("ERR_DATA_ARCH_")).append(th);
		}
		return status.toString();
	}

	private void purge(File dir, long cutoff, boolean isRoot) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				purge(f, cutoff, false);
			} else if (f.lastModified() < cutoff && f.delete()) {
				deleted++;
			}
		}
		// Sub-directories are walked first, so one emptied by this run is removed on the way back
		// up. One still holding newer files stays.
		String[] left = dir.list();
		if (!isRoot && left != null && left.length == 0 && !dir.delete()) {
			Log.debug(getClass(), "Could not delete " + dir);
		}
	}
}
