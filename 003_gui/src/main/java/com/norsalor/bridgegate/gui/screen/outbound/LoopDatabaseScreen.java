/*
 * Builds the outbound editor pane for a database loop node of the template tree. It has a
 * record-properties tab, where the user picks what the loop iterates over and which SQL statement,
 * schema and table it drives, and a filter tab, which chooses the records to include by error
 * type. The widgets write straight into the shared Loop taken from DataProvider, and most changes
 * refresh the tree item's text or icon. The source choice is resolved through a lazy cache of
 * sub-panels shown one at a time in a view form. Each sub-panel embeds a statement/schema/table
 * panel whose widgets the screen's own fields point at, so the screen's save and load methods act
 * on whichever panel last called use(). The filter tab is built before the properties tab, because
 * applying the source choice also enables or resets the filter widgets.
 */
package com.norsalor.bridgegate.gui.screen.outbound;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.OutboundTemplateMaintenance;
import com.norsalor.bridgegate.Record;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.db.DataConnection;
import com.norsalor.bridgegate.function.Functions;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.TableViewerDialog;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.control.StatusbarManager;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.DataSourceComposite;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.SourceMappingComposite;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.inbound.InboundDataTree;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingDataGenerator;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.inbound.InboundMappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.inbound.InboundMappingDataGenerator;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.outbound.OutboundMappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.system.SessionMappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.system.SystemConstantMappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.system.SystemMappingData;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.gui.widgets.BridgeGateComposite;
import com.norsalor.bridgegate.gui.widgets.LocalizedCombo;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.GeneralUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class LoopDatabaseScreen extends OutboundLoopScreenBase {

  /**
   * Shell used as the parent of the error message boxes opened by the table viewer button.
   */
  Shell shell = (Shell) Session.getAttribute("SHELL");
  /**
   * Template maintenance object from the session; saveInboundRecordTypeSelection registers the
   * loop on it as header or trailer loop when the loop sits at the root of the tree.
   */
  OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute(
      "SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
  ArrayList inboundRecordModel;
  TreeItem selectedTreeItem;
  Table ruleTable;
  Label lblStatementType, lblTableName, lblSchemas, lblVariableCollection, lblCustomDB;
  Text txtDescription;
  Combo cmbStatementType, cmbSchemas, cmbTableName, cmbVariableCollection, cmbCustomDB;
  LocalizedCombo cmbInboundRecordType;
  private final SashForm parent;
  /**
   * Lazily built sub-panels keyed by the raw option text of cmbInboundRecordType; a key builds its
   * panel only on its first lookup, and later lookups return the same instance.
   */
  protected LoadingCache<String, Composite> mappingCache;
  /**
   * Mapping derived from the loop in showRecordProperties; the cache loader reads it when a panel
   * is first built, so it seeds the initial state of the inbound and loop-over panels.
   */
  private Option<MappingData> mapping = None.of();
  Button btnUpdate, btnCheckForFieldChange, btnTableViewer, btnAllRecords, btnSpecifyErrors, btnNoErrors, btnGenerateSQL, btnSessionMapName;
  Label lblDataValidationUsageMessage, lblDataSourceSeparator2;
  BridgeGateController bc = BridgeGateController.getInstance();
  boolean isTopLevel = false;
  ViewForm loopTypeViewForm;
  Composite loopTypeComposite;
  /**
   * Row labels of the rule table, in row order. setRuleTypeTableItemFromCore and
   * getLocalizedRuleTypeFromCore both rely on this order, so inserting or moving an entry needs
   * the matching change in both methods.
   */
  String[] rules = {LocalizedText.getLocalizedString("RUL_MAX_LOOP_ERR"),
      LocalizedText.getLocalizedString("RUL_REQ_REC_FLD_MISSING"),
      LocalizedText.getLocalizedString("RUL_MIN_MAX_FLD_LENGTH_ERR"),
      LocalizedText.getLocalizedString("RUL_FLD_RANGE_MIN_MAX_LENGTH_ERR"),
      LocalizedText.getLocalizedString("RUL_DATE_RANGE_MIN_MAX_ERR"),
      LocalizedText.getLocalizedString("RUL_REG_EXPR_ERR"),
      LocalizedText.getLocalizedString("RUL_FLD_TYPE_MISMATCH_ERR"),
      LocalizedText.getLocalizedString("RUL_SIT_FLD_RULE_ERR_COND_LIST"),
      LocalizedText.getLocalizedString("RUL_SIT_FLD_RULE_ERR_EXCLUSION"),
      LocalizedText.getLocalizedString(""),
      LocalizedText.getLocalizedString("RUL_SIT_FLD_RULE_ERR_PAIRING"),
  };

  public LoopDatabaseScreen(Tree tree, TreeItem item, SashForm centerSash) {

    System.out.println("<LoopDatabaseScreen> loading...");
    parent = centerSash;
    ViewForm childForm = new ViewForm(centerSash, SWT.NULL);
    TabFolder tabFolder = new TabFolder(childForm, SWT.TOP);

    // A loop counts as top-most when its tree item has no parent, or when the parent item holds a
    // Loop whose type is null.
    selectedTreeItem = DataProvider.getSelectedTreeItem();
    if (selectedTreeItem.getParentItem() == null) {
      isTopMostLoopRecord = true;
    } else {
      Object parentItemData = selectedTreeItem.getParentItem().getData();
      if (parentItemData != null && parentItemData instanceof Loop && ((Loop) parentItemData).getType() == null) {
        isTopMostLoopRecord = true;
      }
    }


    // The filter tab is created first and the properties tab is then inserted at index 0, so
    // properties shows first; this order also means the filter widgets already exist when
    // showRecordProperties applies the initial source choice.
    showRulesProcessing(tabFolder);

    showRecordProperties(tabFolder);

    childForm.setContent(tabFolder);

    tabFolder.setSelection(0);

    String registryKey = "/bridgegate/client/4.0/outbound/LoopDatabaseScreen";
    Utils.createHelpScreen(centerSash, "/Workbench/screens/outbound/databaseloop.html", registryKey, true);

    // The help pane's saved share defaults to 50, and the two weights always sum to 100, so a
    // stored 30 gives the editor 70 and the help pane 30.
    int y = Utils.getHelpScreenPosition(registryKey, "50");
    centerSash.setWeights(new int[]{100 - y, y});
    Utils.changeStyles(centerSash);

  }

  private void showRecordProperties(TabFolder tabFolder) {

    // Inserted at index 0 so it sits ahead of the filter tab that the constructor built earlier.
    TabItem tabItem = new TabItem(tabFolder, SWT.NULL, 0);
    tabItem.setText(LocalizedText.getLocalizedString("LBL_DB_REC_PROPS"));
    tabItem.setImage(ImageManager.imgViewerIcon16);

    loop = (Loop) DataProvider.getSelectedItem();
    mapping = MappingDataGenerator.getMappingData(loop);

    // Without a selected loop the tab is left with no content and none of the record widgets are
    // created.
    if (loop == null) {
      return;
    }

    ScrolledComposite scroller = new ScrolledComposite(tabFolder, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
    Composite centerComposite = generateRecordComposite(scroller);
    scroller.setContent(centerComposite);

    scroller.setExpandHorizontal(true);
    scroller.setExpandVertical(true);
    scroller.setMinWidth(355);
    scroller.setMinHeight(695);

    scroller.getVerticalBar().setPageIncrement(200);
    // Applies the combo's initial choice: it sets the loop type, puts the matching cached panel
    // into the view form and, because building that panel calls use(), points the screen's
    // database fields at its widgets before toggleShowTableViewer reads btnTableViewer.
    saveInboundRecordTypeSelection();
    toggleShowTableViewer();

    tabItem.setControl(scroller);
    centerComposite.layout(true);
    Utils.changeStyles(centerComposite);

  }

  /**
   * Lays out on a FormLayout: labels at 10 pixels from the left, inputs from 170 to 10 pixels
   * short of the right edge, each row 8 pixels below the previous label, and the loop-source view
   * form stretched over the remaining space.
   */
  protected Composite generateRecordComposite(ScrolledComposite scroller) {
    Composite centerComposite = new Composite(scroller, SWT.NULL);
    centerComposite.setLayout(new FormLayout());

    Label lblDescription = new Label(centerComposite, SWT.NULL);
    lblDescription.setText(LocalizedText.getLocalizedString(""));

    txtDescription = new Text(centerComposite, SWT.BORDER);
    // Saved when the field loses focus rather than on every keystroke, so the tree label is
    // rebuilt once per edit.
    txtDescription.addFocusListener(new FocusAdapter() {
      public void focusLost(final FocusEvent event) {
        saveDescriptionSelection();
      }
    });

    Label lblInboundRecordType = new Label(centerComposite, SWT.NULL);
    lblInboundRecordType.setText(LocalizedText.getLocalizedString("LBL_LOOP_REC_OPTIONAL"));

    String type = "BODY";
    if (OutboundController.isHeader()) {
      type = "HEADER";
    }
    if (OutboundController.isTrailer()) {
      type = "TRAILER";
    }

    cmbInboundRecordType = new LocalizedCombo(centerComposite, SWT.BORDER | SWT.READ_ONLY);

    loopTypeViewForm = new ViewForm(centerComposite, SWT.NULL);
    loopTypeViewForm.setData("LOOPOVERCNSTNT");

    // Panels built by the cache are parented to this view form, which shows one of them at a time
    // through setContent.
    mappingCache = buildMappingCache(loopTypeViewForm);

    // Fills and preselects the combo from loop.getType() but does not apply the choice;
    // showRecordProperties does that afterwards through saveInboundRecordTypeSelection.
    populateInboundRecordTypeCombo();

    FormData data = new FormData();
    data.top = new FormAttachment(0, 10);
    data.left = new FormAttachment(0, 10);
    lblDescription.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(0, 10);
    data.left = new FormAttachment(0, 170);
    data.right = new FormAttachment(100, -10);
    txtDescription.setLayoutData(data);

    Control nextTop = lblDescription;

    data = new FormData();
    data.top = new FormAttachment(lblDescription, 8);
    data.left = new FormAttachment(0, 10);
    lblInboundRecordType.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblDescription, 8);
    data.left = new FormAttachment(0, 170);
    data.right = new FormAttachment(100, -10);
    cmbInboundRecordType.setLayoutData(data);

    nextTop = lblInboundRecordType;

    data = new FormData();
    data.top = new FormAttachment(nextTop, 8);
    data.left = new FormAttachment(0, 0);
    data.right = new FormAttachment(100, 0);
    data.bottom = new FormAttachment(100, 0);
    loopTypeViewForm.setLayoutData(data);


    // A further statement/schema/table panel, attached below the view form with a fixed height of
    // 300; its constructor calls use(), so until a cached panel is built the screen's database
    // fields point at this one.
    DatabaseWidgetsComposite composite = new DatabaseWidgetsComposite(loopTypeViewForm.getParent(), null);
    FormData data2 = new FormData();
    data2.top = new FormAttachment(loopTypeViewForm);
    data2.height = 300;
    composite.setLayoutData(data2);

    // Copies the loop description into the text field; a null description shows as empty text.
    loadDescriptionSelection();
    Utils.changeStyles(centerComposite);


    return centerComposite;
  }

  /**
   * The parameter named parent hides the screen's SashForm field, so every panel made here is a
   * child of the composite passed in, which is the view form. Keys without a branch of their own,
   * such as SEGMENT_COUNT or the key used when a placeholder is chosen, get a bare
   * DatabaseWidgetsComposite.
   */
  protected LoadingCache<String, Composite> buildMappingCache(Composite parent) {
    return CacheBuilder.newBuilder().build(new CacheLoader<String, Composite>() {

      @SuppressWarnings("unchecked")
      @Override
      public Composite load(@Nonnull final String key) throws Exception {
        Composite composite;

        if ("INBOUND_DATA".equals(key)) {
          // The stored mapping is narrowed with Functions.to before it seeds the tree, and each
          // change is narrowed the same way before it is saved through saveLoopRecordMapping.
          Option<InboundMappingData> initial = mapping.flatMap(Functions.to(InboundMappingData.class));

          InboundRecordComposite inbound = new InboundRecordComposite(parent, initial);
          inbound.addUpdateListener(new UpdateListener<Option<MappingData>>() {
            @Override
            public void valueChanged(Option<MappingData> oldValue, Option<MappingData> newValue) {
              saveLoopRecordMapping(newValue.flatMap(Functions.to(InboundMappingData.class)));
            }
          });

          composite = inbound;
        } else if ("VARIABLE_COLLECTION".equals(key)) {
          // The localized SELECT entry is placed first, so the combo always offers a placeholder
          // ahead of the variable names found by DataProvider.
          List<String> fields = Lists.newArrayList(LocalizedText.getLocalizedString("SELECT"));
          fields.addAll(Arrays.asList(DataProvider.getVariablesFound(true)));

          composite = new SourceNameComposite(parent, "LBL_VAR_COLL", "VARIABLE_COLLECTION", fields);
        } else if ("CUSTOM_DB_FIELD".equals(key)) {
          List<String> fields = Lists.newArrayList(LocalizedText.getLocalizedString("SELECT"));
          fields.addAll(Arrays.asList(DataProvider.getCustomDBFieldsFound(null)));

          composite = new SourceNameComposite(parent, "CUSTOM_DB_FIELDS", "CUSTOM_DB_FIELD", fields);
        } else if ("RECORD_LOOP_CONTROL".equals(key)) {

          // Receives the whole stored mapping rather than a narrowed one, since
          // saveLoopOverValueMapping accepts system, outbound and inbound mapping data.
          LoopOverComposite sourceComposite = new LoopOverComposite(parent, mapping);
          sourceComposite.addUpdateListener(new UpdateListener<Option<MappingData>>() {

            @Override
            public void valueChanged(Option<MappingData> oldValue, Option<MappingData> newValue) {
              saveLoopOverValueMapping(newValue);
            }
          });

          composite = sourceComposite;
        } else {
          composite = new DatabaseWidgetsComposite(parent, null);
        }

        return composite;
      }
    });

  }

  /**
   * Raw option keys for the source combo, in display order. There are ten base entries and four
   * more when the inbound side is EDI, with RECORD_LOOP_CONTROL last in both cases, which gives 11
   * or 15 entries. Index 0 is the SELECT placeholder that populateInboundRecordTypeCombo falls
   * back to.
   */
  List<String> loopRecordOptions() {
    List<String> options = Lists.newArrayList("SELECT", "INBOUND_DATA", "GLOBAL_SEGMENT_COUNT", "SEGMENT_COUNT",
        "VARIABLE_COLLECTION", "CUSTOM_DB_FIELD", "STATUS_MESSAGES", "PROCESSING_ERRORS", "TRANSLATION_ERRORS",
        "VALIDATION_ERRORS");

    if (OutboundController.isInboundDependencyEDI()) {
      options.add("SEG_VAL_ERR");
      options.add("ELEM_VAL_ERR");
      options.add("TRN_SET_VAL_ERR");
      options.add("");
    }
    options.add("RECORD_LOOP_CONTROL");

    return options;
  }

  protected void populateInboundRecordTypeCombo() {
    final List<String> options = loopRecordOptions();

    cmbInboundRecordType.setItems(options);
    // Changing the source first clears the previous source type, the selected inbound tree item,
    // the saved source type and the source name, so the old source settings are not carried into
    // the new choice.
    cmbInboundRecordType.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        loop.setSourceType(null);
        selectedInboundDataTreeItem = null;
        savedSourceType = "";
        loop.setLoopSourceName(null);
        saveInboundRecordTypeSelection();
      }
    });

    // Any type that is not an option key, such as the record or field name written by
    // saveLoopRecordMapping, shows as INBOUND_DATA. For example, type ORDER maps to index 1 and
    // VARIABLE_COLLECTION to index 4.
    Option<String> selection = Option.of(loop.getType())
        .map(new Function<String, String>() {
          @Override
          public String apply(String input) {
            return options.contains(input) ? input : "INBOUND_DATA";
          }
        });

    // Only a null type leaves no value here, and getOrElse(0) turns that into the SELECT entry.
    int selected = selection.flatMap(Functions.indexIn(options)).getOrElse(0);

    cmbInboundRecordType.select(selected);
  }

  /**
   * The loop body runs once for a present mapping and not at all for None; in both cases the tree
   * icon is refreshed afterwards. A Record target makes its record type both the loop type and the
   * source name, and a Field target is handed to the Field overload.
   */
  private void saveLoopRecordMapping(Option<InboundMappingData> mapping) {
    for (InboundMappingData inbound : mapping) {
      // The source type is set to RELATION for any inbound target, before the kind of target is
      // checked.
      loop.setSourceType("RELATION");
      TemplateItem source = inbound.getTarget();
      loop.hasMapping = true;
      if ((Object) source instanceof Record) {
        saveLoopRecordMapping((Record) (Object) source);
      } else if (source instanceof Field) {
        saveLoopRecordMapping((Field) source);
      }
    }

    OutboundController.setIcon(loop, selectedTreeItem, OutboundController.isHeader(), OutboundController.isTrailer());

  }

  private void saveLoopRecordMapping(Record source) {
    Record record = source;
    loop.setType(record.getRecordType());
    loop.setLoopSourceName(record.getRecordType());
    loop.setParentString(record.getParentStringSimple());
  }

  /**
   * The field's map name becomes both the loop type and the source name. For XML inbound data
   * without a map name, the attribute name or the element name is used instead, depending on
   * whether the field is an attribute. The parent string is the field's parent path followed by
   * its record type.
   */
  private void saveLoopRecordMapping(Field source) {
    Field field = source;

    Record record = field.getParentRecord();
    String name = field.getMapName();

    if (name == null && OutboundController.isInboundDependencyXML()) {
      name = field.isAttribute() ? field.getAttribName() : field.getElementName();
    }

    loop.setParentString(field.getParentStringSimple() + "" + field.getRecordType());
    loop.setType(name);
    loop.setLoopSourceName(name);
    loop.setLoopSourceMappedFromInboundXMLAttribute(field.isAttribute());


  }

  /**
   * Clears the existing mapping first, so an empty Option leaves the loop unmapped. A present
   * mapping marks the loop as RECORD_LOOP_CONTROL and is dispatched on its concrete class to copy
   * the source type and name.
   */
  private void saveLoopOverValueMapping(Option<MappingData> mapping) {
    loop.removeMapping();

    for (MappingData data : mapping) {
      loop.hasMapping = true;
      loop.setType("RECORD_LOOP_CONTROL");

      if (data instanceof SystemMappingData) {
        saveLoopOverMapping((SystemMappingData) data);
      } else if (data instanceof OutboundMappingData) {
        saveLoopOverMapping((OutboundMappingData) data);
      } else if (data instanceof InboundMappingData) {
        saveLoopOverMapping((InboundMappingData) data);
      }
    }
    OutboundController.setIcon(loop, selectedTreeItem, OutboundController.isHeader(), OutboundController.isTrailer());
  }

  /**
   * The session and constant subtypes are tested before the generic case; the generic branch
   * copies the same two values as the constant branch.
   */
  private void saveLoopOverMapping(SystemMappingData mapping) {
    if (mapping instanceof SessionMappingData) {
      saveLoopOverMapping((SessionMappingData) mapping);
    } else if (mapping instanceof SystemConstantMappingData) {
      saveLoopOverMapping((SystemConstantMappingData) mapping);
    } else {
      loop.setSourceType(mapping.getSourceItem());
      loop.setLoopSourceName(mapping.getSourceName());
    }
  }

  private void saveLoopOverMapping(SystemConstantMappingData mapping) {
    loop.setSourceType(mapping.getSourceItem());
    loop.setLoopSourceName(mapping.getSourceName());
  }

  /**
   * Item id and location are optional, and each is written to the loop only when present.
   */
  private void saveLoopOverMapping(SessionMappingData mapping) {
    loop.setSourceType(mapping.getSourceItem());
    loop.setLoopSourceName(mapping.getSourceName());

    for (String itemId : mapping.getItemId()) {
      loop.setWfItemId(itemId);
    }
    for (String itemLocation : mapping.getItemLocation()) {
      loop.setWfItemLocation(itemLocation);
    }
  }

  private void saveLoopOverMapping(OutboundMappingData mapping) {
    loop.setSourceType(mapping.getSourceItem());
    loop.setLoopSourceName(mapping.getSourceName());
  }

  /**
   * For a Field target, the source name comes from InboundMappingDataGenerator and the parent path
   * from the field's parent record. FieldGroup is tested before Record, so a target matching both
   * takes the FieldGroup branch, which defaults the source name to INTERNAL_ALL and stores the
   * repetition index or null. A Record defaults to its own record type when it is an XML repeating
   * element and to INTERNAL_TOTAL_RECTYPE_COUNT otherwise.
   */
  private void saveLoopOverMapping(InboundMappingData mapping) {
    TemplateItem target = mapping.getTarget();
    Option<String> source = mapping.getSource();
    Option<String> index = mapping.getIndex();

    if (target instanceof Field) {
      Field f = (Field) target;
      Record parent = f.getParentRecord();
      loop.setLoopSourceName(InboundMappingDataGenerator.getMapName(f));
      loop.setSourceType(f.getRecordType());
      loop.setSourceTypeParent(parent.getParentStringSimple());
    } else if ((Object) target instanceof FieldGroup) {
      FieldGroup fg = (FieldGroup) (Object) target;
      loop.setLoopSourceName(source.getOrElse("INTERNAL_ALL"));
      loop.setSourceType(fg.getRecordType());
      loop.setSourceTypeParent(fg.getParentStringSimple());
      loop.setMapRepetitionIndex(index.getOrElse((String) null));
    } else if ((Object) target instanceof Record) {
      Record r = (Record) (Object) target;
      loop.setLoopSourceName(source.getOrElse(r.isXMLRepeatingElement() ? r.getRecordType() : "INTERNAL_TOTAL_RECTYPE_COUNT"));
      loop.setSourceType(r.getRecordType());
      loop.setSourceTypeParent(r.getParentStringSimple());
    }
  }

  private class RecordOptionsComposite extends BridgeGateComposite {

    private Button btnUseRecordDelimiter;
    private Button btnLoopCount;
    private Button btnResetLoop;

    public RecordOptionsComposite(Composite parent) {
      super(parent, SWT.NULL);
      createWidgets();
      layoutWidgets();
      Utils.changeStyles(parent);
    }

    private void createWidgets() {
      btnUseRecordDelimiter = createCheckbox(LocalizedText.getLocalizedString("BTN_USE_REC_DELIM_AT_END_OF_REC"),
          loop.getUseAutoRecordDelimiter());
      btnUseRecordDelimiter.addSelectionListener(new SelectionAdapter() {

        @Override
        public void widgetSelected(SelectionEvent e) {
          loop.setUseAutoRecordDelimiter(btnUseRecordDelimiter.getSelection());
        }
      });

      btnLoopCount = createCheckbox(LocalizedText.getLocalizedString("BTN_CREATE_COUNTER_FOR_LOOP"),
          loop.isCountLoops());
      btnLoopCount.addSelectionListener(new SelectionAdapter() {

        @Override
        public void widgetSelected(SelectionEvent e) {
          loop.setCountLoops(btnLoopCount.getSelection());
        }
      });

      btnResetLoop = createCheckbox(LocalizedText.getLocalizedString("BTN_RESET_LOOP"),
          loop.isResetLoop());
      btnResetLoop.addSelectionListener(new SelectionAdapter() {

        @Override
        public void widgetSelected(SelectionEvent e) {
          loop.setIsResetLoop(btnResetLoop.getSelection());
        }
      });
    }

    private void layoutWidgets() {
      Control top;
      if (!loop.isXMLRecord() && !OutboundController.isJSON()) {
        btnUseRecordDelimiter.setLayoutData(getPosition(0, 150));
        top = btnUseRecordDelimiter;
      } else {
        btnUseRecordDelimiter.setVisible(false);
        top = null;
      }

      btnLoopCount.setLayoutData(getPosition(top, 150));
      btnResetLoop.setLayoutData(getPosition(btnLoopCount, 150));
    }
  }

  /**
   * Panel for the variable collection and custom DB field sources. It holds a labelled combo whose
   * choice is saved under the fixed source type given at construction, with a
   * statement/schema/table panel below it.
   */
  private class SourceNameComposite extends BridgeGateComposite {

    private final String sourceType;
    private Label label;
    private Combo cmbOptions;
    private DatabaseWidgetsComposite dbWidgets;

    public SourceNameComposite(Composite parent, String label, String sourceType, List<String> options) {
      super(parent, SWT.NULL);
      this.sourceType = sourceType;
      createWidgets(label, options);
      layoutWidgets();
    }

    private void createWidgets(String label, List<String> options) {
      this.label = createLabel(label);
      // Preselects the loop's current source name when the loop has one.
      cmbOptions = createCombo(options, Option.of(loop.getLoopSourceName()));
      cmbOptions.addSelectionListener(new SelectionAdapter() {

        @Override
        public void widgetSelected(SelectionEvent e) {
          saveSourceName(sourceType, cmbOptions.getText());
        }
      });
      Utils.changeStyles(cmbOptions);

      // The combo is passed as nextTop, the control that the database panel's first row attaches
      // below.
      dbWidgets = new DatabaseWidgetsComposite(this, cmbOptions);
    }

    private void layoutWidgets() {
      label.setLayoutData(getPosition(0, 10));
      cmbOptions.setLayoutData(getPosition(0, 150, -10));

      dbWidgets.setLayoutData(getPosition(cmbOptions, 0, 0));
    }
  }

  /**
   * Panel for the INBOUND_DATA source: a tree of inbound items with a statement/schema/table panel
   * above it. Tree changes are re-published to this panel's listeners, which the cache loader
   * turns into saveLoopRecordMapping calls.
   */
  private class InboundRecordComposite extends SourceMappingComposite<InboundMappingData> {

    private InboundDataTree inboundDataTree;
        private DatabaseWidgetsComposite dbWidgets;

    public InboundRecordComposite(Composite parent, Option<InboundMappingData> initial) {
      super(parent);
      init(initial);
    }

    @Override
    public Option<MappingData> getMappingData() {
      return inboundDataTree.getMappingData();
    }

    @Override
    protected void createWidgets(Option<InboundMappingData> initial) {
      // The predicate accepts Record data that is not a FieldGroup, a repeating FieldGroup, or a
      // FieldGroup holding a FieldGroup or a repeating Field. Field data is accepted only when
      // repeating. The Field test runs last and overwrites the result when the data is also a
      // Field. For example, a non-repeating FieldGroup whose children are all plain fields is
      // rejected.
      inboundDataTree = new InboundDataTree(this, initial, new Predicate<TreeItem>() {
        @Override
        public boolean apply(TreeItem input) {
          boolean result = false;
          for (Record data : GeneralUtil.safeCast(input.getData(), Record.class)) {
            result = !(data instanceof FieldGroup) || data.isRepeatingField();
            if (!result) {
              result = FluentIterable.from(data.getFieldList()).anyMatch(new Predicate<TemplateItem>() {
                @Override
                public boolean apply(TemplateItem input) {
                  return ((Object) input instanceof FieldGroup) || (input instanceof Field && ((Field) input).isRepeatingField());
                }
              });
            }
          }

          for (Field f : GeneralUtil.safeCast(input.getData(), Field.class)) {
            result = f.isRepeatingField();
          }
          return result;
        }
      });
      inboundDataTree.setText(LocalizedText.getLocalizedString("LBL_SHOWING_LOOPS_ONLY"));

      inboundDataTree.addUpdateListener(new UpdateListener<Option<MappingData>>() {
        @Override
        public void valueChanged(Option<MappingData> oldValue, Option<MappingData> newValue) {
          publish(newValue);
        }
      });

      inboundDataTree.setTreeHeight(300);

            dbWidgets = new DatabaseWidgetsComposite(this, inboundDataTree);
      // Lays out again the shell that holds the screen's sash, once the tree and the database
      // panel have been added.
      LoopDatabaseScreen.this.parent.getShell().layout(true);
    }

    @Override
    public void layoutWidgets() {
            dbWidgets.setLayoutData(getPosition(0, 0, 0));
      inboundDataTree.setLayoutData(getPosition(dbWidgets, 0, 0));
    }

  }

  /**
   * Panel for RECORD_LOOP_CONTROL: a statement/schema/table panel, then a data source label with a
   * separator line, then a DataSourceComposite that edits the loop-over mapping.
   */
  private class LoopOverComposite extends SourceMappingComposite<MappingData> {

    private Label lblDataSource, lblDataSourceSeparator;
    private DataSourceComposite source;
        private DatabaseWidgetsComposite dbWidgets;

    public LoopOverComposite(Composite parent, Option<MappingData> initial) {
      super(parent);
      init(initial);
    }

    /**
     * Listeners are registered on the inner DataSourceComposite rather than on this panel, so its
     * changes go straight to saveLoopOverValueMapping.
     */
    @Override
    public void addUpdateListener(UpdateListener<Option<MappingData>> listener) {
      source.addUpdateListener(listener);
    }

    @Override
    public Option<MappingData> getMappingData() {
      return source.getMappingData();
    }

    @Override
    protected void createWidgets(Option<MappingData> initial) {
      lblDataSourceSeparator = new Label(this, SWT.NULL);
      lblDataSourceSeparator.setImage(ImageManager.imgLine);

      lblDataSource = new Label(this, SWT.NULL);
      lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));

      Utils.changeStyles(lblDataSourceSeparator);
      Utils.changeStyles(lblDataSource);

            dbWidgets = new DatabaseWidgetsComposite(this, null);
      source = new DataSourceComposite(this, initial);
    }

    @Override
    public void layoutWidgets() {
            // Each block attaches below the previous one: the label sits 20 pixels under the
            // database panel, the separator directly under the label, and the source fills the
            // width under the separator.
            FormData data = getPosition(0, 0, 0);
            dbWidgets.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(dbWidgets, 20);
      data.left = new FormAttachment(0, 10);
      lblDataSource.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(lblDataSource);
      data.left = new FormAttachment(0, 10);
      data.right = new FormAttachment(100, -10);
      lblDataSourceSeparator.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(lblDataSourceSeparator);
      data.left = new FormAttachment(0, 0);
      data.right = new FormAttachment(100, 0);
      source.setLayoutData(data);
    }

  }

  /**
   * Builds the filter tab. The loop's error-type list holds the choice: an empty list means
   * include every record, a leading NONE means include records without errors, and other entries
   * are rule codes matching the table rows. The three checkboxes and the row checks all rewrite
   * that list.
   */
  private void showRulesProcessing(TabFolder tabFolder) {

    TabItem tabItem = new TabItem(tabFolder, SWT.NULL);
    tabItem.setText(LocalizedText.getLocalizedString("FILTER_OPTS"));
    tabItem.setImage(ImageManager.imgViewerIcon16);

    loop = (Loop) DataProvider.getSelectedItem();

    if (loop == null) {
      return;
    }

    String loopType = loop.getType() != null ? loop.getType() : "";

    // A loop without a type gets a fresh empty list, which the end of this method reads as include
    // all records; for such a loop the error options stay hidden and the usage note shows.
    if (loopType.length() == 0) {
      loop.setErrorTypeList(new ArrayList());
    }

    ScrolledComposite scroller = new ScrolledComposite(tabFolder, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
    Composite centerComposite = new Composite(scroller, SWT.NULL);
    centerComposite.setLayout(new FormLayout());
    scroller.setContent(centerComposite);

    scroller.setExpandHorizontal(true);
    scroller.setExpandVertical(true);
    scroller.setMinWidth(395);
    scroller.setMinHeight(220);
    scroller.getVerticalBar().setPageIncrement(200);

    btnAllRecords = new Button(centerComposite, SWT.CHECK);
    btnAllRecords.setText(LocalizedText.getLocalizedString("BTN_INC_ALL_RECORDS_REGARDLESS_OF_ERRORS_DEFAULT"));

    lblDataValidationUsageMessage = new Label(centerComposite, SWT.CENTER);
    lblDataValidationUsageMessage.setText(LocalizedText.getLocalizedString("LBL_NOTE_DATA_VALIDATION_NOT_ALLOWED"));
    lblDataValidationUsageMessage.setVisible(loopType.length() == 0);

    btnNoErrors = new Button(centerComposite, SWT.CHECK);
    btnNoErrors.setText(LocalizedText.getLocalizedString("BTN_INC_RECORDS_THAT_DONT_HAVE_ERRORS"));
    btnNoErrors.setEnabled(loopType.length() > 0);
    btnNoErrors.setVisible(loopType.length() > 0);

    btnSpecifyErrors = new Button(centerComposite, SWT.CHECK);
    btnSpecifyErrors.setText(LocalizedText.getLocalizedString("BTN_INC_RECORDS_THAT_HAVE_FOLLOWING_ERRORS"));
    btnSpecifyErrors.setEnabled(loopType.length() > 0);
    btnSpecifyErrors.setVisible(loopType.length() > 0);

    // Clicking the all-records box always leaves it checked, so it is cleared only by checking
    // another option. It also clears the other two boxes, every row check and the error list.
    btnAllRecords.addListener(SWT.Selection, new Listener() {

      public void handleEvent(Event event) {
        btnAllRecords.setSelection(true);
        btnNoErrors.setSelection(false);
        btnSpecifyErrors.setSelection(false);
        ruleTable.setEnabled(false);

        ArrayList errors = new ArrayList();
        loop.setErrorTypeList(errors);

        for (int i = 0; i < ruleTable.getItemCount(); i++) {
          TableItem item = ruleTable.getItem(i);
          Button button = (Button) item.getData();
          button.setSelection(false);
        }
      }
    });

    // NONE is inserted at index 0 only when absent, so repeated clicks never duplicate it;
    // unchecking removes it and keeps any rule codes.
    btnNoErrors.addListener(SWT.Selection, new Listener() {

      public void handleEvent(Event event) {
        btnAllRecords.setSelection(false);
        if (btnNoErrors.getSelection()) {
          ArrayList errors = loop.getErrorTypeList();

          if (errors == null) {
            errors = new ArrayList();
          }

          if (!errors.contains("NONE")) {
            errors.add(0, "NONE");
          }
          loop.setErrorTypeList(errors);
        } else {
          ArrayList errors = loop.getErrorTypeList();

          if (errors == null) {
            errors = new ArrayList();
          }
          errors.remove("NONE");
          loop.setErrorTypeList(errors);
        }
        // When neither narrower option is checked, the all-records box is checked again, so one of
        // the three options always shows as chosen.
        if (!btnNoErrors.getSelection() && !btnSpecifyErrors.getSelection()) {
          btnAllRecords.setSelection(true);
        }
      }
    });

    // Toggling this box enables or disables the table and each row's check button. Unchecking it
    // also drops every rule code from the list, keeping NONE only if the no-errors box is checked,
    // and clears every row check.
    btnSpecifyErrors.addListener(SWT.Selection, new Listener() {

      public void handleEvent(Event event) {
        btnAllRecords.setSelection(false);
        if (btnSpecifyErrors.getSelection()) {
          ruleTable.setEnabled(true);
          for (int i = 0; i < ruleTable.getItemCount(); i++) {
            TableItem item = ruleTable.getItem(i);
            Button button = (Button) item.getData();
            button.setEnabled(true);
          }
        } else {
          ruleTable.setEnabled(false);
          for (int i = 0; i < ruleTable.getItemCount(); i++) {
            TableItem item = ruleTable.getItem(i);
            Button button = (Button) item.getData();
            button.setEnabled(false);
          }
        }
        if (!btnSpecifyErrors.getSelection()) {
          ArrayList errors = new ArrayList();

          if (btnNoErrors.getSelection()) {
            errors.add("NONE");
          }

          loop.setErrorTypeList(errors);

          for (int i = 0; i < ruleTable.getItemCount(); i++) {
            TableItem item = ruleTable.getItem(i);
            Button button = (Button) item.getData();
            button.setSelection(false);
          }
        }
        if (!btnNoErrors.getSelection() && !btnSpecifyErrors.getSelection()) {
          btnAllRecords.setSelection(true);
        }
      }
    });

    // Column 0 holds a check button for each row through a TableEditor, and column 1 holds the
    // localized rule text. The table starts disabled until the specify-errors option is on.
    ruleTable = new Table(centerComposite, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
    ruleTable.setLinesVisible(true);
    ruleTable.setHeaderVisible(true);
    TableColumn column = new TableColumn(ruleTable, SWT.NULL);
    column.setText(LocalizedText.getLocalizedString("COL_SELECT"));
    column.setWidth(50);
    column = new TableColumn(ruleTable, SWT.NULL);
    column.setText(LocalizedText.getLocalizedString("COL_ERR_TYPE"));
    column.setWidth(240);
    ruleTable.setEnabled(false);
    ruleTable.setVisible(loopType.length() > 0);

    FormData data = new FormData();
    data.top = new FormAttachment(0, 10);
    data.left = new FormAttachment(0, 10);
    data.right = new FormAttachment(100, -10);
    btnAllRecords.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(btnAllRecords, 8);
    data.left = new FormAttachment(0, 10);
    data.right = new FormAttachment(100, -10);
    data.height = 30;
    lblDataValidationUsageMessage.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblDataValidationUsageMessage, 10);
    data.left = new FormAttachment(0, 10);
    data.right = new FormAttachment(100, -10);
    btnNoErrors.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(btnNoErrors, 6);
    data.left = new FormAttachment(0, 10);
    data.right = new FormAttachment(100, -10);
    btnSpecifyErrors.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(btnSpecifyErrors, 10);
    data.left = new FormAttachment(0, 10);
    data.right = new FormAttachment(100, -10);
    data.height = 100;
    ruleTable.setLayoutData(data);

    // One row per entry of rules. Each row's Button is stored as the item's data, and every loop
    // over the table casts it back from there to read or set the check.
    for (int i = 0; i < rules.length; i++) {
      TableItem item = new TableItem(ruleTable, SWT.NULL);
      TableEditor editor = new TableEditor(ruleTable);
      Button button = new Button(ruleTable, SWT.CHECK);
      button.setBackground(Session.getWhite());
      button.pack();
      button.addListener(SWT.Selection, new Listener() {

        // Rebuilds the list from scratch on each click: NONE first when the no-errors box is
        // checked, then the code of every checked row in row order, found by mapping the row text
        // back through getLocalizedRuleTypeFromCore. Example: with no-errors checked and rows 0
        // and 2 checked, the list becomes NONE, MAX_LOOPS, LENGTH.
        public void handleEvent(Event event) {
          ArrayList errors = new ArrayList();
          if (btnNoErrors.getSelection()) {
            errors.add("NONE");
          }
          loop.setErrorTypeList(errors);

          for (int i = 0; i < ruleTable.getItemCount(); i++) {
            TableItem item = ruleTable.getItem(i);
            Button button = (Button) item.getData();
            if (button.getSelection()) {
              String type = item.getText(1);
              errors.add(getLocalizedRuleTypeFromCore(type));
            }
          }
        }
      });
      item.setData(button);
      editor.minimumWidth = button.getSize().x;
      editor.horizontalAlignment = SWT.CENTER;
      editor.setEditor(button, item, 0);
      item.setText(1, rules[i]);
    }

    ArrayList errors = loop.getErrorTypeList();

    // A list holding more than 65000 entries is cut back to NONE alone before the boxes are
    // restored.
    if (errors != null && errors.size() > 65000) {
      errors.clear();
      errors.add("NONE");
    }

    // Restores the boxes from the list. NONE checks the no-errors box; any other entry checks
    // specify-errors, enables the table and checks that entry's row. A null or empty list checks
    // all records.
    if (errors != null && errors.size() > 0) {
      for (int i = 0; i < errors.size(); i++) {
        String type = (String) errors.get(i);
        if (type.equals("NONE")) {
          btnNoErrors.setSelection(true);
        } else {
          ruleTable.setEnabled(true);
          btnSpecifyErrors.setSelection(true);
          setRuleTypeTableItemFromCore(type);
        }
      }
    } else {
      btnAllRecords.setSelection(true);
    }

    tabItem.setControl(scroller);
    centerComposite.layout(true);
    Utils.changeStyles(centerComposite);

  }

  /**
   * Collects the non-empty keys of every map in the session's table list. With no names, the
   * result is the single EMPTY_COMBO text; otherwise SELECT is put in front, so two tables
   * CUSTOMER and ORDERS give SELECT, CUSTOMER, ORDERS.
   */
  private String[] getTableNameComboValues() {

    ArrayList nameList = new ArrayList();

    ArrayList tables = (ArrayList) Session.getAttribute(Session.OUTBOUND_TABLE_LIST);

    if (tables != null) {
      for (int i = 0; i < tables.size(); i++) {
        HashMap thisTable = (HashMap) tables.get(i);
        Iterator it = thisTable.keySet().iterator();
        while (it.hasNext()) {
          String table = (String) it.next();
          if (table.length() > 0) {
            nameList.add(table);
          }
        }
      }
    }

    if (nameList.isEmpty()) {
      nameList.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
    } else if (nameList.size() >= 1) {
      nameList.add(0, LocalizedText.getLocalizedString("SELECT"));
    }

    return (String[]) nameList.toArray(new String[0]);
  }

  /**
   * Stores the schema on the loop. If it differs from the session's selected schema and the
   * template screen is connected (its connect button shows the disconnect label), a loading
   * placeholder is shown in the table combo and the template screen is asked to switch schemas.
   * The table combo is refilled in every case.
   */
  private void setDatabaseSchemaSelection(String schema) {

    loop.setDatabaseSchema(schema);

    String selectedSchemaName = (String) Session.getAttribute(Session.SELECTED_OUTBOUND_SCHEMA);
    if (!schema.equals(selectedSchemaName)) {
      ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
      OutboundSash outboundSash = (OutboundSash) currentSash;
      if (OutboundController.isDatabase() && outboundSash.templatePropertiesScreen.btnConnect.getText().equals(LocalizedText.getLocalizedString(
          "BTN_DISCONN_FROM_DB"))) {
        Display display = (Display) Session.getAttribute("DISPLAY");
        // Queued before the refill runnable in populateDatabaseTables, so the placeholder shows
        // first and is replaced when the later runnable runs.
        display.asyncExec(new Runnable() {

          public void run() {
            cmbTableName.setItems(new String[]{"Loading... Please Wait"});
            cmbTableName.select(0);
          }
        });
        outboundSash.templatePropertiesScreen.setSchemaSelection(schema);
      }
    }

    populateDatabaseTables();

  }

  /**
   * Refills the table combo asynchronously on the UI thread. The loop's saved table is reselected
   * if it is still listed; otherwise the first entry, the SELECT or EMPTY_COMBO text, is chosen.
   * Returns at once if the combo is disposed.
   */
  public void populateDatabaseTables() {
    if (cmbTableName.isDisposed()) {
      return;
    }
    Display display = (Display) Session.getAttribute("DISPLAY");
    display.asyncExec(new Runnable() {

      public void run() {
        cmbTableName.setItems(getTableNameComboValues());
        if ((loop.getTableName() != null) && (cmbTableName.indexOf(loop.getTableName()) != -1)) {
          cmbTableName.setText(loop.getTableName());
        } else {
          cmbTableName.select(0);
        }
        StatusbarManager.setPanel1("");
      }
    });
  }

  /**
   * Applies the source combo's current text to the loop, the filter tab and the view form, then
   * refreshes the tree item. Any throwable is shown in an ExceptionScreen instead of reaching the
   * SWT listener.
   */
  private void saveInboundRecordTypeSelection() {

    try {
      String inboundRecordType = cmbInboundRecordType.getText();

      // Placeholder texts are matched both localized and raw, and each of them reduces the choice
      // to empty text. The filter tab is then reset to include all records, with its error options
      // hidden and disabled.
      if (LocalizedText.getLocalizedString("SELECT").equals(inboundRecordType) || LocalizedText.getLocalizedString(
          "EMPTY_COMBO").equals(inboundRecordType) || "SELECT".equals(inboundRecordType) || "EMPTY_COMBO".equals(
          inboundRecordType)) {
        inboundRecordType = "";
        // The filter widgets exist only when showRulesProcessing found a loop, hence the null
        // check before they are touched.
        if (lblDataValidationUsageMessage != null) {
          btnNoErrors.setEnabled(false);
          lblDataValidationUsageMessage.setVisible(true);
          btnNoErrors.setSelection(false);
          btnSpecifyErrors.setEnabled(false);
          btnSpecifyErrors.setSelection(false);
          btnAllRecords.setSelection(true);
          ArrayList errorTypes = new ArrayList();
          loop.setErrorTypeList(errorTypes);
          for (int i = 0; i < ruleTable.getItemCount(); i++) {
            TableItem item = ruleTable.getItem(i);
            item.setGrayed(true);
            Button button = (Button) item.getData();
            button.setSelection(false);
            button.setEnabled(false);
          }
          ruleTable.setEnabled(false);
          btnNoErrors.setVisible(false);
          btnSpecifyErrors.setVisible(false);
          ruleTable.setVisible(false);
        }
      } else {
        if (lblDataValidationUsageMessage != null) {
          lblDataValidationUsageMessage.setVisible(false);
          btnNoErrors.setEnabled(true);
          btnSpecifyErrors.setEnabled(true);
          btnNoErrors.setVisible(true);
          btnSpecifyErrors.setVisible(true);
          ruleTable.setVisible(true);
        }
      }


      // The fixed sources set their own key as the type. INBOUND_DATA keeps the type already on
      // the loop, which is the record or field name stored by saveLoopRecordMapping. Every other
      // text clears the type here and, unless it is a placeholder, sets it again from the combo
      // text further down. So SEGMENT_COUNT ends as type SEGMENT_COUNT, while SELECT ends as null.
      if (LocalizedText.getLocalizedString("VARIABLE_COLLECTION").equals(inboundRecordType) || "VARIABLE_COLLECTION".equals(
          inboundRecordType)) {
        loop.setType("VARIABLE_COLLECTION");
      } else if (LocalizedText.getLocalizedString("CUSTOM_DB_FIELD").equals(inboundRecordType) || "CUSTOM_DB_FIELD".equals(
          inboundRecordType)) {
        loop.setType("CUSTOM_DB_FIELD");
      } else if (LocalizedText.getLocalizedString("RECORD_LOOP_CONTROL").equals(inboundRecordType) || "RECORD_LOOP_CONTROL".equals(
          inboundRecordType)) {
        loop.setType("RECORD_LOOP_CONTROL");
      } else if (!"INBOUND_DATA".equals(inboundRecordType)) {
        loop.setType(null);
      }
      if (loopTypeViewForm != null && mappingCache != null && inboundRecordType != null) {
        // Swaps in the cached panel for this choice. The first lookup for a key builds the panel,
        // which calls use() and retargets the screen's database fields; later lookups reuse the
        // panel without that call.
        loopTypeViewForm.setContent(mappingCache.get(inboundRecordType));
      }
      // The three EDI validation-error sources and the placeholder choice clear the parent path.
      if ("SEG_VAL_ERR".equals(inboundRecordType)) {
        loop.setParentString("");
      } else if ("ELEM_VAL_ERR".equals(inboundRecordType)) {
        loop.setParentString("");
      } else if ("TRN_SET_VAL_ERR".equals(inboundRecordType)) {
        loop.setParentString("");
      } else if ("".equals(inboundRecordType)) {
        loop.setParentString("");
      }

      // The loop is marked as mapped and its file type cleared for every choice, placeholders
      // included.
      loop.hasMapping = true;
      loop.setFileType(null);

      if (inboundRecordType.isEmpty() || "INBOUND_DATA".equals(inboundRecordType)) {
        GeneralUtil.noop();
      } else {
        loop.setType(inboundRecordType);
      }

      OutboundController.setIcon(loop, selectedTreeItem, OutboundController.isHeader(), OutboundController.isTrailer());
      // A header or trailer loop at the root of the tree is also registered on the template
      // maintenance object.
      if (OutboundController.isHeader() && selectedTreeItem.getParentItem() == null) {
        otMaint.setHeaderLoop(loop);
      }

      if (OutboundController.isTrailer() && selectedTreeItem.getParentItem() == null) {
        otMaint.setTrailerLoop(loop);
      }

      // The tree label is rebuilt from loop.toString() only after all loop fields above have been
      // set.
      selectedTreeItem.setText(loop.toString());
      loopTypeViewForm.layout(true);

    } catch (Throwable t) {
      new ExceptionScreen(t);
    }

  }

  /**
   * Statement type, schema and table widgets for one panel, plus the update, field-change, table
   * viewer and SQL preview buttons. Several instances can exist at once: one inside each cached
   * panel and one below the view form.
   */
  private class DatabaseWidgetsComposite extends BridgeGateComposite {
    private Control nextTop;
    // This panel's own widgets. The screen's methods work on the screen's fields of the same
    // names, so use() points those at this panel before they run for it.
    private Label lblStatementType, lblTableName, lblSchemas;
    private Combo cmbStatementType, cmbSchemas, cmbTableName;
    private Button btnUpdate, btnCheckForFieldChange, btnTableViewer, btnGenerateSQL;

    /**
     * _nextTop is the control the first row attaches below; null puts the first row 10 pixels from
     * the top.
     */
    public DatabaseWidgetsComposite(Composite parent, Control _nextTop) {
      super(parent, SWT.NULL);
      nextTop = _nextTop;

      createWidgets();
      // use() must run before layoutWidgets, because layoutWidgets ends with the screen's load
      // methods, which read and fill the screen's fields.
      use();
      layoutWidgets();
    }

    private void use() {
      LoopDatabaseScreen.this.lblStatementType = lblStatementType;
      LoopDatabaseScreen.this.lblTableName = lblTableName;
      LoopDatabaseScreen.this.lblSchemas = lblSchemas;
      LoopDatabaseScreen.this.cmbStatementType = cmbStatementType;
      LoopDatabaseScreen.this.cmbSchemas = cmbSchemas;
      LoopDatabaseScreen.this.cmbTableName = cmbTableName;
      LoopDatabaseScreen.this.btnUpdate = btnUpdate;
      LoopDatabaseScreen.this.btnCheckForFieldChange = btnCheckForFieldChange;
      LoopDatabaseScreen.this.btnTableViewer = btnTableViewer;
      LoopDatabaseScreen.this.btnGenerateSQL = btnGenerateSQL;
    }

    private void createWidgets() {
      lblStatementType = new Label(this, SWT.NULL);
      lblStatementType.setText(LocalizedText.getLocalizedString("LBL_STATEMENT_TYPE"));

      cmbStatementType = new Combo(this, SWT.BORDER | SWT.READ_ONLY);
      // The first entry is the localized loop-only text, which saveStatementTypeSelection treats
      // as no statement; any other entry is stored on the loop as the SQL verb itself.
      cmbStatementType.setItems(new String[]{
          LocalizedText.getLocalizedString("LBL_LOOP_ONLY"),
          "INSERT",
          "UPDATE",
          "DELETE"});
      cmbStatementType.addListener(SWT.Selection, new Listener() {

        public void handleEvent(Event event) {
          // Each of these listeners calls use() first, so the screen's save methods act on this
          // panel's widgets rather than on those of the panel built last.
          use();
          saveStatementTypeSelection();
        }
      });
      lblSchemas = new Label(this, SWT.NULL);
      lblSchemas.setText(LocalizedText.getLocalizedString("LBL_DATABASE_SCHEMA_OPT"));

      cmbSchemas = new Combo(this, SWT.BORDER);
      cmbSchemas.setItems(OutboundController.getSchemaComboValues());

      // A selection applies the schema fully, switching the template's schema and reloading the
      // tables. Losing focus only re-evaluates the table viewer button.
      cmbSchemas.addListener(SWT.Selection, new Listener() {

        public void handleEvent(Event event) {
          use();
          saveSchemaSelection(true);
        }
      });
      cmbSchemas.addFocusListener(new FocusAdapter() {

        public void focusLost(final FocusEvent event) {
          use();
          saveSchemaSelection(false);
        }
      });

      lblTableName = new Label(this, SWT.NULL);
      lblTableName.setText(LocalizedText.getLocalizedString("LBL_TABLE_NAME"));

      cmbTableName = new Combo(this, SWT.BORDER);
      cmbTableName.setItems(getTableNameComboValues());
      // A placeholder clears the table. A real name is stored, and if the session's table list
      // maps it to an empty column list, the columns are fetched through Utils.getDatabaseColumns.
      // The fetch uses the settings of the template's selected data connection and the driver
      // class registered for its database type.
      cmbTableName.addListener(SWT.Selection, new Listener() {

        public void handleEvent(Event event) {
          try {
            use();

            String tableName = cmbTableName.getText();

            if (tableName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || tableName.equals(LocalizedText.getLocalizedString("SELECT"))) {
              loop.setTableName(null);
              selectedTreeItem.setText(loop.toString());
              toggleShowTableViewer();
              return;
            }
            loop.setTableName(tableName);
            selectedTreeItem.setText(loop.toString());

            //
            // populate local OutboundTables map (if empty)..
            //
            ArrayList tables = (ArrayList) Session.getAttribute(Session.OUTBOUND_TABLE_LIST);
            // Without a session table list, the search runs over an empty list and nothing is
            // fetched.
            if (tables == null) {
              tables = new ArrayList();
            }

            for (int i = 0; i < tables.size(); i++) {
              HashMap thisTable = (HashMap) tables.get(i);
              Iterator it = thisTable.keySet().iterator();
              while (it.hasNext()) {
                String thisTableName = (String) it.next();
                if (thisTableName.equals(tableName)) {
                  ArrayList columns = (ArrayList) thisTable.get(tableName);
                  // Only a table whose column list is still empty triggers a fetch.
                  if (columns.size() == 0) {

                    ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
                    OutboundSash outboundSash = (OutboundSash) currentSash;
                    DataConnection dc = Session.getDataConnectionByName("OUT",
                        outboundSash.templatePropertiesScreen.cmbDataConnection.getText());

                    Map<String, String> props = dc.getProps();
                    String databaseType = props.get("DATABASE_TYPE");
                    String username = props.get("USERNAME");
                    String password = props.get("PASSWORD");

                    String jurl = props.get("");

                    Map databases = bc.getDatabaseDrivers();
                    Map driverMap = (HashMap) databases.get(databaseType);
                    String driver = (String) driverMap.get("DRIVER");

                    // The schema comes from the session's selected outbound schema, not from this
                    // panel's combo.
                    String schema = (String) Session.getAttribute(Session.SELECTED_OUTBOUND_SCHEMA);
                    Map hm = new HashMap();
                    hm.put("SCHEMA", schema);
                    hm.put("", jurl);
                    hm.put("USERNAME", username);
                    hm.put("PASSWORD", password);
                    hm.put("DRIVER", driver);

                    Utils.getDatabaseColumns(hm, tables, tableName);
                  }

                }
              }
            }
            toggleShowTableViewer();

          } catch (Throwable t) {
                new ExceptionScreen(t);
          }
        }
      });
      cmbTableName.addFocusListener(new FocusAdapter() {

        // Losing focus on a placeholder or blank entry clears the table and resets the text to the
        // first item. Any other text, including one typed by hand, is stored as the table name.
        public void focusLost(final FocusEvent event) {
          try {
            use();
            String table = cmbTableName.getText();
            if (table.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || table.equals(LocalizedText.getLocalizedString("SELECT")) || table.equals("")) {
              loop.setTableName(null);
              cmbTableName.setText(cmbTableName.getItem(0));
              selectedTreeItem.setText(loop.toString());
              toggleShowTableViewer();
              return;
            }
            loop.setTableName(table);

            selectedTreeItem.setText(loop.toString());
            toggleShowTableViewer();

          } catch (Throwable t) {
            new ExceptionScreen(t);
          }
        }

      });

      btnUpdate = new Button(this, SWT.CHECK);
      btnUpdate.setText(LocalizedText.getLocalizedString("LBL_PERFORM_UPDATE_IF_INSERT_FAILS"));
      // Starts checked; loadStatementTypeSelection later replaces this with the loop's saved flag.
      btnUpdate.setSelection(true);
      btnUpdate.addListener(SWT.Selection, new Listener() {

        public void handleEvent(Event event) {
          loop.setOnStatementErrorInsertUpdate(btnUpdate.getSelection());
          // The field-change option is hidden only for an INSERT with the fallback unchecked;
          // every other combination shows it.
          if ("INSERT".equals(cmbStatementType.getText()) && !btnUpdate.getSelection()) {
            btnCheckForFieldChange.setVisible(false);
            btnCheckForFieldChange.setEnabled(false);
          } else {
            btnCheckForFieldChange.setVisible(true);
            btnCheckForFieldChange.setEnabled(true);
          }
        }
      });

      btnCheckForFieldChange = new Button(this, SWT.CHECK);
      btnCheckForFieldChange.setText(LocalizedText.getLocalizedString("LBL_DATABASE_UNCHANGED"));
      btnCheckForFieldChange.setSelection(false);
      btnCheckForFieldChange.addListener(SWT.Selection, new Listener() {

        public void handleEvent(Event event) {
          loop.setCheckFieldChange(btnCheckForFieldChange.getSelection());
        }

      });

      btnTableViewer = new Button(this, SWT.PUSH);
      btnTableViewer.setText(LocalizedText.getLocalizedString("BTN_TABLE_VIEWER"));
      btnTableViewer.setEnabled(false);
      // The viewer opens only when the template screen is connected, a schema is chosen and a
      // table is chosen. Each missing condition shows its own error box, and they are checked in
      // that order.
      btnTableViewer.addListener(SWT.Selection, new Listener() {

        public void handleEvent(Event event) {
          try {

            ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
            OutboundSash outboundSash = (OutboundSash) currentSash;

            boolean showTableViewer = false;
            if (OutboundController.isDatabase() && outboundSash.templatePropertiesScreen.btnConnect.getText().equals(LocalizedText.getLocalizedString(
                "BTN_DISCONN_FROM_DB"))) {
              showTableViewer = true;
            }

            if (showTableViewer) {
              if (cmbSchemas.getText().equals(LocalizedText.getLocalizedString("SELECT")) || cmbSchemas.getText().equals(LocalizedText.getLocalizedString(
                  "EMPTY_COMBO"))) {
                MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_A_DB_SCHEMA_FIRST"));
                box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                box.open();
              } else {
                if (cmbTableName.getText().equals(LocalizedText.getLocalizedString("SELECT")) || cmbTableName.getText().equals(LocalizedText.getLocalizedString(
                    "EMPTY_COMBO"))) {
                  MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                  box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_A_DB_TABLE_FIRST"));
                  box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                  box.open();
                } else {
                  new TableViewerDialog(cmbTableName.getText(), "OUTBOUND_DIRECT_MODE");
                }
              }
            } else {
              MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
              box.setMessage(LocalizedText.getLocalizedString("BOX_YOU_ARE_NOT_CONNECTED_TO_DATABASE"));
              box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
              box.open();
            }

          } catch (Throwable t) {
            new ExceptionScreen(t);
          }
        }
      });

      btnGenerateSQL = new Button(this, SWT.PUSH);
      btnGenerateSQL.setText(LocalizedText.getLocalizedString("BTN_PREVIEW_SQL"));
      btnGenerateSQL.setVisible(false);

      Utils.changeStyles(btnGenerateSQL);
      Utils.changeStyles(btnTableViewer);
      Utils.changeStyles(btnCheckForFieldChange);
      Utils.changeStyles(btnUpdate);
      Utils.changeStyles(lblTableName);
      Utils.changeStyles(cmbTableName);
      Utils.changeStyles(cmbSchemas);
      Utils.changeStyles(lblSchemas);
      Utils.changeStyles(cmbStatementType);
      Utils.changeStyles(lblStatementType);
    }

    /**
     * Rows follow the same 10 and 170 pixel columns as the record composite, then the table viewer
     * and SQL buttons are inset 50 pixels on each side.
     */
    private void layoutWidgets() {
      FormData data = new FormData();
      if (nextTop != null) {
        data.top = new FormAttachment(nextTop, 10);
      } else {
        data.top = new FormAttachment(0, 10);
      }

      data.left = new FormAttachment(0, 10);
      lblStatementType.setLayoutData(data);

      data = new FormData();
      if (nextTop != null) {
        data.top = new FormAttachment(nextTop, 10);
      } else {
        data.top = new FormAttachment(0, 10);
      }

      data.left = new FormAttachment(0, 170);
      data.right = new FormAttachment(100, -10);
      cmbStatementType.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(lblStatementType, 8);
      data.left = new FormAttachment(0, 10);
      lblSchemas.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(lblStatementType, 8);
      data.left = new FormAttachment(0, 170);
      data.right = new FormAttachment(100, -10);
      cmbSchemas.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(lblSchemas, 8);
      data.left = new FormAttachment(0, 10);
      lblTableName.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(lblSchemas, 8);
      data.left = new FormAttachment(0, 170);
      data.right = new FormAttachment(100, -10);
      cmbTableName.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(lblTableName, 10);
      data.left = new FormAttachment(0, 170);
      data.right = new FormAttachment(100, -10);
      btnUpdate.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(btnUpdate, 10);
      data.left = new FormAttachment(0, 170);
      data.right = new FormAttachment(100, -10);
      btnCheckForFieldChange.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(btnCheckForFieldChange, 20);
      data.left = new FormAttachment(0, 50);
      data.right = new FormAttachment(100, -50);
      btnTableViewer.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(btnTableViewer, 15);
      data.left = new FormAttachment(0, 50);
      data.right = new FormAttachment(100, -50);
      btnGenerateSQL.setLayoutData(data);
      // Loaded in this order so that loadStatementTypeSelection runs last; for a loop-only
      // statement it disables the schema and table widgets that the two earlier calls have just
      // filled.
      loadSchemaSelection();
      loadTableNameSelection();
      loadStatementTypeSelection();
    }
  }

  /**
   * Checks the row for a core rule code. The indices follow the order of rules, so LENGTH checks
   * row 2, whose text is the min/max field length message. An unknown code checks nothing.
   */
  private void setRuleTypeTableItemFromCore(String type) {
    if (type.equals("MAX_LOOPS")) {
      TableItem item = ruleTable.getItem(0);
      Button button = (Button) item.getData();
      button.setSelection(true);
    } else if (type.equals("REQUIRED")) {
      TableItem item = ruleTable.getItem(1);
      Button button = (Button) item.getData();
      button.setSelection(true);
    } else if (type.equals("LENGTH")) {
      TableItem item = ruleTable.getItem(2);
      Button button = (Button) item.getData();
      button.setSelection(true);
    } else if (type.equals("RANGE")) {
      TableItem item = ruleTable.getItem(3);
      Button button = (Button) item.getData();
      button.setSelection(true);
    } else if (type.equals("DATE_RANGE")) {
      TableItem item = ruleTable.getItem(4);
      Button button = (Button) item.getData();
      button.setSelection(true);
    } else if (type.equals("REGULAR_EXPRESSION")) {
      TableItem item = ruleTable.getItem(5);
      Button button = (Button) item.getData();
      button.setSelection(true);
    } else if (type.equals("DATE_INT")) {
      TableItem item = ruleTable.getItem(6);
      Button button = (Button) item.getData();
      button.setSelection(true);
    } else if (type.equals("LIST_CONDITIONAL")) {
      TableItem item = ruleTable.getItem(7);
      Button button = (Button) item.getData();
      button.setSelection(true);
    } else if (type.equals("EXCLUSION")) {
      TableItem item = ruleTable.getItem(8);
      Button button = (Button) item.getData();
      button.setSelection(true);
    } else if (type.equals("CONDITIONAL")) {
      TableItem item = ruleTable.getItem(9);
      Button button = (Button) item.getData();
      button.setSelection(true);
    } else if (type.equals("PAIRING")) {
      TableItem item = ruleTable.getItem(10);
      Button button = (Button) item.getData();
      button.setSelection(true);
    }

  }

  /**
   * Reverse of setRuleTypeTableItemFromCore: maps a row's localized text back to its core code by
   * comparing against the current localization, and returns an empty string for text it does not
   * know.
   */
  private String getLocalizedRuleTypeFromCore(String type) {


    if (type.equals(LocalizedText.getLocalizedString("RUL_MAX_LOOP_ERR"))) {
      return "MAX_LOOPS";
    } else if (type.equals(LocalizedText.getLocalizedString("RUL_REQ_REC_FLD_MISSING"))) {
      return "REQUIRED";
    } else if (type.equals(LocalizedText.getLocalizedString("RUL_MIN_MAX_FLD_LENGTH_ERR"))) {
      return "LENGTH";
    } else if (type.equals(LocalizedText.getLocalizedString("RUL_FLD_RANGE_MIN_MAX_LENGTH_ERR"))) {
      return "RANGE";
    } else if (type.equals(LocalizedText.getLocalizedString("RUL_DATE_RANGE_MIN_MAX_ERR"))) {
      return "DATE_RANGE";
    } else if (type.equals(LocalizedText.getLocalizedString("RUL_REG_EXPR_ERR"))) {
      return "REGULAR_EXPRESSION";
    } else if (type.equals(LocalizedText.getLocalizedString("RUL_FLD_TYPE_MISMATCH_ERR"))) {
      return "DATE_INT";
    } else if (type.equals(LocalizedText.getLocalizedString("RUL_SIT_FLD_RULE_ERR_COND_LIST"))) {
      return "LIST_CONDITIONAL";
    } else if (type.equals(LocalizedText.getLocalizedString("RUL_SIT_FLD_RULE_ERR_EXCLUSION"))) {
      return "EXCLUSION";
    } else if (type.equals(LocalizedText.getLocalizedString(""))) {
      return "CONDITIONAL";
    } else if (type.equals(LocalizedText.getLocalizedString("RUL_SIT_FLD_RULE_ERR_PAIRING"))) {
      return "PAIRING";
    }

    return "";

  }

  /**
   * Stores the statement type and adapts the panel. Loop-only clears the statement, schema and
   * table and resets both combos. INSERT and UPDATE enable the schema and table widgets and
   * relabel the fallback box (update on a failed insert, insert on a failed update). DELETE hides
   * both options. Any other text disables the schema and table widgets and shows the plain loop
   * icon.
   */
  private void saveStatementTypeSelection() {

    try {
      String type = cmbStatementType.getText();
      if (type.equals(LocalizedText.getLocalizedString("LBL_LOOP_ONLY"))) {
        loop.setStatement(null);
        loop.setDatabaseSchema(null);
        loop.setTableName(null);
        cmbSchemas.select(0);
        cmbTableName.removeAll();
        cmbTableName.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
        cmbTableName.select(0);
      } else {
        loop.setStatement(type);
      }
      selectedTreeItem.setText(loop.toString());
      btnUpdate.setVisible(true);
      btnCheckForFieldChange.setVisible(true);

      if (type.equals("INSERT")) {
        selectedTreeItem.setImage(ImageManager.imgCustomDBField24x16);
        btnUpdate.setText(LocalizedText.getLocalizedString("LBL_PERFORM_UPDATE_IF_INSERT_FAILS"));
        btnUpdate.setEnabled(true);
        lblSchemas.setEnabled(true);
        cmbSchemas.setEnabled(true);
        lblTableName.setEnabled(true);
        cmbTableName.setEnabled(true);
      } else if (type.equals("UPDATE")) {
        selectedTreeItem.setImage(ImageManager.imgCustomDBField24x16);
        btnUpdate.setText(LocalizedText.getLocalizedString("LBL_PERFORM_INSERT_IF_UPDATE_FAILS"));
        btnUpdate.setEnabled(true);
        lblSchemas.setEnabled(true);
        cmbSchemas.setEnabled(true);
        lblTableName.setEnabled(true);
        cmbTableName.setEnabled(true);
      } else if (type.equals("DELETE")) {
        selectedTreeItem.setImage(ImageManager.imgCustomDBField24x16);
        btnUpdate.setVisible(false);
        btnCheckForFieldChange.setVisible(false);
        lblSchemas.setEnabled(true);
        cmbSchemas.setEnabled(true);
        lblTableName.setEnabled(true);
        cmbTableName.setEnabled(true);
      } else {
        selectedTreeItem.setImage(ImageManager.imgLoop24x16);
        btnUpdate.setEnabled(false);
        btnCheckForFieldChange.setVisible(false);
        lblSchemas.setEnabled(false);
        cmbSchemas.setEnabled(false);
        lblTableName.setEnabled(false);
        cmbTableName.setEnabled(false);
      }

    } catch (Throwable t) {
      new ExceptionScreen(t);
    }
    // Runs after the try block, so the viewer button is re-evaluated even when an exception was
    // shown.
    toggleShowTableViewer();

  }

  /**
   * A placeholder clears the schema and table, leaves the table combo with only EMPTY_COMBO, and
   * returns before the viewer button is re-evaluated. A real schema is applied only on selection
   * events; focus loss just re-evaluates the button.
   */
  private void saveSchemaSelection(boolean isSelectionEvent) {

    try {

      String schema = cmbSchemas.getText();
      if (schema.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || schema.equals(LocalizedText.getLocalizedString("SELECT"))) {
        loop.setDatabaseSchema(null);
        loop.setTableName(null);
        cmbTableName.removeAll();
        cmbTableName.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
        cmbTableName.select(0);
        return;
      }

      if (isSelectionEvent) {
        setDatabaseSchemaSelection(schema);
      }

      toggleShowTableViewer();

    } catch (Throwable t) {
      new ExceptionScreen(t);
    }

  }

  private void loadCustomDBSelection() {
    if ("CUSTOM_DB_FIELD".equals(loop.getType()) && loop.getLoopSourceName() != null && loop.getLoopSourceName().length() > 0) {
      cmbCustomDB.setText(loop.getLoopSourceName());
    }
  }

  private void saveCustomDBSelection() {
    String dbstr = cmbCustomDB.getText();

    if (!LocalizedText.getLocalizedString("SELECT").equals(dbstr) && !LocalizedText.getLocalizedString("EMPTY_COMBO").equals(dbstr)) {
      loop.setLoopSourceName(dbstr);
    }
  }

  private void saveVariableCollectionSelection() {
    String varColl = cmbVariableCollection.getText();

    if (!LocalizedText.getLocalizedString("SELECT").equals(varColl) && !LocalizedText.getLocalizedString("EMPTY_COMBO").equals(varColl)) {
      loop.setLoopSourceName(varColl);
    }
  }

  private void loadVariableCollectionSelection() {
    if ("VARIABLE_COLLECTION".equals(loop.getType()) && loop.getLoopSourceName() != null && loop.getLoopSourceName().length() > 0) {
      cmbVariableCollection.setText(loop.getLoopSourceName());
    }
  }

  /**
   * The mapping is removed first, so choosing a placeholder leaves the loop with no source; only a
   * real name sets the source type and name.
   */
  private void saveSourceName(String sourceType, String sourceName) {
    loop.removeMapping();

    if (!LocalizedText.getLocalizedString("SELECT").equals(sourceName) && !LocalizedText.getLocalizedString("EMPTY_COMBO").equals(sourceName)) {
      loop.setSourceType(sourceType);
      loop.setLoopSourceName(sourceName);
    }

    OutboundController.setIcon(loop, selectedTreeItem, OutboundController.isHeader(), OutboundController.isTrailer());
  }

  /**
   * Also refreshes the tree label, whose text is loop.toString().
   */
  public void saveDescriptionSelection() {
    loop.setDescription(txtDescription.getText());

    selectedTreeItem.setText(loop.toString());

  }

  private void loadDescriptionSelection() {
    txtDescription.setText(loop.getDescription() != null ? loop.getDescription() : "");
  }

  /**
   * Three cases. A saved schema missing from the combo replaces item 0 with SELECT, is appended
   * and selected, so items EMPTY_COMBO with schema SALES become SELECT, SALES. A listed schema is
   * selected and, when connected and different from the session's schema, pushed to the template
   * screen. With no saved schema, item 0 is shown, and if it is the only item and not EMPTY_COMBO,
   * it is applied as the loop's schema.
   */
  private void loadSchemaSelection() {

    String schemaName = loop.getDatabaseSchema();
    // populate schema combo
    if (schemaName != null && cmbSchemas.indexOf(schemaName) == -1) {
      cmbSchemas.remove(0);
      cmbSchemas.add(LocalizedText.getLocalizedString("SELECT"), 0);
      cmbSchemas.add(schemaName);
      cmbSchemas.setText(schemaName);
    } else if (schemaName != null && cmbSchemas.indexOf(schemaName) != -1) {
      cmbSchemas.setText(schemaName);

      String selectedSchemaName = (String) Session.getAttribute(Session.SELECTED_OUTBOUND_SCHEMA);
      if (!schemaName.equals(selectedSchemaName)) {
        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        OutboundSash outboundSash = (OutboundSash) currentSash;
        if (OutboundController.isDatabase() && outboundSash.templatePropertiesScreen.btnConnect.getText().equals(LocalizedText.getLocalizedString(
            "BTN_DISCONN_FROM_DB"))) {
          outboundSash.templatePropertiesScreen.setSchemaSelection(schemaName);
        }
      }
    } else {
      schemaName = cmbSchemas.getItem(0);
      cmbSchemas.setText(schemaName);
      if (cmbSchemas.getItemCount() == 1 && !schemaName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
        setDatabaseSchemaSelection(schemaName);
      }
    }

  }

  /**
   * With no saved table, the combo holds only EMPTY_COMBO. Otherwise a lone EMPTY_COMBO item is
   * dropped and the saved name is added if missing and selected, so a saved ORDERS on an empty
   * combo yields the single item ORDERS.
   */
  private void loadTableNameSelection() {
    String tableName = loop.getTableName() != null ? loop.getTableName() : "";
    if (tableName.length() == 0) {
      cmbTableName.removeAll();
      cmbTableName.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
      cmbTableName.setText(LocalizedText.getLocalizedString("EMPTY_COMBO"));
    } else {
      if ((cmbTableName.indexOf(tableName) == -1) && (cmbTableName.getItemCount() == 1) && (cmbTableName.getItem(0).equals(LocalizedText.getLocalizedString(
          "EMPTY_COMBO")))) {
        cmbTableName.removeAll();
      }

      if (cmbTableName.indexOf(tableName) == -1) {
        cmbTableName.add(tableName);
      }

      cmbTableName.setText(tableName);
    }

  }

  /**
   * A null or empty statement shows as loop-only, which disables the schema and table widgets and
   * the fallback box. The two check boxes are then set from the loop whatever the statement.
   */
  private void loadStatementTypeSelection() {
    String loopStatement = loop.getStatement();
    if ((loopStatement == null) || (loopStatement.length() == 0)) {
      loopStatement = LocalizedText.getLocalizedString("LBL_LOOP_ONLY");
    }

    cmbStatementType.setText(loopStatement);
    btnUpdate.setVisible(true);
    btnCheckForFieldChange.setVisible(true);
    if (loopStatement.equals("INSERT")) {
      btnUpdate.setText(LocalizedText.getLocalizedString("LBL_PERFORM_UPDATE_IF_INSERT_FAILS"));
    } else if (loopStatement.equals("UPDATE")) {
      btnUpdate.setText(LocalizedText.getLocalizedString("LBL_PERFORM_INSERT_IF_UPDATE_FAILS"));
    } else if (loopStatement.equals("DELETE")) {
      btnCheckForFieldChange.setVisible(false);
      btnUpdate.setVisible(false);
    } else {
      selectedTreeItem.setImage(ImageManager.imgLoop24x16);
      btnUpdate.setEnabled(false);
      btnCheckForFieldChange.setVisible(false);
      lblSchemas.setEnabled(false);
      cmbSchemas.setEnabled(false);
      lblTableName.setEnabled(false);
      cmbTableName.setEnabled(false);
    }

    btnUpdate.setSelection(loop.getOnStatementErrorInsertUpdate());
    btnCheckForFieldChange.setSelection(loop.getCheckFieldChange());

  }

  /**
   * The viewer button is enabled only when the loop has a statement and a non-empty table name; it
   * acts on whichever panel's button the screen field currently points at.
   */
  private void toggleShowTableViewer() {

    String stmtType = loop.getStatement();
    String schema = loop.getDatabaseSchema();
    String db = loop.getTableName();

    if (stmtType == null) {
      btnTableViewer.setEnabled(false);
    } else if ((db == null) || (db.length() == 0)) {
      btnTableViewer.setEnabled(false);
    } else {
      btnTableViewer.setEnabled(true);
    }

  }

}
