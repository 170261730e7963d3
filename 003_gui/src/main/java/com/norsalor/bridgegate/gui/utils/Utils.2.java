package com.norsalor.bridgegate.gui.utils;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.ConditionalFields;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.gui.comp.ElseConditionWrapper;
import com.norsalor.bridgegate.gui.comp.ElseWfItemWrapper;
import com.norsalor.bridgegate.gui.comp.TreeItemHolder;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.ItemList;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.util.log.Log;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import org.eclipse.swt.widgets.TreeItem;

public class Utils {
    static Map<String, String> recordTypeToLocalized = new HashMap<>();
    static Map<String, String> localizedToRecordType;

    static Map<String, Boolean> localizeMapNames;

    static Map legacyTypeToLocalized;
    static Map localizedTypeToLegacyType;
    public static String fixXMLElementName(String inStr){
        boolean colonFound=false;
        StringBuilder str=new StringBuilder(inStr.trim());
        for (int i = 0; i < str.length(); i++) {
            char c1 = str.charAt(i);
            //dont' replace . and does numbers... allow it to be compliant, but clients shouldn't use it
            if (!Character.isLetter(c1) && !Character.isDigit(c1) && c1!='_' && c1!='-' && c1!='.') {
                //one and only one colon is allowed
                if(!colonFound && c1==':'){
                    colonFound=true;
                } else {
                    str.replace(i, i + 1, "_");
                }
            }
        }
        return str.toString();
    }
    public static String removeLeadingNonLetters(String str) {

        //remove from the beginning...
        str = str.trim();

        for (int i = 0; i < str.length(); i++) {
            char c1 = str.charAt(i);
            if (Character.isLetter(c1)) {
                str = str.substring(i);
                break;
            }
        }

        return str.trim();
    }


    /**
     * Replaces the characters not allowed in file names (\ / : * ? " < > |),
     * as well as '&' and spaces, with underscores.
     */
    public static String fixFileName(String name) {
        name = name.replace('\\', '_');
        name = name.replace('/', '_');
        name = name.replace(':', '_');
        name = name.replace('*', '_');
        name = name.replace('?', '_');
        name = name.replace('"', '_');
        name = name.replace('<', '_');
        name = name.replace('&', '_');
        name = name.replace('>', '_');
        name = name.replace('|', '_');
        name = name.replace(' ', '_');

        return name;
    }

    /**
     * Returns true when the source item may not be dropped on the destination: same data, source
     * is an ancestor of the destination, or an else-branch rule in checkIfMovingIntoChild forbids
     * it. Both items and the destination's data must be non-null, since equals is called on it
     * directly.
     */
    public static boolean doesDestinationItemExistWithinSourceItem(TreeItemHolder destinationItem, TreeItemHolder sourceItem) {


        Object destData = destinationItem.getData();
        Object sourceData = sourceItem.getData();

        if (destData.equals(sourceData)) return true;

        // Walks from the destination up to the root so a drop anywhere below the source is caught,
        // not just a drop on its direct child.
        while (destinationItem != null) {

            if (destinationItem.getParent() != null && destinationItem.getParent().equals(sourceItem))
                return true;

            if (checkIfMovingIntoChild(destinationItem, sourceItem)) return true;

            destinationItem = destinationItem.getParent();

            if (destinationItem != null) {
                // destData is refreshed for each ancestor but not read again after the first
                // equals check.
                destData = destinationItem.getData();
            }
        }
        return false;
    }

    private static boolean checkIfMovingIntoChild(ElseWfItemWrapper elseItemList, ItemList itemList) {
        //check to see if the itemList you're trying to position in now exists in an item's else text
        //which would also be in the if nest... or one of the ifs dependent on one of the if nests..
        if (itemList == null || elseItemList == null) return false;
        if (elseItemList.getParentItemList() == null) return false;

        // An else branch counts as inside the if when its parent item list has the same id as the
        // dragged list, compared ignoring case. A null else-parent id never matches.
        String elseId = elseItemList.getParentItemList().getId();
        String ifId = itemList.getId();
        if (elseId != null && elseId.equalsIgnoreCase(ifId)) return true;

        return false;
    }

    private static boolean checkIfMovingIntoSibling(TreeItemHolder destinationItem, TreeItemHolder sourceItem) {
        //-- if else items are allowed to move to children... but if it's within the same parent, then non-permitted
        TreeItemHolder sourceParent = sourceItem.getParent();
        TreeItemHolder destinationParent = destinationItem.getParent();
        // Two top-level items share the implicit root, so they count as siblings.
        if (sourceParent == null && destinationParent == null) {
            return true;
        }
        if (sourceParent != null) {
            // A top-level destination with a nested source gives false here, because equals on a
            // non-null parent with null is false.
            return sourceParent.equals(destinationParent);
        }
        return false;
    }

