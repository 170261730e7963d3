/*
 * Provides the shared behaviour of workflow adapters: retry settings, expansion of %name%
 * placeholders in configuration text, lookup of values across called and parent workflows, merging
 * of predefined connection settings, and timed wrappers around reading and writing. Callers use
 * readFromAdapter and writeToAdapter. These first merge the predefined settings for the direction
 * into attributeMap, then call the subclass's readDataFromAdapter or writeDataToAdapter, then
 * record adapter statistics in a data depot when the session asks for it. Most methods read
 * wfSession and wfItem, so both must be set before retry, expansion or predefined lookups run.
 */
package com.norsalor.bridgegate.adapter;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.DataCollector;
import com.norsalor.bridgegate.DataStream;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FileProperties;
import com.norsalor.bridgegate.InboundTemplate;
import com.norsalor.bridgegate.OutboundTemplate;
import com.norsalor.bridgegate.Relation;
import com.norsalor.bridgegate.Transaction;
import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.accountMgt.Account;
import com.norsalor.bridgegate.cache.AccountCache;
import com.norsalor.bridgegate.db.AdminPersister;
import com.norsalor.bridgegate.db.DataDepot;
import com.norsalor.bridgegate.db.DataDepotField;
import com.norsalor.bridgegate.db.DataDepotPersister;
import com.norsalor.bridgegate.db.TradingPartnerPersister;
import com.norsalor.bridgegate.db.WorkFlowPersister;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.prefs.Preferences;
import com.norsalor.bridgegate.protocol.DataConnectionReader;
import com.norsalor.bridgegate.util.SystemUtil;
import com.norsalor.bridgegate.workflow.ElseItemList;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.IWorkflowItem;
import com.norsalor.bridgegate.workflow.ItemList;
import com.norsalor.bridgegate.workflow.SendData;
import com.norsalor.bridgegate.workflow.StatusContainer;
import com.norsalor.bridgegate.workflow.VariableItem;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.util.FileUtil;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.tools.ant.DirectoryScanner;

// -- this class is extended by all Adapters. It provides the common
// behaviour for the Adapters and other classes, such as expanding strings
// with session variables.
//
// All methods which are common to all Adapters but not implemented in here
// should be declared in here as abstract.
public abstract class AdapterBase implements Serializable, Cloneable, IAdapter {
	private static final long serialVersionUID = 1L;
	protected String adapterType = "";
	protected String templateFile;
	protected InboundTemplate inboundTemplate = null;
	/**
	 * Adapter settings keyed by name, such as RETRY_COUNT, TIME_BEFORE_RETRY, FILE_LOCATION,
	 * PREDEFINED and SYNCHRONOUS; the predefined merge replaces this reference with another map,
	 * so any older reference held elsewhere stops seeing changes.
	 */
	protected HashMap attributeMap = new HashMap();
	protected WFSession wfSession = null;
	protected IWorkflowItem wfItem = null;
	/**
	 * Copy of wfItem's id taken in setWorkFlowItem; getSessionVar uses it as the scope for session
	 * maps, and the file-override and file-listing accessors compare it with the workflow's first
	 * GetData.
	 */
	protected String wfItemId = "";
	/**
	 * Transient, so it is not serialized with the adapter; clear() sets it back to null.
	 */
	protected transient DataCollector dataCollector = null;
	protected String name;
	/**
	 * Placeholder text returned by getDataLocation until setDataLocation stores a real location;
	 * clear() restores it.
	 */
	protected String dataLocation = "Data Location was not set for this adapter.";
	protected String renameToFileName = "";
	protected String fileName = "";
	protected String syncLinkName = "";
	protected String direction = "";
	protected boolean hasMoreData = true;

	// the number of outstanding files for the adapter.
	protected long numberOfOutstandingFiles = 0;
	protected boolean renameData = false;
	protected String renameTo = null;
	protected boolean archiveData = true;
	private StatusContainer statusContainer = null;
	/**
	 * Number of waits done so far: waitAfterFailure increments it, retryOnFailure compares it with
	 * RETRY_COUNT, and clear() resets it to 0.
	 */
	protected long retryCount = 0;
	/**
	 * Last non-empty expansion of the predefined connection name; initPredefinedSettings keeps it
	 * when a later expansion is empty or identical and uses it for the settings lookup.
	 */
	protected String predefined = null;
	/**
	 * Settings last fetched for the predefined connection; after a successful merge this is the
	 * same object as attributeMap.
	 */
	protected HashMap preDefMap = new HashMap();

	/**
	 * When non-null, expanding any text with the name FILENAME returns this value unchanged,
	 * without placeholder expansion.
	 */
	protected String fullFileName = null;
	protected ArrayList propertyBox = new ArrayList();

	/**
	 * Current send-each sequence as text; lookups build keys of the form itemId-seq-name from it,
	 * for example s1-3-COUNT.
	 */
	protected String sendEachRelationSeq = "0";

	/**
	 * Set to true by either initPredefinedSettings overload when the predefined lookup fails; only
	 * the setter sets it back.
	 */
	protected boolean hasPredefError = false;

	@Override
	public long getRetryWaitTime() {
		// The setting is in seconds and the result is in milliseconds: "5" and "-5" both give
		// 5000. A missing setting expands to "", which fails to parse, so the result is 0.
		long tm = 0;
		try {
			String retryWaitStr = expandWithSessionVars(wfItem.getId(), (String) attributeMap.get("TIME_BEFORE_RETRY"),
					"TIME_BEFORE_RETRY");
			tm = Long.parseLong(retryWaitStr);
			if (tm < 0) {
				// A negative setting is flipped rather than rejected, so the sleep in
				// waitAfterFailure is never negative.
				tm = tm * -1;
			}
			tm = tm * 1000;
		} catch (Exception e) {
		}

		return tm;
	}

	@Override
	public boolean isServiceSupported() {
		return false;
	}

	@Override
	public long getRetryCount() {

		// RETRY_COUNT may itself hold placeholders, so it is expanded before parsing; an empty
		// result means no retries.
		String retryCountStr = expandWithSessionVars(wfItem.getId(), (String) attributeMap.get("RETRY_COUNT"),
				"RETRY_COUNT");

		if (retryCountStr != null && retryCountStr.length() > 0) {
			long cnt = 0;
			try {
				cnt = Long.parseLong(retryCountStr);
			} catch (Exception e) {
			}
			// Text that cannot be parsed gives 0; a negative number is returned as it stands.
			return cnt;
		}
		return 0;
	}

	@Override
	public ArrayList getFileList() throws Exception {
		return new ArrayList();
	}

	@Override
	public boolean inFileList(String accountName, String fileName) throws Exception {
		try {
			// The base getFileList is always empty, so this is false unless a subclass lists
			// files.
			ArrayList lst = getFileList();
			fileName = FileUtil.makePathConsistant(fileName).toLowerCase();
			for (Iterator itr = lst.iterator(); itr.hasNext();) {
				FileProperties fileNameProps = (FileProperties) itr.next();
				String fn = FileUtil.makePathConsistant(fileNameProps.toString()).toLowerCase();

				// Both names are made path-consistent and lower-cased and matched as a suffix, so
				// a.txt matches /data/in/A.TXT; the first match wins, and any exception is logged
				// at debug level and gives false.
				if (fn.endsWith(fileName)) {
					return true;
				}
			}
		} catch (Exception e) {
			Log.debug(getWfKey(), getClass(), e);
		}
		return false;

	}

	@Override
	public boolean retryOnFailure() {

		// Retries are allowed while the configured count exceeds the waits already done: with
		// RETRY_COUNT 3 this is true for retryCount 0, 1 and 2 and false from 3 on; an empty,
		// missing or unparseable value gives false.
		String retryCountStr = expandWithSessionVars(wfItem.getId(), (String) attributeMap.get("RETRY_COUNT"),
				"RETRY_COUNT");

		if (retryCountStr != null && retryCountStr.length() > 0) {
			long cnt = 0;
			try {
				cnt = Long.parseLong(retryCountStr);
			} catch (Exception e) {
			}

			if (cnt > retryCount) {

				return true;
			}
			return false;
		}
		return false;
	}

