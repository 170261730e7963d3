/*
 * Builds and runs MySQL-style DDL and DML over JDBC. It first picks a product-specific subclass by
 * matching the database product name against a static driver map, and falls back to this class
 * when nothing matches. Most operations get their connection through getConnection, which borrows
 * from DBPool unless a connection was handed to createInstance, and they close it afterwards only
 * in the borrowed case. Schema changes keep one index per column in step with the table, dropping
 * and re-creating indexes named by getIndexName around each change. JDBC type codes and type names
 * are cached in two static maps that are filled lazily from driver metadata and shared by all
 * instances. Inserts are built either as literal SQL by getInsertCmd or as a parameterized
 * ManagedStatement by getInsertStatement, which insert uses.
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
 * The generic SQL API for BridgeGate.
 * 
 */
public class BGSQL {
    /**
     * Generic type names used when building DDL. Several share one value: ALPHA and TEXT are both
     * "TEXT", and DATE and DATETIME are both "DATETIME", so a check against ALPHA also matches
     * TEXT. The fields are public and not final, so a reassignment affects every instance.
     */
    public static String INTEGER =  "INTEGER".intern();
    public static String BIGINT =  "BIGINT".intern();
    public static String FLOAT =  "FLOAT".intern();
    public static String DATE =  "DATETIME".intern();
    public static String TIME =  "TIME".intern();
    public static String ALPHA =  "TEXT".intern();
    public static String TIMESTAMP = "TIMESTAMP".intern();
    public static String TEXT =  "TEXT".intern();
    public static String DATETIME =  "DATETIME".intern();
    public static String DOUBLE =  "DOUBLE".intern();
    public static String SMALLINT =  "SMALLINT".intern();
    public static String VARCHAR = "VARCHAR".intern();
    public static String CHAR = "CHAR([])".intern();
    public static String CURRENT_TIME = "NOW()";
    
    /**
     * True only for the fallback instance made by createInstance(Connection). It keeps
     * getConnection from borrowing from DBPool and keeps the methods from closing the connection
     * they used.
     */
    private boolean keepConnection = false;
    /**
     * Caller-supplied connection, set together with keepConnection. When it is null and
     * keepConnection is false, each operation borrows a fresh pooled connection.
     */
    private Connection conn = null;

    /** 
     * Alter table mode for adding columns. 
     */
    public static final int ALTER_MODE_ADD_COLUMNS = 0;
    
    /** 
     * Alter table mode for dropping columns. 
     */
    public static final int ALTER_MODE_DROP_COLUMNS = 1;
    
    /** 
     * Alter table mode for renaming columns. 
     */
    public static final int ALTER_MODE_RENAME_COLUMNS = 2;
    
    /** 
     * Alter table mode for modifying columns. 
     */
    public static final int ALTER_MODE_MODIFY_COLUMNS = 3;
    
    /**
     * Shared instance for getInstance(), built once from a pooled connection's product name and
     * then reused.
     */
    private static BGSQL bgsql = null;
    
    /**
     * Type caches shared by every instance. Both stay null until the first getSQLTypeName or
     * getDataType call runs getDataTypes, which rebuilds them together.
     */
    private static HashMap<Integer,String> dataTypeToTypeName = null;
    private static HashMap<String,Integer> dataTypeNameToType = null;
    /**
     * Maps a product-name fragment to the class to instantiate. Matching is by substring, so a
     * product name such as "Microsoft SQL Server" matches the "sql server" key.
     */
    private static HashMap<String, String> driverMap = null;
   
    static {
        driverMap = new HashMap<String, String>();
        driverMap.put("sql server", "com.norsalor.bridgegate.db.sqlserver.BGSQL");
        driverMap.put("oracle", "com.norsalor.bridgegate.db.oracle.BGSQL");
        // The mysql entry names this same class, so a MySQL product gets a reflectively created
        // base instance rather than the createInstance fallback.
        driverMap.put("mysql", "com.norsalor.bridgegate.db.BGSQL");
    }
    
    /**
     * Sets the class representing the BGSQL for a given
     * product.
     * @param serverType The name of the product (i.e. mysql, sql server)
     * @param driver The full class name of the driver to use
     */
    public void setDriver(String serverType, String driver) {
        // Writes to the static map, so the mapping applies to every later createInstance call and
        // not just to this instance; an existing key is replaced.
        driverMap.put(serverType, driver);
    }
    
    /**
     * Walks the map keys in HashMap order, which is unspecified, and returns the first class whose
     * key is a substring of the lowercased product name and that loads and instantiates. A failure
     * to load or instantiate is logged, and the search moves on to the next key. Returns null for
     * a null product or when nothing works, and createInstance then builds the base class.
     */
    private static BGSQL getInstance(String product) {
        BGSQL newbg = null;
        if(product != null) {
            product = product.toLowerCase();       
            Iterator<String> driverIterator      = driverMap.keySet().iterator();
            boolean found=false;
            while(!found && driverIterator.hasNext()) {
                String driverProduct = driverIterator.next();
                if(product.contains(driverProduct.toLowerCase())) {
                    String driver = driverMap.get(driverProduct);
                    try {
                        // Class.newInstance needs a no-argument constructor the caller can reach;
                        // this class's protected constructor qualifies when called from here.
                        Class<?> clazz = Class.forName(driver);
                        newbg = (BGSQL) clazz.newInstance();
                        found=true;
                    } catch (ClassNotFoundException e) {
                        Log.error(BGSQL.class, "<BGSQL> Could not find class: " + driver);
                    } catch (InstantiationException e) {
                        Log.error(BGSQL.class, "<BGSQL> Could not instantiate class: " + driver + ": " + e.getMessage());
                    } catch (IllegalAccessException e) {
                        Log.error(BGSQL.class, "<BGSQL> Could not access class: " + driver + ": " + e.getMessage());
                    }
                }               
            }          
        }
        return newbg;
    }
    
