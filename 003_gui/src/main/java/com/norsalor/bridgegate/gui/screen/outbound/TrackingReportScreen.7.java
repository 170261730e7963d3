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
 @class TrackingReportScreen
 @description TrackingReportScreen is responsible for loading and saving data of tracking report
 */

public class TrackingReportScreen extends OutboundScreenBase
{
	// selected tracking report field
	private TrackingReportField lastSelectedTrackingReportField;
	
	// widgets
	private Text			txtPattern;
	private Text			txtPrecision;
	private Text			txtDefVal;

	private Button 	        btnPattern;
	private Button	        btnTrimData;
	private Button	        btnURLEncodeData;
	private Button 	        btnAdvancedProperties;
	private Button 	        btnReportTruncation;
	private Button          btnUseRoundingForFloats;
	private Button          btnIgnoreGlobalSub;

	private Combo 			cmbOnError;
	
	private Label 			lblPattern;
	private Label			lblOnError;
	private Label			lblDataSource;
	private Label			lblDataSourceSeparator;
	private Label			lblFormatOptions;
	private Label			lblFormatOptionsSeparator;
	private Label			lblDefVal;

	// composite elements
	private ViewForm		fieldTypeViewForm;
	private Composite		fieldTypeComposite;
	
	/**
	 * Rebuilds the integer-type editor inside fieldTypeViewForm. lastSelectedTrackingReportField
	 * must be set before this runs, because its field is read straight away without a null check,
	 * while the listeners added below check it again when they fire.
	 */
	private void createFieldTypeIntegerComposite()
	{
		// Any earlier content of the view form is disposed first so repeated calls do not leave
		// stacked composites behind; the new composite replaces it via setContent near the end.
		Composite oldComposite = (Composite)fieldTypeViewForm.getContent();
		if ((oldComposite != null) && (!oldComposite.isDisposed()))
			oldComposite.dispose();

		// get template attributes
		Field fld = lastSelectedTrackingReportField.getField();
		// The template attribute map of the selected field is changed in place here, so removing
		// LENGTH affects the field itself, not a copy made by this screen.
		HashMap fieldMap = fld.getTemplateAttribs();
		if (fieldMap.containsKey("LENGTH"))
			fieldMap.remove("LENGTH");

		fieldTypeComposite =  new Composite(fieldTypeViewForm, SWT.NONE);
		fieldTypeComposite.setLayout(new FormLayout());

		// label data source
		lblDataSource =  new Label(fieldTypeComposite, SWT.NONE);
		lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));

		lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);
		lblDataSourceSeparator.setImage(ImageManager.imgLine);

		DataSourceComposite compositeDataSource = createDataSourceComposite(fieldTypeComposite, lblDataSource);

		lblFormatOptions =  new Label(fieldTypeComposite, SWT.NONE);
		lblFormatOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));

		lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
		lblFormatOptionsSeparator.setImage(ImageManager.imgLine);

		// label format pattern
		lblPattern =  new Label(fieldTypeComposite, SWT.NONE);
		lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));

		// text widget format pattern
		txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
		txtPattern.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent event)
			{
				saveOutboundPatternSelection();
			}
		});

		// push button for NumberPatternBuilder
		btnPattern = new Button(fieldTypeComposite, SWT.PUSH);
		btnPattern.setText("...");
		btnPattern.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				if (lastSelectedTrackingReportField == null)
					return;

				Field fld = lastSelectedTrackingReportField.getField();
				HashMap fieldMap = fld.getTemplateAttribs();

				// The dialog gets the pattern text, the precision text and the rounding checkbox
				// in this order. txtPrecision is never created by this method, so that slot holds
				// whatever the field last held, possibly null.
				Control[] controls = new Control[3];
				controls[0] = txtPattern;
				controls[1] = txtPrecision;
				controls[2] = btnUseRoundingForFloats;
				new NumberPatternBuilderDialog(controls, 2, fieldMap);
			}
		});

		// label on error
		lblOnError =  new Label(fieldTypeComposite, SWT.NONE);
		lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));

		// combo on error
		cmbOnError = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
		// Item order matters: index 0 keeps the original data and index 1 leaves it blank, and the
		// on-error load and save code pair up with these positions.
		cmbOnError.setItems(new String[] { LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"), LocalizedText.getLocalizedString("LEAVE_BLANK") });
		cmbOnError.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				saveOnErrorSelection();
			}
		});

		// label default value
		lblDefVal =  new Label(fieldTypeComposite, SWT.NONE);
		lblDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE"));

		// text widget default value
		txtDefVal = new Text(fieldTypeComposite, SWT.BORDER);
		txtDefVal.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				saveDefaultValueSelection();
			}
		});

		// button trim data
		btnTrimData = new Button(fieldTypeComposite, SWT.CHECK | 16777216);
		btnTrimData.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA"));
		btnTrimData.addListener(SWT.Selection, new Listener()
        {
			@Override
            public void handleEvent(Event event)
			{
				saveTrimDataSelection();
            }
        });

		btnURLEncodeData = new Button(fieldTypeComposite, SWT.CHECK | 16777216);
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
		// Truncation reporting and float rounding start disabled; nothing in this method enables
		// them.
		btnReportTruncation.setEnabled(false);

		btnUseRoundingForFloats = new Button(fieldTypeComposite, SWT.CHECK);
		btnUseRoundingForFloats.setText(LocalizedText.getLocalizedString("BTN_ALLOW_ROUNDING_FOR_FLOAT"));
		btnUseRoundingForFloats.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				// The rounding checkbox saves through saveReportFieldTruncation, the same handler
				// as the truncation checkbox, so both go through one save path.
				saveReportFieldTruncation();
			}
		});
		btnUseRoundingForFloats.setEnabled(false);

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

		// button advance properties
		btnAdvancedProperties = new Button(fieldTypeComposite, SWT.PUSH);
		// On creation the button text comes from the field's template attributes when a field is
		// selected, and falls back to the plain localized label otherwise.
		if (lastSelectedTrackingReportField != null)
		{
		    // set button text
		    Field fldX = lastSelectedTrackingReportField.getField();
		    HashMap fieldMapX = fldX.getTemplateAttribs();
		    btnAdvancedProperties.setText(Utils.setAdvancedPropertiesButtonText(fieldMapX));
		} else
			btnAdvancedProperties.setText(LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES"));
		btnAdvancedProperties.addListener(SWT.Selection, new Listener()
		{
			@Override
            public void handleEvent(Event event)
			{
				if (lastSelectedTrackingReportField == null)
					return;
				Field fld = lastSelectedTrackingReportField.getField();
				// pass the inbound type of the field to the dialog through the button
				btnAdvancedProperties.setData("INBOUND_TYPE", getInboundType(fld));
				new AdvancedPropertiesDialog(0, fld, btnAdvancedProperties);
            }
		});

		// layout field type composite
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 10);
		lblDataSource.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 7);
		// The left attachment uses a negative numerator, -17, with an offset of 145, so the
		// separator starts just to the left of the 145-pixel column used by the input widgets. The
		// same trick with -10 is used for the second separator.
		data.left = new FormAttachment(-17, 145);
		data.right = new FormAttachment(100, -10);
		lblDataSourceSeparator.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(compositeDataSource, 4);
		data.left = new FormAttachment(0, 10);
		lblFormatOptions.setLayoutData(data);

		data = new FormData();
		// The offset of 11, against 4 for the section label, drops the separator line to roughly
		// the middle of the label text.
		data.top = new FormAttachment(compositeDataSource, 11);
		data.left = new FormAttachment(-10, 145);
		data.right = new FormAttachment(100, -8);
		lblFormatOptionsSeparator.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblFormatOptions, 6);
		data.left = new FormAttachment(0, 10);
		lblPattern.setLayoutData(data);

		data =  new FormData();
		data.top = new FormAttachment(lblFormatOptions, 6);
		data.left = new FormAttachment(0, 145);
		data.right =  new FormAttachment(100, -40);
		txtPattern.setLayoutData(data);

		data =  new FormData();
		data.top = new FormAttachment(lblFormatOptions, 6);
		// The pattern text stops 40 pixels from the right edge, and the "..." button fills that
		// gap, starting 1 pixel after the text and ending 10 pixels before the edge.
		data.left = new FormAttachment(txtPattern, 1);
		data.right = new FormAttachment(100, -10);
		// A fixed height of 20 is used because only the button sets a height; the Text next to it
		// takes its own preferred height.
		data.height = 20;
		btnPattern.setLayoutData(data);

		data =  new FormData();
		data.top = new FormAttachment(lblPattern, 8);
		data.left = new FormAttachment(0, 10);
		lblOnError.setLayoutData(data);

		data =  new FormData();
		data.top = new FormAttachment(lblPattern, 8);
		data.left = new FormAttachment(0, 145);

		data.right =  new FormAttachment(100, -10);
		cmbOnError.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblOnError, 8);
		data.left = new FormAttachment(0, 10);
		lblDefVal.setLayoutData(data);

		data =  new FormData();
		data.top = new FormAttachment(lblOnError, 8);
		data.left = new FormAttachment(0, 145);
		data.right =  new FormAttachment(100, -10);
		txtDefVal.setLayoutData(data);

		data = new FormData();
		// The checkboxes are stacked in a vertical chain, each attached to the one above it, so
		// inserting or removing one means re-pointing the next one's top attachment.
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

		// make field type composite visible
		fieldTypeViewForm.setContent(fieldTypeComposite);
		// keep composite look
		Utils.changeStyles(fieldTypeComposite);

		// load saved selections into the widgets
		loadOutboundPatternSelection();
		// loadTimeZoneSelection and loadEscapeXML are called even though this composite has no
		// time zone or escape widgets.
		loadTimeZoneSelection();
		loadOnErrorSelection();
		loadTrimDataSelection();
		loadURLEncodeDataSelection();
		loadIgnoreGlobalSub();
		loadEscapeXML();
	}
}
