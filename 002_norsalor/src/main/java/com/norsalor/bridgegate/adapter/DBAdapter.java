/*
 * Connects a workflow item to a database over JDBC, either as an inbound source or as an outbound
 * sink. On the inbound side, readDataFromAdapter resolves predefined settings and opens one
 * connection through initConnection, then wraps it in a DataCollector that it returns inside a
 * DataStream. On the outbound side, writeDataToAdapter reads the thread count and transaction mode
 * from the attribute map and runs that many DbWriter tasks in a WorkerGroup over one shared
 * DataCollectorProtector. It then closes every writer with a single success flag and sums their
 * counts into session variables through recordProcessingStatus. The attribute map is rewritten
 * along the way (expanded credentials, ACCOUNT, DIRECTION), and a writer cached in the session
 * under a predefined name can hand its connection to the first thread. The class also builds the
 * configuration form arguments and offers a standalone testConnection.
 */
package com.norsalor.bridgegate.adapter;

import com.google.common.base.Strings;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.DataCollector;
import com.norsalor.bridgegate.DataCollectorProtector;
import com.norsalor.bridgegate.DataStream;
import com.norsalor.bridgegate.db.DBPool;
import com.norsalor.bridgegate.db.DBUtils;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.EncodeableMessage;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.threadqueue.WorkerGroup;
import com.norsalor.bridgegate.workflow.Translate;
import com.norsalor.charset.CustomCharMapping;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * DBAdapter reads from and writes to databases over JDBC
 */
public class DBAdapter extends AdapterBase implements IAdapter {
	private static final long serialVersionUID = 1L;
	/**
	 * Opened by initConnection only for the "IN" direction. It is transient, so it is not
	 * serialized with the adapter. closeDataCollector clears it.
	 */
	private transient Connection connection = null;
	/**
	 * Filled by initConnection for "IN" from encoded keys, the predefined name and the JDBC URL.
	 * readDataFromAdapter then appends it to the workflow item's status.
	 */
	private String connectionStatusString = "";
	/**
	 * Counts SQL errors reported by recordProcessingStatus on this instance. It persists across
	 * calls, so the error limit applies to the running total, not to one write.
	 */
	private int errorCntr = 0;
	/**
	 * True only when the item carries at least one of its own connection settings and no
	 * PREDEFINED name. It decides whether a session-cached writer may be reused.
	 */
	private boolean hasDBConnParams;
	/**
	 * Sorted list of database type names, filled lazily on first use and shared by all instances.
	 */
	private static String[] databaseTypeList = null;

	public static final int DEFAULT_MAX_DB_THREADS = 1;

	public DBAdapter() {
	}

	@Override
	public void setAdapterAttributeMap(HashMap adapterMap) {
		super.setAdapterAttributeMap(adapterMap);
		if(attributeMap == null) {
			this.hasDBConnParams = false;
		}
		else {
			this.hasDBConnParams = (mapHasValue(attributeMap, "DATABASE_TYPE") 
				|| mapHasValue(attributeMap, "JDBCURL")
				|| mapHasValue(attributeMap, "USERNAME")
				|| mapHasValue(attributeMap, "PASSWORD")
				|| mapHasValue(attributeMap, "TRANSACTION_TYPE")
				|| mapHasValue(attributeMap, "DB_WRITE_THREADS"))
					&& !mapHasValue(attributeMap, "PREDEFINED");
		}
	}
	
	/**
	 * A key counts as set only when it maps to a non-empty string. Values are cast to String, so
	 * the map must hold strings under these keys.
	 */
	private boolean mapHasValue(Map map, String key) {
		boolean hasValue = false;
		if(map.containsKey(key) && !Strings.isNullOrEmpty((String)map.get(key))) {
			hasValue = true;
		}
		return hasValue;
	}
	
	public boolean getHasDBConnParams() {
		return this.hasDBConnParams;
	}
	
