package com.norsalor.bridgegate.gui.screen.outbound;
import com.norsalor.bridgegate.fieldtypes.FieldType;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.DatePatternBuilderDialog;
import com.norsalor.bridgegate.gui.comp.DelimiterDialog;
import com.norsalor.bridgegate.gui.comp.NumberPatternBuilderDialog;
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
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class FieldScreen extends OutboundFieldScreenBase {
  Label lblHL7DataType;
  Combo cmbHL7DataType;

  //fixed length
  public Label lblBeginPosition;
  public Label lblEndPosition;
  public Text txtBeginPosition;
  public Text txtEndPosition;

  Label lblDefVal;
  Label lblPattern;
  Label lblPadDir;
  Label lblFillChar;
  Label lblLength;
  Label lblOnError;
  Label lblPrecision;
  Label lblPrecisionOut;
  Label lblFieldId;
  Label lblDataSource;
  Label lblDataSourceSeparator;
  Label lblFormatOptions;
  Label lblFormatOptionsSeparator;
  Text txtDefVal;
  Text txtPattern;
  Text txtLength;
  Text txtPrecision;
  Text txtPrecisionOut;
  Text txtFieldId;
  Button btnPattern;
  Button btnUseRoundingForFloats;
  Button btnFieldId;
  Combo cmbPadDir;
  Combo cmbFillChar;
  Combo cmbOnError;

  ViewForm fieldTypeViewForm;

  Composite fieldTypeComposite;


  private void createFieldTypeIntegerComposite() {
    // Building is repeatable: the previous content is disposed first so the old controls do not
    // pile up in the view form. The fields below are then pointed at the new widgets.
    Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
    // The view form has no content on the first build, and the old content may already be
    // disposed. Both cases skip the dispose.
    if (oldComposite != null && !oldComposite.isDisposed()) {
      oldComposite.dispose();
    }

    // Put a composite in the field type viewform
    // The composite is the one with all the Label/Combobox items in it
    fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
    fieldTypeComposite.setLayout(new FormLayout());

    getType();

    //HL7DataType
    if (OutboundController.isHL7()) {
      lblHL7DataType = new Label(fieldTypeComposite, SWT.NONE);
      lblHL7DataType.setText(LocalizedText.getLocalizedString("LBL_HL7_DATA_TYPE") + ":"); //$NON-NLS-1$

      // Without READ_ONLY, users can type a data type that is not in the list.
      cmbHL7DataType = new Combo(fieldTypeComposite, SWT.BORDER);
      cmbHL7DataType.setItems(DataProvider.getHL7DataTypeComboValues());
      // This only sets the starting selection. The stored value is applied later by
      // loadHL7DataTypeSelection.
      cmbHL7DataType.select(0);
      cmbHL7DataType.addListener(SWT.Selection, new Listener() {

        public void handleEvent(Event event) {
          saveHL7DataTypeSelection();
        }
      });
      // Typed text fires no Selection event, so it is saved when focus leaves the combo.
      cmbHL7DataType.addFocusListener(new FocusAdapter() {
        public void focusLost(final FocusEvent event) {
          saveHL7DataTypeSelection();
        }
      });
    }

    //Data Source
    lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);
    lblDataSourceSeparator.setImage(ImageManager.imgLine);

    lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
    lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE")); //$NON-NLS-1$
    DataSourceComposite compositeDataSource = createDataSourceComposite(fieldTypeComposite, lblDataSource);

    //Format Options
    lblFormatOptions = new Label(fieldTypeComposite, SWT.NONE);
    lblFormatOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS")); //$NON-NLS-1$

    lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
    lblFormatOptionsSeparator.setImage(ImageManager.imgLine);

    //Pattern
    lblPattern = new Label(fieldTypeComposite, SWT.NONE);
    lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN")); //$NON-NLS-1$

    txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
    txtPattern.addFocusListener(new FocusAdapter() {
      public void focusLost(final FocusEvent event) {
        savePatternSelection();
      }
    });
    btnPattern = new Button(fieldTypeComposite, SWT.PUSH);
    btnPattern.setText("..."); //$NON-NLS-1$
    btnPattern.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        // The combo shows localized names. They are mapped back to type names before they are
        // compared with the fixed strings below.
        String fieldType = cmbFieldType.getText();
        fieldType = FieldType.getFieldTypeFromLocalizedType(fieldType);

        // The order is pattern, input precision, rounding checkbox. The number builder reads these
        // slots by position. The array is filled when the button is clicked, after the whole
        // screen has been built.
        final Control[] controls = new Control[3];
        controls[0] = txtPattern;
        controls[1] = txtPrecision;
        controls[2] = btnUseRoundingForFloats;

        // Any other field type leaves the button with nothing to do.
        if (fieldType.equals("DATE")) {
          new DatePatternBuilderDialog(txtPattern, 2, field);
        } else if (fieldType.equals("INTEGER")) {
          new NumberPatternBuilderDialog(controls, 0, field);
        } else if (fieldType.equals("FLOAT")) {
          new NumberPatternBuilderDialog(controls, 0, field);
        }
      }
    });

    //Padding Dir
    lblPadDir = new Label(fieldTypeComposite, SWT.NONE);
    lblPadDir.setText(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION")); //$NON-NLS-1$

    // READ_ONLY restricts input to the two listed directions, so a Selection listener is enough.
    cmbPadDir = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
    cmbPadDir.setItems(new String[]{LocalizedText.getLocalizedString("RIGHT"), LocalizedText.getLocalizedString("LEFT")}); //$NON-NLS-1$ //$NON-NLS-2$
    cmbPadDir.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        savePadDirSelection();
      }
    });

    //Fill Char
    lblFillChar = new Label(fieldTypeComposite, SWT.NONE);
    lblFillChar.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR")); //$NON-NLS-1$

    // This combo is editable so a literal fill character can be typed in place of the listed
    // SPACE. Focus loss saves what was typed.
    cmbFillChar = new Combo(fieldTypeComposite, SWT.BORDER);
    cmbFillChar.setItems(new String[]{LocalizedText.getLocalizedString("SPACE")}); //$NON-NLS-1$
    cmbFillChar.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        saveFillCharSelection();
      }
    });
    cmbFillChar.addFocusListener(new FocusAdapter() {
      public void focusLost(final FocusEvent event) {
        saveFillCharSelection();
      }
    });

    //Length
    lblLength = new Label(fieldTypeComposite, SWT.NONE);
    lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH")); //$NON-NLS-1$

    txtLength = new Text(fieldTypeComposite, SWT.BORDER);
    // Nine digits caps the value at 999,999,999, which stays below the int maximum of
    // 2,147,483,647.
    txtLength.setTextLimit(9);
    // Utils.checkInteger runs for every key press in this box.
    txtLength.addKeyListener(new KeyAdapter() {
      public void keyPressed(final KeyEvent evt) {
        Utils.checkInteger(evt);
      }
    });
    txtLength.addFocusListener(new FocusAdapter() {
      public void focusLost(final FocusEvent event) {
        saveLengthSelection();
      }
    });

    //Precision
    lblPrecision = new Label(fieldTypeComposite, SWT.NONE);
    lblPrecision.setText(LocalizedText.getLocalizedString("LBL_PRECISION_IN"));

    txtPrecision = new Text(fieldTypeComposite, SWT.BORDER);
    // The same nine-digit cap as the length box applies here.
    txtPrecision.setTextLimit(9);
    txtPrecision.addKeyListener(new KeyAdapter() {
      public void keyPressed(final KeyEvent evt) {
        Utils.checkInteger(evt);
      }
    });
    txtPrecision.addFocusListener(new FocusAdapter() {
      public void focusLost(final FocusEvent event) {
        savePrecisionSelection();
      }
    });

    //Precision Out
    lblPrecisionOut = new Label(fieldTypeComposite, SWT.NONE);
    lblPrecisionOut.setText(LocalizedText.getLocalizedString("LBL_PRECISION_OUT"));

    txtPrecisionOut = new Text(fieldTypeComposite, SWT.BORDER);
    // The same nine-digit cap applies to the output precision.
    txtPrecisionOut.setTextLimit(9);
    txtPrecisionOut.addKeyListener(new KeyAdapter() {
      public void keyPressed(final KeyEvent evt) {
        Utils.checkInteger(evt);
      }
    });
    txtPrecisionOut.addFocusListener(new FocusAdapter() {
      public void focusLost(final FocusEvent event) {

        // The text is stored unconverted, unlike the other boxes, which go through their save
        // methods.
        field.setPrecisionOut(txtPrecisionOut.getText());
      }
    });

    //On Error
    lblOnError = new Label(fieldTypeComposite, SWT.NONE);
    lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR")); //$NON-NLS-1$

    // READ_ONLY keeps the on-error choice to one of the two listed behaviours.
    cmbOnError = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
    cmbOnError.setItems(new String[]{LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"), LocalizedText.getLocalizedString("LEAVE_BLANK")}); //$NON-NLS-1$ //$NON-NLS-2$
    cmbOnError.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        saveOnErrorSelection();
      }
    });

    //Default Value
    lblDefVal = new Label(fieldTypeComposite, SWT.NONE);
    lblDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE")); //$NON-NLS-1$

    txtDefVal = new Text(fieldTypeComposite, SWT.BORDER);
    txtDefVal.addFocusListener(new FocusAdapter() {
      @Override
      public void focusLost(final FocusEvent e) {
        saveDefaultValueSelection();
      }
    });

    //Field ID
    if (OutboundController.isNCPDP() && !OutboundController.isHeader()) {
      lblFieldId = new Label(fieldTypeComposite, SWT.NONE);
      lblFieldId.setText(LocalizedText.getLocalizedString("LBL_FIELD_ID"));

      txtFieldId = new Text(fieldTypeComposite, SWT.BORDER);
      txtFieldId.addFocusListener(new FocusAdapter() {
        public void focusLost(final FocusEvent event) {
          saveFieldIdSelection();
        }
      });
      btnFieldId = new Button(fieldTypeComposite, SWT.PUSH);
      btnFieldId.setText("..."); //$NON-NLS-1$
      btnFieldId.addListener(SWT.Selection, new Listener() {
        public void handleEvent(Event e) {
          // Any failure inside the delimiter dialog is shown in an ExceptionScreen and goes no
          // further up the SWT event loop.
          try {
            new DelimiterDialog(txtFieldId, 26, field);
          } catch (Throwable t) {
            new ExceptionScreen(t);
          }
        }
      });
    }

    // Begin and end positions are computed values shown disabled, so the user cannot edit them.
    if (OutboundController.isFixedLengthLike()) {
      lblBeginPosition = new Label(fieldTypeComposite, SWT.NONE);
      lblBeginPosition.setText(LocalizedText.getLocalizedString("LBL_BEG_POSITION")); //$NON-NLS-1$
      lblBeginPosition.setEnabled(false);

      txtBeginPosition = new Text(fieldTypeComposite, SWT.BORDER);
      txtBeginPosition.setText(calculateBegin());
      txtBeginPosition.setEnabled(false);

      lblEndPosition = new Label(fieldTypeComposite, SWT.NONE);
      lblEndPosition.setText(LocalizedText.getLocalizedString("LBL_END_POSITION")); //$NON-NLS-1$
      lblEndPosition.setEnabled(false);

      txtEndPosition = new Text(fieldTypeComposite, SWT.BORDER);
      txtEndPosition.setText(calculateEnd());
      txtEndPosition.setEnabled(false);
    }

    // Each control gets its own FormData; one instance is never shared between controls.
    FormData data;

    //row 0
    if (OutboundController.isHL7()) {
      data = new FormData();
      data.top = new FormAttachment(0, 0);
      data.left = new FormAttachment(0, 10);
      lblHL7DataType.setLayoutData(data);
      data = new FormData();
      data.top = new FormAttachment(0, 0);
      // Input controls start at x=145 and labels at x=10, which lines the columns up across all
      // rows.
      data.left = new FormAttachment(0, 145);
      data.right = new FormAttachment(100, -10);
      cmbHL7DataType.setLayoutData(data);
    }

    //row 1
    data = new FormData();
    // Without the HL7 row, the data source label takes the top position itself.
    if (OutboundController.isHL7()) {
      data.top = new FormAttachment(lblHL7DataType, 7);
    } else {
      data.top = new FormAttachment(0, 0);
    }
    data.left = new FormAttachment(0, 10);
    lblDataSource.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblDataSource);
    data.left = new FormAttachment(0, 10);
    data.right = new FormAttachment(100, -10);
    lblDataSourceSeparator.setLayoutData(data);

    //row2
    data = new FormData();
    // The row after the data source attaches to the data source composite, so its height decides
    // where the format options begin.
    data.top = new FormAttachment(compositeDataSource, 4);
    data.left = new FormAttachment(0, 10);
    lblFormatOptions.setLayoutData(data);

    data = new FormData();
    // Offset 11, against 4 for the label, brings the separator image down level with the label
    // text.
    data.top = new FormAttachment(compositeDataSource, 11);
    data.left = new FormAttachment(lblFormatOptions, 1);
    data.right = new FormAttachment(100, -8);
    lblFormatOptionsSeparator.setLayoutData(data);

    //row3
    data = new FormData();
    data.top = new FormAttachment(lblFormatOptions, 6);
    data.left = new FormAttachment(0, 10);
    lblPattern.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblFormatOptions, 6);
    data.left = new FormAttachment(0, 145);
    // Ending 40 pixels from the right leaves room for the "..." button. The button fills from the
    // text box to 10 pixels from the edge.
    data.right = new FormAttachment(100, -40);
    txtPattern.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblFormatOptions, 6);
    data.left = new FormAttachment(txtPattern, 1);
    data.right = new FormAttachment(100, -10);
    data.height = 20;
    btnPattern.setLayoutData(data);

    //row 4
    data = new FormData();
    data.top = new FormAttachment(lblPattern, 8);
    data.left = new FormAttachment(0, 10);
    lblPadDir.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblPattern, 8);
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -10);
    cmbPadDir.setLayoutData(data);

    //row 5
    data = new FormData();
    data.top = new FormAttachment(lblPadDir, 8);
    data.left = new FormAttachment(0, 10);
    lblFillChar.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblPadDir, 8);
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -10);
    cmbFillChar.setLayoutData(data);

    //row 6
    data = new FormData();
    data.top = new FormAttachment(lblFillChar, 8);
    data.left = new FormAttachment(0, 10);
    lblLength.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblFillChar, 8);
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -10);
    txtLength.setLayoutData(data);

    //row 7
    data = new FormData();
    data.top = new FormAttachment(lblLength, 8);
    data.left = new FormAttachment(0, 10);
    lblPrecision.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblLength, 8);
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -10);
    txtPrecision.setLayoutData(data);

    //row 8
    data = new FormData();
    data.top = new FormAttachment(lblPrecision, 8);
    data.left = new FormAttachment(0, 10);
    lblPrecisionOut.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblPrecision, 8);
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -10);
    txtPrecisionOut.setLayoutData(data);

    //row 9
    data = new FormData();
    data.top = new FormAttachment(lblPrecisionOut, 8);
    data.left = new FormAttachment(0, 10);
    lblOnError.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblPrecisionOut, 8);
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -10);
    cmbOnError.setLayoutData(data);

    //row 10
    data = new FormData();
    data.top = new FormAttachment(lblOnError, 8);
    data.left = new FormAttachment(0, 10);
    lblDefVal.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblOnError, 8);
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -10);
    txtDefVal.setLayoutData(data);

    // nextTop tracks the lowest row built so far. Each optional section attaches under it and then
    // moves it down, so rows never leave a gap whichever sections are present.
    Label nextTop = lblDefVal;
    //row 11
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
      // The fixed-length rows and the checkboxes now go below the field ID row.
      nextTop = lblFieldId;
    }

    //row 12 - fixed length begin position, end position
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

      //row 13
      data = new FormData();
      data.top = new FormAttachment(lblBeginPosition, 8);
      data.left = new FormAttachment(0, 10);
      lblEndPosition.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(lblBeginPosition, 8);
      data.left = new FormAttachment(0, 145);
      data.right = new FormAttachment(100, -10);
      txtEndPosition.setLayoutData(data);
      // The end position row is now the last row, so the checkboxes attach under it.
      nextTop = lblEndPosition;
    }

    // The checkbox area attaches below whichever row came last.
    createCheckBoxesComposite(nextTop);

    // Load data
    loadPatternSelection();
    loadTimeZoneSelection();
    loadPadDirSelection();
    loadFillCharSelection();
    loadLengthSelection();
    // String concatenation turns the stored precision into text for the box.
    txtPrecision.setText("" + field.getPrecision());
    txtPrecisionOut.setText("" + field.getPrecisionOut());
    loadOnErrorSelection();
    loadDefaultValueSelection();
    // These checks must match the ones used to create the controls, or the load would touch
    // widgets that were never built.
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


    // The finished composite is installed only after layout and loading are done. changeStyles
    // runs last so that every child control exists when it runs.
    fieldTypeViewForm.setContent(fieldTypeComposite);
    Utils.changeStyles(fieldTypeComposite);
  }

}
