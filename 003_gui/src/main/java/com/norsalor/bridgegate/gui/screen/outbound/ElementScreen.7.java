package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.VariableCollection;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.AdvancedPropertiesDialog;
import com.norsalor.bridgegate.gui.screen.template.DataDepotScreen;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.ArrayList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class ElementScreen extends OutboundFieldScreenBase {
	
	Label lblVariableCollectionActions;
	Label lblVariableCollectionIndex;
	Text txtAddToWorkflow;
	Button btnReportTruncation;
	Button btnAddToWorkflowApplyPropsFirst;
	Button btnQuoteData;
	Button btnTrimData;
	Button btnURLEncodeData;
	Button btnRequired;
	Button btnUseRoundingForFloats;
	Button btnEscapeXML;
	Button btnAddToWorkflow;
	Button btnAdvancedProperties;
	Button btnCDataElem;
	Button btnIgnoreGlobalSub;
	Button btnSuppress;
	Button btnSuppressEmptyRecords;
	
	
	Combo cmbVariableCollectionAction;
	Combo cmbVariableCollectionIndex;
	Combo cmbSourceType;
	
	Composite fieldTypeComposite;
	Composite variableCollectionComposite;
	

	private void createCheckBoxesComposite(Label nextTop)
	{
		btnCDataElem = new Button(fieldTypeComposite, SWT.CHECK  ); 
		btnCDataElem.setText(LocalizedText.getLocalizedString("BTN_CDATA_ELEM"));
		btnCDataElem.setSelection(field.isCDATAElement());
		btnCDataElem.addListener(SWT.Selection, new Listener(){	public void handleEvent(Event event) {field.setIsCDATAElement(btnCDataElem.getSelection());}	});

		// CDATA should only be used for child-less Element fields
		if(selectedTreeItem.getParentItem() == null || selectedTreeItem.getItemCount() > 0)
		{
			btnCDataElem.setEnabled(false);
			btnCDataElem.setSelection(false);
			field.setIsCDATAElement(btnCDataElem.getSelection());
		}
		
		btnEscapeXML = new Button(fieldTypeComposite, SWT.CHECK  ); 
		btnEscapeXML.setText(LocalizedText.getLocalizedString("BTN_ESCAPE_XML"));
		// The checkbox shows the inverse of the field's dontEscapeXML flag. Its listener writes
		// the inverse back.
		btnEscapeXML.setSelection(!field.getDontEscapeXML());
		btnEscapeXML.addListener(SWT.Selection, new Listener(){	public void handleEvent(Event event) {field.setDontEscapeXML(!btnEscapeXML.getSelection());}	});

		btnTrimData = new Button(fieldTypeComposite, SWT.CHECK | SWT.CENTER ); 
		btnTrimData.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA"));
		// CONSTANT fields show trim as off and disabled. Only the checkbox is changed;
		// field.isTrimData() keeps whatever it held.
		btnTrimData.setSelection(field.isTrimData() && !"CONSTANT".equals(field.getFieldType()));
		btnTrimData.setEnabled(!"CONSTANT".equals(field.getFieldType()));
		btnTrimData.addListener(SWT.Selection, new Listener(){	public void handleEvent(Event event) {field.setTrimData(btnTrimData.getSelection());}	});
			    
		btnQuoteData = new Button(fieldTypeComposite, SWT.CHECK | SWT.NULL); 
		btnQuoteData.setText(LocalizedText.getLocalizedString("BTN_QUOTE_DATA"));
		btnQuoteData.setSelection(field.isQuoteData());
		btnQuoteData.addListener(SWT.Selection, new Listener(){	public void handleEvent(Event event) {field.setQuoteData(btnQuoteData.getSelection());}	});
			    	
		btnURLEncodeData = new Button(fieldTypeComposite, SWT.CHECK | SWT.CENTER ); 
		btnURLEncodeData.setText(LocalizedText.getLocalizedString("BTN_URLENCODE_DATA"));
		btnURLEncodeData.setSelection(field.isURLEncodeData());
		btnURLEncodeData.addListener(SWT.Selection, new Listener(){	public void handleEvent(Event event) {field.setURLEncodeData(btnURLEncodeData.getSelection());}	});
			    	
		btnSuppress = new Button(fieldTypeComposite, SWT.CHECK  ); 
		btnSuppress.setText(LocalizedText.getLocalizedString("BTN_SUPPRESS_TRAILING_FLD_DELIM"));
		btnSuppress.setSelection(field.getSuppressDelimiter());
		btnSuppress.addListener(SWT.Selection, new Listener(){	public void handleEvent(Event event) {field.setSuppressDelimiter(btnSuppress.getSelection());}	});
		// Always disabled here, so the stored suppress-delimiter value is shown but cannot be
		// changed on this screen.
		btnSuppress.setEnabled(false);
			    	
		btnReportTruncation = new Button(fieldTypeComposite, SWT.CHECK ); 
		btnReportTruncation.setText(LocalizedText.getLocalizedString("BTN_REPORT_TRUNCATION_ERRORS"));
		btnReportTruncation.setSelection(field.reportTruncationError());
		btnReportTruncation.addListener(SWT.Selection, new Listener(){	public void handleEvent(Event event) {field.setReportTruncationError(btnReportTruncation.getSelection());}	});
			    				    		    	
		btnIgnoreGlobalSub = new Button(fieldTypeComposite, SWT.CHECK ); 
		btnIgnoreGlobalSub.setText(LocalizedText.getLocalizedString("IGNORE_GLOBAL_SUB"));
		btnIgnoreGlobalSub.addListener(SWT.Selection, new Listener(){	public void handleEvent(Event event) {field.setIgnoreGlobalSub(btnIgnoreGlobalSub.getSelection());}	});
		btnIgnoreGlobalSub.setSelection(field.ignoreGlobalSub());
		
		btnUseRoundingForFloats = new Button(fieldTypeComposite, SWT.CHECK  ); 
		btnUseRoundingForFloats.setText(LocalizedText.getLocalizedString("BTN_ALLOW_ROUNDING_FOR_FLOAT"));
		btnUseRoundingForFloats.setSelection(field.getRound());
		// Rounding can be changed only for FLOAT fields. For other types the stored value is still
		// shown, just disabled.
		btnUseRoundingForFloats.setEnabled("FLOAT".equals(field.getFieldType()));
		btnUseRoundingForFloats.addListener(SWT.Selection, new Listener(){	public void handleEvent(Event event) {field.setRound(btnUseRoundingForFloats.getSelection());}	});
			    		    	
		btnRequired = new Button(fieldTypeComposite, SWT.CHECK );
		btnRequired.setText(LocalizedText.getLocalizedString("BTN_FLD_REQ"));
		btnRequired.setSelection(field.isRequired());
		btnRequired.addListener(SWT.Selection, new Listener(){	public void handleEvent(Event event) {field.setRequired(btnRequired.getSelection());}	});
			    		    			    	
	    dds = DataDepotScreen.getInstance(fieldTypeComposite, 0, field);

		btnAddToWorkflow = new Button(fieldTypeComposite, SWT.CHECK );
		btnAddToWorkflow.setText(LocalizedText.getLocalizedString("BTN_ADD_TO_WF_SESSION"));
		btnAddToWorkflow.addListener(SWT.Selection, new Listener(){	
				public void handleEvent(Event event) 
				{
					if(btnAddToWorkflow.getSelection())
					{
						btnAddToWorkflowApplyPropsFirst.setEnabled(true);						
						// Ticking the box always resets apply-properties-first to off, both on
						// screen and in the field.
						btnAddToWorkflowApplyPropsFirst.setSelection(false);
						field.setFormatWFSessionData(false);

						txtAddToWorkflow.setEnabled(true);						
						// When the field has no map name, the session data name is the localized
						// UNNAMED text plus the current time in milliseconds. For example, a clock
						// of 1700000000000 gives UNNAMED1700000000000. Each time the box is
						// ticked, any earlier name is overwritten.
						txtAddToWorkflow.setText((field.getMapName() != null) ?  field.getMapName() : LocalizedText.getLocalizedString("UNNAMED") + System.currentTimeMillis());
						field.setWfSessionDataName(txtAddToWorkflow.getText());
					} else {
						btnAddToWorkflowApplyPropsFirst.setEnabled(false);
						txtAddToWorkflow.setEnabled(false);
						// Unticking stores a null name. The restore step below treats null as not
						// added, so it reopens with the box clear.
						field.setWfSessionDataName(null);
					}
				}
		});

		txtAddToWorkflow = new Text(fieldTypeComposite, SWT.BORDER );
		txtAddToWorkflow.setEnabled(false);
		// The name typed here reaches the field only when focus leaves the text box, not on each
		// keystroke.
		txtAddToWorkflow.addFocusListener(new FocusAdapter(){	public void focusLost(FocusEvent event) {field.setWfSessionDataName(txtAddToWorkflow.getText());}});
		
		btnAddToWorkflowApplyPropsFirst = new Button(fieldTypeComposite, SWT.CHECK );
		btnAddToWorkflowApplyPropsFirst.setText(LocalizedText.getLocalizedString("BTN_APPLY_FIELD_PROPERTIES"));
		btnAddToWorkflowApplyPropsFirst.setSelection(field.isFormatWFSessionData());
		btnAddToWorkflowApplyPropsFirst.setEnabled(false);
		btnAddToWorkflowApplyPropsFirst.addListener(SWT.Selection, new Listener(){	public void handleEvent(Event event) {field.setFormatWFSessionData(btnAddToWorkflowApplyPropsFirst.getSelection());}	});
			    		    	
		//restore the workflow session data name
		if(field.getWfSessionDataName() != null)
		{
			btnAddToWorkflow.setSelection(true);
			txtAddToWorkflow.setEnabled(true);
			txtAddToWorkflow.setText(field.getWfSessionDataName());
			btnAddToWorkflowApplyPropsFirst.setEnabled(true);
		}
			
		btnAdvancedProperties = new Button(fieldTypeComposite , SWT.PUSH );
		btnAdvancedProperties.setText(Utils.setAdvancedPropertiesButtonText(field.getTemplateAttribs()));
		btnAdvancedProperties.addListener(SWT.Selection, new Listener(){
				public void handleEvent(Event e){
					// The inbound type is refreshed on the button just before the dialog opens, so
					// the dialog sees the field's current value.
					btnAdvancedProperties.setData("INBOUND_TYPE", getInboundType(field));
					new AdvancedPropertiesDialog( 0, field, btnAdvancedProperties);
				}
		});

		btnSuppressEmptyRecords = new Button(fieldTypeComposite, SWT.CHECK ); 
		btnSuppressEmptyRecords.setText(LocalizedText.getLocalizedString("BTN_SUPPRESS_EMPTY_RECORDS"));
		btnSuppressEmptyRecords.setSelection(field.suppressEmptyElements());
		btnSuppressEmptyRecords.addListener(SWT.Selection, new Listener(){	public void handleEvent(Event event) {field.setSuppressEmptyElements(btnSuppressEmptyRecords.getSelection());}	});
			    		    	

		// The checkboxes form two columns, at x=10 and x=300. Each one hangs 2 px below the one
		// above it in its own column, so the two columns stack independently.
		FormData data = new FormData();
		data.top = new FormAttachment(nextTop, 12);
		data.left = new FormAttachment(0, 10);
		btnCDataElem.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(nextTop, 12);
		data.left = new FormAttachment(0, 300);
		btnEscapeXML.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnCDataElem, 2);
		data.left = new FormAttachment(0, 10);
		btnTrimData.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnEscapeXML, 2);
		data.left = new FormAttachment(0, 300);
		btnQuoteData.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnTrimData, 2);
		data.left = new FormAttachment(0, 10);
		btnURLEncodeData.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnQuoteData, 2);
		data.left = new FormAttachment(0, 300);
		btnSuppress.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnURLEncodeData, 2);
		data.left = new FormAttachment(0, 10);
		btnReportTruncation.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnSuppress , 2);
		data.left = new FormAttachment(0, 300);
		btnIgnoreGlobalSub.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnReportTruncation, 2);
		data.left = new FormAttachment(0, 10);
		btnUseRoundingForFloats.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnUseRoundingForFloats, 2);
		data.left = new FormAttachment(0, 10);
		btnSuppressEmptyRecords.setLayoutData(data);
	
		data = new FormData();
		data.top = new FormAttachment(btnIgnoreGlobalSub, 2);
		data.left = new FormAttachment(0, 300);
		btnRequired.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnSuppressEmptyRecords, 2);
		data.left = new FormAttachment(0, 10);
		btnAddToWorkflow.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnAddToWorkflow, 2);
		data.left = new FormAttachment(0, 35);
		data.width = 300;
		txtAddToWorkflow.setLayoutData(data);
		
		data = new FormData();
		// The offset is 4 rather than 2 so the checkbox lines up with the bordered text box beside
		// it.
		data.top = new FormAttachment(btnAddToWorkflow, 4);
		data.left = new FormAttachment(txtAddToWorkflow, 10);
		btnAddToWorkflowApplyPropsFirst.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(txtAddToWorkflow, 4);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		dds.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(dds, 12);
		data.left = new FormAttachment(0, 30);
		data.right = new FormAttachment(100, -30);
		btnAdvancedProperties.setLayoutData(data);
		
		// This is applied after all children exist, so the new widgets are included.
		Utils.changeStyles(fieldTypeComposite);
	}

	private void showVarCollectionActionWidgets()
	{
		// The widgets are built only when absent, so calling this again while they are shown does
		// nothing. removeVarCollectionActionWidgets nulls the label so they can be rebuilt.
		if(lblVariableCollectionActions == null)
		{
			lblVariableCollectionActions = new Label (variableCollectionComposite, SWT.NONE);
			lblVariableCollectionActions.setText(LocalizedText.getLocalizedString("LBL_ACTIONS"));
			
			cmbVariableCollectionAction = new Combo(variableCollectionComposite, SWT.BORDER | SWT.READ_ONLY);
			cmbVariableCollectionAction.setItems(VariableCollection.getLocalizedVariableCollectionActions());
			cmbVariableCollectionAction.select(0);
			cmbVariableCollectionAction.addListener(SWT.Selection, new Listener(){
					public void handleEvent(Event event) 
					{
						String action = cmbVariableCollectionAction.getText();
						action = VariableCollection.getVariableCollectionActionFromLocalizedType(action);
						field.setVariableCollectionAction(action);
						
						//setup the index. index is same as the action type except for the INDEX value
						if("INDEX".equals(action))
							field.setVariableCollectionIndex(null);
						else
							field.setVariableCollectionIndex(action);

						if("INDEX" .equals(action))
							showVarCollectionIndexWidgets();
						else
							removeVarCollectionIndexWidgets();
					}
			});

			FormData data = new FormData();
			data.top = new FormAttachment(0, 2);
			data.left = new FormAttachment(0, 0);
			lblVariableCollectionActions.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(0, 2);
			data.left = new FormAttachment(0, 135);
			data.right = new FormAttachment(100, 0);
			cmbVariableCollectionAction.setLayoutData(data);
			
			// The composite's height follows what it holds: 25 px for the actions row, 45 px with
			// the index row added (see showVarCollectionIndexWidgets), and 1 px when empty. The
			// parent is laid out again so the widgets below move.
			data = (FormData)variableCollectionComposite.getLayoutData();	data.height = 25;
			variableCollectionComposite.layout(true);	fieldTypeComposite.layout(true);
			Utils.changeStyles(fieldTypeComposite);
			
	    	String action = field.getVariableCollectionAction();
	    	action = VariableCollection.getLocalizedTypeFromVariableCollectionAction(action);
	    	// If the stored action has no localized form, the combo shows the localized SELECT
	    	// text instead of item 0.
	    	cmbVariableCollectionAction.setText((action != null)?action:LocalizedText.getLocalizedString("SELECT"));
	    	// The INDEX test must use the stored value. The combo text is localized and would not
	    	// equal INDEX in other languages.
	    	action = field.getVariableCollectionAction();		//Needs to be the untranslated INDEX value
	    	if("INDEX".equals(action))
	    		showVarCollectionIndexWidgets();
	    	else
	    		removeVarCollectionIndexWidgets();
		}
	}

	private void showVarCollectionIndexWidgets()
	{
		if(lblVariableCollectionIndex == null)
		{
			lblVariableCollectionIndex = new Label (variableCollectionComposite, SWT.NONE);
			lblVariableCollectionIndex.setText(LocalizedText.getLocalizedString("LBL_INDEX"));

			// Unlike the action combo, this one is editable, so free text is allowed. That is why
			// the value is also saved on focus loss, not only on selection.
			cmbVariableCollectionIndex = new Combo(variableCollectionComposite, SWT.BORDER);
			cmbVariableCollectionIndex.setItems(VariableCollection.getLocalizedVariableCollectionIndexes());
			cmbVariableCollectionIndex.select(0);
			cmbVariableCollectionIndex.addListener(SWT.Selection, new Listener(){
					public void handleEvent(Event event) 
					{
						String index = cmbVariableCollectionIndex.getText();
						index = VariableCollection.getVariableCollectionIndexFromLocalizedType(index);
						field.setVariableCollectionIndex(index);
					}
			});

			cmbVariableCollectionIndex.addFocusListener(new FocusAdapter(){
					public void focusLost(FocusEvent event) 
					{
						String index = cmbVariableCollectionIndex.getText();
						index = VariableCollection.getVariableCollectionIndexFromLocalizedType(index);
						field.setVariableCollectionIndex(index);
					}
			});
			
			FormData data = new FormData();
			data.top = new FormAttachment(lblVariableCollectionActions, 8);
			data.left = new FormAttachment(0, 0);
			lblVariableCollectionIndex.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(lblVariableCollectionActions, 8);
			data.left = new FormAttachment(0, 135);
			data.right = new FormAttachment(100, 0);
			cmbVariableCollectionIndex.setLayoutData(data);
			
			data = (FormData)variableCollectionComposite.getLayoutData();	data.height = 45;
			variableCollectionComposite.layout(true);	fieldTypeComposite.layout(true);
			Utils.changeStyles(fieldTypeComposite);
			
			String index = field.getVariableCollectionIndex();
			index = VariableCollection.getLocalizedTypeFromVariableCollectionIndex(index);
	    	// Nothing is set when the stored index has no localized form, so the combo keeps item
	    	// 0 from select(0) above.
	    	if(index != null)
				cmbVariableCollectionIndex.setText((index != null)?index:LocalizedText.getLocalizedString("FIRST"));
		
		}
	}

	private void removeVarCollectionIndexWidgets() 
	{
		if(lblVariableCollectionIndex != null)
		{
			// Both widgets are disposed and nulled together, because the show method checks only
			// the label to decide whether to rebuild.
			lblVariableCollectionIndex.dispose();
			cmbVariableCollectionIndex.dispose();

			lblVariableCollectionIndex = null;
			cmbVariableCollectionIndex = null;
			
			FormData data = (FormData)variableCollectionComposite.getLayoutData();	
			data.height = 25;
			variableCollectionComposite.layout(true);
			fieldTypeComposite.layout(true);
			Utils.changeStyles(fieldTypeComposite);
			
			// For CONSTANT fields, removing the index row also clears the stored index.
			if(field != null && "CONSTANT".equals(field.getFieldType()))
				field.setVariableCollectionIndex(null);
		}
	}

	private void removeVarCollectionActionWidgets() 
	{
		if(lblVariableCollectionActions != null)
		{
			lblVariableCollectionActions.dispose();
			cmbVariableCollectionAction.dispose();

			lblVariableCollectionActions = null;
			cmbVariableCollectionAction = null;
			
			FormData data = (FormData)variableCollectionComposite.getLayoutData();	
			// A height of 1 instead of 0 keeps the empty composite in the layout chain for the
			// widgets attached below it.
			data.height = 1;
			variableCollectionComposite.layout(true);
			fieldTypeComposite.layout(true);
			Utils.changeStyles(fieldTypeComposite);

			if(field != null && "CONSTANT".equals(field.getFieldType()))
				field.setVariableCollectionIndex(null);
		}
	}

	protected void setCmbRecordTypeItems()
	{
		try 
		{
			String type = "BODY";
			if(OutboundController.isHeader()){
				type = "HEADER";
			}
			// Trailer is tested after header, so if both report true the type ends up as TRAILER.
			// If neither does, the type stays BODY.
			if(OutboundController.isTrailer()){
				type = "TRAILER";
			}
			// Clear the list before refilling it for the selected source type
			cmbRecordType.removeAll();
			if(cmbSourceType.getText().equals(LocalizedText.getLocalizedString("INBOUND_DATA")))
			{
				// inboundDataOnly is a static flag read while DataProvider builds the list. It is
				// set only around this one call, and is left true if getRecordTypeComboValues
				// throws before the reset.
				OutboundController.inboundDataOnly = true;
				cmbRecordType.setItems(DataProvider.getRecordTypeComboValues(type));
				OutboundController.inboundDataOnly = false;
			} else if(cmbSourceType.getText().equals(LocalizedText.getLocalizedString("SYSTEM_ITEM")))
			{
				ArrayList recList = DataProvider.getLocalizedSystemItemList();
				// An empty list gets a single EMPTY_COMBO entry and no SELECT prompt. A non-empty
				// list gets SELECT put in front, so the real items start at index 1.
				if(recList.isEmpty()) {
					recList.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
				}
				else if(recList.size() >= 1) {
					recList.add(0, LocalizedText.getLocalizedString("SELECT"));	
				}
        		String [] strList = (String []) recList.toArray(new String[0]);	
				cmbRecordType.setItems(strList);				
			} else if(cmbSourceType.getText().equals(LocalizedText.getLocalizedString("OUTBOUND_ITEM")))
			{
				ArrayList recList = DataProvider.getLocalizedOutboundItemList();
				if(recList.isEmpty()){
					recList.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
				}
				else if(recList.size() >= 1) {
					recList.add(0, LocalizedText.getLocalizedString("SELECT"));	
				}
				
        		String [] strList = (String []) recList.toArray(new String[0]);	
        		cmbRecordType.setItems(strList);		
        		
			}
			// Every branch above leaves at least one item, so item 0 exists for those three source
			// types. If the source type matches none of them, the list stays empty after
			// removeAll, getItem(0) throws, and the catch below shows it in an ExceptionScreen.
			cmbRecordType.setText(cmbRecordType.getItem(0));
		}
		catch (Throwable t ) 
		{
			new ExceptionScreen(t);
		}
	}

}
