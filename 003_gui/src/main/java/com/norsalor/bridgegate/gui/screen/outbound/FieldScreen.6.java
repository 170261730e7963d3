package com.norsalor.bridgegate.gui.screen.outbound;
import com.norsalor.bridgegate.fieldtypes.FieldType;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.DatePatternBuilderDialog;
import com.norsalor.bridgegate.gui.comp.DelimiterDialog;
import com.norsalor.bridgegate.gui.comp.NumberPatternBuilderDialog;
import com.norsalor.bridgegate.gui.comp.TimeZoneBuilderDialog;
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
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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
 * Screen for editing one outbound field's format options; rebuilds its option panel from scratch
 * on each call to createFieldTypeDateComposite.
 */
public class FieldScreen extends OutboundFieldScreenBase {

    public  Label lblBeginPosition, lblEndPosition;
    public Text txtBeginPosition, txtEndPosition;

    // Field type composite (shared for all types) controls
    Label lblDefVal, lblPattern, lblTimeZone, lblPadDir, lblFillChar, lblLength, lblOnError, lblFieldId;
    Label lblDataSource, lblDataSourceSeparator, lblFormatOptions, lblFormatOptionsSeparator, lblHL7DataType;
    Text txtDefVal, txtPattern, txtTimeZone, txtLength, txtPrecision, txtFieldId;
    Button btnPattern, btnUseRoundingForFloats, btnTimeZone, btnFieldId;
    Combo cmbPadDir, cmbFillChar, cmbOnError, cmbHL7DataType;
    // View form composite
    ViewForm fieldTypeViewForm;
    // Field type composite itself
    Composite fieldTypeComposite;

