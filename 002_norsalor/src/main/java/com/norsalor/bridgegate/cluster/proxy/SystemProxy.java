/*
 * Exposes server-side operations to callers on any cluster node by wrapping each operation in a
 * small nested Callable that is also Serializable, so the task and its fields can be sent to
 * another member and run there against that server's singletons, such as BridgeGateController,
 * SystemManager, CacheManager and CertMgrUtil. Most public methods only build the matching task
 * and pass it to executeOnCluster. The plain method of a "Local" pair passes the same task to
 * executeOnAll instead. A few methods call the cluster directly through runOnServer, runOnServers
 * or getFirstResult and combine the per-member futures themselves. Static helpers in the middle of
 * the class start and stop operating-system services and report the outcome together with the
 * captured output.
 */
package com.norsalor.bridgegate.cluster.proxy;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.hazelcast.cluster.Member;
import com.mchange.v2.c3p0.C3P0Registry;
import com.mchange.v2.c3p0.DataSources;
import com.mchange.v2.c3p0.PooledDataSource;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.FileProperties;
import com.norsalor.bridgegate.KeyStoreProperties;
import com.norsalor.bridgegate.RestoreKeystoreProperties;
import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.SystemStats;
import com.norsalor.bridgegate.Transaction;
import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.accountMgt.Account;
import com.norsalor.bridgegate.accountMgt.User;
import com.norsalor.bridgegate.apm.Collector;
import com.norsalor.bridgegate.apm.Displayable;
import com.norsalor.bridgegate.bam.ConnectionStats;
import com.norsalor.bridgegate.bam.ConnectionStatsMonitor;
import com.norsalor.bridgegate.cache.AccountCache;
import com.norsalor.bridgegate.cache.CacheManager;
import com.norsalor.bridgegate.cluster.ClusterType;
import com.norsalor.bridgegate.cluster.events.RefreshBridgeGateEvent;
import com.norsalor.bridgegate.clustering.BridgeGateLoadBalancePolicy;
import com.norsalor.bridgegate.clustering.ServerLoadStats;
import com.norsalor.bridgegate.clustering.SoftwareInstall;
import com.norsalor.bridgegate.concurrent.DaemonThreadFactory;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.data.Tuple2;
import com.norsalor.bridgegate.data.Tuple3;
import com.norsalor.bridgegate.db.AdminPersister;
import com.norsalor.bridgegate.db.BridgegatePersister;
import com.norsalor.bridgegate.db.CloudFilePersister;
import com.norsalor.bridgegate.db.DBPool;
import com.norsalor.bridgegate.db.TradingPartnerPersister;
import com.norsalor.bridgegate.ejb.system.ISystem;
import com.norsalor.bridgegate.firewall.FirewallController;
import com.norsalor.bridgegate.scheduler.Schedule;
import com.norsalor.bridgegate.scheduler.ScheduleThread;
import com.norsalor.bridgegate.scheduler.Scheduler;
import com.norsalor.bridgegate.security.Ldtr;
import com.norsalor.bridgegate.services.RealTimeManager;
import com.norsalor.bridgegate.services.Service;
import com.norsalor.bridgegate.services.socket.ServerSocketManager;
import com.norsalor.bridgegate.threadqueue.ActiveThreads;
import com.norsalor.bridgegate.util.CertMgrUtil;
import com.norsalor.bridgegate.util.CreateJKSData;
import com.norsalor.bridgegate.util.SystemUtil;
import com.norsalor.bridgegate.util.TemplateRevisionUtil;
import com.norsalor.bridgegate.web4.util.WebProxyUtil;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.oam.DatabaseDataHistoryPurger;
import com.norsalor.oam.TransactionDataArchiver;
import com.norsalor.util.ProcessUtil;
import com.norsalor.util.log.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.InetAddress;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.Nullable;

/**
 * The proxy declares no fields of its own; all data lives in the nested tasks. A new remote
 * operation is therefore added as a nested Serializable Callable plus a public method that submits
 * it.
 */
public class SystemProxy extends ClusterProxy implements ISystem {

	/**
	 * The member passed here is what getTarget() returns. It is the server that testClustering,
	 * startBGServices, stopBGServices and the remaining-files queries send their tasks to through
	 * runOnServer.
	 */
	public SystemProxy(final Member target) {
		super(target);
	}
	
	/**
	 * Blocks until the target has run ClusterTest and returns its "hostAddress/hostName" text, or
	 * "UNKNOWN" when the target could not resolve its own address. An interrupted wait or a remote
	 * failure is only logged as a warning and leaves the result null, so null is the sign that the
	 * target could not be reached.
	 */
	public String testClustering() {
		String retVal = null;
		try {
			Future<String> f = getCluster().runOnServer(getTarget(), new ClusterTest());
			retVal = f.get();
		} catch (InterruptedException | ExecutionException e) {
			Log.warn(getClass(), "Not clustered to " + getTarget());
		}
		return retVal;
	}
	
	/**
	 * Reads the target's load statistics from the cluster object itself; unlike most methods here,
	 * no task is sent.
	 */
	public ServerLoadStats getServerLoadStats() {
		return getCluster().getServerLoadStats(getTarget());
	}
	
	/**
	 * Runs on the receiving server and returns that server's SystemStats singleton, so the figures
	 * describe the member that ran the task, not the caller.
	 */
	private final static class GetSystemStats implements Callable<SystemStats>, Serializable {
		private static final long serialVersionUID = 1L;

		public SystemStats call() {
			return SystemStats.getInstance();
		}
	};

	public SystemStats getSystemStats() {
		return executeOnCluster(new GetSystemStats());
	}

	/**
	 * Carries the Transaction to the receiving server and records it in that server's SystemStats,
	 * so the transaction must be serializable.
	 */
	private final static class SaveTransaction implements Callable<Void>, Serializable {
		private static final long serialVersionUID = 1L;
		private final Transaction trans;

		public SaveTransaction(final Transaction _trans) {
			this.trans = _trans;
		}

		public Void call() {
			SystemStats.getInstance().save(this.trans);
			return null;
		}
	};

	public void save(final Transaction trans) {
		executeOnCluster(new SaveTransaction(trans));
	}

	/**
	 * Returns the receiving server's controller singleton; the whole object, with everything it
	 * references, becomes the task's result.
	 */
	private final static class GetBridgeGateController implements Callable<BridgeGateController>, Serializable {
		private static final long serialVersionUID = 1L;

		public BridgeGateController call() {
			return BridgeGateController.getInstance();
		}
	};

	public BridgeGateController getBridgeGateController() {
		return executeOnCluster(new GetBridgeGateController());
	}

	/**
	 * Uses the raw HashMap type because getAdapterMap's result is passed back unchanged; callers
	 * must cast the entries themselves.
	 */
	private final static class GetAdapterList implements Callable<HashMap>, Serializable {
		private static final long serialVersionUID = 1L;

		public HashMap call() {
			return BridgeGateController.getInstance().getAdapterMap();
		}
	};

	public HashMap getAdapterList() {
		return executeOnCluster(new GetAdapterList());
	}

	private final static class RefreshLocalBridgeGateController implements Callable<Void>, Serializable {
		private static final long serialVersionUID = 1L;

		public Void call() throws Exception {
			BridgeGateController.getInstance().refreshBridgeGate();
			return null;
		}
	};

	/**
	 * Submits refreshBridgeGate as a task through executeOnCluster. refreshBridgeGateController
	 * below submits no task at all; it publishes a RefreshBridgeGateEvent through the cluster
	 * instead.
	 */
	public void refreshLocalBridgeGateController() {
		executeOnCluster(new RefreshLocalBridgeGateController());
	}

	public void refreshBridgeGateController() {
		getCluster().sendEvent(new RefreshBridgeGateEvent());
	}

	/**
	 * Rebuilds one account's cache on the receiving server. resetCacheForAccount first drops the
	 * cached entry, getAccountCache then loads it again, and setAccountCache stores the fresh
	 * instance, so the three calls must stay in this order.
	 */
	private final static class RefreshLocalCache implements Callable<Void>, Serializable {
		private static final long serialVersionUID = 1L;
		private final String accountName;

		public RefreshLocalCache(final String _accountName) {
			this.accountName = _accountName;
		}

		public Void call() throws Exception {
			final CacheManager cm = CacheManager.getInstance();
			AccountCache accountCache = null;
			try {
				// Servers flagged isBGProxy are skipped: on them the task does nothing and returns
				// null.
				if (!BridgeGateController.isBGProxy) {
					cm.resetCacheForAccount(accountName);
					accountCache = cm.getAccountCache(accountName);
					cm.setAccountCache(accountCache);
				}
			} catch (final Exception e) {
				Log.debug(getClass(), "Unable to get account cache for " + accountName);
			}
			return null;
		}
	};

	/**
	 * Runs the refresh through executeOnCluster; refreshCache below sends the same task through
	 * executeOnAll.
	 */
	public void refreshLocalCache(final String accountName) {
		executeOnCluster(new RefreshLocalCache(accountName));
	}

	public void refreshCache(final String accountName) {
		executeOnAll(new RefreshLocalCache(accountName));
	}

	/**
	 * Refreshes licensing state on the receiving server in three independent steps: the license
	 * check, the load-statistics update and the stats-cache refresh. Each step has its own try
	 * block, so a failure in one is logged and the next step still runs.
	 */
	private final static class RefreshLocalLicense implements Callable<Void>, Serializable {
		private static final long serialVersionUID = 1L;

		public Void call() {
			try {
				Ldtr.check();
				//if server is in cluster but no longer licensed to be so, leave the cluster
				if (ClusterType.STANDALONE == SystemManager.clusterType 
						&& BridgeGateController.isServerActive()) {
					// The cluster type is set to CLUSTER before leaveCluster is invoked. This
					// happens only when the check left the type at STANDALONE while the server is
					// active. Keep this order if either line moves.
					SystemManager.clusterType = ClusterType.CLUSTER;
					SystemManager.leaveCluster();
				}
			} catch (Exception e) {
				Log.error(getClass(), e);
			}
		
			// UpdateStats runs on its own daemon thread so that the wait below can be bounded.
			// Because the thread is a daemon, it does not keep the JVM alive if the update never
			// finishes.
			try {
				FutureTask<String> updateStatsTask =
						new FutureTask<String>(new BridgeGateLoadBalancePolicy.UpdateStats(),"SUCCESS");
				ExecutorService executor = Executors.newSingleThreadExecutor(
						new DaemonThreadFactory("RefreshLocalLicense.UpdateStats"));
				executor.submit(updateStatsTask);
				try {
					// Waits at most five seconds. On timeout the exception is swallowed and the
					// method moves on while UpdateStats may still be running, so the stats-cache
					// refresh below can see values from before the update.
					updateStatsTask.get(5, TimeUnit.SECONDS);
				}
				catch (TimeoutException e) {}
			} catch (final Exception e) {
				Log.error(getClass(), e);
			}
			
			//update local stats cache in this server
			try {
				// Rebuilds the local statistics cache after the license and load steps above, so
				// the cache reflects them when UpdateStats finished within its timeout.
				SystemManager.refreshStatsCache();
			} catch (Exception e) {
				Log.error(getClass(), e);
			}
		
			return null;
		}
	};

	public void refreshLocalLicense() {
		executeOnCluster(new RefreshLocalLicense());
	}

	public void refreshLicenses() {
		executeOnAll(new RefreshLocalLicense());
	}

	/**
	 * Reloads workflows before Scheduler.checkAllDisabled runs, so the disabled check works on
	 * current workflow definitions. Proxy servers (isBGProxy) skip both steps.
	 */
	private final static class CheckLocalDisabledSchedules implements Callable<Void>, Serializable {
		private static final long serialVersionUID = 1L;

		public Void call() {
			if (!BridgeGateController.isBGProxy) {
				BridgeGateController.getInstance().refreshWorkflows();
				Scheduler.checkAllDisabled();
			}
			return null;
		}
	};

	public void checkLocalDisabledSchedules() {
		executeOnCluster(new CheckLocalDisabledSchedules());
	}

	public void checkDisabledSchedules() {
		executeOnAll(new CheckLocalDisabledSchedules());
	}

	private final static class UpdateFirewallLogging implements Callable<Void>, Serializable {
		private static final long	serialVersionUID	= 1L;
		private final String		logLevel;

		public UpdateFirewallLogging(final String _logLevel) {
			this.logLevel = _logLevel;
		}

		public Void call() {
			try {
				// A null level means no change: neither the XML setting nor the controller is
				// touched. Otherwise the FIREWALL_CONFIG/ENABLE_LOGGING entry is written first,
				// and refreshBridgeGate then reloads the controller so it reads the new value.
				// Errors are printed, not rethrown.
				if (this.logLevel != null) {
					SystemUtil.updateBridgegateXml("FIREWALL_CONFIG", "ENABLE_LOGGING", this.logLevel);
					BridgeGateController.getInstance().refreshBridgeGate();
				}
			} catch (final Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}
	}

