package com.norsalor.bridgegate.gui.screen.outbound;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.db.TrackingReportField;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.AdvancedPropertiesDialog;
import com.norsalor.bridgegate.gui.comp.DatePatternBuilderDialog;
import com.norsalor.bridgegate.gui.comp.TimeZoneBuilderDialog;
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
 * Outbound screen for editing the formatting options of a tracking report field.
 * lastSelectedTrackingReportField holds the field being edited and may be null when nothing is
 * selected.
 */
public class TrackingReportScreen extends OutboundScreenBase {
	private TrackingReportField lastSelectedTrackingReportField;

	private Text txtPattern;
	private Text txtTimeZone;
	private Text txtInboundDatePattern;
	private Text txtLength;
	private Text txtDefVal;

	private Button btnPattern;
	private Button btnTimeZone;
	private Button btnTrimData;
	private Button btnURLEncodeData;
	private Button btnAdvancedProperties;
	private Button btnReportTruncation;
	private Button btnUseRoundingForFloats;
	private Button btnInboundDatePattern;
	private Button btnIgnoreGlobalSub;
	private Button btnEscapeXML;

	private Combo cmbPadDir;
	private Combo cmbFillChar;
	private Combo cmbOnError;

	private Label lblPattern;
	private Label lblTimeZone;
	private Label lblPadDir;
	private Label lblFillChar;
	private Label lblLength;
	private Label lblOnError;
	private Label lblDataSource;
	private Label lblDataSourceSeparator;
	private Label lblFormatOptions;
	private Label lblFormatOptionsSeparator;
	private Label lblDefVal;
	private Label lblInboundDatePattern;

	private ViewForm fieldTypeViewForm;
	private Composite fieldTypeComposite;

	/**
	 * Builds the option panel for the selected tracking report field inside fieldTypeViewForm.
	 * Each call discards the previous panel and creates a fresh one. Every edit control saves its
	 * value back through a save method, on focus loss or on selection.
	 */
	private void createFieldTypeForDateDiffComposite() {
		// Rebuilding replaces the current content of the view form, so the old composite is
		// disposed first. Otherwise its widgets stay parented to the form, and every rebuild would
		// leave another composite behind. The null and isDisposed checks cover the first build,
		// when the form has no content yet, and content that was already disposed elsewhere.
		Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
        if (oldComposite != null && !oldComposite.isDisposed()) {oldComposite.dispose();}

        fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
		fieldTypeComposite.setLayout(new FormLayout());

		// DataSource label
        lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSource.setText(LocalizedText
                .getLocalizedString("LBL_DATA_SOURCE"));
		// DataSource separator
		lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);
		lblDataSourceSeparator.setImage(ImageManager.imgLine);
		//Format options
        lblFormatOptions = new Label(fieldTypeComposite, SWT.NONE);
        lblFormatOptions.setText(LocalizedText
                .getLocalizedString("LBL_FORMATE_OPTIONS"));

        lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
		lblFormatOptionsSeparator.setImage(ImageManager.imgLine);
		// Inbound date pattern
		lblInboundDatePattern = new Label(fieldTypeComposite, SWT.NONE);
		lblInboundDatePattern.setText(LocalizedText
				.getLocalizedString("LBL_INBOUND_DATE_PATTERN"));
		// The inbound date pattern label, text and button start disabled, and nothing in this
		// method enables them.
		lblInboundDatePattern.setEnabled(false);

