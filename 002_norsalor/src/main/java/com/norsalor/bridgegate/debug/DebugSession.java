/*
 * Runs one interactive test on its own thread, either a whole workflow or an inbound/outbound
 * template pair. It also consumes local testing events so it can hold execution at breakpoints.
 * Callers set the workflow, account, user, template names and test data, then post "START_WF" or
 * "START" through setUiEvent. run polls that field every 10 ms, subscribes to three event topics,
 * runs the test and exits once the event is "STOP" or the action is STOP. While paused,
 * consumeEvent keeps its caller in a one-second sleep loop until another thread calls
 * setPaused(false). The shared TestingSession carries the action, the user and the breakpoints
 * between both sides.
 */
package com.norsalor.bridgegate.debug;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.EDITemplateOptions;
import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.OutboundTemplateMaintenance;
import com.norsalor.bridgegate.WorkFlowTemplateMaintenance;
import com.norsalor.bridgegate.accountMgt.Account;
import com.norsalor.bridgegate.events.BridgeGateEvent;
import com.norsalor.bridgegate.events.TestingEvent;
import com.norsalor.bridgegate.events.consumer.BridgeGateLocalEventConsumer;
import com.norsalor.bridgegate.events.publisher.BridgeGateLocalEventPublisher;
import com.norsalor.bridgegate.workflow.BridgeGateWFAPI;
import com.norsalor.bridgegate.workflow.IWorkflowItem;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.util.log.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;

public class DebugSession extends Thread implements BridgeGateLocalEventConsumer {
	
	
	protected String sessionId;
	
	public long sessionLastTime = System.currentTimeMillis();
	
	protected Workflow workflow;
	
	
	protected String user="";
	
	protected  String testData;

	BridgeGateWFAPI bgwfapi;
	public WFSession wfSession;
	
	private String uiEvent="";
	/**
	 * Read and written only through synchronized accessors, so the sleep loops in consumeEvent see
	 * a setPaused(false) made from another thread.
	 */
	boolean paused=false;
	
	/**
	 * When true, a PRE_EXECUTION event for this user pauses even on an item without a breakpoint.
	 */
	boolean stepForwarded=false;
	
	// 500k
	static int maxDataSize = 512000;
	
	
	public TestingSession testingSession=new TestingSession(true);
	
	
	Account account;
	
	
	public String wfGroupNameIn;
	public String wfGroupNameOut;
	String inbound;
	String outbound;
	String inEncoding="UTF-8";
	String outEncoding="UTF-8";
	
	/**
	 * isStartedByTestByTemplate makes consumeEvent return right after the BREAK_UNTIL_RESUME
	 * handling, so template tests never stop at item breakpoints.
	 */
	public boolean isTestByTemplateFromTestByWorkflow=false;
	public boolean isStartedByTestByTemplate = false;
	
	String results="";
	
	EDITemplateOptions outboundTemplateOptions = new EDITemplateOptions();
	EDITemplateOptions inboundTemplateOptions = new EDITemplateOptions();
	
	/**
	 * Paths deleted by cleanUpFiles. Nothing in this class removes entries from the list.
	 */
	ArrayList<String> filesToCleanUp = new ArrayList<String>();
	
	public String fileTimeTemplateList="";
	
	public void addToFilesToCleanUp(String s) {
		filesToCleanUp.add(s);
	}
	
	public String getResults() {
		return results;
	}
	
	
	/**
	 * Links the testing session back to this object and sets its action to RUN, so the loop in run
	 * is entered as soon as the thread starts.
	 */
	public DebugSession(String id, Workflow wf){

		testingSession.setDebugSession(this);
		
		this.workflow=wf;
		this.sessionId = id;
		
		this.testingSession.setAction(TestingSession.RUN);
		
	}
	
	public String getSessionId(){ return sessionId;}
	
	public Workflow getWorkflow(){ return this.workflow;}
	
	public void setWorkflow(Workflow wf){ this.workflow=wf;}
	
	public void setSessionId(String id){ this.sessionId = id;}
	
	public EDITemplateOptions getInboundTemplateOptions() {
		return inboundTemplateOptions;
	}

	public EDITemplateOptions getOutboundTemplateOptions() {
		return outboundTemplateOptions;
	}

