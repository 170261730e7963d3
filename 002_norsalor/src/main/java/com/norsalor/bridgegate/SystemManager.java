/*
 * Static hub for this node's view of a Hazelcast-based cluster. It joins the cluster lazily
 * through getCluster, which the cluster methods call, and leaves or rejoins under clusterLock.
 * Server load stats are cached per member socket address in loadStatsCache. Real-time stats
 * futures fetched from all members feed getBestServer's load-balancing choice, which picks the
 * member behind the workflow and file proxies. Small Serializable Callables are shipped to members
 * to read or update shared FTP, SSH and AS2 stats maps, FTP users, cloud history, active-thread
 * snapshots and cached tokens. It also keeps local counters and an in-memory table of HTTP session
 * activity that a daemon thread prunes after 30 idle minutes.
 */
package com.norsalor.bridgegate;

import static com.google.common.base.Predicates.and;
import static com.google.common.base.Predicates.not;
import static com.google.common.collect.FluentIterable.from;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.hazelcast.cluster.Member;
import com.hazelcast.map.IMap;
import com.norsalor.bridgegate.accountMgt.User;
import com.norsalor.bridgegate.cache.AccountCache;
import com.norsalor.bridgegate.cloud.CloudFileHistory;
import com.norsalor.bridgegate.cloud.CloudHistoryItem;
import com.norsalor.bridgegate.cluster.Cluster;
import com.norsalor.bridgegate.cluster.ClusterManager;
import com.norsalor.bridgegate.cluster.ClusterType;
import com.norsalor.bridgegate.cluster.EventHandler;
import com.norsalor.bridgegate.cluster.proxy.FileProxy;
import com.norsalor.bridgegate.cluster.proxy.SchedulerProxy;
import com.norsalor.bridgegate.cluster.proxy.SystemProxy;
import com.norsalor.bridgegate.cluster.proxy.WorkflowProxy;
import com.norsalor.bridgegate.clustering.BridgeGateLoadBalancePolicy;
import com.norsalor.bridgegate.clustering.BridgeGateLoadBalancePolicy.LoadBalanceData;
import com.norsalor.bridgegate.clustering.GetRealTimeStats;
import com.norsalor.bridgegate.clustering.RealTimeStats;
import com.norsalor.bridgegate.clustering.ServerLoadStats;
import com.norsalor.bridgegate.clustering.as2.AS2MessageStats;
import com.norsalor.bridgegate.clustering.as2.AS2Stats;
import com.norsalor.bridgegate.clustering.ftp.FtpStats;
import com.norsalor.bridgegate.data.Either;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.data.Some;
import com.norsalor.bridgegate.db.AdminPersister;
import com.norsalor.bridgegate.db.BridgegatePersister;
import com.norsalor.bridgegate.db.CloudPersister;
import com.norsalor.bridgegate.ejb.file.IFile;
import com.norsalor.bridgegate.ejb.scheduler.IScheduler;
import com.norsalor.bridgegate.ejb.system.ISystem;
import com.norsalor.bridgegate.ejb.workflow.IBridgeGateWorkFlow;
import com.norsalor.bridgegate.events.ActvTxnStopAllWorkflowProcessingActionEvent;
import com.norsalor.bridgegate.events.BridgeGateEvent;
import com.norsalor.bridgegate.events.ClusterEvent;
import com.norsalor.bridgegate.events.WorkflowCancelEvent;
import com.norsalor.bridgegate.events.publisher.BridgeGateRemoteEventPublisher;
import com.norsalor.bridgegate.exceptions.BridgeGateClusterException;
import com.norsalor.bridgegate.function.Function;
import com.norsalor.bridgegate.function.Functions;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.threadqueue.ActiveThreads;
import com.norsalor.util.CallableUtil;
import com.norsalor.util.CollectionUtil;
import com.norsalor.util.ConcurrentUtil;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;

import java.io.Serializable;
import java.io.StringWriter;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Duration;

/**
 * Provides static access to information about the servers running in the cluster and the cluster itself.
 */
public class SystemManager {
	
	/**
	 * Count of in-progress threads, kept by addThreadCount and deleteThreadCount. setThreadCount
	 * can swap in a different AtomicLong, so callers that kept the one returned by getThreadCount
	 * then hold a stale counter.
	 */
	private static AtomicLong threadCount = new AtomicLong(0);
	/**
	 * Running total of transactions, raised by one on each addTransactionCount call.
	 */
	private static AtomicLong transactionCount = new AtomicLong(0);
	/**
	 * Running byte totals fed by addInboundTotalSize and addOutboundTotalSize. A negative argument
	 * lowers them, since addAndGet applies it as given.
	 */
	private static AtomicLong inboundDataSize = new AtomicLong(0);
	private static AtomicLong outboundDataSize = new AtomicLong(0);
	/**
	 * Millisecond timestamp of the latest thread start. It is volatile so reads from other threads
	 * see the newest write without locking.
	 */
	private static volatile long lastTimeCalled = 0;
	
	/**
	 * Transaction count recorded at the last stats save. This class only stores it for whoever
	 * calls the getter and setter.
	 */
	private static AtomicLong statsSaveLastTransactionCount = new AtomicLong(0);

	/**
	 * HTTP session activity keyed by sessionId-area-user. Each inner map holds USER, IP, HOSTNAME,
	 * ACCOUNT, PORTAL_AREA, API_COUNT (an AtomicLong), LAST_URI and LAST_ACCESSED (epoch millis).
	 * Entries stay until the purge thread removes them.
	 */
	private static ConcurrentHashMap<String, ConcurrentHashMap<String, Object>> httpSessionsStats = new ConcurrentHashMap<String, ConcurrentHashMap<String, Object>>();

	/**
	 * Set by a successful join and cleared by clusterShutdownHandler. leaveCluster keeps it, so
	 * hasJoinedCluster stays true after a plain leave until the next join replaces it.
	 */
	private static ClusterManager clusterManager      = null;
	/**
	 * Passed to ClusterManager.factory on each join, so a change only takes effect the next time
	 * getCluster has to connect.
	 */
	public static ClusterType  clusterType          = ClusterType.CLUSTER;
	/**
	 * Serializes joining and leaving. It is a ReentrantLock, so the leaveCluster call made from
	 * joinCluster while getCluster already holds it does not block its own thread.
	 */
	private static Lock        clusterLock          = new ReentrantLock();
	/**
	 * Volatile so getCluster's unlocked fast path sees a cluster published by another thread's
	 * join.
	 */
	private static volatile Cluster cluster         = null;

	/**
	 * Extracts each server's weight from its load stats.
	 */
	private static Function<ServerLoadStats, Double> getServerWeight = new Function<ServerLoadStats, Double>() {
		@Override
		public Double apply(ServerLoadStats input) {
			return input.getServerWeight();
		}
	};

	/**
	 * Looks a member's stats up in loadStatsCache by socket address. A failed load is logged and
	 * turned into None instead of an exception.
	 */
	private static Function<Member, Option<ServerLoadStats>> getServerLoadStats = new Function<Member, Option<ServerLoadStats>>() {
		@Override
		public Option<ServerLoadStats> apply(Member input) {
			try {
				return loadStatsCache.get(input.getSocketAddress());
			} catch (ExecutionException e) {
				Log.warn(SystemManager.class, "Could not retrieve server load stats for " + input);
				return None.of();
			}
		}
	};
	
	/**
	 * True between a successful join and the next leave or shutdown. leaveCluster uses getAndSet
	 * on it, so only one caller performs the leave.
	 */
	private static AtomicBoolean activeCluster = new AtomicBoolean(false);
	/**
	 * Registered on each newly joined cluster. On shutdown it clears the flag and both references
	 * under clusterLock, so the next getCluster call finds no usable cluster and joins again.
	 */
	private static final Runnable clusterShutdownHandler = () -> {
		try {
			activeCluster.getAndSet(false);
			clusterLock.lock();
			cluster = null;
			clusterManager = null;
		} finally {
			clusterLock.unlock();
		}
	};
	
	/**
	 * No expiry or size bound is configured, so each address keeps its stats until it is
	 * invalidated or refreshed. The loader asks the cluster, joining first if needed. A loader
	 * failure reaches callers wrapped in an ExecutionException and is not cached by Guava.
	 */
	protected static LoadingCache<InetSocketAddress, Option<ServerLoadStats>> loadStatsCache = CacheBuilder.newBuilder().build(
			new CacheLoader<InetSocketAddress, Option<ServerLoadStats>>() {
				public Option<ServerLoadStats> load(InetSocketAddress key) throws InterruptedException, ExecutionException {
					return Option.of(getCluster().getServerLoadStats(key));
				}
			});
	
	/**
	 * Filters reused by the lookup methods. isServer accepts any server that is not a failover
	 * server.
	 */
	public static Predicate<ServerLoadStats> isActive = input -> input.isActive();
	/**
	 * Reads the active flag from the stats held inside LoadBalanceData. The assert only fires when
	 * assertions are enabled.
	 */
	public static Predicate<LoadBalanceData> isServerActive = input -> { assert input != null; return input.server.isActive(); };
	public static Predicate<ServerLoadStats> isScheduler = input -> input.isSchedulerRunning();
	public static Predicate<ServerLoadStats> isFailover = input -> input.isFailOverServer();
	public static Predicate<ServerLoadStats> isBGProxy = input -> input.isBGProxyServer();
	public static Predicate<Member> isLocal = input -> input.localMember();
	public static Predicate<ServerLoadStats> isServer = not(isFailover);
	
