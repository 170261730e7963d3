/*
 * Builds and drives the test-by-workflow screen: a vertical client sash that shows a page from the
 * local GUI HTTP server in an embedded browser, plus SWT widgets for picking a workflow, a
 * breakpoint tree of its items, item and session property tables, and status tabs. The start,
 * resume, pause, step and stop buttons change the shared TestingSession action and the static
 * paused and stepForwarded flags, and start calls TestingController.testSelectedWorkflow on its
 * own thread. Testing events arrive through consumeEvent, which grows tree rows for loop,
 * called-workflow and send-data items, updates item status and selection on the UI thread via
 * Display.syncExec, and blocks the delivering thread while the paused flag is set. Tree rows are
 * matched to live workflow items by id, name and enclosing workflow.
 */
package com.norsalor.bridgegate.gui.screen.testing;

import com.norsalor.bridgegate.debug.TestingSession;
import com.norsalor.bridgegate.events.BridgeGateEvent;
import com.norsalor.bridgegate.events.TestingEvent;
import com.norsalor.bridgegate.events.consumer.BridgeGateLocalEventConsumer;
import com.norsalor.bridgegate.events.publisher.BridgeGateLocalEventPublisher;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.SashManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.control.StatusbarManager;
import com.norsalor.bridgegate.gui.control.ToolbarManager;
import com.norsalor.bridgegate.gui.httpserver.GUIHttpServer;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.prefs.Preferences;
import com.norsalor.bridgegate.threadqueue.ActiveThreads;
import com.norsalor.bridgegate.workbenchRequest.WorkbenchRequestHandler;
import com.norsalor.bridgegate.workflow.CallWorkflow;
import com.norsalor.bridgegate.workflow.IWorkflowItem;
import com.norsalor.bridgegate.workflow.IWorkflowStatus;
import com.norsalor.bridgegate.workflow.LoopItem;
import com.norsalor.bridgegate.workflow.SendData;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.bridgegate.workflow.WorkflowItem;
import com.teamdev.jxbrowser.view.swt.BrowserView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Sash of type 7 that keeps its browser page in static fields, so a later instance for the same
 * account reuses that page; it listens on three event topics and hands most tree and property work
 * to TestingController.
 */
public class TestingSash extends ClientSashForm implements BridgeGateLocalEventConsumer 
{
	ViewForm mainViewForm;
	ViewForm leftMainViewForm;
	ViewForm bottomViewForm;
	
	Composite leftComposite;
	Composite bottomComposite;
	
	Browser helpBrowser;
	Browser statusBrowser;
	
	public Tree wfTree;
	TreeColumn treeItemColumn;
	TreeColumn statusColumn;
	public Table itemPropertiesTable;
	public Table sessionDataTable;
	
	public Combo cmbWorkflowGroups;
	public Combo cmbWorkflows;
	
	public Button executeButton;
	public Button resumeButton;
	public Button pauseButton;
	public Button stopButton;
	public Button stepButton;
	ScrolledComposite workflowScroller;
	
	/**
	 * The last loop, call-workflow and send-data items seen by consumeEvent; the UI-thread
	 * runnables read these fields back instead of capturing locals.
	 */
	IWorkflowItem lastItem = null;
	IWorkflowItem lastCallWorkflowItem = null;
	IWorkflowItem lastLoopItem = null;
	IWorkflowItem lastSendDataItem = null;
	
	
	 //TabItems.
    TabFolder testTypeTabs;
    TabFolder propertyTabs;
    TabFolder dynamicTabs;
    
    TabItem itemTab;
    TabItem sessionTab;
    TabItem workFlowSelectTab;
    TabItem testWorkFlowTab;
    TabItem testTranslationTab;
    TabItem helpTab;
    TabItem statusesTab;
    TabItem translationErrTab;
    TabItem processingErrTab;
    TabItem validationErrTab;
    
    /**
     * Set by the step handler when the selected row is the last child of the first root row; when
     * true, a finished step does not pause again.
     */
    Boolean isLastItem = false;
    /**
     * Pause and step flags are static, so all instances share them; consumeEvent polls isPaused to
     * hold a running workflow until resume, step or stop clears it.
     */
    static boolean paused = false;
    static boolean stepForwarded = false;
    //Help browser cache list.
    public ArrayList browserCache = new ArrayList();
    /**
     * Index into browserCache; nothing in this class changes it.
     */
    public int browserIndex = 0;
    
    //Not more than 20 browser for application.
    public int MAX_BROWSERS = 20;
    
    //Check account from session for which browser has been created.
    static String currentAccount = null;
    
    //javascript center sash form.
    public static SashForm jsSashForm= null;
    
    /**
     * One embedded browser shared by all instances; createVisualComposite creates it on demand and
     * reloadCurrentScreen closes it so the next build makes a fresh one.
     */
    public static com.teamdev.jxbrowser.browser.Browser jxBrowser = null;
    /**
     * Parent passed to the constructor; the browser sash is placed into it as its content.
     */
    public ViewForm  jsForm=null;

	/**
	 * Registers itself as the current sash before building, so lookups through Session or
	 * SashManager during construction already find this instance. The parent must be a ViewForm,
	 * or the cast below throws ClassCastException.
	 */
	public TestingSash(Composite parent) throws Exception
	{
        super(parent, SWT.VERTICAL, 7);
        this.type = 7;
        Session.setAttribute("CURRENT_SASH", this);
        SashManager.testingSashForm = this;    
        ToolbarManager.stripContextualToolBars();
        
        jsForm=  (ViewForm) parent; 
      
        wfTree = null;
        
        // Builds or reuses the browser page; this must follow the jsForm assignment, which it uses
        // as parent and content holder.
        createVisualComposite();
        
        //Register to receive statuses 
        if(!BridgeGateLocalEventPublisher.getInstance().isEventConsumerRegistered(this, "topic/bridgegate/core/workflowstatus"))
        {
			// Each topic is added only when not already registered, so running the same checks
			// again from reinitialize does not subscribe twice.
			BridgeGateLocalEventPublisher.getInstance().addEventConsumer(this, "topic/bridgegate/core/workflowstatus");
        }
		//Register to receive Testing Events 
		
		if(!BridgeGateLocalEventPublisher.getInstance().isEventConsumerRegistered(this, "topic/bridgegate/testing/workflow"))
        {
			BridgeGateLocalEventPublisher.getInstance().addEventConsumer(this, "topic/bridgegate/testing/workflow");
        }
		
		if(!BridgeGateLocalEventPublisher.getInstance().isEventConsumerRegistered(this,"topic/bridgegate/testing/translate"))
        {
			BridgeGateLocalEventPublisher.getInstance().addEventConsumer(this, "topic/bridgegate/testing/translate");
        }   
	}
	
