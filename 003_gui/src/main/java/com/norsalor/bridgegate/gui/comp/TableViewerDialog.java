/*
 * Builds a modal SWT dialog that lists the columns of one table and adds the chosen ones to the
 * current inbound or outbound layout tree. The constructor creates the widgets, places them with a
 * FormLayout and fills the tree from the table list cached in the Session. It then runs its own
 * event loop, so it returns only after the dialog is disposed. dialogType picks the inbound or
 * outbound side for every later step. Each column item first carries a DBColumn as its data, and
 * addSelectedFields swaps that for a Field before inserting the item at the first selected item of
 * the target tree. In outbound mode the user can also open a viewer of up to 25 records of the
 * table.
 */
package com.norsalor.bridgegate.gui.comp;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.db.DBColumn;
import com.norsalor.bridgegate.db.DBUtils;
import com.norsalor.bridgegate.db.DataConnection;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.inbound.InboundController;
import com.norsalor.bridgegate.gui.screen.outbound.DataProvider;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundController;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundSash;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.EncodingUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Dialog showing the columns of a table and letting the user add them to the current layout.
 */
public class TableViewerDialog  {

  //Globals
  Shell shell;
  /**
   * Holds one top-level item per matching table, with one child item per column; only column items
   * get data (a DBColumn, later a Field).
   */
  Tree databaseTree;
  /**
   * Shows the please-wait text while records are fetched; viewSelectedOutboundTable clears it in
   * its finally block.
   */
  Label lblStatus;
  Display display;
  /**
   * Lists localized encoding names; the chosen text is mapped back to its key before it is used.
   */
  Combo cmbEncoding;

  /**
   * "INBOUND_DIRECT_MODE" selects the inbound tree and table list; any other value takes the
   * outbound path. The constructor always overwrites this default.
   */
  String dialogType = "OUTBOUND_DIRECT_MODE";
  /**
   * Only table entries whose key equals this name exactly are shown in the tree.
   */
  String tableName = ""; 

  BridgeGateController bc;
  
  /**
   * Blocks until the dialog closes. The Session attribute "DISPLAY" must hold the Display, because
   * the shell and the event loop below both use it.
   */
  public TableViewerDialog(String table, String type) {
    
    //Defaults
    display = (Display) Session.getAttribute("DISPLAY");
    bc = BridgeGateController.getInstance();
    
    dialogType = type;
    tableName = table;
    
    shell = new Shell(display, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL); 
    // The window title depends on the product brand reported by ClientController.
    if ("CLEARSENSE".equals(ClientController.getProductBrand())) {
      shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
    } else {
    shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
    }
    shell.setSize(650, 495);
    shell.setImage(ImageManager.imgApplicationIcon16);
    Rectangle r = display.getBounds();
    // The position comes from the shell's own bounds, set by setSize just above (650 by 495),
    // centred on the workbench.
    r = shell.getBounds();
    int x =  XMLEditor.getCenterXofWorkbench(r.width);
	  int y =  XMLEditor.getCenterYofWorkbench(r.height);
    shell.setLocation(x,y);
    // Escape disposes the shell, which also ends the event loop at the end of the constructor.
    shell.addListener(SWT.Traverse, new Listener() {
      public void handleEvent(Event e) {
          if (e.detail == SWT.TRAVERSE_ESCAPE) shell.dispose();
    }});

    //Header
    Label lblTitle = new Label(shell, SWT.NONE);
    lblTitle.setBackground(Session.getWhite());
    lblTitle.setFont(Session.getDialogTitleFont());
    lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_TABLE_VIEWER_TIT"));
    
    Label lblDescription = new Label(shell, SWT.NONE);
    lblDescription.setBackground(Session.getWhite());
    lblDescription.setFont(Session.getDialogDescriptionFont());
    lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_TABLE_VIEWER_DESC"));
    
    Label lblBlackLine = new Label(shell, SWT.NONE);
    lblBlackLine.setImage(ImageManager.imgBlackLine);

    Label lblBlueSwoosh = new Label(shell, SWT.NONE);
    lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);
    
