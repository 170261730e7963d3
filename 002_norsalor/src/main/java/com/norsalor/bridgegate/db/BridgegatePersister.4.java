package com.norsalor.bridgegate.db;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.Transaction;
import com.norsalor.bridgegate.accountMgt.Account;
import com.norsalor.bridgegate.db.managed.values.ManagedValueFactory;
import com.norsalor.util.Timer;
import com.norsalor.util.log.Log;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.joda.time.DateTime;

/**
 *  Persistence for bridgegate database actions
 */
public class BridgegatePersister extends DBUtils {
    /**
     * Retrieves the total count and a page of transactions matching the search criteria
     * @param offset - index to start at
     * @param numRecords - number of records to retrieve
     * @param includeWorkflow - Boolean to include workflow data (or not!) in results
     * @param skipCountsSql - when true, no count query is run and -999 is stored as the count
     * @return List<Object> the count followed by the list of transaction objects
     * @throws Exception - Exception object
     */
    public List<Object> getTransactionsInfo(String accountName, String wfGroup, String wfName,
                                            String[] transactionStatus,
                                            Date startDate, Date endDate,
                                            int offset, int numRecords, int recSz, boolean useLtRecSz, String inRecord, int elapseTm, boolean useLtElapseTm, String[] accnts,
                                            String wfDataDepot,String wfDataField,String wfSrchField,String filename,String dataConnection,
                                            boolean includeWorkflow,boolean skipCountsSql, String ipAddress, String identifier, String identifierType,
                                            String txIdRngFm,String txIdRngTo)
            throws Exception {
        Log.debug(this.getClass()," getTransactionsInfo() -for search by- started.");
        Timer timer = new Timer();
        timer.start();

        List<Object> transactionsInfo = new ArrayList<Object>();
        AdminPersister db  = AdminPersister.getInstance();

        StringBuilder queryCheck = new StringBuilder();
        
        /**get total count of matched transactions **/  
        if( !skipCountsSql ){
            queryCheck.append("SELECT ");            
            queryCheck.append("count(*) as COUNT ");
            queryCheck.append(" FROM bg_transaction");
            if (accountName != null && accountName.length() > 0 && !accountName.equalsIgnoreCase("ALL")){
              Account account = db.getAccountByName(accountName);
              queryCheck.append(" WHERE ACCOUNT_ID = ").append(quote(account.getAccountId()));
            }else if (accnts != null) {
                List<String> list = new ArrayList<String>();
                Account account = null;
                for (String accnt : accnts) {
                    account = db.getAccountByName(accnt);
                    if (account != null)
                        if (account.getAccountId() != null && !account.getAccountId().isEmpty())
                            list.add(account.getAccountId());
                }
                String[] accntIds = new String[list.size()];
                accntIds = list.toArray(accntIds);
                String queryString = generateInStatement("ACCOUNT_ID",accntIds);
                queryCheck.append(" WHERE ").append(queryString);
            }else{
              queryCheck.append( " WHERE ACCOUNT_ID IS NOT NULL");
            }

            //Adds workflow_group_id to query if necessary
            if (wfGroup != null && wfGroup.length() > 0){
              queryCheck.append( " AND WORKFLOW_GROUP_XREF = " ).append(BridgeGateController.getWFGroupIdByName(accountName,wfGroup));
            }else{
                queryCheck.append( " AND WORKFLOW_GROUP_XREF IS NOT NULL");
            }

            if (txIdRngFm != null && txIdRngFm.length() > 0
                && txIdRngTo != null && txIdRngTo.length() > 0){
              queryCheck.append( " AND TRANS_ID BETWEEN " ).append(quote(txIdRngFm))
                .append(" AND ").append(quote(txIdRngTo));
            }

            //Adds hostname to query if necessary
            if (ipAddress != null && ipAddress.length() > 0 && !ipAddress.toUpperCase().equalsIgnoreCase("ALL")){
                queryCheck.append( " AND HOSTNAME = " ).append(quote(ipAddress));
            }

            //Adds workflow_id to query if necessary
            if (wfName != null && wfName.length() > 0){
              queryCheck.append( " AND WORKFLOW_NAME_XREF= " ).append(WorkFlowPersister.getWFIdByName(accountName, wfGroup, wfName));
            }
            else
            {
                queryCheck.append(" AND WORKFLOW_NAME_XREF IS NOT NULL");
            }

            queryCheck = this.getStartAndEndDateForQuery(queryCheck, startDate, endDate,false);

            //Adds status to query if necessary
            if( transactionStatus != null && transactionStatus.length > 0){
                StringBuilder querySB = new StringBuilder();
                querySB.append("(STATUS_XREF IN(SELECT ID FROM bg_xref_status WHERE ");
                querySB.append(generateInStatement("STATUS",transactionStatus));
                querySB.append("))");
                queryCheck.append(" AND ").append(querySB.toString());
            }
            //Adds elapsed to query if necessary
            if( elapseTm > 0){
                queryCheck.append( " AND ( (TRANS_TIME > 0 AND TRANS_TIME" );
                if (useLtElapseTm){
                  queryCheck.append(" < ");
                }else{
                  queryCheck.append(" > ");
                }
                queryCheck.append(elapseTm);
                queryCheck.append(") OR ( (TRANS_TIME = 0 OR TRANS_TIME IS NULL) AND START_TIME" );
                if (useLtElapseTm){
                  queryCheck.append(" > ");
                }else{
                  queryCheck.append(" < ");
                }
                queryCheck.append(ManagedValueFactory.timestampVal(new DateTime().minus(elapseTm).toInstant().toDate()));
                queryCheck.append(" ) )"); // end -- ( )
            }
            //Adds file size to query
            if( recSz > 0 && inRecord != null && inRecord.length() > 0){
                queryCheck.append( " AND TRANS_ID in( SELECT DISTINCT TRANS_ID FROM BG_WORKFLOW_ITEM WHERE WF_ITEM_TYPE_XREF ");
               switch (inRecord)
               {
                  case "IN":
                      queryCheck.append(" = " + ManagedValueFactory.intVal(BridgeGateController.getXRefWFItemType("GET_DATA")));
                    break;
                  case "OUT":
                      queryCheck.append(" = " + ManagedValueFactory.intVal(BridgeGateController.getXRefWFItemType("SEND_DATA")));
                    break;
                  default:
                      queryCheck.append(" in (" + ManagedValueFactory.intVal(BridgeGateController.getXRefWFItemType("GET_DATA"))).
                          append("," + ManagedValueFactory.intVal(BridgeGateController.getXRefWFItemType("SEND_DATA"))).append(")");
               }
              queryCheck.append(" AND RECORD_SIZE" );
               if (useLtRecSz){
                 queryCheck.append(" < ");
               }else{
                 queryCheck.append(" > ");
               }
               queryCheck.append(recSz);
               queryCheck.append(" ) "); // end sub-query
            }

            if ( wfDataDepot != null && wfDataDepot.length() > 0
                 && wfDataField != null && wfDataField.length() > 0
                 && wfSrchField != null && wfSrchField.length() > 0 )
            {
                DataDepot depot = DataDepotPersister.getInstance().getDataDepotByName(accountName, wfDataDepot);
                if (depot != null && depot.getTableName() != null && depot.getTableName().length() > 0)
                {
                    queryCheck.append(" AND TRANS_ID in( SELECT DISTINCT TRANS_ID FROM ").append(depot.getTableName()) ;
                    queryCheck.append(" WHERE `").append(wfDataField.replace("`", "``")).append("`").append(" LIKE '%").append(wfSrchField.toLowerCase().replace("\\", "\\\\").replace("'", "''")).append("%'" );
                    queryCheck.append(" ) "); // end sub-query
                }
            }
            if (filename != null && filename.length() > 0 ){
                queryCheck.append( " AND TRANS_ID in( SELECT DISTINCT TRANS_ID FROM bg_workflow_item WHERE FILENAME LIKE '%" ).append(filename.toLowerCase().replace("\\", "\\\\").replace("'", "''")).append("%'" );
                queryCheck.append(" AND WF_ITEM_TYPE_XREF ");

                switch (dataConnection)
                {
                    case "IN":
                        queryCheck.append(" = " + ManagedValueFactory.intVal(BridgeGateController.getXRefWFItemType("GET_DATA")));
                        break;
                    case "OUT":
                        queryCheck.append(" = " + ManagedValueFactory.intVal(BridgeGateController.getXRefWFItemType("SEND_DATA")));
                        break;
                    default:
                        queryCheck.append(" IN (" + ManagedValueFactory.intVal(BridgeGateController.getXRefWFItemType("GET_DATA"))).
                                append("," + ManagedValueFactory.intVal(BridgeGateController.getXRefWFItemType("SEND_DATA"))).append(")");
                }
                queryCheck.append(" ) ");
            }

            if (identifier != null && identifier.length() > 0 ){
                queryCheck.append( " AND TRANS_ID in( SELECT DISTINCT TRANS_ID FROM bg_workflow_item WHERE IDENTIFIER LIKE '%" ).append(identifier.toLowerCase().replace("\\", "\\\\").replace("'", "''")).append("%'" );
                queryCheck.append(" AND WF_ITEM_TYPE_XREF ");

                switch (identifierType)
                {
                    case "IN":
                        queryCheck.append(" = " + ManagedValueFactory.intVal(BridgeGateController.getXRefWFItemType("GET_DATA")));
                        break;
                    case "OUT":
                        queryCheck.append(" = " + ManagedValueFactory.intVal(BridgeGateController.getXRefWFItemType("SEND_DATA")));
                        break;
                    default:
                        queryCheck.append(" IN (" + ManagedValueFactory.intVal(BridgeGateController.getXRefWFItemType("GET_DATA"))).
                                append("," + ManagedValueFactory.intVal(BridgeGateController.getXRefWFItemType("SEND_DATA"))).append(")");
                }
                queryCheck.append(" ) ");
            }

        }
        Connection conn = DBPool.getConnection();
        PreparedStatement stmt = null;
        ResultSet result = null;
        try {
            Log.debug(this.getClass(),queryCheck);
            
            // placeholder count when the count query is skipped
            if( skipCountsSql ){
                transactionsInfo.add(-999);
            }else{                 
                stmt = conn.prepareStatement(queryCheck.toString());
                result = stmt.executeQuery();
                result.next();
                int count = result.getInt("COUNT");
                // Add the total count to the list
                transactionsInfo.add(count);
            }
            
            // Now, query the database and set up the list of transactions
            transactionsInfo.add(getTransactionsBy(accountName, wfGroup, wfName, transactionStatus,startDate,endDate,offset,numRecords,recSz,useLtRecSz,inRecord,elapseTm,useLtElapseTm,accnts,wfDataDepot,wfDataField, wfSrchField, conn
                ,filename,dataConnection, includeWorkflow,ipAddress , identifier,identifierType,txIdRngFm, txIdRngTo));
        } finally {
            closeDBObjects(result, stmt, conn);
        }
        timer.stop();
        Log.debug(this.getClass()," getTransactionsInfo() -for search by- Query Execution Time: " + timer.getTimeMilli() + " ms.");
        // return information
        return transactionsInfo;
    }
    