	public void setWfGroupNameIn(String wfGroupNameIn) {
		this.wfGroupNameIn = wfGroupNameIn;
	}

	public void setWfGroupNameOut(String wfGroupNameOut) {
		this.wfGroupNameOut = wfGroupNameOut;
	}

	public void setInbound(String inbound) {
		this.inbound = inbound;
	}

	public void setOutbound(String outbound) {
		this.outbound = outbound;
	}

	public String getInbound() {
		return inbound;
	}

	public String getOutbound() {
		return outbound;
	}

	public void setInEncoding(String inEncoding) {
		this.inEncoding = inEncoding;
		
	}

	public void setOutEncoding(String outEncoding) {
		this.outEncoding = outEncoding;
		
	}
	
	public void setAccount(Account account){
		this.account=account;
	}

	public String getUser() {
		return user;
	}
	/**
	 * The user is copied into the testing session because consumeEvent only acts on events whose
	 * testing-session user equals this.user.
	 */
	public void setUser(String user) {
		this.user = user;
		if(testingSession != null){
			testingSession.user=user;
		}
	}
	
	public static int getMaxDataSize(){
		return maxDataSize;
	}
	
	public static void setMaxDataSize(int m){
		maxDataSize = m;
	}
	
	public static void init(){
	}

	
	public String getTestData() {
		return testData;
	}
	public void setTestData(String testData) {
		this.testData = testData;
	}

	public String getUiEvent() {
		return uiEvent;
	}
	/**
	 * A null argument is ignored and leaves the previous event in place.
	 */
	public void setUiEvent(String uiEvent) {
		if(uiEvent != null)
			synchronized (uiEvent) {
				this.uiEvent = uiEvent;
			}
		
	}
	
	/**
	 * Handles each START command only once by clearing the event before running the test. It then
	 * sets "STOP" so the loop ends after that single test. The other commands are only cleared
	 * here.
	 */
	public void run(){
		
		while( testingSession.getAction() != TestingSession.STOP && !"STOP".equalsIgnoreCase(getUiEvent()) ){
			
			try {
				
				if("START_WF".equals(getUiEvent())){
					
					setUiEvent("");
					
					BridgeGateLocalEventPublisher.getInstance().addEventConsumer(this,"topic/bridgegate/testing/translate");
					BridgeGateLocalEventPublisher.getInstance().addEventConsumer(this,"topic/bridgegate/core/workflowstatus");
					BridgeGateLocalEventPublisher.getInstance().addEventConsumer(this,"topic/bridgegate/testing/workflow");
					
					this.testWorkflow(workflow);
					
					setUiEvent("STOP");
					setPaused(false);
					testingSession.setAction(TestingSession.FINISHED);
					
				} else if("START".equals(getUiEvent())){
					
					setUiEvent("");
					
					BridgeGateLocalEventPublisher.getInstance().addEventConsumer(this,"topic/bridgegate/testing/translate");
					BridgeGateLocalEventPublisher.getInstance().addEventConsumer(this,"topic/bridgegate/core/workflowstatus");
					BridgeGateLocalEventPublisher.getInstance().addEventConsumer(this,"topic/bridgegate/testing/workflow");
			
					this.testTemplate();
					setUiEvent("STOP");
					setPaused(false);
					testingSession.setAction(TestingSession.FINISHED);
					
				} else if(getUiEvent() == "NEXT_RECORD"){
					setUiEvent("");
				} else if(getUiEvent() == "STEP"){
					setUiEvent("");
				} else if(getUiEvent() == "RESUME"){
					setUiEvent("");
				} else if(getUiEvent() == "PAUSE"){
					setUiEvent("");
				}
				
			
				// Polling interval: a posted command waits up to about 10 ms before it is seen.
				sleep(10);
				
			} catch(Exception e){
				
				// ignore this is thrown when stopping through 
				if(e.getMessage() == null ||  ( e.getMessage() != null && !e.getMessage().contains("DEBUG_STOP"))){
					Log.exception(getClass(), e);
				}
				setUiEvent("STOP");
				setPaused(false);
				testingSession.setAction(TestingSession.FINISHED);
				
				
			}
		}
		
		// Unsubscribes from all three topics and marks the session finished. Failures here are
		// ignored, so run always returns quietly.
		try{
			BridgeGateLocalEventPublisher.getInstance().removeEventConsumer(this,"topic/bridgegate/core/workflowstatus");
			BridgeGateLocalEventPublisher.getInstance().removeEventConsumer(this,"topic/bridgegate/testing/workflow");
			
			testingSession.setAction(TestingSession.FINISHED);
			BridgeGateLocalEventPublisher.getInstance().removeEventConsumer(this,"topic/bridgegate/testing/translate");
		
		} catch(Exception e){

		}
		
	}
	
	
	/**
	 * Takes the group from the second path segment and the name from the fourth segment up to its
	 * first dot. For example, "acct/grp/outbound_templates/orders.xml" gives group "grp" and
	 * outbound "orders". A path whose first slash is at index 0 is skipped. A path with too few
	 * segments or no dot is logged and changes nothing.
	 */
	public void setOutboundFromPath(String path){
		if(path != null && path.indexOf("/")>0){
			try{
				String parts[] = path.split("/");
				this.setWfGroupNameOut(parts[1]);
				this.setOutbound(parts[3].substring(0,parts[3].indexOf(".")));
			} catch(Exception e){
				Log.error(getClass(), "Error parsting outbound tempalte name", e);
			}
		}
	}
	
	
	
