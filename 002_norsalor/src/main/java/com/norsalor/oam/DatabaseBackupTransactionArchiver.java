/*
 * Backs up MySQL transaction data one day at a time with mysqldump. It can zip each dump, move
 * dumps past the active retention period into a history location, and delete history dumps past
 * the history retention period. createBackUp drives the run: it calls initialize, splits the
 * pool's JDBC URL into host, port and database, and picks the days to dump (every missed day for a
 * scheduled run, only the current day for a manual one). For each day, prepareExecCommand chains
 * two commands from buildDump1 and buildDump2 and runs them in a shell. The status buffer and the
 * zip password are instance state, and initialize must fill the password before any dump is
 * zipped.
 */
package com.norsalor.oam;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.compressor.ZipCompressor;
import com.norsalor.bridgegate.db.BridgegatePersister;
import com.norsalor.bridgegate.db.CloudPersister;
import com.norsalor.bridgegate.db.DBPool;
import com.norsalor.bridgegate.db.DBUtils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.scheduler.Schedule;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.util.FileUtil;
import com.norsalor.util.log.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.time.DateUtils;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.springframework.util.StringUtils;

public class DatabaseBackupTransactionArchiver{
    private static final String HISTORY = "history";
    private static final String ACTIVE = "active";
    /**
     * Replaced at the start of each createBackUp run; steps append HTML-style lines ending in
     * "<br>", and the whole text is returned for display.
     */
    private StringBuffer status = new StringBuffer();
    /**
     * Filled by initialize; null or empty means dump files are left unzipped.
     */
    private String dbHistoryZipPwd;

    /**
     * Command-line entry point; it runs the scheduled path, so missed days are backed up and
     * retention cleanup runs.
     */
    public static void main(String[] args) {
        new DatabaseBackupTransactionArchiver().execute();
        // the run joined the server's cluster; leaving it lets the command end
        SystemManager.leaveCluster();
    }

