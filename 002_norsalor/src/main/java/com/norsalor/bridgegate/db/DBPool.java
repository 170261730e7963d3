/*
 * Manages C3P0 connection pools. A lazily created singleton builds one ComboPooledDataSource for
 * each distinct JDBC URL, user and password, or for each reserved alias, and static methods hand
 * out connections by looking pools up by name in C3P0Registry. Callers pass an attribute map: a
 * predefined connection name is resolved through BridgeGateController and overlaid with the
 * caller's non-empty values before a pool is found or created. Workflow sessions cache one
 * DbWriter per predefined name, and closeAll closes them. The no-argument getConnection serves the
 * default pool and, when it fails, tries a service restart and then the configured failover
 * servers.
 */
package com.norsalor.bridgegate.db;

import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.google.common.hash.Hashing;
import com.mchange.v2.c3p0.C3P0Registry;
import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.mchange.v2.c3p0.DataSources;
import com.mchange.v2.c3p0.PooledDataSource;
import com.mysql.cj.jdbc.AbandonedConnectionCleanupThread;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.adapter.DbWriter;
import com.norsalor.bridgegate.adapter.FileAdapter;
import com.norsalor.bridgegate.adapter.IAdapter;
import com.norsalor.bridgegate.db.managed.ManagedConnection;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.scheduler.Scheduler;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.util.log.Log;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class DBPool {
	/**
	 * Key passed to Crypt when the password is encrypted for the pool-creation log entry; no pool
	 * is created or reached with it.
	 */
	private final static String CRYPTKEY = "<CRYPT_KEY>";
	/**
	 * Reserved pool name for the gateway's own database. An ALIAS attribute equal to this or to
	 * connectAlias names the pool directly, instead of the derived url/user/hash name.
	 */
	final private static String defaultAlias = "JDBC_DEFAULT";
	final private static String connectAlias = "BG_CONNECT_JDBC";	
	private static DBPool dbPool = null;	
	/**
	 * Counts consecutive failures of the no-argument getConnection and is shared by all threads. A
	 * success resets it to 0, and recovery is attempted only when it reaches 1.
	 */
	private static int connectionCount = 0;
	/**
	 * Read once when the class loads, so a later change to the controller's failover setting is
	 * not seen here.
	 */
	private static boolean isFailOverActive = BridgeGateController.getInstance().isFailOverActive();
	/**
	 * Number of passes over the failover list; getFailOverConnection raises 0 to 1 in this field
	 * itself, so every later call also sees 1.
	 */
	private static int failOverRetry = BridgeGateController.getInstance().getFailOverRetryCount();
	/**
	 * Attributes of the default database, reused to rebuild the default pool when no failover
	 * server answers.
	 */
	private static Map<String,String> defaultDbPool = BridgeGateController.getInstance().getDBPoolAttributes();
	/**
	 * Empty when no default attributes exist, otherwise the SERVICE_SCRIPT_PATH entry, which may
	 * be null; restartDbService skips a null command.
	 */
	private static String defaultServiceScriptPath = (DBPool.defaultDbPool!=null) ? DBPool.defaultDbPool.get("SERVICE_SCRIPT_PATH") : "";
	/**
     * Defaults for the C3P0 pool settings
     */
	private int maxConnDefault                        = 30;
	/**
	 * Seconds a pooled connection may sit idle before C3P0 drops it.
	 */
	private int idleTimeDefault                       = 120;
	/**
	 * Becomes the pool's maxConnectionAge in seconds, not a checkout timeout.
	 */
	private int checkoutTimeDefault                   = 600;
	private int acquireIncrementDefault               = 2;
	private int idleTestPeriodDefault                 = 300;
	/**
	 * C3P0 treats 0 as no limit on how long a checked-out connection may stay unreturned.
	 */
	private int unreturnedConnectionTimeout           = 0; 
	/**
	 * Null keeps C3P0's own connection test; setPreferredTestQuery is called only when a query is
	 * given.
	 */
	private String testQueryDefault                   = null;
	/**
	 * A value of 0 for both statement limits disables C3P0 statement caching.
	 */
	private int maxStatementsDefault                  = 0;
	private int maxStatementsPerConnectionDefault     = 0;
	private boolean autoCommitOnCloseDefault          = false;
	private int minConnDefault                        = 0;
	/**
	 * Milliseconds between C3P0 attempts to acquire a connection; retryAttemptsDefault sets how
	 * many attempts are made.
	 */
	private int retryDelayDefault                     = 1000;
	private int retryAttemptsDefault                  = 2;
	private int numHelperThreadsDefault               = 5;
	private boolean debugUnreturnedConnectionStackTracesDefault = false;
	private static BridgeGateController bc = BridgeGateController.getInstance();

	/**
	 * cover method for implicit default pool
	 */
	public synchronized static DBPool createInstance() throws Exception {
		// Creates the singleton without registering any pool; pools come only from
		// createAliasPool.
		if (DBPool.dbPool == null) {
			DBPool.dbPool = new DBPool();
		}
		return DBPool.dbPool;
	}
	
	/**
	 * On the first call, creates the singleton and a pool from map. Once the singleton exists, the
	 * map is ignored and no pool is added.
	 */
	public synchronized static DBPool createInstance(Map map) throws Exception {

		if (DBPool.dbPool == null) {
			DBPool.dbPool = new DBPool();
			DBPool.dbPool.createAliasPool(map);
		}
		return DBPool.dbPool;
	}

	/**
	 * Same as the Map overload; Java picks this one when the argument's static type is HashMap.
	 */
	public synchronized static DBPool createInstance(HashMap map) throws Exception {
		if (DBPool.dbPool == null) {
			
			DBPool.dbPool = new DBPool();			
			DBPool.dbPool.createAliasPool(map);

		}
		return DBPool.dbPool;
	}

	/**
	 * Gets configuration for single pooled datasource.
	 * @param alias
	 * @return HashMap of configuration
	 * @throws BridgeGateException, SQLException, ClassCastException
	 */
	public static Map<String, String> getCurrentConfiguration(String alias) throws BridgeGateException, SQLException, ClassCastException {
		HashMap<String, String> values = new HashMap<String, String>();
		// Returns an empty map when no pool is registered under alias. The cast throws
		// ClassCastException if the registered pool is not a ComboPooledDataSource. The returned
		// map carries the password as the pool holds it.
		PooledDataSource dataSource = C3P0Registry.pooledDataSourceByName(alias);		
		if(dataSource != null) {
			ComboPooledDataSource cpds = (ComboPooledDataSource) dataSource;
			values.put("USERNAME", cpds.getUser());
			values.put("PASSWORD", cpds.getPassword());
			values.put("JDBCURL", cpds.getJdbcUrl());
			values.put("DRIVER",  cpds.getDriverClass());			
		}
		return values;
	}
	
	/**
	 * Gets configuration for default pooled datasource.
	 * @return HashMap of configuration
	 * @throws BridgeGateException, SQLException, ClassCastException
	 */
	public static Map<String, String> getCurrentDefaultConfiguration() throws BridgeGateException, SQLException, ClassCastException {		
		return getCurrentConfiguration(DBPool.defaultAlias);
	}
	
	
	/**
	 * Builds a ComboPooledDataSource from map after resolving a predefined connection and the
	 * database-type driver attributes; each setting keeps its instance default when its key is
	 * absent. The pool is named by ALIAS when that is one of the two reserved aliases, otherwise
	 * by poolAlias(url, user, password), and callers find it later through C3P0Registry by that
	 * name. A non-numeric value for any integer setting throws NumberFormatException, and no pool
	 * is built.
	 */
	@SuppressWarnings("unused")
	private ComboPooledDataSource createAliasPool(Map<String,String> map) throws Exception {
		ComboPooledDataSource pooledDataSource = null;
		// Locals start from the instance defaults and map entries override them below; the fields
		// themselves are only read, so every pool starts from the same defaults.
		int maxConn                        = this.maxConnDefault;
		int idleTime                       = this.idleTimeDefault;
		int checkoutTime                   = this.checkoutTimeDefault;
		int acquireIncrement               = this.acquireIncrementDefault;
		int idleTestPeriod                 = this.idleTestPeriodDefault;
		String testQuery                   = this.testQueryDefault;
		int unreturnedConnectTimeout       = this.unreturnedConnectionTimeout;
		int maxStatements                  = this.maxStatementsDefault;
		int maxStatementsPerConnection	   = this.maxStatementsPerConnectionDefault;
		boolean autoCommitOnClose          = this.autoCommitOnCloseDefault;
		int minConn                        = this.minConnDefault;
		int retryDelay                     = this.retryDelayDefault;
		int retryAttempts                  = this.retryAttemptsDefault;
		int numHelperThreads               = this.numHelperThreadsDefault;
		boolean debugUnreturnedConnectionStackTraces = this.debugUnreturnedConnectionStackTracesDefault;

		if(map == null) {
			Log.warn(DBPool.class, "\n\nNo Database params passed into init of DBPool");
			throw new BridgeGateException(LocalizedText.encodeKey("ERR_BG_UNABLE_CONN_TO_DB_NO_PARM"));
		}
		/* this code resolves any ### params that might potentially
		  be used as part of the pre-defined db connection name query */
		String predefined = evaluatePredefinedString(map.get("PREDEFINED"),new WFSession());
		// Placeholder combo values, namely an empty string, '-- Empty --', '-- Select --' and the
		// localized SELECT and EMPTY_COMBO labels, count as no predefined connection.
		if(predefined != null && (predefined.length() == 0||
			 "-- Empty --".equals(predefined)||"-- Select --".equals(predefined) ||
			 LocalizedText.getLocalizedString("SELECT").equals(predefined)||
			 LocalizedText.getLocalizedString("EMPTY_COMBO").equals(predefined)
			 )) {
			predefined = null;
		}
		if(predefined != null && predefined.length() > 0) {
			HashMap<String, String> preDefMap;

			String accountName = map.get("ACCOUNT");
			String direction = map.get("DIRECTION");
			// Looks up the named connection's stored attributes for this account and direction; a
			// null or empty result throws ERR_LOCATING_PREDEFINED_ followed by the name.
			preDefMap = BridgeGateController.getInstance().getPredefinedSettings(accountName, predefined, direction);
			if(preDefMap != null && preDefMap.size() > 0) {
				/*	 Non-empty attributes passed in override the predefined settings */
				for(String s:map.keySet()){
					if(map.get(s) instanceof String){
						String svalue = map.get(s);
						if(s != null && svalue != null && svalue.length() > 0) {
							preDefMap.put(s, svalue);
						}
					}
				}
				// From here the method works on the predefined map, so the driver attributes below
				// do not touch the caller's map; without a predefined name, the caller's map
				// itself receives them.
				map = preDefMap;
			} else {
				throw new BridgeGateException(LocalizedText.encodeKey("ERR_LOCATING_PREDEFINED_")+predefined);
			}
		}

		/* check for database type - set attributes if found - database type overrides predefined settings and uses pre-defined database modifiers	 */
		String databaseType = map.get("DATABASE_TYPE");
		if (databaseType != null) {
			// Driver attributes are looked up by the exact type, then by its upper-case form. When
			// found, they are copied over every key and override both user and predefined values.
			HashMap hm = (HashMap) BridgeGateController.getInstance().getDatabaseDrivers().get(databaseType);
			if(hm == null){
				hm = (HashMap) BridgeGateController.getInstance().getDatabaseDrivers().get(databaseType.toUpperCase());
			}
			if(hm != null && hm.size() > 0){
				map.putAll(hm);
			}
		}
	
		String driver = map.get("DRIVER");
		String jdbcUrl = stripSlashes(map.get("JDBCURL"));
		String userName = stripSlashes(map.get("USERNAME"));
		String password = stripSlashes(map.get("PASSWORD"));

		// A missing DRIVER fails, and the URL is appended to the message when one is known.
		if(driver == null) {
			String errMsg = LocalizedText.encodeKey("ERR_DRIVER_NOT_FOUND_IN_CONN_ATTR_DRIVER_") +  LocalizedText.encodeKey("ERR_PROPERTIES_NOT_SET");
			if (jdbcUrl != null){
				errMsg += LocalizedText.encodeKey("JDBCURL")+ jdbcUrl;
			}
			throw new Exception(errMsg);
		}
		String alias = map.get("ALIAS");
		// Any ALIAS other than the two reserved names is ignored, so two maps with the same URL,
		// user and password share one pool.
		if(!DBPool.defaultAlias.equals(alias) && !DBPool.connectAlias.equals(alias)){
		  alias = poolAlias(jdbcUrl, userName, password);
		}

		/*** user configurable setting section **/
		if(map.get("MAXCONN")!=null){
			  maxConn = Integer.parseInt(map.get("MAXCONN"));
		}
		if(map.get("IDLETIME")!=null){
			  idleTime = Integer.parseInt(map.get("IDLETIME"));
		}
		if(map.get("UNRETURNEDCONNECTIONTIMEOUT")!=null){
			unreturnedConnectTimeout = Integer.parseInt(map.get("UNRETURNEDCONNECTIONTIMEOUT"));
		}
		// An absent CHECKOUTTIME sets 600 outright rather than the field default, and 0 is also
		// turned into 600; for example, CHECKOUTTIME '0' gives a 600-second maximum connection
		// age.
		if(map.get("CHECKOUTTIME")!=null){
			  checkoutTime = Integer.parseInt(map.get("CHECKOUTTIME"));
		}else{
			checkoutTime = 600;
		}
		if (checkoutTime == 0) { //0 falls back to the default max connection age
			checkoutTime = 600;
		}
		if(map.get("ACQUIRE_INCREMENT")!=null){
		  acquireIncrement = Integer.parseInt(map.get("ACQUIRE_INCREMENT"));
		}
		if(map.get("IDLE_TEST_PERIOD")!=null){
		  idleTestPeriod = Integer.parseInt(map.get("IDLE_TEST_PERIOD"));
		}
		if(map.get("TEST_QUERY")!=null){
		  testQuery = map.get("TEST_QUERY");
		}
		if(map.get("MAX_STATEMENTS")!=null){
		  maxStatements = Integer.parseInt(map.get("MAX_STATEMENTS"));
		}
		if(map.get("MAX_STATEMENTS_PER_CONN")!=null){
		  maxStatementsPerConnection = Integer.parseInt(map.get("MAX_STATEMENTS_PER_CONN"));
		}
		if(map.get("AUTO_COMMIT_ON_CLOSE")!=null){
		  // Boolean.valueOf ignores case, so 'True' or 'TRUE' enable this and any other text
		  // disables it.
		  autoCommitOnClose = Boolean.valueOf(map.get("AUTO_COMMIT_ON_CLOSE"));
		}

		/* internal administrative settings */
		if(map.get("MINCONN")!=null){
			  minConn = Integer.parseInt(map.get("MINCONN"));
		}
		if(map.get("RETRY_DELAY")!=null){
		  retryDelay = Integer.parseInt(map.get("RETRY_DELAY"));
		}
		if(map.get("RETRY_ATTEMPT")!=null){
		  retryAttempts = Integer.parseInt(map.get("RETRY_ATTEMPT"));
		}
		if(map.get("NUM_HELPER_THREADS")!=null){
		  numHelperThreads = Integer.parseInt(map.get("NUM_HELPER_THREADS"));
		}
		if(map.get("DEBUG_UNRETURNED_CONN")!=null){
		  debugUnreturnedConnectionStackTraces = Boolean.valueOf(map.get("DEBUG_UNRETURNED_CONN"));
		}
		/*** end user configurable settings section **/
		
		pooledDataSource = new ComboPooledDataSource();
		// The name set here is what C3P0Registry.pooledDataSourceByName matches in
		// getPooledConnection, reInitDataSource and getConnection().
		pooledDataSource.setDataSourceName( alias );
		pooledDataSource.setDriverClass(driver);
		pooledDataSource.setJdbcUrl(jdbcUrl);
		pooledDataSource.setUser(userName);
		pooledDataSource.setPassword(password);
		pooledDataSource.setMinPoolSize(minConn);
		pooledDataSource.setMaxPoolSize(maxConn);
		pooledDataSource.setMaxIdleTime(idleTime);
		pooledDataSource.setUnreturnedConnectionTimeout(unreturnedConnectTimeout);
		pooledDataSource.setIdleConnectionTestPeriod(idleTestPeriod);
		pooledDataSource.setAcquireIncrement(acquireIncrement);
		pooledDataSource.setAcquireRetryDelay(retryDelay);
		pooledDataSource.setAcquireRetryAttempts(retryAttempts);
		// The checkout value becomes the maximum connection age, after which C3P0 retires the
		// connection.
		pooledDataSource.setMaxConnectionAge(checkoutTime);
		// Only URLs starting with jdbc:mysql:loadbalance:, compared in lower case, get a
		// connection test on every checkout; other pools keep C3P0's default.
		if(jdbcUrl != null && jdbcUrl.toLowerCase().startsWith("jdbc:mysql:loadbalance:")){
			pooledDataSource.setTestConnectionOnCheckout(true);
		}		
		
		if(testQuery != null) {
			pooledDataSource.setPreferredTestQuery(testQuery);
		}
		pooledDataSource.setAutoCommitOnClose(autoCommitOnClose);
		pooledDataSource.setMaxStatements(maxStatements);
		pooledDataSource.setMaxStatementsPerConnection(maxStatementsPerConnection);
		pooledDataSource.setNumHelperThreads(numHelperThreads);
		pooledDataSource.setDebugUnreturnedConnectionStackTraces(debugUnreturnedConnectionStackTraces);
		// The predefined name is stored as the description, which the reporting methods return
		// under the key PDC.
		pooledDataSource.setDescription((predefined==null||predefined.isEmpty()) ? "" : predefined);

		// The log line omits the user and password.
		StringBuffer aliasSb = new StringBuffer();
		aliasSb.append("Alias added to pool: " + ", driver=" + driver +", jdbcURL=" + jdbcUrl )
				.append( ", TestQuery=" + testQuery + ", MinConn=" + minConn + ", MaxConn=" + maxConn );
		aliasSb.append(", IdleTime=" + idleTime + ", UnreturnedConnectionTimeout=" + unreturnedConnectTimeout );
		aliasSb.append(", CheckoutTime=" + checkoutTime + ", AcquireIncrement=" + acquireIncrement );
		aliasSb.append(", IdleTestPeriod=" + idleTestPeriod + ", MaxStatements=" + maxStatements +
					   ", AutoCommitOnClose=" + autoCommitOnClose );
		aliasSb.append(", RetryDelay=" + retryDelay + ", RetryAttempts="  + retryAttempts );
		aliasSb.append(", NumHelperThreads=" + numHelperThreads + ", DebugUnreturnedConnectionStackTraces=" + debugUnreturnedConnectionStackTraces);
		Log.debug(DBPool.class, aliasSb.toString());

		// This method opens no connection itself; connections are first requested through the
		// returned pool.
		return pooledDataSource;
	}

	/**
	 * Checks the merged attributes before a pool is looked up. When a predefined name is set,
	 * DIRECTION must be IN, OUT or ALL, or absent; JDBCURL must exist and start with 'jdbc:'.
	 * Either failure throws IllegalArgumentException.
	 */
	private static void verifyAttributes(Map<String,String> _attribMap)
		  throws Exception {

		String direction = _attribMap.get("DIRECTION");
		/* couple of scenarios: either PREDEFINED is set and DIRECTION is not
		   or DIRECTION is set and PREDEFINED is not. */
		String predefined = _attribMap.get("PREDEFINED");
		if(predefined != null &&
		   (predefined.length() == 0 ||
			 "-- Empty --".equals(predefined) ||
			 "-- Select --".equals(predefined) ||
			LocalizedText.getLocalizedString("SELECT").equals(predefined)||
			LocalizedText.getLocalizedString("EMPTY_COMBO").equals(predefined))){
			predefined = null;
		}
		if(predefined != null && predefined.length() > 0){
			//ALL is valid direction
			if( direction != null &&
				direction.equals("OUT")==false &&
				direction.equals("IN")==false &&
				direction.equals("ALL")==false){
				throw new IllegalArgumentException("Direction must be IN, OUT or null");
			}
		}

		//  does it have a valid JDBCURL?
		if(_attribMap.get("JDBCURL") == null ||
		   _attribMap.get("JDBCURL").startsWith("jdbc:") == false){
			throw new IllegalArgumentException("An invalid JDBCURL was specified" +
											   " ["+ _attribMap.get("JDBCURL")+"]");
		}

	}

	/**
	 * Overloads without a session never use or fill the DbWriter cache.
	 */
	public static Connection getConnection(HashMap _attribMap) throws Exception {
		return getConnection(_attribMap,null);
	}

	public static Connection getConnection(Map _attribMap) throws Exception {
		return getConnection(_attribMap,null);
	}

	/**
	 * returns a Connection
	 *
	 * @param _wfSession
	 * @param _attribMap
	 * @return
	 * @throws Exception
	 */
	public static Connection getConnection(Map _attribMap, WFSession _wfSession) throws Exception {
		Connection returnConnection = null;
		// check database type
		String databaseType = (String) _attribMap.get("DATABASE_TYPE");
		// MongoDB connections always bypass the pool through DriverManager. HSQLDB bypasses it
		// only for URLs containing user_local_revision_history; other HSQLDB URLs are pooled like
		// any database.
		if("MONGODB".equalsIgnoreCase(databaseType)){
			return getMongodbConnection(_attribMap, _wfSession);
		}	else if("HSQLDB".equalsIgnoreCase(databaseType)) {
			if(_attribMap.get("JDBCURL") != null && _attribMap.get("JDBCURL").toString().contains("user_local_revision_history")) {
				return getHSQLDBdbConnection(_attribMap, _wfSession);
			}
		}
		// If no singleton exists yet, this caller's map also builds the first pool.
		if (DBPool.dbPool == null) {
			createInstance(_attribMap);
		}

		// PREDEFINED is used as given here, whereas getDbWriter first expands session variables in
		// it.
		String predefined = (String) _attribMap.get("PREDEFINED");

		if(predefined != null &&
		   (predefined.isEmpty() ||
			 "-- Empty --".equals(predefined)||
			 "-- Select --".equals(predefined) ||
			 LocalizedText.getLocalizedString("SELECT").equals(predefined)||
			 LocalizedText.getLocalizedString("EMPTY_COMBO").equals(predefined)
			 )) {
			predefined = null;
		}
		int retryCount = 1;
		// retryCount is bumped in the condition, so with bgRetryAttempts 3 the body sees
		// retryCount 2, 3 and 4. The error is rethrown on the pass where it exceeds 3. Only
		// SQLException and InterruptedException are retried; any other exception leaves at once.
		while (retryCount++ <= BridgeGateController.bgRetryAttempts) {
			try {
				// With a predefined name and a session, the session's DbWriter for that name is
				// reused without a validity check, unlike getDbWriter, which replaces invalid
				// ones.
				if (predefined != null && _wfSession != null) {
					DbWriter dbWriter = _wfSession.getDbWriterConnection(predefined);
					if (dbWriter != null) {						
						returnConnection = dbWriter.getConnection();
					}
					// no cached connection for this predefined connection, open one and cache it in the session
					if (returnConnection == null) {
						returnConnection = getPooledConnection(predefined, _attribMap);
						// create a new generic dbWriter and set map attributes which can override the spec of the channel dbWriter
						dbWriter = new DbWriter(returnConnection, new ArrayList(), _attribMap);
						// add a new dbWriter
						_wfSession.setDbWriterConnection(predefined, dbWriter);
					}
				} else {
					// Without a session nothing is cached, so the caller owns the returned pooled
					// connection; closing it hands it back to the pool.
					returnConnection = getPooledConnection(predefined, _attribMap);
				}
			} catch (SQLException | InterruptedException ex) {
				// Do not hide the exception here
				if (retryCount > BridgeGateController.bgRetryAttempts) {
					Log.error(DBPool.class," getConnection() retryCount=" +retryCount + " error: "+ex.getMessage(),ex);
					throw ex;
				} else {
					// Access denied is not retried, because wrong credentials fail the same way on
					// every pass. An HSQLDB lock failure anywhere in the cause chain becomes a
					// BridgeGateException at once.
					if (ex.getMessage().contains("Access denied")) {
						Log.error(DBPool.class," getConnection() error: "+ex.getMessage(),ex);
						throw ex;
					} else if ("HSQLDB".equalsIgnoreCase(databaseType) && hasLockAquisistionFailure(ex)) {
						Log.error(DBPool.class," getConnection() error: HSQLDB lock acquisition failure");
						throw new BridgeGateException(LocalizedText.encodeKey("ERR_HSQLDB_LOCK_AQUISITION_FAILURE"));
					}
					// Waits bgRetryDelay milliseconds before the next pass.
					java.lang.Thread.sleep(BridgeGateController.bgRetryDelay);
					continue;
				}
			}
			// Reached after a pass with no retriable exception; the loop ends with that pass's
			// connection.
			break;
		}
		return returnConnection;
	}

	/**
	 * Walks the cause chain of _ex, not _ex itself, and checks at most four causes for 'lock
	 * acquisition failure'. Example: for ex -> c1 -> c2 -> c3 -> c4 -> c5, depth reaches 5 at c5
	 * and the loop stops before c5's message is read. Errors while walking are logged and yield
	 * false.
	 */
	private static boolean hasLockAquisistionFailure(Exception _ex) {
		boolean retVal = false;
		try {
			int depth = 0;
			if (_ex != null) {
				Throwable t = _ex.getCause();
				while (t != null) {
					depth++;
					if (depth == 5) {
						break;
					}
					if (t.getMessage() != null) {
						if (t.getMessage().contains("lock acquisition failure")) {
							retVal = true;
							return retVal;
						}
					}
					t = t.getCause();
				}
			}
		} catch (Exception e) {
			Log.error(DBPool.class," hasLockAquisistionFailure() error: "+e.getMessage(),e);
		}
		return retVal;
	}

	/**
	 * Returns a DbWriter rather than a bare connection. With a predefined name and a session, a
	 * cached writer whose connection fails isValid is replaced by one around a new pooled
	 * connection and stored back. Otherwise each call wraps a new pooled connection that is not
	 * cached.
	 */
	public static DbWriter getDbWriter(Map _attribMap, WFSession _wfSession) throws Exception {
		DbWriter returnDbWriter = null;

		if (DBPool.dbPool == null) {
			createInstance(_attribMap);
		}

		// Session variables in PREDEFINED are expanded before the placeholder check and the cache
		// lookup.
		String predefined = evaluatePredefinedString((String) _attribMap.get("PREDEFINED"), _wfSession);

		if(predefined != null &&
		   (predefined.isEmpty() ||
			 "-- Empty --".equals(predefined)||
			 "-- Select --".equals(predefined) ||
			 LocalizedText.getLocalizedString("SELECT").equals(predefined)||
			 LocalizedText.getLocalizedString("EMPTY_COMBO").equals(predefined)
			 )) {
			predefined = null;
		}
		int retryCount = 1;
		// Same counting as getConnection: with bgRetryAttempts 3 there are at most three passes;
		// no HSQLDB lock check is made here.
		while (retryCount++ <= BridgeGateController.bgRetryAttempts) {
			try {
				if (predefined != null && _wfSession != null) {
					returnDbWriter = _wfSession.getDbWriterConnection(predefined);
					if ( !isConnectionValid(returnDbWriter) ) {
						Connection conn = getPooledConnection(predefined, _attribMap);
						// create a new generic dbWriter and set map attributes which can override the spec of the channel dbWriter
						returnDbWriter = new DbWriter(conn, new ArrayList(), _attribMap);
						// add a new dbWriter
						_wfSession.setDbWriterConnection(predefined, returnDbWriter);
					}
				} else {
					Connection conn = getPooledConnection(predefined, _attribMap);
					returnDbWriter = new DbWriter(conn, new ArrayList(), _attribMap); // internal connection
				}
			} catch (SQLException | InterruptedException ex) {
				// Do not hide the exception here
				if (retryCount > BridgeGateController.bgRetryAttempts) {
					Log.error(DBPool.class," getDbWriter() retryCount=" +retryCount + " error: "+ex.getMessage(),ex);
					throw ex;
				} else {
					if (ex.getMessage().contains("Access denied")) {
						Log.error(DBPool.class," getDbWriter() error: "+ex.getMessage(),ex);
						throw ex;
					}
					java.lang.Thread.sleep(BridgeGateController.bgRetryDelay);
					continue;
				}
			}
			break;
		}
		return returnDbWriter;
	}

	/**
	 * Opens an unpooled HSQLDB connection through DriverManager, which must be able to find the
	 * driver on its own, since no driver class is loaded here.
	 */
	public static Connection getHSQLDBdbConnection(Map _attribMap, WFSession _wfSession) throws Exception {
		Connection connection = null;
		try {
			String jurl = (String)_attribMap.get("JDBCURL");
			String username =  (String)_attribMap.get("USERNAME");
			String password = (String)_attribMap.get("PASSWORD");
			String driver = (String)_attribMap.get("DRIVER");
			connection = DriverManager.getConnection(jurl, username, password);
		} catch (Exception e) {
			// A lock failure in the cause chain becomes a localized BridgeGateException; other
			// errors are printed and rethrown unchanged.
			if (hasLockAquisistionFailure(e)) {
				Log.error(DBPool.class," getConnection() error: HSQLDB lock acquisition failure");
				throw new BridgeGateException(LocalizedText.encodeKey("ERR_HSQLDB_LOCK_AQUISITION_FAILURE"));
			}
			e.printStackTrace();
			throw e;
		}
		return connection;
	}

	/**
	 * Loads the class named by DRIVER, then connects through DriverManager without pooling. A null
	 * or unknown DRIVER fails in Class.forName, and the error is rethrown.
	 */
	public static Connection getMongodbConnection(Map _attribMap, WFSession _wfSession) throws Exception {
		Connection connection = null;
		try {
			String jurl = (String)_attribMap.get("JDBCURL");
			String username =  (String)_attribMap.get("USERNAME");
			String password = (String)_attribMap.get("PASSWORD");
			String driver = (String)_attribMap.get("DRIVER");
			Class.forName(driver);
			connection = DriverManager.getConnection(jurl, username, password);
		} catch (Throwable e) {
			e.printStackTrace();
			throw e;
		}
		return connection;
	}

	/**
	 * Tests connection
	 *
	 * @param _connection
	 * @return boolean
	 */
	public static boolean isConnectionValid(Connection _connection) {
		try {
			if (_connection == null) {
				return false;
			}
			// isValid waits up to 300 seconds. Drivers that do not implement it raise
			// AbstractMethodError, which counts as valid; any other exception counts as invalid.
			return _connection.isValid(300);	// seconds
		} catch (AbstractMethodError ae) {
			// todo for now assume valid
			return true;
		} catch (Exception e) {
			// assume not good connection
			return false;
		}
	}

	/**
	 * Tests connection
	 *
	 * @param _dbWriter
	 * @return boolean
	 */
	public static boolean isConnectionValid(DbWriter _dbWriter) {
		try {
			// A writer without a connection counts as invalid, so getDbWriter replaces it.
			if (_dbWriter == null || _dbWriter.getConnection() == null) {
				return false;
			}
			return _dbWriter.getConnection().isValid(300); // seconds
		} catch (AbstractMethodError ae) {
			// todo for now assume valid
			return true;
		} catch (Exception e) {
			// assume not good connection
			return false;
		}
	}

	/**
	 * Expands session variables in the predefined name through a FileAdapter bound to the session.
	 * If expansion yields null, empty or unchanged text, the original string is returned.
	 * createAliasPool calls this with a new, empty WFSession.
	 */
	private static String evaluatePredefinedString(String l_predefined, WFSession _wfSession){
		String predefinedRet = l_predefined;
		IAdapter ia= new FileAdapter();
		ia.setSession(_wfSession);
		String predefinedRes = ia.expandWithSessionVars(null, l_predefined, "");
		if (!Strings.isNullOrEmpty(predefinedRes) && !predefinedRes.equals(predefinedRet)) {
			predefinedRet = predefinedRes; 
		}
		return predefinedRet;
	}

	// Actually get the connection from shared pool and create new pool based on attribMap
	private static Connection getPooledConnection(String predefined, Map attribMap)
			throws Exception {

		Connection connection = null;
		if (DBPool.dbPool == null) {
			createInstance(attribMap);
		}
		String jdbcUrl = (String) attribMap.get("JDBCURL");
		String accountName = (String) attribMap.get("ACCOUNT");
		String direction = (String) attribMap.get("DIRECTION");

		// Either a JDBC URL or a predefined name is required; with neither, ERR_NO_JDBCURL_OR_PDC
		// is thrown before any lookup.
		if (!((jdbcUrl != null && jdbcUrl.length() != 0) ||
				(predefined != null && predefined.length() != 0))) {
				throw new BridgeGateException(LocalizedText.encodeKey("ERR_NO_JDBCURL_OR_PDC"));
		}
		// if there is a predefined connection follow the direction that's set
		if (predefined != null && predefined.length() > 0) {
			// Unlike createAliasPool, this accepts a predefined name that resolves to an empty
			// map; only null fails.
			HashMap<String, String> hm = (HashMap<String, String>)
				BridgeGateController.getInstance().getPredefinedSettings(
					accountName, predefined, direction);
			if (hm == null) {
				throw new BridgeGateException(LocalizedText.encodeKey("ERR_SQL_CONN_") + " " +
					LocalizedText.encodeKey("ERR_ACCESS_PREDEFINED_CONN") + predefined);
			} else {
				Iterator itr = attribMap.keySet().iterator();
				while (itr.hasNext()) {
					String key = (String) itr.next();
					// Only non-empty String values from the caller override the stored predefined
					// settings.
					if (attribMap.get(key) instanceof String) {
						String value = (String) attribMap.get(key);
						if (key != null && value != null && value.length() > 0) {
							hm.put(key, value);
						}
					}
				}
				// have to modify the library's version of attribMap, otherwise
				//  any new specs on this connection will not be 'saved'
				attribMap.putAll(hm);
			}
		}

		// The MySQL encoding fix runs before validation and before the alias is derived, so the
		// altered URL becomes part of the pool name.
		processVendorAttributeFixes(attribMap);
		verifyAttributes(attribMap);	 //This would have thrown an exception if it had a problem

		jdbcUrl = (String) attribMap.get("JDBCURL");
		String userName = (String) attribMap.get("USERNAME");
		String password = (String) attribMap.get("PASSWORD");

		String dbalias = poolAlias(jdbcUrl, userName, password);
		if (DBPool.defaultAlias.equals(attribMap.get("ALIAS"))) {
			dbalias = DBPool.defaultAlias;
		} else if (DBPool.connectAlias.equals(attribMap.get("ALIAS"))) {
			dbalias = DBPool.connectAlias;
		}
		// The lookup relies on createAliasPool naming a new pool the same way from the same
		// attributes. A pool is created only when none is registered under that name.
		PooledDataSource aliasPool = C3P0Registry.pooledDataSourceByName(dbalias);
		if (aliasPool == null) {
			try {
				Map attribMapCopy = Maps.newHashMap(attribMap);
				// the logged copy carries the password encrypted only
				attribMapCopy.put("PASSWORD", new com.norsalor.bridgegate.util.Crypt("AES").encrypt(password, CRYPTKEY));
				Log.info(DBPool.class, "Creating a new Connection Pool for " + attribMapCopy);
				
				// createAliasPool receives the merged attribMap, so it sees the predefined
				// settings already applied.
				aliasPool = dbPool.createAliasPool(attribMap);
			} catch (SQLException sqle) {
				// if there is a problem with the Driver, a user-friendlier message is required
				String msg = sqle.getMessage();
				// Only a message containing UnsatisfiedLinkError after its first character is
				// rewritten; the new message adds the java.library.path value.
				if (msg != null && msg.indexOf("UnsatisfiedLinkError") > 0) {
					java.util.Properties props = System.getProperties();
					String path = (String) props.get("java.library.path");
					throw new BridgeGateException(LocalizedText.encodeKey("ERR_UNABLE_TO_FIND_DB_DRIVER") + "<br> " +
												  sqle.getMessage() + "<br> " + LocalizedText.encodeKey("INFO_PATH_INFO") + path);
				}
			} catch (BridgeGateException be) {
				throw be;
			}
		}
		connection = aliasPool.getConnection();
		// Vendor session settings are applied on every checkout, including to connections the pool
		// has handed out before.
		processVendorConnectionFixes(connection, attribMap);
		return connection;
	}

	/**
	 * Handles vendor specific stuff after connection is received
	 *
	 *
	 * @param conn
	 * @param attribMap
	 */
	public static void processVendorConnectionFixes(Connection conn, Map attribMap) throws Exception{

	  Statement stmt = null;
	  // Acts only when DATABASE_TYPE contains 'oracle' in any case and the JVM default locale is
	  // not en_US; it then sets the session date format to 'yyyy-mm-dd hh24:mi:ss'. Errors are
	  // logged, not thrown, and the statement is closed in every case.
	  if (conn != null && attribMap != null) {
		try {
		  String db = (String)attribMap.get("DATABASE_TYPE");
		  if(db != null && db.toLowerCase().indexOf("oracle") > -1) {
			//Locales other than US need to have format set
			if(!java.util.Locale.getDefault().equals(java.util.Locale.US)){
				stmt = conn.createStatement();
				String sql = "Alter session set nls_date_format='yyyy-mm-dd hh24:mi:ss'";
				Log.debug(DBPool.class,sql);
				stmt.executeQuery(sql);
			}
		  }
		} catch (Exception e) {
		  Log.error(DBPool.class, e);
		} finally {
		  DBUtils.closeDBObjects(null, stmt, null);
		}
	  }
	}

	/**
	 * Vendor specific stuff
	 *
	 * @param attribMap
	 */
	public static void processVendorAttributeFixes(Map<String,String> attribMap){
		if(attribMap == null)return;
		String jdbcUrl = attribMap.get("JDBCURL");
		String databaseType = attribMap.get("DATABASE_TYPE");
		if("MYSQL".equalsIgnoreCase(databaseType) && jdbcUrl.indexOf("characterEncoding") == -1){
			if(jdbcUrl.indexOf("?") == -1){
				jdbcUrl =jdbcUrl+"?characterEncoding=utf8";
			}else{
				jdbcUrl =jdbcUrl+"&characterEncoding=utf8";
			}
			attribMap.put("JDBCURL", jdbcUrl);
		}
		return;
	}

	/**
	 *	@return Connection
     * @throws Exception
	 */
	public static Connection getConnection() throws Exception {// returns primary DB, failover, or default
		// In proxy mode no database is reached: the current stack is logged at debug level and
		// null is returned, so callers must handle null.
		if (BridgeGateController.isBGProxy) {
			Log.debug(DBPool.class, () -> "Connection to the database denied for BGProxy here is current Stack:\n\r" + Arrays.toString(Thread.currentThread().getStackTrace()));
			return null;
		}
		
	  // The default pool is built from the controller's DB pool attributes on first use.
	  if (DBPool.dbPool == null) {
			DBPool.createInstance(BridgeGateController.getInstance().getDBPoolAttributes());
	  }
	  Connection connection = null;
	  boolean isConnectionUp = false;
	  try{
		// A missing default pool leaves ds null, so the getConnection call throws and control
		// reaches the catch branch below.
		PooledDataSource ds = C3P0Registry.pooledDataSourceByName(DBPool.defaultAlias);
			connection = ds.getConnection();
		  isConnectionUp = (connection != null && !connection.isClosed());
	  // A live connection resets connectionCount, so the next failure triggers recovery again.
	  if(isConnectionUp){
			connectionCount = 0;
			return connection;
		  }else {
			// Recovery runs only on the first failure after a success. Without failover, it
			// restarts the database service, retries the default pool and throws if that still
			// fails. With failover, it tries the default pool and then the failover servers.
			connectionCount++;
			if(connectionCount == 1){
				if(!isFailOverActive){
					connection = retrieveConnectionFromDefaultDb();
					if (connection == null) {
					  Log.debug(DBPool.class, "Connection to the database could not be established.  Notifying system administrator.");
					  throw new BridgeGateException(LocalizedText.encodeKey("ERR_NO_ACTIVE_CONN_FOUND_CHECK_DB_SERV_STAT"));
					}
					else {					
					  return connection;
					}
				  }else if (isFailOverActive){
					connection = retrieveConnectionFromFailoverDb();
				  }
				}
			}
			} catch (Exception e) {
  	// Same recovery for exceptions raised while getting the connection; later consecutive failures
  	// skip recovery and go straight to the final check.
  	connectionCount++;
  		  if(connectionCount == 1){
  			if(!isFailOverActive){
  				connection = retrieveConnectionFromDefaultDb();
  				if(connection != null){
  					return connection;
  				}else{
  		  	Log.debug(DBPool.class, "Connection to the database could not be established.  Notifying system administrator.");
  				  throw new BridgeGateException(LocalizedText.encodeKey("ERR_NO_ACTIVE_CONN_FOUND_CHECK_DB_SERV_STAT"));
  				}
  			  }else if (isFailOverActive){
  				connection = retrieveConnectionFromFailoverDb();
  			  }
  			}
	  }
	  if(connection == null){
			Log.debug(DBPool.class, "Connection to the database could not be established.  Notifying system administrator.");
			throw new BridgeGateException(LocalizedText.encodeKey("ERR_NO_ACTIVE_CONN_FOUND_CHECK_DB_SERV_STAT"));
		  }
	  return connection;
	}

	/**
	 * Always reports the connection as active.
	 *
	 * @Deprecated
	 * @param connection
	 * @return boolean isConnectionOpen
	 */
	@Deprecated
	public static boolean checkConnection(Connection connection){
		return true;
	}

	/**
	 * Rebuilds the default-alias pool from each failover server's attributes in list order,
	 * repeating the whole list failOverRetry times, and returns the first connection obtained;
	 * errors from each attempt are discarded. When no server answers, the default pool is rebuilt
	 * from the default attributes, and its connection, possibly null, is returned.
	 */
	private Connection getFailOverConnection() throws Exception{
		Log.debug(DBPool.class,"Searching for fail over connection.");
	  Connection conn = null;
	  boolean isConnectionUp = false;
	  ArrayList failOverList = BridgeGateController.getInstance().getFailOverList();
	  if(failOverRetry == 0){
		failOverRetry = 1;
	  }
	  for(int i=0; i<failOverRetry;i++){
		for(Iterator itr = failOverList.iterator();itr.hasNext();){
			HashMap<String,String> failOverPool = (HashMap<String,String>)itr.next();
		  String failOverJDBCURL = (failOverPool != null ? failOverPool.get("JDBCURL") : "");
		  Log.debug(DBPool.class,"Checking database failover server " + failOverJDBCURL);
		  // Forcing ALIAS to the default alias makes createAliasPool name the new pool
		  // JDBC_DEFAULT, which is the name reInitDataSource looks up; this changes the failover
		  // map in place.
		  failOverPool.put("ALIAS", DBPool.defaultAlias);

		  try{
			conn = reInitDataSource(DBPool.defaultAlias , failOverPool);
		  }catch(Exception e){}
		  if(conn != null){
			  Log.debug(DBPool.class,"Checking failover connection " + failOverJDBCURL);
			  Log.debug(DBPool.class,"Connection established " + failOverJDBCURL);
			  return conn;
		  }

			}
	  }
	  if(!isConnectionUp) {// no failover server available, fall back to the default server
		Log.debug(DBPool.class, "Re-trying default database server.");
		try{
		Log.debug(DBPool.class, "All fail over servers down: Attempt retrieving connection from default MySql server.");
		conn = reInitDataSource(DBPool.defaultAlias , defaultDbPool);
		}catch(Exception e){}
		if(conn != null){
			Log.debug(DBPool.class, "Checking connection on default MySql server.");
		}
		Log.debug(DBPool.class, "Connection established on default MySql server.");
	  }
	  return conn;
	}

	  /**
	   *
	   * @param cmd
	   */
	private void	restartDbService(String cmd){
		// Does nothing outside server mode or when cmd is null. Runtime.exec splits cmd on
		// whitespace, and this thread waits for the process to end. A failure to start or wait is
		// emailed to the administrator, and the completion message is logged either way.
		if(!BridgeGateController.getInstance().isServerMode()){
			return;
		}
		if (cmd != null) {
		  try {
			  Process p = Runtime.getRuntime().exec(cmd);
			  p.waitFor();
		  } catch (Exception ex) {
			BridgeGateController.sendSysAdminErrorEmail(LocalizedText.getLocalizedString("ERR_START_MYSQL_SERVICE"),
				LocalizedText.getLocalizedString("ERR_ATTEMPTED_TO_START_MYSQL_SERVICE"));
		  }
		  Log.debug(DBPool.class, "Completed attempt to start MySql service.");
		}
	}

	/**
	 * Restarts the database service through the configured script, then asks the default pool for
	 * a connection. Any exception, including a missing pool, yields null. createInstance here
	 * returns the existing singleton, or a new one with no pools.
	 */
	private static Connection retrieveConnectionFromDefaultDb(){
	  Connection connection = null;
	  try{
			  DBPool.dbPool = DBPool.createInstance();
				Log.debug(DBPool.class,"Connection to the database could not be established.  Attempting to restart MySql service " + DBPool.defaultServiceScriptPath);
				Log.debug(DBPool.class,"............ Restarting default MySql service");
			  DBPool.dbPool.restartDbService(DBPool.defaultServiceScriptPath);
				PooledDataSource ds = C3P0Registry.pooledDataSourceByName(DBPool.defaultAlias);
				connection = ds.getConnection();
				Log.debug(DBPool.class, "Checking connection status.");
	  }catch(Exception ee){
	  }
	  return connection;
	}

  /**
   * Synchronized, so concurrent recoveries run one at a time. Tries the default server first, then
   * the failover list. The administrator is emailed that the default server is down when failover
   * succeeds, or that failover is down when nothing answered on the first consecutive failure. Any
   * exception returns null.
   */
  private static synchronized Connection retrieveConnectionFromFailoverDb(){
	Connection conn = null;
	try{
	  //try the default connection information first.
	  conn = retrieveConnectionFromDefaultDb();
	  if(conn != null){
		return conn;
	  }
			Log.debug(DBPool.class, "Checking failover MySql servers.");
		  conn = DBPool.createInstance().getFailOverConnection();
		  // The Scheduler, if running, is restarted on its own thread whatever the failover
		  // result, so this synchronized method does not wait for it.
		  new Thread(){
			@Override
			public void run(){
			  if(Scheduler.isRunning()){
				Scheduler.stopInstance();
				Scheduler.startInstance();
			  }
			}
		  }.start();
		  if(conn == null){
			Log.debug(DBPool.class, "Exception occurred connecting to the failover Mysql database server.");
			if(connectionCount == 1){

			  BridgeGateController.sendSysAdminErrorEmail(LocalizedText.getLocalizedString("ERR_FAILOVER_DB_DOWN"),
				LocalizedText.getLocalizedString("ERR_CONN_TO_FAILOVER_MYSQL_DB_SERV_NO_ACTIVE_DB_SERV_FOR_BG_CHK_DB_SERV_STAT"));
			}
		  }else{
			BridgeGateController.sendSysAdminErrorEmail(LocalizedText.getLocalizedString("ERR_DEF_DB_DOWN"),
			LocalizedText.getLocalizedString("ERR_CANNOT_ESTABLISH_CONN_TO_DEF_MYSQL_SERV_CONN_TO_FAILOVER_MYSQL_SUCCESS_CHECK_STAT_OF_DEF_MYSQL"));
		  }

		}catch(Exception e){
			return null;
		}
	  return conn;
  }

  /**
   * Closes only the default-alias pool and drops the singleton, so the next getConnection()
   * rebuilds both. Pools for other aliases stay registered and open.
   */
  public static void clearBridgeGatePool(){
	if (DBPool.dbPool == null) {
		return;
	}
	try {
		PooledDataSource pds = C3P0Registry.pooledDataSourceByName(DBPool.defaultAlias);
		if (pds != null) {
			pds.close();
		}
	} catch (Exception e) {
		Log.error(DBPool.class, "Error closing bridgegate connection pool. Exception= " + e.getMessage());
	}
	DBPool.dbPool = null;
  }

/**
 * Closes every registered pool whose name starts with acctName followed by '/'. A failure to close
 * one pool is logged, and the loop continues.
 */
public static void clearAccount(String acctName)  {
	Set<PooledDataSource> poolNames = C3P0Registry.allPooledDataSources();

	for (PooledDataSource pds : poolNames) {
		if(pds.getDataSourceName().startsWith(acctName+"/")){
		try {
			pds.close();
		} catch (SQLException e) {
			Log.error(DBPool.class,e.getMessage());
		}
		}
	}
}
  /**
   * Closes connections stored in session.
   */
  public static void closeAll(WFSession _wfSession){
	  // Each cached DbWriter is closed with false when it holds errors and with true otherwise. An
	  // exception on one writer is printed and the rest are still closed; the cache is then
	  // emptied, so later lookups open new connections.
	  if(_wfSession!= null && _wfSession.getCachedDbWriterConnections() != null){
		  for(Iterator sessItr = _wfSession.getCachedDbWriterConnections().values().iterator(); sessItr.hasNext(); ){
			  try {
				  DbWriter con = (DbWriter)sessItr.next();
				  if (con.getErrorList() != null && con.getErrorList().size() > 0) {
					con.closeConnection(false);
				  } else {
					con.closeConnection(true);
				  }
			  } catch (Exception ee) {
				ee.printStackTrace();
			  }
		  }
		  _wfSession.getCachedDbWriterConnections().clear();
	  }
	}

  /**
   * Replaces the pool registered under alias: the old pool is destroyed and marked closed, a new
   * one is built from poolProps, and the connection comes from whatever is now registered under
   * alias. poolProps must carry ALIAS equal to alias, one of the reserved values, for the new pool
   * to be registered under that name.
   */
  public Connection reInitDataSource(String alias, Map<String,String> poolProps) throws Exception{
	PooledDataSource pooledDataSource = C3P0Registry.pooledDataSourceByName( alias ) ;
	DataSources.destroy( pooledDataSource );
	C3P0Registry.markClosed(pooledDataSource );
	pooledDataSource = null;
	DBPool.createInstance().createAliasPool(poolProps);
	return C3P0Registry.pooledDataSourceByName( alias ).getConnection();
	}

 /**
  * Destroys the pool under alias and marks it closed, without creating a replacement.
  */
 public void destoryDataSource(String alias,Map<String,String> poolProps) throws Exception{
	PooledDataSource pooledDataSource = C3P0Registry.pooledDataSourceByName( alias ) ;
	DataSources.destroy( pooledDataSource );
	C3P0Registry.markClosed(pooledDataSource );
	pooledDataSource = null;
	}

/**
 * Returns the settings and live counts of the first registered pool whose name equals dsName,
 * ignoring case, all as strings and including the password as stored. Keys such as DRIVER,
 * JDBCURL, USERNAME, PASSWORD, MINCONN, MAXCONN and IDLETIME match the attribute names
 * createAliasPool reads. Returns null when nothing matches, the pool is not a
 * ComboPooledDataSource, or any other error occurs; errors are logged at debug level.
 */
public static Properties getComboPooledDataSourcePropertiesListByDSNameWithPwd(String dsName) throws Exception

 {

   try {
     java.util.Set pooledDataSources = C3P0Registry.getPooledDataSources();
     if (pooledDataSources != null && !pooledDataSources.isEmpty()) {
       for (java.util.Iterator itr = pooledDataSources.iterator(); itr.hasNext(); ) {

         PooledDataSource	dataSource = (PooledDataSource)itr.next();

         if (dataSource != null && dataSource.getDataSourceName().equalsIgnoreCase(dsName))
		{
			ComboPooledDataSource cpds = (ComboPooledDataSource) dataSource;
			if (cpds!= null ) {

		        Properties cpdsProperties = new Properties();
		        cpdsProperties.put("PDC", String.valueOf( cpds.getDescription() != null  ? cpds.getDescription()  : ""));
				cpdsProperties.put("DataSourceName", String.valueOf(cpds.getDataSourceName() != null ? cpds.getDataSourceName() : ""));
                cpdsProperties.put("ALIAS", String.valueOf(cpds.getDataSourceName() != null ? cpds.getDataSourceName() : ""));

				cpdsProperties.put("DRIVER", String.valueOf(cpds.getDriverClass() != null ? cpds.getDriverClass() : ""));
				String jdbcURL = String.valueOf(cpds.getJdbcUrl() != null ? cpds.getJdbcUrl() : "");
		        cpdsProperties.put("JDBCURL", jdbcURL);
				cpdsProperties.put("USERNAME", String.valueOf(cpds.getUser() != null ? cpds.getUser() : ""));
                cpdsProperties.put("PASSWORD", String.valueOf(cpds.getPassword() != null && !cpds.getPassword().isEmpty() ? cpds.getPassword()  : ""));

				cpdsProperties.put("MINCONN", String.valueOf(cpds.getMinPoolSize()));
				cpdsProperties.put("MAXCONN", String.valueOf(cpds.getMaxPoolSize()));
				cpdsProperties.put("IDLETIME", String.valueOf(cpds.getMaxIdleTime()));

				cpdsProperties.put("IDLE_TEST_PERIOD", String.valueOf(cpds.getIdleConnectionTestPeriod()));
				cpdsProperties.put("ACQUIRE_INCREMENT", String.valueOf(cpds.getAcquireIncrement()));

				cpdsProperties.put("AcquireRetryDelay", String.valueOf(cpds.getAcquireRetryDelay()));
				cpdsProperties.put("AcquireRetryAttempts", String.valueOf(cpds.getAcquireRetryAttempts()));
				cpdsProperties.put("MaxConnectionAge", String.valueOf(cpds.getMaxConnectionAge()));
				// testConnectionOnCheckout appears only for load-balanced MySQL URLs; it follows
				// the rule in createAliasPool rather than reading the pool's setting.
				if(jdbcURL.toLowerCase().startsWith("jdbc:mysql:loadbalance:")){
					cpdsProperties.put("testConnectionOnCheckout", "true");
				}
				// A missing test query is reported as the text 'null', not as an empty string.
				cpdsProperties.put("PreferredTestQuery", String.valueOf(cpds.getPreferredTestQuery()!=null ?	cpds.getPreferredTestQuery() : "null"));

                // 'True' and 'False' here parse back through Boolean.valueOf, which ignores case.
                cpdsProperties.put("AUTO_COMMIT_ON_CLOSE", String.valueOf(cpds.isAutoCommitOnClose() ? "True" : "False"));		
				cpdsProperties.put("MaxStatements", String.valueOf(cpds.getMaxStatements()));

				cpdsProperties.put("NumberOfConnections", String.valueOf(cpds.getNumConnections()));

				cpdsProperties.put("NumberOfBusyConnections", String.valueOf(cpds.getNumBusyConnections()));
				cpdsProperties.put("NumberOfIdleConnections", String.valueOf(cpds.getNumIdleConnections()));

				cpdsProperties.put("NumberOfUnclosedOrphanedConnections", String.valueOf(cpds.getNumUnclosedOrphanedConnections()));

				cpdsProperties.put("UnreturnedConnectionTimeout", String.valueOf(cpds.getUnreturnedConnectionTimeout()));

				cpdsProperties.put("NumHelperThreads", String.valueOf(cpds.getNumHelperThreads()));
				cpdsProperties.put("DebugUnreturnedConnectionStackTraces", String.valueOf(cpds.isDebugUnreturnedConnectionStackTraces()));
		return cpdsProperties;
			}
        }
     }
   }
 } catch (Exception ex) {
	 Log.debug(DBPool.class," getComboPooledDataSourcePropertiesList() error getting list of DBPool Data Sources",ex);
  }
   return null;
 }

/**
 * Builds the pool name url/user/hash, where hash is the lowercase hex SHA-256 of the UTF-8
 * password, so the password itself never appears in the name. A null or empty password gives an
 * empty hash part, a null user gives an empty user part, and a null URL becomes the text 'null'.
 */
private static String poolAlias(String jdbcUrl, String userName, String password) {
	String passwordPart = Strings.isNullOrEmpty(password) ? "" : Hashing.sha256().hashString(password, StandardCharsets.UTF_8).toString();
	return jdbcUrl + "/" + (userName == null ? "" : userName) + "/" + passwordPart;
}

private String stripSlashes(String s) {
	if( s != null ) {
		s.replaceAll("'|\"", "");
	}		
	return s;
}

public static java.util.Set getDataSources(){
	 return C3P0Registry.getPooledDataSources();
}

/**
 * Reports every registered pool with C3P0-style property names, showing the password as asterisks
 * when one is set. Unlike the by-name lookup, it reads TestConnectionOnCheckout from the pool. A
 * pool of another type, or any other error, ends the scan, is logged at debug level, and the
 * entries gathered so far are returned.
 */
public static List<Properties> getComboPooledDataSourcePropertiesList() throws Exception {
	List<Properties> retList = new ArrayList(1);
   try {
     java.util.Set pooledDataSources = C3P0Registry.getPooledDataSources();
     if (pooledDataSources != null && !pooledDataSources.isEmpty()) {
       for (java.util.Iterator itr = pooledDataSources.iterator(); itr.hasNext(); ) {

         PooledDataSource	dataSource = (PooledDataSource)itr.next();

         if (dataSource != null ) {
			ComboPooledDataSource cpds = (ComboPooledDataSource) dataSource;
			if (cpds!= null ) {

		        Properties cpdsProperties = new Properties();
		        cpdsProperties.put("PDC", String.valueOf( cpds.getDescription() != null  ? cpds.getDescription()  : ""));
				cpdsProperties.put("DataSourceName", String.valueOf(cpds.getDataSourceName() != null ? cpds.getDataSourceName() : ""));
				cpdsProperties.put("DriverClass", String.valueOf(cpds.getDriverClass() != null ? cpds.getDriverClass() : ""));
				String jdbcURL = String.valueOf(cpds.getJdbcUrl() != null ? cpds.getJdbcUrl() : "");
		        cpdsProperties.put("JdbcUrl", jdbcURL);
				// The identity token reported here is the value
				// getComboPooledDataSourcePropertiesListByIdentityToken matches.
				cpdsProperties.put("IdentityToken", cpds.getIdentityToken());
				cpdsProperties.put("User", String.valueOf(cpds.getUser() != null ? cpds.getUser() : ""));
                cpdsProperties.put("Password", String.valueOf(cpds.getPassword() != null && !cpds.getPassword().isEmpty() ? "*********"  : ""));

				cpdsProperties.put("MinPoolSize", String.valueOf(cpds.getMinPoolSize()));
				cpdsProperties.put("MaxPoolSize", String.valueOf(cpds.getMaxPoolSize()));
				cpdsProperties.put("MaxIdleTime", String.valueOf(cpds.getMaxIdleTime()));

				cpdsProperties.put("IdleConnectionTestPeriod", String.valueOf(cpds.getIdleConnectionTestPeriod()));
				cpdsProperties.put("AcquireIncrement", String.valueOf(cpds.getAcquireIncrement()));

				cpdsProperties.put("AcquireRetryDelay", String.valueOf(cpds.getAcquireRetryDelay()));
				cpdsProperties.put("AcquireRetryAttempts", String.valueOf(cpds.getAcquireRetryAttempts()));
				cpdsProperties.put("MaxConnectionAge", String.valueOf(cpds.getMaxConnectionAge()));
				cpdsProperties.put("TestConnectionOnCheckout", String.valueOf(cpds.isTestConnectionOnCheckout() ? "True" : "False"));
				cpdsProperties.put("PreferredTestQuery", String.valueOf(cpds.getPreferredTestQuery() != null ?	cpds.getPreferredTestQuery() : "null"));
				cpdsProperties.put("AutoCommitOnClose", String.valueOf(cpds.isAutoCommitOnClose() ? "True" : "False"));

				cpdsProperties.put("MaxStatements", String.valueOf(cpds.getMaxStatements()));

				cpdsProperties.put("NumberOfConnections", String.valueOf(cpds.getNumConnections()));

				cpdsProperties.put("NumberOfBusyConnections", String.valueOf(cpds.getNumBusyConnections()));
				cpdsProperties.put("NumberOfIdleConnections", String.valueOf(cpds.getNumIdleConnections()));

				cpdsProperties.put("NumberOfUnclosedOrphanedConnections", String.valueOf(cpds.getNumUnclosedOrphanedConnections()));

				cpdsProperties.put("UnreturnedConnectionTimeout", String.valueOf(cpds.getUnreturnedConnectionTimeout()));

				cpdsProperties.put("NumHelperThreads", String.valueOf(cpds.getNumHelperThreads()));
				cpdsProperties.put("DebugUnreturnedConnectionStackTraces", String.valueOf(cpds.isDebugUnreturnedConnectionStackTraces()));

				retList.add(cpdsProperties);
			}
		}
     }
   }
 } catch (Exception ex) {
	 Log.debug(DBPool.class," getComboPooledDataSourcePropertiesList() error getting list of DBPool Data Sources",ex);
  }
   return retList;
}

  
  /**
   * Runs connectionProcessor on a default-pool connection and closes it afterwards, even when
   * processing throws; closing a pooled connection hands it back to the pool. In proxy mode the
   * processor receives null.
   */
  public static <A> A with(final ManagedConnection<A> connectionProcessor) throws Exception {
	Connection conn = null;  
	try {
		conn = getConnection();
		return connectionProcessor.process(conn); 
	}finally {
	    if (conn!=null) conn.close();
	}
  }
  
  public static <A> A with(final Map<String,String> attribMap, final ManagedConnection<A> connectionProcessor) throws Exception {
	return with(attribMap,null,connectionProcessor); 
  }
  
  /**
   * Same pattern for an attribute-driven connection. When the session already caches a DbWriter
   * for the predefined name, the connection closed here is that writer's connection.
   */
  public static <A> A with(final Map<String,String> attribMap, final WFSession wfSession,final ManagedConnection<A> connectionProcessor) throws Exception {
	Connection conn = null;  
	try {
		conn = getConnection(attribMap,wfSession);
		return connectionProcessor.process(conn); 
	}finally {
	    if (conn!=null) conn.close();
	}
  }
  
  
  /**
   * Closes the default pool, deregisters every JDBC driver DriverManager reports to this caller,
   * and stops the MySQL driver's abandoned-connection cleanup thread. Deregistration failures are
   * logged at debug level, and a failure to stop the thread is ignored.
   */
  public static void shutdown() {    
	  clearBridgeGatePool();	
	  Collections.list(DriverManager.getDrivers())
	  .forEach(driver -> {try {DriverManager.deregisterDriver(driver);} catch (SQLException e1) {Log.debug(DBPool.class, "Could not deregister "+driver, e1);}}); 
	  try {AbandonedConnectionCleanupThread.checkedShutdown();} catch (Exception ignore) {}
  }
  
  /**
   * Closes the given pool, marks it closed in the registry and destroys it; a null argument is
   * only logged. The cast throws ClassCastException for other pool types, and that error, like any
   * other, is printed and rethrown.
   */
  public static void destroyDataSource(PooledDataSource dataSource) throws Exception
 {
	 Log.info(DBPool.class,"destroyDataSource " + (dataSource != null ? dataSource.getIdentityToken() : null));
	   if (null != dataSource)
	   {
		 try
		 {
		   ComboPooledDataSource ds = (ComboPooledDataSource) dataSource;
		   ds.close();
		   C3P0Registry.markClosed(ds);
		   DataSources.destroy(ds);
		   ds=null;
		   dataSource=null;
		 }
		 catch (Exception e)
		 {
		   e.printStackTrace();
		   throw e;
		 }
	   }

 }
/**
 * Returns the registered pool itself, not its properties, whose identity token matches ignoring
 * case. Returns null when nothing matches or the scan fails.
 */
public static PooledDataSource getComboPooledDataSourcePropertiesListByIdentityToken(String identityToken) throws Exception

{

  try {
    java.util.Set pooledDataSources = C3P0Registry.getPooledDataSources();
    if (pooledDataSources != null && !pooledDataSources.isEmpty()) {
      for (java.util.Iterator itr = pooledDataSources.iterator(); itr.hasNext(); ) {

        PooledDataSource	dataSource = (PooledDataSource)itr.next();

        if (dataSource != null && dataSource.getIdentityToken().equalsIgnoreCase(identityToken)) return dataSource;
      }
    }
	} catch (Exception ex) {
		Log.debug(DBPool.class,
				" getComboPooledDataSourcePropertiesList() error getting list of DBPool Data Sources", ex);
	}
  return null;
}
  
  
}
