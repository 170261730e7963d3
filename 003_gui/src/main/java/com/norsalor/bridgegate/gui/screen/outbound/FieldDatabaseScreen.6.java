package com.norsalor.bridgegate.gui.screen.outbound;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.Record;
import com.norsalor.bridgegate.fieldtypes.Constant;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.CustomCombo1;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.DataSourceComposite;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.ArrayList;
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
import org.eclipse.swt.widgets.Text;

public class FieldDatabaseScreen extends OutboundFieldScreenBase {
	public Label lblFieldNumber;
	public Text txtFieldNumber;
	Shell shell;
	Label lblDefVal;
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
	Button btnIsPrimaryKey;
	Button btnIsUniqueKey;
	Combo cmbConvertCase;
	Combo cmbPadDir;
	Combo cmbFillChar;
	Combo cmbOnError;
	Combo cmbSourceType;
	CustomCombo1 cmbConstantValue;

	ViewForm fieldTypeViewForm;
	Composite fieldTypeComposite;
	ArrayList inboundRecordModel;

	private void createFieldTypeBitFlagComposite() {
				
		// The previous content is disposed before a new composite is built, so that repeated calls
		// do not stack widgets inside the ViewForm.
		Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
		if (oldComposite != null && !oldComposite.isDisposed())
			oldComposite.dispose();
		fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
		fieldTypeComposite.setLayout(new FormLayout());

		getType();

		// =================Bit Flag=====================//
		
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
		// Nine digits keep any entered length within int range, so parseInt fails only on empty or
		// non-numeric text.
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
					
		
		lblOnError = new Label(fieldTypeComposite, SWT.NONE);
		lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));
		
		
		cmbOnError = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbOnError.setItems(new String[] { LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"), LocalizedText.getLocalizedString("LEAVE_BLANK") });
		cmbOnError.addListener(SWT.Selection, new Listener() {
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

		
		lblFieldNumber = new Label(fieldTypeComposite, SWT.NONE);
		lblFieldNumber.setText(LocalizedText.getLocalizedString("LBL_FLD_NUM"));

		
		txtFieldNumber = new Text(fieldTypeComposite, SWT.BORDER);
		txtFieldNumber.setText(calculateFieldNumber());
		// The field number is computed and shown read-only; it is never saved from this box.
		txtFieldNumber.setEnabled(false);

		
		DataSourceComposite compositeDataSource = createDataSourceComposite(fieldTypeComposite, lblDataSource);
		
		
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
		
		data = new FormData();
		data.top = new FormAttachment(lblDefVal, 8);
		data.left = new FormAttachment(0, 10);
		lblFieldNumber.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblDefVal, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		txtFieldNumber.setLayoutData(data);
		
		// The layout chain runs downward: each label attaches below the previous one, and the
		// check boxes are placed under the field number label.
		createCheckBoxesComposite(lblFieldNumber);
		
		// The loads run after every widget exists and has its layout, because they write into
		// those widgets.
		loadLengthSelection();
		loadOnErrorSelection();
		loadDefaultValueSelection();
		calculateFieldNumber();

		fieldTypeViewForm.setContent(fieldTypeComposite);
		Utils.changeStyles(fieldTypeComposite);
		
	}

	private void loadConvertCaseSelection() {
		// A null or empty convert case is shown as DO_NOT_CONVERT and stored as null, and the save
		// path maps DO_NOT_CONVERT back to null.
		String casing = field.getConvertCase() != null ? field.getConvertCase() : "";
		if (casing.equals("")) {
			casing = "DO_NOT_CONVERT";
			field.setConvertCase(null);
		}
		cmbConvertCase.setText(LocalizedText.getLocalizedString(casing));
	}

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

	private void loadPadDirSelection() {
		// A missing pad direction defaults to RIGHT and is written back to the field. On save,
		// anything other than localized LEFT is stored as RIGHT.
		if (field.getPaddir() == null)
			field.setPaddir("RIGHT");
		cmbPadDir.setText(LocalizedText.getLocalizedString(field.getPaddir()));
	}

	private void savePadDirSelection() {
		try {
			String dir = cmbPadDir.getText();
			if (dir.equals(LocalizedText.getLocalizedString("LEFT")))
				field.setPaddir("LEFT");
			else
				field.setPaddir("RIGHT");
		} catch (Throwable t) {
			new ExceptionScreen(t);
		}
	}

	private void loadFillCharSelection() {
		String fillChar = field.getFillChar();
		// The fill char is stored as a raw space but shown as the localized SPACE word. On save
		// that word maps back to " ", and an empty entry maps to null.
		if (fillChar == null) {
			cmbFillChar.setText(LocalizedText.getLocalizedString("SPACE"));
			field.setFillChar(" ");
		} else if (fillChar.equals(" ")) {
			cmbFillChar.setText(LocalizedText.getLocalizedString("SPACE"));
		} else {
			cmbFillChar.setText(fillChar);
		}
	}

	private void saveFillCharSelection() {
		try {
			String fillChar = cmbFillChar.getText();
			if (fillChar.equals(LocalizedText.getLocalizedString("SPACE"))) {
				field.setFillChar(" ");
			} else if (fillChar.length() == 0) {
				field.setFillChar(null);
			} else {
				field.setFillChar(fillChar);
			}
		} catch (Throwable t) {
			new ExceptionScreen(t);
		}
	}

	private void loadLengthSelection() {
		txtLength.setText(field.getLength() != null ? field.getLength() : "");
	}

	/**
	 * Trims the length field and writes it back; an empty or non-numeric entry makes parseInt
	 * throw, which lands in the catch below. In fixed-length-like layouts the user is warned, the
	 * box is reset to "0" and the method returns before field.setLength, so the model keeps its
	 * previous length.
	 */
	private void saveLengthSelection() {
		try {
			txtLength.setText(txtLength.getText().trim());
			int intLength = Integer.parseInt(txtLength.getText());
			String fieldType = cmbFieldType.getText();
			// PACKED_INT length must lie in 0..7 and ZONED_INT in 0..19. An out-of-range value is
			// clamped to the maximum, e.g. 12 for PACKED_INT becomes "7", and the clamped text is
			// what setLength stores at the end.
			if (LocalizedText.getLocalizedString("PACKED_INT").equals(fieldType) && (intLength < 0 || intLength > 7)) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_PACKED_INT_MAX_LENGTH_IS_SEVEN"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				txtLength.setText("7");
			}
			if (LocalizedText.getLocalizedString("ZONED_INT").equals(fieldType) && (intLength < 0 || intLength > 19)) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_ZONED_INT_MAX_LENGTH_IS_19"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				txtLength.setText("19");
			}

		} catch (Exception e) {
			// Outside fixed-length-like layouts a bad length is quietly replaced by "0", and the
			// method falls through so the field stores "0".
			if (OutboundController.isFixedLengthLike()) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_NUM_FOR_LENGTH"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				txtLength.setText("0");
				return;
			} else {
				txtLength.setText("0");
			}
		}
		field.setLength(txtLength.getText());
	}

	private void loadInboundDatePatternSelection() {
		txtInboundDatePattern.setText(field.getInboundPattern() != null ? field.getInboundPattern() : "");
	}

	private void saveInboundDatePatternSelection() {
		field.setInboundPattern(txtInboundDatePattern.getText());
	}

	private void loadPatternSelection() {
		txtPattern.setText(field.getPattern() != null ? field.getPattern() : "");
	}

	private void savePatternSelection() {
		field.setPattern(txtPattern.getText());
		// A pattern only fills in the length when the length box is enabled and still empty; e.g.
		// pattern "yyyyMMdd" gives length "8". This sets only the text box and does not call
		// field.setLength.
		if (txtLength.isEnabled() && txtLength.getText().length() == 0) {
			txtLength.setText("" + txtPattern.getText().length());
		}
	}

	private void loadPrecisionSelection() {
		txtPrecision.setText("" + field.getPrecision());
	}

	private void savePrecisionSelection() {
		field.setPrecision(txtPrecision.getText());
	}

	private void loadRecordTypeSelection() {
		loadSourceTypeSelection();
		String recType = field.getRecordType() != null ? field.getRecordType() : "";

		String locRecType = Utils.getLocalizedRecordType(recType);
		String mapName = field.getMapName() != null ? field.getMapName() : "";
		String locMapName = getLocalizedMapName(recType, mapName);

		if ("VARIABLE_COLLECTION".equals(recType)) {
			showVarCollectionActionWidgets();
		} else {
			removeVarCollectionActionWidgets();
		}

		// Set Record Types in combo
		String parentAndRecType = DataProvider.getRecordTypeForCombo(field.getParent(), locRecType, isChildDupeOfParent(null, field, locRecType));

		// If the stored record type is not among the combo entries, both combos go back to their
		// first entry and the field's record type and map name are cleared, so the model matches
		// what is shown.
		if (cmbRecordType.indexOf(parentAndRecType) == -1) {
			cmbRecordType.select(0);
			cmbMapName.select(0);
			field.setRecordType(null);
			field.setMapName(null);
		} else {
			cmbRecordType.setText(parentAndRecType);
			cmbMapName.setItems(OutboundController.getMapNameComboValues(Utils.getCoreRecordType(parentAndRecType, OutboundController.isInboundDependencyXML())));

			if (recType.equals("SESSION_DATA")) {
				if (btnSessionMapName != null) {
					btnSessionMapName.setEnabled(true);
				}

				// For session data with a stored map name, the combo is narrowed to just that name
				// so no other entry can be picked.
				if (mapName.length() > 0) {
					// only show the map name stored for the session entry
					cmbMapName.removeAll();
					cmbMapName.setItems(new String[] { locMapName });
					cmbMapName.select(0);
				}

			} else if ("ACCOUNT_KEYS".equals(recType) || "TRADING_PARTNER_KEYS".equals(recType)) {
				if (btnSessionMapName != null) {
					btnSessionMapName.setEnabled(false);
				}
				// Account and trading partner keys accept a map name that is not in the list; it
				// is set as free text rather than selected.
				if (cmbMapName.indexOf(locMapName) == -1) {
					cmbMapName.setText(locMapName);
				} else {
					cmbMapName.select(cmbMapName.indexOf(locMapName));
				}
			} else if (cmbMapName.indexOf(mapName) == -1) {
				if (cmbMapName.indexOf(locMapName) == -1) {
					cmbMapName.select(0);
					field.setMapName(null);
				} else {
					cmbMapName.select(cmbMapName.indexOf(locMapName));
				}
			} else {
				cmbMapName.select(cmbMapName.indexOf(mapName));
			}
		}

		// Set Icon
		String curLocRecType = cmbRecordType.getText();
		String curLocMapName = cmbMapName.getText();
		String curLocFieldType = cmbFieldType.getText();

		// The field counts as mapped only when record type, map name and field type all hold real
		// choices and none is the SELECT or empty placeholder. The icon and the hasMapping flag
		// follow that rule before the percent mapped is recalculated.
		if (curLocRecType.equals(LocalizedText.getLocalizedString("SELECT")) || curLocRecType.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))
				|| curLocMapName.equals(LocalizedText.getLocalizedString("SELECT")) || curLocMapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))
				|| curLocFieldType.equals(LocalizedText.getLocalizedString("SELECT"))) {

			selectedTreeItem.setImage(ImageManager.imgQuestion24x16);
			field.setHasMapping(false);
		} else {
			// A unique key takes the icon before a primary key; if neither is set the plain column
			// icon is used.
			if (btnIsUniqueKey.getSelection())
				selectedTreeItem.setImage(ImageManager.imgDatabaseColumnUnique24x16);
			else
				selectedTreeItem.setImage(btnIsPrimaryKey.getSelection() ? ImageManager.imgDatabaseColumnPrimary24x16 : ImageManager.imgDatabaseColumn24x16);
			field.setHasMapping(true);
		}
		OutboundController.calcPercentMapped();

		// The inbound tree selection is kept only when the source is inbound data. With SELECT,
		// all three trees are cleared; otherwise the matching item is selected and a field group
		// is checked for repetition.
		if (cmbSourceType.getText().equals(LocalizedText.getLocalizedString("INBOUND_DATA"))) {
			if (cmbRecordType.getText().equals(LocalizedText.getLocalizedString("SELECT"))) {
				inboundDataHeaderTree.deselectAll();
				inboundDataBodyTree.deselectAll();
				inboundDataTrailerTree.deselectAll();
				selectedInboundDataTreeItem = null;
			} else {
				setSelectedInboundDataTreeItem();
				if (selectedInboundDataTreeItem != null && selectedInboundDataTreeItem.getData() instanceof FieldGroup) {
					checkForRepeatingFG();
				}
			}
			loadMapRepetitionIndex();
		} else {
			selectedInboundDataTreeItem = null;
		}
	}

	private void saveRecordTypeSelection() {
		try {
			String locRecType = cmbRecordType.getText();
			String recType = Utils.getCoreRecordType(locRecType);

			// A missing field type is treated as CONSTANT, so its value is kept. Only fields that
			// are neither PROPERTY nor CONSTANT lose their stored value when the record type
			// changes.
			String fieldTypeTest = field.getFieldType() != null ? field.getFieldType() : "CONSTANT";
			if (fieldTypeTest != null && !fieldTypeTest.equals("PROPERTY") && !fieldTypeTest.equals("CONSTANT")) {
				field.setValue(null);
			}

			if ("VARIABLE_COLLECTION".equals(recType)) {
				showVarCollectionActionWidgets();
			} else {
				removeVarCollectionActionWidgets();
			}

			if ("SESSION_DATA".equals(recType)) {
				// Unlike the load path, btnSessionMapName is not null-checked here.
				btnSessionMapName.setEnabled(true);
			} else {
				btnSessionMapName.setEnabled(false);
			}

			if (locRecType.equals(LocalizedText.getLocalizedString("SELECT")) || locRecType.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {

				field.setHasMapping(false);
				field.setRecordType(null);
				cmbMapName.removeAll();
				cmbMapName.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
				cmbMapName.setText(cmbMapName.getItem(0));
				field.setMapName(null);

			} else {
				field.setRecordType(recType);
				field.setMapName(null);
				// The inbound-data branch replaces the map names just loaded with the special
				// FIELD_GROUP items.
				cmbMapName.setItems(OutboundController.getMapNameComboValues(Utils.getCoreRecordType(cmbRecordType.getText(), OutboundController.isInboundDependencyXML())));

				// Be sure we have the special mapnames on the inbound side
				if (cmbSourceType.getText().equals(LocalizedText.getLocalizedString("INBOUND_DATA"))) {
					cmbMapName.setItems(Utils.getSpecialMapNameItemsFor("FIELD_GROUP"));
					cmbMapName.setEnabled(true);
				}

				cmbMapName.select(0);

				// A record type text with a backslash carries the map name after its last
				// backslash, e.g. "A\\B" gives map name "B". The map name is set from it and the
				// item gets the attribute icon.
				if (cmbRecordType.getText().lastIndexOf("\\") != -1) {
					cmbMapName.setText(cmbRecordType.getText().substring(cmbRecordType.getText().lastIndexOf("\\") + 1));
					field.setMapName(cmbMapName.getText());
					selectedTreeItem.setImage(ImageManager.imgAttribute24x16);
				}

				// Resolve the record the selected record type belongs to, to set the field's parent
				Record record = null;
				// The combo index is assumed to line up with inboundRecordModel. If the record
				// there has a different type, the parent is taken from the selected inbound tree
				// item, either the parent record of a Field or the FieldGroup itself. Any
				// exception, such as an index out of range or a null tree item, leaves record as
				// it was and falls back to lookup by type.
				int idx = cmbRecordType.getSelectionIndex();

				if (idx != -1) {
					try {
						record = (Record) inboundRecordModel.get(idx);
						if (!record.getRecordType().equals(recType)) {
							if (selectedInboundDataTreeItem.getData() instanceof Field) {
								record = ((Field) selectedInboundDataTreeItem.getData()).getParentRecord();
							} else if (selectedInboundDataTreeItem.getData() instanceof FieldGroup) {
								record = (FieldGroup) selectedInboundDataTreeItem.getData();
							} else {
								record = null;
							}
						}
					} catch (Exception e) {
						// NO OP
					}
				}
				if (record == null) {
					record = DataProvider.getRecordByType(recType);
				}
				if (record != null) {
					field.setParent(record.getParentStringSimple());
				}
			}
			selectedTreeItem.setText(field.toString());
			OutboundController.setIcon(field, selectedTreeItem, OutboundController.isHeader(), OutboundController.isTrailer());
			OutboundController.calcPercentMapped();
		} catch (Exception e) {
			new ExceptionScreen(e);
		}

	}

	private void loadConstantValueSelection() {
		selectedTreeItem.setImage(btnIsPrimaryKey.getSelection() ? ImageManager.imgDatabaseColumnPrimary24x16 : ImageManager.imgDatabaseColumn24x16);

		// A constant takes no input from a record, so the record type and map name are cleared
		// before the constant value is loaded.
		field.setRecordType(null);
		field.setMapName(null);
		
		String value = field.getValue() != null ? field.getValue() : "";
		value = Constant.getLocalizedTypeFromConstantType(value);
		DataProvider.loadConstantValueSelection(cmbConstantValue, value);
		
		try {
			// The length of a constant is the localized value's length times the repeat count,
			// e.g. a 3-character value repeated 4 times gives "12". Any exception here is printed
			// and the field's length stays as it was.
			txtLength.setText((value.length() * field.getRepeat()) + "");
			field.setLength(txtLength.getText());
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
    
}
