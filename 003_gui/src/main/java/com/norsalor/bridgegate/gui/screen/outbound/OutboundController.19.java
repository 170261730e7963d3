package com.norsalor.bridgegate.gui.screen.outbound;
import com.norsalor.bridgegate.ConditionalFields;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.Loop;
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

public class OutboundController extends TemplateController {

	/**
	 * The shell is read from the session once, when the class is first loaded, and every
	 * confirmation dialog in this class is parented to that same shell.
	 */
	static Shell shell = (Shell) Session.getAttribute("SHELL");
	
	/**
	 * Inserts a dropped field relative to the IF branch of a conditional field list. YES puts it
	 * first inside the list, NO puts it after the list, and CANCEL throws so the caller can
	 * abandon the whole drop. Returns the new tree item, or the passed-in retVal when no item was
	 * created.
	 */
	private static TreeItem insertFieldOnConditionalFieldListIF(TreeItemHolder sourceNode, 
																TreeItem targetNode, 
																TreeItem retVal, 
																Tree tree) throws Exception{
		TreeItem grandparentNode = null;
		int result = 0;
		Field childField = (Field) sourceNode.getData();

		// XML attribute fields skip the element lookup and go straight to the plain dialog in the
		// outer else branch.
		if(isXML() && !childField.isAttribute()){
			// If no enclosing ELEMENT item is found, nothing is inserted and retVal comes back
			// unchanged.
			TreeItem thisElementTreeItem = getParentTreeItemByType(targetNode, "ELEMENT");
			if(thisElementTreeItem != null){
				int firstNonAttributeIndex = getFirstNonAttributeIndex(thisElementTreeItem);
				int targetNodeIndex = Utils.getSelectedTreeIndex(tree);
				// The dialog is shown only when the selection lies past the element's attributes.
				// At or before that point the field goes straight in after the attribute block,
				// because a non-attribute field cannot sit among attributes.
				if(targetNodeIndex > firstNonAttributeIndex){
					//If so, user might want to put the new item inside a conditional list on the same level as their previously set item(items)
					MessageBox box =  new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
					box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_FLD_INSIDE_CURR_COND_FLD_LIST_OR_DIRECTLY_AFTER"));
					box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
					result = box.open();
					if(result==SWT.YES){
						//if yes, add to the conditional field list
						retVal = new TreeItem(targetNode, SWT.NONE, 0);
						retVal.setText(childField.toString());
						retVal.setData(childField);
						setIcon(childField, retVal, isHeader(), isTrailer());
						if(sourceNode.getItemCount()>0){
							recurseChildren(sourceNode, retVal);
						}
					}else if(result==SWT.NO){
						//otherwise place it after the conditional field list (after its else item, if it has one)
						grandparentNode = targetNode.getParentItem();
						// When the list has an ELSE item right after it, the new item goes after
						// the ELSE. This keeps the IF and ELSE of one list adjacent, so the ELSE
						// is never separated from its IF.
						TreeItem nextSibling = getNextSibling(targetNode, grandparentNode);
						if(nextSibling!= null && (nextSibling.getData() instanceof ElseConditionWrapper)){
							retVal = new TreeItem(grandparentNode, SWT.NONE, getNextIndex(nextSibling, grandparentNode));
						}else{
							retVal = new TreeItem(grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
						}
						retVal.setText(childField.toString());
						retVal.setData(childField);
						setIcon(childField, retVal, isHeader(), isTrailer());
						if(sourceNode.getItemCount()>0){
							recurseChildren(sourceNode, retVal);
						}
					}else if(result == SWT.CANCEL){
						// The exception is the cancel signal. Nothing has been added to the tree
						// at this point.
						throw new Exception("User Cancelled Action");
					}
				}else{
					Object data = sourceNode.getData();
					// The insert position is one past whatever getFirstNonAttributeIndex returns.
					// For example, a returned 3 puts the new item at index 4 of the element.
					retVal = new TreeItem(thisElementTreeItem, SWT.NONE, getFirstNonAttributeIndex(thisElementTreeItem)+1);
					retVal.setText(data.toString());
					retVal.setData(data);
					setIcon(data, retVal, isHeader(), isTrailer());
					if(sourceNode.getItemCount()>0){
						recurseChildren(sourceNode, retVal);
					}
				}
			}
		}else{
			// For non-XML formats and for XML attributes, the user is always asked, whatever the
			// selection index.
			MessageBox box =  new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
			box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_FLD_INSIDE_CURR_COND_FLD_LIST_OR_DIRECTLY_AFTER"));
			box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
			result = box.open();
			if(result==SWT.YES){
				//if yes, add to the conditional field list
				retVal = new TreeItem(targetNode, SWT.NONE, 0);
				retVal.setText(childField.toString());
				retVal.setData(childField);
				setIcon(childField, retVal, isHeader(), isTrailer());
				if(sourceNode.getItemCount()>0){
					recurseChildren(sourceNode, retVal);
				}
			}else if(result==SWT.NO){
				grandparentNode = targetNode.getParentItem();
				TreeItem nextSibling = getNextSibling(targetNode, grandparentNode);
				if(nextSibling!= null && (nextSibling.getData() instanceof ElseConditionWrapper)){
					retVal = new TreeItem(grandparentNode, SWT.NONE, getNextIndex(nextSibling, grandparentNode));
				}else{
					retVal = new TreeItem(grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
				}
				retVal.setText(childField.toString());
				retVal.setData(childField);
				setIcon(childField, retVal, isHeader(), isTrailer());
				if(sourceNode.getItemCount()>0){
					recurseChildren(sourceNode, retVal);
				}
			}else if(result == SWT.CANCEL){
				throw new Exception("User Cancelled Action");
			}
		}
		return retVal;
	}
	
	/**
	 * Inserts a dropped conditional field list relative to the IF branch of another list.
	 * Format-specific field group checks run before the dialog is shown.
	 */
	private static TreeItem insertConditionalFieldsOnConditionalFieldListIF(TreeItemHolder sourceNode, 
																			TreeItem targetNode, 
																			TreeItem retVal) throws Exception{
		TreeItem grandparentNode;
		int result;
		// For EDI and multi-delimiter formats, a source holding loops may not go under a target
		// that already has a field group above it.
		if((isEDI() || isMultiDelimiter()) && Utils.getFieldGroupCountForLineage(targetNode)>0 && getLoopCount(sourceNode)>0){
			//Loops from the source may not go below a field group of the target.
			errorMessageForValidationWhileMovingItems();
		}
		//if target has one or more field group, and UI node has one or more field group AND UI node field group( one )
		if(Utils.getFieldGroupCountForLineage(targetNode)>0){
			int currentFGCount = Utils.getFieldGroupCountForLineage(targetNode);
			int proposedFGCount = Utils.getFieldGroupCountForChildren(sourceNode);
			if(isMultiDelimiter()){
				// This check fires only when both counts are exactly 2. For example, 2 + 2 = 4
				// reports the error, but 1 + 2 = 3 does not.
				if((currentFGCount + proposedFGCount) > 2 && proposedFGCount==2 && currentFGCount==2){
					//error. only one field group
					errorMessageForFieldGroupValidationinHL7();
				}
			}else if(isEDI()){
				// For EDI, the error is reported when the target lineage's field group count
				// equals either the source's lineage count or the source's children count.
				if(currentFGCount == Utils.getFieldGroupCountForLineage(sourceNode) ||
						currentFGCount == proposedFGCount){
					//If else condition pass. Previous field group found. And new incoming field groups, are too many for EDI.
					errorMessageForFieldGroupValidationinEDI();
				}
			}
		}
		ConditionalFields condField = (ConditionalFields) sourceNode.getData();
		// The dialog opens after the validation calls, so the user is asked only once those checks
		// have run.
		MessageBox box =  new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
		box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_COND_FLD_LIST_INSIDE_CURR_COND_FLD_LIST_OR_DIRECTLY_AFTER"));
		box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
		result = box.open();
		if(result==SWT.YES){
			//if yes, add to the conditional field list
			retVal = new TreeItem(targetNode, SWT.NONE, 0);
			retVal.setText(condField.toString());
			retVal.setData(condField);
			setIcon(condField, retVal, isHeader(), isTrailer());
			if(sourceNode.getItemCount()>0){
				recurseChildren(sourceNode, retVal);
			}
		}else if(result==SWT.NO){
			grandparentNode = targetNode.getParentItem();
			//if this ConditionalField List has an else item, its going to be after that one.
			TreeItem nextSibling = getNextSibling(targetNode, grandparentNode);
			// An ELSE item directly after the target belongs to the same list, so the new list is
			// placed after it.
			if(nextSibling!= null && (nextSibling.getData() instanceof ElseConditionWrapper)){
				retVal = new TreeItem(grandparentNode, SWT.NONE, getNextIndex(nextSibling, grandparentNode));
			}else{
				retVal = new TreeItem(grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
			}
			retVal.setText(condField.toString());
			retVal.setData(condField);
			setIcon(condField, retVal, isHeader(), isTrailer());
			if(sourceNode.getItemCount()>0){
				recurseChildren(sourceNode, retVal);
			}
		}else if(result == SWT.CANCEL){
			throw new Exception("User Cancelled Action");
		}
		return retVal;
	}
	
	/**
	 * Inserts a field group loop relative to the IF branch of a conditional list. For EDI, any
	 * field group already in the target lineage blocks the insert before the dialog opens. For
	 * multi-delimiter formats, the combined field group count may not exceed 2.
	 */
	private static TreeItem insertFieldGroupLoopOnConditionalFieldListIF(TreeItemHolder sourceNode, 
																			TreeItem targetNode, 
																			TreeItem retVal) throws Exception{
		int result;
		TreeItem grandparentNode;Object data = sourceNode.getData();
		int currentFGCount = Utils.getFieldGroupCountForLineage(targetNode);
		int proposedFGCount = Utils.getFieldGroupCountForChildren(sourceNode);
		
		if( ( isEDI() && (Utils.getFieldGroupCountForLineage(targetNode))>0 ) ){
			errorMessageForFieldGroupValidationinEDI();
		} else{
			// Worked example: 1 existing + 2 incoming = 3 is rejected, while 1 + 1 = 2 is allowed.
			if( isMultiDelimiter() && ( currentFGCount + proposedFGCount) > 2 ){
				//Previous field group found. And new incoming field groups, are too many for HL7.
				errorMessageForFieldGroupValidationinHL7();
			} else {
				MessageBox box =  new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
				box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_COND_FLD_LIST_INSIDE_CURR_COND_FLD_LIST_OR_DIRECTLY_AFTER"));
				box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
				result = box.open();
				// Only YES and NO are handled here. Any other dialog result, including CANCEL,
				// returns retVal unchanged without throwing.
				if(result==SWT.YES){
					retVal = new TreeItem(targetNode, SWT.NONE, 0);
					retVal.setText(data.toString());
					retVal.setData(data);
					setIcon(data, retVal, isHeader(), isTrailer());
					if(sourceNode.getItemCount()>0){
						recurseChildren(sourceNode, retVal);
					}
				}else if(result==SWT.NO){
					grandparentNode = targetNode.getParentItem();
					// Unlike the other IF handlers, this one does not step past a following ELSE
					// item, so the new item lands directly after the target.
					retVal = new TreeItem(grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
					retVal.setText(data.toString());
					retVal.setData(data);
					setIcon(data, retVal, isHeader(), isTrailer());
					if(sourceNode.getItemCount()>0){
						recurseChildren(sourceNode, retVal);
					}
				}
			}
		}
		return retVal;
	}
	
	/**
	 * Inserts a loop (record) relative to the IF branch of a conditional list. The target lineage
	 * is validated for field groups before the dialog opens.
	 */
	private static TreeItem insertLoopOnConditionalFieldListIF(TreeItemHolder sourceNode, 
																TreeItem targetNode, 
																TreeItem retVal) throws Exception{
		Loop sourceLoop = (Loop) sourceNode.getData();
		if(Utils.getFieldGroupCountForLineage(targetNode)>0){
			errorMessageForValidationWhileMovingItems();
		}
		MessageBox box =  new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
		box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_REC_INSIDE_CURR_COND_FLD_LIST_OR_DIRECTLY_AFTER"));
		box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
		int result = box.open();
		if(result==SWT.YES){
			retVal = new TreeItem(targetNode, SWT.NONE, 0);
			retVal.setText(sourceLoop.toString());
			retVal.setData(sourceLoop);
			setIcon(sourceLoop, retVal, isHeader(), isTrailer());
			if(sourceNode.getItemCount()>0){
				recurseChildren(sourceNode, retVal);
			}
		}else if(result==SWT.NO){
			TreeItem grandparentNode = targetNode.getParentItem();
			//if this ConditionalField List has an else item, its going to be after that one.
			TreeItem nextSibling = getNextSibling(targetNode, grandparentNode);
			// Same rule as for the other IF inserts: if an ELSE sibling follows, the new item goes
			// after the ELSE so the pair stays together.
			if(nextSibling!= null && (nextSibling.getData() instanceof ElseConditionWrapper)){
				retVal = new TreeItem(grandparentNode, SWT.NONE, getNextIndex(nextSibling, grandparentNode));
			}else{
				retVal = new TreeItem(grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
			}
			retVal.setText(sourceLoop.toString());
			retVal.setData(sourceLoop);
			setIcon(sourceLoop, retVal, isHeader(), isTrailer());
			if(sourceNode.getItemCount()>0){
				recurseChildren(sourceNode, retVal);
			}
		}else if(result == SWT.CANCEL){
			throw new Exception("User Cancelled Action");
		}
		return retVal;
	}
	
	/**
	 * Generic insert relative to the ELSE branch of a conditional list. NO places the item
	 * directly after the ELSE item, since nothing belonging to the list follows it.
	 */
	private static TreeItem insertObjectOnConditionalFieldListELSE(TreeItemHolder sourceNode, 
																	TreeItem targetNode, 
																	TreeItem retVal) throws Exception{
		Object data = sourceNode.getData();
		MessageBox box =  new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
		box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_ITEM_INSIDE_CURR_COND_FLD_LISTOR_DIRECTLY_AFTER"));
		box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
		int result = box.open();
		if(result==SWT.YES){
			retVal = new TreeItem(targetNode, SWT.NONE, 0);
			retVal.setText(data.toString());
			retVal.setData(data);
			setIcon(data, retVal, isHeader(), isTrailer());
			if(sourceNode.getItemCount()>0){
				recurseChildren(sourceNode, retVal);
			}
		}else if(result==SWT.NO){
			TreeItem grandparentNode = targetNode.getParentItem();
			retVal = new TreeItem(grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
			retVal.setText(data.toString());
			retVal.setData(data);
			setIcon(data, retVal, isHeader(), isTrailer());
			if(sourceNode.getItemCount()>0){
				recurseChildren(sourceNode, retVal);
			}
		}else if(result == SWT.CANCEL){
			throw new Exception("User Cancelled Action");
		}
		return retVal;
	}
	
	/**
	 * Needs no dialog, so this method never throws for cancellation.
	 */
	private static TreeItem insertElseConditionWrapperOnConditionalFieldListELSE(TreeItemHolder sourceNode, 
																					TreeItem targetNode, 
																					TreeItem retVal){
		//an else condition is never put inside another else condition; it goes right after the target.
		ElseConditionWrapper elseCondWrap = (ElseConditionWrapper) sourceNode.getData();
		TreeItem grandparentNode = targetNode.getParentItem();
		retVal = new TreeItem(grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
		// The label comes from the parent conditional list's else name, not from toString of the
		// wrapper.
		retVal.setText(elseCondWrap.getParentConditionalFields().getElseFieldListName());
		retVal.setData(elseCondWrap);
		setIcon(elseCondWrap, retVal, isHeader(), isTrailer());
		if(sourceNode.getItemCount()>0){
			recurseChildren(sourceNode, retVal);
		}
		return retVal;
	}
	
	/**
	 * ELSE-branch counterpart of the IF field insert. The choices are the same, but NO inserts
	 * straight after the target because the target is the last part of its list.
	 */
	private static TreeItem insertFieldOnConditionalFieldListELSE(TreeItemHolder sourceNode, 
																	TreeItem targetNode, 
																	TreeItem retVal, 
																	Tree tree) throws Exception{
		TreeItem grandparentNode = null;
		int result = 0;
		Field childField = (Field) sourceNode.getData();
		if(isXML() && !childField.isAttribute()){
			TreeItem thisElementTreeItem = getParentTreeItemByType(targetNode, "ELEMENT");
			if(thisElementTreeItem != null){
				int firstNonAttributeIndex = getFirstNonAttributeIndex(thisElementTreeItem);
				int targetNodeIndex = Utils.getSelectedTreeIndex(tree);
				// The rule matches the IF case: past the attributes the user is asked, otherwise
				// the field goes in right after the attribute block.
				if(targetNodeIndex > firstNonAttributeIndex){
					//If so, user might want to put the new item inside a conditional list on the same level as their previously set item(items)
					MessageBox box =  new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
					box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_FLD_INSIDE_CURR_COND_FLD_LIST_OR_DIRECTLY_AFTER"));
					box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
					result = box.open();
					if(result==SWT.YES){
						//if yes, add to the conditional field list
						retVal = new TreeItem(targetNode, SWT.NONE, 0);
						retVal.setText(childField.toString());
						retVal.setData(childField);
						setIcon(childField, retVal, isHeader(), isTrailer());
						if(sourceNode.getItemCount()>0){
							recurseChildren(sourceNode, retVal);
						}
					}else if(result==SWT.NO){
						//otherwise place it directly after the conditional field list.
						grandparentNode = targetNode.getParentItem();
						retVal = new TreeItem(grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
						retVal.setText(childField.toString());
						retVal.setData(childField);
						setIcon(childField, retVal, isHeader(), isTrailer());
						if(sourceNode.getItemCount()>0){
							recurseChildren(sourceNode, retVal);
						}
					}else if(result == SWT.CANCEL){
						throw new Exception("User Cancelled Action");
					}
				}else{
					Object data = sourceNode.getData();
					// The position is one past the first-non-attribute index, the same as in the
					// IF case. For example, a returned 0 gives index 1.
					retVal = new TreeItem(thisElementTreeItem, SWT.NONE, getFirstNonAttributeIndex(thisElementTreeItem)+1);
					retVal.setText(data.toString());
					retVal.setData(data);
					setIcon(data, retVal, isHeader(), isTrailer());
					if(sourceNode.getItemCount()>0){
						recurseChildren(sourceNode, retVal);
					}
				}
			}
		}else{
			MessageBox box =  new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
			box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_FLD_INSIDE_CURR_COND_FLD_LIST_OR_DIRECTLY_AFTER"));
			box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
			result = box.open();
			if(result==SWT.YES){
				//if yes, add to the conditional field list
				retVal = new TreeItem(targetNode, SWT.NONE, 0);
				retVal.setText(childField.toString());
				retVal.setData(childField);
				setIcon(childField, retVal, isHeader(), isTrailer());
				if(sourceNode.getItemCount()>0){
					recurseChildren(sourceNode, retVal);
				}
			}else if(result==SWT.NO){
				//otherwise place it directly after the conditional field list.
				grandparentNode = targetNode.getParentItem();
				retVal = new TreeItem(grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
				retVal.setText(childField.toString());
				retVal.setData(childField);
				setIcon(childField, retVal, isHeader(), isTrailer());
				if(sourceNode.getItemCount()>0){
					recurseChildren(sourceNode, retVal);
				}
			}else if(result == SWT.CANCEL){
				throw new Exception("User Cancelled Action");
			}
		}
		return retVal;
	}
	
	/**
	 * Inserts a conditional list relative to an ELSE branch. Unlike the IF counterpart, no field
	 * group validation runs first.
	 */
	private static TreeItem insertConditionalFieldsOnConditionalFieldListELSE(TreeItemHolder sourceNode, 
																				TreeItem targetNode, 
																				TreeItem retVal) throws Exception{
		int result;
		TreeItem grandparentNode;

		ConditionalFields condField = (ConditionalFields) sourceNode.getData();
		MessageBox box =  new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
		box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_COND_FLD_LIST_INSIDE_CURR_COND_FLD_LIST_OR_DIRECTLY_AFTER"));
		box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
		result = box.open();
		if(result==SWT.YES){
			//if yes, add to the conditional field list
			retVal = new TreeItem(targetNode, SWT.NONE, 0);
			retVal.setText(condField.toString());
			retVal.setData(condField);
			setIcon(condField, retVal, isHeader(), isTrailer());
			if(sourceNode.getItemCount()>0){
				recurseChildren(sourceNode, retVal);
			}
		}else if(result==SWT.NO){
			grandparentNode = targetNode.getParentItem();
			retVal = new TreeItem(grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
			retVal.setText(condField.toString());
			retVal.setData(condField);
			setIcon(condField, retVal, isHeader(), isTrailer());
			if(sourceNode.getItemCount()>0){
				recurseChildren(sourceNode, retVal);
			}
		}else if(result == SWT.CANCEL){
			throw new Exception("User Cancelled Action");
		}
		return retVal;
	}
	
	/**
	 * ELSE counterpart of the field group loop insert. It uses the same EDI and multi-delimiter
	 * limits, and any result other than YES or NO returns retVal unchanged.
	 */
	private static TreeItem insertFieldGroupLoopOnConditionalFieldListELSE(TreeItemHolder sourceNode, 
																			TreeItem targetNode, 
																			TreeItem retVal) throws Exception{
		int result;
		TreeItem grandparentNode;
		Object data = sourceNode.getData();
		int currentFGCount = Utils.getFieldGroupCountForLineage(targetNode);
		int proposedFGCount = Utils.getFieldGroupCountForChildren(sourceNode);
		
		if( ( isEDI() && (Utils.getFieldGroupCountForLineage(targetNode))>0 ) ){
			errorMessageForFieldGroupValidationinEDI();
		} else{
			// Worked example: 2 existing + 1 incoming = 3 exceeds 2 and is reported.
			if( isMultiDelimiter() && ( currentFGCount + proposedFGCount) > 2 ){
				//Previous field group found. And new incoming field groups, are too many for HL7.
				errorMessageForFieldGroupValidationinHL7();
			} else {
				MessageBox box =  new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
				box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_COND_FLD_LIST_INSIDE_CURR_COND_FLD_LIST_OR_DIRECTLY_AFTER"));
				box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
				result = box.open();
				if(result==SWT.YES){
					retVal = new TreeItem(targetNode, SWT.NONE, 0);
					retVal.setText(data.toString());
					retVal.setData(data);
					setIcon(data, retVal, isHeader(), isTrailer());
					if(sourceNode.getItemCount()>0){
						recurseChildren(sourceNode, retVal);
					}
				}else if(result==SWT.NO){
					grandparentNode = targetNode.getParentItem();
					retVal = new TreeItem(grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
					retVal.setText(data.toString());
					retVal.setData(data);
					setIcon(data, retVal, isHeader(), isTrailer());
					if(sourceNode.getItemCount()>0){
						recurseChildren(sourceNode, retVal);
					}
				}
			}
		}
		return retVal;
	}
	/**
	 * Loop insert relative to an ELSE branch. The lineage field group check runs before the dialog
	 * opens.
	 */
	private static TreeItem insertLoopOnConditionalFieldListELSE(TreeItemHolder sourceNode, 
																	TreeItem targetNode, 
																	TreeItem retVal) throws Exception{
		int result;
		TreeItem grandparentNode;
		if(Utils.getFieldGroupCountForLineage(targetNode)>0){
			errorMessageForValidationWhileMovingItems();
		}
		Loop sourceLoop = (Loop) sourceNode.getData();
		MessageBox box =  new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
		box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_REC_INSIDE_CURR_COND_FLD_LIST_OR_DIRECTLY_AFTER"));
		box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
		result = box.open();
		if(result==SWT.YES){
			retVal = new TreeItem(targetNode, SWT.NONE, 0);
			retVal.setText(sourceLoop.toString());
			retVal.setData(sourceLoop);
			setIcon(sourceLoop, retVal, isHeader(), isTrailer());
			if(sourceNode.getItemCount()>0){
				recurseChildren(sourceNode, retVal);
			}
		}else if(result==SWT.NO){
			grandparentNode = targetNode.getParentItem();
			retVal = new TreeItem(grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
			retVal.setText(sourceLoop.toString());
			retVal.setData(sourceLoop);
			setIcon(sourceLoop, retVal, isHeader(), isTrailer());
			if(sourceNode.getItemCount()>0){
				recurseChildren(sourceNode, retVal);
			}
		}else if(result == SWT.CANCEL){
			throw new Exception("User Cancelled Action");
		}
		return retVal;
	}
	
	/**
	 * Anything dropped on an attribute field becomes the attribute's next sibling and is never
	 * nested inside it, so no dialog is needed.
	 */
	private static TreeItem insertObjectOnAttributeField(TreeItemHolder sourceNode, 
														TreeItem targetNode, 
														TreeItem retVal) {
		TreeItem grandparentNode;
		Object data = sourceNode.getData();
		grandparentNode = targetNode.getParentItem();
		retVal = new TreeItem(grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
		retVal.setText(data.toString());
		retVal.setData(data);
		setIcon(data, retVal, isHeader(), isTrailer());
		// In every handler, children of the dragged node are copied only after the new item
		// exists, because recurseChildren needs the new item as the parent for the copies.
		if(sourceNode.getItemCount()>0){
			recurseChildren(sourceNode, retVal);
		}
		return retVal;
	}
}
