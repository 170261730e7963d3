package com.norsalor.bridgegate.gui.screen.outbound;
import com.norsalor.bridgegate.CommentItem;
import com.norsalor.bridgegate.ConditionalFields;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroupLoop;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.TrackingReportItem;
import com.norsalor.bridgegate.gui.comp.ElseConditionWrapper;
import com.norsalor.bridgegate.gui.comp.TreeItemHolder;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.controller.TemplateController;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

//this is the target tree populated with outbound data
public class OutboundController extends TemplateController {
	
	static Shell shell = (Shell) Session.getAttribute("SHELL");
	
	/**Builds a new outbound field that mirrors the given inbound record or loop.**/
	public static Field toFieldForMappingXMLRecord(Object inboundItem, boolean isOutboundXml) {
		Field newField = null;
		if(inboundItem != null) {
			newField = new Field();
			String elementName = "";
			String parentString = "";
			String fieldType = "";
			if(inboundItem instanceof com.norsalor.bridgegate.Record) {
				com.norsalor.bridgegate.Record aRecord = (com.norsalor.bridgegate.Record) inboundItem;
				elementName = aRecord.getRecordType();
				aRecord.getParent();
				parentString = aRecord.getParentString("NONE");
				fieldType = aRecord.getFieldType();
			} else if(inboundItem instanceof Loop) {
				Loop aLoop = (Loop) inboundItem;
				elementName = aLoop.getDescription();
				parentString = aLoop.getParentString();
				if(parentString != null && parentString.isEmpty() == false) {
					if(parentString.lastIndexOf(30) > -1) {
						parentString.substring(parentString.lastIndexOf(30)+1);
					}
				}
				// Loops are always given the ALPHA type, so in JSON output they are quoted by the
				// rule below.
				fieldType = "ALPHA"; 
			}
			newField.setMapName(elementName);
			newField.setRecordType(elementName);
			newField.setElementName(elementName);
			newField.setName(elementName);
			newField.isXML = isOutboundXml;
			newField.setDescr(elementName);
			newField.setParent(parentString);
			newField.setFieldType(fieldType);
			// The global quote-all setting is the default. In JSON, ALPHA and DATE fields are
			// always quoted regardless of that setting.
			newField.setQuoteData(DataProvider.getQuoteAll());
			if((OutboundController.isJSON()) && ("ALPHA".equals(newField.getFieldType()) || "DATE".equals(newField.getFieldType()))) {
				newField.setQuoteData(true);
			}
			newField.setTrimData(DataProvider.getTrimAll());
			newField.setURLEncodeData(DataProvider.getURLEncodeAll());
			
			// New fields are right-padded with spaces. The encoding comes from the provider's
			// default.
			newField.setPaddir("RIGHT");
			newField.setFillChar(" ");
			newField.setEncodingOverride(DataProvider.getDefaultEncoding());
		}

		return newField;
	}
	
