package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.fieldtypes.Constant;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.CustomCombo1;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.GeneralUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class FieldScreen extends OutboundFieldScreenBase {

    public Text txtEndPosition;

    Shell shell;

    Label lblDefVal;

    Text txtDefVal;

    Text txtDecimalPointPrecision;

    Text txtPattern;

    Text txtTimeZone;

    Text txtLength;

    Text txtConstantRepeat;

    Text txtPrecision;

    Text txtFieldId;

    Combo cmbConvertCase;

    Combo cmbPadDir;

    Combo cmbFillChar;

    Combo cmbOnError;

    Combo cmbHL7DataType;

    CustomCombo1 cmbConstantValue;

    private void loadConvertCaseSelection() {
        // Null or empty casing is shown as DO_NOT_CONVERT and stored as null, so "no conversion"
        // is always kept as null in the field.
        String casing = FieldScreen.field.getConvertCase() != null ?
                FieldScreen.field.getConvertCase() : "";
        if (casing.equals(""))
        {
            casing = "DO_NOT_CONVERT";
            FieldScreen.field.setConvertCase(null);
        }
        this.cmbConvertCase.setText(LocalizedText.getLocalizedString(casing));
    }

    private void saveConvertCaseSelection() {
        try {
            String convertCase = LocalizedText
                    .getGUIKey(this.cmbConvertCase.getText());
            // DO_NOT_CONVERT is the display key for "no conversion" and is stored as null, not as
            // the key.
            if (convertCase.equals("DO_NOT_CONVERT"))
                FieldScreen.field.setConvertCase(null);
            else
                FieldScreen.field.setConvertCase(convertCase);
        } catch (Throwable t) {
            new ExceptionScreen(t);
        }
    }

    private void loadPadDirSelection() {
        // A missing pad direction defaults to RIGHT and is written back to the field.
        if (FieldScreen.field.getPaddir() == null)
            FieldScreen.field.setPaddir("RIGHT");
        this.cmbPadDir.setText(LocalizedText.getLocalizedString(
                FieldScreen.field.getPaddir()));
    }

    private void savePadDirSelection() {
        try {
            String dir = this.cmbPadDir.getText();
            // Any selection other than the localized LEFT is saved as RIGHT.
            if (dir.equals(LocalizedText.getLocalizedString("LEFT")))
                FieldScreen.field.setPaddir("LEFT");
            else
                FieldScreen.field.setPaddir("RIGHT");
        } catch (Throwable t) {
            new ExceptionScreen(t);
        }
    }

    private void saveHL7DataTypeSelection() {
        String dataType = this.cmbHL7DataType.getText();
        // The SELECT and EMPTY_COMBO placeholders and blank text all clear the data type to null.
        if ((dataType != null)
                && (!dataType.equals(LocalizedText.getLocalizedString("SELECT")))
                && (!dataType
                .equals(LocalizedText.getLocalizedString("EMPTY_COMBO")))
                && (dataType.trim().length() != 0))
            FieldScreen.field.setHl7DataType(this.cmbHL7DataType.getText());
        else {
            FieldScreen.field.setHl7DataType(null);
        }
    }

    private void loadHL7DataTypeSelection() {
        try {
            String dataType = FieldScreen.field.getHl7DataType();
            // With no stored data type, the first combo entry is selected.
            if ((dataType == null)) {
                this.cmbHL7DataType.select(0);
            } else {
                this.cmbHL7DataType.setText(dataType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null fill character defaults to a space. A space is shown by its localized SPACE label
     * rather than as a blank.
     */
    private void loadFillCharSelection() {
        String fillChar = FieldScreen.field.getFillChar();
        if (fillChar == null) {
            this.cmbFillChar.setText(LocalizedText.getLocalizedString("SPACE"));
            FieldScreen.field.setFillChar(" ");
        } else if (fillChar.equals(" ")) {
            this.cmbFillChar.setText(LocalizedText.getLocalizedString("SPACE"));
        } else
            this.cmbFillChar.setText(fillChar);
    }

    private void saveFillCharSelection() {
        try {
            String fillChar = this.cmbFillChar.getText();
            if (fillChar.equals(LocalizedText.getLocalizedString("SPACE")))
                FieldScreen.field.setFillChar(" ");
            else {
                // An empty combo text clears the fill character to null.
                if (fillChar.length() == 0)
                    FieldScreen.field.setFillChar(null);
                else
                    FieldScreen.field.setFillChar(fillChar);
            }
        } catch (Throwable t) {
            new ExceptionScreen(t);
        }
    }

    /**
     * In fixed-length layouts the end position is never shown as less than the beginning position.
     * If the calculated end is not greater than the begin, the begin is shown instead.
     */
    private void loadLengthSelection() {
        this.txtLength.setText(FieldScreen.field.getLength() != null ?
                FieldScreen.field.getLength() : "");

        // if fixed length, end position should be length + beginning position
        if (OutboundController.isFixedLengthLike()) {
            String end = this.calculateEnd();
            String begin = this.calculateBegin();
            // Assumes calculateEnd and calculateBegin both return numeric strings. parseInt throws
            // on anything else, and that exception is not caught here.
            if (Integer.parseInt(end) <= Integer.parseInt(begin))
                this.txtEndPosition.setText(begin);
            else
                this.txtEndPosition.setText(end);
        }
    }

    /**
     * Trims and validates the length text before storing it. Out-of-range packed or zoned lengths
     * are clamped by rewriting the text box, and the later setLength reads that clamped text, not
     * intLength.
     */
    private void saveLengthSelection() {
        try {
            this.txtLength.setText(this.txtLength.getText().trim());
            int intLength = Integer.parseInt(this.txtLength.getText());

            String fieldType = this.cmbFieldType.getText();

            if (LocalizedText.getLocalizedString("PACKED_INT")
                    .equals(fieldType)) {
                // Packed integers accept 0 to 7. Any other value is reported and replaced with
                // "7".
                if ((intLength < 0) || (intLength > 7)) {
                    MessageBox box = new MessageBox(this.shell,
                            SWT.ICON_ERROR | SWT.OK);
                    box.setMessage(LocalizedText
                            .getLocalizedString("BOX_PACKED_INT_MAX_LENGTH_IS_SEVEN"));
                    box
                            .setText(LocalizedText
                                    .getLocalizedString("BOX_ERR"));
                    box.open();
                    this.txtLength.setText("7");
                }

            }

            if (LocalizedText.getLocalizedString("ZONED_INT")
                    .equals(fieldType)) {
                // Zoned integers accept 0 to 19. Any other value is reported and replaced with
                // "19".
                if ((intLength < 0) || (intLength > 19)) {
                    MessageBox box = new MessageBox(this.shell,
                            SWT.ICON_ERROR | SWT.OK);
                    box.setMessage(LocalizedText
                            .getLocalizedString("BOX_ZONED_INT_MAX_LENGTH_IS_19"));
                    box
                            .setText(LocalizedText
                                    .getLocalizedString("BOX_ERR"));
                    box.open();
                    this.txtLength.setText("19");
                }

            }

        } catch (Exception e) {
            if (OutboundController.isFixedLengthLike()) {
                MessageBox box = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
                box.setMessage(LocalizedText
                        .getLocalizedString("BOX_ENTER_NUM_FOR_LENGTH"));
                box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                box.open();
                this.txtLength.setText("0");
                return;
            } else
                this.txtLength.setText("0");
        }
        FieldScreen.field.setLength(this.txtLength.getText());
        if (OutboundController.isFixedLengthLike()) {
            this.txtEndPosition.setText(this.calculateEnd());
        }

    }

    private void loadFieldIdSelection() {
        String value = FieldScreen.field.getFieldIdentifier() != null ?
                FieldScreen.field.getFieldIdentifier() : "";
        value = GeneralUtil.replace(value, "\r", "CR");
        value = GeneralUtil.replace(value, "\n", "LF");
        // A single character is shown with its code and the character itself, e.g. "ASCII 9 ( \t
        // )". Carriage return and line feed were already replaced by two-letter words, so they
        // never reach this branch.
        if (value.length() == 1)
            this.txtFieldId.setText("ASCII " + (int) value.charAt(0) + " ( " + value
                    + " )");
        else
            this.txtFieldId.setText(value);

    }

    /**
     * Reverses the display form built by loadFieldIdSelection. For "ASCII 65 ( A )", the text
     * starts two characters after "(" and ends one character before ")", which yields "A". Text
     * without "ASCII" is stored as typed, so "CR" and "LF" stay as those two-letter words.
     */
    private void saveFieldIdSelection() {
        try {
            String value = this.txtFieldId.getText();
            if (value.indexOf("ASCII") != -1)
                value = value.substring(value.indexOf("(") + 2, value
                        .indexOf(")") - 1);
            FieldScreen.field.setFieldIdentifier(value);
        } catch (Throwable t) {
            new ExceptionScreen(t);
        }
    }

    private void loadInboundDatePatternSelection() {

        // auto load pattern
        this.autoLoadInboundPatternFromField();

        this.txtInboundDatePattern.setText(FieldScreen.field.getInboundPattern() != null ?
                FieldScreen.field.getInboundPattern() : "");
    }

    private void saveInboundDatePatternSelection() {
        FieldScreen.field.setInboundPattern(this.txtInboundDatePattern.getText());
    }

    private void loadPatternSelection() {
        this.txtPattern.setText(FieldScreen.field.getPattern() != null ?
                FieldScreen.field.getPattern() : "");
    }

    /**
     * If the length box is enabled and empty, it takes the pattern's character count, e.g.
     * "yyyyMMdd" gives 8.
     */
    private void savePatternSelection() {
        FieldScreen.field.setPattern(this.txtPattern.getText());
         if (this.txtLength.isEnabled() && (this.txtLength.getText().length() == 0)) {
            this.txtLength.setText("" + this.txtPattern.getText().length());
        }
    }

    private void saveOutboundTimeZoneSelection() {
        FieldScreen.field.setTimeZone(this.txtTimeZone.getText());
    }

    private void loadTimeZoneSelection() {
        // A null time zone leaves the text box unchanged.
        if (FieldScreen.field.getTimeZone() != null) {
            this.txtTimeZone.setText(FieldScreen.field.getTimeZone());
        }
    }

    /**
     * Decimal precision is read from and written to the same pattern property as the date pattern.
     */
    private void loadDecimalPrecisionSelection() {
        this.txtDecimalPointPrecision.setText(FieldScreen.field.getPattern() != null ?
                FieldScreen.field.getPattern() : "");
    }

    private void saveDecimalPrecisionSelection() {
        FieldScreen.field.setPattern(this.txtDecimalPointPrecision.getText());
    }

    private void loadPrecisionSelection() {
        this.txtPrecision.setText(FieldScreen.field.getPrecision() + "");
    }

    private void savePrecisionSelection() {
        FieldScreen.field.setPrecision(this.txtPrecision.getText());
    }

    /**
     * Loading a constant also changes the field. It marks the field as mapped, clears record type,
     * map name and default value, and recomputes length before refreshing the tree icon and
     * mapping percentage.
     */
    private void loadConstantValueSelection() {
        FieldScreen.field.setHasMapping(true);
        FieldScreen.field.setRecordType(null);
        FieldScreen.field.setMapName(null);
        FieldScreen.field.setDefaultValue(null);

        String value = FieldScreen.field.getValue() != null ? FieldScreen.field.getValue() : "";

        // Convert value into Constant Value if it is a Constant Type
        value = Constant.getLocalizedTypeFromConstantType(value);

        DataProvider.loadConstantValueSelection(this.cmbConstantValue, value);

        try {
            // The length is the constant text length times the repeat count, e.g. "CRLF" repeated
            // 3 times gives 12. A failure is only printed, and the previous length stays.
            this.txtLength.setText(value.length() * FieldScreen.field.getRepeat() + "");
            FieldScreen.field.setLength(this.txtLength.getText());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        OutboundController.setIcon(FieldScreen.field, FieldScreen.selectedTreeItem,
                OutboundController.isHeader(), OutboundController.isTrailer());
        // Include Constant Mapping when calculating mapping percentage
        OutboundController.calcPercentMapped();
    }

    /**
     * "NONE" stores an empty value, so the length becomes 0 regardless of the repeat count.
     */
    private void saveConstantValueSelection() {
        try {
            FieldScreen.field.setDefaultValue(null);
            FieldScreen.field.setRecordType(null);
            FieldScreen.field.setMapName(null);
            String value = this.cmbConstantValue.getText();
            if (value.equals(LocalizedText.getLocalizedString("NONE")))
                value = "";
            else
                value = Constant.getConstantTypeFromLocalizedType(value);

            FieldScreen.field.setValue(value);
            int length = value.length();
            int repeats = Integer.parseInt(this.txtConstantRepeat.getText());
            this.txtLength.setText("" + (length * repeats));
            FieldScreen.field.setLength(this.txtLength.getText());
            FieldScreen.selectedTreeItem.setText(FieldScreen.field.toString());

        } catch (Throwable t) {
            this.txtConstantRepeat.setText("" + FieldScreen.field.getRepeat());
            MessageBox box = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
            box
                    .setMessage(LocalizedText
                            .getLocalizedString("BOX_FORMAT_ENTERED_ISNT_VALID_FORMAT__CORRECT_IT"));
            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            box.open();
        }
    }

    /**
     * Maps the displayed combo text back to token form, so the length counts the token's
     * characters. For example, the localized CRLF entry counts as "CRLF", 4 characters. The repeat
     * is stored only after parsing succeeds.
     */
    private void saveConstantRepeatSelection() {

        try {
            String value = this.cmbConstantValue.getText();
            if (value.equals(LocalizedText.getLocalizedString("NONE")))
                value = null;
            else if (value.equals(LocalizedText.getLocalizedString("CRLF")))
                value = "CRLF";
            else if (value.equals(LocalizedText
                    .getLocalizedString("%RECORD_DELIMITER%")))
                value = "%RECORD_DELIMITER%";

            if (value == null)
                value = "";
            int length = value.length();
            int repeats = Integer.parseInt(this.txtConstantRepeat.getText());
            this.txtLength.setText("" + (length * repeats));
            FieldScreen.field.setLength(this.txtLength.getText());
            FieldScreen.field.setRepeat(this.txtConstantRepeat.getText());

        } catch (Throwable t) {
            this.txtConstantRepeat.setText("" + FieldScreen.field.getRepeat());
            MessageBox box = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
            box
                    .setMessage(LocalizedText
                            .getLocalizedString("BOX_FORMAT_ENTERED_ISNT_VALID_FORMAT__CORRECT_IT"));
            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            box.open();
        }
    }

    /**
     * A repeat of 0 is stored as 1, so constants always start with at least one repetition.
     */
    private void loadConstantRepeatSelection() {
        int repeat = FieldScreen.field.getRepeat();
        if (repeat == 0)
            FieldScreen.field.setRepeat(1);
        this.txtConstantRepeat.setText("" + FieldScreen.field.getRepeat());
    }

    private void loadOnErrorSelection() {
        this.cmbOnError
                .setText(FieldScreen.field.isKeepOrigDataOnError() ? LocalizedText
                        .getLocalizedString("KEEP_ORIGINAL_DATA")
                        : LocalizedText.getLocalizedString("LEAVE_BLANK"));
    }

    /**
     * Keeping original data on error clears any default value and disables its inputs, because the
     * two options exclude each other.
     */
    private void saveOnErrorSelection() {
        String onError = this.cmbOnError.getText();
        if (onError.equals(LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"))) {
            FieldScreen.field.setKeepOrigDataOnError(true);
            FieldScreen.field.setDefaultValue(null);
            this.lblDefVal.setEnabled(false);
            this.txtDefVal.setEnabled(false);
        } else {
            this.lblDefVal.setEnabled(true);
            this.txtDefVal.setEnabled(true);
            FieldScreen.field.setKeepOrigDataOnError(false);
        }
    }

    /**
     * The default value is loaded only when the error mode allows it. This depends on the on-error
     * combo already having been loaded.
     */
    private void loadDefaultValueSelection() {
        String onError = this.cmbOnError.getText();
        if (onError.equals(LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"))) {
            this.lblDefVal.setEnabled(false);
            this.txtDefVal.setEnabled(false);
        } else {
            this.lblDefVal.setEnabled(true);
            this.txtDefVal.setEnabled(true);
            this.txtDefVal.setText(FieldScreen.field.getDefaultValue() != null ? FieldScreen.field
                    .getDefaultValue()
                    : "");
        }
    }

    private void saveDefaultValueSelection() {
        try {
            String val = this.txtDefVal.getText();
            // An empty default is stored as null rather than as an empty string.
            if (val.equals(""))
                val = null;
            FieldScreen.field.setDefaultValue(val);
        } catch (Throwable t) {
            new ExceptionScreen(t);
        }
    }

}
