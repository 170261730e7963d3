package com.norsalor.bridgegate.gui.screen.outbound;
import com.norsalor.bridgegate.ConditionalFields;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroupLoop;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.gui.comp.TreeItemHolder;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.controller.TemplateController;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;

public class OutboundController extends TemplateController {

	/**
	 * Read from the session once, when the class is first loaded, and shared by every dialog this
	 * controller opens.
	 */
	static Shell shell = ((Shell)Session.getAttribute("SHELL"));

	/**
	 * Drops an XML loop onto an attribute field. A drop under the root record raises an error;
	 * otherwise the loop goes into the target's parent, after its attributes.
	 */
	private static TreeItem insertXMLLoopOnAttributeField(TreeItemHolder sourceNode, TreeItem targetNode, TreeItem retVal) throws Exception {
		// The cast assumes the attribute's parent item always holds a Loop. A parent with other
		// data fails here with a ClassCastException.
		Loop loop = (Loop)targetNode.getParentItem().getData();
		if(loop.isXMLRecord()) {
			//	You can't put an element in the root record! Please select a branch.
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_CANT_PLACE_ELEM_IN_ROOT_XML_RECORD"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			// The exception aborts the whole drop after the user has seen the error box, so no
			// tree item is created.
			throw new Exception("Illegal placement of outbound item, system aborted.");
		} else {
			//	place after the attributes of the target's parent
			TreeItem grandparentNode = targetNode.getParentItem();
			Object data = sourceNode.getData();
			// The index is one past the first non-attribute child, so the new element lands below
			// the attribute block.
			retVal = new TreeItem (grandparentNode, SWT.NONE, getFirstNonAttributeIndex(grandparentNode)+1);
			retVal.setText(data.toString());
			retVal.setData(data);
			setIcon(data,retVal,isHeader(),isTrailer());
			if(sourceNode.getItemCount()>0) {
				recurseChildren(sourceNode, retVal);
			}
		}
		return retVal;
	}

