package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.db.TrackingReportField;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.inbound.InboundMappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.outbound.OutboundMappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.system.SystemMappingData;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.scheduler.ScheduleLocalizationUtil;
import java.util.HashMap;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

public class TrackingReportScreen extends OutboundScreenBase {

    private TreeItem lastSelectedTrackingReportItem;
    private TrackingReportField lastSelectedTrackingReportField;
    private Text txtPattern;
    private Text txtInboundDatePattern;
    private Text txtPrecision;
    private Text txtDefVal;
    private Button btnPattern;
    private Button btnTrimData;
    private Button btnQuoteData;
    private Button btnURLEncodeData;
    private Button btnReportTruncation;
    private Button btnIsSigned;
    private Button btnUseRoundingForFloats;
    private Button btnInboundDatePattern;
    private Button btnIgnoreGlobalSub;
    private Button btnEscapeXML;
    private Combo cmbFieldType;
    private Combo cmbOnError;
    private Combo cmbDateInterval;
    private Combo cmbBitPosition;
    private Combo cmbBitValue;
    private Label lblPattern;
    private Label lblDefVal;
    private Label lblInboundDatePattern;

    private boolean mappedToDate = false;



    private void loadOnErrorSelection() {
        if (lastSelectedTrackingReportField == null) return;

        // Load the field
        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();

        // Set the selection
        cmbOnError.setText(("FALSE".equals(fieldMap.get("KEEP_ORIG_DATA_ON_ERROR")) ? LocalizedText.getLocalizedString("LEAVE_BLANK") : LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA")));

        // Update widgets
        String onError = cmbOnError.getText();
        // The default value only applies when the field is left blank on error, so its label and
        // text are disabled while original data is kept.
        if (onError.equals(LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"))){
            // Widgets may not be built yet or may already be disposed, and touching a disposed SWT
            // widget throws, hence the guards.
            if (lblDefVal != null && !lblDefVal.isDisposed()){
                lblDefVal.setEnabled(false);
            }
            if (txtDefVal != null && !txtDefVal.isDisposed()){
                txtDefVal.setEnabled(false);
            }
        }else{
            if (lblDefVal != null && !lblDefVal.isDisposed()){
                lblDefVal.setEnabled(true);
            }
            if (txtDefVal != null && !txtDefVal.isDisposed()){
                txtDefVal.setEnabled(true);
            }
        }
    }

    /**
     * Precision is stored as the raw text from the box, with no parsing or range check, in both
     * the map and the field.
     */
    private void savePrecisionSelection() {
        if (lastSelectedTrackingReportField == null) return;

        // Load the field
        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();

        // Save the selection
        fieldMap.put("PRECISION", txtPrecision.getText());
        fld.setPrecision(txtPrecision.getText());
    }

    private void loadPrecisionSelection() {
        if (lastSelectedTrackingReportField == null) return;

        // Load the field & set the selection
        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();
        // A missing PRECISION shows as an empty box.
        txtPrecision.setText((fieldMap.get("PRECISION") != null ? (String) fieldMap.get("PRECISION") : ""));
    }

    private void saveQuoteDataSelection() {
        if (lastSelectedTrackingReportField == null) return;

        // Load the field
        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();

        // Save the selection
        fieldMap.put("QUOTE_DATA", (btnQuoteData.getSelection() == true ? "TRUE" : "FALSE"));
        fld.setQuoteData("TRUE".equals(fieldMap.get("QUOTE_DATA")));
    }

    private void saveSignedSelection() {
        if (lastSelectedTrackingReportField == null) return;

        // Load the field
        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();

        // Save the selection - default is true so we need to store the opposite of the button selection (UNSIGNED)
        fieldMap.put("UNSIGNED", (btnIsSigned.getSelection() == false ? "TRUE" : "FALSE"));
        fld.setUnsigned("TRUE".equals(fieldMap.get("UNSIGNED")));
    }

    private void loadSignedSelection() {
        if (lastSelectedTrackingReportField == null) return;

        // Load the field & set the selection - we store the opposite of the button selection
        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();
        // A missing UNSIGNED entry, or any value other than "TRUE", shows the field as signed, so
        // signed is the default.
        btnIsSigned.setSelection(!"TRUE".equals(fieldMap.get("UNSIGNED")));
    }


    private void saveTrimDataSelection() {
        if (lastSelectedTrackingReportField == null) return;

        // Load the field
        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();

        // Save the selection
        fieldMap.put("TRIMDATA", (btnTrimData.getSelection() == true ? "TRUE" : "FALSE"));
        fld.setTrimData("TRUE".equals(fieldMap.get("TRIMDATA")));
    }

    private void loadTrimDataSelection() {
        if (lastSelectedTrackingReportField == null) return;

        // Load the field & set the selection
        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();
        btnTrimData.setSelection("TRUE".equals(fieldMap.get("TRIMDATA")));
    }

    /**
     * Stores the URL Encode value
     */
    private void saveURLEncodeDataSelection() {
        if (lastSelectedTrackingReportField == null) return;

        // Load the field
        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();

        // Save the selection
        fieldMap.put("URLENCODE", (btnURLEncodeData.getSelection() == true ? "TRUE" : "FALSE"));
        fld.setURLEncodeData("TRUE".equals(fieldMap.get("URLENCODE")));
    }

    /**
     * Loads the URL Encode selection
     */
    private void loadURLEncodeDataSelection() {
        if (lastSelectedTrackingReportField == null) return;

        // Load the field & set the selection
        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();
        btnURLEncodeData.setSelection("TRUE".equals(fieldMap.get("URLENCODE")));
    }

    /**
     * Stores the Report Field Truncation value
     */
    private void saveReportFieldTruncation(){
        if (lastSelectedTrackingReportField == null) return;

        // Load the field
        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();

        // Save the selection
        fieldMap.put("RPT_TRUNC_ERR", (btnReportTruncation.getSelection() == true ? "TRUE" : "FALSE"));
        fld.setReportTruncationError("TRUE".equals(fieldMap.get("RPT_TRUNC_ERR")));
    }

    /**
     * Loads the Report Field Truncation selection
     */
    private void loadReportFieldTruncation() {
        if (lastSelectedTrackingReportField == null) return;

        // Load the field & set the selection
        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();
        // Truncation reporting is on unless the map holds exactly "FALSE", so a missing entry
        // checks the button; the other flags here default to unchecked instead.
        btnReportTruncation.setSelection(!"FALSE".equals(fieldMap.get("RPT_TRUNC_ERR")));
    }

    /**
     * Load the use rounding for floats selection
     */
    private void loadUseRoundingForFloatsSelection() {
        if (lastSelectedTrackingReportField == null) return;

        // Load the field & set the selection
        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();
        btnUseRoundingForFloats.setSelection("TRUE".equals(fieldMap.get("ROUND")));
    }

    /**
     * Saves the use rounding for Floats selection
     */
    private void saveUseRoundingForFloatsSelection() {
        if (lastSelectedTrackingReportField == null) return;

        // Load the field & save the selection
        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();
        fieldMap.put("ROUND", (btnUseRoundingForFloats.getSelection() ? "TRUE" : "FALSE"));
        fld.setRound("TRUE".equals(fieldMap.get("ROUND")));
    }

    /**
     * Saves the ignore global subsititution data selection
     */
    private void saveIgnoreGlobalSub() {
        if (lastSelectedTrackingReportField == null) return;

        // Load the field & save the selection
        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();
        fieldMap.put("IGNORE_GLOBAL_SUB", (btnIgnoreGlobalSub.getSelection() ? "TRUE" : "FALSE"));
        fld.setIgnoreGlobalSub("TRUE".equals(fieldMap.get("IGNORE_GLOBAL_SUB")));
    }

    /**
     * Load the ignore global subsititution data selection
     */
    private void loadIgnoreGlobalSub() {
        if (lastSelectedTrackingReportField == null) return;

        // Load the field & set the selection
        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();
        btnIgnoreGlobalSub.setSelection("TRUE".equals(fieldMap.get("IGNORE_GLOBAL_SUB")));
    }

    /**
     * Saves the Escape XML value
     */
    private void saveEscapeXML() {
        if (lastSelectedTrackingReportField == null) return;

        // Load the field
        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();

        // Save the selection
        fieldMap.put("ESCAPE_XML_DATA", (btnEscapeXML.getSelection() == true ? "TRUE" : "FALSE"));
        fld.setEscapeXmlData("TRUE".equals(fieldMap.get("ESCAPE_XML_DATA")));
    }

    /**
     * Loads the Escape XML selection
     */
    private void loadEscapeXML() {
        if (lastSelectedTrackingReportField == null) return;

        // Load the field
        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();

        // Set the selection
        if (btnEscapeXML != null && !btnEscapeXML.isDisposed()) btnEscapeXML.setSelection("TRUE".equals(fieldMap.get("ESCAPE_XML_DATA")));
    }

    /**
     * Saves the date interval for the date field
     *
     */
    private void saveDateIntervalSelection() {
        if (lastSelectedTrackingReportField == null) return;

        // Load the field
        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();

        // Save the selection
        String unit = cmbDateInterval.getText();
        // The combo holds localized text, so it is mapped back to the unit key before storing; the
        // map and field always get the same key.
        unit = ScheduleLocalizationUtil.getIntervalUnitFromLocalizedType(unit);
        fieldMap.put("UNIT", unit);
        fld.setUnit(unit);
    }

    /**
     * Loads the date interval for the date field
     *
     */
    private void loadDateIntervalSelection() {
        if (lastSelectedTrackingReportField == null) return;

        // Load the field & get the value
        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();

        String fieldType = (String) fieldMap.get("FIELDTYPE");
        if ("DATE".equals(fieldType) || "INTEGER".equals(fieldType) || "CONSTANT".equals(fieldType)) {
            // The interval combo is only filled for DATE, INTEGER and CONSTANT fields; a missing
            // UNIT shows as "DAY", converted to its localized name.
            String unit = ((fieldMap.get("UNIT") != null) ? (String) fieldMap.get("UNIT") : "DAY");
            unit = ScheduleLocalizationUtil.getLocalizedTypeFromIntervalUnit(unit);
            cmbDateInterval.setText(unit);
        }
    }

    /**
     * Saves the Bit Position selection
     */
    private void saveBitPositionSelection() {
        if (lastSelectedTrackingReportField == null) return;

        // Load the field
        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();

        // Save the selection
        fieldMap.put("BIT_POSITION", cmbBitPosition.getText());
        fld.setBitPosition(cmbBitPosition.getText());
    }

    /**
     * Load the Bit Position selection
     */
    private void loadBitPositionSelection() {
        if (lastSelectedTrackingReportField == null) return;

        // Load the field & set the selection
        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();
        // With no stored position the combo shows "1", and the displayed text is then written back
        // to both the map and the field, so loading also saves the default.
        String pos = ((fieldMap.get("BIT_POSITION") != null) ? (String) fieldMap.get("BIT_POSITION") : "1");
        cmbBitPosition.setText(pos);

        fieldMap.put("BIT_POSITION", cmbBitPosition.getText());
        fld.setBitPosition(cmbBitPosition.getText());

    }

    /**
     * Saves the Bit Value selection
     */
    private void saveBitValueSelection() {
        if (lastSelectedTrackingReportField == null) return;

        // Load the field
        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();

        // Save the selection
        fieldMap.put("VALUE", cmbBitValue.getText());
        fld.setValue(cmbBitValue.getText());
    }

    /**
     * Load the Bit Value selection
     */
    private void loadBitValueSelection() {
        if (lastSelectedTrackingReportField == null) return;

        // Load the field & set the selection
        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();
        // With no stored value the combo shows "0" and that text is written back to the map;
        // unlike the bit position, the field's own value is not set here.
        String pos = ((fieldMap.get("VALUE") != null) ? (String) fieldMap.get("VALUE") : "0");
        cmbBitValue.setText(pos);
        fieldMap.put("VALUE", cmbBitValue.getText());
    }

    /**
     * Load Default Value from map
     */
    private void loadDefaultValue() {
        if (lastSelectedTrackingReportItem == null) return;

        // Load the field
        Field trfField = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = trfField.getTemplateAttribs();

        // Determine the default value
        String value = ((fieldMap.get("DEFAULT_VALUE") != null) ? (String) fieldMap.get("DEFAULT_VALUE") : "");

        // Show the label and text for default value if there is a value
        if (value.length() > 0) {
            if (lblDefVal != null && !lblDefVal.isDisposed()) lblDefVal.setVisible(true);
            if (txtDefVal != null && !txtDefVal.isDisposed()) {
                txtDefVal.setVisible(true);
                txtDefVal.setText(value);
            }
        }
    }

    /*
     * Save the input Default Value to the map
     */
    private void saveDefaultValueSelection(){
        try{
            String defaultValue = txtDefVal.getText();
            // An empty box is stored as null rather than "", so the default value is cleared in
            // both the field and the map.
            defaultValue = (defaultValue.equals("") ? null : defaultValue);

            if (lastSelectedTrackingReportField != null){
                Field fld = lastSelectedTrackingReportField.getField();
                HashMap fieldMap = fld.getTemplateAttribs();
                fld.setDefaultValue(defaultValue);
                fieldMap.put("DEFAULT_VALUE", defaultValue);
            }
        }catch(Throwable t){
            new ExceptionScreen(t);
        }
    }

    /**
     * Walks every mapping of the selected field. An inbound DATE field or the TODAY, YESTERDAY or
     * TOMORROW system sources count as date input.
     */
    private void enableDisableInboundPattern(Option<MappingData> newValue) {
        // All three pattern widgets must be live, otherwise nothing changes, not even
        // mappedToDate.
        if (lblInboundDatePattern == null || lblInboundDatePattern.isDisposed()
                || txtInboundDatePattern == null || txtInboundDatePattern.isDisposed()
                || btnInboundDatePattern == null || btnInboundDatePattern.isDisposed()) {
           return;
        }

        mappedToDate = false;
        Field inboundField;
        String inboundPattern="";
        for (MappingData mapping : newValue) {
            if (mapping instanceof InboundMappingData) {
                TemplateItem source = ((InboundMappingData)mapping).getTarget();
                inboundField = source != null && (source instanceof Field) ? (Field)source : null;
                // For inbound DATE sources the pattern comes from that inbound field; a null
                // pattern becomes "".
                if (inboundField != null && "DATE".equalsIgnoreCase(inboundField.getFieldType())) {
                    mappedToDate = true;
                    inboundPattern = (inboundField.getPattern() != null ? inboundField.getPattern() : "");
                }

            } else if (mapping instanceof SystemMappingData) {
                String sourceName = ((SystemMappingData)mapping).getSourceName();
                // Each system mapping sets the flag outright, so a later system mapping decides
                // the result regardless of earlier mappings.
                mappedToDate = sourceName != null && ("TODAY".equalsIgnoreCase(sourceName) || "YESTERDAY".equalsIgnoreCase(sourceName) || "TOMORROW".equalsIgnoreCase(sourceName));
            } else if (mapping instanceof OutboundMappingData) {
               ((OutboundMappingData)mapping).getSourceItem();
               ((OutboundMappingData)mapping).getSourceName();
            }
        }

        // Enable or disable the inbound date pattern
        if (mappedToDate) {
            lblInboundDatePattern.setEnabled(false);
            txtInboundDatePattern.setEnabled(false);
            btnInboundDatePattern.setEnabled(false);
            // Clearing first writes "" to the map and field, and only then is the text box
            // refilled with the inbound field's pattern; the stored value stays empty.
            clearPreviousInboundPatternSelection();
            txtInboundDatePattern.setText(inboundPattern);
        } else {
            lblInboundDatePattern.setEnabled(true);
            txtInboundDatePattern.setEnabled(true);
            btnInboundDatePattern.setEnabled(true);
            loadInboundPatternSelection();
        }
    }

    /**
     * Resets the inbound pattern in the text box, the template map and the field together so the
     * three stay in step; does nothing without a selected field.
     */
    private void clearPreviousInboundPatternSelection() {
        // Make sure a report was selected to edit
        if (lastSelectedTrackingReportField == null) return;

        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();
        txtInboundDatePattern.setText("");
        fieldMap.put("INBOUND_PATTERN","");
        fld.setInboundPattern("");
    }

    /**
     * Only CHAR output fields get an outbound pattern; for other types the widgets are left as
     * they are.
     */
    private void enableDisableOutboundPattern(Option<MappingData> newValue) {
        String fieldType = (cmbFieldType != null && !cmbFieldType.isDisposed() ? cmbFieldType.getText() : "");
        if ("CHAR".equals(fieldType)) {
            if (lblPattern == null || lblPattern.isDisposed()
                || txtPattern == null || txtPattern.isDisposed()
                || btnPattern == null || btnPattern.isDisposed()) {
               return;
            }

            boolean inboundDate = false;
            Field inboundField;
            for (MappingData mapping : newValue) {
                if (mapping instanceof InboundMappingData) {
                    TemplateItem source = ((InboundMappingData)mapping).getTarget();
                    inboundField = source != null && (source instanceof Field) ? (Field)source : null;
                    // Unlike the inbound check, an XML inbound field also enables the outbound
                    // pattern.
                    if (inboundField != null && ("DATE".equalsIgnoreCase(inboundField.getFieldType()) || inboundField.isXML()) ) {
                        inboundDate = true;
                    }
                } else if (mapping instanceof SystemMappingData) {
                    String sourceName = ((SystemMappingData)mapping).getSourceName();
                    inboundDate = sourceName != null && ("TODAY".equalsIgnoreCase(sourceName) || "YESTERDAY".equalsIgnoreCase(sourceName) || "TOMORROW".equalsIgnoreCase(sourceName));
                } else if (mapping instanceof OutboundMappingData) {
                   ((OutboundMappingData)mapping).getSourceItem();
                   ((OutboundMappingData)mapping).getSourceName();
                }
            }

            // Enable or disable the outbound date pattern
            if (inboundDate) {
                lblPattern.setVisible(true);
                txtPattern.setVisible(true);
                btnPattern.setVisible(true);
                lblPattern.setEnabled(true);
                txtPattern.setEnabled(true);
                btnPattern.setEnabled(true);
                loadOutboundPatternSelection();
            } else {
                lblPattern.setEnabled(false);
                lblPattern.setVisible(false);
                txtPattern.setVisible(false);
                btnPattern.setVisible(false);
                txtPattern.setEnabled(false);
                btnPattern.setEnabled(false);
                clearPreviousOutboundPatternSelection();
            }
        }
    }

    /**
     * Resets the outbound pattern in the text box, the template map and the field together; does
     * nothing without a selected field.
     */
    private void clearPreviousOutboundPatternSelection() {
        // Make sure a report was selected to edit
        if (lastSelectedTrackingReportField == null) return;

        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();
        txtPattern.setText("");
        fieldMap.put("PATTERN","");
        fld.setPattern("");
    }
}
