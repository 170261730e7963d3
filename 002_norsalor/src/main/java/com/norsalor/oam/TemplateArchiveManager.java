/*
 * Runs once, as a daemon thread, to bring file revision metadata stored with java.util.prefs into
 * line for every workflow, inbound template, outbound template and schedule file of each workflow
 * group, and forwards archive queries and updates to a TemplateArchiver. On the first pass against
 * an older schema it copies system-root preference keys into the matching user-root nodes and
 * fills missing user names from the archive. On later starts it reads the revision id and last
 * user from each file's header into the preferences, then has the archiver update its latest
 * revision entry. A user preference flag decides which of the two passes runs.
 */
package com.norsalor.oam;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.clustering.BridgeGateLoadBalancePolicy;
import com.norsalor.bridgegate.db.SchemaMigratorUtil;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.util.FileUtil;
import com.norsalor.util.log.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.prefs.Preferences;

public class TemplateArchiveManager extends java.lang.Thread {

	private static BridgeGateController bc = BridgeGateController.getInstance();

	/**
	 * Static and reassigned by every constructor call, so all instances, including the temporary
	 * ones made during migration, share whichever archiver was built last.
	 */
	private static TemplateArchiver archiver;

	/**
	 * Volatile so the unlocked null check in getInstance sees a fully built manager published by
	 * another thread.
	 */
	private static volatile TemplateArchiveManager theMgr; 
	private static final Lock instanceLock = new ReentrantLock();

	private String zipPath;

	private AtomicBoolean keepGoing = new AtomicBoolean(true);

