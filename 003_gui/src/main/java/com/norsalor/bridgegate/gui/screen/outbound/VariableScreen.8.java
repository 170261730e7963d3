package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.Variable;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.AdvancedPropertiesDialog;
import com.norsalor.bridgegate.gui.comp.DatePatternBuilderDialog;
import com.norsalor.bridgegate.gui.comp.TimeZoneBuilderDialog;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.DataSourceComposite;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.scheduler.ScheduleLocalizationUtil;
import java.util.HashMap;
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
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Builds the field-type panel for the selected variable: its labels, inputs,
 * buttons and their layout, and wires each control to its save and load routines.
 */
public class VariableScreen extends OutboundScreenBase {

    // text
    private Text txtPattern;
    private Text txtTimeZone;
    private Text txtInboundDatePattern;
    private Text txtLength;
    private Text txtDefVal;

    // button
    private Button btnPattern;
    private Button btnTimeZone;
    private Button btnTrimData;
    private Button btnURLEncodeData;
    private Button btnAdvancedProperties;
    private Button btnReportTruncation;
    private Button btnUseRoundingForFloats;
    private Button btnInboundDatePattern;
    private Button btnIgnoreGlobalSub;
    private Button btnEscapeXML;

    // combo
    private Combo cmbPadDir;
    private Combo cmbFillChar;
    private Combo cmbOnError;
    private Combo cmbDateInterval;

    private TreeItem lastSelectedVariableItem;

    // label
    private Label lblPattern;
    private Label lblTimeZone;
    private Label lblPadDir;
    private Label lblFillChar;
    private Label lblLength;
    private Label lblOnError;
    private Label lblDateInterval;
    private Label lblDataSource;
    private Label lblDataSourceSeparator;
    private Label lblFormatOptions;
    private Label lblFormatOptionsSeparator;
    private Label lblDefVal;
    private Label lblInboundDatePattern;


    // When set, a date interval selector is added to the panel.
    private boolean precedingActionUsesDate = false;
    private ViewForm fieldTypeViewForm;
    private Composite fieldTypeComposite;

