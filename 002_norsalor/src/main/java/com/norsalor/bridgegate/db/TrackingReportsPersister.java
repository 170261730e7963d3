/*
 * Stores tracking reports in MySQL. Each report has field-definition rows in a cross-reference
 * table, keyed by account name and generated table name, plus a data table whose columns mirror
 * those fields. Saving a report either creates both parts or diffs the stored and new field lists,
 * rewrites the definition rows and then alters the data table. Workflow callers write data rows
 * through saveTrackingReportItem or saveOutboundTrackingReportItem, which copy flags from the
 * stored definition, probe for an existing row by key fields, then update or insert with retries.
 * A second table holds per-user tab views (dates, filters, column layout), from which filtered row
 * listings and grouped EDI summaries are built.
 */
package com.norsalor.bridgegate.db;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.TrackingReportFieldList;
import com.norsalor.bridgegate.accountMgt.Account;
import com.norsalor.bridgegate.accountMgt.User;
import com.norsalor.bridgegate.accountMgt.UserEvent;
import com.norsalor.bridgegate.data.Tuple2;
import com.norsalor.bridgegate.data.Tuple3;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.bridgegate.workflow.TrackingReportItem;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.util.log.Log;

import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.springframework.context.i18n.LocaleContextHolder;

/**
 * Singleton persister; callers obtain it through getInstance. quote, used unqualified below to
 * render SQL literals, comes from DBUtils or its supertypes, and closeDBObjects is called through
 * DBUtils.
 */
public class TrackingReportsPersister extends DBUtils  {

    private static final long serialVersionUID = 1L;
    
    /**
     * Lazily built SQL helper shared by every instance; getBGSQL fills it on first use. All schema
     * work (table lists, column lists, create, alter, rename, drop) goes through it.
     */
    private static TrackingReportBGSQL bgsql = null;

    /**
     * Set by the first successful getInstance call and reused afterwards.
     */
    private static TrackingReportsPersister theTrackingReportsPersister;
    /**
     * Controller captured at construction; getBGSQL reads the DB pool attributes from it before
     * the helper is first used.
     */
    BridgeGateController bg = BridgeGateController.getInstance();
    
    /**
     * Definition table: one row per report field holding FIELD_NAME, TABLE_NAME, ACCOUNT_NAME,
     * DATA_TYPE, SIZE, the IS_INSERT, IS_UPDATE and IS_KEY flags, and an ID that becomes the field
     * id.
     */
    private final String TR_TABLE = "bg_tracking_report_xref";
	/**
	 * Tab table: one row per saved user view of a report, keyed by ID and also looked up by NAME,
	 * ACCOUNT_NAME and USER_ID.
	 */
	private final String TR_TAB_TABLE = "bg_portal_tracking_report_tab";
	
    /**
     * Private so that instances come only from getInstance.
     */
    private TrackingReportsPersister() throws Exception {

    }

    /**
     * If the constructor throws, the error is logged and null is returned; the field stays null,
     * so the next call tries again.
     */
    public static TrackingReportsPersister getInstance() {
        try {
            if (theTrackingReportsPersister == null) {
                theTrackingReportsPersister = new TrackingReportsPersister();
            }
        } catch (Exception e) {
            Log.exception(TrackingReportsPersister.class, e);
        }
        return theTrackingReportsPersister;
    }

    private void clearCache(String accountName) {
    }

    /**
     * The pool must exist before TrackingReportBGSQL is fetched, so the first call creates it from
     * the controller's attributes. A pool failure is only logged and the helper is fetched anyway.
     * Later calls return the cached helper without touching the pool.
     */
    private TrackingReportBGSQL getBGSQL() {
        if (bgsql == null) {
            try {

                DBPool.createInstance(bg.getDBPoolAttributes());
            } catch (Exception e) {
                Log.exception(TrackingReportsPersister.class, e);
            }
            bgsql = TrackingReportBGSQL.getInstance();
        }
        return bgsql;
    }


    /**
     * Maps field id to field in field order; a null report gives an empty map. processChanges
     * removes each entry once its field is matched, so the entries left over are the fields that
     * were deleted. A repeated id keeps the last field at the first one's position.
     */
    private Map<String, TrackingReportField> buildFieldCache(
            TrackingReport tr) {
        LinkedHashMap<String, TrackingReportField> fieldCache = new LinkedHashMap<String, TrackingReportField>();
        if (tr != null) {
            for (final TrackingReportField field : tr.getFields()) {
                fieldCache.put(field.getId(), field);
            }
        }
       return fieldCache;
    }

 
    
	/**
	 * Returns false without touching the database when the account name is null or empty.
	 * Otherwise it creates the fixed EDI tracking table for the account if it is missing. It
	 * returns true only when the table is found after that step. Any failure is logged and
	 * rethrown as a BridgeGateException naming the account.
	 */
	public boolean createDefaultEDITrackingReportsTableForAccount(String accountName) throws BridgeGateException {
		boolean retVal = false;
		if (accountName != null && !accountName.isEmpty()) {
			try (Connection conn  = DBPool.getConnection(); ) {
				// Only spaces are replaced before lowercasing, so "North Region" becomes
				// "north_region"; any other characters pass into the table name unchanged.
				String accountNameTableName = accountName.replaceAll(" ", "_").toLowerCase();
				// With the example above, the full name is "bg_trkrpt_north_region_editracking".
				String accountTrkRptTableName = "bg_trkrpt_" + accountNameTableName + "_editracking";
				
				Log.info(getClass(), "Checking for table "+ accountTrkRptTableName +" ! Please wait...");
				// The existence check runs first, so calling this again for an account does not
				// try to recreate its table.
				if (!getBGSQL().tableExists(conn, accountTrkRptTableName)) {
					Log.info(getClass(), "Adding table "+ accountTrkRptTableName +" ! Please wait...");
					StringBuilder trackingReportTableSQL = new StringBuilder();
					// Fixed MySQL schema: an auto-increment ID, BG_TIMESTAMP defaulting to the
					// current time, and a secondary index on every other column. The two TEXT
					// columns are indexed on a 200-character prefix because MySQL cannot index a
					// whole TEXT value. The table uses InnoDB with utf8.
					trackingReportTableSQL.append("CREATE TABLE `"+ accountTrkRptTableName +"` (	  `ID` bigint(20) NOT NULL AUTO_INCREMENT,	  `BG_TIMESTAMP` timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP,	  `BG_TRANS_ID` bigint(20) DEFAULT NULL,	  `ACK_ACCPT_COUNT` varchar(200) DEFAULT NULL,	  `ACK_BG_ID` varchar(200) DEFAULT NULL,	  `ACK_COUNT` varchar(200) DEFAULT NULL,	  `ACK_DATE` datetime DEFAULT NULL,	  `ACK_FILE_NAME` varchar(200) DEFAULT NULL,	  `ACK_ISA_CNTRL_NUM` varchar(200) DEFAULT NULL,	  `ACK_STATUS` varchar(200) DEFAULT NULL,	  `DIRECTION` varchar(200) DEFAULT NULL,	  `FILE_NAME` varchar(200) DEFAULT NULL,	  `GS_CNTRL_NUM` varchar(200) DEFAULT NULL,	  `GS_RECEIVER_CODE` varchar(200) DEFAULT NULL,	  `GS_SENDER_CODE` varchar(200) DEFAULT NULL,	  `ISA_CNTRL_NUM` varchar(200) DEFAULT NULL,	  `ISA_RECEIVER_ID` varchar(200) DEFAULT NULL,	  `ISA_SENDER_ID` varchar(200) DEFAULT NULL,	  `RESOLVED_BY` varchar(200) DEFAULT NULL,	  `RESOLVED_COMMENT` text,	  `RESOLVED_DATE` datetime DEFAULT NULL,	  `TRANS_COUNT` int(11) DEFAULT NULL,	  `TRANS_DATE` datetime DEFAULT NULL,	  `TRANS_TYPE` varchar(200) DEFAULT NULL,	  `USER_COMMENT` text,	  `VENDOR_NAME` varchar(200) DEFAULT NULL,	  PRIMARY KEY (`ID`),	  KEY `BG_TRKRPT_EDITRACKING_BG_TIMESTAMP_IDX` (`BG_TIMESTAMP`),	  KEY `BG_TRKRPT_EDITRACKING_BG_TRANS_ID_IDX` (`BG_TRANS_ID`),	  KEY `BG_TRKRPT_EDITRACKING_ACK_ACCPT_COUNT_IDX` (`ACK_ACCPT_COUNT`),	  KEY `BG_TRKRPT_EDITRACKING_ACK_BG_ID_IDX` (`ACK_BG_ID`),	  KEY `BG_TRKRPT_EDITRACKING_ACK_COUNT_IDX` (`ACK_COUNT`),	  KEY `BG_TRKRPT_EDITRACKING_ACK_DATE_IDX` (`ACK_DATE`),	  KEY `BG_TRKRPT_EDITRACKING_ACK_FILE_NAME_IDX` (`ACK_FILE_NAME`),	  KEY `BG_TRKRPT_EDITRACKING_ACK_ISA_CNTRL_NUM_IDX` (`ACK_ISA_CNTRL_NUM`),	  KEY `BG_TRKRPT_EDITRACKING_ACK_STATUS_IDX` (`ACK_STATUS`),	  KEY `BG_TRKRPT_EDITRACKING_DIRECTION_IDX` (`DIRECTION`),	  KEY `BG_TRKRPT_EDITRACKING_FILE_NAME_IDX` (`FILE_NAME`),	  KEY `BG_TRKRPT_EDITRACKING_GS_CNTRL_NUM_IDX` (`GS_CNTRL_NUM`),	  KEY `BG_TRKRPT_EDITRACKING_GS_RECEIVER_CODE_IDX` (`GS_RECEIVER_CODE`),	  KEY `BG_TRKRPT_EDITRACKING_GS_SENDER_CODE_IDX` (`GS_SENDER_CODE`),	  KEY `BG_TRKRPT_EDITRACKING_ISA_CNTRL_NUM_IDX` (`ISA_CNTRL_NUM`),	  KEY `BG_TRKRPT_EDITRACKING_ISA_RECEIVER_ID_IDX` (`ISA_RECEIVER_ID`),	  KEY `BG_TRKRPT_EDITRACKING_ISA_SENDER_ID_IDX` (`ISA_SENDER_ID`),	  KEY `BG_TRKRPT_EDITRACKING_RESOLVED_BY_IDX` (`RESOLVED_BY`),	  KEY `BG_TRKRPT_EDITRACKING_RESOLVED_COMMENT_IDX` (`RESOLVED_COMMENT`(200)),	  KEY `BG_TRKRPT_EDITRACKING_RESOLVED_DATE_IDX` (`RESOLVED_DATE`),	  KEY `BG_TRKRPT_EDITRACKING_TRANS_COUNT_IDX` (`TRANS_COUNT`),	  KEY `BG_TRKRPT_EDITRACKING_TRANS_DATE_IDX` (`TRANS_DATE`),	  KEY `BG_TRKRPT_EDITRACKING_TRANS_TYPE_IDX` (`TRANS_TYPE`),	  KEY `BG_TRKRPT_EDITRACKING_USER_COMMENT_IDX` (`USER_COMMENT`(200)),	  KEY `BG_TRKRPT_EDITRACKING_VENDOR_NAME_IDX` (`VENDOR_NAME`)	) ENGINE=InnoDB DEFAULT CHARSET=utf8;");
					
					Log.debug(getClass(), trackingReportTableSQL.toString());
					try (PreparedStatement stmt = conn.prepareStatement(trackingReportTableSQL.toString())) {
						stmt.execute(trackingReportTableSQL.toString());
					}
				}
				// The table is checked again after the create step, so the result is true both for
				// a table made just now and for one that already existed.
				if (getBGSQL().tableExists(conn, accountTrkRptTableName)) {
					retVal = true;
				}
			} catch (Exception e) {
				Log.exception(getClass(), e);
				throw new BridgeGateException("Error creating tracking reports table for account= " + accountName, e);
			}
		}
		return retVal;
	}
	
    /**
     * A null report is ignored. A stored definition under the same generated table name raises a
     * BridgeGateException before any write. Otherwise the definition rows and the data table are
     * built on one connection with auto-commit off, committed, and then a
     * USER_ADDED_TRACKING_REPORT event is logged. Any failure is wrapped in a BridgeGateException
     * naming the report.
     */
    public void createTrackingReport(final TrackingReport tr) throws BridgeGateException {
    	if (tr != null) {
	    	// The lookup finds definitions only for tables that still exist, so orphaned
	    	// definition rows do not block a new report with the same name.
	    	TrackingReport dupeCheck = getTrackingReportByName(tr, tr.getAccountName(), tr.getName());
	    	if (dupeCheck != null){
	    		String error = "Tracking Report " + tr.getName() + " for account " + tr.getAccountName() +  " already exists";
	    		Log.error(getClass(), error);
	    		throw new BridgeGateException(error);
	    	}  
	        try {
				String tableName = tr.getTableName();
				tr.setTableName(tableName);
	            try (Connection conn  = DBPool.getConnection(); ) {
	            	// The original auto-commit setting is kept so the finally block can restore it
	            	// before the pooled connection is closed.
	            	boolean origAutoCommit = conn.getAutoCommit();
	            	try {
		                // Auto-commit is turned off so the definition-row inserts made by
		                // saveField on this connection commit or roll back together.
		                conn.setAutoCommit(false);
		                createTrackingReportTable(conn, tr);
		                // The commit comes before the event log, so an event is recorded only
		                // after the definition rows are stored.
		                conn.commit();
	            		String accountId = AdminPersister.getInstance().getAccountIdForAccountName(tr.getAccountName());
	                    logUserEvent(tr.getUserName(), accountId, "TRACKING_REPORT_ADDED_HISTORY_", "USER_ADDED_TRACKING_REPORT",  tr.getName(), tr.getAccountName());
	            	} catch (BridgeGateException | SQLException e) {
	            		// Only these two exception types reach the rollback; the catch then
	            		// rethrows so the outer handler can wrap the error.
	            		conn.rollback();
	            		throw e;
	            	} finally {
	            		// Runs on success and on failure, so the connection goes back to the pool
	            		// with its original auto-commit mode.
	            		conn.setAutoCommit(origAutoCommit);
	            	}
	            }
	        } catch (Exception e) {
	            Log.exception(getClass(), e);
	            throw new BridgeGateException("Error saving tracking report " + tr.getName(), e);
	        }
    	}
    }
    
    /**
     * Does nothing unless the report has a name, a table name and at least one field. For each
     * field, in list order, it builds a column description and inserts a definition row on the
     * caller's connection. It then creates the data table from all the columns unless
     * information_schema already lists a table of that name.
     */
    private void createTrackingReportTable(Connection conn, final TrackingReport tr) throws BridgeGateException {
    	
    	if (tr.getName() != null && tr.getTableName() != null && tr.getFields().size() > 0) {
            try {
                final List<TrackingReportField> fields = tr.getFields();      
                DBColumn[] dbColumn = new DBColumn[fields.size()];
                Iterator<TrackingReportField> fieldIterator = fields.iterator();
        		int i = 0;
                while (fieldIterator.hasNext()) {
                    final TrackingReportField newField = fieldIterator.next();
                    // The column is built before saveField runs, so a field with an unknown data
                    // type fails here and no definition row is written for it.
                    DBColumn col  = getDBColumnFromTrackingReportField(newField);
                    // A null old field tells saveField to INSERT a new definition row rather than
                    // update one.
                    saveField(conn, tr, null, newField);
                    dbColumn[i] = col;
                    i++;
                }
                // When the table already exists, the definition rows are still written but no
                // columns are added to the existing table.
                if (dbColumn.length > 0 && !trackingReportTableExists(tr, true)) {
                	getBGSQL().createTable(tr.getTableName(), dbColumn, false);
                }
            } catch (Exception e) {
                Log.exception(getClass(), e);
                throw new BridgeGateException("Error saving tracking report " + tr.getName(), e);
            }
        }
    }

    /**
     * Converts fields to column descriptions in the same order and array length; processChanges
     * passes the result to alterTable for drops, modifications and additions.
     */
    private DBColumn[] getDBColumns(List<TrackingReportField> fields) throws BridgeGateException {
    	
        DBColumn[] dbcols = new DBColumn[fields.size()];
        Iterator<TrackingReportField> fieldIterator = fields.iterator();
		int i = 0;
        while (fieldIterator.hasNext()) {
            final TrackingReportField tempField = fieldIterator.next();
            DBColumn col  = getDBColumnFromTrackingReportField(tempField);
            dbcols[i] = col;
			i++;
        }
        return dbcols;
    }
    
