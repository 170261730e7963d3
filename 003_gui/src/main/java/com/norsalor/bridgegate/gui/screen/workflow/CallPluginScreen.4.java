package com.norsalor.bridgegate.gui.screen.workflow;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.AdvancedPropertiesDialog;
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
import org.eclipse.swt.widgets.TreeItem;

public class CallPluginScreen extends WorkflowScreenBase {
	TreeItem lastSelectedInboundItem;

	Button btnAdvancedProperties;

	Text txtLength;
	Label lblConvertCase;
	Label lblFillChar;
	Label lblPadDir;
	Label lblLength;
	Button btnSessionWizard;
	Button btnSessionMapName;
	Button btnTrimData;
	Button btnReportTruncation;
	Combo cmbConvertCase;
	Combo cmbFillChar;
	Combo cmbPadDir;

	ViewForm fieldTypeViewForm;

	private void createFieldTypeAlphaComposite() {
		// Rebuilding replaces any earlier content of the view form. Disposing the old composite
		// first keeps repeated calls from leaving orphaned widgets behind.
		Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
		if (oldComposite != null && !oldComposite.isDisposed()) {
			oldComposite.dispose();
		}

		Composite fieldTypeComposite = new Composite(fieldTypeViewForm,
				SWT.NONE);
		fieldTypeComposite.setLayout(new FormLayout());

		lblSourceRecordName1 = new Label(fieldTypeComposite, SWT.NONE);
		lblSourceRecordName1.setText(LocalizedText
				.getLocalizedString("LBL_SOURCE_RECORD_NAME"));

		cmbSourceRecordName1 = new Combo(fieldTypeComposite, SWT.BORDER
				| SWT.READ_ONLY);
		cmbSourceRecordName1.setItems(sort(DataProvider
				.getRecordTypeComboValues()));
		// Variable records are not offered as a source here. Combo.remove(String) throws when the
		// item is absent, so the empty catch lets a list without that entry pass unchanged.
		try {
			cmbSourceRecordName1.remove(
					LocalizedText.getLocalizedString("VARIABLE"));
		}
		catch (Exception e) {};
		cmbSourceRecordName1.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				saveRecordTypeSelection();
			}
		});

		lblWorkflowItem1 = new Label(fieldTypeComposite, SWT.NONE);
		lblWorkflowItem1.setText(LocalizedText
				.getLocalizedString("LBL_WORKFLOW_ITEM"));

		cmbWorkflowItem1 = new Combo(fieldTypeComposite, SWT.BORDER);
		String[] wfItems = WorkflowController.getAvailableWfItemNames();
		cmbWorkflowItem1.setItems(sort(wfItems));
		// The workflow item combo, the session wizard button, the outbound condition and the
		// source field controls all start disabled. Code elsewhere must enable them.
		cmbWorkflowItem1.setEnabled(false);
		lblWorkflowItem1.setEnabled(false);
		cmbWorkflowItem1.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event e) {
				String wfItemName = cmbWorkflowItem1.getText();
				cmbSourceFieldName1.removeAll();

				// Choosing a placeholder entry resets the source field list to the single
				// EMPTY_COMBO item and disables it. This way no field name from an earlier
				// workflow item stays selectable.
				if (wfItemName.equals(LocalizedText
						.getLocalizedString("EMPTY_COMBO")) || 
							wfItemName.equals(LocalizedText
									.getLocalizedString("SELECT"))) {
					cmbSourceFieldName1.add(LocalizedText
							.getLocalizedString("EMPTY_COMBO"));
					// Item 0 is the placeholder that was just added, so the combo shows it instead
					// of blank text.
					cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
					lblSourceFieldName1.setEnabled(false);
					cmbSourceFieldName1.setEnabled(false);					
				} else {
					onWorkflowItemSelection1(wfItemName);
				}
			}
		});

		btnSessionWizard = new Button(fieldTypeComposite, SWT.PUSH);
		btnSessionWizard.setText("...");
		btnSessionWizard.setEnabled(false);
		// This button starts disabled. Its handler reads the inbound item without a null check, so
		// it relies on being enabled only while an inbound item is selected.
		btnSessionWizard.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// The wizard receives the live combos rather than their text, so it can write its
				// result straight back into this screen.
				HashMap map = new HashMap();
				map.put("SOURCE", "OUTBOUND");
				Field field = (Field) lastSelectedInboundItem.getData();
				map.put("OBJECT", field);
				map.put("OBJECT_PARAM", "1");
				map.put("CALL_WORKFLOW_FLAG", true);
				map.put("TXT_REMOTE", cmbSourceFieldName1);
				map.put("TXT_REMOTE_PARENT", cmbWorkflowItem1);
				map.put("TXT_OUTBOUND", cmbOutboundCondition1);
				map.put("BASE_CLASS", CallPluginScreen.this);

				new WFSessionVarWizard1(map);
			}
		});

		lblOutboundCondition1 = new Label(fieldTypeComposite, SWT.NONE);
		lblOutboundCondition1.setEnabled(false);
		lblOutboundCondition1.setText(LocalizedText
				.getLocalizedString("LBL_OUT_COND"));

		cmbOutboundCondition1 = new Combo(fieldTypeComposite, SWT.BORDER
				| SWT.READ_ONLY);
		cmbOutboundCondition1.setEnabled(false);
		cmbOutboundCondition1.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {

				try {
					Field field = (Field) lastSelectedInboundItem.getData();
					// The outbound name and map name are cleared before the source field list is
					// rebuilt, so a mapping from the previous condition never survives a change of
					// condition.
					field.setOutboundName(null);
					field.setMapName(null);

					cmbSourceFieldName1.removeAll();

					String outbound = cmbOutboundCondition1.getText();

					if (outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))
							|| outbound
									.equals(LocalizedText.getLocalizedString("SELECT"))) {
						cmbSourceFieldName1.add(LocalizedText
								.getLocalizedString("EMPTY_COMBO"));
						cmbSourceFieldName1.setText(cmbSourceFieldName1
								.getItem(0));
						// On a placeholder, processing stops after resetting the list, so the
						// field keeps the null names set above.
						return;
					}

					setOutboundSelection1(outbound);
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		cmbOutboundCondition1.addFocusListener(new FocusAdapter() {
			public void focus(FocusEvent fe) {
				try {
					Field field = (Field) lastSelectedInboundItem.getData();
					field.setOutboundName(null);
					field.setMapName(null);

					cmbSourceFieldName1.removeAll();

					String outbound = cmbOutboundCondition1.getText();

					if (outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))
							|| outbound
									.equals(LocalizedText.getLocalizedString("SELECT"))) {
						cmbSourceFieldName1.add(LocalizedText
								.getLocalizedString("EMPTY_COMBO"));
						cmbSourceFieldName1.setText(cmbSourceFieldName1
								.getItem(0));
						return;
					}

					setOutboundSelection1(outbound);
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		lblSourceFieldName1 = new Label(fieldTypeComposite, SWT.NONE);
		lblSourceFieldName1.setText(LocalizedText
				.getLocalizedString("LBL_SOURCE_FIELD_NAME"));
		lblSourceFieldName1.setEnabled(false);

		// This combo is editable, so a typed name is also saved on focus loss, not only on list
		// selection.
		cmbSourceFieldName1 = new Combo(fieldTypeComposite, SWT.BORDER);
		cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));

		cmbSourceFieldName1.setEnabled(false);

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

		btnSessionMapName = new Button(fieldTypeComposite, SWT.PUSH);
		btnSessionMapName.setText("...");
		btnSessionMapName.setEnabled(false);
		btnSessionMapName.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				HashMap map = new HashMap();

				// Without a selected inbound item there is no field for the wizard to work on.
				if (lastSelectedInboundItem == null)
					return;

				Field field = (Field) lastSelectedInboundItem.getData();
				map.put("WORKFLOW", WorkflowController.getSelectedWorkflow());
				map.put("SOURCE", "OUTBOUND");
				map.put("OBJECT", field);
				map.put("TXT_REMOTE", cmbSourceFieldName1);
				map.put("TYPE", lblSourceFieldName1.getText());

				new WFSessionVarWizard3(map);
			}
		});

		lblConvertCase = new Label(fieldTypeComposite, SWT.NONE);
		lblConvertCase.setText(LocalizedText
				.getLocalizedString("LBL_CONVERT_CASE"));

		cmbConvertCase = new Combo(fieldTypeComposite, SWT.BORDER
				| SWT.READ_ONLY);
		cmbConvertCase.setItems(new String[] {
				LocalizedText.getLocalizedString("DO_NOT_CONVERT"),
				LocalizedText.getLocalizedString("UPPER_CASE"),
				LocalizedText.getLocalizedString("LOWER_CASE"),
				LocalizedText.getLocalizedString("PROPER_CASE"), });

		cmbConvertCase.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveConvertCaseSelection();
			}
		});

		lblPadDir = new Label(fieldTypeComposite, SWT.NONE);
		lblPadDir.setText(LocalizedText
				.getLocalizedString("LBL_PADDING_DIRECTION"));

		cmbPadDir = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbPadDir.setItems(new String[] {
				LocalizedText.getLocalizedString("RIGHT"),
				LocalizedText.getLocalizedString("LEFT"), });
		// RIGHT is the default shown until loadPadDirSelection applies the field's stored value.
		cmbPadDir.setText(cmbPadDir.getItem(0));

		cmbPadDir.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				savePadDirSelection();
			}
		});

		lblFillChar = new Label(fieldTypeComposite, SWT.NONE);
		lblFillChar.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR"));

		// The fill character combo is editable so that a character other than SPACE can be typed.
		// The value is saved on focus loss as well as on selection.
		cmbFillChar = new Combo(fieldTypeComposite, SWT.BORDER);
		cmbFillChar.setItems(new String[] {
				LocalizedText.getLocalizedString("SPACE"),
		});

		cmbFillChar.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveFillCharSelection();
			}
		});

		cmbFillChar.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				saveFillCharSelection();
			}
		});

		lblLength = new Label(fieldTypeComposite, SWT.NONE);
		lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));

		txtLength = new Text(fieldTypeComposite, SWT.BORDER);
		// A limit of nine digits keeps the length within int range: 999,999,999 is below
		// 2,147,483,647.
		txtLength.setTextLimit(9);
		txtLength.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt)
			{
				// Key presses are filtered so only integer input reaches the text. The value
				// itself is saved only when focus is lost, not per keystroke.
				Utils.checkInteger(evt);
			}
		});
		txtLength.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				saveLengthSelection();
			}
		});
		
		btnTrimData = new Button(fieldTypeComposite, 16777248);
		btnTrimData.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA"));
		btnTrimData.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveTrimDataSelection();
			}
		});		


		btnReportTruncation =
			new Button(fieldTypeComposite,SWT.CHECK);
		btnReportTruncation.setText(LocalizedText.getLocalizedString(
				"BTN_REPORT_TRUNCATION_ERRORS"));
		btnReportTruncation.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveReportFieldTruncation();
			}
		});		

		btnAdvancedProperties = new Button(fieldTypeComposite, SWT.PUSH);
		
		// When a field is selected, the button text is derived from its template attributes.
		// Otherwise it shows the generic label.
		if (lastSelectedInboundItem != null) {
			Field field = (Field)lastSelectedInboundItem.getData();
			
			btnAdvancedProperties.setText(Utils.setAdvancedPropertiesButtonText
				(field.getTemplateAttribs()));			
		} else {
			btnAdvancedProperties.setText(LocalizedText.getLocalizedString(
					"BTN_ADV_PROPERTIES"));
		}
		
		btnAdvancedProperties.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// The dialog needs a field, so clicks with nothing selected are ignored.
				if (lastSelectedInboundItem != null) {
					Field field = (Field)lastSelectedInboundItem.getData();
					new AdvancedPropertiesDialog(0, field, btnAdvancedProperties);
				}
			}
		});

		// Labels sit at x=10 and inputs start at x=145 with a 10 px right inset. Rows stack 8 px
		// apart, and the check buttons row is 12 px apart.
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
		// This combo ends 40 px from the right edge, leaving room for the "..." button placed 1 px
		// after it. The source field row attaches its button the same way.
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
		data.top = new FormAttachment(btnReportTruncation, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		btnAdvancedProperties.setLayoutData(data);

		// The composite must be installed before styles are applied and values are loaded, so
		// those steps act on the visible widgets.
		fieldTypeViewForm.setContent(fieldTypeComposite);
		
		Utils.changeStyles(fieldTypeComposite);
		
		// Loading runs last, after every widget and listener exists. Setting widget values from
		// code does not raise SWT Selection events, so loading does not trigger the save handlers.
		loadRecordTypeSelection();
		loadConvertCaseSelection();
		loadPadDirSelection();
		loadFillCharSelection();
		loadLengthSelection();
		loadTrimDataSelection();
		loadReportFieldTruncation();
	}
}