	@Override
	public IWorkflowItem getWorkFlowItem() {
		return wfItem;
	}

	@Override
	public void setWorkFlowItem(IWorkflowItem itm) {
		wfItem = itm;
		// itm must not be null, because its id is read at once into wfItemId.
		wfItemId = wfItem.getId();
	}

	@Override
	public void waitAfterFailure() {

		// Computes the wait before logging so the message can report it in whole seconds.
		long tm = getRetryWaitTime();

		try {
			String retryCountStr = expandWithSessionVars(wfItem.getId(), (String) attributeMap.get("RETRY_COUNT"),
					"RETRY_COUNT");
			Log.debug(getWfKey(), getClass(), "Attempt " + (retryCount + 1) + " of " + retryCountStr
					+ ". Thread sleeping " + (tm / 1000) + " seconds before next retry");
			Thread.sleep(tm);
		} catch (Exception e) {
		}

		// Runs even when the sleep was interrupted or the logging threw, because the catch above
		// is empty, so a retry loop driven by retryOnFailure always moves towards its limit.
		retryCount++;
	}

	@Override
	public synchronized long getNumOfOutstandingFiles() {
		// Access is synchronized on this adapter, so a count set by another thread through
		// setNumOfOutstandingFiles is seen here.
		long cnt = numberOfOutstandingFiles;

		if (cnt == 0) {
			try {
				// A count of zero falls back to the session's REMAINING_FILES variable; a null
				// session or a missing or non-numeric value is caught as a Throwable and gives 0.
				cnt = Long.parseLong(wfSession.getSessionOnlyVariable("REMAINING_FILES"));
			} catch (Throwable e) {
				cnt = 0;
			}
		}
		return cnt;
	}

	public synchronized void setNumOfOutstandingFiles(long out) {
		numberOfOutstandingFiles = out;
	}

	@Override
	public boolean hasMoreData() {
		return hasMoreData;
	}

	public void setHasMoreData(boolean more) {
		hasMoreData = more;
	}

	abstract public void closeDataCollector(boolean forceClose);

	@Override
	public void setSession(WFSession sess) {
		wfSession = sess;
	}

	@Override
	public WFSession getSession() {
		return wfSession;
	}

	public String setDirectoryScannerIncludeFiles(DirectoryScanner recScan, String account, String tp,
			String fileLocation, String fileMask) {
		// Several masks may be given separated by ';'; each becomes one Ant include pattern.
		String[] fileMaskList = fileMask.split(";");

		// A mask ending in ".*" also gets a pattern without that suffix: "data.*" yields patterns
		// "data.*" and "data", so a file named plain data is included too.
		if (fileMask.endsWith(".*")) {

			String[] newFileList = new String[fileMaskList.length + 1];

			System.arraycopy(fileMaskList, 0, newFileList, 0, fileMaskList.length);

			fileMaskList = newFileList;

			fileMaskList[fileMaskList.length - 1] = fileMask.substring(0, fileMask.length() - 2);

		}

		// A leading '|' is dropped first, so "|a|b" is handled as "a|b".
		if (account != null && account.length() > 0) {
			if (account.charAt(0) == '|') {
				account = account.substring(1);
			}
		}

		// A pipe after the first character marks a list of account folders. Each name becomes a
		// subfolder pattern, and this replaces the mask list built above, including any extra ".*"
		// pattern.
		if (account != null && account.indexOf("|") > 0) {
			String[] split = account.split("[|]");
			fileMaskList = new String[split.length];

			fileLocation = fileLocation.substring(0, fileLocation.indexOf(account)).replaceFirst("[|]$", "");

			for (int i = 0; i < split.length; i++) {
				fileMaskList[i] = split[i] + File.separator + fileMask;

				if (getWorkFlowItem() != null) {
					getWorkFlowItem().appendStatusMessage(
							LocalizedText.encodeKey("_DIRECTORY_") + fileLocation + fileMaskList[i]);
				}
			}
		} else {
			// The trading-partner list is used only when the account value did not hold a list,
			// and follows the same stripping and splitting rules.
			if (tp != null && tp.length() > 0) {
				if (tp.charAt(0) == '|') {
					tp = tp.substring(1);
				}
			}

			if (tp != null && tp.indexOf("|") > 0) {
				String[] split = tp.split("[|]");
				fileMaskList = new String[split.length];

				fileLocation = fileLocation.substring(0, fileLocation.indexOf(tp)).replaceFirst("[|]$", "");

				for (int i = 0; i < split.length; i++) {
					fileMaskList[i] = split[i] + File.separator + fileMask;
					if (getWorkFlowItem() != null) {
						getWorkFlowItem().appendStatusMessage(
								LocalizedText.encodeKey("_DIRECTORY_") + fileLocation + fileMaskList[i]);
					}
				}
			}
		}

		// The returned base directory may be shorter than the one passed in, so callers should use
		// the return value when resolving scanned names.
		recScan.setIncludes(fileMaskList);
		recScan.setBasedir(fileLocation);

		// Matching ignores case, and anything under a .ssh folder at any depth is excluded.
		recScan.setCaseSensitive(false);

		String[] excludes = new String[] { "**/.ssh/**" };
		recScan.setExcludes(excludes);

		return fileLocation;
	}

	// session variable expansion support ---

	@Override
	public String expandWithSessionVars(String tempId, String text, String nameOrLoc) {

		// Returns "" for null text, the stored fullFileName for FILENAME, and text without any '%'
		// unchanged. Otherwise a first pass replaces %key% from the session's account cache,
		// leaving unknown keys intact, and a second pass replaces every remaining %name% through
		// getSessionVar. For example "%TODAY,yyyyMMdd%_out.txt" becomes the current date followed
		// by _out.txt. Any exception is logged and gives "".
		try {
			if (text == null) {
				return "";
			}

			if (nameOrLoc.equals("FILENAME") && fullFileName != null) {
				return fullFileName;
			}

			if (text.indexOf("%") == -1) {
				return text;
			}

			// HTTP adapters keep URL escapes such as %2f instead of treating them as placeholders.
			boolean isHTTP = (this instanceof HttpAdapter);

			StringBuffer sb = new StringBuffer();
			int idx = 0, idx2 = 0, pos = 0;

			StringBuffer newStr = new StringBuffer();

			try {

				// Without an account cache, and outside test workflows, the session account's id
				// and trading partner info are refreshed instead; the cache stays null, so the
				// first pass does not run.
				AccountCache accCache = (wfSession != null ? wfSession.getAccountCache() : null);

				if (accCache == null && wfSession != null && !wfSession.isTestWorkflow()) {
					TradingPartnerPersister tp = TradingPartnerPersister.getInstance();
					Account acct = wfSession.getAccount();

					if (acct != null && wfSession != null && wfSession.getAccount() != null
							&& wfSession.getAccount().getAccountName() != null) {

						acct.setAccountId(tp.getAccountIdForAccountName(wfSession.getAccount().getAccountName()));

						if (acct.getTradingPartnerInfoList().size() == 0) {
							tp.getTradingPartnerInfo(wfSession.getAccount());
						}
					}
				}
				// Works as a guarded loop: it is skipped entirely when there is no cache and
				// otherwise ends only through one of the breaks.
				while (accCache != null) {

					idx = text.indexOf("%", pos);

					if (idx == -1) {
						newStr.append(text.substring(pos));
						break;
					}

					idx2 = text.indexOf("%", idx + 1);

					if (idx2 == -1) {
						newStr.append(text.substring(pos));
						break;
					}

					// lets get the next chunk of data from the string and put
					// it in the string buffer.
					newStr.append(text.substring(pos, idx));

					// now lets get the value from the account cache and
					// append to the newStr
					String cacheKey = text.substring(idx + 1, idx2);

					// For an escape, idx2 is stepped back so that only "%" plus the text before
					// the next '%' is copied, and scanning resumes at that '%'. For "a%2fb%NAME%"
					// this copies "%2fb", then resolves NAME.
					if (isHTTP && isForURL(cacheKey)) {
						idx2--;
						newStr.append(text.substring(idx, idx2 + 1));
					} else {
						String cStr = accCache.getValue(cacheKey);
						if (cStr != null) {
							newStr.append(cStr);
						} else {
							// A key the cache does not know is copied back with its percent signs,
							// so the session pass can still resolve it.
							newStr.append(text.substring(idx, idx2 + 1));
						}
					}

					pos = idx2 + 1;

				}
			} catch (Exception e) {
				Log.debug(getWfKey(), getClass(), LocalizedText.encodeKey("ERR_ACCESS_CACHE"));
			}

			// newStr stays empty when the cache pass did not run, and the original text then goes
			// to the second pass.
			if (newStr.length() > 0) {
				text = newStr.toString();
			}

			idx = 0;
			idx2 = 0;
			pos = 0;

			// Same scan as above, but names are resolved against the session. A lone '%' with no
			// closing partner is copied literally, so "50%" stays "50%".
			while (true) {

				idx = text.indexOf("%", pos);

				if (idx == -1) {
					sb.append(text.substring(pos));
					break;
				}

				idx2 = text.indexOf("%", idx + 1);

				// Without a closing '%', the rest of the text, including the open '%', is copied
				// unchanged.
				if (idx2 == -1) {
					sb.append(text.substring(pos));
					break;
				}

				// lets get the next chunk of data from the string and put it
				// in the string buffer.
				sb.append(text.substring(pos, idx));

				// now lets get the session variable from the session and
				// append to the sb
				String sessVar = text.substring(idx + 1, idx2);

				if (isHTTP && isForURL(sessVar)) {
					idx2--;
					sb.append(text.substring(idx, idx2 + 1));
				} else {
					// getSessionVar returns "" rather than null for an unknown name, so
					// "%UNKNOWN%" disappears from the result.
					sb.append(getSessionVar(tempId, sessVar));
				}

				pos = idx2 + 1;
			}

			return sb.toString();
		} catch (Exception ee) {
			Log.exception(getWfKey(), getClass(), ee);

			return "";
		}
	}

