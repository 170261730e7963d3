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

/**
 * Outbound screen that edits the field-type formatting options of the variable held by
 * lastSelectedVariableItem; each control writes its change back as soon as it is made.
 */
public class VariableCollectionScreen extends OutboundScreenBase {

	TreeItem lastSelectedVariableItem = null;

	Label lblConvertCase;
	Label lblPadDir;
	Label lblFillChar;
	Label lblLength;
	Label lblDataSource;
	Label lblDataSourceSeparator;
	Label lblFormateOptions;
	Label lblFormatOptionsSeparator;

	public Text txtLength;

	public Button btnTrimData;
	public Button btnURLEncodeData;
	public Button btnAdvancedProperties;
	public Button btnReportTruncation;
	public Button btnUseRoundingForFloats;
	public Button btnIgnoreGlobalSub;
	
	public Combo cmbConvertCase;
	public Combo cmbPadDir;
	public Combo cmbFillChar;

	ViewForm fieldTypeViewForm;
	Composite fieldTypeComposite;

	private void createFieldTypeAlphaComposite() {
		// Rebuilds the panel from scratch on every call, disposing the previous content first so
		// repeated calls don't stack widgets inside the view form.
		Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
		if (oldComposite != null && !oldComposite.isDisposed()) {
			oldComposite.dispose();
		}

		getType(); // Get datatype
		// create fieldtype composite
		fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
		// apply layout
		fieldTypeComposite.setLayout(new FormLayout());

		// Data source label
		lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
		lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));

		lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);
		lblDataSourceSeparator.setImage(ImageManager.imgLine);
		
		//Create composite for data source
		final DataSourceComposite inboundDataComposite = createDataSourceComposite(fieldTypeComposite, lblDataSource);

		// Formatting options label
		lblFormateOptions = new Label(fieldTypeComposite, SWT.NONE);
		lblFormateOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));

		lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
		lblFormatOptionsSeparator.setImage(ImageManager.imgLine);

		// Convert case label
		lblConvertCase = new Label(fieldTypeComposite, SWT.NONE);
		lblConvertCase.setText(LocalizedText.getLocalizedString("LBL_CONVERT_CASE"));
		// Convert case Options Combo Box
		cmbConvertCase = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbConvertCase.setItems(new String[] { LocalizedText.getLocalizedString("DO_NOT_CONVERT"), 
				LocalizedText.getLocalizedString("UPPER_CASE"),
				LocalizedText.getLocalizedString("LOWER_CASE"),
				LocalizedText.getLocalizedString("PROPER_CASE")});
		cmbConvertCase.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				saveConvertCaseSelection();
			}
		});

		// Padding direction label
		lblPadDir = new Label(fieldTypeComposite, SWT.NONE);
		lblPadDir.setText(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION"));
		// padding direction Options Combo Box
		cmbPadDir = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbPadDir.setItems(new String[] { 
				LocalizedText.getLocalizedString("RIGHT"), 
				LocalizedText.getLocalizedString("LEFT") });
		// Right is preselected so the combo is never blank; loadPadDirSelection below may replace
		// it with the stored value.
		cmbPadDir.setText(cmbPadDir.getItem(0));
		cmbPadDir.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				savePadDirSelection();
			}
		});

		// Fill char label
		lblFillChar = new Label(fieldTypeComposite, SWT.NONE);
		lblFillChar.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR"));
		// fill char Options Combo Box
		cmbFillChar = new Combo(fieldTypeComposite, SWT.BORDER);
		cmbFillChar.setItems(new String[] { LocalizedText.getLocalizedString("SPACE") });
		cmbFillChar.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				saveFillCharSelection();
			}
		});
		// The fill character combo is editable, so typed values are saved on focus loss as well as
		// on list selection.
		cmbFillChar.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent event) {
				saveFillCharSelection();
			}
		});
		
		// Length label
		lblLength = new Label(fieldTypeComposite, SWT.NONE);
		lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));
		// length text Box
		txtLength = new Text(fieldTypeComposite, SWT.BORDER);
		// Nine digits is the most that always fits in an int, so the length cannot overflow
		// Integer.MAX_VALUE (2147483647, ten digits).
		txtLength.setTextLimit(9); //Limits input to nine characters
		txtLength.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				//Accept only integer values
				Utils.checkInteger((evt));
			}
		});
		// Length is saved only when focus leaves the field; typing alone does not store anything.
		txtLength.addFocusListener(new FocusAdapter(){
			@Override
			public void focusLost(FocusEvent event){
				saveLengthSelection();
			}
		});

		// Trim data checkbox
		btnTrimData = new Button(fieldTypeComposite, SWT.CENTER | SWT.CHECK);
		btnTrimData.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA"));
		btnTrimData.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				saveTrimDataSelection();
			}
		});
		// Encode data checkbox
		btnURLEncodeData = new Button(fieldTypeComposite, SWT.CENTER | SWT.CHECK);
		btnURLEncodeData.setText(LocalizedText.getLocalizedString("BTN_URLENCODE_DATA"));
		btnURLEncodeData.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				saveURLEncodeDataSelection();
			}
		});

		// Enable truncation reporting checkbox
		btnReportTruncation = new Button(fieldTypeComposite, SWT.CHECK);
		btnReportTruncation.setText(LocalizedText.getLocalizedString("BTN_REPORT_TRUNCATION_ERRORS"));
		btnReportTruncation.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				saveReportFieldTruncation();
			}
		});
		// Rounding for floats checkbox, disabled initially
		btnUseRoundingForFloats = new Button(fieldTypeComposite, SWT.CHECK);
		btnUseRoundingForFloats.setText(LocalizedText.getLocalizedString("BTN_ALLOW_ROUNDING_FOR_FLOAT"));
		// Shares the truncation handler with the report checkbox, so both checkboxes are saved
		// through saveReportFieldTruncation.
		btnUseRoundingForFloats.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				saveReportFieldTruncation();
			}
		});
		// Starts disabled every time the panel is rebuilt; nothing in this method turns it back
		// on.
		btnUseRoundingForFloats.setEnabled(false);
		
		// Ignore global substitutions checkbox
		btnIgnoreGlobalSub = new Button(fieldTypeComposite, SWT.CHECK);
		btnIgnoreGlobalSub.setText(LocalizedText.getLocalizedString("IGNORE_GLOBAL_SUB"));
		btnIgnoreGlobalSub.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				saveIgnoreGlobalSub();
			}
		});

		// Display the advanced options dialog
		btnAdvancedProperties = new Button(fieldTypeComposite, SWT.PUSH);
		// With no variable selected there is no field map to read, so the button falls back to its
		// plain localized label.
		if (lastSelectedVariableItem != null) {
			Variable varX = (Variable) lastSelectedVariableItem.getData();
			HashMap fieldMapX = varX.getFieldMap();
			btnAdvancedProperties.setText(Utils.setAdvancedPropertiesButtonText(fieldMapX));
		} else {
			btnAdvancedProperties.setText(LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES"));
		}
		btnAdvancedProperties.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// The dialog opens only when a variable is selected; otherwise a click does
				// nothing.
				if (lastSelectedVariableItem != null) {
					Variable var = (Variable) lastSelectedVariableItem.getData();
					// The button itself is passed in, which lets the dialog update its label after
					// properties change.
					new AdvancedPropertiesDialog(2, var,btnAdvancedProperties);
				}
			}
		});
		

		// Attach controls
		FormData data;

		// Data Source
		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 10);
		lblDataSource.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(0, 7);
		// The separator starts at 145 px, in line with the combos below, so the line runs from the
		// value column to 10 px short of the right edge.
		data.left = new FormAttachment(-17, 145);
		data.right = new FormAttachment(100, -10);
		lblDataSourceSeparator.setLayoutData(data);	
		
		// Formatting options
		data = new FormData();
		// Formatting options are placed below the data source composite, so its height decides
		// where everything beneath it starts.
		data.top = new FormAttachment(inboundDataComposite, 1);
		data.left = new FormAttachment(0, 10);
		lblFormateOptions.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(inboundDataComposite, 7);
		// The separator starts 1 px after the label, so longer translated labels push it right
		// rather than overlapping it.
		data.left = new FormAttachment(lblFormateOptions, 1);
		data.right = new FormAttachment(100, -8);
		lblFormatOptionsSeparator.setLayoutData(data);	
		// Convert case
		data = new FormData();
		// Each row is attached to the label of the row above, so reordering rows means reattaching
		// their tops.
		data.top = new FormAttachment(lblFormateOptions, 7);
		data.left = new FormAttachment(0, 10);
		lblConvertCase.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblFormateOptions, 7);
		// Input controls all share a left edge of 145 px and a right inset of 10 px, keeping one
		// value column.
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		cmbConvertCase.setLayoutData(data);
		// Padding direction
		data = new FormData();
		data.top = new FormAttachment(lblConvertCase, 8);
		data.left = new FormAttachment(0, 10);
		lblPadDir.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblConvertCase, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		cmbPadDir.setLayoutData(data);
		// Fill char
			data = new FormData();
			data.top = new FormAttachment(lblPadDir, 8);
			data.left = new FormAttachment(0, 10);
			lblFillChar.setLayoutData(data);
			data = new FormData();
			data.top = new FormAttachment(lblPadDir, 8);
			data.left = new FormAttachment(0, 145);
			data.right = new FormAttachment(100, -10);
			cmbFillChar.setLayoutData(data);
		// Length
			data = new FormData();
			data.top = new FormAttachment(lblFillChar, 8);
			data.left = new FormAttachment(0, 10);
			lblLength.setLayoutData(data);
			data = new FormData();
			data.top = new FormAttachment(lblFillChar, 8);
			data.left = new FormAttachment(0, 145);
			data.right = new FormAttachment(100, -10);
			txtLength.setLayoutData(data);
		// Trim data checkbox
			data = new FormData();
			// The larger gap of 14 px visually splits the combo and text rows from the checkbox
			// group.
			data.top = new FormAttachment(lblLength, 14);
			data.left = new FormAttachment(0, 10);
			btnTrimData.setLayoutData(data);
		
		// Encode data checkbox
			data = new FormData();
			data.top = new FormAttachment(btnTrimData, 2);
			data.left = new FormAttachment(0, 10);
			btnURLEncodeData.setLayoutData(data);
		// Truncation reporting checkbox
			data = new FormData();
			data.top = new FormAttachment(btnURLEncodeData, 2);
			data.left = new FormAttachment(0, 10);
			btnReportTruncation.setLayoutData(data);	
		// Rounding for floats checkbox
			data = new FormData();
			data.top = new FormAttachment(btnReportTruncation, 2);
			data.left = new FormAttachment(0, 10);
			btnUseRoundingForFloats.setLayoutData(data);
		// Ignore Global Substitutions checkbox
			data = new FormData();
			data.top = new FormAttachment(btnUseRoundingForFloats, 4);
			data.left = new FormAttachment(0, 10);
			btnIgnoreGlobalSub.setLayoutData(data);
		// Advanced properties
			data = new FormData();
			data.top = new FormAttachment(btnIgnoreGlobalSub, 8);
			// Inset 30 px on each side so the button stays centered and narrower than the rows
			// above.
			data.left = new FormAttachment(0, 30);
			data.right = new FormAttachment(100, -30);
			btnAdvancedProperties.setLayoutData(data);
			
		// Show the composite in the view form

		fieldTypeViewForm.setContent(fieldTypeComposite);

		// Apply styles to composite and controls
		Utils.changeStyles(fieldTypeComposite);

		// Load selections
		loadConvertCaseSelection();
		loadPadDirSelection();
		loadFillCharSelection();
		loadLengthSelection();
		loadTrimDataSelection();
		loadURLEncodeDataSelection();		
		loadReportFieldTruncation();
		loadIgnoreGlobalSub();

		// Both pattern selections are cleared last so the freshly built panel does not keep a
		// highlight from the previously shown variable.
		clearPreviousOutboundPatternSelection();
		clearPreviousInboundPatternSelection();
		
	}
	
}
