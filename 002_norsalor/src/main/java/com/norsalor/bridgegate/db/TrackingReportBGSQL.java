/*
 * Builds and runs SQL table-definition, index and INSERT statements for reporting tables over
 * JDBC, either borrowing a connection from DBPool for each call or reusing one kept connection.
 * The factory methods read the database product name from connection metadata, match it by
 * substring against the driverMap keys, and instantiate the registered class by reflection,
 * falling back to a plain instance. Table operations turn DBColumn objects into backtick-quoted
 * column definitions and pair each column change with an index drop or create issued through
 * executeSQL. Type lookups share two static maps that are filled lazily from
 * DatabaseMetaData.getTypeInfo, with fixed entries added on top. The isTrackingReport flag
 * controls which bookkeeping columns are added, the case of identifiers, and which column names
 * are skipped.
 */
package com.norsalor.bridgegate.db;

import com.google.common.collect.ImmutableList;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.db.managed.ManagedStatement;
import com.norsalor.bridgegate.db.managed.ManagedValue;
import com.norsalor.bridgegate.db.managed.values.ManagedValueFactory;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.bridgegate.util.UID;
import com.norsalor.util.log.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Holds SQL methods for DB calls related to Reporting DB.
 */
public class TrackingReportBGSQL {

  /**
   * Type names used when building column definitions. Some names share a value: ALPHA and TEXT
   * both hold "TEXT", and DATE and DATETIME both hold "DATETIME". A check such as
   * equalsIgnoreCase(ALPHA) therefore also matches a TEXT column.
   */
  public static String INTEGER = "INTEGER".intern();
  public static String BIGINT = "BIGINT".intern();
  public static String FLOAT = "FLOAT".intern();
  public static String DATE = "DATETIME".intern();
  public static String TIME = "TIME".intern();
  public static String ALPHA = "TEXT".intern();
  public static String TIMESTAMP = "TIMESTAMP".intern();
  public static String TEXT = "TEXT".intern();
  public static String DATETIME = "DATETIME".intern();
  public static String DOUBLE = "DOUBLE".intern();
  public static String SMALLINT = "SMALLINT".intern();
  public static String VARCHAR = "VARCHAR".intern();
  public static String CHAR = "CHAR([])".intern();

  public static String CURRENT_TIME = "NOW()";

  // The keepConnection member variable is used to indicate if the TrackingReportBGSQL instance
  // should keep its connection, or should use DBPool to get and release a connection for each method.
  private boolean keepConnection = false;
  /**
   * Connection that getConnection hands out in place of a pooled one. Only the fallback branch of
   * createInstance(Connection) sets it.
   */
  private Connection conn = null;

  /**
   * Mode codes for alterTable. RENAME (2) is rejected there with a BridgeGateException; renaming
   * goes through alterTableRenameColumn.
   */
  public static final int ALTER_MODE_ADD_COLUMNS = 0;
  public static final int ALTER_MODE_DROP_COLUMNS = 1;
  public static final int ALTER_MODE_RENAME_COLUMNS = 2;
  public static final int ALTER_MODE_MODIFY_COLUMNS = 3;


  /**
   * Shared instance that getInstance() creates on its first call and returns on every later call.
   */
  private static TrackingReportBGSQL bgsql = null;

  /**
   * Static maps shared by all instances. A null value means getDataTypes has not run yet; the
   * first call to getSQLTypeName or getDataType fills both maps.
   */
  private static HashMap<Integer, String> dataTypeToTypeName = null;
  private static HashMap<String, Integer> dataTypeNameToType = null;

  /**
   * Maps a fragment of the database product name to the class name to instantiate. The fragment is
   * matched by substring against the lower-cased product name.
   */
  private static HashMap<String, String> driverMap = null;

  // default to true
  private boolean isTrackingReport = true;

  static {
    // All three registered products resolve to this same class.
    driverMap = new HashMap<>();
    driverMap.put("sql server", "com.norsalor.bridgegate.db.TrackingReportBGSQL");
    driverMap.put("oracle", "com.norsalor.bridgegate.db.TrackingReportBGSQL");
    driverMap.put("mysql", "com.norsalor.bridgegate.db.TrackingReportBGSQL");
  }

  /**
   * Writes to the static map, so the mapping applies to every later factory call and not only to
   * this instance. If product fragments overlap, HashMap iteration order decides which entry
   * getInstance tries first.
   */
  public void setDriver(String serverType, String driver) {
    driverMap.put(serverType, driver);
  }

  /**
   * Instantiates the class registered in driverMap for the given database product via Class.forName().
   */
  private static TrackingReportBGSQL getInstance(String product) {
    // Example: the product "MySQL Community" lower-cases to "mysql community", which contains
    // "mysql", so that class is loaded and built through its no-arg constructor. If loading or
    // instantiation fails, the error is logged and the loop tries the remaining keys. A null
    // product or no match returns null.
    TrackingReportBGSQL newbg = null;

    if (product != null) {
      product = product.toLowerCase();

      Iterator<String> driverIterator = driverMap.keySet().iterator();

      boolean found = false;
      while (!found && driverIterator.hasNext()) {
        String driverProduct = driverIterator.next();
        if (product.contains(driverProduct.toLowerCase())) {
          String driver = driverMap.get(driverProduct);
          try {
            // A reflectively built instance starts with conn null and keepConnection false, so it
            // always draws its connections from DBPool.
            Class<?> clazz = Class.forName(driver);
            newbg = (TrackingReportBGSQL) clazz.newInstance();
            found = true;
          } catch (ClassNotFoundException e) {
            Log.error(TrackingReportBGSQL.class,
                "<TrackingReportBGSQL> Could not find class: " + driver);
          } catch (InstantiationException e) {
            Log.error(TrackingReportBGSQL.class, "<TrackingReportBGSQL> Could not instantiate class: " + driver + ": " + e.getMessage());
          } catch (IllegalAccessException e) {
            Log.error(TrackingReportBGSQL.class, "<TrackingReportBGSQL> Could not access class: " + driver + ": " + e.getMessage());
          }
        }
      }
    }
    return newbg;
  }

  protected TrackingReportBGSQL() {
    // this shouldn't be instanced directly, use getInstance()
  }

  /**
   * The supplied connection is kept only when no driverMap entry matches. A matched instance
   * ignores it and uses DBPool instead.
   */
  public static TrackingReportBGSQL createInstance(Connection conn) {
    // A null connection, or one whose metadata fails, yields a null product, which leads to the
    // fallback below.
    String product = getDatabaseProduct(conn);
    TrackingReportBGSQL newbg = getInstance(product);
    if (newbg == null) {
      // failover
      // just use generic SQL object
      newbg = new TrackingReportBGSQL();

      // set keep connection to true to use the connection we have
      newbg.keepConnection = true;
      newbg.conn = conn;
    }

    return newbg;
  }

