package com.norsalor.bridgegate.gui.screen.outbound;
import com.norsalor.bridgegate.fieldtypes.Constant;
import com.norsalor.bridgegate.fieldtypes.FieldType;
import com.norsalor.bridgegate.gui.comp.ConstantValueDialog;
import com.norsalor.bridgegate.gui.comp.CustomCombo1;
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
 * Swaps in one of two field-type panels inside fieldTypeViewForm, either the formatting panel or
 * the constant panel, and builds each from scratch every time it is shown.
 */
public class FieldDatabaseScreen extends OutboundFieldScreenBase {
	
	public Label lblFieldNumber;
	public Text txtFieldNumber;
		
	/**
	 * These widget fields point into whichever panel was built last, so after a panel is rebuilt,
	 * any reference taken from the old panel points to a disposed widget.
	 */
	Label lblDefVal, lblPattern, lblConstantValue, lblPadDir, lblFillChar, lblLength, lblConstantRepeat, lblOnError, lblPrecision;
	Label lblDataSource, lblDataSourceSeparator, lblFormateOptions, lblFormatOptionsSeparator;
	Text txtDefVal, txtPattern, txtLength, txtConstantRepeat, txtPrecision;
	Button btnPattern, btnConstantValue, btnUseRoundingForFloats;
	Combo cmbPadDir, cmbFillChar, cmbOnError;
	CustomCombo1 cmbConstantValue;

