package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.db.TrackingReportField;
import com.norsalor.bridgegate.gui.comp.AdvancedPropertiesDialog;
import com.norsalor.bridgegate.gui.comp.NumberPatternBuilderDialog;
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
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Outbound screen for tracking report fields; the field-type panel inside fieldTypeViewForm is
 * rebuilt for each selected field, so every widget field here refers to the panel currently shown.
 */
public class TrackingReportScreen extends OutboundScreenBase
{
	private TrackingReportField lastSelectedTrackingReportField;
	private Text txtPattern;
	private Text txtPrecision;
	private Text txtDefVal;
	private Button btnPattern;
	private Button btnTrimData;
	private Button btnURLEncodeData;
	private Button btnAdvancedProperties;
	private Button btnReportTruncation;
	private Button btnUseRoundingForFloats;
	private Button btnIgnoreGlobalSub;
	private Combo cmbOnError;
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

	/**
	 * Builds the field-type options panel for a float tracking report field,
	 * replacing the previous panel, and loads the saved values into it.
	 */
	private void createFieldTypeFloatComposite()
	{
		// The previous panel is disposed before a new one is built, so old widgets and their
		// listeners are not left attached to the view form; disposing a second time is skipped by
		// the isDisposed check.
		Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
		if (oldComposite != null && !oldComposite.isDisposed())
			oldComposite.dispose();
		// lastSelectedTrackingReportField is dereferenced here without a null check, so a field
		// must be selected before this method runs; the null checks further down do not guard this
		// line.
		Field fld = lastSelectedTrackingReportField.getField();
		HashMap fieldMap = fld.getTemplateAttribs();

		// float fields carry no LENGTH attribute
		if (fieldMap.containsKey("LENGTH"))
			fieldMap.remove("LENGTH");
		fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
		fieldTypeComposite.setLayout(new FormLayout());
		lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
		lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));
		lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);
		lblDataSourceSeparator.setImage(ImageManager.imgLine);
		DataSourceComposite compositeDataSource = createDataSourceComposite(fieldTypeComposite, lblDataSource);
		lblFormatOptions = new Label(fieldTypeComposite, SWT.NONE);
		lblFormatOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));
		lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
		lblFormatOptionsSeparator.setImage(ImageManager.imgLine);
		lblPattern = new Label(fieldTypeComposite, SWT.NONE);
		lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));
		txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
		txtPattern.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent event)
			{
				saveOutboundPatternSelection();
			}
		});
		btnPattern = new Button(fieldTypeComposite, SWT.PUSH);
		btnPattern.setText("...");
		btnPattern.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				// The dialog is given the pattern, precision and rounding controls together in
				// this order, and the field's template attributes, so it can edit all three at
				// once.
				if (lastSelectedTrackingReportField != null)
				{
					Field fld = lastSelectedTrackingReportField.getField();
					HashMap fieldMap = fld.getTemplateAttribs();
					new NumberPatternBuilderDialog(new Control[]
					{ txtPattern, txtPrecision, btnUseRoundingForFloats }, 0, fieldMap);
				}
			}
		});
		lblPrecision = new Label(fieldTypeComposite, SWT.NONE);
		lblPrecision.setText(LocalizedText.getLocalizedString("LBL_PRECISION"));
		txtPrecision = new Text(fieldTypeComposite, SWT.BORDER);
		// A limit of 9 digits keeps any typed precision within int range; the largest accepted
		// value, 999999999, is below Integer.MAX_VALUE of 2147483647.
		txtPrecision.setTextLimit(9);
		// Key presses are filtered through Utils.checkInteger so only integer input reaches the
		// precision field.
		txtPrecision.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent evt)
			{
				Utils.checkInteger(evt);
			}
		});
		// Text values are saved on focus loss rather than on every keystroke, so an edit only
		// takes effect once the user leaves the field.
		txtPrecision.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent event)
			{
				savePrecisionSelection();
			}
		});
		lblOnError = new Label(fieldTypeComposite, SWT.NONE);
		lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));
		// The combo is read-only, so the on-error choice is always one of these two items or
		// nothing selected.
		cmbOnError = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
		cmbOnError.setItems(new String[] {
				LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"),
				LocalizedText.getLocalizedString("LEAVE_BLANK") });
		cmbOnError.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				saveOnErrorSelection();
			}
		});
		lblDefVal = new Label(fieldTypeComposite, SWT.NONE);
		lblDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE"));
		txtDefVal = new Text(fieldTypeComposite, SWT.BORDER);
		txtDefVal.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				saveDefaultValueSelection();
			}
		});
		btnTrimData = new Button(fieldTypeComposite, SWT.CHECK | SWT.CENTER);
		btnTrimData.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA"));
		btnTrimData.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				saveTrimDataSelection();
			}
		});
		btnURLEncodeData = new Button(fieldTypeComposite, SWT.CHECK | SWT.CENTER);
		btnURLEncodeData.setText(LocalizedText.getLocalizedString("BTN_URLENCODE_DATA"));
		btnURLEncodeData.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				saveURLEncodeDataSelection();
			}
		});
		btnReportTruncation = new Button(fieldTypeComposite, SWT.CHECK);
		btnReportTruncation.setText(LocalizedText.getLocalizedString("BTN_REPORT_TRUNCATION_ERRORS"));
		btnReportTruncation.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				saveReportFieldTruncation();
			}
		});
		// Truncation reporting is shown but always disabled for float fields.
		btnReportTruncation.setEnabled(false);
		btnUseRoundingForFloats = new Button(fieldTypeComposite, SWT.CHECK);
		btnUseRoundingForFloats.setText(LocalizedText.getLocalizedString("BTN_ALLOW_ROUNDING_FOR_FLOAT"));
		btnUseRoundingForFloats.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				saveUseRoundingForFloatsSelection();
			}
		});
		btnIgnoreGlobalSub = new Button(fieldTypeComposite, SWT.CHECK);
		btnIgnoreGlobalSub.setText(LocalizedText.getLocalizedString("IGNORE_GLOBAL_SUB"));
		btnIgnoreGlobalSub.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				saveIgnoreGlobalSub();
			}
		});
		//Button to display the AdvancedPropertiesDialog
		btnAdvancedProperties = new Button(fieldTypeComposite, SWT.PUSH);
		// The button caption is built from the selected field's attributes when a field is
		// selected, otherwise the plain localized caption is used.
		if (lastSelectedTrackingReportField != null)
		{
			Field selectedField = lastSelectedTrackingReportField.getField();
			HashMap selectedFieldMap = selectedField.getTemplateAttribs();
			btnAdvancedProperties.setText(Utils.setAdvancedPropertiesButtonText(selectedFieldMap));
		}
		else
			btnAdvancedProperties.setText(LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES"));
		btnAdvancedProperties.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				if (lastSelectedTrackingReportField != null)
				{
					Field fld = lastSelectedTrackingReportField.getField();
					// The inbound type is stored on the button as data under "INBOUND_TYPE", so
					// the dialog, which receives the button, can read it.
					btnAdvancedProperties.setData("INBOUND_TYPE", getInboundType(fld));
					new AdvancedPropertiesDialog(0, fld, btnAdvancedProperties);
				}
			}
		});
		FormData data = new FormData();
		// Layout is a single column of rows, each attached below the row before it; labels sit 10
		// pixels from the left and their inputs start at 145, so moving or removing a control
		// means re-pointing the attachment of the row beneath it.
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 10);
		lblDataSource.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(0, 7);
		// A negative numerator combined with the 145 offset places the separator line after the
		// section label text rather than at the input column.
		data.left = new FormAttachment(-17, 145);
		data.right = new FormAttachment(100, -10);
		lblDataSourceSeparator.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(compositeDataSource, 4);
		data.left = new FormAttachment(0, 10);
		lblFormatOptions.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(compositeDataSource, 11);
		data.left = new FormAttachment(-10, 145);
		data.right = new FormAttachment(100, -8);
		lblFormatOptionsSeparator.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblFormatOptions, 6);
		data.left = new FormAttachment(0, 10);
		lblPattern.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblFormatOptions, 6);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -40);
		txtPattern.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblFormatOptions, 6);
		// The "..." button fills the 40-pixel gap left at the right of txtPattern, less 10 pixels
		// of margin and 1 pixel of spacing.
		data.left = new FormAttachment(txtPattern, 1);
		data.right = new FormAttachment(100, -10);
		data.height = 20;
		btnPattern.setLayoutData(data);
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
		// The advanced properties button is attached 25 pixels below the rounding checkbox, the
		// same control the ignore-global-sub checkbox sits under at 4 pixels, so it leaves space
		// for that checkbox row.
		data.top = new FormAttachment(btnUseRoundingForFloats, 25);
		data.left = new FormAttachment(0, 20);
		data.right = new FormAttachment(100, -20);
		btnAdvancedProperties.setLayoutData(data);
		// The new panel is set as the view form content before styles are applied and values
		// loaded, so every control exists when the load methods fill them.
		fieldTypeViewForm.setContent(fieldTypeComposite);
		Utils.changeStyles(fieldTypeComposite);
		// load tracking reports preference settings
		loadOutboundPatternSelection();
		loadTimeZoneSelection();
		loadPrecisionSelection();
		loadOnErrorSelection();
		loadTrimDataSelection();
		loadURLEncodeDataSelection();
		loadUseRoundingForFloatsSelection();
		loadIgnoreGlobalSub();
		loadEscapeXML();
	}

}
