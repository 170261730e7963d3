package com.norsalor.bridgegate;

import com.norsalor.bridgegate.adapter.IAdapter;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.SendData;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.bridgegate.workflow.WorkflowItem;
import com.norsalor.util.log.Log;
import java.util.ArrayList;

import org.apache.logging.log4j.Level;

public class Transporter {

  private Transaction trans = new Transaction("");

  private ArrayList adapterNeedingToBeClosed = new ArrayList();
  private int inboundSequence = 0;
  private int outboundSequence = 0;
  private boolean inboundDirectMode = false;
  public boolean isBatch = false;
  private String archiveLocation = "";

   /**
    * Resets both sequence counters to zero; other fields keep their values.
    */
   public void init() {
    inboundSequence = 0;
    outboundSequence = 0;
  }

  public WFSession getData(WFSession wfSession, GetData wfItem) {
    try {
      long tm = System.currentTimeMillis();
      TransactionComInfo tcInfo = new TransactionComInfo(trans.getTransactionId(),TransactionComInfo.IN,wfItem.getAdapterAttribMap());
      wfItem.addTransComInfo(tcInfo); 

      // The inbound status line is written for every non-FTP-batch item, but for an FTP batch only
      // when the session map flags FTP_BATCH_START as "TRUE"; a missing key counts as "FALSE".
      if(!isFTPBatch(wfItem) || "TRUE".equalsIgnoreCase(""+wfSession.getMiscHashMap().getOrDefault("FTP_BATCH_START","FALSE"))) {
        wfItem.appendStatusMessage(LocalizedText.encodeKey("GETTING_INBOUND_DATA") +" "+wfItem.getName()+"<br>");
        tcInfo.addStatusMessage(LocalizedText.encodeKey("GETTING_INBOUND_DATA") +" "+wfItem.getName()+"<br>");
      }
      wfItem.setDataFound(initializeDataStream(wfItem,tcInfo,wfSession));
      // Total time is recorded only when the read completes without throwing.
      tcInfo.setTotalTime(System.currentTimeMillis()-tm);
    } catch(BridgeGateException be) { 
      if(be.getMessage().length()>0) {
        // indexOf(...) > 0 matches only when "handshake_failure" is not at the very start of the
        // lowercased message, so a message beginning with it gets no TLS hint.
        if (be.getMessage().toLowerCase().indexOf("handshake_failure")>0) {
          wfItem.appendErrorMessage(be.getMessage()+" Verify SSL TLS version setting.");
        } else {
          wfItem.appendErrorMessage(be.getMessage());
        }
      }
      be.setTransaction(trans);
      wfItem.setComplete(false);
      wfItem.setStatus(WorkflowItem.STATUS_ERROR);
      wfSession.setCommunicationFailure(true);
      wfSession.getStatusContainer(wfItem.getId()).addCommunicationError(be.getMessage());
    } catch(Exception e) { 
      if(Log.isEnabledFor(this.getClass(), Level.DEBUG,wfSession.getWorkflow().getWfKey())) {
        Log.debug(wfSession.getWorkflow().getWfKey(), this.getClass(), () -> e.getMessage(),e);
      }
      String errMsg = LocalizedText.encodeKey("ERR_GET_IN_DATA");
      // Covers both a null message and the literal text "null", falling back to the
      // ERR_GETDATA_NOT_SET text.
      if(e.getMessage()!=null && !e.getMessage().equals("null")) {
        errMsg += e.getMessage();
      } else {
        errMsg += " "+LocalizedText.encodeKey("ERR_GETDATA_NOT_SET");
      }
      wfItem.appendErrorMessage(errMsg);
      new BridgeGateException(errMsg,e);
      wfItem.setComplete(false);
      wfItem.setStatus(WorkflowItem.STATUS_ERROR);
      wfSession.setCommunicationFailure(true);
      wfSession.getStatusContainer(wfItem.getId()).addCommunicationError(errMsg);
    }
    return wfSession;
  }

  private boolean receiveSynchronousData(SendData sendData, IAdapter outboundAdapter) throws Exception {
    boolean retVal = false;
    try {
      Log.debug(outboundAdapter.getWfKey(), this.getClass(),"Trans: " + trans.getTransactionId()+" receiveSynchronousData() calling readFromAdapter (outbound)"); 
      // AS2 adapters are told that a synchronous response is being read
      if("AS2".equalsIgnoreCase(outboundAdapter.getAdapterType())) {
        outboundAdapter.getSession().getMiscHashMap().put("RVCSYNCRESP","TRUE");
      }
      DataStream srcDataStream = outboundAdapter.readFromAdapter();
      Log.debug(outboundAdapter.getWfKey(), this.getClass(),"Trans: " + trans.getTransactionId()+" receiveSynchronousData() return from readFromAdapter (outbound)"); 
      // A null stream means the adapter returned nothing; the method then returns false and adds
      // no synchronous data.
      if(srcDataStream!=null) {
        retVal=true;
        sendData.addSynchronousData(srcDataStream);
      } // else - Synchronous adapter has no return data
    } catch(Exception e) {
      Log.error(outboundAdapter.getWfKey(), this.getClass(),e.getMessage(),e);
      // An exception with no message is replaced by a localized BridgeGateException tied to the
      // session's transaction; one with a message is rethrown unchanged.
      if(e.getMessage()==null) {
        String msg = LocalizedText.encodeKey("ERR_GETDATA_NOT_SET");
        throw new BridgeGateException(sendData.getWfSession().getTransaction(),LocalizedText.encodeKey("ERR_ACCESS_INPUT_DATA_")+msg);
      } else {
        throw e;
      }
    } finally {
      // Runs on success and on failure, so the RVCSYNCRESP flag set for AS2 never stays in the
      // shared session map for later reads.
      outboundAdapter.getSession().getMiscHashMap().remove("RVCSYNCRESP");
    }
    return retVal;
  }
}
