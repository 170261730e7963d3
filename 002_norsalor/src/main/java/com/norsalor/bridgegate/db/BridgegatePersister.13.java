package com.norsalor.bridgegate.db;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.connect.ConnectActivity;
import com.norsalor.bridgegate.connect.ConnectSite;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.db.managed.ManagedConnection;
import com.norsalor.bridgegate.db.managed.ManagedResultSet;
import com.norsalor.bridgegate.db.managed.ManagedStatement;
import com.norsalor.bridgegate.db.managed.ManagedValue;
import com.norsalor.bridgegate.db.managed.values.ManagedValueFactory;
import com.norsalor.bridgegate.util.DateUtil;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.joda.time.DateTime;

public class BridgegatePersister extends DBUtils {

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

}