    /**
     * Protected so that getInstance can create it reflectively and product-specific subclasses can
     * extend it.
     */
    protected BGSQL() {
        // For now no options...
    }
    
    /**
     * Gets an instance of the SQL API.  
     * 
     * @param conn The SQL connection that is being used to query the BG table.
     * @return
     */
    public static BGSQL createInstance(Connection conn) {
        // An instance from the driver map is returned as created, and this method does not store
        // the given connection on it. Only the fallback instance keeps the connection.
        String product = getDatabaseProduct(conn);
        BGSQL newbg = getInstance(product);
        if(newbg == null) {
            newbg = new BGSQL();
            newbg.keepConnection = true;
            newbg.conn = conn;
        }
        return newbg;
    }
    
    /**
     * Gets an instance of the SQL API.  
     * @return
     */
    public static BGSQL createInstance() {
        // Product detection borrows and closes a pooled connection. If that fails, the product is
        // null and the base class is used with pooled connections.
        String product = getDatabaseProduct();
        BGSQL newbg = getInstance(product);
        if(newbg == null) {
            newbg = new BGSQL();
            newbg.keepConnection = false;
        }
        return newbg;
    }
    
    /**
     * Lazily builds the shared instance from createInstance() on the first call and returns the
     * same object on every later call.
     */
    public static BGSQL getInstance() {
        if(bgsql == null) {
            bgsql = createInstance();
        }
        return bgsql;
    }

    /**
     * Overridable hook for the identifier quote character, which quote() and every quoted
     * identifier here rely on.
     */
    protected String getQuote() {
        return "`";
    }
    
    /**
     * Doubles any embedded quote character before wrapping, so the name a`b becomes `a``b`.
     */
    protected String quote(String value) {
        String q = getQuote();
        if(value != null) {
            value = value.replace(q, q + q);
        }
        return q + value + q; 
    }

    /**
     * Accepts an optional sign, digits with at most one decimal point, and an optional exponent.
     * "-12", ".5", "1e10" and "+2.0E-3" match; "5.", "" and "1,000" do not. The value must not be
     * null.
     */
    private static boolean isNumericLiteral(String value) {
        return value.matches("[-+]?\\d*\\.?\\d+([eE][-+]?\\d+)?");
    }
        
    /**
     * Wraps the value in single quotes without escaping, so getInsertCmd runs escape() first. A
     * null stays null, which StringBuffer.append writes as the text null, read by SQL as NULL.
     */
    protected String quoteString(String value) {
        if(value == null) {
            return null;
        } else {
            return "'" + value + "'";
        }
    }
    
    /**
     * Returns the stored connection whenever one was set or keepConnection is true. Otherwise it
     * borrows from DBPool, and the caller must close that connection when keepConnection is false.
     */
    private Connection getConnection() throws Exception {
        if(conn == null && !keepConnection) {
            return DBPool.getConnection();
        }
        else {
            return conn;
        }
    }
    
    @SuppressWarnings("boxing")
    private void getDataTypes() {
        dataTypeToTypeName = new HashMap<Integer, String>();
        dataTypeNameToType = new HashMap<String, Integer>();
        Connection conn = null;
        ResultSet rs = null;
        
        try {
            conn = getConnection();
            if(conn != null) {
                DatabaseMetaData  dbmd = conn.getMetaData();
                rs = dbmd.getTypeInfo();
                while (rs.next()) {
                    Integer sqlType = rs.getInt("DATA_TYPE");
                    String sqlTypeName = rs.getString("TYPE_NAME");
                    Log.debug(getClass(), "<BGSQL> Found data type: " + sqlTypeName + " : " + sqlType);
                    Log.debug(getClass(), "<BGSQL> Found data type: " + sqlTypeName + " : " + sqlType);
                    dataTypeToTypeName.put(sqlType, sqlTypeName);
                    dataTypeNameToType.put(sqlTypeName, sqlType);
                }          
            }       
        } 
        catch(SQLException sqle) {
            Log.error(getClass(), "<BGSQL> Problem getting data types: " + sqle.getMessage());
        } 
        catch(Exception e) {
        }
        finally {
            if(rs != null) {
                try {
                    rs.close();
                } 
                catch (SQLException sqle) {
                    Log.error(getClass(), "<BGSQL> Problem closing ResultSet: " + sqle.getMessage());
                }
            }
            
            // A kept connection stays open for later calls; only a borrowed one is closed.
            if(!keepConnection && conn != null) {
                DBUtils.closeConnection(conn, false);
            }
            
        }
        
        /*
         * Normalize common JDBC types to BG's basic generic type names.
         */
        dataTypeToTypeName.put(4,INTEGER);
        // These fixed entries run after the metadata loop so they replace driver-reported names.
        // For example, getSQLTypeName(12), (-1) and (2004) all return "TEXT", whatever names the
        // driver gave those codes.
        dataTypeToTypeName.put(-5, BIGINT);
        dataTypeToTypeName.put(6, FLOAT);
        
        dataTypeToTypeName.put(2004, ALPHA);
        dataTypeToTypeName.put(-1, ALPHA);
        dataTypeToTypeName.put(12, ALPHA);
        
        dataTypeToTypeName.put(92, DATE);
        dataTypeToTypeName.put(91, DATE);
        
        // The reverse map gets its own fixed entries. Because ALPHA equals TEXT,
        // getDataType("TEXT") returns -1, and getDataType("DATETIME") returns 91.
        dataTypeNameToType.put(INTEGER, 4);
        dataTypeNameToType.put(FLOAT, 6);
        dataTypeNameToType.put(ALPHA, -1);
        dataTypeNameToType.put(DATE, 91);
        dataTypeNameToType.put(BIGINT, -5);
        dataTypeNameToType.put(VARCHAR, 12);
        
        
    }