	public TemplateArchiveManager() {
		super("TemplateArchiveManager"); 
		setDaemon(true);
		zipPath = bc.templateArchiveZipLocation;
        
		archiver = new TemplateArchiver();
		archiver.setArchiveLocation(zipPath);

		// signal the thread to stop on JVM shutdown
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() { TemplateArchiveManager.this.interruptThread(); }
		});
	}

	/**
	 * Double-checked locking: the lock is taken only while no manager exists, and the second check
	 * stops two racing callers from each creating and starting a thread.
	 */
	public static TemplateArchiveManager getInstance() {

		if( theMgr == null ){
			try {
				instanceLock.lock();
				if( theMgr == null ) {
					theMgr = new TemplateArchiveManager();
					theMgr.start();
				}
			} finally {
				instanceLock.unlock();
			}
		}
		return theMgr;
	} 

	public void archiveTemplate(String path, String data, String lastModifiedUser, String revisionId, String groupId,String comment) {
		try {
			Log.debug(getClass(), "Attempting to add Template to revision history: "+path);
			// Any Throwable from the archiver is logged and swallowed, so callers never learn that
			// archiving failed.
			archiver.archiveTemplate(path, data, lastModifiedUser, revisionId, groupId, comment);
			Log.debug(getClass(), "Added Template to to revision history: "+path);
		} catch ( Throwable th ) {
			Log.error(getClass(), th.getMessage());
		}
	}

	public void interruptThread() { 
		Log.info(getClass(),"interruptThread()");
		keepGoing.set(false); 
	}
	
	@Override 
	public void run() {
		try {
			runSystemToUserRootMigration();  // checks versions 
		} catch(Throwable e) {
			Log.exception(getClass(), e);
		}
		Log.info(getClass(),"TemplateArchiveManager finished");
  	}

	public void runTemplateArchiveZipToDB() {
		archiver.runTemplateArchiveZipToDB();
	}

	public String getRevisionHistoryForFile(String path) {
		return archiver.getRevisionHistoryForFile(path);
	}
	
	public String retrieveFileByRevisionId(String path, String revId) {
		return archiver.retrieveFileByRevisionId(path, revId);
	}
	
	public void updateLatestRevisionHistoryForFile(String path, java.util.prefs.Preferences pref) {
		archiver.updateLatestRevisionHistoryForFile(path,pref);
	}
	
	public void getLatestRevisionHistoryForFile(String path, java.util.prefs.Preferences pref) {
		archiver.getLatestRevisionHistoryForFile(path,pref);
	}
	
	
	@SuppressWarnings("deprecation")
	private void runSystemToUserRootMigration() {
		try {
			Preferences migratePrep = Preferences.userRoot().node("/bridgegate/server/migration");
			// MIGRATED reads "X" only while the flag has never been written, so the copy pass runs
			// at most until it first completes on a schema below 183; every later start, or a
			// start on a newer schema, takes the verification branch instead.
			if ("X".equals(migratePrep.get("MIGRATED", "X")) && (SchemaMigratorUtil.schema_version<183)) {
				
				migrateAllSystemPrefKeys("/bridgegate/client/transfer/locks");

				ArrayList<WorkflowGroup> wfGroups = BridgeGateController.getInstance().getWfGroups();
				Iterator<WorkflowGroup> iter=null;
				if (wfGroups!=null)
					iter = wfGroups.iterator();	// ArrayList of WfGroup
				if (iter!=null) {
					while (iter.hasNext()) {
						WorkflowGroup wfGroup = iter.next();
						String wfGroupName=wfGroup.getName();
						// Preference nodes use lowercased account and group names joined by "/",
						// so nodes differing only in case map to the same place.
						migrateAllSystemPrefKeys("/bridgegate/"+wfGroup.getAccountName().toLowerCase()+"/"+wfGroupName.toLowerCase()+".xml");
						String wfGroupDir = wfGroup.getAccountName()+"/"+wfGroupName;
						Map wfMap=wfGroup.getFullWorkFlowMap();
						if (wfMap!=null) {
							java.util.List<String> wfNames = new ArrayList<String>(wfMap.keySet());
							Iterator<String> wfNamesIter = wfNames.iterator();
							while (wfNamesIter.hasNext()) {
								String wfName=wfNamesIter.next();
								String node=wfGroupDir.toLowerCase()+"/"+wfName.toLowerCase();
								migrateAllSystemPrefKeys("/bridgegate/"+node+".xml");
								Preferences prefsUsr = Preferences.userRoot().node("/bridgegate/"+node+".xml");
								String userIdStr = prefsUsr.get("USERNAME","unknown");
								// A node with no USERNAME has no user-root record yet, so its
								// latest revision data is pulled from the archive straight away.
								if ("unknown".equals(userIdStr)) {
									//migrate from file right away
									TemplateArchiveManager tam = new TemplateArchiveManager(); 
									// A fresh, unstarted manager is built just for this call; its
									// constructor also replaces the shared archiver and adds
									// another shutdown hook.
									tam.getLatestRevisionHistoryForFile(node+".xml", prefsUsr);
								}
							}
							//Migrate template and schedule files
							migrateFileForWFG(wfGroupDir+"/inbound_templates","IBT/");
							migrateFileForWFG(wfGroupDir+"/outbound_templates","OBT/");
							migrateFileForWFG(wfGroupDir+"/schedules","SCH/");

						}
					}
				}
			} else {
				// post migration
				ArrayList<WorkflowGroup> wfGroups = BridgeGateController.getInstance().getWfGroups();
				Iterator<WorkflowGroup> iter=null;
				Log.debug(getClass(), "************ Verify revision in File against Prefs then DB");
				if (wfGroups!=null)
					iter = wfGroups.iterator();	// ArrayList of WfGroup
				if (iter!=null) {
					while (iter.hasNext()) {
						WorkflowGroup wfGroup = iter.next();
						String wfGroupName=wfGroup.getName();
						String wfGroupDir = wfGroup.getAccountName()+"/"+wfGroupName;
						Log.info(getClass(), "runSystemToUserRootMigration - WFG = "+wfGroupDir);
						Map wfMap=wfGroup.getFullWorkFlowMap();
						if (wfMap!=null) {
							java.util.List<String> wfNames = new ArrayList<String>(wfMap.keySet());
							Iterator<String> wfNamesIter = wfNames.iterator();
							while (wfNamesIter.hasNext()) {
								String wfName=wfNamesIter.next();
								// Entries ending in .html are skipped, so only workflow files are
								// checked here.
								if (wfName.endsWith(".html")) continue;
								String node=wfGroupDir.toLowerCase()+"/"+wfName.toLowerCase();
								Preferences prefsUsr = Preferences.userRoot().node("/bridgegate/"+node+".xml");
								Log.debug(getClass(),"************ Checking /bridgegate/"+node+".xml  USERNAME="+prefsUsr.get("USERNAME","unknown"));

								// The file path keeps the real case of its segments (the map key is
								// lowercased, so the workflow's own name is used); only the
								// preference node names are lowercased.
								Object wf=wfMap.get(wfName);
								// The map keys may be lowercased, so the file name on disk is
								// taken from the Workflow object when the entry is one, falling
								// back to the key otherwise.
								String wfFileName=(wf instanceof Workflow) ? ((Workflow) wf).getName() : wfName;
								updateRevisionAndLastFromFile(BridgeGateController.getInstance().getAccountRootDir()+File.separator+wfGroup.getAccountName()+File.separator+wfGroupName+File.separator+wfFileName+".xml", prefsUsr);
								
								archiver.updateLatestRevisionHistoryForFile(wfGroup.getAccountName().toLowerCase()+File.separator+wfGroupName.toLowerCase()+File.separator+wfName.toLowerCase()+".xml", prefsUsr);
							}
							//Check template and schedule files
							checkRevIdFileForWFG(wfGroupDir+"/inbound_templates","IBT/");
							checkRevIdFileForWFG(wfGroupDir+"/outbound_templates","OBT/");
							checkRevIdFileForWFG(wfGroupDir+"/schedules","SCH/");
							
						}
					}
				}
			}
			// Reached only if nothing above threw; an exception skips this write, so the same
			// branch is attempted again on the next start.
			migratePrep.put("MIGRATED", "9.0.10");
		} catch (Exception exp) {
			Log.exception(BridgeGateLoadBalancePolicy.class, exp);
		}
		
	}
	
	/**
	 * Reads at most the first 30 lines, joined without separators, and picks out the REVISION_ID
	 * and LAST_MODIFIED_USER attribute values. A revision is stored only when it is numerically
	 * higher than the stored one, e.g. file "12" against stored "9" stores "12", while stored "15"
	 * is kept. USERNAME is filled only while it is still unknown.
	 */
	protected void updateRevisionAndLastFromFile(String path, Preferences prefs) {
		String fileRevId = null; 
		String fileLastUser = null;
		try {
			String text = null;
	        BufferedReader bufferedReader = new BufferedReader(new FileReader(path));
	        int cnt=0;
	        StringBuffer searchString = new StringBuffer();
	        // The line count is checked after readLine, so a 31st line may be read but is never
	        // appended.
	        while (((text = bufferedReader.readLine()) != null) && (cnt<30)) {
	        	cnt++;
	        	searchString.append(text);
	        }
	        bufferedReader.close();
	        text = searchString.toString();
	        int i = text.indexOf("REVISION_ID=\"");
	        // The offset 13 is the length of REVISION_ID=" so the substring starts at the value; a
	        // missing closing quote makes substring throw, which the outer catch absorbs, leaving
	        // prefs untouched.
	        if (i>-1) fileRevId=text.substring(i+13, text.indexOf("\"",i+13));
	        i = text.indexOf("LAST_MODIFIED_USER=\"");
	        // Likewise, 20 is the length of LAST_MODIFIED_USER=" in front of the value.
	        if (i>-1) fileLastUser=text.substring(i+20, text.indexOf("\"",i+20));
	        String prefRevId = prefs.get("REVISION_ID", "0");
	        try {
	        	// A missing file revision passes null to parseInt, which throws and leaves the
	        	// stored id as it is.
	        	if (Integer.parseInt(fileRevId)>Integer.parseInt(prefRevId)){
	        		prefs.put("REVISION_ID", fileRevId);
	        	}
	        } catch (Exception exp) {
	        	// missing or non-numeric revision id: keep the stored one
	        }
	        String lastUsr=prefs.get("USERNAME", "unknown");
	        if ((lastUsr.equals("unknown")) && (fileLastUser!=null) && (fileLastUser.length()>0))
				prefs.put("USERNAME", fileLastUser);
	        Log.info(getClass(), "updateRevisionAndLastFromFile - prefs = "+prefs.toString());
		} catch (Exception exp) {
			// unreadable file: leave prefs unchanged
		}
	}
	
	/**
	 * Copies every non-empty system-root value into the user-root node of the same path,
	 * overwriting any user value under that key; empty values are not copied.
	 */
	private void migrateAllSystemPrefKeys(String node) {
		try {
			Preferences prefs = Preferences.systemRoot().node(node);
			Preferences prefsUser = Preferences.userRoot().node(node);
			String[] keys = prefs.keys();
			for (String key : keys) {
				String value = prefs.get(key, "");
				if (value.length()>0)
					prefsUser.put(key, value);
			}
		} catch (Exception exp) {
			// system prefs not accessible: nothing to migrate
		}
	}
	
	@SuppressWarnings("deprecation")
	private void migrateFileForWFG(String subDirectory,String prefix) {
		try {
			// Returns without work when the listing is null; only XML files and files FileUtil
			// treats as HTML are handled.
			String[] files = FileUtil.getDirectoryListing(subDirectory, 1, "ALL_FILE_TYPES");
			if (files!=null) {
				for (int i = 0; i < files.length; i++) {
					String fileName=files[i];
					if ((fileName.toLowerCase().endsWith(".xml")) || (FileUtil.isHTML(fileName))) {
						//Check for prefs
						String node=subDirectory.toLowerCase()+"/"+fileName.toLowerCase();
						migrateAllSystemPrefKeys("/bridgegate/"+node);
						Preferences prefsUser = Preferences.userRoot().node("/bridgegate/"+node);
						String revId = prefsUser.get("USERNAME","unknown");
						if ("unknown".equals(revId)) {
							TemplateArchiveManager tam = new TemplateArchiveManager(); 
							tam.getLatestRevisionHistoryForFile(node, prefsUser);
						}
					}
				}
			}
		} catch (Exception e) {
    		Log.exception(BridgeGateLoadBalancePolicy.class, e);
		}
	}
	
	@SuppressWarnings("deprecation")
	private void checkRevIdFileForWFG(String subDirectory,String prefix) {
		try {
			String[] files = FileUtil.getDirectoryListing(subDirectory, 1, "ALL_FILE_TYPES");
			if (files!=null) {
				for (int i = 0; i < files.length; i++) {
					String fileName=files[i];
					if ((fileName.toLowerCase().endsWith(".xml")) || (FileUtil.isHTML(fileName))) {
						//Check for prefs
						String node=subDirectory.toLowerCase()+"/"+fileName.toLowerCase();
						Preferences prefsUser = Preferences.userRoot().node("/bridgegate/"+node);
						// The relative subdirectory is prefixed with the account root to read the
						// real file, while the lowercased node names both the preferences and the
						// archive entry.
						updateRevisionAndLastFromFile(BridgeGateController.getInstance().getAccountRootDir()+File.separator+subDirectory+"/"+fileName, prefsUser);
						archiver.updateLatestRevisionHistoryForFile(node, prefsUser);
					}
				}
			}
		} catch (Exception e) {
    		Log.exception(BridgeGateLoadBalancePolicy.class, e);
		}
		
	}
	
	
}
