package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.fieldtypes.FieldType;
import com.norsalor.bridgegate.gui.comp.DatePatternBuilderDialog;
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
 * Outbound field screen whose type-specific panel is rebuilt in place inside fieldTypeViewForm;
 * the widgets below are recreated on every rebuild, so references held elsewhere become stale
 * after each call.
 */
public class FieldDatabaseScreen extends OutboundFieldScreenBase
{
    // ----------------- UI Elements -----------------
    Label               lblDefVal;
    Label               lblPattern;
    Label               lblPadDir;
    Label               lblFillChar;
    Label               lblLength;
    Label               lblOnError;
    Label               lblPrecision;
    Label               lblPrecisionOut;
    Label               lblDataSource, lblDataSourceSeparator;
    Label               lblFormateOptions, lblFormatOptionsSeparator;
    public Label        lblFieldNumber;

    Text                txtDefVal;
    Text                txtPattern;
    Text                txtLength;
    Text                txtPrecision;
    Text                txtPrecisionOut;
    public Text         txtFieldNumber;

    Button              btnPattern;
    Button              btnUseRoundingForFloats;

    Combo               cmbPadDir;
    Combo               cmbFillChar;
    Combo               cmbOnError;

    ViewForm            fieldTypeViewForm;
    Composite           fieldTypeComposite;