	/**
	 * initializes the connection with database adapter data
	 * 
	 * @param dir
	 */
	protected void initConnection(String dir) throws Exception {
		// Declared outside the try so the error message can include whatever URL was reached. It
		// stays empty if the failure happens before expansion.
		String jdbcUrl = "";
		try {			
			DBPool.createInstance();
			// first check whether predefined exists
			if (predefined != null) {
				// copy all predefined properties
				if (this.preDefMap != null) {
					// The item's own attributes are written over the predefined ones, so a key
					// present in both keeps the item's value. The merged map then becomes
					// attributeMap.
					this.preDefMap.putAll(this.attributeMap);
					this.attributeMap = preDefMap;
				}
				// these are not required
				this.attributeMap.remove("MAXCONN");
				this.attributeMap.remove("IDLETIME");
				this.attributeMap.remove("CHECKOUTTIME");
				this.attributeMap.remove("DRIVER");
			}
			// log the account and direction
			if (wfSession.getAccount() != null) {
				// ACCOUNT and DIRECTION are added only when the session has an account. They
				// travel in the same map that is passed to DBPool.getConnection.
				attributeMap.put("ACCOUNT", wfSession.getAccount()
						.getAccountName());
				attributeMap.put("DIRECTION", dir);
			}
			String id = (String) attributeMap.get("ID");
			// Each of the three values is expanded with session variables, keyed by the item ID,
			// before it is used.
			jdbcUrl = expandWithSessionVars(id, (String) attributeMap
					.get("JDBCURL"), "JDBCURL");
			String userName = expandWithSessionVars(id, (String) attributeMap
					.get("USERNAME"), "USERNAME");
			String password = expandWithSessionVars(id, (String) attributeMap
					.get("PASSWORD"), "PASSWORD");
			// remove any quotes in URL/user name/password
			if (jdbcUrl != null) {
				// Every single and double quote is removed, e.g. 'jdbc:x' becomes jdbc:x. The same
				// rule applies to the user name and the password.
				jdbcUrl = jdbcUrl.replaceAll("'|\"", "");
			}
			if (userName != null) {
				userName = userName.replaceAll("'|\"", "");
			}
			if (password != null) {
				password = password.replaceAll("'|\"", "");
			}
			// Written back so DBPool and readDataFromAdapter see the cleaned values. A null result
			// is stored as null.
			attributeMap.put("JDBCURL", jdbcUrl);
			attributeMap.put("USERNAME", userName);
			attributeMap.put("PASSWORD", password);

			DBPool.processVendorAttributeFixes(attributeMap);

			// Only the inbound direction opens a connection here. The outbound path gets its
			// connections through DbWriter or through the check in writeDataToAdapter.
			if ("IN".equals(dir)) {
				connection = DBPool.getConnection(attributeMap);
				// The status starts with "PREDEFINED_CONNECTION=<name>, " when a predefined
				// connection is used. It continues with the JDBCURL key and then either the URL or
				// a not-found marker.
				connectionStatusString = (this.predefined != null ? LocalizedText
						.encodeKey("PREDEFINED_CONNECTION")
						+ "="
						+ this.predefined + ", "
						: "");
				connectionStatusString += LocalizedText.encodeKey("JDBCURL");
				if (attributeMap.get("JDBCURL") == null) {
					connectionStatusString += LocalizedText
							.encodeKey("_FRG_NOT_FOUND");
				} else {
					connectionStatusString += attributeMap.get("JDBCURL");
				}
			}
			return;
		} catch (Exception e) {
			// Any failure, including one from getConnection, is rethrown as a BridgeGateException.
			// Its text is the formatted connection error, the URL, and the message passed through
			// removeMySQLTrace.
			throw new BridgeGateException(DBUtils.formatErrorText(wfSession,
					"ERR_SQL_CONN_")
					+ jdbcUrl+" "+GeneralUtil.removeMySQLTrace(e.getMessage()));
		}
	}

	/*
	 * (non-Javadoc) return an arraylist of session variables to be used e.g. in
	 * expressions/forwards when adapter is an inbound adapter. example - type
	 *=database to get all queries records variable
	 */
	@Override
	public ArrayList getInboundLocalizedSessionVars() {
		// Inbound use exposes no session variables, so the list is empty.
		return new ArrayList(3);
	}

	/*
	 * (non-Javadoc) return an arraylist of session variables to be used e.g. in
	 * expressions/forwards when this adapter is an outbound adapter. example -
	 * type=FILE will contain o.rowindex,ab.rowindex etc
	 */
	@Override
	public ArrayList getOutboundLocalizedSessionVars() {
		// Outbound use exposes the localized names of the insert and update counts.
		ArrayList list = new ArrayList(3);
		list.add(LocalizedText.getLocalizedString("INSERT_COUNT"));
		list.add(LocalizedText.getLocalizedString("UPDATE_COUNT"));
		return list;
	}
	
	@Override
	public String getInboundCoreSessionVar(String varName) {
		// Maps a localized count name back to its core key. Any other name is returned unchanged.
		String coreVal = varName;
		if (varName.equals(LocalizedText.getLocalizedString("INSERT_COUNT")) )
			coreVal = "INSERT_COUNT";
		else
		if (varName.equals(LocalizedText.getLocalizedString("UPDATE_COUNT")) )
			coreVal = "UPDATE_COUNT";
		return coreVal;
	}
	
