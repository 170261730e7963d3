package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.db.TrackingReportField;
import com.norsalor.bridgegate.gui.comp.AdvancedPropertiesDialog;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.DataSourceComposite;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import java.util.HashMap;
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

/**
 * Screen that edits one outbound tracking report field. The field-type panel inside
 * fieldTypeViewForm is rebuilt whenever the field type changes, and the widget fields hold only
 * the controls of the panel currently shown.
 */
public class TrackingReportScreen extends OutboundScreenBase {

	private TrackingReportField lastSelectedTrackingReportField;

	private Text txtPattern;
	private Text txtPrecision;
	private Text txtDefVal;
	private Button btnTrimData;
	private Button btnURLEncodeData;
	private Button btnAdvancedProperties;
	private Button btnReportTruncation;
	private Button btnIsSigned;
	private Button btnUseRoundingForFloats;
	private Button btnIgnoreGlobalSub;
	private Combo cmbOnError;
	private Combo cmbBitPosition;
	private Combo cmbBitValue;

	private Label lblPattern;
	private Label lblOnError;
	private Label lblPrecision;
	private Label lblDataSource;
	private Label lblDataSourceSeparator;
	private Label lblFormatOptions;
	private Label lblFormatOptionsSeparator;
	private Label lblDefVal;

	private ViewForm fieldTypeViewForm;
	private Composite fieldTypeComposite;

