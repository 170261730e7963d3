package com.norsalor.bridgegate.gui.screen.outbound;
import com.norsalor.bridgegate.ConditionalFields;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.OutboundTemplateMaintenance;
import com.norsalor.bridgegate.Variable;
import com.norsalor.bridgegate.VariableCollection;
import com.norsalor.bridgegate.VariableList;
import com.norsalor.bridgegate.db.CustomDBField;
import com.norsalor.bridgegate.gui.comp.ElseConditionWrapper;
import com.norsalor.bridgegate.gui.comp.TreeItemHolder;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.SashManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.controller.TemplateController;
import com.norsalor.bridgegate.localization.LocalizedText;
import java.util.ArrayList;
import java.util.HashMap;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class OutboundController extends TemplateController {

	static Shell shell = (Shell) Session.getAttribute("SHELL");
	
	public static OutboundScreenBase selectedItemScreen = null;
	
	static public void createNewConditionalFieldElseList() {
		try {
			Tree selectedTree = getCurrentTargetTree();
						
			// if no item selected - and there is one or more items - select the first one
			if (selectedTree.getSelection().length == 0 && selectedTree.getItemCount() > 0) {
				selectedTree.setSelection(selectedTree.getItems()[0]);
			}

			TreeItem []items = selectedTree.getSelection();
			TreeItem cfTreeItem = null;
			
			if (items.length == 0) {
				MessageBox box = new MessageBox (shell, SWT.OK | SWT.ICON_ERROR );
				box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_LOC_IN_RECORDS_TREE_TO_ADD_COND_FLD_LIST_TO"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				return;
			}
			else {
				TreeItem item = items[0];
				if (item.getData() instanceof ConditionalFields) {
					cfTreeItem = item;
				}
				else if (item.getParentItem() != null) {
					item = item.getParentItem();
					if (item.getData() instanceof ConditionalFields) {
						cfTreeItem = item;
					}
				}
			}
			
			
			// cfTreeItem is null when neither the selected item nor its parent holds
			// ConditionalFields. The NullPointerException here is then only printed by the catch
			// below, and nothing is added.
			ConditionalFields cfParent = (ConditionalFields)cfTreeItem.getData();
			// Replaces any existing else list with an empty one, so earlier else entries on this
			// condition are dropped.
			cfParent.setElseFieldList(new ArrayList());
			// The else list name is built from the condition name, e.g. condition "A" gives "A "
			// followed by the localized else suffix.
			cfParent.setElseFieldListName(cfParent.getCondition().getName() + " " + LocalizedText.getLocalizedString("CONDITIONAL_FIELDS_ELSE_NAME"));
			
			ElseConditionWrapper elseCondWrap = new ElseConditionWrapper();
			elseCondWrap.setParentConditionalField(cfParent);
			
			TreeItemHolder temporaryItemHolder = new TreeItemHolder();
			temporaryItemHolder.setData(elseCondWrap);
			
			// The else wrapper is inserted at the ConditionalFields node itself, not at the
			// selected child.
			TreeItem targetNode = cfTreeItem;
			
			insertTreeItemFromAction(selectedTree, temporaryItemHolder, targetNode) ;
			setTargetTreeItemSelection();
		}
		catch(Throwable e) {
			e.printStackTrace();
		}
	}
	
	static public void createNewVariableCollectionAction() {
		
		VariableCollectionScreen screen = (VariableCollectionScreen)selectedItemScreen;
		
		Tree variableTree = screen.variableTree;
		VariableList variableList = screen.variableList;
		
		VariableCollection v = new VariableCollection();
		
		// The model entry is added before the tree item, so the tree item data and the list refer
		// to the same object.
		variableList.add(v);
				
		HashMap fieldMap = v.getFieldMap();
		
		CharSequence cs;
				
		// Workflow session name and initial value are stored only when the user set them. Missing
		// keys mean not set.
		if (screen.btnAddToWorkflow.getSelection()) {
			cs = screen.txtAddToWorkflow.getText();
			fieldMap.put("WF_SESSION_NAME", cs);
		}
		if (screen.txtInitialValue.getText().length() > 0) {
			cs = screen.txtInitialValue.getText();
			fieldMap.put("START_VALUE", cs);
		}
		if (screen.cmbName.getText().length() > 0) {
			v.setName(screen.cmbName.getText());
		}
		
		TreeItem item = new TreeItem (variableTree, SWT.NONE);
		// "UNKNOWN" is only a placeholder. selectVariableAction is expected to refresh the label
		// from the selected data.
		item.setText("UNKNOWN");
		item.setData(v);
		
		item.setImage(ImageManager.imgVariable16);
		
		variableTree.setSelection(new TreeItem[]{item});
		screen.selectVariableAction();
	
	}
	

	static public void createNewVariableCollection() {
		
		try {
			Tree selectedTree = getCurrentTargetTree();
						
			// if no item selected - and there is one or more items - select the first one
			if (selectedTree.getSelection().length == 0 && selectedTree.getItemCount() > 0) {
				selectedTree.setSelection(selectedTree.getItems()[0]);
			}

			TreeItem []items = selectedTree.getSelection();
			if (items.length == 0) {
				MessageBox box = new MessageBox (shell, SWT.OK | SWT.ICON_ERROR );
				box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_LOC_IN_RECORDS_TREE_TO_ADD_VAR_TO"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				return;
			}
			
			VariableList newVar = new VariableList();
			// The collection flag decides how doesItemExistByName treats this list under the
			// "VariableCollection" limit.
			newVar.setIsVariableCollection(true);
			newVar.setName("VC" + LocalizedText.getLocalizedString("UNNAMED"));
			
			VariableCollection v = new VariableCollection();
			// A new collection starts with one empty VariableCollection, so its screen has an
			// entry to show.
			newVar.add(v);
			
			TreeItemHolder temporaryItemHolder = new TreeItemHolder();
			temporaryItemHolder.setData(newVar);
			
			// This branch never runs, because an empty selection already returned above. Only the
			// else branch inserts.
			if (items.length == 0) {
				insertTreeItemFromAction(selectedTree, temporaryItemHolder, null);
			}
			else {
				TreeItem targetNode = items[0];
				
				insertTreeItemFromAction(selectedTree, temporaryItemHolder, targetNode);
			}
			setTargetTreeItemSelection();
	
	
		}
		catch(Throwable e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Passed to createNewVariableAction. A false value makes new variables default to the SET
	 * action.
	 */
	static boolean flag = false;
	static public void createNewVariable() {
		
		try {
			Tree selectedTree = getCurrentTargetTree();
						
			// if no item selected - and there is one or more items - select the first one
			if (selectedTree.getSelection().length == 0 && selectedTree.getItemCount() > 0) {
				selectedTree.setSelection(selectedTree.getItems()[0]);
			}

			TreeItem []items = selectedTree.getSelection();
			if (items.length == 0) {
				MessageBox box = new MessageBox (shell, SWT.OK | SWT.ICON_ERROR );
				box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_LOC_IN_RECORDS_TREE_TO_ADD_VAR_TO"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				return;
			}
			
			VariableList newVar = new VariableList();
			newVar.setIsVariableCollection(false);
			newVar.setName("VAR" + LocalizedText.getLocalizedString("UNNAMED"));
			
			TreeItemHolder temporaryItemHolder = new TreeItemHolder();
			temporaryItemHolder.setData(newVar);
			TreeItem targetNode = null ;
			if (items.length == 0) {
				insertTreeItemFromAction(selectedTree, temporaryItemHolder, null);
			}
			else {
				targetNode = items[0];
				insertTreeItemFromAction(selectedTree, temporaryItemHolder, targetNode);
			}
			setTargetTreeItemSelection();
			
			// When a VariableScreen is active, its form values build the first Variable. On any
			// other screen an empty Variable is added instead, so the list is never left empty.
			if (selectedItemScreen instanceof VariableScreen) {
				createNewVariableAction(flag);
				((VariableScreen)selectedItemScreen).resizeScrollBars();
			}
			else {
				newVar.add(new Variable());
			}
			
		}
		catch(Throwable e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * A null argument throws on unboxing at the isCalledFromRightcLick check below.
	 */
	static public void createNewVariableAction(Boolean isCalledFromRightcLick) {
		
		
		VariableScreen screen = (VariableScreen)selectedItemScreen;
		
		Tree variableTree = screen.variableTree;
		VariableList variableList = screen.variableList;
		
		Variable v = new Variable();
		variableList.add(v);
				
		HashMap fieldMap = v.getFieldMap();
		
		CharSequence cs;
				
		if (screen.btnAddToWorkflow.getSelection()) {
			cs = screen.txtAddToWorkflow.getText();
			fieldMap.put("WF_SESSION_NAME", cs);
		}
		if (screen.txtInitialValue.getText().length() > 0) {
			cs = screen.txtInitialValue.getText();
			fieldMap.put("START_VALUE", cs);
		}
		if (screen.cmbName.getText().length() > 0) {
			v.setName(screen.cmbName.getText());
		}
		
		// Right-click creation defaults to CONCATENATE, other creation to SET. The localized label
		// is turned back into a stored action value before it is saved.
		String action = LocalizedText.getLocalizedString("SET");
		if(isCalledFromRightcLick) {
			action = LocalizedText.getLocalizedString("CONCATENATE");
		}
		action = VariableList.getVariableActionFromLocalizedType(action);
		fieldMap.put("ACTION", action);
		
		fieldMap.put("FIELDTYPE", "ALPHA");
		
		TreeItem item = new TreeItem (variableTree, SWT.NONE);
		item.setText("UNKNOWN");
		item.setData(v);
		
		item.setImage(ImageManager.imgVariable16);
		
		variableTree.setSelection(new TreeItem[]{item});
		screen.selectVariableAction();
		
		screen.resizeScrollBars();
		
	}
	
	static public void deleteVariableAction() {
		
		VariableScreen screen = (VariableScreen)selectedItemScreen;
		
		Tree variableTree = screen.variableTree;
		VariableList variableList = screen.variableList;
		
		TreeItem []items = variableTree.getSelection();
		if (items.length == 0) {
			return;
		}
		
		
		
		TreeItem item = items[0];
		Variable var = (Variable)item.getData();
		// The model is changed before the tree item is disposed, because disposing it loses access
		// to its data.
		variableList.remove(var);
		
		
		item.dispose();
		
		
		screen.populateVariableList();
		
	}
	
	static public Variable copiedVariable = null;

	
	static public Variable copyVariableAction() {
		
		VariableScreen screen = (VariableScreen)selectedItemScreen;

		Tree variableTree = screen.variableTree;
		VariableList variableList = screen.variableList;
		
		TreeItem []items = variableTree.getSelection();
		Variable var = null;
		
		if (items.length > 0) {
			TreeItem item = items[0];
			var = (Variable)item.getData();
		}
		
        // Stores a reference, not a copy, so later edits to the source variable show up in what is
        // pasted. The clone is made at paste time.
        copiedVariable = var;
        
		return var;
	}	
	
	static public Variable pasteVariableAction() {
		
		VariableScreen screen = (VariableScreen)selectedItemScreen;

		Tree variableTree = screen.variableTree;
		VariableList variableList = screen.variableList;
		
		TreeItem []items = variableTree.getSelection();
			
		Variable var = null;
		
		if (items.length > 0) {
			TreeItem item = items[0];
			var = (Variable)item.getData();
			// This adds the selected variable object itself to the list again, so both entries
			// share one instance.
			variableList.add(var);
			screen.populateVariableList();
		}
		
        
		return var;
	}	
	static public Variable pasteAlreadyCopiedVariableAction() {
		
		VariableScreen screen = (VariableScreen)selectedItemScreen;

		Tree variableTree = screen.variableTree;
		VariableList variableList = screen.variableList;
		
		TreeItem []items = variableTree.getSelection();
		
		Variable var = null;
		if(null != copiedVariable) {
		
			// The copied variable is added only when a row is selected, but the list is
			// repopulated either way.
			if (items.length > 0) {
			
				variableList.add((Variable)copiedVariable.clone());
			
			}
        
            screen.populateVariableList();
            
		}
		// Always returns null, even after a paste.
		return var;
	}	
	
	
	static public void deleteVariableCollectionAction() {
		
		VariableCollectionScreen screen = (VariableCollectionScreen)selectedItemScreen;
		
		Tree variableTree = screen.variableTree;
		VariableList variableList = screen.variableList;
		
		TreeItem []items = variableTree.getSelection();
		if (items.length > 0) {
			TreeItem item = items[0];
			Variable var = (Variable)item.getData();
			variableList.remove(var);
			
			item.dispose();
			
			
			screen.populateVariableList();
		}
		
		// Selection is read again after repopulating. With nothing selected, the remembered item
		// is cleared and menu entry index 2 is disabled.
		items = variableTree.getSelection();
		if (items.length == 0) {
			screen.lastSelectedVariableItem = null;
			Menu condMenu = variableTree.getMenu();
			condMenu.getItem(2).setEnabled(false);
		}
		
	}

	static public void createTradingPartnerLookupField() {
		
		OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		OutboundSash outboundSash = (OutboundSash)currentSash;
		
		Tree tradingPartnerTree = outboundSash.templatePropertiesScreen.tradingPartnerTree;
		
		HashMap hm = new HashMap();
		
		ArrayList tradingPartners = otMaint.getTradingPartnerList();
		
		// A template may have no partner list yet. One is created and stored so later adds and
		// removes act on the template's own list.
		if (tradingPartners == null) {
			tradingPartners = new ArrayList();
			otMaint.setTradingPartnerList(tradingPartners);
		}
		// The empty map is both the model entry and the tree item data, so deleting by that item
		// removes this exact entry.
		tradingPartners.add(hm);
		
		TreeItem item = new TreeItem (tradingPartnerTree, SWT.NONE);
		item.setText(LocalizedText.getLocalizedString("MNU_LOOKUP_FLD"));
		item.setData(hm);
		
		item.setImage(ImageManager.imgCustomDBField16);
		
		tradingPartnerTree.setSelection(new TreeItem[]{item});
		outboundSash.templatePropertiesScreen.setTradingPartnerLookupFieldSelection();
	
	}
	
	static public void deleteTradingPartnerLookupField() {
		
		OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		OutboundSash outboundSash = (OutboundSash)currentSash;
		
		Tree tradingPartnerTree = outboundSash.templatePropertiesScreen.tradingPartnerTree;
			
		
		ArrayList tradingPartners = otMaint.getTradingPartnerList();
		
		if (tradingPartners == null) {
			tradingPartners = new ArrayList();
			otMaint.setTradingPartnerList(tradingPartners);
		}
		
		TreeItem []items = tradingPartnerTree.getSelection();
		if (items.length == 0) {
			return;
		}
		
		
		
		TreeItem item = items[0];
		HashMap hm = (HashMap)item.getData();
		tradingPartners.remove(hm);
		
		
		item.dispose();
		
		
		// After a delete, the top remaining partner is selected. When the last one is gone, the
		// lookup falls back to a constant.
		if (tradingPartnerTree.getItemCount() > 0) {
			tradingPartnerTree.setSelection(new TreeItem[] {tradingPartnerTree.getTopItem()});
			outboundSash.templatePropertiesScreen.setTradingPartnerLookupFieldSelection();
			
			try {
				// The screen reloads only for the inbound-data source type. If the check itself
				// fails, it reloads anyway. This block runs twice, so the reload can happen twice.
				if (outboundSash.templatePropertiesScreen.cmbSourceType.getText().equals(LocalizedText.getLocalizedString("INBOUND_DATA"))) {			
					SashManager.reloadCurrentScreen();
				}
			}
			catch(Exception ex) {
				SashManager.reloadCurrentScreen();
			}
			try {
				if (outboundSash.templatePropertiesScreen.cmbSourceType.getText().equals(LocalizedText.getLocalizedString("INBOUND_DATA"))) {			
					SashManager.reloadCurrentScreen();
				}
			}
			catch(Exception ex) {
				SashManager.reloadCurrentScreen();
			}
		}
		else {
			outboundSash.templatePropertiesScreen.resetPartnerLookupToConstant();
		}
		
	}
	
	static public void createNewCustomDBFieldInboundField() {
		
		CustomDBFieldScreen screen = (CustomDBFieldScreen)selectedItemScreen;
		
		Tree inboundTree = screen.inboundTree;
		ArrayList inboundFieldList = screen.inboundFieldList;
		TabFolder tabFolder = screen.tabFolder;
		
		Field field = new Field();
		field.setMapName(LocalizedText.getLocalizedString("UNNAMED"));
		field.setArgType("IN");

		field.setArgName(LocalizedText.getLocalizedString("UNNAMED"));
		
		inboundFieldList.add(field);
		
		//switch to inbound tab
		tabFolder.setSelection(0);
		
		TreeItem item = new TreeItem (inboundTree, SWT.NONE);
		item.setText(field.toString());
		item.setData(field);
		
		item.setImage(ImageManager.imgCustomDBField16);
		
		inboundTree.setSelection(new TreeItem[]{item});
		screen.selectInboundField();
	}	
	
	static public void createNewCustomDBFieldOutboundField() {
		
		CustomDBFieldScreen screen = (CustomDBFieldScreen)selectedItemScreen;

		Tree outboundTree = screen.outboundTree;
		ArrayList outboundFieldList = screen.outboundFieldList;
		TabFolder tabFolder = screen.tabFolder;
		
		Field field = new Field();
		// Map name and field name use the same default generator, with the last flag choosing
		// between the two forms.
		field.setMapName(getDefaultCustomDBFieldOutBoundFieldName(outboundTree, 0, false));

		field.setFieldName(getDefaultCustomDBFieldOutBoundFieldName(outboundTree, 0, true));
		
		field.setArgType("OUT");
		
		outboundFieldList.add(field);
		
		//switch to outbound tab
		tabFolder.setSelection(1);
		
		TreeItem item = new TreeItem (outboundTree, SWT.NONE);
		item.setText(field.getFieldName());
		item.setData(field);
		
		item.setImage(ImageManager.imgCustomDBField16);
		
		outboundTree.setSelection(new TreeItem[]{item});
		screen.selectOutboundField();
	}
	
	
	static public void deleteCustomDBFieldSelectedField() {
		
		CustomDBFieldScreen screen = (CustomDBFieldScreen)selectedItemScreen;
		
		TabFolder tabFolder = screen.tabFolder;
		
		int i = tabFolder.getSelectionIndex();
		
		// The visible tab decides which list a delete acts on, so the selection on the hidden tab
		// is ignored.
		if (i == 0) { // deleting input field
			Tree inboundTree = screen.inboundTree;
			ArrayList inboundFieldList = screen.inboundFieldList;
			TreeItem []items = inboundTree.getSelection();
			if (items.length > 0) {
				TreeItem item = items[0];
				Object o = item.getData();
				inboundFieldList.remove(o);
				
				
				item.dispose();
				
				
				screen.populateInboundFields();
			}
		}
		else { // deleting output field
			Tree outboundTree = screen.outboundTree;
			ArrayList outboundFieldList = screen.outboundFieldList;
			
			TreeItem []items = outboundTree.getSelection();
			
			if (items.length > 0) {
				TreeItem item = items[0];
				Object o = item.getData();
				outboundFieldList.remove(o);
				
				item.dispose();
								
				screen.populateOutboundFields();
			}
		}
	}	
	
	static public void createNewSequence() {
		try {
			Tree selectedTree = getCurrentTargetTree();
						
			// if no item selected - and there is one or more items - select the first one
			if (selectedTree.getSelection().length == 0 && selectedTree.getItemCount() > 0) {
				selectedTree.setSelection(selectedTree.getItems()[0]);
			}

			TreeItem []items = selectedTree.getSelection();
			if (items.length == 0) {
				MessageBox box = new MessageBox (shell, SWT.OK | SWT.ICON_ERROR );
				box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_LOC_IN_RECORDS_TREE_TO_ADD_SEQ_TO"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				return;
			}
			
			
			CustomDBField newField = new CustomDBField();
			// The type string separates a sequence from a query CustomDBField. Both are inserted
			// the same way.
			newField.setType("SEQUENCE");
			
			TreeItemHolder temporaryItemHolder = new TreeItemHolder();
			temporaryItemHolder.setData(newField);
			
			if (items.length == 0) {
				insertTreeItemFromAction(selectedTree, temporaryItemHolder, null);
			}
			else {
				TreeItem targetNode = items[0];
				
				insertTreeItemFromAction(selectedTree, temporaryItemHolder, targetNode);
			}
			setTargetTreeItemSelection();
	
	
		}
		catch(Throwable e) {
			e.printStackTrace();
		}
		
	}
	static public void createNewCustomDBField() {
		try {
			Tree selectedTree = getCurrentTargetTree();
						
			// if no item selected - and there is one or more items - select the first one
			if (selectedTree.getSelection().length == 0 && selectedTree.getItemCount() > 0) {
				selectedTree.setSelection(selectedTree.getItems()[0]);
			}

			TreeItem []items = selectedTree.getSelection();
			if (items.length == 0) {
				MessageBox box = new MessageBox (shell, SWT.OK | SWT.ICON_ERROR );
				box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_LOC_IN_RECORDS_TREE_TO_ADD_CUST_DB_FLD_TO"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				return;
			}
			
			
			CustomDBField newField = new CustomDBField();
			newField.setType("QUERY");
			
			TreeItemHolder temporaryItemHolder = new TreeItemHolder();
			temporaryItemHolder.setData(newField);
			
			if (items.length == 0) {
				insertTreeItemFromAction(selectedTree, temporaryItemHolder, null);
			}
			else {
				TreeItem targetNode = items[0];
				
				insertTreeItemFromAction(selectedTree, temporaryItemHolder, targetNode);
			}
			setTargetTreeItemSelection();
	
	
		}
		catch(Throwable e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Counts the descendants of item, never item itself, whose data has exactly the given class.
	 */
	static public int getTotalNumberOfItems(TreeItem item, Class clazz) {
		int count = 0;
		
		TreeItem [] children = item.getItems();
		
		for (int i = 0; i < children.length; i++) {
			
			TreeItem child = children[i];
			
			// Compares the exact runtime class, so subclasses of clazz are not counted. A child
			// with null data throws here.
			if (child.getData().getClass() == clazz) {
				
				count++;
			}
			if (child.getItemCount() > 0) {
				
				// Counts every descendant level. For example, two matching children, one of which
				// has a matching grandchild, give 3.
				count += getTotalNumberOfItems(child, clazz);
			}
			
		}
		
		return count;
	}


	
	/*
	* @param	name	check the name against the names of the items beside the current tree selection and return true if it already exists
	* 
	* @return	retVal	true if the name is already used
	*/
	public static boolean doesItemExistByName(String name) {
		return doesItemExistByName(name, null);
	}
	


	/*
	* @param	name	check the name against the names of the items beside the current tree selection and return true if it already exists
	* @param	limitToType - restrict the check to a certain type of item (i.e. Field, Variable, VariableCollection)
	* 
	* @return	retVal	true if the name is already used
	*/
	public static boolean doesItemExistByName(String name, String limitToType) {
		try {
			// Null or empty names never count as duplicates, so callers can validate blank input
			// without a tree lookup.
			if (name == null || "".equals(name)) {
				return false;
			}
		
			Tree selectedTree = getCurrentTargetTree();
			TreeItem []items = selectedTree.getSelection();
			
			// The search covers the siblings of the first selected item, not the whole tree. An
			// empty selection or a top-level item, whose parent is null, throws here and is
			// reported as false through the catch.
			return(doesItemExistByNameRecurse(items[0].getParentItem().getItems(), name, limitToType));
		}
		catch (Exception e) {
			return false;
		}
	}
	
	/*
	 * recursive call of doesItemExistByName
	 * 
	 * @return retVal true if the name is used
	 */
	private static boolean doesItemExistByNameRecurse(TreeItem []items, String name, String limitToType) {
		boolean retVal = false;
		
		for (int i = 0; i < items.length; i++) {
			
			TreeItem treeItem = items[i];
			
			// A Field matches when no type limit is given or the limit is "Field". VariableList
			// entries match only under an explicit "Variable" or "VariableCollection" limit, and
			// the collection flag must agree with that limit.
			if (treeItem.getData() instanceof Field && ("Field".equals(limitToType) || limitToType == null)) {
				
				if (name.equals(((Field)treeItem.getData()).getName())) {
					retVal = true;
				}
			}
			else if (treeItem.getData() instanceof VariableList && "VariableCollection".equals(limitToType) && ((VariableList)treeItem.getData()).isVariableCollection()) {
				
				if (name.equals(((VariableList)treeItem.getData()).getName())) {
					retVal = true;
				}
			}
			else if (treeItem.getData() instanceof VariableList && "Variable".equals(limitToType) && !((VariableList)treeItem.getData()).isVariableCollection()) {
				
				if (name.equals(((VariableList)treeItem.getData()).getName())) {
					retVal = true;
				}
			}
			
			// Returns on the first match, so the rest of the level and deeper levels are not
			// searched.
			if (retVal) {
				return retVal;
			}
			
			// Children are searched depth first, so a name nested under a sibling also counts as
			// used.
			if (items[i].getItemCount() > 0) {
				
				retVal = doesItemExistByNameRecurse(items[i].getItems(), name, limitToType);
				
				if (retVal) {
					return retVal;
				}
			}
			
		}
		
		return retVal;
	}
		
	
}
