package com.norsalor.bridgegate.db;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.clustering.as2.AS2Identifier;
import com.norsalor.bridgegate.clustering.as2.AS2MessageStats;
import com.norsalor.bridgegate.clustering.as2.AS2Stats;
import com.norsalor.bridgegate.connection.as2.AS2Constants;
import com.norsalor.bridgegate.events.AS2ServerEvent;
import com.norsalor.bridgegate.scheduler.LegacySchedule;
import com.norsalor.bridgegate.scheduler.Schedule;
import com.norsalor.bridgegate.scheduler.Scheduler;
import com.norsalor.bridgegate.security.AES;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.bridgegate.workflow.WorkflowKey;
import com.norsalor.util.Timer;
import com.norsalor.util.log.Log;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class BridgegatePersister extends DBUtils {

	private static final SimpleDateFormat as2MessageDateTimeFormatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz");
	private static final SimpleDateFormat as2DateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public List<Schedule> getSystemSchedules() throws Exception {
		Log.debug(getClass()," getSystemSchedules() started.");

		Timer timer = new Timer();
		timer.start();

		List<Schedule> schedules = new ArrayList<Schedule>(1);

		StringBuilder query = new StringBuilder("SELECT `name`, `enabled`, `run_time`, `retention_days`," +
				"`active_transaction_retention_days`, `historical_transaction_retention_days`, `min_rows`, " +
				"HEX(zip_password) as zipPwd, ");
		query.append("`interval_qty`, `interval_unit`, `day_of_month`, `day_of_week`, `week_of_month`, "
				+ "`month_of_year`, `priority`, `real_time`, `concurrent`, `cron_string`");

		query.append(" FROM bg_system_schedules ");

		query.append(" ORDER BY name asc");

		Connection conn = DBPool.getConnection();
		PreparedStatement stmt = conn.prepareStatement(query.toString());
		ResultSet rs = null;
		try {
			Scheduler.getInstance();
			Log.debug(getClass(),query);
			rs = stmt.executeQuery();

			while ( rs.next() ) {
				try {
					Schedule tmpSchedule = new Schedule();
					tmpSchedule.setName(rs.getString("name"));
					tmpSchedule.setAccountName("BridgeGateSystem");
					tmpSchedule.setWfGroup("NONE");
					tmpSchedule.addWorkflow(new WorkflowKey("BridgeGateSystem","NONE","NONE"));

					tmpSchedule.setIntervalQty(rs.getInt("interval_qty"));
					tmpSchedule.setIntervalUnit(rs.getString("interval_unit"));

					tmpSchedule.setRunConcurrent(false);
					tmpSchedule.setDayOfMonth(rs.getInt( "day_of_month" ));
					tmpSchedule.setWeekOfMonth(rs.getInt( "day_of_week" ));
					tmpSchedule.setDayOfWeek(rs.getInt( "week_of_month" ));
					tmpSchedule.setMonthOfYear(rs.getInt( "month_of_year" ));

					String runTimeStr = rs.getString("run_time");
					tmpSchedule.setRunTimeString(runTimeStr);
					if( runTimeStr != null && !runTimeStr.isEmpty() ) {
						try {
							Timestamp time = LegacySchedule.getTimestampFromString(runTimeStr,"HH:mm");
							Calendar cal = Calendar.getInstance();
							cal.setTime(time);
							tmpSchedule.setRunTime(cal);
							tmpSchedule.setTime(cal);
						}
						catch(Exception ex) { Log.error(getClass(),ex); }
					}

					tmpSchedule.setStartDate(null);
					tmpSchedule.setEndDate(null);
					tmpSchedule.setEnabled( rs.getBoolean("enabled") );
					tmpSchedule.setRetentionDays(rs.getInt("retention_days"));
					tmpSchedule.setActiveTransRetentionDays(rs.getInt("active_transaction_retention_days"));
					tmpSchedule.setHistoricalTransRetentionDays(rs.getInt("historical_transaction_retention_days"));
					tmpSchedule.setMinRows(rs.getInt("min_rows"));
					tmpSchedule.setMisfireInstruction(null);
					tmpSchedule.setZipPassword(AES.bridgegate_decrypt(rs.getString("zipPwd")));

					try {
						tmpSchedule.getCronExprBuilder().setToCronString(rs.getString("cron_string"));
					} catch (ParseException e) {}

					tmpSchedule.setSystemSchedule(true);

					schedules.add(tmpSchedule);

				} catch (Exception e) {
					Log.debug(getClass(), "getSystemSchedules() error: ", e);
				}
			}
		} finally {
			closeDBObjects( rs, stmt, conn );
		}

		timer.stop();
		Log.debug(getClass()," getSystemSchedules() Query Execution Time: " + timer.getTime() + " seconds.");

		return schedules;
	}

	public void saveAS2ServerStatRecords( AS2Stats stats ) {

		if( stats == null )
			return;

		Connection conn = null;
		PreparedStatement stmt = null;
		Statement upStmt = null;
		ResultSet result = null;

		try {

			conn = DBPool.getConnection();

			StringBuilder sql = new StringBuilder();
			List<String> updateList = new ArrayList<String>(1);

			try {
				sql = new StringBuilder();
				sql.append("SELECT MSG_ID FROM bg_as2server_stats WHERE ")
				.append(generateInStatement("MSG_ID", stats.getAS2MessageStats().keySet().asList().toArray(new String[0])));

				Log.debug(getClass(),sql);

				stmt  = conn.prepareStatement(sql.toString());
				result = stmt.executeQuery();
				while( result.next() ) {
					String msgId = result.getString("MSG_ID");
					if(msgId != null && msgId.length() > 0) {
						updateList.add(msgId);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeDBObjects( result, null, null );
			}

			try {
				sql = new StringBuilder();
				sql.append(createAS2ServerStatInsertSQL(stats, updateList));

				Log.debug(getClass(),sql);

				stmt = conn.prepareStatement(sql.toString());
				stmt.execute();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeDBObjects( null, stmt, null );
			}

			//build bulk update statement for existing records
			upStmt  = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
			try {
				if(updateList != null && !updateList.isEmpty()) {
					upStmt = createAS2ServerStatUpdateSQL(upStmt, stats, updateList);
					upStmt.executeBatch();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeDBObjects( null, upStmt, null );
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDBObjects( null, upStmt, null );
			closeDBObjects( result, stmt, conn );
		}
	}

	public String buildAS2ServerStatInsertValuesSQL( String serverKey, AS2MessageStats as2MessageStats ) {
		String retVal = "";
		if(serverKey != null && !serverKey.isEmpty() && as2MessageStats != null ) {
			try {

				String dtstr = null;
				try {
					//convert bridgegate AS2 data to mysql format for timestamp
					String msgDateStr = as2MessageStats.getEvent().getMessage().getHeader("Date");
					if(msgDateStr == null || "null".equalsIgnoreCase(msgDateStr)) {
						msgDateStr = (String) as2MessageStats.getMessageDetails().get("Date");
					}
					if(msgDateStr != null && !"null".equalsIgnoreCase(msgDateStr)) {
						Date msgDate = as2MessageDateTimeFormatter.parse(msgDateStr);
						dtstr = as2DateTimeFormatter.format(msgDate); //YYYY-MM-DD HH:MM:SS
					}
					else {
						//if no date then set to current time
						Date msgDate = new Date(System.currentTimeMillis());
						dtstr = as2DateTimeFormatter.format(msgDate); //YYYY-MM-DD HH:MM:SS
					}
				}
				catch(Exception ex) {
					ex.printStackTrace();
				}

				StringBuilder sql = new StringBuilder();
				sql.append(" (");
				sql.append(quote(as2MessageStats.getMessageID())).append(", ");
				sql.append(quote(serverKey)).append(", ");
				AS2ServerEvent as2Event =  as2MessageStats.getEvent();

				//fall back to the partner IDs kept in the message details when the partnership has none
				String senderID = as2Event.getMessage().getPartnership().getSenderID("as2_id");
				if(((senderID == null) || senderID.isEmpty()) && (as2MessageStats.getMessageDetails() != null && (as2MessageStats.getMessageDetails().getOrDefault("AS2_SENDER_ID",null) != null)) ) {
					senderID = (String) as2MessageStats.getMessageDetails().getOrDefault("AS2_SENDER_ID",null);
				}
				String receiverID = as2Event.getMessage().getPartnership().getReceiverID("as2_id");
				if(((receiverID == null) || receiverID.isEmpty()) && (as2MessageStats.getMessageDetails() != null && (as2MessageStats.getMessageDetails().getOrDefault("AS2_RECEIVER_ID",null) != null)) ) {
					receiverID = (String) as2MessageStats.getMessageDetails().getOrDefault("AS2_RECEIVER_ID",null);
				}

				sql.append(quote(receiverID != null ? receiverID : "")).append(", ");
				sql.append(quote(senderID != null ? senderID : "")).append(", ");

				//Status
				if( as2MessageStats.getStatus() != null ) {
					sql.append(quote(as2MessageStats.getStatus().toString())).append(", ");
				}
				else {
					sql.append(quote("")).append(", ");
				}

				//Direction
				if( as2MessageStats.getDirection() != null ) {
					sql.append(quote(as2MessageStats.getDirection().toString())).append(", ");
				}
				else {
					sql.append(quote("")).append(", ");
				}

				//bytes
				if( as2MessageStats.getMessageDetails() != null && as2MessageStats.getMessageDetails().get("BYTES") != null) {
					sql.append(quote((String) as2MessageStats.getMessageDetails().get("BYTES"))).append(", ");
				}
				else{
					sql.append(quote("")).append(", ");
				}

				//Timestamp
				if( dtstr != null ) {
					sql.append(quote(dtstr)).append(", ");
				}
				else{
					sql.append(quote("")).append(", ");
				}

				//LAST EVENT
				String detail = (String) as2MessageStats.getMessageDetails().get("AS2EVENTDETAIL");

				if( detail == null )
					detail = as2MessageStats.getEvent().getDetail();

				//DETAILS
				String details = (String) as2MessageStats.getMessageDetails().get("AS2EVENTDETAILS");
				if( details == null)
					details = as2MessageStats.getEvent().getDetails();

				if( detail != null ) {
					sql.append(quote(detail)).append(", ");
				}
				else{
					sql.append(quote("")).append(", ");
				}



				if( details != null ) {
					sql.append(quote(details));
				}
				else{
					sql.append(quote(""));
				}

				sql.append(")");

				retVal = sql.toString();

				Log.debug(getClass(),sql);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return retVal;
	}

	public String buildAS2ServerStatUpdateSQL( AS2MessageStats as2MessageStats ) {

		StringBuilder sql = new StringBuilder();

		if( as2MessageStats != null ) {
			try {
				sql.append("UPDATE bg_as2server_stats SET STATUS =  ");

				if( as2MessageStats.getStatus() != null ) {
					sql.append("IF(STATUS IS NULL OR STATUS = '',"+quote(as2MessageStats.getStatus().toString())+", STATUS)");
				}
				else {
					sql.append("IF(STATUS IS NULL OR STATUS = '',"+quote("")+", STATUS)");
				}

				sql.append(", LAST_EVENT = ");
				if( as2MessageStats.getEvent() != null ) {
					sql.append(quote(as2MessageStats.getEvent().toString()));
				}
				else {
					sql.append("IF(LAST_EVENT IS NULL OR LAST_EVENT = '',"+quote("")+", LAST_EVENT)");
				}

				String details = (String) as2MessageStats.getMessageDetails().get("AS2EVENTDETAILS");
				if( details == null)
					details = as2MessageStats.getEvent().getDetails();

				sql.append(", DETAILS = ");
				if( details != null ) {
					sql.append(quote(details));
				}
				else {
					sql.append("IF(DETAILS IS NULL OR DETAILS = '',"+quote("")+", DETAILS)");
				}

				sql.append(" WHERE MSG_ID = " + quote(as2MessageStats.getMessageID()));
				Log.debug(getClass(),sql);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return sql.toString();
	}

	public String createAS2ServerStatInsertSQL( AS2Stats as2Stats, List<String> updateList ) {

		StringBuilder sql = new StringBuilder();

		if( as2Stats != null ) {
			try {
				sql.append("INSERT INTO bg_as2server_stats (MSG_ID,SERVER_KEY,RCVR_ID,SNDR_ID,STATUS,DIRECTION,BYTES,MSG_TIMESTAMP,LAST_EVENT,DETAILS) ");
				sql.append("VALUES ");

				ImmutableMap<String, AS2MessageStats> as2MessageStats =  as2Stats.getAS2MessageStats();

				int count = 0;
				AS2MessageStats msgStat = null;

				String serverKey = as2Stats.getIpAddressKey();

				for (Iterator<AS2MessageStats> iterator = as2MessageStats.values().iterator(); iterator.hasNext();) {
					msgStat =  iterator.next();

					if(serverKey != null && !serverKey.isEmpty() && msgStat != null && !updateList.contains(msgStat.getMessageID())) {

						if(++count > 1) {
							sql.append(",");
						}

						sql.append(buildAS2ServerStatInsertValuesSQL(serverKey,msgStat));

					}

				}

				Log.debug(getClass(),sql);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return sql.toString();

	}

	public Statement createAS2ServerStatUpdateSQL( Statement upStmt, AS2Stats as2Stats, List<String> updateList ) {

		if( as2Stats != null ) {
			try {
				ImmutableMap<String, AS2MessageStats> as2MessageStats =  as2Stats.getAS2MessageStats();

				try {

					AS2MessageStats msgStat = null;
					for (Iterator<AS2MessageStats> iterator = as2MessageStats.values().iterator(); iterator.hasNext();) {
						msgStat =  iterator.next();

						if(msgStat != null && updateList.contains(msgStat.getMessageID())) {
							upStmt.addBatch(buildAS2ServerStatUpdateSQL(msgStat));
						}
					}

				} catch (Exception ey) {
					ey.printStackTrace();
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return upStmt;
	}

	public AS2Stats getAS2ServerStats( AS2Stats as2Stats, String AS2Id, String direction, String accountName, String limit, String selectedStat ) throws BridgeGateException {

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {

			boolean doSql = true;
			if( TextUtil.isIntegralNumeric(limit) ) {
				int portalLimit = Integer.parseInt(limit);
				if( portalLimit < 1 ) {
					doSql = false;
				}
			}

			if( doSql ) {
				conn = DBPool.getConnection();

				String serverKey = as2Stats.getIpAddressKey();
				stmt = conn.prepareStatement( createAS2ServerStatSelectSQL(as2Stats,serverKey,AS2Id,direction,accountName,limit,selectedStat) );

				rs = stmt.executeQuery();

				String msgID = null;
				String srvrKey = null;
				String rcvrID = null;
				String sndrID = null;
				String status = null;
				int bytes = 0;
				String dirStr = null;
				Timestamp msgTS = null;

				String lastEvent = null;
				String details = null;
				String account = null;

				String as2Id = null;

				AS2ServerEvent event = null;
				AS2MessageStats msgStats = null;

				while( rs.next() ) {
					msgStats = null;
					try {

						srvrKey = rs.getString("SERVER_KEY");

						if( serverKey.equals(srvrKey) ) {

							msgID = rs.getString("MSG_ID");
							rcvrID = rs.getString("RCVR_ID");
							sndrID = rs.getString("SNDR_ID");
							status = rs.getString("STATUS");
							bytes = rs.getInt("BYTES");
							dirStr = rs.getString("DIRECTION");
							msgTS = rs.getTimestamp("MSG_TIMESTAMP");

							lastEvent = rs.getString("LAST_EVENT");
							details = rs.getString("DETAILS");
							account = null;

							//details look like ACCOUNT=<account>,WORKFLOW=<workflow>,WORKFLOW_GROUP=<group>,...
							if( details != null && !details.isEmpty() && details.contains("ACCOUNT=") ) {
								try {
									int acctidx = details.indexOf("ACCOUNT=");
									int commaidx = details.indexOf(",",acctidx);
									account = details.substring(acctidx, commaidx).trim();
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}

							//AS2Id
							as2Id = null;
							if( AS2Constants.DIRECTION.valueOf(dirStr) == AS2Constants.DIRECTION.IN ) {
								as2Id = rcvrID;
							}
							else {
								as2Id = sndrID;
							}

							event = new AS2ServerEvent();
							event.setDetail(lastEvent);
							event.setData("AS2Message", details);

							msgStats = new AS2MessageStats(account, as2Id, AS2Constants.DIRECTION.valueOf(dirStr), null, msgID, null, AS2Constants.MSGSTATUS.valueOf(status), null);
							msgStats.setEvent(event);
							msgStats.setSndrID(sndrID);
							msgStats.setRcvrID(rcvrID);
							msgStats.setStatusDsply(status);
							msgStats.setDetails(details);

							try {
								msgStats.setMsgDateTime(new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(msgTS));
							}
							catch(Exception ex) {
								ex.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if(msgStats != null)
							as2Stats.addMessage(msgStats.getMessageID(), msgStats);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDBObjects( rs, stmt, conn );
		}

		return as2Stats;

	}

	public String createAS2ServerStatSelectSQL( AS2Stats as2Stats, String serverKey, String AS2Id, String direction, String accountName, String limit, String selectedStat ) {

		StringBuilder sql = new StringBuilder();

		if( serverKey != null ) {
			try {

				sql.append("SELECT * FROM bg_as2server_stats WHERE SERVER_KEY = " + quote(serverKey));

				if( direction != null && !direction.isEmpty() ) {
					sql.append(" AND DIRECTION = " + quote(direction.toUpperCase()));
				}

				if( selectedStat != null && !selectedStat.isEmpty() ) {

					//map the portal stat names to the stored status values
					if("RCVDSUCCESS".equalsIgnoreCase(selectedStat)) {
						selectedStat = "RCVD";
					}
					else if ("RCVDFAIL".equalsIgnoreCase(selectedStat)) {
						selectedStat = "RCVD_FAILED";
					}
					else if ("SENTSUCCESS".equalsIgnoreCase(selectedStat)) {
						selectedStat = "SENT";
					}
					else if ("SENTFAIL".equalsIgnoreCase(selectedStat)) {
						selectedStat = "SEND_FAILED";
					}

					sql.append(" AND STATUS = " + quote(selectedStat.toUpperCase()));
				}

				if( AS2Id != null && !AS2Id.isEmpty() && !"ALL".equalsIgnoreCase(AS2Id) ) {
					sql.append(" AND (RCVR_ID = " + quote(AS2Id) + " OR SNDR_ID = " + quote(AS2Id) + ")");
				}
				else if( accountName != null && !accountName.isEmpty() && !"ALL".equalsIgnoreCase(accountName) ) {
					//search on all AS2 id's related to account name
					//BridgeGate account mapped AS2 id
					List<String> as2IDs = Lists.newArrayList();
					BridgeGateController.getInstance().getAS2SenderIds(accountName).forEach((id) -> {
						for ( AS2Identifier as2ident : as2Stats.getA2Identifiers() ) {
							if( id != null && id.equalsIgnoreCase(as2ident.getAs2Id()) && !as2IDs.contains(id) ) {
								as2IDs.add(id);
							}
							for( String as2pid : as2ident.getAs2PartnerIds() ) {
								if( as2pid != null && !as2IDs.contains(as2pid) ) {
									as2IDs.add(as2pid);
								}
							}
						}
					});

					if( as2IDs != null && !as2IDs.isEmpty() ) {
						StringBuilder sb = new StringBuilder();
						for(String as2Id : as2IDs) {
							if(sb.length() > 0) {
								sb.append(",");
							}
							sb.append(quote(as2Id));
						}
						sql.append(" AND (RCVR_ID in (" + sb.toString() + ") OR SNDR_ID in (" + sb.toString() + "))");
					}
				}

				sql.append(" ORDER BY BG_TIMESTAMP DESC");

				//Limit applies to both sender and recipient
				int bgLimit = BridgeGateController.as2MgmtDetailsLimit;
				if( TextUtil.isIntegralNumeric(limit) ) {
					int portalLimit = Integer.parseInt(limit);
					if( portalLimit < bgLimit ) {
						bgLimit = portalLimit;
					}
				}

				sql.append(" LIMIT " + bgLimit);

				Log.debug(getClass(),sql);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return sql.toString();
	}

	public ArrayList<String> getHostAddresses() throws Exception {
		String sql = "SELECT distinct HOSTNAME FROM bg_transaction WHERE HOSTNAME  IS NOT NULL";

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet result = null;
		ArrayList<String> hostNames = new ArrayList<String>();
		try {
			conn = DBPool.getConnection();
			stmt  = conn.prepareStatement(sql);

			result = stmt.executeQuery();
			while( result.next() ) {
				String hostName = result.getString("HOSTNAME");
				if(hostName != null && hostName.length() > 0) {
					hostNames.add(hostName);
				}
			}
		} finally {
			closeDBObjects( result, stmt, null );
			closeConnection( conn, false );
		}
		return hostNames;
	}
}
