package com.norsalor.bridgegate.gui.screen.workflow;

import com.norsalor.bridgegate.Variable;
import com.norsalor.bridgegate.fieldtypes.FieldType;
import com.norsalor.bridgegate.gui.comp.DatePatternBuilderDialog;
import com.norsalor.bridgegate.gui.comp.TimeZoneBuilderDialog;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import java.util.HashMap;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

public class VariableScreen extends WorkflowScreenBase {
	
		TreeItem lastSelectedVariableItem;
		
		Label lblPattern;
		Label lblTimeZone;
		Label lblFieldType;
		Label lblIncrementBy;
		Label lblResetValue;
		
		public Text txtPattern;
		public Text txtTimeZone;
		public Text txtIncrementBy;
		public Text txtResetValue;

		public Button btnPattern;
		public Button btnTimeZone;
		public Button btnResetBeforeUse;
		
		public Combo cmbFieldType;
		
		/**
		 * These flags describe the preceding action and only narrow the field type lists. They are
		 * read when a concatenate, add or subtract panel is built, so they must be set before
		 * that.
		 */
		boolean precedingActionUsesDate = false;
		boolean precedingActionUsesConcat = false;

		/**
		 * View form holding the composite for the selected variable action.
		 */
		ViewForm variableActionViewForm;
		
		/**
		 * View form holding the composite for the selected field type.
		 */
		ViewForm fieldTypeViewForm;
		
		private void createConvertToFieldTypeDateComposite() {
			
    		//clean up previous composite if exists
    		Composite oldComposite = (Composite)fieldTypeViewForm.getContent();
    		// Each field type panel replaces the previous content of the view form. The old
    		// composite is disposed first so its widgets and listeners do not outlive the switch.
    		// The isDisposed check covers content already disposed with its parent.
    		if (oldComposite != null && !oldComposite.isDisposed())
    			oldComposite.dispose();

			// The text and button fields are reassigned here on every rebuild, so they always
			// refer to the widgets of the current panel.
			Composite fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NULL);
			fieldTypeComposite.setLayout(new FormLayout());