	/**Creates a blank comment and inserts it at the currently selected location
	 * in the target tree.
	 * 
	 * **/
	public static void createNewComment() {
		try {
			Tree selectedTree = getCurrentTargetTree();
			// With nothing selected, the first top-level item is chosen, so an empty tree is the
			// only case that reaches the error box.
			if(selectedTree.getSelection().length == 0 && selectedTree.getItemCount() > 0) {
				selectedTree.setSelection(selectedTree.getItems()[0]);
			}
			TreeItem[] items = selectedTree.getSelection();
			if(items.length == 0) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_LOC_IN_RECORDS_TREE_TO_ADD_PLUGIN_TO"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				return;
			}
			
			CommentItem newComment = new CommentItem();
			// A single space is used, so the new comment starts non-empty.
			newComment.setComment(" ");
			
			TreeItemHolder temporaryItemHolder = new TreeItemHolder();
			temporaryItemHolder.setData(newComment);
			if(items.length == 0) {
				insertTreeItemFromAction(selectedTree, temporaryItemHolder, (TreeItem)null);
			} else {
				TreeItem targetNode = items[0];
				insertTreeItemFromAction(selectedTree, temporaryItemHolder, targetNode);
			}
			// Any failure, including a user cancel thrown by the insert helpers, is caught below.
			// This leaves the tree as it was when the exception was raised.
			setTargetTreeItemSelection();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**Creates a blank tracking report item and inserts it at the currently selected
	 * location in the target tree.
	 * 
	 * **/
	public static void createNewTrackingReportItem() {
		try {
			Tree selectedTree = getCurrentTargetTree();
			// Same fallback as for comments: the first root item is used when nothing is selected.
			if(selectedTree.getSelection().length == 0 && selectedTree.getItemCount() > 0) {
				selectedTree.setSelection(selectedTree.getItems()[0]);
			}
			TreeItem[] items = selectedTree.getSelection();
			if(items.length == 0) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_LOC_IN_RECORDS_TREE_TO_ADD_TRACKING_REPORT_ITEM_TO"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				return;
			}
			
			TrackingReportItem newTrackingReportItem = new TrackingReportItem();
			// All report fields start empty, to be filled in after the item is placed.
			newTrackingReportItem.setStatementType("");
			newTrackingReportItem.setReportFieldName("");
			newTrackingReportItem.setReportName("");
			
			TreeItemHolder temporaryItemHolder = new TreeItemHolder();
			temporaryItemHolder.setData(newTrackingReportItem);

			if(items.length == 0) {
				insertTreeItemFromAction(selectedTree, temporaryItemHolder, (TreeItem)null);
			} else {
				TreeItem targetNode = items[0];
				insertTreeItemFromAction(selectedTree, temporaryItemHolder, targetNode);
			}
			setTargetTreeItemSelection();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Places a source item on a field-group target, either as its first child (Yes) or as its next
	 * sibling (No). Format rules may force sibling placement without asking.
	 */
	private static TreeItem insertObjectOnFieldGroup(TreeItemHolder sourceNode, TreeItem targetNode, TreeItem newItem) throws Exception {
		Object data = sourceNode.getData();
		int result = SWT.YES;
		boolean addAsNextSibling = false;
		
		// For EDI or multi-delimiter layouts, a ConditionalFields item may only land where the
		// target's lineage already has a field group and the source holds at least one loop.
		// Otherwise the validation error is shown.
		if((isEDI() || isMultiDelimiter()) && sourceNode.getData() instanceof ConditionalFields) {
			int currentFGCount = Utils.getFieldGroupCountForLineage(targetNode);
			if(currentFGCount > 0 && getLoopCount(sourceNode) > 0) {
				// With exactly one field group above, a FieldGroupLoop target takes the
				// ConditionalFields as its sibling rather than as a child.
				if(currentFGCount == 1 && targetNode.getData() instanceof FieldGroupLoop) {
					addAsNextSibling = true;
				}
			} else {
				errorMessageForValidationWhileMovingItems();
			}
		}
			
		/**needs to check to see if we're in HL7 where we're going to place a composite field
		 * inside a component **/
		if(Utils.getFieldGroupCountForLineage(targetNode) > 0) {
			int currentFGCount = Utils.getFieldGroupCountForLineage(targetNode);
			int proposedFGCount = Utils.getFieldGroupCountForChildren(sourceNode);
			if(isMultiDelimiter()) {
				// In multi-delimiter layouts, more than two combined field-group levels cannot be
				// nested. For example, a target lineage of 2 plus a source of 2 gives 4, which
				// means a composite inside a component and is refused. Any other overflow, such as
				// 1 + 2 = 3, becomes a sibling.
				if(currentFGCount + proposedFGCount > 2) {
					if(proposedFGCount == 2 && currentFGCount == 2) { //a composite field inside a component
						errorMessageForFieldGroupValidationinHL7();
					} else {
						addAsNextSibling = true;
					}
				}
			} else if(isEDI()) {
				// In EDI, a source whose field-group depth matches the target's depth belongs at
				// the same level, so it is placed beside the target rather than inside it.
				if(currentFGCount == Utils.getFieldGroupCountForLineage(sourceNode) || currentFGCount == proposedFGCount) {
					addAsNextSibling = true;
				}
			}
		}
		
		//special situation where the current field-group-loop represents a loop of the same field type (ie, a loop of segments or composites, no loop of components in HL7)
		if(targetNode.getData() instanceof FieldGroupLoop && !(sourceNode.getData() instanceof Field)) {
			if(((FieldGroupLoop)targetNode.getData()).isRepresentingRepeatingField()) {
				addAsNextSibling = true;
			}
		}

		// When an earlier rule forces sibling placement, the dialog is skipped and the No path is
		// taken directly, so the user is never asked.
		if(addAsNextSibling) {
			result = SWT.NO;
		} else {
			MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
			box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_FLD_INSIDE_CURR_FLDGRP_OR_DIRECTLY_AFTER"));
			box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
			result = box.open();
		}
		if(result == SWT.YES) {
			//create a new tree item
			newItem = new TreeItem(targetNode, 0, 0);
			newItem.setText(data.toString());
			newItem.setData(data);
			setIcon(data, newItem, isHeader(), isTrailer());
			if(sourceNode.getItemCount() > 0) {
				recurseChildren(sourceNode, newItem);
			}
		} else if(result == SWT.NO) {
			//create a new tree item
			TreeItem grandparentNode = targetNode.getParentItem();
			newItem = new TreeItem(grandparentNode, 0, getNextIndex(targetNode, grandparentNode));
			newItem.setText(data.toString());
			newItem.setData(data);
			setIcon(data, newItem, isHeader(), isTrailer());
			if(sourceNode.getItemCount() > 0) {
				recurseChildren(sourceNode, newItem);
			}
		} else if(result == SWT.CANCEL) {
			//user cancelled the action
			throw new Exception("User cancelled");
		}
		
		return newItem;
	}

	/**
	 * Places a loop after a field-group target, since loops cannot nest within a field group.
	 */
	private static TreeItem insertLoopOnFieldGroup(TreeItemHolder sourceNode, TreeItem targetNode, TreeItem newItem) throws Exception {		
		Object data = sourceNode.getData();

		//insert a new loop outside of the surrounding Fields of this Field-Group
		if(!Utils.isInsertRecordPermission(targetNode)) {
			errorMessageForValidationWhileMovingItems();
		} else {
			TreeItem grandparentNode = targetNode.getParentItem();
			newItem = new TreeItem(grandparentNode, 0, getNextIndex(targetNode, grandparentNode));
			newItem.setText(data.toString());
			newItem.setData(data);
			setIcon(data, newItem, isHeader(), isTrailer());
			if(sourceNode.getItemCount() > 0) {
				recurseChildren(sourceNode, newItem);
			}
		}
		return newItem;
	}
	
	/**
	 * Places an item inside a loop target or after it. The user is asked unless the target is at
	 * the top level.
	 */
	private static TreeItem insertObjectOnLoop(TreeItemHolder sourceNode, TreeItem targetNode, TreeItem retVal) throws Exception {	
		Object data = sourceNode.getData(); //the TreeItemHolder wraps the new Object to send to the target location
		
		//the target location for addition is a loop
		int result = SWT.YES;
		// A top-level loop has no parent to place an item after, so the item always goes inside it
		// without asking.
		if(targetNode.getParentItem() != null) {
			MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
			box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_ITEM_INSIDE_CURR_REC_OR_DIRECTLY_AFTER"));
			box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
			result = box.open();
		}
		if(result == SWT.YES) {
			//if this is a placeholder TreeItemHolder that does not point 
			//to any data in its own instance, then we use the targetNode instead as
			//the object that we're going to use
			if(sourceNode.getParent() == null && sourceNode.getData().equals("")) {
				retVal = targetNode;
			} else {
				retVal = new TreeItem(targetNode, 0, 0);
				retVal.setText(data.toString());
				retVal.setData(data);
				setIcon(data, retVal, isHeader(), isTrailer());
			}
			if(sourceNode.getItemCount() > 0) {
				recurseChildren(sourceNode, retVal);
			}
		} else if(result == SWT.NO) {
			if(sourceNode.getParent() == null && sourceNode.getData().equals("")) {
				retVal = targetNode;
			} else {
				TreeItem grandparentNode = targetNode.getParentItem();
				retVal = new TreeItem(grandparentNode, 0, getNextIndex(targetNode, grandparentNode));
				retVal.setText(data.toString());
				retVal.setData(data);
				setIcon(data, retVal, isHeader(), isTrailer());
			}
			if(sourceNode.getItemCount() > 0) {
				recurseChildren(sourceNode, retVal);
			}
			
		} else if(result == SWT.CANCEL) {
			throw new Exception("User Cancelled Action");
		}
		
		return retVal;
	}
	
	/**
	 * Places a field relative to a loop target. Attribute and XML root cases are handled before
	 * the general Yes/No prompt.
	 */
	private static TreeItem insertFieldOnLoop(TreeItemHolder sourceNode, TreeItem targetNode, TreeItem retVal, Loop targetLoop) throws Exception {	
		//TreeItemHolder in this case simply holds the field object 
		Field childField = (Field)sourceNode.getData();

		// Attributes always go first inside the target loop, except in an XML record loop, where
		// they are rejected and the insert is aborted.
		if(childField.isAttribute()) {
			if(targetLoop.isXMLRecord()) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_CANT_PLACE_ATTR_HERE"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				throw new Exception("Illegal placement of outbound item, system aborted.");
			}
			retVal = new TreeItem(targetNode, 0, 0);
			retVal.setText(childField.toString());
			retVal.setData(childField);
			setIcon(childField, retVal, isHeader(), isTrailer());
			
		} else if(isXML() && targetNode.getParentItem() == null) {
			TreeItem thisElementTreeItem = getParentTreeItemByType(targetNode, "ELEMENT");
			if(thisElementTreeItem == null) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_CANT_PLACE_ELEM_IN_ROOT_XML_RECORD"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				throw new Exception("Illegal placement of outbound item, system aborted.");
			}

			Object data = sourceNode.getData();
			//create a new tree item
			int idx = getFirstNonAttributeIndex(thisElementTreeItem);
			if(idx >= 0) {
				retVal = new TreeItem(thisElementTreeItem, 0, idx+1);
			} else {
				retVal = new TreeItem(thisElementTreeItem, 0, 0);
			}
			retVal.setText(data.toString());
			retVal.setData(data);
			setIcon(data, retVal, isHeader(), isTrailer());
			if(sourceNode.getItemCount() > 0) {
				recurseChildren(sourceNode, retVal);
			}
			
		} else if(isXML() && targetNode.getParentItem().getParentItem() == null && targetNode.getParentItem().getData() instanceof Loop && ((Loop)targetNode.getParentItem().getData()).isXMLRecord()) {
			//we're at the root of the XML record, so we're going to create the new element inside this record node
			//which is superimposed on top of the loop (if you expand it, you do not see a "Loop" tag, it's a loop with a Field)
			retVal = new TreeItem(targetNode, 0, 0);
			retVal.setText(childField.toString());
			retVal.setData(childField);
			setIcon(childField, retVal, isHeader(), isTrailer());
			if(sourceNode.getItemCount() > 0) {
				recurseChildren(sourceNode, retVal);
			}
			
		} else {
		
			int result = SWT.YES;
			// A top-level target has no parent to follow, so the result stays Yes and the field is
			// placed inside without a prompt.
			if(targetNode.getParentItem() != null) {
				//create a new tree item
				MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
				box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_FLD_INSIDE_CURR_REC_OR_DIRECTLY_AFTER"));
				box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
				result = box.open();
			}
			if(result == SWT.YES) {
				//create a new tree item
				retVal = new TreeItem(targetNode, 0, 0);
				retVal.setText(childField.toString());
				retVal.setData(childField);
				setIcon(childField, retVal, isHeader(), isTrailer());
				if(sourceNode.getItemCount() > 0) {
					recurseChildren(sourceNode, retVal);
				}
			} else if(result == SWT.NO) {
				//create a new tree item
				TreeItem grandparentNode = targetNode.getParentItem();
				retVal = new TreeItem(grandparentNode, 0, getNextIndex(targetNode, grandparentNode));
				retVal.setText(childField.toString());
				retVal.setData(childField);
				setIcon(childField, retVal, isHeader(), isTrailer());
				if(sourceNode.getItemCount() > 0) {
					recurseChildren(sourceNode, retVal);
				}
			} else if(result == SWT.CANCEL) {
				throw new Exception("User Cancelled Action");
			}
		}
		
		return retVal;
	}

