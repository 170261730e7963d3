package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.Variable;
import com.norsalor.bridgegate.fieldtypes.FieldType;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.DatePatternBuilderDialog;
import com.norsalor.bridgegate.gui.comp.TimeZoneBuilderDialog;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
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

/**
 * Outbound screen section for editing variable actions. Each create...Composite method disposes
 * the current content of variableActionViewForm before building its own, so only one action panel
 * exists at a time.
 */
public class VariableScreen extends OutboundScreenBase {

	private ViewForm variableActionViewForm;
	private ViewForm fieldTypeViewForm;

	private Composite fieldTypeComposite;

	private TreeItem lastSelectedVariableItem;

	private Label lblPattern;
	private Label lblTimeZone;
	private Label lblResetValue;

	private Text txtIncrementBy;
	private Text txtPattern;
	private Text txtTimeZone;
	private Text txtResetValue;

	private Button btnPattern;
	private Button btnTimeZone;

	private Button btnResetBeforeUse;

	private Combo cmbFieldType;

	private Label lblFieldType;
	private boolean precedingActionUsesDate = false;
	private boolean precedingActionUsesConcat = false;

	/**
	 * Builds the empty panel for a reset action and strips the stored settings that belong to
	 * other actions, so a reset variable keeps no leftover set or format values.
	 */
	private void createVariableActionResetComposite() {
		Composite oldComposite = (Composite) variableActionViewForm.getContent();
		if (oldComposite != null && !oldComposite.isDisposed()) {
			oldComposite.dispose();
		}
		Composite variableActionComposite = new Composite(variableActionViewForm, SWT.NONE);
		variableActionComposite.setLayout(new FormLayout());
		variableActionViewForm.setContent(variableActionComposite);

		// The empty panel is installed before this check, so the previous panel is cleared even
		// when no variable is selected.
		if (lastSelectedVariableItem == null) {
			return;
		}
		try {

			if (lastSelectedVariableItem != null && !lastSelectedVariableItem.isDisposed()) {
				Variable var = (Variable) lastSelectedVariableItem.getData();

				if (var != null) {
					HashMap fieldMap = var.getFieldMap();
					if (fieldMap != null) {
						fieldMap.remove("SET_INDEX");
						fieldMap.remove("SET_INDEXTYPE");
						fieldMap.remove("VALUE");
						fieldMap.remove("FILLCHAR");
						fieldMap.remove("LENGTH");
						fieldMap.remove("PADDIR");
						fieldMap.remove("DEFAULT_VALUE");
						fieldMap.remove("IGNORE_GLOBAL_SUB");
						fieldMap.remove("KEEP_ORIG_DATA_ON_ERROR");
						fieldMap.remove("PARENT");
						fieldMap.remove("PATTERN");
						fieldMap.remove("SUBSTRING");
						fieldMap.remove("TRIMDATA");
						fieldMap.remove("URLENCODE");
						fieldMap.remove("INBOUND_PATTERN");
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Also drops FIELDTYPE, RECORD_TYPE, MAPNAME and INCREMENT_BY, then refreshes the tree
		// label.
		clearVariableAction();
		Utils.changeStyles(variableActionComposite);
	}

	/**
	 * The escape-XML action has no options, so the panel stays empty and only the other actions'
	 * stored keys are cleared.
	 */
	private void createVariableActionEscapeXMLDataComposite() {
		Composite oldComposite = (Composite) variableActionViewForm.getContent();
		if (oldComposite != null && !oldComposite.isDisposed()) {
			oldComposite.dispose();
		}
		Composite variableActionComposite = new Composite(variableActionViewForm, SWT.NONE);
		variableActionComposite.setLayout(new FormLayout());
		variableActionViewForm.setContent(variableActionComposite);

		Utils.changeStyles(variableActionComposite);

		if (lastSelectedVariableItem == null) {
			return;
		}
		clearVariableAction();
	}

	/**
	 * Builds the convert-to-field-type panel: a field type combo above a sub-panel that is filled
	 * only for DATE.
	 */
	private void createVariableActionConvertTOFieldTypeComposite() {
		Composite oldComposite = (Composite) variableActionViewForm.getContent();
		if (oldComposite != null && !oldComposite.isDisposed()) {
			oldComposite.dispose();
		}
		Composite variableActionComposite = new Composite(variableActionViewForm, SWT.NONE);
		variableActionComposite.setLayout(new FormLayout());

		lblFieldType = new Label(variableActionComposite, SWT.NONE);
		lblFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));
		cmbFieldType = new Combo(variableActionComposite, SWT.BORDER | SWT.READ_ONLY);
		String[] fieldTypesArray = FieldType.getLocalizedFieldTypes();

		try {
			// Arrays.asList returns a fixed-size list whose remove throws
			// UnsupportedOperationException, so it is copied into an ArrayList first.
			List<String> list = new ArrayList<String>(Arrays.asList(fieldTypesArray));

			// Entries are removed by their localized text, so these keys must give exactly the
			// strings returned by getLocalizedFieldTypes. A missing entry is simply not removed.
			list.remove(LocalizedText.getLocalizedString("BIT_FLAG"));
			list.remove(LocalizedText.getLocalizedString("CONSTANT"));
			list.remove(LocalizedText.getLocalizedString("NUMBER_TO_CHAR"));
			list.remove(LocalizedText.getLocalizedString("PACKED_INT"));
			list.remove(LocalizedText.getLocalizedString("TRANSLATED_FORWARDED_DATA"));
			list.remove(LocalizedText.getLocalizedString("ZONED_INT"));
			fieldTypesArray = list.toArray(new String[0]);

		} catch (Exception e1) {
		}

		cmbFieldType.setItems(fieldTypesArray);
		cmbFieldType.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveConvertToFieldTypeFieldTypeSelection();
			}

		});

