package com.norsalor.bridgegate.web4.util;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.accountMgt.UserEvent;
import com.norsalor.bridgegate.db.UserEventPersister;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.log.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.spi.StandardLevel;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * Static helpers behind the logging admin pages. They apply a requested log4j2 change, build the
 * model map for the next view and record a user event for each request.
 */
public class WebProxyUtil {

	/**
	 * getLog4jProperties()
	 *
	 *  Applies the requested log4j2 operation and returns the current logger view.
	 *
	 *  Keys of the returned map:
	 *  SERVER_IP
	 *  LOG4JPROPERTIESLIST
	 *  SELECTEDPARENT
	 *  LOG4JPARENTLOGGERSLIST
	 *  LOG4JAPPENDERSLIST
	 *
	 *  requestMap keys in order of processing and use:
	 *  1) targetOperation, loggerLevelChng, targetLogger, targetLogLevel (most common settings)
	 *  2) logParentFilter, logNameFilter, logNameFilterType (filter display based on parent, name, and condition)
	 *     logParentFilter  html form parent combobox filter selection
	 *     logNameFilter    html form logger name filter test entry
	 *     logNameFilterType html form logger name filter type selection
	 *  3) auxiliary settings when more complex actions required:
	 *     actionSet      may request the setAllLoggingTo operation
	 *     actionReq      used in the same way as actionSet
	 *     appender       to control a specific appender
	 *     newThreshold   new level setting for the appender
	 *
	 * @param requestMap request parameters
	 * @return the model map for the view
	 */
	public static Map<String, Object> getLog4jProperties(Map<String, String> requestMap) {
		// result map
		Map<String,Object> model = new HashMap<String, Object>();

		try {
			String accountId = requestMap.get("ACCOUNTID");
			String userId = requestMap.get("SERVER_IP");
			String userName = requestMap.get("USERNAME");
			String serverIP = requestMap.get("SERVER_IP");
			String actionReq = requestMap.get("actionReq"); // aux
			String actionSet = requestMap.get("actionSet"); // aux
			String loggerLevelChng = requestMap.get("loggerLevelChng");
			String targetOperation = requestMap.get("targetOperation");
			String targetLogger = requestMap.get("targetLogger");
			String targetLogLevel = requestMap.get("targetLogLevel");
			String logNameFilter = requestMap.get("logNameFilter");
			String logParentFilter = requestMap.get("logParentFilter");
			String newThreshold = requestMap.get("newThreshold"); // aux
			String appender = requestMap.get("appender"); // aux
			String logNameFilterType = requestMap.get("logNameFilterType");
			String localeContextHolderLocale = requestMap.get("localeContextHolderLocale");
			
			// 1)
			// - handle special case of logParentFilter
			// - react if logParentFilter == "null" or == html form parent combobox selection 'SELECT' to treat it as if nothing is selected
			// - may be a valid parent name with prefix/postfix characters like '[]'
			//  -- leading or trailing characters will be removed by checking the start and end characters
			if(!"null".equalsIgnoreCase(logParentFilter) && 
				!LocalizedText.getLocalizedString("SELECT", Locale.forLanguageTag(localeContextHolderLocale)).equalsIgnoreCase(logParentFilter)) {
				// proper parent name is set
				if(logParentFilter != null && !logParentFilter.isEmpty()) {
					// The value is trimmed before the bracket checks, so " [com.x" still loses its
					// leading bracket.
					logParentFilter = logParentFilter.trim();
					// - check start or end (mutually exclusive) characters, remove
					if(logParentFilter.startsWith("["))
						logParentFilter = logParentFilter.substring(1);
					else if(logParentFilter.endsWith("]"))
						logParentFilter = logParentFilter.substring(0, logParentFilter.length() - 1);
				}
			}else {
				// nothing selected, no filter for parent logger operation
				logParentFilter = null;
			}
			
			// 2)
			// set targetOperation based on actionSet or actionReq
			if("setAllLoggingTo".equals(actionSet) || "setAllLoggingTo".equals(actionReq))
				targetOperation = "setAllLoggingTo";
			
			// 3)
			// update the targetLogLevel with user selected log level from log parent logger update log level command
			if((loggerLevelChng != null) && !loggerLevelChng.isEmpty())
			  targetLogLevel = loggerLevelChng; // logger with targetLogger gets this targetLogLevel log level
			
			// 4)
			// - logNameFilter setup based on parent selection
			if((logParentFilter!= null) && !logParentFilter.isEmpty()) {
				// use logParentFilter as filter pattern
				logNameFilter = logParentFilter;
				// A chosen parent replaces any typed name filter, and it always matches by prefix.
				logNameFilterType = "startsWith"; // override what may be set by html name selection
			}
			
			// 5)
			// - examine logNameFilter to have actual value for operation
			if("null".equalsIgnoreCase(logNameFilter) || 
					LocalizedText.getLocalizedString("SELECT", Locale.forLanguageTag(localeContextHolderLocale)).equalsIgnoreCase(logNameFilter))
				logNameFilter = null;
			
			// 6)
			// preparation of logNameFilter and logNameFilterType for later comparisons
			if((logNameFilter != null) && !logNameFilter.isEmpty()) {
				logNameFilter = logNameFilter.trim();
			}
			if((logNameFilterType != null) && !logNameFilterType.isEmpty()) {
				logNameFilterType = logNameFilterType.trim();
			}				

			// 7) Log specific commands
		  // - [reloadLog4jXmlFile, turnAllLoggingOFF, setAllLoggingTo, changeLogLevel, changeAppenderLevel]
			// reloadLog4jXmlFile targetOperation
			if("reloadLog4jXmlFile".equals(targetOperation)) {
				// The saved custom logger list is cleared before the file check. If the file does
				// not exist, that list is gone and the configuration is not reloaded.
				try {
					// remove the saved dynamic logger settings map
					Log.clearCustomLogList();
					// reset log to get newly modified /conf/log4j2.xml file properties
					String log4j2XmlDir = BridgeGateController.getInstance().getBridgeGateRootDir()+"/conf/log4j2.xml";
					File log4j2XmlFile = new File(log4j2XmlDir);		
					if(log4j2XmlFile.exists()) {
				    LoggerContext context = (LoggerContext) LogManager.getContext(false);
				    // Setting a new config location makes the logger context reload from that
				    // file.
				    context.setConfigLocation(log4j2XmlFile.toURI());
					}
				}catch(Exception ex) {
					ex.printStackTrace();
				}
			}
			// - turnAllLoggingOFF targetOperation
			else if("turnAllLoggingOFF".equals(targetOperation)) {
				// done at the appenders instead of the individual logger level settings
				try  {
					// OFF is applied at the appenders, so the logger levels themselves stay as
					// they are.
					Log.setAllAppendersThreshold(Level.toLevel(StandardLevel.OFF.name().toUpperCase()));
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
			// - setAllLoggingTo targetOperation
			else if("setAllLoggingTo".equals(targetOperation)) {
				try {
					// sets the level of all appenders
					Log.setAllAppendersThreshold(Level.toLevel(targetLogLevel.toUpperCase()));
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
			// - changeLogLevel targetOperation
			else if("changeLogLevel".equals(targetOperation)) {
	 			try {
				  // regardless of level, make changes (below) allowed by setting the appenders level to ALL
	 				Log.setAllAppendersThreshold(Level.ALL);
				}catch(Exception ex) {
					ex.printStackTrace();
				}
			}
			// - changeAppenderLevel targetOperation
			else if("changeAppenderLevel".equals(targetOperation)) {
				try {
					// change the level of the named appender to the newThreshold setting
				  Log.setAppenderThreshold(appender,Level.toLevel(newThreshold.toUpperCase()));
				}catch(Exception ex) {
					ex.printStackTrace();
				}        
			}
			
			// 8)
			// - Use the targetOperation, where processed previously - it is used for the user event
			requestMap.put("targetOperation", targetOperation);
			
			List<Map<String, String>> log4jAppendersList = new ArrayList<Map<String, String>>(1);
			List<String> log4jParentLoggersList = new ArrayList<String>(1);
			List<Map<String, String>> log4jPropertiesList = new ArrayList<Map<String, String>>(1);
			
			// - process the loggers with the requested operation
			Map<String, Logger> loggersMap = null;
			String[] keys = null;
			try {
				Map<String, Object> loggerInfoMap = Log.getLoggersMap();
				loggersMap = (Map<String, Logger>) loggerInfoMap.get("LOGGERSMAP");
				keys = (String[]) loggerInfoMap.get("LOGGERKEYS");
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			try {
				// If getLoggersMap failed, keys is null. This then throws into the catch below,
				// the loop is skipped and updateLoggers still runs.
				Arrays.sort(keys, String.CASE_INSENSITIVE_ORDER);
				for (int i = 0; i < keys.length; i++) {
					try {
						Logger logger = loggersMap.get(keys[i]);
						if (logger != null) {
							if("changeLogLevel".equals(targetOperation)) { // targetLogger contains the exact name of the single logger to change
								// For changeLogLevel only the logger whose name matches
								// targetLogger, ignoring case, is changed. A null targetLogger
								// throws for each logger, and each of those is caught separately.
								if (logger.getName().toLowerCase().equals(targetLogger.toLowerCase()))
									logger = Log.setLoggerLevel(logger, logger.getName(), targetLogLevel, targetOperation);
							}else {
								// Every other operation passes each logger to setLoggerLevel
								// together with targetLogger and the operation name.
								logger = Log.setLoggerLevel(logger, targetLogger, targetLogLevel, targetOperation);
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}finally {
				// This runs even if the sort or the loop fails, so loggers changed before an
				// exception are still pushed to the configuration.
				Log.updateLoggers();
			}

			// re-get the current set of loggers
			try {
				// The loggers are fetched again so the view shows the levels as they are after the
				// changes above.
				Map<String, Object> loggerInfoMap = Log.getLoggersMap();
				loggersMap = (Map<String, Logger>) loggerInfoMap.get("LOGGERSMAP");
				keys = (String[]) loggerInfoMap.get("LOGGERKEYS");
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			try {
				Arrays.sort(keys, String.CASE_INSENSITIVE_ORDER);
				for (int i = 0; i < keys.length; i++) {
					try {
						Map<String, String> loggerSerializeMap = new HashMap<String, String>(1);
						Logger logger = loggersMap.get(keys[i]);
						if (logger != null) {
							// test 1 - filter 
							if (isLoggerInFilter(logger,logNameFilter,logNameFilterType)) {
								// test 2 - add detailed properties to list of all the detailed log properties
								try {
									loggerSerializeMap.put("LoggerName", logger.getName());
									// A logger with no level of its own is shown as OFF.
									loggerSerializeMap.put("LoggerLevel", logger.getLevel()!=null?logger.getLevel().toString():"OFF");
									// the effective level is reported from getLevel as well
									loggerSerializeMap.put("LoggerEffectiveLevel", logger.getLevel()!=null?logger.getLevel().toString():"OFF");
									loggerSerializeMap.put("LoggerParent", logger.getName());
								}catch(Exception ex) {
									ex.printStackTrace();
								}
								log4jPropertiesList.add(loggerSerializeMap);
							}
							// test 3 - add to the parent list if the parent list does not already contain the candidate parent
							// - the parent is the key up to its second dot
							String parentLoggerKey = keys[i];
							// The parent key is the key up to its second dot. For example,
							// "com.norsalor.bridgegate.db" gives "com.norsalor", "a.b" stays "a.b" and
							// "root" stays "root".
							int firstDot = parentLoggerKey.indexOf('.');
							if(firstDot > -1) {
								if(logger.getName() != null) {
									int secondDot = parentLoggerKey.indexOf('.',firstDot+1);
									if(secondDot > -1) {
										parentLoggerKey = parentLoggerKey.substring(0, secondDot);
									}
								}
								// else keeps the same, whole thing
							}
							if(!log4jParentLoggersList.contains(parentLoggerKey)  && 
									parentLoggerKey != logParentFilter) {
								// add to UI combo parent list
								// watch out, sometimes this rawKey has square brackets embedded with otherwise good content
								// - check start or end characters, remove
								if(parentLoggerKey.indexOf("[") > -1)
									parentLoggerKey = parentLoggerKey.substring(parentLoggerKey.indexOf("[")+1);
								if(parentLoggerKey.indexOf("]") > -1)
									parentLoggerKey = parentLoggerKey.substring(0,parentLoggerKey.indexOf("]"));
								
								// Keys that are blank after trimming never reach the combobox
								// list.
								if(!parentLoggerKey.trim().isEmpty())
									log4jParentLoggersList.add(parentLoggerKey.trim());
							}
						} // else keys array did not match loggersMap
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}catch (Exception ex) {
				ex.printStackTrace();
			}

			// 10)
			// update model map for next ui
			model.put("SERVER_IP", serverIP);

			// -- details properties for the *.html props view
			model.put("LOG4JPROPERTIESLIST", log4jPropertiesList);

			// -- parent attributes, for the *.html id="logParentFilter" combobox
			model.put("SELECTEDPARENT", logParentFilter==null?
					LocalizedText.getLocalizedString("SELECT", Locale.forLanguageTag(localeContextHolderLocale)):
					logParentFilter);
			
			// sort the parent list, case insensitive, before display
			log4jParentLoggersList.sort( String.CASE_INSENSITIVE_ORDER );
			// The parent list was sorted case-insensitively just before this, so the combobox
			// order does not depend on letter case.
			model.put("LOG4JPARENTLOGGERSLIST", log4jParentLoggersList);

			model.put("LOG4JAPPENDERSLIST", log4jAppendersList);
		
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// This runs even when the body throws, so every request tries to record a user event.
			// If the failure came before targetOperation was written back, the event records the
			// operation exactly as it was sent.
			logUserEvent(LocaleContextHolder.getLocale(), requestMap);
		}
		
		return model;
	}

  /**
   * isLoggerInFilter
   * @param logger the logger to test
   * @param logNameFilter name pattern; null or empty accepts every logger
   * @param logNameFilterType one of contains, endsWith, equals, startsWith
   * @return true if the logger name matches the filter
   */
	private static boolean isLoggerInFilter(Logger logger, String logNameFilter, String logNameFilterType) {
		// A logger passes only when a filter type is given and matches. An unknown or null type
		// with a non-empty filter rejects every logger.
		boolean retVal = false;
		
		try {
			if((logNameFilter != null) && !logNameFilter.isEmpty()){
				if("contains".equals(logNameFilterType) && 
						logger.getName().toLowerCase().contains(logNameFilter.toLowerCase()))
					retVal = true;
				else if("endsWith".equals(logNameFilterType) && 
						logger.getName().toLowerCase().endsWith(logNameFilter.toLowerCase()))
				  retVal = true;
				else if("equals".equals(logNameFilterType) && 
						logger.getName().toLowerCase().equals(logNameFilter.toLowerCase()))
					retVal = true;
				else if("startsWith".equals(logNameFilterType) && 
						logger.getName().toLowerCase().startsWith(logNameFilter.toLowerCase()))
				  retVal = true;
			}else {
			  // An empty or null filter accepts every logger.
			  retVal = true;
			}
		}catch(Exception e) {
			// If the logger name is null, toLowerCase throws, and the result stays false.
			e.printStackTrace();
		}
		
		return retVal;
	}

	/**
	 * This works like getLog4jProperties, but for the custom workflow loggers and the real-time DB
	 * logging list. It returns REALTIMELOGGINGLIST and CUSTOMLOGGERLIST, and it always records a
	 * user event in the finally block.
	 */
	public static Map<String, Object> getLogWorkflowProperties(Map<String, String> requestMap) {
		// result map
		Map<String,Object> model = new HashMap<String, Object>();

		try {
			String serverIP = requestMap.get("SERVER_IP");
			String actionReq = requestMap.get("actionReq");
			String actionSet = requestMap.get("actionSet");
			String loggerLevelChng = requestMap.get("loggerLevelChng");
			String targetOperation = requestMap.get("targetOperation");
			String targetLogger = requestMap.get("targetLogger");
			String targetLogLevel = requestMap.get("targetLogLevel");
			String workflow = requestMap.get("workflow");
			String wfKey = workflow;
			// When a workflow is given, it replaces targetLogger as the logger name.
			if(wfKey != null && !wfKey.isEmpty())
				targetLogger = wfKey; // the workflow is the target logger

			// 2)
			// set targetOperation based on actionSet or actionReq
			if("addWorkflowLogDBRealTime".equals(actionSet) || "addWorkflowLogDBRealTime".equals(actionReq))
				targetOperation = "addWorkflowLogDBRealTime";
			// These checks are not exclusive. When actionSet and actionReq name different
			// operations, the later check wins.
			if("removeWorkflowLogDBRealTime".equals(actionSet) || "removeWorkflowLogDBRealTime".equals(actionReq))
				targetOperation = "removeWorkflowLogDBRealTime";
			if("setAllLoggingTo".equals(actionSet) || "setAllLoggingTo".equals(actionReq))
				targetOperation = "setAllLoggingTo";
			if("addWorkflowLogger".equals(actionSet) || "addWorkflowLogger".equals(actionReq))
				targetOperation = "addWorkflowLogger";
			if("removeWorkflowLogger".equals(actionSet) || "removeWorkflowLogger".equals(actionReq))
				targetOperation = "removeWorkflowLogger";

			// 3)
			// update the targetLogLevel with user selected log level
			if((loggerLevelChng != null) && !loggerLevelChng.isEmpty())
			  targetLogLevel = loggerLevelChng;

			// 4)
			// workflow logger commands
			if("changeWorkflowLoggerLevel".equals(targetOperation)) {
				try {
					// The logger is removed before it is added, so a level change replaces the old
					// entry instead of adding a second one.
					Log.removeCustomLogger(targetLogger);
					Log.addCustomLogger(targetLogger, targetLogLevel.toUpperCase());
					if(!Log.getCustomLoggerMap().isEmpty()) {
						// While any custom logger exists, appenders are opened to ALL and every
						// other logger is set to OFF.
						Log.setAllAppendersThreshold(Level.ALL);
						Log.setAllLoggersLevel(Level.OFF);
					}
				}catch(Exception ex) {
					ex.printStackTrace();
				}
			}else if("addWorkflowLogger".equals(targetOperation) && isValid(wfKey)) {
				try {
					// This needs targetLogLevel or loggerLevelChng to be present. If both are
					// null, toUpperCase throws and nothing is added.
					Log.addCustomLogger(wfKey, targetLogLevel.toUpperCase());
					if(!Log.getCustomLoggerMap().isEmpty()) {
						Log.setAllAppendersThreshold(Level.ALL);
						Log.setAllLoggersLevel(Level.OFF);
					}
				}catch(Exception ex) {
					ex.printStackTrace();
				}
			}else if("removeWorkflowLogger".equals(targetOperation)) {
				try {
					// Removal does not run isValid, so any targetLogger value, including null, is
					// passed on.
					Log.removeCustomLogger(targetLogger);
				}catch(Exception ex) {
					ex.printStackTrace();
				}
			}else if("addWorkflowLogDBRealTime".equals(targetOperation) && isValid(wfKey)) {
				// isValid refuses additions of ALL, SELECT, "" or null
				try {
					BridgeGateController.addWorkflowToRealTimeLoggingList(wfKey);
				}catch(Exception ex) {
					ex.printStackTrace();
				}
			}else if("removeWorkflowLogDBRealTime".equals(targetOperation)) {
				try {
					// Removal does not check wfKey the way adding does.
					BridgeGateController.removeWorkflowFromRealTimeLoggingList(wfKey);
				}catch(Exception ex) {
					ex.printStackTrace();
				}
			}
			
			// 5)
			// - Use the targetOperation, where processed previously - it is used for the user event
			requestMap.put("targetOperation", targetOperation);
			// add real time logging workflows entries
			List<String> realTimeLoggingList = BridgeGateController.getRealTimeLoggingList();
			model.put("REALTIMELOGGINGLIST", realTimeLoggingList);
			
			List<Map<String, String>> customLoggerSerializeMapList = new ArrayList<Map<String, String>>(1);
			// 6)
			List<Map.Entry<String, Level>> customLoggerList = Log.getCustomLoggerList();
			try {
			  // If the same key appears more than once, the level of its last entry is the one
			  // kept.
			  Map<String, Level> loggerLevelMap = new HashMap<String, Level>(1);
			  List<String> keyList = new ArrayList<String>(customLoggerList.size());
			  for(Map.Entry<String, Level> entry : customLoggerList) {
				  keyList.add(entry.getKey()); // do this for sorting
				  loggerLevelMap.put(entry.getKey(), entry.getValue());
			  }
			  String [] keys = new String[keyList.size()];
			  keyList.toArray(keys);
			  // Keys are sorted case-insensitively for display, and the levels are looked up in
			  // the map afterwards.
			  Arrays.sort(keys, String.CASE_INSENSITIVE_ORDER);

			  for (int i = 0; i < keys.length; i++) {
			  	Map<String, String> loggerSerializeMap = new HashMap<String, String>(1);
					try {
						Level loggerLevel = loggerLevelMap.get(keys[i]);
						loggerSerializeMap.put("CustomLoggerKey", keys[i]);
						// A null level throws here, and only that entry is left out.
						loggerSerializeMap.put("CustomLoggerLevel", loggerLevel.toString());
						customLoggerSerializeMapList.add(loggerSerializeMap);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
			  }
			}catch(Exception ex) {
				ex.printStackTrace();
			}
			model.put("CUSTOMLOGGERLIST", customLoggerSerializeMapList);
			
		} catch (Exception e) {
			e.printStackTrace();
			e.printStackTrace();
		} finally {
			logUserEvent(LocaleContextHolder.getLocale(), requestMap);
		}
		
		return model;
	}

	/**
	 * Returns true only for a non-empty name that is not exactly "SELECT" or "ALL". The comparison
	 * is case-sensitive, so "select" passes.
	 */
	private static boolean isValid(String wfKey) throws Exception {
		boolean retVal = false;

		try {
			if(wfKey != null && !wfKey.isEmpty() && !("SELECT".equals(wfKey)) && !("ALL".equals(wfKey)) )
				retVal = true;
		}catch(Exception e) {
			e.printStackTrace();
		}

		return retVal;
	}

	/**
	 * Builds a localized event text from the request values and saves it through saveUserEvent.
	 * USERID, ACCOUNTID, a known targetOperation and a text template are all needed before
	 * anything is saved. All failures are logged only at debug level.
	 */
	public static void logUserEvent(Locale locale, Map<String, String> log4jChangeMap) {
	  String userId = null;
	  String accountId = null;
	  
		try {
			String userEventType = null;
			DynamicText dt = null;
				
			if(log4jChangeMap != null) {
				String workflowKey = log4jChangeMap.get("workflow");
				userId = log4jChangeMap.get("USERID");
				accountId = log4jChangeMap.get("ACCOUNTID");
				String serverIP = log4jChangeMap.get("SERVER_IP");
				String remoteAddr = log4jChangeMap.get("remoteAddr");
				String remoteHost = log4jChangeMap.get("remoteHost");
				String targetOperation = log4jChangeMap.get("targetOperation");
				String userName = log4jChangeMap.get("USERNAME");
				String accountName = log4jChangeMap.get("ACCOUNTNAME");
				String targetLogger = log4jChangeMap.get("targetLogger");
				String targetLogLevel = log4jChangeMap.get("targetLogLevel");
				String appender = log4jChangeMap.get("appender");
				String newThreshold = log4jChangeMap.get("newThreshold");
				String loggerLevelChng = log4jChangeMap.get("loggerLevelChng");

				String loggerOrAppender = "";
				String logLevelThreshold = "";
				// These labels are filled in only for changeAppenderLevel and changeLogLevel. For
				// other operations they stay empty strings.
				if("changeAppenderLevel".equalsIgnoreCase(targetOperation)) {
					loggerOrAppender = "Appender:"+appender;
					logLevelThreshold = "Threshold:"+newThreshold;
				}else if("changeLogLevel".equalsIgnoreCase(targetOperation)) {
					loggerOrAppender = "Logger:"+targetLogger;
					logLevelThreshold = "Log Level:"+targetLogLevel;					
				}

				// Any non-empty workflow value puts the event into the workflow history, whatever
				// the operation was. This same condition is repeated below and must stay equal to
				// it so the placeholders match the chosen template.
				if ((workflowKey != null && !workflowKey.isEmpty())
					|| "changeWorkflowLoggerLevel".equals(targetOperation) 
					|| "removeWorkflowLogger".equals(targetOperation)) {
					userEventType = "WORKFLOW_LOGGING_MODIFICATION_HISTORY_";
					if ("changeWorkflowLoggerLevel".equals(targetOperation)) {
						dt = new DynamicText(LocalizedText.getLocalizedString("FRG_WF_LOGGER_CHG", locale));
					}else if ("addWorkflowLogger".equals(targetOperation)) {
						dt = new DynamicText(LocalizedText.getLocalizedString("FRG_WF_LOGGER_ADD", locale));
					}else if ("removeWorkflowLogger".equals(targetOperation)) {
						dt = new DynamicText(LocalizedText.getLocalizedString("FRG_WF_LOGGER_REM", locale));
					}else if ("addWorkflowLogDBRealTime".equals(targetOperation)) {
						dt = new DynamicText(LocalizedText.getLocalizedString("FRG_WF_LOG_ADD_DB_RT", locale));
					}else if ("removeWorkflowLogDBRealTime".equals(targetOperation)) {
						dt = new DynamicText(LocalizedText.getLocalizedString("FRG_WF_LOG_REM_DB_RT", locale));
					}
				}else {
					userEventType = "LOG4J_MODIFICATION_HISTORY_";

					if("reloadLog4jXmlFile".equalsIgnoreCase(targetOperation)) {
						dt = new DynamicText(LocalizedText.getLocalizedString("FRG_LOG4J_RELOAD", locale));
					}else if("setAllLoggingTo".equalsIgnoreCase(targetOperation)) {
						dt = new DynamicText(LocalizedText.getLocalizedString("FRG_LOG4J_SET_ALL_TO", locale));
					}else if("turnAllLoggingOFF".equalsIgnoreCase(targetOperation)) {
						dt = new DynamicText(LocalizedText.getLocalizedString("FRG_LOG4J_SET_ALL_OFF", locale));
					}else if("changeLogLevel".equalsIgnoreCase(targetOperation) ||
							"changeAppenderLevel".equalsIgnoreCase(targetOperation)) {
						dt = new DynamicText(LocalizedText.getLocalizedString("FRG_LOG4J_CHANGED_EVENT", locale));
					}
				}
				
				// The order of the placeholders matters. It is the user name, then the remote
				// address and host, then the details for the operation, and the server IP always
				// comes last.
				if (dt != null) {
					dt.setNextPlaceHolder(userName);
					dt.setNextPlaceHolder(remoteAddr + "/" + remoteHost);

					if ((workflowKey != null && !workflowKey.isEmpty()) 
						|| "changeWorkflowLoggerLevel".equals(targetOperation) 
						|| "removeWorkflowLogger".equals(targetOperation)) {
						if ("addWorkflowLogger".equals(targetOperation)) {
							dt.setNextPlaceHolder(workflowKey);
							// The add, and the real-time add and remove, fill the level
							// placeholder from loggerLevelChng, not from targetLogLevel.
							dt.setNextPlaceHolder(loggerLevelChng);
						}else if ("changeWorkflowLoggerLevel".equals(targetOperation)
							|| "removeWorkflowLogger".equals(targetOperation)) {								
							dt.setNextPlaceHolder(targetLogger);
							if ("changeWorkflowLoggerLevel".equals(targetOperation))
								dt.setNextPlaceHolder(targetLogLevel);
						}else if ("addWorkflowLogDBRealTime".equals(targetOperation)
								|| "removeWorkflowLogDBRealTime".equals(targetOperation)) {
							dt.setNextPlaceHolder(loggerLevelChng);
						}
					}else {
						if("setAllLoggingTo".equalsIgnoreCase(targetOperation)) {
							dt.setNextPlaceHolder(loggerLevelChng);
						}else if("changeLogLevel".equalsIgnoreCase(targetOperation) ||
								"changeAppenderLevel".equalsIgnoreCase(targetOperation)) {
							dt.setNextPlaceHolder(loggerOrAppender);
							dt.setNextPlaceHolder(logLevelThreshold);
						}
					}
					
					dt.setNextPlaceHolder(serverIP);
				}
			}
						
			// When there is no matching template, or a missing id, the event is dropped without
			// any message.
			if (accountId != null && userId != null && userEventType != null && dt != null)
				saveUserEvent(accountId, userId, userEventType, dt.getText());
		} catch (Exception e) {
			Log.debug(WebProxyUtil.class, () -> " logUserEvent()", e);
		}
	}
	
	/**
	 * Saves one user event. Failures are logged at debug level and never passed on to the caller.
	 */
	public static void saveUserEvent(String accountId, String userId, String userEventType, String eventStr) {
		try {
			UserEvent userEvent = new UserEvent();
			userEvent.setAccountId(accountId);
			userEvent.setUserId(userId);
			userEvent.setType(userEventType);
			userEvent.setDescription(eventStr);
			UserEventPersister.getInstance().logEvent(userEvent, false);
		} catch (Exception e) {
			Log.debug(WebProxyUtil.class, () -> " logEvent()", e);
		}
	}
}
