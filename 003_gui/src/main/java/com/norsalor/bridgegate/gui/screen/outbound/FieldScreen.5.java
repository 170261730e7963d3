package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroupLoop;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.DelimiterDialog;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.DataSourceComposite;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingDataGenerator;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.inbound.InboundMappingData;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.importUtils.dr.hl7.HL7DocRepAccessor;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;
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
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class FieldScreen extends OutboundFieldScreenBase {
    public Label lblBeginPosition;
    public Label lblEndPosition;
    public Text txtBeginPosition;
    public Text txtEndPosition;
    Shell shell;
    Label lblConvertCase;
    Label lblPadDir;
    Label lblFillChar;
    Label lblLength;
    Label lblFieldId;
    Label lblDataSource;
    Label lblDataSourceSeparator;
    Label lblFormatOptions;
    Label lblFormatOptionsSeparator;
    Label lblHL7DataType;
    Text txtLength;
    Text txtFieldId;
    Button btnFieldId;
    Combo cmbConvertCase;
    Combo cmbPadDir;
    Combo cmbFillChar;
    Combo cmbHL7DataType;
    ViewForm fieldTypeViewForm;
    Composite fieldTypeComposite;
    Button btnByPassValidation;
    private HL7DocRepAccessor hl7DRAccessor = null;

    /**
     * Rebuilds the whole alpha field editor. Widgets are created first, then laid out, then filled
     * from the field, and only at the end handed to the view form, so the load methods below see
     * fully created controls.
     */
    private void createFieldTypeAlphaComposite() {
        // clean up any old composite
        Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
        if (oldComposite != null && !oldComposite.isDisposed()) {
            oldComposite.dispose();
        }
        fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
        fieldTypeComposite.setLayout(new FormLayout());
        getType();
        if (OutboundController.isHL7()) {
            // create the HL7 data type label and combo box
            lblHL7DataType = new Label(fieldTypeComposite, SWT.NONE);
            lblHL7DataType.setText(LocalizedText.getLocalizedString("LBL_HL7_DATA_TYPE") + ":");
            cmbHL7DataType = new Combo(fieldTypeComposite, SWT.BORDER);
            cmbHL7DataType.setItems(DataProvider.getHL7DataTypeComboValues());
            cmbHL7DataType.select(0);
            cmbHL7DataType.addListener(SWT.Selection, new Listener() {
                @Override
                public void handleEvent(Event event) {
                    Field field = (Field) FieldScreen.this.selectedTreeItem.getData();
                    // Starting from an empty string means a tree item with no Field compares
                    // against "" rather than failing on null.
                    String hl7DataType = "";
                    if (field != null) {
                        hl7DataType = field.getHl7DataType();
                    }
                    // The comparison ignores case, so a selection that differs from the stored
                    // type only in case is saved directly without the warning dialog.
                    if (!FieldScreen.this.cmbHL7DataType.getText().equalsIgnoreCase(hl7DataType)) {
                        // The dialog's style bits and the 32 checked below are raw SWT constants;
                        // the result must be compared against whichever button style is requested
                        // here.
                        MessageBox box = new MessageBox(FieldScreen.this.shell, 296);
                        box.setText(LocalizedText.getLocalizedString("BOX_HL7_DATA_TYPE_CHANGE_HEADER"));
                        box.setMessage(LocalizedText.getLocalizedString("BOX_HL7_DATA_TYPE_CHANGE_WARNING_OUTBOUND"));
                        int ok = box.open();
                        // The new type is saved only when the dialog returns 32 and the parent
                        // item is not a FieldGroupLoop; a refusal, or any field inside a loop,
                        // puts the combo back to the field's stored type instead.
                        if (ok == 32 && !(FieldScreen.this.selectedTreeItem.getParentItem().getData() instanceof FieldGroupLoop)) {
                            FieldScreen.this.saveHL7DataTypeSelectionFocusLost(FieldScreen.this.cmbHL7DataType, field, FieldScreen.this.selectedTreeItem, FieldScreen.this.hl7DRAccessor);
                        } else if (hl7DataType != null) {
                            FieldScreen.this.cmbHL7DataType.setText(hl7DataType);
                        }
                    } else {
                        FieldScreen.this.saveHL7DataTypeSelection();
                    }
                }
            });

            // Key presses on the combo are routed through the mouse wheel helper; any failure is
            // shown on the exception screen rather than thrown into the SWT event loop.
            cmbHL7DataType.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent event) {
                    try {
                        Utils.ignoreMouseWheel(event);
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });
        }

        lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSourceSeparator.setImage(ImageManager.imgLine);
        lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));

        lblFormatOptions = new Label(fieldTypeComposite, SWT.NONE);
        lblFormatOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));
        lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblFormatOptionsSeparator.setImage(ImageManager.imgLine);

        // create the convert case label and combo box
        lblConvertCase = new Label(fieldTypeComposite, SWT.NONE);
        lblConvertCase.setText(LocalizedText.getLocalizedString("LBL_CONVERT_CASE"));
        cmbConvertCase = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
        cmbConvertCase.setItems(new String[]{
                LocalizedText.getLocalizedString("DO_NOT_CONVERT"),
                LocalizedText.getLocalizedString("UPPER_CASE"),
                LocalizedText.getLocalizedString("LOWER_CASE"),
                LocalizedText.getLocalizedString("PROPER_CASE")
        });
        cmbConvertCase.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                FieldScreen.this.saveConvertCaseSelection();
            }
        });

        // create the padding direction label and combo box
        lblPadDir = new Label(fieldTypeComposite, SWT.NONE);
        lblPadDir.setText(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION"));
        cmbPadDir = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
        cmbPadDir.setItems(new String[]{
                LocalizedText.getLocalizedString("RIGHT"),
                LocalizedText.getLocalizedString("LEFT")
        });
        cmbPadDir.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                FieldScreen.this.savePadDirSelection();
            }
        });

        // create the fill character label and combo box
        lblFillChar = new Label(fieldTypeComposite, SWT.NONE);
        lblFillChar.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR"));
        cmbFillChar = new Combo(fieldTypeComposite, SWT.BORDER);
        cmbFillChar.setItems(new String[]{LocalizedText.getLocalizedString("SPACE")});
        // The fill character combo is editable, so typed values are saved on focus loss as well as
        // on list selection.
        cmbFillChar.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                FieldScreen.this.saveFillCharSelection();
            }
        });
        cmbFillChar.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                FieldScreen.this.saveFillCharSelection();
            }
        });

        // create the field length label and text box
        lblLength = new Label(fieldTypeComposite, SWT.NONE);
        lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));
        txtLength = new Text(fieldTypeComposite, SWT.BORDER);
        // Nine digits keeps any typed length below Integer.MAX_VALUE (2147483647), so parsing the
        // value cannot overflow.
        txtLength.setTextLimit(9);
        txtLength.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                Utils.checkInteger(evt);
            }
        });
        txtLength.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                FieldScreen.this.saveLengthSelection();
            }
        });

        // create the NCPDP field ID label and text box
        if (OutboundController.isNCPDP() && !OutboundController.isHeader()) {
            lblFieldId = new Label(fieldTypeComposite, SWT.NONE);
            lblFieldId.setText(LocalizedText.getLocalizedString("LBL_FIELD_ID"));
            txtFieldId = new Text(fieldTypeComposite, SWT.BORDER);
            txtFieldId.addFocusListener(new FocusAdapter() {
                @Override
                public void focusLost(FocusEvent event) {
                    FieldScreen.this.saveFieldIdSelection();
                }
            });
            btnFieldId = new Button(fieldTypeComposite, SWT.PUSH);
            btnFieldId.setText("...");
            btnFieldId.addListener(SWT.Selection, new Listener() {
                @Override
                public void handleEvent(Event e) {
                    try {
                        new DelimiterDialog(FieldScreen.this.txtFieldId, 26, FieldScreen.this.field);
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });
        }

        // create the beginning and ending position labels and text boxes
        if (OutboundController.isFixedLengthLike()) {
            lblBeginPosition = new Label(fieldTypeComposite, SWT.NONE);
            lblBeginPosition.setText(LocalizedText.getLocalizedString("LBL_BEG_POSITION"));
            lblBeginPosition.setEnabled(false);
            txtBeginPosition = new Text(fieldTypeComposite, SWT.BORDER);
            txtBeginPosition.setText(calculateBegin());
            txtBeginPosition.setEnabled(false);
            lblEndPosition = new Label(fieldTypeComposite, SWT.NONE);
            lblEndPosition.setText(LocalizedText.getLocalizedString("LBL_END_POSITION"));
            lblEndPosition.setEnabled(false);
            txtEndPosition = new Text(fieldTypeComposite, SWT.BORDER);
            txtEndPosition.setText(calculateEnd());
            txtEndPosition.setEnabled(false);
        }

        // create the data source composite
        DataSourceComposite compositeDataSource = createDataSourceComposite(fieldTypeComposite, lblDataSource);

        // setting form data for all of the objects
        FormData data;
        // lblHL7DataType and cmbHL7DataType exist only when isHL7() held at creation, so every use
        // of them is guarded by the same check.
        if (OutboundController.isHL7()) {
            // position the HL7 data type
            data = new FormData();
            data.top = new FormAttachment(0, 0);
            data.left = new FormAttachment(0, 10);
            lblHL7DataType.setLayoutData(data);
            data = new FormData();
            data.top = new FormAttachment(0, 0);
            data.left = new FormAttachment(0, 145);
            data.right = new FormAttachment(100, -10);
            cmbHL7DataType.setLayoutData(data);
        }

        // position the data source
        data = new FormData();
        // Without the HL7 row the data source label moves up to the top edge of the composite.
        if (OutboundController.isHL7()) {
            data.top = new FormAttachment(lblHL7DataType, 7);
        } else {
            data.top = new FormAttachment(0, 0);
        }
        data.left = new FormAttachment(0, 10);
        lblDataSource.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblDataSource);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        lblDataSourceSeparator.setLayoutData(data);

        // position the format options
        data = new FormData();
        data.top = new FormAttachment(compositeDataSource, 1);
        data.left = new FormAttachment(0, 10);
        lblFormatOptions.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(compositeDataSource, 7);
        data.left = new FormAttachment(lblFormatOptions, 1);
        data.right = new FormAttachment(100, -8);
        lblFormatOptionsSeparator.setLayoutData(data);

        // position the convert case
        data = new FormData();
        data.top = new FormAttachment(lblFormatOptions, 7);
        data.left = new FormAttachment(0, 10);
        lblConvertCase.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblFormatOptions, 7);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbConvertCase.setLayoutData(data);

        // position the padding direction
        data = new FormData();
        data.top = new FormAttachment(lblConvertCase, 8);
        data.left = new FormAttachment(0, 10);
        lblPadDir.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblConvertCase, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbPadDir.setLayoutData(data);

        // position the fill character
        data = new FormData();
        data.top = new FormAttachment(lblPadDir, 8);
        data.left = new FormAttachment(0, 10);
        lblFillChar.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblPadDir, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbFillChar.setLayoutData(data);

        // position the length
        data = new FormData();
        data.top = new FormAttachment(lblFillChar, 8);
        data.left = new FormAttachment(0, 10);
        lblLength.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblFillChar, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        txtLength.setLayoutData(data);

        // nextTop tracks the lowest label laid out so far, so the check boxes composite always
        // starts under the last row that was actually created.
        Label nextTop = lblLength;

        // position the NCPDP field ID
        if (OutboundController.isNCPDP() && !OutboundController.isHeader()) {
            data = new FormData();
            data.top = new FormAttachment(nextTop, 12);
            data.left = new FormAttachment(0, 10);
            lblFieldId.setLayoutData(data);
            data = new FormData();
            data.top = new FormAttachment(nextTop, 12);
            data.left = new FormAttachment(0, 145);
            data.right = new FormAttachment(100, -40);
            txtFieldId.setLayoutData(data);
            data = new FormData();
            data.top = new FormAttachment(nextTop, 12);
            data.left = new FormAttachment(txtFieldId, 1);
            data.right = new FormAttachment(100, -10);
            data.height = 20;
            btnFieldId.setLayoutData(data);
            nextTop = lblFieldId;
        } else if (OutboundController.isFixedLengthLike()) {
            // position the begin and end positions
            data = new FormData();
            data.top = new FormAttachment(nextTop, 12);
            data.left = new FormAttachment(0, 10);
            lblBeginPosition.setLayoutData(data);
            data = new FormData();
            data.top = new FormAttachment(nextTop, 12);
            data.left = new FormAttachment(0, 145);
            data.right = new FormAttachment(100, -10);
            txtBeginPosition.setLayoutData(data);
            data = new FormData();
            data.top = new FormAttachment(lblBeginPosition, 8);
            data.left = new FormAttachment(0, 10);
            lblEndPosition.setLayoutData(data);
            data = new FormData();
            data.top = new FormAttachment(lblBeginPosition, 8);
            data.left = new FormAttachment(0, 145);
            data.right = new FormAttachment(100, -10);
            txtEndPosition.setLayoutData(data);
            nextTop = lblEndPosition;
        }

        // create check boxes composite
        createCheckBoxesComposite(nextTop);

        // clear the default value and assign the alpha composite to the viewform
        this.field.setDefaultValue(null);

        loadConvertCaseSelection();
        loadPadDirSelection();
        loadFillCharSelection();
        loadLengthSelection();
        if (OutboundController.isNCPDP() && !OutboundController.isHeader()) {
            loadFieldIdSelection();
        }
        // These results are not used; the text boxes were already filled from the same calls when
        // they were created.
        if (OutboundController.isFixedLengthLike()) {
            calculateBegin();
            calculateEnd();
        }
        if (OutboundController.isHL7()) {
            loadHL7DataTypeSelection();
        }
        calculateFieldNumber();

        // The composite is attached only after loading, so the view form never shows a half-filled
        // editor.
        this.fieldTypeViewForm.setContent(this.fieldTypeComposite);
        Utils.changeStyles(fieldTypeComposite);
    }

    /**
     * Builds the data source widget under the given control and keeps the field's mapping in step
     * with it. A mapping flagged as auto-corrected is written back at once so the model matches
     * what the widget shows.
     */
    private DataSourceComposite createDataSourceComposite(Composite parent, Control top) {
        // retrieve and save the mapping
        Option<MappingData> mapping = MappingDataGenerator.getMappingData(field);
        if (field != null && field.isAutoCorrectedMapping()) {
            saveMapping(mapping);
        }

        // create the composite
        DataSourceComposite compositeDataSource = new DataSourceComposite(parent, mapping);
        enableDisableInboundPattern(mapping);

        // updater will get called by the widget whenever the mapping changes
        compositeDataSource.addUpdateListener(new UpdateListener<Option<MappingData>>() {
            @Override
            public void valueChanged(Option<MappingData> oldValue, Option<MappingData> newValue) {
                // since the user has changed it, automatically corrected mapping no longer applies
                field.setAutoCorrectedMapping(false);

                // save the mapping to the model
                saveMapping(newValue);
                enableDisableInboundPattern(newValue);

            }
        });

        // position the data source composite
        FormData data = new FormData();
        data.top = new FormAttachment(top, 6);
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(100);
        compositeDataSource.setLayoutData(data);
        Utils.changeStyles(compositeDataSource);

        return compositeDataSource;
    }

    /**
     * Replaces the field's mapping with the given option. The field is cleared first and its tree
     * icon set to the question mark, so an empty option leaves the field unmapped and marked that
     * way.
     */
    private void saveMapping(Option<MappingData> newValue) {
        Log.debug(getClass(), "Received mapping: " + newValue.toString());

        // remove the existing mapping from the field
        field.removeMapping();
        selectedTreeItem.setImage(ImageManager.imgQuestion24x16);

        // Option is iterated, so this body runs at most once, and only when a mapping is present.
        for (MappingData mapping : newValue) {
            // update this field first
            mapping.map(field);
            selectedTreeItem.setImage(ImageManager.imgField24x16);

            // apply the inbound pattern properties when the mapping targets an inbound field
            for (InboundMappingData inbound : GeneralUtil.safeCast(mapping, InboundMappingData.class)) {
                for (Field inField : GeneralUtil.safeCast(inbound.getTarget(), Field.class)) {
                    super.setInboundPatternProperties(inField);
                }
            }
        }
    }

    /**
     * Trailer wins over header if both report true, and body is the fallback.
     */
    private String getType() {
        String type = "BODY";
        if (OutboundController.isHeader()) {
            type = "HEADER";
        }
        if (OutboundController.isTrailer()) {
            type = "TRAILER";
        }
        return type;
    }

    /**
     * Shows the bypass check box and copies its current state into the field; this does nothing
     * when the box was never created.
     */
    private void displayByPassValidation() {
        if (btnByPassValidation != null) {
            btnByPassValidation.setVisible(true);
            field.setByPassFieldValidation(btnByPassValidation.getSelection());
            if (field.isByPassFieldValidation()) {
                showByPassFieldValidation(true);
            } else {
                showByPassFieldValidation(false);
            }
        }
    }

    /**
     * Hiding the check box also clears the flag on the field, so a hidden box never leaves
     * validation bypassed.
     */
    private void hideByPassValidation() {
        if (btnByPassValidation != null) {
            btnByPassValidation.setVisible(false);
            field.setByPassFieldValidation(false);
            showByPassFieldValidation(false);
        }
    }
}
