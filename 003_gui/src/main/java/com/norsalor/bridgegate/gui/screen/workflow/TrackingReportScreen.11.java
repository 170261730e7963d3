package com.norsalor.bridgegate.gui.screen.workflow;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.db.TrackingReportField;
import com.norsalor.bridgegate.fieldtypes.Constant;
import com.norsalor.bridgegate.gui.comp.CustomCombo1;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.WorkflowItem;
import java.util.HashMap;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Properties editor for a tracking report field. Each save method copies one control's value into
 * both the field's template attribute map and the matching setter on the Field. Each load method
 * reads the map back into the control. Every method does nothing until a field has been selected.
 */
public class TrackingReportScreen extends WorkflowScreenBase {

	private TrackingReportField lastSelectedTrackingReportField;

	WorkflowItem selectedWfItem;

	Label lblDefVal;

	public Text txtPattern;
	public Text txtTimeZone;
	public Text txtLength;
	public Text txtConstantRepeat;
	public Text txtPrecision;
	public Text txtDefVal;

	public Button btnTrimData;
	public Button btnReportTruncation;
	public Button btnIsSigned;
	public Button btnUseRoundingForFloats;

	public Combo cmbConvertCase;
	public Combo cmbPadDir;
	public Combo cmbFillChar;
	public Combo cmbOnError;

	public CustomCombo1 cmbConstantValue;

