package com.norsalor.bridgegate.gui.screen.outbound;
import com.norsalor.bridgegate.Variable;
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
import org.eclipse.swt.widgets.TreeItem;

public class VariableCollectionScreen extends OutboundScreenBase {

	TreeItem lastSelectedVariableItem;

	// Field type controls
	Label lblPattern;
	Label lblOnError;
	Label lblPrecision;
	Label lblDefVal;
	Label lblBitPosition;
	Label lblBitValue;
	Label lblDataSource;
	Label lblDataSourceSeparator;
	Label lblFormateOptions;
	Label lblFormatOptionsSeparator;
	
	public Text txtPattern;
	public Text txtPrecision;
	public Text txtDefVal;
	public Button btnTrimData;
	public Button btnURLEncodeData;
	public Button btnAdvancedProperties;
	public Button btnReportTruncation;
	public Button btnIsSigned;
	public Button btnUseRoundingForFloats;
	public Button btnIgnoreGlobalSub;
	public Combo cmbOnError;
	public Combo cmbBitPosition;
	public Combo cmbBitValue;

	ViewForm fieldTypeViewForm;
	Composite fieldTypeComposite;

	/**
	 * Rebuilds the view form's content for the packed integer field type: data source section
	 * first, then the format options, then loads the stored values into the new controls.
	 */
	private void createFieldTypePackedIntComposite() {
		// The previous content is disposed before the new composite is built so that repeated type
		// switches don't leave stale widgets behind. On the first call the view form has no
		// content yet, hence the null check.
		Composite oldComposite = (Composite) (fieldTypeViewForm.getContent());
		if (oldComposite != null) {
			if (!oldComposite.isDisposed())
				oldComposite.dispose();
		}

		// TODO check if this is correct/necessary
		getType();

		fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);

		// Set form layout
		fieldTypeComposite.setLayout(new FormLayout());
		
