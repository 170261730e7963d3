/*
 * Holds one cluster node's identity, configured limits and last reported load figures in a
 * Serializable snapshot. The constructor fixes identity and limits, update() overwrites the
 * runtime figures from a newer snapshot in place, and copy() builds a fresh snapshot with the
 * constructor and then runs update(). equals, hashCode and compareTo look only at the IP address,
 * so two snapshots of the same address are equal, hash alike and sort together.
 * hasExceedMaxSetting() checks load against the limits, the static isServer predicate picks active
 * ordinary nodes, and pingServer() sends a rejoin request to the node on a background daemon
 * thread.
 */
package com.norsalor.bridgegate.clustering;

import com.google.common.base.Predicate;
import com.google.common.collect.Lists;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.Version;
import com.norsalor.bridgegate.concurrent.DaemonThreadFactory;
import com.norsalor.bridgegate.connection.GUIServletConnection;
import com.norsalor.bridgegate.security.Ldtr;
import com.norsalor.util.log.Log;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nullable;

public class ServerLoadStats implements Serializable, Comparable<ServerLoadStats> {

    private static final long serialVersionUID = 1L;
    private String name;
    private String commonName;
    private int port;
    private int clusterPort;
    private String ipAddress;
    /**
     * Shared by reference after update(), so a snapshot and its source count through the same
     * AtomicLong object.
     */
    private AtomicLong threadCount = new AtomicLong(0);
    private boolean active = true;
    private long lastTimeCalled = 0;
    private long totalMemory = 0;
    private long freeMemory = 0;
    private String os;
    private long serverStartTime = 0;
    private long transCount = 0;
    private long inboundDataSize = 0;
    private long outboundDataSize = 0;
    private boolean schedulerRunning = false;
    private long schedulerThreadCount = 0;
    private long serverUpTime = 0;
    private double serverWeight = 1.0;
    private boolean failOverServer = false;
    private boolean bgProxyServer = false;
    private boolean preferredPrimary = false;
    private String version = "";
    private String build = "";
    /**
     * Only a default, since the constructor always overwrites it with its maxMem argument.
     */
    private long maxMemoryUseAllowed = 140000000;
    private long maxConcurrentTransactions = 9999;
    private String licensesType = "";
    private int liceneseNumTemplates = -1;
    private int liceneseNumWorkflows = -1;
    private int liceneseNumTemplatesAndWorkflows = -1;
    /**
     * Zero means no recorded deactivation, and setActive resets it to zero on reactivation.
     */
    private long timeSetInactive = 0;
    private Date licenseExpireDate = null;

    /**
     * Start time and last-called time are both set to the moment of construction, and version and
     * build come from the running code rather than from any argument.
     */
    public ServerLoadStats(String name, String _commonName, int port, int clusterPort, String ipAddress, long threadCount, double weight, boolean failOverSvr,
            boolean _bgProxyServer, boolean _preferredPrimary, long maxMem, long maxConTrx) {
        if (name != null) {
            this.name = name.trim();
        }
        // A null common name falls back to the local controller's value, so remote snapshots built
        // without one carry this node's name.
        if (_commonName != null) {
            this.commonName = _commonName.trim();
        } else {
            this.commonName = BridgeGateController.getInstance().getCommonName();
        }

        this.port = port;
        this.clusterPort = clusterPort;
        this.ipAddress = ipAddress;
        this.threadCount = new AtomicLong(threadCount);
        this.serverStartTime = System.currentTimeMillis();
        this.lastTimeCalled = System.currentTimeMillis();
        this.serverWeight = weight;
        this.failOverServer = failOverSvr;
        this.bgProxyServer = _bgProxyServer;
        this.preferredPrimary = _preferredPrimary;
        this.version = Version.getVersion();
        this.build = Version.getBuild();
        // A zero or negative transaction limit keeps the default of 9999, while maxMem is taken as
        // given, even if zero.
        if (maxConTrx > 0) {
            this.maxConcurrentTransactions = maxConTrx;
        }
        this.maxMemoryUseAllowed = maxMem;
    }

    /**
     * The constructor gives the copy its own AtomicLong, but update(this) then swaps in this
     * object's counter, so both share one thread counter. Runtime fields such as start time and
     * last-called time also come from this object.
     */
    public ServerLoadStats copy() {
        ServerLoadStats copy = new ServerLoadStats(name, commonName, port, clusterPort, ipAddress, getThreadCount(),
                serverWeight, failOverServer, bgProxyServer, preferredPrimary, maxMemoryUseAllowed, maxConcurrentTransactions);
        copy.update(this);
        return copy;
    }

