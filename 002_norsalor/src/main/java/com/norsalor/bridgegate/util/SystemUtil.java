/*
 * Gathers workflows from the controller's group map by account, by group or by name, keeps those
 * matching an enabled-state filter, and fills in each kept workflow's lock owner, last modifier
 * and last modified date from preference stores and file times. Each of the three public lookups
 * collects candidates and then passes them to getWfListPrefs, which does both the filtering and
 * the annotation. Also copies environment variables and system properties while dropping keys
 * containing "pass" or "pwd", passes map-variable names through, and rewrites one attribute of an
 * element in conf/bridgegate.xml line by line.
 */
package com.norsalor.bridgegate.util;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.prefs.Preferences;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.util.FileUtil;
import com.norsalor.util.log.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * All members are static and keep no state of their own; each lookup reads the controller
 * singleton's group map at the moment of the call.
 */
public class SystemUtil {
	/**
	 * Group map keys are split on "/" and their first segment is compared case-insensitively with
	 * accountName, with "ALL" matching every key; for example, key "acme/orders" matches "ACME". A
	 * null accountName matches nothing, so an empty list reaches the filter.
	 */
	public static List<Workflow> getWorkflowsByAccount (String accountName, String filterBy) {
		List<Workflow> rtList = new ArrayList<>();

		try {
			Map<String,WorkflowGroup> wfGroupMap = BridgeGateController.getInstance().getWfGroupMap();

			for (Map.Entry<String,WorkflowGroup> entry : wfGroupMap.entrySet()) {
				String keyString = entry.getKey();
				// A key with no "/" splits into a one-element array holding the whole key, so
				// parts[0] then compares against the full key.
				String[] parts = keyString.split("\\/");

				if (accountName != null && (accountName.equalsIgnoreCase("ALL") || accountName.equalsIgnoreCase(parts[0]))) {
					WorkflowGroup wfGroup = entry.getValue();
					rtList.addAll(wfGroup.getAllWfs());
				}
			}
		} catch (Exception e) {
			// If gathering fails partway, the workflows collected so far still go through the
			// filter below.
			Log.debug(SystemUtil.class, " getWfsByAcct Command Error", e);
		}
		
		try {
			// The result is a new filtered list; if this call throws, the unfiltered candidates
			// are returned instead.
			rtList = getWfListPrefs(accountName, rtList, filterBy);
		} catch (Exception ex) {
			Log.debug(SystemUtil.class, " getWfsByAcct Command Error", ex);
		}

		return rtList;
	}