	// true when the text looks like a URL escape (two lower case hex digits)
	private boolean isForURL(String test) {
		return isLCHex(test.charAt(0)) && isLCHex(test.charAt(1));
	}

	private boolean isLCHex(char testChar) {
		return (('0' <= testChar) && (testChar <= '9') || ('a' <= testChar) && (testChar <= 'f'));
	}

	public String getSessionVar(String tempId, String key) {

		// Resolves a single placeholder name. Prefixed names (TODAY, SYSTEM_DATA, WF_DATA,
		// CWF_DATA, ACCOUNT_DATA, TP_DATA, GLOBAL_DATA, WF_VARIABLE) read one specific source.
		// Fixed names give control characters, HTML entities or server paths, and any other name
		// is searched through the session in a fixed order. A null result becomes "" at the end.
		String returnString = "";
		Object obj = null;

		if (key == null) {
			return "";
		}

		// "TODAY,EPOCH" gives the current time in epoch milliseconds. Otherwise the rest is a
		// SimpleDateFormat pattern, so "TODAY,yyyyMMdd" gives eight digits; an invalid pattern
		// throws out of this method, and expandWithSessionVars turns that into "".
		if (key.startsWith("TODAY,")) {
			// get the date format strings
			String date = key.substring(6);

			if ("EPOCH".equalsIgnoreCase(date)) {
				return "" + Instant.now().toEpochMilli();
			}

			// Formats the current time in the JVM's default time zone and locale.
			SimpleDateFormat formatter = new SimpleDateFormat(date);
			date = formatter.format(new Date()).toString();
			return date;
		} else if (key.equals("LF")) {

			returnString = "\n";
		} else if (key.equals("CR")) {

			returnString = "\r";
		} else if (key.equals("CRLF")) {

			returnString = "\r\n";
		} else if (key.equals("BR")) {

			returnString = "<BR>";
		} else if (key.equals("NBSP")) {

			returnString = "&nbsp;";
		} else if (key.equals("COMMA")) {

			returnString = ",";
		} else if (key.equals("BRIDGEGATE_HOME")) {

			returnString = BridgeGateController.getInstance().getBridgeGateRootDir();
		} else if (key.equals("SERVER_VERSION_BUILD")) {

			returnString = BridgeGateController.getInstance().getVersionBuild();
		} else if (key.equals("ACCOUNT_HOME")) {

			// ACCOUNT_HOME and WFG_HOME need a session with an account, and WFG_HOME also needs a
			// workflow with a group; the paths are joined with the platform separator.
			returnString = BridgeGateController.getInstance().getAccountRootDir() + File.separator
					+ getSession().getAccount().getAccountName();
		} else if (key.equals("WFG_HOME")) {

			returnString = BridgeGateController.getInstance().getAccountRootDir() + File.separator
					+ getSession().getAccount().getAccountName() + File.separator
					+ getSession().getWorkflow().getWfGroup().getName();

		} else if (key.startsWith("SYSTEM_DATA,") && wfSession != null) {

			// The session's getOblp() object is bound to this session and initialised again before
			// every lookup. The name after the comma is mapped through
			// SystemUtil.getConstantForMapName.
			int idx = key.indexOf(",");
			wfSession.getOblp().setWfSession(wfSession);
			wfSession.getOblp().init();
			wfSession.getOblp().initTradingPartnerInfo();
			obj = (String) wfSession.getOblp().getDataObjectFromSysData(SystemUtil.getConstantForMapName(key.substring(idx + 1)), new Relation());

			if (obj != null) {
				returnString = obj.toString();
			}

		} else if (key.startsWith("WF_DATA,") && wfSession != null) {
			// The format is WF_DATA,itemId,name: "WF_DATA,item7,FILE_NAME" makes tempId "item7"
			// and key "FILE_NAME"; the prefix is eight characters long, so the search for the
			// second comma starts at index 8.
			int idx = key.indexOf(",", 8);
			tempId = key.substring(8, idx);

			key = key.substring(idx + 1);

			// Names are matched by suffix, so any name ending in TRANSLATION_OUTPUT reads the
			// item's first temporary outbound stream as text in the session encoding; a lookup
			// failure adds a session error message.
			if (key.endsWith("TRANSLATION_OUTPUT")) {
				try {

					ArrayList fileNameList = (ArrayList) wfSession.getTmpOutboundFileNames().get(tempId);

					if (fileNameList != null && fileNameList.size() > 0) {

						DataStream ds = (DataStream) fileNameList.get(0);

						returnString = ds.getAsString(wfSession.getEncoding());

					}

				} catch (Exception de) {
					wfSession.appendErrorMessage("Unable to locate Translation Output", wfItemId);
				}
			} else if (key.endsWith("DATA_STREAM")) {
				// DATA_STREAM returns the whole stream: inbound streams are taken for GetData
				// items and outbound streams for SendData items, and other item types leave the
				// result empty.
				try {

					DataStream ds = null;
					IWorkflowItem wfi = wfSession.getWfItemById(tempId);

					if (wfi instanceof GetData) {

						ds = wfSession.getInboundDataStreamMap().get(((GetData) wfi).getId());

					} else if (wfi instanceof SendData) {

						ds = wfSession.getOutboundDataStreamMap().get(((SendData) wfi).getId());

					}

					if (ds != null) {

						returnString = ds.getAsString( wfSession.getEncoding() );

					}

				} catch (Exception de) {
					Log.debug(getClass(), "Exception thrown: Unable to locate Data String " + de.getMessage());
					wfSession.appendErrorMessage("Unable to locate Data String", tempId);
				}
			} else if (key.endsWith("DATA_STRING")) {
				// DATA_STRING differs from DATA_STREAM in two ways: the text is capped at the
				// controller's data-string maximum, and SendData streams come from the map
				// GeneralUtil.getDSMapFromWFItem gives for the item.
				try {
					DataStream ds = null;
					IWorkflowItem wfi = wfSession.getWfItemById(tempId);

					if (wfi instanceof GetData) {

						ds = wfSession.getInboundDataStreamMap().get(((GetData) wfi).getId());

					} else if (wfi instanceof SendData) {

						Map obDsMap = GeneralUtil.getDSMapFromWFItem(wfi, wfSession);
						ds = (DataStream) obDsMap.get(((SendData) wfi).getId());

					}

					if (ds != null) {

						returnString = ds.getAsString(wfSession.getEncoding(),
								BridgeGateController.getDataStringMaxSize());
					}

				} catch (Exception de) {
					Log.debug(getClass(), "Exception thrown: Unable to locate Data String " + de.getMessage());
					wfSession.appendErrorMessage("Unable to locate Data String", tempId);
				}
			} else {
				// Any other name is looked up in order: the item's status container under the
				// current send-each key, then under the previous one, then getWfItemVar. The Field
				// passed to getWfItemVar carries the outbound name when the item has an outbound
				// template.
				Field tempField = null;

				OutboundTemplate outTemplate = (OutboundTemplate) wfSession.getOutboundMap().get(tempId);

				if (outTemplate != null) {
					tempField = new Field();
					tempField.setOutboundName(outTemplate.getOutboundName());
				}

				// look up the current send each sequence first, then fall back
				// to the previous one
				if (wfSession.getStatusContainer(tempId) != null) {

					// With tempId "s1", sequence "3" and key "COUNT", the container is asked for
					// "s1-3-COUNT" and then for "s1-2-COUNT".
					obj = (Object) wfSession.getStatusContainer(tempId).getSessionVarMap()
							.get(tempId + "-" + getSendEachRelationSeq() + "-" + key);

					if (obj == null) {
						obj = (Object) wfSession.getStatusContainer(tempId).getSessionVarMap()
								.get(tempId + "-" + getPreviousSendEachRelationSeq() + "-" + key);
					}

				}

				if (obj == null) {
					obj = wfSession.getWfItemVar(tempId, key, tempField);
				}

				if (obj != null) {
					returnString = obj.toString();
				}
			}
		} else if (key.startsWith("CWF_DATA,") && wfSession != null) {
			// Same layout as WF_DATA with the nine-character prefix "CWF_DATA,". Item ids are
			// found in the parent call workflow, while the streams are read from this session's
			// maps.
			int idx = key.indexOf(",", 9);
			tempId = key.substring(9, idx);

			key = key.substring(idx + 1);

			if (key.endsWith("DATA_STREAM")) {
				try {

					DataStream ds = null;
					// Requires a parent call workflow; without one the call throws, and the catch
					// below records "Unable to locate Data String".
					IWorkflowItem wfi = wfSession.getParentCallWorkflow().getWfItemById(tempId);

					if (wfi instanceof GetData) {

						ds = wfSession.getInboundDataStreamMap().get(((GetData) wfi).getId());

					} else if (wfi instanceof SendData) {

						ds = wfSession.getOutboundDataStreamMap().get(((SendData) wfi).getId());

					}

					if (ds != null) {
						returnString = ds.getAsString( wfSession.getEncoding() );
					}

				} catch (Exception de) {
					Log.debug(getClass(), "Exception thrown: Unable to locate Data String " + de.getMessage());
					wfSession.appendErrorMessage("Unable to locate Data String", tempId);
				}
			} else if (key.endsWith("DATA_STRING")) {
				try {

					DataStream ds = null;
					IWorkflowItem wfi = wfSession.getParentCallWorkflow().getWfItemById(tempId);

					if (wfi instanceof GetData) {

						ds = wfSession.getInboundDataStreamMap().get(((GetData) wfi).getId());

					} else if (wfi instanceof SendData) {
						Map obDsMap = GeneralUtil.getDSMapFromWFItem(wfi, wfSession);
						ds = (DataStream) obDsMap.get(((SendData) wfi).getId());

					}

					if (ds != null) {

						returnString = ds.getAsString(wfSession.getEncoding(),
								BridgeGateController.getDataStringMaxSize());
					}

				} catch (Exception de) {
					Log.debug(getClass(), "Exception thrown: Unable to locate Data String " + de.getMessage());
					wfSession.appendErrorMessage("Unable to locate Data String", tempId);
				}
			} else {
				// Other names search the status containers and the tree of called and parent
				// workflows through getDataObjectFromCWF.
				obj = getDataObjectFromCWF(tempId, key);

				if (obj != null) {
					returnString = obj.toString();
				}
			}
		} else if (key.startsWith("ACCOUNT_DATA,")) {
			// The search starts at index 12, which is the comma right after ACCOUNT_DATA, so
			// "ACCOUNT_DATA,EMAIL" looks up "EMAIL".
			int idx = key.indexOf(",", 12);

			key = key.substring(idx + 1);

			obj = wfSession != null ? (Object) wfSession.getAccountData(key) : null;

			if (obj != null) {
				returnString = obj.toString();
			}
		} else if (key.startsWith("TP_DATA,")) {
			// Accepts both TP_DATA,partner,name and TP_DATA,name: "TP_DATA,tp1,CODE" gives partner
			// "tp1" and key "CODE", while "TP_DATA,CODE" gives partner "" and key "CODE".
			int idx = key.indexOf(",", 8);

			if (idx != -1) {
				tempId = key.substring(8, idx);
				idx++;
			} else {
				idx = 8;
				tempId = "";
			}
			key = key.substring(idx);

			if (wfSession != null) {
				obj = wfSession.getTradingPartnerInfo(tempId, key);

				if (obj != null) {
					returnString = obj.toString();
				}
			}
		} else if (key.startsWith("GLOBAL_DATA")) {
			// If no comma follows GLOBAL_DATA, start is -1 and the whole key is used; the lookup
			// key is trimmed.
			int start = key.indexOf(",", 11);
			key = key.substring(start + 1);

			obj = wfSession != null ? wfSession.getGlobalSessVarMap().get(key.trim()) : null;

			if (obj != null) {
				returnString = obj.toString();
			}
		} else if (key.startsWith("WF_VARIABLE,")) {
			// The empty start value is turned into null so the checks below can mean "not found
			// yet". The order is: workflow variable (exact, then trimmed), global workflow
			// variable (exact, then trimmed), a VariableItem of that name, and finally any session
			// variable whose key ends with the name.
			if (returnString != null && returnString.isEmpty()) {
				returnString = null;
			}

			key = key.substring(12);
			obj = wfSession != null ? wfSession.getWfVariableValue(key) : null;

			if (obj != null) {
				returnString = obj.toString();
			} else {
				obj = wfSession != null ? wfSession.getWfVariableValue(key.trim()) : null;

				if (obj != null) {
					returnString = obj.toString();
				}
			}

			if (returnString == null) {
				obj = wfSession != null ? wfSession.getGlobalWfVariableValue(key) : null;

				if (obj != null) {
					returnString = obj.toString();
				} else {
					obj = wfSession != null ? wfSession.getGlobalWfVariableValue(key.trim()) : null;

					if (obj != null) {
						returnString = obj.toString();
					}
				}
			}

			if (returnString == null && wfSession != null && wfSession.getWfItemByName(key) != null) {
				IWorkflowItem tempItem = wfSession.getWfItemByName(key);

				if (tempItem instanceof VariableItem) {
					StatusContainer sc = tempItem.getStatusContainer();

					if (sc != null) {
						obj = sc.getWfItemVariable(key);

						if (obj != null) {
							returnString = obj.toString();
						}
					}
				}
			}

			if (returnString == null && wfSession != null) {
				obj = wfSession.getSessionVarByEndsWith("", key, true);

				if (obj != null) {
					returnString = obj.toString();
				}
			}
		} else {
			// Plain names are searched in order: the item's session map, this adapter's map under
			// the composite key, an ends-with match of that composite key, this item's map by
			// plain key and by suffix, session-only variables, variables of the item matched by
			// suffix, and account info.
			if (returnString != null && returnString.isEmpty()) {
				returnString = null;
			}

			if (wfSession != null) {

				// The composite key uses the item's own SEQUENCE variable, or the session's file
				// sequence when the item has none, for example s1-4-FILE_NAME.
				String fileSeq = (String) wfSession.getWfItemVar(tempId, "SEQUENCE");

				if (fileSeq == null) {
					fileSeq = wfSession.getFileSequence();
				}

				obj = wfSession.getSessionVarMap(tempId).get(key);

				if (obj != null) {
					returnString = obj.toString();
				}

				if (returnString == null) {

					obj = wfSession.getSessionVarMap(wfItemId)
							.get(tempId + "-" + fileSeq + "-" + key);

					if (obj != null) {
						returnString = obj.toString();
					}
				}

				// Runs even when a value was already found, so a suffix match on the composite key
				// replaces any earlier result.
				obj = wfSession.getSessionVarByEndsWith(wfItemId,
						tempId + "-" + fileSeq + "-" + key);

				if (obj != null) {

					returnString = obj.toString();
				}

				// The remaining sources are tried only while nothing has been found; the suffix
				// match on the plain key is also tried when the value found is empty.
				if (returnString == null) {

					obj = wfSession.getSessionVarMap(wfItemId).get(key);

					if (obj != null) {
						returnString = obj.toString();
					}

					if (returnString == null || returnString.length() == 0) {
						obj = wfSession.getSessionVarByEndsWith(wfItemId, key, true);

						if (obj != null) {

							returnString = obj.toString();
						}
					}
				}

				// Session-only variables, item variables matched by suffix and account info values
				// come last, in that order.
				if (returnString == null) {
					obj = wfSession.getSessionOnlyVariable(key);

					if (obj != null) {
						returnString = obj.toString();
					}
				}

				if (returnString == null) {
					obj = wfSession.getItemVarByEndsWith(tempId, key);

					if (obj != null) {
						returnString = obj.toString();
					}
				}

				if (returnString == null && wfSession.getAccount() != null) {
					obj = wfSession.getAccount().getAcctInfoValueByKey(key);

					if (obj != null) {
						returnString = obj.toString();
					}
				}
			}
		}

		// Callers can rely on a non-null result; an unknown name yields "".
		if (returnString == null) {
			returnString = "";
		}

		return returnString;

	}

