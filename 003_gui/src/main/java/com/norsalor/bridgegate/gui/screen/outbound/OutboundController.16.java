package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.Condition;
import com.norsalor.bridgegate.ConditionalFields;
import com.norsalor.bridgegate.EditRule;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.Variable;
import com.norsalor.bridgegate.VariableList;
import com.norsalor.bridgegate.db.CustomDBField;
import com.norsalor.bridgegate.gui.comp.TreeItemHolder;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.control.StatusbarManager;
import com.norsalor.bridgegate.gui.controller.TemplateController;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.plugin.Plugin;
import com.norsalor.bridgegate.util.TextUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Controller for the outbound mapping screen. All state is static, so it is shared by every
 * outbound sash in the session.
 */
public class OutboundController extends TemplateController {
    // -- MEMBERS --
    static Display display = (Display) Session.getAttribute("DISPLAY");
    public static OutboundScreenBase selectedItemScreen;

    /**
     * These paint-listener maps are emptied together by clearInOutHashMap.
     */
    static HashMap destinationTreePaintListnerMap = new HashMap();
    static HashMap treeMapPaintListnerMap = new HashMap();
    static HashMap destinationPaintListnerMapInBound = new HashMap();
    static HashMap treeMapPaintListnerMapInBound = new HashMap();

    /**
     * calcPercentMapped resets and recomputes these three counters on every call. They are only
     * meaningful right after that call.
     */
    static int percentMapped = 0;
    static int fieldCount = 0;
    static int mappedCount = 0;

