package com.norsalor.bridgegate.gui.screen.inbound;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.CommentItem;
import com.norsalor.bridgegate.Condition;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.Record;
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
import com.norsalor.util.GeneralUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import javax.annotation.Nullable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class InboundController extends TemplateController {

	//remaps the record's condition mappings, and recursively their sub-conditions, to the new parent name
	private static void remapRecordConditions(Record sourceRecord, String newParent) {
		ArrayList myConditions = sourceRecord.getRecordMappingsForGUI();
		if(myConditions.size() > 0) {
			for(int i = 0; i < myConditions.size(); i++) {
				Condition c = (Condition) myConditions.get(i);
				// For EDI every condition takes the record's own simple parent string and
				// newParent is not used for it; otherwise every condition takes newParent.
				if(isEDI()) {
					String parentStr = sourceRecord.getParentStringSimple();
					c.setParentString(parentStr);
				} else {
					c.setParentString(newParent);
				}
				sourceRecord.setParent(newParent);
				c.setRecordType(sourceRecord.getRecordType());
				// Sub-conditions inherit the parent string just set on c, so they follow the same
				// EDI rule as their top-level condition.
				resetSubConditions(c, c.getParentString(), sourceRecord);
			}
		}
	}
	
	//recursion to reset all sub-condition parent entity names
	private static void resetSubConditions(Condition c, String parentString, Record sourceRecord) {
		// A null condition list ends the recursion; the whole nested tree gets the same parent
		// string and record type.
		if(c.getConditionList() != null) {
			for(Condition cond : c.getConditionList()) {
				cond.setParentString(parentString);
				cond.setRecordType(sourceRecord.getRecordType());
				resetSubConditions(cond, parentString, sourceRecord);
			}
		}
	}
	
	//values for the inbound schema combo
	public static String[] getSchemaComboValues() {
		ArrayList<String> list = new ArrayList<String>();
		ArrayList<String> schemaList = (ArrayList<String>) Session.getAttribute(Session.INBOUND_SCHEMA_LIST);
		if(schemaList != null) {
			list.addAll(schemaList);
		}
		// With no schemas the combo holds only the "empty" text. With two or more, a "select"
		// prompt goes first, e.g. [A, B] becomes [SELECT, A, B]. With exactly one schema it is
		// shown alone, so it is effectively preselected.
		if(list.isEmpty()) {
			list.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
		} else if(list.size() > 1) {
			list.add(0, LocalizedText.getLocalizedString("SELECT"));
		}
		return list.toArray(new String[0]);
	}
	
	public static void deleteWorkflowGroup() {
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		InboundSash sash = (InboundSash) currentSash;
		Tree wfNavTree = sash.workflowNavigatorTree;
		TreeItem[] items = wfNavTree.getSelection();
		if(items.length == 0) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_WORKFLOW_TO_DELETE"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return;
		}
		// Only the first selected item is deleted, even when several are selected.
		TreeItem item = items[0];

		MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
		DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("BOX_ARE_YOU_SURE_YOU_WANT_TO_DEL_WORKFLOW_GROUP"));
		dt.setNextPlaceHolder(item.getText());
		
		box.setMessage(dt.getText());
		box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
		
		int result = box.open();
		if(result == SWT.YES) {
			try {
				Map<String,WorkflowGroup> wfGroupMap = BridgeGateController.getInstance().getWfGroupMap();
				String accountName = (String) Session.getAttribute("ACCOUNT_NAME");
				String wfGroupName = item.getText();
				// Workflow groups are keyed as "account/group" in the shared map; the same key is
				// removed at the end.
				WorkflowGroup wfGroup = wfGroupMap.get(accountName + "/" + wfGroupName);

				//delete all item.getText() + "/inbound_templates directory items for this item...
				File inDir = new File(BridgeGateController.getInstance().getAccountRootDir() + "/" + accountName + "/" + wfGroupName + "/inbound_templates");
				// Each template is removed from its save cache by its relative path before the
				// file is deleted. A file that cannot be deleted now is scheduled for deletion
				// when the JVM exits.
				if(inDir.exists()) {
					File[] files = inDir.listFiles();
					for ( int i = 0; i < files.length; i++ ) {
						File inFile = files[i];
						Session.removeFromInboundSaveCache(accountName + "/" + wfGroupName + "/inbound_templates/" + inFile.getName());
						if(!inFile.delete()) {
							inFile.deleteOnExit();
						}
					}
				}

				//delete all directory item.getText() + "/outbound_templates directory items for this item...
				File outDir = new File(BridgeGateController.getInstance().getAccountRootDir() + "/" + accountName + "/" + wfGroupName + "/outbound_templates");
				if(outDir.exists()) {
					File[] files = outDir.listFiles();
					for ( int i = 0; i < files.length; i++ ) {
						File outFile = files[i];
						Session.removeFromOutboundSaveCache(accountName + "/" + wfGroupName + "/outbound_templates/" + outFile.getName());
						if(!outFile.delete()) {
							outFile.deleteOnExit();
						}
					}
				}

				//delete the ... + "/" + item.getText() + "" + directory
				File wfGroupDir = new File(BridgeGateController.getInstance().getAccountRootDir() + "/" + accountName + "/" + wfGroupName);
				// This pass deletes plain files directly under the group folder; folders that are
				// not yet empty fail here and are left for deleteDirectory below.
				File[] files = wfGroupDir.listFiles();
				for ( int i = 0; i < files.length; i++ ) {
					File tempFile = files[i];
					if(!tempFile.delete()) {
						tempFile.deleteOnExit();
					}
				}
				if(!wfGroupDir.delete()) {
					wfGroupDir.deleteOnExit();
				}
				
				//delete the file named item.getText() + ".xml" file...
				wfGroupDir = new File(BridgeGateController.getInstance().getAccountRootDir() + "/" + accountName + "/" + wfGroupName + ".xml");
				if(!wfGroupDir.delete()) {
					wfGroupDir.deleteOnExit();
				}
				
				// A second pass removes whatever the single-level deletes above left behind, such
				// as nested directories.
				File file = new File(BridgeGateController.getInstance().getAccountRootDir() + "/" + accountName + "/" + wfGroupName);
				if(file.exists()) {
					FileUtil.deleteDirectory(file);
				}
				
				// remove every workflow of this wf group from the save cache
				Iterator it = wfGroup.getWorkFlowMap().values().iterator();
				while(it.hasNext()) {
					Workflow workflow = (Workflow) it.next();
					Session.removeFromSaveCache(workflow, true);
				}
				
				// Selection state is cleared so no screen keeps pointing at the deleted group.
				Session.setAttribute("SELECTED_WORKFLOW_GROUP", null);
				Session.setAttribute("SELECTED_WORKFLOW", null);
				Session.setAttribute("SELECTED_WORKFLOW_ITEM", null);
				
				// The map entry and the tree item are removed last, so an exception in an earlier
				// step leaves both in place.
				wfGroupMap.remove(accountName + "/" + wfGroupName);				
				item.dispose();
			} catch (Exception e) {
				// Any failure during deletion is reported to the user as the read-only message.
				e.printStackTrace();
				MessageBox readOnlyBox = new MessageBox(shell, SWT.ICON_ERROR);
				readOnlyBox.setMessage(LocalizedText.getLocalizedString("MSG_READ_ONLY"));
				readOnlyBox.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				readOnlyBox.open();
			}
			
			// After the delete or a failure, selection moves to the tree's top item, if there is
			// one, and the navigator is refreshed from it.
			if(wfNavTree.getTopItem() != null) {
				wfNavTree.setSelection(new TreeItem[] {wfNavTree.getTopItem()});
			}
			setWorkflowGroupNavigatorSelection();

		}
		
	}
	
	public static Tree getHeaderTree() {
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		InboundSash inboundSash = (InboundSash) currentSash;
		return inboundSash.headerTree;
	}
	
	public static Tree getBodyTree() {
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		InboundSash inboundSash = (InboundSash) currentSash;
		return inboundSash.bodyTree;
	}
	
	public static Tree getTrailerTree() {
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		InboundSash inboundSash = (InboundSash) currentSash;
		return inboundSash.trailerTree;
	}
	
	private static String getAndOrGuiText(Condition c) {
		// The AND/OR suffix appears only on a group or a condition with children, and only when
		// the operator is exactly "AND" or "OR"; otherwise the text is empty.
		if(c.isConditionGroup || ((c.getConditionList() != null) && (c.getConditionList().size() > 0))) {
			if("AND".equals(c.getChildOperator())) {
				return " (" + LocalizedText.getLocalizedString("BTN_AND") + ")";
			} else if("OR".equals(c.getChildOperator())) {
				return " (" + LocalizedText.getLocalizedString("BTN_OR") + ")";
			}
		}
		return "";
	}
	
	public static org.eclipse.swt.graphics.Image getFieldImage(Field field) {
		// The repeating-field icon takes precedence over the database column icon.
		if(supportsRepeatingFields(field)) {
			return ImageManager.imgFieldLoop16;
		} else {
			if(DataProvider.getDataType().equals("DATABASE")) {
				return ImageManager.imgDatabaseColumn16;
			} else {
				return ImageManager.imgField16;
			}
		}
	}

	private static boolean supportsRepeatingFields(Field field) {
		// A field shows as repeating only for delimited-with-id, multi-delimiter, 5010-related or
		// JSON data, and only when the field itself is marked repeating.
		return ((DataProvider.getDataType().equals("DELIM_FLD_ID")) || isMultiDelimiter() || DataProvider.is5010related() || isJSON()) && field.isRepeatingField(); 
	}
	
	public static org.eclipse.swt.graphics.Image getFieldGroupImage(FieldGroup fieldGroup) {
		// Unlike fields, JSON is not in this list, so JSON field groups always get the plain group
		// icon.
		if((DataProvider.getDataType().equals("DELIM_FLD_ID")) || isMultiDelimiter() || DataProvider.is5010related()) {
			if(fieldGroup.isRepeatingField()) {
				return ImageManager.imgFieldGroupLoop16;
			} else {
				return ImageManager.imgFieldGroup16;
			}
		} else {
			return ImageManager.imgFieldGroup16;
		}
	}
	
	//checks the header, body and trailer trees for a record with the given name
	public static boolean doesRecordNameExistOnAnyTree(String recordName) {
		//iterate the header tree
		TreeItem headerRoot = getHeaderTree().getTopItem();
		if(headerRoot != null) {
			TreeItem[] items = headerRoot.getItems();
			if(items != null) {
				for(int i = 0; i < items.length; i++) {
					TreeItem item = (TreeItem) items[i];
					// Field groups and non-record items are skipped, and the search does not
					// descend below them.
					if(!(item.getData() instanceof FieldGroup) && (item.getData() instanceof Record)) {
						Record record = (Record) item.getData();
						if(recordName.equals(record.getName().trim())) {
							return true;
						}
						if(doesRecordNameExistOnAnyTreeRecurse(item, recordName)) {
							return true;
						}
					}
				}
			}
		}
		
		TreeItem bodyRoot = getBodyTree().getTopItem();
		if(bodyRoot != null) {
			TreeItem[] items = bodyRoot.getItems();
			if(items != null) {
				for(int i = 0; i < items.length; i++) {
					TreeItem item = (TreeItem) items[i];
					if(!(item.getData() instanceof FieldGroup) && (item.getData() instanceof Record)) {
						Record record = (Record) item.getData();
						if(recordName.equals(record.getName().trim())) {
							return true;
						}
						if(doesRecordNameExistOnAnyTreeRecurse(item, recordName)) {
							return true;
						}
					}
				}
			}
		}
		
		TreeItem trailerRoot = getTrailerTree().getTopItem();
		if(trailerRoot != null) {
			TreeItem[] items = trailerRoot.getItems();
			if(items != null) {
				for(int i = 0; i < items.length; i++) {
					TreeItem item = (TreeItem) items[i];
					if(!(item.getData() instanceof FieldGroup) && (item.getData() instanceof Record)) {
						Record record = (Record) item.getData();
						if(recordName.equals(record.getName().trim())) {
							return true;
						}
						if(doesRecordNameExistOnAnyTreeRecurse(item, recordName)) {
							return true;
						}
					}
				}
			}
		}
		
		return false;
	}
	
	//recursion for doesRecordNameExistOnAnyTree
	private static boolean doesRecordNameExistOnAnyTreeRecurse(TreeItem parentItem, String recordName) {
		TreeItem[] items = parentItem.getItems();
		if(items != null) {
			for(int i = 0; i < items.length; i++) {
				TreeItem item = (TreeItem) items[i];
				if(!(item.getData() instanceof FieldGroup) && (item.getData() instanceof Record)) {
					Record record = (Record) item.getData();
					if(recordName.equals(record.getName().trim())) {
						return true;
					}
					if(doesRecordNameExistOnAnyTreeRecurse(item, recordName)) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns the item to select after deletion: the previous sibling if there is one, else the
	 * parent. If there is no parent, the pItem passed in is returned unchanged.
	 */
	private static TreeItem deleteCurrentItem(TreeItem item, TreeItem pItem) {
		if (!item.isDisposed()) {
			TreeItem parentItem = item.getParentItem();
			if((parentItem != null) && !parentItem.isDisposed()) {
				TreeItem[] testItems = parentItem.getItems();
				for (int k = 0; k < testItems.length; k++) {
					if(testItems[k].equals(item)) {
						if(k == 0) {
							// dont get the prev
						} else {
							if(!testItems[k-1].isDisposed()) {
								pItem = testItems[k-1];
							}
						}
					}
				}
				if(pItem == null) {
					pItem = parentItem;
				}
			}
			
			item.dispose();
			
			// In XML, a record left with no children becomes a field. This does not happen when
			// its parent's item holds a String.
			if(isXML()) {
				if(parentItem != null){
					if((parentItem.getItemCount() == 0)) {
						if(((parentItem.getData() instanceof Record) && (parentItem.getParentItem() != null)) && !(parentItem.getParentItem().getData() instanceof String)) {
							Record oldRecord = (Record) parentItem.getData();
							Field field = toXmlField(oldRecord, null, false);
							parentItem.setData(field);
						}
					}
				}
			}
		}
		return pItem;
	}
	
	//recursion to delete field groups nested below another field group
	private static void deleteSecondLevelFieldGroup(TreeItem[] currentTreeItems) {
		// pItem stays null and the result of deleteCurrentItem is ignored here, since nothing is
		// selected afterwards.
		TreeItem pItem = null;
		for(int i = 0; i < currentTreeItems.length; i++)  {
			TreeItem currentItem = ((TreeItem) currentTreeItems[i]);
			if(currentItem.getData() instanceof FieldGroup) {
				int depth = Utils.getFieldGroupCountForLineage(currentItem);
				// Depth counts field groups in the lineage, so only groups nested inside another
				// group are removed; top-level groups stay.
				if(depth > 1) {
					deleteCurrentItem(currentItem, pItem);
				}
			}
			// A disposed item has no children left to visit.
			if(!currentItem.isDisposed()) {
				if(currentItem.getItems().length > 0) {
					deleteSecondLevelFieldGroup(currentItem.getItems());
				}
			}
		}
	}
	
	public static String getLocalizedStringForLableNames(String lableKey) {
		String lblName = LocalizedText.getLocalizedString(lableKey);
		return lblName;
	}
	
	//method to provide a conversion of a field to an xml-specific record
	public static Record toXmlRecord(Field aField, String recordName) {
		// Returns null when both the field and recordName are null.
		Record newRecord = null;
		if(aField != null) {
			newRecord = new Record();
			newRecord.isXML = true;
			newRecord.setName(aField.getElementName());
			newRecord.setFieldType(aField.getFieldType());
			newRecord.setPattern(aField.getPattern());
			if(aField.getParentRecord() != null) {
				newRecord.setParentRecord(aField.getParentRecord());
				newRecord.setParent(aField.getParentRecord().getName());
			}
		} else {
			if(recordName != null) {
				newRecord = new Record();
				newRecord.isXML = true;
				newRecord.setName(recordName);
			}
		}
		return newRecord;
	}
	
	//method to provide a conversion of a xml-specific record to a field
	public static Field toXmlField(Record aRecord, String fieldName, boolean isAttribute) {
		// Returns null when both the record and fieldName are null. A field built from a name
		// alone defaults to type ALPHA and becomes either an attribute or an element.
		Field newField = null;
		if(aRecord != null) {
			newField = new Field();
			newField.isXML = true;
			newField.setElementName(aRecord.getName());
			newField.setFieldType(aRecord.getFieldType());
			newField.setPattern(aRecord.getPattern());
			newField.setParentRecord(aRecord.getParentRecord());
			newField.setParent(aRecord.getParentRecord() != null ? aRecord.getParentRecord().getName() : "");
		} else {
			if(fieldName != null) {
				newField = new Field();
				newField.isXML = true;
				newField.setFieldType("ALPHA");
				if(isAttribute){
					newField.setIsAttribute(isAttribute);
					newField.setAttribName(fieldName);
				} else {
					newField.setElementName(fieldName);
				}
			}
		}
		return newField;
	}
	
	//for json objects
	private static Function<TreeItem, TreeInsertLocation> JSONRecordLocationGenerator = new Function<TreeItem, TreeInsertLocation>() {
		@Override
		public TreeInsertLocation apply(@Nullable TreeItem input) {
			if(input == null) {
				return null;
			} else {
				// An item with no data, or a root item, places the new object at index 0 under its
				// first child if it has one, otherwise under the item itself.
				if((input != null) && input.getData() == null || (input.getParentItem() == null)) {
					if(input.getItems().length > 0) {
						return new TreeInsertLocation(input.getItem(0), 0);
					} else {
						return new TreeInsertLocation(input, 0);
					}
				} else if(input != null && input.getParentItem() != null) {
					//if we selected a top-level field
					if(input.getParentItem().getParentItem() == null) {
						// A top-level entry receives the new object as its first child.
						return new TreeInsertLocation(input, 0);
					}
					//if we selected a field itself
					else if(input.getData() instanceof Field) {
						// When a field is selected, the object goes into the field's parent at the
						// first record index, which keeps fields ahead of records.
						return new TreeInsertLocation(input.getParentItem(), getFirstRecordIndex(input.getParentItem()));
					}
					//if we selected a record
					else {
						return getAddLocation(input, "object", "object");
					}
				} else {
					return null;
				}
			}
		}
	};
	
	//adds the json record where JSONRecordLocationGenerator places it and selects it
	private static void createNewJSONRecord(Record record, org.eclipse.swt.graphics.Image img) {
		TreeItem treeItem = addTreeItem(getCurrentTree(), record, img, JSONRecordLocationGenerator);
		if(treeItem != null) {
			treeItem.setData(record);
			// The generated name is written to the item first because sync copies the item text
			// into the record name.
			treeItem.setText(createNewRecordName());
			sync(treeItem, record);
			getCurrentTree().setSelection(new TreeItem[]{treeItem});
			showTreeItem(false);
		}
	}
	
	public static void createNewJSONObject() {
		createNewJSONRecord(new Record(), ImageManager.imgRecord16);
	}
	
	private static void sync(TreeItem src, Record target) {
		target.setName(src.getText());
		if(src.getParentItem() == null) {
			// Top-level records get parent "NONE", the marker isTopLevelRecord checks. In the
			// header or trailer the localized tab name is appended, e.g. "REC1" becomes
			// "REC1_Header".
			target.setParent("NONE");
			if(isHeader()) {
				target.setName(target.getName() + "_" + LocalizedText.getLocalizedString("TAB_HEADER"));
			} else if(isTrailer()) {
				target.setName(target.getName() + "_" + LocalizedText.getLocalizedString("TAB_TRAILER"));
			}
		} else if (src.getParentItem() != null && src.getParentItem().getData() instanceof Record) {
			target.setParentRecord((Record) src.getParentItem().getData());
		}
	}
	
	public static boolean supportsFieldGroups() {
		return (isNCPDP() || isMultiDelimiter() || isEDI());
	}
	
	public static boolean isTopLevelRecord(TreeItem item) {
		Preconditions.checkNotNull(item);
		boolean result = false;
		// The result is false when the item's data is not a Record.
		for(Record record : GeneralUtil.safeCast(item.getData(), Record.class)) {
			result = "NONE".equals(record.getParent());
		}
		return result;
	}
	
	public static void createNewComment() {
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		InboundSash inboundSash = (InboundSash) currentSash;
		Tree inboundTree = inboundSash.workflowNavigatorTree;

		if(inboundTree.getSelection().length == 0) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_IN_TEM_FIRST"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return;
		}
		Tree selectedTree = getCurrentTree();
		TreeItem[] items = selectedTree.getSelection();
		if(items.length == 0) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_REC_TO_ADD_FLD_TO"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return;
		}
		
		TreeItem item = items[0];
		CommentItem newComment = new CommentItem();
		// The new comment starts as a single space.
		newComment.setComment(" ");
		
		//a comment cannot be placed on an item holding a String; it must be added to a record
		if(item.getData() instanceof String) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_CANNOT_PLACE_COMMENT_HERE_MUST_BE_ADDED_TO_REC"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return;
		} else {
			if (item.getData() instanceof Record) {
				int result = SWT.YES;
				if (item.getData() instanceof FieldGroup) {
					MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
					box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_FLD_INSIDE_CURR_FLDGRP_OR_DIRECTLY_AFTER"));
					box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
					result = box.open();
				}
				if(result == SWT.CANCEL) {
					return;
				} else {
					// YES, or any record that is not a field group, inserts the comment as the
					// first child. NO inserts it right after the item in the item's parent.
					TreeItem parentItem = (result == SWT.NO) ? item.getParentItem() : item;
					int index = (result == SWT.NO) ? getNextIndex(item, parentItem) : 0;
					TreeItem newItem = addTreeItem(parentItem, newComment, ImageManager.imgComment16, newComment.toString(), index);
					selectedTree.setSelection(new TreeItem[] {newItem});
					showTreeItem(false);
				}
			} 
			//user selected a Field.  a comment cannot be added under a field.
			else if(item.getData() instanceof Field) {
				// A comment under a field goes in as the field's sibling instead.
				TreeItem newItem = addTreeSibling(item, newComment, ImageManager.imgComment16);
				selectedTree.setSelection(new TreeItem[] {newItem});
				showTreeItem(false);
			}
		}
	}
	
}
