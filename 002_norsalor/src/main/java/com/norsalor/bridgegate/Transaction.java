package com.norsalor.bridgegate;

import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.bridgegate.workflow.ILoggable;
import com.norsalor.bridgegate.workflow.IWorkflowItem;
import com.norsalor.bridgegate.workflow.IWorkflowStatus;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.bridgegate.workflow.WorkflowItem;
import com.norsalor.util.log.Log;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Stores transaction information.<br>
 * All transactions reflect the state of the trading partner account from the time the transaction begins,
 * to the time the transaction returns to its initial state which will either be: <br>
 * Aborted due to an exception <br>
 * or completed normally with an appropriate status message<br><br>
 * Multiple transactions may have the same transactionId.<br>
 * A transaction begins where there is some change to the partner account state. <br>
 * Resending a file would be an example of a transaction. A transaction ends when the account 
 * state returns to its normal state. Errors can occur to prolong a transaction.
 **/
public class Transaction implements Serializable, ILoggable,
		IWorkflowStatus {

	private static final long serialVersionUID = 1L;

	/**
	 * Important that transactionId is unique so it can be used to organize
	 * transaction path
	 */
	protected String transactionId = "";
	protected String workflowId = "0";
	protected String accountName = "";
	protected IWorkflowItem workflowItem = null;
	protected String workflowGroupName = "";
	protected String workflowName = "";
	protected String hostName = "";
	protected String hostAddress = "";

	protected StringBuffer statusMessage = new StringBuffer();
	protected long beginTransactionTime = 0;
	protected long endTransactionTime = 0;
	
	protected long translationCount = 0;
	protected long totalTransactionTime = 0;

	protected ArrayList<TransactionLink> transactionLinks = new ArrayList<TransactionLink>();
	
	protected String comment = "";

	protected String status = STATUS_PROCESSING;

	protected long inboundDataSize = 0;
	protected long outboundDataSize = 0;	
	
	private long transactionWfRefId = 0;

	private String txnDsplyPercent = "";

	private boolean logTransaction = true;
	
	/**
	 * only has a TXID this is not a general purpose constructor
	 * 
	 * @param id the ID of the new Transaction
	 */
	public Transaction(String id) {
		this.setTransactionId(id);
	}

	/**
	 * Default constructor.
	 * 
	 * @param id the ID of the new Transaction
	 * @param accountName the name of the TP account owning the transaction
	 * @param comGrp the name of the comgroup associated with the transaction
	 * @param workflowName the name of the workflow associated with the transaction
	 */
	public Transaction(String id, String accountName, String comGrp,
			String workflowName) {
		this.accountName = accountName;
		this.workflowGroupName = comGrp;
		this.workflowName = workflowName;
		this.setTransactionId(id);
	}

	/**
	 * add a transaction link a link contains linkage information to other
	 * transactions in the chain of events
	 * 
	 * @param tLink the link to add to the transaction 
	 */
	public void addTransactionLink(TransactionLink tLink) {
		this.getTransactionLinks().add(tLink);
	}
	
	public void addTransactionLinks(ArrayList<TransactionLink> newLinks) {
		this.getTransactionLinks().addAll(newLinks);
	}

	/**
	 * create and add a transaction link
	 * 
	 * @param linkId - id of the link 
	 * @param wfId - the workflow id the link belongs to
	 * @param type - the type of link to add
	 */
	public void addTransactionLink(String linkId, String wfId, String type) {
		if (linkId != null && linkId.equals("0"))
			return;
		long tm = (new java.util.Date()).getTime();
		this.getTransactionLinks().add(
				new TransactionLink(linkId, transactionId, wfId, type, tm));
	}

	/**
	 * set values to begin a transaction
	 */
	public void beginTransaction() {
		try {
			setBeginTransactionTime();
			InetAddress local = SystemManager.getLocalServer();
			setHostName(local.getHostName());
			setHostAddress(local.getHostAddress());
		} catch (Exception e) {
			Log.exception(getClass(), e);
		}

	}

	/**
	 * increment translationCount by 1 <br>
	 * this is used so that if multiple translation workflows are executed in a single workflow session
	 * the number of them executed can be kept track of
	 */
	public void incrementTranslationCount() {
		this.translationCount++;
	}
	
	public long getTranslationCount() {
		return this.translationCount;
	}

	/**
	 * return the current time in milliseconds
	 * 
	 * @return the current time in milliseconds
	 */
	protected long getCurrentTime() {
		return new java.util.Date().getTime();
	}

	/**
	 * returns the date + time in the following format:
	 * yyyyMMddhhmmssS
	 * 
	 * @param time the time in milliseconds to use for the date
	 * @return a String representation of the date and time
	 */
	public static String getDateTimeString(long time) {
		// convert time into a date
		
		SimpleDateFormat sdf = new SimpleDateFormat();
		sdf.applyPattern("yyyyMMddhhmmssS");
		return sdf.format(new java.util.Date(time));
	}

	/**
	 * get the beginning transaction time
	 */
	public long getBeginTransactionTime() {
		if (beginTransactionTime == 0)
			beginTransactionTime = System.currentTimeMillis();
		return beginTransactionTime;
	}

	/**
	 * get the end transaction time
	 */
	public long getEndTransactionTime() {
		return endTransactionTime;
	}

	/**
	 * a description/comment about the transaction
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * set the comment about the transaction
	 * 
	 * @param com comment about the transaction
	 */
	public void setComment(String com) {
		if (com == null)
			comment = "";
		else
			comment = com;
	}

	/**
	 * get the status of the transaction
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * get the status as a friendly string
	 * 
	 * @return a descriptive String of the current status of the transaction
	 */
	public String getStatusAsString() {
		return WorkflowItem.getStatusAsString(status);
	}

	/**
	 * get the status image path in 16 x 16 pixels
	 * 
	 * @param status the status of the transaction
	 * @return the String Path of a small icon representing the current status of the transaction
	 */
	public static String getStatusImagePath16(String status) {
		return WorkflowItem.getStatusImagePath16(status);
	}

	/**
	 * get the status image path in 32 x 32 pixels
	 * 
	 * @param status the status of the transaction
	 * @return the String path of a large icon representing the current status of the transaction
	 */
	public static String getStatusImagePath32(String status) {
		return WorkflowItem.getStatusImagePath32(status);
	}

	/**
	 * set the transaction status
	 * 
	 * @param st the transaction status to set
	 */
	public void setStatus(String st) {
		if (st == null)
			status = STATUS_NOT_EXECUTED;
		else
			status = st;
	}

	/**
	 * status messages are entered during the workFlow execution
	 */
	public String getStatusMessage() {
		return statusMessage.toString();
	}

	/**
	 * a log time is imbedded in the status message that can be used to determine 
	 * how much time was spent logging the transaction
	 * 
	 * @return the amount of time spent logging the transaction
	 */
	public long getStatusMessageLogTime() {
		int i = statusMessage.indexOf("Workflow Logging Time:");
		int j = statusMessage.indexOf("ms", i + 22);
		if (i >= 0) {
			String sub = statusMessage.substring(i + 22, j);
			
			if (sub != null) {
				sub = sub.trim();
			}
			
			try{
				return Integer.parseInt(sub);
			} catch (Exception e) {
				return 0;
			}
		}
		return 0;
	}

	/**
	 * extracts the revision ID embedded in the status message after "Revision ID:"
	 * 
	 * @return the revision ID, or -999 if none could be read
	 */
	public long getStatusMessageRevID() {		
		long retVal = -999;
		try{
			
			int i = statusMessage.indexOf("Revision ID:");
			int j = statusMessage.indexOf("\u0003");
			if (i >= 0) {
				String sub = statusMessage.substring(i + 12, j > -1 ? j : statusMessage.length());
				
				
				if (sub != null) {
					sub = sub.trim();
				}
				
				if(!TextUtil.isIntegralNumeric(sub)){
					sub = getFirstDigits(sub);
				}
				
				try{
					retVal = Integer.parseInt(sub);
				}catch(Exception e){
					retVal = -999;
				}	
			}
			
	
		} catch (Exception ex) {
			retVal = -999;
		}
		
		return retVal;
	}

	private String getFirstDigits(String s) {
		StringBuffer retVal = new StringBuffer("-999");
		try{
			if(s != null){
				s = s.trim();
			}
			
			if(s == null || s.isEmpty()){
			}else{
				for(int i = 0; i < s.length(); i++){
					char c = s.charAt(i);
					if(!Character.isDigit(c)){
						break;
					}else{
						
						if("-999".equalsIgnoreCase(retVal.toString())){
							retVal = new StringBuffer();
						}
						retVal.append(c);
					}
				}
			}
		}catch(Exception ex){
			
		}
		return retVal.toString().trim();
	}

	public String getHostAddress() {
		return hostAddress;
	}

	public String getHostName() {
		return hostName;
	}

	public String getWorkflowGroupName() {
		return workflowGroupName;
	}

	public IWorkflowItem getWorkflowItem() {
		return workflowItem;
	}

	/**
	 * get the name of the workflow associated with the transaction
	 * 
	 * @return the name of the workflow
	 */
	public String getCommunicationName() {
		return workflowName;
	}

	/**
	 * the total time calculation can be bypassed by explicitly setting the
	 * value
	 * 
	 * @param totalTime the total transaction time in milliseconds
	 */
	public void setTotalTransactionTime(long totalTime) {
		this.totalTransactionTime = totalTime;
	}

	/**
	 * bypasses total time calculation by return a stored variable if it exists
	 * else calculates the value
	 * 
	 * @return the total transaction time in milliseconds
	 */
	public long getTotalTransactionTime() {
		
		if(this.totalTransactionTime > 0)
			return this.totalTransactionTime;
	
		long elapseTime = 0;
		long beginTime = 0;
		long endTime = 0;
		try {
			
			//the begin and end times may not be set before this is called
			//if there is a delta between end and begin transaction time, use that
			//if not, get the time between now and the begin time
			beginTime = 0 + getBeginTransactionTime();
			endTime = 0 + getEndTransactionTime();
			elapseTime = endTime - beginTime;
			
			if(elapseTime <= 0 && endTime <= 0){
				elapseTime = System.currentTimeMillis() - beginTime;
			}
		} catch (Exception ex) {
			Log.debug(getClass(),ex);
		}
		
		if(elapseTime <= 0){
			elapseTime = 1;//a full millisecond 
		}
		return elapseTime;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public String getWorkflowId() {
		if (this.workflowId == null)
			this.workflowId = "0";
		return workflowId;
	}

	public void setWorkflowId(String id) {
		this.workflowId = id;
	}

	public void setBeginTransactionTime(long tm) {
		beginTransactionTime = tm;
	}

	public void setBeginTransactionTime() {
		beginTransactionTime = getCurrentTime();
	}

	/**
	 * add an end time to the transaction time
	 */
	public void endTransaction() {
		endTransactionTime = getCurrentTime();
	}

	public void appendStatusMessage(String statMsg) {
		if (statusMessage == null)
			statusMessage = new StringBuffer();
		statusMessage.append(statMsg);
	}

	public void setStatusMessage(String statMsg) {
		if (statMsg == null)
			return;
		statusMessage = new StringBuffer(statMsg);
	}

	
	public void setHostAddress(String hostAddress) {
		this.hostAddress = hostAddress;
	}

	public void setHostName(String hostnm) {
		hostName = hostnm;
	}

	/**
	 * sets the begin and end time of the transaction; a non-positive transaction
	 * time is replaced by the time elapsed since the begin time
	 * 
	 * @param startTime the start time
	 * @param transTime the transaction time
	 */
	public void setValues(long startTime, long transTime) {
		beginTransactionTime = startTime;
		
		if(transTime <= 0){
			transTime = getCurrentTime() - getBeginTransactionTime();
		}
		endTransactionTime = (startTime + transTime);
	}

	public void setWorkflowGroupName(String wfGrp) {
		workflowGroupName = wfGrp;
	}

	public String getAllErrorMessagesFormatted() {
		StringBuffer sb = new StringBuffer();
		return sb.toString();
	}

	public String getAllErrorMessages() {
		StringBuffer sb = new StringBuffer();
		return sb.toString();
	}

	public String getAllStatusMessages() {
		StringBuffer sb = new StringBuffer();
		return sb.toString();
	}

	public void setCommName(String commName) {
		workflowName = commName;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public void setTranslationCount(long translationCount) {
		this.translationCount = translationCount;
	}

	/**
	 * converts the String entries of a map to a delimited string of key/value pairs
	 * 
	 * @param map
	 *            Map to convert to a Tokenized String
	 * @param delimiter
	 * 			  Delimiter String goes between each entry of the map (ie |)
	 * @return delimited String of key=value pairs
	 */
	public static String tokenize(Map<String,?> map, String delimiter) {
		StringBuffer sb = new StringBuffer();
		String delim = "";
		try {
			for (String key : map.keySet()) {
				if (map.get(key) instanceof String) {
					String value = (String) map.get(key);
					if (value == null)
						value = "";
					sb.append(delim + key + "=" + value);
					delim = delimiter;
				}
			}
		} catch (Exception e) {
			Log.exception(Transaction.class, e);
		}
		return sb.toString();
	}

	/**
	 * 
	 * @param str 
	 * 			a string threaded in key=value form with a bar | between each 
	 * 				key=value pair.
	 * 				example - key1=val1|key2=val2
	 * @return
	 * 			A map containing the key/value pairs
	 */

	public static HashMap<String, String> untokenize(String str) {
		HashMap<String, String> hm = new HashMap<String, String>();
		if (str == null)
			return hm;

		try {
			StringTokenizer sTok = new StringTokenizer(str, "|");
			while (sTok.hasMoreTokens()) {
				String nStr = sTok.nextToken();
				StringTokenizer sTok1 = new StringTokenizer(nStr, "=");
				String key = sTok1.nextToken();
				if (key != null && sTok1.hasMoreElements()) {
					String value = sTok1.nextToken();
					if (value != null)
						value = value.trim(); // get rid of any extra spaces
												// that might have accumulated
					else
						value = "";
					hm.put(key, value);
				}
			}

		} catch (Exception e) {
			Log.exception(Transaction.class, e);
		}
		return hm;
	}

	/**
	 * 
	 * @return the transaction time in milliseconds
	 */
	public long getTransactionTime() {
		long transTime = 0;
		try {
			if (endTransactionTime - beginTransactionTime <= 0) {
				
				if(STATUS_PROCESSING.equalsIgnoreCase(status) || STATUS_COMPLETE.equalsIgnoreCase(status)){
				}else{
					transTime = fixTransactionTime();
				}
				

			} else {
				transTime = endTransactionTime - beginTransactionTime;
			}
		} catch (Exception ex) {
			Log.info(getClass(), ex);
		}
		return transTime;
	}

	/**
	 * estimates the transaction time from the elapse times of the workflow
	 * when the begin and end times cannot be used
	 * @return the transaction time in milliseconds.
	 */
	private long fixTransactionTime() {
		long transTime = 1;
		
		
		try{
			if ((getWorkflowItem() != null) && (getWorkflowItem() instanceof Workflow)) {
				
				if(((Workflow) getWorkflowItem()).getWorkFlowElapseTime() > 0){
					transTime = ((Workflow) getWorkflowItem()).getWorkFlowElapseTime();
				}else{
					long times = 0;
					for (WorkflowItem wfItem :((Workflow) getWorkflowItem()).getWorkFlowItemsList()) {
						times += wfItem.getWorkFlowElapseTime();
					}
					
					if(times > 0){
						transTime = times;
					}						
				}
			}
			
		}catch(Exception ex){
			Log.info(getClass(), ex);
		}
		
		return transTime;
	}

	/**
	 * 
	 * @return the time thus far, in milliseconds, spent processing the transaction
	 */
	public long getInProgressTransactionTime() {
		return getCurrentTime() - beginTransactionTime;
	}

	
	/**
	 * 
	 * @return the transaction values formatted as URL query parameters
	 * @throws Exception
	 */
	public String getRemoteURLString() throws Exception {
		StringBuffer sb = new StringBuffer();
		String inRecord = "";
		String outRecord = "";
		sb.append("workflowName=" + URLEncoder.encode(String.valueOf(workflowName),"UTF-8") + "&ComGrp="
                          + URLEncoder.encode(String.valueOf(workflowGroupName),"UTF-8") + "&StartTime=" + beginTransactionTime
                          + "&TransTime=" + getTotalTransactionTime() + "&TransCnt="
                          + getTranslationCount() + "&TXID=" + transactionId + "&HostName="
                          + hostName + "&InSize=" + inRecord + "&OutSize=" + outRecord
                          + "&HostAddress=" + URLEncoder.encode(hostAddress,"UTF-8")
                          + "&StatusMsg=" + URLEncoder.encode(statusMessage.toString(),"UTF-8")
                          + "&status=" + URLEncoder.encode(status,"UTF-8"));
		return sb.toString();
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("workflowName:" + workflowName + "|"
				+ "WrkFlowGrp:" + workflowGroupName + "|" 
				+ "StartTime:" + Transaction.getDateTimeString(beginTransactionTime) + "|"
				+ "TxTime:" + getTransactionTime() + "|"
				+ "TXID:" + transactionId + "|" 
				+ "HostName:" + hostName + "|" 
				+ "HostAddress:" + hostAddress + "|" 
				+ "StatusMsg:" + statusMessage + "|" 
				+ "status:" + status);
		
		Iterator<TransactionLink> itr1 = this.getTransactionLinks().iterator();
		while( itr1.hasNext() ) {
			TransactionLink tlnk = itr1.next();
			sb.append(tlnk.toString());
		}
		sb.append("\n");
		return sb.toString();
	}

	public ArrayList<TransactionLink> getTransactionLinks() {
		return transactionLinks;
	}

	public void setTransactionLinks(ArrayList<TransactionLink> transLnks) {
		this.transactionLinks = transLnks;
	}

	public ArrayList<TransactionLink> getTransactionLinksSorted() {

		if(transactionLinks != null && transactionLinks.size() > 1){
			Collections.sort(transactionLinks,
					new Comparator<TransactionLink>() {
				@Override
				public int compare(TransactionLink o1, TransactionLink o2) {
					Long cmpr1 = Long.valueOf(TransactionLink.PARENT.equals(o1.getType())
							? o1.getTransactionRootId() : o1.getTransactionLinkId());
					Long cmpr2 = Long.valueOf(TransactionLink.PARENT.equals(o2.getType())
							? o2.getTransactionRootId() : o2.getTransactionLinkId());
					return (cmpr1.compareTo(cmpr2));
				}
			});
		}
					
		return transactionLinks;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getWorkflowName() {
		if (this.workflowItem != null)
			return this.workflowItem.getName();
		else
			return this.workflowName;
	}

	
	public void setWorkflowItem(IWorkflowItem wfItem) {
		this.workflowItem = wfItem;
	}

	/**
	 * 
	 * @return the size of the inbound data
	 */
	public long getInboundDataSize() {
		return inboundDataSize;
	}

	/**
	 * set the inbound data size
	 * 
	 * @param inboundRecordSize the inbound data size to set
	 */
	public void setInboundDataSize(long inboundRecordSize) {
		this.inboundDataSize = inboundRecordSize;
	}
	
	/**
	 * add a value to the size of the data
	 * 
	 * @param addVal the inbound data size value to add
	 */
	public void addInboundDataSize(long addVal) {
		this.inboundDataSize += addVal;
	}	

	/**
	 * 
	 * @return the size of the outbound data
	 */
	public long getOutboundDataSize() {
		return outboundDataSize;
	}

	/**
	 * set the outbound data size
	 * 
	 * @param outboundRecordSize the outbound data size to set
	 */
	public void setOutboundDataSize(long outboundRecordSize) {
		this.outboundDataSize = outboundRecordSize;
	}
	
	/**
	 * add a value to the size of the data
	 * 
	 * @param addVal the outbound data size value to add
	 */
	public void addOutboundDataSize(long addVal) {
		this.outboundDataSize += addVal;
	}
	

	public long getTransactionWfRefId() {
		return transactionWfRefId;
	}

	public void setTransactionWfRefId(long transactionWfRefId) {
		this.transactionWfRefId = transactionWfRefId;
	}

	/**
	 * 
	 * @param type of links to return
	 * 
	 * @return all transactionLinks in the transaction of a specific type
	 */
	public ArrayList<TransactionLink> getTransactionLinksByType(String type) {
		ArrayList<TransactionLink> retList = new ArrayList<TransactionLink>();
		
		Iterator<TransactionLink> i = this.getTransactionLinks().iterator();
		while(i.hasNext()){
			TransactionLink txnLink = i.next();
			if(txnLink != null && type.equals(txnLink.getType())){
				retList.add(txnLink);
			}
		}
		
		return retList;
	}

	/**
	 * 
	 * @return the % value of the transaction execution to the overall workflow execution for display
	 */
	public String getTxnDsplyPercent() {
		return txnDsplyPercent;
	}

	/**
	 * set the % value of the transaction execution to the overall workflow execution for display
	 * 
	 * @param txnDsplyPercent the % value of the transaction execution to the overall workflow execution
	 */
	public void setTxnDsplyPercent(String txnDsplyPercent) {
		this.txnDsplyPercent = txnDsplyPercent;
	}
	
	/**
	 * @return flag to check if transaction should be logged
	 */
	public boolean logTransaction() {
		return this.logTransaction;
	}

	/**
	 * set a flag to indicate if the transaction should be logged or not
	 * 
	 * @param b boolean value to set the flag with
	 */
	public void setLogTransaction(boolean b) {
		this.logTransaction = b;
		
	}

	/**
	 * create a clone of the transaction object suitable for updating stats
	 * 
	 * @param wfSession the session whose logging flag is copied
	 * @return the new transaction holding the stats values
	 */
	public Transaction cloneForStats(WFSession wfSession) {
		Transaction statsTxn = new Transaction(this.getTransactionId(),
				this.getAccountName(), this.getWorkflowGroupName(),
				this.getWorkflowName());
		statsTxn.setAccountName(this.getAccountName());
		statsTxn.setWorkflowGroupName(this.getWorkflowGroupName());
		statsTxn.setCommName(this.getWorkflowName());
		statsTxn.setTotalTransactionTime(this.getTotalTransactionTime());
		statsTxn.setLogTransaction(wfSession.logTransaction());
		statsTxn.setInboundDataSize(this.getInboundDataSize());
		statsTxn.setOutboundDataSize(this.getOutboundDataSize());
		return statsTxn;
	}

}