    /**
     * Initialize required stuff
     */
    private void initialize(){

        try{
            // A failure here is only printed, so the run continues and any later pool use will
            // show the problem.
            DBPool.createInstance(BridgeGateController.getInstance().getDBPoolAttributes());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try{
            // The controller's password is the default; a matching schedule overrides it below.
            BridgeGateController bgc = BridgeGateController.getInstance();     
            dbHistoryZipPwd = bgc.getDBHistoryZipPwd();

             List<Schedule> sysScheds = BridgegatePersister.getInstance().getSystemSchedules();
            for(Schedule sched: sysScheds){
                // Only the first schedule with this exact name is used; the break below stops the
                // search after it.
                if(sched != null && "Database Backup Transaction Tables".equals(sched.getName())){
                    if( sched.getZipPassword() != null && !sched.getZipPassword().isEmpty()){
                       	// A non-empty schedule password is also pushed back into the controller so
                       	// the two stay in step.
                       	bgc.setDbHistoryZipPwd(sched.getZipPassword());
                        dbHistoryZipPwd = sched.getZipPassword();
                    }
                    else
                        dbHistoryZipPwd = null;
                    break;
                }
            }

        }catch (Exception e) {
            Log.exception(getClass(), e);
        }
    }



    /**
     * Method to get the active and history  days configured in scheduler window
     */
    private Map<String,Integer> getSchdulerActiveAndHistoryDays() throws Exception 
    {
        // The map holds a key only for values of zero or more (for example, an active value of -1
        // leaves ACTIVE out); the caller unboxes both keys to int, so an absent key ends the
        // cleanup inside its catch block.
        Map<String,Integer> daysMap = new HashMap<String,Integer>();
        BridgeGateController bgc = BridgeGateController.getInstance();     
        List<Schedule> sysScheds = BridgegatePersister.getInstance().getSystemSchedules();
        for(Schedule sched: sysScheds) {
            if(sched == null || !"Database Backup Transaction Tables".equals(sched.getName()))
                continue;
            if(sched.getActiveTransRetentionDays() > -1)
            {
                daysMap.put(ACTIVE, sched.getActiveTransRetentionDays());
                // The controller keeps the retention values as strings, so each accepted value is
                // also stored there.
                bgc.setDbActiveRetentionPeriod(""+sched.getActiveTransRetentionDays());
            }
            if(sched.getHistoricalTransRetentionDays() > -1)
            {
                daysMap.put(HISTORY, sched.getHistoricalTransRetentionDays());
                bgc.setDbHistoricallRetentionPeriod(""+sched.getHistoricalTransRetentionDays());
            }
            break;
        }
        daysMap.forEach((k, v)->{
            Log.debug(getClass(), "days configured - "+k+", "+v);
        });
        return daysMap;

    }


    /**
     * Method to test whether the system runs on server is Windows or not
     * @return boolean
     */
    private boolean isWindows() {    
        // Starts as true, so if the os.name property can't be read, commands use cmd.exe and
        // Windows-style quoting.
        boolean isWindows = true;   
        try{
            isWindows = System.getProperty("os.name").toLowerCase().contains("windows");
        }catch (Throwable th){
            Log.debug(getClass()," isWindows() Exception getting system property "+th);
        }
        return isWindows;
    }


    /**
     * Runs the scheduled backup of the transactions, covering every day not yet backed up.
     * @return status to display at the UI
     */
    public String execute() {
        // Scheduled mode: backs up every missed day, then applies both retention periods.
        return createBackUp(false);
    }

    /**
     * Runs a manual backup of the transactions of the current day.
     *
     * @return status to display at the UI
     */
    public String initiateBackupManually() {
        // Manual mode: dumps only the current day to a "manual_" file, with no control-table entry
        // and no cleanup.
        return createBackUp(true);
    }


    /**
     * Every failure in the main flow reaches the final catch, which emails the error and appends
     * it to the status. Cleanup errors are caught separately and only logged.
     */
    private String createBackUp(boolean isManual){

        Log.info(getClass(), " Started executing Trans Archiver in execute");

        BridgeGateController bc = BridgeGateController.getInstance();
        Map<String, String> poolMap = bc.getDBPoolAttributes();
        String archiverExceptionMessage = null;
        String pathRelToException = "";
        String port = null;
        File file=null;
        try {
            // Must run first: it creates the DB pool and sets the zip password that
            // prepareExecCommand reads.
            initialize();
            InetAddress inet = SystemManager.getLocalServer();
            // The status text is rebuilt for this run, so text from an earlier call on the same
            // instance is dropped.
            status = new StringBuffer((isManual ? LocalizedText.encodeKey("FRG_DB_BACKUP_STARTED_MANUAL_") : LocalizedText.encodeKey("FRG_DB_BACKUP_STARTED_"))+ Calendar.getInstance().getTime()+ LocalizedText.encodeKey("_ON_")+ inet.getHostName()+"<br>");

            String dbHistoryRootDir = bc.getDBHistoryRootDir();
            String dbMySqlDumpPath = bc.getDBMySqlDumpPath();
            String dbMySqlDumpOptions = bc.getDbMySqlDumpOptions();
            String userName = poolMap.get("USERNAME");
            String password = poolMap.get("PASSWORD");
            String jdbcUrl = poolMap.get("JDBCURL");
            boolean singleTransaction = !Boolean.valueOf(poolMap.get("LOCK_TABLES"));
            String database = null;

            // Without a URL there is no host or database to dump, so the run stops with only the
            // start line and this error.
            if(jdbcUrl == null){
                String noJdbcErr = "\n\n" + LocalizedText.getLocalizedString("ERR_NO_DB_URL_SET");
                Log.debug(getClass(), noJdbcErr);
                status.append(noJdbcErr);

                return status.toString();
            }


            if(jdbcUrl.indexOf("jdbc:mysql://") != -1){
                jdbcUrl = jdbcUrl.substring(jdbcUrl.indexOf("jdbc:mysql://") + 13);
                // A URL with no "/" has no database segment, so the run stops here.
                if(jdbcUrl.indexOf("/") == -1){
                    status.append("\n\n" + LocalizedText.getLocalizedString("ERR_INVALID_JDBCURL") + ": " + jdbcUrl);

                    return status.toString();
                }

                database = getDatabaseName(jdbcUrl);
                jdbcUrl = jdbcUrl.substring(0, jdbcUrl.indexOf("/"));

                // if port is specified in the URL
                if(jdbcUrl.contains(":")){
                    // jdbcUrl has the port number appended
                    String[] connectionInfo = jdbcUrl.split(":");
                    jdbcUrl = connectionInfo[0];
                    port = connectionInfo[1];
                    if(port.contains(",")){
                        String[] connectionInfo2 = port.split(",");
                        port = connectionInfo2[0];
                    }
                }
                // Handles a host list without ports, for example "db1,db2" becomes "db1".
                if(jdbcUrl.contains(",")){
                    // if this is a replication url, just grab then first server
                    String[] connectionInfo2 = jdbcUrl.split(",");
                    jdbcUrl = connectionInfo2[0];
                }
            }else if(jdbcUrl.indexOf("jdbc:mysql:loadbalance://") != -1){
                jdbcUrl = jdbcUrl.substring(jdbcUrl.indexOf("jdbc:mysql:loadbalance://") + 25);
                if(jdbcUrl.indexOf("/") == -1){
                    status.append("\n\n" + LocalizedText.getLocalizedString("ERR_INVALID_JDBCURL") + ": " + jdbcUrl);

                    return status.toString();
                }

                database = getDatabaseName(jdbcUrl);
                jdbcUrl = jdbcUrl.substring(0, jdbcUrl.indexOf("/"));

                // if port is specified in the URL
                if(jdbcUrl.contains(":")){
                    // jdbcUrl has the port number appended
                    String[] connectionInfo = jdbcUrl.split(":");
                    jdbcUrl = connectionInfo[0];
                    port = connectionInfo[1];
                    if(port.contains(",")){
                        String[] connectionInfo2 = port.split(",");
                        port = connectionInfo2[0];
                    }
                }
                if(jdbcUrl.contains(",")){
                    // if this is a replication url, just grab then first server
                    String[] connectionInfo2 = jdbcUrl.split(",");
                    jdbcUrl = connectionInfo2[0];
                }
            }else{
                String noJdbcErr = "\n\n" + LocalizedText.getLocalizedString("ERR_NO_DB_URL_SET");
                Log.debug(getClass(), noJdbcErr);
                status.append(noJdbcErr);

                return status.toString();
            }

            Log.info(getClass(), LocalizedText.getLocalizedString("FRG_STARTING_DB_BACKUP_UTILITY_ON_") + jdbcUrl);


            BridgeGateController bgc = BridgeGateController.getInstance();
		    //the active transaction backup location is used as root path
            dbHistoryRootDir = bgc.getDbBackUpActiveTransLoc();
			
            file = new File(dbHistoryRootDir);
            // The result of mkdirs is ignored; the existence check below decides, and the message
            // key and path it sets are used by the final catch's emails.
            file.mkdirs();
            try{
                if (!file.exists()) {
                    throw new IOException(LocalizedText.getLocalizedString("ERR_TARGET_DIRECTORY_DOES_NOT_EXIST") + dbHistoryRootDir);
                }
            }catch (Exception ex){
                archiverExceptionMessage = "ERR_BG_SERVER_EXCEPTION_DB_ARCHIVER_HIST_PATH_NOT_CREATED_";
                pathRelToException = dbHistoryRootDir;
                throw ex;
            }
            List<Date> dates = null;
            if(!isManual) {
                Log.info(getClass(), " Started fetching missed dates");
                // Finds every day from the oldest transaction through yesterday that has no
                // bg_transactions file yet.
                dates = getMissedDates(dbHistoryRootDir);   
                //updating show column into false for master record to hide it from display.     
                BridgegatePersister.getInstance().updateBackupHistoryShowData(false);
            }	
            else {
                // Manual runs use the current moment, so the file name and the BG_TIMESTAMP range
                // both cover today.
                dates = new ArrayList<Date>();
                dates.add(new Date());
            }
            Log.info(getClass(), "Total length of dates "+dates.size());
            // A failure on one day throws out of this loop, so later days are skipped until the
            // next run finds them missed again.
            for (Date date : dates) {
                prepareExecCommand(port, dbHistoryRootDir, dbMySqlDumpPath, userName, password, jdbcUrl, database, date, archiverExceptionMessage, pathRelToException, isManual,dbMySqlDumpOptions);
            }

            // Manual runs stop here, before the retention moves and deletes.
            if (isManual) {
                status.append(LocalizedText.encodeKey("FRG_DB_SCRIPT_COMP")+"<br>");

                return status.toString();
            }

            Log.debug(getClass(), LocalizedText.getLocalizedString("MSG_BACKUP_COMPLETE_WRITING_TO_FILE"));

            try {
                // move files older than the active retention period to the history location,
                // then delete history files older than the history retention period
                Log.debug(getClass(), LocalizedText.getLocalizedString("MSG_BACKUP_CLEANUP_OLD_FILES"));
                // One folder path per year, from the oldest transaction's year to the current
                // year, matching the year folders prepareExecCommand creates.
                Set<String> aFolderPaths = getYearFolderPaths(dbHistoryRootDir);
            	SimpleDateFormat yearFormatter = new SimpleDateFormat("yyyy");
                Map<String,Integer> daysMap = getSchdulerActiveAndHistoryDays();
                int activeDays = daysMap.get(ACTIVE);
                // One extra day is subtracted; with an active period of 90, files older than now
                // minus 91 days are moved.
                Date dateBeforeDays = DateUtils.addDays(new Date(), -(activeDays + 1));
                File[] filesAgeMoreThan90 = FileUtil.getFilesOlderThan(dateBeforeDays, aFolderPaths);
                String historyPath = bgc.getDbBackUpHistoryTransLoc();
                if(!new File(historyPath).exists())
                    new File(historyPath).mkdirs();
                
                if(null!= filesAgeMoreThan90 && filesAgeMoreThan90.length > 0)
                {
                        List<String> fileNames = new ArrayList<String>();
                        for(File fileObj: filesAgeMoreThan90)
                        {
                            // The yyMMdd part of the file name, not the file's timestamp, chooses
                            // the history year folder, so a dump keeps its day's year wherever it
                            // is moved.
                            String timePeriod = getTimePeriodFromName(fileObj);
                            SimpleDateFormat formatter = new SimpleDateFormat("yyMMdd");
                            Date fileDate = formatter.parse(timePeriod);
			                String fileYear = yearFormatter.format(fileDate);
                            String yearPath = historyPath + File.separator + fileYear;
                            if(!new File(yearPath).exists())
                                new File(yearPath).mkdirs();
                            // The file keeps its name under history/<year>, so
                            // getTimePeriodFromName still works on it later.
                            Files.move(Paths.get(fileObj.getAbsolutePath()), Paths.get(yearPath + File.separator + fileObj.getName()));
                            fileNames.add(fileObj.getName());
                    }
                    SimpleDateFormat statusFormatter = new SimpleDateFormat("yyMMdd HH:mm:ss");
			        // This local shadows the status field; it holds the current time in yyMMdd
			        // HH:mm:ss plus the historical status text, written to every moved file's
			        // record.
			        String status = statusFormatter.format(new Date()) + " - " + BackUpStatus.HISTORICAL_TRANSACTION.getStatus();
                    BridgegatePersister.getInstance().updateHistoryByFileNames(fileNames,status);
                }
                // Schedules are read again, so the history period comes from the current schedule
                // rather than the earlier map.
                daysMap = getSchdulerActiveAndHistoryDays();
                int hActiveDays = daysMap.get(HISTORY);
                // Same off-by-one as the active cutoff: a history period of 180 deletes files
                // older than now minus 181 days.
                Date hDateBeforeDays = DateUtils.addDays(new Date(), -(hActiveDays + 1));
                Set<String> hFolderPaths = getYearFolderPaths(historyPath);
                File[] filesAgeMoreThan180 = FileUtil.getFilesOlderThan(hDateBeforeDays, hFolderPaths);
                if(null!= filesAgeMoreThan180 && filesAgeMoreThan180.length > 0)
                {
                    for(File fileObj: filesAgeMoreThan180)
                    {
                        fileObj.delete();
                    }
                }
                
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.error(getClass(), "Error cleaning up old DBBackup files:", ex);
            }

            Log.debug(getClass(), LocalizedText.getLocalizedString("FRG_WRITE_COMPLETE_HAVE_A_NICE_DAY_"));
            status.append(LocalizedText.encodeKey("FRG_DB_SCRIPT_COMP")+"<br>");
            // Runs only after a scheduled run completes without an exception.
            CloudPersister.expiredLinksFilesCleanup();
        } catch (Exception e) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));

