/*
 * Shows a modal SWT dialog where the user picks a value from a tree of workflow session data,
 * account keys or system data, and turns the pick into a %TYPE,...% token for the calling screen.
 * The constructor reads a shared props map, builds the shell, fills the tree according to the
 * session-variable source, wires the buttons and then runs its own event loop, so it returns only
 * once the dialog is disposed. Selecting in the tree toggles Finish through handleFinishButton.
 * Finish inserts or replaces the token in the local value field, binds the pick to the caller's
 * Field, Condition, Loop, Variable or map, and copies the result to the caller's control. The
 * props map is passed on to the other wizard steps by Back and Next, which is how a value being
 * edited survives between steps.
 */
package com.norsalor.bridgegate.gui.screen.wizards;

import com.norsalor.bridgegate.Condition;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.OutboundCondition;
import com.norsalor.bridgegate.OutboundTemplate;
import com.norsalor.bridgegate.OutboundTemplateMaintenance;
import com.norsalor.bridgegate.Variable;
import com.norsalor.bridgegate.VariableList;
import com.norsalor.bridgegate.adapter.BridgeGateHTTPAdapter;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.workflow.CallPluginScreen;
import com.norsalor.bridgegate.gui.screen.workflow.TradingPartnerLookupScreen;
import com.norsalor.bridgegate.gui.screen.workflow.VariableScreen;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowSash;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowScreenBase;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.CommentItem;
import com.norsalor.bridgegate.workflow.ElseItemList;
import com.norsalor.bridgegate.workflow.ErrorHandler;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.IWorkflowItem;
import com.norsalor.bridgegate.workflow.ItemList;
import com.norsalor.bridgegate.workflow.LoopItem;
import com.norsalor.bridgegate.workflow.SendData;
import com.norsalor.bridgegate.workflow.TradingPartnerItem;
import com.norsalor.bridgegate.workflow.Translate;
import com.norsalor.bridgegate.workflow.VariableItem;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.bridgegate.workflow.WorkflowItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.compress.utils.Lists;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.springframework.context.i18n.LocaleContextHolder;

public class WFSessionVarWizard3
{
	/**
	 * Fields are filled once by the constructor and read later by the button handlers and the
	 * tree-building helpers.
	 */
	Shell shell;
	Tree sessionDataTree;
	Text txtLocal;
	/**
	 * The caller's target control; every use casts it to Text or, failing that, to Combo.
	 */
	Control txtRemote;
	/**
	 * The caller's combo for the workflow-item part of a call-workflow pick; populateRemoteCombos
	 * uses it only when it is a Combo.
	 */
	Control txtRemoteParent;
	/**
	 * The caller's outbound-name control; it is cast to Combo wherever it is used.
	 */
	Control txtOutBound;
	WorkflowScreenBase wfscreenBase;
    /**
     * The workflow item selected in the editor; tree building stops right after listing it, so
     * only data produced up to that item is offered.
     */
    WorkflowItem selectedWorkflowItem;
	/**
	 * Cleared when the session tree has no workflow items; it disables Back and keeps Finish off
	 * for leaf nodes.
	 */
	boolean buttonsEnabledState=true;
	/**
	 * Where the wizard was opened from: WORKFLOW by default, or OUTBOUND or INBOUND, which change
	 * what Finish does.
	 */
	String wizardSourceLocation;
	/**
	 * The caller's object that receives the binding: a Field, Condition, Loop, Variable,
	 * VariableList or HashMap, depending on the caller.
	 */
	Object object;
	/**
	 * Chooses the side of a Condition, or the selection slot on the screen: "1" or "2".
	 */
	String objectParam;
	/**
	 * ACCOUNT_DATA, SYSTEM_DATA, CALL_WORKFLOW_DATA or empty; this picks the tree contents and can
	 * force the token type to CWF_DATA.
	 */
	String sessionVarSource;
	/**
	 * The caret position to restore in the value field, or null to leave the focus alone.
	 */
	Integer cursorPosition;
	Button btnFinish;

	/**
	 * The props map is shared with the earlier wizard steps and is handed on to them unchanged by
	 * Back; Next adds MODIFIED_VALUE to it.
	 */
	public WFSessionVarWizard3(final HashMap props)
	{
		Display display = (Display)Session.getAttribute("DISPLAY");
		wizardSourceLocation = props.get("SOURCE")!=null? (String)(props.get("SOURCE")) : "WORKFLOW";
		
		txtRemote = (Control)props.get("TXT_REMOTE");
		txtRemoteParent = (Control)props.get("TXT_REMOTE_PARENT");
		txtOutBound = (Control)props.get("TXT_OUTBOUND");	
		
		wfscreenBase =props.get("BASE_CLASS")!=null?(WorkflowScreenBase)props.get("BASE_CLASS") :null;
		
		cursorPosition = props.get("Cursor_Position")!=null?(Integer)props.get("Cursor_Position") : null;
		String type = props.get("TYPE")!=null? (String)props.get("TYPE"): "";
		String modifiedValue = (String)props.get("MODIFIED_VALUE");
		sessionVarSource = props.get("SESSION_VAR_SOURCE")!=null? (String)props.get("SESSION_VAR_SOURCE"):""; 
		
		// A set CALL_WORKFLOW_FLAG overrides any SESSION_VAR_SOURCE; the unboxing cast means the
		// value must be a Boolean.
		if(props.get("CALL_WORKFLOW_FLAG")!=null && (boolean)props.get("CALL_WORKFLOW_FLAG")){
			sessionVarSource ="CALL_WORKFLOW_DATA";
		}
		
		object = props.get("OBJECT");
		objectParam = (String)props.get("OBJECT_PARAM");
		
		// Application modal, so the caller's window cannot be used while the wizard is open.
		shell = new Shell(display, SWT.DIALOG_TRIM|SWT.APPLICATION_MODAL);
		shell.setText(type + " " + LocalizedText.getLocalizedString("DIAG_WORKFLOW_SESSION_VARIABLE_WIZARD"));
		shell.setSize(495, 495);
		shell.setImage(ImageManager.imgApplicationIcon16);
		
		// Reuses the bounds stored by the last wizard step so that consecutive steps appear in the
		// same place; otherwise the shell is centred on the workbench.
		if(ClientController.getWizardLocation()!=null){
			Rectangle rect = ClientController.getWizardLocation();
			shell.setBounds(rect);
		}else{
			display.getBounds();
			Rectangle rect = shell.getBounds();
			int x = XMLEditor.getCenterXofWorkbench(rect.width);
			int y = XMLEditor.getCenterYofWorkbench(rect.height);
			shell.setLocation(x,y);
		}
		// Stores the bounds when the user closes the window, for the next wizard step to reuse.
		shell.addShellListener(new ShellAdapter(){
			public void shellClosed(ShellEvent e){
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
			}
		});
		// Escape disposes the shell straight away, without storing the bounds the way the buttons
		// do.
		shell.addListener(SWT.Traverse, new Listener() {
	        public void handleEvent(Event e) {
	            if (e.detail ==  SWT.TRAVERSE_ESCAPE) {
	                shell.dispose();
	            }
	        }
	    });
		
		Label lblTitle = new Label(shell, SWT.NONE);
		lblTitle.setBackground(Session.getWhite());
		lblTitle.setFont(Session.getDialogDescriptionFont());
		
		Label lblDescription = new Label(shell, SWT.NONE);
		lblDescription.setBackground(Session.getWhite());
		
		Label lblBlackLine = new Label(shell, SWT.NONE);
		lblBlackLine.setImage(ImageManager.imgBlackLine);

		Label lblBlueSwoosh = new Label(shell, SWT.NONE);
		lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);

		Label lblMessage = new Label(shell, SWT.LEFT | SWT.WRAP);
		
		// SWT.MULTI allows several selections; the workflow and append insert methods handle each
		// selected item, while the outbound replace method and populateRemoteCombos use only the
		// first.
		sessionDataTree = new Tree(shell, SWT.BORDER | SWT.MULTI);
		