	@Override
	public String getOutboundCoreSessionVar(String varName) {
		String coreVal = varName;
		if (varName.equals(LocalizedText.getLocalizedString("INSERT_COUNT")) )
			coreVal = "INSERT_COUNT";
		else
		if (varName.equals(LocalizedText.getLocalizedString("UPDATE_COUNT")) )
			coreVal = "UPDATE_COUNT";
		return coreVal;
	}

	@Override
	public String getInboundLocalizedSessionVar(String varName) {
		// Reverse mapping from core key to localized name. Unknown keys pass through unchanged.
		String locVal = varName;
		if (varName.equals("INSERT_COUNT") )
			locVal = LocalizedText.getLocalizedString("INSERT_COUNT");
		else
		if (varName.equals("UPDATE_COUNT") )
			locVal = LocalizedText.getLocalizedString("UPDATE_COUNT");
		return locVal;
	}
	
	@Override
	public HashMap getDefaultSessionVarValues() {
		// Both counts start as the string "0", the same string form that recordProcessingStatus
		// writes.
		HashMap map = new HashMap();
		map.put("INSERT_COUNT", "0");
		map.put("UPDATE_COUNT", "0");
		return map;
	}

	@Override
	public String getOutboundLocalizedSessionVar(String varName) {
		String locVal = varName;
		if (varName.equals("INSERT_COUNT") )
			locVal = LocalizedText.getLocalizedString("INSERT_COUNT");
		else
		if (varName.equals("UPDATE_COUNT") )
			locVal = LocalizedText.getLocalizedString("UPDATE_COUNT");
		return locVal;
	}

	
	@Override
	public DataStream readDataFromAdapter() throws Exception {
		// get variables common to all database adapters
		predefined = (String) attributeMap.get("PREDEFINED");
		// get details of predefined connection if specified
		initPredefinedSettings(predefined, "IN");
		// now connect to db
		initConnection("IN");

		// By this point initConnection has stored the expanded, quote-stripped URL, and that value
		// is recorded as the item's CONNECTIONSTRING.
		String jdbcURL = (String) attributeMap.get("JDBCURL");
		wfSession
				.addWfItemVar(wfItem.getId(), "CONNECTIONSTRING", jdbcURL);
		// One read returns the whole result, so no further reads are requested.
		setHasMoreData(false); // no more data
		// The collector wraps the connection opened in initConnection. closeDataCollector later
		// closes it through the collector.
		dataCollector = new DataCollector(connection);
		getWorkFlowItem().appendStatusMessage(connectionStatusString);
		return new DataStream(dataCollector, attributeMap);
	}

	@Override
	public void closeDataCollector(boolean status) {
		// When a collector exists, closing it stands in for closing the connection, so the field
		// is only nulled. A connection without a collector is closed directly, and any error is
		// logged.
		if (dataCollector != null) {
			dataCollector.close();
			dataCollector = null;
			this.connection = null;
		}
		if (this.connection != null) {
			try {
				this.connection.close();
			} catch (Exception e) {
				Log.exception(getWfKey(), this.getClass(), e);
			}
			this.connection = null;
		}
	}

