package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.OutboundActionItem;
import com.norsalor.bridgegate.OutboundTemplateMaintenance;
import com.norsalor.bridgegate.Substitution;
import com.norsalor.bridgegate.gui.comp.AdvancedPropertiesDialog;
import com.norsalor.bridgegate.gui.comp.TreeItemHolder;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.controller.TemplateController;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.plugin.Plugin;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class OutboundController extends TemplateController {
    /**
     * The shell is read from the session once, when the class loads, and is then used as the
     * parent of every error box.
     */
    static Shell shell = (Shell) Session.getAttribute("SHELL");

    public static void createNewAction() {
        try {
            Tree selectedTree = getCurrentTargetTree();

            // When nothing is selected but the tree has rows, the first row is picked as the
            // insertion point. An empty tree has nothing to pick, so the error box below is shown
            // instead.
            if (selectedTree.getSelection().length == 0 && selectedTree.getItemCount() > 0)
                selectedTree.setSelection(selectedTree.getItems()[0]);

            TreeItem[] items = selectedTree.getSelection();
            if (items.length == 0) {
                MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_LOC_IN_RECORDS_TREE_TO_ADD_ACTION_TO"));
                box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                box.open();
                return;
            }
            OutboundActionItem newAction = new OutboundActionItem();
            // The count covers every action under the tree's first top-level item and gives the
            // default number in the name. For example, 2 existing actions give "Action (2)".
            int totalCallItems = getTotalNumberOfItems(selectedTree.getItems()[0], OutboundActionItem.class);
            
            if (totalCallItems == 0)
                newAction.setName(LocalizedText.getLocalizedString("ACTION"));
            else {
                newAction.setName(LocalizedText.getLocalizedString("ACTION") + " (" + totalCallItems + ")");
                // The count is raised until the name is unused. With "Action (2)" taken, the next
                // try is "Action (3)", so new actions never get a name that already exists.
                while (doesItemExistByName(newAction.getName())) 
                    newAction.setName(LocalizedText.getLocalizedString("ACTION") + " (" + ++totalCallItems + ")");
            }

            final TreeItemHolder temporaryItemHolder = new TreeItemHolder();
            temporaryItemHolder.setData(newAction);

            if (items.length == 0)
                insertTreeItemFromAction(selectedTree, temporaryItemHolder, null);
            else {
                // The new node goes in relative to the first selected item. Any further selected
                // items are ignored.
                TreeItem targetNode = items[0];
                insertTreeItemFromAction(selectedTree, temporaryItemHolder, targetNode);
            }
            // The selection is refreshed after insertion so the properties pane shows the new
            // node.
            setTargetTreeItemSelection();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void createNewPlugin() {
        try {
            Tree selectedTree = getCurrentTargetTree();

            // Same selection rule as for actions: fall back to the first row, or show an error
            // when the tree is empty.
            if (selectedTree.getSelection().length == 0 && selectedTree.getItemCount() > 0)
                selectedTree.setSelection(selectedTree.getItems()[0]);

            TreeItem[] items = selectedTree.getSelection();
            if (items.length == 0) {
                MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_LOC_IN_RECORDS_TREE_TO_ADD_PLUGIN_TO"));
                box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                box.open();
                return;
            }
            Plugin newPlugin = new Plugin();
            // A new plugin starts with an empty class name, so it is saved with a string, not
            // null.
            newPlugin.setClassName("");
            
            TreeItemHolder temporaryItemHolder = new TreeItemHolder();
            temporaryItemHolder.setData(newPlugin);

            if (items.length == 0)
                insertTreeItemFromAction(selectedTree, temporaryItemHolder, null);
            else {
                TreeItem targetNode = items[0];
                insertTreeItemFromAction(selectedTree, temporaryItemHolder, targetNode);
            }
            setTargetTreeItemSelection();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public  static void createNewAttribute() {
        try {
            Tree selectedTree = getCurrentTargetTree();
            // Same selection rule as for actions and plugins.
            if (selectedTree.getSelection().length == 0 && selectedTree.getItemCount() > 0)
                selectedTree.setSelection(selectedTree.getItems()[0]);

            TreeItem[] items = selectedTree.getSelection();
            if (items.length == 0) {
                MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_LOC_IN_RECORDS_TREE_TO_ADD_ATTR_TO"));
                box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                box.open();
                return;
            }
            Field newField = new Field();
            // New attributes are XML attributes of type ALPHA and are not quoted. Trim and
            // URL-encode take the defaults from DataProvider, so they follow the template-wide
            // settings.
            newField.isXML = true;
            newField.setIsAttribute(true);
            newField.setFieldType("ALPHA");
            newField.setQuoteData(false);
            newField.setTrimData(DataProvider.getTrimAll());        //Default operation on Trim
            newField.setURLEncodeData(DataProvider.getURLEncodeAll());

            // The attribute name comes from the shared generator, so new attributes get a
            // generated name.
            newField.setAttribName(OutboundController.createNewAttributeName());

            TreeItemHolder temporaryItemHolder = new TreeItemHolder();
            temporaryItemHolder.setData(newField);

            if (items.length == 0)
                insertTreeItemFromAction(selectedTree, temporaryItemHolder, null);
            else {
                TreeItem targetNode = items[0];
                insertTreeItemFromAction(selectedTree, temporaryItemHolder, targetNode);
            }
            setTargetTreeItemSelection();

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void createGlobalSubstitution() {
        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        OutboundSash outboundSash = (OutboundSash) currentSash;
        Tree globalSubTree = outboundSash.globalSubstitutionsScreen.globalSubTree;

        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        HashMap templateHeader = otMaint.getTemplateHeader();
        String replacements = (String) templateHeader.get("GLOBAL_REPLACE");
        // Appends one new entry of "?" (value to replace) and "?" (replacement). The two are
        // joined by U+001F, the unit separator, and the entry ends with U+001E, the record
        // separator. This matches the "Replace ? with ?" text given to the new tree row below, so
        // the stored header and the visible list grow together.
        replacements += "?\u001f?\u001e";
        templateHeader.put("GLOBAL_REPLACE", replacements);

        TreeItem item = new TreeItem(globalSubTree, SWT.NONE);

        item.setText(LocalizedText.getLocalizedString("FRG_REPLACE_") + "? " + LocalizedText.getLocalizedString("FRG_WITH_") + "? " + LocalizedText.getLocalizedString("[VERBATIM]"));
        item.setImage(ImageManager.imgGlobalSubstitution16);
        globalSubTree.setSelection(new TreeItem[]{item});
        outboundSash.globalSubstitutionsScreen.setGlobalSubstitutionTreeItemSelection();
    }

    public static void deleteGlobalSubstitution() {
        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        OutboundSash outboundSash = (OutboundSash) currentSash;
        Tree globalSubTree = outboundSash.globalSubstitutionsScreen.globalSubTree;

        TreeItem[] items = globalSubTree.getSelection();

        if (items.length == 0) return;

        TreeItem item = items[0];

        // The row is disposed first, then the header string is rebuilt from the rows that remain.
        // The tree is therefore the source for the stored global replacements.
        item.dispose();
        outboundSash.globalSubstitutionsScreen.recreateGlobalSubstitutions();

        // The top visible row becomes the new selection. With no rows left, the selection is
        // cleared and the property controls are disabled.
        if (globalSubTree.getItemCount() > 0) {
            globalSubTree.setSelection(new TreeItem[]{globalSubTree.getTopItem()});
            outboundSash.globalSubstitutionsScreen.setGlobalSubstitutionTreeItemSelection();
        } else {
            outboundSash.globalSubstitutionsScreen.selectedGlobalSubstitutionTreeItem = null;
            outboundSash.globalSubstitutionsScreen.createGlobalSubstitutionPropsComposite();
            Utils.enableComposite(outboundSash.globalSubstitutionsScreen.globalSubPropsViewForm, false);
        }
    }

    public static void createOutboundAdvancedPropertiesReplacement() {
        AdvancedPropertiesDialog screen = (AdvancedPropertiesDialog) Session.getAttribute("ADVANCED_PROPS_SCREEN");
        Tree replacementTree = screen.replacementTree;

        // New replacement rows show "?" placeholders until the user edits them. selectReplacement
        // loads the new row into the edit fields.
        TreeItem item = new TreeItem(replacementTree, SWT.NONE);

        item.setText(LocalizedText.getLocalizedString("FRG_REPLACE_") + "? " + LocalizedText.getLocalizedString("FRG_WITH_") + "? " + LocalizedText.getLocalizedString("[VERBATIM]"));
        item.setImage(ImageManager.imgGlobalSubstitution16);
        replacementTree.setSelection(new TreeItem[]{item});
        screen.selectReplacement();
    }

    public static void deleteOutboundAdvancedPropertiesReplacement() {
        AdvancedPropertiesDialog screen = (AdvancedPropertiesDialog) Session.getAttribute("ADVANCED_PROPS_SCREEN");
        Tree replacementTree = screen.replacementTree;

        TreeItem[] items = replacementTree.getSelection();

        // Having no selection is allowed here. The replacement list is still rebuilt from the
        // tree, and the inputs are disabled once it is empty.
        if (items.length > 0) {
            TreeItem item = items[0];

            item.dispose();
        }
        screen.recreateReplacements();

        if (replacementTree.getItemCount() == 0) {
            screen.txtValueToReplace.setEnabled(false);
            screen.txtReplacementValue.setEnabled(false);
            screen.btnVerbatimReplace.setEnabled(false);
            screen.btnRegExReplace.setEnabled(false);
        }
    }

    public static void createOutboundAdvancedPropertiesStrip() {
        AdvancedPropertiesDialog screen = (AdvancedPropertiesDialog) Session.getAttribute("ADVANCED_PROPS_SCREEN");
        Tree strippingTree = screen.strippingTree;

        TreeItem item = new TreeItem(strippingTree, SWT.NONE);

        // Strip rows have only one value, so the text is "? [verbatim]".
        item.setText("? " + LocalizedText.getLocalizedString("[VERBATIM]"));
        item.setImage(ImageManager.imgGlobalSubstitution16);
        strippingTree.setSelection(new TreeItem[]{item});
        screen.selectStrip();
    }

    public static void deleteOutboundAdvancedPropertiesStrip() {
        AdvancedPropertiesDialog screen = (AdvancedPropertiesDialog) Session.getAttribute("ADVANCED_PROPS_SCREEN");
        Tree strippingTree = screen.strippingTree;

        TreeItem[] items = strippingTree.getSelection();

        // Same order as for replacements: remove the selected row, rebuild the strips from the
        // tree, and disable the inputs when none remain.
        if (items.length > 0) {
            TreeItem item = items[0];

            item.dispose();
        }

        screen.recreateStrips();

        if (strippingTree.getItemCount() == 0) {
            screen.txtValueToStrip.setEnabled(false);
            screen.btnVerbatimStrip.setEnabled(false);
            screen.btnRegExStrip.setEnabled(false);
        }
    }

    public static void createFieldLevelSubstitution() {
        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        OutboundSash outboundSash = (OutboundSash) currentSash;

        // The first record type in the combo is the default for a new substitution. If the combo
        // is empty, recType stays "", and both the map lookup and the map key use that empty type.
        String recType = "";
        if (outboundSash.fieldLevelSubstitutionsScreen.cmbFldLevelRecordType.getItemCount() > 0)
            recType = outboundSash.fieldLevelSubstitutionsScreen.cmbFldLevelRecordType.getItem(0);

        String mapName = "";

        ArrayList mapList = DataProvider.getMapNamesForRecordType(Utils.getCoreRecordType(recType));

        // Several names get a leading prompt entry. A single name is shown without a prompt. An
        // empty list gets one placeholder, so the combo is never left with no items.
        if (!mapList.isEmpty()) {
            if (mapList.size() > 1)
                mapList.add(0, LocalizedText.getLocalizedString("SELECT_FIELD"));
        }
        else
            mapList.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));

        outboundSash.fieldLevelSubstitutionsScreen.cmbFldLevelMapName.setItems((String[]) mapList.toArray(new String[0]));

        // Index 1 is read only when there are at least two entries. With several map names, index
        // 0 is the "select field" prompt inserted above, so index 1 is the first real name. With
        // exactly one name there is no prompt, and mapName stays "".
        if (outboundSash.fieldLevelSubstitutionsScreen.cmbFldLevelMapName.getItemCount() > 1) {
            mapName = outboundSash.fieldLevelSubstitutionsScreen.cmbFldLevelMapName.getItem(1);
            // The map-name combo shows localized labels. For SYSTEM_DATA records these are turned
            // back into their fixed keys, because the Substitution and its map key must hold the
            // key, not the text shown to the user. Labels that match nothing are kept as they are.
            if (recType.equals("SYSTEM_DATA")) {
                if (mapName.equals(LocalizedText.getLocalizedString("XML_VERSION_TAG")))
                    mapName = "XML_VERSION_TAG";
                else if (mapName.equals(LocalizedText.getLocalizedString("TODAY")))
                    mapName = "TODAY";
                else if (mapName.equals(LocalizedText.getLocalizedString("TOMORROW")))
                    mapName = "TOMORROW";
                else if (mapName.equals(LocalizedText.getLocalizedString("YESTERDAY")))
                    mapName = "YESTERDAY";
                else if (mapName.equals(LocalizedText.getLocalizedString("TRANSACTION_ID")))
                    mapName = "TRANSACTION_ID";
                else if (mapName.equals(LocalizedText.getLocalizedString("IS_REPROCESS")))
                    mapName = "IS_REPROCESS";
                else if (mapName.equals(LocalizedText.getLocalizedString("IS_PROCESS_INCOMPLETE")))
                    mapName = "IS_PROCESS_INCOMPLETE";
                else if (mapName.equals(LocalizedText.getLocalizedString("IS_REALTIME")))
                    mapName = "IS_REALTIME";
                else if (mapName.equals(LocalizedText.getLocalizedString("WORKFLOW_NAME")))
                    mapName = "WORKFLOW_NAME";
                else if (mapName.equals(LocalizedText.getLocalizedString("WORKFLOW_GROUP_NAME")))
                    mapName = "WORKFLOW_GROUP_NAME";
                else if (mapName.equals(LocalizedText.getLocalizedString("ACCOUNT_NAME")))
                    mapName = "ACCOUNT_NAME";

                if (mapName.equals(LocalizedText.getLocalizedString("IN_TEMPLATE_NAME")))
                    mapName = "IN_TEMPLATE_NAME";

                if (mapName.equals(LocalizedText.getLocalizedString("OUT_TEMPLATE_NAME")))
                    mapName = "OUT_TEMPLATE_NAME";
                else if (mapName.equals(LocalizedText.getLocalizedString("GUID")))
                    mapName = "GUID";
                else if (mapName.equals(LocalizedText.getLocalizedString("IS_RUNNING_IN_WORKBENCH")))
                    mapName = "IS_RUNNING_IN_WORKBENCH";
                else if (mapName.equals(LocalizedText.getLocalizedString("OUT_RECORD_COUNT")))
                    mapName = "OUT_RECORD_COUNT";
                else if (mapName.equals(LocalizedText.getLocalizedString("IN_RECORD_COUNT")))
                    mapName = "IN_RECORD_COUNT";
                else if (mapName.equals(LocalizedText.getLocalizedString("OUT_CHAR_COUNT")))
                    mapName = "OUT_CHAR_COUNT";
                else if (mapName.equals(LocalizedText.getLocalizedString("IN_CHAR_COUNT")))
                    mapName = "IN_CHAR_COUNT";
                else if (mapName.equals(LocalizedText.getLocalizedString("HOSTNAME")))
                    mapName = "HOSTNAME";
                else if (mapName.equals(LocalizedText.getLocalizedString("IP_ADDRESS")))
                    mapName = "IP_ADDRESS";
                else if (mapName.equals(LocalizedText.getLocalizedString("BRIDGEGATE_HOME")))
                    mapName = "BRIDGEGATE_HOME";
                else if (mapName.equals(LocalizedText.getLocalizedString("SERVER_VERSION_BUILD")))
                    mapName = "SERVER_VERSION_BUILD";
                else if (mapName.equals(LocalizedText.getLocalizedString("WFG_HOME")))
                    mapName = "WFG_HOME";
                else if (mapName.equals(LocalizedText.getLocalizedString("IN_FIELD_DELIMITER")))
                    mapName = "IN_FIELD_DELIMITER";
                else if (mapName.equals(LocalizedText.getLocalizedString("OUT_FIELD_DELIMITER")))
                    mapName = "OUT_FIELD_DELIMITER";
                else if (mapName.equals(LocalizedText.getLocalizedString("IN_RECORD_DELIMITER")))
                    mapName = "IN_RECORD_DELIMITER";
                else if (mapName.equals(LocalizedText.getLocalizedString("IN_EDI_VERSION")))
                    mapName = "IN_EDI_VERSION";
                else if (mapName.equals(LocalizedText.getLocalizedString("OUT_EDI_VERSION")))
                    mapName = "OUT_EDI_VERSION";
                else if (mapName.equals(LocalizedText.getLocalizedString("IN_TRANS_SET")))
                    mapName = "IN_TRANS_SET";
                else if (mapName.equals(LocalizedText.getLocalizedString("OUT_TRANS_SET")))
                    mapName = "OUT_TRANS_SET";
                else if (mapName.equals(LocalizedText.getLocalizedString("SERVER_CONFIG_ALIAS")))
                    mapName = "SERVER_CONFIG_ALIAS";
                else if (mapName.equals(LocalizedText.getLocalizedString("SERVER_CONFIG_EXTERNAL_URL")))
                    mapName = "SERVER_CONFIG_EXTERNAL_URL";
                else if (mapName.equals(LocalizedText.getLocalizedString("SERVER_CONFIG_SERVER_URLS")))
                    mapName = "SERVER_CONFIG_SERVER_URLS";
                else if (mapName.equals(LocalizedText.getLocalizedString("SERVER_CONFIG_SERVER_URL")))
                    mapName = "SERVER_CONFIG_SERVER_URL";
                else if (mapName.equals(LocalizedText.getLocalizedString("OUT_RECORD_DELIMITER")))
                    mapName = "OUT_RECORD_DELIMITER";
                else if (mapName.equals(LocalizedText.getLocalizedString("IN_GROUP_COMP_DELIMITER")))
                    mapName = "IN_GROUP_COMP_DELIMITER";
                else if (mapName.equals(LocalizedText.getLocalizedString("OUT_GROUP_COMP_DELIMITER")))
                    mapName = "OUT_GROUP_COMP_DELIMITER";
                else if (mapName.equals(LocalizedText.getLocalizedString("IN_COMP_DELIMITER")))
                    mapName = "IN_COMP_DELIMITER";
                else if (mapName.equals(LocalizedText.getLocalizedString("OUT_COMP_DELIMITER")))
                    mapName = "OUT_COMP_DELIMITER";
                else if (mapName.equals(LocalizedText.getLocalizedString("IN_REPETITION_DELIMITER")))
                    mapName = "IN_REPETITION_DELIMITER";
                else if (mapName.equals(LocalizedText.getLocalizedString("OUT_REPETITION_DELIMITER")))
                    mapName = "OUT_REPETITION_DELIMITER";
                else if (mapName.equals(LocalizedText.getLocalizedString("IN_ESCAPE_DELIMITER")))
                    mapName = "IN_ESCAPE_DELIMITER";
                else if (mapName.equals(LocalizedText.getLocalizedString("OUT_ESCAPE_DELIMITER")))
                    mapName = "OUT_ESCAPE_DELIMITER";
            }
        }
        outboundSash.fieldLevelSubstitutionsScreen.cmbFldLevelRecordType.setText(recType);
        outboundSash.fieldLevelSubstitutionsScreen.cmbFldLevelMapName.setText(mapName);
        // The operator combo is set to the localized EQUALS label, while the model stores the
        // fixed EQUALS key.
        outboundSash.fieldLevelSubstitutionsScreen.cmbFldLevelOperator.setText(LocalizedText.getLocalizedString("EQUALS"));

        Substitution sub = new Substitution(new HashMap());
        sub.setRecordType(recType);
        // A new substitution has no parent ("NONE") and empty compare and replacement values,
        // which the user fills in afterwards.
        sub.setParentString("NONE");
        sub.setMapName(mapName);
        sub.setCompare("EQUALS");
        sub.setCompareValue("");
        sub.setReplacementValue("");

        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        HashMap substitutions = otMaint.getSubstituteMap();

        // The substitute map is created on first use and stored back on the template, so later
        // adds and deletes see the same map instance.
        if (substitutions == null) {
            substitutions = new HashMap();
            otMaint.setSubstituteMap(substitutions);
        }
        // Substitutions are grouped under the key record type + map name. For example,
        // "SYSTEM_DATA" + "TODAY" gives "SYSTEM_DATATODAY". Deleting searches every group instead
        // of rebuilding this key, so the key only has to be stable while adding.
        ArrayList thisSubList = (ArrayList)substitutions.get(recType+mapName);
        if (thisSubList == null) {
            thisSubList = new ArrayList();
            substitutions.put(recType+mapName, thisSubList);
        }
        thisSubList.add(sub);

        TreeItem item = new TreeItem(outboundSash.fieldLevelSubstitutionsScreen.fieldSubTree, SWT.NONE);

        item.setText(sub.toString());
        item.setData(sub);
        item.setImage(ImageManager.imgGlobalSubstitution16);
        outboundSash.fieldLevelSubstitutionsScreen.fieldSubTree.setSelection(new TreeItem[]{item});
        outboundSash.fieldLevelSubstitutionsScreen.setFieldLevelSubstitutionTreeItemSelection();

        ((Substitution) item.getData()).setSeqOrder(outboundSash.fieldLevelSubstitutionsScreen.fieldSubTree.indexOf(item));
    }

    public static void deleteFieldLevelSubstitution() {
        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        HashMap substitutions = otMaint.getSubstituteMap();

        if (substitutions == null) return;

        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        OutboundSash outboundSash = (OutboundSash) currentSash;

        Tree fieldSubTree = outboundSash.fieldLevelSubstitutionsScreen.fieldSubTree;

        TreeItem[] items = fieldSubTree.getSelection();

        if (items.length == 0) return;

        TreeItem item = items[0];

        Substitution sub = (Substitution) item.getData();
        if (sub == null) return;

        // Removal stops at the first list that held this Substitution. It matches by equals, so
        // only one entry is removed even if several lists could match.
        Iterator it = substitutions.values().iterator();
        while (it.hasNext()) {
            ArrayList thisSubList = (ArrayList) it.next();
            if (thisSubList.remove(sub))
                break;
        }
        // The tree row is disposed only after the model entry is removed, because the Substitution
        // is read from the row's data.
        item.dispose();

        // Selecting the first remaining row refreshes the properties pane. If no rows are left,
        // the pane is rebuilt empty and disabled, so edits cannot go to a deleted entry.
        if (fieldSubTree.getItemCount() > 0) {
            fieldSubTree.setSelection(new TreeItem[]{fieldSubTree.getItems()[0]});
            outboundSash.fieldLevelSubstitutionsScreen.setFieldLevelSubstitutionTreeItemSelection();
        } else {
            outboundSash.fieldLevelSubstitutionsScreen.selectedFieldLevelSubstitutionTreeItem = null;
            outboundSash.fieldLevelSubstitutionsScreen.createFieldLevelSubstitutionPropsComposite();
            Utils.enableComposite(outboundSash.fieldLevelSubstitutionsScreen.fieldLevelSubPropsViewForm, false);
        }
    }

}
