/*
 * Shows a modal SWT dialog that lists database tables and their columns and lets the user add
 * chosen columns to one of two owning screens: the inbound record tree or the SQL query of an
 * outbound custom DB field screen. The `type` passed to the constructor picks the mode, which
 * decides which Session attributes, data connection and owning screen every method reads. The
 * constructor builds and lays out the widgets, fills the tree with populateDatabaseTree from the
 * session table list, and then runs its own event loop until the shell is disposed. Expanding a
 * table calls loadColumnsForTable to fetch its columns on demand, the View button calls
 * viewSelectedTable, and the Add Fields button calls addSelectedFields, which hands each column to
 * createFieldForInboundRecordScreen or createFieldForCustomDBField. While open, the dialog
 * registers itself in Session under "DatabaseViewerDialog", and each close path clears that entry.
 */
package com.norsalor.bridgegate.gui.comp;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.db.CustomDBField;
import com.norsalor.bridgegate.db.DBColumn;
import com.norsalor.bridgegate.db.DBUtils;
import com.norsalor.bridgegate.db.DataConnection;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.inbound.DataProvider;
import com.norsalor.bridgegate.gui.screen.inbound.InboundController;
import com.norsalor.bridgegate.gui.screen.inbound.InboundSash;
import com.norsalor.bridgegate.gui.screen.outbound.CustomDBFieldScreen;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundController;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundScreenBase;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.EncodingUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Each instance is one open dialog; its constructor does not return until the shell is disposed,
 * because it runs the read-and-dispatch loop itself.
 */
@SuppressWarnings( { "unchecked", "static-access" })
public class DatabaseMetaDataViewerDialog {
  Shell shell;    
  Tree databaseTree;
  Combo cmbSchemas;
  Combo cmbEncoding;
  Label lblStatus;  
  // This is resolved during field initialization, before the constructor body runs, so Session
  // must already hold "DISPLAY" when the dialog is created.
  Display display = (Display)Session.getAttribute("DISPLAY");
  Button btnAddSchemaName;
  
  // Holds maps that key a table name to an ArrayList of DBColumn; populateDatabaseTree replaces it
  // from the session, and loadColumnsForTable passes it to Utils.getDatabaseColumns.
  ArrayList tables = new ArrayList();
  
  // Values for `type`; most branches test only for INBOUND_RECORD_SCREEN and treat any other value
  // as the outbound mode.
  public static final int INBOUND_RECORD_SCREEN = 0;
  public static final int OUTBOUND_CUSTOM_DB_FIELD_SCREEN = 1;
  
  int type;
  // Name of the "OUT" data connection that viewSelectedTable and the schema selection use in
  // outbound mode; loadColumnsForTable reads the connection name from the screen's combo instead.
  String customDBFieldPredefinedConnection;
  // Supplies the database driver map that loadColumnsForTable uses to turn a connection's
  // DATABASE_TYPE into a driver class name.
  BridgeGateController bc = BridgeGateController.getInstance();
  
  // The second argument is stored as the outbound connection name, and the inbound mode ignores
  // it; the constructor blocks until the user closes the dialog.
  public DatabaseMetaDataViewerDialog(int type, String customDBFieldProfile) {   
    
    this.type = type;
    this.customDBFieldPredefinedConnection = customDBFieldProfile;
    
    // Publishes this instance in the session; the title-bar close, Escape, Add Fields and Cancel
    // paths each set the attribute back to null.
    Session.setAttribute("DatabaseViewerDialog", this);
    // APPLICATION_MODAL blocks input to the other windows of the application while the dialog is
    // open; the shell has no RESIZE style, so the size set below stays fixed.
    shell = new Shell(display, SWT.CLOSE | SWT.TITLE | SWT.APPLICATION_MODAL | SWT.BORDER);    
    
    // The window title comes from one of two localized keys, chosen by the product brand string.
    if ("CLEARSENSE".equals(ClientController.getProductBrand()))
      shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
    else 
      shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
    shell.setSize(650,595);
    shell.setImage(ImageManager.imgApplicationIcon16);
    
    Rectangle devbnds = display.getBounds();    
    Rectangle rect = shell.getBounds();    
    // Positions the dialog centered over the workbench rather than over the whole display.
    int x = XMLEditor.getCenterXofWorkbench(rect.width);
    int y = XMLEditor.getCenterYofWorkbench(rect.height);
    shell.setLocation(x,y);
    
    // Handles closing from the title bar, which fires a close event before the shell is disposed.
    shell.addShellListener(new ShellAdapter() { 
      @Override
      public void shellClosed(ShellEvent e) {
        Session.setAttribute("DatabaseViewerDialog",null);
      }
    });    
    
    // In SWT, calling dispose() directly sends no close event, so the Escape path has to clear the
    // session entry itself rather than rely on the shellClosed handler above.
    shell.addListener(SWT.Traverse, new Listener() {
      public void handleEvent(Event e) {
        if (e.detail == SWT.TRAVERSE_ESCAPE) {
          Session.setAttribute("DatabaseViewerDialog",null);
          shell.dispose();
        }
      }
    });     
    
    // The title, description and images form a white header band; the layout section positions
    // them.
    Label lblTitle = new Label(shell, SWT.NONE);
    lblTitle.setBackground(Session.getWhite());
    lblTitle.setFont(Session.getDialogTitleFont());        
    lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_DATABASE_VIEWER_TIT"));
    
    Label lblDescription = new Label(shell,SWT.NONE);
    lblDescription.setBackground(Session.getWhite());
    lblDescription.setFont(Session.getDialogDescriptionFont());           
    if (type == INBOUND_RECORD_SCREEN)
      lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_DATABASE_VIEWER_DESC"));
    else
      lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_DATABASE_VIEWER_DESC_CUSTOM_DB_FIELD"));
    Label lblBlackLine = new Label(shell,SWT.NONE);
    lblBlackLine.setImage(ImageManager.imgBlackLine);
    Label lblBlueSwoosh = new Label(shell,SWT.NONE);
    lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);      
    Label lblLine = new Label(shell,SWT.NONE);
    lblLine.setImage(ImageManager.imgLine);
    
