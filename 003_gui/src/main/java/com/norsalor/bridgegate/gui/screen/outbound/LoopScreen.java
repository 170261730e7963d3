/*
 * Builds the SWT editing screen for one outbound loop chosen in the template tree, with a record
 * properties tab and, outside JSON mode, filtering and data validation tabs. Every widget writes
 * straight into the shared Loop model from focus or selection listeners, so edits apply as they
 * happen and there is no separate save step. The loop type combo picks a composite from a lazily
 * built cache and shows it in a view form; the update listeners of those composites feed the
 * saveLoop... methods, which clear and then rewrite the loop's mapping fields. Tab build order
 * matters: the record tab calls saveInboundRecordTypeSelection before the filtering widgets exist,
 * which is why that method null-checks them.
 */
package com.norsalor.bridgegate.gui.screen.outbound;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;
import com.norsalor.bridgegate.ConditionalFields;
import com.norsalor.bridgegate.EditRule;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.FieldGroupLoop;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.OutboundTemplateMaintenance;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.function.Functions;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.ElseConditionWrapper;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.MenubarManager;
import com.norsalor.bridgegate.gui.control.Session;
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
import com.norsalor.bridgegate.localization.LocalizedValidatorText;
import com.norsalor.util.GeneralUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.Nonnull;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * The loop being edited is held in the inherited loop field, which each tab builder reassigns from
 * DataProvider's current selection before using it.
 */
public class LoopScreen extends OutboundLoopScreenBase {

  /**
   * Tree item for the edited loop; its text and icon are refreshed after changes so the tree shows
   * the model's current state.
   */
  private final TreeItem selectedTreeItem;
  private Table ruleTable; 
  /**
   * Template read from the session when the screen is built; a top-level loop is registered on it
   * as the header or trailer loop when the controller is in header or trailer mode.
   */
  private final OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
  /**
   * The three filter checkboxes act as a group stored in the loop's error type list: an empty list
   * means all records, a leading NONE entry means records without errors, and rule codes mean
   * records with those errors; all records is re-checked whenever the other two are both clear.
   */
  private Button btnAllRecords; 
  private Button btnSpecifyErrors; 
  private Button btnNoErrors; 
  /**
   * Created only by the filtering tab; saveInboundRecordTypeSelection uses null here to tell that
   * the filter widgets do not exist yet, as on its first call from the record tab or in JSON mode.
   */
  private Label lblDataValidationUsageMessage;

  private Combo cmbHL7SegmentId;
  LocalizedCombo cmbInboundRecordType;
  Text txtDescription;
  private Label lblHL7SegmentId;
  ViewForm loopTypeViewForm;
  private Button btnRecordRequired;
  private Table sitlFieldTable;
  private Combo cmbRuleType;
  private Combo cmbConditionalField;
  /**
   * Rule currently loaded into the rule type combo, conditional field combo and field table; set
   * by selectEditRule and written back by the listeners of those three editors.
   */
  private EditRule lastEditRuleSelected = null;
  /**
   * Tree item showing lastEditRuleSelected, relabelled when the rule type changes.
   */
  private TreeItem lastEditRuleTreeItemSelected = null;
  Tree fieldRuleTree;
  /**
   * Minimum and maximum loop counts of the loop's record rule, kept so that the maximum is never
   * left below the minimum after either field loses focus.
   */
  private Text txtMinLoops;
  private Text txtMaxLoops;
  // Row order of the filter rule table
  private final String[] rules = new String[]{LocalizedText.getLocalizedString("RUL_MAX_LOOP_ERR"), //$NON-NLS-1$
      LocalizedText.getLocalizedString("RUL_REQ_REC_FLD_MISSING"), //$NON-NLS-1$
      LocalizedText.getLocalizedString("RUL_MIN_MAX_FLD_LENGTH_ERR"), //$NON-NLS-1$
      LocalizedText.getLocalizedString("RUL_FLD_RANGE_MIN_MAX_LENGTH_ERR"), //$NON-NLS-1$
      LocalizedText.getLocalizedString("RUL_DATE_RANGE_MIN_MAX_ERR"), //$NON-NLS-1$
      LocalizedText.getLocalizedString("RUL_REG_EXPR_ERR"), //$NON-NLS-1$
      LocalizedText.getLocalizedString("RUL_FLD_TYPE_MISMATCH_ERR"), //$NON-NLS-1$
      LocalizedText.getLocalizedString("RUL_SIT_FLD_RULE_ERR_COND_LIST"), //$NON-NLS-1$
      LocalizedText.getLocalizedString("RUL_SIT_FLD_RULE_ERR_EXCLUSION"), //$NON-NLS-1$
      LocalizedText.getLocalizedString(""), //$NON-NLS-1$
      LocalizedText.getLocalizedString("RUL_SIT_FLD_RULE_ERR_PAIRING")}; //$NON-NLS-1$
  private Text txtPositionNumber;
  private Text txtSegmentId;
  private Text txtLoopId;
  /**
   * Source composites keyed by loop type text; each is built on first request and then reused, so
   * switching the loop type away and back shows the same widgets with their earlier state.
   */
  protected LoadingCache<String, Composite> mappingCache;
  /**
   * Mapping derived from the loop when the record tab is built; the cache loader reads it when it
   * first creates the inbound or loop-over composite, so later changes to this field do not reach
   * composites already built.
   */
  private Option<MappingData> mapping = None.of();

  /**
   * Sash holding the screen and its help pane; also relaid out after a loop type change and used
   * to reach the shell.
   */
  private final SashForm parent;
  /**
   * The tabs are built before the help pane is added to the same sash, so the screen takes the
   * first sash weight and help the second.
   */
  public LoopScreen(SashForm centerSash) {
      System.out.println("<LoopScreen> loading...");
    this.parent = centerSash;
      ViewForm childForm = new ViewForm(centerSash, SWT.NONE);
    TabFolder tabFolder = new TabFolder(childForm, SWT.TOP);

    // The selected tree item is captured here and later used for icon, text and header or trailer
    // decisions.
    selectedTreeItem = DataProvider.getSelectedTreeItem();

    // A loop counts as top-most when it has no parent item, or when its parent is itself a Loop
    // with no type.
    if ((this.selectedTreeItem.getParentItem() == null )) {
      isTopMostLoopRecord = true;
    }
    else {
      Object parentItemData = this.selectedTreeItem.getParentItem().getData();

      if ((parentItemData != null) && (parentItemData instanceof Loop) && (((Loop)parentItemData).getType() == null)) {
        isTopMostLoopRecord = true;
      }
    }
    showRecordProperties(tabFolder);
    // JSON templates get only the record tab, so the filtering and validation widgets stay null in
    // that mode.
    if (!OutboundController.isJSON()) {
    showFilteringProperties(tabFolder);
    createDataValidationProperties(tabFolder);
    }

    childForm.setContent(tabFolder);

    // The registry key stores the help pane position; JSON templates use their own key and help
    // page, so each mode remembers its own split.
    String registryKey = "/bridgegate/client/4.0/outbound/LoopScreen";
    if(OutboundController.isJSON()){
        registryKey = "/bridgegate/client/4.0/outbound/JSONLoopScreen";
        Utils.createHelpScreen(centerSash, "/Workbench/screens/outbound/jsonloop.html", registryKey, true);
    } else {
    Utils.createHelpScreen(centerSash, "/Workbench/screens/outbound/loop.html", registryKey, true);
    }
                 
    // y is the help pane's share in percent, read from the registry with "50" as the default; with
    // y = 30 the weights are {70, 30}, and with the default both panes get 50.
    int y = Utils.getHelpScreenPosition(registryKey, "50");
    centerSash.setWeights(new int[]{100-y, y});

    Utils.changeStyles(centerSash);
  }

