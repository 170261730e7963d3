package com.norsalor.bridgegate;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.norsalor.bridgegate.firewall.FirewallController;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.plugin.Iplugin;
import com.norsalor.bridgegate.scheduler.Schedule;
import com.norsalor.bridgegate.scheduler.ScheduleTemplateMaintenance;
import com.norsalor.util.FileUtil;
import com.norsalor.util.log.Log;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import org.apache.tools.ant.DirectoryScanner;
import org.joda.time.DateTime;
import org.joda.time.Days;

public class BridgeGateController implements BridgeGateControllerInterface, Serializable
{
	private Map<String, WorkflowGroup> wfGroupMap = Maps.newConcurrentMap();
	private static String accountRootDir;	
	public String AS2Root = "/bridgegate/AS2Server";
	public static int LogfilesRetentionDays;
        public static int tempfilesRetentionDays;
	public int AS2LogFileRetention = 5;
	public FirewallController firewallController = new FirewallController();
	private static String appRootDir;
	
	private List<String> getFileNames(String folderPath)
	{
		List<String> listOfFiles = Lists.newArrayList();
		File folder = new File(folderPath);
		// listFiles returns null when the folder is missing or unreadable. The
		// NullPointerException that follows is caught by the caller in addClassPath.
		for (File file : folder.listFiles())   {
			listOfFiles.add(file.getAbsolutePath());
		}
		return listOfFiles;
	}
	
	public void addClassPath() {
		String appRootDirParam = System.getProperty("BRIDGEGATE_ROOT");
		String folderPath = appRootDirParam+"/ext";		
		try {
			for (String path : getFileNames(folderPath)) {
				try {
					// Each file in ext is added to the plugin class loader on its own, so one bad
					// file doesn't stop the others from loading.
					ClassPathHack.addFile(path, Iplugin.class.getClassLoader());
				} catch (Exception e) {
					Log.error(getClass(), "Unable to load files from ext. Path = " + path);
				}
			}
		} catch (Exception e1) {
			Log.info(getClass(), "Unable to load files from Path = " + folderPath);
		}		
	}
	
	public FirewallController getFirewallController() {
		return firewallController;
	}
	
	
	public static void cleanTempAdapterDirectories()
	{
	    try 
	    {
	      DirectoryScanner recScan = new DirectoryScanner();
	      String[] fileMaskList = { "BRIDGEGATE_*" };
	      recScan.setIncludes(fileMaskList);
	      // The pattern is matched case-insensitively against the archive root. Every matching
	      // directory is removed in full, whatever its age.
	      recScan.setBasedir(BridgeGateController.getInstance().getDataArchiveRootDir());
	      recScan.setCaseSensitive(false);
	      recScan.scan();
	      String[] dirs = recScan.getIncludedDirectories();
	      for (int i = 0; i < dirs.length; i++) {
	        try {
	          FileUtil.deleteDirectory(new File(BridgeGateController.getInstance().getDataArchiveRootDir() + File.separator + dirs[i]));
	        } catch (Throwable e) {}
	      }
	    }
	    catch (Throwable e) {}
	    // Same guard as above: when temp and archive roots are the same path, the second pass
	    // would repeat the first.
	    if (!BridgeGateController.getInstance().getDataTempRootDir().equals(BridgeGateController.getInstance().getDataArchiveRootDir())) {
	      try
	      {
	        DirectoryScanner recScan = new DirectoryScanner();
	        String[] fileMaskList = { "BRIDGEGATE_*" };
	        recScan.setIncludes(fileMaskList);
	        recScan.setBasedir(BridgeGateController.getInstance().getDataTempRootDir());
	        recScan.setCaseSensitive(false);
	        recScan.scan();
	        String[] dirs = recScan.getIncludedDirectories();
	        for (int i = 0; i < dirs.length; i++) {
	          try {
	            FileUtil.deleteDirectory(new File(BridgeGateController.getInstance().getDataTempRootDir() + File.separator + dirs[i]));
	          } catch (Throwable e) {}
	        }
	      }
	      catch (Throwable e) {}
	    }
	}
	