		txtInboundDatePattern = new Text(fieldTypeComposite, SWT.BORDER);
		txtInboundDatePattern.setEnabled(false);
		txtInboundDatePattern.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				saveInboundPatternSelection();
			}
		});
		btnInboundDatePattern = new Button(fieldTypeComposite, SWT.PUSH);
		btnInboundDatePattern.setText("...");
		btnInboundDatePattern.setEnabled(false);
		btnInboundDatePattern.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Each dialog handler does nothing until a tracking report field has been
				// selected. Without this check getField() would be called on null.
				if (lastSelectedTrackingReportField != null) {
					Field fld = lastSelectedTrackingReportField.getField();
					HashMap fieldMap = fld.getTemplateAttribs();
					new DatePatternBuilderDialog(txtInboundDatePattern,
							6, fieldMap);
				}
			}
		});

		// Pattern label
		lblPattern = new Label(fieldTypeComposite, SWT.NONE);
		lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));

		txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
		txtPattern.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				saveOutboundPatternSelection();
			}
		});
		btnPattern = new Button(fieldTypeComposite, SWT.PUSH);
		btnPattern.setText("...");
		btnPattern.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (lastSelectedTrackingReportField != null) {
                    Field fld = lastSelectedTrackingReportField.getField();
                    HashMap fieldMap = fld.getTemplateAttribs();
                    new DatePatternBuilderDialog(txtPattern,
                            2, fieldMap);
                }
			}
		});

		// Time zone label
		lblTimeZone = new Label(fieldTypeComposite, SWT.NONE);
		lblTimeZone.setText(LocalizedText.getLocalizedString("LBL_TIMEZONE"));

		txtTimeZone = new Text(fieldTypeComposite, SWT.BORDER);
		txtTimeZone.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				saveOutboundTimeZoneSelection();
			}
		});
		btnTimeZone = new Button(fieldTypeComposite, SWT.PUSH);
		btnTimeZone.setText("...");
		btnTimeZone.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (lastSelectedTrackingReportField != null) {
					Field fld = lastSelectedTrackingReportField.getField();
					HashMap fieldMap = fld.getTemplateAttribs();
					new TimeZoneBuilderDialog(txtTimeZone,
							2, fieldMap);
				}
			}
		});

		// Pad Dir label
		lblPadDir = new Label(fieldTypeComposite, SWT.NONE);
		lblPadDir.setText(LocalizedText
				.getLocalizedString("LBL_PADDING_DIRECTION"));

		cmbPadDir = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbPadDir.setItems(new String[] { LocalizedText
				.getLocalizedString("LEFT"), LocalizedText.getLocalizedString("RIGHT") });
		// The padding direction combo is read-only, so the first item is selected explicitly so
		// that it never shows an empty value before the load.
		cmbPadDir.setText(cmbPadDir.getItem(0));
		cmbPadDir.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				savePadDirSelection();
			}
		});

		// Fill Char label
		lblFillChar = new Label(fieldTypeComposite, SWT.NONE);
		lblFillChar
				.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR"));

		// Unlike the other combos, the fill character combo is editable. It accepts a typed
		// character as well as the listed items, so it saves on focus loss as well as on
		// selection.
		cmbFillChar = new Combo(fieldTypeComposite, SWT.BORDER);
		cmbFillChar.setItems(new String[] {
				LocalizedText.getLocalizedString("NONE"),
				LocalizedText.getLocalizedString("SPACE") });
		cmbFillChar.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveFillCharSelection();
			}
		});
		cmbFillChar.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				saveFillCharSelection();
			}
		});

		// Length label
		lblLength = new Label(fieldTypeComposite, SWT.NONE);
		lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));

		txtLength = new Text(fieldTypeComposite, SWT.BORDER);
		// The length is limited to nine characters, and the key listener checks that each key is
		// part of an integer. Nine digits, at most 999999999, always fit in an int.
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

		// OnErr label
		lblOnError = new Label(fieldTypeComposite, SWT.NONE);
		lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));

		// The on-error combo is read-only, so only the two listed choices can be saved.
		cmbOnError = new Combo(fieldTypeComposite, SWT.BORDER
				| SWT.READ_ONLY);
		cmbOnError.setItems(new String[] {
				LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"),
				LocalizedText.getLocalizedString("LEAVE_BLANK") });
		cmbOnError.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveOnErrorSelection();
			}
		});

		// Default Value label
		lblDefVal = new Label(fieldTypeComposite, SWT.NONE);
		lblDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE"));

		// The default value is saved only when the text loses focus, not on each keystroke.
		txtDefVal = new Text(fieldTypeComposite, SWT.BORDER);
		txtDefVal.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				saveDefaultValueSelection();
			}
		});
		btnTrimData = new Button(fieldTypeComposite, SWT.CHECK | SWT.CENTER);
		btnTrimData.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA"));
		btnTrimData.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				saveTrimDataSelection();

			}
		});

		btnURLEncodeData = new Button(fieldTypeComposite, SWT.CHECK | SWT.CENTER);
		btnURLEncodeData.setText(LocalizedText
				.getLocalizedString("BTN_URLENCODE_DATA"));
		btnURLEncodeData.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				saveURLEncodeDataSelection();
			}
		});

		//Report Field Trunction errors
		btnReportTruncation = new Button(fieldTypeComposite, SWT.CHECK);
		btnReportTruncation.setText(LocalizedText
				.getLocalizedString("BTN_REPORT_TRUNCATION_ERRORS"));
		btnReportTruncation.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event arg0) {
				saveReportFieldTruncation();
			}

		});
		// Report truncation and rounding for floats start disabled, and nothing in this method
		// enables them.
		btnReportTruncation.setEnabled(false);

		btnUseRoundingForFloats = new Button(fieldTypeComposite, SWT.CHECK);
		btnUseRoundingForFloats.setText(LocalizedText
				.getLocalizedString("BTN_ALLOW_ROUNDING_FOR_FLOAT"));
		btnUseRoundingForFloats.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event arg0) {
				saveReportFieldTruncation();
			}

		});
		btnUseRoundingForFloats.setEnabled(false);

		btnIgnoreGlobalSub = new Button(fieldTypeComposite, SWT.CHECK);
		btnIgnoreGlobalSub.setText(LocalizedText
				.getLocalizedString("IGNORE_GLOBAL_SUB"));
		btnIgnoreGlobalSub.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				saveIgnoreGlobalSub();

			}
		});
		// Advanced properties
		btnAdvancedProperties = new Button(fieldTypeComposite, SWT.PUSH);
		// The button caption is chosen once, at build time, from the field selected at that
		// moment. With no selection it falls back to the plain localized caption. Later changes to
		// the selection do not update the caption here; only the dialog opened below receives the
		// button.
		if (lastSelectedTrackingReportField != null) {
			Field fld = lastSelectedTrackingReportField.getField();
			HashMap fieldMap = fld.getTemplateAttribs();
			btnAdvancedProperties.setText(Utils
					.setAdvancedPropertiesButtonText(fieldMap));
		} else {
			btnAdvancedProperties.setText(LocalizedText
					.getLocalizedString("BTN_ADV_PROPERTIES"));
		}
		btnAdvancedProperties.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (lastSelectedTrackingReportField != null) {
                    Field fld = lastSelectedTrackingReportField.getField();
                    // The inbound type is stored on the button under the key "INBOUND_TYPE" just
                    // before the dialog opens. The dialog receives the button, so the value is
                    // refreshed for the current field on every click.
                    btnAdvancedProperties.setData("INBOUND_TYPE",
                            getInboundType(fld));
                    new AdvancedPropertiesDialog(0, fld, btnAdvancedProperties);
                }
			}
		});

		if(OutboundController.isXML()){
			btnEscapeXML = new Button(fieldTypeComposite, SWT.CHECK);
			btnEscapeXML.setText(LocalizedText.getLocalizedString("BTN_ESCAPE_XML"));
			btnEscapeXML.addListener(SWT.Selection, new Listener() {

				public void handleEvent(Event event) {
					// Any failure while saving the escape XML setting is caught and shown in an
					// exception screen, so that it does not escape the SWT event loop.
					try {
						saveEscapeXML();
					} catch (Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});
		}

		// The data source composite is created before the layout below, because the format options
		// label and its separator attach to its bottom edge.
		DataSourceComposite compositeDataSource = createDataSourceComposite(fieldTypeComposite, lblDataSource);

		FormData data = new FormData();
        data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 10);
        lblDataSource.setLayoutData(data);
		data = new FormData();
		// The separator is offset a few pixels below the top of its label, so that the line image
		// lines up with the middle of the label text.
		data.top = new FormAttachment(0, 7);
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
		lblInboundDatePattern.setLayoutData(data);
		data = new FormData();
        data.top = new FormAttachment(lblFormatOptions, 6);
		// Every input starts at a left offset of 145 pixels, so all values line up in one column
		// to the right of the labels. The labels sit at 10 pixels.
		data.left = new FormAttachment(0, 145);
		// The text stops 40 pixels short of the right edge to leave space for its "..." builder
		// button. The button then fills from the text to 10 pixels short of the edge.
		data.right = new FormAttachment(100, -40);
		txtInboundDatePattern.setLayoutData(data);
		data = new FormData();
        data.top = new FormAttachment(lblFormatOptions, 6);
		data.left = new FormAttachment(txtInboundDatePattern, 1);
		data.right = new FormAttachment(100, -10);
		data.height = 20;
		btnInboundDatePattern.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblInboundDatePattern, 8);
		data.left = new FormAttachment(0, 10);
		lblPattern.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblInboundDatePattern, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -40);
		txtPattern.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblInboundDatePattern, 8);
		data.left = new FormAttachment(txtPattern, 1);
		data.right = new FormAttachment(100, -10);
		data.height = 20;
		btnPattern.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblPattern, 8);
		data.left = new FormAttachment(0, 10);
		lblTimeZone.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblPattern, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -40);
		txtTimeZone.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblPattern, 8);
		data.left = new FormAttachment(txtTimeZone, 1);
		data.right = new FormAttachment(100, -10);
		data.height = 20;
		btnTimeZone.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblTimeZone, 8);
		data.left = new FormAttachment(0, 10);
		lblPadDir.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblTimeZone, 8);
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
		data.top = new FormAttachment(btnUseRoundingForFloats, 2);
		data.left = new FormAttachment(0, 10);
		btnIgnoreGlobalSub.setLayoutData(data);
		// The advanced properties button is anchored under whichever check box comes last. That is
		// the escape XML box when it exists, and the ignore global substitution box when it does
		// not.
		Button nextButton = btnIgnoreGlobalSub;
		// This must test the same condition as the creation block above. btnEscapeXML exists only
		// when OutboundController.isXML() is true, so its layout and load must be skipped
		// otherwise.
		if(OutboundController.isXML()){
			data = new FormData();
			data.top = new FormAttachment(btnIgnoreGlobalSub, 2);
			data.left = new FormAttachment(0, 10);
			btnEscapeXML.setLayoutData(data);
			// The escape XML state is loaded here rather than with the other loads at the end,
			// because this is the only place guarded by the XML check.
			loadEscapeXML();
			nextButton = btnEscapeXML;
		}
		data = new FormData();
		// The larger gap of 20 pixels sets the advanced properties button apart from the check
		// boxes. It is inset 30 pixels on both sides.
		data.top = new FormAttachment(nextButton, 20);
		data.left = new FormAttachment(0, 30);
		data.right = new FormAttachment(100, -30);
		btnAdvancedProperties.setLayoutData(data);

		// The new composite must be set as the form content before the styles are changed and the
		// values are loaded. Until then the form still points at the composite disposed above.
		fieldTypeViewForm.setContent(fieldTypeComposite);
		Utils.changeStyles(fieldTypeComposite);

		// The stored values are loaded only after every widget is created and laid out. The load
		// methods write into these fields, so calling them earlier would touch widgets that do not
		// exist yet or that belong to the disposed composite. The inbound date pattern, report
		// truncation and rounding controls are not loaded here.
		loadOutboundPatternSelection();
		loadTimeZoneSelection();
		loadPadDirSelection();
		loadFillCharSelection();
		loadLengthSelection();
		loadOnErrorSelection();
		loadTrimDataSelection();
		loadURLEncodeDataSelection();
		loadIgnoreGlobalSub();
	}
}
