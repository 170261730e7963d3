package com.norsalor.bridgegate.gui.screen.outbound;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.Condition;
import com.norsalor.bridgegate.ConditionalFields;
import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.OutboundTemplateMaintenance;
import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.controller.TemplateController;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class OutboundController extends TemplateController {
	
	static Shell shell = (Shell)Session.getAttribute("SHELL");
	public static OutboundScreenBase selectedItemScreen;
	
   	/**
   	 * True for the file types "MULIT_DELIMITED" and "HL7", compared by exact string, and false
   	 * when no inbound template is selected in the session.
   	 */
   	public static boolean isInboundDependencyMULTI_DELIMITED() {
       	boolean retVal = false;
       	InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance)Session.getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");
       	if (itMaint != null) {
            String dataType = itMaint.getFileType();
            retVal = "MULIT_DELIMITED".equals(dataType) || "HL7".equals(dataType);
       	}
       	return retVal;
    }


	
   	/**
   	 * Returns an empty string rather than null when no inbound template is selected, so callers
   	 * can compare without a null check.
   	 */
   	public static String inboundDependencyDataType() {
       	String retVal = "";
       	InboundTemplateMaintenance otMaint = (InboundTemplateMaintenance)Session.getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");
       	if (otMaint != null) {
           String dataType = otMaint.getFileType();
           retVal = dataType;
       	}
       	return retVal;
	}

    /**
     * Same contract as inboundDependencyDataType, but reads the selected outbound template.
     */
    public static String outboundDataType() {
       	String retVal = "";
       	OutboundTemplateMaintenance itMaint = (OutboundTemplateMaintenance)Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
       	if (itMaint != null) {
        	String dataType = itMaint.getFileType();
        	retVal = dataType;
       	}
       	return retVal;
   	}
    
    public static String[] getStaticRecordTypes() {
    	
    	String []retval = {LocalizedText.getLocalizedString("SELECT"),
    					   LocalizedText.getLocalizedString("SYSTEM_DATA"),
    					   LocalizedText.getLocalizedString("VARIABLE"),
    					   LocalizedText.getLocalizedString("SEQUENCE"),
    					   LocalizedText.getLocalizedString("TRADING_PARTNER_KEYS"),
    					   LocalizedText.getLocalizedString("ACCOUNT_KEYS"),
    					   LocalizedText.getLocalizedString("CUSTOM_DB_FIELD"),
    					   LocalizedText.getLocalizedString("SESSION_DATA"),
    					   LocalizedText.getLocalizedString("PLUGIN")};
    	return retval;
    }

    public static String[] getMapNameComboValues(String recType) {
    	// Same as the two-argument form with handleALL false, so the INTERNAL_ALL shortcut is
    	// never taken and the list always comes from DataProvider.
    	return getMapNameComboValues(recType, false);
    }
    public static String[] getMapNameComboValues(String recType, boolean handleALL) {
    	ArrayList mapList = new ArrayList();
    	// With handleALL set and recType equal to the core type of INTERNAL_ALL, the combo holds
    	// only that single entry, with no SELECT header and no DataProvider lookup.
    	if ((handleALL) &&(Utils.getCoreRecordType(LocalizedText.getLocalizedString("INTERNAL_ALL")).equals(recType))){
    		mapList.add(LocalizedText.getLocalizedString("INTERNAL_ALL"));
    	}else{
		    mapList = DataProvider.getMapNamesForRecordType(recType);
		    if (mapList.isEmpty()) {
		        mapList.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
		    }
		    else if (mapList.size() >= 1) {
		        mapList.add(0, LocalizedText.getLocalizedString("SELECT"));
		    }
    	}
	    return (String[])mapList.toArray(new String[0]);
    }


    public static String[] getInboundTempComboValues(String group) {
    	ArrayList tempList = getAvailableInTemplates(group);
	    if (tempList.isEmpty()) {
	        tempList.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
	    }
	    else if (tempList.size() >= 1) {
	        tempList.add(0, LocalizedText.getLocalizedString("SELECT"));
	    }
	    return (String[])tempList.toArray(new String[0]);
    }

	/**
	 * The current sash in the session must be an OutboundSash, or the cast throws. The first
	 * properties tab is selected and the left sash laid out again so the refilled composite shows.
	 */
	public static void loadTemplatePropertiesViewForm(boolean loadingOutboundTemplate) {
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		OutboundSash outboundSash = (OutboundSash)currentSash;
		outboundSash.templatePropertiesScreen.populateTempPropsComposite(loadingOutboundTemplate);
		outboundSash.tempPropsTabFolder.setSelection(0);
		outboundSash.leftSash.layout(true);
	}


    public static String[] getSchemaComboValues() {
    	ArrayList list = new ArrayList();
		ArrayList schemaList = (ArrayList)Session.getAttribute(Session.OUTBOUND_SCHEMA_LIST);
		if (schemaList != null) {
		    // An empty schema list counts as usable only when tables exist; then NONE is the one
		    // choice, so the result is SELECT, NONE. A null schema list, or an empty one with no
		    // tables, ends as EMPTY_COMBO.
		    if (schemaList.size() == 0){
				ArrayList tables = (ArrayList)Session.getAttribute(Session.OUTBOUND_TABLE_LIST);
				if (tables != null && tables.size() > 0) {
				    list.add(LocalizedText.getLocalizedString("NONE"));
				}
		    }
		    else{
		    	list.addAll(schemaList);
		    }
		}
	    if (list.isEmpty()) {
	    	list.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
	    }
	    else if (list.size() >= 1) {
	        list.add(0, LocalizedText.getLocalizedString("SELECT"));
	    }
	    return (String[])list.toArray(new String[0]);
    }

    
    /**
     * Deletes the first selected workflow group after confirmation: its template files and
     * save-cache entries, its directory, its group XML file, the session selections and the map
     * entry, then the tree item.
     */
    public static void deleteWorkflowGroup() {
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		OutboundSash sash = (OutboundSash)currentSash;
		Tree workflowTree = sash.workflowNavigatorTree;
		TreeItem[] items = workflowTree.getSelection();
		if (items.length == 0) {
		    MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
		    box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_WORKFLOW_TO_DELETE"));
		    box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
		    box.open();
		    return;
		}
		TreeItem item = items[0];
		MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
		DynamicText dt = new DynamicText(LocalizedText.getLocalizedString
		          ("BOX_ARE_YOU_SURE_YOU_WANT_TO_DEL_WORKFLOW_GROUP"));
		dt.setNextPlaceHolder(item.getText());
		box.setMessage(dt.getText());
		box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
		int result = box.open();
		if (result == SWT.YES) {
		    try {
			 Map<String, WorkflowGroup> wfGroupMap =
			                               BridgeGateController.getInstance().
			                                getWfGroupMap();
			 String accountName = (String)Session.getAttribute("ACCOUNT_NAME");
			 String wfGroupName = item.getText();
			 // The group map is keyed by account name and group name joined with a slash; the same
			 // key is removed from the map later.
			 WorkflowGroup wfGroup = (WorkflowGroup)wfGroupMap.get(accountName + "/" + wfGroupName);
			 // remove inbound templates
			 File inDir = new File(BridgeGateController.getInstance().getAccountRootDir()
			                         + "/" + accountName + "/" + wfGroupName + "/inbound_templates");
			 if (inDir.exists()) {
			     File[] files = inDir.listFiles();
			     for (int i = 0; i < files.length; i++) {
			         File inFile = files[i];
			         // The cache entry is removed before the file, so the cache drops the template
			         // even when the file can only be scheduled for deletion at exit.
			         Session.removeFromInboundSaveCache(accountName + "/" + wfGroupName +
			                                               "/inbound_templates/" + inFile.getName());
			         // A file that cannot be deleted now is deleted when the JVM exits, so one
			         // locked file does not stop the rest of the group from being removed.
			         if (inFile.delete() == false) {
			             inFile.deleteOnExit();
			         } 
			     }
			 }
			 // remove outbound templates
			 File outDir = new File(BridgeGateController.getInstance().getAccountRootDir()
			                         + "/" + accountName + "/" + wfGroupName +
			                          "/outbound_templates");
			 if (outDir.exists()) {
			     File[] files = outDir.listFiles();
			     for (int i = 0; i < files.length; i++) {
			         File outFile = files[i];
			         Session.removeFromOutboundSaveCache(accountName + "/" + wfGroupName +
			                                               "/outbound_templates/" +
			                                               outFile.getName());
			         if (outFile.delete() == false) {
			             outFile.deleteOnExit();
			         } 
			     }
			 }
			 // get the workflow directory
			 File file = new File(BridgeGateController.getInstance().getAccountRootDir()
			                         + "/" + accountName + "/" + wfGroupName);
			 // remove workflow files
			 File[] files = file.listFiles();
			 for (int i = 0; i < files.length; i++) {
			     File tempFile = files[i];
			     if (tempFile.delete() == false) {
			         tempFile.deleteOnExit();
			     }
			 }
			 // File.delete fails on a directory that still has entries, such as the template
			 // subdirectories, which is why deleteDirectory below removes whatever is left.
			 if (file.delete() == false) {
			     file.deleteOnExit();
			 }
			 // remove workflow group file
			 file =
			     new File(BridgeGateController.getInstance().getAccountRootDir() + "/" + accountName + "/" +
			              wfGroupName + ".xml");
			 if (file.delete() == false) {
			     file.deleteOnExit();
			 }
			 // remove workflow group folder
			 file =
			     new File(BridgeGateController.getInstance().getAccountRootDir() + "/" + accountName + "/" +
			              wfGroupName);
			 if (file.exists()) {
			     FileUtil.deleteDirectory(file);
			 }
			 // clean up the internal data structure
			 Iterator it = wfGroup.getWorkFlowMap().values()
			                      .iterator();
			 while (it.hasNext()) {
			     Workflow workflow = (Workflow)it.next();
			     Session.removeFromSaveCache(workflow, true);
			 }
			 Session.setAttribute("SELECTED_WORKFLOW_GROUP",
			                       null);
			 Session.setAttribute("SELECTED_WORKFLOW",
			                       null);
			 Session.setAttribute("SELECTED_WORKFLOW_ITEM",
			                       null);
			 wfGroupMap.remove(accountName + "/" + wfGroupName);
			 item.dispose();
		    }
		    catch (Exception e) {
			  e.printStackTrace();
			  MessageBox readOnlyBox =
				              new MessageBox(shell, SWT.ICON_ERROR);
				          readOnlyBox.setMessage(LocalizedText.getLocalizedString("MSG_READ_ONLY"));
				          readOnlyBox.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				          readOnlyBox.open();
		    }
		    // Runs whether or not the delete worked, so the navigator always ends with a selection
		    // when the tree has items.
		    if (workflowTree.getTopItem() != null) {
		      workflowTree.setSelection(new TreeItem[] { workflowTree.getTopItem() });
		    }
		    setWorkflowGroupNavigatorSelection();
		}
    }
    
    /**
     * Only for type "ELEMENT" does this walk up to the nearest ancestor holding a non-XML Loop, or
     * null when none exists. Any other type returns the item passed in, unchanged.
     */
    private static TreeItem getParentTreeItemByType(TreeItem treeItem, String outboundItemType) {
    	
    	if ("ELEMENT".equals(outboundItemType)){
	    	while (treeItem != null){
	    		if (treeItem.getData() instanceof Loop){
	    			Loop loop = (Loop)treeItem.getData();
	    			if (!loop.isXMLRecord()){
	    				return treeItem;
	    			}
	    		}
	    		treeItem = treeItem.getParentItem();
	    	}
    	}
    	return treeItem;
    }
    

    
	
    /**
     * Adds an unnamed condition. With nothing selected it goes to the top-level list; a selected
     * group gets it as a child; a selected plain condition gets a sibling under its parent, or at
     * top level when it has no parent.
     */
    public static void createNewConditionalFieldsCondition() {
	Condition c1;
	TreeItem item;
	ConditionalFields conditionFields = ((ConditionalFieldsScreen) selectedItemScreen).conditionalFields;
	ArrayList conditionList = conditionFields.getCondition().getConditionList();
	Tree conditionTree = ((ConditionalFieldsScreen) selectedItemScreen).conditionTree;
	TreeItem[] items = conditionTree.getSelection();

	 Menu condMenu = conditionTree.getMenu();
	 // Menu item 3 is enabled because the tree is now non-empty; the delete method disables it
	 // again once the tree is empty.
	 condMenu.getItem(3).setEnabled(true);	

	 c1 = new Condition();
	 c1.setName(LocalizedText.getLocalizedString("UNNAMED"));
	 if (items.length == 0) {
	     item = new TreeItem(conditionTree, 0);
	     item.setText(c1.toString());
	     item.setData(c1);
	     item.setImage(ImageManager.imgRecordMapping16);
	     conditionTree.setSelection(new TreeItem[] { item });
	     conditionList.add(c1);
	 }
	 else {
	     TreeItem selectedItem = items[0];
	     Condition selectedCondition = null;
	     selectedCondition = (Condition)selectedItem.getData();
	     if (selectedCondition.isConditionGroup) {
		 item = new TreeItem(selectedItem, 0);
		 item.setText(c1.toString());
		 item.setData(c1);
		 item.setImage(ImageManager.imgRecordMapping16);
		 conditionTree.setSelection(new TreeItem[] { item });
		 // A group with no operator is given AND before the child copies it, so new children never
		 // have a null operator.
		 if (null == selectedCondition.getOperator()) {
		     selectedCondition.setOperator("AND");
		 }
		 c1.setOperator(selectedCondition.getOperator());
		 selectedCondition.getConditionList().add(c1);
	     }
	     else {
		 if (selectedItem.getParentItem() != null) {
		     TreeItem parentItem = selectedItem.getParentItem();
		     Condition parentCondition = (Condition)parentItem.getData();
		     item = new TreeItem(parentItem, 0);
		     item.setText(c1.toString());
		     item.setData(c1);
		     item.setImage(ImageManager.imgRecordMapping16);
		     conditionTree.setSelection(new TreeItem[] { item });
		     // A sibling takes the parent's child operator, which keeps it matching the AND/OR
		     // shown on the parent.
		     c1.setOperator(parentCondition.getChildOperator());
		     parentCondition.getConditionList().add(c1);
		 }
		 else {
		     item = new TreeItem(conditionTree, 0);
		     item.setText(c1.toString());
		     item.setData(c1);
		     item.setImage(ImageManager.imgRecordMapping16);
		     conditionTree.setSelection(new TreeItem[] { item });
		     conditionList.add(c1);
		 }
	     }
	 }
	 ((ConditionalFieldsScreen) selectedItemScreen).setConditionTreeSelection();
    }

    
    /**
     * Adds a compound condition that starts as an AND group with two unnamed children, also AND,
     * so a new group is never empty. It is placed by the same rules as a single condition.
     */
    public static void createNewConditionalFieldsCompoundCondition() {
    	Condition c1;
    	TreeItem item;
    	ConditionalFields conditionFields = ((ConditionalFieldsScreen) selectedItemScreen).conditionalFields;
    	ArrayList conditionList = conditionFields.getCondition().getConditionList();
    	Tree conditionTree = ((ConditionalFieldsScreen) selectedItemScreen).conditionTree;
    	TreeItem[] items = conditionTree.getSelection();
    
    	 Menu condMenu = conditionTree.getMenu();
    	 condMenu.getItem(3).setEnabled(true);		 
    	 c1 = new Condition();
    	 c1.setName(LocalizedText.getLocalizedString("COMP_COND"));
    	 c1.setChildOperator("AND");
    	 c1.isConditionGroup = true;
    	 ArrayList condList = new ArrayList();
    	 Condition c2 = new Condition();
    	 c2.setName(LocalizedText.getLocalizedString("UNNAMED")+"1");
    	 c2.setOperator("AND");
    	 Condition c3 = new Condition();
    	 c3.setName(LocalizedText.getLocalizedString("UNNAMED")+"2");
    	 c3.setOperator("AND");
    	 condList.add(c2);
    	 condList.add(c3);
    	 c1.setConditionList(condList);
    	 
    	if (items.length == 0) {
		    item = new TreeItem(conditionTree, 0);
		    item.setText(c1.toString() + getAndOrGuiText(c1));
		    item.setData(c1);
		    item.setImage(ImageManager.imgCompoundRecordMapping16);
		    conditionTree.setSelection(new TreeItem[] { item });
		    conditionList.add(c1);
		 }
		 else {
		     TreeItem selectedItem = items[0];
		     Condition selectedFilter = (Condition)selectedItem.getData();
		     if (selectedFilter.isConditionGroup) {
			  item = new TreeItem(selectedItem, 0);
			  item.setText(c1.toString() + getAndOrGuiText(c1));
			  item.setData(c1);
			  item.setImage(ImageManager.imgCompoundRecordMapping16);
			  conditionTree.setSelection(new TreeItem[] { item });
			  // Unlike the single-condition path, this copies the group's operator without filling
			  // in AND, so it may be null here.
			  c1.setOperator(selectedFilter.getOperator());
			  selectedFilter.getConditionList().add(c1);
		     }
		     else {
			  if (selectedItem.getParentItem() != null) {
				  TreeItem parentItem = selectedItem.getParentItem();
				  Condition parentFilter = (Condition)parentItem.getData();
				  item = new TreeItem(parentItem, 0);
				  item.setText(c1.toString() + getAndOrGuiText(c1));
				  item.setData(c1);
				  item.setImage(ImageManager.imgCompoundRecordMapping16);
				  conditionTree.setSelection(new TreeItem[] { item });
				  c1.setOperator(parentFilter.getChildOperator());
				  parentFilter.getConditionList().add(c1);
			  }
			  else {
			      item = new TreeItem(conditionTree, 0);
			      item.setText(c1.toString() + getAndOrGuiText(c1));
			      item.setData(c1);
			      item.setImage(ImageManager.imgCompoundRecordMapping16);
			      conditionTree.setSelection(new TreeItem[] { item });
			      conditionList.add(c1);
			  }
		     }
		 }
    	
    	// Tree rows for the two children are built after the parent row exists. They mirror c2 and
    	// c3, which are already in c1's condition list.
    	TreeItem item2 = new TreeItem(item, 0);
    	item2.setText(c2.toString());
    	item2.setData(c2);
    	item2.setImage(ImageManager.imgRecordMapping16);
    	
    	TreeItem item3 = new TreeItem(item, 0);
    	item3.setText(c3.toString());
    	item3.setData(c3);
    	item3.setImage(ImageManager.imgRecordMapping16);
    	
    	item.setExpanded(true);
		
    	((ConditionalFieldsScreen) selectedItemScreen).setConditionTreeSelection();
    }

  
    /**
     * Removes the first selected condition from its parent's list, or from the top-level list when
     * it has no parent, then disposes its row along with any child rows.
     */
    public static void deleteConditionalFieldsCondition() {
	Condition c1;
	TreeItem item;
	ConditionalFields conditionFields = ((ConditionalFieldsScreen) selectedItemScreen).conditionalFields;
	ArrayList conditionList = conditionFields.getCondition().getConditionList();
	Tree conditionTree = ((ConditionalFieldsScreen) selectedItemScreen).conditionTree;
	TreeItem[] items = conditionTree.getSelection();
	
	 if (items.length == 0) {
	     MessageBox box =
	         new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
	     box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_CONDITION_TO_DELETE"));
	     box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
	     box.open();
	     return;
	 }
	 
	 item = items[0];
	 c1 = (Condition)item.getData();
	 if (item.getParentItem() != null) {
	     TreeItem selectedParentItem = item.getParentItem();
	     Condition parentCondition = (Condition)selectedParentItem.getData();
	     parentCondition.getConditionList().remove(c1);
	 }
	 else {
	     conditionList.remove(c1);
	 }
	 item.dispose();
	 
	 // Selection moves to the first top-level item, not to a neighbour of the deleted one.
	 items = conditionTree.getItems();
	 if (items.length > 0) {
	     conditionTree.setSelection(new TreeItem[] { items[0] });
	 }

	 if (conditionTree.getItems().length <= 0) {
		 Menu condMenu = conditionTree.getMenu();
		 condMenu.getItem(3).setEnabled(false);		 
	 }
	 ((ConditionalFieldsScreen) selectedItemScreen).setConditionTreeSelection();

    }

	/**
	 * Any child operator other than "AND", null included, is shown as OR.
	 */
	private static String getAndOrGuiText(Condition c) {
		if ("AND".equals(c.getChildOperator())) {
			return " (" + LocalizedText.getLocalizedString("BTN_AND")+ ")";
		}
		else  {
			 return " (" + LocalizedText.getLocalizedString("BTN_OR") + ")";
		}
	}
    
}