	ViewForm fieldTypeViewForm;	
	Composite fieldTypeComposite;
	
/**
 * Rebuilds the formatting panel. The widgets must exist before the load*Selection calls fill them,
 * and the panel is handed to the ViewForm only after it is filled.
 */
private void createFieldTypeFloatComposite() {
		
		// dispose old composite if exists
		Composite oldComposite= (Composite) fieldTypeViewForm.getContent();
		// The old content is disposed before the new composite is created, so the ViewForm never
		// holds two children and the old widgets' listeners stop firing.
		if (oldComposite != null && !oldComposite.isDisposed()) {
			oldComposite.dispose();
		}
		
		fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
		fieldTypeComposite.setLayout(new FormLayout());
		
		getType();

		// Data Source
		lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
		lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));
		lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);
		lblDataSourceSeparator.setImage(ImageManager.imgLine);

		// Format Options
		lblFormateOptions = new Label(fieldTypeComposite, SWT.NONE);
		lblFormateOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));

		lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
		lblFormatOptionsSeparator.setImage(ImageManager.imgLine);

		// Pattern
		lblPattern = new Label(fieldTypeComposite, SWT.NONE);
		lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));
		txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
		txtPattern.addFocusListener(new FocusAdapter(){
			@Override
			public void focusLost(FocusEvent event)
			{

				// The pattern is saved on focus loss, not on every key, so the stored value
				// updates only when the user leaves the box.
				savePatternSelection();
			}
		});
		

		btnPattern = new Button(fieldTypeComposite, SWT.PUSH);
		btnPattern.setText("...");
		btnPattern.addListener(SWT.Selection, new Listener() {
	
		public void handleEvent(Event event) {
			// The combo shows localized names, so the text is mapped back to the type key before
			// it is compared with DATE, INTEGER or FLOAT. Any other type opens no dialog.
			String fieldType = cmbFieldType.getText();
			fieldType = FieldType.getFieldTypeFromLocalizedType(fieldType);
			// The number dialog receives the pattern, precision and rounding controls together.
			// btnUseRoundingForFloats is not created in this method, so it may still be null here.
			Control controls[] = new Control[3];
			controls[0] = txtPattern;
			controls[1] = txtPrecision;
			controls[2] = btnUseRoundingForFloats;
			if(fieldType.equals("DATE")) {
				// The date dialog only needs the pattern box. The value 2 is passed through as it
				// stands.
				new DatePatternBuilderDialog(txtPattern, 2, field);
			}else if(fieldType.equals("INTEGER")) {
				new NumberPatternBuilderDialog(controls, SWT.NONE, field);
			}else if(fieldType.equals("FLOAT")) {
				new NumberPatternBuilderDialog(controls, SWT.NONE, field);
			}
		}
		});
			

		// Padding Direction
		lblPadDir = new Label(fieldTypeComposite, SWT.NONE);
		lblPadDir.setText(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION"));
		cmbPadDir = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
		// The item order (RIGHT, then LEFT) is the index order that the pad-direction save and
		// load use, so reordering these items changes what gets stored.
		cmbPadDir.setItems(new String[] { LocalizedText.getLocalizedString("RIGHT"),LocalizedText.getLocalizedString("LEFT")});
		cmbPadDir.addListener(SWT.Selection, new Listener() {
			
			public void handleEvent(Event event)
			{
				savePadDirSelection();
			}
		});

		// Fill Char
		lblFillChar = new Label(fieldTypeComposite, SWT.NONE);
		lblFillChar.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR"));
		// This combo is not read-only, so the user can type any character. That is why the value
		// is also saved on focus loss, and not only on selection.
		cmbFillChar = new Combo(fieldTypeComposite, SWT.BORDER);
		cmbFillChar.setItems(new String[] {LocalizedText.getLocalizedString("SPACE") });
	
		cmbFillChar.addListener(SWT.Selection, new Listener() {
		
		public void handleEvent(Event event)
		{
			saveFillCharSelection();
		}
		});
		cmbFillChar.addFocusListener(new FocusAdapter() {
		public void focusLost(FocusEvent event) 
		{
			saveFillCharSelection();
		}
	});

		// Length
		lblLength = new Label(fieldTypeComposite, SWT.NONE);
		lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));
		
		txtLength = new Text(fieldTypeComposite, SWT.BORDER);
		// The limit of 9 digits keeps any typed number below 1,000,000,000, which fits in an int.
		// For example, 999999999 is the largest value that can be entered.
		txtLength.setTextLimit(9);
		txtLength.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				// Utils.checkInteger filters keystrokes as they are typed. Pasted text and an
				// empty box still reach saveLengthSelection.
				Utils.checkInteger(evt);
			}
		});
		
		txtLength.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) 
			{
				saveLengthSelection();
			}
		});


		// Precision
		lblPrecision = new Label(fieldTypeComposite, SWT.NONE);
		lblPrecision.setText(LocalizedText.getLocalizedString("LBL_PRECISION_IN"));
		txtPrecision = new Text(fieldTypeComposite, SWT.BORDER);
		txtPrecision.setTextLimit(9);
		txtPrecision.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				Utils.checkInteger(evt);
			}
		});
		txtPrecision.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e)			
			{
				savePrecisionSelection();
			}
		});


		// On Error
		lblOnError = new Label(fieldTypeComposite, SWT.NONE);
		lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));
		cmbOnError = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
		// The item order (keep original data, then leave blank) is what the on-error save and load
		// rely on.
		cmbOnError.setItems(new String[] { LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"), LocalizedText.getLocalizedString("LEAVE_BLANK") });
		cmbOnError.addListener(SWT.Selection, new Listener() {
			
			public void handleEvent(Event event)
			{
				saveOnErrorSelection();
			}
		});
		// Default Value
		lblDefVal = new Label(fieldTypeComposite, SWT.NONE);
		lblDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE"));
		txtDefVal = new Text(fieldTypeComposite, SWT.BORDER);
		txtDefVal.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e)
			{
				saveDefaultValueSelection();
			}
		});
		

		// Field Nr.
		lblFieldNumber = new Label(fieldTypeComposite, SWT.NONE);
		lblFieldNumber.setText(LocalizedText.getLocalizedString("LBL_FLD_NUM"));
		txtFieldNumber = new Text(fieldTypeComposite, SWT.BORDER);
		// The field number is derived and read-only, and it is recomputed every time the panel is
		// rebuilt.
		txtFieldNumber.setText(calculateFieldNumber());
		txtFieldNumber.setEnabled(false);

		// Data Source
		DataSourceComposite compositeDataSource = createDataSourceComposite(fieldTypeComposite, lblDataSource);


		// Layout data
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 10);
	
		lblDataSource.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(0, 7);
		// The separator is placed as a fraction of the width plus an offset, so its left edge
		// moves with the width. At 145 px minus 17 % of the width, a 500 px panel puts it at 60
		// px.
		data.left = new FormAttachment(-17, 145);
		data.right = new FormAttachment(100, -10);
	
		lblDataSourceSeparator.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(compositeDataSource, 4);
		data.left = new FormAttachment(0, 10);
		lblFormateOptions.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(compositeDataSource, 11);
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
		txtPattern.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblFormateOptions, 6);
		// The "..." button takes the 30 px (from -40 to -10) left to the right of the pattern box.
		// The constant panel uses the same layout with the "abc" button.
		data.left = new FormAttachment(txtPattern, 1);
		data.right = new FormAttachment(100, -10);
		data.height = 20;
		btnPattern.setLayoutData(data);
		data = new FormData();
		// Each row is attached to the label of the row above with an 8 px gap. Inserting a row
		// means reattaching the row below it to the new label.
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
		data.top = new FormAttachment(lblDefVal, 8);
		data.left = new FormAttachment(0, 10);
		lblFieldNumber.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblDefVal, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		txtFieldNumber.setLayoutData(data);

		// The checkbox block is anchored under the field-number label, so that label has to be the
		// last row.
		createCheckBoxesComposite(lblFieldNumber);

		// Fill it
		loadPatternSelection();
		loadPadDirSelection();
		loadFillCharSelection();
		loadLengthSelection();
		loadPrecisionSelection();
		loadOnErrorSelection();
		loadDefaultValueSelection();
		// The value returned here is discarded, because the text was already set when the
		// field-number box was created.
		calculateFieldNumber();
		
		fieldTypeViewForm.setContent(fieldTypeComposite);
		
		// The styles are applied after the content is set, so they also reach the data-source and
		// checkbox children.
		Utils.changeStyles(fieldTypeComposite);

	}
	
	
	
	/**
	 * Rebuilds the constant panel. It reuses lblLength, txtLength, lblFieldNumber and
	 * txtFieldNumber, replacing the formatting panel's widgets with these.
	 */
	private void createFieldTypeConstantComposite() {
		
		// dispose old composite if exists
		Composite oldComposite= (Composite) fieldTypeViewForm.getContent();
		if (oldComposite != null && !oldComposite.isDisposed()) {
			oldComposite.dispose();
		}
		
		fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
		fieldTypeComposite.setLayout(new FormLayout());

		// Cosntant Value
		lblConstantValue = new Label(fieldTypeComposite, SWT.NONE);
		lblConstantValue.setText(LocalizedText.getLocalizedString("LBL_CONST_VAL"));
		cmbConstantValue = new CustomCombo1(fieldTypeComposite, SWT.BORDER);
		cmbConstantValue.setItems(Constant.getLocalizedConstantTypes());	
							
		btnConstantValue = new Button(fieldTypeComposite, SWT.PUSH);
		btnConstantValue.setText("abc");
		btnConstantValue.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {			
				// The dialog receives the value, repeat and length widgets so it can write back
				// into this panel directly.
				new ConstantValueDialog(selectedTreeItem, field, cmbConstantValue, txtConstantRepeat, txtLength, SWT.NONE);
				}
			});

		cmbConstantValue.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveConstantValueSelection();
			}
		});
		
		cmbConstantValue.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				saveConstantValueSelection();
			}
		});
		
		
		// Cosntant repeat
		lblConstantRepeat = new Label(fieldTypeComposite, SWT.NONE);
		lblConstantRepeat.setText(LocalizedText.getLocalizedString("LBL_REPEAT_#_TIMES"));
		txtConstantRepeat = new Text(fieldTypeComposite, SWT.BORDER);
		txtConstantRepeat.setTextLimit(9);
		txtConstantRepeat.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				Utils.checkInteger(evt);
			}
		});
		
		txtConstantRepeat.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				saveConstantRepeatSelection();
			}
		});
		
		// Cosntant length
		lblLength = new Label(fieldTypeComposite, SWT.NONE);
		lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));
		txtLength = new Text(fieldTypeComposite, SWT.BORDER);
		// The length box here is display-only and has no listeners; only the dialog writes to it.
		txtLength.setEnabled(false);
	

		// Field Nr.
		lblFieldNumber = new Label(fieldTypeComposite, SWT.NONE);
		lblFieldNumber.setText(LocalizedText.getLocalizedString("LBL_FLD_NUM"));
		txtFieldNumber = new Text(fieldTypeComposite, SWT.BORDER);
		txtFieldNumber.setText(calculateFieldNumber());
		txtFieldNumber.setEnabled(false);

		// Layout data
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 10);
		lblConstantValue.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -40);
		cmbConstantValue.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(cmbConstantValue, 1);
		data.right = new FormAttachment(100, -10);
		data.height = 20;
		btnConstantValue.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblConstantValue, 8);
		data.left = new FormAttachment(0, 10);
		lblConstantRepeat.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblConstantValue, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		txtConstantRepeat.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblConstantRepeat, 8);
		data.left = new FormAttachment(0, 10);
		lblLength.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblConstantRepeat, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		txtLength.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblLength, 8);
		data.left = new FormAttachment(0, 10);
		lblFieldNumber.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblLength, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		txtFieldNumber.setLayoutData(data);

		createCheckBoxesComposite(lblFieldNumber);		

		// Only the constant value and repeat are loaded, so txtLength stays empty until the dialog
		// fills it.
		loadConstantValueSelection();
		loadConstantRepeatSelection();
		calculateFieldNumber();
		
		fieldTypeViewForm.setContent(fieldTypeComposite);
				
	}
	
}
