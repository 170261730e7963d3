package com.norsalor.bridgegate.gui.screen.outbound;
import com.norsalor.bridgegate.Variable;
import com.norsalor.bridgegate.gui.comp.AdvancedPropertiesDialog;
import com.norsalor.bridgegate.gui.comp.NumberPatternBuilderDialog;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.DataSourceComposite;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.scheduler.ScheduleLocalizationUtil;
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
import org.eclipse.swt.widgets.TreeItem;

/**
 * Outbound screen for one variable's field type: data source, number formatting, on-error handling
 * and per-field flags, with each change written back to the selected variable.
 */
public class VariableCollectionScreen extends OutboundScreenBase {

	public Button btnIgnoreGlobalSub;
	public Combo cmbDateInterval;

	/**
	 * Null until a variable is selected; the pattern builder and advanced-properties buttons do
	 * nothing while it is null.
	 */
	TreeItem lastSelectedVariableItem; // It keeps last selected item for save
										// possibility
	Label lblPattern;
	Label lblOnError;
	Label lblDefVal;
	Label lblDateInterval;
	Label lblDataSource;
	Label lblDataSourceSeparator;
	Label lblFormateOptions;
	Label lblFormatOptionsSeparator;
	public Text txtPattern;
	public Text txtPrecision;
	public Text txtDefVal;

	public Button btnPattern;
	public Button btnTrimData;
	public Button btnURLEncodeData;
	public Button btnAdvancedProperties;
	public Button btnReportTruncation;
	public Button btnUseRoundingForFloats;

	public Combo cmbOnError;
	/**
	 * Decides whether the date interval row is built; read only when the panel is rebuilt, so
	 * changing it needs another call to the create method to show.
	 */
	boolean precedingActionUsesDate = false;
	ViewForm fieldTypeViewForm;
	Composite fieldTypeComposite;

