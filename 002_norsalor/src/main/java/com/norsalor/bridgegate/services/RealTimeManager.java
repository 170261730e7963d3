/*
 * Finds real-time "FILE" services, decides which of them should run on this server, and starts
 * them. In legacy mode it polls each service's file adapter; otherwise it registers one
 * FileListener watcher per service. A daemon EventQueueMonitor drains this server's cluster queue
 * of RealTimeProcessEvent objects, running matching workflows locally or forwarding each event to
 * the best cluster member. Three static maps are shared across threads: runningServices (service
 * key to ServiceThread list), fileListeners (listener key to watcher) and processedFileMap
 * (per-workflow caches of seen files, used to skip duplicates). run() first waits for the
 * IncompleteWFManager and QOSManager real-time lists to load, and every new service start also
 * waits on the serviceRegistry latch.
 */
package com.norsalor.bridgegate.services;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.MapMaker;
import com.hazelcast.cluster.Member;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.FileProperties;
import com.norsalor.bridgegate.MemoryManager;
import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.accountMgt.Account;
import com.norsalor.bridgegate.adapter.FileAdapter;
import com.norsalor.bridgegate.adapter.IAdapter;
import com.norsalor.bridgegate.cloud.CloudFileHistory;
import com.norsalor.bridgegate.cloud.CloudHistoryItem;
import com.norsalor.bridgegate.cluster.events.RealTimeProcessEvent;
import com.norsalor.bridgegate.clustering.ServerLoadStats;
import com.norsalor.bridgegate.data.Tuple2;
import com.norsalor.bridgegate.data.Tuple3;
import com.norsalor.bridgegate.db.AdminPersister;
import com.norsalor.bridgegate.services.file.FileListener;
import com.norsalor.bridgegate.threadqueue.WorkerGroup;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.util.FileUtil;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.Timer;
import com.norsalor.util.log.Log;

import java.io.File;
import java.nio.file.Path;
import java.rmi.RemoteException;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Extends Thread so that startInstance() can run the polling loop in run() on its own thread; that
 * loop ends once BridgeGateController.isServerActive() returns false.
 */
public class RealTimeManager extends Thread {
	/**
	 * Lazily created by the synchronized getInstance(), so every caller of getInstance() gets the
	 * same object.
	 */
	private static RealTimeManager rtManager = null;

	/**
	 * Maps Service.getKeyString() to the ServiceThreads registered under that key. Each list is a
	 * synchronized list, but compound steps (get the list, add to it, drop an emptied key) are
	 * also done inside synchronized(runningServices) so that they happen as one step.
	 */
	private static final ConcurrentHashMap<String,List<ServiceThread>> runningServices = new ConcurrentHashMap<String,List<ServiceThread>> ();

	/**
	 * Maps getFileListenerKey() values to live watchers. The map is concurrent, and iteration and
	 * multi-step changes are also wrapped in synchronized(fileListeners).
	 */
	private static final Map<String, FileListener> fileListeners = new MapMaker().concurrencyLevel(1).makeMap(); 
	
	/**
	 * legacy() and watcherService() call await() on this latch before starting any new service.
	 */
	public static CountDownLatch getServiceRegistry() {
		return serviceRegistry;
	}
	/**
	 * Starts at count 1, so await() blocks until something counts it down once. After that, every
	 * later await() returns at once.
	 */
	private static CountDownLatch serviceRegistry = new CountDownLatch(1);
	/**
	 * Plain HashMap keyed "account-group-wfName". Every read and write goes through
	 * synchronized(processedFileMap), because HashMap itself is not thread-safe.
	 */
	private static HashMap<String, Cache<String, FileProperties>> processedFileMap = new HashMap<>();

	public RealTimeManager() {
		super("RealTimeManager");
	}

	/**
	 * Synchronized so two threads calling it at the same moment cannot each create their own
	 * instance.
	 */
	public static synchronized RealTimeManager getInstance() {
		if(rtManager == null) {
			rtManager = new RealTimeManager();
			return rtManager;
		}
		return rtManager;
	}
	
	/**
	 * Thread.start() may be called only once per Thread, so a second call on the same singleton
	 * throws IllegalThreadStateException.
	 */
	public static synchronized void startInstance() {
		getInstance().start();
	}

	/**
	 * Returns a shallow snapshot: the map is new, but its values are the same synchronized lists
	 * used live, so later additions to a list show through the copy.
	 */
	public static Map<String, List<ServiceThread>> getRunningServices() {
		Map<String, List<ServiceThread>> copy = null;
		synchronized (RealTimeManager.runningServices) {
			copy = new ConcurrentHashMap<String,List<ServiceThread>> (runningServices);
		}

		return copy;
	}
	
	/**
	 * Registers a thread under its service key and reports whether it was added. The first thread
	 * for a key always creates the list and is added. Later threads follow the rule at the
	 * else-if.
	 */
	static boolean addRunningService(ServiceThread _serviceThread) {
		boolean added = false;
		synchronized (runningServices) {
			Service svc = _serviceThread.getService();
			String keyName = svc.getKeyString();
			List<ServiceThread> svcList = runningServices.get(keyName);
			if(svcList == null) {
				svcList = Collections.synchronizedList(new ArrayList<ServiceThread>(1));
				runningServices.put(keyName, svcList);
				added = svcList.add(_serviceThread);
			} else if(!_serviceThread.useAddIfAbsent() || (_serviceThread.useAddIfAbsent() && svcList.isEmpty())){
				added = svcList.add(_serviceThread);
			}
			
			Log.debug(RealTimeManager.class, () -> " addRunningService " + keyName);
		}

		return added;
	}

	/**
	 * Removes the first matching thread, compared by identity, and returns it, or null when
	 * nothing matched. A null searchThread matches the first entry in the list.
	 */
	public static ServiceThread removeRunningService(String keyName, ServiceThread searchThread) {
		ServiceThread removedSvc = null;
		synchronized (runningServices) {
			List<ServiceThread> svcList = runningServices.get(keyName);
			if(svcList != null) {
				Iterator<ServiceThread> iter = svcList.iterator();
				while(iter.hasNext()) {
					ServiceThread svcThread = iter.next();
					if(searchThread == null || svcThread == searchThread) {
						iter.remove();
						removedSvc = svcThread;
						Log.debug(RealTimeManager.class, () -> " removeRunningService " + keyName);
						break;
					}
				}
				// Drops the key once its list is empty, so runningServicesContainsKey() then
				// reports false for it.
				if(svcList.size() == 0) {
					runningServices.remove(keyName);
					Log.debug(RealTimeManager.class, () -> " removeRunningService svcList.size() == 0 " + keyName);
				}
			}
		}
		return removedSvc;
	}

	public boolean processEvent(String type, Service svc, WFSession wfs) {
		return processEvent(type, null, svc, wfs);
	}
	
	public boolean processEvent(String type, String fileName, Service svc) {
		return processEvent(type, fileName, svc, null);
	}
	
	/**
	 * The type argument is not read. run() is called directly rather than start(), so the workflow
	 * executes on the caller's thread and this method returns only after it has finished.
	 * Exceptions are logged and swallowed.
	 */
	public boolean processEvent(String type, String fileName, Service svc, WFSession wfs) {
		boolean rt = false;
		Log.debug(getClass(), () -> "...... " +
				"RealTimeManager processEvent() called from BG RealTimeProcessor.. "
				+ svc.getKeyString());
			
		try {
			wfs = setFileNameOverride(fileName, wfs);
			
			ServiceThread svcThread = new ServiceThread(svc, wfs);
			svcThread.run();
		} catch(Exception we) {
			Log.println(RealTimeManager.class, "Exception in RealTimeManager processing workflow" + we.getMessage());	
			we.printStackTrace();
		}
		return rt;
	}
	
	/**
	 * Asynchronous form of processEvent: the workflow runs on a new thread, or is queued on the
	 * given WorkerGroup when one is supplied. The method returns as soon as the work has been
	 * handed off.
	 */
	public boolean processMultiEvent(String type, String fileName, Service svc, WFSession wfs, WorkerGroup workerGroup) {
		boolean rt = false;
		Log.debug(getClass(), () -> "...... " +
				"RealTimeManager processMultiEvent() called from BG RealTimeProcessor.. "
				+ svc.getKeyString());
			
		try {
			wfs = setFileNameOverride(fileName, wfs);
			
			if(workerGroup == null) {
				ServiceThread svcThread = new ServiceThread(svc, wfs);
				svcThread.start();
			} else {
				ServiceThread svcThread = new ServiceThread(svc, wfs);
				workerGroup.addWork(new ServiceWorker(svcThread));
			}
		} catch(Exception we) {
			Log.println(RealTimeManager.class, "Exception in RealTimeManager processing workflow" + we.getMessage());	
			we.printStackTrace();
		}
		return rt;
	}

	/**
	 * Returns the given session, or a new one when it is null. A non-null fileName is stored as an
	 * override with an empty path, the current time and size 0, so the workflow handles that one
	 * name instead of doing its own listing.
	 */
	private WFSession setFileNameOverride(String fileName, WFSession wfs) {
		if(wfs == null) {
			wfs = new WFSession();
		}
		
		if(fileName != null) {
			FileProperties fp = new FileProperties(fileName, "", new Date(), 0);
			wfs.setFileNameOverride(fp);
		}
		return wfs;
	}
	