    Label lblSchema = new Label(shell, SWT.NONE);
    lblSchema.setText(" " + LocalizedText.getLocalizedString("LBL_SELECT_DATABASE_SCHEMA"));    
    String selectedSchema = null;
    // Read-only, so the user can only pick from the schema list supplied by the owning screen.
    cmbSchemas = new Combo(shell, SWT.BORDER | SWT.READ_ONLY);
    // In inbound mode the items come from InboundController, and the previous choice is read from
    // SELECTED_INBOUND_SCHEMA.
    if (type == INBOUND_RECORD_SCREEN) {
      cmbSchemas.setItems(InboundController.getSchemaComboValues());    
      selectedSchema = (String)Session.getAttribute(Session.SELECTED_INBOUND_SCHEMA);
    }
    else {
      // In outbound mode the currently selected outbound screen must be a CustomDBFieldScreen, or
      // this cast throws ClassCastException.
      OutboundScreenBase selectedItemScreen = OutboundController.selectedItemScreen;
      CustomDBFieldScreen screen = (CustomDBFieldScreen)selectedItemScreen;
      cmbSchemas.setItems(screen.getSchemaComboValues());
      selectedSchema = (String)Session.getAttribute("SELECTED_CUSTOM_DB_SCHEMA");
    }
       
    // The earlier choice is restored only if it is still in the list; otherwise the first item is
    // used, which requires the combo to hold at least one item, such as the EMPTY_COMBO
    // placeholder.
    if ((selectedSchema != null) && (cmbSchemas.indexOf(selectedSchema) != -1))
      cmbSchemas.setText(selectedSchema);
    else {
      // Set to default first value
      selectedSchema = cmbSchemas.getItem(0);
      cmbSchemas.setText(selectedSchema);
      
      // Trigger getting columns for first schema
      if (cmbSchemas.getItemCount() == 1 && !selectedSchema.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
        if (type == INBOUND_RECORD_SCREEN) {
          ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
          InboundSash inboundSash = (InboundSash)currentSash;
          if (InboundController.isDatabase())
            inboundSash.templatePropertiesScreen.setSchemaSelection(selectedSchema);
        }
        else 
        {
          OutboundScreenBase selectedItemScreen = OutboundController.selectedItemScreen;
          CustomDBFieldScreen screen = (CustomDBFieldScreen)selectedItemScreen;
          screen.setSchemaSelection(selectedSchema, customDBFieldPredefinedConnection);
        }
      }
    }     
    
