/*
 * Holds a snapshot of one FTP server's statistics, with most counters and times kept as text and
 * read back through getters that turn a null into "0" or "". Identity rests on the IP address
 * alone, which equals, hashCode and compareTo all use. update copies another snapshot's values
 * through those getters, and copy builds a new instance from the address and port, runs update and
 * then carries over the active flag. Version and build come from Version at construction, and the
 * memory figures are read from the JVM running the constructor until update overwrites them.
 * Display helpers format byte counts and times, falling back to the raw text, 0 or "" when parsing
 * fails.
 */
package com.norsalor.bridgegate.clustering.ftp;

import com.google.common.base.Objects;
import com.norsalor.bridgegate.Version;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.DateUtil;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.util.log.Log;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.springframework.context.i18n.LocaleContextHolder;

public class FtpStats implements Serializable, Comparable<FtpStats>{

    private static final long serialVersionUID = 1L;

    private String  	alias;
    private String		currentDownloadSpeed;
    private String		currentUploadSpeed;
    private String		downloadedFiles;
    private String		failedLogins;
    private String		lastLoginDateTime;
    private String		ipAddress;
    private String		port;
    private String 		lastLoginIP;
    private String		lastLoginUser;
    private String 		localhost;
    private String		loggedInUsers;
    private String 		serverStartTime;
    private String 		successfulLogins;
    private String		totalLogins;
    private String		totalServerBytesRcvd;
    private String		totalServerBytesSent;
    private String		totalServerBytesXfrd;
    private String		uploadedFiles;
    private String		version;
    private String		bgBuild;
    private String		bgVersion;
    /**
     * The user, alternate-address and report lists are created lazily by their getters, and update
     * shares them by reference with the source instead of copying their elements.
     */
    private List<FtpUserStats>	ftpUsers;
    private List<String>	alternateIPAddresses; 
    private String              ipAddressKey;
    private List<FtpReportItem>	ftpUserReports;
    private boolean             isActive = false;
    /**
     * Taken from the Runtime of the JVM that builds the object, in bytes, so a fresh instance
     * describes the local process; update replaces all three with the source's values.
     */
    private long                totalMemory = Runtime.getRuntime().totalMemory();
    private long                freeMemory = Runtime.getRuntime().freeMemory();
    private long                maxMemoryUseAllowed = Runtime.getRuntime().maxMemory();
    private long                serverUpTime = 0;
    
    /**
     * The no-argument constructor leaves ipAddress null, so equals and compareTo called on such an
     * instance throw NullPointerException until an address is set.
     */
    public FtpStats() {
        bgVersion = Version.getVersion();
        bgBuild = Version.getBuild();
    }

    public FtpStats(String _ipAddress) {
        this(_ipAddress, "");
    }

    public FtpStats(String _ipAddress, String _port) {
        this.ipAddress = _ipAddress;
        this.port = _port;
        bgVersion = Version.getVersion();
        bgBuild = Version.getBuild();
    }
    @Override
    public int compareTo(
            FtpStats	obj) {
        int results = -1;

        // Addresses are compared as text, so the order is consistent in both directions. A null
        // address on this side throws.
        results = this.getIpAddress().compareTo(obj.getIpAddress());

        return results;
    }
    
    @Override
    public boolean equals(
            Object		object) {
        boolean results = false;

        // Test to see if the objects are equal
        if ((object != null) && (object instanceof FtpStats)) {
            // Only the primary address is compared; port, alias and alternate addresses play no
            // part, so two servers on the same address with different ports are equal.
            if (this.getIpAddress().equals(((FtpStats)object).getIpAddress())) {
                results = true;
            }
        }

        return results;
    }

    @Override
    public int hashCode(){
        return Objects.hashCode(this.getIpAddress());
    }

    /**
     * Duplicates are skipped by exact String equality, so the same address in different letter
     * case is stored twice; the list is created on first use.
     */
    public void addAlternateIPAddress(String ip) {
        if (!this.getAlternateIPAddresses().contains(ip)) {
            this.getAlternateIPAddresses().add(ip);
        }
    }
    