	public void updateLocalFirewallLogging(final String logLevel) {
		executeOnCluster(new UpdateFirewallLogging(logLevel));
	}

	public void updateFirewallLogging(final String logLevel) {
		executeOnAll(new UpdateFirewallLogging(logLevel));
	}
	
	/**
	 * Reloads firewall rules on the receiving server. Any failure is printed to standard error and
	 * the task still returns null, so callers cannot tell whether the rules were loaded.
	 */
	private final static class updateFirewallRules implements Callable<Void>, Serializable {
		private static final long	serialVersionUID	= 1L;

		public updateFirewallRules() {
		}

		public Void call() {
			try {
				// getFirewallController is called before the static loadFirewallRules and its
				// return value is discarded; keep the call in place when changing the load step.
				BridgeGateController.getInstance().getFirewallController();
				FirewallController.loadFirewallRules();
			} catch (final Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}
	}

	public void updateLocalFirewallRules() {
		executeOnCluster(new updateFirewallRules());
	}

	public void updateFirewallRules() {
		executeOnAll(new updateFirewallRules());
	}
	
	/**
	 * Reloads workflows except on servers marked isBGProxy; refreshWorkflows sends the task to all
	 * members through executeOnAll.
	 */
	private final static class RefreshLocalWorkflows implements Callable<Void>, Serializable {
		private static final long serialVersionUID = 1L;

		public Void call() {
			if (!BridgeGateController.isBGProxy) {
				BridgeGateController.getInstance().refreshWorkflows();
			}
			return null;
		}
	};

	public void refreshLocalWorkflows() {
		executeOnCluster(new RefreshLocalWorkflows());
	}

	public void refreshWorkflows() {
		executeOnAll(new RefreshLocalWorkflows());
	}

	/**
	 * On non-proxy servers this runs three steps in order: reload workflows, re-evaluate disabled
	 * real-time services against the reloaded workflows, then force ServerSocketManager to refresh
	 * its map.
	 */
	private final static class CheckLocalDisabledServices implements Callable<Void>, Serializable {
		private static final long serialVersionUID = 1L;

		public Void call() {
			if (!BridgeGateController.isBGProxy) {
				BridgeGateController.getInstance().refreshWorkflows();
				RealTimeManager.checkAllDisabled();
				ServerSocketManager.getInstance().forceRefreshMap();
			}
			return null;
		}
	};

	public void checkLocalDisabledServices() {
		executeOnCluster(new CheckLocalDisabledServices());
	}

	public void checkDisabledServices() {
		executeOnAll(new CheckLocalDisabledServices());
	}

	/**
	 * Returns null rather than throwing when the receiving server cannot produce the cache; the
	 * failure is only logged at debug level.
	 */
	private final static class GetLocalAccountCache implements Callable<AccountCache>, Serializable {
		private static final long serialVersionUID = 1L;
		private final String accountName;

		public GetLocalAccountCache(final String _accountName) {
			this.accountName = _accountName;
		}

		public AccountCache call() {
			final CacheManager cm = CacheManager.getInstance();
			AccountCache accountCache = null;
			try {
				accountCache = cm.getAccountCache(accountName);
			} catch (final Exception e) {
				Log.debug(getClass(), "Unable to get account cache for " + accountName);
			}
			return accountCache;
		}
	};

	
	/**
	 * Sends StartBGServices straight to the target through runOnServer and blocks on the future.
	 * The result is null when the remote helper threw. An ExecutionException or
	 * InterruptedException reaches the caller, since the method declares throws Exception.
	 */
	public Tuple3<Boolean, String, String> startBGServices(String[] desired_processes) throws Exception {
		Future<Tuple3<Boolean, String, String>> t = null;
        t = SystemManager.getCluster().runOnServer(getTarget(), new StartBGServices(desired_processes));
        return t.get();
	}
	
	
	/**
	 * Wraps the static _startBGServices helper so that it runs against the receiving server's
	 * operating system; the array of service names travels with the task.
	 */
	protected static class StartBGServices implements Callable<Tuple3<Boolean, String, String>>, java.io.Serializable	    
	{
		private static final long serialVersionUID	= 1L;
		private final String[] desired_processes;

	 	public StartBGServices(final String[] _desired_processes)
	 	{
	 		this.desired_processes = _desired_processes;
	 	}

		/**
		 * Any exception from the helper is printed and turned into a null result, so callers must
		 * read null as "outcome unknown".
		 */
		public Tuple3<Boolean, String, String> call()
	 	{
	 		Tuple3<Boolean, String, String> retVal = null;
	 		try
			{
				retVal = _startBGServices(desired_processes);
			}
	 		catch(final Exception ex)
	 		{
	 			ex.printStackTrace();
	 		}

	 		return retVal;
	 	}
	}
	
	/**
	 * Same pattern as startBGServices, for stopping: runs on the target, blocks on the future, and
	 * returns null if the helper threw.
	 */
	public Tuple3<Boolean, String, String> stopBGServices(String[] desired_processes) throws Exception {
		Future<Tuple3<Boolean, String, String>> t = null;
        t = SystemManager.getCluster().runOnServer(getTarget(), new StopBGServices(desired_processes));
        return t.get();
	}
	
	
	protected static class StopBGServices implements Callable<Tuple3<Boolean, String, String>>, java.io.Serializable	    
	{
		private static final long serialVersionUID	= 1L;
		private final String[] desired_processes;

	 	public StopBGServices(final String[] _desired_processes)
	 	{
	 		this.desired_processes = _desired_processes;
	 	}

	 	public Tuple3<Boolean, String, String> call()
	 	{
	 		Tuple3<Boolean, String, String> retVal = null;
	 		try
			{
				retVal = _stopBGServices(desired_processes);
			}
	 		catch(final Exception ex)
	 		{
	 			ex.printStackTrace();
	 		}
	 		
	 		return retVal;
	 	}
	}
	
