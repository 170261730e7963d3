package com.norsalor.bridgegate.gui.screen.workflow;

import com.norsalor.bridgegate.Variable;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.AdvancedPropertiesDialog;
import com.norsalor.bridgegate.gui.comp.NumberPatternBuilderDialog;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard1;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard3;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.scheduler.ScheduleLocalizationUtil;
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

	Label lblPattern;
	Label lblDateInterval;
	Label lblOnError;
	Label lblDefVal;

	public Text txtPattern;
	public Text txtPrecision;
	public Text txtDefVal;

	public Button btnSessionWizard;
	public Button btnSessionMapName;
	public Button btnPattern;
	public Button btnTrimData;
	public Button btnAdvancedProperties;
	public Button btnUseRoundingForFloats;

	public Combo cmbOnError;
	public Combo cmbDateInterval;

	boolean precedingActionUsesDate = false;

	ViewForm fieldTypeViewForm;

	/**
	 * Rebuilds the field-type panel from scratch on every call. Any previous content of
	 * fieldTypeViewForm is disposed first, and the widget fields of this screen are rebound to the
	 * new controls.
	 */
	private void createFieldTypeIntegerComposite() {
		Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
		// Without this dispose, each rebuild would leave the old composite and its widgets alive
		// under the same ViewForm.
		if (oldComposite != null && !oldComposite.isDisposed()) oldComposite.dispose();
		Composite fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
		fieldTypeComposite.setLayout(new FormLayout());
		lblSourceRecordName1 = new Label(fieldTypeComposite, SWT.NONE);
		lblSourceRecordName1.setText(LocalizedText.getLocalizedString("LBL_SOURCE_RECORD_NAME"));
		cmbSourceRecordName1 = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
		// The list is filled from DataProvider on every rebuild, so any change to the record types
		// shows up the next time the panel is created.
		cmbSourceRecordName1.setItems(DataProvider.getRecordTypeComboValues());
		try {
			// Combo.remove(String) throws when the string is not an item. The catch turns a
			// missing entry into a no-op.
			cmbSourceRecordName1.remove(LocalizedText.getLocalizedString("TRADING_PARTNER_KEYS"));
		} catch (Exception e) {
			// the item is not always in the list
		}
		cmbSourceRecordName1.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				saveRecordTypeSelection();
			}

		});
		lblWorkflowItem1 = new Label(fieldTypeComposite, SWT.NONE);
		lblWorkflowItem1.setText(LocalizedText.getLocalizedString("LBL_WORKFLOW_ITEM"));
		lblWorkflowItem1.setEnabled(false);
		// This combo has no READ_ONLY style, so the user can type a name that is not in the list.
		cmbWorkflowItem1 = new Combo(fieldTypeComposite, SWT.BORDER);
		cmbWorkflowItem1.setEnabled(false);
		cmbWorkflowItem1.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event e) {
				String wfItemName = cmbWorkflowItem1.getText();
				cmbSourceFieldName1.removeAll();
				// A placeholder choice clears the source field list down to the single empty entry
				// and disables it. It returns before any workflow item lookup.
				if (wfItemName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))
						|| wfItemName.equals(LocalizedText.getLocalizedString("SELECT"))) {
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
				// The wizard receives the variable's own field map and the three combos it fills
				// in. BASE_CLASS lets the wizard call back into this screen.
				Variable var = (Variable) lastSelectedVariableItem.getData();
				// Nothing is opened when the selected tree item carries no Variable.
				if (var == null) return;
				HashMap fieldMap = var.getFieldMap();
				map.put("OBJECT", fieldMap);
				map.put("OBJECT_PARAM", "1");
				map.put("CALL_WORKFLOW_FLAG", Boolean.TRUE);
				map.put("TXT_REMOTE", cmbSourceFieldName1);
				map.put("TXT_REMOTE_PARENT", cmbWorkflowItem1);
				map.put("TXT_OUTBOUND", cmbOutboundCondition1);
				map.put("BASE_CLASS", VariableScreen.this);
				new WFSessionVarWizard1(map);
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
					Variable var = (Variable) lastSelectedVariableItem.getData();
					HashMap fieldMap = var.getFieldMap();
					// Any stored outbound name and map name are dropped before the new condition
					// is applied. This way a value picked under the previous condition never
					// survives the change, even when the new choice is a placeholder.
					fieldMap.remove("OUTBOUND_NAME");
					fieldMap.remove("MAPNAME");
					cmbSourceFieldName1.removeAll();
					String outbound = cmbOutboundCondition1.getText();
					if (outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))
							|| outbound.equals(LocalizedText.getLocalizedString("SELECT"))) {
						cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
						cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
						return;
					}
					setOutboundSelection1(outbound);
				} catch (Throwable t) {
					// Failures are shown in an ExceptionScreen instead of propagating out of the
					// SWT event handler.
					new ExceptionScreen(t);
				}
			}

		});
		cmbOutboundCondition1.addFocusListener(new FocusAdapter() {

			public void focus(FocusEvent fe) {
				try {
					Variable var = (Variable) lastSelectedVariableItem.getData();
					HashMap fieldMap = var.getFieldMap();
					fieldMap.remove("OUTBOUND_NAME");
					fieldMap.remove("MAPNAME");
					cmbSourceFieldName1.removeAll();
					String outbound = cmbOutboundCondition1.getText();
					if (outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))
							|| outbound.equals(LocalizedText.getLocalizedString("SELECT"))) {
						cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
						cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
						return;
					}
					setOutboundSelection1(outbound);
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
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
		// The combo is editable, so typed text is saved on focus loss as well as on selection.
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
				// The map built for the wizard is discarded when no variable item has been
				// selected yet.
				if (lastSelectedVariableItem == null) return;
				Variable var = (Variable) lastSelectedVariableItem.getData();
				HashMap fieldMap = var.getFieldMap();
				map.put("WORKFLOW", WorkflowController.getSelectedWorkflow());
				map.put("SOURCE", "OUTBOUND");
				map.put("OBJECT", fieldMap);
				map.put("TXT_REMOTE", cmbSourceFieldName1);
				map.put("TYPE", lblSourceFieldName1.getText());
				// TYPE passes the label's current text, so the wizard sees the localized caption.
				new WFSessionVarWizard3(map);
			}

		});
		lblPattern = new Label(fieldTypeComposite, SWT.NONE);
		lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));
		txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
		txtPattern.addFocusListener(new FocusAdapter() {

			public void focusLost(FocusEvent event) {
				savePatternSelection();
			}

		});
		btnPattern = new Button(fieldTypeComposite, SWT.PUSH);
		btnPattern.setText("...");
		btnPattern.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				// Pattern building needs a selected variable, because the dialog works on that
				// variable's field map.
				if (lastSelectedVariableItem != null) {
					Variable var = (Variable) lastSelectedVariableItem.getData();
					HashMap fieldMap = var.getFieldMap();
					// The dialog is given the pattern text, the precision text and the rounding
					// check box, in that order, together with the field map.
					new NumberPatternBuilderDialog(new Control[] { txtPattern, txtPrecision, btnUseRoundingForFloats },
							5, fieldMap);
				}
			}

		});
		// The date-interval label and combo exist only when the preceding action uses a date. When
		// the flag is false these fields are not assigned here and keep whatever they held before.
		if (precedingActionUsesDate) {
			lblDateInterval = new Label(fieldTypeComposite, SWT.NONE);
			lblDateInterval.setText(LocalizedText.getLocalizedString("LBL_DATE_INTERVAL"));
			cmbDateInterval = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
			cmbDateInterval.setItems(ScheduleLocalizationUtil.getLocalizedIntervalUnits());
			cmbDateInterval.addListener(SWT.Selection, new Listener() {

				public void handleEvent(Event event) {
					saveDateIntervalSelection();
				}

			});
		}
		lblOnError = new Label(fieldTypeComposite, SWT.NONE);
		lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));
		cmbOnError = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
		// Only two choices are offered, and their order here is the order the combo indices
		// follow.
		cmbOnError.setItems(new String[] { LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"),
				LocalizedText.getLocalizedString("LEAVE_BLANK") });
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
				if (lastSelectedVariableItem != null) {
					Variable var = (Variable) lastSelectedVariableItem.getData();
					new AdvancedPropertiesDialog(2, var, btnAdvancedProperties);
				}
			}

		});
		// Layout rules: every label starts 10 px from the left and every input starts at 145 px.
		// Inputs that have a "..." button stop 40 px from the right edge, and the button is
		// attached 1 px after the input and runs to 10 px from the edge, which leaves it about 29
		// px wide.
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
		// Each row is anchored 8 px below the previous row's label, not its input. Row spacing
		// therefore follows label height.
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
		data.right = new FormAttachment(100, -40);
		cmbSourceFieldName1.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblOutboundCondition1, 8);
		data.left = new FormAttachment(cmbSourceFieldName1, 1);
		data.right = new FormAttachment(100, -10);
		btnSessionMapName.setLayoutData(data);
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
		// Only this button gets a fixed height, presumably so it stays level with the single-line
		// text beside it.
		data.height = 20;
		btnPattern.setLayoutData(data);
		if (precedingActionUsesDate) {
			data = new FormData();
			data.top = new FormAttachment(lblPattern, 8);
			data.left = new FormAttachment(0, 10);
			lblDateInterval.setLayoutData(data);
			data = new FormData();
			data.top = new FormAttachment(lblPattern, 8);
			data.left = new FormAttachment(0, 145);
			data.right = new FormAttachment(100, -10);
			cmbDateInterval.setLayoutData(data);
		}
		data = new FormData();
		// The On Error row hangs off the date-interval row only when that row was built. The same
		// flag guards creation, layout and loading, so all three must stay in step.
		data.top = new FormAttachment(precedingActionUsesDate ? lblDateInterval : lblPattern, 8);
		data.left = new FormAttachment(0, 10);
		lblOnError.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(precedingActionUsesDate ? lblDateInterval : lblPattern, 8);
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
		// The check box sits 12 px below the default-value row and lines up with the inputs at 145
		// px rather than with the labels.
		data.top = new FormAttachment(lblDefVal, 12);
		data.left = new FormAttachment(0, 145);
		btnTrimData.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(btnTrimData, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		btnAdvancedProperties.setLayoutData(data);
		// The composite is installed and styled before the load calls run, so values are loaded
		// into the final, styled widgets.
		fieldTypeViewForm.setContent(fieldTypeComposite);
		Utils.changeStyles(fieldTypeComposite);
		// Loading runs last because the load methods write into the controls created above.
		// Calling them earlier would target the previous, disposed widgets.
		loadRecordTypeSelection();
		loadPatternSelection();
		// This is guarded like the creation above, because cmbDateInterval exists only when the
		// flag is set.
		if (precedingActionUsesDate) loadDateIntervalSelection();
		loadOnErrorSelection();
		loadTrimDataSelection();
	}

}
