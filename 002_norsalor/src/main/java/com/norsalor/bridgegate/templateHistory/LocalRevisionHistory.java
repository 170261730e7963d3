/*
 * Stores and reads template revisions in an embedded HSQLDB database, with one database file per
 * user under the BRIDGEGATE_ROOT conf tree. getRevisionHistoryPath derives the file path from the
 * static loggedInUser. getConnection builds or rebuilds a pool configuration from that path
 * through setupPool, which calls createDatabase to create the bg_revision_history table and its
 * indexes on first use. Each instance method normalises the path with fixPath, obtains a
 * connection, runs one parameterised query or insert, and wraps any failure in a
 * BridgeGateException. A static lock flag set by createDatabase makes getConnection return null
 * and retry setup on a background daemon thread, so callers get empty, default or null results
 * instead of errors.
 */
package com.norsalor.bridgegate.templateHistory;

import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.db.DBPool;
import com.norsalor.bridgegate.db.DBUtils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.oam.Template;
import com.norsalor.util.ZipUtil;
import com.norsalor.util.log.Log;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Class used to store the revision history in a local embedded database
 * (we use HSQLDB). There is one user local revision history per user and
 * is in the form of
 * conf/revision_history/USER1/user_local_revision_history.
 */
public class LocalRevisionHistory extends DBUtils
{

  protected static final String DRIVER = "org.hsqldb.jdbcDriver";

  protected static final String MAXCONN = "50";

  protected static final String TEST_QUERY = "SELECT 1 FROM INFORMATION_SCHEMA.SYSTEM_USERS";

  /**
   * Time, in seconds, that a connection may be checked out of the pool.
   * Default is 600.
   */
  protected static final String CHECKOUTTIME = "600";

  /*
   * The following properties allow defining a connection pool.
   */

  /**
   * Time, in seconds, that a connection may idle in the pool before being
   * closed, and possibly purged. Default is 120.
   */
  protected static final String IDLETIME = "120";

  protected static final String JDBC_PREFIX = "jdbc:hsqldb:";

  protected static final String USERNAME = "sa";

  protected static final String PASSWORD = null;

  protected static final String DATABASE_TYPE = "HSQLDB";

  /**
   * Static, so every instance shares it; constructing an instance for any user repoints all later
   * path and connection lookups.
   */
  public static String loggedInUser = null;

  /**
   * Shared map that getGeneralProps refills with the same constants on each call; setupPool copies
   * it rather than handing it out.
   */
  private static Map<String, String> genPropsMap = new HashMap<String, String>();

  /**
   * Current pool configuration; getConnection compares its JDBCURL entry with the current user's
   * path to decide whether to rebuild.
   */
  protected static Map<String, String> poolMap = null;
  
  /**
   * Set by createDatabase when the database file lock cannot be acquired, and cleared when a
   * connection succeeds; while true, getConnection returns null.
   */
  public static boolean wasConnectionLocked = false;

  public LocalRevisionHistory()
  {
    // A null user places the database directly under revision_history, with no per-user
    // subdirectory.
    this(null);
  }

  public LocalRevisionHistory(String _loggedInUser)
  {
    loggedInUser = _loggedInUser;
  }

  /**
   * Builds BRIDGEGATE_ROOT/conf/revision_history/<lowercased user>/user_local_revision_history, so
   * user USER1 gives .../revision_history/user1/user_local_revision_history. It creates the
   * directory when missing so HSQLDB can create its files there.
   */
  public static String getRevisionHistoryPath()
  {
	  String dir =
	      System.getProperty("BRIDGEGATE_ROOT") + File.separator + "conf" + File.separator + "revision_history" + (loggedInUser != null ? File.separator + loggedInUser.toLowerCase() : "");
	    String path = dir + File.separator + "user_local_revision_history";
	    File f = new File(dir);
	    if (f.exists())
	    {
	      Log.debug(LocalRevisionHistory.class,"using access: " + f.getPath());
	    }
	    else
	    {
	      f.mkdirs();
	    }
	    return path;
  }
  