  public static TrackingReportBGSQL createInstance() {
    // Opens a pooled connection only to read the product name, and closes it again before
    // returning.
    String product = getDatabaseProduct();
    TrackingReportBGSQL newbg = getInstance(product);
    if (newbg == null) {
      // failover
      // just use generic SQL object
      newbg = new TrackingReportBGSQL();
      newbg.keepConnection = false;
    }

    return newbg;
  }

  /**
   * Lazy singleton built through the pooled-connection factory.
   */
  public static TrackingReportBGSQL getInstance() {
    if (bgsql == null) {
      bgsql = createInstance();
    }
    return bgsql;
  }

  protected String getQuote() {
    return "`";
  }

  /**
   * Embedded quote characters are doubled, so a`b becomes `a``b`. A null value is still wrapped
   * and comes out as the text `null`. When a subclass returns an empty quote string, the value
   * passes through unchanged.
   */
  protected String quote(String value) {
    String q = getQuote();
    String quoted = (value == null || q.isEmpty()) ? value : value.replace(q, q + q);
    return (q + quoted + q);
  }

  /**
   * Only wraps the value in single quotes and does no escaping. getInsertCmd runs escape() on the
   * value first.
   */
  protected String quoteString(String value) {
    if (value == null) {
      return null;
    }
    return "'" + value + "'";
  }

  /**
   * Three cases: with no kept connection and keepConnection false, a fresh pooled connection that
   * the caller must close; otherwise the kept conn, which can be null if keepConnection is true
   * but conn was never set.
   */
  private Connection getConnection() throws Exception {
    Connection ret = null;
    if (conn == null && !keepConnection) {
      ret = DBPool.getConnection();
    } else {
      ret = conn;
    }

    return ret;
  }

  /**
   * Get SQL data types from the database.
   */
  private void getDataTypes() {
    // The maps are replaced before any metadata is read. Even when no connection or metadata is
    // available, the fixed entries below still fill them, and later lookups see non-null maps and
    // never reload.
    dataTypeToTypeName = new HashMap<>();
    dataTypeNameToType = new HashMap<>();

    Connection conn = null;
    ResultSet rs = null;
    try {
      conn = getConnection();

      if (conn != null) {
        DatabaseMetaData dbmd = conn.getMetaData();

        rs = dbmd.getTypeInfo();

        while (rs.next()) {
          // Reads the DATA_TYPE and TYPE_NAME columns of JDBC getTypeInfo. When one code has
          // several names, the last row read wins in dataTypeToTypeName.
          Integer sqlType = rs.getInt("DATA_TYPE");
          String sqlTypeName = rs.getString("TYPE_NAME");
          Log.debug(getClass(), "<TrackingReportBGSQL> Found data type: " + sqlTypeName + " : " + sqlType);

          Log.debug(getClass(), "<TrackingReportBGSQL> Found data type: " + sqlTypeName + " : " + sqlType);
          dataTypeToTypeName.put(sqlType, sqlTypeName);
          dataTypeNameToType.put(sqlTypeName, sqlType);
        }
      }
    } catch (SQLException sqle) {
      // problem getting data types
      Log.error(getClass(), "<TrackingReportBGSQL> Problem getting data types: " + sqle.getMessage());
    } catch (Exception e) {
      // cannot get a connection
    } finally {
      if (rs != null) {
        try {
          rs.close();
        } catch (SQLException sqle) {
          Log.error(getClass(), "<TrackingReportBGSQL> Problem closing ResultSet: " + sqle.getMessage());
        }
      }

      // A pooled connection is returned here; a kept connection is left open for later calls.
      if (!keepConnection && conn != null) {
        DBUtils.closeConnection(conn, false);
      }
    }

    // Add some SQL types
    dataTypeToTypeName.put(4, INTEGER);
    // The codes are java.sql.Types constants (INTEGER, BIGINT, FLOAT, BLOB, LONGVARCHAR, VARCHAR,
    // TIME, DATE). Because they are put after the metadata rows, they override the driver's names
    // for those codes. Example: getSQLTypeName(12) returns "TEXT" even when the driver reports
    // VARCHAR.
    dataTypeToTypeName.put(-5, BIGINT);
    dataTypeToTypeName.put(6, FLOAT);
    dataTypeToTypeName.put(2004, ALPHA);
    dataTypeToTypeName.put(-1, ALPHA);
    dataTypeToTypeName.put(12, ALPHA);
    dataTypeToTypeName.put(92, DATE);
    dataTypeToTypeName.put(91, DATE);

    // Reverse entries. "TEXT" maps to -1 (LONGVARCHAR) while "VARCHAR" maps to 12, so the two
    // directions are not symmetric for text types.
    dataTypeNameToType.put(INTEGER, 4);
    dataTypeNameToType.put(FLOAT, 6);
    dataTypeNameToType.put(ALPHA, -1);
    dataTypeNameToType.put(DATE, 91);
    dataTypeNameToType.put(BIGINT, -5);
    dataTypeNameToType.put(VARCHAR, 12);
  }

  /**************************************************************************************
   * ************************************* Tables ***************************************
   **************************************************************************************/

  protected DBColumn getTimeStampColumn() {
    // With no size set, getColumnDefinition renders this as `BG_TIMESTAMP` timestamp DEFAULT
    // CURRENT_TIMESTAMP, so the database fills the value on insert.
    DBColumn col = new DBColumn();

    col.setName("BG_TIMESTAMP");
    col.setDataType(Types.TIMESTAMP);
    col.setTypeName("TIMESTAMP");
    col.setDefaultValue("CURRENT_TIMESTAMP");

    return col;
  }

  protected DBColumn getTransactionIdColumn() {
    // Added only to non-tracking tables and rendered as `TRANS_ID` bigint(15). getColumnDefinition
    // reads only the name, type, size and default, so the nullable setting does not appear in the
    // DDL.
    DBColumn col = new DBColumn();

    col.setName("TRANS_ID");
    col.setDataType(Types.BIGINT);
    col.setTypeName(BIGINT);
    col.setNullable("NO");
    col.setColumnSize("15");

    return col;
  }

  /**
   * Provides the BG_TRANS_ID column.
   */
  protected DBColumn getReportTransactionIdColumn() {
    // Rendered as `BG_TRANS_ID` bigint(20) and indexed by createTable for tracking tables.
    DBColumn col = new DBColumn();

    col.setName("BG_TRANS_ID");
    col.setDataType(Types.BIGINT);
    col.setTypeName(BIGINT);
    col.setNullable("NO");
    col.setColumnSize("20");

    return col;
  }