		// Title, description and message texts follow the same source switch as the tree contents
		// below.
		if("ACCOUNT_DATA".equals(sessionVarSource)){
		lblMessage.setText(LocalizedText.getLocalizedString("DIAG_WORKFLOW_SESSION_VARIABLE_WIZARD3_MSG_ACCOUNT_DATA"));
		lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_WORKFLOW_SESSION_VARIABLE_WIZARD3_TIT_ACCOUNT_DATA"));
		lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_WORKFLOW_SESSION_VARIABLE_WIZARD3_DESC_ACCOUNT_DATA"));
		}else if("SYSTEM_DATA".equals(sessionVarSource)){
		lblMessage.setText(LocalizedText.getLocalizedString("DIAG_WORKFLOW_SESSION_VARIABLE_WIZARD3_MSG_SYSTEM_DATA"));
		lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_WORKFLOW_SESSION_VARIABLE_WIZARD3_TIT_SYSTEM_DATA"));
		lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_WORKFLOW_SESSION_VARIABLE_WIZARD3_DESC_SYSTEM_DATA"));
		}else{
		lblMessage.setText(LocalizedText.getLocalizedString("DIAG_WORKFLOW_SESSION_VARIABLE_WIZARD3_MSG"));
		lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_WORKFLOW_SESSION_VARIABLE_WIZARD3_TIT"));
		lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_WORKFLOW_SESSION_VARIABLE_WIZARD3_DESC"));	
		}

		
		// The tree must be filled before the buttons are created, because populateSessionDataTree
		// can clear buttonsEnabledState, which the Back button reads.
		if("ACCOUNT_DATA".equals(sessionVarSource)){
		populateAccountDataTree(props);
		}else if("SYSTEM_DATA".equals(sessionVarSource)){
		populateSystemDataTree(props);
		}else{
		populateSessionDataTree(props);
		}
		
		Label lblLocal = new Label(shell, SWT.NONE);
		lblLocal.setText(LocalizedText.getLocalizedString("VALUE_"));
		txtLocal = new Text(shell, SWT.BORDER);
		// Masks the value only when the type label passed in equals the localized password label.
		if(type.equals(LocalizedText.getLocalizedString("LBL_PASSWORD"))) txtLocal.setEchoChar('*');
		
		// For outbound or inbound callers without ALLOW_APPEND, the value field is hidden and
		// emptied, because Finish replaces it entirely through addSessionVarsForOutbound.
		if(("OUTBOUND".equals(wizardSourceLocation) || "INBOUND".equals(wizardSourceLocation)) && 
				!(props.get("ALLOW_APPEND")!=null && ((boolean)props.get("ALLOW_APPEND"))))
		{
			lblLocal.setVisible(false);
			txtLocal.setVisible(false);
			txtLocal.setText("");
		}else{
			// Seeds the value from the caller's control; a MODIFIED_VALUE carried over from an
			// earlier Next wins over it.
			if(txtRemote instanceof Text){
				Text txt = (Text)txtRemote;
				txtLocal.setText(txt.getText());
			}else{
				Combo txt = (Combo)txtRemote;
				txtLocal.setText(txt.getText());
			}	
			if(modifiedValue!=null) txtLocal.setText(modifiedValue);
		}
		
		// Restores the caret with an empty selection at that index, so that an insert by Next or
		// Finish lands where the user left off.
		if(cursorPosition!=null){
			txtLocal.setFocus();
			txtLocal.setSelection(cursorPosition, cursorPosition);
			txtLocal.showSelection();
		}
		