	private static List<File> getFilesToArchive(File dirObj, List<File> filesToArchive, final LocalDateTime limit)
	{
	    File[] fileList = dirObj.listFiles();
	    long fileEdtTime;
	    // listFiles returns null for unreadable paths or paths that are not directories. Such a
	    // directory is skipped silently.
	    if (fileList != null) {
	      for (final File file : fileList)
	      {
	        if (file.isDirectory()) {
	          getFilesToArchive(file, filesToArchive, limit);
	        }
	        else if (file.isFile()) {
	          try {
	            fileEdtTime = file.lastModified();
	            if (isInDateRange(fileEdtTime, limit)) {
	              filesToArchive.add(file);
	            }
	          } catch (Exception | Error e) {
	            Log.debug(BridgeGateController.class, () -> " getFilesToArchive() error: ", e);
	          }
	        }
	      }
	    }
	    return filesToArchive;
	  }
	
	private static boolean isInDateRange(long filedate, final LocalDateTime limit)
	{
	    // The epoch time is converted in the system default zone so it can be compared with a
	    // LocalDateTime.now()-based limit. Both sides must use the same zone.
	    LocalDateTime date = LocalDateTime.ofInstant(Instant.ofEpochMilli(filedate), ZoneId.systemDefault());
	    return (date.isBefore(limit)) || (date.equals(limit));
	}
	
	private static void cleanupFiles(final String path, long ageInSeconds) {
	    try {
	      if (path != null) {
	        File dirObj = new File(path);
	        if (dirObj.exists() && dirObj.isDirectory()) {
	          // The cutoff is now minus ageInSeconds. A file modified exactly at the cutoff still
	          // counts, because isInDateRange includes equality.
	          List<File> filesToArchive = getFilesToArchive(dirObj, new ArrayList<>(), LocalDateTime.now().minusSeconds(ageInSeconds));
	          for (final File file : filesToArchive) {
	            // If the delete fails, the file is marked for deletion at JVM exit. Directories
	            // themselves are never removed here, only the files inside them.
	            if ((file != null) && 
	              (!file.delete())) {
	              file.deleteOnExit();
	            }
	          }
	        }
	      }
	    }
	    catch (Exception | Error e)
	    {
	      Log.debug(BridgeGateController.class, () -> " cleanupFiles() error: ", e);
	    }
	  }

	public static void cleanTempAdapterFiles()
	{
	    try {
	      DirectoryScanner recScan = new DirectoryScanner();
	      String[] fileMaskList = { "BRIDGEGATE_*" };
	      recScan.setIncludes(fileMaskList);
	      recScan.setBasedir(BridgeGateController.getInstance().getDataArchiveRootDir());
	      recScan.setCaseSensitive(false);
	      recScan.scan();
	      String[] dirs = recScan.getIncludedDirectories();
	      for (int i = 0; i < dirs.length; i++) {
	        try {
	          // Only files older than one hour (3600 seconds) are removed inside each BRIDGEGATE_*
	          // directory. Newer files may still be in use by a running adapter.
	          cleanupFiles(BridgeGateController.getInstance().getDataArchiveRootDir() + File.separator + dirs[i], 3600L);
	        }
	        catch (Throwable e) {}
	      }
	    }
	    catch (Throwable e) {}
	    // The temp root is scanned only when it differs from the archive root, so the same tree is
	    // not cleaned twice.
	    if (!BridgeGateController.getInstance().getDataTempRootDir().equals(BridgeGateController.getInstance().getDataArchiveRootDir())) {
	      try {
	        DirectoryScanner recScan = new DirectoryScanner();
	        String[] fileMaskList = { "BRIDGEGATE_*" };
	        recScan.setIncludes(fileMaskList);
	        recScan.setBasedir(BridgeGateController.getInstance().getDataTempRootDir());
	        recScan.setCaseSensitive(false);
	        recScan.scan();
	        String[] dirs = recScan.getIncludedDirectories();
	        for (int i = 0; i < dirs.length; i++) {
	          try {
	            cleanupFiles(BridgeGateController.getInstance().getDataTempRootDir() + File.separator + dirs[i], 3600L);
	          }
	          catch (Throwable e) {}
	        }
	      }
	      catch (Throwable e) {}
	    }
	}
	
