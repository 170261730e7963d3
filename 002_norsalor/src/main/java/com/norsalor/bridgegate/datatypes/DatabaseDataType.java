package com.norsalor.bridgegate.datatypes;

import com.norsalor.bridgegate.DataFormatter;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.adapter.AdapterBase;
import com.norsalor.bridgegate.adapter.DBAdapter;
import com.norsalor.bridgegate.adapter.DbWriter;
import com.norsalor.bridgegate.adapter.IAdapter;
import com.norsalor.bridgegate.db.DBPool;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.bridgegate.workflow.StatusContainer;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.util.log.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * @see DataType
 * 
 */
public class DatabaseDataType extends DataType implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String CMD_DELIM = "\u001e\n";
	private String tableName;
	private String statement;
	private boolean flipInsertUpdateOnError = false;
	private boolean ignoreUpdateOnNoChange = false;
	private final String QUOTE_CHAR = "'";
	private boolean storeKey;
	private boolean uniqueKey;
	private boolean storeUserKey;
	private boolean colAdded;
	private boolean keyDropped;
	private Field lastField;
	private List dataCols = new ArrayList();
	private List dataVals = new ArrayList();
	private List keyCols = new ArrayList();
	private List keyVals = new ArrayList();
	private List changeCols = new ArrayList();
	private List changeVals = new ArrayList();
	private ArrayList userKeys = new ArrayList();
	private DatabaseDataType flippedClone;

	private static final int INSERT = 1;
	private static final int UPDATE = 2;
	private static final int STORED_PROC = 3;
	private static final int DELETE = 4;
	private static final int LOOP = 5;
	
	private int statementType;
	private StatusContainer statusCon;

	private DbWriter dataWriter = null;
	private IDataType inboundDataType = null;


	public DatabaseDataType() {
		super("DATABASE");
		fieldDelimiter = "";
		recordDelimiter = "";
		quoteChar = "'";
	}

	/**
	 *{@inheritDoc}
	 */
	public void init(Loop loop, StatusContainer status) {
		statusCon = status;
		tableName = loop.getTableName();
		String schemaName = loop.getDatabaseSchema();
		if ("NONE".equals(schemaName))
			schemaName = null;
		if(tableName != null && DataFormatter.hasData(schemaName) 
				&& tableName.toUpperCase().indexOf(schemaName.toUpperCase() + ".") == -1) {
			tableName = schemaName + "."  + tableName;
		}
		statement = loop.getStatement();
		
		if(statement != null) {
			statement = statement.toUpperCase();
		}
		
		if("INSERT".equals(statement)) {
			statementType = INSERT;
			
		} else if("UPDATE".equals(statement)) {
			statementType = UPDATE;
			
		} else if("DELETE".equals(statement)) {
			statementType = DELETE;
			
		} else if("STORED PROCEDURE".equals(statement)) {
			statementType = STORED_PROC;

		} else {
			statementType = LOOP;
		}
		
		flipInsertUpdateOnError = loop.getOnStatementErrorInsertUpdate();
		ignoreUpdateOnNoChange = loop.getCheckFieldChange();
		
		clear();
		
		flipInsertUpdateOnError = flipInsertUpdateOnError && (statementType == INSERT || statementType == UPDATE);
		if(flipInsertUpdateOnError) {
			flippedClone = new DatabaseDataType();
			flippedClone.setProcessRecordRealTime(processRecordRealTime());
			flippedClone.tableName = tableName;
			if(statementType == INSERT) {
				flippedClone.statement = "UPDATE";
				flippedClone.statementType = UPDATE;
			} else {
				flippedClone.statement = "INSERT";
				flippedClone.statementType = INSERT;
			}
		}
		
	}

	/**
	 * Determine if we should merge the current loop by.
	 * 
	 * @param loop the {@link Loop} object to define if loop should be merged
	 * @return a TRUE if there is no SQL Statement, otherwise FALSE
	 */
	public boolean isMergeSubLoop(Loop loop) {
		if(loop.getStatement() == null || loop.getStatement().length() == 0)
			return true;
		else
			return false;
	}
	

	/**
	 *{@inheritDoc}
	 */
	public void clear() {
		dataCols.clear();
		dataVals.clear();
		keyCols.clear();
		keyVals.clear();
		userKeys.clear();
		changeCols.clear();
		changeVals.clear();
		keyDropped = false;
	}
	
	@Override
	public void setProcessRecordRealTime(boolean pRecordRealTimeBoolean) {
		processRecordRealTime = pRecordRealTimeBoolean;
	}
	
	// Logs the entries of the map, one level of nested maps included.
	public void printHashMap(HashMap hm) {
		String theKeyToShow = "";
		Object theValueToShow = null;
		Iterator theKeyIterator = null;
		
		theKeyIterator = hm.keySet().iterator();
		while (theKeyIterator.hasNext()) {
			theKeyToShow = (String) theKeyIterator.next();
			theValueToShow = hm.get(theKeyToShow);
			if(theValueToShow != null) {
				Log.debug(this.getClass(),theKeyToShow + ": " + theValueToShow.toString());
				
				if(theValueToShow instanceof HashMap) {
					HashMap theMapToShow = (HashMap) theValueToShow;
					Iterator theKeyIterator2 = theMapToShow.keySet().iterator();
					while (theKeyIterator2.hasNext()) {
						String theKeyToShow2 = (String) theKeyIterator2.next();
						Object theValueToShow2 = theMapToShow.get(theKeyToShow2);
						if(theValueToShow2 != null) {
							Log.debug(this.getClass(), "  " + theKeyToShow2 + ": " + theValueToShow2.toString());
						} else {
							Log.debug(this.getClass(),theKeyToShow2 + ": null");
						}
					}
				}
			} else {
				Log.debug(this.getClass(),theKeyToShow + ": null");
			}
		}
	}

	/**
	 *{@inheritDoc}
	 */
	public String flush(WFSession wfSession, IAdapter adapter) {
		return flush(wfSession, adapter, false);
	}

	/**
	 *{@inheritDoc}
	 */
	public String flush(WFSession wfSession, IAdapter adapter,
			boolean checkIgnored) {
		String qry = toSQLString(adapter);
		if(this.statementType == LOOP) {
			// Force all loop records into the output stream regardless of batch vs realtime
			checkIgnored = false;
		}
		
		try {
			if(wfItemId == null && statusCon != null) {
				wfItemId = statusCon.getItemId();
			}

			if(processRecordRealTime() && adapter != null && qry.length() > 0 && adapter instanceof DBAdapter) {
				DBAdapter dbAdapter = (DBAdapter) adapter;
				dbAdapter.setWorkFlowItem(wfSession.getWfItemById(wfItemId));
				
				if(dataWriter == null || dataWriter.getConnection() == null) {
					HashMap adapterAttribMap = adapter.getAdapterAttributeMap();
					adapterAttribMap.put("ACCOUNT", wfSession.getAccount().getAccountName());
					dataWriter = DBPool.getDbWriter(adapterAttribMap, wfSession);
				}

				if(qry.lastIndexOf(";") > 0) {
					dataWriter.execDbCommand(qry.substring(0,qry.lastIndexOf(";")+1));
				}
				recordProcessingStatus(wfSession,dbAdapter,dataWriter);
				
			} else if(checkIgnored && processRecordRealTime() && adapter != null && qry.isEmpty() && adapter instanceof DBAdapter) {
				// Real Time db output - the empty record is counted as ignored.
				
				DBAdapter dbAdapter = (DBAdapter) adapter;
				dbAdapter.setWorkFlowItem(wfSession.getWfItemById(wfItemId));
				
				if(dataWriter == null || dataWriter.getConnection() == null) {
					HashMap adapterAttribMap = adapter.getAdapterAttributeMap();
					adapterAttribMap.put("ACCOUNT", wfSession.getAccount().getAccountName());
					dataWriter = DBPool.getDbWriter(adapterAttribMap, wfSession);
				}				
				int currentIgnoredCount = dataWriter.getIgnoredCount();
				currentIgnoredCount++;
				dataWriter.setIgnoredCount(currentIgnoredCount);
				recordProcessingStatus(wfSession,dbAdapter,dataWriter);

			} else if(checkIgnored && !processRecordRealTime() && adapter != null && qry.isEmpty() && adapter instanceof DBAdapter) {
				// Batch db output - the empty record is marked as suppressed.
				qry = "/*NULL RECORDS SUPPRESSED*/" + CMD_DELIM;
			}		
			
		} catch (Exception e) {
			Log.debug(this.getClass(),"Exception connecting to db" + e);
			wfSession.setProcessingFailure(true);
			wfSession.getStatusContainer(wfItemId).addProcessingError(e);
		}

		return qry;
	}

	
	/**
	 * Records the writer's counts in the outbound condition map and on the adapter.
	 * @param wfSession
	 * @param dbAdapter
	 * @param dataWriter
	 */
	private void recordProcessingStatus(WFSession wfSession, DBAdapter dbAdapter, DbWriter dataWriter) {
		//
		//Update outbound condition list
		//
		int insertCount = dataWriter.getInsertCount();
		int updateCount = dataWriter.getUpdateCount();
		int deleteCount = dataWriter.getDeleteCount();
		int unchangeCount = dataWriter.getUnchangedCount();
		int ignoredCount = dataWriter.getIgnoredCount();
			
		String _wfItemId = "";
		String _outboundId = "";
		String _key = "REC_PROC_STATUS";

		if(this != null && this.statusCon != null && this.statusCon.getItemId() != null) {
			_wfItemId = this.statusCon.getItemId();
		}
				
		if(dbAdapter != null && dbAdapter.getAdapterAttributeMap() != null && dbAdapter.getAdapterAttributeMap().get("ID") != null) {
			_outboundId = (String) dbAdapter.getAdapterAttributeMap().get("ID");
		}

		wfSession.addToOutboundConditionMap(_wfItemId,_outboundId, _key, (insertCount+updateCount+deleteCount+unchangeCount)+LocalizedText.encodeKey("_MSG_SQL_SNT_DB_")+" "+LocalizedText.encodeKey("RECORDS_INSERTED")+insertCount+" "+LocalizedText.encodeKey("RECORDS_UPDATED")+updateCount+" "+LocalizedText.encodeKey("RECORDS_DELETED")+deleteCount+" "+LocalizedText.encodeKey("RECORDS_UNCHANGED")+unchangeCount+" "+LocalizedText.encodeKey("RECORDS_IGNORED")+ignoredCount);

		dbAdapter.recordProcessingStatus(dataWriter.getInsertCount(), dataWriter.getUpdateCount(), dataWriter.getDeleteCount(), dataWriter.getUnchangedCount(), dataWriter.getErrorList(), dataWriter.getIgnoredCount());
		
		
	}
	
	/**
	 *{@inheritDoc}
	 */
	public String processFields(Field field) {
		if(flipInsertUpdateOnError) {
			flippedClone.processFields(field);
		}
		
		storeKey = false;
		colAdded = false;
		storeUserKey = false;
		lastField = field;
		String columnNm = field.getColumnName();
		if(columnNm != null && columnNm.length() >= 0) {
			uniqueKey = (statementType == UPDATE || statementType == INSERT) && isUniqueField(field);
			if(uniqueKey) {
				changeCols.add(columnNm);
			}
			storeKey = (statementType == UPDATE || statementType == DELETE) && isKeyField(field);
			if(storeKey) {
				keyCols.add(columnNm);
			// must be some type of insert
			} else {
				dataCols.add(columnNm);
			}
			if(isKeyField(field) && !uniqueKey) {
				uniqueKey = true;
				changeCols.add(columnNm);
			}
			colAdded = true;
			
		} else if(isKeyField(field)) {
			storeUserKey = true;
		
		}
		
		return "";
	}

	/**
	 *{@inheritDoc}
	 */
	public boolean appendDelimiter() {
		return false;
	}

	/**
	 *{@inheritDoc}
	 */
	public void append(StringBuffer sb, String field) {
		appendValue(field);
	}

	/**
	 *{@inheritDoc}
	 */
	public void appendDelimiter(StringBuffer sb, String field) {
		appendValue(field);
	}

	private void appendValue(String value) {
		if(flipInsertUpdateOnError) {
			flippedClone.appendValue(value);
		}
		
		if(!colAdded && !storeUserKey) {
			return;
		}
		
		boolean convertHL7Null 	= getInboundDataType().isHL7() && TextUtil.isHL7Null(value, lastField.isQuoteData());
		boolean convertNull 	= lastField.getConvertNull();
		boolean convertEmpty 	= lastField.getConvertEmpty();
		boolean includeNull 	= lastField.getIncludeNull();

		boolean noData = value == null || value.trim().length() == 0;
		if(convertHL7Null) {
			includeNull = true;
			value = null;
			noData = true;
		}
		
		if(noData && convertNull) {
			value = QUOTE_CHAR + QUOTE_CHAR;
			noData = false;
		
		} else if(convertEmpty && (QUOTE_CHAR + QUOTE_CHAR).equals(value)) {
			value = null;
			noData = true;
		}
		
		if(noData && includeNull) {
			value = "null";
			noData = false;
		}
		
		if(noData) {
			if(uniqueKey && colAdded && changeCols.size() > 1) {
				changeCols.remove(changeCols.size() - 1);
			}
			if(storeKey) {
				keyCols.remove(keyCols.size() - 1);
				keyDropped = true;
			} else if(colAdded) {
				dataCols.remove(dataCols.size() - 1);
			}
		} else {
			if(storeKey) {
				keyVals.add(value);
			} else if(storeUserKey) {
				userKeys.add(value);
			} else {
				dataVals.add(value);
			}
		}

		if(!noData && uniqueKey) {
			changeVals.add(value);
		}
		
		colAdded = false;
	}

	/**
	 *{@inheritDoc}
	 */
	public String toSQLString() {
		return toSQLString(null);

	}

	/**
	 * Get anonymous block SQL string to handle binding Clob LOBs.
	 * Called when an insert/update is done and any of the fields contain data longer than 4000 chars.
	 * In this case, the passed in query string uses empty_clob() in place of the text data
	 * and clobMap holds the column name & full text data of the columns 
	 * that contain data longer than 4000 chars.
	 * 
	 * @param qry Insert/update SQL statement using empty_clob() in place of text field(s)
	 * @param clobMap Map of column names & data, containing those longer than 4000 chars 
	 * @return the anonymous block writing the clob data
	 */
	protected StringBuffer getOracleClobStr(StringBuffer qry, LinkedHashMap<String,String> clobMap) {
		StringBuffer clobQry = new StringBuffer();
		
		// Need to use an anonymous block to handle LOB transactions
		clobQry.append("DECLARE ");
		for(int i=0; i<clobMap.size(); i++) {
			clobQry.append("lob_loc").append(i).append(" clob; ");
		}
		clobQry.append("BEGIN ");
		clobQry.append(qry);
		clobQry.append(" returning ");
		String separator = "";
		int i=0;
		for(String col : clobMap.keySet()) {
			clobQry.append(separator).append(col).append(" INTO lob_loc").append(i++);
			separator = ", ";
		}
		clobQry.append("; ");
		// Now, write the text to the clob. Each write is limited in size,
		// so the text is broken up into chunks and written in batches.
		i=0;
		for(String col : clobMap.keySet()) {
			int start = 1;
			String data = clobMap.get(col);
			
			// Unescape the value and strip its wrapping quotes before writing
			data = unescapeSingleQuotes(data, true);
			if(data.startsWith("'") && data.endsWith("'"))
				data = data.substring(1, data.length()-1);
			while(data.length() > 0) {
				int chunk = 32000;
				if(data.length() < chunk)
					chunk = data.length();
				String sub = data.substring(0, chunk);
				sub = sub.replaceAll("\\'", "\\'\\'"); // escape single quotes in text for SQL
				clobQry.append("dbms_lob.write(lob_loc").append(i).append(", ").append(chunk)
						.append(", ").append(start).append(", '").append(sub).append("');");
				data = data.substring(chunk);
				start += chunk;
			}
			i++;
		}
		clobQry.append("END");
		
		return clobQry;
	}
	
	
	/**
	 *{@inheritDoc}
	 */
	public String toSQLString(IAdapter adapter) {
		boolean oracle = isOracleAdapter(adapter);
		LinkedHashMap<String,String> clobMap = new LinkedHashMap<String,String>();
		
		String retVal = "";
		if(statementType == INSERT && dataCols.size() > 0 ) {
			StringBuffer qry2 = new StringBuffer(statement+" INTO " + tableName + " (");
			StringBuffer changeqry = new StringBuffer("SELECT ");
			int colCnt = dataCols.size();
			for(int i = 0; i < colCnt; i++) {
				qry2.append(dataCols.get(i));
				changeqry.append(dataCols.get(i));
				if(i < colCnt - 1) {
					qry2.append(", ");
					changeqry.append(", ");
				}
			}
			changeqry.append(" FROM " + tableName + " WHERE ");

			qry2.append(") VALUES (");
			int dataCnt = dataVals.size();
			for(int i = 0; i < colCnt; i++) {
				if(dataCnt > i) {
					String value = (String) dataVals.get(i);
					if(oracle && getTrueLength(value, oracle) > 4000) { //length without the wrapping quotes
						clobMap.put((String)dataCols.get(i), value);
						qry2.append("empty_clob()");
					} else {
						qry2.append(dataVals.get(i));
					}
					if(i < colCnt - 1 && i < dataCnt - 1) {
						qry2.append(", ");
					}
				}
			}
			if(ignoreUpdateOnNoChange) { // FOR COMPARING TO KEYS
				dataCnt = changeVals.size();
				colCnt = changeCols.size();
				try {
				for (int i = 0; i < colCnt && changeCols.size()>=i-1 && changeVals.size()>=i-1 ; i++) {
					if (i > 0) {
						changeqry.append(" AND ");
					}
					changeqry.append(changeCols.get(i));
					changeqry.append(" = ");
					changeqry.append(changeVals.get(i));
				}
				} catch (Exception e) {
					Log.exception(this.getClass(),e);
				}
			}
			qry2.append(")");
			if(oracle && clobMap.size() > 0) {
				qry2 = getOracleClobStr(qry2, clobMap);
			}
			qry2.append(";");
			changeqry.append(";");
			if(flipInsertUpdateOnError) {
				if(ignoreUpdateOnNoChange) { // FOR COMPARING TO KEYS
					qry2.append(" -- BG_PRESELECT_SQL " + changeqry);
				}
				if(flippedClone.keyCols.size() == 0) {
					statusCon.addTranslationError(LocalizedText.encodeKey("ERR_NO_KEY_COL_") + tableName);
					qry2.append(CMD_DELIM);
				} else {
					qry2.append(" -- FLIPPED_SQL " + flippedClone.toSQLString(adapter));
				}
			} else {
				qry2.append(CMD_DELIM);
			}
			retVal = qry2.toString();
			
		} else if(statementType == UPDATE && dataCols.size() > 0 && keyDropped && keyCols.size() + userKeys.size() == 0) {
			// no key value to restrict the update: nothing is written
			if(flipInsertUpdateOnError) {
				flippedClone.clear();
			}
		} else if(statementType == UPDATE && dataCols.size() > 0) {
			StringBuffer qry2 = new StringBuffer(statement+" " + tableName + " SET ");
			StringBuffer changeqry = new StringBuffer("SELECT ");
			int colCnt = dataCols.size();
			int dataCnt = dataVals.size();
			for(int i = 0; i < colCnt; i++) {
				if(dataCnt > i) {
					String col = (String) dataCols.get(i);
					qry2.append(col);
					String value = (String) dataVals.get(i);
					if(oracle && getTrueLength(value, oracle) > 4000) { //length without the wrapping quotes
						clobMap.put(col, value);
						qry2.append(" = empty_clob()");
					} else {
						qry2.append(" = " + value);
					}
					changeqry.append(dataCols.get(i));
					if(i < colCnt - 1 && i < dataCnt - 1) {
						qry2.append(", ");
						changeqry.append(", ");
					}
				}
			}
			colCnt = keyCols.size();
			if(colCnt > 0) {
				qry2.append(" WHERE ");
				
				for(int i = 0; i < colCnt; i++) {
					qry2.append(keyCols.get(i));
					
					qry2.append(" = " + keyVals.get(i));
					if(i < colCnt - 1) {
						qry2.append(" AND ");
					}
				}
			}
			appendUserKeys(colCnt, qry2);
			if(oracle && clobMap.size() > 0) {
				qry2 = getOracleClobStr(qry2, clobMap);
			}
			qry2.append(";");
			
//			FOR COMPARING TO KEYS
			if(ignoreUpdateOnNoChange) {
				dataCnt = changeVals.size();
				colCnt = changeCols.size();
				changeqry.append(" FROM " + tableName + " WHERE ");
				for(int i = 0; i < colCnt; i++) {
					if(i > 0) {
						changeqry.append(" AND ");
					}
					changeqry.append(changeCols.get(i));
					changeqry.append(" = ");
					changeqry.append(changeVals.get(i));
				}
				qry2.append(" -- BG_PRESELECT_SQL " + changeqry);
			}
			if(flipInsertUpdateOnError) {
				qry2.append(" -- FLIPPED_SQL " + flippedClone.toSQLString(adapter));
			} else {
				qry2.append(CMD_DELIM);
			}
			retVal = qry2.toString();
		} else if(statementType == DELETE) {
			StringBuffer qry2 = new StringBuffer("DELETE FROM " + tableName);
			int colCnt = keyCols.size();
			if(colCnt != 0) {
				qry2.append(" WHERE ");
				for(int i = 0; i < colCnt; i++) {
					qry2.append(keyCols.get(i));
					
					qry2.append(" = " + keyVals.get(i));
					if(i < colCnt - 1) {
						qry2.append(" AND ");
					}
				}
				appendUserKeys(colCnt, qry2);
				qry2.append(";");
				qry2.append(CMD_DELIM);
				retVal = qry2.toString();
			} else {
				retVal = "";
			}
			
		} else if(statementType == STORED_PROC && dataVals.size() > 0) {
			StringBuffer qry2 = new StringBuffer(statement +"," +tableName +",");
			int colCnt = dataCols.size();
			int dataCnt = dataVals.size();
			for(int i = 0; i < colCnt; i++) {
				if(dataCnt > i) {
					qry2.append(dataVals.get(i));
					if(i < colCnt - 1 && i < dataCnt) {
						qry2.append(",");
					}
				}
			}
			qry2.append(CMD_DELIM);
			retVal = qry2.toString();
			
		}
		
		clear();
		return retVal;
   	}
	
	/**
	 * Get the actual length of the data, accounting for possibly being wrapped in single quotes
	 * and containing escaped quotes (only when writing to Oracle)
	 * @param value
	 * @param isOracle
	 * @return the length of the unescaped value
	 */
	public int getTrueLength(String value, boolean isOracle) {
		return unescapeSingleQuotes(value, isOracle).length();
	}
	/**
	 * Remove wrapping quotes and unescape doubled single quotes.
	 * Only done if the text is wrapped in single quotes and we're writing to Oracle.
	 * @param text
	 * @param isOracle
	 * @return the unescaped text
	 */
	public String unescapeSingleQuotes(String text, boolean isOracle) {
		String unescaped = text;
		if(isOracle && text.startsWith("'") && text.endsWith("'") && text.length() > 1) {
			unescaped = text.substring(1, text.length()-1).replaceAll("\\'\\'", "\\'");
		}
		return unescaped;
	}
	
	/**
	 * Is the output going into an Oracle database?
	 * @param adapter
	 * @return true if we're writing to Oracle, otherwise false
	 */
	private boolean isOracleAdapter(IAdapter adapter) {
		boolean oracle = false;
		if(adapter != null) {
			AdapterBase ab = (AdapterBase)adapter;
			Map attributes = ab.getAdapterAttributeMap();
			if(attributes.get("DATABASE_TYPE") == null && attributes.get("PREDEFINED") != null) {
					Map predefAttributes = ab.initPredefinedSettings((String)attributes.get("PREDEFINED"), ab.getDirection());
					attributes.put("DATABASE_TYPE", predefAttributes.get("DATABASE_TYPE"));
			}
			if("ORACLE".equalsIgnoreCase((String)attributes.get("DATABASE_TYPE"))) {
				oracle = true;
			} else {
				oracle = false;
			}
		}
		return oracle;
	}
	

	/**
	 * Appends the user key conditions to the WHERE clause.
	 * @param colCnt
	 * @param qry2
	 */
	private void appendUserKeys(int colCnt, StringBuffer qry2) {
		if(userKeys.size() > 0) {
			
			if(colCnt == 0) {
				qry2.append(" WHERE ");
			} else {
				qry2.append(" AND ");
			}
			Iterator itr = userKeys.iterator();
			while(itr.hasNext()) {
				String keyVal = (String) itr.next();
				qry2.append(keyVal);
				if(itr.hasNext()) {
					qry2.append(" AND ");
				}
			}
		}
	}

	/**
	 * 
	 * @param field
	 * @return true if the field's key attribute is TRUE
	 */
	private boolean isKeyField(Field field) {
		String keyAttrib = field.getKey();
		return "TRUE".equalsIgnoreCase(keyAttrib);
	}

	/**
	 * 
	 * @param field
	 * @return true if the field's unique attribute is TRUE
	 */
	private boolean isUniqueField(Field field) {
		String keyAttrib = field.getUnique();
		return "TRUE".equalsIgnoreCase(keyAttrib);
	}

	public IDataType getInboundDataType() {
		if (inboundDataType == null) {
			inboundDataType = DataType.getDataType(null);
		}
		return inboundDataType;
	}

	public void setInboundDataType(IDataType dataType) {
		if(flippedClone != null)
			flippedClone.setInboundDataType(dataType);
		inboundDataType = dataType;
	}
}
