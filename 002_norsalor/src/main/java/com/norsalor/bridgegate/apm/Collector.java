/*
 * Samples runtime statistics of the server every few seconds and keeps them ready for display
 * pages. A single scheduled task in the nested Gatherer walks every Process constant on each tick.
 * The two real-time counts become timestamped points in a bounded history queue per process. The
 * other feeds are turned into Displayable objects (per-account counts, HTML list fragments, or
 * both) and stored under the constant's name. Callers read both kinds of data through static
 * getters that return copies taken under the same locks the task uses when writing. Constructing
 * the Collector starts the Gatherer, and shutdownGatherer stops it for good.
 */
package com.norsalor.bridgegate.apm;

import com.google.common.collect.EvictingQueue;
import com.google.common.html.HtmlEscapers;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.accountMgt.Account;
import com.norsalor.bridgegate.concurrent.DaemonThreadFactory;
import com.norsalor.bridgegate.db.AdminPersister;
import com.norsalor.bridgegate.db.DBSQLQueue;
import com.norsalor.bridgegate.db.DataDepotPersister;
import com.norsalor.bridgegate.db.LoggerThread;
import com.norsalor.bridgegate.db.WorkFlowPersister;
import com.norsalor.bridgegate.scheduler.Schedule;
import com.norsalor.bridgegate.scheduler.Scheduler;
import com.norsalor.bridgegate.services.IncompleteWFManager;
import com.norsalor.bridgegate.services.RealTimeManager;
import com.norsalor.bridgegate.services.Service;
import com.norsalor.bridgegate.services.ServiceThread;
import com.norsalor.bridgegate.services.file.FileListener;
import com.norsalor.bridgegate.threadqueue.ActiveThreads;
import com.norsalor.bridgegate.threadqueue.WorkerGroup;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.util.FileUtil;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;

import java.io.File;
import java.io.Serializable;
import java.lang.management.ManagementFactory;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalLong;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Keeps all shared state in static fields, so every instance reads and writes the same history
 * queues and displayable map. getInstance hands out the one instance created through Holder.
 */