	/**
	 * Pairs a member's cached load stats with its real-time stats, waiting at most 500 ms for the
	 * future. A failure or timeout is logged, drops the member's cache entry so its stats are
	 * reloaded next time, and returns None, which getBestServer filters out.
	 */
	static Function<Entry<Member, Future<RealTimeStats>>, Option<LoadBalanceData>> toLoadBalanceData = entry -> {
		Option<LoadBalanceData> dataOpt = None.of();
		try {
			for (ServerLoadStats stats: loadStatsCache.get(entry.getKey().getSocketAddress())) { 
				LoadBalanceData data = new LoadBalanceData(stats, entry.getValue().get(500, TimeUnit.MILLISECONDS));
				dataOpt = Some.of(data);
			}
		} catch (ExecutionException | InterruptedException | TimeoutException e) {
			Log.info(SystemManager.class, MessageFormat.format("Could not retrieve runtime data for {0} ({1})", entry.getKey(), e.getMessage() ));
			loadStatsCache.invalidate(entry.getKey().getSocketAddress());
		}
		return dataOpt;
	};
	
	/**
	 * cachedRealTimeStats holds the futures from one GetRealTimeStats run on all members.
	 * getBestServer fills it once and refreshCachedRealTimeStats replaces it, both under this
	 * lock. Completed futures keep their value, so load figures stay as of the last run.
	 */
	private static final Object lockCachedRealTimeStats = new Object(); 
	private static Map<Member, Future<RealTimeStats>> cachedRealTimeStats = null;
	
	/**
	 * Maps a member to its socket address.
	 */
	private static final Function<Member, InetSocketAddress> getSocketAddress = new Function<Member, InetSocketAddress>() {
		public InetSocketAddress apply(Member from) {
			return from.getSocketAddress();
		}
	};
	
	/**
	 * Records one HTTP request against its session entry. A null user becomes "", so session "s1"
	 * in area "BridgeGateHTTP" with no user gets the key "s1-BridgeGateHTTP-". Any error is logged
	 * and not thrown to the caller.
	 */
	public static void addHttpSessionsStats(String sessionId, String area, String lastURI, String ip, String hostname, String user, String acc) {
		try {
			if (user == null)
				user = "";

			String sessKey = sessionId + "-" + area + "-" + user;

			// A new key starts with an empty map that the steps below fill in.
			ConcurrentHashMap<String, Object> sess = httpSessionsStats.get(sessKey);
			if (sess == null) {
				sess = new ConcurrentHashMap<String, Object>();
				httpSessionsStats.put(sessKey, sess);
			}

			// USER, ACCOUNT and LAST_URI are written only while empty, so the first non-empty
			// value seen for a session sticks. IP, HOSTNAME and PORTAL_AREA are overwritten on
			// each call.
			if (sess.get("USER") == null || sess.get("USER").toString().length() == 0) {
				sess.put("USER", Optional.ofNullable(user).orElse(""));			
			}
			sess.put("IP", Optional.ofNullable(ip).orElse(""));	
			sess.put("HOSTNAME", Optional.ofNullable(hostname).orElse(""));	
			if (sess.get("ACCOUNT") == null || sess.get("ACCOUNT").toString().length() == 0) {
				sess.put("ACCOUNT", Optional.ofNullable(acc).orElse(""));	
			}
			sess.put("PORTAL_AREA", Optional.ofNullable(area).orElse(""));	

			// API_COUNT starts at 1 on the first request and increments after that; three calls
			// leave it at 3.
			if (sess.get("API_COUNT") == null) {
				sess.put("API_COUNT", new AtomicLong(1));
			} else {
				((AtomicLong)sess.get("API_COUNT")).incrementAndGet();			
			}
			
			if (sess.get("LAST_URI") == null || sess.get("LAST_URI").toString().length() == 0) {
				sess.put("LAST_URI", Optional.ofNullable(lastURI).orElse(""));
			}
			
			// The purge thread compares this timestamp against a 30-minute idle limit.
			sess.put("LAST_ACCESSED", System.currentTimeMillis());	
			
		}catch (Throwable t) {
			Log.error(SystemManager.class, "Error adding HTTP Session: ", t);
		}
	}
	
	public static HashMap<String, HashMap<String, Long>> getHttpSessionsStatsByArea() {
		HashMap<String, HashMap<String, Long>> retMap = new HashMap<>();

		try {
			DateTimeFormatter.ofPattern("hh:mm:ss");
			
			for (ConcurrentHashMap<String, Object> sess: httpSessionsStats.values()) {
				String area = (String)sess.get("PORTAL_AREA");				
				AtomicLong apiCnt = (AtomicLong)sess.get("API_COUNT");
				long addApi = 1;
				if (apiCnt != null) {
					addApi = apiCnt.getPlain();
				}
				HashMap<String, Long> areaMp = retMap.get(area);				
				if (areaMp == null) {
					areaMp = new HashMap<String, Long>();
					retMap.put(area, areaMp);
				}

				Long currentCnt = areaMp.get("API_COUNT");
				if (currentCnt == null) {
					currentCnt = 0L;
				}
				areaMp.put("API_COUNT", addApi + currentCnt);				

				String ip = (String)sess.get("IP");
				if (ip == null) {
					ip = "UNKNOWN";
				}

				// For the BridgeGateHTTP area the row key also carries the session's last URI,
				// joined by an HTML line break and spaces for display. One IP can therefore
				// produce several rows.
				if (area.equals("BridgeGateHTTP")) {
					ip += "<br>&nbsp;&nbsp;" + (String)sess.get("LAST_URI");
				}

				currentCnt = retMap.get(area).get(ip);
				if (currentCnt == null) {
					currentCnt = 0L;
				}

				// Sessions with the same row key in an area add up, as the area-wide API_COUNT row
				// does above.
				areaMp.put(ip, addApi + currentCnt);		
			}
		}catch (Throwable t) {
			Log.error(SystemManager.class, "Error getting HTTP Session stats: ", t);
		}

		return retMap;

	}
	
	/**
	 * Merges sessions per non-empty USER. The first session is copied as is. For each later one
	 * the copy is cloned, API_COUNT becomes the sum (4 + 6 = 10), and LAST_URI, PORTAL_AREA and IP
	 * are taken from the later session when its LAST_ACCESSED is newer.
	 */
	public static HashMap<String, HashMap<String, Object>> getHttpSessionsStatsByUser() {
		HashMap<String, HashMap<String, Object>> retMap = new HashMap<>();
		
		try {
			for (ConcurrentHashMap<String, Object> sess: httpSessionsStats.values()) {
				String user = (String)sess.get("USER");
				
				if (user != null && user.length() > 0) {
					HashMap<String, Object> hm = retMap.get(user);
					
					if (hm == null) {
						hm = new HashMap<String, Object>();
						hm.putAll(sess);
					} else {
						hm = (HashMap<String, Object>) hm.clone();						
						// Each later session is compared with the LAST_ACCESSED copied from the
						// first session, which this merge leaves unchanged.
						Long last = ((Long)hm.get("LAST_ACCESSED"));
						long cnt = ((AtomicLong)hm.get("API_COUNT")).get();
						
						Long last1 = (Long)sess.get("LAST_ACCESSED");
						if (last < last1) {
							if (sess.get("LAST_URI") != null)
								hm.put("LAST_URI", sess.get("LAST_URI"));
							if (sess.get("PORTAL_AREA") != null)
								hm.put("PORTAL_AREA", sess.get("PORTAL_AREA"));
							if (sess.get("IP") != null)
								hm.put("IP", (String)sess.get("IP"));
						}
						
						AtomicLong cnt1 = (AtomicLong)sess.get("API_COUNT");
						// A new AtomicLong is stored rather than adding into the existing one,
						// which the first copy shares with the live session map through putAll.
						hm.put("API_COUNT", new AtomicLong(cnt + cnt1.get()));
					}
					retMap.put(user, hm);
				}
			}	
		}catch (Throwable t) {
			Log.error(SystemManager.class, "Error getting HTTP Session stats: ", t);
		}

		return retMap;
	}
	
	/**
	 * Copies the sessions whose USER is null or empty, keyed by that user value.
	 */
	public static HashMap<String, HashMap<String, Object>> getHttpSessionsStatsNoUser() {
		HashMap<String, HashMap<String, Object>> retMap = new HashMap<>();

		try {
			for (ConcurrentHashMap<String, Object> sess: httpSessionsStats.values()) {
				String user = (String)sess.get("USER");

				if (user == null || user.length() == 0) {
					HashMap<String, Object> hm = new HashMap<String, Object>();
					hm.putAll(sess);
					retMap.put(user, hm);
				}
			}	
		}catch (Throwable t) {
			Log.error(SystemManager.class, "Error getting HTTP Session stats: ", t);
		}
		
		return retMap;
	}
	
	/**
	 * Counts session keys, so one user with two sessions or in two areas counts twice.
	 */
	public static long getHttpSessionsCount() {
		return httpSessionsStats.size();
	}
	
	/**
	 * Matches the member's IP text case-insensitively. It reads the cluster field directly and
	 * returns null, without trying to join, when there is no running cluster with members or when
	 * no member matches.
	 */
	public static Member getMemberByIp(String ipAddress) throws UnknownHostException {
		
		if (cluster == null || !cluster.isRunning() || cluster.members() == null || cluster.members().isEmpty()) return null;

		Collection<Member> members = cluster.members();

		for (Member member: members) {
			if (member.getAddress().getInetSocketAddress().getAddress().getHostAddress().equalsIgnoreCase(ipAddress))
				return member;		
		}

		return null;
	}

	/**
	 * Starts a daemon thread that every 10 seconds drops sessions idle for more than 30 minutes
	 * (1000*60*30 = 1,800,000 ms past LAST_ACCESSED). Each call starts another such thread. As a
	 * daemon, the thread does not keep the JVM alive.
	 */
	public static void startHTTPStatsPurgeMemoryThread() {
		try {
			Thread theThread = new Thread(new Runnable() {
				public void run() {
					while (true) {
						try {
							// Removing from a ConcurrentHashMap while iterating its key set is
							// allowed. The iteration is weakly consistent and may or may not see
							// sessions added meanwhile.
							for (String key: httpSessionsStats.keySet()) {
								 ConcurrentHashMap<String, Object> mp = httpSessionsStats.get(key);
								 long lastTime = (long)mp.get("LAST_ACCESSED");
								 
								 if (System.currentTimeMillis() > lastTime + (1000 * 60 * 30) ) {
									 httpSessionsStats.remove(key);			
								 }
							}

							Thread.sleep(10000);
						} catch (Throwable e) {
							Log.info(SystemManager.class, "updateFtpStats() : Could not update Ftp Stats");
							Log.debug(SystemManager.class, e);
						}
					} // End while loop
				}
			}, "SystemManager-HTTP-STATS-thread");
			
			theThread.setDaemon(true);
			theThread.start();
		} catch (final Exception e) {
			Log.info(SystemManager.class, "httpStatsPurgeMemory(): Exception");
			Log.debug(SystemManager.class, e);
		}
	}
	
