/*
 * Builds and runs the editor for one custom database field taken from the DataProvider selection.
 * It has a Properties tab (name, data connection, cacheable flag, SQL text, and two sub-tabs for
 * WHERE-clause input fields and returned-column output fields) and a Description tab. Widget
 * listeners write edits straight into the CustomDBField and its Field objects and refresh the main
 * tree item. Selecting an input field rebuilds a generic or date field-type panel around a
 * data-source mapping composite. The select methods must run before any listener reads
 * lastSelectedInboundItem or lastSelectedOutboundItem. Buttons preview the SQL, or connect, read
 * schemas and pass table loading to a progress dialog through Session attributes.
 */
package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.db.CustomDBField;
import com.norsalor.bridgegate.db.DBPool;
import com.norsalor.bridgegate.db.DBUtils;
import com.norsalor.bridgegate.db.DataConnection;
import com.norsalor.bridgegate.fieldtypes.FieldType;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.CustomText1;
import com.norsalor.bridgegate.gui.comp.DatabaseRecordViewerDialog;
import com.norsalor.bridgegate.gui.comp.DatabaseSchemaDialog;
import com.norsalor.bridgegate.gui.comp.DatePatternBuilderDialog;
import com.norsalor.bridgegate.gui.comp.ModalProgressBarDialog;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.MenubarManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.control.StatusbarManager;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.DataSourceComposite;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingDataGenerator;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.inbound.InboundMappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.outbound.OutboundMappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.system.SystemMappingData;
import com.norsalor.bridgegate.gui.screen.repository.DataConnectionDialog;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.VariableItem;
import com.norsalor.bridgegate.workflow.WorkflowItem;
import com.norsalor.util.EncodingUtil;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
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
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Widget references are kept as fields so the many anonymous listeners can reach one another. The
 * edited data lives in customDBField and the Field objects stored as tree item data, and listeners
 * update those objects in place rather than copying them.
 */
public class CustomDBFieldScreen extends OutboundFieldScreenBase {

  public TabFolder tabFolder;
  public Tree inboundTree;
  public Tree outboundTree;
  public Label lblPattern;
  public Label lblInArgName;
  public Label lblFieldType;
  public Label lblRecordType;
  public Label lblMapName;
  public Label lblName;
  public Label lblSQLQuery;
  public Label lblDataConnection;
  public Label lblOutColumnName;
  public Label lblOutMapName;
  public Label lblOutEncoding;
  public Label lblDataSource;
  public Label lblDataSourceSeparator;
  public Label lblFormateOptions;
  public Label lblDesc;
  public Label lblFormatOptionsSeparator;
  public Combo cmbDataConnection;
  public Combo cmbFieldType;
  public Combo cmbSourceType;
  public Combo cmbRecordType;
  public Combo cmbMapName;
  public Combo cmbOutEncoding;
  public Text txtName;
  public Text txtSQLQuery;
  public Text txtInArgName;
  public Text txtOutColumnName;
  public Text txtOutMapName;
  public Text txtPattern;
  /**
   * JDBC connection opened by connectToDatabase. Any earlier connection is closed before a new one
   * is opened, and the connection is closed again if connecting or reading schemas throws. The SQL
   * preview in executeSQL does not use it; it borrows one from DBPool.
   */
  public Connection connection;

  public CustomDBField customDBField;

  /**
   * This is the same map object held by customDBField (one is created and installed on the field
   * if it had none), so each put or remove here changes the field directly. The keys used on this
   * screen are PREDEFINED, for the chosen connection name, and ACCOUNT.
   */
  public Map<String, String> connectionAttribs;
  /**
   * Input fields for the WHERE clause, one tree item per entry in inboundTree. The list is shared
   * by reference with customDBField, so popup-menu actions that change it are seen by
   * populateInboundFields.
   */
  public ArrayList inboundFieldList;
  /**
   * Returned-column fields shown in outboundTree. The list is shared by reference with
   * customDBField in the same way as inboundFieldList.
   */
  public ArrayList outboundFieldList;
  Shell shell;
  /**
   * Tree item of this custom DB field in the main tree. The name, description and mapping code
   * change its text and image so the tree reflects the edits without a reload.
   */
  TreeItem selectedTreeItem;
  /**
   * Set only by selectInboundField. The arg name, field type, quote data and pattern listeners
   * read the Field from its data, so they depend on an inbound item having been selected first.
   */
  TreeItem lastSelectedInboundItem;
  /**
   * Set only by selectOutboundField and read by the column name, map name and encoding listeners
   * and by isNameUniqueName to skip the item being edited.
   */
  TreeItem lastSelectedOutboundItem;
  /**
   * Field last read from lastSelectedInboundItem. loadFieldTypeSelection, saveFieldTypeSelection,
   * the mapping code and the inbound pattern logic all work on this reference, so it must point at
   * the selected input field before they run.
   */
  Field field;
  /**
   * Field last read from lastSelectedOutboundItem; the outbound listeners reassign it before each
   * write.
   */
  Field OUTfield;

  Button btnIsCacheable;
  Button btnPattern;
  Button btnOpenDataConnectionDialog;
  Button btnTestSQL;
  Button btnDatabaseViewer;
  Button btnQuoteData;

  ViewForm fieldTypeViewForm;
  Composite centerComposite;
  Composite inboundComposite;
  Composite fieldTypeComposite;
  ArrayList inboundRecordModel;
  private TabItem propertiesTab;
  private TabItem descriptionTab;
  int lastQueryIndex = 0;

  /**
   * Builds the tabs into centerSash first and adds the help pane after them as the sash's second
   * child, so setWeights receives two weights in that order. For example, if the stored help
   * position comes back as 40, the weights are {60, 40}: the properties tabs get 60 percent and
   * help gets 40.
   */
  public CustomDBFieldScreen(Tree tree, TreeItem item, final SashForm centerSash) {
    System.out.println("<CustomDBFieldScreen> loading...");
    // The shell stored in Session under SHELL is the parent of every message box on this screen.
    this.shell = (Shell) Session.getAttribute("SHELL");
    // This must be read before the properties are built, because naming and mapping code set this
    // item's text and image while the screen is being created.
    this.selectedTreeItem = DataProvider.getSelectedTreeItem();

    // show the properties screen
    showCustomDBFieldProperties(centerSash);

    // show/hide the help window
    String registryKey = "/bridgegate/client/4.0/outbound/CustomDBFieldScreen";
    Utils.createHelpScreen(centerSash, "/Workbench/screens/outbound/customdbfield.html", registryKey, true);
    int y = Utils.getHelpScreenPosition(registryKey, "40");
    // The help position y is a percentage of the sash, so the editor receives the remainder, 100 -
    // y.
    centerSash.setWeights(new int[]{100 - y, y});

    // fix up the screen
    Utils.changeStyles(centerSash);
  }