	/**
	 * filterBy must be exactly WORKFLOW_ALL, WORKFLOW_INACTIVE or WORKFLOW_ACTIVE; any other
	 * value, null included, keeps nothing and yields an empty list. The input list is left
	 * unchanged, but each kept workflow is updated in place through its setters.
	 */
	private static List<Workflow> getWfListPrefs(String accountName, List<Workflow> workflowList, String filterBy) {
		ArrayList<Workflow> retWorkflowList = new ArrayList<>();

		try {
			// Lock keys in this node are lowercased "account/group.xml" for a group lock and
			// "account/group/workflow.xml" for a workflow lock, and the string "null" marks a
			// missing lock.
			Preferences lockPrefs = Preferences.of("/bridgegate/client/transfer/locks");
			Map<String, Map<String,String>> wfGroupPrefsMap = new HashMap<>();

			for (Workflow wf : workflowList) {
				// Inactive means the enabled flag is off or the state is "DISABLED"; active
				// requires both the flag and state "ENABLED". A workflow that is enabled but has
				// some other state is kept only under WORKFLOW_ALL.
				if ("WORKFLOW_ALL".equals(filterBy)
						|| ("WORKFLOW_INACTIVE".equals(filterBy) && (!wf.isEnabled() || "DISABLED".equals(wf.getWorkflowState())))
						|| ("WORKFLOW_ACTIVE".equals(filterBy) && wf.isEnabled() && "ENABLED".equals(wf.getWorkflowState()))) {

					// The workflow is added before the lookups below, so an exception in them
					// still leaves it in the result, just without updated lock or revision fields.
					retWorkflowList.add(wf);

					// Get Locker information
					try {
						WorkflowGroup wfGroup = wf.getWfGroup();
						String wfGroupName = wfGroup.getName();
						String wfAccountName = accountName;
						// This check is case-sensitive, unlike the equalsIgnoreCase used when
						// gathering, so a caller passing "all" builds its paths under "all"
						// instead of the group's own account.
						if ("ALL".equals(accountName))
							wfAccountName = wfGroup.getAccountName();
						// This keeps its original case because it serves as the cache key; every
						// preference and file lookup built from it lowercases it first.
						String wfGroupDir = wfAccountName + "/" + wfGroupName;

						// Group-level lock and revision values are read once per group name and
						// cached for the whole call, so every workflow in a group reuses the same
						// lookup. The cache is keyed by account and group, so groups with the same
						// name under different accounts keep separate entries.
						if (wfGroupPrefsMap.get(wfGroupDir) == null) {
							HashMap<String, String> prefsMap = new HashMap<>();
							prefsMap.put("LOCKER", lockPrefs.get(wfGroupDir.toLowerCase() + ".xml", "null"));
							Preferences revisionPref = Preferences.of("/bridgegate/" + wfAccountName.toLowerCase() + "/" + wfGroupName.toLowerCase() + ".xml");
							prefsMap.put("USERNAME", revisionPref.get("USERNAME", "unknown"));
							prefsMap.put("DATE", revisionPref.get("DATE", "unknown"));
							wfGroupPrefsMap.put(wfGroupDir, prefsMap);
						}

						String wfName = wf.getName();
						String wfgLocker = wfGroupPrefsMap.get(wfGroupDir).get("LOCKER");
						// The workflow's own lock wins, and the group lock applies only when the
						// workflow has none. For example, workflow "null" with group "userA" gives
						// "userA"; if both are "null", lockedBy is set to the string "null".
						String wfLocker = lockPrefs.get(wfGroupDir.toLowerCase() + "/" + wfName.toLowerCase() + ".xml", "null");
						if ("null".equals(wfLocker) && !"null".equals(wfgLocker))
							wf.setLockedBy(wfgLocker);
						else
							wf.setLockedBy(wfLocker);

						// Get last modifed by and last mod date information
						Preferences revisionPref = Preferences.of("/bridgegate/" + wfGroupDir.toLowerCase() + "/" + wfName.toLowerCase() + ".xml");
						// The same fallback applies here with "unknown" as the missing marker: the
						// group's USERNAME is used only when the workflow's own entry is "unknown"
						// and the group's is not.
						String wfgLastModBy = wfGroupPrefsMap.get(wfGroupDir).get("USERNAME");
						String lastModBy = revisionPref.get("USERNAME", "unknown");

						if ("unknown".equals(lastModBy) && !"unknown".equals(wfgLastModBy))
							wf.setLastModBy(wfgLastModBy);
						else
							wf.setLastModBy(lastModBy);

						// The date comes from the workflow's XML file under the account root
						// directory, with the group and workflow names lowercased to match the
						// on-disk layout.
						String fullFileName = BridgeGateController.getInstance().getAccountRootDir() + File.separator + wfGroupDir.toLowerCase() + File.separator + wfName.toLowerCase() + ".xml";
						String wfgLastModDate = wfGroupPrefsMap.get(wfGroupDir).get("DATE");
						String lastModDate = FileUtil.getFileLastModDate(fullFileName);

						// The group's cached DATE is used only when the file lookup returns
						// exactly "unknown" and the group value is something else.
						if ("unknown".equals(lastModDate) && !"unknown".equals(wfgLastModDate))
							wf.setLastModDate(wfgLastModDate);
						else
							wf.setLastModDate(lastModDate);
					} catch (Exception ex) {}
				}
			}
		} catch (Exception e) {
			// If the loop fails, the workflows added before the failure are still returned.
			Log.debug(SystemUtil.class, " getWfListPrefs Command Error", e);
			e.printStackTrace();
		}
		return retWorkflowList;
	}

