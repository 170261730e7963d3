package com.norsalor.bridgegate.db;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.accountMgt.User;
import com.norsalor.bridgegate.connect.ConnectSite;
import com.norsalor.bridgegate.connect.ConnectSiteStats;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.data.Some;
import com.norsalor.bridgegate.db.managed.ManagedConnection;
import com.norsalor.bridgegate.db.managed.ManagedResultSet;
import com.norsalor.bridgegate.db.managed.ManagedStatement;
import com.norsalor.bridgegate.db.managed.values.ManagedValueFactory;
import com.norsalor.bridgegate.function.Function;
import com.norsalor.util.log.Log;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.joda.time.DateTime;

public class BridgegatePersister extends DBUtils {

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
   * Builds "COLUMN IN (?, ?, ...)" with one placeholder per value, e.g. ("USERNAME", 3) gives
   * "USERNAME IN (?, ?, ?)". A count of 0 would give "IN ()", so callers only use it when the
   * array is non-empty.
   */
  private static String inPlaceholders(String column, int count) {
    StringBuilder sb = new StringBuilder(column).append(" IN (");
    for (int i = 0; i < count; i++) {
      sb.append(i > 0 ? ", ?" : "?");
    }
    return sb.append(")").toString();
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
}
