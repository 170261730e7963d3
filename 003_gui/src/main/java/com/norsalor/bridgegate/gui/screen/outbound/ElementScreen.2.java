package com.norsalor.bridgegate.gui.screen.outbound;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.fieldtypes.FieldType;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.DataSourceComposite;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.gui.widgets.LocalizedCombo;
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
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class ElementScreen extends OutboundFieldScreenBase {
	Shell shell = (Shell)Session.getAttribute("SHELL");
	
	// selectedTreeItem will be of class Loop or Field
	Object object;

	Loop loop;
	
	// Labels
	Label lblConvertCase;
	Label lblPadDir;
	Label lblFillChar;
	Label lblLength;
	Label lblDataSource;
	Label lblDataSourceSeparator;
	Label lblFormateOptions;
	Label lblFormatOptionsSeparator;
	Label lblLoopRecord;
	
	// Input controls
	Text txtElementName;	
	Text txtLength;
	Combo cmbConvertCase;
	Combo cmbPadDir;
	Combo cmbFillChar;
	Combo cmbLoopSourceName;

	// Field type area
	ViewForm fieldTypeViewForm;
	Composite fieldTypeComposite;
	LocalizedCombo cmbLoopRecord;

	Table ruleTable;

	/*
	 * This method sets the button for the type in the table.
	 * It takes the value of the type, and then sets the button in the table.
	 */
	private void setProperTypeForLoad(String ty) {
		// Row indexes 0 to 9 must follow the order in which the rule table rows are built. Each
		// row keeps its check box as item data. A type that matches none of the branches leaves
		// every check box as it was.
		if (ty.equals("MAX_LOOPS")) {
			  // MAX_LOOP_ERR
			  TableItem item = ruleTable.getItem(0);
			  Button b = (Button)item.getData();
			  b.setSelection(true);
		} else if (ty.equals("REQUIRED")) {
			  // REQ_REC_FLD_MISSING
			  TableItem item = ruleTable.getItem(1);
			  Button b = (Button)item.getData();
			  b.setSelection(true);
		} else if (ty.equals("LENGTH")) {
			  // MIN_MAX_FLD_LENGTH_ERR
			  TableItem item = ruleTable.getItem(2);
			  Button b = (Button)item.getData();
			  b.setSelection(true);
		} else if (ty.equals("RANGE")) {
			  // FLD_RANGE_MIN_MAX_LENGTH_ERR
			  TableItem item = ruleTable.getItem(3);
			  Button b = (Button)item.getData();
			  b.setSelection(true);
		} else if (ty.equals("REGULAR_EXPRESSION")) {
			  // RUL_REG_EXPR_ERR
			  TableItem item = ruleTable.getItem(4);
			  Button b = (Button)item.getData();
			  b.setSelection(true);
		} else if (ty.equals("DATE_INT")) {
			  // RUL_FLD_TYPE_MISMATCH_ERR
			  TableItem item = ruleTable.getItem(5);
			  Button b = (Button)item.getData();
			  b.setSelection(true);
		} else if (ty.equals("LIST_CONDITIONAL")) {
			  // RUL_SIT_FLD_RULE_ERR_COND_LIST
			  TableItem item = ruleTable.getItem(6);
			  Button b = (Button)item.getData();
			  b.setSelection(true);
		} else if (ty.equals("EXCLUSION")) {
			  // RUL_SIT_FLD_RULE_ERR_EXCLUSION
			  TableItem item = ruleTable.getItem(7);
			  Button b = (Button)item.getData();
			  b.setSelection(true);
		} else if (ty.equals("CONDITIONAL")) {
			  // RUL_SIT_FLS_RULE_ERR_COND
			  TableItem item = ruleTable.getItem(8);
			  Button b = (Button)item.getData();
			  b.setSelection(true);
		} else if (ty.equals("PAIRING")) {
			  // RUL_SIT_FLD_RULE_ERR_PAIRING
			  TableItem item = ruleTable.getItem(9);
			  Button b = (Button)item.getData();
			  b.setSelection(true);
		}
	}
	
	/*
	 * This method returns the proper type for saving.
	 */
	private String getProperTypeForSave(String ty) {
		// This matches the localized row label, so it only works when the labels were built under
		// the current locale. The stored keys it returns are locale independent.
		if (ty.equals(LocalizedText.getLocalizedString("RUL_MAX_LOOP_ERR"))) {
			return "MAX_LOOPS";
		} else if (ty.equals(LocalizedText.getLocalizedString("RUL_REQ_REC_FLD_MISSING"))) {
			return "REQUIRED";
		} else if (ty.equals(LocalizedText.getLocalizedString("RUL_MIN_MAX_FLD_LENGTH_ERR"))) {
			return "LENGTH";
		} else if (ty.equals(LocalizedText.getLocalizedString("RUL_FLD_RANGE_MIN_MAX_LENGTH_ERR"))) {
			return "RANGE";
		} else if (ty.equals(LocalizedText.getLocalizedString("RUL_DATE_RANGE_MIN_MAX_ERR"))) {
			return "DATE_RANGE";
		} else if (ty.equals(LocalizedText.getLocalizedString("RUL_REG_EXPR_ERR"))) {
			return "REGULAR_EXPRESSION";
		} else if (ty.equals(LocalizedText.getLocalizedString("RUL_FLD_TYPE_MISMATCH_ERR"))) {
			return "DATE_INT";
		} else if (ty.equals(LocalizedText.getLocalizedString("RUL_SIT_FLD_RULE_ERR_COND_LIST"))) {
			return "LIST_CONDITIONAL";
		} else if (ty.equals(LocalizedText.getLocalizedString("RUL_SIT_FLD_RULE_ERR_EXCLUSION"))) {
			return "EXCLUSION";
		} else if (ty.equals(LocalizedText.getLocalizedString("RUL_SIT_FLS_RULE_ERR_COND"))) {
			return "CONDITIONAL";
		} else if (ty.equals(LocalizedText.getLocalizedString("RUL_SIT_FLD_RULE_ERR_PAIRING"))) {
			return "PAIRING";
		} else {
			// An empty string means the label matched no known rule. Callers must handle it as "no
			// type".
			return "";
		}
	}
	
	/*
	 * This method loads the Element Name.
	 * It also creates the element name when it is not found.
	 */
	private void loadElementNameSelection() {
		String elementName;
		if (this.object instanceof Loop) {
			Loop loop = (Loop) this.object;
			// For a loop only the loop holds the element name, so the name on its inner field is
			// cleared each time.
			loop.getField().setElementName(null);
			elementName = loop.getElementName();
			// A missing name is replaced by the localized "UNNAMED" and written back to the model.
			// This way the text box and the model agree from the start.
			if (elementName == null) {
				elementName = LocalizedText.getLocalizedString("UNNAMED");
				loop.setElementName(elementName);
			}
			this.txtElementName.setText(elementName);
		} else {
			elementName = this.field.getElementName();
			if (elementName == null) {
				elementName = LocalizedText.getLocalizedString("UNNAMED"); //$NON-NLS-1$
				this.field.setElementName(elementName);
			}

			this.txtElementName.setText(elementName);
		}
	}

	/*
	 * This method saves the Element Name.
	 * It checks that the name starts with a letter, has no spaces and no special characters,
	 * warns the user and corrects the name where needed, then stores it in the loop or field.
	 */
	private void saveElementNameSelection() {
		String elementName = null;
		try {

			// XML does not like spaces at the beginnings or ends of element names.
			this.txtElementName.setText(this.txtElementName.getText().trim());

			elementName = this.txtElementName.getText();

			// An empty name falls back to the tree item text with its angle brackets turned into
			// spaces. For example "<Order>" becomes "Order". The method returns right after
			// filling the text box.
			if (elementName == null || (elementName.length() == 0)) {
				elementName = this.selectedTreeItem.getText();
				elementName = elementName.replace('<', ' ');
				elementName = elementName.replace('>', ' ');
				this.txtElementName.setText(elementName.trim());
				if (!Utils.validateXMLElementName(elementName)) {
					elementName = Utils.fixXMLElementName(elementName);
				}
				return;
			}

			// The element name must start with a letter
			char c = elementName.charAt(0);
			if (!Character.isLetter(c)) {
				MessageBox messageBox = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
				messageBox.setMessage(LocalizedText.getLocalizedString("BOX_ELEM_NAMES_MUST_START_WITH_LETTER__MODIFY_ELEM_NM"));
				messageBox.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				messageBox.open();
				// Leading non-letters are stripped, so "1abc" becomes "abc". If nothing is left,
				// for example with "123", the tree item text is used instead.
				elementName = Utils.removeLeadingNonLetters(elementName);
				if (elementName.length() == 0) {
					String tmp = this.selectedTreeItem.getText();
					tmp = tmp.replace('<', ' ');
					tmp = tmp.replace('>', ' ');
					elementName = tmp.trim();
				}
				this.txtElementName.setText(elementName);
			}

			// The element name must not have any spaces in it
			int pos = elementName.indexOf(" ");
			if (pos != -1) {
				MessageBox messageBox = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
				messageBox.setMessage(LocalizedText.getLocalizedString("BOX_ELEM_NAMES_CANNOT_HAVE_SPACE__CONSIDER_USING_UNDERSCORE"));
				messageBox.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				messageBox.open();
				elementName = elementName.replace(' ', '_');
				this.txtElementName.setText(elementName);
			}

			if (!Utils.validateXMLElementName(elementName)) {
				MessageBox messageBox = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
				messageBox.setMessage(LocalizedText.getLocalizedString("BOX_ELEM_NAMES_CANNOT_HAVE_SPECIAL_CHARS"));
				messageBox.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				messageBox.open();
				elementName = Utils.fixXMLElementName(elementName);
				// If the repair removes every character, the tree item text is used so the name is
				// never stored empty.
				if (elementName.length() == 0) {
					String tmp = this.selectedTreeItem.getText();
					tmp = tmp.replace('<', ' ');
					tmp = tmp.replace('>', ' ');
					elementName = tmp.trim();
				}
				 this.txtElementName.setText(elementName);
			}
			Loop tmpLoop;
			Field tmpField;
			// The text box, not the local variable, is the value written to the model. Every
			// correction above must therefore be copied into the text box.
			if (this.object instanceof Loop) {
				tmpLoop = (Loop) this.object;
				tmpField = tmpLoop.getField();
				tmpField.setElementName(null);
				tmpLoop.setElementName(this.txtElementName.getText());
				// The tree label is rebuilt from the model object, so it shows the name just
				// stored.
				this.selectedTreeItem.setText(tmpLoop.toString());
			} else {
				this.field.setElementName(this.txtElementName.getText());
				this.selectedTreeItem.setText(this.field.toString());
			}
		} catch (Throwable t) {
			// Any failure, including a runtime error, is shown to the user instead of escaping the
			// event handler.
			new ExceptionScreen(t);
		}
	}

	/*
	 * Load Loop Record, if loop type is null or empty, select the first combo box item, or load the combo box for the record type.
	 */
	private void loadLoopRecordSelection() {
		if (this.object instanceof Loop) {
			Loop loop = (Loop) this.object;
			this.lblLoopRecord.setEnabled(true);
			this.cmbLoopRecord.setEnabled(true);
			// A null or empty loop type selects the first combo item.
			if (loop.getType() == null || loop.getType().length() == 0) {
				this.cmbLoopRecord.setText(this.cmbLoopRecord.getItem(0));
			} else {
				String loopType = loop.getType();
				// The stored type is first localized and then mapped to the matching combo entry
				// for the loop's parent.
				loopType = Utils.getLocalizedRecordType(loopType);
				loopType = DataProvider.getRecordTypeForCombo(loop.getParentString(), loopType, true);
				this.cmbLoopRecord.setText(loopType);
			}
		} else {
			// For a plain field the record combo is usable only with an inbound dependency XML.
			// Otherwise it is disabled and keeps its text.
			if (OutboundController.isInboundDependencyXML()) {
				this.lblLoopRecord.setEnabled(true);
				this.cmbLoopRecord.setEnabled(true);
				this.cmbLoopRecord.setText(this.cmbLoopRecord.getItem(0));
			} else {
				this.lblLoopRecord.setEnabled(false);
				this.cmbLoopRecord.setEnabled(false);
			}
		}
	}

//CustomDB
	/*
	 * This method shows the loop source name in its combo box when the loop is a custom DB field.
	 */
	private void loadCustomDBSelection() {
		try {
			// The combo is set only for custom DB loops that have a non-empty source name.
			// Otherwise it keeps its current text.
			if("CUSTOM_DB_FIELD".equals(this.loop.getType()) 
					&& this.loop.getLoopSourceName() != null && this.loop.getLoopSourceName().length() > 0) { 
				cmbLoopSourceName.setText(this.loop.getLoopSourceName());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * This method stores the selected loop source name, or null when nothing is selected.
	 */
	private void saveCustomDBSelection() {
		String dbstr;
		try {
			dbstr = cmbLoopSourceName.getText();
	
			// A placeholder or empty selection is stored as null rather than as its display text.
			if(!checkSelectOrEmptyComboText(dbstr)) {
				loop.setLoopSourceName(dbstr);
			} else {
				loop.setLoopSourceName(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//-----------------------------------------------------------------------------------------------------------
	//
	// Field Type
	//

	/*
	 * This method loads the field type and sets the field type combo box.
	 */
	private void loadFieldTypeSelection() {
		// A field without a type is shown as ALPHA.
		String fieldType = this.field.getFieldType() != null ? this.field.getFieldType() : "ALPHA";
		cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));
	}

	/*
	 * This method saves the field type and builds the matching field type composite.
	 */
	private void saveFieldTypeSelection() {
		try {
			String _fieldType = FieldType.getFieldTypeFromLocalizedType(cmbFieldType.getText());
			// The "select" placeholder is treated as ALPHA, and the combo is reset so it shows
			// what is stored.
			if (LocalizedText.getLocalizedString("SELECT").equals(_fieldType)) {
				_fieldType = "ALPHA";
				cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(_fieldType));
			}
			field.setFieldType(_fieldType);

			// Refresh the table data source screen
			if (dds != null) {
				// The data source view depends on the field type, so it is refreshed after the new
				// type is set.
				dds.populate();
			}
			
			if (!"CONSTANT".equals(_fieldType)) {
				// Only constants keep a repeat count. Any other type is reset to one repeat.
				field.setRepeat(1);
			}
		
			// A type that matches none of these branches keeps the previous composite in the view
			// form.
			if ("ALPHA".equals(_fieldType)) {
				createFieldTypeAlphaComposite();
			} else if ("DATE".equals(_fieldType)) {
				createFieldTypeDateComposite();
			} else if ("INTEGER".equals(_fieldType)) {
				createFieldTypeIntegerComposite();
			} else if ("FLOAT".equals(_fieldType)) {
				createFieldTypeFloatComposite();
			} else if ("CONSTANT".equals(_fieldType)) {
				createFieldTypeConstantComposite();
			} else if ("BIT_FLAG".equals(_fieldType)) {
				createFieldTypeBitFlagComposite();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//-----------------------------------------------------------------------------------------------------------
	//
	// Field Type / Alpha
	//

	/*
	 * This method creates the data for every field in Field Type tab. 
	 * It also creates the data source composite by calling createDataSourceComposite method.
	 * Lastly, it loads convert case, pad direction, fill character and length selection.
	 */
	private void createFieldTypeAlphaComposite() {

		// The old content is disposed first, so repeated type changes do not stack composites
		// inside the view form.
		Composite oldComposite = (Composite) this.fieldTypeViewForm.getContent();
		if (oldComposite != null && !oldComposite.isDisposed()) {
			oldComposite.dispose();
		}
		this.fieldTypeComposite = new Composite(this.fieldTypeViewForm, SWT.NONE);
		this.fieldTypeComposite.setLayout(new FormLayout());
		FormData data = null;
		
		// This is called before any widget is built.
		getType();
		
		this.lblDataSource = new Label(this.fieldTypeComposite, SWT.NONE);
		this.lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));

		this.lblDataSourceSeparator = new Label(this.fieldTypeComposite, SWT.NONE);
		this.lblDataSourceSeparator.setImage(ImageManager.imgLine);

		this.lblFormateOptions = new Label(this.fieldTypeComposite, SWT.NONE);
		this.lblFormateOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));

		this.lblFormatOptionsSeparator = new Label(this.fieldTypeComposite, SWT.NONE);
		this.lblFormatOptionsSeparator.setImage(ImageManager.imgLine);

		this.lblConvertCase = new Label(this.fieldTypeComposite, SWT.NONE);
		this.lblConvertCase.setText(LocalizedText.getLocalizedString("LBL_CONVERT_CASE"));

		// Read only: the value can only come from the four localized entries, in this order.
		this.cmbConvertCase = new Combo(this.fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
		this.cmbConvertCase.setItems(new String[] { LocalizedText.getLocalizedString("DO_NOT_CONVERT"), LocalizedText.getLocalizedString("UPPER_CASE"), LocalizedText.getLocalizedString("LOWER_CASE"), LocalizedText.getLocalizedString("PROPER_CASE") });
		this.cmbConvertCase.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveConvertCaseSelection();
			}
		});
		
		this.lblPadDir = new Label(this.fieldTypeComposite, SWT.NONE);
		this.lblPadDir.setText(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION"));

		this.cmbPadDir = new Combo(this.fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
		this.cmbPadDir.setItems(new String[] { LocalizedText.getLocalizedString("RIGHT"), LocalizedText.getLocalizedString("LEFT") });
		this.cmbPadDir.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				savePadDirSelection();
			}
		});
		
		this.lblFillChar = new Label(this.fieldTypeComposite, SWT.NONE);
		this.lblFillChar.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR"));

		// This combo is editable, so a typed fill character is saved when focus is lost as well as
		// on selection.
		this.cmbFillChar = new Combo(this.fieldTypeComposite, SWT.BORDER);
		this.cmbFillChar.setItems(new String[] { LocalizedText.getLocalizedString("SPACE") });
		this.cmbFillChar.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveFillCharSelection();
			}
		});
		this.cmbFillChar.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent event) {
				saveFillCharSelection();
			}
		});

		this.lblLength = new Label(this.fieldTypeComposite, SWT.NONE);
		this.lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));

		this.txtLength = new Text(this.fieldTypeComposite, SWT.BORDER);
		// Nine digits keep the largest entry, 999,999,999, below the int maximum of 2,147,483,647.
		this.txtLength.setTextLimit(9);
		this.txtLength.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent evt) {
				// Each key press is checked as it happens. The value is saved only when focus
				// leaves.
				Utils.checkInteger(evt);
			}
		});
		this.txtLength.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent event) {
				saveLengthSelection();
			}
		});
		// The data source composite is placed under the data source label. The format options
		// below are attached to it.
		DataSourceComposite compositeDataSource = createDataSourceComposite(this.fieldTypeComposite, this.lblDataSource);

		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 10);
		this.lblDataSource.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 7);
		data.left = new FormAttachment(-17, 145);
		data.right = new FormAttachment(100, -10);
		this.lblDataSourceSeparator.setLayoutData(data);
		
		data = new FormData();
		// Each row attaches to the row above it. Reordering these FormData blocks is safe, but
		// changing their attachments moves the whole column. Inputs start 145 pixels from the
		// left.
		data.top = new FormAttachment(compositeDataSource, 1);
		data.left = new FormAttachment(0, 10);
		this.lblFormateOptions.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(compositeDataSource, 7);
		data.left = new FormAttachment(this.lblFormateOptions, 1);
		data.right = new FormAttachment(100, -8);
		this.lblFormatOptionsSeparator.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblFormateOptions, 7);
		data.left = new FormAttachment(0, 10);
		this.lblConvertCase.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(this.lblFormateOptions, 7);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		this.cmbConvertCase.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblConvertCase, 8);
		data.left = new FormAttachment(0, 10);
		this.lblPadDir.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblConvertCase, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		this.cmbPadDir.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblPadDir, 8);
		data.left = new FormAttachment(0, 10);
		this.lblFillChar.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblPadDir, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		this.cmbFillChar.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblFillChar, 8);
		data.left = new FormAttachment(0, 10);
		this.lblLength.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblFillChar, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		this.txtLength.setLayoutData(data);

		// The check boxes are anchored below the length row.
		createCheckBoxesComposite(this.lblLength);

		// The values are loaded only after every widget exists, because the load methods fill
		// these controls.
		loadConvertCaseSelection();
		loadPadDirSelection();
		loadFillCharSelection();
		loadLengthSelection();

		// The new composite becomes visible here. Styles are applied after it, so they reach every
		// child just created.
		this.fieldTypeViewForm.setContent(this.fieldTypeComposite);
		Utils.changeStyles(this.fieldTypeComposite);
	}
	
}
