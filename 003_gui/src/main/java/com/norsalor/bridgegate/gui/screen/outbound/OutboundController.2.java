package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.CommentItem;
import com.norsalor.bridgegate.Condition;
import com.norsalor.bridgegate.ConditionalFields;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroupLoop;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.Record;
import com.norsalor.bridgegate.gui.comp.ElseConditionWrapper;
import com.norsalor.bridgegate.gui.comp.TreeItemHolder;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.controller.TemplateController;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import java.util.ArrayList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class OutboundController extends TemplateController {
	static Shell shell = (Shell) Session.getAttribute("SHELL");

	/**
	 * Recursively builds tree items under parentBranch for each item of list, setting each model
	 * object's hasMapping flag from combinedRecords. Header and trailer items never render as XML,
	 * whatever isXML() reports.
	 */
	private static void processOutboundLoop(ArrayList list, Record combinedRecords, TreeItem parentBranch, boolean isHeader, boolean isTrailer) {

		TreeItem branch = null;
		TreeItem leaf = null;
		int i, j;

		for (i = 0; i < list.size(); i++) {
			Object o = list.get(i);

			if (o instanceof FieldGroupLoop) {
				// Outside 5010-related data a FieldGroupLoop that stands for a repeating field is
				// shown as its single field, so it goes through the Field branch below instead of
				// the Loop branch.
				if (((FieldGroupLoop) o).isRepresentingRepeatingField() && !DataProvider.is5010related()) {
					o = ((FieldGroupLoop) o).getField();
				}
			}

			// When the format is not NCPDP, multi-delimiter or EDI, remaining field groups are
			// rendered as plain loops; the later instanceof Loop check depends on this conversion
			// happening first.
			if (!isNCPDP() && (!isMultiDelimiter() && !isEDI() && o instanceof FieldGroupLoop)) {
				FieldGroupLoop fgl = (FieldGroupLoop) o;
				
				o = fgl.returnAsLoop();
			}

			if (o instanceof Loop) {
				Loop loop2 = (Loop) o;

				loop2.hasMapping = true;
				loop2.isXML = isXML();
				loop2.isHeader = isHeader;
				loop2.isTrailer = isTrailer;

				// Header and trailer override the XML flag set just above, so this must stay after
				// the isXML() assignment.
				if (isHeader || isTrailer) {
					loop2.isXML = false;
				}

				branch = new TreeItem(parentBranch, SWT.NULL);
				branch.setText(loop2.toString());
				branch.setData(loop2);
				setIcon(loop2, branch, isHeader, isTrailer);

				// Attributes are added before child fields so they appear first under the loop's
				// branch.
				processOutboundLoop(loop2.getXMLAttributeList(), combinedRecords, branch, isHeader, isTrailer);
				processOutboundLoop(loop2.getFieldList(), combinedRecords, branch, isHeader, isTrailer);
			} else if (o instanceof ConditionalFields) {
				ConditionalFields condFields = (ConditionalFields) o;
				Condition cond = condFields.getCondition();

				condFields.isXML = isXML();

				if (isHeader || isTrailer) {
					condFields.isXML = false;
				}

				String mapNameToCheck;
				String recordType = cond.getRecordType();
				String mapName = cond.getMapName();

				// Record types are compared with == (reference identity), so only interned strings
				// such as the literal constants match; an equal string built at runtime falls
				// through to the record lookup below.
				if (mapName != null && ("SESSION_DATA" == recordType || "PLUGIN" == recordType || "CUSTOM_DB_FIELD" == recordType || "SEQUENCE" == recordType || "VARIABLE" == recordType)) {
					condFields.hasMapping = true;
				} else {
					// For other record types a condition counts as mapped only when some field of
					// the combined record of that type has the same map name, ignoring case; a
					// null record or null map name leaves hasMapping unchanged.
					Record records = combinedRecords.getRecordByType(recordType);
					
					if (records != null) {
						for (j = 0; j < records.getFieldList().size(); j++) {
							Field fld = (Field) records.getFieldList().get(j);

							mapNameToCheck = fld.getMapName();

							if (mapName != null && mapName.equalsIgnoreCase(mapNameToCheck)) {
								condFields.hasMapping = true;
								break;
							}
						}
					}
				}

				branch = new TreeItem(parentBranch, SWT.NULL);
				branch.setText(condFields.toString());
				branch.setData(condFields);
				setIcon(condFields, branch, isHeader, isTrailer);

				ArrayList fields = condFields.getFieldList();

				processOutboundLoop(fields, combinedRecords, branch, isHeader, isTrailer);

				// The else branch is a separate sibling item holding an ElseConditionWrapper,
				// added only when the else list is non-empty; its label falls back to an empty
				// string when no name is set.
				if (condFields.getElseFieldList().size() > 0) {
					ElseConditionWrapper elseCondWrap = new ElseConditionWrapper();
					elseCondWrap.setParentConditionalField(condFields);

					branch = new TreeItem(parentBranch, SWT.NULL);
					branch.setText(condFields.getElseFieldListName() != null ? condFields.getElseFieldListName() : "");
					branch.setData(elseCondWrap);
					setIcon(elseCondWrap, branch, isHeader, isTrailer);

					ArrayList elsefields = condFields.getElseFieldList();
					if (elsefields.size() > 0) {
						processOutboundLoop(elsefields, combinedRecords, branch, isHeader, isTrailer);
					}
				}
			} else if (o instanceof ElseConditionWrapper) {
				// Wrappers met in a list are skipped because else branches are built from their
				// parent ConditionalFields above.
				continue;
			} else if (o instanceof CommentItem) {
				// The tree item holds a clone, so later edits to the tree data leave the source
				// list's comment untouched.
				CommentItem comment = (CommentItem) ((CommentItem) o).clone();

				leaf = new TreeItem(parentBranch, SWT.NULL);
				leaf.setText(o.toString());
				setIcon(o, leaf, isHeader, isTrailer);
				leaf.setData(comment);
				continue;
			} else {
				if (o instanceof Field) {
					// Fields are cloned before flags are set, so the source object's isXML, header
					// and mapping state stay as they were.
					Field field = (Field) ((Field) o).clone();
					
					if (((Field) o).isXML()) {
						field.setDescr(field.getElementName());
					}

					// In EDI the parent loop or record is taken from the parent tree item's data,
					// so the item must be built under the correct branch.
					if (parentBranch != null && isEDI()) {
						if (parentBranch.getData() instanceof Loop) {
							field.setParentLoop((Loop) parentBranch.getData());
						} else if (parentBranch.getData() instanceof Record) {
							field.setParentRecord((Record) parentBranch.getData());
						}
					}

					field.isXML = isXML();
					field.isHeader = isHeader;
					field.isTrailer = isTrailer;

					if (!supportsRepeatingFields()) {
						field.setRepeatingField(false);
					}

					if (isHeader || isTrailer) {
						field.isXML = false;
					}

					String fieldType = field.getFieldType();
					String recordType;

					// A null field type always means unmapped; CONSTANT fields are always mapped,
					// again by reference comparison.
					if (fieldType == null) {
						field.hasMapping = false;
					} else if ("CONSTANT" == fieldType) {
						field.hasMapping = true;
					} else {
						recordType = field.getRecordType();

						String mapNameToCheck;
						String mapName = field.getMapName();

						// A record type containing a backslash, a system record type, or
						// SESSION_DATA with a map name count as mapped without searching any
						// record.
						if (recordType != null && recordType.indexOf("\\") != -1) {
							field.hasMapping = true;
						} else if (recordType != null && Utils.isSystemRecordType(recordType)) {
							field.hasMapping = true;
						} else if (recordType != null && "SESSION_DATA" == recordType && mapName != null) {
							field.hasMapping = true;
						} else if (recordType != null) {
							String parentAndRecType;
							Record record = null;
							if (combinedRecords != null) {
								// The record type is resolved through the field's parent into a
								// core type before lookup; when combinedRecords is null the record
								// stays null and the field is marked unmapped.
								parentAndRecType = DataProvider.getRecordTypeForCombo(field.getParent(), recordType);
								recordType = Utils.getCoreRecordType(parentAndRecType, true);
								record = combinedRecords.getRecordByType(recordType);
							}

							if (record != null) {
								for (j = 0; j < record.getFieldList().size(); j++) {
									Object obj = record.getFieldList().get(j);
									
									if (obj instanceof Field) {									
										Field thisField = (Field) record.getFieldList().get(j);
										
										mapNameToCheck = thisField.getMapName();
										
										// For XML inbound dependencies the match uses the
										// attribute or element name instead of the map name, and
										// the comparison is case-sensitive, unlike the condition
										// check above.
										if (isInboundDependencyXML()) {
											if (thisField.isAttribute()) {
												mapNameToCheck = thisField.getAttribName();
											} else {
												mapNameToCheck = thisField.getElementName();
											}
										}
										
										if (mapName != null && mapName.equals(mapNameToCheck)) {
											field.hasMapping = true;
											break;
										}
									}
								}

								// Internal count fields always count as mapped.
								if ("INTERNAL_CURRENT_RECTYPE_COUNT" == mapName || "INTERNAL_TOTAL_RECTYPE_COUNT" == mapName || "INTERNAL_ALL" == mapName) {
									field.hasMapping = true;
								}

								// As a last resort in XML inbound dependencies, a field whose map
								// name equals a sub-record's type also counts as mapped.
								if (!field.hasMapping && isInboundDependencyXML()) {
									for (j = 0; j < record.getRecordList().size(); j++) {
										Record rec = (Record) record.getRecordList().get(j);
										mapNameToCheck = rec.getRecordType();

										if (mapName != null && mapName.equals(mapNameToCheck)) {
											field.hasMapping = true;
											break;
										}
									}
								}
							} else {
								field.hasMapping = false;
							}
						}
					}

					leaf = new TreeItem(parentBranch, SWT.NULL);
					leaf.setText(field.toString());
					leaf.setData(field);
					setIcon(field, leaf, isHeader, isTrailer);
				} else {
					leaf = new TreeItem(parentBranch, SWT.NULL);
					leaf.setText(String.valueOf(o));
					setIcon(o, leaf, isHeader, isTrailer);
					leaf.setData(o);
				}
			}
		}
	}

	/**
	 * The icon argument is ignored; setIcon chooses the icon from the data and the current
	 * header/trailer state.
	 */
	private static TreeItem addTreeItem(TreeItem parent, Object data, Image icon, String label, int index) {
		TreeItem newItem = new TreeItem(parent, SWT.NULL, index);
		newItem.setText(label);
		newItem.setData(data);
		setIcon(data, newItem, isHeader(), isTrailer());

		return newItem;
	}

	/**
	 * Returns null for a null item or a top-level item; otherwise inserts directly after item
	 * among its siblings.
	 */
	public static TreeItem addTreeSibling(TreeItem item, Object data, Image icon) {
		TreeItem retTree = null;

		if (item == null || item.getParentItem() == null) {
			return retTree;
		} else {
			retTree = addTreeItem(item.getParentItem(), data, icon, data.toString(), getNextIndex((TreeItem) item, item.getParentItem()));
		}

		return retTree;
	}

	/**
	 * The new child always goes first, at index 0.
	 */
	public static TreeItem addTreeChild(TreeItem parent, Object data, Image icon) {
		TreeItem retTree = null;

		if (parent == null) {
			return retTree;
		} else {
			retTree = addTreeItem(parent, data, icon, data.toString(), 0);
		}

		return retTree;
	}

	/**
	 * Repeating fields are kept only for 5010-related, HL7 or JSON data; elsewhere
	 * processOutboundLoop clears the repeating flag on each field.
	 */
	public static boolean supportsRepeatingFields() {
		return DataProvider.is5010related() || isHL7() || isJSON();
	}

	public static void insertTreeItemFromAction(Tree tree, TreeItemHolder childNode) throws Exception {
		TreeItem newItem = null;

		// A plain loop (not a field group) goes in as the first top-level item; an XML record loop
		// is refused with a dialog and an exception so the caller stops.
		if (childNode.getData() instanceof Loop && !(childNode.getData() instanceof FieldGroupLoop)) {
			Loop data = (Loop) childNode.getData();

			if (data.isXMLRecord()) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_CANT_PLACE_ROOT_XML_RECORD"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();

				throw new Exception("Illegal placement of outbound item, system aborted.");
			}

			newItem = new TreeItem(tree, SWT.NULL, 0);
			newItem.setText(data.toString());
			newItem.setData(data);
			setIcon(data, newItem, isHeader(), isTrailer());

			if (childNode.getItemCount() > 0) {
				recurseChildren(childNode, newItem);
			}
		} else {
			// Anything other than a parentless holder with empty-string data is ignored here, and
			// a default Loop root is created only when the tree is empty; otherwise newItem stays
			// null for the calls below.
			if (childNode.getParent() != null || !childNode.getData().equals("")) {
				return;
			}

			if (tree.getItemCount() <= 0) {
				Loop data = new Loop();

				newItem = new TreeItem(tree, SWT.NULL, 0);
				newItem.setText(data.toString());
				newItem.setData(data);
				setIcon(data, newItem, isHeader(), isTrailer());

				if (childNode.getItemCount() > 0) {
					recurseChildren(childNode, newItem);
				}
			}
		}

		tree.showItem(newItem);

		tree.setSelection(new TreeItem[] { newItem });

		setTargetTreeItemSelection();
	}

	private static TreeItem insertTreeItemLoop(TreeItemHolder sourceNode, TreeItem targetNode) throws Exception {
		TreeItem retVal = null;
		Loop targetLoop = (Loop) targetNode.getData();

		if (sourceNode.getData() instanceof Loop && !(sourceNode.getData() instanceof FieldGroupLoop)) {
			retVal = insertLoopOnLoop(sourceNode, targetNode, retVal);
		} else if (sourceNode.getData() instanceof ConditionalFields) {
			retVal = insertConditionalFieldsOnLoop(sourceNode, targetNode, retVal);
		} else if (sourceNode.getData() instanceof com.norsalor.bridgegate.Field) {
			retVal = insertFieldOnLoop(sourceNode, targetNode, retVal, targetLoop);
		} else {
			retVal = insertObjectOnLoop(sourceNode, targetNode, retVal);
		}

		return retVal;
	}

	private static TreeItem insertTreeItemConditionalFieldListIF(Tree tree, TreeItemHolder sourceNode, TreeItem targetNode) throws Exception {
		TreeItem retVal = null;

		if (sourceNode.getData() instanceof Loop && !(sourceNode.getData() instanceof FieldGroupLoop)) {
			retVal = insertLoopOnConditionalFieldListIF(sourceNode, targetNode, retVal);
		} else if (sourceNode.getData() instanceof FieldGroupLoop) {
			retVal = insertFieldGroupLoopOnConditionalFieldListIF(sourceNode, targetNode, retVal);
		} else if (sourceNode.getData() instanceof ConditionalFields) {
			retVal = insertConditionalFieldsOnConditionalFieldListIF(sourceNode, targetNode, retVal);
		} else if (sourceNode.getData() instanceof com.norsalor.bridgegate.Field) {
			retVal = insertFieldOnConditionalFieldListIF(sourceNode, targetNode, retVal, tree);
		} else if (sourceNode.getData() instanceof ElseConditionWrapper) {
			retVal = insertElseConditionWrapperOnConditionalFieldListIF(sourceNode, targetNode, retVal);
		} else {
			retVal = insertFieldOnConditionalFieldListIF(sourceNode, targetNode, retVal);
		}

		return retVal;
	}

	/**
	 * Shows the error and then throws, so the caller's insert is aborted after the user sees it.
	 */
	private static void errorMessageForFieldGroupValidationinHL7() throws Exception {
		MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
		box.setMessage(LocalizedText.getLocalizedString("BOX_FIELD_GROUPS_LIMIT_OF_TWO"));
		box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
		box.open();
		throw new Exception("Cannot place here");
	}

	private static void errorMessageForFieldGroupValidationinEDI() throws Exception {
		MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
		box.setMessage(LocalizedText.getLocalizedString("BOX_FIELD_GROUPS_LIMIT_OF_ONE"));
		box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
		box.open();
		throw new Exception("Cannot place here");
	}

	public static TreeItem insertTreeItemConditionalFieldListELSE(Tree tree, TreeItemHolder sourceNode, TreeItem targetNode) throws Exception {
		TreeItem retVal = null;

		if (sourceNode.getData() instanceof Loop && !(sourceNode.getData() instanceof FieldGroupLoop)) {
			retVal = insertLoopOnConditionalFieldListELSE(sourceNode, targetNode, retVal);
		} else if (sourceNode.getData() instanceof FieldGroupLoop) {
			retVal = insertFieldGroupLoopOnConditionalFieldListELSE(sourceNode, targetNode, retVal);
		} else if (sourceNode.getData() instanceof ConditionalFields) {
			retVal = insertConditionalFieldsOnConditionalFieldListELSE(sourceNode, targetNode, retVal);
		} else if (sourceNode.getData() instanceof com.norsalor.bridgegate.Field) {
			retVal = insertFieldOnConditionalFieldListELSE(sourceNode, targetNode, retVal, tree);
		} else if (sourceNode.getData() instanceof ElseConditionWrapper) {
			retVal = insertElseConditionWrapperOnConditionalFieldListELSE(sourceNode, targetNode, retVal);
		} else {
			retVal = insertObjectOnConditionalFieldListELSE(sourceNode, targetNode, retVal);
		}

		return retVal;
	}

	private static TreeItem insertTreeItemField(TreeItemHolder sourceNode, TreeItem targetNode) throws Exception {
		TreeItem retVal = null;
		Field targetField = (Field) targetNode.getData();

		if (targetField.isAttribute()) {
			if (sourceNode.getData() instanceof Field && isXML()) {
				retVal = insertXMLFieldOnAttributeField(sourceNode, targetNode, retVal);
			} else if (sourceNode.getData() instanceof CommentItem && isXML()) {
				retVal = insertObjectOnAttributeField(sourceNode, targetNode, retVal);
			} else if (isXML()) {
				if (targetNode.getParentItem().getData() instanceof Loop) {
					retVal = insertXMLLoopOnAttributeField(sourceNode, targetNode, retVal);
				}
			} else {
				retVal = insertObjectOnAttributeField(sourceNode, targetNode, retVal);
			}
		} else if (sourceNode.getData() instanceof Loop && !(sourceNode.getData() instanceof FieldGroupLoop)) {
			retVal = insertLoopOnField(sourceNode, targetNode, retVal);
		} else if (sourceNode.getData() instanceof FieldGroupLoop) {
			retVal = insertFieldGroupLoop(sourceNode, targetNode, retVal);
		} else if (sourceNode.getData() instanceof ConditionalFields) {
			retVal = insertConditionalFieldsOnField(sourceNode, targetNode, retVal);
		} else if (sourceNode.getData() instanceof Field) {
			retVal = insertFieldOnField(sourceNode, targetNode, retVal, targetField);
		} else {
			retVal = insertObjectOnField(sourceNode, targetNode, retVal);
		}

		return retVal;
	}

	private static TreeItem insertTreeItemFieldGroup(TreeItemHolder sourceNode, TreeItem targetNode) throws Exception {
		TreeItem newItem = null;

		if (sourceNode.getData() instanceof Loop && !(sourceNode.getData() instanceof FieldGroupLoop)) {
			newItem = insertLoopOnFieldGroup(sourceNode, targetNode, newItem);
		} else {
			newItem = insertObjectOnFieldGroup(sourceNode, targetNode, newItem);
		}

		return newItem;
	}

	private static TreeItem insertTreeItemMiscObject(TreeItemHolder sourceNode, TreeItem targetNode) throws Exception {
		TreeItem retVal = null;

		if (sourceNode.getData() instanceof Loop && !(sourceNode.getData() instanceof FieldGroupLoop)) {
			retVal = insertLoopOnMiscObject(sourceNode, targetNode, retVal);
		} else if (sourceNode.getData() instanceof FieldGroupLoop) {
			retVal = insertFieldGroupLoop(sourceNode, targetNode, retVal);
		} else if (sourceNode.getData() instanceof ConditionalFields) {
			retVal = insertConditionalFieldsOnMiscObject(sourceNode, targetNode, retVal);
		} else if (sourceNode.getData() instanceof Field) {
			retVal = insertFieldOnMiscObject(sourceNode, targetNode, retVal);
		} else {
			retVal = insertObjectOnMiscObject(sourceNode, targetNode, retVal);
		}

		return retVal;
	}

	private static void errorMessageForValidationWhileMovingItems() throws Exception {
		MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
		box.setMessage(LocalizedText.getLocalizedString("BOX_YOU_CANNOT_PLACE_OBJ_HERE"));
		box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
		box.open();
		throw new Exception("Cannot place here");
	}

	/**
	 * Dispatches on the target's data type; FieldGroupLoop is checked before Loop because it is
	 * also a Loop. A null target means a top-level insert.
	 */
	public static void insertTreeItemFromAction(Tree tree, TreeItemHolder sourceNode, TreeItem targetNode) throws Exception {
		TreeItem newItem = null;

		if (DataProvider.getStructureView()) {
			throw new Exception("Cannot move items while in structure view");
		}

		if (targetNode == null) {
			insertTreeItemFromAction(tree, sourceNode);
			return;
		}

		// A parentless empty-string source may only be dropped on a top-level target.
		if (sourceNode.getParent() == null && sourceNode.getData().equals("") && targetNode.getParentItem() != null) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_YOU_CANNOT_PLACE_OBJ_HERE"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return;
		}

		if (targetNode.getData() instanceof FieldGroupLoop) {
			newItem = insertTreeItemFieldGroup(sourceNode, targetNode);
		} else if (targetNode.getData() instanceof Loop) {
			newItem = insertTreeItemLoop(sourceNode, targetNode);
		} else if (targetNode.getData() instanceof ConditionalFields) {
			newItem = insertTreeItemConditionalFieldListIF(tree, sourceNode, targetNode);
		} else if (targetNode.getData() instanceof ElseConditionWrapper) {
			newItem = insertTreeItemConditionalFieldListELSE(tree, sourceNode, targetNode);
		} else if (targetNode.getData() instanceof Field) {
			newItem = insertTreeItemField(sourceNode, targetNode);
		} else {
			newItem = insertTreeItemMiscObject(sourceNode, targetNode);
		}

		if (newItem != null) {
			tree.showItem(newItem);
			tree.setSelection(new TreeItem[] { newItem });
		}

		// After any EDI insert, deleteSecondLevelFGFromHL7 runs over the whole tree.
		if (isEDI()) {
			TreeItem[] items = tree.getItems();
			deleteSecondLevelFGFromHL7(items, tree);
		}
	}

	/**
	 * Returns the index just after child, or 0 when parent is null or child is not one of its
	 * children, which inserts at the front.
	 */
	public static int getNextIndex(TreeItem child, TreeItem parent) {
		int i;
		if (parent != null) {
			TreeItem[] children = parent.getItems();
			for (i = 0; i < children.length; i++) {
				if (child == children[i]) {
					return (i + 1);
				}
			}
		}

		return 0;
	}

	/**
	 * Children are matched by identity; returns null for the first child or when child is not
	 * found.
	 */
	public static TreeItem getPreviousSibling(TreeItem child, TreeItem parent) {
		int i;
		if (parent != null && child != null) {
			TreeItem[] children = parent.getItems();
			for (i = 0; i < children.length; i++) {
				if (child == children[i]) {
					if (i == 0) {
						return null;
					} else {
						return children[i - 1];
					}
				}
			}
		}

		return null;
	}

	public static TreeItem getNextSibling(TreeItem child, TreeItem parent) {
		int i;
		if (parent != null && child != null) {
			TreeItem[] children = parent.getItems();
			for (i = 0; i < children.length; i++) {
				if (child == children[i]) {
					if (i + 1 < children.length) {
						return children[i + 1];
					} else {
						return null;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Returns the index of the last child that is an attribute field, or of a ConditionalFields
	 * child whose leading fields include an attribute; returns -1 when there are none. Inside a
	 * condition the scan stops at the first non-attribute field.
	 */
	private static int getFirstNonAttributeIndex(TreeItem parent) {
		int i, j;
		int lastKnownAttributeIndex = 0;
		boolean attributesExist = false;

		TreeItem[] children = parent.getItems();
		for (i = 0; i < children.length; i++) {
			if (children[i].getData() instanceof Field) {
				TreeItem item = (TreeItem) children[i];
				Field field = (Field) item.getData();
				if (field.isAttribute()) {
					attributesExist = true;
					lastKnownAttributeIndex = i;
				}
			} else if (children[i].getData() instanceof ConditionalFields) {
				TreeItem conditionFieldListTreeItem = children[i];
				TreeItem[] grandchildren = conditionFieldListTreeItem.getItems();

				for (j = 0; j < grandchildren.length; j++) {
					if (grandchildren[j].getData() instanceof Field) {
						TreeItem item = (TreeItem) grandchildren[j];
						Field field = (Field) item.getData();
						if (field.isAttribute()) {
							attributesExist = true;
							lastKnownAttributeIndex = i;
						} else {
							break;
						}
					}
				}
			}
		}

		if (attributesExist) {
			return lastKnownAttributeIndex;
		}

		return -1;
	}


}