    // Removes the collapse listeners of every old item whose data refers to the given field values.
    private static void synchronizedWithOldItems(String[] fieldsValue, OutboundSash outboundSash, List oldItems,
            Tree sourceTree, Tree originTree, TreeItem item, boolean rightToLeft) {
        for (int j = 0; j < oldItems.size(); j++) {
            TreeItem oldItem = (TreeItem) oldItems.get(j);
            if (!oldItem.isDisposed()) {
                Object oldData = oldItem.getData();
                if (oldData instanceof Field) {
                    Field oldField = (Field) oldData;
                    String[] oldFieldVaues = getValuesFromItemData(oldField);
                    // fieldsValue is a triple: record type, map name and parent string, in that
                    // order. Arrays.equals needs the same length and order, so a null fieldsValue
                    // never matches.
                    if (fieldsValue != null && oldFieldVaues != null && Arrays.equals(fieldsValue, oldFieldVaues)) {
                        outboundSash.removeSubListnerFromTreeOnCollapse(oldItem, originTree, sourceTree, oldItems, item,
                                rightToLeft);
                    }
                } else if (oldData instanceof VariableList) {
                    VariableList variableList = (VariableList) oldData;
                    // A list item matches if any one of its variables matches. The removal can
                    // then run once per matching variable.
                    for (Variable variable : variableList) {
                        HashMap hashMap = variable.getFieldMap();
                        String dataFromParent = getParentName(variable.getField());
                        String[] tempArray = {(String) hashMap.get("RECORD_TYPE"), (String) hashMap.get("MAPNAME"),
                                dataFromParent};
                        if (tempArray != null && fieldsValue != null && Arrays.equals(tempArray, fieldsValue)) {
                            outboundSash.removeSubListnerFromTreeOnCollapse(oldItem, originTree, sourceTree, oldItems,
                                    item, rightToLeft);
                        }
                    }
                } else if (oldData instanceof CustomDBField) {
                    CustomDBField customDBField = (CustomDBField) oldData;
                    // For a custom DB field, every inbound field is compared, and each match
                    // triggers a removal.
                    ArrayList customDBFieldList = customDBField.getInboundFieldList();
                    for (int s = 0; s < customDBFieldList.size(); s++) {
                        Field custField = (Field) customDBFieldList.get(s);
                        String[] fieldStrings = getValuesFromItemData(custField);
                        if (fieldStrings != null && fieldsValue != null && Arrays.equals(fieldStrings, fieldsValue)) {
                            outboundSash.removeSubListnerFromTreeOnCollapse(oldItem, originTree, sourceTree, oldItems,
                                    item, rightToLeft);
                        }
                    }
                } else if (oldData instanceof Plugin) {
                    Plugin plugin = (Plugin) oldData;
                    ArrayList pluginFieldList = plugin.getInboundFieldList();
                    for (int s = 0; s < pluginFieldList.size(); s++) {
                        Field pluginField = (Field) pluginFieldList.get(s);
                        // Null entries in the plugin's inbound list are skipped rather than
                        // compared.
                        if (pluginField != null) {
                            String[] outBoundStrings = getValuesFromItemData(pluginField);
                            if (outBoundStrings != null && fieldsValue != null
                                    && Arrays.equals(outBoundStrings, fieldsValue)) {
                                outboundSash.removeSubListnerFromTreeOnCollapse(oldItem, originTree, sourceTree,
                                        oldItems, item, rightToLeft);
                            }
                        }
                    }
                } else if (oldData instanceof Loop) {
                    Loop loop = (Loop) oldData;
                    String inBoundName = loop.getType();
                    String parentName = loop.getParentString();
                    // A loop is matched on its type against element 0 and its trimmed parent
                    // string against element 2. The map name in element 1 is not checked.
                    if (fieldsValue != null && inBoundName != null && inBoundName.equals(fieldsValue[0])) {
                        if (fieldsValue[2] != null && parentName != null && fieldsValue[2].equals(parentName.trim())) {
                            outboundSash.removeSubListnerFromTreeOnCollapse(oldItem, originTree, sourceTree, oldItems,
                                    item, rightToLeft);
                        }
                    } else if (isXML()) {
                        String[] loopFieldValues = getValuesFromItemData(loop.getField());
                        if (fieldsValue != null && loopFieldValues != null
                                && Arrays.equals(fieldsValue, loopFieldValues)) {
                            outboundSash.removeSubListnerFromTreeOnCollapse(oldItem, originTree, sourceTree, oldItems,
                                    item, rightToLeft);
                        }
                    }
                } else if (oldData instanceof com.norsalor.bridgegate.Record) {
                    com.norsalor.bridgegate.Record record = (com.norsalor.bridgegate.Record) oldData;
                    String recordName = "";
                    if (record != null) {
                        recordName = record.getName();
                        StringBuilder recordParentName = new StringBuilder();
                        // Walks up to the root record. Each ancestor level prepends a separator
                        // character and a parent name, so the outermost level ends up first.
                        while (record.getParentRecord() != null) {
                            recordParentName.insert(0, "\u001e" + record.getParent());
                            record = record.getParentRecord();
                        }
                        // fieldsValue is indexed here without a null check. It must be non-null
                        // whenever a record item is among the old items.
                        if (recordName != null && recordName.equals(fieldsValue[0])) {
                            if (fieldsValue[2] != null && fieldsValue[2].equals(recordParentName.toString().trim())) {
                            }
                            outboundSash.removeSubListnerFromTreeOnCollapse(oldItem, originTree, sourceTree, oldItems,
                                    item, rightToLeft);
                        }
                    }
                } else if (oldData instanceof ConditionalFields) {
                    ConditionalFields conditionalFields = (ConditionalFields) oldData;
                    Condition condition = conditionalFields.getCondition();
                    ArrayList<Condition> conditionList = condition.getConditionList();
                    for (Condition cond : conditionList) {
                        String recordName = cond.getRecordType();
                        String fieldName = cond.getMapName();
                        String dataFromParent = cond.getParentString();
                        String[] firstValues = {recordName, fieldName, dataFromParent};
                        String recordName2 = cond.getRecordType2();
                        String fieldName2 = cond.getMapName2();
                        String dataFromParent2 = cond.getParentString2();
                        String[] secondValues = {recordName2, fieldName2, dataFromParent2};
                        // A condition compares both of its operand triples. A match on either side
                        // triggers the removal for this old item.
                        boolean mapField = fieldsValue != null && Arrays.equals(fieldsValue, firstValues);
                        boolean mapField2 = fieldsValue != null && Arrays.equals(fieldsValue, secondValues);
                        if (!mapField && !mapField2) {
                            continue;
                        }
                        outboundSash.removeSubListnerFromTreeOnCollapse(oldItem, originTree, sourceTree, oldItems, item,
                                rightToLeft);
                    }
                }
            }
        }
    }

