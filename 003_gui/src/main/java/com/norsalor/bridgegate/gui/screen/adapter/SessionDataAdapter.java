/*
 * Builds the inbound form of a session-data adapter and keeps the shared attributeMap in step with
 * it. The form has three labelled drop-downs: a workflow item, a Translate item's outbound
 * condition and a source session field. init picks the form from bit flags in mask, and
 * createInboundAdapter then builds the widgets, wires listeners and restores earlier choices from
 * the map. Choosing an item runs onWorkflowItemSelection1, which fills the field list, stores
 * WF_ITEM_ID and enables the outbound list only for Translate items. Choosing an outbound runs
 * setOutboundSelection1 to refill the fields, and the static getCoreMapName turns shown, localized
 * field text back into internal keys.
 */
package com.norsalor.bridgegate.gui.screen.adapter;

import com.google.common.base.Strings;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.repository.DataConnectionDialog;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.CallWorkflow;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.SendData;
import com.norsalor.bridgegate.workflow.Translate;
import com.norsalor.bridgegate.workflow.WorkflowItem;

import java.util.Arrays;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Writes the keys WF_ITEM, WF_ITEM_ID, OUTBOUND_CONDITION and FIELD_NAME into attributeMap; the
 * outbound form adds no widgets.
 */
public class SessionDataAdapter extends AdapterBase {

	/**
	 * Main window, taken from the Session attribute SHELL during init.
	 */
	Shell shell;

	/**
	 * Captions for the three combos; each caption is enabled and disabled together with its combo.
	 */
	Label lblWorkflowItem1;
	Label lblSourceFieldName1;
	Label lblOutboundCondition1;

	/**
	 * The item combo drives what the other two list: its choice fills the field list and, for
	 * Translate items, the outbound list.
	 */
	Combo cmbWorkflowItem1;
	Combo cmbSourceFieldName1;
	Combo cmbOutboundCondition1;

	TreeItem lastSelectedInboundItem;


	/**
	 * Screen-kind flags set from mask in init; isGetDataScreen marks the inbound form.
	 */
	boolean isDataConnectionDialog = false;
	boolean isWorkFlowScreen = false;
	boolean isErrorHandlerScreen = false;
	boolean isSendDataScreen = false;
	DataConnectionDialog dialog;
	boolean isGetDataScreen = false;

	/**
	 * Bit flags passed to init: 0x10 inbound, 0x20 outbound, with 4 or 2 refining the outbound
	 * kind.
	 */
	int mask;
	/**
	 * Stores both maps and the mask before any widget is built, since the listeners and restore
	 * steps read attributeMap. Inbound wins when both 0x10 and 0x20 are set; mask 0x24 marks the
	 * error-handler screen and 0x22 the send-data screen, while a mask with neither bit builds
	 * nothing but still restyles the composite.
	 */
	@Override
	public void init(Composite adapterComposite, HashMap hm, HashMap predDefMap, int mask){
		attributeMap = hm;
		this.predefinedAttrMap = predDefMap;
		this.mask = mask;
		if(isDataConnectionDialog){
			isDataConnectionDialog = true;
			dialog =  (DataConnectionDialog)Session.getAttribute("DATA_CONNECTION_DIALOG");
		}

		shell = (Shell)Session.getAttribute("SHELL");


		// 0x10: inbound adapter, 0x20: outbound adapter (4: error handler, 2: send data)
		if((mask & 0x10) != 0){
			isGetDataScreen = true;
			createInboundAdapter(adapterComposite);		
		}
		else if((mask & 0x20) != 0){
			if((mask & 4)!= 0){
				isErrorHandlerScreen = true;
			}else if((mask & 2)!=0){
				isSendDataScreen = true;
			}
			createOutboundAdapter(adapterComposite);
		}

		Utils.changeStyles(adapterComposite);
	}

	/**
	 * Outbound masks leave the composite without widgets, since this body is empty.
	 */
	@Override
	public void createOutboundAdapter(Composite comp){

	}