    private static boolean checkIfMovingIntoChild(TreeItemHolder destinationItem, TreeItemHolder sourceItem) {

        Object destData = destinationItem.getData();
        Object sourceData = sourceItem.getData();

        // if moving an If/ElseIf into the child of it's else.. it's not allowed...
        // an If Else can't be positioned in it's child object... but can float between elseifs... anyone who
        // has true if block will control the execution of that if block... it's relative true/false only depends on what preceded it

        if (destData instanceof ElseWfItemWrapper && sourceData instanceof ItemList) {
            return checkIfMovingIntoChild((ElseWfItemWrapper) destData, (ItemList) sourceData);
        }

        if (destData instanceof ElseConditionWrapper && sourceData instanceof ConditionalFields) {
            return checkIfMovingIntoSibling(destinationItem, sourceItem);
        }

        return false;
    }
    /**
     * True as soon as one dragged item's data is not a Field. An exception while looping, such as
     * a null array or element, is swallowed and leaves the result at false.
     */
    public static boolean checkDraggedItemsForNonFieldItems(TreeItem[] draggedItems) {
        boolean retVal = false;
        try {

            for (int i = 0; i < draggedItems.length; i++) {
                Object obj = draggedItems[i].getData();
                if (!(obj instanceof Field)) {
                    retVal = true;
                    break;
                }
            }
        } catch (Exception e) {
            //not important
        }
        return retVal;
    }

