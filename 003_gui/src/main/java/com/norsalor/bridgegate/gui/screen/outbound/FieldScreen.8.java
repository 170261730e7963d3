package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.fieldtypes.FieldType;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.DatePatternBuilderDialog;
import com.norsalor.bridgegate.gui.comp.DelimiterDialog;
import com.norsalor.bridgegate.gui.comp.NumberPatternBuilderDialog;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.DataSourceComposite;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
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
import org.eclipse.swt.widgets.Text;

/**
 * Outbound field editor screen that builds the format-option controls for a field inside
 * fieldTypeViewForm. Each control writes its value back through its save method when the user
 * changes it.
 */
public class FieldScreen extends OutboundFieldScreenBase {
    // ****** Field type *****
    Label lblDefVal, lblPattern, lblPadDir, lblFillChar, lblLength, lblOnError, lblPrecision;

    Label lblFieldId;
    Label lblDataSource;
    Label lblDataSourceSeparator;
    Label lblFormatOptions;
    Label lblFormatOptionsSeparator;
    public Label lblBeginPosition, lblEndPosition;
    Label lblHL7DataType;


    Text txtDefVal, txtPattern, txtLength, txtPrecision;
    public Text txtBeginPosition, txtEndPosition;
    Text txtFieldId;

    Button btnPattern;
    Button btnUseRoundingForFloats;
    Button btnFieldId;

    Combo cmbPadDir, cmbFillChar, cmbOnError, cmbHL7DataType;

    ViewForm fieldTypeViewForm;
    Composite fieldTypeComposite;


