package com.norsalor.bridgegate.gui.screen.outbound;

import com.google.common.collect.ImmutableList;
import com.norsalor.bridgegate.Variable;
import com.norsalor.bridgegate.VariableList;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.fieldtypes.FieldType;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.AdvancedPropertiesDialog;
import com.norsalor.bridgegate.gui.comp.DatePatternBuilderDialog;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.DataSourceComposite;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingDataGenerator;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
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
import org.eclipse.swt.widgets.TreeItem;

/**
 * Editor for one outbound variable. Every handler acts on whichever tree item is in
 * lastSelectedVariableItem and writes its changes straight into that variable's field map.
 */
public class VariableScreen extends OutboundScreenBase {

	private Text txtPattern;
	private Text txtLength;

	private Button btnPattern;
	private Button btnTrimData;
	private Button btnURLEncodeData;
	private Button btnAdvancedProperties;

	private Button btnReportTruncation;
	private Button btnUseRoundingForFloats;
	private Button btnIgnoreGlobalSub;
	private Button btnEscapeXML;

	private Combo cmbVariableAction;
	private Combo cmbFieldType;
	private Combo cmbConvertCase;
	private Combo cmbPadDir;
	private Combo cmbFillChar;

	private TreeItem lastSelectedVariableItem;

	private Label lblPattern;
	private Label lblPadDir;
	private Label lblFillChar;
	private Label lblLength;
	private Label lblDataSource;
	private Label lblDataSourceSeparator;
	private Label lblFormatOptions;
	private Label lblFormatOptionsSeparator;
	private ViewForm fieldTypeViewForm;

	private Composite fieldTypeComposite;

	/**
	 * Applies the field type chosen in cmbFieldType to the selected variable and rebuilds the
	 * type-specific panel to match. Does nothing if no variable is selected. Any Throwable is
	 * shown in an ExceptionScreen rather than passed on to the SWT event loop.
	 */
	private void saveFieldTypeForDateDiffSelection() {
		try {
			if (this.lastSelectedVariableItem == null) {
				return;
			}

			Variable var = (Variable) this.lastSelectedVariableItem.getData();

			HashMap fieldMap = var.getFieldMap();

			String fieldType = this.cmbFieldType.getText();

			// Picking the localized "SELECT" entry means no type, so the key is removed rather
			// than stored as text. Any other entry is turned from its localized label into the
			// internal type name before it is stored.
			if (LocalizedText.getLocalizedString("SELECT").equals(fieldType)) {
				fieldMap.remove("FIELDTYPE");
			} else {
				fieldType = FieldType.getFieldTypeFromLocalizedType(fieldType);

				fieldMap.put("FIELDTYPE", fieldType);
			}

			// BIT_POSITION is dropped on every type change, even when the new type is BIT_FLAG. A
			// bit position left over from an earlier choice is never carried over.
			fieldMap.remove("BIT_POSITION");

			// These comparisons expect the internal name. When "SELECT" was chosen, fieldType
			// still holds the localized label, so it matches none of them and the else branch
			// runs.
			if ("ALPHA".equals(fieldType)) {
				createFieldTypeAlphaComposite();
			} else if ("DATE".equals(fieldType)) {
				createFieldTypeForDateDiffComposite();
			} else if ("INTEGER".equals(fieldType)) {
				createFieldTypeIntegerComposite();
			} else if ("FLOAT".equals(fieldType)) {
				createFieldTypeFloatComposite();
			} else if ("CONSTANT".equals(fieldType)) {
				createFieldTypeConstantComposite();
			} else if (("PACKED_INT".equals(fieldType)) || ("ZONED_INT".equals(fieldType))) {
				createFieldTypePackedIntComposite();
			} else if ("BIT_FLAG".equals(fieldType)) {
				createFieldTypeBitFlagComposite();
			} else {
				// For an unknown type, or no type, the old panel is disposed and nothing replaces
				// it, so the view form is left empty.
				Composite oldComposite = (Composite) this.fieldTypeViewForm.getContent();
				if ((oldComposite != null) && (!oldComposite.isDisposed())) {
					oldComposite.dispose();
				}

			}

			// The tree label is rebuilt after the map has changed so that it shows the new type.
			this.lastSelectedVariableItem.setText(var.getDisplayString());

			refreshDataSourceCompositePatterns();
		} catch (Throwable t) {
			new ExceptionScreen(t);
		}

	}

