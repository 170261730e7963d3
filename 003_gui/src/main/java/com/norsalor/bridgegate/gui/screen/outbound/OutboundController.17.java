package com.norsalor.bridgegate.gui.screen.outbound;
import com.norsalor.bridgegate.ConditionalFields;
import com.norsalor.bridgegate.EditRule;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroupLoop;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.gui.comp.ElseConditionWrapper;
import com.norsalor.bridgegate.gui.comp.TreeItemHolder;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.controller.TemplateController;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.TextUtil;
import java.util.ArrayList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class OutboundController extends TemplateController {
	
	static Shell shell = (Shell)Session.getAttribute("SHELL");
	public static OutboundScreenBase selectedItemScreen;
	
	
	
	
	public static void createNewFieldGroupEditRule(){
		//Get the currently selected screen
		LoopFieldGroupScreen screen = (LoopFieldGroupScreen) selectedItemScreen;
		
        // Get the Situational Field Rules tree from the screen
		Tree fieldRuleTree = screen.situationalFieldRuleTree;

        //Enable the Delete Field Rule menu item since the tree will now hold at least one rule.
        Menu condMenu = fieldRuleTree.getMenu();
        // Menu item 1 is the Delete Field Rule entry, in this method and in both delete methods
        // below.
        condMenu.getItem(1).setEnabled(true);
        

        //create a new EditRule object
        EditRule rule = new EditRule();
        // A new rule starts as a field rule with no type chosen, so the tree shows it as an
        // unknown rule type until it is edited.
        rule.setRuleType("FIELD_RULE");

        //get the current field group and add the EditRule object to it
        FieldGroupLoop fieldGroup = (FieldGroupLoop) DataProvider.getSelectedItem();

		// The model is updated first; the tree item below only points at this same rule object
		// through its data.
		fieldGroup.addRule(rule);

        //Add the item to the tree
        TreeItem item = new TreeItem(fieldRuleTree, SWT.NONE);
        item.setText(LocalizedText.getLocalizedString("TXT_INKNOWN_RULE_TYPE"));
        item.setData(rule);
        item.setImage(ImageManager.imgEditRule16);
        // The new rule is selected so that setSelectionEditRule shows its editor.
        fieldRuleTree.setSelection(new TreeItem[] { item });

        //Update the GUI for the new selection.
        screen.setSelectionEditRule();
		
	}
	
	/**
	 * Removes the first selected rule from the selected loop and from the Field Rules tree; with
	 * nothing selected it only shows an error box.
	 */
	public static void deleteSelectedRecordEditRule(){
		
   	 	//Get the currently selected screen.
   	 	LoopScreen screen = (LoopScreen) selectedItemScreen;

   	 	// Get the Field Rules tree from the screen
   	 	Tree fieldRuleTree = screen.fieldRuleTree;
	
   	 	//Get the currently selected items from the Field Rules Tree
   	 	TreeItem[] items = fieldRuleTree.getSelection();
	
   	 	//Check to see if some items have been selected.
   	 	if (items.length == 0) {
   	 		MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
   	 		box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_SIT_FLD_RULE_TO_DEL"));
   	 		box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
   	 		box.open();
   	 		return;
   	 	}
	
   	 	//Get the EditRule object
   	 	TreeItem item = items[0];
   	 	// Only the first selected item is deleted, even when several are selected.
   	 	EditRule rule = (EditRule)item.getData();
	
	
   	 	//Get the current loop and remove the EditRule object from it
   	 	Loop loop = (Loop) DataProvider.getSelectedItem();
   	 	ArrayList rules = loop.getEditRuleList();
   	 	// The rule is removed by identity, the same object stored as the tree item data when it
   	 	// was created.
   	 	rules.remove(rule);
   	 	
   	 	//Remove the item from the tree
   	 	item.dispose();
	
   	 	//Disable the Delete Field Rule menu item when the tree is empty
   	 	if (fieldRuleTree.getItems().length <= 0) {
   	 		Menu condMenu = fieldRuleTree.getMenu();
   	 		condMenu.getItem(1).setEnabled(false);
   	 	}
	
   	 	screen.selectEditRule();
	
	}
	
	public static void deleteSelectedFieldGroupEditRule(){
		//Get the currently selected screen.
		LoopFieldGroupScreen screen = (LoopFieldGroupScreen)selectedItemScreen;

		//Get the Situational Field Rules tree from the screen
		Tree situationalfieldRuleTree = screen.situationalFieldRuleTree;

		//Get the currently selected items from the SitationalFieldRules Tree
		TreeItem[] items2 = situationalfieldRuleTree.getSelection();

		//Check to see if some items have been selected.
		if (items2.length == 0) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_SIT_FLD_RULE_TO_DEL"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return;
		}

		//Get the EditRule object
		TreeItem item = items2[0];
		// As in deleteSelectedRecordEditRule, only the first selected rule is removed.
		EditRule rule = (EditRule)item.getData();

		//get the current field group and remove the EditRule object from it
		FieldGroupLoop fgLoop = (FieldGroupLoop) DataProvider.getSelectedItem();
		ArrayList rules = fgLoop.getEditRuleList();
		rules.remove(rule);
		//Remove the item from the tree
		item.dispose();

		//Disable the Delete Situational Field Rule menu item when the
		//SitationalFieldRules tree is empty
		if (situationalfieldRuleTree.getItems().length <= 0) {
			Menu condMenu2 = situationalfieldRuleTree.getMenu();
			condMenu2.getItem(1).setEnabled(false);
		}

		//update the GUI for the new selection
		screen.setSelectionEditRule();
	}
	
	/**
	 * Returns the trimmed name cut to trunc characters followed by the localized description
	 * label, e.g. "Customer" with trunc 4 gives "Cust" plus the label; a null or blank name gives
	 * the label alone.
	 */
	public static String getDescriptionTabName(String name, int trunc){
		try {
			if (name == null || name.trim().length() == 0) {
				return LocalizedText.getLocalizedString("LBL_DESC");
			}
			name = name.trim();
			if (name.length() > trunc) {
				name = name.substring(0, trunc);
			}
			return name + " " + LocalizedText.getLocalizedString("LBL_DESC");
		}
		catch(Exception e) {}
		return LocalizedText.getLocalizedString("LBL_DESC");
	}
	
	public static String createNewFieldGroupName(TreeItem parentItem) {
		String retVal = LocalizedText.getLocalizedString("UNNAMED");		
		int newNumber = 0;
		//Now get existing field group name list so that we can construct the unique field group name
		TreeItem[] siblings = parentItem.getItems();
		for (int i = 0; i < siblings.length; i++) {
			TreeItem sibling = siblings[i];
			if (sibling.getData() instanceof FieldGroupLoop) {
				 FieldGroupLoop fieldGroup = (FieldGroupLoop)sibling.getData();
				 String thisFieldGroupName = fieldGroup.getDescription();
				 if (thisFieldGroupName != null) {
					 // Sibling descriptions that start with the localized "unnamed" text take part
					 // in numbering; with "Unnamed3" and "Unnamed7" among the siblings the result
					 // is "Unnamed8", and with none it is "Unnamed1".
					 if (thisFieldGroupName.toUpperCase().startsWith(retVal.toUpperCase())) {
						 //Extract number from the field group name and keep the highest one found so far
						 try {
							 // Matching is case-insensitive but this indexOf is case-sensitive; on
							 // a name like "unnamed5" it returns -1, the substring then keeps the
							 // whole name minus its first few characters, and isNumeric filters
							 // the result out.
							 String strNumber = thisFieldGroupName.substring(thisFieldGroupName.indexOf(retVal) + retVal.length());
							 if (strNumber != null && !strNumber.isEmpty()) {
		    					 if (TextUtil.isNumeric(strNumber)) {
		    						 // Suffixes too long for an int make parseInt throw; the catch
		    						 // below only logs, so that sibling is skipped and numbering
		    						 // goes on.
		    						 int thisNumber = Integer.parseInt(strNumber);
		    						 newNumber = Math.max(thisNumber, newNumber);
		    					 }
		    				 }
						 } catch (Exception e) {
							 e.printStackTrace();
						 }
					 }
				 }
			 }
		}
		// Incremented after the scan so the returned number is always one above the highest suffix
		// found.
		newNumber++;
		return retVal + newNumber;
	}
	
	//isColumnUnique selects whether existing field names or map names are compared
	public static String getDefaultCustomDBFieldOutBoundFieldName(Tree outBoundTree, int newNumber, boolean isColumnUnique) {
		String retVal = LocalizedText.getLocalizedString("UNNAMED");
		String fieldName = null;
		//Now get existing fields names list so that we can construct the unique field name
		TreeItem[] items = outBoundTree.getItems();
		for (int i = 0; i < items.length; i++) {
			TreeItem sibling = items[i];
			Field field = (Field)sibling.getData();
			if (isColumnUnique) {
				fieldName = field.getFieldName();
			} else {
				fieldName = field.getMapName();
			}
			if (fieldName != null) {		
				 if (fieldName.toUpperCase().startsWith(retVal.toUpperCase())) {
					 //Extract number from the field name and keep the highest one found so far
					 try {
						 // Same case-sensitive lookup as in createNewFieldGroupName; a lower-case
						 // prefix leaves a non-numeric remainder that is then ignored.
						 String strNumber = fieldName.substring(fieldName.indexOf(retVal) + retVal.length());
						 if (strNumber != null && !strNumber.isEmpty()) {
	    					 if (TextUtil.isNumeric(strNumber)) {
	    						 int thisNumber = Integer.parseInt(strNumber);
	    						 newNumber = Math.max(thisNumber, newNumber);
	    					 }
	    				 }
					 } catch (Exception e) {
						 e.printStackTrace();
					 }
				 }
			 }
		}
		newNumber++;
		return retVal + Integer.toString(newNumber);
	}
	
	//Only remove the second level field group if exists for hl7
	//need to loop through each sub level
	private static void deleteSecondLevelFGFromHL7(TreeItem[] currentTreeItems,  Tree currentTree) {
		TreeItem pItem = null;
		ClientSashForm currentSash = ((ClientSashForm)Session.getAttribute("CURRENT_SASH"));
		OutboundSash outboundSash = (OutboundSash)currentSash;
		for (int i=0; i<currentTreeItems.length; i++) {
			TreeItem currentItem = currentTreeItems[i];
			if (currentItem.getData() instanceof FieldGroupLoop) {				 
				int depth = Utils.getFieldGroupCountForLineage(currentItem);
				if (depth > 1) {
					deleteSelectedItem(currentTree, outboundSash, pItem, currentItem);
				}
			}
			// The item may have been disposed by the deletion just above, so it is checked before
			// its children are walked.
			if (!currentItem.isDisposed() && currentItem.getItems().length > 0) { 
				deleteSecondLevelFGFromHL7(currentItem.getItems(), currentTree);					
			}
		}
	}
	
	/**
	 * Returns the item that should take the selection after the removal: the nearest earlier live
	 * sibling, or the parent when the item is first among its siblings.
	 */
	private static TreeItem deleteSelectedItem(Tree currentSelectedTree, OutboundSash outboundSash, TreeItem pItem, TreeItem item) {
		 if (!item.isDisposed() && item.getParentItem() != null) {
			 TreeItem parentItem = item.getParentItem();
			 TreeItem[] testItems = parentItem.getItems();
			 for (int k=0 ; k<testItems.length; k++) {
				 // Index 0 has no earlier sibling, so the loop goes on and ends with pItem still
				 // null.
				 if (testItems[k].equals(item)) {
					 if (k == 0) {
						 continue;
					 }
					 if (!testItems[k-1].isDisposed()) {
						 pItem = testItems[k-1];
						 break;
					 }
				 }
			 }
			 // With no earlier sibling the parent takes the selection; a field group standing for
			 // a repeating field gets back its wrapped Field as data.
			 if (pItem == null) {
				 pItem = parentItem;
				 if (parentItem.getData() instanceof FieldGroupLoop) {
					 FieldGroupLoop theFGLoop = (FieldGroupLoop) parentItem.getData();
					 if (theFGLoop.isRepresentingRepeatingField() == true) {
						 parentItem.setData(theFGLoop.getField());
					 }
				 }
			 }
		 }
		 // Mapping lines and listeners are removed while the item and its children are still
		 // alive, since the removals below need the widgets.
		 if (outboundSash.isInoutMap()) {
			 if (!item.isDisposed()) {
				 if(item.getItems().length > 0) {
					 traverseToRemoveChildLines(outboundSash, item.getItems(), getCurrentSourceTree(), currentSelectedTree, true);
					 removeTreeMappingListnersOnCollapse(outboundSash, item.getItems(), outboundSash.inBoundOldItems, getCurrentSourceTree(), currentSelectedTree, false);
				 }
				 outboundSash.removeSubListnerFromTree(item, getCurrentSourceTree(), currentSelectedTree, true);
				 //synchronize the old item list with the current tree items
				 synchronizeNewWithOldItems(outboundSash, item, outboundSash.inBoundOldItems, getCurrentSourceTree(), currentSelectedTree, false);
				 outboundSash.removeSubListnerForRectangle(item, currentSelectedTree);
				 outboundSash.sinkNewItemsWithOlds(item, outboundSash.outboundOldList, currentSelectedTree);
			 }
		 }
		 //remove the item from the old item lists
		 outboundSash.oldItems.remove(item);
		 outboundSash.outboundOldList.remove(item);
		 if (!item.isDisposed()) {
			 // An Else node is the next sibling of its conditional and has no life of its own, so
			 // it is disposed together with it.
			 if (item.getData() instanceof ConditionalFields) {
				 TreeItem nextSibling = getNextSibling(item, item.getParentItem());
				 if (nextSibling != null && nextSibling.getData() instanceof ElseConditionWrapper) {
					 nextSibling.dispose();
				 }
			 }
			 item.dispose();
		 }
		 // Lines are redrawn after disposal so connectors to the removed item go away.
		 refreshDrawLines();
		 return pItem;
	}
	
	
	public static boolean isSupportFieldGroup(String fileType) {
		// Only these four file types may hold field groups; any other value, null included,
		// returns false.
		if ("MULIT_DELIMITED".equals(fileType) || "HL7".equals(fileType) || "DELIM_FLD_ID".equals(fileType) || "EDI".equals(fileType)) {
			return true;
		} else {
			return false;
		}
	}
	
	
	public static String getLocalizedStringForLableNames(String lableKey) {
		String lblName = LocalizedText.getLocalizedString(lableKey);
		return lblName;
	}
	
	//Setting System defined records to Outbound for all of validation types
	public static void setValidationErrorsToSystemRecords(com.norsalor.bridgegate.Record systemRecords, com.norsalor.bridgegate.Record combinedRecords, Field fld) {
		//segment Validation Errors
		com.norsalor.bridgegate.Record segValidErrRecord = new com.norsalor.bridgegate.Record();
		segValidErrRecord.setName(LocalizedText.getLocalizedString("SEG_VAL_ERR"));
		// Four records are appended in a fixed order: segment, element, transaction set, then
		// functional group, each with one ERROR_STRING field.
		systemRecords.getRecordList().add(segValidErrRecord);
		// The fld argument is overwritten straight away, so the value passed in is never read.
		fld = new Field();
		fld.setMapName("ERROR_STRING");
		segValidErrRecord.getFieldList().add(fld);
		//Element Validation Errors
		com.norsalor.bridgegate.Record eleValidErrRecord = new com.norsalor.bridgegate.Record();
		eleValidErrRecord.setName(LocalizedText.getLocalizedString("ELEM_VAL_ERR"));
		systemRecords.getRecordList().add(eleValidErrRecord);
		fld = new Field();
		fld.setMapName("ERROR_STRING");
		eleValidErrRecord.getFieldList().add(fld);
		
		//Transcation Set Validation Errors
		com.norsalor.bridgegate.Record transSetValidErrRecord = new com.norsalor.bridgegate.Record();
		transSetValidErrRecord.setName(LocalizedText.getLocalizedString("TRN_SET_VAL_ERR"));
		systemRecords.getRecordList().add(transSetValidErrRecord);
		fld = new Field();
		fld.setMapName("ERROR_STRING");
		transSetValidErrRecord.getFieldList().add(fld);
		
		//Functional Group Validation Errors
		com.norsalor.bridgegate.Record funGrpValidErrRecord = new com.norsalor.bridgegate.Record();
		funGrpValidErrRecord.setName(LocalizedText.getLocalizedString("FNCT_GRP_VAL_ERR"));
		systemRecords.getRecordList().add(funGrpValidErrRecord);
		fld = new Field();
		fld.setMapName("ERROR_STRING");
		funGrpValidErrRecord.getFieldList().add(fld);
	}

	//Element validation
	public static String[] getElementValidationErrorMapName() {
		return new String[] {
				LocalizedText.getLocalizedString("MAP_BAD_DATA"),
				LocalizedText.getLocalizedString("MAP_ELEMENT_ID"),
				LocalizedText.getLocalizedString("MAP_ELEMENT_NUMBER"),
				LocalizedText.getLocalizedString("MAP_ERROR_CODE"),
				LocalizedText.getLocalizedString("ERROR_STRING"),
				LocalizedText.getLocalizedString("MAP_ERROR_EXIST"),
				LocalizedText.getLocalizedString("MAP_ERROR_LIST"),
				LocalizedText.getLocalizedString("FNCT_GRP_CTRL_NUM"),
				LocalizedText.getLocalizedString("MAP_LOOP_ID"),
				LocalizedText.getLocalizedString("MAP_SEGMENT_ID"),
				LocalizedText.getLocalizedString("SEGMENT_POSITION"),
				LocalizedText.getLocalizedString("TRAN_SET_CTRL_NUM"),
				LocalizedText.getLocalizedString("MAP_COMPONENT_NUMBER"),
				LocalizedText.getLocalizedString("MAP_REPETITION_NUMBER")
		};
	}

	//Segment validation
	public static String[] getSegmentValidationErrorMapName() {
		return new String[] {
				LocalizedText.getLocalizedString("MAP_ERROR_CODE"),
				LocalizedText.getLocalizedString("ERROR_STRING"),
				LocalizedText.getLocalizedString("MAP_ERROR_EXIST"),
				LocalizedText.getLocalizedString("MAP_ERROR_LIST"),
				LocalizedText.getLocalizedString("FNCT_GRP_CTRL_NUM"),
				LocalizedText.getLocalizedString("MAP_LOOP_ID"),
				LocalizedText.getLocalizedString("MAP_SEGMENT_ID"),
				LocalizedText.getLocalizedString("SEGMENT_POSITION"),
				LocalizedText.getLocalizedString("TRAN_SET_CTRL_NUM")
				};

	}
	
	//Transation set validation
	public static String[] getTransactionSetValidationErrorMapName() {
		return new String[] {
				LocalizedText.getLocalizedString("ERROR_STRING"),
				LocalizedText.getLocalizedString("MAP_ERROR_EXIST"),
				LocalizedText.getLocalizedString("MAP_ERROR_LIST"),
				LocalizedText.getLocalizedString("FNCT_GRP_CTRL_NUM"),
				LocalizedText.getLocalizedString("TRAN_SET_ACK_CODE"),
				LocalizedText.getLocalizedString("TRAN_SET_CTRL_NUM"),
				LocalizedText.getLocalizedString("TRAN_SET_ERR_CODE_1"),
				LocalizedText.getLocalizedString("TRAN_SET_ID_CODE"),
				LocalizedText.getLocalizedString("TRAN_SET_VER_REL")
				};

	}
	
	//Functional group validation
	public static String[] getFunctionalGroupValidationErrorMapName() {
		return new String[] {
				LocalizedText.getLocalizedString("ERROR_STRING"),
				LocalizedText.getLocalizedString("MAP_ERROR_EXIST"),
				LocalizedText.getLocalizedString("MAP_ERROR_LIST"),
				LocalizedText.getLocalizedString("FNCT_GRP_ACKT_CODE"),
				LocalizedText.getLocalizedString("FNCT_GRP_CTRL_NUM"),
				LocalizedText.getLocalizedString("FNCT_GRP_ERR_CODE_1"),
				LocalizedText.getLocalizedString("FNCT_GRP_ID_CODE"),
				LocalizedText.getLocalizedString("FNCT_GRP_IN_APP_RECEIVER"),
				LocalizedText.getLocalizedString("FNCT_GRP_IN_APP_SENDER"),
				LocalizedText.getLocalizedString("FNCT_GRP_RELEASE_CODE"),
				LocalizedText.getLocalizedString("NUM_OF_ACPT_TRAN_SET"),
				LocalizedText.getLocalizedString("NUM_OF_RECV_TRAN_SET"),
				LocalizedText.getLocalizedString("NUM_OF_TRAN_SET_INCLUDED")
				};

	}
	
	//Common validation error fields
	public static String[] getValidationErrorMapName() {
		return new String[] {
				LocalizedText.getLocalizedString("ERROR_STRING"),
				LocalizedText.getLocalizedString("MAP_ERROR_EXIST"),
				LocalizedText.getLocalizedString("MAP_ERROR_LIST")
				};
	}

	public static TreeItem insertFieldGroupLoop(TreeItemHolder sourceNode, TreeItem targetNode, TreeItem retVal) throws Exception {
		Object data = sourceNode.getData();
		int currentFGCount = Utils.getFieldGroupCountForLineage(targetNode);
		int proposedFGCount = Utils.getFieldGroupCountForChildren(sourceNode);
		//EDI: no field group under another field group; multi delimited: at most two levels in total
		if (isEDI() && Utils.getFieldGroupCountForLineage(targetNode) > 0) {
			errorMessageForFieldGroupValidationinEDI();
		} else if (isMultiDelimiter() && currentFGCount + proposedFGCount > 2) {
			errorMessageForFieldGroupValidationinHL7();
		} else {
			//insert the field group right after the target node
			TreeItem parentNode = targetNode.getParentItem();
			// The copy goes in as the sibling right after the target node under the same parent.
			retVal = new TreeItem(parentNode, SWT.NONE, getNextIndex(targetNode, parentNode));
			retVal.setText(data.toString());
			retVal.setData(data);
			setIcon(data, retVal, isHeader(), isTrailer());
			if (sourceNode.getItemCount() > 0) {
				recurseChildren(sourceNode, retVal);
			}
		}
		// When either check fails, the message is shown and the retVal passed in comes back
		// unchanged.
		return retVal;
	}

	/**
	 * Counts loops in the node's children plus loops in its else list; field groups are Loops too
	 * but are not counted.
	 */
	private static int getLoopCount(TreeItemHolder sourceNode) throws Exception	{
		int loopCount = 0;
		loopCount = Utils.getLoopCountForChildren(sourceNode);
		//loops in the else field list
		ConditionalFields condFields =(ConditionalFields)sourceNode.getData();
		ArrayList list = condFields.getElseFieldList();
		for(int i=0;i<list.size();i++)	{
			if(list.get(i) instanceof ConditionalFields)	{
				ConditionalFields conField = (ConditionalFields)list.get(i);
				loopCount += getLoopCountRecurse(conField);
			}
			else if(list.get(i) instanceof Loop && !(list.get(i) instanceof FieldGroupLoop)){loopCount ++;}
		}
		return loopCount;
	}

	/**
	 * Walks the if and the else branches, going down into nested conditionals to any depth.
	 */
	private static int getLoopCountRecurse(ConditionalFields conField) throws Exception	{
		int loopCount = 0;
		ArrayList fieldList = conField.getFieldList();
		for(int j=0;j<fieldList.size();j++)	{
			if(fieldList.get(j) instanceof ConditionalFields)	{
				ConditionalFields childConField = (ConditionalFields)fieldList.get(j);
				loopCount += getLoopCountRecurse(childConField);
			}
			else if(fieldList.get(j) instanceof Loop && !(fieldList.get(j) instanceof FieldGroupLoop)){loopCount ++;}
		}
		ArrayList elseFieldlist = conField.getElseFieldList();
		for(int k=0;k<elseFieldlist.size();k++) {
			if(elseFieldlist.get(k) instanceof ConditionalFields)	{
				ConditionalFields childConField = (ConditionalFields)elseFieldlist.get(k);
				loopCount += getLoopCountRecurse(childConField);
			}
			else if(elseFieldlist.get(k) instanceof Loop && !(elseFieldlist.get(k) instanceof FieldGroupLoop)){loopCount ++;}
		}
		return loopCount;
	}
	
	/**
	 * True when a non-field would go into a field group: either the target is a field group, or
	 * the target is a field inside a field group that stands for a repeating field.
	 */
	private static boolean pastingNonFieldsToRepeatingField(TreeItem targetItem, ArrayList clipboardItems) {
		 boolean retVal = false;
		 try {
			 if (targetItem.getData() instanceof Field) {
				 TreeItem parentItem = targetItem.getParentItem();
				 if (parentItem.getData() instanceof FieldGroupLoop) {
					 FieldGroupLoop fgLoop = (FieldGroupLoop) parentItem.getData();
					 if (fgLoop.isRepresentingRepeatingField() == true) {
						 for (TreeItemHolder clipboardItem: (ArrayList<TreeItemHolder>)clipboardItems) {
							 if (!(clipboardItem.getData() instanceof Field)) {
								 retVal = true;
								 break;
							 }
						 }
					 }
				 }
			 } else if (targetItem.getData() instanceof FieldGroupLoop) {
				 for (TreeItemHolder clipboardItem: (ArrayList<TreeItemHolder>)clipboardItems) {
					 if (!(clipboardItem.getData() instanceof Field)) {
						 retVal = true;
						 break;
					 }
				 }
			 }
		 } catch (Exception e) {}
		 return retVal;
	}
	
	/**
	 * Builds an XML loop from the field if one is given, else a loop named loopName holding an
	 * empty constant field; returns null when both are null.
	 */
	public static Loop toXmlLoop(Field aField,String loopName){
		Loop newLoop = null;
		if(aField!=null) {
			newLoop = new Loop();
			newLoop.isXML = true;
			newLoop.setElementName(aField.getElementName());
			newLoop.setParentString(aField.getParent());
			newLoop.setField(aField);
			newLoop.getField().isXML = true;
		} else if(loopName!=null) {
			newLoop = new Loop();
			newLoop.isXML = true;
			newLoop.setElementName(loopName);
			newLoop.setField(new Field());
			newLoop.getField().setElementName(newLoop.getElementName());
			newLoop.getField().isXML = true;
			newLoop.getField().setFieldType("CONSTANT");
			newLoop.getField().setValue("");
		}
		return newLoop;
	}
	
	/**
	 * Takes its element name and type from the loop if one is given, else makes an alpha field
	 * named fieldName; returns null when both are null.
	 */
	public static Field toXmlField(Loop aLoop,String fieldName){
		Field newField = null;
		if(aLoop!=null) {
			newField = new Field();
			newField.isXML = true;
			newField.setElementName(aLoop.getElementName());
			newField.setFieldType(aLoop.getType());
			newField.isXML = true;
		} else if(fieldName!=null){
			newField = new Field();
			newField.isXML = true;
			newField.setFieldType("ALPHA");
			newField.setElementName(fieldName);
		}
		return newField;
	}
	
}
