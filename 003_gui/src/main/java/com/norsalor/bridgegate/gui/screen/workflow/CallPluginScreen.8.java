package com.norsalor.bridgegate.gui.screen.workflow;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.fieldtypes.Constant;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.comp.ConstantValueDialog;
import com.norsalor.bridgegate.gui.comp.CustomCombo1;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.gui.utils.swtcalendar.SWTCalendarDialog;
import com.norsalor.bridgegate.gui.utils.swtcalendar.SWTCalendarEvent;
import com.norsalor.bridgegate.gui.utils.swtcalendar.SWTCalendarListener;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

public class CallPluginScreen extends WorkflowScreenBase {

  static Shell shell = (Shell)Session.getAttribute("SHELL");

  TreeItem lastSelectedInboundItem;

  ViewForm fieldTypeViewForm;

  Text txtLength;
  Text txtPrecision;
  Text txtConstantRepeat;
  Text txtStartDate;
  Text txtDefVal;
  Label lblConstantRepeat;
  Label lblDefVal;
  Button btnConstantValue;
  Button btnStartCalendar;
  Combo cmbFieldType;
  Combo cmbConvertCase;
  Combo cmbFillChar;
  Combo cmbPadDir;
  Combo cmbOnError;
  CustomCombo1 cmbConstantValue;

  // constant value date format
  static String constantValueDateFormat = DateUtil.getDataFormat(Locale.getDefault());
  // objects for parse constant value dates
  SimpleDateFormat formatDate = new SimpleDateFormat(constantValueDateFormat);