    /**
     * Detaches the line listeners of every item in the subtree, depth first, and drops each one
     * from the sash's old item list. Recursion depth equals the tree depth.
     */
    public static void traverseToRemoveChildLines(OutboundSash outboundSash, TreeItem[] items, Tree sourceTree,
            Tree tree, boolean rightToLeft) {
        if (items != null && items.length > 0) {
            for (int i = 0; i < items.length; i++) {
                TreeItem item = items[i];
                // The parent's listener is removed before its children are visited.
                outboundSash.removeSubListnerFromTree(item, sourceTree, tree, rightToLeft);
                outboundSash.oldItems.remove(item);
                traverseToRemoveChildLines(outboundSash, item.getItems(), sourceTree, tree, rightToLeft);
            }
        }
    }

    // Returns true for a non-empty type that is none of the system record types.
    private static boolean isIgnorableFieldType(String desc) {
        // The comparison ignores case. Null or blank input returns false, and so does any of the
        // listed system types.
        if (desc != null && desc.trim().length() != 0 && !"SESSION_DATA".equalsIgnoreCase(desc)
                && !"VALIDATION_ERRORS".equalsIgnoreCase(desc) && !"PROCESSING_ERRORS".equalsIgnoreCase(desc)
                && !"TRANSLATION_ERRORS".equalsIgnoreCase(desc) && !"STATUS_MESSAGES".equalsIgnoreCase(desc)
                && !"SYSTEM_DATA".equalsIgnoreCase(desc) && !"ACCOUNT_KEYS".equalsIgnoreCase(desc)
                && !"TRADING_PARTNER_KEYS".equalsIgnoreCase(desc)) {
            return true;
        }
        return false;
    }

    // Draws a dotted connector line from the item to the tree edge and registers a paint listener for it.
    public static boolean drawSourceTreeLine(Tree bodyTree, TreeItem item, boolean rightToLeft) {
        Object itemData = item.getData();
        boolean description = false;
        if (itemData instanceof Field) {
            description = isIgnorableFieldType(((Field) itemData).getRecordType());
        } else if (itemData instanceof VariableList) {
            VariableList variableList = (VariableList) itemData;
            int length = variableList.size();
            for (int i = 0; i < length; i++) {
                HashMap fieldMap = ((Variable) variableList.get(i)).getFieldMap();
                // Variables without a RECORD_TYPE entry leave the flag untouched. The first
                // qualifying variable ends the search.
                if (fieldMap != null && fieldMap.containsKey("RECORD_TYPE")) {
                    description = isIgnorableFieldType((String) fieldMap.get("RECORD_TYPE"));
                    if (description) {
                        break;
                    }
                }
            }
        } else if (itemData instanceof Plugin) {
            Plugin plugin = (Plugin) itemData;
            ArrayList pluginFieldList = plugin.getInboundFieldList();
            for (int k = 0; k < pluginFieldList.size(); k++) {
                Field pluginField = (Field) pluginFieldList.get(k);
                // Each plugin field must be non-null here, because its record type is read
                // directly.
                description = isIgnorableFieldType(pluginField.getRecordType());
                if (description) {
                    break;
                }
            }
        } else if (itemData instanceof CustomDBField) {
            CustomDBField customDBField = (CustomDBField) itemData;
            ArrayList customDBFieldList = customDBField.getInboundFieldList();
            for (int k = 0; k < customDBFieldList.size(); k++) {
                Field csDBField = (Field) customDBFieldList.get(k);
                description = isIgnorableFieldType(csDBField.getRecordType());
                if (description) {
                    break;
                }
            }
        } else if (itemData instanceof com.norsalor.bridgegate.Record) {
            com.norsalor.bridgegate.Record record = (com.norsalor.bridgegate.Record) itemData;
            String inBoundRecordName = record.getName();
            while (record.getParentRecord() != null) {
                record = record.getParentRecord();
            }
            // Only the item's own record name is tested. The walk up the parents does not change
            // the result.
            description = isIgnorableFieldType(inBoundRecordName);
        } else if (itemData instanceof Loop) {
            Loop loop = (Loop) itemData;
            String inBoundName = loop.getType();
            description = isIgnorableFieldType(inBoundName);
        } else if (itemData instanceof ConditionalFields) {
            ConditionalFields conditionalFields = (ConditionalFields) itemData;
            Condition con = conditionalFields.getCondition();
            ArrayList<Condition> conditionList = con.getConditionList();
            // There is no break, so the last non-null condition decides the flag. When a condition
            // has no first record type, its second one is used.
            for (Condition condition : conditionList) {
                if (condition != null) {
                    String mapRecord = condition.getRecordType() != null ? condition.getRecordType()
                            : condition.getRecordType2();
                    description = isIgnorableFieldType(mapRecord);
                }
            }
        }
        // Only qualifying items get a line and a listener. The return value tells the caller
        // whether one was drawn.
        if (description) {
            Rectangle treeRectangle = bodyTree.getBounds();
            Rectangle itemRectangle = item.getBounds();
            OriginTreePaintListner listner = new OriginTreePaintListner(bodyTree, item, rightToLeft);
            bodyTree.addPaintListener(listner);
            TreeItem parentItem = item.getParentItem();
            if (parentItem == null) {
                parentItem = item;
            }
            // The hash code keeps items with the same text under the same parent apart. A
            // top-level item uses its own text as its parent part.
            String key = parentItem.getText() + item.getText() + item.hashCode();
            // rightToLeft selects which of the two sash maps owns the listener.
            HashMap map = rightToLeft ? OutboundSash.originTreePaintListnerMap
                    : OutboundSash.originPaintListnerMapInBound;
            addInHashMap(map, key, listner, item);
            // The line is drawn once now. The registered listener redraws it on later paints.
            GC gc = new GC(bodyTree);
            gc.setLineStyle(SWT.LINE_DOT);
            if (rightToLeft) {
                // The line runs at the item's vertical centre, from 10 px left of the item to the
                // tree's x. For example, an item at x=40, y=100, height 20 gives a line at y=110
                // from x=30.
                gc.drawLine(itemRectangle.x - 10, itemRectangle.y + itemRectangle.height / 2, treeRectangle.x,
                        itemRectangle.y + itemRectangle.height / 2);
            } else {
                // Left-to-right lines start at the item's right edge and run to the sum of the
                // item and tree widths.
                gc.drawLine(itemRectangle.x + itemRectangle.width, itemRectangle.y + itemRectangle.height / 2,
                        itemRectangle.width + treeRectangle.width, itemRectangle.y + itemRectangle.height / 2);
            }
            // The GC holds a native handle, so it is released right after drawing.
            gc.dispose();
        }
        return description;
    }