	/**
	 * Closes the shared browser and clears the field; a failure in close is printed and the field
	 * is still cleared, so the next createVisualComposite sees null and builds a new page.
	 */
	public void reloadCurrentScreen()
	{
		try
		{
			if(jxBrowser!=null)
			{
				jxBrowser.close();
			}
			jxBrowser=null;
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds the browser page only when something it depends on is gone; otherwise it lays out
	 * the existing sash again and puts it back into jsForm.
	 */
	protected void createVisualComposite()
	{	
		// Rebuild when the sash is missing or disposed, the browser or the ClientController engine
		// is missing or closed, or the logged-in account differs from the one the page was built
		// for. Example: same account, open browser and engine, and a live sash give false, so the
		// old page is kept.
		if(jsSashForm == null || jsSashForm.isDisposed() || jxBrowser == null || jxBrowser.isClosed() || ClientController.engine == null || ClientController.engine.isClosed() || (currentAccount == null || !(currentAccount.equals((String) Session.getAttribute("ACCOUNT_NAME")))))
		{
			jsSashForm= new SashForm(jsForm, SWT.HORIZONTAL); 
			
			// The last chosen group and workflow, read from this preferences node, are passed to
			// the page as query parameters when present.
			Preferences prefs = Preferences.of("/bridgegate/client/4.0/TestCommunicationSash");
			String wfGroupName = prefs.get("SELECTED_GROUP", null);
			String wfName = prefs.get("SELECTED_WORKFLOW", null);
			
			// The configured send-data result limit is copied into the user preference map as
			// MAX_FILE_DISPLAY_SIZE; a non-numeric value throws NumberFormatException here and
			// ends the build.
			int maxSendDataSize= Integer.parseInt(ClientController.getMaxResultsSizeForSendData());
			HashMap usr= WorkbenchRequestHandler.getUserPreferenceMap((String) Session.getAttribute("LOGIN_NAME"));
			usr.put("MAX_FILE_DISPLAY_SIZE",""+ maxSendDataSize);
			WorkbenchRequestHandler.setUserPreferenceMap((String) Session.getAttribute("LOGIN_NAME"), usr);
			
			StringBuffer val= new StringBuffer();
			
			StringBuffer url= new StringBuffer("http://localhost:"+ GUIHttpServer.httpPort+"/src/html/test_by_workflow.html?account="+ Session.getAttribute("ACCOUNT_NAME")+"&user="+ Session.getAttribute("LOGIN_NAME")+"&base_url=http://localhost:"+ GUIHttpServer.httpPort);
			
			// Null or empty stored names are left out of the URL, so the page gets no
			// preselection.
			if(wfGroupName != null && wfGroupName.length() > 0)
		    {
		    	url.append(String.format("&workflow_group_name=%s", wfGroupName));
		    }
		    
		    if(wfName != null && wfName.length() > 0)
		    {
		    	url.append(String.format("&workflow_name=%s", wfName));
		    }
		    
			url.append(val);
			
			System.out.println("Test by Workflow Start URL: "+ url );
			
			// Recorded before the browser is created, so the account test in the condition above
			// compares against this value next time.
			currentAccount= (String)Session.getAttribute("ACCOUNT_NAME");
			// Any earlier browser is closed before the field is replaced, so only one page stays
			// open.
			if(jxBrowser!=null)
			{
				jxBrowser.close();
			}
			jxBrowser= ClientController.getNewBrowser();
			
			//Load the URL in the browser.
			jxBrowser.navigation().loadUrl(url.toString());
			
			//Get the Browser view.
			BrowserView.newInstance(jsSashForm, jxBrowser);
		}
		
		
		// Runs on both paths, so a reused sash is laid out again and set once more as jsForm's
		// content.
		jsSashForm.layout(true);
		jsForm.setContent(jsSashForm);
	}

	/**
	 * Refreshes the combos against current data and account on the UI thread, resets the screen
	 * when the previous selection no longer applies, then restores event registrations and the
	 * screen's toolbar. Any Throwable from the UI work is swallowed, and the finally block still
	 * runs.
	 */
	public void reinitialize()
	{
		try
		{
		    	Display display = (Display) Session.getAttribute("DISPLAY");
		    	// syncExec waits until the UI thread has run the refresh; called on the UI thread
		    	// it runs at once.
		    	display.syncExec(new Runnable(){ 
		    		public void run(){
		    			// Current texts are saved first because removeAll clears them; they are
		    			// written back after the lists are reloaded.
		    			String wfGroup = cmbWorkflowGroups.getText();
		    			String wf = cmbWorkflows.getText();
		    	    	cmbWorkflowGroups.removeAll();
		    	    	cmbWorkflows.removeAll();
		    	    	//Load Workflow groups names.
		    	    	cmbWorkflowGroups.setItems(Utils.getWorkflowGroupNamesForCombo());
		    	    	cmbWorkflowGroups.setText(wfGroup);
		    	    	cmbWorkflows.setItems(Utils.getWorkflowNamesForCombo(cmbWorkflowGroups.getText()));
		    	    	// found is false when the saved workflow name is not among the names
		    	    	// reloaded for the group.
		    	    	boolean found = cmbWorkflows.indexOf(wf) > -1 ;
		    	    	cmbWorkflows.setText(wf);
		    	    	
		    	    	String currentAccountName =(String) Session.getAttribute("ACCOUNT_NAME");
		    	    	// TestingController.selectedWorkflow must be set here; if it is null this
		    	    	// line throws and the outer catch drops the rest of the refresh.
		    	    	String wfAccountName = TestingController.selectedWorkflow.getWfGroup().getAccountName();
		    	    	
		    	    	System.out.println("currentAccountName::"+currentAccountName);
		    	    	System.out.println("wfAccountName::"+wfAccountName);
		    	    	
		    	    	// Example: after switching from account A to account B with a workflow of
		    	    	// A still selected, the names differ, so both combos go back to their
		    	    	// first entries, the tree is cleared and any run is stopped.
		    	    	if(!found || !currentAccountName.equals(wfAccountName))
		    	    	{
		    	    		cmbWorkflowGroups.setItems(Utils.getWorkflowGroupNamesForCombo());
			    	    	cmbWorkflowGroups.select(0);
			    	    	cmbWorkflows.setItems(new String[]{LocalizedText.getLocalizedString("EMPTY_COMBO")});
			    	    	cmbWorkflows.select(0);
			    	    	wfTree.removeAll();
		    	    		stopWorkflowExecution();	
		    	    		
		    	    		// Failures from reintializeComponents are ignored so the combo reset
		    	    		// above stays in place.
		    	    		try
		    	    		{
		    	    			TestingController.reintializeComponents();
		    	    		}catch(Throwable e)
		    	    		{
		    	    		}
		    	    	}
		    		}
		    	});
		}catch(Throwable e)
		{
		} finally{
			//Register to receive statuses 
			if(!BridgeGateLocalEventPublisher.getInstance().isEventConsumerRegistered(this, "topic/bridgegate/core/workflowstatus"))
		    {
				// Registrations are repeated in finally so the screen keeps receiving events even
				// when the refresh fails.
				BridgeGateLocalEventPublisher.getInstance().addEventConsumer(this, "topic/bridgegate/core/workflowstatus");
		    }
			//Register to receive Testing Events 
			
			if(!BridgeGateLocalEventPublisher.getInstance().isEventConsumerRegistered(this, "topic/bridgegate/testing/workflow"))
		    {
				BridgeGateLocalEventPublisher.getInstance().addEventConsumer(this, "topic/bridgegate/testing/workflow");
		    }
			
			if(!BridgeGateLocalEventPublisher.getInstance().isEventConsumerRegistered(this,"topic/bridgegate/testing/translate"))
		    {
				BridgeGateLocalEventPublisher.getInstance().addEventConsumer(this, "topic/bridgegate/testing/translate");
		    } 
		}
		// Toolbars are stripped before the test-by-workflow toolbar is added, so contextual
		// buttons from another screen do not remain.
		ToolbarManager.stripContextualToolBars();
		ToolbarManager.setTestByWorkflowToolbar();
	}
	
	/**
	 * Selects the group and workflow saved in preferences when they still exist in the combos,
	 * otherwise falls back to first entries. cmbWorkflowGroups must hold at least one item, since
	 * getItem(0) throws on an empty combo.
	 */
	private void restorePreferences() throws Exception
	{
		Preferences prefs = Preferences.of("/bridgegate/client/4.0/TestCommunicationSash");
		String wfGroupName = prefs.get("SELECTED_GROUP", null);
		String wfName = prefs.get("SELECTED_WORKFLOW", null);
		
		// TestingController.setSelectedWorkflow is called before any combo is changed.
		TestingController.setSelectedWorkflow();
		if(wfGroupName != null && cmbWorkflowGroups.indexOf(wfGroupName)!=-1)
		{
			TestingController.selectedWfGroupName = wfGroupName;
			cmbWorkflowGroups.setText(wfGroupName);
			cmbWorkflows.setItems(Utils.getWorkflowNamesForCombo(wfGroupName));
			if(wfName != null && cmbWorkflows.indexOf(wfName)!=-1)
			{
				cmbWorkflows.setText(wfName);
				TestingController.setWorkflowSelection(wfName);
			}else
			{
				// Saved workflow missing: show the first workflow, and pass it to
				// TestingController only when it is the sole entry and not the empty placeholder.
				// Example: one real workflow is selected; with two, the choice is left to the
				// user.
				wfName = cmbWorkflows.getItem(0);
				cmbWorkflows.setText(wfName);
				if( cmbWorkflows.getItemCount()==1 && (!wfName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))))
				{
					TestingController.setWorkflowSelection(wfName);
				}
			}
		}else
    	{
			// Saved group missing: show the first group; a single real group is passed to
			// setWorkflowGroupSelection, otherwise only the workflow combo's first entry is shown.
			wfGroupName = cmbWorkflowGroups.getItem(0);
			cmbWorkflowGroups.setText(wfGroupName);
			if(cmbWorkflowGroups.getItemCount()==1)
			{
				if( (!wfGroupName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))))
				{
					TestingController.setWorkflowGroupSelection(wfGroupName);
				}else
				{
					cmbWorkflows.setText(cmbWorkflows.getItem(0));
				}
			}else
			{
				cmbWorkflows.setText(cmbWorkflows.getItem(0));
			}
    	}
	}
	
	/**
	 * Lays out the five run buttons left to right as start, resume, step, pause, stop, each 4
	 * pixels after the previous and 1 pixel from the top. Only start is enabled at first; the
	 * listeners enable the others as a run proceeds.
	 */
	private void createOptionBar()
    {
		Composite comp = new Composite(this,SWT.NONE);
		comp.setLayout(new FormLayout());
		
		executeButton = new Button(comp,SWT.NONE);
		executeButton.setText(LocalizedText.getLocalizedString("START"));
		executeButton.setImage(ImageManager.imgNavigationPlay16);
		
		resumeButton= new Button(comp,SWT.NONE);
		resumeButton.setText(LocalizedText.getLocalizedString("LBL_RESUME"));
		resumeButton.setImage(ImageManager.imgNavigationPlay16);
		resumeButton.setEnabled(false);
		
		pauseButton = new Button(comp,SWT.NONE);
		pauseButton.setText(LocalizedText.getLocalizedString("PAUSE"));
		pauseButton.setImage(ImageManager.imgNavigationPause16);
		pauseButton.setEnabled(false);
		
		stopButton = new Button(comp,SWT.NONE);
		stopButton.setText(LocalizedText.getLocalizedString("STOP"));
		stopButton.setImage(ImageManager.imgNavigationStop16);
		stopButton.setEnabled(false);
		
		stepButton = new Button(comp,SWT.NONE);
		stepButton.setText(LocalizedText.getLocalizedString("STEP"));
		stepButton.setImage(ImageManager.imgNavigationStep16);
		stepButton.setEnabled(false);
		
		// Listeners are added after all five buttons exist, since each handler changes the others.
		addButtonListner();
		
		FormData data = new FormData();
		data.top = new FormAttachment(0,1);
		data.left = new FormAttachment(0,4);
		executeButton.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0,1);
		data.left = new FormAttachment(executeButton,4);
		resumeButton.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0,1);
		data.left = new FormAttachment(resumeButton,4);
		stepButton.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0,1);
		data.left = new FormAttachment(stepButton,4);
		pauseButton.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0,1);
		data.left = new FormAttachment(pauseButton,4);
		stopButton.setLayoutData(data);
		
		Utils.changeStyles(comp);
    }

	
	 /**
	  * Wires the five buttons: resume and step clear the pause flag so a thread waiting in
	  * consumeEvent continues, pause sets it, and stop also marks the session stopped. Their
	  * syncExec calls run at once, as the handlers are already on the UI thread.
	  */
	 public void addButtonListner()
	 {
		executeButton.addListener(SWT.Selection, new Listener()
		 {
		  	public void handleEvent(Event event) 
		  	{
		  		 startWorkflowExecution();
		  	}
		}
		);
		
		resumeButton.addListener(SWT.Selection, new Listener()
		{
		    public void handleEvent(Event event) 
		    {
		    	try
		    	{
		    		// Resume sets the action back to RUN and clears both flags, which lets the
		    		// polling loop in consumeEvent exit and keeps a step from pausing again.
		    		TestingController.testingSession.setAction(TestingSession.RUN);
			    	setPaused(false);
			    	setStepForward(false);
			    	Display display=(Display)Session.getAttribute("DISPLAY");
					display.syncExec(new Runnable(){
						public void run(){
							if (! resumeButton.isDisposed()) 
								resumeButton.setEnabled(false);
							stepButton.setEnabled(false);
							stopButton.setEnabled(true);
							pauseButton.setEnabled(true);
						}
					});		
		    	}catch(Throwable t)
		    	{
		    		new ExceptionScreen(t);
		    	}
		    }
		});
		
		pauseButton.addListener(SWT.Selection, new Listener()
		{
		    public void handleEvent(Event event) 
		    {
		    	setPauseSelection();
		    }
		});
		
		stopButton.addListener(SWT.Selection, new Listener()
		{
		    public void handleEvent(Event event) 
		    {
		    	 stopWorkflowExecution();
		    }
		});
		
		stepButton.addListener(SWT.Selection, new Listener()
		{
		    public void handleEvent(Event event) 
		    {
		    	try
		    	{
		    		// stepForwarded is set before the pause is cleared, so when the waiting event
		    		// continues, its POST_EXECUTION pass sees the step and pauses again before the
		    		// next item.
		    		setStepForward(true);
			    	setPaused(false);
			    	Display display=(Display)Session.getAttribute("DISPLAY");
					display.syncExec(new Runnable(){
						public void run(){
							// Compares the selected row with the last child of the first root row.
							// The tree needs a root with children and a selection, or getItem or
							// items[0] throws. Example: a root with 4 children and the fourth
							// selected gives isLastItem true, so the run continues to the end
							// without another pause.
							int count = wfTree.getItem(0).getItemCount();
							TreeItem[] items = wfTree.getSelection(); 
							if(items[0] == wfTree.getItem(0).getItem(count-1))
							{
								isLastItem = true;
							}else
							{
								isLastItem = false;
							}
							
							if (! stepButton.isDisposed()) 
								stepButton.setEnabled(false);
							resumeButton.setEnabled(false);
							stopButton.setEnabled(true);
							pauseButton.setEnabled(false);
						}
					});	
					// RUN is set only after the buttons have changed.
					TestingController.testingSession.setAction(TestingSession.RUN);
		    	}catch(Throwable t)
		    	{
		    		new ExceptionScreen(t);
		    	}
		    }
		});
	 }
	 
	 /**
	  * Runs the selected workflow on a new thread named TEST_WORKFLOW so the UI thread stays free
	  * for pause, step and stop. The thread switches the buttons to running, reuses or creates the
	  * testing session, calls testSelectedWorkflow, and when that returns puts the buttons back to
	  * the idle state.
	  */
	 void startWorkflowExecution()
	 {
		try
		{
			 // Both flags are reset before the thread starts, so a pause or step left from an
			 // earlier run does not hold the new one.
			 paused = false;	//Don't honor paused.	 
			 stepForwarded = false;
			 Thread t = new Thread("TEST_WORKFLOW")
			 {
				 public void run()
				 {
					 Display display=(Display)Session.getAttribute("DISPLAY");
					 display.syncExec(()->{
							if (! executeButton.isDisposed()) 
								executeButton.setEnabled(false);
							stopButton.setEnabled(true);
							pauseButton.setEnabled(true);
					 });
					 // A session left from an earlier run is reused; stopWorkflowExecution sets it
					 // to null, so after a stop a new one is made.
					 if(TestingController.testingSession == null)
					 {
					 	TestingController.testingSession = new TestingSession(false);
					 }
					 TestingController.testingSession.setAction(TestingSession.RUN);
					 TestingController.testSelectedWorkflow();
					 // Reached only if testSelectedWorkflow returns without throwing; widget
					 // errors during the reset are only printed.
					 display.syncExec(()->{
						 try
						 {
							if (! executeButton.isDisposed())
							{
								executeButton.setEnabled(true);
								executeButton.setText(LocalizedText.getLocalizedString("START"));
							}
							
							resumeButton.setEnabled(false);
							stepButton.setEnabled(false);
							stopButton.setEnabled(false);
							pauseButton.setEnabled(false);
						 }catch(Throwable tt)
						 {
							tt.printStackTrace(); 
						 }
					 });
				 }
			 };
			 t.start();
		}catch(Throwable t)
		{
			new ExceptionScreen(t);
		}
	 }
	 
	 /**
	  * Stops a run: clears pause and step so a thread blocked in consumeEvent continues, sets STOP
	  * on the session and on the current item's workflow session, asks ActiveThreads to stop its
	  * transaction, resets the buttons and drops the session. Without a session it does nothing.
	  */
	 void stopWorkflowExecution()
	 {
		String transId = null;
		String user= null;
		try
		{
			if(TestingController.testingSession == null)
			{
				return;
			}
			user = ClientController.getLastLoginUserName();
			setPaused(false);	//Don't honor paused.	 
			setStepForward(false);
			TestingController.testingSession.setAction(TestingSession.STOP);
			// A NullPointerException anywhere in this chain, such as no current item yet, ends the
			// method through the catch below, leaving the buttons and testingSession unchanged.
			TestingController.testingSession.getCurrentWFItem().getWfSession().setStopWorkflow(true);
			transId = TestingController.testingSession.getCurrentWFItem().getWfSession().getTransaction().getTransactionId();
			// Errors from ActiveThreads.stop are ignored so the buttons still reset.
			try{
				ActiveThreads.stop(transId,user);
			}catch(Throwable e1){}
		}catch(NullPointerException e1)
		{
			return;
		}
	
		Display display=(Display)Session.getAttribute("DISPLAY");
		display.syncExec(new Runnable(){
			public void run(){
				try
				{
					executeButton.setEnabled(true);
					resumeButton.setEnabled(false);
					stepButton.setEnabled(false);
					stopButton.setEnabled(false);
					pauseButton.setEnabled(false);
				}catch (Throwable tt) 
				 {
					 tt.printStackTrace(); 
				 }
			}
		});	
		
		// Cleared last, so RefreshCurrentWfItemProperties, which checks for a session, changes no
		// further selection for this run.
		TestingController.testingSession = null;
	 }
	 
	 /**
	  * Switches the buttons to the paused state first, then sets PAUSE and the pause flag only
	  * when a session exists; the next testing event then blocks in consumeEvent until resume,
	  * step or stop clears the flag.
	  */
	 public void setPauseSelection()
	 {
		Display display=(Display)Session.getAttribute("DISPLAY");
		display.syncExec(new Runnable(){
			public void run(){
				try
				{
					if (! pauseButton.isDisposed()) 
						pauseButton.setEnabled(false);
					resumeButton.setEnabled(true);
					stopButton.setEnabled(true);
					stepButton.setEnabled(true);
				}catch (Throwable tt) 
				 {
					 tt.printStackTrace(); 
				 }
			}
		});	
		if(TestingController.testingSession != null)
		{
			TestingController.testingSession.setAction(TestingSession.PAUSE);
			setPaused(true);
		}
	 }
	 
	 /**
	  * Synchronized on this instance while the field is static; outside startWorkflowExecution,
	  * which writes both fields directly, all access goes through these four accessors.
	  */
	 private synchronized void setPaused(boolean tf)
	 {
		 paused = tf;
	 }
	 
	 private synchronized boolean isPaused()
	 {
		 return paused;
	 }
	 
	 private synchronized boolean isStepForward()
	 {
		 return stepForwarded;
	 }
	 
	 private synchronized void setStepForward(boolean sf)
	 {
		 stepForwarded = sf;
	 }
	 
	 /**
	  * Top area split 40 to 60 between the selection and property tabs on the left and the
	  * workflow tree and help tabs on the right.
	  */
	 private void createTopMainViewForm()
     {
    	SashForm topSash = new SashForm(this,SWT.HORIZONTAL);
    	topSash.setLayout(new FillLayout());
    	
    	//Create Left View Form.
    	createtopLeftViewForm(topSash);
    	
    	//Create Right View Form.
    	createtopRightViewFrom(topSash);
    	
    	topSash.setWeights(new int[] { 40, 60 });
     }
	
	/**
	 * Left tabs in order workflow selection, item properties, session data; each create call needs
	 * its TabItem to exist first because it sets that item's control.
	 */
	private void createtopLeftViewForm(SashForm leftSash)
	{
		//Create Top Main View Form.
		leftMainViewForm = new ViewForm(leftSash, SWT.NONE);
		
		//Composite for toLeft viewForm.
		leftComposite = new Composite(leftMainViewForm, SWT.NONE);
		leftComposite.setLayout(new FormLayout());
	
		propertyTabs = new TabFolder(leftComposite, SWT.NONE);
		
		//Workflow select tab item.
		workFlowSelectTab = new TabItem(propertyTabs, SWT.NONE);
		workFlowSelectTab.setText(LocalizedText.getLocalizedString("WORKFLOW_"));
		workFlowSelectTab.setImage(ImageManager.imgWorkflow16);
		createLeftWorkFlowTabProperties();
		
		//Item properties tab item.
		itemTab = new TabItem(propertyTabs,SWT.NONE);
		itemTab.setText(LocalizedText.getLocalizedString("LBL_ITEM_PROP"));
		itemTab.setImage(ImageManager.imgEditRule16);
		createItemTabProperties();
		
		//Session Data Tab.
		sessionTab = new TabItem(propertyTabs,SWT.NONE);
		sessionTab.setText(LocalizedText.getLocalizedString("SESSION_DATA"));
		sessionTab.setImage(ImageManager.imgGlobalSubstitution16);
		createSessionTabProperties();
		
		FormData data = new FormData();
		data.left = new FormAttachment(0,10);
		data.top = new FormAttachment(0,0);
		data.bottom = new FormAttachment(100,0);
		data.right = new FormAttachment(100,0);
		propertyTabs.setLayoutData(data);
		
		// Index 0 opens the workflow selection tab.
		propertyTabs.setSelection(0);
		leftMainViewForm.setContent(leftComposite);
		
		Utils.changeStyles(leftComposite);  
	}
	
    /////////////////////////////
    // Create Work Flow Tab.  //
    ////////////////////////////
	  
	private void createLeftWorkFlowTabProperties()
	{
		// Scrolling container with a 200 by 200 minimum for the selection form.
		workflowScroller = new ScrolledComposite(propertyTabs,SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		Composite propComposite = new Composite(workflowScroller,SWT.NONE);
		propComposite.setLayout(new FormLayout());
		propComposite.setBackground(Session.getWhite());
		
		workflowScroller.setContent(propComposite);	
		workflowScroller.setExpandHorizontal(true);
		workflowScroller.setExpandVertical(true);
		workflowScroller.setMinWidth(200);
		workflowScroller.setMinHeight(200);
		workflowScroller.getVerticalBar().setPageIncrement(200);
		
		Label lblWorkflow = new Label(propComposite,SWT.NONE);
		lblWorkflow.setBackground(Session.getWhite());
		// A null product type picks the test label text, otherwise the run text;
		// createHelpTabProperties uses the same test to pick its page.
		if(ClientController.getProductType() == null)
		{
			lblWorkflow.setText(LocalizedText.getLocalizedString("LBL_SELECT_WF_TO_TEST"));
		}else
		{
			lblWorkflow.setText(LocalizedText.getLocalizedString("LBL_SELECT_WF_TO_RUN"));
		}
		
		Label lblWfGroup = new Label(propComposite,SWT.NONE);
		lblWfGroup.setBackground(Session.getWhite());
		lblWfGroup.setText(LocalizedText.getLocalizedString("LBL_WF_GROUP"));
		cmbWorkflowGroups = new Combo(propComposite,SWT.READ_ONLY | SWT.BORDER);
		cmbWorkflowGroups.setItems(Utils.getWorkflowGroupNamesForCombo());
		// Changing the group first stops any running test, then passes the new group name to
		// TestingController; errors open an ExceptionScreen.
		cmbWorkflowGroups.addListener(SWT.Selection, new Listener()
		{
		    public void handleEvent(Event event) 
		    {
		    	try
		    	{
		    		stopWorkflowExecution();
		    		TestingController.setWorkflowGroupSelection(cmbWorkflowGroups.getText());
		    	}catch(Throwable t)
		    	{
		    		new ExceptionScreen(t);
		    	}
		    }
		});
		
		Label lblWf = new Label(propComposite,SWT.NONE);
		lblWf.setBackground(Session.getWhite());
		lblWf.setText(LocalizedText.getLocalizedString("LBL_WF"));
		cmbWorkflows = new Combo(propComposite,SWT.READ_ONLY | SWT.BORDER);
		// Holds only the empty placeholder until a group is chosen; the workflow listener below
		// also stops any run before passing on the choice.
		cmbWorkflows.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
		cmbWorkflows.addListener(SWT.Selection, new Listener()
		{
		    public void handleEvent(Event event) 
		    {
		    	try
		    	{
		    		stopWorkflowExecution();
		    		TestingController.setWorkflowSelection(cmbWorkflows.getText());
		    	}catch(Throwable t)
		    	{
		    		new ExceptionScreen(t);
		    	}
		    }
		});
		
		
  		FormData data = new FormData();
  		data.top = new FormAttachment(0, 10);
  		data.left = new FormAttachment(0, 10);
  		lblWorkflow.setLayoutData(data);
  		
  		data = new FormData();
  		data.top = new FormAttachment(lblWorkflow, 8);
  		data.left = new FormAttachment(0, 10);
  		lblWfGroup.setLayoutData(data);
  		
  		data = new FormData();
  		data.top = new FormAttachment(lblWorkflow, 8);
  		// Combos start 130 pixels from the left and stretch to 10 pixels from the right edge,
  		// beside labels at 10 pixels.
  		data.left = new FormAttachment(0, 130);
  		data.right = new FormAttachment(100,-10);
  		cmbWorkflowGroups.setLayoutData(data);
  		
  		data = new FormData();
  		data.top = new FormAttachment(lblWfGroup, 8);
  		data.left = new FormAttachment(0, 10);
  		lblWf.setLayoutData(data);

  		data = new FormData();
  		data.top = new FormAttachment(lblWfGroup, 8);
  		data.left = new FormAttachment(0, 130);
  		data.right = new FormAttachment(100,-10);
  		cmbWorkflows.setLayoutData(data);
  		
  		
		//Set the workflow tabItem Control.
		workFlowSelectTab.setControl(workflowScroller);
		
		propComposite.layout();
		Utils.changeStyles(propComposite);
	}
	
	
	 /////////////////////////////
    // Create Item Tab.  //
    ////////////////////////////
	
	private void createItemTabProperties()
	{
		// Two-column property and value table, created hidden.
		itemPropertiesTable = new Table(propertyTabs, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
        itemPropertiesTable.setLinesVisible(true);
        itemPropertiesTable.setHeaderVisible(true);
        itemPropertiesTable.setVisible(false);
        
        TableColumn propetyColumn = new TableColumn(itemPropertiesTable, SWT.NONE);
        propetyColumn.setText(LocalizedText.getLocalizedString("COL_PROP"));
        propetyColumn.setWidth(190);
        
        TableColumn valueColumn = new TableColumn(itemPropertiesTable, SWT.NONE);
        valueColumn.setText(LocalizedText.getLocalizedString("COL_VAL"));
        valueColumn.setWidth(190);
		
        
  		FormData data = new FormData();
  		
  		data = new FormData();
  		data.top = new FormAttachment(0, 10);
  		data.left = new FormAttachment(0, 10);
  		data.right = new FormAttachment(100,-10);
  		data.height = 400;
  		itemPropertiesTable.setLayoutData(data);
  		
  		
		itemTab.setControl(itemPropertiesTable);
	}
	
	 /////////////////////////////////
    // Create Session Data Tab.    //
    ////////////////////////////////
	
	private void createSessionTabProperties()
	{
		sessionDataTable = new Table(propertyTabs, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
		sessionDataTable.setLinesVisible(true);
		sessionDataTable.setHeaderVisible(true);
		sessionDataTable.setVisible(false);
        
		TableColumn propetyColumn = new TableColumn(sessionDataTable, SWT.NONE);
		propetyColumn.setText(LocalizedText.getLocalizedString("COL_PROP"));
		propetyColumn.setWidth(190);
        
		TableColumn valueColumn = new TableColumn(sessionDataTable, SWT.NONE);
		valueColumn.setText(LocalizedText.getLocalizedString("COL_VAL"));
		valueColumn.setWidth(190);
		
  		FormData data = new FormData();
  		
  		data = new FormData();
  		data.top = new FormAttachment(0, 10);
  		data.left = new FormAttachment(0, 10);
  		data.right = new FormAttachment(100,-10);
  		data.height = 400;
  		sessionDataTable.setLayoutData(data);
  		
  		
		sessionTab.setControl(sessionDataTable);
	}
	
	private void createtopRightViewFrom(SashForm topSash)
	{
		 //Test Tab Section.
        testTypeTabs = new TabFolder(topSash,SWT.NONE);
        testTypeTabs.setLayout(new FillLayout());
    	
        //TestWorkFlow Tab.
    	testWorkFlowTab = new TabItem(testTypeTabs,SWT.NONE);
    	testWorkFlowTab.setText(LocalizedText.getLocalizedString("STAT_WORKFLOW"));
    	testWorkFlowTab.setImage(ImageManager.imgWorkflow16);
    	createWorkFlowTabProperties();
    	
    	//Testing Help Tab.
    	helpTab = new TabItem(testTypeTabs,SWT.NONE);
    	helpTab.setText(LocalizedText.getLocalizedString("HELP"));
    	helpTab.setImage(ImageManager.imgHelp16);
    	createHelpTabProperties();
    	
    	testTypeTabs.setSelection(0);
	}
	
 
    /////////////////////////////////
    // Create WorkFlow Tab.        //
    ////////////////////////////////
  

  	private void createWorkFlowTabProperties()
  	{
  		// SWT.CHECK gives each row a checkbox that serves as that item's breakpoint flag. Each row
  		// carries its WorkflowItem under the WF_ITEM data key, which all lookups in this class
  		// depend on.
  		wfTree = new Tree(testTypeTabs, SWT.CHECK);
  		wfTree.setHeaderVisible(true);
  		//Remove Vertical Bar
  		wfTree.getVerticalBar().setEnabled(false);
  		treeItemColumn = new TreeColumn(wfTree, SWT.NONE);
  		treeItemColumn.setText(LocalizedText.getLocalizedString("LBL_BREAK")+"        "+LocalizedText.getLocalizedString("LBL_WORKFLOW_ITEM"));
  		treeItemColumn.setWidth(300);
  		
  		statusColumn = new TreeColumn(wfTree, SWT.NONE);
  		statusColumn.setText(LocalizedText.getLocalizedString("LBL_STATUS"));
  		statusColumn.setWidth(200);
  		
  		// Plain row selection goes to TestingController.setWorkflowTreeSelection; errors open an
  		// ExceptionScreen.
  		wfTree.addSelectionListener(new SelectionAdapter()
  		{
  			public void widgetSelected(SelectionEvent event)
  			{
  				try
  				{
  					//Breakpoint check changes are handled by the selection listener below.
	  				if(event.detail != SWT.CHECK)
	  				{
	  					TestingController.setWorkflowTreeSelection();
	  				}
  				}catch (Throwable t) 
  				{
					new ExceptionScreen(t);
				}
  				
  			}
  		});
  		
  		wfTree.addListener(SWT.Selection, new Listener() 
  		{
  			public void handleEvent(Event event)
  			{
  				if(event.detail == SWT.CHECK)
  				{
  					TreeItem item = (TreeItem) event.item;
  					boolean checked = item.getChecked();
  					// The cast needs WF_ITEM to hold a WorkflowItem, and a row without one throws
  					// NullPointerException on the next call. consumeEvent reads the flag back
  					// through hasBreakPoint.
  					WorkflowItem wFItem = (WorkflowItem) item.getData("WF_ITEM");
  					if(checked)
  					{
  						wFItem.setBreakPoint(true);
  					}else
  					{
  						wFItem.setBreakPoint(false);
  					}
  				}
  			}
  		});
  		
  		// Double-click switches the left panel to the item properties tab.
  		wfTree.addMouseListener(new MouseAdapter() 
    	{
    	     public void mouseDoubleClick(MouseEvent event)
    	     {
    	    	propertyTabs.setSelection(itemTab);
    	     }
    	});
  		
  		testWorkFlowTab.setControl(wfTree);
  	}
 
  	  /////////////////////////////////
      // Create Help Tab.            //
      ////////////////////////////////
  	
  	private void createHelpTabProperties()
  	{
  		// The help path is relative to the working directory, ./../docs/ followed by RESOURCE_PATH
  		// and /Workbench/screens/testing/, using runworkflow.html instead of testworkflow.html
  		// when a product type is set.
  		File file = new File(".");
	    String url = file.getAbsolutePath()+ "/../docs/"+Session.getAttribute("RESOURCE_PATH")+"/Workbench/screens/testing/testworkflow.html";
	    if(ClientController.getProductType() != null)
	    {
	    	url = file.getAbsolutePath()+ "/../docs/"+Session.getAttribute("RESOURCE_PATH")+"/Workbench/screens/testing/runworkflow.html";
	    }
	    
	   
		helpBrowser= Session.createHelpScreen(testTypeTabs,url);
		helpTab.setControl(helpBrowser);

  	}

	/**
	 * Bottom status area with four tabs: workflow statuses and translation, processing and
	 * validation errors. Switching tabs asks TestingController to show the messages.
	 */
	private void createBottomViewForm()
    {
		SashForm bottomSash = new SashForm(this,SWT.VERTICAL);
		bottomViewForm = new ViewForm(bottomSash, SWT.BORDER);
		
		////MessageSection Composite.
		bottomComposite= new Composite(bottomViewForm,SWT.NONE);
		
		bottomComposite.setLayout(new FormLayout());
		
		//Create Status Panel carrying different Tabs.
		dynamicTabs = new TabFolder(bottomComposite,SWT.NONE);
		
		//Workflow status tab item.
		statusesTab = new TabItem(dynamicTabs, SWT.NONE);
		statusesTab.setText(LocalizedText.getLocalizedString("WORKFLOW_"));
		statusesTab.setImage(ImageManager.imgWorkflow16);
		
		//Translation Errors
		translationErrTab = new TabItem(dynamicTabs, SWT.NONE);
		translationErrTab.setText(LocalizedText.getLocalizedString("TRANSL_ERRS"));
		translationErrTab.setImage(ImageManager.imgStatusFlagBlue16);
		
		//Processing Errors
		processingErrTab = new TabItem(dynamicTabs, SWT.NONE);
		processingErrTab.setText(LocalizedText.getLocalizedString("PROCESSING_ERR"));
		processingErrTab.setImage(ImageManager.imgStatusFlagRed16);
		
		//Validation Errors
		validationErrTab = new TabItem(dynamicTabs, SWT.NONE);
		validationErrTab.setText(LocalizedText.getLocalizedString("VALIDATION_ERRORS"));
		validationErrTab.setImage(ImageManager.imgStatusFlagYellow16);

		dynamicTabs.addListener(SWT.Selection, new Listener()
		{
		    public void handleEvent(Event event) 
		    {
		    	try
		    	{
		    		TestingController.showStatusMessages();
		    	}catch(Throwable t)
		    	{
		    		new ExceptionScreen(t);
		    	}
		    }
		});
		
		FormData data = new FormData();
		data.left = new FormAttachment(0,0);
		data.top = new FormAttachment(0,0);
		data.bottom = new FormAttachment(100,0);
		data.right = new FormAttachment(100,0);
		dynamicTabs.setLayoutData(data);
		
		bottomViewForm.setContent(bottomComposite);
		// Creates MAX_BROWSERS Browser widgets up front, 20 unless the field was changed before
		// this runs, all parented to dynamicTabs and kept in browserCache.
		for(int i=0;i<MAX_BROWSERS;i++){
			Browser b = new Browser(dynamicTabs, SWT.NONE);
			browserCache.add(b);
		}
    }

	 public void applyChanges()
	 {
		 TestingController.applyChanges();
	 }
	
	 public boolean isValid()
	 {
		 return true;
	 }

	 /**
	  * Depth-first search of treeItem's descendants, not treeItem itself, for the first row whose
	  * WF_ITEM matches through compareWorkflowItems; returns null when none does. treeItem must
	  * not be null, because getItems is called before the null test. The two methods below do the
	  * same for loop and send-data items.
	  */
	 public TreeItem getCallWorkflowItemRecursive(CallWorkflow workflowItem, TreeItem treeItem)
		{
			TreeItem[] treeItems = treeItem.getItems();
			TreeItem foundTreeItem = null;
			WorkflowItem wFItem;
			if(workflowItem != null && treeItem != null)
			{
				for(int counter = 0; counter < treeItems.length; counter++) 
				{
				  	wFItem = (WorkflowItem) treeItems[counter].getData("WF_ITEM");
					if(compareWorkflowItems(workflowItem,wFItem))
					{
					  	foundTreeItem = treeItems[counter];
					  	break;
					}else
				   	{
						foundTreeItem = getCallWorkflowItemRecursive(workflowItem,treeItems[counter]);
						if(foundTreeItem != null)
						{
							break;
						}
				   	}
				}
				
				return foundTreeItem;
			}else
			{
				return null;
			}
		}
	 
	 public TreeItem getLoopWorkflowItemRecursive(WorkflowItem workflowItem, TreeItem treeItem)
		{
			TreeItem[] treeItems = treeItem.getItems();
			TreeItem foundTreeItem = null;
			WorkflowItem wFItem;
			if(workflowItem != null && treeItem != null)
			{
				for(int counter = 0; counter < treeItems.length; counter++) 
				{
				  	wFItem = (WorkflowItem) treeItems[counter].getData("WF_ITEM");
					if(compareWorkflowItems(workflowItem,wFItem))
					{
					  	foundTreeItem = treeItems[counter];
					  	break;
					}else
				   	{
						foundTreeItem = getLoopWorkflowItemRecursive(workflowItem,treeItems[counter]);
						if(foundTreeItem != null)
						{
							break;
						}
				   	}
				}
				
				return foundTreeItem;
			}else
			{
				return null;
			}
		}
	 
	 public TreeItem getSendDataItemRecursive(SendData workflowItem, TreeItem treeItem)
		{
			TreeItem[] treeItems = treeItem.getItems();
			TreeItem foundTreeItem = null;
			WorkflowItem wFItem;
			if(workflowItem != null && treeItem != null)
			{
				for(int counter = 0; counter < treeItems.length; counter++) 
				{
				  	wFItem = (WorkflowItem) treeItems[counter].getData("WF_ITEM");
					if(compareWorkflowItems(workflowItem,wFItem))
					{
					  	foundTreeItem = treeItems[counter];
					  	break;
					}else
				   	{
						foundTreeItem = getSendDataItemRecursive(workflowItem,treeItems[counter]);
						if(foundTreeItem != null)
						{
							break;
						}
				   	}
				}
				
				return foundTreeItem;
			}else
			{
				return null;
			}
		}
	 
	 /**
	  * Handles each subscribed event on the calling thread. Testing events update the tree and
	  * item status through syncExec and may block that thread while paused; any other event only
	  * sets status bar panel 1 from the event detail.
	  */
	 public void consumeEvent(BridgeGateEvent we) 
	 {
		if(we instanceof TestingEvent)
		{
			TestingEvent tEvent = (TestingEvent)we;
			try
			{
				//Check if tree is already disposed.
				if(wfTree == null || wfTree.isDisposed())
				{
					return;
				}else if(resumeButton.isDisposed())
				{
					return;
				}else if(pauseButton.isDisposed())
				{
					return;
				}else if(stepButton.isDisposed())
				{
					return;
				}else if(stopButton.isDisposed())
				{
					return;
				}
				
				// If the tree or any of resume, pause, step or stop is disposed the event is
				// dropped, and the finally block still marks it processed.
				Display display=(Display)Session.getAttribute("DISPLAY");
				
				// Local to this event; they decide the button updates after the wait below.
				boolean wasPaused = false;
				boolean wasStepForwaded = false;
				
				//Pause on a breakpoint before execution unless stepping forward.
				if (tEvent.getTestingSession()!=null && tEvent.getTestingSession().getCurrentWFItem()!=null &&
					  tEvent.getTestingSession().getCurrentWFItem().hasBreakPoint() 				&& 
					  tEvent.getType() == TestingEvent.PRE_EXECUTION 	&&
					  tEvent.getTestingSession().getAction() != TestingSession.STOP && !isStepForward())
				{
					// Example: PRE_EXECUTION for a row whose box is ticked, during RUN with no
					// step pending, sets the pause; with a step pending the breakpoint is passed
					// over and the step logic pauses instead.
					setPaused(true);
				}
				//Update buttons first if paused.
				if(isPaused() && tEvent.getTestingSession().getAction() != TestingSession.STOP)
				{
					// Shows resume and step enabled while the item waits.
					display.syncExec(new Runnable(){
					public void run(){
						resumeButton.setEnabled(true);
						pauseButton.setEnabled(false);
						stepButton.setEnabled(true);
						}
					});
				}
				// A null current item skips all handling below, and only the finally step runs.
				WorkflowItem workFlowItem = (WorkflowItem)tEvent.getTestingSession().getCurrentWFItem();
				
				//Note current processing item status. 
				String currStatus = (workFlowItem != null) ? workFlowItem.getStatus() : IWorkflowStatus.STATUS_NOT_EXECUTED;
				
				// The status noted above is put back after the wait, so the PROCESSING, PAUSED and
				// BREAKPOINT values set below are temporary.
				if(workFlowItem!=null)
				{
					// A non-loop item directly inside a loop: find the loop's row anywhere in the
					// tree, then tag its matching child row with the live item under
					// LOOPITEM_CHILD.
					if( !(workFlowItem instanceof LoopItem) 											&&
							workFlowItem.getParentItem() != null 								&&
						  (workFlowItem.getParentItem() instanceof LoopItem)	
					  )
					{
							
							display.syncExec(new Runnable(){
								public void run(){
						    		try
						    		{
							    		TreeItem foundTreeItem = null;
							    		if(wfTree!=null)
							    		{
								    		//Loop items may share the same resource, therefore get all Tree Items and find the wanted one.
								    		List allItems = new ArrayList();
								    		TestingController.getAllItems(wfTree,allItems);
								    		
								    		for(Iterator iter = allItems.iterator();iter.hasNext();)
								    		{
								    			TreeItem treeItem = (TreeItem)iter.next();
								    			WorkflowItem wFItem = (WorkflowItem) treeItem.getData("WF_ITEM");
							    				if(compareWorkflowItems((WorkflowItem)workFlowItem.getParentItem(),wFItem))
							    				{
							    				  	foundTreeItem = treeItem;
							    				  	break;
							    				}
								    		}
								    		if(foundTreeItem != null && foundTreeItem.getItems() != null)
								    		{
								    		
								    			TreeItem[] childItems = foundTreeItem.getItems();
								    			
								    			for(TreeItem treeItem :foundTreeItem.getItems() ){
								    				WorkflowItem wFItem = (WorkflowItem) treeItem.getData("WF_ITEM");
								    				if(compareWorkflowItems(workFlowItem,wFItem))
								    				{
								    					treeItem.setData("LOOPITEM_CHILD",workFlowItem);
								    					break;
								    				}
								    			}
								    		}
							    		}
						    		}catch(Exception ex)
						    		{
						    			ex.printStackTrace();
						    		}
								}});
					}
					else if ((workFlowItem instanceof LoopItem ))
					{
							// The loop item is stored in fields before syncExec; the runnable
							// reads lastLoopItem back.
							LoopItem li	=	(LoopItem)workFlowItem;
							lastItem = li;
							lastLoopItem = li;
							display.syncExec(new Runnable(){
								public void run(){
									
									LoopItem workFlowItem	=	(LoopItem)lastLoopItem;
									
						    		TreeItem foundTreeItem = null;
						    		TreeItem[] treeItems = wfTree.getItems();
						    		WorkflowItem wFItem;
						    		// NEW_LOOP: locate the row of the loop's parent below any root
						    		// and let populateMissingLoopItemTree add the loop's rows; the
						    		// runnable then returns without the child fill below.
						    		if (tEvent.getDetail() != null && tEvent.getDetail().equals("NEW_LOOP"))
						    		{
						    			TreeItem loopTreeItem = null;
						    			for(int counter = 0; counter < treeItems.length; counter++) 
						    			{
						    				wFItem = (WorkflowItem) treeItems[counter].getData("WF_ITEM");
						    				loopTreeItem = getLoopWorkflowItemRecursive((WorkflowItem)workFlowItem.getParentItem(), treeItems[counter]);
						    				if(loopTreeItem != null)
						    				{
						    					break;
						    				}
						    			}
						    			
						    			if(loopTreeItem != null)
						    			{
							    			TestingController.populateMissingLoopItemTree(loopTreeItem, workFlowItem);
						    			}
						    			
						    			return;
						    		}
						    		
						    		foundTreeItem = null;
						    		// Only root-level rows are compared here, with no descent into
						    		// children.
						    		for(int counter = 0; counter < treeItems.length; counter++) 
						    		{
						    			wFItem = (WorkflowItem) treeItems[counter].getData("WF_ITEM");
						    			if(wFItem instanceof LoopItem && compareWorkflowItems(workFlowItem,wFItem))
						    			{
						    			  	foundTreeItem = treeItems[counter];
						    			  	break;
						    			}else
						    		   	{
						    				if(foundTreeItem != null)
						    				{
						    					break;
						    				}
						    		   	}
						    		}
						    		
						    		// Children are filled once: only when the row has none and the
						    		// loop lists items. Example: a root loop row with 0 children
						    		// and 3 loop items gets those 3 added; on the next event it
						    		// has rows and is left alone.
						    		if(foundTreeItem != null && workFlowItem.getLoopItemList().size() > 0)
						    		{
						    			int cwfsize = workFlowItem.getLoopItemList().size();
						    			
						    			if(foundTreeItem != null && foundTreeItem.getItemCount() == 0 && cwfsize > 0)
						    			{
						    				TestingController.populateWorkflowTreeRecursive(foundTreeItem, workFlowItem.getLoopItemList(),new HashMap());
							    		}
						    		}
								}});
					}else if ((workFlowItem instanceof CallWorkflow ))
					{
						// Same hand-off as for loops: the field is set here and read inside the
						// runnable.
						CallWorkflow cf	=	(CallWorkflow)workFlowItem;
						lastItem = cf;
						lastCallWorkflowItem = cf;
						display.syncExec(new Runnable(){
							public void run(){
								
								CallWorkflow cf	=	(CallWorkflow)lastCallWorkflowItem;
								
					    		TreeItem foundTreeItem = null;
					    		TreeItem[] treeItems = wfTree.getItems();
					    		WorkflowItem wFItem;
					    		// Checks each root, then its descendants, for a CallWorkflow
					    		// match; the first hit ends the search.
					    		for(int counter = 0; counter < treeItems.length; counter++) 
					    		{
					    			wFItem = (WorkflowItem) treeItems[counter].getData("WF_ITEM");
					    			if(wFItem instanceof CallWorkflow && compareWorkflowItems(cf,wFItem))
					    			{
					    			  	foundTreeItem = treeItems[counter];
					    			  	break;
					    			}else
					    		   	{
					    				foundTreeItem = getCallWorkflowItemRecursive(cf,treeItems[counter]);
					    				if(foundTreeItem != null)
					    				{
					    					break;
					    				}
					    		   	}
					    		}
					    		
					    		// Adds the called workflow's items under the row only while the
					    		// row is still empty, so repeated events for the same call do not
					    		// duplicate rows.
					    		Workflow wf = cf.getCalledWf();
					    		
					    		if(foundTreeItem != null && wf != null && wf.getItemList() != null)
					    		{
					    			int cwfsize = wf.getItemList().size();
					    			
					    			if(foundTreeItem != null && foundTreeItem.getItemCount() == 0 && cwfsize > 0)
					    			{
					    				TestingController.populateMissingCallWorkflowTree(foundTreeItem, wf.getItemList(),new HashMap());
					    			}
					    		}
							}});
					}else if(workFlowItem instanceof SendData)
					{

						// A send-data item's list can grow between events; this block appends only
						// rows not yet shown.
						SendData sd	=	(SendData)workFlowItem;
						lastItem = sd;
						lastSendDataItem = sd;
						display.syncExec(new Runnable(){
							public void run(){
								
								SendData sd	=	(SendData)lastSendDataItem;
								
					    		TreeItem foundTreeItem = null;
					    		TreeItem[] treeItems = wfTree.getItems();
					    		WorkflowItem wFItem;
					    		
					    		for(int counter = 0; counter < treeItems.length; counter++) 
					    		{
					    			wFItem = (WorkflowItem) treeItems[counter].getData("WF_ITEM");
					    			if(compareWorkflowItems(sd,wFItem))
					    			{
					    			  	foundTreeItem = treeItems[counter];
					    			  	break;
					    			}else
					    		   	{
					    				foundTreeItem = getSendDataItemRecursive(sd,treeItems[counter]);
					    				if(foundTreeItem != null)
					    				{
					    					break;
					    				}
					    		   	}
					    		}
					    		
					    		// Rows are added only when the item is enabled, has items, and its
					    		// row has fewer children than the display limit.
					    		if(foundTreeItem != null && sd.getItemList() != null && !sd.getItemList().isEmpty() && foundTreeItem.getItemCount() < ClientController.getTestWorkflowMaxDataStreamCallWorkflowsToDisplay() && sd.isEnabled())
					    		{
					    			ArrayList sendDataItemList = sd.getItemList();
					    			int sdCWfsize = sendDataItemList.size();
					    			int foundTreeItemCount = foundTreeItem.getItemCount();
						    		
					    			if(sdCWfsize > 0 && foundTreeItemCount < sdCWfsize)
					    			{
					    				ArrayList tempSendDataItemList = new ArrayList();
					    				// Copies only items not yet shown. Example: a row with 5
					    				// children and an item list of 8 gives indexes 5, 6 and 7;
					    				// the limit is passed on to the populate call.
					    				for(int idx=foundTreeItemCount;idx<sdCWfsize;idx++)
					    				{
					    					tempSendDataItemList.add(sd.getItemList().get(idx));
					    				}
					    				TestingController.populateSendDataWorkflowTreeRecursive(foundTreeItem, tempSendDataItemList,new HashMap(),ClientController.getTestWorkflowMaxDataStreamCallWorkflowsToDisplay());
					    			}
						    		
						    		// The last list entry is cast to CallWorkflow, so a list
						    		// ending in another type throws ClassCastException, which
						    		// syncExec rethrows to the catch at the end of consumeEvent.
						    		CallWorkflow cf = (CallWorkflow)sd.getItemList().get(sdCWfsize-1);
					    			TreeItem foundCWTreeItem = null;
						    		TreeItem[] cwTreeItems = wfTree.getItems();
						    		WorkflowItem cwWFItem;
						    		
						    		for(int counter = 0; counter < cwTreeItems.length; counter++) 
						    		{
						    			cwWFItem = (WorkflowItem) cwTreeItems[counter].getData("WF_ITEM");
						    			if((cwWFItem instanceof CallWorkflow) && compareWorkflowItems(cf,cwWFItem))
						    			{
						    			  	foundCWTreeItem = cwTreeItems[counter];
						    			  	break;
						    			}else
						    		   	{
						    				foundCWTreeItem = getCallWorkflowItemRecursive(cf,cwTreeItems[counter]);
						    				if(foundCWTreeItem != null)
						    				{
						    					break;
						    				}
						    		   	}
						    		}
						    		
						    		if(foundCWTreeItem != null)
						    		{
							    		Workflow wf = cf.getCalledWf();
							    		
							    		if(foundCWTreeItem != null && wf != null && wf.getItemList() != null)
							    		{
							    			int cwfsize = wf.getItemList().size();
								    		if(foundCWTreeItem != null && foundCWTreeItem.getItemCount() == 0 && cwfsize > 0)
								    		{
								    			TestingController.populateMissingCallWorkflowTree(foundCWTreeItem, wf.getItemList(),new HashMap());
								    		}
							    		}
							    		// Expands the called workflow's row and then the send-data
							    		// row so the new rows are visible.
							    		foundCWTreeItem.setExpanded(true);
						    		}
						    		foundTreeItem.setExpanded(true);
					    		}
							}});
					}	
				
					// Paused: the item shows BREAKPOINT when it has one, otherwise PAUSED, and its
					// properties are refreshed before the thread waits.
					if(isPaused()){
						if(workFlowItem.hasBreakPoint()){
							workFlowItem.setStatus(IWorkflowStatus.STATUS_BREAKPOINT);
						}else{
							workFlowItem.setStatus(IWorkflowStatus.STATUS_PAUSED);
						}
						display.syncExec(new RefreshCurrentWfItemProperties(workFlowItem));
						wasPaused = true;
					}else if (tEvent.getType() == TestingEvent.POST_EXECUTION)
					{
						// After execution, properties and then statuses and results are refreshed;
						// wasStepForwaded records that this finish came from a step.
						display.syncExec(new RefreshCurrentWfItemProperties(workFlowItem));
						display.syncExec(new RefreshStatusMessagesAndResult(workFlowItem));
						if(isStepForward())
						{
							wasStepForwaded = true;
						}
					}else if(tEvent.getType() == TestingEvent.PRE_EXECUTION)
					{
						workFlowItem.setStatus(IWorkflowStatus.STATUS_PROCESSING);
						display.syncExec(new RefreshCurrentWfItemProperties(workFlowItem));
					}
					
					// Blocks the delivering thread, polling every 10 ms, until resume, step or
					// stop clears the flag.
					if(isPaused())
					{
						while(isPaused())
						{
							try
							{
								Thread.sleep(10);
							}catch(Exception e)
							{
							}
						}
					}
					
					// After the wait, a STOP set in the meantime marks the item stopped and asks
					// its workflow session to stop; otherwise the status noted before is put back.
					if(tEvent.getTestingSession().getAction() == TestingSession.STOP)
					{
						workFlowItem.setStatus(IWorkflowStatus.STATUS_STOPPED);
						workFlowItem.getWfSession().setStopWorkflow(true);
					}else
					{
						//Restore the status noted before processing.
						workFlowItem.setStatus(currStatus);
					}
					
					// Leaving a pause turns resume off and pause on, and shows the restored
					// status.
					if(wasPaused)
					{
						display.syncExec(new Runnable(){
						public void run(){
							resumeButton.setEnabled(false);
							pauseButton.setEnabled(true);
							}
						});	
						
						display.syncExec(new RefreshCurrentWfItemProperties(workFlowItem));
					}
					
					// Step completion: unless the stepped item was the last root child, the flag
					// is set again inside the UI runnable, so the next event pauses. Example:
					// stepping from item 2 of 4 runs item 2, then pauses before item 3.
					if(wasStepForwaded && tEvent.getType() == TestingEvent.POST_EXECUTION)
					{
						display.syncExec(new Runnable(){
							public void run(){
									if(!isLastItem)
									{
										setPaused(true);
										stepButton.setEnabled(true);
										stopButton.setEnabled(true);
										pauseButton.setEnabled(false);
									}
								}
							});
					}
					
					lastItem = tEvent.getTestingSession().getCurrentWFItem();
				}
			}catch (Throwable tt) 
			{
				 // An error from any step, including one rethrown by syncExec, is printed and
				 // skips the rest, including the pause wait and the status restore.
				 tt.printStackTrace(); 
			 }finally
			 {
				 // Runs in every case, so early returns and errors still mark the event processed.
				 tEvent.getTestingSession().setEventProcessed();
			 }
		}else
		{
			StatusbarManager.setPanel1(we.getDetail());
		}
	}
	
	/**
	 * Selects the row for a given live item and loads its properties, unless the run is stopped or
	 * its session dropped. Matching also needs the row's transaction id to be null or equal,
	 * through compareExistingWorkflowItems.
	 */
	private class RefreshCurrentWfItemProperties implements Runnable
	{
		private WorkflowItem workflowItem;
		public RefreshCurrentWfItemProperties(WorkflowItem workflowItem)
		{
			this.workflowItem = workflowItem;
		}
		public void run()
		{
			if(TestingController.testingSession != null && TestingController.testingSession.getAction() != TestingSession.STOP)
			{
				TreeItem foundTreeItem = null;
				TreeItem[] treeItems = wfTree.getItems();
				WorkflowItem wFItem;
				
				// A root match stops the scan; for other roots the search descends through
				// setWorkflowItemStatusRecursive, whose break ends only its own level, so later
				// roots are still scanned and a later match replaces the selection.
				for(int counter = 0; counter < treeItems.length; counter++) 
				{
					wFItem = (WorkflowItem) treeItems[counter].getData("WF_ITEM");
				  	if(compareExistingWorkflowItems(workflowItem,wFItem))
					{
				  		foundTreeItem = treeItems[counter];
				  		wfTree.setSelection(foundTreeItem);
						TestingController.setSelectionColour();
				  		TestingController.setTreeItemProps(foundTreeItem,workflowItem);
				  		break;
					}else
				   	{
				  		setWorkflowItemStatusRecursive(treeItems[counter]);
				   	}
				}
			}
		}
		
		public void setWorkflowItemStatusRecursive(TreeItem treeItem)
		{
			TreeItem[] treeItems = treeItem.getItems();
			WorkflowItem wFItem;
			for(int counter = 0; counter < treeItems.length; counter++) 
			{
				wFItem = (WorkflowItem) treeItems[counter].getData("WF_ITEM");
			  	if(compareExistingWorkflowItems(workflowItem,wFItem))
				{
			  		wfTree.setSelection(treeItems[counter]);
					TestingController.setSelectionColour();
			  		TestingController.setTreeItemProps(treeItems[counter],workflowItem);
					break;
				}else
			   	{	
					setWorkflowItemStatusRecursive(treeItems[counter]);
			   	}
			}
		}
	}
	
	/**
	 * After an item finishes, reloads statuses and test results for its row and refreshes the
	 * selection view. A root match loads statuses and results; a nested match loads results only.
	 */
	private class RefreshStatusMessagesAndResult implements Runnable
	{
		private WorkflowItem workflowItem;
		public RefreshStatusMessagesAndResult(WorkflowItem workflowItem)
		{
			this.workflowItem = workflowItem;
		}
		public void run()
		{
			//Check if tree is already disposed.
			TestingSash sash = SashManager.testingSashForm;
			// The null check uses the tree of the sash held by SashManager, while the search below
			// uses this instance's tree.
			if(sash.wfTree == null)
			{
				return;
			}
			
			TreeItem[] treeItems = wfTree.getItems();
			WorkflowItem wFItem;
			
			for(int counter = 0; counter < treeItems.length; counter++) 
			{
				wFItem = (WorkflowItem) treeItems[counter].getData("WF_ITEM");
				try{
					if(compareWorkflowItems(workflowItem,wFItem))
					{
						TestingController.populateStatuses(treeItems[counter]);
						TestingController.populateTestResults(treeItems[counter]);
						//Refresh the message and results anyway.
						TestingController.setWorkflowTreeSelection();
						return;
					}
				}catch(Exception e){e.printStackTrace();}
				// An exception in one comparison is printed and the search moves on; after a
				// non-matching root its descendants are searched.
				setWorkflowItemStatusRecursive(treeItems[counter]);
			}
		}
		
		public void setWorkflowItemStatusRecursive(TreeItem treeItem)
		{
			TreeItem[] treeItems = treeItem.getItems();
			WorkflowItem wFItem;
			for(int counter = 0; counter < treeItems.length; counter++) 
			{
				wFItem = (WorkflowItem) treeItems[counter].getData("WF_ITEM");
				try{
					if(compareWorkflowItems(workflowItem,wFItem))
					{
						// A return here ends only this recursion level, so the caller goes on to
						// later siblings.
						TestingController.populateTestResults(treeItems[counter]);
						TestingController.setWorkflowTreeSelection();
						return;
					}
				}catch(Exception e){e.printStackTrace();}
				setWorkflowItemStatusRecursive(treeItems[counter]);
			}
		}
	}
	
	/**
	 * Two items match when ids and names are equal and the enclosing Workflow of each yields the
	 * same key. Example: item 3 named Map in workflow 12 named Orders gives key 12Orders, so the
	 * same item in workflow 14 does not match. Neither argument may be null, and workflowItem's
	 * name must be non-null.
	 */
	private boolean compareWorkflowItems(WorkflowItem workflowItem, WorkflowItem wFItem)
	{
		boolean isSame = false;
		if(workflowItem.getId() == wFItem.getId() && workflowItem.getName().equals(wFItem.getName()))
		{
			//Items must also belong to the same workflow.
			String wfIdNameKey1 = getWorkflowIdAndNameKeyForWorkflowItem(workflowItem);
			String wfIdNameKey2 = getWorkflowIdAndNameKeyForWorkflowItem(wFItem);
			isSame  = wfIdNameKey1.equals(wfIdNameKey2);
			
		}
		return isSame;
	}
	
	/**
	 * Adds a transaction check: a row item with no transaction id matches any run, otherwise the
	 * ids must be equal.
	 */
	private boolean compareExistingWorkflowItems(WorkflowItem workflowItem, WorkflowItem wFItem)
	{
		return compareWorkflowItems(workflowItem, wFItem) && (wFItem.getTransactionId() == null || wFItem.getTransactionId().equals(workflowItem.getTransactionId()));
	}
	
	/**
	 * Walks up from the item itself through getParentItem to the first Workflow and returns its id
	 * followed by its name with no separator; with no Workflow above, the result is the initial
	 * empty string.
	 */
	private String getWorkflowIdAndNameKeyForWorkflowItem(WorkflowItem item)
	{
		String retVal = "";
		item.getParentItem();
		WorkflowItem parentItem1 = item;
		
		//Walk up to the enclosing workflow.
		while(parentItem1 != null)
		{
			if(parentItem1 instanceof Workflow)
			{
				retVal = parentItem1.getId()+""+parentItem1.getName();
				break;
			}else
			{
				parentItem1 = (WorkflowItem) parentItem1.getParentItem();
				continue;
			}
		}
		
		return retVal;
	}
}
