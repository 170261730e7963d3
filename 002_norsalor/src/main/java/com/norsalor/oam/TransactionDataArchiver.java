/*
 * Archives aged files and purges aged database rows for scheduled retention jobs. execute() reads
 * settings in init(), then, depending on the schedule name, does one or more of these: zips old
 * files from the data archive and AS2 folders into the history folder and deletes them, removes
 * old empty BRIDGEGATE_ temp files, deletes old AS2 mdn and archive files, or deletes table rows
 * older than a per-table cutoff. Files travel from checkDirectory through getFilesToArchive into
 * zipQueue. zipIt then groups them into one zip per folder, setting the shared zipFile field that
 * doZipIt or zipItPasswordProtected writes to. Progress and errors go into the status buffer as
 * HTML fragments, which execute returns; failures are logged or mailed rather than thrown out of
 * execute.
 */
package com.norsalor.oam;

import com.google.common.collect.Lists;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.cluster.ClusterType;
import com.norsalor.bridgegate.compressor.ZipCompressor;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.db.BridgegatePersister;
import com.norsalor.bridgegate.db.DBPool;
import com.norsalor.bridgegate.db.DBUtils;
import com.norsalor.bridgegate.db.TrackingReport;
import com.norsalor.bridgegate.db.TrackingReportsPersister;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.scheduler.Schedule;
import com.norsalor.bridgegate.scheduler.Scheduler;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.util.FileUtil;
import com.norsalor.util.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.joda.time.DateTime;

/**
 * Each instance serves one schedule name fixed at construction and keeps per-run state in fields;
 * init must run before zipIt or cleanupZeroLengthTempFiles, since it fills archiveDirs, historyDir
 * and archiveCal.
 */
public class TransactionDataArchiver {

	/**
	 * Files picked by checkDirectory across all archive directories. zipIt groups them into zips
	 * and deletes only the files of each zip that was written.
	 */
	private final ArrayList<File> zipQueue = new ArrayList<>();
	/**
	 * Path of the zip being written. zipIt sets it for each folder group before calling doZipIt or
	 * zipItPasswordProtected, which both read it instead of taking a parameter, so after zipIt it
	 * holds the last group's path.
	 */
	private String zipFile;
	/**
	 * When non-null, zipIt writes through ZipCompressor with this password; when null, doZipIt
	 * writes a plain zip.
	 */
	private String dataHistoryZipPwd;
	/**
	 * Existing folders to scan, filled by init from archiveDirectories; zipIt and
	 * cleanupZeroLengthTempFiles both iterate it.
	 */
	private Collection<String> archiveDirs;
	/**
	 * Destination folder for the zips; init creates it when absent.
	 */
	private String historyDir;
	/**
	 * Retention days as text, parsed with Integer.parseInt by deleteTransactionsByDateRange() and
	 * cleanUpAs2Files, so a non-numeric value throws there.
	 */
	private String dbTransactionRetentionPeriod;
	/**
	 * Per-area retention days; deleteTransactionsByDateRange() keeps the previously parsed day
	 * count when one of these does not parse.
	 */
	private String dbCloudRetentionPeriod;
	private String dbConnectRetentionPeriod;
	private String dbDataDepotRetentionPeriod;
	/**
	 * Cutoff instant: files and temp files whose time is strictly before it count as old. init
	 * sets it to now minus the data retention days.
	 */
	private Calendar archiveCal;
	/**
	 * HTML fragments separated by <br>, returned by execute; each execute call starts a new
	 * buffer.
	 */
	private StringBuffer status = new StringBuffer();
	/**
	 * Selects what execute does: null runs file archiving plus the all-table purge, "Workflow Data
	 * Archive Retention" runs file archiving and AS2 cleanup, and any other name runs only the
	 * matching database purge. Purges are skipped on a BG proxy.
	 */
	private String systemScheduleName;
	/**
	 * Schedules supplied through setSysScheds; init and cleanUpAs2Files read the retention
	 * schedule from this list only on a BG proxy, where the persister is not queried.
	 */
	private List<Schedule> sysScheds;

	/**
	 * Paths relative to AS2Root that archiveDirectories adds to the data archive root as folders
	 * to scan.
	 */
	private static final List<String> AS2ArchiveDirectories = Lists.newArrayList("inbox/msgheaders", "inbox/error",
			"outbox/error", "error", "archive", "mdn", "temp", "logs");

	/**
	 * No schedule name: execute archives files and runs the fixed all-table purge.
	 */
	public TransactionDataArchiver() {
		this.systemScheduleName = null;
	}

	/**
	 * The name decides the work execute does, as described on systemScheduleName.
	 */
	public TransactionDataArchiver(String systemScheduleName) {
		this.systemScheduleName = systemScheduleName;
	}
	
	/**
	 * Formats a file's last-modified time as yyyyMMdd to build the AS2Server_ zip group keys in
	 * zipIt.
	 */
	private final static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

	//command line entry point that runs the AS2 file cleanup on a standalone server
	public static void main(String[] args) throws Exception {
		// Runs without init, so cleanUpAs2Files must find the retention schedule itself for
		// dbTransactionRetentionPeriod to hold a number.
		SystemManager.clusterType = ClusterType.STANDALONE;
		TransactionDataArchiver tda = new TransactionDataArchiver();
		 tda.cleanUpAs2Files();
	}

	private String dateStr(String date){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyymmdd");
		return formatter.format(date);
	}

	/**
	 * A null name is skipped, and a missing path or a plain file is only logged; real folders have
	 * their old files appended to zipQueue.
	 */
	private void checkDirectory(String dirName) {

		long tm = System.currentTimeMillis();
		// This function scans the files in the supplied directory and its subdirectories
		// placing each file whose timestamp is earlier than the time specified into a
		// list for subsequent compression.

		if(dirName != null) {
		    File dirObj = new File(dirName);

		   if(dirObj.exists()) {

			   if(dirObj.isDirectory()) {

					// This next line, execute getFilesToArchive,
					// Will place all files within the entire recursive directory scan
					// into the zipQueue List.

					List <File> filesToArchive = getFilesToArchive(dirName, new ArrayList<>(), archiveCal);

					if(Log.isTrace(getClass())){
						for(File file : filesToArchive){
							Log.trace(getClass(), LocalizedText.getLocalizedString("FRG_ARCHIVING_") + file.getAbsolutePath());
						}
					}
					// Now assign all files in the filesToArchive into the parent zipQueue List
					zipQueue.addAll(filesToArchive);
			   } else {
				   Log.debug(getClass(), () -> dirName + LocalizedText.getLocalizedString("_FRG_NOT_DIR"));
			   }
		   } else {
			   Log.debug(getClass(), () -> LocalizedText.getLocalizedString("DIRECTORY_") + dirName + LocalizedText.getLocalizedString("_FRG_DOESNT_EXIST"));
		   }
		}
		Log.debug(getClass(), () -> "checkDirectory()" + dirName + ":finished - API Timing:" + (System.currentTimeMillis() - tm));
	}

	/**
	 * Lists the direct children of dir. A null dir, or a null from File.listFiles (not a folder,
	 * or an I/O error), yields an empty stream, so callers need no null checks.
	 */
	private Stream<File> listFiles(File dir) {
		return Optional.ofNullable(dir)
				.flatMap(d -> Optional.ofNullable(d.listFiles()))
				.map(Arrays::stream)
				.orElse(Stream.empty());
	}

