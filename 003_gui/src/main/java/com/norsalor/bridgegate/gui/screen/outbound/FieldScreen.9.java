package com.norsalor.bridgegate.gui.screen.outbound;
import com.norsalor.bridgegate.fieldtypes.Constant;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.ConstantValueDialog;
import com.norsalor.bridgegate.gui.comp.CustomCombo1;
import com.norsalor.bridgegate.gui.comp.DelimiterDialog;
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
 * Outbound field editor whose field-type section is rebuilt from the current OutboundController
 * mode (HL7, NCPDP, header, fixed-length-like). Widget fields for rows not shown in the current
 * mode are not recreated on a rebuild.
 */
public class FieldScreen extends OutboundFieldScreenBase {
	Label                                 lblConstantValue, lblLength, lblConstantRepeat, lblFieldId, lblHL7DataType;
	public Label                          lblBeginPosition, lblEndPosition;
	Composite                             fieldTypeComposite;
	ViewForm                              fieldTypeViewForm;
	Text                                  txtLength;
	Text                                  txtConstantRepeat;
	Text                                  txtFieldId;
	public Text                           txtBeginPosition, txtEndPosition;
	Button                                btnConstantValue, btnFieldId;
	Combo cmbHL7DataType;
	CustomCombo1                          cmbConstantValue;

