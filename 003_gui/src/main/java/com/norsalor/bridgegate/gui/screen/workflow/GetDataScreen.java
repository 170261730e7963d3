/*
 * Builds the editing panel of one GetData workflow item in the center sash: a properties tab, a
 * description tab and a help pane. Edits go into the item at once. Name and comments are written
 * on focus loss, the disable flag on click, and connection choices into the item's adapter
 * attribute map, which the adapter panels also receive. Two radio buttons switch between a
 * predefined IN data connection, whose props fill a disabled adapter panel, and an adapter of the
 * item's own, whose panel edits the map directly. Every switch builds a new panel inside
 * adapterViewForm and disposes the old one.
 */
package com.norsalor.bridgegate.gui.screen.workflow;

import com.norsalor.bridgegate.adapter.AdapterFactory;
import com.norsalor.bridgegate.db.DataConnection;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.repository.DataConnectionDialog;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.GetData;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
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

/**
 * Properties of a get data workflow item: where its data comes from, either a predefined
 * inbound data connection (PREDEFINED) or an adapter set up here (ADAPTER_TYPE and the adapter's
 * own attributes). The adapter panel is the inbound panel of the chosen adapter type.
 */
public class GetDataScreen extends WorkflowScreenBase {
    /** Mask for AdapterFactory.createInboundAdapter: workflow screen (0x02), get data (0x10). */
    static final int ADAPTER_MASK = 0x12;
    /**
     * Static, so it is read from the Session once, when the class is loaded. It is the parent of
     * the error box and the source of the display for tree colors.
     */
    static Shell shell = (Shell) Session.getAttribute("SHELL");

    GetData getData;
    /**
     * The very map the item holds, so puts, removes and clears here change the item's settings
     * directly. The constructor installs an empty map first when the item has none.
     */
    HashMap adapterAttributeMap;

    /**
     * Also the combo handed to DataConnectionDialog when the "..." button is pressed.
     */
    public Combo cmbPreDefConnection;
    Combo cmbAdapterType;
    Text txtName;
    Label lblWfItemId, lblDesc, lblPreDefConnection, lblAdapterType;
    Button btnDisableWorkflowItem, btnPreDefConn, btnCurrentConn, btnOpenDataConnectionDialog;
    ViewForm adapterViewForm;
    TabItem tabItem2;

    /**
     * Builds both tabs, then the help pane beside them, and splits the sash by the stored help
     * position.
     */
    public GetDataScreen(SashForm centerSash, GetData getDataItem) {
        System.out.println("<GetDataScreen> loading...");
        this.getData = getDataItem;
        // Guarantees a map before any panel reads or writes it.
        if (getData.getAdapterAttribMap() == null)
            getData.setAdapterAttribMap(new HashMap<String, Object>());
        adapterAttributeMap = getData.getAdapterAttribMap();
        mainComposite = null;
        TabFolder tabFolder = new TabFolder(centerSash, SWT.TOP);
        TabItem tabItem1 = new TabItem(tabFolder, SWT.NULL);
        tabItem1.setText(LocalizedText.getLocalizedString("LBL_GET_DATA_PROP"));
        tabItem1.setImage(ImageManager.imgViewerIcon24x16);
        createItemPropertiesComposite(tabFolder, tabItem1);
        tabItem2 = new TabItem(tabFolder, SWT.NULL);
        tabItem2.setText(LocalizedText.getLocalizedString("TBL_DESCRIPTION"));
        // The description tab's icon shows whether the item already has comments; focus loss in
        // the comments box keeps it current.
        tabItem2.setImage(getData.getComments() != null && !getData.getComments().isEmpty()
                ? ImageManager.imgViewerIconWithDescr16 : ImageManager.imgViewerIcon24x16);
        createItemDescriptionComposite(tabFolder, tabItem2);
        tabFolder.setSelection(0);

        String registryKey = "/bridgegate/client/4.0/workflow/GetDataScreen";
        Utils.createHelpScreen(centerSash, "/Workbench/screens/workflow/getdata.html", registryKey, true);
        int y = Utils.getHelpScreenPosition(registryKey, "50");
        // y is the help pane's share out of 100; for example 30 gives weights 70 and 30.
        centerSash.setWeights(new int[] {100 - y, y});
        Utils.changeStyles(centerSash);
    }

