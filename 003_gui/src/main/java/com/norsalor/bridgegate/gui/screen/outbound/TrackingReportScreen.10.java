package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.db.TrackingReportField;
import com.norsalor.bridgegate.fieldtypes.Constant;
import com.norsalor.bridgegate.gui.comp.ConstantValueDialog;
import com.norsalor.bridgegate.gui.comp.CustomCombo1;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.TextUtil;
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
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

public class TrackingReportScreen extends OutboundScreenBase {

	private TreeItem selectedTreeItem;
	private TrackingReportField lastSelectedTrackingReportField;

	private Text txtPattern;
	private Text txtTimeZone;
	private Text txtInboundDatePattern;
	private Text txtLength;
	private Text txtConstantRepeat;
	private Text txtDefVal;
	private Button btnIgnoreGlobalSub;
	private Combo cmbConvertCase;
	private Combo cmbPadDir;
	private Combo cmbFillChar;
	private Combo cmbOnError;
	private CustomCombo1 cmbConstantValue;

	private Label lblConstantRepeat;
	private Label lblDefVal;

	private ViewForm fieldTypeViewForm;
	private Composite fieldTypeComposite;

	/**
	 * Rebuilds the field-type area for a constant. Any earlier content of the view form is
	 * disposed first, so the widgets of the previous field type do not stay behind the new
	 * composite. lastSelectedTrackingReportField must be non-null here, because it is used without
	 * a check.
	 */
	private void createFieldTypeConstantComposite() {
		Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
		if (oldComposite != null && !oldComposite.isDisposed()) {
			oldComposite.dispose();
		}

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap fieldMap = fld.getTemplateAttribs();

		// Drops every attribute that belongs to a mapped or patterned field, so a field switched
		// to a constant keeps none of its old formatting in the template map or on the Field
		// itself.
		if (fieldMap.containsKey("LENGTH")) {
			fieldMap.remove("LENGTH");
		}

		fieldMap.remove("TRIMDATA");
		fieldMap.remove("CONVERT_CASE");
		fieldMap.remove("PARENT");
		fieldMap.remove("PATTERN");
		fieldMap.remove("MAP_REPETITION_INDEX");
		fieldMap.remove("PADDIR");
		fieldMap.remove("RECORD_TYPE");
		fieldMap.remove("MAPNAME");

		fld.setRecordType(null);
		fld.setParent(null);
		fld.setMapName(null);
		fld.setPattern(null);

		fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
		fieldTypeComposite.setLayout(new FormLayout());

		Label lblConstantValue = new Label(fieldTypeComposite, SWT.NONE);
		lblConstantValue
				.setText(LocalizedText.getLocalizedString("LBL_CONST_VAL")); //$NON-NLS-1$

		cmbConstantValue = new CustomCombo1(fieldTypeComposite, SWT.BORDER);
		cmbConstantValue.setItems(Constant.getLocalizedConstantTypes());
		// Saved both on selection and on focus loss, so a value typed into the combo without
		// picking a list item is also stored.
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

		Button btnConstantValue = new Button(fieldTypeComposite, SWT.PUSH);
		btnConstantValue.setText("abc"); //$NON-NLS-1$
		btnConstantValue.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				if (lastSelectedTrackingReportField == null) {
					return;
				}

				Field fld = lastSelectedTrackingReportField.getField();
				// Clear attributes that do not apply to a constant
				fld.setRecordType(null);
				fld.setParent(null);
				fld.setMapName(null);
				fld.setPattern(null);
				fld.setPaddir(null);
				HashMap fieldMap = fld.getTemplateAttribs();
				fieldMap.remove("RECORD_TYPE");
				fieldMap.remove("MAPNAME");
				fieldMap.remove("PATTERN");
				fieldMap.remove("PADDIR");

				new ConstantValueDialog(selectedTreeItem, fieldMap,
						cmbConstantValue, txtConstantRepeat, txtLength,
						0);
			}
		});

		btnIgnoreGlobalSub = new Button(fieldTypeComposite, SWT.CHECK);
		btnIgnoreGlobalSub.setText(LocalizedText
				.getLocalizedString("IGNORE_GLOBAL_SUB")); //$NON-NLS-1$
		btnIgnoreGlobalSub.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveIgnoreGlobalSub();
			}
		});

		lblConstantRepeat = new Label(fieldTypeComposite, SWT.NONE);
		lblConstantRepeat.setText(LocalizedText
				.getLocalizedString("LBL_REPEAT_#_TIMES")); //$NON-NLS-1$

		txtConstantRepeat = new Text(fieldTypeComposite, SWT.BORDER);
		// Nine digits is the most that always fits in an int, so parseInt cannot overflow on this
		// input.
		txtConstantRepeat.setTextLimit(9);
		txtConstantRepeat.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				Utils.checkInteger(evt);
			}
		});
		// Trimmed on focus loss so stray spaces do not make the repeat count fail to parse and
		// fall back to "1".
		txtConstantRepeat.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				if (txtConstantRepeat != null) {
					txtConstantRepeat
							.setText(txtConstantRepeat.getText().trim());
				}
				saveConstantRepeatSelection();
			}
		});

		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 10);
		lblConstantValue.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -40);
		cmbConstantValue.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(cmbConstantValue, 1);
		data.right = new FormAttachment(100, -10);
		data.height = 20;
		btnConstantValue.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblConstantValue, 8);
		data.left = new FormAttachment(0, 10);
		lblConstantRepeat.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblConstantValue, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		txtConstantRepeat.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblConstantRepeat, 10);
		data.left = new FormAttachment(0, 10);
		btnIgnoreGlobalSub.setLayoutData(data);

		// The composite is shown and styled before the loads run, so loading the saved selections
		// fills widgets that already have their layout.
		fieldTypeViewForm.setContent(fieldTypeComposite);
		Utils.changeStyles(fieldTypeComposite);

		// Loading happens after txtConstantRepeat exists, but loadConstantValueSelection also
		// writes txtLength, which this method never creates, so the length box must already have
		// been built elsewhere.
		loadIgnoreGlobalSub();
		loadConstantValueSelection();
	}

	private void saveConvertCaseSelection() {
		try {
			if (lastSelectedTrackingReportField == null) {
				return;
			}

			Field fld = lastSelectedTrackingReportField.getField();
			HashMap fieldMap = fld.getTemplateAttribs();
			String convertCase = LocalizedText.getGUIKey(cmbConvertCase
					.getText());

			// DO_NOT_CONVERT is stored as no CONVERT_CASE at all, and loadConvertCaseSelection
			// shows combo item 0 in that case, so item 0 must be the do-not-convert entry.
			if (convertCase.equals("DO_NOT_CONVERT")) {
				fieldMap.remove("CONVERT_CASE"); //$NON-NLS-1$
				fld.setConvertCase(null);
			} else {
				fieldMap.put("CONVERT_CASE", convertCase); //$NON-NLS-1$
				fld.setConvertCase(convertCase);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private void loadConvertCaseSelection() {
		if (lastSelectedTrackingReportField == null) {
			return;
		}

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap fieldMap = fld.getTemplateAttribs();
		String casing = (String) fieldMap.get("CONVERT_CASE");
		if (casing != null) {
			cmbConvertCase.setText(LocalizedText.getLocalizedString(casing));
		} else
			cmbConvertCase.setText(cmbConvertCase.getItem(0));
	}

	private void saveInboundPatternSelection() {
		if (lastSelectedTrackingReportField == null) {
			return;
		}

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap fieldMap = fld.getTemplateAttribs();
		fieldMap.put("INBOUND_PATTERN", txtInboundDatePattern.getText()); //$NON-NLS-1$
		fld.setInboundPattern(txtInboundDatePattern.getText());
	}

	private void loadInboundPatternSelection() {
		if (lastSelectedTrackingReportField == null) {
			return;
		}

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap fieldMap = fld.getTemplateAttribs();
		txtInboundDatePattern.setText((fieldMap.get("INBOUND_PATTERN") != null ? (String) fieldMap
				.get("INBOUND_PATTERN") : "")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private void saveOutboundPatternSelection() {
		if (lastSelectedTrackingReportField == null) {
			return;
		}

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap fieldMap = fld.getTemplateAttribs();
		fieldMap.put("PATTERN", txtPattern.getText()); //$NON-NLS-1$
		fld.setPattern(txtPattern.getText());
	}

	private void saveOutboundTimeZoneSelection() {
		if (lastSelectedTrackingReportField == null) {
			return;
		}

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap fieldMap = fld.getTemplateAttribs();
		fieldMap.put("TIMEZONE", txtTimeZone.getText()); //$NON-NLS-1$
		fld.setTimeZone(txtTimeZone.getText());
	}

	private void loadOutboundPatternSelection() {
		if (lastSelectedTrackingReportField == null) {
			return;
		}

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap fieldMap = fld.getTemplateAttribs();
		txtPattern.setText((fieldMap.get("PATTERN") != null ? (String) fieldMap
				.get("PATTERN") : "")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private void loadTimeZoneSelection() {
		if (lastSelectedTrackingReportField == null) {
			return;
		}

		Field fld = lastSelectedTrackingReportField.getField();
		if (fld != null) {
			HashMap fieldMap = fld.getTemplateAttribs();
			if (txtTimeZone != null && !txtTimeZone.isDisposed()
					&& fieldMap != null) {
				txtTimeZone
						.setText((fieldMap.get("TIMEZONE") != null ? (String) fieldMap
								.get("TIMEZONE") : "")); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	private void saveConstantValueSelection() {
		try {
			if (lastSelectedTrackingReportField == null) {
				return;
			}

			Field fld = lastSelectedTrackingReportField.getField();
			// Clear attributes that do not apply to a constant
			fld.setRecordType(null);
			fld.setParent(null);
			fld.setMapName(null);
			fld.setPattern(null);
			fld.setPaddir(null);
			HashMap fieldMap = fld.getTemplateAttribs();
			fieldMap.remove("RECORD_TYPE");
			fieldMap.remove("MAPNAME");
			fieldMap.remove("PATTERN");
			fieldMap.remove("PADDIR");

			String value = cmbConstantValue.getText();
			// NONE removes VALUE from the map, but the value already set on the Field is kept, so
			// the map and the Field can differ after this.
			if (value.equals(LocalizedText.getLocalizedString("NONE"))) {
				fieldMap.remove("VALUE");
				value = "";
			} else {
				value = Constant.getConstantTypeFromLocalizedType(value);
				fieldMap.put("VALUE", value);
				fld.setValue(value);
			}

			// LENGTH is the constant's text length times the repeat count, e.g. a 4-character
			// value repeated 3 times gives "12". When NONE is chosen the value is "", so LENGTH
			// becomes "0" whatever the repeat count.
			int length = value.length();
			if (null != txtConstantRepeat
					&& null != txtConstantRepeat.getText()) {
				// A repeat box left empty makes parseInt throw, which the catch below only prints,
				// so VALUE is saved but LENGTH keeps its old value.
				int repeats = Integer.parseInt(txtConstantRepeat.getText());
				fieldMap.put("LENGTH", "" + length * repeats);
				fld.setLength("" + length * repeats);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private void loadConstantValueSelection() {
		if (lastSelectedTrackingReportField == null) {
			return;
		}

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap fieldMap = fld.getTemplateAttribs();
		String value = (fieldMap.get("VALUE") != null ? (String) fieldMap
				.get("VALUE") : ""); //$NON-NLS-1$ //$NON-NLS-2$
		value = Constant.getLocalizedTypeFromConstantType(value);
		DataProvider.loadConstantValueSelection(cmbConstantValue, value);

		try {
			String repeat = (fieldMap.get("REPEAT") != null ? (String) fieldMap
					.get("REPEAT") : "1");
			// REPEAT defaults to "1" when absent, so a field with no stored repeat shows a length
			// equal to the constant's length. A stored non-numeric REPEAT is only printed and
			// leaves txtLength as it was.
			int repeats = Integer.parseInt(repeat);
			txtLength.setText("" + (value.length() * repeats));
			fld.setLength(txtLength.getText());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void savePadDirSelection() {
		try {
			if (lastSelectedTrackingReportField == null) {
				return;
			}

			Field fld = lastSelectedTrackingReportField.getField();
			HashMap fieldMap = fld.getTemplateAttribs();
			fieldMap.put("PADDIR", LocalizedText.getGUIKey(cmbPadDir.getText())); //$NON-NLS-1$
			fld.setPaddir(LocalizedText.getGUIKey(cmbPadDir.getText()));
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private void loadPadDirSelection() {
		if (lastSelectedTrackingReportField == null) {
			return;
		}

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap fieldMap = fld.getTemplateAttribs();
		String padDir = (String) fieldMap.get("PADDIR");
		// A field with no pad direction gets RIGHT written into the map while loading, so simply
		// viewing a field changes its attributes.
		if (padDir == null) {
			fieldMap.put("PADDIR", "RIGHT");
			padDir = "RIGHT";
		}
		cmbPadDir.setText(LocalizedText.getLocalizedString(padDir));
	}

	private void saveConstantRepeatSelection() {
		if (lastSelectedTrackingReportField == null) {
			return;
		}

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap fieldMap = fld.getTemplateAttribs();

		String constantVal = cmbConstantValue.getText();
		// This uses the localized text shown in the combo, not the stored constant type, so the
		// length follows what the user sees, e.g. 5 characters × repeat "2" gives "10".
		int length = constantVal.length();
		int repeats;
		// Any count that does not parse, such as an empty box, resets the box to "1" and saves
		// LENGTH as one repetition of the constant.
		try {
			repeats = Integer.parseInt(txtConstantRepeat.getText());
			fieldMap.put("LENGTH", "" + (length * repeats));
			fieldMap.put("REPEAT", txtConstantRepeat.getText());
			fld.setLength("" + (length * repeats));
			fld.setRepeat(txtConstantRepeat.getText());
		} catch (Throwable t) {
			// Fall back to a single repetition when the count is not a number
			txtConstantRepeat.setText("1");
			fieldMap.put("LENGTH", "" + length);
			fieldMap.put("REPEAT", txtConstantRepeat.getText());
			fld.setLength("" + length);
			fld.setRepeat(txtConstantRepeat.getText());
		}
	}

	private void loadConstantRepeatSelection() {
		if (lastSelectedTrackingReportField == null) {
			return;
		}

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap fieldMap = fld.getTemplateAttribs();
		txtConstantRepeat.setText(fieldMap.get("REPEAT") != null ? (String) fieldMap
				.get("REPEAT") : "1");

	}

	private void saveFillCharSelection() {
		try {
			if (lastSelectedTrackingReportField == null) {
				return;
			}

			Field fld = lastSelectedTrackingReportField.getField();
			HashMap fieldMap = fld.getTemplateAttribs();
			String fillChar = cmbFillChar.getText();
			// An empty fill char removes FILLCHAR, and setFillChar then receives null. The
			// localized SPACE label is stored as a single space character, which the load
			// reverses.
			if (fillChar.length() == 0) {
				fieldMap.remove("FILLCHAR");
			} else if (fillChar.equals(LocalizedText.getLocalizedString("SPACE"))) { //$NON-NLS-1$
				fieldMap.put("FILLCHAR", " "); //$NON-NLS-1$
			} else {
				fieldMap.put("FILLCHAR", fillChar); //$NON-NLS-1$
			}
			fld.setFillChar((String)fieldMap.get("FILLCHAR"));
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private void loadFillCharSelection() {
		if (lastSelectedTrackingReportField == null) {
			return;
		}

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap fieldMap = fld.getTemplateAttribs();
		if (fieldMap.get("FILLCHAR") != null) {
			String fillChar = (String) fieldMap.get("FILLCHAR");
			if (fillChar.equals(" ")) {
				cmbFillChar.setText(LocalizedText.getLocalizedString("SPACE")); //$NON-NLS-1$
			} else {
				cmbFillChar.setText(fillChar);
			}
		} else {
			cmbFillChar.setText(LocalizedText.getLocalizedString("SPACE")); //$NON-NLS-1$
			fieldMap.put("FILLCHAR", " ");
			fld.setFillChar((String)fieldMap.get("FILLCHAR"));
		}
	}

	private void saveLengthSelection() {
		if (lastSelectedTrackingReportField == null) {
			return;
		}

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap fieldMap = fld.getTemplateAttribs();

		// A non-numeric length is rejected with an error box and nothing is stored, so the
		// previous LENGTH stays in effect.
		if (TextUtil.isIntegralNumeric(txtLength.getText())) {
			fieldMap.put("LENGTH", txtLength.getText());
			fld.setLength(txtLength.getText());
		} else {
			MessageBox box = new MessageBox((Shell) Session.getAttribute("SHELL"), SWT.ICON_ERROR | SWT.OK); //$NON-NLS-1$
			box.setMessage(LocalizedText
					.getLocalizedString("BOX_ENTER_NUM_FOR_LENGTH")); //$NON-NLS-1$
			box.setText(LocalizedText.getLocalizedString("BOX_ERR")); //$NON-NLS-1$
			box.open();
		}
	}

	private void loadLengthSelection() {
		if (lastSelectedTrackingReportField == null) {
			return;
		}

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap fieldMap = fld.getTemplateAttribs();
		// A missing LENGTH is shown as "0" but is not written back to the map.
		txtLength.setText(fieldMap.get("LENGTH") != null ? (String) fieldMap
				.get("LENGTH") : "0");
	}

	private void saveOnErrorSelection() {
		if (lastSelectedTrackingReportField == null) {
			return;
		}

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap fieldMap = fld.getTemplateAttribs();
		String onError = cmbOnError.getText();
		// Keeping the original data removes the default value and clears the Field value, and the
		// default value widgets are disabled and emptied. The other choice only enables them again
		// and leaves DEFAULT_VALUE as it was.
		if (onError.equals(LocalizedText
				.getLocalizedString("KEEP_ORIGINAL_DATA"))) { //$NON-NLS-1$
			fieldMap.put("KEEP_ORIG_DATA_ON_ERROR", "TRUE"); //$NON-NLS-1$ //$NON-NLS-2$
			fieldMap.remove("DEFAULT_VALUE");
			fld.setValue(null);
			fld.setKeepOrigDataOnError(true);

			// The default value widgets may not exist or may already be disposed after the
			// field-type area is rebuilt, so each one is checked before use.
			if (lblDefVal != null && !lblDefVal.isDisposed()) {
				lblDefVal.setEnabled(false);
			}

			if (txtDefVal != null && !txtDefVal.isDisposed()) {
				txtDefVal.setEnabled(false);
				txtDefVal.setText("");
			}
		} else {
			fieldMap.put("KEEP_ORIG_DATA_ON_ERROR", "FALSE"); //$NON-NLS-1$ //$NON-NLS-2$
			fld.setKeepOrigDataOnError(false);

			if (lblDefVal != null && !lblDefVal.isDisposed()) {
				lblDefVal.setEnabled(true);
			}

			if (txtDefVal != null && !txtDefVal.isDisposed()) {
				txtDefVal.setEnabled(true);
			}
		}
	}
}