  /**
   * This method creates the hosting composite for configuring the record level settings
   * @param tabFolder The tabfolder that is hosting all of the tabs for configuring the record settings
   */
  void showRecordProperties(TabFolder tabFolder) {
    // Builds the record tab: description, optional HL7 segment id, loop type combo, EDI fields and
    // the type-specific source composite below them.
    TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
    tabItem.setText(LocalizedText.getLocalizedString("LBL_DISPLAY_REC_PROP"));
    tabItem.setImage(ImageManager.imgViewerIcon16);
    loop = (Loop)DataProvider.getSelectedItem();
    // The mapping is worked out before the null check, and the cache loader reads it later when
    // building composites.
    mapping = MappingDataGenerator.getMappingData(this.loop);
    if (loop == null) {
      return;
    }
    ScrolledComposite scroller = new ScrolledComposite(tabFolder, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
    Composite centerComposite = generateRecordComposite(scroller);
    scroller.setContent(centerComposite);
    scroller.setExpandHorizontal(true);
    scroller.setExpandVertical(true);
    // Minimum content size; beyond it the scroller shows scroll bars instead of squeezing the
    // form.
    scroller.setMinWidth(370);
    scroller.setMinHeight(575);    
    scroller.getVerticalBar().setPageIncrement(200);
    // Runs once on open so the loop and the view form match the combo's initial selection; this
    // also clears the statement, table name and insert-update settings and rewrites the loop type
    // as that method does.
    saveInboundRecordTypeSelection();
    tabItem.setControl(scroller);
    centerComposite.layout(true);
    Utils.changeStyles(centerComposite);
  }

  /**
   * Lays out one row per setting with labels at x = 10 and inputs from x = 150 to 10 pixels from
   * the right edge, each row attached below the previous label, and lets the loop type view form
   * fill the rest.
   */
  protected Composite generateRecordComposite(ScrolledComposite scroller) {
    Composite centerComposite = new Composite(scroller, SWT.NONE);
    centerComposite.setLayout(new FormLayout());
    Label lblDescription = new Label(centerComposite, SWT.NONE);
    lblDescription.setText(LocalizedText.getLocalizedString(""));
    txtDescription = new Text(centerComposite, SWT.BORDER);
    // The description is saved when the field loses focus, not on each keystroke.
    txtDescription.addFocusListener(new FocusAdapter() {
      @Override
	public void focusLost(FocusEvent event) {
        saveDescriptionSelection();
      }     });
    // The HL7 segment id row is created only for HL7 templates, so its fields stay null otherwise
    // and every use of them is guarded by the same check.
    if (OutboundController.isHL7()) {
      lblHL7SegmentId = new Label(centerComposite, SWT.NONE);
      lblHL7SegmentId.setText(LocalizedText.getLocalizedString("") + ":");
      cmbHL7SegmentId = new Combo(centerComposite, SWT.BORDER);
      cmbHL7SegmentId.setItems(DataProvider.getHL7SegmentIdComboValues());
      cmbHL7SegmentId.addFocusListener(new FocusAdapter() {
        @Override
		public void focusLost(FocusEvent event) {
          saveHL7SegmentIdSelection();
        }});
      // Saved both on selection and on focus loss, so a segment id typed by hand is stored as well
      // as one picked from the list.
      cmbHL7SegmentId.addListener(SWT.Selection, new Listener() {
        public void handleEvent(Event event) {
          saveHL7SegmentIdSelection();
        }});
    }
    Label lblInboundRecordType = new Label(centerComposite, SWT.NONE);
    lblInboundRecordType.setText(LocalizedText.getLocalizedString("LBL_LOOP_REC_OPTIONAL"));
    // Read-only, so only entries from loopRecordOptions can become the loop type text.
    cmbInboundRecordType = new LocalizedCombo(centerComposite, SWT.BORDER | SWT.READ_ONLY);
    loopTypeViewForm = new ViewForm(centerComposite, SWT.NONE);
    loopTypeViewForm.setData("LOOPOVERCNSTNT");
    // The cache must exist before the combo is populated and selected, because
    // saveInboundRecordTypeSelection looks up the view form content in it.
    mappingCache = buildMappingCache(loopTypeViewForm);
    populateInboundRecordTypeCombo();
    FormData data = new FormData();
    data.top = new FormAttachment(0, 10);
    data.left = new FormAttachment(0, 10);
    lblDescription.setLayoutData(data);
    data = new FormData();
    data.top = new FormAttachment(0, 10);
    data.left = new FormAttachment(0, 150);
    data.right = new FormAttachment(100, -10);
    txtDescription.setLayoutData(data);
    // nextTop tracks the label of the last row placed, so optional rows can be skipped without
    // breaking the attachment chain.
    Control nextTop = lblDescription;
    if (OutboundController.isHL7()) {
      data = new FormData();
      data.top = new FormAttachment(nextTop, 8);
      data.left = new FormAttachment(0, 10);
      lblHL7SegmentId.setLayoutData(data);
      data = new FormData();
      data.top = new FormAttachment(nextTop, 8);
      data.left = new FormAttachment(0, 150);
      data.right = new FormAttachment(100, -10);
      cmbHL7SegmentId.setLayoutData(data);
      nextTop = lblHL7SegmentId;
    }
    data = new FormData();
    data.top = new FormAttachment(nextTop, 8);
    data.left = new FormAttachment(0, 10);
    lblInboundRecordType.setLayoutData(data);
    data = new FormData();
    data.top = new FormAttachment(nextTop, 8);
    data.left = new FormAttachment(0, 150);
    data.right = new FormAttachment(100, -10);
    cmbInboundRecordType.setLayoutData(data);
    nextTop = lblInboundRecordType;
    // Returns the last EDI label, or the loop type label unchanged when the template is not EDI.
    nextTop = addEDIProperties(centerComposite, nextTop);
    // The view form is attached below the last row and to all other edges, so the type-specific
    // composite gets all remaining space.
    data = new FormData();
    data.top = new FormAttachment(nextTop, 8);
    data.left = new FormAttachment(0, 0);
    data.right = new FormAttachment(100, 0);
    data.bottom = new FormAttachment(100, 0);
    loopTypeViewForm.setLayoutData(data);
    // Loaded after the widgets exist, so the description and HL7 values reflect the loop as it is
    // when the screen opens.
    loadDescriptionSelection();
    if (OutboundController.isHL7()) {
      loadHL7SegmentIdSelection();
    }
    Utils.changeStyles(centerComposite);
    return centerComposite;
  }

/**
 * Builds the cache of source composites, one per loop record type.
 */
protected LoadingCache<String, Composite> buildMappingCache(final Composite parent) {
  // The loader matches the key against fixed type names; any other key, including the blank key
  // used for a placeholder selection, gets a plain RecordOptionsComposite.
  return CacheBuilder.newBuilder().build(new CacheLoader<String, Composite>() {

    @Override
    public Composite load(@Nonnull final String key) throws Exception {
      final Composite composite;
      if ("INBOUND_DATA".equals(key)) {
        // Only an inbound mapping is passed on; any other kind of current mapping leaves the
        // inbound tree without an initial selection.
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
        // The list starts with the localized SELECT entry so the first combo item is a prompt,
        // which saveSourceName treats as no selection.
        List<String> fields = Lists.newArrayList(LocalizedText.getLocalizedString("SELECT"));
        fields.addAll(Arrays.asList(DataProvider.getVariablesFound(true)));
        composite = new SourceNameComposite(parent, "LBL_VAR_COLL", "VARIABLE_COLLECTION", fields);
      } else if ("CUSTOM_DB_FIELD".equals(key)) {
        List<String> fields = Lists.newArrayList(LocalizedText.getLocalizedString("SELECT"));
        // Custom DB fields are requested with a null argument to DataProvider, and the results
        // follow the SELECT prompt.
        fields.addAll(Arrays.asList(DataProvider.getCustomDBFieldsFound(null)));
        composite = new SourceNameComposite(parent, "CUSTOM_DB_FIELDS", "CUSTOM_DB_FIELD", fields);
      } else if ("RECORD_LOOP_CONTROL".equals(key)){
        // Gets the full current mapping, of any kind, as its initial data source value.
        LoopOverComposite sourceComposite = new LoopOverComposite(parent, mapping);
        sourceComposite.addUpdateListener(new UpdateListener<Option<MappingData>>() {
          @Override
          public void valueChanged(Option<MappingData> oldValue, Option<MappingData> newValue) {
            saveLoopOverValueMapping(newValue);
          }
        });
        composite = sourceComposite;
      } else {
        // No listener is added here; its checkboxes write to the loop directly.
        composite = new RecordOptionsComposite(parent);
      }
      return composite;
    }
  });
  
}

/**
 * Returns the list of options for the loop drop down.
 * @return options that can be selected by the user
 */
List<String> loopRecordOptions() {
  // Entries are stored as key names; list position matters because populateInboundRecordTypeCombo
  // selects by index and the first entry is the prompt.
  List<String> options = Lists.newArrayList(
      "SELECT", 
      "INBOUND_DATA", 
      "GLOBAL_SEGMENT_COUNT", 
      "SEGMENT_COUNT", 
      "VARIABLE_COLLECTION", 
      "CUSTOM_DB_FIELD", 
      "STATUS_MESSAGES", 
      "PROCESSING_ERRORS", 
      "TRANSLATION_ERRORS", 
      "VALIDATION_ERRORS");
  // The EDI validation error types are offered only when the inbound side is EDI, and they sit
  // before the loop control entry, which is always last.
  if(OutboundController.isInboundDependencyEDI()){
    options.add("SEG_VAL_ERR"); 
    options.add("ELEM_VAL_ERR"); 
    options.add("TRN_SET_VAL_ERR"); 
    options.add("");

  }
  options.add("RECORD_LOOP_CONTROL");
  return options;
}

/**
 * Fills the loop type combo and selects the entry matching the loop's stored type.
 */
protected void populateInboundRecordTypeCombo() {
    final List<String> options = loopRecordOptions();

    cmbInboundRecordType.setItems(options);
  // Changing the type drops the old source type and name and resets the inherited source selection
  // state before the new composite is shown.
  cmbInboundRecordType.addSelectionListener(new SelectionAdapter() {
    @Override
	public void widgetSelected(SelectionEvent e) {
      saveInboundRecordTypeSelection();
      loop.setSourceType(null);
      loop.setLoopSourceName(null);
      selectedInboundDataTreeItem =null;
      savedSourceType = "";
      //Refresh the screen
      parent.layout(true);
    }});
  // A loop type that is not in the list falls back to inbound data
  final Option<String> selection = Option.of(this.loop.getType()).map(new Function<String, String>(){

    @Override
    public String apply(String input) {
      // A stored type not in the list is a name taken from an inbound record or field by
      // saveLoopRecordMapping, so it selects the INBOUND_DATA entry; a null type gives an empty
      // Option.
      return options.contains(input) ? input : "INBOUND_DATA";
    }});
  
  // An empty selection falls back to index 0, the SELECT prompt; for example a stored
  // SEGMENT_COUNT selects index 3.
  int selected = selection.flatMap(Functions.indexIn(options)).getOrElse(0);
  cmbInboundRecordType.select(selected);

  }
  /**
   * Adds position number, segment id and loop id rows for EDI templates only and returns the
   * control that the next row must attach below.
   */
  private Control addEDIProperties(Composite centerComposite, Control topWidget) {
    Control nextTop = topWidget;
    if (OutboundController.isEDI()) {
      Label lblPositionNumber = new Label(centerComposite, SWT.NONE);
      lblPositionNumber.setText(LocalizedText.getLocalizedString("POSITION_NUMBER"));
      // A null model value is shown as a blank field.
      txtPositionNumber = new Text(centerComposite, SWT.BORDER);
      txtPositionNumber.setText(loop.getPositionNumber() == null ?
       "" : loop.getPositionNumber());
       // Each EDI field is saved on focus loss; a failure from the model is shown in an
       // ExceptionScreen, not thrown into SWT.
       txtPositionNumber.addFocusListener(new FocusAdapter() {
          @Override
          public void focusLost(FocusEvent event) {
            try {
              loop.setPositionNumber(txtPositionNumber.getText());
            } catch(Throwable t) {
              new ExceptionScreen(t);
            }
          }
        });
      Label lblSegmentId = new Label(centerComposite, SWT.NONE);
      lblSegmentId.setText(LocalizedText.getLocalizedString("SEGMENT_ID"));
      txtSegmentId = new Text(centerComposite, SWT.BORDER);
      txtSegmentId.setText(loop.getSegmentId() == null ?
       "" : loop.getSegmentId());
       txtSegmentId.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
              try {
              loop.setSegmentId(txtSegmentId.getText());
              } catch(Throwable t) {
                new ExceptionScreen(t);
              }
            }
          });
          