    protected void createItemPropertiesComposite(TabFolder tabFolder, TabItem tabItem) {
        final ScrolledComposite scroller = new ScrolledComposite(tabFolder, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        final Composite composite = new Composite(scroller, SWT.NULL);
        composite.setLayout(new FormLayout());
        scroller.setContent(composite);
        scroller.setExpandHorizontal(true);
        scroller.setExpandVertical(true);
        scroller.setMinWidth(300);
        // Below 700 pixels of height the tab gets scroll bars instead of squeezing the adapter
        // panel.
        scroller.setMinHeight(700);

        Label lblName = new Label(composite, SWT.NULL);
        lblName.setText(LocalizedText.getLocalizedString("LBL_NAME"));
        txtName = new Text(composite, SWT.BORDER);
        txtName.setText(getData.getName() != null ? getData.getName() : "");
        txtName.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                try {
                    // Only a changed, non-empty name that no other workflow item uses is stored.
                    // The selected tree item and the description heading then follow it.
                    if (isUniqueItemName()) {
                        getData.setName(txtName.getText());
                        WorkflowController.selectedWorkflowItemTreeItem.setText(getData.getName());
                        lblDesc.setText(WorkflowController.setDescriptionTabName(getData.getName(), 50));
                    }
                } catch (Throwable t) { new ExceptionScreen(t); }
            }
        });
        lblWfItemId = new Label(composite, SWT.NULL);
        lblWfItemId.setText(LocalizedText.getLocalizedString("LBL_WFITEMID") + getData.getId());

        btnDisableWorkflowItem = new Button(composite, SWT.CHECK);
        btnDisableWorkflowItem.setText(LocalizedText.getLocalizedString("LBL_DISABLE_WFITEM"));
        // The check box is the inverse of the item's enabled flag.
        btnDisableWorkflowItem.setSelection(!getData.isEnabled());
        btnDisableWorkflowItem.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                try {
                    getData.setEnabled(!btnDisableWorkflowItem.getSelection());
                    // Disabled items are drawn gray in the workflow tree and enabled ones black.
                    WorkflowController.selectedWorkflowItemTreeItem.setForeground(shell.getDisplay().getSystemColor(
                            btnDisableWorkflowItem.getSelection() ? SWT.COLOR_GRAY : SWT.COLOR_BLACK));
                } catch (Throwable t) { new ExceptionScreen(t); }
            }
        });

        Label lblSelConnection = new Label(composite, SWT.NONE);
        lblSelConnection.setText(LocalizedText.getLocalizedString("LBL_SELECT_CONN_INFO"));
        btnPreDefConn = new Button(composite, SWT.RADIO);
        btnPreDefConn.setText(LocalizedText.getLocalizedString("BTN_PREDEF_CONN"));
        btnCurrentConn = new Button(composite, SWT.RADIO);
        btnCurrentConn.setText(LocalizedText.getLocalizedString("BTN_CURRENT_CONNECTION"));
        Listener radioListener = new Listener() {
            public void handleEvent(Event e) {
                try {
                    // A radio fires both when it gains and when it loses the selection; only the
                    // one being chosen acts.
                    if (!((Button) e.widget).getSelection())
                        return;
                    // Choosing the predefined radio keeps any PREDEFINED value. Choosing the
                    // item's own connection removes it first, so the item no longer names a
                    // connection.
                    if (e.widget == btnPreDefConn) {
                        setUsePreDefSelection(true);
                    } else {
                        adapterAttributeMap.remove("PREDEFINED");
                        setUsePreDefSelection(false);
                    }
                } catch (Throwable t) { new ExceptionScreen(t); }
            }
        };
        btnPreDefConn.addListener(SWT.Selection, radioListener);
        btnCurrentConn.addListener(SWT.Selection, radioListener);

        lblPreDefConnection = new Label(composite, SWT.NONE);
        lblPreDefConnection.setText(LocalizedText.getLocalizedString("LBL_PRE_DEF_CONN"));
        cmbPreDefConnection = new Combo(composite, SWT.READ_ONLY | SWT.BORDER);
        // Only connections with direction IN are offered.
        cmbPreDefConnection.setItems(Session.getDataConnections("IN"));
        cmbPreDefConnection.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                try {
                    setPreDefConnectionSelection(cmbPreDefConnection.getText());
                } catch (Throwable t) { new ExceptionScreen(t); }
            }
        });
        btnOpenDataConnectionDialog = new Button(composite, SWT.PUSH);
        btnOpenDataConnectionDialog.setText("...");
        btnOpenDataConnectionDialog.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                try {
                    // When the predefined radio is on, the combo's text is applied again
                    // afterwards, so PREDEFINED and the panel follow whatever name the combo now
                    // shows.
                    new DataConnectionDialog(cmbPreDefConnection, "IN", "ALL");
                    if (btnPreDefConn.getSelection())
                        setPreDefConnectionSelection(cmbPreDefConnection.getText());
                } catch (Throwable t) { new ExceptionScreen(t); }
            }
        });
        // Only users with rights for data connections get the connection editor.
        if (!"TRUE".equals(Session.getAttribute("RIGHTS_FOR_DATA_CONNECTIONS")))
            btnOpenDataConnectionDialog.setVisible(false);

        lblAdapterType = new Label(composite, SWT.NONE);
        lblAdapterType.setText(LocalizedText.getLocalizedString("LBL_CONN_TYPE"));
        cmbAdapterType = new Combo(composite, SWT.READ_ONLY | SWT.BORDER);
        cmbAdapterType.setItems(AdapterFactory.getLocalizedDataTypes());
        cmbAdapterType.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                try {
                    // Switching to a different adapter type drops every attribute, PREDEFINED and
                    // DIRECTION included, and leaves only ADAPTER_TYPE. Picking the same type
                    // again keeps them and only rebuilds the panel.
                    String adapterType = AdapterFactory.getDataTypeFromLocalizedType(cmbAdapterType.getText());
                    if (!adapterType.equals(adapterAttributeMap.get("ADAPTER_TYPE"))) {
                        // The attributes of the adapter being left do not carry over.
                        adapterAttributeMap.clear();
                        adapterAttributeMap.put("ADAPTER_TYPE", adapterType);
                    }
                    // The same map is passed as both attributes and predefined values, so the
                    // panel edits the item's own settings.
                    showAdapter(adapterType, adapterAttributeMap, adapterAttributeMap);
                } catch (Throwable t) { new ExceptionScreen(t); }
            }
        });

        adapterViewForm = new ViewForm(composite, SWT.BORDER);

        // Left column, stacked top to bottom 8 pixels apart from 10 pixels below the top. The two
        // radio buttons are indented to 25, and every other control, the check box included, sits
        // at 10. The adapter panel comes last and stretches to the right and bottom edges.
        Control[] column = { lblName, lblWfItemId, btnDisableWorkflowItem, lblSelConnection, btnPreDefConn, btnCurrentConn,
                lblPreDefConnection, lblAdapterType, adapterViewForm };
        Control above = null;
        for (Control control : column) {
            FormData data = new FormData();
            data.top = above == null ? new FormAttachment(0, 10) : new FormAttachment(above, 8);
            data.left = new FormAttachment(0, control instanceof Button && control != btnDisableWorkflowItem ? 25 : 10);
            if (control == adapterViewForm) {
                data.right = new FormAttachment(100, -10);
                data.bottom = new FormAttachment(100, -10);
            }
            control.setLayoutData(data);
            above = control;
        }
        // Input fields start at x 150 and sit 3 pixels above their label's top. The connection
        // combo stops 5 pixels left of the "..." button, which is pinned to the right edge.
        placeRight(txtName, lblName, null);
        placeRight(cmbPreDefConnection, lblPreDefConnection, btnOpenDataConnectionDialog);
        placeRight(cmbAdapterType, lblAdapterType, null);
        FormData data = new FormData();
        data.top = new FormAttachment(lblPreDefConnection, -5, SWT.TOP);
        data.right = new FormAttachment(100, -10);
        btnOpenDataConnectionDialog.setLayoutData(data);

        // Runs after every control exists, because it enables controls and builds the first
        // adapter panel.
        populateItemProperties();
        tabItem.setControl(scroller);
    }

    private void placeRight(Control control, Label label, Control rightOf) {
        FormData data = new FormData();
        data.top = new FormAttachment(label, -3, SWT.TOP);
        data.left = new FormAttachment(0, 150);
        data.right = rightOf == null ? new FormAttachment(100, -10) : new FormAttachment(rightOf, -5);
        control.setLayoutData(data);
    }

    private void populateItemProperties() {
        // A missing or empty PREDEFINED means the item uses an adapter of its own.
        String preDefConn = (String) adapterAttributeMap.get("PREDEFINED");
        boolean usePredefined = preDefConn != null && preDefConn.length() > 0;
        btnPreDefConn.setSelection(usePredefined);
        btnCurrentConn.setSelection(!usePredefined);
        if (usePredefined) {
            // A saved name that is no longer among the IN connections is added to the combo so it
            // can still be shown. The lookup then finds no connection, and the adapter panel stays
            // empty.
            if (cmbPreDefConnection.indexOf(preDefConn) == -1)
                cmbPreDefConnection.add(preDefConn);
            cmbPreDefConnection.setText(preDefConn);
        }
        setUsePreDefSelection(usePredefined);
    }

    /**
     * Enables the controls of one source, disables the other's, and shows the matching panel.
     * Loading, both radio buttons and initNewGetDataService all come through here.
     */
    private void setUsePreDefSelection(boolean usePredefined) {
        lblPreDefConnection.setEnabled(usePredefined);
        cmbPreDefConnection.setEnabled(usePredefined);
        btnOpenDataConnectionDialog.setEnabled(usePredefined);
        lblAdapterType.setEnabled(!usePredefined);
        cmbAdapterType.setEnabled(!usePredefined);
        if (usePredefined) {
            setPreDefConnectionSelection(cmbPreDefConnection.getText());
        } else {
            String adapterType = (String) adapterAttributeMap.get("ADAPTER_TYPE");
            // The default is written into the map as well, so the item keeps FILE even if nothing
            // else is changed.
            if (adapterType == null) {
                // A get data without a connection starts with the file adapter.
                adapterType = "FILE";
                adapterAttributeMap.put("ADAPTER_TYPE", adapterType);
            }
            showAdapter(adapterType, adapterAttributeMap, adapterAttributeMap);
        }
    }

    /**
     * Ties the item to the named inbound data connection; the adapter panel shows the
     * connection's settings, read only.
     */
    private void setPreDefConnectionSelection(String connection) {
        // When no IN connection has this name, the panel is emptied and the map is left as it was.
        DataConnection dc = Session.getDataConnectionByName("IN", connection);
        if (dc == null) {
            adapterViewForm.setContent(null);
            return;
        }
        // The item stores only the connection's name, direction IN and adapter type; the rest of
        // the settings stay with the connection.
        adapterAttributeMap.put("PREDEFINED", connection);
        adapterAttributeMap.put("DIRECTION", "IN");
        String adapterType = dc.getProps().get("ADAPTER_TYPE");
        adapterAttributeMap.put("ADAPTER_TYPE", adapterType);
        // The panel gets a shallow copy of the connection's props as attributes and the props
        // themselves as predefined values, and is disabled right after.
        showAdapter(adapterType, (HashMap) dc.getProps().clone(), dc.getProps());
        if (adapterViewForm.getContent() != null)
            Utils.enableComposite((Composite) adapterViewForm.getContent(), false);
    }

    private void showAdapter(String adapterType, HashMap attributes, HashMap predefined) {
        // Keeps the type combo in step with the panel shown, for predefined connections as well.
        cmbAdapterType.setText(AdapterFactory.getLocalizedTypeFromDataType(adapterType));
        // The new panel is built before the old one is disposed, and the parent is laid out again
        // so the new one takes its place.
        Control old = adapterViewForm.getContent();
        adapterViewForm.setContent(com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.createInboundAdapter(
                adapterType, adapterViewForm, attributes, predefined, ADAPTER_MASK));
        if (old != null && !old.isDisposed())
            old.dispose();
        adapterViewForm.getParent().layout(true);
    }

    /**
     * Sets up a get data item that was just added to the workflow: with no connection chosen yet,
     * it gets the default adapter, shown ready to fill in.
     */
    public void initNewGetDataService() {
        // Only an item with neither a connection name nor an adapter type gets the default setup:
        // its own connection with the file adapter.
        if (adapterAttributeMap.get("PREDEFINED") == null && adapterAttributeMap.get("ADAPTER_TYPE") == null) {
            btnPreDefConn.setSelection(false);
            btnCurrentConn.setSelection(true);
            setUsePreDefSelection(false);
        }
        txtName.setFocus();
    }

    private boolean isUniqueItemName() {
        String newName = txtName.getText().trim();
        String oldName = getData.getName() != null ? getData.getName().trim() : "";
        // An empty name, or one equal to the current name after trimming, is not stored, and the
        // field is reset to the trimmed current name. For example, " Load " against a current
        // "Load" counts as unchanged.
        if (newName.length() == 0 || newName.equals(oldName)) {
            txtName.setText(oldName);
            return false;
        }
        // Names must be unique among workflow items; a taken name brings up an error box and the
        // old name comes back.
        if (WorkflowController.doesWfItemExistByName(newName)) {
            MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
            box.setMessage(LocalizedText.getLocalizedString("BOX_WFITEM_NAMES_MUST_BE_UNIQUE"));
            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            box.open();
            txtName.setText(oldName);
            return false;
        }
        // The trimmed name is written back so the field and the stored name agree.
        txtName.setText(newName);
        return true;
    }

    protected void createItemDescriptionComposite(TabFolder tabFolder, TabItem tabItem) {
        final ScrolledComposite scroller = new ScrolledComposite(tabFolder, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        final Composite descriptionComposite = new Composite(scroller, SWT.NULL);
        descriptionComposite.setLayout(new FormLayout());
        scroller.setContent(descriptionComposite);
        scroller.setExpandHorizontal(true);
        scroller.setExpandVertical(true);
        scroller.setMinWidth(300);
        scroller.setMinHeight(50);

        lblDesc = new Label(descriptionComposite, SWT.NULL);
        lblDesc.setText(WorkflowController.setDescriptionTabName(getData.getName(), 50));
        final Text txtComments = new Text(descriptionComposite, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
        txtComments.setText(getData.getComments() != null ? getData.getComments() : "");
        txtComments.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                try {
                    getData.setComments(txtComments.getText());
                    // While the comments are non-empty, both the tab icon and the item's icon in
                    // the workflow tree use the with-description image.
                    boolean hasText = !txtComments.getText().isEmpty();
                    tabItem2.setImage(hasText ? ImageManager.imgViewerIconWithDescr16 : ImageManager.imgViewerIcon24x16);
                    WorkflowController.selectedWorkflowItemTreeItem.setImage(ImageManager.imageMap.get(
                            hasText ? getData.getWithDescrImagePath16() : getData.getImagePath24x16()));
                } catch (Throwable t) { new ExceptionScreen(t); }
            }
        });
        FormData data = new FormData();
        data.top = new FormAttachment(0, 10);
        data.left = new FormAttachment(0, 10);
        data.width = 500;
        lblDesc.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblDesc, 10);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        data.bottom = new FormAttachment(100, -10);
        data.height = 100;
        txtComments.setLayoutData(data);
        tabItem.setControl(scroller);
    }
}