  /**
   * Provides auto incrementing ID for each row inserted into table.
   */
  protected DBColumn getReportIdColumn() {
    // getColumnDefinition renders this as `ID` bigint(20) DEFAULT AUTO_INCREMENT, and createTable
    // rewrites that to a bare AUTO_INCREMENT.
    DBColumn col = new DBColumn();

    col.setName("ID");
    col.setDataType(Types.BIGINT);
    col.setTypeName(BIGINT);
    col.setNullable("NO");
    col.setColumnSize("20");
    col.setDefaultValue("AUTO_INCREMENT");

    return col;
  }

  /**
   * Matching ignores case, and "int" is accepted as INTEGER. Any other name yields the literal
   * "UNDEFINED", which getColumnDefinition writes into the DDL as "undefined". A null argument
   * throws NullPointerException.
   */
  public String getSQLTypeNameFromBGType(String bgTypeName) {
    String type = null;
    if (bgTypeName.equalsIgnoreCase("ALPHA")) {
      type = ALPHA;
    } else if (bgTypeName.equalsIgnoreCase("INTEGER") || bgTypeName.equalsIgnoreCase("int")) {
      type = INTEGER;
    } else if (bgTypeName.equalsIgnoreCase("FLOAT")) {
      type = FLOAT;
    } else if (bgTypeName.equalsIgnoreCase("DATE")) {
      type = DATE;
    } else if (bgTypeName.equalsIgnoreCase("TIME")) {
      type = TIME;
    } else if (bgTypeName.equalsIgnoreCase("VARCHAR")) {
      type = VARCHAR;
    } else if (bgTypeName.equalsIgnoreCase("BIGINT")) {
      type = BIGINT;
    } else if (bgTypeName.equalsIgnoreCase("TIMESTAMP")) {
      type = TIMESTAMP;
    } else if (bgTypeName.equalsIgnoreCase("TEXT")) {
      type = TEXT;
    } else if (bgTypeName.equalsIgnoreCase("DATETIME")) {
      type = DATETIME;
    } else {
      type = "UNDEFINED";
    }

    return type;
  }