	/**
	 * Looks only one level down: each direct child of an archive folder is handed to
	 * deleteOldEmptyTempFiles, which looks one level further.
	 */
	private void cleanupZeroLengthTempFiles() {
		archiveDirs.stream()
				.map(File::new)
				.flatMap(this::listFiles)
				.forEach(this::deleteOldEmptyTempFiles);
	}
	/**
	 * Acts only when directory is a folder whose name starts with BRIDGEGATE_. Its direct files
	 * that are zero bytes and last modified before archiveCal are deleted; a file that cannot be
	 * deleted now is registered for deletion when the JVM exits, and a SecurityException is logged
	 * as a warning.
	 */
	private void deleteOldEmptyTempFiles(File directory) {
		Stream.of(directory)
				.filter(File::isDirectory)
				.filter(dir -> dir.getName().startsWith("BRIDGEGATE_"))
				.flatMap(this::listFiles)
				.filter(File::isFile)
				.filter(file -> file.length() == 0)
				.filter(file -> isInDateRange(file.lastModified(), archiveCal))
				.forEach(empty -> {
					try {
						if (!empty.delete())
							empty.deleteOnExit();
					} catch (SecurityException se) {
						Log.warn(getClass(), "Exception deleting 0K temp file", se);
					}
				});
	}

	/**
	 * Walks dirName recursively and adds files older than minAge to filesToArchive, returning the
	 * same list. When a file's age comes from its date-named parent directory, the verdict is
	 * cached for that directory. A null or empty dirName returns the list
	 * unchanged.
	 */
	public List<File> getFilesToArchive(final String dirName, final List<File> filesToArchive, final Calendar minAge){
		// This function returns the list of files within the dirName directory and it's sub directories
		// that are before the minAge date

		long tm = System.currentTimeMillis();

		if(dirName != null && !dirName.isEmpty()) {
			try{
			    // Maps a date-named parent folder to its verdict, so sibling files in that folder
			    // skip the parse.
			    final Map<Path, Boolean> dirsChecked = new HashMap<Path, Boolean>();
				int dataRetentionPdInt = 90;//set default to 90
				String dataRetentionPeriodStr = BridgeGateController.getInstance().getDataRetentionPeriod();
				try {
					if(dataRetentionPeriodStr != null && !dataRetentionPeriodStr.isEmpty())
						dataRetentionPdInt = Integer.parseInt(dataRetentionPeriodStr);
				} catch(NumberFormatException nfe) {
					Log.debug(BridgeGateController.class,  "Could not determine dataRetentionPeriod, Exception:" +nfe.getMessage());
				}
				final int dataRetentionPeriod = dataRetentionPdInt ;
				final DateTime now = new DateTime();
				Path dirObjPath = FileSystems.getDefault().getPath(dirName);
				// visitFileFailed is not overridden, so SimpleFileVisitor rethrows an unreadable
				// file's IOException and the walk ends. The outer catch logs it, and files already
				// added stay in the caller's list because the list is filled in place.
				Files.walkFileTree(dirObjPath, new SimpleFileVisitor<Path>() {
				   @Override
				   public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
					    try {
					    	// Files whose name starts with BRIDGEGATE_ are never queued for
					    	// zipping.
					    	if (!(file.getFileName().toString().startsWith("BRIDGEGATE_") ) ){//dont add archiving if file is a BRIDGEGATE_ temp file
					    		if (checkAge(file)) {
					    			(filesToArchive).add(file.toFile());
					    		}
					    	}
					    } catch(Exception e) {
					    	// A failure for one file is logged and the walk goes on to the next.
					    	Log.debug(BridgeGateController.class, "Could not delete: "+file.getFileName()+ " Exception:"+e.getMessage());
					    }
				       return FileVisitResult.CONTINUE;
				   }

				   @Override
				   public FileVisitResult postVisitDirectory(Path dir, IOException exc) {
				       return FileVisitResult.CONTINUE;
				   }

				   public boolean checkAge(Path entry) {
					   // Cache hit: a date-named directory's verdict applies to all of its
					   // files.
					   if(dirsChecked.containsKey(entry.getParent())) {
						   return dirsChecked.getOrDefault(entry.getParent(), false);
					   } else {
							long fileTime = -999;
							boolean dirDated = false;
							try {
								try {
									// Files anywhere under an AS2Server folder use their own
									// modified time; all others take their date from the parent
									// folder's name.
									if(isAS2ServerSubDirectory(entry.toFile())){
										BasicFileAttributes attr = Files.readAttributes(entry, BasicFileAttributes.class);
										fileTime =  attr.lastModifiedTime().toMillis();
									}else{
										// Parses the parent name as yyyyMMdd in the local zone,
										// giving that day's midnight. DateFormat.parse ignores
										// trailing text after a readable date, and only names it
										// cannot read at all fall to the catch.
										SimpleDateFormat sdfc = new SimpleDateFormat("yyyyMMdd");
										fileTime = sdfc.parse(entry.getParent().getFileName().toString()).getTime();
										dirDated = true;
									}
								} catch(ParseException e) {
									//if archive directory is not date named then check the last modified attribute
									BasicFileAttributes attr = Files.readAttributes(entry, BasicFileAttributes.class);
									fileTime =  attr.lastModifiedTime().toMillis();
								}
							}catch(Exception e){
								Log.debug(getClass(), () -> " getFilesToArchive()1 error: "+e.getMessage(), e);
							}

							boolean result = false;
							// fileTime stays -999 when attributes could not be read, so such
							// files, and any with a time at or before the epoch, are never
							// archived.
							if (fileTime > 0) {
								// Example: with a 90-day period, a folder named for the day 90
								// days back qualifies once the clock passes midnight, because its
								// midnight is earlier than the cutoff, which keeps the current
								// time of day.
								result = isInDateRange(fileTime, minAge );
							}
							// Only folder-derived verdicts are cached; modified-time verdicts can
							// differ from file to file.
							if (dirDated) {
								dirsChecked.put(entry.getParent(), result);
							}
							return result;
					   }
				   }
				});

			}catch(Exception ex){
				Log.debug(getClass(), () -> "getFilesToArchive()2 error:", ex);
			}
		}