	/**
	 * Builds the data source picker for the selected variable and attaches it below top. If the
	 * item's data is not a Variable, the loop body never runs and the picker starts with None.
	 */
	private DataSourceComposite createDataSourceComposite(Composite parent, Control top) {
		Option<MappingData> mapping = None.of();
		for (Variable var : GeneralUtil.safeCast(this.lastSelectedVariableItem.getData(), Variable.class)) {
			mapping = getMapping(var);
			// A mapping that was auto-corrected is written back right away, so the stored fields
			// match what the picker shows.
			if ((var != null) && (var.getField() != null) && (var.getField().isAutoCorrectedMapping()))
				saveMapping(mapping);
			enableDisableInboundPattern(mapping);
			enableDisableOutboundPattern(mapping);
		}

		DataSourceComposite compositeDataSource = new DataSourceComposite(parent, mapping);
		compositeDataSource.addUpdateListener(new UpdateListener<Option<MappingData>>() {
			@Override
			public void valueChanged(Option<MappingData> oldValue, Option<MappingData> newValue) {
				VariableScreen.this.saveMapping(newValue);
				VariableScreen.this.enableDisableInboundPattern(newValue);
				VariableScreen.this.enableDisableOutboundPattern(newValue);
				VariableScreen.this.resizeScrollBars();
				// Once the user has picked a mapping, the auto-corrected flag is cleared, so later
				// refreshes do not save over the user's choice.
				for (Variable var : GeneralUtil.safeCast(
						VariableScreen.this.lastSelectedVariableItem.getData(), Variable.class)) {
					// This assumes getField() is not null here, unlike the null check made above.
					var.getField().setAutoCorrectedMapping(false);
				}
			}
		});

		FormData data = new FormData();
		data.top = new FormAttachment(top, 6);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		compositeDataSource.setLayoutData(data);

		resizeScrollBars();

		return compositeDataSource;
	}

	/**
	 * Does the same work as the opening part of createDataSourceComposite, without building a
	 * widget. It is used after a type change, so pattern fields are enabled or disabled to match
	 * the current mapping.
	 */
	private void refreshDataSourceCompositePatterns() {
		Option<MappingData> mapping = None.of();
		for (Variable var : GeneralUtil.safeCast(this.lastSelectedVariableItem.getData(), Variable.class)) {
			mapping = getMapping(var);
			if ((var != null) && (var.getField() != null) && (var.getField().isAutoCorrectedMapping()))
				saveMapping(mapping);
			enableDisableInboundPattern(mapping);
			enableDisableOutboundPattern(mapping);
		}
	}

	/**
	 * Replaces the variable's mapping with newValue. The old mapping is always removed first. With
	 * None, the variable ends up unmapped. Otherwise the inner loop runs once for the single
	 * value.
	 */
	private void saveMapping(Option<MappingData> newValue) {
		for (Variable var : GeneralUtil.safeCast(this.lastSelectedVariableItem.getData(), Variable.class)) {
			removeMapping(var);
			for (MappingData mapping : newValue) {
				Log.debug(getClass(), String.format("Mapping %s to %s", new Object[] { var.toString(),
						newValue.toString() }));
				mapTo(var, mapping);
			}
			updateVariableItemLabel(this.lastSelectedVariableItem, var);
		}
	}

	private Option<MappingData> getMapping(Variable var) {
		return MappingDataGenerator.getMappingData(var.getField());
	}

	private void mapTo(Variable var, MappingData mapping) {
		mapping.map(var.getField());
		var.updateFieldMap();
	}

	/**
	 * Clears the field's mapping and also removes every mapping-related key from the field map. If
	 * a new mapping key is added elsewhere, it must be added to this list too, or stale values
	 * will remain after a remap.
	 */
	private void removeMapping(Variable var) {
		var.getField().removeMapping();
		List<String> removes = ImmutableList.of("MAP_REPETITION_INDEX", "MAPNAME", "PARENT", "RECORD_TYPE",
				"VARIABLE_COLLECTION_ACTION", "VARIABLE_COLLECTION_INDEX", "VALUE", "WF_ITEM_ID",
				"WF_ITEM_LOCATION");

		for (String remove : removes)
			var.getFieldMap().remove(remove);
	}

