package com.norsalor.bridgegate.gui.screen.workflow;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.db.TrackingReportField;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.AdvancedPropertiesDialog;
import com.norsalor.bridgegate.gui.comp.DatePatternBuilderDialog;
import com.norsalor.bridgegate.gui.comp.TimeZoneBuilderDialog;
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
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class TrackingReportScreen extends WorkflowScreenBase
{
    /**
     * This stays null until a tracking report field is selected. Handlers that open dialogs check
     * it first, because their buttons are usable before any selection.
     */
    private TrackingReportField lastSelectedTrackingReportField = null;
    Label lblPattern;
    Label lblTimeZone;
    Label lblPadDir;
    Label lblFillChar;
    Label lblLength;
    Label lblOnError;
    Label lblDefVal;
    public Text txtPattern;
    public Text txtTimeZone;
    public Text txtLength;
    public Text txtDefVal;
    public Button btnSessionMapName;
    public Button btnPattern;
    public Button btnTimeZone;
    public Button btnTrimData;
    public Button btnAdvancedProperties;
    public Button btnSessionWizard;
    public Combo cmbPadDir;
    public Combo cmbFillChar;
    public Combo cmbOnError;
    /**
     * This holds the detail panel. Its content is replaced on every rebuild.
     */
    ViewForm fieldTypeViewForm;

    // Rebuilds the field-type detail panel: its controls, listeners and layout, then loads the saved selections.
    private void createFieldTypeDateComposite() {
        // Only one detail panel may live in the view form at a time, so the previous one is
        // disposed before the new one is built. Without this, each rebuild would leave an orphaned
        // composite holding its own controls and listeners.
        Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
        if(oldComposite != null && !oldComposite.isDisposed())
            oldComposite.dispose();

        Composite fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
        fieldTypeComposite.setLayout(new FormLayout());

        lblSourceRecordName1 = new Label(fieldTypeComposite, SWT.NULL);
        lblSourceRecordName1.setText(LocalizedText.getLocalizedString("LBL_SOURCE_RECORD_NAME"));
        cmbSourceRecordName1 = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
        cmbSourceRecordName1.setItems(DataProvider.getRecordTypeComboValues());
        try{
            // Trading-partner keys are not a valid source record type here, so that entry is
            // dropped from the list. SWT's Combo.remove(String) throws when the item is absent, so
            // the catch lets lists without that entry pass through unchanged.
            cmbSourceRecordName1.remove(LocalizedText.getLocalizedString("TRADING_PARTNER_KEYS"));
        }catch (Exception e) {
            // ignore
        }
        cmbSourceRecordName1.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                saveRecordTypeSelection();
            }
        });

        lblWorkflowItem1 = new Label(fieldTypeComposite, SWT.NULL);
        lblWorkflowItem1.setText(LocalizedText.getLocalizedString("LBL_WORKFLOW_ITEM"));
        lblWorkflowItem1.setEnabled(false);
        cmbWorkflowItem1 = new Combo(fieldTypeComposite, SWT.BORDER);
        cmbWorkflowItem1.setEnabled(false);
        cmbWorkflowItem1.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                String wfItemName = cmbWorkflowItem1.getText();
                cmbSourceFieldName1.removeAll();

                // When the workflow item is a placeholder, the source field combo is reset to the
                // single empty entry and disabled, so no field name can be picked without a real
                // workflow item.
                if(wfItemName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) ||
                        wfItemName.equals(LocalizedText.getLocalizedString("SELECT"))) {

                    cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
                    cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
                    lblSourceFieldName1.setEnabled(false);
                    cmbSourceFieldName1.setEnabled(false);
                    return;
                }

                // Only a real workflow item name reaches this call, which fills and enables the
                // source field combo.
                onWorkflowItemSelection1(wfItemName);
            }
        });


        // The button starts disabled and is enabled elsewhere once a selection makes it
        // meaningful.
        btnSessionWizard = new Button(fieldTypeComposite, SWT.PUSH);
        btnSessionWizard.setText("...");
        btnSessionWizard.setEnabled(false);
        btnSessionWizard.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                HashMap map = new HashMap();
                map.put("SOURCE",        "OUTBOUND");

                // This uses whichever tracking report field was selected last, and does nothing if
                // that entry carries no field.
                Field fld = lastSelectedTrackingReportField.getField();
                if(fld == null) return;
                HashMap fieldMap = fld.getTemplateAttribs();
                map.put("OBJECT",        fieldMap);
                map.put("OBJECT_PARAM",  "1");

                //set flag for calling wf session wizard
                map.put("CALL_WORKFLOW_FLAG", true);

                //Map special controls
                map.put("TXT_REMOTE", cmbSourceFieldName1);
                // The wizard receives the live combos and this screen, so it can write its result
                // straight back into them instead of returning a value.
                map.put("TXT_REMOTE_PARENT", cmbWorkflowItem1);
                map.put("TXT_OUTBOUND", cmbOutboundCondition1);
                map.put("BASE_CLASS", TrackingReportScreen.this);

                new WFSessionVarWizard1(map);
            }
        });

        lblOutboundCondition1 = new Label(fieldTypeComposite, SWT.NULL);
        lblOutboundCondition1.setEnabled(false);
        lblOutboundCondition1.setText(LocalizedText.getLocalizedString("LBL_OUT_COND"));
        cmbOutboundCondition1 = new Combo(fieldTypeComposite, SWT.BORDER|SWT.READ_ONLY);
        cmbOutboundCondition1.setEnabled(false);

        cmbOutboundCondition1.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                try {
                    Field fld = lastSelectedTrackingReportField.getField();
                    HashMap fieldMap = fld.getTemplateAttribs();
                    // The stored outbound name and map name are cleared before the new choice is
                    // looked at. This means that picking a placeholder also leaves the field with
                    // no outbound mapping, rather than keeping the old one.
                    fieldMap.remove("OUTBOUND_NAME");
                    fieldMap.remove("MAPNAME");
                    cmbSourceFieldName1.removeAll();

                    String outbound = cmbOutboundCondition1.getText();
                    // A placeholder choice ("empty" or "select") leaves the source field combo
                    // holding only the empty entry, so it never shows names from the previous
                    // outbound condition.
                    if(outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) ||
                        outbound.equals(LocalizedText.getLocalizedString("SELECT"))) {

                        cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
                        cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
                        return;
                    }

                    setOutboundSelection1(outbound);
                }catch(Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        //add focus listener for outbound combo
        cmbOutboundCondition1.addFocusListener(new FocusAdapter() {
            public void focus(FocusEvent fe) {
                try {
                    Field fld = lastSelectedTrackingReportField.getField();
                    HashMap fieldMap = fld.getTemplateAttribs();
                    fieldMap.remove("OUTBOUND_NAME");
                    fieldMap.remove("MAPNAME");
                    cmbSourceFieldName1.removeAll();

                    String outbound = cmbOutboundCondition1.getText();
                    if(outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) ||
                        outbound.equals(LocalizedText.getLocalizedString("SELECT"))) {

                        cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
                        cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
                        return;
                    }

                    setOutboundSelection1(outbound);
                }catch(Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });


        lblSourceFieldName1 = new Label(fieldTypeComposite, SWT.NULL);
        lblSourceFieldName1.setText(LocalizedText.getLocalizedString("LBL_SOURCE_FIELD_NAME"));
        lblSourceFieldName1.setEnabled(false);
        cmbSourceFieldName1 = new Combo(fieldTypeComposite, SWT.BORDER);
        cmbSourceFieldName1.setEnabled(false);

        cmbSourceFieldName1.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                // The source field combo is editable, so its value is saved both on selection and
                // on focus loss. Typed text that is never picked from the list is still kept.
                setSourceFieldNameSelection1(cmbSourceFieldName1.getText());
            }
        });

        //add focus lost listener for source field name combo
        cmbSourceFieldName1.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                setSourceFieldNameSelection1(cmbSourceFieldName1.getText());
            }
        });

        btnSessionMapName = new Button (fieldTypeComposite, SWT.PUSH);
        btnSessionMapName.setText ("...");
        btnSessionMapName.setEnabled (false);
        btnSessionMapName.addListener (SWT.Selection, new Listener () {
             @Override
            public void handleEvent (Event event) {
                HashMap map = new HashMap();

                // The button can be pressed before any tracking report field is selected, so it
                // returns early instead of dereferencing null.
                if(lastSelectedTrackingReportField == null) return;

                Field fld = lastSelectedTrackingReportField.getField();
                HashMap fieldMap = fld.getTemplateAttribs();

                map.put("WORKFLOW", WorkflowController.getSelectedWorkflow());
                map.put("SOURCE", "OUTBOUND");
                map.put("OBJECT", fieldMap);
                map.put("TXT_REMOTE", cmbSourceFieldName1);
                // The wizard receives the label's current text as the type.
                map.put("TYPE", lblSourceFieldName1.getText());

                new WFSessionVarWizard3(map);
            }
        });


        lblPattern = new Label(fieldTypeComposite, SWT.NULL);
        lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));
        txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
        txtPattern.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                    savePatternSelection();
            }
        });

        btnPattern = new Button (fieldTypeComposite, SWT.PUSH);
        btnPattern.setText ("...");
        btnPattern.addListener (SWT.Selection, new Listener () {
            public void handleEvent (Event event) {
               if(lastSelectedTrackingReportField != null)
               {
                   Field fld = lastSelectedTrackingReportField.getField();
                   HashMap fieldMap = fld.getTemplateAttribs();
                   // The dialog edits txtPattern directly and receives the field's template
                   // attributes, so its result lands in both the text box and the field.
                   new DatePatternBuilderDialog(txtPattern,2,fieldMap);
               }
            }
        });

        lblTimeZone = new Label(fieldTypeComposite, SWT.NULL);
        lblTimeZone.setText(LocalizedText.getLocalizedString("LBL_TIMEZONE"));
        txtTimeZone = new Text(fieldTypeComposite, SWT.BORDER);
        txtTimeZone.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                    saveTimeZoneSelection();
            }
        });

        btnTimeZone = new Button (fieldTypeComposite, SWT.PUSH);
        btnTimeZone.setText ("...");
        btnTimeZone.addListener (SWT.Selection, new Listener () {
            public void handleEvent (Event event) {
              if(lastSelectedTrackingReportField != null)
              {
                  Field fld = lastSelectedTrackingReportField.getField();
                  HashMap fieldMap = fld.getTemplateAttribs();
                  // As with the pattern builder, the time zone dialog writes into txtTimeZone and
                  // gets the field's attributes.
                  new TimeZoneBuilderDialog(txtTimeZone,2,fieldMap);
              }
            }
        });

        lblPadDir = new Label(fieldTypeComposite, SWT.NULL);
        lblPadDir.setText(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION"));
        cmbPadDir = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
        cmbPadDir.setItems(new String[] { LocalizedText.getLocalizedString("LEFT"),
                                          LocalizedText.getLocalizedString("RIGHT")
                                        });
        // Left is shown by default until the saved padding direction is loaded at the end of this
        // method.
        cmbPadDir.setText(cmbPadDir.getItem(0));
        cmbPadDir.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                savePadDirSelection();
            }
        });

        lblFillChar = new Label(fieldTypeComposite, SWT.NULL);
        lblFillChar.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR"));
        // This combo is left editable, unlike padding direction and on-error, so a fill character
        // other than the listed ones can be typed.
        cmbFillChar = new Combo(fieldTypeComposite, SWT.BORDER);
        cmbFillChar.setItems(new String[] { LocalizedText.getLocalizedString("NONE"),
                                            LocalizedText.getLocalizedString("SPACE")
                                          });
        cmbFillChar.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                saveFillCharSelection();
            }
        });
        // A typed fill character produces no selection event, so focus loss is what saves it.
        cmbFillChar.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                saveFillCharSelection();
            }
        });

        lblLength = new Label(fieldTypeComposite, SWT.NULL);
        lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));
        txtLength = new Text(fieldTypeComposite, SWT.BORDER);
        txtLength.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                    saveLengthSelection();
            }
        });

        lblOnError = new Label(fieldTypeComposite, SWT.NULL);
        lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));
        cmbOnError = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
        // Only two on-error choices exist, and the combo is read-only, so the saved value must be
        // one of them.
        cmbOnError.setItems(new String[] { LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"),
                                           LocalizedText.getLocalizedString("LEAVE_BLANK")
                                         });
        cmbOnError.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                saveOnErrorSelection();
            }
        });

        lblDefVal = new Label(fieldTypeComposite, SWT.NULL);
        lblDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE"));
        txtDefVal = new Text(fieldTypeComposite, SWT.BORDER);
        txtDefVal.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                saveDefaultValueSelection();
            }
        });

        btnTrimData = new Button (fieldTypeComposite, SWT.CENTER | SWT.CHECK);
        btnTrimData.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA"));
        btnTrimData.addListener(SWT.Selection, new Listener () {
            public void handleEvent(Event event) {
                saveTrimDataSelection();
            }
        });

        btnAdvancedProperties = new Button (fieldTypeComposite, SWT.PUSH);
        btnAdvancedProperties.setText(LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES"));
        btnAdvancedProperties.addListener (SWT.Selection, new Listener () {
            public void handleEvent (Event event) {
               if(lastSelectedTrackingReportField != null)
               {
                   Field fld = lastSelectedTrackingReportField.getField();
                   // The advanced properties dialog works on the field itself and receives the
                   // button as its anchor.
                   new AdvancedPropertiesDialog(SWT.NONE, fld, btnAdvancedProperties);
               }
            }
        });

        // The layout uses two columns. Labels sit 10 px from the left edge, and their controls
        // start at 145 px and end 10 px from the right edge.
        FormData data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 10);
        lblSourceRecordName1.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100,-10);
        cmbSourceRecordName1.setLayoutData(data);

        data = new FormData();
        // Each row is attached to the label of the row above with an 8 px gap. Inserting a row
        // means re-pointing the next row's top attachment, or the two rows will overlap.
        data.top = new FormAttachment(lblSourceRecordName1, 8);
        data.left = new FormAttachment(0, 10);
        lblWorkflowItem1.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblSourceRecordName1, 8);
        data.left = new FormAttachment(0, 145);
        // Controls with a "..." button end 40 px from the right edge, leaving room for the button.
        data.right = new FormAttachment(100,-40);
        cmbWorkflowItem1.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblSourceRecordName1, 8);
        // The button starts 1 px after its combo and fills the remaining space up to 10 px from
        // the edge.
        data.left = new FormAttachment(cmbWorkflowItem1, 1);
        data.right = new FormAttachment(100,-10);
        btnSessionWizard.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblWorkflowItem1, 8);
        data.left = new FormAttachment(0, 10);
        lblOutboundCondition1.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblWorkflowItem1, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100,-10);
        cmbOutboundCondition1.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblOutboundCondition1, 8);
        data.left = new FormAttachment(0, 10);
        lblSourceFieldName1.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblOutboundCondition1, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100,-40);
        cmbSourceFieldName1.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblOutboundCondition1, 8);
        data.left = new FormAttachment(cmbSourceFieldName1, 1);
        data.right = new FormAttachment(100,-10);
        btnSessionMapName.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblSourceFieldName1, 8);
        data.left = new FormAttachment(0, 10);

        lblPattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblSourceFieldName1, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100,-40);
        txtPattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblSourceFieldName1, 8);
        data.left = new FormAttachment(txtPattern, 1);
        data.right = new FormAttachment(100,-10);
        // The height is fixed at 20 px so that the button matches the text box height rather than
        // its natural button height.
        data.height = 20;
        btnPattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPattern, 8);
        data.left = new FormAttachment(0, 10);
        lblTimeZone.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPattern, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100,-40);
        txtTimeZone.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPattern, 8);
        // This is attached to the right of txtPattern, which shares its right edge with
        // txtTimeZone, so both "..." buttons line up in one column.
        data.left = new FormAttachment(txtPattern, 1);
        data.right = new FormAttachment(100,-10);
        data.height = 20;
        btnTimeZone.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblTimeZone, 8);
        data.left = new FormAttachment(0, 10);
        lblPadDir.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblTimeZone, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100,-10);
        cmbPadDir.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPadDir, 8);
        data.left = new FormAttachment(0, 10);
        lblFillChar.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPadDir, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100,-10);
        cmbFillChar.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFillChar, 8);
        data.left = new FormAttachment(0, 10);
        lblLength.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFillChar, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100,-10);
        txtLength.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblLength, 8);
        data.left = new FormAttachment(0, 10);
        lblOnError.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblLength, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100,-10);
        cmbOnError.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblOnError, 8);
        data.left = new FormAttachment(0, 10);
        lblDefVal.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblOnError, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100,-10);
        txtDefVal.setLayoutData(data);

        data = new FormData();
        // A slightly larger 12 px gap sets the trim check box apart from the labelled rows. It
        // aligns with the control column because it has no label.
        data.top = new FormAttachment(lblDefVal, 12);
        data.left = new FormAttachment(0, 145);
        btnTrimData.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnTrimData, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100,-10);
        btnAdvancedProperties.setLayoutData(data);

        // The new composite is installed as the view form's content before styling, so the styles
        // are applied to the tree that is actually displayed.
        fieldTypeViewForm.setContent(fieldTypeComposite);
        Utils.changeStyles(fieldTypeComposite);

        //load save data.
        loadRecordTypeSelection();
        loadTimeZoneSelection();
        loadPatternSelection();
        loadPadDirSelection();
        loadFillCharSelection();
        loadLengthSelection();
        loadOnErrorSelection();
        loadTrimDataSelection();
        loadIgnoreGlobalSub();
        loadEscapeXML();
    }
}