		//Label for Data Source
		lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
		lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));

		//Horizontal line to separate Data Source label
		lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);

		//DataSourceComposite for inbound connection
		DataSourceComposite inboundDataComposite = createDataSourceComposite(
				fieldTypeComposite, lblDataSource);
		
		//Label for Formate Options
		lblFormateOptions = new Label(fieldTypeComposite, SWT.NONE);
		lblFormateOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));

		//Horizontal line to separate Formate Options label
		lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
		lblFormatOptionsSeparator.setImage(ImageManager.imgLine);
		
		// Label pattern
		lblPattern = new Label(fieldTypeComposite, SWT.NONE);
		lblPattern.setText(LocalizedText.getLocalizedString("LBL_DECIMAL_POINT_PRECISION"));
		
		// Text pattern
		txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
		// The pattern is saved only when the field loses focus, not on each keystroke.
		txtPattern.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent event) {
				saveOutboundPatternSelection();
			}
		});
		
		// Button signed
		btnIsSigned = new Button(fieldTypeComposite, SWT.CHECK);
		btnIsSigned.setText(LocalizedText.getLocalizedString("LBL_SIGNED"));
		btnIsSigned.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				saveSignedSelection();
			}
		});
		
		// Label precision
		lblPrecision = new Label(fieldTypeComposite, SWT.NONE);
		lblPrecision.setText(LocalizedText.getLocalizedString("LBL_PRECISION"));
		
		// Text Field precision
		txtPrecision = new Text(fieldTypeComposite, SWT.BORDER);
		// Nine digits keep any typed value within int range, since 999,999,999 is below
		// 2,147,483,647.
		txtPrecision.setTextLimit(9);
		txtPrecision.addKeyListener(new KeyAdapter() {

			/*
			 * only integer input is accepted
			 */
			public void keyPressed(KeyEvent evt) {
				// Keystrokes that are not integer input are filtered here, so the field holds
				// digits only when typed.
				Utils.checkInteger(evt);
			}

		});
		txtPrecision.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent event) {
				savePrecisionSelection();
			}
		});

		// Label on Error
		lblOnError = new Label(fieldTypeComposite, SWT.NONE);
		lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));
		
		// Combo on Error
		cmbOnError = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
		// The item order sets each option's index: keep original data is 0 and leave blank is 1.
		// Reordering these changes which index a stored selection maps to.
		cmbOnError.setItems(new String[] {LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"),
				LocalizedText.getLocalizedString("LEAVE_BLANK")});
		cmbOnError.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				saveOnErrorSelection();
			}
		});
		
		// Label default value
		lblDefVal = new Label(fieldTypeComposite, SWT.NONE);
		lblDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE"));
		
		// Text field default value
		txtDefVal = new Text(fieldTypeComposite, SWT.BORDER);
		txtDefVal.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				saveDefaultValueSelection();

			}
		});

		// Button Trim Data
		btnTrimData = new Button(fieldTypeComposite, 16777248);
		btnTrimData.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA"));
		btnTrimData.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				saveTrimDataSelection();
			}

		});
		
		// Button URLENcode data
		btnURLEncodeData = new Button(fieldTypeComposite, 16777248);
		btnURLEncodeData.setText(LocalizedText
				.getLocalizedString("BTN_URLENCODE_DATA"));
		btnURLEncodeData.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				saveURLEncodeDataSelection();
			}

		});
		
		btnReportTruncation = new Button(fieldTypeComposite, SWT.CHECK);
		btnReportTruncation.setText(LocalizedText
				.getLocalizedString("BTN_REPORT_TRUNCATION_ERRORS"));
		btnReportTruncation.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				saveReportFieldTruncation();
			}

		});
		// Truncation reporting starts disabled, and nothing in this method enables it.
		btnReportTruncation.setEnabled(false);
		
		btnUseRoundingForFloats = new Button(fieldTypeComposite, SWT.CHECK);
		btnUseRoundingForFloats.setText(LocalizedText
				.getLocalizedString("BTN_ALLOW_ROUNDING_FOR_FLOAT"));
		btnUseRoundingForFloats.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				saveReportFieldTruncation();
			}

		});
		// Rounding starts disabled, and nothing in this method enables it.
		btnUseRoundingForFloats.setEnabled(false);
		
		//ignoreGlobalSub
		btnIgnoreGlobalSub = new Button(fieldTypeComposite, SWT.CHECK);
		btnIgnoreGlobalSub.setText(LocalizedText.getLocalizedString("IGNORE_GLOBAL_SUB"));
		btnIgnoreGlobalSub.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				saveIgnoreGlobalSub();
			}
		});

		// Button Advanced Properties

		btnAdvancedProperties = new Button(fieldTypeComposite, SWT.PUSH);

		// The button caption reflects the selected variable's field map. With no selected variable
		// it falls back to the plain localized caption.
		if (lastSelectedVariableItem != null) {
			Variable variable = (Variable) lastSelectedVariableItem.getData();
			HashMap fieldMap = variable.getFieldMap();
			//set button text
			btnAdvancedProperties.setText(Utils
					.setAdvancedPropertiesButtonText(fieldMap));

		} else {
			btnAdvancedProperties.setText(LocalizedText
					.getLocalizedString("BTN_ADV_PROPERTIES"));
		}
		btnAdvancedProperties.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event e) {
				// Clicks are ignored when no variable item is selected, because the dialog needs a
				// Variable to edit.
				if(lastSelectedVariableItem != null){
					//get the variable
					Variable variable = (Variable) lastSelectedVariableItem.getData();
					//create a new Advanced Properties Dialog
					new AdvancedPropertiesDialog(2, variable, btnAdvancedProperties);
				}
			}
		});

		// Define layout data resp. positions of the elements within the
		// composite
		// LBL datasource
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 10);
		lblDataSource.setLayoutData(data);
		
		
		// Horizontal Line under Data Source
		data = new FormData();
		data.top = new FormAttachment(0, 7);
		data.left = new FormAttachment(-17, 145);
		data.right = new FormAttachment(100, -10);
		lblDataSourceSeparator.setLayoutData(data);
		

				
		// LBL Format Options
		data = new FormData();
		// Anchoring to the data source composite makes the format options section move with that
		// composite's height.
		data.top = new FormAttachment(inboundDataComposite, 4);
		data.left = new FormAttachment(0, 10);
		lblFormateOptions.setLayoutData(data);
		
		// Horizontal line to separate Formate Options label
		data = new FormData();
		data.top = new FormAttachment(inboundDataComposite, 11);
		data.left = new FormAttachment(lblFormateOptions, 1);
		data.right = new FormAttachment(100, -8);
		lblFormatOptionsSeparator.setLayoutData(data);

		
		// LBL Pattern
		data = new FormData();
		// Pattern label, pattern text and the signed checkbox share this top attachment so they
		// sit on one row.
		data.top = new FormAttachment(lblFormateOptions, 6);
		data.left = new FormAttachment(0, 10);
		lblPattern.setLayoutData(data);

		// TXT pattern
		data = new FormData();
		data.top = new FormAttachment(lblFormateOptions, 6);
		data.left = new FormAttachment(0, 145);
		// The right edge stops 100 px short so the field doesn't overlap the signed checkbox. That
		// checkbox spans from 80 px to 10 px before the right edge.
		data.right = new FormAttachment(100, -100);
		txtPattern.setLayoutData(data);
		
		//Button signed
		data = new FormData();
		data.top = new FormAttachment(lblFormateOptions, 6);
		data.left = new FormAttachment(100, -80);
		data.right = new FormAttachment(100, -10);
		btnIsSigned.setLayoutData(data);
		
		// LBL Precision
		data = new FormData();
		// Each following row attaches to the label above it with an 8 px gap, so rows are added or
		// reordered by changing these anchors.
		data.top = new FormAttachment(lblPattern, 8);
		data.left = new FormAttachment(0, 10);
		lblPrecision.setLayoutData(data);

		// TXT precision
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
		// The checkbox block starts with a wider 12 px gap below the default value row, then
		// stacks at 4 px intervals.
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
		data.top = new FormAttachment(btnUseRoundingForFloats, 24);
		data.left = new FormAttachment(0, 30);
		data.right = new FormAttachment(100, -30);
		btnAdvancedProperties.setLayoutData(data);

		// Set the new composite
		fieldTypeViewForm.setContent(fieldTypeComposite);
				
		// Apply the common styles
		Utils.changeStyles(fieldTypeComposite);
		
		//Load the stored values
		loadOutboundPatternSelection();
		loadPrecisionSelection();
		loadSignedSelection();
		loadOnErrorSelection();
		loadTrimDataSelection();
		loadURLEncodeDataSelection();
		loadIgnoreGlobalSub();
	}

	/**
	 * Rebuilds the view form's content for the bit flag field type with bit position and bit value
	 * selectors, then loads their stored values.
	 */
	private void createFieldTypeBitFlagComposite() {

		// As with the packed integer layout, the previous content is disposed first. A null check
		// covers the case where nothing has been set yet.
		Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
		if (oldComposite != null) {
			if (!oldComposite.isDisposed())
				oldComposite.dispose();
		}
		fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);

		// Set form layout
		fieldTypeComposite.setLayout(new FormLayout());

		// Label bit position
		lblBitPosition = new Label(fieldTypeComposite, SWT.NONE);
		lblBitPosition.setText(LocalizedText.getLocalizedString("LBL_BIT_POSITION"));
		
		// Combo bit position
		cmbBitPosition = new Combo(fieldTypeComposite, SWT.READ_ONLY
				| SWT.BORDER);
		// Eight positions, shown as 1 to 8. Combo index 0 corresponds to position "1".
		cmbBitPosition
				.setItems(new String[] { "1", "2", "3", "4", "5", "6", "7", "8" });
		cmbBitPosition.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				saveBitPositionSelection();
			}
		});

		// Label bit value
		lblBitValue = new Label(fieldTypeComposite, SWT.NONE);
		lblBitValue.setText(LocalizedText.getLocalizedString("LBL_BIT_VALUE"));
		
		// Combo bit value
		cmbBitValue = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
		// A bit value is either 0 or 1, and the read-only style prevents free text entry.
		cmbBitValue.setItems(new String[] { "0", "1" });
		cmbBitValue.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				saveBitValueSelection();
			}
		});

		// Define layout data resp. positions of the elements within the
		// composite

		FormData data = new FormData();
		// Bit position label and combo share the top edge so they form one row, and bit value
		// follows 8 px below.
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

		// Set the new composite
		fieldTypeViewForm.setContent(fieldTypeComposite);
		
		// Apply the common styles
		Utils.changeStyles(fieldTypeComposite);

		// The bit flag selections are loaded only after both combos exist.
		loadBitPositionSelection();
		loadBitValueSelection();
		//Clear all previous Selections
		clearPreviousOutboundPatternSelection();
		clearPreviousInboundPatternSelection();

	}

}
