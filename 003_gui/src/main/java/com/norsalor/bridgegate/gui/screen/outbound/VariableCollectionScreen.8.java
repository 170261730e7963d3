package com.norsalor.bridgegate.gui.screen.outbound;
import com.norsalor.bridgegate.Variable;
import com.norsalor.bridgegate.VariableList;
import com.norsalor.bridgegate.fieldtypes.Constant;
import com.norsalor.bridgegate.gui.comp.CustomCombo1;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.localization.LocalizedText;
import java.util.HashMap;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Screen for editing one outbound Variable. Each load* method copies a value from the selected
 * variable's field map into a widget, and each save* method copies it back. Every pair does
 * nothing while no tree item is selected.
 */
public class VariableCollectionScreen extends OutboundScreenBase {

	public Combo cmbIndex;

	public Combo cmbIndexType;

	public Combo cmbPadDir;
	public Combo cmbFillChar;
	public Combo cmbOnError;
	public Combo cmbSortOrder;

	private CustomCombo1 cmbConstantValue;

	/**
	 * Tree item whose data is the Variable being edited. All load and save methods read it, so it
	 * must point at the new item before any load* call.
	 */
	TreeItem lastSelectedVariableItem;

	/** Defined as a member variable for use across routines */
	public Text txtPattern;
	public Text txtInboundDatePattern;
	public Text txtLength;
	public Text txtConstantRepeat;
	public Text txtPrecision;
	public Text txtDefVal;
	Label lblDefVal;
	Label lblVaribleName;

	public Button btnQuoteData;
	public Button btnIgnoreCase;
	public Button btnTrimData;
	public Button btnURLEncodeData;
	public Button btnReportTruncation;
	public Button btnIgnoreGlobalSub;
	public Button btnIsSigned;
	public Button btnUseRoundingForFloats;
	public Button btnSessionData;
	public Button btnFillData;

	/**
	 * Stores the index key rather than the localized combo text when a mapping exists. Free text
	 * the user typed is stored as is.
	 */
	private void saveIndexSlection() {
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();

		String keyValue = VariableList.getKeyLocalizedToVariableIndex(cmbIndex.getText());
		if (keyValue != null)
			var.setSetIndex(keyValue);
		else
			var.setSetIndex(cmbIndex.getText());

		// The index choice decides which companion widgets show, so they are refreshed right after
		// the change is stored.
		setVisibilityOfIndexTypeCombo();
	}

	private void saveIndexTypeSlection() {
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		var.setSetIndexType(cmbIndexType.getText());
	}

	/**
	 * Only FILL, VARIABLE and SESSION_DATA use the second combo. Any other index hides the combo,
	 * its label and both extra buttons.
	 */
	private void setVisibilityOfIndexTypeCombo() {
		String indexType = cmbIndex.getText();

		if (!indexType.equals(LocalizedText.getLocalizedString("FILL")) && !indexType.equals(LocalizedText.getLocalizedString("VARIABLE"))
				&& !indexType.equals(LocalizedText.getLocalizedString("SESSION_DATA"))) {
			lblVaribleName.setVisible(false);
			cmbIndexType.setVisible(false);
			btnSessionData.setVisible(false);
			btnFillData.setVisible(false);
		}

		else {
			lblVaribleName.setVisible(true);
			cmbIndexType.setVisible(true);
			// The session data button is enabled here but disabled in the VARIABLE branch, though
			// it stays visible there.
			if (indexType.equals(LocalizedText.getLocalizedString("SESSION_DATA"))) {
				lblVaribleName.setText(LocalizedText.getLocalizedString("LBL_SESSION_DATA_ITEM") + "    ");
				cmbIndexType.setItems(OutboundController.getMapNameComboValues("SESSION_DATA"));
				btnSessionData.setVisible(true);
				btnSessionData.setEnabled(true);
				btnFillData.setVisible(false);
			} else if (indexType.equals(LocalizedText.getLocalizedString("FILL"))) {
				lblVaribleName.setText(LocalizedText.getLocalizedString("LBL_FILL_DELIM") + "    ");
				btnFillData.setVisible(true);
				btnFillData.setEnabled(true);
				btnSessionData.setVisible(false);
				cmbIndexType.setItems(OutboundController.getMapNameComboValues("DELIMITER"));
			} else {
				lblVaribleName.setText(LocalizedText.getLocalizedString("LBL_VAR_NAME") + "    ");
				cmbIndexType.setItems(OutboundController.getMapNameComboValues("VARIABLE"));
				btnSessionData.setVisible(true);
				btnSessionData.setEnabled(false);
				btnFillData.setVisible(false);
			}
		}
	}