      Label lblLoopId = new Label(centerComposite, SWT.NONE);
      lblLoopId.setText(LocalizedText.getLocalizedString("LOOP_ID"));
      txtLoopId = new Text(centerComposite, SWT.BORDER);
      txtLoopId.setText(loop.getLoopId() == null ?
       "" : loop.getLoopId());
      txtLoopId.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
      try {
        loop.setLoopId(txtLoopId.getText());
      } catch(Throwable t) {
        new ExceptionScreen(t);
      }
            }
          });
          FormData data = new FormData();
          data.top = new FormAttachment(nextTop, 12);
          data.left = new FormAttachment(0, 10);
          lblPositionNumber.setLayoutData(data);
          data = new FormData();
          data.top = new FormAttachment(nextTop, 8);
          data.left = new FormAttachment(0, 150);
          data.right = new FormAttachment(100, -10);
          txtPositionNumber.setLayoutData(data);
          nextTop = lblPositionNumber;
          data = new FormData();
          data.top = new FormAttachment(nextTop, 12);
          data.left = new FormAttachment(0, 10);
          lblSegmentId.setLayoutData(data);
          data = new FormData();
          data.top = new FormAttachment(nextTop, 8);
          data.left = new FormAttachment(0, 150);
          data.right = new FormAttachment(100, -10);
          txtSegmentId.setLayoutData(data);
          nextTop = lblSegmentId;
          data = new FormData();
          data.top = new FormAttachment(nextTop, 12);
          data.left = new FormAttachment(0, 10);
          lblLoopId.setLayoutData(data);
          data = new FormData();
          data.top = new FormAttachment(nextTop, 8);
          data.left = new FormAttachment(0, 150);
          data.right = new FormAttachment(100, -10);
          txtLoopId.setLayoutData(data);
          nextTop = lblLoopId;
    }
    // Unchanged topWidget when no rows were added.
    return nextTop;

  }

  /**
   * Always removes the old mapping first; the source type and name are set only for a real choice,
   * so picking the SELECT or empty prompt leaves the loop with no source.
   */
  private void saveSourceName(String sourceType, String sourceName) {
    loop.removeMapping();
    if (!LocalizedText.getLocalizedString("SELECT").equals(sourceName)
        && !LocalizedText.getLocalizedString("EMPTY_COMBO").equals(sourceName)) {
      loop.setSourceType(sourceType);
      loop.setLoopSourceName(sourceName);
    }
    OutboundController.setIcon(loop, selectedTreeItem,
        OutboundController.isHeader() , OutboundController.isTrailer() );
  }

  /**
   * Updates the tree label as well, since the loop's string form includes the description.
   */
  public void saveDescriptionSelection() {
      loop.setDescription(this.txtDescription.getText());
      selectedTreeItem.setText(loop.toString());
  }
  protected void loadDescriptionSelection() {
    // A null description is shown as a blank field.
    txtDescription.setText(loop.getDescription() !=null ? loop.getDescription() : "");
  }
  /**
   * The HL7 segment id is kept as the value of a CONSTANT field on the loop, created here when
   * absent.
   */
  private void saveHL7SegmentIdSelection() {
    try {
      if (loop.getField() == null ) {
        Field hl7Field = new Field();
        hl7Field.setFieldType("CONSTANT");
        loop.setField(hl7Field);
      }
      String segId = cmbHL7SegmentId.getText();
      // A null, blank, SELECT or EMPTY_COMBO entry keeps the field but clears its value.
      if (segId == null || segId.equals(LocalizedText.getLocalizedString("SELECT")) || segId.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || (segId.trim().length() == 0)) {
        loop.getField().setValue(null);
      }
      else if (segId.equals(LocalizedText.getLocalizedString("LBL_LOOP_ONLY"))) {
        // The LBL_LOOP_ONLY entry removes the field altogether, so no segment value is attached to
        // the loop.
        loop.setField(null);
      } else {
        loop.getField().setValue(cmbHL7SegmentId.getText());
      }
    } catch(Throwable t) {
      new ExceptionScreen(t);
    }
  }
  /**
   * When the loop has no field yet, one is created holding the LBL_LOOP_ONLY text, so the combo
   * shows that entry for such loops.
   */
  private void loadHL7SegmentIdSelection() {
    try {
      if (loop.getField() == null ) {
        Field hl7Field = new Field();
        hl7Field.setFieldType("CONSTANT");
        hl7Field.setValue((LocalizedText.getLocalizedString("LBL_LOOP_ONLY")));
        loop.setField(hl7Field);
      }
      String segId = loop.getField().getValue();
      if (segId == null ) {
        // A field with a null value selects the first combo entry.
        cmbHL7SegmentId.select(0);
      } else {
        cmbHL7SegmentId.setText(segId);
      }
    } catch(Throwable t) {
      new ExceptionScreen(t);
    }
  }
  /**
   * This method is for creating the hosting composite for configuring the filtering settings
   * @param tabFolder The tabfolder that is hosting all of the tabs for configuring the record settings
   */

  private void showFilteringProperties(TabFolder tabFolder) {
    // Builds the filtering tab: the three record filter checkboxes and a table of error rules with
    // a checkbox in each row.
    TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
    tabItem.setText(LocalizedText.getLocalizedString("FILTER_OPTS"));
    tabItem.setImage(ImageManager.imgViewerIcon16);
    loop = (Loop)DataProvider.getSelectedItem();
    if (loop == null) {
      return;
    }
    //Clear out old filter settings if no loop type is set
    String loopType = loop.getType() != null ? loop.getType() : "";
    // Without a loop type no error filters apply, so any stored list is replaced by an empty one
    // and the filter controls are hidden below.
    if (loopType.length() == 0 ) {
      loop.setErrorTypeList(new ArrayList<String>());
    }
    ScrolledComposite scroller = new ScrolledComposite(tabFolder, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
    Composite centerComposite = new Composite(scroller, SWT.NONE);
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
    // The note is shown exactly when the other filter controls are hidden.
    lblDataValidationUsageMessage.setVisible(loopType.length() == 0);
    btnNoErrors = new Button(centerComposite, SWT.CHECK);
    btnNoErrors.setText(LocalizedText.getLocalizedString("BTN_INC_RECORDS_THAT_DONT_HAVE_ERRORS"));
    btnNoErrors.setEnabled(loopType.length() > 0);
    btnNoErrors.setVisible(loopType.length() > 0);
    btnSpecifyErrors = new Button(centerComposite, SWT.CHECK);
    btnSpecifyErrors.setText(LocalizedText.getLocalizedString("BTN_INC_RECORDS_THAT_HAVE_FOLLOWING_ERRORS"));
    btnSpecifyErrors.setEnabled(loopType.length() > 0);
    btnSpecifyErrors.setVisible(loopType.length() > 0);
    // Choosing all records unchecks and disables everything else and empties the error list; it
    // also re-checks itself, so clicking it cannot clear it.
    btnAllRecords.addListener(SWT.Selection, new Listener() {
        @Override
		public void handleEvent(Event event) {
          btnAllRecords.setSelection(true);
          btnNoErrors.setSelection(false);
          btnSpecifyErrors.setSelection(false);
          ruleTable.setEnabled(false);
          loop.setErrorTypeList(new ArrayList<String>());
          for (int i = 0; i < ruleTable.getItemCount(); i++) {
              TableItem item = ruleTable.getItem(i);
              Button button = (Button)item.getData();
              button.setSelection(false);
              button.setEnabled(false);
          }
        }});
    // NONE is inserted at the front of the list, and only once, so checking the box twice adds no
    // duplicate; unchecking removes it and leaves any rule codes in place.
    btnNoErrors.addListener(SWT.Selection, new Listener() {
      @Override
	public void handleEvent(Event event) {
        btnAllRecords.setSelection(false);
        if (btnNoErrors.getSelection()){
          ArrayList<String> errors = loop.getErrorTypeList();
          if (errors == null) {
            errors = new ArrayList<String>();
          }
          if (!errors.contains("NONE")){
            errors.add(0,"NONE");
          }
          loop.setErrorTypeList(errors);
        }
        else {
          ArrayList<String> errors = loop.getErrorTypeList();
          if (errors == null) {
            errors = new ArrayList<String>();
          }
          errors.remove("NONE");
          loop.setErrorTypeList(errors);
        }
        // With neither narrower option checked, the screen returns to the all records state.
        if (!btnNoErrors.getSelection() && !btnSpecifyErrors.getSelection()){
          btnAllRecords.setSelection(true);
        }
      }});
    // Turning on specific errors enables the row checkboxes; turning it off disables and clears
    // them and rebuilds the list as just NONE or empty, depending on the no-errors box.
    btnSpecifyErrors.addListener(SWT.Selection, new Listener() {
      @Override
	public void handleEvent(Event event) {
        btnAllRecords.setSelection(false);
        if (btnSpecifyErrors.getSelection() ){
          ruleTable.setEnabled(true);
          for (int i = 0; i < ruleTable.getItemCount(); i++) {
              TableItem item = ruleTable.getItem(i);
              Button button = (Button)item.getData();
              button.setEnabled(true);
          }
        }
        else {
          ruleTable.setEnabled(false);
          for (int i = 0; i < ruleTable.getItemCount(); i++) {
              TableItem item = ruleTable.getItem(i);
              Button button = (Button)item.getData();
              button.setEnabled(false);
          }
        }
        if (!btnSpecifyErrors.getSelection()) {
          ArrayList<String> errors = new ArrayList<String>();
          if (btnNoErrors.getSelection() ) {
            errors.add("NONE");
          }
          loop.setErrorTypeList(errors);
          for (int i = 0; i < ruleTable.getItemCount(); i++) {
              TableItem item = ruleTable.getItem(i);
              Button button = (Button)item.getData();
              button.setSelection(false);
              button.setEnabled(false);
          }
        }
        if (!btnNoErrors.getSelection() && !btnSpecifyErrors.getSelection()){
          btnAllRecords.setSelection(true);
        }
      }});
    // Starts disabled; loading below or the specific errors box enables it.
    ruleTable = new Table(centerComposite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
    ruleTable.setLinesVisible(true);
    ruleTable.setHeaderVisible(true);

    TableColumn column = new TableColumn(ruleTable, SWT.NONE);
    column.setText(LocalizedText.getLocalizedString("COL_SELECT"));
    column.setWidth(44);
    column = new TableColumn(ruleTable, SWT.NONE);
    column.setText(LocalizedText.getLocalizedString("COL_ERR_TYPE"));
    column.setWidth(460);
    ruleTable.setEnabled(false);
    ruleTable.setVisible(loopType.length() > 0 );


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

      // Rows follow the order of the rules array, with a checkbox set into column 0 by a
      // TableEditor and stored as the row's data so listeners can find it.
      for (String rule : rules) {
        TableItem item = new TableItem(ruleTable, SWT.NONE);
        TableEditor editor = new TableEditor(ruleTable);
        Button button = new Button(ruleTable, SWT.CHECK);
        button.setBackground(Session.getWhite());
        button.pack();
        // Each click rebuilds the whole list: NONE first when the no-errors box is checked, then
        // the code of every checked row from top to bottom; for example no-errors plus rows 0 and
        // 2 give NONE, MAX_LOOPS, LENGTH.
        button.addListener(SWT.Selection, new Listener() {
          @Override
		public void handleEvent(Event event) {
            ArrayList<String> errors = new ArrayList<String>();
            if (btnNoErrors.getSelection() ) {
              errors.add("NONE");
            }
            loop.setErrorTypeList(errors);
            for(int i = 0; i < ruleTable.getItemCount(); i++) {
              TableItem item = ruleTable.getItem(i);
              Button button = (Button)item.getData();
              if (button.getSelection()){
                String type = item.getText(1 );
                // The row label is mapped back to its stored code; the list was already set on the
                // loop, so adding to it after setErrorTypeList fills the same list.
                errors.add(getLocalizedRuleTypeFromCore(type));
              }
            }
          }});
        // The button is stored after the listener is added, but before any click can occur.
        item.setData(button);
        editor.minimumWidth = button.getSize().x;
        editor.horizontalAlignment = SWT.CENTER;
        editor.setEditor(button, item, 0);
        item.setText(1, rule);
      }
      // Restores the checkbox state from the saved list; a list longer than 65000 entries is
      // replaced by a single NONE.
      ArrayList<String> errors = loop.getErrorTypeList();
      if (errors.size() > 65000) {
        errors.clear();
        errors.add("NONE");
      }
      if (errors.size() > 0 ) {
        // NONE checks the no-errors box; any other entry enables the table, checks the specific
        // errors box and ticks the matching row.
        for (Object e : errors) {
          String type = (String)e;
          if (type.equals("NONE") ) {
            btnNoErrors.setSelection(true);
          }
          else {
          ruleTable.setEnabled(true);
          btnSpecifyErrors.setSelection(true);
          setRuleTypeTableItemFromCore(type);
          }
        }
      }
      else {
        // An empty list is shown as all records.
        btnAllRecords.setSelection(true);
      }


    tabItem.setControl(scroller);
    centerComposite.layout(true);
    Utils.changeStyles(centerComposite);
  }

  /**
   * Applies the loop type combo's choice to the loop: clears INBOUND_RECORD-only settings, shows
   * or hides the filter controls, sets the type, shows the matching cached composite and refreshes
   * the tree item.
   */
  private void saveInboundRecordTypeSelection() {
    try {
      //Clear out attributes that only apply if using standard INBOUND_RECORD type
      loop.setStatement(null);
      loop.setTableName(null);
      loop.setOnStatementErrorInsertUpdate(null);
      // A placeholder choice is recognised in both localized and raw form and turned into a blank
      // type before anything else uses it.
      String inboundRecordType = cmbInboundRecordType.getText();
      if (LocalizedText.getLocalizedString("SELECT").equals(inboundRecordType)
          || LocalizedText.getLocalizedString("EMPTY_COMBO").equals(inboundRecordType)
          ||"SELECT".equals(inboundRecordType)
          || "EMPTY_COMBO".equals(inboundRecordType)
          ){
        inboundRecordType = "";
        // Skipped when the filtering tab has not been built, such as on the first call from the
        // record tab or in JSON mode.
        if (lblDataValidationUsageMessage != null){
          btnNoErrors.setEnabled(false);
          lblDataValidationUsageMessage.setVisible(true);
          btnNoErrors.setSelection(false);
          btnSpecifyErrors.setEnabled(false);
          btnSpecifyErrors.setSelection(false);
          btnAllRecords.setSelection(true);
          loop.setErrorTypeList(new ArrayList<String>());
          
          for (int i = 0; i < ruleTable.getItemCount(); i++) {
              TableItem item = ruleTable.getItem(i);
              item.setGrayed(true);
              Button button = (Button)item.getData();
              button.setSelection(false);
              button.setEnabled(false);
          }
          ruleTable.setEnabled(false);
          btnNoErrors.setVisible(false);
          btnSpecifyErrors.setVisible(false);
          ruleTable.setVisible(false);
        }
      }
      else {
        if (lblDataValidationUsageMessage != null){
          lblDataValidationUsageMessage.setVisible(false);
          btnNoErrors.setEnabled(true);
          btnSpecifyErrors.setEnabled(true);
          btnNoErrors.setVisible(true);
          btnSpecifyErrors.setVisible(true);
          ruleTable.setVisible(true);
        }
      }
      // The final type depends on both this chain and the later assignment: blank gives null,
      // INBOUND_DATA keeps the stored type, which holds the inbound record name, and any other
      // entry becomes the combo text.
      if(LocalizedText.getLocalizedString("VARIABLE_COLLECTION").equals(inboundRecordType)){
        loop.setType("VARIABLE_COLLECTION");
      }
      else if (LocalizedText.getLocalizedString("CUSTOM_DB_FIELD").equals(inboundRecordType)) {
        loop.setType("CUSTOM_DB_FIELD");
      }
      else if (LocalizedText.getLocalizedString("RECORD_LOOP_CONTROL").equals(inboundRecordType)) {
        loop.setType("RECORD_LOOP_CONTROL");
      }
      else if(!"INBOUND_DATA".equals(inboundRecordType) ){
        loop.setType(null);
      }
      
      // LoadingCache.get builds the composite on first use; a failure there is reported by the
      // catch below.
      if (loopTypeViewForm != null && mappingCache != null && inboundRecordType != null) {
      loopTypeViewForm.setContent(mappingCache.get(inboundRecordType));
      }
      
      // These EDI validation error types and a blank choice all blank the loop's parent string.
      if ("SEG_VAL_ERR".equals(inboundRecordType)) { 
        loop.setParentString("");
      }
      else if ("ELEM_VAL_ERR".equals(inboundRecordType)) { 
        loop.setParentString("");     
      }
      else if ("TRN_SET_VAL_ERR".equals(inboundRecordType)) { 
        loop.setParentString("");  
      }
      else if ("".equals(inboundRecordType)) { 
        loop.setParentString("");  
      }
      // The loop is flagged as mapped and its file type cleared whatever the choice.
      loop.hasMapping = true;
      loop.setFileType(null);
      // INBOUND_DATA is never stored as a type, since the inbound record chosen in its composite
      // supplies the type instead.
      if (!("".equals(inboundRecordType)) && !"INBOUND_DATA".equals(inboundRecordType)) {
        loop.setType(inboundRecordType);
      } else {
        GeneralUtil.noop();
      }
      OutboundController.setIcon(loop, selectedTreeItem, OutboundController.isHeader(),
          OutboundController.isTrailer());
      // Only a top-level item is registered as the template's header or trailer loop.
      if (OutboundController.isHeader()) {
        if (selectedTreeItem.getParentItem() == null) {
          otMaint.setHeaderLoop(loop);
        }
      }
      if (OutboundController.isTrailer()) {
        if (selectedTreeItem.getParentItem() == null) {
          otMaint.setTrailerLoop(loop);
        }
      }
      // Refreshes the tree label after the type change, then relays out the view form so the newly
      // shown composite is sized.
      selectedTreeItem.setText(loop.toString());
      loopTypeViewForm.layout(true);
    } catch(Throwable t) {
      new ExceptionScreen(t);
    }
  }

  // Checks the rule table row that matches the stored error type
  private void setRuleTypeTableItemFromCore(String type) {
    // Row indices must match the order of the rules array and the codes in
    // getLocalizedRuleTypeFromCore; an unknown code ticks no row.
    if (type.equals("MAX_LOOPS")){
      TableItem item = ruleTable.getItem(0);
      Button button = (Button)item.getData();
      button.setSelection(true);
    }
    else if (type.equals("REQUIRED") ){
      TableItem item = ruleTable.getItem(1);
      Button button = (Button)item.getData();
      button.setSelection(true);
    }
    else if (type.equals("LENGTH")) {
      TableItem item = ruleTable.getItem(2);
      Button button = (Button)item.getData();
      button.setSelection(true);
    }
    else if (type.equals("RANGE")) {
      TableItem item = ruleTable.getItem(3);
      Button button = (Button)item.getData();
      button.setSelection(true);
    }
    else if (type.equals("DATE_RANGE")) {
      TableItem item = ruleTable.getItem(4);
      Button button = (Button)item.getData();
      button.setSelection(true);
    }
    else if (type.equals("REGULAR_EXPRESSION")) {
      TableItem item = ruleTable.getItem(5);
      Button button = (Button)item.getData();
      button.setSelection(true);
    }
    else if (type.equals("DATE_INT")) {
      TableItem item = ruleTable.getItem(6);
      Button button = (Button)item.getData();
      button.setSelection(true);
    }
    else if (type.equals("LIST_CONDITIONAL")) {
      TableItem item = ruleTable.getItem(7);
      Button button = (Button)item.getData();
      button.setSelection(true);
    }
    else if (type.equals("EXCLUSION")) {
      TableItem item = ruleTable.getItem(8);
      Button button = (Button)item.getData();
      button.setSelection(true);
    }
    else if (type.equals("CONDITIONAL")) {
      TableItem item = ruleTable.getItem(9);
      Button button = (Button)item.getData();
      button.setSelection(true);
    }
    else if (type.equals("PAIRING")) {
      TableItem item = ruleTable.getItem(10);
      Button button = (Button)item.getData();
      button.setSelection(true);
    }
  }
  
  // Maps a localized rule table label to its stored error type
  private String getLocalizedRuleTypeFromCore(String type) {
    // Compares the label with each localized rule text in turn; a label that matches none gives an
    // empty code, which is still added to the error list.
    String retVal;
    if (type.equals(LocalizedText.getLocalizedString("RUL_MAX_LOOP_ERR"))) {
      retVal = "MAX_LOOPS";
    }
    else if (type.equals(LocalizedText.getLocalizedString("RUL_REQ_REC_FLD_MISSING")) ){
      retVal = "REQUIRED";
    }
    else if (type.equals(LocalizedText.getLocalizedString("RUL_MIN_MAX_FLD_LENGTH_ERR"))) {
      retVal = "LENGTH";
    }
    else if (type.equals(LocalizedText.getLocalizedString("RUL_FLD_RANGE_MIN_MAX_LENGTH_ERR"))) {
      retVal = "RANGE";
    }
    else if (type.equals(LocalizedText.getLocalizedString("RUL_DATE_RANGE_MIN_MAX_ERR"))) {
      retVal = "DATE_RANGE";
    }
    else if (type.equals(LocalizedText.getLocalizedString("RUL_REG_EXPR_ERR"))) {
      retVal = "REGULAR_EXPRESSION";
    }
    else if (type.equals(LocalizedText.getLocalizedString("RUL_FLD_TYPE_MISMATCH_ERR"))) {
      retVal = "DATE_INT";
    }
    else if (type.equals(LocalizedText.getLocalizedString("RUL_SIT_FLD_RULE_ERR_COND_LIST"))) {
      retVal = "LIST_CONDITIONAL";
    }
    else if (type.equals(LocalizedText.getLocalizedString("RUL_SIT_FLD_RULE_ERR_EXCLUSION"))) {
      retVal = "EXCLUSION";
    }
    else if (type.equals(LocalizedText.getLocalizedString(""))) {
      retVal = "CONDITIONAL";
    }
    else if (type.equals(LocalizedText.getLocalizedString("RUL_SIT_FLD_RULE_ERR_PAIRING"))) {
      retVal = "PAIRING";
    }
    else {
      retVal = "";
    }
    return retVal;
  }
  
   /**
    * Builds the data validation tab: record rule settings for loop counts and whether the record
    * is required, plus a tree of situational field rules and their editors.
    */
   private void createDataValidationProperties(TabFolder tabFolder) {
      TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
      tabItem.setText(LocalizedText.getLocalizedString("LBL_DATA_VALIDATION"));
      tabItem.setImage(ImageManager.imgViewerIcon16);
      ScrolledComposite scroller = new ScrolledComposite(tabFolder, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
      Composite dataValidationComposite = new Composite(scroller, SWT.NONE);
      dataValidationComposite.setLayout(new FormLayout());
      scroller.setContent(dataValidationComposite);
      scroller.setExpandHorizontal(true);
      scroller.setExpandVertical(true);
      scroller.setMinWidth(275);
      scroller.setMinHeight(325);    
      scroller.getVerticalBar().setPageIncrement(200);

      loop = (Loop)DataProvider.getSelectedItem();
      if (loop == null) {
        return;
      }
  
      Label lblMinLoops = new Label(dataValidationComposite, SWT.NONE);
      lblMinLoops.setText(LocalizedText.getLocalizedString("LBL_MIN_LOOPS"));
      txtMinLoops = new Text(dataValidationComposite, SWT.BORDER);
      // Nine digits at most keep Integer.parseInt within int range, since 999999999 is below
      // 2147483647.
      txtMinLoops.setTextLimit(9);
      txtMinLoops.addKeyListener(new KeyAdapter() {
        @Override
        public void keyPressed(KeyEvent evt) { 
          Utils.checkInteger(evt);
        }
      });
      txtMinLoops.addFocusListener(new FocusAdapter() {
        @Override
        public void focusLost(FocusEvent event) {
          try {
            // The record rule is created further down when missing, so it exists before any of
            // these listeners can fire.
            EditRule rule = loop.getRecordRule();
            // A blank minimum becomes 0.
            if ((txtMinLoops.getText() == null) || (txtMinLoops.getText().trim().length() == 0)) {
              txtMinLoops.setText("0");
            }
            rule.setMinLoops(Integer.parseInt(txtMinLoops.getText().trim()));
            // Raise the maximum when it falls below the minimum
            if (Integer.parseInt(txtMinLoops.getText().trim()) > (Integer.parseInt(txtMaxLoops.getText().trim()))) {
               txtMaxLoops.setText(txtMinLoops.getText());
               rule.setMaxLoops(Integer.parseInt(txtMaxLoops.getText().trim()));
            }
          } catch(Throwable t) {
            new ExceptionScreen(t);
          }
        }});
  
      Label lblMaxLoops = new Label(dataValidationComposite, SWT.NONE);
      lblMaxLoops.setText(LocalizedText.getLocalizedString("LBL_MAX_LOOPS"));
      txtMaxLoops = new Text(dataValidationComposite, SWT.BORDER);
      txtMaxLoops.setTextLimit(9);
      txtMaxLoops.addKeyListener(new KeyAdapter() {
        @Override
        public void keyPressed(KeyEvent evt) { 
          Utils.checkInteger(evt);
        }
      });
  
  
      txtMaxLoops.addFocusListener(new FocusAdapter() {
          @Override
          public void focusLost(FocusEvent event) {
            try {
              EditRule rule = loop.getRecordRule();
              // A blank maximum copies the minimum; for example a blank maximum with minimum 4
              // stores 4.
              if ((txtMaxLoops.getText() == null) || (txtMaxLoops.getText().trim().length() == 0)) {
                 txtMaxLoops.setText(txtMinLoops.getText());
              }
              rule.setMaxLoops(Integer.parseInt(txtMaxLoops.getText().trim()));
              // A maximum below the minimum is raised to it, so a minimum of 5 and a maximum of 3
              // store 5 for both.
              if (Integer.parseInt(txtMinLoops.getText().trim()) > (Integer.parseInt(txtMaxLoops.getText().trim()))) {
                 txtMaxLoops.setText(txtMinLoops.getText());
                 rule.setMaxLoops(Integer.parseInt(txtMaxLoops.getText().trim()));
              }
            } catch(Throwable t) {
              new ExceptionScreen(t);
            }
          }});
      
      btnRecordRequired = new Button(dataValidationComposite, SWT.CHECK);
      btnRecordRequired.setText(LocalizedText.getLocalizedString("BTN_REC_REQ"));
  
      // The required flag is written to the record rule on each toggle.
      btnRecordRequired.addListener(SWT.Selection, new Listener() {
          @Override
          public void handleEvent(Event event) {
            EditRule rule = loop.getRecordRule();
            rule.setRequired(btnRecordRequired.getSelection());
          }});
      
      // A loop without a record rule gets a new RECORD_RULE one, so the fields below always have a
      // rule to show and edit.
      EditRule rule = loop.getRecordRule();
      if (rule == null) {
        rule = new EditRule();
        rule.setRuleType("RECORD_RULE");
        loop.addRule(rule);
      }
      txtMinLoops.setText("" + rule.getMinLoops());
      txtMaxLoops.setText("" + rule.getMaxLoops());
      btnRecordRequired.setSelection(rule.getRequired());
      
      FormData data = new FormData();
      data.top = new FormAttachment(0, 10);
      data.left = new FormAttachment(0, 10);
      lblMinLoops.setLayoutData(data);
      data = new FormData();
      data.top = new FormAttachment(0, 10);
      data.left = new FormAttachment(0, 150);
      data.right = new FormAttachment(100, -10);
      txtMinLoops.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(lblMinLoops,8);
      data.left = new FormAttachment(0, 10);
      lblMaxLoops.setLayoutData(data);
      data = new FormData();
      data.top = new FormAttachment(lblMinLoops, 8);
      data.left = new FormAttachment(0, 150);
      data.right = new FormAttachment(100, -10);
      txtMaxLoops.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(lblMaxLoops,10);
      data.left = new FormAttachment(0, 150);
      data.right = new FormAttachment(100, -10);
      btnRecordRequired.setLayoutData(data);

      Label lblFieldRules = new Label(dataValidationComposite, SWT.NONE);
      lblFieldRules.setText(LocalizedText.getLocalizedString("LBL_SITUATIONAL_FLD_RULES"));
      fieldRuleTree = new Tree(dataValidationComposite, SWT.BORDER);
      // The tree's context menu comes from MenubarManager; selectEditRule later enables its second
      // item.
      fieldRuleTree.setMenu(MenubarManager.getOutboundLoopDataValidationMenu(fieldRuleTree));
  
      fieldRuleTree.addListener(SWT.Selection, new Listener() {
          @Override
          public void handleEvent(Event event) {
            selectEditRule();
          }});
  
      Label lblRuleType = new Label(dataValidationComposite, SWT.NONE);
      lblRuleType.setText(LocalizedText.getLocalizedString("LBL_RULE_TYPE"));
      cmbRuleType = new Combo(dataValidationComposite, SWT.BORDER | SWT.READ_ONLY);
      cmbRuleType.setItems(LocalizedValidatorText.getLocalizedRecordValidationTypes());
      // The prompt is inserted at index 0, so selecting index 0 means no rule type is chosen.
      cmbRuleType.add(LocalizedText.getLocalizedString("LBL_SELECT_VALIDATION_TYPE"), 0);
      cmbRuleType.setEnabled(false);
  
      // Only reachable after selectEditRule has enabled the combo, so lastEditRuleSelected and its
      // tree item are set.
      cmbRuleType.addListener(SWT.Selection, new Listener() {
          @Override
          public void handleEvent(Event event) {
            String ruleType =  cmbRuleType.getText();
            // Choosing the prompt stores the localized unknown-type text as the rule type and
            // labels the tree item with it.
            if (ruleType.equals(LocalizedText.getLocalizedString("LBL_SELECT_VALIDATION_TYPE")) ) {
              lastEditRuleSelected.setFieldRuleType(LocalizedText.getLocalizedString("TXT_INKNOWN_RULE_TYPE"));
              lastEditRuleTreeItemSelected.setText(LocalizedText.getLocalizedString("TXT_INKNOWN_RULE_TYPE"));
              return;
            }
            // The localized label is turned into the stored validation code before saving; the
            // tree item keeps the localized label.
            ruleType = LocalizedValidatorText.getRecordValidationTypeFromLocalizedType(ruleType);
            lastEditRuleSelected.setFieldRuleType(ruleType);
            lastEditRuleTreeItemSelected.setText(cmbRuleType.getText());
            // Only conditional rules use the conditional field
            if(ruleType.equals("CONDITIONAL") || ruleType.equals("LIST_CONDITIONAL")) {
              cmbConditionalField.setEnabled(true);
            }
            else{
              cmbConditionalField.setText("");
              cmbConditionalField.setEnabled(false);
            }
          }});
      
      Label lblConditionalField = new Label(dataValidationComposite, SWT.NONE);
      lblConditionalField.setText(LocalizedText.getLocalizedString(""));
      cmbConditionalField = new Combo(dataValidationComposite, SWT.BORDER | SWT.READ_ONLY);
      cmbConditionalField.setEnabled(false);
      populateConditionalFields(cmbConditionalField);
      // Rebuilds the rule's field list with the conditional field first and then every checked
      // field, which is the layout selectEditRule reads back.
      cmbConditionalField.addListener(SWT.Selection, new Listener(){
        @Override
        public void handleEvent(Event event) {
          ArrayList<String> fieldList = new ArrayList<String>();
          fieldList.add(cmbConditionalField.getText());
          for(int i = 0; i < sitlFieldTable.getItemCount(); i++) {
            TableItem tableItem = sitlFieldTable.getItem(i);
            Button checked = (Button)tableItem.getData();
            if (checked.getSelection()) {
              fieldList.add(tableItem.getText(1));
            }
          }
          lastEditRuleSelected.setFieldNameList(fieldList);;
        }});
      
      data = new FormData();
      data.top = new FormAttachment(btnRecordRequired,10);
      data.left = new FormAttachment(0, 10);
      data.right = new FormAttachment(100, -10);
      lblFieldRules.setLayoutData(data);
      data = new FormData();
      data.top = new FormAttachment(lblFieldRules, 4);
      data.left = new FormAttachment(0, 10);
      data.right = new FormAttachment(100, -10);
      data.height = 50;
      fieldRuleTree.setLayoutData(data);
  
      data = new FormData();
      data.top = new FormAttachment(fieldRuleTree, 10);
      data.left = new FormAttachment(0, 10);
      lblRuleType.setLayoutData(data);
      data = new FormData();
      data.top = new FormAttachment(fieldRuleTree, 10);
      data.left = new FormAttachment(0, 150);
      data.right = new FormAttachment(100, -10);
      cmbRuleType.setLayoutData(data);
      
      data = new FormData();
      data.top = new FormAttachment(lblRuleType, 10);
      data.left = new FormAttachment(0, 10);
      lblConditionalField.setLayoutData(data);
      data = new FormData();
      data.top = new FormAttachment(lblRuleType, 10);
      data.left = new FormAttachment(0, 150);
      data.right = new FormAttachment(100, -10);
      cmbConditionalField.setLayoutData(data);
      
      // Field table for the selected rule, with a checkbox per field in column 0; hidden until a
      // rule is selected.
      sitlFieldTable = new Table(dataValidationComposite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
      sitlFieldTable.setLinesVisible(true);
      sitlFieldTable.setHeaderVisible(true);
  
      TableColumn column0 = new TableColumn(sitlFieldTable, SWT.NONE);
      column0.setText(LocalizedText.getLocalizedString(""));
      column0.setWidth(44);
      TableColumn column1 = new TableColumn(sitlFieldTable, SWT.NONE);
      column1.setText(LocalizedText.getLocalizedString(""));
      column1.setWidth(350);
  
      populateFieldsInRuleTable();
      sitlFieldTable.setVisible(false);
      data = new FormData();
      data.top = new FormAttachment(lblConditionalField, 15);
      data.left = new FormAttachment(0, 150);
      data.right = new FormAttachment(100, -10);
      data.bottom = new FormAttachment(100, -10);
      sitlFieldTable.setLayoutData(data);
      // Runs last because it selects the first rule, and that fills the combos and table built
      // above.
      populateSituationalFieldRules();
      tabItem.setControl(scroller);
      dataValidationComposite.layout(true);
      Utils.changeStyles(dataValidationComposite);

   }

   /**
    * Disables the record rule and rule editor inputs.
    */
   private void disableValidationControls() {
     btnRecordRequired.setEnabled(false);
     cmbRuleType.setEnabled(false);
     cmbConditionalField.setEnabled(false);
     txtMinLoops.setEnabled(false);
     txtMaxLoops.setEnabled(false);
   }
   
   /**
    * Adds one tree item per stored rule, with a null rule type shown through the UNKNOWN entry,
    * and loads the first rule into the editors.
    */
   private void populateSituationalFieldRules() {
     ArrayList<EditRule> editRules = loop.getEditRuleList();
     if (editRules == null) {
       editRules = new ArrayList<EditRule>();
     }
     if (editRules.size() > 0) {
       for (EditRule rule : editRules) {
         TreeItem item = new TreeItem(fieldRuleTree, SWT.NONE);
         String ruleType = rule.getFieldRuleType() != null ? rule.getFieldRuleType() : "UNKNOWN";
         item.setText(LocalizedValidatorText.getLocalizedTypeFromRecordValidationType(ruleType));
         item.setData(rule);
         item.setImage(ImageManager.imgEditRule16);
       }
       // Only reached with at least one rule, so items[0] exists.
       TreeItem[] items = fieldRuleTree.getItems();
       fieldRuleTree.setSelection(new TreeItem[]{items[0]});
       selectEditRule();
     }
   }
   
   /**
    * Offers each distinct field description or field group loop name under the selected record in
    * the target tree; nothing is added when no tree item is selected.
    */
   private void populateConditionalFields(Combo combo) {
     Tree tree = OutboundController.getCurrentTargetTree();
     TreeItem[] items = tree.getSelection();
     if(items.length == 0) {
       return;
     }
     TreeItem recordTreeItem = items[0];
     // LinkedHashSet keeps the first-seen order and drops repeats, so several unnamed fields
     // appear as a single UNNAMED entry.
     LinkedHashSet<String> uniqueFieldRefs = new LinkedHashSet<String>();
     LinkedList<Object> fields = new LinkedList<Object>();
     getFieldsDeep(recordTreeItem, fields);
     for(Object obj : fields) {
       String fieldRef = LocalizedText.getLocalizedString("UNNAMED");
       if(obj instanceof Field) {
         Field field = (Field)obj;
         fieldRef = field.getDescr() != null ? field.getDescr() : LocalizedText.getLocalizedString("UNNAMED");
       }
       else if(obj instanceof FieldGroupLoop) {
         FieldGroupLoop fg = (FieldGroupLoop)obj;
         fieldRef = fg.getName() != null ? fg.getName() : LocalizedText.getLocalizedString("UNNAMED");
       }
       uniqueFieldRefs.add(fieldRef);
     }
     for(String fieldRef : uniqueFieldRefs) {
       combo.add(fieldRef);
     }
   }
   
  // Collects fields and field group loops, descending into conditional branches
  private void getFieldsDeep(TreeItem rootTreeItem, LinkedList<Object> fields) {
    TreeItem[] childrenItems = rootTreeItem.getItems();
    for (final TreeItem treeItem : childrenItems) {
      Object itemData = treeItem.getData();
      if (itemData instanceof Field) {
        fields.add(itemData);
      } else if ((itemData instanceof ConditionalFields) || (itemData instanceof ElseConditionWrapper)) {
        getFieldsDeep(treeItem, fields);
      } else if (itemData instanceof FieldGroupLoop) {
        FieldGroupLoop fgl = (FieldGroupLoop)itemData;
        fields.add(fgl);
      }
    }
  }

  /**
   * Builds the field table from the same fields as the conditional combo, labelled by map name,
   * then description, then UNNAMED, with repeats removed.
   */
  private void populateFieldsInRuleTable(){
     Tree tree = OutboundController.getCurrentTargetTree();
     TreeItem[] items = tree.getSelection();
     if(items.length == 0) {
       return;
     }
     TreeItem recordTreeItem = items[0];
     LinkedHashSet<String> uniqueFieldRefs = new LinkedHashSet<String>();
     LinkedList<Object> fields = new LinkedList<Object>();
     getFieldsDeep(recordTreeItem, fields);
     for(Object obj : fields) {
       String fieldRef = LocalizedText.getLocalizedString("UNNAMED");
       if(obj instanceof Field) {
         Field field = (Field)obj;
         // Fields prefer the map name here while the conditional combo uses the description, so
         // the same field can show different labels in the two controls.
         fieldRef = field.getMapName() != null ?
             field.getMapName() : (field.getDescr() != null ? field.getDescr() : LocalizedText.getLocalizedString("UNNAMED"));
       }
       else if(obj instanceof FieldGroupLoop) {
         FieldGroupLoop fg = (FieldGroupLoop)obj;
         fieldRef = fg.getName() != null ?
             fg.getName() : (fg.getDescription() != null ? fg.getDescription() : LocalizedText.getLocalizedString("UNNAMED"));
       }
       uniqueFieldRefs.add(fieldRef);
     }
     for(String fieldRef : uniqueFieldRefs) {
       TableItem item = new TableItem(sitlFieldTable, SWT.NONE);
       TableEditor editor = new TableEditor(sitlFieldTable);
       Button button = new Button(sitlFieldTable, SWT.CHECK);
       button.setBackground(Session.getWhite());
       button.pack();
       // The rule's field list is rebuilt when a checkbox loses focus, not when it is clicked.
       button.addFocusListener(new FocusAdapter() {
        @Override
        public void focusLost(FocusEvent e) {
          ArrayList<String> fieldList = new ArrayList<String>();
          // The conditional field is put first only while its combo is enabled, which
          // selectEditRule and the rule type listener allow only for CONDITIONAL and
          // LIST_CONDITIONAL rules.
          if(cmbConditionalField.isEnabled()) {
            fieldList.add(cmbConditionalField.getText());
          }
          for(int i = 0; i < sitlFieldTable.getItemCount(); i++) {
            TableItem tableItem = sitlFieldTable.getItem(i);
            Button checked = (Button)tableItem.getData();
            if (checked.getSelection()) {
              fieldList.add(tableItem.getText(1));
            }
          }
          lastEditRuleSelected.setFieldNameList(fieldList);
        }
      });
       item.setData(button);
       editor.minimumWidth = button.getSize().x;
       editor.horizontalAlignment = SWT.CENTER;
       editor.setEditor(button, item, 0);
       item.setText(1, fieldRef);
     }
   }
   
   /**
    * Loads the selected field rule into the editors after clearing them, or clears, disables and
    * hides them when nothing is selected.
    */
   public void selectEditRule() {
     TreeItem[] items = fieldRuleTree.getSelection();
     if (items.length > 0) {
       Menu condMenu = fieldRuleTree.getMenu();
       // Enables the context menu's second item now that a rule is selected.
       condMenu.getItem(1).setEnabled(true);
       cmbRuleType.setEnabled(true);
       sitlFieldTable.setVisible(true);
       
       //clear out all the old selected fields
       cmbRuleType.setText("");
       // Clearing every checkbox first keeps ticks from the previously shown rule from carrying
       // over.
       cmbConditionalField.setText("");
       cmbConditionalField.setEnabled(false);
       for(int j = 0; j < sitlFieldTable.getItemCount(); j++) {
         TableItem tableItem = sitlFieldTable.getItem(j);
         Button checked = (Button)tableItem.getData();
         checked.setSelection(false);
       }
       
       TreeItem item = items[0];
       EditRule rule = (EditRule) item.getData();
       lastEditRuleSelected = rule;
       lastEditRuleTreeItemSelected = item;
       // The rule type and field list are read from the rule object stored in the tree item's
       // data.
       String type = (rule.getFieldRuleType());
       ArrayList fieldList = rule.getFieldNameList();

       if (type != null) {
         // For conditional rules the first list entry is the conditional field
         if ("CONDITIONAL".equals(type) || "LIST_CONDITIONAL".equals(type)){
           cmbConditionalField.setEnabled(true);
           if (fieldList != null && fieldList.size() > 0) {
             String conditionalField = (String) fieldList.get(0);
             cmbConditionalField.setText(conditionalField);
           }
         }
         cmbRuleType.setText(LocalizedValidatorText.getLocalizedTypeFromRecordValidationType(type));
       } 
       else {
         // A rule without a type shows the prompt entry.
         cmbRuleType.select(0);
       }

       if (fieldList != null && fieldList.size() > 0) {
         // For conditional rules the loop skips index 0; for example LIST_CONDITIONAL with A, B, C
         // shows A as the conditional field and ticks rows B and C.
         int i = 0;
         if ("CONDITIONAL".equals(type) || "LIST_CONDITIONAL".equals(type)) {
           i = 1;
         }

         if (fieldList.size() > i) {
           for (; i < fieldList.size(); i++) {
             String field = (String) fieldList.get(i);
             for (int j = 0; j < sitlFieldTable.getItemCount(); j++) {
               TableItem tableItem = sitlFieldTable.getItem(j);
               String tableItemText = tableItem.getText(1);
               // Rows are matched by their visible text, so a stored name with no row of that text
               // is ignored.
               if (field.equals(tableItemText)) {
                 Button checked = (Button)tableItem.getData();
                 checked.setSelection(true);
               }
             }
           }
         }
       }
     } else {
       cmbRuleType.setText("");
       cmbConditionalField.setText("");
       cmbRuleType.setEnabled(false);
       cmbConditionalField.setEnabled(false);
       sitlFieldTable.setVisible(false);
     }
   }



  /**
   * Stores an inbound data selection: removes the old mapping and, for each value present in the
   * Option, sets source type RELATION and copies details from a Record or Field target; an empty
   * Option leaves the loop unmapped.
   */
  private void saveLoopRecordMapping(Option<InboundMappingData> mapping){
    loop.removeMapping();
    for (InboundMappingData inbound : mapping) {
    loop.setSourceType("RELATION");
    TemplateItem source = inbound.getTarget();
    loop.hasMapping = true;
    // The cast to Object lets the Record test compile against the TemplateItem variable; a target
    // that is neither a Record nor a Field only gets the RELATION source type.
    if ( (Object) source instanceof com.norsalor.bridgegate.Record ) {
       saveLoopRecordMapping((com.norsalor.bridgegate.Record)(Object)source);
     } else if (source instanceof Field) {
       saveLoopRecordMapping((Field)source);
     }
    }
    OutboundController.setIcon(loop, selectedTreeItem, OutboundController.isHeader(),
    OutboundController.isTrailer());
  }

  /**
   * The record type becomes both the loop type and the source name, which is why
   * populateInboundRecordTypeCombo maps unknown stored types to INBOUND_DATA.
   */
  private void saveLoopRecordMapping(com.norsalor.bridgegate.Record source){
    loop.setType(source.getRecordType());
    loop.setLoopSourceName(source.getRecordType());
    loop.setParentString(source.getParentStringSimple());
  }

  /**
   * The loop type and source name come from the field's map name; for XML inbound data a missing
   * map name falls back to the attribute or element name.
   */
  private void saveLoopRecordMapping(Field source){
    source.getParentRecord();
    String name = source.getMapName();
    if (name == null && OutboundController.isInboundDependencyXML()) {
      name = source.isAttribute() ?
          source.getAttribName() : source.getElementName();
    }
    // The parent string is the field's parent path followed directly by its record type.
    loop.setParentString(source.getParentStringSimple()+"" + source.getRecordType());
    loop.setType(name);
    loop.setLoopSourceName(name);
    loop.setLoopSourceMappedFromInboundXMLAttribute(source.isAttribute());
  }
  
  /**
   * Stores a loop-over data source: clears the old mapping, then for each value present sets type
   * RECORD_LOOP_CONTROL and copies source details by mapping kind.
   */
  private void saveLoopOverValueMapping(Option<MappingData> mapping){
    loop.removeMapping();
    for(MappingData data : mapping){
      loop.hasMapping = true;
      loop.setType("RECORD_LOOP_CONTROL");
      // Overloads are chosen by static type, so each instanceof test casts first to reach the
      // specific saveLoopOverMapping; a mapping of any other kind is flagged as mapped with no
      // source details.
      if (data instanceof SystemMappingData) {
          saveLoopOverMapping((SystemMappingData)data);
      } else if (data instanceof OutboundMappingData) {
          saveLoopOverMapping((OutboundMappingData)data);
      } else if(data instanceof InboundMappingData){
          saveLoopOverMapping((InboundMappingData)data);
      }
    }
    OutboundController.setIcon(loop, selectedTreeItem, OutboundController.isHeader(), OutboundController.isTrailer());
  }
  
  /**
   * Session and system constant mappings get their own overloads; any other system mapping just
   * copies source item and name.
   */
  private void saveLoopOverMapping(SystemMappingData mapping){
    if ( mapping instanceof SessionMappingData ) {
      saveLoopOverMapping((SessionMappingData)mapping);
    } else if (mapping instanceof SystemConstantMappingData ){
      saveLoopOverMapping((SystemConstantMappingData) mapping);
    } else {
        loop.setSourceType(mapping.getSourceItem());
        loop.setLoopSourceName(mapping.getSourceName());
    }
  }
  
  private void saveLoopOverMapping(SystemConstantMappingData mapping){
    loop.setSourceType(mapping.getSourceItem());
    loop.setLoopSourceName(mapping.getSourceName());
  }
  
  /**
   * The workflow item id and location are set for each value the Options hold, so nothing is set
   * when they are empty.
   */
  private void saveLoopOverMapping(SessionMappingData mapping){
    loop.setSourceType(mapping.getSourceItem());
    loop.setLoopSourceName(mapping.getSourceName());
    for(String itemId : mapping.getItemId() ){
      loop.setWfItemId(itemId);
    }
    for(String itemLocation : mapping.getItemLocation()){
      loop.setWfItemLocation(itemLocation);
    }
  }
  
  private void saveLoopOverMapping(OutboundMappingData mapping){
    loop.setSourceType(mapping.getSourceItem());
    loop.setLoopSourceName(mapping.getSourceName());
  }
  
  /**
   * Copies the source from an inbound target, taking the source name, record type and parent path
   * from the Field, FieldGroup or Record.
   */
  private void saveLoopOverMapping(InboundMappingData mapping){
    TemplateItem target = mapping.getTarget();
    Option<String> source = mapping.getSource();
    Option<String> index = mapping.getIndex();
    if (target instanceof Field) {
      Field f = (Field) target;
      com.norsalor.bridgegate.Record parent = f.getParentRecord();
      loop.setLoopSourceName(InboundMappingDataGenerator.getMapName(f));
      loop.setSourceType(f.getRecordType());
      loop.setSourceTypeParent(parent.getParentStringSimple());
    } else if ((Object) target instanceof FieldGroup ){
      FieldGroup fg = (FieldGroup) (Object) target;
      // Without a chosen source the group loops over INTERNAL_ALL.
      loop.setLoopSourceName(source.getOrElse("INTERNAL_ALL"));
      loop.setSourceType(fg.getRecordType());
      loop.setSourceTypeParent(fg.getParentStringSimple());
      loop.setMapRepetitionIndex(index.getOrElse((String) null));
    } else if ((Object) target instanceof com.norsalor.bridgegate.Record){
      com.norsalor.bridgegate.Record r =  (com.norsalor.bridgegate.Record) (Object) target;
      // Without a chosen source the name depends on the record: an XML repeating element loops
      // over its own record type, any other record over INTERNAL_TOTAL_RECTYPE_COUNT.
      loop.setLoopSourceName(source.getOrElse(
          r.isXMLRepeatingElement() ? r.getRecordType() : "INTERNAL_TOTAL_RECTYPE_COUNT"));
      loop.setSourceType(r.getRecordType());      
      loop.setSourceTypeParent(r.getParentStringSimple());
    }
  }
  
  /**
   * Combo of named sources for one source type, with the record options checkboxes below it; each
   * selection is saved with saveSourceName.
   */
  private class SourceNameComposite extends BridgeGateComposite {
    private final String sourceType;
    private Label label;
    private Combo cmbOptions;
    private Composite cmpRecordOptions;
    
    public SourceNameComposite(Composite parent, String label, String sourceType, List<String> options){
      super(parent, SWT.NONE);
      this.sourceType = sourceType;
      createWidgets(label, options);
      layoutWidgets();
    }

    private void createWidgets(String label, List<String> options){
      this.label = createLabel(label);
      // The combo is preselected with the loop's current source name when there is one.
      this.cmbOptions = createCombo(options, Option.of(loop.getLoopSourceName()));
      this.cmbOptions.addSelectionListener(new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
          saveSourceName(sourceType, cmbOptions.getText());
        }});
      Utils.changeStyles(this.cmbOptions);
      this.cmpRecordOptions = new RecordOptionsComposite(this);
    }
    
    private void layoutWidgets(){
      this.label.setLayoutData(getPosition(0,10));
      this.cmbOptions.setLayoutData(getPosition(0, 150, -10));
      // The record options are attached below the combo and fill the width.
      this.cmpRecordOptions.setLayoutData(getPosition(this.cmbOptions, 0, 0));
    }
  }
  
  /**
   * Three checkboxes bound directly to loop flags: auto record delimiter, loop counter and reset
   * loop.
   */
  private class RecordOptionsComposite extends BridgeGateComposite {
    private Button btnUseRecordDelimiter;
    private Button btnLoopCount;
    private Button btnResetLoop;

    public RecordOptionsComposite(Composite parent) {
      super(parent, SWT.NONE);
      createWidgets();
      layoutWidgets();
      Utils.changeStyles(parent);
    }
    private void createWidgets() {
      this.btnUseRecordDelimiter = createCheckbox(
          LocalizedText.getLocalizedString("BTN_USE_REC_DELIM_AT_END_OF_REC"),loop.getUseAutoRecordDelimiter());
      this.btnUseRecordDelimiter.addSelectionListener(new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
          loop.setUseAutoRecordDelimiter(btnUseRecordDelimiter.getSelection());
        }});

      this.btnLoopCount = createCheckbox(
          LocalizedText.getLocalizedString("BTN_CREATE_COUNTER_FOR_LOOP"),loop.isCountLoops());
      this.btnLoopCount.addSelectionListener(new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
          loop.setCountLoops(btnLoopCount.getSelection());
        }});

      this.btnResetLoop = createCheckbox(
          LocalizedText.getLocalizedString("BTN_RESET_LOOP"),loop.isResetLoop());
      this.btnResetLoop.addSelectionListener(new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
          loop.setIsResetLoop(btnResetLoop.getSelection());
        }});

      Utils.changeStyles(btnUseRecordDelimiter);
      Utils.changeStyles(btnLoopCount);
      Utils.changeStyles(btnResetLoop);
    }

    private void layoutWidgets() {
      Control top = null;
      // The record delimiter box is hidden for XML records and JSON templates; top then stays
      // null, so the loop counter box is placed at the top instead.
      if (!(loop.isXMLRecord())&&!(OutboundController.isJSON())){
        this.btnUseRecordDelimiter.setLayoutData(getPosition(0,150));
        top = this.btnUseRecordDelimiter;
      } else {
        this.btnUseRecordDelimiter.setVisible(false);
      }
      this.btnLoopCount.setLayoutData(getPosition(top,150));
      this.btnResetLoop.setLayoutData(getPosition(this.btnLoopCount,150));
    }
  }
  /**
   * Inbound data tree limited to items that can be looped over, with record options above it; tree
   * changes are republished to this composite's listeners.
   */
  private class InboundRecordComposite extends SourceMappingComposite<InboundMappingData>{
    private InboundDataTree inboundDataTree;
    private RecordOptionsComposite recordOptions;
    
    public InboundRecordComposite(Composite parent, Option<InboundMappingData> initial) {
      super(parent);
      init(initial);
    }

    @Override
    public Option<MappingData> getMappingData(){
      return inboundDataTree.getMappingData();
    }
    
    @Override
    protected void createWidgets(Option<InboundMappingData> initial){
      // Only show tree items that can be looped over
      inboundDataTree = new InboundDataTree(this, initial, new Predicate<TreeItem>(){
        @Override
        public boolean apply(TreeItem input) {
          boolean result = false;
          // Record items: any non-group is shown; a group is shown when it repeats or has a
          // FieldGroup or repeating Field among its children.
          for( com.norsalor.bridgegate.Record data :  GeneralUtil.safeCast(input.getData(), com.norsalor.bridgegate.Record.class)){
            result = !(data instanceof FieldGroup) || data.isRepeatingField();
            if(!result){
              result = FluentIterable.from(data.getFieldList()).anyMatch(new Predicate<TemplateItem>(){
                  @Override
                  public boolean apply(TemplateItem input) {
                    return (Object) input instanceof FieldGroup || (input instanceof Field && ((Field)input).isRepeatingField());
                  }});
            }
          }
          // Field items are shown only when they repeat; data that is neither a Record nor a Field
          // is hidden.
          for (Field f : GeneralUtil.safeCast(input.getData(), Field.class)){
            result = f.isRepeatingField();
          }
          return result;
        }});
      inboundDataTree.setText(LocalizedText.getLocalizedString("LBL_SHOWING_LOOPS_ONLY"));
      // Changes in the tree are passed on to the listener added by the cache loader, which saves
      // the inbound mapping.
      inboundDataTree.addUpdateListener(new UpdateListener<Option<MappingData>>(){
        @Override
        public void valueChanged(Option<MappingData> oldValue, Option<MappingData> newValue) {
          publish(newValue);
        }
      });
      inboundDataTree.setTreeHeight(500);
      recordOptions = new RecordOptionsComposite(this);
      // Relays out the whole shell so the new tree and options get their sizes.
      LoopScreen.this.parent.getShell().layout(true);
      
    }
    
    @Override
    public void layoutWidgets(){
      // Record options are on top and the tree below them, both filling the width.
      this.recordOptions.setLayoutData(getPosition(0,0,0));
      this.inboundDataTree.setLayoutData(getPosition(this.recordOptions,0, 0));
    }
  }

  /**
   * Data source picker for RECORD_LOOP_CONTROL loops, shown under a heading and a separator line.
   */
  private class LoopOverComposite  extends SourceMappingComposite<MappingData>{
    private Label lblDataSource;
    private Label lblDataSourceSeparator;
    private DataSourceComposite source;

    public LoopOverComposite(Composite parent, Option<MappingData> initial) {
      super(parent);
      init(initial);
    }

    /**
     * Listeners go straight to the inner data source composite, so the screen's listener gets its
     * changes without republishing here.
     */
    @Override
    public void addUpdateListener(UpdateListener<Option<MappingData>> listener){
      source.addUpdateListener(listener);
    }
    
    @Override
    public Option<MappingData> getMappingData() {
      return source.getMappingData();
    }

    @Override
    protected void createWidgets(Option<MappingData> initial) {
      this.lblDataSourceSeparator = new Label(this, SWT.NONE);
      this.lblDataSourceSeparator.setImage(ImageManager.imgLine);

      this.lblDataSource = new Label(this, SWT.NONE);
      this.lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));
      // The current mapping is passed in as the initial data source value.
      this.source = new DataSourceComposite(this, initial);
    }

    
    @Override
    public void layoutWidgets(){
      // Heading at the top, separator under it, then the data source composite filling the width
      // below.
      FormData data  = new FormData();
      data.top = new FormAttachment(0, 4);
      data.left = new FormAttachment(0, 10);
      this.lblDataSource.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(this.lblDataSource);
      data.left = new FormAttachment(0, 10);
      data.right = new FormAttachment(100, -10);
      this.lblDataSourceSeparator.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(this.lblDataSourceSeparator);
      data.left = new FormAttachment(0, 0);
      data.right = new FormAttachment(100, 0);
      this.source.setLayoutData(data);
    }
  }
  
}
