package com.norsalor.bridgegate.gui.screen.workflow;

import com.norsalor.bridgegate.Variable;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.AdvancedPropertiesDialog;
import com.norsalor.bridgegate.gui.comp.NumberPatternBuilderDialog;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard1;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard3;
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
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

public class VariableScreen extends WorkflowScreenBase {
  TreeItem lastSelectedVariableItem;
  Label lblPattern, lblOnError, lblPrecision, lblDefVal;
  public Text txtPattern, txtPrecision, txtDefVal;
  public Button btnSessionMapName, btnPattern, btnTrimData, btnAdvancedProperties, btnUseRoundingForFloats, btnSessionWizard;
  public Combo cmbOnError;
  ViewForm fieldTypeViewForm;



  /* ===================================================================== */
  /* ====================== FIELD TYPE FLOAT ===================== */
  /* ===================================================================== */

  private void createFieldTypeFloatComposite() {

	// if the composite has already been created, remove it
	Composite oldComposite = (Composite)fieldTypeViewForm.getContent();
	// Building the float editor again replaces the previous content of the view form, so the old
	// composite is disposed first to keep composites from stacking up; the isDisposed check avoids
	// disposing the same widget twice.
	if ((oldComposite != null) && (!oldComposite.isDisposed()))
	  oldComposite.dispose();	    

	Composite fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
	fieldTypeComposite.setLayout(new FormLayout());

	/**
	 * 1 SOURCE RECORD TYPE
	 * */  
    lblSourceRecordName1 = new Label(fieldTypeComposite, SWT.NONE);
    lblSourceRecordName1.setText(LocalizedText.getLocalizedString("LBL_SOURCE_RECORD_NAME"));

    cmbSourceRecordName1 = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
    cmbSourceRecordName1.setItems(DataProvider.getRecordTypeComboValues());
    try {
    	// The trading partner keys entry is not offered as a source record type here. SWT's
    	// Combo.remove(String) throws when the item is absent, and that exception is swallowed so
    	// a list without the entry does not stop the screen from being built.
    	cmbSourceRecordName1.remove(LocalizedText.getLocalizedString("TRADING_PARTNER_KEYS"));
    }	catch (Exception e) { }
    cmbSourceRecordName1.addListener(SWT.Selection, new Listener(){
 		public void handleEvent(Event event) {
 				saveRecordTypeSelection();
 		    }
      });    
    
    /**
     * 2 WORKFLOW ITEM
     * */
    lblWorkflowItem1 = new Label(fieldTypeComposite, SWT.NONE);
    lblWorkflowItem1.setEnabled(false);
    lblWorkflowItem1.setText(LocalizedText.getLocalizedString("LBL_WORKFLOW_ITEM"));

    cmbWorkflowItem1 = new Combo(fieldTypeComposite, SWT.BORDER);
    cmbWorkflowItem1.setEnabled(false);
    cmbWorkflowItem1.addListener(SWT.Selection, new Listener() {
        public void handleEvent(Event e) {
        	String wfItemName = cmbWorkflowItem1.getText();
        	cmbSourceFieldName1.removeAll();
            // Choosing the empty or select placeholder resets the source field list to a single
            // empty entry and disables it, so field names from the previously chosen item cannot
            // stay selectable.
            if (wfItemName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || wfItemName.equals(LocalizedText.getLocalizedString("SELECT"))) {
                cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
                cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
            	lblSourceFieldName1.setEnabled(false);
            	cmbSourceFieldName1.setEnabled(false);
            } else
            	onWorkflowItemSelection1(wfItemName);
        }
     });
		      
    btnSessionWizard = new Button(fieldTypeComposite, SWT.PUSH);
    btnSessionWizard.setText("...");
    btnSessionWizard.setEnabled(false);
    btnSessionWizard.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
	        // The wizard gets the combos themselves rather than their text, so it can write its
	        // result straight back into this screen. Nothing opens when the selected tree item
	        // carries no Variable.
	        HashMap map = new HashMap();
	        map.put("SOURCE", "OUTBOUND");
	        Variable var = (Variable)lastSelectedVariableItem.getData();
	        if (var == null)
	      	  return;
	        HashMap fieldMap = var.getFieldMap();
	        map.put("OBJECT", fieldMap);
	        map.put("OBJECT_PARAM", "1");
	        map.put("CALL_WORKFLOW_FLAG", true);
	        map.put("TXT_REMOTE", cmbSourceFieldName1);
	        map.put("TXT_REMOTE_PARENT", cmbWorkflowItem1);
	        map.put("TXT_OUTBOUND", cmbOutboundCondition1);
	        map.put("BASE_CLASS", VariableScreen.this);
	        new WFSessionVarWizard1(map);
      }
    });

    /**
     * 3 OUTBOUND CONDITION
     * */
    lblOutboundCondition1 = new Label(fieldTypeComposite, SWT.NONE);
    lblOutboundCondition1.setEnabled(false);
    lblOutboundCondition1.setText(LocalizedText.getLocalizedString("LBL_OUT_COND")); 

    cmbOutboundCondition1 = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
    cmbOutboundCondition1.setEnabled(false);
    cmbOutboundCondition1.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
    	  // Any failure, including a missing selected variable, is shown through ExceptionScreen
    	  // instead of leaving the SWT listener as an exception.
    	  try {
          Variable var = (Variable)lastSelectedVariableItem.getData();
          HashMap fieldMap = var.getFieldMap();
      	  // The old outbound name and map name are dropped before the new choice is applied. This
      	  // means picking a placeholder leaves the variable with neither key rather than a stale
      	  // one.
      	  fieldMap.remove("OUTBOUND_NAME");
      	  fieldMap.remove("MAPNAME");
        	cmbSourceFieldName1.removeAll();
            String outbound = cmbOutboundCondition1.getText();
            if (outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || outbound.equals(LocalizedText.getLocalizedString("SELECT"))) {
        		cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
        		cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
            	return;
            }
            setOutboundSelection1(outbound);
    	  } catch (Throwable t) { new ExceptionScreen(t); }          
      }
    });
    
    cmbOutboundCondition1.addFocusListener(new FocusAdapter() {    	
        public void focus(FocusEvent fe) {
     	  try {
            Variable var = (Variable)lastSelectedVariableItem.getData();
            HashMap fieldMap = var.getFieldMap();
        	  fieldMap.remove("OUTBOUND_NAME");
        	  fieldMap.remove("MAPNAME");
          	cmbSourceFieldName1.removeAll();
              String outbound = cmbOutboundCondition1.getText();
              if (outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || outbound.equals(LocalizedText.getLocalizedString("SELECT"))) {
          		cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
          		cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
              	return;
              }
              setOutboundSelection1(outbound);
     	  } catch (Throwable t) { new ExceptionScreen(t); }
        }
      } );

    /**
     * 4 SOURCE FIELD NAME
     * */
    lblSourceFieldName1 = new Label(fieldTypeComposite, SWT.NONE);
    lblSourceFieldName1.setText(LocalizedText.getLocalizedString("LBL_SOURCE_FIELD_NAME"));
    lblSourceFieldName1.setEnabled(false);

    cmbSourceFieldName1 = new Combo(fieldTypeComposite, SWT.BORDER);
    cmbSourceFieldName1.setEnabled(false);
    cmbSourceFieldName1.addListener(SWT.Selection, new Listener() {
        public void handleEvent(Event event) {
        	setSourceFieldNameSelection1(cmbSourceFieldName1.getText());
        }
      });
    
    
    // This combo is editable, and typed text raises no Selection event, so the value is also saved
    // when focus leaves.
    cmbSourceFieldName1.addFocusListener(new FocusAdapter() {
    	public void focusLost(FocusEvent event) {
    		setSourceFieldNameSelection1(cmbSourceFieldName1.getText());
    	}
	});
    
    btnSessionMapName = new Button(fieldTypeComposite, SWT.PUSH);
    btnSessionMapName.setText("...");    
    btnSessionMapName.setEnabled(false);
    btnSessionMapName.addListener(SWT.Selection, new Listener() {
    	public void handleEvent(Event event) {
      	    HashMap map = new HashMap();
    	    // Without a selected tree item there is no field map to hand to the wizard.
    	    if( lastSelectedVariableItem ==null)
    	    	return;
    	    Variable var = (Variable)lastSelectedVariableItem.getData();
    	    HashMap fieldMap = var.getFieldMap();
    	    map.put("WORKFLOW", WorkflowController.getSelectedWorkflow());
    	    map.put("SOURCE", "OUTBOUND");
    	    map.put("OBJECT", fieldMap);
    	    map.put("TXT_REMOTE", cmbSourceFieldName1);
    	    map.put("TYPE", lblSourceFieldName1.getText());
    	    new WFSessionVarWizard3(map);
    	}
    });

    /**
     * 5 PATTERN
     * */
    lblPattern = new Label(fieldTypeComposite, SWT.NONE);
    lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));
    
    txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
    // The pattern is stored only when focus leaves the field, not on each keystroke.
    txtPattern.addFocusListener( new FocusAdapter() {
      public void focusLost(FocusEvent event) {
    	  savePatternSelection();
      }
    });


    btnPattern = new Button(fieldTypeComposite, SWT.PUSH);
    btnPattern.setText("...");
    btnPattern.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
          if (lastSelectedVariableItem != null) {
            Variable var = (Variable)lastSelectedVariableItem.getData();
            HashMap fieldMap = var.getFieldMap();
        	// The dialog receives the pattern, precision and rounding controls in this fixed
        	// order. Keep the positions unchanged if the array is edited.
        	Control[] controls = new Control[3];
        	controls[0] = txtPattern;
        	controls[1] = txtPrecision;
        	controls[2] = btnUseRoundingForFloats;
            new NumberPatternBuilderDialog(controls, 4, fieldMap);
          }
      }
    });

    /**
     * 6 PRECISION
     * */
    lblPrecision = new Label(fieldTypeComposite, SWT.NONE);
    lblPrecision.setText(LocalizedText.getLocalizedString("LBL_PRECISION")); 

    txtPrecision = new Text(fieldTypeComposite, SWT.BORDER);
    // Precision is saved when focus is lost, the same way as the pattern.
    txtPrecision.addFocusListener( new FocusAdapter() {
        public void focusLost(FocusEvent event) {
      	  savePrecisionSelection();
        }
      });

    
    /**
     * 7 ON ERROR
     * */
    lblOnError = new Label(fieldTypeComposite, SWT.NONE);
    lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));
    
    cmbOnError = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
    // The items appear in this order: keep original data first, then leave blank.
    cmbOnError.setItems(new String[]{LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"), LocalizedText.getLocalizedString("LEAVE_BLANK")});
    cmbOnError.addListener(SWT.Selection, new Listener() {
        public void handleEvent(Event event) {
        	saveOnErrorSelection();
        }
      });    
    
    /**
     * 8 DEFAULT VALUE
     * */
    lblDefVal = new Label(fieldTypeComposite, SWT.NONE);
    lblDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE"));
    
    
    txtDefVal = new Text(fieldTypeComposite, SWT.BORDER);
    // The default value is saved when focus is lost.
    txtDefVal.addFocusListener( new FocusAdapter() { 
      public void focusLost(FocusEvent e) {
    	  saveDefaultValueSelection();
      }
    });

    /**
     * 9-11 TRIM DATA / ALLOW ROUNDING FOR FLOAT TYPES / ADVANCED PROPERTIES
     * */
    btnTrimData = new Button(fieldTypeComposite, SWT.CHECK | SWT.CENTER);
    btnTrimData.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA"));
    btnTrimData.addListener(SWT.Selection, new Listener() {    
      public void handleEvent(Event event) {
          saveTrimDataSelection();
      }
    });

    btnUseRoundingForFloats = new Button(fieldTypeComposite, SWT.CHECK);
    btnUseRoundingForFloats.setText(LocalizedText.getLocalizedString("BTN_ALLOW_ROUNDING_FOR_FLOAT"));
    btnUseRoundingForFloats.addListener(SWT.Selection, new Listener() {    
        public void handleEvent(Event event) {
        	saveUseRoundingForFloatsSelection();
        }
      });

    btnAdvancedProperties = new Button(fieldTypeComposite, SWT.PUSH);
    btnAdvancedProperties.setText(LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES"));
    btnAdvancedProperties.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
    	  if (lastSelectedVariableItem != null) {
            Variable var = (Variable)lastSelectedVariableItem.getData();
            new AdvancedPropertiesDialog(2, var, btnAdvancedProperties);
          }
      }
    });


	// ====================== ALIGN COMPONENTS =====================


	  FormData data = new FormData();
	  // Each row hangs 8 pixels below the label of the row above it. Labels sit 10 pixels from the
	  // left edge; inputs start at x = 145 and stretch to 10 pixels short of the right edge.
	  data.top = new FormAttachment(0,0);
	  data.left = new FormAttachment(0,10);
	  lblSourceRecordName1.setLayoutData(data);
	  
	  data = new FormData();
	  data.top = new FormAttachment(0,0);
	  data.left = new FormAttachment(0,145);
	  data.right = new FormAttachment(100,-10);
	  cmbSourceRecordName1.setLayoutData(data);
	  
	  data = new FormData();
	  data.top = new FormAttachment(lblSourceRecordName1,8);
	  data.left = new FormAttachment(0,10);
	  lblWorkflowItem1.setLayoutData(data);
	  
	  data = new FormData();
	  data.top = new FormAttachment(lblSourceRecordName1,8);
	  data.left = new FormAttachment(0,145);
	  // Stopping 40 pixels from the right edge leaves a 30 pixel slot. The "..." button fills that
	  // slot, starting 1 pixel after the combo and ending at the usual 10 pixel margin.
	  data.right = new FormAttachment(100,-40);
	  cmbWorkflowItem1.setLayoutData(data);
	  
	  data = new FormData();
	  data.top = new FormAttachment(lblSourceRecordName1,8);
	  data.left = new FormAttachment(cmbWorkflowItem1,1);
	  data.right = new FormAttachment(100,-10);
	  btnSessionWizard.setLayoutData(data);
	  
	  data = new FormData();
	  data.top = new FormAttachment(lblWorkflowItem1,8);
	  data.left = new FormAttachment(0,10);
	  lblOutboundCondition1.setLayoutData(data);
	  
	  
	  data = new FormData();
	  data.top = new FormAttachment(lblWorkflowItem1,8);
	  data.left = new FormAttachment(0,145);
	  data.right = new FormAttachment(100,-10);
	  cmbOutboundCondition1.setLayoutData(data);  
	  
	  data = new FormData();
	  data.top = new FormAttachment(lblOutboundCondition1,8);
	  data.left = new FormAttachment(0,10);
	  lblSourceFieldName1.setLayoutData(data);
	  
	  data = new FormData();
	  data.top = new FormAttachment(lblOutboundCondition1,8);
	  data.left = new FormAttachment(0,145);
	  data.right = new FormAttachment(100,-10);
	  cmbSourceFieldName1.setLayoutData(data);  
	  
	  data = new FormData();
	  data.top = new FormAttachment(lblOutboundCondition1,8);
	  // This is the same 30 pixel slot as the workflow item button, here beside the source field
	  // combo.
	  data.left = new FormAttachment(cmbSourceFieldName1,1);
	  data.right = new FormAttachment(100,-10);
	  btnSessionMapName.setLayoutData(data);
	  
	  data = new FormData();
	  data.top = new FormAttachment(lblSourceFieldName1,8);
	  data.left = new FormAttachment(0,10);
	  lblPattern.setLayoutData(data);
	  
	  data = new FormData();
	  data.top = new FormAttachment(lblSourceFieldName1,8);
	  data.left = new FormAttachment(0,145);
	  // This leaves room for the pattern builder button, as with the combo rows above.
	  data.right = new FormAttachment(100,-40);
	  txtPattern.setLayoutData(data);
	  
	  data = new FormData();
	  data.top = new FormAttachment(lblSourceFieldName1,8);
	  data.left = new FormAttachment(txtPattern,1);
	  data.right = new FormAttachment(100,-10);
	  // The button gets a fixed height of 20 pixels so it lines up with the text field next to it
	  // rather than taking its own preferred height.
	  data.height = 20;
	  btnPattern.setLayoutData(data);
	  
	  data = new FormData();
	  data.top = new FormAttachment(lblPattern,8);
	  data.left = new FormAttachment(0,10);
	  lblPrecision.setLayoutData(data);
	  
	  data = new FormData();
	  data.top = new FormAttachment(lblPattern,8);
	  data.left = new FormAttachment(0,145);
	  data.right = new FormAttachment(100,-10);
	  txtPrecision.setLayoutData(data);	
	  
	  data = new FormData();
	  data.top = new FormAttachment(lblPrecision,8);
	  data.left = new FormAttachment(0,10);
	  lblOnError.setLayoutData(data);
	  
	  data = new FormData();
	  data.top = new FormAttachment(lblPrecision,8);
	  data.left = new FormAttachment(0,145);
	  data.right = new FormAttachment(100,-10);
	  cmbOnError.setLayoutData(data);

	  data = new FormData();
	  data.top = new FormAttachment(lblOnError,8);
	  data.left = new FormAttachment(0,10);
	  lblDefVal.setLayoutData(data);
	  
	  data = new FormData();
	  data.top = new FormAttachment(lblOnError,8);
	  data.left = new FormAttachment(0,145);
	  data.right = new FormAttachment(100,-10);
	  txtDefVal.setLayoutData(data);
	  

	  data = new FormData();
	  // The larger 12 pixel gap sets the check boxes and the advanced button apart from the label
	  // and input rows. These controls start at x = 145 and so line up under the input column.
	  data.top = new FormAttachment(lblDefVal,12);
	  data.left = new FormAttachment(0,145);
	  btnTrimData.setLayoutData(data);

	  data = new FormData();
	  data.top = new FormAttachment(btnTrimData,8);
	  data.left = new FormAttachment(0,145);
	  data.right = new FormAttachment(100,-10);
	  btnUseRoundingForFloats.setLayoutData(data);
	  
	  data = new FormData();
	  data.top = new FormAttachment(btnUseRoundingForFloats,8);
	  data.left = new FormAttachment(0,145);
	  data.right = new FormAttachment(100,-10);
	  btnAdvancedProperties.setLayoutData(data);

	  // The composite becomes the view form content before styles are applied and values are
	  // loaded, so those steps work on the widgets that are actually shown.
	  fieldTypeViewForm.setContent(fieldTypeComposite);  
	  Utils.changeStyles(fieldTypeComposite);

	
    // The values are loaded only after every widget exists, because the load methods fill in the
    // fields created above. Moving these calls earlier would leave them working on widgets not yet
    // created, or on widgets from the previous composite.
    loadRecordTypeSelection();
    loadPatternSelection();
    loadPrecisionSelection();
    loadOnErrorSelection();
    loadTrimDataSelection();
    loadUseRoundingForFloatsSelection();
    loadIgnoreGlobalSub();
    loadEscapeXML();    

  }

}