	/**
	 * @return cluster instance
	 */
	public static Cluster getCluster() {
					
		// Don't bother about locking when the cluster is already running.
		if (cluster != null && cluster.isRunning() && cluster.members() != null && !cluster.members().isEmpty()) {
			Log.debug(SystemManager.class, () -> "Returning cached cluster." );
			return cluster;
		}
		
		// We have to lock in order to join the cluster.
		final long tm = System.currentTimeMillis();
		Log.debug(SystemManager.class, () -> " getCluster()  ConcurrentUtil.lock(clusterLock)." );			
		// Checks again inside the lock, because another thread may have finished joining while
		// this one waited; rejoining would discard that cluster.
		return ConcurrentUtil.lock(clusterLock, () -> {
			if (cluster != null && cluster.isRunning() && cluster.members() != null && !cluster.members().isEmpty()) {
				Log.debug(SystemManager.class, () -> "Returning cached cluster, after lock.  timing= " + (System.currentTimeMillis()-tm) );
				return cluster;
			} 
			
			Log.info(SystemManager.class, "Connecting to Hazelcast cluster as " + clusterType );
			// Each attempt joins afresh, and joinCluster first leaves any previous cluster. The
			// shutdown handler is attached to each new cluster, so an external shutdown resets the
			// fields and the next call rejoins.
			Either<? extends Exception, Cluster> result = CallableUtil.retry(100, 10L, () -> {
					clusterManager = joinCluster();
					cluster = clusterManager.getCluster();
					cluster.addShutdownHandler(clusterShutdownHandler);
					return cluster;
			});
			
			// A Left result holds the join failure. It is logged and rethrown as
			// BridgeGateClusterException.
			if (result.isLeft()){
				Exception e = result.getLeft();
				StringWriter s = new StringWriter();
				s.write("Could not connect to Hazelcast: " + e.getMessage() + "\n" );
				Log.info(SystemManager.class, s.toString()+ " timing= " + (System.currentTimeMillis()-tm));
				Log.debug(SystemManager.class, e);
				throw new BridgeGateClusterException(s.toString(), e);
			} else {
				Log.info(SystemManager.class, "Joined custer timing= " + (System.currentTimeMillis()-tm));
				// The flag is set only after success, which tells a later leaveCluster there is
				// something to leave.
				activeCluster.getAndSet(true);
				return result.getRight();
			}
		});
	}
		
	

	/**
	 * Leaves any current cluster, then creates a new manager from the controller's cluster
	 * settings and clusterType. It is called while clusterLock is held.
	 */
	private static ClusterManager joinCluster() {
		leaveCluster();
		return ClusterManager.factory(BridgeGateController.getInstance().getClusterSettings(), clusterType);			
	}
	
	/**
	 * Leave the cluster we are currently connected to.
	 */
	public static void leaveCluster() {
		// getAndSet(false) lets only the first of several concurrent callers through. It does
		// nothing when no join has succeeded.
		if (activeCluster.getAndSet(false)){
			ConcurrentUtil.lock(clusterLock, () -> {
				cluster = null;
				
				for (ClusterManager mgr: Option.of(clusterManager)){
					for (Cluster cluster: Option.of(mgr.getCluster())){
						// Shutdown handlers are cleared before leaving, so clusterShutdownHandler
						// is detached from the cluster being left.
						cluster.clearShutdownHandlers();
						cluster.leave();
					}
				}
				
				return null;
			});
		}
	}
	
	/**
	 * Ask the cluster manager to refresh BridgeGate.
	 */
	@Deprecated
	public static void refreshCluster() {
		if (clusterManager != null)
			clusterManager.refreshBridgeGate();
	}
	
	/**
	 * @return true if joined cluster
	 */
	public static boolean hasJoinedCluster(){
		// True once any join has produced a manager; a plain leave does not reset it.
		return clusterManager != null;
	}
	
	/**
	 * @return local IP Address
	 */
	public static String getLocalIPAddress() {
		try {
			Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
			
			InetAddress bestaddr = null;
			
			while (ifaces.hasMoreElements()){
				NetworkInterface iface = ifaces.nextElement();
				Enumeration<InetAddress> addresses = iface.getInetAddresses();
				
				while (addresses.hasMoreElements()){
					InetAddress addr = addresses.nextElement();
					if (addr instanceof Inet4Address){
						if (!addr.isLoopbackAddress()){
							if (bestaddr == null)
								bestaddr = addr;
							if ("eth0".equalsIgnoreCase(iface.getName()) || "en0".equalsIgnoreCase(iface.getName()))
								return addr.getHostAddress();
						}
					}
				}
			}
			
			if (bestaddr != null)
				return bestaddr.getHostAddress();
			else
				return "127.0.0.1";
			
		} catch (Exception e) {
			e.printStackTrace();
			return "127.0.0.1";
		}
	}
	
	/**
	 * @return local Hostname
	 */
	public static String getLocalHostName() {
		try {
			Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
			
			InetAddress bestaddr = null;
			
			while (ifaces.hasMoreElements()){
				NetworkInterface iface = ifaces.nextElement();
				Enumeration<InetAddress> addresses = iface.getInetAddresses();
				
				while (addresses.hasMoreElements()){
					InetAddress addr = addresses.nextElement();
					if (addr instanceof Inet4Address){
						if (!addr.isLoopbackAddress()){
							if (bestaddr == null)
								bestaddr = addr;
							if ("eth0".equalsIgnoreCase(iface.getName()) || "en0".equalsIgnoreCase(iface.getName()))
								return addr.getHostName();
						}
					}
				}
			}
			
			if (bestaddr != null)
				return bestaddr.getHostName();
			else
				return "127.0.0.1";
			
		} catch (Exception e) {
			e.printStackTrace();
			return "127.0.0.1";
		}
	}
	
	/**
	 * @return local server address
	 */
	public static InetAddress getLocalServer(){
		// Joins the cluster if needed and returns only the IP part of this member's socket
		// address.
		return getCluster().getSelf().getSocketAddress().getAddress();
	}
	
	/**
	 * @return cluster load stats on all servers (may be cached)
	 */
	protected static Iterable<ServerLoadStats> getClusterLoadStatsCached(){
		// Reads each cluster address's stats through loadStatsCache, so only addresses not yet
		// cached hit the cluster. An address whose load fails is logged, its entry is dropped and
		// it is left out of the result.
		List<ServerLoadStats> stats = Lists.newArrayList();
		
		for (InetSocketAddress addr: getCluster().addresses()){
			try {
				for (ServerLoadStats stat: loadStatsCache.get(addr))
					stats.add(stat);
			} catch (ExecutionException e) {
				Log.info(SystemManager.class, "Could not retrieve statistics for server "+addr );
				Log.debug(SystemManager.class, "Could not retrieve info for server "+addr, e );
				loadStatsCache.invalidate(addr);
			}
		}
		
		return stats;
	}
	
	/**
	 * @return cluster load stats on all servers (definitely not cached)
	 */
	protected static Iterable<ServerLoadStats> getClusterLoadStatsRealTime(){
		// Bypasses loadStatsCache and copies the cluster's current stats into a list.
		return from(getCluster().getServerLoadStats().values()).toList();
	}
	
	/**
	 * Invalidate the whole statistics cache and reload it.
	 */
	public static void refreshStatsCache() {
		// getServerLoadStats calls getClusterLoadStatsCached eagerly while building its
		// FluentIterable. Every cluster address is therefore reloaded here, even though the
		// returned lazy filter is ignored.
		loadStatsCache.invalidateAll();
		getServerLoadStats();
	}
		
