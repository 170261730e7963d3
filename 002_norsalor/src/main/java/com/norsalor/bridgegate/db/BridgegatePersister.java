package com.norsalor.bridgegate.db;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableMap;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.compressor.ZipCompressor;
import com.norsalor.bridgegate.db.managed.values.ManagedValueFactory;
import com.norsalor.bridgegate.security.AES;
import com.norsalor.bridgegate.util.SoftHashMap;
import com.norsalor.oam.BackUpStatus;
import com.norsalor.oam.TransBackupHistory;
import com.norsalor.util.Timer;
import com.norsalor.util.log.Log;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import com.norsalor.bridgegate.Transaction;
import com.norsalor.bridgegate.TransactionLink;
import com.norsalor.bridgegate.scheduler.Schedule;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.sql.Types;
import java.util.LinkedHashMap;
import com.norsalor.bridgegate.TransactionStats;
import com.norsalor.bridgegate.accountMgt.Account;
import java.util.Calendar;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.DateTime;
import com.google.common.base.Strings;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.scheduler.ScheduleLog;
import com.norsalor.bridgegate.services.Service;
import com.norsalor.bridgegate.services.ServiceLog;
import com.norsalor.bridgegate.workflow.WorkflowKey;
import java.sql.Timestamp;
import com.mysql.cj.jdbc.exceptions.MySQLTransactionRollbackException;
import com.norsalor.bridgegate.workflow.ExecuteWorkflow;
import com.google.common.collect.ImmutableList;
import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.accountMgt.User;
import com.norsalor.bridgegate.cache.AccountCache;
import com.norsalor.bridgegate.clustering.ServerLoadStats;
import com.norsalor.bridgegate.db.managed.ManagedConnection;
import com.norsalor.bridgegate.db.managed.ManagedStatement;
import com.google.common.cache.Cache;
import com.norsalor.bridgegate.accountMgt.UserEvent;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.util.TextUtil;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutionException;
import org.springframework.context.i18n.LocaleContextHolder;
import com.norsalor.bridgegate.bam.Rule;
import java.util.TreeSet;
import org.apache.commons.lang.SerializationUtils;
import org.quartz.impl.calendar.HolidayCalendar;
import com.norsalor.bridgegate.bam.EventHistory;
import com.norsalor.bridgegate.connect.ConnectSite;
import com.norsalor.bridgegate.db.managed.ManagedResultSet;
import com.norsalor.bridgegate.db.managed.ManagedTransaction;
import com.norsalor.bridgegate.db.managed.ManagedValue;
import com.norsalor.bridgegate.scheduler.ScheduleSort;
import java.sql.DatabaseMetaData;
import java.sql.ResultSetMetaData;
import com.norsalor.bridgegate.connect.ConnectSiteStats;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.data.Some;
import com.norsalor.bridgegate.function.Function;
import com.google.common.collect.Lists;
import com.norsalor.bridgegate.connect.ConnectActivity;
import com.norsalor.bridgegate.util.DateUtil;
import com.norsalor.util.GeneralUtil;
import java.util.Locale;
import com.norsalor.bridgegate.data.Tuple2;
import com.norsalor.bridgegate.firewall.FirewallRule;
import com.norsalor.bridgegate.firewall.FirewallStats;
import com.norsalor.bridgegate.connect.ConnectSiteTracking;
import com.norsalor.bridgegate.clustering.as2.AS2Identifier;
import com.norsalor.bridgegate.clustering.as2.AS2MessageStats;
import com.norsalor.bridgegate.clustering.as2.AS2Stats;
import com.norsalor.bridgegate.connection.as2.AS2Constants;
import com.norsalor.bridgegate.events.AS2ServerEvent;
import com.norsalor.bridgegate.scheduler.LegacySchedule;
import com.norsalor.bridgegate.scheduler.Scheduler;
import java.text.ParseException;
import java.util.Iterator;

/**
 * Database persistence entry points for BridgeGate, covering the data connection cache, XRef table loading, backup
 * history handling and SQL script restores.
 *
 * A data access object for bridgegate .
 *
 *  Persistence for bridgegate database actions
 *
 * This class is responsible for encapsulating all the control information into the
 * bridgegate databases
 *
 * Loads, groups and saves BAM rules and their calendar assignments. Every reader takes its own
 * pooled connection and closes it in a finally block, so no connection is held between calls.
 */
public class BridgegatePersister extends DBUtils {
	private static final long serialVersionUID = -4135618128507151935L;

	private Map<String, Integer> wfItemTypeCache = Collections.synchronizedMap(new SoftHashMap<>());

	public static final String SELECT_CONNECT_SITE = "SELECT " + "BCS.SITE_ID, " + "BCSC.SITE_ID AS socket_site_id, "
			+ "BCFC.SITE_ID AS file_site_id, " + "ORG_NAME, " + "BRANCH_NAME, " + "BCSC.ACCOUNT, " + "BCSC.WFGROUP, "
			+ "BCSC.WORKFLOW, " + "URL, " + "CREATION_DATE, " + "CONNECTION_TYPE, " + "USERNAME, " + "IP_ADDRESS, "
			+ "MAC_ADDRESS, " + "OS_TYPE, " + "TIMEZONE, " + "STATUS, " + "SOCKET_PORT, " + "SOCKET_KEEP_ALIVE, "
			+ "SOCKET_SYNCHRONOUS, " + "EOD_CHAR, " + "TIMEOUT, " + "LAST_ACCESS_TIME, " + "SERVICE_UP_TIME, "
			+ "VERSION, " + "PUBLIC_KEY, " + "FILE_DELIVERY_SCHEDULE_ID, " + "TIME_TO_EXECUTE, "
			+ "ARCHIVE_LOCATION, " + "DOWNLOAD_LOCATION, " + "SOURCE_LOCATION, " + "SOURCE_MASK, " + "ARCHIVE_FLAG, "
			+ "DELETE_FLAG, BCFC.ACCOUNT, " + "BCFC.WFGROUP, BCFC.WORKFLOW " + "FROM "
			+ "bg_connect_sites as BCS ";

	private static BridgegatePersister bgPersister = null;

	private static final String TRANSACTION_SELECT = "TRANS_ID,"
			+ "ACCOUNT_ID, get_wf_group_from_xref(WORKFLOW_GROUP_XREF) as WORKFLOW_GROUP, get_name_from_xref(WORKFLOW_NAME_XREF) as WORKFLOW_NAME, "
			+ "START_TIME," + "TRANS_TIME," + "HOSTNAME," + "get_status_from_xref(STATUS_XREF) as STATUS, "
			+ "STATUS_MSG," + "COMMENTS";

	//////////////////////////////////////////////////////////////////////
	//						MEMBERS
	///////////////////////////////////////////////////////////////////////
	//thread that does remote logging of transactions
	static RemoteLogging remoteLogging = null;

	private static final String SCHED_DYNAMIC = "DYNAMIC";

	/**
	 * Id of the system stats data depot.
	 */
	private static String systemStatsDataDepotId = null;
	private static HashMap<String, String> systemStatsFieldMap = null;
	private static final String SYSTEM_STATS_DUMMY_TRANSACTION = "-1";

	private final SchemaMigratorUtil schemaMigratorUtil = new SchemaMigratorUtil(this);

	private static final SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private static final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
	private static final SimpleDateFormat as2MessageDateTimeFormatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz");
	private static final SimpleDateFormat as2DateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public static class PDCDescription {
		final String accountName;
		String connName;
		final String direction;

		public PDCDescription(String accountName, String connName, String direction) {
			this.accountName = accountName;
			this.connName = connName;
			this.direction = direction;
		}

		public String getAccountName() {
			return accountName;
		}

		public String getConnName() {
			return connName;
		}

		public String getDirection() {
			return direction;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((accountName == null) ? 0 : accountName.hashCode());
			result = prime * result + ((connName == null) ? 0 : connName.hashCode());
			result = prime * result + ((direction == null) ? 0 : direction.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			PDCDescription other = (PDCDescription) obj;
			if (accountName == null) {
				if (other.accountName != null)
					return false;
			} else if (!accountName.equals(other.accountName))
				return false;
			if (connName == null) {
				if (other.connName != null)
					return false;
			} else if (!connName.equals(other.connName))
				return false;
			if (direction == null) {
				if (other.direction != null)
					return false;
			} else if (!direction.equals(other.direction))
				return false;
			return true;
		}
	}

	private final LoadingCache<PDCDescription, ImmutableMap<String, String>> dataConnectionCache = CacheBuilder
			.newBuilder().maximumSize(100).build(new CacheLoader<PDCDescription, ImmutableMap<String, String>>() {
				@Override
				public ImmutableMap<String, String> load(PDCDescription input) {
					ImmutableMap<String, String> connection = null;
					ResultSet rs = null;
					Connection conn = null;
					PreparedStatement stmt = null;

					try {
						if ((input.accountName != null) && (input.connName != null)) {
							conn = DBPool.getConnection();

							String accountId = AdminPersister.getInstance()
									.getAccountIdForAccountName(input.accountName);

							input.connName = URLEncoder.encode(input.connName.trim(), "UTF-8");

							stmt = conn.prepareStatement(
									"SELECT HEX(props) as props,direction FROM bg_data_connection_repository WHERE account_id=? "
											+ " and RTRIM(name) = ?");
							stmt.setString(1, accountId);
							stmt.setString(2, input.connName);
							rs = stmt.executeQuery();
							while ((connection == null) && rs.next()) {
								String properties = AES.bridgegate_decrypt(rs.getString(1));
								String thisDirection = rs.getString(2);

								if ((properties != null) && (properties.length() > 0)) {
									DataConnection dc = new DataConnection(URLDecoder.decode(input.connName, "UTF-8"),
											URLDecoder.decode(properties, "UTF-8"));

									dc.direction = input.direction;
									if (input.direction == null) {
										connection = new ImmutableMap.Builder<String, String>().putAll(dc.getProps())
												.build();
									} else if ((thisDirection != null) && (thisDirection.length() != 0)) {
										if (input.direction.equals(thisDirection)) {
											connection = new ImmutableMap.Builder<String, String>()
													.putAll(dc.getProps()).build();
										}
									} else {
										connection = new ImmutableMap.Builder<String, String>().putAll(dc.getProps())
												.build();
									}
								}
							}
						}
					} catch (Throwable t) {
						new BridgeGateException("Error in getDataConnectionByAcctName_ConnName", t);
						t.printStackTrace();
					} finally {
						closeDBObjects(rs, stmt, conn);
					}

					if (connection == null) {
						connection = ImmutableMap.of();
					}

					return connection;
				}
			});

	public void clearDataConnectionCache() {
		dataConnectionCache.invalidateAll();
	}

	private BridgegatePersister() throws Exception {

		DBPool.createInstance(BridgeGateController.getInstance().getDBPoolAttributes());
	}

	/**
	 * Returns the shared instance, creating it on first use; creation errors are logged.
	 */
	public static BridgegatePersister getInstance() {
		if (null == bgPersister) {
			try {
				bgPersister = new BridgegatePersister();

				if ((BridgeGateController.serverMode != null) && BridgeGateController.serverMode.equals("R")) {
					bgPersister.createRemoveLogging();
				}

				bgPersister.initXRefMaps();
			} catch (Exception e) {
				Log.error(BridgegatePersister.class, e.getMessage(), e);
			}
		}

		return bgPersister;
	}

	private void initXRefMaps() {
		if (BridgeGateController.xrefNameMap.size() != 0)
			return;

		if (BridgeGateController.serverMode.equals("C"))
			return;

		try {
			initXRefMap(BridgeGateController.xrefNameMap, "bg_xref_name");
			initXRefMap(BridgeGateController.xrefAdapterTypeMap, "bg_xref_adapter_type");
			initXRefMap(BridgeGateController.xrefStatusMap, "bg_xref_status");
			initXRefMap(BridgeGateController.xrefWFItemTypeMap, "bg_xref_wf_item_type");
		} catch (Exception e) {
			Log.error(getClass(), "Error init XRef Maps" + e.getMessage());
			e.printStackTrace();
		}
	}

	void createRemoveLogging() {
		remoteLogging = new RemoteLogging();
		remoteLogging.start();
	}

	public boolean doesAccountExist(String account) throws Exception {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			conn = DBPool.getConnection();

			StringBuilder sql = new StringBuilder("SELECT count(*) AS COUNT FROM bg_accounts WHERE ACCOUNT_NAME =")
					.append(quote(account));
			Log.debug(getClass(), sql);
			stmt = conn.prepareStatement(sql.toString());
			rs = stmt.executeQuery();
			rs.next();
			int count = rs.getInt("COUNT");
			return (count > 0) ? true : false;
		} finally {
			closeDBObjects(rs, stmt, conn);
		}
	}

	public Map<String, Integer> getxRefDetails() throws Exception {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			Map<String, Integer> xfDetais = new HashMap<String, Integer>();

			conn = DBPool.getConnection();
			StringBuilder sql = new StringBuilder("select ID, NAME from bg_xref_name");
			Log.debug(getClass(), sql);
			stmt = conn.prepareStatement(sql.toString());
			rs = stmt.executeQuery();

			while (rs.next()) {
				xfDetais.put((rs.getString("NAME")).trim().toLowerCase(), rs.getInt("ID"));
			}
			return xfDetais;
		} finally {
			closeDBObjects(rs, stmt, conn);
		}
	}

	public void initXRefMap(Map<String, String> xrefNameMap, String table) {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			Map<String, String> xfDetais = new HashMap<String, String>();

			conn = DBPool.getConnection();
			StringBuilder sql = new StringBuilder("select * from " + table);
			Log.debug(getClass(), sql);
			stmt = conn.prepareStatement(sql.toString());
			rs = stmt.executeQuery();

			xrefNameMap.clear();
			while (rs.next()) {
				xrefNameMap.put(rs.getString(2), rs.getString(1));
			}
		} catch (Exception e) {
			if (e.getMessage().contains("doesn't exist") == false) {
				Log.error(getClass(), "Error loading xref table " + table);
				Log.exception(getClass(), e);
			}
		} finally {
			closeDBObjects(rs, stmt, conn);
		}
	}

	public String getXRefID(String key, String table) {
		if ((key == null) || (table == null))
			return null;

		Connection conn = null;
		CallableStatement stmt = null;

		try {
			conn = DBPool.getConnection();
			stmt = conn.prepareCall("{?= call " + table + "(?)}");
			stmt.registerOutParameter(1, java.sql.Types.INTEGER);
			stmt.setString(2, key);
			stmt.execute();

			int count = stmt.getInt(1);

			return "" + count;
		} catch (Exception e) {
			Log.error(getClass(), "Error getting xref id {?= call " + table + "(" + key + ")} ");
			Log.exception(getClass(), e);
			return null;
		} finally {
			closeDBObjects(null, stmt, conn);
		}
	}

	public Map<String, Integer> getWorkFlowGroups() throws Exception {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			Map<String, Integer> wfGroups = new HashMap<String, Integer>();
			conn = DBPool.getConnection();

			StringBuilder sql = new StringBuilder("select ID, GROUP_NAME from bg_xref_wf_group");
			Log.debug(getClass(), sql);
			stmt = conn.prepareStatement(sql.toString());
			rs = stmt.executeQuery();

			while (rs.next()) {
				wfGroups.put((rs.getString("GROUP_NAME")).trim().toLowerCase(), rs.getInt("ID"));
			}
			return wfGroups;
		} finally {
			closeDBObjects(rs, stmt, conn);
		}
	}

	/**
	 * return the ID to the work flow group reference
	 * 
	 * @param wfName
	 * @return
	 * @throws Exception
	 */
	public int getWorkFlowGroupId(String wfName) throws Exception {
		Connection conn = null;
		CallableStatement stmt = null;

		int count = -1;

		try {
			conn = DBPool.getConnection();
			stmt = conn.prepareCall("{?= call get_xref_wf_group(?)}");
			stmt.registerOutParameter(1, java.sql.Types.INTEGER);
			stmt.setString(2, wfName.trim());
			stmt.execute();

			count = stmt.getInt(1);
		} catch (Exception se) {
			// retry the call once
			stmt.execute();
			count = stmt.getInt(1);
		} finally {
			closeDBObjects(null, stmt, conn);
		}
		return count;
	}

	public TransBackupHistory getBackupHistoryByFileName(String fileName) throws BridgeGateException {
		TransBackupHistory history = new TransBackupHistory();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = DBPool.getConnection();
			if (fileName.length() == 0)
				return null;
			fileName = FilenameUtils.removeExtension(fileName);
			stmt = conn.prepareStatement("SELECT * FROM bg_backup_history WHERE file_name="
					+ quote(fileName + ".zip") + " or file_name=" + quote(fileName + ".sql"));
			rs = stmt.executeQuery();
			while (rs.next()) {
				history.setId(rs.getLong("id"));
				boolean purged = rs.getInt("PURGE_DATA") == 1 ? true : false;
				history.setDataPurged(purged);
				history.setStatus(rs.getString("STATUS"));
				history.setRestoredBy(String.valueOf(rs.getInt("RESTORED_BY")));

				boolean showData = rs.getInt("SHOW_DATA") == 1 ? true : false;
				history.setShowData(showData);

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDBObjects(rs, stmt, conn);
		}
		return history;
	}

	public void updateBackupHistoryByFileName(String fileName, String status, String restoredBy)
			throws BridgeGateException {
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = DBPool.getConnection();
			if (StringUtils.isBlank(fileName))
				return;
			StringBuilder builder = new StringBuilder("update bg_backup_history set status = ").append("concat(status,")
					.append(quote("$" + status)).append(")");
			if (StringUtils.isNotBlank(restoredBy)) {
				builder.append(", restored_by = ?");
			}
			builder.append(" WHERE file_name=").append(quote(fileName));
			stmt = conn.prepareStatement(builder.toString());
			if (StringUtils.isNotBlank(restoredBy)) {
				stmt.setString(1, restoredBy);
			}
			stmt.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDBObjects(null, stmt, conn);
		}
	}

	public void updateBackupHistoryByIds(String[] ids, String status, String restoredBy) throws BridgeGateException {
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = DBPool.getConnection();
			if (null == ids || ids.length == 0)
				return;
			ArrayList<String> list = new ArrayList<String>(Arrays.asList(ids));
			list.removeAll(Arrays.asList("", null));

			StringBuilder builder = new StringBuilder("update bg_backup_history set status = ").append("concat(status,")
					.append(quote("$" + status)).append(")");
			if (StringUtils.isNotBlank(restoredBy)) {
				builder.append(", restored_by = ?");
			}
			builder.append(", show_data = 1 ");
			builder.append(" WHERE ID IN (");
			for (int i = 0; i < list.size(); i++) {
				builder.append(i == 0 ? "?" : ", ?");
			}
			builder.append(" )");
			stmt = conn.prepareStatement(builder.toString());
			int index = 1;
			if (StringUtils.isNotBlank(restoredBy)) {
				stmt.setString(index++, restoredBy);
			}
			for (String id : list) {
				stmt.setString(index++, id);
			}
			stmt.executeUpdate();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDBObjects(null, stmt, conn);
		}
	}

	public void updateBackupHistoryShowData(boolean showData) throws BridgeGateException {
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = DBPool.getConnection();
			StringBuilder builder = new StringBuilder("update bg_backup_history set SHOW_DATA = ").append(
					showData ? 1 : 0);
			stmt = conn.prepareStatement(builder.toString());
			stmt.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDBObjects(null, stmt, conn);
		}
	}

	public void updateHistoryByFileNames(List<String> fileNames, String status) throws BridgeGateException {
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = DBPool.getConnection();
			if (CollectionUtils.isEmpty(fileNames))
				return;
			StringBuilder builder = new StringBuilder("update bg_backup_history set status = ").append("concat(status,")
					.append(quote("$" + status)).append(")");
			builder.append("WHERE file_name IN (").append(new DBUtils().flatten(new ArrayList<String>(fileNames), true))
					.append(" )");
			stmt = conn.prepareStatement(builder.toString());
			stmt.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDBObjects(null, stmt, conn);
		}
	}

	/**
	 * Import SQL file into database using statement object. Note: includes support for
	 * 
	 * <pre>
	 *     /x SQLDATA x/
	 * </pre>
	 * 
	 * style sections that will execute by MySQL but cause a SQLException if being run in the statement object.
	 * 
	 * @param conn
	 *            MySQL database connection established by JDBC.
	 * @param in
	 *            InputStream object associated with the SQL file on the local machine
	 */
	public static void importSQL(Connection conn, InputStream in) throws SQLException {
		Scanner s = new Scanner(in);
		s.useDelimiter("(;(\r)?\n)|(--\n)");
		Statement st = null;
		try {
			st = conn.createStatement();
			while (s.hasNext()) {
				String line = s.next();
				if (line.startsWith("/*!") && line.endsWith("*/")) {
					int i = line.indexOf(' ');
					line = line.substring(i + 1, line.length() - " */".length());
				}

				if (line.trim().length() > 0) {
					st.execute(line);
				}
			}
		} finally {
			closeDBObjects(null, st, null);
		}
		if (s != null) {
			s.close();
		}
	}

	public boolean executeBackupScript(String fileName) throws Exception {
		Log.debug(getClass(), " executeBackupScript() started for file : " + fileName);
		Timer timer = new Timer();
		timer.start();

		boolean executed = false;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		String extracted = null;
		String directoryPath = null;
		try {
			conn = DBPool.getConnection();
			if (fileName.toLowerCase().endsWith(".zip")) {
				String zipPwd = getZipPasswordForSchdule("Database Backup Transaction Tables");
				ZipCompressor zipCompressor = new ZipCompressor();
				String[] fileList = zipCompressor.extractZipFile(FilenameUtils.removeExtension(fileName),
						FilenameUtils.removeExtension(fileName), fileName, null, null, zipPwd);
				extracted = fileList[0];
				
				if (!new File(extracted).exists()) {
					extracted = new File(fileName).getParent() + File.separator
							+ FilenameUtils.removeExtension(new File(fileName).getName()) + extracted;
				}
				
				importSQL(conn, new FileInputStream(new File(extracted)));
						
				Log.debug(this.getClass(), "Executed successfully zip file" + extracted);
				directoryPath = new File(fileName).getParent() + File.separator
						+ FilenameUtils.removeExtension(new File(fileName).getName());
			} else {
				importSQL(conn, new FileInputStream(new File(fileName)));
			}
			Log.debug(this.getClass(), "Executed successfully " + fileName);
			executed = true;

			SimpleDateFormat statusFormatter = new SimpleDateFormat("yyMMdd HH:mm:ss");
			String status = statusFormatter.format(new Date()) + " - " + BackUpStatus.RESTORE_SUCCESSFUL.getStatus();
			StringBuilder query = new StringBuilder("UPDATE bg_backup_history SET ");
			query.append(" PURGE_DATA=0, ");
			query.append(" PURGE_DATE=").append(ManagedValueFactory.dateVal(new Date()).toString());
			query.append(", STATUS=").append("concat(status,").append(quote("$" + status)).append(")");
			query.append(" where FILE_NAME = ").append(quote(new File(fileName).getName()));
			stmt = conn.prepareStatement(query.toString());
			unlockTables();
			stmt.executeUpdate();
		} catch (Exception e) {
			Log.debug(this.getClass(), " executeBackupScript() Error:" + e);
			SimpleDateFormat statusFormatter = new SimpleDateFormat("yyMMdd HH:mm:ss");
			String status = statusFormatter.format(new Date()) + " - " + BackUpStatus.ERROR.getStatus() + ":"
					+ e.getMessage();
			unlockTables();
			updateBackupHistoryByFileName(new File(fileName).getName(), status, null);
			throw e;
		} finally {
			closeDBObjects(rs, stmt, conn);
			// delete extracted directory
			try {
				if (null != directoryPath && new File(directoryPath).exists()) {
					FileUtils.deleteDirectory(new File(directoryPath));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		timer.stop();
		Log.debug(this.getClass(), " executeBackupScript()  : executed successfully: " + executed
				+ " Query Execution Time: " + timer.getTime() + " seconds.");

		return executed;
	}

	public void unlockTables() throws Exception {
		Log.debug(this.getClass(), " unlockTables() ");
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			conn = DBPool.getConnection();

			StringBuilder query = new StringBuilder("UNLOCK TABLES");
			stmt = conn.prepareStatement(query.toString());

			stmt.executeUpdate();
		} catch (Exception e) {
			Log.debug(this.getClass(), " unlockTables() Error:" + e);
			throw e;
		} finally {
			closeDBObjects(rs, stmt, conn);
		}
	}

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
			return stmt.getInt(1);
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
			return stmt.getInt(1);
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
			return rs.next();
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

    /**
     * Gets a List containing the the transaction count and array of the
     * Transactions on the given date
     *
     * @param date2Query date in the form yyyy-MM-dd
     * @return A List containing the count and the list of transactions
     * @throws Exception
     */
    public List<Object> getTransactionsByIdDate(String date2Query) throws Exception {
        Log.debug(this.getClass(), " getTransactionsByIdDate() started.");
        Timer timer = new Timer();
        timer.start();

        // build query filter based on params
        List<Object> transactionsInfo = new ArrayList<Object>();
        // Uses a local formatter so parsing does not touch the shared static instances. An input
        // that is not in yyyy-MM-dd form throws a ParseException before any connection is taken.
        SimpleDateFormat transactionDateFormatter = new SimpleDateFormat("yyyy-MM-dd");
        Date dateObj = transactionDateFormatter.parse(date2Query);

        //0 query count options
        StringBuilder queryCheckCount = new StringBuilder("SELECT ").append("count(*) as COUNT ");
        queryCheckCount.append(" FROM bg_transaction WHERE ");
        // The day is covered from 00:00:00 to 23:59:59 inclusive, on BG_TIMESTAMP rather than
        // START_TIME.
        addDate(queryCheckCount, dateObj, true, " BG_TIMESTAMP >= ", " 00:00:00 ");
        addDate(queryCheckCount, dateObj, true, " AND  BG_TIMESTAMP <= ", " 23:59:59 ");

        //1 query options
        StringBuilder queryCheck = new StringBuilder("SELECT ").append("TRANS_ID,ACCOUNT_ID, get_wf_group_from_xref(WORKFLOW_GROUP_XREF) as WORKFLOW_GROUP, get_name_from_xref(WORKFLOW_NAME_XREF) as WORKFLOW_NAME, START_TIME,TRANS_TIME,HOSTNAME,get_status_from_xref(STATUS_XREF) as STATUS, STATUS_MSG,COMMENTS");
        queryCheck.append("  FROM bg_transaction WHERE ");
        addDate(queryCheck, dateObj, true, " BG_TIMESTAMP >= ", " 00:00:00 ");
        addDate(queryCheck, dateObj, true, " AND  BG_TIMESTAMP <= ", " 23:59:59 ");

        //connect
        final Connection conn = DBPool.getConnection();
        try {
                //0 execute count query
                Log.debug(this.getClass(), queryCheckCount);
                PreparedStatement stmt = null;
                ResultSet result = null;
                int count;
                try {
                    stmt = conn.prepareStatement(queryCheckCount.toString());
                    result = stmt.executeQuery();
                    // count(*) always returns exactly one row, so the next() result is not
                    // checked.
                    result.next();
                    count = result.getInt("COUNT");
                } finally {
                    closeDBObjects(result, stmt, null);
                }
                // Result layout: index 0 holds the Integer count, and index 1 holds the list of
                // transactions. Callers depend on this order.
                transactionsInfo.add(count);

                //1 execute query
                Log.debug(this.getClass(), queryCheck);
                PreparedStatement stmt1 = null;
                ResultSet result1 = null;
                try {
                    stmt1 = conn.prepareStatement(queryCheck.toString());
                    result1 = stmt1.executeQuery();
                    transactionsInfo.add(fillInTransactions(result1, false));
                } finally {
                    // The connection is closed here and again in the outer finally. This keeps it
                    // closed even when the count query fails before this block is reached.
                    closeDBObjects(result1, stmt1, conn);
                }
        } finally {
            closeDBObjects(null, null, conn);
        }
        timer.stop();
        Log.debug(this.getClass(), " getTransactionByIdRange() Query Execution Time: " + timer.getTime() + " seconds.");
        return transactionsInfo;
    }

    /**
     * Gets a List containing the the transaction count and array of the
     * Transactions with the given ids
     *
     * @param txnIds
     * @param includeWorkflow
     * @return A List containing the count and the list of transactions
     * @throws Exception
     */
    public List<Object> getTransactionsByIdList(String[] txnIds, boolean includeWorkflow) throws Exception {
        Log.debug(this.getClass(), " getTransactionByIdRange() started.");
        Timer timer = new Timer();
        timer.start();

        // build query filter based on params
        List<Object> transactionsInfo = new ArrayList<Object>();

        //0 query count options
        StringBuilder queryCheckCount = new StringBuilder("SELECT ").append("count(*) as COUNT ");
        // A null id array counts as zero ids, so the IN clause becomes "IN (NULL)" instead of
        // failing.
        int idCount = txnIds == null ? 0 : txnIds.length;
        queryCheckCount.append(" FROM bg_transaction WHERE ").append(inPlaceholders("TRANS_ID", idCount));
        //1 query options
        StringBuilder queryCheck = new StringBuilder("SELECT ").append("TRANS_ID,ACCOUNT_ID, get_wf_group_from_xref(WORKFLOW_GROUP_XREF) as WORKFLOW_GROUP, get_name_from_xref(WORKFLOW_NAME_XREF) as WORKFLOW_NAME, START_TIME,TRANS_TIME,HOSTNAME,get_status_from_xref(STATUS_XREF) as STATUS, STATUS_MSG,COMMENTS");
        queryCheck.append("  FROM bg_transaction WHERE ").append(inPlaceholders("TRANS_ID", idCount));
        //connect
        final Connection conn = DBPool.getConnection();
        try {
                //0 execute count query
                Log.debug(this.getClass(), queryCheckCount);
                PreparedStatement stmt = null;
                ResultSet result = null;
                int count;
                try {
                    stmt = conn.prepareStatement(queryCheckCount.toString());
                    // Both statements are built from the same idCount, so the same bindings apply
                    // to each.
                    bindStrings(stmt, txnIds);
                    result = stmt.executeQuery();
                    result.next();
                    count = result.getInt("COUNT");
                } finally {
                    closeDBObjects(result, stmt, null);
                }
                transactionsInfo.add(count);

                //1 execute query
                Log.debug(this.getClass(), queryCheck);
                PreparedStatement stmt1 = null;
                ResultSet result1 = null;
                try {
                    stmt1 = conn.prepareStatement(queryCheck.toString());
                    bindStrings(stmt1, txnIds);
                    result1 = stmt1.executeQuery();
                    transactionsInfo.add(fillInTransactions(result1, includeWorkflow));
                } finally {
                    closeDBObjects(result1, stmt1, conn);
                }
        } finally {
            closeDBObjects(null, null, conn);
        }
        timer.stop();
        Log.debug(this.getClass(), " getTransactionByIdRange() Query Execution Time: " + timer.getTime() + " seconds.");
        return transactionsInfo;
    }

    /**
     * Gets a List of Transactions for the given account and Workflow Group
     *
     * @param accountName
     * @param wfGroup
     * @param startCnt
     * @param endCnt
     * @param accnts
     * @param conn
     * @param includeWorkflow
     * @param ipAddress
     * @return A List of Transactions in the given range
     * @throws Exception
     */
    ArrayList<Transaction> getTransactionByWfGroup(String accountName, String wfGroup, int startCnt, int endCnt, String accnts[], Connection conn, boolean includeWorkflow, String ipAddress) throws Exception {
        Log.debug(this.getClass(), " getTransactionByWfGroup() started.");
        Timer timer = new Timer();
        timer.start();
        ArrayList<Transaction> retList = new ArrayList<Transaction>();
        AdminPersister db = AdminPersister.getInstance();

        //1 query options
        StringBuilder queryCheck = new StringBuilder("SELECT ").append("TRANS_ID,ACCOUNT_ID, get_wf_group_from_xref(WORKFLOW_GROUP_XREF) as WORKFLOW_GROUP, get_name_from_xref(WORKFLOW_NAME_XREF) as WORKFLOW_NAME, START_TIME,TRANS_TIME,HOSTNAME,get_status_from_xref(STATUS_XREF) as STATUS, STATUS_MSG,COMMENTS");
        queryCheck.append(" FROM bg_transaction");

        // "ALL" in any letter case, an empty name or null means the query is not narrowed to one
        // account. In that case the accnts array of names decides the filter.
        if (accountName != null && accountName.length() > 0 && !accountName.equalsIgnoreCase("ALL")) {
            Account account = db.getAccountByName(accountName);
            queryCheck.append(" WHERE ACCOUNT_ID = ").append(quote(account.getAccountId()));
        } else {
            // Names that do not resolve to an account, or that resolve to one with no id, are
            // skipped. If none resolve, an empty array is passed to generateInStatement.
            if (accnts != null) {  //'accnts' contains accounts names
                List<String> list = new ArrayList<String>();
                Account account = null;
                for (String accnt : accnts) {
                    account = db.getAccountByName(accnt);
                    if (account != null && account.getAccountId() != null && !account.getAccountId().isEmpty()) {
                        list.add(account.getAccountId());
                    }
                }
                String[] accntIds = new String[list.size()];
                accntIds = list.toArray(accntIds);
                String queryString = generateInStatement("ACCOUNT_ID", accntIds);
                queryCheck.append(" WHERE ").append(queryString);

            } else {  //the WHERE clause needs a condition for the following ANDs
                queryCheck.append(" WHERE ACCOUNT_ID IS NOT NULL");
            }
        }
        // Hostname
        boolean filterByHost = ipAddress != null && ipAddress.length() > 0 && !ipAddress.toUpperCase().equalsIgnoreCase("ALL");
        if (filterByHost) {
            queryCheck.append(" AND HOSTNAME = ?");
        }
        //group
        if (wfGroup != null && wfGroup.length() > 0) {
            // The group id is looked up by account name and group name, so the same group name can
            // map to different ids for different accounts.
            queryCheck.append(" AND WORKFLOW_GROUP_XREF = ").append(BridgeGateController.getWFGroupIdByName(accountName, wfGroup));
        } else {
            queryCheck.append(" AND WORKFLOW_GROUP_XREF IS NOT NULL");
        }
        // TRANS_ID is a tiebreaker that keeps paging stable when several rows share a START_TIME.
        queryCheck.append(" ORDER BY START_TIME DESC, TRANS_ID DESC ");
        // An endCnt of zero means no paging, so every matching row is returned. Otherwise
        // MySQL-style "LIMIT offset,count" applies, for example startCnt 20 and endCnt 10 gives
        // rows 21 through 30.
        if (endCnt != 0) {
            queryCheck.append(" LIMIT ").append(startCnt).append(",").append(endCnt);
        }
        //connect
        if (conn == null) {
            conn = DBPool.getConnection();
        }
        PreparedStatement stmt = conn.prepareStatement(queryCheck.toString());
        ResultSet result = null;
        try {
            if (filterByHost) {
                stmt.setString(1, ipAddress);
            }
            //1 execute query
            Log.debug(this.getClass(), queryCheck);
            result = stmt.executeQuery();
            retList = fillInTransactions(result, includeWorkflow);

        } finally {
            closeDBObjects(result, stmt, conn);
        }
        timer.stop();
        Log.debug(this.getClass(), " getTransactionByWfGroup() Query Execution Time: " + timer.getTime() + " seconds.");
        return retList;

    }

       /**
     * Gets a List containing the the transaction count and array of the
     * Transactions for a given account and workflow group. startCnt and endCnt are the row offset and page 
     * size for pagination.
     *
     * @param accountName
     * @param wfGroup
     * @param startCnt
     * @param endCnt
     * @param accnts
     * @param includeWorkflow
     * @param ipAddress
     * @return A List containing the transaction count and array of the
     *         Transactions in the given range
     * @throws Exception
     */
    public List<Object> getTransactionsInfo(String accountName, String wfGroup, int startCnt, int endCnt, String accnts[], boolean includeWorkflow, String ipAddress) throws Exception {
        Log.debug(this.getClass(), " getTransactionsInfo() -for group search- started.");
        Timer timer = new Timer();
        timer.start();

        List<Object> transactionsInfo = new ArrayList<Object>();
        AdminPersister db = AdminPersister.getInstance();
        
        //0 query count options
        StringBuffer queryCheck = new StringBuffer();
        queryCheck.append("SELECT ");
        queryCheck.append("count(*) as COUNT ");
        queryCheck.append(" FROM bg_transaction");
        
        if (accountName != null && accountName.length() > 0 && !accountName.equalsIgnoreCase("ALL")) {
            Account account = db.getAccountByName(accountName);
            queryCheck.append(" WHERE ACCOUNT_ID = ").append(quote(account.getAccountId()));
        } else {
            if (accnts != null) {  //'accnts' contains accounts names
                List<String> list = new ArrayList<String>();
                Account account = null;
                for (String accnt : accnts) {
                    account = db.getAccountByName(accnt);
                    if (account != null && account.getAccountId() != null && !account.getAccountId().isEmpty()) {
                        list.add(account.getAccountId());
                    }
                }
                String[] accntIds = new String[list.size()];
                accntIds = list.toArray(accntIds);
                String queryString = generateInStatement("ACCOUNT_ID", accntIds);
                queryCheck.append(" WHERE ").append(queryString);  // 'ACCOUNT_ID IN (....)'

            } else {
                queryCheck.append(" WHERE ACCOUNT_ID IS NOT NULL");
            }
        }
        //group
        if (wfGroup != null && wfGroup.length() > 0) {
            queryCheck.append(" AND WORKFLOW_GROUP_XREF = ").append(BridgeGateController.getWFGroupIdByName(accountName, wfGroup));
        } else {
            queryCheck.append(" AND WORKFLOW_GROUP_XREF IS NOT NULL"); 
        }
        // Hostname
        boolean filterByHost = ipAddress != null && ipAddress.length() > 0 && !ipAddress.toUpperCase().equalsIgnoreCase("ALL");
        if (filterByHost) {
            queryCheck.append(" AND HOSTNAME = ?");
        }

        //connect
        Connection conn = DBPool.getConnection();
        PreparedStatement stmt = conn.prepareStatement(queryCheck.toString());
        ResultSet result = null;

        try {
                //0 execute count query
                Log.debug(this.getClass(), queryCheck);
                if (filterByHost) {
                    stmt.setString(1, ipAddress);
                }
                result = stmt.executeQuery();
                result.next();
                int count = result.getInt("COUNT");
                transactionsInfo.add(count);
                
                //1 execute query
                transactionsInfo.add(getTransactionByWfGroup(accountName, wfGroup, startCnt, endCnt, accnts, conn, includeWorkflow, ipAddress));
        } finally {
            closeDBObjects(result, stmt, conn);
        }
        timer.stop();
        Log.debug(this.getClass(), " getTransactionsInfo() -for group search- Query Execution Time: " + timer.getTime() + " seconds.");

        return transactionsInfo;

    }
    
        public TransactionStats getTransactionsStatsBy(String account, String wfGroup, String wfName, Date bDt, Date eDt) throws Exception{
        return getTransactionsStatsBy(account, null, wfGroup, wfName, bDt, eDt);
    }

    /**
     * Builds an INSERT ... SELECT that rolls up one day's rows per account, group and workflow
     * name into bg_transaction_summary. The DAY_OF_MONTH filter is followed by the date bounds
     * from getStartAndEndDateForQuery, with start and end both set to statsDate.
     */
    public void insertTransactionSummaryForDate(Date statsDate) throws Exception {
       Log.debug(this.getClass(), " getTransactionsStatsBy() started.");
        LocalDate theDate = new LocalDate(statsDate);
        AdminPersister.getInstance();
        long tm = System.currentTimeMillis();
        Timer timer = new Timer();
        timer.start();
        StringBuilder insertQuery = new StringBuilder();
        insertQuery.append("insert into bg_transaction_summary (ACCOUNT_ID, WF_GROUP_XREF, WF_NAME_XREF, TRANS_COUNT, TRANS_DATE, TOTAL_TIME, AVG_TIME, MAX_TIME) ");
        insertQuery.append("SELECT account_id,workflow_group_xref,workflow_name_xref,count(*) as trans_cnt,DATE(\"2020-08-06\"),sum(TRANS_TIME), avg(TRANS_TIME),max(TRANS_TIME)  FROM bg_transaction ");
        insertQuery.append("WHERE DAY_OF_MONTH=").append(theDate.getDayOfMonth());
        // Passing the same date as start and end gives a one-day range, so the day-of-month list
        // holds only that single day.
        getStartAndEndDateForQuery(insertQuery, statsDate, statsDate, true);
        insertQuery.append(" group by account_id,workflow_group_xref,workflow_name_xref");

        //connect
        final Connection conn = DBPool.getConnection();
        try {
            long cnt = 0;
            long totalTime = 0;
            long maxTime = 0;
            long inSize = 0;
            long outSize = 0;
             //1 execute query
            Log.debug(this.getClass(), insertQuery);
            PreparedStatement stmt = null;
            ResultSet cntResult = null;
            try {
                stmt = conn.prepareStatement(insertQuery.toString());
                cntResult = stmt.executeQuery();
                if (cntResult.next()) {
                    cnt = cntResult.getLong("cnt");
                }
            } finally {
                closeDBObjects(cntResult, stmt, null);
            }
            timer.stop();
            Log.debug(this.getClass(), ".................. Stats Query Execution Time: " + timer.getTime() + " seconds.");

        } finally {
            closeDBObjects(null, null, conn);
        }
        Log.debug(this.getClass(), "The insertTransactionSummaryForDate took " + (System.currentTimeMillis() - tm));
       
        
    }

    /**
     * Returns a TransactionStats object for an account, group and name
     * within a date range
     *
     * @param account
     * @param accnts
     * @param wfGroup
     * @param wfName
     * @param startDate
     * @param endDate
     * @return A TransactionStats object
     * @throws Exception
     */
    public TransactionStats getTransactionsStatsBy(String account, String accnts[], String wfGroup, String wfName, Date startDate, Date endDate) throws Exception {
        Log.debug(this.getClass(), " getTransactionsStatsBy() started.");
        String accountString = null;
        TransactionStats stats = new TransactionStats(wfGroup);
        AdminPersister db = AdminPersister.getInstance();

        long tm = System.currentTimeMillis();
        Timer timer = new Timer();
        timer.start();
        StringBuilder cntQuery = new StringBuilder();

        // Reads from the daily summary table rather than the raw transaction rows, so the figures
        // are sums of per-group daily rollups.
        cntQuery.append("SELECT sum(TRANS_COUNT) as total_trans_cnt, sum(trans_count_not_logged) as total_non_log_trans_cnt, sum(total_time) as total_trans_time, max(max_time) as max_trans_time, min(min_time) as min_trans_time, sum(total_in_record_size) as total_in_size,sum( total_out_record_size) as total_out_size, max(max_in_record_size) as max_in_size, max(max_out_record_size) as max_out_size FROM bg_transaction_summary");
        if (account != null && account.length() > 0 && !account.equalsIgnoreCase("ALL")) {
            Account accnt = db.getAccountByName(account);
            cntQuery.append(" WHERE ACCOUNT_ID = ").append(quote(accnt.getAccountId()));
        } else {
            if (accnts != null) {  //'accnts' contains accounts names
                List<String> list = new ArrayList<String>();
                Account _account = null;
                for (String accnt : accnts) {
                    _account = db.getAccountByName(accnt);
                    if (_account != null && _account.getAccountId() != null && !_account.getAccountId().isEmpty()) {
                        list.add(_account.getAccountId());
                    }
                }
                String[] accntIds = new String[list.size()];
                accntIds = list.toArray(accntIds);
                String queryString = generateInStatement("ACCOUNT_ID", accntIds);
                cntQuery.append(" WHERE ").append(queryString);
            } else {
                cntQuery.append(" WHERE ");
            }
        }
        if (wfGroup != null && !wfGroup.equals("ALL") && !wfGroup.equals("- All Workflow Groups -") && !wfGroup.equals("")) {
            // Checks whether an account condition was already written, to decide whether a joining
            // AND is needed. The position check skips the select list because ACCOUNT_ID does not
            // appear there.
            if (cntQuery.indexOf("ACCOUNT_ID") > 1) { //if ACCOUNT_ID was called add 'AND' to query
                cntQuery.append(" AND ");
            }
            cntQuery.append(" WF_GROUP_XREF = ").append(BridgeGateController.getWFGroupIdByName(account, wfGroup));
        }
        if (wfName != null && (!wfName.equals("ALL") || wfName.length() <= 1)) {
            if (cntQuery.indexOf("WF_GROUP_XREF") > 1) { //if WF_GROUP_XREF was called add 'AND' to query
                cntQuery.append(" AND ");
            }
            cntQuery.append(" WF_GROUP_XREF= ").append(WorkFlowPersister.getWFIdByName(account, wfGroup, wfName));
        }
        // Uses date-only strings, so BETWEEN includes both whole boundary dates.
        cntQuery.append(" AND BG_TIMESTAMP BETWEEN \"" + dateFormatter.format(startDate) + "\" AND \"" + dateFormatter.format(endDate) +"\"");

        //connect
        final Connection conn = DBPool.getConnection();
        try {
            long cnt = 0;
            long totalTime = 0;
            long totalNoLogging = 0;
            long maxTime = 0;
            long minTime = 0;
            long inSize = 0;
            long outSize = 0;
            long maxInSize = 0;
            long maxOutSize = 0;
             //1 execute query
            Log.debug(this.getClass(), cntQuery);
            PreparedStatement stmt = null;
            ResultSet timeResult = null;

            try {
                stmt = conn.prepareStatement(cntQuery.toString());
                timeResult = stmt.executeQuery();
                // Aggregates without GROUP BY return a single row even when nothing matches. Its
                // null sums read as 0 through getLong, so empty ranges give all-zero stats.
                if (timeResult.next()) {
                    cnt = timeResult.getLong("total_trans_cnt");
                    totalNoLogging = timeResult.getLong("total_non_log_trans_cnt");
                    totalTime = timeResult.getLong("total_trans_time");
                    maxTime = timeResult.getLong("max_trans_time");
                    minTime = timeResult.getLong("min_trans_time");
                    inSize = timeResult.getLong("total_in_size");
                    outSize = timeResult.getLong("total_out_size");
                    maxInSize = timeResult.getLong("max_in_size");
                    maxOutSize = timeResult.getLong("max_out_size");

                    // min() and max() run over different summary rows, so the minimum is capped to
                    // keep min no greater than max in the stats.
                    if (minTime > maxTime) {
                        minTime = maxTime;
                    }
                }
            } finally {
                closeDBObjects(timeResult, stmt, null);
            }
            stats.setTransStatusInfo(cnt, totalNoLogging, totalTime, minTime, maxTime, inSize, outSize, maxInSize, maxOutSize);
            timer.stop();
            Log.debug(this.getClass(), ".................. Stats Query Execution Time: " + timer.getTime() + " seconds.");

        } finally {
            closeDBObjects(null, null, conn);
        }
        Log.debug(this.getClass(), "The getTransactionsStatsBy for " + wfGroup + " took " + (System.currentTimeMillis() - tm));

        return stats;
    }

    public StringBuilder getStartAndEndDateForQuery(StringBuilder query, Date start, Date end, boolean dateOnly) {
        return getStartAndEndDateForQuery(query, start, end, dateOnly, null);
    }

    /**
     * Appends START_TIME bounds and then the day-of-month filter. Every piece begins with " AND ",
     * so the query passed in must already end with a WHERE condition. When no query is passed, a
     * new one starting with " AND " is created and returned.
     */
    public StringBuilder getStartAndEndDateForQuery(StringBuilder query, Date start, Date end, boolean dateOnly, String tableName) {
        if (query == null) {
            query = new StringBuilder(" AND ");
        }
        //add start and end date to query
        addDate(query, start, dateOnly, " AND " + (tableName != null && !tableName.isEmpty() ? tableName + "." : "") + "START_TIME >= ", " 00:00:00 ");
        // The upper bound uses "<" against 23:59:59, so rows stamped in the final second of the
        // end day are excluded.
        addDate(query, end, dateOnly, " AND " + (tableName != null && !tableName.isEmpty() ? tableName + "." : "") + "START_TIME < ", " 23:59:59 ");
        addDaysInMonth(query, start, end, tableName);
        return query;
    }

    /**
     * Restricts the query to the day-of-month values covered by the range, inclusive at both ends.
     * For example, Jan 30 to Feb 2 gives "DAY_OF_MONTH IN ( 30,31,1,2 )". This is added alongside
     * the timestamp bounds rather than instead of them, because a day number alone repeats every
     * month. If either date is null, nothing is appended.
     */
    public void addDaysInMonth(StringBuilder query, Date start, Date end, String tableName) {
        List<Integer> days = new ArrayList<Integer>();
        if (start != null && end != null) {

            LocalDate startDate = new LocalDate(start);
            LocalDate endDate = new LocalDate(end);

            // A range of a single day gives zero, and the loop's "<=" still adds that one day. If
            // end comes before start the count is negative, the loop never runs, and no day filter
            // is added.
            int totalDays = Days.daysBetween(startDate, endDate).getDays();
            for (int i = 0; i <= totalDays; i++) {
                LocalDate d = startDate.plusDays(i);
                days.add(d.getDayOfMonth());
            }

        }

        if (days.size() > 0) {
            // An optional table prefix qualifies the column, for example "t.DAY_OF_MONTH", so it
            // stays unambiguous when the query joins tables.
            query.append(" AND "+ (tableName != null && !tableName.isEmpty() ? tableName + "." : "")+ "DAY_OF_MONTH IN ( ");
            query.append(StringUtils.join(days, ","));
            query.append(" )");
            query.append(" ");
        }
    }


    /**
     * Appends prefix plus the quoted, formatted date only when the date is not null, so a missing
     * bound simply drops that condition. When dateOnly is set, the caller's suffix carries the
     * time of day, for example "2021-03-04 00:00:00". Otherwise the minute-precision format
     * already includes the time, so the suffix is discarded.
     */
    public StringBuilder addDate(StringBuilder query, Date date, boolean dateOnly, String prefix, String suffix) {
        SimpleDateFormat formatter;
        if (dateOnly) {
            // Both formatters are shared static SimpleDateFormat instances, and SimpleDateFormat
            // keeps internal state while formatting. Calls from several threads at once can
            // therefore interleave.
            formatter = dateFormatter;
        } else {
            formatter = dateTimeFormatter;
            suffix = "";
        }
        if (date != null) {
            query.append(prefix);
            query.append(quote(formatter.format(date) + suffix));
        }
        return query;
    }

    /**
     * Builds a positional IN clause with one "?" per value, so values are bound rather than
     * spliced into the SQL. For example, column TRANS_ID with count 3 gives "TRANS_ID IN (?,?,?)".
     * With a count of zero it gives "TRANS_ID IN (NULL)", which is still valid SQL and matches no
     * rows, so an empty or null id array yields a count of zero and an empty list.
     */
    private static String inPlaceholders(String column, int count) {
        StringBuilder clause = new StringBuilder(column).append(" IN (");
        for (int i = 0; i < count; i++) {
            clause.append(i == 0 ? "?" : ",?");
        }
        // An empty "IN ()" is a syntax error in SQL, so a NULL literal keeps the clause valid when
        // there are no values.
        if (count == 0) {
            clause.append("NULL");
        }
        return clause.append(")").toString();
    }

    /**
     * Binds each value to the placeholder at the same position, starting at JDBC index 1. The
     * array must be the same one whose length was passed to inPlaceholders, or the placeholder
     * count and bound values will not match. A null array binds nothing, which fits the
     * zero-placeholder clause.
     */
    private static void bindStrings(PreparedStatement stmt, String[] values) throws SQLException {
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                stmt.setString(i + 1, values[i]);
            }
        }
    }

    /**
     * Covers the period from daysBack days ago to today, both inclusive by date. Here endDate is
     * the earlier date and startDate is now, which is why the BETWEEN arguments are eDtStr first
     * and bDtStr second. For example, daysBack 7 on 2021-03-10 gives BETWEEN '2021-03-03' AND
     * '2021-03-10'.
     */
    public TransactionStats getTransactionsStatsForSystem(int daysBack) throws Exception {
        TransactionStats stats = new TransactionStats();

        //build Date backup, NOTE: just Date is used
        Calendar cEnd = Calendar.getInstance();
        Date startDate = new Date();
        cEnd.add(Calendar.DATE, -daysBack);
        Date endDate = cEnd.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String bDtStr = formatter.format(startDate);
        String eDtStr = formatter.format(endDate);

        long tm = System.currentTimeMillis();

        StringBuilder queryCheck = new StringBuilder("SELECT count(*) as cnt,sum(TRANS_COUNT) as total_trans_cnt, ");
        queryCheck.append(" sum( total_in_record_size) total_in_size,sum( total_out_record_size) total_out_size FROM bg_transaction_summary WHERE ");
        queryCheck.append("BG_TIMESTAMP BETWEEN ").append(quote(eDtStr)).append(" AND ").append(quote(bDtStr));

        //connect
        final Connection conn = DBPool.getConnection();
        final PreparedStatement stmt = conn.prepareStatement(queryCheck.toString());
        ResultSet result = null;
        try {
            //execute query
            Log.debug(this.getClass(), queryCheck);
            result = stmt.executeQuery();
            if (result.next()) {
                // "cnt" is the number of summary rows, while total_trans_cnt is the sum of
                // transactions across them.
                stats.setTransStatusInfo(result.getLong("cnt"), result.getLong("total_trans_cnt"), result.getLong("total_in_size"), result.getLong("total_out_size"));
            }

        } finally {
            closeDBObjects(result, stmt, conn);
        }
        Log.debug(this.getClass(), "The getTransactionsStatsBy for the System Monitor took " + (System.currentTimeMillis() - tm));

        return stats;
    }
    /**
     * Retrieves the total count and a page of transactions matching the search criteria
     * @param offset - index to start at
     * @param numRecords - number of records to retrieve
     * @param includeWorkflow - Boolean to include workflow data (or not!) in results
     * @param skipCountsSql - when true, no count query is run and -999 is stored as the count
     * @return List<Object> the count followed by the list of transaction objects
     * @throws Exception - Exception object
     */
    public List<Object> getTransactionsInfo(String accountName, String wfGroup, String wfName,
                                            String[] transactionStatus,
                                            Date startDate, Date endDate,
                                            int offset, int numRecords, int recSz, boolean useLtRecSz, String inRecord, int elapseTm, boolean useLtElapseTm, String[] accnts,
                                            String wfDataDepot,String wfDataField,String wfSrchField,String filename,String dataConnection,
                                            boolean includeWorkflow,boolean skipCountsSql, String ipAddress, String identifier, String identifierType,
                                            String txIdRngFm,String txIdRngTo)
            throws Exception {
        Log.debug(this.getClass()," getTransactionsInfo() -for search by- started.");
        Timer timer = new Timer();
        timer.start();

        List<Object> transactionsInfo = new ArrayList<Object>();
        AdminPersister db  = AdminPersister.getInstance();

        StringBuilder queryCheck = new StringBuilder();
        
        /**get total count of matched transactions **/  
        if( !skipCountsSql ){
            queryCheck.append("SELECT ");            
            queryCheck.append("count(*) as COUNT ");
            queryCheck.append(" FROM bg_transaction");
            if (accountName != null && accountName.length() > 0 && !accountName.equalsIgnoreCase("ALL")){
              Account account = db.getAccountByName(accountName);
              queryCheck.append(" WHERE ACCOUNT_ID = ").append(quote(account.getAccountId()));
            }else if (accnts != null) {
                List<String> list = new ArrayList<String>();
                Account account = null;
                for (String accnt : accnts) {
                    account = db.getAccountByName(accnt);
                    if (account != null)
                        if (account.getAccountId() != null && !account.getAccountId().isEmpty())
                            list.add(account.getAccountId());
                }
                String[] accntIds = new String[list.size()];
                accntIds = list.toArray(accntIds);
                String queryString = generateInStatement("ACCOUNT_ID",accntIds);
                queryCheck.append(" WHERE ").append(queryString);
            }else{
              queryCheck.append( " WHERE ACCOUNT_ID IS NOT NULL");
            }

            //Adds workflow_group_id to query if necessary
            if (wfGroup != null && wfGroup.length() > 0){
              queryCheck.append( " AND WORKFLOW_GROUP_XREF = " ).append(BridgeGateController.getWFGroupIdByName(accountName,wfGroup));
            }else{
                queryCheck.append( " AND WORKFLOW_GROUP_XREF IS NOT NULL");
            }

            if (txIdRngFm != null && txIdRngFm.length() > 0
                && txIdRngTo != null && txIdRngTo.length() > 0){
              queryCheck.append( " AND TRANS_ID BETWEEN " ).append(quote(txIdRngFm))
                .append(" AND ").append(quote(txIdRngTo));
            }

            //Adds hostname to query if necessary
            if (ipAddress != null && ipAddress.length() > 0 && !ipAddress.toUpperCase().equalsIgnoreCase("ALL")){
                queryCheck.append( " AND HOSTNAME = " ).append(quote(ipAddress));
            }

            //Adds workflow_id to query if necessary
            if (wfName != null && wfName.length() > 0){
              queryCheck.append( " AND WORKFLOW_NAME_XREF= " ).append(WorkFlowPersister.getWFIdByName(accountName, wfGroup, wfName));
            }
            else
            {
                queryCheck.append(" AND WORKFLOW_NAME_XREF IS NOT NULL");
            }

            queryCheck = this.getStartAndEndDateForQuery(queryCheck, startDate, endDate,false);

            //Adds status to query if necessary
            if( transactionStatus != null && transactionStatus.length > 0){
                StringBuilder querySB = new StringBuilder();
                querySB.append("(STATUS_XREF IN(SELECT ID FROM bg_xref_status WHERE ");
                querySB.append(generateInStatement("STATUS",transactionStatus));
                querySB.append("))");
                queryCheck.append(" AND ").append(querySB.toString());
            }
            //Adds elapsed to query if necessary
            if( elapseTm > 0){
                queryCheck.append( " AND ( (TRANS_TIME > 0 AND TRANS_TIME" );
                if (useLtElapseTm){
                  queryCheck.append(" < ");
                }else{
                  queryCheck.append(" > ");
                }
                queryCheck.append(elapseTm);
                queryCheck.append(") OR ( (TRANS_TIME = 0 OR TRANS_TIME IS NULL) AND START_TIME" );
                if (useLtElapseTm){
                  queryCheck.append(" > ");
                }else{
                  queryCheck.append(" < ");
                }
                queryCheck.append(ManagedValueFactory.timestampVal(new DateTime().minus(elapseTm).toInstant().toDate()));
                queryCheck.append(" ) )"); // end -- ( )
            }
            //Adds file size to query
            if( recSz > 0 && inRecord != null && inRecord.length() > 0){
                queryCheck.append( " AND TRANS_ID in( SELECT DISTINCT TRANS_ID FROM BG_WORKFLOW_ITEM WHERE WF_ITEM_TYPE_XREF ");
               switch (inRecord)
               {
                  case "IN":
                      queryCheck.append(" = " + ManagedValueFactory.intVal(BridgeGateController.getXRefWFItemType("GET_DATA")));
                    break;
                  case "OUT":
                      queryCheck.append(" = " + ManagedValueFactory.intVal(BridgeGateController.getXRefWFItemType("SEND_DATA")));
                    break;
                  default:
                      queryCheck.append(" in (" + ManagedValueFactory.intVal(BridgeGateController.getXRefWFItemType("GET_DATA"))).
                          append("," + ManagedValueFactory.intVal(BridgeGateController.getXRefWFItemType("SEND_DATA"))).append(")");
               }
              queryCheck.append(" AND RECORD_SIZE" );
               if (useLtRecSz){
                 queryCheck.append(" < ");
               }else{
                 queryCheck.append(" > ");
               }
               queryCheck.append(recSz);
               queryCheck.append(" ) "); // end sub-query
            }

            if ( wfDataDepot != null && wfDataDepot.length() > 0
                 && wfDataField != null && wfDataField.length() > 0
                 && wfSrchField != null && wfSrchField.length() > 0 )
            {
                DataDepot depot = DataDepotPersister.getInstance().getDataDepotByName(accountName, wfDataDepot);
                if (depot != null && depot.getTableName() != null && depot.getTableName().length() > 0)
                {
                    queryCheck.append(" AND TRANS_ID in( SELECT DISTINCT TRANS_ID FROM ").append(depot.getTableName()) ;
                    queryCheck.append(" WHERE `").append(wfDataField.replace("`", "``")).append("`").append(" LIKE '%").append(wfSrchField.toLowerCase().replace("\\", "\\\\").replace("'", "''")).append("%'" );
                    queryCheck.append(" ) "); // end sub-query
                }
            }
            if (filename != null && filename.length() > 0 ){
                queryCheck.append( " AND TRANS_ID in( SELECT DISTINCT TRANS_ID FROM bg_workflow_item WHERE FILENAME LIKE '%" ).append(filename.toLowerCase().replace("\\", "\\\\").replace("'", "''")).append("%'" );
                queryCheck.append(" AND WF_ITEM_TYPE_XREF ");

                switch (dataConnection)
                {
                    case "IN":
                        queryCheck.append(" = " + ManagedValueFactory.intVal(BridgeGateController.getXRefWFItemType("GET_DATA")));
                        break;
                    case "OUT":
                        queryCheck.append(" = " + ManagedValueFactory.intVal(BridgeGateController.getXRefWFItemType("SEND_DATA")));
                        break;
                    default:
                        queryCheck.append(" IN (" + ManagedValueFactory.intVal(BridgeGateController.getXRefWFItemType("GET_DATA"))).
                                append("," + ManagedValueFactory.intVal(BridgeGateController.getXRefWFItemType("SEND_DATA"))).append(")");
                }
                queryCheck.append(" ) ");
            }

            if (identifier != null && identifier.length() > 0 ){
                queryCheck.append( " AND TRANS_ID in( SELECT DISTINCT TRANS_ID FROM bg_workflow_item WHERE IDENTIFIER LIKE '%" ).append(identifier.toLowerCase().replace("\\", "\\\\").replace("'", "''")).append("%'" );
                queryCheck.append(" AND WF_ITEM_TYPE_XREF ");

                switch (identifierType)
                {
                    case "IN":
                        queryCheck.append(" = " + ManagedValueFactory.intVal(BridgeGateController.getXRefWFItemType("GET_DATA")));
                        break;
                    case "OUT":
                        queryCheck.append(" = " + ManagedValueFactory.intVal(BridgeGateController.getXRefWFItemType("SEND_DATA")));
                        break;
                    default:
                        queryCheck.append(" IN (" + ManagedValueFactory.intVal(BridgeGateController.getXRefWFItemType("GET_DATA"))).
                                append("," + ManagedValueFactory.intVal(BridgeGateController.getXRefWFItemType("SEND_DATA"))).append(")");
                }
                queryCheck.append(" ) ");
            }

        }
        Connection conn = DBPool.getConnection();
        PreparedStatement stmt = null;
        ResultSet result = null;
        try {
            Log.debug(this.getClass(),queryCheck);
            
            // placeholder count when the count query is skipped
            if( skipCountsSql ){
                transactionsInfo.add(-999);
            }else{                 
                stmt = conn.prepareStatement(queryCheck.toString());
                result = stmt.executeQuery();
                result.next();
                int count = result.getInt("COUNT");
                // Add the total count to the list
                transactionsInfo.add(count);
            }
            
            // Now, query the database and set up the list of transactions
            transactionsInfo.add(getTransactionsBy(accountName, wfGroup, wfName, transactionStatus,startDate,endDate,offset,numRecords,recSz,useLtRecSz,inRecord,elapseTm,useLtElapseTm,accnts,wfDataDepot,wfDataField, wfSrchField, conn
                ,filename,dataConnection, includeWorkflow,ipAddress , identifier,identifierType,txIdRngFm, txIdRngTo));
        } finally {
            closeDBObjects(result, stmt, conn);
        }
        timer.stop();
        Log.debug(this.getClass()," getTransactionsInfo() -for search by- Query Execution Time: " + timer.getTimeMilli() + " ms.");
        // return information
        return transactionsInfo;
    }
    
    /**
     * Retrieves a list of transactions requested by a search
     * @param accountName - name of account
     * @param wfGroup - workflow group name
     * @param wfName - workflow name
     * @param transactionStatus - status of transaction
     * @param startDate - start date of query range
     * @param endDate - end date of query range
     * @param offset - index to start at
     * @param numRecords - number of records to retrieve
     * @param recSz - record size to compare against
     * @param useLtRecSz - true to match record sizes below recSz, false for above
     * @param inRecord - IN, OUT or other for both item types checked by record size
     * @param elapseTm - elapsed time to compare against
     * @param useLtElapseTm - true to match elapsed times below elapseTm, false for above
     * @param accnts - account names used when no single account is given
     * @param wfDataDepot - data depot name
     * @param wfDataField - data depot field to search
     * @param wfSrchField - text to search for in the data depot field
     * @param conn - Connection object
     * @param filename - Name of file used in query
     * @param dataConnection - IN, OUT or other for both item types matched by filename
     * @param includeWorkflow - Boolean to include workflow data (or not!) in results
     * @param ipAddress - ip address of host
     * @param identifier - identifier text to search for
     * @param identifierType - IN, OUT or other for both item types matched by identifier
     * @param txIdRngFm - start of transaction id range
     * @param txIdRngTo - end of transaction id range
     * @return ArrayList<Transaction> list of transaction objects
     * @throws Exception - Exception object
     */
    ArrayList<Transaction> getTransactionsBy(String accountName, String wfGroup, String wfName, 
                                            String[] transactionStatus,
                                            Date startDate, Date endDate,
                                            int offset, int numRecords, 
                                            int recSz, boolean useLtRecSz, String inRecord, 
                                            int elapseTm, boolean useLtElapseTm, String[] accnts, 
                                            String wfDataDepot, String wfDataField, String wfSrchField, Connection conn, String filename, String dataConnection, boolean includeWorkflow, String ipAddress, String identifier, String identifierType,
        String txIdRngFm,String txIdRngTo)
            throws Exception{
        Log.debug(this.getClass()," getTransactionsBy() started.");
        Timer timer = new Timer();
        timer.start();

        ArrayList<Transaction> retList = new ArrayList<Transaction>();
        AdminPersister db  = AdminPersister.getInstance();

        StringBuilder queryCheck = new StringBuilder();
        queryCheck.append("SELECT ");
        queryCheck.append("TRANS_ID,ACCOUNT_ID, "+
                          "get_wf_group_from_xref(WORKFLOW_GROUP_XREF) as WORKFLOW_GROUP, "+
                          "get_name_from_xref(WORKFLOW_NAME_XREF) as WORKFLOW_NAME, START_TIME"+
                          ",TRANS_TIME,HOSTNAME,get_status_from_xref(STATUS_XREF) as STATUS, STATUS_MSG,COMMENTS");
        queryCheck.append(" FROM bg_transaction");

       if (accountName != null && accountName.length() > 0 && !accountName.equalsIgnoreCase("ALL")){
            Account account = db.getAccountByName(accountName);
            queryCheck.append(" WHERE ACCOUNT_ID = ").append(quote(account.getAccountId()));
        }else if (accnts != null) {
                List<String> list = new ArrayList<String>();
                Account account = null;
                for (String accnt : accnts) {
                    account = db.getAccountByName(accnt);
                    if (account != null)
                        if (account.getAccountId() != null && !account.getAccountId().isEmpty())
                            list.add(account.getAccountId());
                }
                String[] accntIds = new String[list.size()];
                accntIds = list.toArray(accntIds);
                String queryString = generateInStatement("ACCOUNT_ID",accntIds);
                queryCheck.append(" WHERE ").append(queryString);
            }else{
            queryCheck.append( " WHERE ACCOUNT_ID IS NOT NULL");
        }
        //Adds hostname to query if necessary
        if (ipAddress != null && ipAddress.length() > 0 && !ipAddress.toUpperCase().equalsIgnoreCase("ALL")){
            queryCheck.append( " AND HOSTNAME = " ).append(quote(ipAddress));
        }

        //Adds workflow_group_id to query if necessary
        if (wfGroup != null && wfGroup.length() > 0){
          queryCheck.append( " AND WORKFLOW_GROUP_XREF = " ).append(BridgeGateController.getWFGroupIdByName(accountName,wfGroup));
        }
        else
        {
            queryCheck.append(" AND WORKFLOW_GROUP_XREF  IS NOT NULL" );
        }
        
        if (txIdRngFm != null && txIdRngFm.length() > 0
            && txIdRngTo != null && txIdRngTo.length() > 0){
          queryCheck.append( " AND TRANS_ID BETWEEN " ).append(quote(txIdRngFm))
            .append(" AND ").append(quote(txIdRngTo));
        }

        //Adds workflow_id to query if necessary
        if (wfName != null && wfName.length() > 0){
          queryCheck.append( " AND WORKFLOW_NAME_XREF= " ).append(WorkFlowPersister.getWFIdByName(accountName, wfGroup, wfName));
        }else
        {
            queryCheck.append(" AND WORKFLOW_NAME_XREF  IS NOT NULL" );
        }

        queryCheck = this.getStartAndEndDateForQuery(queryCheck, startDate, endDate,false);
        
        //Adds status to query if necessary
        if( transactionStatus != null && transactionStatus.length > 0){
            StringBuilder querySB = new StringBuilder();
            querySB.append("(STATUS_XREF IN(SELECT ID FROM bg_xref_status WHERE ");
            querySB.append(generateInStatement("STATUS",transactionStatus));
            querySB.append("))");
            queryCheck.append(" AND ").append(querySB.toString());
        }
        //Adds elapsed to query if necessary
        if( elapseTm > 0){
            queryCheck.append( " AND ( (TRANS_TIME > 0 AND TRANS_TIME" );
            if (useLtElapseTm){
              queryCheck.append(" < ");
            }else{
              queryCheck.append(" > ");
            }
            queryCheck.append(elapseTm);
            queryCheck.append(") OR ( (TRANS_TIME = 0 OR TRANS_TIME IS NULL) AND START_TIME" );
            if (useLtElapseTm){
              queryCheck.append(" > ");
            }else{
              queryCheck.append(" < ");
            }
            queryCheck.append(ManagedValueFactory.timestampVal(new DateTime().minus(elapseTm).toInstant().toDate()));
            queryCheck.append(" ) )"); // end -- ( )
        }
        //Adds file size filters to query
        if( recSz > 0 && inRecord != null && inRecord.length() > 0){
            queryCheck.append( " AND TRANS_ID in( SELECT DISTINCT TRANS_ID FROM bg_workflow_item WHERE WF_ITEM_TYPE_XREF ");
            switch (inRecord)
            {
               case "IN":
                   queryCheck.append(" = " + ManagedValueFactory.intVal(BridgeGateController.getXRefWFItemType("GET_DATA")));
                 break;
               case "OUT":
                   queryCheck.append(" = " + ManagedValueFactory.intVal(BridgeGateController.getXRefWFItemType("SEND_DATA")));
                 break;
               default:
                   queryCheck.append(" in (" + ManagedValueFactory.intVal(BridgeGateController.getXRefWFItemType("GET_DATA"))).
                       append("," + ManagedValueFactory.intVal(BridgeGateController.getXRefWFItemType("SEND_DATA"))).append(")");
            }
           queryCheck.append(" AND RECORD_SIZE" );
            if (useLtRecSz){
              queryCheck.append(" < ");
            }else{
              queryCheck.append(" > ");
            }
            queryCheck.append(recSz);
            queryCheck.append(" ) "); // end sub-query
         }
        if ( wfDataDepot != null && wfDataDepot.length() > 0
             && wfDataField != null && wfDataField.length() > 0
             && wfSrchField != null && wfSrchField.length() > 0 )
        {            
            DataDepot depot = DataDepotPersister.getInstance().getDataDepotByName(accountName, wfDataDepot);                                                           
            if (depot != null && depot.getTableName() != null && depot.getTableName().length() > 0)
            {                
                queryCheck.append(" AND TRANS_ID in( SELECT DISTINCT TRANS_ID FROM ").append(depot.getTableName()) ;
                queryCheck.append(" WHERE `").append(wfDataField.replace("`", "``")).append("`").append(" LIKE '%").append(wfSrchField.toLowerCase().replace("\\", "\\\\").replace("'", "''")).append("%'" );                                            
                queryCheck.append(" ) "); // end sub-query
            }                                                           
        }

        if (filename != null && filename.length() > 0 ){
            queryCheck.append( " AND TRANS_ID in( SELECT DISTINCT TRANS_ID FROM bg_workflow_item WHERE FILENAME LIKE '%" ).append(filename.toLowerCase().replace("\\", "\\\\").replace("'", "''")).append("%'" );
            queryCheck.append(" AND WF_ITEM_TYPE_XREF ");

            switch (dataConnection)
            {
                case "IN":
                    queryCheck.append(" = " + ManagedValueFactory.intVal(BridgeGateController.getXRefWFItemType("GET_DATA")));
                    break;
                case "OUT":
                    queryCheck.append(" =" + ManagedValueFactory.intVal(BridgeGateController.getXRefWFItemType("SEND_DATA")));
                    break;
                default:
                    queryCheck.append(" IN (" + ManagedValueFactory.intVal(BridgeGateController.getXRefWFItemType("GET_DATA")));
                    queryCheck.append("," + ManagedValueFactory.intVal(BridgeGateController.getXRefWFItemType("SEND_DATA"))).append(")");
            }
            queryCheck.append(" ) ");
        }

        if (identifier != null && identifier.length() > 0 ){
            queryCheck.append( " AND TRANS_ID in( SELECT DISTINCT TRANS_ID FROM bg_workflow_item WHERE IDENTIFIER LIKE '%" ).append(identifier.toLowerCase().replace("\\", "\\\\").replace("'", "''")).append("%'" );
            queryCheck.append(" AND WF_ITEM_TYPE_XREF ");

            switch (identifierType)
            {
                case "IN":
                    queryCheck.append(" = " + ManagedValueFactory.intVal(BridgeGateController.getXRefWFItemType("GET_DATA")));
                    break;
                case "OUT":
                    queryCheck.append(" =" + ManagedValueFactory.intVal(BridgeGateController.getXRefWFItemType("SEND_DATA")));
                    break;
                default:
                    queryCheck.append(" IN (" + ManagedValueFactory.intVal(BridgeGateController.getXRefWFItemType("GET_DATA")));
                    queryCheck.append("," + ManagedValueFactory.intVal(BridgeGateController.getXRefWFItemType("SEND_DATA"))).append(")");
            }
            queryCheck.append(" ) ");
        }

        queryCheck.append(" ORDER BY START_TIME DESC, TRANS_ID DESC ");
        if( numRecords != 0 ){
            queryCheck.append( " LIMIT " );
            queryCheck.append( offset );
            queryCheck.append( "," );
            queryCheck.append( numRecords );        
        }
        if(conn == null)
          conn = DBPool.getConnection();
        PreparedStatement stmt = conn.prepareStatement(queryCheck.toString());
        ResultSet result = null;
        try {

            Log.debug(this.getClass(),queryCheck);

            result = stmt.executeQuery();

            retList = fillInTransactions(result, includeWorkflow);
        } finally {
            closeDBObjects(result, stmt, conn);
        }
        timer.stop();
        Log.debug(this.getClass()," getTransactionsBy() Query Execution Time: " + timer.getTimeMilli() + " ms.");
        // return list
        return retList;
    }
    
    /**
     * Retrieves a list of transactions
     * @param accountName - name of account
     * @param offset - index to start at
     * @param numRecords - number of records to retrieve
     * @param includeWorkflow - Boolean to include workflow data (or not!) in results
     * @param ipAddress - ip address of host
     * @return List<Object> the count followed by the list of transaction objects
     * @throws Exception - Exception object
     */    
    public List<Object> getTransactionsInfo(String accountName, int offset, int numRecords, boolean includeWorkflow, String ipAddress) throws Exception
    {
        Log.debug(this.getClass()," getTransactionsInfo() -noSearchParams- started.");
        Timer timer = new Timer();
        timer.start();

        List<Object> transactionsInfo = new ArrayList<Object>();
        AdminPersister db  = AdminPersister.getInstance();

        StringBuilder queryCheck = new StringBuilder();

        /**get total count of matched transactions **/
        queryCheck.append("SELECT ");
        queryCheck.append("count(*) as COUNT ");
        queryCheck.append(" FROM bg_transaction");
        if (accountName != null && accountName.length() > 0 && !accountName.equalsIgnoreCase("ALL")){
          Account account = db.getAccountByName(accountName);
          queryCheck.append(" WHERE ACCOUNT_ID = ").append(quote(account.getAccountId()));
        } else {
          queryCheck.append( " WHERE ACCOUNT_ID IS NOT NULL");
        }

        //Adds hostname to query if necessary
        if (ipAddress != null && ipAddress.length() > 0 && !ipAddress.toUpperCase().equalsIgnoreCase("ALL")){
            queryCheck.append( " AND HOSTNAME = " ).append(quote(ipAddress));
        }

        Connection conn = DBPool.getConnection();
        PreparedStatement stmt = conn.prepareStatement(queryCheck.toString());
        ResultSet result = null;

        try {
            Log.debug(this.getClass(),queryCheck);
            result = stmt.executeQuery();
            result.next();
            int count = result.getInt("COUNT");

            // Add the total count to the list
            transactionsInfo.add(count);

            // Now, query the database and set up the list of transactions
            transactionsInfo.add( getTransactionsBy(accountName,offset,numRecords, conn, includeWorkflow, ipAddress) );
            
        } finally {
            closeDBObjects(result, stmt, conn);
        }
        timer.stop();
        Log.debug(this.getClass()," getTransactionsInfo() -noSearchParams- Query Execution Time: " + timer.getTime() + " seconds.");
        // return information
        return transactionsInfo;
    }

    ArrayList<Transaction> getTransactionsBy(String accountName, int offset, int numRecords, Connection conn, boolean includeWorkflow, String ipAddress) throws Exception {
        Log.debug(this.getClass()," getTransactionsBy() -noSearchParams- started.");
        Timer timer = new Timer();
        timer.start();

        ArrayList<Transaction> retList= new ArrayList<Transaction>();
        AdminPersister db = AdminPersister.getInstance();
        StringBuilder queryCheck = new StringBuilder();

        queryCheck.append("SELECT ").append("TRANS_ID,ACCOUNT_ID, get_wf_group_from_xref(WORKFLOW_GROUP_XREF) as WORKFLOW_GROUP, get_name_from_xref(WORKFLOW_NAME_XREF) as WORKFLOW_NAME, START_TIME,TRANS_TIME,HOSTNAME,get_status_from_xref(STATUS_XREF) as STATUS, STATUS_MSG,COMMENTS");
        queryCheck.append(" FROM bg_transaction");
        // An empty, null or "ALL" account name selects every account; ACCOUNT_ID IS NOT NULL keeps
        // the WHERE in place so the optional AND filters can always be appended.
        if (accountName != null && accountName.length() > 0 && !accountName.equalsIgnoreCase("ALL")) {
            // getAccountByName's result is used without a null check, so an unknown account name
            // fails here before any query runs.
            Account account = db.getAccountByName(accountName);
            queryCheck.append(" WHERE ACCOUNT_ID = ").append(quote(account.getAccountId()));
        } else {
            queryCheck.append(" WHERE ACCOUNT_ID IS NOT NULL");
        }
        
        if (ipAddress != null && ipAddress.length() > 0 && !ipAddress.toUpperCase().equalsIgnoreCase("ALL")) {
            queryCheck.append(" AND HOSTNAME = ").append(quote(ipAddress));
        }
        
        queryCheck.append(" ORDER BY START_TIME DESC, TRANS_ID DESC ");
        
        // A numRecords of 0 means no LIMIT, returning every matching row; otherwise "LIMIT
        // offset,count" skips offset rows, e.g. offset 20 and numRecords 10 gives rows 21 to 30.
        if (numRecords != 0) {
            queryCheck.append(" LIMIT ");
            queryCheck.append(offset);
            queryCheck.append(",");
            queryCheck.append(numRecords);
        }
        
        // A caller may pass its own connection, but it is closed in the finally block either way,
        // so it cannot be reused afterwards.
        if(conn == null) {
            conn = DBPool.getConnection();
        }
        PreparedStatement stmt = conn.prepareStatement(queryCheck.toString());
        ResultSet result = null;

        try {
            Log.debug(this.getClass(),queryCheck);
            result = stmt.executeQuery();

            retList= fillInTransactions(result, includeWorkflow);       
	} finally {
            closeDBObjects(result, stmt, conn);
        }
        timer.stop();
        
        Log.debug(this.getClass()," getTransactionsBy() -noSearchParams- Query Execution Time: " + timer.getTime() + " seconds.");
        return retList;
    }
    
    public  ArrayList<TransactionLink> getTransactionLinksByRoot(String rootId) throws Exception{
        ArrayList<TransactionLink> retList = new ArrayList<TransactionLink>();
        StringBuilder query = new StringBuilder("SELECT LINKED_TRANS_ID,LINKED_WF_ID,TYPE,LINK_DATE FROM ");
        query.append("bg_transaction_link WHERE ROOT_TRANS_ID=?").append(" ORDER BY LINK_DATE DESC");
        Connection conn = DBPool.getConnection();
        PreparedStatement stmt = conn.prepareStatement(query.toString());
        ResultSet result = null;
        try {
            stmt.setString(1, rootId);
            Log.debug(this.getClass(),query);
            result = stmt.executeQuery();
            while (result != null && result.next()) {
                 String lnkid = result.getString("LINKED_TRANS_ID");
                 String wfid = result.getString("LINKED_WF_ID");
                 String type = result.getString("TYPE");
                 Timestamp startTime = getTimeStamp(result, "LINK_DATE");
                 // getTimeStamp's result is dereferenced directly, so a null LINK_DATE would throw
                 // here.
                 retList.add(new TransactionLink(rootId, lnkid, wfid, type, startTime.getTime(), true));
             }
        } finally {
            closeDBObjects(result, stmt, conn);
        }
        
        
        return retList;
    }
    
       public  ArrayList<TransactionLink> getTransactionLinksByLinkedTransID(String id) throws Exception{
        ArrayList<TransactionLink> retList = new ArrayList<TransactionLink>();
        StringBuilder query = new StringBuilder("SELECT ROOT_TRANS_ID,LINKED_TRANS_ID, LINKED_WF_ID, TYPE, LINK_DATE FROM ");
        query.append("bg_transaction_link WHERE LINKED_TRANS_ID=?").append(" ORDER BY LINK_DATE DESC");
        Connection conn = DBPool.getConnection();
        PreparedStatement stmt = conn.prepareStatement(query.toString());
        ResultSet result = null;
        try {
            stmt.setString(1, id);
            Log.debug(this.getClass(),query);
            result = stmt.executeQuery();
            while (result != null && result.next()) {
                 String rootId = result.getString("ROOT_TRANS_ID");
                 String lnkid = result.getString("LINKED_TRANS_ID");
                 String wfid = result.getString("LINKED_WF_ID");
                 String type = result.getString("TYPE");
                 Timestamp startTime = getTimeStamp(result, "LINK_DATE");
                 retList.add(new TransactionLink(rootId, lnkid, wfid, type, startTime.getTime(), true));
             }
        } finally {
            closeDBObjects(result, stmt, conn);
        }
        
        return retList;
    }
    
    private ArrayList<Transaction> fillInTransactions(ResultSet result, boolean includeWorkflow) throws Exception {
        ArrayList<Transaction> retList = new ArrayList<Transaction>();

        try {
            // isClosed is checked before next() so a closed result set yields an empty list
            // instead of an exception.
            while (result != null && !result.isClosed() && result.next()) {

                Transaction trans = new Transaction(result.getString("TRANS_ID"), AdminPersister.getAccountNameById(result.getString("ACCOUNT_ID")), result.getString("WORKFLOW_GROUP"), result.getString("WORKFLOW_NAME"));
                trans.setComment(result.getString("COMMENTS"));
                trans.setHostAddress(result.getString("HOSTNAME"));

                long transTime = result.getLong("TRANS_TIME");
                trans.setTotalTransactionTime(transTime);
                trans.setBeginTransactionTime(getTimeFromTimeStamp(result, "START_TIME"));
                // A negative TRANS_TIME is clamped to 0 for setValues, while
                // setTotalTransactionTime still receives the raw value.
                trans.setValues(getTimeFromTimeStamp(result, "START_TIME"), transTime > 0 ? transTime : 0);
                String status = result.getString("STATUS");
                // A missing or empty status is reported as STATUS_ERROR rather than left blank.
                if (status == null || (status != null && status.length() == 0)) {
                    trans.setStatus(Transaction.STATUS_ERROR);
                } else {
                    trans.setStatus(status);
                }

                if (includeWorkflow) {
                    // A workflow that cannot be loaded only leaves the item unset; the transaction
                    // is still added.
                    try {
                        trans.setWorkflowItem(WorkFlowPersister.getInstance().getWorkFlow(trans.getTransactionId(), -1));
                    } catch (Exception ex) {
                        Log.debug(this.getClass(), " fillInTransactions()1  " + (ex != null ? ex.getMessage() : "null"));
                    }
                }

                retList.add(trans);
            }
        } catch (Exception ex) {
            Log.debug(this.getClass(), " fillInTransactions()2 " + (ex != null ? ex.getMessage() : "null"));
        }
        return retList;
    }

    private Transaction fillInTransaction(ResultSet result, boolean includeWorkflow) throws Exception {
        Transaction trans = null;
        // Only the first row is read; any further rows in the result set are ignored, and null is
        // returned when there is none.
        if (result != null && !result.isClosed() && result.next()) {


            String id = result.getString("TRANS_ID");
            String accountName = AdminPersister.getAccountNameById(result.getString("ACCOUNT_ID"));
            String comGrp = result.getString("WORKFLOW_GROUP");
            String comName = result.getString("WORKFLOW_NAME");
            String hostname = result.getString("HOSTNAME");
            String comment = LocalizedText.expandCoreSubString(result.getString("COMMENTS"));
            String status = LocalizedText.expandCoreSubString(result.getString("STATUS"));
            String statusMessage = LocalizedText.expandCoreSubString(result.getString("STATUS_MSG"));

            trans = new Transaction(id, accountName, comGrp, comName);
            trans.setHostAddress(hostname);
            trans.setStatusMessage(statusMessage);
            trans.setComment(comment);
            trans.setWorkflowId(id);

            long transTime = result.getLong("TRANS_TIME");
            trans.setTotalTransactionTime(transTime);
            trans.setBeginTransactionTime(getTimeFromTimeStamp(result, "START_TIME"));
            trans.setValues(getTimeFromTimeStamp(result, "START_TIME"), transTime > 0 ? transTime : 0);
            trans.setStatus(status);
            // Each transaction read here issues a separate query for its links, using its own
            // pooled connection.
            trans.setTransactionLinks(getTransactionLinksByRoot(id));
            if (includeWorkflow) {
                try {
                    trans.setWorkflowItem(WorkFlowPersister.getInstance().getWorkFlow(trans.getTransactionId(),-1));
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        }

        return trans;
    }

    
    public ArrayList<ServiceLog> getServiceStatusLog(Service service, int rowcnt) throws Exception {
        ArrayList<ServiceLog> retList = new ArrayList<ServiceLog>();

        // A null service yields an empty list without touching the database.
        if (service == null) {
            return retList;
        }

        StringBuilder queryCheck = new StringBuilder("SELECT DATE_TIME, ");
        queryCheck.append("get_wf_group_from_xref(WORKFLOW_GROUP_XREF) AS WF_GROUP, ");
        queryCheck.append("get_name_from_xref(WORKFLOW_NAME_XREF) AS WF_NAME, ");
        queryCheck.append("get_name_from_xref(SERVICE_NAME_XREF) AS SERVICE_NAME, ");
        queryCheck.append("STATUS, TRANSACTION_IDS ");
        queryCheck.append("FROM bg_service_history ");
        queryCheck.append("WHERE ACCOUNT_ID = ? ");
        queryCheck.append("AND WORKFLOW_GROUP_XREF = ? ");
        queryCheck.append("AND WORKFLOW_NAME_XREF = ? ");
        queryCheck.append("AND SERVICE_NAME_XREF = ? ");
        // rowcnt is appended directly as the row count, so it must be non-negative; 0 returns no
        // rows.
        queryCheck.append("ORDER BY DATE_TIME DESC LIMIT 0,").append(rowcnt);
               
        Log.debug(this.getClass(),queryCheck);

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet result = null;

        try {
            conn = DBPool.getConnection();
            stmt = conn.prepareStatement(queryCheck.toString());

            AdminPersister db = AdminPersister.getInstance();
            Account account = db.getAccountByName(service.getAccountName());

            stmt.setString(1, account.getAccountId());
            stmt.setInt(2, BridgeGateController.getWFGroupIdByName(service.getAccountName(), service.getWFGroup()));
            stmt.setInt(3, WorkFlowPersister.getWFIdByName(service.getAccountName(), service.getWFGroup(), service.getContainingWorkflow()));
            stmt.setInt(4, Integer.valueOf(BridgeGateController.getXRefName(service.getName())));

            result = stmt.executeQuery();
            
            // consecutive rows with the same transaction ids are listed once
            String pre = "";
            while (result.next()) {
                ServiceLog sl = new ServiceLog();
                sl.setWFGroup(result.getString("WF_GROUP"));
                sl.setWFName(result.getString("WF_NAME"));
                sl.setName(result.getString("SERVICE_NAME"));
                sl.setStatus(result.getString("STATUS"));
                sl.setLogDate(getTimeStamp(result, "DATE_TIME"));
                
                String tranId = result.getString("TRANSACTION_IDS");
                sl.setTransactionIds(tranId);
                // An empty TRANSACTION_IDS value is always kept, even when the previous row was
                // also empty; only repeated non-empty ids are dropped. A null value would throw
                // here.
                if (tranId.length() == 0 || !tranId.equals(pre)) {
                    retList.add(sl);                
                }
                
                pre = tranId;
            }
        } finally {
            // The connection is passed as null here and closed separately with closeConnection.
            closeDBObjects(result, stmt, null);
            closeConnection(conn, false);
        }
        
        return retList;
    }
    
    public Map<String, List<ServiceLog>> getAllLastServiceStatusLog() throws Exception {
        Map<String, List<ServiceLog>> retMap = new HashMap<String, List<ServiceLog>>(1);
        StringBuilder queryCheck = new StringBuilder("SELECT ");
        queryCheck.append("DATE_TIME, bg_service_history.ACCOUNT_ID, ");
        queryCheck.append("get_wf_group_from_xref(bg_service_history.WORKFLOW_GROUP_XREF) AS WF_GROUP, ");
        queryCheck.append("get_name_from_xref(bg_service_history.WORKFLOW_NAME_XREF) AS WF_NAME, ");
        queryCheck.append("get_name_from_xref(bg_service_history.SERVICE_NAME_XREF) AS SERVICE_NAME, ");
        queryCheck.append("STATUS, TRANSACTION_IDS ");
        queryCheck.append("FROM ");
        queryCheck.append("(SELECT ");
        queryCheck.append("ACCOUNT_ID, WORKFLOW_GROUP_XREF, WORKFLOW_NAME_XREF, SERVICE_NAME_XREF, MAX(DATE_TIME) AS LAST_DATE_TIME ");
        queryCheck.append("FROM ");
        queryCheck.append("bg_service_history ");
        queryCheck.append("GROUP BY ");
        // The subquery picks the newest DATE_TIME per account, workflow group, workflow and
        // service; the join below brings back the full row for that time.
        queryCheck.append("ACCOUNT_ID, WORKFLOW_GROUP_XREF, WORKFLOW_NAME_XREF, SERVICE_NAME_XREF) AS latest_logs ");
        queryCheck.append("INNER JOIN ");
        queryCheck.append("bg_service_history ");
        queryCheck.append("ON ");
        queryCheck.append("bg_service_history.ACCOUNT_ID = latest_logs.ACCOUNT_ID AND ");
        queryCheck.append("bg_service_history.WORKFLOW_GROUP_XREF = latest_logs.WORKFLOW_GROUP_XREF AND ");
        queryCheck.append("bg_service_history.WORKFLOW_NAME_XREF = latest_logs.WORKFLOW_NAME_XREF AND ");
        queryCheck.append("bg_service_history.SERVICE_NAME_XREF = latest_logs.SERVICE_NAME_XREF AND ");
        queryCheck.append("bg_service_history.DATE_TIME = latest_logs.LAST_DATE_TIME ");
               
        Log.debug(this.getClass(),queryCheck);

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet result = null;

        try {
            conn = DBPool.getConnection();
            stmt = conn.prepareStatement(queryCheck.toString());
            result = stmt.executeQuery();

            AdminPersister db = AdminPersister.getInstance();
            
            while (result.next()) {
                ServiceLog sl = new ServiceLog();
                String accountId = result.getString("ACCOUNT_ID");
                Account account = db.getAccountById(accountId);
                sl.setAccountName(account != null ? account.getAccountName() : accountId);
                sl.setWFGroup(result.getString("WF_GROUP"));
                sl.setWFName(result.getString("WF_NAME"));
                sl.setName(result.getString("SERVICE_NAME"));
                sl.setStatus(result.getString("STATUS"));
                sl.setLogDate(getTimeStamp(result, "DATE_TIME"));
                
                String tranId = result.getString("TRANSACTION_IDS");
                sl.setTransactionIds(tranId);

                // The key is a plain concatenation with no separator, so distinct tuples such as
                // "ab"+"c" and "a"+"bc" map to the same key and the later row replaces the earlier
                // one.
                String key = sl.getAccountName() + sl.getWFGroup() + sl.getWFName() + sl.getName();
                List<ServiceLog> l = new ArrayList<ServiceLog>(1);
                l.add(sl);
                // put replaces any earlier entry with the same key, so when several rows share the
                // latest DATE_TIME for one group only the last one read survives.
                retMap.put(key, l);
            }
        } finally {
            closeDBObjects(result, stmt, null);
            closeConnection(conn, false);
        }
        
        return retMap;
    }
    
    public ArrayList<ScheduleLog> getScheduleStatusLog(Schedule schedule, int rowcnt) throws Exception {
        return getScheduleStatusLog(schedule, rowcnt, null);
    }
    
    private void addStatusFilter(StringBuilder queryCheck,  List<String> status) {
        
        // A null or empty list, or one holding only null or empty strings, adds no filter, so
        // every status matches.
        if (status == null || status.size() == 0) {
            return;
        }
        
        String statusText = "";
        boolean includeAnd = false;
        
        for (String s : status) {
            if (!Strings.isNullOrEmpty(s)) {
                if (!includeAnd) {
                   includeAnd = true; 
                } else {
                   statusText += " OR "; 
                }
                // escape backslashes and quotes so the value stays inside the literal
                statusText += " STATUS like '%" + s.replace("\\", "\\\\").replace("'", "''") + "%'";
            }
        }
        
        // The OR terms are wrapped in parentheses so they combine with the preceding ACCOUNT_ID
        // and XREF conditions as one AND clause; without them OR would bind looser and leak rows
        // from other accounts.
        if (includeAnd) {
            queryCheck.append(" AND ( ").append(statusText).append(")");            
        }
    }

    public ArrayList<ScheduleLog> getScheduleStatusLog(Schedule schedule, int rowcnt, List<String> status) throws Exception {
        ArrayList<ScheduleLog> retList = new ArrayList<ScheduleLog>();

        if (schedule == null) {
            return retList;
        }

        StringBuilder queryCheck = new StringBuilder("SELECT DATE_TIME, get_wf_group_from_xref(WORKFLOW_GROUP_XREF) as WORKFLOW_GROUP, get_name_from_xref(WORKFLOW_NAME_XREF) AS WORKFLOW_NAME, SCHEDULE_INTERVAL, STATUS, TRANSACTION_IDS FROM bg_schedule_history");
        
        // The placeholder count differs by branch (2, 4 or 3), and the setters below must follow
        // the same branch order to bind every parameter.
        if (schedule.isSystemSchedule()) {
            queryCheck.append(" WHERE ACCOUNT_ID = ? AND SCHEDULE_NAME_XREF = ?");
            addStatusFilter(queryCheck, status);            
        } else if (schedule.isRealTime()) {
            queryCheck.append(" WHERE TYPE = 'REAL_TIME' AND ACCOUNT_ID = ? AND WORKFLOW_GROUP_XREF = ? AND WORKFLOW_NAME_XREF = ? AND SCHEDULE_NAME_XREF = ?");
            addStatusFilter(queryCheck, status);            
        } else {
            queryCheck.append(" WHERE ACCOUNT_ID = ? AND (     SCHEDULE_WF_GROUP_XREF IS NOT NULL     AND SCHEDULE_WF_GROUP_XREF = ?     AND SCHEDULE_NAME_XREF = ? ) AND (TYPE IS NULL OR TYPE = 'LAST' OR TYPE = 'null')");
            addStatusFilter(queryCheck, status);            
        }
        queryCheck.append(" ORDER BY DATE_TIME DESC LIMIT 0,").append(rowcnt);
               
        Log.debug(this.getClass(),queryCheck);

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet result = null;

        try {
            conn = DBPool.getConnection();
            stmt = conn.prepareStatement(queryCheck.toString());

            AdminPersister db = AdminPersister.getInstance();
            // The returned account is not used.
            db.getAccountByName(schedule.getAccountName());

            if (schedule.isSystemSchedule()) {
                // System schedule history rows are stored under account id -1.
                stmt.setInt(1, -1);
                stmt.setInt(2, Integer.valueOf(BridgeGateController.getXRefName(schedule.getName())));
            } else if (schedule.isRealTime()){
                stmt.setInt(1, AdminPersister.getAccountIdByName(schedule.getAccountName()));
                stmt.setInt(2, BridgeGateController.getWFGroupIdByName(schedule.getAccountName(), schedule.getWfGroup()));
                stmt.setString(3, schedule.getContainingWorkflow());
                stmt.setInt(4, WorkFlowPersister.getWFIdByName(schedule.getAccountName(), schedule.getWfGroup(), schedule.getName()));
            } else {
                
                stmt.setInt(1, AdminPersister.getAccountIdByName(schedule.getAccountName()));
                stmt.setInt(2, BridgeGateController.getWFGroupIdByName(schedule.getAccountName(), schedule.getWfGroup()));
                stmt.setInt(3, WorkFlowPersister.getWFIdByName(schedule.getAccountName(), schedule.getWfGroup(), schedule.getName()));
            }
            result = stmt.executeQuery();
            
            // consecutive rows with the same transaction ids are listed once
            String pre = "";
            while (result.next()) {
                ScheduleLog sl = new ScheduleLog();
                sl.setWFGroup(result.getString("WORKFLOW_GROUP"));
                sl.setWFName(result.getString("WORKFLOW_NAME"));
                sl.setInterval(result.getString("SCHEDULE_INTERVAL"));
                sl.setStatus(result.getString("STATUS"));
                sl.setLogDate(getTimeStamp(result, "DATE_TIME"));
                
                String tranId = result.getString("TRANSACTION_IDS");                
                sl.setTransactionIds(tranId);
                // An empty TRANSACTION_IDS value is always kept, even when the previous row was
                // also empty; only repeated non-empty ids are dropped. A null value would throw
                // here.
                if (tranId.length() == 0 || !tranId.equals(pre)) {
                    retList.add(sl);                
                }
                
                pre = tranId;
            }
        } finally {
            closeDBObjects(result, stmt, null);
            closeConnection(conn, false);
        }
        
        return retList;
    }

   public List<Schedule> getDynamicSchedules() throws Exception {

        StringBuilder sql = new StringBuilder("SELECT ACCOUNT_ID,")
                .append(" get_wf_group_from_xref(WORKFLOW_GROUP_XREF) as WORKFLOW_GROUP,")
                .append(" get_name_from_xref(WORKFLOW_NAME_XREF) AS WORKFLOW_NAME,")
                .append(" get_wf_group_from_xref(SCHEDULE_WF_GROUP_XREF) AS SCHEDULE_WF_GROUP,")
                .append(" get_name_from_xref(SCHEDULE_NAME_XREF) AS SCHEDULE_NAME,")
                .append(" NEXT_RUN_TIME")
                .append(" FROM bg_schedule_history")
                .append(" WHERE TYPE=").append(quote("DYNAMIC"));
        
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet result = null;
        ArrayList<Schedule> scheds= new ArrayList<Schedule>();
        // One Calendar is reused for every row; this is correct only if setRunOnce keeps its own
        // copy of the time.
        Calendar runTime = Calendar.getInstance();
        try {
                conn = DBPool.getConnection();
                // If no connection is available an empty list is returned instead of failing, so
                // startup can continue while the database is down.
                if(conn == null){
                    Log.debug(this.getClass(), "Database is down..Can not load dynamic schedules.");
                    return scheds;
                }
                stmt = conn.prepareStatement(sql.toString());
                result = stmt.executeQuery();
                while (result.next()) {
                    try {
						String acctName = AdminPersister.getAccountNameById(result.getString("ACCOUNT_ID"));
						String wfGroupToExecute = result.getString("WORKFLOW_GROUP");
						String wfNameToExecute = result.getString("WORKFLOW_NAME"); 
						Schedule sched = new Schedule();
						sched.setAccountName(acctName);
						sched.setWfGroup(result.getString("SCHEDULE_WF_GROUP"));
						sched.setName(result.getString("SCHEDULE_NAME"));
						sched.addWorkflow(new WorkflowKey(acctName, wfGroupToExecute, wfNameToExecute));
						runTime.setTime(getTimeStamp(result, "NEXT_RUN_TIME"));
						sched.setRunOnce(runTime);
						scheds.add(sched);
					} catch (Exception ex) {
						Log.debug(this.getClass(), "getDynamicSchedules() error: ", ex);
					}
                }
                
            } finally {
                closeDBObjects(result, stmt, conn);
            }
        return scheds;
   }
    private String getUniqueString(ArrayList<?> al, HashMap<?, ?> errorValues)
    {
        StringBuilder strB = new StringBuilder();
        for (Object anAl : al)
        {
            String errorString = (String) anAl;
            String occurrences = (String) errorValues.get(errorString + "%OCCURRANCES%");
            if (occurrences == null)
            {
                occurrences = "";
            }
            String errorValue = (String) errorValues.get(errorString + "%VALUE%");
            if (errorValue == null)
            {
                errorValue = "";
            }
            strB.append(errorString)
                    .append(errorValue)
                    .append(occurrences);
            strB.append("<br>");
        }
        if (strB.length() > 4000)
        {
            return strB.substring(0, 4000);
        }

        return strB.toString();
    }

    /**
     * Records a dynamic schedule entry in bg_schedule_history.
     */
    public void createDynamicSchedule(Schedule schedule) throws Exception
    {
        String status = "";
        String transIds = "";
        if (schedule == null)
        {
            return;
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dtStr = formatter.format(new Date());
        String nextDtStr = formatter.format( schedule.getNextRunTime().getTime() );
        String intvl  = schedule.getIntervalEncoded();
        String accountName = schedule.getAccountName() != null ? schedule.getAccountName().toLowerCase() : "";
        String comGrp = schedule.getFirstWFGroup() != null ? schedule.getFirstWFGroup() : "";
        String comNm = schedule.getFirstWFName() != null ? schedule.getFirstWFName() : "";
        String schWFGroup = schedule.getWfGroup();
        String schName =  schedule.getName() != null ? schedule.getName() : "";
        String type = "DYNAMIC";
        Connection conn = DBPool.getConnection();
        conn.setAutoCommit(true);
        PreparedStatement stmt = null;
        StringBuilder queryInsert = null;
        try
        {
            String identifyingInfo = "Schedule=" + (schedule!=null ? schedule.getKey().getKeyString() : "Unknown") + " Workflow=" + accountName + " " + comGrp + " " + comNm;

            try
            {
                queryInsert = new StringBuilder("INSERT INTO bg_schedule_history (  ");
                queryInsert.append(   "DATE_TIME, ACCOUNT_ID, WORKFLOW_GROUP_XREF, WORKFLOW_NAME_XREF, SCHEDULE_WF_GROUP_XREF, SCHEDULE_NAME_XREF, SCHEDULE_INTERVAL, ");
                queryInsert.append(          "STATUS,TRANSACTION_IDS,NEXT_RUN_TIME, TYPE) VALUES (");
                queryInsert.append(quote(dtStr)).append(",");
                queryInsert.append(AdminPersister.getAccountIdByName(accountName)).append(",");
                queryInsert.append( BridgeGateController.getWFGroupIdByName(accountName, comGrp, identifyingInfo)  ).append(",");
                queryInsert.append( WorkFlowPersister.getWFIdByName(accountName, comGrp, comNm, identifyingInfo) ).append(",");
                queryInsert.append( BridgeGateController.getWFGroupIdByName(accountName, schWFGroup, identifyingInfo)  ).append(",");
                queryInsert.append( WorkFlowPersister.getWFIdByName(accountName, schWFGroup, schName, identifyingInfo) ).append(",");
                queryInsert.append(quote(intvl)).append(",");
                queryInsert.append(quote(status)).append(",");
                queryInsert.append(quote(transIds, 60000)).append(",");
                queryInsert.append(quote(nextDtStr)).append(",");
                queryInsert.append(quote(type));
                queryInsert.append(")");
                Log.debug(getClass(), queryInsert);
                stmt = conn.prepareStatement(queryInsert.toString());
                stmt.executeUpdate();
            }
            catch (SQLException sqle)  
            {
                Log.error(getClass(), "Error inserting into bg_schedule_history: " + identifyingInfo + " error:" + sqle.getMessage());
                DBSQLQueue.addSQLToQueue(queryInsert.toString(), sqle, identifyingInfo);
            }
        }
        finally
        {
            closeDBObjects(null,stmt,null);
            conn.setAutoCommit(false);
            closeDBObjects(null, null, conn);
        }
    }

    /**
     * Update the status of this schedule in bg_schedule_history.
     */
    public void updateScheduleStatus(Schedule schedule, WorkflowKey wfKey, String status, String transIds) throws Exception
    {
        if (schedule == null)
        {
            return;
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dtStr = formatter.format(new Date());
        String nextDtStr;
        if( schedule.getNextRunTime() != null) {
            nextDtStr = formatter.format( schedule.getNextRunTime().getTime() );
        }else{
            nextDtStr = formatter.format(new Date());
        }
        String lastDtStr;
        if( schedule.getLastRunTime() != null) {
            lastDtStr = formatter.format( schedule.getLastRunTime().getTime() );
        }else{
            lastDtStr = formatter.format(new Date());
        }
        String intvl  = schedule.getIntervalEncoded();
        String accountName = schedule.getAccountName() != null ? schedule.getAccountName().toLowerCase() : "";
        String comNm;
        if( schedule.isRealTime() )
        {
            comNm = schedule.getContainingWorkflow() != null ? schedule.getContainingWorkflow() : "";
        }
        else
        {
            if( wfKey == null )
            {
                return;
            }
            comNm = wfKey.getWorkflowName() != null ? wfKey.getWorkflowName() : "";
        }
        String schWFGroup = schedule.getWfGroup() != null ? schedule.getWfGroup() : "";
        String schName =  schedule.getName() != null ? schedule.getName() : "";
        Connection conn = DBPool.getConnection();
        conn.setAutoCommit(true);
        PreparedStatement stmt = null;
        ResultSet rs = null;
        StringBuilder queryInsert = null;
        try {
            boolean callInsert = false;

            status = LocalizedText.encodeKey("LAST_EXEC");
            String identifyingInfo = "Schedule=" + (schedule != null ? schedule.getKey().getKeyString() : "Unknown") + " Workflow=" + (wfKey != null ? wfKey.getKeyString() : "Unknown");
            StringBuilder query = new StringBuilder("SELECT get_name_from_xref(SCHEDULE_NAME_XREF) AS SCHEDULE_NAME, TYPE");
            query.append(" FROM bg_schedule_history");
            query.append(" WHERE ACCOUNT_ID=").append(schedule.isSystemSchedule() ? -1 : AdminPersister.getAccountIdByName(accountName));
            query.append(" AND WORKFLOW_GROUP_XREF = ").append(BridgeGateController.getWFGroupIdByName(accountName.toLowerCase(), schWFGroup, identifyingInfo));
            query.append(" AND WORKFLOW_NAME_XREF = ").append(WorkFlowPersister.getWFIdByName(accountName.toLowerCase(), schWFGroup, comNm, identifyingInfo));
            query.append(" AND SCHEDULE_WF_GROUP_XREF = ").append(BridgeGateController.getWFGroupIdByName(accountName.toLowerCase(), schWFGroup, identifyingInfo));
            query.append(" AND SCHEDULE_NAME_XREF = ").append(WorkFlowPersister.getWFIdByName(accountName.toLowerCase(), schWFGroup, schName, identifyingInfo));
            query.append(" AND TYPE ='LAST'");
            stmt = conn.prepareStatement(query.toString());
            rs = stmt.executeQuery(query.toString());

            if (rs.next())
            {
                int count = 0;
                boolean success = false;
                while (!success && (count < 3))
                {
                    try
                    {
                        query = new StringBuilder("UPDATE bg_schedule_history SET " );
                        query.append(" DATE_TIME=").append(quote(dtStr));
                        query.append(", SCHEDULE_INTERVAL=").append(quote(intvl));
                        query.append(", STATUS=").append(quote(status));
                        query.append(", TRANSACTION_IDS=").append(quote(transIds, 60000));
                        query.append(", NEXT_RUN_TIME=").append(quote(nextDtStr));
                        query.append(", LAST_RUN_TIME=").append(quote(lastDtStr));
                        query.append(" WHERE ACCOUNT_ID = ").append(schedule.isSystemSchedule() ? -1 : AdminPersister.getAccountIdByName(accountName));
                        query.append(" AND WORKFLOW_GROUP_XREF = ").append( BridgeGateController.getWFGroupIdByName(accountName, schWFGroup, identifyingInfo) );
                        query.append(" AND WORKFLOW_NAME_XREF = ").append( WorkFlowPersister.getWFIdByName(accountName, schWFGroup, comNm, identifyingInfo) );
                        query.append(" AND SCHEDULE_WF_GROUP_XREF = ").append( BridgeGateController.getWFGroupIdByName(accountName, schWFGroup, identifyingInfo) );
                        query.append(" AND SCHEDULE_NAME_XREF = ").append( WorkFlowPersister.getWFIdByName(accountName, schWFGroup, schName, identifyingInfo) );
                        query.append(" AND TYPE ='LAST'");
                        Log.debug(getClass(), query);
                        count++;
                        PreparedStatement updateStatement = conn.prepareStatement(query.toString());
                        try
                        {
                            updateStatement.executeUpdate();
                            success = true;
                        }
                        finally
                        {
                            closeDBObjects(null,updateStatement,null);
                        }
                    }
                    catch ( com.mysql.cj.jdbc.exceptions.MySQLTransactionRollbackException e )
                    {
                        Log.info( getClass(), "Exception **" + e.toString() +
                            "** while updating the bg_schedule_history table..times tried = " + count );
                    }
                }
                if( !success && (count >= 3) )
                {
                    Log.error( getClass(), "Failed updating the bg_schedule_history table status for schedule " + schWFGroup + "/" + schName );
                }
            }else{
              callInsert = true;
            }
            if( callInsert )
            {
                try
                {
                    queryInsert = new StringBuilder("INSERT INTO bg_schedule_history (  ");
                    queryInsert.append(   "DATE_TIME, ACCOUNT_ID, WORKFLOW_GROUP_XREF, WORKFLOW_NAME_XREF, SCHEDULE_WF_GROUP_XREF, SCHEDULE_NAME_XREF, SCHEDULE_INTERVAL, ");
                    queryInsert.append(          "STATUS,TRANSACTION_IDS,NEXT_RUN_TIME, TYPE) VALUES (");
                    queryInsert.append(quote(dtStr)).append(",");
                    queryInsert.append(AdminPersister.getAccountIdByName(accountName)).append(",");
                    queryInsert.append( BridgeGateController.getWFGroupIdByName(accountName, schWFGroup, identifyingInfo)  ).append(",");
                    queryInsert.append( WorkFlowPersister.getWFIdByName(accountName, schWFGroup, comNm, identifyingInfo) ).append(",");
                    queryInsert.append( BridgeGateController.getWFGroupIdByName(accountName, schWFGroup, identifyingInfo)  ).append(",");
                    queryInsert.append( WorkFlowPersister.getWFIdByName(accountName, schWFGroup, schName, identifyingInfo) ).append(",");
                    queryInsert.append(quote(intvl)).append(",");
                    queryInsert.append(quote(status)).append(",");
                    queryInsert.append(quote(transIds, 60000)).append(",");
                    queryInsert.append(quote(nextDtStr)).append(",");
                    String type = "LAST";
                    queryInsert.append(quote(type));
                    queryInsert.append(")");
                    Log.debug(getClass(), queryInsert);
                    stmt.executeUpdate(queryInsert.toString());
                }
                catch (SQLException sqle)
                {
                    Log.error(getClass(), "Error inserting into bg_schedule_history: " + identifyingInfo + " error:" + sqle.getMessage());
                    DBSQLQueue.addSQLToQueue(queryInsert.toString(), sqle, identifyingInfo);
                }
            }
        }
        finally
        {
            closeDBObjects(rs,stmt,null);
            conn.setAutoCommit(false);
            closeDBObjects(null, null, conn);
        }
    }

    /**
     * Mark in the bg_schedule_history that a schedule has ran.
     */
    public void logScheduleStatus(Schedule schedule, WorkflowKey wfKey, String status, String transIds) throws Exception
    {
        Log.debug(getClass() , "Coming into method logScheduleStatus");
        if (schedule == null)
        {
            return;
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dtStr = formatter.format(new Date());
        String intvl = schedule.getIntervalEncoded();
        String comGrp;
        String comNm;
        if( schedule.isRealTime() )
        {
            comGrp = schedule.getWfGroup() != null ? schedule.getWfGroup() : "";
            comNm = schedule.getContainingWorkflow() != null ? schedule.getContainingWorkflow() : "";
        }
        else
        {
            if( wfKey == null )
            {
                return;
            }
            comGrp = wfKey.getWorkflowGroup() != null ? wfKey.getWorkflowGroup() : "";
            comNm = wfKey.getWorkflowName() != null ? wfKey.getWorkflowName() : "";
        }
        String schWFGroup = schedule.getWfGroup() != null ? schedule.getWfGroup() : "";
        String schName =  schedule.getName() != null ? schedule.getName() : "";
        String accName = schedule.getAccountName() != null ? schedule.getAccountName().toLowerCase() : "";
        String type = schedule.isRealTime() ? "REAL_TIME" : "null";

        String identifyingInfo = "Schedule=" + (schedule != null ? schedule.getKey().getKeyString() : "Unknown") + " Workflow=" + (wfKey != null ? wfKey.getKeyString() : "Unknown");
        StringBuilder query = new StringBuilder( "INSERT INTO bg_schedule_history (  ");
        query.append(   "DATE_TIME, ACCOUNT_ID, WORKFLOW_GROUP_XREF, WORKFLOW_NAME_XREF, SCHEDULE_WF_GROUP_XREF, SCHEDULE_NAME_XREF, SCHEDULE_INTERVAL, ");
        query.append(          "STATUS,TRANSACTION_IDS, TYPE) VALUES (");
        query.append(quote(dtStr)).append(",");
        Log.debug(getClass(), "is System Schdule: " + schedule.isSystemSchedule() + " schduleName: " + schName);
        query.append(schedule.isSystemSchedule() ? -1 : AdminPersister.getAccountIdByName(accName)).append(",");
        query.append( BridgeGateController.getWFGroupIdByName(accName, schWFGroup, identifyingInfo)  ).append(",");
        query.append( WorkFlowPersister.getWFIdByName(accName, schWFGroup, comNm, identifyingInfo) ).append(",");
        query.append( BridgeGateController.getWFGroupIdByName(accName, schWFGroup, identifyingInfo)  ).append(",");
        query.append( WorkFlowPersister.getWFIdByName(accName, schWFGroup, schName, identifyingInfo) ).append(",");
        query.append(quote(intvl)).append(",");
        query.append(quote(status, 1_048_576)).append(",");
        query.append(quote(transIds, 60000)).append(",");
        query.append(quote(type));
        query.append(")");
        Connection conn = null;
        PreparedStatement stmt = null;
        try
        {
            Log.debug(getClass() , "Execuring query: " + query);
            conn = DBPool.getConnection();
            stmt = conn.prepareStatement(query.toString());
            stmt.executeUpdate();
            stmt.close();
        }
        catch (SQLException sqle)  
        {
            Log.error(getClass(), "Error inserting into bg_schedule_history: " + identifyingInfo + " error:" + sqle.getMessage());
            DBSQLQueue.addSQLToQueue(query.toString(), sqle, identifyingInfo);
        }
        finally
        {
            closeDBObjects(null,stmt,null);
            closeConnection(conn,false);
        }
    }

    /**
     * Update the services with a status
     */
    public void updateServiceStatus(ExecuteWorkflow executeWorkflow, String status, String transIds) throws Exception
    {
        if( executeWorkflow == null )
        {
            return;
        }
        String wfNm = executeWorkflow.getContainingWorkflow() != null ? executeWorkflow.getContainingWorkflow() : null;
        String wfGroup = executeWorkflow.getWFGroup() != null ? executeWorkflow.getWFGroup() : null;
        String svcName = executeWorkflow.getName() != null ? executeWorkflow.getName() : null;
        String accName = executeWorkflow.getAccountName() != null ? executeWorkflow.getAccountName().toLowerCase() : null;
        String adapterType = executeWorkflow.getAdapterType() != null ? executeWorkflow.getAdapterType().toUpperCase() : null;

        String identifyingInfo = "Service=" + svcName + " Workflow=" + accName + "/" + wfGroup + "/" + wfNm;
        if (adapterType != null)
        {
            adapterType = ""+BridgeGateController.getXRefAdapterType(adapterType);
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dtStr = formatter.format(new Date());
        Connection conn = DBPool.getConnection();
        conn.setAutoCommit(true);
        PreparedStatement stmt = null;
        ResultSet rs = null;
        StringBuilder queryInsert = null;
        try
        {
            boolean callInsert = false;
            StringBuilder query = new StringBuilder("SELECT get_name_from_xref(SERVICE_NAME_XREF) AS SERVICE_NAME, DATE_TIME, BG_TIMESTAMP, TRANSACTION_IDS ");
            query.append(" FROM bg_service_history");
            query.append(" WHERE ACCOUNT_ID=").append(AdminPersister.getAccountIdByName(accName));
            query.append(" AND WORKFLOW_GROUP_XREF = ").append(BridgeGateController.getWFGroupIdByName(accName.toLowerCase(), wfGroup, identifyingInfo));
            query.append(" AND WORKFLOW_NAME_XREF = ").append(WorkFlowPersister.getWFIdByName(accName.toLowerCase(), wfGroup, wfNm, identifyingInfo));
            query.append(" AND SERVICE_NAME_XREF = ").append(BridgeGateController.getXRefName(svcName));
            query.append(" AND ADAPTER_TYPE_XREF = ").append(adapterType);
            query.append(" AND ( TRANSACTION_IDS IS NULL OR TRANSACTION_IDS = '' ) ");
            query.append(" ORDER BY BG_TIMESTAMP DESC limit 1" );
            stmt = conn.prepareStatement(query.toString());
            rs = stmt.executeQuery(query.toString());

            if (rs.next())
            {
                String dateTime = rs.getString("DATE_TIME");
                String bgTimestamp = rs.getString("BG_TIMESTAMP");
                int count = 0;
                boolean success = false;
                while (!success && (count < 3))
                {
                    try
                    {
                        query = new StringBuilder("UPDATE bg_service_history SET ");
                        query.append(" DATE_TIME=").append(quote(dtStr));
                        query.append(", STATUS=").append(quote(status));
                        query.append(" WHERE ACCOUNT_ID=").append(AdminPersister.getAccountIdByName(accName));
                        query.append(" AND WORKFLOW_GROUP_XREF = ").append(BridgeGateController.getWFGroupIdByName(accName.toLowerCase(), wfGroup, identifyingInfo));
                        query.append(" AND WORKFLOW_NAME_XREF = ").append(WorkFlowPersister.getWFIdByName(accName.toLowerCase(), wfGroup, wfNm, identifyingInfo));
                        query.append(" AND SERVICE_NAME_XREF = ").append(BridgeGateController.getXRefName(svcName));
                        query.append(" AND ADAPTER_TYPE_XREF = ").append(adapterType);
                        query.append(" AND ( TRANSACTION_IDS IS NULL OR TRANSACTION_IDS = '' ) ");
                        query.append(" AND DATE_TIME = ").append(quote(dateTime));
                        query.append(" AND BG_TIMESTAMP = ").append(quote(bgTimestamp));
                        query.append(" ORDER BY BG_TIMESTAMP DESC limit 1" );
                        Log.debug(getClass(), query);
                        count++;
                        PreparedStatement updateStatement = conn.prepareStatement(query.toString());
                        try
                        {
                            updateStatement.executeUpdate();
                            success = true;
                        }
                        finally
                        {
                            closeDBObjects(null,updateStatement,null);
                        }
                    }
                    catch ( com.mysql.cj.jdbc.exceptions.MySQLTransactionRollbackException e )
                    {
                        Log.info( getClass(), "Exception **" + e.toString() +
                            "** while updating the bg_service_history table..times tried = " + count );
                    }
                }
                if( !success && (count >= 3) )
                {
                    Log.error( getClass(), "Failed updating the bg_service_history table status for service " + accName + "/"
                            + wfGroup + "/" + wfNm + "/" + svcName );
                }
            }else{
              callInsert = true;
            }
            if( callInsert )
            {
                logServiceStatus(executeWorkflow, status, transIds);
            }
        }
        finally
        {
            closeDBObjects(rs,stmt,null);
            conn.setAutoCommit(false);
            closeDBObjects(null, null, conn);
        }
    }

   /**
    * Records one history row per service run. A null workflow is ignored.
    */
   public void logServiceStatus(ExecuteWorkflow executeWorkflow, String status, String transIds) throws Exception {
      if (executeWorkflow == null)
         return;
      String wfNm = executeWorkflow.getContainingWorkflow() != null ? executeWorkflow.getContainingWorkflow() : null;
      String wfGroup = executeWorkflow.getWFGroup() != null ? executeWorkflow.getWFGroup() : null;
      String svcName = executeWorkflow.getName() != null ? executeWorkflow.getName() : null;
      // The account name is lowercased and the adapter type uppercased before lookup, so the
      // cross-reference lookups see normalized values.
      String accName = executeWorkflow.getAccountName() != null ? executeWorkflow.getAccountName().toLowerCase() : null;
      String adapterType = executeWorkflow.getAdapterType() != null ? executeWorkflow.getAdapterType().toUpperCase() : null;
      final String identifyingInfo = "Service=" + svcName + " Workflow=" + accName + "/" + wfGroup + "/" + wfNm;
      if (adapterType != null)
         adapterType = "" + BridgeGateController.getXRefAdapterType(adapterType);
      final String sql = "INSERT INTO bg_service_history ("
            + "DATE_TIME, "
            + "WORKFLOW_GROUP_XREF, "
            + "WORKFLOW_NAME_XREF, "
            + "ACCOUNT_ID, "
            + "SERVICE_NAME_XREF, "
            + "STATUS, "
            + "TRANSACTION_IDS, "
            + "ADAPTER_TYPE_XREF) "
            + "VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
      // All cross-reference lookups run here, outside the try. A failure in any of them propagates
      // to the caller instead of queuing the insert.
      final ManagedStatement stmt = new ManagedStatement(sql, ImmutableList.of(
             ManagedValueFactory.timestampVal(new Date()),
             ManagedValueFactory.intVal(BridgeGateController.getWFGroupIdByName(accName, wfGroup,  identifyingInfo)),
             ManagedValueFactory.intVal(WorkFlowPersister.getWFIdByName(accName, wfGroup, wfNm, identifyingInfo)),
             ManagedValueFactory.intVal(AdminPersister.getAccountIdByName(accName)),
             ManagedValueFactory.intVal(BridgeGateController.getXRefName(svcName)),
             ManagedValueFactory.stringVal(status),
             ManagedValueFactory.stringVal(limit(transIds, 60000)),
             ManagedValueFactory.intVal(adapterType))
            );
      try {
         DBPool.with(new ManagedConnection<Void>() {
            @Override
            public Void process(Connection conn) throws SQLException {
               stmt.executeUpdate(conn);
               return null;
            }
         });

      } catch (SQLException sqle) {
         String sqlToQueue = stmt.toSQL();
         Log.error(this.getClass(), "Error inserting into bg_service_history: " + identifyingInfo + " error:" + sqle.getMessage());
         DBSQLQueue.addSQLToQueue(sqlToQueue.toString(), sqle, identifyingInfo);
      }
   }


   /**
    * The TYPE column is selected but not read. Every row is added by key and field key alone.
    */
   public AccountCache getAccountCache(String account) throws Exception {
      StringBuilder query = new StringBuilder("SELECT CACHE_KEY,TYPE,FIELD_KEY,FIELD_VALUE FROM ");
      // Rows come ordered by cache key and then field key, so entries of one key arrive together.
      query.append("bg_cache WHERE ACCOUNT=?").append(" ORDER BY CACHE_KEY, FIELD_KEY ASC");
      Connection conn = null;
      PreparedStatement stmt = null;
      ResultSet rs = null;
      String cacheKey;
      String fieldKey;
      String fieldValue;
      AccountCache acctCache = null;
      try {
         conn = DBPool.getConnection();

         acctCache = new AccountCache(account);

         // With no pooled connection, an empty cache is returned rather than an error.
         if (conn == null)
            return acctCache;

         stmt = conn.prepareStatement(query.toString());
         stmt.setString(1, account);
         Log.debug(this.getClass(), query);
         rs = stmt.executeQuery();
         while (rs.next()) {
            cacheKey = rs.getString("CACHE_KEY");
            fieldKey = rs.getString("FIELD_KEY");
            fieldValue = rs.getString("FIELD_VALUE");
            acctCache.addKeyValue(cacheKey, fieldKey, fieldValue);
         }
      } finally {
         closeDBObjects(rs, stmt, conn);
      }
      return acctCache;
   }

   /**
    * Any error, including a failure to get a connection, reports false. A caller cannot tell
    * "absent" from "database unavailable".
    */
   public boolean doesCacheKeyExistForAccount(String accountName, String cacheKey) throws Exception {
      StringBuilder query = new StringBuilder("SELECT ACCOUNT, CACHE_KEY FROM bg_cache WHERE ACCOUNT = ");
      query.append("?").append(" AND CACHE_KEY = ").append("?");
      Connection conn = null;
      PreparedStatement stmt = null;
      ResultSet rs = null;
      boolean exists = false;
      try {
         conn = DBPool.getConnection();
         stmt = conn.prepareStatement(query.toString());
         stmt.setString(1, accountName);
         stmt.setString(2, cacheKey);
         Log.debug(this.getClass(), query);
         rs = stmt.executeQuery();
         exists = rs.next();
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      } finally {
         closeDBObjects(rs, stmt, conn);
      }
      return exists;
   }

   public boolean addStringCacheKey(String accountName, String cacheKey, String cacheValue) throws Exception {
      StringBuilder values = new StringBuilder();
      values.append("?");
      values.append(",");
      values.append("?");
      values.append(",");
      values.append("?");
      values.append(",");
      // A string entry stores an empty FIELD_KEY. Map entries store one row per field key under
      // the same CACHE_KEY.
      values.append("''");
      values.append(",");
      values.append("?");
      StringBuilder query = new StringBuilder("INSERT INTO bg_cache (ACCOUNT,CACHE_KEY,TYPE,FIELD_KEY,FIELD_VALUE) VALUES(");
      query.append(values).append(")");
      Connection conn = null;
      PreparedStatement stmt = null;
      try {
         conn = DBPool.getConnection();
         stmt = conn.prepareStatement(query.toString());
         stmt.setString(1, accountName);
         stmt.setString(2, cacheKey);
         stmt.setString(3, "STRING");
         stmt.setString(4, cacheValue);
         Log.debug(this.getClass(), query);
         stmt.executeUpdate();
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      } finally {
         closeDBObjects(null, stmt, conn);
      }
      return true;
   }

   public boolean addMapCacheKey(String accountName, String cacheKey, HashMap<?, ?> cacheMap) throws Exception {
      StringBuilder values;
      StringBuilder query;
      PreparedStatement stmt = null;
      Connection conn;
      try {
         conn = DBPool.getConnection();
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      }
      try {
         values = new StringBuilder();
         values.append("?");
         values.append(",");
         values.append("?");
         values.append(",");
         values.append("?");
         values.append(",");
         values.append("?");
         values.append(",");
         values.append("?");
         query = new StringBuilder("INSERT INTO bg_cache (ACCOUNT,CACHE_KEY,TYPE,FIELD_KEY,FIELD_VALUE) ");
         query.append("VALUES(").append(values).append(")");
         stmt = conn.prepareStatement(query.toString());
         // Keys and values must be Strings, or the casts throw. Rows inserted before a failure
         // stay in place while the method returns false. An empty map inserts nothing and returns
         // true.
         for (Object o : cacheMap.keySet()) {
            String fieldKey = (String) o;
            String fieldValue = (String) cacheMap.get(fieldKey);
            Log.debug(this.getClass(), query);
            stmt.setString(1, accountName);
            stmt.setString(2, cacheKey);
            stmt.setString(3, "MAP");
            stmt.setString(4, fieldKey);
            stmt.setString(5, fieldValue);
            stmt.executeUpdate();
         }
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      } finally {
         closeDBObjects(null, stmt, conn);
      }
      return true;
   }

   /**
    * Returns true even when no row matched, because the update count is not checked.
    */
   public boolean modifyStringCacheKey(String accountName, String cacheKey, String cacheValue) throws Exception {
      StringBuilder query = new StringBuilder();
      query.append("UPDATE bg_cache SET FIELD_VALUE = ");
      query.append("?").append(" WHERE ACCOUNT = ").append("?");
      query.append(" AND CACHE_KEY = ").append("?");
      Connection conn = null;
      PreparedStatement stmt = null;
      try {
         conn = DBPool.getConnection();
         stmt = conn.prepareStatement(query.toString());
         stmt.setString(1, cacheValue);
         stmt.setString(2, accountName);
         stmt.setString(3, cacheKey);
         Log.debug(this.getClass(), query);
         stmt.executeUpdate();
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      } finally {
         closeDBObjects(null, stmt, conn);
      }
      return true;
   }

   public boolean removeCacheKey(String accountName, String cacheKey) throws Exception {
      StringBuilder query = new StringBuilder();
      query.append("DELETE from bg_cache WHERE ACCOUNT = ").append("?");
      query.append(" AND CACHE_KEY = ").append("?");
      Connection conn = null;
      PreparedStatement stmt = null;
      try {
         conn = DBPool.getConnection();
         stmt = conn.prepareStatement(query.toString());
         stmt.setString(1, accountName);
         stmt.setString(2, cacheKey);
         Log.debug(this.getClass(), query);
         stmt.executeUpdate();
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      } finally {
         closeDBObjects(null, stmt, conn);
      }
      return true;
   }


   public boolean insertDataConnections(HashMap<?, ?> connections, String accountName, String clientVersion, User user) {
      Connection conn = null;
      PreparedStatement stmt = null;
      try {
         conn = DBPool.getConnection();
         String accountId = AdminPersister.getInstance().getAccountIdForAccountName(accountName);
         String connectionData;
         // No transaction wraps the loop. Each insert stands alone, and the audit event is logged
         // before its insert is attempted.
         for (Object o : connections.keySet()) {
            String connectionName = (String) o;
            connectionData = (String) connections.get(connectionName);
            // direction and data are separated by a control character that depends on the client
            char delim = (char) 29;
            if (clientVersion != null)
               delim = (char) 30;
            String _connName = connectionName;
            String _direction = connectionData.substring(0, connectionData.indexOf(delim));
            connectionData = connectionData.substring(connectionData.indexOf(delim) + 1);
            Log.info(this.getClass(), "connection name: " + _connName);
            Log.info(this.getClass(), "connection direction: " + _direction);
            Log.info(this.getClass(), "connection data length: " + connectionData.length());

            addPDCLogEvent(user, accountId, "INSERT_PDC_LOG", "INSERT_PDC_LOGGED", _connName, _direction);
            StringBuilder sql = new StringBuilder();
            sql.append("INSERT INTO bg_data_connection_repository (");
            sql.append("account_id,name,direction, props) VALUES (");
            sql.append("?").append(",");
            sql.append("?").append(",");
            sql.append("?").append(",");
            sql.append("UNHEX(").append("?").append(")");
            sql.append(")");
            // Closes the statement from the previous iteration before preparing a new one. Only
            // the last statement is left for the finally block.
            closeDBObjects(null, stmt, null);
            stmt = conn.prepareStatement(sql.toString());
            stmt.setString(1, accountId);
            stmt.setString(2, _connName.trim());
            stmt.setString(3, _direction);
            // The encrypted value is bound as text and converted with UNHEX in SQL, so the props
            // column receives bytes. This holds only if bridgegate_encrypt returns hexadecimal.
            stmt.setString(4, AES.bridgegate_encrypt(connectionData));
            stmt.execute();
         }
         // Runs only after every connection is inserted. A failure midway leaves the earlier rows
         // committed, if auto-commit is on, but skips this call.
         DBPool.clearAccount(accountName);
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      } finally {
         closeDBObjects(null, stmt, conn);
      }
      return true;
   }


   /**
    * @param startDate -- Start time of points.
    * @param endDate   -- End time of points.
    */
   public HashMap<String, ArrayList<String>> getServerStatRecords(
         String ipAddress,
         Date startDate,
         Date endDate) {

      HashMap<String, ArrayList<String>> returnMap = new HashMap<>();

      // Any null argument returns an empty map instead of throwing. Database errors are likewise
      // swallowed and give a partial or empty map.
      if (ipAddress == null || startDate == null || endDate == null)
         return returnMap;

      Connection conn = null;
      PreparedStatement stmt = null;
      ResultSet rs = null;
      try {
         conn = DBPool.getConnection();

         SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
         String sDtStr = formatter.format(startDate);
         String eDtStr = formatter.format(endDate);

         StringBuilder sql = new StringBuilder();
         sql.append("SELECT BG_TIMESTAMP,HOSTNAME,MEMORY_USED,ACTIVE_TRANSACTIONS,ACTIVE_SCHEDULES,SYSTEM_TOTAL_TRANSACTIONS FROM ");
         sql.append("bg_server_stats WHERE HOSTNAME = ").append("?");
         sql.append(" AND BG_TIMESTAMP BETWEEN ").append("?");
         sql.append(" AND ").append("?").append(" ORDER BY BG_TIMESTAMP");

         Log.debug(this.getClass(), sql);

         stmt = conn.prepareStatement(sql.toString());
         stmt.setString(1, ipAddress);
         stmt.setString(2, sDtStr);
         stmt.setString(3, eDtStr);
         rs = stmt.executeQuery();

         while (rs.next()) {
            String bgTimeStamp = rs.getString(1);
            String hostName = rs.getString(2);
            String memoryUsed = rs.getString(3);
            String activeTransactions = rs.getString(4);
            String activeSchedules = rs.getString(5);
            String systemTotalTransactions = rs.getString(6);
            ArrayList<String> statsAl = new ArrayList<>();
            statsAl.add(bgTimeStamp);
            statsAl.add(hostName);
            statsAl.add(memoryUsed);
            try {
               // A value of zero or less is stored as "0". A value that cannot be parsed,
               // including a null column, is left out entirely. That shifts the later elements of
               // the list, so callers cannot rely on fixed positions.
               statsAl.add(Integer.parseInt(activeTransactions) > 0 ? activeTransactions : "0");
            } catch (NumberFormatException e) {
            }
            try {
               statsAl.add(Integer.parseInt(activeSchedules) > 0 ? activeSchedules : "0");
            } catch (NumberFormatException e) {
            }
            try {
               statsAl.add(Integer.parseInt(systemTotalTransactions) > 0 ? systemTotalTransactions : "0");
            } catch (NumberFormatException e) {
            }
            // Rows are keyed by their timestamp string. Two rows with the same second overwrite
            // each other, and HashMap iteration does not keep the ORDER BY.
            returnMap.put(bgTimeStamp, statsAl);
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         closeDBObjects(rs, stmt, conn);
      }
      return returnMap;
   }


   //@param wfDate -- Date of actual workflow
   public HashMap<String, ArrayList<String>> getServerStatWFRecords(String ipAddress, Date wfDate) {

      HashMap<String, ArrayList<String>> returnMap = new HashMap<>();

      if (ipAddress == null || wfDate == null)
         return returnMap;

      Connection conn = null;
      PreparedStatement stmt = null;
      ResultSet rs = null;
      try {
         conn = DBPool.getConnection();

         SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
         String wfDtStr = formatter.format(wfDate);
         final String SQL_SELECT = "TRANS_ID, ACCOUNT_ID, get_wf_group_from_xref(WORKFLOW_GROUP_XREF) as WORKFLOW_GROUP, get_name_from_xref(WORKFLOW_NAME_XREF) as WORKFLOW_NAME, TRANS_TIME, HOSTNAME";

         StringBuilder sql = new StringBuilder("SELECT ").append(SQL_SELECT);
         sql.append(" FROM bg_transaction WHERE HOSTNAME=").append("?");
         sql.append(" AND START_TIME <= ").append("?");
         // TRANS_TIME is divided by 1000, which treats it as milliseconds. A transaction is
         // selected when it started at or before wfDate and its end lies no earlier than 30
         // seconds before wfDate. That covers transactions running at that moment or finished
         // within the last 30 seconds.
         sql.append(" AND (UNIX_TIMESTAMP(START_TIME)+(TRANS_TIME/1000)) >=");
         sql.append(" UNIX_TIMESTAMP(DATE_SUB(").append("?").append(",INTERVAL 30 SECOND))");
         sql.append(" ORDER BY BG_TIMESTAMP");

         Log.debug(this.getClass(), sql.toString());

         stmt = conn.prepareStatement(sql.toString());
         stmt.setString(1, ipAddress);
         stmt.setString(2, wfDtStr);
         stmt.setString(3, wfDtStr);
         rs = stmt.executeQuery();
         while (rs.next()) {
            String transID = rs.getString(1);
            String account = rs.getString(2);
            String comGroup = rs.getString(3);
            String comName = rs.getString(4);
            String elapseTime = rs.getString(5);
            String hostname = rs.getString(6);
            ArrayList<String> statsAl = new ArrayList<>();
            statsAl.add(transID);
            statsAl.add(comGroup);
            statsAl.add(comName);
            statsAl.add(elapseTime);
            // Element order is trans id, group, name, elapsed time, account name, host. This
            // differs from the column order of the query.
            statsAl.add(AdminPersister.getInstance().getAccountById(account).getAccountName());
            statsAl.add(hostname);
            returnMap.put(transID, statsAl);
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         closeDBObjects(rs, stmt, conn);
      }
      return returnMap;
   }


   public HashMap<String, ArrayList<String>> getServerStatWFCounts(String ipAddress, Date wfDate) {
      HashMap<String, ArrayList<String>> returnMap = new HashMap<>();
      if (ipAddress == null || wfDate == null)
         return returnMap;
      Connection conn = null;
      PreparedStatement stmt = null;
      ResultSet rs = null;
      try {
         conn = DBPool.getConnection();
         SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
         String wfDtStr = formatter.format(wfDate);
         final String SQL_SELECT = "count(*) AS COUNT, ACCOUNT_ID, get_wf_group_from_xref(WORKFLOW_GROUP_XREF) as WORKFLOW_GROUP,"
               + " get_name_from_xref(WORKFLOW_NAME_XREF) as WORKFLOW_NAME, HOSTNAME";
         StringBuilder sql = new StringBuilder("SELECT ").append(SQL_SELECT);
         sql.append(" FROM bg_transaction WHERE HOSTNAME=").append("?");
         sql.append(" AND START_TIME <= ").append("?");
         sql.append(" AND (UNIX_TIMESTAMP(START_TIME)+(TRANS_TIME/1000)) >=");
         sql.append(" UNIX_TIMESTAMP(DATE_SUB(").append("?").append(",INTERVAL 30 SECOND))");
         // Rows are grouped by the xref ids rather than the resolved names, so each distinct
         // workflow id gets its own count.
         sql.append(" GROUP BY ACCOUNT_ID, WORKFLOW_GROUP_XREF, WORKFLOW_NAME_XREF");

         Log.debug(this.getClass(), sql.toString());

         stmt = conn.prepareStatement(sql.toString());
         stmt.setString(1, ipAddress);
         stmt.setString(2, wfDtStr);
         stmt.setString(3, wfDtStr);
         rs = stmt.executeQuery();
         while (rs.next()) {
            String count = rs.getString(1);
            String account = rs.getString(2);
            String comGroup = rs.getString(3);
            String comName = rs.getString(4);
            String hostname = rs.getString(5);
            ArrayList<String> statsAl = new ArrayList<>();
            statsAl.add(count);
            statsAl.add(comGroup);
            statsAl.add(comName);
            // Any account id in the rows that getAccountById cannot resolve throws. The catch
            // below then drops every remaining row, and the caller gets only the rows read so far.
            statsAl.add(AdminPersister.getInstance().getAccountById(account).getAccountName());
            statsAl.add(hostname);
            // The map key is the result row number as a string ("1", "2", ...), because one
            // grouped row has no other unique key. The map itself does not keep row order.
            returnMap.put("" + rs.getRow(), statsAl);
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         closeDBObjects(rs, stmt, conn);
      }
      return returnMap;
   }


   /**
    * Both values are cached statically and loaded once per JVM. A lookup that finds no depot
    * leaves the id null, so it is retried on the next call. The field map, however, is kept even
    * when it is empty, so it is never reloaded.
    */
   private void loadDataDepotInformation() {
      // cache the system stats data depot id and its field ids
      if (systemStatsDataDepotId == null) {
         DataDepotPersister ddp = DataDepotPersister.getInstance();
         DataDepot ddStats = ddp.getDataDepotByName("admin", "system");
         if (ddStats != null) {
            systemStatsDataDepotId = ddStats.getId();
         }
      }

      if (systemStatsFieldMap == null) {
         DataDepotPersister ddp = DataDepotPersister.getInstance();
         systemStatsFieldMap = new HashMap<>();
         List<DataDepotField> ddFields = ddp.getDataDepotFields("admin", "system");
         if (ddFields != null) {
            for (DataDepotField field : ddFields) {
               systemStatsFieldMap.put(field.getFieldName(), field.getId());
            }
         }
      }
   }


   /**
    * @param stats - stats
    * @param dt    - date
    */
   public void saveServerStatRecord(ServerLoadStats stats, Date dt) {
      if (stats == null)
         return;


      Connection conn = null;
      PreparedStatement stmt = null;
      try {
         // first update data depot entries.
         loadDataDepotInformation();
         // use dynamic loading of the above data depot fields
         Map<String, String> depotFields = new HashMap<>();
         // Each key is the depot field id looked up by name. A field missing from the "system"
         // depot maps to a null key, and later missing fields overwrite that same null entry.
         depotFields.put(systemStatsFieldMap.get("HOSTNAME"), stats.getIpAddress());
         depotFields.put(systemStatsFieldMap.get("MEMORY_USED"), Long.toString(stats.getMemoryUsed()));
         depotFields.put(systemStatsFieldMap.get("ACTIVE_TRANSACTIONS"), Long.toString(stats.getThreadCount()));
         depotFields.put(systemStatsFieldMap.get("ACTIVE_SCHEDULES"), Long.toString(stats.getSchedulerThreadCount()));
         depotFields.put(systemStatsFieldMap.get("SCHEDULER_ACTIVE"), stats.isSchedulerRunning() ? "1" : "0");
         // Data depot values are written before the history row is inserted. A failure in the
         // depot write skips the insert for this save, because both share one try block.
         DataDepotPersister.getInstance().writeDataFields("-1", systemStatsDataDepotId, depotFields);


         conn = DBPool.getConnection();

         SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
         String dtstr = formatter.format(dt);

         StringBuilder sql = new StringBuilder();
         sql.append("INSERT INTO bg_server_stats ");
         sql.append("(BG_TIMESTAMP,HOSTNAME,MEMORY_USED,ACTIVE_TRANSACTIONS,ACTIVE_SCHEDULES,SYSTEM_TOTAL_TRANSACTIONS) ");
         sql.append("VALUES (").append("?").append(", ");
         sql.append("?").append(", ");
         // Memory and thread counts are numeric values from the stats object and are placed
         // directly in the SQL. Only the timestamp and host are bound as parameters.
         sql.append(stats.getMemoryUsed()).append(", ");
         sql.append(stats.getThreadCount()).append(", ");
         sql.append(stats.getSchedulerThreadCount()).append(", ");
         // The previous count is read before it is overwritten on the next line. Swapping these
         // two lines would make the delta always zero.
         Long previousCount = SystemManager.getStatsSaveLastTransactionCount().get();
         SystemManager.setStatsSaveLastTransactionCount(stats.getTranslationCount());
         // Inserts the transactions since the previous save, not the running total. Example:
         // previous 1200, current 1350 stores 150. The saved count is updated before the insert
         // runs, so if the insert fails those 150 are lost from the history rather than counted
         // again next time.
         sql.append(stats.getTranslationCount() - previousCount.longValue()).append(")");


         Log.debug(this.getClass(), sql);

         stmt = conn.prepareStatement(sql.toString());
         stmt.setString(1, dtstr);
         stmt.setString(2, stats.getIpAddress());
         stmt.execute();
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         closeDBObjects(null, stmt, conn);
      }
   }


	// ===================================================================================
	// Method:       getDataConnectionsForAccount
	/**
	 * Create a separated list of Data Connection records for the provided account.
	**/
	public String getDataConnectionsForAccount(String accountName,String fldDelim,String recDelim,String grpDelim)
	{
			StringBuilder retVal = new StringBuilder();
			Connection conn = null;

			PreparedStatement stmt = null;
			ResultSet rs = null;
			try {
				conn = DBPool.getConnection();
				
				String accountId = AdminPersister.getInstance().getAccountIdForAccountName(accountName);
				// An unknown account yields an empty string, not null.
				if (accountId.length() == 0)
				{
					return "";  
				}
				stmt = conn.prepareStatement("SELECT name,direction,HEX(props) as props FROM " +
							"bg_data_connection_repository WHERE account_id=? ORDER BY name");
				stmt.setString(1, accountId);
				
				rs = stmt.executeQuery();
				while (rs.next())
				{
					retVal.append(grpDelim).append(rs.getString(1).trim());
					// With "~" as field delimiter, name and direction are separated by character
					// 29 instead of the record delimiter; properties always follow a record
					// delimiter. Each record begins with the group delimiter.
					if (fldDelim.equals("~")) { retVal.append((char)29).append(rs.getString(2));  }
					else                      { retVal.append(recDelim).append(rs.getString(2)); }
					retVal.append(recDelim).append(AES.bridgegate_decrypt(rs.getString(3)));
				}
				
			} catch (Exception e) { e.printStackTrace(); } finally { closeDBObjects(rs, stmt, conn); }
			return retVal.toString();
	}
	
	public ArrayList<DataConnection> getDataConnectionsByAccount(String accountName)
	{
			ArrayList<DataConnection> returnPDC = new ArrayList<DataConnection>();
			Connection conn = null;

			PreparedStatement stmt = null;
			ResultSet rs = null;
			try {
				conn = DBPool.getConnection();
				
				String accountId = AdminPersister.getInstance().getAccountIdForAccountName(accountName);
				if (accountId.length() == 0)
				{
					// An unknown account returns null, while a database or decoding error returns
					// the rows read so far.
					return null;  
				}
				stmt = conn.prepareStatement("SELECT name,direction,HEX(props) as props FROM " +
							"bg_data_connection_repository WHERE account_id=? ORDER BY name");
				stmt.setString(1, accountId);
				
				rs = stmt.executeQuery();
				while (rs.next())
					returnPDC.add(new DataConnection(rs.getString(1).trim(),rs.getString(2),URLDecoder.decode(AES.bridgegate_decrypt(rs.getString(3)),"UTF-8")));

				
			} catch (Exception e) { e.printStackTrace(); return returnPDC; }

			finally { closeDBObjects(rs, stmt, conn); }
			
			return returnPDC;
	}
	
	/** Data connection list for all accounts, limited to the given adapter type.
	 * Reads every data connection of every account. */
	public String getDataConnectionsForAllAccounts(String adapterType, String fldDelim,String recDelim,String grpDelim)
	{
			StringBuilder retVal = new StringBuilder();
			
			try
			{

				String query = "SELECT name,direction,HEX(props) as props, account_id FROM bg_data_connection_repository " +
								"ORDER BY name";
				// Both branches build the same query; adapter filtering happens in the loop after
				// decryption.
				if (adapterType != null && !adapterType.isEmpty())
				{
					query = "SELECT name,direction,HEX(props) as props, account_id FROM bg_data_connection_repository " +
							"ORDER BY name";
				}

				try (Connection conn = DBPool.getConnection();
						PreparedStatement stmt = conn.prepareStatement(query);
						ResultSet rs = stmt.executeQuery();)
				{

					while (rs.next())
					{

						String name = rs.getString(1).trim();
						String direction = rs.getString(2);
						String props = AES.bridgegate_decrypt(rs.getString(3));

						//only add items for this adapter
						if (!props.contains("ADAPTER_TYPE%3D"+adapterType+"%2C" )) continue;

						String accntId = rs.getString(4);
						if (!TextUtil.isNullOrEmpty(name))
						{
								retVal.append(grpDelim).append(name);
								retVal.append(recDelim).append(direction);
								retVal.append(recDelim).append(props);
								retVal.append(recDelim).append(accntId);
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			} catch (Exception e) { e.printStackTrace(); }


			return retVal.toString();
	}
	

	public HashMap<?,?> getDataConnectionByAcctName_ConnName(String accountName, String connName, String direction)
	{
		PDCDescription desc = new PDCDescription(accountName,connName,direction);
		
		try
		{
			// An empty or null cached map is evicted so the next call loads again. A null value
			// reaches the HashMap copy and throws there.
			Map<String,String> retVal = dataConnectionCache.get(desc);
			if (retVal == null || retVal.isEmpty())
				dataConnectionCache.invalidate(desc);
			return new HashMap<>(retVal);	
		}
		catch (ExecutionException e)
		{
			Log.debug(getClass(), "Could not retrieve data connection",e);
			return null;
		}
	}	
	
	public Map<String,String> getDataConnectionsByAcctName(String accountName,String fldDelim,String recDelim,String grpDelim)
	{
		Map<String,String> retVal = new HashMap<>();
		if (accountName != null)
			retVal.put(accountName, getDataConnectionsForAccount(accountName,fldDelim,recDelim,grpDelim));
		return retVal;
	}
	
	public Map<String,String> getDataConnectionsByAcctName(String[] accountNames,String fldDelim,String recDelim,String grpDelim)
	{
		Map<String,String> retVal = new HashMap<>();
		if (accountNames != null)
		{
			for (String accountName: accountNames)
			{
				String pdcStr = getDataConnectionsForAccount(accountName,fldDelim,recDelim,grpDelim);
				// Accounts with no data connections, or unknown accounts, are left out of the map.
				if (pdcStr != null && !pdcStr.isEmpty())
					retVal.put(accountName, pdcStr);
			}
		}
		return retVal;
	}

	/** Data connection record for one account, connection name and direction. */
	public String getDataConnection(String accountName,String connName, String direction,String fldDelim,String recDelim,String grpDelim)
	{
		StringBuilder retVal = new StringBuilder();
		Connection conn = null;

		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = DBPool.getConnection();
			
			String accountId = AdminPersister.getInstance().getAccountIdForAccountName(accountName);
			if (accountId.length() == 0)
			{
				return "";  
			}
			stmt = conn.prepareStatement("SELECT name,direction,HEX(props) as props FROM " +
						"bg_data_connection_repository WHERE account_id=?"+
						" AND name=" + 
						"?"+
						" AND direction=?");
			stmt.setString(1, accountId);
			// Names are stored URL-encoded, so the lookup encodes the given name to match.
			stmt.setString(2, URLEncoder.encode(connName,StandardCharsets.UTF_8.name()));
			stmt.setString(3, direction);
			
			rs = stmt.executeQuery();
			while (rs.next())
			{
				retVal.append(grpDelim).append(rs.getString(1).trim());
				if (fldDelim.equals("~")) { retVal.append((char)29).append(rs.getString(2));  }
				else                      { retVal.append(recDelim).append(rs.getString(2)); }
				retVal.append(recDelim).append(AES.bridgegate_decrypt(rs.getString(3)));
			}
			
		} catch (Exception e) { e.printStackTrace(); } finally { closeDBObjects(rs, stmt, conn); }
		return retVal.toString();
	}
	
	public Cache<PDCDescription,ImmutableMap<String,String>> getDataConnectionCache()
	{
		return dataConnectionCache;
	}

	public  String[] split(String in,String del)
	{
		// Splits at the first delimiter and skips one character after it, so only single-character
		// delimiters split cleanly. Without a match both entries are null.
		String[] out = new String[2];
		int ndx = in.indexOf(del);
		if (ndx > -1)
		{
			out[0] = in.substring(0,ndx);
			out[1] = in.substring(ndx+1, in.length());
		}
		return out;
	}
	
	public boolean setDataConnectionsForAccount(HashMap<?,?> connections, String accountName, String clientVersion,User user)
	{
			Connection conn = null;
			boolean rollback = true;		
			try
			{
				//update all data connections for account
				conn = DBPool.getConnection();
				// All deletes, inserts and updates share one transaction. Rollback stays true
				// unless commit succeeds, so any exception that escapes leaves nothing applied.
				conn.setAutoCommit(false);
				// Exceptions inside this call are logged and swallowed, so the commit still runs
				// and may keep a partial set of changes.
				setDataConnectionsForAccount(connections,accountName,conn,clientVersion,user);
				
				conn.commit();
				rollback = false;
			}
			catch (Exception ex)
			{
				Log.debug(getClass()," setDataConnectionsForAccount() error setting Data Connections for Account= "+accountName,ex);
			}
			finally
			{
				DBUtils.closeConnection(conn,rollback);
			}
			return !rollback;
	}

	/** Update all data connections for an account.
	 * @param connections - HashMap of Data Connections to set
	 * @param accountName - account name
	 * @param conn - active open database connection 
	 * */
	private void setDataConnectionsForAccount(HashMap<?,?> connections, String accountName, Connection conn, String clientVersion,User user) throws SQLException
	{
		PreparedStatement stmt = null;
			try
			{
				//delimiter between connection name and direction in the map keys
				String delim="%1D";
				// Keys use "%1D" between name and direction unless a client version is given, in
				// which case "%1E" is expected. Both are three characters, which the +3 offsets
				// below depend on.
				if (clientVersion!=null) delim="%1E";

				
				String accountId = AdminPersister.getInstance().getAccountIdForAccountName(accountName);						

				// This snapshot is read on its own pooled connection, not on conn, so it does not
				// see uncommitted changes made within this transaction. A null result, for an
				// unknown account, ends the method through the outer catch.
				ArrayList<DataConnection> currentPDC = getDataConnectionsByAccount(accountName);
		
				// delete stored data connections of this account that are not in the new map
				for (DataConnection cpdc : currentPDC)		
				{
					boolean deletePDC =true;
					for (Object newPdc : connections.keySet())	
					{
						String _connName =  ((String) newPdc).substring(0,((String) newPdc).indexOf(delim));
						// The key is split at the first occurrence of the delimiter; everything
						// three characters after it is the direction, since both delimiters are
						// three characters long. A key without the delimiter makes indexOf return
						// -1 and substring throw, which aborts the whole update.
						String _direction =((String) newPdc).substring(((String) newPdc).indexOf(delim)+3);
						if (cpdc.getName().equals(_connName) && cpdc.getDirection().equals(_direction))
						{
							deletePDC =false; //in new list so dont delete
							break;
						}
					}
					if (deletePDC)
					{
						addPDCLogEvent(user,accountId,"DELETE_PDC_LOG","DELETE_PDC_LOGGED",cpdc.getName(),cpdc.getDirection()); //log PDC deleted
						try
						{
							String query = "DELETE FROM bg_data_connection_repository WHERE " +
											"account_id=? "+
											"AND name= ?"+
											" AND direction= ?";
	
							Log.debug(getClass(),query);
							stmt = conn.prepareStatement(query);
							stmt.setString(1, accountId);
							stmt.setString(2, cpdc.getName().trim());
							stmt.setString(3, cpdc.getDirection());
							stmt.execute();
						}
						catch (Exception ex)
						{
							Log.debug(getClass()," updateDataConnectionForAccount() error deleting Data Connection",ex);
						}
						finally
						{
							closeDBObjects(null, stmt, null);
							stmt = null;
						}
					}
				}
			
				//now iterate passed in connections and insert or update db
				for (Object o : connections.keySet())	
				{
					String _connName =  ((String) o).substring(0,((String) o).indexOf(delim));
					String _direction =((String) o).substring(((String) o).indexOf(delim)+3);
					String connectionData =  (String) connections.get(o);
					
					//find the stored connection with the same name and direction
					DataConnection currentDC = null;
					for (DataConnection cpdc : currentPDC)
					{
						if (cpdc.getName().equals(_connName) && cpdc.getDirection().equals(_direction))
						{
							currentDC=cpdc;
							break;
						}
					}
	
					//Insert new PDC into db
					if (currentDC == null)
					{
						addPDCLogEvent(user,accountId,"INSERT_PDC_LOG","INSERT_PDC_LOGGED",_connName,_direction); //log PDC inserted
						
						StringBuilder sql = new StringBuilder();
						sql.append("INSERT INTO bg_data_connection_repository (account_id,name,direction,props) VALUES (");
						
						sql.append("?,");
	
						sql.append("?,");
						sql.append("?,");
						sql.append("UNHEX(?)");
						sql.append(")");
	
						stmt = conn.prepareStatement(sql.toString());
						stmt.setString(1, accountId);
						stmt.setString(2, _connName.trim());
						stmt.setString(3, _direction);
						stmt.setString(4, AES.bridgegate_encrypt(connectionData));
						stmt.execute();
	
					}
					//PDC exists in db so this is an Update of existing
					else
					{
						//a pdc with the same name/direction is in the db
						//it is not updated if the properties are identical
	
						DataConnection update_dc = new DataConnection(_connName,_direction,URLDecoder.decode(connectionData,"UTF-8"));
	
						// An update is written only when the stored properties are non-null and
						// differ from the decoded new ones. A stored row with null properties is
						// never rewritten here.
						if (  (currentDC.getProperties() != null && !currentDC.getProperties().equals(update_dc.getProperties()))    )
						{
							try
							{
								addPDCLogEvent(user,accountId,"UPDATE_PDC_LOG","UPDATE_PDC_LOGGED",_connName,_direction); //log PDC updated
								
								StringBuilder sql = new StringBuilder();
								sql.append("UPDATE bg_data_connection_repository SET props = " );
								sql.append("UNHEX(?)");
								sql.append(" WHERE account_id = ?");
								sql.append(" AND  name = ?");
								sql.append(" AND  direction = ?");
	
								stmt = conn.prepareStatement(sql.toString());
								stmt.setString(1, AES.bridgegate_encrypt(connectionData));
								stmt.setString(2, accountId);
								stmt.setString(3, _connName);
								stmt.setString(4, _direction);
								stmt.execute();
							}
							catch (Exception ex)
							{
								Log.debug(getClass()," updateDataConnectionForAccount() error updating Data Connection",ex);
							}
							finally
							{
								closeDBObjects(null, stmt, null);
								stmt = null;
							}
						}
						else { Log.debug(getClass(), "No change to PDC. Skipping. " + _connName); }
					}
				}
			}
			catch (Exception e)
			{
				Log.error(getClass(),"Exception processing PDC Change",e);
			}
			finally
			{
				closeDBObjects(null, stmt, null);
			}		
	}
	
	public void updateDataConnectionForAccount(Map<String,String> connections, String accountName, String clientVersion, User user)
	{
			Connection conn = null;


			PreparedStatement stmt = null;
			try
			{	
				// This connection keeps the pool's default commit mode, so each update is applied
				// on its own and earlier ones stay if a later key fails.
				conn = DBPool.getConnection();
				
				String accountId = AdminPersister.getInstance().getAccountIdForAccountName(accountName);
				
				String delim="%1D";
				if (clientVersion!=null) delim="%1E";
				
				ArrayList<DataConnection> currentPDC = getDataConnectionsByAccount(accountName);
	
				for (String s : connections.keySet())	
				{
						String connectionName = s;
						String _connName =  connectionName.substring(0,connectionName.indexOf(delim));
						String _direction =connectionName.substring(connectionName.indexOf(delim)+3);
						String connectionData =  connections.get(connectionName);
						
						//find the stored connection with the same name and direction
						DataConnection currentDC = null;
						for (DataConnection cpdc : currentPDC)
						{
							if (cpdc.getName().equals(_connName) && cpdc.getDirection().equals(_direction))
							{
								currentDC = cpdc;
								break;
							}
						}
	
							//only existing connections are updated, and only if the properties changed
	
							DataConnection update_dc = new DataConnection(_connName,_direction,URLDecoder.decode(connectionData,"UTF-8"));
	
							// Unlike the full set, this path never inserts or deletes: keys with
							// no stored match are only logged as unchanged and skipped.
							if (  (currentDC != null && currentDC.getProperties() != null && !currentDC.getProperties().equals(update_dc.getProperties()))    )
	
							{
								try
								{
									addPDCLogEvent(user,accountId,"UPDATE_PDC_LOG","UPDATE_PDC_LOGGED",_connName,_direction); //log PDC updated
	
	
									StringBuilder sql = new StringBuilder();
									sql.append("UPDATE bg_data_connection_repository SET props = " );
									sql.append("UNHEX(?)");
									sql.append(" WHERE account_id = ?");
									sql.append(" AND  name = ?");
									sql.append(" AND  direction = ?");
	
									stmt = conn.prepareStatement(sql.toString());
									stmt.setString(1, AES.bridgegate_encrypt(connectionData));
									stmt.setString(2, accountId);
									stmt.setString(3, _connName);
									stmt.setString(4, _direction);
									stmt.execute();
								}
								catch (Exception ex)
								{
									Log.debug(getClass()," updateDataConnectionForAccount() error updating Data Connection",ex);
								}
								finally
								{
									closeDBObjects(null, stmt, null);
									stmt = null;
								}
							}
							else
							{
								Log.debug(getClass(), "No change to PDC. Skipping. " + _connName);
							}
				}
			}
			catch (Exception ex) { Log.debug(getClass()," updateDataConnectionForAccount() error inserting/updating Data Connection ",ex); }
			finally
			{
				closeDBObjects(null, stmt, conn);
			}
	}

	private void addPDCLogEvent(User user,String accountId,String eventType,String logType,String pdcName,String dir) {

		UserEvent userEvent = new UserEvent();
		try{
			String second=URLDecoder.decode(pdcName, "UTF-8");
			
			// Direction "IN", in any case, is labelled as a source; every other value, including
			// null, as a destination.
			if(dir!=null && dir.equalsIgnoreCase("IN")){
				second = second+" (Data Source Connection)";
			}else{
				second = second+" (Data Destination Connection)";
			}
					
			userEvent.setAccountId(accountId);
			userEvent.setUserId(user.getId());
			userEvent.setType(eventType);

			DynamicText dt = new DynamicText(LocalizedText.getLocalizedString(logType,LocaleContextHolder.getLocale()));
		    // The user is dereferenced on lines above and below, so a null user ends in the catch
		    // and no event is logged.
		    dt.setNextPlaceHolder(user!=null?user.getUserName():"UNKNOWN");
		    dt.setNextPlaceHolder(user.getIpAddressAction());
		    dt.setNextPlaceHolder(second);     
		    userEvent.setDescription(dt.getText()); 

		    UserEventPersister.logEvent(userEvent); 
		}catch(Exception e){
			Log.error(getClass(), "Error logging Event for PDC", e);
		}

	}

	public static void main(String args[]) {
		BridgegatePersister bp = BridgegatePersister.getInstance();
		BridgeGateController.getInstance();
		bp.migrateDBSchema();
	}


	public void migrateDBSchema() { schemaMigratorUtil.migrateDBSchema(); }

	ArrayList<ServiceLog> getServiceHistory() throws Exception
	{
		StringBuilder sqlSB = new StringBuilder();
		sqlSB.append("SELECT ACCOUNT_ID AS ACCOUNT, ");
		sqlSB.append("get_wf_group_from_xref(WORKFLOW_GROUP_XREF) AS WF_GROUP, ");
		sqlSB.append("get_name_from_xref(WORKFLOW_NAME_XREF) AS WF_NAME, ");
		sqlSB.append("get_name_from_xref(SERVICE_NAME_XREF) AS SERVICE_NAME, ");
		sqlSB.append("MAX(DATE_TIME) LATEST_RUN_TIME ");
		sqlSB.append("FROM bg_service_history ");
		sqlSB.append("GROUP BY ACCOUNT_ID, ");
		sqlSB.append("WORKFLOW_GROUP_XREF, ");
		sqlSB.append("WORKFLOW_NAME_XREF, ");
		sqlSB.append("SERVICE_NAME_XREF ");
		// Orders by DATE_TIME although rows are grouped, so the order depends on how the database
		// picks a value from each group.
		sqlSB.append("ORDER BY DATE_TIME");
		
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet result = null;
		ArrayList<ServiceLog> services = new ArrayList<ServiceLog>();
		
		try
		{
			conn = DBPool.getConnection();
			stmt = conn.prepareStatement(sqlSB.toString());

			result = stmt.executeQuery();

			AdminPersister db = AdminPersister.getInstance();
			while(result.next())
			{
				ServiceLog service = new ServiceLog();
				String accountId = result.getString("ACCOUNT");
				
				Account account = db.getAccountById(accountId);
				// When the account no longer exists, the raw account id is shown as its name.
				service.setAccountName(account!=null?account.getAccountName():accountId);
				service.setWFGroup(result.getString("WF_GROUP"));
				service.setWFName(result.getString("WF_NAME"));
				service.setName(result.getString("SERVICE_NAME"));
				service.setLogDate(getTimeStamp(result, "LATEST_RUN_TIME"));
				
				services.add(service);
			}
		}
		finally
		{
			closeDBObjects(result,stmt,null);
			// Passing false closes without rolling back; this method only reads.
			closeConnection(conn,false);
		}
		return services;
	}
   /**
    * The LEFT JOIN keeps rules that have no trading-partner row. A rule with several xref rows
    * comes back once per row. Ordering by rule_group_id keeps each group's rules next to each
    * other.
    */
   private static final String GET_BAM_RULES_INCL_TP_XREF = "SELECT * FROM bg_bam_rules LEFT JOIN bg_bam_tp_xref "
           + "ON  bg_bam_rules.id = bg_bam_tp_xref.ruleId where bg_bam_rules.rule_status='Active' order by rule_group_id";

   private static final String QRTZ_CALENDAR_NAME = "CALENDAR_NAME";
   private static final String CALENDAR = "CALENDAR";

   /**
    * Returns only 'Active' rules. Each rule's calendar names are loaded with a separate query per
    * row while the result set is still open, so a second pooled connection is used at the same
    * time.
    */
   public ArrayList<Rule> getBamRules() throws Exception
   {
      String sql = GET_BAM_RULES_INCL_TP_XREF;

      Connection conn = null;
      PreparedStatement stmt = null;
      ResultSet result = null;

      ArrayList<Rule> rules = new ArrayList<Rule>();

      try
      {
         conn = DBPool.getConnection();

         stmt = conn.prepareStatement(sql);
         result = stmt.executeQuery();

         while (result.next())
         {
            Rule rule = new Rule();

            rule.setId(result.getInt("id"));
            rule.setAs2_id(result.getString("as2_id"));
            rule.setName(result.getString("name"));
            rule.setInterval(result.getInt("sla_alert_interval"));
            rule.setWarn_interval(result.getInt("sla_warn_interval"));
            rule.setGroup_id(result.getInt("rule_group_id"));
            rule.setEmail(result.getString("email"));
            rule.setEmailwarn(result.getString("email_warn"));
            rule.setMonitor_account(result.getString("monitor_account"));
            rule.setMonitor_wf_group(result.getString("monitor_wf_group"));
            rule.setMonitor_workflow(result.getString("monitor_workflow"));
            rule.setNotify_account(result.getString("notify_account"));
            rule.setNotify_wf_group(result.getString("notify_wf_group"));
            rule.setNotify_workflow(result.getString("notify_workflow"));
            rule.setRule_type(result.getString("rule_type"));
            rule.setDescription(result.getString("description"));
            rule.setSubject(result.getString("subject"));
            rule.setTradingPartner(result.getString("trading_partner"));
            rule.setStatus(result.getString("rule_status"));
            rule.setIcon(result.getString("icon"));
            rule.setAutoResolve(result.getBoolean("autoresolve"));
            rule.setCronExpr(result.getString("cron_expr"));
            rule.setRecurrence(result.getBoolean("recurrence_flag"));
            rule.setRule_pdc(result.getString("rule_pdc"));
            // Emailpdc is set to "PDC" only when rule_pdc is non-empty. Otherwise it keeps the
            // value Rule starts with.
            if (rule.getRule_pdc() != null && !rule.getRule_pdc().isEmpty())
            {
               rule.setEmailpdc("PDC");
            }
            rule.setRule_pdc_warn(result.getString("rule_pdc_warn"));
            // The warn flag depends on rule_pdc, not on rule_pdc_warn, so both flags are always
            // set together. The same holds in every reader below.
            if (rule.getRule_pdc() != null && !rule.getRule_pdc().isEmpty())
            {
               rule.setEmailpdcwarn("PDC");
            }
            rule.setActivationTime(result.getTimestamp("ACTIVATION_TIMESTAMP"));
            rule.setBgTimestamp(result.getTimestamp("BG_TIMESTAMP"));
            // A TreeSet sorts the names and drops duplicate calendar names.
            rule.setCalendarNames(new TreeSet<>(fetchAssignedCalendarsByRuleId(rule.getId())));
            rule.setWf_err_type(result.getString("workflow_error_type"));
            rules.add(rule);
         }
      }
      finally
      {
         closeDBObjects(result, stmt, null);
         closeConnection(conn, false);
      }

      return rules;
   }

   /**
    * Reads the rule whatever its status. With several joined rows, the last row wins.
    */
   public Rule getBamRuleById(int ruleId) throws Exception
   {
      String sql = "SELECT * FROM bg_bam_rules LEFT JOIN bg_bam_tp_xref ON  bg_bam_rules.id = bg_bam_tp_xref.ruleId "
              + "where bg_bam_rules.id=" + ruleId;

      Connection conn = null;
      PreparedStatement stmt = null;
      ResultSet result = null;
      Rule rule = null;
      try
      {
         conn = DBPool.getConnection();

         stmt = conn.prepareStatement(sql);
         result = stmt.executeQuery();

         while (result.next())
         {
            rule = new Rule();

            rule.setId(result.getInt("id"));
            rule.setName(result.getString("name"));
            rule.setAs2_id(result.getString("as2_id"));
            rule.setInterval(result.getInt("sla_alert_interval"));
            rule.setWarn_interval(result.getInt("sla_warn_interval"));
            rule.setGroup_id(result.getInt("rule_group_id"));
            rule.setEmail(result.getString("email"));
            rule.setEmailwarn(result.getString("email_warn"));
            rule.setMonitor_account(result.getString("monitor_account"));
            rule.setMonitor_wf_group(result.getString("monitor_wf_group"));
            rule.setMonitor_workflow(result.getString("monitor_workflow"));
            rule.setNotify_account(result.getString("notify_account"));
            rule.setNotify_wf_group(result.getString("notify_wf_group"));
            rule.setNotify_workflow(result.getString("notify_workflow"));
            rule.setRule_type(result.getString("rule_type"));
            rule.setDescription(result.getString("description"));
            rule.setSubject(result.getString("subject"));
            rule.setTradingPartner(result.getString("trading_partner"));
            rule.setStatus(result.getString("rule_status"));
            rule.setIcon(result.getString("icon"));
            rule.setAutoResolve(result.getBoolean("autoresolve"));
            rule.setCronExpr(result.getString("cron_expr"));
            rule.setRecurrence(result.getBoolean("recurrence_flag"));
            rule.setRule_pdc(result.getString("rule_pdc"));
            if (rule.getRule_pdc() != null && !rule.getRule_pdc().isEmpty())
            {
               rule.setEmailpdc("PDC");
            }
            rule.setRule_pdc_warn(result.getString("rule_pdc_warn"));
            if (rule.getRule_pdc() != null && !rule.getRule_pdc().isEmpty())
            {
               rule.setEmailpdcwarn("PDC");
            }
            rule.setActivationTime(result.getTimestamp("ACTIVATION_TIMESTAMP"));
            rule.setBgTimestamp(result.getTimestamp("BG_TIMESTAMP"));
            rule.setWf_err_type(result.getString("workflow_error_type"));
         }
      }
      finally
      {
         closeDBObjects(result, stmt, null);
         closeConnection(conn, false);
      }
      // If no row matches, rule is still null here and this line throws NullPointerException. The
      // calendars are fetched only after the connection has been closed.
      rule.setCalendarNames(new TreeSet<>(fetchAssignedCalendarsByRuleId(ruleId)));
      return rule;
   }

   /**
    * Returns the rules of one group whatever their status, in no defined order.
    */
   public ArrayList<Rule> getBamRulesByGroupId(int groupId) throws Exception
   {
      String sql = "SELECT * FROM bg_bam_rules LEFT JOIN bg_bam_tp_xref ON  bg_bam_rules.id = bg_bam_tp_xref.ruleId "
              + "where bg_bam_rules.rule_group_id=" + groupId;

      Connection conn = null;
      PreparedStatement stmt = null;
      ResultSet result = null;

      ArrayList<Rule> rules = new ArrayList<Rule>();

      try
      {
         conn = DBPool.getConnection();

         stmt = conn.prepareStatement(sql);
         result = stmt.executeQuery();

         while (result.next())
         {
            Rule rule = new Rule();

            rule.setId(result.getInt("id"));
            rule.setName(result.getString("name"));
            rule.setAs2_id(result.getString("as2_id"));
            rule.setInterval(result.getInt("sla_alert_interval"));
            rule.setWarn_interval(result.getInt("sla_warn_interval"));
            rule.setGroup_id(result.getInt("rule_group_id"));
            rule.setEmail(result.getString("email"));
            rule.setEmailwarn(result.getString("email_warn"));
            rule.setMonitor_account(result.getString("monitor_account"));
            rule.setMonitor_wf_group(result.getString("monitor_wf_group"));
            rule.setMonitor_workflow(result.getString("monitor_workflow"));
            rule.setNotify_account(result.getString("notify_account"));
            rule.setNotify_wf_group(result.getString("notify_wf_group"));
            rule.setNotify_workflow(result.getString("notify_workflow"));
            rule.setRule_type(result.getString("rule_type"));
            rule.setDescription(result.getString("description"));
            rule.setSubject(result.getString("subject"));
            rule.setTradingPartner(result.getString("trading_partner"));
            rule.setStatus(result.getString("rule_status"));
            rule.setIcon(result.getString("icon"));
            rule.setAutoResolve(result.getBoolean("autoresolve"));
            rule.setCronExpr(result.getString("cron_expr"));
            rule.setRecurrence(result.getBoolean("recurrence_flag"));
            rule.setRule_pdc(result.getString("rule_pdc"));
            if (rule.getRule_pdc() != null && !rule.getRule_pdc().isEmpty())
            {
               rule.setEmailpdc("PDC");
            }
            rule.setRule_pdc_warn(result.getString("rule_pdc_warn"));
            if (rule.getRule_pdc() != null && !rule.getRule_pdc().isEmpty())
            {
               rule.setEmailpdcwarn("PDC");
            }
            rule.setActivationTime(result.getTimestamp("ACTIVATION_TIMESTAMP"));
            rule.setBgTimestamp(result.getTimestamp("BG_TIMESTAMP"));
            rule.setCalendarNames(new TreeSet<>(fetchAssignedCalendarsByRuleId(rule.getId())));
            rule.setWf_err_type(result.getString("workflow_error_type"));
            rules.add(rule);
         }
      }
      finally
      {
         closeDBObjects(result, stmt, null);
         closeConnection(conn, false);
      }

      return rules;
   }

   /**
    * No filters, so every rule in every status is returned, grouped.
    */
   public ArrayList<ArrayList<Rule>> getBamRulesGrouped() throws Exception
   {
      return getBamRulesGrouped(null, null, null, null);
   }

   // null, empty or "ALL" arguments add no filter
   public ArrayList<ArrayList<Rule>> getBamRulesGrouped(String[] filterStatuses, String accountName,
                                                        String workflowGroupName, String workflowName)
           throws Exception
   {
      StringBuilder sql = new StringBuilder();
      List<String> params = new ArrayList<String>();
      sql.append("SELECT * FROM bg_bam_rules ");
      boolean hasWhereClause = false;
      // Each filter that is present adds either WHERE or AND, depending on whether a clause
      // already exists. Parameters are added to params in the same order as their placeholders.
      if (filterStatuses != null || accountName != null || workflowGroupName != null || workflowName != null)
      {
         if ((filterStatuses != null) && (filterStatuses.length > 0))
         {
            // The status values go into the SQL text through generateInStatement and are not bound
            // as parameters. An empty array adds no filter.
            String queryString = generateInStatement("bg_bam_rules.RULE_STATUS", filterStatuses);

            sql.append(" WHERE ");
            sql.append(queryString);
            hasWhereClause = true;
         }
         if ((accountName != null) && (accountName.length() > 0) && !accountName.equalsIgnoreCase("ALL"))
         {
            if (!hasWhereClause)
            {
               sql.append(" WHERE ");
            }
            else
            {
               sql.append(" AND ");
            }
            sql.append("bg_bam_rules.MONITOR_ACCOUNT = ?");
            params.add(accountName);
            hasWhereClause = true;
         }

         if ((workflowGroupName != null) && (workflowGroupName.length() > 0) && !workflowGroupName.equalsIgnoreCase("ALL"))
         {
            if (!hasWhereClause)
            {
               sql.append(" WHERE ");
            }
            else
            {
               sql.append(" AND ");
            }
            sql.append("bg_bam_rules.MONITOR_WF_GROUP= ?");
            params.add(workflowGroupName);
            hasWhereClause = true;
         }

         if ((workflowName != null) && (workflowName.length() > 0) && !workflowName.equalsIgnoreCase("ALL"))
         {
            if (!hasWhereClause)
            {
               sql.append(" WHERE ");
            }
            else
            {
               sql.append(" AND ");
            }
            sql.append("bg_bam_rules.MONITOR_WORKFLOW= ?");
            params.add(workflowName);
         }

      }
      sql.append(" order by rule_group_id,id");

      Log.debug(getClass(), sql.toString());

      Connection conn = null;
      PreparedStatement stmt = null;
      ResultSet result = null;

      ArrayList<ArrayList<Rule>> rules = new ArrayList<ArrayList<Rule>>();

      try
      {
         conn = DBPool.getConnection();

         stmt = conn.prepareStatement(sql.toString());
         // JDBC parameter indexes start at 1.
         for (int i = 0; i < params.size(); i++)
         {
            stmt.setString(i + 1, params.get(i));
         }
         result = stmt.executeQuery();
         // Zero means no group has been seen yet. A row whose rule_group_id is 0 counts as a first
         // row again, so a run of 0-group rows does not open extra lists.
         int lastGroupId = 0;

         while (result.next())
         {
            Rule rule = new Rule();

            rule.setId(result.getInt("id"));
            rule.setName(result.getString("name"));
            rule.setAs2_id(result.getString("as2_id"));
            rule.setGroup_id(result.getInt("rule_group_id"));
            rule.setInterval(result.getInt("sla_alert_interval"));
            rule.setWarn_interval(result.getInt("sla_warn_interval"));
            rule.setGroup_id(result.getInt("rule_group_id"));
            rule.setEmail(result.getString("email"));
            rule.setEmailwarn(result.getString("email_warn"));
            rule.setMonitor_account(result.getString("monitor_account"));
            rule.setMonitor_wf_group(result.getString("monitor_wf_group"));
            rule.setMonitor_workflow(result.getString("monitor_workflow"));
            rule.setNotify_account(result.getString("notify_account"));
            rule.setNotify_wf_group(result.getString("notify_wf_group"));
            rule.setNotify_workflow(result.getString("notify_workflow"));
            rule.setRule_type(result.getString("rule_type"));
            rule.setDescription(result.getString("description"));
            rule.setSubject(result.getString("subject"));
            rule.setStatus(result.getString("rule_status"));
            rule.setIcon(result.getString("icon"));
            rule.setAutoResolve(result.getBoolean("autoresolve"));
            rule.setCronExpr(result.getString("cron_expr"));
            rule.setRecurrence(result.getBoolean("recurrence_flag"));
            rule.setRule_pdc(result.getString("rule_pdc"));
            if (rule.getRule_pdc() != null && !rule.getRule_pdc().isEmpty())
            {
               rule.setEmailpdc("PDC");
            }
            rule.setRule_pdc_warn(result.getString("rule_pdc_warn"));
            if (rule.getRule_pdc() != null && !rule.getRule_pdc().isEmpty())
            {
               rule.setEmailpdcwarn("PDC");
            }
            rule.setActivationTime(result.getTimestamp("ACTIVATION_TIMESTAMP"));
            rule.setBgTimestamp(result.getTimestamp("BG_TIMESTAMP"));

            // start a new group list whenever the group id changes
            if (lastGroupId == 0)
            {
               rules.add(new ArrayList<Rule>());
               lastGroupId = rule.getGroup_id();
            }
            else
            {
               if (lastGroupId != rule.getGroup_id())
               {
                  rules.add(new ArrayList<Rule>());
                  lastGroupId = rule.getGroup_id();
               }
            }
            rule.setWf_err_type(result.getString("workflow_error_type"));

            rules.get(rules.size() - 1).add(rule);
         }

      }
      finally
      {
         closeDBObjects(result, stmt, null);
         closeConnection(conn, false);
      }

      return rules;
   }

   /**
    * Saves one ordered list of rules. A status of "DELETE" removes the rule, an id of 0 inserts
    * it, and any other id updates it.
    */
   public void saveBamRules(ArrayList<Rule> rules)
   {
      // Rules are processed in list order. A rule with no group of its own takes the group of the
      // rule saved just before it. Example: ids (g=7),(g=0),(g=0) all end up in group 7.
      int groupId = 0;

      // A null list throws NullPointerException here. Null entries are skipped and do not change
      // the current group.
      for(Rule r : rules)
      {
         if (r != null)
         {
            if (r.getGroup_id() > 0)
            {
               groupId = r.getGroup_id();
            }

            if ("DELETE".equals(r.getStatus()))
            {
               deleteRule(r);
            }
            else
            {
               // force group_id to what is in the List
               r.setGroup_id(groupId);

               if (r.getId() == 0)  // insert
               {
                  insertRule(r);
               }
               else  //update
               {
                  updateRule(r);
               }

               // we need to reset this to whatever might have been set in the insert or update
               groupId = r.getGroup_id();
            }
         }
      }
   }

   /**
    * Errors are printed and swallowed, so the caller cannot tell whether the row was written.
    */
   void insertRule(Rule rule)
   {
      Connection conn = null;
      PreparedStatement stmt = null;

      try
      {
         conn = DBPool.getConnection();
         // if group_id is not set, get the next one
         if (rule.getGroup_id() == 0)
         {
            rule.setGroup_id(this.getNextGroupID());
         }
         StringBuilder sql = new StringBuilder();
         sql.append(
                 "INSERT INTO bg_bam_rules (rule_group_id,name,email,email_warn,sla_alert_interval,sla_warn_interval,monitor_account,monitor_wf_group,monitor_workflow,notify_account,notify_wf_group,notify_workflow,as2_id,rule_type,description,rule_status,icon,autoresolve,rule_pdc,rule_pdc_warn,activation_timestamp,subject,cron_expr,recurrence_flag,workflow_error_type) ");
         sql.append("VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

         SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
         String actvtnTmStr;
         // A null activation time, or any other formatting failure, makes the insert write the
         // literal all-zero timestamp string instead of failing.
         try
         {
            actvtnTmStr = formatter.format(new Date(rule.getActivationTime().getTime()));
         }
         catch (Exception ex)
         {
            actvtnTmStr = "0000-00-00 00:00:00";
            Log.debug(getClass(), " Error getting rule ActivationTime", ex);
         }

         Log.debug(getClass(), sql);

         stmt = conn.prepareStatement(sql.toString());
         // Binding order has to match the column list in the INSERT above, one placeholder for
         // each of the 25 columns.
         int idx = 1;
         stmt.setInt(idx++, rule.getGroup_id());
         stmt.setString(idx++, rule.getName());
         stmt.setString(idx++, rule.getEmail());
         stmt.setString(idx++, rule.getEmailwarn());
         stmt.setInt(idx++, rule.getInterval());
         stmt.setInt(idx++, rule.getWarn_interval());
         stmt.setString(idx++, rule.getMonitor_account());
         stmt.setString(idx++, rule.getMonitor_wf_group());
         stmt.setString(idx++, rule.getMonitor_workflow());
         stmt.setString(idx++, rule.getNotify_account());
         stmt.setString(idx++, rule.getNotify_wf_group());
         stmt.setString(idx++, rule.getNotify_workflow());
         stmt.setString(idx++, rule.getAs2_id());
         stmt.setString(idx++, rule.getRule_type());
         stmt.setString(idx++, rule.getDescription());
         stmt.setString(idx++, rule.getStatus());
         stmt.setString(idx++, rule.getIcon());
         // Booleans are stored as 1 or 0.
         stmt.setInt(idx++, rule.isAutoResolve() ? 1 : 0);
         stmt.setString(idx++, rule.getRule_pdc());
         stmt.setString(idx++, rule.getRule_pdc_warn());
         stmt.setString(idx++, actvtnTmStr);
         stmt.setString(idx++, rule.getSubject());
         stmt.setString(idx++, rule.getCronExpr());
         stmt.setInt(idx++, rule.isRecurrence() ? 1 : 0);
         stmt.setString(idx++, rule.getWf_err_type());
         stmt.execute();
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      finally
      {
         closeDBObjects(null, stmt, conn);
      }
      // This runs after the insert connection is closed, even when the insert failed. In that case
      // the name lookup can match an existing rule of the same name and give its calendars more
      // rows.
      try
      {
         ArrayList<Rule> rules = getBamRules();

         // look up the new rule by name to learn its generated id
         Rule insertedRule = rules.stream().filter(s -> s.getName().equalsIgnoreCase(rule.getName())).findFirst().get();
         int ruleId = insertedRule.getId();
         assignCalsForRule(rule.getCalendarNames(), ruleId);
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }

   /**
    * Each name is tried as given first. If nothing matches, it is tried again with '-' replaced by
    * '/'. If both fail, calName is null and still gets passed to insertRuleCalendar. A null
    * calendarNames list throws NullPointerException.
    */
   private void assignCalsForRule(List<String> calendarNames, int ruleId)
   {
      for (String cal : calendarNames)
      {
         String calName = fetchCalendarByName(cal);
         if (calName == null)
         {
            calName = fetchCalendarByName(cal.replace("-", "/"));
         }
         insertRuleCalendar(ruleId, calName);
      }
   }

   /**
    * All names are joined with '|' into a single REGEXP pattern, so each name is treated as a
    * regex that can match anywhere in calendar_name. Example: ["A","B"] gives "A|B", which also
    * matches "XAY". An empty list gives an empty pattern.
    */
   public List<String> fetchSchdulersByCalName(List<String> calenderNames)
   {
      List<String> schNames = new ArrayList<>();
      String sql = "SELECT sched_name from QRTZ_CALENDARS where calendar_name REGEXP ( ? )";
      String namePattern = String.join("|", calenderNames);
      Connection conn = null;
      PreparedStatement stmt = null;
      ResultSet result = null;

      try
      {
         conn = DBPool.getConnection();
         stmt = conn.prepareStatement(sql);
         stmt.setString(1, namePattern);
         result = stmt.executeQuery();

         while (result.next())
         {
            schNames.add(result.getString("sched_name"));
         }

      }
      catch (Exception e)
      {
         // On error, the names collected so far are returned and the error is only printed.
         e.printStackTrace();
         return schNames;
      }
      finally
      {
         closeDBObjects(result, stmt, null);
         closeConnection(conn, false);
      }
      return schNames;
   }

   /**
    * Same REGEXP matching as above. Each CALENDAR blob is deserialized and cast to
    * HolidayCalendar, so a stored calendar of any other type makes this stop and return only the
    * ones read before it.
    */
   public List<HolidayCalendar> fetchCalendarsByNames(List<String> calenderNames)
   {
      List<HolidayCalendar> cals = new ArrayList<>();
      String sql = "SELECT CALENDAR from QRTZ_CALENDARS where calendar_name REGEXP ( ? )";
      String namePattern = String.join("|", calenderNames);
      Connection conn = null;
      PreparedStatement stmt = null;
      ResultSet result = null;

      try
      {
         conn = DBPool.getConnection();
         stmt = conn.prepareStatement(sql);
         stmt.setString(1, namePattern);
         result = stmt.executeQuery();

         while (result.next())
         {
            HolidayCalendar cal = (HolidayCalendar) SerializationUtils.deserialize(result.getBlob(CALENDAR).getBinaryStream());
            cals.add(cal);
         }
      }
      catch (Exception e)
      {
         e.printStackTrace();
         return cals;
      }
      finally
      {
         closeDBObjects(result, stmt, null);
         closeConnection(conn, false);
      }
      return cals;
   }

   /**
    * The name is matched as a suffix through LIKE '%name'. Only the first match is returned, and
    * null is returned for no match or an error. '%' and '_' in the name act as wildcards.
    */
   public String fetchCalendarByName(String calenderName)
   {
      String sql = "SELECT " + QRTZ_CALENDAR_NAME + " FROM QRTZ_CALENDARS where calendar_name like ?";
      Connection conn = null;
      PreparedStatement stmt = null;
      ResultSet result = null;

      try
      {
         conn = DBPool.getConnection();
         stmt = conn.prepareStatement(sql);
         stmt.setString(1, "%" + calenderName);
         result = stmt.executeQuery();

         if (!result.next())
         {
            return null;
         }
         else
         {
            return result.getString(QRTZ_CALENDAR_NAME);
         }
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      finally
      {
         closeDBObjects(result, stmt, null);
         closeConnection(conn, false);
      }
      return null;
   }

   //Returns rule_name for passed CalName that is being used by Rules.
   public List<String> fetchAssignedRuleCalendarsByCalName(String calName)
   {
      String sql = "SELECT br.name FROM  bg_rule_calendar bc inner join bg_bam_rules br where br.id = bc.RULE_ID and bc.calendar_name like ?";
      Connection conn = null;
      PreparedStatement stmt = null;
      ResultSet result = null;
      List<String> ruleNames = new ArrayList<String>();
      try
      {
         conn = DBPool.getConnection();
         stmt = conn.prepareStatement(sql);
         stmt.setString(1, "%" + calName + "%");
         result = stmt.executeQuery();

         while (result.next())
         {
            String ruleName = result.getString("name");
            if (StringUtils.isNotBlank(ruleName))
            {
               ruleNames.add(ruleName);
            }
         }
      }
      catch (Exception e)
      {
         e.printStackTrace();
         return ruleNames;
      }
      finally
      {
         closeDBObjects(result, stmt, null);
         closeConnection(conn, false);
      }
      return ruleNames;
   }

    /**
     * Returns calendar names linked to the rule. On any error the exception is printed and the
     * list holds whatever rows were read so far, or nothing.
     */
    public List<String> fetchAssignedCalendarsByRuleId(int ruleId) {
        String sql = "SELECT CALENDAR_NAME FROM bg_rule_calendar where RULE_ID = ?";
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet result = null;

        List<String> calendarNames = new ArrayList<String>();

        try {
            conn = DBPool.getConnection();
            stmt = conn.prepareStatement(sql);
            stmt.setInt(1, ruleId);
            result = stmt.executeQuery();
            while (result.next()) {
                String calName = result.getString("CALENDAR_NAME");

                // drop any prefix up to the first '/'
                if (calName.contains("/")) {
                    calName = calName.substring(calName.indexOf("/") + 1);
                }

                calendarNames.add(calName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The connection is handed to closeConnection separately, with false, instead of to
            // closeDBObjects as the write methods do.
            closeDBObjects(result, stmt, null);
            closeConnection(conn, false);
        }
        return calendarNames;
    }

    /**
     * Adds one calendar link. Errors are printed and not rethrown, so a failed insert is silent to
     * the caller.
     */
    void insertRuleCalendar(int ruleId, String calendarName) {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = DBPool.getConnection();
            StringBuilder sql = new StringBuilder();
            sql.append("INSERT INTO bg_rule_calendar (RULE_ID,CALENDAR_NAME) ");
            sql.append("VALUES (?, ?)");
            Log.debug(getClass(), sql);
            stmt = conn.prepareStatement(sql.toString());
            stmt.setInt(1, ruleId);
            stmt.setString(2, calendarName);
            stmt.execute();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDBObjects(null, stmt, conn);
        }

    }

    /**
     * Rewrites every column of the rule's row from the Rule object, then resets its calendar
     * links. Errors are printed and not rethrown.
     */
    void updateRule(Rule rule) {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = DBPool.getConnection();
            StringBuilder query = new StringBuilder("UPDATE bg_bam_rules SET ");
            query.append(" sla_alert_interval=?");
            query.append(", sla_warn_interval=?");
            query.append(", name=?");
            query.append(", email=?");
            query.append(", email_warn=?");
            query.append(", monitor_account=?");
            query.append(", monitor_wf_group=?");
            query.append(", monitor_workflow=?");
            query.append(", notify_account=?");
            query.append(", notify_workflow=?");
            query.append(", notify_workflow=?");
            query.append(", as2_id=?");
            query.append(", rule_type=?");
            query.append(", description=?");
            query.append(", rule_status=?");
            query.append(", icon=?");
            query.append(", autoresolve=?");
            query.append(", rule_pdc=?");
            query.append(", rule_pdc_warn=?");

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String actvtnTmStr;
            try {
                // The activation time is sent as formatted text rather than a Timestamp. If there
                // is no activation time or it cannot be read, the literal zero-date string below
                // is stored instead.
                actvtnTmStr = formatter.format(new Date(rule.getActivationTime().getTime()));
            } catch (Exception ex) {
                actvtnTmStr = "0000-00-00 00:00:00";
                Log.debug(getClass()," Error getting rule ActivationTime",ex);
            }

            query.append(", activation_timestamp=?");
            query.append(", subject=?");
            query.append(", cron_expr=?");
            query.append(", recurrence_flag=?");
            query.append(", workflow_error_type=?");

            query.append(" WHERE id=?");
            Log.debug(getClass(), query);
            stmt = conn.prepareStatement(query.toString());
            // Placeholders are bound strictly by position, so the setter order below must follow
            // the SET clause order exactly, with the id last for the WHERE clause. Adding or
            // moving a column means changing both lists together.
            int i = 1;
            stmt.setObject(i++, rule.getInterval());
            stmt.setObject(i++, rule.getWarn_interval());
            stmt.setString(i++, rule.getName());
            stmt.setString(i++, rule.getEmail());
            stmt.setString(i++, rule.getEmailwarn());
            stmt.setString(i++, rule.getMonitor_account());
            stmt.setString(i++, rule.getMonitor_wf_group());
            stmt.setString(i++, rule.getMonitor_workflow());
            stmt.setString(i++, rule.getNotify_account());
            stmt.setString(i++, rule.getNotify_wf_group());
            stmt.setString(i++, rule.getNotify_workflow());
            stmt.setString(i++, rule.getAs2_id());
            stmt.setString(i++, rule.getRule_type());
            stmt.setString(i++, rule.getDescription());
            stmt.setString(i++, rule.getStatus());
            stmt.setString(i++, rule.getIcon());
            stmt.setInt(i++, rule.isAutoResolve() ? 1 : 0);
            stmt.setString(i++, rule.getRule_pdc());
            stmt.setString(i++, rule.getRule_pdc_warn());
            stmt.setString(i++, actvtnTmStr);
            stmt.setString(i++, rule.getSubject());
            stmt.setString(i++, rule.getCronExpr());
            stmt.setInt(i++, rule.isRecurrence() ? 1 : 0);
            stmt.setString(i++, rule.getWf_err_type());
            stmt.setObject(i++, rule.getId());
            stmt.executeUpdate();

            // Calendar links are replaced rather than merged: all existing rows for the rule are
            // deleted, then the current names are inserted. Each helper takes its own pooled
            // connection, so the rule update, the delete and the inserts are not one transaction.
            deleteCalendarsForRule(rule.getId());

            assignCalsForRule(rule.getCalendarNames(), rule.getId());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDBObjects(null, stmt, conn);
        }
    }

    /**
     * Removes all calendar links for the rule. Deleting when no rows exist is not an error.
     */
    void deleteCalendarsForRule(int ruleId) {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = DBPool.getConnection();
            StringBuilder query = new StringBuilder("DELETE from bg_rule_calendar WHERE RULE_ID=?");
            Log.debug(getClass(), query);
            stmt = conn.prepareStatement(query.toString());
            stmt.setInt(1, ruleId);
            stmt.execute();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDBObjects(null, stmt, conn);
        }

    }

    /**
     * Only the rule row is deleted here. Its calendar rows in bg_rule_calendar are not touched by
     * this method.
     */
    void deleteRule(Rule rule) {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = DBPool.getConnection();
            StringBuilder query = new StringBuilder("DELETE from bg_bam_rules WHERE id=?");
            Log.debug(getClass(), query);
            stmt = conn.prepareStatement(query.toString());
            stmt.setInt(1, rule.getId());
            stmt.execute();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDBObjects(null, stmt, conn);
        }
    }

    /**
     * This method has no catch block, so query failures propagate to the caller instead of being
     * swallowed like in the other methods.
     */
    int getNextGroupID() throws Exception {
        String sql = "SELECT max(rule_group_id) as max_id FROM bg_bam_rules";
        int grpId = 0;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet result = null;
        try {
            conn = DBPool.getConnection();
            stmt = conn.prepareStatement(sql);
            result = stmt.executeQuery();

            // MAX over an empty table still returns one row holding NULL, and getInt turns that
            // into 0. So an empty table gives a next id of 1. Otherwise the result is the current
            // maximum plus one, for example 7 becomes 8.
            if (result.next()) {
                grpId = result.getInt("max_id");
            } else {
                grpId = 1;
            }
        } finally {
            closeDBObjects(result, stmt, null);
            closeConnection(conn, false);
        }
        return grpId + 1;
    }


    /**
     * Marks an event resolved by overwriting status, notes, resolver and resolution time. Errors
     * are printed, not rethrown.
     */
    public void resolveBamEvent(EventHistory eventHist) {

        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = DBPool.getConnection();
            StringBuilder query = new StringBuilder("UPDATE bg_bam_event_history SET ");
            query.append(" STATUS=?");
            query.append(", RESOLUTION_NOTES=?");
            query.append(", RESOLVED_BY=?");
            // The resolution time is the server clock at call time, formatted as text in the same
            // layout updateRule uses. Any time on the incoming event is ignored.
            Date date = new Date(System.currentTimeMillis());
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dtStr = formatter.format(date);
            query.append(", RESOLVED_TIMESTAMP=?");

            query.append(" WHERE id=?");
            Log.debug(getClass(), query);
            stmt = conn.prepareStatement(query.toString());
            stmt.setString(1, eventHist.getStatus());
            stmt.setString(2, eventHist.getResolution_notes());
            stmt.setString(3, eventHist.getResolved_by());
            stmt.setString(4, dtStr);
            // The id is bound as a string and left to the database to convert for the numeric
            // comparison.
            stmt.setString(5, String.valueOf(eventHist.getId()));
            stmt.execute();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDBObjects(null, stmt, conn);
        }
    }

    /**
     * Records a new event snapshot copied from the rule. Original status and status both start as
     * the rule status, and action, resolved_by and resolution notes start empty.
     */
    public void saveBamEvent(Rule rule, String tp) {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = DBPool.getConnection();
            // A missing trading partner is stored as an empty string rather than NULL.
            if (tp == null) {
                tp = "";
            }
            StringBuilder sql = new StringBuilder();
            sql.append("INSERT INTO bg_bam_event_history (rule_id,rule_group_id,");
            sql.append("trading_partner,original_status,status,");
            sql.append("action,rule_description,rule_email,");
            sql.append("rule_icon,rule_name,rule_sla_alert_interval,");
            sql.append("rule_sla_warn_interval,rule_type,rule_monitor_account,");
            sql.append("rule_monitor_wf_group,rule_monitor_workflow,as2_id,");
            sql.append("subject,resolved_by,resolution_notes,");
            sql.append("event_transactions,rule_pdc,details,cron_expr,");
            sql.append("workflow_error_type,original_event_time) ");
            // There are 25 bound placeholders. The 26th value, original_event_time, comes from the
            // database's current time rather than a parameter, so the statement binds exactly 25
            // values.
            sql.append("VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ");
            //current timestamp for ORIGINAL_EVENT_TIME
            sql.append(BGSQL.CURRENT_TIME);
            sql.append(")");
            Log.debug(getClass(), sql);
            stmt = conn.prepareStatement(sql.toString());
            // The bind order must match the column list above. The comments name each column in
            // turn.
            int i = 1;
            stmt.setObject(i++, rule.getId());

            //associates the event
            //with a group-id
            stmt.setObject(i++, rule.getGroup_id());

            //trading partner
            stmt.setString(i++, tp);
            //ORIGINAL_STATUS
            stmt.setString(i++, rule.getStatus());
            //STATUS
            stmt.setString(i++, rule.getStatus());
            //ACTION
            stmt.setString(i++, "");
            //PROBLEM DESCRIPTION
            stmt.setString(i++, rule.getDescription());
            //email; the alert address for
            //'ALERT' status, otherwise the
            //warning address
            if ("ALERT".equalsIgnoreCase(rule.getStatus()))
                stmt.setString(i++, rule.getEmail());
            else
                stmt.setString(i++, rule.getEmailwarn());
            //icon
            stmt.setString(i++, rule.getIcon());
            //rule_name
            stmt.setString(i++, rule.getName());
            //SLA alert and warn intervals
            stmt.setObject(i++, rule.getInterval());
            stmt.setObject(i++, rule.getWarn_interval());
            //rule_type
            stmt.setString(i++, rule.getRule_type());
            //monitored account, workflow group and workflow
            stmt.setString(i++, rule.getMonitor_account());
            stmt.setString(i++, rule.getMonitor_wf_group());
            stmt.setString(i++, rule.getMonitor_workflow());
            stmt.setString(i++, rule.getAs2_id());
            stmt.setString(i++, rule.getEmailSubject());
            //resolved by
            stmt.setString(i++, "");
            //RESOLUTION NOTES
            stmt.setString(i++, "");
            //event_transactions
            stmt.setString(i++, rule.getTransactionLinks());
            //rule_pdc; the alert or warning value
            //depending on the rule status
            if ("ALERT".equalsIgnoreCase(rule.getStatus()))
                stmt.setString(i++, rule.getRule_pdc());
            else
                stmt.setString(i++, rule.getRule_pdc_warn());
            //DETAILS
            stmt.setString(i++, rule.getDetails());
            stmt.setString(i++, rule.getCronExpr());
            stmt.setString(i++, rule.getWf_err_type());
            stmt.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDBObjects(null, stmt, conn);
        }
    }

    /**
     * If no row matches, this returns an empty EventHistory instead of null. Errors are printed
     * and also yield the partly filled object, so the declared exception is never actually thrown
     * for query failures.
     */
    public EventHistory getBamEventById(int eventId) throws Exception {
        PreparedStatement stmt = null;
        ResultSet result = null;
        Connection conn = null;
        EventHistory eventHist = new EventHistory();
        try {
            conn = DBPool.getConnection();
            StringBuilder query = new StringBuilder();
            query.append("SELECT * FROM bg_bam_event_history bbeh ");
            query.append("WHERE bbeh.ID = ?");
            Log.debug(getClass(), query.toString());
            stmt = conn.prepareStatement(query.toString());
            stmt.setInt(1, eventId);
            result = stmt.executeQuery();
            while (result.next()) {


                String ruleId = result.getString("RULE_ID");


                Timestamp bgTimestamp = result.getTimestamp("BG_TIMESTAMP");
                Timestamp origEventTime = result.getTimestamp("original_event_time");
                String origStatus = result.getString("ORIGINAL_STATUS");
                String status = result.getString("STATUS");
                String resolutionNotes = result.getString("RESOLUTION_NOTES");
                String resolvedBy = result.getString("RESOLVED_BY");
                Timestamp resolvedTimestamp = result.getTimestamp("RESOLVED_TIMESTAMP");
                int ruleGroupId = result.getInt("RULE_GROUP_ID");
                int eventCount = result.getInt("EVENT_COUNT");

                String action = result.getString("ACTION");
                String ruleDescription = result.getString("RULE_DESCRIPTION");
                String ruleEmail = result.getString("RULE_EMAIL");
                String rulePdc = result.getString("RULE_PDC");
                String ruleIcon = result.getString("RULE_ICON");
                String ruleName = result.getString("RULE_NAME");
                String ruleSLAAlertInterval = result.getString("RULE_SLA_ALERT_INTERVAL");
                String ruleSLAWarnInterval = result.getString("RULE_SLA_WARN_INTERVAL");
                String ruleType = result.getString("RULE_TYPE");
                String ruleMonitorAccount = result.getString("RULE_MONITOR_ACCOUNT");

                String ruleMonitorWfGroup = result.getString("RULE_MONITOR_WF_GROUP");
                String ruleMonitorWorkflow = result.getString("RULE_MONITOR_WORKFLOW");
                String transLinks = result.getString("event_transactions");
                String details = result.getString("details");

                String as2Id = result.getString("as2_id");
                String subject = result.getString("subject");
                String cronExpr = result.getString("cron_expr");
                String wfErrType = result.getString("workflow_error_type");

                eventHist.setEvent_count(eventCount);
                eventHist.setEventTime(bgTimestamp);
                eventHist.setOrigEventTime(origEventTime);
                eventHist.setId(eventId);
                eventHist.setOriginal_status(origStatus);
                eventHist.setResolution_notes(resolutionNotes);
                eventHist.setResolved_by(resolvedBy);
                eventHist.setResolved_timestamp(resolvedTimestamp);
                eventHist.setRule_group_id(ruleGroupId);
                // RULE_ID is read as text and parsed, so a NULL or non-numeric value throws here.
                // That exception is caught below, leaving the object partly filled.
                eventHist.setRule_id(Integer.parseInt(ruleId));
                eventHist.setStatus(status);
                eventHist.setDetails(details);
                eventHist.setAs2_id(as2Id);
                eventHist.setSubject(subject);
                eventHist.setCronExpr(cronExpr);
                eventHist.setWf_err_type(wfErrType);

                eventHist.setAction(action);
                eventHist.setRuleDescription(ruleDescription);
                eventHist.setRuleEmail(ruleEmail);
                eventHist.setRulePdc(rulePdc);
                eventHist.setRuleIcon(ruleIcon);
                eventHist.setRuleName(ruleName);
                eventHist.setRuleSLAAlertInterval(ruleSLAAlertInterval);
                eventHist.setRuleSLAWarnInterval(ruleSLAWarnInterval);
                eventHist.setRuleType(ruleType);
                eventHist.setRuleMonitorAccount(ruleMonitorAccount);
                eventHist.setRuleMonitorWfGroup(ruleMonitorWfGroup);
                eventHist.setRuleMonitorWorkflow(ruleMonitorWorkflow);
                // An empty or NULL link string leaves the object's existing transaction links
                // unchanged.
                if (transLinks != null && transLinks.length() > 0)
                    eventHist.setTransactionLinks(transLinks);
            }
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            closeDBObjects(result, stmt, conn);
        }
        return eventHist;
    }

    /**
     * Convenience overload: passing -1 means no row limit, and the last argument is null.
     */
    public ArrayList<EventHistory> getBamEventHistory(String[] filterStatuses, String accountName,
                                                      String workflowGroupName, String workflowName) {
        return getBamEventHistory(filterStatuses, accountName, workflowGroupName, workflowName, -1, null);
    }

    /**
     * Same as the full overload, with the last argument passed as null.
     */
    public ArrayList<EventHistory> getBamEventHistory(String[] filterStatuses, String accountName,
                                                      String workflowGroupName, String workflowName, int limit) {
        return getBamEventHistory(filterStatuses, accountName, workflowGroupName, workflowName, limit, null);
    }

    public ArrayList<EventHistory> getBamEventHistory(String[] filterStatuses, String accountName, String workflowGroupName, String workflowName, int limit, Timestamp bgtm) {

        PreparedStatement stmt = null;
        ResultSet result = null;
        Connection conn = null;


        ArrayList<EventHistory> list = new ArrayList<EventHistory>();
        List<String> params = new ArrayList<String>();
        try {
            conn = DBPool.getConnection();

            StringBuilder query = new StringBuilder();
            query.append("SELECT bbeh.ID as EVENT_ID, bbeh.RULE_ID, bbeh.EVENT_TRANSACTIONS, bbeh.BG_TIMESTAMP, bbeh.original_event_time, bbeh.ORIGINAL_STATUS,");
            query.append(" bbeh.STATUS, bbeh.RESOLUTION_NOTES, bbeh.RESOLVED_BY, bbeh.RESOLVED_TIMESTAMP,");
            query.append(" bbeh.ACTION, bbeh.RULE_DESCRIPTION, bbeh.RULE_EMAIL, bbeh.RULE_ICON,");
            query.append(" bbeh.RULE_NAME, bbeh.RULE_SLA_ALERT_INTERVAL, bbeh.RULE_SLA_WARN_INTERVAL,");
            query.append(" bbeh.RULE_TYPE, bbeh.RULE_MONITOR_ACCOUNT, bbeh.RULE_MONITOR_WF_GROUP, bbeh.DETAILS, bbeh.SUBJECT, bbeh.AS2_ID,");
            query.append(" bbeh.RULE_MONITOR_WORKFLOW, bbeh.TRADING_PARTNER, bbeh.RULE_GROUP_ID, bbeh.EVENT_COUNT, bbeh.RULE_PDC, bbeh.WORKFLOW_ERROR_TYPE");
            query.append(" FROM bg_bam_event_history bbeh");

            boolean hasWhereClause = false;
            if (filterStatuses != null || accountName != null || workflowGroupName != null || workflowName != null || bgtm != null) {

                if (filterStatuses != null && filterStatuses.length > 0) {
                    query.append(" WHERE bbeh.STATUS IN (");
                    for (int i = 0; i < filterStatuses.length; i++) {
                        query.append(i > 0 ? ",?" : "?");
                        params.add(filterStatuses[i]);
                    }
                    query.append(")");
                    hasWhereClause = true;
                }


                if (accountName != null && accountName.length() > 0 && !accountName.equalsIgnoreCase("ALL")) {
                    if (!hasWhereClause) {
                        query.append(" WHERE ");
                    } else {
                        query.append(" AND ");
                    }
                    query.append("bbeh.RULE_MONITOR_ACCOUNT = ?");
                    params.add(accountName);
                    hasWhereClause = true;
                }

                if (workflowGroupName != null && workflowGroupName.length() > 0 && !workflowGroupName.equalsIgnoreCase("ALL")) {
                    if (!hasWhereClause) {
                        query.append(" WHERE ");
                    } else {
                        query.append(" AND ");
                    }
                    query.append("bbeh.RULE_MONITOR_WF_GROUP= ?");
                    params.add(workflowGroupName);
                    hasWhereClause = true;
                }

                if (workflowName != null && workflowName.length() > 0 && !workflowName.equalsIgnoreCase("ALL")) {
                    if (!hasWhereClause) {
                        query.append(" WHERE ");
                    } else {
                        query.append(" AND ");
                    }
                    query.append("bbeh.RULE_MONITOR_WORKFLOW= ?");
                    params.add(workflowName);
                    hasWhereClause = true;
                }

                if (bgtm != null) {
                    if (!hasWhereClause) {
                        query.append(" WHERE ");
                    } else {
                        query.append(" AND ");
                    }
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    String bgtmStr = formatter.format(new Date(bgtm.getTime()));
                    query.append("bbeh.BG_TIMESTAMP>= ?");
                    params.add(bgtmStr);
                }
            }
            query.append(" ORDER BY bbeh.BG_TIMESTAMP ASC");

            if (limit > 0) {
                query.append(" LIMIT ").append(limit);
            }

            Log.debug(getClass(), query.toString());
            stmt = conn.prepareStatement(query.toString());
            for (int i = 0; i < params.size(); i++) {
                stmt.setString(i + 1, params.get(i));
            }
            result = stmt.executeQuery();

            while (result.next()) {
                int eventId = result.getInt("EVENT_ID");
                String ruleId = result.getString("RULE_ID");
                Timestamp origEventTime = result.getTimestamp("original_event_time");
                Timestamp bgTimestamp = result.getTimestamp("BG_TIMESTAMP");

                String origStatus = result.getString("ORIGINAL_STATUS");
                String status = result.getString("STATUS");
                String resolutionNotes = result.getString("RESOLUTION_NOTES");
                String resolvedBy = result.getString("RESOLVED_BY");
                Timestamp resolvedTimestamp = result.getTimestamp("RESOLVED_TIMESTAMP");

                int ruleGroupId = result.getInt("RULE_GROUP_ID");

                int eventCount = result.getInt("EVENT_COUNT");

                String transLinks = result.getString("event_transactions");
                String action = result.getString("ACTION");
                String ruleDescription = result.getString("RULE_DESCRIPTION");
                String ruleEmail = result.getString("RULE_EMAIL");
                String rulePdc = result.getString("RULE_PDC");
                String ruleIcon = result.getString("RULE_ICON");
                String ruleName = result.getString("RULE_NAME");
                String ruleSLAAlertInterval = result.getString("RULE_SLA_ALERT_INTERVAL");
                String ruleSLAWarnInterval = result.getString("RULE_SLA_WARN_INTERVAL");
                String ruleType = result.getString("RULE_TYPE");
                String ruleMonitorAccount = result.getString("RULE_MONITOR_ACCOUNT");
                String ruleMonitorWfGroup = result.getString("RULE_MONITOR_WF_GROUP");
                String ruleMonitorWorkflow = result.getString("RULE_MONITOR_WORKFLOW");
                String details = result.getString("details");
                String as2Id = result.getString("as2_id");
                String subject = result.getString("subject");
                String wfErrType = result.getString("workflow_error_type");

                EventHistory eventHist = new EventHistory();
                eventHist.setEvent_count(eventCount);
                eventHist.setEventTime(bgTimestamp);
                eventHist.setOrigEventTime(origEventTime);
                eventHist.setId(eventId);
                eventHist.setOriginal_status(origStatus);
                eventHist.setResolution_notes(resolutionNotes);
                eventHist.setResolved_by(resolvedBy);
                eventHist.setResolved_timestamp(resolvedTimestamp);
                eventHist.setRule_group_id(ruleGroupId);
                eventHist.setRule_id(Integer.parseInt(ruleId));
                eventHist.setStatus(status);
                eventHist.setDetails(details);
                eventHist.setAs2_id(as2Id);
                eventHist.setSubject(subject);
                eventHist.setWf_err_type(wfErrType);

                if (transLinks != null && transLinks.length() > 0) {
                    eventHist.setTransactionLinks(transLinks);
                }
                eventHist.setAction(action);
                eventHist.setRuleDescription(ruleDescription);
                eventHist.setRuleEmail(ruleEmail);
                eventHist.setRulePdc(rulePdc);
                eventHist.setRuleIcon(ruleIcon);
                eventHist.setRuleName(ruleName);
                eventHist.setRuleSLAAlertInterval(ruleSLAAlertInterval);
                eventHist.setRuleSLAWarnInterval(ruleSLAWarnInterval);
                eventHist.setRuleType(ruleType);
                eventHist.setRuleMonitorAccount(ruleMonitorAccount);
                eventHist.setRuleMonitorWfGroup(ruleMonitorWfGroup);
                eventHist.setRuleMonitorWorkflow(ruleMonitorWorkflow);
                list.add(eventHist);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return list;
        } finally {
            DBUtils.closeDBObjects(result, stmt, conn);
        }
        return list;
    }

    public HashMap<String, ArrayList<?>> getRealTimeScheduleMap(String accountName, String wfGroup, String sortBy) {
        HashMap<String, ArrayList<?>> retMap = new HashMap<String, ArrayList<?>>();
        ArrayList<ServiceLog> retScheds = new ArrayList<ServiceLog>();
        ArrayList<ServiceLog> realTimeScheds = new ArrayList<ServiceLog>();
        try {
            realTimeScheds = getServiceHistory();
        } catch (Throwable th) {
            Log.debug(getClass(), "Could not retrieve service history: ", th);
        }
        if (realTimeScheds == null) {
            realTimeScheds = new ArrayList<ServiceLog>();
        }

        int maxLengthGrp = -1;
        int maxLengthWkflw = -1;
        int maxLengthSched = -1;

        for (ServiceLog sched : realTimeScheds) {
            if (accountName == null || accountName.length() <= 0 || !accountName.equalsIgnoreCase(sched.getAccountName())) {
                continue;
            }

            if (wfGroup != null && wfGroup.length() > 0 && (wfGroup.equalsIgnoreCase(sched.getWFGroup()) || wfGroup.equalsIgnoreCase("ALL"))) {
                retScheds.add(sched);
                String groupName = sched.getWFGroup();
                String schedName = sched.getName();
                String wfName = sched.getWFName();
                if (groupName != null && groupName.length() > maxLengthGrp) {
                    maxLengthGrp = groupName.length();
                }
                if (schedName != null && schedName.length() > maxLengthSched) {
                    maxLengthSched = schedName.length();
                }

                if (wfName != null && wfName.length() > maxLengthWkflw) {
                    maxLengthWkflw = wfName.length();
                }
            }
        }


        if (retScheds.size() > 0) {
            Collections.sort(retScheds, new ScheduleSort(sortBy != null ? sortBy : "lD"));
            retMap.put("REALTIMESCHEDS", retScheds);
        }


        ArrayList<String> lengths = new ArrayList<String>();
        lengths.add(String.valueOf(maxLengthGrp));
        lengths.add(String.valueOf(maxLengthWkflw));
        lengths.add(String.valueOf(maxLengthSched));
        retMap.put("MAXLENGTHS", lengths);

        return retMap;
    }

    public void saveFileHistory(String userId, String wfId, String filePath, String comment) {
        if (filePath == null) {
            return;
        }

        Connection conn = null;
        PreparedStatement stmt = null;

        try {
            conn = DBPool.getConnection();

            StringBuilder sql = new StringBuilder();
            sql.append("INSERT INTO bg_wf_file_history (USER_ID,WF_ID,FILE_PATH,COMMENT) ");
            sql.append("VALUES (?, ?, ?, ?)");

            Log.debug(getClass(), sql);
            stmt = conn.prepareStatement(sql.toString());
            stmt.setString(1, userId);
            stmt.setString(2, wfId);
            stmt.setString(3, filePath);
            stmt.setString(4, comment);
            stmt.execute();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtils.closeDBObjects(null, stmt, conn);
        }


    }

    public ArrayList<HashMap<String, String>> getFileHistoryForWorkFlowID(String wfId) throws Exception {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet result = null;
        ArrayList<HashMap<String, String>> files = new ArrayList<HashMap<String, String>>();


        try {
            conn = DBPool.getConnection();

            StringBuilder sql = new StringBuilder();
            sql.append("SELECT bh.ID, bh.USER_ID, bh.WF_ID, bh.FILE_PATH, bh.COMMENT");
            sql.append(", date_format(bh.BG_TIMESTAMP, '%M %d, %Y %H:%i') AS DISPLAY_Date");
            sql.append(", bh.BG_TIMESTAMP,bu.USERNAME");
            sql.append(" FROM bg_wf_file_history bh, bg_portal_user bu");
            sql.append(" WHERE bh.USER_ID = bu.ID AND WF_ID=?");
            sql.append(" ORDER BY bh.BG_TIMESTAMP DESC");

            Log.debug(getClass(), sql.toString());
            stmt = conn.prepareStatement(sql.toString());
            stmt.setString(1, wfId);
            result = stmt.executeQuery();

            while (result.next()) {

                HashMap<String, String> fileMap = new HashMap<String, String>();

                fileMap.put("ID", result.getString(1));
                fileMap.put("USER_ID", result.getString(2));
                fileMap.put("WF_ID", result.getString(3));
                fileMap.put("FILE_PATH", result.getString(4));
                fileMap.put("COMMENT", result.getString(5));
                fileMap.put("DISPLAY_Date", result.getString(6));
                fileMap.put("BG_TIMESTAMP", result.getTimestamp(7).toString());
                fileMap.put("USER_NAME", result.getString(8));

                files.add(fileMap);
            }

        } catch (SQLException se) {
            if (se.getMessage().contains("Truncation") || se.getMessage().contains("truncation")) {
                // truncation errors are ignored; return what has been read so far
                return files;
            } else {
                throw se;
            }
        } finally {
            closeDBObjects(result, stmt, conn);
        }
        return files;
    }

    public ArrayList<String> getTableNames(String tblNmPattern) {
        ArrayList<String> list = new ArrayList<String>();
        String catalog = null;
        String schemaPattern = "%";
        String[] types = {"TABLE"};

        Connection conn = null;
        ResultSet rs = null;

        try {
            conn = DBPool.getConnection();
            DatabaseMetaData md = conn.getMetaData();
            rs = md.getTables(catalog, schemaPattern, tblNmPattern, types);
            while (rs.next()) {
                String tblNm = rs.getString("TABLE_NAME");

                list.add(tblNm);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        return list;
    }

    public LinkedHashMap<String, ArrayList<?>> findByDynamicSQL(String dynSQL) throws Exception {
        LinkedHashMap<String, ArrayList<?>> returnMap = new LinkedHashMap<String, ArrayList<?>>();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = DBPool.getConnection();

            StringBuilder sql = new StringBuilder();
            sql.append(dynSQL);

            Log.debug(getClass(), sql);
            stmt = conn.prepareStatement(sql.toString());
            rs = stmt.executeQuery();

            ResultSetMetaData rsmd = rs.getMetaData();

            int colCount;
            String srowNum;

            while (rs.next()) {
                srowNum = String.valueOf(rs.getRow());
                colCount = rsmd.getColumnCount();
                ArrayList<String> arr = new ArrayList<String>();

                for (int i = 1; i < colCount + 1; i++) {
                    arr.add(rsmd.getColumnName(i));
                    arr.add(rs.getString(i));
                }
                returnMap.put(srowNum, arr);

            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e);
        } finally {
            DBUtils.closeDBObjects(rs, stmt, conn);
        }
        return returnMap;
    }

    public ArrayList<String> getServiceAdapters() throws Exception {
        String sql = "SELECT ADAPTER_TYPE FROM bg_xref_adapter_type WHERE ID IN(SELECT DISTINCT adapter_type_xref FROM bg_service_history) ORDER BY ADAPTER_TYPE";
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet result = null;
        ArrayList<String> adapters = new ArrayList<String>();

        try {
            conn = DBPool.getConnection();
            stmt = conn.prepareStatement(sql);
            result = stmt.executeQuery();
            while (result.next()) {
                String adapterType = result.getString("ADAPTER_TYPE");
                if (adapterType == null || adapterType.length() <= 0) {
                    continue;
                }
                adapters.add(adapterType);
            }

        } finally {
            closeDBObjects(result, stmt, null);
            closeConnection(conn, false);
        }

        return adapters;
    }

    public String getUserIdByName(final String name) throws Exception {
        return DBPool.with(new ManagedConnection<String>() {
            @Override
            public String process(Connection conn) throws SQLException {
                ManagedStatement stmt = new ManagedStatement("SELECT ID FROM bg_portal_user WHERE username=?",
                        ImmutableList.<ManagedValue>of(ManagedValueFactory.stringVal(name)));
                return stmt.executeQuery(conn, new ManagedResultSet<String>() {

                    @Override
                    public String process(ResultSet rs) throws SQLException {
                        if (rs.next()) {
                            return rs.getString("ID");
                        }
                        return "";
                    }
                });
            }

        });
    }

    public String getUserNameById(final String id) throws Exception {
        return DBPool.with(new ManagedConnection<String>() {
            @Override
            public String process(Connection conn) throws SQLException {
                ManagedStatement stmt = new ManagedStatement("SELECT USERNAME FROM bg_portal_user WHERE id=?",
                        ImmutableList.<ManagedValue>of(ManagedValueFactory.stringVal(id)));
                return stmt.executeQuery(conn, new ManagedResultSet<String>() {

                    @Override
                    public String process(ResultSet rs) throws SQLException {
                        if (rs.next()) {
                            return rs.getString("USERNAME");
                        }

                        return "";
                    }
                });

            }
        });
    }

    public ConnectSite insertSite(final ConnectSite site) {
        try {
            return DBPool.with(new ManagedTransaction<ConnectSite>() {

                @Override
                public ConnectSite process(Connection conn) throws SQLException {
                    List<String> fieldNames = new ArrayList<String>();
                    List<ManagedValue> values = new ArrayList<ManagedValue>();
                    Date now = new Date();
                    fieldNames.add("ORG_NAME");
                    values.add(ManagedValueFactory.stringVal(site.getOrgName()));
                    fieldNames.add("BRANCH_NAME");
                    values.add(ManagedValueFactory.stringVal(site.getBranchName()));
                    fieldNames.add("CONNECTION_TYPE");
                    values.add(ManagedValueFactory.stringVal(site.getConnectionType()));
                    fieldNames.add("USERNAME");
                    values.add(ManagedValueFactory.stringVal(site.getUsername()));
                    fieldNames.add("IP_ADDRESS");
                    values.add(ManagedValueFactory.stringVal(site.getIp_address()));
                    fieldNames.add("MAC_ADDRESS");
                    values.add(ManagedValueFactory.stringVal(site.getMac_address()));
                    fieldNames.add("OS_TYPE");
                    values.add(ManagedValueFactory.stringVal(site.getOsType()));
                    fieldNames.add("TIMEZONE");
                    values.add(ManagedValueFactory.stringVal(site.getTimezone()));
                    fieldNames.add("LAST_ACCESS_TIME");
                    values.add(ManagedValueFactory.dateVal(now));
                    fieldNames.add("CREATION_DATE");
                    values.add(ManagedValueFactory.dateVal(now));
                    fieldNames.add("STATUS");
                    values.add(ManagedValueFactory.stringVal(site.getStatus()));
                    fieldNames.add("URL");
                    values.add(ManagedValueFactory.stringVal(site.getUrl()));
                    fieldNames.add("VERSION");
                    values.add(ManagedValueFactory.stringVal(site.getVersion()));
                    fieldNames.add("PUBLIC_KEY");
                    values.add(ManagedValueFactory.stringVal(site.getPublicKey()));
                    insert(conn, "bg_connect_sites", fieldNames, values);
                    long id = lastInsertId(conn);
                    site.setSiteId(id);
                    insertSiteFileConfig(site, conn);
                    insertSiteSocketConfig(site, conn);

                    processSiteUserLink(site, conn);

                    return site;
                }
            });
        } catch (Exception e) {
            Log.warn(getClass(), "Could not insert site");
            Log.debug(getClass(), e);
            return null;
        }
    }

    public void processSiteUserLink(ConnectSite site, Connection conn) throws BridgeGateException {
        if (site != null && site.getSiteId() > 0) {
            PreparedStatement stmt = null;
            try {
                String siteId = String.valueOf(site.getSiteId());

                AdminPersister ap = AdminPersister.getInstance();
                User _user = ap.getUserOrGroupUserWithoutPassword(site.getUsername());

                if (siteId != null && !siteId.isEmpty()) {
                    if (_user != null && _user.getId() != null) {
                        String userId = String.valueOf(_user.getId());

                        boolean alreadyExists = ap.doesUserSiteLinkExist(userId, siteId);

                        if (!alreadyExists) { // if this relationship doesnt already exist
                            StringBuilder sql = new StringBuilder("INSERT INTO bg_connect_sites_user (USER_ID, SITE_ID) values (?,?)");

                            Log.debug(getClass(), sql);
                            stmt = conn.prepareStatement(sql.toString());
                            stmt.setString(1, userId);
                            stmt.setString(2, siteId);
                            stmt.executeUpdate();
                        }

                    }
                }
            } catch (Exception e) {
                Log.warn(getClass(), "Could not process Site User Link");
                Log.debug(getClass(), e);
            } finally {
                DBUtils.closeDBObjects(null, stmt, null);
            }
        }
    }

  /**
   * Returns the error messages; an empty list means the row was written. The site id must be at
   * least 1, so the site row has to be inserted first.
   */
  public List<String> insertSiteFileConfig(ConnectSite site, Connection conn) {
    if (site != null && site.getSiteId() >= 1) {
      PreparedStatement stmt = null;
      try {
        StringBuilder query = new StringBuilder();
        query.append(
            "INSERT INTO bg_connect_file_config (SITE_ID, FILE_DELIVERY_SCHEDULE_ID, TIME_TO_EXECUTE, ARCHIVE_LOCATION, DOWNLOAD_LOCATION, SOURCE_LOCATION, SOURCE_MASK, "
                + "ARCHIVE_FLAG, DELETE_FLAG, ACCOUNT, WFGROUP, WORKFLOW) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        Log.debug(getClass(), query.toString());
        stmt = conn.prepareStatement(query.toString());

        stmt.setLong(1, site.getSiteId());
        stmt.setString(2, site.getFileDeliveryScheduleId());
        stmt.setString(3, site.getTimeToExecute());
        stmt.setString(4, site.getArchiveLocation());
        stmt.setString(5, site.getDownloadLocation());
        stmt.setString(6, site.getSourceLocation());
        stmt.setString(7, site.getSourceMask());
        stmt.setBoolean(8, site.getArchiveFlag());
        stmt.setBoolean(9, site.getDeleteFlag());
        stmt.setString(10, site.getFileAccount());
        stmt.setString(11, site.getFileWfGroup());
        stmt.setString(12, site.getFileWfName());

        stmt.executeUpdate();
      } catch (Exception e) {
        Log.warn(getClass(), "Could not insert File Config");
        Log.debug(getClass(), e);
        return ImmutableList.of("Could not insert socket configuration: " + e.getMessage());
      } finally {
        try {
          if (stmt != null) {
            stmt.close();
          }

        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      return ImmutableList.of();
    } else {
      return ImmutableList.of("The site has not been initialized");
    }
  }



  /**
   * Same contract as insertSiteFileConfig: an empty list means success, and the site id must be at
   * least 1.
   */
  public List<String> insertSiteSocketConfig(ConnectSite site, Connection conn) {
    if (site != null && site.getSiteId() >= 1) {
      PreparedStatement stmt = null;
      try {
        StringBuilder query = new StringBuilder();
        query.append(
            "INSERT INTO bg_connect_socket_config (SITE_ID, SOCKET_PORT, SOCKET_KEEP_ALIVE, SOCKET_SYNCHRONOUS, EOD_CHAR, TIMEOUT, ACCOUNT, WFGROUP, WORKFLOW) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");
        Log.debug(getClass(), query.toString());
        stmt = conn.prepareStatement(query.toString());

        stmt.setLong(1, site.getSiteId());
        stmt.setString(2, site.getSocket_port());
        stmt.setBoolean(3, site.isSocket_keep_alive());
        stmt.setBoolean(4, site.isSocket_synchronous());
        stmt.setString(5, site.getPersistableEOD());
        // Timeout is stored as a number, while the port is bound as a string.
        stmt.setLong(6, site.getTimeout());
        stmt.setString(7, site.getSocketAccount());
        stmt.setString(8, site.getSocketWfGroup());
        stmt.setString(9, site.getSocketWfName());

        stmt.executeUpdate();
      } catch (Exception e) {
        Log.warn(getClass(), "Could not insert Socket Config");
        Log.debug(getClass(), e);
        return ImmutableList.of("Could not insert socket configuration: " + e.getMessage());
      } finally {
        closeDBObjects(null, stmt, null);
      }
      return ImmutableList.of();
    } else {
     return ImmutableList.of("The site has not been initialized");
    }
  }


  /**
   * Removes the site row and its file, socket and user links in one batch. Returns false when the
   * username is missing or any statement fails.
   */
  public boolean deleteSite(ConnectSite site) throws Exception {
    boolean success = true;
    if (site != null && !Strings.isNullOrEmpty(site.getUsername())) {

      Statement stmt = null;
      Connection conn = null;
      try {
        conn = DBPool.getConnection();
        stmt = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
        stmt.addBatch("DELETE FROM bg_connect_sites WHERE SITE_ID = " + site.getSiteId());
        stmt.addBatch(
            "DELETE FROM bg_connect_file_config WHERE SITE_ID = " + site.getSiteId());
        stmt.addBatch(
            "DELETE FROM bg_connect_socket_config WHERE SITE_ID = " + site.getSiteId());
        stmt.addBatch(
            "DELETE FROM bg_connect_sites_user WHERE SITE_ID = " + site.getSiteId());
        stmt.executeBatch();
      } catch (Exception e) {
        success = false;
        e.printStackTrace();
      } finally {
        closeDBObjects(null, stmt, conn);
      }

     }
    else{
      success = false;
    }


    return success;
  }

  /**
   * Returns None for a non-positive id, when no row is found, or when the row cannot be read or
   * queried. Only the first matching row is used.
   */
  public Option<ConnectSite> lookupConnectSite(final long id) {
    if (id <= 0) {
      return None.of();
    } else {
      try {
        return DBPool.with(new ManagedConnection<Option<ConnectSite>>() {
          @Override
          public Option<ConnectSite> process(Connection conn)
              throws SQLException {
            ManagedStatement stmt = new ManagedStatement(
                "SELECT BCS.SITE_ID, BCSC.SITE_ID AS socket_site_id, BCFC.SITE_ID AS file_site_id, "
                    + "ORG_NAME, BRANCH_NAME, BCSC.ACCOUNT, BCSC.WFGROUP, BCSC.WORKFLOW, URL, CREATION_DATE, CONNECTION_TYPE, USERNAME, IP_ADDRESS, MAC_ADDRESS, "
                    + "OS_TYPE, TIMEZONE, STATUS, SOCKET_PORT, SOCKET_KEEP_ALIVE, SOCKET_SYNCHRONOUS, EOD_CHAR, TIMEOUT, "
                    + "LAST_ACCESS_TIME, SERVICE_UP_TIME, VERSION, PUBLIC_KEY, "
                    + "FILE_DELIVERY_SCHEDULE_ID, TIME_TO_EXECUTE, ARCHIVE_LOCATION, DOWNLOAD_LOCATION, SOURCE_LOCATION, SOURCE_MASK, ARCHIVE_FLAG, "
                    + "DELETE_FLAG, BCFC.ACCOUNT, BCFC.WFGROUP, BCFC.WORKFLOW "
                    + "FROM bg_connect_sites as BCS " + "LEFT JOIN `bg_connect_file_config` AS BCFC ON BCS.SITE_ID = BCFC.SITE_ID "
                    + "LEFT JOIN `bg_connect_socket_config` AS BCSC ON BCS.SITE_ID = BCSC.SITE_ID "
                    + "WHERE BCS" + ".SITE_ID = ?",
                ImmutableList.of(ManagedValueFactory.longVal(id))
            );
            return stmt.executeQuery(conn, new ManagedResultSet<Option<ConnectSite>>() {
              @Override
              public Option<ConnectSite> process(ResultSet rs)
                  throws SQLException {
                if (rs.next()) {
                  try {
                    ConnectSite site = fillConnectSite(rs);
                    return Some.of(site);
                  } catch (Exception e) {
                    Log.warn(getClass(), "Could not load info for site " + id);
                    Log.debug(getClass(), e);
                  }
                }
                return None.of();
              }
            });

          }
        });

      } catch (Exception e) {
        Log.warn(getClass(), "Could not load info for site " + id);
        Log.debug(getClass(), e);
        return None.of();
      }
    }

  }

  /**
   * Shorthand that includes activity on request, with no filters and no tracking.
   */
  public ConnectSite getOrCreateSite(ConnectSite site, boolean includeActivity) throws Exception {
    return getOrCreateSite(site, includeActivity, new HashMap<String, String>(), false, new HashMap<String, String>());
  }

  /**
   * Returns null when the site is null or has no username. A site id of zero or below inserts a
   * new site. Otherwise it returns the stored site with its stats, or null if the lookup fails.
   */
  public ConnectSite getOrCreateSite(final ConnectSite site, final boolean includeActivity, final Map<String, String> activityFilters, final boolean includeTracking, final Map<String, String> trackingFilters)
      throws Exception {

    if (site == null || Strings.isNullOrEmpty(site.getUsername())) {

      return null;
    } else {
      if (site.getSiteId() <= 0) {
        return insertSite(site);
      } else {

        Option<ConnectSite> siteOpt = lookupConnectSite(site.getSiteId())
            .map(new Function<ConnectSite, ConnectSite>() {
              @Override
              public ConnectSite apply(ConnectSite input) {
                return getSiteStats(input);
              }
            });

        siteOpt.map(new Function<ConnectSite, ConnectSite>() {
          @Override public ConnectSite apply(ConnectSite input) {
            return includeActivity ? getSiteActivity(input, activityFilters) : input;
          }
        });
        return siteOpt.map(new Function<ConnectSite, ConnectSite>() {
          @Override public ConnectSite apply(ConnectSite input) {
            return includeTracking ? fillInConnectSiteTracking(input, trackingFilters) : input;
          }
        }).orNull();
      }
    }
  }



  public ArrayList<ConnectSite> getSitesByUser(String username)
      throws Exception {
    return getSitesByUser(username, false);
  }

  public ArrayList<ConnectSite> getSitesByUser(String username, boolean includeStats)
      throws Exception {
    return getSitesByUser(username, includeStats, false);
  }

  public ArrayList<ConnectSite> getSitesByUser(String username, boolean includeStats, boolean includeTracking)
      throws Exception {
    return getSitesByUser(username, includeStats, includeTracking, null, false);
  }

  public ArrayList<ConnectSite> getSitesByUser(String username,
      boolean includeStats, boolean includeTracking,
      Map<String, String> filterBy, boolean useUserSiteIDList) throws Exception {
    return getSitesByUser(username, includeStats, includeTracking, filterBy, useUserSiteIDList, null);
  }

  /**
   * Builds one SELECT whose WHERE depends on the users array, the username and the site id list.
   * The users array takes precedence over the single username. Errors are only printed, and the
   * sites collected so far are returned.
   */
  public ArrayList<ConnectSite> getSitesByUser(String username,
      boolean includeStats, boolean includeTracking,
      Map<String, String> filterBy, boolean useUserSiteIDList, String[] users)
      throws Exception {

    ArrayList<ConnectSite> sites = new ArrayList<ConnectSite>();
    PreparedStatement stmt = null;
    ResultSet result = null;
    Connection conn = null;

    try {
      conn = DBPool.getConnection();
      StringBuilder query = new StringBuilder();
      query.append(
          "SELECT BCS.SITE_ID, BCSC.SITE_ID AS socket_site_id, BCFC.SITE_ID AS file_site_id, "
              + "ORG_NAME, BRANCH_NAME, BCSC.ACCOUNT, BCSC.WFGROUP, BCSC.WORKFLOW, URL, CREATION_DATE, CONNECTION_TYPE, USERNAME, IP_ADDRESS, MAC_ADDRESS, "
              + "OS_TYPE, TIMEZONE, STATUS, SOCKET_PORT, SOCKET_KEEP_ALIVE, SOCKET_SYNCHRONOUS, EOD_CHAR, TIMEOUT, "
              + "LAST_ACCESS_TIME, SERVICE_UP_TIME, VERSION, PUBLIC_KEY, "
              + "FILE_DELIVERY_SCHEDULE_ID, TIME_TO_EXECUTE, ARCHIVE_LOCATION, DOWNLOAD_LOCATION, SOURCE_LOCATION, SOURCE_MASK, ARCHIVE_FLAG, "
              + "DELETE_FLAG, BCFC.ACCOUNT, BCFC.WFGROUP, BCFC.WORKFLOW "
              + "FROM bg_connect_sites as BCS ");

      // Only looked up when useUserSiteIDList is set. An empty list falls through to the plain
      // username branches.
      List<String> siteIDList = (useUserSiteIDList
          ? getUserSiteIDList(username)
          : null);

      // The user's own site ids are ORed with the username match. "ALL" never takes this branch,
      // even when site ids exist.
      if (useUserSiteIDList && siteIDList != null && !siteIDList.isEmpty()
          && !"ALL".equals(username)) {
        query.append(
            " LEFT JOIN `bg_connect_file_config` AS BCFC ON BCS.SITE_ID = BCFC.SITE_ID LEFT JOIN `bg_connect_socket_config` AS BCSC ON BCS.SITE_ID = BCSC.SITE_ID ");
        query.append(" WHERE ( BCS.SITE_ID IN (");
        // Site ids are written into the SQL text rather than bound. getUserSiteIDList builds them
        // from getLong, so they are always numeric.
        query.append(new DBUtils().flatten(((ArrayList<String>) siteIDList), true)).append(" )");
        if(users != null && users.length > 0){
           query.append(" OR "+ inPlaceholders("USERNAME", users.length) + ") ");
        }
        else if (username != null && !username.isEmpty() && !"ALL".equals(username)) {
          query.append(" OR USERNAME = ? ) ");
        }

      } else if(users != null && users.length > 0){
        query.append(
                " LEFT JOIN `bg_connect_file_config` AS BCFC ON BCS.SITE_ID = BCFC.SITE_ID LEFT JOIN `bg_connect_socket_config` AS BCSC ON BCS.SITE_ID = BCSC.SITE_ID WHERE "+ inPlaceholders("USERNAME", users.length));
      }
      else if (username != null && !username.isEmpty() && !"ALL".equals(username)) {
        query.append(
            " LEFT JOIN `bg_connect_file_config` AS BCFC ON BCS.SITE_ID = BCFC.SITE_ID LEFT JOIN `bg_connect_socket_config` AS BCSC ON BCS.SITE_ID = BCSC.SITE_ID WHERE USERNAME = ? ");
      } else {
        query.append(
            " LEFT JOIN `bg_connect_file_config` AS BCFC ON BCS.SITE_ID = BCFC.SITE_ID LEFT JOIN `bg_connect_socket_config` AS BCSC ON BCS.SITE_ID = BCSC.SITE_ID");
      }

      boolean hasSiteFilter = hasSiteFilter(filterBy);

      // "ALL" is the only username that leaves the query without a WHERE, so it is the only case
      // where the filters open the clause. In every other case they are joined with " AND ".
      if (hasSiteFilter) {
        String andPart = " AND ";
        if ("ALL".equals(username)) {
          query.append(" WHERE ");
          andPart = "";
        }

        query = buildSiteFilterByQuery(andPart, query, filterBy);

      }


      Log.debug(getClass(), query.toString());
      stmt = conn.prepareStatement(query.toString());

      // Placeholders are bound in the order they were appended to the query: first the users array
      // or the single username, then the filter values. The conditions here must match the ones
      // used to build the WHERE clause above, or the indexes shift.
      int idx = 0;
      if(users != null && users.length > 0){
        for (String user : users) {
          idx++;
          stmt.setString(idx, user);
        }
      }
      else if (username != null && !username.isEmpty() && !"ALL".equals(username)) {
        idx++;
        stmt.setString(idx, username);
      }

      if (hasSiteFilter) {
        // Continues from idx so the filter values follow the user placeholders.
        // buildSiteFilterByStatement must bind in the same order that buildSiteFilterByQuery
        // appends.
        stmt = buildSiteFilterByStatement(idx, stmt, filterBy);
      }



      Log.debug(getClass(), stmt.toString());
      result = stmt.executeQuery();

      while (result.next()) {

        ConnectSite site = fillConnectSite(result);
        boolean addSite = true;
        // The uptime filter runs in Java on each row, not in SQL. It only decides which rows are
        // kept.
        if (filterBy != null && filterBy.get("uptime") != null && !filterBy.get("uptime").isEmpty()) {
          // addSite ends up true for sites considered offline; inverted below unless filtering for OFFLINE
          addSite = false;
          try {
            if (site != null && site.getServerUpTime() > 0) {
              DateTime now = DateTime.now();
              DateTime last = new DateTime(site.getLastAccessed());
              // A site counts as offline when its last access is not after five heartbeat
              // intervals ago. For example, a 60000 ms interval gives a cutoff 300000 ms (five
              // minutes) before now. Joda's minus(long) takes milliseconds.
              DateTime cutoff = now.minus(BridgeGateController.getSiteDefaultHeartBeatInterval() * 5L);

              if (!last.isAfter(cutoff))
                   {
                addSite = true;
              }
            } else {
              // A site with no recorded uptime (zero or negative) is treated as offline.
              addSite = true;
            }
          } catch (Exception ex) {
            Log.debug(getClass(), "", ex);
          }

          // addSite holds "offline" at this point. Any uptime value other than OFFLINE, compared
          // case-insensitively, keeps the online sites instead.
          if (!"OFFLINE".equalsIgnoreCase(filterBy.get("uptime"))) {
            addSite = !addSite;
          }

        }
        if (addSite) {
          // Stats are filled for every site that is kept. The latest stats snapshot is added only
          // when includeStats is set.
          site = getSiteStats(site);
          if (includeStats) {
            try {
              ConnectSiteStats stat = BridgegatePersister.getInstance().getLastStats(site);
              if (stat != null)
                site.addConnectSiteStats(stat);
            } catch (Exception ex) {
              String err = "An error occurred getting Stats for site [" + site.getSiteId() + "]: " + ex.getLocalizedMessage();
              Log.debug(getClass(), err, ex);
            }
          }
          if (includeTracking) {
            // Tracking is always loaded with an empty filter map here.
            site = fillInConnectSiteTracking(site, new HashMap<String, String>());
          }
          sites.add(site);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      closeDBObjects(result, stmt, conn);
    }

    return sites;
  }

  /**
   * Must return true exactly when buildSiteFilterByQuery appends at least one condition. Otherwise
   * an unbound or missing placeholder breaks the statement.
   */
  public boolean hasSiteFilter(Map<String, String> filterBy){
    boolean hasSiteFilter = false;
    try {
      if (filterBy != null && !filterBy.isEmpty()) {
        String siteid = filterBy.get("siteid");
        String field = filterBy.get("field");
        String contains = filterBy.get("contains");
        String startdate = filterBy.get("startdate");
        String enddate = filterBy.get("enddate");
        String status = filterBy.get("status");
        String protocol = filterBy.get("protocol");

        if (siteid != null && !siteid.isEmpty()) {
          hasSiteFilter = true;
        }
        if (field != null && !field.isEmpty() && field.matches("[A-Za-z0-9_.]+") && contains != null && !contains.isEmpty()) {
          hasSiteFilter = true;
        }
        if (status != null && !status.isEmpty()) {
          hasSiteFilter = true;
        }
        if (protocol != null && !protocol.isEmpty()) {
          hasSiteFilter = true;
        }
        // The dates are only checked for null, so an empty string still counts as a filter and is
        // bound as-is.
        if (startdate != null || enddate != null) {
          hasSiteFilter = true;
        }
      }

    }catch(Exception e){
      Log.debug(getClass(), e);
    }
    return hasSiteFilter;
  }

  public StringBuilder buildSiteFilterByQuery(String andPart, StringBuilder query, Map<String, String> filterBy){

    try {
      if (filterBy != null && !filterBy.isEmpty()) {
        String siteid = filterBy.get("siteid");
        String field = filterBy.get("field");
        String contains = filterBy.get("contains");
        String startdate = filterBy.get("startdate");
        String enddate = filterBy.get("enddate");
        String status = filterBy.get("status");
        String protocol = filterBy.get("protocol");
        String uptime = filterBy.get("uptime");

        if (siteid != null && !siteid.isEmpty()) {
          query.append(andPart + "BCS.SITE_ID = ?");
          andPart = " AND ";
        }
        // the column name is put into the SQL text, so only plain identifiers are accepted
        if (field != null && !field.isEmpty() && field.matches("[A-Za-z0-9_.]+") && contains != null && !contains.isEmpty()) {
          query.append(andPart + field.toUpperCase() + " LIKE ?");
          andPart = " AND ";
        }
        if (status != null && !status.isEmpty()) {
          query.append(andPart + "STATUS = ?");
          andPart = " AND ";
        }
        // Protocol adds literal values and no placeholder, so nothing is bound for it in
        // buildSiteFilterByStatement. An unknown protocol adds nothing to the query, but andPart
        // still becomes " AND ".
        if (protocol != null && !protocol.isEmpty()) {
          if ("FILE".equalsIgnoreCase(protocol)) {
            query.append(andPart + "CONNECTION_TYPE IN ('BOTH','FILE')");
          } else if ("SOCKET".equalsIgnoreCase(protocol)) {
            query.append(andPart + "CONNECTION_TYPE IN ('BOTH','SOCKET')");
          }
          andPart = " AND ";
        }
        if (uptime != null && !uptime.isEmpty() && "OFFLINE".equalsIgnoreCase(uptime)) {

        }
        // Start only gives ">=", end only gives "<", and both give BETWEEN, which includes both
        // ends. Each form binds one or two parameters to match.
        if (startdate != null || enddate != null) {

          if (startdate != null && enddate == null) {
            query.append(andPart + "LAST_ACCESS_TIME >= ?");
          } else if (startdate == null && enddate != null) {
            query.append(andPart + "LAST_ACCESS_TIME < ?");
          } else {
            query.append(andPart + "LAST_ACCESS_TIME BETWEEN ? AND ?");
          }
        }
      }
    }catch(Exception e){
      Log.debug(getClass(), e);
    }
    return query;
  }

  /**
   * Returns the same statement after binding. Any SQL error is logged and the remaining parameters
   * are left unbound.
   */
  public PreparedStatement buildSiteFilterByStatement(int idx, PreparedStatement stmt, Map<String, String> filterBy){

    try {
      if (filterBy != null && !filterBy.isEmpty()) {
        String siteid = filterBy.get("siteid");
        String field = filterBy.get("field");
        String contains = filterBy.get("contains");
        String startdate = filterBy.get("startdate");
        String enddate = filterBy.get("enddate");
        String status = filterBy.get("status");
        String protocol = filterBy.get("protocol");
        String uptime = filterBy.get("uptime");

        if (siteid != null && !siteid.isEmpty()) {
          idx++;
          stmt.setString(idx, siteid);
        }
        if (field != null && !field.isEmpty() && field.matches("[A-Za-z0-9_.]+") && contains != null && !contains.isEmpty()) {
          idx++;
          // Wraps the value so it matches anywhere in the column, e.g. "abc" becomes "%abc%".
          stmt.setString(idx, "%" + contains + "%");
        }
        if (status != null && !status.isEmpty()) {
          idx++;
          stmt.setString(idx, status);
        }
        if (protocol != null && !protocol.isEmpty()) {

        }
        if (uptime != null && !uptime.isEmpty() && "OFFLINE".equalsIgnoreCase(uptime)) {

        }
        if (startdate != null || enddate != null) {

          if (startdate != null && enddate == null) {
            idx++;
            stmt.setString(idx, startdate);
          } else if (startdate == null && enddate != null) {
            idx++;
            stmt.setString(idx, enddate);
          } else {
            idx++;
            stmt.setString(idx, startdate);
            idx++;
            stmt.setString(idx, enddate);
          }
        }
      }
    }catch(Exception e){
      Log.debug(getClass(), e);
    }
    return stmt;
  }


  /**
   * Returns the site ids linked to the user or their group user, as decimal strings. The list is
   * empty for an unknown user or on any failure, never null.
   */
  public List<String> getUserSiteIDList(String userName)
      throws Exception {
    try {
      final AdminPersister db = AdminPersister.getInstance();
      final User _user = db.getUserOrGroupUserWithoutPassword(userName);
      if (_user != null) {
        return DBPool.with(new ManagedConnection<List<String>>() {

          @Override
          public List<String> process(Connection conn) throws SQLException {
            ManagedStatement query = new ManagedStatement(
                "SELECT SITE_ID FROM bg_connect_sites_user WHERE USER_ID = ?",
                ImmutableList.of(
                    ManagedValueFactory.longVal(_user.getId())
                )
            );
            return query.executeQuery(conn, new ManagedResultSet<List<String>>() {
              @Override
              public List<String> process(ResultSet rs) throws SQLException {
                List<String> userSiteIDList = new ArrayList<String>(1);
                while (rs.next()) {
                  userSiteIDList.add(String.valueOf(rs.getLong("SITE_ID")));
                }
                return userSiteIDList;
              }
            });
          }
        });

      } else {
        return new ArrayList<String>(1);
      }
    } catch (Exception e) {
      Log.info(getClass(), "Could not get siteID(s) for user: " + e.getMessage());
      Log.debug(getClass(), e);
      return new ArrayList<String>(1);
    }

  }

	/**
	 * Updates a bg_connect_site row and then its socket and file delivery configs.
	 */
	public List<String> updateSite(final ConnectSite site) {
		return updateSite(site, true);
	}

	public List<String> updateSite(final ConnectSite site, final boolean setLastAccessed) {
		try {
			return DBPool.with(new ManagedConnection<List<String>>() {

				@Override
				public List<String> process(Connection conn) throws SQLException {
					StringBuilder sql = new StringBuilder("UPDATE bg_connect_sites SET ");
					ImmutableList.Builder<ManagedValue> values = ImmutableList.builder();

					sql.append("USERNAME = ?,");
					values.add(ManagedValueFactory.stringVal(site.getUsername()));
					sql.append("ORG_NAME = ?,");
					values.add(ManagedValueFactory.stringVal(site.getOrgName()));
					sql.append("BRANCH_NAME = ?,");
					values.add(ManagedValueFactory.stringVal(site.getBranchName()));
					sql.append("URL = ?,");
					values.add(ManagedValueFactory.stringVal(site.getUrl()));
					sql.append("CONNECTION_TYPE = ?,");
					values.add(ManagedValueFactory.stringVal(site.getConnectionType()));
					sql.append("IP_ADDRESS = ?,");
					values.add(ManagedValueFactory.stringVal(site.getIp_address()));
					sql.append("MAC_ADDRESS = ?,");
					values.add(ManagedValueFactory.stringVal(site.getMac_address()));
					sql.append("OS_TYPE = ?,");
					values.add(ManagedValueFactory.stringVal(site.getOsType()));
					sql.append("TIMEZONE = ?,");
					values.add(ManagedValueFactory.stringVal(site.getTimezone()));
					sql.append("STATUS = ?,");
					values.add(ManagedValueFactory.stringVal(site.getStatus()));
					sql.append("SERVICE_UP_TIME = ?,");
					values.add(ManagedValueFactory.longVal(site.getServerUpTime()));
					sql.append("VERSION = ?,");
					values.add(ManagedValueFactory.stringVal(site.getVersion()));
					// This is the last SET column, so it has no trailing comma before WHERE.
					sql.append("LAST_ACCESS_TIME = ? ");
					// With setLastAccessed false, the site's own lastAccessed value is written
					// back unchanged instead of the current time.
					values.add(ManagedValueFactory.dateVal(setLastAccessed ? new Date() : site.getLastAccessed()));

					sql.append(" WHERE SITE_ID = ?");
					values.add(ManagedValueFactory.longVal(site.getSiteId()));

					ManagedStatement stmt = new ManagedStatement(sql.toString(), values.build());
					List<String> errors = Lists.newArrayList();
					// The socket config, file config and user link are processed only when the
					// site row itself matched. Otherwise an empty list is returned with no error,
					// even though nothing was saved.
					if (stmt.executeUpdate(conn) > 0) {
						// All three steps use the same connection. A failed socket or file update
						// comes back as a message and does not stop the steps after it.
						errors.addAll(BridgegatePersister.this.updateSiteSocketConfig(site, conn));
						errors.addAll(BridgegatePersister.this.updateSiteFileConfig(site, conn));
						BridgegatePersister.this.processSiteUserLink(site, conn);
					}
					return errors;
				}
			});
		} catch (Exception e) {
			Log.debug(getClass(), e);
			Log.info(getClass(), "Could not update site: " + site);
			return ImmutableList.of("Could not update site: " + e.getMessage());
		}
	}

	protected boolean siteConfigExists(String configTable, final ConnectSite site, Connection conn) throws SQLException {
		// The table name is joined straight into the SQL text. Only SITE_ID is bound as a
		// parameter.
		return new ManagedStatement("SELECT COUNT(*) AS count FROM " + configTable.toLowerCase() + " WHERE SITE_ID=?", ImmutableList.of(ManagedValueFactory.longVal(site.getSiteId()))).executeQuery(conn, new ManagedResultSet<Boolean>() {

			@Override
			public Boolean process(ResultSet rs) throws SQLException {
				// COUNT(*) always returns exactly one row, so the result of next() is not checked.
				rs.next();
				return rs.getInt("count") > 0;
			}
		});
	}

	protected boolean siteSocketConfigExists(final ConnectSite site, Connection conn) throws SQLException {
		return siteConfigExists("bg_connect_socket_config", site, conn);
	}

	protected boolean siteFileConfigExists(final ConnectSite site, Connection conn) throws SQLException {
		return siteConfigExists("bg_connect_file_config", site, conn);
	}

	/**
	 * SQL failures are returned as a single message. Success returns an empty list, whether or not
	 * any row was deleted. The message says "file config" even when the socket table is the one
	 * named.
	 */
	public List<String> deleteSiteAdapterConfig(String table, ConnectSite site, Connection conn) {
		try {
			ManagedStatement delete = new ManagedStatement("DELETE FROM " + table.toLowerCase() + " WHERE SITE_ID=?",
					ImmutableList.of(ManagedValueFactory.longVal(site.getSiteId())));
			delete.executeUpdate(conn);
			return ImmutableList.of();
		} catch (SQLException e) {
			return ImmutableList.of("Could not delete file config: " + e.getMessage());
		}
	}

	public List<String> deleteSiteFileConfig(ConnectSite site, Connection conn) {
		return deleteSiteAdapterConfig("bg_connect_file_config", site, conn);
	}

	public List<String> deleteSiteSocketConfig(ConnectSite site, Connection conn) {
		return deleteSiteAdapterConfig("bg_connect_socket_config", site, conn);
	}

	public List<String> updateSiteFileConfig(final ConnectSite site, Connection conn) {
		try {
			StringBuilder sql = new StringBuilder("UPDATE bg_connect_file_config SET ");
			ImmutableList.Builder<ManagedValue> values = ImmutableList.builder();

			sql.append("ACCOUNT = ?,");
			values.add(ManagedValueFactory.stringVal(site.getFileAccount()));
			sql.append("WFGROUP = ?,");
			values.add(ManagedValueFactory.stringVal(site.getFileWfGroup()));
			sql.append("WORKFLOW = ?,");
			values.add(ManagedValueFactory.stringVal(site.getFileWfName()));
			sql.append("FILE_DELIVERY_SCHEDULE_ID = ?,");
			values.add(ManagedValueFactory.stringVal(site.getFileDeliveryScheduleId()));
			sql.append("TIME_TO_EXECUTE = ?,");
			values.add(ManagedValueFactory.stringVal(site.getTimeToExecute()));
			sql.append("ARCHIVE_LOCATION = ?,");
			values.add(ManagedValueFactory.stringVal(site.getArchiveLocation()));
			sql.append("DOWNLOAD_LOCATION = ?,");
			values.add(ManagedValueFactory.stringVal(site.getDownloadLocation()));
			sql.append("SOURCE_LOCATION = ?,");
			values.add(ManagedValueFactory.stringVal(site.getSourceLocation()));
			sql.append("SOURCE_MASK = ?,");
			values.add(ManagedValueFactory.stringVal(site.getSourceMask()));
			sql.append("ARCHIVE_FLAG = ?,");
			values.add(ManagedValueFactory.boolVal(site.getArchiveFlag()));
			sql.append("DELETE_FLAG = ?");
			values.add(ManagedValueFactory.boolVal(site.getDeleteFlag()));

			sql.append(" WHERE SITE_ID = ?");
			values.add(ManagedValueFactory.longVal(site.getSiteId()));

			ManagedStatement stmt = new ManagedStatement(sql.toString(), values.build());
			// An UPDATE that matches no row counts as an error here. A config row must already
			// exist, because this method never inserts one.
			return stmt.executeUpdate(conn) > 0 ? ImmutableList.<String> of() : ImmutableList.of("No file configurations were updated");
		} catch (Exception e) {
			Log.debug(getClass(), e);
			Log.info(getClass(), "Could not update site file config: " + site);
			return ImmutableList.of(e.getMessage());
		}
	}

	public List<String> updateSiteSocketConfig(final ConnectSite site, Connection conn) {
		try {
			StringBuilder sql = new StringBuilder("UPDATE bg_connect_socket_config SET ");
			ImmutableList.Builder<ManagedValue> values = ImmutableList.builder();

			sql.append("ACCOUNT = ?,");
			values.add(ManagedValueFactory.stringVal(site.getSocketAccount()));
			sql.append("WFGROUP = ?,");
			values.add(ManagedValueFactory.stringVal(site.getSocketWfGroup()));
			sql.append("WORKFLOW = ?,");
			values.add(ManagedValueFactory.stringVal(site.getSocketWfName()));
			sql.append("SOCKET_PORT = ?,");
			// SOCKET_PORT is written as an int, but fillConnectSite reads it back as a string.
			values.add(ManagedValueFactory.intVal(site.getSocket_port()));
			sql.append("SOCKET_KEEP_ALIVE = ?,");
			values.add(ManagedValueFactory.boolVal(site.isSocket_keep_alive()));
			sql.append("SOCKET_SYNCHRONOUS = ?,");
			values.add(ManagedValueFactory.boolVal(site.isSocket_synchronous()));
			sql.append("EOD_CHAR = ?,");
			values.add(ManagedValueFactory.stringVal(site.getPersistableEOD()));
			sql.append("TIMEOUT = ?");
			values.add(ManagedValueFactory.longVal(site.getTimeout()));

			sql.append(" WHERE SITE_ID = ?");
			values.add(ManagedValueFactory.longVal(site.getSiteId()));

			ManagedStatement stmt = new ManagedStatement(sql.toString(), values.build());
			// The same rule applies here: the site needs an existing socket config row to update.
			return stmt.executeUpdate(conn) > 0 ? ImmutableList.<String> of() : ImmutableList.of("No socket configurations were updated");
		} catch (Exception e) {
			Log.debug(getClass(), e);
			Log.info(getClass(), "Could not update site socket config: " + site);
			return ImmutableList.of(e.getMessage());
		}
	}

	/**
	 * Returns false both when no row has this id and when the update fails.
	 */
	public boolean updateConnectPublicKey(final long id, final Option<String> publicKey) {
		try {
			return DBPool.with(new ManagedConnection<Boolean>() {
				@Override
				public Boolean process(Connection conn) throws SQLException {
					String sql = "UPDATE bg_connect_sites SET PUBLIC_KEY=? WHERE SITE_ID=?";
					// An absent key is written as NULL, which clears the stored key.
					ImmutableList<ManagedValue> values = ImmutableList.<ManagedValue> builder().add(ManagedValueFactory.stringVal(publicKey.orNull())).add(ManagedValueFactory.longVal(id)).build();
					return new ManagedStatement(sql, values).executeUpdate(conn) > 0;
				}
			});
		} catch (Exception e) {
			Log.info(getClass(), "Could not update site: " + id + ": " + e.getMessage());
			Log.debug(getClass(), e);
			return false;
		}
	}

	/**
	 * @param result must be positioned on a site row
	 */
	protected ConnectSite fillConnectSite(ResultSet result) throws Exception {
		ConnectSite cs = new ConnectSite();
		cs.setSiteId(result.getLong("SITE_ID"));
		cs.setOrgName(result.getString("ORG_NAME"));
		cs.setBranchName(result.getString("BRANCH_NAME"));
		cs.setUrl(result.getString("URL"));
		cs.setConnectionType(result.getString("CONNECTION_TYPE"));
		cs.setUsername(result.getString("USERNAME"));
		cs.setIp_address(result.getString("IP_ADDRESS"));
		cs.setMac_address(result.getString("MAC_ADDRESS"));
		cs.setOsType(result.getString("OS_TYPE"));
		cs.setTimezone(result.getString("TIMEZONE"));
		cs.setStatus(result.getString("STATUS"));

		// socket_site_id and file_site_id are non-null only when the query joined a socket or file
		// config row. Without one, those fields keep their ConnectSite defaults.
		if (result.getObject("socket_site_id") != null) {
			cs.setSocket_port(result.getString("SOCKET_PORT"));
			cs.setSocket_keep_alive(result.getBoolean("SOCKET_KEEP_ALIVE"));
			cs.setSocket_synchronous(result.getBoolean("SOCKET_SYNCHRONOUS"));
			// A null EOD_CHAR falls back to the controller's site default.
			cs.setEod_char(GeneralUtil.getOrElse(result.getString("EOD_CHAR"), BridgeGateController.getSiteDefaultEodChar()));
			cs.setTimeout(result.getLong("TIMEOUT"));
			// The socket and file config tables share the ACCOUNT, WFGROUP and WORKFLOW column
			// names, so these are read through the BCSC and BCFC qualifiers. The query must use
			// those aliases.
			cs.setSocketAccount(result.getString("BCSC.ACCOUNT"));
			cs.setSocketWfGroup(result.getString("BCSC.WFGROUP"));
			cs.setSocketWfName(result.getString("BCSC.WORKFLOW"));
		}

		if (result.getObject("file_site_id") != null) {
			cs.setFileDeliveryScheduleId(result.getString("FILE_DELIVERY_SCHEDULE_ID"));
			cs.setTimeToExecute(result.getString("TIME_TO_EXECUTE"));
			cs.setArchiveLocation(result.getString("ARCHIVE_LOCATION"));
			cs.setDownloadLocation(result.getString("DOWNLOAD_LOCATION"));
			cs.setSourceLocation(result.getString("SOURCE_LOCATION"));
			cs.setSourceMask(result.getString("SOURCE_MASK"));
			cs.setArchiveFlag(result.getBoolean("ARCHIVE_FLAG"));
			cs.setDeleteFlag(result.getBoolean("DELETE_FLAG"));
			cs.setFileAccount(result.getString("BCFC.ACCOUNT"));
			cs.setFileWfGroup(result.getString("BCFC.WFGROUP"));
			cs.setFileWfName(result.getString("BCFC.WORKFLOW"));
		}

		cs.setServerUpTime(result.getLong("SERVICE_UP_TIME"));
		cs.setLastAccessed(result.getTimestamp("LAST_ACCESS_TIME"));
		cs.setCreateDate(result.getTimestamp("CREATION_DATE"));
		cs.setVersion(result.getString("VERSION"));
		cs.setPublicKey(result.getString("PUBLIC_KEY"));

		return cs;
	}

	public ConnectSite getSiteActivity(ConnectSite site, Map<String, String> activityFilters) {

		PreparedStatement stmt = null;
		ResultSet result = null;
		Connection conn = null;

		try {
			conn = DBPool.getConnection();
			StringBuilder query = new StringBuilder();
			query.append("SELECT ");
			query.append("ID, ");
			query.append("SITE_ID, ");
			query.append("TIME, ");
			query.append("LEVEL, ");
			query.append("SOURCE, ");
			query.append("MESSAGE");
			query.append(" FROM ");
			query.append("bg_connect_activity_log");
			query.append(" WHERE SITE_ID = ?");

			// Each date filter is used only when its key is present and non-empty; the text is
			// parsed with the US locale.
			DateTime limitStartDT = activityFilters.get("startdate") != null && !activityFilters.get("startdate").isEmpty() ? new DateTime(DateUtil.convertDateTime(activityFilters.get("startdate"),
					Locale.US)) : null;
			DateTime limitEndDT = activityFilters.get("enddate") != null && !activityFilters.get("enddate").isEmpty() ? new DateTime(DateUtil.convertDateTime(activityFilters.get("enddate"), Locale.US))
					: null;
			if ((limitStartDT != null) || (limitEndDT != null)) {
				if ((limitStartDT == null) && (limitEndDT != null)) {
					query.append(" AND TIME < ?");
				} else {
					query.append(" AND TIME BETWEEN ? AND ?");
				}
			}

			String activityLevel = activityFilters.get("activityLevel");
			String activitySource = activityFilters.get("activitySource");
			String activityMessageFilter = activityFilters.get("activityMessageFilter");

			if ((activityLevel != null) && (!activityLevel.isEmpty())) {
				query.append(" AND LEVEL = ?");
			}
			if ((activitySource != null) && (!activitySource.isEmpty())) {
				query.append(" AND SOURCE = ?");
			}
			if ((activityMessageFilter != null) && (!activityMessageFilter.isEmpty())) {
				query.append(" AND MESSAGE like ?");
			}
			// Newest entries come first.
			query.append(" ORDER BY TIME DESC ");
			Log.debug(getClass(), query.toString());

			stmt = conn.prepareStatement(query.toString());
			// Parameter indexes are 1-based. SITE_ID is always the first parameter, and each
			// filter that is present takes the next index.
			int idx = 1;
			stmt.setLong(idx, site.getSiteId());

			// Binding must mirror the WHERE clause built above: same conditions, same order. If
			// only an end date is given, one value is bound; if a start date is given, two are
			// bound, even when the end date is missing.
			if ((limitStartDT != null) || (limitEndDT != null)) {
				if ((limitStartDT == null) && (limitEndDT != null)) {
					String eDtStr = DateUtil.formatDate(limitEndDT.toDate(), "yyyy-MM-dd HH:mm:ss");
					idx++;
					stmt.setString(idx, eDtStr);
				} else {
					// open-ended range runs up to now
					if (limitEndDT == null) {
						limitEndDT = new DateTime();
					}
					String sDtStr = DateUtil.formatDate(limitStartDT.toDate(), "yyyy-MM-dd HH:mm:ss");
					String eDtStr = DateUtil.formatDate(limitEndDT.toDate(), "yyyy-MM-dd HH:mm:ss");
					idx++;
					stmt.setString(idx, sDtStr);
					idx++;
					stmt.setString(idx, eDtStr);
				}
			}
			if ((activityLevel != null) && (!activityLevel.isEmpty())) {
				idx++;
				stmt.setString(idx, activityLevel);
			}
			if ((activitySource != null) && (!activitySource.isEmpty())) {
				idx++;
				stmt.setString(idx, activitySource);
			}
			if ((activityMessageFilter != null) && (!activityMessageFilter.isEmpty())) {
				idx++;
				// The message filter is wrapped in % on both sides, so it matches anywhere in
				// MESSAGE. Any % or _ in the filter text acts as a wildcard too.
				stmt.setString(idx, "%" + activityMessageFilter + "%");
			}

			result = stmt.executeQuery();
			// Activities are appended to the site passed in, so calling this twice on the same
			// object adds the rows twice.
			while (result.next()) {
				ConnectActivity connectActivity = new ConnectActivity();
				connectActivity.setID(result.getLong("ID"));
				connectActivity.setSiteID(result.getLong("SITE_ID"));
				connectActivity.setLevel(result.getString("LEVEL"));
				connectActivity.setSource(result.getString("SOURCE"));
				connectActivity.setMessage(result.getString("MESSAGE"));
				connectActivity.setTime(result.getTimestamp("TIME"));
				site.addConnectActivity(connectActivity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDBObjects(result, stmt, conn);
		}
		return site;
	}

	public ConnectActivity getTodaysActivity(ConnectSite site) {
		ConnectActivity todaysActivity = null;
		PreparedStatement stmt = null;
		ResultSet result = null;
		Connection conn = null;

		try {
			conn = DBPool.getConnection();
			StringBuilder query = new StringBuilder();
			query.append("SELECT ");
			query.append("ID, ");
			query.append("SITE_ID, ");
			query.append("TIME, ");
			query.append("LEVEL, ");
			query.append("SOURCE, ");
			query.append("MESSAGE");
			query.append(" FROM ");
			query.append("bg_connect_activity_log");
			query.append(" WHERE SITE_ID = ?");
			query.append(" AND TIME BETWEEN ? AND ?");
			Log.debug(getClass(), query.toString());

			stmt = conn.prepareStatement(query.toString());
			stmt.setLong(1, site.getSiteId());

			// The window runs from 23:59:59 yesterday to 00:00:00 tomorrow, in the JVM default
			// time zone. For example, run at 2024-05-10 14:00, it covers 2024-05-09 23:59:59 to
			// 2024-05-11 00:00:00. BETWEEN is inclusive, so both edge instants are included.
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DAY_OF_MONTH, -1);
			String sDtStr = DateUtil.formatDate(c.getTime(), "yyyy-MM-dd") + " 23:59:59"; // yesterday EOD
			// Adding 2 starts from the day already moved back by one, so the end lands on
			// tomorrow.
			c.add(Calendar.DAY_OF_MONTH, 2);
			String eDtStr = DateUtil.formatDate(c.getTime(), "yyyy-MM-dd") + " 00:00:00"; // tomorrow
			// start-of-day
			stmt.setString(2, sDtStr);
			stmt.setString(3, eDtStr);

			result = stmt.executeQuery();
			// Every row overwrites the previous one, so the last row returned wins. The query has
			// no ORDER BY, so which row that is depends on the database. If there are no rows,
			// this returns null.
			while (result.next()) {
				todaysActivity = new ConnectActivity();
				todaysActivity.setID(result.getLong("ID"));
				todaysActivity.setSiteID(result.getLong("SITE_ID"));
				todaysActivity.setLevel(result.getString("LEVEL"));
				todaysActivity.setSource(result.getString("SOURCE"));
				todaysActivity.setMessage(result.getString("MESSAGE"));
				todaysActivity.setTime(result.getTimestamp("TIME"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDBObjects(result, stmt, conn);
		}
		return todaysActivity;
	}

	public ConnectSite getSiteStats(ConnectSite site) {
		return getSiteStats(site, null, null);
	}

    /**
     * The same site object passed in is always returned, enriched with its stats.
     */
    public ConnectSite getSiteStats(ConnectSite site, String startDtStr, String endDtStr) {
        PreparedStatement stmt = null;
        ResultSet result = null;
        Connection conn = null;

        try {
            conn = DBPool.getConnection();

            // The clauses appended here and the binds below must follow the same branches.
            // Placeholder 1 is always the site id, and dates start at index 2.
            StringBuilder query = new StringBuilder();
            query.append("SELECT ID, SITE_ID, PROTOCOL, BYTES, MESSAGES, BG_TIMESTAMP FROM bg_connect_stats WHERE SITE_ID = ?");

            Date startDate = DateUtil.convertDateMMDDYYYY(startDtStr);
            // Either bound may be absent. With neither, all rows for the site are returned.
            if (startDtStr != null && !startDtStr.isEmpty()) {
                startDate = DateUtil.convertDateMMDDYYYY(startDtStr);
            }
            Date endDate = null;
            if (endDtStr != null && !endDtStr.isEmpty()) {
                endDate = DateUtil.convertDateMMDDYYYY(endDtStr);
            }
			if (startDate != null || endDate != null) {
				if (startDate != null && endDate == null) {
					query.append(" AND BG_TIMESTAMP BETWEEN ? AND ?");
					// Start date only: the end date defaults to today
				}
				else if (startDate == null && endDate != null) {
					query.append(" AND BG_TIMESTAMP < ?");
				}
				else {
					query.append(" AND BG_TIMESTAMP BETWEEN ? AND ?");
				}
			}
            query.append(" ORDER BY BG_TIMESTAMP DESC ");

            // Only the SQL text is logged; the bound values are not.
            Log.debug(this.getClass(), query.toString());

            stmt = conn.prepareStatement(query.toString());
            stmt.setLong(1, site.getSiteId());
			// Dates are bound as strings with a time appended. The start gets 00:00:00 and the end
			// gets 23:59:59 so that both days are covered in full. For example, 01/05 to 01/07
			// spans 01/05 00:00:00 to 01/07 23:59:59.
			if (startDate != null || endDate != null) {
				if (startDate != null && endDate == null) {
					// Start date only: the end date defaults to today
					endDate = new Date();

					StringBuilder sb = addDate(new StringBuilder(), startDate, true, "", " 00:00:00");
					stmt.setString(2, sb.toString());
					sb = addDate(new StringBuilder(), endDate, true, "", " 23:59:59");
					stmt.setString(3, sb.toString());
				}
				else if (startDate == null && endDate != null) {
					StringBuilder sb = addDate(new StringBuilder(), endDate, true, "", " 23:59:59");
					stmt.setString(2, sb.toString());
				}
				else {
					StringBuilder sb = addDate(new StringBuilder(), startDate, true, "", " 00:00:00");
					stmt.setString(2, sb.toString());
					sb = addDate(new StringBuilder(), endDate, true, "", " 23:59:59");
					stmt.setString(3, sb.toString());
				}
			}

            // Rows are appended to the site's existing stats; nothing is cleared first.
            result = stmt.executeQuery();
            while (result.next()) {
                ConnectSiteStats stats = new ConnectSiteStats();
                stats.setID(result.getLong("ID"));
                stats.setSiteID(result.getLong("SITE_ID"));
                stats.setBytes(result.getLong("BYTES"));
                stats.setMessages(result.getLong("MESSAGES"));
                stats.setBgTimestamp(result.getTimestamp("BG_TIMESTAMP"));
                stats.setProtocol(result.getString("PROTOCOL"));

                site.addConnectSiteStats(stats);
            }


        } catch (Exception e) {
            // Errors are only printed. The site is still returned, holding whatever rows were read
            // before the failure.
            e.printStackTrace();
        } finally {
            closeDBObjects(result, stmt, conn);
        }

        return site;
    }

    public Map<String, ConnectSiteStats> getTodaysStats(final ConnectSite site) {
        try {
            return DBPool.with(new ManagedConnection<Map<String, ConnectSiteStats>>() {
                @Override
                public Map<String, ConnectSiteStats> process(Connection conn) throws SQLException {
                    // CURDATE() is midnight on the database server's clock, not the JVM's.
                    ManagedStatement query = new ManagedStatement("SELECT ID, SITE_ID, BYTES, MESSAGES, BG_TIMESTAMP, PROTOCOL FROM bg_connect_stats WHERE SITE_ID = ? AND BG_TIMESTAMP >= CURDATE() GROUP BY PROTOCOL",
                            ImmutableList.of(ManagedValueFactory.longVal(site.getSiteId())));

                    return query.executeQuery(conn, new ManagedResultSet<Map<String, ConnectSiteStats>>() {
                        @SuppressWarnings("boxing")
                        @Override
                        public Map<String, ConnectSiteStats> process(ResultSet rs) throws SQLException {
                            // Keys are protocols in lower case. A later row with the same protocol
                            // replaces an earlier one in the map.
                            Map<String, ConnectSiteStats> stats = new HashMap<>();
                            while (rs.next()) {

                                ConnectSiteStats stat = new ConnectSiteStats(site.getSiteId(), rs.getLong("BYTES"), rs.getLong("MESSAGES"), rs.getTimestamp("BG_TIMESTAMP"), rs.getString("PROTOCOL"));
                                stat.setID(rs.getLong("ID"));
                                stats.put(rs.getString("PROTOCOL").toLowerCase(), stat);
                            }
                            return stats;
                        }
                    });
                }
            });
        } catch (Exception e) {
            Log.info(this.getClass(), "Could not read today's site statistics: " + e.getMessage());
            Log.debug(this.getClass(), e);
            // An empty map is returned both on failure and when there are no rows today, so
            // callers cannot tell the two apart.
            return new HashMap<>();
        }
    }

    public ConnectSiteStats getLastStats(final ConnectSite site) {
        try {
            return DBPool.with(new ManagedConnection<ConnectSiteStats>() {
                @Override
                public ConnectSiteStats process(Connection conn) throws SQLException {
                    // Only rows from today on are considered.
                    ManagedStatement query = new ManagedStatement("SELECT ID, SITE_ID, BYTES, MESSAGES, BG_TIMESTAMP, PROTOCOL FROM bg_connect_stats WHERE SITE_ID = ? AND BG_TIMESTAMP >= CURDATE() ORDER BY BG_TIMESTAMP",
                            ImmutableList.of(ManagedValueFactory.longVal(site.getSiteId())));

                    return query.executeQuery(conn, new ManagedResultSet<ConnectSiteStats>() {
                        @SuppressWarnings("boxing")
                        @Override
                        public ConnectSiteStats process(ResultSet rs) throws SQLException {
                            ConnectSiteStats stat = null;
                            if (rs.next()) {
                                stat = new ConnectSiteStats(site.getSiteId(), rs.getLong("BYTES"), rs.getLong("MESSAGES"), rs.getTimestamp("BG_TIMESTAMP"), rs.getString("PROTOCOL"));
                                stat.setID(rs.getLong("ID"));
                            }
                            // Null when the site has no rows today.
                            return stat;
                        }
                    });
                }
            });
        } catch (Exception e) {
            Log.info(this.getClass(), "Could not read last site statistics: " + e.getMessage());
            Log.debug(this.getClass(), e);
            // Null also on failure, which callers see the same way as no rows.
            return null;
        }
    }

    public boolean insertStats(ConnectSiteStats stats) {
        boolean success = true;
        Connection conn = null;
        PreparedStatement stmt = null;

        try {
            // builds a field list only; no statement is run here
            DBPool.with(new ManagedConnection<Boolean>() {
                @Override
                public Boolean process(Connection conn) throws SQLException {
                    com.google.common.collect.ImmutableList.Builder<String> fields = ImmutableList.builder();
                    ImmutableList.builder();

                    fields.add("PROTOCOL");


                    return false;
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {
            conn = DBPool.getConnection();

            StringBuilder query = new StringBuilder();
            // BG_TIMESTAMP is written as the current time. Any timestamp held in stats is ignored.
            query.append("INSERT INTO bg_connect_stats (SITE_ID, BYTES, MESSAGES, BG_TIMESTAMP, PROTOCOL) VALUES (?, ?, ?, ?, ?)");

            Log.debug(this.getClass(), query.toString());

            stmt = conn.prepareStatement(query.toString());

            stmt.setLong(1, stats.getSiteID());
            stmt.setLong(2, stats.getBytes());
            stmt.setLong(3, stats.getMessages());
            stmt.setTimestamp(4, new Timestamp(Calendar.getInstance().getTimeInMillis()));
            stmt.setString(5, stats.getProtocol());

            stmt.executeUpdate();
        } catch (Exception e) {
            success = false;
            e.printStackTrace();
        } finally {
            closeDBObjects(null, stmt, conn);
        }

        // False only when an exception was thrown.
        return success;
    }

    public boolean updateStats(ConnectSiteStats stats) {
        boolean success = true;
        Connection conn = null;
        PreparedStatement stmt = null;

        try {
            conn = DBPool.getConnection();

            StringBuilder query = new StringBuilder();
            // The row must match both the site and the id. A mismatch updates nothing, yet the
            // method still returns true.
            query.append("UPDATE bg_connect_stats SET BYTES = ?, MESSAGES = ?, BG_TIMESTAMP= ?, PROTOCOL  = ? WHERE SITE_ID = ? AND ID = ?");

            Log.debug(this.getClass(), query.toString());

            stmt = conn.prepareStatement(query.toString());
            stmt.setLong(1, stats.getBytes());
            stmt.setLong(2, stats.getMessages());
            // The timestamp is refreshed to now on every update.
            stmt.setTimestamp(3, new Timestamp(Calendar.getInstance().getTimeInMillis()));
            stmt.setString(4, stats.getProtocol());
            stmt.setLong(5, stats.getSiteID());
            stmt.setLong(6, stats.getID());

            stmt.executeUpdate();
        } catch (Exception e) {
            success = false;
            e.printStackTrace();
        } finally {
            closeDBObjects(null, stmt, conn);
        }

        return success;
    }

    public Tuple2<List<FirewallRule>, List<FirewallRule>> createFireWallRules(final List<FirewallRule> newRules) throws Exception {
        try {
            return DBPool.with(new ManagedConnection<Tuple2<List<FirewallRule>, List<FirewallRule>>>() {
                @Override
                public Tuple2<List<FirewallRule>, List<FirewallRule>> process(Connection conn) {
                    List<FirewallRule> addedFwr = new ArrayList<>(1);
                    List<FirewallRule> dupeFwr = new ArrayList<>(1);

                    ManagedStatement mstmt = null;
                    FirewallRule newFwr = null;
                    // Each rule is handled on its own. An exception is logged at debug level and
                    // the loop moves on, so one bad rule does not stop the rest.
                    for (FirewallRule fwr : newRules) {
                        try {

                            // check for an existing rule with the same ip address, port and protocol
                            newFwr = null;
                            try {
                                // Description and tag are passed as null, so this check ignores
                                // them. Two rules count as duplicates on ip address, port and
                                // protocol alone.
                                newFwr = getFirewallRuleBy(fwr.getIpaddress(), fwr.getPort(), fwr.getProtocol(), null, null);
                                if (newFwr != null) {
                                    dupeFwr.add(newFwr);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            if (newFwr == null) {
                                mstmt = new ManagedStatement("INSERT INTO bg_firewall_rules (IPADDRESS, PORT, PROTOCOL, DESCRIPTION, TAG, LAST_MODIFIED_BY) VALUES (?, ?, ?, ?, ?, ?)",
                                        ImmutableList.of(
                                                ManagedValueFactory.stringVal(fwr.getIpaddress()),
                                                ManagedValueFactory.stringVal(fwr.getPort()),
                                                ManagedValueFactory.stringVal(fwr.getProtocol()),
                                                ManagedValueFactory.stringVal(fwr.getDescription()),
                                                ManagedValueFactory.stringVal(fwr.getTag()),
                                                ManagedValueFactory.stringVal(fwr.getLastModifiedBy())
                                        ));

                                if (mstmt != null) {
                                    mstmt.executeUpdate(conn);
                                }



                                // get the inserted rule
                                try {
                                    // The re-read also filters on description and tag to find the
                                    // row just written. It runs through getFirewallRuleBy, which
                                    // opens its own pooled connection rather than using conn.
                                    newFwr = getFirewallRuleBy(fwr.getIpaddress(), fwr.getPort(), fwr.getProtocol(), fwr.getDescription(), fwr.getTag());
                                    if (newFwr != null) {
                                        addedFwr.add(newFwr);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            Log.debug(this.getClass(), e);
                        }
                    }
                    // The first list holds rules that were inserted and read back; the second
                    // holds the rules that already existed. A rule whose insert succeeded but
                    // whose re-read failed appears in neither list.
                    return new Tuple2<>(addedFwr, dupeFwr);
                }
            });
        } catch (Exception e) {
            Log.info(this.getClass(), "Could not create firewall rules: " + e.getMessage());
            Log.debug(this.getClass(), e);
            // Null here means the connection step itself failed, not that no rules were added.
            return null;
        }

    }

    /**
     * The rule is read before deletion so that the caller gets back its contents. When no rule has
     * that id, nothing is deleted and success stays false.
     */
    public Tuple2<FirewallRule, Boolean> deleteFireWallRule(String ruleId) {
        FirewallRule fwr = null;
        Boolean success = false;

        try {
            fwr = getFirewallRuleById(ruleId);
            if (fwr != null) {
                success = deleteFirewallRuleById(ruleId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new Tuple2<>(fwr, success);
    }

    /**
     * True means the statement ran without error, even if no row had that id. False means it
     * failed.
     */
    public Boolean deleteFirewallRuleById(final String ruleId) {
        try {
            return DBPool.with(new ManagedConnection<Boolean>() {
                @Override
                public Boolean process(Connection conn) throws SQLException {
                    // The id arrives as a string but is bound as a long value.
                    ManagedStatement delete = new ManagedStatement("DELETE FROM bg_firewall_rules WHERE ID=?",
                            ImmutableList.of(ManagedValueFactory.longVal(ruleId)));
                    delete.executeUpdate(conn);
                    return Boolean.valueOf(true);
                }
            });
        } catch (Exception e) {
            Log.info(this.getClass(), "Could not delete firewall rule: " + e.getMessage());
            Log.debug(this.getClass(), e);
            return Boolean.valueOf(false);
        }
    }

    public FirewallRule getFirewallRuleBy(final String ipAddrress, final String port, final String protocol, final String description, final String tag) {
        try {
            return DBPool.with(new ManagedConnection<FirewallRule>() {
                @Override
                public FirewallRule process(Connection conn) throws SQLException {
                    // base query; a condition applies for each given value
                    String sql = "SELECT IPADDRESS, PORT, PROTOCOL, DESCRIPTION, TAG, BG_TIMESTAMP, ID, LAST_MODIFIED_BY FROM bg_firewall_rules "
                            + "WHERE (? = '' OR IPADDRESS = ?) "
                            + "AND (? = '' OR PORT = ?) "
                            + "AND (? = '' OR PROTOCOL = ?) "
                            + "AND (? = '' OR DESCRIPTION = ?) "
                            + "AND (? = '' OR TAG = ?) ";

                    // Nulls become "" so that a missing argument turns its filter off. Binding a
                    // null would compare against NULL, which matches nothing.
                    String ipVal = orEmpty(ipAddrress);
                    String portVal = orEmpty(port);
                    String protocolVal = orEmpty(protocol);
                    String descriptionVal = orEmpty(description);
                    String tagVal = orEmpty(tag);

                    // The values must stay in the same pairwise order as the placeholders (ip, ip,
                    // port, port, protocol, protocol, description, description, tag, tag).
                    // Reordering them silently compares the wrong columns.
                    ManagedStatement query = new ManagedStatement(sql,
                            ImmutableList.of(
                                    ManagedValueFactory.stringVal(ipVal),
                                    ManagedValueFactory.stringVal(ipVal),
                                    ManagedValueFactory.stringVal(portVal),
                                    ManagedValueFactory.stringVal(portVal),
                                    ManagedValueFactory.stringVal(protocolVal),
                                    ManagedValueFactory.stringVal(protocolVal),
                                    ManagedValueFactory.stringVal(descriptionVal),
                                    ManagedValueFactory.stringVal(descriptionVal),
                                    ManagedValueFactory.stringVal(tagVal),
                                    ManagedValueFactory.stringVal(tagVal)
                            ));

                    return query.executeQuery(conn, new ManagedResultSet<FirewallRule>() {
                        @Override
                        public FirewallRule process(ResultSet rs) throws SQLException {
                            FirewallRule rule = null;
                            // Only the first matching row is read. With several matches and no
                            // ORDER BY, which row comes back depends on the database.
                            if (rs.next()) {
                                rule = new FirewallRule(rs.getString("IPADDRESS"), rs.getString("PORT"), rs.getString("PROTOCOL"), rs.getString("DESCRIPTION"), rs.getString("TAG"), rs.getTimestamp("BG_TIMESTAMP"), rs.getString("ID"), rs.getString("LAST_MODIFIED_BY"));
                            }
                            // A failed user-name lookup is only printed. The rule is still
                            // returned, without its display name.
                            try {
                                if (rule != null && rule.getLastModifiedBy() != null) {
                                    String s = getUserNameById(rule.getLastModifiedBy());
                                    if (s != null) {
                                        rule.setLastModifiedByStr(s);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return rule;
                        }
                    });
                }
            });
        } catch (Exception e) {
            Log.info(this.getClass(), "Could not read firewall rule: " + e.getMessage());
            Log.debug(this.getClass(), e);
            return null;
        }
    }

    public FirewallRule getFirewallRuleById(final String ruleId) {
        try {
            return DBPool.with(new ManagedConnection<FirewallRule>() {
                @Override
                public FirewallRule process(Connection conn) throws SQLException {
                    // base query; filtered by id when one is given
                    String sql = "SELECT IPADDRESS, PORT, PROTOCOL, DESCRIPTION, TAG,BG_TIMESTAMP, ID, LAST_MODIFIED_BY FROM bg_firewall_rules "
                            + "WHERE (? = '' OR ID = ?)";

                    String idVal = orEmpty(ruleId);

                    ManagedStatement query = new ManagedStatement(sql,
                            ImmutableList.of(
                                    ManagedValueFactory.stringVal(idVal),
                                    ManagedValueFactory.stringVal(idVal)
                            ));

                    return query.executeQuery(conn, new ManagedResultSet<FirewallRule>() {
                        @Override
                        public FirewallRule process(ResultSet rs) throws SQLException {
                            FirewallRule rule = null;
                            if (rs.next()) {
                                rule = new FirewallRule(rs.getString("IPADDRESS"), rs.getString("PORT"), rs.getString("PROTOCOL"), rs.getString("DESCRIPTION"), rs.getString("TAG"), rs.getTimestamp("BG_TIMESTAMP"), rs.getString("ID"), rs.getString("LAST_MODIFIED_BY"));
                            }
                            try {
                                if (rule != null && rule.getLastModifiedBy() != null) {
                                    String s = getUserNameById(rule.getLastModifiedBy());
                                    if (s != null) {
                                        rule.setLastModifiedByStr(s);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return rule;
                        }
                    });
                }
            });
        } catch (Exception e) {
            Log.info(this.getClass(), "Could not read firewall rule: " + e.getMessage());
            Log.debug(this.getClass(), e);
            return null;
        }
    }

    /**
     * The two lists are read over separate connections. If either read fails, both come back
     * empty.
     */
    public Tuple2<List<String>, List<String>> getFirewallLogFilters() {
        List<String> hostIps = new ArrayList<>();
        List<String> ports = new ArrayList<>();
        try {
            hostIps = DBPool.with(new ManagedConnection<List<String>>() {
                @Override
                public List<String> process(Connection conn) throws SQLException {
                    String sql = "SELECT DISTINCT HOST_IP FROM bg_firewall_log";
                    ManagedStatement query = new ManagedStatement(sql);
                    return query.executeQuery(conn, new ManagedResultSet<List<String>>() {
                        @Override
                        public List<String> process(ResultSet rs) throws SQLException {
                            List<String> l = new ArrayList<>();
                            while (rs.next()) {
                                l.add(rs.getString("HOST_IP"));
                            }
                            return l;
                        }
                    });
                }
            });
            ports = DBPool.with(new ManagedConnection<List<String>>() {
                @Override
                public List<String> process(Connection conn) throws SQLException {
                    String sql = "SELECT DISTINCT PORT FROM bg_firewall_log";
                    ManagedStatement query = new ManagedStatement(sql);
                    return query.executeQuery(conn, new ManagedResultSet<List<String>>() {
                        @Override
                        public List<String> process(ResultSet rs) throws SQLException {
                            List<String> l = new ArrayList<>();
                            while (rs.next()) {
                                l.add(rs.getString("PORT"));
                            }
                            return l;
                        }
                    });
                }
            });
        } catch (Exception e) {
            Log.info(this.getClass(), "Could not read firewall rules: " + e.getMessage());
            Log.debug(this.getClass(), e);
            hostIps = new ArrayList<>();
            ports = new ArrayList<>();
        }

        return new Tuple2<>(hostIps, ports);
    }

    public List<FirewallStats> getFirewallLogs(final String hostIP, final String port, final String messageContains) {
        try {
            return DBPool.with(new ManagedConnection<List<FirewallStats>>() {
                @Override
                public List<FirewallStats> process(Connection conn) throws SQLException {
                    String sql = "SELECT HOSTNAME, HOST_IP, STATUS, MESSAGES, PORT,BG_TIMESTAMP FROM bg_firewall_log ";
                    String where = " WHERE (? = '' OR HOST_IP LIKE ?)"
                            + " AND (? = '' OR PORT = ?)"
                            + " AND (? = '' OR MESSAGES LIKE ?)";
                    // Newest entries come first.
                    sql += where + " ORDER BY BG_TIMESTAMP DESC";

                    String hostVal = orEmpty(hostIP);
                    String portVal = orEmpty(port);
                    String messageVal = orEmpty(messageContains);

                    ManagedStatement query = new ManagedStatement(sql,
                            ImmutableList.of(
                                    ManagedValueFactory.stringVal(hostVal),
                                    ManagedValueFactory.stringVal("%" + hostVal + "%"),
                                    ManagedValueFactory.stringVal(portVal),
                                    ManagedValueFactory.stringVal(portVal),
                                    ManagedValueFactory.stringVal(messageVal),
                                    ManagedValueFactory.stringVal("%" + messageVal + "%")
                            ));

                    return query.executeQuery(conn, new ManagedResultSet<List<FirewallStats>>() {
                        @Override
                        public List<FirewallStats> process(ResultSet rs) throws SQLException {
                            List<FirewallStats> firewallStats = new ArrayList<>();
                            while (rs.next()) {
                                FirewallStats stat = new FirewallStats(rs.getString("HOSTNAME"), rs.getString("HOST_IP"), rs.getString("STATUS"), rs.getString("MESSAGES"), rs.getString("PORT"), rs.getTimestamp("BG_TIMESTAMP"));
                                firewallStats.add(stat);
                            }
                            return firewallStats;
                        }
                    });

                }
            });
        } catch (Exception e) {
            Log.info(this.getClass(), "Could not read firewall rules: " + e.getMessage());
            Log.debug(this.getClass(), e);
            return null;
        }
    }

    /**
     * Maps null to "" so that the "? = ''" filters treat a missing value as no filter.
     */
    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

	/**
	 * Insert new Firewall log
	 * 
	 * @param stats
	 * @return
	 */
	public boolean insertFirewallLog(FirewallStats stats) {
		// Returns false on any exception; the timestamp comes from the database's now() rather
		// than the caller's clock.
		boolean success = true;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int idx = 1;

		try {

			conn = DBPool.getConnection();

			StringBuilder query = new StringBuilder();
			query.append(
					"INSERT INTO bg_firewall_log (HOSTNAME, HOST_IP, STATUS, MESSAGES, PORT,BG_TIMESTAMP) VALUES (?, ?, ?, ?, ?, now())");

			Log.debug(getClass(), query.toString());

			stmt = conn.prepareStatement(query.toString());

			stmt.setString(idx++, stats.getHostName());
			stmt.setString(idx++, stats.getHostIp());
			stmt.setString(idx++, stats.getStatus());
			stmt.setString(idx++, stats.getMessages());
			stmt.setString(idx++, stats.getPort());

			stmt.executeUpdate();

		} catch (Exception e) {
			success = false;
			e.printStackTrace();
		} finally {
			closeDBObjects(rs, stmt, conn);
		}

		return success;
	}

	/**
	 * Get Firewall Rules List
	 * 
	 * @return
	 */
	public HashMap<String, FirewallRule> getFirewallRules(String port) {
		try {

			return DBPool.with(new ManagedConnection<HashMap<String, FirewallRule>>() {

				public HashMap<String, FirewallRule> process(Connection conn) throws SQLException {

					String sql = "SELECT IPADDRESS, PORT, PROTOCOL, DESCRIPTION, TAG,BG_TIMESTAMP, ID, LAST_MODIFIED_BY FROM bg_firewall_rules ";
					ImmutableList.Builder<ManagedValue> params = ImmutableList.builder();
					// A null or empty port returns all rules.
					if (port != null && port.length() > 0) {
						sql += "WHERE PORT = ?";
						params.add(ManagedValueFactory.stringVal(port));
					}

					ManagedStatement query = new ManagedStatement(sql, params.build());

					// Caches user names by id for this query only, so each distinct
					// LAST_MODIFIED_BY is looked up once; ids whose lookup returns null are not
					// cached and are looked up again.
					final Map<String, String> users = new HashMap<String, String>(1);

					return query.executeQuery(conn, new ManagedResultSet<HashMap<String, FirewallRule>>() {

						public HashMap<String, FirewallRule> process(ResultSet rs) throws SQLException {
							FirewallRule rule = null;
							// Create HashMap to hold the rules keyed by IP address
							HashMap<String, FirewallRule> rules = new HashMap<String, FirewallRule>();

							// Process the list of rules
							while (rs.next()) {

								rule = new FirewallRule(rs.getString("IPADDRESS"), rs.getString("PORT"),
										rs.getString("PROTOCOL"), rs.getString("DESCRIPTION"), rs.getString("TAG"),
										rs.getTimestamp("BG_TIMESTAMP"), rs.getString("ID"),
										rs.getString("LAST_MODIFIED_BY"));

								// A failed user-name lookup is only printed; the rule is still
								// returned, without the name.
								try {

									if (rule != null && rule.getLastModifiedBy() != null
											&& !rule.getLastModifiedBy().isEmpty()) {
										if (users.get(rule.getLastModifiedBy()) != null) {
											rule.setLastModifiedByStr(users.get(rule.getLastModifiedBy()));
										} else {
											String s = getUserNameById(rule.getLastModifiedBy());
											if (s != null) {
												rule.setLastModifiedByStr(s);
												users.put(rule.getLastModifiedBy(), s);
											}
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

								// Rules are keyed by IP address, so when two rows share an address
								// the later row replaces the earlier one.
								rules.put(rule.getIpaddress(), rule);
							}

							return rules;
						}
					});

				}
			});
		} catch (Exception e) {
			// On any failure this returns null rather than an empty map, so callers must check for
			// null.
			Log.info(getClass(), "Could not read firewall rules: " + e.getMessage());
			Log.debug(getClass(), e);
			return null;
		}
	}

	/**
	 * Get Firewall Rules List
	 *
	 * @param ipAddress
	 * @param port
	 * @param limit
	 * @return
	 */
	public List<FirewallRule> getFirewallRules(String ipAddress, String port, String limit) {
		try {

			return DBPool.with(new ManagedConnection<List<FirewallRule>>() {

				public List<FirewallRule> process(Connection conn) throws SQLException {

					String sql = "SELECT IPADDRESS, PORT, PROTOCOL, DESCRIPTION, TAG,BG_TIMESTAMP, ID, LAST_MODIFIED_BY FROM bg_firewall_rules ";
					ImmutableList.Builder<ManagedValue> params = ImmutableList.builder();
					if (port != null && port.length() > 0) {

						// Each filter adds WHERE if none is present yet and AND otherwise, so port
						// and IP can be used alone or together.
						if (!sql.contains(" WHERE ")) sql += "WHERE ";
						else sql += "AND ";

						sql += "PORT = ? ";
						params.add(ManagedValueFactory.stringVal(port));
					}
					if (ipAddress != null && ipAddress.length() > 0) {

						if (!sql.contains(" WHERE ")) sql += "WHERE ";
						else sql += "AND ";

						sql += "IPADDRESS LIKE ?";
						// The IP filter matches any address containing the given text, not only an
						// exact match.
						params.add(ManagedValueFactory.stringVal("%" + ipAddress + "%"));
					}

					sql += " ORDER BY BG_TIMESTAMP DESC";

					// The row limit is the smaller of the configured search limit and the caller's
					// value; a non-numeric or empty limit keeps the configured one. For example, a
					// configured 500 and a limit of "50" gives LIMIT 50, while "900" still gives
					// LIMIT 500.
					int bgLimit = BridgeGateController.firewallRuleSearchLimit;
					if (!TextUtil.isIntegralNumeric(limit)) {
						// keep the default limit
					} else {
						int portalLimit = Integer.parseInt(limit);
						if (portalLimit < bgLimit) {
							bgLimit = portalLimit;
						}
					}

					// bgLimit is always an int here, so appending it to the SQL text cannot add
					// anything but a number.
					sql += " LIMIT " + bgLimit;

					ManagedStatement query = new ManagedStatement(sql, params.build());

					final Map<String, String> users = new HashMap<String, String>(1);

					return query.executeQuery(conn, new ManagedResultSet<List<FirewallRule>>() {

						public List<FirewallRule> process(ResultSet rs) throws SQLException {
							FirewallRule rule = null;
							// Create List to hold the rules, newest first
							List<FirewallRule> rules = new ArrayList<FirewallRule>();

							// Process the list of rules
							while (rs.next()) {

								rule = new FirewallRule(rs.getString("IPADDRESS"), rs.getString("PORT"),
										rs.getString("PROTOCOL"), rs.getString("DESCRIPTION"), rs.getString("TAG"),
										rs.getTimestamp("BG_TIMESTAMP"), rs.getString("ID"),
										rs.getString("LAST_MODIFIED_BY"));

								try {

									if (rule != null && rule.getLastModifiedBy() != null
											&& !rule.getLastModifiedBy().isEmpty()) {
										if (users.get(rule.getLastModifiedBy()) != null) {
											rule.setLastModifiedByStr(users.get(rule.getLastModifiedBy()));
										} else {
											String s = getUserNameById(rule.getLastModifiedBy());
											if (s != null) {
												rule.setLastModifiedByStr(s);
												users.put(rule.getLastModifiedBy(), s);
											}
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

								// Rows are kept in query order, newest BG_TIMESTAMP first, and
								// duplicates by IP are kept.
								rules.add(rule);
							}

							return rules;
						}
					});

				}
			});
		} catch (Exception e) {
			Log.info(getClass(), "Could not read firewall rules: " + e.getMessage());
			Log.debug(getClass(), e);
			return null;
		}
	}

	/**
	 * Get Firewall Rules Filters
	 * 
	 * @return
	 */
	public Tuple2<List<String>, List<String>> getFirewallRulesFilters() {
		List<String> ipAddresses = new ArrayList<String>();
		List<String> ports = new ArrayList<String>();

		// Both lists come from separate connections; if either query fails, both are reset to
		// empty, so the two lists are never mixed from a partial read.
		try {

			ipAddresses = DBPool.with(new ManagedConnection<List<String>>() {

				public List<String> process(Connection conn) throws SQLException {

					String sql = "SELECT DISTINCT IPADDRESS FROM bg_firewall_rules";
					
					ManagedStatement query = new ManagedStatement(sql);

					return query.executeQuery(conn, new ManagedResultSet<List<String>>() {

						public List<String> process(ResultSet rs) throws SQLException {

							// Create List to hold the distinct values
							List<String> l = new ArrayList<String>();

							// Process the list of values
							while (rs.next()) {								
								l.add(rs.getString("IPADDRESS"));
							}

							return l;
						}
					});

				}
			});
			
			ports = DBPool.with(new ManagedConnection<List<String>>() {

				public List<String> process(Connection conn) throws SQLException {

					String sql = "SELECT DISTINCT PORT FROM bg_firewall_rules";
					
					ManagedStatement query = new ManagedStatement(sql);

					return query.executeQuery(conn, new ManagedResultSet<List<String>>() {

						public List<String> process(ResultSet rs) throws SQLException {

							// Create List to hold the distinct values
							List<String> l = new ArrayList<String>();

							// Process the list of values
							while (rs.next()) {								
								l.add(rs.getString("PORT"));
							}

							return l;
						}
					});

				}
			});

		} catch (Exception e) {
			Log.info(getClass(), "Could not read firewall rules: " + e.getMessage());
			Log.debug(getClass(), e);
			ipAddresses = new ArrayList<String>();
			ports = new ArrayList<String>();
		}
		
		return new Tuple2<List<String>,List<String>>(ipAddresses,ports);
	}

	/**
	 * Save FireWallRule to bg_firewall_rules.
	 * 
	 * @param aRule
	 *            The FireWallRule to Save.
	 * @throws Exception
	 */
	public void saveFireWallRule(final FirewallRule aRule) throws Exception {
		DBPool.with(new ManagedConnection<Void>() {
			public Void process(Connection conn) {
				// Errors are only logged at debug level and not rethrown, so callers cannot tell
				// whether the update succeeded or whether a row with this ID existed.
				try {
					ManagedStatement mstmt = new ManagedStatement(
							"UPDATE bg_firewall_rules SET IPADDRESS=?, PORT=?, PROTOCOL=?, DESCRIPTION=?, TAG=?, LAST_MODIFIED_BY=?"
									+ " WHERE ID=?",
							ImmutableList.of(ManagedValueFactory.stringVal(aRule.getIpaddress()),
									ManagedValueFactory.stringVal(aRule.getPort()),
									ManagedValueFactory.stringVal(aRule.getProtocol()),
									ManagedValueFactory.stringVal(aRule.getDescription()),
									ManagedValueFactory.stringVal(aRule.getTag()),
									ManagedValueFactory.stringVal(aRule.getLastModifiedBy()),
									ManagedValueFactory.longVal(aRule.getId())));
					mstmt.executeUpdate(conn);
					
				} catch (Exception ex) {
					String err = "An error occurred saving FirewallRule  [" + (aRule != null ? aRule.toString() : "null") + "]: " + ex.getLocalizedMessage();
					Log.debug(this.getClass(), err, ex);
				}
				return null;
			}
		});
	}

	/**
	 * Utility method to grab the rows of tracking for site and add them to an
	 * already existing site object.
	 * 
	 * @param site
	 * @param trackingFilters
	 * @return
	 */
	public ConnectSite fillInConnectSiteTracking(ConnectSite site, Map<String, String> trackingFilters) {
		try {
			List<ConnectSiteTracking> trackingList = getConnectSiteTracking(site, trackingFilters);
			// A null result, meaning the read failed, leaves the site unchanged; it is returned
			// either way.
			if (trackingList != null && !trackingList.isEmpty()) {
				for (ConnectSiteTracking tracking : trackingList) {
					site.addConnectSiteTracking(tracking);
				}
			}
		} catch (Exception ex) {
			String err = "An error occurred getting Tracking for site [" + site.getSiteId() + "]: "
					+ ex.getLocalizedMessage();
			Log.debug(this.getClass(), err, ex);
		}
		return site;
	}
	/**
	 * Utility method to grab site tracking rows for site.
	 *
	 * @param site
	 * @param trackingFilters
	 * @return
	 */
	public List<ConnectSiteTracking> getConnectSiteTracking(final ConnectSite site, final Map<String, String> trackingFilters) {
		try {
			return DBPool.with(BridgeGateController.getInstance().getDbConnectPoolMap(),
					new ManagedConnection<List<ConnectSiteTracking>>() {

						public List<ConnectSiteTracking> process(Connection conn) throws SQLException {

							StringBuilder querySB = new StringBuilder();
							querySB.append("SELECT * FROM " + BridgeGateController.getDbConnectTableName() + " WHERE SITE_ID = ? ");
							// A missing or empty startdate or enddate means that side of the range
							// is not filtered.
							DateTime limitStartDT = (trackingFilters.get("startdate") != null
									&& !trackingFilters.get("startdate").isEmpty()) ?
									new DateTime(DateUtil.convertDateTime(trackingFilters.get("startdate"), Locale.US)) : null;
							DateTime limitEndDT = (trackingFilters.get("enddate") != null
									&& !trackingFilters.get("enddate").isEmpty()) ?
									new DateTime(DateUtil.convertDateTime(trackingFilters.get("enddate"), Locale.US)) : null;
							if (limitStartDT != null || limitEndDT != null) {
								// Only an end date gives a strict upper bound; any start date,
								// with or without an end date, uses BETWEEN and binds two values
								// below.
								if (limitStartDT == null && limitEndDT != null) {
									querySB.append(" AND BG_TIMESTAMP < ?");
								} else {
									querySB.append(" AND BG_TIMESTAMP BETWEEN ? AND ?");
								}
							}
							final String trackingField = trackingFilters.get("trackingField");
							final String trackingMessageFilter = trackingFilters.get("trackingMessageFilter");
							// the field name goes into the SQL text, so only plain column names are accepted
							if (trackingField != null && !trackingField.isEmpty() && trackingField.matches("\\w+")
									&& trackingMessageFilter != null && !trackingMessageFilter.isEmpty()) {
								// trackingField is concatenated into the SQL text, so it is only
								// used when it matches \w+ (letters, digits, underscore); the
								// filter value itself is bound as a parameter.
								querySB.append(" AND " + trackingField + " like ?");
							}
							querySB.append(" ORDER BY BG_TIMESTAMP DESC ");

							ImmutableList.Builder<ManagedValue> builder = ImmutableList.builder();
							builder.add(ManagedValueFactory.longVal(site.getSiteId()));
							// Parameters are added in the same order the placeholders were
							// appended: SITE_ID, then the date range, then the LIKE filter.
							if (limitStartDT != null || limitEndDT != null) {
								String sDtStr = null, eDtStr = null;
								// With only an end date the query uses BG_TIMESTAMP < ?, so a
								// single parameter is bound.
								if (limitStartDT == null && limitEndDT != null) {
									eDtStr = DateUtil.formatDate(limitEndDT.toDate(), "yyyy-MM-dd HH:mm:ss");
									builder.add(ManagedValueFactory.stringVal(eDtStr));
								} else {
									// With a start date and no end date the range runs up to now,
									// so BETWEEN always gets two values.
									if (limitEndDT == null) {
										limitEndDT = new DateTime();
									}
									sDtStr = DateUtil.formatDate(limitStartDT.toDate(), "yyyy-MM-dd HH:mm:ss");
									eDtStr = DateUtil.formatDate(limitEndDT.toDate(), "yyyy-MM-dd HH:mm:ss");
									builder.add(ManagedValueFactory.stringVal(sDtStr));
									builder.add(ManagedValueFactory.stringVal(eDtStr));
								}
							}
							// This condition must stay identical to the one that appended the LIKE
							// clause, or the bound parameters will no longer line up with the
							// placeholders.
							if (trackingField != null && !trackingField.isEmpty() && trackingField.matches("\\w+")
									&& trackingMessageFilter != null && !trackingMessageFilter.isEmpty()) {
								builder.add(ManagedValueFactory.stringVal("%" + trackingMessageFilter + "%"));
							}

							ManagedStatement query = new ManagedStatement(querySB.toString(), builder.build());

							return query.executeQuery(conn, new ManagedResultSet<List<ConnectSiteTracking>>() {

								public List<ConnectSiteTracking> process(ResultSet rs) throws SQLException {

									// Create List to hold our date sorted item list;
									List<ConnectSiteTracking> depots = new ArrayList<ConnectSiteTracking>();

									// Process the list of tracking rows
									while (rs.next()) {

										// Each row becomes a tracking entry carrying every column
										// by its label, read as strings; nulls are kept as null
										// values.
										ConnectSiteTracking depot = new ConnectSiteTracking(site.getSiteId(), rs.getTimestamp("BG_TIMESTAMP"));

										ResultSetMetaData metaData = rs.getMetaData();
										int count = metaData.getColumnCount();
										Map<String, String> dataDepots = new HashMap<String, String>(count);
										for (int i = 1; i <= count; i++) {
											dataDepots.put(metaData.getColumnLabel(i), rs.getString(i));
										}

										depot.setTableData(dataDepots);
										depots.add(depot);
									}

									return depots;
								}
							});

						}
					});
		} catch (Exception e) {
			Log.error(getClass(), "Could not read connect site tracking from table:"+BridgeGateController.getDbConnectTableName()+" , ensure SITE_ID and BG_TIMESTAMP columns exist. \r\nException:" + e.getMessage());
			return null;
		}
	}

	/**
	 * Grab a single row from connect table to use for model data.
	 *
	 * @return
	 */
	public List<ConnectSiteTracking> getConnectSiteTrackingModel() {
		try {
			return DBPool.with(BridgeGateController.getInstance().getDbConnectPoolMap(),
					new ManagedConnection<List<ConnectSiteTracking>>() {

						public List<ConnectSiteTracking> process(Connection conn) throws SQLException {

							// Only one row with a non-null SITE_ID is read, to provide the column
							// set as model data; the list has one element, or none if the table is
							// empty.
							ManagedStatement query = new ManagedStatement("SELECT SITE_ID,BG_TIMESTAMP,TRANS_ID FROM "+BridgeGateController.getDbConnectTableName()+" WHERE SITE_ID IS NOT NULL LIMIT 1");

							return query.executeQuery(conn, new ManagedResultSet<List<ConnectSiteTracking>>() {

								public List<ConnectSiteTracking> process(ResultSet rs) throws SQLException {

									// Create List to hold the model row
									List<ConnectSiteTracking> depots = new ArrayList<ConnectSiteTracking>();

									// Process the list of tracking rows
									while (rs.next()) {

										ConnectSiteTracking depot = new ConnectSiteTracking(rs.getInt("SITE_ID"), rs.getTimestamp("BG_TIMESTAMP"), rs.getLong("TRANS_ID"));

										ResultSetMetaData metaData = rs.getMetaData();
										int count = metaData.getColumnCount();
										Map<String, String> dataDepots = new HashMap<String, String>(count);
										for (int i = 1; i <= count; i++) {
											dataDepots.put(metaData.getColumnLabel(i), rs.getString(i));
										}

										depot.setTableData(dataDepots);
										depots.add(depot);
									}

									return depots;
								}
							});

						}
					});
		} catch (Exception e) {
			Log.error(getClass(), "Could not read connect site tracking from table:"+BridgeGateController.getDbConnectTableName()+" , ensure SITE_ID and BG_TIMESTAMP columns exist. \r\nException:" + e.getMessage());
			return null;
		}
	}

	public void updateActiveRetentionDays(int days) {
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = DBPool.getConnection();

				StringBuilder query = new StringBuilder();
				query.append("UPDATE bg_system_schedules SET active_transaction_retention_days = ? where name = 'Database Backup Transaction Tables'");

				Log.debug(getClass(), query.toString());

				stmt = conn.prepareStatement(query.toString());

				int idx = 1;
				stmt.setInt(idx++, days);

				stmt.executeUpdate();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// There is no result set to close here, so null is passed.
			closeDBObjects(null, stmt, conn);
		}
	}

	public Map updateSystemSchedule(Map<String, Object> model, Schedule schedule) {
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = DBPool.getConnection();

			StringBuilder query = new StringBuilder();
			query.append("UPDATE bg_system_schedules SET enabled = ?, run_time = ?, retention_days = ?, active_transaction_retention_days = ?, historical_transaction_retention_days = ?, min_rows = ?, ");

			String zipPassword = schedule.getZipPassword();
			// A non-empty password is bound as the encrypted string and stored through UNHEX(?),
			// so that value must be hex text; null or empty is stored as is.
			if (zipPassword != null && !zipPassword.isEmpty()) {
				query.append(" zip_password = UNHEX(?) ,");
			} else {
				query.append(" zip_password = ? ,");
			}

			query.append(" interval_qty = ?, interval_unit = ?, day_of_month = ?, day_of_week = ?, week_of_month = ?, month_of_year = ?," +
					" priority = ?, real_time = ?, concurrent = ?, cron_string = ?  WHERE name = ?");

			Log.debug(getClass(), query.toString());

			stmt = conn.prepareStatement(query.toString());

			// Parameters are bound positionally, so this order must match the column order in the
			// UPDATE text exactly.
			int idx = 1;
			// Booleans are stored as 1 or 0.
			stmt.setInt(idx++, (schedule.getEnabled() == true) ? 1 : 0);
			stmt.setString(idx++, schedule.getRunTimeString());
			stmt.setInt(idx++, schedule.getRetentionDays());
			stmt.setInt(idx++, schedule.getActiveTransRetentionDays());
			stmt.setInt(idx++, schedule.getHistoricalTransRetentionDays());
			stmt.setInt(idx++, schedule.getMinRows());

			// This branch must match the one that built the zip_password clause above, since one
			// decides the SQL and the other the bound value.
			if (zipPassword != null && !zipPassword.isEmpty()) {
				stmt.setString(idx++, AES.bridgegate_encrypt(zipPassword));
			} else {
				stmt.setString(idx++, zipPassword);
			}

			stmt.setInt(idx++, schedule.getIntervalQty());
			stmt.setString(idx++, schedule.getIntervalUnit());
			stmt.setInt(idx++, schedule.getDayOfMonth());
			stmt.setInt(idx++, schedule.getDayOfWeek());
			stmt.setInt(idx++, schedule.getWeekOfMonth());
			stmt.setInt(idx++, schedule.getMonthOfYear());
			stmt.setInt(idx++, schedule.getPriority());
			stmt.setInt(idx++, (schedule.isRealTime() == true) ? 1 : 0);
			stmt.setInt(idx++, (schedule.getRunConcurrent() == true) ? 1 : 0);
			stmt.setString(idx++, schedule.getCronExprBuilder().toString());

			// The schedule name is the last placeholder, binding the WHERE clause after all SET
			// columns.
			stmt.setString(idx++, schedule.getKey().getScheduleName());

			stmt.executeUpdate();
			// SUCCESS is put into the caller's model, true after the update runs and false on any
			// exception; the same map is returned.
			model.put("SUCCESS", true);
		} catch (Exception e) {
			model.put("SUCCESS", false);
			e.printStackTrace();
		} finally {
			closeDBObjects(null, stmt, conn);
		}

		return model;
	}

	public List<Schedule> getSystemSchedules() throws Exception {
		Log.debug(getClass()," getSystemSchedules() started.");

		Timer timer = new Timer();
		timer.start();

		List<Schedule> schedules = new ArrayList<Schedule>(1);

		StringBuilder query = new StringBuilder("SELECT `name`, `enabled`, `run_time`, `retention_days`," +
				"`active_transaction_retention_days`, `historical_transaction_retention_days`, `min_rows`, " +
				"HEX(zip_password) as zipPwd, ");
		query.append("`interval_qty`, `interval_unit`, `day_of_month`, `day_of_week`, `week_of_month`, "
				+ "`month_of_year`, `priority`, `real_time`, `concurrent`, `cron_string`");

		query.append(" FROM bg_system_schedules ");

		query.append(" ORDER BY name asc");

		Connection conn = DBPool.getConnection();
		PreparedStatement stmt = conn.prepareStatement(query.toString());
		ResultSet rs = null;
		try {
			Scheduler.getInstance();
			Log.debug(getClass(),query);
			rs = stmt.executeQuery();

			while ( rs.next() ) {
				try {
					Schedule tmpSchedule = new Schedule();
					tmpSchedule.setName(rs.getString("name"));
					tmpSchedule.setAccountName("BridgeGateSystem");
					tmpSchedule.setWfGroup("NONE");
					tmpSchedule.addWorkflow(new WorkflowKey("BridgeGateSystem","NONE","NONE"));

					tmpSchedule.setIntervalQty(rs.getInt("interval_qty"));
					tmpSchedule.setIntervalUnit(rs.getString("interval_unit"));

					tmpSchedule.setRunConcurrent(false);
					tmpSchedule.setDayOfMonth(rs.getInt( "day_of_month" ));
					tmpSchedule.setWeekOfMonth(rs.getInt( "day_of_week" ));
					tmpSchedule.setDayOfWeek(rs.getInt( "week_of_month" ));
					tmpSchedule.setMonthOfYear(rs.getInt( "month_of_year" ));

					String runTimeStr = rs.getString("run_time");
					tmpSchedule.setRunTimeString(runTimeStr);
					if( runTimeStr != null && !runTimeStr.isEmpty() ) {
						try {
							Timestamp time = LegacySchedule.getTimestampFromString(runTimeStr,"HH:mm");
							Calendar cal = Calendar.getInstance();
							cal.setTime(time);
							tmpSchedule.setRunTime(cal);
							tmpSchedule.setTime(cal);
						}
						catch(Exception ex) { Log.error(getClass(),ex); }
					}

					tmpSchedule.setStartDate(null);
					tmpSchedule.setEndDate(null);
					tmpSchedule.setEnabled( rs.getBoolean("enabled") );
					tmpSchedule.setRetentionDays(rs.getInt("retention_days"));
					tmpSchedule.setActiveTransRetentionDays(rs.getInt("active_transaction_retention_days"));
					tmpSchedule.setHistoricalTransRetentionDays(rs.getInt("historical_transaction_retention_days"));
					tmpSchedule.setMinRows(rs.getInt("min_rows"));
					tmpSchedule.setMisfireInstruction(null);
					tmpSchedule.setZipPassword(AES.bridgegate_decrypt(rs.getString("zipPwd")));

					try {
						tmpSchedule.getCronExprBuilder().setToCronString(rs.getString("cron_string"));
					} catch (ParseException e) {}

					tmpSchedule.setSystemSchedule(true);

					schedules.add(tmpSchedule);

				} catch (Exception e) {
					Log.debug(getClass(), "getSystemSchedules() error: ", e);
				}
			}
		} finally {
			closeDBObjects( rs, stmt, conn );
		}

		timer.stop();
		Log.debug(getClass()," getSystemSchedules() Query Execution Time: " + timer.getTime() + " seconds.");

		return schedules;
	}

	public void saveAS2ServerStatRecords( AS2Stats stats ) {

		if( stats == null )
			return;

		Connection conn = null;
		PreparedStatement stmt = null;
		Statement upStmt = null;
		ResultSet result = null;

		try {

			conn = DBPool.getConnection();

			StringBuilder sql = new StringBuilder();
			List<String> updateList = new ArrayList<String>(1);

			try {
				sql = new StringBuilder();
				sql.append("SELECT MSG_ID FROM bg_as2server_stats WHERE ")
				.append(generateInStatement("MSG_ID", stats.getAS2MessageStats().keySet().asList().toArray(new String[0])));

				Log.debug(getClass(),sql);

				stmt  = conn.prepareStatement(sql.toString());
				result = stmt.executeQuery();
				while( result.next() ) {
					String msgId = result.getString("MSG_ID");
					if(msgId != null && msgId.length() > 0) {
						updateList.add(msgId);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeDBObjects( result, null, null );
			}

			try {
				sql = new StringBuilder();
				sql.append(createAS2ServerStatInsertSQL(stats, updateList));

				Log.debug(getClass(),sql);

				stmt = conn.prepareStatement(sql.toString());
				stmt.execute();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeDBObjects( null, stmt, null );
			}

			//build bulk update statement for existing records
			upStmt  = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
			try {
				if(updateList != null && !updateList.isEmpty()) {
					upStmt = createAS2ServerStatUpdateSQL(upStmt, stats, updateList);
					upStmt.executeBatch();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeDBObjects( null, upStmt, null );
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDBObjects( null, upStmt, null );
			closeDBObjects( result, stmt, conn );
		}
	}

	public String buildAS2ServerStatInsertValuesSQL( String serverKey, AS2MessageStats as2MessageStats ) {
		String retVal = "";
		if(serverKey != null && !serverKey.isEmpty() && as2MessageStats != null ) {
			try {

				String dtstr = null;
				try {
					//convert bridgegate AS2 data to mysql format for timestamp
					String msgDateStr = as2MessageStats.getEvent().getMessage().getHeader("Date");
					if(msgDateStr == null || "null".equalsIgnoreCase(msgDateStr)) {
						msgDateStr = as2MessageStats.getMessageDetails().get("Date");
					}
					if(msgDateStr != null && !"null".equalsIgnoreCase(msgDateStr)) {
						Date msgDate = as2MessageDateTimeFormatter.parse(msgDateStr);
						dtstr = as2DateTimeFormatter.format(msgDate); //YYYY-MM-DD HH:MM:SS
					}
					else {
						//if no date then set to current time
						Date msgDate = new Date(System.currentTimeMillis());
						dtstr = as2DateTimeFormatter.format(msgDate); //YYYY-MM-DD HH:MM:SS
					}
				}
				catch(Exception ex) {
					ex.printStackTrace();
				}

				StringBuilder sql = new StringBuilder();
				sql.append(" (");
				sql.append(quote(as2MessageStats.getMessageID())).append(", ");
				sql.append(quote(serverKey)).append(", ");
				AS2ServerEvent as2Event =  as2MessageStats.getEvent();

				//fall back to the partner IDs kept in the message details when the partnership has none
				String senderID = as2Event.getMessage().getPartnership().getSenderID("as2_id");
				if(((senderID == null) || senderID.isEmpty()) && (as2MessageStats.getMessageDetails() != null && (as2MessageStats.getMessageDetails().getOrDefault("AS2_SENDER_ID",null) != null)) ) {
					senderID = as2MessageStats.getMessageDetails().getOrDefault("AS2_SENDER_ID",null);
				}
				String receiverID = as2Event.getMessage().getPartnership().getReceiverID("as2_id");
				if(((receiverID == null) || receiverID.isEmpty()) && (as2MessageStats.getMessageDetails() != null && (as2MessageStats.getMessageDetails().getOrDefault("AS2_RECEIVER_ID",null) != null)) ) {
					receiverID = as2MessageStats.getMessageDetails().getOrDefault("AS2_RECEIVER_ID",null);
				}

				sql.append(quote(receiverID != null ? receiverID : "")).append(", ");
				sql.append(quote(senderID != null ? senderID : "")).append(", ");

				//Status
				if( as2MessageStats.getStatus() != null ) {
					sql.append(quote(as2MessageStats.getStatus().toString())).append(", ");
				}
				else {
					sql.append(quote("")).append(", ");
				}

				//Direction
				if( as2MessageStats.getDirection() != null ) {
					sql.append(quote(as2MessageStats.getDirection().toString())).append(", ");
				}
				else {
					sql.append(quote("")).append(", ");
				}

				//bytes
				if( as2MessageStats.getMessageDetails() != null && as2MessageStats.getMessageDetails().get("BYTES") != null) {
					sql.append(quote(as2MessageStats.getMessageDetails().get("BYTES"))).append(", ");
				}
				else{
					sql.append(quote("")).append(", ");
				}

				//Timestamp
				if( dtstr != null ) {
					sql.append(quote(dtstr)).append(", ");
				}
				else{
					sql.append(quote("")).append(", ");
				}

				//LAST EVENT
				String detail = as2MessageStats.getMessageDetails().get("AS2EVENTDETAIL");

				if( detail == null )
					detail = as2MessageStats.getEvent().getDetail();

				//DETAILS
				String details = as2MessageStats.getMessageDetails().get("AS2EVENTDETAILS");
				if( details == null)
					details = as2MessageStats.getEvent().getDetails();

				if( detail != null ) {
					sql.append(quote(detail)).append(", ");
				}
				else{
					sql.append(quote("")).append(", ");
				}



				if( details != null ) {
					sql.append(quote(details));
				}
				else{
					sql.append(quote(""));
				}

				sql.append(")");

				retVal = sql.toString();

				Log.debug(getClass(),sql);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return retVal;
	}

	public String buildAS2ServerStatUpdateSQL( AS2MessageStats as2MessageStats ) {

		StringBuilder sql = new StringBuilder();

		if( as2MessageStats != null ) {
			try {
				sql.append("UPDATE bg_as2server_stats SET STATUS =  ");

				if( as2MessageStats.getStatus() != null ) {
					sql.append("IF(STATUS IS NULL OR STATUS = '',"+quote(as2MessageStats.getStatus().toString())+", STATUS)");
				}
				else {
					sql.append("IF(STATUS IS NULL OR STATUS = '',"+quote("")+", STATUS)");
				}

				sql.append(", LAST_EVENT = ");
				if( as2MessageStats.getEvent() != null ) {
					sql.append(quote(as2MessageStats.getEvent().toString()));
				}
				else {
					sql.append("IF(LAST_EVENT IS NULL OR LAST_EVENT = '',"+quote("")+", LAST_EVENT)");
				}

				String details = as2MessageStats.getMessageDetails().get("AS2EVENTDETAILS");
				if( details == null)
					details = as2MessageStats.getEvent().getDetails();

				sql.append(", DETAILS = ");
				if( details != null ) {
					sql.append(quote(details));
				}
				else {
					sql.append("IF(DETAILS IS NULL OR DETAILS = '',"+quote("")+", DETAILS)");
				}

				sql.append(" WHERE MSG_ID = " + quote(as2MessageStats.getMessageID()));
				Log.debug(getClass(),sql);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return sql.toString();
	}

	public String createAS2ServerStatInsertSQL( AS2Stats as2Stats, List<String> updateList ) {

		StringBuilder sql = new StringBuilder();

		if( as2Stats != null ) {
			try {
				sql.append("INSERT INTO bg_as2server_stats (MSG_ID,SERVER_KEY,RCVR_ID,SNDR_ID,STATUS,DIRECTION,BYTES,MSG_TIMESTAMP,LAST_EVENT,DETAILS) ");
				sql.append("VALUES ");

				ImmutableMap<String, AS2MessageStats> as2MessageStats =  as2Stats.getAS2MessageStats();

				int count = 0;
				AS2MessageStats msgStat = null;

				String serverKey = as2Stats.getIpAddressKey();

				for (Iterator<AS2MessageStats> iterator = as2MessageStats.values().iterator(); iterator.hasNext();) {
					msgStat =  iterator.next();

					if(serverKey != null && !serverKey.isEmpty() && msgStat != null && !updateList.contains(msgStat.getMessageID())) {

						if(++count > 1) {
							sql.append(",");
						}

						sql.append(buildAS2ServerStatInsertValuesSQL(serverKey,msgStat));

					}

				}

				Log.debug(getClass(),sql);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return sql.toString();

	}

	public Statement createAS2ServerStatUpdateSQL( Statement upStmt, AS2Stats as2Stats, List<String> updateList ) {

		if( as2Stats != null ) {
			try {
				ImmutableMap<String, AS2MessageStats> as2MessageStats =  as2Stats.getAS2MessageStats();

				try {

					AS2MessageStats msgStat = null;
					for (Iterator<AS2MessageStats> iterator = as2MessageStats.values().iterator(); iterator.hasNext();) {
						msgStat =  iterator.next();

						if(msgStat != null && updateList.contains(msgStat.getMessageID())) {
							upStmt.addBatch(buildAS2ServerStatUpdateSQL(msgStat));
						}
					}

				} catch (Exception ey) {
					ey.printStackTrace();
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return upStmt;
	}

	public AS2Stats getAS2ServerStats( AS2Stats as2Stats, String AS2Id, String direction, String accountName, String limit, String selectedStat ) throws BridgeGateException {

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {

			boolean doSql = true;
			if( TextUtil.isIntegralNumeric(limit) ) {
				int portalLimit = Integer.parseInt(limit);
				if( portalLimit < 1 ) {
					doSql = false;
				}
			}

			if( doSql ) {
				conn = DBPool.getConnection();

				String serverKey = as2Stats.getIpAddressKey();
				stmt = conn.prepareStatement( createAS2ServerStatSelectSQL(as2Stats,serverKey,AS2Id,direction,accountName,limit,selectedStat) );

				rs = stmt.executeQuery();

				String msgID = null;
				String srvrKey = null;
				String rcvrID = null;
				String sndrID = null;
				String status = null;
				int bytes = 0;
				String dirStr = null;
				Timestamp msgTS = null;

				String lastEvent = null;
				String details = null;
				String account = null;

				String as2Id = null;

				AS2ServerEvent event = null;
				AS2MessageStats msgStats = null;

				while( rs.next() ) {
					msgStats = null;
					try {

						srvrKey = rs.getString("SERVER_KEY");

						if( serverKey.equals(srvrKey) ) {

							msgID = rs.getString("MSG_ID");
							rcvrID = rs.getString("RCVR_ID");
							sndrID = rs.getString("SNDR_ID");
							status = rs.getString("STATUS");
							bytes = rs.getInt("BYTES");
							dirStr = rs.getString("DIRECTION");
							msgTS = rs.getTimestamp("MSG_TIMESTAMP");

							lastEvent = rs.getString("LAST_EVENT");
							details = rs.getString("DETAILS");
							account = null;

							//details look like ACCOUNT=<account>,WORKFLOW=<workflow>,WORKFLOW_GROUP=<group>,...
							if( details != null && !details.isEmpty() && details.contains("ACCOUNT=") ) {
								try {
									int acctidx = details.indexOf("ACCOUNT=");
									int commaidx = details.indexOf(",",acctidx);
									account = details.substring(acctidx, commaidx).trim();
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}

							//AS2Id
							as2Id = null;
							if( AS2Constants.DIRECTION.valueOf(dirStr) == AS2Constants.DIRECTION.IN ) {
								as2Id = rcvrID;
							}
							else {
								as2Id = sndrID;
							}

							event = new AS2ServerEvent();
							event.setDetail(lastEvent);
							event.setData("AS2Message", details);

							msgStats = new AS2MessageStats(account, as2Id, AS2Constants.DIRECTION.valueOf(dirStr), null, msgID, null, AS2Constants.MSGSTATUS.valueOf(status), null);
							msgStats.setEvent(event);
							msgStats.setSndrID(sndrID);
							msgStats.setRcvrID(rcvrID);
							msgStats.setStatusDsply(status);
							msgStats.setDetails(details);

							try {
								msgStats.setMsgDateTime(new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(msgTS));
							}
							catch(Exception ex) {
								ex.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if(msgStats != null)
							as2Stats.addMessage(msgStats.getMessageID(), msgStats);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDBObjects( rs, stmt, conn );
		}

		return as2Stats;

	}

	public String createAS2ServerStatSelectSQL( AS2Stats as2Stats, String serverKey, String AS2Id, String direction, String accountName, String limit, String selectedStat ) {

		StringBuilder sql = new StringBuilder();

		if( serverKey != null ) {
			try {

				sql.append("SELECT * FROM bg_as2server_stats WHERE SERVER_KEY = " + quote(serverKey));

				if( direction != null && !direction.isEmpty() ) {
					sql.append(" AND DIRECTION = " + quote(direction.toUpperCase()));
				}

				if( selectedStat != null && !selectedStat.isEmpty() ) {

					//map the portal stat names to the stored status values
					if("RCVDSUCCESS".equalsIgnoreCase(selectedStat)) {
						selectedStat = "RCVD";
					}
					else if ("RCVDFAIL".equalsIgnoreCase(selectedStat)) {
						selectedStat = "RCVD_FAILED";
					}
					else if ("SENTSUCCESS".equalsIgnoreCase(selectedStat)) {
						selectedStat = "SENT";
					}
					else if ("SENTFAIL".equalsIgnoreCase(selectedStat)) {
						selectedStat = "SEND_FAILED";
					}

					sql.append(" AND STATUS = " + quote(selectedStat.toUpperCase()));
				}

				if( AS2Id != null && !AS2Id.isEmpty() && !"ALL".equalsIgnoreCase(AS2Id) ) {
					sql.append(" AND (RCVR_ID = " + quote(AS2Id) + " OR SNDR_ID = " + quote(AS2Id) + ")");
				}
				else if( accountName != null && !accountName.isEmpty() && !"ALL".equalsIgnoreCase(accountName) ) {
					//search on all AS2 id's related to account name
					//BridgeGate account mapped AS2 id
					List<String> as2IDs = Lists.newArrayList();
					BridgeGateController.getInstance().getAS2SenderIds(accountName).forEach((id) -> {
						for ( AS2Identifier as2ident : as2Stats.getA2Identifiers() ) {
							if( id != null && id.equalsIgnoreCase(as2ident.getAs2Id()) && !as2IDs.contains(id) ) {
								as2IDs.add(id);
							}
							for( String as2pid : as2ident.getAs2PartnerIds() ) {
								if( as2pid != null && !as2IDs.contains(as2pid) ) {
									as2IDs.add(as2pid);
								}
							}
						}
					});

					if( as2IDs != null && !as2IDs.isEmpty() ) {
						StringBuilder sb = new StringBuilder();
						for(String as2Id : as2IDs) {
							if(sb.length() > 0) {
								sb.append(",");
							}
							sb.append(quote(as2Id));
						}
						sql.append(" AND (RCVR_ID in (" + sb.toString() + ") OR SNDR_ID in (" + sb.toString() + "))");
					}
				}

				sql.append(" ORDER BY BG_TIMESTAMP DESC");

				//Limit applies to both sender and recipient
				int bgLimit = BridgeGateController.as2MgmtDetailsLimit;
				if( TextUtil.isIntegralNumeric(limit) ) {
					int portalLimit = Integer.parseInt(limit);
					if( portalLimit < bgLimit ) {
						bgLimit = portalLimit;
					}
				}

				sql.append(" LIMIT " + bgLimit);

				Log.debug(getClass(),sql);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return sql.toString();
	}

	public ArrayList<String> getHostAddresses() throws Exception {
		String sql = "SELECT distinct HOSTNAME FROM bg_transaction WHERE HOSTNAME  IS NOT NULL";

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet result = null;
		ArrayList<String> hostNames = new ArrayList<String>();
		try {
			conn = DBPool.getConnection();
			stmt  = conn.prepareStatement(sql);

			result = stmt.executeQuery();
			while( result.next() ) {
				String hostName = result.getString("HOSTNAME");
				if(hostName != null && hostName.length() > 0) {
					hostNames.add(hostName);
				}
			}
		} finally {
			closeDBObjects( result, stmt, null );
			closeConnection( conn, false );
		}
		return hostNames;
	}

}