	/**********************************************************************
	 * This function creates the 'Packed Integer' GUI panel.
	 **********************************************************************/
	private void createFieldTypePackedIntComposite() {
		//Dispose old composite
		Composite oldComposite = (Composite)fieldTypeViewForm.getContent();
		// Only one panel may live in the view form at a time. Without this dispose, every rebuild
		// would leave the old controls alive, along with their listeners that still write to the
		// selected field.
		if(oldComposite != null && !oldComposite.isDisposed()) {
			oldComposite.dispose();
		}

		//Create new composite
		fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
		fieldTypeComposite.setLayout(new FormLayout());

		lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
		lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));
		lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);
		lblDataSourceSeparator.setImage(ImageManager.imgLine);

		DataSourceComposite inboundDataSourceComposite = createDataSourceComposite(fieldTypeComposite, lblDataSource);

		lblFormatOptions = new Label(fieldTypeComposite, SWT.NONE);
		lblFormatOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));
		lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
		lblFormatOptionsSeparator.setImage(ImageManager.imgLine);

		lblPattern = new Label(fieldTypeComposite, SWT.NONE);
		lblPattern.setText(LocalizedText.getLocalizedString("LBL_DECIMAL_POINT_PRECISION"));
		txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
		// The pattern, precision and default value are saved on focus loss rather than on every
		// key, so the field is written once per edit.
		txtPattern.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				saveOutboundPatternSelection();
			}
		});

		btnIsSigned = new Button(fieldTypeComposite, SWT.CHECK);
		btnIsSigned.setText(LocalizedText.getLocalizedString("LBL_SIGNED"));
		btnIsSigned.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveSignedSelection();
			}
		});

		lblPrecision = new Label(fieldTypeComposite, SWT.NONE);
		lblPrecision.setText(LocalizedText.getLocalizedString("LBL_PRECISION"));
		txtPrecision = new Text(fieldTypeComposite, SWT.BORDER);
		// Nine digits always fit in an int. The key filter together with this limit keeps the
		// precision text parseable as an int.
		txtPrecision.setTextLimit(9);
		txtPrecision.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				// Key presses that would make the text non-integer are rejected here. Pasted text
				// is not covered by this listener.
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
		// READ_ONLY keeps the value to these two items. The save and load code then works with the
		// selected item rather than with free text.
		cmbOnError = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbOnError.setItems(new String[] {LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"), LocalizedText.getLocalizedString("LEAVE_BLANK")});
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

		btnTrimData = new Button(fieldTypeComposite, 16777248);
		btnTrimData.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA"));
		btnTrimData.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveTrimDataSelection();
			}
		});

		btnURLEncodeData = new Button(fieldTypeComposite, 16777248);
		btnURLEncodeData.setText(LocalizedText.getLocalizedString("BTN_URLENCODE_DATA"));
		btnURLEncodeData.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveURLEncodeDataSelection();
			}
		});

		btnReportTruncation = new Button(fieldTypeComposite, SWT.CHECK);
		btnReportTruncation.setText(LocalizedText.getLocalizedString("BTN_REPORT_TRUNCATION_ERRORS"));
		btnReportTruncation.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveReportFieldTruncation();
			}
		});
		// Starts disabled, and nothing in this method enables it. Whatever enables it has to run
		// after this panel is built, because a rebuild resets it to disabled.
		btnReportTruncation.setEnabled(false);

		btnUseRoundingForFloats = new Button(fieldTypeComposite, SWT.CHECK);
		btnUseRoundingForFloats.setText(LocalizedText.getLocalizedString("BTN_ALLOW_ROUNDING_FOR_FLOAT"));
		btnUseRoundingForFloats.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveReportFieldTruncation();
			}
		});
		// Starts disabled on every rebuild, just like the truncation checkbox.
		btnUseRoundingForFloats.setEnabled(false);
		
		btnIgnoreGlobalSub = new Button(fieldTypeComposite, SWT.CHECK);
		btnIgnoreGlobalSub.setText(LocalizedText.getLocalizedString("IGNORE_GLOBAL_SUB"));
		btnIgnoreGlobalSub.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveIgnoreGlobalSub();
			}
		});

		btnAdvancedProperties = new Button(fieldTypeComposite, SWT.PUSH);
		// With no field selected, the button shows the plain localized caption. Otherwise the
		// caption comes from the field's template attributes, so it can reflect properties that
		// were already set.
		if(lastSelectedTrackingReportField != null) {
			Field fld = lastSelectedTrackingReportField.getField();
			HashMap fieldMap = fld.getTemplateAttribs();
			btnAdvancedProperties.setText(Utils.setAdvancedPropertiesButtonText(fieldMap));
		} else {
			btnAdvancedProperties.setText(LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES"));
		}
		btnAdvancedProperties.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Clicks are ignored while no field is selected, because the dialog needs a Field
				// to edit.
				if(lastSelectedTrackingReportField != null) {
					Field fld = lastSelectedTrackingReportField.getField();
					//Set the inbound type of the field on the button data
					btnAdvancedProperties.setData("INBOUND_TYPE", getInboundType(fld));
					
					new AdvancedPropertiesDialog(SWT.NONE, fld, btnAdvancedProperties);
				}
			}
		});

		//Set the layouts
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 10);
		lblDataSource.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 7);
		data.left = new FormAttachment(-17, 145);
		data.right = new FormAttachment(100,-10);
		lblDataSourceSeparator.setLayoutData(data);

		data = new FormData();
		// The format section is placed below the data source composite, so it moves down when that
		// composite grows.
		data.top = new FormAttachment(inboundDataSourceComposite, 4);
		data.left = new FormAttachment(0, 10);
		lblFormatOptions.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(inboundDataSourceComposite, 11);
		data.left = new FormAttachment(-10, 145);
		data.right = new FormAttachment(100,-8);
		lblFormatOptionsSeparator.setLayoutData(data);

		data = new FormData();
		// Each row hangs off the label of the row above it, so inserting or removing a row means
		// re-pointing the next row's top attachment.
		data.top = new FormAttachment(lblFormatOptions, 6);
		data.left = new FormAttachment(0, 10);
		lblPattern.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblFormatOptions, 6);
		data.left = new FormAttachment(0, 145);
		// The pattern text stops 100 px short of the right edge, leaving room for the Signed
		// checkbox, which is placed from 80 px to 10 px from the right edge.
		data.right = new FormAttachment(100, -100);
		txtPattern.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblFormatOptions, 6);
		data.left = new FormAttachment(100, -80);
		data.right = new FormAttachment(100, -10);
		btnIsSigned.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblPattern, 8);
		data.left = new FormAttachment(0, 10);
		lblPrecision.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblPattern, 8);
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
		data.top = new FormAttachment(lblDefVal, 12);
		data.left = new FormAttachment(0, 10);
		btnTrimData.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnTrimData, 4);
		data.left = new FormAttachment(0, 10);
		btnURLEncodeData.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnURLEncodeData, 4);
		data.left = new FormAttachment(0, 10);
		btnReportTruncation.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnReportTruncation, 4);
		data.left = new FormAttachment(0, 10);
		btnUseRoundingForFloats.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnUseRoundingForFloats, 4);
		data.left = new FormAttachment(0, 10);
		btnIgnoreGlobalSub.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnIgnoreGlobalSub, 8);
		data.left = new FormAttachment(0, 30);
		data.right = new FormAttachment(100, -30);
		btnAdvancedProperties.setLayoutData(data);

		// The composite becomes the view form's content only after all of its children and layouts
		// exist. The next rebuild finds it through getContent() and disposes it.
		fieldTypeViewForm.setContent(fieldTypeComposite);

		// Styles are applied after setContent, once the whole widget tree exists, so every child
		// control is reached.
		Utils.changeStyles(fieldTypeComposite);

		//Now load the data
		loadOutboundPatternSelection();
		loadTimeZoneSelection();
		loadPrecisionSelection();
		loadSignedSelection();
		loadOnErrorSelection();
		loadTrimDataSelection();
		loadURLEncodeDataSelection();
		loadIgnoreGlobalSub();
		loadEscapeXML();
	}

