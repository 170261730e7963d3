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
 * Outbound field editor for database-sourced fields. The widget set below is built inside a
 * ViewForm so it can be thrown away and rebuilt whenever the layout has to change.
 */
public class FieldDatabaseScreen extends OutboundFieldScreenBase
{
	public Label lblFieldNumber;
	public Text txtFieldNumber;
	Label lblDefVal;
	Label lblPattern;
	Label lblPadDir;
	Label lblFillChar;
	Label lblLength;
	Label lblOnError;

	Label lblDataSource;
	Label lblDataSourceSeparator;

	Label lblFormateOptions;
	Label lblFormatOptionsSeparator;

	Text txtDefVal;
	Text txtPattern;
	Text txtLength;
	Text txtPrecision;
	Button btnPattern;
	Button btnUseRoundingForFloats;
	Combo cmbPadDir;
	Combo cmbFillChar;
	Combo cmbOnError;

	ViewForm fieldTypeViewForm;
	Composite fieldTypeComposite;

	/**
	 * Rebuilds the whole field-type panel from scratch. Any content already in the ViewForm is
	 * disposed first, so earlier widgets never pile up under the new composite.
	 */
	private void createFieldTypeDateComposite()
	{
		Composite oldComposite = (Composite) this.fieldTypeViewForm.getContent();
		// The content is null the first time this runs, and it may already be disposed if the form
		// was torn down, so both cases skip the dispose call.
		if (oldComposite != null && !oldComposite.isDisposed())
		{
			oldComposite.dispose();
		}
		this.fieldTypeComposite = new Composite(this.fieldTypeViewForm, SWT.NONE);
		this.fieldTypeComposite.setLayout(new FormLayout());
		
		getType();

		//LBL TITLE: DATA SOURCE
		this.lblDataSource = new Label(this.fieldTypeComposite, SWT.NONE);
		this.lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));

		//LBL DATA SOURCE SEPARATOR
		this.lblDataSourceSeparator = new Label(this.fieldTypeComposite, SWT.NONE);
		this.lblDataSourceSeparator.setImage(ImageManager.imgLine);		

		//LBL FORMAT OPTIONS
		this.lblFormateOptions = new Label(this.fieldTypeComposite, SWT.NONE);
		this.lblFormateOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));

		//LBL FORMAT OPTIONS SEPARATOR
		this.lblFormatOptionsSeparator = new Label(this.fieldTypeComposite, SWT.NONE);
		this.lblFormatOptionsSeparator.setImage(ImageManager.imgLine);
		
		//INBOUND DATE PATTERN
		this.lblInboundDatePattern = new Label(this.fieldTypeComposite, SWT.NONE);
		this.lblInboundDatePattern.setText(LocalizedText.getLocalizedString("LBL_INBOUND_DATE_PATTERN"));
		// Inbound date pattern widgets start out disabled. This method never enables them, so some
		// other code has to switch them on.
		this.lblInboundDatePattern.setEnabled(false);

    	this.txtInboundDatePattern = new Text(this.fieldTypeComposite, SWT.BORDER);
    	txtInboundDatePattern.setEnabled(false);	
		txtInboundDatePattern.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent event) {
				saveInboundDatePatternSelection();
			}
		});
    	
		this.btnInboundDatePattern = new Button(this.fieldTypeComposite, SWT.PUSH);
        this.btnInboundDatePattern.setText("...");
        btnInboundDatePattern.setEnabled(false);
        btnInboundDatePattern.addListener(SWT.Selection, new Listener()
        {
            @Override
            public void handleEvent(Event event)
            {
            	new DatePatternBuilderDialog(txtInboundDatePattern, 6, field);
            }
        });
        
		//PATTERN
		this.lblPattern = new Label(this.fieldTypeComposite, SWT.NONE);
		this.lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));

    	this.txtPattern = new Text(this.fieldTypeComposite, SWT.BORDER);
    	txtPattern.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent event) {
				savePatternSelection();
			}
		});
    	
		this.btnPattern = new Button(this.fieldTypeComposite, SWT.PUSH);
        this.btnPattern.setText("...");
        btnPattern.addListener(SWT.Selection, new Listener()
        {
            @Override
            public void handleEvent(Event event)
            {
            	String fieldType = cmbFieldType.getText();
            	// The combo shows a localized name, so it is mapped back to the internal type name
            	// before being compared with the constants.
            	fieldType = FieldType.getFieldTypeFromLocalizedType(fieldType);
            	// The same control array is handed to the number dialog for both INTEGER and
            	// FLOAT, so the dialog can write the pattern, precision and rounding settings
            	// together. Any other field type makes the button do nothing.
            	final Control[] fields = { txtPattern, txtPrecision, btnUseRoundingForFloats };
            	if (fieldType.equals("DATE"))
            		new DatePatternBuilderDialog(txtPattern, 2, field);
            	else if (fieldType.equals("INTEGER"))
            		new NumberPatternBuilderDialog(fields, 0, field);
            	else if (fieldType.equals("FLOAT"))
            		new NumberPatternBuilderDialog(fields, 0, field);
            }
        });
		
		//PAD COMBO
		this.lblPadDir = new Label(this.fieldTypeComposite, SWT.NONE);
		this.lblPadDir.setText(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION"));
		
    	this.cmbPadDir = new Combo(this.fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
    	this.cmbPadDir.setItems(new String[] { LocalizedText.getLocalizedString("RIGHT"),
    										   LocalizedText.getLocalizedString("LEFT")});
    	this.cmbPadDir.addListener(SWT.Selection, new Listener() 
    	{
			@Override
			public void handleEvent(Event event) {
				savePadDirSelection();
			}
    	});
    	
		//FILL CHAR
		this.lblFillChar = new Label(this.fieldTypeComposite, SWT.NONE);
		this.lblFillChar.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR"));
		
    	// Unlike the other combos this one is not read-only, so the user can type their own fill
    	// character. It is saved on focus loss as well as on selection, so typed values are kept.
    	this.cmbFillChar = new Combo(this.fieldTypeComposite, SWT.BORDER);
    	this.cmbFillChar.setItems(new String[]{ LocalizedText.getLocalizedString("SPACE") });
    	this.cmbFillChar.addListener(SWT.Selection, new Listener() 
    	{
			@Override
			public void handleEvent(Event event) {
				saveFillCharSelection();
			}			
    	});
    	this.cmbFillChar.addFocusListener(new FocusAdapter() 
    	{
			@Override
			public void focusLost(FocusEvent event) {
				saveFillCharSelection();
			}
    	});
    	
		//LENGTH
		this.lblLength = new Label(this.fieldTypeComposite, SWT.NONE);
		this.lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));

    	this.txtLength = new Text(this.fieldTypeComposite, SWT.BORDER);
    	// Nine digits keep any typed length below Integer.MAX_VALUE. The largest value,
    	// 999,999,999, still fits in an int.
    	this.txtLength.setTextLimit(9);
    	this.txtLength.addKeyListener(new KeyAdapter()
    	{
    	    public void keyPressed(KeyEvent evt) {
    	        // Utils.checkInteger screens key presses. It does not stop pasted text, so code
    	        // that reads this field should not assume it contains only digits.
    	        Utils.checkInteger(evt);
    	      }
    	});
    	this.txtLength.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent event) {
				saveLengthSelection();
			}
		});
    	
		//ON ERROR
		this.lblOnError = new Label(this.fieldTypeComposite, SWT.NONE);
		this.lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));

    	this.cmbOnError = new Combo(this.fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
    	this.cmbOnError.setItems(new String[] { LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"),
    											LocalizedText.getLocalizedString("LEAVE_BLANK") });
    	this.cmbOnError.addListener(SWT.Selection, new Listener()
    	{
			@Override
			public void handleEvent(Event event) {
				saveOnErrorSelection();
			}						
    	});
    	
		//DEFAULT VALUE
		this.lblDefVal = new Label(this.fieldTypeComposite, SWT.NONE);
		this.lblDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE"));
		this.txtDefVal = new Text(this.fieldTypeComposite, SWT.BORDER);
		this.txtDefVal.addFocusListener(new FocusAdapter()
		{
			   @Override
			   public void focusLost(FocusEvent e)
			   {
				   saveDefaultValueSelection();
			   }
		});

		//FIELD NUMBER
		this.lblFieldNumber = new Label(this.fieldTypeComposite, SWT.NONE);
    	this.lblFieldNumber.setText(LocalizedText.getLocalizedString("LBL_FLD_NUM"));
    	this.txtFieldNumber = new Text(this.fieldTypeComposite, SWT.BORDER);
    	// The field number shown here is computed by the base class and is read-only, which is why
    	// the text box is disabled.
    	this.txtFieldNumber.setText(calculateFieldNumber());
    	this.txtFieldNumber.setEnabled(false);
    	
    	//datasource
    	DataSourceComposite compositeDataSource = createDataSourceComposite(this.fieldTypeComposite, this.lblDataSource);
    	// Every layout attachment below refers to widgets created above, so all widgets must exist
    	// before any FormData that names them is set.
    	FormData data;
    	
		//LBL DATA SOURCE    	
    	data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 10);
		this.lblDataSource.setLayoutData(data);

		//LBL DATA SOURCE SEPARATOR
		data = new FormData();
		data.top = new FormAttachment(0, 7);
		// The left edge here is a percentage-plus-offset attachment, not a plain pixel position.
		// For example, at a panel width of 200 the edge sits at 200 * -17 / 100 + 145 = 111
		// pixels, so the line starts further right as the panel narrows.
		data.left = new FormAttachment(-17, 145);
		data.right = new FormAttachment(100, -10);
		this.lblDataSourceSeparator.setLayoutData(data);

    	//LBL FORMAT OPTIONS
		data = new FormData();		
		// The format options block is placed under the data source composite rather than under a
		// fixed offset, so it moves down when that composite grows.
		data.top = new FormAttachment(compositeDataSource, 4);
		data.left = new FormAttachment(0, 10);
		this.lblFormateOptions.setLayoutData(data);

		//LBL FORMAT OPTIONS SEPARATOR		
		data = new FormData();	
		data.top = new FormAttachment(compositeDataSource, 11);
		// This follows the same scheme as the data source separator but with a -10 percentage. At
		// a width of 200 that gives 200 * -10 / 100 + 145 = 125 pixels.
		data.left = new FormAttachment(-10, 145);
		data.right = new FormAttachment(100, -8);
		this.lblFormatOptionsSeparator.setLayoutData(data);
		
		//INBOUND DATE PATTERN		
		data = new FormData();	
		data.top = new FormAttachment(lblFormateOptions, 6);
		data.left = new FormAttachment(0, 10);
    	this.lblInboundDatePattern.setLayoutData(data);
		
    	data = new FormData();	
		data.top = new FormAttachment(lblFormateOptions, 6);
		data.left = new FormAttachment(0, 145);
		// The text box stops 40 pixels short of the right edge. That gap leaves room for the "..."
		// button, which attaches to the box's right side and ends 10 pixels from the edge.
		data.right = new FormAttachment(100, -40);
    	this.txtInboundDatePattern.setLayoutData(data);
    	
		data = new FormData();
		data.top = new FormAttachment(lblFormateOptions, 6);
		data.left = new FormAttachment(txtInboundDatePattern, 1);
		data.right = new FormAttachment(100, -10);
		data.height = 20;
		this.btnInboundDatePattern.setLayoutData(data);
		
		//PATTERN
		data = new FormData();	
		// Each row attaches to the label of the row above, not to its text box. If a row is moved
		// or removed, the next row's top attachment has to be changed as well.
		data.top = new FormAttachment(lblInboundDatePattern, 8);
		data.left = new FormAttachment(0, 10);
    	this.lblPattern.setLayoutData(data);
		
    	data = new FormData();	
		data.top = new FormAttachment(lblInboundDatePattern, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -40);
    	this.txtPattern.setLayoutData(data);
    	
		data = new FormData();
		data.top = new FormAttachment(lblInboundDatePattern, 8);
		data.left = new FormAttachment(txtPattern, 1);
		data.right = new FormAttachment(100, -10);
		data.height = 20;
		this.btnPattern.setLayoutData(data);
		
		//PAD COMBO
		data = new FormData();
		data.top = new FormAttachment(lblPattern, 8);
		data.left = new FormAttachment(0, 10);
		this.lblPadDir.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblPattern, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		this.cmbPadDir.setLayoutData(data);
		
		//FILL CHAR
		data = new FormData();
		data.top = new FormAttachment(lblPadDir, 8);
		data.left = new FormAttachment(0, 10);
		this.lblFillChar.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblPadDir, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		this.cmbFillChar.setLayoutData(data);
		
		//LENGTH
		data = new FormData();
		data.top = new FormAttachment(lblFillChar, 8);
		data.left = new FormAttachment(0, 10);
		this.lblLength.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblFillChar, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		this.txtLength.setLayoutData(data);
		
		//ON ERROR
		data = new FormData();
		data.top = new FormAttachment(lblLength, 8);
		data.left = new FormAttachment(0, 10);
		this.lblOnError.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblLength, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		this.cmbOnError.setLayoutData(data);
		
		//DEFAULT VALUE
		data = new FormData();
		data.top = new FormAttachment(lblOnError, 8);
		data.left = new FormAttachment(0, 10);
		this.lblDefVal.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblOnError, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		this.txtDefVal.setLayoutData(data);
		
		//FIELD NUMBER
		data = new FormData();
		data.top = new FormAttachment(lblDefVal, 8);
		data.left = new FormAttachment(0, 10);
		this.lblFieldNumber.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblDefVal, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		this.txtFieldNumber.setLayoutData(data);
		
		//finally create the check boxes
		createCheckBoxesComposite(lblFieldNumber);
		
		// The stored values are loaded only after every widget exists. Loading earlier would write
		// into controls that are still null.
		loadInboundDatePatternSelection();
		loadPatternSelection();
		loadPadDirSelection();
		loadFillCharSelection();
		loadLengthSelection();
		loadOnErrorSelection();
		loadDefaultValueSelection();
		calculateFieldNumber();
		
		// The new composite is installed in the ViewForm before the styles are applied, so the
		// style changes reach the widgets that are actually shown.
		this.fieldTypeViewForm.setContent(this.fieldTypeComposite);	
		Utils.changeStyles(this.fieldTypeComposite);
	}
	
}
