package com.norsalor.bridgegate.gui.screen.outbound;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.fieldtypes.Constant;
import com.norsalor.bridgegate.fieldtypes.FieldType;
import com.norsalor.bridgegate.gui.ExceptionScreen;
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
 * Screen for one outbound element field; each field type gets its own form rebuilt inside
 * fieldTypeViewForm when the type changes.
 */
public class ElementScreen extends OutboundFieldScreenBase {
	
    Loop loop;

	// GUI Components: 
    ViewForm fieldTypeViewForm;
    Composite fieldTypeComposite;

    Label lblPattern, lblPadDir, lblFillChar, lblLength, lblPrecision, lblOnError, 
    	lblDefVal, lblConstantValue, lblConstantRepeat;
    Label lblDataSource;
    Label lblDataSourceSeparator;
    Label lblFormateOptions;
    Label lblFormatOptionsSeparator;    
    
    Text txtPattern, txtDefVal, txtLength, txtConstantRepeat;
    Combo cmbConvertCase, cmbPadDir, cmbFillChar, cmbOnError;
    CustomCombo1 cmbConstantValue;
    Text txtPrecision;
    Button btnConstantValue, btnPattern, btnUseRoundingForFloats;

	/**
	 * Rebuilds the form for a bit-flag field: data source, length, on-error action and default
	 * value only, with no pattern, padding or precision rows.
	 */
	private void createFieldTypeBitFlagComposite() {
    	// The previous type's form is disposed before a new one is built, so only one content
    	// composite ever lives in the view form and its old widgets stop firing save listeners.
    	Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
    	if (oldComposite != null && !oldComposite.isDisposed()) {
    		oldComposite.dispose();
    	}
    	
		fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
		fieldTypeComposite.setLayout(new FormLayout());
		    	    	    	    	
		// Called before any widget is created; its result is not kept here.
		getType();
		
		// group: Data Source
		lblDataSource = new Label(fieldTypeComposite, SWT.NONE);			
		lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));
		
		lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);		
		lblDataSourceSeparator.setImage(ImageManager.imgLine);
				
		lblFormateOptions = new Label(fieldTypeComposite, SWT.NONE);			
		lblFormateOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));
		
		lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
		lblFormatOptionsSeparator.setImage(ImageManager.imgLine);
		
		lblLength = new Label(fieldTypeComposite, SWT.NONE);
		lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));
		txtLength = new Text(fieldTypeComposite, SWT.BORDER);
		// Nine digits always fit in an int, so the saved length cannot overflow when parsed.
		txtLength.setTextLimit(9);
		txtLength.addKeyListener(new KeyAdapter() {
	        public void keyPressed(KeyEvent evt) {
	            // Filters keystrokes so only integer input reaches the text; the value is stored
	            // on focus loss, not on every key.
	            Utils.checkInteger(evt);
	        }
	    });
		txtLength.addFocusListener(new FocusAdapter() {
    		public void focusLost(FocusEvent event) {
    			saveLengthSelection();
    		}
    	});
		
		lblOnError = new Label(fieldTypeComposite, SWT.NONE);
		lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));
		cmbOnError = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbOnError.setItems(new String[] {
			    LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"),
			    LocalizedText.getLocalizedString("LEAVE_BLANK")
		    });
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
            public void focusLost(FocusEvent e) {
            	saveDefaultValueSelection();
            }
        });
		
		// The data source block sits under lblDataSource, and the format options section below is
		// attached to it, so it must exist before the layout data is set.
		DataSourceComposite compositeDataSource = createDataSourceComposite(fieldTypeComposite, lblDataSource);        	
        
		// layout composite        
        FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 10);
		lblDataSource.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0, 7);
		// A negative numerator gives a left edge that depends on the parent's width; with the 145
		// offset the separator line starts after the section title.
		data.left = new FormAttachment(-17, 145);
        data.right = new FormAttachment(100, -10);
		lblDataSourceSeparator.setLayoutData(data);
		
		data = new FormData();		
		// Attaching to the data source composite makes the format section move down when that
		// block grows.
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
		lblLength.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblFormateOptions, 6);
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
		
		// Check boxes are attached under the last row, so this must follow the default value
		// layout.
		createCheckBoxesComposite(lblDefVal);
		
		// Widgets are filled from the field only after all listeners and layout exist; the load
		// order mirrors the row order.
		loadLengthSelection();
		loadOnErrorSelection();
		loadDefaultValueSelection();		        
				
		// The new composite replaces the disposed one; styles are applied last so they reach every
		// child built above.
		fieldTypeViewForm.setContent(fieldTypeComposite);  		
		Utils.changeStyles(fieldTypeComposite);
	}
    
    /**
     * Rebuilds the form for a numeric or date field; it adds pattern, padding, fill character and
     * precision rows to the bit-flag set.
     */
    private void createFieldTypeFloatComposite() {
    	Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
    	if (oldComposite != null && !oldComposite.isDisposed()) {
    		oldComposite.dispose();
    	}
    	
		fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
		fieldTypeComposite.setLayout(new FormLayout());
		    	    	    	    	
		getType();
		
		// group: Data Source
		lblDataSource = new Label(fieldTypeComposite, SWT.NONE);			
		lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));
		
		lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);		
		lblDataSourceSeparator.setImage(ImageManager.imgLine);
				
		lblFormateOptions = new Label(fieldTypeComposite, SWT.NONE);			
		lblFormateOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));
		
		lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
		lblFormatOptionsSeparator.setImage(ImageManager.imgLine);
		
		lblPattern = new Label(fieldTypeComposite, SWT.NONE);
		lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));
		txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
		txtPattern.addFocusListener(new FocusAdapter() {
    		public void focusLost(FocusEvent event) {
    			savePatternSelection();
    		}
    	});
		btnPattern = new Button(fieldTypeComposite, SWT.PUSH);
		btnPattern.setText("...");
		btnPattern.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// The combo shows a localized name, so it is mapped back to the internal type key
				// before comparing; a type other than DATE, INTEGER or FLOAT opens no dialog.
				String fieldType = cmbFieldType.getText();
				fieldType = FieldType.getFieldTypeFromLocalizedType(fieldType);
				// The number pattern dialog gets the pattern, precision and rounding controls;
				// btnUseRoundingForFloats is not created in this method, so that slot holds
				// whatever the field refers to at the time.
				Control controls[] = new Control[3];
				controls[0] = txtPattern;
				controls[1] = txtPrecision;
				controls[2] = btnUseRoundingForFloats;			
				if (fieldType.equals("DATE")) {
					// The date dialog writes only to the pattern text, so it takes that control
					// alone.
					new DatePatternBuilderDialog(txtPattern, 2, field);
				} else if (fieldType.equals("INTEGER")) {
					new NumberPatternBuilderDialog(controls, SWT.NONE, field);
    			} else if (fieldType.equals("FLOAT")) {
    				new NumberPatternBuilderDialog(controls, SWT.NONE, field);
    			}
			}
		});
		
		lblPadDir = new Label(fieldTypeComposite, SWT.NONE);
		lblPadDir.setText(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION"));
		cmbPadDir = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbPadDir.setItems(new String[] {LocalizedText.getLocalizedString("RIGHT"), 
				LocalizedText.getLocalizedString("LEFT")});
		cmbPadDir.addListener(SWT.Selection, new Listener() {			
			 @Override
			 public void handleEvent(Event event) {
				 savePadDirSelection();
			 }
		 });
		
		lblFillChar = new Label(fieldTypeComposite, SWT.NONE);
		lblFillChar.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR"));
		// Not read-only, unlike the other combos: the user may type any fill character besides the
		// offered space.
		cmbFillChar = new Combo(fieldTypeComposite, SWT.BORDER);
		cmbFillChar.setItems(new String[] {LocalizedText.getLocalizedString("SPACE")});
		cmbFillChar.addListener(SWT.Selection, new Listener() {			
			 @Override
			 public void handleEvent(Event event) {
				 saveFillCharSelection();
			 }
		 });
		// Typed text raises no selection event, so the value is also saved when focus leaves.
		cmbFillChar.addFocusListener(new FocusAdapter() {
    		public void focusLost(FocusEvent event) {
    			saveFillCharSelection();                	
    		}
    	});
		
		lblLength = new Label(fieldTypeComposite, SWT.NONE);
		lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));
		txtLength = new Text(fieldTypeComposite, SWT.BORDER);
		txtLength.setTextLimit(9);
		txtLength.addKeyListener(new KeyAdapter() {
	        public void keyPressed(KeyEvent evt) {
	            Utils.checkInteger(evt);
	        }
	    });
		txtLength.addFocusListener(new FocusAdapter() {
    		public void focusLost(FocusEvent event) {
    			saveLengthSelection();
    		}
    	});
		
		lblPrecision = new Label(fieldTypeComposite, SWT.NONE);
		lblPrecision.setText(LocalizedText.getLocalizedString("LBL_PRECISION_IN"));
		txtPrecision = new Text(fieldTypeComposite, SWT.BORDER);
		// Same nine-digit limit as the length, keeping the precision within int range.
		txtPrecision.setTextLimit(9);
		txtPrecision.addKeyListener(new KeyAdapter() {
	        public void keyPressed(KeyEvent evt) {
	            Utils.checkInteger(evt);
	        }
	    });
		txtPrecision.addFocusListener(new FocusAdapter() {
    		public void focusLost(FocusEvent event) {
    			savePrecisionSelection();
    		}
    	});
		
		lblOnError = new Label(fieldTypeComposite, SWT.NONE);
		lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));
		cmbOnError = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbOnError.setItems(new String[] {
			    LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"),
			    LocalizedText.getLocalizedString("LEAVE_BLANK")
		    });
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
            public void focusLost(FocusEvent e) {
            	saveDefaultValueSelection();
            }
        });
		
	        	
		DataSourceComposite compositeDataSource = createDataSourceComposite(fieldTypeComposite, lblDataSource);        	
        
		// layout composite        
        FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 10);
		lblDataSource.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0, 7);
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
		// Leaves 30 pixels at the right edge for the "..." button, which is attached to the
		// pattern text's right side.
		data.right = new FormAttachment(100, -40);
		txtPattern.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblFormateOptions, 6);
		data.left = new FormAttachment(txtPattern, 1);
		data.right = new FormAttachment(100, -10);
		// Fixed height keeps the button level with the single-line text beside it.
		data.height = 20;
		btnPattern.setLayoutData(data);
		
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
		
		createCheckBoxesComposite(lblDefVal);
		
		// Every row is loaded from the field after construction; a row added to this form needs
		// its load call here as well.
		loadPatternSelection();
		loadPadDirSelection();
		loadFillCharSelection();
		loadLengthSelection();
		loadPrecisionSelection();
		loadOnErrorSelection();
		loadDefaultValueSelection();		        
				
		fieldTypeViewForm.setContent(fieldTypeComposite);  		
		Utils.changeStyles(fieldTypeComposite);
	}

	/**
	 * Rebuilds the form for a constant field; it has no data source and no format options, only
	 * the constant, its repeat count and a read-only length.
	 */
	private void createFieldTypeConstantComposite() {
    	// Plain element icon by default; replaced below when the field belongs to a loop that has
    	// a type.
    	selectedTreeItem.setImage(ImageManager.imgElement24x16);
    	Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
    	if (oldComposite != null && !oldComposite.isDisposed()) {
    		oldComposite.dispose();
    	}
    	
		fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
		fieldTypeComposite.setLayout(new FormLayout());
		    	    	    	    	
		// group: Constant Value
		lblConstantValue = new Label(fieldTypeComposite, SWT.NONE);			
		lblConstantValue.setText(LocalizedText.getLocalizedString("LBL_CONST_VAL"));
		cmbConstantValue = new CustomCombo1(fieldTypeComposite, SWT.BORDER);
		cmbConstantValue.setItems(Constant.getLocalizedConstantTypes());
		
		btnConstantValue = new Button(fieldTypeComposite, SWT.PUSH);
		btnConstantValue.setText("abc");
		btnConstantValue.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// The dialog gets the value, repeat and length controls so it can fill them in;
				// txtLength is disabled here, so this dialog is its only writer on this form.
				new ConstantValueDialog(selectedTreeItem, field, cmbConstantValue, 
						txtConstantRepeat, txtLength, SWT.NONE);
			}
		});
				
		cmbConstantValue.addListener(SWT.Selection, new Listener() {			
			 @Override
			 public void handleEvent(Event event) {
				 saveConstantValueSelection();
			 }
		 });
		// CustomCombo1 accepts typed values, which raise no selection event, so focus loss saves
		// them too.
		cmbConstantValue.addFocusListener(new FocusAdapter() {
    		public void focusLost(FocusEvent event) {
    			saveConstantValueSelection();
    		}
    	});
		
		lblConstantRepeat = new Label(fieldTypeComposite, SWT.NONE);
		lblConstantRepeat.setText(LocalizedText.getLocalizedString("LBL_REPEAT_#_TIMES"));
		txtConstantRepeat = new Text(fieldTypeComposite, SWT.BORDER);
		// Nine digits keep the repeat count within int range.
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
		
		lblLength = new Label(fieldTypeComposite, SWT.NONE);
		lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));
		txtLength = new Text(fieldTypeComposite, SWT.BORDER);
		// Length is shown but not editable and has no save listener, so nothing typed here reaches
		// the field.
		txtLength.setEnabled(false);
		
		// layout composite        
        FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 10);
		lblConstantValue.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 145);
		// Leaves room at the right for the "abc" button attached to the combo's right edge.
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
		
    	// Rows below the repeat field attach to this label.
    	Label nextTop = lblConstantRepeat;
		data = new FormData();
		data.top = new FormAttachment(nextTop, 8);
		data.left = new FormAttachment(0, 10);
		lblLength.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(nextTop, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		txtLength.setLayoutData(data);
		
		// The check boxes are anchored under the length row, the last row on this form.
		createCheckBoxesComposite(lblLength);
		
		// a loop with a type gets the loop icon
		if (loop != null) {
			// A null or empty loop type counts as no type and keeps the plain element icon; with
			// no loop at all the icon set above stays.
			if (loop.getType() != null && loop.getType().length() > 0) {
				selectedTreeItem.setImage(ImageManager.imgElementLoop24x16);
			} else {
				selectedTreeItem.setImage(ImageManager.imgElement24x16);
			}
		}
		
		// Length is not loaded here; its text comes only from the constant dialog.
		loadConstantValueSelection();
	    loadConstantRepeatSelection();
				
		fieldTypeViewForm.setContent(fieldTypeComposite);  		
		Utils.changeStyles(fieldTypeComposite);
	}

	/**
	 * Shows the stored case conversion in the combo; null or empty is shown as DO_NOT_CONVERT and
	 * stored back as null, so both mean no conversion.
	 */
	private void loadConvertCaseSelection() {
		String casing = field.getConvertCase() != null ? field.getConvertCase() : "";
		if (casing.equals("")) {
			casing = "DO_NOT_CONVERT";
			field.setConvertCase(null);
		}
		
		cmbConvertCase.setText(LocalizedText.getLocalizedString(casing));
	}
	
	/**
	 * Stores the combo choice as its internal key; DO_NOT_CONVERT is saved as null so the field
	 * keeps a single form for no conversion.
	 */
	private void saveConvertCaseSelection() {
		try {
        	String convertCase = LocalizedText.getGUIKey(cmbConvertCase.getText());
        	
        	if (convertCase.equals("DO_NOT_CONVERT")) {
        		field.setConvertCase(null);
        	} else {
        		field.setConvertCase(convertCase);
        	}
        } catch (Throwable t) { 
        	new ExceptionScreen(t);
        }
	}
}
