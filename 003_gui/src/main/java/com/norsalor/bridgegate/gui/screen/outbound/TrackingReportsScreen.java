/*
 * Edits the tracking report settings of the outbound template kept in the session under
 * SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE, and binds each report value to a field of the outbound
 * map. The CREATE_DOCUMENT_REPORT header entry holds the mode: absent when off, or "INSERT" or
 * "UPDATE", and the radio listeners write it before calling populateTemplateProperties, which
 * rebuilds the widgets from it. The small tree lists the report values for the chosen mode.
 * Picking one fills the record type and map name combos from the header, body and trailer trees
 * that OutboundController exposes. Choosing a map name stores the value's key on the matching
 * Field as its document report type, after removing that key from the field that held it before.
 */
package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.OutboundTemplateMaintenance;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.inbound.InboundScreenBase;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class TrackingReportsScreen extends InboundScreenBase {
    /**
     * Each row pairs a localized tree label with the key stored as TreeItem data and later written
     * onto a Field as its document report type; these three rows appear only in insert mode.
     */
    String insertItems[][] = { {LocalizedText.getLocalizedString("LBL_DOCUMENT_TYPE"), "DOCUMENT_TYPE"},
            {LocalizedText.getLocalizedString("LBL_REFERENCE_NUM"), "REFERENCE_NUM" },
            {LocalizedText.getLocalizedString("LBL_TRADING_PARTNER"), "TRADING_PARTNER" } };
    
    /**
     * Rows shown only in update mode; switching to insert mode strips these keys from every field
     * they were assigned to.
     */
    String updateItems[][] = { {LocalizedText.getLocalizedString("LBL_ACK_TYPE"), "ACKNOWLEDGEMENT_TYPE"},
            {LocalizedText.getLocalizedString("LBL_ACK_CTRL_NUM"), "ACKNOWLEDGEMENT_CTRL_NUM" } };
    
    /**
     * Rows shown in both modes, always placed first, so DOCUMENT_CTRL_NUM is the item selected
     * when the tree is rebuilt.
     */
    String commonItems[][] = { { LocalizedText.getLocalizedString("LBL_DOCUMENT_CTRL_NUM"), "DOCUMENT_CTRL_NUM" } };
    
    Shell shell;
    Composite tempPropertiesComposite;
    Tree trackingReportsTree;
    /**
     * Report value whose field binding the combos currently edit; setMapNameSelection does nothing
     * while it is null.
     */
    TreeItem selectedTrackingReportsTreeItem;
    
    Button btnDoNotUseTrackingReports;
    Button btnUseTrackingReports;
    Button btnInsert;
    Button btnUpdate;
    Label lblRecordType;
    Label lblMapName;
    Combo cmbRecordType;
    Combo cmbMapName;
    /**
     * Left null by the constructor and assigned only in populateTemplateProperties, so that method
     * must run before any radio listener that touches the template header.
     */
    OutboundTemplateMaintenance otMaint;
    
    public TrackingReportsScreen(TabFolder tabFolder, TabItem tabItem) {
        System.out.println("<TrackingReportsScreen> loading...");
        // The application shell is read from the session and passed to Utils.changeStyles at the
        // end of construction.
        shell = (Shell) Session.getAttribute("SHELL");
        
        ScrolledComposite templatePropertiesScroller = new ScrolledComposite(tabFolder, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        templatePropertiesScroller.setExpandHorizontal(true);
        templatePropertiesScroller.setExpandVertical(true);
        // With expansion on, the content fills the tab; scrollbars appear only once the tab is
        // smaller than 290 by 245 pixels.
        templatePropertiesScroller.setMinWidth(290);
        templatePropertiesScroller.setMinHeight(245);
        
        tempPropertiesComposite = new Composite(templatePropertiesScroller, SWT.BORDER);
        tempPropertiesComposite.setLayout(new FormLayout());
        
        btnDoNotUseTrackingReports = new Button(tempPropertiesComposite, SWT.RADIO);
        btnDoNotUseTrackingReports.setText(LocalizedText.getLocalizedString("BTN_DO_NOT_USE_REPORTING"));
        // Tracking reports start off, matching the disabled tree; populateTemplateProperties later
        // sets the real state.
        btnDoNotUseTrackingReports.setSelection(true);
        // Turning reports off drops CREATE_DOCUMENT_REPORT from the header; the report type keys
        // already set on fields in the map trees stay where they are.
        btnDoNotUseTrackingReports.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                enableWidgets(false);
                btnInsert.setSelection(false);
                btnUpdate.setSelection(false);
                btnUseTrackingReports.setSelection(false);
                // All four radios share one parent, so SWT treats them as a single group; these
                // explicit selections restore the nested on/off and insert/update pairs after each
                // click.
                btnDoNotUseTrackingReports.setSelection(true);
                
                otMaint.getTemplateHeader().remove("CREATE_DOCUMENT_REPORT");
            }
        });
        
        btnUseTrackingReports = new Button(tempPropertiesComposite, SWT.RADIO);
        btnUseTrackingReports.setText(LocalizedText.getLocalizedString("BTN_USE_REPORTING"));
        // Turning reports on defaults to insert mode; populateTemplateProperties then rebuilds the
        // tree with the insert rows and clears any update keys from the fields.
        btnUseTrackingReports.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                enableWidgets(true);
                btnInsert.setSelection(true);
                btnUpdate.setSelection(false);
                btnUseTrackingReports.setSelection(true);
                btnDoNotUseTrackingReports.setSelection(false);
                otMaint.getTemplateHeader().put("CREATE_DOCUMENT_REPORT", "INSERT");
                populateTemplateProperties();
            }
        });
        
        btnInsert = new Button(tempPropertiesComposite, SWT.RADIO);
        btnInsert.setText(LocalizedText.getLocalizedString("LBL_INSERT_TRACKING_REPORT"));
        btnInsert.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                btnInsert.setSelection(true);
                btnUpdate.setSelection(false);
                btnUseTrackingReports.setSelection(true);
                btnDoNotUseTrackingReports.setSelection(false);
                otMaint.getTemplateHeader().put("CREATE_DOCUMENT_REPORT", "INSERT");
                populateTemplateProperties();
            }
        });
        
        btnUpdate = new Button(tempPropertiesComposite, SWT.RADIO);
        btnUpdate.setText(LocalizedText.getLocalizedString("LBL_UPDATE_TRACKING_REPORT"));
        // Switching to update puts "UPDATE" in the header; the rebuild then shows
        // DOCUMENT_CTRL_NUM, ACKNOWLEDGEMENT_TYPE and ACKNOWLEDGEMENT_CTRL_NUM and removes
        // DOCUMENT_TYPE, REFERENCE_NUM and TRADING_PARTNER from the fields.
        btnUpdate.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                 btnInsert.setSelection(false);
                 btnUpdate.setSelection(true);
                 btnUseTrackingReports.setSelection(true);
                 btnDoNotUseTrackingReports.setSelection(false);
                 otMaint.getTemplateHeader().put("CREATE_DOCUMENT_REPORT", "UPDATE");
                 populateTemplateProperties();
            }
        });
        
        trackingReportsTree = new Tree(tempPropertiesComposite, SWT.BORDER);
        // Enabled only through enableWidgets(true), once a mode is active.
        trackingReportsTree.setEnabled(false);
        
        // Each selection reloads both combos so they show where the chosen report value is
        // currently mapped.
        trackingReportsTree.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                setSelectedTrackingReportsItem();
            }
        });
        
        lblRecordType = new Label(tempPropertiesComposite, SWT.NONE);
        lblRecordType.setText(LocalizedText.getLocalizedString("LBL_OUT_REC_NAME"));
        lblMapName = new Label(tempPropertiesComposite, SWT.NONE);
        lblMapName.setText(LocalizedText.getLocalizedString("LBL_OUT_FLD_NAME"));
        cmbRecordType = new Combo(tempPropertiesComposite, SWT.READ_ONLY | SWT.BORDER);
        // Choosing a record type lists that loop's fields in the map name combo; no field
        // assignment changes until a map name is chosen.
        cmbRecordType.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                try {
                    // Cleared first so fields from the previously chosen loop never remain listed.
                    cmbMapName.removeAll();
                    String recType = cmbRecordType.getText();
                    // For the placeholder entries there is no loop to look up, so the map combo
                    // just shows the empty marker and the handler stops.
                    if (recType.equals(LocalizedText.getLocalizedString("SELECT"))
                            || recType.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
                        cmbMapName.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
                        cmbMapName.setText(cmbMapName.getItem(0));
                        return;
                    }
                    recType = Utils.getCoreRecordType(recType);
                    setRecordTypeSelection(recType);
                } catch (Throwable t) {
                    // Any failure, including runtime errors from the lookups, is shown in an
                    // ExceptionScreen instead of escaping the SWT event loop.
                    new ExceptionScreen(t);
                }
            }
        });
        // Unlike the record type combo this one is editable, so a name can be typed as well as
        // picked; the focus listener below handles typed text.
        cmbMapName = new Combo(tempPropertiesComposite, SWT.BORDER);
        cmbMapName.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                try {
                    String recType = cmbRecordType.getText();
                    String mapName = cmbMapName.getText();
                    // Placeholder or blank text means no field was named, so the current binding
                    // is kept.
                    if (mapName.equals(LocalizedText.getLocalizedString("SELECT"))
                            || mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))
                            || mapName.equals("")) {
                        return;
                    }
                    mapName = Utils.getCoreMapName(mapName);
                    recType = Utils.getCoreRecordType(recType);
                    setMapNameSelection(recType, mapName);
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });
        // Repeats the selection handler when focus leaves, so a typed map name is applied the same
        // way as a picked one.
        cmbMapName.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                try {
                    String recType = cmbRecordType.getText();
                    String mapName = cmbMapName.getText();
                    if (mapName.equals(LocalizedText.getLocalizedString("SELECT"))
                            || mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))
                            || mapName.equals("")) {
                        return;
                    }
                    mapName = Utils.getCoreMapName(mapName);
                    recType = Utils.getCoreRecordType(recType);
                    setMapNameSelection(recType, mapName);
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });
        
        // Form layout: the radios stack from the top, with insert and update indented 30 pixels
        // under the on option; the tree fills the width at 60 pixels high, and both combos start
        // at 145 pixels so they line up beside their labels.
        FormData data;
        data = new FormData();
        data.top = new FormAttachment(0, 13);
        data.left = new FormAttachment(0, 10);
        btnDoNotUseTrackingReports.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(btnDoNotUseTrackingReports, 4);
        data.left = new FormAttachment(0, 10);
        btnUseTrackingReports.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(btnUseTrackingReports, 4);
        data.left = new FormAttachment(0, 30);
        btnInsert.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(btnInsert, 4);
        data.left = new FormAttachment(0, 30);
        btnUpdate.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(btnUpdate, 10);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        data.height = 60;
        trackingReportsTree.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(trackingReportsTree, 10);
        data.left = new FormAttachment(0, 10);
        lblRecordType.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(trackingReportsTree, 10);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbRecordType.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(lblRecordType, 8);
        data.left = new FormAttachment(0, 10);
        lblMapName.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(lblRecordType, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbMapName.setLayoutData(data);
        
        templatePropertiesScroller.setContent(tempPropertiesComposite);
        tabItem.setControl(templatePropertiesScroller);
        
        Utils.changeStyles(shell);
        Utils.changeStyles(tempPropertiesComposite);
    }
    
    /**
     * Pop in all the items an insert tracking report
     * should have.
     */
    private void populateTrackingReportsTreeForInsert() {
        // The tree is cleared first, so repeated calls on each radio click do not pile up
        // duplicate rows.
        trackingReportsTree.removeAll();
        
        for (int i = 0; i < commonItems.length; i++) {
            TreeItem item = new TreeItem(trackingReportsTree, SWT.NONE);
            item.setText(commonItems[i][0]);
            item.setData(commonItems[i][1]);
            item.setImage(ImageManager.imgGlobalSubstitution16);
        }
        for (int i = 0; i < insertItems.length; i++) {
            TreeItem item = new TreeItem(trackingReportsTree, SWT.NONE);
            item.setText(insertItems[i][0]);
            item.setData(insertItems[i][1]);
            item.setImage(ImageManager.imgGlobalSubstitution16);
        }
        
        // Clear out update entries, just in case they already exist.
        for (int i = 0; i < updateItems.length; i++) {
            // Each update key is removed from whichever field in the map trees holds it, so only
            // keys valid for insert mode stay bound.
            clearDocumentReportType(updateItems[i][1]);
        }
    }
    
    /**
     * Pop in all the items an update tracking report
     * should have.
     */
    private void populateTrackingReportsTreeForUpdate() {
        trackingReportsTree.removeAll();
        
        for (int i = 0; i < commonItems.length; i++) {
            TreeItem item = new TreeItem(trackingReportsTree, SWT.NONE);
            item.setText(commonItems[i][0]);
            item.setData(commonItems[i][1]);
            item.setImage(ImageManager.imgGlobalSubstitution16);
        }
        for (int i = 0; i < updateItems.length; i++) {
            TreeItem item = new TreeItem(trackingReportsTree, SWT.NONE);
            item.setText(updateItems[i][0]);
            item.setData(updateItems[i][1]);
            item.setImage(ImageManager.imgGlobalSubstitution16);
        }
        
        // Clear out insert entries, just in case they already exist.
        for (int i = 0; i < insertItems.length; i++) {
            // Each insert key is removed from the fields, mirroring the insert case.
            clearDocumentReportType(insertItems[i][1]);
        }
    }
    
    /**
     * Besides enabling the editing widgets, sets the on/off radio pair to match the flag, so true
     * also checks the on option.
     */
    private void enableWidgets(boolean b) {
        trackingReportsTree.setEnabled(b);
        btnUseTrackingReports.setSelection(b);
        cmbMapName.setEnabled(b);
        lblMapName.setEnabled(b);
        cmbRecordType.setEnabled(b);
        lblRecordType.setEnabled(b);
        btnInsert.setEnabled(b);
        btnUpdate.setEnabled(b);
        btnDoNotUseTrackingReports.setSelection(!b);
    }
    
    /**
     * Loads the tracking report settings of the selected
     * outbound template into the widgets.
     */
    public void populateTemplateProperties() {
        // Re-read on every call, so the screen follows whichever template is currently selected in
        // the session.
        otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        
        // The header value picks one of three states; any value other than "INSERT" or "UPDATE",
        // including a missing key, counts as off.
        if ("INSERT".equals(otMaint.getTemplateHeader().get("CREATE_DOCUMENT_REPORT"))) {
            enableWidgets(true);
            btnInsert.setSelection(true);
            btnUpdate.setSelection(false);
            btnUseTrackingReports.setSelection(true);
            btnDoNotUseTrackingReports.setSelection(false);
            
            // Pop in all the tree items.
            populateTrackingReportsTreeForInsert();
            
            // Select the first tree item.
            TreeItem[] items = trackingReportsTree.getItems();
            // Never empty here, because the rebuild always adds at least the common row.
            TreeItem item = items[0];
            trackingReportsTree.setSelection(new TreeItem[] { item });
            // Selecting programmatically does not fire the tree's selection listener, so the
            // combos are filled by this direct call.
            setSelectedTrackingReportsItem();
        }
        
        else if ("UPDATE".equals(otMaint.getTemplateHeader().get("CREATE_DOCUMENT_REPORT"))) {
            enableWidgets(true);
            btnInsert.setSelection(false);
            btnUpdate.setSelection(true);
            btnUseTrackingReports.setSelection(true);
            btnDoNotUseTrackingReports.setSelection(false);
            
            // Pop in all the tree items.
            populateTrackingReportsTreeForUpdate();
            
            // Select the first tree item.
            TreeItem[] items = trackingReportsTree.getItems();
            TreeItem item = items[0];
            trackingReportsTree.setSelection(new TreeItem[] { item });
            setSelectedTrackingReportsItem();
        }
        
        else {
            enableWidgets(false);
            btnInsert.setSelection(false);
            btnUpdate.setSelection(false);
            btnUseTrackingReports.setSelection(false);
            btnDoNotUseTrackingReports.setSelection(true);
        }
    }
    
    /**
     * Gets invoked when the 'Record Type' option is
     * changed.
     * @param recType The selected Record Type
     */
    private void setRecordTypeSelection(String recType) {
        try {
            // Cleared up front, so an unknown record type or a loop without children leaves the
            // combo with no entries at all.
            cmbMapName.removeAll();
            
            // The loop is found by exact description across the header, body and trailer trees,
            // first match winning.
            TreeItem loopItem = getTreeItemForLoop(recType);
            if (loopItem != null && loopItem.getItemCount() > 0) {
                TreeItem[] items = loopItem.getItems();
                if (items != null) {
                    for (int i = 0; i < items.length; i++) {
                        TreeItem item = items[i];
                        // Only direct Field children are listed; nested loops under this loop are
                        // skipped.
                        if (item.getData() instanceof Field) {
                            Field field = (Field) item.getData();
                            cmbMapName.add(field.getDescr());
                        }
                    }
                }
                // Always add a "Select" choice.
                if (cmbMapName.getItemCount() > 0) {
                    // For example, a loop with three fields gives SELECT followed by their three
                    // descriptions, with SELECT at index 0; a loop holding only sub-loops gives
                    // just the empty marker.
                    cmbMapName.add(LocalizedText.getLocalizedString("SELECT"), 0);
                }
                else {
                    cmbMapName.add(LocalizedText.getLocalizedString("EMPTY_COMBO"), 0);
                }
                cmbMapName.select(0);
            }
        }
        catch (Exception e) {
            // Failures are only printed here, leaving the map combo in whatever state it reached.
            e.printStackTrace();
        }
    }
    
    /**
     * Binds the selected report value's key to the field named mapName inside the loop described
     * by recType.
     */
    private void setMapNameSelection(String recType, String mapName) {
        String documentReportType = null;
        
        if (selectedTrackingReportsTreeItem != null) {
            documentReportType = (String) selectedTrackingReportsTreeItem.getData();
            
            // First clear out this item from anywhere else in the map.
            clearDocumentReportType(documentReportType);
            
            TreeItem loopItem = getTreeItemForLoop(recType);
            if (loopItem == null) {
                return;
            }
            TreeItem[] loopChildTreeItems = loopItem.getItems();
            if (loopChildTreeItems != null) {
                for (int j = 0; j < loopChildTreeItems.length; j++) {
                    TreeItem loopChildTreeItem = loopChildTreeItems[j];
                    if (loopChildTreeItem.getData() instanceof Field) {
                        Field field = (Field) loopChildTreeItem.getData();
                        
                        // Set the document report type.
                        if (OutboundController.isXML()) {
                            if (field.isAttribute()) {
                                if (mapName.equals(field.getAttribName())) {
                                    field.setDocumentReportType(documentReportType);
                                    break;
                                }
                            }
                            else {
                                if (mapName.equals(field.getElementName())) {
                                    field.setDocumentReportType(documentReportType);
                                    break;
                                }
                            }
                        }
                        else {
                            if (mapName.equals(field.getDescr())) {
                                field.setDocumentReportType(documentReportType);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Fills the combos for the TreeItem selected in the tree.
     */
    private void setSelectedTrackingReportsItem() {
        // Only the first selected item is used.
        TreeItem[] items = trackingReportsTree.getSelection();
        if (items != null && items.length > 0) {
            selectedTrackingReportsTreeItem = items[0];
            String documentReportType = (String) selectedTrackingReportsTreeItem.getData();
            
            cmbRecordType.removeAll();
            cmbMapName.removeAll();
            // The placeholder sits at index 0, so each loop lands at index i + 1.
            cmbRecordType.add(LocalizedText.getLocalizedString("SELECT"));
            
            ArrayList outboundRecordModel = DataProvider.getOutboundRecordTypes();
            for (int i = 0; i < outboundRecordModel.size(); i++) {
                Loop loop = (Loop) outboundRecordModel.get(i);
                cmbRecordType.add(loop.getDescription() != null ? loop.getDescription() :
                    LocalizedText.getLocalizedString("UNNAMED"));
                // Each loop is stored under its combo index as a string key; the third loop, i =
                // 2, is stored under "3", which is also its position in the combo.
                cmbRecordType.setData("" + (i + 1), loop);
            }
            
            // The map combo starts with just the empty marker; it is refilled below only when the
            // value is already bound to a field.
            cmbMapName.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
            
            cmbRecordType.select(0);
            cmbMapName.select(0);
            
            // Looks up the field that already carries this report key, to show its current
            // mapping.
            TreeItem fieldItem = getTreeItemForDocumentReportType(documentReportType);
            if (fieldItem != null) {
                TreeItem parentLoopItem = fieldItem.getParentItem();
                if (parentLoopItem != null && parentLoopItem.getData() instanceof Loop) {
                    Loop loop = (Loop) parentLoopItem.getData();
                    String description = loop.getDescription();
                    if (description != null) {
                        // setText and setRecordTypeSelection run in this order because filling the
                        // field list empties the map combo before the field name is written.
                        cmbRecordType.setText(description);
                        setRecordTypeSelection(description);
                    }
                }
                // The search returns only items whose data is a Field, so this cast holds.
                Field field = (Field) fieldItem.getData();
                // The name shown follows the same XML rule that setMapNameSelection uses for
                // matching.
                if (OutboundController.isXML()) {
                    if (field.isAttribute()) {
                        cmbMapName.setText(field.getAttribName());
                    }
                    else {
                        cmbMapName.setText(field.getElementName());
                    }
                }
                else {
                    cmbMapName.setText(field.getDescr());
                }
            }
        }
    }
    
    /**
     * documentReportType must be non-null, since the search calls equals on it; all three map
     * trees are scanned in turn.
     */
    private void clearDocumentReportType(String documentReportType) {
        Tree headerTree = OutboundController.getHeaderTree();
        clearDocumentReportTypeRecurse(headerTree.getItems(), documentReportType);
        
        Tree bodyTree = OutboundController.getBodyTree();
        clearDocumentReportTypeRecurse(bodyTree.getItems(), documentReportType);
        
        Tree trailerTree = OutboundController.getTrailerTree();
        clearDocumentReportTypeRecurse(trailerTree.getItems(), documentReportType);
    }
    
    /**
     * Depth-first over the tree: a Loop item's direct Field children are checked, then every item
     * with children is descended into.
     */
    private void clearDocumentReportTypeRecurse(TreeItem[] items, String documentReportType) {
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                TreeItem item = items[i];
                if (item.getData() instanceof Loop) {
                    TreeItem[] loopChildTreeItems = item.getItems();
                    if (loopChildTreeItems != null) {
                        for (int j = 0; j < loopChildTreeItems.length; j++) {
                            TreeItem loopChildTreeItem = loopChildTreeItems[j];
                            if (loopChildTreeItem.getData() instanceof Field) {
                                Field field = (Field) loopChildTreeItem.getData();
                                if (documentReportType.equals(field.getDocumentReportType())) {
                                    // After the first match the method returns, so the rest of
                                    // this list of items is not scanned; the calling level keeps
                                    // scanning its own list.
                                    field.setDocumentReportType(null);
                                    return;
                                }
                            }
                        }
                    }
                }
                if (item.getItemCount() > 0) {
                    clearDocumentReportTypeRecurse(item.getItems(), documentReportType);
                }
            }
        }
    }
    
    /**
     * Searches header, then body, then trailer, returning the first field item whose document
     * report type equals the key, or null if none.
     */
    private TreeItem getTreeItemForDocumentReportType(String documentReportType) {
        Tree headerTree = OutboundController.getHeaderTree();
        TreeItem fieldItem = getTreeItemForDocumentReportTypeRecurse(headerTree.getItems(), documentReportType);
        if (fieldItem != null) {
            return fieldItem;
        }
        
        Tree bodyTree = OutboundController.getBodyTree();
        fieldItem = getTreeItemForDocumentReportTypeRecurse(bodyTree.getItems(), documentReportType);
        if (fieldItem != null) {
            return fieldItem;
        }
        
        Tree trailerTree = OutboundController.getTrailerTree();
        fieldItem = getTreeItemForDocumentReportTypeRecurse(trailerTree.getItems(), documentReportType);
        if (fieldItem != null) {
            return fieldItem;
        }
        
        return null;
    }
    
    /**
     * Same walk as the clearing search, but returns the matching Field item itself so the caller
     * can reach its parent loop.
     */
    private TreeItem getTreeItemForDocumentReportTypeRecurse(TreeItem[] items, String documentReportType) {
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                TreeItem item = items[i];
                if (item.getData() instanceof Loop) {
                    TreeItem[] loopChildTreeItems = item.getItems();
                    if (loopChildTreeItems != null) {
                        for (int j = 0; j < loopChildTreeItems.length; j++) {
                            TreeItem loopChildTreeItem = loopChildTreeItems[j];
                            if (loopChildTreeItem.getData() instanceof Field) {
                                Field field = (Field) loopChildTreeItem.getData();
                                if (documentReportType.equals(field.getDocumentReportType())) {
                                    return loopChildTreeItem;
                                }
                            }
                        }
                    }
                }
                if (item.getItemCount() > 0) {
                    // A match found deeper ends the whole search; a null result lets the loop go
                    // on with the next sibling.
                    item = getTreeItemForDocumentReportTypeRecurse(item.getItems(), documentReportType);
                    if (item != null) {
                        return item;
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * Finds the loop item whose description equals recType, trying header, body and trailer in
     * that order; with duplicate descriptions the earliest one wins.
     */
    private TreeItem getTreeItemForLoop(String recType) {
        Tree headerTree = OutboundController.getHeaderTree();
        TreeItem loopItem = getTreeItemForLoopRecurse(headerTree.getItems(), recType);
        if (loopItem != null) {
            return loopItem;
        }
        
        Tree bodyTree = OutboundController.getBodyTree();
        loopItem = getTreeItemForLoopRecurse(bodyTree.getItems(), recType);
        if (loopItem != null) {
            return loopItem;
        }
        
        Tree trailerTree = OutboundController.getTrailerTree();
        loopItem = getTreeItemForLoopRecurse(trailerTree.getItems(), recType);
        if (loopItem != null) {
            return loopItem;
        }
        
        return null;
    }
    
    /**
     * Checks each item before its children, so an outer loop whose description matches is returned
     * ahead of a nested loop with the same description.
     */
    private TreeItem getTreeItemForLoopRecurse(TreeItem[] items, String recType) {
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                TreeItem item = items[i];
                if (item.getData() instanceof Loop) {
                    Loop loop = (Loop) item.getData();
                    if (recType.equals(loop.getDescription())) {
                        return item;
                    }
                }
                if (item.getItemCount() > 0) {
                    item = getTreeItemForLoopRecurse(item.getItems(), recType);
                    if (item != null) {
                        return item;
                    }
                }
            }
        }
        return null;
    }
}