	/**
	 * Handles one cluster file event. It looks up the services of the given type for the user, and
	 * for each one it builds a fresh session that carries the file name, account, user and source
	 * details. It starts a ServiceThread only when the adapter's inFileList() accepts the file. It
	 * returns true if at least one thread was started, and false when there are no services or
	 * none matched.
	 */
	public boolean processEvent(String type, String fileName, String fullFileName, String user, String accountName, CloudFileHistory cloudFileHistory) {
		boolean rt = false;		
		BridgeGateController bc = BridgeGateController.getInstance();
		Log.debug(getClass(), () -> "...... " +
				"RealTimeManager called from BG for type " + type);
		ArrayList<Service> rtServiceList = null;
		// Turning a null user into an empty string keeps null out of both the service lookup and
		// the USERNAME session variable.
		if(user == null) {
			user = "";
		}
		// Blocks until MemoryManager allows more work; the string only labels the wait.
		MemoryManager.getInstance().waitForMoreMemory("RealTimeManager-" + accountName + "/" + type);
		try {
			rtServiceList = bc.getServicesByTypeAccount(type,user, null);

			if(rtServiceList == null || rtServiceList.size() == 0) {
				return false;
			}

			Iterator<Service> iter = rtServiceList.iterator();
			while(iter.hasNext()) {
				try {
					Service svc = iter.next();
					// get and execute workflow
					WorkflowGroup wfGroup = bc.getWfGroupByName(svc.getAccountName(), svc.getWFGroup());
					Workflow wf = wfGroup.getWorkflowByName(svc.getContainingWorkflow());
					
					WFSession wfSession = new WFSession();
					GetData gd = wf.getFirstGetData();
					IAdapter iadapter = gd.getAdapter(wfSession);
					
					Log.debug(getClass(), () -> "...... " +
							"RealTimeManager processEvent() checking Real Time service: " + svc.getName());
					
					wfSession.setProcessOnlyOnceOverride(true);
					
					String path = "";
					// The slash is searched for in the normalized, lower-cased copy, but the
					// substrings are cut from the original string. For "in/acct/a.txt", accIdx is
					// 7, giving path "in/acct/" and name "a.txt". With no '/' the path stays ""
					// and the name stays the normalized, lower-cased string.
					String afileName = FileUtil.makePathConsistant(fullFileName).toLowerCase();

					int accIdx = afileName.lastIndexOf("/");
					if(accIdx >= 0) {
						path = fullFileName.substring(0, accIdx+1);
						afileName = fullFileName.substring(accIdx+1);
					}
					FileProperties fp = new FileProperties(afileName, path, new Date(), 0);
					wfSession.setFileNameOverride(fp);
					
					// ACCOUNT works as a case-insensitive substring filter. A mask of "acme,beta"
					// accepts account "Beta", rejects "gamma", and a missing mask accepts any
					// account.
					String accountMask = (String) iadapter.getAdapterAttributeMap().get("ACCOUNT");
					if(accountMask != null && accountMask.toLowerCase().indexOf(accountName.toLowerCase()) == -1) {
						continue;
					}
					
					// If the account cannot be loaded, or it has no name, a bare Account holding
					// only the service's account name is used, so the session always has an
					// account.
					wfSession.setAccount(AdminPersister.getInstance().getAccountByName(svc.getAccountName()));
					if(wfSession.getAccount() == null || wfSession.getAccount().getAccountName() == null) {
						wfSession.setAccount(new Account(svc.getAccountName()));
					}
									
					wfSession.setWorkflow(wf);
					iadapter.setSession(wfSession);
					wfSession.addSessionOnlyVariable("USERNAME", user);
					try {
						// Scans the history items in order and keeps the first non-empty IP
						// address and source user found, stopping once both are set. Both
						// variables are added even when they are still empty.
						if(cloudFileHistory != null) {
							String sourceIP = "";
							String sourceUser = "";
							for(CloudHistoryItem chi : cloudFileHistory.getCloudHistoryList()) {
								if(chi != null && chi.getIpaddress() != null && (sourceIP == null || sourceIP.isEmpty())) {
									sourceIP = chi.getIpaddress();
								}
								if(chi != null && chi.getSourceUser() != null && (sourceUser == null || sourceUser.isEmpty())) {
									sourceUser = chi.getSourceUser();
								}
								
								if((sourceIP != null && !sourceIP.isEmpty()) && (sourceUser != null && !sourceUser.isEmpty())) {
									break;
								}
							}
							wfSession.addSessionOnlyVariable("SOURCEIP", sourceIP);
							wfSession.addSessionOnlyVariable("SOURCEUSER", sourceUser);
						}
					} catch(BridgeGateException be) {
						Log.debug(getClass(), () -> be.getMessage());
					}
					
					// The match uses the raw fileName argument and the event's account name, not
					// the split name stored in the override.
					if(iadapter.inFileList(accountName, fileName)) {
						Log.debug(getClass(), () -> "...... " +
								"RealTimeManager found wf that matchs the FILE");
						
						ServiceThread svcThread = new ServiceThread(svc, wfSession);
						svcThread.setCloudHistoryFile(cloudFileHistory);
						Log.debug(getClass(), () -> "Real Time Monitor..DB Settings=" + BridgeGateController.getInstance().getDBPoolAttributes());
						// Started on its own thread, so the loop moves on to the next service
						// without waiting for this one.
						svcThread.start();
						rt = true;
					} else {
						Log.debug(getClass(), () -> "...... " +
								"RealTimeManager - No wf found that matches the FILE, skipping event for file:"+fileName+" under account:"+accountName);
					}
				} catch(BridgeGateException be) {
					Log.debug(getClass(), () -> be.getMessage());
				} catch(Exception we) {
					Log.println(getClass(), "Exception in RealTimeManager processing workflow" + we.getMessage());	
					we.printStackTrace();
				}
			}
		} catch(Exception we) {
			Log.println(getClass(), "Exception in RealTimeManager processing workflow" + we.getMessage());	
			we.printStackTrace();
		}
		return rt;
	}
	
	/**
	 * Decides whether a polled service has work to do, while also recording what it saw. It
	 * returns true at once unless DO_NOT_PROCESS_DUPLICATE_FILES is enabled. Otherwise it lists
	 * the adapter's files and returns true if any file is missing from procFileMap or is newer
	 * than the cached copy. An exception ends the check, and whatever result was reached so far is
	 * returned.
	 */
	public boolean processFiles(IAdapter iadapter, Cache<String, FileProperties> procFileMap, Workflow wf) {
		boolean process = false;
		try {
			// Only a String value is accepted, parsed by Boolean.parseBoolean: "TRUE" enables the
			// check, while "yes", a Boolean object or a missing key leave it off.
			boolean dontProcessDupes = Optional.ofNullable(iadapter.getAdapterAttributeMap())
					   .flatMap(map -> Optional.ofNullable(map.get("DO_NOT_PROCESS_DUPLICATE_FILES")))
					   .filter(b -> b instanceof String).map(bv -> ((Boolean.parseBoolean((String) bv))))
					   .orElse(false);
			if(!dontProcessDupes) {
				return true;
			}
			ArrayList<FileProperties> files = iadapter.getFileList();
		
			// Holding the cache lock for the whole scan stops two callers for the same workflow
			// from both treating one file as new.
			synchronized(procFileMap) {
				for(FileProperties fp : files) {
					String fileName = (fp.getFilePath() + File.separator + fp.getFileName());
					// Once one file qualifies, the remaining files are only recorded in the cache
					// and are not tested again.
					if(!process) {
						FileProperties oldFP = procFileMap.getIfPresent(fileName);
						if(oldFP != null && dontProcessDupes) {
							// Strictly later only. With a cached time of 10:00, a listing at 10:05
							// qualifies, but 10:00 again is treated as a duplicate.
							if(fp.getFileTime().after(oldFP.getFileTime())) {
								process = true;
							} else {
								Log.debug(getClass(), () -> "...... " +
										"RealTimeManager file: "+fileName+" already in process list and not a newer file:" + fp.getFileTime());
							}
						} else {
							process = true;
						}
					}
					// Records every listed file, including ones that did not trigger processing. A
					// put happens only for a new path or a strictly later time, so the cache keeps
					// the newest time seen, and each put restarts that entry's expire-after-write
					// clock.
					if(procFileMap.getIfPresent(fileName) == null || fp.getFileTime().after(procFileMap.getIfPresent(fileName).getFileTime())) {
						procFileMap.put(fileName, fp);
					}
				}
			}
		} catch(Exception e) {
			Log.debug(RealTimeManager.class, () -> " Checked file list for files to process" + e.getMessage());
		}
		return process;
	}

	/**
	 * Checks only whether the name is cached for this service's workflow. Timestamps are ignored,
	 * a null name gives false, and the name must use the "path + separator + name" form that the
	 * cache keys are built with.
	 */
	public boolean fileAlreadyProcessed(Service svc, String fileName) {
		boolean fileAlreadyProcessed = false;
		if(fileName != null && getProcessedFilesMap(svc).getIfPresent(fileName) != null) {
			fileAlreadyProcessed = true;
		}
		return fileAlreadyProcessed;
	}
	
	/**
	 * One cache per account, workflow group and workflow name; entries expire the configured
	 * number of hours after being written. Access to the backing HashMap is synchronized on it, so
	 * callers racing on a new key share a single cache.
	 */
	public Cache<String, FileProperties> getProcessedFilesMap(Service svc) {
		// Same key format that stopActiveThreadsGracefully() rebuilds when it discards this cache.
		// Note that it uses getWFName(), not getContainingWorkflow().
		String wfKey = svc.getAccountName() + "-" + svc.getWFGroup() + "-" + svc.getWFName();
		synchronized(processedFileMap) {
			Cache<String, FileProperties> processedFiles = processedFileMap.get(wfKey);
			if(processedFiles == null) {
				// The age is read only when the cache is built, so a later change to
				// getRtpProcessedFilesAge() does not affect caches that already exist.
				processedFiles = CacheBuilder.newBuilder().concurrencyLevel(1).expireAfterWrite(BridgeGateController.getRtpProcessedFilesAge(), TimeUnit.HOURS).build();	

				processedFileMap.put(wfKey, processedFiles);
			}
			return processedFiles;
		}
	}
	
	/**
	 * Removes cached files whose systemTime is earlier than now minus the configured age, then
	 * runs the cache's own maintenance. With an age of 24, the cutoff is the current epoch second
	 * minus 86,400. Errors are logged per step and never stop the other caches from being cleaned.
	 */
	public void cleanUpProcessedFiles() {
		Timer timer = new Timer();
		timer.start();
		try {
			long cleanupAgeLimitTm = ZonedDateTime.now(ZoneId.systemDefault()).minusHours(BridgeGateController.getRtpProcessedFilesAge()).toEpochSecond();
			
			List<Map.Entry<String, Cache<String, FileProperties>>> entries;
			synchronized(processedFileMap) {
				// Copying the entries under the lock lets the slower per-cache work run without
				// blocking getProcessedFilesMap() callers.
				entries = new ArrayList<>(processedFileMap.entrySet());
			}
			for(Map.Entry<String, Cache<String, FileProperties>> ent : entries ) { 
				List<String> cleanupList = Lists.newArrayList(); 
				Cache<String, FileProperties> processedFiles = ent.getValue();
				try {
					// getAllPresent returns an immutable copy, so entries that expire or are
					// replaced during the loop do not disturb the iteration.
					ImmutableMap<String, FileProperties> mp = processedFiles.getAllPresent(processedFiles.asMap().keySet());
					for (String key : mp.keySet()) {
						try {
							Log.debug(getClass(), () -> "cleanUpProcessedFiles() key=" + key + " systemTime="+ mp.get(key).systemTime + " cleanupAgeLimitTm="+ cleanupAgeLimitTm + " cleanup=" + (mp.get(key).systemTime < cleanupAgeLimitTm)); 
							if(mp.get(key).systemTime < cleanupAgeLimitTm) {
								cleanupList.add(key); 
							}
						} catch(Exception ex) { 
							Log.debug(getClass(), () -> "cleanUpProcessedFiles() error checking FileProperties age: "+ex.getMessage()); 
						}
					}
					Log.debug(getClass(), () -> "cleanUpProcessedFiles() cleanupList size="+cleanupList.size()); 
				} catch(Exception ex) { 
					Log.debug(getClass(), () -> "cleanUpProcessedFiles() error building cleanup list: "+ex.getMessage()); 
				}
				
				try {
					if(cleanupList != null && !cleanupList.isEmpty()) {
						processedFiles.invalidateAll(cleanupList);
					}
					// cleanUp() runs the cache's pending expiry maintenance, so entries that are
					// past expireAfterWrite are evicted now even if nothing else touches this
					// cache.
					processedFiles.cleanUp();
				} catch(Exception ex) { 
					Log.debug(getClass(), () -> "cleanUpProcessedFiles() error invalidating cleanup list: "+ex.getMessage()); 
				}
			}
		} finally { 
			timer.stop();
			Log.debug(getClass(), () -> " cleanUpProcessedFiles() Execution Time: " + timer.getTime() + " seconds.");
		}
	}
	