	// Builds and lays out the field-type panel for a variable, then loads its saved values
	private void createFieldTypeIntegerComposite() {

		// The view form holds one content composite at a time; the old one is disposed first so
		// repeated rebuilds do not leave stale widgets behind the new panel.
		Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
		if (oldComposite != null && !oldComposite.isDisposed())
			oldComposite.dispose();

		getType();

		fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
		fieldTypeComposite.setLayout(new FormLayout());

		lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
		lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));
		lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);
		lblDataSourceSeparator.setImage(ImageManager.imgLine);

		DataSourceComposite inboundDataComposite = createDataSourceComposite(fieldTypeComposite, lblDataSource);
		lblFormateOptions = new Label(fieldTypeComposite, SWT.NONE);
		lblFormateOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));
		lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
		lblFormatOptionsSeparator.setImage(ImageManager.imgLine);

		lblPattern = new Label(fieldTypeComposite, SWT.NONE);
		lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));
		txtPattern = new Text(fieldTypeComposite, SWT.BORDER);

		txtPattern.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent event) {
				// Saving on focus loss rather than on every keystroke means text typed and never
				// left is not stored until focus moves away.
				saveOutboundPatternSelection();
			}
		});

		btnPattern = new Button(fieldTypeComposite, SWT.PUSH);
		btnPattern.setText("...");
		btnPattern.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (lastSelectedVariableItem != null) {
					Variable var = (Variable) lastSelectedVariableItem.getData();
					HashMap fieldMap = var.getFieldMap();
					// The dialog gets the pattern, precision and rounding controls, so it can fill
					// them directly; txtPrecision is never created in this method and may be null
					// or left from an earlier build here.
					new NumberPatternBuilderDialog(new Control[] {txtPattern, txtPrecision, btnUseRoundingForFloats},
							5, fieldMap);
				}
			}
		});

		// The date interval label and combo exist only when this flag is set; later layout and
		// load steps check the same flag, so all three checks must stay in step.
		if (precedingActionUsesDate) {
			lblDateInterval = new Label(fieldTypeComposite, SWT.NONE);
			lblDateInterval.setText(LocalizedText.getLocalizedString("LBL_DATE_INTERVAL"));
			cmbDateInterval = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
			cmbDateInterval.setItems(ScheduleLocalizationUtil.getLocalizedIntervalUnits());
			cmbDateInterval.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					saveDateIntervalSelection();
				}
			});
		}
		lblOnError = new Label(fieldTypeComposite, SWT.NONE);
		lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));
		cmbOnError = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
		// Item order sets the selection index the on-error save and load use: 0 keeps the original
		// data, 1 leaves the field blank.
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

			@Override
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
		// Created disabled; nothing in this method enables it, so any enabling happens elsewhere
		// after the panel is built.
		btnReportTruncation.setEnabled(false);

		btnUseRoundingForFloats = new Button(fieldTypeComposite, SWT.CHECK);
		btnUseRoundingForFloats.setText(LocalizedText.getLocalizedString("BTN_ALLOW_ROUNDING_FOR_FLOAT"));
		btnUseRoundingForFloats.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Rounding shares the truncation save routine, so one save call covers both
				// checkboxes.
				saveReportFieldTruncation();
			}
		});
		// Also created disabled, like the truncation checkbox.
		btnUseRoundingForFloats.setEnabled(false);

		btnIgnoreGlobalSub = new Button(fieldTypeComposite, SWT.CHECK);
		btnIgnoreGlobalSub.setText(LocalizedText.getLocalizedString("IGNORE_GLOBAL_SUB"));
		btnIgnoreGlobalSub.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveIgnoreGlobalSub();
			}
		});
		btnAdvancedProperties = new Button(fieldTypeComposite, SWT.PUSH);
		// The caption comes from the selected variable's field map when there is one, otherwise
		// the plain localized caption is used.
		if (lastSelectedVariableItem != null) {
			Variable var = (Variable) lastSelectedVariableItem.getData();
			HashMap fieldMap = var.getFieldMap();
			btnAdvancedProperties.setText(Utils.setAdvancedPropertiesButtonText(fieldMap));
		} else {
			btnAdvancedProperties.setText(LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES"));
		}
		btnAdvancedProperties.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (lastSelectedVariableItem != null) {
					Variable var = (Variable) lastSelectedVariableItem.getData();
					// The button is passed in so the dialog can update its caption after
					// properties change.
					new AdvancedPropertiesDialog(2, var, btnAdvancedProperties);
				}
			}
		});

		// Layout
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 10);
		lblDataSource.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(0, 7);
		// A negative numerator puts the separator's left edge outside the usual 0 to 100 range, so
		// its offset from the label is fixed by the numbers here and not by the label's width.
		data.left = new FormAttachment(-17, 145);
		data.right = new FormAttachment(100, -10);
		lblDataSourceSeparator.setLayoutData(data);

		data = new FormData();
		// Placed below the data source composite, which was built against lblDataSource, so the
		// formatting section always follows whatever height that composite takes.
		data.top = new FormAttachment(inboundDataComposite, 4);
		data.left = new FormAttachment(0, 10);
		lblFormateOptions.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(inboundDataComposite, 11);
		data.left = new FormAttachment(lblFormateOptions, 1);
		data.right = new FormAttachment(100, -8);
		lblFormatOptionsSeparator.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblFormateOptions, 6);
		data.left = new FormAttachment(0, 10);
		lblPattern.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblFormateOptions, 6);
		data.left = new FormAttachment(0, 145);
		// Leaves 40 pixels on the right for the "..." button, which is attached to the text's
		// right edge and ends 10 pixels from the border.
		data.right = new FormAttachment(100, -40);
		txtPattern.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblFormateOptions, 6);
		data.left = new FormAttachment(txtPattern, 1);
		data.right = new FormAttachment(100, -10);
		data.height = 20;
		btnPattern.setLayoutData(data);

		if (precedingActionUsesDate) {
			data = new FormData();
			data.top = new FormAttachment(lblPattern, 8);
			data.left = new FormAttachment(0, 10);
			lblDateInterval.setLayoutData(data);
			data = new FormData();
			data.top = new FormAttachment(lblPattern, 8);
			data.left = new FormAttachment(0, 145);
			data.right = new FormAttachment(100, -10);
			cmbDateInterval.setLayoutData(data);
		}

		data = new FormData();
		// When the date row exists, on-error goes beneath it; otherwise it goes straight beneath
		// the pattern row.
		data.top = new FormAttachment(precedingActionUsesDate ? lblDateInterval : lblPattern, 8);
		data.left = new FormAttachment(0, 10);
		lblOnError.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(precedingActionUsesDate ? lblDateInterval : lblPattern, 8);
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
		// Attached to the rounding checkbox with a 24 pixel gap, not to the ignore checkbox, so it
		// relies on the ignore checkbox keeping its 4 pixel gap and ordinary height to avoid
		// overlap.
		data.top = new FormAttachment(btnUseRoundingForFloats, 24);
		data.left = new FormAttachment(0, 30);
		data.right = new FormAttachment(100, -30);
		btnAdvancedProperties.setLayoutData(data);

		// The panel is handed to the view form only after every control has layout data, so the
		// first layout sees final attachments.
		fieldTypeViewForm.setContent(fieldTypeComposite);

		// Styling is applied after all children exist so it reaches every control.
		Utils.changeStyles(fieldTypeComposite);

		// loading user data
		loadOutboundPatternSelection();
		if (precedingActionUsesDate) {
			loadDateIntervalSelection();
		}
		loadOnErrorSelection();
		loadDefaultValue();
		loadTrimDataSelection();
		loadURLEncodeDataSelection();

		loadIgnoreGlobalSub();
	}
}