    public static void clearInOutHashMap() {
        if (!destinationTreePaintListnerMap.isEmpty()) {
            destinationTreePaintListnerMap.clear();
        }
        if (!treeMapPaintListnerMap.isEmpty()) {
            treeMapPaintListnerMap.clear();
        }
        if (!treeMapPaintListnerMapInBound.isEmpty()) {
            treeMapPaintListnerMapInBound.clear();
        }
        if (!destinationPaintListnerMapInBound.isEmpty()) {
            destinationPaintListnerMapInBound.clear();
        }
    }

    public static void calcPercentMapped() {
        percentMapped = 0;
        fieldCount = 0;
        mappedCount = 0;

        // Header, body and trailer trees all add to the same counters. Any missing or empty tree
        // is skipped.
        Tree tree = getHeaderTree();
        if (tree != null) {
            if (tree.getItemCount() > 0) {
                countFieldsAndMappedRecurse(tree.getItems());
            }
        }

        tree = getBodyTree();
        if (tree != null) {
            if (tree.getItemCount() > 0) {
                countFieldsAndMappedRecurse(tree.getItems());
            }
        }

        tree = getTrailerTree();
        if (tree != null) {
            if (tree.getItemCount() > 0) {
                countFieldsAndMappedRecurse(tree.getItems());
            }
        }

        if (fieldCount > 0) {
            // Integer division truncates. For example, 2 of 3 mapped gives 66, and 199 of 200
            // gives 99, so only a complete mapping reaches 100.
            percentMapped = (100 * mappedCount / fieldCount);
        }

        Color color = Session.getBlack();
        // The panel is cleared first, so no stale percentage remains when the mode check below
        // fails.
        StatusbarManager.setPanel2a("", color);
        if (percentMapped == 100) {
            color = display.getSystemColor(SWT.COLOR_DARK_GREEN);
        } else if (percentMapped > 74) {
            color = new Color(display, 255, 127, 0);
        } else {
            color = display.getSystemColor(SWT.COLOR_RED);
        }
        // Update status bar if in Outbound Mode or Mapmode
        String text = StatusbarManager.getPanel2();
        // The percentage is shown only while the panel text starts with the outbound or map-mode
        // label.
        if ((text.startsWith(LocalizedText.getLocalizedString("STAT_OUTBOUND")) || (text.startsWith(LocalizedText.getLocalizedString("STAT_MAPMODE"))))) {
            StatusbarManager.setPanel2a(" " + percentMapped + " %  " + LocalizedText.getLocalizedString("STAT_MAPPED"), color);
        }
    }

