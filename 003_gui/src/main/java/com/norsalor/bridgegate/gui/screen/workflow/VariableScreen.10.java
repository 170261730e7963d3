package com.norsalor.bridgegate.gui.screen.workflow;

import com.norsalor.bridgegate.Variable;
import com.norsalor.bridgegate.fieldtypes.Constant;
import com.norsalor.bridgegate.gui.comp.ConstantValueDialog;
import com.norsalor.bridgegate.gui.comp.CustomCombo1;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.scheduler.ScheduleLocalizationUtil;
import com.norsalor.bridgegate.workflow.WorkflowItem;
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

public class VariableScreen extends WorkflowScreenBase {

    TreeItem selectedTreeItem;
    TreeItem lastSelectedVariableItem;

    Label lblConstantValue;
    Label lblConstantRepeat;
    Label lblDateInterval;

    public Text txtLength;
    public Text txtConstantRepeat;
    public Button btnConstantValue;
    public Button btnSessionWizard;
    public Combo cmbDateInterval;
    public CustomCombo1 cmbConstantValue;

    boolean precedingActionUsesDate = false;
    boolean precedingActionUsesNumerics = false;
    ViewForm fieldTypeViewForm;

	/**
	 * Rebuilds the constant-value editor inside fieldTypeViewForm. The rows built depend on the
	 * preceding action: the repeat row appears only when neither numerics nor dates are used, and
	 * the date-interval row only when dates are. Create, lay out and load must all test the same
	 * flags; a mismatch leaves a field null at setLayoutData or at load time.
	 */
	private void createFieldTypeConstantComposite() {
		// The previous content is disposed before the new composite is made, so repeated calls do
		// not stack old editors inside the view form.
		Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
        if(oldComposite !=null && !oldComposite.isDisposed()){
            oldComposite.dispose();
        }

		Composite fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
		fieldTypeComposite.setLayout(new FormLayout());

		lblConstantValue = new Label(fieldTypeComposite, SWT.NONE);
		lblConstantValue.setText(LocalizedText.getLocalizedString("LBL_CONST_VAL"));
		cmbConstantValue = new CustomCombo1(fieldTypeComposite, SWT.BORDER);
		cmbConstantValue.setItems(Constant.getLocalizedConstantTypes());
		// Saving on both selection and focus loss covers a value picked from the list as well as
		// one typed and left.
		cmbConstantValue.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveConstantValueSelection();
			}
		});
		cmbConstantValue.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				saveConstantValueSelection();
			}
		});

		btnConstantValue = new Button(fieldTypeComposite, SWT.PUSH);
		btnConstantValue.setText("abc");
		btnConstantValue.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// With no variable selected the button does nothing, since there is no field map
				// to edit.
				if(lastSelectedVariableItem == null){
					return;
				}
				Variable variable = (Variable)lastSelectedVariableItem.getData();
				HashMap fieldMap = variable.getFieldMap();

				new ConstantValueDialog(selectedTreeItem, fieldMap, cmbConstantValue, txtConstantRepeat, txtLength, 1);
				// The variable's display string in the tree is refreshed after the dialog, which
				// may have changed the field map.
				DataProvider.refreshVariableActionDisplayStr(lastSelectedVariableItem);
			}
		});

		if (!precedingActionUsesNumerics && !precedingActionUsesDate) {
			lblConstantRepeat = new Label(fieldTypeComposite, SWT.NONE);
			lblConstantRepeat.setText(LocalizedText.getLocalizedString("LBL_REPEAT_#_TIMES"));
			txtConstantRepeat = new Text(fieldTypeComposite, SWT.BORDER);
			// Nine digits always fit in an int, so the repeat count cannot overflow when parsed as
			// one.
			txtConstantRepeat.setTextLimit(9);
			txtConstantRepeat.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent evt) {
					// Key presses are checked so only integer input gets into the repeat field.
					Utils.checkInteger(evt);
				}
			});
			txtConstantRepeat.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent event) {
					// Trims surrounding spaces before saving, so " 3 " is stored as "3".
					if(txtConstantRepeat != null){
						txtConstantRepeat.setText(txtConstantRepeat.getText().trim());
					}
					saveConstantRepeatSelection();
				}
			});
		}

		if (precedingActionUsesDate) {
			lblDateInterval = new Label(fieldTypeComposite, SWT.NONE);
			lblDateInterval.setText(LocalizedText.getLocalizedString("LBL_DATE_INTERVAL"));
			cmbDateInterval = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
			cmbDateInterval.setItems(ScheduleLocalizationUtil.getLocalizedIntervalUnits());
			cmbDateInterval.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					saveDateIntervalSelection();
				}
			});
		}

		FormData data = new FormData();

		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 10);
		lblConstantValue.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(0, 0);
		// Labels sit at x=10 and inputs start at x=145, which keeps the label column aligned
		// across all rows.
		data.left = new FormAttachment(0, 145);
		// The combo stops 40 pixels from the right edge to leave room for the "abc" button
		// anchored just after it.
		data.right = new FormAttachment(100, -40);
		cmbConstantValue.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(cmbConstantValue, 1);
		data.right = new FormAttachment(100, -10);
		data.height = 20;
		btnConstantValue.setLayoutData(data);

		if (!precedingActionUsesNumerics && !precedingActionUsesDate) {
			data = new FormData();
			data.top = new FormAttachment(lblConstantValue, 8);
			data.left = new FormAttachment(0, 10);
			lblConstantRepeat.setLayoutData(data);
			data = new FormData();
			data.top = new FormAttachment(lblConstantValue, 8);
			data.left = new FormAttachment(0, 145);
			data.right = new FormAttachment(100, -10);
			txtConstantRepeat.setLayoutData(data);
		}
		if (precedingActionUsesDate) {
			data = new FormData();
			// The repeat row is only built when neither numerics nor dates are in use, so inside
			// this date block the ternary always picks lblConstantValue and the interval row sits
			// directly under the value row.
			data.top = new FormAttachment(!precedingActionUsesNumerics && !precedingActionUsesDate ? lblConstantRepeat : lblConstantValue, 8);
			data.left = new FormAttachment(0, 10);
			lblDateInterval.setLayoutData(data);
			data = new FormData();
			data.top = new FormAttachment(!precedingActionUsesNumerics && !precedingActionUsesDate ? lblConstantRepeat : lblConstantValue, 8);
			data.left = new FormAttachment(0, 145);
			data.right = new FormAttachment(100, -10);
			cmbDateInterval.setLayoutData(data);
		}

		// The composite must be set as the view form content before styling and loading, so that
		// the loaded values go into widgets that are already shown.
		fieldTypeViewForm.setContent(fieldTypeComposite);

		Utils.changeStyles(fieldTypeComposite);

		loadConstantValueSelection();
		if (!precedingActionUsesNumerics && !precedingActionUsesDate) {
			loadConstantRepeatSelection();
		}
		if (precedingActionUsesDate) {
			loadDateIntervalSelection();
		}
	}

	/**
	 * Applies a new record type choice to the variable. Any earlier VALUE and the dependent combos
	 * are cleared and disabled first, then re-enabled only for the branch matching the chosen
	 * type. Any Throwable is printed and swallowed, so a failure leaves the screen partly reset
	 * instead of closing it.
	 */
	private void saveRecordTypeSelection() {
		try {
			if(lastSelectedVariableItem == null){
				return;
			}
			
			Variable variable = (Variable) lastSelectedVariableItem.getData();
			HashMap fieldMap = variable.getFieldMap();

			// A value chosen under the old record type no longer applies once the type changes.
			fieldMap.remove("VALUE");

			cmbSourceFieldName1.removeAll();
			cmbWorkflowItem1.removeAll();
			cmbOutboundCondition1.removeAll();

			cmbSourceFieldName1.setText("");
			cmbWorkflowItem1.setText("");
			cmbOutboundCondition1.setText("");

			lblWorkflowItem1.setEnabled(false);
			cmbWorkflowItem1.setEnabled(false);
			lblSourceFieldName1.setEnabled(false);
			cmbSourceFieldName1.setEnabled(false);
			btnSessionWizard.setEnabled(false);

			lblOutboundCondition1.setEnabled(false);
			cmbOutboundCondition1.setEnabled(false);

			String recType = cmbSourceRecordName1.getText();

			// The placeholder entries mean no type was chosen, so RECORD_TYPE is dropped and the
			// dependent controls stay disabled.
			if (recType.equals(LocalizedText.getLocalizedString("SELECT")) || recType.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
				fieldMap.remove("RECORD_TYPE");
				return;
			}

			// The localized display name is turned into the core key before storing, so the field
			// map always holds keys such as "SESSION_DATA", not display text.
			recType = Utils.getCoreRecordType(recType);
			fieldMap.put("RECORD_TYPE", recType);

			if (recType.equals("SESSION_DATA")) {
				lblWorkflowItem1.setEnabled(true);
				cmbWorkflowItem1.setEnabled(true);
				btnSessionWizard.setEnabled(false);
				lblOutboundCondition1.setEnabled(false);
				cmbOutboundCondition1.setEnabled(false);

				String[] wfItems = WorkflowController.getAvailableWfItemNames();
				cmbWorkflowItem1.setItems(sort(wfItems));

                                // The name gets a localized workflow suffix, so "Main" would
                                // become "Main (" + STAT_WORKFLOW text + ")".
                                sessWorkflowName = WorkflowController.selectedWorkflow.getName();
                                sessWorkflowName = sessWorkflowName + " (" + LocalizedText.getLocalizedString("STAT_WORKFLOW") + ")";

				String wfItemName = cmbWorkflowItem1.getItem(0);
				cmbWorkflowItem1.setText(wfItemName);
				// Only when a single item exists is it auto-selected; the EMPTY_COMBO placeholder
				// instead sets the source field to its first entry.
				if (cmbWorkflowItem1.getItemCount() == 1) {

					if (!wfItemName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
						onWorkflowItemSelection1(wfItemName);
					} else {
						cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
					}
				}
			} else if (recType.equals("CALL_WORKFLOW_DATA")) {
				lblWorkflowItem1.setEnabled(true);
				cmbWorkflowItem1.setEnabled(true);
				lblOutboundCondition1.setEnabled(false);
				cmbOutboundCondition1.setEnabled(false);
				btnSessionWizard.setEnabled(true);
				String wfItemName = (String) fieldMap.get("WFITEM");

				String calledWfAccName = fieldMap.get("CALL_WORKFLOW_ACCOUNT") != null ? (String) fieldMap.get("CALL_WORKFLOW_ACCOUNT") : "";
				String calledWfGroupName = fieldMap.get("CALL_WORKFLOW_GROUP") != null ? (String) fieldMap.get("CALL_WORKFLOW_GROUP") : "";
				String calledWfName = fieldMap.get("CALL_WORKFLOW") != null ? (String) fieldMap.get("CALL_WORKFLOW") : "";

				WorkflowItem wfItem = WorkflowController.getWfItemFromCalledWorkFlowItemID(wfItemName, calledWfAccName, calledWfGroupName, calledWfName);

				if (wfItem != null) {
					String wfItemNameOne = wfItem.getName();
					// Called-workflow items are shown as "workflow\item", for example
					// "Billing\Step1".
					cmbWorkflowItem1.setText(wfItemNameOne != null ? calledWfName+"\\"+wfItemNameOne : "");
					if (wfItemNameOne != null && wfItemNameOne.trim().length() > 0) {
						onWorkflowItemSelection1(wfItemNameOne);
					}
				}
			} else {
				lblWorkflowItem1.setEnabled(false);
				cmbWorkflowItem1.setEnabled(false);
				btnSessionWizard.setEnabled(false);

				lblOutboundCondition1.setEnabled(false);
				cmbOutboundCondition1.setEnabled(false);

				lblSourceFieldName1.setEnabled(true);
				cmbSourceFieldName1.setEnabled(true);
				// For other record types the map name list is loaded for that type, and a single
				// real entry is selected automatically.
				cmbSourceFieldName1.setItems(DataProvider.getMapNameComboValues(recType));
				String mapName = (String) cmbSourceFieldName1.getItem(0);

				cmbSourceFieldName1.setText(mapName);
				if (cmbSourceFieldName1.getItemCount() == 1 && !mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
					mapName = Utils.getCoreMapName(mapName);
					setSourceFieldNameSelection1(mapName);
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Restores the record type controls from the variable's field map. A stored type that is not
	 * among the combo entries resets the combos to their first entry and drops RECORD_TYPE,
	 * MAPNAME and WFITEM, so stale keys are not kept.
	 */
	private void loadRecordTypeSelection() {
		if(lastSelectedVariableItem == null){
			return;
		}
		
		Variable variable = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = variable.getFieldMap();

		String recType = fieldMap.get("RECORD_TYPE") != null ? (String) fieldMap.get("RECORD_TYPE") : "";

		recType = Utils.getLocalizedRecordType(recType);

		if (cmbSourceRecordName1.indexOf(recType) == -1) {
			cmbSourceRecordName1.select(0);
			cmbSourceFieldName1.select(0);
			cmbWorkflowItem1.select(0);

			fieldMap.remove("RECORD_TYPE");
			fieldMap.remove("MAPNAME");
			fieldMap.remove("WFITEM");
		} else {
			cmbSourceRecordName1.setText(recType);

			recType = Utils.getCoreRecordType(recType);

			// WF_ITEM_ID is preferred; WFITEM is the fallback when the ID is missing or empty.
			String wfItemID = fieldMap.get("WF_ITEM_ID") != null ? (String) fieldMap.get("WF_ITEM_ID") : "";
			if (wfItemID == null || wfItemID.equals(""))
				wfItemID = fieldMap.get("WFITEM") != null ? (String) fieldMap.get("WFITEM") : "";

			String mapName = fieldMap.get("MAPNAME") != null ? (String) fieldMap.get("MAPNAME") : "";
			String localizedMapName = Utils.getLocalizedMapName(mapName, wfItem);

			if (recType.equals("SESSION_DATA")) {
				cmbWorkflowItem1.setEnabled(true);
				lblWorkflowItem1.setEnabled(true);
				btnSessionWizard.setEnabled(false);
				String[] wfItems = WorkflowController.getAvailableWfItemNames();
				cmbWorkflowItem1.setItems(sort(wfItems));

				WorkflowItem wfItem = WorkflowController.getWfItemById(wfItemID);
				if (wfItem != null) {
					String wfItemName = wfItem.getName();
					cmbWorkflowItem1.setText(wfItemName);
					if (wfItemName != null && wfItemName.trim().length() > 0) {
						onWorkflowItemSelection1(wfItemName);
					}
					mapName = Utils.getLocalizedMapName(mapName, wfItem);
					cmbSourceFieldName1.setText(mapName);
				}
			} else if (recType.equals("CALL_WORKFLOW_DATA")) {
				// The called-workflow combo is cleared rather than filled, since its text is built
				// from the stored called workflow and item names.
				cmbWorkflowItem1.removeAll();
				cmbWorkflowItem1.setEnabled(true);
				lblWorkflowItem1.setEnabled(true);
				btnSessionWizard.setEnabled(true);

				String wfItemId = (String) fieldMap.get("WF_ITEM_ID");
				if (wfItemId == null || wfItemId.equals(""))
					wfItemId = fieldMap.get("WFITEM") != null ? (String) fieldMap.get("WFITEM") : "";

				String calledWfAccName = fieldMap.get("CALL_WORKFLOW_ACCOUNT") != null ? (String) fieldMap.get("CALL_WORKFLOW_ACCOUNT") : "";
				String calledWfGroupName = fieldMap.get("CALL_WORKFLOW_GROUP") != null ? (String) fieldMap.get("CALL_WORKFLOW_GROUP") : "";
				String calledWfName = fieldMap.get("CALL_WORKFLOW") != null ? (String) fieldMap.get("CALL_WORKFLOW") : "";

				WorkflowItem calledWfItem = WorkflowController.getWfItemFromCalledWorkFlowItemID(wfItemId, calledWfAccName, calledWfGroupName, calledWfName);

				if (calledWfItem != null) {
					String wfItemName = calledWfItem.getName();
					cmbWorkflowItem1.setText(calledWfName+"\\"+wfItemName);
					if (wfItemName != null && wfItemName.trim().length() > 0) {
						onWorkflowItemSelection1(wfItemName);
					}
					localizedMapName = Utils.getLocalizedMapName(mapName, calledWfItem);
					cmbSourceFieldName1.setText(localizedMapName);
				}
			} else {
				cmbWorkflowItem1.setEnabled(false);
				lblWorkflowItem1.setEnabled(false);
				lblSourceFieldName1.setEnabled(true);
				cmbSourceFieldName1.setEnabled(true);
				cmbSourceFieldName1.setItems(DataProvider.getMapNameComboValues(recType));

                                // ACCOUNT_KEYS and PLUGIN keep their stored map name even when it
                                // is not in the list. For other types an unknown name, matching
                                // neither the localized nor the core form, falls back to the first
                                // entry and MAPNAME is removed.
                                if ((!"ACCOUNT_KEYS".equals(recType) && !"PLUGIN".equals(recType))
                                                && (cmbSourceFieldName1.indexOf(localizedMapName) == -1
						&& cmbSourceFieldName1.indexOf(mapName) == -1)) {
					cmbSourceFieldName1.select(0);
					fieldMap.remove("MAPNAME");

				} else {
					cmbSourceFieldName1.setText(localizedMapName);
				}
			}
		}
	}

}