  /**
   * Does nothing when auto-commit is on. A failure surfaces as an unchecked RuntimeException,
   * which the calling methods' catch(Exception) blocks then wrap or rethrow.
   */
  protected void commit(Connection conn) {
    try {
      if (conn != null && !conn.getAutoCommit()) {
        conn.commit();
      }
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Loads the type maps on first use. Returns null for a code absent from both the metadata and
   * the fixed entries.
   */
  public String getSQLTypeName(int dataType) {
    String typeName = null;
    if (dataTypeToTypeName == null) {
      getDataTypes();
    }

    if (dataTypeToTypeName != null) {
      typeName = dataTypeToTypeName.get(dataType);
    }

    return typeName;
  }

  /**
   * Returns the mapped int code, or Types.OTHER for a name that is not in the map.
   */
  public int getDataType(String dataTypeName) {
    // Example: "VARCHAR" gives 12 and "TEXT" gives -1. Lookup is by exact key, so "varchar"
    // matches only if the driver reported it in that case; otherwise the result is Types.OTHER.
    Integer type = null;
    if (dataTypeNameToType == null) {
      getDataTypes();
    }

    if (dataTypeNameToType != null) {
      type = dataTypeNameToType.get(dataTypeName);
    }

    return type != null ? type : Types.OTHER;
  }

  /**
   * The version is read only for the debug log. Any metadata failure, or a null connection, yields
   * null.
   */
  private static String getDatabaseProduct(Connection conn) {
    String product = null;
    if (conn != null) {
      try {
        DatabaseMetaData dbmd = conn.getMetaData();
        product = dbmd.getDatabaseProductName();

        String version = dbmd.getDatabaseProductVersion();
        Log.debug(TrackingReportBGSQL.class, product + " " + version);
      } catch (SQLException e) {
        Log.error(TrackingReportBGSQL.class, "<TrackingReportBGSQL> Could not get database product for connection: " + conn);
        product = null;
      }
    }
    return product;
  }

  private static String getDatabaseProduct() {
    String product = null;
    try {
      // Any failure here, including the pool being unable to supply a connection, gives a null
      // product, so createInstance falls back to a plain instance.
      Connection conn = DBPool.getConnection();
      product = getDatabaseProduct(conn);
      DBUtils.closeConnection(conn, false);
    } catch (Exception e) {
      product = null;
    }
    return product;
  }

  /**
   * Any exception makes this return null rather than an empty list, so callers must handle null as
   * well as empty.
   */
  public ArrayList<String> getTables(boolean includeSchema) {
    ArrayList<String> tables = new ArrayList<String>();

    Connection conn = null;
    ResultSet rs = null;
    try {
      conn = getConnection();
      if (conn != null) {
        DatabaseMetaData dbmd = conn.getMetaData();
        // Null catalog, null schema and null types with the "%" pattern list every table the
        // metadata exposes. With includeSchema, entries read schema.table, for example
        // "app.orders".
        rs = dbmd.getTables(null, null, "%", null);

        while (rs.next()) {
          StringBuffer sb = new StringBuffer();

          if (includeSchema) {
            String schema = rs.getString("TABLE_SCHEM");
            if (schema != null) {
              sb.append(rs.getString("TABLE_SCHEM"));
              sb.append(".");
            }
          }
          sb.append(rs.getString("TABLE_NAME"));
          tables.add(sb.toString());
        }
      }
    } catch (Exception e) {
      tables = null;
    } finally {
      if (rs != null) {
        try {
          rs.close();
        } catch (SQLException sqle) {
          Log.error(getClass(), "<TrackingReportBGSQL> Problem closing ResultSet: " + sqle.getMessage());
        }
      }

      if (!keepConnection && conn != null) {
        DBUtils.closeConnection(conn, false);
      }
    }

    return tables;
  }

  public DBColumn[] getColumns(String tableName) {
    DBColumn[] columns = null;

    Connection conn = null;
    PreparedStatement ps = null;

    // Lower-cased to match the case that getTableName uses when it creates tables.
    tableName = tableName.toLowerCase();

    try {
      conn = getConnection();
      if (conn != null) {
        String sql = "SELECT * FROM " + tableName + " limit 1";
        ps = conn.prepareStatement(sql);

        // The query is prepared but not executed; column details come from the statement's
        // metadata. JDBC lets a driver return null here, which raises an exception that the catch
        // below turns into a null result.
        ResultSetMetaData rsmd = ps.getMetaData();
        // The array is sized before the loop, so a failure part-way through leaves the later slots
        // null.
        columns = new DBColumn[rsmd.getColumnCount()];
        for (int i = 0; i < rsmd.getColumnCount(); i++) {
          DBColumn col = new DBColumn();
          col.setName(rsmd.getColumnName(i + 1));
          col.setDataType(rsmd.getColumnType(i + 1));
          col.setTypeName(rsmd.getColumnTypeName(i + 1));
          // Precision is stored as the decimal digits and the display size as the column size.
          // Nullable becomes the text "true" only for columnNullable, so an unknown nullability
          // reads "false".
          col.setDecimalDigits(Integer.toString(rsmd.getPrecision(i + 1)));
          col.setColumnSize(Integer.toString(rsmd.getColumnDisplaySize(i + 1)));
          col.setNullable(Boolean.toString(rsmd.isNullable(i + 1) == ResultSetMetaData.columnNullable));

          columns[i] = col;
        }
      }
    } catch (Exception e) {
      // On any failure the method returns null, or a partly filled array. dropTable, renameTable
      // and alterTableRenameColumn read columns.length, so a null here ends their work with an
      // exception before anything is changed.
      Log.error(getClass(), "<TrackingReportBGSQL> getColumns" + e.getMessage());
    } finally {
      if (ps != null) {
        try {
          ps.close();
        } catch (SQLException sqle) {
          Log.error(getClass(), "<TrackingReportBGSQL> Problem closing PreparedStatement: " + sqle.getMessage());
        }
      }

      if (!keepConnection && conn != null) {
        DBUtils.closeConnection(conn, false);
      }
    }

    return columns;
  }

  /**
   * Create and return name of column for use in CREATE or ALTER statements.
   */
  protected String getColumnName(DBColumn column) {
    return quote(column.getName());
  }

  /**
   * Create and return name of table for use in create or alter statements.
   */
  protected String getTableName(String tableName) {
    // The name is lower-cased before quoting, so "Orders" becomes `orders`. Every create, alter,
    // index and drop built through this helper targets the lower-case table.
    return quote(tableName.toLowerCase());
  }

  /**
   * Construct the definition of a column for CREATE and ALTER statments.
   * 
   * @param column
   * @return
   */
  protected String getColumnDefinition(DBColumn column) {
    // Examples: type name VARCHAR with size "50" gives `NAME` varchar(50); VARCHAR with no numeric
    // size, or BLOB, gives `NAME` text; no type name with data type "int" and size "10" gives
    // `QTY` integer(10); with neither set, the column becomes text.
    StringBuffer collDef = new StringBuffer();

    String dataType = null;
    if (column.getTypeName() != null && column.getTypeName().trim().length() > 0) {
      dataType = column.getTypeName();

      // if datatype is not one of our generic types, change it to alpha
      if (dataType != null) {
        // A VARCHAR keeps its type only when it has an integral size to put in parentheses;
        // otherwise it falls to TEXT on the next branch.
        if (dataType.equals("VARCHAR") && column.getColumnSize() != null && TextUtil.isIntegralNumeric(column.getColumnSize())) {
          dataType = VARCHAR;
        } else if (dataType.equals("BLOB") || dataType.equals("VARCHAR")) {
          dataType = ALPHA;
        }
      }
    } else if (column.getDataType() != null) {
      // try and get data type by name
      dataType = getSQLTypeNameFromBGType(column.getDataType());
    } else {
      dataType = ALPHA;
    }

    collDef.append(getColumnName(column)).append(" ").append(dataType.toLowerCase());

    // TEXT columns never get a size. Any other type gets one whenever the size is integral, so a
    // DATETIME column with size "6" becomes datetime(6).
    if (!dataType.equalsIgnoreCase(ALPHA) && column.getColumnSize() != null && TextUtil.isIntegralNumeric(column.getColumnSize())) {
      collDef.append("(").append(column.getColumnSize()).append(")");
    }

    // The default is written as given, without quoting, so string defaults must already carry
    // their own quotes.
    if (column.getDefaultValue() != null) {
      collDef.append(" DEFAULT ").append(column.getDefaultValue());
    }

    return collDef.toString();
  }

  /**
   * Construct the definitions of the columns for CREATE and ALTER statements.
   * 
   * @param columns
   * @return
   */
  protected String getColumnDefinitions(DBColumn[] columns) {
    // Joins definitions with commas, and an empty array gives "". Under tracking, the ID,
    // BG_TRANS_ID and BG_TIMESTAMP names are skipped because createTable writes its own versions
    // of those columns.
    StringBuffer columnDefs = new StringBuffer();

    for (int i = 0; i < columns.length; i++) {
      String colName = columns[i].getName();
      // skip create/alter for names which are equal to BG_TIMESTAMP, BG_TRANS_ID, or ID
      if (isTrackingReport() && ("ID".equalsIgnoreCase(colName) || "BG_TRANS_ID".equalsIgnoreCase(colName) || "BG_TIMESTAMP".equalsIgnoreCase(colName))) {
        continue;
      }

      if (columnDefs.length() > 0) {
        columnDefs.append(",");
      }
      columnDefs.append(getColumnDefinition(columns[i]));
    }
    Log.debug(getClass(), columnDefs.toString());
    return columnDefs.toString();
  }

  /**
   * Vendor subclasses can override both prefixes; createTable picks between them with
   * dropIfExists.
   */
  protected String getCreateOrReplaceSQL() {
    return "CREATE OR REPLACE TABLE ";
  }

  protected String getCreateSQL() {
    return "CREATE TABLE ";
  }

  /**
   * Create an empty table with the name and columns passed in.
   */
  public void createTable(String tableName, DBColumn[] columns, boolean dropIfExists) throws SQLException {
    // Column order depends on the flag. Non-tracking tables get the given columns followed by
    // TRANS_ID and BG_TIMESTAMP. Tracking tables get ID, BG_TIMESTAMP and BG_TRANS_ID, then the
    // given columns, then the primary key on ID.
    StringBuffer sql = new StringBuffer();

    if (dropIfExists) {
      sql.append(getCreateOrReplaceSQL());
    } else {
      sql.append(getCreateSQL());
    }

    Connection conn = null;
    Statement stmt = null;
    try {

      // Create table
      DBColumn report_id = null;
      DBColumn trans_id = null;
      DBColumn bg_timestamp = null;

      conn = getConnection();

      sql.append(getTableName(tableName)).append("(");

      if (!isTrackingReport()) {
        sql.append(getColumnDefinitions(columns));
        trans_id = getTransactionIdColumn();
        sql.append(", ").append(getColumnDefinition(trans_id));
        bg_timestamp = getTimeStampColumn();
        sql.append(", ").append(getColumnDefinition(bg_timestamp));
      } else {
        report_id = getReportIdColumn();
        // At this point the buffer has just received "(", so no separator is written before ID.
        if (!sql.toString().endsWith("(")) {
          sql.append(", ");
        }
        // Turns "DEFAULT AUTO_INCREMENT" into a bare AUTO_INCREMENT, giving `ID` bigint(20)
        // AUTO_INCREMENT.
        sql.append(getColumnDefinition(report_id).replaceFirst("DEFAULT AUTO_INCREMENT", "AUTO_INCREMENT"));
        // place TIMESTAMP COL close to top of table
        bg_timestamp = getTimeStampColumn();
        sql.append(", ");
        sql.append(getColumnDefinition(bg_timestamp));
        trans_id = getReportTransactionIdColumn();
        sql.append(", ").append(getColumnDefinition(trans_id));
        String otherColDefs = getColumnDefinitions(columns);
        // A separator is written only when at least one given column survived the skip list, so a
        // call with only bookkeeping columns still produces valid commas.
        if (otherColDefs != null && !otherColDefs.isEmpty()) {
          sql.append(", ");
        }
        // The primary key clause that follows names `ID` literally rather than going through
        // quote().
        sql.append(otherColDefs);

        // append primary key def
        sql.append(", PRIMARY KEY (`ID`)");
      }

      sql.append(")");

      stmt = conn.createStatement();
      Log.debug(getClass(), sql.toString());
      // The table is created before any index. Index failures are logged inside createIndex and
      // are not thrown, so the table can exist with some indexes missing.
      stmt.execute(sql.toString());

      // The bookkeeping columns are indexed first, then each given column through createIndexes,
      // which skips the bookkeeping names under tracking.
      if (!isTrackingReport()) {
        createIndex(tableName, trans_id);
        createIndex(tableName, bg_timestamp);
      } else {
        if(bg_timestamp!=null) {
          createIndex(tableName, bg_timestamp);
        }
        if(trans_id!=null) {
          createIndex(tableName, trans_id);
        }
      }

      createIndexes(tableName, columns);

    } catch (Exception e) {
      e.printStackTrace();
      // Failures in creating the statement or running the CREATE are wrapped in SQLException; the
      // stack trace is also printed.
      throw new SQLException(e);
    } finally {
      DBUtils.closeDBObjects(null, stmt, null);

      if (!keepConnection && conn != null) {
        DBUtils.closeConnection(conn, false);
      }
    }
  }

  /**
   * Create an index for each of the columns passed in.
   */
  protected void createIndexes(String tableName, DBColumn[] columns) {
    // Without tracking, every given column is indexed whatever its name.
    for (DBColumn col : columns) {

      // skip create/alter for names which are equal to BG_TIMESTAMP, BG_TRANS_ID, or ID
      if (isTrackingReport() && ("ID".equalsIgnoreCase(col.getName()) || "BG_TRANS_ID".equalsIgnoreCase(col.getName()) || "BG_TIMESTAMP".equalsIgnoreCase(col.getName()))) {
        continue;
      }

      createIndex(tableName, col);
    }
  }

  protected void createIndex(String tableName, DBColumn col) {
    createIndex(tableName, col, true);
  }

  /**
   * Create an index on a column; when includeKey is set, ALPHA columns get a prefix length.
   * 
   * @param tableName
   * @param col
   */
  protected void createIndex(String tableName, DBColumn col, boolean includeKey) {
    // The index name is built before the names are upper-cased, and getIndexName upper-cases it
    // anyway under tracking. Example with tracking, table "orders" and column "amount": CREATE
    // INDEX `ORDERS_AMOUNT_IDX` ON `orders` (`AMOUNT`). getTableName lower-cases the table again.
    String indexName = getIndexName(tableName, col.getName());

    if (isTrackingReport()) {
      tableName = tableName.toUpperCase();
      // This changes the caller's DBColumn, so its name stays upper-case after the call.
      col.setName(col.getName().toUpperCase());
    }

    StringBuffer cmd = new StringBuffer("CREATE INDEX ").append(indexName);
    cmd.append(" ON ").append(getTableName(tableName));
    cmd.append(" (").append(quote(col.getName()));
    // Text columns of data type "ALPHA" need a key prefix length. Under tracking with size "50"
    // the statement gets (`NAME`(50)); otherwise it gets a 200-character prefix.
    if (includeKey && "ALPHA".equals(col.getDataType())) {
      if(isTrackingReport() && col.getColumnSize()!=null && !col.getColumnSize().isEmpty()) {
        // match key length with column size
       cmd.append("(").append(col.getColumnSize()).append(")");
      } else {
        // default to 200 keys length
        cmd.append("(200)");
      }
    }
    cmd.append(")");

    // Failures are only logged, so callers carry on with their remaining columns.
    try {
      executeSQL(cmd.toString());
    } catch (SQLException e) {
      Log.exception(getClass(), e);
    }
  }

  protected void createPrimary(String tableName, DBColumn col) {
    // Unlike getTableName, this lower-cases the table name but does not quote it.
    StringBuffer cmd = new StringBuffer("ALTER TABLE ").append(tableName.toLowerCase()).append(" ADD PRIMARY KEY");
    cmd.append(" (").append(quote(col.getName())).append(")");
    try {
      executeSQL(cmd.toString());
    } catch (SQLException e) {
      Log.exception(getClass(), e);
    }
  }

  protected void dropIndex(String tableName, DBColumn col) {
    dropIndex(tableName, col.getName());
  }

  protected void dropIndex(String tableName, String columnName) {
    // The name must be derived exactly as in createIndex so that the same index is found. Without
    // tracking, a column name in a different case gives a different index name. Failures, such as
    // a missing index, are logged and do not stop the caller.
    String oldIndexName = getIndexName(tableName, columnName);

    StringBuffer cmd = new StringBuffer("DROP INDEX ").append(oldIndexName);
    cmd.append(" ON ").append(getTableName(tableName));
    try {
      executeSQL(cmd.toString());
    } catch (SQLException e) {
      Log.exception(getClass(), e);
    }
  }

  /**
   * Execute a SQL statement, wrapping any error in a SQLException.
   * 
   * @param sql
   */
  protected void executeSQL(String sql) throws SQLException {
    // With pooled connections, each call runs on its own connection and commits on its own.
    Connection conn = null;
    Statement stmt = null;
    try {
      Log.debug(getClass(), sql);
      conn = getConnection();
      stmt = conn.createStatement();
      stmt.execute(sql);

      // Commits only when auto-commit is off. commit() rethrows its SQLException unchecked.
      commit(conn);
    } catch (Exception e) {
      // don't need to log this, only this context knows if this exception
      // should be seen to the user, or not.
      e.printStackTrace();

      // The vendor error code and SQL state go to the debug log before the exception is wrapped.
      if (e instanceof SQLException) {
        Log.debug(getClass(), ((SQLException) e).getErrorCode());
        Log.debug(getClass(), ((SQLException) e).getSQLState());
      }

      // wrap exception
      throw new SQLException(e);
    } finally {
      DBUtils.closeDBObjects(null, stmt, null);
      if (!keepConnection && conn != null) {
        DBUtils.closeConnection(conn, false);
      }
    }
  }

  /**
   * Create an index name for a table/column combination by concatenating it with _IDX. Names
   * longer than 64 characters are replaced by an MD5 hash of their first 59 characters.
   * 
   * @param tableName
   * @param col
   * @return
   */
  protected String getIndexName(String tableName, String col) {

    // Example: table "orders" and column "amount" give orders_amount_IDX, which is 17 characters
    // and kept as is. A name longer than 64 characters is cut to its first 59 characters, and the
    // MD5 digest of those bytes, in the platform default charset, is hex-encoded to replace it.
    StringBuffer indexName = new StringBuffer(tableName).append("_").append(col).append("_").append("IDX");

    if (indexName.length() > 64) {
      indexName = new StringBuffer(indexName.substring(0, 59));

      try {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        digest.update(indexName.toString().getBytes());
        indexName = new StringBuffer(UID.hexEncode(digest.digest()));
      } catch (NoSuchAlgorithmException e) {
        // If MD5 is unavailable, the 59-character truncated name is used.
        Log.error(getClass(), "Could not create MD5 hash for index name, using concatenated simple name: " + indexName);
      }
    }

    String retVal = indexName.toString();
    // Under tracking the whole name is upper-cased, including a hex digest.
    if (isTrackingReport()) {
      retVal = retVal.toUpperCase();
    }

    return quote(retVal);
  }

  /**
   * Create an empty table with the name and columns passed in.
   */
  public void createTable(String tableName, DBColumn[] columns) throws SQLException {
    // Never replaces an existing table.
    createTable(tableName, columns, false);
  }

  protected void alterTableAddColumns(String tableName, DBColumn[] columns) throws SQLException {
    // Each column is added with its own ALTER TABLE `t` ADD statement. getColumnDefinition does
    // not apply the tracking skip list, so bookkeeping names are not filtered here.
    String cmd = "ALTER TABLE " + getTableName(tableName) + " ADD ";

    Connection conn = null;
    Statement stmt = null;
    try {
      conn = getConnection();

      // And add each column to the table
      for (int i = 0; i < columns.length; i++) {
        String sql = cmd + getColumnDefinition(columns[i]);

        Log.debug(getClass(), sql);

        // Each column is added and indexed before the next one. An error stops the loop, is
        // printed, and is rethrown, so earlier columns stay added.
        try {
          stmt = conn.createStatement();
          stmt.executeUpdate(sql);
        } finally {
          DBUtils.closeDBObjects(null, stmt, null);
        }

        // createIndex runs through executeSQL, which takes its own pooled connection unless this
        // instance keeps one.
        createIndex(tableName, columns[i]);

      }

      // A single commit covers all the added columns when auto-commit is off.
      commit(conn);
    } catch (Exception e) {
      e.printStackTrace();
      throw new SQLException(e);
    } finally {
      DBUtils.closeDBObjects(null, stmt, null);

      if (!keepConnection && conn != null) {
        DBUtils.closeConnection(conn, false);
      }
    }
  }

  protected void alterTableDropColumns(String tableName, DBColumn[] columns) throws SQLException {
    String cmd = "ALTER TABLE " + getTableName(tableName) + " DROP COLUMN ";

    Connection conn = null;
    Statement stmt = null;
    try {
      conn = getConnection();

      // And drop each column from the table
      for (int i = 0; i < columns.length; i++) {
        // The index is dropped before its column, using the name createIndex would have given it.
        dropIndex(tableName, columns[i]);

        String sql = cmd + getColumnName(columns[i]);

        Log.debug(getClass(), sql);

        try {
          stmt = conn.createStatement();
          stmt.executeUpdate(sql);
        } finally {
          DBUtils.closeDBObjects(null, stmt, null);
        }
      }

      commit(conn);
    } catch (Exception e) {
      e.printStackTrace();
      throw new SQLException(e);
    } finally {
      DBUtils.closeDBObjects(null, stmt, null);

      if (!keepConnection && conn != null) {
        DBUtils.closeConnection(conn, false);
      }
    }
  }

  /**
   * @return SQL command used to modify columns.
   */
  protected String getAlterTableModifyColumnCmd(String tableName) {
    // Vendor subclasses can override this to use their own column-change syntax.
    return "ALTER TABLE " + getTableName(tableName) + " MODIFY COLUMN ";
  }

  /**
   * Unlike add and drop, each MODIFY goes through executeSQL, so every column runs and commits
   * separately. An error part-way leaves the earlier columns modified and re-indexed.
   */
  protected void alterTableModifyColumns(String tableName, DBColumn[] columns) throws SQLException {

    String cmd = getAlterTableModifyColumnCmd(tableName);

    try {
      // And modify each column in the table
      for (int i = 0; i < columns.length; i++) {
        // The index is dropped first and then recreated, so a changed type or size also changes
        // the prefix length in createIndex.
        dropIndex(tableName, columns[i]);

        String sql = cmd + getColumnDefinition(columns[i]);

        Log.debug(getClass(), sql);

        executeSQL(sql);

        createIndex(tableName, columns[i]);

      }
    } catch (Exception e) {
      // throw and let caller handle exception
      throw new SQLException(e);
    }
  }

  /**
   * Generate SQL command for altering/renaming a column in a table.
   * 
   * @param tableName
   * @param col
   * @return
   */
  protected String getAlterTableRenameColumnCmd(String tableName, DBColumn col, String newName) {
    // This renames the passed DBColumn before building its definition, giving for example ALTER
    // TABLE orders CHANGE `old` `new` varchar(50). The table name is lower-cased but not quoted.
    StringBuffer cmd = new StringBuffer();

    cmd.append("ALTER TABLE " + tableName.toLowerCase() + " CHANGE ");
    cmd.append(quote(col.getName())).append(" ");

    col.setName(newName);
    cmd.append(getColumnDefinition(col));

    return cmd.toString();
  }

  public void alterTableRenameColumn(String tableName, String oldName, String newName) throws SQLException {
    Connection conn = null;
    Statement stmt = null;

    try {
      // The column's current definition is read back from the database, so CHANGE can restate its
      // type and size.
      DBColumn[] columns = getColumns(tableName);

      DBColumn found = null;
      for (int i = 0; i < columns.length; i++) {
        // The name is matched ignoring case. When nothing matches, found stays null and building
        // the command throws, which the catch below wraps in SQLException.
        if (columns[i].getName().equalsIgnoreCase(oldName)) {
          found = columns[i];
          break;
        }
      }

      if (found != null) {
        dropIndex(tableName, found);
      }

      String cmd = getAlterTableRenameColumnCmd(tableName, found, newName);

      conn = getConnection();
      stmt = conn.createStatement();

      Log.debug(getClass(), cmd);
      stmt.executeUpdate(cmd);

      found.setName(newName);
      // The index is recreated under a name built from the new column name.
      createIndex(tableName, found);

      commit(conn);
    } catch (Exception e) {
      // throw and let caller handle exception
      throw new SQLException(e);
    } finally {
      DBUtils.closeDBObjects(null, stmt, null);

      if (!keepConnection && conn != null) {
        DBUtils.closeConnection(conn, false);
      }
    }

  }

  /**
   * Alter a table using the constants to control how the alter statement is built.
   * 
   * @param mode
   * @param tableName
   * @param columns
   * @throws BridgeGateException
   */
  public void alterTable(int mode, String tableName, DBColumn[] columns) throws BridgeGateException, SQLException {
    // Only add, drop and modify are dispatched. Rename and any unknown mode throw
    // BridgeGateException.
    switch (mode) {
      case ALTER_MODE_ADD_COLUMNS:
        alterTableAddColumns(tableName, columns);
        break;

      case ALTER_MODE_DROP_COLUMNS:
        alterTableDropColumns(tableName, columns);
        break;

      case ALTER_MODE_MODIFY_COLUMNS:
        alterTableModifyColumns(tableName, columns);
        break;

      case ALTER_MODE_RENAME_COLUMNS:
      default:
        throw new BridgeGateException("This option is not yet implemented");
    }
  }

  /**
   * Drop the given table.
   */
  public void dropTable(String tableName) throws SQLException {
    StringBuffer sql = new StringBuffer("DROP TABLE ").append(getTableName(tableName));

    Connection conn = null;
    Statement stmt = null;
    try {
      // Indexes are dropped by the names derived from the current columns before the table itself
      // is dropped. If getColumns returns null, the method fails before running the DROP.
      DBColumn[] columns = getColumns(tableName);
      for (int i = 0; i < columns.length; i++) {
        dropIndex(tableName, columns[i]);
      }

      conn = getConnection();
      stmt = conn.createStatement();

      Log.debug(getClass(), sql.toString());
      stmt.execute(sql.toString());

      commit(conn);
    } catch (Exception e) {
      Log.error(getClass(), "<TrackingReportBGSQL> Could not drop table " + tableName + ":  " + e.getMessage());
      throw new SQLException(e);
    } finally {
      DBUtils.closeDBObjects(null, stmt, null);

      if (!keepConnection && conn != null) {
        DBUtils.closeConnection(conn, false);
      }
    }
  }

  /**
   * Generate a SQL command to rename a table. Vendor specific classes may override this.
   */
  protected String getRenameTableCmd(String oldName, String newName) {
    // Gives RENAME TABLE `old` TO `new`, with both names lower-cased.
    StringBuffer sql = new StringBuffer("RENAME TABLE ");

    sql.append(getTableName(oldName));
    sql.append(" TO ");
    sql.append(getTableName(newName));

    return sql.toString();
  }

  public void renameTable(String oldName, String newName) throws Exception {
    String sql = getRenameTableCmd(oldName, newName);

    Connection conn = null;
    Statement stmt = null;
    try {
      // Index names include the table name, so each index is dropped under the old name and
      // recreated under the new name after the rename commits.
      DBColumn[] columns = getColumns(oldName);

      for (int i = 0; i < columns.length; i++) {
        dropIndex(oldName, columns[i]);
      }

      conn = getConnection();
      stmt = conn.createStatement();

      Log.debug(getClass(), sql);
      stmt.execute(sql);

      commit(conn);

      for (int i = 0; i < columns.length; i++) {
        createIndex(newName, columns[i]);
      }
    } catch (Exception e) {
      Log.error(getClass(), "<TrackingReportBGSQL> Could not rename table " + oldName + ":  " + e.getMessage());
      // The original exception is rethrown without wrapping, unlike the other table methods.
      throw e;
    } finally {
      DBUtils.closeDBObjects(null, stmt, null);

      if (!keepConnection && conn != null) {
        DBUtils.closeConnection(conn, false);
      }
    }
  }

  /**************************************************************************************
   * ************************************* Records **************************************
   **************************************************************************************/

  /**
   * Given a table name and a set of DBColumns, build a SQL INSERT command to insert a record.
   * 
   * @return The INSERT SQL command.
   */
  public String getInsertCmd(String tableName, DBColumn[] values) {

    // Builds a literal statement. Each value is escaped and single-quoted, so O'Brien becomes
    // 'O\'Brien'. Null data makes quoteString return null, which StringBuffer writes as the bare
    // SQL keyword null. The table name is lower-cased but not quoted, and a null entry in the
    // array throws NullPointerException.
    StringBuffer cmd = new StringBuffer();
    cmd.append("INSERT INTO ").append(tableName.toLowerCase()).append(" (");
    for (int i = 0; i < values.length; i++) {
      DBColumn val = values[i];

      if (i > 0) {
        cmd.append(", ");
      }

      cmd.append(quote(val.getName()));
    }
    cmd.append(") VALUES (");

    for (int i = 0; i < values.length; i++) {
      DBColumn val = values[i];
      if (i > 0) {
        cmd.append(", ");
      }

      cmd.append(quoteString(escape(val.getData())));

    }

    cmd.append(")");

    return cmd.toString();
  }

  /**
   * Null entries are left out of both the column list and the placeholders. Example: [A, null, B]
   * gives INSERT INTO t (`A`, `B`) VALUES (?, ?), and a warning is logged.
   */
  public ManagedStatement getInsertStatement(String tableName, DBColumn[] values) {

    StringBuffer cmd = new StringBuffer();
    boolean nullsFound = false;
    cmd.append("INSERT INTO ").append(tableName.toLowerCase()).append(" (");
    for (int i = 0; i < values.length; i++) {
      DBColumn val = values[i];
      if (val != null) {
        // A separator is added only once a column has already been written.
        if (!cmd.toString().endsWith("(")) {
          cmd.append(", ");
        }

        cmd.append(quote(val.getName()));
      } else {
        nullsFound = true;
      }

    }
    cmd.append(") VALUES (");

    for (int i = 0; i < values.length; i++) {
      if (values[i] != null) {
        DBColumn val = values[i];
        if (!cmd.toString().endsWith("(")) {
          cmd.append(", ");
        }
        cmd.append("?");
      }
    }
    cmd.append(")");

    ImmutableList.Builder<ManagedValue> builder = ImmutableList.builder();

    // Values are appended in the same order as the placeholders. Each branch adds exactly one
    // value, and a column whose name and data type match no branch adds none.
    for (DBColumn val : values) {
      if (val != null) {
        // check for internal strategy Java XREF helpers that must be implemented via prepared statements
        if ("ADAPTER_TYPE_XREF".equalsIgnoreCase(val.getName())) {
          // Columns with these XREF names are bound as the int that BridgeGateController returns
          // for the column's text.
          builder.add(ManagedValueFactory.intVal(BridgeGateController.getXRefAdapterType(val.getData())));
        } else if ("NAME_XREF".equalsIgnoreCase(val.getName())) {
          builder.add(ManagedValueFactory.intVal(BridgeGateController.getXRefName(val.getData())));
        } else if ("STATUS_XREF".equalsIgnoreCase(val.getName())) {
          builder.add(ManagedValueFactory.intVal(BridgeGateController.getXRefStatus(val.getData())));
        } else if ("WF_ITEM_TYPE_XREF".equalsIgnoreCase(val.getName())) {
          builder.add(ManagedValueFactory.intVal(BridgeGateController.getXRefWFItemType(val.getData())));
        // handle all other columns that represented a defined external data type
        } else if ((val.dataType.equals("ALPHA")) || (val.dataType.equals("DATE"))) {
          // ALPHA and DATE data are bound as strings after passing through TextUtil.stripQuotes;
          // INTEGER data is bound as a long and FLOAT data as a float, both built from the text.
          builder.add(ManagedValueFactory.stringVal(TextUtil.stripQuotes(val.getData())));
        } else if (val.dataType.equals("INTEGER")) {
          builder.add(ManagedValueFactory.longVal(val.getData()));
        } else if (val.dataType.equals("FLOAT")) {
          builder.add(ManagedValueFactory.floatVal(val.getData()));
        }
      }
    }

    if (nullsFound) {
      // do not throw error here, null DBColumn entries are skipped
      Log.warn(getClass(), " getInsertStatement() skipping NULL DBColumn found while inserting into table=" + tableName);
    }

    return new ManagedStatement(cmd.toString(), builder.build());
  }

  /**
   * Execute an INSERT command for the given values.
   */
  public boolean insert(String tableName, DBColumn[] values) throws Exception {
    boolean success = false;
    // executeUpdate binds the collected values on this connection, and the commit that follows
    // applies only when auto-commit is off.
    ManagedStatement sql = getInsertStatement(tableName.toLowerCase(), values);

    Connection conn = null;
    try {
      conn = getConnection();
      sql.executeUpdate(conn);

      if (Log.isDebug(getClass())) {
        Log.debug(getClass(), sql.toString());
      }

      commit(conn);
      success = true;
    } catch (Exception e) {
      // a missing ACCOUNT_ID default value is ignored
      if (e != null && e.getMessage() != null && !e.getMessage().isEmpty() && e.getMessage().contains("ACCOUNT_ID") && e.getMessage().contains("default value")) {
        // An error whose message mentions both ACCOUNT_ID and "default value" makes the method
        // return false without logging or throwing. This also catches the RuntimeException that
        // commit can raise.
        return success;
      }
      // rethrow after logging
      Log.error(getClass(), "<TrackingReportBGSQL> Could not insert values into " + tableName + ":  " + e.getMessage());
      throw e;
    } finally {
      if (!keepConnection && conn != null) {
        DBUtils.closeConnection(conn, false);
      }
    }

    // The method returns true once the insert succeeds. Callers learn about other failures
    // through the exception.
    return success;
  }

  /**
   * Escape a SQL string. Kept here to make it easier to override.
   * 
   * @param sql
   * @return
   */
  public String escape(String sql) {
    // Example: it's 5% becomes it\'s\ 5%. A backslash comes out doubled. A carriage return gets a
    // backslash followed by the raw character. Non-ASCII letters such as é count as letters and
    // are copied unchanged.
    if (sql == null) {
      return null;
    }

    StringBuffer newsql = new StringBuffer();
    // Letters and digits are copied as they are. Quotes, tabs and newlines get their own escape
    // sequences. Every other character except '_' and '%', including spaces, gets a backslash prefix, so "a b"
    // becomes "a\ b".
    for (char c : sql.toCharArray()) {
      switch (c) {
        case '\'':
          newsql.append("\\'");
          break;

        case '"':
          newsql.append("\\\"");
          break;

        case '\t':
          newsql.append("\\t");
          break;

        case '\n':
          newsql.append("\\n");
          break;

        default:
          if (!Character.isLetterOrDigit(c) && c != '_' && c != '%') {
            newsql.append("\\");
          }

          newsql.append(c);
      }
    }

    return newsql.toString();
  }

  /**
   * check if the table already exists
   * 
   * @param conn
   * @return
   */
  public boolean tableExists(Connection conn, String tableName) {
    // Uses the caller's connection and does not close it; only the result set and statement are
    // released. The name is lower-cased and checked against the current schema returned by
    // DATABASE(). Any SQL or null error is logged and reported as false.
    boolean tableExists = false;
    ResultSet rs = null;
    Statement stmt = null;
    String sql = null;
    try {
      String lowerName = tableName.toLowerCase();
      sql = "SELECT count(*) as CNT FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME=? AND  table_schema = DATABASE()";

      Log.debug(getClass(), sql);
      PreparedStatement ps = conn.prepareStatement(sql);
      stmt = ps;
      ps.setString(1, lowerName);
      rs = ps.executeQuery();
      // A count query returns exactly one row, so the result of next() is not checked.
      rs.next();
      int size = rs.getInt("CNT");
      if (size > 0) {
        tableExists = true;
      }

    } catch (NullPointerException npe) {
      Log.error(getClass(), "Could not determine if table exists sql=" + sql, npe);
    } catch (SQLException sqle) {
      Log.error(getClass(), "There was an error checking if table exists for " + tableName + " bridgegatesql=" + sql, sqle);

    } finally {
      DBUtils.closeDBObjects(rs, stmt, null);
    }
    return tableExists;
  }

  /**
   * The flag is read by createTable, getColumnDefinitions, createIndexes, createIndex and
   * getIndexName. It defaults to true.
   */
  public boolean isTrackingReport() {
    return isTrackingReport;
  }

  public void setTrackingReport(boolean _trackingReport) {
    isTrackingReport = _trackingReport;
  }
}
