package com.norsalor.bridgegate.gui.screen.inbound;

import com.norsalor.bridgegate.CommentItem;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.Record;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.controller.TemplateController;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.TextUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class InboundController extends TemplateController {

	/**
	 * Inserts the node at the given position and uses the label as given; the helpers below derive
	 * it from data.toString(), so the node text shows what the data object prints.
	 */
	private static TreeItem addTreeItem(TreeItem parent, Object data, Image icon, String label, int index) {
		TreeItem newItem = new TreeItem(parent, SWT.NONE, index);
		newItem.setText(label);
		newItem.setData(data);
		newItem.setImage(icon);
		return newItem;
	}

	/**
	 * Inserts the new node right after the given item under the same parent, using getNextIndex
	 * for the position.
	 */
	public static TreeItem addTreeSibling(TreeItem item, Object data, Image icon) {
		return addTreeItem(item.getParentItem(), data, icon, data.toString(), getNextIndex(item, item.getParentItem()));
	}

	/**
	 * The new child always goes first (index 0), ahead of any existing children.
	 */
	public static TreeItem addTreeChild(TreeItem parent, Object data, Image icon) {
		return addTreeItem(parent, data, icon, data.toString(), 0);
	}

	/**
	 * The attribute name is worked out before the selection is checked, so it is computed even
	 * when the method only shows the error box. The attribute's placement depends on the selected
	 * item. Next to an attribute it becomes a sibling. Under an element or record it becomes the
	 * first child.
	 */
	public static void createNewAttribute() {
		Field newField = toXmlField(null, createNewAttributeName(), true);
		Tree selectedTree = getCurrentTree();
		TreeItem[] items = selectedTree.getSelection();
		if (items.length == 0) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_ELEM_TO_ADD_ATTR_TO"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return;
		} else {
			TreeItem item = items[0];
			if (item.getData() instanceof Field) {
				Field field = (Field) item.getData();
				if (field.isAttribute()) {
					// Set as sibling
					selectedTree.setSelection(new TreeItem[]{addTreeSibling(item, newField, ImageManager.imgAttribute16)});
					showTreeItem(false);
				} else {
					// Convert element to record
					Record newRecord = toXmlRecord(field, null);
					item.setData(newRecord);
					// add child
					selectedTree.setSelection(new TreeItem[]{addTreeChild(item, newField, ImageManager.imgAttribute16)});
					showTreeItem(false);
				}
			} else if (item.getData() instanceof Record) {
				selectedTree.setSelection(new TreeItem[]{addTreeChild(item, newField, ImageManager.imgAttribute16)});
				showTreeItem(false);
			}
		}
	}

	/**
	 * Returns the localized "UNNAMED" prefix followed by one more than the highest number already
	 * used by sibling Fields of this parent. For example, if the siblings are the prefix+"2" and
	 * the prefix+"7", the result is the prefix+"8". With no numbered siblings it is the
	 * prefix+"1". The prefix test ignores case. Only a suffix that is non-empty and numeric
	 * counts, so the prefix+"x" is skipped.
	 */
	public static String createNewFieldName(TreeItem parentItem) {
		String retVal = LocalizedText.getLocalizedString("UNNAMED");
		int newNumber = 0;
		TreeItem[] siblings = parentItem.getItems();
		for (int i = 0; i < siblings.length; i++) {
			TreeItem sibling = siblings[i];
			if (sibling.getData() instanceof Field) {
				Field field = (Field) sibling.getData();
				String thisFieldName = field.getMapName();
				if (thisFieldName != null && thisFieldName.toUpperCase().startsWith(retVal.toUpperCase())) {
					try {
						String strNumber = thisFieldName.substring(thisFieldName.indexOf(retVal) + retVal.length());
						if (strNumber != null && !strNumber.isEmpty() && TextUtil.isNumeric(strNumber)) {
							int thisNumber = Integer.parseInt(strNumber);
							newNumber = Math.max(thisNumber, newNumber);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		newNumber++;
		return retVal + newNumber;
	}

	/**
	 * Same numbering as createNewFieldName, but only FieldGroup siblings and their getName()
	 * values are counted.
	 */
	public static String createNewFieldGroupName(TreeItem parentItem) {
		String retVal = LocalizedText.getLocalizedString("UNNAMED");
		int newNumber = 0;
		TreeItem[] siblings = parentItem.getItems();
		for (int i = 0; i < siblings.length; i++) {
			TreeItem sibling = siblings[i];
			if (sibling.getData() instanceof FieldGroup) {
				FieldGroup fieldGroup = (FieldGroup) sibling.getData();
				String thisFieldGroupName = fieldGroup.getName();
				if (thisFieldGroupName != null && thisFieldGroupName.toUpperCase().startsWith(retVal.toUpperCase())) {
					try {
						String strNumber = thisFieldGroupName.substring(thisFieldGroupName.indexOf(retVal) + retVal.length());
						if (strNumber != null && !strNumber.isEmpty() && TextUtil.isNumeric(strNumber)) {
							int thisNumber = Integer.parseInt(strNumber);
							newNumber = Math.max(thisNumber, newNumber);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		newNumber++;
		return retVal + newNumber;
	}

	/**
	 * Numbers run across the whole body tree, not just one parent, so a new element name is unique
	 * in the body. Only the children of the body tree's first top-level item are walked.
	 */
	public static String createNewElementName() {
		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		InboundSash inboundSash = (InboundSash) currentSash;
		Tree bodyTree = inboundSash.bodyTree;

		String retVal = LocalizedText.getLocalizedString("UNNAMED");
		int bodyNum = 0;
		try {
			TreeItem item;
			TreeItem[] items = bodyTree.getItems();
			if (items.length > 0) {
				item = items[0];
				items = item.getItems();
				if (items.length > 0) {
					for (int i = 0; i < items.length; i++) {
						item = items[i];
						bodyNum = createNewElementNameRecurse(item, bodyNum);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		bodyNum++;
		return retVal + bodyNum;
	}

	/**
	 * Works from the displayed item text, so the angle brackets around element labels are stripped
	 * first. Only Record and Field nodes are counted and descended into. An attribute Field
	 * returns at once, so nothing below it is visited.
	 */
	private static int createNewElementNameRecurse(TreeItem parentItem, int newNumber) {
		String retVal = LocalizedText.getLocalizedString("UNNAMED");
		String thisItemName = parentItem.getText();
		thisItemName = thisItemName.replace('<', ' ');
		thisItemName = thisItemName.replace('>', ' ');
		thisItemName = thisItemName.trim();
		Object obj = parentItem.getData();
		if (obj instanceof Record || obj instanceof Field) {
			if (obj instanceof Field) {
				Field fld = (Field) obj;
				if (fld.isAttribute()) {
					return newNumber;   // don't include attributes
				}
			}
			if (thisItemName != null && thisItemName.toUpperCase().startsWith(retVal.toUpperCase())) {
				try {
					String strNumber = thisItemName.substring(thisItemName.indexOf(retVal) + retVal.length());
					if (strNumber != null && !strNumber.isEmpty() && TextUtil.isNumeric(strNumber)) {
						int thisNumber = Integer.parseInt(strNumber);
						newNumber = Math.max(thisNumber, newNumber);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			TreeItem[] items = parentItem.getItems();
			if (items.length > 0) {
				for (int i = 0; i < items.length; i++) {
					TreeItem item = items[i];
					newNumber = createNewElementNameRecurse(item, newNumber);
				}
			}
		}
		return newNumber;
	}

	/**
	 * Same scheme as createNewElementName, but only attribute Fields across the body tree count
	 * toward the number.
	 */
	public static String createNewAttributeName() {
		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		InboundSash inboundSash = (InboundSash) currentSash;
		Tree bodyTree = inboundSash.bodyTree;

		String retVal = LocalizedText.getLocalizedString("UNNAMED");
		int bodyNum = 0;
		try {
			TreeItem item;
			TreeItem[] items = bodyTree.getItems();
			if (items.length > 0) {
				item = items[0];
				items = item.getItems();
				if (items.length > 0) {
					for (int i = 0; i < items.length; i++) {
						item = items[i];
						bodyNum = createNewAttributeNameRecurse(item, bodyNum);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		bodyNum++;
		return retVal + bodyNum;
	}

	/**
	 * The "Attribute:" label text is removed before the prefix is matched. Unlike the element
	 * walk, this one descends into every child whatever its data type.
	 */
	private static int createNewAttributeNameRecurse(TreeItem parentItem, int newNumber) {
		String retVal = LocalizedText.getLocalizedString("UNNAMED");
		String thisItemName = parentItem.getText();
		thisItemName = thisItemName.replace("Attribute:", "");
		thisItemName = thisItemName.trim();
		Object obj = parentItem.getData();
		if (obj instanceof Field) {
			Field fld = (Field) obj;
			if (fld.isAttribute()) {   // only include attributes
				if (thisItemName != null && thisItemName.toUpperCase().startsWith(retVal.toUpperCase())) {
					try {
						String strNumber = thisItemName.substring(thisItemName.indexOf(retVal) + retVal.length());
						if (strNumber != null && !strNumber.isEmpty() && TextUtil.isNumeric(strNumber)) {
							int thisNumber = Integer.parseInt(strNumber);
							newNumber = Math.max(thisNumber, newNumber);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		TreeItem[] items = parentItem.getItems();
		if (items.length > 0) {
			for (int i = 0; i < items.length; i++) {
				TreeItem item = items[i];
				newNumber = createNewAttributeNameRecurse(item, newNumber);
			}
		}
		return newNumber;
	}

	/**
	 * One counter is shared across the header, body and trailer trees, so a new record name does
	 * not repeat one in any section. Header and trailer are walked from their first top-level
	 * item. The body is walked from each child of its first top-level item, and the largest result
	 * is kept.
	 */
	public static String createNewRecordName() {
		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		InboundSash inboundSash = (InboundSash) currentSash;
		Tree headerTree = inboundSash.headerTree;
		Tree bodyTree = inboundSash.bodyTree;
		Tree trailerTree = inboundSash.trailerTree;

		String retVal = LocalizedText.getLocalizedString("UNNAMED");
		int newNumber = 0;
		int headerNum = 0;
		int bodyNum = 0;
		int tempBodyNum = 0;
		int trailerNum = 0;
		try {
			TreeItem item;
			TreeItem[] items = headerTree.getItems();
			if (items.length > 0) {
				item = items[0];
				headerNum = createNewRecordNameRecurse(item, 0);
			}

			items = bodyTree.getItems();
			if (items.length > 0) {
				item = items[0];
				items = item.getItems();
				if (items.length > 0) {
					for (int i = 0; i < items.length; i++) {
						item = items[i];
						tempBodyNum = createNewRecordNameRecurse(item, 0);
						bodyNum = Math.max(tempBodyNum, bodyNum);
					}
				}
			}

			items = trailerTree.getItems();
			if (items.length > 0) {
				item = items[0];
				trailerNum = createNewRecordNameRecurse(item, 0);
			}
			newNumber = Math.max(headerNum, bodyNum);
			newNumber = Math.max(newNumber, trailerNum);
		} catch (Exception e) {
			e.printStackTrace();
		}
		newNumber++;
		return retVal + newNumber;
	}

	/**
	 * The caller must pass an item whose data is a Record, because it is cast without a check. The
	 * loop below only recurses into Record children for that reason. Fields and other nodes are
	 * not counted.
	 */
	private static int createNewRecordNameRecurse(TreeItem parentItem, int newNumber) {
		String retVal = LocalizedText.getLocalizedString("UNNAMED");
		Record record = (Record) parentItem.getData();
		String thisRecordName = record.getName();
		if (thisRecordName != null && thisRecordName.toUpperCase().startsWith(retVal.toUpperCase())) {
			try {
				String strNumber = thisRecordName.substring(thisRecordName.indexOf(retVal) + retVal.length());
				if (strNumber != null && !strNumber.isEmpty() && TextUtil.isNumeric(strNumber)) {
					int thisNumber = Integer.parseInt(strNumber);
					newNumber = Math.max(thisNumber, newNumber);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		TreeItem[] items = parentItem.getItems();
		for (int i = 0; i < items.length; i++) {
			TreeItem item = items[i];
			if (item.getData() instanceof Record) {
				newNumber = createNewRecordNameRecurse(item, newNumber);
			}
		}
		return newNumber;
	}


	/**
	 * Needs a selection in the workflow navigator before it looks at the editing tree's selection.
	 * Each missing selection gets its own error box.
	 */
	public static void createNewField() {
		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		InboundSash inboundSash = (InboundSash) currentSash;
		Tree inboundTree = inboundSash.workflowNavigatorTree;

		if (inboundTree.getSelection().length == 0) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_IN_TEM_FIRST"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return;
		}

		Tree selectedTree = getCurrentTree();
		TreeItem[] items = selectedTree.getSelection();
		if (items.length == 0) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_REC_TO_ADD_FLD_TO"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return;
		} else {
			TreeItem item = items[0];
			Field field = new Field();
			// New fields start as ALPHA type and use the default encoding, whatever branch places
			// them.
			field.setFieldType("ALPHA");
			field.setEncodingOverride(DataProvider.getDefaultEncoding());
			if (item.getData() instanceof String) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_CANNOT_PLACE_FLD_HERE_MUST_BE_ADDED_TO_REC"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
			} else if (item.getData() instanceof Record) {
				int result = SWT.YES;
				String newFieldName = createNewFieldName(item);
				field.setMapName(newFieldName);
				field.setDescr(newFieldName);
				// This test sits inside the Record branch, so a FieldGroup is handled as a kind of
				// Record. Only for a group does the user choose: YES puts the field inside it, NO
				// puts it after it, CANCEL aborts. For a plain Record, result stays YES, so the
				// field becomes its first child.
				if (item.getData() instanceof FieldGroup) {
					MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.CANCEL | SWT.YES | SWT.NO);
					box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_FLD_INSIDE_CURR_FLDGRP_OR_DIRECTLY_AFTER"));
					box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
					result = box.open();
				}
				if (result == SWT.CANCEL) {
					return;
				}
				TreeItem parentItem = (result == SWT.NO ? item.getParentItem() : item);
				int index = (result == SWT.NO ? getNextIndex(item, parentItem) : 0);
				field.setParentRecord((Record) parentItem.getData());
				field.setRecordType(((Record) parentItem.getData()).getName());
				selectedTree.setSelection(new TreeItem[]{addTreeItem(parentItem, field, ImageManager.imgField16, field.toString(), index)});
				showTreeItem(false);
			} else if (item.getData() instanceof CommentItem) {
				TreeItem parentItem = item.getParentItem();
				if (parentItem != null && parentItem.getData() instanceof Record) {
					String newFieldName = createNewFieldName(parentItem);
					field.setMapName(newFieldName);
					field.setDescr(newFieldName);
					field.setParentRecord((Record) parentItem.getData());
					field.setRecordType(((Record) parentItem.getData()).getName());
				} else {
					field.setMapName(LocalizedText.getLocalizedString("UNNAMED"));
					field.setDescr(LocalizedText.getLocalizedString("UNNAMED"));
				}
				TreeItem newItem = addTreeSibling(item, field, ImageManager.imgField16);
				selectedTree.setSelection(new TreeItem[]{newItem});
				showTreeItem(false);
			} else if (item.getData() instanceof Field) {
				TreeItem parentItem = item.getParentItem();
				if (parentItem != null && parentItem.getData() instanceof Record) {
					String newFieldName = createNewFieldName(parentItem);
					field.setMapName(newFieldName);
					field.setDescr(newFieldName);
					field.setParentRecord((Record) parentItem.getData());
					field.setRecordType(((Record) parentItem.getData()).getName());
				} else {
					field.setMapName(LocalizedText.getLocalizedString("UNNAMED"));
					field.setDescr(LocalizedText.getLocalizedString("UNNAMED"));
				}
				if (isHL7()) {
					field.setHl7DataType("ST");
				}
				TreeItem newItem = addTreeSibling(item, field, ImageManager.imgField16);
				selectedTree.setSelection(new TreeItem[]{newItem});
				showTreeItem(false);
			}
		}
	}

	public static void createNewFieldGroup() {
		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		InboundSash inboundSash = (InboundSash) currentSash;
		Tree inboundTree = inboundSash.workflowNavigatorTree;

		if (inboundTree.getSelection().length == 0) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_IN_TEM_FIRST"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return;
		}

		Tree selectedTree = getCurrentTree();
		TreeItem[] items = selectedTree.getSelection();
		if (items.length == 0) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_REC_TO_ADD_FLD_TO"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return;
		} else {
			TreeItem item = items[0];
			FieldGroup fieldGroup = new FieldGroup();
			TreeItem newItem;
			if (item.getData() instanceof String) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_CANNOT_PLACE_FLD_GRP_HERE_MUST_BE_ADDED_TO_REC"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
			} else if (item.getData() instanceof FieldGroup) {
				String newFieldName = createNewFieldGroupName(item);
				fieldGroup.setName(newFieldName);
				if (isEDI()) {
					TreeItem parentItem = item.getParentItem();
					if (parentItem != null && parentItem.getData() instanceof Record) {
						newFieldName = createNewFieldGroupName(parentItem);
						fieldGroup.setName(newFieldName);
						fieldGroup.setParentRecord((Record) parentItem.getData());
					} else {
						fieldGroup.setName(LocalizedText.getLocalizedString("UNNAMED"));
					}
					newItem = new TreeItem(item.getParentItem(), SWT.NONE, getNextIndex(item, item.getParentItem()));
				} else {
					if (!isNCPDP() && Utils.getFieldGroupCountForLineage(item) >= 2) {
						// Add parallel
						newItem = new TreeItem(item.getParentItem(), SWT.NONE, Utils.getSelectedTreeIndex(selectedTree));
					} else {
						// Add child
						newItem = new TreeItem(item, SWT.NONE, 0);
					}
				}
				newItem.setText(fieldGroup.toString());
				newItem.setData(fieldGroup);
				// This runs for every branch above and sets the parent record to the selected
				// group itself. It replaces the parent set in the EDI branch.
				fieldGroup.setParentRecord((Record) item.getData());
				newItem.setImage(ImageManager.imgFieldGroup16);
				selectedTree.setSelection(new TreeItem[]{newItem});
				showTreeItem(false);
			} else if (item.getData() instanceof Record) {
				String newFieldName = createNewFieldGroupName(item);
				fieldGroup.setName(newFieldName);
				newItem = new TreeItem(item, SWT.NONE, 0);
				newItem.setText(fieldGroup.toString());
				newItem.setData(fieldGroup);
				fieldGroup.setParentRecord((Record) item.getData());
				newItem.setImage(ImageManager.imgFieldGroup16);
				selectedTree.setSelection(new TreeItem[]{newItem});
				showTreeItem(false);
			} else if (item.getData() instanceof Field) {
				TreeItem parentItem = item.getParentItem();
				if (parentItem != null && parentItem.getData() instanceof Record) {
					String newFieldName = createNewFieldGroupName(parentItem);
					fieldGroup.setName(newFieldName);
					fieldGroup.setParentRecord((Record) parentItem.getData());
				} else {
					fieldGroup.setName(LocalizedText.getLocalizedString("UNNAMED"));
				}
				newItem = new TreeItem(item.getParentItem(), SWT.NONE, getNextIndex(item, item.getParentItem()));
				newItem.setText(fieldGroup.toString());
				newItem.setData(fieldGroup);
				newItem.setImage(ImageManager.imgFieldGroup16);
				selectedTree.setSelection(new TreeItem[]{newItem});
				showTreeItem(false);
			}
		}
	}
}