    /**
     * Rebuilds the field-type panel from scratch inside fieldTypeViewForm, replacing whatever
     * panel was shown before. Which optional controls exist depends on precedingActionUsesDate and
     * OutboundController.isXML() at the time of the call, so the method must run again after
     * either of those changes. Controls are created first, then laid out, then filled from the
     * selected variable by the load routines at the end.
     */
    private void createFieldTypeForDateDiffComposite() {
        Composite oldComposite = ((Composite) fieldTypeViewForm.getContent());
        
        // The previous content is disposed before the new composite is created, so the view form
        // never holds two panels and the old widgets and their listeners are released. The null
        // check covers the first call, when the view form has no content yet.
        if (oldComposite != null && !oldComposite.isDisposed()) {
			oldComposite.dispose();
		}

        fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
        FormLayout fl = new FormLayout();
        fieldTypeComposite.setLayout(fl);

        lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));

        lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSourceSeparator.setImage(ImageManager.imgLine);

        lblFormatOptions = new Label(fieldTypeComposite, SWT.NONE);
        lblFormatOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));

        lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblFormatOptionsSeparator.setImage(ImageManager.imgLine);

        // inbound date format
        lblInboundDatePattern = new Label(fieldTypeComposite, SWT.NONE);
        lblInboundDatePattern.setText(LocalizedText.getLocalizedString("LBL_INBOUND_DATE_PATTERN"));
        // The inbound date pattern label, text and button all start disabled. Nothing in this
        // method enables them, so they stay disabled unless other code turns them on.
        lblInboundDatePattern.setEnabled(false);

        txtInboundDatePattern = new Text(fieldTypeComposite, SWT.BORDER);
        txtInboundDatePattern.setEnabled(false);
        txtInboundDatePattern.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                saveInboundPatternSelection();
            }
        });

        btnInboundDatePattern = new Button(fieldTypeComposite, SWT.PUSH);
        btnInboundDatePattern.setText("...");
        btnInboundDatePattern.setEnabled(false);
        btnInboundDatePattern.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event evt) {
                // The pattern, time zone and advanced-property buttons do nothing when no variable
                // is selected. When one is selected, each dialog receives that variable's field
                // map.
                if (lastSelectedVariableItem != null) {
                    Variable variable = (Variable) lastSelectedVariableItem.getData();
                    HashMap fieldMap = variable.getFieldMap();
                    // The inbound pattern dialog is opened with 7 and the outbound pattern and
                    // time zone dialogs with 5. Keep these values exactly as they are passed.
                    new DatePatternBuilderDialog(txtInboundDatePattern, 7, fieldMap);
                }
            }
        });

        // format option
        lblPattern = new Label(fieldTypeComposite, SWT.NONE);
        lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));

        txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
        txtPattern.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                saveOutboundPatternSelection();
            }
        });

        btnPattern = new Button(fieldTypeComposite, SWT.PUSH);
        btnPattern.setText("...");
        btnPattern.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event evt) {
                if (lastSelectedVariableItem != null) {
                    Variable variable = (Variable) lastSelectedVariableItem.getData();
                    HashMap fieldMap = variable.getFieldMap();
                    new DatePatternBuilderDialog(txtPattern, 5, fieldMap);
                }
            }
        });

        // The date interval label and combo are created only when precedingActionUsesDate is set.
        // When it is clear, lblDateInterval and cmbDateInterval are not recreated here and may
        // still point to widgets disposed with the old panel, so every later use of them is
        // guarded by the same flag.
        if (precedingActionUsesDate) {
            lblDateInterval = new Label(fieldTypeComposite, SWT.NONE);
            lblDateInterval.setText(LocalizedText.getLocalizedString("LBL_DATE_INTERVAL"));

            cmbDateInterval = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
            cmbDateInterval.setItems(new String[] {LocalizedText.getLocalizedString("DAY"),
                    LocalizedText.getLocalizedString("SECOND"), LocalizedText.getLocalizedString("MINUTE"),
                    LocalizedText.getLocalizedString("HOUR"), LocalizedText.getLocalizedString("WEEK"),
                    LocalizedText.getLocalizedString("MONTH"), LocalizedText.getLocalizedString("YEAR")});
            // This second setItems replaces the list set just above, so the combo shows the
            // interval units from ScheduleLocalizationUtil.
            cmbDateInterval.setItems(ScheduleLocalizationUtil.getLocalizedIntervalUnits());

            cmbDateInterval.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event evt) {
                    saveDateIntervalSelection();
                }
            });
        }

        lblTimeZone = new Label(fieldTypeComposite, SWT.NONE);
        lblTimeZone.setText(LocalizedText.getLocalizedString("LBL_TIMEZONE"));

        txtTimeZone = new Text(fieldTypeComposite, SWT.BORDER);
        txtTimeZone.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                saveOutboundTimeZoneSelection();
            }
        });

        btnTimeZone = new Button(fieldTypeComposite, SWT.PUSH);
        btnTimeZone.setText("...");
        btnTimeZone.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event evt) {
                if (lastSelectedVariableItem != null) {
                    Variable variable = (Variable) lastSelectedVariableItem.getData();
                    HashMap fieldMap = variable.getFieldMap();
                    new TimeZoneBuilderDialog(txtTimeZone, 5, fieldMap);
                }
            }
        });

        lblPadDir = new Label(fieldTypeComposite, SWT.NONE);
        lblPadDir.setText(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION"));

        cmbPadDir = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
        cmbPadDir.setItems(new String[] {LocalizedText.getLocalizedString("LEFT"),
                LocalizedText.getLocalizedString("RIGHT")});
        // Padding direction defaults to the first item, left, so the combo is never blank before
        // loadPadDirSelection runs.
        cmbPadDir.setText(cmbPadDir.getItem(0));

        cmbPadDir.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event evt) {
                savePadDirSelection();
            }
        });

        lblFillChar = new Label(fieldTypeComposite, SWT.NONE);
        lblFillChar.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR"));

        // Unlike the other combos, the fill character combo is not READ_ONLY, so the user may type
        // a character of their own. For that reason it saves on focus loss as well as on
        // selection, so typed text is kept too.
        cmbFillChar = new Combo(fieldTypeComposite, SWT.BORDER);
        cmbFillChar.setItems(new String[] {
            LocalizedText.getLocalizedString("NONE"),
            LocalizedText.getLocalizedString("SPACE")});

        cmbFillChar.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event evt) {
                saveFillCharSelection();
            }
        });

        cmbFillChar.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                saveFillCharSelection();
            }
        });

        lblLength = new Label(fieldTypeComposite, SWT.NONE);
        lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));

        txtLength = new Text(fieldTypeComposite, SWT.BORDER);
        // A limit of 9 characters allows at most 999999999. That fits in a signed 32-bit int,
        // whose maximum is 2147483647, so a length made only of digits cannot overflow when parsed
        // as an int.
        txtLength.setTextLimit(9);

        txtLength.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                // Keystrokes go through Utils.checkInteger, and the value is saved only when focus
                // is lost, not on every key.
                Utils.checkInteger(evt);
            }
        });

        txtLength.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                saveLengthSelection();
            }
        });

        lblOnError = new Label(fieldTypeComposite, SWT.NONE);
        lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));

        cmbOnError = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
        cmbOnError.setItems(new String[] {
            LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"),
            LocalizedText.getLocalizedString("LEAVE_BLANK")});

        cmbOnError.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event evt) {
                saveOnErrorSelection();
            }
        });

        lblDefVal = new Label(fieldTypeComposite, SWT.NONE);
        lblDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE"));

        txtDefVal = new Text(fieldTypeComposite, SWT.BORDER);
        txtDefVal.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                saveDefaultValueSelection();
            }
        });

        btnTrimData = new Button(fieldTypeComposite, SWT.CHECK | SWT.CENTER);
        btnTrimData.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA"));
        btnTrimData.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event evt) {
                saveTrimDataSelection();
            }
        });

        btnURLEncodeData = new Button(fieldTypeComposite, SWT.CHECK | SWT.CENTER);
        btnURLEncodeData.setText(LocalizedText.getLocalizedString("BTN_URLENCODE_DATA"));
        btnURLEncodeData.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event evt) {
                saveURLEncodeDataSelection();
            }
        });

        btnReportTruncation = new Button(fieldTypeComposite, SWT.CHECK);
        btnReportTruncation.setText(LocalizedText.getLocalizedString("BTN_REPORT_TRUNCATION_ERRORS"));
        btnReportTruncation.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event evt) {
                saveReportFieldTruncation();
            }
        });
        // The truncation and rounding checkboxes start disabled, and nothing in this method
        // enables them.
        btnReportTruncation.setEnabled(false);

        btnUseRoundingForFloats = new Button(fieldTypeComposite, SWT.CHECK);
        btnUseRoundingForFloats.setText(LocalizedText.getLocalizedString("BTN_ALLOW_ROUNDING_FOR_FLOAT"));
        btnUseRoundingForFloats.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event evt) {
                // The rounding checkbox calls the same save routine as the truncation checkbox.
                saveReportFieldTruncation();
            }
        });
        btnUseRoundingForFloats.setEnabled(false);

        btnIgnoreGlobalSub = new Button(fieldTypeComposite, SWT.CHECK);
        btnIgnoreGlobalSub.setText(LocalizedText.getLocalizedString("IGNORE_GLOBAL_SUB"));

        btnIgnoreGlobalSub.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event evt) {
                saveIgnoreGlobalSub();
            }
        });

        btnAdvancedProperties = new Button(fieldTypeComposite, SWT.PUSH);
        // The advanced-properties caption comes from the selected variable's field map when a
        // variable is selected. Otherwise it falls back to the default localized text.
        if (lastSelectedVariableItem != null) {
            Variable variable = (Variable) lastSelectedVariableItem.getData();
            HashMap fieldMap = variable.getFieldMap();
            btnAdvancedProperties.setText(Utils.setAdvancedPropertiesButtonText(fieldMap));
        } else {
			btnAdvancedProperties.setText(LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES"));
		}

        btnAdvancedProperties.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event evt) {
                if (lastSelectedVariableItem != null) {
                    Variable variable = (Variable) lastSelectedVariableItem.getData();

                    // The button itself is passed to the dialog along with the variable.
                    new AdvancedPropertiesDialog(2, variable,
                            btnAdvancedProperties);
                }
            }
        });

        // The escape-XML checkbox exists only for XML output. Its save is wrapped so that any
        // Throwable is shown in an ExceptionScreen instead of escaping the SWT event handler.
        if (OutboundController.isXML()) {
            btnEscapeXML = new Button(fieldTypeComposite, SWT.CHECK);
            btnEscapeXML.setText(LocalizedText.getLocalizedString("BTN_ESCAPE_XML"));
            btnEscapeXML.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event evt) {
                    try {
                        saveEscapeXML();
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });

        }
        // The data source section is built into the same composite, anchored to lblDataSource. The
        // format-options heading is attached below it, so this call must come before that layout
        // is set.
        DataSourceComposite compositeDataSource = createDataSourceComposite(fieldTypeComposite, lblDataSource);

        FormData data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 10);
        lblDataSource.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 7);
        // The separator's left edge is 145 pixels minus 17% of the panel width. For example, on a
        // 400-pixel panel it starts at 145 - 68 = 77.
        data.left = new FormAttachment(-17, 145);
        data.right = new FormAttachment(100, -10);
        lblDataSourceSeparator.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(compositeDataSource, 4);
        data.left = new FormAttachment(0, 10);
        lblFormatOptions.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(compositeDataSource, 11);
        // This separator is offset the same way but with 10%. On a 400-pixel panel it starts at
        // 145 - 40 = 105.
        data.left = new FormAttachment(-10, 145);
        data.right = new FormAttachment(100, -8);
        lblFormatOptionsSeparator.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFormatOptions, 6);
        data.left = new FormAttachment(0, 10);
        lblInboundDatePattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFormatOptions, 6);
        // Inputs start at a fixed 145 pixels, forming a second column beside the labels at 10.
        // Text fields with a "..." button stop 40 pixels from the right edge, and the button fills
        // the remaining space up to 10 pixels from the edge.
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -40);
        txtInboundDatePattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFormatOptions, 6);
        data.left = new FormAttachment(txtInboundDatePattern, 1);
        data.right = new FormAttachment(100, -10);
        data.height = 20;
        btnInboundDatePattern.setLayoutData(data);

        data = new FormData();
        // Each row is attached to the label of the row above, not to its input. Inserting a row
        // means re-pointing the attachment of the row that follows it.
        data.top = new FormAttachment(lblInboundDatePattern, 8);
        data.left = new FormAttachment(0, 10);
        lblPattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblInboundDatePattern, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -40);
        txtPattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblInboundDatePattern, 8);
        data.left = new FormAttachment(txtPattern, 1);
        data.right = new FormAttachment(100, -10);
        data.height = 20;
        btnPattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPattern, 8);
        data.left = new FormAttachment(0, 10);
        lblTimeZone.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPattern, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -40);
        txtTimeZone.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPattern, 8);
        data.left = new FormAttachment(txtTimeZone, 1);
        data.right = new FormAttachment(100, -10);
        data.height = 20;
        btnTimeZone.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblTimeZone, 8);
        data.left = new FormAttachment(0, 10);
        lblPadDir.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblTimeZone, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbPadDir.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPadDir, 8);
        data.left = new FormAttachment(0, 10);
        lblFillChar.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPadDir, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbFillChar.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFillChar, 8);
        data.left = new FormAttachment(0, 10);
        lblLength.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFillChar, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        txtLength.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblLength, 8);
        data.left = new FormAttachment(0, 10);
        lblOnError.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblLength, 8);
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

        if (precedingActionUsesDate) {
            data = new FormData();
            data.top = new FormAttachment(lblDefVal, 8);
            data.left = new FormAttachment(0, 10);
            lblDateInterval.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(lblDefVal, 8);
            data.left = new FormAttachment(0, 145);
            data.right = new FormAttachment(100, -10);
            cmbDateInterval.setLayoutData(data);
        }

        data = new FormData();
        // The checkbox block hangs below the date interval row when that row exists, otherwise
        // below the default value row.
        data.top = new FormAttachment(precedingActionUsesDate ? lblDateInterval: lblDefVal, 12);
        data.left = new FormAttachment(0, 10);
        btnTrimData.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnTrimData, 4);
        data.left = new FormAttachment(0, 10);
        btnURLEncodeData.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnURLEncodeData, 4);
        data.left = new FormAttachment(0, 10);
        btnReportTruncation.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnReportTruncation, 4);
        data.left = new FormAttachment(0, 10);
        btnUseRoundingForFloats.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnUseRoundingForFloats, 2);
        data.left = new FormAttachment(0, 10);
        btnIgnoreGlobalSub.setLayoutData(data);

        // The advanced-properties button sits below the last checkbox in the chain, which is the
        // escape-XML checkbox when it is present.
        Button nextButton = btnUseRoundingForFloats;

        if (OutboundController.isXML()) {
            data = new FormData();
            // Escape-XML is attached to the rounding checkbox, the same anchor used by
            // btnIgnoreGlobalSub, so in XML mode the two share a vertical position.
            data.top = new FormAttachment(btnUseRoundingForFloats, 2);
            data.left = new FormAttachment(0, 10);
            btnEscapeXML.setLayoutData(data);
            // In XML mode, escape-XML is loaded here, before the common load calls below, and only
            // in this mode.
            loadEscapeXML();
            nextButton = btnEscapeXML;
        }

        data = new FormData();
        data.top = new FormAttachment(nextButton, 20);
        data.left = new FormAttachment(0, 30);
        data.right = new FormAttachment(100, -30);
        btnAdvancedProperties.setLayoutData(data);

        // The panel is shown and styled before the load routines run, so loaded values go into
        // widgets that are already on screen.
        fieldTypeViewForm.setContent(fieldTypeComposite);

        // apply the common widget styling to the new panel
        Utils.changeStyles(fieldTypeComposite);

        // The load calls fill the new widgets from the selected variable. Loading the inbound date
        // pattern, default value and truncation settings is not part of this list. The date
        // interval is loaded only when its combo was created.
        loadOutboundPatternSelection();
        loadTimeZoneSelection();
        loadPadDirSelection();
        loadFillCharSelection();
        loadLengthSelection();
        loadOnErrorSelection();
        loadTrimDataSelection();
        loadURLEncodeDataSelection();
        loadIgnoreGlobalSub();
        if (precedingActionUsesDate) {
            loadDateIntervalSelection();
        }
    }



}