	/**
	 * Check if any old properties files are in the conf directory.  If so, then move them to a "backup" and 
	 * reset the resource bundles.
	 */
	public static void renameOlder41PropertyFiles()
	{
		String directory = BridgeGateController.getInstance().getBridgeGateRootDir() + File.separator + "conf";
		File[] oldProperties = BridgeGateController.getOldPropertyFiles(directory, "bridgegate", "properties" );
		List<File> renamed = BridgeGateController.renameOldPropertyFiles(oldProperties, "_BACKUP");
		// Resource bundles are reset only when at least one file was actually renamed.
		if(renamed != null && ! renamed.isEmpty() )
		{
			Log.info(BridgeGateController.class, "Resetting Resource Bundles." );
			LocalizedText.resetResourceBundles();
		}
	}
	
	/**
	 * Get all the files in the directory whose names start with prefix and end with suffix.
	 */
	protected static File[] getOldPropertyFiles(String directory, final String prefix, final String suffix )
	{
		File confDirectory = new File( directory );
		File[] dirs = confDirectory.listFiles(new FilenameFilter()
		{
			public boolean accept(File dir, String name)
			{
				// Matching is case-sensitive and only checks the start and end of the name.
				if(name.startsWith(prefix) && name.endsWith(suffix) )
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		});
		
		return dirs;
	}
	
	/**
	 * Rename the old properties files with suffix.
	 * @param files list of properties files to be rename 
	 * @param suffix the new file name suffix
	 * @return list of renamed Files.  if files were not renamed they will not be in the return list
	 */
	protected static List<File> renameOldPropertyFiles(File[] files, String suffix )
	{
		if(files == null)
		{
			return new ArrayList<File>();
		}
		
		List<File> renamed = new ArrayList<File>() ;
		for(File file : files )
		{
			try
			{
				// The suffix goes after the full name, so "bridgegate.properties" becomes
				// "bridgegate.properties_BACKUP". Files that fail to rename are left out of the
				// result.
				boolean success = file.renameTo(new File( file.getAbsoluteFile() + suffix) );
				if(success)
				{
					renamed.add(file);
				}
			}
			catch(Throwable e)
			{}

		}
		
		return renamed;
	}
	
	
	/**
	 * Remove conf\data_formats\NCPDP\10.3 if it exists.
	 */
	public static void cleanDataFormatDirectories()
	{
		String confDir = appRootDir + File.separator + "conf";
		File confDirectory = new File(confDir);
		if ((confDirectory == null) || (!confDirectory.exists()))
		{
			return;
		}	
		String fromLocation = confDir + File.separator + "data_formats" + File.separator +
				"NCPDP" +File.separator + "10.3";
		File fromDir = new File(fromLocation);
		if ((fromDir != null) && (fromDir.exists()) && (fromDir.isDirectory()))
		{
			try
			{
				// File.delete removes only an empty directory. If 10.3 still holds files, it stays
				// in place and no error is raised.
				fromDir.delete();
			}
			catch (Exception e)
			{
				Log.info(BridgeGateController.class, " cleanDataFormatDirectories() Error!");
			}
		}
	}
	
	/**
	 * Remove axis2 entries older than the temp file retention from the Tomcat Temp directory 
	 */
	public static void cleanTomcatTempDirectory() {
		String tomcatTempDirname = appRootDir+File.separator+"server";
		tomcatTempDirname = tomcatTempDirname+File.separator+"temp";
		
		File tomcatTempDirectory = new File(tomcatTempDirname);
		if (tomcatTempDirectory != null && tomcatTempDirectory.exists()) {
			try {
				BridgeGateController.deleteAxis2Recursively(tomcatTempDirectory.toPath());
			} catch (IOException e) {
				Log.info(BridgeGateController.class, "Could not clean up tomcat Temp Directory: "+tomcatTempDirectory.getAbsolutePath());
			}
		}
	}
	
	
	public static void deleteAxis2Recursively(final Path directory) throws IOException {
		final DateTime now = new DateTime();
		
	    // Both visitors always return CONTINUE, so one entry that can't be deleted never stops the
	    // walk.
	    Files.walkFileTree(directory, new SimpleFileVisitor<Path>() {

	        @Override
	        public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
	        	try
	        	{
		            if (file.toFile().getName().startsWith("axis2") && checkAge(file)) {
		                Files.delete(file);
		            }
	        	}
             catch (IOException e)
             {
            	 Log.debug(BridgeGateController.class,"Could not delete: "+file.getFileName()+" Exception:"+e.getMessage());
             }
            return FileVisitResult.CONTINUE;
	        }

	        @Override
	        public FileVisitResult postVisitDirectory(Path dir, IOException ioe) throws IOException {
	          try {
	            if (dir.toFile().getName().startsWith("axis2") && checkAge(dir)) {
	              Files.delete(dir);
	            }
          }
          catch (IOException e)
          {
               Log.debug(BridgeGateController.class,"Could not delete: "+dir.getFileName()+" Exception:"+e.getMessage());
         }
	          return FileVisitResult.CONTINUE;
	        }
	        
	        public boolean checkAge(Path entry) throws IOException {
	          boolean doIt=false;
	          BasicFileAttributes attr = Files.readAttributes(entry, BasicFileAttributes.class);
	          // This uses the creation time, not the modification time, unlike the other cleanups
	          // here. On file systems that don't keep a creation time, the reported value may
	          // differ.
	          DateTime fileDateTime = new DateTime(attr.creationTime().toMillis());

	          // Age counts calendar dates, not elapsed hours. An entry created at 23:59 yesterday
	          // is 1 day old at 00:01 today. An entry is deleted only when its age is strictly
	          // greater than tempfilesRetentionDays, so a value of 0 deletes anything created
	          // before today.
	          int days = Days.daysBetween(fileDateTime.toLocalDate(), now.toLocalDate()).getDays();
	          // The threshold is read from the static field each time an entry is checked, so it
	          // must be set before the walk starts.
	          if (days > BridgeGateController.tempfilesRetentionDays) {
	            doIt=true;
	          }
	        return doIt;
	        }

	    });
	}