    /**
     * The column name is the field name. The size is carried over only when it is an integer
     * string, so "50" becomes a column size of 50 while "", "null" or "abc" leave the size unset.
     * The data type is mapped from the report's own type name to a SQL type name, and that name to
     * the JDBC type code, through the SQL helper.
     */
    private DBColumn getDBColumnFromTrackingReportField(TrackingReportField trField) throws BridgeGateException {
        DBColumn col = new DBColumn();
        col.setName(trField.getFieldName());
        String sizeStr = trField.getSize();
        // The literal text "null", in any case, counts as missing, so a size saved from a null
        // value is not passed on as a size.
        if (sizeStr == null || sizeStr.isEmpty() || "null".equalsIgnoreCase(sizeStr)) sizeStr = null;
        if (sizeStr != null && TextUtil.isIntegralNumeric(sizeStr)) {
        	col.setColumnSize(sizeStr);
        }
        // Two lookups: the report type name to a SQL type name, then that name to the JDBC type
        // code that DBColumn stores next to it.
        String sqlType = getBGSQL().getSQLTypeNameFromBGType(trField.getDataType());
        int typeInt = getBGSQL().getDataType(sqlType);
        col.setDataType(typeInt);
        col.setTypeName(sqlType);
        return col;
    }
    
    /**
     * Lists all tables again on every call, lowercased and without any schema prefix, so
     * "Reports.Acct_Orders" is stored as "acct_orders". Callers must lowercase their table name
     * before calling contains on the result.
     */
    private ArrayList<String> getLowerCaseTableNames() {
    	
        ArrayList<String> tables = new ArrayList<String>();
        for ( String s : getBGSQL().getTables(false)) {
        	String table = s.toLowerCase();
        	// lastIndexOf is used so that only the part after the last dot is kept, even when the
        	// prefix itself contains dots.
        	if (table.contains(".")) table = table.substring(table.lastIndexOf(".") + 1);
        	tables.add(table); 
        }
		return tables;
    }
    
    /**
     * Picks a column size from catalog metadata in priority order: character length first, then
     * numeric precision, then a number in parentheses in the type text. Examples: ("int", "10",
     * "") gives 10; ("varchar(200)", null, null) gives 200; ("decimal(10,2)", null, null) gives 0,
     * because "10,2" is not an integer. Errors are logged against SchemaMigratorUtil and leave the
     * size at whatever it had reached.
     */
    private Integer getSizeForColumn(String columnType, String numericPrecision, String charMaxLen) {
    	
    	Integer size = 0;
    	try {
			// size is still 0 here, so this test always passes its first clause; the later steps
			// run only while no size has been found.
			if (size == 0 && charMaxLen != null && !charMaxLen.isEmpty() && TextUtil.isIntegralNumeric(charMaxLen)) {
		        size = Integer.valueOf(charMaxLen);
		    }
		    if (size == 0 && numericPrecision != null && !numericPrecision.isEmpty() && TextUtil.isIntegralNumeric(numericPrecision)) {
		    	size = Integer.valueOf(numericPrecision);
		    }
		    if (size == 0) {
		    	try {
			    	int columnSizeIdx = columnType.indexOf("(");
			    	if (columnSizeIdx > -1) {
			    		// A type with "(" but no ")" makes indexOf return -1 and substring throw;
			    		// the inner catch logs it and the size stays 0.
			    		String columnSize = columnType.substring(columnSizeIdx + 1,columnType.indexOf(')',columnSizeIdx));
			    		if (TextUtil.isIntegralNumeric(columnSize)) {
			    			size = Integer.valueOf(columnSize);
			    		}
			    	}
		    	} catch (Exception ex) {
		    		Log.error(SchemaMigratorUtil.class,ex.getMessage(), ex);
		    	}
		    }
    	} catch (Exception ex) {
    		Log.error(SchemaMigratorUtil.class,ex.getMessage(), ex);
    	}
    	return size;
    }

    /**
     * Reads the definition rows for one account and for the table name generated from trkRpt, then
     * rebuilds a report from the rows whose data table still exists. It returns null when the
     * account is unknown, when nothing matches, or on any error, which is only logged. Many
     * methods below call it to load a stored definition by report name.
     */
    public TrackingReport getTrackingReportByName(TrackingReport trkRpt, String accountName, String name) {

        TrackingReport retVal = null;
        try {
            final List<TrackingReport> trList = Lists.newArrayList();
            try {
                Map<String, TrackingReport> trackingReportMap = Maps.newHashMap();
                final ArrayList<String> tables = getLowerCaseTableNames();
                // The account id must parse as an int; an unknown account gives a non-numeric id,
                // the NumberFormatException falls to the outer catch, and null is returned.
                Integer.parseInt(AdminPersister.getInstance().getAccountIdForAccountName(accountName)); // throws number format exception if not valid
                if (accountName != null && !accountName.isEmpty()) {
                	// Every row already shares one account, so the ORDER BY has no effect on which
                	// report is built.
                	String sql = "SELECT ID, FIELD_NAME, TABLE_NAME, DATA_TYPE, SIZE, IS_INSERT, IS_UPDATE, IS_KEY  FROM " + TR_TABLE + " where ACCOUNT_NAME=? and TABLE_NAME=? ORDER BY ACCOUNT_NAME ASC";
    	            try (Connection conn = DBPool.getConnection();
    	                 PreparedStatement pstmt = conn.prepareStatement(sql)) {
    	                pstmt.setString(1, accountName);
    	                // The match is on the generated table name, not on the report name column,
    	                // so a report is found only when the caller's report produces the same
    	                // table name.
    	                pstmt.setString(2, TrackingReport.generateTableName(trkRpt));
    	                try (ResultSet rs = pstmt.executeQuery()) {
    	                    while (rs.next()) { 
    	                    	String id = rs.getString(1);
    	                    	String fname = rs.getString(2);
    	                		String table = rs.getString(3);
    	                		String dataType = rs.getString(4);
    	                		String size = rs.getString(5);
    	                		boolean isInsert = rs.getBoolean(6);
    	                		boolean isUpdate = rs.getBoolean(7);
    	                		boolean isKey = rs.getBoolean(8);
    	
    	                		// Definition rows whose data table has been dropped are skipped,
    	                		// so a report without a physical table reads as not existing.
    	                		if (tables.contains(table.toLowerCase())) {
    	                			TrackingReportField trf = new TrackingReportField();
    	                        	trf.setId(id);
    	                        	trf.setFieldName(fname);
    	                        	trf.setDataType(dataType);
    	                        	trf.setSize(size);
    	                        	trf.setInsert(isInsert);
    	                        	trf.setUpdate(isUpdate);
    	                        	trf.setKey(isKey);
    	                        	
    	                        	// The first row seen for a table creates the report, named
    	                        	// from the table and account, and sets its table and account
    	                        	// names; later rows for the same table only add fields.
    	                        	if (!trackingReportMap.containsKey(table)) {
    	                        		TrackingReport tr = trackingReportMap.get(table);
    	                        		if (tr == null) {
    	                        			tr = new TrackingReport(TrackingReport.getNameFromTable(table, accountName));
    	                        			trackingReportMap.put(table, tr);
    	                        		}
    	                        		tr.setTableName(table);
    	                        		tr.setAccountName(accountName);
    	                        		trackingReportMap.put(table, tr);
    	        	        		}
    	                			// Every kept row adds its field to the report for its table;
    	                			// addFieldIfNotExists takes care of a field already present.
    	                			TrackingReport tr = trackingReportMap.get(table);
    	        	        		tr.addFieldIfNotExists(trf);
    		        			}
    		            	}
    		            	// The map values are copied only after the whole result set has been
    		            	// read, so a failure partway through leaves the list empty.
    		            	trList.addAll(trackingReportMap.values());
    	                }
    	            } catch (Exception e) {
    	                new BridgeGateException("Error retrieving Tracking Reports", e);
    	                Log.error(getClass(), e);
    	            }
    			}
            } catch (Exception ex) {
                Log.exception(getClass(), ex);
            }
    		// The query targets a single table name, so at most one report is normally built. The
    		// loop takes the first entry and stops; if that entry were null, the result would stay
    		// null.
    		if (trList != null && !trList.isEmpty()) {
    			for (TrackingReport tr : trList) {
    				if (tr != null) {
    					retVal = tr;
    				}
    				break;
    			}
    		}
        } catch (Exception e) {
            new BridgeGateException("Error retrieving Tracking Reports", e);
            Log.error(getClass(), e);
        }
        return retVal;
    }
    
    /**
     * Builds fields from the live columns of the report's table, pairing each column with an id
     * looked up by column name. Columns without an id are logged at debug and left out. A report
     * without an id gives an empty list.
     */
    private List<TrackingReportField> getTrackingReportFields(TrackingReport tr) {
    	
        List<TrackingReportField> fields = new ArrayList<>();
        if (tr.getId() != null) {
            DBColumn[] trColumns = getBGSQL().getColumns(tr.getTableName());
            Map<String, String> fieldNameMap = Maps.newHashMap();
            for (DBColumn trColumn : trColumns) {
                String id = fieldNameMap.get ( trColumn.getName() );
                if (id != null) {
                	TrackingReportField trf = new TrackingReportField();
                	trf.setFieldName(trColumn.getName());
                	trf.setId(id);
                	trf.setDataType(trColumn.getDataType());
                    fields.add(trf);
                } else {
                    Log.debug(getClass(),"<TrackingReportPersister> Unknown data field: " + trColumn.getName());
                }
            }
        }
        return fields;
    }

    /**
     * Lists every report for an account, or for all accounts when accountName is "ALL" in any
     * case; a null or empty name gives an empty list. Reports are grouped by table name from the
     * definition rows, and rows for tables that no longer exist are skipped with a debug log.
     * Errors are logged and whatever was gathered so far is returned.
     */
    public List<TrackingReport> getTrackingReports(String accountName) {
    	
        final List<TrackingReport> trList = Lists.newArrayList();
        try {
        	final AdminPersister ap = AdminPersister.getInstance();
            Map<String, TrackingReport> trackingReportMap = Maps.newHashMap();
            final ArrayList<String> tables = getLowerCaseTableNames();
            if (accountName != null && !accountName.isEmpty()) {
	            String sql = "SELECT ID, FIELD_NAME, TABLE_NAME, DATA_TYPE, SIZE, IS_INSERT, IS_UPDATE, IS_KEY, ACCOUNT_NAME  FROM " + TR_TABLE + " where ACCOUNT_NAME=? ORDER BY ACCOUNT_NAME ASC";
	            // "ALL" switches to the query without a WHERE clause, which has no parameter to
	            // bind.
	            if ("ALL".equalsIgnoreCase(accountName)) {
	            	sql = "SELECT ID, FIELD_NAME, TABLE_NAME, DATA_TYPE, SIZE, IS_INSERT, IS_UPDATE, IS_KEY, ACCOUNT_NAME  FROM " + TR_TABLE + " ORDER BY ACCOUNT_NAME ASC";
	            }
	            try (Connection conn = DBPool.getConnection();
	                 PreparedStatement pstmt = conn.prepareStatement(sql)) {
	            	// The bind must be skipped in the ALL case, because the unfiltered statement
	            	// has no placeholder to set.
	            	if (!"ALL".equalsIgnoreCase(accountName)) {
	            		pstmt.setString(1, accountName);
	            	}
	                try (ResultSet rs = pstmt.executeQuery()) {
	                    while (rs.next()) { 
	                    	try {
		                    	String id = rs.getString(1);
		                    	String fname = rs.getString(2);
		                		String table = rs.getString(3);
		                		String dataType = rs.getString(4);
		                		String size = rs.getString(5);
		                		boolean isInsert = rs.getBoolean(6);
		                		boolean isUpdate = rs.getBoolean(7);
		                		boolean isKey = rs.getBoolean(8);
		                		String accntName = rs.getString(9);
		                		// The account is looked up once per row; a row with a null
		                		// ACCOUNT_NAME gets an empty Account, so its report's account name
		                		// becomes "".
		                		Account accnt = (accntName != null ? ap.getAccountByName(accntName) : new Account());
		                		
		                		// Table names from the definition rows are lowercased before the
		                		// lookup because getLowerCaseTableNames holds only lowercase
		                		// names.
		                		if (tables.contains(table.toLowerCase())) {
		                			TrackingReportField trf = new TrackingReportField();
		                        	trf.setId(id);
		                        	trf.setFieldName(fname);
		                        	trf.setDataType(dataType);
		                        	trf.setSize(size);
		                        	trf.setInsert(isInsert);
		                        	trf.setUpdate(isUpdate);
		                        	trf.setKey(isKey);
		                        	
		                        	if (!trackingReportMap.containsKey(table)) {
		                        		TrackingReport tr = trackingReportMap.get(table);
		                        		if (tr == null) {
		                        			// In ALL mode the report name is derived using the
		                        			// row's own account name instead of the literal "ALL",
		                        			// because the name is taken from a table that was
		                        			// generated for that account.
		                        			String trAccountName = accountName;
		                        			if ("all".equalsIgnoreCase(trAccountName)) {
		                        				trAccountName = ( accnt != null && accnt.getAccountName() != null ? accnt.getAccountName() : "" );
		                        			}
		                        			tr = new TrackingReport(TrackingReport.getNameFromTable(table, trAccountName));
		                        			trackingReportMap.put(table, tr);
		                        		}
		                        		tr.setTableName(table);
		                        		// The account name comes from the looked-up account rather
		                        		// than from the query argument, so in ALL mode each report
		                        		// carries its real owner.
		                        		tr.setAccountName( ( accnt != null && accnt.getAccountName() != null ? accnt.getAccountName() : "" ));
		                        		trackingReportMap.put(table, tr);
		        	        		}
		                			TrackingReport tr = trackingReportMap.get(table);
		        	        		tr.addFieldIfNotExists(trf);
		            			} else {
			            			
			            			Log.debug(getClass(), "<TrackingReportPersister> Tracking Report Table " + table + " does not exist");
			            		}
	                    	} catch (NullPointerException npe) {
	                    		// A NullPointerException on one row, for example from a null
	                    		// TABLE_NAME, skips only that row; the loop goes on with the next
	                    		// one.
	                    		Log.info(getClass(), " getTrackingReports("+accountName+") error:"+npe.getMessage());
	                    	}
		            	}
		            	trList.addAll(trackingReportMap.values());
	                }
	            } catch (Exception e) {
	                new BridgeGateException("Error retrieving Tracking Reports", e);
	                Log.error(getClass(), e);
	            }
	        }
        } catch (Exception ex) {
        	Log.exception(getClass(), ex);
        }
        return trList;
    }
    
    /**
     * Builds an account_report table name that no existing table uses, ignoring case. If
     * "acct_orders" is taken, it tries "acct_orders_1", then "acct_orders_2", and so on. A free
     * first candidate keeps its original case, while any suffixed candidate is built from the
     * lowercased base.
     */
    private String getTrackingReportTableName(TrackingReport tr) {
    	
    	List<String> tables = getLowerCaseTableNames();
    	// Both parts go through TextUtil.replaceWithUnderscores before they are joined with a
    	// single underscore.
    	String newTableName = TextUtil.replaceWithUnderscores(tr.getAccountName())+"_"+TextUtil.replaceWithUnderscores(tr.getName());
    	String baseName = newTableName.toLowerCase();
    	int count = 1;
    	// The candidate is lowercased for the test because the table list holds only lowercase
    	// names.
    	while (tables.contains(newTableName.toLowerCase())) {
    		newTableName = baseName+"_"+count;
    		count++;
    	}
    	return newTableName;
    }
    
    /**
     * Case-insensitive, so "Qty" and "QTY" count as the same name; a null original field name
     * throws a NullPointerException.
     */
    private boolean nameChanged(TrackingReportField origColumn, TrackingReportField newColumn) {
    	return !(origColumn.getFieldName().equalsIgnoreCase(newColumn.getFieldName()));
    }
    