	/**
	 * Follows one of two paths. In real-time mode the records were already written during
	 * transformation, so it only reports the stored status and closes any cached predefined
	 * writer. Otherwise it connects, runs the writer threads over the stream and records the
	 * counts. Both paths return true; failures surface as exceptions or as error messages.
	 */
	@Override
	public boolean writeDataToAdapter(DataStream dc) throws Exception {
		// check whether records are processed in real time
		if("true".equalsIgnoreCase((String)attributeMap.get("PROCESS_RECORD_REAL_TIME"))){
			// check if record processing status was calculated
			Object status = wfSession.findFromOutboundConditionMap(wfItemId, Strings.nullToEmpty((String) this.getAdapterAttributeMap().get("ID")),"REC_PROC_STATUS");
			// The status is looked up in the outbound condition map under this adapter's ID. A
			// missing or empty value is reported with the SQL_IN_TRANS text instead.
			if (status != null && !Strings.isNullOrEmpty(status.toString()) ) {
				// set the processing status
				 getWorkFlowItem().appendStatusMessage(status.toString());
			}else{
				// indicate failure to process
				 getWorkFlowItem().appendStatusMessage(LocalizedText.getLocalizedString("SQL_IN_TRANS"));
			}
			// transform has completed, force a commit if this was a predefined item
			String preDefName = (String) attributeMap.get("PREDEFINED");
			// A cached writer applies only when PREDEFINED is non-empty and the item has no
			// connection settings of its own.
			boolean usePreDef = (preDefName != null && preDefName.length() > 0);
			usePreDef = usePreDef && !hasDBConnParams;
			if (usePreDef) {
				DbWriter cachedWriter = wfSession.getDbWriterConnection(preDefName);
				if (cachedWriter != null) {
					// The session entry is cleared first so the writer cannot be taken again.
					// success is true only when the writer's error list is empty, and those errors
					// are copied to the item before closing.
					wfSession.setDbWriterConnection(preDefName, null);
					boolean success = (cachedWriter.getErrorList().size() == 0);
					getWorkFlowItem().appendErrorMessages(cachedWriter.getErrorList());
					cachedWriter.closeConnection(success);
				}
			}
			return true;
		}
		// get variables common to all database adapters
		predefined = (String) attributeMap.get("PREDEFINED");
		// get details of predefined connection if specified
		initPredefinedSettings(predefined, "OUT");
		// now connect to db
		initConnection("OUT");
		// Falls back to the workflow item ID when the ID attribute is missing. The chosen ID is
		// used to expand the URL that is recorded as CONNECTIONSTRING.
		String id = (String) attributeMap.get("ID");
		if (id == null) {
			id = wfItem.getId();
		}
		String jdbcURL = expandWithSessionVars(id, (String) attributeMap
				.get("JDBCURL"), "JDBCURL");
		wfSession
				.addWfItemVar(wfItem.getId(), "CONNECTIONSTRING", jdbcURL);

		// A missing or empty ENCODING falls back to the controller's default, and no custom
		// character mapping is passed.
		String encoding = (String) attributeMap.get("ENCODING");
		if (encoding == null || encoding.equals("")) {
			encoding = BridgeGateController.getDefaultEncoding();
		}
		DataCollector collector = dc.getDataCollector(
				encoding, (CustomCharMapping) null);
		collector.setWFSession(wfSession);

		// read the number of DB threads 
		int numThreads = DEFAULT_MAX_DB_THREADS;
		// Example: "4" gives four writers, while a non-numeric value such as "abc", or a missing
		// one, falls back to 1.
		String numThreadsStr = (String) attributeMap.get("DB_WRITE_THREADS");
		if (numThreadsStr != null && !numThreadsStr.isEmpty()) {
			try {
				numThreads = Integer.parseInt(numThreadsStr);
			} catch (Exception e) {
				numThreads = DEFAULT_MAX_DB_THREADS;
			}
		} else {
			numThreads = DEFAULT_MAX_DB_THREADS;
		}
		boolean oneTrans = false;
		boolean stopOnErr = false;

		// Prefixing "" turns a null TRANSACTION_TYPE into "null". A missing value and AUTO_COMMIT
		// therefore both leave the two flags false, SINGLE sets only oneTrans, and SINGLE_NO_ERR
		// sets both.
		String transType = "" + (String) attributeMap.get("TRANSACTION_TYPE");
		if (transType.equals("SINGLE")) { // single commit regardless of error
			oneTrans = true;
		} else if (transType.equals("SINGLE_NO_ERR")) { // single commit, stop on
														// error
			oneTrans = true;
			stopOnErr = true;
		}

		Log.debug(getWfKey(), this.getClass(), "<DBAdapter> Creating WorkerGroup with " + numThreads + " threads");
		// The group is started before any work is added. Every exit from here on must call
		// finishedAddingWork and then waitUntilFinished, as the catch block below does.
		WorkerGroup writers = new WorkerGroup(numThreads, "DBAdapter");
		writers.start();
		DbWriter[] dbWriters = new DbWriter[numThreads];
		// A single protector wraps the collector, and every writer receives the same one.
		DataCollectorProtector dcp = new DataCollectorProtector(collector);

		if (wfSession.getAccount() != null) {
			// log the account and direction
			attributeMap.put("ACCOUNT", wfSession.getAccount()
					.getAccountName());
			attributeMap.put("DIRECTION", "OUT");
		}

		// retrieve a shared db connection if a predefined connection name has
		// been specified
		DbWriter cachedWriter = null;
		String preDefName = (String) attributeMap.get("PREDEFINED");
		boolean usePreDef = (preDefName != null && preDefName.length() > 0);
		usePreDef = usePreDef && !hasDBConnParams;
		if (usePreDef) {
			// The cached writer is taken out of the session so that only this run holds it.
			cachedWriter = wfSession.getDbWriterConnection(preDefName);
			wfSession.setDbWriterConnection(preDefName, null); // clear cached writer
		}
		// Without a cached writer, a connection is opened and closed at once. Bad settings
		// therefore throw here, after the worker group has been shut down, and before any writer
		// is created.
		if (cachedWriter == null) {
			DBPool.createInstance();
			Connection connTmp = null;
			try {
				connTmp = DBPool.getConnection(attributeMap);
			} catch (Exception e) {
				writers.finishedAddingWork();
				writers.waitUntilFinished();
				throw e;
			} finally {
				if (connTmp != null) {
					connTmp.close();
				}
			}
		}

		// A synchronized wrapper is used because every writer task receives this same list.
		List errorList = Collections.synchronizedList(new ArrayList(1));
		for (int x = 0; x < numThreads; x++) {
			DbWriter dbWriter; 
			// The first writer takes over the cached writer's connection and its error list, and
			// clearConnection detaches the connection from the cached writer. Because errorList is
			// reassigned, later writers share that list too. Example: with 3 threads, writer 0
			// reuses the connection and writers 1 and 2 get null.
			if (x == 0 && cachedWriter != null) {
				errorList = Collections.synchronizedList(cachedWriter.getErrorList());
				dbWriter = new DbWriter(errorList, attributeMap, dcp, oneTrans,
						stopOnErr, cachedWriter.getConnection());
				cachedWriter.clearConnection();
				cachedWriter = null;
			}
			else {
				dbWriter = new DbWriter(errorList, attributeMap, dcp, oneTrans,
						stopOnErr, null);
			}
			dbWriters[x] = dbWriter;
			writers.addWork(dbWriter);
		}

		// Ends the work and blocks until all tasks finish, so the error list and counts are final
		// before the connections are closed.
		writers.finishedAddingWork();
		writers.waitUntilFinished();
		// One flag covers all writers: an error from any thread passes false to every
		// closeConnection.
		boolean success = (errorList.size() == 0);
		for (int i = 0; i < numThreads; i++) {
			dbWriters[i].closeConnection(success);
		}
		
		int insertCount = 0;
		int updateCount = 0;
		int deleteCount = 0;
		int unchangeCount = 0;
		int ignoredCount = 0;
		for (int i = 0; i < numThreads; i++) {
			insertCount += dbWriters[i].getInsertCount();
			updateCount += dbWriters[i].getUpdateCount();
			deleteCount += dbWriters[i].getDeleteCount();
			unchangeCount += dbWriters[i].getUnchangedCount();
			ignoredCount += dbWriters[i].getIgnoredCount();
		}
		

		// The leading total is insert + update + delete + unchanged, and ignored records are shown
		// separately. Example: 5 inserts, 2 updates, 1 unchanged and 3 ignored give 8.
		getWorkFlowItem()
				.appendStatusMessage(
						(insertCount + updateCount + deleteCount + unchangeCount) +
								LocalizedText.encodeKey("_MSG_SQL_SNT_DB_")
								+ " "
								+ LocalizedText.encodeKey("RECORDS_INSERTED")
								+ insertCount
								+ " "
								+ LocalizedText.encodeKey("RECORDS_UPDATED")
								+ updateCount
								+ " "
								+ LocalizedText.encodeKey("RECORDS_DELETED")
								+ deleteCount+ " "
								+ LocalizedText.encodeKey("RECORDS_UNCHANGED")
								+ unchangeCount + " "
								+ LocalizedText.encodeKey("RECORDS_IGNORED")
								+ ignoredCount
								);

		recordProcessingStatus(insertCount, updateCount, deleteCount,
				unchangeCount, errorList, ignoredCount);
		return true;
	}

