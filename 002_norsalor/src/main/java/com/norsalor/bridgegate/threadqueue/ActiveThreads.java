/*
 * Tracks the workflows running on this server, keeps a short history of recently started and ended
 * ones, and builds dashboard statistics from them. A singleton, created on first use, holds two
 * concurrent maps. threadList holds running workflows keyed by thread plus workflow key.
 * historicalList holds web-only copies keyed by transaction id, which processHistorical marks
 * ACTIVE or REMOVED each time addThread or removeThread runs. Building the singleton also starts
 * helper threads: a stats manager that appends one per-server chart sample every three seconds to
 * a bounded queue, a checker that deregisters user-cancelled transactions, and a logger that
 * drains a shared queue of transaction stats into persistence. stop tears a running workflow down
 * step by step, and ActiveThreadStopper calls it in the background for a list of ids.
 */
package com.norsalor.bridgegate.threadqueue;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.EvictingQueue;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.Transaction;
import com.norsalor.bridgegate.accountMgt.User;
import com.norsalor.bridgegate.clustering.ServerLoadStats;
import com.norsalor.bridgegate.concurrent.DaemonThreadFactory;
import com.norsalor.bridgegate.db.BridgegatePersister;
import com.norsalor.bridgegate.db.WorkFlowPersister;
import com.norsalor.bridgegate.events.WorkflowEvent;
import com.norsalor.bridgegate.events.publisher.BridgeGateRemoteEventPublisher;
import com.norsalor.bridgegate.scheduler.ScheduleThread;
import com.norsalor.bridgegate.scheduler.Scheduler;
import com.norsalor.bridgegate.services.RealTimeManager;
import com.norsalor.bridgegate.services.ServiceThread;
import com.norsalor.bridgegate.workflow.ExecuteWorkflowThread;
import com.norsalor.bridgegate.workflow.IWorkflowItem;
import com.norsalor.bridgegate.workflow.IWorkflowStatus;
import com.norsalor.bridgegate.workflow.WorkerThread;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.util.ConcurrentUtil;
import com.norsalor.util.log.Log;

