package com.norsalor.bridgegate.gui.screen.adapter;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.fieldtypes.Constant;
import com.norsalor.bridgegate.fieldtypes.FieldType;
import com.norsalor.bridgegate.gui.comp.CustomCombo1;
import com.norsalor.bridgegate.localization.LocalizedText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Settings screen for a web service field. It shows the input-side mapping widgets that fit the
 * selected field type; visibility and enabled state are both driven by displayFieldTypeWidgets.
 */
public class WebServiceAdapter extends SSLAdapterBase {

    Label lblInRecordType;
    Label lblInMapName;
    Label lblInConvertCase;
    Label lblInConstantValue;
    Label lblInPadDir;
    Label lblInFillChar;
    Label lblInOnError;
    Label lblOutbound;
    Combo cmbInRecordType;
    Combo cmbInMapName;
    Combo cmbInFieldType;
    Combo cmbInConvertCase;
    Combo cmbInPadDir;
    Combo cmbInFillChar;

    Combo cmbInOnError;
    Combo cmbWfItem;
    Combo cmbOutbound;
    CustomCombo1 cmbInConstantValue;
    Label lblInPattern;
    Label lblInConstantRepeat;

    Label lblInLength;
    Label lblInPrecision;
    Label lblInPrecisionOut;
    Label lblWfItem;
    Text txtInPattern;
    Text txtInConstantRepeat;
    Text txtInLength;
    Text txtInPrecision;
    Text txtInPrecisionOut;
    Button btnInPattern;
    Button btnInQuoteData;
    Button btnInTrimData;
    Button btnAdvancedProperties;
    Button btnUseRoundingForFloats;
    Button btnDontEscapeXML;