    private static void countFieldsAndMappedRecurse(TreeItem[] items) {
        for (int i = 0; i < items.length; i++) {
            TreeItem item = items[i];
            Object obj = item.getData();
            // Fields always count. Loops count only in XML mode, because there they map like
            // fields.
            if ((obj instanceof Field) || ((obj instanceof Loop) && isXML())) {
                fieldCount++;
                // Any image other than the question mark counts as mapped, including an error image.
                if ((item.getImage() != null) && !(item.getImage().equals(ImageManager.imgQuestion24x16))) {
                    mappedCount++;
                }
            }
            // Children are counted whatever the parent's type.
            if (item.getItemCount() > 0) {
                countFieldsAndMappedRecurse(item.getItems());
            }
        }
    }

    /**
     * Inserts a copy of the node right after item, under the same parent, with the node's children
     * copied too. item must have a parent item, and the incoming result is ignored.
     */
    public static TreeItem displayFieldToNextPosition(TreeItem result, TreeItem item, TreeItemHolder node) {
        Object data = node.getData();
        TreeItem treeItem = item.getParentItem();
        // The index is taken from item's position within treeItem, so the new entry lands directly
        // after it.
        int nextIndex = getNextIndex(item, treeItem);
        result = new TreeItem(treeItem, SWT.NONE, nextIndex);
        result.setText(data.toString());
        result.setData(data);
        setIcon(data, result, isHeader(), isTrailer());
        if (node.getItemCount() > 0) {
            recurseChildren(node, result);
        }
        return result;
    }

    /**
     * Shows the label beneath the tab folder. The folder's bottom is raised to 85 px above the
     * form's edge, which is 2*5 + 75, to leave room for the label.
     */
    private static void setLblFieldPropsLayout(OutboundSash sash, String str) {
        sash.lblFieldProps.setText(str);
        sash.lblFieldProps.setVisible(true);
        FormData fd = (FormData) sash.tabFolder.getLayoutData();
        fd.bottom = new FormAttachment(100, -(2 * 5) - 75);
        fd = new FormData();
        fd.top = new FormAttachment(sash.tabFolder, 8);
        fd.left = new FormAttachment(0, 10);
        sash.lblFieldProps.setLayoutData(fd);
        sash.recordTreeComposite.layout();
    }