    /**
     * Rebuilds the shared field type panel: disposes the previous content, creates every control,
     * lays them out top to bottom, restores the saved values, then mounts the panel on the
     * ViewForm.
     */
    private void createFieldTypeDateComposite() {
        // If field type composite already opened - then close it
        Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
        // The ViewForm may have no content yet on first call, or content that was already
        // disposed; both cases are skipped so dispose is never called twice.
        if (oldComposite != null && !oldComposite.isDisposed()) {
            oldComposite.dispose();
        }

        // Create new composite
        fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
        // FormLayout is required because every control below is positioned with FormData
        // attachments.
        fieldTypeComposite.setLayout(new FormLayout());

        displayByPassValidation();
        
        getType();
        

        // HL7 controls exist only in this branch, so every later use of lblHL7DataType or
        // cmbHL7DataType must be guarded by the same isHL7 check.
        if(OutboundController.isHL7()){
        	lblHL7DataType = new Label(fieldTypeComposite, 0);
            lblHL7DataType.setText(LocalizedText.getLocalizedString("LBL_HL7_DATA_TYPE") + ":");

            cmbHL7DataType = new Combo(fieldTypeComposite, SWT.BORDER);
            cmbHL7DataType.setItems(DataProvider.getHL7DataTypeComboValues());
            // Starts at the first item; loadHL7DataTypeSelection near the end replaces this with
            // the saved value.
            cmbHL7DataType.select(0);
            cmbHL7DataType.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event evt) {
                  // Saved on both selection and focus loss so typed text in this editable combo is
                  // also kept.
                  saveHL7DataTypeSelection();
                }
              });
            cmbHL7DataType.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent evt) {
                	saveHL7DataTypeSelection();
                }
            });
        }

        // Create Data Source label and line beneath it
        lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSourceSeparator.setImage(ImageManager.imgLine);
        lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));

        // Create Format Options label and line beneath it
        lblFormatOptions = new Label(fieldTypeComposite, SWT.NONE);
        lblFormatOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));
        lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblFormatOptionsSeparator.setImage(ImageManager.imgLine);

        // Create Inbound DatePattern label (disabled)
        lblInboundDatePattern = new Label(fieldTypeComposite, SWT.NONE);
        lblInboundDatePattern.setText(LocalizedText.getLocalizedString("LBL_INBOUND_DATE_PATTERN"));
        lblInboundDatePattern.setEnabled(false);

        // Create Inbound DatePattern field (disabled)
        txtInboundDatePattern = new Text(fieldTypeComposite, SWT.BORDER);
        txtInboundDatePattern.setEnabled(false);
        
        // Fires on every change, including the programmatic setText done by
        // loadInboundDatePatternSelection and by the pattern dialog, so the saved value follows
        // the text box.
        txtInboundDatePattern.addModifyListener(new ModifyListener(){
            
        	public void modifyText(ModifyEvent event) {
                try {
                    saveInboundDatePatternSelection();
                } catch (Throwable e) {
                    new ExceptionScreen(e);
                }
            }

        });

        txtInboundDatePattern.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
            	saveInboundDatePatternSelection();
            }
        });

        // Create Inbound DatePattern button (disabled)
        btnInboundDatePattern = new Button(fieldTypeComposite, SWT.PUSH);
        btnInboundDatePattern.setText("...");
        btnInboundDatePattern.setEnabled(false);
        
        btnInboundDatePattern.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event evt) {
                // The dialog writes its result into txtInboundDatePattern; the modify listener
                // above then saves it.
                new DatePatternBuilderDialog(txtInboundDatePattern, 6, field);
            }
        });

        // Pattern setting (default label)
        lblPattern = new Label(fieldTypeComposite, SWT.NONE);
        lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));

        // Pattern textbox field
        txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
        txtPattern.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
            	savePatternSelection();
            }
        });
        
        // The ... button opens the pattern builder for the selected field type
        btnPattern = new Button(fieldTypeComposite, SWT.PUSH);
        btnPattern.setText("...");
        
        btnPattern.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event evt) {
                // The combo holds the localized name, so it is mapped back to the internal type
                // name before comparing with the fixed strings.
                String fieldType = cmbFieldType.getText();
                fieldType = FieldType.getFieldTypeFromLocalizedType(fieldType);
                // The number builder receives pattern, precision and rounding controls together;
                // txtPrecision and btnUseRoundingForFloats are not created here, so they must be
                // set up elsewhere before this button is pressed.
                Control[] controls = new Control[] {txtPattern, txtPrecision, btnUseRoundingForFloats};
                // Any other field type leaves the button without effect.
                if (fieldType.equals("DATE")) {
                    new DatePatternBuilderDialog(txtPattern, 2, field);
                } else if (fieldType.equals("INTEGER")) {
                    // INTEGER and FLOAT open the same builder with the same arguments.
                    new NumberPatternBuilderDialog(controls, 0, field);
                } else if (fieldType.equals("FLOAT")) {
                    new NumberPatternBuilderDialog(controls, 0, field);
                }
            }
        });

        // Create TimeZone label
        lblTimeZone = new Label(fieldTypeComposite, SWT.NONE);
        lblTimeZone.setText(LocalizedText.getLocalizedString("LBL_TIMEZONE"));

        // Create TimeZone field
        txtTimeZone = new Text(fieldTypeComposite, SWT.BORDER);
        txtTimeZone.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
            	saveOutboundTimeZoneSelection();
            }
        });

        // Create TimeZone button
        btnTimeZone = new Button(fieldTypeComposite, SWT.PUSH);
        btnTimeZone.setText("...");
        btnTimeZone.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event evt) {
                new TimeZoneBuilderDialog(txtTimeZone, 2, field);
            }
        });

        // Padding, fill, length, error and default value controls
        lblPadDir = new Label(fieldTypeComposite, SWT.NONE);
        lblPadDir.setText(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION"));
        
        cmbPadDir = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
        // Item order matters: index 0 is RIGHT and index 1 is LEFT, matching whatever indexes the
        // pad direction save and load use.
        cmbPadDir.setItems(new String[] {LocalizedText.getLocalizedString("RIGHT"),
                LocalizedText.getLocalizedString("LEFT")});
        
        cmbPadDir.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event evt) {
            	savePadDirSelection();
            }
        });
        
        lblFillChar = new Label(fieldTypeComposite, SWT.NONE);
        lblFillChar.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR"));
        
        cmbFillChar = new Combo(fieldTypeComposite, SWT.BORDER);
        // Not read only, so a fill character other than SPACE can be typed; the focus listener
        // saves typed values that raise no selection event.
        cmbFillChar.setItems(new String[] {LocalizedText.getLocalizedString("SPACE")});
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
        // Nine digits keep the length below the int maximum of 2147483647, so parsing it as an int
        // cannot overflow.
        txtLength.setTextLimit(9);
        txtLength.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) 
            {
            	// Filters keystrokes so only integer input reaches the field; pasted text is not
            	// passed through this listener.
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
        
        cmbOnError = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
        // Item order matters: index 0 is keep original data, index 1 is leave blank.
        cmbOnError.setItems(new String[] {LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"),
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
            public void focusLost(FocusEvent e) 
            {
                saveDefaultValueSelection();
            }
        });

        // Create Field ID controls only for NCPDP, but not for NCPDP.Header
        if(OutboundController.isNCPDP() && !OutboundController.isHeader()) {
        	// Create Field ID label and inputs
	        lblFieldId = new Label(fieldTypeComposite, 0);
	        lblFieldId.setText(LocalizedText.getLocalizedString("LBL_FIELD_ID"));
	        txtFieldId = new Text(fieldTypeComposite, SWT.BORDER);
	        txtFieldId.addFocusListener(new FocusAdapter() {
	            public void focusLost(FocusEvent event) {
	            	saveFieldIdSelection();
	            }
	        });
	        btnFieldId = new Button(fieldTypeComposite, SWT.PUSH);
	        btnFieldId.setText("...");
	        btnFieldId.addListener(SWT.Selection, new Listener() {
	            public void handleEvent(Event e) {
	            	try {
						// Errors from the dialog are shown in an error screen rather than escaping
						// the SWT event loop.
						new DelimiterDialog(txtFieldId ,26, field);
					} catch (Throwable t) {
						new ExceptionScreen(t);
					}
	            }
	        });
        }
        
        // Create Fixed Length position controls only for Fixed Length types
        if(OutboundController.isFixedLengthLike()) {
        	// Create Begin position label and input
        	lblBeginPosition = new Label(fieldTypeComposite, SWT.NONE);
	        lblBeginPosition.setText(LocalizedText.getLocalizedString("LBL_BEG_POSITION"));
	        lblBeginPosition.setEnabled(false);
	        
	        txtBeginPosition = new Text(fieldTypeComposite, SWT.BORDER);
	        // Fills in the positions computed from the current field layout; the values are not
	        // saved back because the text boxes cannot be edited.
	        txtBeginPosition.setText(calculateBegin());
	        txtBeginPosition.setEnabled(false);
        	
        	// Create End position label and input
        	lblEndPosition = new Label(fieldTypeComposite, SWT.NONE);
	        lblEndPosition.setText(LocalizedText.getLocalizedString("LBL_END_POSITION"));
	        lblEndPosition.setEnabled(false);
	        
	        txtEndPosition = new Text(fieldTypeComposite, SWT.BORDER);
	        txtEndPosition.setText(calculateEnd());
	        txtEndPosition.setEnabled(false);
        }
        
        // HL7 data type sits at the very top row; the 145 pixel left offset lines up all input
        // controls in one column.
        if(OutboundController.isHL7()){
        	// Arrange HL7 data type controls
	        FormData data = new FormData();
	        data.top = new FormAttachment(0, 0);
	        data.left = new FormAttachment(0, 10);
	        lblHL7DataType.setLayoutData(data);

	        data = new FormData();
	        data.top = new FormAttachment(0, 0);
	        data.left = new FormAttachment(0, 145);
	        data.right = new FormAttachment(100, -10);
	        cmbHL7DataType.setLayoutData(data);
        }
        
        // Arrange all controls
        // Data Source elements
        
        
        DataSourceComposite compositeDataSource = createDataSourceComposite(fieldTypeComposite, lblDataSource);
        
        FormData data = new FormData();
        // Data source moves below the HL7 data type if it is shown
        if(OutboundController.isHL7()){
        	// Without HL7 the data source would otherwise overlap the data type row.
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

        data = new FormData();
        data.top = new FormAttachment(compositeDataSource, 4);
        data.left = new FormAttachment(0, 10);
        lblFormatOptions.setLayoutData(data);

        data = new FormData();
        // The larger offset than the label above places the separator line at roughly the label's
        // mid height.
        data.top = new FormAttachment(compositeDataSource, 11);
        data.left = new FormAttachment(lblFormatOptions, 1);
        data.right = new FormAttachment(100, -8);
        lblFormatOptionsSeparator.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFormatOptions, 6);
        data.left = new FormAttachment(0, 10);
        lblInboundDatePattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFormatOptions, 6);
        data.left = new FormAttachment(0, 145);
        // Text fields followed by a "..." button stop 40 pixels from the right edge to leave room
        // for the 20 pixel high button.
        data.right = new FormAttachment(100, -40);
        txtInboundDatePattern.setLayoutData(data);
        
        // Button next to Inbound Date Pattern
        data = new FormData();
        data.top = new FormAttachment(lblFormatOptions, 8);
        data.left = new FormAttachment(txtInboundDatePattern, 1);
        data.right = new FormAttachment(100, -10);
        data.height = 20;
        btnInboundDatePattern.setLayoutData(data);

        data = new FormData();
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
        
        // Tracks the lowest row laid out so far, so the optional Field ID and position rows and
        // the check boxes stack below whatever rows were actually created.
        Label nextTop = lblDefVal;

        // Field ID control is created only for NCPDP, but not for NCPDP.Header packet
        if(OutboundController.isNCPDP() && !OutboundController.isHeader()) {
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
	        // Later rows attach below the Field ID row only when it exists.
	        nextTop = lblFieldId;
        }

        // Begin and End position for Fixed Length like outbound types
        if(OutboundController.isFixedLengthLike())
        {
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

        // Check boxes go under the last row shown, whichever optional sections were created.
        createCheckBoxesComposite(nextTop);

        // Restore saved selections for the field
        loadInboundDatePatternSelection();
        loadPatternSelection();
        loadTimeZoneSelection();
        loadPadDirSelection();
        loadFillCharSelection();
        loadLengthSelection();
        loadOnErrorSelection();
        loadDefaultValueSelection();

        // Load Field ID only for NCPDP, but not for NCPDP.Header
        if(OutboundController.isNCPDP() && !OutboundController.isHeader()) {
        	loadFieldIdSelection();
        }

        // Calculate Fixed Length Begin and End position when FieldScreen loads
        if(OutboundController.isFixedLengthLike())
        {
	        // Recomputed after the selections are loaded; the return values are discarded here, so
	        // the text boxes keep the values set when they were created.
	        calculateBegin();
	        calculateEnd();
        }
        
        if(OutboundController.isHL7()){
        	loadHL7DataTypeSelection();
        }

        calculateFieldNumber();

        // Mount the composite with all controls on the ViewForm
        fieldTypeViewForm.setContent(fieldTypeComposite);
    }
}
