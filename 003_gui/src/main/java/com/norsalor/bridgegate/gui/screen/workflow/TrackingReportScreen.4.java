package com.norsalor.bridgegate.gui.screen.workflow;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.db.TrackingReportField;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.AdvancedPropertiesDialog;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundController;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard1;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard3;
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

/**
 * Workflow screen that edits one tracking report field's properties in a panel that is rebuilt on
 * each call to createFieldTypeAlphaComposite.
 */
public class TrackingReportScreen extends WorkflowScreenBase 
{

  /**
   * The field whose template attributes the panel edits. Several handlers read it without a null
   * check, so it must be set before they run.
   */
  private TrackingReportField lastSelectedTrackingReportField;
  
  Label lblConvertCase;
  Label lblPadDir;
  Label lblFillChar;
  Label lblLength;
  public Text txtLength;
  public Button btnSessionMapName;
  public Button btnTrimData;
  public Button btnAdvancedProperties;
  public Button btnReportTruncation;
  public Button btnSessionWizard;
  public Button btnIgnoreGlobalSub;
  public Button btnEscapeXML;
  
  public Combo cmbConvertCase;
  public Combo cmbPadDir;
  public Combo cmbFillChar;
  
  ViewForm fieldTypeViewForm;

  /**
   * Rebuilds the field-properties panel inside fieldTypeViewForm, wires every control to its save
   * method, lays the controls out in one column, and then loads the saved values from the selected
   * field.
   */
  private void createFieldTypeAlphaComposite() 
  {
    // Any earlier panel is disposed first. Otherwise each rebuild would leave the old composite
    // and its listeners alive under the same view form.
    Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
    if (oldComposite != null && ! oldComposite.isDisposed()) 
    {
      oldComposite.dispose();
    }
    
    Composite fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
    fieldTypeComposite.setLayout(new FormLayout());

    lblSourceRecordName1 = new Label(fieldTypeComposite, SWT.NONE);
    lblSourceRecordName1.setText(LocalizedText.getLocalizedString("LBL_SOURCE_RECORD_NAME"));
    
    cmbSourceRecordName1 = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
    // The record list is sorted before the two entries below are taken out, so their removal does
    // not shift the sort order.
    cmbSourceRecordName1.setItems(sort(DataProvider.getRecordTypeComboValues()));
    // Combo.remove(String) throws IllegalArgumentException when the item is absent, so each
    // removal is guarded. Because both removals share one try, a missing first item also skips the
    // second.
    try
    {
      cmbSourceRecordName1.remove(LocalizedText.getLocalizedString("TRADING_PARTNER_KEYS"));
      cmbSourceRecordName1.remove(LocalizedText.getLocalizedString("VARIABLE"));
    }
    catch(Exception e)
    {
      // ignored when the item is not in the list
    }
      
    cmbSourceRecordName1.addListener(SWT.Selection, new Listener() 
    {
      public void handleEvent(Event event) 
      {
        saveRecordTypeSelection();
      }
    });

    lblWorkflowItem1 = new Label(fieldTypeComposite, SWT.NONE);
    lblWorkflowItem1.setText(LocalizedText.getLocalizedString("LBL_WORKFLOW_ITEM"));
    
    // This combo is editable, not READ_ONLY, and it starts disabled. It only enables once a record
    // type makes workflow items relevant.
    cmbWorkflowItem1 = new Combo(fieldTypeComposite, SWT.BORDER);
    cmbWorkflowItem1.setEnabled(false);
    lblWorkflowItem1.setEnabled(false);

    cmbWorkflowItem1.addListener(SWT.Selection, new Listener()
    {
      public void handleEvent(Event e)
      {
        String wfItemName = cmbWorkflowItem1.getText();
        cmbSourceFieldName1.removeAll();
        // Both the empty placeholder and the "select" prompt mean that nothing is chosen. The
        // source field list is then reset to the single empty entry and locked.
        if(wfItemName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || wfItemName.equals(LocalizedText.getLocalizedString("SELECT")))
        {
          cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
          cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
          lblSourceFieldName1.setEnabled(false);
          cmbSourceFieldName1.setEnabled(false);
        } 
        else 
        {
          onWorkflowItemSelection1(wfItemName);
        }
      }
    });
    
    btnSessionWizard = new Button(fieldTypeComposite, SWT.PUSH);
    btnSessionWizard.setText("...");
    btnSessionWizard.setEnabled(false);

    btnSessionWizard.addListener(SWT.Selection, new Listener() 
    {
      public void handleEvent(Event event) 
      {                
        HashMap map = new HashMap();
        map.put("SOURCE", "OUTBOUND");
        // lastSelectedTrackingReportField is dereferenced here without a check. A null field is
        // the only case that returns without opening the wizard.
        Field fld = lastSelectedTrackingReportField.getField();
        if(fld == null)
        {
          return;
        }
        // The wizard receives the field's own attribute map together with the three combos, so it
        // can write its results straight back into them.
        HashMap fieldMap = fld.getTemplateAttribs();
        map.put("OBJECT", fieldMap);
        map.put("OBJECT_PARAM", "1");
        map.put("CALL_WORKFLOW_FLAG", true);
        map.put("TXT_REMOTE", cmbSourceFieldName1);
        map.put("TXT_REMOTE_PARENT", cmbWorkflowItem1);
        map.put("TXT_OUTBOUND", cmbOutboundCondition1);
        map.put("BASE_CLASS", TrackingReportScreen.this);
        new WFSessionVarWizard1(map);            
      }
    });

    lblOutboundCondition1 = new Label(fieldTypeComposite, SWT.NONE);
    lblOutboundCondition1.setEnabled(false);
    lblOutboundCondition1.setText(LocalizedText.getLocalizedString("LBL_OUT_COND"));

    cmbOutboundCondition1 = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
    cmbOutboundCondition1.setEnabled(false);
    cmbOutboundCondition1.addListener(SWT.Selection, new Listener() 
    {
      public void handleEvent(Event e) 
      {
        try
        {
          // Changing the outbound condition clears the stored outbound and map names before
          // anything else. This way a stale MAPNAME never survives a new selection, even when the
          // new choice is the empty entry.
          Field fld = lastSelectedTrackingReportField.getField();
          HashMap fieldMap = fld.getTemplateAttribs();
          fieldMap.remove("OUTBOUND_NAME");
          fieldMap.remove("MAPNAME");
          cmbSourceFieldName1.removeAll();      
          String outbound = cmbOutboundCondition1.getText();
          if(outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || outbound.equals(LocalizedText.getLocalizedString("SELECT"))) 
          {
            cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
            cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
          } 
          else 
          {
            setOutboundSelection1(outbound);
          }
        }
        catch(Throwable t)
        {
          // Any failure, including a missing field, is shown in the exception dialog instead of
          // being passed to the SWT event loop.
          new ExceptionScreen(t);
        }
      }
    });
    
    cmbOutboundCondition1.addFocusListener(new FocusAdapter() 
    {
      // This handler repeats the selection logic. FocusAdapter declares no method named focus,
      // though, so SWT never calls this method.
      public void focus(FocusEvent fe) 
      {
        try
        {
          Field fld = lastSelectedTrackingReportField.getField();
          if(fld == null)
          {
            return;
          }
          HashMap fieldMap = fld.getTemplateAttribs();
          fieldMap.remove("OUTBOUND_NAME");
          fieldMap.remove("MAPNAME");
          cmbSourceFieldName1.removeAll();      
          String outbound = cmbOutboundCondition1.getText();
          if(outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || outbound.equals(LocalizedText.getLocalizedString("SELECT"))) 
          {
            cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
            cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
          } 
          else 
          {
            setOutboundSelection1(outbound);
          }
        }
        catch(Throwable t)
        {
          new ExceptionScreen(t);
        }
      }
    });

    lblSourceFieldName1 = new Label(fieldTypeComposite, SWT.NONE);
    lblSourceFieldName1.setText(LocalizedText.getLocalizedString("LBL_SOURCE_FIELD_NAME")); 
    lblSourceFieldName1.setEnabled(false);

    cmbSourceFieldName1 = new Combo(fieldTypeComposite, SWT.BORDER);
    cmbSourceFieldName1.setEnabled(false);
    // A source field name can come from a list selection or be typed, which the editable combo
    // allows. Saving on both selection and focus loss covers both paths.
    cmbSourceFieldName1.addListener(SWT.Selection, new Listener() 
    {
      public void handleEvent(Event event) 
      {
        setSourceFieldNameSelection1(cmbSourceFieldName1.getText());
      }
    });
    
    cmbSourceFieldName1.addFocusListener(new FocusAdapter()
    {
      public void focusLost(FocusEvent event)
      {
        setSourceFieldNameSelection1(cmbSourceFieldName1.getText());
      }
    });

    btnSessionMapName = new Button(fieldTypeComposite, SWT.PUSH);
    btnSessionMapName.setText("...");
    btnSessionMapName.setEnabled(false);
    btnSessionMapName.addListener(SWT.Selection, new Listener() 
    {
      public void handleEvent(Event event) 
      {
        // Both the report field and its Field are checked here, unlike the session wizard button,
        // which checks only the Field.
        HashMap map = new HashMap();
        if(lastSelectedTrackingReportField == null)
        {
          return;
        }
        Field fld = lastSelectedTrackingReportField.getField();
        if(fld == null)
        {
          return;
        }
        HashMap fieldMap = fld.getTemplateAttribs();
        map.put("WORKFLOW", WorkflowController.getSelectedWorkflow());
        map.put("SOURCE", "OUTBOUND");
        map.put("OBJECT", fieldMap);
        map.put("TXT_REMOTE", cmbSourceFieldName1);
        // The wizard gets the label's current text as its TYPE value, so the localized label
        // wording becomes part of what it receives.
        map.put("TYPE", lblSourceFieldName1.getText());
        new WFSessionVarWizard3(map);
      }
    });
  
    lblConvertCase = new Label(fieldTypeComposite, SWT.NONE);
    lblConvertCase.setText(LocalizedText.getLocalizedString("LBL_CONVERT_CASE"));
    cmbConvertCase = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
    cmbConvertCase.setItems(new String[]
    {
      LocalizedText.getLocalizedString("DO_NOT_CONVERT"), 
      LocalizedText.getLocalizedString("UPPER_CASE"), 
      LocalizedText.getLocalizedString("LOWER_CASE"), 
      LocalizedText.getLocalizedString("PROPER_CASE")      
    });
    cmbConvertCase.addListener(SWT.Selection, new Listener() 
    {
      public void handleEvent(Event event) 
      {
        saveConvertCaseSelection();
      }
    });

    lblPadDir = new Label(fieldTypeComposite, SWT.NONE);
    lblPadDir.setText(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION"));
    cmbPadDir = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
    cmbPadDir.setItems(new String[]
    {
      LocalizedText.getLocalizedString("RIGHT"),
      LocalizedText.getLocalizedString("LEFT")
    });
    // The padding direction starts on its first item, RIGHT. The loadPadDirSelection call at the
    // end then overrides it with the stored value.
    cmbPadDir.setText(cmbPadDir.getItem(0));
    cmbPadDir.addListener(SWT.Selection, new Listener() 
    {
      public void handleEvent(Event event) 
      {
        savePadDirSelection();
      }
    });

    lblFillChar = new Label(fieldTypeComposite, SWT.NONE);
    lblFillChar.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR"));
    // The fill character combo is editable, so any character can be typed. SPACE is only a preset,
    // and focus loss saves typed input.
    cmbFillChar = new Combo(fieldTypeComposite, SWT.BORDER);
    cmbFillChar.setItems(new String[]
    {
      LocalizedText.getLocalizedString("SPACE")
    });
    cmbFillChar.addListener(SWT.Selection, new Listener() 
    {
      public void handleEvent(Event event) 
      {
        saveFillCharSelection();
      }
    });

    cmbFillChar.addFocusListener(new FocusAdapter() 
    {
      public void focusLost(FocusEvent event) 
      {
        saveFillCharSelection();
      }
    });

    lblLength = new Label(fieldTypeComposite, SWT.NULL);
    lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));
    txtLength = new Text(fieldTypeComposite, SWT.BORDER);
    // The limit of 9 digits keeps any typed length below 1,000,000,000, which fits in an int. For
    // example, 999999999 fits.
    txtLength.setTextLimit(9);