    /**
     * Only the subtree under the first top-level body item is scanned. A failure is logged, and
     * numbering then continues from what was found.
     */
    public static String createNewElementName() {
        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        OutboundSash outboundSash = (OutboundSash) currentSash;
        Tree bodyTree = outboundSash.bodyTree;

        // Result is the localized "unnamed" text with some number appended.
        String retVal = LocalizedText.getLocalizedString("UNNAMED");
        int bodyNum = 0;
        try {
            // First child should be "Body"
            TreeItem[] items = bodyTree.getItems();
            if (items.length > 0) {
                TreeItem item = items[0];
                // Children of "Body" are the "records"
                items = item.getItems();
                if (items.length > 0) {
                    for (int i = 0; i < items.length; i++) {
                        item = items[i];
                        bodyNum = createNewElementNameRecurse(item, bodyNum);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The next name is one above the highest number in use. For example, Unnamed3 and Unnamed7
        // give Unnamed8, and no matches give Unnamed1.
        bodyNum = bodyNum + 1;
        return (retVal + bodyNum);
    }

    private static int createNewElementNameRecurse(TreeItem parentItem, int newNumber) {
        String retVal = LocalizedText.getLocalizedString("UNNAMED");
        String thisItemName = parentItem.getText();
        // Remove some formatting characters
        thisItemName = thisItemName.replace('<', ' ');
        thisItemName = thisItemName.replace('>', ' ');
        thisItemName = thisItemName.trim();
        boolean okToTest = false;

        // Only XML loops and XML fields that are not attributes are tested.
        Object obj = parentItem.getData();
        if ((obj instanceof Loop) || (obj instanceof Field)) {
            if (obj instanceof Loop) {
                Loop lop = (Loop) obj;
                if (lop.isXML) {
                    okToTest = true;
                }
            } else if (obj instanceof Field) {
                Field fld = (Field) obj;
                if (fld.isXML && !fld.isAttribute()) {
                    okToTest = true;
                }
            }
            // The prefix test ignores case, and the number must be the whole remaining suffix.
            if (okToTest && (thisItemName != null) && (thisItemName.toUpperCase().startsWith(retVal.toUpperCase()))) {
                try {
                    String strNumber = thisItemName.substring(thisItemName.indexOf(retVal) + retVal.length());
                    if (strNumber != null && !strNumber.isEmpty() && TextUtil.isNumeric(strNumber)) {
                        int thisNumber = Integer.parseInt(strNumber);
                        newNumber = Math.max(thisNumber, newNumber);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        // Now check children (if any)
        TreeItem[] items = parentItem.getItems();
        if (items.length > 0) {
            for (int i = 0; i < items.length; i++) {
                TreeItem item = items[i];
                newNumber = createNewElementNameRecurse(item, newNumber);
            }
        }
        return newNumber;
    }

    /**
     * Same numbering as element names, but only XML attribute fields are counted. Elements and
     * attributes therefore have separate sequences.
     */
    public static String createNewAttributeName() {
        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        OutboundSash outboundSash = (OutboundSash) currentSash;
        Tree bodyTree = outboundSash.bodyTree;

        // Result is the localized "unnamed" text with some number appended.
        String retVal = LocalizedText.getLocalizedString("UNNAMED");
        int bodyNum = 0;
        try {
            // first child should be "Body"
            TreeItem[] items = bodyTree.getItems();
            if (items.length > 0) {
                TreeItem item = items[0];
                // Children of "Body" are the "records"
                items = item.getItems();
                if (items.length > 0) {
                    for (int i = 0; i < items.length; i++) {
                        item = items[i];
                        bodyNum = createNewAttributeNameRecurse(item, bodyNum);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        bodyNum = bodyNum + 1;
        return retVal + bodyNum;
    }

    private static int createNewAttributeNameRecurse(TreeItem parentItem, int newNumber) {
        String retVal = LocalizedText.getLocalizedString("UNNAMED");
        String thisItemName = parentItem.getText();
        // trim off the prepended "Attribute:"
        thisItemName = thisItemName.replace("Attribute:", "");
        thisItemName = thisItemName.trim();

        // Test attributes (only "fields" can be attributes).
        Object obj = parentItem.getData();
        if (obj instanceof Field) {
            Field fld = (Field) obj;
            if (fld.isXML && fld.isAttribute()) {
                if ((thisItemName != null) && (thisItemName.toUpperCase().startsWith(retVal.toUpperCase()))) {
                    try {
                        String strNumber = thisItemName.substring(thisItemName.indexOf(retVal) + retVal.length());
                        if (strNumber != null && !strNumber.isEmpty() && TextUtil.isNumeric(strNumber)) {
                            int thisNumber = Integer.parseInt(strNumber);
                            newNumber = Math.max(thisNumber, newNumber);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        // now check element children (if any)
        TreeItem[] items = parentItem.getItems();
        if (items.length > 0) {
            for (int i = 0; i < items.length; i++) {
                TreeItem item = items[i];
                newNumber = createNewAttributeNameRecurse(item, newNumber);
            }
        }
        return newNumber;
    }

    public static void createNewRecordEditRule() {
        // selectedItemScreen must be a LoopScreen here, or the cast throws.
        LoopScreen screen = (LoopScreen) selectedItemScreen;
        Tree fieldRuleTree = screen.fieldRuleTree;

        // Enable the second item of the rule tree's menu.
        Menu condMenu = fieldRuleTree.getMenu();
        // The rule tree's menu must have at least two items.
        condMenu.getItem(1).setEnabled(true);

        EditRule rule = new EditRule();
        rule.setRuleType("FIELD_RULE");
        // The selected item must be a Loop. The rule is attached to it before the tree item is
        // created.
        Loop loop = (Loop) DataProvider.getSelectedItem();
        loop.addRule(rule);

        // The new item is added at the end of the tree, then selected, so selectEditRule works on
        // it.
        TreeItem item = new TreeItem(fieldRuleTree, 0);
        item.setText(LocalizedText.getLocalizedString("TXT_INKNOWN_RULE_TYPE"));
        item.setData(rule);
        item.setImage(ImageManager.imgEditRule16);
        fieldRuleTree.setSelection(new TreeItem[]{item});
        screen.selectEditRule();
    }
}
