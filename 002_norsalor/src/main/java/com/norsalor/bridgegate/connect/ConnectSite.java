/*
 * Holds one connected site's settings as a serializable bean: socket options, file-delivery paths,
 * and workflow account, group and name pairs, plus lists of stats, activity and tracking records.
 * The constructor calls init(), which overwrites most field defaults with values read from
 * BridgeGateController's static getters. The three record lists start null and are created by the
 * add methods, and getActivityTime and getStatsTime read the first entry of their list as a UTC
 * Calendar. The end-of-data setting is converted between a JSON-escaped form, a readable "ASCII n
 * (...)" form and a persistable form in which real CR and LF characters become the letters CR and
 * LF. Identity in equals, hashCode and compareTo rests on siteId alone.
 */
package com.norsalor.bridgegate.connect;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.util.TextUtil;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringEscapeUtils;
import org.joda.time.DateTime;

public class ConnectSite implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    /**
     * The value -1 means the id was never set. Because identity uses only this value, two such
     * sites count as equal.
     */
    protected long   siteId = -1L;
    protected String orgName;
    protected String branchName;
    /**
     * Like every field that init() sets, this literal is always overwritten in the constructor by
     * the controller's default.
     */
    protected String connectionType = "SOCKET";
    protected String username;
    protected String ip_address;
    protected String mac_address;
    protected String osType;
    protected String timezone;
    protected String status = "ACTIVE";
    protected String socket_port = "10000";
    protected Boolean socket_keep_alive = Boolean.TRUE;
    protected Boolean socket_synchronous = Boolean.TRUE;
    /**
     * The get*EOD methods accept real control characters, the letters CR and LF, Java backslash-u
     * escapes, or "ASCII n (...)" display text here, and convert between those forms.
     */
    protected String  eod_char = "CR";
    protected long timeout = 60;
    /**
     * getServerStartTime reads this value as seconds since the Unix epoch, not as an elapsed span.
     */
    protected long serverUpTime = 0;                                            // units in seconds
    protected Date  lastAccessed;
    protected Date  createDate;
    protected String socketAccount = "connect";
    protected String socketWfGroup = "connect";
    protected String socketWfName = "processrequest";
    protected String url = "https://site.example";
    /**
     * The three record lists stay null until the matching add method creates an ArrayList. The
     * time getters read only element 0.
     */
    protected List<ConnectSiteStats> connectSiteStats = null;
    protected List<ConnectActivity> connectActivity = null;
    protected List<ConnectSiteTracking> connectSiteTracking = null;
    protected String version = "";
    protected String publicKey = null;
    protected Boolean archiveFlag = Boolean.TRUE;
    protected String archiveLocation;
    protected Boolean deleteFlag = Boolean.TRUE;
    protected String downloadLocation;
    protected String fileDeliveryScheduleId;
    protected String sourceLocation;
    protected String sourceMask;
    protected String timeToExecute;
    protected String fileAccount = "connect";
    protected String fileWfGroup = "connect";
    protected String fileWfName = "processfile";
    protected long heartBeatInterval = TimeUnit.SECONDS.toMillis(30);           // units = millis
    
    /**
     * This class is Serializable, so deserialization does not run this constructor. Restored
     * objects keep their streamed values, not fresh controller defaults.
     */
    public ConnectSite(){
       init();
    }
    
    /**
     * The method is public and can be called again. Doing so resets every setting below to the
     * controller defaults. It leaves id, org and branch names, user, addresses, OS, timezone,
     * uptime, dates, version, public key and the record lists untouched.
     */
    public void init(){
         // The returned instance is discarded; the call only precedes the static default getters
         // that follow.
         BridgeGateController.getInstance();
         // This goes through setConnectionType, so the default is uppercased, or becomes "NONE"
         // when the controller returns null.
         setConnectionType(BridgeGateController.getSiteDefaultConnectionType());
         setHeartBeatInterval(BridgeGateController.getSiteDefaultHeartBeatInterval());
         setEod_char(BridgeGateController.getSiteDefaultEodChar());
         setSocket_keep_alive(BridgeGateController.getSiteDefaultSocketKeepAlive());
         setSocket_port(BridgeGateController.getSiteDefaultSocketPort());
         setSocket_synchronous(BridgeGateController.getSiteDefaultSocketSynchronous());
         setTimeout(BridgeGateController.getSiteDefaultTimeout());
         setSocketAccount(BridgeGateController.getSiteDefaultSocketAccount());
         setSocketWfGroup(BridgeGateController.getSiteDefaultSocketWfGroup());
         setSocketWfName(BridgeGateController.getSiteDefaultSocketWorkflow());
         setUrl(BridgeGateController.getSiteDefaultURL());
         setStatus(BridgeGateController.getSiteDefaultStatus());
         setFileDeliveryScheduleId(BridgeGateController.getSiteDefaultFileDeliveryScheduleId());
         setTimeToExecute(BridgeGateController.getSiteDefaultTimeToExecute());
         setSourceLocation(BridgeGateController.getSiteDefaultSourceLocation());
         setSourceMask(BridgeGateController.getSiteDefaultSourceMask());
         setArchiveLocation(BridgeGateController.getSiteDefaultArchiveLocation());
         setDownloadLocation(BridgeGateController.getSiteDefaultDownloadLocation());
         setArchiveFlag(BridgeGateController.isSiteDefaultArchvieFlag());
         setDeleteFlag(BridgeGateController.isSiteDefaultDeleteFlag());
         setFileAccount(BridgeGateController.getSiteDefaultFileAccount());
         setFileWfGroup(BridgeGateController.getSiteDefaultFileWfGroup());
         setFileWfName(BridgeGateController.getSiteDefaulFileWorkflow());
       }
        
    /**
     * @return the downloadLocation
     */
    public String getDownloadLocation() {
        return downloadLocation;
    }

    /**
     * @param downloadLocation the downloadLocation to set
     */
    public void setDownloadLocation(String downloadLocation) {
        this.downloadLocation = downloadLocation;
    }
        
    /**
     * @return the heartBeatInterval
     */
    public long getHeartBeatInterval() {
        return heartBeatInterval;
    }

    /**
     * @param heartBeatInterval the heartBeatInterval to set
     */
    public void setHeartBeatInterval(long heartBeatInterval) {
        this.heartBeatInterval = heartBeatInterval;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(String connectionType) {
        // Storing the value uppercased makes "socket" and "SOCKET" equal. String.toUpperCase uses
        // the default locale. A null argument is replaced rather than stored.
        if(connectionType == null)
        {
            this.connectionType = "NONE";    
        }
        else {
            this.connectionType = connectionType.toUpperCase();
        }
        
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getIp_address()
    {
        return ip_address;
    }

    public void setIp_address(String ip_address) {
        this.ip_address = ip_address;
    }

    public String getMac_address() {
        return mac_address;
    }

    public void setMac_address(String mac_address) {
        this.mac_address = mac_address;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSocket_port() {
        return socket_port;
    }

    public void setSocket_port(String socket_port) {
        this.socket_port = socket_port;
    }

    public String getEod_char() {
        return eod_char;
    }

    public void setEod_char(String eod_char) {
        this.eod_char = eod_char;
    }

    public long getSiteId() {
        return siteId;
    }

    public void setSiteId(long siteId) {
        this.siteId = siteId;
    }

    public Date getLastAccessed() {
        return lastAccessed;
    }

    public void setLastAccessed(Date lastAccessed) {
        this.lastAccessed = lastAccessed;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    /**
     * @param timeout the timeout to set
     */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    /**
     * @return the timeout
     */
    public long getTimeout() {
        return timeout;
    }

    public Boolean isSocket_keep_alive() {
        return socket_keep_alive;
    }

    public Boolean isSocket_synchronous() {
        return socket_synchronous;
    }

    public void setSocket_keep_alive(Boolean socket_keep_alive) {
        this.socket_keep_alive = socket_keep_alive;
    }

    public void setSocket_synchronous(Boolean socket_synchronous) {
        this.socket_synchronous = socket_synchronous;
    }

    /**
     * @return the serverUpTime
     */
    public long getServerUpTime() {
        return serverUpTime;
    }
    
    public DateTime getServerStartTime(){
        // Multiplies seconds into the epoch milliseconds that Joda's DateTime(long) expects. For
        // example, 60 becomes 60,000 ms, one minute after the epoch, shown in the JVM default
        // zone.
        return new DateTime((getServerUpTime()*1000));
    }

    /**
     * @param uptime the serverUpTime to set
     */
    public void setServerUpTime(long uptime) {
        this.serverUpTime = uptime;
    }

    /**
     * @return the socketAccount
     */
    public String getSocketAccount() {
        return socketAccount;
    }

    /**
     * @param _socketAccount the socketAccount to set
     */
    public void setSocketAccount(String _socketAccount) {
        socketAccount = _socketAccount;
    }

    /**
     * @return the socketWfGroup
     */
    public String getSocketWfGroup() {
        return socketWfGroup;
    }

    /**
     * @param _socketWfGroup the socketWfGroup to set
     */
    public void setSocketWfGroup(String _socketWfGroup) {
        socketWfGroup = _socketWfGroup;
    }

    /**
     * @return the socketWfName
     */
    public String getSocketWfName() {
        return socketWfName;
    }

    /**
     * @param _socketWfName the socketWfName to set
     */
    public void setSocketWfName(String _socketWfName) {
        socketWfName = _socketWfName;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @return the connectSiteStats
     */
    public List<ConnectSiteStats> getConnectSiteStats() {
        return connectSiteStats;
    }

    /**
     * @param connectSiteStats the connectSiteStats to set
     */
    public void setConnectSiteStats(List<ConnectSiteStats> connectSiteStats) {
        this.connectSiteStats = connectSiteStats;
    }

    /**
     * @return the connectSiteTracking
     */
    public List<ConnectSiteTracking> getConnectSiteTracking() {
        return connectSiteTracking;
    }

    /**
     * @param _connectSiteTracking the connectSiteTracking to set
     */
    public void setConnectSiteTracking(List<ConnectSiteTracking> _connectSiteTracking) {
        connectSiteTracking = _connectSiteTracking;
    }

    public boolean isActive(){
        boolean retVal = false;
        // The comparison ignores case, so "active" also counts. A null status gives false because
        // the literal is the receiver.
        if(("ACTIVE".equalsIgnoreCase(this.getStatus()))){
            retVal = true;
        }
        return retVal;
    }

    /**
     * Returns the time of element 0, the first entry appended by addConnectActivity, or null when
     * the list is null. An empty list, a null entry or a null time throws inside the try; the
     * stack trace is printed and the result is null.
     */
    public Calendar getActivityTime(){

        Calendar retVal = null;

        try{
            List<ConnectActivity> statsList = this.getConnectActivity();
            if(statsList != null){
                ConnectActivity connectActivity = statsList.get(0);
                java.util.Calendar activityCal = java.util.Calendar.getInstance();
                // Setting UTC changes only how fields such as HOUR_OF_DAY read. The instant still
                // equals the stored time.
                activityCal.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
                activityCal.setTime(connectActivity.getTime());
                retVal = activityCal;
            }
        }catch(Exception ex){
           ex.printStackTrace();
        }

        return retVal;
    }

    public void addConnectActivity(ConnectActivity connectActivity){

        // The list is created on first use. Entries, including duplicates and nulls, are appended,
        // so index 0 stays the earliest added until setConnectActivity replaces the list.
        if(this.getConnectActivity() == null){
             this.setConnectActivity(new java.util.ArrayList<ConnectActivity>());
        }

        this.getConnectActivity().add(connectActivity);

    }
    
    /**
     * Follows the same pattern as getActivityTime, but over connectSiteStats and element 0's
     * getBgTimestamp. A missing list gives null, and a failure is printed and also gives null.
     */
    public Calendar getStatsTime(){

        Calendar retVal = null;

        try{
            List<ConnectSiteStats> statsList = this.getConnectSiteStats();
            if(statsList != null){
                ConnectSiteStats stats = statsList.get(0);
                java.util.Calendar statsCal = java.util.Calendar.getInstance();
                statsCal.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
                statsCal.setTime(stats.getBgTimestamp());
                retVal = statsCal;
            }
        }catch(Exception ex){
           ex.printStackTrace();
        }

        return retVal;
    }
    
    public void addConnectSiteStats(ConnectSiteStats stats){
        
        // The list is created lazily as in addConnectActivity. Add order decides which entry
        // getStatsTime reads.
        if(this.getConnectSiteStats() == null){
             this.setConnectSiteStats(new java.util.ArrayList<ConnectSiteStats>());
        }
        
        this.getConnectSiteStats().add(stats);
        
    }
    
    public void addConnectSiteTracking(ConnectSiteTracking _tracking){
        
        // Created lazily like the other two lists; duplicates and null entries are accepted.
        if(this.getConnectSiteTracking() == null){
             this.setConnectSiteTracking(new java.util.ArrayList<ConnectSiteTracking>());
        }
        
        this.getConnectSiteTracking().add(_tracking);
        
    }
    
    /**
     * @return the version
     */
    public String getVersion()
    {
        return version;
    }

    /**
     * @param _version  the version to set
     */
    public void setVersion(String _version)
    {
        version = _version;
    }
    
    public String toString() {
        
        StringBuilder sb = new StringBuilder();
        
        // Null fields print as "null". lastAccessed, heartBeatInterval, osType, timezone,
        // publicKey and the three record lists are left out. eod_char is printed raw, so a real LF
        // in it starts a new line in the output.
        try{
            sb.append("siteId="); 
            sb.append(siteId);
            sb.append(" orgName="); 
            sb.append(orgName);
            sb.append(" branchName="); 
            sb.append(branchName);
            sb.append(" connectionType="); 
            sb.append(connectionType);
            sb.append(" username=");
            sb.append(username);
            sb.append(" ip_address="); 
            sb.append(ip_address);
            sb.append(" mac_address="); 
            sb.append(mac_address);
            sb.append(" status="); 
            sb.append(status);
            sb.append(" socket_port="); 
            sb.append(socket_port);
            sb.append(" socket_keep_alive="); 
            sb.append(socket_keep_alive);
            sb.append(" socket_synchronous="); 
            sb.append(socket_synchronous);
            sb.append(" eod_char="); 
            sb.append(eod_char);
            sb.append(" timeout="); 
            sb.append(timeout);
            sb.append(" fileDeliveryScheduleId="); 
            sb.append(fileDeliveryScheduleId);
            sb.append(" archiveFlag="); 
            sb.append(archiveFlag);
            sb.append(" archiveLocation="); 
            sb.append(archiveLocation);
            sb.append(" deleteFlag="); 
            sb.append(deleteFlag);
            sb.append(" downloadLocation="); 
            sb.append(downloadLocation);
            sb.append(" sourceLocation="); 
            sb.append(sourceLocation);
            sb.append(" sourceMask="); 
            sb.append(sourceMask);
            sb.append(" timeToExecute="); 
            sb.append(timeToExecute);
            sb.append(" serverUpTime="); 
            sb.append(serverUpTime);
            sb.append(" createDate="); 
            sb.append(createDate);

            sb.append(" socket account="); 
            sb.append(socketAccount);
            sb.append(" socket wfgroup="); 
            sb.append(socketWfGroup);
            sb.append(" socket workflow="); 
            sb.append(socketWfName);
            sb.append(" url="); 
            sb.append(url);
            sb.append(" version="); 
            sb.append(version);

            sb.append(" file account="); 
            sb.append(fileAccount);
            sb.append(" file wfgroup="); 
            sb.append(fileWfGroup);
            sb.append(" file workflow="); 
            sb.append(fileWfName);

        }catch(Exception e){ /* ignore */ }

        return(sb.toString());
    }
    
    /**
     * @return the eodChar in Json format
     */
    public String getJsonEOD(){
        
        String value = "";
        String eod_char = this.getEod_char();
        
        try {      
                ObjectMapper jsonMapper = new ObjectMapper();
                // A null setting returns "" before the mapper is used.
                if(eod_char == null){
                  return "";  
                }
                // Real CR and LF are first renamed to letters, and then Jackson writes the string
                // as a JSON literal. Example: "\r\n" becomes "CRLF", is written as "\"CRLF\"", and
                // returns as CRLF. A tab comes back as the two characters \t.
                value = jsonMapper.writeValueAsString(eod_char.replace("\r", "CR").replace("\n", "LF"));
                // Cutting one character from each end removes the double quotes that
                // writeValueAsString puts around a string value.
                value = new String(value.substring(1, (value.length()-1)));
           }  catch (JsonProcessingException ex) {
                // On a serialization error the failure is logged at info level and the initial
                // empty value is returned.
                com.norsalor.util.log.Log.info(getClass(),"Could not retrieve EOD character for site", ex);  
           }
       
        return value;
    }
    
    /**
     * @return the eod chars as a persistable string
     */
    public String getPersistableEOD(){
        
        String retEODChar = "";
        
        // convert to a database persistable string
        try{
            String eod_char = this.getEod_char();
                // Display form such as "ASCII 13 (&#x000D) ASCII 10 (&#x000A)"; CR and LF tokens
                // are first rewritten into that form so one path decodes them.
                if(eod_char != null && (eod_char.contains("ASCII"))){
                    // With an ASCII token present, "CRLF" becomes "ASCII 13 ()ASCII 10 ()". The
                    // empty brackets carry no entity, but they give each piece the ")" that sends
                    // it down the numeric path.
                    eod_char = com.norsalor.util.GeneralUtil.replace(eod_char, "CR", "ASCII 13 ()");
                    eod_char = com.norsalor.util.GeneralUtil.replace(eod_char, "LF", "ASCII 10 ()");
                    // Example: "ASCII 13 (&#x000D)ASCII 10 (&#x000A)" splits into "", " 13
                    // (&#x000D)" and " 10 (&#x000A)". The empty first piece has no ")" and adds
                    // nothing.
                    String[] eodCharSplits = eod_char.split("ASCII");
                    for(String anEod : eodCharSplits){
                        if(anEod.contains(")")){
                            // Splitting " 13 (&#x000D)" on spaces gives "", "13" and "(&#x000D)".
                            // The bracketed part is skipped. A part that passes the TextUtil
                            // check, like "13", is parsed as decimal and appended as that char, so
                            // the example builds "\r\n".
                            String[] anEodSplits = anEod.split(" ");
                            for(String anEodPart : anEodSplits){
                                if(!anEodPart.contains("(") && !anEodPart.contains(")")){
                                    String eodVal = anEodPart.trim();
                                    if(TextUtil.isPositiveIntegralNumeric(eodVal)){
                                      // A number too large for int throws here. The empty catch
                                      // below then keeps the characters built so far, and the loop
                                      // stops.
                                      retEODChar = (retEODChar+(char)Integer.parseInt(eodVal));
                                    }
                                }
                            }
                        }else{
                            // A piece without ")", such as text ahead of the first "ASCII", is
                            // copied unchanged.
                            retEODChar = retEODChar + anEod;
                        }
                    }
                }else if(eod_char != null && (eod_char.contains("\\u"))){
                   // This branch is reached only when no "ASCII" token is present. Java
                   // backslash-u escapes, e.g. backslash-u000D followed by backslash-u000A, become
                   // real characters, which the replacements below rename to CRLF.
                   retEODChar = StringEscapeUtils.unescapeJava(eod_char);
                }else if(eod_char != null && !eod_char.isEmpty()){
                   // Any other non-empty value, such as real CR LF characters or the letters CRLF,
                   // passes through here. Only real CR and LF characters are renamed below.
                   retEODChar = eod_char;
                }else if(eod_char == null || eod_char.isEmpty()){
                   // A null or empty setting maps to null, and the final replacements still run on
                   // that null.
                   retEODChar = null;
                }
             }catch (Exception ex){}
        
             // This runs after every branch, including after a swallowed exception, so the numeric
             // example above is stored as the letters CRLF.
             retEODChar = com.norsalor.util.GeneralUtil.replace(retEODChar, "\r", "CR");
             retEODChar = com.norsalor.util.GeneralUtil.replace(retEODChar, "\n", "LF");
             
        return retEODChar;
    }

    /**
     * @return the eod chars as a human readable string
     */
    public String getDisplayableEOD(){
        
       String retEODChar = "";
        
       // convert to just a human readable string
       try{
          String eod_char = this.getEod_char();
          // Real CR and LF are renamed to letters first, so the pair checks below keep them as
          // readable tokens.
          if(eod_char != null && !eod_char.isEmpty()){
             eod_char = com.norsalor.util.GeneralUtil.replace(eod_char, "\r", "CR");
             eod_char = com.norsalor.util.GeneralUtil.replace(eod_char, "\n", "LF");
             char[] eodCharArray = eod_char.toCharArray();
             // Entries are joined with no separator. getPersistableEOD splits on "ASCII", so a tab
             // shown as "ASCII 9 (&#x0009)" reads back as char 9.
             for(int ii=0; ii < eodCharArray.length; ii++){
               // A C followed by an R, either letter in any case, is copied as one token, and the
               // index skips the R. A lone C falls through to the numeric form: "CX" gives "ASCII
               // 67 (&#x0043)ASCII 88 (&#x0058)".
               if(ii+1 < eodCharArray.length &&
                  "C".equalsIgnoreCase(String.valueOf(eodCharArray[ii])) &&
                  "R".equalsIgnoreCase(String.valueOf(eodCharArray[ii+1]))){
                  retEODChar = retEODChar + String.valueOf(eodCharArray[ii]);
                  retEODChar = retEODChar + String.valueOf(eodCharArray[ii+1]);
                  ii = ii+1; 
               }else if(ii+1 < eodCharArray.length &&
                  "L".equalsIgnoreCase(String.valueOf(eodCharArray[ii])) &&
                  "F".equalsIgnoreCase(String.valueOf(eodCharArray[ii+1]))){
                  retEODChar = retEODChar + String.valueOf(eodCharArray[ii]);
                  retEODChar = retEODChar + String.valueOf(eodCharArray[ii+1]);
                  ii = ii+1; 
               }else if("#".equalsIgnoreCase(String.valueOf(eodCharArray[ii]))){
                  // '#' is shown as "ASCII 35 (#)" rather than as an entity. getPersistableEOD
                  // ignores the bracketed part either way and reads back 35.
                  retEODChar = retEODChar + "ASCII " + (int)eodCharArray[ii] + " (#)";
               }else{
                  // Example: a tab gives "ASCII 9 (&#x0009)".
                  retEODChar = retEODChar + "ASCII " + (int)eodCharArray[ii] + " ("+ toHtmlEntityHex(Integer.toHexString(eodCharArray[ii])) +")";
               }
             }
          }else if(eod_char != null){
              // An empty setting is returned as is. A null setting also ends as "" because of the
              // initial value.
              retEODChar = eod_char;
          }
       }catch (Exception ex){}
       
       retEODChar = com.norsalor.util.GeneralUtil.replace(retEODChar, "\r", "CR");
       retEODChar = com.norsalor.util.GeneralUtil.replace(retEODChar, "\n", "LF");
       
       return retEODChar;
    }
    
    /**
     * Pads the hex code to four digits in an entity without a trailing semicolon, e.g. "d" gives
     * "&#x000D".
     */
    private String toHtmlEntityHex(String s){
        
        String retVal = "";
        
         // Integer.toHexString of a char gives 1 to 4 lowercase hex digits, so for calls from
         // getDisplayableEOD one branch always matches. For example, "20ac" gives "&#x20AC". Any
         // other length returns "".
         if(s.length() == 1){
             retVal = "&#x000"+s.toUpperCase();
         }else if(s.length() == 2){
             retVal= "&#x00" + s.toUpperCase();
         }else if(s.length() == 3){
             retVal= "&#x0"  + s.toUpperCase();
         }else if(s.length() == 4){
             retVal= "&#x"   + s.toUpperCase();
         }

         return retVal;
    }
    
    /**
     * @param key the publicKey to set
     */
    public void setPublicKey(String key) {
        this.publicKey = key;
    }
    
    /**
     * @return the publicKey
     */
    public String getPublicKey() {
        return publicKey;
    }

    /**
     * @return the archiveFlag
     */
    public Boolean getArchiveFlag() {
        return archiveFlag;
    }

    /**
     * @param _archiveFlag the archiveFlag to set
     */
    public void setArchiveFlag(Boolean _archiveFlag) {
        archiveFlag = _archiveFlag;
    }

    /**
     * @return the archiveLocation
     */
    public String getArchiveLocation() {
        return archiveLocation;
    }

    /**
     * @param archiveLocation the archiveLocation to set
     */
    public void setArchiveLocation(String archiveLocation) {
        this.archiveLocation = archiveLocation;
    }

    
    /**
     * @return the deleteFlag
     */
    public Boolean getDeleteFlag() {
        return deleteFlag;
    }

    /**
     * @param _deleteFlag the deleteFlag to set
     */
    public void setDeleteFlag(Boolean _deleteFlag) {
        deleteFlag = _deleteFlag;
    }

    /**
     * @return the fileDeliveryScheduleId
     */
    public String getFileDeliveryScheduleId() {
        return fileDeliveryScheduleId;
    }

    /**
     * @param _fileDeliveryScheduleId the fileDeliveryScheduleId to set
     */
    public void setFileDeliveryScheduleId(String _fileDeliveryScheduleId) {
        fileDeliveryScheduleId = _fileDeliveryScheduleId;
    }

    /**
     * @return the sourceLocation
     */
    public String getSourceLocation() {
        return sourceLocation;
    }

    /**
     * @param sourceLocation the sourceLocation to set
     */
    public void setSourceLocation(String sourceLocation) {
        this.sourceLocation = sourceLocation;
    }

    /**
     * @return the sourceMask
     */
    public String getSourceMask() {
        return sourceMask;
    }

    /**
     * @param sourceMask the sourceMask to set
     */
    public void setSourceMask(String sourceMask) {
        this.sourceMask = sourceMask;
    }

    /**
     * @return the timeToExecute
     */
    public String getTimeToExecute() {
        return timeToExecute;
    }

    /**
     * @param _timeToExecute the timeToExecute to set
     */
    public void setTimeToExecute(String _timeToExecute) {
        timeToExecute = _timeToExecute;
    }

    /**
     * @return the fileAccount
     */
    public String getFileAccount() {
        return fileAccount;
    }

    /**
     * @param _fileAccount the fileAccount to set
     */
    public void setFileAccount(String _fileAccount) {
        fileAccount = _fileAccount;
    }

    /**
     * @return the fileWfGroup
     */
    public String getFileWfGroup() {
        return fileWfGroup;
    }

    /**
     * @param _fileWfGroup the fileWfGroup to set
     */
    public void setFileWfGroup(String _fileWfGroup) {
        fileWfGroup = _fileWfGroup;
    }

    /**
     * @return the fileWfName
     */
    public String getFileWfName() {
        return fileWfName;
    }

    /**
     * @param _fileWfName the fileWfName to set
     */
    public void setFileWfName(String _fileWfName) {
        fileWfName = _fileWfName;
    }
    
    /**
     * @return the connectActivity
     */
    public List<ConnectActivity> getConnectActivity() {
        return connectActivity;
    }

    /**
     * @param connectActivity the connectActivity to set
     */
    public void setConnectActivity(List<ConnectActivity> connectActivity) {
        this.connectActivity = connectActivity;
    }
    
    /**
     * @return the osType
     */
    public String getOsType() {
        return osType;
    }

    /**
     * @param _osType the osType to set
     */
    public void setOsType(String _osType) {
        osType = _osType;
    }
    
    /**
     * @return the timezone
     */
    public String getTimezone() {
        return timezone;
    }

    /**
     * @param _timezone the timezone to set
     */
    public void setTimezone(String _timezone) {
        timezone = _timezone;
    }
    
    /**
     * Method to determine if the specified object is the same as this one.
     * @return int 0 if the site ids match, otherwise -1
     */
    public int compareTo(Object o)
    {
        int result = -1;

        try
        {
            // Only siteId is compared, so the result is an equality test rather than an ordering.
            // Two sites whose id was never set both hold -1 and give 0. The class does not
            // implement Comparable.
            if(o != null &&
               o instanceof ConnectSite &&
               this.getSiteId() == ((ConnectSite)o).getSiteId())
            {
                result = 0;
            }
        }
        catch(Throwable t)
        {
            result = -1;
        }

        return(result);
    }

    /**
     * Hash code based on the site id, consistent with equals.
     * @return  int The hashcode for this object.
     * @see     Object#equals(java.lang.Object)
     */
    public int hashCode()
    {
        // Hashes the decimal text of siteId; for example, id 42 hashes the string "42". Equal ids
        // therefore give equal hashes.
        return(("" + this.getSiteId()).hashCode());
    }
    
    /**
     * The equals method. The objects are the same if the keys of each of the
     * objects are the same.
     * @param   obj The object to compare this one against.
     * @return  boolean True if the objects' keys are the same.
     * @see     Object#hashCode()
     */
    public boolean equals(Object obj)
    {
        boolean result = false;

        try
        {
            // instanceof rejects null and accepts subclasses, so a subclass instance with the same
            // siteId is equal. No other field, not even orgName, takes part.
            if(obj != null &&
               obj instanceof ConnectSite &&
               this.getSiteId() == ((ConnectSite)obj).getSiteId())
            {
                result = true;
            }
        }
        catch(Throwable t)
        {
            result = false;
        }

        return(result);
    }
}