	public static void cleanLogDirectories(boolean startUpFlag) throws Exception
	{
		// When weMustWait says the current moment is outside the nightly window, none of the three
		// log areas below is cleaned.
		if(weMustWait(startUpFlag)) {
			return;
		}
	    try {
			
			String tomcatTempDirname = appRootDir+File.separator+"server";
			tomcatTempDirname = tomcatTempDirname+File.separator+"temp";
			
			String logDirname = appRootDir+File.separator+"server";
			logDirname = logDirname+File.separator+"logs";
			File logDirectory = new File(logDirname);
			if (logDirectory == null) {
				throw new Exception("Unable to open directory <"+logDirname+"> no log cleanup performed.");
			} else {
				if (!logDirectory.exists()) {
					throw new Exception("Directory <"+logDirname+"> does not exist, no log cleanup performed.");
				} else {
					if (!logDirectory.isDirectory()) {
						throw new Exception("Path <"+logDirname+"> not a directory, no log cleanup performed.");
					} else {
						Log.info(BridgeGateController.class, "====== cleaning logs older than " + LogfilesRetentionDays + " days");
						deleteOldLogFiles(logDirectory);
					}
				}
				
			}
		} catch (Exception ex) {
			Log.debug(BridgeGateController.class,"Error cleaning up tomcat logfiles", ex);
	    }
	    try {
			
			
			String logDirname = BridgeGateController.getInstance().AS2Root+File.separator+"logs";
			File as2logDirectory = new File(logDirname);
			if (as2logDirectory == null) {
				throw new Exception("Unable to open directory <"+logDirname+"> no log cleanup performed.");
			} else {
				if (!as2logDirectory.exists()) {
					throw new Exception("Directory <"+logDirname+"> does not exist, no log cleanup performed.");
				} else {
					if (!as2logDirectory.isDirectory()) {
						throw new Exception("Path <"+logDirname+"> not a directory, no log cleanup performed.");
					} else {
						Log.info(BridgeGateController.class, "====== cleaning logs older than " + LogfilesRetentionDays + " days");
						deleteOldAS2LogFiles(as2logDirectory);
					}
				}
				
			}
		} catch (Exception ex) {
			Log.debug(BridgeGateController.class,"Error cleaning up tomcat logfiles", ex);
	    }
	    
	    try {
		      String logDirname = BridgeGateController.getInstance().getBridgeGateRootDir() + File.separator + "logs";

		      Path svcPacklogDirectory =   Paths.get(logDirname);
		      if (svcPacklogDirectory == null) {
		        throw new Exception("Unable to open directory <" + logDirname + "> no log cleanup performed.");
		      }    
		      if (!Files.exists(svcPacklogDirectory)) {
		        throw new Exception("Directory <" + logDirname + "> does not exist, no log cleanup performed.");
		      }
		      else {
		          if (!Files.isDirectory(svcPacklogDirectory)) {
		            throw new Exception("Path <" + logDirname + "> not a directory, no log cleanup performed.");
		          }
		          else {
		            deleteOldSvcPackLogFiles(svcPacklogDirectory);
		          }
		      }
		}
		catch(Exception ex)
		{
			Log.debug(BridgeGateController.class, () -> "cleanLogDirectories() error: ", ex);
		}
	}