	/**
	 * Force a refresh of the localhost's statistics cache.
	 */
	public static void reloadStatsCache() {
		try {
			// Guava's refresh reloads only this key. Until it completes, reads return the old
			// value, and a failed reload keeps the old value.
			loadStatsCache.refresh(getCluster().getSelf().getSocketAddress());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * @return cluster statistics from all active (but failover) servers
	 */
	public static Iterable<ServerLoadStats> getServerLoadStats() {
		// Cached stats filtered to active, non-failover servers. The filter is lazy, but the stats
		// list is rebuilt on each call.
		return from( getClusterLoadStatsCached() )
				.filter( Predicates.and(isServer, isActive));
	}
	
	/**
	 * Applies the same filter to stats read straight from the cluster.
	 */
	public static Iterable<ServerLoadStats> getServerLoadStatsRealTime() {
		return from( getClusterLoadStatsRealTime() )
				.filter( Predicates.and(isServer, isActive));
	}

	/**
	 * Resolves each server's IP text with InetAddress.getByName and returns the first server whose
	 * address equals the given one. Names that fail to resolve count as no match.
	 */
	@Deprecated
	public static Option<ServerLoadStats> getServerFromAddress(Collection<ServerLoadStats> stats, InetAddress address) {
		return Option.from(from(stats).firstMatch(new com.google.common.base.Predicate<ServerLoadStats>() {
			@Override
			public boolean apply(ServerLoadStats input) {
				try {
					assert (input != null);
					return InetAddress.getByName(input.getIpAddress()).equals(address);
				} catch (UnknownHostException e) {
					return false;
				}
			}
		}));
	}
	
	/**
	 * Finds the cluster member behind these stats; an unknown server passes null to the Member
	 * overload.
	 */
	public static Option<ISystem> getSystem(ServerLoadStats server) {
		return getSystem(getCluster().getMember(server).orNull());
	}
	
	/**
	 * Wraps the member in a remote SystemProxy. The other Member overloads below do the same with
	 * their own proxy types.
	 */
	public static Option<ISystem> getSystem(Member member) {
		return Option.of(member).map(SystemProxy::new);
	}
	
	public static Option<IFile> getFileEJB(ServerLoadStats server) {
		return getFileEJB(getCluster().getMember(server).orNull());
	}

	public static Option<IFile> getFileEJB(Member member) {
		return Option.of(member).map(FileProxy::new);
	}
	
	public static Option<IScheduler> getSchedulerEJB(ServerLoadStats server) {
		return getSchedulerEJB(getCluster().getMember(server).orNull());
	}
	
	public static Option<IScheduler> getSchedulerEJB(Member member) {
		return Option.of(member).map(SchedulerProxy::new);
	}

	public static Option<IBridgeGateWorkFlow> getWorkflowEJB(ServerLoadStats server) {
		return getWorkflowEJB(getCluster().getMember(server).orNull());
	}

	/**
	 * @return a remote workflow proxy.
	 */
	public static Option<IBridgeGateWorkFlow> getWorkflowEJB(Member member) {
		return Option.of(member).map(m -> new WorkflowProxy(m));
	}
	
	/**
	 * Publishes a cancel event on the system topic and returns without waiting for any server to
	 * act on it. The set overload sends one event covering many transactions.
	 */
	public static void sendWorkflowCancelEvent(String transactionId, String user) {
		WorkflowCancelEvent cancel = new WorkflowCancelEvent(transactionId, user);
		BridgeGateRemoteEventPublisher.getInstance().publishEvent(cancel, "topic/bridgegate/system");		
	}

	public static void sendWorkflowCancelEvent(HashSet<String> transactionIdSet, String user) {
		WorkflowCancelEvent cancel = new WorkflowCancelEvent(transactionIdSet, user);
		BridgeGateRemoteEventPublisher.getInstance().publishEvent(cancel, "topic/bridgegate/system");		
	}

	/**
	 * Returns active servers of every kind, failover included, read without the cache.
	 */
	public static Iterable<ServerLoadStats> getActiveServerClusterStatsRealTime() {
		return from( getCluster().getServerLoadStats().values() ).filter( isActive);
	}
	
	public static List<ServerLoadStats> getServerClusterStats() {
		return from( getCluster().getServerLoadStats().values() ).toList();
	}
	
	/**
	 * Returns all servers except those flagged as BG proxy servers.
	 */
	public static List<ServerLoadStats> getNonBGProxyServerClusterStats() {
		return from( getCluster().getServerLoadStats().values() ).filter( not(isBGProxy) ).toList();
	}
	
	/**
	 * Publishes a stop event on the same system topic as the cancel events, again without waiting.
	 */
	public static void sendActvTxnStopAllWorkflowProcessingEvent(String transactionId, String user, String workflow) {
		ActvTxnStopAllWorkflowProcessingActionEvent stop = new ActvTxnStopAllWorkflowProcessingActionEvent(transactionId, user, workflow );
		BridgeGateRemoteEventPublisher.getInstance().publishEvent(stop, "topic/bridgegate/system");		
	}
	
	public static void sendActvTxnStopAllWorkflowProcessingEvent(HashSet<String> transactionIdSet, String user, HashSet<String> workflowSet) {
		ActvTxnStopAllWorkflowProcessingActionEvent stop = new ActvTxnStopAllWorkflowProcessingActionEvent(transactionIdSet, user, workflowSet);
		BridgeGateRemoteEventPublisher.getInstance().publishEvent(stop, "topic/bridgegate/system");		
	}

	/**
	 * @return the current workflow ejb.
	 */
	public static IBridgeGateWorkFlow getBridgeGateWorkFlow() throws Exception {
		// Picks the least-loaded member through getBestServer(true). The local fallback proxy is
		// built on every call, because getOrElse takes an already constructed value.
		return getWorkflowEJB( getBestServer(true) ).getOrElse(new WorkflowProxy( getCluster().getSelf() ));
	}

	/**
	 * Builds a proxy addressed by alias instead of by cluster member.
	 */
	public static IBridgeGateWorkFlow getBridgeGateWorkFlow(String alias) throws NoSuchElementException {
		return new WorkflowProxy(alias);
	}

	
	/**
	 * @return a reference to the local workflow proxy
	 */
	public static IBridgeGateWorkFlow getLocalWorkflow() throws Exception {
		return new WorkflowProxy( getCluster().getSelf() );
	}
	
	/**
	 * Returns null when no member matches the given stats.
	 */
	public static IBridgeGateWorkFlow getBridgeGateWorkFlow(ServerLoadStats stats) throws Exception {
		return getWorkflowEJB(stats).orNull();
	}

	/**
	 * @return a FileEJB from an unspecified server in the cluster.
	 */
	public static IFile getFileEJB() throws Exception {
		// Makes the same server choice as getBridgeGateWorkFlow() and returns a file proxy.
		return getFileEJB( getBestServer(true) ).getOrElse(new FileProxy( getCluster().getSelf() ));
	}
	
	/**
	 * @return a FileEJB for the cluster member at the given address.
	 */
	public static Option<IFile> getFileEJB(InetSocketAddress address) {
		// Callers must handle three outcomes: a proxy, an empty Option when no member has this
		// address, and null when the lookup throws.
		try {
			return Option.from(getCluster().getMember(address)).flatMap(member -> getFileEJB(member));
		} catch (Exception e1) {
			Log.debug(SystemManager.class, String.format("Unknown host [%s]: %s", address, e1.toString()));
			return null;
		}
	}

	/**
	 * @return the scheduler ejb
	 */
	public static IScheduler getSchedulerEJB() throws Exception{
		// Prefers the first active server running the scheduler, in the iteration order of the
		// cluster's stats map. With none it falls back to the local server's stats, and if those
		// match no member, to the local member itself.
		Map<InetSocketAddress, ServerLoadStats> servers = Maps.filterValues( getCluster().getServerLoadStats(), and(isActive, isScheduler));
		
		ServerLoadStats server = from(servers.values()).firstMatch(Predicates.<ServerLoadStats>alwaysTrue()).or(getCluster().getServerLoadStats(getCluster().getSelf()));
		
		return new SchedulerProxy( getCluster().getMember(server).or(getCluster().getSelf()) );
	}
	
	public static ISystem getDataArchiverSystemEJB() throws Exception {
		// Always use the server that runs the scheduler to run the Data Archiver job
		Map<InetSocketAddress, ServerLoadStats> servers = Maps.filterValues( getCluster().getServerLoadStats(), and(isActive, isScheduler));
		
		// Makes the same server choice as getSchedulerEJB and returns a system proxy instead.
		ServerLoadStats server = from(servers.values()).firstMatch(Predicates.<ServerLoadStats>alwaysTrue()).or(getCluster().getServerLoadStats(getCluster().getSelf()));
		
		return new SystemProxy(getCluster().getMember(server).or(getCluster().getSelf()));		
	}
	
	/**
	 * @return the current ISystem proxy
	 */
	public static ISystem getSystem(){
		// Returns the proxy for this member, joining the cluster if needed.
		return getSystem(getCluster().getSelf()).orNull();
	}
	
	/**
	 * @return an ISystem proxy for the server with a given IP address
	 */
	public static ISystem getSystem(String ipAddress) throws UnknownHostException{
		// Throws UnknownHostException for an unresolvable name, and returns null when no server in
		// the cluster stats has that address.
		final InetAddress addr = InetAddress.getByName(ipAddress);
		return getServerFromAddress(getServerClusterStats(), addr)
				.flatMap( server -> getSystem(server) )
				.orNull();
	}
	
	/**
	 * Returns the servers the load-balance policy counts as active, minus this server.
	 */
	public static Iterable<ServerLoadStats> activeRemoteServers(){
		return from( activeServers() )
				.filter( not(BridgeGateLoadBalancePolicy.localServer) );
	}
	
	/**
	 * A null or empty name gives null. The placeholder names LBL_RUN_ON_PRIMARY,
	 * LBL_RUN_ON_ANY_SERVER and LBL_RUN_ON_ALL_ACTIVE_SERVER, in any case, resolve to the local
	 * workflow. Any other name must equal an active server's common name exactly, case included,
	 * or null is returned.
	 */
	public static IBridgeGateWorkFlow getServerByCommonName(String cName) throws Exception{
		if (cName == null || cName.length() == 0)
			return null;
		if ("LBL_RUN_ON_PRIMARY".equalsIgnoreCase(cName))
			return getLocalWorkflow();
		if ("LBL_RUN_ON_ANY_SERVER".equalsIgnoreCase(cName) || "LBL_RUN_ON_ALL_ACTIVE_SERVER".equalsIgnoreCase(cName))
			return getLocalWorkflow();
		for ( ServerLoadStats curServ : activeServers() ){
			if (cName.equals( curServ.getCommonName() ))
				return getWorkflowEJB(curServ).orNull();
		}
		return null;
	}
	
	@SuppressWarnings("unchecked")
	public static Iterable<ServerLoadStats> activeServers(){
		// Uses BridgeGateLoadBalancePolicy.active, not the isActive predicate defined in this
		// class.
		return from( getServerClusterStats() ).filter( BridgeGateLoadBalancePolicy.active );
		 
	}
	
	/**
	 * @return the stats of the given servers whose name matches the server name
	 */
	public static Collection<ServerLoadStats> getServerStats( final Iterable<ServerLoadStats> activeServers, final String serverName ) {
		// Keeps the non-null stats whose name equals serverName and builds an address for each
		// from its IP text and cluster port. It then asks the cluster for the stats at those
		// addresses. The InetSocketAddress constructor resolves the host and throws
		// IllegalArgumentException for a port outside 0 to 65535.
		return getCluster().getServerLoadStats( from( activeServers )
				.filter( new com.google.common.base.Predicate<ServerLoadStats>(){@Override public boolean apply(ServerLoadStats stats) {return stats != null;}} )
				.filter( new com.google.common.base.Predicate<ServerLoadStats>(){@Override public boolean apply(ServerLoadStats stats) {return stats.getName().equals(serverName);}} )
				.transform( new com.google.common.base.Function<ServerLoadStats, InetSocketAddress>(){
					@Override
					public InetSocketAddress apply(ServerLoadStats stats) {
						return new InetSocketAddress(stats.getIpAddress(), stats.getClusterPort());
					}
				})
				.filter( Predicates.notNull() )
				.toList() ).values();
	}
	
	/**
	 * Starts a fresh GetRealTimeStats run on all members; getBestServer picks these futures up on
	 * its next call.
	 */
	public static void refreshCachedRealTimeStats(){
		synchronized( lockCachedRealTimeStats ){
			cachedRealTimeStats = getCluster().runOnAll( new GetRealTimeStats(), true );
		}
	}
	
	/**
	 * @return the best server in the cluster.
	 */
	public static Member getBestServer(boolean checkExceedMax){
		
		// Checked outside and again inside the lock, so only the first caller starts the run.
		if (cachedRealTimeStats == null){
			synchronized( lockCachedRealTimeStats ) {
				if (cachedRealTimeStats == null){
					cachedRealTimeStats = getCluster().runOnAll( new GetRealTimeStats(), true );
				}
			}
		}
		
		// Takes a snapshot of the futures, so a concurrent refresh that replaces the map does not
		// change what this call iterates.
		final Map<Member, Future<RealTimeStats>> realTimeStats = (cachedRealTimeStats == null) ? null : new ImmutableMap.Builder<Member, Future<RealTimeStats>>().putAll(cachedRealTimeStats).build();
		
		// With checkExceedMax, a server stays a candidate only if the exceedsMax predicate accepts
		// it. Without it, every server passes this test.
		com.google.common.base.Predicate<LoadBalanceData> exceedPredicate = checkExceedMax ? BridgeGateLoadBalancePolicy.exceedsMax : Predicates.<LoadBalanceData>alwaysTrue();
		
		// Members whose stats did not arrive within toLoadBalanceData's 500 ms are dropped as
		// None. The rest must also be active.
		final FluentIterable<LoadBalanceData> clusterData = from( realTimeStats.entrySet() )
			.transform( toLoadBalanceData )
			.filter(Functions.isSome())
			.transform(Option.fget())
			.filter( and(exceedPredicate, isServerActive ) );
		
		// The minimum under loadBalancePolicy wins. With no candidate, or no member matching the
		// winner, the local member is returned.
		return CollectionUtil.minOption(clusterData, BridgeGateLoadBalancePolicy.loadBalancePolicy)
			.flatMap( best -> Option.from(getCluster().getMember(best.server)) )
			.getOrElse(() -> getCluster().getSelf() );
	}
	
	/**
	 * Ask the cluster manager to refresh BridgeGate.
	 */
	public static void refreshBridgeGate() {
		if(clusterManager != null)
			clusterManager.refreshBridgeGate();
	}
	
	/**
	 * Asks each server, in cluster-stats order, for its local copy of the account's cache. The
	 * break leaves only the inner loop over one member, so all servers are asked and the last
	 * non-null copy found is returned. The result is null when no server has it.
	 */
	public static AccountCache getAccountCache( String accountName ) {
		AccountCache cache = null;
		for ( ServerLoadStats stats : SystemManager.getServerClusterStats() ){
			for ( Member m: Option.from(getCluster().getMember(stats)) ){
				AccountCache tmpCache = new SystemProxy( m ).getLocalAccountCache(accountName);
				if ( tmpCache != null )
				{
					cache = tmpCache;
					break;
				}
			}
		}
		return cache;
	}
	
	/**
	 * @return a duration until the license expires.
	 */
	public static Duration untilExpires(){
		// The duration is negative once the local server's license has expired.
		final DateTime expire = new DateTime( getLocalServerStats().getLicenseExpireDate() );
		final DateTime now = new DateTime();
		
		return new Duration( now, expire );
	}
	
	/**
	 * Days left come from the local server through untilExpires, while the printed date check uses
	 * the given stats. A warning is produced only for 0 to cutoff days inclusive. With cutoff 90,
	 * 45 days left gives the localized message with 45, while 120 or -3 give None.
	 */
	public static Option<String> getLicenseExpirationWarning(final ServerLoadStats stats, int cutoff){
		return Some.of(untilExpires().toStandardDays())
		.map(Days::getDays)
		.filter(Functions.gte(0))
		.filter(Functions.lte(cutoff))
		.map(remaining -> {
		    DateFormat df = new SimpleDateFormat("yyyy/MM/dd");
		    String expireDate = "";
			if (stats.getLicenseExpireDate() != null)
				expireDate = df.format(stats.getLicenseExpireDate());
			String message = null;
			// Do not report expiration warnings if the expiration date is ~never~
			if (expireDate != "" && ! "9999/12/31".equals (expireDate))
				message = MessageFormat.format( LocalizedText.getLocalizedString("WARN_LICENSE_EXPIRE"), remaining );
			return message;
		});
	}
	
	/**
	 * Collects the license warning for the local server with a 90-day cutoff; the list is empty
	 * when none applies.
	 */
	public static List<String> getSystemWarnings(){
		List<String> warnings = new ArrayList<>();
		
		for (String expiration: getLicenseExpirationWarning( SystemManager.getLocalServerStats(), 90))
			warnings.add(expiration);

		return warnings;
	}

	/**
	 * @return all the Users who have FTP permission, retrieved from any server in the cluster
	 */

	public static List<User> getAllFTPUsers(){
		// Runs GetAllFTPUsers on any member and waits with no timeout. It returns null when the
		// cluster cannot be reached or the call fails.
		try {
			Future<List<User>> users = getCluster().runOnAny(new GetAllFTPUsers(), true);
			return users.get();
		} catch (BridgeGateClusterException | InterruptedException | ExecutionException e) {
			Log.info(SystemManager.class, "getAllFTPUsers() : Could not communicate with the cluster");
			Log.debug(SystemManager.class, e);
		}
		return null;
	}

	/**
	 * Serializable so it can be shipped to another member. Its call runs there, reading users from
	 * AdminPersister and keeping those with FTP permission.
	 */
	private static final class GetAllFTPUsers implements Callable<List<User>>, Serializable {
		private static final long serialVersionUID = 1L;
		
		/**
		 * Default Constructor
		 */
		public GetAllFTPUsers() {
			// nothing
		}
		
		// Method called on remote servers
		@Override
		public List<User> call() throws Exception {
			return AdminPersister.getInstance().getUserList("userName").stream().filter(User::isFTPPermission).collect(Collectors.toList());
		}
		
	}

	/**
	 * @return the future result of logging the cloud file history
	 */

	public static Future<String> logCloudFileHistory(CloudFileHistory ci, String userName){
		// Logs each history action locally, then submits the write to any member. It returns the
		// pending Future, or null if anything fails before submission.
		try {
			for (CloudHistoryItem it : ci.getCloudHistoryList()) {
				Log.info(SystemManager.class, "logCloudFileHistory() : Logging " + it.getAction());
			}
			return getCluster().runOnAny(new LogCloudFileHistory(ci, userName), true);
		} catch (Exception e) {
			Log.info(SystemManager.class, "logCloudFileHistory() : Could not communicate with the cluster");
			Log.debug(SystemManager.class, e);
		}
		return null;
	}

	/**
	 * Carries the history and user name to the member that runs it. call returns the persister's
	 * result, or null after logging a failure.
	 */
	private static final class LogCloudFileHistory implements Callable<String>, Serializable {
		private static final long serialVersionUID = 1L;
		private CloudFileHistory hist;
		private String userName;
		
		public LogCloudFileHistory(CloudFileHistory cfh, String _userName) {
			hist = cfh;
			userName = _userName;
		}
		
		// Method called on remote servers
		@Override
		public String call() throws Exception {
			try {
				return CloudPersister.getInstance().logFileActivity(hist, userName);
			} catch (Exception e) {
				Log.error(this.getClass(), "Unable to access Cloud Persister", e);
			    e.printStackTrace();
			    return null;
			}
		}
		
	}


	/**
	* @return the pending active thread details of all cluster members
	*/
	
	private static Map<Member, Future<ActiveThreads>> getClusterThreads(){
		// Submits GetActiveThreads to every member, this one included.
		return getCluster().runOnServers ( getCluster().members(), new GetActiveThreads() );
	}
	
	/**
	 * @return All the the queues.
	 */
	public static Map<ServerLoadStats, ActiveThreads> getClusterActiveThreads() {
		// Waits on each member's future in turn for up to clusterActiveThreadsTimeOutInSeconds, so
		// the total wait grows with the member count. Members that fail or time out are logged and
		// left out of the map.
		Map<ServerLoadStats, ActiveThreads> map = new HashMap<>();
		for ( Entry<Member, Future<ActiveThreads>> entry: getClusterThreads().entrySet() ){
			try {
				ActiveThreads threads = entry.getValue().get( BridgeGateController.getInstance().clusterActiveThreadsTimeOutInSeconds, TimeUnit.SECONDS );
				ServerLoadStats key = getCluster().getServerLoadStats(entry.getKey());
				map.put( key, threads );
			} catch ( InterruptedException | ExecutionException | TimeoutException e) {
				Log.warn(SystemManager.class, " getClusterActiveThreads() No response from " + entry.getKey().toString());
				Log.debug(SystemManager.class, e);
			}
		}
		return map;
	}

	/**
	* @return the pending web-only active thread details of all cluster members
	*/
	
	private static Map<Member, Future<ActiveThreads>> getClusterThreadsWebOnly(){
		return getCluster().runOnServers ( getCluster().members(), new GetActiveThreadsWebOnly() );
	}
	
	private static Map<Member, Future<List<Map<String, Object>>>> getHistoricalStats(){
		return getCluster().runOnServers ( getCluster().members(), new GetHistoricalStats() );
	}
  	private static Map<Member, Future<ActiveThreads>> getHistoricalClusterThreadsWebOnly(){
		return getCluster().runOnServers ( getCluster().members(), new GetHistoricalActiveThreadsWebOnly() );
	}
	
	/**
	 * @return All the WEB queues.
	 */
	public static Map<ServerLoadStats, ActiveThreads> getClusterActiveThreadsWebOnly() {
		// Works like getClusterActiveThreads but collects web-only info and waits a fixed 1 second
		// per member.
		Map<ServerLoadStats, ActiveThreads> map = new HashMap<>();
		for ( Entry<Member, Future<ActiveThreads>> entry: getClusterThreadsWebOnly().entrySet() ){
			try {
				ActiveThreads threads = entry.getValue().get( 1, TimeUnit.SECONDS );
				ServerLoadStats key = getCluster().getServerLoadStats(entry.getKey());
				map.put( key, threads );
			} catch ( InterruptedException | ExecutionException | TimeoutException e) {				
				Log.warn(SystemManager.class, " getClusterActiveThreadsWebOnly() No response from " + entry.getKey().toString());
				Log.debug(SystemManager.class, e);
			}
		}
		return map;
	}
	
	/**
	 * @return historical queue stats for servers for all transactions
	 */
	public static Map<ServerLoadStats, List<Map<String, Object>>> getHistoricalActiveThreadsStats() {
		// Collects each member's historical stats list, waiting 1 second per member and leaving
		// out those that don't answer.
		Map<ServerLoadStats, List<Map<String, Object>>> map = new HashMap<>();
		for ( Entry<Member, Future<List<Map<String, Object>>>> entry: getHistoricalStats().entrySet() ){
			try {
				List<Map<String, Object>> historicalStats = entry.getValue().get( 1, TimeUnit.SECONDS );
				ServerLoadStats key = getCluster().getServerLoadStats(entry.getKey());
				map.put( key, historicalStats );
			} catch ( InterruptedException | ExecutionException | TimeoutException  e) {
				Log.warn(SystemManager.class, " getHistoricalActiveThreadsStats() No response from " + entry.getKey().toString());
				Log.debug(SystemManager.class, e);
			}
		}
		return map;
	}
		
	/**
	 * @return historical queue stats for servers for web transactions
	 */
	public static Map<ServerLoadStats, ActiveThreads> getHistoricalClusterActiveThreadsWebOnly() {
		// Collects the web-only historical view, with the same 1-second wait and the same omission
		// of silent members.
		Map<ServerLoadStats, ActiveThreads> map = new HashMap<>();
		for ( Entry<Member, Future<ActiveThreads>> entry: getHistoricalClusterThreadsWebOnly().entrySet() ){
			try {
				ActiveThreads threads = entry.getValue().get( 1, TimeUnit.SECONDS );
				ServerLoadStats key = getCluster().getServerLoadStats(entry.getKey());
				map.put( key, threads );
			} catch ( InterruptedException | ExecutionException | TimeoutException e) {
				Log.warn(SystemManager.class, " getHistoricalClusterActiveThreadsWebOnly() No response from " + entry.getKey().toString());
				Log.debug(SystemManager.class, e);
			}
		}
		return map;
	}
	
	/**
	 * @return a map of the Future responses of the callable, keyed by cluster member.
	 */
	public static <T extends Serializable> Map<Member, Future<T>> executeOnOthers(Callable<T> callable) {
		// Runs the callable on every member except this one and returns the futures without
		// waiting on them.
		return getCluster().runOnServers( getOtherServers(), callable );
	}

	/**
	 * @return the servers other than this instance in the cluster
	 */
	private static Collection<Member> getOtherServers() {
		// Filters with Hazelcast's localMember flag to exclude this node.
		return from(getCluster().members())
				.filter( not(isLocal) ).toList();
	}
	
	public static long addThreadCount() {
		// Each thread start also stamps lastTimeCalled.
		setLastTime();
		return threadCount.incrementAndGet();
	}

	public static long deleteThreadCount() {
		return threadCount.decrementAndGet();
	}
		
	public static long addInboundTotalSize(long bytesRead) {
		return inboundDataSize.addAndGet(bytesRead);
	}
	
	public static long addOutboundTotalSize(long bytesRead) {
		return outboundDataSize.addAndGet(bytesRead);
	}

	/**
	 * Flips the active flag in the cluster-held stats for this address through
	 * updateServerLoadStats, retried through CallableUtil.retry with a count of 3. A missing entry
	 * is passed through unchanged, and a final failure is only logged.
	 */
	public static void setServerStatusActive(InetSocketAddress address, boolean flag)
	{
		Callable<ServerLoadStats> setActive = () ->  {
			return getCluster().updateServerLoadStats(address, new Function<ServerLoadStats, ServerLoadStats>() {
				public ServerLoadStats apply(ServerLoadStats input) {
					if (input != null)
						input.setActive(flag);
					return input;
				}});
		};
		
		Either<? extends Exception, ServerLoadStats> result = CallableUtil.retry(3, setActive);
		if (result.isLeft())
		{
			Log.warn(SystemManager.class, result.getLeft().getMessage());
			Log.debug(SystemManager.class, result.getLeft().getMessage(), result.getLeft());
		}
	}

	public static void setLastTime() {
		lastTimeCalled = System.currentTimeMillis();
	}
	
	public static AtomicLong getThreadCount() {
		return threadCount;
	}

	public static void setThreadCount(AtomicLong threadCount) {
		SystemManager.threadCount = threadCount;
	}

	public static AtomicLong getStatsSaveLastTransactionCount() {
		return statsSaveLastTransactionCount;
	}
	
	public static void setStatsSaveLastTransactionCount(long _statsSaveLastTransactionCount) {
		statsSaveLastTransactionCount.set(_statsSaveLastTransactionCount);
	}
	
	public static long getLastTimeCalled() {
		return lastTimeCalled;
	}

	public static void setLastTimeCalled(long lastTimeCalled) {
		// Only moves the time forward: with 1000 stored, 900 is ignored and 1200 is kept.
		if (lastTimeCalled > SystemManager.lastTimeCalled)
			SystemManager.lastTimeCalled = lastTimeCalled;
	}

	public static long getTransactionCount() {
		return transactionCount.longValue();
	}

	public static void addTransactionCount() {
		SystemManager.transactionCount.addAndGet(1);
	}
	
	public static long getInboundDataSize() {
		return inboundDataSize.longValue();
	}
	
	public static long getOutboundDataSize() {
		return outboundDataSize.longValue();
	}
	
	/**
	 * @return the local server stats.
	 */
	public static ServerLoadStats getLocalServerStats() {
		// Tries loadStatsCache first. A failed load or None falls back to reading the stats
		// straight from the cluster, and that result is not put into the cache.
		Option<ServerLoadStats> optStats;
		try {
			optStats = loadStatsCache.get(getCluster().getSelf().getSocketAddress());
		} catch (ExecutionException e) {
			optStats = None.of();
		}
		
		if (optStats.isNone()){
			Cluster cluster = getCluster();
			return cluster.getServerLoadStats(cluster.getSelf());
		}else
			return optStats.get();
	}

	/**
	 * @return boolean to indicate whether this server should be processing data
	 */
	public static boolean isProcessingData(ServerLoadStats server) {
		// A null or non-failover server always processes. A failover server processes only while
		// the cluster has no active non-failover server: with one active primary it returns false,
		// and with all primaries inactive it returns true.
		boolean processing;
		if (server != null && server.isFailOverServer()){
			List<ServerLoadStats> members = getServerClusterStats();
			final List<ServerLoadStats> activePrimaries = from(members).filter(and(
					not(isFailover), isActive
				)
			).toList();
			
			processing = activePrimaries.isEmpty();
		} else
			processing = true;
		
		return processing;
	}
	
	/**
	 * @return boolean to indicate whether this server should be processing real-time (file watching) data
	 */
	public static boolean isProcessingRealTimeData(ServerLoadStats server) {
		// Also requires the scheduler to be running on the server. The server must not be null,
		// because isSchedulerRunning is called on it whenever isProcessingData returns true.
		return isProcessingData(server) && server.isSchedulerRunning();
	}

	public static boolean isMaster() {
		return getCluster().isMaster();
	}

	/**
	 * Wait on an event to arrive.
	 * @param clazz  The event type to wait for
	 * @param filter A filter which only answers true when the expected event is found
	 */
	public static <E extends ClusterEvent> boolean waitForEvent(Class<E> clazz, java.util.function.Predicate<E> filter){
		// Waits up to 20 minutes for one event of clazz accepted by the filter.
		return waitForEvents(clazz, 20, TimeUnit.MINUTES, filter);
	}
	
	public static <E extends ClusterEvent> boolean waitForEvent(Class<E> clazz){
		// Waits up to 5 seconds for any single event of clazz.
		return waitForEvents(clazz, 5, TimeUnit.SECONDS, new java.util.function.Predicate<E>(){
			public boolean test(E event){
				return true;
			}
		});
	}
	
	public static <E extends ClusterEvent> boolean waitForEvent(Class<E> clazz, int timeout){
		// Waits up to timeout seconds for any single event of clazz.
		return waitForEvents(clazz, timeout, TimeUnit.SECONDS, new java.util.function.Predicate<E>(){
			public boolean test(E event){
				return true;
			}
		});
	}
	
	@SafeVarargs
	public static <E extends ClusterEvent> boolean waitForEvents(Class<E> clazz, int timeout, TimeUnit unit, java.util.function.Predicate<E> ...filters){
		// Keeps one latch count per filter. Each arriving event satisfies at most the first
		// still-unmatched filter that accepts it, and that filter is then removed, so two filters
		// need two matching events. With no filters the latch starts at zero and the wait returns
		// true at once.
		final Set<java.util.function.Predicate<E>>   remaining = Sets.newConcurrentHashSet();
		for (java.util.function.Predicate<E> p: filters) remaining.add(p);
		final CountDownLatch latch = new CountDownLatch(filters.length);
		
		// Only events that safeCast turns into clazz reach the filters.
		EventHandler handler = new EventHandler(){
			public void handle(final ClusterEvent event){
				Log.info(getClass(), "Received event " + event + " server=" + getLocalHostName() + "/" + getLocalIPAddress() );
				GeneralUtil.safeCast(event, clazz).forEach(e -> {
					remaining.stream()
					.filter(pred -> pred.test(e))
					.findFirst()
					.ifPresent(found -> {
						remaining.remove(found);
						latch.countDown();
					});
				});
			}
		};
		
		// The handler is registered before waiting and removed in finally, so it does not outlive
		// this call even on timeout or interrupt.
		getCluster().addEventHandler(clazz, handler);
		
		try {
			// Returns true only if every filter matched before the timeout; an interrupt returns
			// false.
			return latch.await(timeout, unit) && remaining.isEmpty();
		} catch (InterruptedException e) {
			Log.warn(SystemManager.class, "Interrupted while waiting for event", e);
			return false;
		} finally{
			getCluster().removeEventHandler(clazz, handler);
		}
	}
	
	/**
	 * @param event  This is the event to publish when waiting for events
	 * @param topicName  This is where the event should be published
	 * @param filters A filter which only answers true when the expected event is found
	 */
	@SafeVarargs
	public static <E extends ClusterEvent> boolean waitForEvents(Class<E> clazz, int timeout, TimeUnit unit, BridgeGateEvent event, String topicName, java.util.function.Predicate<E> ...filters){
		final Set<java.util.function.Predicate<E>>   remaining = Sets.newConcurrentHashSet();
		for (java.util.function.Predicate<E> p: filters) remaining.add(p);
		final CountDownLatch latch = new CountDownLatch(filters.length);
		
		EventHandler handler = new EventHandler(){
			public void handle(final ClusterEvent event){
				Log.info(getClass(), "Received event " + event + " server=" + getLocalHostName() + "/" + getLocalIPAddress() );
				GeneralUtil.safeCast(event, clazz).forEach(e -> {
					remaining.stream()
					.filter(pred -> pred.test(e))
					.findFirst()
					.ifPresent(found -> {
						remaining.remove(found);
						latch.countDown();
					});
				});
			}
		};
		
		// The handler is added before the event is published, so a reply that arrives quickly is
		// not missed.
		getCluster().addEventHandler(clazz, handler);
		BridgeGateRemoteEventPublisher.getInstance().publishEvent(event, topicName);		

		try {
			return latch.await(timeout, unit) && remaining.isEmpty();
		} catch (InterruptedException e) {
			Log.warn(SystemManager.class, "Interrupted while waiting for event", e);
			return false;
		} finally{
			getCluster().removeEventHandler(clazz, handler);
		}
	}

	/**
	 * @return Future Object containing all Ftp Stats*/
	public static Future<Map<String, FtpStats>> getFtpStats(){
		try {
			// Returns the pending Future from any member, or null when submission fails.
			return getCluster().runOnAny(new GetFtpStats(), true);
		} catch (Exception e) {
			Log.info(SystemManager.class, "getFtpStats() : Could not get Ftp Stats");
			Log.debug(SystemManager.class, e);
		}
		return null;
	}
	
	/**
	 * Runs on the member chosen by runOnAny and reads the shared FTP_MGMT_STATS map.
	 */
	private static final class GetFtpStats implements Callable<Map<String, FtpStats>>, Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * Default Constructor
		 */
		public GetFtpStats() {
			//nothing
		}

		// Method called on remote servers
		@Override
		public Map<String, FtpStats> call() throws Exception {
			try {
				Map<String, FtpStats> ftpStatsMap = new HashMap<String, FtpStats>();
				try {
					IMap<String, FtpStats> ftpMgmtStatsMap = getCluster().getMap("FTP_MGMT_STATS");
					for (Entry<String, FtpStats> entry : ftpMgmtStatsMap.entrySet()) {
						String key = entry.getKey();
						try {
							// Locks the entry's key while copying, so the copy does not overlap an
							// UpdateFtpStats put on the same key. The finally unlocks even when
							// the copy fails, and a failed entry is only skipped.
							ftpMgmtStatsMap.lock(key);
							ftpStatsMap.put(entry.getKey(), entry.getValue().copy());
						} catch (Exception e) {
							Log.debug(SystemManager.class, e);
						} finally {
							ftpMgmtStatsMap.unlock(key);
						}
					}
				} catch (Exception e) {
					// If the map cannot be reached, the entries gathered so far are returned.
					Log.info(SystemManager.class, "getFtpStats() : Could not communicate with the cluster");
					Log.debug(SystemManager.class, e);
				}

				return ftpStatsMap;
			} catch (Exception e) {
				Log.error(this.getClass(), "Unable to access FTP Stats", e);
			    e.printStackTrace();
			    return null;
			}
		}		
	}

	/**
	 * Send FTP Stats to the cluster*/
	public static void updateFtpStats(final FtpStats ftpStats){
		try {
			// A new thread per call keeps the caller from waiting on the cluster. The result of
			// the remote call is not checked.
			new Thread(new Runnable() {
				public void run() {
					try {
						getCluster().runOnAny(new UpdateFtpStats(ftpStats), true);
					} catch (Exception e) {
						Log.info(SystemManager.class, "updateFtpStats() : Could not update Ftp Stats");
						Log.debug(SystemManager.class, e);
					}
				}
	    	}, "UpdateFtpStats-thread").start();
			
		} catch (Exception e) {
			Log.info(SystemManager.class, "updateFtpStats() : Could not communicate with the cluster");
			Log.debug(SystemManager.class, e);
		}

	}

	/**
	 * Writes one FtpStats per IP address key into FTP_MGMT_STATS under that key's lock, replacing
	 * any earlier value. call returns "true" even when the write fails.
	 */
	private static final class UpdateFtpStats implements Callable<String>, Serializable {
		private static final long serialVersionUID = 1L;

		private FtpStats ftpStats;

		public UpdateFtpStats(final FtpStats _ftpStats) {
			ftpStats = _ftpStats;
		}

		// Method called on remote servers
		@Override
		public String call() throws Exception {
			try {
				String key = ftpStats.getIpAddressKey();
				IMap<String, FtpStats> ftpMgmtStatsMap = getCluster().getMap("FTP_MGMT_STATS");
				try {
					ftpMgmtStatsMap.lock(key);
					ftpMgmtStatsMap.put(key, ftpStats);
				} catch (Exception e) {
					Log.debug(SystemManager.class, e);
				} finally {
					ftpMgmtStatsMap.unlock(key);
				}
			} catch (Exception e) {
				Log.info(SystemManager.class, "UpdateFtpStats() : Could not Update Ftp Stats");
				Log.debug(SystemManager.class, e);
			}
			return Boolean.TRUE.toString();
		}		
	}

	private static Long ipToLong(String ipAddress) {

		String[] ipAddressInArray = ipAddress.split("\\.");

		long result = 0;
		for (int i = 0; i < ipAddressInArray.length; i++) {

			int power = 3 - i;
			int ip = Integer.parseInt(ipAddressInArray[i]);
			result += ip * Math.pow(256, power);

		}

		return result;
	}

	private static String longToIp(Long ip) {

		StringBuilder result = new StringBuilder(15);

		for (int i = 0; i < 4; i++) {

			result.insert(0, Long.toString(ip & 0xff));

			if (i < 3) {
				result.insert(0, '.');
			}

			ip = ip >> 8;
		}

		return result.toString();
	}

	/**
	 * @return Future Object containing all AS2 Stats*/
	public static Future<Map<String, AS2Stats>> getAS2Stats(){
		// Returns the pending Future from any member, or null when submission fails.
		try {
			return getCluster().runOnAny(new GetAS2Stats(), true);
		} catch (Exception e) {
			Log.info(SystemManager.class, "getAs2Stats() : Could not get AS2 Stats");
			Log.debug(SystemManager.class, e);
		}
		return null;
	}
	
	private static final class GetAS2Stats implements Callable<Map<String, AS2Stats>>, Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * Default Constructor
		 */
		public GetAS2Stats() {
			//nothing
		}

		// Method called on remote servers
		@Override
		public Map<String, AS2Stats> call() throws Exception {
			try {

				Map<String, AS2Stats> as2StatsMap = new HashMap<String, AS2Stats>();
				try {
					IMap<String, AS2Stats> as2MgmtStatsMap = getCluster().getMap("AS2_MGMT_STATS");
					try { 
						// Holds a lock on the fixed key "GetAS2Stats" for the whole copy, so
						// concurrent runs of this callable copy one at a time.
						as2MgmtStatsMap.lock("GetAS2Stats");
						for (Entry<String, AS2Stats> entry : as2MgmtStatsMap.entrySet()) {
							try {
								as2StatsMap.put(entry.getKey(), entry.getValue().copy());
							} catch (Exception e) {
								Log.debug(SystemManager.class, e);
							}
						}
					} finally {
						as2MgmtStatsMap.unlock("GetAS2Stats");
					}
				} catch (Exception e) {
					// If the map cannot be reached, the copies gathered so far are returned.
					Log.info(SystemManager.class, "getAs2Stats() : Could not communicate with the cluster");
					Log.debug(SystemManager.class, e);
				}

				return as2StatsMap;
			} catch (Exception e) {
				Log.error(this.getClass(), "Unable to access As2 Stats", e);
			    e.printStackTrace();
			    return null;
			}
		}		
	}

