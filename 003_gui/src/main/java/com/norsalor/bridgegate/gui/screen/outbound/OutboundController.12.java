package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.datatypes.DataType;
import com.norsalor.bridgegate.datatypes.IDataType;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.control.StatusbarManager;
import com.norsalor.bridgegate.gui.controller.TemplateController;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import java.util.Map;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class OutboundController extends TemplateController {
    /**
     * Read once when the class is loaded, so the display must already be in the session by then.
     */
    static Display display = (Display) Session.getAttribute("DISPLAY");

    static Tree sourceHeaderTree;

    static Tree sourceBodyTree;

    static Tree sourceTrailerTree;

    static TabFolder sourceTabFolder;

    static Label lblMessage = null;

    /**
     * Starts at 1 to match the body tab, which is the one selected once a dependency is loaded.
     */
    static int previousIndex = 1;

    static int width = 20;

    /**
     * Rebuilds the center area of the current outbound sash as a source layout panel with header,
     * body and trailer tabs, each a draggable tree, and fills them from the inbound dependency
     * when one is set. The current sash must be an OutboundSash, or the cast fails.
     */
    public static void createMappingScreen() {
        // Help mode
        createMappingModeHelp();
        StatusbarManager.setPanel2(LocalizedText.getLocalizedString("STAT_MAPMODE"));

        calcPercentMapped();

        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        OutboundSash outboundSash = (OutboundSash) currentSash;
        SashForm centerSash = outboundSash.centerSash;
        // Old controls are cleared first so repeated calls do not stack panels in the sash.
        removeAllControls(centerSash);

        // Layout of the source tree initial status
        ViewForm sourceTreeViewForm = new ViewForm(centerSash, SWT.NONE);
        Composite leftComposite = new Composite(sourceTreeViewForm, SWT.NONE);
        leftComposite.setLayout(new FormLayout());

        Label lblIcon2 = new Label(leftComposite, SWT.LEFT);
        lblIcon2.setImage(ImageManager.imgNavigatorIcon16);

        Label lblCaption2 = new Label(leftComposite, SWT.LEFT);
        lblCaption2.setText(LocalizedText.getLocalizedString("LBL_SRC_REC_LAYOUT"));
        sourceTreeViewForm.setTopLeft(leftComposite);

        FormData data = new FormData();
        data.top = new FormAttachment(0, 2);
        data.left = new FormAttachment(0, 2);
        lblIcon2.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(0, 4);
        data.left = new FormAttachment(lblIcon2, 5);
        lblCaption2.setLayoutData(data);

        Composite rightComposite = new Composite(sourceTreeViewForm, SWT.NONE);
        rightComposite.setLayout(new FormLayout());

        Button btnExpandAll = new Button(rightComposite, SWT.FLAT);
        btnExpandAll.setImage(ImageManager.imgExpandAll16);
        btnExpandAll.setToolTipText(LocalizedText.getLocalizedString("BTN_EXPAND_ALL_ITEMS"));
        btnExpandAll.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                Utils.expandTree(getCurrentSourceTree());
            }
        });

        Button btnCollapseAll = new Button(rightComposite, SWT.FLAT);
        btnCollapseAll.setImage(ImageManager.imgCollapseAll16);
        btnCollapseAll.setToolTipText(LocalizedText.getLocalizedString("BTN_COLLAPSE_ALL_ITEMS"));
        btnCollapseAll.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                Utils.collapseTree(getCurrentSourceTree());

                // Clear all the lines when the collapse button is pressed
                ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
                OutboundSash outboundSash = (OutboundSash) currentSash;
                // Lines are cleared only in in/out mapping mode; both calls run so lines for
                // either flag value go away after a collapse, since collapsed items no longer have
                // rows to anchor them.
                if (outboundSash.isInoutMap()) {
                    outboundSash.removeAllMappingLines(true);
                    outboundSash.removeAllMappingLines(false);
                }
            }
        });

        Button btnRemoveAllLines = new Button(rightComposite, SWT.FLAT);
        btnRemoveAllLines.setImage(ImageManager.imgHideAll16);
        btnRemoveAllLines.setToolTipText(LocalizedText.getLocalizedString("BTN_REMOVE_ALL_MAP_LINES"));
        btnRemoveAllLines.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
                OutboundSash outboundSash = (OutboundSash) currentSash;
                outboundSash.removeAllMappingLines(false);
            }
        });

        // The three buttons are chained right to left from the composite's right edge: collapse,
        // then expand, then remove-lines, each 30 by 20 pixels.
        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        data.width = 30;
        data.height = 20;
        btnCollapseAll.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.right = new FormAttachment(btnCollapseAll, 0);
        data.width = 30;
        data.height = 20;
        btnExpandAll.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.right = new FormAttachment(btnExpandAll, 0);
        data.width = 30;
        data.height = 20;
        btnRemoveAllLines.setLayoutData(data);

        Utils.changeStyles(rightComposite);
        sourceTreeViewForm.setTopRight(rightComposite);

        Composite sourceTreeComposite = new Composite(sourceTreeViewForm, SWT.NONE);
        sourceTreeComposite.setLayout(new FormLayout());

        // Create source TabFolder
        sourceTabFolder = new TabFolder(sourceTreeComposite, SWT.TOP);

        // Add TabItems to sourceTabFolder
        TabItem headerTab = new TabItem(sourceTabFolder, SWT.TOP);
        headerTab.setText(LocalizedText.getLocalizedString("TAB_HEADER"));
        TabItem bodyTab = new TabItem(sourceTabFolder, SWT.TOP);
        bodyTab.setText(LocalizedText.getLocalizedString("TAB_BODY"));
        TabItem trailerTab = new TabItem(sourceTabFolder, SWT.TOP);
        trailerTab.setText(LocalizedText.getLocalizedString("TAB_TRAILER"));

        lblMessage = new Label(sourceTreeComposite, SWT.NONE);

        data = new FormData();
        data.top = new FormAttachment(0, 5);
        data.left = new FormAttachment(0, 2);
        data.right = new FormAttachment(100, 4);
        // The 85-pixel bottom gap leaves room for the message label placed under the tab folder.
        data.bottom = new FormAttachment(100, -85);
        sourceTabFolder.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(sourceTabFolder, 8);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        data.bottom = new FormAttachment(100, -10);
        lblMessage.setLayoutData(data);

        sourceTreeViewForm.setContent(sourceTreeComposite);
        Utils.changeStyles(sourceTreeComposite);

        // Every source tree offers text data with move, copy and link allowed, so any of those
        // drop kinds can be accepted by the target.
        Transfer[] types = new Transfer[] { TextTransfer.getInstance() };
        int operations = DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_LINK;

        // Add listener to sourceTabFolder
        sourceTabFolder.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent event) {
                ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
                OutboundSash outboundSash = (OutboundSash) currentSash;
                if (null != outboundSash.tabFolder && outboundSash.isInoutMap()) {
                    Tree outBounndTree = getCurrentTargetTree();
                    // previousIndex still holds the tab that was showing before this change; its
                    // tree is the one whose listeners and line state must be torn down.
                    Tree inBoundTree = getPreviousSelectedTree(previousIndex);
                    if (outBounndTree == null || inBoundTree == null) {
                        ;
                    } else {
                        // Remove old inbound tree listeners
                        removeAllMappingTreeListners(outboundSash, inBoundTree, outBounndTree, outboundSash.inBoundOldItems,
                                false);
                        // Remove old outbound tree listeners
                        removeAllMappingTreeListners(outboundSash, outBounndTree, inBoundTree, outboundSash.oldItems,
                                true);

                        // Redraw the mappings
                        refreshDrawLines();

                        // Clear the old inout records map
                        clearInOutHashMap();

                        // Clear the old items map for inbound
                        if (!outboundSash.inBoundOldItems.isEmpty()) {
                            outboundSash.inBoundOldItems.clear();
                        }

                        // Clear the old items map for outbound
                        if (!outboundSash.oldItems.isEmpty()) {
                            outboundSash.oldItems.clear();
                        }
                    }
                    lblMessage.setText("");
                }
                // This runs on every selection, even when no mapping cleanup happened, so the next
                // tab change always knows which tree it is leaving; the cleanup above depends on
                // it still holding the old index.
                previousIndex = sourceTabFolder.getSelectionIndex();
            }
        });
        sourceHeaderTree = new Tree(sourceTabFolder, SWT.BORDER | SWT.MULTI);
        // Each tree starts with one empty item so it shows a row before the layout is loaded.
        TreeItem iItem = new TreeItem(sourceHeaderTree, 0);
        iItem.setText("");
        headerTab.setControl(sourceHeaderTree);
        // All three trees use the "SOURCE_TREE" tag, so drag handling treats them alike whichever
        // tab they come from.
        TreeDragListenerRecordTree headerDragListener = new TreeDragListenerRecordTree(sourceHeaderTree, "SOURCE_TREE");
        DragSource headerSource = new DragSource(sourceHeaderTree, operations);
        headerSource.setTransfer(types);
        headerSource.addDragListener(headerDragListener);

        sourceBodyTree = new Tree(sourceTabFolder, SWT.BORDER | SWT.MULTI);
        iItem = new TreeItem(sourceBodyTree, 0);
        iItem.setText("");
        bodyTab.setControl(sourceBodyTree);
        TreeDragListenerRecordTree bodyDragListener = new TreeDragListenerRecordTree(sourceBodyTree, "SOURCE_TREE");
        DragSource bodySource = new DragSource(sourceBodyTree, operations);
        bodySource.setTransfer(types);
        bodySource.addDragListener(bodyDragListener);

        sourceTrailerTree = new Tree(sourceTabFolder, SWT.BORDER | SWT.MULTI);
        iItem = new TreeItem(sourceTrailerTree, 0);
        iItem.setText("");
        trailerTab.setControl(sourceTrailerTree);
        TreeDragListenerRecordTree trailerDragListener = new TreeDragListenerRecordTree(sourceTrailerTree, "SOURCE_TREE");
        DragSource trailerSource = new DragSource(sourceTrailerTree, operations);
        trailerSource.setTransfer(types);
        trailerSource.addDragListener(trailerDragListener);

        // Add listner for lines expanding and collapsing
        addMappingTreeListner();

        String dependency = DataProvider.getInboundDependency();
        if (null != dependency) {
            // A dependency without "/" is a bare template name; it is qualified as
            // "<group>/inbound_templates/<name>" and written back so later reads see the full
            // path, e.g. "orders" becomes "grp/inbound_templates/orders".
            if (-1 == dependency.indexOf("/")) {
                dependency = getSelectedWorkflowGroupName() + "/inbound_templates/" + dependency;
                DataProvider.setInboundDependency(dependency);
            }
        }
        // Load the dependency
        if (null != dependency && dependency.length() > 0 && -1 != dependency.indexOf("/")) {
            // The first path segment is the workflow group and the last is the template name; for
            // "grp/inbound_templates/orders" this gives "grp" and "orders", and any middle
            // segments are ignored.
            String workflowGroup = dependency.substring(0, dependency.indexOf("/"));
            String template = dependency.substring(dependency.lastIndexOf("/") + 1);
            InboundTemplateMaintenance itMaint = Session.getInboundTemplate(Session.getAttribute("ACCOUNT_NAME") + "/"
                    + workflowGroup + "/inbound_templates", template + ".xml", 3);
            com.norsalor.bridgegate.Record records = itMaint.getTempBody();

            Map templateHeader = itMaint.getTemplateHeader();
            String fileType = (String) templateHeader.get("FILETYPE");
            IDataType dataType = DataType.getDataType(fileType);

            // Each tree is built from the same record set; the last argument picks the section, 1
            // for header, 2 for body, 3 for trailer, matching the tab order created above.
            buildSourceLayoutTree(sourceHeaderTree, records, itMaint, dataType, 1);
            buildSourceLayoutTree(sourceBodyTree, records, itMaint, dataType, 2);
            buildSourceLayoutTree(sourceTrailerTree, records, itMaint, dataType, 3);

            // Index 1 is the body tab, so a loaded template opens on its body layout.
            sourceTabFolder.setSelection(1);
        }

        display.update();
        centerSash.layout(true);
    }

}
