package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.Variable;
import com.norsalor.bridgegate.gui.comp.AdvancedPropertiesDialog;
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
import org.eclipse.swt.widgets.TreeItem;

/*
 * Builds the field-type panels for outbound variables: the packed-integer panel
 * with its format options, and the bit-flag panel with bit position and bit value
 * selectors. The members it calls are declared in the other parts of the class:
 *
 *   private DataSourceComposite createDataSourceComposite(Composite parent, Control top)
 *   private void saveOutboundPatternSelection()
 *   private void loadOutboundPatternSelection()
 *   private void loadTimeZoneSelection()
 *   private void saveOnErrorSelection()
 *   private void loadOnErrorSelection()
 *   private void savePrecisionSelection()
 *   private void loadPrecisionSelection()
 *   private void saveSignedSelection()
 *   private void loadSignedSelection()
 *   private void saveTrimDataSelection()
 *   private void loadTrimDataSelection()
 *   private void saveURLEncodeDataSelection()
 *   private void loadURLEncodeDataSelection()
 *   private void saveReportFieldTruncation()
 *   private void saveIgnoreGlobalSub()
 *   private void loadIgnoreGlobalSub()
 *   private void loadEscapeXML()
 *   private void saveBitPositionSelection()
 *   private void loadBitPositionSelection()
 *   private void saveBitValueSelection()
 *   private void loadBitValueSelection()
 *   private void saveDefaultValueSelection()
 */
public class VariableScreen extends OutboundScreenBase
{
    private Text txtPattern;
    private Text txtPrecision;
    private Text txtDefVal;

    private Button btnTrimData;
    private Button btnURLEncodeData;
    private Button btnAdvancedProperties;
    private Button btnReportTruncation;
    private Button btnIsSigned;

    private Button btnUseRoundingForFloats;
    private Button btnIgnoreGlobalSub;

    private Combo cmbOnError;
    private Combo cmbBitPosition;
    private Combo cmbBitValue;

    private TreeItem lastSelectedVariableItem;

    private Label lblPattern;
    private Label lblOnError;
    private Label lblPrecision;
    private Label lblDataSource;
    private Label lblDataSourceSeparator;
    private Label lblFormatOptions;
    private Label lblFormatOptionsSeparator;
    private Label lblDefVal;

    private ViewForm fieldTypeViewForm;
    private Composite fieldTypeComposite;

    /**
     * Builds the packed-integer panel from scratch each time it is called: data source, format
     * options, check boxes and the advanced properties button. Every field that holds a widget is
     * reassigned here, so any reference taken from an earlier panel points at a disposed widget
     * afterwards.
     */
    private void createFieldTypePackedIntComposite()
    {
        // Rebuilding the panel replaces the form's content, so the previous panel is disposed
        // first; otherwise its widgets would stay alive as orphaned children of the view form. The
        // isDisposed check avoids disposing twice when the content was already torn down
        // elsewhere.
        Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
        if (oldComposite != null && !oldComposite.isDisposed())
        {
            oldComposite.dispose();
        }

        fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);

        FormLayout fl = new FormLayout();
        fieldTypeComposite.setLayout(fl);