    //Encoding
    Label lblEncoding = new Label(shell, SWT.NONE);
    lblEncoding.setText(LocalizedText.getLocalizedString("LBL_ENCODING"));
    
    // The read-only combo allows only the listed encodings; select(0) preselects the first one
    // EncodingUtil returns.
    cmbEncoding = new Combo(shell, SWT.READ_ONLY | SWT.BORDER);
    cmbEncoding.setItems(EncodingUtil.getGetDataEncodings());
    cmbEncoding.select(0);
    
	  //Tree
    databaseTree = new Tree(shell, SWT.MULTI | SWT.BORDER);
    databaseTree.setHeaderVisible(true);
    databaseTree.setLinesVisible(false);
    // col7 is created third, so the visible order is name, type, type name, length, remarks,
    // nullable, decimal digits. This matches text indexes 0 to 6 in populateDatabaseTree.
    TreeColumn col1 = new TreeColumn( databaseTree, SWT.LEFT );
    col1.setText(LocalizedText.getLocalizedString("COL_NAME"));
    col1.setWidth(180);
    TreeColumn col2 = new TreeColumn( databaseTree, SWT.LEFT );
    col2.setText(LocalizedText.getLocalizedString("COL_TYPE"));
    col2.setWidth(75);
    TreeColumn col7 = new TreeColumn( databaseTree, SWT.LEFT );
    col7.setText(LocalizedText.getLocalizedString("COL_TYPE_NAME"));
    col7.setWidth(75);
    TreeColumn col3 = new TreeColumn( databaseTree, SWT.LEFT );
    col3.setText(LocalizedText.getLocalizedString("COL_LENGTH"));
    col3.setWidth(50);
    TreeColumn col4 = new TreeColumn( databaseTree, SWT.LEFT );
    col4.setText(LocalizedText.getLocalizedString("COL_REMARKS"));
    col4.setWidth(100);
    TreeColumn col5 = new TreeColumn( databaseTree, SWT.LEFT );
    col5.setText(LocalizedText.getLocalizedString("COL_NULL"));
    col5.setWidth(50);
    TreeColumn col6 = new TreeColumn( databaseTree, SWT.LEFT );
    col6.setText(LocalizedText.getLocalizedString("COL_DECIMAL_DIGITS"));
    col6.setWidth(80);
    
    //Footer
    Label lblLine = new Label(shell, SWT.NONE);
    lblLine.setImage(ImageManager.imgLine);
    
    lblStatus = new Label(shell, SWT.NONE);

