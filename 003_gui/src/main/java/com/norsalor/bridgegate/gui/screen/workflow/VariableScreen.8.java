package com.norsalor.bridgegate.gui.screen.workflow;

import com.norsalor.bridgegate.Variable;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.AdvancedPropertiesDialog;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard1;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import java.util.HashMap;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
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

public class VariableScreen extends WorkflowScreenBase{

    // Member Fields
    TreeItem lastSelectedVariableItem;

    // Widgets
    ViewForm fieldTypeViewForm;
    Label lblPattern;
    Label lblOnError;
    Label lblPrecision;
    Label lblBitPosition;
    Label lblBitValue;
    Label lblDefVal;
    public Text txtPattern;
    public Text txtPrecision;
    public Text txtDefVal;
    public Button btnTrimData;
    public Button btnAdvancedProperties;
    public Button btnIsSigned;
    public Button btnSessionWizard;
    public Combo cmbOnError;
    public Combo cmbBitPosition;
    public Combo cmbBitValue;


    /*
    *------------------------------------------------------------
    * Create Packed Field Type Composite
    *------------------------------------------------------------
    */
    private void createFieldTypePackedIntComposite()
	{
    	// Only one field-type panel lives in the view form at a time, so any previous panel is
    	// disposed before this one is built; without this, panels would pile up inside the same
    	// form.
    	Composite oldComposite = (Composite)this.fieldTypeViewForm.getContent();
    	if(oldComposite != null && !oldComposite.isDisposed())
        {
    		oldComposite.dispose();
    	}

    	// The new panel is a child of the view form but only becomes visible once it is handed to
    	// setContent near the end of this method.
    	Composite fieldTypeComposite = new Composite(this.fieldTypeViewForm, SWT.NONE);
    	fieldTypeComposite.setLayout(new FormLayout());

    	//label: source Record Name
    	this.lblSourceRecordName1 = new Label(fieldTypeComposite, SWT.NONE);
    	this.lblSourceRecordName1.setText(LocalizedText.getLocalizedString("LBL_SOURCE_RECORD_NAME"));

    	//combo: source Record Name
    	this.cmbSourceRecordName1 = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
    	this.cmbSourceRecordName1.setItems(DataProvider.getRecordTypeComboValues());
    	try
    	{
        	// The record-type list is shared with other screens, and the trading-partner entry is
        	// dropped from it here. If the localized entry is not in the list, the exception is
        	// swallowed and the list stays as loaded.
        	this.cmbSourceRecordName1.remove(LocalizedText.getLocalizedString("TRADING_PARTNER_KEYS"));
    	}
    	catch(Exception e)
    	{
    		//ignore
    	}
    	// Every change of record type is written back at once, so the stored value always follows
    	// the combo.
    	cmbSourceRecordName1.addListener(SWT.Selection, new Listener()
    	{
            public void handleEvent(Event event)
            {
            	saveRecordTypeSelection();
            }
        });

    	// Label: Workflow Item
    	this.lblWorkflowItem1 = new Label(fieldTypeComposite, SWT.NONE);
    	this.lblWorkflowItem1.setText(LocalizedText.getLocalizedString("LBL_WORKFLOW_ITEM"));

    	// Combo: Workflow Item
    	this.cmbWorkflowItem1 = new Combo(fieldTypeComposite, SWT.BORDER);
    	// The workflow item combo starts disabled and is not read-only, so typed text can reach
    	// the handler below as well as picked items.
    	this.cmbWorkflowItem1.setEnabled(false);
    	cmbWorkflowItem1.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e)
            {
				String wfItemName = cmbWorkflowItem1.getText();
				cmbSourceFieldName1.removeAll();
				// The empty and "select" placeholders both mean no workflow item. The field-name
				// combo is then reset to a single empty entry and disabled along with its label,
				// so no stale field name remains selectable.
				if(wfItemName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))
						|| wfItemName.equals(LocalizedText.getLocalizedString("SELECT")))
                {
					cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
					cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
					lblSourceFieldName1.setEnabled(false);
					cmbSourceFieldName1.setEnabled(false);
                }
                else
                {
                	// Only a real workflow item name gets this far.
                	onWorkflowItemSelection1(wfItemName);
                }
            }
        });

       /**
	    * Button: SessionVarWizard1
	    */
        this.btnSessionWizard = new Button(fieldTypeComposite, SWT.PUSH);
        // This small button sits to the right of the workflow item combo, which stops 40 pixels
        // short of the right edge to leave room for it. It stays disabled until something else
        // enables it.
        btnSessionWizard.setText("...");
        btnSessionWizard.setEnabled(false);
        btnSessionWizard.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event)
            {
            	// The wizard takes its inputs and target widgets as a string-keyed map rather than
            	// as typed parameters.
            	HashMap map = new HashMap();
            	map.put("SOURCE", "OUTBOUND");
            	// The variable held by the last selected tree item is the one being edited. With
            	// no variable attached, the wizard is not opened.
            	Variable var = (Variable)lastSelectedVariableItem.getData();
            	if(var == null)
            	{
            		return;
            	}
            	HashMap fieldMap = var.getFieldMap();
            	map.put("OBJECT", fieldMap);
            	// "1" is passed as the object parameter alongside the variable's own field map, so
            	// the wizard works on the same map this screen edits.
            	map.put("OBJECT_PARAM", "1");
            	map.put("CALL_WORKFLOW_FLAG", true);
            	// The wizard gets the live combos so it can write its result straight back into
            	// the field-name, workflow-item and outbound-condition widgets.
            	map.put("TXT_REMOTE", cmbSourceFieldName1);
            	map.put("TXT_REMOTE_PARENT", cmbWorkflowItem1);
            	map.put("TXT_OUTBOUND", cmbOutboundCondition1);
            	// VariableScreen.this is needed because plain "this" here would be the anonymous
            	// listener.
            	map.put("BASE_CLASS", VariableScreen.this);
            	new WFSessionVarWizard1(map);
            }
        });

    	//Label: Outbound Condition1
    	this.lblOutboundCondition1 = new Label(fieldTypeComposite, SWT.NONE);
    	this.lblOutboundCondition1.setEnabled(false);
    	this.lblOutboundCondition1.setText(LocalizedText.getLocalizedString("LBL_OUT_COND"));

    	//Combo: Outbound Condition1
    	this.cmbOutboundCondition1 = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
    	this.cmbOutboundCondition1.setEnabled(false);
    	this.cmbOutboundCondition1.addListener(SWT.Selection, new Listener()
         {
             public void handleEvent(Event e)
             {
              	 try
              	 {
	                 // A new outbound condition clears the outbound name and map name stored on
	                 // the variable before anything else. A placeholder selection therefore leaves
	                 // both keys removed.
	                 Variable var = (Variable)lastSelectedVariableItem.getData();
	                 HashMap fieldMap = var.getFieldMap();
					 fieldMap.remove("OUTBOUND_NAME");
					 fieldMap.remove("MAPNAME");
					 cmbSourceFieldName1.removeAll();
					 String outbound = cmbOutboundCondition1.getText();
					 // A placeholder leaves just one empty entry in the field-name combo and
					 // returns early, so setOutboundSelection1 is never called with a placeholder.
					 if(outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))
							 || outbound.equals(LocalizedText.getLocalizedString("SELECT")))
	                 {
	                	 cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
						 cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
						 return;
	                 }
					 setOutboundSelection1(outbound);
              	 }
              	 catch(Throwable t)
              	 {
              		 // Any failure while applying the selection is shown in an exception screen
              		 // instead of reaching SWT's event loop.
              		 new ExceptionScreen(t);
              	 }
             }
         });

    	// The same reset-and-apply steps are also attached through the focus listener, so changes
    	// to one copy must be made in the other too.
    	this.cmbOutboundCondition1.addFocusListener(
    			new FocusAdapter()
    			{
    				@SuppressWarnings("unchecked")
					public void focus(FocusEvent fe)
    				{
    					try
                      	 {
        	                 Variable var = (Variable)lastSelectedVariableItem.getData();
        	                 HashMap fieldMap = var.getFieldMap();
        					 fieldMap.remove("OUTBOUND_NAME");
        					 fieldMap.remove("MAPNAME");
        					 cmbSourceFieldName1.removeAll();
        					 String outbound = cmbOutboundCondition1.getText();
        					 if(outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))
        							 || outbound.equals(LocalizedText.getLocalizedString("SELECT")))
        	                 {
        	                	 cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
        						 cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
        						 return;
        	                 }
        					 setOutboundSelection1(outbound);
                      	 }
                      	 catch(Throwable t)
                      	 {
                      		 new ExceptionScreen(t);
                      	 }
                     }
    			}
    	);


    	// Label: Source Field Name
    	this.lblSourceFieldName1 = new Label(fieldTypeComposite, SWT.NONE);
    	this.lblSourceFieldName1.setText(LocalizedText.getLocalizedString("LBL_SOURCE_FIELD_NAME"));
    	this.lblSourceFieldName1.setEnabled(false);

    	// Combo: SourceFieldName1
    	this.cmbSourceFieldName1 = new Combo(fieldTypeComposite, SWT.BORDER);
    	this.cmbSourceFieldName1.setEnabled(false);
    	// Both selecting an item and leaving the combo store the field name, so text typed into
    	// this editable combo is saved as well.
    	this.cmbSourceFieldName1.addListener(SWT.Selection, new Listener(){
            public void handleEvent(Event event)
            {
            	setSourceFieldNameSelection1(cmbSourceFieldName1.getText());
            }
        });

    	this.cmbSourceFieldName1.addFocusListener(
    			new FocusAdapter()
    			{
    				public void focusLost(FocusEvent event)
    				{
    					setSourceFieldNameSelection1(cmbSourceFieldName1.getText());
    				}
    			}
    	);


    	// Label: Pattern
    	this.lblPattern = new Label(fieldTypeComposite, SWT.NONE);
    	// The pattern text box is labelled with the decimal point precision text and not a pattern
    	// label.
    	this.lblPattern.setText(LocalizedText.getLocalizedString("LBL_DECIMAL_POINT_PRECISION"));

    	// txt Pattern
    	this.txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
    	// The pattern is saved only when focus leaves the box, not on each keystroke.
    	this.txtPattern.addFocusListener(new FocusAdapter()
    	{
    		public void focusLost(FocusEvent event)
            {
    			savePatternSelection();
            }
    	});


    	/**
         * Button: IsSigned
         */
        this.btnIsSigned = new Button(fieldTypeComposite, SWT.CHECK);
        btnIsSigned.setText(LocalizedText.getLocalizedString("LBL_SIGNED"));
        btnIsSigned.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
            	saveSignedSelection();
            }
        });

    	// Label: Precision
    	this.lblPrecision = new Label(fieldTypeComposite, SWT.NONE);
    	this.lblPrecision.setText(LocalizedText.getLocalizedString("LBL_PRECISION"));

    	// txt Precision
    	this.txtPrecision = new Text(fieldTypeComposite, SWT.BORDER);
    	// A limit of 9 characters keeps any all-digit entry within int range, since 999,999,999 is
    	// below 2,147,483,647.
    	this.txtPrecision.setTextLimit(9);
    	this.txtPrecision.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent evt)
            {
            	// Each key press is checked as it happens, so non-integer input is filtered before
            	// it reaches the box.
            	Utils.checkInteger(evt);
            }
        });
    	this.txtPrecision.addFocusListener(new FocusAdapter()
    	{
    		public void focusLost(FocusEvent event)
            {
    			savePrecisionSelection();
            }
    	});

    	// label: OnError
    	this.lblOnError = new Label(fieldTypeComposite, SWT.NONE);
        this.lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));

        // Combo: OnError
    	this.cmbOnError = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
    	// The on-error choices are localized display strings, so the saved selection depends on
    	// this order: keep original data, then leave blank.
    	this.cmbOnError.setItems(new String[]  {
                LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"),
                LocalizedText.getLocalizedString("LEAVE_BLANK")
        });
    	cmbOnError.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
            	saveOnErrorSelection();
            }
        });

    	//label: Default Value
    	this.lblDefVal = new Label(fieldTypeComposite, SWT.NONE);
        this.lblDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE"));

        //text: Default Value
        this.txtDefVal = new Text(fieldTypeComposite, SWT.BORDER);
        this.txtDefVal.addFocusListener(new FocusAdapter()
    	{
    		public void focusLost(FocusEvent e)
            {
    			saveDefaultValueSelection();
            }
    	});

        /**
        * Button: TrimData
        */
       this.btnTrimData = new Button(fieldTypeComposite, SWT.CHECK | SWT.CENTER);
       this.btnTrimData.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA"));
       this.btnTrimData.addListener(SWT.Selection, new Listener()
       {
           public void handleEvent(Event event)
           {
        	   saveTrimDataSelection();
           }
       });

       /**
        * Button: Advanced Properties
        */
       this.btnAdvancedProperties = new Button(fieldTypeComposite, SWT.PUSH);
       this.btnAdvancedProperties.setText(LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES"));
       this.btnAdvancedProperties.addListener(SWT.Selection, new Listener()
       {
           public void handleEvent(Event event)
           {
        	   // The dialog opens only when a variable item has been selected. The 2 passed to it
        	   // is an argument the dialog itself interprets.
        	   if(lastSelectedVariableItem != null)
        	   {
        		   Variable var = (Variable)lastSelectedVariableItem.getData();
        		   new AdvancedPropertiesDialog(2, var, btnAdvancedProperties);
        	   }
           }
       });


    	//Layout
        FormData data;

        // label: Source Record Name
        data = new FormData();
        // Each row hangs 8 pixels below the label of the row above, and every input starts 145
        // pixels from the left so the column lines up under the labels.
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 10);
        this.lblSourceRecordName1.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        this.cmbSourceRecordName1.setLayoutData(data);

        // label: Workflow Item
        data = new FormData();
        data.top = new FormAttachment(lblSourceRecordName1, 8);
        data.left = new FormAttachment(0, 10);
        this.lblWorkflowItem1.setLayoutData(data);

        // Combo: WfItem
        data = new FormData();
        data.top = new FormAttachment(lblSourceRecordName1, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -40);
        this.cmbWorkflowItem1.setLayoutData(data);

        // Session Var Wizard
        data = new FormData();
        data.top = new FormAttachment(lblSourceRecordName1, 8);
        data.left = new FormAttachment(this.cmbWorkflowItem1, 1);
        data.right = new FormAttachment(100, -10);
        this.btnSessionWizard.setLayoutData(data);

        // label: Outbound Condition
        data = new FormData();
        data.top = new FormAttachment(lblWorkflowItem1, 8);
        data.left = new FormAttachment(0, 10);
        this.lblOutboundCondition1.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblWorkflowItem1, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        this.cmbOutboundCondition1.setLayoutData(data);

        // label: Source Field Name
        data = new FormData();
        data.top = new FormAttachment(lblOutboundCondition1, 8);
        data.left = new FormAttachment(0, 10);
        this.lblSourceFieldName1.setLayoutData(data);

        // Combo: Source Field Name
        data = new FormData();
        data.top = new FormAttachment(lblOutboundCondition1, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        this.cmbSourceFieldName1.setLayoutData(data);

        // Label: Pattern
        data = new FormData();
        data.top = new FormAttachment(lblSourceFieldName1, 8);
        data.left = new FormAttachment(0, 10);
        this.lblPattern.setLayoutData(data);

        // Text: Pattern
        data = new FormData();
        data.top = new FormAttachment(lblSourceFieldName1, 8);
        data.left = new FormAttachment(0, 145);
        // The pattern box stops 100 pixels from the right edge, leaving a 70-pixel-wide strip for
        // the signed checkbox, which runs from -80 to -10.
        data.right = new FormAttachment(100, -100);
        this.txtPattern.setLayoutData(data);

        // CheckBox: Signed
        data = new FormData();
        // The checkbox is set 10 pixels below the row above, not 8, to line up with the text box
        // next to it.
        data.top = new FormAttachment(lblSourceFieldName1, 10);
        data.left = new FormAttachment(100, -80);
        data.right = new FormAttachment(100, -10);
        this.btnIsSigned.setLayoutData(data);

        // Label: Precision
        data = new FormData();
        data.top = new FormAttachment(lblPattern, 8);
        data.left = new FormAttachment(0, 10);
        this.lblPrecision.setLayoutData(data);

        // Text: Precision
        data = new FormData();
        data.top = new FormAttachment(lblPattern, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        this.txtPrecision.setLayoutData(data);

        // Label: OnError
        data = new FormData();
        data.top = new FormAttachment(lblPrecision, 8);
        data.left = new FormAttachment(0, 10);
        this.lblOnError.setLayoutData(data);

        // Combo: OnError
        data = new FormData();
        data.top = new FormAttachment(lblPrecision, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        this.cmbOnError.setLayoutData(data);

        // label: Default Value
        data = new FormData();
        data.top = new FormAttachment(lblOnError, 8);
        data.left = new FormAttachment(0, 10);
        this.lblDefVal.setLayoutData(data);

        // Text: Default Value
        data = new FormData();
        data.top = new FormAttachment(lblOnError, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        this.txtDefVal.setLayoutData(data);

        // Button: TrimData
        data = new FormData();
        data.top = new FormAttachment(lblDefVal, 12);
        data.left = new FormAttachment(0, 145);
        this.btnTrimData.setLayoutData(data);

        // Button: AdvancedProperties
        data = new FormData();
        data.top = new FormAttachment(btnTrimData, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        this.btnAdvancedProperties.setLayoutData(data);

    	// Widgets must exist and be placed before the content is set and styled. The styles are
    	// applied to the whole panel after setContent.
    	this.fieldTypeViewForm.setContent(fieldTypeComposite);
    	Utils.changeStyles(fieldTypeComposite);

    	//Load
    	loadRecordTypeSelection();
    	// Saved values are loaded only after every widget exists, since each loader fills widgets
    	// created above.
    	loadPatternSelection();
    	loadPrecisionSelection();
    	loadSignedSelection();
    	loadOnErrorSelection();
    	loadTrimDataSelection();
	}

    /*
    *------------------------------------------------------------
    * Create BitFlag Field Type Composite
    *------------------------------------------------------------
    */
    private void createFieldTypeBitFlagComposite()
	{
    	// Same one-panel rule as the packed integer panel: the current content is disposed before
    	// the bit-flag panel replaces it.
    	Composite oldComposite = (Composite)this.fieldTypeViewForm.getContent();
    	if(oldComposite != null && !oldComposite.isDisposed())
    	{
    		oldComposite.dispose();
    	}

    	Composite fieldTypeComposite = new Composite(this.fieldTypeViewForm, SWT.NONE);
    	fieldTypeComposite.setLayout(new FormLayout());

    	// Label: bitPosition
    	this.lblBitPosition = new Label(fieldTypeComposite, SWT.NONE);
    	this.lblBitPosition.setText(LocalizedText.getLocalizedString("LBL_BIT_POSITION"));

    	// Combo: BitPosition
    	this.cmbBitPosition = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
    	// Bit positions are offered as the strings "1" to "8", counting from 1 within a single
    	// byte. The read-only style limits input to these values.
    	this.cmbBitPosition.setItems(new String[]  {"1", "2", "3", "4", "5", "6", "7", "8"});
    	this.cmbBitPosition.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
            	saveBitPositionSelection();
            }
        });

    	// Label: BitValue
    	this.lblBitValue = new Label(fieldTypeComposite, SWT.NONE);
    	this.lblBitValue.setText(LocalizedText.getLocalizedString("LBL_BIT_VALUE"));

    	// Combo: BitValue
    	this.cmbBitValue = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
    	// A bit value can only be "0" or "1".
    	this.cmbBitValue.setItems(new String[]  {"0", "1"});
    	this.cmbBitValue.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
            	saveBitValueSelection();
            }
        });

    	FormData data;

        // label: Bit Position
        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 10);
        this.lblBitPosition.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        this.cmbBitPosition.setLayoutData(data);

        // Label: Bit Value
        data = new FormData();
        data.top = new FormAttachment(lblBitPosition, 8);
        data.left = new FormAttachment(0, 10);
        this.lblBitValue.setLayoutData(data);

        // Combo: Bit Value
        data = new FormData();
        data.top = new FormAttachment(lblBitPosition, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        this.cmbBitValue.setLayoutData(data);

    	// The panel is shown and styled before its saved position and value are loaded into the
    	// combos.
    	this.fieldTypeViewForm.setContent(fieldTypeComposite);
    	Utils.changeStyles(fieldTypeComposite);

    	//Load
    	loadBitPositionSelection();
    	loadBitValueSelection();
	}


}
