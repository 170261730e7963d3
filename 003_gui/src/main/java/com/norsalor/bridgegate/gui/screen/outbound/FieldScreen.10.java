package com.norsalor.bridgegate.gui.screen.outbound;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.DelimiterDialog;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.DataSourceComposite;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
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
 * Builds the type-specific "format options" area of an outbound field screen. Each create method
 * throws away whatever the view form currently shows and rebuilds it for one field type, so widget
 * fields on this class always point at the most recently built set.
 */
public class FieldScreen extends OutboundFieldScreenBase {

	public Label lblBeginPosition;
	public Label lblEndPosition;
	public Text txtBeginPosition;
	public Text txtEndPosition;
	Label lblDefVal;
	Label lblLength;
	Label lblOnError;
	Label lblPrecision;
	Label lblDecimalPointPosition;
	Label lblFieldId;
	Label lblDataSource;
	Label lblDataSourceSeparator;
	Label lblFormatOptions;
	Label lblFormatOptionsSeparator;
	Text txtDefVal;
	Text txtDecimalPointPrecision;

	Text txtLength;
	Text txtPrecision;
	Text txtFieldId;
	Button btnIsSigned;
	Button btnFieldId;

	Combo cmbOnError;

	ViewForm fieldTypeViewForm;
	Composite fieldTypeComposite;



	/**
	 * Rebuilds the view form content for a packed integer field: data source, decimal point
	 * precision with a signed check box, length, precision, on-error handling, default value, and
	 * the optional field id and begin/end rows.
	 */
	private void createFieldTypePackedIntComposite() {

		// The previous content must be disposed before a new composite is made, otherwise the old
		// widgets stay parented to the view form and leak. The null and isDisposed checks cover
		// the first build and a content already torn down elsewhere.
		Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
		if (oldComposite != null && !oldComposite.isDisposed()) {
			oldComposite.dispose();
		}

		fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
		fieldTypeComposite.setLayout(new FormLayout());

		getType();

		lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);
		lblDataSourceSeparator.setImage(ImageManager.imgLine);

		lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
		lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));

		DataSourceComposite compositeDataSource = createDataSourceComposite(fieldTypeComposite, lblDataSource);

		lblFormatOptions = new Label(fieldTypeComposite, SWT.NONE);
		lblFormatOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));

		lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
		lblFormatOptionsSeparator.setImage(ImageManager.imgLine);

		lblDecimalPointPosition = new Label(fieldTypeComposite, SWT.NONE);
		lblDecimalPointPosition.setText(LocalizedText.getLocalizedString("LBL_DECIMAL_POINT_PRECISION"));

		txtDecimalPointPrecision = new Text(fieldTypeComposite, SWT.BORDER);
		txtDecimalPointPrecision.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent event) {
				saveDecimalPrecisionSelection();
			}
		});

		btnIsSigned = new Button(fieldTypeComposite, SWT.CHECK);
		btnIsSigned.setText(LocalizedText.getLocalizedString("LBL_SIGNED"));
		// The check box shows the inverse of the stored flag: checked means signed, so it is set
		// from !isUnsigned and written back negated.
		btnIsSigned.setSelection(!field.isUnsigned());
		btnIsSigned.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				field.setUnsigned(!btnIsSigned.getSelection());
			}
		});

		lblLength = new Label(fieldTypeComposite, SWT.NONE);
		lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));

		txtLength = new Text(fieldTypeComposite, SWT.BORDER);
		// Nine digits keeps any typed value below 1,000,000,000, which still fits in an int (max
		// 2,147,483,647).
		txtLength.setTextLimit(9);
		txtLength.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				Utils.checkInteger(evt);
			}
		});
		txtLength.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent event) {
				saveLengthSelection();
			}
		});

		lblPrecision = new Label(fieldTypeComposite, SWT.NONE);
		lblPrecision.setText(LocalizedText.getLocalizedString("LBL_PRECISION"));

		txtPrecision = new Text(fieldTypeComposite, SWT.BORDER);
		txtPrecision.setTextLimit(9);
		txtPrecision.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				Utils.checkInteger(evt);
			}
		});
		txtPrecision.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent event) {
				savePrecisionSelection();
			}
		});

		lblOnError = new Label(fieldTypeComposite, SWT.NONE);
		lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));

		cmbOnError = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
		// Item order matters: the load and save helpers work with this combo, so index 0 is
		// keep-original-data and index 1 is leave-blank. Reordering the items would swap the
		// stored meaning.
		cmbOnError.setItems(new String[]{LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"), LocalizedText.getLocalizedString("LEAVE_BLANK")});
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

		// Field id widgets exist only for NCPDP non-header records. The same condition guards
		// their layout and loading below, so all three checks must stay identical or the later
		// code would touch null widgets.
		if (OutboundController.isNCPDP() && !OutboundController.isHeader()) {

			lblFieldId = new Label(fieldTypeComposite, SWT.NONE);
			lblFieldId.setText(LocalizedText.getLocalizedString("LBL_FIELD_ID"));

			txtFieldId = new Text(fieldTypeComposite, SWT.BORDER);
			txtFieldId.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent event) {
					saveFieldIdSelection();
				}
			});

			btnFieldId = new Button(fieldTypeComposite, SWT.PUSH);
			btnFieldId.setText("...");
			btnFieldId.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event e) {
					try {
						// Any failure in the field id dialog is shown in an error screen instead
						// of escaping the SWT event loop.
						new DelimiterDialog(txtFieldId, 26, field);
					} catch (Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});
		}

		// Begin and end positions are shown only for fixed-length-like layouts. They are disabled
		// because they are derived from other fields and never edited here.
		if (OutboundController.isFixedLengthLike()) {

			lblBeginPosition = new Label(fieldTypeComposite, SWT.NONE);
			lblBeginPosition.setText(LocalizedText.getLocalizedString("LBL_BEG_POSITION"));
			lblBeginPosition.setEnabled(false);

			txtBeginPosition = new Text(fieldTypeComposite, SWT.BORDER);
			// The computed begin and end strings are placed here at creation time. The later
			// calculate calls recompute them once all values are loaded.
			txtBeginPosition.setText(calculateBegin());
			txtBeginPosition.setEnabled(false);

			lblEndPosition = new Label(fieldTypeComposite, SWT.NONE);
			lblEndPosition.setText(LocalizedText.getLocalizedString("LBL_END_POSITION"));
			lblEndPosition.setEnabled(false);

			txtEndPosition = new Text(fieldTypeComposite, SWT.BORDER);
			txtEndPosition.setText(calculateEnd());
			txtEndPosition.setEnabled(false);

		}

		// Every row uses the same layout rule: the label sits at 10 px from the left, and the
		// control starts at a fixed 145 px column. Each row is attached 8 px below the label of
		// the row above, so rows follow one another in creation order.
		FormData data = new FormData();

		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 10);
		lblDataSource.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblDataSource);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		lblDataSourceSeparator.setLayoutData(data);

		data = new FormData();
		// The format options heading is attached to the data source composite, not to its
		// separator, so the options block always starts below however tall that composite grows.
		data.top = new FormAttachment(compositeDataSource, 4);
		data.left = new FormAttachment(0, 10);
		lblFormatOptions.setLayoutData(data);

		data = new FormData();
		// The separator is offset 11 px, against 4 px for the heading, so the line lines up with
		// the middle of the heading text beside it.
		data.top = new FormAttachment(compositeDataSource, 11);
		data.left = new FormAttachment(lblFormatOptions, 1);
		data.right = new FormAttachment(100, -8);
		lblFormatOptionsSeparator.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblFormatOptions, 6);
		data.left = new FormAttachment(0, 10);
		lblDecimalPointPosition.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblFormatOptions, 6);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -100);
		txtDecimalPointPrecision.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblFormatOptions, 6);
		data.left = new FormAttachment(txtDecimalPointPrecision, 1);
		data.right = new FormAttachment(100, -10);
		btnIsSigned.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblDecimalPointPosition, 8);
		data.left = new FormAttachment(0, 10);
		lblLength.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblDecimalPointPosition, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		txtLength.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblLength, 8);
		data.left = new FormAttachment(0, 10);
		lblPrecision.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblLength, 8);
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

		// nextTop records the last visible row so that optional rows and the check box composite
		// attach under whatever was actually created. Without it, a hidden row would leave the
		// next attachment pointing at a widget that does not exist.
		Label nextTop = lblDefVal;

		if (OutboundController.isNCPDP() && !OutboundController.isHeader()) {

			data = new FormData();
			data.top = new FormAttachment(nextTop, 8);
			data.left = new FormAttachment(0, 10);
			lblFieldId.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(nextTop, 8);
			data.left = new FormAttachment(0, 145);
			// The text stops 40 px short of the right edge to leave room for the "..." button
			// attached to its right.
			data.right = new FormAttachment(100, -40);
			txtFieldId.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(nextTop, 8);
			data.left = new FormAttachment(txtFieldId, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnFieldId.setLayoutData(data);

			nextTop = lblFieldId;

		}

		if (OutboundController.isFixedLengthLike()) {

			data = new FormData();
			data.top = new FormAttachment(nextTop, 8);
			data.left = new FormAttachment(0, 10);
			lblBeginPosition.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(nextTop, 8);
			data.left = new FormAttachment(0, 145);
			data.right = new FormAttachment(100, -10);
			txtBeginPosition.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(lblBeginPosition, 8);
			data.left = new FormAttachment(0, 10);
			lblEndPosition.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(lblBeginPosition, 8);
			data.left = new FormAttachment(0, 145);
			data.right = new FormAttachment(100, -10);
			txtEndPosition.setLayoutData(data);

			nextTop = lblEndPosition;

		}

		// Check boxes go below the final row, which is nextTop after the optional sections.
		createCheckBoxesComposite(nextTop);

		// Values are loaded only after every widget exists and is laid out, since the load helpers
		// fill these controls.
		loadDecimalPrecisionSelection();
		loadLengthSelection();
		loadPrecisionSelection();
		loadOnErrorSelection();
		loadDefaultValueSelection();

		if (OutboundController.isNCPDP() && !OutboundController.isHeader()) {
			loadFieldIdSelection();
		}

		if (OutboundController.isFixedLengthLike()) {
			calculateBegin();
			calculateEnd();
		}

		calculateFieldNumber();

		// Content is set on the view form last, so it only ever holds a fully built composite, and
		// styling is applied to the finished tree.
		fieldTypeViewForm.setContent(fieldTypeComposite);
		Utils.changeStyles(fieldTypeComposite);
	}



	/**
	 * Rebuilds the view form content for a bit flag field. It follows the same steps as the packed
	 * integer version but leaves out decimal point precision, the signed flag and precision, so
	 * length is the first options row.
	 */
	private void createFieldTypeBitFlagComposite() {

		// The old content is disposed first, for the same reason as in the packed integer builder.
		Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
		if (oldComposite != null && !oldComposite.isDisposed()) {
			oldComposite.dispose();
		}

		fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
		fieldTypeComposite.setLayout(new FormLayout());

		getType();

		lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);
		lblDataSourceSeparator.setImage(ImageManager.imgLine);

		lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
		lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));

		DataSourceComposite compositeDataSource = createDataSourceComposite(fieldTypeComposite, lblDataSource);

		lblFormatOptions = new Label(fieldTypeComposite, SWT.NONE);
		lblFormatOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));

		lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
		lblFormatOptionsSeparator.setImage(ImageManager.imgLine);

		lblLength = new Label(fieldTypeComposite, SWT.NONE);
		lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));

		txtLength = new Text(fieldTypeComposite, SWT.BORDER);
		txtLength.setTextLimit(9);
		txtLength.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				Utils.checkInteger(evt);
			}
		});
		txtLength.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent event) {
				saveLengthSelection();
			}
		});

		lblOnError = new Label(fieldTypeComposite, SWT.NONE);
		lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));

		cmbOnError = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbOnError.setItems(new String[]{LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"), LocalizedText.getLocalizedString("LEAVE_BLANK")});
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

		// This must use the same NCPDP non-header condition as the layout and load steps below,
		// because they use the field id widgets.
		if (OutboundController.isNCPDP() && !OutboundController.isHeader()) {

			lblFieldId = new Label(fieldTypeComposite, SWT.NONE);
			lblFieldId.setText(LocalizedText.getLocalizedString("LBL_FIELD_ID"));

			txtFieldId = new Text(fieldTypeComposite, SWT.BORDER);
			txtFieldId.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent event) {
					saveFieldIdSelection();
				}
			});

			btnFieldId = new Button(fieldTypeComposite, SWT.PUSH);
			btnFieldId.setText("...");
			btnFieldId.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event e) {
					try {
						new DelimiterDialog(txtFieldId, 26, field);
					} catch (Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});
		}

		if (OutboundController.isFixedLengthLike()) {

			lblBeginPosition = new Label(fieldTypeComposite, SWT.NONE);
			lblBeginPosition.setText(LocalizedText.getLocalizedString("LBL_BEG_POSITION"));
			lblBeginPosition.setEnabled(false);

			txtBeginPosition = new Text(fieldTypeComposite, SWT.BORDER);
			txtBeginPosition.setText(calculateBegin());
			txtBeginPosition.setEnabled(false);

			lblEndPosition = new Label(fieldTypeComposite, SWT.NONE);
			lblEndPosition.setText(LocalizedText.getLocalizedString("LBL_END_POSITION"));
			lblEndPosition.setEnabled(false);

			txtEndPosition = new Text(fieldTypeComposite, SWT.BORDER);
			txtEndPosition.setText(calculateEnd());
			txtEndPosition.setEnabled(false);

		}

		FormData data = new FormData();

		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 10);
		lblDataSource.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblDataSource);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		lblDataSourceSeparator.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(compositeDataSource, 4);
		data.left = new FormAttachment(0, 10);
		lblFormatOptions.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(compositeDataSource, 11);
		data.left = new FormAttachment(lblFormatOptions, 1);
		data.right = new FormAttachment(100, -8);
		lblFormatOptionsSeparator.setLayoutData(data);

		data = new FormData();
		// With no decimal precision row, length attaches directly under the format options
		// heading, 6 px down, matching the first row of the packed integer layout.
		data.top = new FormAttachment(lblFormatOptions, 6);
		data.left = new FormAttachment(0, 10);
		lblLength.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblFormatOptions, 6);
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

		// nextTop starts at the default value row, the last row that is always present, and moves
		// down as optional rows are added.
		Label nextTop = lblDefVal;

		if (OutboundController.isNCPDP() && !OutboundController.isHeader()) {

			data = new FormData();
			data.top = new FormAttachment(nextTop, 8);
			data.left = new FormAttachment(0, 10);
			lblFieldId.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(nextTop, 8);
			data.left = new FormAttachment(0, 145);
			data.right = new FormAttachment(100, -40);
			txtFieldId.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(nextTop, 8);
			data.left = new FormAttachment(txtFieldId, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnFieldId.setLayoutData(data);

			nextTop = lblFieldId;

		}

		if (OutboundController.isFixedLengthLike()) {

			data = new FormData();
			data.top = new FormAttachment(nextTop, 8);
			data.left = new FormAttachment(0, 10);
			lblBeginPosition.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(nextTop, 8);
			data.left = new FormAttachment(0, 145);
			data.right = new FormAttachment(100, -10);
			txtBeginPosition.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(lblBeginPosition, 8);
			data.left = new FormAttachment(0, 10);
			lblEndPosition.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(lblBeginPosition, 8);
			data.left = new FormAttachment(0, 145);
			data.right = new FormAttachment(100, -10);
			txtEndPosition.setLayoutData(data);

			nextTop = lblEndPosition;

		}

		createCheckBoxesComposite(nextTop);

		// Only the values this layout shows are loaded. Precision-related loads are left out
		// because those widgets are not created for bit flags.
		loadLengthSelection();
		loadOnErrorSelection();
		loadDefaultValueSelection();

		if (OutboundController.isNCPDP() && !OutboundController.isHeader()) {
			loadFieldIdSelection();
		}

		if (OutboundController.isFixedLengthLike()) {
			calculateBegin();
			calculateEnd();
		}

		calculateFieldNumber();

		fieldTypeViewForm.setContent(fieldTypeComposite);
		Utils.changeStyles(fieldTypeComposite);
	}

}