  /**
   * Returns a pooled connection for the current user's database, or null while the database is
   * locked; each caller checks for null and then skips its query.
   */
  public static Connection getConnection() throws Exception
  {
	  if(wasConnectionLocked){
		  // database is locked: retry the pool setup in the background and report no connection for now
		  try {
			Thread theThread = new Thread(new Runnable()
	        {
	          @Override
	          public void run()
	          {
	        	  try{
	        		  poolMap = setupPool(); 
	        	  }catch(Exception ex){
	        		  ex.printStackTrace(); 
	        	  }
	          }
	        }, "localRevHistConection-thread" + UUID.randomUUID().toString());
	        // Daemon, so a retry still blocked on the lock does not keep the JVM alive.
	        theThread.setDaemon(true);
	        theThread.start();
		} catch (Exception ex) {
			ex.printStackTrace(); 
		}
		  // The background retry only refreshes poolMap and the flag; this call still returns
		  // null, and a later call picks up the result.
		  return null; 
	  }else{
		  // Rebuilds the pool when none exists yet or when the current JDBC URL doesn't match the
		  // current user's database path. This matters because loggedInUser is static, so constructing
		  // an instance for another user switches every later call to that user's database.
		  if( poolMap == null || (poolMap.get("JDBCURL")!= null && !poolMap.get("JDBCURL").toString().equals(JDBC_PREFIX + getRevisionHistoryPath()))){
			  poolMap = setupPool();
			  // setupPool may have just hit the lock, in which case no connection is handed out.
			  if(wasConnectionLocked){
				  return null; 
			  }
		  }
		  return DBPool.getConnection(poolMap);    
	  }
  }


