package com.norsalor.bridgegate.db;
import com.mysql.cj.jdbc.exceptions.MySQLTransactionRollbackException;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.scheduler.Schedule;
import com.norsalor.bridgegate.workflow.ExecuteWorkflow;
import com.norsalor.bridgegate.workflow.WorkflowKey;
import com.norsalor.util.log.Log;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * This class is responsible for encapsulating all the control information into the
 * bridgegate databases
 */
public class BridgegatePersister extends DBUtils
{
    private String getUniqueString(ArrayList<?> al, HashMap<?, ?> errorValues)
    {
        StringBuilder strB = new StringBuilder();
        for (Object anAl : al)
        {
            String errorString = (String) anAl;
            String occurrences = (String) errorValues.get(errorString + "%OCCURRANCES%");
            if (occurrences == null)
            {
                occurrences = "";
            }
            String errorValue = (String) errorValues.get(errorString + "%VALUE%");
            if (errorValue == null)
            {
                errorValue = "";
            }
            strB.append(errorString)
                    .append(errorValue)
                    .append(occurrences);
            strB.append("<br>");
        }
        if (strB.length() > 4000)
        {
            return strB.substring(0, 4000);
        }

        return strB.toString();
    }

    /**
     * Records a dynamic schedule entry in bg_schedule_history.
     */
    public void createDynamicSchedule(Schedule schedule) throws Exception
    {
        String status = "";
        String transIds = "";
        if (schedule == null)
        {
            return;
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dtStr = formatter.format(new Date());
        String nextDtStr = formatter.format( schedule.getNextRunTime().getTime() );
        String intvl  = schedule.getIntervalEncoded();
        String accountName = schedule.getAccountName() != null ? schedule.getAccountName().toLowerCase() : "";
        String comGrp = schedule.getFirstWFGroup() != null ? schedule.getFirstWFGroup() : "";
        String comNm = schedule.getFirstWFName() != null ? schedule.getFirstWFName() : "";
        String schWFGroup = schedule.getWfGroup();
        String schName =  schedule.getName() != null ? schedule.getName() : "";
        String type = "DYNAMIC";
        Connection conn = DBPool.getConnection();
        conn.setAutoCommit(true);
        PreparedStatement stmt = null;
        StringBuilder queryInsert = null;
        try
        {
            String identifyingInfo = "Schedule=" + (schedule!=null ? schedule.getKey().getKeyString() : "Unknown") + " Workflow=" + accountName + " " + comGrp + " " + comNm;

            try
            {
                queryInsert = new StringBuilder("INSERT INTO bg_schedule_history (  ");
                queryInsert.append(   "DATE_TIME, ACCOUNT_ID, WORKFLOW_GROUP_XREF, WORKFLOW_NAME_XREF, SCHEDULE_WF_GROUP_XREF, SCHEDULE_NAME_XREF, SCHEDULE_INTERVAL, ");
                queryInsert.append(          "STATUS,TRANSACTION_IDS,NEXT_RUN_TIME, TYPE) VALUES (");
                queryInsert.append(quote(dtStr)).append(",");
                queryInsert.append(AdminPersister.getAccountIdByName(accountName)).append(",");
                queryInsert.append( BridgeGateController.getWFGroupIdByName(accountName, comGrp, identifyingInfo)  ).append(",");
                queryInsert.append( WorkFlowPersister.getWFIdByName(accountName, comGrp, comNm, identifyingInfo) ).append(",");
                queryInsert.append( BridgeGateController.getWFGroupIdByName(accountName, schWFGroup, identifyingInfo)  ).append(",");
                queryInsert.append( WorkFlowPersister.getWFIdByName(accountName, schWFGroup, schName, identifyingInfo) ).append(",");
                queryInsert.append(quote(intvl)).append(",");
                queryInsert.append(quote(status)).append(",");
                queryInsert.append(quote(transIds, 60000)).append(",");
                queryInsert.append(quote(nextDtStr)).append(",");
                queryInsert.append(quote(type));
                queryInsert.append(")");
                Log.debug(getClass(), queryInsert);
                stmt = conn.prepareStatement(queryInsert.toString());
                stmt.executeUpdate();
            }
            catch (SQLException sqle)  
            {
                Log.error(getClass(), "Error inserting into bg_schedule_history: " + identifyingInfo + " error:" + sqle.getMessage());
                DBSQLQueue.addSQLToQueue(queryInsert.toString(), sqle, identifyingInfo);
            }
        }
        finally
        {
            closeDBObjects(null,stmt,null);
            conn.setAutoCommit(false);
            closeDBObjects(null, null, conn);
        }
    }

    /**
     * Update the status of this schedule in bg_schedule_history.
     */
    public void updateScheduleStatus(Schedule schedule, WorkflowKey wfKey, String status, String transIds) throws Exception
    {
        if (schedule == null)
        {
            return;
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dtStr = formatter.format(new Date());
        String nextDtStr;
        if( schedule.getNextRunTime() != null) {
            nextDtStr = formatter.format( schedule.getNextRunTime().getTime() );
        }else{
            nextDtStr = formatter.format(new Date());
        }
        String lastDtStr;
        if( schedule.getLastRunTime() != null) {
            lastDtStr = formatter.format( schedule.getLastRunTime().getTime() );
        }else{
            lastDtStr = formatter.format(new Date());
        }
        String intvl  = schedule.getIntervalEncoded();
        String accountName = schedule.getAccountName() != null ? schedule.getAccountName().toLowerCase() : "";
        String comNm;
        if( schedule.isRealTime() )
        {
            comNm = schedule.getContainingWorkflow() != null ? schedule.getContainingWorkflow() : "";
        }
        else
        {
            if( wfKey == null )
            {
                return;
            }
            comNm = wfKey.getWorkflowName() != null ? wfKey.getWorkflowName() : "";
        }
        String schWFGroup = schedule.getWfGroup() != null ? schedule.getWfGroup() : "";
        String schName =  schedule.getName() != null ? schedule.getName() : "";
        Connection conn = DBPool.getConnection();
        conn.setAutoCommit(true);
        PreparedStatement stmt = null;
        ResultSet rs = null;
        StringBuilder queryInsert = null;
        try {
            boolean callInsert = false;

            status = LocalizedText.encodeKey("LAST_EXEC");
            String identifyingInfo = "Schedule=" + (schedule != null ? schedule.getKey().getKeyString() : "Unknown") + " Workflow=" + (wfKey != null ? wfKey.getKeyString() : "Unknown");
            StringBuilder query = new StringBuilder("SELECT get_name_from_xref(SCHEDULE_NAME_XREF) AS SCHEDULE_NAME, TYPE");
            query.append(" FROM bg_schedule_history");
            query.append(" WHERE ACCOUNT_ID=").append(schedule.isSystemSchedule() ? -1 : AdminPersister.getAccountIdByName(accountName));
            query.append(" AND WORKFLOW_GROUP_XREF = ").append(BridgeGateController.getWFGroupIdByName(accountName.toLowerCase(), schWFGroup, identifyingInfo));
            query.append(" AND WORKFLOW_NAME_XREF = ").append(WorkFlowPersister.getWFIdByName(accountName.toLowerCase(), schWFGroup, comNm, identifyingInfo));
            query.append(" AND SCHEDULE_WF_GROUP_XREF = ").append(BridgeGateController.getWFGroupIdByName(accountName.toLowerCase(), schWFGroup, identifyingInfo));
            query.append(" AND SCHEDULE_NAME_XREF = ").append(WorkFlowPersister.getWFIdByName(accountName.toLowerCase(), schWFGroup, schName, identifyingInfo));
            query.append(" AND TYPE ='LAST'");
            stmt = conn.prepareStatement(query.toString());
            rs = stmt.executeQuery(query.toString());

            if (rs.next())
            {
                int count = 0;
                boolean success = false;
                while (!success && (count < 3))
                {
                    try
                    {
                        query = new StringBuilder("UPDATE bg_schedule_history SET " );
                        query.append(" DATE_TIME=").append(quote(dtStr));
                        query.append(", SCHEDULE_INTERVAL=").append(quote(intvl));
                        query.append(", STATUS=").append(quote(status));
                        query.append(", TRANSACTION_IDS=").append(quote(transIds, 60000));
                        query.append(", NEXT_RUN_TIME=").append(quote(nextDtStr));
                        query.append(", LAST_RUN_TIME=").append(quote(lastDtStr));
                        query.append(" WHERE ACCOUNT_ID = ").append(schedule.isSystemSchedule() ? -1 : AdminPersister.getAccountIdByName(accountName));
                        query.append(" AND WORKFLOW_GROUP_XREF = ").append( BridgeGateController.getWFGroupIdByName(accountName, schWFGroup, identifyingInfo) );
                        query.append(" AND WORKFLOW_NAME_XREF = ").append( WorkFlowPersister.getWFIdByName(accountName, schWFGroup, comNm, identifyingInfo) );
                        query.append(" AND SCHEDULE_WF_GROUP_XREF = ").append( BridgeGateController.getWFGroupIdByName(accountName, schWFGroup, identifyingInfo) );
                        query.append(" AND SCHEDULE_NAME_XREF = ").append( WorkFlowPersister.getWFIdByName(accountName, schWFGroup, schName, identifyingInfo) );
                        query.append(" AND TYPE ='LAST'");
                        Log.debug(getClass(), query);
                        count++;
                        PreparedStatement updateStatement = conn.prepareStatement(query.toString());
                        try
                        {
                            updateStatement.executeUpdate();
                            success = true;
                        }
                        finally
                        {
                            closeDBObjects(null,updateStatement,null);
                        }
                    }
                    catch ( com.mysql.cj.jdbc.exceptions.MySQLTransactionRollbackException e )
                    {
                        Log.info( getClass(), "Exception **" + e.toString() +
                            "** while updating the bg_schedule_history table..times tried = " + count );
                    }
                }
                if( !success && (count >= 3) )
                {
                    Log.error( getClass(), "Failed updating the bg_schedule_history table status for schedule " + schWFGroup + "/" + schName );
                }
            }else{
              callInsert = true;
            }
            if( callInsert )
            {
                try
                {
                    queryInsert = new StringBuilder("INSERT INTO bg_schedule_history (  ");
                    queryInsert.append(   "DATE_TIME, ACCOUNT_ID, WORKFLOW_GROUP_XREF, WORKFLOW_NAME_XREF, SCHEDULE_WF_GROUP_XREF, SCHEDULE_NAME_XREF, SCHEDULE_INTERVAL, ");
                    queryInsert.append(          "STATUS,TRANSACTION_IDS,NEXT_RUN_TIME, TYPE) VALUES (");
                    queryInsert.append(quote(dtStr)).append(",");
                    queryInsert.append(AdminPersister.getAccountIdByName(accountName)).append(",");
                    queryInsert.append( BridgeGateController.getWFGroupIdByName(accountName, schWFGroup, identifyingInfo)  ).append(",");
                    queryInsert.append( WorkFlowPersister.getWFIdByName(accountName, schWFGroup, comNm, identifyingInfo) ).append(",");
                    queryInsert.append( BridgeGateController.getWFGroupIdByName(accountName, schWFGroup, identifyingInfo)  ).append(",");
                    queryInsert.append( WorkFlowPersister.getWFIdByName(accountName, schWFGroup, schName, identifyingInfo) ).append(",");
                    queryInsert.append(quote(intvl)).append(",");
                    queryInsert.append(quote(status)).append(",");
                    queryInsert.append(quote(transIds, 60000)).append(",");
                    queryInsert.append(quote(nextDtStr)).append(",");
                    String type = "LAST";
                    queryInsert.append(quote(type));
                    queryInsert.append(")");
                    Log.debug(getClass(), queryInsert);
                    stmt.executeUpdate(queryInsert.toString());
                }
                catch (SQLException sqle)
                {
                    Log.error(getClass(), "Error inserting into bg_schedule_history: " + identifyingInfo + " error:" + sqle.getMessage());
                    DBSQLQueue.addSQLToQueue(queryInsert.toString(), sqle, identifyingInfo);
                }
            }
        }
        finally
        {
            closeDBObjects(rs,stmt,null);
            conn.setAutoCommit(false);
            closeDBObjects(null, null, conn);
        }
    }

    /**
     * Mark in the bg_schedule_history that a schedule has ran.
     */
    public void logScheduleStatus(Schedule schedule, WorkflowKey wfKey, String status, String transIds) throws Exception
    {
        Log.debug(getClass() , "Coming into method logScheduleStatus");
        if (schedule == null)
        {
            return;
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dtStr = formatter.format(new Date());
        String intvl = schedule.getIntervalEncoded();
        String comGrp;
        String comNm;
        if( schedule.isRealTime() )
        {
            comGrp = schedule.getWfGroup() != null ? schedule.getWfGroup() : "";
            comNm = schedule.getContainingWorkflow() != null ? schedule.getContainingWorkflow() : "";
        }
        else
        {
            if( wfKey == null )
            {
                return;
            }
            comGrp = wfKey.getWorkflowGroup() != null ? wfKey.getWorkflowGroup() : "";
            comNm = wfKey.getWorkflowName() != null ? wfKey.getWorkflowName() : "";
        }
        String schWFGroup = schedule.getWfGroup() != null ? schedule.getWfGroup() : "";
        String schName =  schedule.getName() != null ? schedule.getName() : "";
        String accName = schedule.getAccountName() != null ? schedule.getAccountName().toLowerCase() : "";
        String type = schedule.isRealTime() ? "REAL_TIME" : "null";

        String identifyingInfo = "Schedule=" + (schedule != null ? schedule.getKey().getKeyString() : "Unknown") + " Workflow=" + (wfKey != null ? wfKey.getKeyString() : "Unknown");
        StringBuilder query = new StringBuilder( "INSERT INTO bg_schedule_history (  ");
        query.append(   "DATE_TIME, ACCOUNT_ID, WORKFLOW_GROUP_XREF, WORKFLOW_NAME_XREF, SCHEDULE_WF_GROUP_XREF, SCHEDULE_NAME_XREF, SCHEDULE_INTERVAL, ");
        query.append(          "STATUS,TRANSACTION_IDS, TYPE) VALUES (");
        query.append(quote(dtStr)).append(",");
        Log.debug(getClass(), "is System Schdule: " + schedule.isSystemSchedule() + " schduleName: " + schName);
        query.append(schedule.isSystemSchedule() ? -1 : AdminPersister.getAccountIdByName(accName)).append(",");
        query.append( BridgeGateController.getWFGroupIdByName(accName, schWFGroup, identifyingInfo)  ).append(",");
        query.append( WorkFlowPersister.getWFIdByName(accName, schWFGroup, comNm, identifyingInfo) ).append(",");
        query.append( BridgeGateController.getWFGroupIdByName(accName, schWFGroup, identifyingInfo)  ).append(",");
        query.append( WorkFlowPersister.getWFIdByName(accName, schWFGroup, schName, identifyingInfo) ).append(",");
        query.append(quote(intvl)).append(",");
        query.append(quote(status, 1_048_576)).append(",");
        query.append(quote(transIds, 60000)).append(",");
        query.append(quote(type));
        query.append(")");
        Connection conn = null;
        PreparedStatement stmt = null;
        try
        {
            Log.debug(getClass() , "Execuring query: " + query);
            conn = DBPool.getConnection();
            stmt = conn.prepareStatement(query.toString());
            stmt.executeUpdate();
            stmt.close();
        }
        catch (SQLException sqle)  
        {
            Log.error(getClass(), "Error inserting into bg_schedule_history: " + identifyingInfo + " error:" + sqle.getMessage());
            DBSQLQueue.addSQLToQueue(query.toString(), sqle, identifyingInfo);
        }
        finally
        {
            closeDBObjects(null,stmt,null);
            closeConnection(conn,false);
        }
    }

    /**
     * Update the services with a status
     */
    public void updateServiceStatus(ExecuteWorkflow executeWorkflow, String status, String transIds) throws Exception
    {
        if( executeWorkflow == null )
        {
            return;
        }
        String wfNm = executeWorkflow.getContainingWorkflow() != null ? executeWorkflow.getContainingWorkflow() : null;
        String wfGroup = executeWorkflow.getWFGroup() != null ? executeWorkflow.getWFGroup() : null;
        String svcName = executeWorkflow.getName() != null ? executeWorkflow.getName() : null;
        String accName = executeWorkflow.getAccountName() != null ? executeWorkflow.getAccountName().toLowerCase() : null;
        String adapterType = executeWorkflow.getAdapterType() != null ? executeWorkflow.getAdapterType().toUpperCase() : null;

        String identifyingInfo = "Service=" + svcName + " Workflow=" + accName + "/" + wfGroup + "/" + wfNm;
        if (adapterType != null)
        {
            adapterType = ""+BridgeGateController.getXRefAdapterType(adapterType);
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dtStr = formatter.format(new Date());
        Connection conn = DBPool.getConnection();
        conn.setAutoCommit(true);
        PreparedStatement stmt = null;
        ResultSet rs = null;
        StringBuilder queryInsert = null;
        try
        {
            boolean callInsert = false;
            StringBuilder query = new StringBuilder("SELECT get_name_from_xref(SERVICE_NAME_XREF) AS SERVICE_NAME, DATE_TIME, BG_TIMESTAMP, TRANSACTION_IDS ");
            query.append(" FROM bg_service_history");
            query.append(" WHERE ACCOUNT_ID=").append(AdminPersister.getAccountIdByName(accName));
            query.append(" AND WORKFLOW_GROUP_XREF = ").append(BridgeGateController.getWFGroupIdByName(accName.toLowerCase(), wfGroup, identifyingInfo));
            query.append(" AND WORKFLOW_NAME_XREF = ").append(WorkFlowPersister.getWFIdByName(accName.toLowerCase(), wfGroup, wfNm, identifyingInfo));
            query.append(" AND SERVICE_NAME_XREF = ").append(BridgeGateController.getXRefName(svcName));
            query.append(" AND ADAPTER_TYPE_XREF = ").append(adapterType);
            query.append(" AND ( TRANSACTION_IDS IS NULL OR TRANSACTION_IDS = '' ) ");
            query.append(" ORDER BY BG_TIMESTAMP DESC limit 1" );
            stmt = conn.prepareStatement(query.toString());
            rs = stmt.executeQuery(query.toString());

            if (rs.next())
            {
                String dateTime = rs.getString("DATE_TIME");
                String bgTimestamp = rs.getString("BG_TIMESTAMP");
                int count = 0;
                boolean success = false;
                while (!success && (count < 3))
                {
                    try
                    {
                        query = new StringBuilder("UPDATE bg_service_history SET ");
                        query.append(" DATE_TIME=").append(quote(dtStr));
                        query.append(", STATUS=").append(quote(status));
                        query.append(" WHERE ACCOUNT_ID=").append(AdminPersister.getAccountIdByName(accName));
                        query.append(" AND WORKFLOW_GROUP_XREF = ").append(BridgeGateController.getWFGroupIdByName(accName.toLowerCase(), wfGroup, identifyingInfo));
                        query.append(" AND WORKFLOW_NAME_XREF = ").append(WorkFlowPersister.getWFIdByName(accName.toLowerCase(), wfGroup, wfNm, identifyingInfo));
                        query.append(" AND SERVICE_NAME_XREF = ").append(BridgeGateController.getXRefName(svcName));
                        query.append(" AND ADAPTER_TYPE_XREF = ").append(adapterType);
                        query.append(" AND ( TRANSACTION_IDS IS NULL OR TRANSACTION_IDS = '' ) ");
                        query.append(" AND DATE_TIME = ").append(quote(dateTime));
                        query.append(" AND BG_TIMESTAMP = ").append(quote(bgTimestamp));
                        query.append(" ORDER BY BG_TIMESTAMP DESC limit 1" );
                        Log.debug(getClass(), query);
                        count++;
                        PreparedStatement updateStatement = conn.prepareStatement(query.toString());
                        try
                        {
                            updateStatement.executeUpdate();
                            success = true;
                        }
                        finally
                        {
                            closeDBObjects(null,updateStatement,null);
                        }
                    }
                    catch ( com.mysql.cj.jdbc.exceptions.MySQLTransactionRollbackException e )
                    {
                        Log.info( getClass(), "Exception **" + e.toString() +
                            "** while updating the bg_service_history table..times tried = " + count );
                    }
                }
                if( !success && (count >= 3) )
                {
                    Log.error( getClass(), "Failed updating the bg_service_history table status for service " + accName + "/"
                            + wfGroup + "/" + wfNm + "/" + svcName );
                }
            }else{
              callInsert = true;
            }
            if( callInsert )
            {
                logServiceStatus(executeWorkflow, status, transIds);
            }
        }
        finally
        {
            closeDBObjects(rs,stmt,null);
            conn.setAutoCommit(false);
            closeDBObjects(null, null, conn);
        }
    }
}