			lblPattern = new Label(fieldTypeComposite, SWT.NONE);
			lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));

			txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
			// Pattern and time zone are saved on focus loss, not on every keystroke. A value typed
			// but never left is not stored.
			txtPattern.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent event) {
					savePatternSelection();
				}
			});

			btnPattern = new Button(fieldTypeComposite, SWT.PUSH);
			btnPattern.setText("...");
			btnPattern.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event event) {
					// Both builder dialogs need the selected variable's field map, so they do
					// nothing when no variable is selected. The dialog gets the text box to write
					// its result into.
					if (lastSelectedVariableItem != null) {
						Variable variable = (Variable) lastSelectedVariableItem.getData();
				        @SuppressWarnings("unchecked")
						HashMap<Object, Object> fieldMap = variable.getFieldMap();
					    new DatePatternBuilderDialog(txtPattern, 5, fieldMap);
					}
				}
			});

			lblTimeZone = new Label(fieldTypeComposite, SWT.NONE);
			lblTimeZone.setText(LocalizedText.getLocalizedString("LBL_TIMEZONE"));

			txtTimeZone = new Text(fieldTypeComposite, SWT.BORDER);
			txtTimeZone.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent event) {
					saveTimeZoneSelection();
				}
			});

			btnTimeZone = new Button(fieldTypeComposite, SWT.PUSH);
			btnTimeZone.setText("...");
			btnTimeZone.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event event) {
					if (lastSelectedVariableItem != null) {
						Variable variable = (Variable) lastSelectedVariableItem.getData();
				        @SuppressWarnings("unchecked")
						HashMap<Object, Object> fieldMap = variable.getFieldMap();
				        new TimeZoneBuilderDialog(txtTimeZone, 5, fieldMap);
					}
				}
			});

			FormData data = new FormData();
			data = new FormData();
			data.top = new FormAttachment(1, 0);
			data.left = new FormAttachment(1, 10);
			lblPattern.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(1, 0);
			// Text boxes start 145 pixels from the left so they line up with the other panels.
			// They stop 40 pixels from the right to leave room for the "..." button, which then
			// fills from the text box to 10 pixels from the edge.
			data.left = new FormAttachment(0, 145);
			data.right = new FormAttachment(100, -40);
			txtPattern.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(1, 0);
			data.left = new FormAttachment(txtPattern, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnPattern.setLayoutData(data);

			data = new FormData();
			// The time zone row is placed 8 pixels below the pattern label, following the same row
			// spacing as the other panels.
			data.top = new FormAttachment(lblPattern, 8);
			data.left = new FormAttachment(0, 10);
			lblTimeZone.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(lblPattern, 8);
			data.left = new FormAttachment(0, 145);
			data.right = new FormAttachment(100, -40);
			txtTimeZone.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(lblPattern, 8);
			data.left = new FormAttachment(txtTimeZone, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnTimeZone.setLayoutData(data);

			// Content is set before styles are applied and before the saved values are loaded.
			// Applying styles last would reset nothing that was loaded, and loading last fills
			// widgets that are already in place.
			fieldTypeViewForm.setContent(fieldTypeComposite);
			Utils.changeStyles(fieldTypeComposite);
			
	        // Loading happens after all widgets exist because the load methods write into
	        // txtPattern and txtTimeZone.
	        loadPatternSelection();
	        loadTimeZoneSelection();
		}
		
		private void createVariableActionCountComposite() {
			
    		//clean up previous composite if exists
    		Composite oldComposite = (Composite)variableActionViewForm.getContent();
    		if (oldComposite != null && !oldComposite.isDisposed())
    			oldComposite.dispose();

			Composite variableActionComposite = new Composite(variableActionViewForm, SWT.NULL);
			variableActionComposite.setLayout(new FormLayout());

			//create incremnt_by label
			lblIncrementBy = new Label(variableActionComposite, SWT.NONE);
			lblIncrementBy.setText(LocalizedText.getLocalizedString("LBL_INC_BY"));
			
			//create increment_by textbox
			txtIncrementBy = new Text(variableActionComposite, SWT.BORDER);
			txtIncrementBy.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent event) {
					saveIncrementBy();
				}
			});

			//create reset before use
			btnResetBeforeUse = new Button(variableActionComposite,SWT.CHECK);
			btnResetBeforeUse.setText(LocalizedText.getLocalizedString("BTN_RESET_BEFORE_USE"));

			//create reset value label and textbox
			lblResetValue = new Label(variableActionComposite, SWT.NONE);
			lblResetValue.setText(LocalizedText.getLocalizedString("LBL_RESET_VAL"));
			// The reset value controls start hidden and only appear while reset-before-use is
			// checked. loadResetValue below restores their visibility for the selected variable.
			lblResetValue.setVisible(false);
			txtResetValue = new Text(variableActionComposite, SWT.BORDER);
			txtResetValue.setVisible(false);
			txtResetValue.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent event) {
					saveResetValue();
				}
			});

			btnResetBeforeUse.addListener(SWT.Selection, new Listener() {
                @Override
                public void handleEvent(Event event) {
                    // Showing the controls writes nothing; the value is saved only when the text
                    // box loses focus.
                    if (btnResetBeforeUse.getSelection()) {
                        lblResetValue.setVisible(true);
                        txtResetValue.setVisible(true);
                    }
                    else {
                        lblResetValue.setVisible(false);
                        txtResetValue.setVisible(false);
        				// Unchecking reset-before-use removes RESET_VALUE from the variable's
        				// field map and clears the box. Checking it again starts from an empty
        				// reset value rather than the old one.
        				Variable variable = (Variable) lastSelectedVariableItem.getData();
                        variable.getFieldMap().remove("RESET_VALUE");
                        txtResetValue.setText("");
                    }
                }
            });

			//locate components on the form
			FormData data = new FormData();
			data.top = new FormAttachment(0, 0);
			data.left = new FormAttachment(0, 10);
			lblIncrementBy.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(0, 0);
			data.left = new FormAttachment(0, 145);
			data.right = new FormAttachment(100, -10);
			txtIncrementBy.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(lblIncrementBy, 8);
			data.left = new FormAttachment(0, 145);
			data.right = new FormAttachment(100, -10);
			btnResetBeforeUse.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(btnResetBeforeUse, 0);
			data.left = new FormAttachment(0, 10);
			lblResetValue.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(btnResetBeforeUse, 0);
			data.left = new FormAttachment(0, 145);
			data.right = new FormAttachment(100, -10);
			txtResetValue.setLayoutData(data);

			//set content
			variableActionViewForm.setContent(variableActionComposite);
			Utils.changeStyles(variableActionComposite);

			// Both loads run after the composite is set so the text boxes and the reset checkbox
			// exist when their values are filled in.
			loadIncrementBy();
			loadResetValue();
		}
		
		/**
		 * Set action panel: shows a field type choice with its own nested view form for
		 * type-specific settings. It is the only action panel that also loads a default value.
		 */
		private void createVariableActionSetComposite() {

    		//clean up previous composite if exists
    		Composite oldComposite = (Composite)variableActionViewForm.getContent();
    		if (oldComposite != null && !oldComposite.isDisposed())
    			oldComposite.dispose();

			Composite variableActionComposite = new Composite(variableActionViewForm, SWT.NULL);
			variableActionComposite.setLayout(new FormLayout());

			
			//create fldtype label
			lblFieldType = new Label(variableActionComposite, SWT.NONE);
			lblFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));
			
			//create fldtype combo
			cmbFieldType = new Combo(variableActionComposite, SWT.BORDER | SWT.READ_ONLY);
			cmbFieldType.setItems(FieldType.getLocalizedFieldTypes());
			cmbFieldType.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event event) {
					saveFieldTypeSelection();
				}
			});
			
			//create fieldTypeViewForm
			fieldTypeViewForm = new ViewForm(variableActionComposite, SWT.NULL);

			//locate components on the form
			FormData data = new FormData();
			data.top = new FormAttachment(0, 0);
			data.left = new FormAttachment(0, 10);
			lblFieldType.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(0, 0);
			data.left = new FormAttachment(0, 145);
			data.right = new FormAttachment(100, -10);
			cmbFieldType.setLayoutData(data);

			// The field type view form takes all remaining space below the combo row.
			data = new FormData();
			data.top = new FormAttachment(lblFieldType, 8);
			data.left = new FormAttachment(0, 0);
			data.right = new FormAttachment(100, 0);
			data.bottom = new FormAttachment(100, 0);
			fieldTypeViewForm.setLayoutData(data);

			//set content
			variableActionViewForm.setContent(variableActionComposite);
			Utils.changeStyles(variableActionComposite);

			//load the selected field type
    		Variable variable = (Variable) lastSelectedVariableItem.getData();
            @SuppressWarnings("unchecked")
			HashMap<Object, Object> fieldMap = variable.getFieldMap();
    		// A variable with no stored field type gets the first entry still left in the combo,
    		// and that choice is written back to the field map at once. Leaving a variable on this
    		// screen therefore always gives it a field type, even if the user never touches the
    		// combo.
    		String fieldType = (String)fieldMap.get("FIELDTYPE");
    		if (fieldType == null) {
    			cmbFieldType.select(0);
    			fieldType = cmbFieldType.getText();
    			fieldMap.put("FIELDTYPE", FieldType.getFieldTypeFromLocalizedType(fieldType));
    		}
    		// The field map holds the internal field type name, while the combo shows the
    		// localized name, so the value is translated in both directions. If the stored type
    		// was removed from this combo's list, setText on a read-only combo does not match any
    		// item and the shown selection stays as it was.
    		cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));
    		// Saving right after loading keeps the field map and the field type panel below in
    		// step with the combo. This holds both for a freshly defaulted type and for one read
    		// back from the map.
    		saveFieldTypeSelection();
    		// The default value is loaded after the field type is saved, so the field type panel
    		// it may depend on already exists.
    		loadDefaultValue();
		}
		
		/**
		 * Concatenate action panel: offers every field type except bit flag. Date is also dropped
		 * as described below.
		 */
		private void createVariableActionConcatenateComposite() 
		{
    		//clean up previous composite if exists
    		Composite oldComposite = (Composite)variableActionViewForm.getContent();
    		if (oldComposite != null && !oldComposite.isDisposed())
    			oldComposite.dispose();

			Composite variableActionComposite = new Composite(variableActionViewForm, SWT.NULL);
			variableActionComposite.setLayout(new FormLayout());

			
			//create fldtype label
			lblFieldType = new Label(variableActionComposite, SWT.NONE);
			lblFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));
			
			//create fldtype combo
			cmbFieldType = new Combo(variableActionComposite, SWT.BORDER | SWT.READ_ONLY);
			cmbFieldType.setItems(FieldType.getLocalizedFieldTypes());
			cmbFieldType.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event event) {
					saveFieldTypeSelection();
				}
			});
			
			//remove bit flag as a field type
			try
			{
				// SWT Combo.remove(String) throws IllegalArgumentException when the text is not in
				// the list. The catch below absorbs that, but any remove after the one that threw
				// is skipped.
				cmbFieldType.remove(LocalizedText.getLocalizedString("BIT_FLAG"));
				//if the preceding action uses a date but not a concatenation,
				//remove date as a field type
				if ((precedingActionUsesDate) && (!precedingActionUsesConcat))
				{
					cmbFieldType.remove(LocalizedText.getLocalizedString("DATE"));
				}
			} 
			catch (Exception e)
			{
				// ignored: the item may not be in the list
			}
			
			//create fieldTypeViewForm
			fieldTypeViewForm = new ViewForm(variableActionComposite, SWT.NULL);

			//locate components on the form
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

			//set content
			variableActionViewForm.setContent(variableActionComposite);
			Utils.changeStyles(variableActionComposite);

			//load the selected field type
    		Variable variable = (Variable) lastSelectedVariableItem.getData();
            @SuppressWarnings("unchecked")
			HashMap<Object, Object> fieldMap = variable.getFieldMap();
    		String fieldType = (String)fieldMap.get("FIELDTYPE");
    		if (fieldType == null) {
    			cmbFieldType.select(0);
    			fieldType = cmbFieldType.getText();
    			fieldMap.put("FIELDTYPE", FieldType.getFieldTypeFromLocalizedType(fieldType));
    		}
    		cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));
    		saveFieldTypeSelection();
		}
		
		/**
		 * Add action panel: only numeric field types remain after removing alpha, date and bit
		 * flag.
		 */
		private void createVariableActionAddComposite() 
		{
    		//clean up previous composite if exists
    		Composite oldComposite = (Composite)variableActionViewForm.getContent();
    		if (oldComposite != null && !oldComposite.isDisposed())
    			oldComposite.dispose();

			Composite variableActionComposite = new Composite(variableActionViewForm, SWT.NULL);
			variableActionComposite.setLayout(new FormLayout());

			
			//create fldtype label
			lblFieldType = new Label(variableActionComposite, SWT.NONE);
			lblFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));
			
			//create fldtype combo
			cmbFieldType = new Combo(variableActionComposite, SWT.BORDER | SWT.READ_ONLY);
			cmbFieldType.setItems(FieldType.getLocalizedFieldTypes());
			cmbFieldType.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event event) {
					saveFieldTypeSelection();
				}
			});
			
			//remove alpha, date and bit flag as field types
			try
			{
				cmbFieldType.remove(LocalizedText.getLocalizedString("ALPHA"));
				cmbFieldType.remove(LocalizedText.getLocalizedString("DATE"));
				cmbFieldType.remove(LocalizedText.getLocalizedString("BIT_FLAG"));
				// Float is only offered when no preceding action works with a date.
				if (precedingActionUsesDate)
				{
					//remove float when the preceding action uses a date
					cmbFieldType.remove(LocalizedText.getLocalizedString("FLOAT"));
				}
				
			} 
			catch (Exception e)
			{
				// ignored: the item may not be in the list
			}
			
			//create fieldTypeViewForm
			fieldTypeViewForm = new ViewForm(variableActionComposite, SWT.NULL);

			//locate components on the form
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

			//set content
			variableActionViewForm.setContent(variableActionComposite);
			Utils.changeStyles(variableActionComposite);

			//load the selected field type
    		Variable variable = (Variable) lastSelectedVariableItem.getData();
            @SuppressWarnings("unchecked")
			HashMap<Object, Object> fieldMap = variable.getFieldMap();
    		String fieldType = (String)fieldMap.get("FIELDTYPE");
    		if (fieldType == null) {
    			cmbFieldType.select(0);
    			fieldType = cmbFieldType.getText();
    			fieldMap.put("FIELDTYPE", FieldType.getFieldTypeFromLocalizedType(fieldType));
    		}
    		cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));
    		saveFieldTypeSelection();
		}
		
		/**
		 * Subtract action panel: uses the same field type restrictions as the add panel.
		 */
		private void createVariableActionSubtractComposite() 
		{
    		//clean up previous composite if exists
    		Composite oldComposite = (Composite)variableActionViewForm.getContent();
    		if (oldComposite != null && !oldComposite.isDisposed())
    			oldComposite.dispose();

			Composite variableActionComposite = new Composite(variableActionViewForm, SWT.NULL);
			variableActionComposite.setLayout(new FormLayout());

			
			//create fldtype label
			lblFieldType = new Label(variableActionComposite, SWT.NONE);
			lblFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));
			
			//create fldtype combo
			cmbFieldType = new Combo(variableActionComposite, SWT.BORDER | SWT.READ_ONLY);
			cmbFieldType.setItems(FieldType.getLocalizedFieldTypes());
			cmbFieldType.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event event) {
					saveFieldTypeSelection();
				}
			});
			
			//remove alpha, date and bit flag as field types
			try
			{
				cmbFieldType.remove(LocalizedText.getLocalizedString("ALPHA"));
				cmbFieldType.remove(LocalizedText.getLocalizedString("DATE"));
				cmbFieldType.remove(LocalizedText.getLocalizedString("BIT_FLAG"));
				if (precedingActionUsesDate)
				{
					//remove float when the preceding action uses a date
					cmbFieldType.remove(LocalizedText.getLocalizedString("FLOAT"));
				}
				
			} 
			catch (Exception e)
			{
				// ignored: the item may not be in the list
			}
			
			//create fieldTypeViewForm
			fieldTypeViewForm = new ViewForm(variableActionComposite, SWT.NULL);

			//locate components on the form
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

			//set content
			variableActionViewForm.setContent(variableActionComposite);
			Utils.changeStyles(variableActionComposite);

			//load the selected field type
    		Variable variable = (Variable) lastSelectedVariableItem.getData();
            @SuppressWarnings("unchecked")
			HashMap<Object, Object> fieldMap = variable.getFieldMap();
    		String fieldType = (String)fieldMap.get("FIELDTYPE");
    		if (fieldType == null) {
    			cmbFieldType.select(0);
    			fieldType = cmbFieldType.getText();
    			fieldMap.put("FIELDTYPE", FieldType.getFieldTypeFromLocalizedType(fieldType));
    		}
    		cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));
    		saveFieldTypeSelection();
		}
		
}
