/*
 * Boots the server process and then keeps it running. The constructor points logging at the conf
 * directory, checks the license and database, and starts persistence singletons. run() then
 * branches into a proxy loop or a full loop; each schedules periodic stats jobs, starts services,
 * and wakes every 30 seconds until the server is marked inactive. In full mode the cluster master
 * decides, on every pass and on every membership change, which member runs the scheduler, and
 * stops it on the others. Static orderings and predicates rank ServerLoadStats for scheduler
 * placement and LoadBalanceData for load balancing, and shutdown runs once, in a fixed order,
 * before leaving the cluster.
 */
package com.norsalor.bridgegate.clustering;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ComputationException;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Ordering;
import com.google.common.primitives.Longs;
import com.google.common.util.concurrent.ListenableFuture;
import com.hazelcast.cluster.Member;
import com.norsalor.as2.GetDataEventConsumer;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.MemoryManager;
import com.norsalor.bridgegate.NetworkInfo;
import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.Version;
import com.norsalor.bridgegate.apm.Collector;
import com.norsalor.bridgegate.bam.BAMManager;
import com.norsalor.bridgegate.bam.ConnectionStatsMonitor;
import com.norsalor.bridgegate.cluster.ClusterListener;
import com.norsalor.bridgegate.cluster.ClusterType;
import com.norsalor.bridgegate.db.BridgegatePersister;
import com.norsalor.bridgegate.db.DBPool;
import com.norsalor.bridgegate.db.DBSQLQueue;
import com.norsalor.bridgegate.db.DataDepotPersister;
import com.norsalor.bridgegate.db.WorkFlowPersister;
import com.norsalor.bridgegate.ejb.scheduler.IScheduler;
import com.norsalor.bridgegate.exceptions.BridgeGateClusterException;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.prefs.Preferences;
import com.norsalor.bridgegate.scheduler.Scheduler;
import com.norsalor.bridgegate.security.Ldtr;
import com.norsalor.bridgegate.services.IncompleteWFManager;
import com.norsalor.bridgegate.services.QOSManager;
import com.norsalor.bridgegate.services.RealTimeManager;
import com.norsalor.bridgegate.services.as2.AS2Manager;
import com.norsalor.bridgegate.services.jms.JMSManager;
import com.norsalor.bridgegate.services.socket.ServerSocketManager;
import com.norsalor.bridgegate.services.socket.UDPServerSocketManager;
import com.norsalor.bridgegate.threadqueue.ActiveThreads;
import com.norsalor.bridgegate.threadqueue.SchedulerThreadQueue;
import com.norsalor.bridgegate.util.CertMgrUtil;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.bridgegate.util.commandline.CommandLineProxy;
import com.norsalor.oam.ArchiveableDataManager;
import com.norsalor.oam.apm.SiteMonitor;
import com.norsalor.oam.synchronizer.TemplateSynchronizer;
import com.norsalor.util.CallableUtil;
import com.norsalor.util.CollectionUtil;
import com.norsalor.util.ConcurrentUtil;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;

import java.io.File;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nullable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Starts all background proceses needed by BridgeGate.
 *
 */
public class BridgeGateLoadBalancePolicy implements Runnable {

    /**
     * Instance counter used only by getScheduleEJB to bound its recursive retries; it is not reset
     * when a lookup succeeds.
     */
    private int attemptsToRetrieveScheduler = 0;
    private LocalDateTime startup = LocalDateTime.now();
    private LocalDateTime lastCertCheck = null;

	/**
	 * Host-name to address cache shared by all callers; entries expire 90 seconds after being
	 * loaded, so address changes are picked up within that window.
	 */
	public static final LoadingCache<String, InetAddress> addressCache = CacheBuilder.newBuilder()
			.expireAfterWrite(90, TimeUnit.SECONDS)
			.initialCapacity(2)
			.build(new CacheLoader<String, InetAddress>() {
				@Override
				public InetAddress load(String input) {
					try {
						// The key "LOCAL" is special-cased to the local host address rather than
						// resolved by name.
						if ("LOCAL".equals(input)) {
							return InetAddress.getLocalHost();
						}
						return InetAddress.getByName(input);
					} catch (UnknownHostException e) {
						// A failed resolution is rethrown unchecked, so the cache stores nothing
						// for that key and the next lookup tries again.
						throw new ComputationException(e);
					}
				}
			});

	/**
	 * Matches the stats entry whose server address equals this node's own cluster socket address,
	 * i.e. the local server's entry.
	 */
	public static final com.google.common.base.Predicate<ServerLoadStats> localServer = server -> server.isServer(SystemManager.getCluster().getSelf().getSocketAddress().getAddress());

	/**
	 * Sleep between passes of both main loops, in milliseconds (30 seconds); the UpdateStats job
	 * uses the cluster settings' ping rate instead.
	 */
	private static long pingRate = 30000L;
	/**
	 * Set once by the constructor from checkDB(); when true, the proxy server, schema migration,
	 * cluster switch and persistence singletons are all skipped.
	 */
	protected static boolean stopDueToFailedDBCheck = false;
	/**
	 * Captured when the class loads; UpdateStats publishes it as this server's start time, which
	 * SchedulerOrdering uses to prefer older servers.
	 */
	private static final long bgServerStartTime = System.currentTimeMillis();
	/**
	 * Becomes true at the end of the first main-loop pass and is never reset, so it reports that
	 * startup reached the loop.
	 */
	private static boolean bgLoadBalanceUp = false;

	/**
	 * Sorts scheduler candidates: non-failover servers before failover servers, then earliest
	 * start time first. Two main servers started at 1000 and 2000 order as 1000, 2000; a failover
	 * server started at 500 still sorts after both.
	 */
	public static final Ordering<ServerLoadStats> SchedulerOrdering = new Ordering<ServerLoadStats>() {
		@Override
		public int compare(ServerLoadStats left, ServerLoadStats right) {
			if (left.isFailOverServer() && !right.isFailOverServer()) {
				return 1;
			}
			if (right.isFailOverServer() && !left.isFailOverServer()) {
				return -1;
			}
			return Longs.compare(left.getServerStartTime(), right.getServerStartTime());
		}
	};

	/**
	 * Used by checkScheduler to select the servers whose scheduler must be stopped.
	 */
	public static final com.google.common.base.Predicate<ServerLoadStats> isSchedulerRunning = new com.google.common.base.Predicate<ServerLoadStats>() {
		@Override
		public boolean apply(ServerLoadStats input) {
			return input.isSchedulerRunning();
		}
	};

	/**
	 * Selects servers whose stats report them as active.
	 */
	public static com.google.common.base.Predicate<ServerLoadStats> active = new com.google.common.base.Predicate<ServerLoadStats>() {
		@Override
		public boolean apply(ServerLoadStats server) {
			return server.isActive();
		}
	};

	/**
	 * Selects servers marked as failover servers.
	 */
	public static com.google.common.base.Predicate<ServerLoadStats> failover = new com.google.common.base.Predicate<ServerLoadStats>() {
		@Override
		public boolean apply(ServerLoadStats server) {
			return server.isFailOverServer();
		}
	};

	/**
	 * Passes an entry whose configured maximum memory is greater than the memory its real-time
	 * stats report as used.
	 */
	public static com.google.common.base.Predicate<LoadBalanceData> exceedsMax = new com.google.common.base.Predicate<LoadBalanceData>() {
		@Override
		public boolean apply(LoadBalanceData data) {
			return data.server.getMaxMemoryUseAllowed() > data.stats.getMemoryUsed();
		}
	};

	/**
	 * Ranks load-balance targets so the first element is the preferred one: main servers before
	 * failover servers, then the lowest thread-per-weight score, then the earliest last-call time.
	 */
	public static Ordering<LoadBalanceData> loadBalancePolicy = new Ordering<LoadBalanceData>() {
		// Score is active threads divided by the server weight, so a heavier weight absorbs more
		// threads. Example: 10 threads at weight 2 scores 5.0, 12 threads at weight 4 scores 3.0,
		// so the second server sorts first.
		private double getScore(LoadBalanceData s) {
			long threadCount = s.stats.getThreadCount();
			double weight = s.server.getServerWeight();
			return (double) threadCount / weight;
		}

		@Override
		public int compare(LoadBalanceData left, LoadBalanceData right) {
			// A failover server always loses to a main server, whatever the scores.
			if (left.server.isFailOverServer() && !right.server.isFailOverServer()) {
				Log.debug(getClass(), "Comparing Score " + left.server.getName() + "(l) = is failover " + right.server.getName() + "(r) = is MAIN");
				return 1;
			}
			if (!left.server.isFailOverServer() && right.server.isFailOverServer()) {
				Log.debug(getClass(), "Comparing Score " + right.server.getName() + "(r) = is failover " + left.server.getName() + "(l) = is MAIN");
				return -1;
			}

			double leftScore = getScore(left);
			double rightScore = getScore(right);
			int cmp = Double.compare(leftScore, rightScore);
			// On equal scores the server called longest ago sorts first, which spreads ties across
			// servers in turn.
			if (cmp == 0) {
				cmp = Long.compare(left.stats.getLastTimeCalled(), right.stats.getLastTimeCalled());
				if (Log.isDebug(this.getClass())) {
					Log.debug(getClass(), "Comparing Last Time " + left.server.getIpAddress() + " = " + left.server.getLastTime() + " " + right.server.getIpAddress() + " = " + right.stats.getLastTimeCalled() + "  cmp=" + cmp);
				}
			}
			Log.debug(getClass(), "Comparing Score " + left.server.getIpAddress() + " = " + leftScore + " " + right.server.getIpAddress() + " = " + rightScore + "  cmp=" + cmp);
			return cmp;
		}
	};