    // Runs each time the user picks a schema, and delegates loading of that schema to the owning
    // screen.
    cmbSchemas.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        try {          
          String schema = cmbSchemas.getText();
          // Picking a placeholder entry clears the inbound table list and schema (outbound keeps
          // its attributes) and leaves the tree unchanged.
          if (schema.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || 
              schema.equals(LocalizedText.getLocalizedString("SELECT"))) {
            if (type == INBOUND_RECORD_SCREEN) {
              Session.setAttribute(Session.INBOUND_TABLE_LIST, null);
              Session.setAttribute(Session.SELECTED_INBOUND_SCHEMA, null);
            }
            return;
          }          
          // The tree is emptied before the owning screen switches schemas, so rows from the old
          // schema are not left on screen.
          lblStatus.setText(LocalizedText.getLocalizedString("LBL_PLEASE_WAIT"));
          databaseTree.removeAll();
          
          if (type == INBOUND_RECORD_SCREEN) {
            ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
            InboundSash inboundSash = (InboundSash)currentSash;
            inboundSash.templatePropertiesScreen.setSchemaSelection(schema);
          }
          else 
          {
            OutboundScreenBase selectedItemScreen = OutboundController.selectedItemScreen;
            CustomDBFieldScreen screen = (CustomDBFieldScreen)selectedItemScreen;
            screen.setSchemaSelection(schema, customDBFieldPredefinedConnection);
          }          
        }
        catch (Throwable t) {
          ExceptionScreen es = new ExceptionScreen(t);
        }
        // Reached after both success and a reported failure, so the wait text does not stay on
        // screen after an error.
        lblStatus.setText(" ");
      }
    });     
    
    Label lblEncoding = new Label(shell,SWT.NONE);
    lblEncoding.setText(LocalizedText.getLocalizedString("LBL_ENCODING"));
    // The first encoding entry is preselected; viewSelectedTable maps the shown text back to its
    // key and treats DEFAULT_ENCODING as no encoding.
    cmbEncoding = new Combo(shell, SWT.BORDER | SWT.READ_ONLY);
    cmbEncoding.setItems(EncodingUtil.getGetDataEncodings());
    cmbEncoding.select(0);  
    
    // When checked, addSelectedFields and createFieldForCustomDBField prefix the table name with
    // the selected schema, for example "SALES.ORDERS" instead of "ORDERS".
    btnAddSchemaName = new Button(shell, SWT.CHECK);
    btnAddSchemaName.setText(LocalizedText.getLocalizedString("BTN_ADD_SCHEMA_NAME"));
    btnAddSchemaName.setEnabled(true);    
    
    // MULTI allows several tables and columns to be added at once; top-level items are tables, and
    // their children are columns or a single loading placeholder.
    databaseTree = new Tree(shell, SWT.MULTI | SWT.BORDER);
    databaseTree.setHeaderVisible(true);
    databaseTree.setLinesVisible(false);
    // Expanding a table loads its columns on demand; loadColumnsForTable does nothing unless the
    // placeholder is the only child.
    databaseTree.addTreeListener(new TreeListener() {
      public void treeCollapsed(TreeEvent event) {
      }
      public void treeExpanded(TreeEvent event) {
        TreeItem item = (TreeItem)event.item;        
        loadColumnsForTable(item);
      }
    });
        
    // Column text indexes follow creation order, not variable names: name 0, type 1, type name 2
    // (col7), length 3, remarks 4, null 5, decimal digits 6, matching the setText calls in
    // populateDatabaseTree and loadColumnsForTable.
    TreeColumn col1 = new TreeColumn(databaseTree, SWT.LEAD);
    col1.setText(LocalizedText.getLocalizedString("COL_NAME"));
    col1.setWidth(180);    
    
    TreeColumn col2 = new TreeColumn(databaseTree, SWT.LEAD);
    col2.setText(LocalizedText.getLocalizedString("COL_TYPE"));
    col2.setWidth(75);
    
    TreeColumn col7 = new TreeColumn(databaseTree, SWT.LEAD);
    col7.setText(LocalizedText.getLocalizedString("COL_TYPE_NAME"));
    col7.setWidth(75);    
    
    TreeColumn col3 = new TreeColumn(databaseTree, SWT.LEAD);
    col3.setText(LocalizedText.getLocalizedString("COL_LENGTH"));
    col3.setWidth(50);
    
    TreeColumn col4 = new TreeColumn(databaseTree, SWT.LEAD);
    col4.setText(LocalizedText.getLocalizedString("COL_REMARKS"));
    col4.setWidth(80);
    
    TreeColumn col5 = new TreeColumn(databaseTree, SWT.LEAD);
    col5.setText(LocalizedText.getLocalizedString("COL_NULL"));
    col5.setWidth(50);
    
    TreeColumn col6 = new TreeColumn(databaseTree, SWT.LEAD);
    col6.setText(LocalizedText.getLocalizedString("COL_DECIMAL_DIGITS"));
    col6.setWidth(80);    
    
    Button btnAddFields = new Button(shell, SWT.PUSH);
    btnAddFields.setText(LocalizedText.getLocalizedString("BTN_ADD_FIELDS"));
    // Adds the selection to the owning screen and then closes the dialog; addSelectedFields
    // reports its own errors, so the dialog closes after an add error as well.
    btnAddFields.addListener(SWT.Selection, new Listener() {
      @Override
      public void handleEvent(Event event) {
        try {
          // Add selected fields to the current screen
          addSelectedFields();          
          // Close connection
          if (type == OUTBOUND_CUSTOM_DB_FIELD_SCREEN) {
            OutboundScreenBase selectedItemScreen = OutboundController.selectedItemScreen;
            CustomDBFieldScreen screen = (CustomDBFieldScreen)selectedItemScreen;
            try {
              screen.connection.close();
              screen.connection = null;
            } catch (SQLException e) {
              e.printStackTrace();
            }
          }
          Session.setAttribute("DatabaseViewerDialog",null);  
          shell.dispose();
        }
        catch (Throwable t) {
        }
      }
    });    
    
    // Shows records of the first selected table, or of the parent table when a column is selected.
    Button btnView = new Button(shell, SWT.PUSH);
    btnView.setText(LocalizedText.getLocalizedString("BTN_VIEW_TOP25RECORDS"));
    btnView.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        viewSelectedTable();
      }
    });    
    
    // Closes without adding anything; it also clears the session entry, because dispose() sends no
    // close event.
    Button btnCancel = new Button(shell, SWT.PUSH);
    btnCancel.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
    btnCancel.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        Session.setAttribute("DatabaseViewerDialog",null);
        shell.dispose();
      }
    });    
    
    lblStatus = new Label(shell,SWT.NONE);

    // ******************************* LAYOUT SCREEN ************************************
    
    FormLayout form = new FormLayout();
    // Each FormAttachment is a percentage of the shell plus a pixel offset; for example, (100,-47)
    // puts an edge 47 px left of the right side, where the swoosh image begins and the title and
    // description end.
    shell.setLayout(form);
    FormData data;
    
    data = new FormData();
    data.top    = new FormAttachment(0,0);
    data.left   = new FormAttachment(100,-47);
    data.height = 40;
    lblBlueSwoosh.setLayoutData(data);
    
    data = new FormData();
    data.top    = new FormAttachment(0,0);
    data.left   = new FormAttachment(0,0);
    data.right  = new FormAttachment(100,-47);
    data.height = 20;
    lblTitle.setLayoutData(data);    

    data = new FormData();
    data.top    = new FormAttachment(lblTitle,0);
    data.left   = new FormAttachment(0,0);
    data.right  = new FormAttachment(100,-47);
    data.height = 20;
    lblDescription.setLayoutData(data);    
    
    data = new FormData();
    data.top    = new FormAttachment(lblBlueSwoosh,0);
    data.left   = new FormAttachment(0,0);
    data.right  = new FormAttachment(100,0);
    data.height = 5;
    lblBlackLine.setLayoutData(data);
    
    data = new FormData();
    data.top    = new FormAttachment(lblBlackLine,10);
    data.left   = new FormAttachment(2,0);
    data.right  = new FormAttachment(50,0);
    lblSchema.setLayoutData(data);
    
    data = new FormData();
    data.top    = new FormAttachment(lblSchema,0);
    data.left   = new FormAttachment(2,0);
    data.right  = new FormAttachment(50,0);
    cmbSchemas.setLayoutData(data);    
    
    data = new FormData();
    data.top    = new FormAttachment(lblBlackLine,10);
    data.left   = new FormAttachment(cmbSchemas,10);
    data.right  = new FormAttachment(100,-10);
    lblEncoding.setLayoutData(data);      
    
    data = new FormData();
    data.top   = new FormAttachment(lblSchema,0);
    data.left  = new FormAttachment(cmbSchemas,10);
    data.right = new FormAttachment(100,-10);
    cmbEncoding.setLayoutData(data);        
    
    data = new FormData();
    data.top   = new FormAttachment(cmbSchemas,2);
    data.left  = new FormAttachment(2,0);
    btnAddSchemaName.setLayoutData(data);    

    data = new FormData();
    data.top    = new FormAttachment(btnAddSchemaName,4);
    data.left   = new FormAttachment(0,10);
    data.right  = new FormAttachment(100,-10);
    data.bottom = new FormAttachment(100,-65);
    databaseTree.setLayoutData(data);    
    
    data = new FormData();
    data.top   = new FormAttachment(100,-45);
    lblLine.setLayoutData(data);    
    
    // The buttons are chained from right to left: Cancel starts 75 px from the right edge, View
    // sits 4 px left of Cancel, and Add Fields sits 4 px left of View.
    data = new FormData();
    data.top    = new FormAttachment(100,-30);
    data.left   = new FormAttachment(100,-75);
    data.height = 22;
    data.width  = 70;
    btnCancel.setLayoutData(data);    
    
    data = new FormData();
    data.top    = new FormAttachment(100,-30);
    data.right  = new FormAttachment(btnCancel,-4);
    data.width  = 140;
    data.height = 22;
    btnView.setLayoutData(data);      
    
    data = new FormData();    
    data.top    = new FormAttachment(100,-30);    
    data.right  = new FormAttachment(btnView,-4);
    data.width  = 100;     
    data.height = 22;     
    btnAddFields.setLayoutData(data);        
 
    // The status label shares the button row and is anchored at the left, 400 px wide, so its wait
    // messages sit beside the buttons.
    data = new FormData();    
    data.top    = new FormAttachment(100,-30);        
    data.left   = new FormAttachment(2,-4);
    data.width  = 400;    
    lblStatus.setText("");    
    lblStatus.setLayoutData(data);
        
    // A failure to fill the tree is shown in an error screen, but the dialog still opens with an
    // empty tree.
    try {
      populateDatabaseTree();
    }
    catch (Exception e) {
      ExceptionScreen es = new ExceptionScreen(e);    
    }
    
    // Makes Enter activate Cancel, so pressing Enter closes the dialog without adding anything.
    shell.setDefaultButton(btnCancel);
    shell.open();
    Utils.changeStyles(shell);

    // Blocks here, keeping the dialog modal in code as well as on screen, until one of the close
    // paths disposes the shell.
    while (!shell.isDisposed()) {
      if (!display.readAndDispatch()) display.sleep();
    }
  }


  // Resolves the data connection for the current mode, reads its credentials and the chosen
  // encoding, and passes the table's DBUtils.getTop25Records result to a
  // DatabaseRecordViewerDialog; errors are only printed.
  private void viewSelectedTable() {
    TreeItem[] items = databaseTree.getSelection();
    if ((items == null) || (items.length == 0))
      return;
    
    // Only the first selected item is used, even when several items are selected.
    TreeItem item = items[0];
    try
    {
      lblStatus.setText(LocalizedText.getLocalizedString("LBL_PLEASE_WAIT"));
      String schema = null;
      DataConnection dc = null;
      // Inbound mode picks the connection combo by source kind: the database combo for a database
      // source, or the Salesforce combo for a Salesforce source; for any other kind, dc stays
      // null.
      if (type == INBOUND_RECORD_SCREEN) {
        ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
        InboundSash inboundSash = (InboundSash)currentSash;
        
        if (InboundController.isDatabase()) 
        { 
          dc = Session.getDataConnectionByName("IN", inboundSash.templatePropertiesScreen.cmbDataConnection.getText());
        } 
        else if (InboundController.isSalesForce())
          dc = Session.getDataConnectionByName("IN", inboundSash.templatePropertiesScreen.cmbSFDataConnection.getText());
        // Without a connection the user gets an error box, and the inbound screen's Connect button
        // is re-enabled and relabelled so a connection can be made first.
        if (dc == null)
        {
          MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
          box.setMessage(LocalizedText.getLocalizedString("BOX_UNABLE_LOC_DATACONN__COULD_NOT_CONNECT"));
          box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
          box.open();
          try
          {
            inboundSash.templatePropertiesScreen.btnConnect.setEnabled(true);
            inboundSash.templatePropertiesScreen.btnConnect.setText(LocalizedText.getLocalizedString("BTN_CONNECT_TO_SEL_DB"));
            return;
          }
          catch (Exception e)
          {
            e.printStackTrace();
            return;
          }
        }
        
        // What if the tree is refreshed showing a different schema ?
        schema = (String)Session.getAttribute(Session.SELECTED_INBOUND_SCHEMA);
      } 
      else if (type == OUTBOUND_CUSTOM_DB_FIELD_SCREEN) 
      {
        // Outbound mode always uses the connection name given to the constructor.
        dc = Session.getDataConnectionByName("OUT", customDBFieldPredefinedConnection);
        if (dc == null)
        {
          MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
          box.setMessage(LocalizedText.getLocalizedString("BOX_UNABLE_LOC_DATACONN__COULD_NOT_CONNECT"));
          box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
          box.open();
          return;
        }
        
        schema = (String)Session.getAttribute("SELECTED_CUSTOM_DB_SCHEMA");         
      }
      
      // The connection properties must hold USERNAME, PASSWORD and JDBCURL; these are passed
      // straight to DBUtils.
      HashMap props = dc.getProps();      
      String username = (String)props.get("USERNAME");
      String password = (String)props.get("PASSWORD");
      String jurl = (String)props.get("JDBCURL");
      // The combo shows localized text, so getGUIKey turns it back into its key; DEFAULT_ENCODING
      // becomes null, so no encoding is passed.
      String encoding = LocalizedText.getGUIKey(cmbEncoding.getText());
      if (encoding.equals("DEFAULT_ENCODING"))
        encoding = null;
      
      if (type == INBOUND_RECORD_SCREEN) {        
        ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
        InboundSash inboundSash = (InboundSash)currentSash;
        
        // Records are fetched only for a database source; for a Salesforce source the method
        // resolves the connection but shows nothing.
        if (InboundController.isDatabase()) 
        {        
          // Find the parent table
          if (item.getParentItem() != null)
            item = item.getParentItem();
          // After the column-to-table step above, this is always the table name; an empty name
          // skips the query.
          String tableName = item.getText();
          if ((tableName != null) && (tableName.length() > 0)) {
            ArrayList list = new ArrayList();
            list = DBUtils.getTop25Records(jurl, username, password, schema, tableName, encoding);
            DatabaseRecordViewerDialog dialog = new DatabaseRecordViewerDialog(list);
          }  
        }      
      }      
      else if (type == OUTBOUND_CUSTOM_DB_FIELD_SCREEN) {
        // Find the parent table
        if (item.getParentItem() != null)
          item = item.getParentItem();
        String tableName = item.getText();
        if ((tableName != null) && (tableName.length() > 0)) {
          ArrayList list = new ArrayList();
          list = DBUtils.getTop25Records(jurl, username, password, schema, tableName, encoding);
          DatabaseRecordViewerDialog dialog = new DatabaseRecordViewerDialog(list);
        }  
      }       
    }
    catch (Exception e) {
      e.printStackTrace();
    }     
    lblStatus.setText("");
  }
  
  // Turns the dialog's selection into Field objects and adds each column to the owning screen,
  // expanding a selected table into all of its columns.
  private void addSelectedFields() {
    TreeItem currentSelectedRecordItem = null;
    TreeItem[] currentSelectedItems = null;
    // Saves the inbound tree's current selection so it can be restored after the inserts; if
    // nothing is selected, reading index 0 throws, and both values are left as they are.
    try {
      if (type == INBOUND_RECORD_SCREEN) {
        Tree currentTree = InboundController.getCurrentTree();
        currentSelectedItems = currentTree.getSelection();
        currentSelectedRecordItem = currentSelectedItems[0];          
      }     
    }
    catch (Throwable t) {
    }
    // The selection is copied into a mutable list so the loop below can remove entries from it.
    TreeItem[] items = databaseTree.getSelection();
    
    ArrayList itemsToAdd = new ArrayList();
    java.util.Collections.addAll(itemsToAdd, items);
 
    // Check for both the parent table and column being selected. Ignore 
    // the parent table and just use the column(s).
    for (int i = 0; i < itemsToAdd.size(); i++) {
      TreeItem item = (TreeItem)itemsToAdd.get(i);
      // Example: with ORDERS, ORDERS.ID and CUSTOMERS.NAME selected, ORDERS.ID is removed because
      // ORDERS already brings all of its columns, and CUSTOMERS.NAME stays as a single column.
      if (item.getItemCount() > 0) {
        Iterator it = itemsToAdd.iterator();
        while (it.hasNext()) {
          TreeItem checkItem = (TreeItem)it.next();
          if ((checkItem.getParentItem() != null)
              && (checkItem.getParentItem() == item)) {
            it.remove();
          }
        }
      }
    }    
    
    try {
      for (int i = 0; i < itemsToAdd.size(); i++) {      
        TreeItem item = (TreeItem)itemsToAdd.get(i);
        // An item with children is a table; an item with no children is treated as a column, and
        // its parent table supplies the table name.
        if (item.getItemCount() > 0) {
          // A table that was never expanded still holds only the loading placeholder, so its
          // columns are fetched before they are added.
          if (item.getItemCount() == 1) {
            TreeItem[] children = item.getItems();
            TreeItem childItem = children[0];          
            if (childItem.getText(0).equals(LocalizedText.getLocalizedString("LBL_LOADING")))
              loadColumnsForTable(item); 
          }
          TreeItem[] children = item.getItems();
          for (int j = 0; j < children.length; j++) {
            TreeItem childItem = children[j];     
            // Each column item must carry a DBColumn here; a placeholder left after a failed load
            // has no data, so column.getName() throws, and the error is reported below.
            DBColumn column = (DBColumn)childItem.getData();
            String columnName = column.getName();
            String dbType = column.getDataType();
            String tableName = item.getText();        
            
            Field field = new Field();
            field.setMapName(columnName);
            field.setDescr(columnName);
            field.setFieldType(dbType);        
            
            // The schema comes from the session attribute for the current mode, not from the combo
            // text.
            String selectedSchema = "";
            if (type == INBOUND_RECORD_SCREEN)
              selectedSchema = (String)Session.getAttribute(Session.SELECTED_INBOUND_SCHEMA);   
            else
              selectedSchema = (String)Session.getAttribute("SELECTED_CUSTOM_DB_SCHEMA");
            
            // Add schema to Field Name/Column Name ?
            if (btnAddSchemaName.getSelection() && (selectedSchema != null) && (selectedSchema.length() > 0))
              field.setTableName(selectedSchema + "." + tableName);
            else
              field.setTableName(tableName);
            field.setColumnName(columnName);
            // The item's data is replaced by the new Field before the item is passed to the
            // inbound insert.
            childItem.setData(field);
            
            // Inbound mode inserts the item into the record tree; outbound mode edits the SQL
            // query instead.
            if (type == INBOUND_RECORD_SCREEN)
              createFieldForInboundRecordScreen(childItem);
            else
              createFieldForCustomDBField(selectedSchema, tableName, columnName);
          }
        }
        else 
        {
          // A single column was selected
          DBColumn column = (DBColumn)item.getData();
          // Same steps as for a table's children, for a single selected column item.
          String columnName = column.getName();
          String dbType = column.getDataType();
          TreeItem parentItem = item.getParentItem();
          String tableName = parentItem.getText();        
          
          Field field = new Field();
          field.setMapName(columnName);
          field.setDescr(columnName);
          field.setFieldType(dbType);
          
          String selectedSchema = "";
          if (type == INBOUND_RECORD_SCREEN)
            selectedSchema = (String)Session.getAttribute(Session.SELECTED_INBOUND_SCHEMA);   
          else
            selectedSchema = (String)Session.getAttribute("SELECTED_CUSTOM_DB_SCHEMA");          

          // Add schema to Field Name/Column Name ?
          if (btnAddSchemaName.getSelection() && (selectedSchema != null) && (selectedSchema.length() > 0))
            field.setTableName(selectedSchema + "." + tableName);
          else
            field.setTableName(tableName);
          field.setColumnName(columnName);
          item.setData(field);
          
          if (type == INBOUND_RECORD_SCREEN)
            createFieldForInboundRecordScreen(item);
          else
            createFieldForCustomDBField(selectedSchema, tableName, columnName);
            
        }
      }
      
      // Restores the inbound selection saved at the start and refreshes the inbound tree display.
      if (type == INBOUND_RECORD_SCREEN)
      {        
        if ((currentSelectedRecordItem != null) && (currentSelectedItems != null))
          InboundController.getCurrentTree().setSelection(currentSelectedItems);      
        InboundController.showTreeItem(false);
      }
    }
    catch (Throwable t) {
      new ExceptionScreen(t);
    }
  }  

  // Public so it can be called while the dialog is open; it returns early if the tree was never
  // built or has been disposed.
  public void populateDatabaseTree() throws Exception {
    if ((databaseTree == null) || (databaseTree.isDisposed()))
      return;
   
    databaseTree.removeAll();
  
    // The source list depends on the mode; when the session holds none, an empty list is used and
    // the tree stays empty.
    if (type == INBOUND_RECORD_SCREEN)
      tables = (ArrayList)Session.getAttribute(Session.INBOUND_TABLE_LIST);
    else
      tables = (ArrayList)Session.getAttribute("CUSTOM_DB_FIELD_TABLE_LIST");
    
    if (tables == null)
      tables = new ArrayList();

    // Each map in the list can hold several tables; each key becomes one top-level item.
    for (int i = 0; i < tables.size(); i++) {
      HashMap thisTable = (HashMap)tables.get(i);
      Iterator it = thisTable.keySet().iterator();
      
      while (it.hasNext()) {
        String table = (String)it.next();
        TreeItem item = new TreeItem(databaseTree, SWT.NONE);
        item.setText(0, table);
        
        // For the current table, find the columns
        Iterator it2 = thisTable.keySet().iterator();
        // Scans the keys again for the one equal to the current table, so each table item gets
        // only its own column list.
        while (it2.hasNext()) {
          String tableName = (String)it2.next();
          if (tableName.equals(table)) {
            ArrayList columns = (ArrayList)thisTable.get(tableName);
            
            // Sorting a shallow copy leaves the session list in its original order; DBColumn
            // itself serves as the Comparator.
            ArrayList clonedColumns = (ArrayList)columns.clone();
            if (DataProvider.getSortDBColumns())
              Collections.sort(clonedColumns,new DBColumn());
            
            for (int j = 0; j < clonedColumns.size(); j++) {
              DBColumn column = (DBColumn)clonedColumns.get(j);
              TreeItem childItem = new TreeItem(item, SWT.NONE);
              // Null column attributes are shown as empty strings, because SWT's TreeItem.setText
              // does not accept null.
              childItem.setText(0, (column.getName() != null) ? column.getName() : "");
              childItem.setText(1, (column.getDataType() != null) ? column.getDataType() : "");
              childItem.setText(2, (column.getTypeName() != null) ? column.getTypeName() : "");
              childItem.setText(3, (column.getColumnSize() != null) ? column.getColumnSize() : "");
              childItem.setText(4, (column.getRemarks() != null) ? column.getRemarks() : "");
              childItem.setText(5, (column.getNullable() != null) ? column.getNullable() : "");
              childItem.setText(6, (column.getDecimalDigits() != null) ? column.getDecimalDigits() : "");
              childItem.setData(column);
            }
            // A table with no columns yet gets one placeholder child, so it shows an expand arrow,
            // and expanding it triggers loadColumnsForTable.
            if (clonedColumns.size() == 0) 
            {
              // Add a dummy columns until it can be loaded
              TreeItem childItem = new TreeItem(item, SWT.NONE);
              childItem.setText(0, LocalizedText.getLocalizedString("LBL_LOADING"));              
            }           
          }
        }
      }
    }  
  }

  // Edits the custom DB field SQL text in three steps: adds the column to the select list, parses
  // the select list into tables and columns, then rebuilds the outbound field list and the SQL
  // string from that parse.
  private void createFieldForCustomDBField(String selectedSchema, String tableName, String columnName) 
  {    
    OutboundScreenBase selectedItemScreen = OutboundController.selectedItemScreen;
    CustomDBFieldScreen screen = (CustomDBFieldScreen)selectedItemScreen;
    Text txtSQLQuery = screen.txtSQLQuery;
    // The prompt text or an empty query starts a new "SELECT ..."; a query with no FROM keyword
    // gets the column appended after a comma; otherwise the column is inserted just before the
    // first "FROM".
    String currentSQL = txtSQLQuery.getText();
    
    String schema = "";
    // Example: with the box checked and schema "SALES", table ORDERS and column ID are written as
    // "SALES.ORDERS.ID".
    if (btnAddSchemaName.getSelection() && (selectedSchema != null) && (selectedSchema.length() > 0))
      schema = selectedSchema + ".";    
    
    // Update SQL Query based on button selection
    if (currentSQL.trim().equals(LocalizedText.getLocalizedString("TXT_ENTER_SQL_QUERY_HERE")) ||
        (currentSQL.trim().length() == 0))
      txtSQLQuery.setText("SELECT " + schema + tableName + "." + columnName);
    else if ((currentSQL.toUpperCase().indexOf(" FROM ") == -1) &&
        (currentSQL.toUpperCase().indexOf(" FROM\r") == -1) &&
        (currentSQL.toUpperCase().indexOf(" FROM\n") == -1)) 
    {
      // A comma is added only if the text does not already end with one, so "SELECT A.X," plus A.Y
      // becomes "SELECT A.X,A.Y".
      if (!currentSQL.trim().endsWith(","))          
        txtSQLQuery.append(",");            
      txtSQLQuery.append(schema + tableName + "." + columnName);
    }
    else
    {
      // Need to replace the "..... FROM table_a" with ".... ,selectedSchema.tableName.fieldName FROM table_a"        
      String sql = currentSQL.substring(0,currentSQL.toUpperCase().indexOf("FROM"));
      // Example: "SELECT A.X FROM A" splits into "SELECT A.X " and "FROM A" and becomes "SELECT
      // A.X ,A.Y FROM A".
      if (!sql.trim().endsWith(","))
        sql += ",";
      sql += schema + tableName + "." + columnName;
      sql += " " + currentSQL.substring(currentSQL.toUpperCase().indexOf("FROM"));
      txtSQLQuery.setText(sql);            
    }
    
    // Now parse the SQL Query to create outbound field representations 
    HashMap tables = new HashMap();
    // Both maps are HashMaps: `tables` keys each table to the last column seen for it, and
    // `fields` keys each column name to its table, so two items with the same column name keep
    // only the later table.
    HashMap fields = new HashMap();
    
    // Get tables and fields in the Query
    currentSQL = txtSQLQuery.getText();
    // Everything from " WHERE " onward is kept as it is and appended to the rebuilt query; the
    // text from " FROM " up to WHERE is dropped and rebuilt from the parsed tables.
    String whereClause = "";
    if (currentSQL.toUpperCase().indexOf(" FROM ") != -1)
    {
      if (currentSQL.toUpperCase().indexOf(" WHERE ") != -1)
        whereClause = currentSQL.substring(currentSQL.toUpperCase().indexOf(" WHERE "));
      currentSQL = currentSQL.substring(0,currentSQL.toUpperCase().indexOf(" FROM "));
    }
    // Removes the six letters of the SELECT keyword, leaving only the comma-separated select
    // items.
    if (currentSQL.trim().toUpperCase().startsWith("SELECT"))
      currentSQL = currentSQL.trim().substring(currentSQL.trim().toUpperCase().indexOf("SELECT") + 6);
    // Each item is split at its last dot: "SALES.ORDERS.ID" gives table "SALES.ORDERS" and column
    // "ID"; an item with no dot becomes a table with an empty column name.
    while (currentSQL.indexOf(",") != -1)
    {
      String thisTable = currentSQL.substring(0,currentSQL.indexOf(","));
      currentSQL = currentSQL.substring(currentSQL.indexOf(",")+1);
      thisTable = thisTable.trim();
      String thisColumn = "";
      if (thisTable.indexOf(".") != -1)
      {
        thisColumn = thisTable.substring(thisTable.lastIndexOf(".")+1);
        thisTable = thisTable.substring(0,thisTable.lastIndexOf("."));
      }    
      tables.put(thisTable,thisColumn);
      fields.put(thisColumn,thisTable);
    }
    // The text after the last comma, or the whole list when there is no comma, is the final item
    // and is split the same way.
    String thisTable = currentSQL.trim();
    String thisColumn = "";
    if (thisTable.indexOf(".") != -1)
    {
      thisColumn = thisTable.substring(thisTable.lastIndexOf(".")+1);
      thisTable = thisTable.substring(0,thisTable.lastIndexOf("."));
    }    
    tables.put(thisTable,thisColumn);        
    fields.put(thisColumn,thisTable);

    // Rebuild the outbound field list 
    Tree outboundTree = screen.outboundTree;        
    // The outbound tree is cleared, and a new empty list replaces the field list on both the
    // CustomDBField and the screen, so both refer to the same list.
    CustomDBField customDBField = screen.customDBField;
    outboundTree.removeAll();
    
    // The previous list is kept only as a lookup of names chosen by the user; if the CustomDBField
    // had no list, an empty one is used.
    ArrayList outboundFieldList = new ArrayList();
    ArrayList originalOutboundFieldList = customDBField.getOutboundFieldList() != null ? 
        customDBField.getOutboundFieldList():new ArrayList();
    customDBField.setOutboundFieldList(outboundFieldList);
    screen.outboundFieldList = customDBField.getOutboundFieldList();
        
    // Rebuild the SQL string now in the format : "SELECT tablename.fieldname,tablename.fieldname FROM table1,table2"
    String newSQL = "SELECT ";  
    // HashMap iteration order is not the typed order, so the rebuilt select list and FROM list may
    // be reordered.
    Iterator it = fields.keySet().iterator();
    while (it.hasNext()) 
    {
      thisColumn = (String)it.next(); 
      thisTable = (String)fields.get(thisColumn);
      newSQL += thisTable + "." + thisColumn + ",";
      
      String fieldNameToUse = thisTable + "." + thisColumn;
      String encodingToUse = null;
      
      // If a previous field in the list has a different mapped name, use that name instead (proj.a -> NEW)
      for (int i = 0; i < originalOutboundFieldList.size(); i++) {
        // Example: an old field "ORDERS.ID" mapped to "ORDER_ID" keeps "ORDER_ID" as its map and
        // argument name, along with its encoding override; a new column uses "table.column".
        Field fld = (Field)originalOutboundFieldList.get(i);
        if (fieldNameToUse.equals(fld.getFieldName())) {
          if (!fieldNameToUse.equals(fld.getMapName()))
            fieldNameToUse = fld.getMapName();
          encodingToUse = fld.getEncodingOverride();
          break;
        }
      }
      // New list item found for this field
      Field field = new Field();
      // Every rebuilt field is an OUT argument named by its "table.column" field name.
      field.setArgType("OUT");
      field.setFieldName(thisTable + "." + thisColumn);
      field.setMapName(fieldNameToUse);
      field.setArgName(fieldNameToUse);
      field.setEncodingOverride(encodingToUse);
      outboundFieldList.add(field);
      
      TreeItem item = new TreeItem(outboundTree, SWT.NONE);
      item.setText(field.toString());
      item.setData(field);
      item.setImage(ImageManager.imgCustomDBField16); 
    } 
    
    // Lets the screen refresh its own field views from the new list; a failure is printed, and the
    // SQL is still rebuilt.
    try {
      screen.populateOutboundFields();
    } catch (Exception e) {
      e.printStackTrace();
    }    
    
    // Now rebuild the FROM statement in the newSQL var
    newSQL = newSQL.substring(0,newSQL.length()-1); // strip final ','
    // The FROM list is rebuilt from the distinct table keys, for example "SELECT A.X,B.Y" becomes
    // "SELECT A.X,B.Y FROM A,B ".
    newSQL += " FROM ";
    it = tables.keySet().iterator();
    while (it.hasNext()) 
    {
      thisTable = (String)it.next();      
      newSQL += thisTable + ",";
    }
    // Removes the trailing comma; the saved WHERE clause, or an empty string, is appended after a
    // space.
    newSQL = newSQL.substring(0,newSQL.length()-1);
    
    // And add back the where clause
    newSQL += " " + whereClause;
    
    // Refresh the SQL Query tab with this refreshed parsed data
    txtSQLQuery.setText(newSQL); 
    // Moves focus to the query field so the user sees the rewritten SQL.
    txtSQLQuery.setFocus();    
  }    
  
  // Inserts a copy of the column item under the record item that is first selected in the inbound
  // tree, with no default answer. With nothing selected, the index 0 read throws
  // outside the try block.
  private void createFieldForInboundRecordScreen(TreeItem item)
  {    
    // Convert items being added to TreeItemHolders
    TreeItemHolder dragItemHolder = new TreeItemHolder(item,true);

    // The inbound tree is read again here, so each column goes under whatever record is selected
    // at the time of the call.
    Tree currentTree = InboundController.getCurrentTree();
    TreeItem[] selectedItems = currentTree.getSelection();
    TreeItem selectedRecordItem = selectedItems[0];
    
    try {
      // Each column is inserted with its own call under the same record item; an insert failure is
      // only printed.
      InboundController.insertTreeItemFromAction(currentTree,
                                                 Session.createTreeItemHolder(dragItemHolder, false, false, Session.INBOUND),
                                                 selectedRecordItem,
                                                 Session.NO_DEFAULT_ANSWER);    
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
  
  
  // Replaces a table's loading placeholder with the columns fetched from the database; a table
  // that already has real columns, or more than one child, is left as it is.
  private void loadColumnsForTable(TreeItem item) 
  {    
    try {
      if (item.getItemCount() == 1) {
        TreeItem[] children = item.getItems();
        TreeItem childItem = children[0];          
        
        // The placeholder is recognized only by its localized text, so its label must match the
        // one set in populateDatabaseTree.
        if (childItem.getText(0).equals(LocalizedText.getLocalizedString("LBL_LOADING"))) {

          DataConnection dc = null;
          String schema = null;
          if (type == INBOUND_RECORD_SCREEN) {
            ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
            InboundSash inboundSash = (InboundSash)currentSash;

            // In both modes the connection is found by the name shown in the owning screen's
            // connection combo; if no connection has that name, dc is null, the call below throws,
            // and the placeholder stays so a later expand retries.
            dc = Session.getDataConnectionByName("IN",inboundSash.templatePropertiesScreen.cmbDataConnection.getText());
          }
          else
          {
            CustomDBFieldScreen screen = (CustomDBFieldScreen)OutboundController.selectedItemScreen;
            dc = Session.getDataConnectionByName("OUT",screen.cmbDataConnection.getText());
          }          
            
          HashMap props = dc.getProps();      
          String databaseType = (String)props.get("DATABASE_TYPE");
          String username = (String)props.get("USERNAME");
          String password = (String)props.get("PASSWORD");
          String jurl = (String)props.get("JDBCURL");

          // Get the JDBCdriver to be used          
          HashMap databases = bc.getDatabaseDrivers();
          // The connection's DATABASE_TYPE must be a key in the driver map; its "DRIVER" entry
          // names the JDBC driver passed on below.
          HashMap driverMap = (HashMap)databases.get(databaseType);
          String driver = (String)driverMap.get("DRIVER");  
          
          // The schema is taken from the inbound or custom DB session attribute, depending on the mode.
          if (type == INBOUND_RECORD_SCREEN)
            schema = (String)Session.getAttribute(Session.SELECTED_INBOUND_SCHEMA);   
          else
            schema = (String)Session.getAttribute("SELECTED_CUSTOM_DB_SCHEMA");
          // These keys are what Utils.getDatabaseColumns receives; the schema comes from the
          // session attribute for the current mode.
          HashMap hm = new HashMap();
          hm.put("SCHEMA",schema);
          hm.put("JDBCURL", jurl);
          hm.put("USERNAME", username);
          hm.put("PASSWORD", password);
          hm.put("DRIVER", driver);            
          String tableName = item.getText(0);
          // The shared table list is passed in along with the table name; if the result has no
          // entry for the table, an empty list is used, and the table ends up with no children.
          HashMap thisTable = Utils.getDatabaseColumns(hm, tables, tableName);          
          ArrayList columns  = (thisTable.get(tableName) != null) ? (ArrayList)thisTable.get(tableName) : new ArrayList();

          // Remove the temporary TreeItem
          childItem.dispose();
          
          // Each fetched column gets the same seven cells and DBColumn data as in
          // populateDatabaseTree, so adding a column works whether it was loaded eagerly or on
          // demand.
          for (int i = 0;i < columns.size();i++) {
            DBColumn column = (DBColumn)columns.get(i);
            childItem = new TreeItem(item,SWT.NONE);
            childItem.setText(0, (column.getName() != null) ? column.getName() : "");
            childItem.setText(1, (column.getDataType() != null) ? column.getDataType() : "");
            childItem.setText(2, (column.getTypeName() != null) ? column.getTypeName() : "");
            childItem.setText(3, (column.getColumnSize() != null) ? column.getColumnSize() : "");
            childItem.setText(4, (column.getRemarks() != null) ? column.getRemarks() : "");
            childItem.setText(5, (column.getNullable() != null) ? column.getNullable() : "");
            childItem.setText(6, (column.getDecimalDigits() != null) ? column.getDecimalDigits() : "");
            childItem.setData(column);
          }          
        } 
      }
    } catch (Exception ex) 
    {
      // Any failure, including a missing connection or driver entry, is shown in an error screen,
      // and the tree keeps whatever children it had at that point.
      new ExceptionScreen(ex);
    }    
  }  
}