import java.io.Serializable;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class ActiveThreads implements Serializable, Cloneable {
	private static final long serialVersionUID = -4750305217253518630L;

	/**
	 * Static switch read by processHistorical. shutdownActiveStatsManager and
	 * stopCollectingHistorical set it to false, and nothing in this class sets it back, so history
	 * collection stays off for the life of the class.
	 */
	private static boolean collectHistorical = true;

	/**
	 * Initialization-on-demand holder: INSTANCE is built on the first getInstance call, and class
	 * initialization makes sure it is built once even when several threads ask at the same moment.
	 */
	private static class Holder {
		public final static ActiveThreads INSTANCE = new ActiveThreads();
	}

	/**
	 * Running workflows. In the singleton every key is an ActiveThreadKey put by addThread. The
	 * copies built by cloneForWeb and webOnlyInfo use transaction id strings as keys instead,
	 * which is why the key type is Serializable. The methods that cast keys to ActiveThreadKey
	 * read only the singleton's map.
	 */
	protected Map<Serializable, Workflow> threadList = new ConcurrentHashMap<Serializable, Workflow>();

	/**
	 * One entry per transaction id, holding a web-only copy whose misc map carries ACTIVETHREAD
	 * and THREAD-INFO. Each state change overwrites the entry, so it always shows the latest
	 * state. stopCollectingHistorical sets this field to null, which is why readers test it for
	 * null.
	 */
	protected Map<String, Workflow> historicalList = new ConcurrentHashMap<String, Workflow>();

	/**
	 * Unbounded hand-off between saveTransactionStats, which any thread may call, and the
	 * TransactionStatsLogger thread, which is its only consumer in this class.
	 */
	private static BlockingQueue<Transaction> transactionStatsQueue = new LinkedBlockingQueue<Transaction>();

	/**
	 * The constructor starts side services and sets up no fields of its own. Each service has its
	 * own try, so a failure in one does not keep the others from starting. Each service
	 * getInstance creates and starts at most one instance, so the extra ActiveThreads copies made
	 * for the web start no new threads.
	 */
	public ActiveThreads() {
		// initialize ActiveStatsManager
		try {
			// The returned controller is discarded. The call only makes sure the controller exists
			// before isDashboardActive and isBGProxy are read.
			BridgeGateController.getInstance();
			if (BridgeGateController.isDashboardActive) {
				ActiveStatsManager.getInstance();
			}
		} catch (Throwable e) {
			Log.debug(ActiveThreads.class, () -> " ActiveThreads() ActiveStatsManager error: "
					+ (e != null ? e.getMessage() : ""));
		}

		try {
			// On a BGProxy server neither the cancel checker nor the stats logger is started.
			if (!BridgeGateController.isBGProxy) {
				UserCancelChecker.getInstance();
			} else {
				Log.debug(ActiveThreads.class, () -> " Server is BGProxy, "
						+ "ActiveThreads UserCancelChecker thread will NOT be started.");
			}
		} catch (Throwable e) {
			Log.debug(ActiveThreads.class, () -> " ActiveThreads() UserCancelChecker error: "
					+ (e != null ? e.getMessage() : ""));
		}

		try {
			if (!BridgeGateController.isBGProxy) {
				TransactionStatsLogger.getInstance();
			} else {
				Log.debug(ActiveThreads.class, () -> " Server is BGProxy, "
						+ "ActiveThreads TransactionStatsLogger thread will NOT be started.");
			}
		} catch (Throwable e) {
			Log.debug(ActiveThreads.class, () -> " ActiveThreads() TransactionStatsLogger error: "
					+ (e != null ? e.getMessage() : ""));
		}

	}

	/**
	 * Turns history collection off first, so no new entries are written while the manager is
	 * stopping. getInstance(false) avoids creating and starting a manager just to shut it down.
	 * The manager's shutdown also clears historicalList through stopCollectingHistorical.
	 */
	public static void shutdownActiveStatsManager() {
		try {
			collectHistorical = false;

			if (ActiveStatsManager.getInstance(false) != null) {
				ActiveStatsManager.getInstance(false).shutdown();
			}
		} catch (Throwable e) {
			Log.debug(ActiveThreads.class, () -> " shutdownActiveStatsManager() error: "
					+ (e != null ? e.getMessage() : ""));
		}
	}

	public static ActiveThreads getInstance() {
		return Holder.INSTANCE;
	}

	/**
	 * Returns the transaction ids of all running workflows, read from a snapshot of threadList, in
	 * the map's unspecified order. A workflow without an id adds a null.
	 */
	public List<String> activeTxns() {
		List<String> activeTxns = Lists.newArrayList();
		ArrayList<Workflow> wfs = getWorkflows();
		Workflow wf = null;
		for (Iterator<Workflow> itr = wfs.iterator(); itr.hasNext();) {
			wf = itr.next();
			activeTxns.add(wf.getTransactionId());
		}
		return activeTxns;
	}

	/**
	 * Registers a running workflow. schedThread is carried in the key but is not part of its
	 * equality, so registering the same thread and workflow key again replaces the entry. History
	 * is updated even if the put failed: a null w makes the key construction throw, the error is
	 * logged, and processHistorical then ignores the null workflow.
	 */
	public static void addThread(Thread t, Workflow w, Object schedThread) {
		try {
			ActiveThreadKey atk = new ActiveThreadKey(t, w.getWfKey(), schedThread);
			getInstance().threadList.put(atk, w);
		} catch (Throwable e) {
			Log.debug(ActiveThreads.class, () -> " addThread() error: " + (e != null ? e.getMessage() : ""));
		}

		processHistorical(w, "ACTIVE", schedThread);
	}

	/**
	 * Removes the entry by building an equal key from the same thread and workflow key.
	 * schedThread is used only for the THREAD-INFO written to history.
	 */
	public static void removeThread(Thread t, Workflow w, Object schedThread) {

		try {
			ActiveThreadKey atk = new ActiveThreadKey(t, w.getWfKey(), schedThread);
			getInstance().threadList.remove(atk);
		} catch (Throwable e) {
			Log.debug(ActiveThreads.class, () -> " removeThread() error: "
					+ (e != null ? e.getMessage() : ""));
		}

		processHistorical(w, "REMOVED", schedThread);

	}

	/**
	 * Scans for the first running workflow whose transaction id matches, removes it, and records
	 * it as REMOVED using the scheduling object stored in its key. No match means no change. A
	 * null txnId throws on each entry; each error is logged by the inner catch, and nothing is
	 * removed.
	 */
	public static void removeThread(String txnId) {
		try {
			ActiveThreadKey keyToKill = null;
			Workflow wfToKill = null;

			for (Iterator<Serializable> itr = getInstance().threadList.keySet().iterator(); itr.hasNext();) {
				try {
					ActiveThreadKey key = (ActiveThreadKey) itr.next();

					Workflow wf = getInstance().threadList.get(key);
					if (txnId.equals(wf.getTransactionId())) {
						keyToKill = key;
						wfToKill = wf;
						break;
					}
				} catch (Exception ex) {
					handleException(ex, "stop() error finding matching transactionId: ");
				}

			}

			try {
				if (keyToKill != null) {
					getInstance().threadList.remove(keyToKill);
				}
			} catch (Throwable e) {
				Log.debug(ActiveThreads.class, () -> " removeThread() error: "
						+ (e != null ? e.getMessage() : ""));
			} finally {
				// Runs in finally, so history is updated even when the removal throws. keyToKill
				// is set together with wfToKill, so it is non-null here.
				if (wfToKill != null) {
					processHistorical(wfToKill, "REMOVED", keyToKill.getTheInitialThreadKey());
				}
			}

		} catch (Throwable e) {
			Log.debug(ActiveThreads.class, () -> " removeThread() error: "
					+ (e != null ? e.getMessage() : ""));
		}

	}

	/**
	 * Enqueues without blocking. The queue has no capacity limit, so add does not fail for lack of
	 * room. A null t throws NullPointerException, which is logged and dropped.
	 */
	public static void saveTransactionStats(Transaction t) {
		try {
				transactionStatsQueue.add(t);
		} catch (Throwable e) {
			Log.debug(ActiveThreads.class, () -> " addThread() error: "
					+ (e != null ? e.getMessage() : ""));
		}
	}

	/**
	 * Writes a web-only copy of wf into historicalList, with ACTIVETHREAD set to the given state
	 * and THREAD-INFO taken from getThreadInfo. The begin time is stamped only for ACTIVE and the
	 * end time only for REMOVED, and each only while the copy's value is below 1, so a time the
	 * workflow already has is kept. The key is wf's transaction id, otherwise the copy's,
	 * otherwise a random UUID so entries without an id do not overwrite one another.
	 */
	@SuppressWarnings("unused")
	private static void processHistorical(Workflow wf, String state, Object schedThread) {
		try {
			if (wf != null && collectHistorical) {
				Workflow historicalWf = wf.webOnlyInfo();

				historicalWf.getWfSession().getMiscHashMap().put("THREAD-INFO", getThreadInfo(schedThread));

				// Converting the local time back with the current zone offset gives the present
				// moment as epoch milliseconds.
				long time = LocalDateTime.now()
						.toInstant(ZoneId.systemDefault().getRules().getOffset(Instant.now())).toEpochMilli();

				if ("REMOVED".equals(state) && historicalWf.getEndWorkFlowTime(false) < 1) {
					historicalWf.setEndWorkFlowTime(time);
				} else if ("ACTIVE".equals(state) && historicalWf.getBeginWorkFlowTime(false) < 1) {
					historicalWf.setBeginWorkFlowTime(time);
				}
				historicalWf.getWfSession().getMiscHashMap().put("ACTIVETHREAD", state);

				if (getInstance().historicalList != null) {
					String key = null;
					if (wf != null && wf.getTransactionId() != null) {
						key = wf.getTransactionId();
					} else if ((historicalWf != null) && (historicalWf.getTransactionId() != null)) {
						key = historicalWf.getTransactionId();
					} else {
						key = UUID.randomUUID().toString();
					}
					getInstance().historicalList.put(key, historicalWf);
				}
			}
		} catch (Throwable e) {
			Log.debug(ActiveThreads.class, () -> " processHistorical() error: "
					+ (e != null ? e.getMessage() : ""));
		}
	}

	/**
	 * Builds "kind~name~identityHashInHex". For example, a ScheduleThread with schedule key
	 * "nightly" and identity hash 305419896 gives "ScheduleThread~nightly~12345678".
	 * getLogEntryForLoadBalancePolicy counts threads by these prefixes. A null argument takes the
	 * last branch and gives "OtherThread~null~0". If building the string throws, the result stays
	 * "", which matches none of the prefixes.
	 */
	public static String getThreadInfo(Object schedThread) {
		String threadInfo = "";
		try {
			if (schedThread instanceof ServiceThread) {
				threadInfo = "ServiceThread" + "~"
						+ ((ServiceThread) schedThread).getServiceKey() + "~"
						+ Integer.toHexString(System.identityHashCode(schedThread));
			} else if (schedThread instanceof ScheduleThread) {
				threadInfo = "ScheduleThread" + "~"
						+ ((ScheduleThread) schedThread).getScheduleKey() + "~"
						+ Integer.toHexString(System.identityHashCode(schedThread));
			} else if (schedThread instanceof ExecuteWorkflowThread) {
				threadInfo = "ExecuteWorkflowThread" + "~"
						+ ((ExecuteWorkflowThread) schedThread).getKeyName() + "~"
						+ Integer.toHexString(System.identityHashCode(schedThread));
			} else if (schedThread instanceof WorkerThread) {
				threadInfo = "WorkerThread" + "~"
						+ ((WorkerThread) schedThread).getThreadName() + "~"
						+ Integer.toHexString(System.identityHashCode(schedThread));
			} else {
				threadInfo = "OtherThread" + "~" + schedThread + "~"
						+ Integer.toHexString(System.identityHashCode(schedThread));
			}
		} catch (Throwable e) {
			Log.debug(ActiveThreads.class, () -> " getThreadInfo() error: "
					+ (e != null ? e.getMessage() : ""));
		}
		
		// This overload takes a plain string rather than a supplier, so the guard avoids building
		// the message when debug is off.
		if (Log.isDebug(ActiveThreads.class)) {
			Log.debug(ActiveThreads.class, " getThreadInfo() threadInfo: "+threadInfo);
		}

		return threadInfo;
	}

	/**
	 * Runs doCleanHistoricalList through ConcurrentUtil.blocking. Exceptions thrown by the clean
	 * itself are printed to standard error; those thrown by the wrapper are logged.
	 */
	@SuppressWarnings("unused")
	public static void cleanHistoricalList() {
		try {
			ConcurrentUtil.blocking(() -> {
				try {
					doCleanHistoricalList();
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
		} catch (Throwable e) {
			Log.debug(ActiveThreads.class, () -> " cleanHistoricalList() error: "
					+ (e != null ? e.getMessage() : ""));
		}
	}

	/**
	 * Removes history entries that are not ACTIVE and whose begin time is more than five minutes
	 * before now; ACTIVE entries are kept however old they are. For example, at 10:00 a REMOVED
	 * entry that began at 09:54 is dropped and one that began at 09:56 stays. The loop runs over
	 * an ImmutableSet copy of the keys, so removals do not affect the iteration.
	 */
	public static void doCleanHistoricalList() {
		try {
			if (getInstance().historicalList != null) {
				LocalDateTime limitToDelete = LocalDateTime.now(ZoneOffset.systemDefault())
						.plus(-5, ChronoUnit.MINUTES);

				// drop non-active workflows that began more than 5 minutes ago
				for (Iterator<String> iterator = ImmutableSet.copyOf(getInstance().historicalList.keySet())
						.iterator(); iterator.hasNext();) {
					String origKey = iterator.next();
					Workflow wkflw = getInstance().historicalList.get(origKey);
					if (!"ACTIVE".equals(wkflw.getWfSession().getMiscHashMap().get("ACTIVETHREAD"))) {
						if (limitToDelete.compareTo(LocalDateTime
								.ofInstant(Instant.ofEpochMilli(wkflw.getBeginWorkFlowTime()),
										ZoneOffset.systemDefault())) > 0) {
							getInstance().historicalList.remove(origKey);
						}
					}
				}
			}
		} catch (Throwable e) {
			Log.debug(ActiveThreads.class, () -> " doCleanHistoricalList() error: "
					+ (e != null ? e.getMessage() : ""));
		}
	}

	/**
	 * Debug dump with one line per entry in the form txnId:wfKey~state~begin~end. The synchronized
	 * block excludes only other code that locks this same map object; ConcurrentHashMap writers do
	 * not take that lock.
	 */
	@SuppressWarnings("unused")
	private static void printHistoricalList() {
		try {
			if (getInstance().historicalList != null) {
				synchronized (getInstance().historicalList) {
					StringBuilder sb = new StringBuilder();
					Map<String, Workflow> histList = getInstance().historicalList;
					for (String key : histList.keySet()) {
						Workflow wf = histList.get(key);
						sb.append(key).append(":").append(wf.getWfKey()).append("~")
								.append(wf.getWfSession().getMiscHashMap().get("ACTIVETHREAD")).append("~")
								.append(wf.getBeginWorkFlowTime(false)).append("~")
								.append(wf.getEndWorkFlowTime(false)).append("\n\r");
					}
					Log.debug(ActiveThreads.class, () -> "\n\r" + "historicalList:" + "\n\r" + sb.toString());
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns a new ActiveThreads whose threadList maps each transaction id to a
	 * cloneForActiveThreads copy. Workflows that share an id collapse into one entry, and a null
	 * id makes ConcurrentHashMap.put throw. The copy's historicalList starts empty.
	 */
	public ActiveThreads cloneForWeb() {
		ActiveThreads ac = new ActiveThreads();
		ArrayList<Workflow> wfs = getWorkflows();
		Workflow wf = null;
		for (Iterator<Workflow> itr = wfs.iterator(); itr.hasNext();) {
			wf = itr.next();
			ac.threadList.put(wf.getTransactionId(), wf.cloneForActiveThreads());
		}
		return ac;
	}

	/**
	 * Same as cloneForWeb, but stores webOnlyInfo copies of the running workflows.
	 */
	public ActiveThreads webOnlyInfo() {
		ActiveThreads ac = new ActiveThreads();
		ArrayList<Workflow> wfs = getWorkflows();
		Workflow wf = null;
		for (Iterator<Workflow> itr = wfs.iterator(); itr.hasNext();) {
			wf = itr.next();
			ac.threadList.put(wf.getTransactionId(), wf.webOnlyInfo());
		}
		return ac;
	}

	/**
	 * Fills only the copy's historicalList. The misc map is copied over so that the web-only
	 * copies keep ACTIVETHREAD and THREAD-INFO. insertNextHistoricalStat passes this method's name
	 * to getAllActiveThreads and reads those values and the end times from the returned copies.
	 */
	public ActiveThreads historicalWebOnlyInfo() {
		ActiveThreads ac = new ActiveThreads();
		ArrayList<Workflow> wfs = getHistoricalWorkflows();
		Workflow wf = null, webOnlyWf = null;
		for (Iterator<Workflow> itr = wfs.iterator(); itr.hasNext();) {
			wf = itr.next();
			webOnlyWf = wf.webOnlyInfo();
			
			// copy all the misc keys and values into the web-only copy
			webOnlyWf.getWfSession().getMiscHashMap().putAll(wf.getWfSession().getMiscHashMap());

			ac.historicalList.put(wf.getTransactionId(), webOnlyWf);
		}
		return ac;
	}

	/**
	 * Returns an empty list when the stats manager has not been created or has been shut down.
	 */
	public List<Map<String, Object>> getHistoricalStats() {
		return ActiveStatsManager.getHistoricalStats();
	}

	/**
	 * Counts history entries whose begin time falls within the last minute, whether they are still
	 * ACTIVE or already REMOVED, and splits the count by the THREAD-INFO prefix. With two
	 * ServiceThread entries and one WorkerThread entry in the window, the text reads "Bridgegate
	 * has started 3 transaction(s) since <now minus one minute> (2 ServiceThread, 0
	 * ScheduleThread, 0 ExecuteWorkflowThread, 1 WorkerThread, 0 OtherThread)". An exception in
	 * the loop is swallowed, and the counts gathered up to that point are reported.
	 */
	public String getLogEntryForLoadBalancePolicy() {
		StringBuilder retVal = new StringBuilder();

		try {
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

			List<Workflow> histWfs = null;
			histWfs = getHistoricalWorkflows();
			if (histWfs != null && !histWfs.isEmpty()) {
				long totalWorkflowsCount = 0l;
				long totalServicesCount = 0l;
				long totalSchedulesCount = 0l;
				long totalExecWfsCount = 0l;
				long totalWrkrThrdCount = 0l;
				long totalOtherThrdsCount = 0l;

				LocalDateTime now = LocalDateTime.now();
				LocalDateTime limitTime = now.minusMinutes(1);

				try {
					for (Workflow wf : histWfs) {
						if (wf.getBeginWorkFlowTime() > 0) {
							LocalDateTime begin = Instant.ofEpochMilli(wf.getBeginWorkFlowTime(false))
									.atZone(ZoneId.systemDefault()).toLocalDateTime();

							// isBefore is strict, so an entry that began exactly one minute ago is
							// not counted.
							if (limitTime.isBefore(begin)) {
								totalWorkflowsCount++;
								if (wf != null && wf.getWfSession() != null) {
									String threadInfo = wf.getWfSession().getMiscHashMap()
											.get("THREAD-INFO");

									if (threadInfo.startsWith("ServiceThread")) {
										totalServicesCount++;
									} else if (threadInfo.startsWith("ScheduleThread")) {
										totalSchedulesCount++;
									} else if (threadInfo.startsWith("ExecuteWorkflowThread")) {
										totalExecWfsCount++;
									} else if (threadInfo.startsWith("WorkerThread")) {
										totalWrkrThrdCount++;
									} else if (threadInfo.startsWith("OtherThread")) {
										totalOtherThrdsCount++;
									}
								}
							}

						}

					}
				} catch (Exception e) {
				}

				retVal.append("Bridgegate has started " + totalWorkflowsCount + " transaction(s) since "
						+ (limitTime.format(formatter)));

				StringBuilder sb = new StringBuilder(" (");
				sb.append(totalServicesCount + " ServiceThread, ");
				sb.append(totalSchedulesCount + " ScheduleThread, ");
				sb.append(totalExecWfsCount + " ExecuteWorkflowThread, ");
				sb.append(totalWrkrThrdCount + " WorkerThread, ");
				sb.append(totalOtherThrdsCount + " OtherThread");
				sb.append(")");
				retVal.append(sb.toString());

			}
		} catch (Exception e) {
		}

		// This text is returned when there is no history, including after historicalList has been
		// set to null, or when an exception occurred before anything was appended.
		if (retVal == null || retVal.length() == 0) {
			retVal.append(
					"Bridgegate is currently running. However, no transaction stats are available at this time.");
		}

		return retVal.toString();
	}

	/**
	 * Looks only at running workflows; history is not consulted.
	 */
	public boolean hasTransaction(String transId) {
		if ((transId == null) || (transId.length() == 0)) {
			return false;
		}

		Workflow wf = getWorkflow(transId);
		if (wf != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Scans this instance's threadList in order and returns the first workflow with the id. When
	 * several match, which one is returned depends on the map's unspecified order. A null or empty
	 * id returns null without scanning.
	 */
	public Workflow getWorkflow(String transId) {
		if ((transId == null) || (transId.length() == 0)) {
			return null;
		}

		Workflow wf = null;
		for (Iterator<Workflow> itr = threadList.values().iterator(); itr.hasNext();) {
			wf = itr.next();
			if (transId.equals(wf.getTransactionId())) {
				return wf;
			}
		}
		return null;
	}

	/**
	 * Returns the ScheduleThread object registered with a running workflow whose schedule key and
	 * workflow-to-run both equal st's. The registered object is returned, not st. Keys whose
	 * scheduling object is not a ScheduleThread are skipped. A null st returns null.
	 */
	@SuppressWarnings("unused")
	public ScheduleThread getScheduleThread(ScheduleThread st) {
		ScheduleThread returnScheduleThread = null;
		if (st != null) {

			for (Iterator<Serializable> itr = getInstance().threadList.keySet().iterator(); itr.hasNext();) {
				try {
					ActiveThreadKey key = (ActiveThreadKey) itr.next();
					Object obj = key.theInitialThreadKey;

					if (obj != null && obj instanceof ScheduleThread) {
						if (st.getScheduleKey().equals(((ScheduleThread) obj).getScheduleKey())
								&& ((ScheduleThread) obj).getWfKeyToRun().equals(st.getWfKeyToRun())) {
							returnScheduleThread = (ScheduleThread) key.theInitialThreadKey;
							break;
						}
						continue;
					}
				} catch (Exception ex) {
					handleException(ex, "getScheduleThread() error finding matching ScheduleThread: ");
				}

			}
		}
		return returnScheduleThread;
	}

	/**
	 * Returns a snapshot copy. The null test reads the singleton's map, while the copy is made
	 * from this instance's map; for the singleton both are the same map.
	 */
	public ArrayList<Workflow> getHistoricalWorkflows() {
		ArrayList<Workflow> list = new ArrayList<Workflow>();

		if (getInstance().historicalList != null) {
			list.addAll(historicalList.values());
		}
		return list;
	}

	/**
	 * Returns a snapshot, so callers can iterate without being affected by threads being added or
	 * removed at the same time.
	 */
	public ArrayList<Workflow> getWorkflows() {
		ArrayList<Workflow> list = new ArrayList<Workflow>();
		list.addAll(threadList.values());
		return list;
	}

	/**
	 * Returns clone() of the first running workflow whose workflow key equals wf's, ignoring case.
	 * Returns null when wf is null or nothing matches.
	 */
	public Workflow getRTPWorkflow(Workflow wf) {
		Workflow returnWorkflow = null;
		if (wf != null) {
			for (Iterator<Workflow> itr = getInstance().threadList.values().iterator(); itr.hasNext();) {
				Workflow actvwf = itr.next();
				if (actvwf != null && actvwf.getWfKey().equalsIgnoreCase(wf.getWfKey())) {
					returnWorkflow = (Workflow) actvwf.clone();
					break;
				}

			}
		}
		return returnWorkflow;
	}

	/**
	 * Adds up the files remaining in the first get-data step of every running workflow whose key
	 * contains wfKeyName, ignoring case. For example, "orders" matches both "OrdersIn" (4
	 * remaining) and "ordersin_retry" (3 remaining), giving "7". A null wfKeyName throws.
	 */
	public String getRemainingCount(String wfKeyName) {
		ArrayList<Workflow> wfs = getWorkflows();
		Workflow wf = null;
		int filesRemaining;
		long remain = 0;

		for (Iterator<Workflow> itr = wfs.iterator(); itr.hasNext();) {
			wf = itr.next();

			if (wf != null && wf.getWfKey().toLowerCase().contains(wfKeyName.toLowerCase())) {
				filesRemaining = wf.getWfSession().getWorkflow().getFirstGetData().getFilesRemaining();
				remain += filesRemaining;
			}
		}
		return String.valueOf(remain);
	}

	/**
	 * Rolls back the items of every running workflow but leaves the workflows registered and their
	 * threads running. An exception from one workflow ends the loop and is passed to the caller.
	 */
	@SuppressWarnings("unused")
	public static void rollbackAllTransactions() {
		Workflow wf = null;
		for (Iterator<Workflow> itr = getInstance().threadList.values().iterator(); itr.hasNext();) {
			wf = itr.next();
				if (wf != null) {
						wf.rollbackAllItems();
				}
		}

	}

	/**
	 * Publishes the kill event by default.
	 */
	public static void stop(String transactionId, String user) {
		stop(transactionId, user, true);
	}

	/**
	 * Finds the running workflow by transaction id and, when publishEvent is set, publishes a
	 * KILL_WORKFLOW event carrying TRANS_ID and USER. It then tears the workflow down in this
	 * order: roll back items, stop plugins, close connections, stamp the end time, set the
	 * user-cancel status, deregister it and record REMOVED, then interrupt and stop its thread and
	 * the scheduling thread. Each step has its own try, so a failure does not skip the steps after
	 * it. If no workflow matches, nothing is published or stopped.
	 */
	public static void stop(String transactionId, String user, boolean publishEvent) {
		Workflow wfToKill = null;
		try {

				WorkflowEvent we = null;
				ActiveThreadKey keyToKill = null;

				for (Iterator<Serializable> itr = getInstance().threadList.keySet().iterator(); itr.hasNext();) {
					try {
						ActiveThreadKey key = (ActiveThreadKey) itr.next();

						Workflow wf = getInstance().threadList.get(key);
						if (transactionId.equals(wf.getTransactionId())) {
							wfToKill = wf;
							keyToKill = key;

							if (publishEvent) {
								// notify other active threads of this change
								we = new WorkflowEvent(
										WorkflowEvent.KILL_WORKFLOW,
										"",
										new Date());
								we.setData("TRANS_ID", transactionId);
								we.setData("USER", user);
							}
							break;
						}
					} catch (Exception ex) {
						handleException(ex, "stop() error finding matching transactionId: ");
					}

				}

				// we is built only when a local match is found, and it is published before any
				// local teardown starts.
				if (publishEvent && we != null) {
					BridgeGateRemoteEventPublisher.getInstance().publishEvent(we,
							"topic/bridgegate/system");
				}

				if (wfToKill != null) {
					try {
						wfToKill.rollbackAllItems();
					} catch (Throwable t) {
						handleException(t, "stop() error rolling Back All Items: ");
					}

					try {
						wfToKill.getWfSession().stopAllRunningPlugins();
					} catch (Throwable t) {
						handleException(t, "stop() error Stop All Running Plugins: ");
					}

					try {
						wfToKill.getWfSession().closeAllConnections();
					} catch (Throwable t) {
						handleException(t, "stop() error close All Connections: ");
					}

					try {
						wfToKill.endWorkFlowTime();
					} catch (Throwable t) {
						handleException(t, "stop() error end WorkFlow Time: ");
					}

					try {
						wfToKill.setStatusToUserCancelForProcessingOrQueue();
					} catch (Throwable t) {
						handleException(t, "stop() error set Status To UserCancel For Processing Or Queue: ");
					}

					// keyToKill is set together with wfToKill, so this test always passes here.
					if (keyToKill != null) {
						try {
							// The scheduling object passed is null, so the history entry's
							// THREAD-INFO becomes "OtherThread~null~0", replacing the value
							// recorded when the workflow started.
							removeThread(keyToKill.theThreadKey, wfToKill, null);
						} catch (Throwable t) {
							handleException(t, "stop() error remove wf Thread: ");
						}

						try {
							keyToKill.theThreadKey.interrupt();
						} catch (Throwable t) {
							handleException(t, "stop() error interrupt #2 wf Thread: ");
						}

						try {
							keyToKill.theThreadKey.stop();
						} catch (Throwable t) {
							handleException(t, "stop() error stopping wf Thread: ");
						}

						// The scheduling object decides which registry still lists the run. A
						// ScheduleThread is removed from the Scheduler's running schedules, and
						// the thread running it is interrupted and stopped. A ServiceThread is
						// removed from RealTimeManager and is itself interrupted and stopped.
						// Other kinds get no further handling.
						if (keyToKill.getTheInitialThreadKey() instanceof ScheduleThread) {

							try {
								Scheduler.removeRunningSchedule(
										((ScheduleThread) keyToKill.getTheInitialThreadKey()).getSchedule()
												.getKeyString(),
										((ScheduleThread) keyToKill.getTheInitialThreadKey()));
							} catch (Throwable t) {
								handleException(t, "stop() error remove Running Schedule: ");
							}

							try {
								((ScheduleThread) keyToKill.getTheInitialThreadKey()).getThreadRunningMe()
										.interrupt();
							} catch (Throwable t) {
								handleException(t, "stop() error interrupt Running Schedule: ");
							}

							try {
								((ScheduleThread) keyToKill.getTheInitialThreadKey()).getThreadRunningMe().stop();
							} catch (Throwable t) {
								handleException(t, "stop() error stopping Running Schedule: ");
							}

						} else if (keyToKill.getTheInitialThreadKey() instanceof ServiceThread) {
							try {
								RealTimeManager.removeRunningService(
										((ServiceThread) keyToKill.getTheInitialThreadKey()).getService()
												.getKeyString(),
										((ServiceThread) keyToKill.getTheInitialThreadKey()));
							} catch (Throwable t) {
								handleException(t, "stop() error remove Running Service: ");
							}

							try {
								((ServiceThread) keyToKill.getTheInitialThreadKey()).interrupt();
							} catch (Throwable t) {
								handleException(t, "stop() error interrupt Running Service: ");
							}

							try {
								((ServiceThread) keyToKill.getTheInitialThreadKey()).stop();
							} catch (Throwable t) {
								handleException(t, "stop() error stopping Running Service: ");
							}
						}
					}
				}

		} catch (Throwable t) {
			handleException(t, "stop() error set Status To UserCancel For Processing Or Queue: ");
		} finally {

			// Runs even if a teardown step threw past its own catch, but only when a matching
			// workflow was found.
			if (wfToKill != null && wfToKill.getWfSession() != null) {
				wfToKill.getWfSession().closeLoggerThread();
			}
		}
	}

	/**
	 * Moves the first history entry whose transaction id equals origTransId under the key
	 * newTransId, and sets the stored workflow's id to newTransId as well. Both ids must be
	 * non-empty. threadList is not changed, and an existing entry under newTransId is overwritten.
	 */
	public static void swapWorkflowAfterInitLogging(String origTransId, String newTransId) {
		try {

			if ((origTransId != null) && (origTransId.length() > 0) && newTransId != null && newTransId.length() > 0) {

				try {
					Workflow origWf = null;
					for (Iterator<String> itr = getInstance().historicalList.keySet().iterator(); itr.hasNext();) {
						String origKey = itr.next();
						origWf = getInstance().historicalList.get(origKey);
						if (origWf != null) {
							if (origTransId.equals(origWf.getTransactionId())) {
								// re-key the historical entry under the new transaction id
								try {
									origWf.setTransactionId(newTransId);
									// The key iterator of a ConcurrentHashMap tolerates changes
									// during iteration, and the loop breaks right after this
									// change.
									getInstance().historicalList.remove(origKey);
									getInstance().historicalList.put(newTransId, origWf);
								} catch (Throwable ex) {
								}

								break;
							}
						}
					}

				} catch (Throwable ex) {
					Log.debug(ActiveThreads.class, () -> " swapWorkflowAfterInitLogging()"
							+ " An error occurred while handling historicalList.", ex);
				}

			}
		} catch (Throwable ex) {
			Log.debug(ActiveThreads.class, () -> " swapWorkflowAfterInitLogging()"
					+ " An error occurred while handling transId changed.", ex);
		}
	}

	/**
	 * Logs the exception's class name followed by its message, or by its stack trace when there is
	 * no message. A failure while logging is itself logged.
	 */
	@SuppressWarnings("unused")
	private static void handleException(Throwable t, final String message) {
		try {
			Log.debug(ActiveThreads.class, () -> message + t.getClass().getName() + " "
					+ getThrowableMessage(t));
		} catch (Throwable ex) {
			Log.debug(ActiveThreads.class, () -> " handleException() An error occurred while handling an exception.",
					ex);
		}
	}

	/**
	 * Falls back to the stack trace when the message is null or the literal text "null", so the
	 * log line still shows where the exception came from.
	 */
	private static final String getThrowableMessage(Throwable t) {
		String message = t.getMessage();
		if (message == null || "null".equals(message)) {
			message = Arrays.toString(t.getStackTrace());
		}
		return message;
	}

	@SuppressWarnings("unused")
	public synchronized void stopAll() {
	}

	/**
	 * Marks every running workflow with the same key as wf, ignoring case, by calling
	 * setStopForRTPChangedAction(true). The workflows stay running and registered; only their
	 * session flag changes.
	 */
	public static void stopGracefully(Workflow wf) {
		try {
			for (Iterator<Serializable> itr = getInstance().threadList.keySet().iterator(); itr.hasNext();) {
				try {
					ActiveThreadKey key = (ActiveThreadKey) itr.next();

					Workflow activeWf = getInstance().threadList.get(key);
					if (activeWf != null && activeWf.getWfKey().equalsIgnoreCase(wf.getWfKey())) {
						activeWf.getWfSession().setStopForRTPChangedAction(true);
					}
				} catch (Exception ex) {
					handleException(ex, "stopGracefully() error finding matching wf: ");
				}
			}
		} catch (Throwable t) {
			handleException(t, "stopGracefully() error: ");
		}
	}

	/**
	 * Returns the live map, not a copy. The lock covers only reading the field.
	 */
	public synchronized Map<Serializable, Workflow> getThreadList() {
		return this.threadList;
	}

	/**
	 * Turns off the static history switch for every instance, then empties and drops this
	 * instance's history.
	 */
	public synchronized void stopCollectingHistorical() {
		try {
			collectHistorical = false;
			if (this.historicalList != null) {
				this.historicalList.clear();
				this.historicalList = null;
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Returns the PERCENT runtime message of the first item in processing status. Returns null
	 * when no running workflow has the id, when no item is processing, when there is no message,
	 * or when the message is exactly "100%".
	 */
	public String getTxnDsplyPercent(String transactionId) {
		String retVal = null;
		try {
			Workflow workflowA = getWorkflow(transactionId);
			if (workflowA != null) {
				List<IWorkflowItem> wfitms = workflowA.getWfItemsByStatus(Transaction.STATUS_PROCESSING,
						workflowA.getItemList());
				if (wfitms != null && !wfitms.isEmpty()) {
					String p = wfitms.get(0).getStatusRuntimeMessage("PERCENT");
					if (wfitms.size() > 0 && p != null && !"100%".equals(p)) {
						retVal = p;
					}
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

		return retVal;
	}

	/**
	 * Key for threadList. equals and hashCode use only the thread and the workflow key; the
	 * scheduling object is carried as extra data. All three fields are transient, so a serialized
	 * key comes back with them null.
	 */
	private static class ActiveThreadKey implements Serializable {
		private static final long serialVersionUID = 1954672106385851035L;
		private transient Thread theThreadKey = null;

		private transient String theWorkflowKey = null;

		private transient Object theInitialThreadKey = null;

		public ActiveThreadKey(Thread threadKey, String workflowKey, Object initialThreadKey) {
			setTheThreadKey(threadKey);
			setTheWorkflowKey(workflowKey);
			setTheInitialThreadKey(initialThreadKey);
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (o == null || getClass() != o.getClass()) {
				return false;
			}

			ActiveThreadKey that = (ActiveThreadKey) o;

			if (getTheThreadKey() != null ? !getTheThreadKey().equals(that.getTheThreadKey())
					: that.getTheThreadKey() != null) {
				return false;
			}
			return getTheWorkflowKey() != null ? getTheWorkflowKey().equals(that.getTheWorkflowKey())
					: that.getTheWorkflowKey() == null;

		}

		@Override
		public int hashCode() {
			// Combines the two hashes with the usual multiplier of 31, consistent with equals,
			// which also ignores theInitialThreadKey.
			int result = theThreadKey != null ? theThreadKey.hashCode() : 0;
			result = 31 * result + (theWorkflowKey != null ? theWorkflowKey.hashCode() : 0);
			return result;
		}

		public Thread getTheThreadKey() {
			return this.theThreadKey;
		}

		public String getTheWorkflowKey() {
			return this.theWorkflowKey;
		}

		public Object getTheInitialThreadKey() {
			return this.theInitialThreadKey;
		}

		public void setTheInitialThreadKey(Object initialThreadKey) {
			this.theInitialThreadKey = initialThreadKey;
		}

		public void setTheThreadKey(Thread theThreadKey) {
			this.theThreadKey = theThreadKey;
		}

		public void setTheWorkflowKey(String theWorkflowKey) {
			this.theWorkflowKey = theWorkflowKey;
		}
	}

	/**
	 * Singleton thread whose run method only schedules a repeating task on its own single-thread
	 * daemon executor and then returns. The task runs every refreshRate seconds (3) with no
	 * initial delay. Each run appends one sample map, holding "time", per-host values and
	 * "filterKeys", to historicalStatsQ. The queue holds maxQueueSize samples (50), about 150
	 * seconds of chart.
	 */
	private static class ActiveStatsManager extends Thread {
		private AtomicLong initialDelay = new AtomicLong(0L);
		private final AtomicInteger refreshRate = new AtomicInteger(3);
		private final AtomicInteger maxQueueSize = new AtomicInteger(50);
		private final ScheduledExecutorService scheduledExecutorService;
		private static ActiveStatsManager instance = null;

		private boolean shutdown = false;

		/**
		 * An EvictingQueue drops its oldest entry when full. It is not thread-safe, so code in
		 * this class locks the queue object before using it.
		 */
		private EvictingQueue<Map<String, Object>> historicalStatsQ = EvictingQueue.create(maxQueueSize.get());

		public ActiveStatsManager() {
			super("ActiveStatsManager");
			this.scheduledExecutorService = Executors
					.newSingleThreadScheduledExecutor(new DaemonThreadFactory("ActiveStatsManager"));
		}

		public static synchronized ActiveStatsManager getInstance() {
			return getInstance(true);
		}

		/**
		 * Creating an instance also pre-fills the queue through init before the thread starts.
		 * Shutdown paths pass false so they never create a manager just to stop it.
		 */
		public static synchronized ActiveStatsManager getInstance(boolean create) {
			if (instance == null && create) {
				instance = new ActiveStatsManager();
				init();
				instance.start();
				return instance;
			} else {
				return instance;
			}
		}

		/**
		 * Pre-fills the queue with zero samples for every server in the cluster, so the chart is
		 * full width from the start. Failures are logged, and the thread is started anyway.
		 */
		private static void init() {
			try {
				List<ServerLoadStats> loadStats = SystemManager.getServerClusterStats();

				instance.fillHistoricalStatsQ(loadStats);
			} catch (Exception ex) {
				Log.error(ActiveStatsManager.class, " getInstance() error: " + ex.getMessage(), ex);
			}
		}

		@Override
		public void run() {
			try {
				// With a fixed delay, each run starts three seconds after the previous one ends.
				// The task catches everything itself, because an exception escaping a scheduled
				// task would cancel all later runs.
				scheduledExecutorService.scheduleWithFixedDelay(new Runnable() {
					@Override
					public void run() {
						try {
							Log.debug(ActiveStatsManager.class,
									" Updating ActiveThreads Stats. shutdown=" + shutdown);
							if (!shutdown) {

								List<ServerLoadStats> loadStats = SystemManager.getServerClusterStats();
								Log.debug(ActiveStatsManager.class, () -> " called "
										+ "getServerClusterStats() loadStats size:"
										+ (loadStats != null ? loadStats.size()
												: (loadStats != null ? "empty" : "null")));

								if (!shutdown) {
									synchronized (getHistoricalStatsQ()) {
										Log.debug(ActiveStatsManager.class, () -> " "
												+ "checking historicalStatsQ size:"
												+ (historicalStatsQ != null ? historicalStatsQ.size()
														: (historicalStatsQ != null ? "empty" : "null")));
										// check for null (if it was cleared)
										// or
										// empty
										// or
										// too
										// small
										if ((!shutdown && (historicalStatsQ == null)) || (historicalStatsQ != null
												&& (historicalStatsQ.isEmpty()
														|| (historicalStatsQ.size() < maxQueueSize.get())))) {
											Log.debug(ActiveStatsManager.class, " calling fillHistoricalStatsQ().");
											fillHistoricalStatsQ(loadStats);
										}
									}

									if (!shutdown) {
										insertNextHistoricalStat(loadStats);
									}
								}
							}

							// Once the shutdown flag is seen, the task shuts down its own
							// executor, so no further runs happen.
							if (shutdown) {
								try {
									if ((ActiveStatsManager.getInstance(false) != null) && (ActiveStatsManager
											.getInstance(false).scheduledExecutorService != null)) {
										ActiveStatsManager.getInstance(false).scheduledExecutorService.shutdownNow();
									}
									Log.info(ActiveStatsManager.class,
											"scheduledExecutorService.scheduleWithFixedDelay() internal shutdown()");
								} catch (Throwable e) {
									e.printStackTrace();
								}
							}
						} catch (Throwable t) {
							Log.info(ActiveStatsManager.class,
									" Exception occured while Updating ActiveThreads Stats(1) "
											+ t.getMessage());
						}
					}
				}, initialDelay.get(), refreshRate.get(), TimeUnit.SECONDS);
			} catch (Throwable t) {
				Log.info(ActiveStatsManager.class,
						" Exception occured while Scheduling Update of ActiveThreads Stats(2) "
								+ t.getMessage());
			}
		}

		/**
		 * Builds maxQueueSize zero samples timed from refreshRate × maxQueueSize seconds before
		 * now, in refreshRate steps: 3 × 50 = 150, so the times are now−150s, now−147s, … now−3s.
		 * Each sample holds "0" for every host's _Active, _Total and _memUsed, empty maps, and
		 * empty filterKeys. With a null loadStats each iteration throws before its sample is
		 * added, so nothing is queued.
		 */
		private void fillHistoricalStatsQ(List<ServerLoadStats> loadStats) {
			ActiveStatsManager asm = getInstance(false);
			if ((asm != null) && !asm.shutdown) {
				List<Map<String, Object>> historicalStats =
						new ArrayList<Map<String, Object>>(asm.maxQueueSize.get());

				Map<String, Object> histChartValueMap;

				try {
					// 1. stick in empty values to fill.
					LocalDateTime lastTickDT = LocalDateTime.now();
					histChartValueMap = new HashMap<String, Object>();

					LocalDateTime tickDT = lastTickDT.plus(
							Math.negateExact(refreshRate.get() * asm.maxQueueSize.get()),
							ChronoUnit.SECONDS);

					LocalDateTime nextTickDT = tickDT;
					String nextTickDTKey = tickDT.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));

					for (int i = 0; i < maxQueueSize.get(); i++) {

						try {
							histChartValueMap = new HashMap<String, Object>();
							histChartValueMap.put("time", nextTickDTKey);

							for (ServerLoadStats stats : loadStats) {
								try {
									histChartValueMap = fillEmptyValues(histChartValueMap, stats.getName(), "0");
								} catch (Exception ex) {
									Log.error(ActiveStatsManager.class,
											" fillHistoricalStatsQ() calling fillEmptyValues()"
													+ " error: " + ex.getMessage());
								}
							}

							historicalStats.add(histChartValueMap);

							// Set after the add, but the list holds the same map object, so the
							// queued sample still gets the key.
							histChartValueMap.put("filterKeys", new HashMap<String, Set<String>>());

							nextTickDT = nextTickDT.plus(refreshRate.get(), ChronoUnit.SECONDS);
							nextTickDTKey = nextTickDT.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));

						} catch (Exception ex) {
							Log.error(ActiveStatsManager.class, " fillHistoricalStatsQ() maxQueueSize loop error: "
									+ ex.getMessage());
						}

					}

				} catch (Exception ex) {
					Log.error(ActiveStatsManager.class, " fillHistoricalStatsQ() error: "
							+ ex.getMessage());
				}

				// All placeholders are added in one batch under the queue lock, so a reader never
				// sees a half-filled series.
				synchronized (asm.getHistoricalStatsQ()) {
					historicalStats.forEach(entry -> asm.getHistoricalStatsQ().add(entry));
				}

			}
		}

		private static void doDebugLogging(String msg, Exception ex) {
			try {
				if (ex != null) {
					Log.debug(ActiveStatsManager.class, () -> msg, ex);
				} else {
					Log.debug(ActiveStatsManager.class, () -> msg);
				}
			} catch (Exception e) {
			}
		}

		/**
		 * Returns a copy of the queue taken under its lock, oldest sample first. Returns an empty
		 * list when the manager does not exist or has been shut down.
		 */
		private static List<Map<String, Object>> getHistoricalStats() {
			List<Map<String, Object>> historicalStats = Lists.newArrayList();
			ActiveStatsManager asm = getInstance(false);
			if ((asm != null) && !asm.shutdown) {
				historicalStats =
						new ArrayList<Map<String, Object>>(asm.maxQueueSize.get());

				synchronized (asm.historicalStatsQ) {
					historicalStats = new ArrayList<Map<String, Object>>(asm.getHistoricalStatsQ());
				}
			}

			return historicalStats;
		}

		/**
		 * Appends one sample stamped with the current time. For each server it records the ACTIVE
		 * workflow count, a total that also includes REMOVED workflows ended since the previous
		 * sample, per-key ACTIVE counts, the workflow lists, and memory in use. The sample is
		 * added even if building it fails part way, so the series keeps one entry per tick.
		 */
		private void insertNextHistoricalStat(List<ServerLoadStats> loadStats) {
			ActiveStatsManager asm = getInstance(false);
			if ((asm != null) && !asm.shutdown) {
				Map<String, Object> histChartValueMap = new HashMap<String, Object>();

				try {
					// 0. get last entry
					Map<String, Object> mp = new HashMap<String, Object>();
					try {
						List<Map<String, Object>> historicalStats = getHistoricalStats();

						// if got null or empty, then fill with empties
						if (historicalStats == null || historicalStats.isEmpty()
								|| (historicalStats.size() < asm.maxQueueSize.get())) {
							Log.debug(ActiveStatsManager.class,
									" insertNextHistoricalStat() found "
											+ "historicalStats empty, calling fillHistoricalStatsQ().");
							fillHistoricalStatsQ(loadStats);
							historicalStats = getHistoricalStats();
						}

						if (historicalStats != null && !historicalStats.isEmpty()) {
							try {
								mp = historicalStats.get(historicalStats.size() - 1);
							} catch (Exception ex) {
								Log.error(ActiveStatsManager.class,
										" insertNextHistoricalStat() getting last historicalStat error: "
												+ ex.getMessage(),
										ex);
							}
						}
					} catch (Exception ex) {
						Log.error(ActiveStatsManager.class,
								" insertNextHistoricalStat() getting last historicalStat error: " + ex.getMessage(),
								ex);
					}
					// 1. get lastTickDT from the time of the last historical entry
					DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
					// 1.1 init lastTick with a default of (now() - refreshRate)
					LocalDateTime nowDT = LocalDateTime.now();
					// The default previous tick is now minus refreshRate. Formatting and parsing
					// drop the fraction of a second, so it compares like a parsed "time" value:
					// 12:00:05.700 becomes 12:00:02.
					LocalDateTime prevTickDT = nowDT.plus(Math.negateExact(refreshRate.get()), ChronoUnit.SECONDS);
					String prevTickDTKey = prevTickDT.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
					LocalDateTime lastTickDT = LocalDateTime.parse(prevTickDTKey, formatter);

					// 1.2 if historical entry was found, then use that as the last tick
					// instead of the default
					if ((mp != null) && (mp.get("time") != null) && !((String) mp.get("time")).isEmpty()) {
						lastTickDT = LocalDateTime.parse((String) mp.get("time"), formatter);
					} else {
						Log.debug(ActiveStatsManager.class,
								" insertNextHistoricalStat() found mp.get(\"time\") "
										+ "empty, using default of (now() - refreshRate).");
					}
					Log.debug(ActiveStatsManager.class, " insertNextHistoricalStat() lastTickDT= " + lastTickDT);

					Map<ServerLoadStats, ActiveThreads> clusterThreads =
							SystemManager.getSystem().getAllActiveThreads("historicalWebOnlyInfo");
					// 2. determine what time is the next tick and insert it.
					LocalDateTime nextTickDT = LocalDateTime.now();
					String nextTickDTKey = nextTickDT.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));

					histChartValueMap.put("time", nextTickDTKey);

					// collect filterkeys
					Map<String, Set<String>> filterKeys = new HashMap<String, Set<String>>();
					filterKeys.put("servers", new HashSet<String>(1));
					filterKeys.put("accounts", new HashSet<String>(1));
					filterKeys.put("groups", new HashSet<String>(1));
					filterKeys.put("wfnames", new HashSet<String>(1));

					// 3. for each server in the cluster, need the count of workflows and translate
					// into chart.
					Map<String, List<Workflow>> wfsMap = new HashMap<String, List<Workflow>>();
					Map<String, Long> wfCountsMap = new HashMap<String, Long>();

					// wfsMap and wfCountsMap are renewed for each server, while filterKeys keeps
					// collecting across all servers.
					for (ServerLoadStats stats : clusterThreads.keySet()) {
						try {
							if (stats != null) {

								List<Workflow> actvWfList = new ArrayList<Workflow>();
								List<Workflow> totalWfList = new ArrayList<Workflow>();
								wfsMap = new HashMap<String, List<Workflow>>();
								wfCountsMap = new HashMap<String, Long>();

								String statsHostName = stats.getName();
								filterKeys.get("servers").add(statsHostName);
								if ((clusterThreads != null) && (!clusterThreads.isEmpty())) {
									ActiveThreads activeThreads = clusterThreads.get(stats);
									ArrayList<Workflow> wfList = activeThreads.getHistoricalWorkflows();

									if (wfList != null && wfList.size() > 0) {
										for (Workflow wf : wfList) {
											try {
												if ("ACTIVE".equals(wf.getWfSession().getMiscHashMap()
														.get("ACTIVETHREAD"))) {
													actvWfList.add(wf);

													// Counts only ACTIVE workflows per workflow key. The
													// map is renewed for each server, so the counts
													// belong to this server only.
													wfCountsMap.merge(wf.getWfKey(), 1L, Long::sum);
												} else if ("REMOVED".equals(wf.getWfSession().getMiscHashMap()
														.get("ACTIVETHREAD"))) {
													LocalDateTime ldt = LocalDateTime.ofInstant(
															Instant.ofEpochMilli(wf.getEndWorkFlowTime()),
															ZoneOffset.systemDefault());
													if (ldt.isAfter(lastTickDT)) {
														totalWfList.add(wf);
													} else {
														if (BridgeGateController.isActvStatsTraceLogging &&
																Log.isDebug(ActiveStatsManager.class)) {
															Log.debug(ActiveStatsManager.class,
																" insertNextHistoricalStat() found "
																		+ "wf end time:" + ldt + " NOT "
																		+ "after lastTickDT:" + lastTickDT
																		+ " , not counted. "
																		+ "statsHostName=" + statsHostName);
														}
													}
												}

												filterKeys.get("accounts").add(wf.getAccountName());
												filterKeys.get("groups").add(wf.getWorkflowGroupName());
												filterKeys.get("wfnames").add(wf.getName());
											} catch (Exception ex) {

												Log.error(ActiveStatsManager.class,
														" insertNextHistoricalStat() error: " + ex.getMessage());
											}
										}

										// put the wfLists in a map
										wfsMap.put("actvWfList", actvWfList);
										wfsMap.put("totalWfList", totalWfList);
										// The total is ended-since-last-tick plus active: 2 ACTIVE
										// and 3 newly ended give _Active "2" and _Total "5".
										// Memory in use comes from this JVM's Runtime for every
										// host entry.
										histChartValueMap = fillHistChartValues(histChartValueMap, statsHostName,
												String.valueOf(actvWfList.size()), String.valueOf(
														totalWfList.size() + actvWfList.size()),
												wfCountsMap, wfsMap,
												String.valueOf(Runtime.getRuntime().totalMemory()
														- Runtime.getRuntime().freeMemory()));
									} else {
										Log.debug(ActiveStatsManager.class,
												" insertNextHistoricalStat() found wfList null "
														+ "or empty, calling fillEmptyValues().");
										histChartValueMap = fillEmptyValues(histChartValueMap, statsHostName,
													String.valueOf(Runtime.getRuntime().totalMemory()
																- Runtime.getRuntime().freeMemory()));
									}
								} else {
									Log.debug(ActiveStatsManager.class,
											" insertNextHistoricalStat() found clusterThreads null "
													+ "or empty, calling fillEmptyValues().");
									histChartValueMap = fillEmptyValues(histChartValueMap, statsHostName,
												String.valueOf(Runtime.getRuntime().totalMemory()
															- Runtime.getRuntime().freeMemory()));
								}
							} else {
								Log.debug(ActiveStatsManager.class, " insertNextHistoricalStat() found stats null.");
							}
						} catch (Exception ex) {
							Log.error(ActiveStatsManager.class,
									" insertNextHistoricalStat() error: " + ex.getMessage());
						}
					}// stats

					// Sets of server, account, group and workflow names seen in this sample,
					// gathered from every server.
					histChartValueMap.put("filterKeys", filterKeys);

				} catch (Exception ex) {
					Log.error(ActiveStatsManager.class, " insertNextHistoricalStat() error: " + ex.getMessage());
				}

				// Locks the field directly, whereas other code locks the object returned by
				// getHistoricalStatsQ, which recreates the queue after shutdown sets it to null.
				synchronized (asm.historicalStatsQ) {
					asm.getHistoricalStatsQ().add(histChartValueMap);
				}
			} else {
				Log.error(ActiveStatsManager.class,
						" insertNextHistoricalStat() found is "
								+ "shutdown so not inserting next stat.");
			}
		}// insertNextHistoricalStat

		/**
		 * Records a host with zero counts, empty maps and the given memory figure, so the host
		 * still appears in every sample.
		 */
		private static Map<String, Object> fillEmptyValues(Map<String, Object> histChartValueMap, String hostName,
				String memUSed) {
			return fillHistChartValues(histChartValueMap,
					hostName,
					"0", "0",
					new HashMap<String, Long>(),
					new HashMap<String, List<Workflow>>(),
					memUSed);
		}// fillEmptyValues

		/**
		 * Writes five keys prefixed with the host name into the same map and returns that map. For
		 * host "node1" the keys are node1_Active, node1_Total, node1_wfs, node1_wfsMap and
		 * node1_memUsed.
		 */
		private static Map<String, Object> fillHistChartValues(
				Map<String, Object> histChartValueMap,
				String hostName,
				String activeWfs,
				String totalWfs,
				Map<String, Long> wfs,
				Map<String, List<Workflow>> wfsMap,
				String memUSed) {
			histChartValueMap.put(hostName + "_Active", activeWfs);
			histChartValueMap.put(hostName + "_Total", totalWfs);
			histChartValueMap.put(hostName + "_wfs", wfs);
			histChartValueMap.put(hostName + "_wfsMap", wfsMap);
			histChartValueMap.put(hostName + "_memUsed", memUSed);

			return histChartValueMap;
		}// fillHistChartValues

		/**
		 * Recreates the queue after shutdown has set it to null, so callers that lock its result
		 * never lock null.
		 */
		public EvictingQueue<Map<String, Object>> getHistoricalStatsQ() {
			if (historicalStatsQ == null) {
				historicalStatsQ = EvictingQueue.create(maxQueueSize.get());
			}
			return historicalStatsQ;
		}

		/**
		 * Stops history collection, then sets the flag so the running task skips its work, then
		 * clears the queue. The executor is stopped with shutdownNow in finally, so it stops even
		 * if an earlier step threw. The static instance is not reset, so getInstance afterwards
		 * returns this stopped manager instead of creating a new one.
		 */
		public void shutdown() {
			try {
				Log.info(ActiveStatsManager.class, "shutdown() called");

				try {
					ActiveThreads.getInstance().stopCollectingHistorical();
				} catch (Throwable t) {
				}

				try {
					this.shutdown = true;
				} catch (Throwable t) {
				}

				// clear the queue of historical stats
				try {
					if (this.historicalStatsQ != null) {
						this.getHistoricalStatsQ().clear();
						this.historicalStatsQ = null;
					}
				} catch (Throwable t) {
				}

			} catch (Throwable t) {
				t.printStackTrace();
			} finally {
				try {
					if ((ActiveStatsManager.instance != null) && (ActiveStatsManager.instance.scheduledExecutorService != null)) {
						ActiveStatsManager.instance.scheduledExecutorService.shutdownNow();
					}
					Log.info(ActiveStatsManager.class,
						"shutdown()");
				} catch (Throwable t1) {
					t1.printStackTrace();
				}
			}
		}
	}

	/**
	 * Daemon thread that stops each listed transaction on behalf of the given user, without
	 * publishing kill events. It starts itself in the constructor, and only when the list is
	 * non-empty; otherwise it is never started.
	 */
	public static class ActiveThreadStopper extends Thread {

		private BlockingQueue<String> queue = new LinkedBlockingQueue<String>();

		private AtomicBoolean keepGoing = new AtomicBoolean(true);

		private User user;

		public ActiveThreadStopper(List<String> stopList, User _user) {
			super("ActiveThreadStopper");
			setDaemon(true);
			if (stopList != null && !stopList.isEmpty()) {
				// set the queue for stopping
				queue.addAll(stopList);

				// set the user who is stopping
				user = _user;

				// look for shutdowns
				Runtime.getRuntime().addShutdownHook(new Thread() {
					// The shutdown hook only clears keepGoing, so the loop ends after its current
					// poll.
					@Override
					public void run() {
						interruptThread();
					}
				});

				// start queue processing
				Log.debug(getClass(), () -> "ActiveThreadStopper stopping:" + stopList);
				start();
			}
		}

		public void interruptThread() {
			Log.info(getClass(), "interruptThread()");
			keepGoing.set(false);
		}

		/**
		 * Waits one second, then stops one id per iteration. The queue is checked for emptiness
		 * before each poll, and that poll still runs. With ids A and B: iteration 1 stops A,
		 * iteration 2 stops B, iteration 3 sees the queue empty, clears the flag, waits 500 ms on
		 * the poll and exits.
		 */
		@Override
		public void run() {
			try {
				Thread.sleep(1000);

				while (keepGoing.get()) {
					try {
						if (queue.isEmpty()) {
							keepGoing.set(false);
						}
						String txnToStopID = queue.poll(500, TimeUnit.MILLISECONDS);
						if (txnToStopID != null) {
							// A null user makes each call throw before stop runs; the exception is
							// swallowed and that id is dropped.
							ActiveThreads.stop(txnToStopID, user.getUserName(), false);
						}
					} catch (Exception e) {
						// do nothing!
					}

				}

			} catch (Exception e) {
			}

			Log.debug(getClass(), () -> "ActiveThreadStopper shuttingdown");
		}
	}

	/**
	 * Daemon thread that, after one second and then every ten minutes, reads the stored status of
	 * each running transaction. For every user-cancelled one it schedules removeThread two minutes
	 * later, which deregisters it and records REMOVED but does not interrupt its thread. keepGoing
	 * is static and shared by all instances.
	 */
	public static class UserCancelChecker extends Thread {

		private static AtomicBoolean keepGoing = new AtomicBoolean(false);

		private static UserCancelChecker instance = null;

		public UserCancelChecker() {
			super("UserCancelChecker");
			setDaemon(true);
			// start is called by requesters...
		}

		public void interruptThread() {
			Log.info(getClass(), "interruptThread()");
			shutdown();
		}

		public synchronized static UserCancelChecker getInstance() {
			return getInstance(true);
		}

		public synchronized static UserCancelChecker getInstance(boolean create) {
			if (instance == null && create) {
				instance = new UserCancelChecker();
				keepGoing.set(true);
				instance.start();
				Log.debug(UserCancelChecker.class, () -> " ActiveThreads UserCancelChecker has started.");
				return instance;
			} else {
				return instance;
			}
		}

		@Override
		public void run() {
			try {
				Thread.sleep(1000);
				BridgegatePersister bp = null;

				while (keepGoing.get()) {
					bp = BridgegatePersister.getInstance();

					try {
						Transaction txn = null;
						for (String txnId : ActiveThreads.getInstance().activeTxns()) {
							txn = bp.getTransactionById(txnId, null, null, false);
							// If the lookup returns null, the exception ends this pass; the
							// remaining ids are checked ten minutes later.
							if (IWorkflowStatus.STATUS_USER_CANCELLED.equalsIgnoreCase(txn.getStatus())) {

								final String txnId2 = txnId;

								ConcurrentUtil.schedule(120000, // 2*60*1000
										TimeUnit.MILLISECONDS, () -> ActiveThreads.getInstance().removeThread(txnId2));
							}

						}
					} catch (Exception e) {
						// do nothing!
					} finally {
						// The sleep sits in finally, so it also runs after an error. The flag is
						// checked only at the top of the loop, so a shutdown takes effect only
						// after the current ten-minute sleep ends.
						Thread.sleep(600000); // sleep 10 minutes
					}

				}

			} catch (Exception e) {
			}

			Log.debug(getClass(), () -> " UserCancelChecker shuttingdown");
		}

		/**
		 * Clears the shared flag. instance is kept, so getInstance will not start a new checker
		 * after this.
		 */
		public static void shutdown() {
			try {
				if (instance != null) {
					instance.keepGoing.set(false);
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}

		}
	}

	/**
	 * Daemon thread that polls transactionStatsQueue every 500 ms and saves each transaction's
	 * stats. An id saved within the last 60 minutes is skipped: the same id queued twice ten
	 * minutes apart is saved once, and again after 70 minutes it is saved a second time.
	 */
	public static class TransactionStatsLogger extends Thread {

		private static AtomicBoolean keepGoing = new AtomicBoolean(false);

		private static TransactionStatsLogger instance = null;

		/**
		 * Resolved once, when this class is initialized.
		 */
		private static WorkFlowPersister wfP = WorkFlowPersister.getInstance();

		/**
		 * Cache value. Only the presence of a key matters.
		 */
		private final static String empty = "".intern();

		Cache<String, String> processedStats = CacheBuilder.newBuilder()
				.concurrencyLevel(1)
				.expireAfterWrite(60, TimeUnit.MINUTES)
				.build();

		public TransactionStatsLogger() {
			super("TransactionStatsLogger");
			setDaemon(true);
			// start is called by requesters...
		}

		public void interruptThread() {
			Log.info(getClass(), "interruptThread()");
			shutdown();
		}

		public synchronized static TransactionStatsLogger getInstance() {
			return getInstance(true);
		}

		public synchronized static TransactionStatsLogger getInstance(boolean create) {
			if (instance == null && create) {
				instance = new TransactionStatsLogger();
				keepGoing.set(true);
				instance.start();
				Log.debug(TransactionStatsLogger.class, () -> " ActiveThreads TransactionStatsLogger has started.");
				return instance;
			} else {
				return instance;
			}
		}

		@Override
		public void run() {
			try {
				Thread.sleep(1000);

				Transaction txn = null;
				while (keepGoing.get()) {
					try {
						txn = transactionStatsQueue.poll(500, TimeUnit.MILLISECONDS);
						// A transaction with a null id makes the cache lookup throw; the error is
						// logged and that transaction is dropped.
						if (txn != null && processedStats.getIfPresent(txn.getTransactionId()) == null) {

							wfP.saveTransactionStats(txn);

							// The id is marked only after a successful save. If the save throws,
							// it is not marked, but the polled transaction is not queued again.
							processedStats.put(txn.getTransactionId(), empty);
						}

					} catch (Exception e) {
						Log.debug(getClass(), () -> " run() error: " + e.getMessage());
					}
				}

			} catch (Exception e) {
			}

			Log.debug(getClass(), () -> " TransactionStatsLogger shuttingdown");
		}

		/**
		 * Clears the shared flag; the loop exits within one poll timeout. instance is kept, so
		 * getInstance will not start a new logger after this.
		 */
		public static void shutdown() {
			try {
				if (instance != null) {
					instance.keepGoing.set(false);
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}

		}
	}

}