	private static TreeItem insertConditionalFieldsOnLoop(TreeItemHolder sourceNode, TreeItem targetNode, TreeItem retVal) throws Exception {
		ConditionalFields condField = (ConditionalFields)sourceNode.getData();
		int result = SWT.YES;
		// As with fields, a top-level target skips the prompt and receives the conditional field
		// list as its first child.
		if(targetNode.getParentItem() != null) {
			//create a new tree item
			MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
			box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_COND_FLD_LIST_INSIDE_CURR_REC_OR_DIRECTLY_AFTER"));
			box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
			result = box.open();
		}
		if(result == SWT.YES) {
			//create a new tree item
			retVal = new TreeItem(targetNode, 0, 0);
			retVal.setText(condField.toString());
			retVal.setData(condField);
			setIcon(condField, retVal, isHeader(), isTrailer());
			if(sourceNode.getItemCount() > 0) {
				recurseChildren(sourceNode, retVal);
			}
		} else if(result == SWT.NO) {
			//create a new tree item
			TreeItem grandparentNode = targetNode.getParentItem();
			retVal = new TreeItem(grandparentNode, 0, getNextIndex(targetNode, grandparentNode));
			retVal.setText(condField.toString());
			retVal.setData(condField);
			setIcon(condField, retVal, isHeader(), isTrailer());
			if(sourceNode.getItemCount() > 0) {
				recurseChildren(sourceNode, retVal);
			}
		} else if(result == SWT.CANCEL) {
			throw new Exception("User Cancelled Action");
		}
		
		return retVal;
	}
	