	/**
	 * The handlers refer to combos created further down; they run on later user events, after
	 * every field is assigned. After wiring, the saved WF_ITEM, OUTBOUND_CONDITION and FIELD_NAME
	 * are replayed in that order, because each step refills the list the next one reads from.
	 */
	@Override
	public void createInboundAdapter(Composite comp){		
		lblWorkflowItem1 = new Label(comp, SWT.NULL);
		lblWorkflowItem1.setText(LocalizedText.getLocalizedString("LBL_WORKFLOW_ITEM"));
		

		cmbWorkflowItem1 = new Combo(comp, SWT.BORDER);
		// Item names are sorted case-insensitively in place before they become the list.
		String [] wfItems = WorkflowController.getAvailableWfItemNames();
		cmbWorkflowItem1.setItems(sort(wfItems));
		// Disabled only until enableDropDowns(true) runs below.
		cmbWorkflowItem1.setEnabled(false);//empty field at first
		lblWorkflowItem1.setEnabled(false);
		
		cmbWorkflowItem1.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				//empty out all available fields to choose from, prepare for repopulation
				String wfItemName = cmbWorkflowItem1.getText();
				// WF_ITEM is stored even for a placeholder choice, so the restore path later looks
				// up that text.
				attributeMap.put("WF_ITEM", wfItemName);
				
				// Cleared first so the list never mixes the fields of the old and the new item.
				cmbSourceFieldName1.removeAll();
				// Placeholder choices (the EMPTY_COMBO or SELECT text) reset the field list to one
				// disabled placeholder and drop the id, outbound and field keys, so no link to the
				// previous item survives.
				if(wfItemName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))||
						wfItemName.equals(LocalizedText.getLocalizedString("SELECT"))){
					cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
					cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
					lblSourceFieldName1.setEnabled(false);
					cmbSourceFieldName1.setEnabled(false);
					attributeMap.remove("WF_ITEM_ID");
					attributeMap.remove("OUTBOUND_CONDITION");
					attributeMap.remove("FIELD_NAME");
				}
				else{
					onWorkflowItemSelection1(wfItemName);
				}

			}
		});
 
		

		lblOutboundCondition1 = new Label(comp, SWT.NULL);
		lblOutboundCondition1.setEnabled(false);
		lblOutboundCondition1.setText(LocalizedText.getLocalizedString("LBL_OUT_COND"));
		// Read-only, so an outbound can only come from the list filled for a Translate item.
		cmbOutboundCondition1 = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
		
		cmbOutboundCondition1.setEnabled(false);
		cmbOutboundCondition1.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				try{
					//empty out all available fields to choose from, prepare for repopulation
					cmbSourceFieldName1.removeAll();

					String wfItemName = cmbWorkflowItem1.getText();
					String outbound = cmbOutboundCondition1.getText();
					// Stored before the placeholder check, so placeholder text is also kept as
					// OUTBOUND_CONDITION.
					attributeMap.put("OUTBOUND_CONDITION", outbound);
					
					//show session vars of selected workflow item
					
					if(outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))||
							outbound.equals(LocalizedText.getLocalizedString("SELECT"))){
						// The placeholder becomes the only field and is shown, and the handler
						// returns without a lookup.
						cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
						cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
						return;
					}
					// Refills the field list with this outbound's session vars; any Throwable is
					// shown in ExceptionScreen instead of leaving the handler.
					setOutboundSelection1( wfItemName,  outbound);
					
				}catch(Throwable t){ new ExceptionScreen(t); }
			}
		});
		cmbOutboundCondition1.addFocusListener(new FocusAdapter() {
			public void focus(FocusEvent fe) {
				
				try{
					//empty out all available fields to choose from, prepare for repopulation
					cmbSourceFieldName1.removeAll();

					String wfItemName = cmbWorkflowItem1.getText();
					String outbound = cmbOutboundCondition1.getText();
					attributeMap.put("OUTBOUND_CONDITION", outbound);
					
					//show session vars of selected workflow item
					
					if(outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))||
							outbound.equals(LocalizedText.getLocalizedString("SELECT"))){
						cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
						cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
						return;
					}
					setOutboundSelection1( wfItemName,  outbound);
					
				}catch(Throwable t){
					new ExceptionScreen(t);
				}

			}
		});

		lblSourceFieldName1  = new Label (comp, SWT.NULL);		
		lblSourceFieldName1.setText(LocalizedText.getLocalizedString("LBL_SOURCE_FIELD_NAME"));
		lblSourceFieldName1.setEnabled(false);
		// Editable combo starting with one placeholder item, so typed text is possible as well as
		// a choice from the list.
		cmbSourceFieldName1 = new Combo(comp, SWT.BORDER);
		cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
		cmbSourceFieldName1.setEnabled(false);
		cmbSourceFieldName1.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Converted through Utils.getCoreMapName so the map holds the internal key, not
				// the localized text shown; focus loss below stores typed text the same way.
				attributeMap.put("FIELD_NAME",Utils.getCoreMapName(cmbSourceFieldName1.getText()));
				
			}
		});
		cmbSourceFieldName1.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				attributeMap.put("FIELD_NAME", Utils.getCoreMapName(cmbSourceFieldName1.getText()));				
			}
		});
		
		//init states of dropdowns and field references based on attr map and workflow item selection
		enableDropDowns(true);

		// A missing key becomes empty text rather than null.
		String wfItemName = attributeMap.get("WF_ITEM")!=null?((String)attributeMap.get("WF_ITEM")):"";
		cmbWorkflowItem1.setText(wfItemName);
		// This also runs when WF_ITEM is absent and the name is "". The lookup then fails and the
		// null-item branch clears WF_ITEM_ID.
		// A saved FIELD_NAME is kept over the one the call stores for a lone session var.
		String savedFieldName = (String) attributeMap.get("FIELD_NAME");
		onWorkflowItemSelection1(wfItemName);  //sets item id and field names
		if (savedFieldName != null)
			attributeMap.put("FIELD_NAME", savedFieldName);

		// Read after onWorkflowItemSelection1, which drops OUTBOUND_CONDITION for non-Translate
		// items, so for those the outbound is empty here and setOutboundSelection1 does nothing.
		String outbound = attributeMap.get("OUTBOUND_CONDITION")!=null?
				((String)attributeMap.get("OUTBOUND_CONDITION")):"";
		cmbOutboundCondition1.setText(outbound);
		// For a Translate item with a saved outbound, this replaces the generic field list with
		// that outbound's session vars before the saved field is shown.
		setOutboundSelection1( wfItemName,  outbound);
		String fieldName = attributeMap.get("FIELD_NAME")!=null?((String)attributeMap.get("FIELD_NAME")):"";

		// The stored core name is turned back into its localized form for display.
		cmbSourceFieldName1.setText(Utils.getLocalizedMapName(fieldName));
		
		FormData data = null;

		// Form layout: labels sit 10 px from the left, combos span from 145 px to 10 px short of
		// the right edge, and each row starts 8 px below the label of the row above.
		data = new FormData();
		data.top = new FormAttachment(0,8);
		data.left = new FormAttachment(0,10);
		lblWorkflowItem1.setLayoutData(data);
		data = new FormData();

		data.top = new FormAttachment(0,8);
		data.left = new FormAttachment(0,145);
		data.right = new FormAttachment(100,-10);
		cmbWorkflowItem1.setLayoutData(data);

		//outbound
		data = new FormData();
		data.top = new FormAttachment(lblWorkflowItem1,8);
		data.left = new FormAttachment(0, 10);
		lblOutboundCondition1.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblWorkflowItem1,8);
		data.left = new FormAttachment(0,145);
		data.right = new FormAttachment(100,-10);
		cmbOutboundCondition1.setLayoutData(data);

		//source field name drop down and support element
		data = new FormData();
		data.top = new FormAttachment(lblOutboundCondition1,8);
		data.left = new FormAttachment(0, 10);
		lblSourceFieldName1.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblOutboundCondition1, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100,-10);
		cmbSourceFieldName1.setLayoutData(data);

		Utils.changeStyles(comp);
	}
	
	/**
	 * The outbound label and combo are left alone; their state follows the item type in
	 * onWorkflowItemSelection1.
	 */
	private void enableDropDowns(boolean flag){
		lblWorkflowItem1.setEnabled(flag);
		cmbWorkflowItem1.setEnabled(flag);
		lblSourceFieldName1.setEnabled(flag);
		cmbSourceFieldName1.setEnabled(flag);
	}

	/**
	 * Does nothing for null or empty outbound. A null lookup result casts cleanly and skips the
	 * refill, leaving the field list as it was.
	 */
	public void setOutboundSelection1(String wfItemName, String outbound ){
		
		if(!Strings.isNullOrEmpty(outbound)){
			Translate translate = (Translate)WorkflowController.getWfItemByName(wfItemName);
			if(translate != null){
				cmbSourceFieldName1.setItems(translate.getSessionVarNamesAsStringArray(outbound));
			}
		}				
	}
	/**
	 * Refills the field list from the item's session vars and shows the first one, then updates
	 * attributeMap by item kind: unknown names clear WF_ITEM_ID, Translate items enable and fill
	 * the outbound list, and other items clear the outbound choice and store a lone real field as
	 * FIELD_NAME.
	 */
	public void onWorkflowItemSelection1(String wfItemName){
		if(cmbSourceFieldName1.getItemCount() == 0){
			cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
		}
		WorkflowItem selectedWfItem;
		WorkflowItem item = WorkflowController.getWfItemByName(wfItemName);
		selectedWfItem = item;
		//lblSourceFieldName1 is a label to accompany the cmbSourceFieldName1 drop down list
		lblSourceFieldName1.setEnabled(true);//shows name of field saved
		cmbSourceFieldName1.setEnabled(true);
		cmbSourceFieldName1.setItems(WorkflowController.getWfItemSessionVars(item));
		
		// The first entry is shown and kept as mapName for the single-field check further down.
		String mapName  = cmbSourceFieldName1.getItem(0);
		cmbSourceFieldName1.setText(mapName);
		
		if(item == null){// a workflow name instead of a workflow item name

			attributeMap.remove("WF_ITEM_ID");
			// Workflow entries carry a localized suffix: with STAT_WORKFLOW text Workflow, the
			// name "Orders (Workflow)" contains it, so the field list is emptied and the local
			// name becomes "Orders".
			String suffix =  " (" + LocalizedText.getLocalizedString("STAT_WORKFLOW") + ")";
			if(wfItemName.indexOf(suffix) != -1){
				cmbSourceFieldName1.removeAll();
				wfItemName =  wfItemName.substring(0, wfItemName.indexOf(suffix));
			}else{				
				cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));				
			}
		}
		else {							
			// Stores the found item's id next to the WF_ITEM name written by the selection
			// listener.
			attributeMap.put("WF_ITEM_ID", item.getId());
			if(item instanceof Translate){
				Translate translate = (Translate)item;
				// Only Translate items have outbound conditions, so only they enable the outbound
				// list and get its names.
				lblOutboundCondition1.setEnabled(true);
				cmbOutboundCondition1.setEnabled(true);
				
				//populate outbounds and session vars dropdowns
				cmbOutboundCondition1.setItems(WorkflowController.getAvailableOutboundNames(translate));
			}else{
				lblOutboundCondition1.setEnabled(false);
				cmbOutboundCondition1.setEnabled(false);
				// Any saved condition, shown text and list entries are cleared because this item
				// kind has no outbound.
				attributeMap.remove("OUTBOUND_CONDITION");
				cmbOutboundCondition1.setText("");
				cmbOutboundCondition1.removeAll();
				
				// Exactly one real session var is chosen automatically: a list with one field
				// stores that field's core name in FIELD_NAME, while a list holding only the
				// placeholder stores nothing.
				if(cmbSourceFieldName1.getItemCount() == 1 && !mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))){
					mapName =  Utils.getCoreMapName(mapName,selectedWfItem);
					attributeMap.put("FIELD_NAME", mapName);
				}
			}					    				
		}		
	}//onWorkflowItemSelection1

	/**
	 * Sorts the given array in place, ignoring case, and returns the same array; {"beta","Alpha"}
	 * becomes {"Alpha","beta"}.
	 */
	protected String [] sort(String[] stringArr){
		Arrays.sort(stringArr, String.CASE_INSENSITIVE_ORDER);
		return stringArr;
	}


	/**
	 * Same as the two-argument form with no item, so the text is matched against the fixed session
	 * vars.
	 */
	public static String getCoreMapName(String name){
		return getCoreMapName(name,null);
	}
	/**
	 * Maps display text to an internal session-var key. With no item, each known key's localized
	 * text is compared in turn and the first equal one gives the key; a GetData, SendData,
	 * Translate or CallWorkflow item does the mapping itself, and any other item type returns the
	 * name unchanged.
	 */
	public static String getCoreMapName(String name, WorkflowItem wfItem){
		String mapName = name;
		//translate from I18N to variable
		//matches list of getLocalizedMap
		if(wfItem == null){//case of not an item (a session var from end of workflow)
			if(mapName.equals(LocalizedText.getLocalizedString("INTERNAL_CURRENT_RECTYPE_COUNT"))){ //STAT_VARS
				mapName = "INTERNAL_CURRENT_RECTYPE_COUNT";
			}else if(mapName.equals(LocalizedText.getLocalizedString("INTERNAL_TOTAL_RECTYPE_COUNT"))){
				mapName = "INTERNAL_TOTAL_RECTYPE_COUNT";
			}else if(mapName.equals(LocalizedText.getLocalizedString("INTERNAL_ALL"))) {	
				mapName = "INTERNAL_ALL";
			}else if(mapName.equals(LocalizedText.getLocalizedString("XML_VERSION_TAG")))
			{
				mapName = "XML_VERSION_TAG";
			}else if(mapName.equals(LocalizedText.getLocalizedString("TODAY")))
			{
				mapName = "TODAY";
			}else if(mapName.equals(LocalizedText.getLocalizedString("TOMORROW")))
			{
				mapName = "TOMORROW";
			}else if(mapName.equals(LocalizedText.getLocalizedString("YESTERDAY")))
			{
				mapName = "YESTERDAY";
			}else if(mapName.equals(LocalizedText.getLocalizedString("TRANSACTION_ID"))) //END STAT_VARS
			{
				mapName = "TRANSACTION_ID";
			}else if(mapName.equals(LocalizedText.getLocalizedString("IS_REPROCESS")))//CTRL_VARS
			{
				mapName = "IS_REPROCESS";
			}else if(mapName.equals(LocalizedText.getLocalizedString("IS_PROCESS_INCOMPLETE"))) //end CTRL_VARS
			{
				mapName = "IS_PROCESS_INCOMPLETE";
			}else if(mapName.equals(LocalizedText.getLocalizedString("IS_REALTIME"))) //Sched_Vars
			{
				mapName = "IS_REALTIME";
			}else if(mapName.equals(LocalizedText.getLocalizedString("WORKFLOW_NAME"))) //THE REFLECTION VARS
			{
				mapName = "WORKFLOW_NAME";
			}else if(mapName.equals(LocalizedText.getLocalizedString("WORKFLOW_GROUP_NAME")))
			{
				mapName = "WORKFLOW_GROUP_NAME";
			}else if(mapName.equals(LocalizedText.getLocalizedString("ACCOUNT_NAME")))
			{
				mapName = "ACCOUNT_NAME";
			}else if(mapName.equals(LocalizedText.getLocalizedString("IN_TEMPLATE_NAME")))
			{
				mapName = "IN_TEMPLATE_NAME";
			}else if(mapName.equals(LocalizedText.getLocalizedString("OUT_TEMPLATE_NAME")))// END REFLECTION VARS 
			{
				mapName = "OUT_TEMPLATE_NAME";
			}else if(mapName.equals(LocalizedText.getLocalizedString("GUID")))// BTS GLOBALS
			{
				mapName = "GUID";
			}else if(mapName.equals(LocalizedText.getLocalizedString("IS_RUNNING_IN_WORKBENCH")))//SERVER_CONFIG_VALUES
			{
				mapName = "IS_RUNNING_IN_WORKBENCH";
			}else if(mapName.equals(LocalizedText.getLocalizedString("SERVER_CONFIG_ALIAS"))) 
			{
				mapName = "SERVER_CONFIG_ALIAS";
			}
			else if(mapName.equals(LocalizedText.getLocalizedString("SERVER_CONFIG_EXTERNAL_URL"))) 
			{
				mapName = "SERVER_CONFIG_EXTERNAL_URL";
			}
			else if(mapName.equals(LocalizedText.getLocalizedString("SERVER_CONFIG_SERVER_URLS"))) 
			{
				mapName = "SERVER_CONFIG_SERVER_URLS";
			}
			else if(mapName.equals(LocalizedText.getLocalizedString("SERVER_CONFIG_SERVER_URL"))) 
			{
				mapName = "SERVER_CONFIG_SERVER_URL";
			}//END SERVER_CONFIG_VALUES
			else if(mapName.equals(LocalizedText.getLocalizedString("STATUS"))) //GETDATA_W_VALUES
			{
				mapName = "STATUS";
			}
			//end GETDATA_W_VALUES
			else if(mapName.equals(LocalizedText.getLocalizedString("IN_EDI_VERSION")))  //TRANSLATE_W_SEARCH_VALUES
			{
				mapName = "IN_EDI_VERSION";
			}else if(mapName.equals(LocalizedText.getLocalizedString("OUT_EDI_VERSION"))) 
			{
				mapName = "OUT_EDI_VERSION";
			}
			else if(mapName.equals(LocalizedText.getLocalizedString("IN_TRANS_SET"))) 
			{
				mapName = "IN_TRANS_SET";
			}
			else if(mapName.equals(LocalizedText.getLocalizedString("OUT_TRANS_SET"))) 
			{
				mapName = "OUT_TRANS_SET";
			}
			else if(mapName.equals(LocalizedText.getLocalizedString("OUT_RECORD_COUNT"))) //END TRANSLATE_W_SEARCH_VALUES
			{
				mapName = "OUT_RECORD_COUNT";
			}
			else if(mapName.equals(LocalizedText.getLocalizedString("IN_RECORD_COUNT"))) 
			{
				mapName = "IN_RECORD_COUNT";
			}
			else if(mapName.equals(LocalizedText.getLocalizedString("OUT_CHAR_COUNT"))) 
			{
				mapName = "OUT_CHAR_COUNT";
			}
			else if(mapName.equals(LocalizedText.getLocalizedString("IN_CHAR_COUNT"))) 
			{
				mapName = "IN_CHAR_COUNT";
			}else if(mapName.equals(LocalizedText.getLocalizedString("TOTAL_OUT_CHAR_COUNT"))) //END COUNT VARS
			{
				mapName = "TOTAL_OUT_CHAR_COUNT";
			}
			else if(mapName.equals(LocalizedText.getLocalizedString("ERROR_STRING"))) // ERROR VARS
			{
				mapName = "ERROR_STRING";
			}
			else if(mapName.equals(LocalizedText.getLocalizedString("MESSAGE_STRING"))) 
			{
				mapName = "MESSAGE_STRING";
			}
			else if(mapName.equals(LocalizedText.getLocalizedString("COMMUNICATION_ERROR"))) { //START TRANSLATE_ERROR
				mapName = "COMMUNICATION_ERROR";
			}
			else if(mapName.equals(LocalizedText.getLocalizedString("TRANSLATION_ERRORS"))) 
			{
				mapName = "TRANSLATION_ERRORS";
			}
			else if(mapName.equals(LocalizedText.getLocalizedString("VALIDATION_ERRORS"))) 
			{
				mapName = "VALIDATION_ERRORS";
			}
			else if(mapName.equals(LocalizedText.getLocalizedString("ELEM_VAL_ERR"))) 
			{
				mapName = "ELEM_VAL_ERR";
			}
			else if(mapName.equals(LocalizedText.getLocalizedString("SEG_VAL_ERR"))) 
			{
				mapName = "SEG_VAL_ERR";
			}
			else if(mapName.equals(LocalizedText.getLocalizedString("TRN_SET_VAL_ERR"))) 
			{
				mapName = "TRN_SET_VAL_ERR";
			}
			else if(mapName.equals(LocalizedText.getLocalizedString("FNCT_GRP_VAL_ERR"))) //end translate error
			{
				mapName = "FNCT_GRP_VAL_ERR";
			}else if(mapName.equals(LocalizedText.getLocalizedString("PROCESSING_ERRORS"))) //PROCESSING_ERROR
			{
				mapName = "PROCESSING_ERRORS";
			}else if(mapName.equals(LocalizedText.getLocalizedString("IP_ADDRESS"))) //START LOCATION VARS
			{
				mapName = "IP_ADDRESS";
			}
			else if(mapName.equals(LocalizedText.getLocalizedString("HOSTNAME"))) 
			{
				mapName = "HOSTNAME";
			}
			else if(mapName.equals(LocalizedText.getLocalizedString("BRIDGEGATE_HOME"))) 
			{
				mapName = "BRIDGEGATE_HOME";
			}
			else if(mapName.equals(LocalizedText.getLocalizedString("SERVER_VERSION_BUILD"))) 
			{
				mapName = "SERVER_VERSION_BUILD";
			}
			else if(mapName.equals(LocalizedText.getLocalizedString("WFG_HOME"))) 
			{
				mapName = "WFG_HOME";
			}//end LOCATION VARS
			else if(mapName.equals(LocalizedText.getLocalizedString("DATA_FOUND"))) // TRANSLATE_VALUES
			{
				mapName = "DATA_FOUND";
			}
			else if(mapName.equals(LocalizedText.getLocalizedString("DATA_STRING"))) 
			{
				mapName = "DATA_STRING";
			}
			else if(mapName.equals(LocalizedText.getLocalizedString("DATA_STREAM"))) 
			{
				mapName = "DATA_STREAM";
			}
			else if(mapName.equals(LocalizedText.getLocalizedString("DATA_SIZE"))) 
			{
				mapName = "DATA_SIZE";
			}//end TRANSLATE_VALUES
			else if(mapName.equals(LocalizedText.getLocalizedString("IN_FIELD_DELIMITER"))) // TRANSLATE_DELIMITERS
			{
				mapName = "IN_FIELD_DELIMITER";
			}
			else if(mapName.equals(LocalizedText.getLocalizedString("OUT_FIELD_DELIMITER"))) 
			{
				mapName = "OUT_FIELD_DELIMITER";
			}
			else if(mapName.equals(LocalizedText.getLocalizedString("IN_RECORD_DELIMITER"))) 
			{
				mapName = "IN_RECORD_DELIMITER";
			}
			else if(mapName.equals(LocalizedText.getLocalizedString("OUT_RECORD_DELIMITER"))) 
			{
				mapName = "OUT_RECORD_DELIMITER";
			}
			else if(mapName.equals(LocalizedText.getLocalizedString("IN_GROUP_COMP_DELIMITER")))
			{
				mapName = "IN_GROUP_COMP_DELIMITER";
			}
			else if(mapName.equals(LocalizedText.getLocalizedString("OUT_GROUP_COMP_DELIMITER"))) 
			{
				mapName = "OUT_GROUP_COMP_DELIMITER";
			}
			else if(mapName.equals(LocalizedText.getLocalizedString("IN_COMP_DELIMITER"))) 
			{
				mapName = "IN_COMP_DELIMITER";
			}
			else if(mapName.equals(LocalizedText.getLocalizedString("OUT_COMP_DELIMITER"))) 
			{
				mapName = "OUT_COMP_DELIMITER";
			}
			else if(mapName.equals(LocalizedText.getLocalizedString("IN_REPETITION_DELIMITER"))) 
			{
				mapName = "IN_REPETITION_DELIMITER";
			}
			else if(mapName.equals(LocalizedText.getLocalizedString("OUT_REPETITION_DELIMITER"))) 
			{
				mapName = "OUT_REPETITION_DELIMITER";
			}
			else if(mapName.equals(LocalizedText.getLocalizedString("IN_ESCAPE_DELIMITER"))) 
			{
				mapName = "IN_ESCAPE_DELIMITER";
			}
			else if(mapName.equals(LocalizedText.getLocalizedString("OUT_ESCAPE_DELIMITER")))
			{
				mapName = "OUT_ESCAPE_DELIMITER";
			}
			else if(mapName.equals(LocalizedText.getLocalizedString("HL7_ENCODING_CHARACTERS"))) //ENCODING_CHARACTERS
			{
				mapName = "HL7_ENCODING_CHARACTERS";
			}

			// The test compares with the input, so a key whose localized text equals the key
			// itself also goes to getGUIKey.
			if(name.equals(mapName)){ //nothing matched from above, fall back to the GUI key
				mapName = LocalizedText.getGUIKey(mapName);	
			}
		}else if(wfItem instanceof GetData){
			// Each supported item type resolves its own session-var names through
			// getCoreSessionVarName.
			mapName= (((GetData)(wfItem)).getCoreSessionVarName(mapName));
		}else if(wfItem instanceof SendData){
			mapName = (((SendData)(wfItem)).getCoreSessionVarName(mapName));
		}else if(wfItem instanceof Translate){
			mapName= (((Translate)(wfItem)).getCoreSessionVarName(mapName));
		}else if(wfItem instanceof CallWorkflow){
			mapName = (((CallWorkflow)(wfItem)).getCoreSessionVarName(mapName));
		}  
		return mapName;
	}//getCoreMapName

}