		Button btnBack = new Button(shell, SWT.PUSH);
		btnBack.setText(LocalizedText.getLocalizedString("BTN_BACK"));
		btnBack.setEnabled(buttonsEnabledState);
		// Back stores the bounds, disposes this step and opens the step before it with the same
		// props. From OUTBOUND or INBOUND, system and account sources reopen WFSessionVarWizard2
		// with true and every other source opens WFSessionVarWizard1. From WORKFLOW it opens
		// WFSessionVarWizard2 with false. Any other location closes without opening a step.
		btnBack.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event){
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
				shell.dispose();
				if ("OUTBOUND".equals(wizardSourceLocation) || "INBOUND".equals(wizardSourceLocation)){
					if("SYSTEM_DATA".equals(sessionVarSource) || "ACCOUNT_DATA".equals(sessionVarSource))
						new WFSessionVarWizard2(props,true);
					else if("WORKFLOW".equals(wizardSourceLocation))
									new WFSessionVarWizard1(props);
					else new WFSessionVarWizard1(props);
				}else if("WORKFLOW".equals(wizardSourceLocation)){
					new WFSessionVarWizard2(props,false);
				}
			}
		});
		
		Button btnNext = new Button(shell, SWT.PUSH);
		btnNext.setText(LocalizedText.getLocalizedString("BTN_NEXT"));
		// Next is disabled under the same condition that hides the value field, since there is
		// nothing to carry forward then.
		if(("OUTBOUND".equals(wizardSourceLocation) || "INBOUND".equals(wizardSourceLocation)) && 
				(props.get("ALLOW_APPEND")==null || !((boolean)props.get("ALLOW_APPEND"))))
		{
			btnNext.setEnabled(false);
		}
		// Next inserts the selected token at the caret, records the result as MODIFIED_VALUE so
		// that the next step and a later return keep it, and only then disposes. Any error shows
		// an ExceptionScreen and leaves this dialog open.
		btnNext.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event){
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
				try{
					addSessionVarsForWorkflow();
					props.put("MODIFIED_VALUE", txtLocal.getText());
					shell.dispose();
					new WFSessionVarWizard2(props,false);
				}catch (Throwable t){
					new ExceptionScreen(t);
				}
			}
		});	
		
		btnFinish = new Button(shell, SWT.PUSH);
		btnFinish.setText(LocalizedText.getLocalizedString("BTN_FINISH"));
		// Finish starts disabled and is enabled only by handleFinishButton once a suitable tree
		// node is selected.
		btnFinish.setEnabled(false);
		btnFinish.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event e)
			{				
				try{
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
				// For workflow callers the selected tokens are inserted at the caret and the whole
				// local text is copied to the caller's Text or Combo.
				if (!"OUTBOUND".equals(wizardSourceLocation) && !"INBOUND".equals(wizardSourceLocation))
				{
					addSessionVarsForWorkflow();
					if(txtRemote instanceof Text){
						Text txt = (Text)txtRemote;
						txt.setText(txtLocal.getText());
						txt.setFocus();
					}else{
						Combo txt = (Combo)txtRemote;
						txt.setText(txtLocal.getText());
						txt.setFocus();
					}
				}
				else
				{
					// Inside this branch the location is already OUTBOUND or INBOUND, so only
					// ALLOW_APPEND decides between replacing the value with a binding and
					// inserting at the caret.
					if(("OUTBOUND".equals(wizardSourceLocation) || "INBOUND".equals(wizardSourceLocation)) && 
							!(props.get("ALLOW_APPEND")!=null && ((boolean)props.get("ALLOW_APPEND"))))
					{
						addSessionVarsForOutbound();
					}else{
						appendSessionVarsForOutbound();
					}
					
					// Call-workflow picks also need the workflow-item combo and the outbound combo
					// filled, which populateRemoteCombos does.
					if(props.get("CALL_WORKFLOW_FLAG")!=null && (boolean)props.get("CALL_WORKFLOW_FLAG")){
						populateRemoteCombos(props);
					}else{
						if(txtRemote instanceof Text){
							Text txt = (Text)txtRemote;
							txt.setText(txtLocal.getText());
							txt.setFocus();
						}else{
							Combo txt = (Combo)txtRemote;
							txt.setText(txtLocal.getText());
							txt.setFocus();
						}
					}
				}
				// Disposal happens only after every step has succeeded; an exception, including
				// the unknown-object error from addSessionVarsForOutbound, keeps the dialog open
				// and shows the error.
				shell.dispose();
				}catch (Exception e1){
					new ExceptionScreen(e1);
				}
			}
		});
		
		
		Button btnCancel = new Button(shell, SWT.PUSH);
		btnCancel.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
		btnCancel.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event){
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
				shell.dispose();
			}
		});
		
		// Each tree selection re-evaluates whether Finish may be used.
		sessionDataTree.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event e)
			{
				handleFinishButton();
			}
		});
		
		// The header labels sit at the top, the tree is 200 px high under the message, the value
		// field is anchored 70 px above the bottom, and the buttons form a row 30 px above the
		// bottom chained leftward from Cancel.
		FormLayout form = new FormLayout();
		shell.setLayout(form);
		
		FormData data = new FormData();
		data.top = new FormAttachment(0,0);
		// The swoosh starts 47 px from the right edge, and the title and description end at that
		// same offset so they do not overlap it.
		data.left = new FormAttachment(100,-47);
		data.height = 40;
		lblBlueSwoosh.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0,0);
		data.left = new FormAttachment(0,0);
		data.right = new FormAttachment(100,-47);
		data.height = 20;
		lblTitle.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblTitle,0);
		data.left = new FormAttachment(0,0);
		data.right = new FormAttachment(100,-47);
		data.height = 20;
		lblDescription.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblBlueSwoosh,0);
		data.left = new FormAttachment(0,0);
		data.right = new FormAttachment(100,0);
		data.height = 5;
		lblBlackLine.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblBlackLine,20);
		data.left = new FormAttachment(0,10);
		data.right = new FormAttachment(100,-10);
		data.height = 40;
		lblMessage.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblMessage,10);
		data.left = new FormAttachment(0,10);
		data.right = new FormAttachment(100,-10);
		data.height = 200;
		sessionDataTree.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(100,-90);
		data.left = new FormAttachment(0,10);
		lblLocal.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(100,-70);
		data.left = new FormAttachment(0,10);
		data.right = new FormAttachment(100,-25);
		txtLocal.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(100,-30);
		// Cancel starts 75 px from the right edge and is 70 px wide, so it ends 5 px before the
		// edge; Finish and Next each sit 4 px to the left of their neighbour.
		data.left = new FormAttachment(100,-75);
		data.height = 22;
		data.width = 70;
		btnCancel.setLayoutData(data);	
		
		data = new FormData();
		data.top = new FormAttachment(100,-30);
		data.right = new FormAttachment(btnCancel,-4);
		data.width = 70;
		data.height = 22;
		btnFinish.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(100,-30);
		data.right = new FormAttachment(btnFinish,-4);
		data.width = 70;
		data.height = 22;
		btnNext.setLayoutData(data);
	
		data = new FormData();
		data.top = new FormAttachment(100,-30);
		// Back touches Next with no gap, unlike the other buttons.
		data.right = new FormAttachment(btnNext,0);
		data.width = 70;
		data.height = 22;
		btnBack.setLayoutData(data);


		// Enter triggers Next when it is usable, otherwise Finish.
		if (btnNext.isEnabled()){
			shell.setDefaultButton(btnNext);
		} else{
			shell.setDefaultButton(btnFinish);
		}
	
		// Styles are applied after opening, and the loop below keeps the constructor running until
		// the shell is disposed, so code after the caller's new runs only after the dialog has
		// closed.
		shell.open();
		Utils.changeStyles(shell);
		while(!shell.isDisposed())
			if(!display.readAndDispatch())
				display.sleep();
	}
	
	/**
	 * Looks up the 16 px image by the item's image path; a path missing from the map gives a null
	 * image.
	 */
	private static Image setIcon(WorkflowItem item){
		return ImageManager.imageMap.get(item.getImagePath16());
	}
	
	/**
	 * Maps the TYPE strings carried by map-form variables to icons; any unrecognised type gets the
	 * question-mark icon.
	 */
	private static Image setIcon(String item){
		if ("FIELD".equals(item)){
			return ImageManager.imgField16;
		}else if ("VARIABLE_LIST".equals(item)){
			return ImageManager.imgVariable16;
		}else if ("PLUGIN".equals(item)){
			return ImageManager.imgPlugin16;
		}else if ("CUSTOM_DB_FIELD".equals(item)){
			return ImageManager.imgCustomDBField16;
		}else if ("TRADING_PARTNER_KEYS".equals(item)){
			return ImageManager.imgGlobalSubstitution16;
		}else{
			return ImageManager.imgQuestion16;
		}
	}
	
	/**
	 * Refreshes the account keys, then lists the first key of each single-entry map from the
	 * session attribute as a top-level node tagged ACCOUNT_DATA. A missing attribute gives an
	 * empty tree. Each map needs at least one key, because next() is called without a check.
	 */
	private void populateAccountDataTree(final HashMap props){
		
		Session.refreshAccountKeysAndSearchables();
		ArrayList tpValueList = (ArrayList)Session.getAttribute("DISTINCT_ACCOUNT_KEYS_AND_SEARCHABLES");
		if(tpValueList==null) tpValueList = new ArrayList();
		
		for(int i=0; i<tpValueList.size(); i++){
			HashMap keyValue =(HashMap)tpValueList.get(i);
			Iterator thisIT = keyValue.keySet().iterator();
			String key = (String)thisIT.next();
			TreeItem item = new TreeItem(sessionDataTree, SWT.NONE);
			item.setImage(ImageManager.imgGlobalSubstitution16);
			item.setText(key);
			item.setData("ACCOUNT_DATA");
		}
	}
	
	/**
	 * Each system-data key becomes a top-level node tagged SYSTEM_DATA; the insert methods later
	 * map its display text through Utils.getCoreMapName.
	 */
	private void populateSystemDataTree(final HashMap props){
		
		final String[] systemDataKeys = Utils.getSystemData();
		
		for(String key : systemDataKeys){
			TreeItem item = new TreeItem(sessionDataTree, SWT.NONE);
			item.setImage(ImageManager.imgGlobalSubstitution16);
			item.setText(key);
			item.setData("SYSTEM_DATA");
		}
		
	}
	
	/**
	 * Builds the workflow session-data tree from the workflow's items. The session given to each
	 * item during the walk receives outMap, a new empty HashMap.
	 */
	private void populateSessionDataTree(final HashMap props){
		
		final Workflow workflow = (Workflow)props.get("WORKFLOW");
		
		HashMap outMap = new HashMap(); 
		if(workflow!=null)
			workflow.getOutboundMap();
		WFSession session = new WFSession();
		session.setOutboundMap(outMap);
		
		// Only when the current sash is a workflow editor does its selected item become the point
		// where listing stops; otherwise the whole workflow is listed.
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
        if (currentSash instanceof WorkflowSash) {
        	selectedWorkflowItem = WorkflowController.selectedWorkflowItem;
        }

		// Without a workflow the list stays empty and falls through to the placeholder below.
		ArrayList<IWorkflowItem> itemList = Lists.newArrayList();
		if (workflow != null) {
			itemList = workflow.getItemList();
		}
		
		populateSessionDataTreeRecurse(itemList, session, null);
		
		// An empty workflow shows one placeholder node without data and clears
		// buttonsEnabledState, which disables Back and keeps Finish off for leaves.
		if (itemList.size() == 0){
			TreeItem item = new TreeItem(sessionDataTree, SWT.NONE);
			item.setText(LocalizedText.getLocalizedString("NO_SESSION_DATA_AVAILABLE"));
			buttonsEnabledState=false;
		}
	}

	/**
	 * Compares by name only, so two different items with the same name count as duplicates; the
	 * item's name must be non-null. Each check scans the whole list.
	 */
	private boolean isDuplicate(ArrayList list,WorkflowItem item){
		
		Iterator tempItr = list.iterator();
		while (tempItr.hasNext()) {
			WorkflowItem tempWFItem = (WorkflowItem) tempItr.next();
			if (item.getName().equals(tempWFItem.getName())) {
				return true;
			}
		}
		
		return false;
	}
	/**
	 * Walks one level of items, adding a node for each item and its variable leaves under
	 * parentTreeItem, or at the top when it is null, and recursing into nested lists. It returns
	 * false as soon as the stop item has been listed, and every caller returns false in turn, so
	 * nothing after that item is added anywhere. Duplicate detection is per level: a later item
	 * whose name repeats an earlier one at the same level is skipped with all its children.
	 */
	private boolean populateSessionDataTreeRecurse(final ArrayList itemList, final WFSession session, TreeItem parentTreeItem){
	
		ArrayList varList;
		
		ArrayList tempArraylist = new ArrayList();
		Iterator itemItr = itemList.iterator();
		boolean flag = false;
		while (itemItr.hasNext()){
			WorkflowItem wfItem = (WorkflowItem) itemItr.next();
			
			if(isDuplicate(tempArraylist, wfItem)){
				continue;
			}
			tempArraylist.add(wfItem);
			
			// The session must be attached before the variable queries below; GetData, for
			// example, resolves its adapter from it.
			wfItem.setWfSession(session);

			// Error handlers and comments are recorded for duplicate detection and get the
			// session, but get no node.
			if (wfItem instanceof ErrorHandler) {
			} else if (wfItem instanceof CommentItem) {
			} else {
				TreeItem treeItem = null;
				if (parentTreeItem == null) {
					treeItem = new TreeItem(sessionDataTree, SWT.NONE);

				} else {
					treeItem = new TreeItem(parentTreeItem, SWT.NONE);
				}
				// The node carries the item itself; handleFinishButton disables Finish for such
				// nodes, and the insert methods read an item id from them when a leaf under them
				// is chosen.
				treeItem.setData(wfItem);
				treeItem.setImage(setIcon(wfItem));
				treeItem.setText(wfItem.getNameAndType());

				varList = new ArrayList();
				// A Translate node gets one child per outbound condition, and variables hang under
				// those children instead of the Translate node itself; the generic variable
				// listing below is skipped for Translate.
				if (wfItem instanceof Translate) {
					Translate translate = (Translate) wfItem;
					
					ArrayList outboundConditions = translate.getOutboundConditions();
					if(outboundConditions!=null && outboundConditions.size()>0){
						for(int i=0; i<outboundConditions.size(); i++){
	            			OutboundCondition oc = (OutboundCondition)outboundConditions.get(i);
	            			if(oc!=null){
	            				// A template built from the condition is the key for asking the
	            				// Translate for that output's variable names and for its template
	            				// maintenance.
	            				OutboundTemplate ot = new OutboundTemplate();
	            				ot.setOutboundId(oc.getOutboundId());
	            				ot.setTemplateLocation(oc.getTemplateLocation());
		            			ot.setTemplateFileName(oc.getTemplate());
	            				
	            				TreeItem ocItem = new TreeItem(treeItem, SWT.NONE);            				
	            				ocItem.setText(oc.getOutboundName()!=null? oc.getOutboundName() : LocalizedText.getLocalizedString("UNNAMED"));
	            				ocItem.setData(oc);
	            				ocItem.setImage(ImageManager.imgOutboundTemplate16);
	            				
	            				// Every condition gets a TRANSLATION_OUTPUT leaf tagged WF_DATA,
	            				// whether or not it is linked.
	            				TreeItem ocItemSubItem = new TreeItem(ocItem, SWT.NONE);
	            				ocItemSubItem.setText("TRANSLATION_OUTPUT");
	            				ocItemSubItem.setImage(ImageManager.imgBlackDot16);
	            				ocItemSubItem.setData("WF_DATA");
	            				
		            			// Only conditions with an outbound id get variables; unlinked ones
		            			// get a message leaf with no data, which the insert methods skip.
		            			if(oc.getOutboundId()!=null){
		            				ArrayList vars = translate.getSessionVarNamesAsArrayList(ot);
	            					for(int j=0; j<vars.size(); j++){
	            						Object object = vars.get(j);
	            						// Only map-form entries are listed here, using their VALUE
	            						// as text and their TYPE as the icon; plain string entries
	            						// are not shown.
	            						if(!(object instanceof String) && object instanceof HashMap){
	            						HashMap hm = (HashMap)object;
		            					String varName = (String)hm.get("VALUE");
		            					String iconType = (String)hm.get("TYPE");
		    	            				TreeItem subItem = new TreeItem(ocItem, SWT.NONE);
		    	            				subItem.setText(varName);
		    	            				subItem.setImage(setIcon(iconType));
		    	            				subItem.setData("WF_DATA");	
	            						}
		            				}
		            				
		            				// When the template maintenance reports a non-null
		            				// trading-partner list, a TRADING_PARTNER_NAME leaf tagged
		            				// TP_DATA is added, followed by every distinct trading-partner
		            				// key sorted case-insensitively. Any exception is printed and
		            				// the walk continues with the next condition.
		            				try{
		            					final OutboundTemplateMaintenance otMaint = ot.getOutboundTemplateMaintenance();
		            					final ArrayList tradingPartners = otMaint.getTradingPartnerList();
		            					if(tradingPartners!=null){
		            						 ArrayList keys = (ArrayList)Session.getAttribute("DISTINCT_TRADING_PARTNER_KEYS");
		            						 if(keys == null) keys = new ArrayList();
		            					TreeItem item = new TreeItem(ocItem, SWT.NONE);
		            					item.setText("TRADING_PARTNER_NAME");
										item.setImage(ImageManager.imgGlobalSubstitution16);
					            		item.setData("TP_DATA");
					            		// Sorting works in place on the list held in the session
					            		// attribute, so that list stays sorted afterwards.
					            		Collections.sort(keys, String.CASE_INSENSITIVE_ORDER);
		            					for(int j=0; j<keys.size(); j++){
		            						String key = (String)keys.get(j);
		            						TreeItem subItem = new TreeItem(ocItem, SWT.NONE);
		    	            				subItem.setText(key);
		    	            				subItem.setImage(ImageManager.imgGlobalSubstitution16);
		    	            				subItem.setData("WF_DATA");	
	            						}
		            					}
		            				}catch(Exception e){
		            					e.printStackTrace();
		            				}
		            			}else{
		        					TreeItem subItem = new TreeItem(ocItem, SWT.NONE);
	            					subItem.setText(LocalizedText.getLocalizedString("MSG_NOT_LINKED_TO_SEND_DATA_YET"));
		            			}
	            			} 
						} 
					}
				} else if (wfItem instanceof SendData) {
					// Static-data sends also list the template's variables, ahead of the item's
					// own names.
					SendData sendData = (SendData) wfItem;
					OutboundTemplate ot = sendData.getOutboundTemplate();
					if (ot != null && "STATIC_DATA".equals(sendData.getSourceType())) {
						varList.addAll(ot.getSessionVarNames());
					}
					varList.addAll(wfItem.getSessionVarNames(wfItem.getId()));
					//remove the "OUT_RECORD_COUNT"
					if (((ot != null && "TRANSLATED_DATA".equals(sendData.getSourceType())) || "SESSION_DATA".equals(sendData.getSourceType()))&& varList!=null) {
						for(int i=0; i<varList.size(); i++){
							String keyValue = (String)varList.get(i);
							if(LocalizedText.getLocalizedString("OUT_RECORD_COUNT").equals(keyValue)){
								varList.remove(keyValue);
							}
						}
					}
				} else if (wfItem instanceof GetData) {
					// For an HTTP adapter, the map names of inbound fields that are not written
					// back to the response are added as extra session variables.
					varList = wfItem.getSessionVarNames(wfItem.getId());

					GetData getData = (GetData) wfItem;
					if (getData.getAdapter(getData.getWfSession()) instanceof BridgeGateHTTPAdapter) {
						ArrayList<Field> list = getData.getInboundFieldList();
						for (Field field : list) {
							if (!field.getWriteToResponse()) {
								varList.add(field.getMapName());
							}
						}
					}
				} else if (wfItem instanceof ItemList) {
					// Container items have their children placed under their own node; the
					// variable listing and the stop check below are never reached for the
					// container itself, because of the continue.
					ItemList wfItemList = (ItemList) wfItem;
					ArrayList myItems = wfItemList.getItemList();
					boolean keepPopulating = populateSessionDataTreeRecurse(myItems, session, treeItem);
					if (!keepPopulating){
						return false;
					}

					// A non-empty else branch gets its own node at the same level as the
					// container, not under it, and its items are walked the same way.
					ElseItemList elseList = wfItemList.getElseItem();
					ArrayList elseItems = elseList.getItemList();
					if (elseItems.size() > 0){
						TreeItem elseTreeItem = null;
						if (parentTreeItem == null) {
							elseTreeItem = new TreeItem(sessionDataTree, SWT.NONE);
						} else {
							elseTreeItem = new TreeItem(parentTreeItem, SWT.NONE);
						}
						elseTreeItem.setText(wfItemList.getElseName());
						elseTreeItem.setData(elseList);
						elseTreeItem.setImage(setIcon(elseList));
						keepPopulating = populateSessionDataTreeRecurse(elseItems, session, elseTreeItem);
						if(!keepPopulating) {
							return false;
						}
					}
					continue;
				} else if (wfItem instanceof LoopItem) {
					LoopItem wfItemList = (LoopItem) wfItem;
					ArrayList myItems = wfItemList.getItemList();
					boolean keepPopulating = populateSessionDataTreeRecurse(myItems, session, treeItem);
					if (!keepPopulating){
						return false;
					}
					continue;
				}else if(wfItem instanceof TradingPartnerItem){
					// Adds a copy of each trading-partner key map, with the first key as VALUE and
					// TYPE set to TRADING_PARTNER_KEYS, so it is shown with the substitution icon;
					// cloning leaves the session's maps untouched. Keys are added only when the
					// attribute was already present when read, and the refresh is requested only
					// when it was missing.
					varList = wfItem.getSessionVarNames(wfItem.getId());  
					ArrayList keyValueList = (ArrayList)Session.getAttribute("DISTINCT_TRADING_PARTNER_KEYS_AND_SEARCHABLES");
					if(keyValueList == null){
						Session.refreshDistinctTradingPartnerKeysAndSearchables();
					}
					if(keyValueList!=null){
						for(int i=0; i<keyValueList.size(); i++){
							HashMap keyValue = (HashMap)((HashMap)keyValueList.get(i)).clone();
							Iterator it = keyValue.keySet().iterator();
							String key = (String)it.next();
							keyValue.put("VALUE", key);
							keyValue.put("TYPE","TRADING_PARTNER_KEYS");
							varList.add(keyValue);	
						}
					}
				} else {
					varList = wfItem.getSessionVarNames(wfItem.getId());
				}

				// Non-Translate items show their variables deduplicated by name and sorted
				// case-insensitively. A later entry with a name already seen replaces the earlier
				// one, so a map entry can replace a string of the same name. Example: b, A, b
				// gives the keys b and A, which sort to A, b.
				if (!(wfItem instanceof Translate)) {
					// With no variables the node gets a message leaf without data.
					if ((varList == null) || (varList.isEmpty())) {
						TreeItem subItem = new TreeItem(treeItem, SWT.NONE);
						subItem.setText(LocalizedText.getLocalizedString("NO_SESSION_DATA_AVAILABLE"));
					} else {
						HashMap removeDuplicates = new HashMap();
						for(int i=0; i<varList.size(); i++){
							Object object = varList.get(i);
							if(object instanceof String){
							String varName = (String)object;
							removeDuplicates.put(varName,varName);
							}else if(object instanceof HashMap){
							HashMap hm = (HashMap)object;
							String varName = (String)hm.get("VALUE");
							removeDuplicates.put(varName,hm);
							}
						}
						
						ArrayList keyNamesOrdered = new ArrayList();
						Iterator it = removeDuplicates.values().iterator();
						while(it.hasNext()){
							Object object = it.next();
							if(object instanceof String){
								String varName = (String)object;
								keyNamesOrdered.add(varName);
							}else if(object instanceof HashMap){
								HashMap hm = (HashMap)object;
								String varName = (String)hm.get("VALUE");
								keyNamesOrdered.add(varName);
							}
						}
						
						Collections.sort(keyNamesOrdered, String.CASE_INSENSITIVE_ORDER);
						
						// The list is refilled in sorted order from the deduplicating map, so each
						// name maps back to its string or its map entry.
						varList.clear();
						for(int i=0; i<keyNamesOrdered.size(); i++){
							String key = (String)keyNamesOrdered.get(i);
							varList.add(removeDuplicates.get(key));
						}
						
						Iterator itr = varList.iterator();
						while (itr.hasNext()) {
							Object object = itr.next();
							if(object instanceof String){
								String varName = (String)object;
							
							// A variable item's names are not shown as leaves; instead its own
							// node is tagged WF_VARIABLE, which lets the node itself be picked as
							// the variable by handleFinishButton and the insert methods.
							if (!(wfItem instanceof VariableItem)) {
								TreeItem subItem = new TreeItem(treeItem, SWT.NONE);
								subItem.setText(varName);
								subItem.setImage(ImageManager.imgBlackDot16);
								subItem.setData("WF_DATA");	
							} else if (wfItem instanceof VariableItem) {
								treeItem.setData("VARIABLE_ITEM_DATA", "WF_VARIABLE");
							}
							}else if(object instanceof HashMap){
								HashMap hm = (HashMap)object;
								String varName = (String)hm.get("VALUE");
								String iconType = (String)hm.get("TYPE");
								TreeItem subItem = new TreeItem(treeItem, SWT.NONE);
								subItem.setText(varName);
								subItem.setImage(setIcon(iconType));
								subItem.setData("WF_DATA");	
							}
						}
					}
				}

				// Identity comparison: once the editor's selected item has been listed, false
				// stops the whole walk, so later items, and later variables in enclosing levels,
				// never appear.
				if (selectedWorkflowItem == wfItem) {
					return false;
				}
			}
		}

		return true;
	}
	
	/**
	 * Replaces the value with a reference to the first selected node and binds the caller's object
	 * to the source of that node. Returns quietly with no selection, and throws for an object type
	 * it cannot bind, which the Finish handler shows as an error.
	 */
	private void addSessionVarsForOutbound() throws Exception {

		TreeItem[] items = sessionDataTree.getSelection();
		if (items.length == 0)
			return;

		TreeItem item = items[0];
		item.getData();
		
		String varType = "WF_DATA";

		// The type is chosen in priority order: a WF_VARIABLE tag, then the call-workflow source,
		// then the TP_DATA, ACCOUNT_DATA or SYSTEM_DATA node tags, with WF_DATA as the default.
		if ("WF_VARIABLE".equals(item.getData("VARIABLE_ITEM_DATA"))) {
			varType = "WF_VARIABLE";

		}else if("CALL_WORKFLOW_DATA".equals(sessionVarSource)){
			varType="CWF_DATA";
		}else if("TP_DATA".equals(item.getData())){
			varType = "TP_DATA" ;
		}else if("ACCOUNT_DATA".equals(item.getData())){
			varType = "ACCOUNT_DATA" ;
		}else if("SYSTEM_DATA".equals(item.getData())){
			varType = "SYSTEM_DATA" ;
		}
		
		// Account, system and trading-partner picks become a bare token without any binding; for
		// example, an account node reading Region gives %ACCOUNT_DATA,Region%.
		if(varType.equals("ACCOUNT_DATA")){
			txtLocal.setText("%"+varType+","+item.getText()+"%");
		}else if(varType.equals("SYSTEM_DATA")){
			txtLocal.setText("%"+varType+","+Utils.getCoreMapName(item.getText())+"%");
		}else if(varType.equals("TP_DATA")){
			txtLocal.setText("%"+varType+","+item.getText()+"%");
		}else if (item.getData() instanceof VariableItem){
			VariableItem var = (VariableItem)item.getData();
			
			   if(object!=null && object instanceof Field){
			    	Field field = (Field)object;
			    	field.setWfItemLocation(varType);
			    	field.setWfItemId(var.getId());
			    	
			    	if(var!=null && var.getVariableList()!=null && !var.getVariableList().isEmpty() && var.getVariableList().get(0)!=null && 
			    			var.getVariableList().get(0).getField()!=null)
			    	{
				    	IWorkflowItem wfItem = var.getTopParentItem();
				    	
				    	if(wfItem!=null && wfItem instanceof Workflow){
				    		field.setWfItemWFKey(((Workflow)wfItem).getWfKey());
				    	}
				    	
				    	Field f = var.getVariableList().get(0).getField();
				    	if("DATE".equals(f.getFieldType())){
				    		field.setInboundPattern(f.getInboundPattern());
				    	}else{
				    		field.setInboundPattern("");
				    	}
			    	}
			    }else if(object!=null && object instanceof Condition){
			    	Condition cond = (Condition)object;
			    	
			    	// objectParam picks which side of the Condition is bound; a value other than
			    	// "1" or "2" leaves both sides unchanged.
			    	if("1".equals(objectParam)){
			    		cond.setWfItemId1(var.getId());
			    		cond.setWfItemLocation1(varType);
			    	}else if("2".equals(objectParam)){
			    		cond.setWfItemId2(var.getId());
			    		cond.setWfItemLocation2(varType);
			    	}
			    }else if(object!=null && object instanceof HashMap){
			    	HashMap<String,String> fieldMap = (HashMap<String,String>)object;
			    	fieldMap.put("WF_ITEM_LOCATION", varType);
			    	fieldMap.put("WF_ITEM_ID", var.getId());
			    }
			
			   // A Variable receives a full token, while other objects receive just the variable's
			   // name.
			   if(object!=null && object instanceof Variable){
				String varText = "%"+varType+","+var.getName()+"%";
				txtLocal.setText(varText);
			   }else{
				txtLocal.setText(var.getName());
			   }
		}else if (item.getData() instanceof String){
				TreeItem parent = item.getParentItem();
				if (parent.getData() instanceof WorkflowItem){
					WorkflowItem wfItem = (WorkflowItem)parent.getData();
					String wfItemId = wfItem.getId();
					String text = items[0].getText();
					if(object!=null && object instanceof Field){
				    	Field field = (Field)object;
				    	field.setWfItemId(wfItemId);
				    	field.setWfItemLocation(varType);
				    	txtLocal.setText(text);
				    }else if(object!=null && object instanceof Condition){
				    	Condition cond = (Condition)object;
				    	
				    	if("1".equals(objectParam)){
				    		cond.setWfItemId1(wfItemId);
				    		cond.setWfItemLocation1(varType);
				    	}else if("2".equals(objectParam)){
				    		cond.setWfItemId2(wfItemId);
				    		cond.setWfItemLocation2(varType);
				    	}
				    	txtLocal.setText(text);
				    }else if(object!=null && object instanceof HashMap){
				    	HashMap fieldMap = (HashMap)object;
				    	fieldMap.put("WF_ITEM_ID", wfItemId);
				    	fieldMap.put("WF_ITEM_LOCATION", varType);
				    	txtLocal.setText(text);
				    }else if(object!=null && object instanceof Loop){
				    	Loop loop = (Loop)object;
				    	loop.setWfItemId(wfItemId);
				    	loop.setWfItemLocation(varType);
				    	txtLocal.setText(text);
				    }else if(object!=null && object instanceof VariableList){
				    	VariableList variableList = (VariableList)object;
				    	txtLocal.setText(text);
				    }else if(object!=null && object instanceof Variable){
				    	// The id segment is left out when the id is null or empty; for example,
				    	// item 12 with leaf key Name gives %WF_DATA,12,Name%, and without an id
				    	// %WF_DATA,Name%.
				    	String varText = "%"+varType+",";
				    	if(wfItemId!=null && wfItemId.length()>0) varText +=wfItemId + ","; 
				    	txtLocal.setText(varText+LocalizedText.getGUIKey(item.getText())+"%");
				    }else{
				    	throw new Exception("unknown object type to set values on");
				    }
				}
				else if (parent.getData() instanceof OutboundCondition){ 
					OutboundCondition oc = (OutboundCondition)parent.getData();
					String wfItemId = oc.getOutboundId();
					String text = item.getText();
					if(object!=null && object instanceof Field){
				    	Field field = (Field)object;
				    	field.setWfItemId(wfItemId);
				    	field.setWfItemLocation(varType);
				    	txtLocal.setText(text);
				    }else if(object!=null && object instanceof Condition){
				    	Condition cond = (Condition)object;
				    	// Here any objectParam other than "1" binds side 2, unlike the item branch
				    	// above, which needs exactly "2".
				    	if("1".equals(objectParam)){
				    		cond.setWfItemId1(wfItemId);
				    		cond.setWfItemLocation1(varType);
				    	}else{
				    		cond.setWfItemId2(wfItemId);
				    		cond.setWfItemLocation2(varType);
				    	}
				    	txtLocal.setText(text);
				    }else if(object!=null && object instanceof HashMap){
				    	HashMap fieldMap = (HashMap)object;
				    	fieldMap.put("WF_ITEM_ID", wfItemId);
				    	fieldMap.put("WF_ITEM_LOCATION", varType);
				    	txtLocal.setText(text);
				    }else if(object!=null && object instanceof Loop){
				    	Loop loop = (Loop)object;
				    	loop.setWfItemId(wfItemId);
				    	loop.setWfItemLocation(varType);
				    	txtLocal.setText(text);
				    }else if(object!=null && object instanceof Variable){
				    	String varText = "%"+varType+","+text+"%";
				    	if(wfItemId!=null && !wfItemId.isEmpty())
				    	{
				    		varText = "%"+varType+","+wfItemId+","+text+"%";
				    	}
				    	txtLocal.setText(varText);
				    }else{
				    	throw new Exception("unknown object type to set values on");
				    }
				}
		}


	}

	
	/**
	 * Inserts one token per selected node into the value at the caret position read once before
	 * the loop. Each insert uses that same position, so several tokens end up in reverse order of
	 * selection. Example: with the caret at 0 and nodes A then B selected, the text becomes B's
	 * token followed by A's. A selected node without data stops the loop, but tokens already
	 * inserted stay in the field.
	 */
	private void addSessionVarsForWorkflow() {

		TreeItem[] items = sessionDataTree.getSelection();
		if (items.length == 0)
			return;

		
		StringBuffer sb = new StringBuffer(txtLocal.getText());
		int newCursorPosition = txtLocal.getCaretPosition();
		
		
		for(int i=0;i<items.length;i++){
		
	
		TreeItem item = items[i];
	    if(item.getData() == null){
		return;}
		String varType = "WF_DATA";

		if ("WF_VARIABLE".equals(item.getData("VARIABLE_ITEM_DATA"))) {
			varType = "WF_VARIABLE";

		}else if("TP_DATA".equals(item.getData())){
			varType = "TP_DATA" ;
		}else if("ACCOUNT_DATA".equals(item.getData())){
			varType = "ACCOUNT_DATA" ;
		}else if("SYSTEM_DATA".equals(item.getData())){
			varType = "SYSTEM_DATA" ;
		}
		
		// A call-workflow source forces CWF_DATA even over the node tags set above, so such picks
		// go through the structural branches below.
		if(sessionVarSource.equals("CALL_WORKFLOW_DATA")){
			varType = "CWF_DATA" ;
		}
		if(varType.equals("ACCOUNT_DATA")){
			sb.insert(newCursorPosition, "%" + varType + "," + item.getText() + "%");
					
		}else if(varType.equals("SYSTEM_DATA")){
			sb.insert(newCursorPosition, "%" + varType + "," + Utils.getCoreMapName(item.getText()) + "%");					
		}else if(varType.equals("TP_DATA")){
			sb.insert(newCursorPosition, "%" + varType + "," + item.getText() + "%");		
		}else if (items[i].getData() instanceof String){
			String text = "";
			TreeItem parent = item.getParentItem();
			// A top-level string node keeps only the part of its GUI key after the first space,
			// trimmed; for example, the key A B gives %WF_DATA,B%.
			if (parent == null ) {
				text = LocalizedText.getGUIKey(items[i].getText());
				if(text.indexOf(' ')!=-1){ text = text.substring(text.indexOf(' '));	}
				sb.insert(newCursorPosition, "%" + varType + "," + text.trim() + "%");

			} else if (parent.getData() instanceof WorkflowItem){
				WorkflowItem wfItem = (WorkflowItem) parent.getData();
				text = LocalizedText.getGUIKey(items[i].getText());
				// Workflow variables are referenced without an item id; other leaves carry their
				// parent item's id followed by a comma.
				String wfItemId = "WF_VARIABLE".equals(varType) ? "" : wfItem.getId() + ",";

				sb.insert(newCursorPosition, "%" + varType + "," + wfItemId + text + "%");
			} else if (parent.getData() instanceof OutboundCondition){
				OutboundCondition oc = (OutboundCondition)parent.getData();				

				sb.insert(newCursorPosition, "%" + varType + "," + oc.getOutboundId() + "," + item.getText()+"%");
			}
		}else if(items[i].getData("VARIABLE_ITEM_DATA") instanceof String){
			String text = "";
		    text = LocalizedText.getGUIKey(items[i].getText());
		    if(text.indexOf(' ')!=-1){ text = text.substring(text.indexOf(' '));}
		    
		    if(sessionVarSource.equals("CALL_WORKFLOW_DATA")){
		    	WorkflowItem wfItem = (WorkflowItem) item.getData();
		    	sb.insert(newCursorPosition, "%" + varType + "," + wfItem.getId() + "," + text.trim() + "%");
		    }else {
		    	 sb.insert(newCursorPosition, "%" + varType + "," + text.trim() +"%");
    	    }
		}else if (items[i].getText().startsWith("Loop")){
			
			WorkflowItem wfItem = (WorkflowItem) item.getData();
			sb.insert(newCursorPosition, "%" + varType + "," + wfItem.getId() +",LOOP_COUNT%");
			
		}
	
		txtLocal.setText(sb.toString());

		}
		
	}
	
	/**
	 * Used by outbound and inbound callers with ALLOW_APPEND; it builds tokens the same way as
	 * addSessionVarsForWorkflow, with the same one-time caret position and the same stop on a node
	 * without data, but has no Loop branch.
	 */
	private void appendSessionVarsForOutbound() {

		TreeItem[] items = sessionDataTree.getSelection();
		if (items.length == 0)
			return;

		
		StringBuffer sb = new StringBuffer(txtLocal.getText());
		int newCursorPosition = txtLocal.getCaretPosition();
		
		for(int i=0;i<items.length;i++){		

		TreeItem item = items[i];
	    if(item.getData() == null){
		return;}
		String varType = "WF_DATA";

		if ("WF_VARIABLE".equals(item.getData("VARIABLE_ITEM_DATA"))) {
			varType = "WF_VARIABLE";

		}else if("TP_DATA".equals(item.getData())){
			varType = "TP_DATA" ;
		}else if("ACCOUNT_DATA".equals(item.getData())){
			varType = "ACCOUNT_DATA" ;
		}else if("SYSTEM_DATA".equals(item.getData())){
			varType = "SYSTEM_DATA" ;
		}
		if(sessionVarSource.equals("CALL_WORKFLOW_DATA")){
			varType="CWF_DATA";
		}
		
		if(varType.equals("ACCOUNT_DATA")){
			sb.insert(newCursorPosition, "%" + varType + "," + item.getText() + "%");
					
		}else if(varType.equals("SYSTEM_DATA")){
			sb.insert(newCursorPosition, "%" + varType + "," + Utils.getCoreMapName(item.getText()) + "%");					
		}else if(varType.equals("TP_DATA")){
			sb.insert(newCursorPosition, "%" + varType + "," + item.getText() + "%");		
		}else if (items[i].getData() instanceof String){
			String text = "";
			TreeItem parent = item.getParentItem();
			if (parent == null ) {
				text = LocalizedText.getGUIKey(items[i].getText());
				if(text.indexOf(' ')!=-1){ text = text.substring(text.indexOf(' '));}
				sb.insert(newCursorPosition, "%" + varType + "," + text.trim() + "%");

			} else if (parent.getData() instanceof WorkflowItem){
				WorkflowItem wfItem = (WorkflowItem) parent.getData();
				text = LocalizedText.getGUIKey(items[i].getText());
				String wfItemId = "WF_VARIABLE".equals(varType) ? "" : wfItem.getId() + ",";

				sb.insert(newCursorPosition, "%" + varType + "," + wfItemId + text + "%");
			} else if (parent.getData() instanceof OutboundCondition){
				OutboundCondition oc = (OutboundCondition)parent.getData();				

				sb.insert(newCursorPosition, "%" + varType + "," + oc.getOutboundId() + "," + item.getText()+"%");
			}
		}else if(items[i].getData("VARIABLE_ITEM_DATA") instanceof String){
			String text = "";
		    text = LocalizedText.getGUIKey(items[i].getText());
		    if(text.indexOf(' ')!=-1){ text = text.substring(text.indexOf(' '));}
		    
		    if(sessionVarSource.equals("CALL_WORKFLOW_DATA")){
		    	WorkflowItem wfItem = (WorkflowItem) item.getData();
		    	sb.insert(newCursorPosition, "%" + varType + "," + wfItem.getId() + "," + text.trim() + "%");
		    }else {
		    	 sb.insert(newCursorPosition, "%" + varType + "," + text.trim() +"%");
    	    }
		}
         txtLocal.setText(sb.toString());
		}
	}

	/**
	 * Fills the caller's call-workflow controls from the first selected node. This happens only
	 * when the workflow-item control is a Combo and something is selected. A leaf under an item,
	 * or under an outbound condition whose parent is an item, selects that item and updates the
	 * value control; a selected item node selects the item itself. Top-level nodes without an item
	 * change nothing.
	 */
	private void populateRemoteCombos(final HashMap props){
		TreeItem[] selectedItems = sessionDataTree.getSelection();
		
		if (txtRemoteParent instanceof Combo) {
			Combo wfItemCombo = (Combo)txtRemoteParent;

			if (selectedItems.length > 0) {
				TreeItem selecetdItem = selectedItems[0];
				TreeItem parentItem = selecetdItem.getParentItem();
				if (parentItem != null && !(selecetdItem.getData() instanceof WorkflowItem)){
					if (parentItem.getData() instanceof WorkflowItem){
						WorkflowItem wfItem = (WorkflowItem) parentItem.getData();
						// Binding happens before the combo text is set, so the screen's
						// item-selection callback fires first.
						saveCalledWorkFlowData(props,wfItem);
						
						if ( wfItem != null) {

							String wfName = (String)props.get("COPYFILE");
							// Shows the pick as the called workflow's name, then a backslash, then
							// the item name, for example Orders\Read File.
							wfItemCombo.setText(wfName + "\\" + wfItem.getName());
							wfItemCombo.setFocus();
							
							if (txtRemote instanceof Combo) {
								Combo combo = (Combo) txtRemote;
								// The value combo's choices are replaced by the chosen item's
								// session variables.
								combo.setItems(WorkflowController.getWfItemSessionVars(wfItem));
							} 						
							
						}
					}else{
						if (parentItem.getData() instanceof OutboundCondition){
						 	TreeItem grandParentItem = parentItem.getParentItem();
						 	if( grandParentItem != null && grandParentItem.getData() instanceof WorkflowItem){
						 		WorkflowItem wfItem = (WorkflowItem) grandParentItem.getData();
						 		if (wfItem != null){
						 			String wfName = (String)props.get("COPYFILE");
									// For a pick under an outbound condition, the workflow\item
									// entry is inserted at index 0 and selected, so the combo
									// gains an entry each time.
									wfItemCombo.add(wfName + "\\" + wfItem.getName(),0);
									wfItemCombo.setText(wfItemCombo.getItem(0));
									
									// When the caller's object is a map, saveCalledWorkFlowData
									// reads the outbound combo's text here, before the lines below
									// set it to this condition's name.
									saveCalledWorkFlowData(props,wfItem);
									
								 	// The specific screen types are checked before the base type;
								 	// each sets the outbound combo to the condition's name and
								 	// calls the screen's first outbound selection. The generic
								 	// base branch uses OBJECT_PARAM to choose between slot 1 and
								 	// slot 2.
								 	if(wfscreenBase instanceof VariableScreen){
										VariableScreen screen = (VariableScreen) wfscreenBase;
										Combo cmb = (Combo)txtOutBound;
										OutboundCondition obc = (OutboundCondition)parentItem.getData();
										String outBoundName = obc.getOutboundName();
										cmb.setText(outBoundName);	
										if(screen!=null) 
											screen.setOutboundSelection1(outBoundName);	
								    }else if(wfscreenBase instanceof CallPluginScreen){
										CallPluginScreen screen = (CallPluginScreen) wfscreenBase;
										Combo cmb = (Combo)txtOutBound;									
										OutboundCondition obc = (OutboundCondition)parentItem.getData();
										String outBoundName =obc.getOutboundName();
										cmb.setText(outBoundName);
										if(screen!=null) 
											screen.setOutboundSelection1(outBoundName);	
								   }else if(wfscreenBase instanceof TradingPartnerLookupScreen){
									    TradingPartnerLookupScreen screen = (TradingPartnerLookupScreen) wfscreenBase;
										Combo combo = (Combo)txtOutBound;	
										OutboundCondition obc = (OutboundCondition)parentItem.getData();
										String outBoundName = obc.getOutboundName();
										combo.setText(outBoundName);	
										if(screen!=null) 
											screen.setOutboundSelection1(outBoundName);
								   }else if(wfscreenBase instanceof WorkflowScreenBase){
									    Combo combo = (Combo)txtOutBound;	
										OutboundCondition obc = (OutboundCondition)parentItem.getData();
										String outBoundName = obc.getOutboundName();
										if(combo!=null){
				        					combo.setText(outBoundName);	
				        				}
										if(wfscreenBase!=null){ 
			            					if(props.get("OBJECT_PARAM")!=null && props.get("OBJECT_PARAM").equals("2")){
			            						wfscreenBase.setOutboundSelection2(outBoundName);	
			            					}else if(props.get("OBJECT_PARAM")!=null && props.get("OBJECT_PARAM").equals("1")){
			            						wfscreenBase.setOutboundSelection1(outBoundName);	
			            					}    	
										 }
								   }
								} 
						 	}
						}
					} 
					
					// The value control receives the localized form of the chosen text; only a
					// Combo target also reports the raw text back to the screen as the source
					// field for the slot given by OBJECT_PARAM.
					if(txtRemote instanceof Text){
						Text txt = (Text) txtRemote;
						txt.setText(LocalizedText.getLocalizedString(txtLocal.getText(), LocaleContextHolder
								.getLocale(), false));
						txt.setFocus();
					}else{
						if(txtRemote instanceof Combo){
							Combo combo = (Combo)txtRemote;
							combo.setText(LocalizedText.getLocalizedString(txtLocal.getText(), LocaleContextHolder
									.getLocale(), false));
							combo.setFocus();
							if(wfscreenBase!=null){ 
            					if(props.get("OBJECT_PARAM")!=null && props.get("OBJECT_PARAM").equals("2")){
            						wfscreenBase.setSourceFieldNameSelection2(txtLocal.getText());	
            					}else if(props.get("OBJECT_PARAM")!=null && props.get("OBJECT_PARAM").equals("1")){
            						wfscreenBase.setSourceFieldNameSelection1(txtLocal.getText());	
            					}    	
         					}
						}
					}
				}else{
					// Also reached for a top-level node; only an item node does anything, here by
					// binding it and setting both combos.
					if (selecetdItem.getData() instanceof WorkflowItem){
						WorkflowItem wfItem = (WorkflowItem) selecetdItem.getData();
						saveCalledWorkFlowData(props,wfItem);
						
						if(wfItem != null){
							String wfName = (String)props.get("COPYFILE");
							wfItemCombo.setText(wfName + "\\" + wfItem.getName());
							wfItemCombo.setFocus();

							if (txtRemote instanceof Combo) {
								Combo combo = (Combo) txtRemote;
								combo.setItems(WorkflowController.getWfItemSessionVars(wfItem));
								combo.setText(LocalizedText.getLocalizedString(txtLocal.getText(), LocaleContextHolder
										.getLocale(), false));
								combo.setFocus();
								if(wfscreenBase!=null){ 
			            					if(props.get("OBJECT_PARAM")!=null && props.get("OBJECT_PARAM").equals("2")){
			            						wfscreenBase.setSourceFieldNameSelection2(txtLocal.getText());	
			            					}else if(props.get("OBJECT_PARAM")!=null && props.get("OBJECT_PARAM").equals("1")){
			            						wfscreenBase.setSourceFieldNameSelection1(txtLocal.getText());	
			            					}    	
         				 			}
							}
							
						}
					}
				}
			}

		}
	}
	
	
	/**
	 * Records the called workflow's account, group and name, read from the COPY props, together
	 * with the chosen item on the caller's object, then notifies the screen. A Field and a map
	 * store the item's name as the location; a Condition uses side 2 only when OBJECT_PARAM is "2"
	 * and otherwise side 1. For a map, TXT_OUTBOUND must be a Combo, because its current text is
	 * stored as OUTBOUND_NAME.
	 */
	private void saveCalledWorkFlowData(final HashMap props, WorkflowItem wfItem){
		String accName = (String)props.get("COPYACCOUNT");
		String wfGroupName = (String)props.get("COPYDIR");
		String wfName = (String)props.get("COPYFILE");
		
		if(props.get("OBJECT")!=null){
			if((props.get("OBJECT")) instanceof Field){
				Field field = (Field)(props.get("OBJECT"));
				field.saveCalledWorkFlow(wfName);
				field.saveCalledWorkFlowGroup(wfGroupName);
				field.saveCalledWorkFlowAccountName(accName);
				field.setWfItemLocation(wfItem.getName());
				field.setWfItemId(wfItem.getId());
				
				if(wfscreenBase!=null) 
					wfscreenBase.onWorkflowItemSelection1(wfItem.getName());	
		    }else if((props.get("OBJECT")) instanceof Condition){
		    	Condition cond = (Condition)(props.get("OBJECT"));
		    	if(props.get("OBJECT_PARAM")!=null && props.get("OBJECT_PARAM").equals("2")){
		    		cond.setCalledWorkFlowTwo(wfName);
		    		cond.setCalledWorkFlowGroupTwo(wfGroupName);
		    		cond.setCalledWorkFlowAccountNameTwo(accName);
		    		cond.setWfItemName2(wfItem.getName());
		    		cond.setWfItemId2(wfItem.getId());
		    		
		    		if(wfscreenBase!=null) 
						wfscreenBase.onWorkflowItemSelection2(wfItem.getName());	
		    	}else{
		    		cond.setCalledWorkFlowOne(wfName);
		    		cond.setCalledWorkFlowGroupOne(wfGroupName);
		    		cond.setCalledWorkFlowAccountNameOne(accName);
		    		cond.setWfItemName1(wfItem.getName());
		    		cond.setWfItemId1(wfItem.getId());
		    		
		    		if(wfscreenBase!=null) 
						wfscreenBase.onWorkflowItemSelection1(wfItem.getName());	
		    	}
		    }else if((props.get("OBJECT")) instanceof HashMap){
		    	HashMap varMap = (HashMap)(props.get("OBJECT"));

		    	varMap.put("CALL_WORKFLOW_ACCOUNT", accName);
		    	varMap.put("CALL_WORKFLOW_GROUP",wfGroupName); 
		    	varMap.put("CALL_WORKFLOW",wfName);
		    	varMap.put("WF_ITEM_ID",wfItem.getId());
		    	varMap.put("WF_ITEM_LOCATION",wfItem.getName());
		    	varMap.put("WFITEM",wfItem.getName());
		    	
		    	Combo cmb = (Combo)props.get("TXT_OUTBOUND");
		    	
		    	varMap.put("OUTBOUND_NAME",cmb.getText() );
		    	
		    	if(wfscreenBase!=null) 
					wfscreenBase.onWorkflowItemSelection1(wfItem.getName());	
		    }
		}
	}
	
	
	/**
	 * Only the first selected node counts. Outbound-condition and plain item nodes disable Finish,
	 * because they are containers rather than values. Variable item nodes enable it, and are
	 * checked before the item case so that they win. Any other node enables it unless the workflow
	 * was empty.
	 */
	private void handleFinishButton() {
		
		TreeItem[] items = sessionDataTree.getSelection();
		if (items.length==0) return;
		
		TreeItem item = items[0];
		
		if(item.getData() instanceof OutboundCondition){
			btnFinish.setEnabled(false);
		}else if(item.getData() instanceof VariableItem){
			btnFinish.setEnabled(true);
		}else if (item.getData() instanceof WorkflowItem){
			btnFinish.setEnabled(false);
		}else if(!buttonsEnabledState){
	        btnFinish.setEnabled(false);
		}else btnFinish.setEnabled(true);
		
	}
}