    /**
     * Gets the BG_TIMESTAMP column that is added to every table,
     * defaulting to the current timestamp.
     * @return
     */
    protected DBColumn getTimeStampColumn() {   
        // Built-in column appended by createTable. Its CURRENT_TIMESTAMP default makes the
        // database fill in the row's time on insert, and createTable indexes it.
        DBColumn col = new DBColumn();;
        col.setName("BG_TIMESTAMP");
        col.setDataType(Types.TIMESTAMP);
        col.setTypeName("TIMESTAMP");
        col.setDefaultValue("CURRENT_TIMESTAMP");
        return col;
    }
    
    /**
     * Gets the TRANS_ID column for BridgeGate.  This is a special
     * column that is added to every table created by BridgeGate.
     * @return
     */
    protected DBColumn getTransactionIdColumn() {     
        // Built-in column appended by createTable. getColumnDefinition renders it as `TRANS_ID`
        // bigint(15) because the type is not ALPHA and the size is integral.
        DBColumn col = new DBColumn();;
        col.setName("TRANS_ID");
        col.setDataType(Types.BIGINT);
        col.setTypeName(BIGINT);
        col.setNullable("NO");
        col.setColumnSize("15");

        return col;
    }
       
    @SuppressWarnings("boxing")
    public String getSQLTypeNameFromBGType(String bgTypeName) {
        String type = null;
        if(bgTypeName.equalsIgnoreCase("ALPHA")) {
            type = ALPHA;
        }
        else if(bgTypeName.equalsIgnoreCase("INTEGER") || bgTypeName.equalsIgnoreCase("int")) {
            type = INTEGER;
        }
        else if(bgTypeName.equalsIgnoreCase("FLOAT")) {
            type = FLOAT;
        }
        else if(bgTypeName.equalsIgnoreCase("DATE")) {
            type = DATE;
        }
        else if(bgTypeName.equalsIgnoreCase("TIME")) {
            type = TIME;
        }
        else if(bgTypeName.equalsIgnoreCase("VARCHAR")) {
            type = VARCHAR;
        }
        else if(bgTypeName.equalsIgnoreCase("BIGINT")) {
            type = BIGINT;          
        }
        else if(bgTypeName.equalsIgnoreCase("TIMESTAMP")) {
            type = TIMESTAMP;           
        }
        else if(bgTypeName.equalsIgnoreCase("TEXT")) {
            type = TEXT;            
        }
        else if(bgTypeName.equalsIgnoreCase("DATETIME")) {
            type = DATETIME;
        }
        else {
            type = "UNDEFINED";
        }
        
        return type;
    }
    