	/**
	 * Guards shutdown() so that a direct call and the JVM shutdown hook cannot both run the
	 * teardown.
	 */
	private static AtomicBoolean shuttingDown = new AtomicBoolean(false);

    /**
     * Performs initialization of BridgeGate.  This happens only one time when
     * BridgeGate is started.
     */
    public BridgeGateLoadBalancePolicy() {
		// try to load log4j2.xml from conf dir
		try {
			// Looks for log4j2.xml under the BridgeGate root's conf directory; if it is absent,
			// the current logging configuration stays in place.
			String log4j2XmlDir = BridgeGateController.getInstance().getBridgeGateRootDir() + "/conf/log4j2.xml";
			File log4j2XmlFile = new File(log4j2XmlDir);
			if (log4j2XmlFile.exists()) {
				// setConfigLocation makes the running Log4j context reload from the given file.
				LoggerContext context = (LoggerContext) LogManager.getContext(false);
				// Change the location that Log4j looks for its configuration file
				context.setConfigLocation(log4j2XmlFile.toURI());
			}
		} catch (Exception ex) {
			// Failures go to stderr and startup continues with the existing logging setup.
			ex.printStackTrace();
		}

		//Check license and perform cluster operations
		try {
			// Starts as standalone; the mode switches to cluster only in the finally block below,
			// once the database check has passed.
			SystemManager.clusterType = ClusterType.STANDALONE;
			// If the license check throws, the finally block still runs and the exception then
			// leaves the constructor.
			Ldtr.check();

			if (BridgeGateController.isServerActive() && !BridgeGateController.isBGProxy) {
				// checkDB() returns true when the server should stop, so a true result blocks
				// everything that needs the database.
				stopDueToFailedDBCheck = checkDB();
				if (!stopDueToFailedDBCheck) {
					// start proxy server if enabled
					BridgeGateController ctrl = BridgeGateController.getInstance();
					if (ctrl.isCommandLineProxyEnabled()) {
						CommandLineProxy.startProxyServer();
					}

					// launch database upgrade script
					BridgegatePersister.getInstance().migrateDBSchema();
				}
			}
		} finally {
			// Runs even when the license check fails; the switch to cluster mode depends only on
			// the database result and on the server being active.
			if (!stopDueToFailedDBCheck && BridgeGateController.isServerActive()) {
				SystemManager.clusterType = ClusterType.CLUSTER;
				SystemManager.leaveCluster();
			}
		}

        //These are all the objects that are needed during initialization.
        if (!stopDueToFailedDBCheck) {
	        // Each singleton is started in its own try so one failing component does not prevent
	        // the others; failures are only logged.
	        if (BridgeGateController.isServerActive()&& !BridgeGateController.isBGProxy) {
                try {
                    MemoryManager.getInstance();
                } catch (Throwable t) {
                    Log.warn(getClass(), " Unable to start MemoryManager " + t.getMessage(), t);
                }
		        try {
			        WorkFlowPersister.getInstance();
		        } catch (Throwable t) {
			        Log.warn(getClass(), " Unable to start WorkFlowPersister " + t.getMessage(), t);
		        }
		        try {
			        DataDepotPersister.getInstance();
		        } catch (Throwable t) {
			        Log.warn(getClass(), " Unable to start DataDepotPersister " + t.getMessage(), t);
		        }
	        }
        }
        // Started regardless of the database check result or proxy mode.
        try {
	        LatestServicePackLocationLoader.getInstance();
        } catch (Throwable t) {
	        Log.warn(getClass(), " Unable to start LatestServicePackLocationLoader " + t.getMessage(), t);
        }
    }

	/**
	 * Returns true when startup should stop. It reads the JDBC settings, opens a direct
	 * connection, reads bg_accounts and bg_schema_version, and logs what it finds. When
	 * CHECKDB_ON_STARTUP is off it returns false without touching the database.
	 */
	private boolean checkDB() {
		boolean doShutdown = false;
		try {
			BridgeGateController bc = BridgeGateController.getInstance();
			if (BridgeGateController.isCheckDBOnStartup) {
				//Check database
				doShutdown = true; // assume DB failure
				Log.info(getClass(), "checkDB() Starting DB check!");
				Map<String, String> jdbcProps = bc.getDBPoolAttributes();
				// A missing DRIVER entry gives a null name, so Class.forName fails and the outer
				// catch treats the check as failed.
				String driver = jdbcProps.get("DRIVER");

				try {
					Log.info(getClass(), "checkDB() JDBC Driver=" + driver);
					Class.forName(driver);
					Log.info(getClass(), "checkDB() JDBC Driver loaded!");
				} catch (ClassNotFoundException ex) {
					// A missing driver class is only logged; the connection attempt below still
					// runs and decides the result.
					Log.error(getClass(), "checkDB() Cannot find the JDBC Driver in the classpath!", ex);
				}
				String url = jdbcProps.get("JDBCURL");
				String username = jdbcProps.get("USERNAME");
				String password = jdbcProps.get("PASSWORD");
				// Any readable row set passes the check; an empty bg_accounts table still counts
				// as success.
				String sql = "select * from bg_accounts";
				List list = new ArrayList();
				String schemaVersion = "UNKNOWN";
				// Connection, statement and result set are closed automatically, even when a query
				// fails.
				try (Connection con = DriverManager.getConnection(url, username, password);
					 PreparedStatement ps = con.prepareStatement(sql);
					 ResultSet rs = ps.executeQuery();) {
					while (rs.next()) {
						list.add(rs.getString("ACCOUNT_NAME"));
					}
					// Failure is assumed until this point, so only a successful bg_accounts read
					// clears it.
					doShutdown = false;
					// A failure in this second query goes to the SQLException catch, which sets
					// the shutdown flag again.
					sql = "SELECT version from bg_schema_version";
					try (PreparedStatement ps2 = con.prepareStatement(sql);
						 ResultSet rs2 = ps2.executeQuery();) {
						while (rs2.next()) {
							// When the table holds several rows, the last one read wins; with no
							// rows the logged version stays UNKNOWN.
							schemaVersion = rs2.getString("version");
						}
						doShutdown = false;
					}
					Log.info(getClass(), "checkDB() bg_accounts.account_name = " + ((list == null || list.isEmpty()) ? "Nothing found!" : list));
					Log.info(getClass(), "checkDB() Schema " + "bg_schema_version.version" + " = " + schemaVersion);
				} catch (SQLException e) {
					doShutdown = true; // DB failure
					Log.error(getClass(), "checkDB() Error executing sql! ", e);
				}
			} else {
				Log.info(getClass(), "checkDB() Skipping DB check due to bridgegate.xml setting!\n\r" + "To perform DBCheck set bridgegate.xml node CHECKDB_ON_STARTUP under section BRIDGEGATE_REPORTING to TRUE!");
			}
		} catch (Exception ex) {
			// Any other error, such as a null settings map, also counts as a failed check.
			doShutdown = true; // DB failure
			Log.error(getClass(), "checkDB() Error testing DB connection! ", ex);
		} finally {
			// The outcome is logged only when the check was enabled.
			if (BridgeGateController.isCheckDBOnStartup) {
				if (doShutdown) {
					Log.info(getClass(), "checkDB() failed! Shutting Down!");
				} else {
					Log.info(getClass(), "checkDB() successful!");
				}
			}
		}
		return doShutdown;
	}

	/**
	 * Logs and returns the flag set by the constructor.
	 */
	public boolean isStopDueToFailedDBCheck() {
		Log.info(getClass(), "isStopDueToFailedDBCheck()=" + BridgeGateLoadBalancePolicy.stopDueToFailedDBCheck);
		return stopDueToFailedDBCheck;
	}

