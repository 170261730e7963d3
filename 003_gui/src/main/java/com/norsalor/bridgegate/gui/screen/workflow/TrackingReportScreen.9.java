package com.norsalor.bridgegate.gui.screen.workflow;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.db.TrackingReportField;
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

/**
 * Screen for editing a workflow tracking report field; every handler below reads and edits the
 * field held in lastSelectedTrackingReportField, so each one returns or does nothing while it is
 * null.
 */
public class TrackingReportScreen extends WorkflowScreenBase {

	private TrackingReportField lastSelectedTrackingReportField;

	Label lblPattern;
	Label lblOnError;
	Label lblPrecision;
	Label lblDefVal;

	public Text txtPattern;
	public Text txtPrecision;
	public Button btnSessionMapName;
	public Button btnPattern;
	public Button btnTrimData;
	public Button btnAdvancedProperties;
	public Button btnUseRoundingForFloats;
	public Button btnSessionWizard;
	public Combo cmbOnError;
	public Text txtDefVal;

	ViewForm fieldTypeViewForm;

	/**
	 * This method creates the FieldTypeComposite which contains the appropriate
	 * controls for it's intented purpose.
	 */
	private void createFieldTypeFloatComposite() {
		// Each call rebuilds the whole composite, so any composite already in the view form is
		// disposed first to avoid stacking a second set of controls under it.
		Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
		if (oldComposite != null && !oldComposite.isDisposed()) {
			oldComposite.dispose();
		}

		Composite fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
		fieldTypeComposite.setLayout(new FormLayout());

		// Row#1
		lblSourceRecordName1 = new Label(fieldTypeComposite, SWT.NONE);
		lblSourceRecordName1.setText(LocalizedText.getLocalizedString("LBL_SOURCE_RECORD_NAME"));

		cmbSourceRecordName1 = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
		cmbSourceRecordName1.setItems(DataProvider.getRecordTypeComboValues());
		// Removing an item that is not in the list throws, and that case is ignored, so the
		// trading partner keys entry is dropped only when the record type list contains it.
		try {
			cmbSourceRecordName1.remove(LocalizedText.getLocalizedString("TRADING_PARTNER_KEYS"));
		} catch (Exception es) {
		}
		cmbSourceRecordName1.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveRecordTypeSelection();
			}
		});

		lblWorkflowItem1 = new Label(fieldTypeComposite, SWT.NONE);
		lblWorkflowItem1.setEnabled(false);
		lblWorkflowItem1.setText(LocalizedText.getLocalizedString("LBL_WORKFLOW_ITEM"));

		cmbWorkflowItem1 = new Combo(fieldTypeComposite, SWT.BORDER);
		cmbWorkflowItem1.setEnabled(false);
		cmbWorkflowItem1.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				String wfItemName = cmbWorkflowItem1.getText();
				cmbSourceFieldName1.removeAll();
				// The empty and select placeholders both mean no workflow item, so the source
				// field combo is reset to the single empty entry and disabled instead of being
				// filled.
				if (wfItemName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || wfItemName.equals(LocalizedText.getLocalizedString("SELECT"))) {
					cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
					cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
					lblSourceFieldName1.setEnabled(false);
					cmbSourceFieldName1.setEnabled(false);
				} else {
					onWorkflowItemSelection1(wfItemName);
				}
			}
		});

		// Row #2
		btnSessionWizard = new Button(fieldTypeComposite, SWT.PUSH);
		// The wizard is handed the source field, workflow item and outbound condition combos, so
		// it can write its results straight back into these controls.
		btnSessionWizard.setText("...");
		btnSessionWizard.setEnabled(false);
		btnSessionWizard.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				Field fld;
				HashMap fieldMap;
				HashMap map = new HashMap();
				map.put("SOURCE", "OUTBOUND");
				// The null check returns early, so the later non-null test always holds.
				if (lastSelectedTrackingReportField == null)
					return;
				if (lastSelectedTrackingReportField != null) {
					fld = lastSelectedTrackingReportField.getField();
					fieldMap = fld.getTemplateAttribs();
					map.put("OBJECT", fieldMap);
					map.put("OBJECT_PARAM", "1");
					map.put("CALL_WORKFLOW_FLAG", true);
					map.put("TXT_REMOTE", cmbSourceFieldName1);
					map.put("TXT_REMOTE_PARENT", cmbWorkflowItem1);
					map.put("TXT_OUTBOUND", (cmbOutboundCondition1));
					map.put("BASE_CLASS", TrackingReportScreen.this);
					new WFSessionVarWizard1(map);
				}
			}
		});

		// Row #3
		lblOutboundCondition1 = new Label(fieldTypeComposite, SWT.NONE);
		lblOutboundCondition1.setEnabled(false);
		lblOutboundCondition1.setText(LocalizedText.getLocalizedString("LBL_OUT_COND"));

		cmbOutboundCondition1 = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
		cmbOutboundCondition1.setEnabled(false);
		cmbOutboundCondition1.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				try {
					Field fld;
					HashMap fieldMap;

					if (lastSelectedTrackingReportField == null)
						return;

					fld = lastSelectedTrackingReportField.getField();
					fieldMap = fld.getTemplateAttribs();
					// Clearing the stored outbound name and map name before the new selection is
					// applied means a placeholder choice leaves the field with neither value set.
					fieldMap.remove("OUTBOUND_NAME");
					fieldMap.remove("MAPNAME");

					cmbSourceFieldName1.removeAll();

					String strOutbound = cmbOutboundCondition1.getText();
					// With a placeholder selected the source field combo gets only the empty
					// entry, and setOutboundSelection1 is not called.
					if (strOutbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || strOutbound.equals(LocalizedText.getLocalizedString("SELECT"))) {
						cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
						cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));

					} else {
						setOutboundSelection1(strOutbound);
					}
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		// This handler repeats the selection handler, but FocusAdapter has no method called focus,
		// so this method is not one of its overrides and focus changes do not call it.
		cmbOutboundCondition1.addFocusListener(new FocusAdapter() {
			public void focus(FocusEvent fe) {
				try {
					Field fld;
					HashMap fieldMap;

					if (lastSelectedTrackingReportField == null)
						return;

					fld = lastSelectedTrackingReportField.getField();
					fieldMap = fld.getTemplateAttribs();
					fieldMap.remove("OUTBOUND_NAME");
					fieldMap.remove("MAPNAME");

					cmbSourceFieldName1.removeAll();

					String strOutbound = cmbOutboundCondition1.getText();
					if (strOutbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || strOutbound.equals(LocalizedText.getLocalizedString("SELECT"))) {
						cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
						cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));

					} else {
						setOutboundSelection1(strOutbound);
					}
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		// Row #4
		lblSourceFieldName1 = new Label(fieldTypeComposite, SWT.NONE);
		lblSourceFieldName1.setText(LocalizedText.getLocalizedString("LBL_SOURCE_FIELD_NAME"));
		lblSourceFieldName1.setEnabled(false);

		cmbSourceFieldName1 = new Combo(fieldTypeComposite, SWT.BORDER);
		cmbSourceFieldName1.setEnabled(false);
		// The selection is saved both on selection and on focus loss, so text typed into this
		// editable combo is also stored, not only items picked from the list.
		cmbSourceFieldName1.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				setSourceFieldNameSelection1(cmbSourceFieldName1.getText());
			}
		});
		cmbSourceFieldName1.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				setSourceFieldNameSelection1(cmbSourceFieldName1.getText());
			}
		});

		// Session variable wizard
		btnSessionMapName = new Button(fieldTypeComposite, SWT.PUSH);
		btnSessionMapName.setText("...");
		btnSessionMapName.setEnabled(false);
		btnSessionMapName.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				Field fld;
				HashMap fieldMap;
				HashMap map = new HashMap();
				if (lastSelectedTrackingReportField == null)
					return;
				if (lastSelectedTrackingReportField != null) {
					fld = lastSelectedTrackingReportField.getField();
					fieldMap = fld.getTemplateAttribs();
					// This wizard is given the selected workflow and the source field label text
					// as its type, and writes its result back into the source field combo.
					map.put("WORKFLOW", WorkflowController.getSelectedWorkflow());
					map.put("SOURCE", "OUTBOUND");
					map.put("OBJECT", fieldMap);
					map.put("TXT_REMOTE", cmbSourceFieldName1);
					map.put("TYPE", lblSourceFieldName1.getText());
					new WFSessionVarWizard3(map);
				}
			}
		});

		// Row #5
		lblPattern = new Label(fieldTypeComposite, SWT.NONE);
		lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));

		txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
		// The pattern is saved only when the text box loses focus; typing alone does not update
		// the field.
		txtPattern.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				savePatternSelection();
			}
		});

		// Pattern selection button
		btnPattern = new Button(fieldTypeComposite, SWT.PUSH);
		btnPattern.setText("...");
		btnPattern.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				Field fld;
				HashMap fieldMap;
				Control[] c;
				if (lastSelectedTrackingReportField != null) {
					fld = lastSelectedTrackingReportField.getField();
					fieldMap = fld.getTemplateAttribs();

					// The number pattern dialog gets the pattern, precision and rounding controls
					// in this order, so it can fill all three from one choice.
					c = new Control[3];
					c[0] = txtPattern;
					c[1] = txtPrecision;
					c[2] = btnUseRoundingForFloats;

					new NumberPatternBuilderDialog(c, SWT.NONE, fieldMap);
				}
			}
		});

		// Row #6
		lblPrecision = new Label(fieldTypeComposite, SWT.NONE);
		lblPrecision.setText(LocalizedText.getLocalizedString("LBL_PRECISION"));

		txtPrecision = new Text(fieldTypeComposite, SWT.BORDER);
		txtPrecision.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				savePrecisionSelection();
			}
		});

		// Row #7
		lblOnError = new Label(fieldTypeComposite, SWT.NONE);
		lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));

		cmbOnError = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
		// On error offers only two choices, keep original data or leave blank, in this fixed
		// order.
		cmbOnError.setItems(new String[] { LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"), LocalizedText.getLocalizedString("LEAVE_BLANK") });
		cmbOnError.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveOnErrorSelection();
			}
		});

		// Row #8
		lblDefVal = new Label(fieldTypeComposite, SWT.NONE);
		lblDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE"));

		txtDefVal = new Text(fieldTypeComposite, SWT.BORDER);
		// Like the pattern, the default value is saved only on focus loss.
		txtDefVal.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				saveDefaultValueSelection();
			}
		});

		// Row #9
		btnTrimData = new Button(fieldTypeComposite, SWT.CHECK | SWT.CENTER);
		btnTrimData.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA"));
		btnTrimData.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveTrimDataSelection();
			}
		});

		// Row #10
		btnUseRoundingForFloats = new Button(fieldTypeComposite, SWT.CHECK);
		btnUseRoundingForFloats.setText(LocalizedText.getLocalizedString("BTN_ALLOW_ROUNDING_FOR_FLOAT"));
		btnUseRoundingForFloats.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveUseRoundingForFloatsSelection();
			}
		});

		// Row #11
		btnAdvancedProperties = new Button(fieldTypeComposite, SWT.PUSH);
		btnAdvancedProperties.setText(LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES"));
		btnAdvancedProperties.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				Field fld;
				if (lastSelectedTrackingReportField != null) {
					fld = lastSelectedTrackingReportField.getField();
					// The button itself is passed to the advanced properties dialog along with the
					// field.
					new AdvancedPropertiesDialog(SWT.NONE, fld, btnAdvancedProperties);
				}
			}
		});

		FormData data;

		// Row #1
		data = new FormData();
		// Labels start 10 pixels from the left edge and inputs at 145, so every input lines up in
		// one column regardless of label width.
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 10);
		lblSourceRecordName1.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 145);
		// Inputs stretch to 10 pixels from the right edge; combos that carry a "..." button stop
		// at 40 pixels so the button fits in the 30 pixel gap.
		data.right = new FormAttachment(100, -10);
		cmbSourceRecordName1.setLayoutData(data);

		// Row #2
		data = new FormData();
		// Each row hangs 8 pixels below the label of the row above, which relies on labels and
		// their inputs being about the same height.
		data.top = new FormAttachment(lblSourceRecordName1, 8);
		data.left = new FormAttachment(0, 10);
		lblWorkflowItem1.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblSourceRecordName1, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -40);
		cmbWorkflowItem1.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblSourceRecordName1, 8);
		// The button attaches 1 pixel past the combo's right side and runs to the same right
		// margin as the full-width inputs.
		data.left = new FormAttachment(cmbWorkflowItem1, 1);
		data.right = new FormAttachment(100, -10);
		btnSessionWizard.setLayoutData(data);

		// Row #3
		data = new FormData();
		data.top = new FormAttachment(lblWorkflowItem1, 8);
		data.left = new FormAttachment(0, 10);
		lblOutboundCondition1.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblWorkflowItem1, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		cmbOutboundCondition1.setLayoutData(data);

		// Row #4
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
		data.top = new FormAttachment(lblOutboundCondition1, 8);
		data.left = new FormAttachment(cmbSourceFieldName1, 1);
		data.right = new FormAttachment(100, -10);
		btnSessionMapName.setLayoutData(data);

		// Row #5
		data = new FormData();
		data.top = new FormAttachment(lblSourceFieldName1, 8);
		data.left = new FormAttachment(0, 10);
		lblPattern.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblSourceFieldName1, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -40);
		txtPattern.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblSourceFieldName1, 8);
		data.left = new FormAttachment(txtPattern, 1);
		data.right = new FormAttachment(100, -10);
		// The pattern button gets a fixed height of 20 pixels to match the text box beside it.
		data.height = 20;
		btnPattern.setLayoutData(data);

		// Row #6
		data = new FormData();
		data.top = new FormAttachment(lblPattern, 8);
		data.left = new FormAttachment(0, 10);
		lblPrecision.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblPattern, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		txtPrecision.setLayoutData(data);

		// Row #7
		data = new FormData();
		data.top = new FormAttachment(lblPrecision, 8);
		data.left = new FormAttachment(0, 10);
		lblOnError.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblPrecision, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		cmbOnError.setLayoutData(data);

		// Row #8
		data = new FormData();
		data.top = new FormAttachment(lblOnError, 8);
		data.left = new FormAttachment(0, 10);
		lblDefVal.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblOnError, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		txtDefVal.setLayoutData(data);

		// Row #9
		data = new FormData();
		// The trim check box has no label and sits in the input column, with a 12 pixel gap below
		// the default value row instead of 8.
		data.top = new FormAttachment(lblDefVal, 12);
		data.left = new FormAttachment(0, 145);
		btnTrimData.setLayoutData(data);

		// Row #10
		data = new FormData();
		data.top = new FormAttachment(btnTrimData, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		btnUseRoundingForFloats.setLayoutData(data);

		// Row #11
		data = new FormData();
		data.top = new FormAttachment(btnUseRoundingForFloats, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		btnAdvancedProperties.setLayoutData(data);

		// Set the content of the view form
		fieldTypeViewForm.setContent(fieldTypeComposite);
		// Styles are applied after setContent so every control in the new composite is included.
		Utils.changeStyles(fieldTypeComposite);

		// Load the current selections after components are created
		loadRecordTypeSelection();
		// The default value text box is not loaded in this sequence.
		loadPatternSelection();
		loadPrecisionSelection();
		loadOnErrorSelection();
		loadTrimDataSelection();
		loadUseRoundingForFloatsSelection();
		loadIgnoreGlobalSub();
		loadEscapeXML();
	}

}
