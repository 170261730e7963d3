package com.norsalor.bridgegate.gui.screen.workflow;

import com.norsalor.bridgegate.Variable;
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
import org.eclipse.swt.widgets.TreeItem;

/**
 * Editor for one workflow variable; each save/load pair copies a single widget to or from the
 * String-keyed field map of the Variable held as data on lastSelectedVariableItem, and every pair
 * does nothing while no item is selected.
 */
public class VariableScreen extends WorkflowScreenBase
{
	TreeItem lastSelectedVariableItem = null;
	
	WorkflowItem selectedWfItem = null;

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

	public Button btnIgnoreGlobalSub;

	public Combo cmbConvertCase;

	public Combo cmbPadDir;

	public Combo cmbFillChar;

	public Combo cmbOnError;

	public CustomCombo1 cmbConstantValue;

	/** Store the map name selected for the first source field */
	@Override
	public void setSourceFieldNameSelection1(String mapName) {
		try {
			if (lastSelectedVariableItem == null) return;

			Variable var = (Variable)lastSelectedVariableItem.getData();
			HashMap fieldMap = var.getFieldMap();
			// Choosing a map replaces any constant VALUE, so a variable holds a map name or a
			// constant, never both.
			fieldMap.remove("VALUE");

			// The placeholder entries mean no map is chosen, so MAPNAME is dropped and the source
			// field widgets are left as they were.
			if(mapName.equals(LocalizedText.getLocalizedString("SELECT")) || mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
				fieldMap.remove("MAPNAME");
				return;
			}

			lblSourceFieldName1.setEnabled(true);
			cmbSourceFieldName1.setEnabled(true);

			// Session data and called-workflow data resolve the map name against a specific
			// workflow item; any other record source resolves it without one.
			if(LocalizedText.getLocalizedString("SESSION_DATA").equals(cmbSourceRecordName1.getText())) {
				String wfItemName = cmbWorkflowItem1.getText();
				selectedWfItem = WorkflowController.getWfItemByName(wfItemName);
				mapName = Utils.getCoreMapName(mapName, selectedWfItem);
			} else if(LocalizedText.getLocalizedString("CALL_WORKFLOW_DATA").equals(cmbSourceRecordName1.getText())) {
				String wfItemId = (String)fieldMap.get("WF_ITEM_ID");
				// WF_ITEM_ID takes precedence; WFITEM is read only when that is missing or empty,
				// and "" is passed on when both are absent.
				if(wfItemId == null || wfItemId.equals("")) wfItemId = fieldMap.get("WFITEM") != null?(String)fieldMap.get("WFITEM"):"";
				String calledWfAccName = fieldMap.get("CALL_WORKFLOW_ACCOUNT") != null?(String)fieldMap.get("CALL_WORKFLOW_ACCOUNT"):"";
				String calledWfGroupName = fieldMap.get("CALL_WORKFLOW_GROUP") != null?(String)fieldMap.get("CALL_WORKFLOW_GROUP"):"";
				String calledWfName = fieldMap.get("CALL_WORKFLOW") != null?(String)fieldMap.get("CALL_WORKFLOW"):"";
				selectedWfItem = WorkflowController.getWfItemFromCalledWorkFlowItemID(wfItemId, calledWfAccName, calledWfGroupName, calledWfName);
				mapName = Utils.getCoreMapName(mapName,selectedWfItem);
			} else {
				mapName = Utils.getCoreMapName(mapName);
			}

			fieldMap.put("MAPNAME", mapName);
		} catch(Throwable t) {
			// Any failure, including a null mapName, is only printed, so the field map may be left
			// with VALUE removed but MAPNAME unchanged.
			t.printStackTrace();
		}
	}

	/** Save the selection from the convert case combo */
	private void saveConvertCaseSelection() {
		try {
			if (lastSelectedVariableItem == null) return;
		
			Variable var = (Variable)lastSelectedVariableItem.getData();
			HashMap fieldMap = var.getFieldMap();
			
			String convertCase = LocalizedText.getGUIKey(cmbConvertCase.getText());
			// The default entry is stored as an absent key rather than as a value, which is why
			// loading treats a missing key as the first combo item.
			if (convertCase.equals("DO_NOT_CONVERT"))
			{
				fieldMap.remove("CONVERT_CASE");
				
			} else
			{
				fieldMap.put("CONVERT_CASE", convertCase);
			}
			
		} catch (Throwable t)
		{
			t.printStackTrace();
		}

	}