	/**
	 * Starts each named service in turn and returns a tuple of (all started, collected standard
	 * output, collected standard error). An empty array yields (true, "", ""). A service counts as
	 * started only when its command exits with 0. Any other exit makes the first element false,
	 * but the loop goes on to the remaining names.
	 */
	protected static Tuple3<Boolean, String, String> _startBGServices(String[] desired_processes) {
		
		final StringBuilder		errMsg		= new StringBuilder();
		final StringBuilder		inputMsg	= new StringBuilder();
		final String			newline		= System.lineSeparator();
		BufferedReader			stdInput	= null;
		BufferedReader			stdError	= null;
		String					s			= null;
		Process					p			= null;
		boolean					startedAll	= true;

		try {
			for (String desired_process : desired_processes) {
				boolean started = false;
				try {
					System.out.println("attempting to start " + desired_process + " process... " );
					if (BridgeGateController.isWindows()) {
						// On Windows the name is used as given with NET START. Elsewhere it is
						// first mapped by convertWindowsProcessToNix and then passed to systemctl
						// start.
						p = Runtime.getRuntime().exec("NET START \"" + desired_process + "\"");
					} else {
						//convert windows service name to linux service name
						desired_process = convertWindowsProcessToNix(desired_process);
						// An unmapped name comes back as null and is concatenated into the command
						// as the text null. systemctl is then asked to start a unit of that name,
						// and its exit status marks the service as not started.
						p = Runtime.getRuntime().exec("systemctl start \"" + desired_process + "\"");
					}
					if (p != null) {
						try {
							// Waits up to 30 seconds. If the command is still running after that,
							// exitValue on the next line throws IllegalThreadStateException. That
							// exception is not an IOException, so it passes the outer catch, and
							// StartBGServices turns it into a null result.
							p.waitFor(30, TimeUnit.SECONDS);;
						} catch (Exception ex) {ex.printStackTrace();}
						
						// Only exit code 0 counts as success; any non-zero exit marks this service
						// as not started.
						started = (0 == p.exitValue()) ? true : false;
	
						// Both streams are read only after the wait. Each line is appended with
						// the platform line separator and also echoed to standard output. The
						// readers for each service are closed at the end of this block.
						try (
							// get input stream 
							BufferedReader stdInputToTry = new BufferedReader(new InputStreamReader(p.getInputStream()));
							BufferedReader stdErrorToTry = new BufferedReader(new InputStreamReader(p.getErrorStream()));
						) {
							stdInput = stdInputToTry;
							stdError = stdErrorToTry;
							// read the output from the command 
							try {
								while((s = stdInput.readLine()) != null) {
									inputMsg.append(s).append(newline);
									System.out.println(s);
								}
							} catch(Exception ex) {ex.printStackTrace();}
							// read any errors from the attempted command 
							try {
								while((s = stdError.readLine()) != null) {
									errMsg.append(s).append(newline);
									System.out.println(s);
								}
							} catch(Exception ex) {ex.printStackTrace();}						
						}
					}
				} finally {
					// An IOException from exec still clears startedAll through this finally. It
					// then leaves the loop through the outer catch, so later names are not
					// attempted and the method returns normally with the text gathered so far.
					if (!started) {
						startedAll = false;
					}
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Only the Process from the last name attempted is destroyed here.
			try {
				if (p != null) {
					p.destroy();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		// String.valueOf on the builders gives their accumulated text, which is empty when the
		// commands printed nothing.
		return new Tuple3<>(Boolean.valueOf(startedAll), String.valueOf(inputMsg), String.valueOf(errMsg));
	}
	
	/**
	 * Stops each named service and returns (all stopped, standard output, standard error). On
	 * Windows it runs NET STOP. Elsewhere it runs pkill -f with the mapped name, and when pkill
	 * cannot be launched it falls back to destroying matching processes through ProcessHandle.
	 * Error output from a stop command leads to a retry after a 30-second sleep until the retry
	 * budget runs out.
	 */
	protected static Tuple3<Boolean, String, String> _stopBGServices( final String[] desired_processes ) {
		final StringBuilder		errMsg		= new StringBuilder();
		final StringBuilder		inputMsg	= new StringBuilder();
		final String			newline		= System.lineSeparator();
		BufferedReader			stdInput	= null;
		BufferedReader			stdError	= null;
		Process					p			= null;
		String					s			= null;
		// looping is never changed, so the while loop below ends only through its break
		// statements. loopCnt is declared outside the per-service loop, so retries used for one
		// service count against the services after it.
		boolean					stoppedAll = true, looping = true;
		int						loopMax		= 3, loopCnt = 0;

		try {
			for (String desired_process : desired_processes) {
				boolean stopped = false;
				// Each pass runs the stop command once. continue re-runs it after a sleep, and
				// break moves on to the next service.
				while(looping == true) {
					System.out.println("attempting to stop " + desired_process + " process... " );
					if (BridgeGateController.isWindows()) {
						p = Runtime.getRuntime().exec("NET STOP \"" + desired_process + "\"");
					} else {
						//convert windows service name to linux service name
						final String nixProcess = convertWindowsProcessToNix(desired_process);
						try {
							// Runtime.exec does not go through a shell, so the arguments are
							// passed to pkill as separate array elements.
							p = Runtime.getRuntime().exec(new String[] {"pkill", "-f", "--", nixProcess});
						} catch (Exception ex) {
							// pkill could not be run: destroy the matching processes directly
							p = null;
							final String processName = nixProcess;
							try {
								// The fallback scans every process visible to this JVM and
								// destroys each one whose command line contains the mapped name;
								// for example, AS2 matches any command line containing that
								// substring. Processes without a readable command line are left
								// alone. The outcome of each destroy is printed, and any error
								// from the scan is ignored.
								ProcessHandle.allProcesses()
										.filter(proc -> proc.info().commandLine().map(c -> c.contains(processName)).orElse(false))
										.forEach(ph -> {
		            				try {
		            					if (ph != null) {
		            						String command = ph.info().commandLine().orElse(null);
		            						String status = ph.destroy() ? " Success!" : " Failed";	//try to destroy the process
		            						if (command != null) {
		            							System.out.println("Killing ... " + command + status);
		            						}
		            						
		            					}
		            				} catch (Exception e) {
		            					e.printStackTrace();
		            				}
		            			});
							}catch (Exception e) {
							
							}
						}
					}
					// When the fallback path ran, p is null and the retry loop is left.
					if (p != null) {
						try {
							// Same 30-second bound as in the start helper. The exit code is not
							// checked here; only what the command writes to standard error decides
							// the outcome.
							p.waitFor(30, TimeUnit.SECONDS);;
						} catch (Exception ex) {ex.printStackTrace();}
						
						try (	
							BufferedReader stdInputToTry = new BufferedReader(new InputStreamReader(p.getInputStream()));
							BufferedReader stdErrorToTry = new BufferedReader(new InputStreamReader(p.getErrorStream()));
						) {
							stdInput = stdInputToTry;
							stdError = stdErrorToTry;
							
							// loopMax is reset to 3 on every pass. With persistent error output
							// and no recognised message, the command runs while loopCnt is 0, 1
							// and 2, each run followed by a 30-second sleep. A fourth run, with
							// loopCnt at 3, reaches the final branches: four runs and three sleeps
							// in all.
							final int loopMaxConst = 3;	//hard coded; only a max of 3 tries will be performed for stopping any bg proc
							loopMax = loopMaxConst;
							// read error stream from the command
							if (stdError.read() > -1 && loopCnt < loopMax) {
								// loop if error stream doesn't contain the service does not exist (ignore error)
								boolean isTerminated = false;
								String ln = null;
								// The read() probe in the condition above has already consumed the
								// first character of standard error, so the first line read here
								// starts at the second character. A line saying the service is not
								// started, does not exist or has an invalid name counts as already
								// stopped and ends the retries for this service.
								while ((ln = stdError.readLine()) != null) {
									if (ln.toLowerCase().contains("service is not started") 
											|| ln.toLowerCase().contains("service does not exist") 
											|| ln.toLowerCase().contains("service name is invalid")) {
										System.out.println(ln);
										isTerminated = true;	//flag to continue
										break;
									} else {
										System.out.println(ln);
									}
								}
								// A recognised message breaks out of the retry loop straight to
								// the next service, without reading standard output.
								if (isTerminated) {
									stopped = true;
									break;
								}
								
								// The tries-left count is computed before the increment, so the
								// message shows 3, 2 and 1 on the first, second and third retry.
								int cnt = loopMax - loopCnt;
								System.out.println("couldn't stop the " + desired_process + " process, tries left: " + cnt );
								try {
									final int sysWaitTime = 30000;	//hard coded for now, not a property!
									// Fixed 30-second pause between attempts on the calling
									// thread. An interrupt is printed and the retry goes ahead
									// anyway.
									Thread.sleep(sysWaitTime);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								loopCnt++;
								continue;
							// read the output from the command 
							} else if (stdError.read() == -1 ) {
								// Reached when standard error was empty: a second read() returning
								// -1 confirms this, and standard output is collected as the
								// success case. A pkill run that matches nothing but writes no
								// error also ends here and counts as stopped. This branch is also
								// reached after the retries are used up if standard error held a
								// single character.
								while ((s = stdInput.readLine()) != null) {
									inputMsg.append(s).append(newline);
									System.out.println(s);
								}
							}
							// read any errors from the attempted command 
							else {
								// The retries are used up and errors remain: stoppedAll becomes
								// false and the rest of standard error goes into errMsg. The
								// characters taken by the two read() probes are not included.
								stoppedAll = false;
								System.out.println("couldn't stop the " + desired_process + " process, maximum tries reached...");
								while ((s = stdError.readLine()) != null) {
									errMsg.append(s).append(newline);
									System.out.println(s);
								}
							}
							
							// After either final branch the service is finished and the loop moves
							// to the next name.
							break;
						}
					} else {
						// p is null only after the ProcessHandle fallback ran, so there is nothing
						// to wait on or read.
						break;
					}
			  }	//end looper
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// Only the last process launched is destroyed here.
				if (p != null) {
					p.destroy();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// stoppedAll starts as true and is set to false when a service could not be stopped
		// after all tries.
		return new Tuple3<>(Boolean.valueOf(stoppedAll), String.valueOf(inputMsg), String.valueOf(errMsg));
	}
	
	/**
	 * Maps a Windows service name, compared case-insensitively, to the token used on other
	 * systems; for example, "bridgegate as2 server" gives "AS2". Any other name, and null, gives
	 * null. The result is a systemctl unit name in _startBGServices and a pkill command-line
	 * pattern in _stopBGServices.
	 */
	private static String convertWindowsProcessToNix(String desired_process) {
		String retVal = null;
		try {
			if ("BridgeGate FTP Server".equalsIgnoreCase(desired_process)) {
				retVal = "-DFTP";
			} else if ("BridgeGate SFTP Server (SSH)".equalsIgnoreCase(desired_process)) {
				retVal = "SSH";
			} else if ("BridgeGate AS2 Server".equalsIgnoreCase(desired_process)) {
				retVal = "AS2";
			} else if ("BridgeGate".equalsIgnoreCase(desired_process)) {
				retVal = "BRIDGEGATE_SERVER";
			} else if ("MYSQL".equalsIgnoreCase(desired_process)) {
				retVal = "MYSQL";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retVal;
	}
	
	/**
	 * Asks the target's RealTimeManager for the remaining files of the service and blocks on the
	 * answer. A null result means the remote call threw and the error was printed there.
	 */
	public Tuple2<Long, Boolean> getRemainingFilesForRealTimeFileAdapterService(Service svc) throws Exception {
		Future<Tuple2<Long, Boolean>> t = null;
        t = SystemManager.getCluster().runOnServer(getTarget(), new GetRemainingFilesForRealTimeFileAdapterService(svc));
        return t.get();
	}
	
	/**
	 * The Service object travels inside the task, so it must be serializable.
	 */
	protected static class GetRemainingFilesForRealTimeFileAdapterService implements Callable<Tuple2<Long, Boolean>>, java.io.Serializable	    {
		private static final long serialVersionUID	= 1L;
		private final Service svc;

	 	public GetRemainingFilesForRealTimeFileAdapterService(final Service _svc)
	 	{
	 		this.svc = _svc;
	 	}

		public Tuple2<Long, Boolean> call()
	 	{
	 		Tuple2<Long, Boolean> retVal = null;
	 		try
			{
				retVal = RealTimeManager.getInstance().getRemainingFilesForRealTimeFileAdapterService(svc);
			}
	 		catch(final Exception ex)
	 		{
	 			ex.printStackTrace();
	 		}
	 		
	 		return retVal;
	 	}
	}
	
	/**
	 * Same as the query above, with a third element carrying error text; null when the remote call
	 * failed.
	 */
	public Tuple3<Long, Boolean, String> getRemainingFilesForRealTimeFileAdapterServiceWithErrors(Service svc) throws Exception {
		Future<Tuple3<Long, Boolean, String>> t = null;
        t = SystemManager.getCluster().runOnServer(getTarget(), new GetRemainingFilesForRealTimeFileAdapterServiceWithErrors(svc));
        return t.get();
	}
	
	protected static class GetRemainingFilesForRealTimeFileAdapterServiceWithErrors implements Callable<Tuple3<Long, Boolean, String>>, java.io.Serializable	    {
		private static final long serialVersionUID	= 1L;
		private final Service svc;

	 	public GetRemainingFilesForRealTimeFileAdapterServiceWithErrors( final Service _svc )
	 	{
	 		this.svc = _svc;
	 	}

		public Tuple3<Long, Boolean, String> call()
	 	{
	 		Tuple3<Long, Boolean, String> retVal = null;
	 		try
			{
				retVal = RealTimeManager.getInstance().getRemainingFilesForRealTimeFileAdapterServiceWithErrors(svc);
			}
	 		catch(final Exception ex)
	 		{
	 			ex.printStackTrace();
	 		}
	 		
	 		return retVal;
	 	}
	}

	/**
	 * Queries the target's Scheduler for the schedule's remaining files. The Schedule is
	 * serialized into the task, and a null result signals a remote failure.
	 */
	public Tuple2<Long, Boolean> getRemainingFilesForSchedule(Schedule sched) throws Exception {
		Future<Tuple2<Long, Boolean>> t = null;
        t = SystemManager.getCluster().runOnServer(getTarget(), new GetRemainingFilesForSchedule(sched));
        return t.get();
	}
	
	protected static class GetRemainingFilesForSchedule implements Callable<Tuple2<Long, Boolean>>, java.io.Serializable	    {
		private static final long serialVersionUID	= 1L;
		private final Schedule sched;

	 	public GetRemainingFilesForSchedule(final Schedule _sched)
	 	{
	 		this.sched = _sched;
	 	}

	 	public Tuple2<Long, Boolean> call()
	 	{
	 		Tuple2<Long, Boolean> retVal = null;
	 		try
			{
				retVal = Scheduler.getInstance().getRemainingFilesForSchedule(sched);
			}
	 		catch(final Exception ex)
	 		{
	 			ex.printStackTrace();
	 		}
	 		
	 		return retVal;
	 	}
	}

	
	public AccountCache getLocalAccountCache(final String accountName) {
		return executeOnCluster(new GetLocalAccountCache(accountName));
	}

	/**
	 * Submits no task: it delegates to SystemManager on the calling node, unlike
	 * getLocalAccountCache above, which runs GetLocalAccountCache remotely.
	 */
	public AccountCache getAccountCache(final String accountName) {
		return SystemManager.getAccountCache(accountName);
	}

	protected static class GetWfGroupsByAccount implements Callable<List<WorkflowGroup>>, Serializable {
		private static final long serialVersionUID = 1L;
		private final String accountName;
		
		public GetWfGroupsByAccount(final String accountName) {
			this.accountName = accountName;
		}

		public List<WorkflowGroup> call() {
			return BridgeGateController.getInstance().getWfGroupsByAccount(accountName);
		}
	};
	
	/**
	 * The remote list is copied into a new ArrayList to match this method's return type. A null
	 * remote result would make Lists.newArrayList throw a NullPointerException.
	 */
	public ArrayList<WorkflowGroup> getWfGroupsByAccount(final String accountName) {
		return Lists.newArrayList(executeOnCluster(new GetWfGroupsByAccount(accountName)));
	}

	protected static class GetWorkflowGroupNamesForAccountSorted implements Callable<List<String>>, Serializable {
		private static final long serialVersionUID = 1L;
		private final String accountName;
		
		public GetWorkflowGroupNamesForAccountSorted(final String accountName) {
			this.accountName = accountName;
		}

		public List<String> call() {
			return BridgeGateController.getInstance().getWfGroupNamesForAccountSorted(accountName);
		}
	};
	
	public List<String> getWfGroupNamesForAccountSorted(final String accountName) {
		return executeOnCluster(new GetWorkflowGroupNamesForAccountSorted(accountName));
	}

	protected static class GetWorkflowNamesForAccount implements Callable<List<String>>, Serializable {
		private static final long serialVersionUID = 1L;
		private final String accountName;
		
		public GetWorkflowNamesForAccount(final String accountName) {
			this.accountName = accountName;
		}

		public List<String> call() throws Exception {
			return BridgeGateController.getInstance().getWorkflowNamesForAccount(accountName);
		}
	};
	
	public List<String> getWorkflowNamesForAccount(final String accountName) throws Exception {
		return executeOnCluster(new GetWorkflowNamesForAccount(accountName));
	}

	protected static class RetrieveWFNamesForWFG implements Callable<List<String>>, Serializable {
		private static final long serialVersionUID = 1L;
		private final String accountName;
		private final String wfg;
		private final boolean excludeDisabled;
		
		public RetrieveWFNamesForWFG(final String accountName, final String wfg, final boolean excludeDisabled) {
			this.accountName = accountName;
			this.wfg = wfg;
			this.excludeDisabled = excludeDisabled;
		}

		public List<String> call() throws Exception {
			return BridgeGateController.getInstance().getWorkflowNamesForWfGroup(accountName, wfg, excludeDisabled);
		}
	};
	
	/**
	 * The two-argument form includes disabled workflows by passing false for excludeDisabled.
	 */
	public List<String> getWorkflowNamesForWfGroup(final String accountName, final String grpName) throws Exception {
		return executeOnCluster(new RetrieveWFNamesForWFG(accountName, grpName, false));
	}

	@Override
	public List<String> getWorkflowNamesForWfGroup(final String accountName, final String grpName, final boolean excludeDisabled) throws Exception {
		return executeOnCluster(new RetrieveWFNamesForWFG(accountName, grpName, excludeDisabled));
	}

	protected static class GetWorkflowByName implements Callable<Workflow>, Serializable {
		private static final long serialVersionUID = 1L;
		private final String accountName;
		private final String wfgName;
		private final String wfName;
		
		public GetWorkflowByName(final String accountName, final String wfgName, final String wfName) {
			this.accountName = accountName;
			this.wfgName = wfgName;
			this.wfName = wfName;
		}

		public Workflow call() throws Exception {
			return BridgeGateController.getInstance().getWorkflowByName(accountName, wfgName, wfName);
		}
	};
	
	public Workflow getWorkflowByName(final String accountName, final String wfGroupName, final String wfName) throws Exception {
		return executeOnCluster(new GetWorkflowByName(accountName, wfGroupName, wfName));
	}

	/**
	 * Runs a TransactionDataArchiver for the named system schedule on the receiving server and
	 * returns the text from execute(). The schedule list may be null, which is what the
	 * one-argument runDataArchiver passes.
	 */
	private final static class RunDataArchiver implements Callable<String>, Serializable {
		private static final long serialVersionUID = 1L;
		private final String systemScheduleName;
		private final List<Schedule> sysScheds;

		public RunDataArchiver(final String _systemScheduleName, final List<Schedule> _sysScheds) {
			this.systemScheduleName = _systemScheduleName;
			this.sysScheds = _sysScheds;
		}

		public String call() {
			final TransactionDataArchiver tda = new TransactionDataArchiver(this.systemScheduleName);
			tda.setSysScheds(sysScheds);
			return tda.execute();
		}
	};
	
	public String runDataArchiver(final String systemScheduleName) {
		return executeOnCluster(new RunDataArchiver(systemScheduleName, null));
	}

	public String runDataArchiver(final String systemScheduleName, final List<Schedule> sysScheds) {
		return executeOnCluster(new RunDataArchiver(systemScheduleName, sysScheds));
	}

	/**
	 * Creates a new SoftwareInstall on the receiving server for each call and applies the named
	 * service pack there.
	 */
	private final static class PerformSoftwareUpgrade implements Callable<Void>, Serializable {
		private static final long serialVersionUID = 1L;
		private final String servicePackName;

		public PerformSoftwareUpgrade(final String servicePackName) {
			this.servicePackName = servicePackName;
		}

		public Void call() {
			new SoftwareInstall().localPerformSoftwareUpgrade(servicePackName);
			return null;
		}
	};

	public void localPerformSoftwareUpgrade(final String servicePackName) {
		executeOnCluster(new PerformSoftwareUpgrade(servicePackName));
	}

	/**
	 * Loads template revision ids on the receiving server and copies them into a HashMap, the raw
	 * type that both public methods return. Any failure is printed and yields null.
	 */
	private final static class LoadRevisionIds implements Callable<HashMap>, Serializable {
		private static final long serialVersionUID = 1L;

		public HashMap call() throws Exception {
			Log.debug(getClass(), "loadLocalRevisionIds()");
			try {
				System.out.println("<SystemBean> load LOCAL revision ids");
				return Maps.newHashMap(TemplateRevisionUtil.loadRevisionIds());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	};

	/**
	 * Hands the task and the full member list to getFirstResult and returns what it yields,
	 * whereas loadLocalRevisionIds asks a single server through executeOnCluster.
	 */
	public HashMap loadRevisionIds() {
		return getCluster().getFirstResult(getCluster().members(), new LoadRevisionIds());
	}
	
	public HashMap loadLocalRevisionIds() {
		return executeOnCluster(new LoadRevisionIds());
	}

	/**
	 * Runs the command string on the receiving server through ProcessUtil. Nothing is returned, so
	 * the command's output and exit status stay on that server.
	 */
	private final static class RunSystemCommand implements Callable<Void>, Serializable {
		private static final long serialVersionUID = 1L;
		private final String command;

		public RunSystemCommand(final String command) {
			this.command = command;
		}

		public Void call() {
			ProcessUtil.runSystemCommand(command);
			return null;
		}
	};

	public void runLocalSystemCommand(final String command) {
		executeOnCluster(new RunSystemCommand(command));
	}

	/**
	 * Resolves the server URL to a cluster member and runs the command on that member through a
	 * new SystemProxy. When no member matches, only a warning is logged and nothing runs.
	 */
	public void runRemoteSystemCommand(final String serverURL, final String command) {
		final Option<Member> m = getMemberFromURL(serverURL);
		if (m.isSome()) {
			new SystemProxy(m.get()).runLocalSystemCommand(command);
		} else {
			Log.warn(getClass(), "Could not find any server matching the URL " + serverURL);
		}
	}

	private final static class GetAllUsers implements Callable<List<User>>, Serializable {
		private static final long serialVersionUID = 1L;

		public List<User> call() throws Exception {
			List<User> users = new ArrayList<User>();
			try {
				// Passes "userName" to getUserList. On failure the empty list created above is
				// returned, so callers cannot tell an error from a system with no users.
				users = AdminPersister.getInstance().getUserList("userName");
			} catch (Exception e) {
				Log.error(getClass(), "Unable to access users", e);
				e.printStackTrace();
			}
			return users;
		}
	};

	@SuppressWarnings("unchecked")
	public ArrayList<User> getAllUsers() {
		return Lists.newArrayList(executeOnCluster(new GetAllUsers()));
	}

	/**
	 * On the receiving server this calls ActiveThreads.stop with the transaction id and user; no
	 * event object is created.
	 */
	private final static class SendWorkflowEvent implements Callable<Void>, Serializable {
		private static final long serialVersionUID = 1L;
		private final String transactionId;
		private final String user;

		public SendWorkflowEvent(final String transactionId, final String user) {
			this.transactionId = transactionId;
			this.user = user;
		}

		public Void call() throws Exception {
			ActiveThreads.stop(transactionId, user);
			return null;
		}
	};

	public void sendWorkflowEvent(final String transactionId, final String user) {
		executeOnCluster(new SendWorkflowEvent(transactionId, user));
	}
	
	/**
	 * Fetches one account's workflows, filtered by filterBy, through SystemUtil on the receiving
	 * server; the public method copies the list into an ArrayList.
	 */
	private final static class GetWfsByAcct implements Callable<List<Workflow>>, Serializable {
		private static final long serialVersionUID = 1L;
		private final String accountName;
		private final String filterBy;
		
		public GetWfsByAcct(final String accountName, final String filterBy) {
			this.accountName = accountName;
			this.filterBy = filterBy;
		}

		public List<Workflow> call() throws Exception {
			return SystemUtil.getWorkflowsByAccount(accountName, filterBy);
		}
	};

	public ArrayList<Workflow> getWfsByAcct(final String accountName, final String filterBy) {
		return Lists.newArrayList(executeOnCluster(new GetWfsByAcct(accountName, filterBy)));
	}

	/**
	 * Same as GetWfsByAcct, narrowed to one workflow group.
	 */
	private final static class GetWorkflowsByWorkfowGroup implements Callable<List<Workflow>>, Serializable {
		private static final long serialVersionUID = 1L;
		private final String accountName;
		private final String wfGroupName;
		private final String filterBy;
		
		public GetWorkflowsByWorkfowGroup(final String accountName, final String wfGroupName, final String filterBy) {
			this.accountName = accountName;
			this.wfGroupName = wfGroupName;
			this.filterBy = filterBy;
		}

		public List<Workflow> call() throws Exception {
			return SystemUtil.getWorkflowsByWorkflowGroup(accountName, wfGroupName, filterBy);
		}
	};

	public ArrayList<Workflow> getWFsByWfg(final String accountName, final String wfGroupName, final String filterBy) {
		return Lists.newArrayList(executeOnCluster(new GetWorkflowsByWorkfowGroup(accountName, wfGroupName, filterBy)));
	}

	/**
	 * Same again, narrowed to a single workflow name within the group; the result is still a list.
	 */
	private final static class GetWorkflowsByName implements Callable<List<Workflow>>, Serializable {
		private static final long serialVersionUID = 1L;
		private final String accountName;
		private final String wfGroupName;
		private final String wfName;
		private final String filterBy;
		
		public GetWorkflowsByName(final String accountName, final String wfGroupName, final String wfName, final String filterBy) {
			this.accountName = accountName;
			this.wfGroupName = wfGroupName;
			this.wfName = wfName;
			this.filterBy = filterBy;
		}

		public List<Workflow> call() throws Exception {
			return SystemUtil.getWorkflowsByName(accountName, wfGroupName, wfName, filterBy);
		}
	};

	public ArrayList<Workflow> getWFByName(final String accountName, final String wfGroupName, final String wfName, final String filterBy) {
		return Lists.newArrayList(executeOnCluster(new GetWorkflowsByName(accountName, wfGroupName, wfName, filterBy)));
	}

	/**
	 * Empties BridgegatePersister's data-connection cache on the receiving server;
	 * clearDataConnectionCache sends the same task to all members.
	 */
	private final static class ClearDataConnectionCacheLocal implements Callable<Void>, Serializable {
		private static final long serialVersionUID = 1L;

		public Void call() {
			Log.debug(getClass(), "Clearing local data connection properties cache");
			BridgegatePersister.getInstance().clearDataConnectionCache();
			return null;
		}
	};

	
	public void clearDataConnectionCacheLocal() {
		executeOnCluster(new ClearDataConnectionCacheLocal());
	}
	
	/**
	 * Empties TradingPartnerPersister's TPI cache on the receiving server; clearTPICache sends the
	 * same task through executeOnAll.
	 */
	private final static class ClearTPICacheLocal implements Callable<Void>, Serializable {
		private static final long serialVersionUID = 1L;

		public Void call() {
			Log.debug(getClass(), "Clearing local TradingPartnerPersister TPI cache");
			TradingPartnerPersister.getInstance().clearTPICache();
			return null;
		}
	};

	public void clearTPICacheLocal() {
		executeOnCluster(new ClearTPICacheLocal());
	}

	public void clearTPICache() {
		executeOnAll(new ClearTPICacheLocal());
	}
	
	/**
	 * For one account on non-proxy servers, this looks up the account, clears its key cache by
	 * account id, and then reloads its trading-partner info so the cache is filled again.
	 */
	private final static class ClearAccntKeyCacheLocal implements Callable<Void>, Serializable {
		private static final long serialVersionUID = 1L;
		private final String accountName;

		public ClearAccntKeyCacheLocal(final String _accountName) {
			this.accountName = _accountName;
		}

		public Void call() {
			BridgeGateController.getInstance();
			if (!BridgeGateController.isBGProxy) {
				Log.debug(getClass(), "Clearing local Account Key cache accountName="+accountName);
				try {
					// A null or empty name and an unknown account each only log a warning, and
					// nothing is cleared in those cases.
					if (accountName != null && !accountName.isEmpty()) {					
						Account account = AdminPersister.getInstance().getAccountByName(accountName);
						if (account != null) {
							TradingPartnerPersister.getInstance().clearAccountKeyCacheForAccount(account.getAccountId());	
							//reload the trading partner info for this account
							TradingPartnerPersister.getInstance().getTradingPartnerInfo(account); 
							
						} else {
							Log.warn(getClass(), "ClearAccntKeyCacheLocal account is null for accountName="+accountName+", unable to Clear Account Key cache. ");
						}
					} else {
						Log.warn(getClass(), "ClearAccntKeyCacheLocal accountName is invalid accountName="+accountName+", unable to Clear Account Key cache. ");
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}				
			}
			return null;
		}
	};

	public void clearAccntKeyCacheLocal(final String accountName) {
		executeOnCluster(new ClearAccntKeyCacheLocal(accountName));
	}

	public void clearAccntKeyCache(final String accountName) {
		executeOnAll(new ClearAccntKeyCacheLocal(accountName));
	}
	
	/**
	 * Returns the receiving server's downloadable files; getDownloadableFilesMap below calls this
	 * through the ISystem of each server it selects.
	 */
	@Override
	public List<FileProperties> getLocalDownloadableFilesList() {		
		return executeOnCluster(new getLocalDownloadableFilesList());
	}

	protected static class getLocalDownloadableFilesList implements Callable<List<FileProperties>>, Serializable {
		private static final long serialVersionUID = 1L;

		public getLocalDownloadableFilesList() {}

		public List<FileProperties> call() throws Exception {
			return BridgeGateController.getDownloadableFilesList();
		}
	};
	
	
	public void clearDataConnectionCache() {
		executeOnAll(new ClearDataConnectionCacheLocal());
	}

	/**
	 * Returns the receiving server's DBPool data sources as a raw Set, after first touching the
	 * controller singleton.
	 */
	private final static class GetLocalComboPooledDataSources implements Callable<Set>, Serializable {
		private static final long serialVersionUID = 1L;
	
		public GetLocalComboPooledDataSources() {}
	
		public Set call() throws Exception {
			BridgeGateController.getInstance();
			return DBPool.getDataSources();
		}
	};

	/**
	 * Returns the receiving server's pooled data-source settings, one Properties object per pool
	 * as the controller lists them.
	 */
	private final static class GetLocalComboPooledDataSourcePropertiesList implements Callable<List<Properties>>, Serializable {
		private static final long serialVersionUID = 1L;
	
		public GetLocalComboPooledDataSourcePropertiesList() {}
	
		public List<Properties> call() throws Exception {
			BridgeGateController.getInstance();
			return BridgeGateController.getComboPooledDataSourcePropertiesList();
		}
	};
	
	public List<Properties> getLocalComboPooledDataSourcePropertiesList() {
		return executeOnCluster(new GetLocalComboPooledDataSourcePropertiesList()); 
	}

	/**
	 * Runs the properties task on all members at once and keys each member's list by its
	 * ServerLoadStats. A member whose future fails is left out and only logged at debug level, so
	 * the map can hold fewer entries than there are members.
	 */
	public Map<ServerLoadStats, List<Properties>> getComboPooledDataSourcePropertiesMap() {
		Map<Member, Future<List<Properties>>> tmpMap = getCluster().runOnServers(getCluster().members(), new GetLocalComboPooledDataSourcePropertiesList());
		Map<ServerLoadStats, List<Properties>> results = Maps.newHashMap();
		for (Map.Entry<Member, Future<List<Properties>>> singleResult : tmpMap.entrySet()) {
			try {
				ServerLoadStats stat = getCluster().getServerLoadStats(singleResult.getKey());
				List<Properties> properties = singleResult.getValue().get();
				results.put(stat, properties);
			} catch (InterruptedException | ExecutionException e) {
				Log.debug(getClass(), "Could not read result from " + singleResult.getKey(), e);
			}
		}
		return results;
	}
	
	/**
	 * Destroys the pooled data source with the given identity token on the receiving server only;
	 * other members keep theirs.
	 */
	public void removeDSFromPool(String identityToken) throws Exception{
		executeOnCluster(new DestoryDsFromDBPool(identityToken));
	}
	
	public Map<ServerLoadStats, List<FileProperties>> getDownloadableFilesMap(String serverIP) {
		return executeOnCluster(new getDownloadableFilesMap(serverIP));
	}

	/**
	 * Runs on one server and gathers the file list of each active server whose IP address equals
	 * serverIP, ignoring case. Each FileProperties is tagged with a description and with the IP,
	 * so the caller can tell which server a file lives on.
	 */
	protected static class getDownloadableFilesMap implements Callable<Map<ServerLoadStats, List<FileProperties>>>, Serializable 
	{
		private static final long serialVersionUID	= 1L;				String serverIP;

	 	public getDownloadableFilesMap(final String _serverIP){
	 		serverIP = _serverIP;
	 	}

	 	public Map<ServerLoadStats, List<FileProperties>> call() throws Exception
	 	{
	 		Map<ServerLoadStats, List<FileProperties>> retMap = new HashMap<ServerLoadStats, List<FileProperties>>();
	 		// An error for one server is logged at debug level and the loop moves on, so a failing
	 		// server is simply missing from the map.
	 		for (ServerLoadStats stats : SystemManager.activeServers()) {
	 			try 	{
	 				for (ISystem theSys : SystemManager.getSystem(stats)) {
	 					if (stats.getIpAddress().equalsIgnoreCase(serverIP)) {
		 					List<FileProperties> filesList = theSys.getLocalDownloadableFilesList();
		 					if (filesList != null) {
		 						Iterator<FileProperties> itr = filesList.iterator();
		 						while (itr.hasNext()) {
		 							FileProperties fp = itr.next();
		 							// With server name nodeA and URL U, the description becomes
		 							// "nodeA(U)".
		 							fp.setDescription(stats.getName() +"("+ stats.getURL() +")");
		 							fp.setIpAddress(stats.getIpAddress());
		 						}
		 					}
		 					// The list is stored even when null. When several ISystem entries come
		 					// back for one server, the last one's list replaces the earlier ones
		 					// under the same key.
		 					retMap.put(stats, filesList);
	 					}
	 				}
				}  catch(Exception e) {
					Log.debug(getClass()," getDownloadableFilesMap() ", e);
				}
	 		}
			return retMap;
	 	}
	}

	
	/**
	 * Closes each c3p0 pooled data source whose identity token matches, ignoring case. The
	 * registry is told the pool is closed before DataSources.destroy releases it. Zero, one or
	 * several pools may match.
	 */
	private final static class DestoryDsFromDBPool implements Callable<Void>, Serializable {
		private static final long serialVersionUID = 1L;
		private final String identityToken;
		
		public DestoryDsFromDBPool(final String _identityToken) {
			this.identityToken = _identityToken;
		}
	
		public Void call() throws Exception {
			Set<PooledDataSource> poolNames = C3P0Registry.allPooledDataSources();
			for(PooledDataSource pds : poolNames) {
				// A null identityToken makes equalsIgnoreCase return false, so nothing is
				// destroyed in that case.
				if (pds.getIdentityToken().equalsIgnoreCase(identityToken)) {
					C3P0Registry.markClosed(pds);
					DataSources.destroy(pds);
				}
			}
			return null;
		}
	};
	
	/**
	 * Environment variables of the receiving server as a String map; the next two tasks do the
	 * same for JVM system properties and controller properties.
	 */
	private final static class GetSystemEnv implements Callable<Map<String, String>>, Serializable {
		private static final long serialVersionUID = 1L;
	
		public Map<String, String> call() throws Exception {
			return SystemUtil.getSystemEnv();
		}
	};
	
	public Map<String, String> getSystemEnv() {
		return executeOnCluster(new GetSystemEnv());
	}

	private final static class GetSystemProps implements Callable<Map<String, String>>, Serializable {
		private static final long serialVersionUID = 1L;
	
		public Map<String, String> call() throws Exception {
			return SystemUtil.getSystemProperties();
		}
	};
	
	public Map<String, String> getSystemProperties() {
		return executeOnCluster(new GetSystemProps());
	}
	
	private final static class GetBGCProps implements Callable<Map<String, String>>, Serializable {
		private static final long serialVersionUID = 1L;
	
		public Map<String, String> call() throws Exception {
			return BridgeGateController.getInstance().getBGCPropsMap();
		}
	};
	
	public Map<String, String> getBridgeGateControllerProperties() {
		return executeOnCluster(new GetBGCProps());
	}

	/**
	 * Checks on the receiving server whether the account has the named workflow group, optionally
	 * ignoring disabled ones.
	 */
	private final static class DoesWorkflowGroupExistForAccount implements Callable<Boolean>, Serializable {
		private static final long serialVersionUID = 1L;
		private final String accountName;
		private final String wfGroupName;
		private final boolean excludeDisabled;
		
		public DoesWorkflowGroupExistForAccount(final String accountName, final String wfGroupName, final boolean excludeDisabled) {
			this.accountName = accountName;
			this.wfGroupName = wfGroupName;
			this.excludeDisabled = excludeDisabled;
		}

		public Boolean call() throws Exception {
			return BridgeGateController.getInstance().doesWfGroupExistForAccount(accountName, wfGroupName, excludeDisabled);
		}
	};
	

	public Boolean doesWfGroupExistForAccount(final String accountName, final String wfGroupName, final boolean excludeDisabled) throws Exception {
		return executeOnCluster(new DoesWorkflowGroupExistForAccount(accountName, wfGroupName, excludeDisabled));
	}
	
	/**
	 * Checks on the receiving server whether the named workflow exists in the given group of the
	 * account.
	 */
	private final static class DoesWorkflowExistForGroup implements Callable<Boolean>, Serializable {
		private static final long serialVersionUID = 1L;
		private final String accountName;
		private final String wfGroupName;
		private final String wfName;
		
		public DoesWorkflowExistForGroup(final String accountName, final String wfGroupName, final String wfName) {
			this.accountName = accountName;
			this.wfGroupName = wfGroupName;
			this.wfName = wfName;
		}

		public Boolean call() throws Exception {
			return BridgeGateController.getInstance().doesWorkflowExistForWfGroup(accountName, wfGroupName, wfName);
		}
	};

	public Boolean doesWorkflowExistForWfGroup(final String accountName, final String wfGroupName, final String wfName) throws Exception {
		return executeOnCluster(new DoesWorkflowExistForGroup(accountName, wfGroupName, wfName));
	}
	
	/**
	 * Runs GetCurrentTime on all members and joins the answers into one string. Each member
	 * contributes "ip:port~time", and entries are joined with "~", so two members give
	 * "ipA:portA~timeA~ipB:portB~timeB". A reader must split on "~" and take the tokens in pairs,
	 * provided no time text contains "~".
	 */
	public String getServerClusterCurrentTimes() {
		Map<Member, Future<DataWithStats<String>>> clusterTimes = getCluster().runOnServers(getCluster().members(), new GetCurrentTime());
		Iterable<String> iter = FluentIterable.from(clusterTimes.entrySet()).transform(new Function<Map.Entry<Member, Future<DataWithStats<String>>>, String>() {
			@Override
			public @Nullable String apply(@Nullable Map.Entry<Member, Future<DataWithStats<String>>> input) {
				try {
					DataWithStats<String> response = input.getValue().get();
					return response.getStats().getIpAddress() + ":" + response.getStats().getPort() + "~" + response.getValue();
				} catch (InterruptedException | ExecutionException e) {
					// A member whose call failed maps to null and is dropped by skipNulls, so the
					// output can hold fewer entries than members, with no marker for the missing
					// ones.
					return null;
				} 
			}
		});
		return Joiner.on("~").skipNulls().join(iter);
		
	}
	
	/**
	 * Pairs a result with the ServerLoadStats of the member that produced it, so aggregated
	 * answers can be traced to their server; both fields are serialized with it.
	 */
	private static class DataWithStats<T> implements Serializable {
		private static final long serialVersionUID = 1L;
		private final T value;
		private final ServerLoadStats stats;
		public DataWithStats(final ServerLoadStats stats, final T value) {
			this.value = value;
			this.stats = stats;
		}
		
		public T getValue() {
			return value;
		}
		
		public ServerLoadStats getStats() {
			return stats;
		}
	}
	
	/**
	 * Returns this server's current time text together with its own load stats, which
	 * getServerClusterCurrentTimes uses for the ip:port prefix.
	 */
	private final static class GetCurrentTime implements Callable<DataWithStats<String>>, Serializable {
		private static final long serialVersionUID = 1L;

		public DataWithStats<String> call() throws Exception {
			return new DataWithStats<String>(SystemManager.getCluster().getServerLoadStats(SystemManager.getCluster().getSelf()), BridgeGateController.getServerCurrentTimeLocal());
		}
	};
	
	public String getServerCurrentTimeLocal() {
		// Only the value is used here; the stats part is discarded.
		DataWithStats<String> response = executeOnCluster(new GetCurrentTime());
		return response.getValue();
	}

	/**
	 * Prints a banner on the receiving server's console and answers with that server's host
	 * address and host name, so the caller sees which machine handled the call.
	 */
	private static class ClusterTest implements Callable<String>, Serializable 
	{
		private static final long serialVersionUID = 1L;

		public String call() throws Exception {
			System.out.println("<System> ******executeOnCluster****************");
			System.out.println("<System> *    I've been Hit!  *");
			System.out.println("<System> **********************");
			String retVal = "UNKNOWN";
			try
			{
				InetAddress inet = SystemManager.getLocalServer();
				retVal = inet.getHostAddress() + "/" + inet.getHostName();
			}
			catch(final Exception e)
			{
				e.printStackTrace();
			}
			return retVal;
		}
	}
	
	/**
	 * Drops one account's predefined database pools on the receiving server; clearPredefinedPools
	 * does the same through executeOnAll.
	 */
	private final static class ClearLocalPredefinedPools implements Callable<Void>, Serializable {
		private static final long serialVersionUID = 1L;
		private final String accountName;

		public ClearLocalPredefinedPools( final String accountName ) {
			this.accountName = accountName;
		}

		@Override
		public Void call() throws Exception {
			DBPool.clearAccount(accountName);
			return null;
		}
	};

	public void clearLocalPredefinedPools(final String accountName) {
		executeOnCluster(new ClearLocalPredefinedPools(accountName));
	}

	public void clearPredefinedPools(final String accountName) {
		executeOnAll(new ClearLocalPredefinedPools(accountName));
	}
	
	
	/**
	 * Uses the task defined in SystemManager rather than one of this class, for the unfiltered
	 * thread view.
	 */
	public ActiveThreads getActiveThreads() {
		return executeOnCluster(new SystemManager.GetActiveThreads());
	}
	
	/**
	 * Runs on one server and collects, for each active server and each ISystem that SystemManager
	 * returns for it, that server's active threads in the requested clone form.
	 */
	protected static class GetAllActiveThreads implements Callable<Map<ServerLoadStats, ActiveThreads>>, Serializable {
		private static final long serialVersionUID	= 1L;
		private final String cloneType;
		
		public GetAllActiveThreads(final String _cloneType) 
		{
			cloneType = _cloneType;
		}

		public Map<ServerLoadStats, ActiveThreads> call() throws Exception	{
			Map<ServerLoadStats, ActiveThreads> map = new HashMap<>();
			try 
			{
				for (ServerLoadStats stats : SystemManager.activeServers()) 
				{
					try
					{
						for (ISystem theSys : SystemManager.getSystem(stats)) 
						{
							
							// The three nested try blocks isolate failures: a failing ISystem, a
							// failing server or a failing server listing costs only those entries,
							// and the map built so far is still returned.
							try
							{
								ActiveThreads activeThreads = theSys.getLocalActiveThreads(cloneType);
								// Null answers are skipped. With several ISystem entries for one
								// server, the last non-null answer wins, because the map is keyed
								// by stats.
								if( activeThreads != null )
									map.put(stats, activeThreads);
							}
							catch(Exception e)
							{
								Log.debug(getClass(),	" GetAllActiveThreads() call getLocalActiveThreads() "	, e);
							}
						}
					}
					catch(Exception e)
					{
						Log.debug(getClass(),	" GetAllActiveThreads()1 error:"	, e);
					}
				}
			}
			catch ( Exception e)
			{
				Log.debug(getClass(),	" GetAllActiveThreads()2 error:"	, e);
			}
			return map;
		}
	} 
	
	public Map<ServerLoadStats, ActiveThreads> getAllActiveThreads( final String cloneType )
	{
		return executeOnCluster(new GetAllActiveThreads(cloneType));
	}
	
	/**
	 * Same filtering as GetLocalActiveThreads below, for the server that executeOnCluster reaches.
	 */
	public ActiveThreads getLocalActiveThreads( final String cloneType )
	{
		return executeOnCluster(new GetLocalActiveThreads(cloneType));
	}
	
	protected static class GetLocalActiveThreads implements Callable<ActiveThreads>, Serializable {
		private static final long serialVersionUID	= 1L;
		private final String cloneType;
		
		public GetLocalActiveThreads(final String _cloneType) 
		{
			cloneType = _cloneType;
		}

		public ActiveThreads call() throws Exception 
		{
			ActiveThreads retVal = null;
			try
			{
				// cloneType selects the view: "cloneForWeb", "historicalWebOnlyInfo" or
				// "webOnlyInfo". Any other value, including null, returns the live ActiveThreads
				// object itself. Comparisons are case-sensitive and start from the constant, so a
				// null cloneType does not throw.
				if(	"cloneForWeb".equals(cloneType)	){
					retVal = BridgeGateController.getActiveThreads().cloneForWeb();
				} else if( "historicalWebOnlyInfo".equals(cloneType) ){
					retVal = BridgeGateController.getActiveThreads().historicalWebOnlyInfo();
				} else if( "webOnlyInfo".equals(cloneType) ) {
					retVal = BridgeGateController.getActiveThreads().webOnlyInfo();
				} else {
					retVal = BridgeGateController.getActiveThreads();
				}
			}
			catch( final Exception e ) 
			{
				Log.debug(getClass(),	" GetAllConnectionStats() call getLocalConnectionStats() "	, e);
			}
			return retVal;
		}
	} 
	
	/**
	 * Flattens the connection stats of all active servers into one list with no server key. An
	 * error from one ISystem is logged and skipped; an error from listing the servers ends the
	 * collection, keeping what was already gathered.
	 */
	protected static class GetAllConnectionStats implements Callable<List<ConnectionStats>>, Serializable {
		private static final long serialVersionUID	= 1L;

		public GetAllConnectionStats() {
		}

		public List<ConnectionStats> call() throws Exception	{
			List<ConnectionStats> retList = new ArrayList<ConnectionStats>();

			try 
			{
				for (ServerLoadStats stats : SystemManager.activeServers()) {
					for (ISystem theSys : SystemManager.getSystem(stats)) {
						try
						{
							List<ConnectionStats> connectionStatsList = theSys.getLocalConnectionStats();
							if( connectionStatsList != null )
								retList.addAll( connectionStatsList );
						} catch( Exception e ) 
						{
							Log.debug(getClass(),	" GetAllConnectionStats() call getLocalConnectionStats() "	, e);
						}

					}
				}
			} catch ( Exception e)
			{
				Log.debug(getClass(),	" GetAllConnectionStats()", e);
			}
			return retList;
		}
	} 

	
	/**
	 * One call returns the connection stats of all active servers, gathered by whichever server
	 * runs the task.
	 */
	public List<ConnectionStats> getAllConnectionStats() {
		return executeOnCluster(new GetAllConnectionStats());
	}
	
	
	public List<ConnectionStats> getLocalConnectionStats() {
		return executeOnCluster(new GetLocalConnectionStats());
	}
	
	
	protected static class GetLocalConnectionStats implements Callable<List<ConnectionStats>>, Serializable {
		
		private static final long serialVersionUID	= 1L;

		public GetLocalConnectionStats() {
		}

		
		public List<ConnectionStats> call() throws Exception {
			return ConnectionStatsMonitor.getInstance().getConnectionStatsForDisplay();
		}
		
	} 
	
	/**
	 * Collects one string per server from getLocalSocketsExceedMax for the account, dropping
	 * nulls. The list follows the order of activeServers and carries no server labels.
	 */
	protected static class GetAllSocketsExceedMax implements Callable<List<String>>, Serializable {
		
		private static final long serialVersionUID	= 1L;
		private final String accountName;
		
		public GetAllSocketsExceedMax(final String _accountName) {
			accountName = _accountName;
		}

		public List<String> call() throws Exception {
			
			List<String> retList = new ArrayList<String>();

			try {
				for (ServerLoadStats stats : SystemManager.activeServers()) {
					for (ISystem theSys : SystemManager.getSystem(stats)) {
						try {
							String socketsExceedMax = theSys.getLocalSocketsExceedMax(accountName);
							if( socketsExceedMax != null )
								retList.add( socketsExceedMax );
						} catch( Exception e ) {
							Log.debug(getClass(),	" GetAllSocketsExceedMax() call getLocalConnectionStats() "	, e);
						}

					}
				}
			} catch ( Exception e) {
				Log.debug(getClass(),	" GetAllSocketsExceedMax()", e);
			}
			return retList;
		}
	}
	
	
	public List<String> getAllSocketsExceedMax(final String accountName) {
		return executeOnCluster(new GetAllSocketsExceedMax(accountName));
	}
	
	
	public String getLocalSocketsExceedMax(final String accountName) {
		return executeOnCluster(new GetLocalSocketsExceedMax(accountName));
	}
	
	
	protected static class GetLocalSocketsExceedMax implements Callable<String>, Serializable {
		
		private static final long serialVersionUID	= 1L;
		private final String accountName;
		
		public GetLocalSocketsExceedMax(final String _accountName) {
			accountName = _accountName;
		}

		public String call() throws Exception {
			return ConnectionStatsMonitor.getInstance().getSocketsExceedMax(accountName);
		}
		
	} 
	
	/**
	 * Clears the statistics for the port key on all members, whereas clearLocalConnectonStats
	 * affects only the server that executeOnCluster reaches.
	 */
	public void clearConnectionStats(final String portKey) {
		executeOnAll(new ClearLocalConnectonStats(portKey));
	}

	private final static class ClearLocalConnectonStats implements Callable<Void>, Serializable {
		private static final long	serialVersionUID	= 1L;
		private final String		portkey;

		public ClearLocalConnectonStats(final String _portkey) {
			this.portkey = _portkey;
		}

		public Void call() {
			ConnectionStatsMonitor.getInstance().clearConnectionStats(portkey);
			return null;
		}
	};
	
	public void clearLocalConnectonStats(final String portKey) {
		executeOnCluster(new ClearLocalConnectonStats(portKey));
	}

	/**
	 * Refreshes the scheduler on non-proxy servers; a failure is logged at debug level with its
	 * message only.
	 */
	private final static class RefreshLocalScheduler implements Callable<Void>, Serializable {
		private static final long serialVersionUID = 1L;

		public RefreshLocalScheduler() {
			
		}

		public Void call() throws Exception {
			try {
				if (!BridgeGateController.isBGProxy) {
					BridgeGateController.getInstance().refreshScheduler();
				}
			} catch (final Exception e) {
				Log.debug(getClass(), "Unable to Refresh Local Scheduler " + e.getMessage());
			}
			return null;
		}
	};
	
	public void refreshLocalScheduler() {
		executeOnCluster(new RefreshLocalScheduler());
	}

	public void refreshScheduler() {
		executeOnAll(new RefreshLocalScheduler());
	}

	private final static class GetLocalLog4jProperties implements Callable<Map<String, Object>>, Serializable {
		private static final long serialVersionUID = 1L;
		private final Map<String, String> requestMap;

		public GetLocalLog4jProperties(final Map<String, String> _requestMap) {
			this.requestMap = _requestMap;
		}

		public Map<String, Object> call() throws Exception {
			try {
				return WebProxyUtil.getLog4jProperties(requestMap);
			} catch (final Exception e) {
				Log.debug(getClass(), "Unable to Refresh Local Scheduler " + e.getMessage());
			}
			// On failure the task returns an empty map, so the caller's putAll still has a map to
			// copy.
			return new HashMap<String, Object>(1);
		}
	};

	public Map<String, Object> getLocalLog4jProperties(final Map<String, String> requestMap) {
		Map<String, Object> model = new HashMap<String, Object>();
		// The result is copied into a new HashMap, so the caller's later changes do not touch the
		// map the task returned.
		model.putAll(executeOnCluster(new GetLocalLog4jProperties(requestMap)));
		return model;
	}

	/**
	 * Builds background-process statistics for one account. Displayables whose header names
	 * enabled services, enabled schedules or queued transactions are rebuilt for the account, and
	 * the ThreadStats one is merged for it.
	 */
	private final static class GetLocalBkgrdProc implements Callable<Map<String, Object>>, Serializable {
		private static final long serialVersionUID = 1L;
		private final Map<String, Object> requestModel;

		public GetLocalBkgrdProc(final Map<String, Object> _requestModel) {
			this.requestModel = _requestModel;
		}

		public Map<String, Object> call() throws Exception {
			Map<String, Object> model = new HashMap<String, Object>(1);
			try {
				List<Displayable> displayables = Collector.getDisplayableStats();
				// The account comes from the "ACCOUNT_NAME" entry and must be a String. A value of
				// another type throws ClassCastException, which the catch below turns into an
				// empty model.
				String account = (String) requestModel.get("ACCOUNT_NAME");
				for (Displayable d : displayables) {
					// Headers are compared ignoring case; displayables with other headers are left
					// unchanged.
					if ("Enabled Services".equalsIgnoreCase(d.getHeader()) || "Enabled Schedules".equalsIgnoreCase(d.getHeader()) || "Queued Transactions".equalsIgnoreCase(d.getHeader())) {
						d.buildStatsByAccount(account);
					}
					else if ("ThreadStats".equalsIgnoreCase(d.getHeader())) {
						d.mergeStatsByAccount(account);
					}
				}
				// getDisplayableStats is called a second time for the model, so the list returned
				// is whatever that second call yields after the updates above.
				model.put("displayables", Collector.getDisplayableStats());
				return model;
			}
			catch (Exception ex) {
				Log.error(this.getClass(), "", ex);
				return model;
			}
		}
	};

	public Map<String, Object> getLocalBkgrdProc(final Map<String, Object> requestModel) {
		Map<String, Object> model = new HashMap<String, Object>(1);
		try {
			// A failure of the remote call is logged, and an empty model is returned instead of an
			// exception.
			model.putAll(executeOnCluster(new GetLocalBkgrdProc(requestModel)));
		} catch(Exception ex) {
			Log.error(this.getClass(), "", ex);
		}
		return model;
	}

	private final static class GetLogWorkflowProperties implements Callable<Map<String, Object>>, Serializable {
		private static final long serialVersionUID = 1L;
		private final Map<String, String> requestMap;

		public GetLogWorkflowProperties(final Map<String, String> _requestMap) {
			this.requestMap = _requestMap;
		}

		/**
		 * Returns the workflow logging properties built from requestMap. On failure it falls back
		 * to the empty map created first, and the public method below also turns a remote error
		 * into an empty model.
		 */
		public Map<String, Object> call() throws Exception {
			Map<String, Object> model = new HashMap<String, Object>(1);
			try {
				return WebProxyUtil.getLogWorkflowProperties(requestMap);
			} catch (final Exception e) {
				Log.debug(getClass(), "Unable to Refresh Local Scheduler " + e.getMessage());
			}
			return model;
		}
	};

	public Map<String, Object> getLogWorkflowProperties(final Map<String, String> requestMap) {
		Map<String, Object> model = new HashMap<String, Object>(1);
		try {
			model.putAll(executeOnCluster(new GetLogWorkflowProperties(requestMap)));
		} catch (Exception ex) {
			Log.error(this.getClass(), "", ex);
		}
		return model;
	}

	/**
	 * Loads the entries of the receiving server's keystore. Like most certificate tasks below, it
	 * logs a failure at debug level and rethrows it, so the caller sees the error.
	 */
	private final static class GetKeyStoreCerts implements Callable<List<KeyStoreProperties>>, Serializable {
		private static final long serialVersionUID = 1L;

		public GetKeyStoreCerts() {}

		public List<KeyStoreProperties> call() throws Exception {
			try {
				return CertMgrUtil.loadKeyStore();
			} catch (final Exception e) {
				Log.debug(getClass(), "Unable to Refresh Local Scheduler " + e.getMessage());
				throw e;
			}	
		}
	};

	public List<KeyStoreProperties> getKeyStoreCerts() {
		return executeOnCluster(new GetKeyStoreCerts());
	}

	/**
	 * Passes the request parameters unchanged to CertMgrUtil.deleteJks on the receiving server and
	 * rethrows any failure.
	 */
	private final static class deleteCerts implements Callable<Void>, Serializable {
		private static final long serialVersionUID = 1L;
		private final Map<String, String> requestParams;

		public deleteCerts(final Map<String, String> _requestParams) {
			this.requestParams = _requestParams;
		}

		public Void call() throws Exception {
			try {
				CertMgrUtil.deleteJks(requestParams);
			} catch (final Exception e) {
				Log.debug(getClass(), "Unable to Refresh Local Scheduler " + e.getMessage());
				throw e;
			}
			return null;
		}
	};

	public void deleteJksOnCluster(final Map<String, String> requestParams) {
		executeOnCluster(new deleteCerts(requestParams));
	}

	/**
	 * Returns bytes produced by CertMgrUtil.downloadJks on the receiving server, so the content
	 * itself crosses the cluster.
	 */
	private final static class downloadJks implements Callable<byte[]>, Serializable {
		private static final long serialVersionUID = 1L;
		private final Map<String, String> requestParams;

		public downloadJks(final Map<String, String> _requestParams) {
			this.requestParams = _requestParams;
		}

		public byte[] call() throws Exception {
			try {
				return CertMgrUtil.downloadJks(requestParams);
			} catch (final Exception e) {
				Log.debug(getClass(), "Unable to Refresh Local Scheduler " + e.getMessage());
				throw e;
			}
		}
	};

	public byte[] downloadJksOnCluster(final Map<String, String> requestParams) {
		return executeOnCluster(new downloadJks(requestParams));
	}

	private final static class addJks implements Callable<Void>, Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * A File is serialized as its path, so it must name a file that the receiving server can
		 * reach.
		 */
		File file;
		String password;

		public addJks(final File _file, final String _password) {
			this.file = _file;
			this.password = _password;
		}

		public Void call() throws Exception {
			try {
				// A null password throws NullPointerException at toCharArray; the exception is
				// logged and rethrown.
				CertMgrUtil.addJKStoKeyStore(file, password.toCharArray());
			} catch (final Exception e) {
				Log.debug(getClass(), "Unable to Refresh Local Scheduler " + e.getMessage());
				throw e;
			}
			return null;
		}
	};

	public void addJksOnCluster(File file, String password) {
		executeOnCluster(new addJks(file,password));
	}

	/**
	 * Note the argument order: the constructor takes the file path and then the alias, while
	 * CertMgrUtil.uploadCertToKeystore is called with the alias first.
	 */
	private final static class uploadCertToKeystore implements Callable<Void>, Serializable {
		private static final long serialVersionUID = 1L;
		String filePath, alias;

		public uploadCertToKeystore(final String _filePath, final String _alias) {
			this.filePath = _filePath;
			this.alias = _alias;
		}

		public Void call() throws Exception {
			try {
				CertMgrUtil.uploadCertToKeystore(alias, filePath);
			} catch (final Exception e) {
				Log.debug(getClass(), "Unable to Refresh Local Scheduler " + e.getMessage());
				throw e;
			}
			return null;
		}
	};

	public void uploadCertToKeystoreOnCluster(String filePath, String alias) {
		executeOnCluster(new uploadCertToKeystore(filePath,alias));
	}

	/**
	 * Returns the Boolean from createJKSKeystore; the CreateJKSData is serialized into the task.
	 */
	private final static class createJks implements Callable<Boolean>, Serializable {
		private static final long serialVersionUID = 1L;
		private CreateJKSData data;

		public createJks(final CreateJKSData _data) {
			this.data = _data;
		}

		public Boolean call() throws Exception {
			try {
				return CertMgrUtil.createJKSKeystore(data);
			} catch (final Exception e) {
				Log.debug(getClass(), "Unable to Refresh Local Scheduler " + e.getMessage());
				throw e;
			}
		}
	};

	public Boolean createJksOnCluster(CreateJKSData data) {
		return executeOnCluster(new createJks(data));
	}

	/**
	 * Replaces the receiving server's keystore with the given file through replaceJks. As with
	 * addJks, the path must be valid on that server.
	 */
	private final static class uploadJks implements Callable<Void>, Serializable {
		private static final long serialVersionUID = 1L;
		File file;
		String password;

		public uploadJks(final File _file, final String _password) {
			this.file = _file;
			this.password = _password;
		}

		public Void call() throws Exception {
			try {
				CertMgrUtil.replaceJks(file, password.toCharArray());
			} catch (final Exception e) {
				Log.debug(getClass(), "Unable to Refresh Local Scheduler " + e.getMessage());
				throw e;
			}
			return null;
		}
	};
	
	public void uploadJksOnCluster(File file, String password) {
		executeOnCluster(new uploadJks(file, password));
	}
	
	/**
	 * Sends the restore task through executeOnCluster; a null password means the server's current
	 * keystore password is used.
	 */
	public void uploadJKSandUpdatePaths(String fileName, String password) {
		executeOnCluster(new uploadJKSandUpdatePaths(fileName, password));
	}
	
	/**
	 * Restores a keystore from the backup folder next to the current keystore, then records it as
	 * the active keystore with its password.
	 */
	private final static class uploadJKSandUpdatePaths implements Callable<Void>, Serializable {
		private static final long serialVersionUID = 1L;
		String fileName, password;

		public uploadJKSandUpdatePaths(final String _fileName, final String _password) {
			this.fileName = _fileName;
			this.password = _password;
		}

		public Void call() throws Exception {
			try {
				BridgeGateController bg = BridgeGateController.getInstance();
				String jksPath = bg.X509PathToKeyStore;
				// A null password falls back to the current keystore password. The field itself is
				// overwritten, so setX509KeyStorePass below stores that same value.
				if(null == password) {
					password = bg.X509KeyStorePass;
				}
				// Example: with the keystore at /opt/bg/keys/main.jks and fileName old.jks, the
				// backup folder is /opt/bg/keys/backup and the file read is
				// /opt/bg/keys/backup/old.jks.
				String backupDir = new File(jksPath).getParent() + File.separator + "backup";
				String restoredFile = backupDir + File.separator + fileName;
				// The name must resolve to a path strictly inside the backup folder. "../main.jks"
				// normalizes to /opt/bg/keys/main.jks and is rejected; an empty name resolves to
				// the folder itself and is rejected too.
				if (!isInsideFolder(backupDir, restoredFile)) {
					throw new IllegalArgumentException("Invalid backup keystore file name: " + fileName);
				}
				CertMgrUtil.replaceJks(new File(restoredFile), password.toCharArray());
				// The recorded path is in the keystore's own folder, not in the backup folder: the
				// example above gives /opt/bg/keys/old.jks.
				String newPath = new File(new File(jksPath).getParent()) + File.separator + new File(restoredFile).getName();
				// Path and password are updated only after replaceJks has succeeded; an exception
				// skips both updates.
				bg.setKeystore(newPath);
				bg.setX509KeyStorePass(password);
			} catch (final Exception e) {
				Log.debug(getClass(), "Unable to Refresh Local Scheduler " + e.getMessage());
				throw e;
			}
			return null;
		}

		/**
		 * Both paths are made absolute and normalized, so "." and ".." segments are removed before
		 * comparing. Path.startsWith compares whole name elements, so /a/backup2/x does not count
		 * as inside /a/backup. Symbolic links are not resolved.
		 */
		private static boolean isInsideFolder(final String folder, final String file) {
			final Path basePath = Paths.get(folder).toAbsolutePath().normalize();
			final Path filePath = Paths.get(file).toAbsolutePath().normalize();
			return filePath.startsWith(basePath) && !filePath.equals(basePath);
		}
	};
	
	/**
	 * Unlike the other keystore tasks, a failure here is only logged at debug level and not
	 * rethrown, so restoreJksOnCluster returns normally either way.
	 */
	private final static class restoreJks implements Callable<Void>, Serializable {
		private static final long serialVersionUID = 1L;
		private String fileName = null;

		public restoreJks(final String _fileName) {
			this.fileName = _fileName;

		}

		public Void call() throws Exception {
			try {
				CertMgrUtil.restoreJKS(fileName);
			} catch (final Exception e) {
				Log.debug(getClass(), "Unable to Refresh Local Scheduler " + e.getMessage());
			}
			return null;
		}
	};

	public void restoreJksOnCluster(String fileName) {
		executeOnCluster(new restoreJks(fileName));
	}
	
	/**
	 * Validates the file with the given password on the receiving server and returns CertMgrUtil's
	 * result map; the next three validators follow the same pattern.
	 */
	public Map<String, Object> validatePK12File(String fileName, String updatedPassword) {
		return executeOnCluster(new validatePK12File(fileName, updatedPassword));
	}
	
	private final static class validatePK12File implements Callable<Map<String, Object>>, Serializable {
		private static final long serialVersionUID = 1L;
		private String fileName = null, updatedPassword = null;

		public validatePK12File(final String _fileName, final String _updatedPassword) {
			this.fileName = _fileName;
			this.updatedPassword = _updatedPassword;
		}

		public Map<String, Object> call() throws Exception {
			try {
				return CertMgrUtil.validatePK12File(fileName, updatedPassword);
			} catch (final Exception e) {
				Log.debug(getClass(), "Unable to Refresh Local Scheduler " + e.getMessage());
				throw e;
			}
			
		}
	};
	
	public Map<String, Object> validatePEMandCERFile(String fileName, String updatedPassword, String alias) {
		return executeOnCluster(new validatePEMandCERFile(fileName, updatedPassword, alias));
	}
	
	private final static class validatePEMandCERFile implements Callable<Map<String, Object>>, Serializable {
		private static final long serialVersionUID = 1L;
		private String fileName = null, updatedPassword = null, alias = null;

		public validatePEMandCERFile(final String _fileName, final String _updatedPassword, final String _alias) {
			this.fileName = _fileName;
			this.updatedPassword = _updatedPassword;
			this.alias = _alias;
		}

		public Map<String, Object> call() throws Exception {
			try {
				return CertMgrUtil.validatePEMandCERFile(fileName, updatedPassword, alias);
			} catch (final Exception e) {
				Log.debug(getClass(), "Unable to Refresh Local Scheduler " + e.getMessage());
				throw e;
			}
		}
	};
	
	public Map<String, Object> validateCRTandKEY(String alias, String fileNameForKey, String updatedPasswordForKey, String fileNameForCrt, String updatedPasswordForCrt) {
		return  executeOnCluster(new validateCRTandKEY(alias, fileNameForKey, updatedPasswordForKey, fileNameForCrt, updatedPasswordForCrt));
	}

	private final static class validateCRTandKEY implements Callable<Map<String, Object>>, Serializable {
		private static final long serialVersionUID = 1L;
		private String alias = null;
		private String fileNameForKey = null;
		private String updatedPasswordForKey = null;
		private String fileNameForCrt = null;
		private String updatedPasswordForCrt = null;

		public validateCRTandKEY(final String _alias, final String _fileNameForKey, final String _updatedPasswordForKey, final String _fileNameForCrt, final String _updatedPasswordForCrt ) {
			this.alias = _alias;
			this.fileNameForKey = _fileNameForKey;
			this.updatedPasswordForKey = _updatedPasswordForKey;
			this.fileNameForCrt = _fileNameForCrt;
			this.updatedPasswordForCrt = _updatedPasswordForCrt;
		}

		public Map<String, Object> call() throws Exception {
			try {
				return CertMgrUtil.validateCRTandKEY(alias, fileNameForKey, updatedPasswordForKey, fileNameForCrt, updatedPasswordForCrt);
			} catch (final Exception e) {
				Log.debug(getClass(), "Unable to Refresh Local Scheduler " + e.getMessage());
				throw e;
			}
		}
	};

	public Map<String, Object> validateBackupKSPassword(String fileName, String updatedPassword) {
		return executeOnCluster(new validateBackupKSPassword(fileName, updatedPassword));
	}
	
	private final static class validateBackupKSPassword implements Callable<Map<String, Object>>, Serializable {
		private static final long serialVersionUID = 1L;
		private String fileName = null, updatedPassword = null;

		public validateBackupKSPassword(final String _fileName, final String _updatedPassword) {
			this.fileName = _fileName;
			this.updatedPassword = _updatedPassword;

		}

		public Map<String, Object> call() throws Exception {
			try {
				return CertMgrUtil.validateBackupKSPassword(fileName, updatedPassword);
			} catch (final Exception e) {
				Log.debug(getClass(), "Unable to Refresh Local Scheduler " + e.getMessage());
				throw e;
			}
		}
	};
	
	/**
	 * Lists the backup keystores that CertMgrUtil finds on the receiving server; a failure is
	 * rethrown.
	 */
	public List<RestoreKeystoreProperties> loadBackupKeystores() {
		return executeOnCluster(new loadBackupKeystores());
	}
	
	private final static class loadBackupKeystores implements Callable<List<RestoreKeystoreProperties>>, Serializable {
		private static final long serialVersionUID = 1L;

		public loadBackupKeystores() {

		}

		public List<RestoreKeystoreProperties> call() throws Exception {
			try {
				return CertMgrUtil.loadBackupKeystores();
			} catch (final Exception e) {
				Log.debug(getClass(), "Unable to Refresh Local Scheduler " + e.getMessage());
				throw e;
			}
		}
	};

	public String getJksPath() {
		return executeOnCluster(new getJksPath());
	}

	/**
	 * Returns the keystore path configured in the receiving server's controller.
	 */
	private final static class getJksPath implements Callable<String>, Serializable {
		private static final long serialVersionUID = 1L;

		public getJksPath() {

		}

		public String call() throws Exception {
			try {
				BridgeGateController bgController = BridgeGateController.getInstance();
				return bgController.X509PathToKeyStore;
			} catch (final Exception e) {
				Log.debug(getClass(), "Unable to Refresh Local Scheduler " + e.getMessage());
				throw e;
			}
		}
	};

	public String getBridgeGatePropertyValue(final String propertyName) {
		return executeOnCluster(new getBridgeGatePropertyValue(propertyName));
	}

	/**
	 * Recognises only three names, ignoring case: KerberosConfFile, KerberosLoginFile and
	 * MaxPostSize, the last converted to text with String.valueOf. Any other name gives null. A
	 * null name throws NullPointerException, which is logged and rethrown.
	 */
	private final static class getBridgeGatePropertyValue implements Callable<String>, Serializable {
		private static final long serialVersionUID = 1L;
		private String propertyName;

		public getBridgeGatePropertyValue(final String _propertyName) {
			this.propertyName = _propertyName;

		}

		public String call() throws Exception {
			try {
				if(propertyName.equalsIgnoreCase("KerberosConfFile")) {
					return BridgeGateController.getKerberosConfFile();
				} else if (propertyName.equalsIgnoreCase("KerberosLoginFile")) {
					return BridgeGateController.getKerberosLoginFile();
				} else if (propertyName.equalsIgnoreCase("MaxPostSize")) {
					return String.valueOf(BridgeGateController.getInstance().getMaxPostSize());
				}
			} catch (final Exception e) {
				Log.debug(getClass(), "Unable to Refresh Local Scheduler " + e.getMessage());
				throw e;
			}
			// propertyName not found
			return null;
		}
	};

	/**
	 * Creates a user's FTP/cloud folder and the user's extra sub-folders on the receiving server,
	 * under that server's ftpUserRoot. Returns the folder path, or null when nothing was created
	 * or creation failed.
	 */
	private final static class CreateFTPDir implements Callable<Path>, Serializable {
		private static final long serialVersionUID = 1L;
		private final User user;

		public CreateFTPDir(final User user) {
			this.user = user;
		}

		public Path call() throws Exception {
			return createFTPDir(user);
		}


		/**
		 * Each name from getFtpDirs becomes a folder under fullUserRoot, with parent folders
		 * created as needed and existing folders accepted. A single try covers the whole loop, so
		 * the first failure stops the remaining names and is only logged at debug level.
		 */
		private void createFTPSubDirs(final User _user, final String fullUserRoot) {
			final String						METHODNAME			= " createFTPSubDirs() FTP/Cloud sub dirs will be created under";

			try {
				if(_user.getFtpDirs() != null) {
					Log.debug(SystemProxy.class, METHODNAME + "+ " + fullUserRoot);
					for(final String ftpDir : _user.getFtpDirs()) {
						Files.createDirectories(Paths.get(fullUserRoot,ftpDir));
					}
				}
			} catch (Exception e) {
				Log.debug(SystemProxy.class, () -> " createFTPSubDirs() error creating ftp sub dirs.", e);
			}
		}

		private Path createFTPDir(final User _user) {
			final String						METHODNAME			= " createFTPDir() ";
			Path res = null;

			// A null or empty start directory produces only a warning; nothing is created and null
			// is returned.
			String ftpPathValue = _user.getFtpStartDirectoryWithGroupSetting();
			if(!Strings.isNullOrEmpty(ftpPathValue)) {
				try {
					// userRoot is a relative value that is joined to ftpUserRoot below.
					String userRoot = CloudFilePersister.getUserRoot(_user.getUserName());

					// A user root that is empty, or begins with "null" in any letter case, is
					// treated as unusable: only a warning is logged and nothing is created.
					if(!Strings.isNullOrEmpty(userRoot) && !userRoot.toLowerCase().startsWith("null")) {
						// The start directory is compared after trimming and turning backslashes
						// into slashes, so " \ " and "/" both count as the root.
						if(!ftpPathValue.trim().replace("\\","/").equals("/")) {
							//only createdirs under the ftp root if the suffix is different than the ftpRoot
							if (!userRoot.equalsIgnoreCase("null" + (ftpPathValue.startsWith("/") ? ftpPathValue : ("/" + ftpPathValue)))) {
								try {
									// createDirectories also returns the folder when it already
									// exists, so res is set in that case too. An IOException
									// leaves res null without any log, but the sub-folders below
									// are still attempted.
									res = Files.createDirectories(Paths.get(BridgeGateController.getInstance().ftpUserRoot,userRoot));
								} catch (FileAlreadyExistsException e) {

								} catch (IOException e) {

								}
							}
							// Sub-folders go directly under ftpUserRoot/userRoot.
							createFTPSubDirs(_user, Paths.get(BridgeGateController.getInstance().ftpUserRoot,userRoot).toFile().getAbsolutePath());	
						} else {
							//start dir is the root: create the sub dirs under the default account
							Log.debug(SystemProxy.class, () -> METHODNAME + "FTP/Cloud StartDirectoryWithGroupSetting = \"/\", not creating FTP/Cloud start dir.");
							// With a root start directory the user folder itself is not created
							// and res stays null; the sub-folders are placed one level deeper,
							// under the user's default account name.
							createFTPSubDirs(_user, Paths.get(BridgeGateController.getInstance().ftpUserRoot,userRoot).toFile().getAbsolutePath() + "/" + _user.getDefaultAccount());
						}
					} else {
						Log.warn(SystemProxy.class, METHODNAME + "FTP/Cloud UserRoot is null or empty, no FTP/Cloud dirs will be created.");
					}

				} catch (Exception e) {
					Log.debug(SystemProxy.class, () -> METHODNAME + "error creating ftpDir.", e);
				}
			} else {
				Log.warn(SystemProxy.class, METHODNAME + "FTP/Cloud StartDirectoryWithGroupSetting is null or empty, no FTP/Cloud dirs will be created.");
			}
			// Null at every early exit; only the non-root branch can set the result.
			return res;
		}
	}

	/**
	 * The Path refers to the receiving server's file system; null means no folder was created
	 * there.
	 */
	public Path createFTPDir(User user) {
		return executeOnCluster(new CreateFTPDir(user));
	}

	public void addPFXorPC12ToJks(Map<String, String> inputs) {
		executeOnCluster(new addPFXorPC12ToJks(inputs));
	}
	
	private final static class addPFXorPC12ToJks implements Callable<Void>, Serializable {
		private static final long serialVersionUID = 1L;
		private Map<String, String>	_inputs;

		public addPFXorPC12ToJks(final Map<String, String> inputs) {
			_inputs = inputs;
		}

		public Void call() throws Exception {
			try {
				CertMgrUtil.addPFXorPC12ToJks(_inputs);
			} catch (final Exception e) {
				Log.debug(getClass(), "Unable to Refresh Local Scheduler " + e.getMessage());
				throw e;
			}	
			return null;
		}
	};

	public Map<String, Object> uploadCerOrDerToKS(Map<String, String> inputs) {
		return executeOnCluster(new uploadCerOrDerToKS(inputs));
	}

	/**
	 * Failures do not propagate: the message is placed in the returned map under "exception", and
	 * an empty map means success.
	 */
	private final static class uploadCerOrDerToKS implements Callable<Map<String, Object>>, Serializable {
		private static final long serialVersionUID = 1L;
		private Map<String, String>	_inputs;
		/**
		 * Created along with the task and serialized with it, so the map the caller receives is
		 * this field as filled on the receiving server.
		 */
		Map<String, Object> updateStatus = new HashMap<String, Object>();

		public uploadCerOrDerToKS(final Map<String, String> inputs) {
			_inputs = inputs;
		}

		@Override
		public Map<String, Object> call() throws Exception {
			try {
				CertMgrUtil.uploadCerOrDerToKS(_inputs);
			} catch (final Exception e) {
				Log.debug(getClass(), "Unable to uploadCerOrDerToKS: " + e.getMessage());
				updateStatus.put("exception", e.getMessage());
			}	
			return updateStatus;
		}
	};

	public Map<String, Object> uploadCrtCpmOrKey(Map<String, String> inputs) {
		return executeOnCluster(new uploadCrtCpmOrKey(inputs));
	}
	
	/**
	 * Same reporting as uploadCerOrDerToKS: failures arrive as an "exception" entry, and success
	 * returns an empty map.
	 */
	private final static class uploadCrtCpmOrKey implements Callable<Map<String, Object>>, Serializable {
		private static final long serialVersionUID = 1L;
		private Map<String, String>	_inputs;
		Map<String, Object> updateStatus = new HashMap<String, Object>();

		public uploadCrtCpmOrKey(final Map<String, String> inputs) {
			_inputs = inputs;
		}

		@Override
		public Map<String, Object> call() throws Exception {
			try {
				CertMgrUtil.uploadCrtCpmOrKey(_inputs);
			} catch (final Exception e) {
				Log.debug(getClass(), "Unable to Refresh Local Scheduler " + e.getMessage());
				updateStatus.put("exception", e.getMessage());
			}	
			return updateStatus;
		}
	};
	
	public Map<String, Object> updatePEMAndPrivateKey(Map<String, String> inputs) {
		return executeOnCluster(new updatePEMAndPrivateKey(inputs));
	}
	
	/**
	 * Returns CertMgrUtil's result map and, unlike the two upload tasks above, rethrows failures.
	 */
	private final static class updatePEMAndPrivateKey implements Callable<Map<String, Object>>, Serializable {
		private static final long serialVersionUID = 1L;
		private Map<String, String>	_inputs;

		public updatePEMAndPrivateKey(final Map<String, String> inputs) {
			_inputs = inputs;
		}

		@Override
		public Map<String, Object> call() throws Exception {
			try {
				return CertMgrUtil.updatePEMAndPrivateKey(_inputs);
			} catch (final Exception e) {
				e.getMessage();
				Log.debug(getClass(), "Unable to Refresh Local Scheduler " + e.getMessage());
				throw e;
			}	
		}
	};
	
	/**
	 * Runs a new DatabaseDataHistoryPurger on the receiving server and returns the text from its
	 * execute().
	 */
	private final static class PurgeDatHistory implements Callable<String>, Serializable {
		private static final long serialVersionUID = 1L;

		public PurgeDatHistory() {
			
		}

		public String call() {
			final DatabaseDataHistoryPurger purger = new DatabaseDataHistoryPurger();
			return purger.execute();
		}
	};
	
	public String purgeDataHistory( ) {
		return executeOnCluster(new PurgeDatHistory());
	}

	/**
	 * Asks all members for the running thread that matches _runningSched. Returns the first
	 * non-null answer in the iteration order of the future map, or null when no member has the
	 * thread or every call failed.
	 */
	@Override
	public ScheduleThread getScheduleThreadFromCluster(final ScheduleThread _runningSched) {
		ScheduleThread retVal = null;
		Map<Member, Future<DataWithStats<ScheduleThread>>> clusterScheduleThreads = getCluster().runOnServers(getCluster().members(), new GetScheduleThread(_runningSched));
		Iterable<ScheduleThread> iter = FluentIterable.from(clusterScheduleThreads.entrySet()).transform(new Function<Map.Entry<Member, Future<DataWithStats<ScheduleThread>>>, ScheduleThread>() {
			@Override
			public @Nullable ScheduleThread apply(@Nullable Map.Entry<Member, Future<DataWithStats<ScheduleThread>>> input) {
				try {
					DataWithStats<ScheduleThread> response = input.getValue().get();
					return response.getValue();
				} catch (InterruptedException | ExecutionException e) {
					return null;
				} 
			}
		});
		// FluentIterable.transform is lazy, so the futures are read one at a time and reading
		// stops at the first match; answers from later members are never waited for.
		for (ScheduleThread st : iter) {
			if (st != null) {
				retVal = st;
				break;
			}
		}
		return retVal;
	}
	
	/**
	 * Answers with this server's stats and the ScheduleThread that ActiveThreads holds for the
	 * given schedule thread, which may be null.
	 */
	private final static class GetScheduleThread implements Callable<DataWithStats<ScheduleThread>>, Serializable {
		private static final long serialVersionUID = 1L;
		private final ScheduleThread runningSched;

		public GetScheduleThread(final ScheduleThread _runningSched) {
			this.runningSched = _runningSched;
		}

		public DataWithStats<ScheduleThread> call() throws Exception {
			return new DataWithStats<ScheduleThread>(SystemManager.getCluster().getServerLoadStats(SystemManager.getCluster().getSelf()), BridgeGateController.getActiveThreads().getScheduleThread(runningSched));
		}
	};
}