    //**********************************************************************************************
    /**
     * Dispatches a thread so BridgeGate cluster server management can
     * be preformed.
     */
    public void run() {
		// A proxy node runs only the stats, cleanup and monitoring duties; every other node runs
		// the full service startup and scheduler management.
		if (BridgeGateController.isBGProxy) {// start stasts collector to send to BG server
			runAsProxy();
		} else { // full server mode
			runFull();
		}
    }

	/**
	 * Proxy mode: schedules the stats jobs and an hourly proxy-directory cleanup, registers the
	 * shutdown hook, cleans temporary directories once, then loops every 30 seconds while the
	 * server is active.
	 */
	public void runAsProxy() {
		// Start the SiteHealth Monitoring Thread in a proxy
		try {
			SiteMonitor.getInstance();
		} catch (Throwable t) {
			Log.warn(getClass(), " Error in BridgeGateLoadBalancePolicy.Run() starting SiteMonitor thread " + t.getMessage(), t);
		}

		//start thread that updates the stats
		try {
			// First refresh runs immediately, then every statsCacheExpire seconds; errors are
			// logged so the periodic job keeps running.
			ConcurrentUtil.scheduleAtFixedRate(
					() -> {
						try {
							SystemManager.refreshCachedRealTimeStats();
						} catch (Exception e) {
							Log.warn(getClass(), "  Unable to refresh Cached RealTimeStats " + e.getMessage());
						}
					},
					0, BridgeGateController.statsCacheExpire,
					TimeUnit.SECONDS);
		} catch (Throwable t) {
			Log.warn(getClass(), " Error in BridgeGateLoadBalancePolicy.Run() creating refreshCachedRealTimeStats thread " + t.getMessage(), t);
		}

		//Start the stats update thread.
		try {
			// Publishes this node's stats to the cluster, starting at once and repeating at the
			// cluster ping rate in milliseconds.
			ConcurrentUtil.scheduleAtFixedRate(
					new UpdateStats(),
					0,
					BridgeGateController.getInstance().getClusterSettings().getPingRate(),
					TimeUnit.MILLISECONDS);
		} catch (Throwable t) {
			Log.warn(getClass(), " Error in BridgeGateLoadBalancePolicy.Run() creating UpdateStats thread " + t.getMessage(), t);
		}

		try {
			// Cleans the proxy temp directories immediately and then every 3,600,000 ms.
			ConcurrentUtil.scheduleAtFixedRate(
					() -> {
						try {
							BridgeGateController.cleanBGProxyDirectory();
						} catch (Exception e) {
							Log.warn(getClass(), "  Unable to clean BGProxy temp Directories() " + e.getMessage());
						}
					},
					0, 3600000, //run every hour
					TimeUnit.MILLISECONDS);
		} catch (Throwable t) {
			Log.warn(getClass(), " Error in BridgeGateLoadBalancePolicy.Run() creating cleanBGProxyDirectory thread " + t.getMessage(), t);
		}


		try {
			// A failure while registering the hook or loading stats is logged and reported to
			// support, and startup continues.
			addShutdownHooks();
			BridgeGateController.loadBridgeGateStats();
		} catch (Throwable t) {
			Log.warn(getClass(), " Error in BridgeGateLoadBalancePolicy.Run() " + t.getMessage(), t);
			BridgeGateController.notifyBridgeGateSupport(LocalizedText.getLocalizedString("BG_LOAD_BAL_POLICY_EXCEPTION"), LocalizedText.getLocalizedString("ERR_UNREC_EXCEPT_IN_BG_SERV") + t.getMessage());
		}
		try {
			BridgeGateController.cleanTomcatTempDirectory();
		} catch (Throwable t) {
			Log.warn(getClass(), " Unable to cleanTomcatWorkTmpDirectory() " + t.getMessage());
		}
		try {
			BridgeGateController.cleanTomcatWorkDirectory();
		} catch (Throwable t) {
			Log.warn(getClass(), " Unable to cleanTomcatTempDirectories() " + t.getMessage());
		}
		// Data-format, adapter and old property-file cleanup apply only in server mode.
		if (BridgeGateController.getInstance().isServerMode()) {
			try {
				BridgeGateController.cleanDataFormatDirectories();
			} catch (Throwable t) {
				Log.warn(getClass(), " Unable to cleanDataFormatDirectories() " + t.getMessage());
			}
			try {
				BridgeGateController.cleanTempAdapterDirectories();
			} catch (Throwable t) {
				Log.warn(getClass(), " Unable to cleanTempAdapterDirectories() " + t.getMessage());
			}
			try {
				BridgeGateController.renameOlder41PropertyFiles();
			} catch (Throwable t) {
				Log.warn(getClass(), " Unable to renameOlder41PropertyFiles() " + t.getMessage());
			}
		}
		try {
			// The startup call passes true; each loop pass below passes false.
			BridgeGateController.cleanLogDirectories(true);
		} catch (Throwable t) {
			Log.warn(getClass(), t.getMessage());
		}
		try {
			// Stats cache reload first runs 120 seconds after startup, then every statsCacheExpire
			// seconds.
			ReloadStatsCache cache = new ReloadStatsCache();
			ConcurrentUtil.scheduleAtFixedRate(cache, 120, BridgeGateController.getInstance().statsCacheExpire, TimeUnit.SECONDS);
		} catch (Throwable t) {
			Log.warn(getClass(), " Error in BridgeGateLoadBalancePolicy.Run() creating Refresh Stats Cache thread " + t.getMessage(), t);
		}

		// Loop-local state: whether the startup mail was attempted, the pass parity for the alive
		// log, and passes since the last adapter-file cleanup.
		boolean notifiedStartup = false;
		int logIAmAliveCount = 0;
		int cleanTempAdapterFilesCount = 0;

		// Exits once shutdown marks the server inactive.
		while (BridgeGateController.isServerActive()) {
			try {
				// Restarts the site monitor whenever it is not running and the feature is enabled.
				if (!SiteMonitor.isRunning()) {
					if (BridgeGateController.siteMonitorEnabled) {
						SiteMonitor.getInstance();
					}
				}
			} catch (Throwable t) {
				Log.warn(getClass(), " Error in BridgeGateLoadBalancePolicy.Run() restarting SiteMonitor thread " + t.getMessage(), t);
			}

			try {
				BridgeGateController.cleanLogDirectories(false);
			} catch (Throwable t) {
				Log.warn(getClass(), t.getMessage());
			}
			try {
				// The counter reaches 61 on the 61st pass, so at the 30-second sleep this cleanup
				// runs about every 30.5 minutes.
				if (++cleanTempAdapterFilesCount > 60) {
					cleanTempAdapterFilesCount = 0;
					// Handed to ConcurrentUtil.blocking, whose returned future is not waited on
					// here, so a slow cleanup does not hold up the loop.
					ConcurrentUtil.blocking(() -> {
						try {
							BridgeGateController.cleanTempAdapterFiles();
						} catch (Exception e) {
							Log.debug(getClass(), "There was a problem calling cleanTempAdapterFiles() error: ", e);
						}
					});
				}
			} catch (Throwable t) {
				Log.warn(getClass(), " Unable to cleanTempAdapterDirectories() " + t.getMessage());
			}
			try {
				// sendStartStopEmail returns true on every path, so the startup mail is attempted
				// exactly once.
				if (!notifiedStartup && BridgeGateController.getInstance().isServerMode()) {
					Log.info(getClass(), "******************     Sending Startup email.     ********************");
					notifiedStartup = sendStartStopEmail("START_BG_SERV");
				}
			} catch (Throwable t) {
			}
			try {
				// The counter alternates 0 and 1, so the alive line is logged on every second
				// pass, about once a minute.
				if (logIAmAliveCount >= 1) {
					//Only log on every other pass
					Log.info(getClass(), " run() " + BridgeGateController.getActiveThreads().getLogEntryForLoadBalancePolicy());
					//reset to zero
					logIAmAliveCount = 0;
				} else {
					++logIAmAliveCount;
				}
			} catch (Exception ex) {
			}
			// Set after every pass, so it becomes true once the first pass completes.
			bgLoadBalanceUp = true;
			//Sleep for normal duration.
			GeneralUtil.sleep(pingRate);
		}
		try {
			Log.info(getClass(), " run() has stopped.");
		} catch (Exception e) {
		}
	}

