/*
 * Feeds queue messages into a workflow's inbound read step. readDataFromAdapter takes the engine,
 * transaction and any pending data stream from an earlier instance of this class, kept in the
 * session's sync adapter map. It then receives one message, passes on that earlier stream, or
 * reads a file-name override. Message headers are copied into workflow item variables, and the
 * body becomes the returned DataStream. A transactional read either commits at once when
 * auto-commit is set, or stays in the session's commit map until commit, rollback or
 * finalizeAction runs. The form methods near the end turn configuration input into the
 * TRANSACTIONAL and MSMQ_AUTOCOMMIT flags.
 */
package com.norsalor.bridgegate.adapter;

import com.google.common.collect.ImmutableList;
import com.norsalor.bridgegate.DataStream;
import com.norsalor.bridgegate.adapter.msmq.MSMQEngine;
import com.norsalor.bridgegate.adapter.msmq.MSMQTransaction;
import com.norsalor.bridgegate.localization.EncodeableMessage;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class BridgeGateMSMQAdapter extends AdapterBase implements IAdapter {
	private static final long serialVersionUID = 1L;
	/**
	 * Set in readDataFromAdapter from the earlier adapter instance, so one engine is shared across
	 * instances for the same item id; commit and rollback skip all work while it is null.
	 */
	private MSMQEngine mqEng=null;
	/**
	 * A stream already captured by the earlier instance; when non-null, readDataFromAdapter
	 * returns it instead of receiving a new message.
	 */
	private DataStream inboundDataStream;
	
	/**
	 * Both flags stay false until readDataFromAdapter reads TRANSACTIONAL and MSMQ_AUTOCOMMIT from
	 * the attribute map, where only the exact string "TRUE" turns them on.
	 */
	private boolean isTransactional = false;
	private boolean isAutoCommit = false;
	
	/**
	 * Created in readDataFromAdapter only when transactional, otherwise inherited from the earlier
	 * instance; commit and rollback pass it to the engine.
	 */
	private MSMQTransaction transaction = null;
	
	@Override
	public String getAdapterType() {
		return "BridgeGateMSMQ";
	}
	
	@Override
	public void setAdapterAttributeMap(HashMap adapterMap){
		this.attributeMap=adapterMap;
	}

	/**
	 * return supported services
	 */
	@Override
	public boolean isServiceSupported() {
		return true;
	}

	/*
	 * Inbound session values
	 */
	@Override
	public ArrayList<String> getInboundLocalizedSessionVars() {
		// Returns the localized DATA_SIZE label plus the raw header names that readDataFromAdapter
		// stores as item variables.
		ArrayList<String> list = new ArrayList<String>(2);
		list.add(LocalizedText.getLocalizedString("DATA_SIZE"));
		list.add("ACK");
	    list.add("APPSPECIFIC");
	    list.add("ARRIVEDTIME");
	    list.add("AUTHLEVEL");
	    list.add("BODYLENGTH");
	    list.add("MSGCLASS");
	    list.add("DELIVERY");
	    list.add("JOURNAL");
	    list.add("LABEL");
	    list.add("MAXTIMETOREACHQUEUE");
	    list.add("MAXTIMETORECEIVE");
	    list.add("ID");
	    list.add("PRIORITY");
	    list.add("PRIVLEVEL");
	    list.add("SENTTIME");
	    list.add("SIGNATURE");
	    list.add("TRACE");
		return list;
	}
	
	@Override
	public HashMap getDefaultSessionVarValues() {
		// Starts DATA_SIZE at "0" and every header variable at an empty string.
		HashMap map = new HashMap();
		map.put("DATA_SIZE", "0");
		map.put("ACK", "");
	    map.put("APPSPECIFIC", "");
	    map.put("ARRIVEDTIME", "");
	    map.put("AUTHLEVEL", "");
	    map.put("BODYLENGTH", "");
	    map.put("MSGCLASS", "");
	    map.put("DELIVERY", "");
	    map.put("JOURNAL", "");
	    map.put("LABEL", "");
	    map.put("MAXTIMETOREACHQUEUE", "");
	    map.put("MAXTIMETORECEIVE", "");
	    map.put("ID", "");
	    map.put("PRIORITY", "");
	    map.put("PRIVLEVEL", "");
	    map.put("SENTTIME", "");
	    map.put("SIGNATURE", "");
	    map.put("TRACE", "");
		return map;
	}

	/*
	 * Outbound session values
	 */
	@Override
	public ArrayList<String> getOutboundLocalizedSessionVars(){
		ArrayList<String> list = new ArrayList<String>(1);
		list.add(LocalizedText.getLocalizedString("DATA_SIZE"));
		return list;
	}
	
	@Override
	public String getInboundCoreSessionVar (String varName){
		// Maps a localized label back to its core name for three variables; any other name is
		// returned unchanged, so a raw header name such as "LABEL" maps to itself.
		String coreVal=varName;
		if (varName.equals(LocalizedText.getLocalizedString("DATA_SIZE")))
			coreVal = "DATA_SIZE";
		if (varName.equals(LocalizedText.getLocalizedString("MAXTIMETOREACHQUEUE")))
			coreVal = "MAXTIMETOREACHQUEUE";
		if (varName.equals(LocalizedText.getLocalizedString("MAXTIMETORECEIVE")))
			coreVal = "MAXTIMETORECEIVE";
		return coreVal;
	}
	
	@Override
	public String getOutboundCoreSessionVar(String varName){
		String coreVal=varName;
		if (varName.equals(LocalizedText.getLocalizedString("DATA_SIZE")))
			coreVal = "DATA_SIZE";
		return coreVal;
	}
	
	@Override
	public String getInboundLocalizedSessionVar (String varName){
		// Inverse of getInboundCoreSessionVar: only DATA_SIZE and the two MAXTIME names are
		// localized, and every other name passes through as is.
		String locVal=varName;
		if (varName.equals("DATA_SIZE"))
			locVal =  LocalizedText.getLocalizedString("DATA_SIZE");
		if (varName.equals("MAXTIMETOREACHQUEUE"))
			locVal =  LocalizedText.getLocalizedString("MAXTIMETOREACHQUEUE");
		if (varName.equals("MAXTIMETORECEIVE"))
			locVal =  LocalizedText.getLocalizedString("MAXTIMETORECEIVE");
		return locVal;
	}
	
	@Override
	public String getOutboundLocalizedSessionVar(String varName){
		String locVal=varName;
		if (varName.equals("DATA_SIZE"))
			locVal = LocalizedText.getLocalizedString("DATA_SIZE");
		return locVal;
	}
	
	public String getQueueOrTopicName(){
		String id = (String)getAdapterAttributeMap().get("ID");
		String queueName = (String)this.attributeMap.get("QUEUE_NAME");
		// The raw attribute value goes to the base class's expandWithSessionVars together with the
		// adapter ID and the attribute key.
		return expandWithSessionVars(id, queueName, "QUEUE_NAME");
	}
	
	public String getDestinationType(){
		String id = (String)getAdapterAttributeMap().get("ID");
		String destinationType = (String)getAdapterAttributeMap().get("DESTINATION_TYPE");
		return expandWithSessionVars(id, destinationType, "DESTINATION_TYPE");
	}
	
	@Override
	public DataStream readDataFromAdapter() throws Exception {
		//Ensure default data size of 0		
		wfSession.addWfItemVar(wfItem.getId(), "DATA_SIZE", "0");
		
		String id = wfItem.getId();
		DataStream srcDataStream = null;
		
		// Precondition: the session's sync adapter map must hold an instance of this class under
		// the item's id, because its engine, transaction, stream and header attributes are all
		// read below.
		BridgeGateMSMQAdapter tmpAdapter = (BridgeGateMSMQAdapter)wfSession.getSyncAdapterMap().get(id);
		
		//use previous adapter for data stream		
		this.inboundDataStream = tmpAdapter.getInboundDataStream();
		
		//use previous adapter's engine and transaction
		this.setMqEng(tmpAdapter.getMqEng());
		this.setTransaction(tmpAdapter.getTransaction());
		this.isTransactional = "TRUE".equals(this.attributeMap.get("TRANSACTIONAL"));
		this.isAutoCommit = "TRUE".equals(this.attributeMap.get("MSMQ_AUTOCOMMIT"));		
		
		//Set queue name
		wfSession.addWfItemVar(wfItem.getId(), "QUEUE_NAME", getQueueOrTopicName());		
		
	    //store headers
	    wfSession.addWfItemVar(wfItem.getId(), "LABEL", tmpAdapter.getAdapterAttributeMap().get("LABEL_DATA"));
	    wfSession.addWfItemVar(wfItem.getId(), "SENTTIME", tmpAdapter.getAdapterAttributeMap().get("SENTTIME"));
	    wfSession.addWfItemVar(wfItem.getId(), "ARRIVEDTIME", tmpAdapter.getAdapterAttributeMap().get("ARRIVEDTIME"));
	    wfSession.addWfItemVar(wfItem.getId(), "ACK", tmpAdapter.getAdapterAttributeMap().get("ACK"));
	    wfSession.addWfItemVar(wfItem.getId(), "APPSPECIFIC", tmpAdapter.getAdapterAttributeMap().get("APPSPECIFIC"));	      	    
	    wfSession.addWfItemVar(wfItem.getId(), "AUTHLEVEL", tmpAdapter.getAdapterAttributeMap().get("AUTHLEVEL"));
	    wfSession.addWfItemVar(wfItem.getId(), "DELIVERY", tmpAdapter.getAdapterAttributeMap().get("DELIVERY"));
	    wfSession.addWfItemVar(wfItem.getId(), "JOURNAL", tmpAdapter.getAdapterAttributeMap().get("JOURNAL"));
	    wfSession.addWfItemVar(wfItem.getId(), "MAXTIMETOREACHQUEUE", tmpAdapter.getAdapterAttributeMap().get("MAXTIMETOREACHQUEUE"));
	    wfSession.addWfItemVar(wfItem.getId(), "MAXTIMETORECEIVE", tmpAdapter.getAdapterAttributeMap().get("MAXTIMETORECEIVE"));
	    wfSession.addWfItemVar(wfItem.getId(), "MSGCLASS", tmpAdapter.getAdapterAttributeMap().get("MSGCLASS"));
	    wfSession.addWfItemVar(wfItem.getId(), "PRIVLEVEL", tmpAdapter.getAdapterAttributeMap().get("PRIVLEVEL"));
	    wfSession.addWfItemVar(wfItem.getId(), "SIGNATURE", tmpAdapter.getAdapterAttributeMap().get("SIGNATURE"));	      
	    wfSession.addWfItemVar(wfItem.getId(), "TRACE", tmpAdapter.getAdapterAttributeMap().get("TRACE"));	
	    wfSession.addWfItemVar(wfItem.getId(), "PRIORITY", tmpAdapter.getAdapterAttributeMap().get("PRIORITY"));
	    
		try {
			// Three paths: receive a message when there is neither a file override nor a pending
			// stream; otherwise use the pending stream; otherwise read the override file.
			if(wfSession.getFileNameOverride()==null && inboundDataStream==null){
				// createTransaction also registers this adapter in the session's commit map, so
				// the transaction can be finished later even without auto-commit.
				this.transaction  = isTransactional ? createTransaction() : null;	
				
				//Read data from mqEng
				Map<String,Object> data = mqEng.getMessage(this.transaction);
			
				byte[] bytes = (byte[]) data.get("BODY");
				
				// A missing body counts as zero bytes rather than an error, which leads to the "no
				// message" status and a null return.
				int bytesRead = (bytes != null) ? bytes.length : 0;
				
				//automatically commit if needed
				if(isTransactional && isAutoCommit && commit())
					throw new Exception("MSMQ commit failed");
				
				//display message depending if message was found or not
				if (bytesRead > 0){
					wfItem.appendStatusMessage(LocalizedText.encodeKey("MSG_JMS_MESSAGE_RECEIVED"));
				}else
					wfItem.appendStatusMessage(LocalizedText.encodeKey("MSG_JMS_NO_MESSAGE_FOUND"));
				
				//Update variables from the received message
				if (wfItem != null) 
				{
					// Example: a 512-byte body sets hasMoreData true, DATA_SIZE "512" and
					// DATA_FOUND "TRUE"; an empty or missing body gives false, "0" and "FALSE".
					setHasMoreData(bytesRead > 0);	
					
					wfSession.addWfItemVar(wfItem.getId(), "LABEL", data.get("LABEL"));
					wfSession.addWfItemVar(wfItem.getId(), "SENTTIME", data.get("SENTTIME"));
					wfSession.addWfItemVar(wfItem.getId(), "ARRIVEDTIME", data.get("ARRIVEDTIME"));
					wfSession.addWfItemVar(wfItem.getId(), "ACK", data.get("ACK"));
					wfSession.addWfItemVar(wfItem.getId(), "APPSPECIFIC", data.get("APPSPECIFIC"));
					wfSession.addWfItemVar(wfItem.getId(), "AUTHLEVEL", data.get("AUTHLEVEL"));
					wfSession.addWfItemVar(wfItem.getId(), "DELIVERY", data.get("DELIVERY"));
					wfSession.addWfItemVar(wfItem.getId(), "JOURNAL", data.get("JOURNAL"));
					wfSession.addWfItemVar(wfItem.getId(), "MAXTIMETOREACHQUEUE", data.get("MAXTIMETOREACHQUEUE"));
					wfSession.addWfItemVar(wfItem.getId(), "MAXTIMETORECEIVE", data.get("MAXTIMETORECEIVE"));
					wfSession.addWfItemVar(wfItem.getId(), "MSGCLASS", data.get("MSGCLASS"));
					wfSession.addWfItemVar(wfItem.getId(), "PRIVLEVEL", data.get("PRIVLEVEL"));
					wfSession.addWfItemVar(wfItem.getId(), "SIGNATURE", data.get("SIGNATURE"));
					wfSession.addWfItemVar(wfItem.getId(), "TRACE", data.get("TRACE"));
					wfSession.addWfItemVar(wfItem.getId(), "PRIORITY", data.get("PRIORITY"));
	
				    wfSession.addWfItemVar(wfItem.getId(), "DATA_SIZE", "" + bytesRead);
					if(bytesRead > 0)
						wfSession.addWfItemVar(wfItem.getId(), "DATA_FOUND", "TRUE");
					else
						wfSession.addWfItemVar(wfItem.getId(), "DATA_FOUND", "FALSE");
				}
				
				// Only a non-empty body produces a stream; with zero bytes srcDataStream stays
				// null and null is returned.
				if( bytesRead > 0){
					//put bytes on data stream
					ByteArrayOutputStream outStream = new ByteArrayOutputStream(bytesRead);
					outStream.write(bytes);
					srcDataStream = new DataStream(outStream);
				}
			}else{
				if (inboundDataStream != null){
					//Auto commit of the previous adapter
										
					if (isTransactional) {						
						if (isAutoCommit) {
							if (commit()) throw new Exception("MSMQ commit failed");						
						} else {							
							// Registering under the item id replaces any adapter already stored
							// for that id.
							wfSession.getAdaptersToCommit().put(wfItem.getId(), this);							
						}
					}
					
					srcDataStream = inboundDataStream;					
					wfSession.addWfItemVar(wfItem.getId(), "DATA_SIZE", "" + inboundDataStream.getDataStreamSize());
				}
				else{
					
					// Same commit handling as the pending-stream path, applied before the override
					// file is read.
					if (isTransactional) {					
						if (isAutoCommit) {
							if (commit()) throw new Exception("MSMQ commit failed");
						} else {
							wfSession.getAdaptersToCommit().put(wfItem.getId(), this);
						}
					}
					
					//use the file name override as the data source
					File file = new File(wfSession.getFileNameOverride().toString());

					srcDataStream = new DataStream(file);
					
					//storing data size 
					wfSession.addWfItemVar(wfItem.getId(), "DATA_SIZE", "" + file.length());
				}
				
			}
		} finally {
			// The override is cleared on every exit, including exceptions, so it applies to this
			// one read only.
			wfSession.setFileNameOverride(null);
			// A transactional engine is left uncleaned here because commit and rollback clean it
			// after finishing the transaction.
			if(!isTransactional) {
				mqEng.clean();				
			}
		}

		return srcDataStream;
	}
	
	private MSMQTransaction createTransaction() {
		// Registering before the engine call means the adapter is in the commit map even if
		// creating the transaction throws.
		wfSession.getAdaptersToCommit().put(wfItem.getId(), this);
		return mqEng.createTransaction();		
	}
	
	@Override 	 
	 public boolean writeDataToAdapter(DataStream dc) throws Exception { 
	    //we will not use this
	    return true;
	 }

	@Override
	public void closeDataCollector(boolean status) {
		// We do nothing here
	}

	@Override
	public ArrayList<String> getInboundSpecificKeys(){
		// Configuration keys read by the inbound direction; unlike the outbound list it includes
		// DEADLETTER.
		ArrayList<String> retVal = new ArrayList<String>();
		retVal.add("QUEUE_NAME");
		retVal.add("PRIVATE_PUBLIC");
		retVal.add("URL");
		retVal.add("useNTLMv1");
		retVal.add("USERNAME");
		retVal.add("PASSWORD");
		retVal.add("DOMAIN");
		retVal.add("DEADLETTER");
		retVal.add("TRANSACTIONAL");
		retVal.add("MSMQ_AUTOCOMMIT");
		return retVal;
	}
	
	@Override
	public ArrayList<String> getOutboundSpecificKeys(){
		ArrayList<String> retVal = new ArrayList<String>();
		retVal.add("QUEUE_NAME");
		retVal.add("PRIVATE_PUBLIC");
		retVal.add("URL");
		retVal.add("useNTLMv1");
		retVal.add("USERNAME");
		retVal.add("PASSWORD");
		retVal.add("DOMAIN");
		retVal.add("TRANSACTIONAL");
		retVal.add("MSMQ_AUTOCOMMIT");
		return retVal;
	}
	
	//commit transaction
	 @Override
	 public boolean commit(){
			// Returns true on failure, the opposite of a success flag; callers test it that way.
			// It does nothing and returns false when there is no engine or the adapter is not
			// transactional.
			boolean isError=false;
			
			try {
				if(mqEng != null && isTransactional) {
					mqEng.commit(transaction);
					//Remove from commit map after commit
					wfSession.getAdaptersToCommit().remove(wfItem.getId());
					mqEng.clean();
				}
								
			} catch (Exception e) {
				isError=true;
			} 
			return isError;
	  }
	  	  
	  //rollback transaction
	  @Override
	  public boolean rollback(){
		  // Mirrors commit: true means failure, and a non-transactional adapter or missing engine
		  // is a no-op that returns false.
		  boolean isError=false;
		  
		  try {
			if(mqEng != null && isTransactional) {
				mqEng.rollback(transaction);
				//Remove from commit map after rollback
				wfSession.getAdaptersToCommit().remove(wfItem.getId());
				mqEng.clean();
			}
			
		} catch (Exception e) {
			isError=true;
		} 
		  return isError;
	}

	public MSMQEngine getMqEng() {
		return mqEng;
	}

	public void setMqEng(MSMQEngine mqEng) {
		this.mqEng = mqEng;
	}

	public DataStream getInboundDataStream() {
		return inboundDataStream;
	}

	public void setInboundDataStream(DataStream inboundDataStream) {
		this.inboundDataStream = inboundDataStream;
	}

	@Override
	public boolean isTransactional() {
		return isTransactional;
	}

	public void setTransactional(boolean isTransactional) {
		this.isTransactional = isTransactional;
	}

	/**
	 * Negated form of the MSMQ_AUTOCOMMIT flag read in readDataFromAdapter.
	 */
	public boolean notAutoCommit() {
		return !isAutoCommit;
	}
	
	@Override
	public boolean finalizeAction() {
		// commit reports failure through its return value, which is not used here, so isError is
		// set only by exceptions from building or adding the status message.
		boolean isError=false;
		
		try {
			
			// Commits any transaction still open, then adds the status message for this item
			// whether or not a commit happened.
			if(mqEng != null && isTransactional) 
				commit();
						
			EncodeableMessage encMsg = new EncodeableMessage("MQ_TXN_COMMIT_ACTION_ITEM_NOT_EXECUTED");
			encMsg.addArgument(wfItem.getName());
			wfItem.getStatusContainer().addStatusMessage(LocalizedText.encodeMessage(encMsg));
			
		} catch (Exception e) {
			isError=true;
		} 
		
		return isError;
	}
	
	@Override
	public List<AdapterArg> getInboundArgumentNames() {
		//Store arguments
		List<AdapterArg> inboundArgumentNames = new ArrayList<AdapterArg>();
		
		//select box for choosing a private or public queue
		inboundArgumentNames.add(new AdapterArg("SELECT", LocalizedText.getLocalizedString("LBL_QUEUE_TYPE"), "PRIVATE_PUBLIC",
		          new String[] {"PUBLIC", "PRIVATE"}, new String[] {"PRIVATE_PUBLIC"},
		          new String[] {""}, "PRIVATE", ""));				
		
		
		//text field for the queue name
		inboundArgumentNames.add(new AdapterArg(
				"TEXT", 
				LocalizedText.getLocalizedString("LBL_QUEUE_NAME"),
				"QUEUE_NAME", 
				new String[]{"QUEUE_NAME"}, 
				new String[]{""},
				"", 
				""));
		inboundArgumentNames.add(new AdapterArg("TEXT" , LocalizedText.getLocalizedString("LBL_URL"), "URL", new String[]{"URL"}, new String[]{""},"",""));
		inboundArgumentNames.add(new AdapterArg("CHECKBOX" , "Use Windows Auth.", "useNTLMv1", new String[]{"useNTLMv1"}, new String[]{"TRUE"},"",""));
		inboundArgumentNames.add(new AdapterArg("CHECKBOX" , "Use NTLMv2", "NTLMv2", new String[]{"NTLMv2"}, new String[]{"TRUE"},"",""));
		inboundArgumentNames.add(new AdapterArg("TEXT" , LocalizedText.getLocalizedString("LBL_DOMAIN"),"DOMAIN", new String[]{"DOMAIN"}, new String[]{""},"",""));
		inboundArgumentNames.add(new AdapterArg("TEXT" , LocalizedText.getLocalizedString("LBL_USER_NAME"),"USERNAME", new String[]{"USERNAME"}, new String[]{""},"",""));
		inboundArgumentNames.add(new AdapterArg("PASSWORD" , LocalizedText.getLocalizedString("LBL_PASSWORD"),"PASSWORD", new String[]{"PASSWORD"}, new String[]{""},"", ""));

		inboundArgumentNames.add(new AdapterArg("CHECKBOX" , "Deadletter", "DEADLETTER", new String[]{"DEADLETTER"}, new String[]{"TRUE"},"",""));
		// The extra string attaches a client-side onclick handler to the TRANSACTIONAL checkbox.
		inboundArgumentNames.add(new AdapterArg("CHECKBOX" , "TRANSACTIONAL", "TRANSACTIONAL", new String[]{"TRANSACTIONAL"}, new String[]{"TRUE"},"",  " onclick='checkUncheckTransactionalRdo();' "));
		// The two radio options set MSMQ_AUTOCOMMIT to TRUE or FALSE; setPDCProperty turns the
		// submitted label into these values.
		inboundArgumentNames.add(new AdapterArg("RADIO" , " ", "COMMIT_RDO", 
				 			new String[]{LocalizedText.getLocalizedString("LBL_AUTO_COMMIT"), LocalizedText.getLocalizedString("LBL_TRANSACTIONAL_COMMIT")},
				 			new AdapterArg.OptionArg[] { 
				 				new AdapterArg().new OptionArg(LocalizedText.getLocalizedString("LBL_AUTO_COMMIT"), 
				 						new String[]{"MSMQ_AUTOCOMMIT"}, new String[]{"TRUE"}),
				 				new AdapterArg().new OptionArg(LocalizedText.getLocalizedString("LBL_TRANSACTIONAL_COMMIT"), 
							 			new String[]{"MSMQ_AUTOCOMMIT"}, new String[]{"FALSE"})
				 				}, 
				 			"",""));
		
				return inboundArgumentNames;
	}
		
	/**
	 * Form keys that setPDCProperty converts to "TRUE" or "FALSE" strings.
	 */
	final static List<String> booleanOperations = ImmutableList.of(
			"useNTLMv1",
			"DEADLETTER",
			"TRANSACTIONAL",
			"NTLMv2"
			);
	
	@Override
	public Map<String, String> setPDCProperty(Map<String, String> props, String direction, String formKey, String formValue, HttpServletRequest request){
		// Only inbound submissions are changed; for any other direction the map is returned
		// untouched.
		if(direction!=null && "IN".equals(direction)){
			// Boolean.valueOf is true only for "true" in any case, so a null value or a value such
			// as "on" is stored as "FALSE".
			if(booleanOperations.contains(formKey))//treat checkboxes as a special case
				props.put(formKey, Boolean.valueOf(formValue).toString().toUpperCase());
			else if("COMMIT_RDO".equals(formKey)){
				// Choosing transactional commit forces TRANSACTIONAL on; any other value,
				// including null, sets only MSMQ_AUTOCOMMIT to "TRUE" and leaves TRANSACTIONAL as
				// the checkbox set it.
				if(formValue != null && formValue.equals(LocalizedText.getLocalizedString("LBL_TRANSACTIONAL_COMMIT"))) {
					props.put("TRANSACTIONAL", "TRUE");
					props.put("MSMQ_AUTOCOMMIT", "FALSE");
				} else {
					props.put("MSMQ_AUTOCOMMIT", "TRUE");
				}
			}
			
		}
		// The same map passed in is changed in place and returned.
		return props;
	}

	public MSMQTransaction getTransaction() {
		return transaction;
	}

	public void setTransaction(MSMQTransaction transaction) {
		this.transaction = transaction;
	}
}
