/*
 * Builds the property tab for one outbound field picked in a template tree, and writes each edit
 * straight back to that Field object. The constructor places a tab folder and a help pane in the
 * centre sash. showFieldProperties creates each widget, seeds it from the field, wires its
 * listener and fills the column, record-type and map-name combos, then lays the widgets out in a
 * FormLayout. Last it calls displayFieldTypeWidgets, which shows, hides, enables or disables
 * widgets for the chosen field type. The record-type, map-name and field-type handlers look up the
 * matching inbound record's fields to decide whether the inbound date pattern can be edited. Most
 * handlers also refresh the selected tree item's text or icon from field.toString() so the tree
 * mirrors the field.
 */
package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.db.DBColumn;
import com.norsalor.bridgegate.fieldtypes.Constant;
import com.norsalor.bridgegate.fieldtypes.FieldType;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.AdvancedPropertiesDialog;
import com.norsalor.bridgegate.gui.comp.ConstantValueDialog;
import com.norsalor.bridgegate.gui.comp.CustomCombo1;
import com.norsalor.bridgegate.gui.comp.DatePatternBuilderDialog;
import com.norsalor.bridgegate.gui.comp.NumberPatternBuilderDialog;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard1;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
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
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class FieldSalesForceScreen extends OutboundScreenBase
{
  /**
   * Parent shell for the error message boxes, read from the session attribute "SHELL" in the
   * constructor.
   */
  Shell shell;
  /**
   * The Field being edited, taken from DataProvider's selected item; every listener writes into it
   * directly.
   */
  Field field;
  Label lblDefVal;
  Label lblConvertCase;
  Label lblPattern;
  Label lblInboundDatePattern;
  Label lblConstantValue;
  Label lblPadDir;
  Label lblFillChar;
  Label lblLength;
  Label lblConstantRepeat;
  Label lblOnError;
  Label lblPrecision;
  Label lblPrecisionOut;
  Label lblRecordType;
  Label lblMapName;
  Label lblDecimalPointPosition;
  Text txtDefVal;
  Text txtDescription;
  Text txtAddToWorkflow;
  Text txtPattern;
  Text txtInboundDatePattern;
  Text txtLength;
  Text txtConstantRepeat;
  Text txtPrecision;
  Text txtPrecisionOut;
  Button btnIsPrimaryKey;
  Button btnSessionMapName;
  Button btnReportTruncation;
  Button btnPattern;
  Button btnAddToWorkflow;
  Button btnAdvancedProperties;
  Button btnIncludeNull;
  Button btnAddToWorkflowApplyPropsFirst;
  Button btnInboundDatePattern;
  Button btnQuoteData;
  Button btnTrimData;
  Button btnRequired;
  Button btnConstantValue;
  Button btnConvertNull;
  Button btnConvertEmpty;
  Button btnIsSigned;
  Button btnUseRoundingForFloats;
  Combo cmbColumnName;
  Combo cmbFieldType;
  Combo cmbConvertCase;
  Combo cmbPadDir;
  Combo cmbFillChar;
  Combo cmbOnError;
  Combo cmbRecordType;
  Combo cmbMapName;
  /**
   * Constant picker that lists the localized constant types; the field stores the unlocalized
   * constant type key.
   */
  CustomCombo1 cmbConstantValue;
  /**
   * Scrolled content panel with a FormLayout that holds every property widget;
   * displayFieldTypeWidgets relayouts it when txtPattern's right edge changes.
   */
  Composite centerComposite;
  /**
   * Tree node of the edited field; handlers reset its label from field.toString() and swap its
   * icon to show key, mapped or unmapped state.
   */
  TreeItem selectedTreeItem;
  /**
   * Field-type key that was active before the current type change; displayFieldTypeWidgets reads
   * it to reset the length to "0" when moving away from CONSTANT, so setFieldTypeSelection must
   * update it only after that call.
   */
  String lastSelectedFieldType;
  /**
   * Records that back cmbRecordType, read with the same header/body/trailer type as the combo
   * items; setRecordTypeSelection looks one up by selection index and keeps it only if its record
   * type matches.
   */
  ArrayList inboundRecordModel;
  
  /**
   * Read-only 1-based position of the field among its Field siblings, shown for information only.
   */
  public Label lblFieldNumber;
  public Text txtFieldNumber;

  /**
   * Reads the shell and selected tree item from shared state, builds the property tab, then adds
   * the help pane and splits the sash between them. The tree and item arguments are not read; the
   * selected item comes from DataProvider.
   */
  public FieldSalesForceScreen(Tree tree, TreeItem item, SashForm centerSash)
  {
    super();
    
    // Fallback so lastSelectedFieldType is never null before showFieldProperties replaces it with
    // the field's real type.
    lastSelectedFieldType = "ALPHA";
    
    System.out.println("<FieldScreen> loading...");
    this.shell = (Shell)Session.getAttribute("SHELL");
    // Must be set before showFieldProperties, because getColumnNameComboValues walks up from this
    // item's parent to find the enclosing loop.
    this.selectedTreeItem = DataProvider.getSelectedTreeItem();
    
    // All property widgets live in one tab of this folder, which is the first pane of the centre
    // sash.
    TabFolder tabFolder = new TabFolder(centerSash, SWT.TOP);
    showFieldProperties(tabFolder);
    
    // Help screen
    String registryKey = "/bridgegate/client/4.0/outbound/FieldSalesForceScreen";
    // The help pane becomes the second child of the sash, so the two-element weight array below
    // maps to tab folder then help.
    Utils.createHelpScreen(centerSash, "/Workbench/screens/outbound/salesforcefield.html", registryKey, true);
    // The help pane's share, in percent, is stored under the registry key with "50" passed as the
    // second argument.
    int y = Utils.getHelpScreenPosition(registryKey, "50");
    // Splits the sash as tab then help; for example, if y is 30, the tab gets weight 70 and the
    // help pane 30.
    centerSash.setWeights(new int[] { 100 - y, y });
    
    // Standardize all widgets
    Utils.changeStyles(centerSash);
  }

  /**
   * Builds the single properties tab. It reads the selected Field, creates every widget with its
   * listener, then seeds the combos from the field's column, record type and map name. It attaches
   * FormData to each widget and finally calls displayFieldTypeWidgets, which needs txtPattern's
   * FormData to be set. Returns without creating the tab when nothing is selected.
   */
  private void showFieldProperties(TabFolder tabFolder)
  {
    this.field = ((Field)DataProvider.getSelectedItem());
    // With no selected Field, the folder stays empty and no widget fields are created, so the
    // other private methods must not run.
    if (this.field == null)
      return;
    
    // Only constants repeat their value; every other type has its repeat forced to 1, so the
    // repeat box and the length math start from one copy.
    if (!"CONSTANT".equals(this.field.getFieldType())) {
      this.field.setRepeat(1);
    }
    TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
    tabItem.setText(LocalizedText.getLocalizedString("LBL_SALESFORCE_FLD_PROPS"));
    tabItem.setImage(ImageManager.imgViewerIcon16);
    
    // The scroller shows scroll bars once the tab is smaller than 395 by 575 pixels, and a page
    // step moves 200 pixels vertically.
    ScrolledComposite scroller = new ScrolledComposite(tabFolder, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
    this.centerComposite = new Composite(scroller, SWT.NONE);
    this.centerComposite.setLayout(new FormLayout());
    scroller.setContent(this.centerComposite);
    scroller.setExpandHorizontal(true);
    scroller.setExpandVertical(true);
    scroller.setMinWidth(395);
    scroller.setMinHeight(575);
    scroller.getVerticalBar().setPageIncrement(200);
    
    Label lblColumnName = new Label(this.centerComposite, SWT.NONE);
    lblColumnName.setText(LocalizedText.getLocalizedString("LBL_SALESFORCE_COL_NM"));
    
    this.cmbColumnName = new Combo(this.centerComposite, SWT.BORDER);
    // Items come from the enclosing loop's table: a lone placeholder when there are no columns, a
    // SELECT prompt plus the columns when there are several, or just the one column.
    this.cmbColumnName.setItems(getColumnNameComboValues());
    // On focus loss a placeholder entry clears the column and labels the tree node UNNAMED. A real
    // name is stored, the label is refreshed, and the name is checked against sibling fields. Only
    // this path checks for duplicates.
    this.cmbColumnName.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent event) {
        try {
          String column = FieldSalesForceScreen.this.cmbColumnName.getText();
          if ((column.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) || (column.equals(LocalizedText.getLocalizedString("SELECT")))) {
            FieldSalesForceScreen.this.field.setColumnName(null);
            FieldSalesForceScreen.this.selectedTreeItem.setText(LocalizedText.getLocalizedString("UNNAMED"));
            return;
          }
          FieldSalesForceScreen.this.field.setColumnName(column);
          FieldSalesForceScreen.this.selectedTreeItem.setText(FieldSalesForceScreen.this.field.toString());
          FieldSalesForceScreen.this.isColumnAlreadyMapped();
        } catch (Throwable t) {
          new ExceptionScreen(t);
        }
      }
    });
    // Same update as the focus handler, for picks from the drop-down list, but without the
    // duplicate-column check.
    this.cmbColumnName.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        try {
          String column = FieldSalesForceScreen.this.cmbColumnName.getText();
          if ((column.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) || (column.equals(LocalizedText.getLocalizedString("SELECT")))) {
            FieldSalesForceScreen.this.field.setColumnName(null);
            FieldSalesForceScreen.this.selectedTreeItem.setText(LocalizedText.getLocalizedString("UNNAMED"));
            return;
          }
          FieldSalesForceScreen.this.field.setColumnName(column);
          FieldSalesForceScreen.this.selectedTreeItem.setText(FieldSalesForceScreen.this.field.toString());
        }
        catch (Throwable t) {
          new ExceptionScreen(t);
        }
      }
    });
    this.btnIsPrimaryKey = new Button(this.centerComposite, SWT.CHECK);
    this.btnIsPrimaryKey.setText(LocalizedText.getLocalizedString("LBL_SALESFORCE_KEY"));
    // The key flag is stored as the string "TRUE" or "FALSE", not as a boolean, so any other
    // stored value shows as unchecked.
    this.btnIsPrimaryKey.setSelection("TRUE".equals(this.field.getKey()));
    this.btnIsPrimaryKey.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        FieldSalesForceScreen.this.field.setKey(FieldSalesForceScreen.this.btnIsPrimaryKey.getSelection() ? "TRUE" : "FALSE");
        // The tree icon marks primary-key columns with a distinct database-column image.
        FieldSalesForceScreen.this.selectedTreeItem.setImage(FieldSalesForceScreen.this.btnIsPrimaryKey.getSelection() ? ImageManager.imgDatabaseColumnPrimary24x16 : ImageManager.imgDatabaseColumn24x16);
        FieldSalesForceScreen.this.selectedTreeItem.setText(FieldSalesForceScreen.this.field.toString());
      }
    });
    // Description
    Label lblDescription = new Label(this.centerComposite, SWT.NONE);
    lblDescription.setText(LocalizedText.getLocalizedString("LBL_DESC"));
    
    this.txtDescription = new Text(this.centerComposite, SWT.BORDER);
    // A null description shows as empty text; on focus loss the empty text is written back as an
    // empty string, not null.
    this.txtDescription.setText(this.field.getDescr() != null ? this.field.getDescr() : "");
    this.txtDescription.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent event) {
        FieldSalesForceScreen.this.field.setDescr(FieldSalesForceScreen.this.txtDescription.getText());
        FieldSalesForceScreen.this.selectedTreeItem.setText(FieldSalesForceScreen.this.field.toString());
      }
    });
    // Record Type
    this.lblRecordType = new Label(this.centerComposite, SWT.NONE);
    this.lblRecordType.setText(LocalizedText.getLocalizedString("LBL_IN_REC_NAME"));
    
    // Inbound Record or Field
    this.lblMapName = new Label(this.centerComposite, SWT.NONE);
    this.lblMapName.setText(LocalizedText.getLocalizedString("LBL_IN_FLD_NAME"));
    
    // Picks which inbound record list feeds the combo; isTrailer is tested last, so it wins if
    // both header and trailer are reported.
    String type = "BODY";
    if (OutboundController.isHeader())
      type = "HEADER";
    if (OutboundController.isTrailer()) {
      type = "TRAILER";
    }
    this.cmbRecordType = new Combo(this.centerComposite, SWT.BORDER | SWT.READ_ONLY);
    // The combo items and inboundRecordModel are read with the same type, which lets
    // setRecordTypeSelection use the combo's selection index to find the record.
    this.cmbRecordType.setItems(DataProvider.getRecordTypeComboValues(type));
    this.inboundRecordModel = DataProvider.getRecordTypeComboValuesAsArrayList(type);
    this.cmbRecordType.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        FieldSalesForceScreen.this.setRecordTypeSelection();
      }
    });
    // Starts with only the empty placeholder; the real map names are loaded when the saved record
    // type is restored or a record type is chosen.
    this.cmbMapName = new Combo(this.centerComposite, SWT.BORDER);
    this.cmbMapName.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
    this.cmbMapName.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        FieldSalesForceScreen.this.setMapNameSelection();
      }
    });
    this.cmbMapName.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent event) {
        FieldSalesForceScreen.this.setMapNameSelection();
      }
    });
    // For session-data records typing edits the text freely. For other records Enter closes the
    // list, and any other key jumps to the first item starting with that character, applies it,
    // and cancels the keystroke so the text is not typed.
    this.cmbMapName.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent event) {
        if (FieldSalesForceScreen.this.cmbRecordType.getText().equals(LocalizedText.getLocalizedString("SESSION_DATA"))) {
          return;
        }
        if ((event.keyCode == SWT.CR) || (event.keyCode == SWT.KEYPAD_CR))
          FieldSalesForceScreen.this.cmbMapName.setListVisible(false);
        else {
          Utils.setComboSelectionByFirstChar(FieldSalesForceScreen.this.cmbMapName, event);
          FieldSalesForceScreen.this.setMapNameSelection();
          event.doit = false;
        }
      }
    });
    // Clicking the combo always drops the list open, so map names are picked from the list.
    this.cmbMapName.addListener(SWT.MouseDown, new Listener() {
      public void handleEvent(Event event) {
        FieldSalesForceScreen.this.cmbMapName.setListVisible(true);
      }
    });
    this.btnSessionMapName = new Button(this.centerComposite, SWT.PUSH);
    this.btnSessionMapName.setText("...");
    // Enabled only when the record type is session data, by setRecordTypeSelection or by the
    // restore step below.
    this.btnSessionMapName.setEnabled(false);
    this.btnSessionMapName.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        // The wizard gets a map with a source tag of "OUTBOUND", the field itself, and the
        // map-name combo under "TXT_REMOTE" so it can write back into that combo.
        HashMap map = new HashMap();
        map.put("SOURCE", "OUTBOUND");
        map.put("OBJECT", FieldSalesForceScreen.this.field);
        map.put("TXT_REMOTE", FieldSalesForceScreen.this.cmbMapName);
        new WFSessionVarWizard1(map);
      }
    });
    // Field Type
    Label lblFieldType = new Label(this.centerComposite, SWT.NONE);
    lblFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));
    this.cmbFieldType = new Combo(this.centerComposite, SWT.BORDER | SWT.READ_ONLY);
    this.cmbFieldType.setItems(FieldType.getLocalizedFieldTypes());
    
    // A field with no stored type is shown as ALPHA.
    String fieldType = this.field.getFieldType() != null ? this.field.getFieldType() : "ALPHA";
    // Constant fields are not mapped from inbound data, so their node shows the plain
    // database-column icon from the start.
    if ("CONSTANT".equals(fieldType)) {
      this.selectedTreeItem.setImage(ImageManager.imgDatabaseColumn24x16);
    }
    this.cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));
    // Rounds the localized combo text back to a type key, so lastSelectedFieldType holds the key
    // that displayFieldTypeWidgets compares against.
    this.lastSelectedFieldType = FieldType.getFieldTypeFromLocalizedType(this.cmbFieldType.getText());
    
    this.cmbFieldType.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        try {
          // The combo shows localized names, so the text is mapped back to a type key before
          // setFieldTypeSelection stores it.
          FieldSalesForceScreen.this.setFieldTypeSelection(FieldType.getFieldTypeFromLocalizedType(FieldSalesForceScreen.this.cmbFieldType.getText()));
        }
        catch (Throwable t) {
          new ExceptionScreen(t);
        }
      }
    });
    // Convert Case - Alpha only
    this.lblConvertCase = new Label(this.centerComposite, SWT.NONE);
    this.lblConvertCase.setText(LocalizedText.getLocalizedString("LBL_CONVERT_CASE"));
    this.lblConvertCase.setVisible(false);
    this.cmbConvertCase = new Combo(this.centerComposite, SWT.BORDER | SWT.READ_ONLY);
    this.cmbConvertCase.setItems(new String[] { LocalizedText.getLocalizedString("DO_NOT_CONVERT"), LocalizedText.getLocalizedString("UPPER_CASE"), LocalizedText.getLocalizedString("LOWER_CASE"), LocalizedText.getLocalizedString("PROPER_CASE") });
    this.cmbConvertCase.setVisible(false);
    // The stored casing is a localization key; with none stored, the first item (do not convert)
    // is shown.
    String casing = this.field.getConvertCase();
    if (casing != null)
      this.cmbConvertCase.setText(LocalizedText.getLocalizedString(casing));
    else {
      this.cmbConvertCase.setText(this.cmbConvertCase.getItem(0));
    }
    this.cmbConvertCase.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        try {
          // getGUIKey turns the shown text back into its key; "DO_NOT_CONVERT" is stored as null
          // so the field carries no casing rule.
          String convertCase = LocalizedText.getGUIKey(FieldSalesForceScreen.this.cmbConvertCase.getText());
          if (convertCase.equals("DO_NOT_CONVERT"))
            FieldSalesForceScreen.this.field.setConvertCase(null);
          else
            FieldSalesForceScreen.this.field.setConvertCase(convertCase);
        }
        catch (Throwable t) {
          new ExceptionScreen(t);
        }
      }
    });
    // Inbound pattern - Date only
    this.lblInboundDatePattern = new Label(this.centerComposite, SWT.NONE);
    this.lblInboundDatePattern.setText(LocalizedText.getLocalizedString("LBL_INBOUND_DATE_PATTERN"));
    this.lblInboundDatePattern.setVisible(false);
    this.lblInboundDatePattern.setEnabled(false);
    // Starts hidden and disabled. displayFieldTypeWidgets shows it for DATE, and
    // setInboundPatternProperties enables it only when the inbound source is not a plain date.
    this.txtInboundDatePattern = new Text(this.centerComposite, SWT.BORDER);
    this.txtInboundDatePattern.setVisible(false);
    this.txtInboundDatePattern.setEnabled(false);
    this.txtInboundDatePattern.setText(this.field.getInboundPattern() != null ? this.field.getInboundPattern() : "");
    this.txtInboundDatePattern.addFocusListener(new FocusAdapter()
    {
      public void focusLost(FocusEvent event)
      {
        FieldSalesForceScreen.this.field.setInboundPattern(FieldSalesForceScreen.this.txtInboundDatePattern.getText());
      }
    });
    this.btnInboundDatePattern = new Button(this.centerComposite, SWT.PUSH);
    this.btnInboundDatePattern.setText("...");
    this.btnInboundDatePattern.setVisible(false);
    this.btnInboundDatePattern.setEnabled(false);
    this.btnInboundDatePattern.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        // The dialog gets the text box to fill in and the field, opened in its
        // inbound-date-pattern mode.
        new DatePatternBuilderDialog(FieldSalesForceScreen.this.txtInboundDatePattern, DatePatternBuilderDialog.OUTBOUND_FIELD_INBOUND_DATE_PATTERN, FieldSalesForceScreen.this.field);
      }
    });
    // Pattern
    this.lblPattern = new Label(this.centerComposite, SWT.NONE);
    this.lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));
    this.lblPattern.setVisible(false);
    
    this.lblDecimalPointPosition = new Label(this.centerComposite, SWT.NONE);
    this.lblDecimalPointPosition.setText(LocalizedText.getLocalizedString("LBL_DECIMAL_POINT_PRECISION"));
    this.lblDecimalPointPosition.setVisible(false);
    
    this.btnIsSigned = new Button(this.centerComposite, SWT.CHECK);
    this.btnIsSigned.setText(LocalizedText.getLocalizedString("LBL_SIGNED"));
    // The check box shows the inverse of the field's unsigned flag, and its listener writes the
    // inverse back.
    this.btnIsSigned.setSelection(!this.field.isUnsigned());
    this.btnIsSigned.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        FieldSalesForceScreen.this.field.setUnsigned(!FieldSalesForceScreen.this.btnIsSigned.getSelection());
      }
    });
    // Shown only for PACKED_INT and ZONED_INT, next to the narrowed pattern box.
    this.btnIsSigned.setVisible(false);
    
    this.txtPattern = new Text(this.centerComposite, SWT.BORDER);
    this.txtPattern.setVisible(false);
    // A null pattern shows as empty text; the focus handler stores whatever text is there on focus
    // loss.
    this.txtPattern.setText(this.field.getPattern() != null ? this.field.getPattern() : "");
    this.txtPattern.addFocusListener(new FocusAdapter()
    {
      public void focusLost(FocusEvent event)
      {
        FieldSalesForceScreen.this.field.setPattern(FieldSalesForceScreen.this.txtPattern.getText());
      }
    });
    this.btnPattern = new Button(this.centerComposite, SWT.PUSH);
    this.btnPattern.setText("...");
    // Opens the builder for the type now in the combo. DATE gets the date builder on the pattern
    // box. INTEGER and FLOAT get the number builder with the pattern, precision and rounding
    // controls, in that order, so it can set all three. Other types open nothing.
    this.btnPattern.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        String fieldType = FieldSalesForceScreen.this.cmbFieldType.getText();
        fieldType = FieldType.getFieldTypeFromLocalizedType(fieldType);
        Control[] controls = new Control[3];
        controls[0] = FieldSalesForceScreen.this.txtPattern;
        controls[1] = FieldSalesForceScreen.this.txtPrecision;
        controls[2] = FieldSalesForceScreen.this.btnUseRoundingForFloats;
        if (fieldType.equals("DATE")) {
          new DatePatternBuilderDialog(FieldSalesForceScreen.this.txtPattern, DatePatternBuilderDialog.OUTBOUND_FIELD, FieldSalesForceScreen.this.field);
        }
        else if (fieldType.equals("INTEGER")) {
          new NumberPatternBuilderDialog(controls, NumberPatternBuilderDialog.OUTBOUND_FIELD, FieldSalesForceScreen.this.field);
        }
        else if (fieldType.equals("FLOAT")) {
          new NumberPatternBuilderDialog(controls, NumberPatternBuilderDialog.OUTBOUND_FIELD, FieldSalesForceScreen.this.field);
        }
      }
    });
    // displayFieldTypeWidgets decides later whether the pattern button appears for the current
    // type.
    this.btnPattern.setVisible(false);
    // Constant Value
    this.lblConstantValue = new Label(this.centerComposite, SWT.NONE);
    this.lblConstantValue.setText(LocalizedText.getLocalizedString("LBL_CONST_VAL"));
    this.lblConstantValue.setVisible(false);
    this.cmbConstantValue = new CustomCombo1(this.centerComposite, SWT.BORDER);
    this.cmbConstantValue.setVisible(false);
    this.cmbConstantValue.setItems(Constant.getLocalizedConstantTypes());
    // The stored value is a constant type key, converted to its localized name for display; a null
    // value starts from the empty string.
    String value = this.field.getValue() != null ? this.field.getValue() : "";
    value = Constant.getLocalizedTypeFromConstantType(value);
    this.cmbConstantValue.setText(value);
    this.btnConstantValue = new Button(this.centerComposite, SWT.PUSH);
    this.btnConstantValue.setText("abc");
    this.btnConstantValue.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        // The dialog gets the tree item, the field, the constant combo, and the repeat and length
        // boxes so it can update all of them together.
        new ConstantValueDialog(FieldSalesForceScreen.this.selectedTreeItem, FieldSalesForceScreen.this.field, FieldSalesForceScreen.this.cmbConstantValue, FieldSalesForceScreen.this.txtConstantRepeat, FieldSalesForceScreen.this.txtLength, ConstantValueDialog.FIELD);
      }
    });
    this.cmbConstantValue.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        FieldSalesForceScreen.this.setConstantValueSelection();
      }
    });
    // On focus loss a constant value drops any record and map name and stores the constant type
    // key, with "NONE" stored as empty. The length becomes the value's character count times the
    // repeat count; for example, a 3-character value repeated 4 times stores length "12". A repeat
    // text that is not a number lands in the ExceptionScreen.
    this.cmbConstantValue.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent event) {
        try {
          FieldSalesForceScreen.this.field.setRecordType(null);
          FieldSalesForceScreen.this.field.setMapName(null);
          String value = FieldSalesForceScreen.this.cmbConstantValue.getText();
          if (value.equals("NONE"))
            value = "";
          else {
            value = Constant.getConstantTypeFromLocalizedType(value);
          }
          FieldSalesForceScreen.this.field.setValue(value);
          int length = value.length();
          int repeats = Integer.parseInt(FieldSalesForceScreen.this.txtConstantRepeat.getText());
          FieldSalesForceScreen.this.txtLength.setText("" + length * repeats);
          FieldSalesForceScreen.this.field.setLength(FieldSalesForceScreen.this.txtLength.getText());
          FieldSalesForceScreen.this.selectedTreeItem.setText(FieldSalesForceScreen.this.field.toString());
        } catch (Throwable t) {
          new ExceptionScreen(t);
        }
      }
    });
    // Padding Direction
    this.lblPadDir = new Label(this.centerComposite, SWT.NONE);
    this.lblPadDir.setText(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION"));
    this.lblPadDir.setVisible(false);
    this.cmbPadDir = new Combo(this.centerComposite, SWT.BORDER | SWT.READ_ONLY);
    this.cmbPadDir.setItems(new String[] { LocalizedText.getLocalizedString("RIGHT"), LocalizedText.getLocalizedString("LEFT") });
    
    // A field with no padding direction is shown as LEFT; the combo offers RIGHT then LEFT.
    String padDir = this.field.getPaddir() != null ? this.field.getPaddir() : "LEFT";
    this.cmbPadDir.setText(LocalizedText.getLocalizedString(padDir));
    this.cmbPadDir.setVisible(false);
    this.cmbPadDir.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        try {
          // Stores the unlocalized key of the chosen direction.
          FieldSalesForceScreen.this.field.setPaddir(LocalizedText.getGUIKey(FieldSalesForceScreen.this.cmbPadDir.getText()));
        }
        catch (Throwable t) {
          new ExceptionScreen(t);
        }
      }
    });
    // Constant Repeat
    this.lblConstantRepeat = new Label(this.centerComposite, SWT.NONE);
    this.lblConstantRepeat.setText(LocalizedText.getLocalizedString("LBL_REPEAT_#_TIMES"));
    this.lblConstantRepeat.setVisible(false);
    this.txtConstantRepeat = new Text(this.centerComposite, SWT.BORDER);
    this.txtConstantRepeat.setVisible(false);
    // The limit of 9 characters keeps the text within int range for Integer.parseInt, since
    // 999999999 is below 2147483647.
    this.txtConstantRepeat.setText("" + this.field.getRepeat());
    this.txtConstantRepeat.setTextLimit(9);
    this.txtConstantRepeat.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent evt) {
        // Utils.checkInteger vets each key press in the repeat box.
        Utils.checkInteger(evt);
      }
    });
    // Recomputes the length from the constant shown in the combo. Localized NONE counts as empty,
    // and the localized CRLF and record-delimiter names become their raw key strings; any other
    // text is measured as shown. For example, CRLF with repeat 2 gives "CRLF".length() × 2 = 8.
    // Length and repeat are stored only if parsing succeeds.
    this.txtConstantRepeat.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent event) {
        try {
          String value = FieldSalesForceScreen.this.cmbConstantValue.getText();
          if (value.equals(LocalizedText.getLocalizedString("NONE"))) {
            value = null;
          }
          else if (value.equals(LocalizedText.getLocalizedString("CRLF"))) {
            value = "CRLF";
          }
          else if (value.equals(LocalizedText.getLocalizedString("%RECORD_DELIMITER%"))) {
            value = "%RECORD_DELIMITER%";
          }
          
          if (value == null) {
            value = "";
          }
          int length = value.length();
          int repeats = Integer.parseInt(FieldSalesForceScreen.this.txtConstantRepeat.getText());
          FieldSalesForceScreen.this.txtLength.setText("" + length * repeats);
          FieldSalesForceScreen.this.field.setLength(FieldSalesForceScreen.this.txtLength.getText());
          FieldSalesForceScreen.this.field.setRepeat(FieldSalesForceScreen.this.txtConstantRepeat.getText());
        }
        catch (Throwable t) {
          // A repeat that does not parse is put back to the field's stored repeat before the error
          // box appears.
          FieldSalesForceScreen.this.txtConstantRepeat.setText("" + FieldSalesForceScreen.this.field.getRepeat());
          MessageBox box = new MessageBox(FieldSalesForceScreen.this.shell, SWT.ICON_ERROR | SWT.OK);
          box.setMessage(LocalizedText.getLocalizedString("BOX_FORMAT_ENTERED_ISNT_VALID_FORMAT__CORRECT_IT"));
          box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
          box.open();
        }
      }
    });
    // Fill Character
    this.lblFillChar = new Label(this.centerComposite, SWT.NONE);
    this.lblFillChar.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR"));
    this.cmbFillChar = new Combo(this.centerComposite, SWT.BORDER);
    this.cmbFillChar.setItems(new String[] { LocalizedText.getLocalizedString("SPACE") });
    
    // A null fill character defaults to a space in both the combo and the field. A stored space is
    // shown by its localized name; any other character is shown as is.
    String fillChar = this.field.getFillChar();
    if (fillChar == null) {
      this.cmbFillChar.setText(LocalizedText.getLocalizedString("SPACE"));
      this.field.setFillChar(" ");
    }
    else if (fillChar.equals(" ")) {
      this.cmbFillChar.setText(LocalizedText.getLocalizedString("SPACE"));
    }
    else {
      this.cmbFillChar.setText(fillChar);
    }
    // Maps the localized SPACE name to " " and empty text to null; any other typed text is stored
    // as the fill character as it stands.
    this.cmbFillChar.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        try {
          String fillChar = FieldSalesForceScreen.this.cmbFillChar.getText();
          if (fillChar.equals(LocalizedText.getLocalizedString("SPACE")))
            FieldSalesForceScreen.this.field.setFillChar(" ");
          else if (fillChar.length() == 0)
            FieldSalesForceScreen.this.field.setFillChar(null);
          else
            FieldSalesForceScreen.this.field.setFillChar(fillChar);
        }
        catch (Throwable t) {
          new ExceptionScreen(t);
        }
      }
    });
    // Same mapping as on selection, so text typed and then left by tabbing out is also stored.
    this.cmbFillChar.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent event) {
        try {
          String fillChar = FieldSalesForceScreen.this.cmbFillChar.getText();
          if (fillChar.equals(LocalizedText.getLocalizedString("SPACE")))
            FieldSalesForceScreen.this.field.setFillChar(" ");
          else if (fillChar.length() == 0)
            FieldSalesForceScreen.this.field.setFillChar(null);
          else
            FieldSalesForceScreen.this.field.setFillChar(fillChar);
        }
        catch (Throwable t) {
          new ExceptionScreen(t);
        }
      }
    });
    // Length
    this.lblLength = new Label(this.centerComposite, SWT.NONE);
    this.lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));
    this.txtLength = new Text(this.centerComposite, SWT.BORDER);
    this.txtLength.setText(this.field.getLength() != null ? this.field.getLength() : "");
    this.txtLength.setTextLimit(9);
    this.txtLength.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent evt) {
        Utils.checkInteger(evt);
      }
    });
    // On focus loss the length must parse as an int. For PACKED_INT, values outside 0 to 7 raise
    // an error box and are replaced by "7"; for example, 9 becomes 7. Text that does not parse
    // becomes "0". The text is then stored in every case.
    this.txtLength.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent event) {
        try {
          int intLength = Integer.parseInt(FieldSalesForceScreen.this.txtLength.getText());
          String fieldType = FieldSalesForceScreen.this.cmbFieldType.getText();
          // The type is compared by its localized name, because the combo holds display text, not
          // keys.
          if ((LocalizedText.getLocalizedString("PACKED_INT").equals(fieldType)) && ((intLength < 0) || (intLength > 7))) {
            MessageBox box = new MessageBox(FieldSalesForceScreen.this.shell, SWT.ICON_ERROR | SWT.OK);
            box.setMessage(LocalizedText.getLocalizedString("BOX_PACKED_INT_MAX_LENGTH_IS_SEVEN"));
            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            box.open();
            FieldSalesForceScreen.this.txtLength.setText("7");
          }
        } catch (Exception e) {
          FieldSalesForceScreen.this.txtLength.setText("0");
        }
        FieldSalesForceScreen.this.field.setLength(FieldSalesForceScreen.this.txtLength.getText());
      }
    });
    // On Error
    this.lblOnError = new Label(this.centerComposite, SWT.NONE);
    this.lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));
    
    this.cmbOnError = new Combo(this.centerComposite, SWT.BORDER | SWT.READ_ONLY);
    this.cmbOnError.setItems(new String[] { LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"), LocalizedText.getLocalizedString("LEAVE_BLANK") });
    // The field's boolean flag picks between the two localized choices, KEEP_ORIGINAL_DATA and
    // LEAVE_BLANK.
    this.cmbOnError.setText(this.field.isKeepOrigDataOnError() ? LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA") : LocalizedText.getLocalizedString("LEAVE_BLANK"));
    
    // Keeping the original data clears any default value and disables its controls; leaving blank
    // re-enables them so a default can be given.
    this.cmbOnError.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        String onError = FieldSalesForceScreen.this.cmbOnError.getText();
        if (onError.equals(LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"))) {
          FieldSalesForceScreen.this.field.setKeepOrigDataOnError(true);
          FieldSalesForceScreen.this.field.setDefaultValue(null);
          FieldSalesForceScreen.this.lblDefVal.setEnabled(false);
          FieldSalesForceScreen.this.txtDefVal.setEnabled(false);
        }
        else {
          FieldSalesForceScreen.this.lblDefVal.setEnabled(true);
          FieldSalesForceScreen.this.txtDefVal.setEnabled(true);
          FieldSalesForceScreen.this.field.setKeepOrigDataOnError(false);
        }
      }
    });
    // Precision In
    this.lblPrecision = new Label(this.centerComposite, SWT.NONE);
    this.lblPrecision.setText(LocalizedText.getLocalizedString("LBL_PRECISION_IN"));
    this.txtPrecision = new Text(this.centerComposite, SWT.BORDER);
    // The precision is shown as text and stored back as the typed string on focus loss; key
    // presses are vetted by Utils.checkInteger.
    this.txtPrecision.setText("" + this.field.getPrecision());
    this.txtPrecision.setTextLimit(9);
    this.txtPrecision.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent evt) {
        Utils.checkInteger(evt);
      }
    });
    this.txtPrecision.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent event) {
        FieldSalesForceScreen.this.field.setPrecision(FieldSalesForceScreen.this.txtPrecision.getText());
      }
    });
    // Precision Out
    this.lblPrecisionOut = new Label(this.centerComposite, SWT.NONE);
    this.lblPrecisionOut.setText(LocalizedText.getLocalizedString("LBL_PRECISION_OUT"));
    this.txtPrecisionOut = new Text(this.centerComposite, SWT.BORDER);
    // Output precision follows the same text round trip as input precision;
    // displayFieldTypeWidgets enables it only for INTEGER.
    this.txtPrecisionOut.setText("" + this.field.getPrecisionOut());
    this.txtPrecisionOut.setTextLimit(9);
    this.txtPrecisionOut.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent evt) {
        Utils.checkInteger(evt);
      }
    });
    this.txtPrecisionOut.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent event) {
        FieldSalesForceScreen.this.field.setPrecisionOut(FieldSalesForceScreen.this.txtPrecisionOut.getText());
      }
    });
    // Field Number
    this.lblFieldNumber = new Label(this.centerComposite, SWT.NONE);
    this.lblFieldNumber.setText(LocalizedText.getLocalizedString("LBL_FLD_NUM"));
    this.lblFieldNumber.setEnabled(false);
    this.txtFieldNumber = new Text(this.centerComposite, SWT.BORDER);
    // Computed once at construction from the current target tree's selection and not updated
    // afterwards; the box is disabled because it is display-only.
    this.txtFieldNumber.setText(calculateFieldNumber());
    this.txtFieldNumber.setEnabled(false);
    // Default Value
    this.lblDefVal = new Label(this.centerComposite, SWT.NONE);
    this.lblDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE"));
    this.txtDefVal = new Text(this.centerComposite, SWT.BORDER);
    // Empty text on focus loss is stored as null, so a cleared box removes the default rather than
    // storing "".
    this.txtDefVal.setText(this.field.getDefaultValue() != null ? this.field.getDefaultValue() : "");
    this.txtDefVal.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        try {
          String val = FieldSalesForceScreen.this.txtDefVal.getText(); if (val.equals("")) val = null;
          FieldSalesForceScreen.this.field.setDefaultValue(val);
        }
        catch (Throwable t) {
          new ExceptionScreen(t);
        }
      }
    });
    // Quote Data Checkbox
    this.btnQuoteData = new Button(this.centerComposite, SWT.CHECK);
    this.btnQuoteData.setText(LocalizedText.getLocalizedString("BTN_QUOTE_DATA"));
    this.btnQuoteData.setSelection(this.field.isQuoteData());
    // Turning quoting on clears both conversion flags and enables their boxes. Turning it off sets
    // convert-empty on, convert-null off, and disables both. For example, unchecking gives
    // convertNull=false and convertEmpty=true, with both boxes greyed.
    this.btnQuoteData.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        try {
          FieldSalesForceScreen.this.field.setQuoteData(FieldSalesForceScreen.this.btnQuoteData.getSelection());
          FieldSalesForceScreen.this.field.setConvertNull(false);
          FieldSalesForceScreen.this.field.setConvertEmpty(!FieldSalesForceScreen.this.btnQuoteData.getSelection());
          FieldSalesForceScreen.this.btnConvertNull.setSelection(false);
          FieldSalesForceScreen.this.btnConvertEmpty.setSelection(!FieldSalesForceScreen.this.btnQuoteData.getSelection());
          FieldSalesForceScreen.this.btnConvertNull.setEnabled(FieldSalesForceScreen.this.btnQuoteData.getSelection());
          FieldSalesForceScreen.this.btnConvertEmpty.setEnabled(FieldSalesForceScreen.this.btnQuoteData.getSelection());
        }
        catch (Throwable t) {
          new ExceptionScreen(t);
        }
      }
    });
    this.btnTrimData = new Button(this.centerComposite, SWT.CHECK | SWT.CENTER);
    this.btnTrimData.setText("Trim Data");
    // Constants show trim unchecked and disabled; the field's stored trim flag itself is not
    // changed here.
    this.btnTrimData.setSelection(this.field.isTrimData() && !"CONSTANT".equals(this.field.getFieldType()));
    this.btnTrimData.setEnabled(!"CONSTANT".equals(this.field.getFieldType()));
    this.btnTrimData.addListener(SWT.Selection, new Listener()
    {
      public void handleEvent(Event event)
      {
        FieldSalesForceScreen.this.field.setTrimData(FieldSalesForceScreen.this.btnTrimData.getSelection());
      }
    });
    // Fixed-length output also disables trimming, whatever the field type.
    if (OutboundController.isFixedLength()) {
      this.btnTrimData.setEnabled(false);
    }
    this.btnRequired = new Button(this.centerComposite, SWT.CHECK);
    this.btnRequired.setText(LocalizedText.getLocalizedString("BTN_FLD_REQ"));
    this.btnRequired.setSelection(this.field.isRequired());
    this.btnRequired.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        FieldSalesForceScreen.this.field.setRequired(FieldSalesForceScreen.this.btnRequired.getSelection());
      }
    });
    this.btnUseRoundingForFloats = new Button(this.centerComposite, SWT.CHECK);
    this.btnUseRoundingForFloats.setText(LocalizedText.getLocalizedString("BTN_ALLOW_ROUNDING_FOR_FLOAT"));
    this.btnUseRoundingForFloats.setSelection(this.field.getRound());
    // Rounding is enabled only for FLOAT fields here; displayFieldTypeWidgets re-applies the same
    // rule whenever the type changes.
    this.btnUseRoundingForFloats.setEnabled("FLOAT".equals(this.field.getFieldType()));
    this.btnUseRoundingForFloats.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        FieldSalesForceScreen.this.field.setRound(FieldSalesForceScreen.this.btnUseRoundingForFloats.getSelection());
      }
    });
    this.btnReportTruncation = new Button(this.centerComposite, SWT.CHECK);
    this.btnReportTruncation.setText(LocalizedText.getLocalizedString("BTN_REPORT_TRUNCATION_ERRORS"));
    this.btnReportTruncation.setSelection(this.field.reportTruncationError());
    this.btnReportTruncation.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        FieldSalesForceScreen.this.field.setReportTruncationError(FieldSalesForceScreen.this.btnReportTruncation.getSelection());
      }
    });
    this.btnConvertNull = new Button(this.centerComposite, SWT.CHECK);
    this.btnConvertNull.setText(LocalizedText.getLocalizedString("BTN_CONVERT_TO_EMPTY"));
    // Both conversion boxes start enabled only when quoting is on, matching the quote handler's
    // rule.
    this.btnConvertNull.setEnabled(this.btnQuoteData.getSelection());
    this.btnConvertNull.setSelection(this.field.getConvertNull());
    this.btnConvertNull.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
        try {
          FieldSalesForceScreen.this.field.setConvertNull(FieldSalesForceScreen.this.btnConvertNull.getSelection());
        }
        catch (Throwable t) {
          new ExceptionScreen(t);
        }
      }
    });
    this.btnConvertEmpty = new Button(this.centerComposite, SWT.CHECK);
    this.btnConvertEmpty.setText(LocalizedText.getLocalizedString("BTN_CONVERT_TO_NULL"));
    this.btnConvertEmpty.setEnabled(this.btnQuoteData.getSelection());
    this.btnConvertEmpty.setSelection(this.field.getConvertEmpty());
    this.btnConvertEmpty.addListener(SWT.Selection, new Listener()
    {
      public void handleEvent(Event e) {
        try {
          FieldSalesForceScreen.this.field.setConvertEmpty(FieldSalesForceScreen.this.btnConvertEmpty.getSelection());
        } catch (Throwable t) {
          new ExceptionScreen(t);
        }
      }
    });
    this.btnIncludeNull = new Button(this.centerComposite, SWT.CHECK);
    this.btnIncludeNull.setText(LocalizedText.getLocalizedString("BTN_INCLUDE_COL_IF_NULL"));
    this.btnIncludeNull.setSelection(this.field.getIncludeNull());
    this.btnIncludeNull.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
        try {
          FieldSalesForceScreen.this.field.setIncludeNull(FieldSalesForceScreen.this.btnIncludeNull.getSelection());
        } catch (Throwable t) {
          new ExceptionScreen(t);
        }
      }
    });
    this.btnAddToWorkflow = new Button(this.centerComposite, SWT.CHECK);
    this.btnAddToWorkflow.setText(LocalizedText.getLocalizedString("BTN_ADD_TO_WF_SESSION"));
    // Checking the box turns on the session-name box and the apply-properties box, resets
    // apply-properties to off, and stores a name. The name is the field's map name, or UNNAMED
    // followed by the current millisecond time when there is none. Unchecking stores a null name
    // and greys both boxes, leaving the apply-properties flag as it is.
    this.btnAddToWorkflow.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        if (FieldSalesForceScreen.this.btnAddToWorkflow.getSelection()) {
          FieldSalesForceScreen.this.btnAddToWorkflowApplyPropsFirst.setEnabled(true);
          FieldSalesForceScreen.this.btnAddToWorkflowApplyPropsFirst.setSelection(false);
          FieldSalesForceScreen.this.field.setFormatWFSessionData(false);
          FieldSalesForceScreen.this.txtAddToWorkflow.setEnabled(true);
          FieldSalesForceScreen.this.txtAddToWorkflow.setText(FieldSalesForceScreen.this.field.getMapName() != null ? FieldSalesForceScreen.this.field.getMapName() : LocalizedText.getLocalizedString("UNNAMED") + System.currentTimeMillis());
          FieldSalesForceScreen.this.field.setWfSessionDataName(FieldSalesForceScreen.this.txtAddToWorkflow.getText());
        } else {
          FieldSalesForceScreen.this.btnAddToWorkflowApplyPropsFirst.setEnabled(false);
          FieldSalesForceScreen.this.txtAddToWorkflow.setEnabled(false);
          FieldSalesForceScreen.this.field.setWfSessionDataName(null);
        }
      }
    });
    this.txtAddToWorkflow = new Text(this.centerComposite, SWT.BORDER);
    this.txtAddToWorkflow.setEnabled(false);
    this.txtAddToWorkflow.addFocusListener(new FocusAdapter()
    {
      public void focusLost(FocusEvent event)
      {
        // A name typed into the box is stored only on focus loss.
        FieldSalesForceScreen.this.field.setWfSessionDataName(FieldSalesForceScreen.this.txtAddToWorkflow.getText());
      }
    });
    this.btnAddToWorkflowApplyPropsFirst = new Button(this.centerComposite, SWT.CHECK);
    this.btnAddToWorkflowApplyPropsFirst.setText(LocalizedText.getLocalizedString("BTN_APPLY_FIELD_PROPERTIES"));
    this.btnAddToWorkflowApplyPropsFirst.setEnabled(false);
    this.btnAddToWorkflowApplyPropsFirst.setSelection(this.field.isFormatWFSessionData());
    this.btnAddToWorkflowApplyPropsFirst.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        FieldSalesForceScreen.this.field.setFormatWFSessionData(FieldSalesForceScreen.this.btnAddToWorkflowApplyPropsFirst.getSelection());
      }
    });
    // A stored session-data name restores the checked state, the name, and an enabled
    // apply-properties box; this runs after all three widgets exist.
    if (this.field.getWfSessionDataName() != null) {
      this.btnAddToWorkflow.setSelection(true);
      this.txtAddToWorkflow.setEnabled(true);
      this.txtAddToWorkflow.setText(this.field.getWfSessionDataName());
      this.btnAddToWorkflowApplyPropsFirst.setEnabled(true);
    }
    this.btnAdvancedProperties = new Button(this.centerComposite, SWT.PUSH);
    // The button label comes from Utils.setAdvancedPropertiesButtonText, which is given the
    // field's template attributes.
    this.btnAdvancedProperties.setText(Utils.setAdvancedPropertiesButtonText(this.field.getTemplateAttribs()));
    this.btnAdvancedProperties.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        // The inbound type is attached to the button under "INBOUND_TYPE" before the dialog opens,
        // and the button itself is passed to the dialog.
        FieldSalesForceScreen.this.btnAdvancedProperties.setData("INBOUND_TYPE", FieldSalesForceScreen.this.getInboundType(FieldSalesForceScreen.this.field));
        new AdvancedPropertiesDialog(AdvancedPropertiesDialog.OUTBOUND_FIELD, FieldSalesForceScreen.this.field, FieldSalesForceScreen.this.btnAdvancedProperties);
      }
    });
    // Populate Combos with Data
    String columnName = this.field.getColumnName() != null ? this.field.getColumnName() : "";
    if (columnName.length() == 0) {
      columnName = this.cmbColumnName.getItem(0);
      this.cmbColumnName.setText(columnName);
      if ((this.cmbColumnName.getItemCount() == 1) && (!columnName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")))) {
        this.field.setColumnName(columnName);
      }
    } else {
      // A saved column that the table no longer lists is added so it stays visible, replacing the
      // lone empty placeholder if that is all the list holds.
      if (this.cmbColumnName.indexOf(columnName) == -1) {
        if (this.cmbColumnName.getItem(0).equals(LocalizedText.getLocalizedString("EMPTY_COMBO")))
          this.cmbColumnName.removeAll();
        this.cmbColumnName.add(columnName);
      }
      this.cmbColumnName.setText(columnName);
    }
    // Record type and map name are localized first; the record type is then combined with the
    // field's parent to match the combo entry.
    String recType = this.field.getRecordType() != null ? this.field.getRecordType() : "";
    recType = Utils.getLocalizedRecordType(recType);
    String mapName = this.field.getMapName() != null ? this.field.getMapName() : "";
    mapName = Utils.getLocalizedMapName(mapName);
    String parentAndRecType = DataProvider.getRecordTypeForCombo(this.field.getParent(), recType);
    // If the saved record is not offered, the field's record type and map name are cleared and
    // both combos fall back to their first item.
    if (this.cmbRecordType.indexOf(parentAndRecType) == -1) {
      this.cmbRecordType.select(0);
      this.cmbMapName.select(0);
      this.field.setRecordType(null);
      this.field.setMapName(null);
    } else {
      this.cmbRecordType.setText(parentAndRecType);
      // Loads the map names of the restored record type; the record type passed has any parent
      // prefix stripped, with the XML-dependency flag passed along.
      this.cmbMapName.setItems(OutboundController.getMapNameComboValues(Utils.getCoreRecordType(parentAndRecType, OutboundController.isInboundDependencyXML())));
      // Session-data records enable the session wizard button, and a saved map name replaces the
      // list so only that name is offered.
      if (Utils.getCoreRecordType(recType).equals("SESSION_DATA")) {
        this.btnSessionMapName.setEnabled(true);
        if (mapName.length() > 0) {
          this.cmbMapName.removeAll();
          this.cmbMapName.setItems(new String[] { mapName });
          this.cmbMapName.select(0);
        }
      }
      else if (this.cmbMapName.indexOf(mapName) == -1) {
        this.cmbMapName.select(0);
        this.field.setMapName(null);
      } else {
        mapName = Utils.getLocalizedMapName(mapName);
        this.cmbMapName.setText(mapName);
      }
    }
    // Lay out all of the properties
    FormData data = new FormData();
    data = new FormData();
    // Labels sit 10 pixels from the left, and inputs run from x=145 to 10 pixels short of the
    // right edge. Inputs with a "..." button stop 40 pixels short, and the button fills the gap.
    data.top = new FormAttachment(0, 10);
    data.left = new FormAttachment(0, 10);
    lblColumnName.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(0, 10);
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -10);
    this.cmbColumnName.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(lblColumnName, 10);
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -10);
    this.btnIsPrimaryKey.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(this.btnIsPrimaryKey, 8);
    data.left = new FormAttachment(0, 10);
    lblDescription.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(this.btnIsPrimaryKey, 8);
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -10);
    this.txtDescription.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(lblDescription, 8);
    data.left = new FormAttachment(0, 10);
    this.lblRecordType.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(lblDescription, 8);
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -10);
    this.cmbRecordType.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(this.lblRecordType, 8);
    data.left = new FormAttachment(0, 10);
    this.lblMapName.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(this.lblRecordType, 8);
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -40);
    this.cmbMapName.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(this.lblRecordType, 8);
    data.left = new FormAttachment(this.cmbMapName, 1);
    data.right = new FormAttachment(100, -10);
    this.btnSessionMapName.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(this.lblMapName, 8);
    data.left = new FormAttachment(0, 10);
    lblFieldType.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(this.lblMapName, 8);
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -10);
    this.cmbFieldType.setLayoutData(data);
    
    data = new FormData();
    // Convert case, inbound date pattern and constant value all share the row under the field
    // type; displayFieldTypeWidgets makes at most one of them visible.
    data.top = new FormAttachment(lblFieldType, 8);
    data.left = new FormAttachment(0, 10);
    this.lblConvertCase.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(lblFieldType, 8);
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -10);
    this.cmbConvertCase.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(lblFieldType, 8);
    data.left = new FormAttachment(0, 10);
    this.lblInboundDatePattern.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(lblFieldType, 8);
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -40);
    this.txtInboundDatePattern.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(lblFieldType, 8);
    data.left = new FormAttachment(this.txtInboundDatePattern, 1);
    data.right = new FormAttachment(100, -10);
    data.height = 20;
    this.btnInboundDatePattern.setLayoutData(data);
    
    data = new FormData();
    // Pattern, decimal-point label and constant repeat share the next row, anchored to
    // lblConvertCase, which keeps its place in the layout even when hidden, so lower rows do not
    // shift when the type changes.
    data.top = new FormAttachment(this.lblConvertCase, 8);
    data.left = new FormAttachment(0, 10);
    this.lblPattern.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(this.lblConvertCase, 8);
    data.left = new FormAttachment(0, 10);
    this.lblDecimalPointPosition.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(this.lblConvertCase, 8);
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -40);
    this.txtPattern.setLayoutData(data);
    
    data = new FormData();
    // The signed check box takes the rightmost 80 pixels of the pattern row; it appears only when
    // txtPattern is narrowed for packed and zoned types.
    data.top = new FormAttachment(this.lblConvertCase, 10);
    data.left = new FormAttachment(100, -80);
    data.right = new FormAttachment(100, -10);
    this.btnIsSigned.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(this.lblConvertCase, 8);
    data.left = new FormAttachment(this.txtPattern, 1);
    data.right = new FormAttachment(100, -10);
    data.height = 20;
    this.btnPattern.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(lblFieldType, 8);
    data.left = new FormAttachment(0, 10);
    this.lblConstantValue.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(lblFieldType, 8);
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -40);
    this.cmbConstantValue.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(lblFieldType, 8);
    data.left = new FormAttachment(this.cmbConstantValue, 1);
    data.right = new FormAttachment(100, -10);
    data.height = 20;
    this.btnConstantValue.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(this.lblPattern, 8);
    data.left = new FormAttachment(0, 10);
    this.lblPadDir.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(this.lblPattern, 8);
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -10);
    this.cmbPadDir.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(this.lblConvertCase, 8);
    data.left = new FormAttachment(0, 10);
    this.lblConstantRepeat.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(this.lblConvertCase, 8);
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -10);
    this.txtConstantRepeat.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(this.lblPadDir, 8);
    data.left = new FormAttachment(0, 10);
    this.lblFillChar.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(this.lblPadDir, 8);
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -10);
    this.cmbFillChar.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(this.lblFillChar, 8);
    data.left = new FormAttachment(0, 10);
    this.lblLength.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(this.lblFillChar, 8);
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -10);
    this.txtLength.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(this.lblLength, 8);
    data.left = new FormAttachment(0, 10);
    this.lblPrecision.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(this.lblLength, 8);
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -10);
    this.txtPrecision.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(this.lblPrecision, 8);
    data.left = new FormAttachment(0, 10);
    this.lblPrecisionOut.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(this.lblPrecision, 8);
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -10);
    this.txtPrecisionOut.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(this.lblPrecisionOut, 8);
    data.left = new FormAttachment(0, 10);
    this.lblFieldNumber.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(this.lblPrecisionOut, 8);
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -10);
    this.txtFieldNumber.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(this.lblFieldNumber, 8);
    data.left = new FormAttachment(0, 10);
    this.lblOnError.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(this.lblFieldNumber, 8);
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -10);
    this.cmbOnError.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(this.lblOnError, 8);
    data.left = new FormAttachment(0, 10);
    this.lblDefVal.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(this.lblOnError, 8);
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -10);
    this.txtDefVal.setLayoutData(data);
    
    data = new FormData();
    // Quote, trim and required sit side by side, each attached to the right of the previous one.
    data.top = new FormAttachment(this.lblDefVal, 12);
    data.left = new FormAttachment(0, 10);
    this.btnQuoteData.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(this.lblDefVal, 12);
    data.left = new FormAttachment(this.btnQuoteData, 10);
    this.btnTrimData.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(this.lblDefVal, 12);
    data.left = new FormAttachment(this.btnTrimData, 10);
    this.btnRequired.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(this.btnRequired, 8);
    data.left = new FormAttachment(0, 10);
    data.right = new FormAttachment(100, -10);
    this.btnUseRoundingForFloats.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(this.btnUseRoundingForFloats, 8);
    data.left = new FormAttachment(0, 10);
    data.right = new FormAttachment(100, -10);
    this.btnReportTruncation.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(this.btnReportTruncation, 4);
    data.left = new FormAttachment(0, 10);
    this.btnConvertNull.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(this.btnConvertNull, 4);
    data.left = new FormAttachment(0, 10);
    this.btnConvertEmpty.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(this.btnConvertEmpty, 4);
    data.left = new FormAttachment(0, 10);
    this.btnIncludeNull.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(this.btnIncludeNull, 4);
    data.left = new FormAttachment(0, 10);
    this.btnAddToWorkflow.setLayoutData(data);
    
    data = new FormData();
    // The session-data name and the apply-properties box are indented to 30 pixels under their
    // check box; the name box is 200 pixels wide.
    data.top = new FormAttachment(this.btnAddToWorkflow, 8);
    data.left = new FormAttachment(0, 30);
    data.width = 200;
    this.txtAddToWorkflow.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(this.txtAddToWorkflow, 8);
    data.left = new FormAttachment(0, 30);
    this.btnAddToWorkflowApplyPropsFirst.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(this.btnAddToWorkflowApplyPropsFirst, 20);
    data.left = new FormAttachment(0, 10);
    data.right = new FormAttachment(100, -10);
    this.btnAdvancedProperties.setLayoutData(data);
    
    // Lock or unlock the appropriate widgets for the current field type
    displayFieldTypeWidgets();
    tabItem.setControl(scroller);
    this.centerComposite.layout(true);
    Utils.changeStyles(this.centerComposite);
  }
  
  /**
   * Warns when another Field directly under the same Loop node already uses this column. Only
   * immediate siblings are checked, the first match shows one error box, and nothing is undone. An
   * empty column name or a parent that is not a loop skips the check.
   */
  private void isColumnAlreadyMapped() {
    String myColumnName = this.cmbColumnName.getText();
    if (myColumnName.length() <= 0) return;
    TreeItem parentItem = this.selectedTreeItem.getParentItem();
    if ((parentItem != null) && ((parentItem.getData() instanceof Loop))) {
      TreeItem[] siblings = parentItem.getItems();
      for (int i = 0; i < siblings.length; i++) {
        TreeItem sibling = siblings[i];
        // The edited node itself is skipped, so a field is never reported as a duplicate of
        // itself.
        if ((sibling != this.selectedTreeItem) && ((sibling.getData() instanceof Field))) {
          Field field = (Field)sibling.getData();
          if (myColumnName.equals(field.getColumnName())) {
            MessageBox box = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
            box.setMessage(LocalizedText.getLocalizedString("BOX_SQL_COLUMN_ALREADY_MAPPED"));
            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            box.open();
            return;
          }
        }
      }
    }
  }

  /**
   * Counts Field nodes under the selected item's parent up to and including the selected one,
   * giving a 1-based position. For example, siblings [Field A, Loop, Field B] with B selected give
   * "2", since the loop node is not counted. A selection that is not a Field gives "0". It expects
   * the tree to have a selection whose item has a parent item.
   */
  private String calculateFieldNumber() {
    int count = 0;
    
    Tree tree = OutboundController.getCurrentTargetTree();
    TreeItem[] items = tree.getSelection();
    TreeItem selectedItem = items[0];
    if ((selectedItem.getData() instanceof Field)) {
      TreeItem parentItem = selectedItem.getParentItem();
      TreeItem[] children = parentItem.getItems();
      for (int i = 0; i < children.length; i++) {
        TreeItem thisItem = children[i];
        if ((thisItem.getData() instanceof Field)) {
          count++;
          if (thisItem == selectedItem)
          {
            break;
          }
        }
      }
    }
    return "" + count;
  }

  /**
   * Sets the visibility and enabled state of every type-dependent widget for the type in
   * cmbFieldType. It first resets the packed/zoned changes (decimal label hidden, pattern right
   * edge back to -40, signed box hidden), then runs one branch for the type. An unlisted type
   * changes nothing beyond that reset. Each non-constant branch sets the length to "0" when the
   * previous type was CONSTANT.
   */
  private void displayFieldTypeWidgets() {
    this.lblDecimalPointPosition.setVisible(false);
    FormData formData = (FormData)this.txtPattern.getLayoutData();
    formData.right = new FormAttachment(100, -40);
    // Relayout is needed because changing txtPattern's FormData does not move it until the
    // composite lays out again.
    this.centerComposite.layout();
    this.btnIsSigned.setVisible(false);
    
    String fieldType = this.cmbFieldType.getText();
    fieldType = FieldType.getFieldTypeFromLocalizedType(fieldType);
    
    if (fieldType.equals("ALPHA")) {
      // Only the shown text is cleared; the field's stored pattern is not changed here.
      this.txtPattern.setText("");
      
      this.lblRecordType.setEnabled(true);
      this.cmbRecordType.setEnabled(true);
      this.lblMapName.setEnabled(true);
      this.cmbMapName.setEnabled(true);
      this.lblConvertCase.setVisible(true);
      this.cmbConvertCase.setVisible(true);
      // ALPHA is the only type with case conversion enabled; on-error and default value are
      // disabled for it.
      this.lblConvertCase.setEnabled(true);
      this.cmbConvertCase.setEnabled(true);
      this.lblInboundDatePattern.setVisible(false);
      this.txtInboundDatePattern.setVisible(false);
      this.btnInboundDatePattern.setVisible(false);
      this.txtInboundDatePattern.setText("");
      this.lblPattern.setVisible(true);
      this.txtPattern.setVisible(true);
      this.btnPattern.setVisible(true);
      this.lblPattern.setEnabled(false);
      this.txtPattern.setEnabled(false);
      this.btnPattern.setEnabled(false);
      this.lblConstantValue.setVisible(false);
      this.cmbConstantValue.setVisible(false);
      this.btnConstantValue.setVisible(false);
      this.lblPadDir.setVisible(true);
      this.cmbPadDir.setVisible(true);
      this.lblPadDir.setEnabled(true);
      this.cmbPadDir.setEnabled(true);
      this.lblConstantRepeat.setVisible(false);
      this.txtConstantRepeat.setVisible(false);
      this.lblFillChar.setEnabled(true);
      this.cmbFillChar.setEnabled(true);
      this.lblOnError.setEnabled(false);
      this.cmbOnError.setEnabled(false);
      this.lblDefVal.setEnabled(false);
      this.txtDefVal.setEnabled(false);
      this.lblPrecision.setEnabled(false);
      this.txtPrecision.setEnabled(false);
      this.lblPrecisionOut.setEnabled(false);
      this.txtPrecisionOut.setEnabled(false);
      this.btnRequired.setEnabled(true);
      this.lblLength.setEnabled(true);
      this.txtLength.setEnabled(true);
      this.btnUseRoundingForFloats.setEnabled(false);
      
      // A constant's length was derived from its value times its repeat count, so it is reset when
      // leaving CONSTANT.
      if ("CONSTANT".equals(this.lastSelectedFieldType)) {
        this.txtLength.setText("0");
        this.field.setLength("0");
      }
    }
    else if (fieldType.equals("DATE")) {
      this.lblRecordType.setEnabled(true);
      this.cmbRecordType.setEnabled(true);
      this.lblMapName.setEnabled(true);
      this.cmbMapName.setEnabled(true);
      this.lblConvertCase.setVisible(false);
      this.cmbConvertCase.setVisible(false);
      // The inbound date pattern is only shown here; setInboundPatternProperties decides whether
      // it is enabled.
      this.lblInboundDatePattern.setVisible(true);
      this.txtInboundDatePattern.setVisible(true);
      this.btnInboundDatePattern.setVisible(true);
      this.lblPattern.setVisible(true);
      this.txtPattern.setVisible(true);
      this.btnPattern.setVisible(true);
      this.lblPattern.setEnabled(false);
      this.txtPattern.setEnabled(false);
      // DATE writes this fixed output pattern to both the text box and the field whenever this
      // branch runs, and leaves the pattern box and builder button disabled.
      this.txtPattern.setText("yyyy-MM-dd HH:mm ");
      this.field.setPattern("yyyy-MM-dd HH:mm ");
      this.btnPattern.setEnabled(false);
      this.lblConstantValue.setVisible(false);
      this.cmbConstantValue.setVisible(false);
      this.btnConstantValue.setVisible(false);
      this.lblPadDir.setVisible(true);
      this.cmbPadDir.setVisible(true);
      this.lblPadDir.setEnabled(true);
      this.cmbPadDir.setEnabled(true);
      this.lblConstantRepeat.setVisible(false);
      this.txtConstantRepeat.setVisible(false);
      this.lblFillChar.setEnabled(true);
      this.cmbFillChar.setEnabled(true);
      this.lblOnError.setEnabled(true);
      this.cmbOnError.setEnabled(true);
      this.lblPrecision.setEnabled(false);
      this.txtPrecision.setEnabled(false);
      this.lblPrecisionOut.setEnabled(false);
      this.txtPrecisionOut.setEnabled(false);
      this.btnRequired.setEnabled(true);
      this.lblLength.setEnabled(true);
      this.txtLength.setEnabled(true);
      this.btnUseRoundingForFloats.setEnabled(false);
      if ("CONSTANT".equals(this.lastSelectedFieldType)) {
        this.txtLength.setText("0");
        this.field.setLength("0");
      }
    }
    else if (fieldType.equals("INTEGER")) {
      this.lblRecordType.setEnabled(true);
      this.cmbRecordType.setEnabled(true);
      this.lblMapName.setEnabled(true);
      this.cmbMapName.setEnabled(true);
      this.lblConvertCase.setVisible(true);
      this.cmbConvertCase.setVisible(true);
      this.lblConvertCase.setEnabled(false);
      this.cmbConvertCase.setEnabled(false);
      this.lblInboundDatePattern.setVisible(false);
      this.txtInboundDatePattern.setVisible(false);
      this.btnInboundDatePattern.setVisible(false);
      this.txtInboundDatePattern.setText("");
      this.lblPattern.setVisible(true);
      this.txtPattern.setVisible(true);
      this.btnPattern.setVisible(true);
      // INTEGER enables the pattern, its builder, and both input and output precision.
      this.lblPattern.setEnabled(true);
      this.txtPattern.setEnabled(true);
      this.btnPattern.setEnabled(true);
      this.lblConstantValue.setVisible(false);
      this.cmbConstantValue.setVisible(false);
      this.btnConstantValue.setVisible(false);
      this.lblPadDir.setVisible(true);
      this.cmbPadDir.setVisible(true);
      this.lblPadDir.setEnabled(true);
      this.cmbPadDir.setEnabled(true);
      this.lblConstantRepeat.setVisible(false);
      this.txtConstantRepeat.setVisible(false);
      this.lblFillChar.setEnabled(true);
      this.cmbFillChar.setEnabled(true);
      this.lblOnError.setEnabled(true);
      this.cmbOnError.setEnabled(true);
      this.lblPrecision.setEnabled(true);
      this.txtPrecision.setEnabled(true);
      this.lblPrecisionOut.setEnabled(true);
      this.txtPrecisionOut.setEnabled(true);
      this.btnRequired.setEnabled(true);
      this.lblLength.setEnabled(true);
      this.txtLength.setEnabled(true);
      this.btnUseRoundingForFloats.setEnabled(false);
      if ("CONSTANT".equals(this.lastSelectedFieldType)) {
        this.txtLength.setText("0");
        this.field.setLength("0");
      }
    }
    else if (fieldType.equals("FLOAT")) {
      this.lblRecordType.setEnabled(true);
      this.cmbRecordType.setEnabled(true);
      this.lblMapName.setEnabled(true);
      this.cmbMapName.setEnabled(true);
      this.lblConvertCase.setVisible(true);
      this.cmbConvertCase.setVisible(true);
      this.lblConvertCase.setEnabled(false);
      this.cmbConvertCase.setEnabled(false);
      this.lblInboundDatePattern.setVisible(false);
      this.txtInboundDatePattern.setVisible(false);
      this.btnInboundDatePattern.setVisible(false);
      this.txtInboundDatePattern.setText("");
      this.lblPattern.setVisible(true);
      this.txtPattern.setVisible(true);
      this.btnPattern.setVisible(true);
      this.lblPattern.setEnabled(true);
      this.txtPattern.setEnabled(true);
      this.btnPattern.setEnabled(true);
      this.lblConstantValue.setVisible(false);
      this.cmbConstantValue.setVisible(false);
      this.btnConstantValue.setVisible(false);
      this.lblPadDir.setVisible(true);
      this.cmbPadDir.setVisible(true);
      this.lblPadDir.setEnabled(true);
      this.cmbPadDir.setEnabled(true);
      this.lblConstantRepeat.setVisible(false);
      this.txtConstantRepeat.setVisible(false);
      this.lblFillChar.setEnabled(true);
      this.cmbFillChar.setEnabled(true);
      this.lblOnError.setEnabled(true);
      this.cmbOnError.setEnabled(true);
      this.lblPrecision.setEnabled(true);
      this.txtPrecision.setEnabled(true);
      // FLOAT enables input precision but not output precision, and is the only type with rounding
      // enabled.
      this.lblPrecisionOut.setEnabled(false);
      this.txtPrecisionOut.setEnabled(false);
      this.btnRequired.setEnabled(true);
      this.lblLength.setEnabled(true);
      this.txtLength.setEnabled(true);
      this.btnUseRoundingForFloats.setEnabled(true);
      if ("CONSTANT".equals(this.lastSelectedFieldType)) {
        this.txtLength.setText("0");
        this.field.setLength("0");
      }
    }
    else if (fieldType.equals("CONSTANT")) {
      this.txtPattern.setText("");
      
      // Constants are not mapped from inbound records, so record type and map name are disabled,
      // and length is derived rather than typed.
      this.lblRecordType.setEnabled(false);
      this.cmbRecordType.setEnabled(false);
      this.lblMapName.setEnabled(false);
      this.cmbMapName.setEnabled(false);
      this.lblConvertCase.setVisible(false);
      this.cmbConvertCase.setVisible(false);
      this.lblInboundDatePattern.setVisible(false);
      this.txtInboundDatePattern.setVisible(false);
      this.btnInboundDatePattern.setVisible(false);
      this.txtInboundDatePattern.setText("");
      this.lblPattern.setVisible(false);
      this.txtPattern.setVisible(false);
      this.btnPattern.setVisible(false);
      this.lblConstantValue.setVisible(true);
      this.cmbConstantValue.setVisible(true);
      this.btnConstantValue.setVisible(true);
      this.lblPadDir.setVisible(true);
      this.cmbPadDir.setVisible(true);
      this.lblPadDir.setEnabled(false);
      this.cmbPadDir.setEnabled(false);
      this.lblConstantRepeat.setVisible(true);
      this.txtConstantRepeat.setVisible(true);
      this.lblFillChar.setEnabled(false);
      this.cmbFillChar.setEnabled(false);
      this.lblOnError.setEnabled(false);
      this.cmbOnError.setEnabled(false);
      this.lblDefVal.setEnabled(false);
      this.txtDefVal.setEnabled(false);
      this.lblPrecision.setEnabled(false);
      this.txtPrecision.setEnabled(false);
      this.lblPrecisionOut.setEnabled(false);
      this.txtPrecisionOut.setEnabled(false);
      this.btnRequired.setEnabled(false);
      this.lblLength.setEnabled(false);
      this.txtLength.setEnabled(false);
      this.btnUseRoundingForFloats.setEnabled(false);
      // A repeat of 0 is shown as "1" so the constant length math has at least one copy.
      this.txtConstantRepeat.setText(this.field.getRepeat() != 0 ? "" + this.field.getRepeat() : "1");
    }
    else if ((fieldType.equals("PACKED_INT")) || (fieldType.equals("ZONED_INT")))
    {
      this.lblRecordType.setEnabled(true);
      this.cmbRecordType.setEnabled(true);
      this.lblMapName.setEnabled(true);
      this.cmbMapName.setEnabled(true);
      this.lblConvertCase.setVisible(true);
      this.cmbConvertCase.setVisible(true);
      this.lblConvertCase.setEnabled(false);
      this.cmbConvertCase.setEnabled(false);
      this.lblInboundDatePattern.setVisible(false);
      this.txtInboundDatePattern.setVisible(false);
      this.btnInboundDatePattern.setVisible(false);
      this.txtInboundDatePattern.setText("");
      this.lblPattern.setVisible(false);
      // Packed and zoned types reuse txtPattern for the decimal point position: its label is
      // swapped, and its right edge is pulled in to -100 to make room for the signed box.
      this.lblDecimalPointPosition.setVisible(true);
      formData = (FormData)this.txtPattern.getLayoutData();
      formData.right = new FormAttachment(100, -100);
      this.centerComposite.layout();
      this.btnIsSigned.setVisible(true);
      this.txtPattern.setVisible(true);
      // The pattern builder is hidden here, since these types use a plain number in the box.
      this.btnPattern.setVisible(false);
      this.lblPattern.setEnabled(true);
      this.txtPattern.setEnabled(true);
      this.btnPattern.setEnabled(false);
      this.lblConstantValue.setVisible(false);
      this.cmbConstantValue.setVisible(false);
      this.btnConstantValue.setVisible(false);
      this.lblPadDir.setVisible(true);
      this.cmbPadDir.setVisible(true);
      // BIT_FLAG and packed/zoned types disable padding and fill character, which do not apply to
      // them.
      this.lblPadDir.setEnabled(false);
      this.cmbPadDir.setEnabled(false);
      this.lblConstantRepeat.setVisible(false);
      this.txtConstantRepeat.setVisible(false);
      this.lblFillChar.setEnabled(false);
      this.cmbFillChar.setEnabled(false);
      this.lblOnError.setEnabled(true);
      this.cmbOnError.setEnabled(true);
      this.lblPrecision.setEnabled(true);
      this.txtPrecision.setEnabled(true);
      this.lblPrecisionOut.setEnabled(false);
      this.txtPrecisionOut.setEnabled(false);
      this.btnRequired.setEnabled(true);
      this.lblLength.setEnabled(true);
      this.txtLength.setEnabled(true);
      this.btnUseRoundingForFloats.setEnabled(false);
      if ("CONSTANT".equals(this.lastSelectedFieldType)) {
        this.txtLength.setText("0");
        this.field.setLength("0");
      }
    }
    else if (fieldType.equals("BIT_FLAG")) {
      this.lblRecordType.setEnabled(true);
      this.cmbRecordType.setEnabled(true);
      this.lblMapName.setEnabled(true);
      this.cmbMapName.setEnabled(true);
      this.lblConvertCase.setVisible(true);
      this.cmbConvertCase.setVisible(true);
      this.lblConvertCase.setEnabled(false);
      this.cmbConvertCase.setEnabled(false);
      this.lblInboundDatePattern.setVisible(false);
      this.txtInboundDatePattern.setVisible(false);
      this.btnInboundDatePattern.setVisible(false);
      this.txtInboundDatePattern.setText("");
      this.lblPattern.setVisible(true);
      this.txtPattern.setVisible(true);
      this.btnPattern.setVisible(true);
      this.lblPattern.setEnabled(false);
      this.txtPattern.setEnabled(false);
      this.btnPattern.setEnabled(false);
      this.lblConstantValue.setVisible(false);
      this.cmbConstantValue.setVisible(false);
      this.btnConstantValue.setVisible(false);
      this.lblPadDir.setVisible(true);
      this.cmbPadDir.setVisible(true);
      this.lblPadDir.setEnabled(false);
      this.cmbPadDir.setEnabled(false);
      this.lblConstantRepeat.setVisible(false);
      this.txtConstantRepeat.setVisible(false);
      this.lblFillChar.setEnabled(false);
      this.cmbFillChar.setEnabled(false);
      this.lblOnError.setEnabled(true);
      this.cmbOnError.setEnabled(true);
      this.lblPrecision.setEnabled(false);
      this.txtPrecision.setEnabled(false);
      this.lblPrecisionOut.setEnabled(false);
      this.txtPrecisionOut.setEnabled(false);
      this.btnRequired.setEnabled(true);
      this.lblLength.setEnabled(true);
      this.txtLength.setEnabled(true);
      this.btnUseRoundingForFloats.setEnabled(false);
      if ("CONSTANT".equals(this.lastSelectedFieldType)) {
        this.txtLength.setText("0");
        this.field.setLength("0");
      }
    }
    
    // Runs after every branch: when on-error is enabled, the default-value controls follow its
    // choice, disabled for keep-original and enabled otherwise.
    if (this.cmbOnError.isEnabled()) {
      String onError = this.cmbOnError.getText();
      if (onError.equals(LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"))) {
        this.lblDefVal.setEnabled(false);
        this.txtDefVal.setEnabled(false);
      }
      else {
        this.lblDefVal.setEnabled(true);
        this.txtDefVal.setEnabled(true);
      }
    }
  }
  
  /**
   * Decides whether the outbound inbound-date-pattern widgets are editable, given the inbound
   * field this one maps from. All three start disabled. They are enabled only when this field is
   * DATE and the source is not a non-XML DATE field. A non-XML DATE source clears the text
   * instead.
   */
  private void setInboundPatternProperties(Field inboundField) {
    this.lblInboundDatePattern.setEnabled(false);
    this.txtInboundDatePattern.setEnabled(false);
    this.btnInboundDatePattern.setEnabled(false);
    
    String fieldType = this.cmbFieldType.getText();
    fieldType = FieldType.getFieldTypeFromLocalizedType(fieldType);
    
    if (fieldType.equals("DATE")) {
      if (("DATE".equals(inboundField.getFieldType())) && (!inboundField.isXML())) {
        this.txtInboundDatePattern.setText("");
      }
      else {
        this.lblInboundDatePattern.setEnabled(true);
        this.txtInboundDatePattern.setEnabled(true);
        this.btnInboundDatePattern.setEnabled(true);
      }
    }
  }
  
  /**
   * Copies the inbound field's attribute flag onto this field, so it records whether it was mapped
   * from an XML attribute.
   */
  private void setMappedFromInboundXMLAttributeProperties(Field inboundField) {
    if (inboundField.isAttribute())
      this.field.setMappedFromAttribute(true);
    else
      this.field.setMappedFromAttribute(false);
  }
  
  /**
   * Applies the map-name combo to the field. Non-constant, non-property fields lose any stored
   * value. A placeholder clears the map name and shows the question icon. A real name is stored,
   * the key-aware icon is set, and the field's record is searched for inbound fields with that
   * name to copy their attribute flag and set the inbound date pattern widgets.
   */
  private void setMapNameSelection()
  {
    try {
      // The record type comes from the field, not from the combo, so it reflects the last applied
      // record-type selection.
      String recType = this.field.getRecordType();
      String mapName = Utils.getCoreMapName(this.cmbMapName.getText());
      // A missing field type counts as CONSTANT here, so a field with no type keeps its value.
      String fieldTypeTest = this.field.getFieldType() != null ? this.field.getFieldType() : "CONSTANT";
      if ((fieldTypeTest != null) && (!fieldTypeTest.equals("PROPERTY")) && (!fieldTypeTest.equals("CONSTANT")))
      {
        this.field.setValue(null);
      }
      if ((mapName.equals(LocalizedText.getLocalizedString("SELECT"))) || (mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))))
      {
        this.field.setMapName(null);
        this.selectedTreeItem.setText(this.field.toString());
        this.selectedTreeItem.setImage(ImageManager.imgQuestion24x16);
        return;
      }
      this.field.setMapName(mapName);
      this.selectedTreeItem.setText(this.field.toString());
      this.selectedTreeItem.setImage(this.btnIsPrimaryKey.getSelection() ? ImageManager.imgDatabaseColumnPrimary24x16 : ImageManager.imgDatabaseColumn24x16);
      


      com.norsalor.bridgegate.Record record = DataProvider.getRecordByType(recType);
      if (record != null) {
        List<TemplateItem> fieldList = record.getFieldList();
        for (int i = 0; i < fieldList.size(); i++) {
          Object obj = fieldList.get(i);
          if ((obj instanceof Field)) {
            Field f = (Field)obj;
            String mapNameToCompareTo = "";
            // With an XML inbound dependency, inbound fields are matched by attribute or element
            // name; otherwise they are matched by map name. Every match is applied, so with
            // duplicates the last one decides the widget state.
            if (OutboundController.isInboundDependencyXML()) {
              if (f.isAttribute()) {
                mapNameToCompareTo = f.getAttribName();
              }
              else {
                mapNameToCompareTo = f.getElementName();
              }
            } else
              mapNameToCompareTo = f.getMapName();
            if ((mapName != null) && (mapName.equals(mapNameToCompareTo))) {
              setMappedFromInboundXMLAttributeProperties(f);
              setInboundPatternProperties(f);
            }
          }
        }
      }
    } catch (Exception e) { new ExceptionScreen(e);
    }
  }
  
  /**
   * Applies the record-type combo. Session data enables the wizard button. A placeholder clears
   * record type and map name and resets the map combo to one empty item. A real type is stored,
   * the map combo is reloaded, the record is found, and the field's parent is set from it. The
   * tree label is refreshed in both cases.
   */
  private void setRecordTypeSelection() {
    try {
      String recType = this.cmbRecordType.getText();
      // The combo text may carry a parent prefix; getCoreRecordType strips it to the bare record
      // type stored on the field.
      recType = Utils.getCoreRecordType(recType);
      String fieldTypeTest = this.field.getFieldType() != null ? this.field.getFieldType() : "CONSTANT";
      if ((fieldTypeTest != null) && (!fieldTypeTest.equals("PROPERTY")) && (!fieldTypeTest.equals("CONSTANT")))
      {
        this.field.setValue(null);
      }
      if ("SESSION_DATA".equals(recType)) {
        this.btnSessionMapName.setEnabled(true);
      } else {
        this.btnSessionMapName.setEnabled(false);
      }
      if ((recType.equals(LocalizedText.getLocalizedString("SELECT"))) || (recType.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))))
      {
        this.field.setRecordType(null);
        this.field.setMapName(null);
        this.cmbMapName.removeAll();
        this.cmbMapName.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
        this.cmbMapName.setText(this.cmbMapName.getItem(0));
        this.selectedTreeItem.setImage(ImageManager.imgQuestion24x16);
      }
      else {
        this.field.setRecordType(recType);
        this.field.setMapName(null);
        this.cmbMapName.setItems(OutboundController.getMapNameComboValues(recType));
        this.cmbMapName.select(0);
        // An entry containing a backslash names a specific inbound field: the part after the last
        // backslash becomes the map name. For example, "Parent\Child" sets the map name "Child"
        // and the field icon.
        if (this.cmbRecordType.getText().lastIndexOf("\\") != -1) {
          this.cmbMapName.setText(this.cmbRecordType.getText().substring(this.cmbRecordType.getText().lastIndexOf("\\") + 1));
          this.field.setMapName(this.cmbMapName.getText());
          this.selectedTreeItem.setImage(ImageManager.imgField24x16);
        }
        com.norsalor.bridgegate.Record record = null;
        // The selection index picks from inboundRecordModel; a record with a different type, or
        // any lookup exception, drops to the DataProvider lookup by type.
        int idx = this.cmbRecordType.getSelectionIndex();
        if (idx != -1) {
          try {
            record = (com.norsalor.bridgegate.Record)this.inboundRecordModel.get(idx);
            if (!record.getRecordType().equals(recType))
              record = null;
          } catch (Exception e) {}
        }
        if (record == null) {
          record = DataProvider.getRecordByType(recType);
        }
        // The parent string is read with "NONE" as its argument and stored on the field, so the
        // saved mapping knows which inbound parent it came from.
        if (record != null)
          this.field.setParent(record.getParentString("NONE"));
      }
      this.selectedTreeItem.setText(this.field.toString());
    } catch (Exception e) { new ExceptionScreen(e);
    }
  }
  
  /**
   * Stores the chosen constant on the field, clearing any record and map name, with "NONE" stored
   * as empty. The length becomes the value's length times the repeat count; for example, a
   * 2-character value repeated 5 times stores length "10". If the repeat does not parse, the value
   * is already stored, but the length and the label are not updated.
   */
  private void setConstantValueSelection() {
    try {
      this.field.setRecordType(null);
      this.field.setMapName(null);
      
      String value = this.cmbConstantValue.getText();
      if (value.equals("NONE"))
        value = "";
      else {
        value = Constant.getConstantTypeFromLocalizedType(value);
      }
      this.field.setValue(value);
      int length = value.length();
      int repeats = Integer.parseInt(this.txtConstantRepeat.getText());
      this.txtLength.setText("" + length * repeats);
      this.field.setLength(this.txtLength.getText());
      this.selectedTreeItem.setText(this.field.toString());
    }
    catch (Throwable t) {
      new ExceptionScreen(t);
    }
  }
  
  /**
   * Lists the column names of the enclosing loop's database table. It walks up from the selected
   * node to the nearest Loop, fetches that table's columns from the current outbound sash,
   * optionally sorts them, and adds placeholders by count. It expects the session's current sash
   * to be an OutboundSash.
   */
  private String[] getColumnNameComboValues() {
    ArrayList columnList = new ArrayList();
    TreeItem parentItem = this.selectedTreeItem.getParentItem();
    // Walk up to the enclosing loop
    while ((parentItem != null) && (!(parentItem.getData() instanceof Loop))) {
      parentItem = parentItem.getParentItem();
    }
    
    if ((parentItem != null) && ((parentItem.getData() instanceof Loop))) {
      Loop loop = (Loop)parentItem.getData();
      String tableName = loop.getTableName() != null ? loop.getTableName() : "";


      ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
      OutboundSash outboundSash = (OutboundSash)currentSash;
      ArrayList columns = outboundSash.templatePropertiesScreen.getColumnsForDBTable(tableName);
      // ArrayList.clone is a shallow copy, so sorting the copy leaves the sash's own column order
      // untouched.
      ArrayList clonedColumns = (ArrayList)columns.clone();
      if (DataProvider.getSortDBColumns()) {
        // A DBColumn instance serves as the comparator when the sort preference is on.
        Collections.sort(clonedColumns, new DBColumn());
      }
      for (int i = 0; i < clonedColumns.size(); i++) {
        DBColumn column = (DBColumn)clonedColumns.get(i);
        columnList.add(column.getName());
      }
    }
    // No columns gives one empty placeholder, and several get a SELECT prompt first. A single
    // column stands alone, which lets showFieldProperties assign it automatically.
    if (columnList.isEmpty()) {
      columnList.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
    }
    else if (columnList.size() > 1) {
      columnList.add(0, LocalizedText.getLocalizedString("SELECT"));
    }
    
    return (String[])columnList.toArray(new String[0]);
  }
  
  /**
   * Stores the new type and refreshes the widgets, and only then records it as the last type,
   * since displayFieldTypeWidgets needs the old one to decide the length reset. CONSTANT drops any
   * record mapping and resets both combos; other types flag an unmapped node and re-check the
   * inbound field's date pattern.
   */
  private void setFieldTypeSelection(String fieldType) {
    this.field.setFieldType(fieldType);
    displayFieldTypeWidgets();
    this.lastSelectedFieldType = fieldType;
    if (fieldType.equals("CONSTANT")) {
      // Constant nodes get the 16-pixel database-column icons, chosen by the primary-key box.
      this.selectedTreeItem.setImage(this.btnIsPrimaryKey.getSelection() ? ImageManager.imgDatabaseColumnPrimary16 : ImageManager.imgDatabaseColumn16);
      this.field.setRecordType(null);
      this.field.setMapName(null);
      this.cmbRecordType.select(0);
      this.cmbMapName.removeAll();
      this.cmbMapName.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
      this.cmbMapName.select(0);
    }
    else {
      String mapName = this.cmbMapName.getText();
      if ((mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) || (mapName.equals(LocalizedText.getLocalizedString("SELECT"))))
      {
        this.selectedTreeItem.setImage(ImageManager.imgQuestion24x16);
      }
      
      // Unlike setMapNameSelection, the record type here is read from the combo, so the inbound
      // lookup follows what is shown.
      String recType = Utils.getCoreRecordType(this.cmbRecordType.getText());
      mapName = Utils.getCoreMapName(this.cmbMapName.getText());
      com.norsalor.bridgegate.Record record = DataProvider.getRecordByType(recType);
      if (record != null) {
        List<TemplateItem> fieldList = record.getFieldList();
        for (int i = 0; i < fieldList.size(); i++) {
          Object obj = fieldList.get(i);
          if ((obj instanceof Field)) {
            Field f = (Field)obj;
            String mapNameToCompareTo = "";
            if (OutboundController.isInboundDependencyXML()) {
              if (f.isAttribute()) {
                mapNameToCompareTo = f.getAttribName();
              }
              else {
                mapNameToCompareTo = f.getElementName();
              }
            } else
              mapNameToCompareTo = f.getMapName();
            // Every inbound field matching the map name re-applies the inbound date pattern rule,
            // because the new type may now be DATE or no longer be DATE.
            if (mapName.equals(mapNameToCompareTo)) {
              setInboundPatternProperties(f);
            }
          }
        }
      }
    }
  }
}