	/**
	 * wfGroupName may be "group" or "account/group", and only the segment after the first "/" is
	 * used, so "acme/orders" matches keys whose second segment is "orders". A null wfGroupName
	 * throws on split before the loop; that is logged and an empty list is filtered.
	 */
	public static List<Workflow> getWorkflowsByWorkflowGroup (String accountName, String wfGroupName, String filterBy) {
		List<Workflow> rtList = new ArrayList<>();
		try {
			String[] wfgparts = wfGroupName.split("\\/");
			String wfGrpName = wfgparts.length == 1 ? wfgparts[0] : wfgparts[1];
			Map<String,WorkflowGroup> wfGroupMap =  BridgeGateController.getInstance().getWfGroupMap();

			for (Map.Entry<String,WorkflowGroup> entry : wfGroupMap.entrySet()) {
				String keyString = entry.getKey();
				String[] parts = keyString.split("\\/");

				if (accountName != null && (accountName.equalsIgnoreCase("ALL") || accountName.equalsIgnoreCase(parts[0]))) {
					// parts[1] needs a "/" in the key. A key without one throws
					// ArrayIndexOutOfBoundsException, which ends the loop with the workflows
					// gathered up to that point.
					if (wfGroupName != null && (wfGrpName.equalsIgnoreCase("ALL") || wfGrpName.equalsIgnoreCase(parts[1]))) {
						WorkflowGroup wfGroup = entry.getValue();
						rtList.addAll(wfGroup.getAllWfs());
					}
				}
			}
		} catch (Exception e) {
			Log.debug(SystemUtil.class, " getWorkflowsByWorkflowGroup Command Error", e);
		}
		try {
			rtList = getWfListPrefs(accountName,rtList, filterBy);
		} catch (Exception ex) {
			Log.debug(SystemUtil.class, " getWorkflowsByWorkflowGroup Command Error", ex);
		}

		return rtList;
	}

	/**
	 * Groups are matched as in getWorkflowsByWorkflowGroup. A wfName of exactly "ALL"
	 * (case-sensitive) adds every workflow of each matched group; any other name adds one lookup
	 * result per matched group, as returned.
	 */
	public static List<Workflow> getWorkflowsByName ( String accountName, String wfGroupName, String wfName, String filterBy) {
		List<Workflow> rtList = new ArrayList<>();

		try {
			String[] wfgparts = wfGroupName.split("\\/");
			String wfGrpName = wfgparts.length == 1 ? wfgparts[0] : wfgparts[1];
			Map<String,WorkflowGroup> wfGroupMap = BridgeGateController.getInstance().getWfGroupMap();

			for (Map.Entry<String,WorkflowGroup> entry : wfGroupMap.entrySet()) {
				String keyString = entry.getKey();
				String[] parts = keyString.split("\\/");

				if  (accountName!=null && (accountName.equalsIgnoreCase("ALL") || accountName.equalsIgnoreCase(parts[0]))) {
					if (wfGroupName != null && (wfGrpName.equalsIgnoreCase("ALL") || wfGrpName.equalsIgnoreCase(parts[1]))) {
						WorkflowGroup wfGroup = entry.getValue();
						if("ALL".equals(wfName))
							rtList.addAll(wfGroup.getAllWfs());
						else
							rtList.add(wfGroup.getWorkflowByName(wfName));
					}
				}
			}
		} catch (Exception e) {
			Log.debug(SystemUtil.class, " getWorkflowByName Command Error", e);
		}
		try {
			rtList = getWfListPrefs(accountName, rtList, filterBy);
		} catch (Exception ex) {
			Log.debug(SystemUtil.class, " getWorkflowByName Command Error", ex);
		}

		return rtList;
	}
	
	/**
	 * Builds a new mutable map and skips any key whose lowercase form contains "pass" or "pwd";
	 * for example, "DB_PASSWORD" and "APP_PWD" are left out.
	 */
	public static Map<String,String> getSystemEnv () {
		Map<String,String> retMap = new HashMap<String,String> ();
		Map.Entry<String,String> currentSysEnv;
		Iterator<Map.Entry<String,String>> sysEnvItr = System.getenv().entrySet().iterator();
		while (sysEnvItr.hasNext()) {
			currentSysEnv = sysEnvItr.next();
			String key = String.valueOf(currentSysEnv.getKey());
			if (!key.toLowerCase().contains("pass") && !key.toLowerCase().contains("pwd"))
				retMap.put(currentSysEnv.getKey().toString(),currentSysEnv.getValue().toString());
		}
		return retMap;
	}
	
	/**
	 * Works like getSystemEnv but over System.getProperties(), converting each Object key and
	 * value to a String with toString().
	 */
	public static Map<String,String> getSystemProperties () {
		Map<String,String> retMap = new HashMap<String,String> ();
		Map.Entry<Object,Object> currentSysProp;
		Iterator<Map.Entry<Object,Object>> sysPropsItr = System.getProperties().entrySet().iterator();
		while (sysPropsItr.hasNext()) {
			currentSysProp = sysPropsItr.next();
			String key = String.valueOf(currentSysProp.getKey());
			if (!key.toLowerCase().contains("pass") && !key.toLowerCase().contains("pwd"))
				retMap.put(currentSysProp.getKey().toString(),currentSysProp.getValue().toString());
		}
		return retMap;
	}