            String errorMessage = TextUtil.obfuscatePassword("\n\n" + trace.toString());

            // A copy is made so the PASSWORD key can be removed for the emails without changing
            // the controller's pool map.
            Map<String, String> passwordRemovedPoolMap = new HashMap<>();
            passwordRemovedPoolMap.putAll(poolMap);
            passwordRemovedPoolMap.remove("PASSWORD");

            // The general archiver message is used unless the directory check set a more specific
            // key.
            if(archiverExceptionMessage == null)
                archiverExceptionMessage = "ERR_BG_SERVER_EXCEPTION_RUNNING_A_SCHEDULED_DB_ARCHIVER_DB_POOL_MAP_";

            // The administrator gets localized text, while support gets the English core strings
            // built from the same keys.
            BridgeGateController.sendSysAdminErrorEmail(
                LocalizedText.getLocalizedString("BRIDGEGATE_EXCEPTION_"),
                LocalizedText.getLocalizedString(archiverExceptionMessage) + pathRelToException + "\n\n" +
                LocalizedText.getLocalizedString("ERR_BG_SERVER_EXCEPTION_DB_POOL_MAP_") + passwordRemovedPoolMap +
                LocalizedText.getLocalizedString("_EXCEPTION_") + errorMessage);

            BridgeGateController.notifyBridgeGateSupport(
                LocalizedText.getEnglishCoreString("BRIDGEGATE_EXCEPTION_"),
                LocalizedText.getEnglishCoreString(archiverExceptionMessage)
                + "\n\n" + pathRelToException + LocalizedText.getEnglishCoreString("ERR_BG_SERVER_EXCEPTION_DB_POOL_MAP_") + passwordRemovedPoolMap +
                LocalizedText.getEnglishCoreString("_EXCEPTION_") + errorMessage);

