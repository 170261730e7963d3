package com.norsalor.bridgegate.gui.screen.outbound;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.db.TrackingReportField;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.AdvancedPropertiesDialog;
import com.norsalor.bridgegate.gui.comp.DatePatternBuilderDialog;
import com.norsalor.bridgegate.gui.comp.TimeZoneBuilderDialog;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.DataSourceComposite;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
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

public class TrackingReportScreen extends OutboundScreenBase {

    private TrackingReportField lastSelectedTrackingReportField;

    private Text txtPattern;
    private Text txtTimeZone;
    private Text txtInboundDatePattern;
    private Text txtLength;
    private Text txtDefVal;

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

    private Combo cmbPadDir;
    private Combo cmbFillChar;
    private Combo cmbOnError;

    private Label lblPattern;
    private Label lblTimeZone;
    private Label lblPadDir;
    private Label lblFillChar;
    private Label lblLength;
    private Label lblOnError;
    private Label lblDataSource;
    private Label lblDataSourceSeparator;
    private Label lblFormatOptions;
    private Label lblFormatOptionsSeparator;
    private Label lblDefVal;
    private Label lblInboundDatePattern;

    private ViewForm fieldTypeViewForm;
    private Composite fieldTypeComposite;

    /**
     * Rebuilds the date field-type form inside fieldTypeViewForm, wires each control to its save
     * method, lays the controls out in one column, then loads the saved values of the selected
     * tracking report field. It can run more than once, because the previous content is disposed
     * of first.
     */
    private void createFieldTypeDateComposite()
    {
        //remove the prev content if any
        Composite oldComposite = (Composite)fieldTypeViewForm.getContent();
        // Getting the old content and disposing of it before building the new one keeps repeated
        // calls from stacking composites in the view form. The isDisposed check avoids disposing a
        // widget twice.
        if (oldComposite != null && !oldComposite.isDisposed())
            oldComposite.dispose();

        //create the fld composite
        fieldTypeComposite = new Composite(fieldTypeViewForm,SWT.NONE);
        fieldTypeComposite.setLayout(new FormLayout());


        lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));
        lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSourceSeparator.setImage(ImageManager.imgLine);
        lblFormatOptions = new Label(fieldTypeComposite, SWT.NONE);
        lblFormatOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));
        lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblFormatOptionsSeparator.setImage(ImageManager.imgLine);

        lblInboundDatePattern = new Label(fieldTypeComposite, SWT.NONE);
        lblInboundDatePattern.setText(LocalizedText.getLocalizedString("LBL_INBOUND_DATE_PATTERN"));
        lblInboundDatePattern.setEnabled(false);
        txtInboundDatePattern = new Text(fieldTypeComposite, SWT.BORDER);
        txtInboundDatePattern.setEnabled(false);
        // The inbound pattern is saved when focus leaves the box, so text typed and never blurred
        // is not stored.
        txtInboundDatePattern.addFocusListener(new FocusAdapter()
        {
            public void focusLost(FocusEvent event)
            {
                saveInboundPatternSelection();
            }
        });
        btnInboundDatePattern = new Button(fieldTypeComposite, SWT.PUSH);
        btnInboundDatePattern.setText("...");
        btnInboundDatePattern.setEnabled(false);
        btnInboundDatePattern.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
                // Every builder button does nothing when no tracking report field is selected,
                // because the dialogs need that field's template attributes.
                if (lastSelectedTrackingReportField != null)
                {
                    Field fld = lastSelectedTrackingReportField.getField();
                    HashMap fieldMap = fld.getTemplateAttribs();

                    // The dialog writes its result into txtInboundDatePattern, the same box the
                    // focus listener saves from.
                    new DatePatternBuilderDialog(txtInboundDatePattern, 6, fieldMap);
                }
            }
        });

        lblPattern = new Label(fieldTypeComposite, SWT.NONE);
        lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));
        txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
        txtPattern.addFocusListener(new FocusAdapter()
        {
            public void focusLost(FocusEvent event)
            {
                saveOutboundPatternSelection();
            }
        });
        btnPattern = new Button(fieldTypeComposite, SWT.PUSH);
        btnPattern.setText("...");
        btnPattern.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
                if (lastSelectedTrackingReportField != null)
                {
                    Field fld = lastSelectedTrackingReportField.getField();
                    HashMap fieldMap = fld.getTemplateAttribs();

                    // This uses the same dialog as the inbound pattern but targets txtPattern and
                    // passes a different mode value.
                    new DatePatternBuilderDialog(txtPattern, 2, fieldMap);
                }
            }
        });

        lblTimeZone = new Label(fieldTypeComposite, SWT.NONE);
        lblTimeZone.setText(LocalizedText.getLocalizedString("LBL_TIMEZONE"));
        txtTimeZone = new Text(fieldTypeComposite, SWT.BORDER);
        txtTimeZone.addFocusListener(new FocusAdapter()
        {
            public void focusLost(FocusEvent event)
            {
                saveOutboundTimeZoneSelection();
            }
        });
        btnTimeZone = new Button(fieldTypeComposite, SWT.PUSH);
        btnTimeZone.setText("...");
        btnTimeZone.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
                if (lastSelectedTrackingReportField != null)
                {
                    Field fld = lastSelectedTrackingReportField.getField();
                    HashMap fieldMap = fld.getTemplateAttribs();

                    new TimeZoneBuilderDialog(txtTimeZone, 2, fieldMap);
                }
            }
        });

        lblPadDir = new Label(fieldTypeComposite, SWT.NONE);
        lblPadDir.setText(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION"));
        cmbPadDir = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
        cmbPadDir.setItems(new String[] {LocalizedText.getLocalizedString("LEFT"), LocalizedText.getLocalizedString("RIGHT")});
        // Padding direction starts on the first item, so the read-only combo is never blank before
        // the saved value loads.
        cmbPadDir.setText(cmbPadDir.getItem(0));
        cmbPadDir.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
                savePadDirSelection();
            }
        });

        lblFillChar = new Label(fieldTypeComposite, SWT.NONE);
        lblFillChar.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR"));
        // Fill char is not read-only, so users can type their own character. For that reason it
        // saves on both selection and focus loss. A typed value raises no Selection event.
        cmbFillChar = new Combo(fieldTypeComposite, SWT.BORDER);
        cmbFillChar.setItems(new String[] {LocalizedText.getLocalizedString("NONE"), LocalizedText.getLocalizedString("SPACE")});
        cmbFillChar.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
                saveFillCharSelection();
            }
        });
        cmbFillChar.addFocusListener(new FocusAdapter()
        {
            public void focusLost(FocusEvent event)
            {
                saveFillCharSelection();
            }
        });

        lblLength = new Label(fieldTypeComposite, SWT.NONE);
        lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));
        txtLength = new Text(fieldTypeComposite, SWT.BORDER);
        // The limit of 9 keeps any typed length within int range. The largest 9-digit value,
        // 999,999,999, is below Integer.MAX_VALUE, which is 2,147,483,647.
        txtLength.setTextLimit(9);
        txtLength.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(final KeyEvent evt)
            {
                // Keys are filtered as they are pressed so the box holds digits only, and the
                // value saved on focus loss can be read as an integer.
                Utils.checkInteger(evt);
            }
        });
        txtLength.addFocusListener(new FocusAdapter()
        {
            public void focusLost(FocusEvent event)
            {
                saveLengthSelection();
            }
        });

        lblOnError = new Label(fieldTypeComposite, SWT.NONE);
        lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));
        cmbOnError = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
        cmbOnError.setItems(new String[] {LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"),LocalizedText.getLocalizedString("LEAVE_BLANK") });
        cmbOnError.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
                saveOnErrorSelection();
            }
        });

        lblDefVal = new Label(fieldTypeComposite, SWT.NONE);
        lblDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE"));
        txtDefVal = new Text(fieldTypeComposite, SWT.BORDER);
        txtDefVal.addFocusListener(new FocusAdapter()
        {
            public void focusLost(FocusEvent e)
            {
                saveDefaultValueSelection();
            }
        });

        btnTrimData = new Button(fieldTypeComposite, SWT.CHECK | SWT.CENTER);
        btnTrimData.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA"));
        btnTrimData.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
                saveTrimDataSelection();
            }
        });

        btnURLEncodeData = new Button(fieldTypeComposite, SWT.CHECK | SWT.CENTER);
        btnURLEncodeData.setText(LocalizedText.getLocalizedString("BTN_URLENCODE_DATA"));
        btnURLEncodeData.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
                saveURLEncodeDataSelection();
            }
        });

        btnReportTruncation = new Button(fieldTypeComposite, SWT.CHECK);
        btnReportTruncation.setText(LocalizedText.getLocalizedString("BTN_REPORT_TRUNCATION_ERRORS"));
        btnReportTruncation.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
                saveReportFieldTruncation();
            }
        });
        // Report truncation starts disabled, and this method never enables it. Any later enabling
        // has to happen after the form is built.
        btnReportTruncation.setEnabled(false);

        btnUseRoundingForFloats = new Button(fieldTypeComposite, SWT.CHECK);
        btnUseRoundingForFloats.setText(LocalizedText.getLocalizedString("BTN_ALLOW_ROUNDING_FOR_FLOAT"));
        btnUseRoundingForFloats.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
                saveReportFieldTruncation();
            }
        });
        // Rounding for floats also starts disabled, like the truncation checkbox above.
        btnUseRoundingForFloats.setEnabled(false);

        btnIgnoreGlobalSub = new Button(fieldTypeComposite, SWT.CHECK);
        btnIgnoreGlobalSub.setText(LocalizedText.getLocalizedString("IGNORE_GLOBAL_SUB"));
        btnIgnoreGlobalSub.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
                saveIgnoreGlobalSub();
            }
        });       

        btnAdvancedProperties = new Button(fieldTypeComposite, SWT.PUSH);
        // The button caption depends on the field's template attributes when a field is selected,
        // and falls back to the plain localized caption otherwise. This is read only once, at
        // build time.
        if (lastSelectedTrackingReportField != null)
        {
            Field fld = lastSelectedTrackingReportField.getField();
            HashMap fieldMap = fld.getTemplateAttribs();            
            btnAdvancedProperties.setText(Utils.setAdvancedPropertiesButtonText(fieldMap));
        }
        else
        {
            btnAdvancedProperties.setText(LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES"));
        }
        btnAdvancedProperties.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
                if (lastSelectedTrackingReportField != null)
                {
                    Field fld = lastSelectedTrackingReportField.getField();
                    // The inbound type is stored on the button before the dialog opens, so the
                    // dialog can read it from the button it is given.
                    btnAdvancedProperties.setData("INBOUND_TYPE", getInboundType(fld));
                    new AdvancedPropertiesDialog(0, fld, btnAdvancedProperties);
                }
            }
        });
        
        // The Escape XML checkbox exists only for XML output. btnEscapeXML stays null otherwise,
        // so any other use of it must check isXML as well.
        if (OutboundController.isXML())
        {
            btnEscapeXML = new Button(fieldTypeComposite, SWT.CHECK);
            btnEscapeXML.setText(LocalizedText.getLocalizedString("BTN_ESCAPE_XML"));
            btnEscapeXML.addListener(SWT.Selection, new Listener()
            {
                public void handleEvent(Event event)
                {
                    // Errors from saving Escape XML are shown on an exception screen instead of
                    // leaving the selection listener.
                    try{saveEscapeXML();}
                    catch(Throwable t){new ExceptionScreen(t);}
                }
            });
        }

        //create data source composite
        DataSourceComposite compositeDataSource = createDataSourceComposite(fieldTypeComposite, lblDataSource);

        // Each row hangs from the row above it through its top attachment. Inserting or removing a
        // control means re-pointing the top attachment of the control below it.
        FormData data = new FormData();
        data.top = new FormAttachment(0,0);
        data.left = new FormAttachment(0,10);
        lblDataSource.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0,7);
        // The separator line starts right of the "Data Source" caption and stretches to 10 pixels
        // from the right edge.
        data.left = new FormAttachment(-17,145);
        data.right = new FormAttachment(100,-10);
        lblDataSourceSeparator.setLayoutData(data);
      
        data = new FormData();
        // Format options are placed below the data source composite, so that composite has to be
        // created before this layout is set.
        data.top = new FormAttachment(compositeDataSource,4);
        data.left = new FormAttachment(0, 10);
        lblFormatOptions.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(compositeDataSource,11);
        data.left = new FormAttachment(-10,145);
        data.right = new FormAttachment(100,-8);
        lblFormatOptionsSeparator.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFormatOptions,6);
        data.left = new FormAttachment(0,10);
        lblInboundDatePattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFormatOptions,6);
        // Every input column starts at x=145. Text boxes that have a "..." button stop 40 pixels
        // short of the right edge so the button fits in between.
        data.left = new FormAttachment(0,145);
        data.right = new FormAttachment(100,-40);
        txtInboundDatePattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFormatOptions,6);
        // The "..." button sits 1 pixel right of its text box and fills the width that is left,
        // down to 10 pixels from the edge. For example, on a 400-pixel-wide form the text box
        // spans 145 to 360, and the button spans 361 to 390.
        data.left = new FormAttachment(txtInboundDatePattern,1);
        data.right = new FormAttachment(100,-10);
        data.height = 20;
        btnInboundDatePattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblInboundDatePattern,8);
        data.left = new FormAttachment(0,10);
        lblPattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblInboundDatePattern,8);
        data.left = new FormAttachment(0,145);
        data.right = new FormAttachment(100,-40);
        txtPattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblInboundDatePattern,8);
        data.left = new FormAttachment(txtPattern,1);
        data.right = new FormAttachment(100,-10);
        data.height = 20;
        btnPattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPattern,8);
        data.left = new FormAttachment(0,10);
        lblTimeZone.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPattern,8);
        data.left = new FormAttachment(0,145);
        data.right = new FormAttachment(100,-40);
        txtTimeZone.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPattern,8);
        data.left = new FormAttachment(txtTimeZone,1);
        data.right = new FormAttachment(100,-10);
        data.height = 20;
        btnTimeZone.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblTimeZone,8);
        data.left = new FormAttachment(0,10);
        lblPadDir.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblTimeZone,8);
        data.left = new FormAttachment(0,145);
        data.right = new FormAttachment(100,-10);
        cmbPadDir.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPadDir,8);
        data.left = new FormAttachment(0,10);
        lblFillChar.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPadDir,8);
        data.left = new FormAttachment(0,145);
        data.right = new FormAttachment(100,-10);
        cmbFillChar.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFillChar,8);
        data.left = new FormAttachment(0,10);
        lblLength.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFillChar,8);
        data.left = new FormAttachment(0,145);
        data.right = new FormAttachment(100,-10);
        txtLength.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblLength,8);
        data.left = new FormAttachment(0,10);
        lblOnError.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblLength,8);
        data.left = new FormAttachment(0,145);
        data.right = new FormAttachment(100,-10);
        cmbOnError.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblOnError,8);
        data.left = new FormAttachment(0,10);
        lblDefVal.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblOnError,8);
        data.left = new FormAttachment(0,145);
        data.right = new FormAttachment(100,-10);
        txtDefVal.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblDefVal,12);
        data.left = new FormAttachment(0,10);
        btnTrimData.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnTrimData,4);
        data.left = new FormAttachment(0,10);
        btnURLEncodeData.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(btnURLEncodeData,4);
        data.left = new FormAttachment(0,10);
        btnReportTruncation.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(btnReportTruncation,4);
        data.left = new FormAttachment(0,10);
        btnUseRoundingForFloats.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(btnUseRoundingForFloats,4);
        data.left = new FormAttachment(0,10);

        btnIgnoreGlobalSub.setLayoutData(data);
        
        // nextButton tracks the last checkbox, so the Advanced Properties button is anchored below
        // Escape XML when it exists and below Ignore Global Sub otherwise.
        Button nextButton = btnIgnoreGlobalSub;
        
        if (OutboundController.isXML())
        {
            data = new FormData();
            data.top = new FormAttachment(btnIgnoreGlobalSub,2);
            data.left = new FormAttachment(0,10);
            btnEscapeXML.setLayoutData(data);
            nextButton = btnEscapeXML;
            // Escape XML is loaded here, inside the XML branch, because the checkbox does not
            // exist for other outputs.
            loadEscapeXML();
        }
        data = new FormData();
        data.top = new FormAttachment(nextButton,8);
        // The Advanced Properties button is inset 30 pixels on both sides, so it is centred across
        // the form.
        data.left = new FormAttachment(0,30);
        data.right = new FormAttachment(100,-30);
        btnAdvancedProperties.setLayoutData(data);

        //set composite
        fieldTypeViewForm.setContent(fieldTypeComposite);

        // Styles are applied after every child has been created, so each control picks them up.
        Utils.changeStyles(fieldTypeComposite);

        //load saved values
        loadOutboundPatternSelection();
        // Saved values are loaded last, after layout and styling, so the controls they fill
        // already exist. The inbound date pattern and the default value have no load call here.
        loadTimeZoneSelection();
        loadPadDirSelection();
        loadFillCharSelection();
        loadLengthSelection();
        loadOnErrorSelection();
        loadTrimDataSelection();
        loadURLEncodeDataSelection();
        loadIgnoreGlobalSub();
    }
}
