package com.norsalor.bridgegate.gui.screen.workflow;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.db.TrackingReportField;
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

public class TrackingReportScreen extends WorkflowScreenBase {

	private TrackingReportField lastSelectedTrackingReportField;

	Label lblPattern, lblOnError, lblPrecision, lblBitPosition, lblBitValue, lblDefVal;

	public Text txtPattern, txtPrecision, txtDefVal;

	public Button btnTrimData;

    public Button btnAdvancedProperties;

	public Button btnIsSigned, btnSessionWizard;

    public Combo cmbOnError, cmbBitPosition, cmbBitValue;
	
	ViewForm fieldTypeViewForm;

	/**
	 * Packed Integer Field:
	 */
	private void createFieldTypePackedIntComposite() {

		// Setup layout for Packed Integer
		Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
		// Each field type swaps in a fresh composite, so the previous one is disposed first.
		// Otherwise both would stay parented to the view form, and the old widgets would keep
		// firing listeners against stale fields.
		if (oldComposite != null && !oldComposite.isDisposed()) {
			oldComposite.dispose();
		}
		Composite fieldTypeComposite = new Composite(fieldTypeViewForm,
				SWT.NONE);
		fieldTypeComposite.setLayout(new FormLayout());

        lblSourceRecordName1 = new Label(fieldTypeComposite, SWT.NONE);
                lblSourceRecordName1.setText(LocalizedText.getLocalizedString("LBL_SOURCE_RECORD_NAME"));

        cmbSourceRecordName1 = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
        cmbSourceRecordName1.setItems(DataProvider.getRecordTypeComboValues());
		try {
			// The trading partner keys entry is dropped from this combo's choices. If the entry is
			// not in the list, Combo.remove throws, and that exception is ignored so the list
			// stays as loaded.
			cmbSourceRecordName1.remove(LocalizedText.getLocalizedString("TRADING_PARTNER_KEYS"));
		} catch (Exception e2) {
			
		}
        cmbSourceRecordName1.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
            	saveRecordTypeSelection();
            }
        });

        lblWorkflowItem1 = new Label(fieldTypeComposite, SWT.NONE);
                lblWorkflowItem1.setText(LocalizedText.getLocalizedString("LBL_WORKFLOW_ITEM"));

        cmbWorkflowItem1 = new Combo(fieldTypeComposite, SWT.BORDER);
        cmbWorkflowItem1.setEnabled(false);
        cmbWorkflowItem1.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                String wfItemName = cmbWorkflowItem1.getText();
                cmbSourceFieldName1.removeAll();
                // Picking a placeholder workflow item disables the source field controls and shows
                // the empty entry. Only a real item name reaches onWorkflowItemSelection1.
                if (wfItemName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || wfItemName.equals(LocalizedText.getLocalizedString("SELECT"))) {
                    cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
                    cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
                    lblSourceFieldName1.setEnabled(false);
                    cmbSourceFieldName1.setEnabled(false);
                    return;
                }
                
                onWorkflowItemSelection1(wfItemName);
            }


        });

        btnSessionWizard = new Button(fieldTypeComposite, SWT.PUSH);
        btnSessionWizard.setText("...");
        btnSessionWizard.setEnabled(false);

        btnSessionWizard.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {

                HashMap map = new HashMap();
                map.put("SOURCE", "OUTBOUND");

                // The wizard needs the selected field's template attributes, so nothing opens
                // until a tracking report field has been chosen.
                if(lastSelectedTrackingReportField == null) {
                    return;
                }

                if(lastSelectedTrackingReportField != null){
                    Field fld = lastSelectedTrackingReportField.getField();
                    HashMap fieldMap = fld.getTemplateAttribs();

                    map.put("OBJECT", fieldMap);
                    map.put("OBJECT_PARAM", "1");
                    map.put("CALL_WORKFLOW_FLAG", true);
                    // The wizard gets the live combos rather than their text, so it can write the
                    // chosen workflow item, outbound condition and source field back into this
                    // screen.
                    map.put("TXT_REMOTE", cmbSourceFieldName1);

                    map.put("TXT_REMOTE_PARENT", cmbWorkflowItem1);

                    map.put("TXT_OUTBOUND", cmbOutboundCondition1);

                    // The outer screen is passed as the base class so the wizard can call back
                    // into it.
                    map.put("BASE_CLASS", TrackingReportScreen.this);

                    new WFSessionVarWizard1(map);
                }

            }
        });

                lblOutboundCondition1 = new Label(fieldTypeComposite, SWT.NONE);
                lblOutboundCondition1.setEnabled(false);
                lblOutboundCondition1.setText(LocalizedText.getLocalizedString("LBL_OUT_COND"));

                cmbOutboundCondition1 = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
                cmbOutboundCondition1.setEnabled(false);
                cmbOutboundCondition1.addListener(SWT.Selection, new Listener() {
                    public void handleEvent(Event e) {
                        try {
                            if(lastSelectedTrackingReportField == null) {
                                return;
                            }

                            Field fld = lastSelectedTrackingReportField.getField();
                            HashMap fieldMap = fld.getTemplateAttribs();

                            // Clearing the outbound name and map name before reading the new
                            // choice means a placeholder pick leaves no earlier outbound binding
                            // in the field's template attributes.
                            fieldMap.remove("OUTBOUND_NAME");
                            fieldMap.remove("MAPNAME");

                            cmbSourceFieldName1.removeAll();
                            String outbound = cmbOutboundCondition1.getText();
                            // A placeholder choice (empty or select) leaves a single empty entry
                            // in the source field combo rather than an empty list, so getItem(0)
                            // on the next line always has an item.
                            if ( outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || outbound.equals(LocalizedText.getLocalizedString("SELECT"))) {
                                cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
                                cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
                            } else {

                                setOutboundSelection1(outbound);
                            }

                        } catch (Throwable t) { new ExceptionScreen(t); }
                    }
                });

                cmbOutboundCondition1.addFocusListener(new FocusAdapter() {
                    // This shares its body with the selection listener above, so an outbound
                    // condition is rebound the same way whichever path reaches it.
                    public void focus(FocusEvent fe) {
                        try {
                            if(lastSelectedTrackingReportField == null) {
                                return;
                            }
                            Field fld = lastSelectedTrackingReportField.getField();
                            HashMap fieldMap = fld.getTemplateAttribs();

                            fieldMap.remove("OUTBOUND_NAME");
                            fieldMap.remove("MAPNAME");

                            cmbSourceFieldName1.removeAll();
                            String outbound = cmbOutboundCondition1.getText();
                            if (outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || outbound.equals(LocalizedText.getLocalizedString("SELECT"))) {
                                cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
                                cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
                            } else {

                                setOutboundSelection1(outbound);
                            }

                        } catch (Throwable t) { new ExceptionScreen(t); }
                    }


                });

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


                cmbSourceFieldName1.addFocusListener(new FocusAdapter() {
                    // A typed source field name is saved when focus leaves. Selection events only
                    // cover picks from the list.
                    public void focusLost(FocusEvent event) {
                        setSourceFieldNameSelection1(cmbSourceFieldName1.getText());
                    }
                });

        lblPattern = new Label(fieldTypeComposite, SWT.NONE);
        lblPattern.setText(LocalizedText.getLocalizedString("LBL_DECIMAL_POINT_PRECISION"));
        txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
        txtPattern.addFocusListener(new FocusAdapter() {
            // Pattern, precision and default value are saved on focus loss, not per keystroke. An
            // edit is stored only once the user leaves the box.
            public void focusLost(FocusEvent event) {savePatternSelection();}
        });

        btnIsSigned = new Button(fieldTypeComposite, SWT.CHECK);
        btnIsSigned.setText(LocalizedText.getLocalizedString("LBL_SIGNED"));
        btnIsSigned.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
            	saveSignedSelection();
            }
        });

        lblPrecision = new Label(fieldTypeComposite, SWT.NONE);
        lblPrecision.setText(LocalizedText.getLocalizedString("LBL_PRECISION"));
        txtPrecision = new Text(fieldTypeComposite, SWT.BORDER);
        // Nine digits always fit in an int (999,999,999 is below 2,147,483,647), and the key
        // filter admits only integer input.
        txtPrecision.setTextLimit(9);
        txtPrecision.addKeyListener(new KeyAdapter() {
            public void keyPressed(final KeyEvent evt) {Utils.checkInteger(evt);}
        });
        txtPrecision.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {savePrecisionSelection();}
        });

        lblOnError = new Label(fieldTypeComposite, SWT.NONE);
        lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));
        cmbOnError = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
        // The list order gives index 0 to keeping the original data and index 1 to leaving the
        // value blank.
        cmbOnError.setItems(new String[] {
                LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"), LocalizedText.getLocalizedString("LEAVE_BLANK")
        });
        cmbOnError.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
            	saveOnErrorSelection();
            }
        });

        lblDefVal = new Label(fieldTypeComposite, SWT.NONE);
        lblDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE"));
        txtDefVal = new Text(fieldTypeComposite, SWT.BORDER);
        txtDefVal.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                saveDefaultValueSelection();
            }
        });

        btnTrimData = new Button(fieldTypeComposite, SWT.CHECK | SWT.CENTER);
        btnTrimData.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA"));
        btnTrimData.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
            	saveTrimDataSelection();
            }
        });

        btnAdvancedProperties = new Button(fieldTypeComposite, SWT.PUSH);
        btnAdvancedProperties.setText(LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES"));
        btnAdvancedProperties.addListener(SWT.Selection, new Listener() {
        	public void handleEvent(Event event) {

                // Advanced properties act on the selected field. Nothing happens while no field is
                // selected.
                if(lastSelectedTrackingReportField != null) {
                    Field fld = lastSelectedTrackingReportField.getField();
                    new AdvancedPropertiesDialog(SWT.NONE, fld, btnAdvancedProperties);
                }

			}
        });

		// Rows use a two-column scheme. Labels sit 10 px from the left, inputs start at 145 px and
		// end 10 px from the right edge, and each row hangs 8 px below the label of the row above.
		FormData data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 10);
        lblSourceRecordName1.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbSourceRecordName1.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblSourceRecordName1, 8);
        data.left = new FormAttachment(0, 10);
        lblWorkflowItem1.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblSourceRecordName1, 8);
        data.left = new FormAttachment(0, 145);
        // The workflow item combo stops 40 px short of the right edge to leave room for the
        // session wizard button. That button is attached 1 px after the combo and ends at -10.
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
        cmbSourceFieldName1.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblSourceFieldName1, 8);
        data.left = new FormAttachment(0, 10);
        lblPattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblSourceFieldName1, 8);
        data.left = new FormAttachment(0, 145);
        // The pattern box ends 100 px from the right, and the signed checkbox takes the strip from
        // -80 to -10 on the same row.
        data.right = new FormAttachment(100, -100);
        txtPattern.setLayoutData(data);

        data = new FormData();
        // The checkbox is placed 10 px below the row above instead of 8, which lines it up with
        // the adjacent text box.
        data.top = new FormAttachment(lblSourceFieldName1, 10);
        data.left = new FormAttachment(100, -80);
        data.right = new FormAttachment(100, -10);
        btnIsSigned.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPattern, 8);
        data.left = new FormAttachment(0, 10);
        lblPrecision.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPattern, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        txtPrecision.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPrecision, 8);
        data.left = new FormAttachment(0, 10);
        lblOnError.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPrecision, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbOnError.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblOnError, 8);
        data.left = new FormAttachment(0, 10);
        lblDefVal.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblOnError, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        txtDefVal.setLayoutData(data);

        data = new FormData();
        // The trim check box sits under the input column at 145 px, with a 12 px gap instead of
        // the usual 8.
        data.top = new FormAttachment(lblDefVal, 12);
        data.left = new FormAttachment(0, 145);
        btnTrimData.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnTrimData, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        btnAdvancedProperties.setLayoutData(data);

        // The new composite is set as content before the styles and stored values are applied, so
        // the loads fill widgets that are already in place.
        fieldTypeViewForm.setContent(fieldTypeComposite);

        // Load current selections:
        Utils.changeStyles(fieldTypeComposite);
        // The stored values are loaded only after every widget exists and the listeners are
        // attached. Each load must run after the widget it fills has been created.
        loadRecordTypeSelection();
        loadPatternSelection();
        loadPrecisionSelection();
        loadSignedSelection();
        loadOnErrorSelection();
        loadTrimDataSelection();
    }

    /**
     * Bit flag fields show just a bit position and a bit value, and the composite is rebuilt the
     * same way as for packed integers.
     */
    private void createFieldTypeBitFlagComposite() {
        // Setup layout for Bit Flag
        Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
        if (oldComposite != null && !oldComposite.isDisposed()) {
            oldComposite.dispose();
        }
        Composite fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
        fieldTypeComposite.setLayout(new FormLayout());

        // Row 1:
        lblBitPosition = new Label(fieldTypeComposite, SWT.NONE);
        lblBitPosition.setText(LocalizedText.getLocalizedString("LBL_BIT_POSITION"));
        cmbBitPosition = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
        // Positions are offered as 1 to 8, one per bit of a byte. The read-only style keeps any
        // other value out.
        cmbBitPosition.setItems(new String[] { "1", "2", "3", "4", "5", "6", "7", "8" });
        cmbBitPosition.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {saveBitPositionSelection();}
        });

        // Row 2:
        lblBitValue = new Label(fieldTypeComposite, SWT.NONE);
        lblBitValue.setText(LocalizedText.getLocalizedString("LBL_BIT_VALUE"));
        cmbBitValue = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
        // A bit value can only be 0 or 1.
        cmbBitValue.setItems(new String[] { "0", "1" });
        cmbBitValue.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {saveBitValueSelection();}
        });

        FormData data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 10);
        lblBitPosition.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbBitPosition.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblBitPosition, 8);
        data.left = new FormAttachment(0, 10);
        lblBitValue.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblBitPosition, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbBitValue.setLayoutData(data);

        // The content is set first, and styles and stored values are applied afterwards.
        fieldTypeViewForm.setContent(fieldTypeComposite);

        Utils.changeStyles(fieldTypeComposite);

        // Load current selections:
        loadBitPositionSelection();
        loadBitValueSelection();
    }

}