	/**
	 * Places a loop inside or after a loop target, rejecting nesting directly in an XML record.
	 */
	private static TreeItem insertLoopOnLoop(TreeItemHolder sourceNode, TreeItem targetNode, TreeItem retVal) throws Exception {
		Loop sourceLoop = (Loop)sourceNode.getData();
		int result = SWT.YES;
		if(targetNode.getParentItem() != null) {
			//create a new tree item
			if(isXML()) {
				/**only when the target node's parent is a loop is the user asked
				 * where to place the record; a parent that is an XML record
				 * rejects the placement.**/
				if(targetNode.getParentItem().getData() instanceof Loop) {
					Loop loop = (Loop)targetNode.getParentItem().getData();
					//okay, let's make sure that we're not trying to place this "loop" (actually a loop/field composite) in an xml record as an element
					if(loop.isXMLRecord()) {
						MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
						box.setMessage(LocalizedText.getLocalizedString("BOX_CANT_PLACE_ELEM_IN_ROOT_XML_RECORD"));
						box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
						box.open();
						throw new Exception("Illegal placement of outbound item, system aborted.");
					}
					MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
					box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_REC_INSIDE_CURR_REC_OR_DIRECTLY_AFTER"));
					box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
					result = box.open();
				}
			} else {
				MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
				box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_REC_INSIDE_CURR_REC_OR_DIRECTLY_AFTER"));
				box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
				result = box.open();
			}
		} else {
			if(isXML()) {
				// A top-level XML record cannot take a nested loop. This cast assumes a top-level
				// target always holds a Loop.
				if(((Loop)targetNode.getData()).isXMLRecord()) {
					MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					box.setMessage(LocalizedText.getLocalizedString("BOX_CANT_PLACE_ELEM_IN_ROOT_XML_RECORD"));
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();
					throw new Exception("Illegal placement of outbound item, system aborted.");
				}
			}
		}
		if(result == SWT.YES) {
			//create a new tree item
			retVal = new TreeItem(targetNode, 0, 0);
			retVal.setText(sourceLoop.toString());
			// The loop's Field is replaced with a clone at the moment of insertion, so the placed
			// loop does not share its Field with the item it came from. The same is done on the
			// sibling path.
			if(sourceLoop.getField() != null) {
				Field fd = (Field)sourceLoop.getField().clone();
				sourceLoop.setField(fd);
			}
			retVal.setData(sourceLoop);
			setIcon(sourceLoop, retVal, isHeader(), isTrailer());
			if(sourceNode.getItemCount() > 0) {
				recurseChildren(sourceNode, retVal);
			}
		} else if(result == SWT.NO) {
			//create a new tree item
			//Clone the field at the time of creation / target destination
			TreeItem grandparentNode = targetNode.getParentItem();
			retVal = new TreeItem(grandparentNode, 0, getNextIndex(targetNode, grandparentNode));
			retVal.setText(sourceLoop.toString());
			if(sourceLoop.getField() != null) {
				Field fd = (Field)sourceLoop.getField().clone();
				sourceLoop.setField(fd);
			}
			retVal.setData(sourceLoop);
			setIcon(sourceLoop, retVal, isHeader(), isTrailer());
			if(sourceNode.getItemCount() > 0) {
				recurseChildren(sourceNode, retVal);
			}
		} else if(result == SWT.CANCEL) {
			throw new Exception("User Cancelled Action");
		}
		
		return retVal;
	}
	
	
	