	/**
	 * Binds the selected field to a source map. Any constant VALUE is dropped first, so the field
	 * stops being a constant even when no map ends up being chosen.
	 */
	@Override
	public void setSourceFieldNameSelection1(String mapName) {
		try {
			if (lastSelectedTrackingReportField == null)
				return;

			Field fld = lastSelectedTrackingReportField.getField();
			HashMap<String, String> fieldMap = fld.getTemplateAttribs();

			fieldMap.remove("VALUE");

			// A "Select" or empty-list placeholder means no map. MAPNAME is cleared and the method
			// returns before the source-field controls are enabled.
			if (mapName.equals(LocalizedText.getLocalizedString("SELECT"))
					|| mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
				fieldMap.remove("MAPNAME");
				return;
			}

			lblSourceFieldName1.setEnabled(true);
			cmbSourceFieldName1.setEnabled(true);

			// How the core map name is resolved depends on the record kind. Session data is looked
			// up through the chosen workflow item. Called-workflow data is looked up through the
			// ids stored on the field. Anything else resolves by name alone.
			if (LocalizedText.getLocalizedString("SESSION_DATA").equals(cmbSourceRecordName1.getText())) {
				String wfItemName = cmbWorkflowItem1.getText();
				selectedWfItem = WorkflowController.getWfItemByName(wfItemName);
				mapName = Utils.getCoreMapName(mapName, selectedWfItem);
			} else if (LocalizedText.getLocalizedString("CALL_WORKFLOW_DATA").equals(cmbSourceRecordName1.getText())) {
				// WF_ITEM_ID takes precedence, and WFITEM is the fallback. Absent attributes
				// become empty strings rather than nulls.
				String wfItemId = fieldMap.get("WF_ITEM_ID") != null ? fieldMap.get("WF_ITEM_ID") : "";
				if (wfItemId == null || wfItemId.equals(""))
					wfItemId = fieldMap.get("WFITEM") != null ? fieldMap.get("WFITEM") : "";
				String calledWfAccName = fieldMap.get("CALL_WORKFLOW_ACCOUNT") != null
						? fieldMap.get("CALL_WORKFLOW_ACCOUNT") : "";
				String calledWfGroupName = fieldMap.get("CALL_WORKFLOW_GROUP") != null
						? fieldMap.get("CALL_WORKFLOW_GROUP") : "";
				String calledWfName = fieldMap.get("CALL_WORKFLOW") != null ? fieldMap.get("CALL_WORKFLOW") : "";

				// The lookup runs even when the called workflow attributes are empty strings.
				selectedWfItem = WorkflowController.getWfItemFromCalledWorkFlowItemID(wfItemId, calledWfAccName,
						calledWfGroupName, calledWfName);
				mapName = Utils.getCoreMapName(mapName, selectedWfItem);
			} else
				mapName = Utils.getCoreMapName(mapName);

			// MAPNAME is written only after the core name has been resolved, so the map never
			// holds the displayed name.
			fieldMap.put("MAPNAME", mapName);
			fld.setMapName(mapName);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private void saveConvertCaseSelection() {
		try {
			if (lastSelectedTrackingReportField == null)
				return;

			Field fld = lastSelectedTrackingReportField.getField();
			HashMap<String, String> fieldMap = fld.getTemplateAttribs();

			String convertCase = LocalizedText.getGUIKey(cmbConvertCase.getText());
			// "DO_NOT_CONVERT" is represented by the absence of CONVERT_CASE. Only the map entry
			// is removed in this branch.
			if (convertCase.equals("DO_NOT_CONVERT"))
				fieldMap.remove("CONVERT_CASE");
			else {
				fieldMap.put("CONVERT_CASE", convertCase);
				fld.setConvertCase(convertCase);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private void loadConvertCaseSelection() {
		if (lastSelectedTrackingReportField == null)
			return;

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap<String, String> fieldMap = fld.getTemplateAttribs();

		String casing = fieldMap.get("CONVERT_CASE");
		if (casing != null)
			cmbConvertCase.setText(LocalizedText.getLocalizedString(casing));
		else
			cmbConvertCase.setText(cmbConvertCase.getItem(0));
	}

	private void savePatternSelection() {
		if (lastSelectedTrackingReportField == null)
			return;

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap<String, String> fieldMap = fld.getTemplateAttribs();

		// The pattern is stored under both INBOUND_PATTERN and PATTERN.
		fieldMap.put("INBOUND_PATTERN", txtPattern.getText());
		fieldMap.put("PATTERN", txtPattern.getText());
		fld.setPattern(txtPattern.getText());
		fld.setInboundPattern(txtPattern.getText());
	}

	private void saveTimeZoneSelection() {
		if (lastSelectedTrackingReportField == null)
			return;

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap<String, String> fieldMap = fld.getTemplateAttribs();

		fieldMap.put("TIMEZONE", txtTimeZone.getText());
		fld.setTimeZone(txtTimeZone.getText());
	}

	private void loadPatternSelection() {
		if (lastSelectedTrackingReportField == null)
			return;

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap<String, String> fieldMap = fld.getTemplateAttribs();

		// INBOUND_PATTERN is preferred, and an empty value falls back to PATTERN. If both are
		// absent, the box is cleared.
		String pattern = fieldMap.get("INBOUND_PATTERN");
		if (pattern == null || pattern.length() == 0)
			pattern = fieldMap.get("PATTERN");
		if (pattern == null || pattern.length() == 0)
			pattern = "";

		txtPattern.setText(pattern);
	}

	private void loadTimeZoneSelection() {
		if (lastSelectedTrackingReportField == null)
			return;

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap<String, String> fieldMap = fld.getTemplateAttribs();

		String timeZone = fieldMap.get("TIMEZONE");
		if (timeZone == null || timeZone.length() == 0)
			timeZone = "";

		txtTimeZone.setText(timeZone);
	}

	private void saveConstantValueSelection() {
		try {
			if (lastSelectedTrackingReportField == null)
				return;

			Field fld = lastSelectedTrackingReportField.getField();
			// A constant has no record type, parent, map, pattern or pad direction. They are
			// cleared on the Field and in the map so the two stay consistent.
			fld.setRecordType(null);
			fld.setParent(null);
			fld.setMapName(null);
			fld.setPattern(null);
			fld.setPaddir(null);

			HashMap<String, String> fieldMap = fld.getTemplateAttribs();
			fieldMap.remove("RECORD_TYPE");
			fieldMap.remove("MAPNAME");
			fieldMap.remove("PATTERN");
			fieldMap.remove("PADDIR");

			String value = cmbConstantValue.getText();
			// "NONE" removes VALUE and counts as an empty value, so the derived LENGTH becomes 0.
			if (value.equals(LocalizedText.getLocalizedString("NONE"))) {
				fieldMap.remove("VALUE");
				value = "";
				fld.setValue(null);
			} else {
				value = Constant.getConstantTypeFromLocalizedType(value);
				fieldMap.put("VALUE", value);
				fld.setValue(value);
			}

			// LENGTH is value length times repeat count. For example, a 3-character constant
			// repeated 4 times gives 12. If the repeat text is not an integer, parseInt throws
			// before LENGTH is written, and the exception is only printed.
			int length = value.length();
			int repeats = Integer.parseInt(txtConstantRepeat.getText());

			fieldMap.put("LENGTH", "" + length * repeats);
			fld.setLength("" + length * repeats);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private void loadConstantValueSelection() {
		if (lastSelectedTrackingReportField == null)
			return;

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap<String, String> fieldMap = fld.getTemplateAttribs();

		// Loading a constant removes LENGTH, TRIMDATA and CONVERT_CASE from the map, so they must
		// be re-derived by the save methods.
		fieldMap.remove("LENGTH");
		fieldMap.remove("TRIMDATA");
		fieldMap.remove("CONVERT_CASE");

		// A missing VALUE is passed on as an empty string for localization.
		String value = fieldMap.get("VALUE") != null ? fieldMap.get("VALUE") : "";
		value = Constant.getLocalizedTypeFromConstantType(value);

		DataProvider.loadConstantValueSelection(cmbConstantValue, value);
	}

	private void savePadDirSelection() {
		try {
			if (lastSelectedTrackingReportField == null)
				return;

			Field fld = lastSelectedTrackingReportField.getField();
			HashMap<String, String> fieldMap = fld.getTemplateAttribs();
			// The localized combo text is translated back to its GUI key before storing.
			fieldMap.put("PADDIR", LocalizedText.getGUIKey(cmbPadDir.getText()));
			fld.setPaddir(LocalizedText.getGUIKey(cmbPadDir.getText()));
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private void loadPadDirSelection() {
		if (lastSelectedTrackingReportField == null)
			return;

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap<String, String> fieldMap = fld.getTemplateAttribs();

		String padDir = fieldMap.get("PADDIR");
		// Loading with no PADDIR writes RIGHT into the map and the Field, so the field is changed
		// by merely viewing it.
		if (padDir == null) {
			fieldMap.put("PADDIR", "RIGHT");
			padDir = "RIGHT";
			fld.setPaddir(padDir);
		}

		cmbPadDir.setText(LocalizedText.getLocalizedString(padDir));
	}

	private void saveConstantRepeatSelection() {
		if (lastSelectedTrackingReportField == null)
			return;

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap<String, String> fieldMap = fld.getTemplateAttribs();

		// The length comes from the combo's displayed text, not from the stored constant type.
		int length = cmbConstantValue.getText().length();
		try {
			int repeats = Integer.parseInt(txtConstantRepeat.getText());
			fieldMap.put("LENGTH", "" + length * repeats);
			fieldMap.put("REPEAT", txtConstantRepeat.getText());
			fld.setLength("" + length * repeats);
			fld.setRepeat(txtConstantRepeat.getText());
		} catch (Throwable t) {
			txtConstantRepeat.setText("1");
			fieldMap.put("LENGTH", "" + length * 1);
			fieldMap.put("REPEAT", txtConstantRepeat.getText());
			fld.setLength("" + length * 1);
			fld.setRepeat(txtConstantRepeat.getText());
		}
	}

	private void loadConstantRepeatSelection() {
		if (lastSelectedTrackingReportField == null)
			return;

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap<String, String> fieldMap = fld.getTemplateAttribs();

		// A missing REPEAT shows as 1 but is not written to the map here.
		txtConstantRepeat.setText(fieldMap.get("REPEAT") != null ? fieldMap.get("REPEAT") : "1");
	}

	private void saveFillCharSelection() {
		try {
			if (lastSelectedTrackingReportField == null)
				return;

			Field fld = lastSelectedTrackingReportField.getField();
			HashMap<String, String> fieldMap = fld.getTemplateAttribs();

			String fillChar = cmbFillChar.getText();
			// Empty text removes FILLCHAR, and the Field then receives null from the map. The
			// localized "SPACE" entry is stored as a single blank.
			if (fillChar.length() == 0)
				fieldMap.remove("FILLCHAR");
			else if (fillChar.equals(LocalizedText.getLocalizedString("SPACE")))
				fieldMap.put("FILLCHAR", " ");
			else
				fieldMap.put("FILLCHAR", fillChar);

			fld.setFillChar(fieldMap.get("FILLCHAR"));
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private void loadFillCharSelection() {
		if (lastSelectedTrackingReportField == null)
			return;

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap<String, String> fieldMap = fld.getTemplateAttribs();

		if (fieldMap.get("FILLCHAR") != null) {
			String fillChar = fieldMap.get("FILLCHAR");
			if (fillChar.equals(" "))
				cmbFillChar.setText(LocalizedText.getLocalizedString("SPACE"));
			else
				cmbFillChar.setText(fillChar);
		} else {
			cmbFillChar.setText(LocalizedText.getLocalizedString("SPACE"));
			fieldMap.put("FILLCHAR", " ");
		}
	}

	private void saveLengthSelection() {
		try {
			if (lastSelectedTrackingReportField == null)
				return;

			Field fld = lastSelectedTrackingReportField.getField();
			HashMap<String, String> fieldMap = fld.getTemplateAttribs();

			// The parse only validates the text. On a non-integer, the error box is shown and both
			// the map and the Field keep their previous LENGTH.
			Integer.parseInt(txtLength.getText());
			fieldMap.put("LENGTH", txtLength.getText());
			fld.setLength(fieldMap.get("LENGTH"));
		} catch (Throwable t) {
			final MessageBox box = new MessageBox((Shell) Session.getAttribute("SHELL"), SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_NUM_FOR_LENGTH"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
		}
	}

	private void loadLengthSelection() {
		if (lastSelectedTrackingReportField == null)
			return;

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap<String, String> fieldMap = fld.getTemplateAttribs();

		// A missing LENGTH displays as 0 without storing it.
		txtLength.setText(fieldMap.get("LENGTH") != null ? fieldMap.get("LENGTH") : "0");
	}

	private void saveOnErrorSelection() {
		if (lastSelectedTrackingReportField == null)
			return;

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap<String, String> fieldMap = fld.getTemplateAttribs();

		String onError = cmbOnError.getText();
		// Keeping the original data excludes a default value. DEFAULT_VALUE is removed, the
		// Field's default is nulled, and the default-value box is cleared and disabled.
		if (onError.equals(LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"))) {
			fieldMap.put("KEEP_ORIG_DATA_ON_ERROR", "TRUE");
			fieldMap.remove("DEFAULT_VALUE");
			fld.setKeepOrigDataOnError(true);
			fld.setDefaultValue(null);
			lblDefVal.setEnabled(false);
			txtDefVal.setEnabled(false);
			txtDefVal.setText("");
		} else {
			fieldMap.put("KEEP_ORIG_DATA_ON_ERROR", "FALSE");
			fld.setKeepOrigDataOnError(false);
			lblDefVal.setEnabled(true);
			txtDefVal.setEnabled(true);
		}
	}

	private void loadOnErrorSelection() {
		if (lastSelectedTrackingReportField == null)
			return;

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap<String, String> fieldMap = fld.getTemplateAttribs();

		// Only an explicit "FALSE" selects "leave blank". A missing or any other value shows "keep
		// original data".
		cmbOnError.setText(
				"FALSE".equals(fieldMap.get("KEEP_ORIG_DATA_ON_ERROR")) ? LocalizedText.getLocalizedString("LEAVE_BLANK")
						: LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"));

		String onError = cmbOnError.getText();
		if (onError.equals(LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"))) {
			lblDefVal.setEnabled(false);
			txtDefVal.setEnabled(false);
		} else {
			lblDefVal.setEnabled(true);
			txtDefVal.setEnabled(true);
		}
	}

	private void savePrecisionSelection() {
		if (lastSelectedTrackingReportField == null)
			return;

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap<String, String> fieldMap = fld.getTemplateAttribs();

		// Precision is stored as raw text without validation. An empty box stores an empty string.
		fieldMap.put("PRECISION", txtPrecision.getText());
		fld.setPrecision(txtPrecision.getText());
	}

	private void loadPrecisionSelection() {
		if (lastSelectedTrackingReportField == null)
			return;

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap<String, String> fieldMap = fld.getTemplateAttribs();

		txtPrecision.setText(fieldMap.get("PRECISION") != null ? fieldMap.get("PRECISION") : "");
	}

	private void saveSignedSelection() {
		if (lastSelectedTrackingReportField == null)
			return;

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap<String, String> fieldMap = fld.getTemplateAttribs();

		// The checkbox shows "signed", but the attribute is stored inverted as UNSIGNED.
		fieldMap.put("UNSIGNED", !btnIsSigned.getSelection() ? "TRUE" : "FALSE");
		fld.setUnsigned(Boolean.parseBoolean(fieldMap.get("UNSIGNED")));
	}

	private void loadSignedSelection() {
		if (lastSelectedTrackingReportField == null)
			return;

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap<String, String> fieldMap = fld.getTemplateAttribs();

		// A missing UNSIGNED attribute loads as signed.
		btnIsSigned.setSelection(!"TRUE".equals(fieldMap.get("UNSIGNED")));
	}

	private void saveTrimDataSelection() {
		if (lastSelectedTrackingReportField == null)
			return;

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap<String, String> fieldMap = fld.getTemplateAttribs();

		fieldMap.put("TRIMDATA", btnTrimData.getSelection() == true ? "TRUE" : "FALSE");
		fld.setTrimData(Boolean.parseBoolean(fieldMap.get("TRIMDATA")));
	}

	private void loadTrimDataSelection() {
		if (lastSelectedTrackingReportField == null)
			return;

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap<String, String> fieldMap = fld.getTemplateAttribs();

		// Trimming is off unless TRIMDATA is exactly "TRUE".
		btnTrimData.setSelection("TRUE".equals(fieldMap.get("TRIMDATA")));
	}

	private void saveReportFieldTruncation() {
		if (lastSelectedTrackingReportField == null)
			return;

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap<String, String> fieldMap = fld.getTemplateAttribs();

		fieldMap.put("RPT_TRUNC_ERR", btnReportTruncation.getSelection() == true ? "TRUE" : "FALSE");
		fld.setReportTruncationError(Boolean.parseBoolean(fieldMap.get("RPT_TRUNC_ERR")));
	}

	private void loadReportFieldTruncation() {
		if (lastSelectedTrackingReportField == null)
			return;

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap<String, String> fieldMap = fld.getTemplateAttribs();

		// Truncation reporting defaults to on. Only an explicit "FALSE" turns it off.
		btnReportTruncation.setSelection(!"FALSE".equals(fieldMap.get("RPT_TRUNC_ERR")));
	}

	private void loadUseRoundingForFloatsSelection() {
		if (lastSelectedTrackingReportField == null)
			return;

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap<String, String> fieldMap = fld.getTemplateAttribs();

		// Rounding is off unless ROUND is exactly "TRUE".
		btnUseRoundingForFloats.setSelection("TRUE".equals(fieldMap.get("ROUND")));
	}

	private void saveUseRoundingForFloatsSelection() {
		if (lastSelectedTrackingReportField == null)
			return;

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap<String, String> fieldMap = fld.getTemplateAttribs();

		fieldMap.put("ROUND", btnUseRoundingForFloats.getSelection() ? "TRUE" : "FALSE");
		// The Field's flag is parsed back from the stored string, so the map and the Field always
		// agree.
		fld.setRound(Boolean.parseBoolean(fieldMap.get("ROUND")));
	}
}
