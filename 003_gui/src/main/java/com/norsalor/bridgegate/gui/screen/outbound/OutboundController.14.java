package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.Condition;
import com.norsalor.bridgegate.ConditionalFields;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.Variable;
import com.norsalor.bridgegate.VariableList;
import com.norsalor.bridgegate.db.CustomDBField;
import com.norsalor.bridgegate.gui.controller.TemplateController;
import com.norsalor.bridgegate.plugin.Plugin;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class OutboundController extends TemplateController {

    static boolean flag = false;

    /**
     * Depth-first walk over every item under items. It draws a mapping line from itemFrom to each
     * destination item whose identity matches fieldValues. Matching depends on the item's data
     * type: field groups, records, fields, variables, custom DB fields, plugins and conditional
     * fields. When a line is drawn, the matching line on the origin tree is drawn as well. If a
     * disposed item is met, the whole call at this level stops, and its remaining siblings are
     * skipped.
     */
    private static void traverseRecurse(final Tree tree, TreeItem items[],
            TreeItem itemFrom, boolean rightToLeft, Tree OriginTree,
            String[] fieldValues) {
        boolean proceed = false;

        if (items != null && items.length > 0) {
            for (int i = 0; i < items.length; i++) {
                TreeItem item = items[i];

                if (item.isDisposed()) {
                    return;
                }
                final Object itemData = item.getData();
                Object dataFrom = itemFrom.getData();
                if (itemData instanceof com.norsalor.bridgegate.FieldGroup) {
                    final FieldGroup fg = (FieldGroup) itemData;
                    // The identity triple for a field group is record type, the fixed marker
                    // "INTERNAL_ALL", and parent. Nulls become "" so the comparison is by value.
                    // fieldValues must carry "" rather than null for a missing part.
                    final String[] fieldStrings = new String[3];
                    fieldStrings[0] = (fg.getRecordType() != null ? fg.getRecordType() : ""); //NOI18N
                    fieldStrings[1] = "INTERNAL_ALL"; //NOI18N
                    fieldStrings[2] = (fg.getParentStringSimple() != null ? fg.getParentStringSimple() : ""); //NOI18N

                    if (fieldStrings != null && fieldValues != null && Arrays.equals(fieldStrings, fieldValues)) {
                        proceed = drawLineOnDestinationTreeAndMappingPanel(tree, item, itemFrom, rightToLeft);
                    }
                    if (proceed) {
                        drawSourceTreeLine(OriginTree, itemFrom, rightToLeft);
                    }
                } else if (itemData instanceof com.norsalor.bridgegate.Record) {
                    final com.norsalor.bridgegate.Record record = (com.norsalor.bridgegate.Record) itemData;
                    // Records compare on name, record type and parent. Unlike field groups, nulls
                    // are kept as they are, and Arrays.equals treats two nulls in the same
                    // position as equal.
                    final String[] fieldStrings = new String[3];
                    fieldStrings[0] = record.getName();
                    fieldStrings[1] = record.getRecordType();
                    fieldStrings[2] = record.getParentStringSimple();
                    if (fieldStrings != null && fieldValues != null && Arrays.equals(fieldStrings, fieldValues)) {
                        proceed = drawLineOnDestinationTreeAndMappingPanel(tree, item, itemFrom, rightToLeft);
                    }
                    if (proceed) {
                        drawSourceTreeLine(OriginTree, itemFrom, rightToLeft);
                    }
                } else if (itemData instanceof com.norsalor.bridgegate.Loop) {
                    final com.norsalor.bridgegate.Loop loop = (com.norsalor.bridgegate.Loop) itemData;
                    // For a record loop control, the loop's source name is the name to match, not
                    // its type.
                    String inBoundName = loop.getType();
                    if ("RECORD_LOOP_CONTROL".equals(inBoundName)) {
                        inBoundName = loop.getLoopSourceName();
                    }
                    // The loop item's ancestors are expanded before drawing, so the line end is
                    // visible. This happens whether or not a match is found.
                    expandParentNodes(item);
                    proceed = false;
                    proceed = drawLineToLoopTypeField(inBoundName, loop.getParentString(), tree, item, itemFrom, rightToLeft);
                    if (proceed) {
                        drawSourceTreeLine(OriginTree, itemFrom, rightToLeft);
                    }
                } else if (itemData instanceof com.norsalor.bridgegate.Field) {
                    final com.norsalor.bridgegate.Field field = (com.norsalor.bridgegate.Field) itemData;
                    String[] fieldStrings = getValuesFromItemData(field);
                    expandParentNodes(item);

                    if (fieldStrings != null && fieldValues != null && Arrays.equals(fieldStrings, fieldValues)) {
                        proceed = drawLineOnDestinationTreeAndMappingPanel(tree, item, itemFrom, rightToLeft);
                        if (proceed) {
                            drawSourceTreeLine(OriginTree, itemFrom, rightToLeft);
                        }
                    }
                } else if (itemData instanceof VariableList) {
                    final VariableList variableList = (VariableList) itemData;
                    proceed = drawLineToVariableTypeField(variableList, fieldValues, tree, item, itemFrom, rightToLeft);
                    if (proceed) {
                        drawSourceTreeLine(OriginTree, itemFrom, rightToLeft);
                    }
                } else if (itemData instanceof com.norsalor.bridgegate.db.CustomDBField) {
                    final com.norsalor.bridgegate.db.CustomDBField customDBField = (com.norsalor.bridgegate.db.CustomDBField) itemData;
                    proceed = drawLineToCustomDBTypeField(customDBField, fieldValues, tree, item, itemFrom, rightToLeft);
                    if (proceed) {
                        drawSourceTreeLine(OriginTree, itemFrom, rightToLeft);
                    }
                } else if (itemData instanceof com.norsalor.bridgegate.plugin.Plugin) {
                    final com.norsalor.bridgegate.plugin.Plugin plugin = (com.norsalor.bridgegate.plugin.Plugin) itemData;
                    proceed = drawLineToPluginTypeField(plugin, fieldValues, tree, item, itemFrom, rightToLeft);
                    if (proceed) {
                        drawSourceTreeLine(OriginTree, itemFrom, rightToLeft);
                    }
                } else if (itemData instanceof com.norsalor.bridgegate.ConditionalFields) {
                    final ConditionalFields conditionalFiels = (ConditionalFields) itemData;
                    proceed = drawLineToConditionalField(conditionalFiels, fieldValues, tree, item, itemFrom, rightToLeft, OriginTree);
                    if (proceed) {
                        drawSourceTreeLine(OriginTree, itemFrom, rightToLeft);
                    }

                }
                // This check is separate from the destination-type chain above. When the dragged
                // source is itself a loop, every destination item is also tested against that
                // loop, so one item can get lines from both checks.
                if (dataFrom instanceof com.norsalor.bridgegate.Loop) {
                    final com.norsalor.bridgegate.Loop loop = (com.norsalor.bridgegate.Loop) dataFrom;
                    String inBoundName = loop.getType();
                    if ("RECORD_LOOP_CONTROL".equals(inBoundName)) {
                        inBoundName = loop.getLoopSourceName();
                    }
                    proceed = false;
                    proceed = drawLineFromLoopTypeField(inBoundName, loop.getParentString(), tree, item, itemFrom, rightToLeft);
                    if (proceed) {
                        drawSourceTreeLine(OriginTree, itemFrom, rightToLeft);
                    }
                }
                // Recursion covers every child, including children of items that already matched.
                traverseRecurse(tree, item.getItems(), itemFrom, rightToLeft, OriginTree, fieldValues);
            }
        }
    }

    public static void drawLineToRecordTypeField(Tree tree, TreeItem itemFrom, TreeItem itemTo, Boolean rightToLeft) {
        return;


    }

    /**
     * Returns one identity triple per mapping source held by the item: record type, map name and
     * parent. Variables, plugins, custom DB fields and conditional fields can give several
     * triples. A conditional field gives two per condition, one for each operand. Returns null for
     * data with no known type, and callers treat null as "match on the item itself".
     */
    public static java.util.ArrayList getFieldValuesOfSelectedItem(TreeItem item) {
        ArrayList list = new ArrayList();
        Object dataFrom = item.getData();
        String[] fieldVaues = null;
        if (dataFrom instanceof com.norsalor.bridgegate.Field) {
            final com.norsalor.bridgegate.Field fieldFrom = (com.norsalor.bridgegate.Field) dataFrom;
            fieldVaues = getValuesFromItemData(fieldFrom);
            list.add(fieldVaues);
        } else if (dataFrom instanceof VariableList) {
            VariableList variableList = (VariableList) dataFrom;
            for (final java.util.Iterator itr = variableList.iterator(); itr.hasNext();) {
                final Variable variable = (Variable) itr.next();
                final java.util.HashMap fieldMap = variable.getFieldMap();
                if (fieldMap != null) {
                    // Variables without a field map are skipped and add no triple.
                    final String recordName1 = (String) fieldMap.get("RECORD_TYPE");
                    final String fieldName1 = (String) fieldMap.get("MAPNAME");
                    final String dataFromParent1 = (String) fieldMap.get("PARENT");
                    fieldVaues = new String[]{recordName1, fieldName1, dataFromParent1};
                    list.add(fieldVaues);
                }

            }
        } else if (dataFrom instanceof com.norsalor.bridgegate.plugin.Plugin) {
            final com.norsalor.bridgegate.plugin.Plugin plugin = (com.norsalor.bridgegate.plugin.Plugin) dataFrom;
            // Null entries in the inbound field list are skipped. The list itself must not be
            // null.
            final java.util.ArrayList pluginFieldList = plugin.getInboundFieldList();
            int length = pluginFieldList.size();
            for (int s = 0; s < length; s++) {
                final com.norsalor.bridgegate.Field pluginField = (com.norsalor.bridgegate.Field) pluginFieldList.get(s);
                if (pluginField != null) {
                    fieldVaues = getValuesFromItemData(pluginField);
                    list.add(fieldVaues);
                }
            }

        } else if (dataFrom instanceof com.norsalor.bridgegate.db.CustomDBField) {
            final com.norsalor.bridgegate.db.CustomDBField customDBField = (com.norsalor.bridgegate.db.CustomDBField) dataFrom;

            final java.util.ArrayList customdbFieldList = customDBField.getInboundFieldList();
            int length = customdbFieldList.size();
            for (int s = 0; s < length; s++) {
                final Field customField = (Field) customdbFieldList.get(s);
                if (customField != null) {
                    fieldVaues = getValuesFromItemData(customField);
                    list.add(fieldVaues);
                }

            }
        } else if (dataFrom instanceof com.norsalor.bridgegate.ConditionalFields) {
            final ConditionalFields conditinalFields = (ConditionalFields) dataFrom;
            final Condition condition = conditinalFields.getCondition();
            // Each condition adds its first operand and then its second operand, in that order.
            final java.util.ArrayList<Condition> Conditionlist = condition.getConditionList();

            for (Condition cond : Conditionlist) {
                String recordName1 = cond.getRecordType();
                String fieldName1 = cond.getMapName();
                String dataFromParent1 = cond.getParentString();
                fieldVaues = new String[]{recordName1, fieldName1, dataFromParent1};
                list.add(fieldVaues);
                String recordName2 = cond.getRecordType2();
                String fieldName2 = cond.getMapName2();
                String dataFromParent2 = cond.getParentString2();
                fieldVaues = new String[]{recordName2, fieldName2, dataFromParent2};
                list.add(fieldVaues);
            }
        } else {
            list = null;
        }

        return list;
    }

    /**
     * Collects the items of parentTree that are mapped to the clicked item.
     *
     * @param OriginTree
     * @param itemClicked
     * @param parentTree
     * @return ArrayList
     */
    public static java.util.ArrayList getMappedItems(Tree OriginTree, final TreeItem itemClicked, final Tree parentTree) {
        final java.util.ArrayList fieldList = getFieldValuesOfSelectedItem(itemClicked);
        java.util.ArrayList mappedList = new ArrayList();
        if (fieldList != null) {
            for (int counter = 0; counter < fieldList.size(); counter++) {
                String[] fieldValues = (String[]) fieldList.get(counter);
                if (parentTree != null) {
                    TreeItem items[] = parentTree.getItems();
                    getMappedItemsByTraversingTree(items, itemClicked, fieldValues, mappedList);
                }
            }
        } else {
            // The clicked item has no triples, so matching falls back to the loop checks that use
            // itemFrom's data directly.
            if (parentTree != null) {
                TreeItem items[] = parentTree.getItems();
                getMappedItemsByTraversingTree(items, itemClicked, null, mappedList);
            }
        }
        return mappedList;
    }

    /**
     * Adds to mappedItems, in depth-first order, every item that matches fieldValues or the
     * clicked item's loop. The rules follow traverseRecurse, but nothing is drawn.
     */
    private static void getMappedItemsByTraversingTree(TreeItem items[], TreeItem itemFrom, String[] fieldValues, java.util.ArrayList mappedItems) {

        if (items != null && items.length > 0) {
            for (int i = 0; i < items.length; i++) {
                final TreeItem item = items[i];
                final Object itemData = item.getData();
                Object dataFrom = itemFrom.getData();

                if (itemData instanceof Loop) {
                    final Loop loop = (Loop) itemData;
                    final String inBoundName = loop.getType();

                    // Expanding happens for every loop visited, even ones that do not match.
                    expandParentNodes(item);
                    // XML layouts match a loop by the triple of its field. Other layouts match it
                    // by record name plus the record's parent path.
                    if (isXML()) {
                        final String[] fieldStrings = getValuesFromItemData(loop.getField());
                        if (fieldStrings != null) {
                            if (fieldStrings.length > 0 && fieldStrings != null && fieldValues != null && Arrays.equals(fieldStrings, fieldValues)) {
                                mappedItems.add(item);
                            }
                        }
                    } else {
                        if (dataFrom instanceof com.norsalor.bridgegate.Record) {
                            final String parentName = loop.getParentString();
                            com.norsalor.bridgegate.Record record = (com.norsalor.bridgegate.Record) dataFrom;
                            String recordName = "";
                            StringBuilder recordParentName = new StringBuilder(100);
                            if (record != null) {
                                recordName = record.getName();
                                // A null parent record ends the walk. The loop variable is
                                // reassigned, so record no longer points at the clicked record
                                // after this. The name was read above for that reason.
                                for (; record.getParentRecord() != null; record = record.getParentRecord()) {
                                    recordParentName.insert(0, (char) 30 + record.getParent());
                                }
                                recordParentName = new StringBuilder(recordParentName.toString());

                                if (inBoundName != null && inBoundName.equals(recordName) && parentName != null && parentName.equals(recordParentName.toString().trim())) {
                                    mappedItems.add(item);
                                }
                            }
                        }
                    }

                } else if (itemData instanceof Field) {
                    final Field field = (Field) itemData;
                    final String[] fieldStrings = getValuesFromItemData(field);

                    if (fieldStrings != null && fieldValues != null && Arrays.equals(fieldStrings, fieldValues)) {
                        mappedItems.add(item);
                    }
                } else if (itemData instanceof VariableList) {
                    final VariableList variableList = (VariableList) itemData;

                    // One item is added once for each variable that matches, so a list holding
                    // repeated variables adds it repeatedly.
                    if (variableList != null && variableList.size() > 0) {
                        for (java.util.Iterator iterator = variableList.iterator(); iterator.hasNext();) {
                            Variable variable = (Variable) iterator.next();
                            HashMap hashMap = variable.getFieldMap();
                            String recordName = (String) hashMap.get("RECORD_TYPE");
                            String fieldName = (String) hashMap.get("MAPNAME");
                            // The parent comes from the variable's field, not from the "PARENT"
                            // entry of the map that getFieldValuesOfSelectedItem reads.
                            final String itemDataParent = getParentName(variable.getField());
                            String[] mappingValues = new String[]{recordName, fieldName, itemDataParent};

                            if (mappingValues != null && fieldValues != null && Arrays.equals(mappingValues, fieldValues)) {
                                mappedItems.add(item);
                            }
                        }
                    }
                } else if (itemData instanceof com.norsalor.bridgegate.db.CustomDBField) {
                    final com.norsalor.bridgegate.db.CustomDBField customDBField = (com.norsalor.bridgegate.db.CustomDBField) itemData;
                    String[] fieldStrings = null;

                    dataFrom = itemFrom.getData();
                    final java.util.ArrayList customDBFieldList = customDBField.getInboundFieldList();
                    for (int s = 0; s < customDBFieldList.size(); s++) {
                        final Field custField = (Field) customDBFieldList.get(s);
                        fieldStrings = getValuesFromItemData(custField);

                        // Each inbound field that matches adds the item again.
                        if (fieldValues != null && fieldStrings != null && Arrays.equals(fieldValues, fieldStrings)) {
                            mappedItems.add(item);
                        }
                    }
                } else if (itemData instanceof com.norsalor.bridgegate.plugin.Plugin) {
                    final com.norsalor.bridgegate.plugin.Plugin plugin = (com.norsalor.bridgegate.plugin.Plugin) itemData;


                    dataFrom = itemFrom.getData();
                    if (dataFrom instanceof com.norsalor.bridgegate.Field) {
                        final java.util.ArrayList pluginFieldList = plugin.getInboundFieldList();
                        for (int s = 0; s < pluginFieldList.size(); s++) {
                            final com.norsalor.bridgegate.Field pluginField = (com.norsalor.bridgegate.Field) pluginFieldList.get(s);
                            getValuesFromItemData(pluginField);

                        }
                    }

                } else if (itemData instanceof com.norsalor.bridgegate.ConditionalFields) {
                    final ConditionalFields conditionalFiels = (ConditionalFields) itemData;
                    final Condition condition = conditionalFiels.getCondition();
                    final java.util.ArrayList<Condition> Conditionlist = condition.getConditionList();
                    for (Condition cond : Conditionlist) {
                        String fieldName = cond.getMapName();
                        String recordName = cond.getRecordType();
                        String itemDataParent = cond.getParentString();

                        String[] mappingValues = new String[]{recordName, fieldName, itemDataParent};

                        // Either operand of a condition can match. When both match, the item is
                        // added twice.
                        if (mappingValues != null && fieldValues != null && Arrays.equals(fieldValues, mappingValues)) {
                            mappedItems.add(item);


                        }

                        fieldName = cond.getMapName2();
                        recordName = cond.getRecordType2();
                        itemDataParent = cond.getParentString2();
                        mappingValues = new String[]{recordName, fieldName, itemDataParent};

                        if (mappingValues != null && fieldValues != null && Arrays.equals(fieldValues, mappingValues)) {
                            mappedItems.add(item);
                        }


                    }
                }

                if (dataFrom instanceof com.norsalor.bridgegate.Loop) {
                    final Loop loop = (Loop) dataFrom;
                    loop.getType();

                    // A loop source in XML mode matches only field items, and only when no triple
                    // was given. In that case the item's own triple is compared with the loop
                    // field's triple.
                    if (isXML()) {
                        final String[] fieldStrings = getValuesFromItemData(loop.getField());
                        if (fieldStrings != null && fieldStrings.length > 0 && itemData instanceof Field) {
                            if (fieldValues == null) {
                                String[] fvalues = getValuesFromItemData((Field) itemData);
                                if (Arrays.equals(fieldStrings, fvalues)) {
                                    mappedItems.add(item);
                                }
                            }
                        }
                    } else {
                        // In non-XML mode the loop's type is the record name to match. Unlike
                        // traverseRecurse, the record loop control's source name is not used here.
                        final String inboundFieldParent = loop.getParentString();
                        final String inboundFieldName = loop.getType();

                        if (itemData instanceof com.norsalor.bridgegate.Record) {
                            com.norsalor.bridgegate.Record record = (com.norsalor.bridgegate.Record) itemData;

                            String recordName = "";
                            if (record != null) {
                                recordName = record.getName();
                                StringBuilder recordParentName = new StringBuilder();

                                for (; record.getParentRecord() != null; record = record.getParentRecord()) {
                                    recordParentName.insert(0, (char) 30 + record.getParent());
                                }

                                recordParentName = new StringBuilder(recordParentName.toString());

                                if (inboundFieldName != null && inboundFieldName.equals(recordName) && inboundFieldParent != null && inboundFieldParent.equals(recordParentName.toString().trim())) {
                                    //if matching record is obtained
                                    mappedItems.add(item);
                                }

                            }
                        }
                    }
                }

                // traverse the tree recursively

                getMappedItemsByTraversingTree(item.getItems(), itemFrom, fieldValues, mappedItems);
            }
        }
    }

    /**
     * Destination-side loop match, used when the dragged item is a loop. A record matches on name
     * and root-down parent path. A field matches on map name and parent. On a match, ancestors are
     * expanded and the draw result is returned.
     */
    private static boolean drawLineFromLoopTypeField(String inboundFieldName, String inboundFieldParent, final Tree tree, final TreeItem item, TreeItem itemFrom, boolean rightToLeft) {

        final Object itemData = item.getData();
        if (itemData instanceof com.norsalor.bridgegate.Record) {
            com.norsalor.bridgegate.Record record = (com.norsalor.bridgegate.Record) itemData;

            String recordName = "";
            if (record != null) {
                recordName = record.getName();
                StringBuilder recordParentName = new StringBuilder();

                for (; record.getParentRecord() != null; record = record.getParentRecord()) {
                    recordParentName.insert(0, (char) 30 + record.getParent());
                }

                recordParentName = new StringBuilder(recordParentName.toString());

                if (inboundFieldName != null && inboundFieldName.equals(recordName) && inboundFieldParent != null && inboundFieldParent.equals(recordParentName.toString().trim())) {
                    //if matching record is obtained
                    expandParentNodes(item);
                    boolean flag = drawLineOnDestinationTreeAndMappingPanel(tree, item, itemFrom, rightToLeft);
                    return flag;
                }

            }

        } else if (itemData instanceof com.norsalor.bridgegate.Field) {
            final com.norsalor.bridgegate.Field field = (com.norsalor.bridgegate.Field) itemData;
            final String mapName = field.getMapName();                  //map name loaded on tree

            final String parentName = getParentNameOfField(field);

            // Both sides are trimmed here. The record branch above trims only the built path.
            if (inboundFieldName != null && inboundFieldName.equals(mapName) && inboundFieldParent != null && inboundFieldParent.trim().equals(parentName.toString().trim())) {
                expandParentNodes(item);
                final boolean flag = drawLineOnDestinationTreeAndMappingPanel(tree, item, itemFrom, rightToLeft);
                return flag;
            }
        }
        return false;
    }

    /**
     * Source-side loop match, used when the destination item is a loop. itemFrom's record or field
     * must carry the loop's name and parent. Other source types never match.
     */
    private static boolean drawLineToLoopTypeField(String inBoundName, String parentName, final Tree tree, final TreeItem item, TreeItem itemFrom, boolean rightToLeft) {

        final Object dataFrom = itemFrom.getData();

        if (dataFrom instanceof com.norsalor.bridgegate.Record) {

            com.norsalor.bridgegate.Record record = (com.norsalor.bridgegate.Record) dataFrom;

            String recordName = "";
            StringBuilder recordParentName = new StringBuilder(100);

            if (record != null) {
                recordName = record.getName();
                for (; record.getParentRecord() != null; record = record.getParentRecord()) {
                    recordParentName.insert(0, (char) 30 + record.getParent());
                }
                recordParentName = new StringBuilder(recordParentName.toString());

                if (inBoundName != null && inBoundName.equals(recordName) && parentName != null && parentName.equals(recordParentName.toString().trim())) {
                    //if record name and parent name are matched
                    expandParentNodes(item);
                    boolean flag = drawLineOnDestinationTreeAndMappingPanel(tree, item, itemFrom, rightToLeft);
                    return flag;
                }
            }
        } else if (dataFrom instanceof com.norsalor.bridgegate.Field) {
            final com.norsalor.bridgegate.Field field = (com.norsalor.bridgegate.Field) dataFrom;
            final String mapName = field.getMapName();                  //map name loaded on tree
            final String fieldParentName = getParentNameOfField(field);

            if (inBoundName != null && inBoundName.equals(mapName) && parentName != null && parentName.equals(fieldParentName.toString().trim())) {
                //if matching field is obtained
                expandParentNodes(item);
                final boolean flag = drawLineOnDestinationTreeAndMappingPanel(tree, item, itemFrom, rightToLeft);
                return flag;

            }
        }
        return false;
    }

    /**
     * Tries each condition's first operand, then its second. The first match draws and returns,
     * even when the draw reports false.
     */
    private static boolean drawLineToConditionalField(ConditionalFields conditionalFiels, String[] fieldValues, final Tree tree, final TreeItem item, TreeItem itemFrom, boolean rightToLeft, Tree OriginTree) {

        final Condition condition = conditionalFiels.getCondition();
        final java.util.ArrayList<Condition> Conditionlist = condition.getConditionList();
        for (Condition cond : Conditionlist) {

            String fieldName = cond.getMapName();
            String recordName = cond.getRecordType();
            String itemDataParent = cond.getParentString();

            String[] mappingValues = new String[]{recordName, fieldName, itemDataParent};

            if (mappingValues != null && fieldValues != null && Arrays.equals(fieldValues, mappingValues)) {
                expandParentNodes(item);
                boolean flag = drawLineOnDestinationTreeAndMappingPanel(tree, item, itemFrom, rightToLeft);
                return flag;

            }

            fieldName = cond.getMapName2();
            recordName = cond.getRecordType2();
            itemDataParent = cond.getParentString2();
            mappingValues = new String[]{recordName, fieldName, itemDataParent};

            if (mappingValues != null && fieldValues != null && Arrays.equals(fieldValues, mappingValues)) {
                expandParentNodes(item);
                boolean flag = drawLineOnDestinationTreeAndMappingPanel(tree, item, itemFrom, rightToLeft);
                return flag;

            }

        }
        return false;
    }

    /**
     * Unlike the conditional case, a failed draw keeps searching the later inbound fields. The
     * call returns true on the first successful draw.
     */
    private static boolean drawLineToCustomDBTypeField(com.norsalor.bridgegate.db.CustomDBField customDBField, String[] fieldVaues, final Tree tree, final TreeItem item, TreeItem itemFrom, boolean rightToLeft) {
        String[] fieldStrings = null;
        itemFrom.getData();
        boolean flag = false;
        final java.util.ArrayList customDBFieldList = customDBField.getInboundFieldList();
        for (int s = 0; s < customDBFieldList.size(); s++) {
            final Field custField = (Field) customDBFieldList.get(s);
            fieldStrings = getValuesFromItemData(custField);

            if (fieldVaues != null && fieldStrings != null && Arrays.equals(fieldVaues, fieldStrings)) {
                expandParentNodes(item);
                flag = drawLineOnDestinationTreeAndMappingPanel(tree, item, itemFrom, rightToLeft);
                if (flag) {
                    return flag;
                }


            }
        }
        return flag;
    }

    /**
     * Draws for the first variable that matches and draws successfully. Returns false when the
     * list is null or empty.
     */
    private static boolean drawLineToVariableTypeField(final VariableList variableList, String[] fieldValues, final Tree tree, final TreeItem item, TreeItem itemFrom, boolean rightToLeft) {
        itemFrom.getData();
        boolean flag = false;


        if (variableList != null && variableList.size() > 0) {
            for (java.util.Iterator iterator = variableList.iterator(); iterator.hasNext();) {
                Variable variable = (Variable) iterator.next();
                HashMap hashMap = variable.getFieldMap();
                String recordName = (String) hashMap.get("RECORD_TYPE");
                String fieldName = (String) hashMap.get("MAPNAME");
                final String itemDataParent = getParentName(variable.getField());
                String[] mappingValues = new String[]{recordName, fieldName, itemDataParent};

                if (mappingValues != null && fieldValues != null && Arrays.equals(mappingValues, fieldValues)) {
                    expandParentNodes(item);
                    flag = drawLineOnDestinationTreeAndMappingPanel(tree, item, itemFrom, rightToLeft);
                    if (flag) {
                        return flag;
                    }
                }
            }
        }
        return flag;
    }
}