	/**
	 * Places an item inside an IF conditional field list or after it, always asking the user.
	 */
	private static TreeItem insertFieldOnConditionalFieldListIF(TreeItemHolder sourceNode, TreeItem targetNode, TreeItem retVal) throws Exception {
		TreeItem grandparentNode;
		Object data = sourceNode.getData(); //the TreeItemHolder wraps the new Object to send to the target location
		//the target location for addition is a conditional field list
		MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
		box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_ITEM_INSIDE_CURR_COND_FLD_LISTOR_DIRECTLY_AFTER"));
		box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
		int result = box.open();
		if(result == SWT.YES) {
			//create a new tree item
			retVal = new TreeItem(targetNode, 0, 0);
			retVal.setText(data.toString());
			retVal.setData(data);
			setIcon(data, retVal, isHeader(), isTrailer());
			if(sourceNode.getItemCount() > 0) {
				recurseChildren(sourceNode, retVal);
			}
		} else if(result == SWT.NO) {
			//create a new tree item after the ELSE branch, if one follows
			grandparentNode = targetNode.getParentItem();
			// Placing after an IF list must skip its ELSE branch. Otherwise the new item would
			// land between the IF and its ELSE.
			TreeItem nextSibling = getNextSibling(targetNode, grandparentNode);
			if(nextSibling != null && nextSibling.getData() instanceof ElseConditionWrapper) {
				retVal = new TreeItem(grandparentNode, 0, getNextIndex(nextSibling, grandparentNode));
			} else {
				retVal = new TreeItem(grandparentNode, 0, getNextIndex(targetNode, grandparentNode));
			}
			retVal.setText(data.toString());
			retVal.setData(data);
			setIcon(data, retVal, isHeader(), isTrailer());
			if(sourceNode.getItemCount() > 0) {
				recurseChildren(sourceNode, retVal);
			}
		} else if(result == SWT.CANCEL) {
			throw new Exception("User Cancelled Action");
		}
		return retVal;
	}

	private static TreeItem insertElseConditionWrapperOnConditionalFieldListIF(TreeItemHolder sourceNode, TreeItem targetNode, TreeItem retVal) {
		ElseConditionWrapper elseCondWrap = (ElseConditionWrapper)sourceNode.getData();
		
		//create a new tree item
		TreeItem grandparentNode = targetNode.getParentItem();
		// An ELSE wrapper is always placed directly after its IF list and never inside it. Its
		// label is the else-list name of its parent conditional fields, not its own toString.
		retVal = new TreeItem(grandparentNode, 0, getNextIndex(targetNode, grandparentNode));
		retVal.setText(elseCondWrap.getParentConditionalFields().getElseFieldListName());
		retVal.setData(elseCondWrap);
		setIcon(elseCondWrap, retVal, isHeader(), isTrailer());
		if(sourceNode.getItemCount() > 0) {
			recurseChildren(sourceNode, retVal);
		}
		return retVal;
	}
	
}