		// A new sub-panel holder is created on every rebuild. The previous one was disposed along
		// with the old composite.
		fieldTypeViewForm = new ViewForm(variableActionComposite, SWT.NONE);

		FormData data = new FormData();

		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 10);
		lblFieldType.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 0);
		// The 145 pixel offset is the input column shared by every panel on this screen, so labels
		// and inputs line up.
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		cmbFieldType.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblFieldType, 8);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, 0);
		fieldTypeViewForm.setLayoutData(data);

		variableActionViewForm.setContent(variableActionComposite);
		Utils.changeStyles(variableActionComposite);

		// This assumes a variable is selected and that the item's data is a Variable. Unlike the
		// reset panel, there is no null check here.
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		String fieldType = (String) fieldMap.get("FIELDTYPE");
		// With no stored type, the first combo entry becomes the default and is written back in
		// its internal, not localized, form.
		if (fieldType == null) {
			cmbFieldType.select(0);
			fieldType = cmbFieldType.getText();
			fieldMap.put("FIELDTYPE", FieldType.getFieldTypeFromLocalizedType(fieldType));
		}
		cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));
		// Called directly because setting the combo text from code does not fire the Selection
		// listener. Without it the DATE sub-panel would not appear.
		saveConvertToFieldTypeFieldTypeSelection();

	}

	/**
	 * Stores the chosen field type and shows or clears the DATE sub-panel. It is shared by the
	 * initial load and by user selection.
	 */
	private void saveConvertToFieldTypeFieldTypeSelection() {
		try {
			if (lastSelectedVariableItem == null) {
				return;
			}
			Variable var = (Variable) lastSelectedVariableItem.getData();
			HashMap fieldMap = var.getFieldMap();
			String fieldType = cmbFieldType.getText();

			// Selecting the "SELECT" placeholder removes the stored type instead of saving the
			// placeholder. fieldType then stays localized and never matches "DATE".
			if (LocalizedText.getLocalizedString("SELECT").equals(fieldType)) {
				fieldMap.remove("FIELDTYPE");
			} else {
				fieldType = FieldType.getFieldTypeFromLocalizedType(fieldType);
				fieldMap.put("FIELDTYPE", fieldType);
			}

			// BIT_POSITION is dropped on every type change, so a bit position never outlives the
			// type it was set for.
			fieldMap.remove("BIT_POSITION");

			// The comparison uses the internal type name produced by
			// getFieldTypeFromLocalizedType, not the text shown in the combo.
			if ("DATE".equals(fieldType)) {
				createConvertToFieldTypeDateComposite();
			} else {
				Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
				if (oldComposite != null && !oldComposite.isDisposed()) {
					oldComposite.dispose();
				}
			}

			// The tree label is derived from the field map, so it is refreshed after every change.
			lastSelectedVariableItem.setText(var.getDisplayString());
		} catch (Throwable t) {
			new ExceptionScreen(t);
		}
	}

	/**
	 * Builds the pattern and time zone rows for a DATE conversion. Both values are saved when
	 * their text box loses focus.
	 */
	private void createConvertToFieldTypeDateComposite() {
		Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
		if (oldComposite != null && !oldComposite.isDisposed()) {
			oldComposite.dispose();
		}
		fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);

		fieldTypeComposite.setLayout(new FormLayout());

		this.lblPattern = new Label(this.fieldTypeComposite, SWT.NONE);
		this.lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));
		this.txtPattern = new Text(this.fieldTypeComposite, SWT.BORDER);

		this.txtPattern.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				saveOutboundPatternSelection();
			}
		});
		this.btnPattern = new Button(this.fieldTypeComposite, SWT.PUSH);
		this.btnPattern.setText("...");
		this.btnPattern.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				if (lastSelectedVariableItem != null) {
					Variable var = (Variable) lastSelectedVariableItem.getData();
					HashMap fieldMap = var.getFieldMap();

					// The dialog is given both the text box and the field map so it can fill in
					// the pattern. The same applies to the time zone dialog below.
					new DatePatternBuilderDialog(txtPattern, 5, fieldMap);
				}
			}
		});
		this.lblTimeZone = new Label(this.fieldTypeComposite, SWT.NONE);
		this.lblTimeZone.setText(LocalizedText.getLocalizedString("LBL_TIMEZONE"));
		this.txtTimeZone = new Text(this.fieldTypeComposite, SWT.BORDER);
		this.txtTimeZone.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				saveOutboundTimeZoneSelection();
			}
		});
		this.btnTimeZone = new Button(this.fieldTypeComposite, SWT.PUSH);
		this.btnTimeZone.setText("...");
		this.btnTimeZone.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (lastSelectedVariableItem != null) {
					Variable var = (Variable) lastSelectedVariableItem.getData();
					HashMap fieldMap = var.getFieldMap();

					new TimeZoneBuilderDialog(txtTimeZone, 5, fieldMap);
				}
			}
		});

		FormData data = new FormData();
		data = new FormData();
		// FormAttachment(1, 0) places the row at 1% of the sub-panel height, not at a fixed
		// offset.
		data.top = new FormAttachment(1, 0);
		data.left = new FormAttachment(1, 10);
		this.lblPattern.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(1, 0);
		data.left = new FormAttachment(0, 145);
		// The -40 right margin leaves room for the "..." button, which attaches to the text box's
		// right edge.
		data.right = new FormAttachment(100, -40);
		this.txtPattern.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(1, 0);
		data.left = new FormAttachment(this.txtPattern, 1);
		data.right = new FormAttachment(100, -10);
		data.height = 20;

		this.btnPattern.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblPattern, 8);
		data.left = new FormAttachment(0, 10);
		this.lblTimeZone.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblPattern, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -40);
		this.txtTimeZone.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblPattern, 8);
		data.left = new FormAttachment(this.txtTimeZone, 1);
		data.right = new FormAttachment(100, -10);
		data.height = 20;

		this.btnTimeZone.setLayoutData(data);
		fieldTypeViewForm.setContent(fieldTypeComposite);
		Utils.changeStyles(fieldTypeComposite);

		// Loading runs after the widgets exist and the sub-panel is installed, because the loaders
		// write into these text boxes.
		loadOutboundPatternSelection();
		loadTimeZoneSelection();
	}

	/**
	 * Builds the count panel: the increment step, plus an optional reset value shown only while
	 * "reset before use" is ticked.
	 */
	private void createVariableActionCountComposite() {
		Composite oldComposite = (Composite) variableActionViewForm.getContent();
		if (oldComposite != null && !oldComposite.isDisposed()) {
			oldComposite.dispose();
		}
		Composite variableActionComposite = new Composite(variableActionViewForm, SWT.NONE);
		variableActionComposite.setLayout(new FormLayout());

		Label lblIncrementBy = new Label(variableActionComposite, SWT.NONE);
		lblIncrementBy.setText(LocalizedText.getLocalizedString("LBL_INC_BY"));
		txtIncrementBy = new Text(variableActionComposite, SWT.BORDER);
		// Nine digits caps the step at 999,999,999, which stays below the int maximum of
		// 2,147,483,647. The key listener limits input to integer characters.
		txtIncrementBy.setTextLimit(9);
		txtIncrementBy.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				Utils.checkInteger(evt);
			}
		});
		txtIncrementBy.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				saveIncrementBy();
			}
		});

		btnResetBeforeUse = new Button(variableActionComposite, SWT.CHECK);
		btnResetBeforeUse.setText(LocalizedText.getLocalizedString("BTN_RESET_BEFORE_USE"));

		lblResetValue = new Label(variableActionComposite, SWT.NONE);
		lblResetValue.setText(LocalizedText.getLocalizedString("LBL_RESET_VAL"));
		// The reset value stays hidden until the checkbox is ticked. The checkbox listener toggles
		// both widgets together.
		lblResetValue.setVisible(false);
		txtResetValue = new Text(variableActionComposite, SWT.BORDER);
		txtResetValue.setVisible(false);
		txtResetValue.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				saveResetValue();
			}
		});
		btnResetBeforeUse.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				if (btnResetBeforeUse.getSelection()) {
					lblResetValue.setVisible(true);
					txtResetValue.setVisible(true);
				} else {
					lblResetValue.setVisible(false);
					txtResetValue.setVisible(false);
					// Unticking removes the stored RESET_VALUE and empties the box, so a hidden
					// value is not saved again when focus leaves. This listener assumes a variable
					// is selected.
					Variable var = (Variable) lastSelectedVariableItem.getData();
					var.getFieldMap().remove("RESET_VALUE");
					txtResetValue.setText("");
				}
			}
		});

		FormData data = new FormData();

		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 10);
		lblIncrementBy.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		txtIncrementBy.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblIncrementBy, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		btnResetBeforeUse.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnResetBeforeUse, 0);
		data.left = new FormAttachment(0, 10);
		lblResetValue.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(btnResetBeforeUse, 0);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		txtResetValue.setLayoutData(data);
		variableActionViewForm.setContent(variableActionComposite);
		// Stored values are loaded after the widgets are created so the loaders have text boxes to
		// fill.
		loadIncrementBy();
		loadResetValue();
	}

	/**
	 * Builds the set-value panel with every field type available. The sub-panel depends on the
	 * type chosen.
	 */
	private void createVariableActionSetComposite() {
		Composite oldComposite = (Composite) variableActionViewForm.getContent();
		if (oldComposite != null && !oldComposite.isDisposed()) {
			oldComposite.dispose();
		}
		Composite variableActionComposite = new Composite(variableActionViewForm, SWT.NONE);
		variableActionComposite.setLayout(new FormLayout());

		lblFieldType = new Label(variableActionComposite, SWT.NONE);
		lblFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));

		cmbFieldType = new Combo(variableActionComposite, SWT.BORDER | SWT.READ_ONLY);

		cmbFieldType.setItems(FieldType.getLocalizedFieldTypes());
		cmbFieldType.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveFieldTypeSelection();
			}

		});

		fieldTypeViewForm = new ViewForm(variableActionComposite, SWT.NONE);

		FormData data = new FormData();

		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 10);
		lblFieldType.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		cmbFieldType.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblFieldType, 8);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, 0);
		fieldTypeViewForm.setLayoutData(data);

		variableActionViewForm.setContent(variableActionComposite);
		Utils.changeStyles(variableActionComposite);

		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		String fieldType = (String) fieldMap.get("FIELDTYPE");
		if (fieldType == null) {
			cmbFieldType.select(0);
			fieldType = cmbFieldType.getText();
			fieldMap.put("FIELDTYPE", FieldType.getFieldTypeFromLocalizedType(fieldType));
		}
		cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));
		// saveFieldTypeSelection builds the sub-panel for the type, so the default value can only
		// be loaded after it.
		saveFieldTypeSelection();
		loadDefaultValue();
	}

	/**
	 * Same layout as the set panel, but BIT_FLAG is never offered. DATE is also withheld when a
	 * preceding action uses a date but none uses concatenation.
	 */
	private void createVariableActionConcatenateComposite() {
		Composite oldComposite = (Composite) variableActionViewForm.getContent();
		if (oldComposite != null && !oldComposite.isDisposed()) {
			oldComposite.dispose();
		}
		Composite variableActionComposite = new Composite(variableActionViewForm, SWT.NONE);
		variableActionComposite.setLayout(new FormLayout());

		lblFieldType = new Label(variableActionComposite, SWT.NONE);
		lblFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));
		cmbFieldType = new Combo(variableActionComposite, SWT.BORDER | SWT.READ_ONLY);

		cmbFieldType.setItems(FieldType.getLocalizedFieldTypes());
		cmbFieldType.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveFieldTypeSelection();
			}

		});

		try {
			// Combo.remove(String) throws IllegalArgumentException when the item is absent. The
			// empty catch lets a missing entry pass silently.
			cmbFieldType.remove(LocalizedText.getLocalizedString("BIT_FLAG"));

			if (precedingActionUsesDate && !precedingActionUsesConcat) {
				cmbFieldType.remove(LocalizedText.getLocalizedString("DATE"));
			}
		} catch (Exception e1) {
		}

		fieldTypeViewForm = new ViewForm(variableActionComposite, SWT.NONE);

		FormData data = new FormData();

		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 10);
		lblFieldType.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		cmbFieldType.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblFieldType, 8);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, 0);
		fieldTypeViewForm.setLayoutData(data);

		variableActionViewForm.setContent(variableActionComposite);
		Utils.changeStyles(variableActionComposite);

		// A stored type that was removed from the combo above is passed to setText, which then
		// does not match any remaining item.
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		String fieldType = (String) fieldMap.get("FIELDTYPE");
		if (fieldType == null) {
			cmbFieldType.select(0);
			fieldType = cmbFieldType.getText();
			fieldMap.put("FIELDTYPE", FieldType.getFieldTypeFromLocalizedType(fieldType));
		}
		cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));
		saveFieldTypeSelection();

	}

	/**
	 * Clears the stored keys shared by several actions and refreshes the tree label. It does
	 * nothing when no variable is selected or its tree item is disposed.
	 */
	private void clearVariableAction() {
		if (lastSelectedVariableItem != null && !lastSelectedVariableItem.isDisposed()) {
			Variable var = (Variable) lastSelectedVariableItem.getData();
			HashMap fieldMap = var.getFieldMap();

			fieldMap.remove("FIELDTYPE");
			fieldMap.remove("RECORD_TYPE");
			fieldMap.remove("MAPNAME");
			fieldMap.remove("INCREMENT_BY");

			lastSelectedVariableItem.setText(var.getDisplayString());
		}
	}
}