	/** Load the selection from the stored value */
	private void loadConvertCaseSelection() {
		if (lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();

		HashMap fieldMap = var.getFieldMap();

		String casing = (String)fieldMap.get("CONVERT_CASE");

		if(casing != null) {
			cmbConvertCase.setText(LocalizedText.getLocalizedString(casing));
		} else {
			// Item 0 must be the no-conversion entry, since a missing CONVERT_CASE is shown as
			// that item.
			cmbConvertCase.setText(cmbConvertCase.getItem(0));
		}
	}

	/** Save the selection from the date pattern text field */
	private void savePatternSelection() {
		if (lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		
		// Both keys get the same text; loading prefers INBOUND_PATTERN and falls back to PATTERN
		// only when it is missing or empty.
		fieldMap.put("INBOUND_PATTERN", txtPattern.getText());
		fieldMap.put("PATTERN", txtPattern.getText());	
	}

	/** Save the selection from the time zone text field */
	private void saveTimeZoneSelection() {
		if (lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		
		fieldMap.put("TIMEZONE", txtTimeZone.getText());
	}

	/** Load the selection from the stored value */
	private void loadPatternSelection() {
		if (lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		String pattern = (String)fieldMap.get("INBOUND_PATTERN");
		
		if (pattern == null || pattern.length() == 0)
		{
			pattern = (String)fieldMap.get("PATTERN");
		}
		
		if (pattern == null || pattern.length() == 0)
		{
			pattern = "";
		}
		
		txtPattern.setText(pattern);
	}

	/** Load the selection from the stored value */
	private void loadTimeZoneSelection() {
		if (lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		String timeZone = (String)fieldMap.get("TIMEZONE");
		
		if (timeZone == null || timeZone.length() == 0)
		{
			timeZone = "";
		}
		
		txtTimeZone.setText(timeZone);
	}
	
	/** Save the selection from the constant combo */
	private void saveConstantValueSelection() {
		try {
			if (lastSelectedVariableItem == null || lastSelectedVariableItem.isDisposed()) return;

			Variable var = (Variable)lastSelectedVariableItem.getData();
			HashMap fieldMap = var.getFieldMap();
			
			// A constant replaces any map source, so the record type and map name are cleared
			// first.
			fieldMap.remove("RECORD_TYPE");
			fieldMap.remove("MAPNAME");
			if(cmbConstantValue != null && !cmbConstantValue.isDisposed()) {
				String value = cmbConstantValue.getText();
				if(value.equals(LocalizedText.getLocalizedString("NONE"))) {
					fieldMap.remove("VALUE");
					// With no constant the length base is 0, so LENGTH is saved as 0 whatever the
					// repeat count.
					value = "";
				} else {
					value = Constant.getConstantTypeFromLocalizedType(value);
					fieldMap.put("VALUE", value);
				}
				// LENGTH is the stored constant text length times the repeat count, e.g. a
				// 3-character value repeated 4 times gives "12".
				int length = value.length();
				if(txtConstantRepeat != null && !txtConstantRepeat.isDisposed() && txtConstantRepeat.getText() != null){
					// A non-numeric repeat count throws here and is only printed; VALUE is already
					// updated but LENGTH keeps its old value.
					int repeats = Integer.parseInt(txtConstantRepeat.getText());
					fieldMap.put("LENGTH", "" + (length * repeats));
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		// Runs after the try block, so the item's display text is refreshed even when saving
		// failed.
		DataProvider.refreshVariableActionDisplayStr(lastSelectedVariableItem);
	}

	/** Load the selection from the stored value */
	private void loadConstantValueSelection() {
		if (lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		// Constants do not use length, trim or case settings, so loading a constant drops those
		// keys from the map.
		fieldMap.remove("LENGTH");
		fieldMap.remove("TRIMDATA");
		fieldMap.remove("CONVERT_CASE");

		String value = fieldMap.get("VALUE") != null?(String)fieldMap.get("VALUE"):"";
		value = Constant.getLocalizedTypeFromConstantType(value);
		DataProvider.loadConstantValueSelection(cmbConstantValue, value);
	}
	
	/** Save the selection from the pad direction combo */
	private void savePadDirSelection() {
		try {
			if (lastSelectedVariableItem == null) return;
		
			Variable var = (Variable)lastSelectedVariableItem.getData();
			HashMap fieldMap = var.getFieldMap();
			fieldMap.put("PADDIR", LocalizedText.getGUIKey(cmbPadDir.getText()));
		} catch(Throwable t) {
			t.printStackTrace();
		}
	}

	/** Load the selection from the stored value */
	private void loadPadDirSelection() {
		if (lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();

		String padDir = (String)fieldMap.get("PADDIR");
		if(padDir == null) {
			// A missing pad direction is written back as RIGHT, so the map always holds a value
			// after loading.
			fieldMap.put("PADDIR", "RIGHT");
			padDir = "RIGHT";
		}
		cmbPadDir.setText(LocalizedText.getLocalizedString(padDir));
	}
	
	/** Save the selection from the constant repeat text field */
	private void saveConstantRepeatSelection() {
		if (lastSelectedVariableItem == null) return;
		
		Variable var = (Variable)lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		// This uses the length of the combo's displayed text, which can differ from the length of
		// the stored constant computed in saveConstantValueSelection.
		int length = cmbConstantValue.getText().length();
		try{
			int repeats = Integer.parseInt(txtConstantRepeat.getText());
			fieldMap.put("LENGTH", "" + (length * repeats));
			fieldMap.put("REPEAT", txtConstantRepeat.getText());
		} catch(Throwable t) {
			// An unparsable repeat count is reset to 1 and stored that way, so REPEAT always holds
			// a number after saving.
			txtConstantRepeat.setText("1");
			fieldMap.put("LENGTH", "" + (length * 1));
			fieldMap.put("REPEAT", txtConstantRepeat.getText());
		}
	}
	
	/** Load the constant repeat count from the stored value */
	private void loadConstantRepeatSelection() {
		if (lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		txtConstantRepeat.setText(fieldMap.get("REPEAT") != null?(String)fieldMap.get("REPEAT"):"1");
	}
	
	/** Save the selected fill character */
	private void saveFillCharSelection() {
		try {
			if (lastSelectedVariableItem == null) return;

			Variable var = (Variable)lastSelectedVariableItem.getData();
			HashMap fieldMap = var.getFieldMap();
			String fillChar = cmbFillChar.getText();
			// An empty combo removes FILLCHAR, while the localized SPACE entry is stored as a
			// single " " character.
			if(fillChar.length() == 0) {
				fieldMap.remove("FILLCHAR");
			} else if(fillChar.equals(LocalizedText.getLocalizedString("SPACE"))) {
				fieldMap.put("FILLCHAR", " ");
			} else {
				fieldMap.put("FILLCHAR", fillChar);
			}
		} catch(Throwable t) {
			t.printStackTrace();
		}
	}
	
	/** Load the selected fill character */
	private void loadFillCharSelection() {
		if (lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		if(fieldMap.get("FILLCHAR") != null) {
			String fillChar = (String)fieldMap.get("FILLCHAR");
			if(fillChar.equals(" ")) cmbFillChar.setText(LocalizedText.getLocalizedString("SPACE"));
			else cmbFillChar.setText(fillChar);
		} else {
			// A missing fill character defaults to a space and is written back to the map.
			cmbFillChar.setText(LocalizedText.getLocalizedString("SPACE"));
			fieldMap.put("FILLCHAR", " ");
		}
	}
	
	/** Save the length value, telling the user when it is not a number */
	private void saveLengthSelection() {
		try{
			if (lastSelectedVariableItem == null) return;

			Variable var = (Variable)lastSelectedVariableItem.getData();
			HashMap fieldMap = var.getFieldMap();
			// Parsed only to validate; the text is stored unchanged, and a non-number shows an
			// error box and leaves LENGTH as it was.
			Integer.parseInt(txtLength.getText());
			fieldMap.put("LENGTH", txtLength.getText());
		} catch(Throwable t) {
			MessageBox box = new MessageBox((Shell)Session.getAttribute("SHELL"), SWT.ICON_ERROR | SWT.OK);
            box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_NUM_FOR_LENGTH"));
            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            box.open();
		}
	}
	
	/** Load the selection from the stored value length */
	private void loadLengthSelection() {
		if (lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		txtLength.setText(fieldMap.get("LENGTH") != null?(String)fieldMap.get("LENGTH"):"0");
		// Saving right after loading writes the default "0" into the map when LENGTH was missing.
		saveLengthSelection();
	}
	
	/** Save the selection from the on-error combo */
	private void saveOnErrorSelection() {
		if (lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		String onError = cmbOnError.getText();
		// Keeping the original data makes a default value meaningless, so it is removed and its
		// field cleared and disabled.
		if(onError.equals(LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"))) {
			fieldMap.put("KEEP_ORIG_DATA_ON_ERROR", "TRUE");
			fieldMap.remove("DEFAULT_VALUE");
			lblDefVal.setEnabled(false);
			txtDefVal.setEnabled(false);
			txtDefVal.setText("");
		} else {
			fieldMap.put("KEEP_ORIG_DATA_ON_ERROR", "FALSE");
			lblDefVal.setEnabled(true);
			txtDefVal.setEnabled(true);
		}
	}
	
	/** Load the selection of the on-error combo from the stored value */
	private void loadOnErrorSelection() {
		if (lastSelectedVariableItem == null) return;
		
		Variable var = (Variable)lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		// Only an explicit "FALSE" selects leave-blank; a missing or any other value shows
		// keep-original.
		cmbOnError.setText(("FALSE".equals(fieldMap.get("KEEP_ORIG_DATA_ON_ERROR"))) ? LocalizedText.getLocalizedString("LEAVE_BLANK"):LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"));
		String onError = cmbOnError.getText();
		if(onError.equals(LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"))) {
			lblDefVal.setEnabled(false);
			txtDefVal.setEnabled(false);
		} else {
			lblDefVal.setEnabled(true);
			txtDefVal.setEnabled(true);
		}
		// Saving after loading writes KEEP_ORIG_DATA_ON_ERROR back, so a missing key becomes
		// "TRUE" and DEFAULT_VALUE is removed.
		saveOnErrorSelection();
	}
	
	/** Save the value from the precision text field */
	private void savePrecisionSelection() {
		if (lastSelectedVariableItem == null) return;
		
		Variable var = (Variable)lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		fieldMap.put("PRECISION", txtPrecision.getText());
	}
	
	/** Load the selection from the precision edit value */
	private void loadPrecisionSelection() {
		if (lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		txtPrecision.setText(fieldMap.get("PRECISION") != null?(String)fieldMap.get("PRECISION"):"");
	}
	
	/** Save whether the selected value is a signed value */
	private void saveSignedSelection() {
		if (lastSelectedVariableItem == null) return;
		
		Variable var = (Variable)lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		// Stored inverted: a checked signed box saves UNSIGNED as "FALSE".
		fieldMap.put("UNSIGNED", (!btnIsSigned.getSelection()) ? "TRUE" : "FALSE");
	}
	
	/** Load whether the selected value is a signed value */
	private void loadSignedSelection() {
		if (lastSelectedVariableItem == null) return;
		
		Variable var = (Variable)lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		// Only an explicit "TRUE" unchecks the box, so a missing key counts as signed.
		btnIsSigned.setSelection(!"TRUE".equals(fieldMap.get("UNSIGNED")));
	}
	
	/** Save trim data option selection  */
	private void saveTrimDataSelection() {
		if (lastSelectedVariableItem == null) return;
		
		Variable var = (Variable)lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		fieldMap.put("TRIMDATA", (btnTrimData.getSelection()) ? "TRUE" : "FALSE");
	}
	
	/** Load trim data option selection  */
	private void loadTrimDataSelection() {
		if (lastSelectedVariableItem == null) return;
		
		Variable var = (Variable)lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		btnTrimData.setSelection("TRUE".equals(fieldMap.get("TRIMDATA")));
	}
	
	/** Save report field truncation option */
	private void saveReportFieldTruncation() {
		if (lastSelectedVariableItem == null) return;
		
		Variable var = (Variable)lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		fieldMap.put("RPT_TRUNC_ERR", (btnReportTruncation.getSelection()) ? "TRUE" : "FALSE");
	}
	
	/** Load report field truncation option */
	private void loadReportFieldTruncation() {
		if (lastSelectedVariableItem == null) return;
		
		Variable var = (Variable)lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		// Reporting truncation is on unless the value is explicitly "FALSE", so a missing key
		// checks the box.
		btnReportTruncation.setSelection(!"FALSE".equals(fieldMap.get("RPT_TRUNC_ERR")));
	}
	
	/** Load the selected parameters for the rounding for floats operation */
	private void loadUseRoundingForFloatsSelection() {
		if (lastSelectedVariableItem == null) return;
		
		Variable var = (Variable)lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		// Rounding is off unless ROUND is exactly "TRUE".
		btnUseRoundingForFloats.setSelection("TRUE".equals(fieldMap.get("ROUND")));
	}
	
	/** Save the selected parameters for the rounding for floats operation */
	private void saveUseRoundingForFloatsSelection() {
		if (lastSelectedVariableItem == null) return;
		
		Variable var = (Variable)lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		fieldMap.put("ROUND", (btnUseRoundingForFloats.getSelection()) ? "TRUE" : "FALSE");
	}
	
	/** Save the ignore global substitution option */
	private void saveIgnoreGlobalSub() {
		if (lastSelectedVariableItem == null) return;
		
		Variable var = (Variable)lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		fieldMap.put("IGNORE_GLOBAL_SUB", (btnIgnoreGlobalSub.getSelection()) ? "TRUE" : "FALSE");
	}
	
	/** Load the ignore global substitution option into its checkbox, if the checkbox still exists */
	private void loadIgnoreGlobalSub() {
		if (lastSelectedVariableItem == null) return;
		
		Variable var = (Variable)lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		if(btnIgnoreGlobalSub != null && !btnIgnoreGlobalSub.isDisposed()) btnIgnoreGlobalSub.setSelection("TRUE".equals(fieldMap.get("IGNORE_GLOBAL_SUB")));
	}
}
