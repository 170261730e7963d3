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
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class TrackingReportScreen extends WorkflowScreenBase {
	private TrackingReportField lastSelectedTrackingReportField;

	Label lblPattern;
	Label lblTimeZone;
	Label lblPadDir;
	Label lblFillChar;
	Label lblLength;
	Label lblOnError;
	Label lblDateInterval;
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
	public Combo cmbDateInterval;

	boolean precedingActionUsesDate = false;
	ViewForm fieldTypeViewForm;

	/**
	 * Rebuilds the field-type editor inside fieldTypeViewForm. The old content is disposed, every
	 * widget is created and laid out, and the widgets are then filled from the current selection.
	 * precedingActionUsesDate must be set before the call, because it decides whether the
	 * date-interval row exists at all.
	 */
	private void createFieldTypeForDateDiffComposite() {
		/* First remove any editor already there. */
		Composite oldComposite = (Composite) fieldTypeViewForm
				.getContent();

		// Dispose the previous editor first so that repeated calls replace the content instead of
		// stacking composites. The check also skips a composite that SWT has already disposed.
		if (oldComposite != null && !oldComposite.isDisposed()) {
			oldComposite.dispose();
		}
		/** ********************* Layout for field type *********************** */
		Composite fieldTypeComposite = new Composite(
				fieldTypeViewForm, SWT.NONE);
		fieldTypeComposite.setLayout(new FormLayout());

		/* Source Record name */
		lblSourceRecordName1 = new Label(fieldTypeComposite, SWT.NONE);
		lblSourceRecordName1.setText(LocalizedText
				.getLocalizedString("LBL_SOURCE_RECORD_NAME"));
		cmbSourceRecordName1 = new Combo(fieldTypeComposite, SWT.BORDER
				| SWT.READ_ONLY);
		cmbSourceRecordName1.setItems(DataProvider
				.getRecordTypeComboValues());
		// The trading-partner-keys entry is taken out of the record type list for this screen. Any
		// exception from the removal is ignored so that the rest of the editor is still built.
		try {
			cmbSourceRecordName1.remove(LocalizedText
					.getLocalizedString("TRADING_PARTNER_KEYS"));
		} catch (Exception e) {

		}
		cmbSourceRecordName1.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveRecordTypeSelection();
			}
		});

		/* Workflow item */
		lblWorkflowItem1 = new Label(fieldTypeComposite, SWT.NONE);
		lblWorkflowItem1.setText(LocalizedText
				.getLocalizedString("LBL_WORKFLOW_ITEM"));
		lblWorkflowItem1.setEnabled(false);
		cmbWorkflowItem1 = new Combo(fieldTypeComposite, SWT.BORDER);
		cmbWorkflowItem1.setEnabled(false);
		cmbWorkflowItem1.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				String wfItemName = cmbWorkflowItem1.getText();
				cmbSourceFieldName1.removeAll();
				// "Empty" and "select" both count as no workflow item. The source field combo is
				// reset to a single empty entry and disabled, so no field can be picked without an
				// item.
				if (wfItemName
						.equals(LocalizedText
								.getLocalizedString("EMPTY_COMBO"))
						|| wfItemName.equals(LocalizedText
								.getLocalizedString("SELECT"))) {
					cmbSourceFieldName1.add(LocalizedText
							.getLocalizedString("EMPTY_COMBO"));
					cmbSourceFieldName1.setText(cmbSourceFieldName1
							.getItem(0));

					lblSourceFieldName1.setEnabled(false);
					cmbSourceFieldName1.setEnabled(false);
				} else {
					onWorkflowItemSelection1(wfItemName);
				}
			}
		});
		/* Session variable wizard button. */
		btnSessionWizard = new Button(fieldTypeComposite, SWT.PUSH);
		btnSessionWizard.setText("...");
		btnSessionWizard.setEnabled(false);
		btnSessionWizard.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				@SuppressWarnings("rawtypes")
				HashMap map = new HashMap();
				map.put("SOURCE", "OUTBOUND");
				// The wizard needs the field's template attributes, so nothing opens when no Field
				// is attached.
				Field fld = lastSelectedTrackingReportField.getField();
				if (fld == null)
					return;
				@SuppressWarnings("unchecked")
				HashMap fieldMap = fld.getTemplateAttribs();
				map.put("OBJECT", fieldMap);
				map.put("OBJECT_PARAM", "1");
				map.put("CALL_WORKFLOW_FLAG", true);
				map.put("TXT_REMOTE", cmbSourceFieldName1);
				map.put("TXT_REMOTE_PARENT", cmbWorkflowItem1);
				map.put("TXT_OUTBOUND", cmbOutboundCondition1);
				// The wizard gets the live combos and this screen so it can write its result
				// straight back into them.
				map.put("BASE_CLASS", TrackingReportScreen.this);
				new WFSessionVarWizard1(map);
			}
		});
		/* Outbound Condition */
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
					Field fld = lastSelectedTrackingReportField
							.getField();
					@SuppressWarnings({ "unchecked", "rawtypes" })
					HashMap fieldMap = fld.getTemplateAttribs();
					// Clear the previous outbound and map name from the attributes before applying
					// the new choice. Otherwise the old values would stay attached when the user
					// picks "empty" or "select".
					fieldMap.remove("OUTBOUND_NAME");
					fieldMap.remove("MAPNAME");
					cmbSourceFieldName1.removeAll();
					String outbound = cmbOutboundCondition1.getText();
					// As with the workflow item, "empty" and "select" leave the source field list
					// with only the empty entry.
					if (outbound.equals(LocalizedText
							.getLocalizedString("EMPTY_COMBO"))
							|| outbound.equals(LocalizedText
									.getLocalizedString("SELECT"))) {
						cmbSourceFieldName1.add(LocalizedText
								.getLocalizedString("EMPTY_COMBO"));
						cmbSourceFieldName1.setText(cmbSourceFieldName1
								.getItem(0));
					} else {
						setOutboundSelection1(outbound);
					}
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		cmbOutboundCondition1.addFocusListener(new FocusAdapter() {
			public void focus(FocusEvent fe) {
				try {
					Field fld = lastSelectedTrackingReportField
							.getField();
					@SuppressWarnings({ "unchecked", "rawtypes" })
					HashMap fieldMap = fld.getTemplateAttribs();
					fieldMap.remove("OUTBOUND_NAME");
					fieldMap.remove("MAPNAME");
					cmbSourceFieldName1.removeAll();
					String outbound = cmbOutboundCondition1.getText();
					if (outbound.equals(LocalizedText
							.getLocalizedString("EMPTY_COMBO"))
							|| outbound.equals(LocalizedText
									.getLocalizedString("SELECT"))) {
						cmbSourceFieldName1.add(LocalizedText
								.getLocalizedString("EMPTY_COMBO"));
						cmbSourceFieldName1.setText(cmbSourceFieldName1
								.getItem(0));
					} else {
						setOutboundSelection1(outbound);
					}
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}

			}
		});

		lblSourceFieldName1 = new Label(fieldTypeComposite, SWT.NONE);
		lblSourceFieldName1.setText(LocalizedText
				.getLocalizedString("LBL_SOURCE_FIELD_NAME"));
		lblSourceFieldName1.setEnabled(false);

		cmbSourceFieldName1 = new Combo(fieldTypeComposite, SWT.BORDER);
		cmbSourceFieldName1.setEnabled(false);
		// The source field is editable, so it is saved both on selection and when focus leaves.
		// This also keeps typed names, not only picked ones.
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

		/* Map name button. */
		btnSessionMapName = new Button(fieldTypeComposite, SWT.PUSH);
		btnSessionMapName.setText("...");
		btnSessionMapName.setEnabled(false);
		btnSessionMapName.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				@SuppressWarnings("rawtypes")
				HashMap map = new HashMap();
				// Map name lookup needs a selected tracking report field, so the button does
				// nothing without one.
				if (lastSelectedTrackingReportField == null)
					return;
				Field fld = lastSelectedTrackingReportField
						.getField();
				@SuppressWarnings({ "unchecked", "rawtypes" })
				HashMap fieldMap = fld.getTemplateAttribs();
				map.put("WORKFLOW", WorkflowController.getSelectedWorkflow());
				map.put("SOURCE", "OUTBOUND");
				map.put("OBJECT", fieldMap);
				map.put("TXT_REMOTE", cmbSourceFieldName1);
				// The wizard receives the label's current text as its "TYPE" entry.
				map.put("TYPE", lblSourceFieldName1.getText());
				new WFSessionVarWizard3(map);
			}
		});

		/* Pattern */
		lblPattern = new Label(fieldTypeComposite, SWT.NONE);
		lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));
		txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
		txtPattern.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				savePatternSelection();
			}
		});
		/* Pattern builder button. */
		btnPattern = new Button(fieldTypeComposite, SWT.PUSH);
		btnPattern.setText("...");
		btnPattern.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (lastSelectedTrackingReportField != null) {
					Field fld = lastSelectedTrackingReportField
							.getField();
					if (fld == null)
						return;
					@SuppressWarnings({ "unchecked", "rawtypes" })
					HashMap fieldMap = fld.getTemplateAttribs();
					// The dialog writes the built pattern into txtPattern and uses the field's
					// attributes.
					new DatePatternBuilderDialog(txtPattern, 2, fieldMap);
				}
			}
		});

		/* TimeZone */
		lblTimeZone = new Label(fieldTypeComposite, SWT.NONE);
		lblTimeZone.setText(LocalizedText.getLocalizedString("LBL_TIMEZONE"));
		txtTimeZone = new Text(fieldTypeComposite, SWT.BORDER);
		txtTimeZone.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				saveTimeZoneSelection();
			}
		});
		btnTimeZone = new Button(fieldTypeComposite, SWT.PUSH);
		btnTimeZone.setText("...");
		btnTimeZone.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (lastSelectedTrackingReportField != null) {
					Field fld = lastSelectedTrackingReportField
							.getField();
					@SuppressWarnings({ "unchecked", "rawtypes" })
					HashMap fieldMap = fld.getTemplateAttribs();
					new TimeZoneBuilderDialog(txtTimeZone, 2, fieldMap);
				}
			}
		});

		/* Padding Direction */
		lblPadDir = new Label(fieldTypeComposite, SWT.NONE);
		lblPadDir.setText(LocalizedText
				.getLocalizedString("LBL_PADDING_DIRECTION"));
		// Read-only, so only the two localized directions can be chosen.
		cmbPadDir = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbPadDir.setItems(new String[] {
				LocalizedText.getLocalizedString("LEFT"),
				LocalizedText.getLocalizedString("RIGHT") });
		// Until loadPadDirSelection runs, the first item, "left", is shown.
		cmbPadDir.setText(cmbPadDir.getItem(0));
		cmbPadDir.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				savePadDirSelection();
			}
		});

		/* Fill Character */
		lblFillChar = new Label(fieldTypeComposite, SWT.NONE);
		lblFillChar.setText(LocalizedText
				.getLocalizedString("LBL_FILL_CHAR"));
		// Not read-only, so any fill character can be typed besides "none" and "space". For that
		// reason it is saved on focus loss as well as on selection.
		cmbFillChar = new Combo(fieldTypeComposite, SWT.BORDER);
		cmbFillChar.setItems(new String[] {
				LocalizedText.getLocalizedString("NONE"),
				LocalizedText.getLocalizedString("SPACE")});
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

		/* Length */
		lblLength = new Label(fieldTypeComposite, SWT.NONE);
		lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));
		txtLength = new Text(fieldTypeComposite, SWT.BORDER);
		// Length is only saved when focus leaves the text.
		txtLength.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				saveLengthSelection();
			}
		});

		/* On Error */
		lblOnError = new Label(fieldTypeComposite, SWT.NONE);
		lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));
		cmbOnError = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbOnError.setItems(new String[] {
				LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"),
				LocalizedText.getLocalizedString("LEAVE_BLANK") });
		cmbOnError.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveOnErrorSelection();
			}
		});

		/* Default Value */
		lblDefVal = new Label(fieldTypeComposite, SWT.NONE);
		lblDefVal.setText(LocalizedText
				.getLocalizedString("LBL_DEFAULT_VALUE"));
		txtDefVal = new Text(fieldTypeComposite, SWT.BORDER);
		txtDefVal.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				saveDefaultValueSelection();
			}
		});

		/* Date Interval */
		if (precedingActionUsesDate) {
			lblDateInterval = new Label(fieldTypeComposite, SWT.NONE);
			lblDateInterval.setText(LocalizedText
					.getLocalizedString("LBL_DATE_INTERVAL"));
			cmbDateInterval = new Combo(fieldTypeComposite, SWT.BORDER
					| SWT.READ_ONLY);
			cmbDateInterval.setItems(ScheduleLocalizationUtil
					.getLocalizedIntervalUnits());
			cmbDateInterval.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					saveDateIntervalSelection();
				}
			});
		}

		/* Trim Data */
		btnTrimData = new Button(fieldTypeComposite, SWT.CHECK | SWT.CENTER);
		btnTrimData.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA"));
		btnTrimData.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveTrimDataSelection();
			}
		});

		/* Advanced Properties */
		btnAdvancedProperties = new Button(fieldTypeComposite, SWT.PUSH);
		btnAdvancedProperties.setText(LocalizedText
				.getLocalizedString("BTN_ADV_PROPERTIES"));
		btnAdvancedProperties.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (lastSelectedTrackingReportField != null) {
					Field fld = lastSelectedTrackingReportField
							.getField();
					new AdvancedPropertiesDialog(SWT.NONE, fld, btnAdvancedProperties);
				}
			}
		});

		// Every row uses the same grid. Labels sit at x = 10, and inputs start at x = 145 and
		// stretch to 10 px from the right edge. Each row hangs 8 px below the label of the row
		// above it.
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
		// The workflow item combo stops 40 px from the right edge. This leaves a 30 px gap for the
		// "..." button, which attaches 1 px after the combo and ends at -10.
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
		// Same 40 px inset as the workflow item, so the map name button fits beside the source
		// field combo.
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
		// The "..." buttons beside text fields get a fixed 20 px height to match the text row.
		data.height = 20;
		btnPattern.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblPattern, 8);
		data.left = new FormAttachment(0, 10);
		lblTimeZone.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblPattern, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -40);
		txtTimeZone.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblPattern, 8);
		// The time zone button attaches to txtPattern rather than txtTimeZone. Both texts share
		// the same left and right attachments, so the two buttons line up in one column.
		data.left = new FormAttachment(txtPattern, 1);
		data.right = new FormAttachment(100, -10);
		data.height = 20;
		btnTimeZone.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblTimeZone, 8);
		data.left = new FormAttachment(0, 10);
		lblPadDir.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblTimeZone, 8);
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
		// Layout for the optional row uses the same flag as its creation above, so these widgets
		// are never touched when they were not built.
		if (precedingActionUsesDate) {
			data = new FormData();
			data.top = new FormAttachment(lblOnError, 8);
			data.left = new FormAttachment(0, 10);
			lblDateInterval.setLayoutData(data);
			data = new FormData();
			data.top = new FormAttachment(lblOnError, 8);
			data.left = new FormAttachment(0, 145);
			data.right = new FormAttachment(100, -10);
			cmbDateInterval.setLayoutData(data);
		}
		data = new FormData();
		// The default value row follows whichever row is last above it: the date interval when it
		// exists, otherwise "on error". For example, with the flag off, lblDefVal sits 8 px below
		// lblOnError.
		data.top = new FormAttachment(
				precedingActionUsesDate ? lblDateInterval : lblOnError, 8);
		data.left = new FormAttachment(0, 10);
		lblDefVal.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(
				precedingActionUsesDate ? lblDateInterval : lblOnError, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		txtDefVal.setLayoutData(data);
		data = new FormData();
		// 12 px instead of 8 px separates the trim checkbox from the value rows.
		data.top = new FormAttachment(lblDefVal, 12);
		data.left = new FormAttachment(0, 145);
		btnTrimData.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(btnTrimData, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		btnAdvancedProperties.setLayoutData(data);
		// The editor is installed before styling and loading, so the load calls fill widgets that
		// are already showing.
		fieldTypeViewForm.setContent(fieldTypeComposite);
		Utils.changeStyles(fieldTypeComposite);
		// Values are loaded only after every widget exists. Some loaders may set widgets other
		// than their own, so creating everything first avoids touching widgets that are not built
		// yet. Default value and date interval have no listener-triggered save during loading,
		// because setting text programmatically does not fire the focus listeners.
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
		// Date interval is loaded only when its combo was created above.
		if (precedingActionUsesDate) {
			loadDateIntervalSelection();
		}
	}
}