	/**
	 * A null name comes back as null, and any name containing the dashed separator becomes the
	 * empty string. Every listed name maps to itself and unlisted names pass through unchanged, so
	 * apart from the separator case the output equals the input.
	 */
	public static String getConstantForMapName (String name) {
		String mapName = name;
		
		if (name != null) {
			if (mapName.indexOf("-------------") != -1)
				mapName = "";
	
			if (mapName.equals("INTERNAL_CURRENT_RECTYPE_COUNT"))
				mapName = "INTERNAL_CURRENT_RECTYPE_COUNT";
			else if (mapName.equals("INTERNAL_TOTAL_RECTYPE_COUNT"))
				mapName = "INTERNAL_TOTAL_RECTYPE_COUNT";
			else if (mapName.equals("INTERNAL_ALL"))
				mapName = "INTERNAL_ALL";
	
			else if (mapName.equals("XML_VERSION_TAG"))
				mapName = "XML_VERSION_TAG";
	
			else if (mapName.equals("TODAY"))
				mapName = "TODAY";
			else if (mapName.equals("TOMORROW"))
				mapName = "TOMORROW";
			else if (mapName.equals("YESTERDAY"))
				mapName = "YESTERDAY";
	
			else if (mapName.equals("TRANSACTION_ID"))
				mapName = "TRANSACTION_ID";
	
			else if (mapName.equals("IS_PROCESS_INCOMPLETE"))
				mapName = "IS_PROCESS_INCOMPLETE";
			else if (mapName.equals("IS_REALTIME"))
				mapName = "IS_REALTIME";
			else if (mapName.equals("IS_REPROCESS"))
				mapName = "IS_REPROCESS";
	
			else if (mapName.equals("WORKFLOW_NAME"))
				mapName = "WORKFLOW_NAME";
			else if (mapName.equals("WORKFLOW_GROUP_NAME"))
				mapName = "WORKFLOW_GROUP_NAME";
			else if (mapName.equals("ACCOUNT_NAME"))
				mapName = "ACCOUNT_NAME";
	
			else if (mapName.equals("IN_TEMPLATE_NAME"))
				mapName = "IN_TEMPLATE_NAME";
			else if (mapName.equals("OUT_TEMPLATE_NAME"))
				mapName = "OUT_TEMPLATE_NAME";
	
			else if (mapName.equals("OUT_RECORD_COUNT"))
				mapName = "OUT_RECORD_COUNT";
			else if (mapName.equals("IN_RECORD_COUNT"))
				mapName = "IN_RECORD_COUNT";
	
			else if (mapName.equals("OUT_CHAR_COUNT"))
				mapName = "OUT_CHAR_COUNT";
			else if (mapName.equals("IN_CHAR_COUNT"))
				mapName = "IN_CHAR_COUNT";
			else if (mapName.equals("TOTAL_OUT_CHAR_COUNT"))
				mapName = "TOTAL_OUT_CHAR_COUNT";
	
			else if (mapName.equals("ERROR_STRING"))
				mapName = "ERROR_STRING";
			else if (mapName.equals("MAP_ERROR_STRING"))
				mapName = "MAP_ERROR_STRING";
			else if (mapName.equals("MESSAGE_STRING"))
				mapName = "MESSAGE_STRING";
			else if (mapName.equals("COMMUNICATION_ERROR"))
				mapName = "COMMUNICATION_ERROR";
			else if (mapName.equals("TRANSLATION_ERRORS"))
				mapName = "TRANSLATION_ERRORS";
			else if (mapName.equals("VALIDATION_ERRORS"))
				mapName = "VALIDATION_ERRORS";
			else if (mapName.equals("PROCESSING_ERRORS"))
				mapName = "PROCESSING_ERRORS";
	
			else if (mapName.equals("BRIDGEGATE_HOME"))
				mapName = "BRIDGEGATE_HOME";
			else if (mapName.equals("SERVER_VERSION_BUILD"))
				mapName = "SERVER_VERSION_BUILD";
			else if (mapName.equals("WFG_HOME"))
				mapName = "WFG_HOME";
			else if (mapName.equals("IP_ADDRESS"))
				mapName = "IP_ADDRESS";
			else if (mapName.equals("HOSTNAME"))
				mapName = "HOSTNAME";
	
			else if (mapName.equals("IN_FIELD_DELIMITER"))
				mapName = "IN_FIELD_DELIMITER";
			else if (mapName.equals("OUT_FIELD_DELIMITER"))
				mapName = "OUT_FIELD_DELIMITER";
			else if (mapName.equals("IN_EDI_VERSION"))
				mapName = "IN_EDI_VERSION";
			else if (mapName.equals("OUT_EDI_VERSION"))
				mapName = "OUT_EDI_VERSION";
			else if (mapName.equals("IN_TRANS_SET"))
				mapName = "IN_TRANS_SET";
			else if (mapName.equals("OUT_TRANS_SET"))
				mapName = "OUT_TRANS_SET";
	
			else if (mapName.equals("IN_RECORD_DELIMITER"))
				mapName = "IN_RECORD_DELIMITER";
			else if (mapName.equals("OUT_RECORD_DELIMITER"))
				mapName = "OUT_RECORD_DELIMITER";
	
			else if (mapName.equals("IN_GROUP_COMP_DELIMITER"))
				mapName = "IN_GROUP_COMP_DELIMITER";
			else if (mapName.equals("OUT_GROUP_COMP_DELIMITER"))
				mapName = "OUT_GROUP_COMP_DELIMITER";
	
			else if (mapName.equals("IN_COMP_DELIMITER"))
				mapName = "IN_COMP_DELIMITER";
			else if (mapName.equals("OUT_COMP_DELIMITER"))
				mapName = "OUT_COMP_DELIMITER";
	
			else if (mapName.equals("IN_REPETITION_DELIMITER"))
				mapName = "IN_REPETITION_DELIMITER";
			else if (mapName.equals("OUT_REPETITION_DELIMITER"))
				mapName = "OUT_REPETITION_DELIMITER";
	
			else if (mapName.equals("IN_ESCAPE_DELIMITER"))
				mapName = "IN_ESCAPE_DELIMITER";
			else if (mapName.equals("OUT_ESCAPE_DELIMITER"))
				mapName = "OUT_ESCAPE_DELIMITER";
	
			else if (mapName.equals("TIT_RECORD"))
				mapName = "TIT_RECORD";
			else if (mapName.equals("HL7_ENCODING_CHARACTERS"))
				mapName = "HL7_ENCODING_CHARACTERS";
	
			else if (mapName.equals("FILENAME"))
				mapName = "FILENAME";
			else if (mapName.equals("GUID"))
				mapName = "GUID";
	
			else if (mapName.equals("IS_RUNNING_IN_WORKBENCH"))
				mapName = "IS_RUNNING_IN_WORKBENCH";
			else if (mapName.equals("RELATION_STRING"))
				mapName = "RELATION_STRING";
	
			else if (mapName.equals("SERVER_CONFIG_ALIAS"))
				mapName = "SERVER_CONFIG_ALIAS";
			else if (mapName.equals("SERVER_CONFIG_EXTERNAL_URL"))
				mapName = "SERVER_CONFIG_EXTERNAL_URL";
			else if (mapName.equals("SERVER_CONFIG_SERVER_URLS"))
				mapName = "SERVER_CONFIG_SERVER_URLS";
			else if (mapName.equals("SERVER_CONFIG_SERVER_URL"))
				mapName = "SERVER_CONFIG_SERVER_URL";
		}
		return mapName;
	}