  /**
   * @return - an ArrayList<Template> of all revisions stored for the path, newest first
   */
  public ArrayList<Template> getRevisionHistory(String path) throws BridgeGateException
  {
    Connection conn = null;
    ArrayList<Template> templates = new ArrayList<Template>();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    
    // Lookups use the same normalised form that addRevisionHistory stores, so Foo.xml and /foo
    // match the same rows.
    path = fixPath(path);
    
    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    try
    {     
      conn = getConnection();
      if (conn != null)
      {
        // Sorting by revision_id and then local_revision_id, both descending, puts (2,1) before
        // (1,3) before (1,2).
        String query = "select revision_id,local_revision_id,group_id,last_modified_user,revision_date,comment from bg_revision_history where path = ? order by revision_id desc,local_revision_id desc";
        Log.debug(this.getClass(), query);
        stmt = conn.prepareStatement(query);
        // A null path is queried as an empty string, which matches only rows stored with an empty
        // path.
        stmt.setString(1, path != null ? path : "");
        rs = stmt.executeQuery();
        while (rs.next())
        {
          String revision_id = rs.getString("revision_id");
          String last_modified_user = rs.getString("last_modified_user");
          Timestamp revision_date = rs.getTimestamp("revision_date");
          String comment = rs.getString("comment");
          String local_revision_id = rs.getString("local_revision_id");
          long group_id = rs.getLong("group_id");
          // Data is left empty because this query does not read the data column;
          // getTemplateByLocalRevisionId loads data for a single revision.
          Template revision = new Template(path, "", last_modified_user, revision_id,local_revision_id, group_id, revision_date,comment);
          templates.add(revision);
          
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new BridgeGateException(LocalizedText.encodeKey("GET_REVHIST_EXCEPTION_") + e.getMessage(), e);
    }
    finally
    {
      closeDBObjects(rs, stmt, conn);
    }

    // Empty when there is no connection or no matching rows.
    return templates;
  }

  /**
   * Inserts one revision row and does nothing when getConnection returns null. It also changes the
   * passed template, defaulting an empty revision id to 0.
   */
  public void  addRevisionHistory(Template template) throws BridgeGateException
  {
    Connection conn = null;
    ArrayList<String> ret = new ArrayList<String>();
    PreparedStatement stmt = null;
    
    if(template.getRevisionId() == null || template.getRevisionId().length() == 0){
    	template.setRevisionId("0");
    }
    
    String sql = "";
    
    try
    {
     
     conn = getConnection();
      if (conn != null)
      {
      
      // revision_date comes from the database clock via now(), not from the template.
      sql = "INSERT INTO bg_revision_history (path,revision_id,local_revision_id ,group_id,last_modified_user,comment,data,revision_date) VALUES(?, ?, ?, ?, ?, ?, ?, now() )";
      stmt = conn.prepareStatement(sql);
      // Backslashes and doubled slashes are folded here and again in fixPath, which also drops
      // .xml, lowercases the path and strips a leading slash.
      String path = template.getPath().replace('\\','/');
      path = replace(path, "//", "/");
      path = fixPath(path);
      String comment = template.getComment();
      // The placeholder text is stored as an empty comment.
      if ("[Enter your comment here]".equals(comment))
      {
        comment = "";
      }
      
          
	  stmt.setString(1, path);
	  stmt.setInt(2, Integer.parseInt(template.getRevisionId()));
	  // parseInt throws for a null or non-numeric local revision id; the catch below wraps that
	  // NumberFormatException in a BridgeGateException.
	  stmt.setInt(3,Integer.parseInt(template.getLocalRevisionId()));
	  stmt.setLong(4,template.getGroupId());
	  stmt.setString(5, template.getLastModifiedUser());
	  stmt.setString(6, comment);
	  // Template data is stored compressed; getTemplateByLocalRevisionId reverses this with
	  // ZipUtil.decompressSQLAsString.
	  stmt.setBytes(7, ZipUtil.compressMySQL(template.getData()));

      
      Log.debug(this.getClass(), sql);
      stmt.executeUpdate();
      }

    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new BridgeGateException(LocalizedText.encodeKey("GET_USERS_FOR_ACC_EXCEPTION_") + e.getMessage(), e);
    }
    finally
    {
      closeDBObjects(null, stmt, conn);
    }

  
  }
  
  
  
  /**
   * Returns the highest local revision id stored for the path and revision, or 0 when there are
   * none or no connection. It uses the caller's connection when one is given and opens and closes
   * its own connection only otherwise.
   */
  public int getCurrentTemplateLocalRevisionId(String path,String revId, Connection _conn) throws BridgeGateException
  {
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    int next_revision_id = 0;
    path = fixPath(path);
  
    try
    {
      if(_conn != null){
    	  conn = _conn;
      }else{
    	  conn = getConnection();
      }
      
      if (conn != null)
      {
        String query = "select max(local_revision_id) as nextid from bg_revision_history where path = ? and revision_id = ?"; 
        Log.debug(this.getClass(), query);
        stmt = conn.prepareStatement(query);
        stmt.setString(1, path != null ? path : "");
        stmt.setString(2, revId);
        rs = stmt.executeQuery();
        if (rs.next())
        {
          // MAX over zero rows still yields one row holding NULL, which getInt reads as 0.
          next_revision_id = rs.getInt("nextid");
         
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new BridgeGateException(LocalizedText.encodeKey("GET_USERS_FOR_ACC_EXCEPTION_") + e.getMessage(), e);
    }
    finally
    {
    	// a connection passed in by the caller stays open
    	if(_conn != null){
            closeDBObjects(rs, stmt, null);
        }else{
        	closeDBObjects(rs, stmt, conn);
        }
      
    }

    return next_revision_id;
  }
  
  /**
   * Returns one more than the highest local revision id for the path and revision. Ids 1, 2 and 3
   * give 4; no rows give a NULL MAX, read as 0, so 1; no connection also gives 1.
   */
  public int getNextTemplateLocalRevisionId(String path,String revId) throws BridgeGateException
  {
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    int next_revision_id = 1;
    path = fixPath(path);
  
    try
    {
      conn = getConnection();
      if (conn != null)
      {
        String query = "select max(local_revision_id) as nextid from bg_revision_history where path = ? and revision_id = ?"; 
        Log.debug(this.getClass(), query);
        stmt = conn.prepareStatement(query);
        stmt.setString(1, path != null ? path : "");
        stmt.setString(2, revId);
        rs = stmt.executeQuery();
        if (rs.next())
        {
          next_revision_id = rs.getInt("nextid");
          next_revision_id++;
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new BridgeGateException(LocalizedText.encodeKey("GET_USERS_FOR_ACC_EXCEPTION_") + e.getMessage(), e);
    }
    finally
    {
      closeDBObjects(rs, stmt, conn);
    }

    return next_revision_id;
  }
  
  
  /**
   * Loads one complete revision including its decompressed data, or returns null when no row
   * matches or no connection is available. If several rows match, only the first one returned is
   * used.
   */
  public Template  getTemplateByLocalRevisionId(String path,String revId,String localRevId) throws BridgeGateException
  {
    Connection conn = null;
    ArrayList<String> ret = new ArrayList<String>();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    Template revision = null;
    
    path = fixPath(path);
  
    try
    {
     conn = getConnection();
      if (conn != null)
      {
        String query = "select revision_id,local_revision_id,group_id,last_modified_user,revision_date,data,comment from bg_revision_history where path = ? and revision_id = ? and local_revision_id = ?";
        Log.debug(this.getClass(), query);
        stmt = conn.prepareStatement(query);
        stmt.setString(1, path != null ? path : "");
        stmt.setString(2, revId);
        stmt.setString(3, localRevId);
        rs = stmt.executeQuery();
        if (rs.next())
        {
          String revision_id = rs.getString("revision_id");
          String last_modified_user = rs.getString("last_modified_user");
          Timestamp revision_date = rs.getTimestamp("revision_date");
          String comment = rs.getString("comment");
          String local_revision_id = rs.getString("local_revision_id");
          long group_id = rs.getLong("group_id");
          byte[] dataB = rs.getBytes("data");
          String data = ZipUtil.decompressSQLAsString(dataB);
          revision = new Template(path, data, last_modified_user, revision_id,local_revision_id,group_id, revision_date,comment);

          
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new BridgeGateException(LocalizedText.encodeKey("GET_USERS_FOR_ACC_EXCEPTION_") + e.getMessage(), e);
    }
    finally
    {
      closeDBObjects(rs, stmt, conn);
    }

  return revision;
  }

 
  /**
   * Refills the shared map with the pool constants; PASSWORD is null, which HashMap accepts as a
   * value.
   */
  protected static Map<String, String> getGeneralProps()
  {
    genPropsMap.put("DRIVER", DRIVER);
    genPropsMap.put("DATABASE_TYPE", DATABASE_TYPE);
    genPropsMap.put("MAXCONN", MAXCONN);
    genPropsMap.put("IDLETIME", IDLETIME);
    genPropsMap.put("CHECKOUTTIME", CHECKOUTTIME);
    genPropsMap.put("USERNAME", USERNAME);
    genPropsMap.put("PASSWORD", PASSWORD);
    return genPropsMap;
  }

  /**
   * Builds a fresh configuration keyed on the current user's JDBC URL. poolMap must be assigned
   * before createDatabase, because createDatabase connects through poolMap.
   */
  private static Map<String, String> setupPool() throws Exception
  {
    String jdbcURL = JDBC_PREFIX + getRevisionHistoryPath();
    
    HashMap<String, String> map = new HashMap<String, String>();
    map.putAll(getGeneralProps());
    map.put("JDBCURL", jdbcURL);
    poolMap = map;
    createDatabase();
    return map;
  }

  @SuppressWarnings("javadoc")
  private static void createDatabase()
  {
    // A CACHED table keeps its rows on disk rather than holding them all in memory.
    String bg_revision_history_SQL = "CREATE CACHED TABLE bg_revision_history (path varchar(500) NOT NULL,  revision_id int NOT NULL ,  local_revision_id int NOT NULL ,  group_id BIGINT,  last_modified_user varchar(100) NOT NULL,  revision_date timestamp NOT NULL,  comment LONGVARCHAR,  data LONGVARBINARY  )  ";

    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;

    try
    {
      conn = DBPool.getConnection(poolMap);
      if (conn != null)
      {
    	  // A successful connection shows the lock is gone, so the flag is cleared for
    	  // getConnection.
    	  wasConnectionLocked = false;
    	  stmt = conn.createStatement();
	      try
	      {
	        // Probe query: any exception here is taken to mean the table does not exist yet.
	        rs = stmt.executeQuery("select * from bg_revision_history");
	      }
	      catch(Exception e)
		  {
	        // table does not exist yet: create it with its indexes
	        stmt.executeUpdate(bg_revision_history_SQL);
	      stmt.executeUpdate("CREATE INDEX path_idx ON bg_revision_history(path)");
	      stmt.executeUpdate("CREATE INDEX revid_idx ON bg_revision_history(revision_id)");
	      stmt.executeUpdate("CREATE INDEX locrevid_idx ON bg_revision_history(local_revision_id)");
	      stmt.executeUpdate("CREATE INDEX grp_id_idx ON bg_revision_history(group_id)");
	      stmt.executeUpdate("CREATE INDEX usr_idx ON bg_revision_history(last_modified_user)");
	      
		  }
      }
    }
    catch (Exception ex)
    {
    // Only a failure whose message contains the localised lock-acquisition text sets the flag;
    // other failures are just printed and leave the flag unchanged.
    if(ex.getMessage().contains(LocalizedText.getLocalizedString("ERR_HSQLDB_LOCK_AQUISITION_FAILURE"))){
    	  wasConnectionLocked = true;
      }
      ex.printStackTrace();
    	
    }
    finally
    {
      closeDBObjects(rs, stmt, conn);
    }
  }

  /**
   * Normalises a path into the stored key form: \Templates\Foo.xml becomes templates/foo. The .xml
   * check runs before lowercasing, so Foo.XML ends up as foo.xml. A null path is returned as null.
   */
  private static String fixPath(String path)
  {
    if (path != null)
    {
      if (path.endsWith(".xml"))
      {
        path = path.substring(0, path.length() - 4);
      }
      path = path.replace('\\', '/');
      path = replace(path, "//", "/").toLowerCase();
      if (path.startsWith("/"))
      {
        path = path.substring(1);
      }
    }
    return path;
  }

  /**
   * Replaces non-overlapping matches left to right in a single pass, so replacing // with / turns
   * a///b into a//b.
   */
  private static String replace(String sIn, String sFind, String sReplace)
  {
    int iFindLength = sFind.length();
    // Get the length of the text to find and replace it.

    StringBuffer sbNew = new StringBuffer();
    // Create output stringbuffer

    int iStart = 0;
    // Text scanning position

    int iNext = 0;
    // Next point

    // Look for the next text to find in the text to search in.
    while ((iNext = sIn.indexOf(sFind, iStart)) != -1)
    {
      // Append the unchanged text segment to output stringbuffer
      sbNew.append(sIn.substring(iStart, iNext) + sReplace);

      // Now set the scanning position after the occurrence of the
      // found text.
      // We continue scanning after the text to find.
      iStart = iNext + iFindLength;
    }
    // End while

    // Add the remaining segment of the string.
    sbNew.append(sIn.substring(iStart));

    // Return result
    return (sbNew.toString());
  }

  /**
   * Always escapes backslashes as well as single quotes.
   */
  @Override
  public String quote(String input) {
    return quote(input, true);
  }

  /**
   * Wraps the text in single quotes and doubles each embedded quote and, when asked, each
   * backslash: it's becomes 'it''s' and a\b becomes 'a\\b'. Null and empty input both give ''.
   */
  private String quote(String str, boolean escBackslash) {

    if (str == null || str.length() == 0) {
      return "''";
    }

    StringBuilder strB = new StringBuilder("'");
    int strLen = str.length();

    for (int idx = 0; idx < strLen; ++idx) {
      final char c = str.charAt(idx);
      if (c == '\'') {
        strB.append("\'");
      } else if (escBackslash && c == '\\') {
        strB.append("\\");
      }
      strB.append(c);
    }
    strB.append("'");

    return strB.toString();
  }

/**
 * Lets other code read the lock flag that createDatabase maintains.
 */
public static boolean isWasConnectionLocked()
{
	return wasConnectionLocked;
}

/**
 * Setting the flag to false makes getConnection skip the early null return and go through its
 * normal pool path on the calling thread.
 */
public static void setWasConnectionLocked(boolean wasConnectionLocked)
{
	LocalRevisionHistory.wasConnectionLocked = wasConnectionLocked;
}
}
