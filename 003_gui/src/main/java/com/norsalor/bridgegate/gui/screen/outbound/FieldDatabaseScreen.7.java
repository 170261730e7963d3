package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.fieldtypes.Constant;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.AdvancedPropertiesDialog;
import com.norsalor.bridgegate.gui.comp.CustomCombo1;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class FieldDatabaseScreen extends OutboundFieldScreenBase {
	Shell shell;
	Label lblDefVal;
	Text txtDefVal;
	Text txtAddToWorkflow;
	Text txtLength;
	Text txtConstantRepeat;
	Button btnReportTruncation;
	Button btnAddToWorkflowApplyPropsFirst;
	Button btnAdvancedProperties;
	Button btnSuppress;
	Button btnAddToWorkflow;
	Button btnIncludeNull;
	Button btnQuoteData;
	Button btnTrimData;
	Button btnURLEncodeData;
	Button btnRequired;
	Button btnConvertNull;
	Button btnConvertEmpty;
	Button btnUseRoundingForFloats;
	Button btnIgnoreGlobalSub;
	Combo cmbOnError;
	CustomCombo1 cmbConstantValue;

	Composite fieldTypeComposite;

	/**
	 * Applies the chosen constant to the field and resizes it. The record type and map name are
	 * cleared first, so a constant field never keeps a previous source mapping.
	 */
	private void saveConstantValueSelection() {
		try {
			field.setRecordType(null);
			field.setMapName(null);
			String value = cmbConstantValue.getText();
			// "None" is stored as an empty value. That gives a length of 0 whatever the repeat
			// count is.
			if (value.equals(LocalizedText.getLocalizedString("NONE")))
				value = "";
			else {
				value = Constant.getConstantTypeFromLocalizedType(value);
			}
			field.setValue(value);
			// the field length is the constant's length times its repeat count
			int length = value.length();
			// A non-numeric repeat count throws here, after the field value has already been
			// updated. The catch then restores the last saved repeat count and leaves the length
			// unchanged.
			int repeats = Integer.parseInt(txtConstantRepeat.getText());
			txtLength.setText("" + length * repeats);
			field.setLength(txtLength.getText());

			selectedTreeItem.setText(field.toString());
		} catch (Throwable t) {
			// Reverts the text box to the field's stored repeat so the screen and the model agree
			// again before the error box opens.
			txtConstantRepeat.setText("" + field.getRepeat());
			MessageBox box = new MessageBox(shell, (SWT.ICON_ERROR | SWT.OK));
			box.setMessage(LocalizedText.getLocalizedString("BOX_FORMAT_ENTERED_ISNT_VALID_FORMAT__CORRECT_IT"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
		}
	}

	/**
	 * Recomputes the length after the repeat count changes. Only two labels are mapped back to
	 * their stored tokens, and any other selection is measured by its displayed text.
	 */
	private void saveConstantRepeatSelection() {
		try {
			String value = cmbConstantValue.getText();

			if (value.equals(LocalizedText.getLocalizedString("NONE")))
				value = null;
			else if (value.equals(LocalizedText.getLocalizedString("CRLF"))) {
				value = "CRLF";
			} else if (value.equals(LocalizedText.getLocalizedString("%RECORD_DELIMITER%"))) {
				value = "%RECORD_DELIMITER%";
			}

			if (value == null)
				value = "";

			int length = value.length();
			int repeats = Integer.parseInt(txtConstantRepeat.getText());
			txtLength.setText("" + length * repeats);
			field.setLength(txtLength.getText());
			// The repeat count is saved only after it parses and the length has been written, so
			// an invalid entry never reaches the field.
			field.setRepeat(txtConstantRepeat.getText());
		} catch (Throwable t) {
			txtConstantRepeat.setText("" + field.getRepeat());
			MessageBox box = new MessageBox(shell, (SWT.ICON_ERROR | SWT.OK));
			box.setMessage(LocalizedText.getLocalizedString("BOX_FORMAT_ENTERED_ISNT_VALID_FORMAT__CORRECT_IT"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
		}

	}

	/**
	 * A stored repeat of 0 is raised to 1 and written back. Without this, any constant would
	 * compute a length of 0.
	 */
	private void loadConstantRepeatSelection() {
		int repeat = field.getRepeat();

		if (repeat == 0) {
			repeat = 1;
			field.setRepeat(repeat);
		}

		txtConstantRepeat.setText("" + field.getRepeat());
	}

	private void loadOnErrorSelection() {
		cmbOnError.setText(field.isKeepOrigDataOnError() ? LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA")
				: LocalizedText.getLocalizedString("LEAVE_BLANK"));
	}

	/**
	 * Keeping the original data on error makes a default value meaningless. The default is cleared
	 * and its controls are disabled, and choosing the other option enables them again.
	 */
	private void saveOnErrorSelection() {
		String onError = cmbOnError.getText();
		if (onError.equals(LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"))) {
			field.setKeepOrigDataOnError(true);
			field.setDefaultValue(null);
			lblDefVal.setEnabled(false);
			txtDefVal.setEnabled(false);
		} else {
			lblDefVal.setEnabled(true);
			txtDefVal.setEnabled(true);
			field.setKeepOrigDataOnError(false);
		}
	}

	/**
	 * Reads the on-error combo rather than the field. It must run after loadOnErrorSelection, or
	 * the enabled state follows whatever text the combo held before.
	 */
	private void loadDefaultValueSelection() {
		String onError = cmbOnError.getText();
		if (onError.equals(LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"))) {
			lblDefVal.setEnabled(false);
			txtDefVal.setEnabled(false);
		} else {
			lblDefVal.setEnabled(true);
			txtDefVal.setEnabled(true);
			txtDefVal.setText((field.getDefaultValue() != null) ? field.getDefaultValue() : "");
		}
	}

	private void saveDefaultValueSelection() {
		try {
			String val = txtDefVal.getText();
			// An empty box is stored as null, meaning no default value, rather than as an empty
			// string.
			if (val.equals(""))
				val = null;
			field.setDefaultValue(val);
		} catch (Throwable t) {
			new ExceptionScreen(t);
		}
	}

	/**
	 * Builds the option check boxes in two columns. Each box reads its initial state from the
	 * field and writes every change straight back to it.
	 */
	private void createCheckBoxesComposite(Label nextTop) {

		btnTrimData = new Button(fieldTypeComposite, SWT.CENTER | SWT.CHECK);
		btnTrimData.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA"));
		// Trimming never applies to constant fields. The box is shown unchecked and disabled for
		// them even if the field has the flag set.
		btnTrimData.setSelection(field.isTrimData() && !"CONSTANT".equals(field.getFieldType()));
		btnTrimData.setEnabled(!"CONSTANT".equals(field.getFieldType()));
		btnTrimData.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {

				field.setTrimData(btnTrimData.getSelection());

			}
		});
		btnQuoteData = new Button(fieldTypeComposite, SWT.CHECK);
		btnQuoteData.setText(LocalizedText.getLocalizedString("BTN_QUOTE_DATA"));
		btnQuoteData.setSelection(field.isQuoteData());
		btnQuoteData.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				try {
					// Quoting drives the null/empty conversions. Convert-null is always reset, and
					// convert-empty is turned on only when quoting is off.
					field.setQuoteData(btnQuoteData.getSelection());

					field.setConvertNull(false);
					field.setConvertEmpty(!btnQuoteData.getSelection());

					// Unquoted output forces the column to be included when null. Turning quoting
					// back on leaves that choice as it was.
					if (!btnQuoteData.getSelection()) {
						field.setIncludeNull(!btnQuoteData.getSelection());
						btnIncludeNull.setSelection(!btnQuoteData.getSelection());
					}
					btnConvertNull.setSelection(false);
					btnConvertEmpty.setSelection(!btnQuoteData.getSelection());
					// Both conversion boxes are editable only while quoting is on.
					btnConvertNull.setEnabled(btnQuoteData.getSelection());
					btnConvertEmpty.setEnabled(btnQuoteData.getSelection());

				} catch (Throwable t) {
					new ExceptionScreen(t);
				}

			}
		});

		btnURLEncodeData = new Button(fieldTypeComposite, SWT.CENTER | SWT.CHECK);
		btnURLEncodeData.setText(LocalizedText.getLocalizedString("BTN_URLENCODE_DATA"));
		btnURLEncodeData.setSelection(field.isURLEncodeData());
		btnURLEncodeData.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				field.setURLEncodeData(btnURLEncodeData.getSelection());
			}
		});

		btnSuppress = new Button(fieldTypeComposite, SWT.CHECK);
		btnSuppress.setText(LocalizedText.getLocalizedString("BTN_SUPPRESS_TRAILING_FLD_DELIM"));
		btnSuppress.setSelection(field.getSuppressDelimiter());
		btnSuppress.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				field.setSuppressDelimiter(btnSuppress.getSelection());
			}
		});

		// This box is created and wired but always disabled, so the user can never change its
		// value here.
		btnSuppress.setEnabled(false);

		btnReportTruncation = new Button(fieldTypeComposite, SWT.CHECK);
		btnReportTruncation.setText(LocalizedText.getLocalizedString("BTN_REPORT_TRUNCATION_ERRORS"));
		btnReportTruncation.setSelection(field.reportTruncationError());
		btnReportTruncation.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				field.setReportTruncationError(btnReportTruncation.getSelection());
			}
		});

		btnIgnoreGlobalSub = new Button(fieldTypeComposite, SWT.CHECK);
		btnIgnoreGlobalSub.setText(LocalizedText.getLocalizedString("IGNORE_GLOBAL_SUB"));
		btnIgnoreGlobalSub.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				field.setIgnoreGlobalSub(btnIgnoreGlobalSub.getSelection());
			}
		});
		// Setting the selection programmatically does not fire the listener above, so the order of
		// these two calls is harmless.
		btnIgnoreGlobalSub.setSelection(field.ignoreGlobalSub());

		btnUseRoundingForFloats = new Button(fieldTypeComposite, SWT.CHECK);
		btnUseRoundingForFloats.setText(LocalizedText.getLocalizedString("BTN_ALLOW_ROUNDING_FOR_FLOAT"));
		btnUseRoundingForFloats.setSelection(field.getRound());
		// Rounding is offered only for FLOAT fields. For other types the stored flag is still
		// shown, but it cannot be changed.
		btnUseRoundingForFloats.setEnabled("FLOAT".equals(field.getFieldType()));
		btnUseRoundingForFloats.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				field.setRound(btnUseRoundingForFloats.getSelection());
			}
		});

		btnRequired = new Button(fieldTypeComposite, SWT.CHECK);
		btnRequired.setText(LocalizedText.getLocalizedString("BTN_FLD_REQ"));
		btnRequired.setSelection(field.isRequired());
		btnRequired.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				field.setRequired(btnRequired.getSelection());
			}
		});

		btnConvertNull = new Button(fieldTypeComposite, SWT.CHECK);
		btnConvertNull.setText(LocalizedText.getLocalizedString("BTN_CONVERT_TO_EMPTY"));
		// This reads btnQuoteData, so the quote box must be created first.
		btnConvertNull.setEnabled(btnQuoteData.getSelection());
		btnConvertNull.setSelection(field.getConvertNull());
		btnConvertNull.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				try {
					field.setConvertNull(btnConvertNull.getSelection());

					// Convert-null and convert-empty are mutually exclusive. Checking one clears
					// the other in both the screen and the field.
					if (btnConvertNull.getSelection()) {
						btnConvertEmpty.setSelection(false);
						field.setConvertEmpty(btnConvertEmpty.getSelection());
					}
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}

			}
		});

		btnConvertEmpty = new Button(fieldTypeComposite, SWT.CHECK);
		btnConvertEmpty.setText(LocalizedText.getLocalizedString("BTN_CONVERT_TO_NULL"));
		btnConvertEmpty.setEnabled(btnQuoteData.getSelection());
		btnConvertEmpty.setSelection(field.getConvertEmpty());
		btnConvertEmpty.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				try {
					field.setConvertEmpty(btnConvertEmpty.getSelection());

					if (btnConvertEmpty.getSelection()) {
						btnConvertNull.setSelection(false);
						field.setConvertNull(btnConvertNull.getSelection());
					}
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}

			}
		});

		btnIncludeNull = new Button(fieldTypeComposite, SWT.CHECK);
		btnIncludeNull.setText(LocalizedText.getLocalizedString("BTN_INCLUDE_COL_IF_NULL"));
		btnIncludeNull.setSelection(field.getIncludeNull());
		btnIncludeNull.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				try {
					field.setIncludeNull(btnIncludeNull.getSelection());
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}

			}
		});

		btnAddToWorkflow = new Button(fieldTypeComposite, SWT.CHECK);
		btnAddToWorkflow.setText(LocalizedText.getLocalizedString("BTN_ADD_TO_WF_SESSION"));
		btnAddToWorkflow.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Enabling resets "apply properties first" to off and names the entry after the
				// map name. When there is no map name, it uses a localized "unnamed" prefix plus
				// the current time in milliseconds, which makes repeated defaults unlikely to
				// collide.
				if (btnAddToWorkflow.getSelection()) {
					btnAddToWorkflowApplyPropsFirst.setEnabled(true);
					btnAddToWorkflowApplyPropsFirst.setSelection(false);
					field.setFormatWFSessionData(false);
					txtAddToWorkflow.setEnabled(true);
					txtAddToWorkflow.setText(field.getMapName() != null ? field.getMapName()
							: (LocalizedText.getLocalizedString("UNNAMED") + System.currentTimeMillis()));
					field.setWfSessionDataName(txtAddToWorkflow.getText());
				} else {
					btnAddToWorkflowApplyPropsFirst.setEnabled(false);
					txtAddToWorkflow.setEnabled(false);
					// Unchecking clears the name to null, and a null name is what marks the field
					// as not added on the next load.
					field.setWfSessionDataName(null);
				}
			}
		});
		txtAddToWorkflow = new Text(fieldTypeComposite, SWT.BORDER);
		txtAddToWorkflow.setEnabled(false);
		// Edits to the name are saved only when focus leaves the box.
		txtAddToWorkflow.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent event) {
				field.setWfSessionDataName(txtAddToWorkflow.getText());
			}
		});
		btnAddToWorkflowApplyPropsFirst = new Button(fieldTypeComposite, SWT.CHECK);
		btnAddToWorkflowApplyPropsFirst.setText(LocalizedText.getLocalizedString("BTN_APPLY_FIELD_PROPERTIES"));
		btnAddToWorkflowApplyPropsFirst.setEnabled(false);
		btnAddToWorkflowApplyPropsFirst.setSelection(field.isFormatWFSessionData());
		btnAddToWorkflowApplyPropsFirst.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				field.setFormatWFSessionData(btnAddToWorkflowApplyPropsFirst.getSelection());
			}
		});
		// Restores the checked state from a stored name. Apply-props-first is enabled here without
		// touching its saved selection.
		if (field.getWfSessionDataName() != null) {
			btnAddToWorkflow.setSelection(true);
			txtAddToWorkflow.setEnabled(true);
			txtAddToWorkflow.setText(field.getWfSessionDataName());
			btnAddToWorkflowApplyPropsFirst.setEnabled(true);
		}

		btnAdvancedProperties = new Button(fieldTypeComposite, SWT.PUSH);
		btnAdvancedProperties.setText(Utils.setAdvancedPropertiesButtonText(field.getTemplateAttribs()));
		btnAdvancedProperties.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// The dialog receives the inbound type through the button's data, so it is set on
				// every click before the dialog opens.
				btnAdvancedProperties.setData("INBOUND_TYPE", getInboundType(field));
				new AdvancedPropertiesDialog(SWT.NULL, field, btnAdvancedProperties);
			}
		});

		// Left column at x=10 and right column at x=300. Each box hangs 2 pixels below the
		// previous box in its own column, so reordering the attachments moves whole columns.
		FormData data = new FormData();
		data.top = new FormAttachment(nextTop, 14);
		data.left = new FormAttachment(0, 10);
		btnTrimData.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(nextTop, 14);
		data.left = new FormAttachment(0, 300);
		btnQuoteData.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnTrimData, 2);
		data.left = new FormAttachment(0, 10);
		btnURLEncodeData.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnQuoteData, 2);
		data.left = new FormAttachment(0, 300);
		btnSuppress.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnURLEncodeData, 2);
		data.left = new FormAttachment(0, 10);
		btnReportTruncation.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnSuppress, 2);
		data.left = new FormAttachment(0, 300);
		btnIgnoreGlobalSub.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnReportTruncation, 2);
		data.left = new FormAttachment(0, 10);
		btnUseRoundingForFloats.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnIgnoreGlobalSub, 2);
		data.left = new FormAttachment(0, 300);
		btnRequired.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnUseRoundingForFloats, 2);
		data.left = new FormAttachment(0, 10);
		btnConvertNull.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnRequired, 2);
		data.left = new FormAttachment(0, 300);
		btnConvertEmpty.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnConvertNull, 2);
		data.left = new FormAttachment(0, 10);
		btnIncludeNull.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnIncludeNull, 2);
		data.left = new FormAttachment(0, 10);
		btnAddToWorkflow.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnAddToWorkflow, 4);
		data.left = new FormAttachment(0, 35);
		data.width = 300;
		txtAddToWorkflow.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnAddToWorkflow, 4);
		data.left = new FormAttachment(txtAddToWorkflow, 10);
		btnAddToWorkflowApplyPropsFirst.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnAddToWorkflowApplyPropsFirst, 12);
		data.left = new FormAttachment(0, 30);
		data.right = new FormAttachment(100, -30);
		btnAdvancedProperties.setLayoutData(data);

		// Runs last so that every widget created above gets the common styling.
		Utils.changeStyles(fieldTypeComposite);
	}
}