    /**
     * Diffs the stored report against the new one field by field, using field ids. New fields get
     * a definition row and a column, changed fields are rewritten and renamed if needed, and
     * fields missing from the new report are deleted along with their columns. The column changes
     * are then applied as drop, modify and add statements. A null new report does nothing. The
     * connection is always closed and a modify event is always logged, even when the save fails.
     */
    private void processChanges(TrackingReport oldReport, TrackingReport newReport) throws BridgeGateException {
    	
        if (newReport != null ) {
	        // The cache comes from the old report, so removing matched entries below never changes
	        // the report object itself.
	        Map<String, TrackingReportField> fieldCache = buildFieldCache(oldReport);
	        final ArrayList<TrackingReportField> createList = new ArrayList<TrackingReportField>();
	        final ArrayList<TrackingReportField> modifyList = new ArrayList<TrackingReportField>();
	        final ArrayList<TrackingReportField> deleteList = new ArrayList<TrackingReportField>();
	        // Iteration runs over a copy, so the new report's own field list is never traversed
	        // directly during the saves.
	        ArrayList<TrackingReportField> newReportFields = new ArrayList<>();
            newReportFields.addAll ( newReport.getFields() );
	        final Iterator<TrackingReportField> fieldIterator = newReportFields.iterator();
	
	        Connection conn = null;
            try {
            	conn = DBPool.getConnection();    
                while (fieldIterator.hasNext()) {
                    final TrackingReportField newField = fieldIterator.next();
                    // Fields are matched only by id; a new field without an id finds a match only
                    // if the old report also held a field with a null id.
                    TrackingReportField oldField = fieldCache.get(newField.getId());
                    if (oldField == null) {
                        // This is a new field! So add it.
                        saveField(conn, newReport, oldField, newField);
                        createList.add(newField);
                    } else {
                        // The field wasn't removed so check if it changed.
                        if (oldField.getId().equals(newField.getId()) && oldField.changed(newField)) {
                            // Changed, so save the field.

                            saveField(conn, newReport, oldField, newField);
                            modifyList.add(newField);
                            
                            // Rename the column if the field name changed.
                            if (!(oldField.getFieldName().equalsIgnoreCase(newField.getFieldName()))) {
                            	// The rename is done at once, before the batched MODIFY below,
                            	// because the modify column descriptions carry the new field name
                            	// and would otherwise name a column that does not yet exist.
                            	Log.debug(getClass(),"Renaming " + oldField.getFieldName() + " field");
                            	getBGSQL().alterTableRenameColumn(newReport.getTableName(), oldField.getFieldName(), newField.getFieldName());
                            } 
                        }
                        // This field is now processed - so remove it
                        fieldCache.remove(oldField.getId());
                    }
                }
                // Any remaining fields are the orphans that were deleted
                // from the Tracking Report so remove them.
                for (String fieldId : fieldCache.keySet()) {
                	// Whatever is left in the cache had no matching id in the new report, so its
                	// definition row is deleted.
                	TrackingReportField trf = fieldCache.get ( fieldId );
                    removeField(conn, trf.getId());
                    // A column is dropped only when information_schema shows it in the table, so a
                    // definition row without a physical column cannot make the DROP statement
                    // fail.
                    if (tableContainsField(newReport, trf)) {
                    	deleteList.add(trf);
                    } 
                }
                // Drops run first, so a column name freed by a deleted field can be reused by a
                // field added in the same save.
                if (deleteList.size() > 0) {
                	Log.debug(getClass(),"Deleting " + deleteList.size() + " tracking report fields");
	                getBGSQL().alterTable(TrackingReportBGSQL.ALTER_MODE_DROP_COLUMNS, newReport.getTableName(), getDBColumns(deleteList));
                }
                if (modifyList.size() > 0) {
                	Log.debug(getClass(), "Modifying " + modifyList.size() + " fields");
                	// Changed fields are sent with their full new definitions; the rename was
                	// already applied above, so the names here match the current columns.
                	getBGSQL().alterTable(TrackingReportBGSQL.ALTER_MODE_MODIFY_COLUMNS, newReport.getTableName(), getDBColumns(modifyList));
                }
                if (createList.size() > 0) {
                	Log.debug(getClass(), "Creating " + createList.size() + " fields");
	                // New columns are added last, after any drops and modifications on the same
	                // table.
	                getBGSQL().alterTable(TrackingReportBGSQL.ALTER_MODE_ADD_COLUMNS, newReport.getTableName(), getDBColumns(createList));
                }
            } catch (SQLException e) {
                // SQL errors and all other errors are wrapped separately, so the message shows
                // whether the database rejected a change.
                throw new BridgeGateException("Could not modify tracking report " + newReport.getName(), e);
            } catch (Exception e) {
                throw new BridgeGateException("Error saving tracking report", e);
            } finally {
            	try {
            		if (conn != null) conn.close();
            	} catch (SQLException e1) {
            		e1.printStackTrace();
            	} finally {
            		// This runs in the finally path, so the modify event is logged whether the
            		// save succeeded or failed.
            		String accountId = AdminPersister.getInstance().getAccountIdForAccountName(newReport.getAccountName());
                    logUserEvent(newReport.getUserName(), accountId, "TRACKING_REPORT_MODIFIED_HISTORY_", "USER_MODIFIED_TRACKING_REPORT",  newReport.getName(), newReport.getAccountName());
            	}
            }
        }
    }