    txtLength.addKeyListener(new KeyAdapter() 
    {
      public void keyPressed(KeyEvent evt) 
      {
        // Keystrokes go through Utils.checkInteger, and the value is only saved on focus loss, not
        // on each key.
        Utils.checkInteger(evt);
      }
    });

    txtLength.addFocusListener(new FocusAdapter() 
    {
      public void focusLost(FocusEvent event) 
      {
        saveLengthSelection();
      }
    });

    btnTrimData = new Button(fieldTypeComposite, SWT.CHECK | SWT.CENTER);
    btnTrimData.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA"));
    btnTrimData.addListener(SWT.Selection, new Listener() 
    {
      public void handleEvent(Event event) 
      {
        saveTrimDataSelection();
      }
    });    

    btnReportTruncation = new Button(fieldTypeComposite, SWT.CHECK);
    btnReportTruncation.setText(LocalizedText.getLocalizedString("BTN_REPORT_TRUNCATION_ERRORS"));
    btnReportTruncation.addListener(SWT.Selection, new Listener() 
    {
      public void handleEvent(Event event) 
      {
        saveReportFieldTruncation();
      }
    });    

    btnIgnoreGlobalSub = new Button(fieldTypeComposite, SWT.CHECK);
    btnIgnoreGlobalSub.setText(LocalizedText.getLocalizedString("IGNORE_GLOBAL_SUB"));
    btnIgnoreGlobalSub.addListener(SWT.Selection, new Listener() 
    {
      public void handleEvent(Event event) 
      {
        saveIgnoreGlobalSub();
      }
    });    
    