  /**
   * Builds the Description tab: a heading with the field name and a wrapping text box that saves
   * on focus loss. It also sets customDBField from the selected item. showCustomDBFieldProperties
   * calls it before its own assignment and reads customDBField.getDescription() right after, so
   * this assignment has to come first.
   */
  void createCustomDBDescription() {
    // create the scrolled composite
    ScrolledComposite scroller2 = new ScrolledComposite(tabFolder, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
    Composite descriptionComposite = new Composite(scroller2, SWT.NONE);
    descriptionComposite.setLayout(new FormLayout());
    scroller2.setContent(descriptionComposite);
    scroller2.setExpandHorizontal(true);
    scroller2.setExpandVertical(true);
    // Scroll bars appear only when the tab is smaller than 300 by 50 pixels; above that the expand
    // flags stretch the content to fill the tab.
    scroller2.setMinWidth(300);
    scroller2.setMinHeight(50);

    lblDesc = new Label(descriptionComposite, SWT.NONE);
    // If the selection is not a CustomDBField this cast throws. If getSelectedItem returns null,
    // the next line throws before showCustomDBFieldProperties reaches its null check.
    this.customDBField = (CustomDBField) DataProvider.getSelectedItem();
    if (this.customDBField.getName() != null) {
        lblDesc.setText(OutboundController.getDescriptionTabName(this.customDBField.getName(),
            50));
    }

    // create the description text box
    final Text txtDescription = new CustomText1(descriptionComposite, SWT.V_SCROLL | SWT.MULTI | SWT.BORDER
        | SWT.WRAP);
    // The description is saved on focus loss rather than on each keystroke. The same handler picks
    // the icon shown on both the Description tab and the main tree item.
    txtDescription.addFocusListener(new FocusAdapter() {

      @Override
      public void focusLost(FocusEvent e) {
        try {
          // The text is stored trimmed.
          CustomDBFieldScreen.this.customDBField.setDescription(txtDescription
              .getText().trim());

          if ((txtDescription.getText() != null)
              && !txtDescription.getText().isEmpty()) {
            // The icon family depends on the field type: QUERY uses the custom DB field icons and
            // any other type uses the sequence icons. Within each family the with-description
            // variant is chosen when the text is non-empty.
            if ("QUERY".equals(CustomDBFieldScreen.this.customDBField
                .getType())) {
              CustomDBFieldScreen.this.descriptionTab.setImage(ImageManager.imgCustomDBFieldWithDescr16);
              CustomDBFieldScreen.this.selectedTreeItem.setImage(ImageManager.imgCustomDBFieldWithDescr16);
            }
            else {
              CustomDBFieldScreen.this.descriptionTab.setImage(ImageManager.imgSequenceWithDescr16);
              CustomDBFieldScreen.this.selectedTreeItem.setImage(ImageManager.imgSequenceWithDescr16);
            }
          }
          else {
            if ("QUERY".equals(CustomDBFieldScreen.this.customDBField
                .getType())) {
              CustomDBFieldScreen.this.descriptionTab.setImage(ImageManager.imgCustomDBField24x16);
              CustomDBFieldScreen.this.selectedTreeItem.setImage(ImageManager.imgCustomDBField24x16);
            }
            else {
              CustomDBFieldScreen.this.descriptionTab.setImage(ImageManager.imgSequence24x16);
              CustomDBFieldScreen.this.selectedTreeItem.setImage(ImageManager.imgSequence24x16);
            }
          }
        }
        catch (Throwable t) {
          // Errors in the listener open an ExceptionScreen instead of propagating into the SWT
          // event loop.
          new ExceptionScreen(t);
        }
      }
    });
    // A null description is shown as an empty box rather than the text null.
    txtDescription.setText((this.customDBField.getDescription() != null)
        ? this.customDBField.getDescription() : "");

    // prepare the FormData
    FormData data = new FormData();
    data.top = new FormAttachment(0, 10);
    data.left = new FormAttachment(0, 10);
    data.width = 500;
    lblDesc.setLayoutData(data);
    data = new FormData();
    // The text box sits 10 pixels below the heading and stretches to all four edges with 10-pixel
    // margins. The height of 100 is its preferred size before stretching.
    data.top = new FormAttachment(lblDesc, 10);
    data.left = new FormAttachment(0, 10);
    data.right = new FormAttachment(100, -10);
    data.bottom = new FormAttachment(100, -10);
    data.height = 100;
    txtDescription.setLayoutData(data);

    descriptionComposite.layout(true);
    // The scroller, not the inner composite, becomes the tab's control so that scrolling works.
    this.descriptionTab.setControl(scroller2);

    // fix up the screen
    Utils.changeStyles(descriptionComposite);
  }

  /**
   * Builds the whole Properties tab in four steps. It creates the outer tab folder and the
   * Description tab, loads the field and makes sure its three collections exist, then builds the
   * top controls, and finally builds the inbound and outbound sub-tabs. It ends by filling both
   * trees, which auto-selects their first rows and enables the detail controls.
   */
  private void showCustomDBFieldProperties(final SashForm sashForm) {
    // create the properties tab
    tabFolder = new TabFolder(sashForm, SWT.TOP);
    propertiesTab = new TabItem(tabFolder, SWT.NONE);
    propertiesTab.setText(LocalizedText.getLocalizedString("LBL_CUST_DB_FLD_PROP"));
    propertiesTab.setImage(ImageManager.imgViewerIcon16);

    // create the description tab
    descriptionTab = new TabItem(tabFolder, SWT.TOP);
    descriptionTab.setText("Description");
    createCustomDBDescription();
    // The initial tab icon depends only on whether a non-empty description is stored. Later
    // changes go through the description focus listener.
    if ((propertiesTab != null) && (customDBField.getDescription() != null)
        && !customDBField.getDescription().isEmpty()) {
      descriptionTab.setImage(ImageManager.imgCustomDBFieldWithDescr16);
    }
    else {
      descriptionTab.setImage(ImageManager.imgCustomDBField24x16);
    }

    // If nothing is selected, the method returns after creating only the Description tab, and the
    // Properties tab has no control.
    this.customDBField = (CustomDBField) DataProvider.getSelectedItem();
    if (this.customDBField == null) {
      return;
    }
    this.connectionAttribs = this.customDBField.getConnectionAttribs();
    this.inboundFieldList = this.customDBField.getInboundFieldList();
    this.outboundFieldList = this.customDBField.getOutboundFieldList();

    // Missing collections are created and attached to the field. The rest of the screen can then
    // use them without null checks, and anything added to them is stored on the field.
    if (this.connectionAttribs == null) {
      this.connectionAttribs = new HashMap<String, String>();
      this.customDBField.setConnectionAttribs(this.connectionAttribs);
    }
    if (this.inboundFieldList == null) {
      this.inboundFieldList = new ArrayList<Field>();
      this.customDBField.setInboundFieldList(this.inboundFieldList);
    }
    if (this.outboundFieldList == null) {
      this.outboundFieldList = new ArrayList<Field>();
      this.customDBField.setOutboundFieldList(this.outboundFieldList);
    }

    // create the scrolled composite
    ScrolledComposite scroller = new ScrolledComposite(tabFolder, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
    centerComposite = new Composite(scroller, SWT.NONE);
    centerComposite.setLayout(new FormLayout());
    scroller.setContent(centerComposite);
    scroller.setExpandHorizontal(true);
    scroller.setExpandVertical(true);
    // With a minimum height of 940, the form scrolls vertically in shorter windows. The page
    // increment of 200 makes each page step move 200 pixels.
    scroller.setMinWidth(395);
    scroller.setMinHeight(940);
    scroller.getVerticalBar().setPageIncrement(200);

    // create the name label
    this.lblName = new Label(centerComposite, SWT.NONE);
    this.lblName.setText(LocalizedText.getLocalizedString("LBL_NAME"));
    // create the name text box
    this.txtName = new Text(centerComposite, SWT.BORDER);
    // A missing or empty name is replaced by the localized UNNAMED text and written back to the
    // field. The tree item's text is then rebuilt from the field's toString so it shows the new
    // name.
    String name = (this.customDBField.getName() != null) ? this.customDBField.getName() : "";
    if (name.equals("")) {
      name = LocalizedText.getLocalizedString("UNNAMED");
      this.customDBField.setName(name);
      this.selectedTreeItem.setText(this.customDBField.toString().trim());
    }
    this.txtName.setText(name);
    this.txtName.addFocusListener(new FocusAdapter() {

      @Override
      public void focusLost(FocusEvent event) {
        try {
          String name = CustomDBFieldScreen.this.txtName.getText();
          // Only an exactly empty name reverts to UNNAMED; a name of spaces is stored as typed.
          // Either way the tree item's text is refreshed from the field.
          if (name.equals("")) {
            name = LocalizedText.getLocalizedString("UNNAMED");
            CustomDBFieldScreen.this.txtName.setText(name);
          }
          CustomDBFieldScreen.this.customDBField.setName(name);
          CustomDBFieldScreen.this.selectedTreeItem.setText(CustomDBFieldScreen.this.customDBField.toString().trim());
        }
        catch (Throwable t) {
          new ExceptionScreen(t);
        }
      }
    });

    // create the data connection label
    this.lblDataConnection = new Label(centerComposite, SWT.NONE);
    this.lblDataConnection.setText(LocalizedText.getLocalizedString("LBL_DATA_CONN"));
    // create the data connection combo box
    this.cmbDataConnection = new Combo(centerComposite, SWT.BORDER);
    // The combo lists the Session's OUT database connections, and it is editable because
    // SWT.READ_ONLY is not set.
    this.cmbDataConnection.setItems(Session.getDatabaseDataConnections("OUT"));
    String conn = this.connectionAttribs.get("PREDEFINED");
    // A stored PREDEFINED value is shown if it is in the list or contains a percent sign. A
    // percent-sign value is shown as typed even when no connection has that name.
    if ((conn != null) && ((this.cmbDataConnection.indexOf(conn) != -1) || conn.contains("%"))) {
      this.cmbDataConnection.setText(conn);
    }
    else {
      // Otherwise the first item is shown. It is stored as PREDEFINED only when it is the single
      // entry and not the EMPTY_COMBO placeholder. With two or more connections nothing is stored
      // until the user chooses one.
      conn = this.cmbDataConnection.getItem(0);
      this.cmbDataConnection.setText(conn);
      if ((this.cmbDataConnection.getItemCount() == 1) && !conn.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
        this.connectionAttribs.put("PREDEFINED", conn);
      }
    }
    // Selection covers picks from the list. The focus listener below covers text typed into the
    // editable combo, and both paths save through dataConnectionListener.
    this.cmbDataConnection.addListener(SWT.Selection, new Listener() {

      @Override
      public void handleEvent(Event event) {
        dataConnectionListener();
      }
    });
    this.cmbDataConnection.addFocusListener(new FocusAdapter() {

      @Override
      public void focusLost(FocusEvent e) {
        super.focusLost(e);
        dataConnectionListener();
      }
    });
    // create the button to open the data connection dialog
    this.btnOpenDataConnectionDialog = new Button(centerComposite, SWT.PUSH);
    this.btnOpenDataConnectionDialog.setText("...");
    // The dialog button is disabled in offline mode.
    this.btnOpenDataConnectionDialog.setEnabled(!ClientController.isOffLineMode());
    this.btnOpenDataConnectionDialog.addListener(SWT.Selection, new Listener() {

      @Override
      public void handleEvent(Event event) {
        try {
          // The dialog receives the combo together with the OUT direction and DATABASE type.
          new DataConnectionDialog(CustomDBFieldScreen.this.cmbDataConnection, "OUT", "DATABASE");
        }
        catch (Throwable t) {
          new ExceptionScreen(t);
        }
      }
    });
    this.btnIsCacheable = new Button(centerComposite, SWT.CHECK);
    this.btnIsCacheable.setText(LocalizedText.getLocalizedString("BTN_IS_CACHEABLE"));
    // The checkbox starts from the field's stored flag, and each toggle writes the new state
    // straight back to the field.
    this.btnIsCacheable.setSelection(this.customDBField.isCacheable());
    this.btnIsCacheable.addListener(SWT.Selection, new Listener() {

      @Override
      public void handleEvent(Event event) {
        CustomDBFieldScreen.this.customDBField.setCacheable(CustomDBFieldScreen.this.btnIsCacheable
            .getSelection());
      }
    });

    // create the SQL query label
    this.lblSQLQuery = new Label(centerComposite, SWT.NONE);
    this.lblSQLQuery.setText(LocalizedText.getLocalizedString("LBL_SQL_QUERY"));
    this.btnTestSQL = new Button(centerComposite, SWT.NONE);
    this.btnTestSQL.setText(LocalizedText.getLocalizedString("BTN_EXECUTE_SQL")
        + "(" + LocalizedText.getLocalizedString("LBL_PREVIEW") + ")");
    this.btnTestSQL.setForeground(Session.getBlue());
    // The preview runs from a mouse listener, so it starts as soon as a mouse button is pressed on
    // the button.
    this.btnTestSQL.addMouseListener(new MouseAdapter() {

      @Override
      public void mouseDown(MouseEvent event) {
        executeSQL();
      }
    });

    this.btnDatabaseViewer = new Button(centerComposite, SWT.NONE);
    this.btnDatabaseViewer.setText(LocalizedText
        .getLocalizedString("LBL_DATABASE_VIEWER"));
    this.btnDatabaseViewer.setForeground(Session.getBlue());
    this.btnDatabaseViewer.addMouseListener(new MouseAdapter() {

      @Override
      public void mouseDown(MouseEvent event) {
        String conn = CustomDBFieldScreen.this.cmbDataConnection.getText();
        // The viewer needs a real connection name. The EMPTY_COMBO and SELECT placeholders produce
        // an error box and nothing is opened.
        if (conn.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))
            || conn.equals(LocalizedText.getLocalizedString("SELECT"))) {
          MessageBox box = new MessageBox(CustomDBFieldScreen.this.shell, SWT.ICON_ERROR | SWT.OK);
          box.setMessage(LocalizedText.getLocalizedString("BOX_UNABLE_TO_CONNECT_CHECK_DATA_CONNECTION"));
          box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
          box.open();
          return;
        }
        CustomDBFieldScreen.this.connectToDatabase(conn);
      }
    });

    // create the SQL query box
    this.txtSQLQuery = new Text(centerComposite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.WRAP
        | SWT.MULTI);
    // A missing query shows the localized prompt text instead. Focus loss stores the box's current
    // text as the query string.
    this.txtSQLQuery.setText((this.customDBField.getQueryString() != null)
        ? this.customDBField.getQueryString() : LocalizedText.getLocalizedString("TXT_ENTER_SQL_QUERY_HERE"));
    this.txtSQLQuery.addFocusListener(new FocusAdapter() {

      @Override
      public void focusLost(FocusEvent event) {
        CustomDBFieldScreen.this.customDBField.setQueryString(CustomDBFieldScreen.this.txtSQLQuery.getText());
      }
    });

    // create the tab folder
    this.tabFolder = new TabFolder(centerComposite, SWT.NONE);
    // The first sub-tab holds the WHERE-clause input fields in inboundTree. The second holds the
    // returned columns in outboundTree.
    TabItem tab1 = new TabItem(this.tabFolder, SWT.PUSH);
    tab1.setText(LocalizedText.getLocalizedString("TAB_WHERE_CLAUSE_VALUES"));
    TabItem tab2 = new TabItem(this.tabFolder, SWT.PUSH);
    tab2.setText(LocalizedText.getLocalizedString("TAB_COLUMNS_RET_VALUES"));

    // prepare the form data layout
    FormData data = new FormData();

    // let us layout the properties tab
    // layout the name label
    data = new FormData();
    // Labels sit at x=10, and inputs start at x=130 and end 10 pixels from the right. This gives
    // the two columns of the top form.
    data.top = new FormAttachment(0, 10);
    data.left = new FormAttachment(0, 10);
    this.lblName.setLayoutData(data);
    // layout the name text box
    data = new FormData();
    data.top = new FormAttachment(0, 10);
    data.left = new FormAttachment(0, 130);
    data.right = new FormAttachment(100, -10);
    this.txtName.setLayoutData(data);
    // layout the data connection label
    data = new FormData();
    data.top = new FormAttachment(this.lblName, 8);
    data.left = new FormAttachment(0, 10);
    this.lblDataConnection.setLayoutData(data);
    // layout the data connection combo box
    data = new FormData();
    data.top = new FormAttachment(this.lblName, 8);
    data.left = new FormAttachment(0, 130);
    // The combo stops 40 pixels short of the right edge to leave room for the "..." button, which
    // fills the gap with a 1-pixel offset.
    data.right = new FormAttachment(100, -40);
    this.cmbDataConnection.setLayoutData(data);

    // layout the button to open the data connection dialog
    data = new FormData();
    data.top = new FormAttachment(this.lblName, 8);
    data.left = new FormAttachment(this.cmbDataConnection, 1);
    data.right = new FormAttachment(100, -10);
    data.height = 22;
    this.btnOpenDataConnectionDialog.setLayoutData(data);
    // layout the checkbox for if the data is cacheable
    data = new FormData();
    data.top = new FormAttachment(this.lblDataConnection, 8);
    data.left = new FormAttachment(0, 130);
    data.right = new FormAttachment(100, -10);
    this.btnIsCacheable.setLayoutData(data);
    // layout the SQL query label
    data = new FormData();
    // The SQL label is placed 25 pixels below the checkbox and the two buttons 20 pixels below it.
    // The execute button is anchored 200 pixels to the right of the label, and the viewer button
    // follows it.
    data.top = new FormAttachment(this.btnIsCacheable, 25);
    data.left = new FormAttachment(0, 10);
    this.lblSQLQuery.setLayoutData(data);
    data = new FormData();
    // layout the execute button
    data.top = new FormAttachment(this.btnIsCacheable, 20);
    data.left = new FormAttachment(this.lblSQLQuery, 200);
    this.btnTestSQL.setLayoutData(data);
    // layout the database viewer button
    data = new FormData();
    data.top = new FormAttachment(this.btnIsCacheable, 20);
    data.left = new FormAttachment(this.btnTestSQL, 10);
    data.width = 120;
    this.btnDatabaseViewer.setLayoutData(data);

    // layout the SQL query text box
    data = new FormData();
    data.top = new FormAttachment(this.lblSQLQuery, 8);
    data.left = new FormAttachment(0, 10);
    data.right = new FormAttachment(100, -10);
    data.height = 50;
    this.txtSQLQuery.setLayoutData(data);
    // layout the tab folder
    data = new FormData();
    data.top = new FormAttachment(this.txtSQLQuery, 10);
    data.left = new FormAttachment(0, 10);
    data.right = new FormAttachment(100, -10);
    // The sub-tab folder gets a fixed height of 690, which together with the controls above is why
    // the scroller's minimum height is 940.
    data.height = 690;
    this.tabFolder.setLayoutData(data);

    // let us layout the inbound tab
    // create the composite for the first tab
    this.inboundComposite = new Composite(this.tabFolder, SWT.NONE);
    this.inboundComposite.setLayout(new FormLayout());
    // The ViewForm is created now but laid out later, at the end of the outbound section, below
    // the field type label. Its content is replaced whenever a field type panel is rebuilt.
    this.fieldTypeViewForm = new ViewForm(this.inboundComposite, SWT.NONE);
    tab1.setControl(this.inboundComposite);
    // create the tree control
    this.inboundTree = new Tree(this.inboundComposite, SWT.BORDER);
    this.inboundTree.setMenu(MenubarManager.getOutboundCustomDBFieldInboundPopupMenu(this.inboundTree));
    this.inboundTree.addListener(SWT.Selection, new Listener() {

      @Override
      public void handleEvent(Event event) {
        try {
          selectInboundField();
        }
        catch (Throwable t) {
          new ExceptionScreen(t);
        }
      }
    });
    // A right click (button 3) rebuilds the popup menu before it opens, so its entries match the
    // tree's current state.
    this.inboundTree.addMouseListener(new MouseAdapter() {

      @Override
      public void mouseDown(MouseEvent e) {
        int i = e.button;
        if (i == 3) {
          Menu menu = MenubarManager.getOutboundCustomDBFieldInboundPopupMenu(CustomDBFieldScreen.this.inboundTree);
          CustomDBFieldScreen.this.inboundTree.setMenu(menu);
        }
      }
    });

    // create the arg name label
    this.lblInArgName = new Label(this.inboundComposite, SWT.NONE);
    this.lblInArgName.setText(LocalizedText.getLocalizedString("LBL_ARG_NM"));
    // The inbound detail controls stay disabled until selectInboundField enables them.
    this.lblInArgName.setEnabled(false);
    // create the arg name text box
    this.txtInArgName = new Text(this.inboundComposite, SWT.BORDER);
    this.txtInArgName.setEnabled(false);
    this.txtInArgName.addFocusListener(new FocusAdapter() {

      @Override
      public void focusLost(FocusEvent event) {
        try {
          if (CustomDBFieldScreen.this.lastSelectedInboundItem != null) {
            CustomDBFieldScreen.this.field = (Field) CustomDBFieldScreen.this.lastSelectedInboundItem
                .getData();
            // The arg name is stored and shown wrapped in percent signs. For example, typing
            // CUST_ID stores %CUST_ID%, and selectInboundField strips the signs again for editing.
            CustomDBFieldScreen.this.field.setArgName("%" + CustomDBFieldScreen.this.txtInArgName.getText()
                + "%");
            CustomDBFieldScreen.this.lastSelectedInboundItem
                .setText("%" + CustomDBFieldScreen.this.txtInArgName.getText() + "%");
          }
        }
        catch (Throwable t) {
          new ExceptionScreen(t);
        }
      }
    });
    // get the type
    getType();
    // create the field type label
    this.lblFieldType = new Label(this.inboundComposite, SWT.NONE);
    this.lblFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));
    this.lblFieldType.setEnabled(false);
    // create the field type combo box
    this.cmbFieldType = new Combo(this.inboundComposite, SWT.READ_ONLY
        | SWT.BORDER);
    this.cmbFieldType.setItems(FieldType.getLocalizedFieldTypes());
    // CONSTANT is removed from the choices, so it cannot be picked for a WHERE-clause input field.
    this.cmbFieldType.remove(FieldType
        .getLocalizedTypeFromFieldType("CONSTANT"));
    this.cmbFieldType.setEnabled(false);
    this.cmbFieldType.addListener(SWT.Selection, new Listener() {

      @Override
      public void handleEvent(Event event) {
        try {
          if (CustomDBFieldScreen.this.lastSelectedInboundItem != null) {
            CustomDBFieldScreen.this.field = (Field) CustomDBFieldScreen.this.lastSelectedInboundItem
                .getData();
            String fieldType = CustomDBFieldScreen.this.cmbFieldType.getText();
            // The combo shows localized names, so the selection is mapped back to its field type
            // key before storing. loadFieldTypeSelection then shows the stored type, and
            // saveFieldTypeSelection rebuilds the matching panel.
            fieldType = FieldType.getFieldTypeFromLocalizedType(fieldType);
            CustomDBFieldScreen.this.field.setFieldType(fieldType);
            CustomDBFieldScreen.this.loadFieldTypeSelection();
            CustomDBFieldScreen.this.saveFieldTypeSelection();
          }
        }
        catch (Throwable t) {
          new ExceptionScreen(t);
        }
      }
    });
    // create the quote data checkbox
    this.btnQuoteData = new Button(this.inboundComposite, SWT.CHECK);
    this.btnQuoteData.setText(LocalizedText.getLocalizedString("BTN_QUOTE_DATA"));
    // Quote data starts checked; selecting a field replaces this with the field's own flag.
    this.btnQuoteData.setSelection(true);
    this.btnQuoteData.setEnabled(false);
    this.btnQuoteData.addListener(SWT.Selection, new Listener() {

      @Override
      public void handleEvent(Event event) {
        try {
          if (CustomDBFieldScreen.this.lastSelectedInboundItem != null) {
            CustomDBFieldScreen.this.field = (Field) CustomDBFieldScreen.this.lastSelectedInboundItem
                .getData();
            CustomDBFieldScreen.this.field.setQuoteData(CustomDBFieldScreen.this.btnQuoteData.getSelection());
          }
        }
        catch (Throwable t) {
          new ExceptionScreen(t);
        }
      }
    });

    // layout the tree control
    data = new FormData();
    data.top = new FormAttachment(0, 10);
    data.left = new FormAttachment(0, 10);
    data.right = new FormAttachment(100, -10);
    data.height = 50;
    this.inboundTree.setLayoutData(data);
    // layout the arg name label
    data = new FormData();
    data.top = new FormAttachment(this.inboundTree, 8);
    data.left = new FormAttachment(0, 10);
    this.lblInArgName.setLayoutData(data);
    // layout the arg name text box
    data = new FormData();
    data.top = new FormAttachment(this.inboundTree, 8);
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -10);
    this.txtInArgName.setLayoutData(data);
    // layout the field type label
    data = new FormData();
    data.top = new FormAttachment(this.lblInArgName, 8);
    data.left = new FormAttachment(0, 10);
    this.lblFieldType.setLayoutData(data);
    data = new FormData();
    // layout the field type combo box
    data.top = new FormAttachment(this.lblInArgName, 8);
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -100);
    this.cmbFieldType.setLayoutData(data);
    // layout the quote data checkbox
    data = new FormData();
    data.top = new FormAttachment(this.lblInArgName, 8);
    data.left = new FormAttachment(this.cmbFieldType, 1);
    data.right = new FormAttachment(100, -10);
    this.btnQuoteData.setLayoutData(data);

    // let us layout the outbound tab
    // create the composite for the second tab
    Composite outboundComposite = new Composite(this.tabFolder, SWT.NONE);
    outboundComposite.setLayout(new FormLayout());
    tab2.setControl(outboundComposite);
    // create the tree control
    this.outboundTree = new Tree(outboundComposite, SWT.BORDER);
    this.outboundTree.setMenu(MenubarManager.getOutboundCustomDBFieldOutboundPopupMenu(this.outboundTree));
    this.outboundTree.addListener(SWT.Selection, new Listener() {

      @Override
      public void handleEvent(Event event) {
        try {
          selectOutboundField();
        }
        catch (Throwable t) {
          new ExceptionScreen(t);
        }
      }
    });
    this.outboundTree.addMouseListener(new MouseAdapter() {

      @Override
      public void mouseDown(MouseEvent e) {
        int i = e.button;
        if (i == 3) {
          Menu menu = MenubarManager.getOutboundCustomDBFieldOutboundPopupMenu(CustomDBFieldScreen.this.outboundTree);
          CustomDBFieldScreen.this.outboundTree.setMenu(menu);
        }
      }
    });

    // create the column name label
    this.lblOutColumnName = new Label(outboundComposite, SWT.NONE);
    this.lblOutColumnName.setText(LocalizedText.getLocalizedString("LBL_COL_NM"));
    // create the column name text box
    this.txtOutColumnName = new Text(outboundComposite, SWT.BORDER);
    this.txtOutColumnName.setEnabled(false);
    this.txtOutColumnName.addFocusListener(new FocusAdapter() {

      @Override
      public void focusLost(FocusEvent event) {
        try {
          // This block runs only when the column-name text differs (ignoring case) from the
          // stored field name. When the column name is unchanged, it is saved below as it is.
          if (CustomDBFieldScreen.this.txtOutColumnName == null
              || (CustomDBFieldScreen.this.txtOutColumnName.getText() == null)
              || !CustomDBFieldScreen.this.txtOutColumnName
              .getText()
              .equalsIgnoreCase(
                  (((Field) CustomDBFieldScreen.this.lastSelectedOutboundItem
                      .getData()).getFieldName()))) {
            if (CustomDBFieldScreen.this.txtOutColumnName.getText() != null
                && (CustomDBFieldScreen.this.txtOutColumnName.getText().trim().length() != 0)) {

              // Reserved names are compared after trimming and upper-casing. For example, "
              // result_count " is rejected, an error is shown, and the text box reverts to the
              // stored column name, which is then saved again below.
              if ("RESULT_COUNT".equals(CustomDBFieldScreen.this.txtOutColumnName
                  .getText().trim().toUpperCase())
                  || "CURRENT_RECORD_INDEX"
                  .equals(CustomDBFieldScreen.this.txtOutColumnName
                      .getText().trim().toUpperCase())
                      || "SQL_ERROR".equals(CustomDBFieldScreen.this.txtOutColumnName
                          .getText().trim().toUpperCase())) {
                MessageBox messageBox = new MessageBox(CustomDBFieldScreen.this.shell,
                    SWT.ICON_ERROR);
                messageBox
                .setMessage(LocalizedText
                    .getLocalizedString("ERR_RESULT_COUNT_AND_CURRENT_RECORD_INDEX_ARE_RESERVED"));
                messageBox.open();
                CustomDBFieldScreen.this.txtOutColumnName
                .setText(((Field) CustomDBFieldScreen.this.lastSelectedOutboundItem
                    .getData()).getFieldName());

              }
              else {

                // The true flag makes isNameUniqueName compare column (field) names of the other
                // rows. That comparison is exact and case-sensitive, unlike the reserved-name
                // check.
                boolean isColumnNameUnique = CustomDBFieldScreen.this.isNameUniqueName(CustomDBFieldScreen.this.outboundTree,
                    CustomDBFieldScreen.this.txtOutColumnName.getText(), true);

                if (!isColumnNameUnique) {
                  MessageBox messageBox = new MessageBox(CustomDBFieldScreen.this.shell,
                      SWT.ICON_ERROR);
                  messageBox
                  .setMessage(LocalizedText
                      .getLocalizedString("ERR_DATABASE_COLUMN_NAME_ALREADY_EXISTS"));
                  messageBox.open();
                  CustomDBFieldScreen.this.txtOutColumnName
                  .setText(((Field) CustomDBFieldScreen.this.lastSelectedOutboundItem
                      .getData()).getFieldName());
                }
              }
            }
            else {
              // A blank column name reverts to the stored one instead of being saved.
              CustomDBFieldScreen.this.txtOutColumnName
              .setText(((Field) CustomDBFieldScreen.this.lastSelectedOutboundItem
                  .getData()).getFieldName());
            }
          }
          // Whatever text remains after the checks is saved. A duplicate name is saved after the
          // text box has been reset, so the stored name is the old one. Each save also stamps the
          // field as an OUT argument with an empty parent and record type CUSTOM_DB_FIELD.
          if (CustomDBFieldScreen.this.lastSelectedOutboundItem != null) {
            CustomDBFieldScreen.this.OUTfield = (Field) CustomDBFieldScreen.this.lastSelectedOutboundItem
                .getData();
            CustomDBFieldScreen.this.OUTfield.setArgType("OUT");
            CustomDBFieldScreen.this.OUTfield.setParent("");
            CustomDBFieldScreen.this.OUTfield.setRecordType("CUSTOM_DB_FIELD");
            CustomDBFieldScreen.this.OUTfield.setFieldName(CustomDBFieldScreen.this.txtOutColumnName
                .getText());

            CustomDBFieldScreen.this.lastSelectedOutboundItem
            .setText(CustomDBFieldScreen.this.txtOutColumnName
                .getText());
          }
        }
        catch (Throwable t) {
          new ExceptionScreen(t);
        }
      }
    });
    // create the map name label
    this.lblOutMapName = new Label(outboundComposite, SWT.NONE);
    this.lblOutMapName.setText(LocalizedText.getLocalizedString("LBL_FLD_NM_TO_USE"));
    this.lblOutMapName.setEnabled(false);
    // create the map name text box
    this.txtOutMapName = new Text(outboundComposite, SWT.BORDER);
    this.txtOutMapName.setEnabled(false);
    this.txtOutMapName.addFocusListener(new FocusAdapter() {

      @Override
      public void focusLost(FocusEvent event) {
        try {
          // The map name follows the same flow as the column name: checks run only when the text
          // differs, ignoring case, from the stored map name. Reserved and duplicate names are
          // rejected, and blank text reverts.
          if (CustomDBFieldScreen.this.txtOutMapName == null
              || (CustomDBFieldScreen.this.txtOutMapName.getText() == null)
              || !CustomDBFieldScreen.this.txtOutMapName
              .getText()
              .equalsIgnoreCase(
                  (((Field) CustomDBFieldScreen.this.lastSelectedOutboundItem
                      .getData()).getMapName()))) {
            if (CustomDBFieldScreen.this.txtOutMapName.getText() != null
                && (CustomDBFieldScreen.this.txtOutMapName.getText().trim().length() != 0)) {
              if ("RESULT_COUNT".equals(CustomDBFieldScreen.this.txtOutMapName
                  .getText().trim().toUpperCase())
                  || "SQL_ERROR".equals(CustomDBFieldScreen.this.txtOutMapName
                      .getText().trim().toUpperCase())
                      || "CURRENT_RECORD_INDEX".equals(CustomDBFieldScreen.this.txtOutMapName
                          .getText().trim().toUpperCase())) {
                MessageBox messageBox = new MessageBox(CustomDBFieldScreen.this.shell,
                    SWT.ICON_ERROR);
                messageBox
                .setMessage(LocalizedText
                    .getLocalizedString("ERR_RESULT_COUNT_AND_CURRENT_RECORD_INDEX_ARE_RESERVED"));
                messageBox.open();
                CustomDBFieldScreen.this.txtOutMapName.setText(((Field) CustomDBFieldScreen.this.lastSelectedOutboundItem
                    .getData()).getMapName());

              }
              else {

                // The false flag makes isNameUniqueName compare map names instead of column names.
                boolean isFieldNameUnique = CustomDBFieldScreen.this.isNameUniqueName(CustomDBFieldScreen.this.outboundTree,
                    CustomDBFieldScreen.this.txtOutMapName.getText(), false);

                if (!isFieldNameUnique) {
                  MessageBox messageBox = new MessageBox(CustomDBFieldScreen.this.shell,
                      SWT.ICON_ERROR);
                  messageBox
                  .setMessage(LocalizedText
                      .getLocalizedString("ERR_FIELD_NAME_ALREADY_EXISTS"));
                  messageBox.open();
                  CustomDBFieldScreen.this.txtOutMapName.setText(((Field) CustomDBFieldScreen.this.lastSelectedOutboundItem
                      .getData()).getMapName());
                }

              }
            }
            else {
              CustomDBFieldScreen.this.txtOutMapName.setText(((Field) CustomDBFieldScreen.this.lastSelectedOutboundItem
                  .getData()).getMapName());
            }
          }
          if (CustomDBFieldScreen.this.lastSelectedOutboundItem != null) {
            CustomDBFieldScreen.this.OUTfield = (Field) CustomDBFieldScreen.this.lastSelectedOutboundItem
                .getData();
            CustomDBFieldScreen.this.OUTfield.setArgType("OUT");
            // The map name is stored both as the argument name and as the map name, so the two
            // stay equal for output fields.
            CustomDBFieldScreen.this.OUTfield.setArgName(CustomDBFieldScreen.this.txtOutMapName
                .getText());
            CustomDBFieldScreen.this.OUTfield.setMapName(CustomDBFieldScreen.this.txtOutMapName
                .getText());
            CustomDBFieldScreen.this.OUTfield.setParent("");
            CustomDBFieldScreen.this.OUTfield.setRecordType("CUSTOM_DB_FIELD");
          }
        }
        catch (Throwable t) {
          new ExceptionScreen(t);
        }
      }
    });

    // create the encoding label
    this.lblOutEncoding = new Label(outboundComposite, SWT.NONE);
    this.lblOutEncoding.setEnabled(false);
    this.lblOutEncoding.setText(LocalizedText.getLocalizedString("LBL_ENCODING"));
    // create the encoding combo box
    this.cmbOutEncoding = new Combo(outboundComposite, SWT.READ_ONLY
        | SWT.BORDER);
    this.cmbOutEncoding.setEnabled(false);
    this.cmbOutEncoding.setItems(EncodingUtil.getSendDataEncodings());
    // The first encoding entry is shown until a field is selected; selectOutboundField replaces it
    // with the field's stored override.
    this.cmbOutEncoding.select(0);
    this.cmbOutEncoding.addListener(SWT.Selection, new Listener() {

      @Override
      public void handleEvent(Event event) {

        if (CustomDBFieldScreen.this.lastSelectedOutboundItem != null) {
          CustomDBFieldScreen.this.OUTfield = (Field) CustomDBFieldScreen.this.lastSelectedOutboundItem
              .getData();
          // The localized entry is turned back into its GUI key. DEFAULT_ENCODING is stored as
          // null, which means no override; selectOutboundField shows null or empty as that same
          // default entry.
          String encoding = LocalizedText
              .getGUIKey(CustomDBFieldScreen.this.cmbOutEncoding.getText());
          if (encoding.equals("DEFAULT_ENCODING")) {
            encoding = null;
          }
          CustomDBFieldScreen.this.OUTfield.setEncodingOverride(encoding);
        }
      }
    });

    // layout the tree control
    data = new FormData();
    data.top = new FormAttachment(0, 10);
    data.left = new FormAttachment(0, 10);
    data.right = new FormAttachment(100, -10);
    data.height = 50;
    this.outboundTree.setLayoutData(data);

    data = new FormData();
    // layout the column name label
    data.top = new FormAttachment(this.outboundTree, 8);
    data.left = new FormAttachment(0, 10);
    this.lblOutColumnName.setLayoutData(data);

    data = new FormData();
    // layout the column name text box
    data.top = new FormAttachment(this.outboundTree, 8);
    data.left = new FormAttachment(0, 130);
    data.right = new FormAttachment(100, -10);
    this.txtOutColumnName.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(this.lblOutColumnName, 8);
    data.left = new FormAttachment(0, 10);
    this.lblOutMapName.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(this.lblOutColumnName, 8);
    data.left = new FormAttachment(0, 130);
    data.right = new FormAttachment(100, -10);
    this.txtOutMapName.setLayoutData(data);
    // layout the encoding label
    data = new FormData();
    data.top = new FormAttachment(this.lblOutMapName, 8);
    data.left = new FormAttachment(0, 10);
    this.lblOutEncoding.setLayoutData(data);
    // layout the encoding combo box
    data = new FormData();
    data.top = new FormAttachment(this.lblOutMapName, 8);
    data.left = new FormAttachment(0, 130);
    data.right = new FormAttachment(100, -10);
    this.cmbOutEncoding.setLayoutData(data);

    data = new FormData();
    // The field type panel fills the rest of the inbound sub-tab below the field type row.
    data.top = new FormAttachment(this.lblFieldType, 8);
    data.left = new FormAttachment(0, 0);
    data.right = new FormAttachment(100, 0);
    data.bottom = new FormAttachment(100, 0);
    this.fieldTypeViewForm.setLayoutData(data);
    // Filling the trees selects their first rows, which enables the detail controls and builds the
    // first field type panel. The widgets those methods use must therefore all exist before this
    // point.
    populateInboundFields();

    populateOutboundFields();

    // add the scroller as the content's composite
    this.propertiesTab.setControl(scroller);

    // restructure the screen
    this.centerComposite.layout(true);

    // fix up the screen
    Utils.changeStyles(this.centerComposite);
  }

  /**
   * Stores the combo's text as the chosen connection, together with the Session's current account
   * name. A placeholder (EMPTY_COMBO or SELECT) removes PREDEFINED instead, but leaves any earlier
   * ACCOUNT entry in place.
   */
  private void dataConnectionListener() {
    try {
      String conn = this.cmbDataConnection.getText();
      if (conn.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))
          || conn.equals(LocalizedText.getLocalizedString("SELECT"))) {
        this.connectionAttribs.remove("PREDEFINED");
      }
      else {
        this.connectionAttribs.put("PREDEFINED", this.cmbDataConnection.getText());
        this.connectionAttribs.put("ACCOUNT",
            (String) Session.getAttribute("ACCOUNT_NAME"));
      }
    }
    catch (Throwable t) {
      new ExceptionScreen(t);
    }
  }

  /**
   * Loads the first selected inbound row into the detail controls and rebuilds its field type
   * panel. It reads getSelection()[0], so it needs at least one selected item, and it records that
   * item and its Field for the listeners.
   */
  public void selectInboundField() {
    this.lblInArgName.setEnabled(true);
    this.txtInArgName.setEnabled(true);
    this.lblFieldType.setEnabled(true);
    this.cmbFieldType.setEnabled(true);
    this.btnQuoteData.setEnabled(true);

    // get the selected item
    TreeItem[] items = this.inboundTree.getSelection();
    TreeItem item = items[0];
    this.lastSelectedInboundItem = item;

    // get the field
    this.field = (Field) item.getData();

    // populate the screen components
    String argName = (this.field.getArgName() != null) ? this.field.getArgName() : "";
    // One leading and one trailing percent sign are removed. For example, %CUST_ID% shows as
    // CUST_ID, while CUST_ID without signs is shown unchanged.
    if (argName.startsWith("%")) {
      argName = argName.substring(1);
    }
    if (argName.endsWith("%")) {
      argName = argName.substring(0, argName.length() - 1);
    }
    this.txtInArgName.setText(argName);

    // A null type is shown as ALPHA, and an empty type is also written back as ALPHA.
    // saveFieldTypeSelection below then stores the combo's value, so a null type also ends up as
    // ALPHA.
    String fieldType = (this.field.getFieldType() != null) ? this.field.getFieldType() : "ALPHA";
    if (fieldType.equals("")) {
      fieldType = "ALPHA";
      this.field.setFieldType(fieldType);
    }
    this.cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));
    this.btnQuoteData.setSelection(this.field.isQuoteData());
    // Load shows the stored type, then save writes it back and builds the matching panel,
    // replacing the panel of the previous field.
    loadFieldTypeSelection();
    saveFieldTypeSelection();
  }

  /**
   * Loads the first selected outbound row into the detail controls. It reads getSelection()[0], so
   * a selection must exist, and it records the item and its Field for the outbound listeners.
   */
  public void selectOutboundField() {
    this.lblOutMapName.setEnabled(true);
    this.txtOutMapName.setEnabled(true);
    this.lblOutEncoding.setEnabled(true);
    this.cmbOutEncoding.setEnabled(true);

    // get the selected item
    TreeItem[] items = this.outboundTree.getSelection();
    TreeItem item = items[0];
    this.lastSelectedOutboundItem = item;

    // get the field
    this.OUTfield = (Field) item.getData();

    // populate the screen components
    this.txtOutColumnName
    .setText((this.OUTfield.getFieldName() != null) ? this.OUTfield.getFieldName()
        : "");
    this.txtOutMapName.setText((this.OUTfield.getMapName() != null)
        ? this.OUTfield.getMapName() : "");

    // RESULT_COUNT and CURRENT_RECORD_INDEX columns cannot be renamed, so their column name box is
    // disabled; any other column can be edited.
    if ((this.OUTfield != null)
        && ("RESULT_COUNT".equals(this.OUTfield.getFieldName()) || "CURRENT_RECORD_INDEX"
        .equals(this.OUTfield.getFieldName()))) {
      this.txtOutColumnName.setEnabled(false);
    }
    else {
      this.txtOutColumnName.setEnabled(true);
    }

    // A null or empty override is shown as the localized DEFAULT_ENCODING entry.
    String encoding = (this.OUTfield.getEncodingOverride() != null)
        ? this.OUTfield.getEncodingOverride() : "DEFAULT_ENCODING";
        if (encoding.length() == 0) {
          encoding = "DEFAULT_ENCODING";
        }
        this.cmbOutEncoding.setText(LocalizedText.getLocalizedString(encoding));
  }

  /**
   * Rebuilds inboundTree from inboundFieldList, one item per field, with the Field as item data.
   * With entries, the first row is selected and loaded. With none, the detail controls are
   * disabled and the current field type panel is disposed, so no stale panel remains.
   */
  public void populateInboundFields() {
    this.inboundTree.removeAll();

    for (int i = 0; i < this.inboundFieldList.size(); i++) {
      Field field = (Field) this.inboundFieldList.get(i);

      // Create a tree item
      TreeItem item = new TreeItem(this.inboundTree, SWT.NONE);
      item.setText(field.toString());
      item.setData(field);
      item.setImage(ImageManager.imgCustomDBField16);
    }
    if (this.inboundFieldList.size() > 0) {
      TreeItem[] items = this.inboundTree.getItems();
      this.inboundTree.setSelection(new TreeItem[]{items[0]});
      selectInboundField();
    }
    else {
      this.lblInArgName.setEnabled(false);
      this.txtInArgName.setEnabled(false);
      this.lblFieldType.setEnabled(false);
      this.cmbFieldType.setEnabled(false);
      this.btnQuoteData.setEnabled(false);
      try {
        Composite oldComposite = (Composite) this.fieldTypeViewForm
            .getContent();
        if (oldComposite != null && !oldComposite.isDisposed()) {
          oldComposite.dispose();
        }
      }
      catch (Throwable t) {
        new ExceptionScreen(t);
      }

    }
  }

  /**
   * Rebuilds outboundTree from outboundFieldList and selects the first row, or disables all
   * outbound detail controls when the list is empty.
   */
  public void populateOutboundFields() {
    this.outboundTree.removeAll();

    for (int i = 0; i < this.outboundFieldList.size(); i++) {
      Field field = (Field) this.outboundFieldList.get(i);

      // Create a tree item
      TreeItem item = new TreeItem(this.outboundTree, SWT.NONE);

      // A field without a column name gets a default name from OutboundController, and the name is
      // stored on the field so the item text is never null.
      if (field.getFieldName() == null) {
        field.setFieldName(OutboundController.getDefaultCustomDBFieldOutBoundFieldName(
            this.outboundTree, 0, true));
      }

      item.setText(field.getFieldName());
      item.setData(field);

      // Any of RESULT_COUNT, CURRENT_RECORD_INDEX or SQL_ERROR gets the substitution icon; every
      // other column gets the custom DB field icon.
      if ((field != null)
          && ("RESULT_COUNT".equals(field.getFieldName()) || "CURRENT_RECORD_INDEX"
          .equals(field.getFieldName()))
          || "SQL_ERROR".equals(field.getFieldName())) {
        item.setImage(ImageManager.imgGlobalSubstitution16);
      }
      else {
        item.setImage(ImageManager.imgCustomDBField16);
      }
    }
    if (this.outboundFieldList.size() > 0) {
      TreeItem[] items = this.outboundTree.getItems();
      this.outboundTree.setSelection(new TreeItem[]{items[0]});
      selectOutboundField();
    }
    else {
      this.lblOutColumnName.setEnabled(false);
      this.txtOutColumnName.setEnabled(false);
      this.lblOutMapName.setEnabled(false);
      this.txtOutMapName.setEnabled(false);
      this.lblOutEncoding.setEnabled(false);
      this.cmbOutEncoding.setEnabled(false);
    }
  }

  /**
   * Opens a JDBC connection for the named OUT connection and reads its schemas. The driver class
   * comes from the controller's driver map keyed by DATABASE_TYPE. One schema goes straight to
   * setSchemaSelection, several open DatabaseSchemaDialog, and none calls setSchemaSelection with
   * a null schema. Any exception shows a database error, closes the connection and stores an empty
   * table list in Session.
   */
  private void connectToDatabase(String predefinedConnection) {
    DataConnection dc = Session.getDataConnectionByName("OUT", predefinedConnection);
    if (dc == null) {
      MessageBox box = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
      box.setMessage(LocalizedText
          .getLocalizedString("BOX_UNABLE_LOC_DATACONN__COULD_NOT_CONNECT"));
      box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
      box.open();
      return;
    }
    Map props = dc.getProps();
    String username = (String) props.get("USERNAME");
    String password = (String) props.get("PASSWORD");
    String jurl = (String) props.get("JDBCURL");
    String databaseType = (String) props.get("DATABASE_TYPE");
    HashMap databases = BridgeGateController.getInstance().getDatabaseDrivers();
    HashMap driverMap = (HashMap) databases.get(databaseType);
    if (driverMap == null) {
      DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("BOX_UNABLE_TO_FIND_DATABASE_DRIVER"));
      dt.setNextPlaceHolder(databaseType);
      MessageBox box = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
      box.setMessage(dt.getText());
      box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
      box.open();
      return;
    }
    String driver = (String) driverMap.get("DRIVER");

    try {
      // The status bar shows the JDBC URL and user while connecting, and is cleared once schema
      // handling returns.
      StatusbarManager.setPanel1(LocalizedText.getLocalizedString("LBL_CONNECTING_TO_SERVER") + " "
          + jurl + " - " + username);

      // The driver class is loaded before DriverManager is asked for a connection. Any previous
      // connection is closed first, so only one stays open.
      Class.forName(driver);
      DBUtils.closeConnection(this.connection, false);
      this.connection = DriverManager.getConnection(jurl, username, password);

      ArrayList schemaList = Utils.getSchemas(jurl, username, password,
          databaseType, driver);
      // The schema list is stored in Session, where getSchemaComboValues reads it.
      Session.setAttribute("CUSTOM_DB_SCHEMA_LIST", schemaList);
      if (schemaList.size() == 1) {
        setSchemaSelection((String) schemaList.get(0), predefinedConnection);
      }
      else if (schemaList.size() > 1) {
        new DatabaseSchemaDialog("OUT", true, predefinedConnection);
      }
      else {
        setSchemaSelection(null,predefinedConnection);
      }
      StatusbarManager.setPanel1("");
    }
    catch (Exception e) {
      MessageBox box = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
      box.setMessage(DBUtils.makeClearlyDBError(e, databaseType, jurl));
      box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
      box.open();
      DBUtils.closeConnection(this.connection, false);
      Session.setAttribute("CUSTOM_DB_FIELD_TABLE_LIST", new ArrayList());
    }
  }

  /**
   * Records the chosen schema in Session, looks up the connection's properties again, and opens a
   * progress dialog configured to fetch that schema's tables. The results are saved in Session as
   * CUSTOM_DB_FIELD_TABLE_LIST. The finally block clears the status bar on every exit, including
   * the early returns for a missing connection or driver.
   */
  public void setSchemaSelection(String schema,String predefinedConnection) {
    try {
      Session.setAttribute("SELECTED_CUSTOM_DB_SCHEMA", schema);

      DataConnection dc = Session.getDataConnectionByName("OUT", predefinedConnection);
      if (dc == null) {
        MessageBox box = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
        box.setMessage(LocalizedText
            .getLocalizedString("BOX_UNABLE_LOC_DATACONN__COULD_NOT_CONNECT"));
        box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
        box.open();
        return;
      }
      Map props = dc.getProps();
      String username = (String) props.get("USERNAME");
      String password = (String) props.get("PASSWORD");
      String jurl = (String) props.get("JDBCURL");
      String databaseType = (String) props.get("DATABASE_TYPE");
      HashMap databases = BridgeGateController.getInstance().getDatabaseDrivers();
      HashMap driverMap = (HashMap) databases.get(databaseType);
      if (driverMap == null) {
        DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("BOX_UNABLE_TO_FIND_DATABASE_DRIVER"));
        dt.setNextPlaceHolder(databaseType);
        MessageBox box = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
        box.setMessage(dt.getText());
        box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
        box.open();
        return;
      }
      String driver = (String) driverMap.get("DRIVER");

      try {

        // open up the progress bar dialog
        ModalProgressBarDialog progressDialog = new ModalProgressBarDialog(100, null,
            LocalizedText.getLocalizedString("RETRIEVING_TABLE_INFO"),
            "CONNECT_TO_DATABASE_DIALOG");
        // The progress dialog is created with a maximum of 100 and starts at 0.
        progressDialog.getBar().setSelection(0);
        progressDialog.setMessage(LocalizedText
            .getLocalizedString("RETRIEVING_TABLE_INFO"));
        // These properties tell the dialog what to do: the TYPE key, the connection details, the
        // schema (which may be null), and the Session key under which to save the table list.
        HashMap hm = new HashMap();
        hm.put("TYPE", "DATABASE_GET_TABLES");
        hm.put("SCHEMA", schema);
        hm.put("JDBCURL", jurl);
        hm.put("USERNAME", username);
        hm.put("PASSWORD", password);
        hm.put("DRIVER", driver);
        hm.put("SAVE_IN_SESSION_AS", "CUSTOM_DB_FIELD_TABLE_LIST");
        hm.put("PREDEFINED",predefinedConnection);
        progressDialog.setProps(hm);
        progressDialog.open();
      }
      catch (Exception e) {
        MessageBox box = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
        box.setMessage(DBUtils.makeClearlyDBError(e, databaseType, jurl));
        box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
        box.open();
        // On failure the table list in Session is set to null, unlike connectToDatabase, which
        // stores an empty list.
        Session.setAttribute("CUSTOM_DB_FIELD_TABLE_LIST", null);
      }
    }
    finally {
      StatusbarManager.setPanel1("");
    }
  }

  /**
   * Builds the schema combo items from the Session list. For example, a null or empty list gives
   * [EMPTY_COMBO], one schema s gives [s], and schemas a and b give [SELECT, a, b], so the user
   * must choose explicitly when there are several.
   */
  public String[] getSchemaComboValues() {
    ArrayList list = new ArrayList();
    ArrayList schemaList = (ArrayList) Session.getAttribute("CUSTOM_DB_SCHEMA_LIST");
    if (schemaList != null) {
      list.addAll(schemaList);
    }
    if (list.isEmpty()) {
      list.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
    }
    else if (list.size() > 1) {
      list.add(0, LocalizedText.getLocalizedString("SELECT"));
    }
    return (String[]) list.toArray(new String[0]);
  }

  /**
   * Runs the query text against the chosen connection and shows at most 500 rows in
   * DatabaseRecordViewerDialog. The first entry passed to the dialog is the list of column names,
   * and each later entry is one row. Empty text returns at once, and any failure shows the error
   * message in a box.
   */
  private void executeSQL() {

    // get the SQL query
    String sql = this.txtSQLQuery.getText();
    if (sql.length() == 0) {
      return;
    }

    String encoding = null;

    // strip a trailing 'where' keyword from the query
    if (sql.trim().toLowerCase().endsWith("where")) {
      sql = sql.substring(0, sql.toLowerCase().lastIndexOf("where"));
    }

    Connection con = null;
    Statement stmt = null;
    ResultSet rs = null;
    try {
      // get the data connection for the database record viewer
      String conn = this.cmbDataConnection.getText();
      if (conn.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))
          || conn.equals(LocalizedText.getLocalizedString("SELECT"))) {
        MessageBox box = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
        box.setMessage(LocalizedText.getLocalizedString("BOX_UNABLE_TO_CONNECT_CHECK_DATA_CONNECTION"));
        box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
        box.open();
        return;
      }
      DataConnection dc = Session.getDataConnectionByName("OUT", conn);
      if (dc == null) {
        MessageBox box = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
        box.setMessage(LocalizedText
            .getLocalizedString("BOX_UNABLE_LOC_DATACONN__COULD_NOT_CONNECT"));
        box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
        box.open();
        return;
      }
      HashMap props = dc.getProps();
      // The props are registered with DBPool before a connection is taken from it; the finally
      // block returns everything through closeDBObjects.
      DBPool.createInstance(props);
      con = DBPool.getConnection(props);
      stmt = con.createStatement();
      rs = stmt.executeQuery(sql);

      // display the data
      ArrayList fieldsInSQL = extractFieldsFromSQL(rs);
      ArrayList recordsReturned = new ArrayList();
      recordsReturned.add(fieldsInSQL);
      int rowCount = 0;
      int rowLimit = 500;

      while (rs.next()) {
        ArrayList list = new ArrayList();
        for (int i = 0; i < fieldsInSQL.size(); i++) {
          try {
            String col = (String) fieldsInSQL.get(i);
            // determine if the database column contains string data
            boolean isString = false;
            // A column counts as string data when its lower-cased type name contains char, text or
            // blob. This matters only if an encoding is set; encoding stays null here, so each
            // value is read with getString.
            String dbtype = rs.getMetaData().getColumnTypeName(i + 1);
            if (dbtype != null) {
              dbtype = dbtype.toLowerCase();
              if ((dbtype.indexOf("char") > -1)
                  || (dbtype.indexOf("text") > -1)
                  || (dbtype.indexOf("blob") > -1)) {
                isString = true;
              }
            }
            // if the encoding is defined and the SQL field is a string type
            // convert the bytes to the string using always the same encoding
            // method
            if ((encoding != null) && isString) {
              byte[] bytes = rs.getBytes(i + 1);
              if (bytes == null) {
                list.add(null);
              }
              else {
                String bstr = new String(bytes, encoding);
                list.add(bstr);
              }
            }
            // no encoding required, so just get the string differently
            else {
              list.add(rs.getString(i + 1));
            }
          }
          catch (SQLException e) {

            // A zero-date conversion error is shown as the literal 0000-00-00 00:00:00. Any other
            // SQLException adds nothing for that cell, so that row then has fewer entries than
            // there are columns.
            if (e.getMessage().indexOf("Cannot convert value '0000-00-00 00:00:00'") != -1) {
              list.add("0000-00-00 00:00:00");
              continue;
            }
          }
        }
        recordsReturned.add(list);
        rowCount++;
        // The row limit caps the preview at 500 rows plus the header entry.
        if (rowCount >= rowLimit) {
          break;
        }
      }
      new DatabaseRecordViewerDialog(recordsReturned);
    }
    catch (Exception e) {
      org.eclipse.swt.widgets.MessageBox box = new org.eclipse.swt.widgets.MessageBox(
          this.shell, SWT.ICON_ERROR | SWT.OK);
          box.setMessage(LocalizedText.getLocalizedString("BOX_ERR") + ":\n\n" + e.getMessage());
          box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
          box.open();
          e.printStackTrace();
    }
    finally {
      DBUtils.closeDBObjects(rs, stmt, con);
    }
  }

  /**
   * Collects column names by their 1-based index from the result metadata. If reading the metadata
   * throws, the stack trace is printed and the names gathered so far are returned, possibly an
   * empty list.
   */
  ArrayList extractFieldsFromSQL(ResultSet rs) {
    ArrayList retVal = new ArrayList();

    try {
      int columnCount = rs.getMetaData().getColumnCount();
      for (int i = 1; i <= columnCount; i++) {
        retVal.add(rs.getMetaData().getColumnName(i));
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    return retVal;
  }

  /**
   * Checks a proposed name against the other rows of the tree. The row being edited is skipped by
   * comparing the data object itself. When isNameUnique is true, column names are compared,
   * otherwise map names. For example, with rows ID and NAME and NAME selected, typing ID returns
   * false.
   */
  private boolean isNameUniqueName(Tree outboundtree, String columnOrFieldName,
      boolean isNameUnique) {
    String fieldName = null;
    boolean isUnique = true;
    TreeItem[] items = outboundtree.getItems();
    for (int i = 0; i < items.length; i++) {
      if (CustomDBFieldScreen.this.lastSelectedOutboundItem.getData() != items[i].getData()) {
        Field field = (Field) items[i].getData();

        if (isNameUnique) {
          fieldName = field.getFieldName();
        }
        else {
          fieldName = field.getMapName();
        }

        // The comparison is exact, so names differing only in case count as unique.
        if (columnOrFieldName.equals(fieldName)) {
          isUnique = false;
        }

      }
    }
    return isUnique;
  }

  /**
   * Only sets the combo's display; the field is not changed here. saveFieldTypeSelection, which
   * callers run next, writes the combo value back, so a stored PROPERTY type becomes ALPHA after a
   * load and save.
   */
  private void loadFieldTypeSelection() {
    String fieldType = (this.field.getFieldType() != null) ? this.field.getFieldType() : "";

    // Empty and PROPERTY types are shown as ALPHA.
    if (fieldType.equals("") || fieldType.equals("PROPERTY")) {
      fieldType = "ALPHA";
      this.cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));
    }
    else {
      this.cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));
    }

  }

  /**
   * Stores the combo's type on the field and rebuilds the panel below it. DATE gets the date
   * panel, and ALPHA, INTEGER, FLOAT, CONSTANT, PACKED_INT, ZONED_INT and BIT_FLAG get the generic
   * panel. Any other type leaves the previous panel in place.
   */
  private void saveFieldTypeSelection() {
    String fieldType = FieldType.getFieldTypeFromLocalizedType(this.cmbFieldType
        .getText());
    this.field.setFieldType(fieldType);
    if ("ALPHA".equals(fieldType)) {
      createFieldTypeComposite();
    }
    else if ("DATE".equals(fieldType)) {
      createFieldTypeDateComposite();
    }
    else if ("INTEGER".equals(fieldType)) {
      createFieldTypeComposite();
    }
    else if ("FLOAT".equals(fieldType)) {
      createFieldTypeComposite();
    }
    else if ("CONSTANT".equals(fieldType)) {
      createFieldTypeComposite();
    }
    else if ("PACKED_INT".equals(fieldType)
        || "ZONED_INT".equals(fieldType)) {
      createFieldTypeComposite();
    }
    else if ("BIT_FLAG".equals(fieldType)) {
      createFieldTypeComposite();
    }
  }

  // Alpha,Int,Float,Constant,Packed Int,Zoned Int,Bit Flags
  private void createFieldTypeComposite() {
    // The previous panel is disposed before the new one is built. This also disposes any inbound
    // date pattern widgets, so enableDisableInboundPattern skips them through its isDisposed
    // checks.
    Composite oldComposite = (Composite) this.fieldTypeViewForm.getContent();
    if (oldComposite != null && !oldComposite.isDisposed()) {
      oldComposite.dispose();
    }
    this.fieldTypeComposite = new Composite(this.fieldTypeViewForm, SWT.NONE);
    this.fieldTypeComposite.setLayout(new FormLayout());
    // getType is called for its side effects only; its result is discarded.
    getType();
    // create the data source label
    this.lblDataSource = new Label(this.fieldTypeComposite, SWT.NONE);
    this.lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));
    // create the data source separator
    this.lblDataSourceSeparator = new Label(this.fieldTypeComposite, SWT.NONE);
    this.lblDataSourceSeparator.setImage(ImageManager.imgLine);

    // create the format options label
    this.lblFormateOptions = new Label(this.fieldTypeComposite, SWT.NONE);
    this.lblFormateOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));
    // The generic panel creates the format options and pattern widgets hidden, with no layout
    // data. Only the data source section is visible.
    this.lblFormateOptions.setVisible(false);
    // create the format options separator
    this.lblFormatOptionsSeparator = new Label(this.fieldTypeComposite, SWT.NONE);
    this.lblFormatOptionsSeparator.setImage(ImageManager.imgLine);
    this.lblFormatOptionsSeparator.setVisible(false);

    // create the pattern label
    this.lblPattern = new Label(this.fieldTypeComposite, SWT.NONE);
    this.lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));
    this.lblPattern.setVisible(false);
    // create the pattern text box
    this.txtPattern = new Text(this.fieldTypeComposite, SWT.BORDER);
    this.txtPattern.setVisible(false);
    // The text is cleared before the modify listener is added, so clearing it does not overwrite
    // the field's stored pattern.
    this.txtPattern.setText("");
    this.txtPattern.addFocusListener(new FocusAdapter() {

      @Override
      public void focusLost(FocusEvent event) {
        CustomDBFieldScreen.this.field = (Field) CustomDBFieldScreen.this.lastSelectedInboundItem
            .getData();
        CustomDBFieldScreen.this.field.setPattern(CustomDBFieldScreen.this.txtPattern.getText());
      }
    });
    // The modify listener saves the pattern on each keystroke. The focus listeners before and
    // after it save the same text again when focus leaves.
    this.txtPattern.addModifyListener(new ModifyListener() {

      @Override
      public void modifyText(ModifyEvent event) {
        try {
          // save the pattern
          CustomDBFieldScreen.this.field = (Field) CustomDBFieldScreen.this.lastSelectedInboundItem
              .getData();
          CustomDBFieldScreen.this.field.setPattern(CustomDBFieldScreen.this.txtPattern.getText());
        }
        catch (Throwable t) {
          new ExceptionScreen(t);
        }
      }
    });
    this.txtPattern.addFocusListener(new FocusAdapter() {

      @Override
      public void focusLost(FocusEvent event) {
        CustomDBFieldScreen.this.field = (Field) CustomDBFieldScreen.this.lastSelectedInboundItem
            .getData();
        CustomDBFieldScreen.this.field.setPattern(CustomDBFieldScreen.this.txtPattern.getText());
      }
    });
    // create the button to open the date pattern dialog
    this.btnPattern = new Button(this.fieldTypeComposite, SWT.PUSH);
    this.btnPattern.setText("...");
    this.btnPattern.setVisible(false);
    this.btnPattern.addListener(SWT.Selection, new Listener() {

      @Override
      public void handleEvent(Event event) {
        CustomDBFieldScreen.this.field = (Field) CustomDBFieldScreen.this.lastSelectedInboundItem
            .getData();
        new DatePatternBuilderDialog(CustomDBFieldScreen.this.txtPattern, DatePatternBuilderDialog.OUTBOUND_FIELD,
            CustomDBFieldScreen.this.field);
      }
    });

    // The data source composite is placed 6 pixels below the data source label, and its mapping
    // changes are saved into the current field.
    createDataSourceComposite(this.fieldTypeComposite, this.lblDataSource);

    // layout the data source label
    FormData data = new FormData();
    data.top = new FormAttachment(0, 0);
    data.left = new FormAttachment(0, 10);
    this.lblDataSource.setLayoutData(data);
    data = new FormData();
    data.top = new FormAttachment(0, 7);
    data.left = new FormAttachment(-17, 145);
    data.right = new FormAttachment(100, -10);
    this.lblDataSourceSeparator.setLayoutData(data);

    // The new panel is installed as the ViewForm content only after all its children exist, then
    // laid out.
    this.fieldTypeViewForm.setContent(this.fieldTypeComposite);
    this.fieldTypeComposite.layout(true);
    // fix up the screen
    Utils.changeStyles(this.fieldTypeComposite);

  }

  /**
   * Builds the date panel: the data source mapping, a format options section with the inbound date
   * pattern and its builder button, and the output pattern and its builder button. The inbound
   * pattern widgets start disabled, and enableDisableInboundPattern decides from the mapping
   * whether the user may edit them.
   */
  private void createFieldTypeDateComposite() {
    Composite oldComposite = (Composite) this.fieldTypeViewForm.getContent();
    if (oldComposite != null && !oldComposite.isDisposed()) {
      oldComposite.dispose();
    }

    this.fieldTypeComposite = new Composite(this.fieldTypeViewForm, SWT.NONE);
    this.fieldTypeComposite.setLayout(new FormLayout());

    getType();

    // create the data source label
    this.lblDataSource = new Label(this.fieldTypeComposite, SWT.NONE);
    this.lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));
    // create the data source separator
    this.lblDataSourceSeparator = new Label(this.fieldTypeComposite, SWT.NONE);
    this.lblDataSourceSeparator.setImage(ImageManager.imgLine);

    // create the format options label
    this.lblFormateOptions = new Label(this.fieldTypeComposite, SWT.NONE);
    this.lblFormateOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));
    this.lblFormateOptions.setVisible(true);
    // create the format options separator
    this.lblFormatOptionsSeparator = new Label(this.fieldTypeComposite, SWT.NONE);
    this.lblFormatOptionsSeparator.setImage(ImageManager.imgLine);
    this.lblFormatOptionsSeparator.setVisible(true);

    // create the inbound date pattern label
    this.lblInboundDatePattern = new Label(this.fieldTypeComposite, SWT.NONE);
    this.lblInboundDatePattern.setText(LocalizedText.getLocalizedString("LBL_INBOUND_DATE_PATTERN"));
    this.lblInboundDatePattern.setEnabled(false);
    // create the text box
    this.txtInboundDatePattern = new Text(this.fieldTypeComposite, SWT.BORDER);
    this.txtInboundDatePattern.setEnabled(false);
    // Focus loss stores the inbound pattern on the selected input field through
    // saveInboundDatePatternSelection.
    this.txtInboundDatePattern.addFocusListener(new FocusAdapter() {

      @Override
      public void focusLost(FocusEvent event) {
        saveInboundDatePatternSelection();
      }
    });
    // create the button to open the date pattern dialog
    this.btnInboundDatePattern = new Button(this.fieldTypeComposite, SWT.PUSH);
    this.btnInboundDatePattern.setText("...");
    this.btnInboundDatePattern.setEnabled(false);
    this.btnInboundDatePattern.addListener(SWT.Selection, new Listener() {

      @Override
      public void handleEvent(Event event) {
        // The builder opens only when the selected inbound item carries a Field.
        Field field = (Field) CustomDBFieldScreen.this.lastSelectedInboundItem.getData();
        if (field == null) {
          return;
        }
        new DatePatternBuilderDialog(CustomDBFieldScreen.this.txtInboundDatePattern,
            DatePatternBuilderDialog.OUTBOUND_FIELD_INBOUND_DATE_PATTERN, field);
      }
    });

    // create the pattern label
    this.lblPattern = new Label(this.fieldTypeComposite, SWT.NONE);
    this.lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));
    this.lblPattern.setVisible(true);
    // create the pattern text box
    this.txtPattern = new Text(this.fieldTypeComposite, SWT.BORDER);
    this.txtPattern.setVisible(true);
    // Cleared before the modify listener is attached so the field's pattern is not overwritten.
    // loadPatternSelection fills it later.
    this.txtPattern.setText("");
    this.txtPattern.addModifyListener(new ModifyListener() {

      @Override
      public void modifyText(ModifyEvent event) {
        try {
          // save the pattern
          CustomDBFieldScreen.this.field = (Field) CustomDBFieldScreen.this.lastSelectedInboundItem
              .getData();
          CustomDBFieldScreen.this.field.setPattern(CustomDBFieldScreen.this.txtPattern.getText());
        }
        catch (Throwable t) {
          new ExceptionScreen(t);
        }
      }
    });
    this.txtPattern.addFocusListener(new FocusAdapter() {

      @Override
      public void focusLost(FocusEvent event) {
        CustomDBFieldScreen.this.field = (Field) CustomDBFieldScreen.this.lastSelectedInboundItem
            .getData();
        CustomDBFieldScreen.this.field.setPattern(CustomDBFieldScreen.this.txtPattern.getText());
      }
    });
    // create the button to open the date pattern dialog
    this.btnPattern = new Button(this.fieldTypeComposite, SWT.PUSH);
    this.btnPattern.setText("...");
    this.btnPattern.setVisible(true);
    this.btnPattern.addListener(SWT.Selection, new Listener() {

      @Override
      public void handleEvent(Event event) {
        CustomDBFieldScreen.this.field = (Field) CustomDBFieldScreen.this.lastSelectedInboundItem
            .getData();
        new DatePatternBuilderDialog(CustomDBFieldScreen.this.txtPattern, DatePatternBuilderDialog.OUTBOUND_FIELD,
            CustomDBFieldScreen.this.field);
      }
    });

    // layout the data source label
    FormData data = new FormData();
    data.top = new FormAttachment(0, 0);
    data.left = new FormAttachment(0, 10);
    this.lblDataSource.setLayoutData(data);
    data = new FormData();
    data.top = new FormAttachment(0, 7);
    data.left = new FormAttachment(-17, 145);
    data.right = new FormAttachment(100, -10);
    this.lblDataSourceSeparator.setLayoutData(data);

    // The data source composite is created after the inbound date pattern widgets exist. Its call
    // to enableDisableInboundPattern can then enable or disable them; created earlier, the guard
    // in that method would skip them.
    DataSourceComposite compositeDataSource = createDataSourceComposite(this.fieldTypeComposite, this.lblDataSource);

    data = new FormData();
    // The format options section is laid out below the data source composite, so its position
    // follows that composite's height.
    data.top = new FormAttachment(compositeDataSource, 1);
    data.left = new FormAttachment(0, 10);
    this.lblFormateOptions.setLayoutData(data);
    data = new FormData();
    data.top = new FormAttachment(compositeDataSource, 7);
    data.left = new FormAttachment(this.lblFormateOptions, 1);
    data.right = new FormAttachment(100, -8);
    this.lblFormatOptionsSeparator.setLayoutData(data);
    // layout the label
    data = new FormData();
    data.top = new FormAttachment(this.lblFormateOptions, 6);
    data.left = new FormAttachment(0, 10);
    this.lblInboundDatePattern.setLayoutData(data);
    // layout the text box
    data = new FormData();
    data.top = new FormAttachment(this.lblFormateOptions, 6);
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -40);
    this.txtInboundDatePattern.setLayoutData(data);
    // layout the button
    data = new FormData();
    data.top = new FormAttachment(this.lblFormateOptions, 6);
    data.left = new FormAttachment(this.txtInboundDatePattern, 1);
    data.right = new FormAttachment(100, -10);
    data.height = 20;
    this.btnInboundDatePattern.setLayoutData(data);
    data = new FormData();
    data.top = new FormAttachment(this.lblInboundDatePattern, 8);
    data.left = new FormAttachment(0, 10);
    this.lblPattern.setLayoutData(data);
    data = new FormData();
    data.top = new FormAttachment(this.lblInboundDatePattern, 8);
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -40);
    this.txtPattern.setLayoutData(data);
    // layout the button
    data = new FormData();
    data.top = new FormAttachment(this.lblInboundDatePattern, 8);
    data.left = new FormAttachment(this.txtPattern, 1);
    data.right = new FormAttachment(100, -10);
    data.height = 20;
    this.btnPattern.setLayoutData(data);

    // The inbound pattern is loaded first, deriving it from the mapped source where possible. The
    // output pattern is loaded next, and the text box's modify listener stores the same value
    // back.
    loadInboundDatePatternSelection();

    loadPatternSelection();
    this.fieldTypeViewForm.setContent(this.fieldTypeComposite);
    this.fieldTypeComposite.layout(true);
    // fix up the screen
    Utils.changeStyles(this.fieldTypeComposite);

  }

  /**
   * Builds the mapping editor for the current field. If the generator reports an auto-corrected
   * mapping, the correction is saved at once. When the user changes the mapping, the
   * auto-corrected flag is cleared, the new value is saved, and the inbound date widgets are
   * re-evaluated.
   */
  private DataSourceComposite createDataSourceComposite(Composite parent, Control top) {
    Option<MappingData> mapping = MappingDataGenerator.getMappingData(this.field);
    if ((this.field != null) && this.field.isAutoCorrectedMapping()) {
      saveMapping(mapping);
    }
    DataSourceComposite compositeDataSource = new DataSourceComposite(parent, mapping);
    enableDisableInboundPattern(mapping);
    compositeDataSource.addUpdateListener(new UpdateListener<Option<MappingData>>() {
      @Override
      public void valueChanged(Option<MappingData> oldValue, Option<MappingData> newValue) {
        CustomDBFieldScreen.this.field.setAutoCorrectedMapping(false);
        saveMapping(newValue);
        enableDisableInboundPattern(newValue);
      }
    });
    // layout the data source composite
    FormData data = new FormData();
    data.top = new FormAttachment(top, 6);
    data.left = new FormAttachment(0);
    data.right = new FormAttachment(100);
    compositeDataSource.setLayoutData(data);
    Utils.changeStyles(compositeDataSource);
    return compositeDataSource;
  }

  /**
   * Replaces the field's mapping with the new value. The main tree item is first marked with the
   * question icon. For each mapping the Option yields, the mapping is applied to the field and the
   * icon switches to the plugin icon, so an empty value leaves the field unmapped with the
   * question icon.
   */
  private void saveMapping(Option<MappingData> newValue) {
    Log.debug(getClass(), "Received mapping: " + newValue.toString());
    this.field.removeMapping();
    selectedTreeItem.setImage(ImageManager.imgQuestion24x16);
    for (MappingData mapping : newValue) {
      mapping.map(this.field);
      selectedTreeItem.setImage(ImageManager.imgPlugin24x16);
      for (InboundMappingData inbound : GeneralUtil.safeCast(mapping, InboundMappingData.class)) {
        for (Field field : GeneralUtil.safeCast(inbound.getTarget(), Field.class)) {
        }
      }
    }
  }

  /**
   * Returns BODY unless the controller reports a header or trailer. Trailer is checked last, so it
   * wins if both report true.
   */
  private String getType() {
    String type = "BODY";
    if (OutboundController.isHeader()) {
      type = "HEADER";
    }
    if (OutboundController.isTrailer()) {
      type = "TRAILER";
    }
    return type;
  }

  /**
   * Derives the inbound date pattern from the source the field is mapped to. Session data comes
   * from a workflow variable, and record data comes from the record or one of its fields. If the
   * source is a DATE, its pattern is copied; otherwise the field keeps its current pattern, or an
   * empty one.
   */
  private void autoLoadInboundPatternFromField() {
    String recType = this.field.getRecordType();
    String mapName = this.field.getMapName();
    // inbound pattern is either set to the pattern of the found variable,
    // or default pattern (empty string). (Only if the field type is "DATE".
    if ("SESSION_DATA".equals(recType)) {
      // VariableItem solution
      String wfKey = this.field.getWfItemWFKey();
      if (wfKey != null) {
        // The workflow key must split on "/" into at least three parts. For example, "a/b/c"
        // passes a, b and c with the map name to find the workflow item. Keys with fewer parts
        // leave the pattern unchanged.
        String[] splits = wfKey.split("/");
        if ((splits != null) && (splits.length > 2)) {
          WorkflowItem item = WorkflowController.getWfItemFromCalledWorkFlow(this.field.getMapName(),
              splits[0], splits[1], splits[2]);
          // first convert to VariableItem
          if ((item != null) && (item instanceof VariableItem)) {
            VariableItem variableItem = (VariableItem) item;
            // Only the first variable's field is consulted.
            if ((variableItem.getVariableList() != null)
                && (variableItem.getVariableList().get(0) != null) && (variableItem
                    .getVariableList().get(0).getField() != null)) {
              Field f = variableItem.getVariableList()
                  .get(0).getField();
              if ("DATE".equals(f.getFieldType())) {
                this.field.setInboundPattern(f.getInboundPattern());
              }
              else {
                String inPattern = (this.field.getInboundPattern() != null) ? this.field.getInboundPattern() : "";
                this.field.setInboundPattern(inPattern);
              }
            }
          }
        }
      }
    }
    else {
      // Record solution
      com.norsalor.bridgegate.Record record = DataProvider.getRecordByType(recType);
      boolean patternSet = false;
      // The whole record is treated as the source only when it is the one selected in the inbound
      // data tree, the inbound dependency is XML, and the map name equals the record's name.
      if ((record != null) && (selectedInboundDataTreeItem != null)
          && (selectedInboundDataTreeItem.getData() instanceof com.norsalor.bridgegate.Record)
          && ((com.norsalor.bridgegate.Record) selectedInboundDataTreeItem.getData()).equals(record)
          && OutboundController.isInboundDependencyXML()) {

        String mapNameToCompareTo = record.getName();
        if ((mapName != null) && mapName.equals(mapNameToCompareTo)) {
          if ("DATE".equals(record.getFieldType())) {
            this.field.setInboundPattern(record.getPattern());
          }
          else {
            String inPattern = (this.field.getInboundPattern() != null) ? this.field.getInboundPattern() : "";
            this.field.setInboundPattern(inPattern);
          }
          patternSet = true;
        }
      }
      // Otherwise each field of the record is matched by name. XML dependencies compare attribute
      // or element names, and others compare map names. Every match writes the pattern, so a later
      // match overwrites an earlier one.
      if ((record != null) && !patternSet) {
        List<TemplateItem> fieldList = record.getFieldList();
        for (int i = 0; i < fieldList.size(); i++) {
          Object obj = fieldList.get(i);
          if (obj instanceof Field) {
            Field f = (Field) obj;

            String mapNameToCompareTo = "";
            if (OutboundController.isInboundDependencyXML()) {
              if (f.isAttribute()) {
                mapNameToCompareTo = f.getAttribName();
              }
              else {
                mapNameToCompareTo = f.getElementName();
              }
            }
            else {
              mapNameToCompareTo = f.getMapName();
            }
            if ((mapName != null) && mapName.equals(mapNameToCompareTo)) {

              if ("DATE".equals(f.getFieldType())) {
                this.field.setInboundPattern(f.getPattern());
              }
              else {
                String inPattern = (this.field.getInboundPattern() != null) ? this.field.getInboundPattern() : "";
                this.field.setInboundPattern(inPattern);
              }
            }
          }
        }
      }
    }
  }

  /**
   * Runs only while the date panel's inbound pattern widgets exist and are not disposed. A mapping
   * to an inbound DATE field, or to the system dates TODAY, YESTERDAY or TOMORROW, locks the
   * widgets and shows the source pattern, which is empty for system dates. Any other mapping
   * unlocks them and reloads the field's own inbound pattern.
   */
  private void enableDisableInboundPattern(Option<MappingData> newValue) {
    if ((this.lblInboundDatePattern != null) && !this.lblInboundDatePattern.isDisposed()
        && (this.txtInboundDatePattern != null) && !this.txtInboundDatePattern.isDisposed()
        && (this.btnInboundDatePattern != null) && !this.btnInboundDatePattern.isDisposed()) {
      boolean inboundDate = false;
      String inboundPattern = "";
      for (MappingData mapping : newValue) {
        if (mapping instanceof InboundMappingData) {
          TemplateItem source = ((InboundMappingData) mapping).getTarget();
          Field inboundField = (source != null) && (source instanceof Field) ? (Field) source : null;
          if ((inboundField != null) && "DATE".equalsIgnoreCase(inboundField.getFieldType())) {
            inboundDate = true;
            inboundPattern = (inboundField.getPattern() != null) ? inboundField.getPattern() : "";
          }
        }
        else if (mapping instanceof SystemMappingData) {
          String sourceName = ((SystemMappingData) mapping).getSourceName();
          inboundDate = (sourceName != null)
              && ("TODAY".equalsIgnoreCase(sourceName)
                  || "YESTERDAY".equalsIgnoreCase(sourceName) || "TOMORROW"
                  .equalsIgnoreCase(sourceName));
        }
        else if (mapping instanceof OutboundMappingData) {
          ((OutboundMappingData) mapping).getSourceItem();
          ((OutboundMappingData) mapping).getSourceName();
        }
      }
      if (inboundDate) {
        this.lblInboundDatePattern.setEnabled(false);
        this.txtInboundDatePattern.setEnabled(false);
        this.btnInboundDatePattern.setEnabled(false);
        this.txtInboundDatePattern.setText(inboundPattern);
      }
      else {
        this.lblInboundDatePattern.setEnabled(true);
        this.txtInboundDatePattern.setEnabled(true);
        this.btnInboundDatePattern.setEnabled(true);
        loadInboundDatePatternSelection();
      }
    }
  }

  /**
   * The pattern is derived from the mapped source before it is shown, so the text box reflects any
   * copied source pattern.
   */
  private void loadInboundDatePatternSelection() {
    // derive the inbound pattern from the mapped source first
    autoLoadInboundPatternFromField();

    if (this.field == null) {
      return;
    }
    this.txtInboundDatePattern.setText((this.field.getInboundPattern() != null)
        ? this.field.getInboundPattern() : "");

  }

  /**
   * Stores the inbound pattern text on the field of the selected inbound item, and does nothing if
   * that item carries no Field.
   */
  private void saveInboundDatePatternSelection() {
    this.field = (Field) this.lastSelectedInboundItem.getData();
    if (this.field == null) {
      return;
    }
    this.field.setInboundPattern(this.txtInboundDatePattern.getText());
  }

  /**
   * Shows the selected field's output pattern, or an empty box when it has none.
   */
  private void loadPatternSelection() {
    this.field = (Field) this.lastSelectedInboundItem.getData();
    if (this.field == null) {
      return;
    }
    this.txtPattern.setText((this.field.getPattern() != null) ? this.field.getPattern()
        : "");

  }

  /**
   * Stores the output pattern text on the field of the selected inbound item.
   */
  private void savePatternSelection() {
    this.field = (Field) this.lastSelectedInboundItem.getData();
    if (this.field == null) {
      return;
    }
    this.field.setPattern(this.txtPattern.getText());
  }
}