    /**
     * Commits only when auto-commit is off. SQL errors from commit are rethrown unchecked.
     */
    protected void commit(Connection conn) {
        try {
            // Under auto-commit each statement is already committed, so nothing more is done.
            if(conn != null && !conn.getAutoCommit()) {
                conn.commit();
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Loads the type maps on first use. Returns null for a code that neither the driver nor the
     * fixed entries supplied.
     */
    public String getSQLTypeName(int dataType) {
        String typeName = null;
        if(dataTypeToTypeName == null) {
            getDataTypes();
        }
        
        if(dataTypeToTypeName != null) {
            typeName = dataTypeToTypeName.get(dataType);
        }
        return typeName;
    }

    /**
     * Returns the mapped int code, or Types.OTHER for a name that is not in the map.
     */
    public int getDataType(String dataTypeName) {
        Integer type = null;
        // Same lazy load as getSQLTypeName. The lookup is case-sensitive, so "text" matches only
        // if the driver reported that exact spelling.
        if(dataTypeNameToType == null) {
            getDataTypes();
        }
        
        if(dataTypeNameToType != null) {
            type = dataTypeNameToType.get(dataTypeName);
        }
        return type != null ? type : Types.OTHER;
    }

    /**
     * Returns null for a null connection or a metadata failure; the version is read only for the
     * debug log.
     */
    private static String getDatabaseProduct(Connection conn) {
        String product = null;
        
        if(conn != null) {
            try {
                DatabaseMetaData dbmd = conn.getMetaData();
                product = dbmd.getDatabaseProductName();
                String version = dbmd.getDatabaseProductVersion();
                Log.debug(BGSQL.class, product + " " + version);
            } catch (SQLException e) { 
                Log.error(BGSQL.class, "<BGSQL> Could not get database product for connection: " + conn);
                product = null;
            } 
        }
        
        return product;
    }
    
    /**
     * Any exception while borrowing, probing or closing yields null, which sends createInstance to
     * the base class.
     */
    private static String getDatabaseProduct() {
        String product = null;
        
        try {
            Connection conn = DBPool.getConnection();
            product = getDatabaseProduct(conn);
            DBUtils.closeConnection(conn, false);
        } catch (Exception e) {
            product = null;
        }
        
        return product;
    }

    /**
     * Gets all tables in the database.
     * @param includeSchema If true the schema is included before the table
     * (as in SCHEMA.TABLENAME).
     * @return
     */
    public ArrayList<String> getTables(boolean includeSchema) {
        ArrayList<String> tables = new ArrayList<String>();
        Connection conn = null;
        ResultSet rs = null;
        
        try {
            conn = getConnection();
            if(conn != null) {
                DatabaseMetaData  dbmd = conn.getMetaData();
                // Null catalog, null schema, the % pattern and null types together list every
                // table the driver reports.
                rs = dbmd.getTables(null, null, "%", null);
                
                while (rs.next()) {
                    StringBuffer sb = new StringBuffer();
                    // A table without a schema is listed by its bare name even when includeSchema
                    // is true.
                    if(includeSchema) {
                        String schema = rs.getString("TABLE_SCHEM");
                        if(schema != null) {
                            sb.append(rs.getString("TABLE_SCHEM"));
                            sb.append(".");                             
                        }
                    }
                    sb.append(rs.getString("TABLE_NAME"));
                    tables.add(sb.toString());
                }          
            }       
        } catch(Exception e) {
            // Callers must handle both outcomes: an empty list when no connection was available,
            // and null when any exception occurred.
            tables = null;
        } finally {
            if(rs != null) {
                try {
                    rs.close();
                } 
                catch (SQLException sqle) {
                    Log.error(getClass(), "<BGSQL> Problem closing ResultSet: " + sqle.getMessage());
                }
            }
            
            if(!keepConnection && conn != null) {
                DBUtils.closeConnection(conn, false);               
            }
        }
        
        return tables;
    }

    /**
     * Reads column metadata from a prepared SELECT without executing it, so an empty table still
     * describes its columns. Returns null when no connection is available or anything fails,
     * including a missing table. Otherwise it returns one DBColumn per result column, in table
     * order.
     */
    public DBColumn[] getColumns(String tableName) {
        DBColumn[] columns = null;
        Connection conn = null;
        PreparedStatement ps = null;
        tableName = tableName.toLowerCase();
        
        try {
            conn = getConnection();
            if(conn != null) {
                // LIMIT 1 is MySQL syntax; the table name is lowercased and quoted by
                // getTableName.
                String sql = "SELECT * FROM " + getTableName(tableName) + " limit 1";
                ps = conn.prepareStatement(sql);
                ResultSetMetaData rsmd = ps.getMetaData();
                columns = new DBColumn[rsmd.getColumnCount()];
                // JDBC metadata is 1-based, hence i + 1. Precision goes into decimal digits and
                // display size into column size. The nullable flag becomes the string "true" or
                // "false", and columnNullableUnknown also maps to "false".
                for(int i = 0 ; i < rsmd.getColumnCount(); i++) {
                    DBColumn col = new DBColumn();
                    col.setName(rsmd.getColumnName(i + 1));
                    col.setDataType(rsmd.getColumnType(i + 1));
                    col.setTypeName(rsmd.getColumnTypeName(i + 1));
                    col.setDecimalDigits(Integer.toString(rsmd.getPrecision(i + 1)));
                    col.setColumnSize(Integer.toString(rsmd.getColumnDisplaySize(i + 1)));
                    col.setNullable( Boolean.toString(rsmd.isNullable(i + 1) == ResultSetMetaData.columnNullable));
                    columns[i] = col;
                }
            }       
        } catch(Exception e) {
            Log.error(getClass(), "<BGSQL> getColumns" + e.getMessage());
        } finally {
            if(ps != null) {
                try {
                    ps.close();
                } catch (SQLException sqle) {
                    Log.error(getClass(), "<BGSQL> Problem closing PreparedStatement: " + sqle.getMessage());
                }
            }
            
            if(!keepConnection && conn != null) {
                DBUtils.closeConnection(conn, false);               
            }
        }
        
        return columns;
    }
    
    protected String getColumnName(DBColumn column) {
        return quote(column.getName());
    }
    
    /**
     * Every table name built here passes through this method, so "Orders" and "orders" both
     * address `orders`.
     */
    protected String getTableName(String tableName) {
        return quote(tableName.toLowerCase());
    }
    
    /**
     * Takes the SQL type from the column's type name if one is set, otherwise maps its BG data
     * type, otherwise defaults to ALPHA. A type name of exactly VARCHAR stays VARCHAR only with an
     * integral size; without one, and for BLOB, it becomes TEXT. The size is appended unless the
     * type is ALPHA/TEXT, and a default value is appended unquoted. For example, city with type
     * name VARCHAR and size 50 gives `city` varchar(50); with a null size it gives `city` text.
     */
    protected String getColumnDefinition(DBColumn column) {
        StringBuffer collDef = new StringBuffer();
        String dataType = null;
        
        if(column.getTypeName() != null && column.getTypeName().trim().length() > 0) {
            dataType =  column.getTypeName();
            if(dataType != null) {
                if(dataType.equals("VARCHAR") && (column.getColumnSize() != null && TextUtil.isIntegralNumeric(column.getColumnSize()))) {
                    dataType = VARCHAR;
                }
                else if(dataType.equals("BLOB")) {
                    dataType = ALPHA;
                }
                else if(dataType.equals("VARCHAR")) {
                    dataType = ALPHA;
                }
            }
            
        } else if(column.getDataType() != null) {
            dataType = getSQLTypeNameFromBGType(column.getDataType());
        } else {
            dataType = ALPHA;
        }
        
        collDef.append(getColumnName(column)).append(" ").append(dataType.toLowerCase());
        if(!dataType.equalsIgnoreCase(ALPHA) && column.getColumnSize() != null && TextUtil.isIntegralNumeric(column.getColumnSize())) {
            collDef.append("(").append(column.getColumnSize()).append(")");
        }
        
        if(column.getDefaultValue() != null) {
            collDef.append(" DEFAULT ").append(column.getDefaultValue());
        }

        return collDef.toString();
    }
    
    /**
     * Joins the definitions with a bare comma, in array order; an empty array yields an empty
     * string.
     */
    protected String getColumnDefinitions(DBColumn[] columns) {
        StringBuffer columnDefs = new StringBuffer();
        
        for(int i = 0; i < columns.length;i++) {
            if(columnDefs.length() > 0) {
                columnDefs.append(",");
            } 
            columnDefs.append(getColumnDefinition(columns[i]));
        }
        Log.debug(getClass(), columnDefs.toString());
        
        return columnDefs.toString();
    }
    
    /**
     * Hooks for the CREATE prefix. Each ends with a space so the quoted table name can follow
     * directly.
     */
    protected String getCreateOrReplaceSQL() {
        return "CREATE OR REPLACE TABLE ";
    }
    
    protected String getCreateSQL() {
        return "CREATE TABLE ";
    }
    
    /**
     * Appends the TRANS_ID and BG_TIMESTAMP columns after the caller's columns and indexes them
     * along with every caller column. Errors, including the CREATE itself, are printed and
     * rethrown as SQLException.
     */
    public void createTable(String tableName, DBColumn columns[], boolean dropIfExists) throws SQLException {
        StringBuffer sql = new StringBuffer();
        
        if(dropIfExists) {
            sql.append(getCreateOrReplaceSQL());
        } else {
            sql.append(getCreateSQL());
        }
        
        Connection conn = null;
        Statement   stmt = null;
        
        DBColumn report_id = null, trans_id = null, bg_timestamp = null;
        
        try { 
            conn = getConnection();
            
            sql.append(getTableName(tableName));
            sql.append("(");
            sql.append(this.getColumnDefinitions(columns));

            // Add built-in columns
            trans_id = getTransactionIdColumn();
            sql.append(", ");
            sql.append(getColumnDefinition(trans_id));
            
            bg_timestamp = getTimeStampColumn();
            sql.append(", ");
            sql.append(getColumnDefinition(bg_timestamp));
              
            // For table Orders with one INTEGER column id and no type name, the statement reads
            // CREATE TABLE `orders`(`id` integer, `TRANS_ID` bigint(15), `BG_TIMESTAMP` timestamp
            // DEFAULT CURRENT_TIMESTAMP).
            sql.append(")");            
            stmt = conn.createStatement();
            
            Log.debug(getClass(), sql.toString());
            
            stmt.execute(sql.toString());

            // Indexes are created only after the table exists, each through executeSQL on its own
            // connection. A failed index is logged by createIndex and does not fail createTable.
            if(bg_timestamp != null) {
                createIndex(tableName, bg_timestamp);
            }
            if(trans_id != null) {
                createIndex(tableName, trans_id);
            }

            createIndexes(tableName, columns);
        } catch(Exception e){
            e.printStackTrace();
            throw new SQLException(e);
        } finally{
            DBUtils.closeDBObjects(null, stmt, null);
            if(!keepConnection && conn != null) {
                DBUtils.closeConnection(conn, false);               
            }
        }
    }
    
    /**
     * Issues one CREATE INDEX per column in array order. A failure for one column is logged and
     * does not stop the rest.
     */
    protected void createIndexes(String tableName, DBColumn[] columns) {
        for(DBColumn col : columns) {
            createIndex(tableName, col);
        }
    }
    
    protected void createIndex(String tableName, DBColumn col) {
        createIndex(tableName, col, true);
    }
    
    /**
     * The index name comes from getIndexName using the table name as given, not lowercased. For a
     * column whose BG data type is ALPHA, a 200-character key prefix is added because MySQL needs
     * a prefix length to index TEXT; passing includeKey false omits it. Failures are logged and
     * never thrown.
     */
    protected void createIndex(String tableName, DBColumn col, boolean includeKey) {
        String indexName = getIndexName(tableName, col.getName());
        
        StringBuffer cmd = new StringBuffer("CREATE INDEX ").append(indexName);
        cmd.append(" ON ").append(getTableName(tableName));
        cmd.append(" (").append(quote(col.getName()));
        if(includeKey && "ALPHA".equals(col.getDataType())) {
            cmd.append("(200)");
        }
        cmd.append(")");
 
        try {
            executeSQL(cmd.toString());
        } catch (SQLException e) {
            Log.exception(getClass(), e);
        } 
    }
    
    /**
     * Creates primary key.
     * @param tableName
     * @param col
     */
    protected void createPrimary(String tableName, DBColumn col) {       
        // Adds a primary key on one column. Like createIndex, it logs a failure and does not
        // throw, for example when the table already has a primary key.
        StringBuffer cmd = new StringBuffer("ALTER TABLE ").append(getTableName(tableName)).append(" ADD PRIMARY KEY");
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
        // Rebuilds the name with getIndexName so it matches the one createIndex used for the same
        // table and column strings. Errors, such as a column that never had an index, are logged
        // and not thrown, so callers can drop indexes before schema changes without checking
        // whether they exist.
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
     * Executes a single SQL statement, closing the connection when done.
     * @param sql
     * @throws SQLException
     */
    protected void executeSQL(String sql) throws SQLException {
        Connection conn = null;
        Statement stmt = null;
        // Each call uses its own connection unless one is kept, and commits when auto-commit is
        // off. Any failure, SQL or not, is printed; for SQL errors the error code and SQL state
        // are logged. The failure is then rethrown wrapped in a new SQLException.
        try {
            Log.debug(getClass(), sql);
            conn = getConnection();
            stmt = conn.createStatement();
            stmt.execute(sql);
            commit(conn);
        } catch (Exception e) {
            e.printStackTrace();
            if(e instanceof SQLException) {
                Log.debug(getClass(), ((SQLException) e).getErrorCode());
                Log.debug(getClass(), ((SQLException) e).getSQLState());
            }
            throw new SQLException(e);
        } finally {
            DBUtils.closeDBObjects(null, stmt, null);
            if(!keepConnection && conn != null) {
                DBUtils.closeConnection(conn, false);               
            }
        }      
    }
    
    protected String getIndexName(String tableName, String col) {
        // Names the index table_column_IDX. Past 64 characters, the first 59 characters are hashed
        // with MD5 and the hex digest replaces the whole name, so long names sharing those 59
        // characters map to the same index name. A 40-character table and a 20-character column
        // give 40 + 1 + 20 + 4 = 65 characters and are hashed, while orders and id give
        // orders_id_IDX. If MD5 is unavailable, the 59-character prefix is used.
        StringBuffer indexName = new StringBuffer(tableName).append("_").append(col).append("_").append("IDX");
        
        // Hack to get around MySQL's 64 character limitation on index names.
        if(indexName.length() > 64) {
            indexName = new StringBuffer(indexName.substring(0, 59));
            MessageDigest digest;
            try {
                digest = MessageDigest.getInstance("MD5");
                digest.update(indexName.toString().getBytes());
                indexName = new StringBuffer(UID.hexEncode(digest.digest()));
            } catch (NoSuchAlgorithmException e) { 
                Log.error(getClass(), "Could not create MD5 hash for index name, using concatenated simple name: " + indexName);
            }
        }
        
        return quote(indexName.toString());
    }

    public void createTable(String tableName, DBColumn[] columns) throws SQLException {
        createTable(tableName, columns, false);
    }
    
    protected void alterTableAddColumns(String tableName, DBColumn[] columns) throws SQLException {
        // All ADD statements run on one connection, with a single commit at the end. Each
        // createIndex call runs through executeSQL on a separate connection.
        String cmd = "ALTER TABLE " + getTableName(tableName) + " ADD ";
        Connection conn = null;
        Statement stmt = null;

        try {
            conn = getConnection();

            // Each column is added and then indexed before the next one. A failure stops the loop,
            // leaves earlier columns in place, and is printed and rethrown.
            for(int i = 0 ; i < columns.length; i++) {
                String sql = cmd + getColumnDefinition(columns[i]);
                Log.debug(getClass(), sql);
                try {
                    // Each column gets its own statement, closed before the next one is created;
                    // the outer finally closes the last one again.
                    stmt = conn.createStatement();
                    stmt.executeUpdate(sql);
                }
                finally {
                    DBUtils.closeDBObjects(null, stmt, null);
                }
                createIndex(tableName, columns[i]);
            }
            commit(conn);
        } catch (Exception e) {
            e.printStackTrace();
            throw new SQLException(e);
        } finally {
            DBUtils.closeDBObjects(null, stmt, null);
            if(!keepConnection && conn != null) {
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

            // Each column's index is dropped before the column, because the index name is derived
            // from the column name, and a missing index is only logged. A failure stops the loop
            // with earlier columns already dropped, and it is printed and rethrown.
            for(int i = 0 ; i < columns.length; i++) {
                dropIndex(tableName, columns[i]);
                String sql = cmd + getColumnName(columns[i]);
                Log.debug(getClass(), sql);
                
                try {
                    stmt = conn.createStatement();
                    stmt.executeUpdate(sql);
                }
                finally {
                    DBUtils.closeDBObjects(null, stmt, null);
                }
            }
            commit(conn);
        
        } catch (Exception e) {
            e.printStackTrace();
            throw new SQLException(e);
        } finally {
            DBUtils.closeDBObjects(null, stmt, null);
            if(!keepConnection && conn != null) {
                DBUtils.closeConnection(conn, false);               
            }
        }
    }
    
    /**
     * Should only include command up to "MODIFY COLUMN "
     * @param tableName
     * @return
     */
    protected String getAlterTableModifyColumnCmd(String tableName) {
        // For table Orders this returns ALTER TABLE `orders` MODIFY COLUMN , and the caller
        // appends a full column definition.
        return "ALTER TABLE " + getTableName(tableName) + " MODIFY COLUMN ";
    }
    
    protected void alterTableModifyColumns(String tableName, DBColumn[] columns) throws SQLException {
        String cmd = getAlterTableModifyColumnCmd(tableName);
        try {
            // Unlike add and drop, each change goes through executeSQL on its own connection and
            // commits separately. A failure stops the loop with earlier columns already changed
            // and their indexes rebuilt.
            for(int i = 0 ; i < columns.length; i++) {
                // Any alteration to the column needs to drop and re-create the index
                dropIndex(tableName, columns[i]);
                String sql = cmd + getColumnDefinition(columns[i]);
                Log.debug(getClass(), sql);
                executeSQL(sql);
                createIndex(tableName, columns[i]);
            }
        } catch (Exception e) {
            throw new SQLException(e);
        }
    }
    
    protected String getAlterTableRenameColumnCmd(String tableName, DBColumn col, String newName) {
        // Sets the column's name to newName before rendering, so the CHANGE clause holds the old
        // quoted name followed by a full definition under the new name with the old type, as
        // MySQL's CHANGE requires. The passed DBColumn is changed in place. Renaming qty to
        // quantity gives ALTER TABLE `orders` CHANGE `qty` `quantity` followed by qty's type.
        StringBuffer cmd = new StringBuffer();
        cmd.append("ALTER TABLE ").append(getTableName(tableName)).append(" CHANGE ");
        cmd.append(quote(col.getName())).append(" ");
        col.setName(newName);
        cmd.append(getColumnDefinition(col));
        return cmd.toString();       
    }
    
    /**
     * Renames a column, dropping and re-creating its index.
     * @param tableName
     * @param oldName
     * @param newName
     * @throws SQLException
     */
    public void alterTableRenameColumn(String tableName, String oldName, String newName) throws SQLException {
        Connection conn = null;
        Statement   stmt = null;

        try {            
            // Looks up the existing column case-insensitively through getColumns so its type can
            // be reused in the CHANGE definition.
            DBColumn[] columns = getColumns(tableName);
            DBColumn found = null;
            
            for(int i = 0; i < columns.length; i++) {
                if(columns[i].getName().equalsIgnoreCase(oldName)) {
                    found = columns[i];
                    break;
                }
            }
            
            if(found != null) {
                // Drop the index with the name before making the change
                dropIndex(tableName, found);
            }
            
            String cmd = getAlterTableRenameColumnCmd(tableName, found, newName);

            conn = getConnection();
            stmt = conn.createStatement();    
            Log.debug(getClass(), cmd);

            stmt.executeUpdate(cmd);
            
            found.setName(newName);
            // Re-indexing must follow the rename because the index name embeds the column name.
            createIndex(tableName, found);
            
            commit(conn);
            
        } catch (Exception e) {
            throw new SQLException(e);
        } finally {
            DBUtils.closeDBObjects(null, stmt, null);
            if(!keepConnection && conn != null) {
                DBUtils.closeConnection(conn, false);               
            }
        }
    }
    
    public void alterTable(int mode, String tableName, DBColumn[] columns) throws BridgeGateException, SQLException {
        // Only add, drop and modify are dispatched. ALTER_MODE_RENAME_COLUMNS and any other value
        // throw BridgeGateException; renames go through alterTableRenameColumn.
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
        default: 
            throw new BridgeGateException("This option is not yet implemented");
        }
    }
    
       
    public void dropTable(String tableName) throws SQLException {
        StringBuffer sql = new StringBuffer("DROP TABLE ").append(getTableName(tableName));
        Connection conn = null;
        Statement stmt = null;
        
        try { 
            // Each column's index is dropped before the table, and index drop failures are only
            // logged. getColumns must return an array for the table; otherwise the loop fails and
            // the error is rethrown as SQLException.
            DBColumn[] columns = getColumns(tableName);
            for(int i = 0; i < columns.length; i++) {
                dropIndex(tableName, columns[i]);
            }
            
            conn = getConnection();
            stmt = conn.createStatement();
            Log.debug(getClass(), sql.toString());
            
            stmt.execute(sql.toString());
            commit(conn);
        } catch(Exception e) {
            Log.error(getClass(), "<BGSQL> Could not drop table " + tableName + ":  " + e.getMessage());
            throw new SQLException(e);
        } finally{
            DBUtils.closeDBObjects(null, stmt, null);
            
            if(!keepConnection && conn != null) {
                DBUtils.closeConnection(conn, false);               
            }
        }   
    }
    
    protected String getRenameTableCmd(String oldName, String newName) {
        // Both names are lowercased and quoted, so Old and New give RENAME TABLE `old` TO `new`.
        StringBuffer sql = new StringBuffer("RENAME TABLE ");
        sql.append(getTableName(oldName));
        sql.append(" TO ");
        sql.append(getTableName(newName));
        
        return sql.toString();
    }
    
    public void renameTable(String oldName, String newName) throws Exception {
        String sql = getRenameTableCmd(oldName, newName);
        Connection conn = null;
        Statement   stmt = null;
        
        try { 
            // Drop indexes for current table
            DBColumn[] columns = getColumns(oldName);
            for(int i = 0; i < columns.length; i++) {
                dropIndex(oldName, columns[i]);
            }
            
            conn = getConnection();
            stmt = conn.createStatement();
            Log.debug(getClass(), sql);
            
            stmt.execute(sql);
            commit(conn);
            
            // Create indexes for new table
            for(int i = 0; i < columns.length; i++) {
                createIndex(newName, columns[i]);
            }
           
        } catch(Exception e) {
            Log.error(getClass(), "<BGSQL> Could not rename table " + oldName + ":  " + e.getMessage());
            throw e;
        } finally{
            DBUtils.closeDBObjects(null, stmt, null);
            
            if(!keepConnection && conn != null) {
                DBUtils.closeConnection(conn, false);               
            }
        }   
    }

    public String getInsertCmd(String tableName, DBColumn values[]) {
        // Builds a literal INSERT with the values inlined. ALPHA and DATE values are escaped and
        // single-quoted; other values go in bare when null or numeric, and escaped and quoted
        // otherwise. Every entry and its dataType must be non-null. For example, O'Brien as ALPHA
        // and 12 as INTEGER give VALUES ('O\'Brien', 12). abc as INTEGER gives 'abc', and a null
        // ALPHA value is written as null.
        StringBuffer cmd = new StringBuffer();
        
        cmd.append("INSERT INTO ").append(getTableName(tableName)).append(" (");
        
        for(int i = 0; i < values.length; i++) {
            DBColumn val = values[i];
            
            if(i > 0) {
                cmd.append(", ");
            }
            
            cmd.append(quote(val.getName()));
        }
        
        cmd.append(") VALUES (");
        
        for(int i = 0; i < values.length; i++) {
            DBColumn val = values[i];
            
            if(i > 0) {
                cmd.append(", ");
            }

            if(val.dataType.equals("ALPHA") || val.dataType.equals("DATE")) {
                cmd.append(quoteString(escape(val.getData())));
            }
            else {
                String data = val.getData();
                if(data == null || isNumericLiteral(data)) {
                    cmd.append(data);
                } else {
                    cmd.append(quoteString(escape(data)));
                }
            } 
        }
        
        cmd.append(")");
        
        return cmd.toString();
    }
    
    
    /**
     * Gets a managed statement that uses prepared statement parameters
     * (location-based ? marks) to prevent SQL injection.  See ManagedStatement
     * documentation for more.
     * @param tableName
     * @param values
     * @return
     */
    @SuppressWarnings("boxing")
    public ManagedStatement getInsertStatement(String tableName, DBColumn values[]) {
        StringBuffer cmd = new StringBuffer();	
        // Null entries are skipped. A comma is added only after a previous entry in each list.
        boolean nullsFound = false;
        // Emits one ? per non-null column, in the same order as the column list. The comma test
        // checks whether the last character is the opening parenthesis, which holds right after "
        // (" and after ") VALUES (". Columns a, null, b give INSERT INTO `t` (`a`, `b`) VALUES (?,
        // ?) plus a warning.
        cmd.append("INSERT INTO ").append(getTableName(tableName)).append(" (");
        
        for(int i = 0; i < values.length; i++) {
            DBColumn val = values[i];
            if(val != null) {
                if(cmd.charAt(cmd.length() - 1) != '(') {
                    cmd.append(", ");
                }
                cmd.append(quote(val.getName()));
            } else {
                nullsFound=true;
            }
        }
        
        cmd.append(") VALUES (");
        
        for(int i = 0; i < values.length; i++) {
            if(values[i] != null) {
            	DBColumn val = values[i];
            	if(cmd.charAt(cmd.length() - 1) != '(') {
            		cmd.append(", ");
            	}  
                    cmd.append("?");
              
            }    
        }
        cmd.append(")");
        ImmutableList.Builder<ManagedValue> builder = ImmutableList.builder();
        
        // Binds one value per non-null column, in array order. The four XREF column names, matched
        // case-insensitively, are turned into integers by BridgeGateController before the data
        // type is considered. Otherwise ALPHA and DATE bind as strings with quotes stripped,
        // INTEGER as a long and FLOAT as a float. A column that fits none of these binds nothing,
        // so every non-null column must fit one for the values and placeholders to line up.
        for (DBColumn val : values) {
            if(val == null) {
                continue;
            } 
            else if("ADAPTER_TYPE_XREF".equalsIgnoreCase(val.getName())) {
            	builder.add(ManagedValueFactory.intVal(BridgeGateController.getXRefAdapterType(val.getData())));
            }
            else if("NAME_XREF".equalsIgnoreCase(val.getName())) {
            	builder.add(ManagedValueFactory.intVal(BridgeGateController.getXRefName(val.getData())));
            }
            else if("STATUS_XREF".equalsIgnoreCase(val.getName())) {
            	builder.add(ManagedValueFactory.intVal(BridgeGateController.getXRefStatus(val.getData())));
            }
            else if("WF_ITEM_TYPE_XREF".equalsIgnoreCase(val.getName())) {
            	builder.add(ManagedValueFactory.intVal(BridgeGateController.getXRefWFItemType(val.getData())));
            }
            else if(val.dataType.equals("ALPHA") || val.dataType.equals("DATE")) {   
            	builder.add(ManagedValueFactory.stringVal(TextUtil.stripQuotes(val.getData())));
            }
            else if(val.dataType.equals("INTEGER")) { 
            	builder.add(ManagedValueFactory.longVal(val.getData()));
            }
            else if(val.dataType.equals("FLOAT")) {
            	builder.add(ManagedValueFactory.floatVal(val.getData()));	
            }
        }
        

        
        if(nullsFound) {
            Log.warn(getClass(), " getInsertStatement() skipping NULL DBColumn found while inserting into table=" + tableName);
        }
        

        return new ManagedStatement(cmd.toString(), builder.build());
    }
    
    public boolean insert(String tableName, DBColumn values[]) throws Exception {
        // Stays false when an ACCOUNT_ID error is swallowed below, which tells the caller that the
        // insert did not happen.
        boolean  success = false;
  
        // Lowercases the table name before building the statement. Returns true once the insert
        // succeeds.
        ManagedStatement sql = getInsertStatement(tableName.toLowerCase(), values); 
        Connection conn = null;
        try {
            conn = getConnection();
            sql.executeUpdate(conn);
            // The statement text is logged only when debug logging is enabled.
            if(Log.isDebug(getClass())) {
                Log.debug(getClass(), sql.toString());
            }

            commit(conn);
            success = true;
        } catch(Exception e) {
        	// Insert errors that mention ACCOUNT_ID and "default value" are swallowed. An error
        	// without a message is logged and rethrown.
        	if(e!=null && e.getMessage() != null && !e.getMessage().isEmpty() && e.getMessage().contains("ACCOUNT_ID") && e.getMessage().contains("default value")) {
        		//if the ACCOUNT_ID is not available in the schema just ignore this exception
        	} else {
        		Log.error(getClass(), "<BGSQL> Could not insert values into " + tableName + ":  " + e.getMessage());
        		throw e;
        	}
        } finally {
        	if(!keepConnection && conn != null) {
        		DBUtils.closeConnection(conn, false);               
        	}
        }
        
        return success;
    }
    
    /**
     * Backslash-escapes quotes, newline and tab, and prefixes every other non-letter-or-digit, except % and _, with
     * a backslash. For example, a b becomes a\ b, and é stays as is.
     */
    public String escape(String sql) {
        // A null passes through as null. The backslash itself falls into the default branch, so \
        // becomes \\ and a.b becomes a\.b. A carriage return gets a backslash before the raw
        // character rather than a letter code.
        if(sql == null) {
            return null;
        }
        StringBuffer newsql = new StringBuffer();
        for(char c : sql.toCharArray()) {
            switch (c) {
                case '\'': newsql.append("\\'");break;
                case '"': newsql.append("\\\"");break;
                case '\n': newsql.append("\\n");break;
                case '\t': newsql.append("\\t");break;
                default : 
                    if(!Character.isLetterOrDigit(c) && c != '%' && c != '_') {
                        newsql.append("\\");
                    }
                    newsql.append(c);
            }
        }
        return newsql.toString();
    }
    
    /**
     * Gets a boolean indicating if a table exists in the MySQL database.
     * @param conn
     * @param tableName
     * @return
     */
    public boolean tableExists(Connection conn, String tableName) {
        // Uses the caller's connection and leaves it open, closing only its own statement and
        // result set. The name is lowercased and matched within the current database through
        // MySQL's DATABASE(). COUNT always returns one row, so the single rs.next() lands on it. A
        // null connection or an SQL failure is logged and reported as false.
        boolean tableExists = false;
        ResultSet rs = null;
        Statement stmt = null;
        String sql = null;
        try {
            sql = "SELECT count(*) as CNT FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME=? AND  table_schema = DATABASE()";
            Log.debug(getClass(), sql);
            PreparedStatement ps = conn.prepareStatement(sql);
            stmt = ps;
            ps.setString(1, tableName.toLowerCase());
            rs = ps.executeQuery();
            rs.next();
            int size = rs.getInt("CNT");
           
            if(size > 0) {
                tableExists = true;
            }
        }
        catch(NullPointerException npe) {
            Log.error(getClass(), "Could not determine if table exists sql=" + sql, npe);
        }
        catch(SQLException sqle) {
            Log.error(getClass(), "There was an error checking if table exists for " + tableName + " bridgegatesql=" + sql, sqle);
            
        }
        finally {
            DBUtils.closeDBObjects(rs, stmt, null);
        }
        
        return tableExists;
    }
}