public class Collector implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * One constant per statistics feed. init creates a history queue for every constant, but the
	 * Gatherer only adds points for RTP_FILE_LISTENERS and RTP_SERVICES. Every other constant is
	 * published as a Displayable keyed by its name().
	 */
	public enum Process {
		RTP_FILE_LISTENERS,		
		RTP_SERVICES,		
		IWM,		
		SVCS,		
		SCHEDS,		
		QDTXN,		
		LGTHRDS,
		HTTPSTATS,
		QDSQL,
		OPNRSRC
	};

	//Keep N(maxQueueSize) amount of data points.
	private static final AtomicInteger maxQueueSize = new AtomicInteger(50);
	/**
	 * Per-process history: each EvictingQueue is capped at maxQueueSize (50), so adding a point
	 * when full drops the oldest. At the 3 second refresh that is roughly two and a half minutes
	 * of samples. Guava's EvictingQueue has no locking of its own, so every add and every copy
	 * synchronizes on the queue object itself rather than relying on the map wrapper.
	 */
	private static Map<Process, EvictingQueue<Map<String, Object> > > processesMap = Collections.synchronizedMap(new ConcurrentHashMap<Process, EvictingQueue<Map<String, Object> > >(Process.values().length));
	/**
	 * Latest Displayable per feed, keyed by Process.name(). Only updateDisplayable writes here and
	 * each tick replaces the previous value, so there is at most one entry per constant. Readers
	 * only receive copies through getDisplayableStats.
	 */
	private static Map<String, Displayable> displayables = Collections.synchronizedMap(new ConcurrentHashMap<String, Displayable>(1));
	
	/**
	 * Initialization-on-demand holder: the JVM builds INSTANCE the first time getInstance touches
	 * Holder. Class initialization runs once under the JVM's own lock, so concurrent first calls
	 * still produce one Collector through this path.
	 */
	private static class Holder {
	    public static final Collector INSTANCE = new Collector();
	}
	
	/**
	 * Each construction runs init, which puts a new empty queue for every Process into the shared
	 * static map, discarding any history already gathered. The Gatherer itself is created at most
	 * once however many Collectors are built.
	 */
	public Collector()
	{
		init();
		
	}
	
	/**
	 * Returns the holder's instance, building it on the first call. fillQ and updateDisplayable
	 * also call this. If a Collector was first created directly with new, their first call builds
	 * the holder's instance, and its init empties every queue once more.
	 */
	public static Collector getInstance()
	{		
		return Holder.INSTANCE;
	}

	
	
	/**
	 * Fills the map while holding its lock, then makes sure the sampler is running.
	 * Gatherer.getInstance returns null without starting anything once shutdown has been called. A
	 * Collector created after that therefore gets empty queues that nothing fills.
	 */
	private void init()
	{
		
		synchronized(processesMap)
		{		
			for(Process process : Process.values())
			{
				processesMap.put(process, EvictingQueue.<Map<String, Object>>create(maxQueueSize.get()));
			}
		}
		
		Gatherer.getInstance();
	
	}
	
	/**
	 * Returns a snapshot of one feed's history, in the queue's iteration order from oldest to
	 * newest. Each point is a map with a time string plus one value under the constant's name. The
	 * copy is taken under the queue's own lock, the one fillQ holds while adding, so it never sees
	 * a half-done add; the point maps themselves are shared, not copied. A null key makes
	 * ConcurrentHashMap.get throw NullPointerException.
	 */
	public static List<Map<String, Object> > getProcessStatsByKey(Process key)
	{
		List<Map<String, Object> > processesStats = null;		
		
		synchronized(processesMap.get(key))
		{
			processesStats = new ArrayList<Map<String, Object> >(processesMap.get(key));
		}		
		
		return processesStats;
	}
	
	/**
	 * Passes every current Displayable through Displayable's copy constructor while holding the
	 * map lock, so updateDisplayable cannot swap entries mid-stream. List order follows the map's
	 * iteration order, not the Process declaration order. The list is empty until the first tick
	 * has stored something.
	 */
	public static List<Displayable> getDisplayableStats( )
	{
		List<Displayable> returnList = null;
		synchronized(displayables)
		{			
			returnList = displayables.values().stream().map(d -> new Displayable(d)).collect(Collectors.toList());
		}		
		
		return returnList;
	}
	
	/**
	 * Stops sampling permanently; the Gatherer's shutdown flag is never cleared again, so no later
	 * call restarts it.
	 */
	public static void shutdownGatherer()
	{			
		Gatherer.shutdown();
	}
	
	/**
	 * Seeds the given map with every active account at zero by way of the Gatherer. After shutdown
	 * the Gatherer lookup yields null and the map comes back untouched.
	 */
	public Map<String, Long> initAllAccounts(Map<String, Long> accountsMap)
	{
		Gatherer gInstance = Gatherer.getInstance();
		if(gInstance != null){
			accountsMap = gInstance.initAllAccounts(accountsMap);
		}		
		
		return accountsMap;
	}
	
	
	/**
	 * Background sampler. The thread's own run only schedules the periodic task and then returns,
	 * so the sampling happens on the scheduled executor's single thread, not on this Thread.
	 * instance and shutdown are static and are shared with every caller through Collector.
	 */
	private static class Gatherer extends Thread 
	{
				
		/**
		 * chartFormatter stamps history points and formatter renders dates shown on the page. Both
		 * are immutable DateTimeFormatter instances, so one shared copy serves every tick without
		 * locking.
		 */
		private final static DateTimeFormatter chartFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	    private final static DateTimeFormatter formatter      = DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss");
		
		/**
		 * Scheduling parameters in seconds: the first tick runs immediately, and each later tick
		 * starts 3 seconds after the previous one finishes.
		 */
		private AtomicLong initialDelay = new AtomicLong(0L);
		private final AtomicInteger refreshRate = new AtomicInteger(3);
		/**
		 * A single worker thread, so ticks never overlap and the cases inside a tick run strictly
		 * in order. shutdown() ends the periodic task by calling shutdownNow on this executor.
		 */
		private final ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor(new DaemonThreadFactory("Gatherer"));
		private static Gatherer instance = null;
		private static boolean shutdown = false;
		public Gatherer()
		{
			super("Gatherer");
		}
		
		/**
		 * Lazily creates and starts the Gatherer. The static synchronized method and the inner
		 * block lock the same Gatherer.class monitor, so creation happens at most once. Once
		 * shutdown is true this returns null from then on, and callers have to handle that.
		 */
		public synchronized static Gatherer getInstance()
		{
			if(instance == null && !shutdown){
				synchronized(Gatherer.class){
					if(instance == null && !shutdown){
						instance = new Gatherer();
						instance.start();					
					}					
				}
			}
			return instance;
		}
			
		/**
		 * Runs once on this thread, registering the tick with scheduleWithFixedDelay and
		 * returning. The delay is measured from the end of one tick to the start of the next. A
		 * slow tick, such as one walking many threads or disks, therefore postpones the next tick
		 * instead of building a backlog.
		 */
		@Override
		public void run()
		{	
			
			scheduledExecutorService.scheduleWithFixedDelay(new Runnable()
			      {
			         @SuppressWarnings("unchecked")
					@Override
					public void run()
				     {
			        	 // The whole tick sits inside a Throwable catch because an exception
			        	 // escaping a scheduleWithFixedDelay task silently cancels every later
			        	 // run. Catching here keeps sampling alive after any single bad tick.
			        	 try {			        		 
			        		 // Checked at the start of every tick, so a tick that begins after
			        		 // shutdown() raised the flag does nothing, even before shutdownNow
			        		 // has taken effect.
			        		 if(!shutdown){			        			
			        			 // One timestamp for the whole tick, so both history series get
			        			 // the same time label for the same sample.
			        			 LocalDateTime thisTick = LocalDateTime.now();
			        			 
			        			 Map<String, Object> mp = new HashMap<String, Object>();			        			 
			        				 			        
			        			 // Walks the constants in declaration order. Each case has its own
			        			 // try, so a failure in one feed is logged at debug level while
			        			 // the remaining feeds still update this tick. The failed feed
			        			 // keeps its previous Displayable or simply misses a point.
			        			 for(Process process : Process.values()){		        							
			        				 switch(process)
			        				 {
			        					case RTP_FILE_LISTENERS:
			        						try {  
			        						    RealTimeManager.getInstance();
			        						    Map<String, FileListener> rtpFileListeners = RealTimeManager.getRunningFileListeners();
			        						    
			        						    if(rtpFileListeners != null){
			        						    	// Records the number of running file listeners as
			        						    	// one history point. When the map is null no point
			        						    	// is added, which leaves a gap in the series rather
			        						    	// than a zero.
			        						    	fillQ(Process.RTP_FILE_LISTENERS, thisTick, rtpFileListeners.size(), mp);
			        						    }			        							
			        													        						
			            						}catch(Exception ex){        							
			            							Log.debug(this.getClass(), ()->" Error getting RTP Running File Listeners stats: ", ex);
			            						}
			        						
			        						break;
			        					case RTP_SERVICES:	
			        						try {   
			        							
			        						    RealTimeManager.getInstance();
			        						    Map<String, List<ServiceThread>> rtpServices = RealTimeManager.getRunningServices();		
			        						    
			        						    if(rtpServices != null){
			        						    	// The point is the number of entries in the
			        						    	// running-services map, one per key, however many
			        						    	// ServiceThreads each list holds.
			        						    	fillQ(Process.RTP_SERVICES, thisTick, rtpServices.size(), mp); 	
			        						    }
			        						   			        						 
			            						}catch(Exception ex){
			            							Log.debug(this.getClass(), ()->" Error getting RTP Running Services stats: ", (ex));
			            						}  
			        						break;			        					
			        					case IWM:
			        						try{ 
			        					    	// The IWM display is taken as-is from
			        					    	// IncompleteWFManager; a null result keeps whatever
			        					    	// Displayable was stored before.
			        					    	Displayable d = IncompleteWFManager.getInstance().getDisplayable();			    	 
			        					    	
			        							if(d != null){
		        									updateDisplayable(Process.IWM, d);
		        								}			        					   								
			        						}catch(Exception ex){        							
			        							Log.debug(this.getClass(), ()->" Error getting RTP Running File Listeners stats: ", ex);
			        						}
			        						break;
			        					case SVCS:			        						
			        						try{  
			        							// Seeding with every active account at zero makes
			        							// accounts with no enabled services appear with 0
			        							// rather than being absent.
			        							Map<String, Long> accountsMap = initAllAccounts(new HashMap<String, Long>(1));
			        							
			        					    	try {
				        					    	Map<String, List<Service>> svcMap  = BridgeGateController.getInstance().getWfGroupServices(true);    					    	 
				        					    	
				        					    	for(String key :svcMap.keySet()){			        					         	
					        					       // The account is the part of the group key before
					        					       // the first slash, so key acme/orders gives acme. A
					        					       // key with no slash makes substring(0, -1) throw.
					        					       // The catch below then ends the loop there and keeps
					        					       // the counts gathered so far.
					        					       String accnt = key.substring(0, key.indexOf("/"));	   
								                   	   if(!accountsMap.containsKey(accnt)){
								                   		accountsMap.put(accnt, (long)0);
								                   	   }					                   	       
								                   	   List<Service> l = svcMap.get(key);					                   	
					                                   long counter = 0;
					                                   // Adds the number of enabled services in this group
					                                   // to the account's running total. With group acme/a
					                                   // holding two enabled and one disabled service, and
					                                   // acme/b holding one enabled service, acme ends at
					                                   // 3. Accounts found only in keys, not in the active
					                                   // list, start at 0.
					                                   for (Service svc : l) {
					                                	   if(svc.isEnabled()){
					                                		   counter++;
					                                	   }					                                	
					                                   }
					                                   accountsMap.put(accnt, (accountsMap.get(accnt) + counter));				                      
				        					    	}					        						  
			        							}catch(Exception e)
				    				    		{
				    				    			Log.debug(this.getClass(),  ()->"", e);   
				    				    		}
			        							
			        							// The Displayable is built and published even if
			        							// counting failed part way, so the page may show
			        							// partial counts rather than the previous tick's.
			        							Displayable d = new Displayable();			        					  
			    					    	    try {  	    					  
			    					    	    	d.setHeader("Enabled Services");
			    					    	    	d.setAutoRefresh(false);
			    					    	    	d.setStatsByAccount(accountsMap);
			    					    	    	
			    					    	  
			    								}catch(Exception ex){        							
			    									Log.debug(this.getClass(), ()->"getDisplayable() error: ",(ex));
			    								}			        					   
				        				    	
				        				    	if(d != null){
				        							updateDisplayable(Process.SVCS, d);
				        						}			                               	    
			        							
			        						}catch(Exception ex){        							
			        							Log.debug(this.getClass(), ()->" Error getting Enabled Services stats: ", (ex));
			        						}
			        						break;
			        					case SCHEDS:
			        						try{ 
			        							
			        							Map<String, Long> accountsMap = initAllAccounts(new HashMap<String, Long>(1));
			        							
			        							try {
				        					    	// Same per-account tally as the services case,
				        					    	// counting enabled schedules instead. A null
				        					    	// schedule map leaves every active account at 0.
				        					    	Map<String, List<Schedule>> schedMap  = Scheduler.getInstance().getSchedules(false, false);
				        					    	if(schedMap != null){
					        					    	for(String key :schedMap.keySet()){			        					         	
						        					       String accnt = key.substring(0, key.indexOf("/"));	   
									                   	   if(!accountsMap.containsKey(accnt)){
									                   		accountsMap.put(accnt, (long)0);
									                   	   }					                   	       
									                   	   List<Schedule> l = schedMap.get(key);					                   	
						                                   long counter = 0;
						                                   for (Schedule sched : l) {
						                                	  if(sched.isEnabled()){
						                                		  counter++;
						                                	  }
							   							  
						                                   }
						                                   accountsMap.put(accnt, (accountsMap.get(accnt) + counter));				                      
					        					    	}					        						  
				        					    	}
			        							}catch(Exception e)
				    				    		{
				    				    			Log.debug(this.getClass(),  ()->"", e);   
				    				    		}
				        					    	
			        						    	Displayable d = new Displayable();			        					  
				    					    	    try {  	    					  
				    					    	    	d.setHeader("Enabled Schedules");
				    					    	    	d.setAutoRefresh(false);
				    					    	    	d.setStatsByAccount(accountsMap);
				    					    	    	
				    					    	  
				    								}catch(Exception ex){        							
				    									Log.debug(this.getClass(), ()->"getDisplayable() error: ",(ex));
				    								}			        					   
					        				    	
					        				    	if(d != null){
					        							updateDisplayable(Process.SCHEDS, d);
					        						}
			        								
			        						}catch(Exception ex){        							
			        							Log.debug(this.getClass(), ()->" Error getting Enabled schedules stats: ", (ex));
			        						}
			        						break;
			        					case QDTXN:
			        						try{ 
			        							
			        							Map<String, Long> accountsMap = initAllAccounts(new HashMap<String, Long>(1));
			        							
			        							try {

				        							// Only workflows queued for this server's host
				        							// address are counted, one each under their
				        							// transaction's account name.
				        							List<Workflow> qdTxnList = WorkFlowPersister.getInstance().getAllQueuedWorkflows(SystemManager.getLocalServer().getHostAddress());			      		  	
				        							if(qdTxnList != null && !qdTxnList.isEmpty()){
				        								for(Workflow wf : qdTxnList)
				        								{        									
				        									// Workflows missing a session, a transaction or an
				        									// account name are skipped rather than counted under
				        									// a null key.
				        									if(wf != null && wf.getWfSession() != null && wf.getWfSession().getTransaction() != null){
				        										String accnt=wf.getWfSession().getTransaction().getAccountName();		        									
				        										if(accnt != null){		        											
						        									if(!accountsMap.containsKey(accnt)){		
						        										accountsMap.put(accnt, (long) 0);		
						        									}
						        									accountsMap.put(accnt, (accountsMap.get(accnt) + 1));		    
				        										}
				        									}        									
				        								}        							
				        							} 
				        					
			        							}catch(Exception e)
				    				    		{
				    				    			Log.debug(this.getClass(),  ()->"", e);   
				    				    		}
			        							
			        							Displayable d = new Displayable();			        					  
			    					    	    try {  	    					  
			    					    	    	d.setHeader("Queued Transactions");
			    					    	    	d.setAutoRefresh(false);
			    					    	    	d.setStatsByAccount(accountsMap);			    					    	    	
			    					    	    	
			    					    	  
			    								}catch(Exception ex){        							
			    									Log.debug(this.getClass(), ()->"getDisplayable() error: ",(ex));
			    								}	
						        				
						        				if(d != null){
            										updateDisplayable(Process.QDTXN, d);
            									}			        							
			        								
			        						}catch(Exception ex){        							
			        							Log.debug(this.getClass(), ()->" Error getting Queued TXN stats: ", (ex));
			        						}
			        						break;
			        					case LGTHRDS: 
			        							try{
			        								// These three stay 0 when the persister has no
			        								// worker group or any call fails, so the page shows
			        								// zeros instead of dropping the rows.
			        								long totalDDPQueue = 0;
			        								long totalDDPWorkThreads = 0;
			        								long totalDDPWorkQueued = 0;
			        								try{
			        									DataDepotPersister.getInstance();
			        									WorkerGroup wg = DataDepotPersister.getWorkerGroup();
			        									if(wg != null){
			        										// Active DataDepotPersister threads are the worker
			        										// group's getThreadsLeft value plus one when the
			        										// persister's own thread is running. For example, 4
			        										// left and a running thread give 5.
			        										totalDDPWorkThreads = wg.getThreadsLeft();
			        										DataDepotPersister.getInstance();
			        										if(DataDepotPersister.isThreadRunning()){
			        											totalDDPWorkThreads++;
			        										}
			        										// Work waiting in the worker group and the
			        										// persister's own queue size are reported
			        										// separately, as Work Pending and Queue Size.
			        										totalDDPWorkQueued = wg.getWorkQueueSize();
			        										totalDDPQueue = DataDepotPersister.getInstance().getQueueSize();
			        									}
			        								}catch(Exception ex){        							
			        									Log.debug(this.getClass(), ()->"getDisplayable() error: " + ex.getMessage());
			        								}
			        								
			        								long totalThreads = 0;
			        								long totalQueued = 0;
			        								try{
			        									// Counts one logger thread for each active workflow
			        									// whose session returns one, and sums their queue
			        									// sizes. An error on a single workflow is swallowed
			        									// so the rest are still counted.
			        									List<Workflow> wkflws = ActiveThreads.getInstance().getWorkflows();			        									
		        					    		    	for( Workflow w: wkflws)
		        					    		    	{
		        					    		    		try{
		        					    		    			if(w != null && w.getWfSession() != null){	        					    		    		
		        					    		    				LoggerThread lt = w.getWfSession().getLoggerThread(false);
		        					    		    				if(lt != null){	
		        					    		    					totalThreads++;
		        					    		    					totalQueued += lt.getQueueSize();
		        					    		    				}  		
		        					    		    			}
		        					    		    		}catch(Exception ex){        							
			        						    	  		}		        					    		    		
		        					    		    	}
			        									
			        								}catch(Exception ex){        							
			        									Log.debug(this.getClass(), ()->"getDisplayable() error: " + ex.getMessage());
			        								}			        								
			        								
			        								long totalJvmThreads = 0;
			        								long totalHttpThreads = 0;
			        								try{
			        									//walk up to the root thread group so all JVM threads are enumerated
			        									ThreadGroup rootGroup = Thread.currentThread().getThreadGroup();
			        									try{
			        										ThreadGroup parentGroup;
			        										// Climbs to the top ThreadGroup so the recursive
			        										// enumerate below sees every live thread, not only
			        										// this executor's group. If getParent throws, the
			        										// climb stops where it is and that group is used.
			        										while((parentGroup = rootGroup.getParent()) != null){
			        											rootGroup = parentGroup;
			        										}
			        									}catch(Exception e){
			        									}
			        									// activeCount is only an estimate, and enumerate
			        									// silently drops threads that do not fit. When the
			        									// array comes back exactly full it is doubled and
			        									// refilled: with 40 slots and 40 returned the next
			        									// try uses 80, and a return of 43 ends the loop.
			        									// Unused slots stay null and are skipped below.
			        									Thread[] threads = new Thread[rootGroup.activeCount()];
			        									try{
			        										while(rootGroup.enumerate(threads, true) == threads.length){
			        											threads = new Thread[threads.length * 2];
			        										}
			        									}catch(Exception e){
			        									}
			        									if(threads != null){
			        										for(Thread t : threads){
			        											try{
			        												if(t != null){
			        													totalJvmThreads++;
			        													// A thread counts as an HTTP thread by name alone,
			        													// when the name contains http or ajp in any letter
			        													// case. The figure therefore depends on how the
			        													// container names its thread pools.
			        													if(t.getName().toLowerCase().contains("http") || t.getName().toLowerCase().contains("ajp")){
			        														totalHttpThreads++;
			        													}
			        												}
			        											}catch(Exception ex){
			        												Log.debug(this.getClass(), ()->" Error looping over threads: ", (ex));
			        											}
			        										}
			        									}
			        								}catch(Exception e){
			        									Log.debug(this.getClass(), ()->" Error getting Threads: ", (e));
			        								}
			        								
			        								long totalRTPWatchers = 0;
			        								// Per-account totals here are the directory-watch
			        								// keys held by each running file listener, filed
			        								// under the account prefix of its service key. Two
			        								// listeners of acme watching 3 and 2 keys give acme
			        								// 5.
			        								Map<String, Long> accountsMap = initAllAccounts(new HashMap<String, Long>(1));
			        								try{
			        									try{
			        										RealTimeManager.getInstance();
			        										Map<String, FileListener> rtpFileListeners = RealTimeManager.getRunningFileListeners();
			        										if(rtpFileListeners != null){
			        											for(FileListener fl : rtpFileListeners.values()){
			        												if(fl != null && fl.getDirectoryWatcher() != null){
			        													String key = fl.getService().getKeyString();
			        													String accnt = key.substring(0, key.indexOf("/"));
			        													if(!accountsMap.containsKey(accnt)){
			        														accountsMap.put(accnt, (long)0);
			        													}
			        													// A listener whose watcher has null keys still
			        													// registers its account at 0 but adds nothing.
			        													if(fl.getDirectoryWatcher().getKeys() != null){
			        														accountsMap.put(accnt, accountsMap.get(accnt) + fl.getDirectoryWatcher().getKeys().size());
			        													}
			        												}
			        											}
			        										}
			        									}catch(Exception e){
			        										Log.debug(this.getClass(), ()->"", e);
			        									}
			        								}catch(Exception ex){
			        									Log.debug(this.getClass(), ()->" Error getting RTP Running File Listeners stats: ", (ex));
			        								}
			        								
			        								Displayable d = new Displayable();
			        						    	try {  	
			        						    		d.setHeader("ThreadStats");	
			        						    		d.setAutoRefresh(false);
			        						    		// Each stat is an HTML list item. String.format with
			        						    		// %,d inserts the default locale's grouping
			        						    		// separator, so 12345 becomes 12,345 in an English
			        						    		// locale.
			        						    		d.addStat("<li>" +
			        						    				  "  <div class=\"wrapperstat\">" +
			        						    				  "    <div class=\"leftcolumnnarrow\">" +
			        						    				  "        Total Threads:&#160;" +
			        						    				  "    </div>" +
			        						    				  "    <div class=\"rightcolumnnarrow\">" +
			        						    				       String.format("%,d", totalJvmThreads) +
			        						    				  "    </div>" +
			        						    				  "</div>" +
			        						    				  "</li>");
			        						    		d.addStat("<li>" +
			        						    				  "  <div class=\"wrapperstat\">" +
			        						    				  "    <div class=\"leftcolumnnarrow2\">" +
			        						    				  "        Total HTTP Threads:&#160;" +
			        						    				  "    </div>" +
			        						    				  "    <div class=\"rightcolumnnarrow\">" +
			        						    				       String.format("%,d", totalHttpThreads) +
			        						    				  "    </div>" +
			        						    				  "</div>" +
			        						    				  "</li>");
			        						    		d.addStat("<li>" +
			        						    				  " <div id=\"formsection_title\">Workflow Logging</div>" +
			        						    				  " </br><div>" +
			        						    				  "<ul style=\"border: 1px solid grey;display: inline-block; list-style-type: none; margin: 0; padding: 0;\">" +
			        						    				  "<li>" +
			        						    				  "  <div class=\"wrapperstat\">" +
			        						    				  "    <div class=\"leftcolumnnarrow2\">Total&nbsp;Logger&nbsp;Threads:&nbsp;</div>" +
			        						    				  "    <div class=\"rightcolumnnarrow\">" +
			        						    				       String.format("%,d", totalThreads) +
			        						    				  "</div>" +
			        						    				  "</div>" +
			        						    				  "</li>" +
			        						    				  "<li>" +
			        						    				  "  <div class=\"wrapperstat\">" +
			        						    				  "    <div class=\"leftcolumnnarrow2\">Total Pending:&nbsp;</div>" +
			        						    				  "    <div class=\"rightcolumnnarrow\">" +
			        						    				       String.format("%,d", totalQueued) +
			        						    				  "</div>" +
			        						    				  "</div>" +
			        						    				  "</li>" +
			        						    				  "</ul></div></li>");
			        						    		d.addStat("<li>" +
			        						    				  " <div id=\"formsection_title\">DataDepotPersister Threads</div>" +
			        						    				  " </br><div>" +
			        						    				  "<ul style=\"border: 1px solid grey;display: inline-block; list-style-type: none; margin: 0; padding: 0;\">" +
			        						    				  "<li>" +
			        						    				  "  <div class=\"wrapperstat\">" +
			        						    				  "    <div class=\"leftcolumnnarrow2\">Total&nbsp;Active&nbsp;Threads:&nbsp;</div>" +
			        						    				  "    <div class=\"rightcolumn\">" +
			        						    				       String.format("%,d", totalDDPWorkThreads) +
			        						    				  "</div>" +
			        						    				  "</div>" +
			        						    				  "</li>" +
			        						    				  "<li>" +
			        						    				  "  <div class=\"wrapperstat\">" +
			        						    				  "    <div class=\"leftcolumnnarrow2\">Total&nbsp;Work&nbsp;Pending:&nbsp;</div>" +
			        						    				  "    <div class=\"rightcolumn\">" +
			        						    				       String.format("%,d", totalDDPWorkQueued) +
			        						    				  "</div>" +
			        						    				  "</div>" +
			        						    				  "</li>" +
			        						    				  "<li>" +
			        						    				  "  <div class=\"wrapperstat\">" +
			        						    				  "    <div class=\"leftcolumnnarrow2\">Queue&nbsp;Size:&nbsp;</div>" +
			        						    				  "    <div class=\"rightcolumn\">" +
			        						    				       String.format("%,d", totalDDPQueue) +
			        						    				  "</div>" +
			        						    				  "</div>" +
			        						    				  "</li>" +
			        						    				  "</ul></div></li>");
			        							    }catch(Exception ex){        							
			        							    	Log.debug(this.getClass(), ()->"getDisplayable() error: ", (ex));
			        								}	
			        						    	
			        						    	// Set in its own try so a failure here does not stop
			        						    	// publishing the thread stats added above.
			        						    	try {
			        						    		d.setStatsByAccount(accountsMap);
			        						    	}catch(Exception ex){
			        						    		Log.debug(this.getClass(), ()->"getDisplayable() error: ", (ex));
			        						    	}
			        						    	
			        							    if(d != null){
			        						    		updateDisplayable(Process.LGTHRDS, d);
			        							    }
			        							    
			        						}catch(Exception ex){        							
			        							Log.debug(this.getClass(), ()->" Error getting Thread stats: ", (ex));
			        						}
			        					break;		
			        					case HTTPSTATS:			        						
			        						try{   
			        							
				        					    // HTTP Activity has one clickable row per portal
				        					    // area and then one per user, each followed by a
				        					    // hidden detail block.
				        					    Displayable d = new Displayable();		
				        					    d.setHeader("HTTP Activity");	
				        					    d.setAutoRefresh(false);
				        					    
				        					    // Each area maps to counters: API_COUNT is the total
				        					    // shown on the row, and the other entries are meant
				        					    // for the hidden block below it.
				        					    HashMap<String, HashMap<String, Long>>  sessByArea = SystemManager.getHttpSessionsStatsByArea();
				        					    
				        					    if(sessByArea != null && sessByArea.size() > 0){
				        					    	for(String area : sessByArea.keySet())
				        					    	{				        					    		
				        					    		String divName = "httpStat_" + area;
				        					    		
				        					    		StringBuilder html = new StringBuilder( "<li>" + 
													    								"<div class=\"wrapperstatclickable\" " +
													    									"data-div-name=\"" + escapeHtml(divName) + "\" " +
													    									">"+ 
													    								"<div class=\"leftcolumn\"  " +									    								
													    								   "onClick=\"showUserDiv('"+ escapeHtml(escapeJsString(divName)) +"')\" " +											    								   
													    								   ">"+ 
													    								"<span style=\"color: #0000ff\">"+ escapeHtml(area) + "</span>" +
													    								"</div>"+
												    								"<div class=\"rightcolumn\">");
					        					    	    		 				        					    	    		
					        					    	    		 HashMap<String, Long> pm = sessByArea.get(area);					        					    	    		
					        					    	    		 
					        					    	    		 // A missing API_COUNT entry throws
					        					    	    		 // NullPointerException here. The outer catch logs it
					        					    	    		 // and skips the whole HTTP Activity block for this
					        					    	    		 // tick, leaving the previous one in place.
					        					    	    		 html.append(pm.get("API_COUNT").toString());
					        					    	             html.append("</div></div>"); 	
					        					    	             
					        					    	             // The hidden block's id is the same divName carried
					        					    	             // by data-div-name and passed to showUserDiv, which
					        					    	             // is how a row is tied to its details.
					        					    	             html.append("<div class=\"wrapperstat\" id=\"" + escapeHtml(divName) + "\" style=\"display:none\" >"); 
					        					    	             
					        					    	            for (String ipkey : pm.keySet()) {					        					    	            	 
					        					    	            	if(ipkey == "API_COUNT"){
					        					    	            		continue;
					        					    	            	}
					        					    	            	
					        					    	            	html.append("<div class=\"wrapperstat\">"+    		
							    													 "<div class=\"leftcolumnnhttp\">"+
							    													    "&nbsp;&nbsp;"+ escapeHtml(ipkey) + ":"+		    													    
							    													    "    </div>"+	
							    													"    <div class=\"rightcolumn\">"+
							    													  
							    													    pm.get(ipkey).toString() +
							    													"    </div></div> ");                                    
					        					    	            }
					        					    	            
					        					    	            
					        					    	            html.append("</div>");	
					        					    	            html.append("</li>");
					        					    	            
					        					    	            d.addStat(html.toString());
					        					    	            
					        					    	    	}				        					    	   
				        					    	    } 				        					    	 
						        						
				        					    	// Per-user maps are read for ACCOUNT, HOSTNAME, IP,
				        					    	// PORTAL_AREA, LAST_URI, LAST_ACCESSED and
				        					    	// API_COUNT, each through toString, equals or a
				        					    	// cast. Any missing key therefore ends the HTTP
				        					    	// Activity block for this tick through the outer
				        					    	// catch.
				        					    	HashMap<String, HashMap<String, Object>>  sessByUser = SystemManager.getHttpSessionsStatsByUser();				        					    	
				        					    	
				        					    	if(sessByUser != null && sessByUser.size() > 0){
				        					    		for(String usr : sessByUser.keySet())
				        					    		{				        					    		
				        					    		
				        					    		String divName = "httpStat_" + usr;
				        					    		StringBuilder html = new StringBuilder( "<li>" + 
								    								"<div class=\"wrapperstatclickable\" " +
								    									"data-div-name=\"" + escapeHtml(divName) + "\" " +
								    									">"+ 
								    								"<div class=\"leftcolumn\"  " +									    								
								    								   "onClick=\"showUserDiv('"+ escapeHtml(escapeJsString(divName)) +"')\" " +											    								   
								    								   ">"+ 
								    								"<span style=\"color: #0000ff\">"+ escapeHtml(usr) + "</span>" +
								    								"</div>"+
							    								"<div class=\"rightcolumn\">");			        					    	    		 				        					    	    		
			        					    	    		
			        					    	    		 HashMap<String, Object> pm = sessByUser.get(usr);
			        					    	    		 
			        					    	    		 html.append(pm.get("API_COUNT").toString());
			        					    	             html.append("</div></div>"); 		
			        					    	             
			        					    	             html.append("<div id=\"" + escapeHtml(divName) + "\" style=\"display:none\" >"); 			        					    	             
		        					    	            	   									    													    
			        					    	             html.append("<div class=\"wrapperstat\">"+    		
			        					    	            		 "<div class=\"leftcolumnnhttp\">"+
				    													    "&nbsp;&nbsp;Account:"+		    													    
				    													    "    </div>"+	
				    													"    <div class=\"rightcolumnwideleft\">"+				    													  
				    													    escapeHtml(pm.get("ACCOUNT").toString()) +
				    													"    </div></div> ");
			        					    	             
			        					    	            // When HOSTNAME equals IP the Hostname row is left
			        					    	            // out, so the same value is not shown twice.
			        					    	            if(!pm.get("HOSTNAME").equals(pm.get("IP")))
			        					    	            	html.append("<div class=\"wrapperstat\">"+    		
					        					    	            		 "<div class=\"leftcolumnnhttp\">"+
						    													    "&nbsp;&nbsp;Hostname:"+		    													    
						    													    "    </div>"+	
						    													"    <div class=\"rightcolumnwideleft\">"+				    													  
						    													    escapeHtml(pm.get("HOSTNAME").toString()) +
						    													"    </div></div> ");
			        					    	            html.append("<div class=\"wrapperstat\">"+    		
				        					    	            		 "    <div class=\"leftcolumnnhttp\">"+
					    													    "&nbsp;&nbsp;IP:"+		    													    
					    													    "    </div>"+	
					    													"    <div class=\"rightcolumnwideleft\">"+				    													  
					    													    escapeHtml(pm.get("IP").toString()) +
					    													"    </div></div> ");
		        					    	            
		        					    	            html.append("<div class=\"wrapperstat\">"+    		
				        					    	            		 "    <div class=\"leftcolumnnhttp\">"+
					    													    "&nbsp;&nbsp;Area:"+		    													    
					    													    "    </div>"+	
					    													"    <div class=\"rightcolumnwideleft\">"+				    													  
					    													    escapeHtml(pm.get("PORTAL_AREA").toString()) +
					    													"    </div></div> ");
		        					    	            
		        					    	            html.append("<div class=\"wrapperstat\">"+    		
				        					    	            		 "    <div class=\"leftcolumnnhttp\">"+
					    													    "&nbsp;&nbsp;Last URI:"+		    													    
					    													    "    </div>"+	
					    													"    <div class=\"rightcolumnwideleft\">"+				    													  
					    													    escapeHtml(pm.get("LAST_URI").toString()) +
					    													"    </div></div> ");
		        					    	            
		        					    	           
		        					    	            // LAST_ACCESSED must be a boxed Long of epoch
		        					    	            // milliseconds; the cast throws ClassCastException
		        					    	            // for any other boxed type.
		        					    	            // Timestamp.toLocalDateTime uses the JVM's default
		        					    	            // time zone, so the shown time depends on the
		        					    	            // server's zone setting.
		        					    	            long lastTime = (long) pm.get("LAST_ACCESSED");		        					    	            
		        					    	            LocalDateTime lastAcc = new Timestamp(lastTime).toLocalDateTime();
		        					    	            
		        					    	            html.append("<div class=\"wrapperstat\">"+    		
				        					    	            		 "    <div class=\"leftcolumnnhttp\">"+
					    													    "&nbsp;&nbsp;Last Access:"+		    													    
					    													    "    </div>"+	
					    													"    <div class=\"rightcolumnwideleft\">"+				    													  
					    													    lastAcc.format(formatter) +
					    													"    </div></div> ");		  
			        					    				        					    	             
		        					    	            html.append("</div>");	
		        					    	            html.append("</li>");
		        					    	            	        					    	            
		        					    	            d.addStat(html.toString());				        					    		
				        					    		
				        					    	}				        					    	
				        					    }					        						    	
					        						
											
					        					    if(d != null){
					        							updateDisplayable(Process.HTTPSTATS, d);
					        						}	  
											
			        				    }catch(Exception ex){        							
											Log.debug(this.getClass(), ()->" Error getting HTTP Activity: ", (ex));
										}
			        				
			        					break;
			        					case QDSQL:			        						
			        						try{ 
			        							// Defaults used when the queue file is missing or
			        							// reading fails: no file, zero counts and empty
			        							// strings.
			        							long totalRowCount = 0;
			        				    	  	long totalRowCountFiltered = 0;
			        				    		boolean fileExists = false;
			        				    		String fileDate = "";
			        				    		long fileSize = 0;
			        				    		String filepath = "";
			        				    		
			        							try {  							
			        								
			        								ArrayList list  = DBSQLQueue.getInstance().getSqlQueue(false, false);
			        								// The queue file is looked up as sqlqueue.log
			        								// directly under the server root directory. Whether
			        								// it exists decides which rows the block shows.
			        								File inFile = new File(BridgeGateController.getInstance().getServerRootDir() + "/sqlqueue.log");
			        								
			        								if(inFile.exists())
			        								{
			        							    	fileExists = true;
			        							    	// The modification time is shown in the system
			        							    	// default zone with the MM/dd/yyyy HH:mm:ss pattern.
			        							    	LocalDateTime ldt = LocalDateTime.ofInstant(new Date(inFile.lastModified()).toInstant(), ZoneOffset.systemDefault());
			        							    	fileDate = ldt.format(formatter);
			        							    	fileSize = inFile.length();
			        							    	String fp = FileUtil.makePathConsistant(inFile.getAbsolutePath());
			        							    	// Keeps the normalized path from its first slash,
			        							    	// which drops a drive prefix: a value of
			        							    	// C:/srv/sqlqueue.log would become
			        							    	// /srv/sqlqueue.log.
			        							    	filepath = fp.substring(fp.indexOf("/"));
			        								}
			        								
			        								// Row Count is the size of the queued list, and
			        								// Filtered is the size of what filterDupeInserts
			        								// returns for it. Both stay 0 for a null or empty
			        								// list.
			        								if(list != null && !list.isEmpty()){	        									
					        							totalRowCount = list.size();		
					        							totalRowCountFiltered = DBSQLQueue.getInstance().filterDupeInserts(list).size();
					                           		}
			        								
							        			}catch(Exception ex){
							        				Log.debug(BridgeGateController.class," getDownloadableFilesList() Exception getting SQL Queue file(s) ", (ex));
					        		    		}
			        							
                						    	Displayable d = new Displayable();		
                						    	
                						    	try {  	
                							    	
                						    		d.setHeader("Queued SQL Statements");
                						    		d.setAutoRefresh(false);               								
                						    		// With no file the block shows a single message,
                						    		// even if the in-memory list had rows. The row
                						    		// counts appear only alongside an existing file.
                						    		if(!fileExists)
                						    		{
                						    			d.addStat("No Queued SQL Statements found.");                						    			
                						    		}else{
                						    			
                						    			d.addStat("<li>" +
                						    					  "  <div class=\"wrapperstat\">" +
                						    					  "    <div>" +
                						    					  "        Location:&#160;" + filepath + 
                						    					  "    </div>" +
                						    					  "</div>" +
                						    					  "</li>");
                						    			
                						    			
											    		d.addStat("<li>" +
								        					  "  <div class=\"wrapperstat\">" +
								        					  "    <div class=\"leftcolumnnarrow\">" +
								        					  "        File Date:&#160;" + 
								        					  "    </div>" +
								        					  "    <div class=\"rightcolumnwideleft\">" +
								        					     fileDate + 
								        					  "    </div>" +
								        					  "</div>" +
								        					  "</li>");		    					   
		        					   		 				    
		        					    		d.addStat("<li>" +
								        					  "  <div class=\"wrapperstat\">" +
								        					  "    <div class=\"leftcolumnnarrow\">" +
								        					  "        File Size:&#160;" + 
								        					  "    </div>" +
								        					  "    <div class=\"rightcolumnwideleft\">" +
								        					       TextUtil.formatSizeString(fileSize,false) + 
								        					  "    </div>" +
								        					  "</div>" +
								        					  "</li>");	
		        					    		
		        					    		d.addStat("<li>" +
								        					  "  <div class=\"wrapperstat\">" +
								        					  "    <div class=\"leftcolumnnarrow\">" +
								        					  "        Row Count:&#160;" + 
								        					  "    </div>" +
								        					  "    <div class=\"rightcolumnwideleft\">" +
								        					       totalRowCount + 
								        					  "    </div>" +
								        					  "</div>" +
								        					  "</li>");	
		        					    		
		        					    		d.addStat("<li>" +
								        					  "  <div class=\"wrapperstat\">" +
								        					  "    <div class=\"leftcolumnnarrow\">" +
								        					  "        Filtered:&#160;" + 
								        					  "    </div>" +
								        					  "    <div class=\"rightcolumnwideleft\">" +
								        					       totalRowCountFiltered + 
								        					  "    </div>" +
								        					  "</div>" +
								        					  "</li>");
                						    				
                						    		}
		                       	
                										}catch(Exception ex){        							
                											Log.debug(this.getClass(), ()->"getDisplayable() error: ",(ex));
                										}	
                						    	if(d != null){
                						    		updateDisplayable(Process.QDSQL, d);
                									}	
	    					    							
			        						}catch(Exception ex){        							
			        							Log.debug(this.getClass(), ()->" Error getting Queued SQL stats: ", (ex));
			        						}
			        						break;
			        					case OPNRSRC:			        						
			        						try{ 
			        							
			        							 // The Not supported flags start false, except
			        							 // openHttpNotSupported. Each attribute read that
			        							 // throws sets its own flag, and the matching row
			        							 // then shows Not supported. instead of a number.
			        							 long openFiles 	   = 0;
												 long openHttp 		   = 0;
												 long totalSwapSpace   = 0;
												 long freeSwapSpace    = 0;	

												 boolean openFilesNotSupported = false;
												 boolean openHttpNotSupported = true;
												 boolean totalSwapSpaceNotSupported = false;
												 boolean freeSwapSpaceNotSupported  = false;
												 
			        							try {  																							    				      
			        							    
			        									MBeanServer mbeanServer = ManagementFactory.getPlatformMBeanServer();
													    mbeanServer.queryNames(null, null);
													    									    
													    try {
													    	// TotalSwapSpaceSize, FreeSwapSpaceSize and
													    	// OpenFileDescriptorCount are extended attributes of
													    	// the platform OperatingSystem MBean. On a JVM that
													    	// does not expose one, getAttribute throws, and only
													    	// that row is marked unsupported.
													    	Object totalSwapSpaceSize = mbeanServer.getAttribute(ObjectName.getInstance("java.lang:type=OperatingSystem"), "TotalSwapSpaceSize");
													    	OptionalLong ol = OptionalLong.of(((Number)totalSwapSpaceSize).longValue());
													    	totalSwapSpace = ol.getAsLong();
													    }catch(Exception e){
													    	totalSwapSpaceNotSupported = true;
													    }
					                                    													  
													    try {
													    	Object freeSwapSpaceSize = mbeanServer.getAttribute(ObjectName.getInstance("java.lang:type=OperatingSystem"), "FreeSwapSpaceSize");
													    	OptionalLong ol = OptionalLong.of(((Number)freeSwapSpaceSize).longValue());
													    	freeSwapSpace = ol.getAsLong();
													    }catch(Exception e){
													    	freeSwapSpaceNotSupported = true;
													    }
													   
													    try {
													    	// Open file descriptors are not read at all when
													    	// GeneralUtil.isWindows is true; that case goes
													    	// straight to Not supported.
													    	if(!GeneralUtil.isWindows){
														    	Object openFileDescriptorCount = mbeanServer.getAttribute(ObjectName.getInstance("java.lang:type=OperatingSystem"), "OpenFileDescriptorCount");
														    	OptionalLong ol = OptionalLong.of(((Number)openFileDescriptorCount).longValue());			
														    	openFiles = ol.getAsLong(); 	    	
													    	}else{
													    		openFilesNotSupported = true;
													    	}
													    }catch(Exception e){													    	
													    	openFilesNotSupported = true;
													    }													    														    													
			                									                                        
			        								}catch(Exception e)
				    				    		{
				    				    			Log.debug(this.getClass(),  " Error getting Open Resources: ", e);   
				    				    		}
		        							
		        							Displayable d = new Displayable();		
	                						 
	                						try {  	
		                						    d.setHeader("Resources");
		                						    d.setAutoRefresh(false);
		                							
				    					    	    	// Rows are added in a fixed order: open files, total
				    					    	    	// swap, free swap, then the disk block. Swap sizes
				    					    	    	// are passed through TextUtil.formatSizeString.
				    					    	    	if(openFilesNotSupported)
			                							{
				    					    	    		d.addStat("<li>" +
								        						"  <div class=\"wrapperstat\">" +
								        						"    <div class=\"leftcolumnnarrow\">" +
								        						"        Open Files:&#160;" + 								        				
								        						"    </div>" +
								        						"    <div class=\"rightcolumnwideleft\">" +
								        						     "Not supported." + 								        						     
								        						"    </div>" +
								        						"</div>" +
								        						"</li>");
				    					    	    		
					                							
			                							}else{
			                								d.addStat("<li>" +
								        						"  <div class=\"wrapperstat\">" +
								        						"    <div class=\"leftcolumnnarrow\">" +
								        						"        Open Files:&#160;" + 								        				
								        						"    </div>" +
								        						"    <div class=\"rightcolumnwideleft\">" +
								        						      openFiles + 								        						     
								        						"    </div>" +
								        						"</div>" +
								        						"</li>");
			                							}
					                							                							
			                							if(totalSwapSpaceNotSupported)
			                							{
			                								d.addStat("<li>" +
										        						"  <div class=\"wrapperstat\">" +
										        						"    <div class=\"leftcolumnnarrow\">" +
										        						"        Total Swap Space:&#160;" + 								        				
										        						"    </div>" +
										        						"    <div class=\"rightcolumnwideleft\">" +
										        						     "Not supported." + 								        						     
										        						"    </div>" +
										        						"</div>" +
										        						"</li>");	
					                							
			                								
			                							}else{
			                								d.addStat("<li>" +
										        						"  <div class=\"wrapperstat\">" +
										        						"    <div class=\"leftcolumnnarrow\">" +
										        						"        Total Swap Space:&#160;" + 								        				
										        						"    </div>" +
										        						"    <div class=\"rightcolumnwideleft\">" +
										        						      TextUtil.formatSizeString( totalSwapSpace,false) + 								        						     
										        						"    </div>" +
										        						"</div>" +
										        						"</li>");			
			                							}	                							                							
				                							                							
			                							if(freeSwapSpaceNotSupported)
			                							{
			                								d.addStat("<li>" +
										        						"  <div class=\"wrapperstat\">" +
										        						"    <div class=\"leftcolumnnarrow\">" +
										        						"        Free Swap Space:&#160;" + 								        				
										        						"    </div>" +
										        						"    <div class=\"rightcolumnwideleft\">" +
										        						     "Not supported." + 								        						     
										        						"    </div>" +
										        						"</div>" +
										        						"</li>");			
			                								
					                							
			                							}else{
			                								d.addStat("<li>" +
										        						"  <div class=\"wrapperstat\">" +
										        						"    <div class=\"leftcolumnnarrow\">" +
										        						"        Free Swap Space:&#160;" + 								        				
										        						"    </div>" +
										        						"    <div class=\"rightcolumnwideleft\">" +
										        						     TextUtil.formatSizeString( freeSwapSpace,false) + 								        						     
										        						"    </div>" +
										        						"</div>" +
										        						"</li>");	
					                							
			                							}	 		
			                							
			                							// Each percentage stays 0 if its directory is not
			                							// configured or measuring it throws. The path
			                							// variables feed the tooltip title of each disk row.
			                							int perFreeRoot    = 0;
			                							int perFreeDataRoot = 0;
			                							int perFreeDBArchive  = 0;
			                							int perFreeDataArchive   = 0;
			                							    
			                							String bgRoot = "";
			                							String bgDataArchive = "";
			                							String bgDataHistory = "";
			                							String bgDBrchive = "";
			                							
	                									String bgRootDir        = "";
	                									String bgDataRootDir    = "";
	                									String bgDBArchiveDir   = ""; 
	                									String bgDataArchiveDir = "";  
			                							
			                        					File file = null;
			                        					String path = null;
			            								try{
			            									String bgRootDrive = FileUtil.makePathConsistant(BridgeGateController.getInstance().getRootDrive());
			            									
			            									// Trimming both ends joins the parts with one
			            									// separator: a drive of C:/ loses its trailing slash
			            									// and a root dir of /bridgegate loses its leading
			            									// one, giving C:/bridgegate.
			            									if(bgRootDrive != null && bgRootDrive.endsWith("/")){
			            										bgRootDrive = bgRootDrive.substring(0, bgRootDrive.length()-1);
			            									}
			            									
			                        	            		bgRootDir = FileUtil.makePathConsistant(BridgeGateController.getInstance().getBridgeGateRootDir()); 
			                        	            		if(bgRootDir != null){
			                        	            			if(bgRootDir.startsWith("/")){
			                        	            				bgRootDir = bgRootDir.substring(1);
			                        	            			}
			                        	            			
			                        	            			try{
			                                					    // getCanonicalPath resolves relative parts and links
			                                					    // before measuring, so the figures belong to the
			                                					    // volume the directory actually lives on.
			                                					    path=new File(bgRootDrive + "/" + bgRootDir).getCanonicalPath();
			                                					    path = FileUtil.makePathConsistant(path);
			                                					    
			                        	            				file = new File(path);
				                        	            		    // This is the percentage of the volume in use,
				                        	            		    // rounded. A 500 GB volume with 125 GB free gives
				                        	            		    // 375/500*100 = 75. If the path does not exist,
				                        	            		    // getTotalSpace returns 0, 0/0 is NaN, and
				                        	            		    // Math.round(NaN) is 0, so the row shows 0%.
				                        	            		    double total = file.getTotalSpace();
				                        	            		    double used = total - file.getFreeSpace();
				                        	            		    perFreeRoot = (int) Math.round((used / total) * 100);
				                        	            		    
			                                				    }catch(Exception ex){
			                                				    	ex.printStackTrace();
			                                				    }
			                        	            		}
			                        	            		bgRoot = path;
			                        	            		
			                            	            	// The data history, DB history and data archive
			                            	            	// directories are measured the same way, each used
			                            	            	// as configured without joining it to the root
			                            	            	// drive.
			                            	            	bgDataRootDir    = BridgeGateController.getInstance().getDataHistoryRootDir();
			                            	            	
			                        	            		if(bgDataRootDir != null){
			                        	            			try{
			                                					    path=new File(bgDataRootDir).getCanonicalPath();
			                                					    path = FileUtil.makePathConsistant(path);
			                                					    
			                        	            				file = new File(path);
				                        	            		    double total = file.getTotalSpace();
				                        	            		    double used = total - file.getFreeSpace();
				                        	            		    perFreeDataRoot = (int) Math.round((used / total) * 100);
				                        	            		    
			                                				    }catch(Exception ex){
			                                				    	ex.printStackTrace();
			                                				    }
			                        	            		}
			                        	            		bgDataHistory = path;
			                            	            	
			                            	            	bgDBArchiveDir   = BridgeGateController.getInstance().getDBHistoryRootDir();
			                        	            		if(bgDBArchiveDir != null){
			                        	            			try{
			                                					    path=new File(bgDBArchiveDir).getCanonicalPath();
			                                					    path = FileUtil.makePathConsistant(path);
			                                					    
			                        	            				file = new File(path);
				                        	            		    double total = file.getTotalSpace();
				                        	            		    double used = total - file.getFreeSpace();
				                        	            		    perFreeDBArchive = (int) Math.round((used / total) * 100);
				                        	            		    
			                                				    }catch(Exception ex){
			                                				    	ex.printStackTrace();
			                                				    }
			                        	            		}
			                        	            		bgDBrchive = path;
			                        	            		
			                            	            	bgDataArchiveDir = BridgeGateController.getInstance().getDataArchiveRootDir();
			                        	            		if(bgDataArchiveDir != null){
			                        	            			try{
			                                					    path=new File(bgDataArchiveDir).getCanonicalPath();
			                                					    path = FileUtil.makePathConsistant(path);
			                                					    
			                        	            				file = new File(path);
				                        	            		    double total = file.getTotalSpace();
				                        	            		    double used = total - file.getFreeSpace();
				                        	            		    perFreeDataArchive = (int) Math.round((used / total) * 100);
				                        	            		    
			                                				    }catch(Exception ex){
			                                				    	ex.printStackTrace();
			                                				    }
			                        	            		}
			                        	            		bgDataArchive = path;
			            								}catch(Exception ex){
			            									ex.printStackTrace();
			            								}		    								    	
		           								    				
		           								    	// One list item wraps a bordered list of four rows.
		           								    	// Each row carries its measured path in a title
		           								    	// attribute, so hovering shows which directory the
		           								    	// percentage belongs to.
		           								    	d.addStat("<li>" +        
	    							    							  " </br>" +
	    							    							  " <div id=\"formsection_title\">" +   								    	  
	    							    							  "Disk % Used" + 
	    							    							  "</div>" +       							    							  
	    							    							  " </br>"+ "<div>"+
					                							          "<ul style=\"border: 1px solid grey;display: inline-block; list-style-type: none; margin: 0; padding: 0;\">" +
		           								    	
															  "<li>" +
															  "  <div class=\"wrapperstat\""+
															   " title=\"" + bgRoot + "\" "+
															   ">" +
															   "    <div class=\"leftcolumn\">" +
															   "Root&nbsp;Disk&nbsp;Used:&nbsp;" +
															   "</div>" +
															   "    <div class=\"rightcolumn\">" +
															       String.format("%,d", perFreeRoot) + "% " +
															   "</div>" +
															   "</div>" +
															   "</li>" +
		           								    	
		           								    	          "<li>" +
		           								    	          "  <div class=\"wrapperstat\""+
		           								    			  " title=\"" + bgDataHistory + "\" "+
		           								    			  ">" +
		           								        	      "    <div class=\"leftcolumn\">" +
		           								        	      "Data&nbsp;Root&nbsp;Used:&nbsp;" +
		           								        	      "</div>" +
		           								            	  "    <div class=\"rightcolumn\">" +
		           								            	      String.format("%,d", perFreeDataRoot) + "% " +
		           								            	  "</div>" +
		           								            	  "</div>" +
		           								            	  "</li>" +
		           								    	
		           								    			  "<li>" +
		           								    			  "  <div class=\"wrapperstat\""+
		           								    			  " title=\"" + bgDBrchive + "\" "+
		           								    			  ">" +
		           								               "    <div class=\"leftcolumn\">" +
		           								               "DB&nbsp;Archive&nbsp;Used:&nbsp;" +
		           								               "</div>" +
		           								               "    <div class=\"rightcolumn\">" +
		           								                   String.format("%,d", perFreeDBArchive) + "% " +
		           								               "</div>" +
		           								               "</div>" +
		           								               "</li>" +
		           								    	
		           								    			  "<li>" +
		           								    			  "  <div class=\"wrapperstat\""+
		           								    			  " title=\"" + bgDataArchive + "\" "+
		           								    			  ">" +
		           								                  "    <div class=\"leftcolumn\">" +
		           								                  "Data&nbsp;Archive&nbsp;Used:&nbsp;" +
		           								                  "</div>" +
		           								                  "    <div class=\"rightcolumn\">" +
		           								                      String.format("%,d", perFreeDataArchive) + "% " +
		           								                  "</div>" +
		           								                  "</div>" +
		           								                  "</li>" +
		           								                  
														"</ul>"+
						   								    	"</div>"+
						   								    	"</li>"
	    							    						);
	                       	
                							  }catch(Exception ex){        							
                								  Log.debug(this.getClass(), ()->"getDisplayable() error: ",(ex));
                							  }	
	                						 
				        				// Publishing replaces the previous Resources block even
				        				// when every read failed, so failures show as Not
				        				// supported or 0% rather than as stale values.
				        				if(d != null){
						    				updateDisplayable(Process.OPNRSRC, d);
						    			}
			        						}catch(Exception ex){        							
			        							Log.debug(this.getClass(), ()->" Error getting Resources stats: ", (ex));
			        						}
			        					break;
			        					default:
				        					break;				        					
			        				 }				        				
			        			 }			        		
			        		 }
			        	 } catch(Throwable t) {
								// Only Throwables that escape the per-case catches land here. The
								// tick ends at that point, so feeds later in the enum keep their
								// old data until the next tick.
								Log.debug(Gatherer.class, ()->" Gatherer.run() Exception gathering Background Process stats. " + t.getMessage(), (t));  
					 } 		        	 
			         }			         
			      }, initialDelay.get(), refreshRate.get(), TimeUnit.SECONDS);			
		}
		
		/**
		 * Puts every account returned by AdminPersister for status ACTIVE into the given map at 0,
		 * overwriting any value already there for that name. It returns the same map object. After
		 * shutdown, or if the lookup fails, the map comes back as it was passed in.
		 */
		@SuppressWarnings("unchecked")
		public Map<String, Long> initAllAccounts(Map<String, Long> accountsMap)
		{
			try {				    	 
				if(!shutdown){
					ArrayList<Account> accounts  = AdminPersister.getInstance().getAccounts(null, "ACTIVE");
					
					
					if(accounts != null){
						for(Account accnt : accounts)
						{
							accountsMap.put(accnt.getAccountName(), (long) 0);
						}	
					}
					
				}    																							
			}catch(Throwable t) {
				Log.debug(Gatherer.class, ()-> " Gatherer.initAllAccounts() Error : " + t.getMessage(), (t));   
			}  
			
			return accountsMap;
		}
			
	
		
		/**
		 * String.valueOf turns null into the text null instead of throwing. Guava's HTML escaper
		 * then replaces &, <, >, double quotes and single quotes with entities.
		 */
		private static String escapeHtml(String value)
		{
			return HtmlEscapers.htmlEscaper().escape(String.valueOf(value));
		}
		
		private static String escapeJsString(String value)
		{
			StringBuilder sb = new StringBuilder();
			for(char c : String.valueOf(value).toCharArray()){
				if((c < 128 && Character.isLetterOrDigit(c)) || c == '_'){
					sb.append(c);
				}else{
					sb.append(String.format("\\u%04x", (int) c));
				}
			}
			return sb.toString();
		}
		
		/**
		 * Replaces the stored Displayable for the feed under the map lock, the same lock
		 * getDisplayableStats copies under; the previous object is simply dropped.
		 */
		private void  updateDisplayable(Process processType, Displayable displayable)
		{
			synchronized(Collector.getInstance().displayables){
				Collector.getInstance().displayables.put(processType.name(), displayable);
			}
		}		
		
		/**
		 * Reads the OS MBean's MaxFileDescriptorCount. It returns an empty OptionalLong when the
		 * attribute is absent or its value is not a Number, since both throw inside the try.
		 */
		private static OptionalLong getMaxFileDescriptorCount()
		{
			
			try

			{
			    MBeanServer mbeanServer = ManagementFactory.getPlatformMBeanServer();
			    
			    Object maxFileDescriptorCount = mbeanServer.getAttribute(ObjectName.getInstance("java.lang:type=OperatingSystem"), "MaxFileDescriptorCount");
			    return OptionalLong.of(((Number)maxFileDescriptorCount).longValue());

			}
			catch (Exception e)

			{
			    return OptionalLong.empty();

			}
			
		}
		
		/**
		 * Same pattern for OpenFileDescriptorCount; an empty result means the count could not be
		 * read.
		 */
		private static OptionalLong getOpenFileDescriptorCount()
		{
			
			try

			{
			    MBeanServer mbeanServer = ManagementFactory.getPlatformMBeanServer();
			    Object openFileDescriptorCount = mbeanServer.getAttribute(ObjectName.getInstance("java.lang:type=OperatingSystem"), "OpenFileDescriptorCount");
			    return OptionalLong.of(((Number)openFileDescriptorCount).longValue());
			    

			}
			catch (Exception e)

			{
			    return OptionalLong.empty();

			}
			
		}
		
		
		/**
		 * Builds a fresh point map, replacing the mp argument, so the caller's map is never
		 * filled. With 4 listeners, the point holds time in the yyyy-MM-dd HH:mm:ss pattern plus
		 * RTP_FILE_LISTENERS mapped to 4.
		 */
		private void  fillQ(Process process, LocalDateTime thisTick, Integer processValue, Map<String, Object> mp)
		{	
			mp = new HashMap<String, Object>();
																	
			mp.put("time", thisTick.format(chartFormatter));
			mp.put(process.name(), processValue);
			
			// Holds the queue's own monitor, the same one getProcessStatsByKey takes, because
			// EvictingQueue has no internal locking.
			synchronized(Collector.getInstance().processesMap.get(process))
			{
				
				EvictingQueue<Map<String, Object> > q = Collector.getInstance().processesMap.get(process);

				if(q.size() > Collector.getInstance().maxQueueSize.get()){	
					for(int i = Collector.getInstance().maxQueueSize.get(); i > 0; i--)
					{		
						Map<String, Object> mp2 = new HashMap<String, Object>();
						mp2.put("time", thisTick.minus((3 * (i + 1)), ChronoUnit.SECONDS).format(chartFormatter));
						mp2.put(process.name(), 0);
						q.add(mp);
					}
				}
				// Adding to a full queue evicts its oldest point, so the history never grows past
				// maxQueueSize points.
				q.add(mp);				
			}			
		}
		
		/**
		 * Stops the sampler in three independent steps: raise the flag, stop the executor, drop
		 * the instance. Each step has its own try, so a failure in one does not skip the rest.
		 */
		public static void shutdown()
		{
			try{
				// Raised first, so any tick that starts afterwards does nothing and getInstance
				// refuses to build a replacement.
				shutdown = true;
			}catch(Throwable e){
				e.printStackTrace();
			}
			
			try{
				if(instance != null && instance.scheduledExecutorService != null){
					// shutdownNow cancels the periodic task and interrupts a tick in progress. A
					// tick that does not react to the interrupt may still finish its current feed.
					instance.scheduledExecutorService.shutdownNow();
				}
				Log.info(Gatherer.class, "shutdown()");
			}catch(Throwable e){
				e.printStackTrace();
			}

			try{
				// With instance null and the flag set, Gatherer.getInstance returns null from now
				// on, and Collector.initAllAccounts returns maps unchanged.
				instance = null;
			}catch(Throwable e){
				e.printStackTrace();
				
			}
			
			
		}
		
		
	}//Gatherer

}
