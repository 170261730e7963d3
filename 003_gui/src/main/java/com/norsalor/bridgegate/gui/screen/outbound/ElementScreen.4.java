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
 * Screen for editing one outbound field; the field-type area is rebuilt in place each time its
 * composite is recreated.
 */
public class ElementScreen extends OutboundFieldScreenBase {

	ViewForm fieldTypeViewForm;

	/*
	 * OTHER VARS
	 */
	Text txtDefVal;
	Label lblDataSource;
	Label lblFormateOptions;
	Label lblDataSourceSeparator;
	Label lblFormatOptionsSeparator;

	Composite fieldTypeComposite;
	 
	/*
	 * INTEGER VARS
	 */
	Label lblPattern;
	Label lblPadDir;
	Label lblFillChar;
	Label lblLength;
	Label lblOnError;
	Label lblDefVal;
	Label lblPrecision;
	Label lblPrecisionOut;

	Text txtPattern;
	Text txtLength;
	Text txtPrecision;
	Text txtPrecisionOut;
	
	Combo cmbPadDir;
	Combo cmbFillChar;
	Combo cmbOnError;

	Button btnPattern;
	Button btnUseRoundingForFloats;
	
	/**
	 * Rebuilds the field-type area from scratch. Widgets are made first, laid out next, and only
	 * then filled from the field. That way the loaders write into controls that already exist and
	 * are attached.
	 */
	private void createFieldTypeIntegerComposite() {

		// Dispose of the old composite
		Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
		// The view form holds at most one content composite. Disposing the old one first keeps a
		// second set of controls from piling up when the type changes. The disposed check avoids
		// disposing twice.
		if(oldComposite != null && !oldComposite.isDisposed()) {
			oldComposite.dispose();
		}
		
		// Create the new composite
		fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
		fieldTypeComposite.setLayout(new FormLayout());

		getType();
		
		/*
		 * Data Source Label
		 */
		lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
		lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));
		lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);
		lblDataSourceSeparator.setImage(ImageManager.imgLine);

		/*
		 * FORMATE OPTIONS LABEL!
		 */
		lblFormateOptions = new Label(fieldTypeComposite, SWT.NONE);
		lblFormateOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));
		lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
		lblFormatOptionsSeparator.setImage(ImageManager.imgLine);

		/*
		 * INTEGER
		 */
		lblPattern = new Label(fieldTypeComposite, SWT.NONE);
		lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));

		txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
		// To save the selection when the pattern changes
		txtPattern.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				savePatternSelection();
			}
		});
		
		// Button to launch the pattern builder dialog
		btnPattern = new Button(fieldTypeComposite, SWT.PUSH);
		btnPattern.setText("...");

		// Add a listener to launch the pattern builder dialog
		btnPattern.addListener (SWT.Selection, new Listener () {
			public void handleEvent (Event event) {	
				String fieldType=cmbFieldType.getText();
				fieldType=FieldType.getFieldTypeFromLocalizedType(fieldType);
				
				// The number dialog gets the pattern, precision and rounding controls together, so
				// it can write all three back. The date dialog gets the pattern text only.
				Control allControls[] = new Control[3];
				allControls[0] = txtPattern;
				allControls[1] = txtPrecision;
				allControls[2] = btnUseRoundingForFloats;
	
				// Any type other than DATE, INTEGER or FLOAT opens no dialog, so the button does
				// nothing for it.
				if(fieldType.equals("DATE")){
					new DatePatternBuilderDialog(txtPattern , 2,field);
				}else if(fieldType.equals("INTEGER")){
					new NumberPatternBuilderDialog(allControls , 0,field);
				}else if(fieldType.equals("FLOAT")){
					new NumberPatternBuilderDialog(allControls , 0,field);
				}
			}
		});

		lblPadDir = new Label(fieldTypeComposite, SWT.NONE);
		lblPadDir.setText(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION"));

		// Read-only combo: only the listed directions can be chosen. Their order here is the order
		// the load and save helpers index by.
		cmbPadDir = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbPadDir.setItems(new String[] { 
				LocalizedText.getLocalizedString("RIGHT"), 
				LocalizedText.getLocalizedString("LEFT") 
		});
		// Add a listener to save padding direction selection
		cmbPadDir.addListener (SWT.Selection, new Listener () {
			public void handleEvent (Event event) {
				savePadDirSelection();
			}
		});

		lblFillChar = new Label(fieldTypeComposite, SWT.NONE);
		lblFillChar.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR"));
		
		// The fill character combo is editable, so a user may type any character besides the
		// listed one. Both selection and focus loss save it, so a typed value is kept too.
		cmbFillChar = new Combo(fieldTypeComposite, SWT.BORDER);
		cmbFillChar.setItems(new String[] {
				LocalizedText.getLocalizedString("SPACE")
		});
		// Add a listener to save fill character selection
		cmbFillChar.addListener (SWT.Selection, new Listener () {
			public void handleEvent (Event event) {
				saveFillCharSelection();
			}
		});
		// To save the selection when fill char gets focus lost
		cmbFillChar.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				saveFillCharSelection();
			}
		});

		lblLength = new Label(fieldTypeComposite, SWT.NONE);
		lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));

		txtLength = new Text(fieldTypeComposite, SWT.BORDER);
		// Nine digits stay below the int limit of 2147483647, so a typed length can never overflow
		// an int.
		txtLength.setTextLimit(9);
		txtLength.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				// The key check runs on every press, before the character lands in the text.
				Utils.checkInteger(evt);
			}
		});
		// To save the selection when the length changes
		txtLength.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				saveLengthSelection();
			}
		});

		lblPrecision = new Label(fieldTypeComposite, SWT.NONE);
		lblPrecision.setText(LocalizedText.getLocalizedString("LBL_PRECISION_IN"));

		txtPrecision = new Text(fieldTypeComposite, SWT.BORDER);
		// Same nine-digit limit as the length field, for the same reason.
		txtPrecision.setTextLimit(9);
		txtPrecision.addKeyListener(new KeyAdapter()
		{
			public void keyPressed (KeyEvent evt){
				Utils.checkInteger(evt);
			}
		});
		// To save the selection when the precision changes
		txtPrecision.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				savePrecisionSelection();
			}
		});

		lblPrecisionOut = new Label(fieldTypeComposite, SWT.NONE);
		lblPrecisionOut.setText(LocalizedText.getLocalizedString("LBL_PRECISION_OUT"));

		txtPrecisionOut = new Text(fieldTypeComposite, SWT.BORDER);
		txtPrecisionOut.setTextLimit(9);
		txtPrecisionOut.addKeyListener(new KeyAdapter()
		{
			public void keyPressed (KeyEvent evt){
				Utils.checkInteger(evt);
			}
		});
		// To save the selection when the precision out changes
		txtPrecisionOut.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				// Unlike the other fields, precision out is written straight to the field, with no
				// save helper in between.
				field.setPrecisionOut(txtPrecisionOut.getText());
			}
		});		

		lblOnError = new Label(fieldTypeComposite, SWT.NONE);
		lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));
		
		cmbOnError = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
		// Read-only combo. The item order matches what the on-error load and save helpers expect.
		cmbOnError.setItems(new String[] { 
				LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"), 
				LocalizedText.getLocalizedString("LEAVE_BLANK") 
		});
		// Add a listener to save onError selection
		cmbOnError.addListener (SWT.Selection, new Listener () {
			public void handleEvent (Event event) {
				saveOnErrorSelection();
			}
		});

		lblDefVal = new Label(fieldTypeComposite, SWT.NONE);
		lblDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE"));
		
		txtDefVal = new Text(fieldTypeComposite, SWT.BORDER);
		// To save the selection when the defaultValue changes
		txtDefVal.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				saveDefaultValueSelection();
			}
		});
		
		/*
		 * DATA SOURCE COMPOSITE
		 */
		DataSourceComposite compositeDataSource = createDataSourceComposite(fieldTypeComposite, lblDataSource);

		/*
		 * LAYOUT THEM!
		 */
		//--------------------------------------------------------------------------------------------
		/*
		 * DATA SOURCE!
		 */
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 10);
		lblDataSource.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0, 7);
		// A negative percentage plus an offset pulls the separator left of the 145-pixel column.
		// Its start is tuned to follow the header text.
		data.left = new FormAttachment(-17, 145);
		data.right = new FormAttachment(100, -10);
		lblDataSourceSeparator.setLayoutData(data);
		
		/*
		 * FORMATE OPTIONS!
		 */
		data = new FormData();
		// Anchoring to the data source composite makes the format section move down as that block
		// grows.
		data.top = new FormAttachment(compositeDataSource, 4);
		data.left = new FormAttachment(0, 10);
		lblFormateOptions.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(compositeDataSource, 11);
		data.left = new FormAttachment(-10, 145);
		data.right = new FormAttachment(100, -8);
		lblFormatOptionsSeparator.setLayoutData(data);
		
		/*
		 * FORMAT OPTIONS
		 */
		// pattern
		data = new FormData();
		data.top = new FormAttachment(lblFormateOptions, 6);
		data.left = new FormAttachment(0, 10);		
		lblPattern.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblFormateOptions, 6);
		data.left = new FormAttachment(0, 145);	
		// Leaves 40 pixels on the right for the "..." button, which fills the gap between the text
		// and the right margin.
		data.right = new FormAttachment(100, -40);
		txtPattern.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblFormateOptions, 6);
		data.left = new FormAttachment(txtPattern, 1);
		data.right = new FormAttachment(100, -10);
		data.height = 20;
		btnPattern.setLayoutData(data);		
		
		// padding direction
		data = new FormData();
		// Each row attaches to the label of the row above, with a gap of 8 pixels. Inserting a row
		// means re-pointing the next row's top attachment as well.
		data.top = new FormAttachment(lblPattern, 8);
		data.left = new FormAttachment(0, 10);	
		lblPadDir.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblPattern, 8);
		data.left = new FormAttachment(0, 145);	
		data.right = new FormAttachment(100, -10);
		cmbPadDir.setLayoutData(data);
		
		// fill character
		data = new FormData();
		data.top = new FormAttachment(lblPadDir, 8);
		data.left = new FormAttachment(0, 10);	
		lblFillChar.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblPadDir, 8);
		data.left = new FormAttachment(0, 145);	
		data.right = new FormAttachment(100, -10);
		cmbFillChar.setLayoutData(data);

		// length
		data = new FormData();
		data.top = new FormAttachment(lblFillChar, 8);
		data.left = new FormAttachment(0, 10);	
		lblLength.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblFillChar, 8);
		data.left = new FormAttachment(0, 145);	
		data.right = new FormAttachment(100, -10);
		txtLength.setLayoutData(data);
		
		// precision in
		data = new FormData();
		data.top = new FormAttachment(lblLength, 8);
		data.left = new FormAttachment(0, 10);
		lblPrecision.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblLength, 8);
		data.left = new FormAttachment(0, 145);	
		data.right = new FormAttachment(100, -10);
		txtPrecision.setLayoutData(data);

		// precision out
		data = new FormData();
		data.top = new FormAttachment(lblPrecision, 8);
		data.left = new FormAttachment(0, 10);
		lblPrecisionOut.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblPrecision, 8);
		data.left = new FormAttachment(0, 145);	
		data.right = new FormAttachment(100, -10);
		txtPrecisionOut.setLayoutData(data);
		
		// on error
		data = new FormData();
		data.top = new FormAttachment(lblPrecisionOut, 8);
		data.left = new FormAttachment(0, 10);
		lblOnError.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblPrecisionOut, 8);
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
		
		/*
		 * CHECKBOXES COMPOSITE
		 */		
		createCheckBoxesComposite(lblDefVal);
		
		/*
		 * LOAD SELECTION
		 */
		loadPatternSelection();
		loadPadDirSelection();
		loadFillCharSelection();
		loadLengthSelection();
				
		// Concatenating with an empty string turns the stored value into text. A null would show
		// up as the word "null".
		txtPrecision.setText("" + field.getPrecision());
		txtPrecisionOut.setText("" + field.getPrecisionOut());
		loadOnErrorSelection();

		loadDefaultValueSelection();
		
		// Content is set only after everything is built and loaded, so the view form never shows a
		// half-filled composite.
		fieldTypeViewForm.setContent(fieldTypeComposite);
		// Styles are applied last, so they also reach the controls added by the data source and
		// checkbox helpers.
		Utils.changeStyles(fieldTypeComposite);
	}

}