            Log.debug(getClass(), trace);

            status.append(LocalizedText.encodeKey("ERR_DATABASE_BACKUP_SCRIPT_ERROR_") + e.getMessage());
        }
        return status.toString();
    }
    

    private Set<String> getYearFolderPaths(String dbHistoryRootDir) throws ParseException 
    {
    	 // The oldest transaction timestamp sets the first year; with no transactions, only the
    	 // current year's folder is returned.
    	 String bgTimeStamp = BridgegatePersister.getInstance().getOldestBgTrans();   
    	 SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
    	 Date start = null;
         if(null != bgTimeStamp)
        	 start = formatter1.parse(bgTimeStamp);
    	 SimpleDateFormat yearFormatter = new SimpleDateFormat("yyyy");
    	 String prevYear = start!=null?yearFormatter.format(start):yearFormatter.format(new Date());
         String year = yearFormatter.format(new Date());
        int oldestYear = Integer.parseInt(prevYear);
         int currYear = Integer.parseInt(year);
         Set<String> folderPaths = new HashSet<String>();
         // Builds one path per year inclusive; an oldest year three years before the current year
         // yields four folder paths.
         while(oldestYear<=currYear) {
        	 folderPaths.add(dbHistoryRootDir+File.separator+String.valueOf(oldestYear));
        	 ++oldestYear;
         }
         return folderPaths;
	}

    private List<Date> getMissedDates(String dbHistoryRootDir) throws ParseException
    {
        // The existing scheduled dumps found under the root, including year subfolders, are what
        // mark a day as already done.
        File[] fileList = FileUtil.sortFileListRecursively(dbHistoryRootDir, "bg_transactions*");
        SimpleDateFormat formatter = new SimpleDateFormat("yyMMdd");
        String bgTimeStamp = BridgegatePersister.getInstance().getOldestBgTrans();   
        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        // No transactions means nothing to back up, so no days are returned.
        if(StringUtils.isEmpty(bgTimeStamp))
            return new ArrayList<Date>();
        // With no dump files at all, every day from the oldest transaction through yesterday is
        // missed.
        if(null == fileList || fileList.length == 0)
            return getBetweenDatesInFormat(formatter1, bgTimeStamp);
        List<Date> missedDates = new ArrayList<Date>();
        List<String> existingFileDates = getExistingFileDates(fileList);
        
        List<Date> allDatesBtw = getBetweenDatesInFormat(formatter1, bgTimeStamp);
        for(Date date: allDatesBtw)
        {
            // Days are compared as yyMMdd strings against the name suffixes, so a zipped dump
            // still counts as done, since only the part before the dot is compared.
            String dateStr = formatter.format(date);
            if(!existingFileDates.contains(dateStr))
                missedDates.add(date);
        }
        
        return missedDates;
    }

    private List<String> getExistingFileDates(File[] fileList) {
        List<String> existingFileDates = new ArrayList<String>();
        for(File file: fileList)
        {
            // Each entry is the yyMMdd part taken from one dump file's name.
            String lastDateStr = getTimePeriodFromName(file);
            existingFileDates.add(lastDateStr);
        }
        return existingFileDates;
    }

    /**
     * For "bg_transactions_XXXXXX.sql", the split on "_" gives "XXXXXX.sql", and the split on "."
     * gives "XXXXXX"; it works the same for .zip and "manual_" names.
     */
    private String getTimePeriodFromName(File file) {
        String[] fileNameParts = file.getName().split("_");
        String fileNameLastpart = fileNameParts[(fileNameParts.length-1)];
        fileNameParts = fileNameLastpart.split("\\.");
        return fileNameParts[0];
    }

    /**
     * The first entry is the exact parsed start time, and each later entry is midnight of the next
     * day, ending at yesterday.
     */
    private List<Date> getBetweenDatesInFormat(SimpleDateFormat formatter, String lastDateStr) throws ParseException
    {
        List<Date> dates = new ArrayList<Date>();
        Date start = formatter.parse(lastDateStr);
        // 3600 * 1000 * 24 is 86,400,000 ms, one day, which still fits in an int; the current day
        // is left out because it isn't over yet.
        Date end = new Date(System.currentTimeMillis() - 3600 * 1000 * 24);
        LocalDate startDate = new LocalDate( start );
        LocalDate endDate = new LocalDate( end );
        // If the start is three days before today, daysBetween(start, yesterday) is 2, so the list
        // holds the start plus two more days. A start of today or later gives zero or fewer, so
        // only the start is returned.
        int totalDays = Days.daysBetween(startDate, endDate).getDays();
        dates.add(start);
        for(int i=1;i<=totalDays;i++)
        {
            LocalDate day = startDate.plusDays(i);
            dates.add(day.toDateTimeAtStartOfDay().toDate());
        }
        return dates;
    }

    /**
     * Prepare the execute command
     *
     * @param port : Port in string format
     * @param dbHistoryRootDir : Database history rootdir
     * @param dbMySqlDumpPath : Database application Path
     * @param userName : Database userName in string format
     * @param password : Database password in string format
     * @param jdbcUrl : database bridgegate URL
     * @param database : name of the database
     * @param backUpFileDate : Day to back up
     * @param archiverExceptionMessage : Exception message
     * @param pathRelToException : Path Related Exception
     * @param isManual : Is Manual process or not
     * @param dbMySqlDumpOptions : Additional mysqldump options
     * @throws IOException
     */
    private void prepareExecCommand(String port, String dbHistoryRootDir, String dbMySqlDumpPath, String userName, String password, String jdbcUrl, String database, Date backUpFileDate, String archiverExceptionMessage, String pathRelToException, boolean isManual, String dbMySqlDumpOptions) throws IOException {
        Date dayBefore = backUpFileDate;
        SimpleDateFormat formatter = new SimpleDateFormat("yyMMdd");
        // The yyMMdd form names the file; the yyyy-MM-dd form below keys the control-table entry.
        String fileDateStr = formatter.format(dayBefore);
		
		SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd");
        String fileDateStr1 = formatter1.format(dayBefore);
        
		SimpleDateFormat yearFormatter = new SimpleDateFormat("yyyy");
		String year = yearFormatter.format(backUpFileDate);
		
		// Dumps are grouped in per-year folders under the root, the same folders
		// getYearFolderPaths lists for cleanup.
		dbHistoryRootDir = dbHistoryRootDir+File.separator+year;
		
		if(!new File(dbHistoryRootDir).exists())
                    new File(dbHistoryRootDir).mkdirs();

        File file;
        if (!isManual) {
            file = new File(dbHistoryRootDir + File.separator + "bg_transactions_" + fileDateStr + ".sql");
        } else {
            file = new File(dbHistoryRootDir + File.separator + "manual_bg_transactions_" + fileDateStr + ".sql");
        }

        Log.debug(getClass(), LocalizedText.getLocalizedString("FRG_DB_BACKUP_TO_") + file.getAbsolutePath());

        // The file is created empty first; the first command writes it via --result-file, and the
        // second appends to it with ">>".
        file.createNewFile();
        Runtime runtime = Runtime.getRuntime();
        StringBuilder execStr = new StringBuilder();
        execStr.append(buildDump1(port, file.getAbsolutePath(), dbMySqlDumpPath, userName, password, jdbcUrl, database, backUpFileDate, dbMySqlDumpOptions));
		// Joining with "&&" means the second dump runs only if the first succeeds.
		execStr.append(" && ");
        execStr.append(buildDump2(port, file.getAbsolutePath(), dbMySqlDumpPath, userName, password, jdbcUrl, database, backUpFileDate));

        // display the command without the password
        String displayString = stripPassword(execStr.toString());

        Log.info(getClass(), LocalizedText.getLocalizedString("FRG_RUN_CMD_") + displayString);
		
		// The dump directory itself must exist; the command appends "/mysqldump" to it.
		File testFile = new File(dbMySqlDumpPath);
        try{
            if (!testFile.exists()) {
                throw new IOException(LocalizedText.getLocalizedString("ERR_BG_SERVER_EXCEPTION_DB_ARCHIVER_DUMP_CMD_NOT_FND_") + dbMySqlDumpPath);
            }

        }catch (Exception ex){
            archiverExceptionMessage = "ERR_BG_SERVER_EXCEPTION_DB_ARCHIVER_DUMP_CMD_NOT_FND_";
            pathRelToException= dbMySqlDumpPath;
            throw ex;
        }

        Log.debug(getClass(), LocalizedText.getLocalizedString("FRG_RUN_CMD_") + stripPassword(execStr.toString()));
        try{
            String[] cmd = null;
            // The whole chained command is handed to one shell, so "&&", ">>" and the quoted
            // password are read by the shell.
            if(isWindows()){
                cmd = new String[]{"cmd.exe", "/C", execStr.toString()};
            }else {
                cmd = new String[]{"bash", "-c", execStr.toString()};
            }
            Log.debug(getClass(), "Command output "+stripPassword(cmd.toString()));
            Process proc = null;
            try{
                proc = runtime.exec(cmd);
                // The process is waited on before its output is read. Standard output is read on
                // exit code 0, otherwise standard error, for the log and the error message.
                int exitValue = proc.waitFor();
                Log.debug(getClass(), "Process exitValue: " + exitValue);

                StringBuilder result = new StringBuilder();

                try(BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(exitValue==0 ? proc.getInputStream() : proc.getErrorStream()));) {
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        result.append(line);
                    }
                } finally {
                    Log.debug(getClass(), "Process result: " + stripPassword(result.toString()));

                    // A nonzero exit is thrown after the output is logged, so no zip or
                    // control-table entry is made for a failed dump.
                    if(exitValue != 0) {
                        throw new BridgeGateException(LocalizedText.getLocalizedString("ERR_BG_SERVER_EXCEPTION_DB_ARCHIVER_DUMP_CMD_ERROR_") + "  " + stripPassword(result.toString()));
                    }
                }
            }finally {
                if (proc != null) {
                    // The process is destroyed whether or not the run succeeded.
                    proc.destroy();
                }
            }
			
			//Zip the backup file with the configured password
			if(dbHistoryZipPwd!=null && !dbHistoryZipPwd.isEmpty() &&  file!=null && file.exists())
				file = createZipFile(file);
			
			// Only scheduled runs record the day; a failure to record it is logged and doesn't
			// fail the backup.
			if(!isManual){
				try{
					BridgegatePersister.getInstance().addEntryinControlTable(fileDateStr1, file); 
				}catch(Exception ex){
					Log.debug(getClass()," prepareExecCommand() error: "+ex.getMessage());
				}
			}
		}catch (Exception ex){

            // Every failure here is rethrown as a BridgeGateException that carries the command
            // with the password removed; createBackUp's catch turns it into emails and status
            // text.
            archiverExceptionMessage = "ERR_BG_SERVER_EXCEPTION_DB_ARCHIVER_DUMP_CMD_ERROR_";
            pathRelToException=  stripPassword(execStr.toString());
            throw new BridgeGateException(LocalizedText.getLocalizedString(archiverExceptionMessage) +": " + pathRelToException, ex);
        }
    }
	
	 /**
	  * Dumps bg_transaction and bg_workflow_item for one day into the file via --result-file. It
	  * narrows rows by DAY_OF_MONTH as well as by the BG_TIMESTAMP range, and is the only command
	  * that takes the extra dump options.
	  */
	 private String buildDump1(String port, String fileAbsolutePath, String dbMySqlDumpPath, String userName, String password, String jdbcUrl, String database, Date dayBefore, String dbMySqlDumpOptions) throws IOException{
	 
		StringBuilder execStr = new StringBuilder();
        try{
            execStr = new StringBuilder(dbMySqlDumpPath);
            execStr.append("/mysqldump");
            // The configured extra options go right after the binary, ahead of the fixed options.
            if(dbMySqlDumpOptions!=null && !dbMySqlDumpOptions.isEmpty())
            execStr.append(" ").append(dbMySqlDumpOptions);
            execStr.append(" --user ").append(userName);
            execStr.append(" --password=");
            // The password is quoted for the current shell so special characters reach mysqldump
            // unchanged.
            execStr.append(quoteForShell(password)).append(" --host ").append(jdbcUrl);
            if(port != null && !port.isEmpty()){
                execStr.append(" --port=").append(port);
            }
            execStr.append(" --result-file=").append(fileAbsolutePath);
            execStr.append(" --no-create-info ");//dump only data-no table create informations
            execStr.append(" --complete-insert ");//use complete column names in insert statements
            execStr.append(" --skip-add-locks ");//don't surround inserts with LOCK TABLES statements
            execStr.append(" --insert-ignore "); //Generates insert ignore queries
            execStr.append(" --hex-blob ");//dump binary columns in hexadecimal notation
            execStr.append(" --skip-tz-utc ");//don't convert timestamps to UTC
            execStr.append(" --databases ").append(database);
            execStr.append(" --tables ");
            execStr.append("bg_transaction ");
            execStr.append("bg_workflow_item ");
			execStr.append(" --skip-lock-tables "); //Don't lock all tables
            execStr.append(" --single-transaction ");
            execStr.append(" --quick ");
            // The whole where clause sits inside double quotes so the shell passes it as one
            // argument.
            execStr.append("--where=");
            execStr.append("\""); 
            Log.info(getClass(),"Check the where condition"+stripPassword(execStr.toString()));
            try{
                StringBuilder dayOfMonthSB = new StringBuilder();
                dayOfMonthSB.append("DAY_OF_MONTH = ");
                // The day of month is taken in the system default zone; for the 15th,
                // DBUtils.quote("15") gives the compared value.
                dayOfMonthSB.append(new DBUtils().quote(String.valueOf(dayBefore.toInstant().atZone(ZoneId.systemDefault()).getDayOfMonth())));
                dayOfMonthSB.append(" and ");
                execStr.append(dayOfMonthSB.toString());
                Log.info(getClass(), "Check the DAY_OF_MONTH "+stripPassword(execStr.toString()));
            }catch(Exception ex){
                ex.printStackTrace();
            }
			// The range covers 00:00:00 to 23:59:59 of the given day, formatted in yyyy-MM-dd.
			execStr.append("BG_TIMESTAMP between ");   
			SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd");
			String fileDateStr1 = formatter1.format(dayBefore);
			execStr.append(new DBUtils().quote(fileDateStr1.concat(" 00:00:00")));
			Log.info(getClass(),"Check the start TIME_STAMP"+stripPassword(execStr.toString())); 
			execStr.append(" and ");   
			Log.info(getClass(),"Check the AND condition"+stripPassword(execStr.toString())); 				
			execStr.append(new DBUtils().quote(fileDateStr1.concat(" 23:59:59")));
			execStr.append("\"");
			Log.info(getClass(),"Check the end TIME_STAMP"+stripPassword(execStr.toString())); 	
			
			// display the command without the password
			String displayString = stripPassword(execStr.toString());

			Log.info(getClass(), LocalizedText.getLocalizedString("FRG_RUN_CMD_") + displayString);
			
        }catch(Exception ex){
            ex.printStackTrace();
        }
		return execStr.toString();
	 }
	 
	 
	 /**
	  * Dumps the cloud, history, summary and link tables plus every matching bg_udt or bg_trkrpt
	  * table. It uses only the BG_TIMESTAMP range and appends to the same file with ">>" instead
	  * of --result-file.
	  */
	 private String buildDump2(String port, String fileAbsolutePath, String dbMySqlDumpPath, String userName, String password, String jdbcUrl, String database, Date dayBefore) throws IOException{
	 	 StringBuilder execStr = new StringBuilder(dbMySqlDumpPath);
        try { 
            execStr.append("/mysqldump --user ").append(userName);
            execStr.append(" --password=");
            execStr.append(quoteForShell(password)).append(" --host ").append(jdbcUrl);
            if(port != null && !port.isEmpty()){
                execStr.append(" --port=").append(port);
            }
            execStr.append(" --no-create-info ");//dump only data-no table create informations
            execStr.append(" --complete-insert ");//use complete column names in insert statements
            execStr.append(" --skip-add-locks ");//don't surround inserts with LOCK TABLES statements
            execStr.append(" --insert-ignore "); //Generates insert ignore queries
            execStr.append(" --hex-blob ");//dump binary columns in hexadecimal notation
            execStr.append(" --skip-tz-utc ");//don't convert timestamps to UTC
            execStr.append(" --databases ").append(database);
            execStr.append(" --tables ");
			execStr.append("bg_cloud_file ");
            execStr.append("bg_cloud_history ");
			execStr.append("bg_user_interaction ");
			execStr.append("bg_transaction_link ");
			execStr.append("bg_transaction_summary ");
			execStr.append("bg_bam_event_history ");
			execStr.append("bg_service_history ");
			execStr.append("bg_schedule_history ");
			// The table names are placed in the shell command unquoted, which is why getTablesList
			// keeps only names that pass isTableNameSafe.
			List<String> includedTables = getTablesList();
			for (final String tableName : includedTables) {
				execStr.append(tableName).append(" ");
			}
			execStr.append(" --skip-lock-tables "); //Don't lock all tables
            execStr.append(" --single-transaction ");
            execStr.append(" --quick ");
            execStr.append("--where=");
            execStr.append("\""); 
            Log.info(getClass(),"Check the where condition"+stripPassword(execStr.toString())); 
			execStr.append("BG_TIMESTAMP between ");
			SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd");
			String fileDateStr1 = formatter1.format(dayBefore);
			execStr.append(new DBUtils().quote(fileDateStr1.concat(" 00:00:00")));
			Log.info(getClass(),"Check the start TIME_STAMP"+stripPassword(execStr.toString()));				
			execStr.append(" and "); 
			Log.info(getClass(),"Check the AND condition"+stripPassword(execStr.toString()));				
			execStr.append(new DBUtils().quote(fileDateStr1.concat(" 23:59:59")));
			execStr.append("\"");
			Log.info(getClass(),"Check the end TIME_STAMP"+stripPassword(execStr.toString()));	
			// Appending keeps the first dump's rows, so the day's file ends up holding both dumps.
			execStr.append(" >> ").append(fileAbsolutePath);
			// display the command without the password
			String displayString = stripPassword(execStr.toString());

			Log.info(getClass(), LocalizedText.getLocalizedString("FRG_RUN_CMD_") + displayString);
		}catch(Exception ex){
            ex.printStackTrace();
        }
        return execStr.toString();
	 
	}


	/**
	 * Lists tables whose names start with bg_udt or bg_trkrpt in any letter case. Any error is
	 * printed, and the tables found so far are returned, so buildDump2 then dumps only the fixed
	 * tables.
	 */
	private List<String> getTablesList()  {
        List<String> tableNames = new ArrayList<String>();
        BridgeGateController bc = BridgeGateController.getInstance();
        Map<String, String> poolMap = bc.getDBPoolAttributes();
        try(Connection conn = DBPool.getConnection(poolMap);
            Statement stmt = conn.createStatement();
            ResultSet tables = stmt.executeQuery("SHOW TABLES");
            Statement opt = conn.createStatement()) {
            while (tables.next()) {
                String tableName = tables.getString(1);
                if (null != tableName &&
                    (tableName.toLowerCase().startsWith("bg_udt") ||
                    tableName.toLowerCase().startsWith("bg_trkrpt"))) {
                    // Names that fail the check are logged and left out of the backup.
                    if(isTableNameSafe(tableName)) {
                        tableNames.add(tableName);
                    } else {
                        Log.warn(getClass(), "Skipping archive of table " + tableName + " due to unsupported characters in name.");
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return tableNames;
    }

    /**
     * A name passes only if TextUtil.isAllowed accepts it and it is pure US-ASCII. If either check
     * throws, the default true is returned.
     */
    private boolean isTableNameSafe(String tableName) {
        boolean isTableNameSafe = true;
        try {
            if(!TextUtil.isAllowed(tableName) ||
                !StandardCharsets.US_ASCII.newEncoder().canEncode(tableName)) {
                isTableNameSafe = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isTableNameSafe;
    }


    /**
     * Zips one dump with the configured password, next to the original with the extension changed
     * to ".zip".
     */
    private File createZipFile(File file) {
        try {
            ZipCompressor zipCompressor = new ZipCompressor();
            HashMap<String, String> filesToZip = new HashMap<String, String>();
            String path = file.getAbsolutePath();
            // Drops everything up to the first ":", such as a Windows drive prefix, so
            // "C:\b\f.sql" becomes "\b\f.sql". With no colon, indexOf returns -1, +1 gives 0, and
            // the path is unchanged.
            path = path.substring(path.indexOf(":")+ 1);
            filesToZip.put(path, path);
            if(path.indexOf(".")>0){
                // The cut is at the last dot, so ".../bg_transactions_XXXXXX.sql" becomes
                // ".../bg_transactions_XXXXXX" before ".zip" is added.
                path = path.substring(0, path.lastIndexOf("."));
            }
            zipCompressor.addFiles(path+".zip", filesToZip, null, null, dbHistoryZipPwd);

           
            // The original is removed only once the zip exists; if the zip is missing or the
            // delete fails, the original file is returned.
            if(new File(path+".zip").exists()){
                if(file.delete()) {
                    file.deleteOnExit();

                    return new File(path+".zip");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
	}
	 
	 /**
	  * Removes everything from each "--password" up to the next "--", so "--user u --password='p'
	  * --host h" becomes "--user u --host h". The loop searches again from the same index, which
	  * catches the second dump's password after "&&".
	  */
	 String stripPassword(String execStr) {
		 String displayString = execStr;
		int passwordIndex = displayString.indexOf("--password");
		while(passwordIndex >= 0){
			int nextOptionIndex = displayString.indexOf("--", passwordIndex + 1);
			displayString = displayString.substring(0, passwordIndex) + displayString.substring(nextOptionIndex);
			passwordIndex = displayString.indexOf("--password", passwordIndex);
		}
		return displayString;
	}

	/**
	 * Windows wraps the value in double quotes and doubles any inner ones. Other systems wrap it
	 * in single quotes and close, escape and reopen around each inner one, so it's becomes
	 * 'it'\''s'. A null value is appended by the caller as the text "null".
	 */
	private String quoteForShell(String value) {
		if (value == null) {
			return null;
		}
		if (isWindows()) {
			return "\"" + value.replace("\"", "\"\"") + "\"";
		}
		return "'" + value.replace("'", "'\\''") + "'";
	}

	 /**
	  * Takes the URL after the scheme; "db1:3306/bridgegate?x=1" gives "bridgegate", with the
	  * query string dropped. With no "/" or on an exception, the result is "bridgegate".
	  */
	 String getDatabaseName(String jdbcUrl) {
		String database = "bridgegate";
		try{
			if(jdbcUrl.indexOf("/")>-1){
				database = jdbcUrl.substring(jdbcUrl.indexOf("/") + 1);
				if(database.indexOf("?")>-1)
					database = database.substring(0, database.indexOf("?"));
			}
		}catch(Exception e){
			database = "bridgegate";
		}
		return database;
	}
	 
    public void backUpTodaysData() {
    }
}