    btnAdvancedProperties = new Button(fieldTypeComposite, SWT.PUSH);
    // The button text is computed from the field's attributes when a field is selected. It falls
    // back to the plain label when no field is selected.
    if(lastSelectedTrackingReportField != null)
    {
      Field fld = lastSelectedTrackingReportField.getField();
      HashMap fieldMap = fld.getTemplateAttribs();
      btnAdvancedProperties.setText(Utils.setAdvancedPropertiesButtonText(fieldMap));
    }
    else
    {
      btnAdvancedProperties.setText(LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES"));
    }
    btnAdvancedProperties.addListener(SWT.Selection, new Listener() 
    {
      public void handleEvent(Event event) 
      {
        // Clicks are ignored until a field is selected. The button is passed to the dialog so the
        // dialog can update its text.
        if(lastSelectedTrackingReportField != null)
        {
          Field fld = lastSelectedTrackingReportField.getField();
          new AdvancedPropertiesDialog(0, fld, btnAdvancedProperties);
        }
      }
    });
    
    // The XML escape option exists only for XML outbound output. btnEscapeXML stays unset
    // otherwise, so any code that uses it must check isXML first.
    if(OutboundController.isXML())
    {
      btnEscapeXML = new Button(fieldTypeComposite, SWT.CHECK);
      btnEscapeXML.setText(LocalizedText.getLocalizedString("BTN_ESCAPE_XML"));
      btnEscapeXML.addListener(SWT.Selection, new Listener() 
      {
        public void handleEvent(Event event) 
        {
          try
          {
            saveEscapeXML();
          }
          catch(Throwable t)
          {
            new ExceptionScreen(t);
          }
        }
      }); 
    }
    
    FormData data = new FormData();
    data.top = new FormAttachment(0, 0);
    data.left = new FormAttachment(0, 10);
    lblSourceRecordName1.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(0, 0);
    // Every input control starts 145 pixels from the left, which lines the controls up in a column
    // next to their labels.
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -10);
    cmbSourceRecordName1.setLayoutData(data);

