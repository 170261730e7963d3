package com.norsalor.bridgegate.db;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.Transaction;
import com.norsalor.bridgegate.TransactionLink;
import com.norsalor.bridgegate.scheduler.Schedule;
import com.norsalor.bridgegate.util.SoftHashMap;
import com.norsalor.oam.BackUpStatus;
import com.norsalor.oam.TransBackupHistory;
import com.norsalor.util.Timer;
import com.norsalor.util.log.Log;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BridgegatePersister extends DBUtils {

	private Map<String, Integer> wfItemTypeCache = Collections.synchronizedMap(new SoftHashMap<String, Integer>());

	public void lockTables() throws Exception {
		Log.debug(getClass(), " lockTables() ");

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			conn = DBPool.getConnection();
			StringBuilder query = new StringBuilder("LOCK TABLES");
			stmt = conn.prepareStatement(query.toString());

			stmt.executeUpdate();

		} catch (Exception e) {
			Log.debug(getClass(), " lockTables() Error:" + e);
			throw e;
		} finally {
			closeDBObjects(rs, stmt, conn);
		}
	}

	/**
	 * Return the zip password associated with the schedule
	 * 
	 * @param schduleName
	 * @return
	 * @throws Exception
	 */
	public String getZipPasswordForSchdule(String schduleName) throws Exception {
		List<Schedule> scheduleList = getSystemSchedules();

		for (Schedule sched : scheduleList) {
			if (sched != null && schduleName.equals(sched.getName())) {
				if (sched.getZipPassword() != null && !sched.getZipPassword().isEmpty()) {
					return sched.getZipPassword();
				}
			}
		}
		return null;
	}

	/**
	 * Create an entry in control table
	 * 
	 * @param fileDateStr1
	 * @param testFile
	 * @throws Exception
	 */
	public void addEntryinControlTable(String fileDateStr1, File testFile) throws Exception {
		BridgegatePersister bgPersister = BridgegatePersister.getInstance();
		List<Object> trasactionsInfo = bgPersister.getTransactionsByIdDate(fileDateStr1);

		if (trasactionsInfo != null) {
			// Callers of getTransactionsByIdDate are expected to return the count at index 0 and
			// the transaction list at index 1, the same layout the range and sub-workflow lookups
			// build.
			int totalTransInQuery = (Integer) trasactionsInfo.get(0);

			if (totalTransInQuery > 0) {

				@SuppressWarnings("unchecked")
				List<Transaction> transList = (ArrayList<Transaction>) trasactionsInfo.get(1);

				TransBackupHistory history = new TransBackupHistory();
				history.setTotalTransactions(totalTransInQuery);

				// The first and last entries are taken as the start and end ids of the backup, so
				// the list order decides what is recorded; a count above zero with an empty list
				// would throw here.
				final String firstTrans = transList.get(0).getTransactionId();
				final String endTrans = transList.get((transList.size() - 1)).getTransactionId();

				Path filePath = testFile.toPath();
				Files.readAttributes(filePath, BasicFileAttributes.class);
				history.setFileName(testFile.getName());
				history.setTransIdStart(firstTrans);
				history.setTransIdEnd(endTrans);

				SimpleDateFormat transactionDateFormatter = new SimpleDateFormat("yyyy-MM-dd");

				// The date string must be yyyy-MM-dd, for example "2023-04-07", which also gives a
				// transaction day of 7 below; any other shape throws a ParseException.
				Date tDay = transactionDateFormatter.parse(fileDateStr1);

				history.setTransactionDate(tDay);
				history.setDataPurged(false);

				SimpleDateFormat formatNowDay = new SimpleDateFormat("dd");
				history.setTransactionDay(Integer.parseInt(formatNowDay.format(tDay)));

				// The status is prefixed with a yyMMdd HH:mm:ss stamp, such as "230407 14:05:09 -
				// " followed by the backup status text.
				SimpleDateFormat statusFormatter = new SimpleDateFormat("yyMMdd HH:mm:ss");
				String status = statusFormatter.format(new Date()) + " - " + BackUpStatus.ACTIVE_TRANSACTION_BACKUP.getStatus();
				history.setStatus(status);
				history.setShowData(true);
				AdminPersister ap = AdminPersister.getInstance();
				ap.createBackupHistory(history);
			}
		}
	}

	/**
	 * Return the backup history entries with the given ids
	 * 
	 * @param ids
	 * @return
	 * @throws BridgeGateException
	 */
	public List<TransBackupHistory> getBackupHistoryByIds(String[] ids) throws BridgeGateException {

		List<TransBackupHistory> historyList = new ArrayList<>();

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			conn = DBPool.getConnection();

			ArrayList<String> list = new ArrayList<>(Arrays.asList(ids));

			// Blank and null ids are dropped before the placeholders are counted, so the bound
			// parameters always match the "?" marks in the IN list.
			list.removeAll(Arrays.asList("", null));

			StringBuilder queryCheck = new StringBuilder("SELECT ");

			// If every id is blank the IN list is empty, the SQL is invalid, and the exception
			// below turns that into an empty result list.
			queryCheck.append(" * FROM bg_backup_history WHERE ID IN (").append(placeholders(list.size()))
					.append(" )");
			stmt = conn.prepareStatement(queryCheck.toString());
			for (int i = 0; i < list.size(); i++) {
				stmt.setString(i + 1, list.get(i));
			}

			rs = stmt.executeQuery();

			while (rs.next()) {
				TransBackupHistory history = new TransBackupHistory();
				history.setId(rs.getLong("ID"));
				boolean purged = rs.getInt("PURGE_DATA") == 1;
				history.setDataPurged(purged);
				history.setStatus(rs.getString("STATUS"));
				history.setFileName(rs.getString("FILE_NAME"));
				historyList.add(history);
			}
		} catch (Exception e) {
			// Any failure is printed and an empty or partial list is returned instead of a
			// BridgeGateException.
			e.printStackTrace();
			return historyList;
		} finally {
			closeDBObjects(rs, stmt, conn);
		}
		return historyList;
	}

	/**
	 * Return the BG_TIMESTAMP of the oldest transaction in bg_transaction
	 * 
	 * @return
	 * @throws BridgeGateException
	 */
	public String getOldestBgTrans() throws BridgeGateException {

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String bgTimeStamp = null;
		try {
			conn = DBPool.getConnection();

			StringBuilder queryCheck = new StringBuilder("SELECT BG_TIMESTAMP FROM bg_transaction ORDER BY BG_TIMESTAMP LIMIT 1");

			stmt = conn.prepareStatement(queryCheck.toString());

			rs = stmt.executeQuery();

			// The query has LIMIT 1, so at most one row is read; the result is null when the table
			// is empty or the query fails.
			while (rs.next()) {
				bgTimeStamp = rs.getString("BG_TIMESTAMP");

			}
		} catch (Exception e) {
			e.printStackTrace();
			return bgTimeStamp;
		} finally {
			closeDBObjects(rs, stmt, conn);
		}
		return bgTimeStamp;
	}

	/**
	 * @param wfName
	 * @return
	 * @throws Exception
	 */
	public int getWorkFlowXrefId(String wfName) throws Exception {
		Connection conn = null;
		CallableStatement stmt = null;

		try {
			conn = DBPool.getConnection();
			stmt = conn.prepareCall("{?= call get_xref_name(?)}");
			stmt.registerOutParameter(1, Types.INTEGER);
			stmt.setString(2, wfName.trim());
			stmt.execute();
			int count = stmt.getInt(1);
			return count;
		} finally {
			closeDBObjects(null, stmt, conn);
		}
	}

	/**
	 * @param wfItemType
	 * @return
	 * @throws Exception
	 */
	public int getWFItemTypeXrefId(String wfItemType) throws Exception {
		Connection conn = null;
		CallableStatement stmt = null;

		try {
			conn = DBPool.getConnection();
			stmt = conn.prepareCall("{?= call get_xref_wf_item_type(?)}");
			stmt.registerOutParameter(1, Types.INTEGER);
			stmt.setString(2, wfItemType.trim());
			stmt.execute();
			int count = stmt.getInt(1);
			return count;
		} finally {
			closeDBObjects(null, stmt, conn);
		}
	}

	public Integer getWFItemTypeId(String wfItemType) {
		// Cache keys are lower-cased, so lookups ignore case while the database call below still
		// gets the name as given, trimmed.
		Integer wfItemTypeID = wfItemTypeCache.get(wfItemType.toLowerCase());
		if (wfItemTypeID == null) {
			try {
				// A lookup error is logged and null is returned, and nothing is cached, so the
				// next call tries the database again.
				wfItemTypeID = getWFItemTypeXrefId(wfItemType);
				if (wfItemTypeID != null) {
					// The map is already synchronized; the block only groups the put, and two
					// threads can still both miss and query before either stores.
					synchronized (wfItemTypeCache) {
						wfItemTypeCache.put(wfItemType.toLowerCase(), wfItemTypeID);

					}
				}
			} catch (Exception ex) {
				Log.debug(getClass(), " getWFItemTypId() error: ", ex);
			}
		}

		return wfItemTypeID;
	}

	/**
	 * Return true if the communication group name already exists on the database
	 * 
	 * @param comGroup
	 * @return
	 * @throws Exception
	 */
	public boolean doesCommGroupExist(String comGroup) throws Exception {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			conn = DBPool.getConnection();
			StringBuilder sql = new StringBuilder("SELECT count(*) AS COUNT FROM bg_portal_permissions ");
			sql.append("WHERE perm_type='COMMUNICATION_GROUP' AND value=?");
			Log.debug(getClass(), sql);

			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, comGroup);
			rs = stmt.executeQuery();
			// A count(*) query always returns one row, so next() is not checked.
			rs.next();
			int count = rs.getInt("COUNT");
			return count > 0;
		} finally {
			closeDBObjects(rs, stmt, conn);
		}
	}

	/**
	 * This method returns true if username is already exist at database else returns false.
	 * 
	 * @param name
	 * @return
	 * @throws Exception
	 */
	public boolean doesUserNameExist(String name) throws Exception {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			conn = DBPool.getConnection();
			StringBuilder sql = new StringBuilder("SELECT id FROM bg_portal_user ").append("WHERE username=?");
			Log.debug(getClass(), sql);

			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, name);
			rs = stmt.executeQuery();
			// Any matching row means the name exists; the id itself is not read.
			boolean nameExistFlag = rs.next();
			return nameExistFlag;
		} finally {
			closeDBObjects(rs, stmt, conn);
		}
	}

	/**
	 * Return a transaction based on the transaction ID passed in.
	 * 
	 * @param txId
	 * @return
	 * @throws Exception
	 */
	public Transaction getTransactionById(String txId, String account, String wfGroup, boolean includeWorkflow) throws Exception {
		Log.debug(getClass(), " getTransactionById() started.");

		Timer timer = new Timer();
		timer.start();

		Transaction trans = null;

		StringBuilder queryCheck = new StringBuilder("SELECT ").append(
				"TRANS_ID,ACCOUNT_ID, get_wf_group_from_xref(WORKFLOW_GROUP_XREF) as WORKFLOW_GROUP, get_name_from_xref(WORKFLOW_NAME_XREF) as WORKFLOW_NAME, START_TIME,TRANS_TIME,HOSTNAME,get_status_from_xref(STATUS_XREF) as STATUS, STATUS_MSG,COMMENTS");
		queryCheck.append(" FROM bg_transaction WHERE TRANS_ID=?");
		if (wfGroup != null && wfGroup.length() > 0) {
			// The group and account ids are appended as text rather than bound, so only the
			// transaction id is a parameter; with no filter the IS NOT NULL clauses keep the WHERE
			// shape the same.
			queryCheck.append(" AND WORKFLOW_GROUP_XREF = ").append(BridgeGateController.getWFGroupIdByName(account, wfGroup));
		}
		else {
			queryCheck.append(" AND WORKFLOW_GROUP_XREF IS NOT NULL");
		}
		// "ALL", in any case, or an empty account means no account filter.
		if (account != null && account.length() > 0 && !account.equalsIgnoreCase("ALL")) {
			queryCheck.append(" AND ACCOUNT_ID = ").append(AdminPersister.getAccountIdByName(account));
		}
		else {
			queryCheck.append(" AND ACCOUNT_ID IS NOT NULL");
		}

		Connection conn = DBPool.getConnection();
		PreparedStatement stmt = conn.prepareStatement(queryCheck.toString());

		ResultSet result = null;
		try {
			stmt.setString(1, txId);
			Log.debug(getClass(), queryCheck);
			result = stmt.executeQuery();

			trans = fillInTransaction(result, includeWorkflow);
		} finally {
			closeDBObjects(result, stmt, conn);
		}

		timer.stop();
		Log.debug(getClass(), " getTransactionById() Query Execution Time: " + timer.getTime() + " seconds.");

		return trans;
	}

	/**
	 * Return All the transactions based on the transaction ID passed in and their target subworkflow transactions.
	 * 
	 * @param txId
	 * @param account
	 * @param wfGroup
	 * @param includeWorkflow
	 * @return
	 * @throws Exception
	 */
	public List<Object> getTransactionsByIdWithSubWorkflows(String txId, String account, String wfGroup, boolean includeWorkflow) throws Exception {

		Log.debug(getClass(), " getTransactionByIdRange() started.");

		Timer timer = new Timer();
		timer.start();

		List<Object> transactionsInfo = new ArrayList<Object>(1);

		List<String> transIdList = new ArrayList<String>(1);
		if (txId != null) {
			transIdList.add(txId);
			// The root id is placed first, so the IN list always contains at least the root before
			// its sub-workflow ids.
			transIdList = getAllSubTransactionLinksByRootId(txId, transIdList);
		}
		if (transIdList != null && !transIdList.isEmpty()) {

			StringBuilder queryCheck = new StringBuilder("SELECT ").append(
					"TRANS_ID,ACCOUNT_ID, get_wf_group_from_xref(WORKFLOW_GROUP_XREF) as WORKFLOW_GROUP, get_name_from_xref(WORKFLOW_NAME_XREF) as WORKFLOW_NAME, START_TIME,TRANS_TIME,HOSTNAME,get_status_from_xref(STATUS_XREF) as STATUS, STATUS_MSG,COMMENTS");
			queryCheck.append(" FROM bg_transaction WHERE TRANS_ID IN (").append(placeholders(transIdList.size())).append(" )");
			if (wfGroup != null && wfGroup.length() > 0) {
				queryCheck.append(" AND WORKFLOW_GROUP_XREF = ").append(BridgeGateController.getWFGroupIdByName(account, wfGroup));
			}
			else {
				queryCheck.append(" AND WORKFLOW_GROUP_XREF IS NOT NULL");
			}
			if (account != null && account.length() > 0 && !account.equalsIgnoreCase("ALL")) {
				queryCheck.append(" AND ACCOUNT_ID = ").append(AdminPersister.getAccountIdByName(account));
			}
			else {
				queryCheck.append(" AND ACCOUNT_ID IS NOT NULL");
			}

			Connection conn = DBPool.getConnection();
			// The statement is prepared again inside the try; only the second one reaches
			// closeDBObjects.
			PreparedStatement stmt = conn.prepareStatement(queryCheck.toString());

			ResultSet result = null;
			try {
				stmt = conn.prepareStatement(queryCheck.toString());
				for (int i = 0; i < transIdList.size(); i++) {
					stmt.setString(i + 1, transIdList.get(i));
				}
				Log.debug(getClass(), queryCheck);
				result = stmt.executeQuery();

				transactionsInfo.add(fillInTransactions(result, includeWorkflow));

				// The count is inserted at index 0 after the list is added, so callers read the
				// entry count at 0 and the transaction list at 1, matching
				// getTransactionsByIdRange; the count here is always 1, not the number of rows.
				transactionsInfo.add(0, transactionsInfo.size());
			} finally {
				closeDBObjects(result, stmt, conn);
			}
		}

		timer.stop();
		Log.debug(getClass(), " getTransactionByIdRange() Query Execution Time: " + timer.getTime() + " seconds.");

		return transactionsInfo;
	}

	/**
	 * Recursively add all sub workflows to the transIdList list with the corresponding target link ids
	 * 
	 * @param rootId
	 * @param transIdList
	 * @return
	 * @throws Exception
	 */
	private List<String> getAllSubTransactionLinksByRootId(String rootId, List<String> transIdList) throws Exception {
		// Get all target ids from the transactionlinks table as well
		if (rootId != null) {
			// Only SUBWORKFLOW links whose target is not already collected are followed, which
			// stops the recursion on cycles and repeated links.
			List<String> tempList = new ArrayList<String>(1);
			List<TransactionLink> transLinkList = getTransactionLinksByRoot(rootId);
			for (TransactionLink txnLink : transLinkList) {
				if (TransactionLink.SUBWORKFLOW.equals(txnLink.getType()) && !transIdList.contains(txnLink.getTransactionLinkId())) {
					tempList.add(txnLink.getTransactionLinkId());
				}
			}
			if (!tempList.isEmpty()) {
				// Prevent infinite loop here
				transIdList.addAll(tempList);
				for (String linkId : tempList) {
					List<String> newList = getAllSubTransactionLinksByRootId(linkId, transIdList);
					// The recursive call adds to the same list and returns it, so it is normally
					// already contained and this loop is skipped.
					if (newList == null || newList.isEmpty() || transIdList.containsAll(newList)) {
						continue;
					}
					for (String newLinkId : newList) {
						if (!transIdList.contains(newLinkId)) {
							transIdList.add(newLinkId);
						}
						else {
							break;
						}
					}
				}
			}
		}
		return transIdList;
	}

	/**
	 * Return all the transactions inbetween the two transaction ID passed in.
	 * 
	 * @param txIdRngFm
	 * @param txIdRngTo
	 * @return
	 * @throws Exception
	 */
	public List<Object> getTransactionsByIdRange(String txIdRngFm, String txIdRngTo, String account, String wfGroup, String wfName, boolean includeWorkflow) throws Exception {

		Log.debug(getClass(), " getTransactionByIdRange() started.");

		Timer timer = new Timer();
		timer.start();

		List<Object> transactionsInfo = new ArrayList<Object>();

		StringBuilder queryCheckCount = new StringBuilder("SELECT ").append("count(*) as COUNT ");
		// Both ends of BETWEEN are inclusive and compared as strings, so the range follows the
		// column's ordering of TRANS_ID.
		queryCheckCount.append(" FROM bg_transaction WHERE TRANS_ID BETWEEN ? AND ?");
		if (wfGroup != null && wfGroup.length() > 0) {
			queryCheckCount.append(" AND WORKFLOW_GROUP_XREF = ").append(BridgeGateController.getWFGroupIdByName(account, wfGroup));
		}
		else {
			queryCheckCount.append(" AND WORKFLOW_GROUP_XREF IS NOT NULL");
		}

		if (account != null && account.length() > 0 && !account.equalsIgnoreCase("ALL")) {
			queryCheckCount.append(" AND ACCOUNT_ID = ").append(AdminPersister.getAccountIdByName(account));
		}
		else {
			queryCheckCount.append(" AND ACCOUNT_ID IS NOT NULL");
		}

		if (wfName != null && wfName.length() > 0) {
			queryCheckCount.append(" AND WORKFLOW_NAME_XREF= ").append(WorkFlowPersister.getWFIdByName(account, wfGroup, wfName));
		}
		else {
			queryCheckCount.append(" AND WORKFLOW_NAME_XREF IS NOT NULL");
		}

		StringBuilder queryCheck = new StringBuilder("SELECT ").append(
				"TRANS_ID,ACCOUNT_ID, get_wf_group_from_xref(WORKFLOW_GROUP_XREF) as WORKFLOW_GROUP, get_name_from_xref(WORKFLOW_NAME_XREF) as WORKFLOW_NAME, START_TIME,TRANS_TIME,HOSTNAME,get_status_from_xref(STATUS_XREF) as STATUS, STATUS_MSG,COMMENTS");
		queryCheck.append(" FROM bg_transaction WHERE TRANS_ID BETWEEN ? AND ?");

		if (wfGroup != null && wfGroup.length() > 0) {
			queryCheck.append(" AND WORKFLOW_GROUP_XREF = ").append(BridgeGateController.getWFGroupIdByName(account, wfGroup));
		}
		else {
			queryCheck.append(" AND WORKFLOW_GROUP_XREF IS NOT NULL");
		}
		if (account != null && account.length() > 0 && !account.equalsIgnoreCase("ALL")) {
			queryCheck.append(" AND ACCOUNT_ID = ").append(AdminPersister.getAccountIdByName(account));
		}
		else {
			queryCheck.append(" AND ACCOUNT_ID IS NOT NULL");
		}

		if (wfName != null && wfName.length() > 0) {
			queryCheck.append(" AND WORKFLOW_NAME_XREF= ").append(WorkFlowPersister.getWFIdByName(account, wfGroup, wfName));
		}
		else {
			queryCheck.append(" AND WORKFLOW_NAME_XREF IS NOT NULL");
		}

		Connection conn = DBPool.getConnection();
		try {

			Log.debug(getClass(), queryCheckCount);

			PreparedStatement stmt = null;
			ResultSet result = null;
			int count = 0;

			try {
				stmt = conn.prepareStatement(queryCheckCount.toString());
				stmt.setString(1, txIdRngFm);
				stmt.setString(2, txIdRngTo);
				result = stmt.executeQuery();
				result.next();

				count = result.getInt("COUNT");
			} finally {
				// The connection is left open here because the second query reuses it; it is
				// closed once the list query finishes.
				closeDBObjects(result, stmt, null);
			}

			// Index 0 holds the row count from the count query and index 1 the list from
			// fillInTransactions; the two queries carry the same filters so the count should match
			// the list unless rows change between them.
			transactionsInfo.add(count);

			Log.debug(getClass(), queryCheck);

			PreparedStatement stmt1 = null;
			ResultSet result1 = null;

			try {
				stmt1 = conn.prepareStatement(queryCheck.toString());
				stmt1.setString(1, txIdRngFm);
				stmt1.setString(2, txIdRngTo);
				result1 = stmt1.executeQuery();

				transactionsInfo.add(fillInTransactions(result1, includeWorkflow));
			} finally {
				closeDBObjects(result1, stmt1, conn);
			}
		} finally {
			// The connection may already be closed by the list query; this closes it when an
			// earlier step threw first.
			closeDBObjects(null, null, conn);
		}

		timer.stop();
		Log.debug(getClass(), " getTransactionByIdRange() Query Execution Time: " + timer.getTime() + " seconds.");

		return transactionsInfo;
	}

	public LinkedHashMap<String, String> getBackupTransactionsDetailsByFileName(final String fileName) throws Exception {

		LinkedHashMap<String, String> backupDetails = new LinkedHashMap<String, String>();

		// Defaults are set so callers get every key with placeholder values when no history row
		// matches the file name.
		backupDetails.put("MAX_ID", " ");
		backupDetails.put("MIN_ID", " ");
		backupDetails.put("TOTAL_TRANS", "0");
		backupDetails.put("STATUS", " ");

		StringBuilder backUpQuery = new StringBuilder("SELECT ").append("TRANS_START_ID as MINID, TRANS_END_ID as MAXID, TRANSACTION_COUNT as Count, STATUS");
		backUpQuery.append("  FROM bg_backup_history WHERE ").append("FILE_NAME=?");

		Connection conn = DBPool.getConnection();

		PreparedStatement stmt = conn.prepareStatement(backUpQuery.toString());

		ResultSet result = null;
		try {
			stmt = conn.prepareStatement(backUpQuery.toString());
			stmt.setString(1, fileName);

			Log.debug(getClass(), backUpQuery);

			result = stmt.executeQuery();

			if (null != result && result.next()) {

				backupDetails.put("MAX_ID", result.getString("MAXID"));
				backupDetails.put("MIN_ID", result.getString("MINID"));
				backupDetails.put("TOTAL_TRANS", "" + result.getInt("Count"));
				String status = result.getString("STATUS");
				// A status holding "$" is split into STATUS0, STATUS1 and so on, for example "a$b"
				// gives STATUS0=a and STATUS1=b, and the STATUS key keeps its blank default; a
				// null status would throw here.
				if (status.contains("$")) {
					String[] statuses = status.split("\\$");
					int i = 0;
					for (String stat : statuses) {
						backupDetails.put("STATUS" + i, stat);
						i++;
					}
				}
				else {
					backupDetails.put("STATUS", result.getString("STATUS"));
				}
			}
		} finally {
			closeDBObjects(result, stmt, conn);
		}
		return backupDetails;
	}

	/**
	 * Builds a comma-separated list of "?" marks, for example 3 gives "?,?,?"; zero gives an empty
	 * string.
	 */
	private static String placeholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append(i == 0 ? "?" : ",?");
		}
		return sb.toString();
	}

}
