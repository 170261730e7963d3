package com.norsalor.bridgegate.gui.screen.inbound;
import com.norsalor.bridgegate.CommentItem;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.gui.comp.TreeItemHolder;
import com.norsalor.bridgegate.gui.controller.TemplateController;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Controller for the inbound tree screen. It moves dragged or pasted nodes next to or into a
 * target node and keeps the model's parent record and record type in line with the new tree
 * position.
 */
public class InboundController extends TemplateController {

    /**
     * Workhorse method. Inserts the source node inside or after a field group target node.
     *
     * @return the answer used for the placement (SWT.YES inside, SWT.NO after)
     */
    private static int insertTreeItemFieldGroup(final TreeItemHolder sourceNode, final TreeItem targetNode, final int defaultAnswer, final Tree tree) throws Exception {
        TreeItem retVal = null;
        Object data = sourceNode.getData();

        int result = SWT.YES;
        boolean noDefaultAnswer = true;

        // Only SWT.YES or SWT.NO counts as a preset answer. Any other value makes the dialogs
        // below ask the user. When no dialog is shown, result stays at SWT.YES, which means the
        // node goes inside the target.
        if (defaultAnswer == SWT.YES || defaultAnswer == SWT.NO) {
            noDefaultAnswer = false;
            result = defaultAnswer;
        }

        // if its a field group
        if (sourceNode.getData() instanceof FieldGroup) {
            // EDI field groups are always placed after the target
            if (isEDI()) {
                // For EDI the preset answer is ignored and no dialog is shown. A field group is
                // always placed as a sibling after the target.
                result = SWT.NO;
            } else {
                if (Utils.getFieldGroupCountForLineage(targetNode) > 0) {
                    // if we are here, it means we are moving a fg into another fg
                    // if current fg count + proposed fg count is at most 2, do as we normally would

                    // current
                    int currentFGCount = Utils.getFieldGroupCountForLineage(targetNode);

                    // Counts the field groups inside the moved subtree, while the count above
                    // covers the target's ancestors.
                    int proposedFGCount = Utils.getFieldGroupCountForChildren(sourceNode);

                    System.out.println("currentFGCount:: " + currentFGCount);

                    // A lineage may hold at most two nested field groups. For example, 1 current
                    // and 1 proposed gives 2, so the normal dialog follows. 1 current and 2
                    // proposed gives 3, so the group goes after the target without asking, even if
                    // a preset answer was given. Only 2 and 2 is refused outright.
                    if (currentFGCount + proposedFGCount > 2) {
                        // if proposed fg count is 2, and current fg count is 2
                        if (proposedFGCount == 2 && currentFGCount == 2) {
                            MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                            box.setMessage(LocalizedText.getLocalizedString("BOX_FIELD_GROUPS_LIMIT_OF_TWO"));
                            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                            box.open();
                            // The error box is shown here before throwing, so the caller only has
                            // to stop the move. No tree item has been created yet at this point.
                            throw new Exception("Cannot place here");
                        } else {
                            // otherwise place it after the current field group
                            result = SWT.NO;
                        }
                    } else {
                        if (noDefaultAnswer) {
                            MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
                            box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_FLD_INSIDE_CURR_FLDGRP_OR_DIRECTLY_AFTER"));
                            box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
                            result = box.open();
                        }
                    }
                } else {
                    if (noDefaultAnswer) {
						// The user is asked only when the target has a parent whose data is not a
						// String. A target whose parent holds a String, or a top-level target,
						// keeps result at SWT.YES and takes the group inside.
						if (targetNode.getParentItem() != null && !(targetNode.getParentItem().getData() instanceof String)) {
                            MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
                            box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_FLD_INSIDE_CURR_FLDGRP_OR_DIRECTLY_AFTER"));
                            box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
                            result = box.open();
                        }
                    }
                }
            }


            // A dialog can only return YES, NO or CANCEL. Each branch below creates the new item
            // first, then copies the source's children into it.
            if (result == SWT.YES) {
                // do fg inside of fg
                // make child and add to specified index location
                retVal = new TreeItem(targetNode, SWT.NONE, getFirstNonAttributeIndex(targetNode));

                // set the text
                retVal.setText(data.toString());

                // set the data
                retVal.setData(data);

                // set icon
                setIcon(data, retVal);

                // now recurse its children
                if (sourceNode.getItemCount() > 0) {
                    recurseChildren(sourceNode, retVal);
                }

            } else if (result == SWT.NO) {
                // SWT.NO makes the node a sibling. It is inserted into the target's parent at the
                // index returned by getNextIndex, so it lands directly after the target.
                TreeItem grandparentNode = targetNode.getParentItem();

                // do field group inside of grandparent
                // make child and add to specified index location
                retVal = new TreeItem(grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));

                // set the text
                retVal.setText(data.toString());

                // set the data
                retVal.setData(data);

                // set icon
                setIcon(data, retVal);

                // now recurse its children
                if (sourceNode.getItemCount() > 0) {
                    recurseChildren(sourceNode, retVal);
                }
            } else if (result == SWT.CANCEL) {
                throw new Exception("User cancelled");
            }
        }
        // else if its a field
        else if (sourceNode.getData() instanceof Field) {
            Field field = (Field) sourceNode.getData();
			// Same asking rule as for field groups. A preset answer skips the dialog.
			if (targetNode.getParentItem() != null && !(targetNode.getParentItem().getData() instanceof String) && noDefaultAnswer) {
                MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
                box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_FLD_INSIDE_CURR_FLDGRP_OR_DIRECTLY_AFTER"));
                box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
                result = box.open();
            }

            // Inside a field group the field takes the group's record as its parent record, and
            // the group's name becomes the field's record type.
            if (result == SWT.YES) {
                // update the instance variables for the field
                com.norsalor.bridgegate.Record parentRecord = (com.norsalor.bridgegate.Record) targetNode.getData();
                field.setParentRecord(parentRecord);

                // also remap the record type of the field
                field.setRecordType(parentRecord.getName());

                // make child and add to specified index location
                retVal = new TreeItem(targetNode, SWT.NONE, getFirstNonAttributeIndex(targetNode));

                // set the text
                retVal.setText(data.toString());

                // set the data
                retVal.setData(data);

                // set icon
                setIcon(data, retVal);

                // now recurse its children
                if (sourceNode.getItemCount() > 0) {
                    recurseChildren(sourceNode, retVal);
                }

            } else if (result == SWT.NO) {
                TreeItem grandparentNode = targetNode.getParentItem();

                // make child and add to specified index location
                retVal = new TreeItem(grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));

                // set the text
                retVal.setText(data.toString());

                // set the data
                retVal.setData(data);

                // set icon
                setIcon(data, retVal);

                // now we need to process the field a little differently
                FieldGroup targetRecord = (FieldGroup) targetNode.getData();
                Field sourceField = (Field) sourceNode.getData();

                // The field's model links are changed only when the target group has a parent
                // record. Otherwise only its tree position moves.
                if (targetRecord != null && targetRecord.getParentRecord() != null) {
                    // a field placed after a field group takes over the
                    // group's parent record, record type and parent
                    sourceField.setRecordType(targetRecord.getParentRecord().getName());
                    sourceField.setParentRecord(targetRecord.getParentRecord());
                    sourceField.setParent(targetRecord.getParent());
                }

                // now recurse its children
                if (sourceNode.getItemCount() > 0) {
                    recurseChildren(sourceNode, retVal);
                }
            } else if (result == SWT.CANCEL) {
                throw new Exception("User cancelled");
            }
        }

        // otherwise only a record may be placed here, after the target
        else {
            // error conditions
            if (!(sourceNode.getData() instanceof com.norsalor.bridgegate.Record)) {
                MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                box.setMessage(LocalizedText.getLocalizedString("BOX_YOU_CANNOT_PLACE_OBJ_HERE"));
                box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                box.open();
                throw new Exception("Cannot place here");
            }
            // Even a Record needs the target to allow record insertion. The check is made before
            // the tree is changed.
            if (!Utils.isInsertRecordPermission(targetNode)) {
                MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                box.setMessage(LocalizedText.getLocalizedString("BOX_YOU_CANNOT_PLACE_OBJ_HERE"));
                box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                box.open();
                throw new Exception("Cannot place here");
            }

            // Records are always placed after the target as a sibling, and no answer is asked for.
            TreeItem grandparentNode = targetNode.getParentItem();

            // make child and add to specified index location
            retVal = new TreeItem(grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));

            // set the text
            retVal.setText(data.toString());

            // set the data
            retVal.setData(data);

            // set icon
            setIcon(data, retVal);

            // now recurse its children
            if (sourceNode.getItemCount() > 0) {
                recurseChildren(sourceNode, retVal);
            }
        }

        // Scrolls the new item into view and makes it the only selected item, so the user sees
        // where the node landed.
        tree.showItem(retVal);
        tree.setSelection(new TreeItem[]{retVal});

        // The answer that was used is returned, so a caller moving several nodes can pass it back
        // as defaultAnswer and skip the dialog for the rest.
        return result;
    }

    /**
     * Workhorse method. Inserts the source node inside or after a record target node.
     *
     * @return the answer used for the placement (SWT.YES inside, SWT.NO after)
     */
    private static int insertTreeItemRecord(final TreeItemHolder sourceNode, final TreeItem targetNode, final int defaultAnswer, final Tree tree) throws Exception {
        TreeItem retVal = null;
        Object data = sourceNode.getData();

        int result = SWT.YES;
        boolean noDefaultAnswer = true;

        // Same preset answer rule as in insertTreeItemFieldGroup. Only SWT.YES or SWT.NO suppress
        // the dialogs.
        if (defaultAnswer == SWT.YES || defaultAnswer == SWT.NO) {
            noDefaultAnswer = false;
            result = defaultAnswer;
        }

        // if its a field group
        if (sourceNode.getData() instanceof FieldGroup) {
            // a field group is always inserted into the record
            retVal = new TreeItem(targetNode, SWT.NONE, getFirstNonAttributeIndex(targetNode));

            // set the text
            retVal.setText(data.toString());

            // set the data
            retVal.setData(data);

            // set record and field properties
            com.norsalor.bridgegate.Record sourceRecord = (com.norsalor.bridgegate.Record) sourceNode.getData();
            com.norsalor.bridgegate.Record targetRecord = (com.norsalor.bridgegate.Record) targetNode.getData();

            // The moved node's record conditions are remapped to the target record's record type
            // before its children are copied.
            remapRecordConditions(sourceRecord, targetRecord.getRecordType());

            // set icon
            setIcon(data, retVal);

            // now recurse its children to set record properties
            if (sourceNode.getItemCount() > 0) {
                recurseChildren(sourceNode, retVal);
            }

        }
        // else if its a record
        else if (sourceNode.getData() instanceof com.norsalor.bridgegate.Record) {
            // XML records directly under the root are placed without asking
			if ((!isXML() || !(targetNode.getParentItem().getData() instanceof String)) && noDefaultAnswer) {
                MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
                box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_REC_INSIDE_CURR_REC_OR_DIRECTLY_AFTER"));
                box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
                result = box.open();
            }

            if (result == SWT.YES) {
                // XML records always go first under their new parent, at index 0. Other formats
                // use getFirstRecordIndex, so the record is placed where the child records begin.
                if (isXML()) {
                    // insert record at index 0 of inbound field
                    retVal = new TreeItem(targetNode, SWT.NONE, 0);
                } else {
                    // make child and add to specified index location
                    retVal = new TreeItem(targetNode, SWT.NONE, getFirstRecordIndex(targetNode));
                }

                // set the text
                retVal.setText(data.toString());

                // set the data
                retVal.setData(data);

                com.norsalor.bridgegate.Record sourceRecord = (com.norsalor.bridgegate.Record) sourceNode.getData();
                com.norsalor.bridgegate.Record targetRecord = (com.norsalor.bridgegate.Record) targetNode.getData();

                // Placing the record inside makes the target its parent record. Its conditions
                // then follow the target's record type.
                sourceRecord.setParentRecord(targetRecord);

                remapRecordConditions(sourceRecord, targetRecord.getRecordType());

                // set icon
                setIcon(data, retVal);

                // now recurse its children to set record properties
                if (sourceNode.getItemCount() > 0) {
                    recurseChildren(sourceNode, retVal);
                }

            } else if (result == SWT.NO) {
                // the record is put after the target node, under its parent

                TreeItem grandparentNode = targetNode.getParentItem();

                // In the "after" case XML also inserts at index 0 of the parent instead of right
                // after the target.
                if (isXML()) {
                    // insert record at index 0 of inbound field
                    retVal = new TreeItem(grandparentNode, SWT.NONE, 0);
                } else {
                    // make child and add to specified index location
                    retVal = new TreeItem(grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
                }

                // set the text
                retVal.setText(data.toString());

                // set the data
                retVal.setData(data);

                // now set relationship w/ target records parent
                // the records parent record should be the new parent
                // record

                com.norsalor.bridgegate.Record sourceRecord = (com.norsalor.bridgegate.Record) sourceNode.getData();
                com.norsalor.bridgegate.Record targetRecord = (com.norsalor.bridgegate.Record) targetNode.getData();

                // Placing the record after the target gives it the target's parent record, so it
                // becomes a sibling of the target in the model too.
                sourceRecord.setParentRecord(targetRecord.getParentRecord());

                // Here conditions are remapped with the target's parent rather than its record
                // type, unlike the inside case above.
                remapRecordConditions(sourceRecord, targetRecord.getParent());

                // database records placed directly under the root lose their query links
                if (isDatabase() && targetNode.getParentItem().getData() instanceof String) {
                    // Database records that become direct children of the root have their query
                    // link list cleared.
                    sourceRecord.setQueryLinkList(null);
                }

                // set icon
                setIcon(data, retVal);

                // now recurse its children to set record properties
                if (sourceNode.getItemCount() > 0) {
                    recurseChildren(sourceNode, retVal);
                }

            } else if (result == SWT.CANCEL) {
                throw new Exception("User cancelled");
            }

        } else if (sourceNode.getData() instanceof CommentItem) {
            // a comment is placed like a field group
			if (targetNode.getParentItem() != null && !(targetNode.getParentItem().getData() instanceof String) && noDefaultAnswer) {
                // Comments use the same asking rule as fields. In the model they are never tied to
                // a record, only the tree position changes.
                MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
                box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_FLD_INSIDE_CURR_REC_OR_DIRECTLY_AFTER"));
                box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
                result = box.open();
            }


            if (result == SWT.YES) {
                // just insert underneath the target
                // make child and add to specified index location
                retVal = new TreeItem(targetNode, SWT.NONE, getFirstNonAttributeIndex(targetNode));

                // set the text
                retVal.setText(data.toString());

                // set the data
                retVal.setData(data);

                // we do not relate the new comment with the containing
                // record

                // set icon
                setIcon(data, retVal);

                // now recurse its children
                if (sourceNode.getItemCount() > 0) {
                    recurseChildren(sourceNode, retVal);
                }

            } else if (result == SWT.NO) {
                TreeItem grandparentNode = targetNode.getParentItem();

                // put the comment inside of grandparent
                // make child and add to specified index location
                retVal = new TreeItem(grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));

                // set the text
                retVal.setText(data.toString());

                // set the data
                retVal.setData(data);

                // set icon
                setIcon(data, retVal);

                // now recurse its children
                if (sourceNode.getItemCount() > 0) {
                    recurseChildren(sourceNode, retVal);
                }

            } else if (result == SWT.CANCEL) {
                throw new Exception("User cancelled");
            }
        } else if (sourceNode.getData() instanceof Field) {
            Field field = (Field) sourceNode.getData();
            // if its a field moving onto a record
            // put field underneath record

            // if its a field moving onto a field
            // put field at grandparent level

            if (field.isAttribute()) {
                // attributes are always placed beneath the current node,
                // without asking
                com.norsalor.bridgegate.Record targetRecord = (com.norsalor.bridgegate.Record) targetNode.getData();
                field.setParentRecord(targetRecord);
                field.setRecordType(targetRecord.getName());

                // special handling so attributes are always inserted at the top

                // make child and add to specified index location
                retVal = new TreeItem(targetNode, SWT.NONE, 0);

                // set the text
                retVal.setText(data.toString());

                // set the data
                retVal.setData(data);

                // set icon
                setIcon(data, retVal);

                // now recurse its children
                if (sourceNode.getItemCount() > 0) {
                    recurseChildren(sourceNode, retVal);
                }

            } else {


                // A non-attribute field on a record asks whether to go inside or after, unless a
                // preset answer was given or the record's parent holds a String.
                if (targetNode.getParentItem() != null && !(targetNode.getParentItem().getData() instanceof String) && noDefaultAnswer) {
                    MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
                    box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_FLD_INSIDE_CURR_REC_OR_DIRECTLY_AFTER"));
                    box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
                    result = box.open();
                }

                if (result == SWT.YES) {
                    // update the instance variables for the field
                    com.norsalor.bridgegate.Record targetRecord = (com.norsalor.bridgegate.Record) targetNode.getData();
                    field.setParentRecord(targetRecord);
                    field.setRecordType(targetRecord.getName());

                    // make child and add to specified index location
                    retVal = new TreeItem(targetNode, SWT.NONE, getFirstNonAttributeIndex(targetNode));

                    // set the text
                    retVal.setText(data.toString());

                    // set the data
                    retVal.setData(data);

                    // set icon
                    setIcon(data, retVal);

                    // now recurse its children
                    if (sourceNode.getItemCount() > 0) {
                        recurseChildren(sourceNode, retVal);
                    }

                } else if (result == SWT.NO) {
                    // put it up one level, at the parent record level

                    // its Record Type is the NEW parents name
                    // update the instance variables for the field
                    com.norsalor.bridgegate.Record parentRecord = (com.norsalor.bridgegate.Record) targetNode.getParentItem().getData();
                    field.setParentRecord(parentRecord);
                    field.setRecordType(parentRecord.getName());


                    TreeItem grandparentNode = targetNode.getParentItem();

                    // make child and add to specified index location
                    retVal = new TreeItem(grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));

                    // set the text
                    retVal.setText(data.toString());

                    // set the data
                    retVal.setData(data);

                    // set icon
                    setIcon(data, retVal);

                    // now recurse its children
                    if (sourceNode.getItemCount() > 0) {
                        recurseChildren(sourceNode, retVal);
                    }
                } else if (result == SWT.CANCEL) {
                    throw new Exception("User cancelled");
                }
            }
        }
        // Scrolls to the new item and selects it. A preset answer of SWT.YES or SWT.NO is returned
        // unchanged unless a dialog replaced it.
        tree.showItem(retVal);
        tree.setSelection(new TreeItem[]{retVal});

        return result;
    }

}
