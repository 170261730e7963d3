package com.norsalor.bridgegate.gui.screen.workflow;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.AdvancedPropertiesDialog;
import com.norsalor.bridgegate.gui.comp.NumberPatternBuilderDialog;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard1;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard3;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.Translate;
import com.norsalor.bridgegate.workflow.WorkflowItem;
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

public class CallPluginScreen extends WorkflowScreenBase {
	
	TreeItem lastSelectedInboundItem;
	Button btnAdvancedProperties, btnUseRoundingForFloats, btnTrimData, btnPattern;
	Text txtPattern,txtPrecision,txtDefVal;
	Label lblPattern,lblOnError, lblDefVal;
	Button btnSessionWizard, btnSessionMapName;
	Combo cmbOnError;
	ViewForm fieldTypeViewForm;
	WorkflowItem selectedWfItem;
	
	private void createFieldTypeIntegerComposite() {
		// Each call rebuilds the whole panel, so the previous content is disposed first. Otherwise
		// its widgets would stay as orphaned children of the view form.
		Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
		if (oldComposite != null && !oldComposite.isDisposed()) {
			oldComposite.dispose();
		}
		Composite fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
		fieldTypeComposite.setLayout(new FormLayout());

		lblSourceRecordName1 = new Label(fieldTypeComposite, SWT.NONE);
		lblSourceRecordName1.setText(LocalizedText.getLocalizedString("LBL_SOURCE_RECORD_NAME"));
		cmbSourceRecordName1 = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
		cmbSourceRecordName1.setItems(DataProvider.getRecordTypeComboValues());
		cmbSourceRecordName1.addListener(SWT.Selection, new Listener() { public void handleEvent( Event event ) { saveRecordTypeSelection(); }});
		lblWorkflowItem1 = new Label(fieldTypeComposite, SWT.NONE);
		lblWorkflowItem1.setText(LocalizedText.getLocalizedString("LBL_WORKFLOW_ITEM"));
		cmbWorkflowItem1 = new Combo(fieldTypeComposite, SWT.BORDER);
		String[] wfItems = WorkflowController.getAvailableWfItemNames();
		cmbWorkflowItem1.setItems(sort(wfItems));
		cmbWorkflowItem1.setEnabled(false);
		sessWorkflowName = WorkflowController.selectedWorkflow.getName();
		sessWorkflowName += " (" + LocalizedText.getLocalizedString("STAT_WORKFLOW") + ")";
		// The entry for the current workflow itself goes in at index 1, right after the first
		// item. Its " (STAT_WORKFLOW)" suffix is how onWorkflowItemSelection1 later tells it apart
		// from real workflow items.
		cmbWorkflowItem1.add(sessWorkflowName, 1);
		cmbWorkflowItem1.addListener( SWT.Selection, new Listener() {
			public void handleEvent( Event e ) {
				String wfItemName = cmbWorkflowItem1.getText();
				cmbSourceFieldName1.removeAll();
				// Both placeholder texts mean nothing is chosen, so the source field list drops
				// back to the single placeholder and is disabled.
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
		
		btnSessionWizard = new Button(fieldTypeComposite, SWT.PUSH);
		btnSessionWizard.setText("...");
		btnSessionWizard.setEnabled(false);
		btnSessionWizard.addListener(SWT.Selection, new Listener() { public void handleEvent(Event event) {
			// The wizard reads these keys. The combos are passed in so the wizard can write its
			// result straight back into them.
			HashMap<String,Object> map = new HashMap<String,Object>();
			map.put("SOURCE", "OUTBOUND");
			Field field = (Field)lastSelectedInboundItem.getData();
			
			map.put("OBJECT", field);
			map.put("OBJECT_PARAM", "1");
			map.put("CALL_WORKFLOW_FLAG", true);
			map.put("TXT_REMOTE", cmbSourceFieldName1);
			map.put("TXT_REMOTE_PARENT", cmbWorkflowItem1);
			map.put("TXT_OUTBOUND", cmbOutboundCondition1);
			map.put("BASE_CLASS", CallPluginScreen.this);
			new WFSessionVarWizard1(map);
		}});
		
		lblOutboundCondition1 = new Label(fieldTypeComposite, SWT.NONE);
		lblOutboundCondition1.setEnabled(false);
		lblOutboundCondition1.setText(LocalizedText.getLocalizedString("LBL_OUT_COND"));
		cmbOutboundCondition1 = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
		cmbOutboundCondition1.setEnabled(false);
		cmbOutboundCondition1.addListener( SWT.Selection, new Listener() {
			public void handleEvent( Event e ) {
				try {
					Field field = (Field)lastSelectedInboundItem.getData();
					// A new outbound condition invalidates the earlier outbound and map choice.
					// Both are cleared before the source field list is rebuilt, so a stale mapping
					// cannot survive.
					field.setOutboundName(null);
					field.setMapName(null);
					cmbSourceFieldName1.removeAll();
					String outbound = cmbOutboundCondition1.getText();
					if ( (outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || outbound.equals(LocalizedText.getLocalizedString("SELECT")))) {
						cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
						cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
					} else {
						setOutboundSelection1(outbound);
					}
				} catch (Throwable t){
					ExceptionScreen es = new ExceptionScreen(t);
				} 
			}
		});
			cmbOutboundCondition1.addFocusListener(new FocusAdapter() {
				public void focus(FocusEvent fe) {
					try {
						Field field = (Field)lastSelectedInboundItem.getData();
						field.setOutboundName(null);
						field.setMapName(null);
						cmbSourceFieldName1.removeAll();
						String outbound = cmbOutboundCondition1.getText();
						if ( (outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || outbound.equals(LocalizedText.getLocalizedString("SELECT")))) {
							cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
							cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
						} else {
							setOutboundSelection1(outbound);
						}
						
					} catch (Throwable t){
						ExceptionScreen es = new ExceptionScreen(t);
					}
				}
			});
		lblSourceFieldName1 = new Label(fieldTypeComposite, SWT.NONE);
		lblSourceFieldName1.setText(LocalizedText.getLocalizedString("LBL_SOURCE_FIELD_NAME"));
		lblSourceFieldName1.setEnabled(false);
		cmbSourceFieldName1 = new Combo(fieldTypeComposite, SWT.BORDER);
		cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
		cmbSourceFieldName1.setEnabled(false);
		cmbSourceFieldName1.addListener(SWT.Selection, new Listener() {public void handleEvent(Event event) {
			setSourceFieldNameSelection1(cmbSourceFieldName1.getText());
		}});
		cmbSourceFieldName1.addFocusListener(new FocusAdapter() { public void focusLost(FocusEvent event) {
			setSourceFieldNameSelection1(cmbSourceFieldName1.getText());
		}});
		// This button opens the session variable wizard for the source field combo. Like the other
		// "..." buttons, it acts on the tree item last selected.
		btnSessionMapName = new Button(fieldTypeComposite, SWT.PUSH);
		btnSessionMapName.setText("...");
		btnSessionMapName.setEnabled(false);
		btnSessionMapName.addListener(SWT.Selection, new Listener() { public void handleEvent(Event event) {
			HashMap<String,Object> map = new HashMap<String,Object>();
			Field field = (Field)lastSelectedInboundItem.getData();
			
			map.put("WORKFLOW", WorkflowController.getSelectedWorkflow());
			map.put("SOURCE", "OUTBOUND");
			map.put("OBJECT", field);
			map.put("TXT_REMOTE", cmbSourceFieldName1);
			map.put("TYPE", lblSourceFieldName1.getText());
			new WFSessionVarWizard3(map);
		}});
		
		lblPattern = new Label(fieldTypeComposite, SWT.NONE);
		lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));
		txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
		txtPattern.addFocusListener(new FocusAdapter() { public void focusLost(FocusEvent event) {saveOutboundPatternSelection();}});
		
		btnPattern = new Button(fieldTypeComposite, SWT.PUSH);
		btnPattern.setText("...");
		btnPattern.addListener(SWT.Selection, new Listener() { public void handleEvent( Event event ) {
			Field field = (Field)lastSelectedInboundItem.getData();
			// The pattern builder fills these three controls in this order: pattern, precision,
			// rounding flag.
			new NumberPatternBuilderDialog(new Control[]{txtPattern,txtPrecision,btnUseRoundingForFloats},2,field);
		}});
		
		lblOnError = new Label(fieldTypeComposite, SWT.NONE);
		lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));
		cmbOnError = new Combo(fieldTypeComposite,SWT.READ_ONLY | SWT.BORDER);
		cmbOnError.setItems(new String[]{LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"),LocalizedText.getLocalizedString("LEAVE_BLANK")});
		cmbOnError.addListener( SWT.Selection, new Listener() { public void handleEvent( Event event ) {saveOnErrorSelection();}});
		
		lblDefVal = new Label(fieldTypeComposite, SWT.NONE);
		lblDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE"));
		txtDefVal = new Text(fieldTypeComposite, SWT.BORDER);
		txtDefVal.addFocusListener(new FocusAdapter() { public void focusLost(FocusEvent e) {saveDefaultValueSelection();}});
		
		btnTrimData = new Button(fieldTypeComposite, 16777248);
		btnTrimData.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA"));
		btnTrimData.addListener(SWT.Selection, new Listener() { public void handleEvent(Event event) {saveTrimDataSelection();}});
		
		btnAdvancedProperties = new Button(fieldTypeComposite, SWT.PUSH);
		btnAdvancedProperties.setText(LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES"));
		btnAdvancedProperties.addListener(SWT.Selection, new Listener() { public void handleEvent(Event event) {
			Field field = (Field)lastSelectedInboundItem.getData();
			new AdvancedPropertiesDialog( SWT.NONE, field, btnAdvancedProperties);
		}});
		
		// Layout is a two-column form: labels at x=10, inputs from x=145. Each row hangs 8 pixels
		// below the label of the row above.
		FormData data = new FormData();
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
		// Ending 40 pixels short of the right edge leaves room for the "..." button, which
		// attaches 1 pixel after the combo and ends 10 pixels from the edge.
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
		data.right = new FormAttachment(100,-40);
		cmbSourceFieldName1.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblOutboundCondition1,8);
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
		data.right = new FormAttachment(100,-40);
		txtPattern.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblSourceFieldName1,8);
		data.left = new FormAttachment(txtPattern,1);
		data.right = new FormAttachment(100,-10);
		data.height = 20;
		btnPattern.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblPattern,8);
		data.left = new FormAttachment(0,10);
		lblOnError.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblPattern,8);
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
		data.top = new FormAttachment(lblDefVal,12);
		data.left = new FormAttachment(0,145);
		btnTrimData.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(btnTrimData,8);
		data.left = new FormAttachment(0,145);
		data.right = new FormAttachment(100,-10);
		btnAdvancedProperties.setLayoutData(data);

		// The composite must be set as content before the load calls below, since those fill the
		// controls just created.
		fieldTypeViewForm.setContent(fieldTypeComposite);
		Utils.changeStyles(fieldTypeComposite);
		
		loadRecordTypeSelection();
		loadOutboundPatternSelection();
		loadOnErrorSelection();
		loadDefaultValueSelection();
		loadTrimDataSelection();
	}
	
	@Override
	public void onWorkflowItemSelection1(String wfItemName) {
		
		// Choosing a workflow item resets the field's value. The source field and outbound lists
		// are then rebuilt from the chosen item.
		String inRecordTypeOne  = cmbSourceRecordName1.getText();
		Field field = (Field)lastSelectedInboundItem.getData();
		field.setValue(null);
		
		// Keeps at least the placeholder entry in the list while it is being repopulated.
		if (cmbSourceFieldName1.getItemCount() == 0) {
			cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
		}
		
		WorkflowItem item = null;
		if(inRecordTypeOne.equals(LocalizedText.getLocalizedString("CALL_WORKFLOW_DATA"))) {
			// Missing called-workflow names become empty strings, so the lookup always gets
			// non-null arguments.
			String calledWfAccName = field.getCalledWorkFlowAccountNameString() != null ? field.getCalledWorkFlowAccountNameString() : "";
			String calledWfGroupName = field.getCalledWorkFlowGroup() != null ? field.getCalledWorkFlowGroup() : "";
			String calledWfName = field.getCalledWorkFlow() != null ? field.getCalledWorkFlow() : "";
			
			item = WorkflowController.getWfItemFromCalledWorkFlow(wfItemName,calledWfAccName,calledWfGroupName,calledWfName);
		} else {
			item = WorkflowController.getWfItemByName(wfItemName);
		}
		
		selectedWfItem = item;
		lblSourceFieldName1.setEnabled(true);
		cmbSourceFieldName1.setEnabled(true);
		cmbSourceFieldName1.setItems(WorkflowController.getWfItemSessionVars(item));
		// The first session variable becomes the default shown text.
		String mapName = cmbSourceFieldName1.getItem(0);
		cmbSourceFieldName1.setText(mapName);
		
		// No matching item, plus the workflow suffix, means the current workflow itself was
		// picked. Its map name is free text, so the list is cleared, the stored map name is shown,
		// and no item location is kept.
		if (item == null) {
			String suffix = " (" + LocalizedText.getLocalizedString("STAT_WORKFLOW") + ")";
			if (wfItemName.indexOf(suffix) != -1) {
				cmbSourceFieldName1.removeAll();
				cmbSourceFieldName1.setText(field.getMapName() != null ? field.getMapName() : "");
				wfItemName = wfItemName.substring(0, wfItemName.indexOf(suffix));
				field.setWfItemLocation(null);
			} else {
				cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
			}
		} else {
			// The field records both the id and the name of the item. setOutboundSelection1 later
			// looks the item up again by that name.
			field.setWfItemId(item.getId());
			field.setWfItemLocation(item.getName());
			// Only Translate items have outbound conditions. For any other item type, the outbound
			// controls are disabled and emptied.
			if (item instanceof Translate) {
				Translate translate = (Translate) item;
				lblOutboundCondition1.setEnabled(true);
				cmbOutboundCondition1.setEnabled(true);
				cmbOutboundCondition1.setItems(WorkflowController.getAvailableOutboundNames(translate));
				String outbound = field.getOutboundName() != null ? field.getOutboundName() : "";
				// If the stored outbound is not offered, the first one is shown instead. It is
				// committed automatically only when it is the sole, non-placeholder choice.
				// Otherwise the user must pick one.
				if (cmbOutboundCondition1.indexOf(outbound) == -1) {
					outbound = cmbOutboundCondition1.getItem(0);
					cmbOutboundCondition1.setText(outbound);
					if (cmbOutboundCondition1.getItemCount() == 1) {
						if (!outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
							setOutboundSelection1(outbound);
						} else {
							cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
						}
					} else {
						cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
					}
				} else {
					cmbOutboundCondition1.setText(outbound);
					setOutboundSelection1(outbound);
				}
			} else {
				lblOutboundCondition1.setEnabled(false);
				cmbOutboundCondition1.setEnabled(false);
				cmbOutboundCondition1.setText("");
				cmbOutboundCondition1.removeAll();
				// A single real session variable is taken as the mapping without user action. It
				// is stored in its core form, not as the displayed text.
				if (cmbSourceFieldName1.getItemCount() == 1 && !mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
					mapName = Utils.getCoreMapName(mapName, selectedWfItem);
					field.setMapName(mapName);
				}
			}
		}
	}
	
	@Override
	public void setOutboundSelection1(String outbound) {
		// The outbound is stored on the field before the item lookup, so the choice is kept even
		// when no Translate is found.
		Field field = (Field)lastSelectedInboundItem.getData();
		field.setOutboundName(outbound);
		String inRecordType = cmbSourceRecordName1.getText();
		Translate translate;
		if(inRecordType.equals(LocalizedText.getLocalizedString("CALL_WORKFLOW_DATA"))) {
			String calledWfAccName = field.getCalledWorkFlowAccountNameString() != null ? field.getCalledWorkFlowAccountNameString() : "";
			String calledWfGroupName = field.getCalledWorkFlowGroup() != null ? field.getCalledWorkFlowGroup() : "";
			String calledWfName = field.getCalledWorkFlow() != null ? field.getCalledWorkFlow() : "";
			// Inside a called workflow, the stored location may carry the workflow name as a
			// prefix. For example, "Orders\Translate1" becomes "Translate1" for workflow "Orders".
			String subStringItemName = calledWfName + "\\";
			String wfItemName = field.getWfItemLocation();
			// The cast below assumes the located item is a Translate, which holds when this is
			// reached from onWorkflowItemSelection1.
			if (wfItemName.indexOf(subStringItemName) != -1) wfItemName = wfItemName.substring(subStringItemName.length());
			
			translate = (Translate)WorkflowController.getWfItemFromCalledWorkFlow(wfItemName,calledWfAccName,calledWfGroupName,calledWfName);
		} else {
			translate = (Translate)WorkflowController.getWfItemByName(field.getWfItemLocation());
		}
		// If no item is found, the source field list keeps whatever it held before.
		if(translate != null) {
			cmbSourceFieldName1.setItems(translate.getSessionVarNamesAsStringArray(outbound));
		}
		String mapName = field.getMapName() != null ? field.getMapName() : "";
		// The field stores the core map name, but the combo lists localized names. It is converted
		// before the membership test, and converted back to core form before being saved again.
		mapName = Utils.getLocalizedMapName(mapName, selectedWfItem);
		// A stored name that is not in a non-empty list is replaced by the first entry. As above,
		// it is saved only when it is the only real choice.
		if (cmbSourceFieldName1.indexOf(mapName) == -1 && cmbSourceFieldName1.getItemCount() > 0) {
			mapName = cmbSourceFieldName1.getItem(0);
			cmbSourceFieldName1.setText(mapName);
			if (cmbSourceFieldName1.getItemCount() == 1 && !mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
				mapName = Utils.getCoreMapName(mapName, selectedWfItem);
				field.setMapName(mapName);
			}
		} else {
			// Otherwise the stored name is shown as is, even when the list is empty.
			cmbSourceFieldName1.setText(mapName);
		}
	}

}