	/**
	 * Each server reads its own queue, for example alias "node1" reads "node1-realtime".
	 */
	public static String getRealTimeQueueName(String aliasName) {
		return (aliasName+"-realtime");
	}
	
	/**
	 * Background loop that takes RealTimeProcessEvent objects from this server's cluster queue
	 * while the server is active. An event runs locally when this server is processing data, or
	 * when it is chosen as the best server; otherwise it is forwarded to the alias of the best
	 * member.
	 */
	private class EventQueueMonitor implements Runnable {

		private final String queueName;
		private final long timeout;

		private BlockingQueue<RealTimeProcessEvent> queue;

		/**
		 * The queue name and poll timeout are read once here, so a later alias or ping-rate change
		 * is not picked up by a running monitor.
		 */
		public EventQueueMonitor() {
			queueName = getRealTimeQueueName(BridgeGateController.getInstance().getAliasName());
			timeout = BridgeGateController.getInstance().getServerPingRate();
		}

		@Override
		public void run() {
			try {
				while(BridgeGateController.isServerActive()) {
					try {
						// The queue reference is cleared after any error, so it is fetched again
						// from the cluster on the next pass.
						if(queue == null) {
							queue = SystemManager.getCluster().getQueue(queueName,
									RealTimeProcessEvent.class);
						}
						
						// poll returns null after timeout milliseconds, which lets the loop
						// re-check isServerActive() at least that often while idle.
						final RealTimeProcessEvent event = queue
								.poll(timeout,TimeUnit.MILLISECONDS);
						
						if(event != null) {
							// This branch runs the event locally without asking the cluster for
							// the best server.
							if(SystemManager.isProcessingData(SystemManager.getLocalServerStats())) {
								if(Log.isDebug(getClass())) {
									Log.debug(getClass(), String.format(
											"isProcessingData() - Received" +
											" notification of event: %s on [%s]",event,queueName));									
								} 
								boolean tf = processEvent(event.getType(),event.getFileName(), event.getFullFileName(), event.getUser(), event.getAccount(), event.getCloudFileHistory());

								Log.info(getClass(), String.format("isProcessingData() - RealTimeManager processed Event (%s)"
									+ ", event: %s on [%s]",tf,event,queueName));									

							} else {
								try {
									// getBestServer(false) picks a member; only when that member
									// is this server does the event run here.
									Member bestM = SystemManager.getBestServer(false);
									if(bestM.localMember()) {
										if(Log.isDebug(getClass())) {
											Log.debug(getClass(), String.format(
													"getBestServer() - Received" +
													" notification of event: %s on [%s]",event,queueName));									
										} 
										boolean tf = processEvent(event.getType(),event.getFileName(), event.getFullFileName(), event.getUser(), event.getAccount(), event.getCloudFileHistory());
										Log.info(getClass(), String.format("getBestServer() - RealTimeManager processed Event (%s)"
											+ ", event: %s on [%s]",tf,event,queueName));									

									} else {
										// Resolves the chosen member's alias from its load
										// statistics and hands the event to that server's workflow
										// interface.
										String aliasName = (SystemManager.getCluster().getServerLoadStats(bestM)).getName();
										boolean tf  = SystemManager.getBridgeGateWorkFlow(aliasName).processRealTimeFiles(event);	

										Log.info(getClass(), String.format("getBestServer() - Resent message to server (%s)"
												+ ", event: %s on [%s]",tf,event,queueName));									
									}
								} catch (RemoteException e) {
									Log.info(getClass(),"Could not send data to the cluster... reconnecting");
									// A RemoteException puts the event back on the queue so it can
									// be retried. If the queue refuses it, only a warning is
									// logged and the event is not retried.
									if(!queue.offer(event)) {
										Log.warn(getClass(), "Could not notify BridgeGate server of event " + event);
									} 
								} 
							}
						}
					} catch(InterruptedException e) {
						Log.info(getClass(),String.format("The process was interrupted" +
								" while waiting on a message on %s [%s]",queueName,e.getMessage()));
						// An interrupt does not end the monitor: the queue is dropped, the loop
						// pauses one timeout, and then it continues.
						queue = null;
						GeneralUtil.sleep(timeout);
					} catch(Exception e) {
						Log.info(getClass(),String.format("Exception while waiting on a message on %s [%s]",queueName,e.getMessage()));
						queue = null;
						GeneralUtil.sleep(timeout);
					} 
				}
			} catch (Exception e) {
				// Reached only when something is thrown outside the inner handlers, for example
				// from their sleep calls. The monitor thread then ends.
				Log.error(getClass(),String.format("Fatal Exception on RealTimeManager Event Monitor. Thread will terminate and cause issues running realtime services %s [%s]",queueName,e.getMessage()));												
			}
		}
	}

	/**
     * Filter Services based on the local server's processing state and run-on-server settings
     * Returns filter list
     * @param rtServiceList  services to filter
     * @param isProcessingRealTimeData  used to filter primary
     * @return      filter list
     */	
    private static ArrayList<Service> filterServices(ArrayList<Service> rtServiceList, boolean isProcessingRealTimeData)
    {
		// Besides filtering, this writes each service's account name into its workflow's first
		// GetData under ACCOUNT. If an exception occurs partway through, the services accepted so
		// far are returned, so callers always get a list and never null.
		ArrayList<Service> filteredServices = new ArrayList<>(1);
		try {
			Log.debug(RealTimeManager.class, () -> "********* filterServices rtServiceList size=" + (rtServiceList != null ? rtServiceList.size(): " null ") + " isProcessingRealTimeData="+isProcessingRealTimeData + " *************");
			ServerLoadStats sls = SystemManager.getLocalServerStats();
			Log.debug(RealTimeManager.class, () -> "********* filterServices ServerLoadStats HostName=" + (sls != null ? (sls.getName() + "(" + sls.getURL() + ")") : "null" ) + "  CommonName=" + (sls != null ? (sls.getCommonName() + "  active="+sls.isActive()): " null ") + " *************");
			for(Service svc : rtServiceList) {
				boolean addSvc = true;
				Workflow wf = RealTimeManager.getWorkflowForService(svc);
				GetData gd = wf.getFirstGetData();
				gd.getAdapterAttribMap().put("ACCOUNT", svc.getAccountName());
				// Evaluated once per service, so a server that stops processing halfway through
				// the loop keeps the services it has already accepted.
				if(!SystemManager.isProcessingData(SystemManager.getLocalServerStats())) {
					// if server not ready for any processing don't add
					addSvc = false;
					Log.debug(RealTimeManager.class, () -> "********* filterServices " + (svc != null ? svc.getKeyString(): " null ") + " will not be added due to  isProcessingData() test *************");
				} else {
					// if runOnServer set, the active server's CommonName must match
					if(gd != null && gd.getRunOnServer() != null && gd.getRunOnServer().length() > 0 && !gd.runOnPrimary() && !gd.runOnAnyServer()) {
						// A service pinned to a server, meaning a non-empty run-on-server that is
						// neither "primary" nor "any", is kept only when local stats exist, are
						// active, and have exactly that CommonName; the comparison is
						// case-sensitive.
						if(sls == null || !sls.isActive() || !gd.getRunOnServer().equals(sls.getCommonName())) {
							addSvc = false;
							Log.debug(RealTimeManager.class, () -> "********* filterServices " + (svc != null ? svc.getKeyString(): " null ") + " will not be added due to  RunOnServer() test *************");
						}
					} else {
						// runOnPrimary services only run on a server processing real-time data
						if(!isProcessingRealTimeData && gd.runOnPrimary()) {
							// A service marked run-on-primary is dropped unless the caller said
							// this server processes real-time data; unpinned services that are not
							// run-on-primary always pass.
							addSvc = false;
							Log.debug(RealTimeManager.class, () -> "********* filterServices " + (svc != null ? svc.getKeyString(): " null ") + " will not be added due to  (!isProcessingRealTimeData && gd.runOnPrimary()) test *************");
						}
					}
				}
				// passed all filters add
				if(addSvc) {
					filteredServices.add(svc);
					Log.debug(RealTimeManager.class, () -> "********* filterServices " + (svc != null ? svc.getKeyString(): " null ") + " added to filteredServices list *************");
				}
			}


		}
		catch (Exception e) {
			// The method catches the exception here and logs it, and the partial list is returned
			// below.
			Log.error(RealTimeManager.class," filterServicesByServer() error: " , e);
		}

        return filteredServices;
    }

