/*
 * Edits one attribute field of an outbound template in an SWT tab that sits beside a help pane. A
 * fixed name row and a field-type combo sit above a ViewForm, and that form's content is torn down
 * and rebuilt for each field type. Every widget is filled from the shared `field` model by a load
 * method when its panel is built, and writes back through a save method on selection or focus
 * loss, so the model is updated piece by piece rather than in one commit. Changing the type first
 * adjusts length, value and repeat in the model and then rebuilds the panel, whose loaders read
 * those adjusted values. Most panels embed a DataSourceComposite: saveMapping writes its mapping
 * changes into the field, and the mapping decides whether the inbound date pattern row can be
 * edited. createCheckBoxesComposite appends shared checkbox options, workflow session naming and
 * the data depot area to every panel.
 */
package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.VariableCollection;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.fieldtypes.Constant;
import com.norsalor.bridgegate.fieldtypes.FieldType;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.AdvancedPropertiesDialog;
import com.norsalor.bridgegate.gui.comp.ConstantValueDialog;
import com.norsalor.bridgegate.gui.comp.CustomCombo1;
import com.norsalor.bridgegate.gui.comp.DatePatternBuilderDialog;
import com.norsalor.bridgegate.gui.comp.NumberPatternBuilderDialog;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.DataSourceComposite;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingDataGenerator;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.inbound.InboundMappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.outbound.OutboundMappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.system.SystemMappingData;
import com.norsalor.bridgegate.gui.screen.template.DataDepotScreen;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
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
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * The constructor builds the whole screen at once; after that all work happens in widget
 * listeners. The widget fields are reassigned whenever the type panel is rebuilt, so a field can
 * refer to a disposed control left over from an earlier panel, which is why several methods check
 * isDisposed.
 */
@SuppressWarnings({ "UnusedDeclaration" })
public class AttributeScreen extends OutboundFieldScreenBase
{
  // Parent shell for every error MessageBox raised by the save methods. The constructor reads it
  // from the session under the "SHELL" key.
  Shell              shell;

  ArrayList          inboundRecordModel;

  // Holds the current per-type panel as its content. Each create method reads getContent() to
  // dispose the previous panel, then installs the new one with setContent().
  ViewForm           fieldTypeViewForm;

  // Scrolled content of the attributes tab, laid out with FormLayout. The name row, the type row
  // and fieldTypeViewForm are attached to it in that vertical order.
  Composite          centerComposite;
  // The per-type panel currently shown, replaced on every type change. The checkbox block, the
  // data depot screen and the variable collection layouts all attach to it, so they are recreated
  // along with it.
  Composite          fieldTypeComposite;
  // Parent for the lazily created variable collection widgets. Its FormData height is switched
  // between 25 and 45 pixels so that one or two rows fit.
  Composite          variableCollectionComposite;

  // Both combos stay null until shown. showVarCollectionActionWidgets and
  // showVarCollectionIndexWidgets check whether their labels are null so each row is created only
  // once.
  Combo              cmbVariableCollectionAction;
  Combo              cmbVariableCollectionIndex;

  Label              lblName;
  Label              lblVariableCollectionActions;
  Label              lblVariableCollectionIndex;
  Label              lblDefVal;

  Label              lblFieldType;

  Label              lblConvertCase;
  Label              lblPattern;
  Label              lblConstantValue;
  Label              lblPadDir;
  Label              lblFillChar;
  Label              lblLength;
  Label              lblConstantRepeat;
  Label              lblOnError;
  Label              lblPrecision;
  Label              lblPrecisionOut;
  Label              lblSourceType;
  Label              lblRecordType;
  Label              lblMapName;
  Label              lblDataSource;
  Label              lblDataSourceSeparator;
  Label              lblFormateOptions;
  Label              lblFormatOptionsSeparator;

  // Several type panels share these text field names. Each create method assigns fresh controls to
  // the fields its panel uses, so loaders may only run after those assignments.
  Text               txtName;
  Text               txtDefVal;
  Text               txtPattern;
  // Length entry. On editable panels it is limited to 9 characters, which keeps the parsed value
  // below Integer.MAX_VALUE (999,999,999 against 2,147,483,647). On the constant panel it is
  // disabled because the length is computed there.
  Text               txtLength;
  Text               txtConstantRepeat;
  // Passed to NumberPatternBuilderDialog together with txtPattern and btnUseRoundingForFloats, so
  // the dialog can write its results back into them.
  Text               txtPrecision;
  Text               txtPrecisionOut;
  // Name under which the field is added to the workflow session; enabled only while
  // btnAddToWorkflow is checked.
  Text               txtAddToWorkflow;

  Button             btnSessionMapName;
  Button             btnReportTruncation;
  // Enabled only while btnAddToWorkflow is checked; its selection is stored through
  // setFormatWFSessionData.
  Button             btnAddToWorkflowApplyPropsFirst;
  Button             btnAdvancedProperties;
  Button             btnConstantValue;
  Button             btnPattern;
  Button             btnQuoteData;
  Button             btnTrimData;
  Button             btnURLEncodeData;
  Button             btnUseRoundingForFloats;
  Button             btnAddToWorkflow;
  Button             btnRequired;
  Button             btnIgnoreGlobalSub;
  Button             btnSuppressAttributeMissingFieldIdentifiers;
  Button             btnSuppress;
  Button             btnEscapeXML;

  // The convert case, pad direction and on-error combos are read-only and show localized labels,
  // which their save methods map back to stored keys. cmbFillChar is created editable so that a
  // custom character can be typed.
  Combo              cmbConvertCase;
  Combo              cmbPadDir;
  Combo              cmbFillChar;
  Combo              cmbOnError;
  Combo              cmbSourceType;

  Combo              cmbRecordType;

  // Editable combo that lists the localized constant types. Its text is converted to the internal
  // constant before being stored as the field value.
  CustomCombo1       cmbConstantValue;

  // Builds the attribute tab and then the help pane inside centerSash, and splits the sash between
  // them. The item being edited is taken from DataProvider.
  public AttributeScreen(Tree tree, TreeItem item, SashForm centerSash)
  {
    // Console trace of screen construction.
    System.out.println("<AttributeScreen> loading...");

    // Must be set before any save method runs, because every error box uses it as parent.
    shell = (Shell) Session.getAttribute("SHELL");

    // selectedTreeItem is inherited. Its data must be the Field being edited, since
    // showAttributeProperties casts it.
    selectedTreeItem = DataProvider.getSelectedTreeItem();

    // Creating the tab folder before the help screen makes it the sash's first child, and the
    // first weight set below applies to the first child.
    showAttributeProperties(centerSash);

    String helpKey = "/bridgegate/client/4.0/outbound/AttributeScreen";
    Utils.createHelpScreen(centerSash, "/Workbench/screens/outbound/attribute.html", helpKey, true);

    // helpLoc is the help pane's share in percent. For a value of 40 the weights become {60, 40},
    // giving 60 percent of the sash to the attributes tab.
    int helpLoc = Utils.getHelpScreenPosition(helpKey, "40");
    centerSash.setWeights(new int[] { 100 - helpLoc, helpLoc });

    // Applies shared styling to everything just created in the sash.
    Utils.changeStyles(centerSash);
  }