	/**
	 * record the processing
	 */
	public void recordProcessingStatus(int insertCount, int updateCount, int deleteCount,
			int unchangeCount, List errorList, int ignoredCount) {
		// The insert, update and delete counts are added to the values already stored for this
		// item, so repeated calls accumulate. Unchanged and ignored counts are overwritten.
		// Unparsable stored values are skipped. Example: a stored INSERT_COUNT of "10" plus 5 new
		// inserts stores "15".
		String wfId = this.getWorkFlowItem().getId();
		// add the counts already stored for this workflow item
		String icnt = (String) wfSession.getWfItemVar(wfId, "INSERT_COUNT");
		if (icnt != null && !icnt.isEmpty()) {
			try {
				int i = Integer.parseInt(icnt);
				insertCount += i;
			} catch (Exception e) {
			}
		}
		String ucnt = (String) wfSession.getWfItemVar(wfId, "UPDATE_COUNT");
		if (ucnt != null && !ucnt.isEmpty()) {
			try {
				int i = Integer.parseInt(ucnt);
				updateCount += i;
			} catch (Exception e) {
			}
		}
		String dcnt = (String) wfSession.getWfItemVar(wfId, "DELETE_COUNT");
		if (dcnt != null && !dcnt.isEmpty()) {
			try {
				int i = Integer.parseInt(dcnt);
				deleteCount += i;
			} catch (Exception e) {
			}
		}
	
		
		wfSession.addWfItemVar(wfId, "INSERT_COUNT", ""+insertCount);
		wfSession.addWfItemVar(wfId, "UNCHANGED_COUNT", ""+unchangeCount);
		wfSession.addWfItemVar(wfId, "UPDATE_COUNT", ""+updateCount);
		wfSession.addWfItemVar(wfId, "DELETE_COUNT", ""+deleteCount);
		wfSession.addWfItemVar(wfId, "IGNORED_COUNT", ""+ignoredCount);

		// Errors are reported only while errorCntr is below the limit. Example: with a limit of 3
		// and 5 errors, the first 3 are appended and the counter stops at 3. A later call then
		// reports none.
		for (Iterator itr = errorList.iterator(); itr.hasNext()
				&& errorCntr < BridgeGateController.getMaxSqlErrors();) {
			BridgeGateException bge= new BridgeGateException((String) itr.next());
			getWorkFlowItem().appendErrorMessage(bge);
			// report DB errors while transforming data realtime at the outbound
			// adapter because translate does not know the objects for the outbound adapter
			if("true".equalsIgnoreCase((String)attributeMap.get("PROCESS_RECORD_REAL_TIME"))){
				try{
					//find the translate to send the errors
					if(wfSession != null){
						Translate translate = wfSession.getTranslateByOutboundConditionWithOutboundId(Strings.nullToEmpty((String) this.getAdapterAttributeMap().get("ID")), wfSession.getWorkflow().getItemList());
						if(translate != null){
							translate.appendErrorMessage(bge,true);
						}
					}
			    }catch(Exception ex){
						// This error do not have any effect to current message, just print to server log
					Log.debug(getClass()
								,(" recordProcessingStatus() error calling wfSession.getTranslateByOutboundConditionWithOutboundId() :")
								,ex );
				}
			}
			errorCntr++;
		}
		// Any error reported so far, in this call or an earlier one, marks the item
		// PROCESSING_ERRORS.
		if (errorCntr > 0) {
			getWorkFlowItem()
					.setStatus("PROCESSING_ERRORS");
		}
		// exceeded maximum sql exceptions - stop with error encountered
		// message.
		if (errorCntr > BridgeGateController.getMaxSqlErrors() - 1) {
			// Reached once errorCntr is at least the limit. With a limit of 3 and a counter of 3,
			// a limit message carrying 3 is appended, and it is appended again on every later
			// call.
			EncodeableMessage maxSQLErrMsg = new EncodeableMessage(
					"ERR_SQL_EXCPT_LIMIT");
			maxSQLErrMsg.addArgument("" + BridgeGateController.getMaxSqlErrors());

			BridgeGateException bge = new BridgeGateException(LocalizedText.encodeMessage(maxSQLErrMsg));
			getWorkFlowItem()
					.appendErrorMessage(bge);
		}
	}