    /**
     * Retrieves a list of transactions requested by a search
     * @param accountName - name of account
     * @param wfGroup - workflow group name
     * @param wfName - workflow name
     * @param transactionStatus - status of transaction
     * @param startDate - start date of query range
     * @param endDate - end date of query range
     * @param offset - index to start at
     * @param numRecords - number of records to retrieve
     * @param recSz - record size to compare against
     * @param useLtRecSz - true to match record sizes below recSz, false for above
     * @param inRecord - IN, OUT or other for both item types checked by record size
     * @param elapseTm - elapsed time to compare against
     * @param useLtElapseTm - true to match elapsed times below elapseTm, false for above
     * @param accnts - account names used when no single account is given
     * @param wfDataDepot - data depot name
     * @param wfDataField - data depot field to search
     * @param wfSrchField - text to search for in the data depot field
     * @param conn - Connection object
     * @param filename - Name of file used in query
     * @param dataConnection - IN, OUT or other for both item types matched by filename
     * @param includeWorkflow - Boolean to include workflow data (or not!) in results
     * @param ipAddress - ip address of host
     * @param identifier - identifier text to search for
     * @param identifierType - IN, OUT or other for both item types matched by identifier
     * @param txIdRngFm - start of transaction id range
     * @param txIdRngTo - end of transaction id range
     * @return ArrayList<Transaction> list of transaction objects
     * @throws Exception - Exception object
     */
    ArrayList<Transaction> getTransactionsBy(String accountName, String wfGroup, String wfName, 
                                            String[] transactionStatus,
                                            Date startDate, Date endDate,
                                            int offset, int numRecords, 
                                            int recSz, boolean useLtRecSz, String inRecord, 
                                            int elapseTm, boolean useLtElapseTm, String[] accnts, 
                                            String wfDataDepot, String wfDataField, String wfSrchField, Connection conn, String filename, String dataConnection, boolean includeWorkflow, String ipAddress, String identifier, String identifierType,
        String txIdRngFm,String txIdRngTo)
            throws Exception{
        Log.debug(this.getClass()," getTransactionsBy() started.");
        Timer timer = new Timer();
        timer.start();

        ArrayList<Transaction> retList = new ArrayList<Transaction>();
        AdminPersister db  = AdminPersister.getInstance();

        StringBuilder queryCheck = new StringBuilder();
        queryCheck.append("SELECT ");
        queryCheck.append("TRANS_ID,ACCOUNT_ID, "+
                          "get_wf_group_from_xref(WORKFLOW_GROUP_XREF) as WORKFLOW_GROUP, "+
                          "get_name_from_xref(WORKFLOW_NAME_XREF) as WORKFLOW_NAME, START_TIME"+
                          ",TRANS_TIME,HOSTNAME,get_status_from_xref(STATUS_XREF) as STATUS, STATUS_MSG,COMMENTS");
        queryCheck.append(" FROM bg_transaction");

       if (accountName != null && accountName.length() > 0 && !accountName.equalsIgnoreCase("ALL")){
            Account account = db.getAccountByName(accountName);
            queryCheck.append(" WHERE ACCOUNT_ID = ").append(quote(account.getAccountId()));
        }else if (accnts != null) {
                List<String> list = new ArrayList<String>();
                Account account = null;
                for (String accnt : accnts) {
                    account = db.getAccountByName(accnt);
                    if (account != null)
                        if (account.getAccountId() != null && !account.getAccountId().isEmpty())
                            list.add(account.getAccountId());
                }
                String[] accntIds = new String[list.size()];
                accntIds = list.toArray(accntIds);
                String queryString = generateInStatement("ACCOUNT_ID",accntIds);
                queryCheck.append(" WHERE ").append(queryString);
            }else{
            queryCheck.append( " WHERE ACCOUNT_ID IS NOT NULL");
        }
        //Adds hostname to query if necessary
        if (ipAddress != null && ipAddress.length() > 0 && !ipAddress.toUpperCase().equalsIgnoreCase("ALL")){
            queryCheck.append( " AND HOSTNAME = " ).append(quote(ipAddress));
        }

        //Adds workflow_group_id to query if necessary
        if (wfGroup != null && wfGroup.length() > 0){
          queryCheck.append( " AND WORKFLOW_GROUP_XREF = " ).append(BridgeGateController.getWFGroupIdByName(accountName,wfGroup));
        }
        else
        {
            queryCheck.append(" AND WORKFLOW_GROUP_XREF  IS NOT NULL" );
        }
        
        if (txIdRngFm != null && txIdRngFm.length() > 0
            && txIdRngTo != null && txIdRngTo.length() > 0){
          queryCheck.append( " AND TRANS_ID BETWEEN " ).append(quote(txIdRngFm))
            .append(" AND ").append(quote(txIdRngTo));
        }

        //Adds workflow_id to query if necessary
        if (wfName != null && wfName.length() > 0){
          queryCheck.append( " AND WORKFLOW_NAME_XREF= " ).append(WorkFlowPersister.getWFIdByName(accountName, wfGroup, wfName));
        }else
        {
            queryCheck.append(" AND WORKFLOW_NAME_XREF  IS NOT NULL" );
        }

        queryCheck = this.getStartAndEndDateForQuery(queryCheck, startDate, endDate,false);
        
        //Adds status to query if necessary
        if( transactionStatus != null && transactionStatus.length > 0){
            StringBuilder querySB = new StringBuilder();
            querySB.append("(STATUS_XREF IN(SELECT ID FROM bg_xref_status WHERE ");
            querySB.append(generateInStatement("STATUS",transactionStatus));
            querySB.append("))");
            queryCheck.append(" AND ").append(querySB.toString());
        }
        //Adds elapsed to query if necessary
        if( elapseTm > 0){
            queryCheck.append( " AND ( (TRANS_TIME > 0 AND TRANS_TIME" );
            if (useLtElapseTm){
              queryCheck.append(" < ");
            }else{
              queryCheck.append(" > ");
            }
            queryCheck.append(elapseTm);
            queryCheck.append(") OR ( (TRANS_TIME = 0 OR TRANS_TIME IS NULL) AND START_TIME" );
            if (useLtElapseTm){
              queryCheck.append(" > ");
            }else{
              queryCheck.append(" < ");
            }
            queryCheck.append(ManagedValueFactory.timestampVal(new DateTime().minus(elapseTm).toInstant().toDate()));
            queryCheck.append(" ) )"); // end -- ( )
        }
        //Adds file size filters to query
        if( recSz > 0 && inRecord != null && inRecord.length() > 0){
            queryCheck.append( " AND TRANS_ID in( SELECT DISTINCT TRANS_ID FROM bg_workflow_item WHERE WF_ITEM_TYPE_XREF ");
            switch (inRecord)
            {
               case "IN":
                   queryCheck.append(" = " + ManagedValueFactory.intVal(BridgeGateController.getXRefWFItemType("GET_DATA")));
                 break;
               case "OUT":
                   queryCheck.append(" = " + ManagedValueFactory.intVal(BridgeGateController.getXRefWFItemType("SEND_DATA")));
                 break;
               default:
                   queryCheck.append(" in (" + ManagedValueFactory.intVal(BridgeGateController.getXRefWFItemType("GET_DATA"))).
                       append("," + ManagedValueFactory.intVal(BridgeGateController.getXRefWFItemType("SEND_DATA"))).append(")");
            }
           queryCheck.append(" AND RECORD_SIZE" );
            if (useLtRecSz){
              queryCheck.append(" < ");
            }else{
              queryCheck.append(" > ");
            }
            queryCheck.append(recSz);
            queryCheck.append(" ) "); // end sub-query
         }
        if ( wfDataDepot != null && wfDataDepot.length() > 0
             && wfDataField != null && wfDataField.length() > 0
             && wfSrchField != null && wfSrchField.length() > 0 )
        {            
            DataDepot depot = DataDepotPersister.getInstance().getDataDepotByName(accountName, wfDataDepot);                                                           
            if (depot != null && depot.getTableName() != null && depot.getTableName().length() > 0)
            {                
                queryCheck.append(" AND TRANS_ID in( SELECT DISTINCT TRANS_ID FROM ").append(depot.getTableName()) ;
                queryCheck.append(" WHERE `").append(wfDataField.replace("`", "``")).append("`").append(" LIKE '%").append(wfSrchField.toLowerCase().replace("\\", "\\\\").replace("'", "''")).append("%'" );                                            
                queryCheck.append(" ) "); // end sub-query
            }                                                           
        }

        if (filename != null && filename.length() > 0 ){
            queryCheck.append( " AND TRANS_ID in( SELECT DISTINCT TRANS_ID FROM bg_workflow_item WHERE FILENAME LIKE '%" ).append(filename.toLowerCase().replace("\\", "\\\\").replace("'", "''")).append("%'" );
            queryCheck.append(" AND WF_ITEM_TYPE_XREF ");

            switch (dataConnection)
            {
                case "IN":
                    queryCheck.append(" = " + ManagedValueFactory.intVal(BridgeGateController.getXRefWFItemType("GET_DATA")));
                    break;
                case "OUT":
                    queryCheck.append(" =" + ManagedValueFactory.intVal(BridgeGateController.getXRefWFItemType("SEND_DATA")));
                    break;
                default:
                    queryCheck.append(" IN (" + ManagedValueFactory.intVal(BridgeGateController.getXRefWFItemType("GET_DATA")));
                    queryCheck.append("," + ManagedValueFactory.intVal(BridgeGateController.getXRefWFItemType("SEND_DATA"))).append(")");
            }
            queryCheck.append(" ) ");
        }

        if (identifier != null && identifier.length() > 0 ){
            queryCheck.append( " AND TRANS_ID in( SELECT DISTINCT TRANS_ID FROM bg_workflow_item WHERE IDENTIFIER LIKE '%" ).append(identifier.toLowerCase().replace("\\", "\\\\").replace("'", "''")).append("%'" );
            queryCheck.append(" AND WF_ITEM_TYPE_XREF ");

            switch (identifierType)
            {
                case "IN":
                    queryCheck.append(" = " + ManagedValueFactory.intVal(BridgeGateController.getXRefWFItemType("GET_DATA")));
                    break;
                case "OUT":
                    queryCheck.append(" =" + ManagedValueFactory.intVal(BridgeGateController.getXRefWFItemType("SEND_DATA")));
                    break;
                default:
                    queryCheck.append(" IN (" + ManagedValueFactory.intVal(BridgeGateController.getXRefWFItemType("GET_DATA")));
                    queryCheck.append("," + ManagedValueFactory.intVal(BridgeGateController.getXRefWFItemType("SEND_DATA"))).append(")");
            }
            queryCheck.append(" ) ");
        }

        queryCheck.append(" ORDER BY START_TIME DESC, TRANS_ID DESC ");
        if( numRecords != 0 ){
            queryCheck.append( " LIMIT " );
            queryCheck.append( offset );
            queryCheck.append( "," );
            queryCheck.append( numRecords );        
        }
        if(conn == null)
          conn = DBPool.getConnection();
        PreparedStatement stmt = conn.prepareStatement(queryCheck.toString());
        ResultSet result = null;
        try {

            Log.debug(this.getClass(),queryCheck);

            result = stmt.executeQuery();

            retList = fillInTransactions(result, includeWorkflow);
        } finally {
            closeDBObjects(result, stmt, conn);
        }
        timer.stop();
        Log.debug(this.getClass()," getTransactionsBy() Query Execution Time: " + timer.getTimeMilli() + " ms.");
        // return list
        return retList;
    }
    
