package com.norsalor.bridgegate.db;

import com.google.common.cache.Cache;
import com.google.common.collect.ImmutableMap;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.Transaction;
import com.norsalor.bridgegate.accountMgt.Account;
import com.norsalor.bridgegate.accountMgt.User;
import com.norsalor.bridgegate.accountMgt.UserEvent;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.security.AES;
import com.norsalor.bridgegate.services.ServiceLog;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.util.log.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import org.springframework.context.i18n.LocaleContextHolder;

public class BridgegatePersister extends DBUtils {
	//////////////////////////////////////////////////////////////////////
	//						MEMBERS
	///////////////////////////////////////////////////////////////////////

	private static RemoteLogging remoteLogging = null; //thread that does remote logging of transactions

	private final SchemaMigratorUtil schemaMigratorUtil = new SchemaMigratorUtil(this);


	// ===================================================================================
	// Method:       getDataConnectionsForAccount
	/**
	 * Create a separated list of Data Connection records for the provided account.
	**/
	public String getDataConnectionsForAccount(String accountName,String fldDelim,String recDelim,String grpDelim)
	{
			StringBuilder retVal = new StringBuilder();
			Connection conn = null;

			PreparedStatement stmt = null;
			ResultSet rs = null;
			try {
				conn = DBPool.getConnection();
				
				String accountId = AdminPersister.getInstance().getAccountIdForAccountName(accountName);
				// An unknown account yields an empty string, not null.
				if (accountId.length() == 0)
				{
					return "";  
				}
				stmt = conn.prepareStatement("SELECT name,direction,HEX(props) as props FROM " +
							"bg_data_connection_repository WHERE account_id=? ORDER BY name");
				stmt.setString(1, accountId);
				
				rs = stmt.executeQuery();
				while (rs.next())
				{
					retVal.append(grpDelim).append(rs.getString(1).trim());
					// With "~" as field delimiter, name and direction are separated by character
					// 29 instead of the record delimiter; properties always follow a record
					// delimiter. Each record begins with the group delimiter.
					if (fldDelim.equals("~")) { retVal.append((char)29).append(rs.getString(2));  }
					else                      { retVal.append(recDelim).append(rs.getString(2)); }
					retVal.append(recDelim).append(AES.bridgegate_decrypt(rs.getString(3)));
				}
				
			} catch (Exception e) { e.printStackTrace(); } finally { closeDBObjects(rs, stmt, conn); }
			return retVal.toString();
	}
	
	public ArrayList<DataConnection> getDataConnectionsByAccount(String accountName)
	{
			ArrayList<DataConnection> returnPDC = new ArrayList<DataConnection>();
			Connection conn = null;

			PreparedStatement stmt = null;
			ResultSet rs = null;
			try {
				conn = DBPool.getConnection();
				
				String accountId = AdminPersister.getInstance().getAccountIdForAccountName(accountName);
				if (accountId.length() == 0)
				{
					// An unknown account returns null, while a database or decoding error returns
					// the rows read so far.
					return null;  
				}
				stmt = conn.prepareStatement("SELECT name,direction,HEX(props) as props FROM " +
							"bg_data_connection_repository WHERE account_id=? ORDER BY name");
				stmt.setString(1, accountId);
				
				rs = stmt.executeQuery();
				while (rs.next())
					returnPDC.add(new DataConnection(rs.getString(1).trim(),rs.getString(2),URLDecoder.decode(AES.bridgegate_decrypt(rs.getString(3)),"UTF-8")));

				
			} catch (Exception e) { e.printStackTrace(); return returnPDC; }

			finally { closeDBObjects(rs, stmt, conn); }
			
			return returnPDC;
	}
	