	/**
	 * Rebuilds the field-type section of the outbound field screen: the HL7
	 * data type, constant value and repeat controls, the optional field id,
	 * length and position widgets, and their layout.
	 */
	private void createFieldTypeConstantComposite() {
		{
			// The view form is rebuilt on each call, so the previous content is disposed first.
			// Otherwise the old widgets would remain as children beside the new ones. The cast
			// expects the content to be a Composite or null.
			Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
			if (oldComposite != null && !oldComposite.isDisposed()) {
				oldComposite.dispose();
			}
		}
		fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
		fieldTypeComposite.setLayout(new FormLayout());

		// HL7
		if (OutboundController.isHL7()) {
			lblHL7DataType = new Label(fieldTypeComposite, SWT.NONE);
			lblHL7DataType.setText(LocalizedText.getLocalizedString("LBL_HL7_DATA_TYPE") + ":");

			cmbHL7DataType = new Combo(fieldTypeComposite, SWT.BORDER);
			cmbHL7DataType.setItems(DataProvider.getHL7DataTypeComboValues());
			cmbHL7DataType.select(0);
			// The combo is saved both on selection and on focus loss, so a value typed into it
			// rather than picked from the list is also stored.
			cmbHL7DataType.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					saveHL7DataTypeSelection();
				}
			});
			cmbHL7DataType.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(final FocusEvent event) {
					saveHL7DataTypeSelection();
				}
			});
		}

		// field constant value combo
		lblConstantValue = new Label(fieldTypeComposite, SWT.NONE);
		lblConstantValue.setText(LocalizedText.getLocalizedString("LBL_CONST_VAL"));
		cmbConstantValue = new CustomCombo1(fieldTypeComposite, SWT.BORDER);
		cmbConstantValue.setItems(Constant.getLocalizedConstantTypes());
		// A blank entry is inserted at index 0 ahead of the localized constant types, so the combo
		// can show no constant selected.
		cmbConstantValue.add("", 0);
		btnConstantValue = new Button(fieldTypeComposite, SWT.PUSH);
		btnConstantValue.setText("abc");
		btnConstantValue.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				new ConstantValueDialog(selectedTreeItem, field,
						cmbConstantValue,
						txtConstantRepeat,
						txtLength, 0);
			}
		});
		cmbConstantValue.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveConstantValueSelection();
			}
		});
		cmbConstantValue.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(final FocusEvent event) {
				saveConstantValueSelection();
			}
		});

		// Constant Repeat
		lblConstantRepeat = new Label(fieldTypeComposite, SWT.NONE);
		lblConstantRepeat.setText(LocalizedText.getLocalizedString("LBL_REPEAT_#_TIMES"));
		txtConstantRepeat = new Text(fieldTypeComposite, SWT.BORDER);
		// Nine characters keep any all-digit value below the int range. For example, 999,999,999
		// is less than 2,147,483,647.
		txtConstantRepeat.setTextLimit(9);
		txtConstantRepeat.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				Utils.checkInteger(evt);
			}
		});
		txtConstantRepeat.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(final FocusEvent event) {
				saveConstantRepeatSelection();
			}
		});

		// Field Id
		if (OutboundController.isNCPDP() && !OutboundController.isHeader()) {
			lblFieldId = new Label(fieldTypeComposite, SWT.NONE);
			lblFieldId.setText(LocalizedText.getLocalizedString("LBL_FIELD_ID"));
			txtFieldId = new Text(fieldTypeComposite, SWT.BORDER);
			txtFieldId.addFocusListener(new FocusAdapter() {

				@Override
				public void focusLost(final FocusEvent event) {
					saveFieldIdSelection();
				}

			});
			btnFieldId = new Button(fieldTypeComposite, SWT.PUSH);
			btnFieldId.setText("...");
			btnFieldId.addListener(SWT.Selection, new Listener() {
				public void handleEvent(final Event e) {
					try {
						// Any Throwable raised by the dialog is shown in an ExceptionScreen
						// instead of escaping the selection listener.
						new DelimiterDialog(txtFieldId, 26, field);
					} catch (final Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});
		}

		// Length
		lblLength = new Label(fieldTypeComposite, SWT.NONE);
		lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));
		txtLength = new Text(fieldTypeComposite, SWT.BORDER);
		// Length cannot be edited here. The ConstantValueDialog receives this field along with the
		// combo and the repeat text.
		txtLength.setEnabled(false);

		// Fixed Length Output
		if (OutboundController.isFixedLengthLike()) {
			lblBeginPosition = new Label(fieldTypeComposite, SWT.NONE);
			lblBeginPosition.setText(LocalizedText.getLocalizedString("LBL_BEG_POSITION"));
			lblBeginPosition.setEnabled(false);
			txtBeginPosition = new Text(fieldTypeComposite, SWT.BORDER);
			// Begin and end positions are computed values, shown read-only.
			txtBeginPosition.setText(calculateBegin());
			txtBeginPosition.setEnabled(false);
			lblEndPosition = new Label(fieldTypeComposite, SWT.NONE);
			lblEndPosition.setText(LocalizedText.getLocalizedString("LBL_END_POSITION"));
			lblEndPosition.setEnabled(false);
			txtEndPosition = new Text(fieldTypeComposite, SWT.BORDER);
			txtEndPosition.setText(calculateEnd());
			txtEndPosition.setEnabled(false);
		}

		if (OutboundController.isHL7()) {
			FormData data = new FormData();
			data.top = new FormAttachment(0,0);
			data.left = new FormAttachment(0,10);
			lblHL7DataType.setLayoutData(data);
			data = new FormData();
			data.top = new FormAttachment(0,0);
			// Column 145 is the shared left edge of every input control, so values line up under
			// their labels.
			data.left = new FormAttachment(0,145);
			data.right = new FormAttachment(100,-10);
			cmbHL7DataType.setLayoutData(data);
		}

		FormData data = new FormData();
		if (OutboundController.isHL7()) {
			// When the HL7 row exists, the constant row sits 8 px below it. Otherwise it starts at
			// the top of the composite.
			data.top = new FormAttachment(lblHL7DataType, 8);
		} else {
			data.top = new FormAttachment(0,0);
		}
		data.left = new FormAttachment(0,10);

		lblConstantValue.setLayoutData(data);

		data = new FormData();
		if (OutboundController.isHL7()) {
			data.top = new FormAttachment(lblHL7DataType, 8);
		} else {
			data.top = new FormAttachment(0,0);
		}
		data.left = new FormAttachment(0,145);
		// The right inset of -40 leaves room for the button. The button spans from 1 px after the
		// combo to -10, so it is 40 - 10 - 1 = 29 px wide.
		data.right = new FormAttachment(100,-40);

		cmbConstantValue.setLayoutData(data);

		data = new FormData();
		if (OutboundController.isHL7()) {
			data.top = new FormAttachment(lblHL7DataType, 8);
		} else {
			data.top = new FormAttachment(0,0);
		}
		data.left = new FormAttachment(cmbConstantValue, 1);
		data.right = new FormAttachment(100, -10);
		data.height = 20;

		btnConstantValue.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblConstantValue, 8);
		data.left = new FormAttachment(0,10);

		lblConstantRepeat.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblConstantValue, 8);
		data.left = new FormAttachment(0,145);
		data.right = new FormAttachment(100,-10);

		txtConstantRepeat.setLayoutData(data);
		// nextTop tracks the label of the last row laid out, so each optional row chains below
		// whatever row precedes it. Each layout block here must use the same condition that
		// created its widgets, or it would touch fields not set by this build.
		Label nextTop = lblConstantRepeat;

		if (OutboundController.isNCPDP() && !OutboundController.isHeader()) {

			data = new FormData();
			data.top = new FormAttachment(nextTop, 8);
			data.left = new FormAttachment(0,10);

			lblFieldId.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(nextTop, 8);
			data.left = new FormAttachment(0,145);
			data.right = new FormAttachment(100,-40);

			txtFieldId.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(nextTop, 8);
			data.left = new FormAttachment(txtFieldId, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;

			btnFieldId.setLayoutData(data);
			nextTop = lblFieldId;

		}

		data = new FormData();
		data.top = new FormAttachment(nextTop, 8);
		data.left = new FormAttachment(0,10);

		lblLength.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(nextTop, 8);
		data.left = new FormAttachment(0,145);
		data.right = new FormAttachment(100,-10);

		txtLength.setLayoutData(data);
		nextTop = lblLength;

		if (OutboundController.isFixedLengthLike()) {
			data = new FormData();
			data.top = new FormAttachment(nextTop, 8);
			data.left = new FormAttachment(0,10);

			lblBeginPosition.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(nextTop, 8);
			data.left = new FormAttachment(0,145);
			data.right = new FormAttachment(100,-10);

			txtBeginPosition.setLayoutData(data);

			data = new FormData();
			// The end-position row attaches to the begin-position label, not to nextTop, because
			// begin is always the row above it.
			data.top = new FormAttachment(lblBeginPosition, 8);
			data.left = new FormAttachment(0,10);

			lblEndPosition.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(lblBeginPosition, 8);
			data.left = new FormAttachment(0,145);
			data.right = new FormAttachment(100,-10);

			txtEndPosition.setLayoutData(data);
			nextTop = lblEndPosition;
		}

		// The checkbox area is anchored below the last row that was actually built.
		createCheckBoxesComposite(nextTop);

		// Saved values are loaded only after every widget exists and is laid out, since the
		// loaders fill those widgets.
		loadConstantValueSelection();
		loadConstantRepeatSelection();
		loadLengthSelection();
		if (OutboundController.isNCPDP() && !OutboundController.isHeader()) {
			loadFieldIdSelection();
		}
		if (OutboundController.isFixedLengthLike()) {
			calculateBegin();
			calculateEnd();
		}
		if (OutboundController.isHL7()) {
			loadHL7DataTypeSelection();
		}
		calculateFieldNumber();
		// The new composite is installed only once it is fully populated.
		fieldTypeViewForm.setContent(fieldTypeComposite);

		// Styles are applied last so they reach every child, including the checkbox area.
		Utils.changeStyles(fieldTypeComposite);
	}

}
