package com.norsalor.bridgegate.db;

import com.google.common.collect.ImmutableList;
import com.norsalor.bridgegate.connect.ConnectSite;
import com.norsalor.bridgegate.connect.ConnectSiteStats;
import com.norsalor.bridgegate.data.Tuple2;
import com.norsalor.bridgegate.db.managed.ManagedConnection;
import com.norsalor.bridgegate.db.managed.ManagedResultSet;
import com.norsalor.bridgegate.db.managed.ManagedStatement;
import com.norsalor.bridgegate.db.managed.values.ManagedValueFactory;
import com.norsalor.bridgegate.firewall.FirewallRule;
import com.norsalor.bridgegate.firewall.FirewallStats;
import com.norsalor.bridgegate.util.DateUtil;
import com.norsalor.util.log.Log;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgegatePersister extends DBUtils {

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

}