	/**
	 * account must already be set, because both template paths start with its account name.
	 */
	public void setJSONTempalte(){
		
		
		OutboundTemplateMaintenance ot;
		InboundTemplateMaintenance it;
		
		if(inbound != null && wfGroupNameIn != null ){
			
			// Inbound names starting with "-- " mark a static inbound, so any inbound JSON
			// template is cleared instead of loaded.
			boolean staticOB = (inbound.startsWith("-- ")? true : false);
		
			if(staticOB){
				
				// we are going to throw away any loaded data
				this.testingSession.setInboundJsonTemplate(null);
				
			} else {
			
				it = new InboundTemplateMaintenance();
				this.testingSession.setInboundJsonTemplate( it.getTemplateJSON( 
						this.account.getAccountName() + "/" + wfGroupNameIn + "/inbound_templates/" + inbound + ".xml",true)  );
			}
		}
		
		if(outbound != null && wfGroupNameOut != null ){		
			ot = new OutboundTemplateMaintenance();
			this.testingSession.setOutboundJsonTemplate( ot.getTemplateJSON( 
					this.account.getAccountName() + "/" + wfGroupNameOut + "/outbound_templates",outbound + ".xml",true)  );
		}
	}
	
	
	/**
	 * Works on a fresh API object whose session has test database access, tracing and
	 * template-test mode on. The outcome is stored in results. inbound must be non-null, because
	 * it is read before any null check.
	 */
	private void testTemplate() throws Exception {
		BridgeGateWFAPI bgwfapi = new BridgeGateWFAPI() ;
		
		bgwfapi.getWfSession().setTestDBAccess(true);
		wfSession = bgwfapi.getWfSession();
		wfSession.setTracingEnabled(true);
		bgwfapi.getWfSession().setTestTemplate(true);
		bgwfapi.getWfSession().setTestingSession( this.testingSession );

		boolean staticOB = (inbound.startsWith("-- ")? true : false);
		
		String inTemplate = account.getAccountName() + "/" + wfGroupNameIn + "/inbound_templates/" + inbound + ".xml";
		String outTempFolder = account.getAccountName() + "/" + wfGroupNameOut + "/outbound_templates";

		setJSONTempalte();
		
		if(!staticOB && inbound != null && inbound.length() != 0 ){
		
			try{
			
				new File(BridgeGateController.getInstance().getDataArchiveRootDir()).mkdirs();
				
				// The test data is written as UTF-8 to testTemplateData-<sessionId>.dat in the
				// archive directory, because testTemplates receives a directory and file name
				// rather than the data itself.
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
				   new FileOutputStream(BridgeGateController.getInstance().getDataArchiveRootDir() + File.separator + "testTemplateData-" + sessionId + ".dat"), "UTF-8"));
				writer.write(this.getTestData());
				writer.close();
				
				
				results = bgwfapi.testTemplates( account.getAccountName(), account.getAccountId(), wfGroupNameIn, inTemplate, outTempFolder,  
						outbound + ".xml", BridgeGateController.getInstance().getDataArchiveRootDir() , "testTemplateData-" + sessionId + ".dat",
						 inEncoding, outEncoding,false, inboundTemplateOptions, outboundTemplateOptions,
						"testtempout-" + sessionId + ".txt");
			} catch(BridgeGateException be){
				// don't dump stack error trace if was just a forced stop exception
				if(be.getMessage() != null && be.getMessage().contains("DEBUG_STOP")){
				} else {
					Log.exception(getClass(), be);
				}

			} catch(Exception e){
				Log.exception(getClass(), e);
			}
			finally {
				
				// The data file is deleted whether the test succeeds, fails or is stopped.
				new File(BridgeGateController.getInstance().getDataArchiveRootDir() + File.separator + 
						"testTemplateData-" + sessionId + ".dat").delete();
				
			}
			
		} else {
			
			// A static or empty inbound skips the file write. Only the outbound side is tested
			// here, and exceptions propagate to run.
			results  = bgwfapi.testStaticTemplate( account.getAccountName(), account.getAccountId(), wfGroupNameIn,  outTempFolder,  
					outbound + ".xml", BridgeGateController.getInstance().getDataArchiveRootDir() , "testTemplateData-" + sessionId + ".dat",
					 inEncoding, outEncoding, false,"testtempout-" + sessionId + ".txt");
			
		}
		
		return;
	}
	
	/**
	 * Makes sure the archive directory exists, ignoring any failure. It then wires a new API
	 * session with the testing session, account and workflow, and runs the workflow synchronously.
	 */
	private void testWorkflow(Workflow wf){
		
		BridgeGateController bgc = BridgeGateController.getInstance();
		
		try{
			
			File dataArchive = new File(bgc.getDataArchiveRootDir());
			if(!dataArchive.exists()){
				dataArchive.mkdirs();
			}
			
		} catch(Throwable t){
			
		}

		
		try {
			
			
			bgwfapi = new BridgeGateWFAPI();
			wfSession = bgwfapi.getWfSession();
			wfSession.setTestingSession(testingSession);
			wfSession.setTestDBAccess(true);
			wfSession.setTestWorkflow(true);
			wfSession.setAccount(account);
			wfSession.setWorkflow(wf);
			wfSession.getTestingSession().setAction(TestingSession.RUN);
			
			bgwfapi.runWf(wf,wfSession);
			
		} catch(Exception e){
			Log.error(getClass(),"Exception debugging Workflow ", e);
		} finally {
			// Setting "STOP" and FINISHED here ends the loop in run once this method returns,
			// whatever happened. The three topics are unsubscribed here as well as in run.
			setUiEvent("STOP");
			testingSession.setEventProcessed();
			testingSession.setAction(TestingSession.FINISHED);
			BridgeGateLocalEventPublisher.getInstance().removeEventConsumer(this,"topic/bridgegate/testing/translate");
			BridgeGateLocalEventPublisher.getInstance().removeEventConsumer(this,"topic/bridgegate/core/workflowstatus");
			BridgeGateLocalEventPublisher.getInstance().removeEventConsumer(this,"topic/bridgegate/testing/workflow");
		}
		
	}

	public synchronized void setPaused(boolean tf){
		Log.debug(this.getClass(),user + " " + this.sessionId + " Setting is paused = " + tf);
		this.paused = tf;
	}
	
	public synchronized boolean isPaused(){
		return paused;
	}
	
	public synchronized boolean isStepForward(){
		return stepForwarded;
	}
	
	public synchronized void setStepForward(boolean sf){
		this.stepForwarded = sf;
	}
	
	/**
	 * Checks are ordered so that FINISHED wins over STOP, and both win over a pause.
	 */
	public synchronized String getCurrentState(){
		
		if(testingSession.getAction() == TestingSession.FINISHED){
			return "FINISHED";
		} else if(testingSession.getAction() == TestingSession.STOP){
			return "STOP";
		} else if( this.isPaused()){
			return "PAUSED";
		} else {
			return "EXECUTING";
		}
	
	}


	/**
	 * Other event types are ignored. Every pause below polls once a second, so resuming can take
	 * up to a second to take effect.
	 */
	@Override
	public void consumeEvent(BridgeGateEvent we) {
		
		if( !(we instanceof TestingEvent)){
			// skip this one we don't care about it
			return;
		} 
		
		
		TestingEvent tEvent = (TestingEvent)we;
		
		try {
			if(tEvent.getTestingSession() != null && tEvent.getType() == TestingEvent.BREAK_UNTIL_RESUME 
					&& tEvent.getTestingSession().user != null &&
								tEvent.getTestingSession().user.equals(this.user)){
				
				Log.debug(getClass(),user + " " + this.sessionId + " Setting Debug Session to PAUSED - BREAK_UNTIL_RESUME");
				setPaused(true);
				
				while( isPaused()){
					try{
						Thread.sleep(1000l);
					} catch(Exception e){}
				}
				
				Log.debug(getClass(),user + " " + this.sessionId + "  Finsihed Debug Session Pause.");
			}
			
			// start up by execute and by test template do different things
			// in this case we just have a conusmer that is used by both.
			// The only one that uses this pauseing is execute workflow.
			if(isStartedByTestByTemplate) return;
			
			// An item with structure id "0" refreshes its breakpoints from the testing session's
			// current list before breakpoint checks run.
			IWorkflowItem currentItem = tEvent.getTestingSession().getCurrentWFItem();
						
			if(currentItem != null){
				if(currentItem.getWfSession() == null){
					currentItem.setWfSession(this.workflow.getWfSession());
				}
				
				if(currentItem.getStructureId().equals("0")){
					WorkFlowTemplateMaintenance wft = new WorkFlowTemplateMaintenance();
					wft.getTemplateJSON( this.getWorkflow().getWfGroup(), this.getWorkflow(), getCurrentState(),"");
					
					
					currentItem.updateBreakPoints( this.getTestingSession().getBreakPoints() );
				}
			}
			
			// An item with a breakpoint pauses before execution unless step-forward is on. If
			// step-forward is on, it waits only if a pause is already in effect.
			if( tEvent.getTestingSession() != null && currentItem != null &&
				tEvent.getTestingSession().user != null && tEvent.getTestingSession().user.equals(this.user) &&
				 currentItem.hasBreakPoint() && tEvent.getType() == TestingEvent.PRE_EXECUTION &&
				tEvent.getTestingSession().getAction() != TestingSession.STOP){
				
				if(!isStepForward()){
					setPaused(true);
				}
				
				while( isPaused()){
				
					try{
						Thread.sleep(1000l);
					} catch(Exception e){}
				}
				
			} else if ( isStepForward() && tEvent.getTestingSession() != null &&
					tEvent.getTestingSession().user != null && tEvent.getTestingSession().user.equals(this.user) &&
					currentItem != null && tEvent.getType() == TestingEvent.PRE_EXECUTION  &&
					tEvent.getTestingSession().getAction() != TestingSession.STOP){
				
				currentItem.setBreakPoint(true);
				setPaused(true);
				
				while( isPaused()){
					
					try{
						Thread.sleep(1000l);
					} catch(Exception e){}
				}
				
				
			}
			
		} catch(Throwable tt){
			tt.printStackTrace();
			
		} finally {
			// Events belonging to this user are marked processed even after an exception or a
			// pause, so whatever waits on setEventProcessed is released.
			if(tEvent.getTestingSession() != null &&
					tEvent.getTestingSession().user != null &&
						tEvent.getTestingSession().user.equals(this.user)){
				tEvent.getTestingSession().setEventProcessed();
			}
		}
		
		
	}

	public TestingSession getTestingSession() {
		return this.testingSession;
	}
	
	public void setTestingSession(TestingSession testingSession){
		
		this.testingSession = testingSession;
	}

	/**
	 * Failures while copying breakpoints are ignored.
	 */
	public void updateWorkflowBreakPoints(Workflow wf) {
		
		try {
			this.workflow.updateBreakPoints( wf);
		} catch(Exception e){}
	}
	
	/**
	 * Deletes each listed path and carries on past any failure.
	 */
	public void cleanUpFiles(){
		
		for(Iterator<String> itr = this.filesToCleanUp.iterator();itr.hasNext();){
			try{
				new File(itr.next()).delete();
			} catch(Exception e){}
		}
		
	}

}
