/*
 * Builds a scrollable form of template properties whose controls write straight to the selected
 * template through DataProvider. Each handler is wrapped by event, so failures go to the exception
 * screen. populateTemplateProperties and its helpers refill the controls from the template, and
 * choosing a group by record type reloads the map names of that type. The database and Salesforce
 * buttons double as connection state: their label tells whether the next press connects or
 * disconnects. Connecting fetches table lists through a modal progress dialog that is told which
 * session key to store them under.
 */
package com.norsalor.bridgegate.gui.screen.inbound;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.datatypes.DataType;
import com.norsalor.bridgegate.db.DataConnection;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.DatabaseSchemaDialog;
import com.norsalor.bridgegate.gui.comp.ModalProgressBarDialog;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.control.StatusbarManager;
import com.norsalor.bridgegate.gui.utils.AuthUtils;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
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

/**
 * The template properties tab of the inbound screen: data type, root element override, the
 * record and field the translation groups by, field level encoding, and the database and
 * Salesforce connections used to build database records. Values are read from and written to the
 * selected template's header through the inbound DataProvider.
 */
public class TemplatePropertiesScreen extends InboundScreenBase {
    /**
     * Taken from the session when the screen is built and used as the parent of the error boxes.
     */
    Shell shell = (Shell) Session.getAttribute("SHELL");
    BridgeGateController bc = BridgeGateController.getInstance();
    Composite tempPropsComposite;

    /** The open connection to the template's database while "connected". */
    public Connection connection;
    public Combo cmbDataType;
    public Combo cmbXMLOverrideRootRecord;
    public Combo cmbGroupByRecordType;
    public Combo cmbGroupByMapName;
    public Combo cmbDataConnection;
    public Combo cmbSFDataConnection;
    public Combo cmbManufacturerType;
    public Label lblManufacturerType;
    public Button btnCSVFL_OverrideEncodingAtFieldLevel;
    public Button btnConnect;
    public Button btnSFConnect;
    public Button btnOpenDataConnectionDialog;

