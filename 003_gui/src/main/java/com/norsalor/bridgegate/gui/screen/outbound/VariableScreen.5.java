package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.Variable;
import com.norsalor.bridgegate.VariableList;
import com.norsalor.bridgegate.fieldtypes.FieldType;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import java.util.HashMap;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Outbound screen for editing variables. Each action type rebuilds the same field-type editor, and
 * each variable's settings live in its field map under string keys.
 */
public class VariableScreen extends OutboundScreenBase
{
	
	private ViewForm variableActionViewForm;
	
	public VariableList variableList;
	
	
	private Combo cmbFieldType;
	
	
	private ViewForm fieldTypeViewForm;
	
	
	private TreeItem lastSelectedVariableItem; // selected variable
	
	private Label lblFieldType;
	
	/**
	 * Set by determineIfPrecedingActionUsesDate and read by the create methods. It must be
	 * computed before a composite is built, or FLOAT stays offered after a DATE variable.
	 */
	private boolean precedingActionUsesDate;
	
	private boolean precedingActionUsesNumerics;
	
	private boolean precedingActionUsesConcat;
	
	
	/**
	 * Builds the editor for an add action. Requires lastSelectedVariableItem to be non-null,
	 * because its data is read below.
	 */
	private void createVariableActionAddComposite() {
		// Dispose old one...
		Composite oldComposite = (Composite) variableActionViewForm.getContent();
		
		if (oldComposite != null) {
			if (!oldComposite.isDisposed()) {
				oldComposite.dispose();
			}
		}
		
		Composite variableActionComposite = new Composite(variableActionViewForm, SWT.NONE);
		variableActionComposite.setLayout(new FormLayout());
		
		
		// Field Type
		lblFieldType = new Label(variableActionComposite, SWT.NONE);
		lblFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));
		
		cmbFieldType = new Combo(variableActionComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbFieldType.setItems(FieldType.getLocalizedFieldTypes());
		
		// Every user pick is written straight into the selected variable's field map.
		cmbFieldType.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				saveFieldTypeSelection();
			}
		});
		
		// Set restrictions on allowable Field Type(s)
		
		try {
			cmbFieldType.remove(LocalizedText.getLocalizedString("ALPHA"));
			cmbFieldType.remove(LocalizedText.getLocalizedString("DATE"));
			cmbFieldType.remove(LocalizedText.getLocalizedString("BIT_FLAG"));
			
			// After a preceding DATE variable, FLOAT is also withheld.
			if (precedingActionUsesDate) {
				cmbFieldType.remove(LocalizedText.getLocalizedString("FLOAT"));
			}
		} catch (Exception e) {
			// ignore - not previously loaded
		}
		
		fieldTypeViewForm = new ViewForm(variableActionComposite, SWT.NONE);
		
		// Field Type Layout
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		// The label sits 10px from the left edge. The combo starts at a fixed 145px and stretches
		// to 10px short of the right edge.
		data.left = new FormAttachment(0, 10);
		lblFieldType.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		cmbFieldType.setLayoutData(data);
		
		data = new FormData();
		// The field-type editor starts 8px below the label and fills the rest of the composite.
		data.top = new FormAttachment(lblFieldType, 8);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, 0);
		fieldTypeViewForm.setLayoutData(data);
		
		variableActionViewForm.setContent(variableActionComposite);
		
		Utils.changeStyles(variableActionComposite);
		
		// Default field type to 1st in list...
		Variable var = (Variable) this.lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		String fieldType = (String) fieldMap.get("FIELDTYPE");
		
		// A variable with no stored type gets the first allowed entry. The canonical name goes
		// into the map, not the localized text.
		if (fieldType == null) {
			cmbFieldType.select(0);
			fieldType = cmbFieldType.getText();
			fieldMap.put("FIELDTYPE", FieldType.getFieldTypeFromLocalizedType(fieldType));
		}
		
		// On a read-only combo, setText only selects an existing item. A type that was removed
		// above leaves the selection unchanged.
		cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));
		
		// Setup for field type editing
		saveFieldTypeSelection();
	}
	
	
	
	/**
	 * Builds the editor for a subtract action. It has the same restrictions and precondition as
	 * the add action.
	 */
	private void createVariableActionSubtractComposite() {
		// Dispose old one...
		Composite oldComposite = (Composite) variableActionViewForm.getContent();
		
		if (oldComposite != null) {
			if (!oldComposite.isDisposed()) {
				oldComposite.dispose();
			}
		}
		
		Composite variableActionComposite = new Composite(variableActionViewForm, SWT.NONE);
		variableActionComposite.setLayout(new FormLayout());
		
		
		// Field Type
		lblFieldType = new Label(variableActionComposite, SWT.NONE);
		lblFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));
		
		cmbFieldType = new Combo(variableActionComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbFieldType.setItems(FieldType.getLocalizedFieldTypes());
		
		cmbFieldType.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				saveFieldTypeSelection();
			}
		});
		
		// Set restrictions on allowable Field Type(s)
		
		try {
			cmbFieldType.remove(LocalizedText.getLocalizedString("ALPHA"));
			cmbFieldType.remove(LocalizedText.getLocalizedString("DATE"));
			cmbFieldType.remove(LocalizedText.getLocalizedString("BIT_FLAG"));
			
			if (precedingActionUsesDate) {
				cmbFieldType.remove(LocalizedText.getLocalizedString("FLOAT"));
			}
		} catch (Exception e) {
			// ignore - not previously loaded
		}
		
		fieldTypeViewForm = new ViewForm(variableActionComposite, SWT.NONE);
		
		// Field Type Layout
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 10);
		lblFieldType.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		cmbFieldType.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblFieldType, 8);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, 0);
		fieldTypeViewForm.setLayoutData(data);
		
		variableActionViewForm.setContent(variableActionComposite);
		
		Utils.changeStyles(variableActionComposite);
		
		// Default field type to 1st in list...
		Variable var = (Variable) this.lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		String fieldType = (String) fieldMap.get("FIELDTYPE");
		
		if (fieldType == null) {
			cmbFieldType.select(0);
			fieldType = cmbFieldType.getText();
			fieldMap.put("FIELDTYPE", FieldType.getFieldTypeFromLocalizedType(fieldType));
		}
		
		cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));
		
		// Setup for field type editing
		saveFieldTypeSelection();
	}
	
	
	
	/**
	 * Builds the editor for a date difference action. Unlike the arithmetic actions, DATE stays
	 * selectable here.
	 */
	private void createVariableActionDateDifferenceComposite() {
		// Dispose old one...
		Composite oldComposite = (Composite) variableActionViewForm.getContent();
		
		if (oldComposite != null) {
			if (!oldComposite.isDisposed()) {
				oldComposite.dispose();
			}
		}
		
		Composite variableActionComposite = new Composite(variableActionViewForm, SWT.NONE);
		variableActionComposite.setLayout(new FormLayout());
		
		
		// Field Type
		lblFieldType = new Label(variableActionComposite, SWT.NONE);
		lblFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));
		
		cmbFieldType = new Combo(variableActionComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbFieldType.setItems(FieldType.getLocalizedFieldTypes());
		
		// Selections go through the date difference save path rather than saveFieldTypeSelection.
		cmbFieldType.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				saveFieldTypeForDateDiffSelection();
			}
		});
		
		// Set restrictions on allowable Field Type(s)
		
		try {
			cmbFieldType.remove(LocalizedText.getLocalizedString("ALPHA"));
			cmbFieldType.remove(LocalizedText.getLocalizedString("BIT_FLAG"));
			
			if (precedingActionUsesDate) {
				cmbFieldType.remove(LocalizedText.getLocalizedString("FLOAT"));
			}
		} catch (Exception e) {
			// ignore - not previously loaded
		}
		
		fieldTypeViewForm = new ViewForm(variableActionComposite, SWT.NONE);
		
		// Field Type Layout
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 10);
		lblFieldType.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		cmbFieldType.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblFieldType, 8);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, 0);
		fieldTypeViewForm.setLayoutData(data);
		
		variableActionViewForm.setContent(variableActionComposite);
		
		Utils.changeStyles(variableActionComposite);
		
		// Default field type to 1st in list...
		Variable var = (Variable) this.lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		String fieldType = (String) fieldMap.get("FIELDTYPE");
		
		if (fieldType == null) {
			cmbFieldType.select(0);
			fieldType = cmbFieldType.getText();
			fieldMap.put("FIELDTYPE", FieldType.getFieldTypeFromLocalizedType(fieldType));
		}
		
		cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));
		
		// Setup for field type editing
		saveFieldTypeForDateDiffSelection();
	}
	
	
	
	/**
	 * Builds the editor for a multiply action. FLOAT stays allowed even after a preceding DATE
	 * variable.
	 */
	private void createVariableActionMultiplyComposite() {
		// Dispose old one...
		Composite oldComposite = (Composite) variableActionViewForm.getContent();
		
		if (oldComposite != null) {
			if (!oldComposite.isDisposed()) {
				oldComposite.dispose();
			}
		}
		
		Composite variableActionComposite = new Composite(variableActionViewForm, SWT.NONE);
		variableActionComposite.setLayout(new FormLayout());
		
		
		// Field Type
		lblFieldType = new Label(variableActionComposite, SWT.NONE);
		lblFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));
		
		cmbFieldType = new Combo(variableActionComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbFieldType.setItems(FieldType.getLocalizedFieldTypes());
		
		cmbFieldType.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				saveFieldTypeSelection();
			}
		});
		
		// Set restrictions on allowable Field Type(s)
		
		try {
			cmbFieldType.remove(LocalizedText.getLocalizedString("ALPHA"));
			cmbFieldType.remove(LocalizedText.getLocalizedString("DATE"));
			cmbFieldType.remove(LocalizedText.getLocalizedString("BIT_FLAG"));
		} catch (Exception e) {
			// ignore - not previously loaded
		}
		
		fieldTypeViewForm = new ViewForm(variableActionComposite, SWT.NONE);
		
		// Field Type Layout
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 10);
		lblFieldType.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		cmbFieldType.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblFieldType, 8);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, 0);
		fieldTypeViewForm.setLayoutData(data);
		
		variableActionViewForm.setContent(variableActionComposite);
		
		Utils.changeStyles(variableActionComposite);
		
		// Default field type to 1st in list...
		Variable var = (Variable) this.lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		String fieldType = (String) fieldMap.get("FIELDTYPE");
		
		if (fieldType == null) {
			cmbFieldType.select(0);
			fieldType = cmbFieldType.getText();
			fieldMap.put("FIELDTYPE", FieldType.getFieldTypeFromLocalizedType(fieldType));
		}
		
		cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));
		
		// Setup for field type editing
		saveFieldTypeSelection();
	}
	
	
	
	/**
	 * Builds the editor for a parameter function action. FLOAT stays allowed whatever precedes it.
	 */
	private void createVariableActionParamFunctionComposite() {
		// Dispose old one...
		Composite oldComposite = (Composite) variableActionViewForm.getContent();
		
		if (oldComposite != null) {
			if (!oldComposite.isDisposed()) {
				oldComposite.dispose();
			}
		}
		
		Composite variableActionComposite = new Composite(variableActionViewForm, SWT.NONE);
		variableActionComposite.setLayout(new FormLayout());
		
		
		// Field Type
		lblFieldType = new Label(variableActionComposite, SWT.NONE);
		lblFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));
		
		cmbFieldType = new Combo(variableActionComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbFieldType.setItems(FieldType.getLocalizedFieldTypes());
		
		cmbFieldType.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				saveFieldTypeSelection();
			}
		});
		
		// Set restrictions on allowable Field Type(s)
		
		try {
			cmbFieldType.remove(LocalizedText.getLocalizedString("ALPHA"));
			cmbFieldType.remove(LocalizedText.getLocalizedString("DATE"));
			cmbFieldType.remove(LocalizedText.getLocalizedString("BIT_FLAG"));
		} catch (Exception e) {
			// ignore - not previously loaded
		}
		
		fieldTypeViewForm = new ViewForm(variableActionComposite, SWT.NONE);
		
		// Field Type Layout
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 10);
		lblFieldType.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		cmbFieldType.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblFieldType, 8);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, 0);
		fieldTypeViewForm.setLayoutData(data);
		
		variableActionViewForm.setContent(variableActionComposite);
		
		Utils.changeStyles(variableActionComposite);
		
		// Default field type to 1st in list...
		Variable var = (Variable) this.lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		String fieldType = (String) fieldMap.get("FIELDTYPE");
		
		if (fieldType == null) {
			cmbFieldType.select(0);
			fieldType = cmbFieldType.getText();
			fieldMap.put("FIELDTYPE", FieldType.getFieldTypeFromLocalizedType(fieldType));
		}
		
		cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));
		
		// Setup for field type editing
		saveFieldTypeSelection();
	}
	
	
	
	/**
	 * Builds the editor for a divide action. FLOAT stays allowed even after a preceding DATE
	 * variable.
	 */
	private void createVariableActionDivideComposite() {
		// Dispose old one...
		Composite oldComposite = (Composite) variableActionViewForm.getContent();
		
		if (oldComposite != null) {
			if (!oldComposite.isDisposed()) {
				oldComposite.dispose();
			}
		}
		
		Composite variableActionComposite = new Composite(variableActionViewForm, SWT.NONE);
		variableActionComposite.setLayout(new FormLayout());
		
		
		// Field Type
		lblFieldType = new Label(variableActionComposite, SWT.NONE);
		lblFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));
		
		cmbFieldType = new Combo(variableActionComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbFieldType.setItems(FieldType.getLocalizedFieldTypes());
		
		cmbFieldType.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				saveFieldTypeSelection();
			}
		});
		
		// Set restrictions on allowable Field Type(s)
		
		try {
			cmbFieldType.remove(LocalizedText.getLocalizedString("ALPHA"));
			cmbFieldType.remove(LocalizedText.getLocalizedString("DATE"));
			cmbFieldType.remove(LocalizedText.getLocalizedString("BIT_FLAG"));
		} catch (Exception e) {
			// ignore - not previously loaded
		}
		
		fieldTypeViewForm = new ViewForm(variableActionComposite, SWT.NONE);
		
		// Field Type Layout
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 10);
		lblFieldType.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		cmbFieldType.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblFieldType, 8);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, 0);
		fieldTypeViewForm.setLayoutData(data);
		
		variableActionViewForm.setContent(variableActionComposite);
		
		Utils.changeStyles(variableActionComposite);
		
		// Default field type to 1st in list...
		Variable var = (Variable) this.lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		String fieldType = (String) fieldMap.get("FIELDTYPE");
		
		if (fieldType == null) {
			cmbFieldType.select(0);
			fieldType = cmbFieldType.getText();
			fieldMap.put("FIELDTYPE", FieldType.getFieldTypeFromLocalizedType(fieldType));
		}
		
		cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));
		
		// Setup for field type editing
		saveFieldTypeSelection();
	}
	
	
	
	/**
	 * Looks only at variables that come before the selected one in list order.
	 */
	private void determineIfPrecedingActionUsesDate() {
		this.precedingActionUsesDate = false;
		
		Variable var = (Variable) this.lastSelectedVariableItem.getData();
		
		int myIdx = 0;
		
		// Uses identity, not equals, to find the selected variable. If it is not found, the index
		// stays 0 and no preceding variables are scanned.
		for (int i = 0; i < this.variableList.size(); i++) {
			Variable thisVar = (Variable) this.variableList.get(i);
			
			if (thisVar == var) {
				myIdx = i;
				break;
			}
		}
		
		for (int i = 0; i < myIdx; i++) {
			Variable precedingVar = (Variable) this.variableList.get(i);
			HashMap precedingFieldMap = precedingVar.getFieldMap();
			
			String fieldType = (String) precedingFieldMap.get("FIELDTYPE");
			
			// Compares the canonical type stored in the map, not the localized combo text.
			if ("DATE".equals(fieldType)) {
				this.precedingActionUsesDate = true;
				break;
			}
		}
	}
	
	
	
	/**
	 * Finds the selected variable's position and scans the variables before it for a BIT_FLAG
	 * type. It sets no field.
	 */
	private void determineIfPrecedingActionUsesBitFlag() {
		Variable var = (Variable) this.lastSelectedVariableItem.getData();
		
		int myIdx = 0;
		
		for (int i = 0; i < this.variableList.size(); i++) {
			Variable thisVar = (Variable) this.variableList.get(i);
			
			if (thisVar == var) {
				myIdx = i;
				break;
			}
		}
		
		for (int i = 0; i < myIdx; i++) {
			Variable precedingVar = (Variable) this.variableList.get(i);
			HashMap precedingFieldMap = precedingVar.getFieldMap();
			
			String fieldType = (String) precedingFieldMap.get("FIELDTYPE");
			
			if ("BIT_FLAG".equals(fieldType)) {
				break;
			}
		}
	}
	
	
	
	/**
	 * Scans the ACTION key, not FIELDTYPE, of the variables before the selected one. If the
	 * selected variable is not in the list, the flag stays false.
	 */
	private void determineIfPrecedingActionUsesConcat() {
		this.precedingActionUsesConcat = false;
		
		Variable var = (Variable) this.lastSelectedVariableItem.getData();
		
		int myIdx = 0;
		
		for (int i = 0; i < this.variableList.size(); i++) {
			Variable thisVar = (Variable) this.variableList.get(i);
			
			if (thisVar == var) {
				myIdx = i;
				break;
			}
		}
		
		for (int i = 0; i < myIdx; i++) {
			Variable precedingVar = (Variable) this.variableList.get(i);
			HashMap precedingFieldMap = precedingVar.getFieldMap();
			
			String action = (String) precedingFieldMap.get("ACTION");
			
			if ("CONCATENATE".equals(action)) {
				this.precedingActionUsesConcat = true;
				break;
			}
		}
	}
	
	
	
	/**
	 * Either INTEGER or FLOAT in an earlier variable counts as numeric. Later variables are
	 * ignored.
	 */
	private void determineIfPrecedingActionUsesNumerics() {
		this.precedingActionUsesNumerics = false;
		
		Variable var = (Variable) this.lastSelectedVariableItem.getData();
		
		int myIdx = 0;
		
		for (int i = 0; i < this.variableList.size(); i++) {
			Variable thisVar = (Variable) this.variableList.get(i);
			
			if (thisVar == var) {
				myIdx = i;
				break;
			}
		}
		
		for (int i = 0; i < myIdx; i++) {
			Variable precedingVar = (Variable) this.variableList.get(i);
			HashMap precedingFieldMap = precedingVar.getFieldMap();
			
			String fieldType = (String) precedingFieldMap.get("FIELDTYPE");
			
			if ("INTEGER".equals(fieldType)) {
				this.precedingActionUsesNumerics = true;
				break;
			} else if ("FLOAT".equals(fieldType)) {
				this.precedingActionUsesNumerics = true;
				break;
			}
		}
	}
	
	
	
	/**
	 * Returns the selected variable's position. It returns 0 both for the first entry and when the
	 * variable is not in the list.
	 */
	private int determineVariableActionIndex() {
		Variable var = (Variable) this.lastSelectedVariableItem.getData();
		
		int myIdx = 0;
		
		for (int i = 0; i < this.variableList.size(); i++) {
			Variable thisVar = (Variable) this.variableList.get(i);
			
			if (thisVar == var) {
				myIdx = i;
				break;
			}
		}
		
		return myIdx;
	}
	
	
	
	/**
	 * Does nothing when no variable is selected. The flag is stored as "TRUE" or removed entirely,
	 * never stored as false.
	 */
	private void setMappedFromInboundXMLAttributeProperties(Field inboundField) {
		if (this.lastSelectedVariableItem != null) {
			Variable var = (Variable) this.lastSelectedVariableItem.getData();
			HashMap fieldMap = var.getFieldMap();
			
			if (inboundField.isAttribute()) {
				fieldMap.put("MAPPED_FROM_XML_ATTRIBUTE", "TRUE");
			} else {
				fieldMap.remove("MAPPED_FROM_XML_ATTRIBUTE");
			}
		}
	}
	
	
	
	private void setInboundRepeatingFieldProperties(Field inboundField) {
		// Repeating-source marking only happens under a MULTI_DELIMITED inbound dependency.
		// Otherwise the map is left untouched.
		if (OutboundController.isInboundDependencyMULTI_DELIMITED()) {
			if (this.lastSelectedVariableItem != null) {
				Variable var = (Variable) this.lastSelectedVariableItem.getData();
				HashMap fieldMap = var.getFieldMap();
				
				if (inboundField.isRepeatingField()) {
					fieldMap.put("SOURCE_REPEATING_FIELD", "TRUE");
				} else {
					fieldMap.remove("SOURCE_REPEATING_FIELD");
				}
			}
		}
	}
	
	
	
	/**
	 * Stores the combo choice in the selected variable and rebuilds the matching type editor. Does
	 * nothing when no variable is selected.
	 */
	private void saveFieldTypeSelection() {
		try {
			if (this.lastSelectedVariableItem == null) {
				return;
			}
			
			Variable var = (Variable) this.lastSelectedVariableItem.getData();
			HashMap fieldMap = var.getFieldMap();
			
			String fieldType = cmbFieldType.getText();
			
			// The SELECT placeholder clears the stored type instead of storing a type.
			if (LocalizedText.getLocalizedString("SELECT").equals(fieldType)) {
				fieldMap.remove("FIELDTYPE");
			} else {
				fieldType = FieldType.getFieldTypeFromLocalizedType(fieldType);
				fieldMap.put("FIELDTYPE", fieldType);
			}
			
			// Any bit position is dropped on every save, even when the type has not changed.
			fieldMap.remove("BIT_POSITION");
			
			clearDateIntervalWhenNotAppropriate();
			
			if ("ALPHA".equals(fieldType)) {
				createFieldTypeAlphaComposite();
			} else if ("DATE".equals(fieldType)) {
				createFieldTypeDateComposite();
			} else if ("INTEGER".equals(fieldType)) {
				createFieldTypeIntegerComposite();
			} else if ("FLOAT".equals(fieldType)) {
				createFieldTypeFloatComposite();
			} else if ("CONSTANT".equals(fieldType)) {
				createFieldTypeConstantComposite();
			} else if ("PACKED_INT".equals(fieldType)) {
				createFieldTypePackedIntComposite();
			} else if ("ZONED_INT".equals(fieldType)) {
				createFieldTypePackedIntComposite();
			} else if ("BIT_FLAG".equals(fieldType)) {
				createFieldTypeBitFlagComposite();
			} else {
				Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
				
				if (oldComposite != null) {
					if (!oldComposite.isDisposed()) {
						oldComposite.dispose();
					}
				}
			}
			
			// Refreshes the tree label after the map changes, so the label reflects the new type.
			lastSelectedVariableItem.setText(var.getDisplayString());
			
			refreshDataSourceCompositePatterns();
		} catch (Throwable t) {
			new ExceptionScreen(t);
		}
	}
	
	
}