    /**
     * Rebuilds the whole field-type panel from scratch. The widgets are created first, then laid
     * out, then filled by the load methods. Doing it in that order keeps a save listener from
     * firing against controls that have not been set up yet.
     */
    private void createFieldTypeFloatComposite() {

        // replace any previously shown field type composite
        Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
        // Disposing the old content first stops repeated calls from stacking composites inside the
        // ViewForm. The isDisposed check avoids disposing a widget twice.
        if (oldComposite != null && !oldComposite.isDisposed()) {
            oldComposite.dispose();
        }
        fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
        fieldTypeComposite.setLayout(new FormLayout());
        getType();

        // The HL7 data type row exists only for HL7. Anything that uses lblHL7DataType or
        // cmbHL7DataType must be behind the same isHL7 check, or it meets a null or a widget left
        // over from an older composite.
        if (OutboundController.isHL7()) {
            lblHL7DataType = new Label(fieldTypeComposite, SWT.NONE);
            lblHL7DataType.setText(LocalizedText.getLocalizedString("LBL_HL7_DATA_TYPE") + ":");

            cmbHL7DataType = new Combo(fieldTypeComposite, SWT.BORDER);
            cmbHL7DataType.setItems(DataProvider.getHL7DataTypeComboValues());
            // Index 0 is only a starting value. loadHL7DataTypeSelection near the end replaces it
            // with the stored value.
            cmbHL7DataType.select(0);
            cmbHL7DataType.addListener(SWT.Selection, new Listener() {
                @Override
                public void handleEvent(Event event) {
                    // The combo is editable, so the value is saved both on selection and on focus
                    // loss. That way a typed value is kept as well as a picked one.
                    saveHL7DataTypeSelection();
                }
            });
            cmbHL7DataType.addFocusListener(new FocusAdapter() {
                @Override
                public void focusLost(FocusEvent event) {
                    saveHL7DataTypeSelection();
                }
            });
        }

        lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSourceSeparator.setImage(ImageManager.imgLine);

        lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));

        DataSourceComposite compositeDataSource = createDataSourceComposite(fieldTypeComposite, lblDataSource);

        lblFormatOptions = new Label(fieldTypeComposite, SWT.NONE);
        lblFormatOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));

        lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblFormatOptionsSeparator.setImage(ImageManager.imgLine);

        lblPattern = new Label(fieldTypeComposite, SWT.NONE);
        lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));

        txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
        txtPattern.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                savePatternSelection();
            }
        });
        btnPattern = new Button(fieldTypeComposite, SWT.PUSH);
        btnPattern.setText("...");
        btnPattern.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                // The combo shows localized text, so it is mapped back to the internal type name
                // before the comparisons below.
                String fieldType = cmbFieldType.getText();
                fieldType = FieldType.getFieldTypeFromLocalizedType(fieldType);
                // The number dialogs get the pattern, precision and rounding controls together so
                // they can fill in all three. For types other than DATE, INTEGER and FLOAT, the
                // button opens nothing.
                Control[] controls = new Control[]{txtPattern, txtPrecision, btnUseRoundingForFloats};

                // FieldType.getFieldTypeFromLocalizedType must not return null here, or equals
                // throws inside the listener.
                if (fieldType.equals("DATE")) {
                    new DatePatternBuilderDialog(txtPattern, 2, field);

                } else if (fieldType.equals("INTEGER")) {
                    new NumberPatternBuilderDialog(controls, 0, field);

                } else if (fieldType.equals("FLOAT")) {
                    new NumberPatternBuilderDialog(controls, 0, field);
                }
            }
        });

        lblPadDir = new Label(fieldTypeComposite, SWT.NONE);
        lblPadDir.setText(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION"));

        // READ_ONLY means only the two listed directions can be picked, so a selection listener is
        // enough without a focus listener.
        cmbPadDir = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
        cmbPadDir.setItems(new String[]{LocalizedText.getLocalizedString("RIGHT"),
                LocalizedText.getLocalizedString("LEFT")});

        cmbPadDir.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                savePadDirSelection();
            }
        });

        lblFillChar = new Label(fieldTypeComposite, SWT.NONE);
        lblFillChar.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR"));

        // Not READ_ONLY, so the user may type a fill character besides the one listed. For that
        // reason it saves on focus loss as well as on selection.
        cmbFillChar = new Combo(fieldTypeComposite, SWT.BORDER);

        cmbFillChar.setItems(new String[]{LocalizedText.getLocalizedString("SPACE")});

        cmbFillChar.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                saveFillCharSelection();
            }
        });
        cmbFillChar.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                saveFillCharSelection();
            }
        });

        lblLength = new Label(fieldTypeComposite, SWT.NONE);
        lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));

        txtLength = new Text(fieldTypeComposite, SWT.BORDER);
        // The limit of 9 digits keeps any typed value below 1,000,000,000, inside int range. For
        // example, 999999999 fits, and a tenth digit cannot be entered.
        txtLength.setTextLimit(9);
        txtLength.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                // Utils.checkInteger filters keystrokes as they arrive, and the text limit caps
                // the length. Pasted text still reaches saveLengthSelection on focus loss.
                Utils.checkInteger(evt);
            }
        });
        txtLength.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                saveLengthSelection();
            }
        });

        lblPrecision = new Label(fieldTypeComposite, SWT.NONE);
        lblPrecision.setText(LocalizedText.getLocalizedString("LBL_PRECISION_IN"));

        txtPrecision = new Text(fieldTypeComposite, SWT.BORDER);
        // Same limit of 9 digits and key filter as the length field.
        txtPrecision.setTextLimit(9);
        txtPrecision.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                Utils.checkInteger(evt);
            }
        });
        txtPrecision.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                savePrecisionSelection();
            }
        });

        lblOnError = new Label(fieldTypeComposite, SWT.NONE);
        lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));

        cmbOnError = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
        cmbOnError.setItems(new String[]{LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"),
                LocalizedText.getLocalizedString("LEAVE_BLANK")});

        cmbOnError.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                saveOnErrorSelection();
            }
        });

        lblDefVal = new Label(fieldTypeComposite, SWT.NONE);
        lblDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE"));

        txtDefVal = new Text(fieldTypeComposite, SWT.BORDER);
        txtDefVal.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                saveDefaultValueSelection();
            }
        });

        // The field ID row is built only for NCPDP detail records and not for the header. The same
        // condition guards its layout and its load further down, and those checks must stay in
        // step with this one.
        if (OutboundController.isNCPDP() && !OutboundController.isHeader()) {
            lblFieldId = new Label(fieldTypeComposite, SWT.NONE);
            lblFieldId.setText(LocalizedText.getLocalizedString("LBL_FIELD_ID"));

            txtFieldId = new Text(fieldTypeComposite, SWT.BORDER);
            txtFieldId.addFocusListener(new FocusAdapter() {
                @Override
                public void focusLost(FocusEvent event) {
                    saveFieldIdSelection();
                }
            });
            btnFieldId = new Button(fieldTypeComposite, SWT.PUSH);
            btnFieldId.setText("...");
            btnFieldId.addListener(SWT.Selection, new Listener() {
                @Override
                public void handleEvent(Event e) {
                    // Errors from the delimiter dialog are caught and shown in ExceptionScreen, so
                    // they do not propagate out of the SWT event loop.
                    try {
                        new DelimiterDialog(txtFieldId, 26, field);
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });
        }

        // begin & end position text-box only for fixed-length-like formats
        if (OutboundController.isFixedLengthLike()) {

            // Begin and end positions are display-only and disabled, because they are derived from
            // other data by calculateBegin and calculateEnd rather than typed in.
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


        //********* Setting the place and size of components *******

        FormData data;
        // HL7 Data Type
        if (OutboundController.isHL7()) {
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

        // Basic Settings

        data = new FormData();
        // The data source block sits under the HL7 row when that row exists. Otherwise it sits at
        // the top of the panel.
        if (OutboundController.isHL7())
            data.top = new FormAttachment(lblHL7DataType, 7);
        else
            data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 10);
        lblDataSource.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblDataSource);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        lblDataSourceSeparator.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(compositeDataSource, 4);
        data.left = new FormAttachment(0, 10);
        lblFormatOptions.setLayoutData(data);

        data = new FormData();
        // The offset of 11, against 4 for the label, lowers the separator line so it lines up near
        // the middle of the label's text.
        data.top = new FormAttachment(compositeDataSource, 11);
        data.left = new FormAttachment(lblFormatOptions, 1);
        data.right = new FormAttachment(100, -8);
        lblFormatOptionsSeparator.setLayoutData(data);

        //  Pattern
        data = new FormData();
        data.top = new FormAttachment(lblFormatOptions, 6);
        data.left = new FormAttachment(0, 10);
        lblPattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFormatOptions, 6);
        data.left = new FormAttachment(0, 145);
        // An inset of -40 from the right edge leaves room for the "..." button, which then fills
        // the space from the text's edge to -10.
        data.right = new FormAttachment(100, -40);
        txtPattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFormatOptions, 6);
        data.left = new FormAttachment(txtPattern, 1);
        data.right = new FormAttachment(100, -10);
        data.height = 20;
        btnPattern.setLayoutData(data);

        // Padding direction
        data = new FormData();
        data.top = new FormAttachment(lblPattern, 8);
        data.left = new FormAttachment(0, 10);
        lblPadDir.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPattern, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbPadDir.setLayoutData(data);

        // Fill char
        data = new FormData();
        data.top = new FormAttachment(lblPadDir, 8);
        data.left = new FormAttachment(0, 10);
        lblFillChar.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPadDir, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbFillChar.setLayoutData(data);

        // Length
        data = new FormData();
        data.top = new FormAttachment(lblFillChar, 8);
        data.left = new FormAttachment(0, 10);
        lblLength.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFillChar, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        txtLength.setLayoutData(data);

        // Precision
        data = new FormData();
        data.top = new FormAttachment(lblLength, 8);
        data.left = new FormAttachment(0, 10);
        lblPrecision.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblLength, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        txtPrecision.setLayoutData(data);

        // On error
        data = new FormData();
        data.top = new FormAttachment(lblPrecision, 8);
        data.left = new FormAttachment(0, 10);
        lblOnError.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPrecision, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbOnError.setLayoutData(data);

        // default value
        data = new FormData();
        data.top = new FormAttachment(lblOnError, 8);
        data.left = new FormAttachment(0, 10);
        lblDefVal.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblOnError, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        txtDefVal.setLayoutData(data);

        // nextTop tracks the last row that was actually created. Each optional block, field ID and
        // then begin/end, attaches under it and moves it forward, so the check boxes always land
        // below the lowest row that is present.
        Label nextTop = lblDefVal;

        // Field Id
        if (OutboundController.isNCPDP() && !OutboundController.isHeader()) {
            data = new FormData();
            data.top = new FormAttachment(nextTop, 8);
            data.left = new FormAttachment(0, 10);
            lblFieldId.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(nextTop, 8);
            data.left = new FormAttachment(0, 145);
            data.right = new FormAttachment(100, -40);
            txtFieldId.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(nextTop, 8);
            data.left = new FormAttachment(txtFieldId, 1);
            data.right = new FormAttachment(100, -10);
            data.height = 20;
            btnFieldId.setLayoutData(data);

            nextTop = lblFieldId;
        }

        if (OutboundController.isFixedLengthLike()) {

            data = new FormData();
            data.top = new FormAttachment(nextTop, 8);
            data.left = new FormAttachment(0, 10);
            lblBeginPosition.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(nextTop, 8);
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

        // Needs nextTop to already point at the final row. Layout for the optional rows must
        // therefore finish before this call.
        createCheckBoxesComposite(nextTop);

        // The values are loaded only after every widget exists and has its layout, because the
        // load methods fill the controls created above.
        loadPatternSelection();
        loadTimeZoneSelection();
        loadPadDirSelection();
        loadFillCharSelection();
        loadLengthSelection();
        loadPrecisionSelection();
        loadOnErrorSelection();
        loadDefaultValueSelection();
        // Guarded by the same NCPDP and non-header condition as creation, since txtFieldId exists
        // only in that case.
        if (OutboundController.isNCPDP() && !OutboundController.isHeader())
            loadFieldIdSelection();

        if (OutboundController.isFixedLengthLike()) {
            // The return values are ignored here. The position texts were already set when they
            // were created.
            calculateBegin();
            calculateEnd();
        }

        if (OutboundController.isHL7()) loadHL7DataTypeSelection();
        calculateFieldNumber();
        // Setting the content last means the ViewForm shows the finished panel only once it is
        // complete.
        fieldTypeViewForm.setContent(fieldTypeComposite);
       // Styles are applied after setContent so they reach every child widget made above.
       Utils.changeStyles(fieldTypeComposite);
    }


}