	/** Data connection list for all accounts, limited to the given adapter type.
	 * Reads every data connection of every account. */
	public String getDataConnectionsForAllAccounts(String adapterType, String fldDelim,String recDelim,String grpDelim)
	{
			StringBuilder retVal = new StringBuilder();
			
			try
			{

				String query = "SELECT name,direction,HEX(props) as props, account_id FROM bg_data_connection_repository " +
								"ORDER BY name";
				// Both branches build the same query; adapter filtering happens in the loop after
				// decryption.
				if (adapterType != null && !adapterType.isEmpty())
				{
					query = "SELECT name,direction,HEX(props) as props, account_id FROM bg_data_connection_repository " +
							"ORDER BY name";
				}

				try (Connection conn = DBPool.getConnection();
						PreparedStatement stmt = conn.prepareStatement(query);
						ResultSet rs = stmt.executeQuery();)
				{

					while (rs.next())
					{

						String name = rs.getString(1).trim();
						String direction = rs.getString(2);
						String props = AES.bridgegate_decrypt(rs.getString(3));

						//only add items for this adapter
						if (!props.contains("ADAPTER_TYPE%3D"+adapterType+"%2C" )) continue;

						String accntId = rs.getString(4);
						if (!TextUtil.isNullOrEmpty(name))
						{
								retVal.append(grpDelim).append(name);
								retVal.append(recDelim).append(direction);
								retVal.append(recDelim).append(props);
								retVal.append(recDelim).append(accntId);
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			} catch (Exception e) { e.printStackTrace(); }


			return retVal.toString();
	}
	

	public HashMap<?,?> getDataConnectionByAcctName_ConnName(String accountName, String connName, String direction)
	{
		PDCDescription desc = new PDCDescription(accountName,connName,direction);
		
		try
		{
			// An empty or null cached map is evicted so the next call loads again. A null value
			// reaches the HashMap copy and throws there.
			Map<String,String> retVal = dataConnectionCache.get(desc);
			if (retVal == null || retVal.isEmpty())
				dataConnectionCache.invalidate(desc);
			return new HashMap<>(retVal);	
		}
		catch (ExecutionException e)
		{
			Log.debug(getClass(), "Could not retrieve data connection",e);
			return null;
		}
	}	
	
	public Map<String,String> getDataConnectionsByAcctName(String accountName,String fldDelim,String recDelim,String grpDelim)
	{
		Map<String,String> retVal = new HashMap<>();
		if (accountName != null)
			retVal.put(accountName, getDataConnectionsForAccount(accountName,fldDelim,recDelim,grpDelim));
		return retVal;
	}
	
	public Map<String,String> getDataConnectionsByAcctName(String[] accountNames,String fldDelim,String recDelim,String grpDelim)
	{
		Map<String,String> retVal = new HashMap<>();
		if (accountNames != null)
		{
			for (String accountName: accountNames)
			{
				String pdcStr = getDataConnectionsForAccount(accountName,fldDelim,recDelim,grpDelim);
				// Accounts with no data connections, or unknown accounts, are left out of the map.
				if (pdcStr != null && !pdcStr.isEmpty())
					retVal.put(accountName, pdcStr);
			}
		}
		return retVal;
	}

	/** Data connection record for one account, connection name and direction. */
	public String getDataConnection(String accountName,String connName, String direction,String fldDelim,String recDelim,String grpDelim)
	{
		StringBuilder retVal = new StringBuilder();
		Connection conn = null;

		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = DBPool.getConnection();
			
			String accountId = AdminPersister.getInstance().getAccountIdForAccountName(accountName);
			if (accountId.length() == 0)
			{
				return "";  
			}
			stmt = conn.prepareStatement("SELECT name,direction,HEX(props) as props FROM " +
						"bg_data_connection_repository WHERE account_id=?"+
						" AND name=" + 
						"?"+
						" AND direction=?");
			stmt.setString(1, accountId);
			// Names are stored URL-encoded, so the lookup encodes the given name to match.
			stmt.setString(2, URLEncoder.encode(connName,StandardCharsets.UTF_8.name()));
			stmt.setString(3, direction);
			
			rs = stmt.executeQuery();
			while (rs.next())
			{
				retVal.append(grpDelim).append(rs.getString(1).trim());
				if (fldDelim.equals("~")) { retVal.append((char)29).append(rs.getString(2));  }
				else                      { retVal.append(recDelim).append(rs.getString(2)); }
				retVal.append(recDelim).append(AES.bridgegate_decrypt(rs.getString(3)));
			}
			
		} catch (Exception e) { e.printStackTrace(); } finally { closeDBObjects(rs, stmt, conn); }
		return retVal.toString();
	}
	
	public Cache<PDCDescription,ImmutableMap<String,String>> getDataConnectionCache()
	{
		return dataConnectionCache;
	}

	public  String[] split(String in,String del)
	{
		// Splits at the first delimiter and skips one character after it, so only single-character
		// delimiters split cleanly. Without a match both entries are null.
		String[] out = new String[2];
		int ndx = in.indexOf(del);
		if (ndx > -1)
		{
			out[0] = in.substring(0,ndx);
			out[1] = in.substring(ndx+1, in.length());
		}
		return out;
	}
	
	public boolean setDataConnectionsForAccount(HashMap<?,?> connections, String accountName, String clientVersion,User user)
	{
			Connection conn = null;
			boolean rollback = true;		
			try
			{
				//update all data connections for account
				conn = DBPool.getConnection();
				// All deletes, inserts and updates share one transaction. Rollback stays true
				// unless commit succeeds, so any exception that escapes leaves nothing applied.
				conn.setAutoCommit(false);
				// Exceptions inside this call are logged and swallowed, so the commit still runs
				// and may keep a partial set of changes.
				setDataConnectionsForAccount(connections,accountName,conn,clientVersion,user);
				
				conn.commit();
				rollback = false;
			}
			catch (Exception ex)
			{
				Log.debug(getClass()," setDataConnectionsForAccount() error setting Data Connections for Account= "+accountName,ex);
			}
			finally
			{
				DBUtils.closeConnection(conn,rollback);
			}
			return !rollback;
	}

	/** Update all data connections for an account.
	 * @param connections - HashMap of Data Connections to set
	 * @param accountName - account name
	 * @param conn - active open database connection 
	 * */
	private void setDataConnectionsForAccount(HashMap<?,?> connections, String accountName, Connection conn, String clientVersion,User user) throws SQLException
	{
		PreparedStatement stmt = null;
			try
			{
				//delimiter between connection name and direction in the map keys
				String delim="%1D";
				// Keys use "%1D" between name and direction unless a client version is given, in
				// which case "%1E" is expected. Both are three characters, which the +3 offsets
				// below depend on.
				if (clientVersion!=null) delim="%1E";

				
				String accountId = AdminPersister.getInstance().getAccountIdForAccountName(accountName);						

				// This snapshot is read on its own pooled connection, not on conn, so it does not
				// see uncommitted changes made within this transaction. A null result, for an
				// unknown account, ends the method through the outer catch.
				ArrayList<DataConnection> currentPDC = getDataConnectionsByAccount(accountName);
		
				// delete stored data connections of this account that are not in the new map
				for (DataConnection cpdc : currentPDC)		
				{
					boolean deletePDC =true;
					for (Object newPdc : connections.keySet())	
					{
						String _connName =  ((String) newPdc).substring(0,((String) newPdc).indexOf(delim));
						// The key is split at the first occurrence of the delimiter; everything
						// three characters after it is the direction, since both delimiters are
						// three characters long. A key without the delimiter makes indexOf return
						// -1 and substring throw, which aborts the whole update.
						String _direction =((String) newPdc).substring(((String) newPdc).indexOf(delim)+3);
						if (cpdc.getName().equals(_connName) && cpdc.getDirection().equals(_direction))
						{
							deletePDC =false; //in new list so dont delete
							break;
						}
					}
					if (deletePDC)
					{
						addPDCLogEvent(user,accountId,"DELETE_PDC_LOG","DELETE_PDC_LOGGED",cpdc.getName(),cpdc.getDirection()); //log PDC deleted
						try
						{
							String query = "DELETE FROM bg_data_connection_repository WHERE " +
											"account_id=? "+
											"AND name= ?"+
											" AND direction= ?";
	
							Log.debug(getClass(),query);
							stmt = conn.prepareStatement(query);
							stmt.setString(1, accountId);
							stmt.setString(2, cpdc.getName().trim());
							stmt.setString(3, cpdc.getDirection());
							stmt.execute();
						}
						catch (Exception ex)
						{
							Log.debug(getClass()," updateDataConnectionForAccount() error deleting Data Connection",ex);
						}
						finally
						{
							closeDBObjects(null, stmt, null);
							stmt = null;
						}
					}
				}
			
				//now iterate passed in connections and insert or update db
				for (Object o : connections.keySet())	
				{
					String _connName =  ((String) o).substring(0,((String) o).indexOf(delim));
					String _direction =((String) o).substring(((String) o).indexOf(delim)+3);
					String connectionData =  (String) connections.get(o);
					
					//find the stored connection with the same name and direction
					DataConnection currentDC = null;
					for (DataConnection cpdc : currentPDC)
					{
						if (cpdc.getName().equals(_connName) && cpdc.getDirection().equals(_direction))
						{
							currentDC=cpdc;
							break;
						}
					}
	
					//Insert new PDC into db
					if (currentDC == null)
					{
						addPDCLogEvent(user,accountId,"INSERT_PDC_LOG","INSERT_PDC_LOGGED",_connName,_direction); //log PDC inserted
						
						StringBuilder sql = new StringBuilder();
						sql.append("INSERT INTO bg_data_connection_repository (account_id,name,direction,props) VALUES (");
						
						sql.append("?,");
	
						sql.append("?,");
						sql.append("?,");
						sql.append("UNHEX(?)");
						sql.append(")");
	
						stmt = conn.prepareStatement(sql.toString());
						stmt.setString(1, accountId);
						stmt.setString(2, _connName.trim());
						stmt.setString(3, _direction);
						stmt.setString(4, AES.bridgegate_encrypt(connectionData));
						stmt.execute();
	
					}
					//PDC exists in db so this is an Update of existing
					else
					{
						//a pdc with the same name/direction is in the db
						//it is not updated if the properties are identical
	
						DataConnection update_dc = new DataConnection(_connName,_direction,URLDecoder.decode(connectionData,"UTF-8"));
	
						// An update is written only when the stored properties are non-null and
						// differ from the decoded new ones. A stored row with null properties is
						// never rewritten here.
						if (  (currentDC.getProperties() != null && !currentDC.getProperties().equals(update_dc.getProperties()))    )
						{
							try
							{
								addPDCLogEvent(user,accountId,"UPDATE_PDC_LOG","UPDATE_PDC_LOGGED",_connName,_direction); //log PDC updated
								
								StringBuilder sql = new StringBuilder();
								sql.append("UPDATE bg_data_connection_repository SET props = " );
								sql.append("UNHEX(?)");
								sql.append(" WHERE account_id = ?");
								sql.append(" AND  name = ?");
								sql.append(" AND  direction = ?");
	
								stmt = conn.prepareStatement(sql.toString());
								stmt.setString(1, AES.bridgegate_encrypt(connectionData));
								stmt.setString(2, accountId);
								stmt.setString(3, _connName);
								stmt.setString(4, _direction);
								stmt.execute();
							}
							catch (Exception ex)
							{
								Log.debug(getClass()," updateDataConnectionForAccount() error updating Data Connection",ex);
							}
							finally
							{
								closeDBObjects(null, stmt, null);
								stmt = null;
							}
						}
						else { Log.debug(getClass(), "No change to PDC. Skipping. " + _connName); }
					}
				}
			}
			catch (Exception e)
			{
				Log.error(getClass(),"Exception processing PDC Change",e);
			}
			finally
			{
				closeDBObjects(null, stmt, null);
			}		
	}
	
	public void updateDataConnectionForAccount(Map<String,String> connections, String accountName, String clientVersion, User user)
	{
			Connection conn = null;


			PreparedStatement stmt = null;
			try
			{	
				// This connection keeps the pool's default commit mode, so each update is applied
				// on its own and earlier ones stay if a later key fails.
				conn = DBPool.getConnection();
				
				String accountId = AdminPersister.getInstance().getAccountIdForAccountName(accountName);
				
				String delim="%1D";
				if (clientVersion!=null) delim="%1E";
				
				ArrayList<DataConnection> currentPDC = getDataConnectionsByAccount(accountName);
	
				for (String s : connections.keySet())	
				{
						String connectionName = s;
						String _connName =  connectionName.substring(0,connectionName.indexOf(delim));
						String _direction =connectionName.substring(connectionName.indexOf(delim)+3);
						String connectionData =  connections.get(connectionName);
						
						//find the stored connection with the same name and direction
						DataConnection currentDC = null;
						for (DataConnection cpdc : currentPDC)
						{
							if (cpdc.getName().equals(_connName) && cpdc.getDirection().equals(_direction))
							{
								currentDC = cpdc;
								break;
							}
						}
	
							//only existing connections are updated, and only if the properties changed
	
							DataConnection update_dc = new DataConnection(_connName,_direction,URLDecoder.decode(connectionData,"UTF-8"));
	
							// Unlike the full set, this path never inserts or deletes: keys with
							// no stored match are only logged as unchanged and skipped.
							if (  (currentDC != null && currentDC.getProperties() != null && !currentDC.getProperties().equals(update_dc.getProperties()))    )
	
							{
								try
								{
									addPDCLogEvent(user,accountId,"UPDATE_PDC_LOG","UPDATE_PDC_LOGGED",_connName,_direction); //log PDC updated
	
	
									StringBuilder sql = new StringBuilder();
									sql.append("UPDATE bg_data_connection_repository SET props = " );
									sql.append("UNHEX(?)");
									sql.append(" WHERE account_id = ?");
									sql.append(" AND  name = ?");
									sql.append(" AND  direction = ?");
	
									stmt = conn.prepareStatement(sql.toString());
									stmt.setString(1, AES.bridgegate_encrypt(connectionData));
									stmt.setString(2, accountId);
									stmt.setString(3, _connName);
									stmt.setString(4, _direction);
									stmt.execute();
								}
								catch (Exception ex)
								{
									Log.debug(getClass()," updateDataConnectionForAccount() error updating Data Connection",ex);
								}
								finally
								{
									closeDBObjects(null, stmt, null);
									stmt = null;
								}
							}
							else
							{
								Log.debug(getClass(), "No change to PDC. Skipping. " + _connName);
							}
				}
			}
			catch (Exception ex) { Log.debug(getClass()," updateDataConnectionForAccount() error inserting/updating Data Connection ",ex); }
			finally
			{
				closeDBObjects(null, stmt, conn);
			}
	}

	private void addPDCLogEvent(User user,String accountId,String eventType,String logType,String pdcName,String dir) {

		UserEvent userEvent = new UserEvent();
		try{
			String second=URLDecoder.decode(pdcName, "UTF-8");
			
			// Direction "IN", in any case, is labelled as a source; every other value, including
			// null, as a destination.
			if(dir!=null && dir.equalsIgnoreCase("IN")){
				second = second+" (Data Source Connection)";
			}else{
				second = second+" (Data Destination Connection)";
			}
					
			userEvent.setAccountId(accountId);
			userEvent.setUserId(user.getId());
			userEvent.setType(eventType);

			DynamicText dt = new DynamicText(LocalizedText.getLocalizedString(logType,LocaleContextHolder.getLocale()));
		    // The user is dereferenced on lines above and below, so a null user ends in the catch
		    // and no event is logged.
		    dt.setNextPlaceHolder(user!=null?user.getUserName():"UNKNOWN");
		    dt.setNextPlaceHolder(user.getIpAddressAction());
		    dt.setNextPlaceHolder(second);     
		    userEvent.setDescription(dt.getText()); 

		    UserEventPersister.logEvent(userEvent); 
		}catch(Exception e){
			Log.error(getClass(), "Error logging Event for PDC", e);
		}

	}
	

	// sends recorded transactions to the remote log
	class RemoteLogging extends Thread implements Serializable { // does all remote logging

		private static final long serialVersionUID = 1L;
		private final List<Transaction> transList = Collections.synchronizedList(new ArrayList<Transaction>());
		public RemoteLogging () { super("RemoteLogging"); }
		@Override
		public void run() {
			Transaction trans = null;
			
			while (true)
			{
				try {
					sleep(30000);
					List<Transaction> failedList = new ArrayList<Transaction>();
					// Entries are sent oldest first. A failed send is requeued at the end of the
					// round, so it is retried every 30 seconds without limit.
					while (transList.size() > 0) {
						try
						{
							trans = transList.remove(0);
							if (trans == null) continue;
							String urlStr = "http://www.transaction-log.example/admin/adminServlet?process=transactions&action=remote_transaction&" +
									trans.getRemoteURLString();
							
							// A configured client name replaces the account name of every
							// transaction.
							if (BridgeGateController.client != null && BridgeGateController.client.length() > 0)
								urlStr += "&Account="+ BridgeGateController.client;
							else
								urlStr += "&Account="+ trans.getAccountName();
								
							URL remoteURL = new URL(urlStr);
												
							BufferedReader updateReader = new BufferedReader(new InputStreamReader(remoteURL.openStream()));
							// The response is read to the end and ignored; only an exception
							// counts as failure.
							while (updateReader.readLine() != null) { }
						}
						catch (Exception e) {
							// failed transactions are retried in the next round
							failedList.add(trans);
						}
					}
					transList.addAll(failedList);
				} catch (Exception e) { } // for the sleep
			}
		}
		public void logTransaction(Transaction trans)
		{
			try {
				// Adds to the static instance's queue, not to this object's, so it fails while
				// remoteLogging is null.
				remoteLogging.transList.add(trans);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void main(String args[]) {
		BridgegatePersister bp = BridgegatePersister.getInstance();
		BridgeGateController.getInstance();
		bp.migrateDBSchema();
	}


	public void migrateDBSchema() { schemaMigratorUtil.migrateDBSchema(); }

	ArrayList<ServiceLog> getServiceHistory() throws Exception
	{
		StringBuilder sqlSB = new StringBuilder();
		sqlSB.append("SELECT ACCOUNT_ID AS ACCOUNT, ");
		sqlSB.append("get_wf_group_from_xref(WORKFLOW_GROUP_XREF) AS WF_GROUP, ");
		sqlSB.append("get_name_from_xref(WORKFLOW_NAME_XREF) AS WF_NAME, ");
		sqlSB.append("get_name_from_xref(SERVICE_NAME_XREF) AS SERVICE_NAME, ");
		sqlSB.append("MAX(DATE_TIME) LATEST_RUN_TIME ");
		sqlSB.append("FROM bg_service_history ");
		sqlSB.append("GROUP BY ACCOUNT_ID, ");
		sqlSB.append("WORKFLOW_GROUP_XREF, ");
		sqlSB.append("WORKFLOW_NAME_XREF, ");
		sqlSB.append("SERVICE_NAME_XREF ");
		// Orders by DATE_TIME although rows are grouped, so the order depends on how the database
		// picks a value from each group.
		sqlSB.append("ORDER BY DATE_TIME");
		
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet result = null;
		ArrayList<ServiceLog> services = new ArrayList<ServiceLog>();
		
		try
		{
			conn = DBPool.getConnection();
			stmt = conn.prepareStatement(sqlSB.toString());

			result = stmt.executeQuery();

			AdminPersister db = AdminPersister.getInstance();
			while(result.next())
			{
				ServiceLog service = new ServiceLog();
				String accountId = result.getString("ACCOUNT");
				
				Account account = db.getAccountById(accountId);
				// When the account no longer exists, the raw account id is shown as its name.
				service.setAccountName(account!=null?account.getAccountName():accountId);
				service.setWFGroup(result.getString("WF_GROUP"));
				service.setWFName(result.getString("WF_NAME"));
				service.setName(result.getString("SERVICE_NAME"));
				service.setLogDate(getTimeStamp(result, "LATEST_RUN_TIME"));
				
				services.add(service);
			}
		}
		finally
		{
			closeDBObjects(result,stmt,null);
			// Passing false closes without rolling back; this method only reads.
			closeConnection(conn,false);
		}
		return services;
	}
	
}