	public Object checkTheSessionForDataObject(WFSession theSession, String fieldId, String mapName) {
		// Searches one session for mapName under item fieldId. It tries the status container's
		// variables, then the item variable, then the key fieldId-seq-mapName.
		Object dataObject = null;
		if (wfSession != null) {
			StatusContainer sc = theSession.getStatusContainer(fieldId);

			dataObject = sc.getWfItemVariables().get(mapName);

			if (dataObject == null) {
				dataObject = theSession.getWfItemVar(fieldId, mapName);
			}

			if (dataObject == null) {

				dataObject = theSession.getWfItemVar(fieldId, fieldId + "-" + getSendEachRelationSeq() + "-" + mapName);
			}

			// Only ItemList and ElseItemList items may fall back to scanning every status
			// container of the workflow; the first container holding mapName wins.
			boolean allowMapNameLookup = false;

			IWorkflowItem wfi = theSession.getWorkflow().getWfItemById(fieldId);

			if (wfi instanceof ItemList || wfi instanceof ElseItemList) {
				allowMapNameLookup = true;
			}

			// The scan order is the order of getAllStatusContainers, so if two containers hold the
			// same name, the earlier one is returned.
			if (dataObject == null && allowMapNameLookup) {

				ArrayList scList = theSession.getWorkflow().getAllStatusContainers();

				for (Iterator scItr = scList.iterator(); scItr.hasNext();) {

					sc = (StatusContainer) scItr.next();

					dataObject = sc.getWfItemVariables().get(mapName);

					if (dataObject != null) {
						break;
					}
				}
			}
		}
		return dataObject;
	}