        // -----------
        // Data Source
        lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));

        lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSourceSeparator.setImage(ImageManager.imgLine);

        // The data source block is created before the format options because the format options
        // label and its separator attach their tops to this composite.
        DataSourceComposite inboundDataSourceComposite = createDataSourceComposite(fieldTypeComposite, lblDataSource);

        // --------------
        // Format Options
        lblFormatOptions = new Label(fieldTypeComposite, SWT.NONE);
        lblFormatOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));

        lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblFormatOptionsSeparator.setImage(ImageManager.imgLine);

        // Pattern
        lblPattern = new Label(fieldTypeComposite, SWT.NONE);
        lblPattern.setText(LocalizedText.getLocalizedString("LBL_DECIMAL_POINT_PRECISION"));

        txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
        txtPattern.addFocusListener(new FocusAdapter()
        {
            public void focusLost(FocusEvent event)
            {
                saveOutboundPatternSelection();
            }
        });

        // Is Signed
        btnIsSigned = new Button(fieldTypeComposite, SWT.CHECK);
        btnIsSigned.setText(LocalizedText.getLocalizedString("LBL_SIGNED"));
        btnIsSigned.addListener(SWT.Selection, new Listener()
        {
            @Override
            public void handleEvent(Event event)
            {
                saveSignedSelection();
            }
        });

        // precision
        lblPrecision = new Label(fieldTypeComposite, SWT.NONE);
        lblPrecision.setText(LocalizedText.getLocalizedString("LBL_PRECISION"));

        txtPrecision = new Text(fieldTypeComposite, SWT.BORDER);
        // Nine digits is the most a decimal string can hold and still fit in a Java int (up to
        // 999,999,999), so the typed precision cannot overflow an int parse on length alone.
        txtPrecision.setTextLimit(9);
        txtPrecision.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent evt)
            {
                // Key presses are filtered as they happen, but pasted text does not go through
                // this listener.
                Utils.checkInteger(evt);

            }
        });
        txtPrecision.addFocusListener(new FocusAdapter()
        {
            public void focusLost(FocusEvent event)
            {
                // Precision, pattern and default value are saved on focus loss, not on every
                // keystroke, so a value typed and never left is not stored until focus moves.
                savePrecisionSelection();
            }
        });

        // On Error
        lblOnError = new Label(fieldTypeComposite, SWT.NONE);
        lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));

        cmbOnError = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
        // The saved selection depends on the order of these two items; reordering them changes
        // what the on-error save and load calls see.
        cmbOnError.setItems(new String[] {LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"), LocalizedText.getLocalizedString("LEAVE_BLANK")});
        cmbOnError.addListener(SWT.Selection, new Listener()
        {
            @Override
            public void handleEvent(Event event)
            {
                saveOnErrorSelection();
            }
        });

        // Default Value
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

        // Trim Data
        btnTrimData = new Button(fieldTypeComposite, SWT.CENTER | SWT.CHECK);
        btnTrimData.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA"));
        btnTrimData.addListener(SWT.Selection, new Listener()
        {
            @Override
            public void handleEvent(Event event)
            {
                saveTrimDataSelection();
            }
        });

        // URL Encode Data
        btnURLEncodeData = new Button(fieldTypeComposite, SWT.CENTER | SWT.CHECK);
        btnURLEncodeData.setText(LocalizedText.getLocalizedString("BTN_URLENCODE_DATA"));
        btnURLEncodeData.addListener(SWT.Selection, new Listener()
        {
            @Override
            public void handleEvent(Event event)
            {
                saveURLEncodeDataSelection();
            }
        });

        // Report Field Truncation
        btnReportTruncation = new Button(fieldTypeComposite, SWT.CHECK);
        btnReportTruncation.setText(LocalizedText.getLocalizedString("BTN_REPORT_TRUNCATION_ERRORS"));
        btnReportTruncation.addListener(SWT.Selection, new Listener()
        {
            @Override
            public void handleEvent(Event event)
            {
                saveReportFieldTruncation();
            }
        });

        // Starts disabled; this method never enables it.
        btnReportTruncation.setEnabled(false);

        // Allow and use Rounding on exceeding precision for floats
        btnUseRoundingForFloats = new Button(fieldTypeComposite, SWT.CHECK);
        btnUseRoundingForFloats.setText(LocalizedText.getLocalizedString("BTN_ALLOW_ROUNDING_FOR_FLOAT"));
        btnUseRoundingForFloats.addListener(SWT.Selection, new Listener()
        {
            @Override
            public void handleEvent(Event event)
            {
                // This check box shares its save call with report truncation, so both boxes go
                // through the same save path.
                saveReportFieldTruncation();
            }
        });

        // Starts disabled as well; nothing in this method enables it.
        btnUseRoundingForFloats.setEnabled(false);

        // Ignore Global Replace
        {
            btnIgnoreGlobalSub = new Button(fieldTypeComposite, SWT.CHECK);
            btnIgnoreGlobalSub.setText(LocalizedText.getLocalizedString("IGNORE_GLOBAL_SUB"));
            btnIgnoreGlobalSub.addListener(SWT.Selection, new Listener()
            {
                @Override
                public void handleEvent(Event event)
                {
                    saveIgnoreGlobalSub();
                }
            });
        }


        btnAdvancedProperties = new Button(fieldTypeComposite, SWT.PUSH);
        // With no variable selected the button shows the plain localized label; with one selected
        // its text comes from the variable's field map.
        if (lastSelectedVariableItem != null)
        {
            Variable variable = (Variable) lastSelectedVariableItem.getData();
            HashMap fieldMap = variable.getFieldMap();
            btnAdvancedProperties.setText(Utils.setAdvancedPropertiesButtonText(fieldMap));

        }
        else
        {
            btnAdvancedProperties.setText(LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES"));

        }

        btnAdvancedProperties.addListener(SWT.Selection, new Listener()
        {
            @Override
            public void handleEvent(Event event)
            {
                // Clicks do nothing while no variable item is selected.
                if (lastSelectedVariableItem != null)
                {
                    Variable var = (Variable) lastSelectedVariableItem.getData();
                    // The dialog receives the button so that it can reach the button once it is
                    // open.
                    new AdvancedPropertiesDialog(2, var, btnAdvancedProperties);

                }
            }
        });

        FormData data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 10);
        lblDataSource.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 7);
        // A negative numerator places the separator's left edge relative to the parent width: at a
        // width of 400 this is -17% of 400 plus 145, which is 77 pixels.
        data.left = new FormAttachment(-17, 145);
        data.right = new FormAttachment(100, -10);
        lblDataSourceSeparator.setLayoutData(data);

        //---------------------------------------------------------------------------------------
        data = new FormData();
        // Everything below the data source hangs off this attachment, so a change to the data
        // source composite's height shifts the whole format section down.
        data.top = new FormAttachment(inboundDataSourceComposite, 4);
        data.left = new FormAttachment(0, 10);
        lblFormatOptions.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(inboundDataSourceComposite, 11);
        // Same scheme as the data source separator, with -10%: at a width of 400 the left edge is
        // 105 pixels.
        data.left = new FormAttachment(-10, 145);
        data.right = new FormAttachment(100, -8);
        lblFormatOptionsSeparator.setLayoutData(data);

        //---------------------------------------------------------------------------------------
        data = new FormData();
        data.top = new FormAttachment(lblFormatOptions, 6);
        data.left = new FormAttachment(0, 10);
        lblPattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFormatOptions, 6);
        data.left = new FormAttachment(0, 145);
        // The pattern field stops 100 pixels from the right edge, which leaves room for the signed
        // check box anchored at 80 to 10 pixels from the right edge on the same row.
        data.right = new FormAttachment(100, -100);
        txtPattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFormatOptions, 6);
        data.left = new FormAttachment(100, -80);
        data.right = new FormAttachment(100, -10);
        btnIsSigned.setLayoutData(data);

        data = new FormData();
        // Each row attaches to the label of the row above, not to its input, so row spacing
        // follows label heights.
        data.top = new FormAttachment(lblPattern, 8);
        data.left = new FormAttachment(0, 10);
        lblPrecision.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPattern, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        txtPrecision.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPrecision, 8);
        data.left = new FormAttachment(0, 10);
        lblOnError.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPrecision, 8);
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
        // The check boxes stack one below another, each attached to the one above; inserting a box
        // means rewiring the next box's top attachment.
        data.top = new FormAttachment(lblDefVal, 12);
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
        data.top = new FormAttachment(btnUseRoundingForFloats, 4);
        data.left = new FormAttachment(0, 10);
        btnIgnoreGlobalSub.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnIgnoreGlobalSub, 8);
        data.left = new FormAttachment(0, 30);
        data.right = new FormAttachment(100, -30);
        btnAdvancedProperties.setLayoutData(data);

        // The new panel is shown only after all layout data is set.
        fieldTypeViewForm.setContent(fieldTypeComposite);

        // Styles are applied after all children are created so that every widget in the new panel
        // is covered.
        Utils.changeStyles(fieldTypeComposite);
        // The load calls run only after the widgets exist and are attached to the view form,
        // because they fill the freshly created controls; calling them before construction would
        // touch widgets from the disposed panel.
        loadOutboundPatternSelection();
        loadTimeZoneSelection();
        loadPrecisionSelection();
        loadSignedSelection();
        loadOnErrorSelection();
        loadTrimDataSelection();
        loadURLEncodeDataSelection();
        loadIgnoreGlobalSub();
        loadEscapeXML();
    }

    /**
     * Builds the bit-flag panel, with position 1 to 8 and value 0 or 1. Unlike the packed-integer
     * panel, this needs a selected variable: if no item is selected, the data read below throws a
     * NullPointerException.
     */
    private void createFieldTypeBitFlagComposite()
    {
        Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
        if (oldComposite != null && !oldComposite.isDisposed())
        {
            oldComposite.dispose();
        }

        // The variable's field map is changed here, before any widget exists, so switching to this
        // panel changes the stored variable even if the user changes nothing.
        Variable var = (Variable) lastSelectedVariableItem.getData();
        HashMap fieldMap = var.getFieldMap();

        // Bit flags carry no length
        if (fieldMap.containsKey("LENGTH"))
        {
            // Removing the length is permanent for this variable; switching back to another field
            // type does not bring the earlier length back here.
            fieldMap.remove("LENGTH");
        }

        fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);

        FormLayout fl = new FormLayout();
        fieldTypeComposite.setLayout(fl);

        // Bit Position
        Label lblBitPosition = new Label(fieldTypeComposite, SWT.NONE);
        lblBitPosition.setText(LocalizedText.getLocalizedString("LBL_BIT_POSITION"));

        cmbBitPosition = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
        // Positions are offered as the strings "1" to "8", eight positions in all; the save and
        // load calls work with these item strings and indices.
        cmbBitPosition.setItems(new String[] {"1", "2", "3", "4", "5", "6", "7", "8"});
        cmbBitPosition.addListener(SWT.Selection, new Listener()
        {
            @Override
            public void handleEvent(Event event)
            {
                saveBitPositionSelection();
            }
        });

        // Bit Value
        Label lblBitValue = new Label(fieldTypeComposite, SWT.NONE);
        lblBitValue.setText(LocalizedText.getLocalizedString("LBL_BIT_VALUE"));

        cmbBitValue = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
        // Only two values are allowed, so the read-only combo cannot hold anything but "0" or "1".
        cmbBitValue.setItems(new String[] {"0", "1"});
        cmbBitValue.addListener(SWT.Selection, new Listener()
        {
            @Override
            public void handleEvent(Event event)
            {
                saveBitValueSelection();

            }
        });

        FormData data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 10);
        lblBitPosition.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbBitPosition.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblBitPosition, 8);
        data.left = new FormAttachment(0, 10);
        lblBitValue.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblBitPosition, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbBitValue.setLayoutData(data);

        fieldTypeViewForm.setContent(fieldTypeComposite);

        Utils.changeStyles(fieldTypeComposite);
        // Loaded after the panel is installed, so the combos show the variable's stored bit
        // position and value, not an empty selection.
        loadBitPositionSelection();
        loadBitValueSelection();
    }

}