	public static void updateBridgegateXml(String nodeName, String attrKey, String attrValue) {
		String path = "";
		// The trailing "/" is stripped from the drive and the leading "/" from the root dir so
		// they join with exactly one slash; for example, "C:/" and "/bridgegate" give
		// "C:/bridgegate". If the root dir is null, path stays "" and the file resolves to
		// "/conf/bridgegate.xml".
		String bgRootDrive = FileUtil.makePathConsistant(BridgeGateController.getInstance().getRootDrive());
		if (bgRootDrive != null && bgRootDrive.endsWith("/"))
			bgRootDrive = bgRootDrive.substring(0, bgRootDrive.length()-1);
		String bgRootDir = FileUtil.makePathConsistant(BridgeGateController.getInstance().getBridgeGateRootDir());
		if (bgRootDir != null) {
			if (bgRootDir.startsWith("/"))
				bgRootDir = bgRootDir.substring(1);

			try {
				path = new File(bgRootDrive + "/" + bgRootDir).getCanonicalPath();
				path = FileUtil.makePathConsistant(path);
				path = path.endsWith("/") ? path.substring(0, path.length()-1) : path;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		String results = "";
		try {
			// The whole file is read into memory, matching lines are rewritten, and then the file
			// is overwritten. Each matched element's opening tag must sit on a single line, and a
			// line matches when it contains "<" plus nodeName anywhere.
			File file = new File(path + "/conf/bridgegate.xml");
			String s = "";
			StringBuilder str = new StringBuilder();

			try (BufferedReader bin = new BufferedReader(new FileReader(file))) {
				while ((s = bin.readLine()) != null) {
					if (s.contains("<" + nodeName)) {
						// Presence is a plain substring test on the whole line. When attrKey is
						// absent, the text before ">" or "/>" is kept, the attribute is appended
						// and the tag is closed again, which drops anything after the close on
						// that line. For example, `<SMTP host="a">` with port=25 becomes `<SMTP
						// host="a" port="25" >`.
						if (!(s.contains(attrKey))) {
							int closeTagStartInt = s.indexOf(">");
							if(s.endsWith("/>"))
								closeTagStartInt = s.indexOf("/>");
							String tmpStr = s.substring(0,closeTagStartInt).trim();
							str.append(tmpStr);
							if (!s.contains(attrKey)) {
								str.append(" " + attrKey + "=\"" + attrValue + "\"");
							}
							if (s.endsWith("/>"))
								str.append(" />").append("\n");
							else
								str.append(" >").append("\n");
						} else {
							// The old value runs from key=" up to the next quote, and the text on
							// both sides is kept. For example, `<SMTP port="21" host="a"/>` with
							// port=25 becomes `<SMTP port="25" host="a"/>`. If attrKey appears
							// without a following =", indexOf gives -1, substring throws, and the
							// file is not written.
							int attrTagStartInt = s.indexOf(attrKey + "=\"");
							int attrTagEndInt = s.indexOf("\"", attrTagStartInt + (attrKey.length() + 2));
							String tmpStr = s.substring(0,attrTagStartInt).trim();
							str.append(tmpStr);
							str.append(" " + attrKey + "=\"" + attrValue + "\" ");
							tmpStr = s.substring(attrTagEndInt + 1).trim();
							str.append(tmpStr).append("\n");
						}

						// For the firewall config, the next line gets the same attribute if it is the SFTP element
						try {
							// Only for FIREWALL_CONFIG, the following line is read ahead here and
							// is never checked against nodeName in the main loop. An SFTP line
							// gets the same attribute edit, and any other line is copied
							// unchanged.
							if ("FIREWALL_CONFIG".equals(nodeName) && (s = bin.readLine()) != null) {
								if (s.contains("<SFTP")) {
									if (!(s.contains(attrKey))) {
										int closeTagStartInt = s.endsWith("/>") ? s.indexOf("/>") : s.indexOf(">");
										String tmpStr = s.substring(0,closeTagStartInt).trim();
										str.append(tmpStr);
										if (!s.contains(attrKey)) {
											str.append(" " + attrKey + "=\"" + attrValue + "\"");
										}
										str.append(s.endsWith("/>") ? " />" : " >").append("\n");
									} else {
										int attrTagStartInt = s.indexOf(attrKey + "=\"");
										int attrTagEndInt = s.indexOf("\"", attrTagStartInt + (attrKey.length() + 2));
										String tmpStr = s.substring(0,attrTagStartInt).trim();
										str.append(tmpStr);
										str.append(" " + attrKey + "=\"" + attrValue + "\" ");
										tmpStr = s.substring(attrTagEndInt + 1).trim();
										str.append(tmpStr).append("\n");
									}
								} else {
									str.append(s).append("\n");
								}
							}
						} catch (Exception e) {e.printStackTrace();}
					} else {
						str.append(s).append("\n");
					}
				}
				// trim() drops the final newline. The root close tag is appended if missing, or
				// moved onto its own line when it directly follows another tag.
				results = str.toString().trim();
				if (!results.contains("</BRIDGEGATE>"))
					results += "\n</BRIDGEGATE>";
				else
					results = results.replace("></BRIDGEGATE>", ">\n</BRIDGEGATE>");
			}

			// The reader was closed when the previous block ended, so the file is free to be
			// rewritten. FileWriter truncates it and writes with the platform default charset; a
			// read failure skips this step, leaving the file as it was.
			try (BufferedWriter bos = new BufferedWriter(new FileWriter(file))) {
				bos.write(results);
				bos.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