	/**
	 * Full server mode: checks memory settings, schedules stats jobs, starts services (most only
	 * in server mode), registers scheduler placement on membership changes, then loops every 30
	 * seconds doing license, scheduler, queue and stats-record work. The scheduler is stopped when
	 * the loop ends.
	 */
	public void runFull() {
		// Only logs a warning; startup continues whatever the memory settings.
		checkMemoryUsage();
		// Start the SiteHealth Monitoring Thread.
		try {
			SiteMonitor.getInstance();
		} catch (Throwable t) {
			Log.warn(getClass(), " Error in BridgeGateLoadBalancePolicy.Run() starting SiteMonitor thread " + t.getMessage(), t);
		}

		//start thread that updates the stats
		try {
			ConcurrentUtil.scheduleAtFixedRate(
					() -> {
						try {
							SystemManager.refreshCachedRealTimeStats();
						} catch (Exception e) {
							Log.warn(getClass(), "  Unable to refresh Cached RealTimeStats " + e.getMessage());
						}
					},
					0, BridgeGateController.statsCacheExpire,
					TimeUnit.SECONDS);
		} catch (Throwable t) {
			Log.warn(getClass(), " Error in BridgeGateLoadBalancePolicy.Run() creating refreshCachedRealTimeStats thread " + t.getMessage(), t);
		}

		//Start the stats update thread.
		try {
			ConcurrentUtil.scheduleAtFixedRate(
					new UpdateStats(),
					0,
					BridgeGateController.getInstance().getClusterSettings().getPingRate(),
					TimeUnit.MILLISECONDS);
		} catch (Throwable t) {
			Log.warn(getClass(), " Error in BridgeGateLoadBalancePolicy.Run() creating UpdateStats thread " + t.getMessage(), t);
		}

		try {
			addShutdownHooks();
			// The template synchronizer runs only in server mode and is started before the SQL
			// queue.
			if (BridgeGateController.getInstance().isServerMode()) {
				runTemplateSynchronizer();
			}
			// Started AFTER TemplateSynchronizer
			DBSQLQueue.startupQueue();
			// A failure anywhere in this block skips the remaining steps of the block, is logged,
			// and is reported to support.
			BridgeGateController.loadBridgeGateStats();
		} catch (Throwable t) {
			Log.warn(getClass(), " Error in BridgeGateLoadBalancePolicy.Run() " + t.getMessage(), t);
			BridgeGateController.notifyBridgeGateSupport(LocalizedText.getLocalizedString("BG_LOAD_BAL_POLICY_EXCEPTION"), LocalizedText.getLocalizedString("ERR_UNREC_EXCEPT_IN_BG_SERV") + t.getMessage());
		}
		// Failures are reported to support because connection stats are needed in server mode.
		if (BridgeGateController.getInstance().isServerMode()) {
			try {
				ConnectionStatsMonitor.getInstance();
			} catch (Throwable t) {
				Log.warn(getClass(), " Unable to start ConnectionStatsMonitor " + t.getMessage(), t);
				BridgeGateController.notifyBridgeGateSupport("Unable to start ConnectionStatsMonitor", LocalizedText.getLocalizedString("ERR_UNREC_EXCEPT_IN_BG_SERV") + t.getMessage());
			}
		}
		if (BridgeGateController.getInstance().isServerMode()) {
			// Start the Get Consumers.
			try {
				GetDataEventConsumer.getInstance();
			} catch (Throwable t) {
				Log.warn(getClass(), " Unable to start GetDataEventConsumer " + t.getMessage(), t);
				BridgeGateController.notifyBridgeGateSupport("Unable to start GetDataEventConsumer", LocalizedText.getLocalizedString("ERR_UNREC_EXCEPT_IN_BG_SERV") + t.getMessage());
			}
		}
		// cnt counts passes toward the preferences timestamp; notifyExceededWFTemplateCnt limits
		// the license-violation notice to one.
		int cnt = 0;
		int notifyExceededWFTemplateCnt = 0;

		// The first stats-record base is the current time rounded down to a ten-minute mark.
		// Minute 37 becomes "37", then "30"; minute 5 is a single digit and becomes 0. Seconds and
		// milliseconds are cleared.
		Calendar lastServerStatsTime = Calendar.getInstance();

		try {
			String m = Integer.toString(lastServerStatsTime.get(Calendar.MINUTE));
			if (m.length() == 1) {
				lastServerStatsTime.set(Calendar.MINUTE, 0);
			} else {
				m = m.charAt(0) + "0";
				int i = Integer.parseInt(m);
				lastServerStatsTime.set(Calendar.MINUTE, i);
			}
			lastServerStatsTime.set(Calendar.SECOND, 0);
			lastServerStatsTime.set(Calendar.MILLISECOND, 0);
		} catch (Exception ex) {
			Log.debug(getClass(), "TODO: couldn't round minutes to the next 10 minutes", ex);
		}

		try {
			BridgeGateController.cleanTomcatTempDirectory();
		} catch (Throwable t) {
			Log.warn(getClass(), " Unable to cleanTomcatTempDirectories() " + t.getMessage());
		}

		try {
			BridgeGateController.cleanTomcatWorkDirectory();
		} catch (Throwable t) {
			Log.warn(getClass(), " Unable to cleanTomcatTempDirectories() " + t.getMessage());
		}

		if (BridgeGateController.getInstance().isServerMode()) {

			try {
				BridgeGateController.cleanDataFormatDirectories();
			} catch (Throwable t) {
				Log.warn(getClass(), " Unable to cleanDataFormatDirectories() " + t.getMessage());
			}
			try {
				BridgeGateController.cleanTempAdapterDirectories();
			} catch (Throwable t) {
				Log.warn(getClass(), " Unable to cleanTempAdapterDirectories() " + t.getMessage());
			}
			try {
				BridgeGateController.renameOlder41PropertyFiles();
			} catch (Throwable t) {
				Log.warn(getClass(), " Unable to renameOlder41PropertyFiles() " + t.getMessage());
			}
			SystemManager.startHTTPStatsPurgeMemoryThread();
		}
		try {
			BridgeGateController.cleanLogDirectories(true);
		} catch (Throwable t) {
			Log.warn(getClass(), t.getMessage());
		}
		try {
			// Started in every mode that reaches runFull; failure is reported to support.
			WfGroupMapLoader.getInstance();
		} catch (Throwable t) {
			Log.warn(getClass(), " Unable to start WfGroupMapLoader " + t.getMessage(), t);
			BridgeGateController.notifyBridgeGateSupport("Unable to start WfGroupMapLoader", LocalizedText.getLocalizedString("ERR_UNREC_EXCEPT_IN_BG_SERV") + t.getMessage());
		}
		if (BridgeGateController.getInstance().isServerMode()) {
			try {
                // Both managers are handed to ConcurrentUtil.blocking, so they run outside this
                // thread.
                ConcurrentUtil.blocking(QOSManager.getInstance());
			} catch (Throwable t) {
				Log.warn(getClass(), " Error starting QOSManager " + t.getMessage(), t);
				BridgeGateController.notifyBridgeGateSupport(LocalizedText.getLocalizedString("BG_LOAD_BAL_POLICY_EXCEPTION"), LocalizedText.getLocalizedString("ERR_UNREC_EXCEPT_IN_BG_SERV") + t.getMessage());
			}
			try {
                ConcurrentUtil.blocking(IncompleteWFManager.getInstance());
			} catch (Throwable t) {
				Log.warn(getClass(), " Error starting IncompleteWFManager " + t.getMessage(), t);
				BridgeGateController.notifyBridgeGateSupport(LocalizedText.getLocalizedString("BG_LOAD_BAL_POLICY_EXCEPTION"), LocalizedText.getLocalizedString("ERR_UNREC_EXCEPT_IN_BG_SERV") + t.getMessage());
			}
			try {
				// The asynchronous refresh at startup does not block; the loop later refreshes the
				// queues synchronously on each pass.
				JMSManager.getInstance().refreshRealTimeQueuesAsync();
			} catch (Throwable t) {
				Log.warn(getClass(), " Unable to start JMSManager " + t.getMessage(), t);
				BridgeGateController.notifyBridgeGateSupport("Unable to start MessageQueueManager", LocalizedText.getLocalizedString("ERR_UNREC_EXCEPT_IN_BG_SERV") + t.getMessage());
			}

			try {
				// The TCP and UDP socket servers share one enable flag.
				if (BridgeGateController.isSocketServerEnabled) {
					ServerSocketManager.getInstance();
				}
			} catch (Throwable t) {
				Log.warn(getClass(), " Unable to start ServerSocketManager " + t.getMessage(), t);
				BridgeGateController.notifyBridgeGateSupport("Unable to start ServerSocketManager", LocalizedText.getLocalizedString("ERR_UNREC_EXCEPT_IN_BG_SERV") + t.getMessage());
			}
			try {
				if (BridgeGateController.isSocketServerEnabled) {
					UDPServerSocketManager.getInstance();
				}
			} catch (Throwable t) {
				Log.warn(getClass(), " Unable to start UDPServerSocketManager " + t.getMessage(), t);
				BridgeGateController.notifyBridgeGateSupport("Unable to start UDPServerSocketManager", LocalizedText.getLocalizedString("ERR_UNREC_EXCEPT_IN_BG_SERV") + t.getMessage());
			}
			try {
				if (BridgeGateController.isAS2Enabled) {
					AS2Manager.getInstance();
				}
			} catch (Throwable t) {
				Log.warn(getClass(), " Unable to start AS2Manager " + t.getMessage(), t);
				BridgeGateController.notifyBridgeGateSupport("Unable to start AS2Manager", LocalizedText.getLocalizedString("ERR_UNREC_EXCEPT_IN_BG_SERV") + t.getMessage());
			}

			// Start the RealTime Manager
			try {
				if (BridgeGateController.isRealTimeMonitorActive) {
					RealTimeManager.startInstance();
				}
			} catch (Throwable t) {
				Log.warn(getClass(), " Unable to start Real Time Monitor " + t.getMessage(), t);
				BridgeGateController.notifyBridgeGateSupport("Unable to start Real Time Monitor", LocalizedText.getLocalizedString("ERR_UNREC_EXCEPT_IN_BG_SERV") + t.getMessage());
			}

			// Membership changes re-run the scheduler placement immediately instead of waiting for
			// the next loop pass.
			SystemManager.getCluster().addListener(new SchedulerListener());

		}
		try {
			ReloadStatsCache cache = new ReloadStatsCache();
			// Same reload schedule as in proxy mode: first after 120 seconds, then every
			// statsCacheExpire seconds.
			ConcurrentUtil.scheduleAtFixedRate(cache, 120, BridgeGateController.getInstance().statsCacheExpire, TimeUnit.SECONDS);
		} catch (Throwable t) {
			Log.warn(getClass(), " Error in BridgeGateLoadBalancePolicy.Run() creating Refresh Stats Cache thread " + t.getMessage(), t);
		}

		//Schedule the certificate expiry check to run daily at the configured time
		try {
			// The expiry runtime is read as "hour:minute"; a value that does not split that way
			// throws, and the outer catch logs it without scheduling the check.
			if (BridgeGateController.isMonitorCertExpiry) {
				LocalDateTime nowDateTime = LocalDateTime.now();
				String[] splits = BridgeGateController.expiryRuntime.split(":");
				// Today's run time keeps the current seconds. Example: at 14:00 with runtime
				// "02:30", today's 02:30 has passed, so the first run is tomorrow at 02:30.
				LocalDateTime todaysRunDateTime = LocalDateTime.now().withHour(Integer.parseInt(splits[0])).withMinute(Integer.parseInt(splits[1]));
				LocalDateTime nextRunDateTime = null;
				if (nowDateTime.isAfter(todaysRunDateTime)) {
					nextRunDateTime = todaysRunDateTime.plusDays(1);
				} else nextRunDateTime = todaysRunDateTime;

				// In the example above the delay is 12.5 hours, or 45,000 seconds; after that the
				// check repeats every 86,400 seconds.
				java.time.Duration duration = Duration.between(nowDateTime, nextRunDateTime);
				ConcurrentUtil.scheduleAtFixedRate(
						() -> {
							try {
								boolean success = CertMgrUtil.checkCertExpiry();
								Log.debug(getClass(), () -> "  CertMgrUtil.checkCertExpiry() called - success= " + success);
							} catch (Exception e) {
								Log.debug(getClass(), () -> "  Unable to check Cert Expiry " + e.getMessage());
							}
						},
						duration.toSeconds(), Duration.ofDays(1).getSeconds(), TimeUnit.SECONDS);
			}
		} catch (Throwable t) {
			Log.warn(getClass(), " Error in BridgeGateLoadBalancePolicy.Run() CertMgrUtil.checkCertExpiry() thread " + t.getMessage(), t);
		}

		// Loop-local state mirrors the proxy loop: startup-mail attempted, alive-log parity, and
		// adapter-cleanup pass count.
		boolean notifiedStartup = false;
		int logIAmAliveCount = 0;
		int cleanTempAdapterFilesCount = 0;

		while (BridgeGateController.isServerActive()) {
			try {
				if (!SiteMonitor.isRunning()) {
					if (BridgeGateController.siteMonitorEnabled) {
						SiteMonitor.getInstance();
					}
				}
			} catch (Throwable t) {
				Log.warn(getClass(), " Error in BridgeGateLoadBalancePolicy.Run() restarting SiteMonitor thread " + t.getMessage(), t);
			}

			try {
				BridgeGateController.cleanLogDirectories(false);
			} catch (Throwable t) {
				Log.warn(getClass(), t.getMessage());
			}
			try {
				if (++cleanTempAdapterFilesCount > 60) {
					cleanTempAdapterFilesCount = 0;
					ConcurrentUtil.blocking(() -> {
						try {
							BridgeGateController.cleanTempAdapterFiles();
						} catch (Exception e) {
							Log.debug(getClass(), "There was a problem calling cleanTempAdapterFiles() error: ", e);
						}
					});
				}
			} catch (Throwable t) {
				Log.warn(getClass(), " Unable to cleanTempAdapterDirectories() " + t.getMessage());
			}
			try {
				// Trims the historical list of active threads on each pass.
				BridgeGateController.getActiveThreads();
				ActiveThreads.cleanHistoricalList();
			} catch (Throwable t) {
				Log.warn(getClass(), t.getMessage());
			}
			// license check, scheduler check and queue refresh
			if (BridgeGateController.getInstance().isServerMode()) {
				try {
					// The counter is incremented and never reset, so a license violation is
					// mailed, reported and logged only once per run.
					if (notifyExceededWFTemplateCnt == 0 && BridgeGateController.hasTemplateWorkflowLimites()) {
						String msg = BridgeGateController.getLicenseViolationMessage();
						if (msg != null && msg.length() > 0) {
							++notifyExceededWFTemplateCnt;
							BridgeGateController.sendSysAdminErrorEmail(msg, msg);
							BridgeGateController.notifyBridgeGateSupport(msg, msg);
							Log.error(getClass(), msg);
						}
					}
					try {
						// Runs every pass; it acts only on the cluster master. Cluster
						// communication failures are logged at debug level and do not stop the
						// loop.
						checkScheduler();
					} catch (BridgeGateClusterException bgce) {
						Log.debug(getClass(),() -> "There was a problem communicating with the cluster" + bgce.getMessage());
					}
					// With increment N the counter runs 1..N and resets at N, so the timestamp
					// below is written every N passes. With N = 10 that is every 10 passes (about
					// 5 minutes). A counter above N is reset first, and for N of 0 or less the
					// equality never holds.
					if (cnt > BridgeGateController.getLoadBalancerRefreshJMSIncrement()) {
						cnt = 0;
					}
					cnt++;
					if (cnt == BridgeGateController.getLoadBalancerRefreshJMSIncrement()) {
						cnt = 0;
						try {
							// Stores the current epoch milliseconds under the "int" key of that
							// preferences node.
							Preferences.of("version/numb3r").put("int", "" + (new Date().getTime()));
						} catch (Throwable ex) {
							Log.error(getClass(), "Unable to update windows registry Software\\JavaSoft\\Prefs\\version\\numb3r  The History and Versioning of your templates and schema will not be saved.");
						}
					}
					try {
						// Synchronous queue refresh on each pass; failures are logged and do not
						// affect the rest of the pass.
						JMSManager.getInstance().refreshRealTimeQueues();
					} catch (Throwable t) {
						Log.warn(getClass(), " Unable to start ServerSocketManager " + t.getMessage(), t);
					}
				} catch (Exception e) {
					Log.error(getClass(), "An exception occurred in BridgeGateLoadBalancePolicy run()", e);
					BridgeGateController.notifyBridgeGateSupport(LocalizedText.getLocalizedString("BG_LOAD_BAL_POLICY_EXCEPTION"), LocalizedText.getLocalizedString("ERR_UNREC_EXCEPT_IN_BG_SERV") + e.getMessage());
				} catch (Throwable t) {
					Log.error(getClass(), "A throwable exception occurred in BridgeGateLoadBalancePolicy run()", t);
					BridgeGateController.notifyBridgeGateSupport(LocalizedText.getLocalizedString("BG_LOAD_BAL_POLICY_EXCEPTION"), LocalizedText.getLocalizedString("ERR_UNREC_EXCEPT_IN_BG_SERV") + t.getMessage());
				}

				try {
					// Touches the collector singleton each pass when the dashboard is active, so
					// it is started if not yet running.
					if (BridgeGateController.isDashboardActive) {
						Collector.getInstance();
					}
				} catch (Exception ex) {
					Log.debug(getClass(), " Error starting Background Processes Collector: ", ex);
				}
			}

			try {
                /*
				 * Check if it is time to save a server stats record
                 */
				boolean runNow = false;
				// The current time is truncated to the minute so it can be compared with the
				// minute-aligned base.
				Calendar rightNow = Calendar.getInstance();
				rightNow.set(Calendar.SECOND, 0);
				rightNow.set(Calendar.MILLISECOND, 0);

				int interval = BridgeGateController.getServerStatusRecordInterval();

				Calendar nextTime = (Calendar) lastServerStatsTime.clone();
				nextTime.add(Calendar.MINUTE, interval);

				// A record is due when the current minute has reached the base plus the configured
				// interval. With base 10:30 and interval 10, 10:39 is not due but 10:40 is.
				if (rightNow.equals(nextTime) || rightNow.after(nextTime)) {
					runNow = true;
				}

				if (runNow) {
					// The new base is the current time rounded to the nearest minute. Example:
					// 10:40:45 plus 30 s is 10:41:15, which truncates to 10:41:00.
					lastServerStatsTime = Calendar.getInstance();
					lastServerStatsTime.add(Calendar.SECOND, 30);
					lastServerStatsTime.set(Calendar.SECOND, 0);
					lastServerStatsTime.set(Calendar.MILLISECOND, 0);

					ServerLoadStats stats = null;
					// Picks this node's entry from the cluster stats; if no entry matches, stats
					// ends as null.
					for (ServerLoadStats aBgServerCluster : SystemManager.getServerClusterStats()) {
						stats = aBgServerCluster;
						InetAddress inet = SystemManager.getLocalServer();
						if (stats.isServer(inet)) {
							break;
						}
						stats = null;
					}
					// The record carries the minute-truncated time that triggered it, not the new
					// base.
					BridgegatePersister.getInstance().saveServerStatRecord(stats, rightNow.getTime());
				}
			} catch (Throwable t) {
				Log.error(getClass(), "An exception occurred in BridgeGateLoadBalancePolicy run()", t);
			}

			try {
				if (!notifiedStartup && BridgeGateController.getInstance().isServerMode()) {
					Log.info(getClass(), "******************     Sending Startup email.     ********************");
					notifiedStartup = sendStartStopEmail("START_BG_SERV");
				}
			} catch (Throwable t) {
			}
			try {
				if (logIAmAliveCount >= 1) {
					//Only log on every other pass
					Log.info(getClass(), " run() " + BridgeGateController.getActiveThreads().getLogEntryForLoadBalancePolicy());
					//reset to zero
					logIAmAliveCount = 0;
				} else {
					++logIAmAliveCount;
				}
			} catch (Exception ex) {
			}
			bgLoadBalanceUp = true;
			//Sleep for normal duration.
			GeneralUtil.sleep(pingRate);
		}
		// The scheduler is stopped once the loop exits because the server was marked inactive.
		Scheduler.stopInstance();
		try {
			Log.info(getClass(), " run() has stopped.");
		} catch (Exception e) {
		}
	}

