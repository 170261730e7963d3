package com.norsalor.bridgegate.gui.screen.inbound;
import com.norsalor.bridgegate.CommentItem;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.Record;
import com.norsalor.bridgegate.gui.comp.TreeItemHolder;
import com.norsalor.bridgegate.gui.controller.TemplateController;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class InboundController extends TemplateController {

	private static int insertTreeItemField(TreeItemHolder sourceNode, TreeItem targetNode, int defaultAnswer, Tree tree)
			throws Exception {
		TreeItem retVal = null;

		Object data = sourceNode.getData();
		int result = SWT.YES;
		boolean noDefaultAnswer = true;
		if ((defaultAnswer == SWT.YES) || (defaultAnswer == SWT.NO)) {
			// Any defaultAnswer other than SWT.YES or SWT.NO (for example SWT.CANCEL or 0) leaves
			// the prompt enabled; a YES or NO skips every XML placement dialog and is returned
			// unchanged, so a batch of drops can reuse the first answer.
			noDefaultAnswer = false;
			result = defaultAnswer;
		}

		// check for appropriate target
		Field targetField = (Field) targetNode.getData();
		if (targetField.isAttribute()) {
			// special case for drop target that is an attribute
			boolean sourceWasAttribute = false;
			if (sourceNode.getData() instanceof Field) {
				Field sourceField = (Field) sourceNode.getData();
				if (sourceField.isAttribute()) {
					// append to parent
					Record parentRecord = (Record) targetNode.getParentItem().getData();
					sourceField.setParentRecord(parentRecord);
					sourceField.setRecordType(parentRecord.getName());
					sourceWasAttribute = true;
					TreeItem grandparentNode = targetNode.getParentItem();
					// An attribute dropped on an attribute becomes a sibling placed right after
					// the target, so attributes stay together in the target's group.
					retVal = new TreeItem(grandparentNode, SWT.NULL, getNextIndex(targetNode, grandparentNode));
					retVal.setText(data.toString());
					retVal.setData(data);
					setIcon(data, retVal);

					if (sourceNode.getItemCount() > 0) {
						recurseChildren(sourceNode, retVal);
					}
				}
				if (!sourceWasAttribute) {
					// append to parent
					TreeItem grandparentNode = targetNode.getParentItem();
					// A non-attribute dropped on an attribute is placed at the first non-attribute
					// position, so it never lands between attributes.
					retVal = new TreeItem(grandparentNode, SWT.NULL, getFirstNonAttributeIndex(grandparentNode));
					retVal.setText(data.toString());
					retVal.setData(data);
					setIcon(data, retVal);

					if (sourceNode.getItemCount() > 0) {
						recurseChildren(sourceNode, retVal);
					}
				}
			} else if (sourceNode.getData() instanceof CommentItem) {
				// append to parent
				TreeItem grandparentNode = targetNode.getParentItem();
				retVal = new TreeItem(grandparentNode, SWT.NULL, getNextIndex(targetNode, grandparentNode));
				retVal.setText(data.toString());
				retVal.setData(data);
				setIcon(data, retVal);
				if (sourceNode.getItemCount() > 0) {
					recurseChildren(sourceNode, retVal);
				}
			}
		} else {
			if (sourceNode.getData() instanceof FieldGroup) {
				// check if this drop would increase the FieldGroup Count above
				// 1 for EDI or above 2 for multi-delimiter -- error if it does
				int currentFGCount = Utils.getFieldGroupCountForLineage(targetNode);
				int proposedFGCount = Utils.getFieldGroupCountForChildren(sourceNode);

				// EDI allows only one field group in a lineage, so any existing group above the
				// target rejects the drop regardless of how many groups the source carries.
				if ((isEDI()) && (Utils.getFieldGroupCountForLineage(targetNode) > 0)) {
					MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					box.setMessage(LocalizedText.getLocalizedString("BOX_FIELD_GROUPS_LIMIT_OF_ONE"));
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();
					// The exception is thrown after the error dialog so the caller aborts the drop
					// with nothing inserted.
					throw new Exception("Cannot place here");
				} else if (isMultiDelimiter() && (currentFGCount + proposedFGCount > 2)) {
					MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					box.setMessage(LocalizedText.getLocalizedString("BOX_FIELD_GROUPS_LIMIT_OF_TWO"));
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();
					throw new Exception("Cannot place here");
				} else {
					// append to parent
					TreeItem parentNode = targetNode.getParentItem();

					if (isXML()) {
						// For XML a field group always goes first under the parent instead of
						// after the target.
						retVal = new TreeItem(parentNode, SWT.NULL, 0);
					} else {
						retVal = new TreeItem(parentNode, SWT.NULL, getNextIndex(targetNode, parentNode));
					}
					retVal.setText(data.toString());
					retVal.setData(data);
					setIcon(data, retVal);

					if (sourceNode.getItemCount() > 0) {
						recurseChildren(sourceNode, retVal);
					}
				}
			} else if (sourceNode.getData() instanceof Record) {
				if (isXML()) {
					if (noDefaultAnswer) {
						MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
						box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_ELEM_INSIDE_CURR_ELEM_OR_DIRECTLY_AFTER"));
						box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
						result = box.open();
					}
					if (result == SWT.YES) {
						// turn the target field into a record and place inside it
						Record newRecord = toXmlRecord(targetField, null);
						targetNode.setData(newRecord);

						retVal = new TreeItem(targetNode, SWT.NULL, 0);
						retVal.setText(data.toString());
						retVal.setData(data);
						setIcon(data, retVal);

						if (sourceNode.getItemCount() > 0) {
							recurseChildren(sourceNode, retVal);
						}
					} else if (result == SWT.NO) {
						// append to grandparent
						TreeItem grandparentNode = targetNode.getParentItem();
						retVal = new TreeItem(grandparentNode, SWT.NULL, getNextIndex(targetNode, grandparentNode));
						retVal.setText(data.toString());
						retVal.setData(data);
						setIcon(data, retVal);
						if (sourceNode.getItemCount() > 0) {
							recurseChildren(sourceNode, retVal);
						}
					} else if (result == SWT.CANCEL) {
						// Cancelling throws so no item is inserted and retVal is never shown.
						throw new Exception("User cancelled");
					}
				} else if (isJSON()) {
					// append to grandparent
					TreeItem grandparentNode = targetNode.getParentItem();
					retVal = new TreeItem(grandparentNode, SWT.NULL, getNextIndex(targetNode, grandparentNode));
					retVal.setText(data.toString());
					retVal.setData(data);
					setIcon(data, retVal);

					if (sourceNode.getItemCount() > 0) {
						recurseChildren(sourceNode, retVal);
					}
				} else { // for all other types, records cannot be placed below a field group
					// For formats other than XML and JSON, a record may not sit anywhere below a
					// field group.
					if (Utils.getFieldGroupCountForLineage(targetNode) > 0) {
						MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
						box.setMessage(LocalizedText.getLocalizedString("BOX_YOU_CANNOT_PLACE_OBJ_HERE"));
						box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
						box.open();
						throw new Exception("Cannot place here");
					} else {
						// append to parent
						TreeItem grandparentNode = targetNode.getParentItem();
						// The record goes to the first record position among its new siblings,
						// ahead of any other records but after plain fields.
						retVal = new TreeItem(grandparentNode, SWT.NULL, getFirstRecordIndex(grandparentNode));
						retVal.setText(data.toString());
						retVal.setData(data);

						Record sourceRecord = (Record) sourceNode.getData();
						Record targetRecord = (Record) grandparentNode.getData();
						// The record is re-parented and its conditions are remapped to the new
						// parent's record type, so they match its new position.
						sourceRecord.setParentRecord(targetRecord);
						remapRecordConditions(sourceRecord, targetRecord.getRecordType());
						setIcon(data, retVal);

						if (sourceNode.getItemCount() > 0) {
							recurseChildren(sourceNode, retVal);
						}
					}
				}
			} else if (sourceNode.getData() instanceof CommentItem) {
				// append to parent
				TreeItem grandparentNode = targetNode.getParentItem();
				retVal = new TreeItem(grandparentNode, SWT.NULL, getNextIndex(targetNode, grandparentNode));
				retVal.setText(data.toString());
				retVal.setData(data);
				setIcon(data, retVal);
				if (sourceNode.getItemCount() > 0) {
					recurseChildren(sourceNode, retVal);
				}
			} else if (sourceNode.getData() instanceof Field) {
				Field sourceField = (Field) sourceNode.getData();
				if (sourceField.isAttribute()) {
					// add record with same name as attribute
					Record newRecord = toXmlRecord(sourceField, null);
					targetNode.setData(newRecord);

					Record parentRecord = (Record) targetNode.getParentItem().getData();
					sourceField.setParentRecord(parentRecord);
					sourceField.setRecordType(parentRecord.getName());

					retVal = new TreeItem(targetNode, SWT.NULL, 0);
					retVal.setText(data.toString());
					retVal.setData(data);
					setIcon(data, retVal);

					if (sourceNode.getItemCount() > 0) {
						recurseChildren(sourceNode, retVal);
					}

				} else if (isXML()) {
					if (noDefaultAnswer) {
						MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
						box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_ELEM_INSIDE_CURR_ELEM_OR_DIRECTLY_AFTER"));
						box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
						result = box.open();
					}
					if (result == SWT.YES) {
						// turn the target field into a record and place inside it
						Record newRecord = toXmlRecord(targetField, null);
						targetNode.setData(newRecord);

						// parentRecord is the record just created from the target, so the dropped
						// field is owned by the converted target.
						Record parentRecord = (Record) targetNode.getData();
						sourceField.setParentRecord(parentRecord);
						sourceField.setRecordType(parentRecord.getName());

						retVal = new TreeItem(targetNode, SWT.NULL, 0);
						retVal.setText(data.toString());
						retVal.setData(data);
						setIcon(data, retVal);

						if (sourceNode.getItemCount() > 0) {
							recurseChildren(sourceNode, retVal);
						}
					} else if (result == SWT.NO) {
						// append to grandparent
						Record parentRecord = targetField.getParentRecord();
						sourceField.setParentRecord(parentRecord);
						sourceField.setRecordType(parentRecord.getName());

						TreeItem grandparentNode = targetNode.getParentItem();
						retVal = new TreeItem(grandparentNode, SWT.NULL, getNextIndex(targetNode, grandparentNode));
						retVal.setText(data.toString());
						retVal.setData(data);
						setIcon(data, retVal);
						if (sourceNode.getItemCount() > 0) {
							recurseChildren(sourceNode, retVal);
						}
					} else if (result == SWT.CANCEL) {
						throw new Exception("User cancelled");
					}
				} else {
					// append to parent
					Record parentRecord = (Record) targetNode.getParentItem().getData();
					sourceField.setParentRecord(parentRecord);
					sourceField.setRecordType(parentRecord.getName());

					TreeItem grandparentNode = targetNode.getParentItem();
					retVal = new TreeItem(grandparentNode, SWT.NULL, getNextIndex(targetNode, grandparentNode));
					retVal.setText(data.toString());
					retVal.setData(data);
					setIcon(data, retVal);
					if (sourceNode.getItemCount() > 0) {
						recurseChildren(sourceNode, retVal);
					}
				}

			}
		}

		// Every accepted branch sets retVal; any source type the branches do not handle leaves it
		// null when it is shown and selected.
		tree.showItem(retVal);
		tree.setSelection(new TreeItem[] { retVal });
		showTreeItem(true);

		// Returns the dialog answer, or the passed default, so the caller can reuse it for later
		// drops.
		return result;
	}

	private static int insertTreeItemRoot(TreeItemHolder sourceNode, TreeItem targetNode, int defaultAnswer, Tree tree)
			throws Exception {
		TreeItem retVal = null;
		Object data = sourceNode.getData();
		int result = SWT.YES;
		if ((defaultAnswer == SWT.YES) || (defaultAnswer == SWT.NO)) {
			result = defaultAnswer;
		}

		// XML and JSON have no drop target at the root level.
		if ((isXML()) || (isJSON())) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_YOU_CANNOT_PLACE_OBJ_HERE"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			throw new Exception("Cannot place here");
		} else if (data instanceof FieldGroup) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_YOU_CANNOT_PLACE_FLD_GRP_HERE"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			throw new Exception("Cannot place here");
		} else if (data instanceof Record) {
			// Only records can be placed at the root; they go before the first existing record.
			retVal = new TreeItem(targetNode, SWT.NULL, getFirstRecordIndex(targetNode));
			retVal.setText(data.toString());
			retVal.setData(data);

			Record sourceRecord = (Record) data;
			// A root record has no parent, so its conditions are remapped to "NONE".
			sourceRecord.setParentRecord(null);
			remapRecordConditions(sourceRecord, "NONE");
			if (isDatabase()) {
				// reset list
				sourceRecord.setQueryLinkList(null);
			}
			setIcon(data, retVal);

			if (sourceNode.getItemCount() > 0) {
				recurseChildren(sourceNode, retVal);
			}
		} else if (sourceNode.getData() instanceof CommentItem) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_YOU_CANNOT_PLACE_FLD_HERE"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			throw new Exception("Cannot place here");
		} else if (data instanceof Field) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_YOU_CANNOT_PLACE_FLD_HERE"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			throw new Exception("Cannot place here");
		}

		tree.showItem(retVal);
		tree.setSelection(new TreeItem[] { retVal });

		return result;
	}

	/**
	 * Insert TreeItemHolder into Controller Tree at the given target node
	 *
	 * @param tree
	 *            Tree that receives the drop event
	 * @param sourceNode
	 *            Holder for the node being dragged
	 * @param targetNode
	 *            TreeItem node that data is being dropped onto
	 * @param defaultAnswer
	 *            pass SWT.YES or SWT.NO to automate dialog box for inserting as a child element (XML only)
	 * @return defaultAnswer possibly updated with user input (XML only)
	 * @throws Exception
	 *             if the item cannot be placed at the target or the user cancels
	 */
	public static int insertTreeItemFromAction(Tree tree, TreeItemHolder sourceNode, TreeItem targetNode,
			int defaultAnswer) throws Exception {
		int result = SWT.YES;

		if ((defaultAnswer == SWT.YES) || (defaultAnswer == SWT.NO)) {
			result = defaultAnswer;
		}

		// A String payload marks the root node; the type of the target's data alone picks the
		// handler.
		if (targetNode.getData() instanceof String) {
			result = insertTreeItemRoot(sourceNode, targetNode, defaultAnswer, tree);
		} else if (targetNode.getData() instanceof CommentItem) {
			result = insertTreeItemComment(sourceNode, targetNode, defaultAnswer, tree);
		} else if (targetNode.getData() instanceof FieldGroup) {
			result = insertTreeItemFieldGroup(sourceNode, targetNode, defaultAnswer, tree);
		} else if (targetNode.getData() instanceof Record) {
			result = insertTreeItemRecord(sourceNode, targetNode, defaultAnswer, tree);
		} else if (targetNode.getData() instanceof Field) {
			result = insertTreeItemField(sourceNode, targetNode, defaultAnswer, tree);
		}

		if (isEDI()) {
			// After every EDI insert, second-level field groups are deleted from the whole tree,
			// so EDI keeps its one-group nesting rule.
			deleteSecondLevelFieldGroup(tree.getItems());
		}

		return result;
	}

	/**
	 * Same placement rules as for a field target, with the comment's parent taking the new item;
	 * the prompt answer is carried through but never asked, because this method shows no dialog.
	 */
	private static int insertTreeItemComment(TreeItemHolder sourceNode, TreeItem targetNode, int defaultAnswer, Tree tree)
			throws Exception {
		TreeItem retVal = null;
		Object data = sourceNode.getData();
		int result = SWT.YES;
		boolean noDefaultAnswer = true;
		if ((defaultAnswer == SWT.YES) || (defaultAnswer == SWT.NO)) {
			noDefaultAnswer = false;
			result = defaultAnswer;
		}

		// check for appropriate target
		CommentItem targetComment = (CommentItem) targetNode.getData();
		if (sourceNode.getData() instanceof FieldGroup) {
			// check if this drop would increase the FieldGroup Count above
			// 1 for EDI or above 2 for multi-delimiter -- error if it does
			int currentFGCount = Utils.getFieldGroupCountForLineage(targetNode);
			int proposedFGCount = Utils.getFieldGroupCountForChildren(sourceNode);

			if ((isEDI()) && (Utils.getFieldGroupCountForLineage(targetNode) > 0)) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_FIELD_GROUPS_LIMIT_OF_ONE"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				throw new Exception("Cannot place here");
			} else if (isMultiDelimiter() && (currentFGCount + proposedFGCount > 2)) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_FIELD_GROUPS_LIMIT_OF_TWO"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				throw new Exception("Cannot place here");
			} else {
				// append to parent
				TreeItem parentNode = targetNode.getParentItem();

				if (isXML()) {
					retVal = new TreeItem(parentNode, SWT.NULL, 0);
				} else {
					retVal = new TreeItem(parentNode, SWT.NULL, getNextIndex(targetNode, parentNode));
				}
				retVal.setText(data.toString());
				retVal.setData(data);
				setIcon(data, retVal);

				if (sourceNode.getItemCount() > 0) {
					recurseChildren(sourceNode, retVal);
				}
			}
		} else if (sourceNode.getData() instanceof Record) {
			// A record may not go below a field group when dropped next to a comment, whatever the
			// format.
			if (Utils.getFieldGroupCountForLineage(targetNode) > 0) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_YOU_CANNOT_PLACE_OBJ_HERE"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				throw new Exception("Cannot place here");
			} else {
				// append to parent
				TreeItem grandparentNode = targetNode.getParentItem();
				retVal = new TreeItem(grandparentNode, SWT.NULL, getFirstRecordIndex(grandparentNode));
				retVal.setText(data.toString());
				retVal.setData(data);

				Record sourceRecord = (Record) sourceNode.getData();
				Record targetRecord = (Record) grandparentNode.getData();
				sourceRecord.setParentRecord(targetRecord);
				remapRecordConditions(sourceRecord, targetRecord.getRecordType());
				setIcon(data, retVal);

				if (sourceNode.getItemCount() > 0) {
					recurseChildren(sourceNode, retVal);
				}
			}
		} else if (sourceNode.getData() instanceof CommentItem) {
			// append to parent
			TreeItem grandparentNode = targetNode.getParentItem();
			retVal = new TreeItem(grandparentNode, SWT.NULL, getNextIndex(targetNode, grandparentNode));
			retVal.setText(data.toString());
			retVal.setData(data);
			setIcon(data, retVal);
			if (sourceNode.getItemCount() > 0) {
				recurseChildren(sourceNode, retVal);
			}
		} else if (sourceNode.getData() instanceof Field) {
			Field sourceField = (Field) sourceNode.getData();

			// append to parent
			Record parentRecord = (Record) targetNode.getParentItem().getData();
			sourceField.setParentRecord(parentRecord);
			sourceField.setRecordType(parentRecord.getName());

			TreeItem grandparentNode = targetNode.getParentItem();
			retVal = new TreeItem(grandparentNode, SWT.NULL, getNextIndex(targetNode, grandparentNode));
			retVal.setText(data.toString());
			retVal.setData(data);
			setIcon(data, retVal);
			if (sourceNode.getItemCount() > 0) {
				recurseChildren(sourceNode, retVal);
			}
		}
		tree.showItem(retVal);
		tree.setSelection(new TreeItem[] { retVal });
		showTreeItem(true);
		return result;
	}

	/**
	 * Adds a record as the new first top-level item; any other payload only shows an error and
	 * inserts nothing.
	 */
	public static void insertTreeItemFromAction(Tree tree, TreeItemHolder sourceNode) throws Exception {
		Object data = sourceNode.getData();
		if (data instanceof Record) {
			Record record = (Record) data;
			if (isHeader()) {
				// In header mode the record name gets a localized header suffix, and in trailer
				// mode a trailer suffix; if both modes are on, both suffixes are appended.
				record.setName(record.getName() + "_" + LocalizedText.getLocalizedString("TAB_HEADER")); // mark
																										// the
																										// record
			}
			if (isTrailer()) {
				record.setName(record.getName() + "_" + LocalizedText.getLocalizedString("TAB_TRAILER")); // mark
																											// the
																											// record
			}
			if (isDatabase()) {
				// reset list
				record.setQueryLinkList(null);
			}

			TreeItem newItem = new TreeItem(tree, SWT.NULL, 0);
			newItem.setText(data.toString());
			newItem.setData(data);

			record.setParentRecord(null);
			setIcon(data, newItem);

			remapRecordConditions(record, "NONE");

			if (sourceNode.getItemCount() > 0) {
				recurseChildren(sourceNode, newItem);
			}
			tree.showItem(newItem);
			tree.setSelection(new TreeItem[] { newItem });
			// Unlike the drop handlers, this passes false to showTreeItem.
			showTreeItem(false);
		} else {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_YOU_MUST_CREATE_A_RECORD_FIRST"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
		}
	}

	/**
	 * Returns the index of the first child whose data is a Record but not a FieldGroup, or the
	 * child count if there is none, so that a new record is appended at the end.
	 */
	private static int getFirstRecordIndex(TreeItem parent) {
		TreeItem[] children = parent.getItems();
		for (int i = 0; i < children.length; i++) {
			// FieldGroup is excluded even though it is checked with instanceof Record, so field
			// groups do not count as the first record.
			if ((children[i].getData() instanceof Record) && (!(children[i].getData() instanceof FieldGroup))) {
				return i;
			}
		}
		return children.length;
	}
}