	/**
	 * Main loop. It starts the event monitor, waits for the workflow-list loaders, then on every
	 * pass filters the FILE services and applies them in legacy or watcher mode. Each pass also
	 * cleans the processed-file caches and then sleeps. It finally joins the monitor once the
	 * server is no longer active.
	 */
	@Override
	public void run() {
		Log.info(getClass(), "...... "
				+ "RealTimeManager starting, waiting for IncompleteWFManager RealTime Workflows list to load.");
		BridgeGateController bc = BridgeGateController.getInstance();
		
		// Started before the wait below so cluster events are handled during startup. As a daemon
		// thread it does not keep the JVM alive on its own.
		Thread eventMonitor = new Thread(new EventQueueMonitor(), "Real Time Event Monitor");
		eventMonitor.setDaemon(true);
		eventMonitor.start();

		try {
			
			boolean waitingForRealtimeWorkflowListsToLoad = true;
			while(waitingForRealtimeWorkflowListsToLoad) {
				// Each manager holds up the start only when it is active; the condition means
				// "inactive or list loaded" for both managers. With both inactive, the loop ends
				// on its first check.
				if((!bc.isIncompleteWFManagerActive() || (bc.isIncompleteWFManagerActive() && IncompleteWFManager.isRealtimeWorkflowListLoaded()))
							&&
					(!bc.isQueueMgrActive() || (bc.isQueueMgrActive() && QOSManager.isRealtimeWorkflowListLoaded())))
				{
					waitingForRealtimeWorkflowListsToLoad = false;
				}
				if(waitingForRealtimeWorkflowListsToLoad) {
					sleep(10000); // 10 seconds
				}
			}
		} catch(Throwable e) {
			// Any failure while waiting is logged and the loop goes on to start anyway.
			Log.info(getClass(), "There was a problem encountered running Incomplete Workflow Manager or QOSManager");
			Log.debug(getClass(), () -> e);
		}
		Log.info(getClass(), "...... "
				+ "RealTimeManager started. IncompleteWFManager Realtime Workflows list is now fully loaded.");
		
		Log.info(getClass(), "...... "
				+ "RealTimeManager for 'File' is now running..  Data Archive Root Dir=" + bc.getDataArchiveRootDir());
		// Just check for FILE real-time
		ArrayList<String> realTimeList = new ArrayList<String>();
		// Only services of type "FILE" are handled by this loop.
		realTimeList.add("FILE");
		while(BridgeGateController.isServerActive())
		{
			try {
				ArrayList<Service> rtServiceList = null;
				
				// Recomputed on every pass, so a change in this server's processing role takes
				// effect on the next refresh.
				boolean isProcessingRealTimeData = SystemManager.isProcessingRealTimeData(SystemManager.getLocalServerStats());
				rtServiceList = filterServices(bc.getServicesByTypes(realTimeList), isProcessingRealTimeData);
				// filterServices never returns null, so this branch means no FILE service passed
				// the filter on this server.
				if(rtServiceList == null || rtServiceList.size() == 0) {
					Log.debug(getClass(), () -> "No 'File' Real Time Services found. sleeping 2 minutes.");
					// check if any FileListeners need to be closed
					
					closeAllFileListeners();
					
					// Runs after every listener has already been closed, so it has nothing left to
					// remove unless another thread registered one in the meantime.
					deleteStaleFileListeners(rtServiceList);
					
					// Waits 30 seconds; continue also skips cleanUpProcessedFiles() and the normal
					// sleep at the end of the pass.
					sleep(30000);
					continue;
				} 
				
				// The two modes are not mixed: legacy mode closes any watchers on every pass
				// before polling.
				if(BridgeGateController.isLegacyFileRTP) {
					Log.debug(RealTimeManager.class, () -> " Using Legacy RealTimeProcessor.");
					// LEGACY --- close any FileListeners that are running...
					closeAllFileListeners();
					
					legacy(rtServiceList);
				} else {
					Log.debug(RealTimeManager.class, () -> " Using WatcherService RTP.");

					watcherService(rtServiceList);
				}
			}
			catch (Throwable e)
			{
				// After an error the pass waits 15 seconds, then still runs the cache cleanup and
				// the normal sleep.
				Log.println(RealTimeManager.class,"Exception connection to BG Server " + e.getMessage() + " Will try again in 60secs.");
				e.printStackTrace();
				try {sleep(15000);}catch(Exception e1){}
			}
			
			// clean up stale processed files
			try {
				// Runs on every pass that reaches this point in both modes, so expired
				// duplicate-file history is dropped regularly.
				cleanUpProcessedFiles();
			} catch(Exception e) {
				Log.debug(getClass(), () -> "run() error calling cleanUpProcessedFiles() :" + e.getMessage());
			}
			
			// sleep thread
			try
			{
				// Legacy polling paces itself by realTimeMonitorPing; watcher mode refreshes its
				// listener set every refreshFileRTPsRate instead.
				long sleepTime = BridgeGateController.isLegacyFileRTP ? BridgeGateController.realTimeMonitorPing : BridgeGateController.refreshFileRTPsRate;
				
				sleep(sleepTime);
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}
		}
		try {
			// The monitor's own loop also ends when isServerActive() turns false, so this join
			// waits for it to finish its current poll.
			eventMonitor.join();	
		} catch (InterruptedException e) {
			Log.debug(getClass(), () -> "Event monitor was interrupted");
		}
		
	}

	/**
	 * Polling mode. For each service that is not already registered and is not held by
	 * IncompleteWFManager or QOSManager, it prepares the adapter and a session, then starts a
	 * ServiceThread when processFiles() finds new or newer files. An interrupt from await() or a
	 * sleep ends the whole pass.
	 */
	private void legacy(List<Service> rtServiceList) {
		try {
			Iterator<Service> iter = rtServiceList.iterator();
			while(iter.hasNext()) {
				try {
					Service svc = iter.next();
					Workflow wf = getWorkflowForService(svc);
					
					// Three gates: no thread already registered for the key, and the workflow is
					// not still being run by IncompleteWFManager or by QOSManager while each of
					// them is active.
					if(!runningServicesContainsKey(svc.getKeyString()) &&
							!(BridgeGateController.getInstance().isIncompleteWFManagerActive() && IncompleteWFManager.getInstance().containsRealtimeWorkflow(wf.getWfKey())) &&
							!(BridgeGateController.getInstance().isQueueMgrActive() && QOSManager.getInstance().containsRealtimeWorkflow(wf.getWfKey())) ) 
					{
						        
						// wait for the running services list to be reloaded into memory
						// before considering any new services
						getServiceRegistry().await();
						MemoryManager.getInstance().waitForMoreMemory("RealTimeManager-" + svc.getKeyString());
						
						// The per-workflow cache is fetched before the adapter is prepared so
						// processFiles() can compare the current listing against the files already
						// seen.
						Cache<String, FileProperties> procFileMap = getProcessedFilesMap(svc);
								
						GetData gd = wf.getFirstGetData();
						// ACCOUNT is set on the GetData map before the adapter is built;
						// ACCOUNT_NAME and the adapter type are then recorded for later use.
						gd.getAdapterAttribMap().put("ACCOUNT", svc.getAccountName());
						IAdapter iadapter = gd.getAdapter(wf.getWfSession());
						iadapter.getAdapterAttributeMap().put("ACCOUNT_NAME", svc.getAccountName());
						svc.setAdapterType(iadapter.getAdapterType());

						if(Log.isDebug(getClass())) {
							Log.debug(getClass(), "...... " +
									"RealTimeManager checking Real Time service: " + svc.getName());
						}
					
						
						WFSession wfSession = new WFSession();
						wfSession.setAccount(AdminPersister.getInstance().getAccountByName(svc.getAccountName()));
						if(wfSession.getAccount() == null || wfSession.getAccount().getAccountName() == null) {
							wfSession.setAccount(new Account(svc.getAccountName()));
						}
						
						wfSession.setWorkflow(wf); 
						// The adapter is built against the workflow's own session, then switched
						// to this fresh session that carries the resolved account.
						iadapter.setSession(wfSession);
						 
						// processFiles() also records the listed files in the cache, so they count
						// as seen before the thread has handled them.
						if(processFiles(iadapter, procFileMap, wf)) {
							 
							Log.debug(getClass(), () -> "...... " +
									"RealTimeManager found wf that matches the FILE");
							
							ServiceThread svcThread = new ServiceThread(svc, wfSession);
							try {
								// Only file adapters set the worker-group-first option. A failure
								// is logged and the thread is started regardless.
								svcThread.setUseWorkerGroupFirst(iadapter instanceof FileAdapter);
							} catch(Throwable th) {
								Log.warn(RealTimeManager.class, "Exception in RealTimeManager while calling ServiceThread.setUseWorkerGroupFirst()" + th.getMessage(), th);	
							}
							svcThread.start();
							Log.info(RealTimeManager.class, "********* RealTimeManager " + svc.getKeyString() + " now running *************");
						}
					} else {
						// Logs which gate blocked the service; nothing is started for it on this
						// pass.
						if(runningServicesContainsKey(svc.getKeyString())) {
							Log.debug(RealTimeManager.class, () -> "********* Service " + svc.getKeyString() + " already running *************");
						} else if(BridgeGateController.getInstance().isIncompleteWFManagerActive() && IncompleteWFManager.getInstance().containsRealtimeWorkflow(wf.getWfKey())) {
							Log.info(RealTimeManager.class, "********* Service " + svc.getKeyString() + " Blocked due to IncompleteWFManager still running same workflow *************");
						} else if(BridgeGateController.getInstance().isQueueMgrActive() && QOSManager.getInstance().containsRealtimeWorkflow(wf.getWfKey())) {
							Log.info(RealTimeManager.class, "********* Service " + svc.getKeyString() + " Blocked due to QOSManager still running same workflow *************");
						}
					}
				} catch(Throwable we) {
					Log.println(RealTimeManager.class, "Exception in RealTimeManager processing 'File' workflow" + we.getMessage());	
					we.printStackTrace();
					// The pause after a failed service is 15 seconds; an interrupt during it
					// escapes to the outer catch and ends the pass.
					sleep(15000);
				}
			}
			 
		} catch(InterruptedException ie) {
			Log.warn(RealTimeManager.class, "Exception in RealTimeManager while calling ServiceThread.legacy()" + ie.getMessage(), ie);	
		}
	}