	@Override
	public String getAdapterType() {
		// Type name returned to the framework for this adapter.
		return "DATABASE";
	}

	@Override
	public ArrayList getInboundSpecificKeys() {
		// The inbound keys are the connection settings only; the outbound list below adds the
		// transaction type and thread count.
		ArrayList retVal = new ArrayList();
		retVal.add("DATABASE_TYPE");
		retVal.add("JDBCURL");
		retVal.add("USERNAME");
		retVal.add("PASSWORD");
		return retVal;
	}

	@Override
	public ArrayList getOutboundSpecificKeys() {
		ArrayList retVal = new ArrayList();
		retVal.add("DATABASE_TYPE");
		retVal.add("JDBCURL");
		retVal.add("USERNAME");
		retVal.add("PASSWORD");
		retVal.add("TRANSACTION_TYPE");
		retVal.add("DB_WRITE_THREADS");
		return retVal;
	}

	@Override
	public boolean commit() {
		// commit, rollback and finalizeAction all return false. The transaction mode is instead
		// passed to each DbWriter in writeDataToAdapter.
		return false;
	}

	@Override
	public boolean rollback() {
		return false;
	}

	@Override
	public boolean finalizeAction() {
		return false;
	}

	@Override
	public List<AdapterArg> getInboundArgumentNames() {
		List<AdapterArg> inboundArgumentNames = new ArrayList<AdapterArg>();
		// The database type select is filled from getDatabaseTypes, and changing it triggers the
		// page's updateJdbcUrl script.
		inboundArgumentNames.add(new AdapterArg("SELECT", LocalizedText
				.getLocalizedString("LBL_DB_TYPE"), "DATABASE_TYPE",
				getDatabaseTypes(), new String[] { "Database Vendor" },
				new String[] { "" }, "",
				" onchange='updateJdbcUrl();' "));
		inboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText
				.getLocalizedString("LBL_JDBC_URL"), "JDBCURL",
				new String[] { "JDBCURL" }, new String[] { "" }, "",
				" style=\"width:300px\" "));
		inboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText
				.getLocalizedString("LBL_USERNAME"), "USERNAME",
				new String[] { "USERNAME" }, new String[] { "" }, "", ""));
		inboundArgumentNames.add(new AdapterArg("PASSWORD", LocalizedText
				.getLocalizedString("LBL_PASSWORD"), "PASSWORD",
				new String[] { "PASSWORD" }, new String[] { "" }, "", ""));
		return inboundArgumentNames;
	}

	@Override
	public List<AdapterArg> getOutboundArgumentNames() {
		List<AdapterArg> outboundArgumentNames = new ArrayList<AdapterArg>();

		outboundArgumentNames.add(new AdapterArg("SELECT", LocalizedText
				.getLocalizedString("LBL_DB_TYPE"), "DATABASE_TYPE",
				getDatabaseTypes(), new String[] { "Database Vendor" },
				new String[] { "" }, "",
				" onchange='updateJdbcUrl();' "));
		outboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText
				.getLocalizedString("LBL_JDBC_URL"), "JDBCURL",
				new String[] { "JDBCURL" }, new String[] { "" }, "",
				" style=\"width:300px\" "));
		outboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText
				.getLocalizedString("LBL_USERNAME"), "USERNAME",
				new String[] { "USERNAME" }, new String[] { "" }, "", ""));
		outboundArgumentNames.add(new AdapterArg("PASSWORD", LocalizedText
				.getLocalizedString("LBL_PASSWORD"), "PASSWORD",
				new String[] { "PASSWORD" }, new String[] { "" }, "", ""));
		// Each localized radio label maps to a stored value of AUTO_COMMIT, SINGLE or
		// SINGLE_NO_ERR. Auto commit is the default.
		outboundArgumentNames
				.add(new AdapterArg("RADIO", " ", "TRANSACTION_TYPE",

						new String[] {
								LocalizedText
										.getLocalizedString("LBL_AUTO_COMMIT"),
								LocalizedText
										.getLocalizedString("LBL_COMMIT_REGARLESS_OF_ERRORS"),
								LocalizedText
										.getLocalizedString("LBL_COMMIT_NO_ERRORS")

						},
						new AdapterArg.OptionArg[] {

								new AdapterArg().new OptionArg(
										LocalizedText
												.getLocalizedString("LBL_AUTO_COMMIT"),
										new String[] { "TRANSACTION_TYPE" },
										new String[] { "AUTO_COMMIT" }),
								new AdapterArg().new OptionArg(
										LocalizedText
												.getLocalizedString("LBL_COMMIT_REGARLESS_OF_ERRORS"),
												new String[] { "TRANSACTION_TYPE" },
												new String[] { "SINGLE" }),
								new AdapterArg().new OptionArg(
										LocalizedText
												.getLocalizedString("LBL_COMMIT_NO_ERRORS"),
										new String[] { "TRANSACTION_TYPE" },
										new String[] { "SINGLE_NO_ERR" })
						},
						LocalizedText.getLocalizedString("LBL_AUTO_COMMIT"),
						""));
		
		// The default of "1" matches DEFAULT_MAX_DB_THREADS.
		outboundArgumentNames
				.add(new AdapterArg("TEXT", LocalizedText
						.getLocalizedString("LBL_MAX_DB_CONNECTIONS"),
						"DB_WRITE_THREADS", new String[] { "DB_WRITE_THREADS" },
						new String[] { "" }, "1", ""));
		
		return outboundArgumentNames;
	}

	/**
	 * optionally sets non-standard system properties
	 */
	@Override
	public Map<String, String> setPDCProperty(Map<String, String> props,
			String direction, String formKey, String formValue,
			HttpServletRequest request) {
		// Only non-inbound directions, including null, translate a submitted localized radio label
		// back to its stored code. An unmatched label leaves props untouched. props is changed in
		// place and returned.
		if (direction == null || !"IN".equals(direction)) {
			// transaction type
			if ("TRANSACTION_TYPE".equals(formKey)) {
				if (formValue != null
						&& formValue.equals((LocalizedText
								.getLocalizedString("LBL_AUTO_COMMIT")))) {
					props.put("TRANSACTION_TYPE", "AUTO_COMMIT");
				} else if (formValue != null
						&& formValue.equals((LocalizedText
								.getLocalizedString("LBL_COMMIT_REGARLESS_OF_ERRORS")))) {
					props.put("TRANSACTION_TYPE", "SINGLE");
				} else if (formValue != null
						&& formValue.equals((LocalizedText
								.getLocalizedString("LBL_COMMIT_NO_ERRORS")))) {
					props.put("TRANSACTION_TYPE", "SINGLE_NO_ERR");
				}
			}
		}
		return props;
	}

	public static String[] getDatabaseTypes() {
		// Built on the first call from the driver map's keys, sorted case-insensitively. Later
		// changes to the driver map are not reflected.
		if (databaseTypeList == null) {
			HashMap dbs = BridgeGateController.getInstance()
					.getDatabaseDrivers();
			ArrayList tempList = Collections.list(Collections
					.enumeration(dbs.keySet()));
			Collections.sort(tempList, String.CASE_INSENSITIVE_ORDER);
			databaseTypeList = (String[]) tempList.toArray(new String[0]);
		}
		return databaseTypeList;
	}

	/**
	 * tests a connection to the database with the configured settings
	 */
	public String testConnection() {
		// The result is readable text lines. If reading the attributes throws, the error is logged
		// at debug level and whatever text was collected is returned.
		StringBuilder results = new StringBuilder();
		try {
			String username = (String) attributeMap.get("USERNAME");
			String password = (String) attributeMap.get("PASSWORD");
			String jurl = (String) attributeMap.get("JDBCURL");
			String databaseType = (String) attributeMap.get("DATABASE_TYPE");

			results.append(__DATABASE_CONNECT(username, password, jurl,
					databaseType));
		} catch (Exception ex) {
			// OK , don't ring alarm
			Log.debug(this.getClass(), "  testConnection() Error: ", ex);
		}
		return results.toString();
	}

	private String __DATABASE_CONNECT(String username, String password,
			String jurl, String databaseType) {
		StringBuilder results = new StringBuilder();
		Connection connection = null;
		try {
			// A blank database type stops the test with a message before any driver lookup.
			if (databaseType == null || databaseType.trim().length() == 0) {
				append(results, LocalizedText.getLocalizedString("ERR_DB_NOT_SET"));
				return results.toString();
			}
			append(results, LocalizedText.getLocalizedString(
					"LBL_CONNECTING_TO_SERVER") + " " + (jurl != null ? jurl : "") + " as "
					+ (username != null ? username : ""));

			// get databases map (database types -> [driver, jar_file] )
			HashMap databases = BridgeGateController.getInstance()
					.getDatabaseDrivers();
			// Each database type maps to its own map, and the driver class name is read from that
			// map's DRIVER key.
			HashMap driverMap = (HashMap) databases.get(databaseType);

			// database type isn't in databases map
			if (driverMap == null) {
				DynamicText dt = new DynamicText( LocalizedText.
						getLocalizedString("BOX_UNABLE_TO_FIND_DATABASE_DRIVER"));
				dt.setNextPlaceHolder(databaseType);
				append(results, dt.getText());
				return results.toString();
			}
			// get database driver class name
			String driver = (String) driverMap.get("DRIVER");

			try {
				Log.debug(this.getClass(), "Connecting to " + jurl + " as " + username);
				// The driver class is loaded before DriverManager is asked for a connection. Any
				// failure is turned into readable text by makeClearlyDBError and appended rather
				// than thrown.
				Class.forName(driver);
				Log.debug(this.getClass(), "Class.forName(" + driver + ");");

				connection = DriverManager.getConnection(jurl, username,
						password);
				Log.debug(this.getClass(), " DriverManager.getConnection(" + jurl + ","
						+ username + ");");
				append(results,
						LocalizedText.getLocalizedString("LBL_TEST_SUCCESSFUL"));
			} catch (Exception e) {
				append(results, DBUtils.makeClearlyDBError(e, databaseType,
						jurl));
			}
		} finally {
			// The test connection is always closed, and errors during close are ignored.
			try {
				if (connection != null) {
					connection.close();
					connection = null;
				}
			} catch (Exception e) {
			}
		}
		return results.toString();
	}

	public void append(StringBuilder results, String s) {
		// Each entry ends with CRLF, so the result reads as separate lines.
		results.append(s + "\r\n");
	}

}