    public TemplatePropertiesScreen(TabFolder tabFolder, TabItem tabItem) {
        System.out.println("<TemplatePropertiesScreen> loading...");
        // The scroller stretches its content to fill the tab, but shows scroll bars once the tab
        // is smaller than 290 by 330.
        ScrolledComposite scroller = new ScrolledComposite(tabFolder, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        scroller.setExpandHorizontal(true);
        scroller.setExpandVertical(true);
        scroller.setMinWidth(290);
        scroller.setMinHeight(330);
        tempPropsComposite = new Composite(scroller, SWT.NONE);
        tempPropsComposite.setLayout(new FormLayout());

        Label lblDataType = label("LBL_DATA_TYPE");
        cmbDataType = combo(SWT.READ_ONLY);
        cmbDataType.setItems(DataType.getLocalizedDataTypes());
        // The combo shows localized names; the selection is turned back into a DataType before it
        // is stored.
        cmbDataType.addListener(SWT.Selection, event(() -> DataProvider.setDataType(DataType.getDataTypeFromLocalizedType(cmbDataType.getText()))));

        Label lblRoot = label("LBL_ROOT_ELEM_NM");
        cmbXMLOverrideRootRecord = combo(SWT.READ_ONLY);
        cmbXMLOverrideRootRecord.addListener(SWT.Selection, event(() -> DataProvider.setOverrideRootElementName(cmbXMLOverrideRootRecord.getText())));

        Label lblGroupBy = label("LBL_GROUP_BY_REC_TYPE");
        cmbGroupByRecordType = combo(SWT.READ_ONLY);
        // Changing the record type clears the stored map name first, since names of the old type
        // do not belong to the new one. Both combos are then refilled, so the map list shows the
        // new type's names.
        cmbGroupByRecordType.addListener(SWT.Selection, event(() -> {
            DataProvider.setGroupByRecordType(cmbGroupByRecordType.getText());
            DataProvider.setGroupByMapName("");
            populateGroupByProperties();
        }));
        Label lblGroupByMap = label("LBL_GROUP_BY_MAP_NAME");
        cmbGroupByMapName = combo(SWT.READ_ONLY);
        cmbGroupByMapName.addListener(SWT.Selection, event(() -> DataProvider.setGroupByMapName(cmbGroupByMapName.getText())));

        btnCSVFL_OverrideEncodingAtFieldLevel = new Button(tempPropsComposite, SWT.CHECK);
        btnCSVFL_OverrideEncodingAtFieldLevel.setText(LocalizedText.getLocalizedString("BTN_OVERRIDE_ENCODING_AT_FIELD_LEVEL"));
        // Hidden unless the client setting is exactly "TRUE"; the manufacturer row is enabled only
        // while the setting and this box are both on.
        btnCSVFL_OverrideEncodingAtFieldLevel.setVisible("TRUE".equals(ClientController.getOverrideEncodingAtFieldLevel()));
        btnCSVFL_OverrideEncodingAtFieldLevel.addListener(SWT.Selection, event(() -> {
            DataProvider.setOverrideEncodingAtFieldLevel(btnCSVFL_OverrideEncodingAtFieldLevel.getSelection());
            enableManufacturer();
        }));
        lblManufacturerType = label("LBL_MANUFACTURER");
        cmbManufacturerType = combo(SWT.READ_ONLY);
        cmbManufacturerType.setItems(Utils.getLocalizedLegacyTypes());
        cmbManufacturerType.addListener(SWT.Selection, event(() ->
                DataProvider.setEncodingManufacturer(Utils.getCoreLegacyTypeForLocalizedType(cmbManufacturerType.getText()))));

        Label lblDataConnection = label("LBL_PRE_DEF_CONN");
        cmbDataConnection = combo(SWT.READ_ONLY);
        // Any open connection is closed before the new name is stored, which also resets the
        // connect button to its connect label.
        cmbDataConnection.addListener(SWT.Selection, event(() -> {
            closeConnection();
            DataProvider.setPredefinedDataConnection(cmbDataConnection.getText());
        }));
        btnOpenDataConnectionDialog = new Button(tempPropsComposite, SWT.PUSH);
        btnOpenDataConnectionDialog.setText("...");
        btnOpenDataConnectionDialog.addListener(SWT.Selection, event(() ->
                new com.norsalor.bridgegate.gui.screen.repository.DataConnectionDialog(cmbDataConnection, "IN", "ALL")));
        btnConnect = new Button(tempPropsComposite, SWT.PUSH);
        btnConnect.setText(LocalizedText.getLocalizedString("BTN_CONNECT_TO_SEL_DB"));
        btnConnect.addListener(SWT.Selection, event(this::processConnectToDatabaseAction));

        Label lblSFConnection = label("LBL_SALESFORCE_CONN");
        cmbSFDataConnection = combo(SWT.READ_ONLY);
        btnSFConnect = new Button(tempPropsComposite, SWT.PUSH);
        btnSFConnect.setText(LocalizedText.getLocalizedString("BTN_CONNECT_TO_SALESFORCE"));
        btnSFConnect.addListener(SWT.Selection, event(this::processConnectToSalesforceAction));

        // Each row is a leading control and an optional field; rows with null hold a single check
        // box or button.
        Control[][] rows = { { lblDataType, cmbDataType }, { lblRoot, cmbXMLOverrideRootRecord },
                { lblGroupBy, cmbGroupByRecordType }, { lblGroupByMap, cmbGroupByMapName },
                { btnCSVFL_OverrideEncodingAtFieldLevel, null }, { lblManufacturerType, cmbManufacturerType },
                { lblDataConnection, cmbDataConnection }, { btnConnect, null },
                { lblSFConnection, cmbSFDataConnection }, { btnSFConnect, null } };
        Control above = null;
        for (Control[] row : rows) {
            FormData data = new FormData();
            // Each leading control sits 8 pixels below the previous row's leading control, and the
            // first sits 10 from the top. Fields align 3 pixels above their label's top, start at
            // 130 and stretch to 10 pixels from the right. The data connection combo is the
            // exception and stops 5 pixels left of the "..." button.
            data.top = above == null ? new FormAttachment(0, 10) : new FormAttachment(above, 8);
            data.left = new FormAttachment(0, 10);
            row[0].setLayoutData(data);
            if (row[1] != null) {
                data = new FormData();
                data.top = new FormAttachment(row[0], -3, SWT.TOP);
                data.left = new FormAttachment(0, 130);
                data.right = row[1] == cmbDataConnection ? new FormAttachment(btnOpenDataConnectionDialog, -5) : new FormAttachment(100, -10);
                row[1].setLayoutData(data);
            }
            above = row[0];
        }
        // The "..." button is placed after the loop, aligned 5 pixels above the data connection
        // label and pinned to the right margin; the combo's right edge depends on it.
        FormData data = new FormData();
        data.top = new FormAttachment(lblDataConnection, -5, SWT.TOP);
        data.right = new FormAttachment(100, -10);
        btnOpenDataConnectionDialog.setLayoutData(data);

        scroller.setContent(tempPropsComposite);
        tabItem.setControl(scroller);
        restrictRights();
    }

    private Label label(String key) {
        Label label = new Label(tempPropsComposite, SWT.NONE);
        label.setText(LocalizedText.getLocalizedString(key));
        return label;
    }

    private Combo combo(int style) {
        return new Combo(tempPropsComposite, style | SWT.BORDER);
    }

    private Listener event(Runnable action) {
        return new Listener() {
            public void handleEvent(Event e) {
                try {
                    action.run();
                } catch (Throwable t) { new ExceptionScreen(t); }
            }
        };
    }

    /** The data connection editor is only for users with account rights. */
    public void restrictRights() {
        // Only ever disables the button. The null check covers a call made before the button
        // exists.
        if (btnOpenDataConnectionDialog != null && !AuthUtils.userHasAccountRights())
            btnOpenDataConnectionDialog.setEnabled(false);
    }

    /** Loads every property of the selected inbound template into the widgets. */
    public void populateTemplateProperties() {
        cmbDataType.setText(DataProvider.getLocalizedDataType());
        populateRootElementProperties();
        populateGroupByProperties();
        btnCSVFL_OverrideEncodingAtFieldLevel.setSelection(DataProvider.getOverrideEncodingAtFieldLevel());
        String manufacturer = DataProvider.getEncodingManufacturer();
        cmbManufacturerType.setText(manufacturer != null ? Utils.getLocalizedLegacyType(manufacturer) : "");
        enableManufacturer();

        // A stored connection name missing from the session list is added so the read-only combo
        // can still show it; an empty name is not added.
        cmbDataConnection.setItems(Session.getDataConnections("IN"));
        String preDefConn = DataProvider.getPredefinedDataConnection();
        if (preDefConn.length() > 0 && cmbDataConnection.indexOf(preDefConn) == -1)
            cmbDataConnection.add(preDefConn);
        cmbDataConnection.setText(preDefConn);
        cmbSFDataConnection.setItems(Session.getDataConnections("IN"));
        // Resets the Salesforce button to its connect label, so the next press loads objects
        // again.
        btnSFConnect.setText(LocalizedText.getLocalizedString("BTN_CONNECT_TO_SALESFORCE"));
    }

    private void enableManufacturer() {
        // The client setting and the check box must both be on; if either is off, the manufacturer
        // label and combo are disabled.
        boolean enable = "TRUE".equals(ClientController.getOverrideEncodingAtFieldLevel())
                && btnCSVFL_OverrideEncodingAtFieldLevel.getSelection();
        lblManufacturerType.setEnabled(enable);
        cmbManufacturerType.setEnabled(enable);
    }

    /** Refills the root element choices from the template's records, keeping the stored override. */
    public void populateRootElementProperties() {
        cmbXMLOverrideRootRecord.setItems(DataProvider.getInboundRecordsAsArray());
        cmbXMLOverrideRootRecord.setText(DataProvider.getOverrideRootElementName());
    }

    /** Refills the group by record types and the map names of the chosen one. */
    public void populateGroupByProperties() {
        // The record type is read from the template, not from the combo. With none chosen, the map
        // name list is emptied rather than queried.
        String recordType = DataProvider.getGroupByRecordType();
        cmbGroupByRecordType.setItems(DataProvider.getInboundRecordTypesForCombo());
        cmbGroupByRecordType.setText(recordType);
        cmbGroupByMapName.setItems(recordType.isEmpty() ? new String[0] : DataProvider.getMapNamesForRecordType(recordType));
        cmbGroupByMapName.setText(DataProvider.getGroupByMapName());
    }

    /**
     * A close failure is only printed. The button label is reset either way, and
     * processConnectToDatabaseAction takes that label as the disconnected state.
     */
    private void closeConnection() {
        try {
            if (connection != null && !connection.isClosed())
                connection.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        btnConnect.setText(LocalizedText.getLocalizedString("BTN_CONNECT_TO_SEL_DB"));
    }

    private void error(String message) {
        MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
        box.setMessage(message);
        box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
        box.open();
    }

    /**
     * Connects to the selected database connection, or disconnects when connected. With several
     * schemas the user picks one; setSchemaSelection then loads its tables.
     */
    public void processConnectToDatabaseAction() {
        // Any label other than the connect text means a connection is open, so a press closes it
        // and returns.
        if (!btnConnect.getText().equals(LocalizedText.getLocalizedString("BTN_CONNECT_TO_SEL_DB"))) {
            closeConnection();
            return;
        }
        Map props = connectionProps(cmbDataConnection.getText());
        if (props == null)
            return;
        String jurl = (String) props.get("JDBCURL");
        String username = (String) props.get("USERNAME");
        String password = (String) props.get("PASSWORD");
        String databaseType = (String) props.get("DATABASE_TYPE");
        // Driver settings are looked up by the connection's DATABASE_TYPE. An unknown type stops
        // with an error naming it, before any connection attempt.
        Map driverMap = (Map) bc.getDatabaseDrivers().get(databaseType);
        if (driverMap == null) {
            error(LocalizedText.getLocalizedString("BOX_UNABLE_TO_FIND_DATABASE_DRIVER") + " " + databaseType);
            return;
        }
        String driver = (String) driverMap.get("DRIVER");
        try {
            StatusbarManager.setPanel1(LocalizedText.getLocalizedString("LBL_CONNECTING_TO_SERVER") + " " + jurl + " - " + username);
            // The driver class is loaded by name before DriverManager is asked for the connection,
            // and the label switches to disconnect only once that succeeds. Schemas are then read
            // in a separate call. One schema loads its tables at once, several open the schema
            // chooser, and none leaves the connection open without tables.
            Class.forName(driver);
            connection = DriverManager.getConnection(jurl, username, password);
            btnConnect.setText(LocalizedText.getLocalizedString("BTN_DISCONN_FROM_DB"));
            ArrayList schemaList = Utils.getSchemas(jurl, username, password, databaseType, driver);
            if (schemaList.size() == 1)
                setSchemaSelection((String) schemaList.get(0));
            else if (schemaList.size() > 1)
                new DatabaseSchemaDialog("IN", false, cmbDataConnection.getText());
        } catch (Exception e) {
            // Any failure closes the connection and shows its message; the status bar text is
            // cleared in every case.
            closeConnection();
            error(e.getMessage());
        } finally {
            StatusbarManager.setPanel1("");
        }
    }

    private Map connectionProps(String name) {
        // A name with no matching inbound data connection shows an error and yields null, which
        // each caller takes as the signal to stop.
        DataConnection dc = Session.getDataConnectionByName("IN", name);
        if (dc == null) {
            error(LocalizedText.getLocalizedString("BOX_UNABLE_LOC_DATACONN__COULD_NOT_CONNECT"));
            return null;
        }
        return dc.getProps();
    }

    /** Loads the tables of the schema into the session list that the database records read. */
    public void setSchemaSelection(String schema) {
        // Stored before the connection lookup, so the session keeps the schema even when the
        // lookup fails.
        Session.setAttribute(Session.SELECTED_INBOUND_SCHEMA, schema);
        Map props = connectionProps(cmbDataConnection.getText());
        if (props == null)
            return;
        Map driverMap = (Map) bc.getDatabaseDrivers().get(props.get("DATABASE_TYPE"));
        // The request names the operation, the schema, the connection's login and its driver, plus
        // the session key the tables are to be stored under. The driver is null when the database
        // type has no driver entry.
        HashMap hm = new HashMap();
        hm.put("TYPE", "DATABASE_GET_TABLES");
        hm.put("SCHEMA", schema);
        hm.put("JDBCURL", props.get("JDBCURL"));
        hm.put("USERNAME", props.get("USERNAME"));
        hm.put("PASSWORD", props.get("PASSWORD"));
        hm.put("DRIVER", driverMap != null ? driverMap.get("DRIVER") : null);
        hm.put("SAVE_IN_SESSION_AS", Session.INBOUND_TABLE_LIST);
        openProgressDialog(hm);
    }

    /** Loads the Salesforce objects of the selected connection, or disconnects when connected. */
    private void processConnectToSalesforceAction() {
        // Disconnecting only resets the label and clears the session table list; nothing else is
        // closed.
        if (btnSFConnect.getText().equals(LocalizedText.getLocalizedString("BTN_DISCONN_FROM_SALEFORCE"))) {
            btnSFConnect.setText(LocalizedText.getLocalizedString("BTN_CONNECT_TO_SALESFORCE"));
            Session.setAttribute(Session.INBOUND_TABLE_LIST, null);
            return;
        }
        Map props = connectionProps(cmbSFDataConnection.getText());
        if (props == null)
            return;
        // The label switches to disconnect before the objects are fetched; only the username and
        // password go into the request.
        btnSFConnect.setText(LocalizedText.getLocalizedString("BTN_DISCONN_FROM_SALEFORCE"));
        HashMap hm = new HashMap();
        hm.put("TYPE", "SALESFORCE_GET_TABLES");
        hm.put("USERNAME", props.get("USERNAME"));
        hm.put("PASSWORD", props.get("PASSWORD"));
        hm.put("SAVE_IN_SESSION_AS", Session.INBOUND_TABLE_LIST);
        openProgressDialog(hm);
    }

    private void openProgressDialog(HashMap props) {
        try {
            // A progress dialog with a maximum of 100, starting at 0, runs the request. If
            // building or opening it fails, the table list is cleared so no earlier list remains,
            // and the error is shown.
            ModalProgressBarDialog progressDialog = new ModalProgressBarDialog(100, null,
                    LocalizedText.getLocalizedString("RETRIEVING_TABLE_INFO"), "CONNECT_TO_DATABASE_DIALOG");
            progressDialog.getBar().setSelection(0);
            progressDialog.setMessage(LocalizedText.getLocalizedString("RETRIEVING_TABLE_INFO"));
            progressDialog.setProps(props);
            progressDialog.open();
        } catch (Exception e) {
            Session.setAttribute(Session.INBOUND_TABLE_LIST, null);
            new ExceptionScreen(e);
        }
    }
}