	public static void deleteOldLogFiles(File logDirectory)
	{
		File[] fileList = logDirectory.listFiles();
		if (fileList == null) {
			return;
		}
		if (fileList.length <= 0) {
			return;
		}
		String regexp1 = "^catalina\\.\\d\\d\\d\\d-\\d\\d-\\d\\d\\.log$";
		String regexp2 = "^host-manager\\.\\d\\d\\d\\d-\\d\\d-\\d\\d\\.log$";
		String regexp3 = "^localhost\\.\\d\\d\\d\\d-\\d\\d-\\d\\d\\.log$";
		String regexp4 = "^manager\\.\\d\\d\\d\\d-\\d\\d-\\d\\d\\.log$";
		String regexp5 = "^localhost_access_log\\.\\d\\d\\d\\d-\\d\\d-\\d\\d\\.txt$";
		String regexp = regexp1 + "|" + regexp2 + "|" + regexp3 + "|" + regexp4 + "|" + regexp5;
		Calendar limitCal = Calendar.getInstance();
		// The limit is now minus LogfilesRetentionDays days. A file qualifies only if its last
		// modification is strictly before that moment.
		limitCal.add(Calendar.DAY_OF_MONTH, -1 * LogfilesRetentionDays);
		for (File file : fileList) {
			// Only dated Tomcat log names in the form name.yyyy-mm-dd.log or .txt are eligible.
			// Other files in the logs directory are never touched.
			if ((file.getName().matches(regexp)) && (fileIsOlderThanCalendar(file, limitCal)))
			{
				file.delete();
				Log.info(BridgeGateController.class, "==== log file removed ...<" + file.getName() + ">");
			}
		}
	}
	