    public List<String> getAlternateIPAddresses() {
        if (alternateIPAddresses == null) {
            alternateIPAddresses = new ArrayList<String>(1);
        }
        return alternateIPAddresses;
    }

    public String getDisplayableAlternateIPAddresses() {
        StringBuilder sb = new StringBuilder();
        
        // Returns "" when there are no alternate addresses. Otherwise the localized label is
        // followed by a bracketed list that leaves out any entry matching the primary address
        // regardless of case, and leaves out every entry when the primary address is null.
        if ((this.alternateIPAddresses != null) && (!this.alternateIPAddresses.isEmpty())) {
            sb.append(LocalizedText.getLocalizedString("FTP_IP_ADDRESSES", LocaleContextHolder.getLocale()));
            sb.append(": [ ");
            for (String ip : this.alternateIPAddresses) {
                if ((this.getIpAddress() != null) && !this.getIpAddress().equalsIgnoreCase(ip)) {
                    // The separator depends on the builder length, not on how many entries are
                    // written: with a 12-character label the prefix ends at 16 characters, so the
                    // first address gets no comma and later ones do, while a longer label puts ",
                    // " before the first address too.
                    if (sb.length() > 16) {
                        sb.append(", ");
                    }
                    sb.append(ip);
                }
            }
            sb.append(" ]");
        }
        
        return sb.toString();
    }
    
    public void setAlternateIPAddresses(List<String> _alternateIPAddresses) {
        this.alternateIPAddresses = _alternateIPAddresses;
    }
    
    public String getBgBuild() {
        return bgBuild;
    }
    
    public void setBgBuild(String bgBuild) {
        this.bgBuild = bgBuild;
    }
    
    public String getBgVersion() {
        return bgVersion;
    }
    
    public void setBgVersion(String bgVersion) {
        this.bgVersion = bgVersion;
    }
    
    /**
     * Like most text getters here, a null is replaced by a default ("0", or "" for the user
     * fields) and stored, so the first read changes the object and update copies the default
     * rather than null.
     */
    public String getCurrentDownloadSpeed() {
        if (currentDownloadSpeed == null) {
            currentDownloadSpeed = "0";
        }
        return currentDownloadSpeed;
    }

    public void setCurrentDownloadSpeed(String currentDownloadSpeed) {
        this.currentDownloadSpeed = currentDownloadSpeed;
    }

    public String getCurrentUploadSpeed() {
        if (currentUploadSpeed == null) {
            currentUploadSpeed = "0";
        }
        return currentUploadSpeed;
    }

    public void setCurrentUploadSpeed(String currentUploadSpeed) {
        this.currentUploadSpeed = currentUploadSpeed;
    }

    public String getDownloadedFiles() {
        if (downloadedFiles == null) {
            downloadedFiles = "0";
        }
        return downloadedFiles;
    }

    public void setDownloadedFiles(String downloadedFiles) {
        this.downloadedFiles = downloadedFiles;
    }

    public String getFailedLogins() {
        if (failedLogins == null) {
            failedLogins = "0";
        }
        return failedLogins;
    }

    public void setFailedLogins(String failedLogins) {
        this.failedLogins = failedLogins;
    }

    /**
     * Appends one FtpUserStats built from the four values, creating the list on first use.
     */
    public void addFtpUsers(String ip, String lastCommand, String name, String number) {
        this.getFtpUsers().add(new FtpUserStats(ip, lastCommand, name, number));
    }
    
    public List<FtpUserStats> getFtpUsers() {
        if (ftpUsers == null) {
            ftpUsers = new ArrayList<FtpUserStats>(1);
        }
        return ftpUsers;
    }

    public void setFtpUsers(List<FtpUserStats> ftpUsers) {
        this.ftpUsers = ftpUsers;
    }

    public void addFtpReportItem(FtpReportItem reportItem) {
        this.getFtpUserReports().add(reportItem);
    }
    
    public List<FtpReportItem> getFtpUserReports() {
        if (ftpUserReports == null) {
            ftpUserReports = new ArrayList<FtpReportItem>(1);
        }
        return ftpUserReports;
    }
    