	/**
	 * Send AS2 Stats to the cluster*/
	public static void updateAS2Stats(final AS2Stats as2Stats){
		try {
			// A new thread per call keeps the caller from waiting on the cluster, and the remote
			// result is not checked.
			new Thread(new Runnable() {
				public void run() {
					try {
						getCluster().runOnAny(new updateAS2Stats(as2Stats), true);
					} catch (Exception e) {
						Log.info(SystemManager.class, "updateAs2Stats() : Could not update AS2 Stats");
						Log.debug(SystemManager.class, e);
					}
				}
	    	}, "UpdateAs2Stats-thread").start();
		} catch (Exception e) {
			Log.info(SystemManager.class, "updateAs2Stats() : Could not communicate with the cluster");
			Log.debug(SystemManager.class, e);
		}
	}
	
	/**
	 * call persists the per-message stats when there are any, then stores the server summary in
	 * AS2_MGMT_STATS under its IP key. It returns "true" in every case.
	 */
	public static final class updateAS2Stats implements Callable<String>, Serializable {
		private static final long serialVersionUID = 1L;

		private AS2Stats as2Stats;

		public updateAS2Stats(final AS2Stats _as2Stats) {
			as2Stats = _as2Stats;
		}

		// Method called on remote servers
		@Override
		public String call() throws Exception {
			try {
				if (as2Stats != null) {
					try {
						Map<String, AS2MessageStats> as2StatsMap = as2Stats.getAS2MessageStats();
						// Per-message stats are saved to the database before clearAS2MessageStats
						// below empties them; reversing the order would lose them.
						if (as2StatsMap != null && !as2StatsMap.isEmpty()) {
							BridgegatePersister.getInstance().saveAS2ServerStatRecords(as2Stats);
						}
					} catch (Exception e) {
						Log.debug(SystemManager.class, e);
					}
					// Store the AS2 stats without the message stats for this server in the cluster map
					String key = as2Stats.getIpAddressKey();
					if (key != null) {
						IMap<String, AS2Stats> as2MgmtStatsMap = SystemManager.getCluster().getMap("AS2_MGMT_STATS");
						if (as2MgmtStatsMap != null) {
							try {
								// Clearing changes the passed object, so the cluster map keeps
								// only the summary.
								as2Stats.clearAS2MessageStats();
								as2MgmtStatsMap.lock(key);
								// An existing entry is replaced only when either UID is null or
								// the UIDs differ, ignoring case. An existing "a1" with an
								// incoming "A1" keeps the existing entry, while an incoming "b2"
								// replaces it.
								AS2Stats existing = as2MgmtStatsMap.get(key);
								if (existing == null) {
									as2MgmtStatsMap.put(key, as2Stats);
								} else if (as2Stats.getUniqueUID() == null || existing.getUniqueUID() == null 
										|| !existing.getUniqueUID().equalsIgnoreCase(as2Stats.getUniqueUID())) {
									as2MgmtStatsMap.put(key, as2Stats);
								}
							} catch (Exception e) {
								Log.debug(SystemManager.class, e);
							} finally {
								as2MgmtStatsMap.unlock(key);
							}
						}
					}
				}
			} catch (Exception e) {
				Log.info(SystemManager.class, "UpdateAs2Stats() : Could not Update AS2 Stats: " + e.getMessage());
				Log.debug(SystemManager.class, e);
			}
			return Boolean.TRUE.toString();
		}		
	}