    /**
     * Scans every workflow group folder of the current account for outbound template XML files
     * whose DEPENDENCIES attribute names the given inbound template. Results are lowercase
     * "group/template" strings with a SELECT prompt in front, or only the EMPTY_COMBO text when
     * nothing matches.
     */
    public static String[] getDependentOutboundTemplates(String inboundWorkflowGroup, String inboundTemplate) {

        ArrayList retVal = new ArrayList();

        // Example: group "orders" and template "po" give "orders/inbound_templates/po". This is
        // compared ignoring case with each declared dependency.
        String dependency = inboundWorkflowGroup+"/inbound_templates/" + inboundTemplate;
        String accountRoot = BridgeGateController.getInstance().getAccountRootDir();
        String accountName = (String) Session.getAttribute("ACCOUNT_NAME");
        File acctRootDir = new File(accountRoot + "/" + accountName);
        File workflowGroupDirs[] = acctRootDir.listFiles();
        String thisDependency;
        String templateName;
        if (workflowGroupDirs != null) {
            for (int i = 0; i < workflowGroupDirs.length; i++) {
                File workflowGroupDir = workflowGroupDirs[i];
                if (!workflowGroupDir.isDirectory()) continue;
                File outboundDir = new File(workflowGroupDir.getAbsolutePath() + "/outbound_templates");
                File[] files = outboundDir.listFiles();

                if (files != null) {
                    for (int j = 0; j < files.length; j++) {
                        File file = files[j];
                        if (file.getAbsolutePath().toLowerCase().endsWith(".xml")) {
                            try {

                                java.io.BufferedReader in = com.norsalor.bridgegate.util.UnicodeSupport.createBufferedReader(file, "UTF-8");

                                thisDependency = "";
                                while ((thisDependency = in.readLine()) != null) {
                                    // Only lines containing uppercase DEPENDENCIES are checked;
                                    // the line is lowercased afterwards so the attribute name can
                                    // be found in lowercase.
                                    if (thisDependency.indexOf("DEPENDENCIES") == -1) continue;
                                    thisDependency = thisDependency.toLowerCase();
                                    // 14 is the length of dependencies=" so the substring starts
                                    // at the value. If that text is missing, indexOf gives -1 and
                                    // the substring starts at 13 instead. A failing substring is
                                    // caught below and the rest of that file is skipped.
                                    thisDependency = thisDependency.substring(thisDependency.indexOf("dependencies=\"") + 14);
                                    thisDependency = thisDependency.substring(0, thisDependency.indexOf("\""));
                                    // One trailing comma is dropped, so the value is handled as a
                                    // single dependency. Values listing several dependencies will
                                    // not match.
                                    if (thisDependency != null && thisDependency.endsWith(",")) {
                                        thisDependency = thisDependency.substring(0, thisDependency.length() - 1);
                                    }

                                    // A bare template name with no slash is taken to belong to the
                                    // inbound group being searched.
                                    if (thisDependency != null && thisDependency.indexOf("/") == -1) {
                                        thisDependency = inboundWorkflowGroup+"/inbound_templates/" + thisDependency;
                                    }

                                    if (thisDependency != null && thisDependency.toLowerCase().equals(dependency.toLowerCase())) {
                                        //then outbound template is dependent on the inbound template, add it to the list
                                        templateName = file.getName().substring(0, file.getName().lastIndexOf(".xml")).toLowerCase();
                                        retVal.add((workflowGroupDir.getName()+"/"+templateName).toLowerCase());
                                        // One match is enough to list this file, so reading stops
                                        // at the first matching line.
                                        break;
                                    }

                                }
                                // close is skipped if an exception is thrown while reading.
                                in.close();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                }

            }
        }
        if (retVal.isEmpty()) {
            retVal.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
        }
        else if (retVal.size() > 0) {
            retVal.add(0, LocalizedText.getLocalizedString("SELECT"));
        }
        return (String[]) retVal.toArray(new String[retVal.size()]);
    }

    public static void enableComposite(org.eclipse.swt.widgets.Composite comp, boolean doEnable) {
        org.eclipse.swt.widgets.Control[] ctrls = comp.getChildren();

        org.eclipse.swt.widgets.Control ctrl;

        //--enable/disable this object and go down the path.
        for (int i = 0; i < ctrls.length; i++) {
            try {
                ctrl = ctrls[i];
                if (!ctrl.isDisposed()) {
                    ctrl.setEnabled(doEnable);
                    if (ctrl instanceof org.eclipse.swt.widgets.Composite) {
                        enableComposite((org.eclipse.swt.widgets.Composite) ctrl, doEnable);
                    }
                }
            } catch (ArrayIndexOutOfBoundsException aioob) {
                Log.debug(Utils.class, " enableComposite() Error: " + aioob.getMessage());
            }
        }
        comp.setEnabled(doEnable);
    }

    public static ArrayList getWorkflowGroupNames() {

        ArrayList wfGroupList = new ArrayList();

        String accountName = (String) Session.getAttribute("ACCOUNT_NAME");
        Map workflowGroups = BridgeGateController.getInstance().refreshWfGroupMap();

        ArrayList keysFound = new ArrayList();
        HashMap<String, WorkflowGroup> groupsFound = new HashMap<String, WorkflowGroup>();

        for (Iterator itr = workflowGroups.keySet().iterator(); itr.hasNext();) {
            String key = (String) itr.next();
            // Map keys are expected to start with "account/". A key with no slash makes substring
            // throw.
            String workflowAccount = key.substring(0, key.indexOf("/"));

            if (accountName.toLowerCase().equals(workflowAccount.toLowerCase())) {
                WorkflowGroup workflowGroup = (WorkflowGroup) workflowGroups.get(key);
                keysFound.add(workflowGroup.getName());
                groupsFound.put(workflowGroup.getName(), workflowGroup);

            }
        }
        // Names are sorted ignoring case; groupsFound keeps only the last group for each exact
        // name.
        Collections.sort(keysFound, String.CASE_INSENSITIVE_ORDER);
        for (int i = 0; i < keysFound.size(); i++) {
            String key = (String) keysFound.get(i);
            WorkflowGroup workflowGroup = (WorkflowGroup) groupsFound.get(key);
            wfGroupList.add(workflowGroup.getName());
        }

        return wfGroupList;
    }

    public static String[] getWorkflowGroupNamesForCombo() {
        ArrayList groupNames = new ArrayList();
        String accountRoot = BridgeGateController.getInstance().getAccountRootDir();
        String accountName = (String) Session.getAttribute("ACCOUNT_NAME");
        File acctRootDir = new File(accountRoot + "/" + accountName);
        File workflowGroupDirs[] = acctRootDir.listFiles();
        if (workflowGroupDirs != null) {
            for (int i = 0; i < workflowGroupDirs.length; i++) {
                File workflowGroupDir = workflowGroupDirs[i];
                if (!workflowGroupDir.isDirectory()) continue;
                // Group names are lowercased here, unlike getWorkflowGroupNames, which keeps each
                // group's own name.
                groupNames.add(workflowGroupDir.getName().toLowerCase());
            }
        }
        Collections.sort(groupNames, String.CASE_INSENSITIVE_ORDER);

        if (groupNames.isEmpty()) {
            groupNames.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
        }
        else if (groupNames.size() >= 1) {
            groupNames.add(0, LocalizedText.getLocalizedString("SELECT"));
        }
        return (String[]) groupNames.toArray(new String[groupNames.size()]);
    }

    public static ArrayList getWorkflowNames(String wfGroupName) {
        ArrayList wfList = new ArrayList();

        String accountName = (String) Session.getAttribute("ACCOUNT_NAME");
        Map workflowGroups = getReloadedWorkflowGroups(accountName, wfGroupName, false);

        WorkflowGroup wfGroup;
        Workflow workflow;
        Map workflowMap;
        ArrayList workflows;
        String key2;
        for (Iterator itr = workflowGroups.values().iterator(); itr.hasNext();) {
            wfGroup = (WorkflowGroup) itr.next();
            // The reloaded map may hold other groups or accounts, so both the group name and the
            // account are matched, ignoring case.
            if (wfGroup.getName().equalsIgnoreCase(wfGroupName) && accountName.equalsIgnoreCase(wfGroup.getAccountName())) {

                workflowMap = wfGroup.getWorkFlowMap();
                workflows = wfGroup.getWorkFlowsSorted();
                for (Iterator it2 = workflows.iterator(); it2.hasNext();) {
                    key2 = (String) it2.next();
                    workflow = (Workflow) workflowMap.get(key2);
                    wfList.add(workflow.getName());
                }
            }
        }

        return wfList;
    }


    public static String[] getWorkflowNamesForCombo(String wfGroupName) {
        ArrayList wfList = getWorkflowNames(wfGroupName);

        if (wfList.isEmpty()) {
            wfList.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
        }
        else if (wfList.size() > 1) {
            wfList.add(0, LocalizedText.getLocalizedString("SELECT"));
        }
        return (String[]) wfList.toArray(new String[wfList.size()]);
    }

    public static void layoutComposite(org.eclipse.swt.widgets.Composite comp) {

        org.eclipse.swt.widgets.Control[] ctrl = comp.getChildren();
        org.eclipse.swt.widgets.Control c;

        //--lay out the child composites first, then this one.
        for (int i = 0; i < ctrl.length; i++) {
            c = ctrl[i];
            if (c instanceof org.eclipse.swt.widgets.Composite) {
                layoutComposite((org.eclipse.swt.widgets.Composite) c);
            }
        }

        comp.layout(true);
    }

    public static String getLocalizedLegacyType(String type) {
        // Unknown types are returned unchanged. legacyTypeToLocalized must be filled before the
        // first call, or this throws.
        if (legacyTypeToLocalized.get(type) != null) {
            return (String) legacyTypeToLocalized.get(type);
        }
        return type;
    }

    public static String getCoreLegacyTypeForLocalizedType(String type) {
        if (localizedTypeToLegacyType.get(type) != null) {
            return (String) localizedTypeToLegacyType.get(type);
        }
        return type;
    }

    public static String getLocalizedRecordType(String type) {
        // Any "parent/" prefix is dropped, so "grp/ORDER" is looked up as "ORDER".
        if (type != null && type.indexOf("/") != -1) {
            type = type.substring(type.indexOf("/") + 1);
        }
        if (recordTypeToLocalized.get(type) != null) {
            return recordTypeToLocalized.get(type);
        }
        return type;
    }

    public static String getCoreRecordType(String type) {
        return getCoreRecordType(type, false);
    }

    /**
     * Strips any "parent/" prefix and maps a localized name back to its core record type. If no
     * mapping exists and preserveParent is set, the original string is returned, prefix included.
     * Otherwise the stripped name is returned.
     */
    public static String getCoreRecordType(String type, boolean preserveParent) {

        String returnType = type;

        if (type != null && type.indexOf("/") != -1) {
            returnType = type.substring(type.indexOf("/") + 1);
        }

        if (localizedToRecordType.get(returnType) != null) {
            returnType = localizedToRecordType.get(returnType);
        }
        else if (preserveParent) {
            returnType = type;
        }

        return returnType;
    }

    public static boolean isSystemRecordType(String type) {
        // Both the localized and core names are accepted, but only exactly as given; a "parent/"
        // prefix is not stripped here.
        if (localizedToRecordType.get(type) != null) {
            return true;
        }

        if (recordTypeToLocalized.get(type) != null) {
            return true;
        }

        return false;
    }

    public static boolean isLocalizedRecordType(String type) {
        //returns true if the map is to be localized...
        boolean localize = false;

        // The exact name is looked up first, then its core string. With no entry under either, the
        // map is treated as not localized.
        if (localizeMapNames.get(type) != null) {
            localize = localizeMapNames.get(type).booleanValue();
        }
        else if (localizeMapNames.get(LocalizedText.getCoreStringDoNotReportMissing(type)) != null) {
            localize = localizeMapNames.get(LocalizedText.getCoreStringDoNotReportMissing(type)).booleanValue();
        }
        return localize;
    }

    public static String getLocalizedMapName(String name) {
        return getLocalizedMapName(name, null);
    }

}