    data = new FormData();
    // Each row attaches to the label of the row above, not to the control, so the row spacing
    // follows the label heights.
    data.top = new FormAttachment(lblSourceRecordName1, 8);
    data.left = new FormAttachment(0, 10);
    lblWorkflowItem1.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(lblSourceRecordName1, 8);
    data.left = new FormAttachment(0, 145);
    // The workflow item combo stops 40 pixels from the right edge, which leaves room for the "..."
    // wizard button attached to its right side.
    data.right = new FormAttachment(100, -40);
    cmbWorkflowItem1.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblSourceRecordName1, 8);
    data.left = new FormAttachment(cmbWorkflowItem1, 1);
    data.right = new FormAttachment(100, -10);
    btnSessionWizard.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblWorkflowItem1, 8);
    data.left = new FormAttachment(0, 10);
    lblOutboundCondition1.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblWorkflowItem1, 8);
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -10);
    cmbOutboundCondition1.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblOutboundCondition1, 8);
    data.left = new FormAttachment(0, 10);
    lblSourceFieldName1.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblOutboundCondition1, 8);
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -10);
    // The source field combo reaches the right margin, so the map name button attached to its
    // right side gets no room of its own.
    cmbSourceFieldName1.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblOutboundCondition1, 8);
    data.left = new FormAttachment(cmbSourceFieldName1, 1);
    data.right = new FormAttachment(100, -10);
    btnSessionMapName.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(lblSourceFieldName1, 8);
    data.left = new FormAttachment(0, 10);
    lblConvertCase.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(lblSourceFieldName1, 8);
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -10);
    cmbConvertCase.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(lblConvertCase, 8);
    data.left = new FormAttachment(0, 10);
    lblPadDir.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblConvertCase, 8);
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -10);
    cmbPadDir.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblPadDir, 8);
    data.left = new FormAttachment(0, 10);
    lblFillChar.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblPadDir, 8);
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -10);
    cmbFillChar.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblFillChar, 8);
    data.left = new FormAttachment(0, 10);
    lblLength.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblFillChar, 8);
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -10);
    txtLength.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblLength, 12);
    data.left = new FormAttachment(0, 145);
    btnTrimData.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblLength, 12);
    data.left = new FormAttachment(btnTrimData, 10);
    data.right = new FormAttachment(100, -10);
    btnReportTruncation.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(lblLength, 12);
    data.left = new FormAttachment(btnReportTruncation, 10);
    data.right = new FormAttachment(100, -10);
    btnIgnoreGlobalSub.setLayoutData(data);
    
    // The advanced properties button sits under whichever checkbox is last, which is the XML
    // escape box when it exists.
    Button nextButton = btnIgnoreGlobalSub;
    if(OutboundController.isXML())
    {
      data = new FormData();
      data.top = new FormAttachment(btnIgnoreGlobalSub, 2);
      data.left = new FormAttachment(0, 10);
      btnEscapeXML.setLayoutData(data);
      // The escape setting is loaded here, inside the XML branch, because the checkbox is only
      // created for XML.
      loadEscapeXML();
      nextButton = btnEscapeXML;
    }
    
    data = new FormData();
    data.top = new FormAttachment(nextButton, 8);
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -10);
    btnAdvancedProperties.setLayoutData(data);
    
    // The new panel is installed and styled before the saved values are loaded, so the loads fill
    // controls that are already in place.
    fieldTypeViewForm.setContent(fieldTypeComposite);
    Utils.changeStyles(fieldTypeComposite);
    
    loadRecordTypeSelection();
    loadConvertCaseSelection();
    loadPadDirSelection();
    loadFillCharSelection();
    loadLengthSelection();
    loadTrimDataSelection();
    loadReportFieldTruncation();
    loadIgnoreGlobalSub();
  }
}