    private void createFieldTypeIntegerComposite()
    {
        // Any earlier panel is disposed before a new one is built, so repeated rebuilds do not
        // stack panels inside the view form; a panel that is already disposed is skipped because
        // disposing it again would fail.
        Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
        if (oldComposite != null && !oldComposite.isDisposed())
        {
            oldComposite.dispose();
        }

        fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
        fieldTypeComposite.setLayout(new FormLayout());

        // The return value is ignored, so only side effects of getType matter here; it runs before
        // any widget that depends on the current type exists.
        getType();

        lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));
        lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSourceSeparator.setImage(ImageManager.imgLine);

        lblFormateOptions = new Label(fieldTypeComposite, SWT.NONE);
        lblFormateOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));
        lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblFormatOptionsSeparator.setImage(ImageManager.imgLine);

        lblPattern = new Label(fieldTypeComposite, SWT.NONE);
        lblPattern.setText(
                LocalizedText.getLocalizedString("LBL_PATTERN"));
        txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
        txtPattern.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusLost(FocusEvent event)
            {
                savePatternSelection();
            }
        });
        btnPattern = new Button(fieldTypeComposite, SWT.PUSH);
        btnPattern.setText("...");
        btnPattern.addListener (SWT.Selection, new Listener ()
        {
            @Override
            public void handleEvent (Event event)
            {
                // The combo holds the localized type name, which is mapped back to the internal
                // name before comparing; comparing the raw text would fail in any non-default
                // locale.
                String fieldType = cmbFieldType.getText();
                fieldType = FieldType.getFieldTypeFromLocalizedType(fieldType);
                // The number dialog is given the pattern, input precision and rounding controls
                // together so it can fill all three; the date dialog receives only the pattern
                // field.
                Control[] controls = new Control[3];
                controls[0] = txtPattern;
                controls[1] = txtPrecision;
                controls[2] = btnUseRoundingForFloats;
                // Types other than DATE, INTEGER and FLOAT open no dialog, so the button does
                // nothing for them.
                if(fieldType.equals("DATE"))
                {
                    new DatePatternBuilderDialog(txtPattern, 2, field);
                }
                else if(fieldType.equals("INTEGER"))
                {
                    new NumberPatternBuilderDialog(controls, SWT.NONE, field);
                }
                else if(fieldType.equals("FLOAT"))
                {
                    new NumberPatternBuilderDialog(controls, SWT.NONE, field);
                }
            }
        });

        lblPadDir = new Label(fieldTypeComposite, SWT.NONE);
        lblPadDir.setText(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION"));
        cmbPadDir = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
        // Item order is RIGHT then LEFT; index-based load or save of the padding direction depends
        // on this order.
        cmbPadDir.setItems(new String[] { LocalizedText.getLocalizedString("RIGHT") ,LocalizedText.getLocalizedString("LEFT")});
        cmbPadDir.addListener(SWT.Selection, new Listener()
        {
            @Override
            public void handleEvent(Event event)
            {
                savePadDirSelection();
            }
        });

        lblFillChar = new Label(fieldTypeComposite, SWT.NONE);
        lblFillChar.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR"));
        // Not read-only, unlike the other combos, so the user may type any fill character as well
        // as choosing SPACE; typed text is only stored on focus loss, since a selection event does
        // not fire for typing.
        cmbFillChar = new Combo(fieldTypeComposite, SWT.BORDER);
        cmbFillChar.setItems(new String[] { LocalizedText.getLocalizedString("SPACE")});
        cmbFillChar.addListener(SWT.Selection, new Listener()
        {
            @Override
            public void handleEvent(Event event)
            {
                saveFillCharSelection();
            }
        });
        cmbFillChar.addFocusListener(new FocusAdapter()
        {

            @Override
            public void focusLost(FocusEvent event)
            {
                saveFillCharSelection();
            }
        });

        lblLength = new Label(fieldTypeComposite, SWT.NONE);
        lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));
        txtLength = new Text(fieldTypeComposite, SWT.BORDER);
        // Nine digits at most keeps any value the key filter lets through below Integer.MAX_VALUE,
        // so parsing it as an int cannot overflow.
        txtLength.setTextLimit(9);
        /*listener on text field*/
        txtLength.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent evt)
            {
                Utils.checkInteger(evt);
            }
        });

        txtLength.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusLost(FocusEvent event)
            {
                saveLengthSelection();
            }
        });

        lblPrecision = new Label(fieldTypeComposite, SWT.NONE);
        lblPrecision.setText(LocalizedText.getLocalizedString("LBL_PRECISION_IN"));
        txtPrecision = new Text(fieldTypeComposite, SWT.BORDER);
        txtPrecision.setTextLimit(9);
        /*listener on text field*/
        txtPrecision.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent evt)
            {
                Utils.checkInteger(evt);
            }
        });
        txtPrecision.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusLost(FocusEvent event)
            {
                savePrecisionSelection();
            }
        });
        
        lblPrecisionOut = new Label(fieldTypeComposite, SWT.NONE);
        lblPrecisionOut.setText(LocalizedText.getLocalizedString("LBL_PRECISION_OUT"));
        txtPrecisionOut = new Text(fieldTypeComposite, SWT.BORDER);
        txtPrecisionOut.setTextLimit(9);
        /*listener on text field*/
        txtPrecisionOut.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent evt)
            {
                Utils.checkInteger(evt);
            }
        });
        txtPrecisionOut.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusLost(FocusEvent event)
            {
            	// Stored as typed text with no empty check, unlike the other fields, which go
            	// through their own save methods.
            	field.setPrecisionOut(txtPrecisionOut.getText());
            }
        });
        
        lblOnError = new Label(fieldTypeComposite, SWT.NONE);
        lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));
        cmbOnError = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
        // Item order is KEEP_ORIGINAL_DATA then LEAVE_BLANK; the on-error load and save depend on
        // this order.
        cmbOnError.setItems(new String[] {LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"),
                LocalizedText.getLocalizedString("LEAVE_BLANK")});
        cmbOnError.addListener(SWT.Selection, new Listener()
        {
            @Override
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
            @Override
            public void focusLost(FocusEvent e)
            {
                saveDefaultValueSelection();
            }
        });

        lblFieldNumber = new Label(fieldTypeComposite, SWT.NONE);
        lblFieldNumber.setText(LocalizedText.getLocalizedString("LBL_FLD_NUM"));
        txtFieldNumber = new Text(fieldTypeComposite, SWT.BORDER);
        // Shown read-only; the number is derived, not entered, so the field is disabled.
        txtFieldNumber.setText(calculateFieldNumber());
        txtFieldNumber.setEnabled(false);

        // The data source panel is laid out under lblDataSource, and the format options section
        // below attaches to its bottom edge, so it must exist before those attachments are set.
        DataSourceComposite compositeDataSource = createDataSourceComposite(fieldTypeComposite, lblDataSource);
        FormData data = new FormData();
        data.top = new FormAttachment(0, 0);        
        data.left = new FormAttachment(0, 10);
        lblDataSource.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(0, 7);
        // A negative numerator pulls the attachment left of the plain 145-pixel offset: with a
        // 400-pixel-wide parent, -17% gives -68 + 145 = 77 pixels, so the separator starts nearer
        // the title as the window widens.
        data.left = new FormAttachment(-17, 145);
        data.right = new FormAttachment(100, -10);
        lblDataSourceSeparator.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(compositeDataSource, 4);        
        data.left = new FormAttachment(0, 10);
        lblFormateOptions.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(compositeDataSource, 11);        
        // Same scheme as the data source separator with -10%: a 400-pixel parent gives -40 + 145 =
        // 105 pixels.
        data.left = new FormAttachment(-10, 145);
        data.right = new FormAttachment(100, -8);
        lblFormatOptionsSeparator.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(lblFormateOptions, 6);
        data.left = new FormAttachment(0, 10);
        lblPattern.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(lblFormateOptions, 6);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -40);
        // Right edge stops 40 pixels short so the "..." button can sit in the gap next to the
        // pattern text.
        txtPattern.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(lblFormateOptions, 6);
        data.left = new FormAttachment(txtPattern, 1);
        data.right = new FormAttachment(100, -10);
        data.height = 20;
        btnPattern.setLayoutData(data);
        
        data = new FormData();
        // Each row attaches to the label of the row above, not its input, so the vertical spacing
        // follows label heights; every input on a row shares its label's top attachment.
        data.top = new FormAttachment(lblPattern, 8);        
        data.left = new FormAttachment(0, 10);
        lblPadDir.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(lblPattern, 8);        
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
        lblPrecision.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(lblLength, 8);        
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        txtPrecision.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(lblPrecision, 8);        
        data.left = new FormAttachment(0, 10);
        lblPrecisionOut.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(lblPrecision, 8);        
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        txtPrecisionOut.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(lblPrecisionOut, 8);        
        data.left = new FormAttachment(0, 10);
        lblOnError.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(lblPrecisionOut, 8);        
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
        data.top = new FormAttachment(lblDefVal, 8);
        data.left = new FormAttachment(0, 10);
        lblFieldNumber.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblDefVal, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        txtFieldNumber.setLayoutData(data);

        // Check boxes are placed below the field number row, so this must follow that row's
        // layout.
        createCheckBoxesComposite(lblFieldNumber);

        // Values are loaded only after every widget exists and has layout data, because the load
        // methods write into these widgets.
        loadPatternSelection();
        loadPadDirSelection();
        loadFillCharSelection();
        loadLengthSelection();
        // String concatenation turns the stored precision into text; this works whatever type the
        // getter returns, and a null result shows as "null".
        txtPrecision.setText(""+field.getPrecision());
        txtPrecisionOut.setText(""+field.getPrecisionOut());
        loadOnErrorSelection();
        loadDefaultValueSelection();
        // The result is discarded here; the text field was filled earlier at creation.
        calculateFieldNumber();
        
        // The new panel becomes visible only once it is fully built and loaded, so the view form
        // never shows a half-made panel.
        fieldTypeViewForm.setContent(fieldTypeComposite);
        // Styles are applied last so that every control created above receives them.
        Utils.changeStyles(fieldTypeComposite);

    }

}