	private void loadInboundPatternSelection() {
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		txtInboundDatePattern.setText((fieldMap.get("INBOUND_PATTERN") != null) ? (String) fieldMap.get("INBOUND_PATTERN") : "");
	}

	private void saveOutboundPatternSelection() {
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		fieldMap.put("PATTERN", txtPattern.getText());
	}

	private void loadOutboundPatternSelection() {
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		txtPattern.setText((fieldMap.get("PATTERN") != null) ? (String) fieldMap.get("PATTERN") : "");
	}

	/**
	 * Clears RECORD_TYPE and MAPNAME before storing the constant, so those keys never survive a
	 * save. LENGTH is the constant's length times the repeat count, for example a 2-character
	 * constant repeated 3 times gives "6".
	 */
	private void saveConstantValueSelection() {
		try {
			if (lastSelectedVariableItem == null)
				return;
			Variable var = (Variable) lastSelectedVariableItem.getData();
			HashMap fieldMap = var.getFieldMap();
			fieldMap.remove("RECORD_TYPE");
			fieldMap.remove("MAPNAME");

			String value = cmbConstantValue.getText();
			// Choosing NONE removes VALUE, and the empty value makes the stored LENGTH 0.
			if (value.equals(LocalizedText.getLocalizedString("NONE"))) {
				fieldMap.remove("VALUE");
				value = "";
			} else {
				value = Constant.getConstantTypeFromLocalizedType(value);
				fieldMap.put("VALUE", value);
			}

			int length = value.length();
			// A non-numeric repeat count throws here after VALUE has already been updated. LENGTH
			// then keeps its old value, and the failure is only printed.
			int repeats = Integer.parseInt(txtConstantRepeat.getText());
			fieldMap.put("LENGTH", "" + (length * repeats));
		} catch (Throwable t) {
			t.printStackTrace();
		}
		// Runs even after a failed parse, so the tree's display text always follows the attempt.
		DataProvider.refreshVariableActionDisplayStr(lastSelectedVariableItem);
	}

	private void loadConstantValueSelection() {
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		String value = ((fieldMap.get("VALUE") != null) ? (String) fieldMap.get("VALUE") : "");
		value = Constant.getLocalizedTypeFromConstantType(value);
		DataProvider.loadConstantValueSelection(cmbConstantValue, value);
	}