    /**
     * Reads the current license state, so each snapshot records license details as they stand when
     * this method runs.
     */
    public void updateLicensesInfo() {
        licensesType = Ldtr.getCurrentLicenseIsDemo() ? "LIC_EVAL" : "LIC_PROD";
        liceneseNumTemplates = Ldtr.getCurrentLicenseNumTemplates();
        liceneseNumWorkflows = Ldtr.getCurrentLicenseNumWorkflows();
        liceneseNumTemplatesAndWorkflows = Ldtr.getCurrentLicenseNumTemplatesAndWorkflows();
        licenseExpireDate = Ldtr.getCurrentLicenseExpireDate();
    }

    public Date getLicenseExpireDate() {
        return licenseExpireDate;
    }

    public String getLicensesType() {
        return licensesType;
    }

    public int getLiceneseNumTemplates() {
        return liceneseNumTemplates;
    }

    public int getLiceneseNumWorkflows() {
        return liceneseNumWorkflows;
    }

    public int getLiceneseNumTemplatesAndWorkflows() {
        return liceneseNumTemplatesAndWorkflows;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the commonName
     */
    public String getCommonName() {
        return commonName;
    }

    public long getTotalMemory() {
        return totalMemory;
    }

    public long getFreeMemory() {
        return freeMemory;
    }
    
    /**
     * Negative if free memory was reported above total memory.
     */
    public long getMemoryUsed() {
        return totalMemory - freeMemory;
    }

    public long getMaxMemoryUseAllowed() {
        return maxMemoryUseAllowed;
    }
    
    public long getMaxConcurrentTransactions() {
        return maxConcurrentTransactions;
    }

    /**
     * Either limit is enough. With the default limit of 9999, 9999 threads trips it. With a limit
     * of 140000000, total 200000000 and free 50000000 give 150000000 used, which also trips it.
     */
    public boolean hasExceedMaxSetting() {
        boolean has = false;
        if (threadCount.longValue() >= maxConcurrentTransactions) {
            has = true;
        }
        if (getMemoryUsed() >= maxMemoryUseAllowed) {
            has = true;
        }
        return has;
    }
    
    public String getURL() {
        return String.format("%s:%d", getIpAddress(), getPort());
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }
    
    public long getServerUpTime() {
        return serverUpTime;
    }

    /**
     * @return the serverStartTime
     */
    public long getServerStartTime() {
        return serverStartTime;
    }

    /**
     * Uptime is measured from serverStartTime, which update() or setServerStartTime may replace
     * with another node's value.
     */
    public void updateServerUpTime() {
        this.serverUpTime = System.currentTimeMillis() - serverStartTime;
    }

    public long getTranslationCount() {
        return transCount;
    }

    public String getFormattedTranslationCount() {
        return String.format("%,d", transCount);
    }

    public long getInboundTotalSize() {
        return inboundDataSize;
    }

    public long getOutboundTotalSize() {
        return outboundDataSize;
    }

    public long getSchedulerThreadCount() {
        // Negative counts are reported as zero, while the stored value and toString keep the raw
        // number.
        if (schedulerThreadCount < 0) {
            return 0;
        }
        return schedulerThreadCount;
    }

    public double getServerWeight() {
        return serverWeight;
    }

    public boolean isFailOverServer() {
        return failOverServer;
    }

    public boolean isBGProxyServer() {
        return bgProxyServer;
    }

    public boolean isPreferredPrimary() {
        return preferredPrimary;
    }

    public void setSchedulerThreadCount(long tc) {
        this.schedulerThreadCount = tc;
    }


    public boolean isSchedulerRunning() {
        return schedulerRunning;
    }

    public void setSchedulerRunning(boolean srun) {
        schedulerRunning = srun;
    }

    public String getOperationSystem() {
        return os;
    }

    /**
     * @return version of BridgeGate
     */
    public String getVersion() {
        return version;
    }

    public String getBuild() {
        return build;
    }

    /**
     * @return the active
     */
    public boolean isActive() {
        return active;
    }

    /**
     * @param bol the active to set
     */
    public void setActive(boolean bol) {
        // The inactive timestamp changes only on a real transition. Setting the same state twice
        // leaves it alone, so downTime keeps counting from the first deactivation.
        if (!active && bol) {
            timeSetInactive = 0;
        } else if (!bol && active) {
            timeSetInactive = System.currentTimeMillis();
        }
        this.active = bol;
        // A node marked inactive is also marked as not running its scheduler.
        if (!active) {
            setSchedulerRunning(false);
        }
    }

    public void setTotalMemory(long totMem) {
        this.totalMemory = totMem;
    }

    public void setFreeMemory(long freemem) {
        this.freeMemory = freemem;
    }

    /**
     * @return the lastTime
     */
    public long getLastTime() {
        return lastTimeCalled;
    }

    /**
     * Set the last time called.
     * If argument is not a positive value it will not change the last called time.
     * @param _lastTimeCalled
     */
    public void setLastTime(long _lastTimeCalled) {
        this.lastTimeCalled = _lastTimeCalled > 0 ? _lastTimeCalled : this.lastTimeCalled;
    }

    /**
     * @return the threadCount
     */
    public long getThreadCount() {
        return threadCount.longValue();
    }

    /**
     * @param threadCount the threadCount to set
     */
    public void setThreadCount(AtomicLong threadCount) {
        // Copies the value into a new AtomicLong, so later changes to the caller's counter do not
        // reach this snapshot.
        this.threadCount = new AtomicLong(threadCount.longValue());
    }

    public void setOperationSystem(String os) {
        this.os = os;
    }

    public void setInboundTotalSize(long inboundDataSize) {
        this.inboundDataSize = inboundDataSize;
    }

    public void setOutboundTotalSize(long outboundDataSize) {
        this.outboundDataSize = outboundDataSize;
    }

    public void setTransactionCount(long transCount) {
        this.transCount = transCount;
    }

    public boolean isServer(InetAddress inet) {
        // Matches the stored address against either the textual IP or the host name of the given
        // address.
        return getIpAddress().equals(inet.getHostAddress()) || getIpAddress().equals(inet.getHostName());
    }

    /**
     * Copies runtime figures only. Name, common name, ports, weight, role flags, the transaction
     * limit, license fields and the active flag stay as they were. threadCount is assigned by
     * reference, not copied.
     */
    public void update(ServerLoadStats newSt) {

        threadCount = newSt.threadCount;
        freeMemory = newSt.getFreeMemory();
        totalMemory = newSt.getTotalMemory();
        os = newSt.os;
        transCount = newSt.transCount;
        serverStartTime = newSt.serverStartTime;
        outboundDataSize = newSt.outboundDataSize;
        ipAddress = newSt.ipAddress;
        inboundDataSize = newSt.inboundDataSize;
        setSchedulerRunning(newSt.schedulerRunning);
        schedulerThreadCount = newSt.schedulerThreadCount;
        lastTimeCalled = newSt.lastTimeCalled;
        serverUpTime = newSt.serverUpTime;
        version = newSt.version;
        build = newSt.build;
        maxMemoryUseAllowed = newSt.maxMemoryUseAllowed;
        timeSetInactive = newSt.timeSetInactive;
    }

    /**
     * While timeSetInactive is zero, this returns the current epoch time in milliseconds rather
     * than a duration.
     */
    public long downTime() {
        return System.currentTimeMillis() - timeSetInactive;
    }

    /**
     * Drops the last five characters. For example, a 12-character string yields its first 7. A
     * string shorter than five characters makes substring throw, which is caught and turned into
     * an empty string, and exactly five characters also gives an empty string.
     */
    public static String getIpAddressFromEjbURL(String ejbUrl) {
        String returnString = "";

        if (ejbUrl == null) {
            return "";
        }

        int length = ejbUrl.length();

        try {
            // drop the last 5 characters of the URL
            returnString = ejbUrl.substring(0, length - 5);
        } catch (Exception e) {
            return "";
        }

        return returnString;
    }

    @Override
    public String toString() {
        return "ServerLoadStats" + "\n" +
                "\t" + "name=" + name + "\n" +
                "\t" + "port=" + port + "\n" +
                "\t" + "ipAddress=" + ipAddress + "\n" +
                "\t" + "active=" + active + "\n" +
                "\t" + "threadCount=" + threadCount + "\n" +
                "\t" + "freeMemory=" + getFreeMemory() + "\n" +
                "\t" + "usedMemory=" + getMemoryUsed() + "\n" +
                "\t" + "totalMemory=" + getTotalMemory() + "\n" +
                "\t" + "maxMemoryAllowed=" + getMaxMemoryUseAllowed() + "\n" +
                "\t" + "maxConcurrentTrans=" + getMaxConcurrentTransactions() + "\n" +
                "\t" + "operSystem=" + getOperationSystem() + "\n" +
                "\t" + "serverUpTime=" + getServerUpTime() + "\n" +
                "\t" + "scheduler running=" + isSchedulerRunning() + "\n" +
                "\t" + "scheduler thread cnt=" + schedulerThreadCount + "\n" +
                "\t" + "lastCaled=" + lastTimeCalled + "\n" +
                "\t" + "inbound cnt=" + inboundDataSize + "\n" +
                "\t" + "outbound cnt=" + outboundDataSize + "\n" +
                "\t" + "transCount=" + getTranslationCount() + "\n" +
                "\t" + "failOver=" + failOverServer + "\n" +
                "\t" + "bgProxy=" + bgProxyServer + "\n" +
                "\t" + "preferredPrimary=" + preferredPrimary + "\n" +
                "\t" + "weight=" + serverWeight + "\n" +
                "\t" + "version=" + getVersion() + "\n";
    }

    /**
     * Consistent with equals and hashCode, since all three compare only the IP address.
     */
    @Override
    public int compareTo(ServerLoadStats obj) {
        // Orders by IP address, returning 0 only when the IP addresses are equal.
        int results = getIpAddress().compareTo(obj.getIpAddress());

        if (getIpAddress().compareTo(obj.getIpAddress()) == 0) {
            results = 0;
        }

        return results;
    }

    @Override
    public boolean equals(Object object) {
        boolean results = false;

        if (object != null && object instanceof ServerLoadStats) {
            if (getIpAddress().equals(((ServerLoadStats) object).getIpAddress())) {
                results = true;
            }
        }

        return results;
    }

    @Override
    public int hashCode() {
        return getIpAddress().hashCode();
    }

    /**
     * Selects nodes that are active and neither fail-over nor proxy servers.
     */
    public static final Predicate<ServerLoadStats> isServer = new Predicate<ServerLoadStats>() {
        @Override
        public boolean apply(@Nullable ServerLoadStats input) {
            return input.isActive() && !input.isFailOverServer() && !input.isBGProxyServer();
        }
    };

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getClusterPort() {
        return clusterPort;
    }

    public void setClusterPort(int clusterPort) {
        this.clusterPort = clusterPort;
    }

    public String getClusterURL() {
        return String.format("%s:%d", getIpAddress(), getClusterPort());
    }

    public void setFailOverServer(boolean failover) {
        this.failOverServer = failover;
    }

    public void setBGProxyServer(boolean _bgProxyServer) {
        this.bgProxyServer = _bgProxyServer;
    }

    public void setPreferredPrimary(boolean _preferredPrimary) {
        this.preferredPrimary = _preferredPrimary;
    }

    /**
     * @param _serverStartTime the serverStartTime to set
     */
    public void setServerStartTime(long _serverStartTime) {
        this.serverStartTime = _serverStartTime;
    }

    /**
     * Does nothing unless forced cluster rejoin is allowed. The request runs on its own
     * single-thread daemon executor, so the caller never waits for the network.
     */
    public void pingServer() {
        try {
            if (BridgeGateController.isAllowForceClusterRejoin) {
                ExecutorService executor = Executors.newSingleThreadExecutor(new DaemonThreadFactory("ServerLoadStats.pingServer"));
                executor.submit(() -> {
                    try {
                        ArrayList<String> params = Lists.newArrayList();
                        params.add("REJOIN_CLUSTER");
                        String serverUrl = BridgeGateController.getInstance().serverUrl;
                        String statsUrl = getURL();
                        serverUrl = serverUrl.substring(0, serverUrl.indexOf("://") + 3) + statsUrl;
                        serverUrl = serverUrl + (serverUrl.endsWith("/") ? "portal/gui" : "/portal/gui");
                        // Sends a _PING request with the single parameter REJOIN_CLUSTER.
                        GUIServletConnection.sendAnonymousRequest(serverUrl, "_PING", params);
                        // Some body has to clean up
                        executor.shutdown();
                        executor.awaitTermination(5, TimeUnit.SECONDS);
                    } catch (IOException ioe) {
                        Log.debug(getClass(), () -> " _PING error: " + ioe.getMessage(), ioe);
                    } catch (InterruptedException ex) {
                        Log.debug(getClass(), () -> " _PING error: " + ex.getMessage(), ex);
                    } finally {
                        // Shutdown is called by lambda because it has to be called when done
                        // This makes sure we cleanup if the thread times-out after 5 sec of executor.awaitTermination.
                        if (!executor.isTerminated()) {
                            Log.debug(getClass(), () -> " _PING executor is not terminated().");
                        }
                        // Runs on every path, including after an I/O error or an interrupt, so the
                        // executor is always told to stop.
                        executor.shutdownNow();
                        Log.debug(getClass(), () -> " _PING calling executor shutdownNow().");
                    }
                });
            }
        } catch (Exception e) {
            // failures are only logged
            Log.debug(getClass(), () -> " _PING error: " + e.getMessage());
        }
    }

}