	/**
	 * @return Future Object containing all Ssh Stats
	 */
	public static Future<Map<String, FtpStats>> getSshStats(){
		// A null key asks for every SSH entry.
		return getSshStats(null);
	}
	
	
	public static Future<Map<String, FtpStats>> getSshStats(String statsKey){
		try {
			return getCluster().runOnAny(new GetSshStats(statsKey), true);
		} catch (Exception e) {
			Log.info(SystemManager.class, "getSshStats() : Could not get SSH Stats");
			Log.debug(SystemManager.class, e);
		}
		return null;
	}

	private static final class GetSshStats implements Callable<Map<String, FtpStats>>, Serializable {
		private static final long serialVersionUID = 1L;
		private String statsKey = null;

		public GetSshStats(final String _statsKey) {
			statsKey = _statsKey;
		}

		// Method called on remote servers
		@Override
		public Map<String, FtpStats> call() throws Exception {
			try {
				Map<String, FtpStats> sshStatsMap = new HashMap<String, FtpStats>();
				try {
					IMap<String, FtpStats> sshMgmtStatsMap = getCluster().getMap("SSH_MGMT_STATS");
					for (Entry<String, FtpStats> entry : sshMgmtStatsMap.entrySet()) {
						String key = entry.getKey();
						try {
							sshMgmtStatsMap.lock(key);
							// With a null statsKey every entry is copied; otherwise only keys
							// equal to it, ignoring case, are copied. Each key is locked while it
							// is checked, including the ones skipped.
							if (statsKey == null || key.equalsIgnoreCase( statsKey )) {
								sshStatsMap.put(entry.getKey(), entry.getValue().copy());
							} else if (statsKey != null && !key.equalsIgnoreCase( statsKey )) {
								continue;
							} else if (statsKey == null && !key.equalsIgnoreCase( statsKey )) {
								continue;
							} else {
								sshStatsMap.put(entry.getKey(), entry.getValue().copy());
								break;
							}
						} catch (Exception e) {
							Log.debug(SystemManager.class, e);
						} finally {
							sshMgmtStatsMap.unlock(key);
						}
					}
				} catch (Exception e) {
					Log.info(SystemManager.class, "getSshStats() : Could not communicate with the cluster");
					Log.debug(SystemManager.class, e);
				}

				return sshStatsMap;
			} catch (Exception e) {
				Log.error(this.getClass(), "Unable to access FTP Stats", e);
			    e.printStackTrace();
			    return null;
			}
		}		
	}