    // Shows or hides and enables or disables the input-side widgets according to the selected field type.
    private void displayFieldTypeWidgets(Field theField) {
        // The combo shows localized text, so it is mapped back to an internal type name before the
        // branches below compare it.
        String guiFieldType = cmbInFieldType.getText();
        // The branches compare against internal names such as "ALPHA" and "DATE", not display
        // text. Only the forwarded-data branch further down compares against the localized label
        // itself.
        String fieldType = FieldType.getFieldTypeFromLocalizedType(guiFieldType);

        // A blank type, including whitespace only, hides and disables every input widget. Each
        // branch sets every widget explicitly, so switching types never leaves widgets showing
        // from the previous type. A new widget must be handled in every branch, or it keeps
        // whatever state the last type gave it.
        if (fieldType.trim().length() == 0) {
            lblInRecordType.setVisible(false);
            cmbInRecordType.setVisible(false);
            lblInRecordType.setEnabled(false);
            cmbInRecordType.setEnabled(false);
            lblInMapName.setVisible(false);
            cmbInMapName.setVisible(false);
            lblInMapName.setEnabled(false);
            cmbInMapName.setEnabled(false);
            cmbWfItem.setVisible(false);
            lblWfItem.setVisible(false);
            cmbWfItem.setEnabled(false);
            lblWfItem.setEnabled(false);
            // cmbOutbound and lblOutbound are only ever disabled here, in every branch. This
            // method never changes their visibility.
            cmbOutbound.setEnabled(false);
            lblOutbound.setEnabled(false);
            lblInConvertCase.setVisible(false);
            cmbInConvertCase.setVisible(false);
            lblInConvertCase.setEnabled(false);
            cmbInConvertCase.setEnabled(false);
            lblInPadDir.setVisible(false);
            cmbInPadDir.setVisible(false);
            lblInPadDir.setEnabled(false);
            cmbInPadDir.setEnabled(false);
            lblInFillChar.setVisible(false);
            cmbInFillChar.setVisible(false);
            lblInFillChar.setEnabled(false);
            cmbInFillChar.setEnabled(false);
            lblInLength.setVisible(false);
            txtInLength.setVisible(false);
            lblInLength.setEnabled(false);
            txtInLength.setEnabled(false);

            lblInPattern.setVisible(false);
            txtInPattern.setVisible(false);
            btnInPattern.setVisible(false);
            lblInPattern.setEnabled(false);
            txtInPattern.setEnabled(false);
            btnInPattern.setEnabled(false);
            lblInConstantValue.setVisible(false);
            cmbInConstantValue.setVisible(false);
            lblInConstantValue.setEnabled(false);
            cmbInConstantValue.setEnabled(false);
            lblInConstantRepeat.setVisible(false);
            txtInConstantRepeat.setVisible(false);
            lblInConstantRepeat.setEnabled(false);
            txtInConstantRepeat.setEnabled(false);

            lblInOnError.setVisible(false);
            cmbInOnError.setVisible(false);
            lblInOnError.setEnabled(false);
            cmbInOnError.setEnabled(false);
            lblInPrecision.setVisible(false);
            txtInPrecision.setVisible(false);
            lblInPrecision.setEnabled(false);
            txtInPrecision.setEnabled(false);
            lblInPrecisionOut.setVisible(false);
            txtInPrecisionOut.setVisible(false);
            lblInPrecisionOut.setEnabled(false);
            txtInPrecisionOut.setEnabled(false);

            btnInTrimData.setVisible(false);
            btnInTrimData.setEnabled(false);

            btnInQuoteData.setVisible(false);
            btnInQuoteData.setEnabled(false);

            btnUseRoundingForFloats.setVisible(false);
            btnUseRoundingForFloats.setEnabled(false);

            btnAdvancedProperties.setVisible(false);
            btnAdvancedProperties.setEnabled(false);

            btnDontEscapeXML.setVisible(false);
            btnDontEscapeXML.setEnabled(false);
        } else if (fieldType.equals("ALPHA")) {
            lblInRecordType.setVisible(true);
            cmbInRecordType.setVisible(true);
            lblInRecordType.setEnabled(true);
            cmbInRecordType.setEnabled(true);
            lblInMapName.setVisible(true);
            cmbInMapName.setVisible(true);
            lblInMapName.setEnabled(true);
            cmbInMapName.setEnabled(true);
            // In every non-blank typed branch the workflow item widgets are shown but stay
            // disabled. They are read-only here.
            cmbWfItem.setVisible(true);
            lblWfItem.setVisible(true);
            cmbWfItem.setEnabled(false);
            cmbOutbound.setEnabled(false);
            lblOutbound.setEnabled(false);
            lblWfItem.setEnabled(false);
            // Case conversion applies to ALPHA only. Every other branch hides it.
            lblInConvertCase.setVisible(true);
            cmbInConvertCase.setVisible(true);
            lblInConvertCase.setEnabled(true);
            cmbInConvertCase.setEnabled(true);
            // Pad direction and fill character are shared by ALPHA, DATE, INTEGER and FLOAT.
            lblInPadDir.setVisible(true);
            cmbInPadDir.setVisible(true);
            lblInPadDir.setEnabled(true);
            cmbInPadDir.setEnabled(true);
            lblInFillChar.setVisible(true);
            cmbInFillChar.setVisible(true);
            lblInFillChar.setEnabled(true);
            cmbInFillChar.setEnabled(true);
            lblInLength.setVisible(true);
            txtInLength.setVisible(true);
            lblInLength.setEnabled(true);
            txtInLength.setEnabled(true);

            lblInPattern.setVisible(false);
            txtInPattern.setVisible(false);
            btnInPattern.setVisible(false);
            lblInPattern.setEnabled(false);
            txtInPattern.setEnabled(false);
            btnInPattern.setEnabled(false);
            lblInConstantValue.setVisible(false);
            cmbInConstantValue.setVisible(false);
            lblInConstantValue.setEnabled(false);
            cmbInConstantValue.setEnabled(false);
            lblInConstantRepeat.setVisible(false);
            txtInConstantRepeat.setVisible(false);
            lblInConstantRepeat.setEnabled(false);
            txtInConstantRepeat.setEnabled(false);

            lblInOnError.setVisible(false);
            cmbInOnError.setVisible(false);
            lblInOnError.setEnabled(false);
            cmbInOnError.setEnabled(false);
            lblInPrecision.setVisible(false);
            txtInPrecision.setVisible(false);
            lblInPrecision.setEnabled(false);
            txtInPrecision.setEnabled(false);
            lblInPrecisionOut.setVisible(false);
            txtInPrecisionOut.setVisible(false);
            lblInPrecisionOut.setEnabled(false);
            txtInPrecisionOut.setEnabled(false);

            // Trim and quote are offered for every concrete type, but not for a blank type or
            // forwarded data.
            btnInTrimData.setVisible(true);
            btnInTrimData.setEnabled(true);

            btnInQuoteData.setVisible(true);
            btnInQuoteData.setEnabled(true);

            btnUseRoundingForFloats.setVisible(false);
            btnUseRoundingForFloats.setEnabled(false);

            btnAdvancedProperties.setVisible(true);
            btnAdvancedProperties.setEnabled(true);
            btnDontEscapeXML.setVisible(false);
            btnDontEscapeXML.setEnabled(false);
        } else if (fieldType.equals("BIT_FLAG")) {
            lblInRecordType.setVisible(true);
            cmbInRecordType.setVisible(true);
            lblInRecordType.setEnabled(true);
            cmbInRecordType.setEnabled(true);
            lblInMapName.setVisible(true);
            cmbInMapName.setVisible(true);
            lblInMapName.setEnabled(true);
            cmbInMapName.setEnabled(true);
            cmbWfItem.setVisible(true);
            lblWfItem.setVisible(true);
            cmbWfItem.setEnabled(false);
            lblWfItem.setEnabled(false);
            cmbOutbound.setEnabled(false);
            lblOutbound.setEnabled(false);
            lblInConvertCase.setVisible(false);
            cmbInConvertCase.setVisible(false);
            lblInConvertCase.setEnabled(false);
            cmbInConvertCase.setEnabled(false);
            lblInPadDir.setVisible(false);
            cmbInPadDir.setVisible(false);
            lblInPadDir.setEnabled(false);
            cmbInPadDir.setEnabled(false);
            lblInFillChar.setVisible(false);
            cmbInFillChar.setVisible(false);
            lblInFillChar.setEnabled(false);
            cmbInFillChar.setEnabled(false);
            lblInLength.setVisible(true);
            txtInLength.setVisible(true);
            lblInLength.setEnabled(true);
            txtInLength.setEnabled(true);

            lblInPattern.setVisible(false);
            txtInPattern.setVisible(false);
            btnInPattern.setVisible(false);
            lblInPattern.setEnabled(false);
            txtInPattern.setEnabled(false);
            btnInPattern.setEnabled(false);
            lblInConstantValue.setVisible(false);
            cmbInConstantValue.setVisible(false);
            lblInConstantValue.setEnabled(false);
            cmbInConstantValue.setEnabled(false);
            lblInConstantRepeat.setVisible(false);
            txtInConstantRepeat.setVisible(false);
            lblInConstantRepeat.setEnabled(false);
            txtInConstantRepeat.setEnabled(false);

            // On-error handling is shown for BIT_FLAG, DATE, INTEGER and FLOAT. These are the
            // types whose input can fail to convert.
            lblInOnError.setVisible(true);
            cmbInOnError.setVisible(true);
            lblInOnError.setEnabled(true);
            cmbInOnError.setEnabled(true);
            lblInPrecision.setVisible(false);
            txtInPrecision.setVisible(false);
            lblInPrecision.setEnabled(false);
            txtInPrecision.setEnabled(false);
            lblInPrecisionOut.setVisible(false);
            txtInPrecisionOut.setVisible(false);
            lblInPrecisionOut.setEnabled(false);
            txtInPrecisionOut.setEnabled(false);

            btnInTrimData.setVisible(true);
            btnInTrimData.setEnabled(true);

            btnInQuoteData.setVisible(true);
            btnInQuoteData.setEnabled(true);

            btnUseRoundingForFloats.setVisible(false);
            btnUseRoundingForFloats.setEnabled(false);

            btnAdvancedProperties.setVisible(true);
            btnAdvancedProperties.setEnabled(true);

            btnDontEscapeXML.setVisible(false);
            btnDontEscapeXML.setEnabled(false);
        } else if (fieldType.equals("CONSTANT")) {
            lblInRecordType.setVisible(true);
            cmbInRecordType.setVisible(true);
            lblInRecordType.setEnabled(false);
            cmbInRecordType.setEnabled(false);
            lblInMapName.setVisible(true);
            cmbInMapName.setVisible(true);
            lblInMapName.setEnabled(false);
            cmbInMapName.setEnabled(false);
            cmbWfItem.setVisible(true);
            lblWfItem.setVisible(true);
            cmbWfItem.setEnabled(false);
            lblWfItem.setEnabled(false);
            cmbOutbound.setEnabled(false);
            lblOutbound.setEnabled(false);
            lblInConvertCase.setVisible(false);
            cmbInConvertCase.setVisible(false);
            lblInConvertCase.setEnabled(false);
            cmbInConvertCase.setEnabled(false);
            lblInPadDir.setVisible(false);
            cmbInPadDir.setVisible(false);
            lblInPadDir.setEnabled(false);
            cmbInPadDir.setEnabled(false);
            lblInFillChar.setVisible(false);
            cmbInFillChar.setVisible(false);
            lblInFillChar.setEnabled(false);
            cmbInFillChar.setEnabled(false);
            // Length is shown disabled because it is recalculated from the constant value and
            // repeat count, not typed in.
            lblInLength.setVisible(true);
            txtInLength.setVisible(true);
            lblInLength.setEnabled(false);
            txtInLength.setEnabled(false);

            lblInPattern.setVisible(false);
            txtInPattern.setVisible(false);
            btnInPattern.setVisible(false);
            lblInPattern.setEnabled(false);
            txtInPattern.setEnabled(false);
            btnInPattern.setEnabled(false);
            // Only CONSTANT shows the constant value and repeat count.
            lblInConstantValue.setVisible(true);
            cmbInConstantValue.setVisible(true);
            lblInConstantValue.setEnabled(true);
            cmbInConstantValue.setEnabled(true);
            lblInConstantRepeat.setVisible(true);
            txtInConstantRepeat.setVisible(true);
            lblInConstantRepeat.setEnabled(true);
            txtInConstantRepeat.setEnabled(true);

            lblInOnError.setVisible(false);
            cmbInOnError.setVisible(false);
            lblInOnError.setEnabled(false);
            cmbInOnError.setEnabled(false);
            lblInPrecision.setVisible(false);
            txtInPrecision.setVisible(false);
            lblInPrecision.setEnabled(false);
            txtInPrecision.setEnabled(false);
            lblInPrecisionOut.setVisible(false);
            txtInPrecisionOut.setVisible(false);
            lblInPrecisionOut.setEnabled(false);
            txtInPrecisionOut.setEnabled(false);

            btnInTrimData.setVisible(true);
            btnInTrimData.setEnabled(true);

            btnInQuoteData.setVisible(true);
            btnInQuoteData.setEnabled(true);

            btnUseRoundingForFloats.setVisible(false);
            btnUseRoundingForFloats.setEnabled(false);

            // Advanced properties are hidden for CONSTANT. They are also hidden for blank and
            // forwarded-data types, and offered for all others.
            btnAdvancedProperties.setVisible(false);
            btnAdvancedProperties.setEnabled(false);

            btnDontEscapeXML.setVisible(false);
            btnDontEscapeXML.setEnabled(false);
            // If the field defines its own enumerated values, those fill the constant combo.
            // Otherwise the generic localized constant types are used.
            if (theField.getEnumVals() != null) {
                // An empty array is passed only so that toArray returns a String[] instead of
                // Object[].
                String[] items = new String[]{};
                cmbInConstantValue.setItems((String[]) theField.getEnumVals().toArray(items));
            } else {
                cmbInConstantValue.setItems(Constant.getLocalizedConstantTypes());
            }

            // The item list is replaced before the length is read, so the length is based on the
            // combo text as it stands after setItems.
            try {
                // This is the character count of the shown constant text.
                int length = cmbInConstantValue.getText().length();
                // A blank or non-numeric repeat count throws here. Control then goes to the catch
                // block, which clears the length.
                int repeats = Integer.parseInt(txtInConstantRepeat.getText());
                // Derived length is value length times repeats. For example, "ABC" repeated 4
                // times gives 12. An empty constant gives 0 whatever the repeat count.
                txtInLength.setText("" + (length * repeats));
                // The field's stored length is updated only when the calculation succeeds.
                theField.setLength(txtInLength.getText());
            } catch (Exception ex) {
                // On failure only the text box is cleared. The field keeps the length it already
                // had.
                txtInLength.setText("");
            }
        } else if (fieldType.equals("DATE")) {
            lblInRecordType.setVisible(true);
            cmbInRecordType.setVisible(true);
            lblInRecordType.setEnabled(true);
            cmbInRecordType.setEnabled(true);
            lblInMapName.setVisible(true);
            cmbInMapName.setVisible(true);
            lblInMapName.setEnabled(true);
            cmbInMapName.setEnabled(true);
            cmbWfItem.setVisible(true);
            lblWfItem.setVisible(true);
            cmbWfItem.setEnabled(false);
            lblWfItem.setEnabled(false);
            cmbOutbound.setEnabled(false);
            lblOutbound.setEnabled(false);
            lblInConvertCase.setVisible(false);
            cmbInConvertCase.setVisible(false);
            lblInConvertCase.setEnabled(false);
            cmbInConvertCase.setEnabled(false);
            lblInPadDir.setVisible(true);
            cmbInPadDir.setVisible(true);
            lblInPadDir.setEnabled(true);
            cmbInPadDir.setEnabled(true);
            lblInFillChar.setVisible(true);
            cmbInFillChar.setVisible(true);
            lblInFillChar.setEnabled(true);
            cmbInFillChar.setEnabled(true);
            lblInLength.setVisible(true);
            txtInLength.setVisible(true);
            lblInLength.setEnabled(true);
            txtInLength.setEnabled(true);

            // The pattern label, text and button are shown for DATE, INTEGER and FLOAT only.
            lblInPattern.setVisible(true);
            txtInPattern.setVisible(true);
            btnInPattern.setVisible(true);
            lblInPattern.setEnabled(true);
            txtInPattern.setEnabled(true);
            btnInPattern.setEnabled(true);
            lblInConstantValue.setVisible(false);
            cmbInConstantValue.setVisible(false);
            lblInConstantValue.setEnabled(false);
            cmbInConstantValue.setEnabled(false);
            lblInConstantRepeat.setVisible(false);
            txtInConstantRepeat.setVisible(false);
            lblInConstantRepeat.setEnabled(false);
            txtInConstantRepeat.setEnabled(false);

            lblInOnError.setVisible(true);
            cmbInOnError.setVisible(true);
            lblInOnError.setEnabled(true);
            cmbInOnError.setEnabled(true);
            lblInPrecision.setVisible(false);
            txtInPrecision.setVisible(false);
            lblInPrecision.setEnabled(false);
            txtInPrecision.setEnabled(false);
            lblInPrecisionOut.setVisible(false);
            txtInPrecisionOut.setVisible(false);
            lblInPrecisionOut.setEnabled(false);
            txtInPrecisionOut.setEnabled(false);

            btnInTrimData.setVisible(true);
            btnInTrimData.setEnabled(true);
            btnInQuoteData.setVisible(true);
            btnInQuoteData.setEnabled(true);
            btnUseRoundingForFloats.setVisible(false);
            btnUseRoundingForFloats.setEnabled(false);

            btnAdvancedProperties.setVisible(true);
            btnAdvancedProperties.setEnabled(true);

            btnDontEscapeXML.setVisible(false);
            btnDontEscapeXML.setEnabled(false);
        } else if (fieldType.equals("INTEGER")) {
            lblInRecordType.setVisible(true);
            cmbInRecordType.setVisible(true);
            lblInRecordType.setEnabled(true);
            cmbInRecordType.setEnabled(true);
            lblInMapName.setVisible(true);
            cmbInMapName.setVisible(true);
            lblInMapName.setEnabled(true);
            cmbInMapName.setEnabled(true);
            cmbWfItem.setVisible(true);
            lblWfItem.setVisible(true);
            cmbWfItem.setEnabled(false);
            lblWfItem.setEnabled(false);
            cmbOutbound.setEnabled(false);
            lblOutbound.setEnabled(false);
            lblInConvertCase.setVisible(false);
            cmbInConvertCase.setVisible(false);
            lblInConvertCase.setEnabled(false);
            cmbInConvertCase.setEnabled(false);
            lblInPadDir.setVisible(true);
            cmbInPadDir.setVisible(true);
            lblInPadDir.setEnabled(true);
            cmbInPadDir.setEnabled(true);
            lblInFillChar.setVisible(true);
            cmbInFillChar.setVisible(true);
            lblInFillChar.setEnabled(true);
            cmbInFillChar.setEnabled(true);
            lblInLength.setVisible(true);
            txtInLength.setVisible(true);
            lblInLength.setEnabled(true);
            txtInLength.setEnabled(true);

            lblInPattern.setVisible(true);
            txtInPattern.setVisible(true);
            btnInPattern.setVisible(true);
            lblInPattern.setEnabled(true);
            txtInPattern.setEnabled(true);
            btnInPattern.setEnabled(true);
            lblInConstantValue.setVisible(false);
            cmbInConstantValue.setVisible(false);
            lblInConstantValue.setEnabled(false);
            cmbInConstantValue.setEnabled(false);
            lblInConstantRepeat.setVisible(false);
            txtInConstantRepeat.setVisible(false);
            lblInConstantRepeat.setEnabled(false);
            txtInConstantRepeat.setEnabled(false);

            lblInOnError.setVisible(true);
            cmbInOnError.setVisible(true);
            lblInOnError.setEnabled(true);
            cmbInOnError.setEnabled(true);
            // Input precision is shown for INTEGER and FLOAT.
            lblInPrecision.setVisible(true);
            txtInPrecision.setVisible(true);
            lblInPrecision.setEnabled(true);
            txtInPrecision.setEnabled(true);
            // Output precision is shown only for INTEGER. FLOAT hides it.
            lblInPrecisionOut.setVisible(true);
            txtInPrecisionOut.setVisible(true);
            lblInPrecisionOut.setEnabled(true);
            txtInPrecisionOut.setEnabled(true);

            btnInTrimData.setVisible(true);
            btnInTrimData.setEnabled(true);

            btnInQuoteData.setVisible(true);
            btnInQuoteData.setEnabled(true);

            btnUseRoundingForFloats.setVisible(false);
            btnUseRoundingForFloats.setEnabled(false);

            btnAdvancedProperties.setVisible(true);
            btnAdvancedProperties.setEnabled(true);

            btnDontEscapeXML.setVisible(false);
            btnDontEscapeXML.setEnabled(false);
        } else if (fieldType.equals("FLOAT")) {
            lblInRecordType.setVisible(true);
            cmbInRecordType.setVisible(true);
            lblInRecordType.setEnabled(true);
            cmbInRecordType.setEnabled(true);
            lblInMapName.setVisible(true);
            cmbInMapName.setVisible(true);
            lblInMapName.setEnabled(true);
            cmbInMapName.setEnabled(true);
            cmbWfItem.setVisible(true);
            lblWfItem.setVisible(true);
            cmbWfItem.setEnabled(false);
            lblWfItem.setEnabled(false);
            cmbOutbound.setEnabled(false);
            lblOutbound.setEnabled(false);
            lblInConvertCase.setVisible(false);
            cmbInConvertCase.setVisible(false);
            lblInConvertCase.setEnabled(false);
            cmbInConvertCase.setEnabled(false);
            lblInPadDir.setVisible(true);
            cmbInPadDir.setVisible(true);
            lblInPadDir.setEnabled(true);
            cmbInPadDir.setEnabled(true);
            lblInFillChar.setVisible(true);
            cmbInFillChar.setVisible(true);
            lblInFillChar.setEnabled(true);
            cmbInFillChar.setEnabled(true);
            lblInLength.setVisible(true);
            txtInLength.setVisible(true);
            lblInLength.setEnabled(true);
            txtInLength.setEnabled(true);

            lblInPattern.setVisible(true);
            txtInPattern.setVisible(true);
            btnInPattern.setVisible(true);
            lblInPattern.setEnabled(true);
            txtInPattern.setEnabled(true);
            btnInPattern.setEnabled(true);
            lblInConstantValue.setVisible(false);
            cmbInConstantValue.setVisible(false);
            lblInConstantValue.setEnabled(false);
            cmbInConstantValue.setEnabled(false);
            lblInConstantRepeat.setVisible(false);
            txtInConstantRepeat.setVisible(false);
            lblInConstantRepeat.setEnabled(false);
            txtInConstantRepeat.setEnabled(false);

            lblInOnError.setVisible(true);
            cmbInOnError.setVisible(true);
            lblInOnError.setEnabled(true);
            cmbInOnError.setEnabled(true);
            lblInPrecision.setVisible(true);
            txtInPrecision.setVisible(true);
            lblInPrecision.setEnabled(true);
            txtInPrecision.setEnabled(true);
            lblInPrecisionOut.setVisible(false);
            txtInPrecisionOut.setVisible(false);
            lblInPrecisionOut.setEnabled(false);
            txtInPrecisionOut.setEnabled(false);

            btnInTrimData.setVisible(true);
            btnInTrimData.setEnabled(true);
            btnInQuoteData.setVisible(true);
            btnInQuoteData.setEnabled(true);
            // The rounding checkbox is enabled for FLOAT only.
            btnUseRoundingForFloats.setVisible(true);
            btnUseRoundingForFloats.setEnabled(true);

            btnAdvancedProperties.setVisible(true);
            btnAdvancedProperties.setEnabled(true);

            btnDontEscapeXML.setVisible(false);
            btnDontEscapeXML.setEnabled(false);

        } else if (guiFieldType.equals(LocalizedText.getLocalizedString("TRANSLATED_FORWARDED_DATA"))) {
            // Forwarded data hides every mapping and formatting widget, as the blank case does.
            lblInRecordType.setVisible(false);
            cmbInRecordType.setVisible(false);
            lblInRecordType.setEnabled(false);
            cmbInRecordType.setEnabled(false);
            lblInMapName.setVisible(false);
            cmbInMapName.setVisible(false);
            lblInMapName.setEnabled(false);
            cmbInMapName.setEnabled(false);
            cmbWfItem.setVisible(false);
            lblWfItem.setVisible(false);
            cmbWfItem.setEnabled(false);
            lblWfItem.setEnabled(false);
            cmbOutbound.setEnabled(false);
            lblOutbound.setEnabled(false);
            lblInConvertCase.setVisible(false);
            cmbInConvertCase.setVisible(false);
            lblInConvertCase.setEnabled(false);
            cmbInConvertCase.setEnabled(false);
            lblInPadDir.setVisible(false);
            cmbInPadDir.setVisible(false);
            lblInPadDir.setEnabled(false);
            cmbInPadDir.setEnabled(false);
            lblInFillChar.setVisible(false);
            cmbInFillChar.setVisible(false);
            lblInFillChar.setEnabled(false);
            cmbInFillChar.setEnabled(false);
            lblInLength.setVisible(false);
            txtInLength.setVisible(false);
            lblInLength.setEnabled(false);
            txtInLength.setEnabled(false);

            lblInPattern.setVisible(false);
            txtInPattern.setVisible(false);
            btnInPattern.setVisible(false);
            lblInPattern.setEnabled(false);
            txtInPattern.setEnabled(false);
            btnInPattern.setEnabled(false);

            lblInConstantValue.setVisible(false);
            cmbInConstantValue.setVisible(false);
            lblInConstantValue.setEnabled(false);
            cmbInConstantValue.setEnabled(false);

            lblInConstantRepeat.setVisible(false);
            txtInConstantRepeat.setVisible(false);
            lblInConstantRepeat.setEnabled(false);
            txtInConstantRepeat.setEnabled(false);

            lblInOnError.setVisible(false);
            cmbInOnError.setVisible(false);
            lblInOnError.setEnabled(false);
            cmbInOnError.setEnabled(false);

            lblInPrecision.setVisible(false);
            txtInPrecision.setVisible(false);
            lblInPrecision.setEnabled(false);
            txtInPrecision.setEnabled(false);

            lblInPrecisionOut.setVisible(false);
            txtInPrecisionOut.setVisible(false);
            lblInPrecisionOut.setEnabled(false);
            txtInPrecisionOut.setEnabled(false);

            btnInTrimData.setVisible(false);
            btnInTrimData.setEnabled(false);

            btnInQuoteData.setVisible(false);
            btnInQuoteData.setEnabled(false);

            btnUseRoundingForFloats.setVisible(false);
            btnUseRoundingForFloats.setEnabled(false);

            btnAdvancedProperties.setVisible(false);
            btnAdvancedProperties.setEnabled(false);

            // The option not to escape XML exists only for forwarded data, and it is the only
            // widget that branch shows.
            btnDontEscapeXML.setVisible(true);
            btnDontEscapeXML.setEnabled(true);
        }
    }
}