    public void setFtpUserReports(List<FtpReportItem> ftpUserReports) {
        this.ftpUserReports = ftpUserReports;
    }
    
    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String string) {
        ipAddress = string;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String string) {
        port = string;
    }

    public String getIpAddressKey() {
        return ipAddressKey;
    }

    public void setIpAddressKey(String _ipAddressKey) {
        this.ipAddressKey = _ipAddressKey;
    }

    public String getLastLoginDateTime() {
        if (lastLoginDateTime == null) {
            lastLoginDateTime = "0";
        }
        return lastLoginDateTime;
    }
    
    /**
     * The pattern matches the text produced by Date.toString(). It reads the field directly, so a
     * null, the default "0" or any other text that fails to parse returns 0 and is logged at debug
     * level.
     */
    public Long getLastLoginDateTimeAsLong() {
        Long retVal = 0L;
        try {
            DateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);
            Date date = format.parse(this.lastLoginDateTime);
            retVal = date.getTime();
        }
        catch (Exception ex) {
            retVal = 0L;
            Log.debug(FtpStats.class, " toString() exception " + ex);
        }
        
        return retVal;
    }

    public void setLastLoginDateTime(String lastLoginDateTime) {
        this.lastLoginDateTime = lastLoginDateTime;
    }

    public String getLastLoginIP() {
        if (lastLoginIP == null) {
            lastLoginIP = "0";
        }
        return lastLoginIP;
    }

    public void setLastLoginIP(String lastLoginIP) {
        // A null IP is stored as "0", matching what the getter would return.
        if (lastLoginIP == null) {
            lastLoginIP = "0";
        }
        
        this.lastLoginIP = lastLoginIP;
    }

    public String getLastLoginUser() {
        if (lastLoginUser == null) {
            lastLoginUser = "";
        }
        return lastLoginUser;
    }

    public void setLastLoginUser(String lastLoginUser) {
        this.lastLoginUser = lastLoginUser;
    }

    public String getLocalhost() {
        return localhost;
    }

    public String getAliasLocalhost() {
        String aliasLocalhost = this.localhost;
        
        try {
            // When an alias is set and localhost does not already start with alias + "/", the text
            // before the first "/" is replaced by the alias: alias "edge1" and localhost
            // "hostA/part" give "edge1/part". A localhost without "/" makes indexOf return -1,
            // substring throws, the trace is printed and the unchanged localhost is returned.
            if ((this.getAlias() != null) 
                    && (aliasLocalhost != null) 
                    && !aliasLocalhost.startsWith(this.getAlias() + "/")) {
                aliasLocalhost = this.getAlias() + this.localhost.substring(this.localhost.indexOf("/"));
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        
        return aliasLocalhost;
    }

    public String getIPLocalhost() {
        String ipLocalhost = this.localhost;
        
        try {
            // The part before the first "/" is replaced by the IP address only when localhost
            // contains "/"; otherwise localhost is returned as is, including null.
            if ((this.getIpAddress() != null) 
                    && this.localhost != null
                    && (this.localhost.indexOf("/") > -1)) {
                ipLocalhost = this.getIpAddress() + this.localhost.substring(this.localhost.indexOf("/"));            
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        
        return ipLocalhost;
    }

    public void setLocalhost(String localhost) {
        this.localhost = localhost;
    }

    public String getLoggedInUsers() {
        if (loggedInUsers == null) {
            loggedInUsers = "";
        }
        return loggedInUsers;
    }

    public void setLoggedInUsers(String loggedInUsers) {
        this.loggedInUsers = loggedInUsers;
    }

    public String getServerStartTime() {
        return serverStartTime;
    }

    public void setServerStartTime(String serverStartTime) {
        this.serverStartTime = serverStartTime;
    }
    
    /**
     * Uses the same pattern and fallback as getLastLoginDateTimeAsLong, so a null or unparsable
     * start time yields 0.
     */
    public Long getServerStartTimeAsLong() {
        Long retVal = 0L;
        
        try {
            DateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);
            Date date = format.parse(this.getServerStartTime());
            retVal = date.getTime();
        }
        catch (Exception ex) {
            retVal = 0L;
            Log.debug(FtpStats.class, " toString() exception " + ex);
        }
        
        return retVal;
    }
    
    public String getServerStartTimeAsString() {
        String retVal = "";
        
        try {
            // new Date(String) parses with the legacy Date.parse rules, not the pattern used in
            // getServerStartTimeAsLong; a null or unparsable start time gives "" and a debug log
            // entry.
            retVal = DateUtil.formatDateTime(new Date(this.getServerStartTime()), LocaleContextHolder.getLocale());
        }
        catch (Exception ex) {
            retVal = "";
            Log.debug(FtpStats.class, " getServerStartTimeAsString() exception " + ex);
        }
        
        return retVal;
    }

    public String getLastLoginDateTimeAsString() {
        String retVal = "";
        
        try {
            // Reads through the getter, so an unset time reaches the legacy parser as "0"; any
            // exception gives "" instead of a formatted date.
            retVal = DateUtil.formatDateTime(new Date(this.getLastLoginDateTime()), LocaleContextHolder.getLocale());
        }
        catch (Exception ex) {
            retVal = "";
            Log.debug(FtpStats.class, " getLastLoginDateTimeAsString() exception " + ex);
        }
        
        return retVal;
    }

    public String getSuccessfulLogins() {
        if (successfulLogins == null) {
            successfulLogins = "0";
        }
        return successfulLogins;
    }

    public void setSuccessfulLogins(String successfulLogins) {
        this.successfulLogins = successfulLogins;
    }

    public String getTotalLogins() {
        if (totalLogins == null) {
            totalLogins = "0";
        }
        return totalLogins;
    }

    public void setTotalLogins(String totalLogins) {
        this.totalLogins = totalLogins;
    }

    public String getTotalServerBytesRcvd() {
        if (totalServerBytesRcvd == null) {
            totalServerBytesRcvd = "0";
        }
        return totalServerBytesRcvd;
    }

    public String getTotalServerBytesRcvdFmtd() {
        String retVal = this.getTotalServerBytesRcvd();
        
        try {
            if (retVal == null) {
                retVal = "0";
            }
            // A value that is not a plain long, such as text with separators, makes parseLong
            // throw, and the raw text is then returned unformatted.
            retVal = TextUtil.formatSizeString(Long.parseLong(retVal), true, LocaleContextHolder.getLocale());
        }
        catch (Exception ex) {
            Log.debug(FtpStats.class, " getTotalServerBytesRcvdFmtd() exception " + ex);
        }
        
        return retVal;
    }
    
    public void setTotalServerBytesRcvd(String totalServerBytesRcvd) {
        this.totalServerBytesRcvd = totalServerBytesRcvd;
    }

    public String getTotalServerBytesSent() {
        if (totalServerBytesSent == null) {
            totalServerBytesSent = "0";
        }
        return totalServerBytesSent;
    }

    public String getTotalServerBytesSentFmtd() {
        String retVal = this.getTotalServerBytesSent();
        
        try {
            if (retVal == null) {
                retVal = "0";
            }
            // Uses the same fallback as the received total, so unparsable text is returned as
            // read.
            retVal = TextUtil.formatSizeString(Long.parseLong(retVal), true, LocaleContextHolder.getLocale());
        }
        catch (Exception ex) {
            Log.debug(FtpStats.class, " getTotalServerBytesSentFmtd() exception " + ex);
        }
        
        return retVal;
    }
    
    public void setTotalServerBytesSent(String totalServerBytesSent) {
        this.totalServerBytesSent = totalServerBytesSent;
    }

    public String getTotalServerBytesXfrd() {
        if (totalServerBytesXfrd == null) {
            totalServerBytesXfrd = "0";
        }
        return totalServerBytesXfrd;
    }

    public String getTotalServerBytesXfrdFmtd() {
        String retVal = this.getTotalServerBytesXfrd();
        
        try {
            if (retVal == null) {
                retVal = "0";
            }
            // Uses the same fallback as the received total, so unparsable text is returned as
            // read.
            retVal = TextUtil.formatSizeString(Long.parseLong(retVal), true, LocaleContextHolder.getLocale());
        }
        catch (Exception ex) {
            Log.debug(FtpStats.class, " getTotalServerBytesXfrdFmtd() exception " + ex);
        }
        
        return retVal;
    }
    
    public void setTotalServerBytesXfrd(String totalServerBytesXfrd) {
        this.totalServerBytesXfrd = totalServerBytesXfrd;
    }

    public String getUploadedFiles() {
        if (uploadedFiles == null) {
            uploadedFiles = "0";
        }
        return uploadedFiles;
    }

    public void setUploadedFiles(String uploadedFiles) {
        this.uploadedFiles = uploadedFiles;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public FtpStats copy() {
        // The port goes to the constructor because update does not copy it, and the active flag is
        // set afterwards for the same reason. The new instance keeps its own bgVersion and bgBuild
        // from Version, and the lists stay shared with this one.
        FtpStats copy = new FtpStats(ipAddress, port);
        copy.update(this);
        copy.setActive(this.isActive());
        return copy;
    }
    
    public void update(FtpStats newSt) {
        // Every value is read through the source's getters, so null counts arrive here as "0" or
        // "". The address is overwritten too, and since it is the equality and hash key, updating
        // an instance held in a hash-based collection changes the key it is filed under. Port,
        // isActive, bgVersion, bgBuild and serverUpTime are left untouched.
        this.setAlias(newSt.getAlias());
        this.setLocalhost(newSt.getLocalhost());
        this.setIpAddress(newSt.getIpAddress());
        this.setCurrentDownloadSpeed(newSt.getCurrentDownloadSpeed());
        this.setCurrentUploadSpeed(newSt.getCurrentUploadSpeed());
        this.setLoggedInUsers(newSt.getLoggedInUsers());
        this.setDownloadedFiles(newSt.getDownloadedFiles());
        this.setFailedLogins(newSt.getFailedLogins());
        this.setLastLoginDateTime(newSt.getLastLoginDateTime());
        this.setLastLoginIP(newSt.getLastLoginIP());
        this.setLastLoginUser(newSt.getLastLoginUser());
        this.setSuccessfulLogins(newSt.getSuccessfulLogins());
        this.setTotalLogins(newSt.getTotalLogins());
        this.setTotalServerBytesRcvd(newSt.getTotalServerBytesRcvd());
        this.setTotalServerBytesSent(newSt.getTotalServerBytesSent());
        this.setTotalServerBytesXfrd(newSt.getTotalServerBytesXfrd());
        this.setUploadedFiles(newSt.getUploadedFiles());
        this.setServerStartTime(newSt.getServerStartTime());
        this.setVersion(newSt.getVersion());
        this.setFtpUsers(newSt.getFtpUsers());
        this.setIpAddressKey(newSt.getIpAddressKey());
        this.setAlternateIPAddresses(newSt.getAlternateIPAddresses());
        this.setFtpUserReports(newSt.getFtpUserReports());
        this.setFreeMemory(newSt.getFreeMemory());
        this.setTotalMemory(newSt.getTotalMemory());
        this.setMaxMemoryUseAllowed(newSt.maxMemoryUseAllowed);
    }

    public boolean isActive() {
        return this.isActive;
    }

    public void setActive(boolean active) {
        this.isActive = active;
    }
    
    public long getTotalMemory() {
        return this.totalMemory;
    }

    public long getFreeMemory() {
        return this.freeMemory;
    }

    /**
     * Used memory is total minus free, e.g. 512 MiB total and 200 MiB free give 312 MiB. Both
     * figures are whatever was captured at construction or last copied by update.
     */
    public long getMemoryUsed() {
        return (this.totalMemory - this.freeMemory);
    }
    
    public long getMaxMemoryUseAllowed() {
        return this.maxMemoryUseAllowed;
    }
    
    public void setTotalMemory(long totMem) {
        this.totalMemory = totMem;
    }

    public void setFreeMemory(long freemem) {
        this.freeMemory = freemem;
    }

    public void setMaxMemoryUseAllowed(long _maxMemoryUseAllowed) {
        this.maxMemoryUseAllowed = _maxMemoryUseAllowed;
    }
    
    public long getServerUpTime() {
        return this.serverUpTime;
    }
    
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