	/**
	 * When the source is not an attribute and no ELEMENT ancestor exists, nothing is inserted and
	 * the retVal passed in is returned unchanged.
	 */
	private static TreeItem insertXMLFieldOnAttributeField(TreeItemHolder sourceNode, TreeItem targetNode, TreeItem retVal) {
		//	can only place field on attribute field when source item is an attribute also or when target parent ELEMENT
		Field sourceField = (Field)sourceNode.getData();
		if(sourceField.isAttribute()) {
			//	place in same level with same parent
			Object data = sourceNode.getData();
			TreeItem grandparentNode = targetNode.getParentItem();
			// An attribute dropped on an attribute becomes its sibling, directly after the target.
			retVal = new TreeItem (grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
			retVal.setText(data.toString());
			retVal.setData(data);
			setIcon(data,retVal,isHeader(),isTrailer());
			if(sourceNode.getItemCount()>0) {
				recurseChildren(sourceNode, retVal);
			}
		}else {
			TreeItem thisElementTreeItem = getParentTreeItemByType(targetNode, "ELEMENT");
			if(thisElementTreeItem != null) {
				Object data = sourceNode.getData();
				// Non-attribute fields are nested under the nearest ELEMENT ancestor, after its
				// attributes, never beside the attribute itself.
				retVal = new TreeItem (thisElementTreeItem, SWT.NONE, getFirstNonAttributeIndex(thisElementTreeItem)+1);
				retVal.setText(data.toString());
				retVal.setData(data);
				setIcon(data,retVal,isHeader(),isTrailer());
				if(sourceNode.getItemCount()>0) {
					recurseChildren(sourceNode, retVal);
				}
			}
		}
		return retVal;
	}

	private static TreeItem insertObjectOnField(TreeItemHolder sourceNode, TreeItem targetNode, TreeItem retVal) throws Exception {
		Object data = sourceNode.getData();
		if(isXML()) {
			// A CDATA target cannot take children, so the drop always becomes a sibling without
			// asking.
			if(isCDATA(targetNode.getData())) {
				//place in same level with same parent
				TreeItem grandparentNode = targetNode.getParentItem();
				retVal = new TreeItem (grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
				retVal.setText(data.toString());
				retVal.setData(data);
				setIcon(data,retVal,isHeader(),isTrailer());
				if(sourceNode.getItemCount()>0) {
					recurseChildren(sourceNode, retVal);
				}
			}else {
				MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
				box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_ELEM_INSIDE_CURR_ELEM_OR_DIRECTLY_AFTER"));
				box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
				// YES nests the item inside the target, NO places it after the target, and CANCEL
				// aborts with an exception. Any other result leaves retVal as passed in.
				int result = box.open();
				if (result == SWT.YES) {
					//	change the field (on which the user is dropping) as loop and then place the new object as the first child
					Field oldField = (Field)targetNode.getData();
					// The target item's data is replaced by a Loop built from the field. Code that
					// still holds oldField keeps the original Field object.
					Loop newLoop = toXmlLoop(oldField, null);
					targetNode.setData(newLoop);
					// Only an unmapped, non-constant field is turned into an empty CONSTANT and
					// given the element icon. Mapped or constant fields keep their type and value.
					if(!oldField.getFieldType().equals("CONSTANT") &&
							(oldField.getMapName() == null || oldField.getMapName().length() == 0)){
						oldField.setFieldType("CONSTANT");
						oldField.setValue("");
						targetNode.setImage(ImageManager.imgElement24x16);
					}
					// Index 0 makes the dropped item the first child of the newly converted
					// element.
					retVal = new TreeItem (targetNode, SWT.NONE, 0);
					retVal.setText(data.toString());
					retVal.setData(data);
					setIcon(data,retVal,isHeader(),isTrailer());
					if(sourceNode.getItemCount()>0) {
						recurseChildren(sourceNode, retVal);
					}
				}else if (result == SWT.NO) {
					//place in same level with same parent
					TreeItem grandparentNode = targetNode.getParentItem();
					retVal = new TreeItem (grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
					retVal.setText(data.toString());
					retVal.setData(data);
					setIcon(data,retVal,isHeader(),isTrailer());
					if(sourceNode.getItemCount()>0) {
						recurseChildren(sourceNode, retVal);
					}
				}else if (result == SWT.CANCEL) {
					throw new Exception("User Cancelled Action");
				}
			}
		}else {
			//place in same level with same parent
			TreeItem grandparentNode = targetNode.getParentItem();
			retVal = new TreeItem (grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
			retVal.setText(data.toString());
			retVal.setData(data);
			setIcon(data,retVal,isHeader(),isTrailer());
			if(sourceNode.getItemCount()>0) {
				recurseChildren(sourceNode, retVal);
			}
		}
		return retVal;
	}

	private static TreeItem insertLoopOnField(TreeItemHolder sourceNode, TreeItem targetNode, TreeItem retVal) throws Exception {
		Loop sourceLoop = (Loop)sourceNode.getData();
		// For XML, every non-CDATA target asks whether to nest or to follow. CDATA targets and all
		// other formats fall through to sibling placement.
		if(isXML() && !isCDATA(targetNode.getData())) {
			MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
			box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_ELEM_INSIDE_CURR_ELEM_OR_DIRECTLY_AFTER"));
			box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
			int result = box.open();
			if (result == SWT.YES) {
				//	change the field (on which the user is dropping) as loop and then place the new object as the first child
				Field oldField = (Field)targetNode.getData();
				Loop newLoop = toXmlLoop(oldField, null);
				targetNode.setData(newLoop);
				if(!oldField.getFieldType().equals("CONSTANT") &&
						(oldField.getMapName() == null || oldField.getMapName().length() == 0)){
					oldField.setFieldType("CONSTANT");
					oldField.setValue("");
					targetNode.setImage(ImageManager.imgElement24x16);
				}

				retVal = new TreeItem (targetNode, SWT.NONE, 0);
				retVal.setText(sourceLoop.toString());
				retVal.setData(sourceLoop);
				setIcon(sourceLoop,retVal,isHeader(),isTrailer());
				if(sourceNode.getItemCount()>0) {
					recurseChildren(sourceNode, retVal);
				}
			}else if (result == SWT.NO) {
				TreeItem grandparentNode = targetNode.getParentItem();
				retVal = new TreeItem (grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
				retVal.setText(sourceLoop.toString());
				//	give the placed loop its own copy of the field
				if(sourceLoop.getField() != null) {
					Field fd = (Field)sourceLoop.getField().clone();
					sourceLoop.setField(fd);
				}
				retVal.setData(sourceLoop);
				setIcon(sourceLoop,retVal,isHeader(),isTrailer());
				if(sourceNode.getItemCount()>0) {
					recurseChildren(sourceNode, retVal);
				}
			}else if (result == SWT.CANCEL) {
				throw new Exception("User Cancelled Action");
			}
		}else {
			// Placement below still runs after this call returns. The call itself is the only
			// thing that can stop a drop into a field-group lineage.
			if(Utils.getFieldGroupCountForLineage(targetNode) > 0) {
				errorMessageForValidationWhileMovingItems();
			}
			TreeItem grandparentNode = targetNode.getParentItem();
			retVal = new TreeItem (grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
			retVal.setText(sourceLoop.toString());
			retVal.setData(sourceLoop);
			setIcon(sourceLoop,retVal,isHeader(),isTrailer());
			if(sourceNode.getItemCount()>0) {
				recurseChildren(sourceNode, retVal);
			}
		}
		return retVal;
	}

	/**
	 * targetField is read only on the repeating-field path. It is the same object as targetNode's
	 * data.
	 */
	private static TreeItem insertFieldOnField(TreeItemHolder sourceNode, TreeItem targetNode, TreeItem retVal, Field targetField) throws Exception {
		Field sourceField = (Field)sourceNode.getData();
		if(isXML() && !isCDATA(targetNode.getData())) {
			// Attributes are nested without a dialog and without recursing into source children,
			// because an attribute is placed as a single item.
			if(sourceField.isAttribute()) {
				//	turn the target field into an element and place the attribute as its first child
				Field oldField = (Field)targetNode.getData();
				Loop newLoop = toXmlLoop(oldField, null);
				targetNode.setData(newLoop);
				if(!oldField.getFieldType().equals("CONSTANT") && 
						(oldField.getMapName() == null || oldField.getMapName().length() == 0)){
					oldField.setFieldType("CONSTANT");
					oldField.setValue("");
					targetNode.setImage(ImageManager.imgElement24x16);
				}
				retVal = new TreeItem (targetNode, SWT.NONE, 0);
				retVal.setText(sourceField.toString());
				retVal.setData(sourceField);
				setIcon(sourceField,retVal,isHeader(),isTrailer());
			}else {
				MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
				box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_ELEM_INSIDE_CURR_ELEM_OR_DIRECTLY_AFTER"));
				box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
				int result = box.open();
				if (result == SWT.YES) {
					//	change the field (on which the user is dropping) as loop and then place the new object as the first child
					Field oldField = (Field)targetNode.getData();
					Loop newLoop = toXmlLoop(oldField, null);
					targetNode.setData(newLoop);
					if(!oldField.getFieldType().equals("CONSTANT") && 
							(oldField.getMapName() == null || oldField.getMapName().length() == 0)){
						oldField.setFieldType("CONSTANT");
						oldField.setValue("");
						targetNode.setImage(ImageManager.imgElement24x16);
					}
					retVal = new TreeItem (targetNode, SWT.NONE, 0);
					retVal.setText(sourceField.toString());
					retVal.setData(sourceField);
					setIcon(sourceField,retVal,isHeader(),isTrailer());
					if(sourceNode.getItemCount()>0) {
						recurseChildren(sourceNode, retVal);
					}
				}else if (result == SWT.NO) {
					//	place in same level with same parent
					TreeItem grandparentNode = targetNode.getParentItem();
					retVal = new TreeItem (grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
					retVal.setText(sourceField.toString());
					retVal.setData(sourceField);
					setIcon(sourceField,retVal,isHeader(),isTrailer());
					if(sourceNode.getItemCount()>0) {
						recurseChildren(sourceNode, retVal);
					}
				}else if (result == SWT.CANCEL) {
					throw new Exception("User Cancelled Action");
				}
			}
		}else if(DataProvider.is5010related() && 
				targetField.isRepeatingField() && !targetField.hasMapping) {
			//	drop on a repeating field
			MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
			box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_ELEM_INSIDE_CURR_ELEM_OR_DIRECTLY_AFTER"));
			box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
			int result = box.open();
			if (result == SWT.YES) { 
				//	change the repeating field (on which the user is dropping) as field loop and then place the new object as the first child
				FieldGroupLoop fgLoop = new FieldGroupLoop();
				fgLoop.setRepresentingRepeatingField(true);
				fgLoop.setField(targetField);
				fgLoop.setDescription(targetField.toString());
				targetNode.setData(fgLoop);
				targetNode.setImage(ImageManager.imgFieldLoop24x16);

				//	retVal represents tree item of the field that the user is dropping
				retVal = new TreeItem (targetNode, SWT.NONE, 0);
				retVal.setText(sourceField.toString());
				retVal.setData(sourceField);
				setIcon(sourceField,retVal,isHeader(),isTrailer());
				if(sourceNode.getItemCount()>0) {
					recurseChildren(sourceNode, retVal);
				}
			}else if (result == SWT.NO) {
				//	place in same level with same parent
				TreeItem grandparentNode = targetNode.getParentItem();
				retVal = new TreeItem (grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
				retVal.setText(sourceField.toString());
				retVal.setData(sourceField);
				setIcon(sourceField,retVal,isHeader(),isTrailer());
				if(sourceNode.getItemCount()>0) {
					recurseChildren(sourceNode, retVal);
				}
			}else if (result == SWT.CANCEL) {
				throw new Exception("User Cancelled Action");
			}
		}else {
			//~/~/~/~/~/~/~~ NOT 5010 situation ~/~/~/~/~/~/~
			TreeItem grandparentNode = targetNode.getParentItem();
			retVal = new TreeItem (grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
			retVal.setText(sourceField.toString());
			retVal.setData(sourceField);
			setIcon(sourceField,retVal,isHeader(),isTrailer());
			if(sourceNode.getItemCount()>0) {
				recurseChildren(sourceNode, retVal);
			}
		}
		return retVal;
	}


	/**
	 * Drops a ConditionalFields group onto a field. The field-group checks run before any tree
	 * item is created.
	 */
	private static TreeItem insertConditionalFieldsOnField(TreeItemHolder sourceNode, TreeItem targetNode, TreeItem retVal) throws Exception {

		//	first make sure that no validation fails
		if(isEDI() || isMultiDelimiter()) { 
			int currentFGCount = Utils.getFieldGroupCountForLineage(targetNode);
			// A source that brings loops into a lineage that already holds a field group is
			// reported before placement.
			if(currentFGCount > 0 && getLoopCount(sourceNode) > 0) {
				errorMessageForValidationWhileMovingItems();
			}			
		}

		ConditionalFields condField = (ConditionalFields)sourceNode.getData();
		if(isXML() && !isCDATA(targetNode.getData())) {
			MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
			box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_ELEM_INSIDE_CURR_ELEM_OR_DIRECTLY_AFTER"));
			box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
			int result = box.open();
			if (result == SWT.YES) {
				//	change the field (on which the user is dropping) as loop and then place the new object as the first child
				Field oldField = (Field)targetNode.getData();
				Loop newLoop = toXmlLoop(oldField, null);
				targetNode.setData(newLoop);
				if(!oldField.getFieldType().equals("CONSTANT") && 
						(oldField.getMapName() == null || oldField.getMapName().length() == 0)){
					oldField.setFieldType("CONSTANT");
					oldField.setValue("");
					targetNode.setImage(ImageManager.imgElement24x16);
				}
				//	retVal represents tree item of the conditionalFields object that the user is dropping
				retVal = new TreeItem (targetNode, SWT.NONE, 0);
				retVal.setText(condField.toString());
				retVal.setData(condField);
				setIcon(condField,retVal,isHeader(),isTrailer());
				if(sourceNode.getItemCount()>0) {
					recurseChildren(sourceNode, retVal);
				}
			}else if (result == SWT.NO) {
				//	place in same level with same parent
				TreeItem grandparentNode = targetNode.getParentItem();
				retVal = new TreeItem (grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
				retVal.setText(condField.toString());
				retVal.setData(condField);
				setIcon(condField,retVal,isHeader(),isTrailer());
				if(sourceNode.getItemCount()>0) {
					recurseChildren(sourceNode, retVal);
				}
			}else if (result == SWT.CANCEL) {
				throw new Exception("User Cancelled Action");
			}
		}else {
			// The count is computed again on the next line. The error helpers may return, so
			// placement still follows this block.
			if(Utils.getFieldGroupCountForLineage(targetNode) > 0) {
				int currentFGCount = Utils.getFieldGroupCountForLineage(targetNode);
				int proposedFGCount = Utils.getFieldGroupCountForChildren(sourceNode);
				if(isMultiDelimiter()) {
					// The sum check adds nothing beyond both counts being 2. For example, 2 + 2 =
					// 4 > 2 triggers the error, while 1 + 2 does not.
					if((currentFGCount+proposedFGCount) > 2 && proposedFGCount == 2 && currentFGCount == 2) {
						errorMessageForFieldGroupValidationinHL7();
					}
				}else if(isEDI()) {
					// EDI rejects a source whose own lineage count, or whose children count,
					// equals the target's count. For example, a target at 1 with source children
					// at 1 is rejected.
					if(currentFGCount == Utils.getFieldGroupCountForLineage(sourceNode) ||
							currentFGCount == proposedFGCount) {
						errorMessageForFieldGroupValidationinEDI();
					}
				}
			}
			TreeItem grandparentNode = targetNode.getParentItem();
			retVal = new TreeItem (grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
			retVal.setText(condField.toString());
			retVal.setData(condField);
			setIcon(condField,retVal,isHeader(),isTrailer());
			if(sourceNode.getItemCount()>0) {
				recurseChildren(sourceNode, retVal);
			}
		}
		return retVal;
	}

	/**
	 * Any object dropped on a miscellaneous item becomes the next sibling, with no format checks.
	 */
	private static TreeItem insertObjectOnMiscObject(TreeItemHolder sourceNode, TreeItem targetNode, TreeItem retVal) {
		Object data = sourceNode.getData();
		//	place in same level with same parent
		TreeItem grandparentNode = targetNode.getParentItem();
		retVal = new TreeItem (grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
		retVal.setText(data.toString());
		retVal.setData(data);
		setIcon(data,retVal,isHeader(),isTrailer());
		if(sourceNode.getItemCount()>0) {
			recurseChildren(sourceNode, retVal);
		}
		return retVal;
	}

	private static TreeItem insertFieldOnMiscObject(TreeItemHolder sourceNode, TreeItem targetNode, TreeItem retVal) throws Exception {
		Field childField = (Field)sourceNode.getData();
		// This is computed for every drop but is used only to decide whether an attribute has an
		// element to belong to.
		TreeItem thisElementTreeItem = getParentTreeItemByType(targetNode, "ELEMENT");
		// XML non-attributes go beside the target. Attributes, and every field in non-XML formats,
		// need an ELEMENT ancestor or the drop is refused.
		if(isXML() && !childField.isAttribute()) {
			//	place in same level with same parent
			Object data = sourceNode.getData();
			TreeItem grandparentNode = targetNode.getParentItem();
			retVal = new TreeItem (grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
			retVal.setText(data.toString());
			retVal.setData(data);
			setIcon(data,retVal,isHeader(),isTrailer());
			if(sourceNode.getItemCount()>0) {
				recurseChildren(sourceNode, retVal);
			}
		}else {
			if(thisElementTreeItem == null) {
				//	Attribute cant be placed here...
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_CANT_PLACE_ATTR_HERE"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				throw new Exception("Illegal placement of outbound item, system aborted.");
			}else {				
				//	place in same level with same parent
				TreeItem grandparentNode = targetNode.getParentItem();
				retVal = new TreeItem (grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
				retVal.setText(childField.toString());
				retVal.setData(childField);
				setIcon(childField,retVal,isHeader(),isTrailer());
				if(sourceNode.getItemCount()>0) {
					recurseChildren(sourceNode, retVal);
				}
			}
		}
		return retVal;
	}

	private static TreeItem insertConditionalFieldsOnMiscObject(TreeItemHolder sourceNode, TreeItem targetNode, TreeItem retVal) throws Exception {
		//	first make sure that no validation fails
		if(isEDI() || isMultiDelimiter()) {
			int currentFGCount = Utils.getFieldGroupCountForLineage(targetNode);
			if(currentFGCount > 0 && getLoopCount(sourceNode) > 0) {
				errorMessageForValidationWhileMovingItems();
			}			
		}
		
		// This repeats the field-group rules of insertConditionalFieldsOnField without the XML
		// dialog, because a miscellaneous target is never converted into a loop.
		if(Utils.getFieldGroupCountForLineage(targetNode) > 0) {
			int currentFGCount = Utils.getFieldGroupCountForLineage(targetNode);
			int proposedFGCount = Utils.getFieldGroupCountForChildren(sourceNode);
			if(isMultiDelimiter()) {
				if((currentFGCount+proposedFGCount) > 2 && proposedFGCount == 2 && currentFGCount == 2) {
					errorMessageForFieldGroupValidationinHL7();
				}
			}else if(isEDI()) {
				if(currentFGCount == Utils.getFieldGroupCountForLineage(sourceNode) ||
						currentFGCount == proposedFGCount) {
					errorMessageForFieldGroupValidationinEDI();
				}
			}
		}

		ConditionalFields condField = (ConditionalFields)sourceNode.getData();
		//	place in same level with same parent
		TreeItem grandparentNode = targetNode.getParentItem();
		retVal = new TreeItem (grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
		retVal.setText(condField.toString());
		retVal.setData(condField);
		setIcon(condField,retVal,isHeader(),isTrailer());
		if(sourceNode.getItemCount()>0) {
			recurseChildren(sourceNode, retVal);
		}
		return retVal;		
	}

	private static TreeItem insertLoopOnMiscObject(TreeItemHolder sourceNode, TreeItem targetNode, TreeItem retVal) throws Exception {
		Loop sourceLoop = (Loop)sourceNode.getData();

		if(isXML()) {
			// The instanceof guard lets non-Loop parents skip the root-record check and accept the
			// loop as a sibling.
			if(targetNode.getParentItem().getData() instanceof Loop) {
				Loop loop = (Loop)targetNode.getParentItem().getData();
				if(loop.isXMLRecord()) {
					//	You can't put an element in the root record! Please select a branch.
					MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					box.setMessage(LocalizedText.getLocalizedString("BOX_CANT_PLACE_ELEM_IN_ROOT_XML_RECORD"));
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();
					throw new Exception("Illegal placement of outbound item, system aborted.");
				}
			}

			TreeItem grandparentNode = targetNode.getParentItem();
			retVal = new TreeItem (grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
			retVal.setText(sourceLoop.toString());
			retVal.setData(sourceLoop);
			setIcon(sourceLoop,retVal,isHeader(),isTrailer());
			if(sourceNode.getItemCount()>0) {
				recurseChildren(sourceNode, retVal);
			}
		}else {
			// Outside XML, a loop is never placed inside a field-group lineage. In that case
			// retVal is returned as passed in, after the error call.
			if(Utils.getFieldGroupCountForLineage(targetNode) > 0) {
				errorMessageForValidationWhileMovingItems();
			}else {
				TreeItem grandparentNode = targetNode.getParentItem();
				retVal = new TreeItem (grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
				retVal.setText(sourceLoop.toString());
				retVal.setData(sourceLoop);
				setIcon(sourceLoop,retVal,isHeader(),isTrailer());
				if(sourceNode.getItemCount()>0) {
					recurseChildren(sourceNode, retVal);
				}
			}
		}
		return retVal;
	}

}