    /**
     * Deletes a single definition row by its id on the caller's connection. Only the statement is
     * closed here; the connection belongs to the caller.
     */
    private void removeField(Connection conn, String fieldId) throws BridgeGateException {
    	
        PreparedStatement pstmt = null;
        try {
            final String sql = "DELETE FROM " + TR_TABLE + " WHERE ID=?";
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, fieldId);
            pstmt.executeUpdate();
        } catch (Exception e) {
            Log.exception(getClass(), e);
            throw new BridgeGateException("Error saving data field " + fieldId,
                    e);
        } finally {
            DBUtils.closeDBObjects(null, pstmt, null);
        }
    }

    /**
     * Writes one definition row on the caller's connection. A null old field means INSERT, and the
     * database supplies the new ID. Otherwise the row with the new field's id is updated and its
     * BG_TIMESTAMP set to NOW(). SQL errors from running the statement are only logged, so the
     * caller carries on; only errors while building the statement become a BridgeGateException.
     */
    private void saveField(Connection conn, TrackingReport tr, TrackingReportField oldField, TrackingReportField newField) throws BridgeGateException {
    	
        try  {
        	
        	BridgegatePersister bridgegatePersister = BridgegatePersister.getInstance();
        	
            StringBuilder sqlSB = null;
            
            // A missing or non-integer size is stored as 0, so "abc" and null both become SIZE 0.
            int size = Integer.valueOf(((newField.getSize() != null && TextUtil.isIntegralNumeric(newField.getSize()) ? newField.getSize() : "0" )));
            
            // The boolean flags are written as 1 or 0 literals for the tinyint-style flag columns.
            int isInsert = (newField.isInsert() ? 1 : 0);
            int isUpdate = (newField.isUpdate() ? 1 : 0);
            int isKey = (newField.isKey() ? 1 : 0);
                      
            // The old field only selects between INSERT and UPDATE; none of its values are
            // written.
            if (oldField == null) {
            	sqlSB = new StringBuilder("INSERT INTO " + TR_TABLE + " (FIELD_NAME, TABLE_NAME, ACCOUNT_NAME, DATA_TYPE, SIZE, IS_INSERT, IS_UPDATE, IS_KEY) values (");
                sqlSB.append(bridgegatePersister.quote(newField.getFieldName())).append(", ");
                sqlSB.append(bridgegatePersister.quote(tr.getTableName())).append(", ");
                sqlSB.append(bridgegatePersister.quote(tr.getAccountName())).append(", ");
                sqlSB.append(bridgegatePersister.quote(newField.getDataType())).append(", ");
                sqlSB.append(size).append(", ");
                sqlSB.append(isInsert).append(", ");
                sqlSB.append(isUpdate).append(", ");
                sqlSB.append(isKey).append(")");
            } else {
            	// The UPDATE rewrites every column, including TABLE_NAME and ACCOUNT_NAME, from
            	// the new field and report.
            	sqlSB = new StringBuilder("UPDATE " + TR_TABLE + "  SET ");
            	sqlSB.append(" FIELD_NAME = "+quote(newField.getFieldName()));
                sqlSB.append(", TABLE_NAME = "+quote(tr.getTableName()));
                sqlSB.append(", ACCOUNT_NAME = "+quote(tr.getAccountName()));
                sqlSB.append(", DATA_TYPE = "+quote(newField.getDataType()));
                sqlSB.append(", SIZE = "+size);
                sqlSB.append(", IS_INSERT = " +isInsert);
                sqlSB.append(", IS_UPDATE = " +isUpdate);
                sqlSB.append(", IS_KEY = " + isKey);
                sqlSB.append(", BG_TIMESTAMP = " + "NOW()");
                // The row is chosen by the new field's id, which processChanges only passes here
                // after matching it with the old field's id.
                sqlSB.append(" WHERE ID = "+newField.getId());
            }
            
            if (sqlSB != null) {
	            Log.debug(getClass(), sqlSB.toString());
	            try (PreparedStatement stmt2 = conn.prepareStatement(sqlSB.toString()) ) {
	                stmt2.executeUpdate();
		         } catch (SQLException sqle) {
		        	 Log.error(SchemaMigratorUtil.class, "saveField() error= " + sqle.getMessage(), sqle);
		         }
            }
           
        } catch (Exception e) {

            Log.exception(getClass(), e);
            throw new BridgeGateException("Error saving data field " + newField, e);
        }
    }
    
    /**
     * Chooses the update path when the data table physically exists and the create path otherwise;
     * the update path itself falls back to creating the report when no stored definition is found.
     */
    public void saveTrackingReport(TrackingReport tr) throws BridgeGateException {
    	if (trackingReportTableExists(tr, true)) {
    		updateTrackingReport(tr);
    	} else {
    		createTrackingReport(tr);
    	}
    }

    
    /**
     * Needs a report with an account name, and the account id must parse as an int; otherwise
     * nothing is deleted. It deletes the definition rows for the generated table name, logs a
     * deleted event, then drops the data table if information_schema lists it. Every failure is
     * logged at debug and never thrown to the caller.
     */
    public void deleteTrackingReport(TrackingReport tr) throws BridgeGateException {
    	
        try {
        	if (tr != null && tr.getAccountName() != null) {
        		// The parse comes first, so an account that resolves to a non-numeric id stops the
        		// delete before either step runs.
        		int accountId = Integer.parseInt(AdminPersister.getInstance().getAccountIdForAccountName(tr.getAccountName()));
        		String sql = "DELETE FROM " + TR_TABLE + " WHERE ACCOUNT_NAME=? and TABLE_NAME=? ";
                try (Connection conn  = DBPool.getConnection();
                		PreparedStatement pstmt = conn.prepareStatement(sql);
                		) {
                    pstmt.setString(1, tr.getAccountName());
                    // The definition rows are matched by the generated table name, while the DROP
                    // below uses the report's stored table name.
                    pstmt.setString(2, TrackingReport.generateTableName(tr));
                    pstmt.execute();
                } catch (SQLException sqlex) {
        			Log.debug(getClass(),"deleteTrackingReport() error deleting xref for table.",sqlex);
                } finally {
                	// In finally, so the deleted event is logged even when removing the definition
                	// rows fails.
                	logUserEvent(tr.getUserName(), ""+accountId, "TRACKING_REPORT_DELETED_HISTORY_", "USER_DELETED_TRACKING_REPORT", tr.getName(), tr.getAccountName());
                }
                
                try {
                	// The table is dropped only when information_schema lists it, so deleting a
                	// report whose table is already gone only clears its definition rows.
                	if (trackingReportTableExists(tr, true)) {
                		getBGSQL().dropTable(tr.getTableName());
                	}
                } catch (SQLException sqlex) {
        			Log.debug(getClass(),"deleteTrackingReport() error deleting table.",sqlex);
                }
            }
        } catch (Exception ex) {
        	Log.debug(getClass(),"deleteTrackingReport() error deleting Tracking Report .",ex);
        }
    }
    
    /**
     * Deletes one data row by ID from the report's generated table name; the record id is bound as
     * a parameter. Failures are logged and not thrown.
     */
    public void deleteTrackingReportRecord(TrackingReport tr, String recordId) throws BridgeGateException {
    	
    	PreparedStatement stmt = null;
        try {
            StringBuffer query = new StringBuffer("delete from " + TrackingReport.generateTableName(tr));
            query.append(" where ID = ?");
            Log.debug(getClass(),"updateTrackingReportItem() sql="+query.toString());
            try (Connection conn  = DBPool.getConnection()) {
                stmt = conn.prepareStatement(query.toString());
                stmt.setString(1, recordId);
                stmt.executeUpdate();
            }
        } catch (Exception sqlEx) {
        	Log.exception(getClass(), sqlEx);
        	String errMsg = "Error deleting tracking report record, " + sqlEx.getLocalizedMessage();
        } finally {
            closeDBObjects(null, stmt, null);
        }
    }
    
    /**
     * Sets the resolution columns of one data row. Only fields whose names start with RESOLVED_
     * and that have a value are written. RESOLVED_DATE always gets now(), whatever its value. For
     * RESOLVED_BY=ops plus RESOLVED_DATE, the statement becomes "update t set RESOLVED_BY = quoted
     * ops, RESOLVED_DATE = now() where ID = quoted 42". With no such fields the SET list is empty,
     * the statement fails, and the error is only logged.
     */
    public void resolveTrackingReportRecord(TrackingReport tr, String recordId) throws BridgeGateException {
    	
    	PreparedStatement stmt = null;
        try {
            StringBuffer query = new StringBuffer("update " + TrackingReport.generateTableName(tr) + " set ");
            boolean isFirst = true;
            for (TrackingReportField trf:tr.getFields()) {
	        	// The prefix test uses the uppercased field name, so resolved_by and Resolved_By
	        	// also qualify.
	        	if (trf.getField() != null && trf.getField().getValue() != null && trf.getFieldName().toUpperCase().startsWith("RESOLVED_")) {
	        		if (!isFirst) {
	        			query.append(", ");
	        		} else {
	        			isFirst = false;
	        		}
	        		// The date is taken from the database clock, so any date text the caller
	        		// supplied for this field is ignored.
	        		if ("RESOLVED_DATE".equalsIgnoreCase(trf.getFieldName())) {
	        			query.append(trf.getFieldName()).append(" = ").append("now()");
	        		} else {
	        			query.append(trf.getFieldName()).append(" = ").append(quote(trf.getField().getValue()));
	        		}
	        	}
            }
            query.append(" where ID = ").append(quote(recordId));
            Log.debug(getClass(),"updateTrackingReportItem() sql="+query.toString());
            try (Connection conn  = DBPool.getConnection()) {
                stmt = conn.prepareStatement(query.toString());
                stmt.executeUpdate();
            }
        } catch (Exception sqlEx) {
        	Log.exception(getClass(), sqlEx);
        	String errMsg = "Error deleting tracking report record, " + sqlEx.getLocalizedMessage();
        } finally {
            closeDBObjects(null, stmt, null);
        }
    }
    
    /**
     * Looks in information_schema for a column of the report's table in the current database. Any
     * error is logged at debug and read as false.
     */
    private boolean tableContainsField( TrackingReport tr, TrackingReportField trf ) {
    	
		boolean exists = false;
        try {
        	
        	String sql = "SELECT * FROM information_schema.COLUMNS  WHERE table_schema= DATABASE() AND TABLE_NAME=? AND COLUMN_NAME=? LIMIT 1"; 	
            try (Connection conn  = DBPool.getConnection();
                PreparedStatement pstmt = conn.prepareStatement(sql)) {
                pstmt.setString(1, tr.getTableName());
                pstmt.setString(2, trf.getFieldName());
                try (ResultSet rs = pstmt.executeQuery()) {
                    if (rs.next()) {
                    	exists = true;
                    }
                }
            }
        } catch (Exception ex) {
			Log.debug(getClass(),"tableContainsField() error checking if Tracking Report column exists in table.",ex);
        }
		return exists;
    }
    
    /**
     * With useSchemaInfo set, it asks information_schema for the exact table name in the current
     * database. Without it, it compares against the lowercased table list, so a mixed-case table
     * name never matches in that mode. Errors are logged at debug and read as false. Every caller
     * in this class passes true.
     */
    private boolean trackingReportTableExists( TrackingReport tr, boolean useSchemaInfo ) {
    	
		boolean exists = false;
        try {
        	if (useSchemaInfo) {
	        	String sql = "SELECT * FROM information_schema.tables  WHERE table_schema= DATABASE() AND table_name=? LIMIT 1"; 
	            try (Connection conn  = DBPool.getConnection();
	                PreparedStatement pstmt = conn.prepareStatement(sql)) {
	                pstmt.setString(1, tr.getTableName());
	                try (ResultSet rs = pstmt.executeQuery()) {
	                    if (rs.next()) {
	                    	exists = true;
	                    }
	                }
	            }
	        } else {
	        	List<String> tables = getLowerCaseTableNames();
	        	if (tables.contains(tr.getTableName())) {
	        		exists = true;
	        	}
	        }
        } catch (Exception ex) {
			Log.debug(getClass(),"trackingReportTableExists() error checking if Tracking Report table exists.",ex);
        }
		return exists;
    }

    /**
     * Loads the stored definition for the same account and generated table name. If one is found,
     * the two are diffed through processChanges; if not, the report is created from scratch, which
     * also covers definition rows lost while the data table remained.
     */
    private void updateTrackingReport(TrackingReport tr) {
    	
        if (tr != null) {
        	TrackingReport oldReport = getTrackingReportByName(tr, tr.getAccountName(), tr.getName());
        	if (oldReport != null) {
            	this.processChanges(oldReport, tr);
            } else {
            	createTrackingReport(tr);
            }
        }
    }
    
    /**
     * Workflow entry for writing one data row. In test mode it returns (true, "TESTING~A=1, B=2")
     * with no database access. Otherwise it fills in a missing account id or name from the other
     * and loads the report; an unknown report leaves the result at (false, ""). The outcome pairs
     * a success flag with the executed SQL or a reason for skipping. Errors are logged at debug
     * and leave the result as it stood.
     */
    public Tuple2 saveOutboundTrackingReportItem(String accountId, String accountName, TrackingReportFieldList trfList, String statementType, String reportName, WFSession wfSession, String wfItemId, boolean isUnique, boolean isStatementInsertUpdateOnError) {
    	
    	Tuple2 result = new Tuple2<Boolean,String>(false, "");
    	
        try {
        	
        	// Field values are read only to build the echo; a field whose Field is null stops the
        	// echo at that point, and the error is only logged.
        	if (wfSession.isTestWorkflow() || wfSession.isTestDBAccess()) {
        		String retMsg = "TESTING";
        		StringBuilder sb = new StringBuilder();
        		try {
	                for ( TrackingReportField trf:trfList) {
	                	if (sb.length() > 0) sb.append(", ");
	                	sb.append(trf.getFieldName()).append("=").append(trf.getField().getValue());
	                }
        		} catch(Exception e) {
        			Log.debug(getClass(),"saveOutboundTrackingReportItem() error: " , e);
        		}
        		if (sb.length() > 0) {
        			retMsg += "~" + sb.toString();
        		}
        		return new Tuple2<Boolean, String>(true, retMsg);
        	}
        
            // An id can be derived from a name, and a name from an id; when both are null, the
            // report lookup below finds nothing.
            if (accountId == null && accountName != null) {
                accountId = AdminPersister.getInstance().getAccountIdForAccountName(accountName);
            }
            if (accountName == null && accountId != null) {
                accountName = AdminPersister.getAccountNameById(accountId);
            }

            final TrackingReport tempTr = new TrackingReport(reportName);
            tempTr.setAccountName(accountName);
    		// A throwaway report carries the name and account so the lookup can generate the table
    		// name from them.
    		TrackingReport tr = getTrackingReportByName(tempTr, accountName, reportName);
    		if (tr != null) {	
	            try {
				    // Copies the stored key, update and insert flags and field ids onto the
				    // incoming fields, because the WHERE and SET clauses below are built from
				    // those flags.
				    trfList = syncTrackingReportList(accountName, reportName, trfList); 
	        		
				    try (Connection conn  = DBPool.getConnection()) {
			            Tuple2 t2 = rowExists(conn, tr, trfList);
			            // Both tuple values are read through String.valueOf and parseBoolean, so
			            // they work whether the tuple holds Booleans or strings.
			            boolean rowExists = Boolean.parseBoolean(String.valueOf(t2.getFirst()));
			            boolean isAcked = Boolean.parseBoolean(String.valueOf(t2.getSecond()));
			            
			            // An UPDATE happens only when the statement type is UPDATE and a row with
			            // the same key values exists; every other case falls through to the insert
			            // decision.
			            if ("UPDATE".equalsIgnoreCase(statementType) && rowExists) {
			            	
			            	// With isUnique set, a row that already has an ACK_STATUS is left
			            	// unchanged and the call still reports success.
			            	if (isUnique && isAcked) {
			            		
			            		result = new Tuple2<Boolean, String>(true, "Ignore Update if already Acknowledged = true and row Acknowledged , update skipped.");
			            	} else {
			            		result = updateTrackingReportItem(conn, tr, trfList, wfSession, result, wfItemId);
			            	}
	        			} else if (!isStatementInsertUpdateOnError) {  // perform insert if update fails = false
	        				result = new Tuple2<Boolean, String>(true, "Perform INSERT if UPDATE fails = false  , insert skipped.");
	        			} else {
	        				// Reached for an INSERT statement, or for an UPDATE whose row was not
	        				// found, when insert-on-failed-update is on.
	        				result = insertTrackingReportItem(conn, tr, trfList, wfSession, result, wfItemId);
	        			}
	        		}
	            } catch(SQLException sqlex) {
	        		Log.debug(getClass(),"saveOutboundTrackingReportItem() 1 error: " , sqlex);
	        	}
    		}
        } catch (Exception ex) {
        	Log.debug(getClass()," saveOutboundTrackingReportItem() 2 error:",ex);
        }
        return result;
    }
    
	/**
	 * Same decision flow as saveOutboundTrackingReportItem, but the report name, statement type
	 * and flags come from the TrackingReportItem and the account name is used as given. The
	 * default result (false, "CALLED") is returned when the report is not found or an error occurs
	 * before a write.
	 */
	public Tuple2 saveTrackingReportItem( String accountName, TrackingReportItem tri, WFSession wfSession, String wfItemId, TrackingReportFieldList trfList) {
		
		// This default stays in place when the report lookup fails, so callers can tell that case
		// from a skipped or attempted write.
		Tuple2 result = new Tuple2<Boolean,String>(false, "CALLED");
        try {	
        	
        	if (wfSession.isTestWorkflow() || wfSession.isTestDBAccess()) {
        		String retMsg = "TESTING";
        		StringBuilder sb = new StringBuilder();
	        	try {
	                for ( TrackingReportField trf:trfList) {
	                	if (sb.length() > 0) sb.append(", ");
	                	sb.append(trf.getFieldName()).append("=").append(trf.getField().getValue());
	                }
        		} catch(Exception e) {
        			Log.debug(getClass(),"saveTrackingReportItem() error: " , e);
        		}
        		if (sb.length() > 0) {
        			retMsg += "~" + sb.toString();
        		}
        		return new Tuple2<Boolean, String>(true, retMsg);
        	}
        	
            final TrackingReport tempTr = new TrackingReport(tri.getReportName());
            tempTr.setAccountName(accountName);
            // If no stored definition exists for this account and report, the item is not saved.
            TrackingReport tr = getTrackingReportByName(tempTr, accountName, tri.getReportName());
            if (tr != null) {	
	            try {
				    // The synced list replaces the caller's one, and the same list object comes
				    // back with its fields changed in place.
				    trfList = syncTrackingReportList(accountName, tri.getReportName(), trfList); 
	        		
				    try (Connection conn  = DBPool.getConnection()) {
			            Tuple2 t2 = rowExists(conn, tr, trfList);
			            boolean rowExists = Boolean.parseBoolean(String.valueOf(t2.getFirst()));
			            boolean isAcked = Boolean.parseBoolean(String.valueOf(t2.getSecond()));
			            
			            // A key match found by rowExists together with an UPDATE statement type is
			            // the only way to reach the update branch.
			            if ("UPDATE".equalsIgnoreCase(tri.getStatementType()) && rowExists) {	
			            	if (tri.isUnique() && isAcked) {
			            		result = new Tuple2<Boolean, String>(true, "Ignore Update if already Acknowledged = true and row Acknowledged , update skipped.");
			            	} else {
			            		result = updateTrackingReportItem(conn, tr, trfList, wfSession, result, wfItemId);
			            	}
	        			} else if (!tri.isStatementInsertUpdateOnError()) {  // perform insert if update fails = false
	        				result = new Tuple2<Boolean, String>(true, "Perform INSERT if UPDATE fails = false  , insert skipped.");
	        			} else {
	        				result = insertTrackingReportItem(conn, tr, trfList, wfSession, result, wfItemId);
	        			}
	        		}
	            } catch(SQLException sqlex) {
	        		Log.debug(getClass(),"saveTrackingReportItem() 1 error: " , sqlex);
	        	}
            }
        } catch (Exception ex) {
        	Log.debug(getClass()," saveTrackingReportItem() 2 error:",ex);
        }
        return result;
	}
	
	/**
	 * For each incoming field whose name matches a stored field, ignoring case, it copies the key,
	 * update and insert flags and the field id from the stored definition. Incoming fields with no
	 * stored match keep their own values. The list passed in is changed in place and returned; an
	 * unknown report or an empty list returns it unchanged.
	 */
	public TrackingReportFieldList syncTrackingReportList(String accountName, String reportName, TrackingReportFieldList trfList) {
		
		try {
            final TrackingReport tempTr = new TrackingReport(reportName);
            tempTr.setAccountName(accountName);
            TrackingReport tr = getTrackingReportByName(tempTr, accountName, reportName);
            try {
            	// Both lists must be non-empty; otherwise the incoming list is returned exactly as
            	// given.
            	if (tr != null && tr.getFields() != null && !tr.getFields().isEmpty() && trfList != null && !trfList.isEmpty()) {
            		// Iteration runs over a read-only view of the same list, while the lookup
            		// below changes fields inside it.
            		List<TrackingReportField> tempTrfList = Collections.unmodifiableList(trfList);
            		for (TrackingReportField tempTRF : tempTrfList) {
            			try {
	            			for (TrackingReportField dbTrf : tr.getFields()) {
	            				try {
		            				// Matching ignores case, so an incoming "ack_status" picks up
		            				// the flags stored for "ACK_STATUS".
		            				if (tempTRF.getFieldName().equalsIgnoreCase(dbTrf.getFieldName())) {
		            			        // The field is fetched again by the stored name, so the
		            			        // copy lands on whichever entry getField returns for that
		            			        // name.
		            			        TrackingReportField trf  = trfList.getField(dbTrf.getFieldName());
		            			        if (trf != null) {
		            			        	trf.setKey(dbTrf.isKey());
		            			        	trf.setUpdate(dbTrf.isUpdate());
		            			        	trf.setInsert(dbTrf.isInsert());
		            			        	trf.setId(dbTrf.getId());
		            			        } 
		            				}
	            				} catch(Exception ex) {
	            					Log.debug(getClass(),"syncTrackingReportList() syncing with DB xref 1 error: " , ex);
	            				}
	            			}
            			} catch(Exception ex) {
        					Log.debug(getClass(),"syncTrackingReportList() syncing with DB xref 2 error: " , ex);
            			}
	            	}
            	}
            } catch(Exception ex) {
				Log.debug(getClass(),"syncTrackingReportList() syncing with DB xref 3 error: " , ex);
            }
		} catch (Exception ex) {
			Log.debug(getClass(),"syncTrackingReportList() syncing with DB xref 3 error: " , ex);
        }
		return trfList;
	}
	
    /**
     * Builds an INSERT from every field that has a value, except ID and BG_TIMESTAMP, which the
     * table fills itself. The column list and value list are built in two passes with the same
     * filter, so positions stay aligned. In test mode the SQL is returned as "TESTING~" plus the
     * statement without running it. Zero affected rows gives false and appends any warnings to the
     * session's error messages. Exceptions are appended there too and return the result passed in.
     */
    public Tuple2 insertTrackingReportItem(Connection conn, TrackingReport tr, TrackingReportFieldList trfList, WFSession wfSession, Tuple2 result, String wfItemId) {
    	
    	PreparedStatement stmt = null;
    	StringBuffer query = new StringBuffer();
        try {
            query = new StringBuffer("insert into " + TrackingReport.generateTableName(tr) + " (");
            boolean isFirst = true;
            for (TrackingReportField trf:trfList) {
	        	// The same three-part filter is repeated in the values pass below; changing one
	        	// without the other would misalign columns and values.
	        	if (trf.getField() != null && trf.getField().getValue() != null && 
	        			!("ID".equalsIgnoreCase(trf.getFieldName())) && !("BG_TIMESTAMP".equalsIgnoreCase(trf.getFieldName()))) {
	        		if (!isFirst) {
	        			query.append(", ");
	        		} else {
	        			isFirst = false;
	        		}
	        		query.append(trf.getFieldName());
	        	}
            }
            
            query.append(") VALUES (");
            isFirst = true;
            for (TrackingReportField trf:trfList) {
	        	if (trf.getField() != null && trf.getField().getValue() != null && 
	        			!("ID".equalsIgnoreCase(trf.getFieldName())) && !("BG_TIMESTAMP".equalsIgnoreCase(trf.getFieldName()))) {
	        		if (!isFirst) {
	        			query.append(", ");
	        		} else {
	        			isFirst = false;
	        		}
	        		// check for null reserved word in value
	        		if ("null".equalsIgnoreCase(trf.getField().getValue())) {
	        			// The text "null", in any case, becomes SQL NULL. With fields A="x",
	        			// B="null" and ID="5", the statement is "insert into t (A, B) VALUES
	        			// (quoted x, NULL)".
	        			query.append("NULL");
	        		} else {
	        			query.append(quote(trf.getField().getValue()));
	        		}
	        	}
            }
            query.append(")");
            
            Log.debug(getClass(),"insertTrackingReportItem() sql="+query.toString());
            // The test check is repeated here because callers other than the save methods may pass
            // a test session directly.
            if (wfSession.isTestWorkflow() || wfSession.isTestDBAccess()) {
        		result = new Tuple2<Boolean, String>(true, "TESTING~"+query.toString());
        	} else {
        		stmt = conn.prepareStatement(query.toString());
        		// Retries follow the controller's attempt and delay settings; a failure after the
        		// last attempt is thrown into the catch below.
        		int execResult = executeUpdateWithRetry(stmt);
        		// Only a positive row count counts as success; the returned SQL lets the caller
        		// log what was written.
        		if (execResult > 0) {
            		result = new Tuple2<Boolean, String>(true, query.toString());
    			} else { 
        			result = new Tuple2<Boolean, String>(false, query.toString());
        			StringBuilder errSB = new StringBuilder();
        			errSB.append("Error inserting tracking report Sql= "+query.toString());
        			// Warnings are gathered only to explain a zero-row insert; when there are
        			// none, a fixed "Zero rows inserted." note is used.
        			SQLWarning warning = stmt.getWarnings();
        			if (warning != null) {
		                while (warning != null) { 
		                    errSB.append("\r\nMessage: " + warning.getMessage());
		                    errSB.append(" SQLState: " + warning.getSQLState());
		                    errSB.append(" Vendor error code: ");
		                    errSB.append(warning.getErrorCode());
		                    warning = warning.getNextWarning();
		                }
        			} else {
        				errSB.append("\r\nZero rows inserted.");
        			}
        			// The error is attached to the workflow item, so the workflow sees the failure
        			// even though the tuple is also returned.
        			wfSession.appendErrorMessage(errSB.toString(), wfItemId);
        		}
        	}
        } catch(Exception sqlEx) {
        	// The statement text is included so the failing SQL can be reproduced from the session
        	// error.
        	Log.error(getClass(), " insertTrackingReportItem() error: " + sqlEx.getMessage(), sqlEx);
            String errMsg = "Error inserting tracking report, Sql= "+ query.toString() + " \r\n Exception=" + sqlEx.getLocalizedMessage();
            wfSession.appendErrorMessage(errMsg, wfItemId);
        } finally {
            closeDBObjects(null, stmt, null);
        }
        return result;
    }
    
    /**
     * Builds an UPDATE whose SET list holds fields that have a value and the update flag, except
     * ID and BG_TIMESTAMP. The WHERE clause joins every key field that has a value with AND. For a
     * key ISA_CNTRL_NUM=100 and an update of ACK_STATUS=A, the statement is "update t set
     * ACK_STATUS = quoted A where ISA_CNTRL_NUM = quoted 100". Test mode, the zero-row result and
     * error reporting behave as in insertTrackingReportItem.
     */
    public Tuple2 updateTrackingReportItem(Connection conn, TrackingReport tr, TrackingReportFieldList trfList, WFSession wfSession, Tuple2 result, String wfItemId) {
    	
    	PreparedStatement stmt = null;
    	StringBuffer query = new StringBuffer();
        try {
            query = new StringBuffer("update " + TrackingReport.generateTableName(tr) + " set ");
            boolean isFirst = true;
            for (TrackingReportField trf:trfList) {
            	try {
	            	// Each field is tested in its own try, so one bad field is logged and skipped
	            	// without dropping the rest of the SET list.
	            	if (trf.getField() != null && trf.getField().getValue() != null && 
	            			trf.isUpdate() &&
	            			!("ID".equalsIgnoreCase(trf.getFieldName())) && !("BG_TIMESTAMP".equalsIgnoreCase(trf.getFieldName()))) {
	            		if (!isFirst) {
	            			query.append(", ");
	            		} else {
	            			isFirst = false;
	            		}
	            		// check for null reserved word in value
		        		if ("null".equalsIgnoreCase(trf.getField().getValue())) {
		        			// In SET, the text "null" becomes an assignment of SQL NULL.
		        			query.append(trf.getFieldName()).append(" = ").append("NULL");
		        		} else {
		            		query.append(trf.getFieldName()).append(" = ").append(quote(trf.getField().getValue()));
		        		}
	            	}
            	} catch(Exception sqlEx) {
                	Log.exception(getClass(),sqlEx);
                }
            }
            // Both save methods reach this only after rowExists has found a row, which needs at
            // least one key field with a value, so the WHERE list is not empty on that path.
            query.append(" where ");
            isFirst = true;
            for (TrackingReportField trf:trfList) {
	        	// Key fields are chosen by isKey alone, with no check of the update flag, so a key
	        	// column can also be updated in SET when both flags are set.
	        	if (trf.getField() != null && trf.isKey() && trf.getField().getValue() != null ) {
	        		if (!isFirst) {
	        			query.append(" and ");
	        		} else {
	        			isFirst = false;
	        		}
	        		// check for null reserved word in value
	        		if ("null".equalsIgnoreCase(trf.getField().getValue())) {
	        			// In WHERE, the text "null" becomes "is null", because "= NULL" never
	        			// matches in SQL.
	        			query.append(trf.getFieldName()).append(" is null ");
	        		} else {
	        			query.append(trf.getFieldName()).append(" = ").append(quote(trf.getField().getValue()));
	        		}
	        	}
            }
            // The statement is logged before the test check, so test runs also record the
            // generated SQL.
            Log.debug(getClass(),"updateTrackingReportItem() sql="+query.toString());
            if (wfSession.isTestWorkflow() || wfSession.isTestDBAccess()) {
        		result = new Tuple2<Boolean, String>(true, "TESTING~"+query.toString());
        	} else {
        		stmt = conn.prepareStatement(query.toString());
        		// Same retry rule as the insert; a final failure goes to the catch and is reported
        		// to the session.
        		int execResult = executeUpdateWithRetry(stmt);
        		if (execResult > 0) {
            		result = new Tuple2<Boolean, String>(true, query.toString());
    			} else {
        			result = new Tuple2<Boolean, String>(false, query.toString());
        			StringBuilder errSB = new StringBuilder();
        			errSB.append("Error updating tracking report Sql= "+query.toString());
        			SQLWarning warning = stmt.getWarnings();
        			if (warning != null) {
		                while (warning != null){ 
		                    errSB.append("\r\nMessage: " + warning.getMessage());
		                    errSB.append(" SQLState: " + warning.getSQLState());
		                    errSB.append(" Vendor error code: ");
		                    errSB.append(warning.getErrorCode());
		                    warning = warning.getNextWarning();
		                }
        			} else {
        				errSB.append("\r\nZero rows updated.");
        			}
        			wfSession.appendErrorMessage(errSB.toString(), wfItemId);
        		}
        	}
        } catch(Exception sqlEx) {
        	Log.error(getClass(), " updateTrackingReportItem() error: " + sqlEx.getMessage(), sqlEx);
            String errMsg = "Error updating tracking report, Sql= "+ query.toString() + " \r\n Exception=" + sqlEx.getLocalizedMessage();
            wfSession.appendErrorMessage(errMsg, wfItemId);
        } finally {
            closeDBObjects(null, stmt, null);
        }
        return result;
    }
    
    /**
     * Checks whether a data row matches every key field that has a value, and whether that row is
     * acknowledged. It returns (false, false) when there are no such key fields, when nothing
     * matches, or on an error. A match returns (true, acked); acked is true only when the table
     * has an ACK_STATUS column whose value is not null, not empty and not the text "null". Only
     * the first matching row is examined.
     */
    public Tuple2 rowExists(Connection conn, TrackingReport tr, TrackingReportFieldList trfList) {
    	
        Tuple2 result = new Tuple2<Boolean, Boolean>(false, false);
    	PreparedStatement stmt = null;
    	ResultSet rs = null;
        try {
            List<TrackingReportField> keyList = Lists.newArrayList();
        	for (TrackingReportField trf:trfList) {
	        	// Keys are collected first, so a list with no usable key skips the query and is
	        	// treated as a new row.
	        	if (trf.getField() != null && trf.isKey() && trf.getField().getValue() != null) {
	        		keyList.add(trf);
	        	}
	        }
        	// With no usable key, the default (false, false) makes the callers take the insert
        	// path.
        	if (keyList != null && !keyList.isEmpty()) {
	            StringBuffer query = new StringBuffer("select * from " + TrackingReport.generateTableName(tr) + " where ");
	            boolean isFirst = true;
	            for (TrackingReportField trf:keyList) {
		        	if (trf.getField() != null && trf.isKey() && trf.getField().getValue() != null) {
		        		if (!isFirst) {
		        			query.append(" and ");
		        		} else {
		        			isFirst = false;
		        		}
		        		// check for null reserved word in value
		            	if ("null".equalsIgnoreCase(trf.getField().getValue())) {
		        			// The text "null" as a key value matches rows whose column is NULL,
		        			// mirroring the WHERE rule in updateTrackingReportItem.
		        			query.append(trf.getFieldName()).append(" is null ");
		            	} else {
		        			query.append(trf.getFieldName()).append(" = ").append(quote(trf.getField().getValue()));
		        		}
		        	}
	            }
	            stmt = conn.prepareStatement(query.toString());
	            Log.debug(getClass(),"rowExists() sql="+query.toString());
	            
	        	rs  = stmt.executeQuery();
	        	// Only the first row is read; when several rows share the key values, the
	        	// acknowledged state comes from that row alone.
	        	if (rs.next()) {
	            	boolean rowExists = true;
	            	boolean isAcked = false;
	            	// we know row exists check for acked
	            	try {
	            		// Tables without an ACK_STATUS column are treated as never acknowledged
	            		// instead of failing the getString call.
	            		if(hasColumn(rs, "ACK_STATUS")) {
		            		final String ackStatus = rs.getString("ACK_STATUS");
		            		// The text "null" counts as not acknowledged, matching how other
		            		// values in this class treat that text.
		            		if (ackStatus != null && !ackStatus.isEmpty() && !"null".equalsIgnoreCase(ackStatus)) {
		            			isAcked = true;
		            		} else {
		            			isAcked = false;
		            		}
		            	}
	            	} catch (Exception ex) {
	            		Log.exception(getClass(),ex);
	            	}
	            	result = new Tuple2<Boolean, Boolean>(rowExists, isAcked);
	            } 
	        	
        	} // if keyList empty then treat as new row and insert it
        	
        } catch(Exception sqlEx) {
        	Log.exception(getClass(), sqlEx);
        } finally {
            closeDBObjects(rs, stmt, null);
        }
        return result;
	}
    
    /**
     * Scans the result set metadata for an exact, case-sensitive column name match and returns
     * false when none is found.
     */
    public static boolean hasColumn(ResultSet rs, String columnName) throws SQLException {
	    ResultSetMetaData rsmd = rs.getMetaData();
	    int columns = rsmd.getColumnCount();
	    for (int x = 1; x <= columns; x++) {
	        // equals, not equalsIgnoreCase, so "ack_status" does not match a column reported as
	        // "ACK_STATUS".
	        if (columnName.equals(rsmd.getColumnName(x))) {
	            return true;
	        }
	    }
	    return false;
	}
    
    /**
     * Loads one data row by ID for a tab's report and returns a copy of the stored definition with
     * each field's value taken from the row. It returns null when the tab lacks an account or
     * report name, when the report is unknown, or when no row has that ID. Values are converted by
     * the field's data type, and errors are logged.
     */
    public TrackingReport getTrackingReportsRecordById(TrackingReportTab tab, String rowID) {
    	
        TrackingReport retVal = null;
        PreparedStatement stmt = null;
    	ResultSet rs = null;
        try {
        	
        	String accountName = tab.getAccountName();
        	String reportName = tab.getReportName();
        	
			if (accountName != null && !accountName.isEmpty() && reportName != null && !reportName.isEmpty()) {

	            final TrackingReport tempTr = new TrackingReport(reportName);
	            tempTr.setAccountName(accountName);
	            TrackingReport tr = getTrackingReportByName(tempTr, accountName, reportName);
	            if (tr != null) {
			        try (Connection conn  = DBPool.getConnection()) {
			            // The stored table name of the definition is used here, whereas record
			            // delete and resolve use the generated table name.
			            StringBuilder query = new StringBuilder("Select * from " + tr.getTableName() + " where ID = ");
			            query.append(quote(rowID));
			            stmt = conn.prepareStatement(query.toString());
			            Log.debug(getClass(),"getTrackingReportsRecordById() sql="+query.toString());
			            rs  = stmt.executeQuery();    
			        	// Only the first row is read; ID is the auto-increment key, so at most one
			        	// row matches.
			        	if (rs.next()) {
			        		// The row's values are written into a copy of the definition rather
			        		// than into the definition itself.
			        		TrackingReport rsTr = new TrackingReport(tr);
			        		ResultSetMetaData rsmd = rs.getMetaData();
			            	final int columnCount = rsmd.getColumnCount();
			            	for (int i = 1; i <= rsmd.getColumnCount(); i++) {
			        			String name = rsmd.getColumnName(i);
			        			TrackingReportField trf = rsTr.getFieldByName(name);
			        			// A field without a Field holder gets a new one so the name and
			        			// value below have somewhere to go.
			        			if (trf.getField() == null) trf.setField(new Field());
			        			String value = "";
			        			// For BIGINT, only ID and BG_TRANS_ID keep SQL NULL as a Java
			        			// null; other BIGINT columns read NULL as "0", because getLong
			        			// returns 0 for NULL.
			        			if ("BIGINT".equalsIgnoreCase(trf.getDataType())) {
			        				if ("BG_TRANS_ID".equalsIgnoreCase(trf.getFieldName()) || "ID".equalsIgnoreCase(trf.getFieldName())) {
			        					if (rs.getObject(i) == null) {
			        						value = null;
			        					} else {
			        						value = rs.getLong(i)+"";
			        					}
			        				} else {
			        					value = rs.getLong(i)+"";
			        				}
			        			} else if ("DATETIME".equalsIgnoreCase(trf.getDataType())) {
			        				// A NULL datetime leaves the value as "". Otherwise it is
			        				// formatted with the field's own pattern, or "yyyy/MM/dd
			        				// HH:mm:ss" when no pattern is set.
			        				LocalDateTime dateTm = rs.getObject(i, LocalDateTime.class);
			        				if (dateTm != null) {
			        				    // create DateTimeFormatter with specific pattern
			        				    DateTimeFormatter formatter =
			        				        DateTimeFormatter.ofPattern((trf.getField().getPattern() != null ? trf.getField().getPattern() : "yyyy/MM/dd HH:mm:ss"));
			        				    value = formatter.format(dateTm)+"";
			        				}
			        			} else if ("INTEGER".equalsIgnoreCase(trf.getDataType())) {
			        				// getInt turns NULL into 0, so a missing integer shows as "0".
			        				value = rs.getInt(i)+"";
			        			} else if ("TIMESTAMP".equalsIgnoreCase(trf.getDataType())) {
			        				// Concatenating a null Timestamp gives the text "null", not an
			        				// empty string.
			        				value = rs.getTimestamp(i)+"";
			        			} else {
			        				// Any other type is read as a string; SQL NULL becomes the
			        				// text "null" in the same way.
			        				value = rs.getString(i)+"";
			        			}
			        			trf.getField().setName(name);
			        			trf.getField().setValue(value);
			        		}
			        		retVal = rsTr;
			        	}
			        } catch(SQLException sqlex) {
		        		Log.debug(getClass(),"getTrackingReportsRecordById() error: " , sqlex);
		        	}
	            }
	        }
        } catch(Exception sqlEx) {
        	Log.exception(getClass(), sqlEx);
        } finally {
            closeDBObjects(rs, stmt, null);
        }
        return retVal;
    }
    
    /**
     * Lists data rows for a tab, newest first, capped at the tab's limit, each as a copy of the
     * report definition filled with that row's values and then customised for the tab. The WHERE
     * clause combines a BG_TIMESTAMP range with either the tab's advanced clause or its basic
     * filter entries. Unknown tabs or reports give an empty list, and errors are logged.
     */
    public List<TrackingReport> getTrackingReportsForTab(TrackingReportTab tab) {
    	
    	List<TrackingReport> trList = Lists.newArrayList();
        PreparedStatement stmt = null;
    	ResultSet rs = null;
        try {
        	
        	String accountName = tab.getAccountName();
        	String reportName = tab.getReportName();
        	
			if (accountName != null && !accountName.isEmpty() && reportName != null && !reportName.isEmpty()) {

	            final TrackingReport tempTr = new TrackingReport(reportName);
	            tempTr.setAccountName(accountName);
	            TrackingReport tr = getTrackingReportByName(tempTr, accountName, reportName);
	            if (tr != null) {
			        try (Connection conn  = DBPool.getConnection()) {
			            // The stored table name of the definition is used, so the query reads the
			            // same table that the report lookup just confirmed exists.
			            StringBuilder query = new StringBuilder("Select * from " + tr.getTableName() + " ");
			            
			            // append start date and end date
			            Date startDate = tab.getStartDate();
			            Date endDate = tab.getEndDate();
			            
			            boolean hasWhere = false;
			            // The range bounds are produced by BridgegatePersister.addDate with the
			            // given prefixes and time suffixes. The end bound uses "<" with 23:59:59,
			            // so that last second of the end day is left out.
			            if (startDate != null && endDate != null) {
			            	hasWhere = true;
			            	BridgegatePersister bp = BridgegatePersister.getInstance();
			            	bp.addDate(query, startDate, false, " WHERE BG_TIMESTAMP >= ", " 00:00:00 ");
			            	bp.addDate(query, endDate, false, " AND BG_TIMESTAMP < ", " 23:59:59 ");
			            } else if (startDate != null) {
			            	// An end date without a start date adds no date filter at all.
			            	hasWhere = true;
			            	BridgegatePersister bp = BridgegatePersister.getInstance();
			            	bp.addDate(query, startDate, false, " WHERE BG_TIMESTAMP >= ", " 00:00:00 ");
			            }
			            
			            // The advanced clause is used only when the tab is marked advanced and the
			            // text is not empty; it is appended as written and takes the place of the
			            // basic filter.
			            if (tab.getAdvFilterStr() != null && !tab.getAdvFilterStr().isEmpty() && tab.isAdvanced()) {
			            	if (!hasWhere) {
			            		hasWhere = true;
			            		query.append(" WHERE ");	
			            	} else {
			            		query.append(" AND ");		
			            	}
			            	query.append(tab.getAdvFilterStr()).append(" ");
			            } else if (tab.getBasicFilterText() != null && !tab.getBasicFilterText().isEmpty()) {
			            	// The basic filter is split into entries keyed by index strings in a
			            	// TreeMap, so they are applied in string order: "10" comes before "2".
			            	TreeMap<String, Map<String,String>> treeMap = TrackingReportTab.untokenize(tab.getBasicFilterText());
				            boolean orFound = false;
				            // Each entry gives a column, an operator, a value, a NOT flag and an
				            // AND/OR connector; entries that fail the checks below add nothing.
				            for (String keyIdx : treeMap.keySet()) {
				            	Map<String,String> map = treeMap.get(keyIdx);
				            	if (map != null && !map.isEmpty()) {
				            		// The connector applies only to entries after the first
				            		// condition; the first condition always opens the WHERE.
				            		String trfltrwhr = map.getOrDefault("trfltrwhr", ""); // OR or AND
				            		String trfltrby = map.getOrDefault("trfltrby", "");
				            		// The column must exist in the report's table, ignoring case,
				            		// and must not be the placeholder "SELECT". This keeps stale
				            		// or unselected columns out of the query.
				            		if (trfltrby != null && !trfltrby.isEmpty() && !("SELECT".equalsIgnoreCase(trfltrby)) && isTableColumn(tr, trfltrby)) {
				            			String trfltrnot = map.getOrDefault("trfltrnot", "FALSE"); // TRUE or FALSE
				            			boolean trfltrnotBol = false;
				            			if ("TRUE".equalsIgnoreCase(trfltrnot)) {
				            				trfltrnotBol = true;
				            			}
				            			String trfltrop = map.getOrDefault("trfltrop", ""); // EQ, CONTAINS, etc
				            			String trfltrval = map.getOrDefault("trfltrval", "");
				            			if (trfltrop != null && !trfltrop.isEmpty() && trfltrval != null) {
				            				// After a date range, the first basic entry is joined
				            				// with AND or OR, because hasWhere is already true.
				            				if (!hasWhere) {
						            			hasWhere = true;
						            			query.append(" WHERE ");
					            			} else {
						            			// An OR entry opens a parenthesis that is closed
						            			// once after the loop. A EQ x followed by OR B EQ y
						            			// gives "a = quoted x OR ( b = quoted y )", followed
						            			// by the closing parenthesis.
						            			if ("OR".equalsIgnoreCase(trfltrwhr.toUpperCase())){
						            				orFound = true;
						            				query.append(" OR ( ");
						            			} else {
						            				query.append(" AND ");
						            			}
					            			} 
				            				
				            				// NOT CONTAINS also matches NULL and empty values,
				            				// because NOT LIKE alone never matches NULL.
				            				if ("CONTAINS".equalsIgnoreCase(trfltrop)) {
				            					if (trfltrnotBol) {
				            						query.append(" (" + trfltrby.toLowerCase() + " is NULL OR " + trfltrby.toLowerCase() + " = '' OR " + trfltrby.toLowerCase() + " NOT LIKE " + quote("%" + trfltrval + "%") + ") ");
				            					} else {
				            						query.append(trfltrby.toLowerCase() + " LIKE " + quote("%" + trfltrval + "%"));
				            					}
				            				} else if ("EMPTY".equalsIgnoreCase(trfltrop)) {
				            					// EMPTY treats NULL and '' alike; its NOT form
				            					// requires a value that is neither.
				            					if (trfltrnotBol) {
				            						query.append(" (" + trfltrby.toLowerCase() + " is NOT NULL AND "+ trfltrby.toLowerCase() + " != '' ) ");
				            					} else {
				            						query.append(" (" + trfltrby.toLowerCase() + " is NULL OR "+ trfltrby.toLowerCase() + " = '' )");
				            					}
				            				} else if ("EQ".equalsIgnoreCase(trfltrop)) {
				            					// NOT EQ also includes NULL and empty values, for
				            					// the same reason as NOT CONTAINS.
				            					if (trfltrnotBol) {
				            						query.append(" (" + trfltrby.toLowerCase() + " is NULL OR " + trfltrby.toLowerCase() + " = '' OR " + trfltrby.toLowerCase() + " != " + quote(trfltrval) + ") ");
				            					} else {
				            						query.append(trfltrby.toLowerCase() + " = " + quote(trfltrval));
				            					}
				            				} else if ("GT".equalsIgnoreCase(trfltrop)) {
				            					// NOT GT and NOT LT become the complementary
				            					// comparisons, <= and >=, so NULL values are not
				            					// matched by either form.
				            					if (trfltrnotBol) {
				            						query.append(trfltrby.toLowerCase() + " <= " + quote(trfltrval));
				            					} else {
				            						query.append(trfltrby.toLowerCase() + " > " + quote(trfltrval));
				            					}
				            				} else if ("LT".equalsIgnoreCase(trfltrop)) {
				            					if (trfltrnotBol) {
				            						query.append(trfltrby.toLowerCase() + " >= " + quote(trfltrval));
				            					} else {
				            						query.append(trfltrby.toLowerCase() + " < " + quote(trfltrval));
				            					}
				            				}
				            			}
			            			}
				            	}
				            }
				            // Closes the parenthesis opened by the OR connector.
				            if (orFound) {
			        			query.append(" )");
			            	}
			            }
			            // Rows come newest first by BG_TIMESTAMP, so the limit keeps the most
			            // recent rows.
			            query.append(" ORDER BY BG_TIMESTAMP DESC");
			            // The tab's limit is appended as a number; the caller controls how many
			            // rows are read.
			            query.append(" limit "+tab.getLimit());
			            stmt = conn.prepareStatement(query.toString());
			            Log.debug(getClass(),"getTrackingReportsForTab() sql="+query.toString());
			            rs  = stmt.executeQuery();    
			            String name = "";
	         			String value = "";
	         			TrackingReportField trf = null;
	         			LocalDateTime dateTm = null;
	         			DateTimeFormatter formatter = null;
			        	while (rs.next()) {
			        		// Each row gets its own copy of the definition, so rows do not share
			        		// field values.
			        		TrackingReport rsTr = new TrackingReport(tr);
			        		ResultSetMetaData rsmd = rs.getMetaData();
			            	final int columnCount = rsmd.getColumnCount();
			            	for (int i = 1; i <= rsmd.getColumnCount(); i++) {
			        			name = rsmd.getColumnName(i);
			        			trf = rsTr.getFieldByName(name);
			        			if (trf.getField() == null) trf.setField(new Field());
			        			value = "";
			        			if ("BIGINT".equalsIgnoreCase(trf.getDataType())) {
			        				if ("BG_TRANS_ID".equalsIgnoreCase(trf.getFieldName()) || "ID".equalsIgnoreCase(trf.getFieldName())) {
			        					if (rs.getObject(i) == null) {
			        						value = null;
			        					} else {
			        						value = rs.getLong(i)+"";
			        					}
			        				} else {
			        					value = rs.getLong(i)+"";
			        				}
			        			} else if ("DATETIME".equalsIgnoreCase(trf.getDataType())) {
			        				dateTm = rs.getObject(i, LocalDateTime.class);
			        				if (dateTm != null) {
			        				    // create DateTimeFormatter with specific pattern
			        				    formatter = DateTimeFormatter.ofPattern((trf.getField().getPattern() != null ? trf.getField().getPattern() : "yyyy/MM/dd HH:mm:ss"));
			        				    value = formatter.format(dateTm)+"";
			        				}
			        			} else if ("INTEGER".equalsIgnoreCase(trf.getDataType())) {
			        				value = rs.getInt(i)+"";
			        			} else if ("TIMESTAMP".equalsIgnoreCase(trf.getDataType())) {
			        				value = rs.getTimestamp(i)+"";
			        			} else {
			        				value = rs.getString(i)+"";
			        			}
			        			trf.getField().setName(name);
			        			trf.getField().setValue(value);
			        		}
			        		// The tab's column customization is applied to each row's report
			        		// before it is added to the list.
			        		rsTr.applyCustomization(tab);
			        		trList.add(rsTr);
			        	}
			        } catch(SQLException sqlex) {
		        		Log.debug(getClass(),"getTrackingReports() error: " , sqlex);
		        	}
	            }
	        }
        } catch(Exception sqlEx) {
        	Log.exception(getClass(), sqlEx);
        } finally {
            closeDBObjects(rs, stmt, null);
        }
        return trList;
    }
    
    /**
     * Builds EDI summary lines for a tab's report, grouped by TRANS_TYPE and DIRECTION, over the
     * same date range and filters as getTrackingReportsForTab. Each line sums TRANS_COUNT,
     * ACK_COUNT and ACK_ACCPT_COUNT, counts rows as files, and derives rejects as transactions
     * minus accepted, never below zero. Errors on one group are logged and skip only that group.
     */
    public List<EDITrackingReportSummary> getTrackingReportSummaryForTab(TrackingReportTab tab) {
    	
    	// The empty list comes from Apache Commons Compress's Lists helper, not from Guava's Lists
    	// used elsewhere in this class.
    	List<EDITrackingReportSummary> trSummaryList = org.apache.commons.compress.utils.Lists.newArrayList();
        PreparedStatement stmt = null;
    	ResultSet rs = null;
        try {
        	
        	String accountName = tab.getAccountName();
        	String reportName = tab.getReportName();
        	
			if (accountName != null && !accountName.isEmpty() && reportName != null && !reportName.isEmpty()) {

	            final TrackingReport tempTr = new TrackingReport(reportName);
	            tempTr.setAccountName(accountName);
	            TrackingReport tr = getTrackingReportByName(tempTr, accountName, reportName);
	            if (tr != null) {
			        try (Connection conn  = DBPool.getConnection()) {
			            // The count columns are varchar in the EDI table, so they are cast to
			            // UNSIGNED before SUM; COUNT(*) gives the number of rows, stored as the
			            // file count.
			            StringBuilder query = new StringBuilder("Select TRANS_TYPE, DIRECTION, SUM(CAST(TRANS_COUNT AS UNSIGNED)), SUM(CAST(ACK_COUNT AS UNSIGNED)), SUM(CAST(ACK_ACCPT_COUNT AS UNSIGNED)), COUNT(*) from " + tr.getTableName() + " ");
			            
			            // append start date and end date
			            Date startDate = tab.getStartDate();
			            Date endDate = tab.getEndDate();
			            
			            boolean hasWhere = false;
			            if (startDate != null && endDate != null) {
			            	hasWhere = true;
			            	BridgegatePersister bp = BridgegatePersister.getInstance();
			            	bp.addDate(query, startDate, false, " WHERE BG_TIMESTAMP >= ", " 00:00:00 ");
			            	bp.addDate(query, endDate, false, " AND BG_TIMESTAMP < ", " 23:59:59 ");
			            } else if (startDate != null) {
			            	hasWhere = true;
			            	BridgegatePersister bp = BridgegatePersister.getInstance();
			            	bp.addDate(query, startDate, false, " WHERE BG_TIMESTAMP >= ", " 00:00:00 ");
			            }
			            
			            // The same filter rules as getTrackingReportsForTab apply here, so a tab's
			            // listing and its summary cover the same rows.
			            if (tab.getAdvFilterStr() != null && !tab.getAdvFilterStr().isEmpty() && tab.isAdvanced()) {
			            	if (!hasWhere) {
			            		hasWhere = true;
			            		query.append(" WHERE ");	
			            	} else {
			            		query.append(" AND ");		
			            	}
			            	query.append(tab.getAdvFilterStr()).append(" ");
			            } else if (tab.getBasicFilterText() != null && !tab.getBasicFilterText().isEmpty()) {
			            	TreeMap<String, Map<String,String>> treeMap = TrackingReportTab.untokenize(tab.getBasicFilterText());
				            boolean orFound = false;
				            for (String keyIdx : treeMap.keySet()) {
				            	Map<String,String> map = treeMap.get(keyIdx);
				            	if (map != null && !map.isEmpty()) {
				            		String trfltrwhr = map.getOrDefault("trfltrwhr", ""); // OR or AND
				            		String trfltrby = map.getOrDefault("trfltrby", "");
				            		if (trfltrby != null && !trfltrby.isEmpty() && !("SELECT".equalsIgnoreCase(trfltrby)) && isTableColumn(tr, trfltrby)) {
				            			String trfltrnot = map.getOrDefault("trfltrnot", "FALSE"); // TRUE or FALSE
				            			boolean trfltrnotBol = false;
				            			if ("TRUE".equalsIgnoreCase(trfltrnot)) {
				            				trfltrnotBol = true;
				            			}
				            			String trfltrop = map.getOrDefault("trfltrop", ""); // EQ, CONTAINS, etc
				            			String trfltrval = map.getOrDefault("trfltrval", "");
				            			if (trfltrop != null && !trfltrop.isEmpty() && trfltrval != null) {
				            				if (!hasWhere) {
						            			hasWhere = true;
						            			query.append(" WHERE ");
					            			} else {
						            			if ("OR".equalsIgnoreCase(trfltrwhr.toUpperCase())){
						            				orFound = true;
						            				query.append(" OR ( ");
						            			} else {
						            				query.append(" AND ");
						            			}
					            			} 
				            				
				            				if ("CONTAINS".equalsIgnoreCase(trfltrop)) {
				            					if (trfltrnotBol) {
				            						query.append(" (" + trfltrby.toLowerCase() + " is NULL OR " + trfltrby.toLowerCase() + " = '' OR " + trfltrby.toLowerCase() + " NOT LIKE " + quote("%" + trfltrval + "%") + ") ");
				            					} else {
				            						query.append(trfltrby.toLowerCase() + " LIKE " + quote("%" + trfltrval + "%"));
				            					}
				            				} else if ("EMPTY".equalsIgnoreCase(trfltrop)) {
				            					if (trfltrnotBol) {
				            						query.append(" (" + trfltrby.toLowerCase() + " is NOT NULL AND "+ trfltrby.toLowerCase() + " != '' ) ");
				            					} else {
				            						query.append(" (" + trfltrby.toLowerCase() + " is NULL OR "+ trfltrby.toLowerCase() + " = '' )");
				            					}
				            				} else if ("EQ".equalsIgnoreCase(trfltrop)) {
				            					if (trfltrnotBol) {
				            						query.append(" (" + trfltrby.toLowerCase() + " is NULL OR " + trfltrby.toLowerCase() + " = '' OR " + trfltrby.toLowerCase() + " != " + quote(trfltrval) + ") ");
				            					} else {
				            						query.append(trfltrby.toLowerCase() + " = " + quote(trfltrval));
				            					}
				            				} else if ("GT".equalsIgnoreCase(trfltrop)) {
				            					if (trfltrnotBol) {
				            						query.append(trfltrby.toLowerCase() + " <= " + quote(trfltrval));
				            					} else {
				            						query.append(trfltrby.toLowerCase() + " > " + quote(trfltrval));
				            					}
				            				} else if ("LT".equalsIgnoreCase(trfltrop)) {
				            					if (trfltrnotBol) {
				            						query.append(trfltrby.toLowerCase() + " >= " + quote(trfltrval));
				            					} else {
				            						query.append(trfltrby.toLowerCase() + " < " + quote(trfltrval));
				            					}
				            				}
				            			}
			            			}
				            	}
				            }
				            if (orFound) {
			        			query.append(" )");
			            	}
			            }
			            // Grouping follows the first two selected columns, so each summary line is
			            // one transaction type and direction pair.
			            query.append(" group by TRANS_TYPE, DIRECTION");
			            stmt = conn.prepareStatement(query.toString());
			            Log.debug(getClass(),"getTrackingReportSummaryForTab() sql="+query.toString());
			            rs  = stmt.executeQuery(); 
			            EDITrackingReportSummary trSum = null;
			            String transType = "";
	         			String direction = "";
	         			int transCount = 0;
	         			int ackCount = 0;
	         			int ackAccptCount = 0;
	         			int rowCount = 0;
	         			
			        	while (rs.next()) {
			        		try {
			        			trSum = new EDITrackingReportSummary();
			        			// A NULL group key becomes the text "null", because a null String
			        			// is concatenated with "".
			        			transType = rs.getString(1)+"";
			        			direction = rs.getString(2)+"";
			        			// A NULL SUM reads as 0 through getInt, and getIntChecked also
			        			// turns a negative value into 0.
			        			transCount = getIntChecked(rs.getInt(3));
			        			ackCount = getIntChecked(rs.getInt(4));
			        			ackAccptCount = getIntChecked(rs.getInt(5));
			        			rowCount = getIntChecked(rs.getInt(6));
			        			try {
				        			if (Log.isDebug(getClass())) {
					        			Log.debug(getClass(),"EDITrackingReportSummary -  transType=" + transType + " direction="+direction+
					        					" transCount="+transCount+" ackCount="+ackCount+" ackAccptCount="+ackAccptCount+" rowCount="+rowCount +
					        					" rowCount="+(transCount-ackAccptCount));	
				        			}
			        			} catch (Exception e) {
			        				
			        			}
			        			trSum.setTransType(transType);
			        			trSum.setDirection(direction);
			        			trSum.setTransCount(transCount);
			        			trSum.setFileCount(rowCount);
			        			trSum.setAckCount(ackCount);
			        			trSum.setAckAccptCount(ackAccptCount);
			        			// Rejects are the transactions that were not accepted: 10 sent and
			        			// 7 accepted gives 3, while 5 sent and 8 accepted gives -3, which
			        			// is clamped to 0.
			        			trSum.setAckReject(getIntChecked(transCount-ackAccptCount));
			        			
			        			trSummaryList.add(trSum);
			        		} catch(Exception ex) {
			        			Log.exception(getClass(), ex);
			        		}
			        	}
			        } catch(SQLException sqlex) {
		        		Log.debug(getClass(),"getTrackingReportSummaryForTab() error: " , sqlex);
		        	}
	            }
	        }
        } catch(Exception sqlEx) {
        	Log.exception(getClass(), sqlEx);
        } finally {
            closeDBObjects(rs, stmt, null);
        }
        return trSummaryList;
    }
    
    /**
     * Returns the input when it is positive and 0 otherwise, so -3 becomes 0 and 4 stays 4.
     */
    private int getIntChecked(int inVal) {
    	
    	int retVal = 0;
    	try {
    		if (inVal > 0) retVal = inVal;
    	} catch(Exception sqlEx) {
        	Log.exception(getClass(), sqlEx);
        }
    	return retVal;
    }
    
    /**
     * Reads the table's columns again on every call and matches the name ignoring case; a table
     * with no column list gives false.
     */
    private boolean isTableColumn(TrackingReport tr, String columnName) {
    	DBColumn[] columns = getBGSQL().getColumns(tr.getTableName());
    	if (columns != null) {
    		for (DBColumn column : columns) {
    			if (column != null && columnName.equalsIgnoreCase(column.getName())) return true;
    		}
    	}
    	return false;
    }
    
    /**
     * Looks a tab up by id when it has one, otherwise by name, account and user id; a null tab, or
     * one without enough keys, gives false. A user id that is not an int throws inside the try and
     * also gives false.
     */
    private boolean trackingReportTabExists( TrackingReportTab trt ) {
    	
		boolean exists = false;
        try {
        	String sql = null; 
        	// Either an id, or all three of account, user id and name, must be present; otherwise
        	// no query is built and the tab is treated as new.
        	if (trt != null && (trt.getId() != null || (trt.getAccountName() != null && trt.getUserId() != null && trt.getName() != null))) {
        		if (trt.getId() != null) {
        			sql = "SELECT * FROM "+TR_TAB_TABLE+"  WHERE id=? LIMIT 1"; 
        		} else {
        			sql = "SELECT * FROM "+TR_TAB_TABLE+"  WHERE name=? AND account_name=? AND user_id=? LIMIT 1"; 
        		}
        	}
        	if (sql != null) {
	            try (Connection conn  = DBPool.getConnection();
	                PreparedStatement pstmt = conn.prepareStatement(sql)) {
	            	if (trt.getId() != null) {
	            		pstmt.setString(1, trt.getId());
	            	} else {
		                pstmt.setString(1, trt.getName());
		                pstmt.setString(2, trt.getAccountName());
	                	// USER_ID is bound as an int, so the string user id must parse.
	                	pstmt.setInt(3, Integer.parseInt(trt.getUserId()));
	                	
	            	}
	                try (ResultSet rs = pstmt.executeQuery()) {
	                    if (rs.next()) {
	                    	exists = true;
	                    }
	                }
	            }
        	}
        } catch (Exception ex) {
			Log.debug(getClass()," trackingReportTabExists() error checking if Tracking Report Tab exists.",ex);
        }
		return exists;
    }
    
    /**
     * Updates the tab when a stored row is found by id or by name, account and user; otherwise a
     * new row is inserted.
     */
    public void saveTrackingReportTab(TrackingReportTab trt) throws BridgeGateException {
    	if (trackingReportTabExists(trt)) {
    		updateTrackingReportTab(trt);
    	} else {
    		createTrackingReportTab(trt);
    	}
    }

    /**
     * Only a tab with an id can be deleted; errors are logged at debug and never thrown.
     */
    public void deleteTrackingReportTab(TrackingReportTab trt) throws BridgeGateException {
    	
        try {
        	if (trt != null && trt.getId() != null) {
        		String sql = "DELETE FROM " + TR_TAB_TABLE + " WHERE ID=? ";
                try (Connection conn  = DBPool.getConnection();
                		PreparedStatement pstmt = conn.prepareStatement(sql);
                		) {
                    pstmt.setString(1, trt.getId());
                    pstmt.execute();
                } catch (SQLException sqlex) {
        			Log.debug(getClass(),"deleteTrackingReportTab() error deleting TrackingReportTab 1.",sqlex);
                } 
            }
        } catch (Exception ex) {
        	Log.debug(getClass(),"deleteTrackingReportTab() error deleting TrackingReportTab 2.",ex);
        }
    }
    
    /**
     * Loads one tab for an account and user, by id when the tab passed in has one and by name
     * otherwise. The account must resolve to a numeric id, or null is returned. Stored dates are
     * formatted as "yyyy/MM/dd HH:mm:ss", or "" when missing, and the column customization is
     * reconciled with the report's current fields. On the way out, the tab's type is set from its
     * report, or "OTHER" when the report is unknown.
     */
    public TrackingReportTab getTrackingReportTab(TrackingReportTab trkRptTab, String accountName, String name, int userId) {
    	
        TrackingReportTab retVal = null;
        try {
        	final List<TrackingReport> trList = Lists.newArrayList();
            try {
                Map<String, TrackingReport> trackingReportMap = Maps.newHashMap();
                final ArrayList<String> tables = getLowerCaseTableNames();
                AdminPersister ap = AdminPersister.getInstance();
                // A non-numeric account id throws here and the outer catch returns null before any
                // query runs.
                Integer.parseInt(ap.getAccountIdForAccountName(accountName)); // throws number format exception if not valid
                if (accountName != null && !accountName.isEmpty()) {
                	String sql = "SELECT ID, USER_ID, ACCOUNT_NAME, NAME, REPORT_NAME, TABLE_NAME, REFRESH_RATE, QTY, START_DT, END_DT, IS_ADV, ADV_WHERE, BASIC_FILTER, BG_TIMESTAMP, RETAIN, SORTBY, PAGESIZE, CUSTOMIZATION  FROM "+TR_TAB_TABLE+ " where ACCOUNT_NAME=? and USER_ID=? and NAME=? ORDER BY BG_TIMESTAMP DESC";
                	// With an id, the query selects by ID within the account and user, so a
                	// renamed tab is still found.
                	if (trkRptTab != null && trkRptTab.getId() != null) {
                		sql = "SELECT ID, USER_ID, ACCOUNT_NAME, NAME, REPORT_NAME, TABLE_NAME, REFRESH_RATE, QTY, START_DT, END_DT, IS_ADV, ADV_WHERE, BASIC_FILTER, BG_TIMESTAMP, RETAIN, SORTBY, PAGESIZE, CUSTOMIZATION  FROM "+TR_TAB_TABLE+ " where ACCOUNT_NAME=? and USER_ID=? and ID=? ORDER BY BG_TIMESTAMP DESC";	
                	}
    	            try (Connection conn = DBPool.getConnection();
    	                 PreparedStatement pstmt = conn.prepareStatement(sql)) {
    	                pstmt.setString(1, accountName);
    	                pstmt.setInt(2, userId);
    	                if (trkRptTab != null && trkRptTab.getId() != null) {
    	                	// The tab id is bound as an int and must parse; the name form binds a
    	                	// string.
    	                	pstmt.setInt(3, Integer.parseInt(trkRptTab.getId()));
    	                } else {
    	                	pstmt.setString(3, name);
    	                }
    	                try (ResultSet rs = pstmt.executeQuery()) {
    	                    // Each matching row builds a tab, and retVal keeps the last one built.
    	                    while (rs.next()) { 
    	                    	String id = rs.getString(1);
    	                    	String userIdStr = rs.getString(2);
    	                    	String dbAccountName = rs.getString(3);
    	                    	String dbAccountId = "";
    	                    	if (dbAccountName != null && !dbAccountName.isEmpty()) {
    	                    		Account accnt = ap.getAccountByName(dbAccountName);
    	                    		dbAccountId = (accnt != null ? accnt.getAccountId(): "");
    	                    	}
    	                		String dbName = rs.getString(4);
    	                		String reportName = rs.getString(5);
    	                		String tableName = rs.getString(6);
    	                		String refreshRate = rs.getString(7);
    	                		int qty = rs.getInt(8);
    	                		LocalDateTime startDateTm = rs.getObject(9, LocalDateTime.class);
    	                		LocalDateTime endDateTm = rs.getObject(10, LocalDateTime.class);
    	                		boolean isAdvanced = rs.getBoolean(11);
    	                		String advFilterStr = rs.getString(12);
    	                		String basicFilter = rs.getString(13);
    	                		String bgTimestamp = rs.getTimestamp(14)+"";
    	                		boolean retain = rs.getBoolean(15);
    	                		String sortby = rs.getString(16);
    	                		int pageSize = rs.getInt(17);
    	                		String customization = rs.getString(18);
    	            			
    	            			TrackingReportTab trTab = new TrackingReportTab();
    	            			trTab.setId(id);
    	            			trTab.setUserId(userIdStr);
    	            			trTab.setAccountId(dbAccountId);
    	            			trTab.setAccountName(dbAccountName);
    	            			trTab.setName(dbName);
    	            			trTab.setReportName(reportName);
    	            			trTab.setTableName(tableName);
    	            			trTab.setRefreshRate(refreshRate);
    	            			
    	            			trTab.setLimit(qty);
    	            			
    	            			String value = "";
	             				// The same variable holds both dates; start is set here only when
	             				// present, and "" remains otherwise.
	             				if (startDateTm != null) {
	     	        				    // create DateTimeFormatter with specific pattern
	     	        				    DateTimeFormatter formatter =
	     	        				        DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
	     	        				    value = formatter.format(startDateTm)+"";
	     	        			}
	
	                     		trTab.setStartDateStr(value);
	                     		
	                     		if (endDateTm != null) {
	     	        				    // create DateTimeFormatter with specific pattern
	     	        				    DateTimeFormatter formatter =
	     	        				        DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
	     	        				    value = formatter.format(endDateTm)+"";
	     	        			} else {
	     	        				// Reset explicitly, because value may still hold the formatted
	     	        				// start date.
	     	        				value = "";
	     	        			}
	
	                     		trTab.setEndDateStr(value);
    	            			trTab.setAdvanced(isAdvanced);
    	            			trTab.setAdvFilterStr(advFilterStr);
    	            			trTab.setBasicFilterText(basicFilter);
    	            			trTab.setBgTimestamp(bgTimestamp);
    	            			trTab.setRetainValues(retain);
    	            			trTab.setSortby(sortby);
    	            			trTab.setPageSize(pageSize);
    	            			trTab.setCustomization(customization);
    	            			
    	            			// Reconciles the stored customization with the report's current
    	            			// fields before the tab is handed back.
    	            			trTab = syncTabCustomization(trTab);
    		        			retVal = trTab;
    		        			
    		            	}
    	                }
    	            } catch (Exception e) {
    	                new BridgeGateException("Error retrieving Tracking Reports", e);
    	                Log.error(getClass(), e);
    	            }
    			}
            } catch (Exception ex) {
                Log.exception(getClass(), ex);
            }
        } catch (Exception e) {
            new BridgeGateException("Error retrieving Tracking Reports", e);
            Log.error(getClass(), e);
        } finally {
        	try {
        		// Runs in finally, so the type is also set on a tab that was built before a later
        		// error.
        		if (retVal != null) {
            		retVal.setType(getTabReportType(retVal));
            	}
        	} catch(Exception e) {
        		Log.error(getClass(), e);
        	}
        }
        return retVal;
    }
    
    /**
     * Defaults to "OTHER" and is replaced by the report's type only when the tab's account and
     * report names both resolve to a stored report.
     */
    public String getTabReportType(TrackingReportTab trTab) {
    	String type  = "OTHER";
    	try {
            if (trTab != null) {
	        	String accountName = trTab.getAccountName();
	        	String reportName = trTab.getReportName();
	        	
				if (accountName != null && !accountName.isEmpty() && reportName != null && !reportName.isEmpty()) {
		            final TrackingReport tempTr = new TrackingReport(reportName);
		            tempTr.setAccountName(accountName);
		            TrackingReport tr = getTrackingReportByName(tempTr, accountName, reportName);
		            if (tr != null) {
		            	type = tr.getType();
		            }
				}
            }
        } catch (Exception e) {
        	Log.error(getClass(), e);
        }
    	return type;
    }
    
    /**
     * Lists all of a user's tabs for one account, newest first by BG_TIMESTAMP. Each tab is built
     * like in getTrackingReportTab, with formatted dates, type and reconciled customization. Every
     * tab causes its own report lookups, for the type and again in syncTabCustomization.
     */
    public List<TrackingReportTab> getTrackingReportTabsForUser(String accountName, int userId) {
    	
        List<TrackingReportTab> retVal = Lists.newArrayList();
        try {
        	AdminPersister ap = AdminPersister.getInstance();
            if (accountName != null && !accountName.isEmpty()) {
            	String sql = "SELECT ID, USER_ID, ACCOUNT_NAME, NAME, REPORT_NAME, TABLE_NAME, REFRESH_RATE, QTY, START_DT, END_DT, IS_ADV, ADV_WHERE, BASIC_FILTER, BG_TIMESTAMP, RETAIN, SORTBY, PAGESIZE, CUSTOMIZATION  FROM "+TR_TAB_TABLE+ " where ACCOUNT_NAME=? and USER_ID=? ORDER BY BG_TIMESTAMP DESC";
	            try (Connection conn = DBPool.getConnection();
	                 PreparedStatement pstmt = conn.prepareStatement(sql)) {
	                pstmt.setString(1, accountName);
	                pstmt.setInt(2, userId);
	                // Rows are added in query order, so the list keeps the newest-first ordering.
	                try (ResultSet rs = pstmt.executeQuery()) {
	                    while (rs.next()) { 
	                    	String id = rs.getString(1);
	                    	String userIdStr = rs.getString(2);
	                    	String dbAccountName = rs.getString(3);
	                    	String dbAccountId = "";
	                    	if (dbAccountName != null && !dbAccountName.isEmpty()) {
	                    		Account accnt = ap.getAccountByName(dbAccountName);
	                    		dbAccountId = (accnt != null ? accnt.getAccountId() : "");
	                    	}
	                		String dbName = rs.getString(4);
	                		String reportName = rs.getString(5);
	                		String tableName = rs.getString(6);
	                		String refreshRate = rs.getString(7);
	                		int qty = rs.getInt(8);
	                		LocalDateTime startDateTm = rs.getObject(9, LocalDateTime.class);
	                		LocalDateTime endDateTm = rs.getObject(10, LocalDateTime.class);
	                		boolean isAdvanced = rs.getBoolean(11);
	                		String advFilterStr = rs.getString(12);
	                		String basicFilter = rs.getString(13);
	                		String bgTimestamp = rs.getTimestamp(14)+"";
	                		boolean retain = rs.getBoolean(15);
	                		String sortby = rs.getString(16);
	                		int pageSize = rs.getInt(17);
	                		String customization = rs.getString(18);
	                		
		        			TrackingReportTab trTab = new TrackingReportTab();
	            			trTab.setId(id);
	            			trTab.setUserId(userIdStr);
	            			trTab.setAccountId(dbAccountId);
	            			trTab.setAccountName(dbAccountName);
	            			trTab.setName(dbName);
	            			trTab.setReportName(reportName);
	            			trTab.setTableName(tableName);
	            			trTab.setRefreshRate(refreshRate);
	            			trTab.setReportName(reportName);
	            			trTab.getSelectedTrackingReport();
	            			trTab.setLimit(qty);
	            			
	            			String value = "";
             				if (startDateTm != null) {
     	        				    // create DateTimeFormatter with specific pattern
     	        				    DateTimeFormatter formatter =
     	        				        DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
     	        				    value = formatter.format(startDateTm)+"";
     	        			}

                     		trTab.setStartDateStr(value);
                     		
                     		if (endDateTm != null) {
     	        				    // create DateTimeFormatter with specific pattern
     	        				    DateTimeFormatter formatter =
     	        				        DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
     	        				    value = formatter.format(endDateTm)+"";
     	        			} else {
     	        				value = "";
     	        			}
                     		
                     		trTab.setEndDateStr(value);
	            			trTab.setAdvanced(isAdvanced);
	            			trTab.setAdvFilterStr(advFilterStr);
	            			trTab.setBasicFilterText(basicFilter);
	            			trTab.setBgTimestamp(bgTimestamp);
	            			trTab.setRetainValues(retain);
	            			trTab.setSortby(sortby);
	            			try {
	                    		// A failure to resolve the type is logged and leaves the tab in
	                    		// the list.
	                    		if (trTab != null) {
	                        		trTab.setType(getTabReportType(trTab));
	                        	}
	                    	} catch(Exception e) {
	                    		Log.error(getClass(), e);
	                    	}
	            			trTab.setPageSize(pageSize);
	            			trTab.setCustomization(customization);
	            			
	            			// Customization is reconciled after the stored text is set, so columns
	            			// added to or removed from the report since then are reflected.
	            			trTab = syncTabCustomization(trTab);
	            			
	            			retVal.add(trTab);
	                    }
	                }
	            } catch (Exception e) {
	                new BridgeGateException("Error retrieving Tracking Reports", e);
	                Log.error(getClass(), e);
	            }
			}
        } catch (Exception ex) {
        	Log.exception(getClass(), ex);
        }
        return retVal;
    }

    /**
     * The user id must parse as an int. If a stored tab is found by id or name, it is rewritten
     * with the new values; otherwise a new tab is inserted.
     */
    private void updateTrackingReportTab(TrackingReportTab trt) {
    	
        if (trt != null) {
        	// The lookup goes by the tab's id when it has one, so the update below targets that
        	// stored row.
        	TrackingReportTab oldTab = getTrackingReportTab(trt, trt.getAccountName(), trt.getName(), Integer.parseInt(trt.getUserId()));
        	if (oldTab != null) {
            	this.saveUpdatedTrackingReportTab(oldTab, trt);
            } else {
            	createTrackingReportTab(trt);
            }
        }
    }
    
    /**
     * Rewrites every column of the tab row identified by the updated tab's id, using SQL literals
     * built in the statement text. The table name is regenerated from the report and account names
     * and stored on the tab too. SQL errors from running the statement are only logged; errors
     * while building it become a BridgeGateException.
     */
    private void saveUpdatedTrackingReportTab(TrackingReportTab oldTab, TrackingReportTab updatedTab) throws BridgeGateException {
    	
        if (updatedTab != null) {
        	
            try {
            	StringBuilder sqlSB = new StringBuilder("UPDATE " + TR_TAB_TABLE + "  SET ");
            	// USER_ID is written unquoted, so it must be numeric text.
            	sqlSB.append(" USER_ID = "+updatedTab.getUserId());
            	
            	// A null Java value concatenated into the statement gives the text null, which SQL
            	// reads as NULL; the same rule applies to each optional column below.
            	String accountName = (updatedTab.getAccountName() != null ? quote(updatedTab.getAccountName()) : null);
                sqlSB.append(", ACCOUNT_NAME = "+accountName);
                
                String name = (updatedTab.getName() != null ? quote(updatedTab.getName()) : null);
                sqlSB.append(", NAME = "+name);
                
                String reportName = (updatedTab.getReportName() != null ? quote(updatedTab.getReportName()) : null);
                sqlSB.append(", REPORT_NAME = "+reportName);
                
                String tableName = null;
                // The table name is set only when both names are known; otherwise TABLE_NAME is
                // written as NULL.
                if (updatedTab.getReportName() != null && updatedTab.getAccountName() != null) {
	            	TrackingReport tr = new TrackingReport(updatedTab.getReportName());
	            	tr.setAccountName(updatedTab.getAccountName());
	            	tableName = TrackingReport.generateTableName(tr);
	            	updatedTab.setTableName(tableName);
                }
                sqlSB.append(", TABLE_NAME = "+(tableName != null ? quote(tableName) : tableName));
                
                String refreshRate = (updatedTab.getRefreshRate() != null ? quote(updatedTab.getRefreshRate()) : null);
                sqlSB.append(", REFRESH_RATE = "+refreshRate);
                
                sqlSB.append(", QTY = "+updatedTab.getLimit());
                
                
                // Dates are stored only when the tab keeps its values; otherwise both are cleared,
                // so the view opens without a saved range.
                if (updatedTab.isRetainValues()) {
                	
                	String startDateStr = (updatedTab.getStartDateStr() != null ? quote(updatedTab.getStartDateStr()) : null);
                    sqlSB.append(", START_DT = " + startDateStr);
                    
                    
                    String endDateStr = (updatedTab.getEndDateStr() != null ? quote(updatedTab.getEndDateStr()) : null);
                    sqlSB.append(", END_DT = " + endDateStr);
                    
                } else {
                
                	sqlSB.append(", START_DT = null");
                    sqlSB.append(", END_DT = null");
                   
                }
          
                sqlSB.append(", IS_ADV = "+updatedTab.isAdvanced());
                
                
                String advFilterStr = (updatedTab.getAdvFilterStr() != null ? quote(updatedTab.getAdvFilterStr()) : null);
                sqlSB.append(", ADV_WHERE = " + advFilterStr);
                
                String basicFilterText = (updatedTab.getBasicFilterText() != null ?  quote(updatedTab.getBasicFilterText()) : null);
                sqlSB.append(", BASIC_FILTER = " + basicFilterText);
                
                sqlSB.append(", RETAIN = "+updatedTab.isRetainValues());
                
                sqlSB.append(", SORTBY = "+updatedTab.getSortby());
                
                sqlSB.append(", PAGESIZE = "+updatedTab.getPageSize());
                
                String customization = (updatedTab.getCustomization() != null ? quote(updatedTab.getCustomization()) : null);
                sqlSB.append(", CUSTOMIZATION = "+customization);
                
                // The row is chosen by the updated tab's id, not by the name fields, so every
                // column, name included, may change.
                sqlSB.append(" WHERE ID = "+updatedTab.getId());
                
                if (sqlSB != null) {
    	            Log.debug(getClass(), sqlSB.toString());
    	            try (Connection conn = DBPool.getConnection();
    	         		PreparedStatement stmt2 = conn.prepareStatement(sqlSB.toString());
    	            ){
    	                stmt2.executeUpdate();
    		         } catch (SQLException sqle) {
    		        	 // The error is logged under SchemaMigratorUtil's logger, not this
    		        	 // class's.
    		        	 Log.error(SchemaMigratorUtil.class, "saveUpdatedTrackingReportTab() error= " + sqle.getMessage(), sqle);
    		         }
                }
               
            } catch (Exception e) {
	
                Log.exception(getClass(), e);
                throw new BridgeGateException("Error saving report Tab " + updatedTab, e);
            }
        }
    }
    
	/**
	 * Inserts a new tab row; it needs an account name, a name and a user id, and otherwise only
	 * logs at debug. Optional values are written as SQL NULL when missing, and the table name is
	 * generated from the report and account names and also stored on the tab. SORTBY is not part
	 * of the insert. Errors are logged or printed, never thrown.
	 */
	private void createTrackingReportTab(TrackingReportTab trt) throws BridgeGateException {
		
		// The user id is checked only for null here; it is written unquoted below, so it must be
		// numeric text.
		if (trt != null && trt.getAccountName() != null && trt.getName() != null && trt.getUserId() != null) {
        try (Connection conn  = DBPool.getConnection();){
        	try {
		        BridgegatePersister bridgegatePersister = BridgegatePersister.getInstance();
		        StringBuilder sqlSB = null;
		        sqlSB = new StringBuilder("INSERT INTO " + TR_TAB_TABLE + " (USER_ID, ACCOUNT_NAME, NAME, REPORT_NAME, TABLE_NAME, REFRESH_RATE, QTY, START_DT, END_DT, IS_ADV, ADV_WHERE, BASIC_FILTER, RETAIN, PAGESIZE, CUSTOMIZATION) values (");
		        sqlSB.append(trt.getUserId()).append(", ");
		        sqlSB.append(bridgegatePersister.quote(trt.getAccountName())).append(", ");
		        sqlSB.append(bridgegatePersister.quote(trt.getName())).append(", ");
		    	String reportName = (trt.getReportName() != null ? bridgegatePersister.quote(trt.getReportName()) : null);
		        sqlSB.append(reportName).append(", ");
		        String tableName = null;
		        if (trt.getReportName() != null && trt.getAccountName() != null) {
		        	TrackingReport tr = new TrackingReport(trt.getReportName());
		        	tr.setAccountName(trt.getAccountName());
		        	tableName = TrackingReport.generateTableName(tr);
		        	trt.setTableName(tableName);
		        }
		        sqlSB.append( tableName != null ? bridgegatePersister.quote(tableName) : tableName).append(", ");
		        String refreshRate = (trt.getRefreshRate() != null ? bridgegatePersister.quote(trt.getRefreshRate()) : null);
		        sqlSB.append(refreshRate).append(", ");
		        sqlSB.append(trt.getLimit()).append(", ");
		        // As in the update path, dates are stored only when the tab keeps its values.
		        String startDateStr = (trt.getStartDateStr() != null && trt.isRetainValues() ? bridgegatePersister.quote(trt.getStartDateStr()) : null);
		        String endDateStr = (trt.getEndDateStr() != null && trt.isRetainValues() ? bridgegatePersister.quote(trt.getEndDateStr()) : null);
		        sqlSB.append(startDateStr).append(", ");
		        sqlSB.append(endDateStr).append(", ");
		        // Booleans are appended as true or false, which MySQL reads as 1 or 0.
		        sqlSB.append(trt.isAdvanced()).append(", ");
		        String advFilterStr = (trt.getAdvFilterStr() != null ? bridgegatePersister.quote(trt.getAdvFilterStr()) : null);
		        sqlSB.append(advFilterStr).append(", ");
		        String basicFilterText = (trt.getBasicFilterText() != null ? bridgegatePersister.quote(trt.getBasicFilterText()) : null);
		        sqlSB.append(basicFilterText).append(", ");
		        sqlSB.append(trt.isRetainValues()).append(", ");
		        sqlSB.append(trt.getPageSize()).append(", ");
		        String customization = (trt.getCustomization() != null ? quote(trt.getCustomization()) : null);
		        sqlSB.append(customization).append(")");
		        
		        if (sqlSB != null) {
		            Log.debug(getClass(), sqlSB.toString());
		            try (PreparedStatement stmt2 = conn.prepareStatement(sqlSB.toString());) {
		                stmt2.executeUpdate();
                        
			         } catch (SQLException sqle) {
			        	 Log.error(SchemaMigratorUtil.class, "createTrackingReportTab() error= " + sqle.getMessage(), sqle);
			         }
		        } 
        	} catch (Exception e) {
        		// A failure while building the statement triggers a rollback; the statement's own
        		// SQL errors are logged in the inner catch instead.
        		conn.rollback();
    		}
        } catch (Exception e) {
		    e.printStackTrace();
		}
		} else {
			Log.debug(getClass(), "createTrackingReportTab() unable to create TrackingReportTab trt=" + trt);
		}
	}
    
    /**
     * Records a user event for a report change. The event text is the localized message for
     * logType, filled in order with the user's name, the part of userName after "@", the
     * URL-decoded report name and the account name. Any failure, such as an unknown user or a null
     * report name, is logged and the change itself is unaffected.
     */
    private void logUserEvent(String userName, String accountId, String eventType, String logType, String trackingReportName, String accountName) {
		UserEvent userEvent = new UserEvent();
		try {
			// URL decoding turns "%20" and "+" into spaces, so names received in encoded form read
			// normally in the event text.
			final String trName = URLDecoder.decode(trackingReportName, "UTF-8");
			userEvent.setAccountId(accountId);
			// "ops@north" gives the user lookup key "ops" and the second placeholder "north"; a
			// name without "@" gives only the lookup key.
			String userNameComps[] = userName.split("@");
		    // The user is looked up by the part before "@"; an unknown user leads to an exception
		    // at the next line, which the catch logs.
		    final User user= AdminPersister.getInstance().getUserByUserName(userNameComps[0]);
			userEvent.setUserId(user.getId());
			userEvent.setType(eventType);
			// The message is localized for the current request's locale through Spring's
			// LocaleContextHolder.
			DynamicText dt = new DynamicText(LocalizedText.getLocalizedString(logType, LocaleContextHolder.getLocale())); 
			// The placeholders are filled in this order, so the localized message must use the
			// same order.
			dt.setNextPlaceHolder((user != null ? user.getUserName() : "UNKNOWN"));
			// The part after "@" fills the second placeholder, or "UNKNOWN" when there is none.
			dt.setNextPlaceHolder((userNameComps != null && userNameComps.length > 1 ? userNameComps[1] : "UNKNOWN"));
			dt.setNextPlaceHolder(trName);
			dt.setNextPlaceHolder(accountName);
			
			userEvent.setDescription(dt.getText());
			UserEventPersister.logEvent(userEvent);
		} catch (Exception e) {
			Log.error(getClass(), "Error logging Event for Tracking Report", e);
		}
	}
    
    /**
     * Keeps a tab's column layout in step with its report. Fields missing from the layout are
     * added as shown, with their EDI sort order or 999. Layout entries for fields no longer in the
     * report are dropped. The result is written back as "name~~show~~order" entries joined by
     * "~~~". For fields A, with sort order 1, and B, with none, the text would hold "A~~true~~1"
     * and "B~~true~~999". An empty layout or an unknown report leaves the tab's customization
     * unchanged.
     */
    public TrackingReportTab syncTabCustomization(TrackingReportTab trTab) {
    	try {
    		if (trTab != null) {
	        	String accountName = trTab.getAccountName();
	        	String reportName = trTab.getReportName();
	        	
				if (accountName != null && !accountName.isEmpty() && reportName != null && !reportName.isEmpty()) {
		            final TrackingReport tempTr = new TrackingReport(reportName);
		            tempTr.setAccountName(accountName);
		            TrackingReport tr = getTrackingReportByName(tempTr, accountName, reportName);
		            if (tr != null) {
		            	List<TrackingReportField> trfields = tr.getFields();
		            	
		            	// The current field names are collected first so that stale layout entries
		            	// can be found with contains below.
		            	List<String> names = trfields.stream().map(TrackingReportField::getFieldName).collect(Collectors.toList());
	            	
		            	if (trfields != null ) {
		            		Map<String, Tuple3<String, Boolean, Integer>> mp = trTab.getCustomizationDataMap();
		            		Map<String, Tuple3<String, Boolean, Integer>> addMap = Maps.newHashMap();
		            		for (TrackingReportField trf:trfields) {
		            			try {
		            				// Names are compared case-sensitively, so a layout entry
		            				// differing only in case counts as a separate column.
		            				if (!mp.containsKey(trf.getFieldName())) {
			            				String name = trf.getFieldName();
			            				// 999 puts columns with no EDI sort order after the ones
			            				// that have one.
			            				Integer order = 999;
			            				if (name != null && TrackingReportField.getEdiSortOrder().containsKey(name)) {
			            					order = TrackingReportField.getEdiSortOrder().getOrDefault(name, 999);
			            				}
			            				addMap.put(trf.getFieldName(), new Tuple3<String, Boolean, Integer>(trf.getFieldName(), true, order));
			            			}
		            			} catch (Exception e) {
		            				Log.error(getClass(), e);
		            			}
		            		}
		            		// Missing fields are gathered in a separate map and merged afterwards,
		            		// so the layout map is not changed while the field list is being read.
		            		mp.putAll(addMap);
		            		
		            		// The keys are copied before removal, so entries can be deleted from
		            		// the map during the loop.
		            		List<String> mapNames = mp.keySet().stream().collect(Collectors.toList());
		            		for (String trField : mapNames) {
		            			try {
			            			if (!names.contains(trField)) {
			            				mp.remove(trField);
			            			}
		            			} catch (Exception e) {
		            				Log.error(getClass(), e);
		            			}
		            		}
		            		// An empty map leaves the previous customization text in place instead
		            		// of clearing it.
		            		if (mp != null && !mp.isEmpty()) {
		            			StringBuilder customization = new StringBuilder();
		                		try {
			                		String name = null;
			            			String show = null;
			            			String order = null;
			        				for (Tuple3<String, Boolean, Integer> t3 : mp.values()) {
			        					// Entries are joined in the map's iteration order; the
			        					// stored order number, not the text position, carries the
			        					// intended column order.
			        					name = (t3 != null ? t3.getFirst()+"" : null);
			        					show = (t3 != null ? t3.getSecond()+"" : Boolean.TRUE+"");
			        					order = (t3 != null ? t3.getThird()+"" : "999"+"");
			        					if (name != null) {
						        			// "~~~" separates entries and "~~" separates the parts
						        			// of one entry, so names containing "~~" would not
						        			// split back cleanly.
						        			if (!customization.isEmpty()) customization.append("~~~");
						        			customization.append(name+"~~"+show+"~~"+order);
			        					}
			        				}
		                		} catch (Exception ex) {
		                			ex.printStackTrace();
		                		} finally {
		                			// Text built before an error is still saved, so a partial
		                			// layout can be written.
		                			if (customization != null && !customization.isEmpty()) {
		                				trTab.setCustomization(customization.toString());
		                			}
		                		}
		            		}
		            	}
		            }
				}
    		}
        } catch (Exception e) {
        	Log.error(getClass(), e);
        }
        return trTab;
    }
    
    /**
     * Runs the update up to getTrkRptRetryAttempt + 1 times, sleeping getTrkRptRetryDelay between
     * attempts, and returns the affected row count from the first attempt that succeeds. With a
     * setting of 2, attempts run at retry counts 0, 1 and 2, and the third failure is logged and
     * rethrown. A negative setting makes the method return -999 without running the statement.
     */
    private int executeUpdateWithRetry(PreparedStatement stmt) throws SQLException {
    	int execResult = -999;
    	int retryCount = 0;
        while (true) {
        	// This guard only triggers when the setting is negative, because a failure at the last
        	// attempt is rethrown before the count can pass the setting.
        	if (retryCount > BridgeGateController.getInstance().getTrkRptRetryAttempt()) return execResult;
            try {
            	execResult = stmt.executeUpdate();
            	return execResult;
            } catch (SQLException sqle) {
            	// The last failed attempt rethrows its own exception, so the caller sees the real
            	// SQL error, not a generic one.
            	if (retryCount == BridgeGateController.getInstance().getTrkRptRetryAttempt()) {
            		Log.error(getClass(), " executeUpdateWithRetry() error: " + sqle.getMessage(), sqle);
            		throw sqle;
            	}
            	try {
            		if (Log.isDebug(getClass())) {
            			Log.debug(getClass(), " executeUpdateWithRetry() retry=" + retryCount + " pausing=" + BridgeGateController.getInstance().getTrkRptRetryDelay() +"ms");
	                }
                    // An interrupted or failed sleep is only logged and the next attempt still
                    // runs.
                    Thread.sleep(BridgeGateController.getInstance().getTrkRptRetryDelay());
                } catch (Exception ex) {
		        	Log.debug(getClass(), () -> "TrackingReportsPersister.executeUpdateWithRetry() error:" , ex);
		        }
            	// The count is increased after the pause, so the guard and the last-attempt check
            	// see the number of failures so far.
            	retryCount++;
            } 
        }
    }
	
}
