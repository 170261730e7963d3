package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.Variable;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.inbound.InboundMappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.outbound.OutboundMappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.system.SystemMappingData;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.log.Log;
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
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

public class VariableScreen extends OutboundScreenBase {

    public Combo cmbName;

    private Text txtPattern;
    private Text txtInboundDatePattern;
    private Text txtDefVal;

    private Button btnPattern;
    private Button btnInboundDatePattern;

    private Combo cmbFieldType;
    private Combo cmbOnError;

    private TreeItem lastSelectedVariableItem;

    private Label lblPattern;
    private Label lblOnError;
    private Label lblDefVal;
    private Label lblInboundDatePattern;

    private boolean mappedToDate = false;

    private ViewForm variableActionViewForm;
    private ViewForm fieldTypeViewForm;
    private Composite fieldTypeComposite;

    /**
     * Sets up the on-error and default-value controls for the selected variable. This would be for
     * non parameterized Functions such as Today, Yesterday, Tomorrow, etc.
     */
    private void createVariableActionNonParamFunctionComposite() {
        // The previous content of the view form is disposed before anything else, so switching to
        // a non-variable item still leaves the area empty.
        Composite oldComposite = (Composite) variableActionViewForm.getContent();
        if (oldComposite != null && !oldComposite.isDisposed()) {
            oldComposite.dispose();
        }

        // If no selected item exit
        if (lastSelectedVariableItem == null) {
            return;
        }

        // Controls are rebuilt on every selection, and each listener writes back to whichever item
        // is selected when it fires.
        clearVariableAction();
        fieldTypeComposite = new Composite(variableActionViewForm, SWT.NONE);
        fieldTypeComposite.setLayout(new FormLayout());

        lblOnError = new Label(fieldTypeComposite, SWT.NONE);
        lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));
        cmbOnError = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
        cmbOnError.setItems(new  String[]{ LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"), LocalizedText.getLocalizedString("LEAVE_BLANK")});
        cmbOnError.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                saveOnErrorSelection();
            }
        });
        // The first entry, keep original data, is the default until loadOnErrorSelection applies
        // the stored choice.
        cmbOnError.select(0);

        lblDefVal = new Label(fieldTypeComposite, SWT.NONE);
        lblDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE"));
        txtDefVal = new Text(fieldTypeComposite, SWT.BORDER);
        txtDefVal.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                saveDefaultValueSelection();
            }
        });

        // The default value controls start disabled. loadDefaultValue only makes them visible when
        // a value is stored, and it does not enable them.
        lblDefVal.setEnabled(false);
        txtDefVal.setEnabled(false);

        fieldTypeViewForm = new ViewForm(fieldTypeComposite, SWT.NONE);

        FormData data;
        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 10);
        lblOnError.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbOnError.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblOnError, 8);
        data.left = new FormAttachment(0, 10);
        lblDefVal.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblOnError, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        txtDefVal.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblOnError, 8);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        data.bottom = new FormAttachment(100, 0);
        variableActionViewForm.setContent(fieldTypeComposite);

        // Styles are applied after every child exists, so the new controls are included.
        Utils.changeStyles(fieldTypeComposite);

        // Stored values are loaded only after the controls exist, because the load methods skip
        // controls that are null or disposed.
        loadOnErrorSelection();
        loadDefaultValue();
    }

    private void loadDefaultValue() {

        if(lastSelectedVariableItem == null) return;
        Variable var = (Variable) lastSelectedVariableItem.getData();
        HashMap fieldMap = var.getFieldMap();

        // A missing DEFAULT_VALUE is read as an empty string, and an empty value leaves the text
        // box untouched.
        String value = (fieldMap.get("DEFAULT_VALUE") != null) ? (String) fieldMap.get("DEFAULT_VALUE") : "";

        if (value.length() > 0) {
            if (lblDefVal != null && !lblDefVal.isDisposed()) {
                lblDefVal.setVisible(true);
            }
            if (txtDefVal != null && !txtDefVal.isDisposed()) {
                txtDefVal.setVisible(true);
                txtDefVal.setText(value);
            }
        }
    }

    /**
     * Save default value
     */
    private void saveDefaultValueSelection() {
        try {

            String defaultValue = txtDefVal.getText();

            // An empty text is stored as null, on both the field and in the field map, so a
            // cleared box removes the default instead of saving an empty string.
            if(defaultValue.equals("")){
                defaultValue = null;
            }
            // The edit is dropped when no variable is selected. Any failure is shown in an
            // ExceptionScreen instead of reaching the SWT event loop.
            if (lastSelectedVariableItem != null) {


                Variable var = (Variable) lastSelectedVariableItem.getData();

                HashMap fieldMap = var.getFieldMap();
                var.getField().setDefaultValue(defaultValue);
                fieldMap.put("DEFAULT_VALUE", defaultValue);

            }
        } catch (Throwable t) {
            new ExceptionScreen(t);
        }
    }

    /**
     * The method returns early if any of the three inbound pattern controls is missing or
     * disposed, so no partial state is written.
     */
    private void enableDisableInboundPattern(Option<MappingData> newValue) {

        // If we haven't initialized pattern controls or they are disposed exit
        if (lblInboundDatePattern == null || lblInboundDatePattern.isDisposed()
                || txtInboundDatePattern == null || txtInboundDatePattern.isDisposed()
                || btnInboundDatePattern == null || btnInboundDatePattern.isDisposed()) return;

        mappedToDate = false;
        String inboundPattern = "";
        // Each mapping overwrites the flag, so a system mapping later in the list can clear a date
        // found by an earlier inbound mapping, and the last matching mapping decides the result.
        // An empty option leaves the flag false and re-enables the controls.
        for (MappingData mapping : newValue) {
            if (mapping instanceof InboundMappingData) {
                TemplateItem source = ((InboundMappingData) mapping).getTarget();
                Field inboundField = (source != null && source instanceof Field) ? (Field) source : null;
                if (inboundField != null && "DATE".equalsIgnoreCase(inboundField.getFieldType())) {
                    mappedToDate = true;
                    inboundPattern = (inboundField.getPattern() != null) ? inboundField.getPattern() : "";
                }
            } else if (mapping instanceof SystemMappingData) {
                String sourceName = ((SystemMappingData) mapping).getSourceName();
                mappedToDate = sourceName != null && ("TODAY".equalsIgnoreCase(sourceName) || "YESTERDAY".equalsIgnoreCase(sourceName) || "TOMORROW".equalsIgnoreCase(sourceName));
            } else {
                if (mapping instanceof OutboundMappingData) {
                    ((OutboundMappingData) mapping).getSourceItem();
                    ((OutboundMappingData) mapping).getSourceName();
                }
            }
        }

        // A date source fixes the inbound pattern, so the controls are locked and the stored
        // INBOUND_PATTERN is replaced by the source field's pattern, or by an empty string when
        // that field has none.
        if (mappedToDate) {
            lblInboundDatePattern.setEnabled(false);
            txtInboundDatePattern.setEnabled(false);
            btnInboundDatePattern.setEnabled(false);
            // This clears both the text box and the map entry before the new pattern is written,
            // so the map always ends up holding the source's pattern.
            clearPreviousInboundPatternSelection();
            txtInboundDatePattern.setText(inboundPattern);
            try {
                if (lastSelectedVariableItem != null) {
                    Variable var = (Variable) lastSelectedVariableItem.getData();
                    HashMap fieldMap = var.getFieldMap();
                    fieldMap.put("INBOUND_PATTERN", inboundPattern);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            lblInboundDatePattern.setEnabled(true);
            txtInboundDatePattern.setEnabled(true);
            btnInboundDatePattern.setEnabled(true);
            loadInboundPatternSelection();
        }
    }

    /**
     * This clears the text box and stores an empty string rather than removing the INBOUND_PATTERN
     * key.
     */
    private void clearPreviousInboundPatternSelection() {

        if (lastSelectedVariableItem == null) return;

        Variable var = (Variable) lastSelectedVariableItem.getData();
        HashMap fieldMap = var.getFieldMap();

        txtInboundDatePattern.setText("");
        fieldMap.put("INBOUND_PATTERN", "");
    }

    /**
     * Removes an item from the Combo Box.
     */
    private void removeFromCombo(Combo cmb, String value) {
        // A null combo or a null value is ignored. Removing a value the combo does not hold throws
        // IllegalArgumentException, which is only logged.
        if (cmb == null || value == null) {
            return;
        }
        try {
            cmb.remove(value);
        } catch (IllegalArgumentException iae) {
            Log.debug(this.getClass(), "removeFromCombo() ", iae);
        }
    }


    private boolean isUniqueItemName(){
        String newName = cmbName.getText().trim();
        String oldName = OutboundController.selectedRecordTreeItem.getText().trim();
        // Tree labels carry a "Variable:" prefix of 9 characters, so "Variable:Total" compares as
        // "Total".
        if(oldName.startsWith("Variable:")){
            oldName = oldName.substring(9);
        }
        // A blank name or an unchanged name puts the old name back and returns false, so false
        // means either a rejected name or no rename.
        if(newName!=null && newName.length()!=0 && !newName.equals(oldName)){
            // Names are checked across the whole VariableCollection. A clash shows an error box
            // and restores the old name.
            if(OutboundController.doesItemExistByName(newName, "VariableCollection")){
                MessageBox box = new MessageBox((Shell) Session.getAttribute("SHELL"), SWT.ICON_ERROR | SWT.OK);
                box.setMessage(LocalizedText.getLocalizedString("BOX_VARIABLELIST_NAMES_MUST_BE_UNIQUE_BETWEEN_TYPES"));
                box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                box.open();
                cmbName.setText(oldName);
                return false;
            }else{
                cmbName.setText(newName);
                return true;
            }
        }else{
            cmbName.setText(oldName);
        }
        return false;
    }

    private void enableDisableOutboundPattern(Option<MappingData> newValue) {
        // First check the fieldType combo to make sure we have a string

        String fieldType = (cmbFieldType != null && !cmbFieldType.isDisposed()) ? cmbFieldType.getText() : "";

        // The outbound pattern is only adjusted for CHAR variables. For any other type, or when
        // the combo is missing or disposed, the controls and the stored PATTERN are left as they
        // are.
        if ("CHAR".equals(fieldType)) {
            // If we haven't initialized pattern controls or they are disposed exit
            if (lblPattern != null && !lblPattern.isDisposed()
                    && txtPattern != null && !txtPattern.isDisposed()
                    && btnPattern != null && !btnPattern.isDisposed()) {
                // Enable the pattern controls when a mapping supplies a date or XML value

                boolean inboundDate = false;
                // The pattern controls are shown when a mapping supplies a DATE field, an XML
                // field, or a Today, Yesterday or Tomorrow system value. As in the inbound check,
                // the last mapping that matches decides the result.
                for (MappingData mapping : newValue) {
                    if (mapping instanceof InboundMappingData) {
                        TemplateItem source = ((InboundMappingData) mapping).getTarget();
                        Field inboundField = (source != null && source instanceof Field) ? (Field) source : null;
                        if (inboundField != null && ("DATE".equalsIgnoreCase(inboundField.getFieldType()) || inboundField.isXML())) {
                            inboundDate = true;
                        }
                    } else if (mapping instanceof SystemMappingData) {
                        String sourceName = ((SystemMappingData) mapping).getSourceName();
                        inboundDate = sourceName != null && ("TODAY".equalsIgnoreCase(sourceName) || "YESTERDAY".equalsIgnoreCase(sourceName) || "TOMORROW".equalsIgnoreCase(sourceName));
                    } else {
                        if (mapping instanceof OutboundMappingData) {
                            ((OutboundMappingData) mapping).getSourceItem();
                            ((OutboundMappingData) mapping).getSourceName();
                        }
                    }
                }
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
                    // Hiding the pattern also empties PATTERN in the field map, so a pattern from
                    // an earlier date mapping is not kept once no mapping supplies a date.
                    clearPreviousOutboundPatternSelection();
                }

            }
        }
    }

    /**
     * This keeps the PATTERN key and stores an empty string, matching the value the cleared text
     * box shows.
     */
    private void clearPreviousOutboundPatternSelection() {

        if (lastSelectedVariableItem == null) return;

        Variable var = (Variable) lastSelectedVariableItem.getData();
        HashMap fieldMap = var.getFieldMap();

        txtPattern.setText("");
        fieldMap.put("PATTERN", "");

    }
}