		Log.debug(getClass(), () ->"getFilesToArchive() "+systemScheduleName+" :finished - API Timing:" + ( System.currentTimeMillis() - tm));
	  	return filesToArchive;
	}

	/**
	 * Walks up the parent chain starting with dir itself and returns true when any element is
	 * named AS2Server, ignoring case; running past the root (null parent) or a null dir returns
	 * false.
	 */
	public boolean isAS2ServerSubDirectory(File dir) {
		boolean isAS2ServerSubDirectory = false;
		try {
			if( dir != null && "AS2Server".equalsIgnoreCase(dir.getName())) {
				isAS2ServerSubDirectory = true;
			} else if (dir != null) {
				isAS2ServerSubDirectory = isAS2ServerSubDirectory(dir.getParentFile());
			}
		} catch (Exception e) {
			Log.debug(getClass(), () -> " isAS2ServerSubDirectory() error: " + e.getMessage(), e);
		}
		return isAS2ServerSubDirectory;

	}

	/**
	 * The host name comes from SystemManager.getLocalServer; a failure there is handled by the
	 * catch below like any other.
	 */
	public String execute() {

		long tm = System.currentTimeMillis();

		try {
	    	 InetAddress inet = SystemManager.getLocalServer();

	    	status = new StringBuffer(
	    			LocalizedText.encodeKey("FRG_DATA_ARCH_START_AT") + " " + Calendar.getInstance().getTime() + " " + LocalizedText.encodeKey("_ON_") + " " + inet.getHostName() + "<br>");

	    	// init fills archiveDirs, historyDir and archiveCal for zipIt. A retention value that
	    	// does not parse throws out of init into the catch below, so no archiving or purging
	    	// happens in that run.
	    	init();

			if (systemScheduleName == null || "Workflow Data Archive Retention".equals(systemScheduleName)) {
				zipIt();
				cleanupZeroLengthTempFiles();
			}

	    	// Database purges never run on a BG proxy, and never for the workflow retention
	    	// schedule.
	    	if(!BridgeGateController.isBGProxy && !"Workflow Data Archive Retention".equals(systemScheduleName)){
	    		//Delete DB records that fall outside the configured retention periods
	    		deleteTransactionsByDateRange(systemScheduleName);
	    	}

			if("Workflow Data Archive Retention".equals(systemScheduleName)) {
				cleanUpAs2Files(); //delete the AS2 files older than the set retention
			}

		} catch(Throwable e) {
			// Any failure, including Errors, is mailed with its stack trace to the system
			// administrator (localized text) and to support (English core text), then noted in
			// status; execute itself does not throw.
			StringWriter s = new StringWriter();
			e.printStackTrace(new PrintWriter(s));
			BridgeGateController.sendSysAdminErrorEmail(
					LocalizedText.getLocalizedString("BRIDGEGATE_EXCEPTION_"),
					LocalizedText.getLocalizedString("ERR_BG_SERV_EXCEPTION_WHILE_RUN_SCHED_TRANS_DATA_ARCH")
							+ "\n" + s);
			BridgeGateController.notifyBridgeGateSupport(
					LocalizedText.getEnglishCoreString("BRIDGEGATE_EXCEPTION_"),
					LocalizedText.getEnglishCoreString("ERR_BG_SERV_EXCEPTION_WHILE_RUN_SCHED_TRANS_DATA_ARCH")
							+ "\n" + s);
			Log.debug(getClass(), () -> s);
			status.append(LocalizedText.encodeKey("ERR_DATA_ARCH_")).append(e);
		} finally {
			// Runs even after a failure, removing date folders under the data archive root that
			// zipping and deleting left empty.
			if("Workflow Data Archive Retention".equals(systemScheduleName) ) {
				cleanupEmptyDataArchiveDailyDirs();
			}
		}

  	   	Log.debug(getClass(), () ->"execute() "+systemScheduleName+" :finished - API Timing:" + (System.currentTimeMillis() - tm));

		return  status.toString();
	}

	/**
	 * Sorting paths in reverse order puts each child before its parent, so a chain of empty nested
	 * folders is removed in one pass; sorted also reads the whole walk before any delete happens.
	 * The root is kept, and folders still holding files throw DirectoryNotEmptyException, which is
	 * logged and skipped.
	 */
	private void cleanupEmptyDataArchiveDailyDirs() {
		long tm = System.currentTimeMillis();
		String archiveRoot = BridgeGateController.getInstance().getDataArchiveRootDir();
		// A null or empty archive root skips the cleanup.
		if(archiveRoot != null && !archiveRoot.isEmpty()) {
			try {
				Path rootDir =  FileSystems.getDefault().getPath(archiveRoot);
				Files.walk(rootDir)
		        .sorted(Comparator.reverseOrder())
		        .filter(path -> Files.isDirectory(path) && (!rootDir.equals(path)))
		        .forEach( path ->{
		          try{
		              Files.delete(path);
		          }catch(DirectoryNotEmptyException dne){
						Log.info(getClass(), "cleanupEmptyDataArchiveDailyDirs() DirectoryNotEmptyException path" + path);
				  } catch(Exception ex1) {
		        	  Log.debug(getClass(), () -> "cleanupEmptyDataArchiveDailyDirs()1 error deleting path" + path, ex1);
		          }
		        });			
			}catch(Exception ex){
				Log.debug(getClass(), () -> "cleanupEmptyDataArchiveDailyDirs()2 error:", ex);
			}
		}
	  	   Log.debug(getClass(), () ->"cleanupEmptyDataArchiveDailyDirs() "+systemScheduleName+" :finished - API Timing:" + (System.currentTimeMillis() - tm));
	}

	/**
	 * Deletes files older than the workflow retention days from AS2Root/mdn and AS2Root/archive.
	 * The days come from the schedule named Workflow Data Archive Retention, read via the
	 * persister or, on a proxy, from sysScheds, and are also pushed to the controller. When no
	 * such schedule exists, the current dbTransactionRetentionPeriod field is used.
	 */
	private void cleanUpAs2Files() throws Exception {

		int days;
		BridgeGateController bgc=BridgeGateController.getInstance();
		if(!BridgeGateController.isBGProxy){

			List <Schedule> sysScheds = BridgegatePersister.getInstance().getSystemSchedules();
			for(Schedule sched : sysScheds) {
				if((sched != null) && ("Workflow Data Archive Retention".equals(sched.getName()))) {
					dbTransactionRetentionPeriod  = String.valueOf(sched.getRetentionDays());
					bgc.setDbTransactionRetentionPeriod(dbTransactionRetentionPeriod );
					break;
				}
			}
		}else{
			for(Schedule sched : sysScheds) {
				if((sched != null) && ("Workflow Data Archive Retention".equals(sched.getName()))) {
					dbTransactionRetentionPeriod  = String.valueOf(sched.getRetentionDays());
					bgc.setDbTransactionRetentionPeriod(dbTransactionRetentionPeriod );
					break;
				}
			}
		}
		// parseInt throws when no number was found, which propagates to execute's catch, or out of
		// main.
		days = Integer.parseInt(dbTransactionRetentionPeriod);
		// When the AS2 root is not on disk there is nothing to clean.
		if (!new File(BridgeGateController.getInstance().AS2Root).exists()) {
			return;
		}
		String mdnPath = BridgeGateController.getInstance().AS2Root + File.separator + "mdn";
		String archivePath = BridgeGateController.getInstance().AS2Root + File.separator + "archive";

		List<String> pathsList = new ArrayList<>();

		// Only existing, non-empty folders are scanned.
		if (new File(mdnPath).exists()){
			if(new File(mdnPath).listFiles().length > 0) {
				pathsList.add(mdnPath);
			}
		}

		if (new File(archivePath).exists()){
			if( new File(archivePath).listFiles().length>0) {
				pathsList.add(archivePath);
			}
		}
		for (String path: pathsList) {
			// The age test belongs to FileUtil. File.delete results are ignored, so a file that
			// cannot be removed is left for a later run.
			Collection<File> filesOlderThanRecursively = FileUtil.getFilesOlderThanRecursively(path, days);
			if (null != filesOlderThanRecursively && filesOlderThanRecursively.size()>0) {
				for (File file : filesOlderThanRecursively) {
					file.delete();
				}
			}
		}

	}

	/**
	 * Returns the data archive root followed by the AS2ArchiveDirectories entries resolved against
	 * AS2Root, keeping only paths that exist at the moment; a folder created later is picked up by
	 * the next init.
	 */
	private Stream<String> archiveDirectories() {
		BridgeGateController bgc = BridgeGateController.getInstance();
		Stream<String> as2Directories = AS2ArchiveDirectories.stream().map(path -> new File(bgc.AS2Root, path))
				.map(File::getAbsolutePath);
		return Stream.concat(Stream.of(bgc.getDataArchiveRootDir()), as2Directories)
				.filter((dir) -> new File(dir).exists());
	}

	/**
	 * Copies settings from the controller into fields for this run. On a proxy, or for the
	 * workflow retention schedule, it first pushes that schedule's zip password (when non-empty)
	 * and retention days into the controller, so the reads below see them.
	 */
	private void init() {
		BridgeGateController bgc = BridgeGateController.getInstance();
		dataHistoryZipPwd = bgc.getDataHistoryZipPwd();
		try{
			if(BridgeGateController.isBGProxy) {
				for(Schedule sched : sysScheds) {
					if((sched != null) && ("Workflow Data Archive Retention".equals(sched.getName()))) {
						if (sched.getZipPassword() != null && !sched.getZipPassword().isEmpty()) {
							bgc.setDataHistoryZipPwd(sched.getZipPassword());
							dataHistoryZipPwd = sched.getZipPassword();
						}
						String retentionPeriod = String.valueOf(sched.getRetentionDays());
						bgc.setDataRetentionPeriod(retentionPeriod);
						break;
					}
				}
			} else if("Workflow Data Archive Retention".equals(systemScheduleName)){
				List <Schedule> sysScheds1 = BridgegatePersister.getInstance().getSystemSchedules();
				for(Schedule sched : sysScheds1) {
					if((sched != null) && ("Workflow Data Archive Retention".equals(sched.getName()))) {
						if (sched.getZipPassword() != null && !sched.getZipPassword().isEmpty()) {
							bgc.setDataHistoryZipPwd(sched.getZipPassword());
							dataHistoryZipPwd = sched.getZipPassword();
						}
						String retentionPeriod = String.valueOf(sched.getRetentionDays());
						bgc.setDataRetentionPeriod(retentionPeriod);
						break;
					}
				}
			}

		}catch(Exception e){
			// A failed schedule lookup is logged, and the controller's existing settings are used.
			Log.exception(getClass(), e);
		}

		archiveDirs = archiveDirectories().collect(Collectors.toList());
		historyDir = bgc.getDataHistoryRootDir();

		String dataRetentionPeriod = bgc.getDataRetentionPeriod();

		dbTransactionRetentionPeriod  = bgc.getDBTransactionRetentionPeriod();
		dbCloudRetentionPeriod = bgc.getDBCloudRetentionPeriod();
		dbConnectRetentionPeriod = bgc.getDBConnectRetentionPeriod();
		dbDataDepotRetentionPeriod = bgc.getDBDataDepotRetentionPeriod();
		archiveCal = Calendar.getInstance();
		// Example: a retention of "90" becomes parseInt("-90") = -90, moving archiveCal 90 days
		// back from this instant with the time of day kept. A null or blank value makes parseInt
		// throw.
		int period = Integer.parseInt("-" + dataRetentionPeriod);
		archiveCal.add(Calendar.DATE, period);
		// Creates the history folder and its parents if absent, so the zip writes find it.
		makeDir(historyDir);
	}

	/**
	 * True only when date is strictly earlier than archiveCal; an equal instant is kept.
	 */
	private boolean isInDateRange(long date, Calendar archiveCal){
		Calendar fileCal = Calendar.getInstance();
		Date fileDate = new Date(date);
		fileCal.setTime(fileDate);
		return fileCal.before(archiveCal);
	}

	private void makeDir(String path) {
		File dir = new File(path);
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
	}
	
	/**
	 * Scans every archive folder into zipQueue, groups the files by destination zip, and writes
	 * one zip per group into historyDir.
	 */
	private void zipIt(){

		long tm = System.currentTimeMillis();
		Log.debug(getClass(), () -> LocalizedText.getLocalizedString("FRG_SEARCH_DATA_TO_ARCH"));
		// Scan each active directory for BridgeGate
		archiveDirs.forEach(this::checkDirectory);
		if (zipQueue.size() > 0) {
			// zipQueue will contain that names of all files that will be 
			// compressed into the zip file.
	
			Map<String,List<File>>  filesMap = new HashMap<String, List<File>>();
			for(File file: zipQueue){
				try{
					List<File> files = null;
					String key = null;
					// Files under a data_archive folder are grouped by the path after it. Example:
					// parent /srv/data_archive/x/y gives x/y, then x_y after both separator kinds
					// become underscores, so the zip is data_archive_x_y.zip. indexOf finds the
					// first data_archive in the path.
					if (file.getParent().indexOf("data_archive") > -1) {
						key = file.getParent().substring(file.getParent().indexOf("data_archive") + "data_archive".length() + 1);
						key=key.replaceAll("\\\\","_");
						key=key.replaceAll("/","_");
					}else if(file.getParent() != null) {
						// Other files, from the AS2 folders, are grouped by their own
						// last-modified day, as AS2Server_ followed by yyyyMMdd.
						key = "AS2Server_" + sdf.format(file.lastModified());
					}
					// A file with no parent gets no key and is left out, so it is neither zipped
					// nor deleted.
					if (key != null && !key.isEmpty()) {
						// Files with the same key accumulate in one list; when the key already
						// exists, the put stores the same list again.
						if (filesMap.containsKey(key)) {
							files = filesMap.get(key);
							files.add(file);
							
						}else {
							files = new ArrayList<File>();
							files.add(file);
						}
						if(files != null && !files.isEmpty()) {
							filesMap.put(key, files);
						}
					}
					
				} catch (Exception | Error e) {
					Log.debug(getClass(), () -> "get entries from zipqueue for file [" + file.getAbsolutePath() + "]   error:" + e.getMessage(), e);
				}
			}

			// HashMap order decides the order the zips are written, so zipFile ends up holding
			// whichever group came last.
			for (Map.Entry<String, List<File>> entry : filesMap.entrySet()) {
				String folderName = entry.getKey();
				List<File> files = entry.getValue();

				// doZipIt opens this path with FileOutputStream, which truncates an existing zip
				// of the same name.
				zipFile = historyDir + File.separator + "data_archive_" + folderName + ".zip";

				status.append(LocalizedText.encodeKey("FRG_FOUND_")).append(files.size())
						.append(LocalizedText.encodeKey("FRG_FILE_ARCH_LOC_")).append(zipFile).append("<br>");

				Log.debug(getClass(), () -> LocalizedText.getLocalizedString("FRG_ARCH_DATA_TO_") + zipFile);

				try {
					if (dataHistoryZipPwd != null) {
						zipItPasswordProtected(files);
					} else {
						doZipIt(files);
					}
					// File.delete results are not checked, so a file that cannot be removed stays
					// on disk and is queued again by a later run.
					files.forEach(File::delete);
				} catch (Exception e) {
					// A failed group is logged and noted in status; its files stay on disk and the
					// remaining groups still run.
					Log.exception(getClass(), e);
					status.append(LocalizedText.encodeKey("ERR_ARCH")).append(e.getMessage());
				}
			}

		} else {
			Log.debug(getClass(), () -> LocalizedText.getLocalizedString("MSG_NO_DATA_TO_ARCH"));
			status.append(LocalizedText.encodeKey("MSG_NO_FILES_TO_ARCH")).append("<br>");
		}

		Log.debug(getClass(), () -> "zipIt() "+systemScheduleName+" :finished - API Timing:" + (System.currentTimeMillis() - tm));
	}

	/**
	 * Each entry is named by the file's absolute path, so the zip keeps the full original
	 * location, and data is copied through a 1 KB buffer. A read error aborts the whole zip and
	 * reaches zipIt's catch, which keeps the files.
	 */
	private void doZipIt(List<File> files) throws Exception {
		long tm = System.currentTimeMillis();

		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
			byte[] buf = new byte[1024];
			for (File file : files) {
				final String path = file.getAbsolutePath();
				try (FileInputStream in = new FileInputStream(path)) {
					out.putNextEntry(new ZipEntry(path));

					int len;
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
					out.closeEntry();
				}
			}
		}
		Log.debug(getClass(), () -> "doZipIt() "+systemScheduleName+" :finished - API Timing:" + (System.currentTimeMillis() - tm));
	}

	/**
	 * Maps each absolute path to itself and hands the map, the target zipFile and the password to
	 * ZipCompressor.addFiles; nothing is written when zipFile or the password is null.
	 */
	private void zipItPasswordProtected(List<File> files) throws Exception {
		long tm = System.currentTimeMillis();

		if(zipFile != null && dataHistoryZipPwd != null) {
			ZipCompressor zipCompressor = new ZipCompressor();
			HashMap<String, String> filesToZip = new HashMap<String, String>();
			for(File file: files){
				String path = file.getAbsolutePath();
				filesToZip.put(path, path);
			}
			zipCompressor.addFiles(zipFile, filesToZip, null, null,dataHistoryZipPwd);
		}

		Log.debug(getClass(), () -> "zipItPasswordProtected() "+systemScheduleName+" :finished - API Timing:" + (System.currentTimeMillis() - tm));
	}

	/**
	 * Runs one scheduled purge. A null name runs the fixed all-table purge; otherwise the name
	 * picks the tables and timestamp column, and each is purged by deleteDBDataByDateRange with
	 * that schedule's retention days, minimum rows and run time. An unrecognized name deletes
	 * nothing.
	 */
	private  void deleteTransactionsByDateRange(String systemScheduleName){

		long tm = System.currentTimeMillis();
		Map <String, String> poolMap = BridgeGateController.getInstance().getDBPoolAttributes();
		try {
			if(systemScheduleName==null){
				deleteTransactionsByDateRange();
			}
			else{
				DBPool.createInstance(poolMap);
				Scheduler.getInstance();
				// The schedule supplies retention days, minimum row count and run time for every
				// table below.
				Schedule systemSchedule=Scheduler.getInstance().getSystemSchedule(systemScheduleName, true);
				try{
					if(("BAM Adapter History Purge").equals(systemScheduleName)) {
						deleteDBDataByDateRange(systemSchedule, "bg_udt_admin_adapter", "bg_timestamp");
					}else if(("BAM Event History Purge").equals(systemScheduleName)) {
						deleteDBDataByDateRange(systemSchedule, "bg_bam_event_history", "bg_timestamp");
					}else if(("BridgeGate Connect History Purge").equals(systemScheduleName)) {
						deleteDBDataByDateRange(systemSchedule, "bg_connect_activity_log", "time");
						deleteDBDataByDateRange(systemSchedule, "bg_connect_stats", "BG_TIMESTAMP");
					}else if(("Cloud History Purge").equals(systemScheduleName)) {
						deleteDBDataByDateRange(systemSchedule, "bg_cloud_history", "bg_timestamp");
						deleteDBDataByDateRange(systemSchedule, "bg_cloud_file", "bg_timestamp");
						deleteDBDataByDateRange(systemSchedule, "bg_cloud_share_link", "bg_timestamp");
					}else if(("Data Depot History Purge").equals(systemScheduleName)) {
						// Data depot tables are listed from BG_DATA_DEPOTS; a failure on one table
						// is logged and the loop moves on to the next.
						deleteDBDataByDateRange(systemSchedule, "bg_report_values", "BG_TIMESTAMP");

						try (Connection conn = DBPool.getConnection(BridgeGateController.getInstance().getDBPoolAttributes())) {
							for(String depotTable : getDataDepots(conn)) {
								try {
									deleteDBDataByDateRange(systemSchedule, depotTable, "BG_TIMESTAMP");
								} catch(Throwable th) {
									Log.debug(getClass(), () -> "Could not delete from " + depotTable, th);
								}
							}
						} catch(Throwable th) {
							Log.error(getClass(), "Error archiving data depot tables", th);
						}

					}else if(("Tracking Report History Purge").equals(systemScheduleName)) {
						// Tracking report tables are purged only when tracking reports are shown.
						// Each distinct table name is purged once, even when several reports share
						// it.
						if(BridgeGateController.getInstance().isShowTrackingReports) {
							try (Connection conn = DBPool.getConnection(BridgeGateController.getInstance().getDBPoolAttributes())) {

								List<TrackingReport> trList = TrackingReportsPersister.getInstance().getTrackingReports("ALL");

								List<String> trTableList = Lists.newArrayList();

								for(TrackingReport tr : trList){
									if(!trTableList.contains(tr.getTableName())) trTableList.add(tr.getTableName());
								}

								for(String trackingReportTable : trTableList) {
									try {
										deleteDBDataByDateRange(systemSchedule, trackingReportTable, "BG_TIMESTAMP");
									} catch(Throwable th) {
										Log.debug(getClass(), () -> "Could not delete from " + trackingReportTable, th);
									}
								}
							} catch(Throwable th) {
								Log.error(getClass(), "Error archiving tracking report tables", th);
							}


						}

					}else if(("Database Transaction History Purge").equals(systemScheduleName)) {
						deleteDBDataByDateRange(systemSchedule, "bg_transaction", "BG_TIMESTAMP");
						deleteDBDataByDateRange(systemSchedule, "bg_transaction_link", "BG_TIMESTAMP");
						deleteDBDataByDateRange(systemSchedule, "bg_workflow_item", "BG_TIMESTAMP");
						deleteDBDataByDateRange(systemSchedule, "bg_wf_file_history", "BG_TIMESTAMP");
						deleteDBDataByDateRange(systemSchedule, "bg_report_reconciliation_error", "BG_TIMESTAMP");
						deleteDBDataByDateRange(systemSchedule, "bg_udt_admin_system", "bg_timestamp");

						try (Connection conn = DBPool.getConnection(BridgeGateController.getInstance().getDBPoolAttributes())) {
							// Backup history rows are marked for purge rather than deleted.
							updateBackUpData(systemSchedule, conn , "bg_backup_history", "TRANSACTION_DATE");
						} catch(Throwable th) {
							Log.error(getClass(), "Error Updating bg_backup_history table", th);
						}
					}else if(("Transaction Summary Purge").equals(systemScheduleName)) {
						deleteDBDataByDateRange(systemSchedule, "bg_transaction_summary", "BG_TIMESTAMP");
					}else if(("Schedule History Purge").equals(systemScheduleName)) {
						deleteDBDataByDateRange(systemSchedule, "bg_schedule_history", "BG_TIMESTAMP");
					}else if(("Service History Purge").equals(systemScheduleName)) {
						deleteDBDataByDateRange(systemSchedule, "bg_service_history", "BG_TIMESTAMP");
					}else if(("User Interaction History Purge").equals(systemScheduleName)) {
						deleteDBDataByDateRange(systemSchedule, "bg_user_interaction", "BG_TIMESTAMP");
					}else if(("Server Stats History Purge").equals(systemScheduleName)) {
						deleteDBDataByDateRange(systemSchedule, "bg_server_stats", "BG_TIMESTAMP");
						deleteDBDataByDateRange(systemSchedule, "bg_as2server_stats", "BG_TIMESTAMP");
						deleteDBDataByDateRange(systemSchedule, "bg_firewall_log", "BG_TIMESTAMP");
						deleteDBDataByDateRange(systemSchedule, "bg_api_token_history", "BG_TIMESTAMP");
					}

				} catch (Exception ex){
					// Exceptions from the purges are logged here; only Errors, or failures before
					// this try, reach the outer catch that sends mail.
					Log.error(getClass(), "", ex);
				}
				
			}

		} catch(Throwable e) {
			StringWriter s = new StringWriter();
			e.printStackTrace(new PrintWriter(s));
			String errorMessage = s.toString();
			errorMessage=TextUtil.obfuscatePassword(errorMessage);
			Map<String,String> passwordRemovedPoolMap=new HashMap<String,String>();
			passwordRemovedPoolMap.putAll( BridgeGateController.getInstance().getDBPoolAttributes());
			passwordRemovedPoolMap.remove("PASSWORD");
			BridgeGateController.sendSysAdminErrorEmail(LocalizedText.getLocalizedString("BRIDGEGATE_EXCEPTION_"), LocalizedText.getLocalizedString("ERR_BG_SERVER_EXCEPTION_RUNNING_A_SCHEDULED_DB_ARCHIVER_DB_POOL_MAP_")+"\n\n"+LocalizedText.getLocalizedString("ERR_BG_SERVER_EXCEPTION_DB_POOL_MAP_")+ passwordRemovedPoolMap + LocalizedText.getLocalizedString("_EXCEPTION_") + errorMessage);
			BridgeGateController.notifyBridgeGateSupport(LocalizedText.getEnglishCoreString("BRIDGEGATE_EXCEPTION_"), LocalizedText.getEnglishCoreString("ERR_BG_SERVER_EXCEPTION_RUNNING_A_SCHEDULED_DB_ARCHIVER_DB_POOL_MAP_")+"\n\n"+LocalizedText.getEnglishCoreString("ERR_BG_SERVER_EXCEPTION_DB_POOL_MAP_")+ passwordRemovedPoolMap + LocalizedText.getEnglishCoreString("_EXCEPTION_") + errorMessage);

			Log.debug(getClass(), () -> s);

			status.append(LocalizedText.encodeKey("FRG_DB_PURGE_")).append(e.getMessage());
		}
		Log.debug(getClass(), () ->"deleteTransactionsByDateRange() "+systemScheduleName+" :finished - API Timing:" + (System.currentTimeMillis() - tm));
	}

	/**
	 * Returns true, meaning skip the purge, when minRows is positive and the table holds minRows
	 * rows or fewer. Example: minRows 1000 with 800 rows skips; with 1200 rows the purge runs and
	 * removes every row older than the cutoff, even if fewer than 1000 remain. A minRows of zero
	 * or less never limits.
	 */
	private boolean rowLimited(Connection conn, String tableName, int minRows) throws Exception {
		boolean rowLimited = false;
		Log.info(getClass(),  "Minimum Row limit for table: " + tableName + "=" + minRows);
		if(minRows > 0 ) {
			try (Statement stmt = conn.createStatement()) {
				String sql = "SELECT count(*) as cnt FROM " + tableName;
				Log.info(getClass(), sql);
				try (ResultSet rs = stmt.executeQuery(sql)) {
					if (rs.next()) {
						int count = rs.getInt("cnt");
						Log.info(getClass(),  "Row Count for table: " + tableName + "=" + count);
						if (count <= minRows) {
							rowLimited = true;
						}
					}
				}
			}
		}
		return  rowLimited;
	}

	/**
	 * Deletes rows of tableName whose whereColumn is before the schedule's cutoff, making at most
	 * two attempts one second apart, each on a fresh connection. Example: 30 retention days and
	 * run time 02:00 give the yyyy-MM-dd of 30 days ago followed by 02:00:59; 23:59 is the
	 * fallback run time.
	 */
	private void deleteDBDataByDateRange(Schedule schedule, String tableName, String whereColumn) throws Exception {

		try {

			Throwable lastExceptionThrown=null;
			boolean continueDelete = true;
			int attempt = 1; //initial attempt is 1
			while(continueDelete){

				try (Connection conn = DBPool.getConnection(BridgeGateController.getInstance().getDBPoolAttributes())) {
					lastExceptionThrown=null;

					Calendar cal_DeleteDate = Calendar.getInstance ();
					int days = Integer.parseInt(""+schedule.getRetentionDays());
					Log.debug(getClass(), () -> "Date before: " + cal_DeleteDate.getTime());
					cal_DeleteDate.add(Calendar.DATE, -days);
					Log.debug(getClass(), () ->"Date after: " + cal_DeleteDate.getTime());
					SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
					String runTime = Option.of(schedule.getRunTimeString()).getOrElse("23:59");
					String eDtStr = formatter.format (cal_DeleteDate.getTime ()) + " " + runTime+":59";

					try (Statement stmt = conn.createStatement()) {

						// Appended on every attempt, so a retried table appears twice in status.
						status.append(LocalizedText.encodeKey("FRG_START_DB_PURGE_REC_DT_TM_")).append("< ").append(eDtStr).append(" ").append(tableName).append("<br>");
						// The row count check runs on the same connection, just before the delete.
						if (!rowLimited(conn, tableName, schedule.getMinRows())) {
							String sql = "DELETE FROM " + tableName + " WHERE " + whereColumn + " < " + new DBUtils().quoteStr(eDtStr);
							Log.info(getClass(), "attempt=" + attempt + " sql=" + sql);
							stmt.executeUpdate(sql);
						}
					}
				}catch(Throwable e){
					lastExceptionThrown=e;
				} finally {
					// attempt++<2 is true only on the first failure (1 < 2, then attempt becomes
					// 2), giving one retry; a success leaves lastExceptionThrown null and ends the
					// loop without incrementing.
					if(lastExceptionThrown != null && attempt++<2){
						//an exception was thrown.  so try again. just to be sure
						Thread.sleep(1000); //sleep one second between attempts
					}else{
						continueDelete = false;	
						if(lastExceptionThrown != null){
							// After the second failure the error is only logged as a warning, not
							// thrown.
							Log.warn(getClass(), " System Schedule "+(schedule!=null && schedule.getKey()!=null && schedule.getKey().getScheduleName()!=null?schedule.getKey().getScheduleName():"")+" failed to executeUpdate() properly.  error:"+lastExceptionThrown);
						}
					}
				}
			}
		} catch(Exception ex) {
			// Catches what escapes the loop, such as an interrupted sleep.
			Log.error(getClass(), " deleteDBDataByDateRange() schedule: "+ schedule.getName()+ " Error: ", ex);
		}

	}
	
	/**
	 * Marks backup history rows for purge by setting PURGE_DATA=1 and today's date. It matches
	 * rows whose date is before the cutoff string.
	 */
	private void updateBackUpData(Schedule schedule, Connection conn, String tableName, String whereColumn) throws Exception {
		
		Calendar cal_DeleteDate = Calendar.getInstance ();
		int days = Integer.parseInt(""+schedule.getRetentionDays());
		Log.debug(getClass(), () ->  "Date before: " + cal_DeleteDate.getTime());
		cal_DeleteDate.add(Calendar.DATE, -days);
		Log.debug(getClass(), ()  -> "Date after: " + cal_DeleteDate.getTime());
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
		String runTime = Option.of(schedule.getRunTimeString()).getOrElse("23:59");
		// The cutoff is built as in deleteDBDataByDateRange: retention days back, then the run
		// time plus :59, with 23:59 as the fallback.
		String eDtStr = formatter.format (cal_DeleteDate.getTime ()) + " " + runTime+":59";
		
		Date today = Calendar.getInstance ().getTime();
		String todayStr = formatter.format(today); 


		// Uses the caller's connection and leaves it open; only the statement is closed here.
		try (Statement stmt = conn.createStatement()) {
			String sql = "UPDATE " + tableName + " SET PURGE_DATA =1, PURGE_DATE = " + new DBUtils().quoteStr(todayStr)  + "  WHERE " + whereColumn + " < " + new DBUtils().quoteStr(eDtStr);
			Log.info(getClass(), sql);
			stmt.executeUpdate(sql);
		}
	}

	/**
	 * Fixed purge used when no schedule name is given. Each area's cutoff is 23:59:59 on the day
	 * its retention days back: transaction days for most tables, then BAM adapter, BAM event,
	 * cloud, connect and data depot days. The statements run in order, and any failing statement
	 * other than a data depot table ends the purge there and sends the error mail.
	 */
	private void deleteTransactionsByDateRange(){
		BridgeGateController bc=BridgeGateController.getInstance();

		Map <String, String> poolMap = bc.getDBPoolAttributes();
		try {
			DBPool.createInstance(poolMap);
			Calendar cal_DeleteDate = Calendar.getInstance ();
			
			// Jumps straight to the catch when the transaction retention is not a number, so
			// nothing is purged.
			int days = Integer.parseInt (dbTransactionRetentionPeriod);

			if( Log.isDebug(getClass())) {
				Log.debug(getClass(), "Date before: " + cal_DeleteDate.getTime ());				
			}

			cal_DeleteDate.add(Calendar.DATE, -days);

			if( Log.isDebug(getClass()) ) {
				Log.debug(getClass(), "Date after: " + cal_DeleteDate.getTime ());				
			}

			SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
			SimpleDateFormat formatterDay = new SimpleDateFormat ("dd");
			String eDtStr = formatter.format (cal_DeleteDate.getTime ()) + " 23:59:59";

			// When a later retention value does not parse, days keeps the value from the step
			// before, which is the transaction days only when every earlier value parsed. Example:
			// BAM adapter "30" parses and BAM event "x" fails, so BAM event also uses 30.
			try {
				days = Integer.parseInt (BridgeGateController.BAMAdapterRetentionDays);
			} catch(Exception ie) {
				Log.warn(getClass(), "BAMAdapterRetentionDays is not valid, using system database retention period");
			}

			cal_DeleteDate = Calendar.getInstance ();
			cal_DeleteDate.add(Calendar.DATE, -days);
			String eDtBAMStr = formatter.format (cal_DeleteDate.getTime ()) + " 23:59:59";

			try {
				days = Integer.parseInt (BridgeGateController.BAMEventHistoryRetentionDays);
			} catch(Exception ie) {
				Log.warn(getClass(), "BAMEventHistoryRetentionDays is not valid, using system database retention period");
			}

			cal_DeleteDate = Calendar.getInstance ();
			cal_DeleteDate.add(Calendar.DATE, -days);
			String eDtBAMEventStr = formatter.format (cal_DeleteDate.getTime ()) + " 23:59:59";


			try {
				days = Integer.parseInt (dbCloudRetentionPeriod);
			} catch(Exception ie) {
				Log.warn(getClass(), "dbCloudRetentionPeriod is not valid, using system database retention period");
			}
			cal_DeleteDate = Calendar.getInstance ();
			cal_DeleteDate.add(Calendar.DATE, -days);
			String CloudDate = formatter.format (cal_DeleteDate.getTime ()) + " 23:59:59";

			try {
				days = Integer.parseInt (dbConnectRetentionPeriod);
			} catch(Exception ie) {
				Log.warn(getClass(), "dbConnectRetentionPeriod is not valid, using system database retention period");
			}
			cal_DeleteDate = Calendar.getInstance ();
			cal_DeleteDate.add(Calendar.DATE, -days);
			String ConnectDate = formatter.format (cal_DeleteDate.getTime ()) + " 23:59:59";

			try {
				days = Integer.parseInt (dbDataDepotRetentionPeriod);
			} catch(Exception ie) {
				Log.warn(getClass(), "dbDataDepotRetentionPeriod is not valid, using system database retention period");
			}
			cal_DeleteDate = Calendar.getInstance ();
			cal_DeleteDate.add(Calendar.DATE, -days);
			String dataDepotDate = formatter.format (cal_DeleteDate.getTime ()) + " 23:59:59";

			try (Connection conn = DBPool.getConnection(poolMap) ) {
				try (Statement stmt = conn.createStatement()){
					status.append(LocalizedText.encodeKey("FRG_START_DB_PURGE_REC_DT_TM_")).append("< ").append(eDtStr).append("<br>");
					String sql = "";
					// cal_DeleteDate last holds the data depot cutoff, so yesterday is that date's
					// two-digit day of month, such as 07, placed unquoted in the DAY_OF_MONTH
					// filter.
					Calendar cal_yesterday = cal_DeleteDate;
					String yesterday  = formatterDay.format(cal_yesterday.getTime ());
					// Rows with that DAY_OF_MONTH go first; the next statement then deletes all
					// remaining bg_transaction rows before the cutoff. bg_workflow_item follows
					// the same two-step order below.
					sql = "DELETE FROM bg_transaction WHERE BG_TIMESTAMP < '" + eDtStr +"' AND DAY_OF_MONTH = "+yesterday;
					stmt.executeUpdate(sql);
					Log.info(getClass(), sql);

					sql = "DELETE FROM bg_transaction WHERE BG_TIMESTAMP < '" + eDtStr + "'";
					stmt.executeUpdate(sql);
					Log.info(getClass(), sql);

					sql = "DELETE FROM bg_report_values WHERE BG_TIMESTAMP < '" + dataDepotDate + "'";
					stmt.executeUpdate(sql);
					Log.info(getClass(), sql);

					// Depot table failures are logged and skipped, so the remaining purges still
					// run.
					try {
						for (String depotTable : getDataDepots(conn)) {
							try {
								sql = "DELETE FROM " + depotTable + " WHERE BG_TIMESTAMP < '" + dataDepotDate + "'";
								stmt.executeUpdate(sql);
								Log.info(getClass(), sql);
							} catch (Throwable th) {
								Log.debug(getClass(), () -> "Could not delete from " + depotTable, th);
							}
						}
					} catch(Throwable th) {
						Log.error(getClass(), "Error archiving data depot tables", th);
					}

					sql = "DELETE FROM bg_transaction_link WHERE BG_TIMESTAMP < '" + eDtStr + "'";
					stmt.executeUpdate(sql);
					Log.info(getClass(), sql);

					sql = "DELETE FROM bg_schedule_history WHERE BG_TIMESTAMP < '" + eDtStr + "'";
					stmt.executeUpdate(sql);
					Log.info(getClass(), sql);

					sql = "DELETE FROM bg_service_history WHERE BG_TIMESTAMP < '" + eDtStr + "'";
					stmt.executeUpdate(sql);
					Log.info(getClass(), sql);

					sql = "DELETE FROM bg_workflow_item WHERE BG_TIMESTAMP < '" + eDtStr +"'" + " AND DAY_OF_MONTH = " + yesterday;
					stmt.executeUpdate(sql);
					Log.info(getClass(), sql);

					sql = "DELETE FROM bg_workflow_item WHERE BG_TIMESTAMP < '" + eDtStr + "'";
					stmt.executeUpdate(sql);
					Log.info(getClass(), sql);

					sql = "DELETE FROM bg_server_stats WHERE BG_TIMESTAMP < '" + eDtStr + "'";
					stmt.executeUpdate(sql);
					Log.info(getClass(), sql);

					sql = "DELETE FROM bg_firewall_log WHERE BG_TIMESTAMP < '" + eDtStr + "'";
					stmt.executeUpdate(sql);
					Log.info(getClass(), sql);

					sql = "DELETE FROM bg_api_token_history WHERE BG_TIMESTAMP < '" + eDtStr + "'";
					stmt.executeUpdate(sql);
					Log.info(getClass(), sql);

					sql = "DELETE FROM bg_as2server_stats WHERE BG_TIMESTAMP < '" + eDtStr + "'";
					stmt.executeUpdate(sql);
					Log.info(getClass(), sql);

					sql = "DELETE FROM bg_user_interaction WHERE BG_TIMESTAMP < '" + eDtStr + "'";
					stmt.executeUpdate(sql);
					Log.info(getClass(), sql);

					sql = "DELETE FROM bg_wf_file_history WHERE BG_TIMESTAMP < '" + eDtStr + "'";
					stmt.executeUpdate(sql);
					Log.info(getClass(), sql);

					sql = "DELETE FROM bg_report_reconciliation WHERE BG_TIMESTAMP < '" + eDtStr + "'";
					stmt.executeUpdate(sql);
					Log.info(getClass(), sql);

					sql = "DELETE FROM bg_report_reconciliation_error WHERE BG_TIMESTAMP < '" + eDtStr + "'";
					stmt.executeUpdate(sql);
					Log.info(getClass(), sql);

					sql = "DELETE FROM bg_bam_event_history WHERE bg_timestamp < '" + eDtBAMEventStr + "'";
					stmt.executeUpdate(sql);
					Log.info(getClass(), sql);

					sql = "DELETE FROM bg_udt_admin_adapter WHERE bg_timestamp < '" + eDtBAMStr + "'";
					stmt.executeUpdate(sql);
					Log.info(getClass(), sql);

					sql = "DELETE FROM bg_udt_admin_system WHERE bg_timestamp < '" + eDtStr + "'";
					stmt.executeUpdate(sql);
					Log.info(getClass(), sql);

					sql = "DELETE FROM bg_cloud_history WHERE bg_timestamp < '" + CloudDate + "'";
					stmt.executeUpdate(sql);
					Log.info(getClass(), sql);

					sql = "DELETE FROM bg_cloud_file WHERE bg_timestamp < '" + CloudDate + "'";
					stmt.executeUpdate(sql);
					Log.info(getClass(), sql);

					sql = "DELETE FROM bg_cloud_share_link WHERE bg_timestamp < '" + CloudDate + "'";
					stmt.executeUpdate(sql);
					Log.info(getClass(), sql);

					sql = "DELETE FROM bg_connect_activity_log WHERE time < '" + ConnectDate + "'";
					stmt.executeUpdate(sql);
					Log.info(getClass(), sql);

					sql = "DELETE FROM bg_connect_stats WHERE BG_TIMESTAMP < '" + ConnectDate + "'";
					stmt.executeUpdate(sql);
					Log.info(getClass(), sql);

					// These are MySQL statements. OPTIMIZE runs on a second Statement because
					// executing on stmt would close the open SHOW TABLES result set and end the
					// loop; every listed table is optimized, not only the purged ones.
					if (bc.getDBOptimize()){
						Log.info(getClass(), "Starting optimization of database tables after purge of old records.");
						try (ResultSet tables = stmt.executeQuery("SHOW TABLES")) {
							try (Statement opt = conn.createStatement()) {
								while (tables.next()) {
									String tableName = tables.getString(1);
									Log.info(getClass(), "Optimizing table " + tableName);
									opt.execute("OPTIMIZE TABLE " + tableName);
								}
							}
						}
					}else{
						Log.info(getClass(), "Skipping optimization of database tables after purge of old records.");
					}

				}
			}
		    
		} catch(Throwable e) {
			StringWriter s = new StringWriter();
			e.printStackTrace(new PrintWriter(s));
			String errorMessage = s.toString();
			errorMessage=TextUtil.obfuscatePassword(errorMessage);
			// Same mail as in the scheduled variant, with the PASSWORD key removed from a copy of
			// poolMap.
			Map<String,String> passwordRemovedPoolMap=new HashMap<String,String>();
			passwordRemovedPoolMap.putAll(poolMap);
			passwordRemovedPoolMap.remove("PASSWORD");
			BridgeGateController.sendSysAdminErrorEmail(LocalizedText.getLocalizedString("BRIDGEGATE_EXCEPTION_"), LocalizedText.getLocalizedString("ERR_BG_SERVER_EXCEPTION_RUNNING_A_SCHEDULED_DB_ARCHIVER_DB_POOL_MAP_")+"\n\n"+LocalizedText.getLocalizedString("ERR_BG_SERVER_EXCEPTION_DB_POOL_MAP_")+ passwordRemovedPoolMap + LocalizedText.getLocalizedString("_EXCEPTION_") + errorMessage);
			BridgeGateController.notifyBridgeGateSupport(LocalizedText.getEnglishCoreString("BRIDGEGATE_EXCEPTION_"), LocalizedText.getEnglishCoreString("ERR_BG_SERVER_EXCEPTION_RUNNING_A_SCHEDULED_DB_ARCHIVER_DB_POOL_MAP_")+"\n\n"+LocalizedText.getEnglishCoreString("ERR_BG_SERVER_EXCEPTION_DB_POOL_MAP_")+ passwordRemovedPoolMap + LocalizedText.getEnglishCoreString("_EXCEPTION_") + errorMessage);
			Log.debug(getClass(), () -> s);

			status.append(LocalizedText.encodeKey("FRG_DB_PURGE_")).append(e.getMessage());
		}
	}

	/**
	 * Reads table names from BG_DATA_DEPOTS, possibly returning none. The result set and statement
	 * are closed here, while the connection passed in is left open for the caller.
	 */
	private List<String> getDataDepots(Connection conn)
	{
		List<String> depots = new ArrayList<String>();
		String queryCheck = "SELECT TABLE_NAME FROM BG_DATA_DEPOTS WHERE TABLE_NAME IS NOT NULL";
		try {
			Statement stmt = conn.createStatement();
			ResultSet result = null;
			try {
				Log.debug(getClass(), () -> queryCheck);

				result = stmt.executeQuery(queryCheck);
				while(result != null && result.next()) {
					depots.add(result.getString("TABLE_NAME"));
				}
			} finally {
				DBUtils.closeDBObjects(result, stmt, (Connection) null);
			}
		} catch(Throwable e) {
			//errors are ignored; the depots found so far are returned
		}
		return depots;
	}
	
	/**
	 * Path of the last zip zipIt attempted, or null before zipIt has set one.
	 */
	public String getZipFile() {
		return zipFile;
	}

	/**
	 * init overwrites archiveCal, so this affects only calls made without execute.
	 */
	public void setArchiveCal(Calendar archiveCal) {
		this.archiveCal = archiveCal;
	}

	/**
	 * init overwrites this from the controller, so it affects only calls made without execute.
	 */
	public void setDataHistoryZipPwd(String dataHistoryZipPwd) {
		this.dataHistoryZipPwd = dataHistoryZipPwd;
	}

	/**
	 * init overwrites this from the controller, so it affects only calls made without execute.
	 */
	public void setHistoryDir(String historyDir) {
		this.historyDir = historyDir;
	}

	public String getDbTransactionRetentionPeriod() {
		return dbTransactionRetentionPeriod;
	}

	/**
	 * init and cleanUpAs2Files overwrite this value when they run.
	 */
	public void setDbTransactionRetentionPeriod(String dbTransactionRetentionPeriod) {
		this.dbTransactionRetentionPeriod = dbTransactionRetentionPeriod;
	}

	public List<Schedule> getSysScheds() {
		return sysScheds;
	}

	/**
	 * Needed on a proxy, where init and cleanUpAs2Files read the retention schedule from this list
	 * instead of the database.
	 */
	public void setSysScheds(List<Schedule> sysScheds) {
		this.sysScheds = sysScheds;
	}
}