	/**
	 * Watcher mode. It rebuilds listeners whose service definition changed or whose watcher died,
	 * registers a listener for each eligible service that has none, and finally removes listeners
	 * for services no longer in the list.
	 */
	private void watcherService(List<Service> rtServiceList) {
		// deleteChangedFileListeners() also calls deleteStaleFileListeners() in its finally block,
		// so stale listeners are removed both before and after registration.
		try {
			// check existing listeners for not contained Services or changed Services
			deleteChangedFileListeners(rtServiceList);
		} catch(Exception e) {
			Log.warn(RealTimeManager.class, "Exception in RealTimeManager.watcherService() deleting Changed FileListeners" + e.getMessage(), e);	
		}
		try {
			Iterator<Service> iter = rtServiceList.iterator();
			while(iter.hasNext()) {
				try {
					Service svc = iter.next();
					Workflow wf = getWorkflowForService(svc);
					
					// Eligibility here depends on the listener key rather than on runningServices;
					// the IncompleteWFManager and QOSManager gates are the same as in legacy().
					if(!isFileListenerRegistered(getFileListenerKey(svc)) &&
							!(BridgeGateController.getInstance().isIncompleteWFManagerActive() && IncompleteWFManager.getInstance().containsRealtimeWorkflow(wf.getWfKey())) &&
							!(BridgeGateController.getInstance().isQueueMgrActive() && QOSManager.getInstance().containsRealtimeWorkflow(wf.getWfKey())) ) 
					{
						   
						// wait for the running services list to be reloaded into memory
						// before considering any new services
						getServiceRegistry().await();
						MemoryManager.getInstance().waitForMoreMemory("RealTimeManager-" + svc.getKeyString());
										
		
						// register a listener for this service as is can get run at will (immediately or due to FileWatchService picking up files
						FileListener listener = registerFileListener(svc);
						
						// registerFileListener() returns null for non-file adapters or on failure,
						// and then no workflow is queued for this service.
						if(listener != null) { 
							listener.addWorkflowToExecute(svc);
						}
	
						Log.info(RealTimeManager.class, "********* WatcherService " + svc.getKeyString() + " now running *************");
					} else {
						if(runningServicesContainsKey(svc.getKeyString())) {
							Log.debug(RealTimeManager.class, () -> "********* WatcherService " + svc.getKeyString() + " already running *************");
						} else if(BridgeGateController.getInstance().isIncompleteWFManagerActive() && IncompleteWFManager.getInstance().containsRealtimeWorkflow(wf.getWfKey())) {
							Log.info(RealTimeManager.class, "********* WatcherService " + svc.getKeyString() + " Blocked due to IncompleteWFManager still running same workflow *************");
						} else if(BridgeGateController.getInstance().isQueueMgrActive() && QOSManager.getInstance().containsRealtimeWorkflow(wf.getWfKey())) {
							Log.info(RealTimeManager.class, "********* WatcherService " + svc.getKeyString() + " Blocked due to QOSManager still running same workflow *************");
						}
					}
				} catch(Throwable we) {
					Log.println(RealTimeManager.class, "Exception in RealTimeManager processing 'File' workflow" + we.getMessage());	
					we.printStackTrace();
					sleep(15000);
				}
			}
		} catch(Exception e) {
			Log.warn(RealTimeManager.class, "Exception in RealTimeManager while calling ServiceThread.watcherService()" + e.getMessage(), e);	
		}
		// Runs after registration, so a listener whose service was dropped during this pass is
		// still cleaned up now.
		try {
		// get rid of listeners for deleted Services
			deleteStaleFileListeners(rtServiceList);
		} catch(Exception e) {
			Log.warn(RealTimeManager.class, "Exception in RealTimeManager.watcherService() deleting Changed FileListeners" + e.getMessage(), e);	
		}
	}

	/**
	 * Looks up the workflow group by account and group name, then the workflow by
	 * getContainingWorkflow(); most methods here start from this lookup.
	 */
	public static Workflow getWorkflowForService(Service svc) {
		BridgeGateController bc = BridgeGateController.getInstance();
		WorkflowGroup wfGroup = bc.getWfGroupByName(svc.getAccountName(), svc.getWFGroup());
		return wfGroup.getWorkflowByName(svc.getContainingWorkflow());
	}
	
	/**
	 * Reports whether a file seen by a watcher should be skipped as a duplicate. It returns true
	 * only when the file's path is already cached for this workflow and the duplicate check is on.
	 * Errors are logged and give false.
	 */
	public boolean doNotProcessIsDupeFile(Service svc, Path file) {
		boolean doNotProcessIsDupeFile = false;
		try {
			Workflow wf = getWorkflowForService(svc);
			 
			GetData gd = wf.getFirstGetData();
			gd.getAdapterAttribMap().put("ACCOUNT", svc.getAccountName());
			IAdapter iadapter = gd.getAdapter(wf.getWfSession());
			iadapter.getAdapterAttributeMap().put("ACCOUNT_NAME", svc.getAccountName());
			WFSession wfSession = new WFSession();
			wfSession.setAccount(AdminPersister.getInstance().getAccountByName(svc.getAccountName())); 
			if(wfSession.getAccount() == null || wfSession.getAccount().getAccountName() == null) {
				wfSession.setAccount(new Account(svc.getAccountName()));
			}
			
			wfSession.setWorkflow(wf); 
			iadapter.setSession(wfSession);

			Cache<String, FileProperties> procFileMap = getProcessedFilesMap(svc);

			Object dontProcessDupesAttrib = iadapter.getAdapterAttributeMap().get("DO_NOT_PROCESS_DUPLICATE_FILES");
			// Unlike processFiles(), a missing attribute counts as enabled here: null or "true" in
			// any case turn the check on, while "false" turns it off.
			boolean dontProcessDupes = (dontProcessDupesAttrib == null || "true".equalsIgnoreCase((String) dontProcessDupesAttrib));

			if(file != null) {
				File f = file.toFile();
				// The key is the parent directory, the separator and the name taken from disk.
				// Only the key's presence matters: unlike processFiles(), a newer modification
				// time does not let the file through.
				FileProperties fp = new FileProperties(f.getName(), f.getParent(), new Date(f.lastModified()), f.length());
				String fileName = (fp.getFilePath() + File.separator + fp.getFileName());
				
				FileProperties oldFP = procFileMap.getIfPresent(fileName);
				if(oldFP != null && dontProcessDupes) {
					doNotProcessIsDupeFile = true;
				}
			}
		} catch(Exception e) {
			Log.debug(RealTimeManager.class, () -> " Checked file list for files to process" + e.getMessage());
		}
		return doNotProcessIsDupeFile;
	}

	/**
	 * Presence of the key only; an emptied list that has not yet been removed still counts.
	 */
	public static boolean runningServicesContainsKey(String key) {
		boolean runningServicesContainsKey = false;
		synchronized (runningServices) {
			if(runningServices.containsKey(key)) {
				runningServicesContainsKey = true;
			}
		}
		return runningServicesContainsKey;
	}

	/**
	 * True when the service has a non-empty registered list, or when IncompleteWFManager or
	 * QOSManager holds its workflow; the log line records which reason applied. The check can also
	 * prune an empty key from runningServices.
	 */
	public boolean isServiceRunning(Service svc) {
		boolean svcIsRunning = false;
		
		synchronized (runningServices) {
			// The workflow lookup happens while runningServices is locked, so slow lookups delay
			// every other user of that map.
			Workflow wf = getWorkflowForService(svc);
			
			if(isServiceRegisteredAndHasList(svc.getKeyString()) ||
					(BridgeGateController.getInstance().isIncompleteWFManagerActive() && IncompleteWFManager.getInstance().containsRealtimeWorkflow(wf.getWfKey())) ||
					(BridgeGateController.getInstance().isQueueMgrActive() && QOSManager.getInstance().containsRealtimeWorkflow(wf.getWfKey())) ) 
			{
				if(runningServicesContainsKey(svc.getKeyString())) {
					Log.debug(RealTimeManager.class, () -> "********* Service " + svc.getKeyString() + " already running *************");
				} else if(BridgeGateController.getInstance().isIncompleteWFManagerActive() && IncompleteWFManager.getInstance().containsRealtimeWorkflow(wf.getWfKey())) {
					Log.info(RealTimeManager.class, "********* Service " + svc.getKeyString() + " Blocked due to IncompleteWFManager still running same workflow *************");
				} else if(BridgeGateController.getInstance().isQueueMgrActive() && QOSManager.getInstance().containsRealtimeWorkflow(wf.getWfKey())) {
					Log.info(RealTimeManager.class, "********* Service " + svc.getKeyString() + " Blocked due to QOSManager still running same workflow *************");
				}
				svcIsRunning = true;
			}
		}
		return svcIsRunning;
	}
	
	/**
	 * A query with a side effect: a key whose list is null or empty is removed from
	 * runningServices and false is returned.
	 */
	public static boolean isServiceRegisteredAndHasList(String key) {
		boolean isServiceRegisteredAndHasList = false;
		synchronized (runningServices) {
			if(runningServices.containsKey(key)) {
				List<ServiceThread> svcList = runningServices.get(key);

				if(svcList != null && !svcList.isEmpty()) {
					isServiceRegisteredAndHasList = true;

					Log.debug(RealTimeManager.class, () -> " isServiceRegisteredAndHasList()  svcList.size()=" + svcList.size());
				} else {
					runningServices.remove(key);
					Log.debug(RealTimeManager.class, () -> " isServiceRegisteredAndHasList()  svcList.size()=0");
				}
			}
		}
		return isServiceRegisteredAndHasList;
	}
	
	/**
	 * Single-service form of the legacy check. If nothing is running for the service, it prepares
	 * the adapter and session, and then starts a ServiceThread when processFiles() reports new or
	 * newer files. The fromWatcherServiceEvent flag is not read.
	 */
	public void checkRealTimeService(Service svc, boolean fromWatcherServiceEvent) {
		
		if(!isServiceRunning(svc)) {
			Workflow wf = getWorkflowForService(svc);
			
			GetData gd = wf.getFirstGetData();
			gd.getAdapterAttribMap().put("ACCOUNT", svc.getAccountName());
			IAdapter iadapter = gd.getAdapter(wf.getWfSession());
			iadapter.getAdapterAttributeMap().put("ACCOUNT_NAME", svc.getAccountName());
			
			Log.debug(getClass(), () -> "...... " +
					"RealTimeManager checkRealTimeService() service: " + svc.getName());
			
			WFSession wfSession = new WFSession();
			wfSession.setAccount(AdminPersister.getInstance().getAccountByName(svc.getAccountName()));
			if(wfSession.getAccount() == null || wfSession.getAccount().getAccountName() == null) {
				wfSession.setAccount(new Account(svc.getAccountName()));
			}
			
			wfSession.setWorkflow(wf); 
			iadapter.setSession(wfSession);
			
			Cache<String, FileProperties> procFileMap = getProcessedFilesMap(svc);	
			if(processFiles(iadapter, procFileMap, wf)) {
				Log.debug(getClass(), () -> "...... " +
						"RealTimeManager found wf that matches the FILE");
				
				ServiceThread svcThread = new ServiceThread(svc, wfSession);
				try {
					svcThread.setUseWorkerGroupFirst(iadapter instanceof FileAdapter);
				} catch(Throwable th) {
					Log.warn(RealTimeManager.class, "Exception in RealTimeManager while calling ServiceThread.setUseWorkerGroupFirst()" + th.getMessage(), th);	
				}
				// Checked again because listing the files takes time, and another caller may have
				// registered the service in the meantime; the thread is then dropped unstarted,
				// though processFiles() has already recorded the files.
				if(!isServiceRunning(svc)) {
					svcThread.start();
				}
			}
		}
	}
	