// This function creates the 'Bit/Flag' GUI panel.
	private void createFieldTypeBitFlagComposite() {
		//Dispose old composite
		Composite oldComposite = (Composite)fieldTypeViewForm.getContent();
		if(oldComposite != null && !oldComposite.isDisposed()) {
			oldComposite.dispose();
		}

		// This dereferences lastSelectedTrackingReportField without a null check, so this panel
		// may only be built after a tracking report field has been selected.
		Field fld = lastSelectedTrackingReportField.getField();

		//Remove the length attribute from the field's template attributes
		HashMap fieldMap = fld.getTemplateAttribs();
		// LENGTH is removed from the field's own template attribute map before any widget exists,
		// so the field loses it as soon as this panel is shown, even if the user makes no change.
		// A later save will not carry a length for a bit/flag field.
		if(fieldMap.containsKey("LENGTH")){
			fieldMap.remove("LENGTH");
		}

		//Create new composite
		fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
		fieldTypeComposite.setLayout(new FormLayout());

		Label lblBitPosition = new Label(fieldTypeComposite, SWT.NONE);
		lblBitPosition.setText(LocalizedText.getLocalizedString("LBL_BIT_POSITION"));
		cmbBitPosition = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
		// Bit positions are offered as the strings "1" to "8". The load and save methods must use
		// the same one-based text.
		cmbBitPosition.setItems(new String[] {"1", "2", "3", "4", "5", "6", "7", "8"});
		cmbBitPosition.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveBitPositionSelection();
			}
		});

		Label lblBitValue = new Label(fieldTypeComposite, SWT.NONE);
		lblBitValue.setText(LocalizedText.getLocalizedString("LBL_BIT_VALUE"));
		cmbBitValue = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
		// The bit value is limited to the strings "0" and "1".
		cmbBitValue.setItems(new String[] {"0", "1"});
		cmbBitValue.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveBitValueSelection();
			}
		});

		//Set the layouts
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 10);
		lblBitPosition.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		cmbBitPosition.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblBitPosition, 8);
		data.left = new FormAttachment(0, 10);
		lblBitValue.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblBitPosition, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		cmbBitValue.setLayoutData(data);

		fieldTypeViewForm.setContent(fieldTypeComposite);
		Utils.changeStyles(fieldTypeComposite);

		//Now load the data
		loadBitPositionSelection();
		loadBitValueSelection();
	}

}
