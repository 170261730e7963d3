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

/**
 * Editor screen for a tracking report field. The per-field controls are rebuilt in
 * fieldTypeViewForm, and lastSelectedTrackingReportField is the field the handlers read and write.
 */
public class TrackingReportScreen extends WorkflowScreenBase {

	private TrackingReportField lastSelectedTrackingReportField;
	
	Label lblPattern;
	Label lblOnError;
	Label lblDateInterval;
	Label lblDefVal;
	
	public Text txtPattern;
	public Text txtPrecision;
	public Text txtDefVal;
	
	public Button btnSessionMapName;
	public Button btnPattern;
	public Button btnTrimData;
	public Button btnAdvancedProperties;
	public Button btnUseRoundingForFloats;
	public Button btnSessionWizard;
	
	
	public Combo cmbOnError;
	public Combo cmbDateInterval;
	
	boolean precedingActionUsesDate = false;
	
	ViewForm fieldTypeViewForm;

	/**
	 * Rebuilds the field-type panel from scratch and then loads the saved selections into it. It
	 * may run repeatedly, so whatever content was there before is disposed first to keep old
	 * widgets from piling up in the view form.
	 */
	private void createFieldTypeIntegerComposite() {
		// The content is empty on the first build, and it may already be disposed if its parent
		// was torn down. That is why both checks are made before dispose.
		Composite oldComposite = (Composite)fieldTypeViewForm.getContent();
		if(oldComposite != null) 
			if(!oldComposite.isDisposed())
				oldComposite.dispose();

		Composite fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
		fieldTypeComposite.setLayout(new FormLayout());

		lblSourceRecordName1 = new Label(fieldTypeComposite, SWT.NONE);
		lblSourceRecordName1.setText(LocalizedText.getLocalizedString("LBL_SOURCE_RECORD_NAME"));
		cmbSourceRecordName1 = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
		cmbSourceRecordName1.setItems(DataProvider.getRecordTypeComboValues());
		// This entry may be absent from the list. The exception from remove is swallowed so that a
		// missing item does not abort building the panel.
		try{
			cmbSourceRecordName1.remove(LocalizedText.getLocalizedString("TRADING_PARTNER_KEYS"));
		}catch (Exception e) {}
		cmbSourceRecordName1.addListener(SWT.Selection, new Listener() {
		@Override
		public void handleEvent(Event event) {
			saveRecordTypeSelection();
		}
		});
		
		lblWorkflowItem1 = new Label(fieldTypeComposite, SWT.NONE);
		lblWorkflowItem1.setText(LocalizedText.getLocalizedString("LBL_WORKFLOW_ITEM"));
		lblWorkflowItem1.setEnabled(false);
		cmbWorkflowItem1 = new Combo(fieldTypeComposite, SWT.BORDER);
		cmbWorkflowItem1.setEnabled(false);
		cmbWorkflowItem1.addListener(SWT.Selection, new Listener() {
		public void handleEvent(Event e) {
				String wfItemName = cmbWorkflowItem1.getText();
				cmbSourceFieldName1.removeAll();

				// The placeholder and "select" entries mean no workflow item is chosen. The source
				// field combo is reset to a single placeholder and disabled rather than being
				// filled from a real item.
				if(wfItemName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || 
						wfItemName.equals(LocalizedText.getLocalizedString("SELECT"))) {
					cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
					cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
					lblSourceFieldName1.setEnabled(false);
					cmbSourceFieldName1.setEnabled(false);
				} else {
					onWorkflowItemSelection1(wfItemName);
				}
			}
		});
		
		btnSessionWizard = new Button(fieldTypeComposite,SWT.PUSH);
		btnSessionWizard.setText("...");
		btnSessionWizard.setEnabled(false);
		
		btnSessionWizard.addListener(SWT.Selection, new Listener() {
		
			@SuppressWarnings("unchecked")
			@Override
			public void handleEvent(Event event) {
				HashMap map = new HashMap();
				map.put("SOURCE", "OUTBOUND");
				
				// If the selected field has no Field attached, the wizard is not opened.
				Field fld = lastSelectedTrackingReportField.getField();
				if(fld == null)
					return;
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
		cmbOutboundCondition1 = new Combo(fieldTypeComposite, SWT.READ_ONLY|SWT.BORDER);
		cmbOutboundCondition1.setEnabled(false);
		cmbOutboundCondition1.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				try {
					// Any previous outbound name and map name are cleared before a new outbound is
					// applied. This keeps a placeholder choice from leaving stale values in the
					// field's template attributes.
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
					} else {
						setOutboundSelection1(outbound);
					}
				} catch(Throwable t) {new ExceptionScreen(t);}
			}
		});
		// The body is the same as the selection handler above. FocusAdapter has no method named
		// focus, so this method overrides nothing and SWT never calls it on a focus change.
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
					} else {
						setOutboundSelection1(outbound);
					}
				} catch(Throwable t) {new ExceptionScreen(t);}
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
		// The source field combo is editable. Saving on focus loss catches typed text that never
		// fires a Selection event.
		cmbSourceFieldName1.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				setSourceFieldNameSelection1(cmbSourceFieldName1.getText());
			}
		});
		
		btnSessionMapName = new Button(fieldTypeComposite,SWT.PUSH);
		btnSessionMapName.setText("...");
		btnSessionMapName.setEnabled(false);
		btnSessionMapName.addListener(SWT.Selection, new Listener() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleEvent(Event event) {
				HashMap map = new HashMap();
				// The field is checked here before use. The session wizard handler above
				// dereferences it without this check.
				if(lastSelectedTrackingReportField == null)
					return;
				Field fld = lastSelectedTrackingReportField.getField();
				HashMap fieldMap = fld.getTemplateAttribs();
				map.put("WORKFLOW", WorkflowController.getSelectedWorkflow());
				map.put("SOURCE", "OUTBOUND");
				map.put("OBJECT", fieldMap);
				map.put("TXT_REMOTE", cmbSourceFieldName1);
				map.put("TYPE", lblSourceFieldName1.getText());
				new WFSessionVarWizard3(map);
			}
		});

		lblPattern = new Label(fieldTypeComposite, SWT.NONE);
		lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));
		txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
		// The pattern is saved on focus loss rather than on every keystroke.
		txtPattern.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent event) {
				savePatternSelection();
			}			
		});

		btnPattern = new Button(fieldTypeComposite, SWT.PUSH);
		btnPattern.setText("...");
		btnPattern.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if(lastSelectedTrackingReportField != null) {
					Field fld = lastSelectedTrackingReportField.getField();
					HashMap fieldMap = fld.getTemplateAttribs();

					// The pattern builder is handed the pattern text, the precision text and the
					// rounding checkbox so it can write its result back into them. txtPrecision
					// and btnUseRoundingForFloats are not created in this method, so they must
					// already exist when the dialog opens.
					new NumberPatternBuilderDialog(new Control[] {txtPattern, txtPrecision, btnUseRoundingForFloats}
						, 2, fieldMap);
				}
			}
		});
		
		// The date interval row exists only when the preceding action uses a date. When it is
		// absent, cmbDateInterval and lblDateInterval keep whatever they held before and must not
		// be touched.
		if(precedingActionUsesDate) {
			lblDateInterval = new Label(fieldTypeComposite, SWT.NONE);
			lblDateInterval.setText(LocalizedText.getLocalizedString("LBL_DATE_INTERVAL"));
			cmbDateInterval = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
			cmbDateInterval.setItems(ScheduleLocalizationUtil.getLocalizedIntervalUnits());
			cmbDateInterval.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event event) {
					saveDateIntervalSelection();
				}
			});
		}

		lblOnError = new Label(fieldTypeComposite, SWT.NONE);
		lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));
		cmbOnError = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
		// The On Error selection is stored by its index. Reordering these two entries changes the
		// meaning of saved settings.
		cmbOnError.setItems(new String[] {
			LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"),
			LocalizedText.getLocalizedString("LEAVE_BLANK")
		} );
		cmbOnError.addListener(SWT.Selection, new Listener() {
			@Override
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
				if(lastSelectedTrackingReportField != null) {
					Field fld = lastSelectedTrackingReportField.getField();
					new AdvancedPropertiesDialog(SWT.NONE, fld, btnAdvancedProperties);
				}
			}
		});

		/* position first set of elements */
		FormData data = new FormData();
		/* lblSourceRecordName */
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 10);
		lblSourceRecordName1.setLayoutData(data);

		/* cmbSourceRecordName */
		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		cmbSourceRecordName1.setLayoutData(data);

		/* lblWorkflowItem */
		data = new FormData();
		data.top = new FormAttachment(lblSourceRecordName1, 8);
		data.left = new FormAttachment(0, 10);
		lblWorkflowItem1.setLayoutData(data);

		/* cmbWorkflowItem */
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

		/* lblOutboundCondition */
		data = new FormData();
		data.top = new FormAttachment(lblWorkflowItem1, 8);
		data.left = new FormAttachment(0, 10);
		lblOutboundCondition1.setLayoutData(data);

		/* cmbOutboundCondition */
		data = new FormData();
		data.top = new FormAttachment(lblWorkflowItem1, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		cmbOutboundCondition1.setLayoutData(data);
		
		/* lblSourceFieldName */
		data = new FormData();
		data.top = new FormAttachment(lblOutboundCondition1, 8);
		data.left = new FormAttachment(0, 10);
		lblSourceFieldName1.setLayoutData(data);
		
		/* cmbSourceFieldName */
		data = new FormData();
		data.top = new FormAttachment(lblOutboundCondition1, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -40);
		cmbSourceFieldName1.setLayoutData(data);
		
		/* btnSessionMapName */
		data = new FormData();
		data.top = new FormAttachment(lblOutboundCondition1, 8);
		data.left = new FormAttachment(cmbSourceFieldName1, 1);
		data.right = new FormAttachment(100, -10);
		btnSessionMapName.setLayoutData(data);
		
		/* lblPattern */
		data = new FormData();
		data.top = new FormAttachment(lblSourceFieldName1, 8);
		data.left = new FormAttachment(0, 10);
		lblPattern.setLayoutData(data);

		/* txtPattern */
		data = new FormData();
		data.top = new FormAttachment(lblSourceFieldName1, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -40);
		txtPattern.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblSourceFieldName1, 8);
		data.left = new FormAttachment(txtPattern, 1);
		data.right = new FormAttachment(100, -10);
		data.height = 20;
		btnPattern.setLayoutData(data);
		
		if(precedingActionUsesDate) {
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
		// The On Error row hangs below the date interval row only when that row was created.
		// Otherwise it attaches directly under the pattern row, so no gap is left.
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
		// The trim checkbox has no label of its own, so it is aligned with the input column at
		// x=145 and given a slightly larger 12 px gap.
		data.top = new FormAttachment(lblDefVal, 12);
		data.left = new FormAttachment(0, 145);
		btnTrimData.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnTrimData, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		btnAdvancedProperties.setLayoutData(data);
		
		// The new panel is installed before styles are applied and values are loaded, so the load
		// calls fill controls that are already visible.
		fieldTypeViewForm.setContent(fieldTypeComposite);
		
		Utils.changeStyles(fieldTypeComposite);
		
		// The load calls run only after every widget exists, because they may read or enable any
		// control on the panel. The date interval load is skipped when its combo was not created.
		loadRecordTypeSelection();
		loadPatternSelection();
		if(precedingActionUsesDate)
			loadDateIntervalSelection();
		loadOnErrorSelection();
		loadTrimDataSelection();
		
	}

	
	
}