	/**
	 * Drops the key with every thread in its list, whatever they contain.
	 */
	static void removeServiceList(String keyName) {
		synchronized (runningServices) {
			runningServices.remove(keyName);

		}
	}

	/**
	 * Asks every registered thread, from a snapshot of the map, to run its disabled check. The
	 * finally block then recomputes the filtered FILE services and removes any listeners whose
	 * service is no longer among them, even if the first part failed.
	 */
	public static void checkAllDisabled() {
		try {
			Map<String, List<ServiceThread>> running = getRunningServices();
			if(running != null && !running.isEmpty()) {
				for(String keyName : running.keySet() ) {
					List<ServiceThread> svcList = running.get(keyName);
					if(svcList != null) {
						for(ServiceThread theServiceThread : svcList) {
							if(theServiceThread != null) {
								theServiceThread.checkDisabled();
							}
						}
					}
				}
			}
		} catch(Exception ex) {
			Log.debug(RealTimeManager.class, () -> " checkAllDisabled() Exception thrown." , ex);
		}
		finally {
			try {
				ArrayList<String> realTimeList = new ArrayList<String>();
				realTimeList.add("FILE");
				boolean isProcessingRealTimeData = SystemManager.isProcessingRealTimeData(SystemManager.getLocalServerStats());
				ArrayList<Service> rtServiceList = filterServices(BridgeGateController.getInstance().getServicesByTypes(realTimeList), isProcessingRealTimeData);
				deleteStaleFileListeners(rtServiceList);
			} catch(Exception ex) {
				Log.debug(RealTimeManager.class, () -> " checkAllDisabled() Exception thrown." , ex);
			}
		}
	}
	
	/**
	 * Reads the concurrent map directly without taking the fileListeners lock.
	 */
	public static boolean isFileListenerRegistered(String keyName) {
		return fileListeners.containsKey(keyName);
	}
	
	/**
	 * Interrupts every watcher, removes it by its RTP name, and always calls shutdown() in
	 * finally, even when interrupt or remove threw. The map is concurrent, so removing entries
	 * inside this loop does not break the iteration.
	 */
	public static void closeAllFileListeners() {
		try {
			if(fileListeners != null) {
				synchronized(fileListeners) {
					FileListener fileListener = null;
					for(Map.Entry ent : fileListeners.entrySet() ) {
						fileListener = (FileListener) ent.getValue();
	
						try {
							if(fileListener != null) {
								fileListener.interrupt();
								fileListeners.remove(fileListener.getRtpName());
							}
						} catch(Exception ex) {
							Log.error(RealTimeManager.class, " closeAllFileListeners() Exception thrown.", ex);
						} finally {
						
							fileListener.shutdown();
						}
					}
				}
			}
		} catch(Exception ex) {
			Log.error(RealTimeManager.class, " closeAllFileListeners() Exception thrown.", ex);
		}
	}

	/**
	 * For each listener, it looks for the current service with the same key. If the service's file
	 * settings changed or the watcher is no longer alive, the running workflow threads are
	 * stopped, the duplicate cache is dropped, and the watcher and its service list are removed.
	 * Stale listeners are removed in finally regardless of errors here.
	 */
	public void deleteChangedFileListeners(List<Service> rtServiceList) {
		try {
			if(fileListeners != null) {
				synchronized(fileListeners) {
					FileListener fileListener = null;
					for(Map.Entry ent : fileListeners.entrySet() ) {
						fileListener = (FileListener) ent.getValue();
						
						if(fileListener != null && fileListener.getService() != null) {
							for(Service svc : rtServiceList) {
								try {
									if(svc != null && svc.getKeyString() != null && svc.getKeyString().equals(fileListener.getService().getKeyString())) {
											
										// A dead watcher is torn down the same way as a changed
										// one, so the next registration pass in watcherService()
										// creates a new listener for the service.
										if(isRTPChanged(svc, fileListener) || !isFileListenerAlive(fileListener)) {
											
											// Stopping the threads also discards this workflow's
											// processed-file cache, so after a rebuild every
											// matching file counts as new.
											stopActiveThreadsGracefully(svc);
											
											try {
												fileListener.interrupt();
												fileListeners.remove(fileListener.getRtpName());
											} catch(Exception ex) {
												Log.error(RealTimeManager.class, " deleteChangedFileListeners() 1 Exception thrown.", ex);
											} finally {
											
												fileListener.shutdown();
												// Clearing the service list lets isServiceRunning()
												// and the registration gates treat the service as
												// free again.
												try {removeServiceList(fileListener.getService().getKeyString());} catch(Throwable th) {Log.error(RealTimeManager.class, " deleteChangedFileListeners() 2 Exception thrown.", th);}
											}
										}
									}
								} catch(Exception ex) {
									Log.error(RealTimeManager.class, " deleteChangedFileListeners() 3 Exception thrown.", ex);
								}
							}
						}
					}
				}
			}
		} catch(Exception ex) {
			Log.error(RealTimeManager.class, " deleteChangedFileListeners() 4 Exception thrown.", ex);
		} finally {
			try {deleteStaleFileListeners(rtServiceList);} catch(Throwable th) {Log.error(RealTimeManager.class, " deleteChangedFileListeners() 5 Exception thrown.", th);}
		}
	}
	
	/**
	 * Tears down every watcher whose service key is missing from the given list, in the same order
	 * as a changed listener: stop threads, interrupt, remove, shutdown, drop the service list.
	 * Each step has its own catch, so a failing step does not skip the ones after it.
	 */
	public static void deleteStaleFileListeners(List<Service> rtServiceList) {
		try {
			if(fileListeners != null) {
				synchronized(fileListeners) {
					FileListener fileListener = null;
					for(Map.Entry ent : fileListeners.entrySet() ) {
						fileListener = (FileListener) ent.getValue();

						// An empty list matches nothing, so every listener with a service is
						// removed.
						if(fileListener != null && fileListener.getService() != null && !matchFileListenerInServiceList(rtServiceList, fileListener.getService().getKeyString())) {
							
							stopActiveThreadsGracefully(fileListener.getService());
												
							try {
								fileListener.interrupt();
								fileListeners.remove(fileListener.getRtpName());
							} catch(Exception ex) {
								Log.error(RealTimeManager.class, " deleteStaleFileListeners() 1 Exception thrown.", ex);
							} finally {
								
								try {fileListener.shutdown();} catch(Throwable th) {Log.error(RealTimeManager.class, " deleteStaleFileListeners() 2 Exception thrown.", th);}
								try {removeServiceList(fileListener.getService().getKeyString());} catch(Throwable th) {Log.error(RealTimeManager.class, " deleteStaleFileListeners() 3 Exception thrown.", th);}
							}
						}
					}
				}
			}
		} catch(Exception ex) {
			Log.error(RealTimeManager.class, " deleteStaleFileListeners() 4 Exception thrown.", ex);
		}
	}
	
	/**
	 * Returns a new concurrent map holding the same listener objects, filled under the lock so
	 * that it is not built from a half-updated map.
	 */
	public static Map<String, FileListener> getRunningFileListeners() {
		Map<String, FileListener> copy = new MapMaker().concurrencyLevel(1).makeMap(); 
		
		if(fileListeners != null) {
			synchronized(fileListeners) {
				copy.putAll(fileListeners);
			}
		}

		return copy;
	}

