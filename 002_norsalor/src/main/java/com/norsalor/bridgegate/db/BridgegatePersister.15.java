package com.norsalor.bridgegate.db;
import com.google.common.collect.ImmutableList;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.connect.ConnectSite;
import com.norsalor.bridgegate.connect.ConnectSiteTracking;
import com.norsalor.bridgegate.data.Tuple2;
import com.norsalor.bridgegate.db.managed.ManagedConnection;
import com.norsalor.bridgegate.db.managed.ManagedResultSet;
import com.norsalor.bridgegate.db.managed.ManagedStatement;
import com.norsalor.bridgegate.db.managed.ManagedValue;
import com.norsalor.bridgegate.db.managed.values.ManagedValueFactory;
import com.norsalor.bridgegate.firewall.FirewallRule;
import com.norsalor.bridgegate.firewall.FirewallStats;
import com.norsalor.bridgegate.scheduler.Schedule;
import com.norsalor.bridgegate.security.AES;
import com.norsalor.bridgegate.util.DateUtil;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.util.log.Log;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.joda.time.DateTime;

public class BridgegatePersister extends DBUtils {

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

			HashMap<String, FirewallRule> list = DBPool.with(new ManagedConnection<HashMap<String, FirewallRule>>() {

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

			return list;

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

			List<FirewallRule> list = DBPool.with(new ManagedConnection<List<FirewallRule>>() {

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

			return list;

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
			List<ConnectSiteTracking> list = DBPool.with(BridgeGateController.getInstance().getDbConnectPoolMap(),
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

			return list;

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
			List<ConnectSiteTracking> list = DBPool.with(BridgeGateController.getInstance().getDbConnectPoolMap(),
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

			return list;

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

}