    /**
     * Retrieves a list of transactions
     * @param accountName - name of account
     * @param offset - index to start at
     * @param numRecords - number of records to retrieve
     * @param includeWorkflow - Boolean to include workflow data (or not!) in results
     * @param ipAddress - ip address of host
     * @return List<Object> the count followed by the list of transaction objects
     * @throws Exception - Exception object
     */    
    public List<Object> getTransactionsInfo(String accountName, int offset, int numRecords, boolean includeWorkflow, String ipAddress) throws Exception
    {
        Log.debug(this.getClass()," getTransactionsInfo() -noSearchParams- started.");
        Timer timer = new Timer();
        timer.start();

        List<Object> transactionsInfo = new ArrayList<Object>();
        AdminPersister db  = AdminPersister.getInstance();

        StringBuilder queryCheck = new StringBuilder();

        /**get total count of matched transactions **/
        queryCheck.append("SELECT ");
        queryCheck.append("count(*) as COUNT ");
        queryCheck.append(" FROM bg_transaction");
        if (accountName != null && accountName.length() > 0 && !accountName.equalsIgnoreCase("ALL")){
          Account account = db.getAccountByName(accountName);
          queryCheck.append(" WHERE ACCOUNT_ID = ").append(quote(account.getAccountId()));
        } else {
          queryCheck.append( " WHERE ACCOUNT_ID IS NOT NULL");
        }

        //Adds hostname to query if necessary
        if (ipAddress != null && ipAddress.length() > 0 && !ipAddress.toUpperCase().equalsIgnoreCase("ALL")){
            queryCheck.append( " AND HOSTNAME = " ).append(quote(ipAddress));
        }

        Connection conn = DBPool.getConnection();
        PreparedStatement stmt = conn.prepareStatement(queryCheck.toString());
        ResultSet result = null;

        try {
            Log.debug(this.getClass(),queryCheck);
            result = stmt.executeQuery();
            result.next();
            int count = result.getInt("COUNT");

            // Add the total count to the list
            transactionsInfo.add(count);

            // Now, query the database and set up the list of transactions
            transactionsInfo.add( getTransactionsBy(accountName,offset,numRecords, conn, includeWorkflow, ipAddress) );
            
        } finally {
            closeDBObjects(result, stmt, conn);
        }
        timer.stop();
        Log.debug(this.getClass()," getTransactionsInfo() -noSearchParams- Query Execution Time: " + timer.getTime() + " seconds.");
        // return information
        return transactionsInfo;
    }
}
