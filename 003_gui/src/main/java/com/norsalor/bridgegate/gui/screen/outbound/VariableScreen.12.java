package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.Variable;
import com.norsalor.bridgegate.fieldtypes.Constant;
import com.norsalor.bridgegate.gui.comp.CustomCombo1;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.scheduler.ScheduleLocalizationUtil;
import com.norsalor.bridgegate.util.TextUtil;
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
 * Editor for the fields of an outbound Variable. Every setting lives as a String in the variable's
 * field map, and each loadX/saveX pair copies one setting between that map and its widget for the
 * tree item in lastSelectedVariableItem. Several loaders also write their default back into the
 * map, so just selecting a variable can change its stored fields.
 */
public class VariableScreen extends OutboundScreenBase {
	private Button btnResetBeforeUse;
	private Button btnEscapeXML;
	private CustomCombo1 cmbConstantValue;
	private Combo cmbPadDir;
	private Combo cmbFillChar;
	private Combo cmbDateInterval;
	private Combo cmbOnError;
	private Button btnReportTruncation;
	private Button btnUseRoundingForFloats;
	private TreeItem lastSelectedVariableItem;
	private Label lblResetValue;
	private Text txtResetValue;
	private Text txtConstantRepeat;
	private Text txtTimeZone;
	private Text txtPattern;
	private Text txtLength;
	private Label lblDefVal;
	private Text txtDefVal;
	private Combo cmbBitValue;
	private Text txtIncrementBy;
	private Text txtPrecision;
	private Combo cmbBitPosition;
	private Button btnTrimData;
	private Button btnIsSigned;
	private Button btnQuoteData;
	private Button btnURLEncodeData;
	private Button btnIgnoreGlobalSub;
	