	/**
	 * A blank localized action is not written to cmbVariableAction, so the combo keeps its current
	 * text. The tree label is still refreshed.
	 */
	private void updateVariableItemLabel(TreeItem treeItem, Variable var) {
		if (null != var) {
			String localizedTypeFromVariableAction = VariableList.getLocalizedTypeFromVariableAction(var.getAction());

			if (StringUtils.isNotBlank(localizedTypeFromVariableAction)) {
				this.cmbVariableAction.setText(VariableList.getLocalizedTypeFromVariableAction(var.getAction()));
			}
			treeItem.setText(var.getDisplayString());
		}
	}

	/**
	 * Rebuilds the panel for the ALPHA field type. The old content of the view form is disposed
	 * first, so that repeated type changes do not pile up composites.
	 */
	private void createFieldTypeAlphaComposite() {
		Composite oldComposite = (Composite) this.fieldTypeViewForm.getContent();
		if ((oldComposite != null) && (!oldComposite.isDisposed())) {
			oldComposite.dispose();
		}
		this.fieldTypeComposite = new Composite(this.fieldTypeViewForm, 0);
		this.fieldTypeComposite.setLayout(new FormLayout());
		this.lblDataSource = new Label(this.fieldTypeComposite, 0);
		this.lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));
		this.lblDataSourceSeparator = new Label(this.fieldTypeComposite, 0);
		this.lblDataSourceSeparator.setImage(ImageManager.imgLine);
		// This must be created before the format option labels, because their top attachments
		// refer to it.
		DataSourceComposite inboundDataComposite = createDataSourceComposite(this.fieldTypeComposite,
				this.lblDataSource);
		this.lblFormatOptions = new Label(this.fieldTypeComposite, 0);
		this.lblFormatOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));
		this.lblFormatOptionsSeparator = new Label(this.fieldTypeComposite, 0);
		this.lblFormatOptionsSeparator.setImage(ImageManager.imgLine);
		this.lblPattern = new Label(this.fieldTypeComposite, 0);
		this.lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));
		this.txtPattern = new Text(this.fieldTypeComposite, 2048);
		this.txtPattern.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				VariableScreen.this.saveOutboundPatternSelection();
			}
		});
		this.btnPattern = new Button(this.fieldTypeComposite, 8);
		this.btnPattern.setText("...");
		// Event type 13 is the SWT selection event.
		this.btnPattern.addListener(13, new Listener() {
			@SuppressWarnings("unchecked")
			public void handleEvent(Event event) {
				if (VariableScreen.this.lastSelectedVariableItem != null) {
					Variable var = (Variable) VariableScreen.this.lastSelectedVariableItem.getData();

					HashMap fieldMap = var.getFieldMap();

					new DatePatternBuilderDialog(VariableScreen.this.txtPattern, 5, fieldMap);
				}
			}
		});
		Label lblConvertCase = new Label(this.fieldTypeComposite, 0);
		lblConvertCase.setText(LocalizedText.getLocalizedString("LBL_CONVERT_CASE"));
		this.cmbConvertCase = new Combo(this.fieldTypeComposite, 2056);
		this.cmbConvertCase.setItems(new String[] { LocalizedText.getLocalizedString("DO_NOT_CONVERT"),
				LocalizedText.getLocalizedString("UPPER_CASE"), LocalizedText.getLocalizedString("LOWER_CASE"),
				LocalizedText.getLocalizedString("PROPER_CASE") });
		this.cmbConvertCase.addListener(13, new Listener() {
			public void handleEvent(Event event) {
				VariableScreen.this.saveConvertCaseSelection();
			}
		});
		this.lblPadDir = new Label(this.fieldTypeComposite, 0);
		this.lblPadDir.setText(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION"));
		this.cmbPadDir = new Combo(this.fieldTypeComposite, 2056);
		this.cmbPadDir.setItems(new String[] { LocalizedText.getLocalizedString("RIGHT"),
				LocalizedText.getLocalizedString("LEFT") });
		// Defaults to the first entry, RIGHT. Later, loadPadDirSelection may overwrite it with the
		// stored value.
		this.cmbPadDir.setText(this.cmbPadDir.getItem(0));

		this.cmbPadDir.addListener(13, new Listener() {
			public void handleEvent(Event event) {
				VariableScreen.this.savePadDirSelection();
			}
		});
		this.lblFillChar = new Label(this.fieldTypeComposite, 0);
		this.lblFillChar.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR"));
		// Unlike the other combos, this one is not read-only, so any fill character can be typed.
		// That is why the value is saved on focus loss as well as on selection.
		this.cmbFillChar = new Combo(this.fieldTypeComposite, 2048);
		this.cmbFillChar.setItems(new String[] { LocalizedText.getLocalizedString("SPACE") });

		this.cmbFillChar.addListener(13, new Listener() {
			public void handleEvent(Event event) {
				VariableScreen.this.saveFillCharSelection();
			}
		});
		this.cmbFillChar.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				VariableScreen.this.saveFillCharSelection();
			}
		});
		this.lblLength = new Label(this.fieldTypeComposite, 0);
		this.lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));
		this.txtLength = new Text(this.fieldTypeComposite, 2048);
		// Nine digits always fit in an int, since 999,999,999 is less than 2,147,483,647.
		this.txtLength.setTextLimit(9);
		this.txtLength.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				// Key presses are filtered so that only integer input reaches the field.
				Utils.checkInteger(evt);
			}
		});
		this.txtLength.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				VariableScreen.this.saveLengthSelection();
			}
		});
		this.btnTrimData = new Button(this.fieldTypeComposite, 16777248);
		this.btnTrimData.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA"));
		this.btnTrimData.addListener(13, new Listener() {
			public void handleEvent(Event event) {
				VariableScreen.this.saveTrimDataSelection();
			}
		});
		this.btnURLEncodeData = new Button(this.fieldTypeComposite, 16777248);
		this.btnURLEncodeData.setText(LocalizedText.getLocalizedString("BTN_URLENCODE_DATA"));
		this.btnURLEncodeData.addListener(13, new Listener() {
			public void handleEvent(Event event) {
				VariableScreen.this.saveURLEncodeDataSelection();
			}
		});
		this.btnReportTruncation = new Button(this.fieldTypeComposite, 32);
		this.btnReportTruncation.setText(LocalizedText.getLocalizedString("BTN_REPORT_TRUNCATION_ERRORS"));
		this.btnReportTruncation.addListener(13, new Listener() {
			public void handleEvent(Event event) {
				VariableScreen.this.saveReportFieldTruncation();
			}
		});
		this.btnUseRoundingForFloats = new Button(this.fieldTypeComposite, 32);
		this.btnUseRoundingForFloats.setText(LocalizedText.getLocalizedString("BTN_ALLOW_ROUNDING_FOR_FLOAT"));
		this.btnUseRoundingForFloats.addListener(13, new Listener() {
			public void handleEvent(Event event) {
				VariableScreen.this.saveReportFieldTruncation();
			}
		});
		// Starts disabled. Other code is left to enable it for types where it applies.
		this.btnUseRoundingForFloats.setEnabled(false);
		this.btnIgnoreGlobalSub = new Button(this.fieldTypeComposite, 32);
		this.btnIgnoreGlobalSub.setText(LocalizedText.getLocalizedString("IGNORE_GLOBAL_SUB"));
		this.btnIgnoreGlobalSub.addListener(13, new Listener() {
			public void handleEvent(Event event) {
				VariableScreen.this.saveIgnoreGlobalSub();
			}
		});
		this.btnAdvancedProperties = new Button(this.fieldTypeComposite, 8);

		// The button label is built from the variable's field map when a variable is selected.
		// Otherwise the default localized text is used.
		HashMap fieldMap;
		if (this.lastSelectedVariableItem != null) {
			Variable var = (Variable) this.lastSelectedVariableItem.getData();

			@SuppressWarnings("unchecked")
			HashMap<String, String> temp = var.getFieldMap();
			fieldMap = temp;

			this.btnAdvancedProperties.setText(Utils.setAdvancedPropertiesButtonText(fieldMap));
		} else {
			this.btnAdvancedProperties.setText(LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES"));
		}
		this.btnAdvancedProperties.addListener(13, new Listener() {
			public void handleEvent(Event event) {
				if (VariableScreen.this.lastSelectedVariableItem != null) {
					Variable var = (Variable) VariableScreen.this.lastSelectedVariableItem.getData();

					new AdvancedPropertiesDialog(2, var, VariableScreen.this.btnAdvancedProperties);
				}
			}
		});
		// The escape checkbox exists only for XML output. Code that uses btnEscapeXML must make
		// the same isXML check, because the field is not created otherwise.
		if (OutboundController.isXML()) {
			this.btnEscapeXML = new Button(this.fieldTypeComposite, 32);
			this.btnEscapeXML.setText(LocalizedText.getLocalizedString("BTN_ESCAPE_XML"));
			this.btnEscapeXML.addListener(13, new Listener() {
				public void handleEvent(Event event) {
					try {
						VariableScreen.this.saveEscapeXML();
					} catch (Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});
		}
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 10);
		this.lblDataSource.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(0, 7);
		data.left = new FormAttachment(-17, 145);
		data.right = new FormAttachment(100, -10);
		this.lblDataSourceSeparator.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(inboundDataComposite, 1);
		data.left = new FormAttachment(0, 10);
		this.lblFormatOptions.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(inboundDataComposite, 7);
		data.left = new FormAttachment(this.lblFormatOptions, 1);
		data.right = new FormAttachment(100, -8);
		this.lblFormatOptionsSeparator.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(this.lblFormatOptions, 6);
		data.left = new FormAttachment(0, 10);
		this.lblPattern.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(this.lblFormatOptions, 6);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -40);
		this.txtPattern.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(this.lblFormatOptions, 6);
		data.left = new FormAttachment(this.txtPattern, 1);
		data.right = new FormAttachment(100, -10);
		data.height = 20;
		this.btnPattern.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(this.lblPattern, 7);
		data.left = new FormAttachment(0, 10);
		lblConvertCase.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(this.lblPattern, 7);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		this.cmbConvertCase.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblConvertCase, 8);
		data.left = new FormAttachment(0, 10);
		this.lblPadDir.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblConvertCase, 8);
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
		data = new FormData();
		data.top = new FormAttachment(this.lblLength, 14);
		data.left = new FormAttachment(0, 10);
		this.btnTrimData.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(this.btnTrimData, 2);
		data.left = new FormAttachment(0, 10);
		this.btnURLEncodeData.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(this.btnURLEncodeData, 2);
		data.left = new FormAttachment(0, 10);
		this.btnReportTruncation.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(this.btnReportTruncation, 2);
		data.left = new FormAttachment(0, 10);
		this.btnUseRoundingForFloats.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(this.btnUseRoundingForFloats, 2);
		data.left = new FormAttachment(0, 10);
		this.btnIgnoreGlobalSub.setLayoutData(data);
		// The advanced properties button is anchored below the last checkbox that exists, which is
		// either the global substitution box or the XML escape box.
		Button nextButton = this.btnIgnoreGlobalSub;
		if (OutboundController.isXML()) {
			data = new FormData();
			data.top = new FormAttachment(this.btnIgnoreGlobalSub, 2);
			data.left = new FormAttachment(0, 10);
			this.btnEscapeXML.setLayoutData(data);
			loadEscapeXML();
			nextButton = this.btnEscapeXML;
		}
		data = new FormData();
		data.top = new FormAttachment(nextButton, 8);
		data.left = new FormAttachment(0, 30);
		data.right = new FormAttachment(100, -30);
		this.btnAdvancedProperties.setLayoutData(data);

		// The values are loaded only after the composite has been set as content and styled. The
		// load methods fill in widgets that must already exist.
		this.fieldTypeViewForm.setContent(this.fieldTypeComposite);
		Utils.changeStyles(this.fieldTypeComposite);
		loadOutboundPatternSelection();
		loadTimeZoneSelection();
		loadConvertCaseSelection();
		loadPadDirSelection();
		loadFillCharSelection();
		loadLengthSelection();
		loadTrimDataSelection();
		loadURLEncodeDataSelection();
		loadReportFieldTruncation();
		loadIgnoreGlobalSub();
	}
}
