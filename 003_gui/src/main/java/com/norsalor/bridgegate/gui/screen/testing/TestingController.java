package com.norsalor.bridgegate.gui.screen.testing;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.debug.TestingSession;
import com.norsalor.bridgegate.gui.comp.GenericScrollableMessageDialog;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.SashManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.prefs.Preferences;
import com.norsalor.bridgegate.workflow.BridgeGateWFAPI;
import com.norsalor.bridgegate.workflow.CallWorkflow;
import com.norsalor.bridgegate.workflow.IWorkflowStatus;
import com.norsalor.bridgegate.workflow.LoopItem;
import com.norsalor.bridgegate.workflow.SendData;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.bridgegate.workflow.WorkflowItem;
import com.norsalor.util.log.Log;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Runs the workflow picked on the testing screen step by step and shows its items, statuses,
 * properties, session data and messages in the TestingSash. Each node of the workflow tree holds
 * its workflow item under "WF_ITEM"; once the item has run, the running instance is kept under
 * "LIVE_ITEM" (or "LOOPITEM_CHILD" for an item inside a loop). Column 1 shows the status.
 */
public class TestingController {
    /**
     * This state is static and shared by every caller. It is cleared by init and
     * reintializeComponents.
     */
    public static Workflow selectedWorkflow;
    public static String selectedWfGroupName;
    public static TestingSession testingSession;

    private static final String PREFS = "/bridgegate/client/4.0/TestCommunicationSash";

    private static TestingSash getSash() {
        return SashManager.testingSashForm;
    }

    private static boolean alive(org.eclipse.swt.widgets.Widget w) {
        return w != null && !w.isDisposed();
    }

    /** Called when the testing screen is left: a running test is stopped and forgotten. */
    public static void init() {
        if (testingSession != null) {
            // The session is told to stop before it is dropped, because a running test still holds
            // it through its WFSession.
            testingSession.setAction(TestingSession.STOP);
            testingSession = null;
        }
    }

    /** Remembers the picked group and workflow for the next visit. */
    public static void applyChanges() {
        TestingSash sash = getSash();
        if (sash == null || !alive(sash.cmbWorkflowGroups))
            return;
        Preferences prefs = Preferences.of(PREFS);
        prefs.put("SELECTED_GROUP", sash.cmbWorkflowGroups.getText());
        prefs.put("SELECTED_WORKFLOW", sash.cmbWorkflows.getText());
    }

    /** Takes the workflow selected on the workflow screen, if one is. */
    public static void setSelectedWorkflow() {
        Object wf = Session.getAttribute("SELECTED_WORKFLOW");
        if (wf instanceof Workflow)
            selectedWorkflow = (Workflow) wf;
    }