	public static void deleteOldAS2LogFiles(File logDirectory)
	{
		File[] fileList = logDirectory.listFiles();
		if (fileList == null) {
			return;
		}
		if (fileList.length <= 0) {
			return;
		}
		String regexp1 = "^as2-log.*";
		String regexp = regexp1;
		BridgeGateController bc = BridgeGateController.getInstance();
		Calendar limitCal = Calendar.getInstance();
		// AS2 logs use their own retention, AS2LogFileRetention (5 days by default), not
		// LogfilesRetentionDays.
		limitCal.add(Calendar.DAY_OF_MONTH, -1 * bc.AS2LogFileRetention);
		for (File file : fileList) {
			try {
			if ((file.getName().matches(regexp)) && (fileIsOlderThanCalendar(file, limitCal)))
			{
				file.delete();
				Log.info(BridgeGateController.class, "==== AS2 log file removed ...<" + file.getName() + ">");
			}
			}catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	public static void deleteOldSvcPackLogFiles(Path logDirectory)
	{
	    // At debug level, every matching service pack log is listed before the pruning pass.
	    // Errors here are only logged, so they never block the deletion pass below.
	    if (Log.isDebug(BridgeGateController.class)) {
	      try (Stream<Path> pathStream = Files.list(logDirectory))
	      {
	        pathStream.filter(p -> {
					return p.toFile().isFile() && p.toFile().getName().startsWith("bridgegateSP");
				}).sorted(Comparator.comparing((Path p) -> {
					return p.toFile().lastModified();
				}).reversed()).forEach(p -> {
					Log.info(BridgeGateController.class,
							"==== Service Pack log file ...<" + p.getFileName() + "><" + p.toFile().lastModified() + ">");
				});
	      }
	      catch (Exception ex)
	      {
	        Log.debug(BridgeGateController.class, () -> "deleteOldSvcPackLogFiles() error: ", ex);
	      }
	    }
	    try (Stream<Path> pathStream = Files.list(logDirectory))
	    {
	      pathStream.filter(p -> {
					return p.toFile().isFile() && p.toFile().getName().startsWith("bridgegateSP");
				}).sorted(Comparator.comparing((Path p) -> {
					return p.toFile().lastModified();
				}).reversed()).skip(Log.getMaxLogFilesForAppender("BRIDGEGATE")).forEach(p -> {
					if (!p.toFile().delete()) {
						p.toFile().deleteOnExit();
					}
					Log.info(BridgeGateController.class, "==== Service Pack log file removed ...<" + p.getFileName() + ">");
				});
	    }
	    catch (Exception ex)
	    {
	      Log.debug(BridgeGateController.class, () -> "deleteOldSvcPackLogFiles() error: ", ex);
	    }
	}

	public static boolean weMustWait(boolean startUpFlag)
	{
		// always allow at start up
		if (true == startUpFlag) {
			return false;
		}
		Calendar now = Calendar.getInstance();
		// Cleanup after startup only runs from 22:00 to 22:59, at minutes 0, 15, 30 or 45, and
		// only in seconds 30 to 59. For example, 22:15:40 passes, but 22:15:10 and 21:15:40 both
		// wait. A caller that polls at least every 30 seconds inside that hour will hit each
		// window.
		if (22 != now.get(Calendar.HOUR_OF_DAY)) {
			return true;
		}
		if (0 != (now.get(Calendar.MINUTE) % 15)) {
			return true;
		}
		if (30 > now.get(Calendar.SECOND)) {
			return true;
		}
		return false;
	}

	public static boolean fileIsOlderThanCalendar(File file, Calendar limitCalendar)
	{
		// A null file or null limit is treated as "not older", so nothing gets deleted.
		if (null == file) {
			return false;
		}
		if (null == limitCalendar) {
			return false;
		}
		Calendar fileCal = Calendar.getInstance();
		fileCal.setTime(new Date(file.lastModified()));
		return fileCal.before(limitCalendar);
	}

	private void loadSchedulesForWFGroup(WorkflowGroup wfGroup, File wfGroupDir, boolean newSchedsOnly)
	{
		File schedDir = new File(wfGroupDir, ScheduleTemplateMaintenance.SCHEDULES_FOLDER);
		String[] schedFiles = schedDir.list(new FileFilter("*.xml"));
		if (schedFiles == null) {
			return;
		}
		for (int fi = 0; fi < schedFiles.length; fi++) {
			// Only names with at least one character before ".xml" are used. The schedule name is
			// the file name minus its last 4 characters, so "daily.xml" becomes "daily".
			if ((schedFiles[fi] != null ) && (schedFiles[fi].length() >= 5)) {
				File schedFile = new File(schedDir, schedFiles[fi]);
				String schedName = schedFiles[fi].substring(0, schedFiles[fi].length() - 4);
				// With newSchedsOnly set, schedules already in the group are left as they are, and
				// only names not yet loaded are read.
				if ((!newSchedsOnly) || (wfGroup.getSchedule(schedName) == null)) {
					try
					{
						Schedule sched = ScheduleTemplateMaintenance.readTemplate(wfGroup, schedFile.getAbsolutePath());
						// Schedules are keyed by lower-cased name, so a lookup must lower-case the
						// name too.
						wfGroup.getScheduleMap().put(sched.getName().toLowerCase(), sched);
					} catch (Exception e) {
						Log.error(getClass(), "loadSchedulesForWFGroup() Exception", e);
					}
				}
			}
		}
	}
	
	private void loadScheduleFromFile(String acctName, String wfGroupName, String stdFileName)
	{
		try 
		{
			String wfGroupDir = accountRootDir + "/" + acctName +"/"+wfGroupName;
			WorkflowGroup wfGroup = new WorkflowGroup();
			wfGroup.setAccountName(acctName);
			wfGroup.setName(wfGroupName.toLowerCase());
			// An existing group in the map, keyed "account/group" as given, is reused. Otherwise
			// the new group built above is used only locally and is not added to wfGroupMap.
			if (wfGroupMap.containsKey(acctName +"/"+wfGroupName)) {
				wfGroup = wfGroupMap.get(acctName +"/"+wfGroupName);
			}
			
			File schedDir = new File(wfGroupDir, ScheduleTemplateMaintenance.SCHEDULES_FOLDER);
			String[] schedFiles = schedDir.list(new FileFilter("*.xml"));
			if (schedFiles == null) {
				return;
			}
			for (int fi = 0; fi < schedFiles.length; fi++) {
				if ((schedFiles[fi] != null ) && (schedFiles[fi].length() >= 5)) {
					File schedFile = new File(schedDir, schedFiles[fi]);
					String schedName = schedFiles[fi].substring(0, schedFiles[fi].length() - 4);
					// Only the schedule file whose base name matches stdFileName exactly
					// (case-sensitive) is reloaded.
					if (stdFileName.equals(schedName)) {
						try
						{
							Schedule sched = ScheduleTemplateMaintenance.readTemplate(wfGroup, schedFile.getAbsolutePath());
							wfGroup.getScheduleMap().put(sched.getName().toLowerCase(), sched);
						} catch (Exception e) {
							Log.error(getClass(), "loadSchedulesForWFGroup() Exception", e);
						}
					}
				}
			}
		} catch (Exception e) {
			Log.error(getClass(), "loadScheduleFromFile() Exception", e);
		}
	}
	
	
	
	public void reloadWfGroupMapByFile(String acctName, String wfGroup, String name, boolean isSchedule) {
		if (isSchedule) {
			loadScheduleFromFile(acctName, wfGroup, name);		
		} else {
			loadWfGroupMap(acctName, wfGroup, name);			
		}
	}
	
	
}