  // Creates the tab, the scrollable form, the name and type rows and the ViewForm. It then loads
  // the stored name and type and builds the first type panel.
  private void showAttributeProperties(SashForm centerSash)
  {
    // Throws ClassCastException if the selected tree item carries anything other than a Field.
    field = (Field) selectedTreeItem.getData();

    TabFolder tabFolder = new TabFolder(centerSash, SWT.TOP);
    TabItem attributesTab = new TabItem(tabFolder, SWT.NONE);
    attributesTab.setText(LocalizedText.getLocalizedString("LBL_ATTRIBUTES"));
    attributesTab.setImage(ImageManager.imgViewerIcon16);

    // The scroller shows scroll bars once its viewport is smaller than the minimum size set below;
    // in larger viewports the content expands to fill the space.
    ScrolledComposite scroller = new ScrolledComposite(tabFolder, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
    centerComposite = new Composite(scroller, SWT.NONE);
    centerComposite.setLayout(new FormLayout());

    scroller.setContent(centerComposite);
    scroller.setExpandHorizontal(true);
    scroller.setExpandVertical(true);
    scroller.setMinWidth(395); // this value depends on the column widths residing in the centerComposite, so adjust with caution
    scroller.setMinHeight(995); // this value depends on the rows residing in the centerComposite, so adjust with caution
    // One page-up or page-down click scrolls 200 pixels.
    scroller.getVerticalBar().setPageIncrement(200);

    FormData data;

    lblName = new Label(centerComposite, SWT.NONE);
    lblName.setText(LocalizedText.getLocalizedString("LBL_ATTR_NAME"));
    txtName = new Text(centerComposite, SWT.BORDER);
    // The name is validated and stored only on focus loss, so partial typing never triggers the
    // error boxes in saveAttributeNameSelection.
    txtName.addFocusListener(new FocusAdapter()
    {
      public void focusLost(FocusEvent event)
      {
        saveAttributeNameSelection();
      }
    });

    lblFieldType = new Label(centerComposite, SWT.NONE);
    lblFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE") + ":");
    // Read-only, so its text is always one of the localized type names supplied by FieldType.
    cmbFieldType = new Combo(centerComposite, SWT.BORDER | SWT.READ_ONLY);
    cmbFieldType.setItems(FieldType.getLocalizedFieldTypes());
    // The model adjustments here run before saveFieldTypeSelection because field.getFieldType()
    // still holds the previous type at this point. The panel that the save then builds reads the
    // adjusted length.
    cmbFieldType.addListener(SWT.Selection, new Listener()
    {
      public void handleEvent(Event event)
      {
        // when switching away from a constant, reset the length and the constant value
        try
        {
          // Converts the chosen label back to the internal type name before comparing it with
          // "CONSTANT".
          if (!"CONSTANT".equals(FieldType.getFieldTypeFromLocalizedType(cmbFieldType.getText())))
          {
            // Only when leaving CONSTANT: the length becomes "0" and the constant value is
            // dropped, since a non-constant field takes its data from a mapped source.
            if ("CONSTANT".equals(field.getFieldType()))
            {
              field.setLength("0");
              field.setValue(null);
              // The combo exists only if a constant panel was built; the null and disposed checks
              // avoid touching a missing or destroyed control.
              if (cmbConstantValue != null && !cmbConstantValue.isDisposed())
              {
                cmbConstantValue.setText("");
              }
            }
          }
          else // constant field type has been chosen, calculate and set the constant length
          {
            // The length is the internal constant's length times the repeat count; a
            // three-character internal value with repeat 1 gives "3". saveFieldTypeSelection
            // resets repeat to 1 for other types, so returning to CONSTANT from another type
            // multiplies by that 1.
            String value = field.getValue();
            if (value != null)
            {
              // The localized NONE label stands for an empty constant, which gives length 0.
              if (value.equals(LocalizedText.getLocalizedString("NONE")))
              {
                value = "";
              }
              else
              {
                value = Constant.getConstantTypeFromLocalizedType(value);
              }
              field.setLength("" + value.length() * field.getRepeat());
            }
            else
            {
              // No value is stored yet, so there is nothing to measure and the length is "0".
              field.setLength("0");
            }
          }
        }
        catch (Exception ex)
        {
          // Errors in the length calculation are only printed; the type is still saved and the
          // panel rebuilt below.
          ex.printStackTrace();
        }
        // Runs on every selection, after the length and value adjustments above.
        saveFieldTypeSelection();
      }
    });

    // Host for the per-type panel; the create methods swap its content.
    fieldTypeViewForm = new ViewForm(centerComposite, SWT.NONE);

    // Rows use two columns. Labels start 10 pixels from the left edge, and inputs run from 145
    // pixels to 10 pixels short of the right edge. Each row hangs 8 pixels below the label of the
    // row above.
    data = new FormData();
    data.top = new FormAttachment(0, 10);
    data.left = new FormAttachment(0, 10);
    lblName.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(0, 10);
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -10);
    txtName.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblName, 8);
    data.left = new FormAttachment(0, 10);
    lblFieldType.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblName, 8);
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -10);
    cmbFieldType.setLayoutData(data);

    // The ViewForm takes the full width and all the remaining height below the type row.
    data = new FormData();
    data.top = new FormAttachment(lblFieldType, 8);
    data.left = new FormAttachment(0, 0);
    data.right = new FormAttachment(100, 0);
    data.bottom = new FormAttachment(100, 0);
    fieldTypeViewForm.setLayoutData(data);

    // Loading the type only sets the combo. The save that follows writes that type, or ALPHA for a
    // new field, into the model and builds the first type panel; without it the ViewForm would
    // stay empty.
    loadAttributeNameSelection();
    loadFieldTypeSelection();
    saveFieldTypeSelection();

    attributesTab.setControl(scroller);

    // Lays out the form now that every row, including the type panel, exists.
    centerComposite.layout(true);

    Utils.changeStyles(centerComposite);
  }

  // A field with no type shows ALPHA. The model is updated only by the saveFieldTypeSelection call
  // that follows.
  private void loadFieldTypeSelection()
  {
    String fieldType = field.getFieldType() != null ? field.getFieldType() : "ALPHA";
    cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));
  }

  // Stores the chosen type, refreshes the data depot view, normalizes repeat and rebuilds the type
  // panel. Any failure is shown in an ExceptionScreen.
  private void saveFieldTypeSelection()
  {
    try
    {
      String fieldType = FieldType.getFieldTypeFromLocalizedType(cmbFieldType.getText());
      // If the converted value equals the localized SELECT placeholder, ALPHA is used instead in
      // both the model and the combo.
      if (LocalizedText.getLocalizedString("SELECT").equals(fieldType))
      {
        fieldType = "ALPHA";
        cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));
      }
      field.setFieldType(fieldType);

      // dds is null until createCheckBoxesComposite first runs, so the initial save skips this. On
      // later type changes the current instance is repopulated before its panel is replaced.
      if (dds != null)
      {
        dds.populate();
      }

      // only constants can repeat; every other field type repeats once
      if (!"CONSTANT".equals(fieldType))
      {
        field.setRepeat(1);
      }

      // Exactly one panel builder runs for each known type. A type with no branch here leaves the
      // previous panel in place.
      if ("ALPHA".equals(fieldType))
      {
        createFieldTypeAlphaComposite();
      }
      else if ("DATE".equals(fieldType))
      {
        createFieldTypeDateComposite();
      }
      else if ("INTEGER".equals(fieldType))
      {
        createFieldTypeIntegerComposite();
      }
      else if ("FLOAT".equals(fieldType))
      {
        createFieldTypeFloatComposite();
      }
      else if ("CONSTANT".equals(fieldType))
      {
        createFieldTypeConstantComposite();
      }
      else if ("BIT_FLAG".equals(fieldType))
      {
        createFieldTypeBitFlagComposite();
      }
    }
    catch (Throwable t)
    {
      // Any Throwable, including errors from the panel builders, is reported in an ExceptionScreen
      // instead of propagating to SWT.
      new ExceptionScreen(t);
    }
  }

  // Text panel: the data source, then convert case, padding direction, fill character and length,
  // followed by the shared checkbox block.
  private void createFieldTypeAlphaComposite()
  {
    // dispose the previous field type composite
    Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
    // Disposing the old panel first keeps a single panel in the ViewForm; the widget fields below
    // are then reassigned to the new controls.
    if (oldComposite != null && !oldComposite.isDisposed())
      oldComposite.dispose();

    fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
    fieldTypeComposite.setLayout(new FormLayout());

    getType();

    FormData data;

    lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
    lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));

    lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);
    lblDataSourceSeparator.setImage(ImageManager.imgLine);

    lblFormateOptions = new Label(fieldTypeComposite, SWT.NONE);
    lblFormateOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));

    lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
    lblFormatOptionsSeparator.setImage(ImageManager.imgLine);

    lblConvertCase = new Label(fieldTypeComposite, SWT.NONE);
    lblConvertCase.setText(LocalizedText.getLocalizedString("LBL_CONVERT_CASE"));

    // Item order is fixed. loadConvertCaseSelection selects by localized text, so these labels
    // must match the ones it produces.
    cmbConvertCase = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
    cmbConvertCase.setItems(new String[] { LocalizedText.getLocalizedString("DO_NOT_CONVERT"),
        LocalizedText.getLocalizedString("UPPER_CASE"), LocalizedText.getLocalizedString("LOWER_CASE"),
        LocalizedText.getLocalizedString("PROPER_CASE") });
    cmbConvertCase.addListener(SWT.Selection, new Listener()
    {
      public void handleEvent(Event event)
      {
        saveConvertCaseSelection();
      }
    });

    lblPadDir = new Label(fieldTypeComposite, SWT.NONE);
    lblPadDir.setText(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION"));

    // Offers only the localized RIGHT and LEFT labels; savePadDirSelection stores anything other
    // than LEFT as RIGHT.
    cmbPadDir = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
    cmbPadDir.setItems(new String[] { LocalizedText.getLocalizedString("RIGHT"),
        LocalizedText.getLocalizedString("LEFT") });
    cmbPadDir.addListener(SWT.Selection, new Listener()
    {
      public void handleEvent(Event event)
      {
        savePadDirSelection();
      }
    });

    lblFillChar = new Label(fieldTypeComposite, SWT.NONE);
    lblFillChar.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR"));

    // Not read-only, so a custom fill character can be typed. It is saved on selection and also on
    // focus loss, because typing raises no selection event.
    cmbFillChar = new Combo(fieldTypeComposite, SWT.BORDER);
    cmbFillChar.setItems(new String[] { LocalizedText.getLocalizedString("SPACE") });
    cmbFillChar.addListener(SWT.Selection, new Listener()
    {
      public void handleEvent(Event event)
      {
        saveFillCharSelection();
      }
    });
    cmbFillChar.addFocusListener(new FocusAdapter()
    {
      public void focusLost(FocusEvent event)
      {
        saveFillCharSelection();
      }
    });

    lblLength = new Label(fieldTypeComposite, SWT.NONE);
    lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));

    // Nine characters keep any numeric entry within int range for the Integer.parseInt in
    // saveLengthSelection.
    txtLength = new Text(fieldTypeComposite, SWT.BORDER);
    txtLength.setTextLimit(9);

    // Keystrokes go through Utils.checkInteger. The parse in saveLengthSelection still handles
    // text that is not a number, such as an empty box.
    txtLength.addKeyListener(new KeyAdapter()
    {
      public void keyPressed(KeyEvent evt)
      {
        Utils.checkInteger(evt);
      }
    });
    // The length is validated and stored when the box loses focus.
    txtLength.addFocusListener(new FocusAdapter()
    {
      public void focusLost(FocusEvent event)
      {
        saveLengthSelection();
      }
    });

    // data source selection
    DataSourceComposite compositeDataSource = createDataSourceComposite(fieldTypeComposite, lblDataSource);

    // the first component is bound to the top and side
    data = new FormData();
    // lblDataSource is the top anchor, and the DataSourceComposite created just above is attached
    // 6 pixels below it. The format options heading hangs from that composite, so every row below
    // moves with the composite's height.
    data.top = new FormAttachment(0, 0);
    data.left = new FormAttachment(0, 10);
    lblDataSource.setLayoutData(data);

    // The separator image sits 7 pixels down, to the right of the heading, and stretches to 10
    // pixels short of the right edge.
    data = new FormData();
    data.top = new FormAttachment(0, 7);
    data.left = new FormAttachment(-17, 145);
    data.right = new FormAttachment(100, -10);
    lblDataSourceSeparator.setLayoutData(data);

    // The format options heading and its separator line follow the data source composite.
    data = new FormData();
    data.top = new FormAttachment(compositeDataSource, 1);
    data.left = new FormAttachment(0, 10);
    lblFormateOptions.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(compositeDataSource, 7);
    data.left = new FormAttachment(lblFormateOptions, 1);
    data.right = new FormAttachment(100, -8);
    lblFormatOptionsSeparator.setLayoutData(data);

    // The first option row sits 7 pixels below the heading; every later label row attaches 8
    // pixels below the label above it.
    data = new FormData();
    data.top = new FormAttachment(lblFormateOptions, 7);
    data.left = new FormAttachment(0, 10);
    lblConvertCase.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblFormateOptions, 7);
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -10);
    cmbConvertCase.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblConvertCase, 8);
    data.left = new FormAttachment(0, 10);
    lblPadDir.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblConvertCase, 8);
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

    // The checkbox block starts 14 pixels below the length label.
    createCheckBoxesComposite(lblLength);

    // load actual current values
    loadConvertCaseSelection();
    // Loaders run only after every control exists. Besides filling widgets, they write defaults
    // into a field that has none: a null convert case, RIGHT padding and a space as fill
    // character.
    loadPadDirSelection();
    loadFillCharSelection();
    loadLengthSelection();

    // Making the new panel the ViewForm content displays it.
    fieldTypeViewForm.setContent(fieldTypeComposite);

    // Styling must be applied again because the new panel's controls did not exist when the screen
    // was first styled.
    Utils.changeStyles(fieldTypeComposite);
  }

  // Date panel: the data source, inbound date pattern, output pattern, padding, fill character,
  // length, on-error handling and default value, then the shared checkboxes.
  private void createFieldTypeDateComposite()
  {
    // dispose the previous field type composite
    Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
    if (oldComposite != null && !oldComposite.isDisposed())
      oldComposite.dispose();

    fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
    fieldTypeComposite.setLayout(new FormLayout());

    getType();

    FormData data;

    lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
    lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));

    lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);
    lblDataSourceSeparator.setImage(ImageManager.imgLine);

    lblFormateOptions = new Label(fieldTypeComposite, SWT.NONE);
    lblFormateOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));

    lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
    lblFormatOptionsSeparator.setImage(ImageManager.imgLine);

    // The inbound pattern row starts disabled. enableDisableInboundPattern, called from
    // createDataSourceComposite below, enables it unless the mapped source already supplies a date
    // pattern. These controls must exist before that call, otherwise it skips them.
    lblInboundDatePattern = new Label(fieldTypeComposite, SWT.NONE);
    lblInboundDatePattern.setText(LocalizedText.getLocalizedString("LBL_INBOUND_DATE_PATTERN"));
    lblInboundDatePattern.setEnabled(false);

    txtInboundDatePattern = new Text(fieldTypeComposite, SWT.BORDER);
    txtInboundDatePattern.setEnabled(false);
    txtInboundDatePattern.addFocusListener(new FocusAdapter()
    {
      public void focusLost(FocusEvent event)
      {
        saveInboundDatePatternSelection();
      }
    });

    // Opens the date pattern builder in inbound mode, working on txtInboundDatePattern for this
    // field.
    btnInboundDatePattern = new Button(fieldTypeComposite, SWT.PUSH);
    btnInboundDatePattern.setText("...");
    btnInboundDatePattern.setEnabled(false);
    btnInboundDatePattern.addListener(SWT.Selection, new Listener()
    {
      public void handleEvent(Event event)
      {
        new DatePatternBuilderDialog(txtInboundDatePattern, DatePatternBuilderDialog.OUTBOUND_FIELD_INBOUND_DATE_PATTERN, field);
      }
    });

    lblPattern = new Label(fieldTypeComposite, SWT.NONE);
    lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));

    txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
    txtPattern.addFocusListener(new FocusAdapter()
    {
      public void focusLost(FocusEvent event)
      {
        savePatternSelection();
      }
    });

    // The listener re-reads the type at click time, so on this panel only the DATE branch applies.
    // The controls array is built on each click, so it holds whatever txtPrecision and
    // btnUseRoundingForFloats refer to at that moment; createCheckBoxesComposite creates the
    // rounding checkbox later.
    btnPattern = new Button(fieldTypeComposite, SWT.PUSH);
    btnPattern.setText("...");
    btnPattern.addListener(SWT.Selection, new Listener()
    {
      public void handleEvent(Event event)
      {
        String fieldType = cmbFieldType.getText();
        fieldType = FieldType.getFieldTypeFromLocalizedType(fieldType);
        Control[] controls = new Control[] { txtPattern, txtPrecision, btnUseRoundingForFloats };
        if (fieldType.equals("DATE"))
          new DatePatternBuilderDialog(txtPattern, DatePatternBuilderDialog.OUTBOUND_FIELD, field);
        else if (fieldType.equals("INTEGER"))
          new NumberPatternBuilderDialog(controls, NumberPatternBuilderDialog.OUTBOUND_FIELD, field);
        else if (fieldType.equals("FLOAT"))
          new NumberPatternBuilderDialog(controls, NumberPatternBuilderDialog.OUTBOUND_FIELD, field);
      }
    });

    lblPadDir = new Label(fieldTypeComposite, SWT.NONE);
    lblPadDir.setText(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION"));

    cmbPadDir = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
    cmbPadDir.setItems(new String[] { LocalizedText.getLocalizedString("RIGHT"),
        LocalizedText.getLocalizedString("LEFT") });
    cmbPadDir.addListener(SWT.Selection, new Listener()
    {
      public void handleEvent(Event event)
      {
        savePadDirSelection();
      }
    });

    lblFillChar = new Label(fieldTypeComposite, SWT.NONE);
    lblFillChar.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR"));

    cmbFillChar = new Combo(fieldTypeComposite, SWT.BORDER);
    cmbFillChar.setItems(new String[] { LocalizedText.getLocalizedString("SPACE") });
    cmbFillChar.addListener(SWT.Selection, new Listener()
    {
      public void handleEvent(Event event)
      {
        saveFillCharSelection();
      }
    });
    cmbFillChar.addFocusListener(new FocusAdapter()
    {
      public void focusLost(FocusEvent event)
      {
        saveFillCharSelection();
      }
    });

    lblLength = new Label(fieldTypeComposite, SWT.NONE);
    lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));

    txtLength = new Text(fieldTypeComposite, SWT.BORDER);
    txtLength.setTextLimit(9);

    txtLength.addKeyListener(new KeyAdapter()
    {
      public void keyPressed(KeyEvent evt)
      {
        Utils.checkInteger(evt);
      }
    });
    txtLength.addFocusListener(new FocusAdapter()
    {
      public void focusLost(FocusEvent event)
      {
        saveLengthSelection();
      }
    });

    // The on-error choice decides whether the default value row can be used; see
    // saveOnErrorSelection.
    lblOnError = new Label(fieldTypeComposite, SWT.NONE);
    lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));

    cmbOnError = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
    cmbOnError.setItems(new String[] { LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"),
        LocalizedText.getLocalizedString("LEAVE_BLANK") });
    cmbOnError.addListener(SWT.Selection, new Listener()
    {
      public void handleEvent(Event event)
      {
        saveOnErrorSelection();
      }
    });

    lblDefVal = new Label(fieldTypeComposite, SWT.NONE);
    lblDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE"));

    // An empty default value box is stored as null when it loses focus.
    txtDefVal = new Text(fieldTypeComposite, SWT.BORDER);
    txtDefVal.addFocusListener(new FocusAdapter()
    {
      public void focusLost(FocusEvent e)
      {
        saveDefaultValueSelection();
      }
    });

    // data source selection
    DataSourceComposite compositeDataSource = createDataSourceComposite(fieldTypeComposite, lblDataSource);

    // the first component is bound to the top and side
    data = new FormData();
    data.top = new FormAttachment(0, 0);
    data.left = new FormAttachment(0, 10);
    lblDataSource.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(0, 7);
    data.left = new FormAttachment(-17, 145);
    data.right = new FormAttachment(100, -10);
    lblDataSourceSeparator.setLayoutData(data);

    // Offsets differ slightly from the text panel: the heading sits 4 pixels and its separator 11
    // pixels below the data source composite.
    data = new FormData();
    data.top = new FormAttachment(compositeDataSource, 4);
    data.left = new FormAttachment(0, 10);
    lblFormateOptions.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(compositeDataSource, 11);
    data.left = new FormAttachment(-10, 145);
    data.right = new FormAttachment(100, -8);
    lblFormatOptionsSeparator.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblFormateOptions, 6);
    data.left = new FormAttachment(0, 10);
    lblInboundDatePattern.setLayoutData(data);

    // The text box ends 40 pixels short of the right edge, and the "..." button spans from one
    // pixel after it to 10 pixels short of the edge. That makes the button 29 pixels wide, with a
    // fixed height of 20.
    data = new FormData();
    data.top = new FormAttachment(lblFormateOptions, 6);
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -40);
    txtInboundDatePattern.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblFormateOptions, 6);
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
    lblPadDir.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblPattern, 8);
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

    // The checkboxes start below the default value row.
    createCheckBoxesComposite(lblDefVal);

    // loadOnErrorSelection must run before loadDefaultValueSelection, which reads cmbOnError's
    // text to decide whether to enable and fill the default value box.
    loadInboundDatePatternSelection();
    loadPatternSelection();
    loadPadDirSelection();
    loadFillCharSelection();
    loadLengthSelection();
    loadOnErrorSelection();
    loadDefaultValueSelection();

    fieldTypeViewForm.setContent(fieldTypeComposite);

    Utils.changeStyles(fieldTypeComposite);
  }

  // Integer panel: laid out like the date panel without the inbound pattern row, and with separate
  // input and output precision rows.
  private void createFieldTypeIntegerComposite()
  {
    // dispose the previous field type composite
    Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
    if (oldComposite != null && !oldComposite.isDisposed())
      oldComposite.dispose();

    fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
    fieldTypeComposite.setLayout(new FormLayout());

    getType();

    FormData data;

    lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
    lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));

    lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);
    lblDataSourceSeparator.setImage(ImageManager.imgLine);

    lblFormateOptions = new Label(fieldTypeComposite, SWT.NONE);
    lblFormateOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));

    lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
    lblFormatOptionsSeparator.setImage(ImageManager.imgLine);

    lblPattern = new Label(fieldTypeComposite, SWT.NONE);
    lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));

    txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
    txtPattern.addFocusListener(new FocusAdapter()
    {
      public void focusLost(FocusEvent event)
      {
        savePatternSelection();
      }
    });

    btnPattern = new Button(fieldTypeComposite, SWT.PUSH);
    btnPattern.setText("...");
    // For an INTEGER field the number pattern builder opens with the pattern, precision and
    // rounding controls. The rounding checkbox stays disabled on this panel because it is enabled
    // only for FLOAT.
    btnPattern.addListener(SWT.Selection, new Listener()
    {
      public void handleEvent(Event event)
      {
        String fieldType = cmbFieldType.getText();
        fieldType = FieldType.getFieldTypeFromLocalizedType(fieldType);
        Control[] controls = new Control[] { txtPattern, txtPrecision, btnUseRoundingForFloats };
        if (fieldType.equals("DATE"))
          new DatePatternBuilderDialog(txtPattern, DatePatternBuilderDialog.OUTBOUND_FIELD, field);
        else if (fieldType.equals("INTEGER"))
          new NumberPatternBuilderDialog(controls, NumberPatternBuilderDialog.OUTBOUND_FIELD, field);
        else if (fieldType.equals("FLOAT"))
          new NumberPatternBuilderDialog(controls, NumberPatternBuilderDialog.OUTBOUND_FIELD, field);
      }
    });

    lblPadDir = new Label(fieldTypeComposite, SWT.NONE);
    lblPadDir.setText(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION"));

    cmbPadDir = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
    cmbPadDir.setItems(new String[] { LocalizedText.getLocalizedString("RIGHT"),
        LocalizedText.getLocalizedString("LEFT") });
    cmbPadDir.addListener(SWT.Selection, new Listener()
    {
      public void handleEvent(Event event)
      {
        savePadDirSelection();
      }
    });

    lblFillChar = new Label(fieldTypeComposite, SWT.NONE);
    lblFillChar.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR"));

    cmbFillChar = new Combo(fieldTypeComposite, SWT.BORDER);
    cmbFillChar.setItems(new String[] { LocalizedText.getLocalizedString("SPACE") });
    cmbFillChar.addListener(SWT.Selection, new Listener()
    {
      public void handleEvent(Event event)
      {
        saveFillCharSelection();
      }
    });
    cmbFillChar.addFocusListener(new FocusAdapter()
    {
      public void focusLost(FocusEvent event)
      {
        saveFillCharSelection();
      }
    });

    lblLength = new Label(fieldTypeComposite, SWT.NONE);
    lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));

    txtLength = new Text(fieldTypeComposite, SWT.BORDER);
    txtLength.setTextLimit(9);

    txtLength.addKeyListener(new KeyAdapter()
    {
      public void keyPressed(KeyEvent evt)
      {
        Utils.checkInteger(evt);
      }
    });
    txtLength.addFocusListener(new FocusAdapter()
    {
      public void focusLost(FocusEvent event)
      {
        saveLengthSelection();
      }
    });

    lblPrecision = new Label(fieldTypeComposite, SWT.NONE);
    lblPrecision.setText(LocalizedText.getLocalizedString("LBL_PRECISION_IN"));

    // Input precision, stored as text by savePrecisionSelection when the box loses focus.
    txtPrecision = new Text(fieldTypeComposite, SWT.BORDER);
    txtPrecision.setTextLimit(9);

    txtPrecision.addKeyListener(new KeyAdapter()
    {
      public void keyPressed(KeyEvent evt)
      {
        Utils.checkInteger(evt);
      }
    });
    txtPrecision.addFocusListener(new FocusAdapter()
    {
      public void focusLost(FocusEvent event)
      {
        savePrecisionSelection();
      }
    });

    lblPrecisionOut = new Label(fieldTypeComposite, SWT.NONE);
    lblPrecisionOut.setText(LocalizedText.getLocalizedString("LBL_PRECISION_OUT"));

    // Output precision; on focus loss its text is written straight into the field.
    txtPrecisionOut = new Text(fieldTypeComposite, SWT.BORDER);
    txtPrecisionOut.setTextLimit(9);

    txtPrecisionOut.addKeyListener(new KeyAdapter()
    {
      public void keyPressed(KeyEvent evt)
      {
        Utils.checkInteger(evt);
      }
    });
    txtPrecisionOut.addFocusListener(new FocusAdapter()
    {
      public void focusLost(FocusEvent event)
      {
        field.setPrecisionOut(txtPrecisionOut.getText());
      }
    });

    lblOnError = new Label(fieldTypeComposite, SWT.NONE);
    lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));

    cmbOnError = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
    cmbOnError.setItems(new String[] { LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"),
        LocalizedText.getLocalizedString("LEAVE_BLANK") });
    cmbOnError.addListener(SWT.Selection, new Listener()
    {
      public void handleEvent(Event event)
      {
        saveOnErrorSelection();
      }
    });

    lblDefVal = new Label(fieldTypeComposite, SWT.NONE);
    lblDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE"));

    txtDefVal = new Text(fieldTypeComposite, SWT.BORDER);
    txtDefVal.addFocusListener(new FocusAdapter()
    {
      public void focusLost(FocusEvent e)
      {
        saveDefaultValueSelection();
      }
    });

    // data source selection
    DataSourceComposite compositeDataSource = createDataSourceComposite(fieldTypeComposite, lblDataSource);

    // the first component is bound to the top and side
    data = new FormData();
    data.top = new FormAttachment(0, 0);
    data.left = new FormAttachment(0, 10);
    lblDataSource.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(0, 7);
    data.left = new FormAttachment(-17, 145);
    data.right = new FormAttachment(100, -10);
    lblDataSourceSeparator.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(compositeDataSource, 4);
    data.left = new FormAttachment(0, 10);
    lblFormateOptions.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(compositeDataSource, 11);
    data.left = new FormAttachment(-10, 145);
    data.right = new FormAttachment(100, -8);
    lblFormatOptionsSeparator.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblFormateOptions, 6);
    data.left = new FormAttachment(0, 10);
    lblPattern.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblFormateOptions, 6);
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -40);
    txtPattern.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblFormateOptions, 6);
    data.left = new FormAttachment(txtPattern, 1);
    data.right = new FormAttachment(100, -10);
    data.height = 20;
    btnPattern.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblPattern, 8);
    data.left = new FormAttachment(0, 10);
    lblPadDir.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblPattern, 8);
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

    // The precision rows sit between length and on-error, so on this panel on-error and default
    // value hang from lblPrecisionOut.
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
    lblPrecisionOut.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblPrecision, 8);
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -10);
    txtPrecisionOut.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblPrecisionOut, 8);
    data.left = new FormAttachment(0, 10);
    lblOnError.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblPrecisionOut, 8);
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

    createCheckBoxesComposite(lblDefVal);

    loadPatternSelection();
    loadPadDirSelection();
    loadFillCharSelection();
    loadLengthSelection();
    // Both precision boxes are filled by concatenating the stored values with an empty string.
    txtPrecision.setText("" + field.getPrecision());
    txtPrecisionOut.setText("" + field.getPrecisionOut());
    // On-error is loaded before default value, as in the date panel.
    loadOnErrorSelection();
    loadDefaultValueSelection();

    fieldTypeViewForm.setContent(fieldTypeComposite);

    Utils.changeStyles(fieldTypeComposite);
  }

  // Float panel: the integer layout with a single precision row. It is the only panel on which the
  // rounding checkbox is enabled.
  private void createFieldTypeFloatComposite()
  {
    // dispose the previous field type composite
    Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
    if (oldComposite != null && !oldComposite.isDisposed())
      oldComposite.dispose();

    fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
    fieldTypeComposite.setLayout(new FormLayout());

    getType();

    FormData data;

    lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
    lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));

    lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);
    lblDataSourceSeparator.setImage(ImageManager.imgLine);

    lblFormateOptions = new Label(fieldTypeComposite, SWT.NONE);
    lblFormateOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));

    lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
    lblFormatOptionsSeparator.setImage(ImageManager.imgLine);

    lblPattern = new Label(fieldTypeComposite, SWT.NONE);
    lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));

    txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
    txtPattern.addFocusListener(new FocusAdapter()
    {
      public void focusLost(FocusEvent event)
      {
        savePatternSelection();
      }
    });

    btnPattern = new Button(fieldTypeComposite, SWT.PUSH);
    btnPattern.setText("...");
    // For FLOAT the number pattern builder receives the rounding checkbox, which is enabled on
    // this panel.
    btnPattern.addListener(SWT.Selection, new Listener()
    {
      public void handleEvent(Event event)
      {
        String fieldType = cmbFieldType.getText();
        fieldType = FieldType.getFieldTypeFromLocalizedType(fieldType);
        Control[] controls = new Control[] { txtPattern, txtPrecision, btnUseRoundingForFloats };
        if (fieldType.equals("DATE"))
          new DatePatternBuilderDialog(txtPattern, DatePatternBuilderDialog.OUTBOUND_FIELD, field);
        else if (fieldType.equals("INTEGER"))
          new NumberPatternBuilderDialog(controls, NumberPatternBuilderDialog.OUTBOUND_FIELD, field);
        else if (fieldType.equals("FLOAT"))
          new NumberPatternBuilderDialog(controls, NumberPatternBuilderDialog.OUTBOUND_FIELD, field);
      }
    });

    lblPadDir = new Label(fieldTypeComposite, SWT.NONE);
    lblPadDir.setText(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION"));

    cmbPadDir = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
    cmbPadDir.setItems(new String[] { LocalizedText.getLocalizedString("RIGHT"),
        LocalizedText.getLocalizedString("LEFT") });
    cmbPadDir.addListener(SWT.Selection, new Listener()
    {
      public void handleEvent(Event event)
      {
        savePadDirSelection();
      }
    });

    lblFillChar = new Label(fieldTypeComposite, SWT.NONE);
    lblFillChar.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR"));

    cmbFillChar = new Combo(fieldTypeComposite, SWT.BORDER);
    cmbFillChar.setItems(new String[] { LocalizedText.getLocalizedString("SPACE") });
    cmbFillChar.addListener(SWT.Selection, new Listener()
    {
      public void handleEvent(Event event)
      {
        saveFillCharSelection();
      }
    });
    cmbFillChar.addFocusListener(new FocusAdapter()
    {
      public void focusLost(FocusEvent event)
      {
        saveFillCharSelection();
      }
    });

    lblLength = new Label(fieldTypeComposite, SWT.NONE);
    lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));

    txtLength = new Text(fieldTypeComposite, SWT.BORDER);
    txtLength.setTextLimit(9);

    txtLength.addKeyListener(new KeyAdapter()
    {
      public void keyPressed(KeyEvent evt)
      {
        Utils.checkInteger(evt);
      }
    });
    txtLength.addFocusListener(new FocusAdapter()
    {
      public void focusLost(FocusEvent event)
      {
        saveLengthSelection();
      }
    });

    lblPrecision = new Label(fieldTypeComposite, SWT.NONE);
    lblPrecision.setText(LocalizedText.getLocalizedString("LBL_PRECISION_IN"));

    txtPrecision = new Text(fieldTypeComposite, SWT.BORDER);
    txtPrecision.setTextLimit(9);

    txtPrecision.addKeyListener(new KeyAdapter()
    {
      public void keyPressed(KeyEvent evt)
      {
        Utils.checkInteger(evt);
      }
    });
    txtPrecision.addFocusListener(new FocusAdapter()
    {
      public void focusLost(FocusEvent event)
      {
        savePrecisionSelection();
      }
    });

    lblOnError = new Label(fieldTypeComposite, SWT.NONE);
    lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));

    cmbOnError = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
    cmbOnError.setItems(new String[] { LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"),
        LocalizedText.getLocalizedString("LEAVE_BLANK") });
    cmbOnError.addListener(SWT.Selection, new Listener()
    {
      public void handleEvent(Event event)
      {
        saveOnErrorSelection();
      }
    });

    lblDefVal = new Label(fieldTypeComposite, SWT.NONE);
    lblDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE"));

    txtDefVal = new Text(fieldTypeComposite, SWT.BORDER);
    txtDefVal.addFocusListener(new FocusAdapter()
    {
      public void focusLost(FocusEvent e)
      {
        saveDefaultValueSelection();
      }
    });

    // data source selection
    DataSourceComposite compositeDataSource = createDataSourceComposite(fieldTypeComposite, lblDataSource);

    // the first component is bound to the top and side
    data = new FormData();
    data.top = new FormAttachment(0, 0);
    data.left = new FormAttachment(0, 10);
    lblDataSource.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(0, 7);
    data.left = new FormAttachment(-17, 145);
    data.right = new FormAttachment(100, -10);
    lblDataSourceSeparator.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(compositeDataSource, 4);
    data.left = new FormAttachment(0, 10);
    lblFormateOptions.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(compositeDataSource, 11);
    data.left = new FormAttachment(-10, 145);
    data.right = new FormAttachment(100, -8);
    lblFormatOptionsSeparator.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblFormateOptions, 6);
    data.left = new FormAttachment(0, 10);
    lblPattern.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblFormateOptions, 6);
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -40);
    txtPattern.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblFormateOptions, 6);
    data.left = new FormAttachment(txtPattern, 1);
    data.right = new FormAttachment(100, -10);
    data.height = 20;
    btnPattern.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblPattern, 8);
    data.left = new FormAttachment(0, 10);
    lblPadDir.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblPattern, 8);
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
    lblPrecision.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblLength, 8);
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -10);
    txtPrecision.setLayoutData(data);

    // On-error hangs from the single precision label.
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

    createCheckBoxesComposite(lblDefVal);

    loadPatternSelection();
    loadPadDirSelection();
    loadFillCharSelection();
    loadLengthSelection();
    // loadPrecisionSelection fills the one precision box.
    loadPrecisionSelection();
    loadOnErrorSelection();
    loadDefaultValueSelection();

    fieldTypeViewForm.setContent(fieldTypeComposite);

    Utils.changeStyles(fieldTypeComposite);
  }

  // Constant panel: a constant value, a repeat count and a disabled length that is computed as
  // value length times repeat. No data source composite is built, so the mapping and inbound
  // pattern code is not involved.
  private void createFieldTypeConstantComposite()
  {
    // dispose the previous field type composite
    Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
    if (oldComposite != null && !oldComposite.isDisposed())
      oldComposite.dispose();

    fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
    fieldTypeComposite.setLayout(new FormLayout());

    getType();

    FormData data;

    lblConstantValue = new Label(fieldTypeComposite, SWT.NONE);
    lblConstantValue.setText(LocalizedText.getLocalizedString("LBL_CONST_VAL"));

    // Editable combo over the localized constant types; saveConstantValueSelection converts its
    // text to the internal value.
    cmbConstantValue = new CustomCombo1(fieldTypeComposite, SWT.BORDER);
    cmbConstantValue.setItems(Constant.getLocalizedConstantTypes());

    btnConstantValue = new Button(fieldTypeComposite, SWT.PUSH);
    btnConstantValue.setText("abc");
    btnConstantValue.addListener(SWT.Selection, new Listener()
    {
      public void handleEvent(Event event)
      {
        // The dialog also receives the repeat and length boxes, so it can update all three
        // controls.
        new ConstantValueDialog(selectedTreeItem, field, cmbConstantValue, txtConstantRepeat, txtLength, ConstantValueDialog.FIELD);
      }
    });
    // Saved on selection and on focus loss, since typing a custom value raises no selection event.
    cmbConstantValue.addListener(SWT.Selection, new Listener()
    {
      public void handleEvent(Event event)
      {
        saveConstantValueSelection();
      }
    });
    cmbConstantValue.addFocusListener(new FocusAdapter()
    {
      public void focusLost(FocusEvent event)
      {
        saveConstantValueSelection();
      }
    });

    lblConstantRepeat = new Label(fieldTypeComposite, SWT.NONE);
    lblConstantRepeat.setText(LocalizedText.getLocalizedString("LBL_REPEAT_#_TIMES"));

    // Limited to 9 characters. saveConstantRepeatSelection parses it, and restores the stored
    // repeat with an error box when the parse fails.
    txtConstantRepeat = new Text(fieldTypeComposite, SWT.BORDER);
    txtConstantRepeat.setTextLimit(9);

    txtConstantRepeat.addKeyListener(new KeyAdapter()
    {
      public void keyPressed(KeyEvent evt)
      {
        Utils.checkInteger(evt);
      }
    });
    txtConstantRepeat.addFocusListener(new FocusAdapter()
    {
      public void focusLost(FocusEvent event)
      {
        saveConstantRepeatSelection();
      }
    });

    lblLength = new Label(fieldTypeComposite, SWT.NONE);
    lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));

    txtLength = new Text(fieldTypeComposite, SWT.BORDER);
    // Disabled because the length here is derived from the value and the repeat count.
    txtLength.setEnabled(false);

    // first row
    data = new FormData();
    data.top = new FormAttachment(0, 0);
    data.left = new FormAttachment(0, 10);
    lblConstantValue.setLayoutData(data);

    // The combo leaves 40 pixels on the right for the 29-pixel-wide button placed next to it.
    data = new FormData();
    data.top = new FormAttachment(0, 0);
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -40);
    cmbConstantValue.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(0, 0);
    data.left = new FormAttachment(cmbConstantValue, 1);
    data.right = new FormAttachment(100, -10);
    data.height = 20;
    btnConstantValue.setLayoutData(data);

    // second row
    data = new FormData();
    data.top = new FormAttachment(lblConstantValue, 8);
    data.left = new FormAttachment(0, 10);
    lblConstantRepeat.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblConstantValue, 8);
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -10);
    txtConstantRepeat.setLayoutData(data);

    // third row
    Label nextTop = lblConstantRepeat;
    // nextTop names the row above, so another row can be inserted by changing only this
    // assignment.
    data = new FormData();
    data.top = new FormAttachment(nextTop, 8);
    data.left = new FormAttachment(0, 10);
    lblLength.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(nextTop, 8);
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -10);
    txtLength.setLayoutData(data);

    // In this block the trim data box comes out disabled, because createCheckBoxesComposite checks
    // for CONSTANT.
    createCheckBoxesComposite(lblLength);

    // load actual current values
    loadConstantValueSelection();
    // loadConstantValueSelection, just above, computes the length with field.getRepeat(). This
    // call then raises a zero repeat to 1 and shows it.
    loadConstantRepeatSelection();

    fieldTypeViewForm.setContent(fieldTypeComposite);
  }

  // Bit flag panel: the data source, then only length, on-error and default value before the
  // shared checkboxes.
  private void createFieldTypeBitFlagComposite()
  {
    // dispose the previous field type composite
    Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
    if (oldComposite != null && !oldComposite.isDisposed())
      oldComposite.dispose();

    fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
    fieldTypeComposite.setLayout(new FormLayout());

    getType();

    FormData data;

    lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
    lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));

    lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);
    lblDataSourceSeparator.setImage(ImageManager.imgLine);

    lblFormateOptions = new Label(fieldTypeComposite, SWT.NONE);
    lblFormateOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));

    lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
    lblFormatOptionsSeparator.setImage(ImageManager.imgLine);

    lblLength = new Label(fieldTypeComposite, SWT.NONE);
    lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));

    txtLength = new Text(fieldTypeComposite, SWT.BORDER);
    txtLength.setTextLimit(9);

    txtLength.addKeyListener(new KeyAdapter()
    {
      public void keyPressed(KeyEvent evt)
      {
        Utils.checkInteger(evt);
      }
    });
    txtLength.addFocusListener(new FocusAdapter()
    {
      public void focusLost(FocusEvent event)
      {
        saveLengthSelection();
      }
    });

    lblOnError = new Label(fieldTypeComposite, SWT.NONE);
    lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));

    cmbOnError = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
    cmbOnError.setItems(new String[] { LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"),
        LocalizedText.getLocalizedString("LEAVE_BLANK") });
    cmbOnError.addListener(SWT.Selection, new Listener()
    {
      public void handleEvent(Event event)
      {
        saveOnErrorSelection();
      }
    });

    lblDefVal = new Label(fieldTypeComposite, SWT.NONE);
    lblDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE"));

    txtDefVal = new Text(fieldTypeComposite, SWT.BORDER);
    txtDefVal.addFocusListener(new FocusAdapter()
    {
      public void focusLost(FocusEvent e)
      {
        saveDefaultValueSelection();
      }
    });

    // data source selection
    DataSourceComposite compositeDataSource = createDataSourceComposite(fieldTypeComposite, lblDataSource);

    // the first component is bound to the top and side
    data = new FormData();
    data.top = new FormAttachment(0, 0);
    data.left = new FormAttachment(0, 10);
    lblDataSource.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(0, 7);
    data.left = new FormAttachment(-17, 145);
    data.right = new FormAttachment(100, -10);
    lblDataSourceSeparator.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(compositeDataSource, 4);
    data.left = new FormAttachment(0, 10);
    lblFormateOptions.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(compositeDataSource, 11);
    data.left = new FormAttachment(-10, 145);
    data.right = new FormAttachment(100, -8);
    lblFormatOptionsSeparator.setLayoutData(data);

    // On this panel length is the first row under the format options heading.
    data = new FormData();
    data.top = new FormAttachment(lblFormateOptions, 6);
    data.left = new FormAttachment(0, 10);
    lblLength.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblFormateOptions, 6);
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

    createCheckBoxesComposite(lblDefVal);

    // On-error is loaded before default value, because the default value loader reads the combo.
    loadLengthSelection();
    loadOnErrorSelection();
    loadDefaultValueSelection();

    fieldTypeViewForm.setContent(fieldTypeComposite);

    Utils.changeStyles(fieldTypeComposite);
  }

  // Maps the stored case key to its localized label. A null or empty key shows DO_NOT_CONVERT and
  // is normalized to null in the model.
  private void loadConvertCaseSelection()
  {
    String casing = field.getConvertCase() != null ? field.getConvertCase() : "";
    if (casing.equals(""))
    {
      casing = "DO_NOT_CONVERT";
      field.setConvertCase(null);
    }
    cmbConvertCase.setText(LocalizedText.getLocalizedString(casing));
  }

  private void saveConvertCaseSelection()
  {
    try
    {
      // getGUIKey turns the localized label back into its key. DO_NOT_CONVERT is stored as null,
      // matching what the loader writes, so no conversion has a single stored form.
      String convertCase = LocalizedText.getGUIKey(cmbConvertCase.getText());
      if (convertCase.equals("DO_NOT_CONVERT"))
      {
        field.setConvertCase(null);
      }
      else
      {
        field.setConvertCase(convertCase);
      }
    }
    catch (Throwable t)
    {
      new ExceptionScreen(t);
    }
  }

  // A field without a padding direction gets RIGHT written into the model, not only shown.
  private void loadPadDirSelection()
  {
    if (field.getPaddir() == null)
    {
      field.setPaddir("RIGHT");
    }
    cmbPadDir.setText(LocalizedText.getLocalizedString(field.getPaddir()));
  }

  private void savePadDirSelection()
  {
    try
    {
      // Anything other than the localized LEFT label is stored as RIGHT.
      String dir = cmbPadDir.getText();
      if (dir.equals(LocalizedText.getLocalizedString("LEFT")))
      {
        field.setPaddir("LEFT");
      }
      else
      {
        field.setPaddir("RIGHT");
      }
    }
    catch (Throwable t)
    {
      new ExceptionScreen(t);
    }
  }

  // A null fill character is shown as SPACE and stored as a single space. A stored space shows the
  // SPACE label, and any other value is shown as it is.
  private void loadFillCharSelection()
  {
    String fillChar = field.getFillChar();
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
  }

  private void saveFillCharSelection()
  {
    try
    {
      // Reverse of the loader: the SPACE label becomes " ", empty text becomes null, and anything
      // else is stored exactly as typed.
      String fillChar = cmbFillChar.getText();
      if (fillChar.equals(LocalizedText.getLocalizedString("SPACE")))
      {
        field.setFillChar(" ");
      }
      else if (fillChar.length() == 0)
      {
        field.setFillChar(null);
      }
      else
        field.setFillChar(fillChar);

    }
    catch (Throwable t)
    {
      new ExceptionScreen(t);
    }
  }

  // A null length shows an empty box.
  private void loadLengthSelection()
  {
    txtLength.setText((field.getLength() != null) ? field.getLength() : "");
  }

  // Trims and parses the length, enforces type-specific limits with an error box, and stores the
  // box text in the model.
  private void saveLengthSelection()
  {
    try
    {
      // The trimmed text is written back so that what is stored matches what is shown; "  12 "
      // becomes "12".
      txtLength.setText(txtLength.getText().trim());
      int intLength = Integer.parseInt(txtLength.getText());

      // constrain packed int length at 7
      String fieldType = cmbFieldType.getText();
      // Compares against the combo's localized label. For PACKED_INT, a length below 0 or above 7
      // is replaced by 7 after an error box, so 9 becomes "7".
      if (LocalizedText.getLocalizedString("PACKED_INT").equals(fieldType) && (intLength < 0 || intLength > 7))
      {
        MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
        box.setMessage(LocalizedText.getLocalizedString("BOX_PACKED_INT_MAX_LENGTH_IS_SEVEN"));
        box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
        box.open();
        txtLength.setText("7");
      }

      // constrain zoned int length at 19
      if (LocalizedText.getLocalizedString("ZONED_INT").equals(fieldType) && (intLength < 0 || intLength > 19))
      {
        // The same rule applies to ZONED_INT with an upper bound of 19, so 25 becomes "19".
        MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
        box.setMessage(LocalizedText.getLocalizedString("BOX_ZONED_INT_MAX_LENGTH_IS_19"));
        box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
        box.open();
        txtLength.setText("19");
      }
    }
    catch (Exception e)
    {
      // fixed-length outbound templates need a numeric length, so tell the user
      if (OutboundController.isFixedLengthLike())
      {
        // Only text that fails to parse reaches this point. On fixed-length-like templates the box
        // is reset to "0" with an error, and the method returns before setLength, so the model
        // keeps its previous length. Otherwise the box becomes "0" and "0" is stored.
        MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
        box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_NUM_FOR_LENGTH"));
        box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
        box.open();
        txtLength.setText("0");
        return;
      }

      // otherwise set the length to 0 if the user enters a value that cannot be parsed into an integer
      else txtLength.setText("0");

    }
    // Stores the box text, including any correction made above.
    field.setLength(txtLength.getText());
  }

  private void loadInboundDatePatternSelection()
  {
    // A null stored pattern shows an empty box.
    txtInboundDatePattern.setText(field.getInboundPattern() != null ? field.getInboundPattern() : "");
  }

  private void saveInboundDatePatternSelection()
  {
    // Stored as typed, including an empty string.
    field.setInboundPattern(txtInboundDatePattern.getText());
  }

  private void loadPatternSelection()
  {
    txtPattern.setText(field.getPattern() != null ? field.getPattern() : "");
  }

  private void savePatternSelection()
  {
    // Saving the pattern also fills an empty, enabled length box with the pattern's character
    // count, so a 10-character pattern gives "10". That only changes the box; the field's length
    // is updated when the length box next loses focus.
    field.setPattern(txtPattern.getText());

    // only fill the length if the length is editable and still empty
    if (txtLength.isEnabled() && txtLength.getText().length() == 0)
    {
      txtLength.setText("" + txtPattern.getText().length());
    }
  }

  private void loadPrecisionSelection()
  {
    txtPrecision.setText("" + field.getPrecision());
  }

  private void savePrecisionSelection()
  {
    // Stored as text without parsing; the key listener on the box is the only input filter.
    field.setPrecision(txtPrecision.getText());
  }

  private void loadAttributeNameSelection()
  {
    // A missing name shows the localized UNNAMED label. It is stored only when
    // saveAttributeNameSelection runs on focus loss.
    String name = field.getAttribName() != null ? field.getAttribName() : LocalizedText.getLocalizedString("UNNAMED");
    txtName.setText(name);
  }

  // Validates the typed name in stages, each working on the result of the one before: empty,
  // leading non-letter, spaces, XML name characters, then uniqueness among siblings. It then
  // stores the name and refreshes the tree label.
  private void saveAttributeNameSelection()
  {
    try
    {
      // Leading and trailing spaces are removed before any check, so " id " is treated as "id".
      txtName.setText(txtName.getText().trim());

      String attributeName = txtName.getText();

      // if the attribute name has been cleared, set it to the tree item text so it is not cleared
      if (attributeName == null || attributeName.length() == 0)
      {
        // An emptied box is restored from the tree label minus its "Attribute:" prefix. The method
        // then returns without storing, which leaves the model name unchanged.
        attributeName = selectedTreeItem.getText();
        attributeName = attributeName.replace("Attribute:", "");
        txtName.setText(attributeName.trim());
        return;
      }

      // Only the first character is tested here; later characters are covered by the XML name
      // check below.
      char c = attributeName.charAt(0);
      // cannot begin with anything other than a letter
      if (!Character.isLetter(c))
      {
        MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
        box.setMessage(LocalizedText
            .getLocalizedString("BOX_ATTR_NAMES_MUST_START_WITH_LETTER__MODIFY_ATTR_NM"));
        box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
        box.open();
        // try to fix the problem by stripping the leading non-letters
        attributeName = Utils.removeLeadingNonLetters(attributeName);
        // If removing leading non-letters leaves nothing, the previous name taken from the tree
        // label is used instead.
        if (attributeName.length() == 0)
        {
          String name = selectedTreeItem.getText();
          name = name.replace("Attribute:", "");
          attributeName = name.trim();
        }
        txtName.setText(attributeName);
      }
      // cannot contain spaces
      if (attributeName.indexOf(" ") != -1)
      {
        MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
        box.setMessage(LocalizedText
            .getLocalizedString("BOX_ATTR_NAMES_CANNOT_HAVE_SPACE__CONSIDER_USING_UNDERSCORE"));
        box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
        box.open();
        // try to fix the problem by replacing all spaces with underscores
        attributeName = attributeName.replace(' ', '_');
        // Every space is replaced, so "order id" becomes "order_id".
        txtName.setText(attributeName);
      }
      // cannot contain special characters
      if (!Utils.validateXMLElementName(attributeName))
      {
        MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
        box.setMessage(LocalizedText.getLocalizedString("BOX_ATTR_NAMES_CANNOT_HAVE_SPECIAL_CHARS"));
        box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
        box.open();
        // try to fix the problem by removing all troublesome characters
        attributeName = Utils.fixXMLElementName(attributeName);
        // As above, an empty result falls back to the name shown in the tree.
        if (attributeName.length() == 0)
        {
          String name = selectedTreeItem.getText();
          name = name.replace("Attribute:", "");
          attributeName = name.trim();
        }
        txtName.setText(attributeName);
      }

      // Top-level items have no parent item, so the uniqueness check is skipped for them.
      TreeItem parentItem = selectedTreeItem.getParentItem();

      if (parentItem != null)
      {
        TreeItem[] siblings = parentItem.getItems();
        boolean found = false;

        // The loop stops at the first clash. Siblings are compared case-insensitively with
        // "Attribute: " plus the candidate name, so "Code" clashes with a sibling labelled
        // "attribute: code". A clash restores the name from the tree label.
        for (int i = 0; !found && i < siblings.length; i++)
        {
          TreeItem thisItem = siblings[i];
          if (thisItem != selectedTreeItem
              && ("Attribute: " + txtName.getText()).toLowerCase().equals(thisItem.getText().toLowerCase()))
          {
            MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
            box.setMessage(LocalizedText.getLocalizedString("BOX_ATTRIBUTE_NAMES_MUST_BE_UNIQUE"));
            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            box.open();
            found = true;

            String name = selectedTreeItem.getText();
            name = name.replace("Attribute:", "");
            attributeName = name.trim();
            txtName.setText(attributeName);
          }
        }
      }

      // The stored name is whatever the box holds after all corrections, and the tree label is
      // then rebuilt from the field.
      field.setAttribName(txtName.getText());
      selectedTreeItem.setText(field.toString());
    }
    catch (Throwable t)
    {
      new ExceptionScreen(t);
    }
  }

  // Shows KEEP_ORIGINAL_DATA when the flag is set and LEAVE_BLANK otherwise.
  private void loadOnErrorSelection()
  {
    cmbOnError.setText(field.isKeepOrigDataOnError() ? LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA") : LocalizedText
        .getLocalizedString("LEAVE_BLANK"));
  }

  private void saveOnErrorSelection()
  {
    String onError = cmbOnError.getText();
    // Keeping the original data makes a default value meaningless, so the default is cleared in
    // both model and box and the row is disabled. Choosing LEAVE_BLANK re-enables the row but
    // leaves the box empty until the user types.
    if (onError.equals(LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA")))
    {
      field.setKeepOrigDataOnError(true);
      field.setDefaultValue(null);
      lblDefVal.setEnabled(false);
      txtDefVal.setEnabled(false);
      txtDefVal.setText("");
    }
    else
    {
      lblDefVal.setEnabled(true);
      txtDefVal.setEnabled(true);
      field.setKeepOrigDataOnError(false);
    }
  }

  private void loadDefaultValueSelection()
  {
    // Depends on cmbOnError already holding the loaded choice; the box is filled only when the row
    // is enabled.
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
      txtDefVal.setText((field.getDefaultValue() != null) ? field.getDefaultValue() : "");
    }
  }

  private void saveDefaultValueSelection()
  {
    try
    {
      String val = txtDefVal.getText();
      // An empty box is stored as null, so no default value has a single stored form.
      if (val.equals(""))
      {
        val = null;
      }
      field.setDefaultValue(val);
    }
    catch (Throwable t)
    {
      new ExceptionScreen(t);
    }
  }

  // Prepares the constant panel: it sets the tree icon, detaches the field from any record type or
  // map, fills the combo and recomputes the length.
  private void loadConstantValueSelection()
  {
    selectedTreeItem.setImage(ImageManager.imgAttribute24x16);

    // constants are not tied to a record type or map
    field.setRecordType(null);
    // Together with the record type cleared just above, this detaches the constant from any record
    // or map, since a constant takes no data from a source.
    field.setMapName(null);

    String value = field.getValue() != null ? field.getValue() : "";
    // The combo shows the localized label, and the length below is measured on that label text.
    value = Constant.getLocalizedTypeFromConstantType(value);
    DataProvider.loadConstantValueSelection(cmbConstantValue, value);

    // also make sure the length matches the constant value
    try
    {
      // For a shown value of 3 characters and repeat 2, the length becomes "6". A failure here is
      // only printed.
      txtLength.setText("" + value.length() * field.getRepeat());
      field.setLength(txtLength.getText());
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }

  }

  private void saveConstantValueSelection()
  {
    try
    {
      // The NONE label becomes an empty value with length 0; other labels are converted to the
      // internal constant before storing.
      String value = cmbConstantValue.getText();
      if (value.equals(LocalizedText.getLocalizedString("NONE")))
      {
        value = "";
      }
      else
      {
        value = Constant.getConstantTypeFromLocalizedType(value);
      }
      field.setValue(value);

      // constants are not tied to a record type or map
      field.setRecordType(null);
      field.setMapName(null);

      // The length is the stored value's length times the repeat box. A two-character value with
      // repeat 3 gives "6". If the repeat box does not parse, the ExceptionScreen is raised after
      // the value has already been stored.
      int length = value.length();
      int repeats = Integer.parseInt(txtConstantRepeat.getText());
      txtLength.setText("" + (length * repeats));
      field.setLength(txtLength.getText());
    }
    catch (Throwable t)
    {
      new ExceptionScreen(t);
    }
  }

  // Recomputes the length for a new repeat count and stores both.
  private void saveConstantRepeatSelection()
  {
    try
    {
      // Only the NONE, CRLF and %RECORD_DELIMITER% labels are mapped back to keys here; any other
      // text is measured as shown. NONE counts as length 0 and "CRLF" as 4 characters, so repeat 2
      // gives length "8".
      String value = cmbConstantValue.getText();
      if (value.equals(LocalizedText.getLocalizedString("NONE")))
      {
        value = null;
      }
      else if (value.equals(LocalizedText.getLocalizedString("CRLF")))
      {
        value = "CRLF";
      }
      else if (value.equals(LocalizedText.getLocalizedString("%RECORD_DELIMITER%")))
      {
        value = "%RECORD_DELIMITER%";
      }

      if (value == null) value = "";
      int length = value.length();
      // The parse happens before anything is written, so a bad repeat leaves the model untouched.
      int repeats = Integer.parseInt(txtConstantRepeat.getText());
      txtLength.setText("" + (length * repeats));
      field.setLength(txtLength.getText());
      field.setRepeat(txtConstantRepeat.getText());
    }
    catch (Throwable t)
    {
      // On a bad repeat, such as an empty box, the previous repeat is put back and an error box
      // explains the format.
      txtConstantRepeat.setText("" + field.getRepeat());
      MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
      box.setMessage(LocalizedText.getLocalizedString("BOX_FORMAT_ENTERED_ISNT_VALID_FORMAT__CORRECT_IT"));
      box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
      box.open();
    }
  }

  private void loadConstantRepeatSelection()
  {
    // make sure we have repeat of at least one
    int repeat = field.getRepeat();
    // A repeat of 0 is raised to 1 in the model, so constant length calculations do not multiply
    // by 0.
    if (repeat == 0)
    {
      repeat = 1;
      field.setRepeat(1);
    }
    txtConstantRepeat.setText("" + field.getRepeat());
  }

  // Appends the options shared by every panel below nextTop. These are two columns of checkboxes
  // (the left at 10 pixels, the right at 300), the workflow session row, the data depot screen and
  // the advanced properties button. Each checkbox starts from the model and writes its state back
  // on every click.
  private void createCheckBoxesComposite(Label nextTop)
  {
    FormData data;

    btnTrimData = new Button(fieldTypeComposite, SWT.CHECK | SWT.CENTER);
    btnTrimData.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA"));
    // Constants cannot be trimmed: for them the box is unchecked and disabled, though the model's
    // trim flag itself is left unchanged.
    btnTrimData.setSelection(field.isTrimData() && !"CONSTANT".equals(field.getFieldType()));
    btnTrimData.setEnabled(!"CONSTANT".equals(field.getFieldType()));
    btnTrimData.addListener(SWT.Selection, new Listener()
    {
      public void handleEvent(Event event)
      {
        field.setTrimData(btnTrimData.getSelection());
      }
    });

    btnQuoteData = new Button(fieldTypeComposite, SWT.CHECK);
    btnQuoteData.setText(LocalizedText.getLocalizedString("BTN_QUOTE_DATA"));
    btnQuoteData.setSelection(field.isQuoteData());
    btnQuoteData.addListener(SWT.Selection, new Listener()
    {
      public void handleEvent(Event event)
      {
        field.setQuoteData(btnQuoteData.getSelection());
      }
    });

    // XML attributes are never quoted
    if (field.isXML && field.isAttribute())
    {
      // Runs on every panel build, so an XML attribute field has quoting switched off in the
      // model, not only in the UI.
      field.setQuoteData(false);
      btnQuoteData.setEnabled(false);
    }

    btnURLEncodeData = new Button(fieldTypeComposite, SWT.CHECK);
    btnURLEncodeData.setText(LocalizedText.getLocalizedString("BTN_URLENCODE_DATA"));
    btnURLEncodeData.setSelection(field.isURLEncodeData());
    btnURLEncodeData.addListener(SWT.Selection, new Listener()
    {
      public void handleEvent(Event event)
      {
        field.setURLEncodeData(btnURLEncodeData.getSelection());
      }
    });

    btnSuppress = new Button(fieldTypeComposite, SWT.CHECK);
    btnSuppress.setText(LocalizedText.getLocalizedString("BTN_SUPPRESS_TRAILING_FLD_DELIM"));
    // Shows the stored setting, but the box is disabled below, so the user cannot change it here.
    btnSuppress.setSelection(field.getSuppressDelimiter());
    btnSuppress.addListener(SWT.Selection, new Listener()
    {
      public void handleEvent(Event event)
      {
        field.setSuppressDelimiter(btnSuppress.getSelection());
      }
    });
    btnSuppress.setEnabled(false);

    btnIgnoreGlobalSub = new Button(fieldTypeComposite, SWT.CHECK);
    btnIgnoreGlobalSub.setText(LocalizedText.getLocalizedString("IGNORE_GLOBAL_SUB"));
    btnIgnoreGlobalSub.addListener(SWT.Selection, new Listener()
    {
      public void handleEvent(Event event)
      {
        field.setIgnoreGlobalSub(btnIgnoreGlobalSub.getSelection());
      }
    });
    // The selection is set after the listener is added. SWT raises no Selection event for
    // setSelection calls, so this does not write back to the model.
    btnIgnoreGlobalSub.setSelection(field.ignoreGlobalSub());

    btnReportTruncation = new Button(fieldTypeComposite, SWT.CHECK);
    btnReportTruncation.setText(LocalizedText.getLocalizedString("BTN_REPORT_TRUNCATION_ERRORS"));
    btnReportTruncation.setSelection(field.reportTruncationError());
    btnReportTruncation.addListener(SWT.Selection, new Listener()
    {
      public void handleEvent(Event event)
      {
        field.setReportTruncationError(btnReportTruncation.getSelection());
      }
    });

    btnSuppressAttributeMissingFieldIdentifiers = new Button(fieldTypeComposite, SWT.CHECK);
    btnSuppressAttributeMissingFieldIdentifiers
        .setText(LocalizedText.getLocalizedString("BTN_SUPP_ATTRIB_MSSNG_FLD_IDENT"));
    btnSuppressAttributeMissingFieldIdentifiers.setSelection(field.suppAttribForMissngFldIdent());
    btnSuppressAttributeMissingFieldIdentifiers.addListener(SWT.Selection, new Listener()
    {
      public void handleEvent(Event event)
      {
        field.setSuppAttribForMissngFldIdent(btnSuppressAttributeMissingFieldIdentifiers.getSelection());
      }
    });

    btnEscapeXML = new Button(fieldTypeComposite, SWT.CHECK);
    btnEscapeXML.setText(LocalizedText.getLocalizedString("BTN_ESCAPE_XML"));
    btnEscapeXML.setSelection(field.isEscapeXmlData());
    btnEscapeXML.addListener(SWT.Selection, new Listener()
    {
      public void handleEvent(Event event)
      {
        field.setEscapeXmlData(btnEscapeXML.getSelection());
      }
    });

    // rounding only applies to floating point fields
    btnUseRoundingForFloats = new Button(fieldTypeComposite, SWT.CHECK);
    btnUseRoundingForFloats.setText(LocalizedText.getLocalizedString("BTN_ALLOW_ROUNDING_FOR_FLOAT"));
    btnUseRoundingForFloats.setSelection(field.getRound());
    // Uses the type already stored by saveFieldTypeSelection, so only the float panel gets an
    // enabled rounding box.
    btnUseRoundingForFloats.setEnabled("FLOAT".equals(field.getFieldType()));
    btnUseRoundingForFloats.addListener(SWT.Selection, new Listener()
    {
      public void handleEvent(Event event)
      {
        field.setRound(btnUseRoundingForFloats.getSelection());
      }
    });

    btnRequired = new Button(fieldTypeComposite, SWT.CHECK);
    btnRequired.setText(LocalizedText.getLocalizedString("BTN_FLD_REQ"));
    btnRequired.setSelection(field.isRequired());
    btnRequired.addListener(SWT.Selection, new Listener()
    {
      public void handleEvent(Event event)
      {
        field.setRequired(btnRequired.getSelection());
      }
    });

    // A new data depot screen is created for each panel with this field; saveFieldTypeSelection
    // repopulates it on the next type change.
    dds = DataDepotScreen.getInstance(fieldTypeComposite, 0, field);

    btnAddToWorkflow = new Button(fieldTypeComposite, SWT.CHECK);
    btnAddToWorkflow.setText(LocalizedText.getLocalizedString("BTN_ADD_TO_WF_SESSION"));
    // Checked exactly when a workflow session data name is stored.
    btnAddToWorkflow.setSelection(field.getWfSessionDataName() != null);
    btnAddToWorkflow.addListener(SWT.Selection, new Listener()
    {
      public void handleEvent(Event event)
      {
        // Checking resets the apply-properties flag, enables the dependent controls and suggests a
        // name. Unchecking disables them and stores a null name, but leaves the text in the box.
        if (btnAddToWorkflow.getSelection())
        {
          btnAddToWorkflowApplyPropsFirst.setEnabled(true);
          btnAddToWorkflowApplyPropsFirst.setSelection(false);
          field.setFormatWFSessionData(false);
          txtAddToWorkflow.setEnabled(true);
          // The + binds tighter than ?:, so the suggestion is the map name when there is one, and
          // otherwise the UNNAMED label followed by the current millisecond clock value.
          txtAddToWorkflow.setText(field.getMapName() != null ? field.getMapName() : LocalizedText
              .getLocalizedString("UNNAMED")
              + System.currentTimeMillis());
          // The suggested name is stored at once, before any focus loss.
          field.setWfSessionDataName(txtAddToWorkflow.getText());
        }
        else
        {
          btnAddToWorkflowApplyPropsFirst.setEnabled(false);
          txtAddToWorkflow.setEnabled(false);
          field.setWfSessionDataName(null);
        }
      }
    });

    txtAddToWorkflow = new Text(fieldTypeComposite, SWT.BORDER);
    // Initial enablement follows the checkbox, which reflects whether a name is stored.
    txtAddToWorkflow.setEnabled(btnAddToWorkflow.getSelection());
    txtAddToWorkflow.setText(field.getWfSessionDataName() != null ? field.getWfSessionDataName() : "");
    txtAddToWorkflow.addFocusListener(new FocusAdapter()
    {
      public void focusLost(FocusEvent event)
      {
        // Stores whatever is typed, including an empty string.
        field.setWfSessionDataName(txtAddToWorkflow.getText());
      }
    });

    btnAddToWorkflowApplyPropsFirst = new Button(fieldTypeComposite, SWT.CHECK);
    btnAddToWorkflowApplyPropsFirst.setText(LocalizedText.getLocalizedString("BTN_APPLY_FIELD_PROPERTIES"));
    btnAddToWorkflowApplyPropsFirst.setEnabled(btnAddToWorkflow.getSelection());
    btnAddToWorkflowApplyPropsFirst.setSelection(field.isFormatWFSessionData());
    btnAddToWorkflowApplyPropsFirst.addListener(SWT.Selection, new Listener()
    {
      public void handleEvent(Event event)
      {
        field.setFormatWFSessionData(btnAddToWorkflowApplyPropsFirst.getSelection());
      }
    });

    btnAdvancedProperties = new Button(fieldTypeComposite, SWT.PUSH);
    // The button text is derived from the field's template attributes.
    btnAdvancedProperties.setText(Utils.setAdvancedPropertiesButtonText(field.getTemplateAttribs()));
    btnAdvancedProperties.addListener(SWT.Selection, new Listener()
    {
      public void handleEvent(Event event)
      {
        // The inbound type is attached to the button as data under "INBOUND_TYPE" before the
        // dialog opens.
        btnAdvancedProperties.setData("INBOUND_TYPE", getInboundType(field));
        new AdvancedPropertiesDialog(AdvancedPropertiesDialog.OUTBOUND_FIELD, field, btnAdvancedProperties);
      }
    });

    // the alignment is keyed off the previous component's "top", so if a component is inserted up the stream
    // then the alignment tops will have to be re-aligned to work in sequence.

    data = new FormData();
    // The left column runs trim, URL encode, report truncation, rounding, missing field
    // identifiers and add to workflow. The right column runs escape XML, quote, suppress, ignore
    // global substitution and required. Each box sits 2 pixels below the one before it.
    data.top = new FormAttachment(nextTop, 14);
    data.left = new FormAttachment(0, 10);
    btnTrimData.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(nextTop, 14);
    data.left = new FormAttachment(0, 300);
    btnEscapeXML.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(btnTrimData, 2);
    data.left = new FormAttachment(0, 10);
    btnURLEncodeData.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(btnEscapeXML, 2);
    data.left = new FormAttachment(0, 300);
    btnQuoteData.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(btnQuoteData, 2);
    data.left = new FormAttachment(0, 300);
    btnSuppress.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(btnURLEncodeData, 2);
    data.left = new FormAttachment(0, 10);
    btnReportTruncation.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(btnSuppress, 2);
    data.left = new FormAttachment(0, 300);
    btnIgnoreGlobalSub.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(btnReportTruncation, 2);
    data.left = new FormAttachment(0, 10);
    btnUseRoundingForFloats.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(btnIgnoreGlobalSub, 2);
    data.left = new FormAttachment(0, 300);
    btnRequired.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(btnUseRoundingForFloats, 2);
    data.left = new FormAttachment(0, 10);
    btnSuppressAttributeMissingFieldIdentifiers.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(btnSuppressAttributeMissingFieldIdentifiers, 2);
    data.left = new FormAttachment(0, 10);
    btnAddToWorkflow.setLayoutData(data);

    // The session name box is indented 35 pixels under its checkbox and fixed at 300 pixels wide,
    // with the apply-properties box to its right.
    data = new FormData();
    data.top = new FormAttachment(btnAddToWorkflow, 2);
    data.left = new FormAttachment(0, 35);
    data.width = 300;
    txtAddToWorkflow.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(btnAddToWorkflow, 4);
    data.left = new FormAttachment(txtAddToWorkflow, 10);
    btnAddToWorkflowApplyPropsFirst.setLayoutData(data);

    // The data depot screen spans the full width below the session row. The advanced properties
    // button hangs 12 pixels below it, inset 30 pixels on each side.
    data = new FormData();
    data.top = new FormAttachment(txtAddToWorkflow, 4);
    data.left = new FormAttachment(0, 10);
    data.right = new FormAttachment(100, -10);
    dds.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(dds, 12);
    data.left = new FormAttachment(0, 30);
    data.right = new FormAttachment(100, -30);
    btnAdvancedProperties.setLayoutData(data);
  }

  // Creates the action row once; later calls do nothing while lblVariableCollectionActions is
  // non-null.
  private void showVarCollectionActionWidgets()
  {
    if (lblVariableCollectionActions == null)
    {
      lblVariableCollectionActions = new Label(variableCollectionComposite, SWT.NONE);
      lblVariableCollectionActions.setText(LocalizedText.getLocalizedString("LBL_ACTIONS"));

      cmbVariableCollectionAction = new Combo(variableCollectionComposite, SWT.BORDER | SWT.READ_ONLY);
      cmbVariableCollectionAction.setItems(VariableCollection.getLocalizedVariableCollectionActions());
      cmbVariableCollectionAction.select(0);
      cmbVariableCollectionAction.addListener(SWT.Selection, new Listener()
      {
        public void handleEvent(Event event)
        {
          // Choosing INDEX clears the stored index and shows the index row. Any other action is
          // also stored as the index, and the index row is removed.
          String action = cmbVariableCollectionAction.getText();
          action = VariableCollection.getVariableCollectionActionFromLocalizedType(action);
          field.setVariableCollectionAction(action);
          if ("INDEX".equals(action))
          {
            field.setVariableCollectionIndex(null); // clear the index
          }
          else
          {
            field.setVariableCollectionIndex(action); // other actions use the action name as the index
          }

          if ("INDEX".equals(action))
          {
            showVarCollectionIndexWidgets();
          }
          else
          {
            removeVarCollectionIndexWidgets();
          }
        }
      });

      FormData data;

      data = new FormData();
      data.top = new FormAttachment(0, 2);
      data.left = new FormAttachment(0, 0);
      lblVariableCollectionActions.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(0, 2);
      data.left = new FormAttachment(0, 135);
      data.right = new FormAttachment(100, 0);
      cmbVariableCollectionAction.setLayoutData(data);

      // variableCollectionComposite must carry FormData. Its height grows to 25 for one row, and
      // both composites are laid out again so that the rows below shift.
      data = (FormData) variableCollectionComposite.getLayoutData();
      data.height = 25;
      variableCollectionComposite.layout(true);
      fieldTypeComposite.layout(true);

      // The combo shows the stored action's label, or SELECT when the lookup gives null. The index
      // row is then shown or removed to match the stored action.
      String action = field.getVariableCollectionAction();
      action = VariableCollection.getLocalizedTypeFromVariableCollectionAction(action);
      cmbVariableCollectionAction.setText(action != null ? action : LocalizedText.getLocalizedString("SELECT"));

      action = field.getVariableCollectionAction();
      if ("INDEX".equals(action))
      {
        showVarCollectionIndexWidgets();
      }
      else
      {
        removeVarCollectionIndexWidgets();
      }
    }
  }

  // Creates the index row once, below the action row.
  private void showVarCollectionIndexWidgets()
  {
    if (lblVariableCollectionIndex == null)
    {
      lblVariableCollectionIndex = new Label(variableCollectionComposite, SWT.NONE);
      lblVariableCollectionIndex.setText(LocalizedText.getLocalizedString("LBL_INDEX"));

      cmbVariableCollectionIndex = new Combo(variableCollectionComposite, SWT.BORDER);
      cmbVariableCollectionIndex.setItems(VariableCollection.getLocalizedVariableCollectionIndexes());
      cmbVariableCollectionIndex.select(0);
      // The index combo is editable, so the index is saved on selection and also on focus loss.
      cmbVariableCollectionIndex.addListener(SWT.Selection, new Listener()
      {
        public void handleEvent(Event event)
        {
          String index = cmbVariableCollectionIndex.getText();
          index = VariableCollection.getVariableCollectionIndexFromLocalizedType(index);
          field.setVariableCollectionIndex(index);
        }
      });
      cmbVariableCollectionIndex.addFocusListener(new FocusAdapter()
      {
        public void focusLost(FocusEvent event)
        {
          String index = cmbVariableCollectionIndex.getText();
          index = VariableCollection.getVariableCollectionIndexFromLocalizedType(index);
          field.setVariableCollectionIndex(index);
        }
      });

      FormData data;

      data = new FormData();
      data.top = new FormAttachment(lblVariableCollectionActions, 8);
      data.left = new FormAttachment(0, 0);
      lblVariableCollectionIndex.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(lblVariableCollectionActions, 8);
      data.left = new FormAttachment(0, 135);
      data.right = new FormAttachment(100, 0);
      cmbVariableCollectionIndex.setLayoutData(data);

      data = (FormData) variableCollectionComposite.getLayoutData();
      // 45 pixels fit the action and index rows together.
      data.height = 45;
      variableCollectionComposite.layout(true);
      fieldTypeComposite.layout(true);

      // The combo text is replaced only when the stored index has a localized label; otherwise the
      // first item selected above stays.
      String index = field.getVariableCollectionIndex();
      index = VariableCollection.getLocalizedTypeFromVariableCollectionIndex(index);
      if (index != null)
      {
        cmbVariableCollectionIndex.setText(index != null ? index : LocalizedText.getLocalizedString("FIRST"));
      }
    }
  }

  // Disposes the index row and nulls both references, so that showVarCollectionIndexWidgets can
  // create it again later.
  private void removeVarCollectionIndexWidgets()
  {
    if (lblVariableCollectionIndex != null)
    {
      lblVariableCollectionIndex.dispose();
      cmbVariableCollectionIndex.dispose();
      lblVariableCollectionIndex = null;
      cmbVariableCollectionIndex = null;

      // The parent's layout is adjusted only while the parent is still alive.
      if (!variableCollectionComposite.isDisposed())
      {
        FormData data = (FormData) variableCollectionComposite.getLayoutData();
        data.height = 25;
        variableCollectionComposite.layout(true);
        fieldTypeComposite.layout(true);
      }

      // need to make sure the index is actually cleared in case the field type was changed from index to constant
      if (field != null && "CONSTANT".equals(field.getFieldType()))
      {
        field.setVariableCollectionIndex(null);
      }
    }
  }

  // Adjusts the map name choices to the selected inbound source. Field groups get the FIELD_GROUP
  // item set, and a repeating group is locked to INTERNAL_ALL, which is stored at once; records
  // get the RECORD set. The previous choice is kept if it is still listed; otherwise the first
  // item is selected without saving.
  protected void checkForRepeatingFG()
  {
    if (selectedInboundDataTreeItem != null)
    {
      // Read before setItems replaces the list, so the old choice can be restored.
      String previousText = cmbMapName.getText();

      if (selectedInboundDataTreeItem.getData() instanceof FieldGroup)
      {
        cmbMapName.setItems(Utils.getSpecialMapNameItemsFor("FIELD_GROUP"));

        FieldGroup fg = (FieldGroup) selectedInboundDataTreeItem.getData();
        if (fg.isRepeatingField())
        {
          // force the special Internal_All map name because a repeating field group is selected
          cmbMapName.setItems(new String[] { LocalizedText.getLocalizedString("INTERNAL_ALL") });
          cmbMapName.select(0);
          cmbMapName.setEnabled(false);
          // Writes INTERNAL_ALL into the field right away, since the disabled combo leaves the
          // user no way to pick it.
          saveMapNameSelection();
        }
      }
      else if (selectedInboundDataTreeItem.getData() instanceof com.norsalor.bridgegate.Record)
      {
        cmbMapName.setItems(Utils.getSpecialMapNameItemsFor("RECORD"));
      }

      // the items have just been set, but keep the previous map name choice if it is still available
      if (cmbMapName.indexOf(previousText) == -1)
      {
        // select() does not fire a selection event, so saveMapNameSelection() is not called here
        cmbMapName.select(0);
      }
      else cmbMapName.setText(previousText);
    }
  }

  // Reconciles the map repetition index with the selected inbound source. The source counts as
  // repeating when it is a repeating field group, a field inside a repeating group, or a repeating
  // field outside any group. An existing index is cleared for a non-repeating source, and a
  // missing one is set to "CURRENT" for a repeating source, which brings older configurations in
  // line.
  protected void setRepetitionForBackwardCompat()
  {
    if (selectedInboundDataTreeItem != null)
    {
      // Null and empty indexes both count as not set.
      if (field.getMapRepetitionIndex() != null && !field.getMapRepetitionIndex().isEmpty())
      {
        if (selectedInboundDataTreeItem != null && selectedInboundDataTreeItem.getData() != null)
        {
          if (selectedInboundDataTreeItem.getData() instanceof FieldGroup)
          {
            FieldGroup fg = (FieldGroup) selectedInboundDataTreeItem.getData();
            if (!fg.isRepeatingField()) field.setMapRepetitionIndex(null);
          }
          else if (selectedInboundDataTreeItem.getData() instanceof Field)
          {
            // A field inside a group takes its repetition from the group; otherwise its own flag
            // decides.
            TreeItem parentOfSelectedItem = selectedInboundDataTreeItem.getParentItem();
            if (parentOfSelectedItem.getData() instanceof FieldGroup)
            {
              FieldGroup pfg = (FieldGroup) parentOfSelectedItem.getData();
              if (!pfg.isRepeatingField()) field.setMapRepetitionIndex(null);
            }
            else
            {
              Field f = (Field) selectedInboundDataTreeItem.getData();
              if (!f.isRepeatingField()) field.setMapRepetitionIndex(null);
            }
          }
        }
      }
      else // the map repetition index is not set up, make it backward compat with older configs
      {
        // For example, a field inside a repeating group with no index gets "CURRENT", while one
        // inside a non-repeating group stays unset.
        if (selectedInboundDataTreeItem.getData() instanceof FieldGroup)
        {
          FieldGroup fg = (FieldGroup) selectedInboundDataTreeItem.getData();
          if (fg.isRepeatingField()) field.setMapRepetitionIndex("CURRENT");
        }
        else if (selectedInboundDataTreeItem.getData() instanceof Field)
        {
          TreeItem parentOfSelectedItem = selectedInboundDataTreeItem.getParentItem();
          if (parentOfSelectedItem.getData() instanceof FieldGroup)
          {
            FieldGroup pfg = (FieldGroup) parentOfSelectedItem.getData();
            if (pfg.isRepeatingField()) field.setMapRepetitionIndex("CURRENT");
          }
          else
          {
            Field f = (Field) selectedInboundDataTreeItem.getData();
            if (f.isRepeatingField()) field.setMapRepetitionIndex("CURRENT");
          }
        }
      }
    }
  }

  // Copies a date pattern from the selected inbound field or record into the outbound field's
  // inbound pattern, then refreshes the box on the date panel.
  protected void populateInboundDatePattern()
  {
    if (selectedInboundDataTreeItem != null)
    {
      if (selectedInboundDataTreeItem.getData() instanceof Field)
      {
        Field inboundField = (Field) selectedInboundDataTreeItem.getData();

        // The pattern is copied only when the outbound field has none and the source's type is
        // DATE; every other combination sets the field's inbound pattern to null.
        if(field != null && field.getInboundPattern() == null &&
           inboundField != null && "DATE".equals(inboundField.getFieldType()))
        {
          field.setInboundPattern(inboundField.getPattern());
        }
        else field.setInboundPattern(null);
      }
      else if (selectedInboundDataTreeItem.getData() instanceof com.norsalor.bridgegate.Record)
      {
        com.norsalor.bridgegate.Record record = (com.norsalor.bridgegate.Record)  selectedInboundDataTreeItem.getData();

        if(field != null && field.getInboundPattern() == null &&
           record != null && "DATE".equals(record.getFieldType()))
        {
          field.setInboundPattern(record.getPattern());
        }
        else field.setInboundPattern(null);
      }
    }

    // also the load the inbound date pattern if the field is a date
    if (field != null && "DATE".equals(field.getFieldType()))
    {
      // Reloads the box only for date fields, the one panel on which txtInboundDatePattern is
      // current.
      loadInboundDatePatternSelection();
    }
  }

  // Builds the DataSourceComposite for a panel from the field's current mapping, and keeps the
  // model and the inbound pattern row in step with its changes.
  private DataSourceComposite createDataSourceComposite(Composite parent, Control top)
  {
    // The mapping comes wrapped in an Option, which may hold no mapping.
    Option<MappingData> mapping = MappingDataGenerator.getMappingData(field);

    // if the field mapping was auto-corrected, save it
    if (field != null && field.isAutoCorrectedMapping())
    {
      // An auto-corrected mapping is written into the field right away, so the model matches what
      // the composite shows.
      saveMapping(mapping);
    }

    DataSourceComposite compositeDataSource = new DataSourceComposite(parent, mapping);
    // On the date panel this must run after the inbound pattern controls exist. On other panels
    // those controls are null or disposed, and the call does nothing.
    enableDisableInboundPattern(mapping);

    compositeDataSource.addUpdateListener(new UpdateListener<Option<MappingData>>()
    {
      @Override
      public void valueChanged(Option<MappingData> oldValue, Option<MappingData> newValue)
      {
        // A user edit replaces any auto-corrected mapping, so the flag is cleared before saving.
        field.setAutoCorrectedMapping(false);
        saveMapping(newValue);
        enableDisableInboundPattern(newValue);
      }
    });

    // Full width, 6 pixels below the given top control.
    FormData data = new FormData();
    data.top = new FormAttachment(top, 6);
    data.left = new FormAttachment(0);
    data.right = new FormAttachment(100);
    compositeDataSource.setLayoutData(data);

    return compositeDataSource;
  }

  // Replaces the field's mapping with the new value and sets the tree icon to show whether a
  // source is mapped.
  private void saveMapping(Option<MappingData> newValue)
  {
    Log.debug(getClass(), "Received mapping: " + newValue.toString());

    // Clearing first means an empty Option leaves the field unmapped with the question-mark icon.
    field.removeMapping();
    selectedTreeItem.setImage(ImageManager.imgQuestion24x16); // set to unknown source type
    for (MappingData mapping : newValue)
    {
      // Each mapping applies itself to the field, and the icon then switches to the attribute
      // icon.
      mapping.map(field);
      selectedTreeItem.setImage(ImageManager.imgAttribute24x16); // set to attribute source type

      // Only inbound mappings whose target is a Field reach setInboundPatternProperties, as
      // filtered by GeneralUtil.safeCast.
      for (InboundMappingData inbound : GeneralUtil.safeCast(mapping, InboundMappingData.class))
      {
        for (Field inField : GeneralUtil.safeCast(inbound.getTarget(), Field.class))
        {
          super.setInboundPatternProperties(inField);
        }
      }
    }
  }

  // Enables the inbound pattern row unless the mapped source provides a date. In that case the row
  // is disabled and shows the source's pattern.
  private void enableDisableInboundPattern(Option<MappingData> newValue)
  {
    // All three controls exist and are alive only while the date panel is shown, so on any other
    // panel this method does nothing.
    if (lblInboundDatePattern != null && !lblInboundDatePattern.isDisposed() &&
        txtInboundDatePattern != null && !txtInboundDatePattern.isDisposed() &&
        btnInboundDatePattern != null && !btnInboundDatePattern.isDisposed())
    {
      boolean inboundDate = false;
      String inboundPattern = "";

      for (MappingData mapping : newValue)
      {
        if (mapping instanceof InboundMappingData)
        {
          TemplateItem source = ((InboundMappingData) mapping).getTarget();
          Field inboundField = source != null && source instanceof Field ? (Field) source : null;

          // An inbound DATE field sets the pattern to its own, or to empty when it has none.
          if (inboundField != null && "DATE".equalsIgnoreCase(inboundField.getFieldType()))
          {
            inboundDate = true;
            inboundPattern = inboundField.getPattern() != null ? inboundField.getPattern() : "";
          }
        }
        else if (mapping instanceof SystemMappingData)
        {
          String sourceName = ((SystemMappingData) mapping).getSourceName();

          // The system sources TODAY, YESTERDAY and TOMORROW, in any case, count as dates but
          // supply no pattern, so the box is cleared.
          inboundDate = sourceName != null &&
                        ("TODAY".equalsIgnoreCase(sourceName) ||
                         "YESTERDAY".equalsIgnoreCase(sourceName) ||
                         "TOMORROW".equalsIgnoreCase(sourceName));
        }
        else if (mapping instanceof OutboundMappingData)
        {
          ((OutboundMappingData) mapping).getSourceItem();
          ((OutboundMappingData) mapping).getSourceName();
        }
      }

      // a date source supplies its own pattern, so the field cannot be edited
      if (inboundDate)
      {
        lblInboundDatePattern.setEnabled(false);
        txtInboundDatePattern.setEnabled(false);
        btnInboundDatePattern.setEnabled(false);
        txtInboundDatePattern.setText(inboundPattern);
      }
      else
      {
        // Otherwise the row is editable again and shows the field's own stored pattern.
        lblInboundDatePattern.setEnabled(true);
        txtInboundDatePattern.setEnabled(true);
        btnInboundDatePattern.setEnabled(true);
        loadInboundDatePatternSelection();
      }
    }
  }

  // Classifies the screen as BODY, HEADER or TRAILER from OutboundController. The trailer check
  // runs last, so TRAILER wins if both checks report true.
  private String getType()
  {
    // determine what type of a field this is
    String type = "BODY";
    if (OutboundController.isHeader()) type = "HEADER";
    if (OutboundController.isTrailer()) type = "TRAILER";

    return type;
  }
}
