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

public class ElementScreen extends OutboundFieldScreenBase {

	ViewForm fieldTypeViewForm;
	Composite fieldTypeComposite;
	
	Button btnUseRoundingForFloats;
	Button btnPattern;
	
	Text txtDefVal;
	Combo cmbOnError;
	Label lblOnError;
	Label lblDefVal;
	Label lblDataSource;
	Label lblDataSourceSeparator;
	Label lblFormateOptions;
	Label lblFormatOptionsSeparator;
	Text txtPattern;
	Label lblPattern;
	
	Label lblPadDir;
	Combo cmbPadDir;
	
	Label lblFillChar;
	Combo cmbFillChar;
	Text txtLength;
	Label lblLength;
	Text txtPrecision;

	/**
	 * Builds the field-type composite for a date element: data source, pattern,
	 * padding, fill, length, error and default value controls, and loads their values.
	 */
	private void createFieldTypeDateComposite() {
		// Empty Current Composite in the form
		final Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
		if(oldComposite!=null && !oldComposite.isDisposed()){
			oldComposite.dispose();
		}
		// The new composite is parented to the view form but is not shown until setContent at the
		// end, after every child and its layout data exist.
		fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
		final FormLayout fieldTypeCompositeLayout = new FormLayout();
		fieldTypeComposite.setLayout(fieldTypeCompositeLayout);
		getType();
		lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
		lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));
		lblDataSourceSeparator = new Label(fieldTypeComposite,  SWT.NONE);
		lblDataSourceSeparator.setImage(ImageManager.imgLine);
		lblFormateOptions = new Label(fieldTypeComposite,  SWT.NONE);
		lblFormateOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));
		lblFormatOptionsSeparator = new Label(fieldTypeComposite,  SWT.NONE);
		lblFormatOptionsSeparator.setImage(ImageManager.imgLine);
		
		lblInboundDatePattern = new Label(fieldTypeComposite, SWT.NONE);
		lblInboundDatePattern.setText(LocalizedText.getLocalizedString("LBL_INBOUND_DATE_PATTERN"));
		lblInboundDatePattern.setEnabled(false);
		
		// The inbound date pattern row is always built disabled here; only its label, text and
		// button exist so the rows below can attach under it.
		txtInboundDatePattern = new Text(fieldTypeComposite, SWT.BORDER);
		txtInboundDatePattern.setEnabled(false);
		txtInboundDatePattern.addFocusListener(new FocusAdapter() {
			public void focusLost(final FocusEvent event) {
				saveInboundDatePatternSelection();
			}
		});
		
		btnInboundDatePattern = new Button(fieldTypeComposite, SWT.PUSH);
		btnInboundDatePattern.setText("...");
		btnInboundDatePattern.setEnabled(false);
		btnInboundDatePattern.addListener(SWT.Selection, new Listener() {
			public void handleEvent(final Event event) {
				// The builder dialog writes straight into the text control it is given, so the
				// field changes only when focus leaves txtInboundDatePattern.
				new DatePatternBuilderDialog(txtInboundDatePattern, 6,field);
			}
		});
		
		lblPattern = new Label(fieldTypeComposite, SWT.NONE);
		lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));
		txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
		
		txtPattern.addFocusListener(new FocusAdapter() {
			public void focusLost(final FocusEvent event) {
				savePatternSelection();
			}
		});
		
		btnPattern = new Button(fieldTypeComposite, SWT.PUSH);
		btnPattern.setText("...");
		btnPattern.addListener(SWT.Selection, new Listener() {
			public void handleEvent(final Event event) {
				// The combo shows a localized name, so it is turned back into the internal type
				// key before the comparisons below; a type other than DATE, INTEGER or FLOAT opens
				// no dialog.
				String fieldType = cmbFieldType.getText();
				fieldType = FieldType.getFieldTypeFromLocalizedType(fieldType);
				// Number dialogs get the pattern, precision and rounding controls together, since
				// one number pattern sets all three; the date dialog only needs the pattern text.
				Control[] controls = { txtPattern, txtPrecision, btnUseRoundingForFloats };				
				if (fieldType.equals("DATE")) {
					new DatePatternBuilderDialog(txtPattern, 2,field);
				} else if (fieldType.equals("INTEGER")) {
					new NumberPatternBuilderDialog(controls, 0,field);
				} else if (fieldType.equals("FLOAT")) {										
					new NumberPatternBuilderDialog(controls, 0,field);
				}
			}
		});
		
		lblPadDir = new Label(fieldTypeComposite, SWT.NONE);
		lblPadDir.setText(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION"));
		cmbPadDir = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
		cmbPadDir.setItems(new String[]{LocalizedText.getLocalizedString("RIGHT"),LocalizedText.getLocalizedString("LEFT")});
		cmbPadDir.addListener(SWT.Selection, new Listener() {
			public void handleEvent(final Event event) {
				savePadDirSelection();
				
			}
		});
		
		lblFillChar = new Label(fieldTypeComposite, SWT.NONE);
		lblFillChar.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR"));
		// Not READ_ONLY, unlike the other combos, so a fill character other than the listed space
		// can be typed; that is why both selection and focus loss save it.
		cmbFillChar = new Combo(fieldTypeComposite, SWT.BORDER);
		cmbFillChar.setItems(new String[]{LocalizedText.getLocalizedString("SPACE")});
		cmbFillChar.addListener(SWT.Selection, new Listener() {
			public void handleEvent(final Event event) {
				saveFillCharSelection();				
			}
		});
		cmbFillChar.addFocusListener(new FocusAdapter() {
			public void focusLost(final FocusEvent event) {
				saveFillCharSelection();				
			}
		});
		
		lblLength = new Label(fieldTypeComposite, SWT.NONE);
		lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));
		txtLength = new Text(fieldTypeComposite, SWT.BORDER);

		// Nine digits stay below the int maximum, so a typed length always fits an int;
		// checkInteger filters keys but pasted text is not checked here.
		txtLength.setTextLimit(9);
		txtLength.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				Utils.checkInteger(evt);
			}
		});
		txtLength.addFocusListener(new FocusAdapter() {
			public void focusLost(final FocusEvent event) {
				saveLengthSelection();
			}
		});		
		
		lblOnError = new Label(fieldTypeComposite, SWT.NONE);
		lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));
		cmbOnError = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
		cmbOnError.setItems(new String[]{LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"), LocalizedText.getLocalizedString("LEAVE_BLANK")});
		cmbOnError.addListener(SWT.Selection, new Listener() {
			public void handleEvent(final Event event) {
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
		
		// The data source block sits between the two section headings; the format options heading
		// and its separator attach below it, so it must exist before that layout data is set.
		DataSourceComposite compositeDataSource = createDataSourceComposite(fieldTypeComposite,lblDataSource);
		
		// for lblDataSource
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 10);		
		lblDataSource.setLayoutData(data);
		// for lblDataSourceSeparator
		data = new FormData();
		// The separator is pushed down 7 pixels so the line sits level with the middle of the
		// heading text instead of its top.
		data.top = new FormAttachment(0, 7);
		// The left edge is -17% of the width plus 145 pixels, so on a 300 pixel wide composite the
		// line starts at 145 - 51 = 94 pixels and moves left as the form widens; line 212 uses
		// -10% the same way.
		data.left = new FormAttachment(-17, 145);
		data.right = new FormAttachment(100, -10);		
		lblDataSourceSeparator.setLayoutData(data);
		// for lblFormateOptions
		data = new FormData();
		data.top = new FormAttachment(compositeDataSource, 4);
		data.left = new FormAttachment(0, 10);
		lblFormateOptions.setLayoutData(data);
		//for lblFormatOptionsSeparator
		data = new FormData();
		data.top = new FormAttachment(compositeDataSource, 11);
		data.left = new FormAttachment(-10, 145);
		data.right = new FormAttachment(100, -8);		
		lblFormatOptionsSeparator.setLayoutData(data);
		//for lblInboundDatePattern
		data = new FormData();
		data.top = new FormAttachment(lblFormateOptions, 6);
		data.left = new FormAttachment(0, 10);
		lblInboundDatePattern.setLayoutData(data);
		//for txtInboundDatePattern
		data = new FormData();
		// Each label and its input share one top attachment, so a row lines up; the next row
		// attaches to the label, not the input, which keeps the spacing even when inputs are
		// taller.
		data.top = new FormAttachment(lblFormateOptions, 6);
		data.left = new FormAttachment(0, 145);
		// The text stops 40 pixels from the right to leave room for the 20 pixel high "..."
		// button, which fills the gap between the text and a 10 pixel margin.
		data.right = new FormAttachment(100, -40);
		txtInboundDatePattern.setLayoutData(data);
		//for btnInboundDatePattern
		data = new FormData();
		data.top = new FormAttachment(lblFormateOptions, 6);
		data.left = new FormAttachment(txtInboundDatePattern, 1);
		data.right = new FormAttachment(100, -10);
		data.height = 20;
		btnInboundDatePattern.setLayoutData(data);
		//for lblPattern
		data = new FormData();
		data.top = new FormAttachment(lblInboundDatePattern, 8);
		data.left = new FormAttachment(0, 10);
		lblPattern.setLayoutData(data);
		//for txtPattern
		data = new FormData();
		data.top = new FormAttachment(lblInboundDatePattern, 8);
		// Every input starts at 145 pixels, the shared column after the labels; changing it in one
		// row misaligns that row alone.
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -40);
		txtPattern.setLayoutData(data);
		//for btnPattern
		data = new FormData();
		data.top = new FormAttachment(lblInboundDatePattern, 8);
		data.left = new FormAttachment(txtPattern, 1);
		data.right = new FormAttachment(100, -10);
		data.height = 20;
		btnPattern.setLayoutData(data);
		// lblPadDir
		data = new FormData();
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
		
		// The checkbox area is anchored under the default value label, so it must come after that
		// label has its layout data.
		createCheckBoxesComposite(lblDefVal);
		
		//load the current values
		loadInboundDatePatternSelection();
		loadPatternSelection();
		loadPadDirSelection();
		loadFillCharSelection();
		loadLengthSelection();
		loadOnErrorSelection();
		loadDefaultValueSelection();
		
		// Showing the composite last means the view form lays out a complete tree once; the style
		// pass then reaches every child created above.
		fieldTypeViewForm.setContent(fieldTypeComposite);
		Utils.changeStyles(fieldTypeComposite);
	}
}
