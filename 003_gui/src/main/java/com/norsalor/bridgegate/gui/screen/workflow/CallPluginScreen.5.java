package com.norsalor.bridgegate.gui.screen.workflow;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.AdvancedPropertiesDialog;
import com.norsalor.bridgegate.gui.comp.DatePatternBuilderDialog;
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
import org.eclipse.swt.widgets.TreeItem;

public class CallPluginScreen extends WorkflowScreenBase {

	TreeItem lastSelectedInboundItem;
	Button btnAdvancedProperties;
	Text txtLength;
	Text txtPattern;
	Text txtDefVal;
	Label lblFillChar;
	Label lblPadDir;
	Label lblLength;
	Label lblPattern;
	Label lblOnError;
	Label lblDefVal;
	Button btnSessionWizard;
	Button btnSessionMapName;
	Button btnTrimData;
	Button btnPattern;
	Combo cmbFillChar;
	Combo cmbPadDir;
	Combo cmbOnError;

	ViewForm fieldTypeViewForm;

	// Replaces the field-type panel with the date field controls and restores the saved selections.
	private void createFieldTypeDateComposite() {
		
		// The view form shows one content composite at a time, so the previous field-type panel is
		// disposed before a new one is built. Otherwise its widgets would stay alive beside the
		// replacement.
		Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
		if (oldComposite != null && !oldComposite.isDisposed())
			oldComposite.dispose();
		Composite fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
		FormLayout formLayout = new FormLayout();
		fieldTypeComposite.setLayout(formLayout);

		lblSourceRecordName1 = new Label(fieldTypeComposite, SWT.NONE);
		lblSourceRecordName1.setText(LocalizedText.getLocalizedString("LBL_SOURCE_RECORD_NAME"));

		cmbSourceRecordName1 = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbSourceRecordName1.setItems(DataProvider.getRecordTypeComboValues());
		cmbSourceRecordName1.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
			
				saveRecordTypeSelection();
				
			}

		});

		lblWorkflowItem1 = new Label(fieldTypeComposite, SWT.NONE);
		lblWorkflowItem1.setText(LocalizedText.getLocalizedString("LBL_WORKFLOW_ITEM"));

		cmbWorkflowItem1 = new Combo(fieldTypeComposite, SWT.BORDER);
		String[] wfItems = WorkflowController.getAvailableWfItemNames();
		cmbWorkflowItem1.setItems(sort(wfItems));
		
		cmbWorkflowItem1.setEnabled(false);
		sessWorkflowName = WorkflowController.selectedWorkflow.getName();
		sessWorkflowName = sessWorkflowName+" ("+LocalizedText.getLocalizedString("STAT_WORKFLOW")+")";
		// This inserts the workflow entry at index 1, so the sorted item list needs at least one
		// entry first. SWT rejects an insert index greater than the current item count.
		cmbWorkflowItem1.add(sessWorkflowName,1);

		cmbWorkflowItem1.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event e) {
				// The listener reads the combo text when the event fires. That is why it can refer
				// to cmbSourceFieldName1, which is only created later in this method.
				String wfItemName = cmbWorkflowItem1.getText();
				// The source field list is always emptied before it is refilled, so entries from
				// the previously chosen workflow item never mix with the new ones.
				cmbSourceFieldName1.removeAll();
				// EMPTY_COMBO and SELECT are placeholder texts, not real workflow items. On either
				// of them the source field list is reset to the single placeholder and disabled,
				// not looked up.
				if (!wfItemName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) && !wfItemName.equals(LocalizedText.getLocalizedString("SELECT")))
					onWorkflowItemSelection1(wfItemName);

				else {
					cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
					// Item 0 is the placeholder added on the line above, because removeAll emptied
					// the list first.
					cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
					lblSourceFieldName1.setEnabled(false);
					cmbSourceFieldName1.setEnabled(false);
				}

			}

		});
		
		btnSessionWizard = new Button(fieldTypeComposite, SWT.PUSH);
		btnSessionWizard.setText("...");
		btnSessionWizard.setEnabled(false);
		btnSessionWizard.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				HashMap map = new HashMap();
				// Every handler that reads lastSelectedInboundItem expects it to be set and to
				// carry a Field as its data. Clicking before an inbound item is selected makes
				// this cast or dereference fail.
				Field field = (Field) lastSelectedInboundItem.getData();
				map.put("SOURCE", "OUTBOUND");
				map.put("OBJECT", field);
				map.put("OBJECT_PARAM", "1");
				map.put("CALL_WORKFLOW_FLAG", true);
				// The wizard gets the live combos, not their texts, so it can write its result
				// straight back into this panel.
				map.put("TXT_REMOTE", cmbSourceFieldName1);
				map.put("TXT_REMOTE_PARENT", cmbWorkflowItem1);
				// This is read when the button is clicked. By then cmbOutboundCondition1 has been
				// created further down in this method.
				map.put("TXT_OUTBOUND" , cmbOutboundCondition1);
				map.put("BASE_CLASS", CallPluginScreen.this);
				new WFSessionVarWizard1(map);
				
			}

		});

		lblOutboundCondition1 = new Label(fieldTypeComposite, SWT.NONE);
		lblOutboundCondition1.setEnabled(false);
		lblOutboundCondition1.setText(LocalizedText.getLocalizedString("LBL_OUT_COND"));

		cmbOutboundCondition1 = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbOutboundCondition1.setEnabled(false);

		cmbOutboundCondition1.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event e) {
				// Any failure here, including a missing selected item, is shown in an
				// ExceptionScreen rather than escaping the SWT event loop.
				try{
				Field field = (Field) lastSelectedInboundItem.getData();
				// Changing the outbound condition invalidates the earlier choice. The stored
				// outbound name and map name are cleared before the source field list is rebuilt,
				// so a stale mapping cannot outlive the condition it came from.
				field.setOutboundName(null);
				field.setMapName(null);
				cmbSourceFieldName1.removeAll();
				String outbound = cmbOutboundCondition1.getText();
				if (outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || outbound.equals(LocalizedText.getLocalizedString("SELECT"))){
					cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
					cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
				}else{
					setOutboundSelection1(outbound);
				}
				}catch(Throwable t){new ExceptionScreen(t);}
			}

		});
		cmbOutboundCondition1.addFocusListener(new FocusAdapter() {
			  public void focus(FocusEvent fe) {
				try{
					Field field = (Field) lastSelectedInboundItem.getData();
					field.setOutboundName(null);
					field.setMapName(null);
					cmbSourceFieldName1.removeAll();
					String outbound = cmbOutboundCondition1.getText();
					if (outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))
							|| outbound.equals(LocalizedText.getLocalizedString("SELECT"))) {
						cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
						cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
						return;
					}
					setOutboundSelection1(outbound);
				} catch(Throwable t){new ExceptionScreen(t);}
			  }
			});

		lblSourceFieldName1 = new Label(fieldTypeComposite, SWT.NONE);
		lblSourceFieldName1.setText(LocalizedText.getLocalizedString("LBL_SOURCE_FIELD_NAME"));
		lblSourceFieldName1.setEnabled(false);

		// This combo is not read-only, so a typed value raises no Selection event. The focus-lost
		// listener below saves typed values as well.
		cmbSourceFieldName1 = new Combo(fieldTypeComposite, SWT.BORDER);
		cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
		cmbSourceFieldName1.setEnabled(false);
		cmbSourceFieldName1.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				
				setSourceFieldNameSelection1(cmbSourceFieldName1.getText());
			}

		});	
		// This saves free text that was typed rather than picked from the list.
		cmbSourceFieldName1.addFocusListener(new FocusAdapter() {
			 
			 @Override
			 public void focusLost(FocusEvent event) {

				 setSourceFieldNameSelection1(cmbSourceFieldName1.getText());
			 }

		});
		
		btnSessionMapName = new Button(fieldTypeComposite, SWT.PUSH);
		btnSessionMapName.setText("...");
		btnSessionMapName.setEnabled(false);
		btnSessionMapName.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				HashMap map = new HashMap();
				Field field = (Field) lastSelectedInboundItem.getData();
				map.put("WORKFLOW", WorkflowController.getSelectedWorkflow());
				map.put("SOURCE", "OUTBOUND");
				map.put("OBJECT", field);
				map.put("TXT_REMOTE", cmbSourceFieldName1);
				map.put("TYPE", lblSourceFieldName1.getText());
				new WFSessionVarWizard3(map);
				
			}

		});
		
		lblPattern = new Label(fieldTypeComposite, SWT.NONE);
		lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));

		txtPattern = new Text(fieldTypeComposite, SWT.BORDER);

		// Pattern text is saved only when the field loses focus, not on each keystroke.
		txtPattern.addFocusListener(new FocusAdapter(){
			@Override
			public void focusLost(FocusEvent event) {
				saveOutboundPatternSelection();
			}
		});
		
		btnPattern = new Button(fieldTypeComposite, SWT.PUSH);
		btnPattern.setText("...");
		btnPattern.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				
				Field field =  (Field)lastSelectedInboundItem.getData();
				// The dialog writes the built pattern into txtPattern. The focus-lost listener
				// above then persists it.
				new DatePatternBuilderDialog(txtPattern,2,field);
			
			}

		});
		
		lblPadDir = new Label(fieldTypeComposite, SWT.NONE);
		lblPadDir.setText(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION"));

		cmbPadDir = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbPadDir.setItems(new String[] { LocalizedText.getLocalizedString("LEFT"), LocalizedText.getLocalizedString("RIGHT") });
		// LEFT is only the initial default. loadPadDirSelection at the end of this method
		// overwrites it with the saved value.
		cmbPadDir.setText(cmbPadDir.getItem(0));

		cmbPadDir.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
			
				savePadDirSelection();
			}

		});

		lblFillChar = new Label(fieldTypeComposite, SWT.NONE);
		lblFillChar.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR"));

		// Unlike the other combos, fill char is editable, so any character can be typed. That is
		// why it saves on both selection and focus lost.
		cmbFillChar = new Combo(fieldTypeComposite, SWT.BORDER);
		cmbFillChar.setItems(new String[] { LocalizedText.getLocalizedString("NONE"), LocalizedText.getLocalizedString("SPACE") });

		cmbFillChar.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				saveFillCharSelection();
			}

		});
		cmbFillChar.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent event) {
				saveFillCharSelection();
			}

		});

		lblLength = new Label(fieldTypeComposite, SWT.NONE);
		lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));

		// Length is saved as typed on focus lost. Nothing here checks that it is numeric.
		txtLength = new Text(fieldTypeComposite, SWT.BORDER);
		txtLength.addFocusListener(new FocusAdapter(){
			@Override
			public void focusLost(FocusEvent event) {
				saveLengthSelection();
			}
		});

		lblOnError = new Label(fieldTypeComposite, SWT.NONE);
		lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));

		cmbOnError = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbOnError.setItems(new String[] { LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"), LocalizedText.getLocalizedString("LEAVE_BLANK") });
		cmbOnError.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				saveOnErrorSelection();
			}

		});

		lblDefVal = new Label(fieldTypeComposite, SWT.NONE);
		lblDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE"));

		txtDefVal = new Text(fieldTypeComposite, SWT.BORDER);
		txtDefVal.addFocusListener(new FocusAdapter(){
			@Override
			public void focusLost(FocusEvent e) {
				saveDefaultValueSelection();
			}
		});

		// A check box raises Selection on every toggle, so each change is saved at once.
		btnTrimData = new Button(fieldTypeComposite, SWT.CHECK | SWT.CENTER);
		btnTrimData.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA"));
		btnTrimData.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				saveTrimDataSelection();
			}

		});
		
		btnAdvancedProperties = new Button(fieldTypeComposite, SWT.PUSH);
		btnAdvancedProperties.setText(LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES"));
		btnAdvancedProperties.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				// The dialog edits the Field of the currently selected inbound item.
				Field field = (Field) lastSelectedInboundItem.getData();
				
				new AdvancedPropertiesDialog(SWT.NONE, field,btnAdvancedProperties);
			}

		});

		// Layout rule: labels sit 10 px from the left edge, and controls start at 145 px and stop
		// 10 px from the right. Each row attaches 8 px below the label of the row above, so
		// reordering rows means re-pointing these top attachments.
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
		// The right offset of -40 leaves a 30 px strip for the "..." button. That button attaches
		// 1 px to the right of this combo and stops at -10.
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
		// The same -40 and -10 split as the workflow item row makes room for the session map name
		// button.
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
		data.left = new FormAttachment(txtPattern,1);
		data.right = new FormAttachment(100, -10);
		// A fixed height keeps the "..." button from stretching to the height of the text field
		// beside it.
		data.height = 20;
		btnPattern.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblPattern, 8);
		data.left = new FormAttachment(0, 10);
		lblPadDir.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblPattern, 8);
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
		data.top = new FormAttachment(lblLength, 8);
		data.left = new FormAttachment(0, 10);
		lblOnError.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblLength, 8);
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
		// The check box row gets 12 px instead of 8 and has no left label, so it lines up with the
		// control column at 145.
		data.top = new FormAttachment(lblDefVal, 12);
		data.left = new FormAttachment(0, 145);
		btnTrimData.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnTrimData, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		btnAdvancedProperties.setLayoutData(data);

		// The composite must be installed as content before styles are applied and before values
		// are loaded. The saved selections are loaded last so they replace the defaults set while
		// building the widgets.
		fieldTypeViewForm.setContent(fieldTypeComposite);
		Utils.changeStyles(fieldTypeComposite);
		
		// The load calls follow the order of the widgets on screen. Each one fills only its own
		// control from the saved field data.
		loadRecordTypeSelection();
		loadOutboundPatternSelection();
		loadPadDirSelection();
		loadFillCharSelection();
		loadLengthSelection();
		loadOnErrorSelection();
		loadDefaultValueSelection();
		loadTrimDataSelection();
		
	}

}