	/**
	 * Send Ssh Stats to the cluster*/
	public static void updateSshStats(final FtpStats sshStats){
		try {
			// The thread starts even for null stats, which are then skipped inside it.
			new Thread(new Runnable() {
				public void run() {
					try {
						if (sshStats != null) {
							getCluster().runOnAny(new UpdateSshStats(sshStats), true);
						}
					} catch (Exception e) {
						Log.info(SystemManager.class, "updateSshStats() : Could not update Ftp Stats");
						Log.debug(SystemManager.class, e);
					}
				}
	    	}, "UpdateSshStats-thread").start();
		} catch (Exception e) {
			Log.info(SystemManager.class, "updateSshStats() : Could not communicate with the cluster");
			Log.debug(SystemManager.class, e);
		}
	}

	/**
	 * Writes the SSH stats under their IP address key in SSH_MGMT_STATS, replacing any earlier
	 * entry. call returns "true" regardless of outcome.
	 */
	private static final class UpdateSshStats implements Callable<String>, Serializable {
		private static final long serialVersionUID = 1L;

		private FtpStats sshStats;

		public UpdateSshStats(final FtpStats _sshStats) {
			sshStats = _sshStats;
		}

		// Method called on remote servers
		@Override
		public String call() throws Exception {
			try {
				if (sshStats != null) {
					String key = sshStats.getIpAddressKey();
					IMap<String, FtpStats> sshMgmtStatsMap = getCluster().getMap("SSH_MGMT_STATS");
					try {
						sshMgmtStatsMap.lock(key);
						sshMgmtStatsMap.put(key, sshStats);
					} catch (Exception e) {
						Log.debug(SystemManager.class, e);
					} finally {
						sshMgmtStatsMap.unlock(key);
					}
				}
			} catch (Exception e) {
				Log.info(SystemManager.class, "UpdateSshStats() : Could not Update SSH Stats");
				Log.debug(SystemManager.class, e);
			}
			return Boolean.TRUE.toString();
		}		
	}

	
	/**
	 * Runs on the target member and returns its controller's active threads through cloneForWeb.
	 * The sibling callables below read the web-only, historical and historical web-only views the
	 * same way.
	 */
	public static class GetActiveThreads implements Callable<ActiveThreads>, Serializable {
		