	public Object getDataObjectFromCWF(String fieldId, String mapName) {
		// Search order: this session's container for fieldId, then workflows called from this
		// session, then each parent in the call chain (with its other called workflows), then a
		// full session check on the last session the walk reached.
		Object dataObject = null;
		WFSession theSession = wfSession;
		StatusContainer sc = theSession.getStatusContainer(fieldId);

		dataObject = sc != null ? sc.getWfItemVariables().get(mapName) : null;

		// A missing status container is skipped here rather than failing, so the called-workflow
		// search still runs.
		if (dataObject == null) {
			dataObject = checkCalledWorkflows(theSession, null, fieldId, mapName);
		}

		if (dataObject == null) {

			// Walks up the call chain until a value is found, a parent has no session, or the top
			// is reached.
			Workflow parentCallWorkflow = theSession.getParentCallWorkflow();

			while (parentCallWorkflow != null) {
				if (parentCallWorkflow.getWfSession() == null) {
					break;
				}

				// The child just searched is excluded, so its subtree is not searched a second
				// time from the parent.
				dataObject = checkParentCalledWorkflow(parentCallWorkflow.getWfSession(), theSession.getWorkflow(),
						fieldId, mapName);

				if (dataObject != null) {
					break;
				}

				theSession = parentCallWorkflow.getWfSession();

				parentCallWorkflow = theSession.getParentCallWorkflow();
			}
		}

		// theSession now refers to the highest session the walk reached, which is checked with the
		// item-list fallback allowed.
		if (dataObject == null) {
			dataObject = checkTheSessionForDataObject(theSession, fieldId, mapName);
		}

		return dataObject;
	}

	public Object checkParentCalledWorkflow(WFSession parentCallWorkflowSession, Workflow excludeWorkflow, String fieldId,
			String mapName) {
		Object dataObject = null;

		dataObject = checkTheSessionForDataObject(parentCallWorkflowSession, fieldId, mapName);

		if (dataObject == null) {
			dataObject = checkCalledWorkflows(parentCallWorkflowSession, excludeWorkflow, fieldId, mapName);
		}

		return dataObject;
	}

