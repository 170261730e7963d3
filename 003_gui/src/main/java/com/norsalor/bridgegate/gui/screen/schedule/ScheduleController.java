/*
 * Drives the schedule screen through static methods. Each one fetches the current ScheduleSash
 * from the session's CURRENT_SASH attribute and rebuilds or reads its trees: the schedule tree
 * (workflow groups holding schedules), the workflow tree, the calendar tree, the two trees of
 * items tied to the chosen schedule, and the center sash that holds the editor and help panes.
 * setScheduleTreeSelection is the hub: it records the chosen tree item and schedule in static
 * fields, puts the schedule in the session save cache, fills the association trees and builds a
 * ScheduleScreen. The association methods change that recorded schedule and do nothing while it is
 * null, so a schedule must be selected first. initScheduleScreen fills the trees before
 * restorePreferences looks up the selection that applyChanges saved under the same preferences
 * node. Trees show the session's cached copy of a schedule or workflow when one exists, so unsaved
 * edits survive a rebuild.
 */
package com.norsalor.bridgegate.gui.screen.schedule;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.connection.GUIServletConnection;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.TemplateLocalRevisionHistoryDialog;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.prefs.Preferences;
import com.norsalor.bridgegate.scheduler.Schedule;
import com.norsalor.bridgegate.scheduler.ScheduleCalendar;
import com.norsalor.bridgegate.util.DateUtil;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.bridgegate.workflow.WorkflowKey;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class ScheduleController {

    /**
     * Read from the session once, when the class is initialized, so later changes to the SHELL
     * attribute are not picked up; every message box here is parented to this value.
     */
    static Shell shell = (Shell) Session.getAttribute("SHELL");
    /**
     * Item whose schedule the center pane currently shows. setScheduleTreeSelection compares the
     * new selection to it by identity and skips the rebuild when they match.
     */
    static TreeItem selectedScheduleTreeItem;
    static TreeItem selectedWfTreeItem;
    /**
     * Schedule that the associate and remove methods edit. It is null whenever the selection is
     * empty or a group node, which turns those methods into no-ops.
     */
    static Schedule selectedSchedule;
    /**
     * Editor built for the last selected schedule; reloadSchedule hands it the freshly loaded
     * schedule. It is not cleared when a group node is selected.
     */
    static ScheduleScreenBase selectedItemScreen;
    static String dateFormat = DateUtil.getDataFormat(Locale.getDefault());
    /**
     * Workflow most recently added by assocWorkflowWithSchedule. populateAssocWorkflows scrolls
     * the matching item into view, and setWorkflowGroupNavigatorSelection clears it.
     */
    static Workflow lastAssocWf = null;

    /**
     * Order matters: the trees must be filled before restorePreferences, which finds the saved
     * group and schedule by their item text in the freshly built schedule tree.
     */
    public static void initScheduleScreen() {
        populateScheduleGroups();
        populateWorkflowGroups();
        populateCalendars();
        restorePreferences();

        //TODO Question:  Do we select the bottom nav item?
    }

    /**
     * Rebuilds the schedule tree from a freshly refreshed workflow group map. There is one
     * top-level node per group of the session account, each holding its schedules in the group's
     * own sorted order, and disabled schedules get a different icon.
     */
    public static void populateScheduleGroups() {
        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        ScheduleSash sash = (ScheduleSash) currentSash;

        String accountName = (String) Session.getAttribute("ACCOUNT_NAME");

        // Clearing first means each call replaces the tree rather than appending to it, and any
        // selection is lost along with the disposed items.
        sash.scheduleTree.removeAll();
        //Reuses the workflow group map to build the schedule tree
        Map<String, WorkflowGroup> workflowGroups = BridgeGateController.getInstance().refreshWfGroupMap();

        // Map keys have the form account/group, and only keys whose account part equals the
        // session account, ignoring case, are kept. With account "main", the keys "Main/orders"
        // and "main/billing" pass and "other/orders" does not. Every key must contain a slash,
        // because indexOf returns -1 otherwise and substring throws.
        ArrayList wfGroupList = new ArrayList();
        Iterator itr = workflowGroups.keySet().iterator();
        while (itr.hasNext()) {
            String key = (String) itr.next();
            String workflowAccount = key.substring(0, key.indexOf("/"));
            if (accountName.toLowerCase().equals(workflowAccount.toLowerCase())) {
                wfGroupList.add(key);
            }
        }

        // Sorting the full keys orders groups by name within the account, since all kept keys
        // share the same account prefix apart from letter case.
        Collections.sort(wfGroupList);

        Iterator itr1 = wfGroupList.iterator();
        while (itr1.hasNext()) {
            String wfGroupName = (String) itr1.next();
            WorkflowGroup workflowGroup = workflowGroups.get(wfGroupName);
            TreeItem item = new TreeItem(sash.scheduleTree, SWT.NONE);
            item.setText(workflowGroup.getName());
            item.setData(workflowGroup);
            item.setImage(ImageManager.imgRecord24x16);

            Map<String, Schedule> schedules = workflowGroup.getScheduleMap();
            ArrayList list = workflowGroup.getSchedulesSorted();
            Iterator it2 = list.iterator();
            while (it2.hasNext()) {
                String key = (String) it2.next();
                Schedule schedule = schedules.get(key);
                // When the session save cache holds an edited copy of this schedule, that copy is
                // shown and attached as item data in place of the one read from the group. Later
                // selection then works on the cached object.
                if (Session.isScheduleInSaveCache(schedule.getName(), workflowGroup.getName(), (String) Session.getAttribute("ACCOUNT_NAME"))) {
                    schedule = Session.getScheduleFromCache(schedule.getName(), workflowGroup.getName(), (String) Session.getAttribute("ACCOUNT_NAME"));
                }
                TreeItem item2 = new TreeItem(item, SWT.NONE);
                item2.setText(schedule.getName());
                // setScheduleTreeSelection, getSelectedSchedule and deleteSchedule read this
                // Schedule data back, and their instanceof checks tell schedule nodes from group
                // nodes.
                item2.setData(schedule);
                if (schedule.isEnabled()) {
                    item2.setImage(ImageManager.imgSchedule24x16);
                } else {
                    item2.setImage(ImageManager.imgDisabledSchedule24x16);
                }
            }
        }
    }

    /**
     * Builds the workflow tree the same way as the schedule tree, with the same account filter and
     * key-order sort, but lists each group's workflows. This tree is the source for
     * assocWorkflowWithSchedule.
     */
    public static void populateWorkflowGroups() {
        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        ScheduleSash sash = (ScheduleSash) currentSash;

        String accountName = (String) Session.getAttribute("ACCOUNT_NAME");

        sash.wfTree.removeAll();
        Map<String, WorkflowGroup> workflowGroups = BridgeGateController.getInstance().refreshWfGroupMap();

        ArrayList wfGroupList = new ArrayList();
        Iterator itr = workflowGroups.keySet().iterator();
        while (itr.hasNext()) {
            String key = (String) itr.next();
            String workflowAccount = key.substring(0, key.indexOf("/"));
            if (accountName.toLowerCase().equals(workflowAccount.toLowerCase())) {
                wfGroupList.add(key);
            }
        }

        Collections.sort(wfGroupList);

        Iterator itr1 = wfGroupList.iterator();
        while (itr1.hasNext()) {
            String wfGroupName = (String) itr1.next();
            WorkflowGroup workflowGroup = workflowGroups.get(wfGroupName);
            TreeItem item = new TreeItem(sash.wfTree, SWT.NONE);
            item.setText(workflowGroup.getName());
            item.setData(workflowGroup);
            item.setImage(ImageManager.imgRecord16);

            Map<String, Workflow> workflows = workflowGroup.getWorkFlowMap();
            ArrayList list = workflowGroup.getWorkFlowsSorted();
            Iterator it2 = list.iterator();
            while (it2.hasNext()) {
                String key = (String) it2.next();
                Workflow workflow = workflows.get(key);
                // As with schedules, a workflow found in the save cache is shown in its cached
                // form.
                if (Session.isWorkflowInSaveCache(workflow.getName(), workflowGroup.getName(), (String) Session.getAttribute("ACCOUNT_NAME"))) {
                    workflow = Session.getWorkflowFromCache(workflow.getName(), workflowGroup.getName(), (String) Session.getAttribute("ACCOUNT_NAME"));
                }
                TreeItem item2 = new TreeItem(item, SWT.NONE);
                item2.setText(workflow.getName());
                item2.setData(workflow);
                item2.setImage(ImageManager.imgWorkflow16);
            }
        }
    }

    /**
     * Lists the session's schedule calendars. Each item carries the calendar name as a String,
     * which assocCalendarWithSchedule checks for before adding it to the selected schedule.
     */
    public static void populateCalendars() {
        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        ScheduleSash sash = (ScheduleSash) currentSash;

        sash.calTree.removeAll();

        List<ScheduleCalendar> schedCals = Session.getScheduleCalendars();
        for (ScheduleCalendar cal : schedCals) {
            TreeItem item = new TreeItem(sash.calTree, SWT.NONE);
            item.setText(cal.getCalendarName());
            item.setData(cal.getCalendarName());
            item.setImage(ImageManager.imgCalendar16);
        }
    }

    /**
     * Adds an unsaved schedule named newName under the group of the recorded selection and selects
     * it. Nothing happens when no item is recorded, or when the recorded item is neither a
     * schedule nor a group.
     */
    public static void createNewSchedule(String newName) {
        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        ScheduleSash sash = (ScheduleSash) currentSash;

        Tree scheduleTree = sash.scheduleTree;

        // A top item with no data is the placeholder that deleteSchedule inserts when the tree
        // empties; it is removed so it does not sit beside real items.
        TreeItem rootItem = scheduleTree.getTopItem();
        if (rootItem != null && rootItem.getData() == null) rootItem.dispose();

        WorkflowGroup wfGroup = null;
        TreeItem parentItem = null;
        // The group comes from the recorded selection, not the tree's live selection: a schedule
        // item gives its parent, a group item gives itself.
        if (selectedScheduleTreeItem == null) return;
        if (selectedScheduleTreeItem.getData() instanceof Schedule) {
            parentItem = selectedScheduleTreeItem.getParentItem();
            wfGroup = (WorkflowGroup) parentItem.getData();
        } else if (selectedScheduleTreeItem.getData() instanceof WorkflowGroup) {
            wfGroup = (WorkflowGroup) selectedScheduleTreeItem.getData();
            parentItem = selectedScheduleTreeItem;
        }
        if (wfGroup == null) return;

        // The schedule takes its account from the group rather than the session and starts
        // enabled, which the icon chosen below reflects.
        Schedule sch = new Schedule();
        sch.setName(newName);
        sch.setWfGroup(wfGroup.getName());
        sch.setAccountName(wfGroup.getAccountName());
        sch.setEnabled(true);

        TreeItem item = new TreeItem(parentItem, SWT.NONE);
        item.setText(sch.toString());
        item.setData(sch);
        item.setImage(ImageManager.imgSchedule24x16);
        // Setting the selection in code fires no selection event, so setScheduleTreeSelection is
        // called directly. Because the new item differs from the recorded one, it builds the
        // editor and caches the new schedule in the session.
        scheduleTree.setSelection(new TreeItem[]{item});
        setScheduleTreeSelection();
    }

    /**
     * Deletes the selected schedule after confirmation. It drops the schedule from its group's
     * map, clears its session cache entry, disposes the tree item and removes its XML file.
     */
    public static void deleteSchedule() {
        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        ScheduleSash sash = (ScheduleSash) currentSash;

        Tree scheduleTree = sash.scheduleTree;

        // With nothing selected, the user is told to pick a schedule; a selected group node is
        // silently ignored by the instanceof check below.
        TreeItem[] items = scheduleTree.getSelection();
        if (items.length == 0) {
            MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
            box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_SCHEDULE_TO_DELETE"));
            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            box.open();
            return;
        }
        TreeItem item = items[0];
        if (!(item.getData() instanceof Schedule)) return;
        // The localized text's placeholder is filled with the schedule's displayed name.
        DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("BOX_ARE_YOU_SURE_YOU_WANT_TO_DEL_"));
        dt.setNextPlaceHolder(item.getText());
        MessageBox box = new MessageBox(shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
        box.setMessage(dt.getText());
        box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
        int result = box.open();

        // This branch runs only when the user confirms; NO or
        // closing the box leaves everything untouched.
        if (result == SWT.YES) {
            TreeItem parentItem = item.getParentItem();
            WorkflowGroup wfGroup = (WorkflowGroup) parentItem.getData();
            Schedule schedule = (Schedule) item.getData();

            // Entries are matched by identity, so only the exact object held by this tree item is
            // removed. Removing through the iterator avoids a ConcurrentModificationException
            // while walking the map's values.
            Map<String, Schedule> schedMap = wfGroup.getScheduleMap();
            Iterator it = schedMap.values().iterator();
            while (it.hasNext()) {
                Schedule thisSchedule = (Schedule) it.next();
                if (thisSchedule == schedule) {
                    it.remove();
                }
            }

            Session.removeFromSaveCache(schedule, true);

            item.dispose();

            // The path is accountRootDir/account/group/schedules/name.xml. When delete returns
            // false, as it does for a missing file, deletion is queued for JVM exit instead.
            File file = new File(BridgeGateController.getInstance().getAccountRootDir() + "/" + schedule.getAccountName() + "/" + schedule.getWfGroup() + "/schedules/" + schedule.getName() + ".xml");
            if (!file.delete()) file.deleteOnExit();

            // The placeholder added here has no data, which is what createNewSchedule looks for to
            // remove it, and the help pane takes the place of the deleted schedule's editor.
            if (scheduleTree.getItemCount() == 0) {
                TreeItem newItem = new TreeItem(scheduleTree, SWT.NONE);
                newItem.setText(LocalizedText.getLocalizedString("BOX_NO_SCHED_FOUND"));
                selectedScheduleTreeItem = null;
                removeAllControls(sash.centerSash);
                String registryKey = "/bridgegate/client/4.0/schedule/ScheduleScreen";
                Utils.createHelpScreen(sash.centerSash, "/Workbench/screens/schedules/schedule.html", registryKey, false);
                sash.centerSash.layout(true);
                return;
            }

            // Top-level items are group nodes, so the call below takes its non-schedule branch,
            // clears selectedSchedule and shows only the help pane.
            TreeItem[] remainingItems = scheduleTree.getItems();
            scheduleTree.setSelection(new TreeItem[]{remainingItems[0]});

            setScheduleTreeSelection();
        }
    }

    /**
     * Reselects the saved item by matching group and schedule text in the current tree. An item
     * that is no longer there leaves the selection unchanged as well.
     */
    public static void restorePreferences() {
        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        ScheduleSash sash = (ScheduleSash) currentSash;

        // Reads the selection applyChanges stored. A missing schedule key leaves the selection
        // as it is.
        Preferences prefs = Preferences.of("/bridgegate/client/4.0/ScheduleSash");
        String workflowGroup = prefs.get("WORKFLOW_GROUP", null);
        String schedule = prefs.get("SCHEDULE", null);
        if (schedule != null) {
            TreeItem[] items = sash.scheduleTree.getItems();

            // The saved ACCOUNT value is not read here; the lookup relies on
            // populateScheduleGroups having already filtered the tree to the session account.
            TreeItem item = Utils.getTreeItemFromText(items, workflowGroup, schedule);
            if (item != null) {
                sash.scheduleTree.setSelection(new TreeItem[]{item});
                setScheduleTreeSelection();
            }
        }
    }

    /**
     * Shows the editor for the first selected item in the schedule tree. Any Throwable is caught
     * and shown on an ExceptionScreen, so callers never see a failure from building the screen.
     */
    public static void setScheduleTreeSelection() {
        try {
            ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
            ScheduleSash sash = (ScheduleSash) currentSash;

            SashForm centerSash = sash.centerSash;
            Tree scheduleTree = sash.scheduleTree;

            TreeItem[] items = scheduleTree.getSelection();
            // An empty selection clears the recorded item and schedule but leaves the center pane
            // and association trees as they were.
            if (items == null || items.length <= 0) {
                selectedScheduleTreeItem = null;
                selectedSchedule = null;
                return;
            }

            TreeItem item = items[0];

            // Repeated events for the same item return here, so the editor is not rebuilt;
            // reloadSchedule and setWorkflowGroupNavigatorSelection both pass through this check.
            if (item == selectedScheduleTreeItem) {
                System.out.println("NOT SHOWING SAME ITEM.");
                return;
            }

            // Both association trees are emptied before either branch runs, so a group selection
            // leaves them blank.
            if (sash.assocWfTree != null) sash.assocWfTree.removeAll();
            if (sash.assocCalTree != null) sash.assocCalTree.removeAll();


            selectedScheduleTreeItem = item;
            if (selectedScheduleTreeItem.getData() != null && selectedScheduleTreeItem.getData() instanceof Schedule) {
                selectedSchedule = (Schedule) selectedScheduleTreeItem.getData();
                // Once the schedule is in the save cache, later rebuilds of the schedule tree show
                // this object rather than the group's copy.
                Session.addScheduleToCache(selectedSchedule);
                Session.setAttribute("SELECTED_SCHEDULE", selectedSchedule);
                populateAssocWorkflows(selectedSchedule);
                populateAssocCalendars(selectedSchedule);
                // Old children are disposed before the new screen is created, so the editor
                // becomes the first child and the help pane the second. This matches the order of
                // the two weights set below, since SashForm.setWeights needs exactly one weight
                // per child.
                removeAllControls(centerSash);

                selectedItemScreen = new ScheduleScreen(scheduleTree, selectedScheduleTreeItem, centerSash);

                String registryKey = "/bridgegate/client/4.0/schedule/ScheduleScreen";
                Utils.createHelpScreen(centerSash, "/Workbench/screens/schedules/schedule.html", registryKey, true);
                // The help pane's stored share comes from the registry key and defaults to 50. For
                // y = 30, the editor gets weight 70 and help gets 30.
                int y = Utils.getHelpScreenPosition(registryKey, "50");
                centerSash.setWeights(new int[]{100 - y, y});

                centerSash.layout(true);
            } else {
                selectedSchedule = null;
                removeAllControls(sash.centerSash);
                String registryKey = "/bridgegate/client/4.0/schedule/ScheduleScreen";
                Utils.createHelpScreen(sash.centerSash, "/Workbench/screens/schedules/schedule.html", registryKey, false);
                sash.centerSash.layout(true);
            }
        } catch (Throwable t) {
            new ExceptionScreen(t);
        }
    }

    /**
     * Rebuilds the associated-calendar tree from the schedule's calendar names. Each item's data
     * is the name String that removeAssocCalendarFromSchedule passes back to the schedule.
     */
    public static void populateAssocCalendars(Schedule schedule) {
        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        ScheduleSash sash = (ScheduleSash) currentSash;

        sash.assocCalTree.removeAll();

        List<String> calNames = schedule.getCalendarNames();
        for (String calName : calNames) {
            TreeItem item2 = new TreeItem(sash.assocCalTree, SWT.NONE);
            item2.setText(calName);
            item2.setData(calName);
            item2.setImage(ImageManager.imgCalendar16);
        }
    }

    /**
     * Rebuilds the associated-workflow tree from the schedule's workflow keys, placing each
     * workflow under a node for its group.
     */
    public static void populateAssocWorkflows(Schedule schedule) {
        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        ScheduleSash sash = (ScheduleSash) currentSash;

        sash.assocWfTree.removeAll();

        String savedWfGroupName = "";
        TreeItem item = null, showAssocWfItem = null;
        List<WorkflowKey> wfKeys = schedule.getWorkflows();

        Workflow dummyWF = null;
        WorkflowGroup dummyWFG = null;

        for (WorkflowKey wfKey : wfKeys) {
            // A new group node starts whenever a key's group differs from the previous key's, so
            // grouping follows the order the keys arrive in. For keys in groups a, a, b, a, the
            // tree gets nodes a, b and a second a.
            if (!wfKey.getWorkflowGroup().equals(savedWfGroupName)) {
                item = new TreeItem(sash.assocWfTree, SWT.NONE);

                item.setText(wfKey.getWorkflowGroup());
                // Group and workflow nodes carry new objects that hold only a name. They let the
                // instanceof Workflow check in removeAssocWorkflowFromSchedule recognize leaf
                // items, which then read names from the item text.
                dummyWFG = new WorkflowGroup(); dummyWFG.setName(item.getText());
                item.setData(dummyWFG);
                item.setImage(ImageManager.imgRecord16);
                item.setExpanded(true);
                savedWfGroupName = wfKey.getWorkflowGroup();
            }
            TreeItem item2 = new TreeItem(item, SWT.NONE);
            item2.setText(wfKey.getWorkflowName());
            dummyWF = new Workflow(); dummyWF.setName(item2.getText());
            item2.setData(dummyWF);
            item2.setExpanded(true);
            item2.setImage(ImageManager.imgWorkflow16);

            // Any exception while comparing with lastAssocWf is ignored; it only means this item
            // is not the one scrolled to.
            try {
                if (lastAssocWf != null && lastAssocWf.getWfGroup().getName().equals(wfKey.getWorkflowGroup())
                        && lastAssocWf.getName().equals(wfKey.getWorkflowName())) {
                    showAssocWfItem = item2;
                }
            } catch (Exception ignore) {}
        }

        // showItem scrolls so the most recently associated workflow is visible after the rebuild;
        // when several keys match, the last match is used.
        if (showAssocWfItem != null) {
            sash.assocWfTree.showItem(showAssocWfItem);
        }
    }

    /**
     * Stops the associated-workflow tree from scrolling to a remembered workflow, then reapplies
     * the schedule tree selection. If that selection is the item already recorded, the call
     * returns early and nothing is rebuilt.
     */
    public static void setWorkflowGroupNavigatorSelection() {
        lastAssocWf = null;
        setScheduleTreeSelection();
    }

    /**
     * Disposes every child of the sash and lays it out again. The null and disposed checks let it
     * run on a sash whose children are already partly gone.
     */
    public static void removeAllControls(SashForm sash) {
        Control[] children = sash.getChildren();
        for (int i = 0; i < children.length; i++) {
            Control c = children[i];
            if (c != null && !c.isDisposed()) {
                c.dispose();
            }
        }
        sash.layout(true);
    }

    /**
     * Stores the schedule tree selection for restorePreferences. The item's text goes under
     * SCHEDULE and its parent's text under WORKFLOW_GROUP, so a schedule node records both names.
     */
    public static void applyChanges() {
        System.out.println("Exiting Schedule Sash, apply");
        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        ScheduleSash scheduleSash = (ScheduleSash) currentSash;
        Preferences prefs = Preferences.of("/bridgegate/client/4.0/ScheduleSash");

        try {
            TreeItem[] items = scheduleSash.scheduleTree.getSelection();
            if (items.length == 0) return;
            TreeItem item = items[0];
            String selScheduleTemplate = item.getText();
            // For a top-level group node the parent is null. SCHEDULE is then written with the
            // group's name, parentItem.getText throws, and the empty catch leaves WORKFLOW_GROUP
            // and ACCOUNT unchanged.
            TreeItem parentItem = item.getParentItem();
            //Save the selection in preferences
            prefs.put("SCHEDULE", selScheduleTemplate);
            prefs.put("WORKFLOW_GROUP", parentItem.getText());
            prefs.put("ACCOUNT", (String) Session.getAttribute("ACCOUNT_NAME"));

        } catch (Exception e) {
        }
    }

    /**
     * Reads the tree's live selection rather than the selectedSchedule field, so it is current
     * even before setScheduleTreeSelection has run. It returns null for an empty selection or a
     * group node.
     */
    public static Schedule getSelectedSchedule() {
        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        ScheduleSash scheduleSash = (ScheduleSash) currentSash;

        Tree tree = scheduleSash.scheduleTree;
        TreeItem[] items = tree.getSelection();
        if (items != null && items.length > 0) {
            TreeItem item = items[0];
            if (item.getData() instanceof Schedule) return (Schedule) item.getData();
        }
        return null;
    }

    /**
     * Returns the group for the first selected item: the item's own group for a group node, or the
     * parent's group for a schedule node. The schedule branch takes the parent of
     * selectedScheduleTreeItem, so it expects that field to hold the selected item.
     */
    public static WorkflowGroup getSelectedWorkflowGroup() {
        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        ScheduleSash scheduleSash = (ScheduleSash) currentSash;

        Tree tree = scheduleSash.scheduleTree;
        TreeItem[] items = tree.getSelection();
        if (items != null && items.length > 0) {
            TreeItem item = items[0];
            if (item.getData() instanceof WorkflowGroup) return (WorkflowGroup) item.getData();
            else if (item.getData() instanceof Schedule) {
                TreeItem parentItem = selectedScheduleTreeItem.getParentItem();
                return (WorkflowGroup) parentItem.getData();
            }

        }
        return null;
    }

    /**
     * Adds every calendar selected in the calendar tree to the selected schedule, then redraws the
     * associated-calendar tree. The schedule object is changed in place, and it is the object
     * cached in the session when it was selected.
     */
    public static void assocCalendarWithSchedule() {
        if (selectedSchedule == null) return;

        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        ScheduleSash scheduleSash = (ScheduleSash) currentSash;

        Tree tree = scheduleSash.calTree;
        TreeItem[] items = tree.getSelection();
        if (items != null && items.length > 0) {
            for (TreeItem item : items) {
                if (item.getData() instanceof String)
                    selectedSchedule.addCalendarName((String) item.getData());
            }

            populateAssocCalendars(selectedSchedule);
        }
    }

    /**
     * Removes each selected associated calendar by name. The redraw reads names back from the
     * schedule, so the tree matches what the schedule holds after the change.
     */
    public static void removeAssocCalendarFromSchedule() {
        if (selectedSchedule == null) return;

        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        ScheduleSash scheduleSash = (ScheduleSash) currentSash;

        Tree tree = scheduleSash.assocCalTree;
        TreeItem[] items = tree.getSelection();
        if (items != null && items.length > 0) {
            for (TreeItem item : items) {
                if (item.getData() instanceof String)
                    selectedSchedule.removeCalendarName((String) item.getData());
            }
            //TODO add/remove calendar jobs

            populateAssocCalendars(selectedSchedule);
        }
    }

    /**
     * Associates each workflow leaf selected in the workflow tree with the selected schedule; the
     * instanceof check skips group nodes in the selection.
     */
    public static void assocWorkflowWithSchedule() {
        if (selectedSchedule == null) return;

        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        ScheduleSash scheduleSash = (ScheduleSash) currentSash;

        Tree tree = scheduleSash.wfTree;
        TreeItem[] items = tree.getSelection();
        if (items != null && items.length > 0) {
            for (TreeItem item : items) {
                if (item.getData() instanceof Workflow) {
                    WorkflowGroup wfg = (WorkflowGroup) item.getParentItem().getData();
                    Workflow wf = (Workflow) item.getData();
                    // The key combines the group's account, the group name and the workflow name.
                    // With several workflows selected, lastAssocWf ends as the last one, and that
                    // is the item scrolled into view.
                    WorkflowKey wfKey = new WorkflowKey(wfg.getAccountName(), wfg.getName(), wf.getName());
                    selectedSchedule.addWorkflow(wfKey);
                    lastAssocWf = wf;
                }
            }
            populateAssocWorkflows(selectedSchedule);
        }
    }

    /**
     * Removes each selected associated workflow. The key is built from the schedule's own account
     * plus the parent node's text and the item's text, because the item data holds only a name.
     */
    public static void removeAssocWorkflowFromSchedule() {
        if (selectedSchedule == null) return;

        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        ScheduleSash scheduleSash = (ScheduleSash) currentSash;

        Tree tree = scheduleSash.assocWfTree;
        TreeItem[] items = tree.getSelection();
        if (items != null && items.length > 0) {
            for (TreeItem item : items) {
                if (item.getData() instanceof Workflow) {
                    String wfgName = item.getParentItem().getText();
                    String wfName = item.getText();
                    WorkflowKey wfKey = new WorkflowKey(selectedSchedule.getAccountName(), wfgName, wfName);
                    selectedSchedule.removeWorkflow(wfKey);
                }
            }
            populateAssocWorkflows(selectedSchedule);
        }
    }

    /**
     * Deletes the selected group after confirmation, removing its files on disk, its save cache
     * entries, the session selection attributes, its entry in the controller's group map and its
     * tree node.
     */
    public static void deleteWorkflowGroup() {
        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        ScheduleSash sash = (ScheduleSash) currentSash;

        Tree scheduleTree = sash.scheduleTree;

        TreeItem[] items = scheduleTree.getSelection();
        // The empty-selection message reuses the schedule text. No type check follows, so the
        // first selected item's text is used as the group name.
        if (items.length == 0) {
            MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
            box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_SCHEDULE_TO_DELETE"));
            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            box.open();
            return;
        }
        TreeItem item = items[0];

        MessageBox box = new MessageBox(shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
        DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("BOX_ARE_YOU_SURE_YOU_WANT_TO_DEL_WORKFLOW_GROUP"));
        dt.setNextPlaceHolder(item.getText());
        box.setMessage(dt.getText());
        box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
        int result = box.open();

        if (result == SWT.YES) {
            try {
                Map<String, WorkflowGroup> wfGroupMap = BridgeGateController.getInstance().getWfGroupMap();
                String accountName = (String) Session.getAttribute("ACCOUNT_NAME");
                String wfGroupName = item.getText();
                // The map key has the same account/group form that populateScheduleGroups filters
                // on.
                WorkflowGroup wfGroup = wfGroupMap.get(accountName + "/" + wfGroupName);

                File file;

                // Each known subfolder is emptied first because File.delete fails on a non-empty
                // directory. Template files are also dropped from the inbound or outbound save
                // cache under their account-relative path, for example
                // main/orders/inbound_templates/x.xml.
                File inDir = new File(BridgeGateController.getInstance().getAccountRootDir() + "/" + accountName + "/" + wfGroupName + "/inbound_templates");
                if (inDir.exists()) {
                    File[] files = inDir.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        file = files[i];
                        Session.removeFromInboundSaveCache(accountName + "/" + wfGroupName + "/inbound_templates/" + file.getName());
                        if (!file.delete()) file.deleteOnExit();
                    }
                }

                File outDir = new File(BridgeGateController.getInstance().getAccountRootDir() + "/" + accountName + "/" + wfGroupName + "/outbound_templates");
                if (outDir.exists()) {
                    File[] files = outDir.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        file = files[i];
                        Session.removeFromOutboundSaveCache(accountName + "/" + wfGroupName + "/outbound_templates/" + file.getName());
                        if (!file.delete()) file.deleteOnExit();
                    }
                }

                File schDir = new File(BridgeGateController.getInstance().getAccountRootDir() + "/" + accountName + "/" + wfGroupName + "/schedules");
                if (schDir.exists()) {
                    File[] files = schDir.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        file = files[i];
                        //TODO add schedule to save cache
                        if (!file.delete()) file.deleteOnExit();
                    }
                }

                File rbDir = new File(BridgeGateController.getInstance().getAccountRootDir() + "/" + accountName + "/" + wfGroupName + "/recycle_bin");
                if (rbDir.exists()) {
                    File[] files = rbDir.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        file = files[i];
                        if (!file.delete()) file.deleteOnExit();
                    }
                }

                // Listing the group folder now returns the emptied subfolders and any loose files.
                // Those are deleted, then the folder itself, and finally the group's XML file
                // beside the folder, with each failed delete queued for JVM exit.
                File wfGroupDir = new File(BridgeGateController.getInstance().getAccountRootDir() + "/" + accountName + "/" + wfGroupName);
                // listFiles returns null when the folder does not exist, so a missing group folder
                // throws on files.length and ends in the error box below.
                File[] files = wfGroupDir.listFiles();
                for (int i = 0; i < files.length; i++) {
                    File tempFile = files[i];
                    if (!tempFile.delete()) tempFile.deleteOnExit();
                }
                if (!wfGroupDir.delete()) wfGroupDir.deleteOnExit();

                wfGroupDir = new File(BridgeGateController.getInstance().getAccountRootDir() + "/" + accountName + "/" + wfGroupName + ".xml");
                if (!wfGroupDir.delete()) wfGroupDir.deleteOnExit();

                // Cache entries for the group's workflows and schedules are cleared after the file
                // work, using the group object from the map; a missing map entry leaves wfGroup
                // null and also ends in the error box.
                Iterator it = wfGroup.getWorkFlowMap().values().iterator();
                while (it.hasNext()) {
                    Workflow workflow = (Workflow) it.next();
                    Session.removeFromSaveCache(workflow, true);
                }
                Iterator it1 = wfGroup.getScheduleMap().values().iterator();
                while (it1.hasNext()) {
                    Schedule schedule = (Schedule) it1.next();
                    Session.removeFromSaveCache(schedule, true);
                }

                Session.setAttribute("SELECTED_WORKFLOW_GROUP", null);
                Session.setAttribute("SELECTED_WORKFLOW", null);
                Session.setAttribute("SELECTED_WORKFLOW_ITEM", null);
                Session.setAttribute("SELECTED_SCHEDULE", null);

                wfGroupMap.remove(accountName + "/" + wfGroupName);

                item.dispose();
            } catch (Exception e) {
                // Every exception here, not only a permission problem, produces the read-only
                // message, and the group node stays in the tree because dispose was not reached.
                e.printStackTrace();
                MessageBox readOnlyBox = new MessageBox(shell, SWT.ICON_ERROR);
                readOnlyBox.setMessage(LocalizedText.getLocalizedString("MSG_READ_ONLY"));
                readOnlyBox.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                readOnlyBox.open();
            }
            // Reselects the tree's top item, if any, so the center pane follows the new selection.
            // When no item remains, setScheduleTreeSelection finds an empty selection and only
            // clears the recorded fields.
            if (scheduleTree.getTopItem() != null) scheduleTree.setSelection(new TreeItem[]{scheduleTree.getTopItem()});
            setScheduleTreeSelection();

        }
    }


    /**
     * Reloads with a confirmation prompt.
     */
    public static void reloadSchedule() { reloadSchedule(true); }
    /**
     * Throws away in-memory changes to the selected schedule and reloads its group from storage.
     * After YES, or with prompt false, it saves the selection to preferences, clears the recorded
     * selection, drops the cache entry, reloads the group and rebuilds the trees, reselecting
     * along the way, then pushes the reloaded schedule into the existing editor.
     */
    public static void reloadSchedule(boolean prompt) {
        try {
            ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
            ScheduleSash scheduleSash = (ScheduleSash) currentSash;
            TreeItem[] items = scheduleSash.scheduleTree.getSelection();
            // Starts at YES so that, without a prompt, the reload goes ahead whenever something is
            // selected.
            int result = SWT.YES;
            if (items.length > 0) {
                TreeItem item = items[0];
                if (prompt) {
                    MessageBox box = new MessageBox(shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
                    box.setMessage(LocalizedText.getLocalizedString("BOX_ARE_YOU_SURE_YOU_WANT_TO_RELOAD_") + "[" + item.getText() + "]?\n" + LocalizedText.getLocalizedString("BOX_ALL_CHANGES_WILL_BE_LOST_SINCE_LAST_SAVE"));
                    box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
                    result = box.open();
                }
                if (result == SWT.YES) {
                    // Null when a group node is selected; schedule.getAccountName below then
                    // throws, and the catch only prints the trace.
                    Schedule schedule = ScheduleController.getSelectedSchedule();

                    //undo any modifications by reloading from memory
                    applyChanges();

                    // Clearing the recorded selection means neither field still points at the
                    // schedule or tree item that the rebuild below disposes.
                    selectedSchedule = null;
                    selectedScheduleTreeItem = null;

                    // Dropping the cache entry first matters: otherwise populateScheduleGroups
                    // would show the cached, edited copy again instead of the reloaded one.
                    Session.removeFromSaveCache(schedule, true);
                    BridgeGateController.getInstance().loadWfGroupMap(schedule.getAccountName(), schedule.getWfGroup(), null);
                    initScheduleScreen();

                    WorkflowGroup workflowGroup = BridgeGateController.getInstance().getWfGroupByName(schedule.getAccountName(), schedule.getWfGroup());
                    // The fresh schedule is looked up with the old schedule's name as the map key;
                    // a name with no entry gives null.
                    schedule = workflowGroup.getScheduleMap().get(schedule.getName());
                    // When restorePreferences has already shown this item, this call returns at
                    // its same-item check, and the editor is updated directly below.
                    setScheduleTreeSelection();
                    if (selectedItemScreen != null) {
                        if (selectedItemScreen instanceof ScheduleScreen) ((ScheduleScreen) selectedItemScreen).setSchedule(schedule); //reuse this screen with the fresh values of the schedule
                        selectedItemScreen.populateScheduleProperties();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the local revision dialog for exactly one selected schedule, identified as
     * account/group/schedules/name. A selected group node has no parent item, so getText throws
     * and the catch only prints the trace.
     */
    public static void localRevisionSchedule() {
        try {
            ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
            ScheduleSash sash = (ScheduleSash) currentSash;

            Tree scheduleTree = sash.scheduleTree;
            TreeItem[] items = scheduleTree.getSelection();
            // A multi-selection is rejected as well as an empty one, since the dialog takes a
            // single template path.
            if (items.length == 0 || items.length > 1) {
                MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
                box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_SCHEDULE_LOCAL_REV"));
                box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                box.open();
                return;
            }
            TreeItem item = items[0];
            String accountName = (String) Session.getAttribute("ACCOUNT_NAME");
            TreeItem parentItem = item.getParentItem();
            String workflowGroupName = parentItem.getText();
            // Account main, group orders and schedule nightly give main/orders/schedules/nightly,
            // without the .xml suffix that deleteSchedule adds to the file path.
            String template = accountName + "/" + workflowGroupName + "/schedules/" + item.getText();

            new TemplateLocalRevisionHistoryDialog().displayRevisionsDialog(template);

            //Re-enter schedule screen & reload everything in case to show effects of local rev load
            initScheduleScreen();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server for the dates of the calendar selected in the given tree and shows them in a
     * message box. It works with any tree whose item text is a calendar name and does nothing when
     * nothing is selected.
     */
    public static void viewCalendarDates(final Tree tree) {
        if (tree.getSelectionCount() > 0) {
            try {
                ArrayList<String> params = new ArrayList<String>();
                String accountName = (String) Session.getAttribute("ACCOUNT_NAME");
                params.add(accountName);

                TreeItem item = tree.getSelection()[0];
                String calName = item.getText();
                params.add(calName);
                // The request carries the session account and the calendar name. Only reply
                // entries at even positions are joined into the text: for a reply of four entries,
                // positions 0 and 2 are concatenated.
                ArrayList portalReturnValues = GUIServletConnection.sendRequest("_GET_EX_CAL", params);
                StringBuilder calendarsStrBuf = new StringBuilder();
                for (int i = 0; i < portalReturnValues.size(); i += 2) {
                    calendarsStrBuf.append((String) portalReturnValues.get(i));
                }

                //Reformat the yyyy-MM-dd dates for display
                String datesArr[] = calendarsStrBuf.toString().split("\u001E");
                String formatStr;
                Date formatDate;

                // The joined text is split on its separator character into single dates. Each is
                // parsed as year-month-day and rewritten in the default locale as full weekday
                // name, two spaces, full month name, day and year.
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat sdf2 = new SimpleDateFormat("EEEEE,  MMMMM d, yyyy", Locale.getDefault());
                calendarsStrBuf = new StringBuilder();

                // Parsing entry by entry means one bad value affects only its own line, not the
                // rest of the list.
                for (int i = 0; i < datesArr.length; i++) {
                    try {
                        formatDate = sdf1.parse(datesArr[i]);
                        formatStr = sdf2.format(formatDate);
                        calendarsStrBuf.append(formatStr + "\n");
                    } catch (Exception ex) {
                        //Entries that cannot be parsed are shown as they are
                        if (datesArr[i] != null) calendarsStrBuf.append(datesArr[i] + "\n");
                    }

                }
                String datesStr = calendarsStrBuf.toString();

                // The box has only an OK button, and its message gives the calendar name and then
                // one date per line.
                MessageBox box = new MessageBox(shell, SWT.OK);
                box.setText(LocalizedText.getLocalizedString("MNU_VIEW_CALENDAR_DATES"));
                box.setMessage(LocalizedText.getLocalizedString("LBL_CALENDAR") + "  " + calName + "\n\n" + LocalizedText.getLocalizedString("LBL_CALENDAR_DATES") + "\n\n" + datesStr);
                box.open();

            } catch (Exception e) {
                // Any failure from the request or the box ends here with a console message only;
                // the user sees no dialog.
                System.out.println("Unable to view calendar - bad data.");
                e.printStackTrace();
            }
        }
    }

}