    Button btnAddFields = new Button(shell, SWT.PUSH);
    btnAddFields.setText(LocalizedText.getLocalizedString("BTN_ADD_FIELDS"));
    // addSelectedFields catches its own Throwables and reports them, so the dialog normally closes
    // even after a failed insert. Only a Throwable that escapes it skips dispose and leaves the
    // dialog open.
    btnAddFields.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        	try {
        	  //Add selected rows to layout or selected schema tree
        	  addSelectedFields();
        	  shell.dispose();
        	} catch (Throwable t) {
        		// Do nothing
        	}
      }
    });

    
    Button btnView = new Button(shell, SWT.PUSH);
    btnView.setText(LocalizedText.getLocalizedString("BTN_VIEW_TOP25RECORDS"));
    btnView.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        // Viewing records is only offered for the outbound side; in inbound mode the button does
        // nothing.
        if (!"INBOUND_DIRECT_MODE".equals(dialogType)) {
          viewSelectedOutboundTable();
        }
      }
    });
    
    Button btnCancel = new Button(shell, SWT.PUSH);
    btnCancel.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
    btnCancel.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        shell.dispose();        
      }
    });
    
    //Layout
    FormLayout form = new FormLayout();
    shell.setLayout(form);
    FormData data = new FormData();
    
    data.top = new FormAttachment(0,0);
    // The right-most 47 pixels of the header are kept for the swoosh image, and the title and
    // description stop at the same offset.
    data.left = new FormAttachment(100,-47);
    data.height = 40;
    lblBlueSwoosh.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(0,0);
    data.left = new FormAttachment(0,0);
    data.right = new FormAttachment(100,-47);
    data.height = 20;
    lblTitle.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblTitle,0);
    data.left = new FormAttachment(0,0);
    data.right = new FormAttachment(100,-47);
    data.height = 20;
    lblDescription.setLayoutData(data);

    data = new FormData();
    // The black line sits under the 40-pixel swoosh and spans the full width.
    data.top = new FormAttachment(lblBlueSwoosh,0);
    data.left = new FormAttachment(0,0);
    data.right = new FormAttachment(100,0);
    data.height = 5;
    lblBlackLine.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(lblBlackLine,10);
    data.left = new FormAttachment(0,10);
    lblEncoding.setLayoutData(data);
        
    data = new FormData();
    data.top = new FormAttachment(lblBlackLine,10);
    data.left = new FormAttachment(lblEncoding,10);
    data.right = new FormAttachment(100,-10);
    cmbEncoding.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(cmbEncoding,10);
    data.left = new FormAttachment(0,10);
    data.right = new FormAttachment(100,-10);
    // The tree stretches down to 65 pixels above the bottom, which leaves room for the footer line
    // at -45 and the buttons at -30.
    data.bottom = new FormAttachment(100,-65);
    databaseTree.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(100,-45);
    lblLine.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(100,-30);
    // The status label starts at 2 percent of the form width minus 4 pixels.
    data.left = new FormAttachment(2,-4);
    data.width = 150;
    lblStatus.setText("");
    lblStatus.setLayoutData(data);

    // The buttons are chained from right to left: Cancel sits 75 pixels from the right edge, View
    // 4 pixels left of Cancel, and Add Fields 4 pixels left of View.
    data = new FormData();
    data.top = new FormAttachment(100,-30);
    data.left = new FormAttachment(100,-75);
    data.height = 22;
    data.width = 70;
    btnCancel.setLayoutData(data);    
    
    data = new FormData();
    data.top = new FormAttachment(100,-30);
    data.right = new FormAttachment(btnCancel,-4);
    data.width = 140;
    data.height = 22;
    btnView.setLayoutData(data);    
    
    data = new FormData();
    data.top = new FormAttachment(100,-30);
    data.right = new FormAttachment(btnView,-4);
    data.width = 100;
    data.height = 22;
    btnAddFields.setLayoutData(data);    

    

    // The tree is filled before the shell opens, so the dialog first appears with its columns
    // already shown.
    populateDatabaseTree();
    
    //Defaults
    shell.setDefaultButton(btnCancel);
    
    //Open window
    shell.open();
    Utils.changeStyles(shell);
    // This is the modal loop: Escape, Cancel or a completed Add Fields disposes the shell and lets
    // the constructor return.
    while (!shell.isDisposed()) {
      if (!display.readAndDispatch())
        display.sleep();
    }

  }

  /**
   * Fetches up to 25 rows of the table behind the first selected item and shows them in a
   * DatabaseRecordViewerDialog. The connection is looked up by the name chosen on the outbound
   * template properties screen. If both the database check and the SalesForce check are true, the
   * SalesForce lookup runs second and wins.
   */
  private void viewSelectedOutboundTable() {
    try {
      String encoding = LocalizedText.getGUIKey(cmbEncoding.getText());
      // The "DEFAULT_ENCODING" key is passed on as null.
      if (encoding.equals("DEFAULT_ENCODING")) encoding = null;      
      lblStatus.setText(LocalizedText.getLocalizedString("LBL_PLEASE_WAIT"));
      ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
      OutboundSash outboundSash = (OutboundSash)currentSash;
      DataConnection dc = null;
      if (OutboundController.isDatabase()) {
        dc = Session.getDataConnectionByName("OUT",outboundSash.templatePropertiesScreen.cmbDataConnection.getText());
      }
      if (OutboundController.isSalesForce()) {
        dc = Session.getDataConnectionByName("OUT",outboundSash.templatePropertiesScreen.cmbSFDataConnection.getText());                                                                                                                                                     
      }
      // With no connection found, an error box is shown and the connect button on the template
      // screen is reset before returning; the finally block still clears the status.
      if (dc==null) {
        MessageBox  box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
        box.setMessage(LocalizedText.getLocalizedString("BOX_UNABLE_LOC_DATACONN__COULD_NOT_CONNECT")); 
        box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
        box.open();
        outboundSash.templatePropertiesScreen.btnConnect.setEnabled(true);
        outboundSash.templatePropertiesScreen.btnConnect.setText(LocalizedText.getLocalizedString("BTN_CONNECT_TO_SEL_DB"));
        return;
      }
      String schema = (String) Session.getAttribute(Session.SELECTED_OUTBOUND_SCHEMA);
      HashMap props = dc.getProps();
      String username = (String) props.get("USERNAME");
      String password = (String) props.get("PASSWORD");
      String jurl = (String) props.get("JDBCURL");
      // Records are fetched only for database connections; a SalesForce connection passes the
      // checks above but fetches nothing here.
      if (OutboundController.isDatabase()) {
        TreeItem[] items = databaseTree.getSelection();
        if (items.length > 0) {
          TreeItem item = items[0];
          // Selecting a column resolves to its table, so the top-level item's text is used as the
          // table name. This local tableName hides the field of the same name.
          if (item.getParentItem()!=null) {
            item = item.getParentItem();
          }
          String tableName = item.getText();
          if (tableName!=null && tableName.length()>0) {
            ArrayList list = new ArrayList();
            list = DBUtils.getTop25Records(jurl, username, password, schema, tableName,encoding);
            new DatabaseRecordViewerDialog(list);
          }
        }
      }
    } catch (Exception e) {
      // A failure is only printed; the user sees no message and the status is cleared.
      e.printStackTrace();
    } finally {
      lblStatus.setText("");
    }
  }
  
  /**
   * Turns the selected tree entries into Field objects and inserts each one into the current
   * inbound or outbound layout tree at that tree's first selected item. Afterwards it puts back
   * the selection that was captured before inserting. Postgres detection always uses the outbound
   * connection, whatever the dialog type.
   */
  private void addSelectedFields() {
    String jurl = null;
    String selectedSchema = null;
    TreeItem currentSelectedRecordItem = null;
    TreeItem currentSelectedItems[] = null;
    try {
      // This block is needed only for the JDBC URL. Any failure here, such as a missing
      // connection, is printed and leaves jurl null, which later counts as not Postgres.
      ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
      OutboundSash outboundSash = (OutboundSash)currentSash;
      DataConnection dc = null;
      if (OutboundController.isDatabase()) {
        dc = Session.getDataConnectionByName("OUT",outboundSash.templatePropertiesScreen.cmbDataConnection.getText());
      }
      if (OutboundController.isSalesForce()) {
        dc = Session.getDataConnectionByName("OUT",outboundSash.templatePropertiesScreen.cmbSFDataConnection.getText());                                                                                                                                                     
      }
      selectedSchema = (String) Session.getAttribute(Session.SELECTED_OUTBOUND_SCHEMA);
      HashMap props = dc.getProps();
      jurl = (String) props.get("JDBCURL");
      
    } catch (Exception ex) {
    	ex.printStackTrace();
    }
    boolean isPostgres = jurl!=null && jurl.toLowerCase().contains("postgres") ? true : false;

    try {
	  
    	// Captures the target tree's selection so it can be restored at the end. With an empty
    	// selection, indexing [0] throws and is swallowed, which leaves currentSelectedRecordItem
    	// null and skips the restore.
    	if ("INBOUND_DIRECT_MODE".equals(dialogType)) {
    		
    		Tree currentTree = InboundController.getCurrentTree();
    		currentSelectedItems = currentTree.getSelection();
    		currentSelectedRecordItem = currentSelectedItems[0];

    	} else {
		
    		Tree currentTree = OutboundController.getCurrentTargetTree();
    		currentSelectedItems = currentTree.getSelection();
    		currentSelectedRecordItem = currentSelectedItems[0];
    		
    	}
    	
    } catch (Throwable t) {
    	// Do nothing
    }
    
    try {
      TreeItem items[] = databaseTree.getSelection();
      //Filter so we dont have subitems of parents
      ArrayList itemsToAdd = new ArrayList();
      // When a table and some of its own columns are both selected, the columns are removed here
      // so they are not added twice. For example, a selection of table T with its columns c1 and
      // c2 reduces to [T], and T's branch below adds every column once.
      Collections.addAll(itemsToAdd,items);
      for (int i = 0; i < itemsToAdd.size(); i++) {
        TreeItem item = (TreeItem)itemsToAdd.get(i);
        if (item.getItemCount()>0) { //Is parent item
          //Go search for sub items and remove
          for (Iterator it = itemsToAdd.iterator(); it.hasNext();) {
            TreeItem checkItem = (TreeItem)it.next();
            if (checkItem.getParentItem()!=null) {
              if (checkItem.getParentItem()==item) {
                it.remove();
              }
            }
          }
        }
      } 
      //Execute
      for (int i = 0; i < itemsToAdd.size(); i++) {
        TreeItem item = (TreeItem)itemsToAdd.get(i);
        // A table item adds all of its column children in tree order, which is sorted when the
        // sort option was on while the tree was filled.
        if (item.getItemCount()>0) {
          //Go search for sub items and insert/addto as required
          TreeItem children[] = item.getItems();
          for (int j = 0; j < children.length; j++) {
            TreeItem childItem = children[j];
            // The child's data must still be the DBColumn set by populateDatabaseTree; a
            // non-DBColumn would fail this cast.
            DBColumn column = (DBColumn) childItem.getData();
            String columnName = column.getName();
            String dbType = column.getDataType();
            // The parent's text is the bare table name; populateDatabaseTree quotes only column
            // text, never table text.
            String tableName = item.getText();
            Field field = new Field();
            field.setMapName(columnName);
            field.setDescr(columnName);
            field.setFieldType(dbType);
            // Only when the column name needs quoting are the table and schema quoted as well; an
            // unquoted column keeps the bare table name unless the table itself needs
            // quotes.
            boolean postgresNeedsQuoted = isPostgres ? Utils.isPostgresNeedsDoubleQuoted(columnName) : false;
            // Worked case for a column that needs quoting, with schema "sales": if neither the
            // table nor the schema needs quotes, the table is "sales.t". Otherwise both are quoted
            // as "\"sales\".\"T\"". With no schema, only the table's own need decides whether it
            // is quoted.
            if (postgresNeedsQuoted) {
              field.setColumnName("\"" + columnName + "\""); 
              if (selectedSchema!=null && selectedSchema.length()>0) {
                if (!Utils.isPostgresNeedsDoubleQuoted(tableName) && !Utils.isPostgresNeedsDoubleQuoted(selectedSchema)) {
                  field.setTableName(selectedSchema+"."+tableName);
                } else {
                  if (selectedSchema!=null && selectedSchema.length()>0) {
                    field.setTableName("\""+selectedSchema+"\".\""+tableName+"\"");
                  } else {
                    field.setTableName("\""+tableName+"\"");
                  }
                }                
              } else {
                if (Utils.isPostgresNeedsDoubleQuoted(tableName)) {
                  field.setTableName("\"" + tableName + "\"");
                } else {
                  field.setTableName(tableName);
                }                
              }
            } else {
              field.setColumnName(columnName);
              // Without column quoting, the schema is never prefixed; the table is quoted only on
              // Postgres when it needs it.
              field.setTableName(isPostgres && Utils.isPostgresNeedsDoubleQuoted(tableName) ? "\"" + tableName + "\"" : tableName);
            }
            field.setLength("0");
            // The item's data is replaced by the Field, so the TreeItemHolder built next carries
            // the Field and the item no longer holds its DBColumn.
            childItem.setData(field);
            TreeItemHolder dragItemHolder = new TreeItemHolder(childItem, true);
            try {
              // Inbound inserts pass NO_DEFAULT_ANSWER. Outbound inserts first copy the global
              // quote and trim settings from DataProvider into each field.
              if ("INBOUND_DIRECT_MODE".equals(dialogType)) {
            	Tree currentTree = InboundController.getCurrentTree();
              	//Add to layout
              	TreeItem[] selectedItems = currentTree.getSelection();
              	// The layout insertion point is the first item selected in the target tree; with
              	// nothing selected the indexing throws, and the catch below reports the error
              	// and stops adding.
              	TreeItem selectedRecordItem = selectedItems[0];
            	InboundController.insertTreeItemFromAction(currentTree, Session.createTreeItemHolder(dragItemHolder,false,false,Session.INBOUND),selectedRecordItem,Session.NO_DEFAULT_ANSWER);
              } else {
            	field.setQuoteData(DataProvider.getQuoteAll());
            	field.setTrimData(DataProvider.getTrimAll());
            	Tree currentTree = OutboundController.getCurrentTargetTree();
              	//Add to layout
              	TreeItem[] selectedItems = currentTree.getSelection();
              	TreeItem selectedRecordItem = selectedItems[0];
                OutboundController.insertTreeItemFromAction(currentTree, Session.createTreeItemHolder(dragItemHolder,false,false,Session.OUTBOUND_TARGET_LAYOUT),selectedRecordItem);          	
              }
            } catch (Exception e) {
              // Wrapping the error makes it reach the outer catch, which shows an ExceptionScreen
              // and stops the loop; fields inserted before the failure stay in the layout.
              throw new RuntimeException(e);
            }
          }
        } else {
          // The placeholder item shown when no table matched has no data, so this null check skips
          // it.
          DBColumn column = (DBColumn) item.getData();
          if (column!=null) {
            String columnName = column.getName();
            String dbType = column.getDataType();
            TreeItem parentItem = item.getParentItem();
            // Column items are always created under a table item, so the parent exists here.
            String tableName = parentItem.getText();
            Field field = new Field();
            field.setMapName(columnName);
            field.setDescr(columnName);
            field.setFieldType(dbType);
            boolean postgresNeedsQuoted = isPostgres ? Utils.isPostgresNeedsDoubleQuoted(columnName) : false;
            if (postgresNeedsQuoted) {
              // The quoting here uses the same rules as the table-item branch above.
              field.setColumnName("\"" + columnName + "\""); 
              if (selectedSchema!=null && selectedSchema.length()>0) {
                if (!Utils.isPostgresNeedsDoubleQuoted(tableName) && !Utils.isPostgresNeedsDoubleQuoted(selectedSchema)) {
                  field.setTableName(selectedSchema+"."+tableName);
                } else {
                  if (selectedSchema!=null && selectedSchema.length()>0) {
                    field.setTableName("\""+selectedSchema+"\".\""+tableName+"\"");
                  } else {
                    field.setTableName("\""+tableName+"\"");
                  }
                }                
              } else {
                if (Utils.isPostgresNeedsDoubleQuoted(tableName)) {
                  field.setTableName("\"" + tableName + "\"");
                } else {
                  field.setTableName(tableName);
                }                
              }
            } else {
              field.setColumnName(columnName);
              field.setTableName(isPostgres && Utils.isPostgresNeedsDoubleQuoted(tableName) ? "\"" + tableName + "\"" : tableName);
            }
            field.setLength("0");
            item.setData(field);
            TreeItemHolder dragItemHolder = new TreeItemHolder(item, true);
            try {
              if ("INBOUND_DIRECT_MODE".equals(dialogType)) {                
	            Tree currentTree = InboundController.getCurrentTree();
            	//Add to layout
            	TreeItem[] selectedItems = currentTree.getSelection();
            	TreeItem selectedRecordItem = selectedItems[0];
            	InboundController.insertTreeItemFromAction(currentTree, Session.createTreeItemHolder(dragItemHolder,false,false,Session.INBOUND),selectedRecordItem,Session.NO_DEFAULT_ANSWER);              	
              } else {
            	// As for whole tables, outbound fields take the global quote and trim settings.
            	field.setQuoteData(DataProvider.getQuoteAll());
            	field.setTrimData(DataProvider.getTrimAll());
              	Tree currentTree = OutboundController.getCurrentTargetTree();
              	//Add to layout
              	TreeItem[] selectedItems = currentTree.getSelection();
              	TreeItem selectedRecordItem = selectedItems[0];
                OutboundController.insertTreeItemFromAction(currentTree, Session.createTreeItemHolder(dragItemHolder,false,false,Session.OUTBOUND_TARGET_LAYOUT),selectedRecordItem);
              }
            } catch (Exception e) {
              throw new RuntimeException(e);
            }
          }
        }
      }
      // Puts back the selection captured before the loop, if one was captured, then asks the
      // controller to show the selected item.
      if ("INBOUND_DIRECT_MODE".equals(dialogType)) {
    	  if (currentSelectedRecordItem!=null) {
		    if (currentSelectedItems!=null) {
		    	Tree currentTree = InboundController.getCurrentTree();
		        currentTree.setSelection(currentSelectedItems);
		    }		        	      
    	  }
          InboundController.showTreeItem(false);//showselected item
      } else {
    	  if (currentSelectedRecordItem!=null) {
		    if (currentSelectedItems!=null) {
		    	Tree currentTree = OutboundController.getCurrentTargetTree();
		        currentTree.setSelection(currentSelectedItems);
		    }
    	  }
          OutboundController.setTargetTreeItemSelection();//showselected item    	  
      }
    
    } catch (Throwable e) {
  	  // Any failure, including errors wrapped during insertion, is reported in an ExceptionScreen
  	  // instead of being thrown to the button listener.
  	  new ExceptionScreen(e);
    }
  }
  
  /**
   * Fills the tree from the Session table list: a list of maps, each mapping a table name to a
   * list of DBColumn. Only the key equal to tableName is shown. In outbound mode an empty column
   * list is loaded on demand from the database; in inbound mode it stays empty.
   */
  private void populateDatabaseTree() {
    try {
      ArrayList tables = null;
      if ("INBOUND_DIRECT_MODE".equals(dialogType)) {
    	  tables = (ArrayList) Session.getAttribute(Session.INBOUND_TABLE_LIST);
      } else {
    	  tables = (ArrayList) Session.getAttribute(Session.OUTBOUND_TABLE_LIST);
      }
      databaseTree.removeAll();
      // A missing table list is treated as empty, which ends with the placeholder item.
      if (tables==null) {
        tables = new ArrayList();
      }
      for (int i = 0; i < tables.size(); i++) {
        // jurl is set only in outbound mode, so inbound column names are never shown quoted.
        String jurl = null; //Used to check if postgres
        HashMap thisTable = (HashMap)tables.get(i);
        for (Iterator it = thisTable.keySet().iterator();it.hasNext();) {
          String thisTableName = (String) it.next();
          if (thisTableName.equals(tableName)) {
            final TreeItem item = new TreeItem(databaseTree, SWT.NONE);
            item.setText(0, thisTableName);
            ArrayList columns = (ArrayList) thisTable.get(tableName);
            if (columns.size()==0) {
              if (dialogType.equals("OUTBOUND_DIRECT_MODE")) {
                ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
                OutboundSash outboundSash = (OutboundSash)currentSash;
                // The lookup uses the database connection combo, and the driver class comes from
                // the controller's driver map under the connection's DATABASE_TYPE.
                DataConnection dc = Session.getDataConnectionByName("OUT",outboundSash.templatePropertiesScreen.cmbDataConnection.getText());
                HashMap props = dc.getProps();
              String databaseType = (String) props.get("DATABASE_TYPE");
              String username = (String) props.get("USERNAME");
              String password = (String) props.get("PASSWORD");
                jurl = (String) props.get("JDBCURL");
                HashMap databases = bc.getDatabaseDrivers();
              HashMap driverMap = (HashMap) databases.get(databaseType);
              String driver = (String) driverMap.get("DRIVER");
              String schema = (String) Session.getAttribute(Session.SELECTED_OUTBOUND_SCHEMA);
                HashMap hm = new HashMap();
                hm.put("SCHEMA",schema);
                hm.put("JDBCURL",jurl);
                hm.put("USERNAME",username);
                hm.put("PASSWORD",password);
                hm.put("DRIVER",driver);
                String tableName = item.getText(0);
                // thisTable is replaced by the returned map; if it has no entry for the table, the
                // columns become an empty list.
                thisTable = Utils.getDatabaseColumns(hm, tables, tableName);
                columns = thisTable.get(tableName) != null ? (ArrayList)thisTable.get(tableName) : new ArrayList();
              }
            } else {
              try {
                // Columns are already cached, so the connection is read only to learn whether it
                // is Postgres. A failure is printed and the names are shown unquoted.
                if (dialogType.equals("OUTBOUND_DIRECT_MODE")) {
                  ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
                  OutboundSash outboundSash = (OutboundSash)currentSash;
                  DataConnection dc = Session.getDataConnectionByName("OUT",outboundSash.templatePropertiesScreen.cmbDataConnection.getText());
                  HashMap props = dc.getProps();
                  jurl = (String) props.get("JDBCURL");
                }
              } catch (Exception e) {
            	e.printStackTrace();
              }
            }
            // Sorting works on a shallow copy, so the cached list keeps its order while the
            // DBColumn objects stay shared.
            ArrayList clonedColumns = (ArrayList) columns.clone();
            if (DataProvider.getSortDBColumns()) {
              // A new DBColumn instance serves as the Comparator.
              Collections.sort(clonedColumns, new DBColumn());
            }
            boolean isPostgres = jurl!=null && jurl.toLowerCase().contains("postgres") ? true : false;
            for (int j = 0; j < clonedColumns.size(); j++) {
              DBColumn column = (DBColumn) clonedColumns.get(j);
              TreeItem childItem = new TreeItem(item, SWT.NONE);
              boolean postgresNeedsQuoted = isPostgres ? Utils.isPostgresNeedsDoubleQuoted(column.getName()) : false;
              // Only the shown text gets quotes; the item's data keeps the DBColumn with the raw
              // name, and addSelectedFields quotes from that raw name.
              if (postgresNeedsQuoted) {
                childItem.setText(0, column.getName() != null ? "\"" + column.getName() + "\"" : "");
              } else {
                childItem.setText(0, column.getName() != null ? column.getName() : "");
              }
              // Null column attributes are shown as empty cells.
              childItem.setText(1, column.getDataType() != null ? column.getDataType() : "");
              childItem.setText(2, column.getTypeName()!= null ? column.getTypeName() : "");
              childItem.setText(3, column.getColumnSize() != null ? column.getColumnSize() : "");
              childItem.setText(4, column.getRemarks() != null ? column.getRemarks() : "");
              childItem.setText(5, column.getNullable() != null ? column.getNullable() : "");
              childItem.setText(6, column.getDecimalDigits() != null ? column.getDecimalDigits() : "");
              childItem.setData(column);
            }
            item.setExpanded(true);
          }
        }
      }
      // When no table matched, a single error item with no data is shown instead.
      if (databaseTree.getItemCount()==0) {
        //Nothing found disp message
        TreeItem item = new TreeItem(databaseTree, SWT.NONE);
        item.setText(LocalizedText.getLocalizedString("UNABLE_TO_DISPLAY_TABLE"));
        item.setImage(ImageManager.imgError16);
        
      }
    } catch (Exception e) {
         // Errors while filling the tree are reported in an ExceptionScreen, and the dialog still
         // opens with whatever was added.
         new ExceptionScreen(e);     
    }
  }
  
}
