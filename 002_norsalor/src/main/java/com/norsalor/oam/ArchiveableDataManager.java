package com.norsalor.oam;

import com.norsalor.util.log.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs queued {@link IArchiveable} work one item at a time on a daemon thread, so that archiving
 * does not hold up the workflow that asked for it.
 */
public class ArchiveableDataManager {

	/**
	 * Volatile and set only under the class lock.
	 */
	private static volatile ArchiveableDataManager theMgr;

	/**
	 * One thread runs the items in queue order, one at a time. It is a daemon, so it does not keep
	 * the JVM alive and queued items may not run at exit.
	 */
	private final ExecutorService queue = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "ArchiveableDataManager");
		t.setDaemon(true);
		return t;
	});

	public static synchronized ArchiveableDataManager getInstance() {
		if (theMgr == null) {
			theMgr = new ArchiveableDataManager();
		}
		return theMgr;
	}

	/** Queues the data; throws RejectedExecutionException once the manager is shut down. */
	public void addWork(IArchiveable data) {
		queue.execute(() -> {
			try {
				data.archiveData();
			} catch (Throwable th) {
				Log.error(ArchiveableDataManager.class, "archiveData() failed", th);
			}
		});
	}

	/** Stops taking work; items already queued still run. A later getInstance() starts a new manager. */
	public static synchronized void shutdown() {
		if (theMgr != null) {
			theMgr.queue.shutdown();
			// The next getInstance() builds a new manager with a new thread.
			theMgr = null;
		}
	}
}