		private static final long serialVersionUID = 1L;
		
		public ActiveThreads call() throws Exception {
			return BridgeGateController.getActiveThreads().cloneForWeb();
		}
	}
	
	public static class GetActiveThreadsWebOnly implements Callable<ActiveThreads>, Serializable {
		
		private static final long serialVersionUID = 1L;
		
		public ActiveThreads call() throws Exception {
			return BridgeGateController.getActiveThreads().webOnlyInfo();
		}
	}
	
	public static class GetHistoricalStats implements Callable<List<Map<String, Object>>>, Serializable {
		
		private static final long serialVersionUID = 1L;
		
		@Override
		public List<Map<String, Object>> call() throws Exception {
			return BridgeGateController.getActiveThreads().getHistoricalStats();
		}
	}
	
	public static class GetHistoricalActiveThreadsWebOnly implements Callable<ActiveThreads>, Serializable {
		
		private static final long serialVersionUID = 1L;
		
		public ActiveThreads call() throws Exception {
			return BridgeGateController.getActiveThreads().historicalWebOnlyInfo();
		}
	}
	
	/**
	 * Invalidate the cached token on the other servers
	 * @param tokenStr the token to invalidate
	 */
	public static void invalidateCachedToken(String tokenStr) throws BridgeGateException{
		// Sends the invalidation to every other member and returns without waiting on the futures.
		// The local cache is not touched here.
		getCluster().runOnServers( getOtherServers(), 
				new InvalidateCachedToken(tokenStr) );
	}
	
	/**
	 * call runs on each receiving member and invalidates the token in that member's
	 * AdminPersister. It returns null, as Void requires.
	 */
	protected static class InvalidateCachedToken implements Callable<Void>, Serializable{
		private static final long serialVersionUID = 1L;
		
		private final String tokenStr;
		
		public InvalidateCachedToken(final String _tokenStr){
			tokenStr = _tokenStr;
		}
		
		public Void call() throws Exception{
			AdminPersister.getInstance().invalidateCachedToken(tokenStr);
			Log.debug(SystemManager.class, "InvalidateCachedToken() called.");
			return null;
		}
	}
	
}