	private void saveOutboundTimeZoneSelection() {
		if(lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
		
		HashMap fieldMap = var.getFieldMap();
		
		fieldMap.put("TIMEZONE", txtTimeZone.getText());
	}
	
	private void loadOutboundPatternSelection() {
		if(lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
		
		HashMap fieldMap = var.getFieldMap();
		
		txtPattern.setText(fieldMap.get("PATTERN") != null ? (String)fieldMap.get("PATTERN") : "");
	}
	
	private void loadTimeZoneSelection() {
		if(lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
		
		if(var == null) return;
		
		HashMap fieldMap = var.getFieldMap();
		
		if(txtTimeZone == null || txtTimeZone.isDisposed() || fieldMap == null) return;
		
		txtTimeZone.setText(fieldMap.get("TIMEZONE") != null ? (String)fieldMap.get("TIMEZONE") : "");
	}

	
	private void saveConstantValueSelection() {
		
		try {
			// A disposed tree item is treated like no selection, so nothing in the map changes.
			if(!(lastSelectedVariableItem == null || lastSelectedVariableItem.isDisposed())) {
		
				Variable var = (Variable)lastSelectedVariableItem.getData();
				
				HashMap fieldMap = var.getFieldMap();
				
				// Choosing a constant drops any record type or map name the variable held before.
				fieldMap.remove("RECORD_TYPE");
				fieldMap.remove("MAPNAME");
									
				if(cmbConstantValue != null && !cmbConstantValue.isDisposed()) {
					String value = cmbConstantValue.getText();
					
					// The localized "NONE" entry clears the stored VALUE. Because value becomes
					// empty here, LENGTH is then written as 0 whatever the repeat count is.
					if(value.equals(LocalizedText.getLocalizedString("NONE"))) {
						fieldMap.remove("VALUE");
						value = "";
					}
					else {
						// The map stores the constant type rather than its localized label, and
						// the stored length is measured on that type string.
						value = Constant.getConstantTypeFromLocalizedType(value);
						fieldMap.put("VALUE", value);
					}
					
					int length = value.length();

					if(null != txtConstantRepeat && !txtConstantRepeat.isDisposed() && null != txtConstantRepeat.getText()) {
						
						int repeats;

						// LENGTH is the value length times the repeat count, e.g. a 3-character
						// value repeated 4 times gives "12". Text that is not an integer throws
						// here; the catch below only prints it, and LENGTH keeps its old value.
						repeats = Integer.parseInt(txtConstantRepeat.getText());
						fieldMap.put("LENGTH", "" + (length * repeats));
						
						
					}
				}
				
				// Refresh the tree label so it shows the new value.
				lastSelectedVariableItem.setText(var.getDisplayString());
				
			}
		}
		catch(Throwable t) {
			t.printStackTrace();
		}
		
		// Runs even when the block above was skipped or threw, so the action display is refreshed
		// in every case.
		DataProvider.refreshVariableActionDisplayStr(lastSelectedVariableItem);
	
	}
	
	private void loadConstantValueSelection() {
		if(lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();

		// A missing VALUE is passed as an empty string to be localized before the combo is filled.
		String value = fieldMap.get("VALUE") != null ? (String)fieldMap.get("VALUE") : "";
		value = Constant.getLocalizedTypeFromConstantType(value);
		
		DataProvider.loadConstantValueSelection(cmbConstantValue, value);
	}
	
	private void savePadDirSelection() {

		try {
			
			if(lastSelectedVariableItem == null) return;
			
			Variable var = (Variable)lastSelectedVariableItem.getData();
			
			HashMap fieldMap = var.getFieldMap();
			
			// The map stores the GUI key of the direction, not the localized text shown in the
			// combo.
			fieldMap.put("PADDIR", LocalizedText.getGUIKey(cmbPadDir.getText()));
		}
		catch(Throwable t) {
			t.printStackTrace();
		}
	}
	
	private void loadPadDirSelection() {
		if(lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();
		
		String padDir = (String)fieldMap.get("PADDIR");

		// A missing direction defaults to RIGHT and is stored, so it is saved with the variable
		// from then on.
		if(padDir == null) {
			fieldMap.put("PADDIR", "RIGHT");
			padDir = "RIGHT";
		}

		cmbPadDir.setText(LocalizedText.getLocalizedString(padDir));
		
	}
	
	private void saveConstantRepeatSelection() {
		if(lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();
		
		// Here the length comes from the text shown in the combo, not from the stored constant
		// type.
		int length = cmbConstantValue.getText().length();

		try {
			int repeats = Integer.parseInt(txtConstantRepeat.getText());
			fieldMap.put("LENGTH", "" + (length * repeats));
			fieldMap.put("REPEAT", txtConstantRepeat.getText());
		}
		catch(Throwable t) {
			txtConstantRepeat.setText("1");
			fieldMap.put("LENGTH", "" + length);
			fieldMap.put("REPEAT", txtConstantRepeat.getText());
		}
		
	}
	
	private void loadConstantRepeatSelection() {
		if(lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();
		
		txtConstantRepeat.setText(fieldMap.get("REPEAT") != null ? (String)fieldMap.get("REPEAT") : "1");
	}
	
	private void saveFillCharSelection() {
		try {
			
			if(lastSelectedVariableItem == null) return;
			
			Variable var = (Variable)lastSelectedVariableItem.getData();
			
			HashMap fieldMap = var.getFieldMap();
			
			String fillChar = cmbFillChar.getText();
			
			// An empty combo removes FILLCHAR entirely instead of storing an empty string.
			if(fillChar.length() == 0) {
				fieldMap.remove("FILLCHAR");
			}
			else if(fillChar.equals(LocalizedText.getLocalizedString("SPACE"))) {
				fieldMap.put("FILLCHAR", " ");
			}
			else {
				fieldMap.put("FILLCHAR", fillChar);
			}
		}
		catch(Throwable t) {
			t.printStackTrace();
		}
	}
	
	private void loadFillCharSelection() {
		if(lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();
		
		if(fieldMap.get("FILLCHAR") != null) {
			String fillChar = (String)fieldMap.get("FILLCHAR");
			if(fillChar.equals(" ")) {
				cmbFillChar.setText(LocalizedText.getLocalizedString("SPACE"));

			}
			else {
				cmbFillChar.setText(fillChar);
			}
		}
		else {
			cmbFillChar.setText(LocalizedText.getLocalizedString("SPACE"));
			fieldMap.put("FILLCHAR"," ");
		}
	}
	
	private void saveLengthSelection() {
		if(lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();
		
		// Only integral text is stored. Otherwise the old LENGTH stays and an error box is shown
		// on the shell held in the session.
		if(TextUtil.isIntegralNumeric(txtLength.getText())) {
			fieldMap.put("LENGTH", txtLength.getText());						
		}
		else {
		
			Shell shell = (Shell)Session.getAttribute("SHELL");
			MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
			box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_NUM_FOR_LENGTH"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			
		}
	}
	
	private void loadLengthSelection() {
		if(lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();
					
				
		// A missing LENGTH shows as "0".
		txtLength.setText(fieldMap.get("LENGTH") != null ? (String)fieldMap.get("LENGTH") : "0");						
		
		// Saving right after loading writes the default "0" into the map. If the stored LENGTH is
		// not integral, the error box appears as soon as the variable is loaded.
		saveLengthSelection();
		
	}
	
	private void saveOnErrorSelection() {
		if(lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();
		
		String onError = cmbOnError.getText();
		
		if(onError.equals(LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"))) {
			// Keeping the original data leaves no use for a default value, so the default is
			// dropped from the map and from the text field.
			fieldMap.put("KEEP_ORIG_DATA_ON_ERROR", "TRUE");
			fieldMap.remove("DEFAULT_VALUE");
			
			if (lblDefVal != null && !lblDefVal.isDisposed()) lblDefVal.setEnabled(false);
			if (txtDefVal != null && !txtDefVal.isDisposed()) {
				txtDefVal.setEnabled(false);
				txtDefVal.setText("");
			}
		}
		else {
			fieldMap.put("KEEP_ORIG_DATA_ON_ERROR", "FALSE");
			if (lblDefVal != null && !lblDefVal.isDisposed()) lblDefVal.setEnabled(true);
			if (txtDefVal != null && !txtDefVal.isDisposed()) txtDefVal.setEnabled(true);
		}
		
	}
	
	private void loadOnErrorSelection() {
		if(lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();
				
		// Only an exact "FALSE" selects leave-blank. A missing flag means keep original data.
		cmbOnError.setText("FALSE".equals(fieldMap.get("KEEP_ORIG_DATA_ON_ERROR"))? LocalizedText.getLocalizedString("LEAVE_BLANK") : LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"));
		
		String onError = cmbOnError.getText();
		
		if(onError.equals(LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"))) {
			if (lblDefVal != null && !lblDefVal.isDisposed()) lblDefVal.setEnabled(false);
			if (txtDefVal != null && !txtDefVal.isDisposed()) txtDefVal.setEnabled(false);
		}
		else {
			if (lblDefVal != null && !lblDefVal.isDisposed()) lblDefVal.setEnabled(true);
			if (txtDefVal != null && !txtDefVal.isDisposed()) txtDefVal.setEnabled(true);
		}
		
		// Saving here also stores the flag when it was missing. When keep-original applies, it
		// removes DEFAULT_VALUE and empties the default-value field.
		saveOnErrorSelection();
		
	}
	
	private void savePrecisionSelection() {
		if(lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();
				
		fieldMap.put("PRECISION", txtPrecision.getText());		
	}
	
	private void loadPrecisionSelection() {
		if(lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();
				
		txtPrecision.setText(fieldMap.get("PRECISION") != null ? (String)fieldMap.get("PRECISION") : "");
				
	}
	
	private void saveQuoteDataSelection() {
		if(lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();
		
		fieldMap.put("QUOTE_DATA", btnQuoteData.getSelection() ? "TRUE" : "FALSE");
		
	}
	
	private void saveSignedSelection() {
		if(lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();
		
		// the map holds the inverse flag of the "signed" checkbox
		fieldMap.put("UNSIGNED", btnIsSigned.getSelection() ? "FALSE" : "TRUE");
		
	}
	
	private void loadSignedSelection() {
		if(lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();
		
		// The checkbox is the inverse of UNSIGNED, so a missing flag shows as signed.
		btnIsSigned.setSelection("TRUE".equals(fieldMap.get("UNSIGNED")) ? false : true);
		
		
	}
	
	private void saveTrimDataSelection() {
		if(lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();
		
		fieldMap.put("TRIMDATA", btnTrimData.getSelection() ? "TRUE" : "FALSE");
		
	}
	
	private void loadTrimDataSelection() {
		if(lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();
		
		btnTrimData.setSelection("TRUE".equals(fieldMap.get("TRIMDATA")) ? true : false);						
	}
	
	private void saveURLEncodeDataSelection() {
		if(lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();
		
		fieldMap.put("URLENCODE", btnURLEncodeData.getSelection() ? "TRUE" : "FALSE");
		
	}
	
	private void loadURLEncodeDataSelection() {
		if(lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();
		
		btnURLEncodeData.setSelection("TRUE".equals(fieldMap.get("URLENCODE")) ? true : false);
	}
	
	private void saveReportFieldTruncation() {
		if(lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();
		
		fieldMap.put("RPT_TRUNC_ERR", btnReportTruncation.getSelection() ? "TRUE" : "FALSE");
	}
	
	private void loadReportFieldTruncation() {
		if(lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();
		
		// A missing flag shows as checked; only an explicit "FALSE" unchecks it.
		btnReportTruncation.setSelection("FALSE".equals(fieldMap.get("RPT_TRUNC_ERR")) ? false : true);
	}
	
	private void loadUseRoundingForFloatsSelection() {
		if(lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();
		
		btnUseRoundingForFloats.setSelection("TRUE".equals(fieldMap.get("ROUND")));
	}

	
	private void saveUseRoundingForFloatsSelection() {
		if(lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();
		
		fieldMap.put("ROUND", btnUseRoundingForFloats.getSelection() ? "TRUE" : "FALSE");
	}

	private void saveIgnoreGlobalSub() {
		if(lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();
		
		fieldMap.put("IGNORE_GLOBAL_SUB", btnIgnoreGlobalSub.getSelection() ? "TRUE" : "FALSE");
	}
	
	private void loadIgnoreGlobalSub() {
		if(lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();
		
		btnIgnoreGlobalSub.setSelection("TRUE".equals(fieldMap.get("IGNORE_GLOBAL_SUB")));
	}
	
	private void saveEscapeXML() {
		if(lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();
		
		fieldMap.put("ESCAPE_XML_DATA", btnEscapeXML.getSelection() ? "TRUE" : "FALSE");
	}
	
	private void loadEscapeXML() {
		if(lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
		
		HashMap fieldMap = var.getFieldMap();
		
		
		// The field map is read before this check, but the widget is only touched while it is
		// live.
		if(btnEscapeXML == null || btnEscapeXML.isDisposed()) return;
		
		btnEscapeXML.setSelection("TRUE".equals(fieldMap.get("ESCAPE_XML_DATA")));
	}

	private void saveDateIntervalSelection() {
		if(lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();

		String unit = cmbDateInterval.getText();
		// The map stores the interval unit, not its localized label.
		unit = ScheduleLocalizationUtil.getIntervalUnitFromLocalizedType(unit);

		fieldMap.put("UNIT", unit);		
	}
	
	private void loadDateIntervalSelection() {
		if(lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();
		
		String fieldType = (String)fieldMap.get("FIELDTYPE");

		// The interval only applies to DATE, INTEGER and CONSTANT fields;
		// clearDateIntervalWhenNotAppropriate removes UNIT for every other type.
		if("DATE".equals(fieldType) || "INTEGER".equals(fieldType) || "CONSTANT".equals(fieldType)) {		
			// A missing unit defaults to DAY.
			String unit = fieldMap.get("UNIT") != null ? (String)fieldMap.get("UNIT") : "DAY";
			unit = ScheduleLocalizationUtil.getLocalizedTypeFromIntervalUnit(unit);
	
			cmbDateInterval.setText(unit);
			
			// Compares the localized label with the stored unit, ignoring case and surrounding
			// whitespace. When they differ, for example when UNIT was missing, the label is turned
			// back into a unit and stored, so the default gets saved.
			if(unit != null && !unit.trim().equalsIgnoreCase((String) fieldMap.getOrDefault("UNIT", ""))) {
				unit = ScheduleLocalizationUtil.getIntervalUnitFromLocalizedType(unit);
				fieldMap.put("UNIT", unit);
			}
		}
	}
	
	private void clearDateIntervalWhenNotAppropriate() {
		if(lastSelectedVariableItem == null) return;
		try {

			Variable var = (Variable)lastSelectedVariableItem.getData();
					
			HashMap fieldMap = var.getFieldMap();
			
			String fieldType = (String)fieldMap.get("FIELDTYPE");
	
			if(!"DATE".equals(fieldType) && !"INTEGER".equals(fieldType) && !"CONSTANT".equals(fieldType)) {		
				// Removes a stale unit left over after the field type changed to one without an
				// interval.
				if(fieldMap.getOrDefault("UNIT", null) != null) fieldMap.remove("UNIT");
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	private void saveBitPositionSelection() {
		if(lastSelectedVariableItem == null) return;
	
		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();
		
		fieldMap.put("BIT_POSITION", cmbBitPosition.getText());
		
	}
	
	private void loadBitPositionSelection() {
		if(lastSelectedVariableItem == null) return;
	
		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();

		// A missing position defaults to "1" and is stored as whatever text the combo ends up
		// showing.
		String pos = fieldMap.get("BIT_POSITION") != null ? (String)fieldMap.get("BIT_POSITION") : "1";
		
		cmbBitPosition.setText(pos);
		fieldMap.put("BIT_POSITION", cmbBitPosition.getText());
	}

	
	private void saveBitValueSelection() {
		if(lastSelectedVariableItem == null) return;
	
		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();
		
		fieldMap.put("VALUE", cmbBitValue.getText());
		
	}
	
	private void loadBitValueSelection() {
		if(lastSelectedVariableItem == null) return;
	
		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();

		// A missing bit value defaults to "0" and is written back from the combo text.
		String pos = fieldMap.get("VALUE") != null ? (String)fieldMap.get("VALUE") : "0";
		
		cmbBitValue.setText(pos);
		fieldMap.put("VALUE", cmbBitValue.getText());
	}

	private void saveIncrementBy() {
		if(lastSelectedVariableItem == null) return;
	
		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();
		
		fieldMap.put("INCREMENT", txtIncrementBy.getText());
		
	}
	
	private void loadIncrementBy() {
		if(lastSelectedVariableItem == null) return;
	
		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();

		// A missing increment defaults to "1" and is stored.
		String inc = fieldMap.get("INCREMENT") != null ? (String)fieldMap.get("INCREMENT") : "1";
		
		txtIncrementBy.setText(inc);
		fieldMap.put("INCREMENT", txtIncrementBy.getText());
	}


	
	private void saveResetValue() {
		if(lastSelectedVariableItem == null) return;
	
		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();

		fieldMap.put("RESET_VALUE", txtResetValue.getText());
		
		
	}
	
	private void loadResetValue() {
		if(lastSelectedVariableItem == null) return;
	
		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();
		
		String value = fieldMap.get("RESET_VALUE") != null ? (String)fieldMap.get("RESET_VALUE") : "";
		
		// The reset controls are only made visible and checked when a non-empty reset value
		// exists. An empty value leaves their current state untouched.
		if(value.length() > 0) {
			lblResetValue.setVisible(true);
			txtResetValue.setVisible(true);
			txtResetValue.setText(value);
			btnResetBeforeUse.setSelection(true);
		}
				
	}
			
}
