package com.norsalor.bridgegate.db;

import com.mysql.cj.jdbc.exceptions.MySQLTransactionRollbackException;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.log.Log;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Background thread that replays SQL statements saved in sqlqueue.log after a database write
 * failed. Each statement is ended by the 0x17 character, so one entry may span several lines.
 */
public class DBSQLQueue extends Thread implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private boolean dbDown = false;
	private static boolean keepGoing;
	private static DBSQLQueue dbSQLQueue = null;
	private static long napTime = 1200000l; //20 mins	
	
	/**
	 * Moves the previous run's sqlqueue.history aside to sqlqueue.history.old, so only one older
	 * copy is kept. The DB pool is created here, so a pool failure leaves getInstance returning
	 * null.
	 */
	private DBSQLQueue() throws Exception{
		super("DBSQLQueue");
		File f = new File(BridgeGateController.getInstance().getServerRootDir() + "/sqlqueue.history");
		File oldF = new File(BridgeGateController.getInstance().getServerRootDir() + "/sqlqueue.history.old");
		if(oldF.exists()){
			oldF.delete();
		}
		if(f.exists()){
			f.renameTo(oldF);
		}
		keepGoing = true;
		DBPool.createInstance(BridgeGateController.getInstance().getDBPoolAttributes());
	}
	
	public static void shutdown(){
		keepGoing = false;
	}
	
	public static void addSQLToQueue(String sql, Exception sqlE){
		addSQLToQueue(sql, sqlE, "");
	}
	public static synchronized void addSQLToQueue(String sql, Exception sqlE, String identifyingInfo){
		try{
			// Drops null statements and any shorter than 6 characters. getSqlQueue applies the
			// same limit by keeping only entries longer than 5.
			if(sql==null || sql.length()<6) return;
			FileWriter fw = new FileWriter(BridgeGateController.getInstance().getServerRootDir()+"/" + "sqlqueue.log", true);
			// The 0x17 terminator is what getSqlQueue splits on, so it must never be left off.
			fw.write(sql + "\u0017");
			fw.close();
			// The history file is only a readable error record and is never replayed. The stack
			// trace is written after the SQL with no separator.
			fw = new FileWriter(BridgeGateController.getInstance().getServerRootDir()+"/" + "sqlqueue.history", true);
			fw.write(sql);
			StringWriter s = new StringWriter();
			// sqlE must not be null, or the statement is still in sqlqueue.log but the history
			// entry is cut off and the exception is only logged.
			sqlE.printStackTrace(new PrintWriter(s));
			fw.write("\n\n Error Persisting=" + identifyingInfo + "\n Exception=" + sqlE.getMessage() + "\n" + s.toString());
			fw.close();
		}catch(Exception e){
			Log.exception(DBSQLQueue.class,e);
		}
	}
	
	/**
	 * Lazy creation without synchronization; two threads calling this at the same moment could
	 * each build an instance.
	 */
	public static DBSQLQueue getInstance(){
		if(dbSQLQueue==null){
			try{
				dbSQLQueue = new DBSQLQueue();
			}catch(Exception e){
				Log.exception(DBSQLQueue.class,e);
			}
		}
		return(dbSQLQueue);
	}
	
	public static void startupQueue(){
		getInstance().start();
	}
	
	
	public ArrayList getSqlQueue(){
		return getSqlQueue(true, true);
	}
	
	
	/**
	 * Reads every 0x17-terminated entry. Text after the last terminator is dropped. With
	 * deleteFile the log is removed after reading, so entries that fail again must be re-queued by
	 * processQry.
	 */
	public ArrayList getSqlQueue(boolean filtered, boolean deleteFile){
		ArrayList list = new ArrayList();
		synchronized(DBSQLQueue.class){
		try{
			int ch;
			StringBuffer qry;
			File inFile = new File(BridgeGateController.getInstance().getServerRootDir()+"/sqlqueue.log");
			if(!inFile.exists()){
				return new ArrayList();
			}
			FileReader in = new FileReader(inFile);
			qry = new StringBuffer();
			while((ch = in.read()) != -1){
				if(ch == 0x17){
					if(qry.length() > 5){
						list.add(qry.toString());
					}
					qry = new StringBuffer();
				}else{
					qry.append((char)ch);
				}
			}
			in.close();
			if(deleteFile){
				File f = new File(BridgeGateController.getInstance().getServerRootDir()+"/sqlqueue.log");
				f.delete();
			}
		}catch(Exception e){
			Log.exception(this.getClass(),e);
		}
		}
		if(filtered){
			list = filterDupeInserts( list );	
		}
		return( list ); 
	}
	
	/**
	 * If sql is an insert we want to filter out insert sql that is identical (only insert latest dupe sql we see).
	 */
	public ArrayList<String> filterDupeInserts(List<String> list){
		ArrayList<String> filteredList = new ArrayList<String>();
		try{			
			if(list!=null && !list.isEmpty()){
				for(int idx=0;idx<list.size();idx++){
					try{
						String sql = list.get(idx);
						// The INSERT check is case-insensitive on the trimmed text.
						if(sql.trim().toUpperCase().startsWith("INSERT")){
							if(!alreadyIncluded(filteredList, sql)){
								String sqlToAdd = sql;
								try{
									String table = getTableOfSql(sql);
									if(table!=null && !table.isEmpty()){
										// Scans later entries only, so sqlToAdd ends up as the
										// last duplicate in the queue.
										for(int idx2 = idx+1;idx2<list.size();idx2++){
											String checkSql = list.get(idx2);
											if(isDupeSql(table, getMapOfSql(sql), checkSql)){
												//Found dupe, take the latest
												sqlToAdd = checkSql;
											}
										}
									}
								}catch(Exception ex){
									Log.exception(getClass(),ex);
								}
								if(sqlToAdd!=null && !sqlToAdd.isEmpty()){
									filteredList.add(sqlToAdd);
								}
							}
						}else{
							filteredList.add(sql);
						}
					}catch(Exception ex){
						Log.exception(getClass(),ex);
					}
				}
			}else{
				filteredList = (ArrayList<String>)list;
			}
		}catch(Exception e){		
			Log.exception(getClass(),e);
		}
		
		if((filteredList==null||filteredList.isEmpty()) && list!=null && !list.isEmpty()){
			filteredList = (ArrayList<String>)list;
		}
		
		return filteredList;
	}
	
	/**
	 * Takes the first word after "INTO ". For example, "INSERT INTO bg_workflow (A) VALUES (1)"
	 * gives "bg_workflow". It returns "" when parsing fails.
	 */
	private String getTableOfSql(String sql){
		String table = "";
		try{				

			String tempTable = sql.trim().substring(sql.toUpperCase().indexOf("INTO ")+5);
			tempTable = tempTable.trim().substring(0, tempTable.toUpperCase().indexOf(" "));
			if(tempTable!=null&&!tempTable.isEmpty()){
				table = tempTable;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return table.trim();
	}
	
	/**
	 * Pairs column names with values by position. Values are split on every comma, so a quoted
	 * value that contains a comma moves all later values out of line.
	 */
	private Map<String, String> getMapOfSql(String sql){
		Map<String, String> returnMap = new HashMap<String, String>();
		try{
			//INSERT
			String columns = sql.substring(0, sql.toUpperCase().indexOf("VALUES"));
			// Uses the first "(" and ")" before VALUES as the column list.
			columns = columns.substring(columns.indexOf("(")+1, columns.indexOf(")")); //(TRANS_ID,NAME,WF_GROUP_NAME,STATUS,ERR,DATE_INITIATED,BG_RES_LOC)
			String[] columnsSplits = columns.split(",");
			
			String values = sql.substring(sql.toUpperCase().indexOf("VALUES"));
			// Uses everything up to the last ")", so nested parentheses stay inside the values
			// text.
			values = values.substring(values.indexOf("(")+1, values.lastIndexOf(")")); //'TRANS_ID', 'TEST', 'RUN_EXT', 'SUCCESS', '', '12-30-2015 14:35:37', '0.264')
			String[] valuesSplits = values.split(",");
			
			for(int jdx=0; jdx<columnsSplits.length;jdx++){
				try{
					if(columnsSplits.length > jdx && valuesSplits.length > jdx){	
						returnMap.put(columnsSplits[jdx].trim(), valuesSplits[jdx].trim());
					}
				}catch(Exception ex){		
					ex.printStackTrace();
				}
			}		
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return returnMap;
	}
	
	/**
	 * checks for identical sql to the one passed in.
	 */
	private boolean alreadyIncluded(List<String> list, String sql){		
		boolean isIncluded = false;
		try{
			String table = getTableOfSql(sql);
			if(table!=null&&!table.isEmpty()){				
				for(int idx=0;idx<list.size();idx++){
					String checkSql = list.get(idx);	
					if(isDupeSql(table, getMapOfSql(sql), checkSql)){
						isIncluded = true;
						return isIncluded;
					}
				}
			}
		}catch(Exception ex){
			Log.exception(getClass(),ex);
		}
		return isIncluded;
	}
	
	
	/**
	 * compares table and column mapping between 2 insert statements. 
	 * compare a few important columns to determine if a dupe
	 */
	private boolean isDupeSql(String table, Map<String, String> sqlMap, String checkSql){
		boolean isDupe = false;
		try{			
			Map<String, String> checkSqlMap = getMapOfSql(checkSql);
			if(table.equalsIgnoreCase(getTableOfSql(checkSql))){				
				if(sqlMap.keySet().equals(checkSqlMap.keySet())){
					if("bg_workflow_item".equalsIgnoreCase(table)){
						//match on TRANS_ID,NAME_XREF,WF_ITEM_TYPE_XREF
						if(checkMatch(sqlMap, checkSqlMap, "TRANS_ID")
							&& checkMatch(sqlMap, checkSqlMap, "NAME_XREF")
							&& checkMatch(sqlMap, checkSqlMap, "WF_ITEM_TYPE_XREF")){

							isDupe = true;
						}						
					}else if("bg_transaction".equalsIgnoreCase(table)||"bg_schedule_history".equalsIgnoreCase(table)
							||"bg_service_history".equalsIgnoreCase(table)){
						//dont care what was already in queue.
					}else if("bg_workflow".equalsIgnoreCase(table)){
						//match on ACCOUNT,ID,TRANS_ID,NAME,WF_GROUP_NAME,WF_TYPE
						if(checkMatch(sqlMap, checkSqlMap, "ACCOUNT") 
								&& checkMatch(sqlMap, checkSqlMap, "ID")
								&& checkMatch(sqlMap, checkSqlMap, "TRANS_ID")
								&& checkMatch(sqlMap, checkSqlMap, "NAME")
								&& checkMatch(sqlMap, checkSqlMap, "WF_GROUP_NAME")
								&& checkMatch(sqlMap, checkSqlMap, "WF_TYPE")){

							isDupe = true;
						}
					}else if("bg_transaction_com".equalsIgnoreCase(table)){
						//DO NOT filter. inserts to this table are dependent on other tables
						
					}

				}					
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return isDupe;
	}
	
	/**
	 * Returns false if either map is null or the key is not in sqlMap. The variables s and c are
	 * computed but not used.
	 */
	private boolean checkMatch(Map<String, String> sqlMap, Map<String, String> checkSqlMap, String key){
		boolean matches = false;
		try{
			String s = (sqlMap!=null)?sqlMap.get(key):"";
			String c = (checkSqlMap!=null)?checkSqlMap.get(key):"";
			if(sqlMap!=null && checkSqlMap!=null){
				if(sqlMap.containsKey(key)){
					if(sqlMap.get(key).equalsIgnoreCase(checkSqlMap.get(key))){
						matches = true;
					}
				}									
			}	
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return matches;
	}
	
	
	
	@Override
	public void run(){
		// notifybg is cleared at the start of each cycle, so only that cycle's errors are sent.
		String lastError = "";//Clear any previous sql error
		StringBuilder notifybg = new StringBuilder();
		while(keepGoing){
			try{
				// Sleeps first, so queued SQL is first replayed napTime (20 minutes) after the
				// thread starts.
				Thread.sleep(napTime);
				notifybg.setLength(0);
				ArrayList list = getSqlQueue();
				if(list.size() > 0){
					Log.debug(getClass(),()->{return "\n\nFound saved qrys " + list.size() + " queued SQL";});
					Iterator itr = list.iterator();
					while(itr.hasNext()){
						String qry = "";
	                    try{
	                    	qry = (String)itr.next();
	                    	processQry(qry);
	                    }catch(Exception e){//Skip current qry if exception and keep going...
	                    	if(Log.isDebug(getClass())){
	                    		Log.debug(getClass(),"DBSQL Queue exception is processing sql" + e.getMessage() + " Will retry the following qry later:" + qry );
	                    	}
							StringWriter s = new StringWriter();
							e.printStackTrace(new PrintWriter(s));
	                    	notifybg.append("\n" + e.getMessage() + "\n" +  s.toString() + "\n" +  qry); //message squelching happens on notify
	                    	if(Log.isDebug(getClass())){
	                    		Log.debug(getClass(),"DBSQL Skipping qry. It's invalid" + qry);
	                    	}
	                    }
					}
				}else{
					lastError = "";
				}

				// dbDown stays true when a connection was obtained but createStatement threw on
				// every try.
				if(dbDown){
					//notify the system administrator that the database could not be reached
					BridgeGateController.sendSysAdminErrorEmail(LocalizedText.getLocalizedString("ERR_BG_UNABLE_CONN_TO_DB"), LocalizedText.getLocalizedString("ERR_BG_SERV_EXCEPTION_WRITING_TRANS_SQL_SAVED_AND_RERUN_WHEN_ERR_FIXED"));
				}

				//Notify bridge gate support if we had any error which forced us to not processQry sql. Such an exception will truncate notification so as not to flood the mail queue.
				int sz = notifybg.length();
				if(sz>0){
					// The text is cut to maxSQLQueNotifySize characters so the mail queue is not
					// flooded.
					if(sz>BridgeGateController.maxSQLQueNotifySize){
						sz=BridgeGateController.maxSQLQueNotifySize;
					}
					BridgeGateController.notifyBridgeGateSupport(LocalizedText.getLocalizedString("ERR_BG_SQL_ERR"), LocalizedText.getLocalizedString("ERR_BG_EXCEPTION_SQL_SAVED_WILL_RERUN") + "\n" +  notifybg.substring(0, sz));//Trunc to keep from filling mail queue
				}

			}catch(Exception e){
				Log.exception(this.getClass(),e);
			}
		}
	}
	
	/**
	 * If no connection can be had, the statement is written back to the queue and the method
	 * returns normally. Other failures are also written back to the queue and then thrown to run,
	 * which reports them.
	 */
	public void processQry(String sql) throws Exception{
		Connection conn = null;
		Statement stmt = null;
		try{
				conn = DBPool.getConnection();
				// dbDown is set true on purpose and cleared only once createStatement succeeds.
				dbDown=true;
			}catch(Exception e){
				//Queue the sql again if we are still down
                addSQLToQueue(sql, e);
                return;			
			}
		try{
			// Retry 3 times on deadlock
			for(int cmeRetry=0; cmeRetry <= 4; cmeRetry++)
			{
				try
				{
					stmt = conn.createStatement();
					dbDown=false; //If we were down, we aren't any longer..was able to create a connection
					Log.debug(this.getClass(),"Retrying QRY:" + sql);
					stmt.executeUpdate(sql);
					break;
				}
				catch(MySQLTransactionRollbackException mtre)
				{
					if(cmeRetry >= 3)
					{
						Log.error(this.getClass(), "A MySQL Database deadlock occured, the statement was retried 4 times: " + sql, mtre);
						throw mtre;
					}
				}
				finally 
				{
					// The statement is closed after every try; the connection is closed only in
					// the outer finally.
					DBUtils.closeDBObjects(null, stmt, null);
				}
				// Waits 500 ms before the next deadlock retry; a successful try breaks out before
				// this.
				Thread.sleep(500);
			}
		}catch(Exception e){
			//Queue the sql again, the log file it was read from is already deleted
			addSQLToQueue(sql, e);
			throw e;
		}finally{
			DBUtils.closeDBObjects(null, stmt, conn);
		}
	}
}
