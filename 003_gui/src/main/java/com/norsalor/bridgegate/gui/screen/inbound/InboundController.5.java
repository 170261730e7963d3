package com.norsalor.bridgegate.gui.screen.inbound;
import com.norsalor.bridgegate.CommentItem;
import com.norsalor.bridgegate.Condition;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.datatypes.DataType;
import com.norsalor.bridgegate.gui.comp.TreeItemHolder;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.controller.TemplateController;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.log.Log;
import java.util.ArrayList;
import java.util.Map;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class InboundController extends TemplateController {
	//
	// Index just after the given child among the top-level items of the tree, 0 if not found
	//
	private static int getNextIndex(TreeItem child, Tree parent) {
		// A null tree yields 0, so callers insert at the front rather than failing.
		if (parent != null) {
			TreeItem[] children = parent.getItems();
			// Compares by identity, so only the very item passed in matches, not an equal one.
			for (int i = 0; i < children.length; i++) {
				if (child == children[i]) {
					return i + 1;
				}
			}
		}
		return 0;
	}
	//
	// Copies the held subtree below the new tree item; header field groups are flattened
	// into their fields and comments unless the data is HL7
	//
	private static void recurseChildren(TreeItemHolder oldParent, TreeItem newParent) {
		for (int i = 0; i < oldParent.getItemCount(); i++) {
			TreeItemHolder oldChild = oldParent.getChildAt(i);
			Object data = oldChild.getData();
			// Depends on the selected tab at call time: flattening applies only while the header
			// tab is showing.
			if (isHeader() && !isHL7()) {
				if (data instanceof FieldGroup) {
					FieldGroup fieldGroup = (FieldGroup)data;
					try {
						// The field list is read again on every pass, so it must not change while
						// the copy runs.
						for (int j = 0; j < fieldGroup.getFieldList().size(); j++) {
							Object obj = fieldGroup.getFieldList().get(j);
							if (obj instanceof Field) {
								TreeItem newChild = new TreeItem(newParent, SWT.NONE);
								newChild.setText(obj.toString());
								newChild.setData(obj);
								setIcon(obj, newChild);
							} else if (obj instanceof CommentItem) {
								CommentItem comment = (CommentItem)obj;
								TreeItem newChild = new TreeItem(newParent, SWT.NONE);
								newChild.setText(comment.toString());
								newChild.setData(comment);
								setIcon(comment, newChild);
							}
						}
						// The group itself gets no tree item; its fields and comments go straight
						// under the new parent, and any children the held group had are not
						// copied.
						continue;
					} catch (Exception ex) {
						Log.error(InboundController.class, " recurseChildren() unable to process FieldGroup.", ex);
						continue;
					}
				}
				if (data instanceof Field) {
					Field field = (Field)data;
					// Header fields outside HL7 are copied as non-repeating; this changes the
					// shared field object, not only the new tree item.
					field.setRepeatingField(false);
				}
			}
			TreeItem newChild = new TreeItem(newParent, SWT.NONE);
			newChild.setText(data.toString());
			newChild.setData(data);
			setIcon(data, newChild);
			// Remapping runs only for a record nested in a record; top-level records keep their
			// parent and conditions.
			if (data instanceof com.norsalor.bridgegate.Record && oldParent.getData() instanceof com.norsalor.bridgegate.Record) {
				com.norsalor.bridgegate.Record record = (com.norsalor.bridgegate.Record)data;
				com.norsalor.bridgegate.Record parentRecord = (com.norsalor.bridgegate.Record)oldParent.getData();
				if (record.getParentRecord() != null) {
					// The parent name is reset from the linked parent record's type, so a stale
					// parent string follows the record object.
					record.setParent(record.getParentRecord().getRecordType());
				}
				remapRecordConditions(record, parentRecord.getRecordType());
			}
			if (oldChild.getItemCount() > 0) {
				recurseChildren(oldChild, newChild);
			}
		}
	}
	/**
	 * Picks the icon from the data's class and, for records, from the active data type and the
	 * item's place in the tree.
	 */
	private static void setIcon(Object data, TreeItem item) {
		if (data instanceof FieldGroup) {
			FieldGroup fg = (FieldGroup)data;
			item.setImage(getFieldGroupImage(fg));
		} else if (data instanceof com.norsalor.bridgegate.Record) {
			com.norsalor.bridgegate.Record record = (com.norsalor.bridgegate.Record)data;
			// The JSON root check comes first, so a top-level JSON record gets the root icon even
			// when its XML flag is set.
			if (isJSON() && isTopLevelRecord(item)) {
				item.setImage(ImageManager.imgJsonRootRecord);
			} else if (record.isXML) {
				if (!record.isRepeatingField()) {
					// An XML record with no child items, no sub-records, no fields and a real
					// parent gets the loop icon; these two branches apply the same test whether or
					// not the record repeats.
					if (item.getItemCount() == 0 && record.getRecordList().size() == 0
							&& record.getFieldList().size() == 0 && record.getParent() != null
							&& !record.getParent().equals(LocalizedText.getLocalizedString("NONE"))) {
						item.setImage(ImageManager.imgElementLoop16);
					} else {
						item.setImage(ImageManager.imgElement16);
					}
				} else if (item.getItemCount() == 0 && record.getRecordList().size() == 0
						&& record.getFieldList().size() == 0 && record.getParent() != null
						&& !record.getParent().equals(LocalizedText.getLocalizedString("NONE"))) {
					item.setImage(ImageManager.imgElementLoop16);
				} else {
					item.setImage(ImageManager.imgElement16);
				}
			} else if (DataProvider.getDataType().equals("DATABASE")) {
				item.setImage(ImageManager.imgCustomDBField16);
			} else {
				item.setImage(ImageManager.imgRecord16);
			}
		} else if (data instanceof Field) {
			Field field = (Field)data;
			if (field.isXML) {
				if (field.isAttribute()) {
					item.setImage(ImageManager.imgAttribute16);
				} else {
					item.setImage(ImageManager.imgElement16);
				}
			} else {
				item.setImage(getFieldImage(field));
			}
		} else if (data instanceof CommentItem) {
			item.setImage(ImageManager.imgComment16);
		}
	}
	public static boolean isXML() {
		return DataProvider.getDataType().equals("XML");
	}
	/**
	 * Unlike the other checks, this asks the DataType object, so more than one type string can
	 * count as JSON.
	 */
	public static boolean isJSON() {
		return DataType.getDataType(DataProvider.getDataType()).isJSON();
	}
	public static boolean isStreaming() {
		String dataType = DataProvider.getDataType();
		// Only the exact "JSON" and "XML" strings count, even where isJSON would be true.
		return dataType.equals("JSON") || dataType.equals("XML");
	}
	public static boolean isSalesForce() {
		return DataProvider.getDataType().equals("SALESFORCE");
	}
	public static boolean isDatabase() {
		return DataProvider.getDataType().equals("DATABASE");
	}
	public static boolean isExcel() {
		return DataProvider.getDataType().equals("EXCEL");
	}
	public static boolean isNVP() {
		return DataProvider.getDataType().equals("NVP");
	}
	public static boolean isFixedLength() {
		return DataProvider.getDataType().equals("FIXED_LENGTH");
	}
	public static boolean isCSV() {
		return DataProvider.getDataType().equals("CSV");
	}
	public static boolean isMultiDelimiter() {
		// The second type string is compared exactly as spelled, so it must match the stored value
		// letter for letter.
		return DataProvider.getDataType().equals("HL7") || DataProvider.getDataType().equals("MULIT_DELIMITED");
	}
	public static boolean isHL7() {
		return DataProvider.getDataType().equals("HL7");
	}
	public static boolean isEDI() {
		return DataProvider.getDataType().equals("EDI");
	}
	public static boolean isUsingFullParentInRecordMappingConditions() {
		return isEDI();
	}
	public static boolean isNCPDP() {
		return DataProvider.getDataType().equals("DELIM_FLD_ID");
	}
	public static boolean isFixedLengthLike() {
		if (isFixedLength()) {
			return true;
		}
		// A DELIM_FLD_ID header is laid out like fixed length; its body and trailer are not.
		if (isNCPDP() && isHeader()) {
			return true;
		}
		return false;
	}
	//
	// The header is the first tab of the inbound sash
	//
	public static boolean isHeader() {
		// Assumes the current sash in the session is an InboundSash; any other sash fails the
		// cast.
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		InboundSash inboundSash = (InboundSash)currentSash;
		TabFolder tabFolder = inboundSash.tabFolder;
		// Depends on tab order: header, body, trailer. Moving a tab changes what these methods
		// report.
		int i = tabFolder.getSelectionIndex();
		return i == 0;
	}
	//
	// The trailer is the third tab of the inbound sash
	//
	public static boolean isTrailer() {
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		InboundSash inboundSash = (InboundSash)currentSash;
		TabFolder tabFolder = inboundSash.tabFolder;
		int i = tabFolder.getSelectionIndex();
		return i == 2;
	}
	public static void setAllFieldLevelEncodings(String enc) {
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		InboundSash inboundSash = (InboundSash)currentSash;
		Tree headerTree = inboundSash.headerTree;
		Tree bodyTree = inboundSash.bodyTree;
		Tree trailerTree = inboundSash.trailerTree;
		// All three trees are walked whatever tab is showing.
		setAllFieldLevelEncodingsRecurse(headerTree.getItems(), enc);
		setAllFieldLevelEncodingsRecurse(bodyTree.getItems(), enc);
		setAllFieldLevelEncodingsRecurse(trailerTree.getItems(), enc);
	}
	//
	// Sets the encoding only on fields that have no override yet
	//
	private static void setAllFieldLevelEncodingsRecurse(TreeItem[] items, String enc) {
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				TreeItem item = items[i];
				if (item.getData() instanceof Field) {
					Field field = (Field)item.getData();
					// Fields that already have a non-empty override keep it, so a second call
					// never replaces earlier choices.
					if (field.getEncodingOverride() == null || field.getEncodingOverride().length() == 0) {
						field.setEncodingOverride(enc);
					}
				}
				if (item.getItemCount() > 0) {
					setAllFieldLevelEncodingsRecurse(item.getItems(), enc);
				}
			}
		}
	}
	public static InboundTemplateMaintenance getSelectedInboundTemplate() {
		InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance)Session.getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");
		//
		// Nothing selected in the session: load the template instead
		//
		if (itMaint == null)
			itMaint = Session.getInboundTemplate((String)Session.getAttribute("ACCOUNT_NAME") + "/" + getSelectedWorkflowGroupName() + "/inbound_templates", getInboundTemplateName() + ".xml", 1);
		return itMaint;
	}
	public static void createNewRecord() {
		final ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		final InboundSash   inboundSash   = (InboundSash)currentSash;
		//
		Tree inboundTree = inboundSash.workflowNavigatorTree;
		//
		// Check Inbound template selected
		//
		if (inboundTree.getSelection().length == 0) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_IN_TEM_FIRST"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return;
		}
		//
		Tree selectedTree = getCurrentTree();
		TreeItem[] selectedItems = selectedTree.getSelection();
		TreeItem selectedTreeItem = null;
		if (selectedItems.length > 0) {
			selectedTreeItem = selectedItems[0];
		} else if (selectedTree.getItemCount() > 0) {
			selectedItems = selectedTree.getItems();
			selectedTreeItem = selectedItems[0];
		}
		//
		com.norsalor.bridgegate.Record newRecord = new com.norsalor.bridgegate.Record();
		newRecord.isXML = isXML();
		newRecord.setName(createNewRecordName());
		newRecord.setDataType(DataType.getDataType(DataProvider.getDataType()));
		//
		if (selectedTreeItem == null || selectedTreeItem.getData() instanceof String) {
			newRecord.setParent("NONE");
			if (isHeader())
				newRecord.setName(newRecord.getName() + "_" + LocalizedText.getLocalizedString("TAB_HEADER"));
			else if (isTrailer())
				newRecord.setName(newRecord.getName() + "_" + LocalizedText.getLocalizedString("TAB_TRAILER"));
		} else if (selectedTreeItem.getData() instanceof com.norsalor.bridgegate.Record) {
			com.norsalor.bridgegate.Record parentRecord = (com.norsalor.bridgegate.Record)selectedTreeItem.getData();
			newRecord.setParent(parentRecord.getName());
		} else {
			TreeItem parentItem = selectedTreeItem.getParentItem();
			if (parentItem != null && parentItem.getData() instanceof com.norsalor.bridgegate.Record) {
				com.norsalor.bridgegate.Record parentRecord = (com.norsalor.bridgegate.Record)parentItem.getData();
				newRecord.setParent(parentRecord.getName());
			}
		}
		//
		InboundTemplateMaintenance itMaint = getSelectedInboundTemplate();
		Condition c = new Condition();
		// Every new record gets a mapping condition that holds when its record type is not empty.
		// The condition's parent is set here and changed later whenever the record becomes a
		// sibling.
		c.setName(newRecord.getName() + " Mapping");
		c.setRecordType(newRecord.getName());
		c.setCompare("EMPTY");
		c.setCompareActionNot(true);
		c.setParentString(newRecord.getParent());
		ArrayList conditions = itMaint.getConditions();
		// Templates without a condition list get a new list, so the add below never hits null.
		if (conditions == null) {
			conditions = new ArrayList();
			itMaint.setConditions(conditions);
		}
		// The condition is added before the tree placement. Cancelling the dialog below leaves
		// this condition in the template with no record in the tree.
		conditions.add(c);
		//
		if (selectedTreeItem == null) {
			TreeItem newItem = new TreeItem((Tree)selectedTree, SWT.NONE);
			newItem.setText(newRecord.toString());
			newItem.setData(newRecord);
			newItem.setImage(ImageManager.imgRecord16);
			//
			selectedTree.setSelection(newItem);
			showTreeItem(false);
			//
			if (isHeader()) {
				Map th = itMaint.getTemplateHeader();
	            th.put("HEADER_RECORD_TYPE", newRecord.getName());
			}
			if (isTrailer()) {
				Map th = itMaint.getTemplateHeader();
	            th.put("TRAILER_RECORD_TYPE", newRecord.getName());
			}
		} else if (selectedTreeItem.getData() instanceof FieldGroup) {
			TreeItem newItem = null;
			// Assumes a field group always sits inside an item; a top-level group would have a
			// null parent.
			newItem = new TreeItem(selectedTreeItem.getParentItem(), SWT.NONE, getNextIndex(selectedTreeItem, selectedTreeItem.getParentItem()));
			// A sibling takes its parent from the selected item's parent record, so the parent set
			// above is replaced.
			if (selectedTreeItem.getParentItem().getData() instanceof com.norsalor.bridgegate.Record) {
				com.norsalor.bridgegate.Record parentRecord = (com.norsalor.bridgegate.Record)selectedTreeItem.getParentItem().getData();
				c.setParentString(parentRecord.getParent());
				newRecord.setParent(parentRecord.getParent());
			} else {
				c.setParentString("NONE");
				newRecord.setParent("NONE");
			}
			newItem.setText(newRecord.toString());
			newItem.setData(newRecord);
			newItem.setImage(ImageManager.imgRecord16);
			//
			selectedTree.setSelection(newItem);
			showTreeItem(false);
		} else if (selectedTreeItem.getData() instanceof com.norsalor.bridgegate.Record) {
			int result = SWT.YES;
			// Top-level records skip the dialog and always take the new record inside them.
			if (selectedTreeItem.getParentItem() != null) { // Dialog
				MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
				box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_REC_INSIDE_CURR_REC_OR_DIRECTLY_AFTER"));
				box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
				result = box.open();
			}
			TreeItem newItem = null;
			if (result == SWT.YES) { // yes => inside the selected record
				// Inside placement uses the first record index, so the new record goes among child
				// records, not among fields.
				newItem = new TreeItem(selectedTreeItem, SWT.NONE, getFirstRecordIndex(selectedTreeItem));
			} else if (result == SWT.NO) { // no => directly after the selected record
				// For "after", getNextIndex scans the tree's top-level items while the item passed
				// is a tree item, so the method receives null and returns 0 here.
				newItem = new TreeItem(selectedTreeItem.getParentItem(), SWT.NONE, getNextIndex(selectedTreeItem, selectedTreeItem.getParentItem()));
				if (selectedTreeItem.getParentItem().getData() instanceof com.norsalor.bridgegate.Record) {
					com.norsalor.bridgegate.Record parentRecord = (com.norsalor.bridgegate.Record)selectedTreeItem.getParentItem().getData();
					c.setParentString(parentRecord.getParent());
					newRecord.setParent(parentRecord.getParent());
				} else {
					c.setParentString("NONE");
					newRecord.setParent("NONE");
				}
			} else {
				return;
			}
			newItem.setText(newRecord.toString());
			newItem.setData(newRecord);
			newItem.setImage(ImageManager.imgRecord16);
			//
			selectedTree.setSelection(newItem);
			showTreeItem(false);
		} else if (selectedTreeItem.getData() instanceof CommentItem) {
			TreeItem newItem = new TreeItem(selectedTreeItem.getParentItem(), SWT.NONE, getFirstRecordIndex(selectedTreeItem.getParentItem()));
			newItem.setText(newRecord.toString());
			newItem.setData(newRecord);
			newItem.setImage(ImageManager.imgRecord16);
			//
			selectedTree.setSelection(newItem);
			showTreeItem(false);
		} else if (selectedTreeItem.getData() instanceof Field) {
			TreeItem newItem = new TreeItem(selectedTreeItem.getParentItem(), SWT.NONE, getFirstRecordIndex(selectedTreeItem.getParentItem()));
			newItem.setText(newRecord.toString());
			newItem.setData(newRecord);
			newItem.setImage(ImageManager.imgRecord16);
			//
			selectedTree.setSelection(newItem);
			showTreeItem(false);
		} else if (selectedTreeItem.getData() instanceof String) {
			TreeItem newItem = new TreeItem(selectedTreeItem, SWT.NONE);
			newItem.setText(newRecord.toString());
			newItem.setData(newRecord);
			newItem.setImage(ImageManager.imgRecord16);
			//
			selectedTree.setSelection(newItem);
			showTreeItem(false);
		}
	}
	public static void createNewElement() {
		Tree selectedTree = getCurrentTree();
		TreeItem[] selectedItems = selectedTree.getSelection();
		TreeItem selectedTreeItem = null;
		if (selectedItems.length > 0) {
			selectedTreeItem = selectedItems[0];
		} else if (selectedTree.getItemCount() > 0) {
			selectedItems = selectedTree.getItems();
			selectedTreeItem = selectedItems[0];
		}
		Field newField = toXmlField(null, createNewElementName(), false);
		if (selectedTreeItem != null) {
			if (selectedTreeItem.getData() instanceof String) {
				// XML allows only one root, so a root node that already has a child is refused.
				if (selectedTreeItem.getItemCount() > 0) {
					MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					box.setMessage(LocalizedText.getLocalizedString("BOX_XML_HAS_SINGLE_ROOT_ELEM__CREATE_ELEM_BELOW_THIS_ROOT"));
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();
				} else {
					com.norsalor.bridgegate.Record newRecord = toXmlRecord(null, LocalizedText.getLocalizedString("UNNAMED"));
					TreeItem newItem = new TreeItem(selectedTreeItem, SWT.NONE);
					newItem.setText(newRecord.toString());
					newItem.setData(newRecord);
					newItem.setImage(ImageManager.imgElement16);
					//
					selectedTree.setSelection(newItem);
					showTreeItem(false);
					//
					InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance)Session.getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");
					// Reads the template straight from the session without the fallback load, so
					// it must already be selected there.
					itMaint.getTemplateHeader().put("ROOT_ELEMENT", LocalizedText.getLocalizedString("UNNAMED"));
				}
			} else if (selectedTreeItem.getData() instanceof com.norsalor.bridgegate.Record) {
				int result = SWT.YES;
				// A record just under the root node, or at the top, always takes the new element
				// inside; the dialog shows only deeper down.
				if (selectedTreeItem.getParentItem() != null && !(selectedTreeItem.getParentItem().getData() instanceof String)) { // Dialog
					MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
					box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_ELEM_INSIDE_CURR_ELEM_OR_DIRECTLY_AFTER"));
					box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
					result = box.open();
				}
				if (result == SWT.YES) {
					// New elements go after the attributes, so attributes stay first among an
					// element's children.
					TreeItem newItem = new TreeItem((TreeItem)selectedTreeItem, SWT.NONE, getFirstNonAttributeIndex(selectedTreeItem));
					newItem.setText(newField.toString());
					newItem.setData(newField);
					newItem.setImage(ImageManager.imgElement16);
					//
					selectedTree.setSelection(newItem);
					showTreeItem(false);
				} else if (result == SWT.NO) {
					TreeItem parentNode = (TreeItem)selectedTreeItem.getParentItem();
					TreeItem newItem = new TreeItem(parentNode, SWT.NONE, getNextIndex(selectedTreeItem, parentNode));
					newItem.setText(newField.toString());
					newItem.setData(newField);
					newItem.setImage(ImageManager.imgElement16);
					//
					selectedTree.setSelection(newItem);
					showTreeItem(false);
				}
			} else if (selectedTreeItem.getData() instanceof Field) {
				Field field = (Field)selectedTreeItem.getData();
				if (field.isAttribute()) {
					// An element picked from an attribute goes to the parent element, placed right
					// after its attributes.
					selectedTree.setSelection(addTreeItem(selectedTreeItem.getParentItem(), newField, ImageManager.imgElement16, newField.toString(), getFirstNonAttributeIndex(selectedTreeItem.getParentItem())));
					showTreeItem(false);
				} else {
					MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
					box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_ELEM_INSIDE_CURR_ELEM_OR_DIRECTLY_AFTER"));
					box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
					int result = box.open();
					if (result == SWT.YES) {
						// A plain element becomes a record in place, so it can hold the new child
						// element.
						com.norsalor.bridgegate.Record newRecord = toXmlRecord(field, null);
						selectedTreeItem.setData(newRecord);
						selectedTree.setSelection(addTreeChild(selectedTreeItem, newField, ImageManager.imgElement16));
						showTreeItem(false);
					} else if (result == SWT.NO) {
						selectedTree.setSelection(addTreeSibling(selectedTreeItem, newField, ImageManager.imgElement16));
						showTreeItem(false);
					}
				}
			}
		}
	}
}