	/**
	 * True when the listener must be rebuilt for the new definition: the listener key, directory
	 * or file mask differ, or, while a workflow is running, one of the checked adapter or workflow
	 * settings differs. The key covers account, group, workflow, service name, max concurrent
	 * threads and the adapter's unique key. Non-file adapters and errors give false.
	 */
	private boolean isRTPChanged(Service newSvc, FileListener runningListener) {
		Boolean isRTPChanged = false;
		try {
			Workflow wf = getWorkflowForService(newSvc);
			GetData gd = wf.getFirstGetData();
			gd.getAdapterAttribMap().put("ACCOUNT", newSvc.getAccountName());
			IAdapter iadapter = gd.getAdapter(wf.getWfSession());
			if(iadapter instanceof FileAdapter) {
				iadapter.getAdapterAttributeMap().put("ACCOUNT_NAME", newSvc.getAccountName());
				WFSession wfSession = new WFSession();
				wfSession.setAccount(AdminPersister.getInstance().getAccountByName(newSvc.getAccountName()));
				if(wfSession.getAccount() == null || wfSession.getAccount().getAccountName() == null) {
					wfSession.setAccount(new Account(newSvc.getAccountName()));
				}
				
				wfSession.setWorkflow(wf); 
				iadapter.setSession(wfSession);

				String keyName = getFileListenerKey(newSvc);

				// For example, a mask changed from "*.csv" to "*.txt" fails this comparison and
				// the listener is rebuilt.
				String dirStr = iadapter.getFileLocation();
				String fileMask = ((FileAdapter) iadapter).getFileMask();
				// not monitored or details changed?
				if(runningListener.getRtpName().equals(keyName) &&
					runningListener.getDirStr().equals(dirStr) &&
					runningListener.getFileMask().equals(fileMask)) {

					// check all other attributes for file adapter...
					try {
						// Only a workflow currently held by the active threads is compared, so
						// with none running, differences in the other attributes are not detected.
						Workflow activeWorkflow = BridgeGateController.getActiveThreads().getRTPWorkflow(wf);
						if(activeWorkflow != null && isFileRTPChanged(newSvc, activeWorkflow, wf)) {
							isRTPChanged = true;
						}
					} catch(Exception ex) {
						ex.printStackTrace();
					}
				} else {
					isRTPChanged = true;
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return isRTPChanged;
	}
	
	/**
	 * Adapter attributes whose change forces a file listener to be rebuilt; each one is compared
	 * with isMapEntryChanged().
	 */
	private final String[] keys =  new String[] {
			"CONCURRENT",
			"ENABLED",
			"FILE_LOCATION",
			"FILENAMEMASK",
			"FILETIME_FILTER",
			"FILETIME_FILTER_MAX",
			"SORT_BY",
			"SORT_ORDER",
			"DELETE",
			"DO_NOT_PROCESS_DUPLICATE_FILES",
			"RUN_ON_SERVER",
			"ENABLE_DISTRIBUTED_FILE_PROC"};
	/**
	 * Compares the running workflow with the current definition. Both must use file adapters; the
	 * listed attribute keys are checked first, then four workflow-level settings, and the first
	 * difference found ends the check.
	 */
	private boolean isFileRTPChanged(Service newSvc, Workflow activeWf, Workflow wf) {
		Boolean isFileRTPChanged = false;
		try {
			if(activeWf != null && wf != null) {
				GetData activeGD = activeWf.getFirstGetData();
				activeGD.getAdapterAttribMap().put("ACCOUNT", newSvc.getAccountName());
				IAdapter activeIadapter = activeGD.getAdapter(activeWf.getWfSession());

				GetData gd = wf.getFirstGetData();
				gd.getAdapterAttribMap().put("ACCOUNT", newSvc.getAccountName());
				IAdapter iadapter = gd.getAdapter(wf.getWfSession());
				
				if(activeIadapter instanceof FileAdapter && iadapter instanceof FileAdapter) {
					Map activeMap = activeGD.getAdapterAttribMap();
					Map map = gd.getAdapterAttribMap();
					
					if(activeMap != null && map != null) {
						for(String key : keys) {
							if(isMapEntryChanged(activeMap, map, key)) {
								isFileRTPChanged = true;
								break;
							}
						}
						
						// Each later test runs only while no difference has been found, so once
						// one setting differs, no further comparisons are made.
						if(!isFileRTPChanged && activeWf.getMaxConcurrentWorkflowThreads() != wf.getMaxConcurrentWorkflowThreads())
						{
							isFileRTPChanged = true;
						}
						
						if(!isFileRTPChanged && activeWf.getMaxThreads() != wf.getMaxThreads())
						{
							isFileRTPChanged = true;
						}
						
						if(!isFileRTPChanged && activeWf.isForceLargeTranslateOption() != wf.isForceLargeTranslateOption())
						{
							isFileRTPChanged = true;
						}
						
						if(!isFileRTPChanged && activeWf.getHighVolumeTransactionMax() != wf.getHighVolumeTransactionMax())
						{
							isFileRTPChanged = true;
						}
					}
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return isFileRTPChanged;
	}

	/**
	 * A key absent from both maps is unchanged. A key present in only one map, or with values that
	 * are not equal, is changed: "ENABLED" going from "true" to "false" returns true. A null value
	 * on the active side throws inside equals and is reported as unchanged.
	 */
	private boolean isMapEntryChanged(Map activeMap, Map map, String key) {
		Boolean isMapEntryChanged = false;
		try {
			if(activeMap != null && map != null && key != null && (activeMap.containsKey(key) || map.containsKey(key))) {
				if(activeMap.containsKey(key) && !map.containsKey(key)) {
					isMapEntryChanged = true;
				} else if(!activeMap.containsKey(key) && map.containsKey(key)) {
					isMapEntryChanged = true;
				} else if(!activeMap.get(key).equals(map.get(key))) {
					isMapEntryChanged = true;
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return isMapEntryChanged;
	}

	/**
	 * Stops the running threads of the service's workflow gracefully, then removes and empties its
	 * processed-file cache. A later getProcessedFilesMap() call therefore starts a fresh cache
	 * with no duplicate history.
	 */
	private static void stopActiveThreadsGracefully(Service svc) {
		try {
			if(svc != null) {
				Workflow wf = getWorkflowForService(svc);

				// Threads are stopped before the cache is dropped, so the threads being stopped
				// are not working against a cache that has just been emptied.
				BridgeGateController.getActiveThreads().stopGracefully(wf);
				if(processedFileMap != null) {
					String wfKey = (svc.getAccountName() + "-" + svc.getWFGroup() + "-" + svc.getWFName());
					Cache<String, FileProperties> processedfiles;
					synchronized(processedFileMap) {
						processedfiles = processedFileMap.remove(wfKey);
					}
					// The cache was taken out of the map under the lock, so it is emptied outside
					// the lock without holding up other callers.
					if(processedfiles != null) {
						processedfiles.invalidateAll();
						processedfiles.cleanUp();
					}
				}
			}
		} catch(Exception ex) {
			Log.error(RealTimeManager.class, " stopActiveThreadsGracefully() Exception thrown.", ex);
		}
	}
	
	/**
	 * Alive unless the listener or its directory watcher reports keep-alive as false; an error
	 * during the check leaves the result as alive.
	 */
	private boolean isFileListenerAlive(FileListener runningListener) {
		Boolean isFileListenerAlive = true;
		try {
			if((runningListener != null && !runningListener.isKeepAlive()) || 
					(runningListener.getDirectoryWatcher() != null && !runningListener.getDirectoryWatcher().isKeepAlive())) {
				isFileListenerAlive = false;
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return isFileListenerAlive;
	}

	/**
	 * Scans the whole list and returns true if any service's key equals serviceKey; null services
	 * and null keys are skipped.
	 */
	public static boolean matchFileListenerInServiceList(List<Service> rtServiceList, String serviceKey)
	{
		boolean matchFound = false;
		if(fileListeners != null) {
			synchronized(fileListeners) {
				Iterator<Service> iter = rtServiceList.iterator();
				Service svc = null;
				while(iter.hasNext()) {
					svc = iter.next();
					if(svc != null && svc.getKeyString() != null && svc.getKeyString().equals(serviceKey)) {
						matchFound = true;
					}
				}
			}
		}
		return matchFound;
	}
	/**
	 * Finds the key case-insensitively, interrupts that listener through unregisterFileListener(),
	 * then removes the entry by the given name. The objectThread argument is not read.
	 */
	public void removeRunningFileListener(String keyName, FileListener objectThread) {
		try {
			if(fileListeners != null) {
				synchronized(fileListeners) {
					Iterator<String> itr = fileListeners.keySet().iterator();
					while(itr.hasNext()) {
						String name = itr.next();
						if(keyName != null && keyName.equalsIgnoreCase(name)) {
							// unregisterFileListener() only interrupts the listener, so the
							// removal on the next line is what actually takes it out of the map.
							unregisterFileListener(keyName);
							fileListeners.remove(keyName);
						}
					}
				}
			}
		} catch(Exception ex) {
			Log.error(getClass(), " removeRunningFileListener() error: " +ex.getMessage());
		}
	}

	/**
	 * Builds a FileListener from the adapter's file location and mask, stores it under
	 * getFileListenerKey(), and starts it. Non-file adapters produce no listener and return null;
	 * errors are printed and return whatever listener was created.
	 */
	private synchronized FileListener registerFileListener(Service svc) throws Exception {
		FileListener listener = null;
		try {
			 
			Workflow wf = getWorkflowForService(svc);
			 
			GetData gd = wf.getFirstGetData();
			gd.getAdapterAttribMap().put("ACCOUNT", svc.getAccountName());
			IAdapter iadapter = gd.getAdapter(wf.getWfSession());
			if(iadapter instanceof FileAdapter) {
				iadapter.getAdapterAttributeMap().put("ACCOUNT_NAME", svc.getAccountName());
				WFSession wfSession = new WFSession();
				wfSession.setAccount(AdminPersister.getInstance().getAccountByName(svc.getAccountName()));
				if(wfSession.getAccount() == null || wfSession.getAccount().getAccountName() == null) {
					wfSession.setAccount(new Account(svc.getAccountName()));
				}
				
				wfSession.setWorkflow(wf); 
				iadapter.setSession(wfSession);
				
				String keyName = getFileListenerKey(svc);

				String dirStr = iadapter.getFileLocation();
				String fileMask = ((FileAdapter) iadapter).getFileMask();

				listener =  new FileListener(keyName, svc, dirStr, fileMask);
				
				// A listener whose service is null is neither registered nor started, but it is
				// still returned to the caller.
				if(listener.getService() != null) {
					synchronized(fileListeners) {
						// Registered before start() so isFileListenerRegistered() already sees it
						// once the watcher begins running.
						fileListeners.put(keyName, listener);
					}
					
					listener.start();
					Log.debug(RealTimeManager.class, "********* registerFileListener() FileListener " + svc.getKeyString() + " registered *************");
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return listener;
	}

	/**
	 * Only interrupts the listener; removing it from the map is left to the caller.
	 */
	private synchronized void unregisterFileListener(String keyName) {
		try {
			synchronized(fileListeners) {
				FileListener listener = fileListeners.get(keyName);
				if(listener != null) {
					listener.interrupt();
					Log.debug(RealTimeManager.class, "********* unregisterFileListener() FileListener " + keyName + " un-registered *************");
				}
			}
		} catch(Exception ex) {
			Log.error(getClass(), " unregisterFileListener() error: " +ex.getMessage());
		}
	}

	/**
	 * Builds the key that identifies a file listener. It is
	 * "account/group/workflow/service/maxThreads|" followed by the adapter's unique key, so
	 * "acme", "G", "W", "S" and 2 give "acme/G/W/S/2|" plus that key. It returns null for non-file
	 * adapters or on error.
	 */
	private String getFileListenerKey(Service svc) throws Exception {
		String keyName = null;
		try {
			
			Workflow wf = getWorkflowForService(svc);
			 
			GetData gd = wf.getFirstGetData();
			gd.getAdapterAttribMap().put("ACCOUNT", svc.getAccountName());
			IAdapter iadapter = gd.getAdapter(wf.getWfSession());
			if(iadapter instanceof FileAdapter) {
				iadapter.getAdapterAttributeMap().put("ACCOUNT_NAME", svc.getAccountName());
				WFSession wfSession = new WFSession();
				wfSession.setAccount(AdminPersister.getInstance().getAccountByName(svc.getAccountName()));
				if(wfSession.getAccount() == null || wfSession.getAccount().getAccountName() == null) {
					wfSession.setAccount(new Account(svc.getAccountName()));
				}
				
				wfSession.setWorkflow(wf); 
				iadapter.setSession(wfSession);

				// The max concurrent thread count is part of the key, so changing it changes the
				// key and makes isRTPChanged() rebuild the listener.
				String name =  svc.getAccountName() + "/" + svc.getWFGroup() + "/" + svc.getContainingWorkflow() + "/" +
						svc.getName() + "/" + svc.getMaxConcurrentWorkflowThreads();
				keyName = name + "|" + ((FileAdapter) iadapter).getUniqueSvcKey();
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return keyName;
	}

	/**
	 * Sums getPendingFileCount() over the threads registered for the service. The flag is true
	 * only when at least one thread was found, and the lock is held so the list cannot change
	 * during the sum.
	 */
	public Tuple2<Long, Boolean> getRemainingFilesForRealTimeFileAdapterService(Service svc) throws Exception {
		
		long count = 0;
		boolean isServiceRegisteredAndHasList = false;
		synchronized (runningServices) {
			if(isServiceRegisteredAndHasList(svc.getKeyString())) {
				for(ServiceThread st : runningServices.get(svc.getKeyString())) {
					count += st.getPendingFileCount();
					isServiceRegisteredAndHasList = true;
				}
			}
		}
		return new Tuple2<Long, Boolean> (count, isServiceRegisteredAndHasList);
	}
	
	/**
	 * Starts from the registered threads' pending counts, then replaces the count with the
	 * directory listing's count when the listing succeeds. The flag still reflects registration
	 * only.
	 */
	public Tuple3<Long, Boolean, String> getRemainingFilesForRealTimeFileAdapterServiceWithErrors(Service svc) throws Exception {
		
		long count = 0;
		boolean isServiceRegisteredAndHasList = false;
		String errMsg = "";
		synchronized (runningServices) {
			if(isServiceRegisteredAndHasList(svc.getKeyString())) {
				try {
					for(ServiceThread st : runningServices.get(svc.getKeyString())) {
						count += st.getPendingFileCount();
						isServiceRegisteredAndHasList = true;
					}
				} catch(Throwable th) {
					Log.debug(RealTimeManager.class, " getRemainingFilesForRealTimeFileAdapterService() 1 Exception thrown." , th);
				}
			}
		}
		
		try {
			// A listing count above 0 with no registered thread is only logged; the listing count
			// is used either way.
			Tuple2<Long, String> countWithErr = getRemainingFilesListingForRealTimeFileAdapterServiceWithErrors(svc);
			if(countWithErr.getFirst() > 0 && !isServiceRegisteredAndHasList) {
				Log.debug(RealTimeManager.class, () -> " getRemainingFilesForRealTimeFileAdapterService() Service: " + svc.getKeyString() + " has " + countWithErr.getFirst() + " files, but is NOT currently registered as running Service.");
			}
			count = countWithErr.getFirst();
			errMsg = countWithErr.getSecond();
		} catch(Throwable th) {
			Log.debug(RealTimeManager.class, " getRemainingFilesForRealTimeFileAdapterService() 2 Exception thrown." , th);
		} 
		
		// String.valueOf turns a null message into the text "null", so the third element is never
		// null.
		return new Tuple3<Long, Boolean, String> (count, isServiceRegisteredAndHasList, String.valueOf(errMsg));
	}

	/**
	 * Counts the files a file-adapter service would still handle. With the duplicate check on, it
	 * drops files that are cached with an equal or later time. A non-file adapter or a null
	 * service gives 0.
	 */
	public long getRemainingFilesListingForRealTimeFileAdapterService(Service svc) throws Exception {
		long count = 0;
		try {
			if(svc != null)
			{
				Log.debug(getClass(), "...... " +
						"RealTimeManager getRemainingFilesForRealTimeService() service: " + svc.getName() + " WF: " + svc.getKeyString() + "  Adapter: " + svc.getAdapterType()); 
				Workflow wf = getWorkflowForService(svc);
				 
				GetData gd = wf.getFirstGetData();
				gd.getAdapterAttribMap().put("ACCOUNT", svc.getAccountName());
				IAdapter iadapter = gd.getAdapter(wf.getWfSession());
				if(iadapter instanceof FileAdapter) {
					iadapter.getAdapterAttributeMap().put("ACCOUNT_NAME", svc.getAccountName());
					WFSession wfSession = new WFSession();
					wfSession.setAccount(AdminPersister.getInstance().getAccountByName(svc.getAccountName()));
					if(wfSession.getAccount() == null || wfSession.getAccount().getAccountName() == null) {
						wfSession.setAccount(new Account(svc.getAccountName()));
					}
					
					wfSession.setWorkflow(wf); 
					iadapter.setSession(wfSession);

					if(iadapter instanceof FileAdapter) {
						ArrayList<FileProperties> remainingFiles = Lists.newArrayList();
						try {
							
							ArrayList<FileProperties> files = null;
							// getFileList(false) is used for counting; the result is compared
							// against the cache without writing to it.
							files = ((FileAdapter) iadapter).getFileList(false);
							Log.debug(getClass(), "...... " +
									"RealTimeManager getRemainingFilesForRealTimeService() service: " + svc.getName() + " WF: " + svc.getKeyString() + "  getFileListing: " + ((FileAdapter) iadapter).getFileLocation() + ((FileAdapter) iadapter).getFileMask() + " files: " + files.size()); 
							
							if(files != null && files.size() > 0) {
								boolean dontProcessDupes = Optional.ofNullable(iadapter.getAdapterAttributeMap())
										   .flatMap(map -> Optional.ofNullable(map.get("DO_NOT_PROCESS_DUPLICATE_FILES")))
										   .filter(b -> b instanceof String).map(bv -> ((Boolean.parseBoolean((String) bv))))
										   .orElse(false);
								if(dontProcessDupes) {
									// Compares against an immutable copy of the cache, so the
									// count never adds to the duplicate history, unlike
									// processFiles().
									ImmutableMap<String, FileProperties> procFileMap = new ImmutableMap.Builder<String, FileProperties>().putAll(getInstance().getProcessedFilesMap(svc).asMap()).build();
									for(FileProperties fp : files) {
										boolean addFile = false;
										String fileName = (fp.getFilePath() + File.separator + fp.getFileName());
										
										FileProperties oldFP = procFileMap.get(fileName);
										if(oldFP != null && dontProcessDupes) {
											// Uses the same strictly-later rule as processFiles(),
											// so the count matches what processFiles() would treat
											// as new.
											if(fp.getFileTime().after(oldFP.getFileTime())) {
												addFile = true;
											} 
										} else {
											addFile = true;
										}
										if(addFile) {
											remainingFiles.add(fp);
										}
									}
								} else {
									// With the check off, every listed file counts as remaining.
									remainingFiles = files;
								}
							}
						} finally {
							if(remainingFiles != null && remainingFiles.size() > 0) {
								count = remainingFiles.size();
							}
						}
					}
				}
	
			}
			
		} finally {
			// The log in finally calls isServiceRunning(), which can remove empty lists from
			// runningServices.
			long fileCount = count;
			Log.debug(getClass(), () -> "...... " +
					"RealTimeManager getRemainingFilesForRealTimeService() service: " + svc.getName() + " WF: " + svc.getKeyString() + " isRunning="+isServiceRunning(svc) +" fileCount=" + fileCount); 
		}

		return count;
	}

	/**
	 * Same count as getRemainingFilesListingForRealTimeFileAdapterService(), paired with the
	 * session's PORTAL_USE_ONLY_ERR_MSG entry, or "" when that entry is absent.
	 */
	public Tuple2<Long, String> getRemainingFilesListingForRealTimeFileAdapterServiceWithErrors(Service svc) throws Exception {
		String errMsg = "";
		long count = 0;
		try {
			if(svc != null)
			{
				Log.debug(getClass(), "...... " +
						"RealTimeManager getRemainingFilesListingForRealTimeFileAdapterServiceWithErrors() service: " + svc.getName() + " WF: " + svc.getKeyString() + "  Adapter: " + svc.getAdapterType()); 
				Workflow wf = getWorkflowForService(svc);
				 
				GetData gd = wf.getFirstGetData();
				gd.getAdapterAttribMap().put("ACCOUNT", svc.getAccountName());
				IAdapter iadapter = gd.getAdapter(wf.getWfSession());
				if(iadapter instanceof FileAdapter) {
					iadapter.getAdapterAttributeMap().put("ACCOUNT_NAME", svc.getAccountName());
					WFSession wfSession = new WFSession();
					wfSession.setAccount(AdminPersister.getInstance().getAccountByName(svc.getAccountName()));
					if(wfSession.getAccount() == null || wfSession.getAccount().getAccountName() == null) {
						wfSession.setAccount(new Account(svc.getAccountName()));
					}
					
					wfSession.setWorkflow(wf); 
					iadapter.setSession(wfSession);

					if(iadapter instanceof FileAdapter) {
						ArrayList<FileProperties> remainingFiles = Lists.newArrayList();
						try {
							
							ArrayList<FileProperties> files = null;
							files = ((FileAdapter) iadapter).getFileList(false);
							Log.debug(getClass(), "...... " +
									"RealTimeManager getRemainingFilesListingForRealTimeFileAdapterServiceWithErrors() service: " + svc.getName() + " WF: " + svc.getKeyString() + "  getFileListing: " + ((FileAdapter) iadapter).getFileLocation() + ((FileAdapter) iadapter).getFileMask() + " files: " + files.size()); 

							// Read after getFileList(false) returns, so an entry stored in the
							// session's misc map during the listing is the one returned.
							if(wfSession != null && wfSession.getMiscHashMap() != null) {
								errMsg = wfSession.getMiscHashMap().getOrDefault("PORTAL_USE_ONLY_ERR_MSG", "");
							}
							if(files != null && files.size() > 0) {
								boolean dontProcessDupes = Optional.ofNullable(iadapter.getAdapterAttributeMap())
										   .flatMap(map -> Optional.ofNullable(map.get("DO_NOT_PROCESS_DUPLICATE_FILES")))
										   .filter(b -> b instanceof String).map(bv -> ((Boolean.parseBoolean((String) bv))))
										   .orElse(false);
								// The duplicate filter below is the same as in the method above,
								// so both methods give the same count for the same directory.
								if(dontProcessDupes) {
									ImmutableMap<String, FileProperties> procFileMap = new ImmutableMap.Builder<String, FileProperties>().putAll(getInstance().getProcessedFilesMap(svc).asMap()).build();
									for(FileProperties fp : files) {
										boolean addFile = false;
										String fileName = (fp.getFilePath() + File.separator + fp.getFileName());
										
										FileProperties oldFP = procFileMap.get(fileName);
										if(oldFP != null && dontProcessDupes) {
											if(fp.getFileTime().after(oldFP.getFileTime())) {
												addFile = true;
											} 
										} else {
											addFile = true;
										}
										if(addFile) {
											remainingFiles.add(fp);
										}
									}
								} else {
									remainingFiles = files;
								}
							}
						} finally {
							if(remainingFiles != null && remainingFiles.size() > 0) {
								count = remainingFiles.size();
							}
						}
					}
				}
	
			}
			
		} finally {
			long fileCount = count;
			Log.debug(getClass(), () -> "...... " +
					"RealTimeManager getRemainingFilesListingForRealTimeFileAdapterServiceWithErrors() service: " + svc.getName() + " WF: " + svc.getKeyString() + " isRunning="+isServiceRunning(svc) +" fileCount=" + fileCount); 
		}

		return new Tuple2<Long, String>(count, errMsg);
	}

}