	/**
	 * Runs the template synchronizer on the blocking executor and, when it completes, counts down
	 * RealTimeManager's service registry so anything waiting on it can proceed.
	 */
	private void runTemplateSynchronizer() {
		ListenableFuture<?> synchronizer = ConcurrentUtil.blocking(TemplateSynchronizer.getInstance());
		ConcurrentUtil.onComplete(synchronizer, new Runnable() {
			@Override
			public void run() {
				Log.debug(TemplateSynchronizer.class, "TemplateSynchronizer complete");
				RealTimeManager.getServiceRegistry().countDown();
			}
		});
	}

	private void addShutdownHooks() {
		// The hook calls shutdown(), whose shuttingDown guard makes it a no-op if shutdown already
		// ran.
		Runtime.getRuntime().addShutdownHook(new Thread(this::shutdown));
	}

	/**
	 * Warns when the configured BridgeGate memory cap is under 75% of the JVM maximum, both in
	 * units of 1,000,000 bytes. Example: a cap of 2,000,000,000 and a JVM maximum of 4,000,000,000
	 * give 2000 and 4000, i.e. 50%, which triggers the warning.
	 */
	private void checkMemoryUsage() {
		try {
			Long bgMaxMem = BridgeGateController.getInstance().getMaxMemoryUseAllowed() / 1000000;
			Long jvmMaxMem = Runtime.getRuntime().maxMemory() / 1000000;
			int percentage = (int) ((bgMaxMem.longValue() * 100.0) / jvmMaxMem.longValue());
			if (percentage < 75) {
				StringBuilder sb = new StringBuilder();
				sb.append("\n\n***********************************************************\n");
				DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("WRN_BG_MAXMEM_PERCENT_OF_JVM_MAXMEM"),
						Integer.toString(percentage),
						Long.toString(jvmMaxMem.longValue()),
						Long.toString(bgMaxMem.longValue()));
				sb.append(dt.getText());
				sb.append("\n\n***********************************************************\n");
				Log.warn(this.getClass(), sb.toString());
			}
		} catch (Exception ex) {
			Log.debug(this.getClass(), "", ex);
		}
	}

    /**
     * Scheduled job that reloads the stats cache kept by SystemManager.
     */
    public static class ReloadStatsCache implements Runnable {
        @Override
        public void run() {
            SystemManager.reloadStatsCache();
        }
    }

	/**
	 * Re-runs scheduler placement whenever a member joins or leaves the cluster.
	 */
	public class SchedulerListener implements ClusterListener<Member> {
		@Override
		public void onJoin(Member newMember) {
			BridgeGateLoadBalancePolicy.this.checkScheduler();
		}

		@Override
		public void onLeave(Member member) {
			BridgeGateLoadBalancePolicy.this.checkScheduler();
		}
	}

	/**
	 * Returns null when no scheduler can be reached or the lookup throws; a null scheduler shows
	 * up as an exception that is logged here.
	 */
	public HashMap getSchedules() {
        HashMap sch = null;
        try {
	        sch = getScheduleEJB().getScheduleMap();
        } catch (Exception ex) {
            Log.exception(getClass(), ex);
        }
        return sch;
    }

    /**
     * Returns null when getScheduleEJB finds no scheduler or the call fails.
     */
    public ArrayList getSystemSchedules() {
        ArrayList sch = null;
        try {
            IScheduler theSched = getScheduleEJB();
            if ( theSched != null) {
                sch = theSched.getSystemSchedules();
            }
        } catch (Exception ex) {
            Log.exception(getClass(), ex);
        }
        return sch;
    }

	/**
	 * Walks the cluster stats and returns the scheduler handle of the first server that is not
	 * skipped. When none is found it re-runs placement and retries through recursion, bounded by
	 * attemptsToRetrieveScheduler. Every server is skipped on a proxy node.
	 */
	public IScheduler getScheduleEJB() {
		for (ServerLoadStats curServ : SystemManager.getServerClusterStats()) {
			try {
                /*
                 * if current server is inactive then check if there is any other server with Scheduler started
                 * and can be used here
                 */
				if (BridgeGateController.isBGProxy || (!curServ.isActive() && !BridgeGateController.isBridgeGateSchedulerEnabled() && !curServ.isSchedulerRunning() && !BridgeGateController.isBridgeGateSchedulerForceDisabled())) {
					Log.debug(getClass(), "BridgeGate Scheduler is disabled on BridgeGate Server (Name/Ip): " + curServ.getName() + "/" + curServ.getIpAddress());
					continue;
				}
				Log.debug(getClass(), "Retrieving BridgeGate Scheduler from (Name/Ip): " + curServ.getName() + "/" + curServ.getIpAddress());
				// The first server not skipped decides the result: an absent handle returns null
				// without trying later servers; only an exception moves on to the next server.
				return SystemManager.getSchedulerEJB(curServ).orNull();
			} catch (Exception ex) {
				Log.info(getClass(), "***************************************************************************************************************************************************************");
				Log.info(getClass(), "Could not retrieve ScheduleEJB from BridgeGate Server (name/ip address/url) :" + curServ.getName() + "/" + curServ.getIpAddress() + "/" + curServ.getURL());
				Log.info(getClass(), "***************************************************************************************************************************************************************");
			}
		}

		Log.info(getClass(), "getScheduleEJB - A BridgeGate Scheduler could not be found. Checking cluster for active server to run Scheduler.");
		// Starting from 0, four recursive retries run (counter 1 to 4). The fifth pass sleeps 10
		// seconds, resets the counter, then leaves it at 1 and returns null.
		if(attemptsToRetrieveScheduler <= 3) {
			// count the attempt before retrying so the retries are bounded
			attemptsToRetrieveScheduler++;
			checkScheduler();
			return getScheduleEJB();
		} else {
			try {
				Thread.sleep(10000);
			} catch(Exception ex) {}
			attemptsToRetrieveScheduler = 0;
		}

		attemptsToRetrieveScheduler++;

		return null;
	}


	/**
	 * Acts only on the cluster master. It sorts active servers by SchedulerOrdering and chooses
	 * one target. It stops the scheduler on every other server that reports it running, then
	 * starts it on the target. With no target, all running schedulers are stopped.
	 */
	private void checkScheduler() {
		if (SystemManager.isMaster()) {
			Log.debug(getClass(),"Running scheduler check");
			List<ServerLoadStats> servers = FluentIterable.from(SystemManager.activeServers()).toSortedList(SchedulerOrdering);
			Log.debug(getClass(),"Found " + servers.size() + " servers");

			// FluentIterable is lazy, so first() stops querying members once one non-proxy server
			// confirms that its scheduler is enabled.
			Optional<ServerLoadStats> targetFirst = FluentIterable.from(servers).filter(server -> !server.isBGProxyServer()).transformAndConcat(new Function<ServerLoadStats, Iterable<ServerLoadStats>>() {
				public Iterable<ServerLoadStats> apply(ServerLoadStats stats) {
					Optional<Member> mOpt = SystemManager.getCluster().getMember(stats);
					if (!stats.isBGProxyServer() && mOpt.isPresent()) {
						Future<Boolean> bool = SystemManager.getCluster().runOnServer(mOpt.get(), new SchedulerEnabled());
						try {
							// Each member gets at most one second to answer; a timeout or error
							// counts as not enabled.
							if (bool.get(1, TimeUnit.SECONDS)) {
								return ImmutableList.of(stats);
							} else {
								return ImmutableList.of();
							}
						} catch (InterruptedException | ExecutionException | TimeoutException e) {
							Log.debug(getClass(), "Could not determine scheduler enabled", e);
							return ImmutableList.of();
						}
					}
					return ImmutableList.of();
				}
			}).first();
			// A preferred-primary server with a live cluster member is also looked up, in the same
			// sort order.
			Optional<ServerLoadStats> preferredTarget = FluentIterable.from(servers).filter(server -> {
				return server.isPreferredPrimary() && SystemManager.getCluster().getMember(server) != null && SystemManager.getCluster().getMember(server).isPresent();
			}).first();

			// The preferred server replaces the first enabled server only when an enabled server
			// was found and the two are different objects.
			if (preferredTarget.isPresent() && preferredTarget.get() != null && targetFirst.isPresent() && preferredTarget.get() != targetFirst.get()) {
				targetFirst = Optional.of(preferredTarget.get());
			}
			final Optional<ServerLoadStats> target = targetFirst;
			Log.debug(getClass(),"Found target " + target);

			// stop all other servers
			try {
				// Errors while stopping are ignored so that the target is still started.
				stopScheduler(FluentIterable.from(servers).filter(isSchedulerRunning).filter(new com.google.common.base.Predicate<ServerLoadStats>() {
					@Override
					public boolean apply(@Nullable ServerLoadStats stats) {
						return !target.isPresent() || target.get() != stats;
					}
				}).toList());
			} catch (Exception ex) {

			}
			// Both loops run at most once: there is no target or member when the Optional is
			// absent.
			for (ServerLoadStats tgt : target.asSet()) {
				for (Member targetMember : SystemManager.getCluster().getMember(tgt).asSet()) {
					// start desired server
					try {
						startScheduler(targetMember);
					} catch (RemoteException e) {
						Log.debug(getClass(), "Could not start scheduler on " + tgt.getName(), e);
					}
				}
			}
		}
	}

	/**
	 * Asks each listed server's scheduler to stop its local scheduler. Null lists and entries are
	 * ignored, and unreachable servers are logged and skipped, so one failure does not prevent the
	 * rest.
	 */
	private void stopScheduler(List<ServerLoadStats> servers) {
		if (servers != null) {
			for (ServerLoadStats server : servers) {
				if (server != null) {
					try {
						for (IScheduler scheduler : SystemManager.getSchedulerEJB(server)) {
							try {
								if (scheduler != null) {
									scheduler.stopLocalBridgeGateScheduler();
								}
							} catch (RemoteException e) {
								Log.warn(getClass(), "Could not stop scheduler on " + server.getIpAddress());
								Log.debug(getClass(), () -> e);
							}
						}
					} catch (Exception e) {
						Log.warn(getClass(), "Trying to stop scheduler on " + server.getIpAddress() + " but remote server not reachable");
						Log.debug(getClass(), () -> e);
					}
				}
			}
		}
	}

	/**
	 * Starts the scheduler through every handle returned for the member; a RemoteException stops
	 * at the first failing handle.
	 */
	void startScheduler(Member member) throws RemoteException {
		for (IScheduler proxy : SystemManager.getSchedulerEJB(member)) {
			proxy.startBridgeGateScheduler();
		}
	}

	/**
	 * Periodic job that rewrites this node's ServerLoadStats in the cluster with current memory,
	 * scheduler, thread and traffic figures.
	 */
	public static class UpdateStats implements Runnable {
        private static Function<ServerLoadStats, ServerLoadStats> updateServerLoadStats = new Function<ServerLoadStats, ServerLoadStats>() {
            @Override
            @Nullable
            public ServerLoadStats apply(@Nullable ServerLoadStats input) {
                Log.debug(getClass(), "Updating server stats");
                if (input == null) {
                    return null;
                }
                // Works on a copy, so the input entry is left as it was.
                ServerLoadStats update = input.copy();
                // Keeps the later of the stored start time and this JVM's start time, so a
                // restarted node reports its new start.
                if (bgServerStartTime > update.getServerStartTime()) {
                    update.setServerStartTime(bgServerStartTime);
                }
                // A proxy reports no scheduler, zero threads and traffic, and the current time as
                // its last call.
                boolean isBGProxy = BridgeGateController.isBGProxy;
				update.setBGProxyServer(isBGProxy);
                /*
                 * Set this server's total and free memory
                 */
                update.setTotalMemory(Runtime.getRuntime().totalMemory());
                update.setFreeMemory(Runtime.getRuntime().freeMemory());
                update.setOperationSystem(BridgeGateController.getOperatingSystemInfo());
                update.setSchedulerRunning(isBGProxy ? false : Scheduler.isRunning());
                update.setSchedulerThreadCount(isBGProxy ? 0 : Scheduler.getSchedulerThreadCount());

                update.setThreadCount(isBGProxy ? new AtomicLong(0) : SystemManager.getThreadCount());
                update.setLastTime(isBGProxy ? System.currentTimeMillis() : SystemManager.getLastTimeCalled());
                update.setTransactionCount(isBGProxy ? 0 : SystemManager.getTransactionCount());
                update.setInboundTotalSize(isBGProxy ? 0 : SystemManager.getInboundDataSize());
                update.setOutboundTotalSize(isBGProxy ? 0 : SystemManager.getOutboundDataSize());
                update.updateServerUpTime();
                update.updateLicensesInfo();
                return update;
            }
        };

        private static Callable<ServerLoadStats> mapServerLoadStats = new Callable<ServerLoadStats>() {
            @Override
            public ServerLoadStats call() throws Exception {
                // The cluster applies updateServerLoadStats to this node's entry.
                return SystemManager.getCluster().mapServerLoadStats(updateServerLoadStats);
            }
        };

        @Override
        public void run() {
            // The mapping is attempted up to three times.
            CallableUtil.retry(3, mapServerLoadStats);
        }
    }

	/**
	 * Runs once, guarded by shuttingDown. It optionally mails a stop notice, marks the server
	 * inactive so both main loops exit, stops the shared executors, runs ShutdownHooks, closes
	 * server-only resources on non-proxy nodes, and leaves the cluster.
	 */
	public void shutdown() {
		if (!shuttingDown.getAndSet(true)) {
			try {
				if (BridgeGateController.getInstance().isServerMode() && BridgeGateController.isStartStopNotify) {
					Log.info(getClass(), "******************     Sending Shutdown email.     ********************");
					// A short pause after the mail is sent before teardown continues.
					if (sendStartStopEmail("STOP_BG_SERV")) {
						Thread.sleep(100);
					}
				}
			} catch (Throwable t) {
			}
			// Marking the server inactive first lets the main loop and other checks of
			// isServerActive wind down during teardown.
			BridgeGateController.setServerActive(false);
			ConcurrentUtil.shutdown();
			new ShutdownHooks().run();

			// Proxy nodes never start these components, so they are skipped there.
			if (!BridgeGateController.isBGProxy) {
				JMSManager.getInstance().unregisterAll();
                RealTimeManager.closeAllFileListeners();
                BAMManager.stopInstance();
                MemoryManager.shutdown();
                DBSQLQueue.shutdown();
                DBPool.shutdown();
                AS2Manager.shutdown();
			}
			SystemManager.leaveCluster();
			Log.info(getClass(), "BridgeGate shutdown completed");
		}
	}

	/**
	 * Allows shutting down BridgeGate.
	 */
	private static class ShutdownHooks implements Runnable {
		/**
		 * Stops monitors and loaders, then, on non-proxy nodes, rolls back open transactions
		 * before stopping the scheduler and managers, and finally leaves the cluster. Each step
		 * has its own empty catch so one failure does not skip the rest.
		 */
		@Override
		public void run() {
			Log.info(this.getClass(), "******************System Requested to shutdown BridgeGate.*************");

			try {
				Log.info(this.getClass(), "******************Shutting Down SiteMonitor.********************");
				SiteMonitor.getInstance(false).shutdown();
			} catch (Throwable t) {
			}
			try {
				Log.info(this.getClass(), "******************Shutting Down LatestServicePackLocationLoader.********************");
				LatestServicePackLocationLoader.shutdown();
			} catch (Throwable t) {
			}
			try {
				Log.info(this.getClass(), "******************Shutting Down UserCancelChecker.********************");
				ActiveThreads.UserCancelChecker.shutdown();
			} catch (Throwable t) {
			}
			try {
				Log.info(this.getClass(), "******************Shutting Down TransactionStatsLogger.********************");
				ActiveThreads.TransactionStatsLogger.shutdown();
			} catch (Throwable t) {
			}
			if (!BridgeGateController.isBGProxy) {
				try {
					Log.info(this.getClass(), "******************Shutting Down Background Processes charting.********************");
					Collector.shutdownGatherer();
				} catch (Throwable t) {
				}
				// Rollback runs before the scheduler is stopped.
				try {
					Log.info(this.getClass(), "******************Starting Rollback of ALL transactions.*************");
					ActiveThreads.rollbackAllTransactions();
					Log.info(this.getClass(), "******************Completed Rollback of all transactions.********************");
				} catch (Throwable t) {
				}
				try {
					Log.info(this.getClass(), "******************Shutting Down WfGroupMapLoader.********************");
					WfGroupMapLoader.shutdown();
				} catch (Throwable t) {
				}
				try {
					Log.info(this.getClass(), "******************Shutting Down ActiveStatsManager.********************");
					BridgeGateController.getActiveThreads();
					ActiveThreads.shutdownActiveStatsManager();
				} catch (Throwable t) {
				}
				try {
					// Repeated before several steps so the server stays marked inactive throughout
					// teardown.
					BridgeGateController.setServerActive(false);
					Log.info(this.getClass(), "******************Shutting Down Scheduler.********************");
					Scheduler.stopInstance();
					SchedulerThreadQueue.shutdown();
				} catch (Throwable t) {
				}
				try {
					BridgeGateController.setServerActive(false);
					Log.info(this.getClass(), "******************Shutting Down ConnectionStatsMonitor.********************");
					ConnectionStatsMonitor.stopInstance();
				} catch (Throwable t) {
				}
				try {
					BridgeGateController.setServerActive(false);
					Log.info(this.getClass(), "******************Shutting Down GetDataEventConsumer.********************");
					GetDataEventConsumer.getInstance().stopInstance();
				} catch (Throwable t) {
				}
				try {
					BridgeGateController.setServerActive(false);
					Log.info(this.getClass(), "******************Shutting Down ArchiveableDataManager.********************");
					ArchiveableDataManager.shutdown();
				} catch (Throwable t) {
				}
				try {
					Log.info(this.getClass(), "******************Shutting Down QOSManager.********************");
					QOSManager.getInstance().shutdown();
				} catch (Throwable t) {
				}
			}

			// Runs in proxy and full mode alike; shutdown() calls leaveCluster again after this.
			try {
				BridgeGateController.setServerActive(false);
				Log.info(this.getClass(), "******************     Leaving Cluster.     ********************");
				SystemManager.leaveCluster();
			} catch (Throwable t) {
			}
		}
	}

	/**
	 * Builds and mails a start or stop notice to the sysadmin address when start/stop notification
	 * is on. The type is a localized-text key used for both subject and body. Every path,
	 * including errors, returns true.
	 */
	private static boolean sendStartStopEmail(String type) {
		try {
			if (BridgeGateController.isStartStopNotify) {
				DateTime now = new DateTime();
				String subject = null;
				String body = null;
				if (type != null && !type.isEmpty()) {
					String aliasName = BridgeGateController.getInstance().getAliasName();
					String hostName = InetAddress.getLocalHost().getHostName();
					List<InetAddress> ip;
					try {
						// If the host name cannot be resolved, the node's local network addresses
						// are listed instead.
						ip = Arrays.asList(InetAddress.getAllByName(hostName));
					} catch (UnknownHostException e) {
						ip = FluentIterable.from(NetworkInfo.localAddresses()).toList();
					}
					String IPs = CollectionUtil.mkString(ip, " ");
					subject = LocalizedText.getLocalizedString(type);
					subject += " on " + IPs + " (" + aliasName + ")";

					body = LocalizedText.getLocalizedString(type);
					// The body is timestamped to the millisecond and followed by version, memory,
					// license and JVM/system properties.
					body += " at " + DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss:SSS").print(now);
					body += "\r\n\r\nThis message was sent from " + IPs + " (" + aliasName + ")"
							+ "\r\n\tBridgeGate Version=" + Version.getVersionBuild()
							+ "\r\n\tTotal Memory = " + TextUtil.formatMemorySizeString(Runtime.getRuntime().totalMemory())
							+ "\r\n\tMax Memory   = " + TextUtil.formatMemorySizeString(Runtime.getRuntime().maxMemory())
							+ "\r\n\tUsed Memory   = " + TextUtil.formatMemorySizeString(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())
							+ "\r\n\tFree Memory  = " + TextUtil.formatMemorySizeString(Runtime.getRuntime().freeMemory())
							+ "\r\n\tLicense Info = " + Ldtr.getLicDetails()
							+ "\r\n\tBG Login Server=" + BridgeGateController.loginServer
							+ "\r\n\tjava.runtime.version=" + System.getProperty("java.runtime.version")
							+ "\r\n\tfile.encoding=" + System.getProperty("file.encoding")
							+ "\r\n\tuser.language=" + System.getProperty("user.language")
							+ "\r\n\tuser.timezone=" + System.getProperty("user.timezone")
							+ "\r\n\tos.version=" + System.getProperty("os.version")
							+ "\r\n\tos.name=" + System.getProperty("os.name")
							+ "\r\n\tsun.cpu.isalist=" + System.getProperty("sun.cpu.isalist")
							+ "\r\n\tuser.home=" + System.getProperty("user.home")
							+ "\r\n\tBG Client=" + BridgeGateController.client
							+ "\r\n\tBRIDGEGATE_ROOT=" + System.getProperty("BRIDGEGATE_ROOT")
							+ "\r\n";
					Log.info(BridgeGateLoadBalancePolicy.class, "sendStartStopEmail() subject:" + subject + " body:" + body);
				}
				// With a null or empty type, subject and body stay null and no mail is sent.
				if (subject != null && body != null) {
					BridgeGateController.sendEmail(subject, body, BridgeGateController.getInstance().getSysAdminEmail());
				}
			}
		} catch (Exception ex) {
			Log.info(BridgeGateLoadBalancePolicy.class, "sendStartStopEmail() error:" + ex.getMessage());
		}
		return true;
	}

	/**
	 * True once any main loop has completed a pass.
	 */
	public static boolean isBGLoadBalanceUp() {
		return bgLoadBalanceUp;
	}

	/**
	 * Serializable task sent to a cluster member and evaluated there, so it reports that member's
	 * own setting: scheduler enabled, not force-disabled, and not a proxy.
	 */
	private static class SchedulerEnabled implements Callable<Boolean>, Serializable {
		public static final long serialVersionUID = 151214L;

		@Override
		public Boolean call() throws Exception {
			return BridgeGateController.isBridgeGateSchedulerEnabled() && !BridgeGateController.isBridgeGateSchedulerForceDisabled() && !BridgeGateController.isBGProxy;
		}
	}

	/**
	 * Pairs a server's cluster stats with its real-time stats for loadBalancePolicy and
	 * exceedsMax.
	 */
	public static class LoadBalanceData {
		public final ServerLoadStats server;
		public final RealTimeStats stats;

		public LoadBalanceData(ServerLoadStats server, RealTimeStats stats) {
			this.server = server;
			this.stats = stats;
		}

		@Override
		public String toString() {
			return MoreObjects.toStringHelper(this)
					.add("server", server)
					.add("stats", stats)
					.toString();
		}
	}
}