	/**
	 * Stores the GUI key for the localized text so the map does not depend on the display
	 * language. The same applies to PADDIR.
	 */
	private void saveSortOrderSelection() {
		try {
			if (lastSelectedVariableItem == null)
				return;
			Variable var = (Variable) lastSelectedVariableItem.getData();
			HashMap fieldMap = var.getFieldMap();
			fieldMap.put("SORT_ORDER", LocalizedText.getGUIKey(cmbSortOrder.getText()));
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * A missing SORT_ORDER is written back as ASC, so loading alone can change the map.
	 */
	private void loadSortOrderSelection() {
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		String order = (String) fieldMap.get("SORT_ORDER");
		if (order == null) {
			fieldMap.put("SORT_ORDER", "ASC");
			order = "ASC";
		}
		cmbSortOrder.setText(LocalizedText.getLocalizedString(order));
	}

	private void saveIgnoreCaseSelection() {
		try {
			if (lastSelectedVariableItem == null)
				return;
			Variable var = (Variable) lastSelectedVariableItem.getData();
			HashMap fieldMap = var.getFieldMap();
			fieldMap.put("IGNORE_CASE", btnIgnoreCase.getSelection() ? "TRUE" : "FALSE");
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * A missing IGNORE_CASE is written back as "FALSE". Only the exact string "TRUE" ticks the
	 * box.
	 */
	private void loadIgnoreCaseSelection() {
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		String casing = (String) fieldMap.get("IGNORE_CASE");
		if (casing == null) {
			fieldMap.put("IGNORE_CASE", "FALSE");
			casing = "FALSE";
		}
		btnIgnoreCase.setSelection("TRUE".equals(casing));
	}

	private void savePadDirSelection() {
		try {
			if (lastSelectedVariableItem == null)
				return;
			Variable var = (Variable) lastSelectedVariableItem.getData();
			HashMap fieldMap = var.getFieldMap();
			fieldMap.put("PADDIR", LocalizedText.getGUIKey(cmbPadDir.getText()));
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * A missing PADDIR is written back as RIGHT.
	 */
	private void loadPadDirSelection() {
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		String padDir = (String) fieldMap.get("PADDIR");
		if (padDir == null) {
			fieldMap.put("PADDIR", "RIGHT");
			padDir = "RIGHT";
		}
		cmbPadDir.setText(LocalizedText.getLocalizedString(padDir));
	}

	/**
	 * Uses the combo text length, which may be a localized name, unlike
	 * saveConstantValueSelection, which uses the converted constant. The two can store different
	 * LENGTH values.
	 */
	private void saveConstantRepeatSelection() {
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		int length = cmbConstantValue.getText().length();
		try {
			int repeats = Integer.parseInt(txtConstantRepeat.getText());
			fieldMap.put("LENGTH", "" + (length * repeats));
			fieldMap.put("REPEAT", txtConstantRepeat.getText());
		} catch (Throwable t) {
			txtConstantRepeat.setText("1");
			fieldMap.put("LENGTH", "" + (length * 1));
			fieldMap.put("REPEAT", txtConstantRepeat.getText());
		}
	}

	/**
	 * A missing REPEAT shows "1" but is not written into the map.
	 */
	private void loadConstantRepeatSelection() {
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		txtConstantRepeat.setText((fieldMap.get("REPEAT") != null) ? (String) fieldMap.get("REPEAT") : "1");
	}

	private void saveFillCharSelection() {
		try {
			if (lastSelectedVariableItem == null)
				return;
			Variable var = (Variable) lastSelectedVariableItem.getData();
			HashMap fieldMap = var.getFieldMap();
			String fillChar = cmbFillChar.getText();
			// An empty combo removes FILLCHAR entirely instead of storing an empty string.
			if (fillChar.length() == 0) {
				fieldMap.remove("FILLCHAR");
			} else {
				// the combo shows the localized word for a space; store
				// the actual space character instead
				if (fillChar.equals(LocalizedText.getLocalizedString("SPACE"))) {
					fieldMap.put("FILLCHAR", " ");
				} else {
					fieldMap.put("FILLCHAR", fillChar);
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private void loadFillCharSelection() {
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		if (fieldMap.get("FILLCHAR") != null) {
			String fillChar = (String) fieldMap.get("FILLCHAR");
			// a space is shown as the localized word for it
			if (fillChar.equals(" "))
				cmbFillChar.setText(LocalizedText.getLocalizedString("SPACE"));
			else
				cmbFillChar.setText(fillChar);
		} else {
			// default fill character is a space, shown as its localized word
			cmbFillChar.setText(LocalizedText.getLocalizedString("SPACE"));
			// Loading a variable with no fill character stores a space, so the map always holds
			// FILLCHAR after a load.
			fieldMap.put("FILLCHAR", " ");
		}
	}

	private void saveLengthSelection() {
		try {
			if (lastSelectedVariableItem == null)
				return;
			Variable var = (Variable) lastSelectedVariableItem.getData();
			HashMap fieldMap = var.getFieldMap();
			// only a numeric length is stored
			Integer.parseInt(txtLength.getText());
			fieldMap.put("LENGTH", txtLength.getText());
		} catch (Throwable t) {
			// The parent shell comes from the session attribute "SHELL", so that attribute must be
			// set before this runs.
			MessageBox box = new MessageBox((Shell) Session.getAttribute("SHELL"), 33);
			box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_NUM_FOR_LENGTH"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
		}
	}

	private void loadLengthSelection() {
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		// A missing LENGTH is shown as "0". The following save then writes it into the map.
		txtLength.setText((fieldMap.get("LENGTH") != null) ? (String) fieldMap.get("LENGTH") : "0");
		saveLengthSelection();
	}

	/**
	 * KEEP_ORIGINAL_DATA drops any DEFAULT_VALUE and blanks and disables the default value field.
	 * Any other choice re-enables it and stores "FALSE". The null and dispose checks allow this to
	 * run while those widgets are absent.
	 */
	private void saveOnErrorSelection() {
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		String onError = cmbOnError.getText();
		if (onError.equals(LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"))) {
			fieldMap.put("KEEP_ORIG_DATA_ON_ERROR", "TRUE");
			fieldMap.remove("DEFAULT_VALUE");
			if (lblDefVal != null && !lblDefVal.isDisposed())
				lblDefVal.setEnabled(false);
			if (txtDefVal != null && !txtDefVal.isDisposed()) {
				txtDefVal.setEnabled(false);
				txtDefVal.setText("");
			}
		}

		else {
			fieldMap.put("KEEP_ORIG_DATA_ON_ERROR", "FALSE");
			if (lblDefVal != null && !lblDefVal.isDisposed())
				lblDefVal.setEnabled(true);
			if (txtDefVal != null && !txtDefVal.isDisposed())
				txtDefVal.setEnabled(true);
		}
	}

	private void loadOnErrorSelection() {
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		// Only an explicit "FALSE" maps to LEAVE_BLANK, so a missing key loads as
		// KEEP_ORIGINAL_DATA.
		cmbOnError.setText("FALSE".equals(fieldMap.get("KEEP_ORIG_DATA_ON_ERROR")) ? LocalizedText.getLocalizedString("LEAVE_BLANK") : LocalizedText
				.getLocalizedString("KEEP_ORIGINAL_DATA"));

		String onError = cmbOnError.getText();
		if (onError.equals(LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"))) {
			if (lblDefVal != null && !lblDefVal.isDisposed())
				lblDefVal.setEnabled(false);
			if (txtDefVal != null && !txtDefVal.isDisposed())
				txtDefVal.setEnabled(false);
		}

		else {
			if (lblDefVal != null && !lblDefVal.isDisposed())
				lblDefVal.setEnabled(true);
			if (txtDefVal != null && !txtDefVal.isDisposed())
				txtDefVal.setEnabled(true);
		}
		// Saving after loading writes KEEP_ORIG_DATA_ON_ERROR back to the map. When the key was
		// missing, this also removes DEFAULT_VALUE.
		saveOnErrorSelection();
	}

	private void savePrecisionSelection() {
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		// The precision is stored unchecked, so it may be empty or non-numeric.
		fieldMap.put("PRECISION", txtPrecision.getText());
	}

	private void loadPrecisionSelection() {
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		txtPrecision.setText((fieldMap.get("PRECISION") != null) ? (String) fieldMap.get("PRECISION") : "");
	}

	private void saveQuoteDataSelection() {
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		fieldMap.put("QUOTE_DATA", (btnQuoteData.getSelection()) ? "TRUE" : "FALSE");
	}

	/**
	 * The map stores the inverse of the checkbox: a ticked "signed" box saves UNSIGNED as "FALSE".
	 */
	private void saveSignedSelection() {
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		fieldMap.put("UNSIGNED", (!btnIsSigned.getSelection()) ? "TRUE" : "FALSE");
	}

	private void loadSignedSelection() {
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		// An absent UNSIGNED key loads as signed.
		btnIsSigned.setSelection(!"TRUE".equals(fieldMap.get("UNSIGNED")));
	}

	private void saveTrimDataSelection() {
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		fieldMap.put("TRIMDATA", (btnTrimData.getSelection()) ? "TRUE" : "FALSE");
	}

	private void loadTrimDataSelection() {
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		btnTrimData.setSelection("TRUE".equals(fieldMap.get("TRIMDATA")));
	}

	private void saveURLEncodeDataSelection() {
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		fieldMap.put("URLENCODE", (btnURLEncodeData.getSelection()) ? "TRUE" : "FALSE");
	}

	private void loadURLEncodeDataSelection() {
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		btnURLEncodeData.setSelection("TRUE".equals(fieldMap.get("URLENCODE")));
	}

	private void saveReportFieldTruncation() {
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		fieldMap.put("RPT_TRUNC_ERR", (btnReportTruncation.getSelection()) ? "TRUE"
				: "FALSE");
	}

	private void saveIgnoreGlobalSub() {
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		fieldMap.put("IGNORE_GLOBAL_SUB", (btnIgnoreGlobalSub.getSelection()) ? "TRUE"
				: "FALSE");
	}

	private void loadUseRoundingForFloatsSelection() {
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		btnUseRoundingForFloats.setSelection("TRUE".equals(fieldMap.get("ROUND")));
	}

	private void saveUseRoundingForFloatsSelection() {
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		fieldMap.put("ROUND", (btnUseRoundingForFloats.getSelection()) ? "TRUE" : "FALSE");
	}

	private void loadIgnoreGlobalSub() {
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		// The button may be missing or disposed, so it is checked before being set.
		if (btnIgnoreGlobalSub != null && !btnIgnoreGlobalSub.isDisposed())
			btnIgnoreGlobalSub.setSelection("TRUE".equals(fieldMap.get("IGNORE_GLOBAL_SUB")));
	}

	private void loadReportFieldTruncation() {
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		if (btnReportTruncation != null && !btnReportTruncation.isDisposed())
			btnReportTruncation.setSelection(!"FALSE".equals(fieldMap.get("RPT_TRUNC_ERR")));
	}

}