  /**
   * creates the constant value composite for the field type tab
   */
  private void createFieldTypeConstantComposite() {
    // The view form shows one content composite at a time, so the old one is disposed before a new
    // one is built. Without this, switching fields would leave stale widgets behind.
    Composite oldComposite = (Composite)fieldTypeViewForm.getContent();
    if (oldComposite != null && !oldComposite.isDisposed())
      oldComposite.dispose();
    
    Composite fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
    fieldTypeComposite.setLayout(new FormLayout());

    lblConstantValue = new Label(fieldTypeComposite, SWT.NONE);
    lblConstantValue.setText(LocalizedText.getLocalizedString("LBL_CONST_VAL"));
    
    // The widgets built below depend on the selected field's in-arg widget type. DATE fields get a
    // text box and a calendar button; all other fields get the constant combo and the "abc"
    // button.
    Field field = (Field)lastSelectedInboundItem.getData();
    
    if ("DATE".equalsIgnoreCase(field.getInArgWidgetType())) {
      txtStartDate = new Text(fieldTypeComposite, SWT.BORDER);
      txtStartDate.addListener(SWT.Selection, new Listener() {
        public void handleEvent(Event event) {
          handleConstantValueDateSelection();
        }
      });
      // Losing focus validates and saves the date, just as a selection does. Typed text is
      // therefore checked even when the user never presses a key that fires a selection.
      txtStartDate.addFocusListener(new FocusAdapter() {
        public void focusLost(FocusEvent event) {
          handleConstantValueDateSelection();
        }
      });
      
      btnStartCalendar = new Button(fieldTypeComposite, SWT.PUSH);
      btnStartCalendar.setText("...");
      btnStartCalendar.addListener(SWT.Selection, new Listener() {
        public void handleEvent(Event e) {
          try {
            Rectangle rect = shell.getBounds();
            int x = XMLEditor.getCenterXofWorkbench(rect.width);
            int y = XMLEditor.getCenterYofWorkbench(rect.height);

            SWTCalendarDialog cal = new SWTCalendarDialog(shell.getDisplay(), x, y);
            cal.addDateChangedListener(new SWTCalendarListener()
            {
              public void dateChanged(SWTCalendarEvent calendarEvent) {
                txtStartDate.setText(formatDate.format(calendarEvent.getCalendar().getTime()));
              }
            });
            // Start the calendar at the date already typed. If that text does not parse, it is
            // ignored and the dialog opens at its own default date.
            if (txtStartDate.getText()!=null && txtStartDate.getText().length()>0) {
              try {
                Date d = formatDate.parse(txtStartDate.getText());
                cal.setDate(d);
              } catch (ParseException e1) {}
            }
            cal.open();
            // Validate and save after the dialog closes, because dateChanged only rewrites the
            // text box and does not store anything on the field.
            handleConstantValueDateSelection();
          } catch (Throwable t) {
            new ExceptionScreen(t);
          }
        }
      });
    }
    else {
      cmbConstantValue = new CustomCombo1(fieldTypeComposite, SWT.BORDER);
      cmbConstantValue.setItems(Constant.getLocalizedConstantTypes());
      cmbConstantValue.getTextLimit();
      cmbConstantValue.setTextLimit(Integer.MAX_VALUE);
      // An empty entry goes at index 0. loadConstantValueSelection selects index 0 when the field
      // has no value.
      cmbConstantValue.add("", 0);
      cmbConstantValue.addListener(SWT.Selection, new Listener() {
        public void handleEvent(Event event) {
          handleConstantValueSelection();
        }
      });
      cmbConstantValue.addFocusListener(new FocusAdapter() {
        public void focusLost(FocusEvent event) {
          handleConstantValueSelection();
        }
      });
      btnConstantValue = new Button(fieldTypeComposite, SWT.PUSH);
      btnConstantValue.setText("abc");
      btnConstantValue.addListener(SWT.Selection, new Listener() {
        public void handleEvent(Event event) {
          // Read the field again when the button is clicked, since the selected tree item may have
          // changed since the composite was built.
          Field field = (Field)lastSelectedInboundItem.getData();
          if (field == null)
            return;
          new ConstantValueDialog(lastSelectedInboundItem, field, cmbConstantValue, txtConstantRepeat, txtLength, SWT.NONE);
          // The dialog can change the value, the repeat count and the length, so the value tabs
          // are refreshed afterwards.
          refreshValuesTabs();
        }
      });    
    }
    
    lblConstantRepeat = new Label(fieldTypeComposite, SWT.NONE);
    lblConstantRepeat.setText(LocalizedText.getLocalizedString("LBL_REPEAT_#_TIMES"));
    txtConstantRepeat = new Text(fieldTypeComposite, SWT.BORDER);
    // Nine digits keeps the repeat count below Integer.MAX_VALUE: 999999999 still parses as an
    // int.
    txtConstantRepeat.setTextLimit(9);
    txtConstantRepeat.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent evt) {
        // Utils.checkInteger filters each key press so that only integer input reaches the field.
        Utils.checkInteger(evt);
      }
    });
    txtConstantRepeat.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent event) {
        // Trim before saving, because Integer.parseInt rejects surrounding spaces.
        if (txtConstantRepeat != null)
          txtConstantRepeat.setText(txtConstantRepeat.getText().trim());
        saveConstantRepeatSelection();
      }
    });
    
    FormData data = new FormData();
    data.top = new FormAttachment(0,0);
    data.left = new FormAttachment(0,10);
    lblConstantValue.setLayoutData(data);
    
    // This branch must follow the same DATE test as the one above, so that only widgets that were
    // actually created get layout data.
    if ("DATE".equalsIgnoreCase(field.getInArgWidgetType())) {
      data = new FormData();
      data.top = new FormAttachment(0,0);
      data.left = new FormAttachment(0,145);
      data.right = new FormAttachment(100,-40);
      txtStartDate.setLayoutData(data);
      
      data = new FormData();
      data.top = new FormAttachment(0,0);
      data.left = new FormAttachment(txtStartDate,1);
      data.right = new FormAttachment(100,-10);
      data.height = 20;
      btnStartCalendar.setLayoutData(data);
      
    }
    else {
      data = new FormData();
      data.top = new FormAttachment(0,0);
      data.left = new FormAttachment(0,145);
      data.right = new FormAttachment(100,-40);
      cmbConstantValue.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(0,0);
      data.left = new FormAttachment(cmbConstantValue,1);
      data.right = new FormAttachment(100,-10);
      data.height = 20;
      btnConstantValue.setLayoutData(data);
    }
    
    data = new FormData();
    data.top = new FormAttachment(lblConstantValue,8);
    data.left = new FormAttachment(0,10);
    lblConstantRepeat.setLayoutData(data);
    data = new FormData();
    data.top = new FormAttachment(lblConstantValue,8);
    data.left = new FormAttachment(0,145);
    data.right = new FormAttachment(100,-10);
    txtConstantRepeat.setLayoutData(data);
    
    // The composite is placed and styled before the loads run, because the loads write into these
    // new widgets.
    fieldTypeViewForm.setContent(fieldTypeComposite);
    Utils.changeStyles(fieldTypeComposite);
    // Load order matters: loading the constant value may reset the repeat text to "1" and save it.
    // The repeat load then shows what was stored.
    loadConstantValueSelection();
    loadConstantRepeatSelection();
  }

  /**
   * loads the convert case from workflow xml into the convert case combo box
   */
  private void loadConvertCaseSelection() {
    Field field = (Field)lastSelectedInboundItem.getData();

    if (field == null)
      return;

    String casing;
    // A null or empty convert case is shown as DO_NOT_CONVERT and is stored back as null. Null is
    // the field's form for "no conversion".
    casing = field.getConvertCase()!=null?field.getConvertCase():"";
    if (casing.equals(""))
    {
      casing = "DO_NOT_CONVERT";
      field.setConvertCase(null);
    }

    cmbConvertCase.setText(LocalizedText.getLocalizedString(casing));
  } // end loadConvertCaseSelection()

  /**
   * saves the convert case selection
   */
  private void saveConvertCaseSelection() {
    try
    {
      Field field = (Field)lastSelectedInboundItem.getData();

      if (field == null)
        return;

      String convertCase = LocalizedText.getGUIKey(cmbConvertCase.getText());
      // The combo shows localized text, and getGUIKey maps it back to the key. DO_NOT_CONVERT is
      // stored as null, the same form used on load.
      if (convertCase.equals("DO_NOT_CONVERT"))
        field.setConvertCase(null);
      else
        field.setConvertCase(convertCase);
    }
    catch (Throwable t)
    {
      new ExceptionScreen(t);
    }
  } // end saveConvertCaseSelection()

  /**
   * load the pad direction from workflow xml into the pad direction combo box
   */
  private void loadPadDirSelection() {
    Field field = (Field)lastSelectedInboundItem.getData();
    if (field == null)
      return;

    if (field.getPaddir() == null)
    {
      // A missing pad direction is written into the field as RIGHT, not only displayed. Loading a
      // field can therefore change it.
      field.setPaddir("RIGHT");
    }

    cmbPadDir.setText(LocalizedText.getLocalizedString(field.getPaddir()));
  } // end loadPadDirSelection()

  /**
   * saves the pad direction selection
   */
  private void savePadDirSelection() {
    try
    {
      Field field = (Field)lastSelectedInboundItem.getData();

      if (field == null)
        return;

      String dir = cmbPadDir.getText();
      // Any text other than the localized LEFT, including an empty or typed value, is saved as
      // RIGHT.
      if (dir.equals(LocalizedText.getLocalizedString("LEFT")))
      {
        field.setPaddir("LEFT");
      }
      else
        field.setPaddir("RIGHT");
    }
    catch (Throwable t)
    {
      new ExceptionScreen(t);
    }
  } // end savePadDirSelection()

  /**
   * load fill character from workflow xml into the fill character combo box
   */
  private void loadFillCharSelection() {
    Field field = (Field)lastSelectedInboundItem.getData();
    if (field == null)
      return;

    String fillChar = field.getFillChar();
    // A null fill char defaults to a space and is stored on the field. A stored space is shown as
    // the localized SPACE word instead of a blank.
    if (fillChar == null)
    {
      cmbFillChar.setText(LocalizedText.getLocalizedString("SPACE"));
      field.setFillChar(" ");
    }
    else if (fillChar.equals(" "))
    {
      cmbFillChar.setText(LocalizedText.getLocalizedString("SPACE"));
    }
    else
    {
      cmbFillChar.setText(fillChar);
    }
  } // end loadFillCharSelection()

  /**
   * save fill character to the workflow xml
   */
  private void saveFillCharSelection() {
    try
    {
      Field field = (Field)lastSelectedInboundItem.getData();

      if (field == null)
        return;

      String fillChar = cmbFillChar.getText();
      // This mirrors loadFillCharSelection. The localized SPACE word becomes " ", and an empty
      // combo becomes null.
      if (fillChar.equals(LocalizedText.getLocalizedString("SPACE")))
        field.setFillChar(" ");
      else if (fillChar.length() == 0)
        field.setFillChar(null);
      else
        field.setFillChar(fillChar);
    }
    catch (Throwable t)
    {
      new ExceptionScreen(t);
    }
  } // end saveFillCharSelection()

  /**
   * load the field length from workflow xml
   */
  private void loadLengthSelection() {
    Field field = (Field)lastSelectedInboundItem.getData();
    if (field == null)
      return;

    txtLength.setText(field.getLength()!=null?field.getLength():"");
  } // end loadLengthSelection()

  /**
   * save the length
   */
  private void saveLengthSelection() {
    Field field = (Field)lastSelectedInboundItem.getData();
    if (field == null)
      return;

    try {
      txtLength.setText(txtLength.getText().trim());
      // Non-numeric text throws here and is caught below. The length is then still saved exactly
      // as typed.
      int intLength = Integer.parseInt(txtLength.getText());
      String fieldType = cmbFieldType.getText();
      if (LocalizedText.getLocalizedString("PACKED_INT").equals(fieldType)) {
        // PACKED_INT lengths must be from 0 to 7. Out-of-range input is replaced with 7 before it
        // is saved.
        if (intLength <0 || intLength >7) {
          MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
          box.setMessage(LocalizedText.getLocalizedString("BOX_PACKED_INT_MAX_LENGTH_IS_SEVEN"));
          box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
          box.open();
          txtLength.setText("7");
        }
      }
      if (LocalizedText.getLocalizedString("ZONED_INT").equals(fieldType)) {
          // ZONED_INT lengths must be from 0 to 19. Out-of-range input is replaced with 19 before
          // it is saved.
          if (intLength <0 || intLength >19) {
            MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
            box.setMessage(LocalizedText.getLocalizedString("BOX_ZONED_INT_MAX_LENGTH_IS_19"));
            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            box.open();
            txtLength.setText("19");
          }
      }
      
    } 
    catch (Exception e){
      e.printStackTrace();
    }

    field.setLength(txtLength.getText());
  } // end saveLengthSelection()

  /**
   * load the field precision from workflow xml
   */
  private void loadPrecisionSelection() {
    Field field = (Field)lastSelectedInboundItem.getData();
    if (field == null)
      return;

    txtPrecision.setText(""+field.getPrecision());
  } // end loadPrecisionSelection()

  /**
   * save the precision
   */
  private void savePrecisionSelection() {
    Field field = (Field)lastSelectedInboundItem.getData();
    if (field == null)
      return;

    field.setPrecision(txtPrecision.getText());
  } // end savePrecisionSelection()

  /**
   * loads the on error selection from workflow xml
   */
  private void loadOnErrorSelection() {
    Field field = (Field)lastSelectedInboundItem.getData();

    cmbOnError.setText(field.isKeepOrigDataOnError()?LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"):LocalizedText.getLocalizedString("LEAVE_BLANK"));
  } // end loadOnErrorSelection()

  /**
   * saves the on error selection
   */
  private void saveOnErrorSelection() {
    Field field = (Field)lastSelectedInboundItem.getData();

    String onError = cmbOnError.getText();
    // Keeping the original data on error makes a default value pointless. The default is cleared
    // and its widgets are disabled.
    if (onError.equals(LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA")))
    {
      field.setKeepOrigDataOnError(true);
      field.setDefaultValue(null);
      lblDefVal.setEnabled(false);
      txtDefVal.setEnabled(false);
    }
    else
    {
      lblDefVal.setEnabled(true);
      txtDefVal.setEnabled(true);
      field.setKeepOrigDataOnError(false);
    }
  } // end saveOnErrorSelection()

  /**
   * loads the default value from the workflow xml
   */
  private void loadDefaultValueSelection() {
    Field field = (Field)lastSelectedInboundItem.getData();

    // The enabled state follows the on-error combo, so that combo must be loaded before this
    // method runs.
    String onError = cmbOnError.getText();
    if (onError.equals(LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA")))
    {
      lblDefVal.setEnabled(false);
      txtDefVal.setEnabled(false);
    }
    else
    {
      lblDefVal.setEnabled(true);
      txtDefVal.setEnabled(true);
      txtDefVal.setText(field.getDefaultValue()!=null?field.getDefaultValue():"");
    }
  } // end loadDefaultValueSelection()

  /**
   * saves the default value
   */
  private void saveDefaultValueSelection() {
    try
    {
      Field field = (Field)lastSelectedInboundItem.getData();
      String val = txtDefVal.getText();

      // An empty text box is stored as null, not as an empty string.
      if (val.equals(""))
        val = null;

      field.setDefaultValue(val);
    }
    catch (Throwable t)
    {
      new ExceptionScreen(t);
    }
  } // end saveDefaultValueSelection()

  /**
   * load the constant value from the workflow xml into the constant value combo box
   */
  private void loadConstantValueSelection() {
    Field field = (Field)lastSelectedInboundItem.getData();

    if (field == null)
      return;

    // A constant value excludes a record type and a map name, so both are cleared as soon as a
    // constant is loaded.
    field.setRecordType(null);
    field.setMapName(null);

    String value = field.getValue()!=null?field.getValue():"";
    value = Constant.getLocalizedTypeFromConstantType(value);

    // set up the combo box
    if (cmbConstantValue != null && !cmbConstantValue.isDisposed()) {
      // A field with its own selection list replaces the default constant types in the combo.
      if (field.getSelectionList() != null) {
        cmbConstantValue.removeAll();
        Iterator itr = field.getSelectionList().iterator();
        while (itr.hasNext())
          cmbConstantValue.add((String)itr.next());
      }
      DataProvider.loadConstantValueSelection(cmbConstantValue, value);
    } else if ("DATE".equalsIgnoreCase(field.getInArgWidgetType())) {
      // set up text field for constant value date format
      if (txtStartDate != null && !txtStartDate.isDisposed()) {
        // Stored dates are parsed in full and shown in the locale date format used by formatDate.
        if (value != null && !value.isEmpty()) {
          // parse complete date information
          Calendar cal = DateUtil.createCalendarFromString(value);
          // format it
          String startDate = formatDate.format(cal.getTime());
          // set the new value
          txtStartDate.setText(startDate);
        }
        else {
          txtStartDate.setText("");
          value = "";
        }
        DataProvider.loadConstantValueDateSelection(txtStartDate, value);        
      }
    }

    // A field with no constant starts with a repeat count of 1 and is saved straight away. An
    // empty value then gives a length of 0.
    if ("".equals(value)) {
      if ("DATE".equalsIgnoreCase(field.getInArgWidgetType())) {
        txtStartDate.setText("");
        txtConstantRepeat.setText("1");
        saveConstantValueDateSelection();
      }
      else {
        cmbConstantValue.select(0);
        txtConstantRepeat.setText("1");
        saveConstantValueSelection();
      }        
    }

  } // end loadConstantValueSelection()

  /**
   * saves the constant value selection
   */
  private void saveConstantValueSelection() {
    try
    {

      // get the associated field
      Field field = (Field)lastSelectedInboundItem.getData();

      if (field == null)
        return;

      // The localized NONE entry means no constant and is stored as "". Other text is mapped from
      // its localized form to the constant type.
      String value = cmbConstantValue.getText();
      if (value.equals(LocalizedText.getLocalizedString("NONE")))
        value = "";
      else
        value = Constant.getConstantTypeFromLocalizedType(value);
      field.setValue(value);
      field.setRecordType(null);
      field.setMapName(null);
      // Saving a constant always turns the field into a PROPERTY field with no record type and no
      // map name.
      field.setFieldType("PROPERTY");
      // The length is the value length times the repeat count. For example, "ABC" repeated 3 times
      // gives a length of "9".
      int length = value.length();
      // If the repeat text is empty or not a number, this throws. The value and type are already
      // set, but the length keeps its old value.
      int repeats = Integer.parseInt(txtConstantRepeat.getText());
      field.setLength(""+(length*repeats));
    }
    catch (NumberFormatException e)
    {
    }
    catch (Throwable t)
    {
      new ExceptionScreen(t);
    }
  } // end saveConstantValueSelection()


  /**
   * validates a time constant value and saves the constant value combo selection
   */
  private void handleConstantValueSelection() {
    try {
      if (lastSelectedInboundItem!=null
          && lastSelectedInboundItem.getData() != null
          && lastSelectedInboundItem.getData() instanceof Field) {

        // get the associated field
        Field field = (Field)lastSelectedInboundItem.getData();
        if (field!=null) {
          // TIME fields must hold a valid 24-hour time. Invalid text is cleared, and the method
          // returns without saving.
          if ("TIME".equalsIgnoreCase(field.getInArgWidgetType()) 
              && !isTimeFormatCorrect(cmbConstantValue.getText().trim())) 
          {
            MessageBox box = new MessageBox(shell, SWT.ICON_ERROR);
            box.setMessage(LocalizedText.getLocalizedString("BOX_INVALID_TM_USE_24_TM_FORMAT"));
            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            box.open();
            cmbConstantValue.setText("");
            return;
          }
        }
      }
    }
    catch (Throwable t) {
      new ExceptionScreen(t);
    }
    // Capture the stored value before saving, so a real change can be detected afterwards.
    String origValue = cmbConstantValue.getText();
    if (lastSelectedInboundItem.getData() != null) {
      origValue = ((Field)lastSelectedInboundItem.getData()).getValue();
    }

    saveConstantValueSelection();
    
    // The value tabs are refreshed only when the value changed and argNamesChanged reports a
    // change.
    if (origValue!=null && !origValue.equals(cmbConstantValue.getText())) {
      if (argNamesChanged()) {
        refreshValuesTabs();
      }
    }
  } // end handleConstantValueSelection()

  /**
   * Check if time is in the 24 hour format; empty values and %...% constants are accepted
   * @param hh_mm - 20:30
   * @return true if the time is valid
   */
  private boolean isTimeFormatCorrect(String hh_mm) {
    try {
      // An empty value counts as valid, and so does a %...% constant.
      if (hh_mm==null || hh_mm.isEmpty() || (hh_mm.startsWith("%") && hh_mm.endsWith("%")))
        return true;
      // A single-digit hour is padded. For example, "9:05" becomes "09:05".
      if (hh_mm.length()==4 && hh_mm.indexOf(":")==1)
        hh_mm="0"+hh_mm;
      if (hh_mm.length()!=5) 
        return false;
      if (hh_mm.indexOf(":")!=2)
        return false;
      int hh = Integer.parseInt(hh_mm.substring(0,2));
      int mm = Integer.parseInt(hh_mm.substring(3,5));
      // The hour must be 0 to 23 and the minute 0 to 59. For example, "24:00" is rejected.
      if (hh < 0 || hh >23 || mm < 0 || mm > 59)
        return false;
    }
    catch (Exception ex) {
      return false;
    }
    return true;
  }

  /**
   * saves the constant value date selection
   */
  private void saveConstantValueDateSelection() {
    try
    {

      // get the associated field
      Field field = (Field)lastSelectedInboundItem.getData();

      if (field == null)
        return;

      // Date text is saved the same way as combo text, so the length is again the text length
      // times the repeat count.
      String value = txtStartDate.getText();
      if (value.equals(LocalizedText.getLocalizedString("NONE")))
        value = "";
      else
        value = Constant.getConstantTypeFromLocalizedType(value);
      field.setValue(value);
      field.setRecordType(null);
      field.setMapName(null);
      field.setFieldType("PROPERTY");
      int length = value.length();
      int repeats = Integer.parseInt(txtConstantRepeat.getText());
      field.setLength(""+(length*repeats));
    }
    catch (NumberFormatException e)
    {
    }
    catch (Throwable t)
    {
      new ExceptionScreen(t);
    }
  } // end saveConstantValueDateSelection()

  /**
   * saves the constant value selection if the user selects a constant, or constant from date picker
   */
  private void handleConstantValueDateSelection() {
    String date = txtStartDate.getText();
    // validate constant values and date values if it is a date
    if ((date.startsWith("%") && date.endsWith("%")) || DateUtil.checkDate(date, constantValueDateFormat)) {
      String origValue = date;
      if (lastSelectedInboundItem.getData() != null) {
        origValue = ((Field)lastSelectedInboundItem.getData()).getValue();
      }
      saveConstantValueDateSelection();
      // The value tabs are refreshed only when the stored value actually changed.
      if (origValue!=null && !origValue.equals(txtStartDate.getText())) {
        if (argNamesChanged()) {
          refreshValuesTabs();
        }
      }
    } else {
      MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
      // The expected format is shown in lower case to guide the user. Invalid text is then
      // cleared, and nothing is saved.
      box.setMessage(LocalizedText.getLocalizedString("BOX_INVALID_DATE_FORMAT")+"\n("+constantValueDateFormat.toLowerCase()+")"); 
      box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
      box.open();
      txtStartDate.setText("");
    }
    
  } // end handleConstantValueDateSelection()
  
} // end class CallPluginScreen