	public Object checkCalledWorkflows(WFSession theSession, Workflow excludeWorkflow, String fieldId, String mapName) {
		// Depth-first search of the workflows called from theSession; the first match returns.
		Object dataObject = null;

		ArrayList wfList = theSession.getWorkflow().getAllCallWorkflows();

		// we have to iterate the list in case there is more than one workflow
		// that contains the field. The excluded workflow is skipped.
		for (Iterator itr = wfList.iterator(); itr.hasNext();) {
			Workflow wfItem = (Workflow) itr.next();

			// Null entries, workflows without a session and the excluded workflow are skipped; the
			// exclusion applies only at the top level, because the recursion below passes null.
			if (wfItem == null || (excludeWorkflow != null && wfItem.getId().equals(excludeWorkflow.getId()))) {
				continue;
			}

			if (wfItem.getWfSession() == null) {
				continue;
			}

			theSession = wfItem.getWfSession();

			dataObject = checkTheSessionForDataObject(theSession, fieldId, mapName);

			if (dataObject == null) {
				// Recursion continues into workflows called by this called workflow before moving
				// on to its siblings.
				dataObject = checkCalledWorkflows(theSession, null, fieldId, mapName);
			}

			if (dataObject != null) {
				break;
			}

		}

		return dataObject;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	private String getDateTimeString() {
		// Yields twelve digits; hh is the 12-hour hour field (01 to 12) and no AM/PM marker is
		// added.
		SimpleDateFormat df = new SimpleDateFormat();
		df.applyPattern("yyMMddhhmmss");
		return df.format(Calendar.getInstance().getTime());
	}

	@Override
	public void setAdapterAttributeMap(HashMap<String, Object> adapterMap) {
		// The caller's map is copied, so later changes to it do not reach the adapter; the values
		// themselves are shared.
		attributeMap = new HashMap(adapterMap);
	}

	@Override
	public HashMap<String, Object> getAdapterAttributeMap() {
		return attributeMap;
	}

	@Override
	public String getTemplateFile() {
		return templateFile;
	}

	@Override
	public void setInboundTemplate(InboundTemplate inboundTemplate) {
		this.inboundTemplate = inboundTemplate;
	}

	@Override
	public void setTemplateFile(String val) {
		templateFile = val;
	}

	@Override
	public String getDataLocation() {
		return dataLocation;
	}

	public void setDataLocation(String dl) {
		dataLocation = dl;
	}

	// override the clone method to clone the map.
	@Override
	public Object clone() {
		// Shallow clone: other fields are shared with the original, including lists, preDefMap and
		// the session.
		AdapterBase adapter = null;

		try {
			adapter = (AdapterBase) super.clone();
			// attributeMap gets its own copy, so a clone can merge predefined settings without
			// changing the original's map.
			adapter.setAdapterAttributeMap((HashMap) attributeMap.clone());
			adapter.setSession(wfSession);
		} catch (CloneNotSupportedException cnse) {
			Log.debug(getWfKey(), getClass(), LocalizedText.getLocalizedString("ERR_CLON_ADAPT_") + cnse.getMessage());
			cnse.printStackTrace();
		}

		return adapter;
	}

	@Override
	public void clear() {
		// Resets settings, file names, retry state and flags, and installs a fresh WFSession.
		// wfItem, wfItemId, predefined, preDefMap, fullFileName, sendEachRelationSeq and
		// hasPredefError keep their values.
		templateFile = "";
		inboundTemplate = null;
		attributeMap = new HashMap();
		dataCollector = null;
		name = "";
		dataLocation = "Data Location was not set for this adapter.";
		renameToFileName = "";
		fileName = "";
		syncLinkName = "";
		direction = "";
		hasMoreData = true;
		renameData = false;
		renameTo = null;
		archiveData = true;
		wfSession = new WFSession();
		numberOfOutstandingFiles = 0;
		retryCount = 0;
	}

	public String getRenameToFileName() {
		// A null stored by the setter is read back as "".
		if (renameToFileName == null) {
			renameToFileName = "";
		}
		return renameToFileName;
	}

	public void setRenameToFileName(String renameToFileName) {
		this.renameToFileName = renameToFileName;
	}

	@Override
	public String getFileLocation() {
		return (String) getAdapterAttributeMap().get("FILE_LOCATION");
	}

	@Override
	public String getFileName() {
		return fileName;
	}

	@Override
	public String getSyncLinkName() {
		return syncLinkName;
	}

	@Override
	public void setSyncLinkName(String syncLinkName) {
		this.syncLinkName = syncLinkName;
	}

	public void copyFile(InputStream is, OutputStream os) throws Exception {
		// Copies in one-mebibyte chunks until read returns -1. The streams are neither flushed nor
		// closed here; the caller owns them.
		byte bytes[] = new byte[1048576];
		int byteCount;

		while ((byteCount = is.read(bytes, 0, 1048576)) > -1) {

			os.write(bytes, 0, byteCount);
		}

	}

	public void copyFile(String fromFileName, OutputStream os) throws Exception {
		// Closes the input file it opened; the output stream stays open for the caller.
		try (FileInputStream io = new FileInputStream(fromFileName);) {
			copyFile(io, os);
		}

	}

	public void copyFile(String fromFileName, String toFileName) throws Exception {
		// Both files are opened here and closed when the copy ends, even when it fails.
		try (FileInputStream io = new FileInputStream(fromFileName);
				FileOutputStream fo = new FileOutputStream(toFileName);) {
			copyFile(io, fo);
		}
	}

	@Override
	public String getDirection() {
		return direction;
	}

	@Override
	public void setDirection(String direction) {
		this.direction = direction;
	}

	public boolean getArchiveData() {
		return archiveData;
	}

	public void setArchiveData(boolean archiveData) {
		this.archiveData = archiveData;
	}

	public boolean getRenameData() {
		return renameData;
	}

	public void setRenameData(boolean renameData) {
		this.renameData = renameData;
	}

	public String getRenameTo() {
		return renameTo;
	}

	public void setRenameTo(String renameTo) {
		this.renameTo = renameTo;
	}

	public String getArchiveFileName() {
		// Returns a path prefix. The folder is built from the transaction's account and workflow
		// group and the session's archive date; the caller appends a file name after the
		// timestamp.
		String archiveFileName = null;

		// The transaction's archive folder: account/workflow-group/archive date.
		Transaction trans = wfSession.getTransaction();
		String toDirName = FileUtil.makeFilePath(trans.getAccountName() + "/" + trans.getWorkflowGroupName()) + "/" + FileUtil.getArchiveDateString(wfSession.getArchiveDate());
		File toDir = new File(toDirName);
		// The folder is created on first use, so writers of the archive file do not need to create
		// it.
		if (!toDir.isDirectory()) {
			toDir.mkdirs();
		}

		String dateTime = getDateTimeString();

		// For example, the folder followed by the platform separator, the twelve-digit time and
		// "_", to which the caller appends a file name.
		archiveFileName = toDirName + File.separator + dateTime + "_";
		return archiveFileName;
	}

	public String getPredefined() {
		return predefined;
	}

	// Merges the predefined connection settings into the attribute map
	public HashMap initPredefinedSettings(String accountName, String predef, String dir) {

		// The ID attribute, or the workflow item's id, is used as the scope for expanding the
		// predefined name.
		String id = (String) attributeMap.get("ID");

		if (id == null) {
			id = wfItem.getId();
		}

		String predefinedRes = expandWithSessionVars(id, predef, "");

		// An empty or unchanged expansion keeps the previous name, but the settings lookup below
		// still runs whenever a name is set.
		if (Strings.isNullOrEmpty(predefinedRes) || predefinedRes.equals(predefined)) {
			// DO NOT FETCH
		} else {
			predefined = predefinedRes;

			// PREDEFINED is updated only when the map already has that entry; a missing entry is
			// not added.
			if (attributeMap.get("PREDEFINED") != null && !predefined.equals(attributeMap.get("PREDEFINED"))) {
				attributeMap.put("PREDEFINED", predefined);
			}
		}

		// The lookup uses the account and direction given. Local data connections are refreshed
		// first whenever a product type is set, so the lookup can see them.
		if (predefined != null) {

			if (BridgeGateController.getInstance().getProductType() != null) {
				refreshDataConnectionsLocal(accountName, predefined, dir); // populate
																			// cache
			}

			preDefMap = BridgeGateController.getInstance().getPredefinedSettings(accountName, predefined, dir);

			// No settings for the name adds error (3) to the workflow item and sets
			// hasPredefError, leaving attributeMap unchanged.
			if (preDefMap == null || preDefMap.size() == 0) {
				if (getWorkFlowItem() != null) {
					getWorkFlowItem()
							.appendErrorMessage(LocalizedText.encodeKey("ERR_ACCESS_PREDEFINED_CONN") + "(3) "
									+ "accountName:" + accountName + "PDC:" + predef + "Expanded PDC:" + predefined
									+ " predefinedRes:" + predefinedRes);

				}
				hasPredefError = true;

			} else {
				// Predefined values form the base and the adapter's own attributes overwrite them:
				// predefined PORT=21 with attribute PORT=2121 ends as 2121, and keys only the
				// predefined map holds are added.
				HashMap connAttribMap = preDefMap;
				connAttribMap.putAll(attributeMap); // paste existing ones over it
													// - eg. Tracking_LEVEL
				attributeMap = connAttribMap;
			}
		} else if (Strings.isNullOrEmpty(predef) || !Strings.isNullOrEmpty(predefinedRes)) {
		} else {
			if (getWorkFlowItem() != null) {
				getWorkFlowItem().appendErrorMessage(LocalizedText.encodeKey("ERR_ACCESS_PREDEFINED_CONN")
						+ "(4) " + "accountName:" + accountName + "PDC:" + predef + "Expanded PDC:" + predefined
						+ " predefinedRes:" + predefinedRes);

			}
			hasPredefError = true;
		}

		try {
			if (getWorkFlowItem() != null) {
				// parseBoolean treats anything other than "true" (ignoring case) as false. Only
				// GetData and SendData items take the flag; exceptions are printed and ignored.
				if (attributeMap.get("SYNCHRONOUS") != null) {
					if (getWorkFlowItem() instanceof GetData) {
						((GetData) getWorkFlowItem())
								.setSendSynchronousResponse(Boolean.parseBoolean((String) attributeMap.get("SYNCHRONOUS")));
					} else if (getWorkFlowItem() instanceof SendData) {
						((SendData) getWorkFlowItem()).setReceiveSynchronousResponse(
								Boolean.parseBoolean((String) attributeMap.get("SYNCHRONOUS")));
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return attributeMap;
	}

	// Merges the predefined connection settings into the attribute map
	public HashMap initPredefinedSettings(String predef, String dir) {

		// Same steps as the overload above, except that the account name comes from the session's
		// account, or is null without one; readFromAdapter and writeToAdapter use this overload,
		// and its messages are numbered (1) and (2).
		String id = (String) attributeMap.get("ID");

		if (id == null) {
			id = wfItem.getId();
		}

		String predefinedRes = expandWithSessionVars(id, predef, "");

		if (Strings.isNullOrEmpty(predefinedRes) || predefinedRes.equals(predefined)) {
			// DO NOT FETCH
		} else {
			predefined = predefinedRes;

			if (attributeMap.get("PREDEFINED") != null && !predefined.equals(attributeMap.get("PREDEFINED"))) {
				attributeMap.put("PREDEFINED", predefined);
			}
		}

		// accountName is read only when a predefined name is set, so message (2) always reports it
		// as null.
		String accountName = null;

		if (predefined != null) {
			if (wfSession.getAccount() != null) {
				accountName = wfSession.getAccount().getAccountName();
			}

			if (BridgeGateController.getInstance().getProductType() != null) {
				refreshDataConnectionsLocal(accountName, predefined, dir); // populate
																			// cache
			}

			preDefMap = BridgeGateController.getInstance().getPredefinedSettings(accountName, predefined, dir);

			if (preDefMap == null || preDefMap.size() == 0) {
				if (getWorkFlowItem() != null) {
					getWorkFlowItem()
							.appendErrorMessage(LocalizedText.encodeKey("ERR_ACCESS_PREDEFINED_CONN") + "(1) "
									+ "accountName:" + accountName + "PDC:" + predef + "Expanded PDC:" + predefined
									+ " predefinedRes:" + predefinedRes);

				}
				hasPredefError = true;

			} else {

				HashMap connAttribMap = preDefMap;
				connAttribMap.putAll(attributeMap); // paste existing ones over it
													// - eg. Tracking_LEVEL
				attributeMap = connAttribMap;
			}
		} else if (Strings.isNullOrEmpty(predef) || !Strings.isNullOrEmpty(predefinedRes)) {
		} else {
			if (getWorkFlowItem() != null) {
				getWorkFlowItem().appendErrorMessage(LocalizedText.encodeKey("ERR_ACCESS_PREDEFINED_CONN")
						+ "(2) " + "accountName:" + accountName + "PDC:" + predef + "Expanded PDC:" + predefined
						+ " predefinedRes:" + predefinedRes);

			}

			hasPredefError = true;
		}

		try {
			if (getWorkFlowItem() != null) {
				if (attributeMap.get("SYNCHRONOUS") != null) {
					if (getWorkFlowItem() instanceof GetData) {
						((GetData) getWorkFlowItem())
								.setSendSynchronousResponse(Boolean.parseBoolean((String) attributeMap.get("SYNCHRONOUS")));
					} else if (getWorkFlowItem() instanceof SendData) {
						((SendData) getWorkFlowItem()).setReceiveSynchronousResponse(
								Boolean.parseBoolean((String) attributeMap.get("SYNCHRONOUS")));
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return attributeMap;
	}

	public static void refreshDataConnectionsLocal(String accountName, String predefined, String dir) {

		// Only the STUDENT and PROFESSIONAL product types read DATA_CONNECTIONS from the client
		// preferences node; a failure is printed and does not stop the caller's lookup.
		try {
			if ((Lists.newArrayList("STUDENT", "PROFESSIONAL").contains(BridgeGateController.getInstance().getProductType()))) {

				Preferences prefs = Preferences.of("/bridgegate/client/4.0");

				String dataConnections = prefs.get("DATA_CONNECTIONS", null);

				refreshDataConnections(accountName, dataConnections);

			}
		}

		catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Each connection parsed from the preference text is registered with the controller under the
	 * account name.
	 */
	private static void refreshDataConnections(String accountName, String dataConnections) {
		new DataConnectionReader().parseDataConnections(dataConnections)
				.forEach(dc -> BridgeGateController.getInstance().setPredefinedSettings(accountName, dc));
	}

	@Override
	public String getFullFileName() {
		return fullFileName;
	}

	@Override
	public void setFullFileName(String newFullFileName) {
		fullFileName = newFullFileName;
	}

	@Override
	public StatusContainer getStatusContainer() {
		return statusContainer;
	}

	@Override
	public void setStatusContainer(StatusContainer container) {
		statusContainer = container;
	}

	public abstract ArrayList<String> getInboundSpecificKeys();

	public abstract ArrayList<String> getOutboundSpecificKeys();

	@Override
	public String getSendEachRelationSeq() {
		return sendEachRelationSeq;
	}

	public String getPreviousSendEachRelationSeq() {
		// "3" gives "2". "1", "0", negative values and non-numeric text are returned unchanged, so
		// the two lookups may then ask for the same key.
		try {
			long sendEach = Long.parseLong(sendEachRelationSeq);

			if (sendEach > 1) {
				return "" + (sendEach - 1);
			}
		} catch (Exception ee) {
		}

		return sendEachRelationSeq;
	}

	@Override
	public void setSendEachRelationSeq(String sendEachRelationSeq) {
		this.sendEachRelationSeq = sendEachRelationSeq;
	}

	@Override
	final public boolean writeToAdapter(DataStream dc) throws Exception {

		// Outbound predefined settings are merged into attributeMap before every write, so the
		// subclass sees them in its attributes.
		initPredefinedSettings((String) getAdapterAttributeMap().get("PREDEFINED"), "OUT");

		long start = Calendar.getInstance().getTimeInMillis();

		boolean status = false;
		try {
			status = writeDataToAdapter(dc);
		} finally {

			// The finally block records statistics even when the write throws, with success false.
			// Test workflows are skipped, and so is a data depot queue that reports itself
			// overloaded.
			if (wfSession.isLogAdapterDetailsForBAM() && !wfSession.isTestWorkflow()) {

				boolean dataDepotQueueOverloaded = DataDepotPersister.getInstance().isDataDepotQueueOverloaded();
				if (!dataDepotQueueOverloaded) {

					logAdapterData(start, status, Calendar.getInstance().getTimeInMillis(), "OUT");

				}
			}
		}

		return status;
	}

	private void logAdapterData(long start, boolean success, long end, String dir) {
		try {
			// Any failure here is logged and swallowed, so recording statistics never changes the
			// outcome of the read or write.
			loadDataDepotInformation();

			Transaction trans = getSession().getTransaction();
			
			String identifyingInfo = BridgeGateController.getIdentifyinginfo(trans, null);

			String adtType = this.getClass().getCanonicalName();
			
			// An account id of 0 is treated as an unknown account, and nothing is written for it.
			String accntId = Integer.toString(AdminPersister.getAccountIdByName(trans.getAccountName()));

			if (accntId != null && !accntId.isEmpty() && !"0".equalsIgnoreCase(accntId)) {
				Map<String, String> dataDepotFields = new HashMap<String, String>();

				dataDepotFields.put(adapterFieldMap.get("ADAPTER_TYPE_XREF"), adtType);

				dataDepotFields.put(adapterFieldMap.get("ACCOUNT_ID"), accntId);

				dataDepotFields.put(adapterFieldMap.get("WORKFLOW_NAME_XREF"),
						Integer.toString(WorkFlowPersister.getWFIdByName(trans.getAccountName(),
								trans.getWorkflowGroupName(), wfSession.getWorkflowName(), identifyingInfo)));

				dataDepotFields.put(adapterFieldMap.get("WORKFLOW_GROUP_XREF"),
						Integer.toString(BridgeGateController.getWFGroupIdByName(trans.getAccountName(),
								trans.getWorkflowGroupName(), identifyingInfo)));

				dataDepotFields.put(adapterFieldMap.get("NAME_XREF"),
						(getWorkFlowItem() != null ? getWorkFlowItem().getName() : ""));
				dataDepotFields.put(adapterFieldMap.get("DIRECTION"), dir);
				dataDepotFields.put(adapterFieldMap.get("RETRIES"), "" + getRetryCount());
				dataDepotFields.put(adapterFieldMap.get("TRANSFERTIME"), Long.toString(end - start));
				dataDepotFields.put(adapterFieldMap.get("SUCCESS"), success ? "1" : "0");

				dataDepotFields.put(adapterFieldMap.get("DATASIZE"),
						(String) wfSession.getWfItemVar(wfItem.getId(), "DATA_SIZE"));

				// error handler sends are not logged
				if (getWorkFlowItem() != null && (getWorkFlowItem() instanceof SendData)) {

					if (!((SendData) getWorkFlowItem()).isForErrorHandler()) {

						DataDepotPersister.getInstance().writeDataFields(trans.getTransactionId(),
								transporterDataDepotId, dataDepotFields);

					}

				} else {

					DataDepotPersister.getInstance().writeDataFields(trans.getTransactionId(), transporterDataDepotId,
							dataDepotFields);

				}
			}
		} catch (Exception ex) {
			Log.error(this.getClass(), " logAdapterData(, err) error logging Adapter data depot info", ex);
		}

	}

	/**
	 * Shared by all adapters and filled once by loadDataDepotInformation; while the depot cannot
	 * be found it stays null and the lookup is repeated on the next call.
	 */
	private static String transporterDataDepotId = null;

	/**
	 * Maps depot field names such as SUCCESS or TRANSFERTIME to their field ids; it is loaded once
	 * and never reloaded.
	 */
	private static HashMap<String, String> adapterFieldMap = null;

	private void loadDataDepotInformation() {
		// Looks up the "adapter" depot of the "admin" account.
		if (transporterDataDepotId == null) {
			DataDepotPersister ddp = DataDepotPersister.getInstance();
			DataDepot ddStats = ddp.getDataDepotByName("admin", "adapter");

			if (ddStats != null) {
				transporterDataDepotId = ddStats.getId();
			}
		}

		// The map is assigned before it is filled, so it counts as loaded even if reading the
		// fields throws.
		if (adapterFieldMap == null) {
			DataDepotPersister ddp = DataDepotPersister.getInstance();

			adapterFieldMap = new HashMap<String, String>();

			List<DataDepotField> ddFields = ddp.getDataDepotFields("admin", "adapter");

			Iterator<DataDepotField> fieldIterator = ddFields.iterator();

			while (fieldIterator.hasNext()) {
				DataDepotField field = fieldIterator.next();
				adapterFieldMap.put(field.getFieldName(), field.getId());
			}

		}
	}

	@Override
	public DataStream readFromAdapter() throws Exception {

		// Inbound predefined settings are merged before each read, as writeToAdapter does for
		// writes.
		initPredefinedSettings((String) getAdapterAttributeMap().get("PREDEFINED"), "IN");

		Transaction trans = wfSession.getTransaction();

		Log.debug(getWfKey(), getClass(), "Trans: " + trans.getTransactionId() + " readFromAdapter()");

		long start = Calendar.getInstance().getTimeInMillis();

		DataStream ds = null;
		try {
			ds = readDataFromAdapter();
		} finally {

			if (wfSession.isLogAdapterDetailsForBAM() && !wfSession.isTestWorkflow()) {

				boolean dataDepotQueueOverloaded = DataDepotPersister.getInstance().isDataDepotQueueOverloaded();

				if (!dataDepotQueueOverloaded) {

					// A read counts as successful when it returns a stream; a read that throws or
					// returns null is logged as a failure.
					logAdapterData(start, ds != null, 
							Calendar.getInstance().getTimeInMillis(), "IN");

				}
			}
		}

		return ds;
	}

	abstract public boolean writeDataToAdapter(DataStream dataStream) throws Exception;

	abstract public DataStream readDataFromAdapter() throws Exception;

	abstract public String getAdapterType();

	public boolean isHasPredefError() {
		return hasPredefError;
	}

	public void setHasPredefError(boolean hasPredefError) {
		this.hasPredefError = hasPredefError;
	}

	protected ArrayList inboundFieldList = new ArrayList(1);

	@Override
	public ArrayList getInboundFieldList() {
		return inboundFieldList;
	}

	@Override
	public void setInboundFieldList(ArrayList fieldList) {
		inboundFieldList = fieldList;
	}

	protected ArrayList outboundFieldList = new ArrayList(1);

	@Override
	public ArrayList getOutboundFieldList() {
		return outboundFieldList;
	}

	@Override
	public void setOutboundFieldList(ArrayList outboundFieldList) {
		this.outboundFieldList = outboundFieldList;
	}

	private List<WorkflowGroup> wfGroups;

	public List<WorkflowGroup> getWfGroups() {
		return wfGroups;
	}

	public void setWfGroups(List<WorkflowGroup> wfGroups) {
		this.wfGroups = wfGroups;
	}

	public FileProperties getFileNameOverride() {
		// Only the workflow's first GetData item reads or writes the session-level file-name
		// override and file listing; for other adapters the getters return null and the setters do
		// nothing.
		FileProperties override = null;
		GetData gd = wfSession.getWorkflow().getFirstGetData();
		if (gd != null && gd.getId().equals(wfItemId)) {
			override = wfSession.getFileNameOverride();
		}
		return override;
	}

	public void setFileNameOverride(FileProperties override) {
		GetData gd = wfSession.getWorkflow().getFirstGetData();
		if (gd != null && gd.getId().equals(wfItemId)) {
			wfSession.setFileNameOverride(override);
		}
	}

	public List getFileListing() {
		List fileListing = null;
		GetData gd = wfSession.getWorkflow().getFirstGetData();
		if (gd != null && gd.getId().equals(wfItemId)) {
			fileListing = wfSession.getFileListing();
		}
		return fileListing;
	}

	public void setFileListing(List fileListing) {
		GetData gd = wfSession.getWorkflow().getFirstGetData();
		if (gd != null && gd.getId().equals(wfItemId)) {
			// The session gets its own copy of the listing, so later changes to the caller's list
			// do not reach it.
			wfSession.setFileListing(new ArrayList(fileListing));
		}
	}

	@Override
	public boolean isTransactional() {
		return false;
	}

	@Override
	public ArrayList<FileProperties> refreshFileList() throws Exception {
		return new ArrayList<FileProperties>();
	}

	@Override
	public boolean hasDistributedProcessingEnabled() {
		return false;
	}

	@Override
	public String getWfKey() {
		// Without a session the key is "", so log calls made before setSession still work.
		String retVal = "";

		if (wfSession != null) {
			retVal = wfSession.getWorkflow().getWfKey();

		}

		return retVal;
	}

	public ArrayList<String> getHeaderValueKeys() {
		return new ArrayList<String>();
	}

	@Override
	public List<AdapterArg> getArgumentNames(String aDirection) {
		List<AdapterArg> argumentNames = new ArrayList<AdapterArg>();

		// The direction is compared without regard to case; any value other than IN selects the
		// outbound names, and a null direction throws.
		if ("IN".equals(aDirection.toUpperCase())) {
			argumentNames = getInboundArgumentNames();
		} else {
			argumentNames = getOutboundArgumentNames();
		}

		return argumentNames;
	}

	@Override
	public List<AdapterArg> getInboundArgumentNames() {
		return new ArrayList<AdapterArg>();
	}

	@Override
	public List<AdapterArg> getOutboundArgumentNames() {
		return new ArrayList<AdapterArg>();
	}

	@Override
	public Map<String, String> setPDCProperty(Map<String, String> props, String direction, String formKey,
			String formValue, HttpServletRequest request) {
		// Default implementation returns the properties unchanged; adapters with connection-form
		// fields override it.
		return props;

	}

	@Override
	public String deleteFromAdapter(String files) {
		// Default implementations of delete and view return a fixed message instead of acting;
		// adapters that support these operations override them.
		String retVal = "";

		try {
			retVal = "Delete Not Supported.";
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return retVal;
	}

	@Override
	public String peekFromAdapter(String fileName, String filePath) {
		String retVal = "";

		try {
			retVal = "View Not Supported.";
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return retVal;
	}

}
