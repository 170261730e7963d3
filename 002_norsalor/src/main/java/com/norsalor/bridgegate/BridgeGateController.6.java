package com.norsalor.bridgegate;

import com.norsalor.bridgegate.adapter.AdapterFactory;
import com.norsalor.bridgegate.db.BridgegatePersister;
import com.norsalor.bridgegate.scheduler.Schedule;
import com.norsalor.bridgegate.scheduler.Scheduler;
import com.norsalor.bridgegate.xml.DOM;
import com.norsalor.util.log.Log;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class BridgeGateController implements BridgeGateControllerInterface, Serializable
{
	private Map<String, String>		poolMap				= new HashMap<>();
	private HashMap					adapterMap			= new HashMap();
	private HashMap					databaseMap			= new HashMap();
	private HashMap<String, String>	adapterNameMap		= new HashMap<>();
	public static String			serverMode;

	private String	rootDir					= "/bridgegate";
	public  String	useSSL					= "FALSE";
	public  String	sslPort					= "8443";
	public  int		httpPort				= 8080;
	public  String	useSynchronization		= "TRUE";
	private boolean	queueMgrActive			= true;
	private boolean	incompleteWFManagerActive	= true;
	private static String	appRootDir;
	public static String	sysAdminSMTP;
	public static String	sysAdminEmail;
	private static Document	bgXmlDoc;

	private boolean			bgXmlDocNeedsWrite	= false;

	/**
	 * Compares the scheduler's system schedules with those stored in the database,
	 * updates each one that has changed and then refreshes the scheduler.
	 */
	public void refreshScheduler()
	{
		try
		{
			boolean					refreshSystemScheds			= false;
			// A null list from the scheduler means no comparison is done and nothing is refreshed.
			java.util.ArrayList		sysScheds					= Scheduler.getInstance().getSystemSchedules();

			if (sysScheds != null)
			{
				BridgegatePersister			bgp							= BridgegatePersister.getInstance();
				List<Schedule>				dbSystemSchedules			= bgp.getSystemSchedules();
				Iterator itr								= sysScheds.iterator();
				Schedule				aSchedule					= null;
				while (itr.hasNext())
				{
					aSchedule								= (Schedule) itr.next();
					for (Schedule sched : dbSystemSchedules)
					{
						// Null entries on either side are skipped rather than ending the scan, so
						// one bad entry does not stop the other schedules from being checked.
						if (sched == null || aSchedule == null)
						{
							continue;
						}
						if ((sched.getName()).equals(aSchedule.getName()))
						{
							// A stored schedule counts as changed when its hash code differs from
							// the scheduler's copy with the same name, so the comparison is only
							// as fine as Schedule's hashCode.
							if (sched.hashCode() != aSchedule.hashCode())
							{
								Scheduler.getInstance().updateSystemSchedule(sched);
								refreshSystemScheds = true;
							}
							// Names are taken as unique: only the first stored schedule with a
							// matching name is compared, and later duplicates are ignored.
							break; // found the matching schedule
						}
					}
				}
			}
			if (refreshSystemScheds)
			{
				// The scheduler is refreshed once, after every changed schedule has been updated,
				// and not at all when nothing differed.
				Scheduler.getInstance().refreshFromFileSystem();
			}
		} catch (Exception e)
		{
			// Any failure is logged and swallowed, so a partly done update can leave some
			// schedules changed without the final refresh.
			Log.exception(getClass(), e);
		}
	}

	public HashMap getDatabaseDrivers()
	{
		// An unset or empty map falls back to a freshly built default table, but that table is not
		// stored, so each call builds a new one.
		if (databaseMap == null || databaseMap.size() == 0)
		{
			return getDatabaseDriversLocal();
		}

		return databaseMap;
	}

	/**
	 * Each entry is keyed by the database type name callers pass in, and holds string settings:
	 * DRIVER class, MAXCONN and MINCONN pool sizes, IDLETIME and CHECKOUTTIME, a TEST_QUERY, and a
	 * DEFAULT_URL template to edit.
	 */
	HashMap getDatabaseDriversLocal()
	{
		HashMap dbMap = new HashMap();

		HashMap mySqlMap = new HashMap();
		mySqlMap.put("TYPE", "MYSQL");
		mySqlMap.put("DRIVER", "com.mysql.cj.jdbc.Driver");
		mySqlMap.put("MAXCONN", "150");
		mySqlMap.put("IDLETIME", "600");
		mySqlMap.put("CHECKOUTTIME", "600");
		mySqlMap.put("TEST_QUERY", "SELECT 1");
		mySqlMap.put("DEFAULT_URL", "jdbc:mysql://192.168.0.100/myDatabaseName?useSSL=false");
		dbMap.put("MYSQL", mySqlMap);

		HashMap postgreSQLMap = new HashMap();
		postgreSQLMap.put("TYPE", "PostgreSQL");
		postgreSQLMap.put("DRIVER", "org.postgresql.Driver");
		postgreSQLMap.put("MAXCONN", "150");
		postgreSQLMap.put("IDLETIME", "600");
		postgreSQLMap.put("CHECKOUTTIME", "600");
		postgreSQLMap.put("TEST_QUERY", "SELECT 1");
		postgreSQLMap.put("DEFAULT_URL", "jdbc:postgresql://192.168.0.100/myDatabaseName");
		dbMap.put("PostgreSQL", postgreSQLMap);

		HashMap oracleMap = new HashMap();
		oracleMap.put("TYPE", "ORACLE");
		oracleMap.put("DRIVER", "oracle.jdbc.driver.OracleDriver");
		oracleMap.put("MAXCONN", "150");
		oracleMap.put("IDLETIME", "600");
		oracleMap.put("CHECKOUTTIME", "600");
		oracleMap.put("TEST_QUERY", "SELECT 1 FROM DUAL");
		oracleMap.put("DEFAULT_URL", "jdbc:oracle:thin:@192.168.0.100:1521:myDatabaseName");
		dbMap.put("ORACLE", oracleMap);

		HashMap sqlServerMap = new HashMap();
		sqlServerMap.put("TYPE", "SQL Server");
		sqlServerMap.put("DRIVER", "net.sourceforge.jtds.jdbc.Driver");
		sqlServerMap.put("MAXCONN", "150");
		sqlServerMap.put("IDLETIME", "600");
		sqlServerMap.put("CHECKOUTTIME", "600");
		sqlServerMap.put("TEST_QUERY", "SELECT 1");
		sqlServerMap.put("DEFAULT_URL", "jdbc:jtds:sqlserver://192.168.0.100/myDatabaseName");
		dbMap.put("SQL Server", sqlServerMap);

		HashMap mssqlServerMap = new HashMap();
		mssqlServerMap.put("TYPE", "SQL Server");
		mssqlServerMap.put("DRIVER", "com.microsoft.sqlserver.jdbc.SQLServerDriver");
		mssqlServerMap.put("MAXCONN", "150");
		mssqlServerMap.put("IDLETIME", "600");
		mssqlServerMap.put("CHECKOUTTIME", "600");
		mssqlServerMap.put("TEST_QUERY", "SELECT 1");
		mssqlServerMap.put("DEFAULT_URL", "jdbc:sqlserver://192.168.0.100/myDatabaseName");
		// The key differs from TYPE here, so two entries share the TYPE "SQL Server" while staying
		// separate in the map.
		dbMap.put("MS SQL Server", mssqlServerMap);

		HashMap db2Map = new HashMap();
		db2Map.put("TYPE", "DB2");
		db2Map.put("DRIVER", "com.ibm.db2.jcc.DB2Driver");
		db2Map.put("MAXCONN", "150");
		db2Map.put("IDLETIME", "600");
		db2Map.put("CHECKOUTTIME", "600");
		db2Map.put("TEST_QUERY", "SELECT 1 FROM SYSIBM.SYSDUMMY1");
		db2Map.put("DEFAULT_URL", "jdbc:db2://192.168.0.100:50000/sample");
		dbMap.put("DB2", db2Map);

		HashMap accessMap = new HashMap();
		accessMap.put("TYPE", "MSACCESS");
		// The two ODBC bridge entries carry no TEST_QUERY, so code reading it must handle a
		// missing value.
		accessMap.put("DRIVER", "sun.jdbc.odbc.JdbcOdbcDriver");
		accessMap.put("MAXCONN", "100");
		accessMap.put("IDLETIME", "120");
		accessMap.put("CHECKOUTTIME", "1200");
		accessMap.put("DEFAULT_URL", "jdbc:odbc:myDatabaseName");
		dbMap.put("MSACCESS", accessMap);

		HashMap odbcMap = new HashMap();
		odbcMap.put("TYPE", "ODBC");
		odbcMap.put("DRIVER", "sun.jdbc.odbc.JdbcOdbcDriver");
		odbcMap.put("MAXCONN", "100");
		odbcMap.put("IDLETIME", "120");
		odbcMap.put("CHECKOUTTIME", "1200");
		odbcMap.put("DEFAULT_URL", "jdbc:odbc:myDatabaseName");
		dbMap.put("ODBC", odbcMap);

		HashMap teradataMap = new HashMap();
		teradataMap.put("TYPE", "TERADATA");
		teradataMap.put("DRIVER", "com.ncr.teradata.TeraDriver");
		teradataMap.put("MAXCONN", "150");
		teradataMap.put("IDLETIME", "600");
		teradataMap.put("CHECKOUTTIME", "600");
		teradataMap.put("TEST_QUERY", "SELECT 1");
		teradataMap.put("DEFAULT_URL", "jdbc:teradata://192.168.0.100");
		dbMap.put("TERADATA", teradataMap);

		// DBFFILE is a special case - it is not a database, it's a directory
		HashMap dbffileMap = new HashMap();
		dbffileMap.put("TYPE", "DBF FILE");
		dbffileMap.put("DRIVER", "com.sqlmagic.tinysql.dbfFileDriver");
		dbffileMap.put("MAXCONN", "150");
		dbffileMap.put("IDLETIME", "600");
		dbffileMap.put("CHECKOUTTIME", "600");
		dbffileMap.put("TEST_QUERY", "SELECT 1");
		dbffileMap.put("DEFAULT_URL", "jdbc:dbfFile:directoryLocation");
		dbMap.put("DBF FILE", dbffileMap);

		HashMap sybaseMap = new HashMap();
		sybaseMap.put("TYPE", "SYBASE");
		sybaseMap.put("DRIVER", "net.sourceforge.jtds.jdbc.Driver");
		sybaseMap.put("MAXCONN", "150");
		sybaseMap.put("IDLETIME", "600");
		sybaseMap.put("CHECKOUTTIME", "600");
		sybaseMap.put("TEST_QUERY", "SELECT 1");
		sybaseMap.put("DEFAULT_URL", "jdbc:jtds:sybase://192.168.0.100:5000/myDatabaseName");
		dbMap.put("SYBASE", sybaseMap);

		HashMap snowflakeDBMap = new HashMap();
		snowflakeDBMap.put("TYPE", "SNOWFLAKE");
		snowflakeDBMap.put("DRIVER", "net.snowflake.client.jdbc.SnowflakeDriver");
		snowflakeDBMap.put("MAXCONN", "150");
		snowflakeDBMap.put("MINCONN", "10");
		snowflakeDBMap.put("IDLETIME", "600");
		snowflakeDBMap.put("CHECKOUTTIME", "600");
		snowflakeDBMap.put("TEST_QUERY", "SELECT 1");
		snowflakeDBMap.put("DEFAULT_URL", "jdbc:snowflake://xy12345.us-east-2.aws.snowflakecomputing.com?");
		dbMap.put("SNOWFLAKE", snowflakeDBMap);

		HashMap mongoDBMap = new HashMap();
		mongoDBMap.put("TYPE", "MONGODB");
		mongoDBMap.put("DRIVER", "com.wisecoders.dbschema.mongodb.JdbcDriver");
		mongoDBMap.put("MAXCONN", "150");
		mongoDBMap.put("IDLETIME", "600");
		mongoDBMap.put("CHECKOUTTIME", "600");
		mongoDBMap.put("TEST_QUERY", "SELECT 1");
		mongoDBMap.put("DEFAULT_URL", "jdbc:mongo://192.168.0.100:27017/myDatabaseName");
		dbMap.put("MONGODB", mongoDBMap);

		return dbMap;
	}

	public void setDatabaseDrivers(HashMap hm)
	{
		databaseMap = hm;
	}

	public String getSMTPServer()
	{
		return sysAdminSMTP;
	}

	public String isSSLActive()
	{
		return useSSL;
	}

	public String getSSLPort()
	{
		return sslPort;
	}

	public int getPort()
	{
		return httpPort;
	}

	@Deprecated
	public String getHTTPPort()
	{
		return Integer.toString(httpPort);
	}

	public String isSynchronizeActive()
	{
		return useSynchronization;
	}

	public boolean isQueueMgrActive()
	{
		return queueMgrActive;
	}

	public boolean isIncompleteWFManagerActive()
	{
		return incompleteWFManagerActive;
	}

	public String getSysAdminEmail()
	{
		return sysAdminEmail;
	}

	public String getDatabaseDriverFor(String dataBaseType)
	{
		// This looks only at the configured map, not the built-in defaults, so it returns null
		// when no drivers were set or the type key is unknown.
		HashMap		hm	= (HashMap) databaseMap.get(dataBaseType);
		String str	= null;
		if (hm != null)
		{
			// Null is also returned when the entry has no DRIVER key.
			str = (String) hm.get("DRIVER");
		}

		return str;
	}

	public void loadAdapterMap(HashMap<String, String> map)
	{
		map.keySet();
		// The given map is kept as the name-to-class table that reloadAdapterMap later reads, so
		// later changes by the caller show through.
		this.adapterNameMap	= map;
		// Instances from an earlier load are dropped first, so adapters absent from the new map
		// disappear.
		this.adapterMap.clear();
		for (Map.Entry<String, String>			element :	map.entrySet())
		{
			String adapterName	= element.getKey();
			try
			{
				String adapterClass	= element.getValue();
				this.adapterMap.put(
						adapterName,
						this.getClass()
								.getClassLoader()
								.loadClass(adapterClass)
								.getConstructor()
								.newInstance());
			} catch (Exception e)
			{
				// A class that fails to load or has no public no-argument constructor is logged
				// and left out, and the remaining adapters still load.
				Log.error(BridgeGateController.class, "This is my new message", e);
			}
		}
		Log.debug(getClass(), "loadAdapterMap(HashMap) adapterMap: " + adapterMap);
		// The factory is handed the same map object, not a copy.
		AdapterFactory.setAdapterMap(this.adapterMap);
	}

	public void reloadAdapterMap()
	{
		// copy the names, since clearing the map also empties its key set view
		Collection		keys	= new ArrayList(this.adapterMap.keySet());
		this.adapterMap.clear();
		for (Iterator itr = keys.iterator(); itr.hasNext();)
		{
			String adapterName	= (String) itr.next();
			try
			{
				// Only adapters that loaded last time are rebuilt; one that failed before is not
				// tried again. An unknown name gives a null class name, which is caught and
				// logged.
				String adapterClass	= this.adapterNameMap.get(adapterName);
				this.adapterMap.put(
						adapterName,
						this.getClass()
								.getClassLoader()
								.loadClass(adapterClass)
								.getConstructor()
								.newInstance());
			} catch (Exception e)
			{
				Log.error(BridgeGateController.class, e.getMessage(), e);
			}
		}
		Log.debug(getClass(), "reloadAdapterMap() adapterMap: " + this.adapterMap);
		AdapterFactory.setAdapterMap(this.adapterMap);
	}

	/**
	 * Reads bridgegate.xml (or the file named by BRIDGEGATE_CONFIG_FILE) using the
	 * given root directory; the application exits if it cannot be loaded.
	 */
	private void loadBridgeGateXML(String appRootDirParam)
	{
		Node	node	= null;
		try
		{

			String	localConfigFile	= System.getProperty("BRIDGEGATE_CONFIG_FILE");
			// The system property overrides the default file name; it may be a bare name or a full
			// path.
			if (localConfigFile == null)
			{
				localConfigFile = "bridgegate.xml";
			}

			// Root directory priority: the argument, then the BRIDGEGATE_ROOT property, then
			// "/bridgegate/".
			if (appRootDirParam == null)
			{
				appRootDirParam = System.getProperty("BRIDGEGATE_ROOT");
				if (appRootDirParam == null)
				{
					Log.debug(getClass(), "loadBridgeGateXML(String)");
					appRootDirParam = "/bridgegate/";
				}
			}
			// Backslashes become forward slashes so the path tests below and the "/conf/" join
			// work with Windows paths.
			appRootDirParam	= appRootDirParam.replace('\\', '/');

			rootDir			= appRootDirParam;
			// Both the instance and the static root are set before parsing, so they hold the new
			// root even if loading then fails.
			appRootDir		= appRootDirParam;

			// a relative config file name is looked up in the conf folder of the
			// root directory; an absolute path or a Windows drive path
			// (drive letter followed by : and a slash) is used as given
			if (!localConfigFile.startsWith("/") && !localConfigFile.contains(":\\") && !localConfigFile.contains(":/"))
			{
				localConfigFile = appRootDirParam + "/conf/" + localConfigFile;
			}

			File	file	= new File(localConfigFile);

			Log.debug(getClass(), "loadBridgeGateXML(String) Loading " + file.getAbsolutePath());
			// The parsed document is kept in the static field so loadDOMTree can write it back
			// later.
			bgXmlDoc = DOM.parse(file);
			node = bgXmlDoc;

			loadDOMTree(node, "Doc");

			// The factory receives the adapter map only after the tree has been loaded.
			AdapterFactory.setAdapterMap(adapterMap);
			Log.debug(getClass(), "loadBridgeGateXML(String) + adapterMap contains the following adapters");

			Iterator it = adapterMap.keySet().iterator();
			while (it.hasNext())
			{
				Log.debug(getClass(), "loadBridgeGateXML(String)   - " + it.next());
			}
			Log.debug(getClass(), "loadBridgeGateXML(String) - Loading Complete.");
		} catch (SAXException e)
		{
			Log.error(getClass(), "loadBridgeGateXML(String) - *****************************************");
			Log.error(getClass(), "loadBridgeGateXML(String) - FATAL ERROR: An exception occurred parsing bridgegate.xml from this location: " + appRootDirParam);
			Log.error(getClass(), "loadBridgeGateXML(String) - FATAL ERROR: BridgeGate will now shut down.");
			Log.error(getClass(), e.getMessage(), e);
			// Any load failure ends the process, so callers never see a half-loaded configuration
			// returned.
			System.exit(-1);
		} catch (IOException e)
		{
			Log.error(getClass(), "loadBridgeGateXML(String) - nn*****************************************");
			Log.error(getClass(), "loadBridgeGateXML(String) - FATAL ERROR: Unable to locate bridgegate.xml bridgegate.xml from this location: " + appRootDirParam);
			Log.error(getClass(), "loadBridgeGateXML(String) - FATAL ERROR: BridgeGate will now shut down.");
			Log.error(getClass(), e.getMessage(), e);
			System.exit(-1);
		} catch (Exception e)
		{
			Log.error(getClass(), "loadBridgeGateXML(String) - nn*****************************************");
			Log.error(getClass(), "loadBridgeGateXML(String) - FATAL ERROR: An exception occurred loading bridgegate.xml from this location: " + appRootDirParam);
			Log.error(getClass(), "loadBridgeGateXML(String) - FATAL ERROR: BridgeGate will now shut down.");
			Log.error(getClass(), e.getMessage(), e);
			e.printStackTrace();
			System.exit(-1);

		}
	}

	private void loadBridgeGateXML(InputStream ins)
	{
		try
		{
			// The stream variant uses no root directory or file lookup; the caller owns the
			// stream.
			bgXmlDoc = DOM.parse(ins);
			loadDOMTree(bgXmlDoc, "Doc");

			AdapterFactory.setAdapterMap(adapterMap);
			Log.debug(getClass(), "loadBridgeGateXML(String) adapterMap: " + adapterMap);
			Log.debug(getClass(), "loadBridgeGateXML(String) Loading Complete.");
		} catch (Throwable e)
		{
			Log.error(getClass(), "loadBridgeGateXML(String) - *****************************************");
			Log.error(getClass(), "loadBridgeGateXML(String) - FATAL ERROR: An exception occurred parsing bridgegate.xml sent via InputStream (NOT bg.xml file)");
			Log.error(getClass(), "loadBridgeGateXML(String) - FATAL ERROR: BridgeGate will now shut down.");
			Log.error(getClass(), e.getMessage(), e);
			System.exit(-1);
		}
	}

	public Map<String, String> getDBPoolAttributes()
	{
		return poolMap;
	}

	/**
	 * Synchronized because loading works on shared static state such as the bgXML document.
	 * The document is written back when loading marked it as changed, unless in "C" server mode.
	 */
	public synchronized void loadDOMTree(Node node, String prevNodeName)
	{

		// Both arguments are null here.
		closeFileTrxMgr(null, null);
		// The flag is reset before each load so only changes made by this load cause a write.
		bgXmlDocNeedsWrite = false;
		doLoadDOMTree(node);
		// A null server mode also skips the write; it happens only when a mode is set and is not
		// "C".
		if (bgXmlDocNeedsWrite && serverMode != null && !serverMode.equals("C"))
		{
			writeBGXml(bgXmlDoc);
		}
	}

}