    public static void setWorkflowGroupSelection(String wfGroupName) {
        TestingSash sash = getSash();
        selectedWfGroupName = wfGroupName;
        // A new group drops the workflow, which stays null until one is picked.
        selectedWorkflow = null;
        reintializeComponents();
        if (sash == null || !alive(sash.cmbWorkflows))
            return;
        sash.cmbWorkflows.setItems(Utils.getWorkflowNamesForCombo(wfGroupName));
        // An empty list leaves the combo text empty.
        String first = sash.cmbWorkflows.getItemCount() > 0 ? sash.cmbWorkflows.getItem(0) : "";
        sash.cmbWorkflows.setText(first);
        // A group holding a single workflow selects it at once.
        if (sash.cmbWorkflows.getItemCount() == 1 && !first.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")))
            setWorkflowSelection(first);
    }

    /** Loads the named workflow of the selected group (a copy, so the test cannot alter it). */
    public static void setWorkflowSelection(String wfName) {
        String account = (String) Session.getAttribute("ACCOUNT_NAME");
        reintializeComponents();
        selectedWorkflow = BridgeGateController.getInstance().getWorkflowByName(account, selectedWfGroupName, wfName, true);
        // The names are stored before the null check, so they are kept even when the load fails.
        applyChanges();
        TestingSash sash = getSash();
        if (selectedWorkflow == null || sash == null || !alive(sash.wfTree))
            return;
        TreeItem root = new TreeItem(sash.wfTree, SWT.NONE);
        setNode(root, selectedWorkflow);
        // Each build starts with an empty visited map.
        populateWorkflowTreeRecursive(root, selectedWorkflow.getItemList(), new HashMap());
        root.setExpanded(true);
        sash.wfTree.setSelection(root);
        // The root's results and messages are shown at once.
        setWorkflowTreeSelection();
    }

    /** Clears the tree, tables and the test session. */
    public static void reintializeComponents() {
        testingSession = null;
        TestingSash sash = getSash();
        if (sash == null)
            return;
        if (alive(sash.wfTree))
            sash.wfTree.removeAll();
        if (alive(sash.itemPropertiesTable))
            sash.itemPropertiesTable.removeAll();
        if (alive(sash.sessionDataTable))
            sash.sessionDataTable.removeAll();
        showStatusMessages();
    }

    /**
     * Runs the selected workflow in test mode and returns when the run ends. The TestingSash
     * follows it through the testing events of testingSession.
     */
    public static void testSelectedWorkflow() {
        // Nothing runs without a session, and reintializeComponents clears it. So a session must
        // be set after the last workflow selection.
        if (selectedWorkflow == null || testingSession == null)
            return;
        testingSession.user = (String) Session.getAttribute("LOGIN_NAME");
        Display display = (Display) Session.getAttribute("DISPLAY");
        // syncExec waits until every node is reset, so no status from an earlier run remains when
        // the new run starts reporting.
        display.syncExec(new Runnable() {
            public void run() {
                TestingSash sash = getSash();
                if (sash != null && alive(sash.wfTree))
                    for (Object item : getAllItems(sash.wfTree, new ArrayList()))
                        resetNode((TreeItem) item);
            }
        });
        // A fresh copy is loaded for each run, so state from an earlier run does not carry over.
        Workflow wf = BridgeGateController.getInstance().getWorkflowByName(selectedWorkflow.getAccountName(),
                selectedWorkflow.getWorkflowGroupName(), selectedWorkflow.getName(), true);
        if (wf == null)
            return;
        // The breakpoints ticked in the tree are carried over to the copy that runs.
        copyBreakPoints(selectedWorkflow.getWorkFlowItemsList(), wf.getWorkFlowItemsList());
        try {
            BridgeGateWFAPI bgwfapi = new BridgeGateWFAPI();
            WFSession wfSession = bgwfapi.getWfSession();
            wfSession.setTestingSession(testingSession);
            wfSession.setTestDBAccess(true);
            wfSession.setTestWorkflow(true);
            wfSession.setWorkflow(wf);
            testingSession.setAction(TestingSession.RUN);
            bgwfapi.runWf(wf, wfSession);
        } catch (Exception e) {
            Log.error(TestingController.class, "Exception testing workflow ", e);
        } finally {
            if (testingSession != null)
                testingSession.setAction(TestingSession.FINISHED);
        }
    }

    private static void copyBreakPoints(List<WorkflowItem> from, List<WorkflowItem> to) {
        // Items are matched by position, so both lists must be in the same order. Items beyond the
        // shorter list keep their own flag.
        for (int i = 0; i < from.size() && i < to.size(); i++)
            to.get(i).setBreakPoint(from.get(i).hasBreakPoint());
    }

    private static void setNode(TreeItem node, WorkflowItem item) {
        node.setText(0, item.getName() != null ? item.getName() : "");
        node.setText(1, LocalizedText.getLocalizedString(IWorkflowStatus.STATUS_NOT_EXECUTED));
        node.setImage(0, ImageManager.imageMap.get(item.getImagePath16()));
        node.setData("WF_ITEM", item);
        // The check box of a node shows its breakpoint.
        node.setChecked(item.hasBreakPoint());
    }

    private static void resetNode(TreeItem node) {
        // Clearing both live links makes liveItem fall back to the tree's own item.
        node.setData("LIVE_ITEM", null);
        node.setData("LOOPITEM_CHILD", null);
        node.setText(1, LocalizedText.getLocalizedString(IWorkflowStatus.STATUS_NOT_EXECUTED));
    }

    /** Adds a node per item under parent, descending into item lists, loops and called workflows. */
    public static void populateWorkflowTreeRecursive(TreeItem parent, List items, HashMap visited) {
        if (items == null)
            return;
        for (Object o : items) {
            WorkflowItem item = (WorkflowItem) o;
            TreeItem node = new TreeItem(parent, SWT.NONE);
            setNode(node, item);
            // Send data items get no children here. Loops and other items descend with the same
            // visited map.
            if (item instanceof LoopItem) {
                populateWorkflowTreeRecursive(node, item.getItemList(), visited);
            } else if (item instanceof CallWorkflow) {
                Workflow called = ((CallWorkflow) item).getCalledWf();
                if (called != null)
                    populateMissingCallWorkflowTree(node, called.getItemList(), visited);
            } else if (!(item instanceof SendData)) {
                populateWorkflowTreeRecursive(node, item.getItemList(), visited);
            }
        }
    }

    /**
     * Adds the items of a called workflow under its node. A workflow already shown on the path
     * (recorded in visited) is not expanded again, so recursive calls end.
     */
    public static void populateMissingCallWorkflowTree(TreeItem parent, List items, HashMap visited) {
        Object owner = parent.getData("WF_ITEM");
        // For example, group "G" and workflow "W" give "G/W". An owner that is not a call is keyed
        // by its string form.
        String key = owner instanceof CallWorkflow ? ((CallWorkflow) owner).getWfGroupName() + "/"
                + ((CallWorkflow) owner).getWfName() : String.valueOf(owner);
        if (visited.containsKey(key))
            return;
        // visited is shared by the whole build and entries are never removed. So a workflow called
        // in two places is expanded only under its first call.
        visited.put(key, parent);
        populateWorkflowTreeRecursive(parent, items, visited);
    }

    /** Adds the node of a new loop iteration under its enclosing loop's node. */
    public static void populateMissingLoopItemTree(TreeItem loopTreeItem, WorkflowItem loopItem) {
        // Children are compared by identity, so only a node tied to this exact instance stops a
        // second node.
        for (TreeItem child : loopTreeItem.getItems())
            if (child.getData("WF_ITEM") == loopItem || child.getData("LOOPITEM_CHILD") == loopItem)
                return;
        TreeItem node = new TreeItem(loopTreeItem, SWT.NONE);
        setNode(node, loopItem);
        // A fresh visited map lets called workflows inside the iteration expand even if they are
        // shown elsewhere.
        populateWorkflowTreeRecursive(node, loopItem.getItemList(), new HashMap());
        loopTreeItem.setExpanded(true);
    }

    /**
     * Adds the call workflow entries a send data item has run, each with the items of the workflow
     * it calls below it, stopping when its node holds max children.
     */
    public static void populateSendDataWorkflowTreeRecursive(TreeItem sendDataItem, List items, HashMap visited, int max) {
        for (Object o : items) {
            // This is checked before each add, counting children already present. A max at or
            // below the current count adds nothing.
            if (sendDataItem.getItemCount() >= max)
                return;
            WorkflowItem item = (WorkflowItem) o;
            TreeItem node = new TreeItem(sendDataItem, SWT.NONE);
            setNode(node, item);
            if (item instanceof CallWorkflow && ((CallWorkflow) item).getCalledWf() != null)
                populateMissingCallWorkflowTree(node, ((CallWorkflow) item).getCalledWf().getItemList(), visited);
        }
    }

    /** Collects every node below tree into allItems, depth first, and returns the list. */
    public static List getAllItems(Tree tree, List allItems) {
        for (TreeItem item : tree.getItems())
            collect(item, allItems);
        return allItems;
    }

    private static void collect(TreeItem item, List allItems) {
        allItems.add(item);
        for (TreeItem child : item.getItems())
            collect(child, allItems);
    }

    /** Highlights the selected node and clears the highlight of the others. */
    public static void setSelectionColour() {
        TestingSash sash = getSash();
        if (sash == null || !alive(sash.wfTree))
            return;
        TreeItem[] selection = sash.wfTree.getSelection();
        for (Object o : getAllItems(sash.wfTree, new ArrayList())) {
            TreeItem item = (TreeItem) o;
            // A null background restores the default colour.
            item.setBackground(selection.length > 0 && item == selection[0] ? Session.getLightYellow() : null);
        }
    }

    /** Ties the running item to its node and shows its status. */
    public static void setTreeItemProps(TreeItem treeItem, WorkflowItem workflowItem) {
        treeItem.setData("LIVE_ITEM", workflowItem);
        treeItem.setText(1, workflowItem.getStatusAsString());
        // The check is only ever set here, never cleared, so a breakpoint stays ticked after the
        // run.
        if (workflowItem.hasBreakPoint())
            treeItem.setChecked(true);
    }

    private static WorkflowItem liveItem(TreeItem treeItem) {
        // A loop iteration comes first, then the run instance, then the tree's item. Before any
        // run, the static item is shown.
        Object live = treeItem.getData("LOOPITEM_CHILD");
        if (live == null)
            live = treeItem.getData("LIVE_ITEM");
        if (live == null)
            live = treeItem.getData("WF_ITEM");
        return (WorkflowItem) live;
    }

    /** Refreshes the status column of the node from its running item. */
    public static void populateStatuses(TreeItem treeItem) {
        WorkflowItem item = liveItem(treeItem);
        if (item != null)
            treeItem.setText(1, item.getStatusAsString());
    }

    /** Fills the item properties and session data tables from the node's running item. */
    public static void populateTestResults(TreeItem treeItem) {
        TestingSash sash = getSash();
        WorkflowItem item = liveItem(treeItem);
        if (sash == null || item == null || !alive(sash.itemPropertiesTable))
            return;
        sash.itemPropertiesTable.removeAll();
        addRow(sash.itemPropertiesTable, LocalizedText.getLocalizedString("LBL_NAME"), item.getName());
        addRow(sash.itemPropertiesTable, LocalizedText.getLocalizedString("LBL_WFITEMID"), item.getId());
        addRow(sash.itemPropertiesTable, LocalizedText.getLocalizedString("LBL_STATUS"), item.getStatusAsString());
        Map props = item.getTemplateAttribs();
        if (props != null)
            for (Iterator it = props.keySet().iterator(); it.hasNext();) {
                Object key = it.next();
                addRow(sash.itemPropertiesTable, String.valueOf(key), String.valueOf(props.get(key)));
            }
        sash.itemPropertiesTable.setVisible(true);
        sash.sessionDataTable.removeAll();
        Map vars = item.getSessionVarMap();
        if (vars != null)
            for (Iterator it = vars.keySet().iterator(); it.hasNext();) {
                Object key = it.next();
                addRow(sash.sessionDataTable, String.valueOf(key), String.valueOf(vars.get(key)));
            }
        sash.sessionDataTable.setVisible(true);
    }

    private static void addRow(org.eclipse.swt.widgets.Table table, String name, String value) {
        TableItem row = new TableItem(table, SWT.NONE);
        row.setText(0, name == null ? "" : name);
        row.setText(1, value == null ? "" : value);
    }

    /** Shows the results and messages of the node selected in the workflow tree. */
    public static void setWorkflowTreeSelection() {
        TestingSash sash = getSash();
        if (sash == null || !alive(sash.wfTree))
            return;
        TreeItem[] items = sash.wfTree.getSelection();
        if (items.length > 0) {
            setSelectionColour();
            populateStatuses(items[0]);
            populateTestResults(items[0]);
        }
        showStatusMessages();
    }

    /**
     * Writes the messages of the selected item into the browser of the selected message tab:
     * statuses, translation errors, processing errors or validation errors.
     */
    public static void showStatusMessages() {
        TestingSash sash = getSash();
        if (sash == null || !alive(sash.dynamicTabs) || !alive(sash.wfTree) || sash.browserCache.isEmpty())
            return;
        // -1 (no tab selected) is treated as tab 0. Tab 0 shows status messages, 1 translation
        // errors, 2 processing errors and 3 validation errors.
        int tab = Math.max(0, sash.dynamicTabs.getSelectionIndex());
        TreeItem[] items = sash.wfTree.getSelection();
        WorkflowItem item = items.length > 0 ? liveItem(items[0]) : null;
        List messages = null;
        if (item != null) {
            switch (tab) {
            case 1: messages = item.getTranslationErrorMessages(); break;
            case 2: messages = item.getErrorMessages(); break;
            case 3: messages = item.getValidationErrorMessages(); break;
            default: messages = item.getStatusMessages(); break;
            }
        }
        StringBuilder html = new StringBuilder("<html><body style=\"font-family:sans-serif;font-size:9pt\">");
        if (messages != null)
            for (Object message : messages)
                html.append(String.valueOf(message).replace("&", "&amp;").replace("<", "&lt;")).append("<br>");
        html.append("</body></html>");
        // Browsers are reused by index. For example, with 3 browsers, tab 4 gets browser 1, which
        // is then moved to that tab.
        Browser browser = (Browser) sash.browserCache.get(tab % sash.browserCache.size());
        browser.setText(html.toString());
        sash.dynamicTabs.getItem(tab).setControl(browser);
    }

    private static File selectedItemFile() {
        TestingSash sash = getSash();
        if (sash == null || !alive(sash.wfTree) || sash.wfTree.getSelection().length == 0)
            return null;
        WorkflowItem item = liveItem(sash.wfTree.getSelection()[0]);
        if (item == null || item.getFileList().isEmpty())
            return null;
        // Only the last file of the list is used. A path that is not a regular file counts as no
        // data.
        File file = new File(item.getFileList().get(item.getFileList().size() - 1));
        return file.isFile() ? file : null;
    }

    private static void noData() {
        MessageBox box = new MessageBox((Shell) Session.getAttribute("SHELL"), SWT.ICON_WARNING | SWT.OK);
        box.setText(LocalizedText.getLocalizedString("BOX_WARN"));
        box.setMessage(LocalizedText.getLocalizedString("BOX_NO_DATA_FOR_SELECTED_ITEM"));
        box.open();
    }

    /** Shows the last data file of the selected item in a text dialog. */
    public static void showDataDialogForSelectedItem() throws Exception {
        File file = selectedItemFile();
        if (file == null) {
            noData();
            return;
        }
        // The whole file is read into memory and decoded as UTF-8. Malformed bytes become
        // replacement characters.
        new GenericScrollableMessageDialog(file.getName(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /** Opens the last data file of the selected item in the program the system ties to it. */
    public static void showFileForSelectedItem() {
        File file = selectedItemFile();
        if (file == null) {
            noData();
            return;
        }
        Program.launch(file.getAbsolutePath());
    }
}
