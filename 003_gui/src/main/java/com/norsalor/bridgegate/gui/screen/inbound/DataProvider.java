/*
 * Static bridge between the inbound template screens and the template being edited, which is read
 * from the session under "SELECTED_INBOUND_TEMPLATE_MAINTENANCE" on every call. Most methods read
 * or write one setting, either as a direct property of that template or as a string entry in its
 * header map, where flags are kept as "TRUE"/"FALSE". Other methods walk the SWT trees that
 * InboundController exposes to build combo lists, find records and map names, and work out field
 * positions. Renaming a record pushes the new name through its mapping conditions, its child
 * records and fields, the header/trailer/root keys and the session save cache.
 * getRecordTypeComboValues stores a combined record list in the session, and
 * getAttributeNamesForRecordType reads it back, so the first must run before the second.
 */
package com.norsalor.bridgegate.gui.screen.inbound;

import com.google.common.collect.Lists;
import com.norsalor.bridgegate.Condition;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.Record;
import com.norsalor.bridgegate.datatypes.DataType;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundController;
import com.norsalor.bridgegate.gui.screen.save.InboundTemplateChanges;
import com.norsalor.bridgegate.gui.screen.save.MappingChanges;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.importUtils.dr.edi.EDIRelease;
import com.norsalor.bridgegate.importUtils.dr.hl7.HL7DataTypes;
import com.norsalor.bridgegate.importUtils.dr.hl7.HL7MessageTypes;
import com.norsalor.bridgegate.importUtils.dr.hl7.HL7MsgStructIdSegments;
import com.norsalor.bridgegate.importUtils.dr.hl7.HL7MsgStructIds;
import com.norsalor.bridgegate.importUtils.dr.hl7.HL7Versions;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.EDIUtils;
import com.norsalor.util.GeneralUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Has no fields, so every call re-reads the session and always acts on whichever template is
 * selected at that moment.
 */
public class DataProvider {

    /**
     * Returns the raw file type code, or "" when no template is selected. A null type is replaced
     * by "CSV" and written back to the template, so later reads and saves see CSV. Unlike
     * getLocalizedDataType, this path does not seed a field delimiter.
     */
    public static String getDataType() {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        if (itMaint == null)
            return "";

        String dataType = itMaint.getFileType();

        if (dataType == null) {
            dataType = "CSV";
            itMaint.setFileType(dataType);
        }

        return dataType;
    }

    /*
     * Same method as getRecordDelimiter(), except that it returns null when no
     * line delimiter is set
     */
    public static String getRecordDelimiterIncludingNull() {
        // Unlike getRecordDelimiter, this keeps an unset delimiter (null) apart from an empty one,
        // so callers can tell "never configured" from "configured as empty".
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        if (itMaint == null || itMaint.getLineDelimiter() == null) {
            return null;
        }

        String delim = itMaint.getLineDelimiter() != null ? itMaint.getLineDelimiter() : "";

        return delim;
    }

    /**
     * Returns the stored version unchanged. The result is null both when no template is selected
     * and when no version is set, and the HL7/EDI combo builders below pass it straight to their
     * lookups.
     */
    public static String getDataTypeVersion() {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");
        if (itMaint == null)
            return null;

        String dataTypeVersion = itMaint.getFileTypeVersion();

        return dataTypeVersion;
    }

    /**
     * With no template selected this returns the fixed code "JP_MFG_IBM". Otherwise it returns the
     * ENC_MAN header entry, which is null if it was never set.
     */
    public static String getEncodingManufacturer() {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");
        if (itMaint == null) {
            return "JP_MFG_IBM";
        }

        Map templateHeader = itMaint.getTemplateHeader();
        return (String) templateHeader.get("ENC_MAN");
    }

    /**
     * A template must already be selected, because its header map is used here without a null
     * check.
     */
    public static void setEncodingManufacturer(String encodingManufacturer) {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        Map templateHeader = itMaint.getTemplateHeader();
        templateHeader.put("ENC_MAN", encodingManufacturer);
    }

    /**
     * Has the same precondition as the setter above. The result is true only for the exact string
     * "TRUE", so a missing key reads as false.
     */
    public static boolean getPreserveNamespaces() {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        Map templateHeader = itMaint.getTemplateHeader();
        return "TRUE".equals(templateHeader.get("PRESERVE_NAMESPACES_WHEN_MAPPING"));
    }

    /**
     * Writes the flag in the "TRUE"/"FALSE" string form that getPreserveNamespaces compares
     * against.
     */
    public static void setPreserveNamespaces(boolean preserveNamespaces) {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        Map templateHeader = itMaint.getTemplateHeader();
        templateHeader.put("PRESERVE_NAMESPACES_WHEN_MAPPING",
                preserveNamespaces ? "TRUE" : "FALSE");
    }

    /**
     * Applies the same null-type default as getDataType, and on that path also sets the field
     * delimiter to a comma. If getDataType has already defaulted the type, the type is no longer
     * null and the delimiter is left as it was. Returns the display label from DataType, not the
     * raw code.
     */
    public static String getLocalizedDataType() {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        if (itMaint == null)
            return "";

        String dataType = itMaint.getFileType();

        if (dataType == null) {
            dataType = "CSV";
            itMaint.setFileType(dataType);
            itMaint.setDelimiter(",");
        }

        return DataType.getLocalizedTypeFromDataType(dataType);
    }

    public static void setOverrideEncodingAtFieldLevel(boolean overrideEncoding) {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");
        if (itMaint == null)
            return;
        Map templateHeader = itMaint.getTemplateHeader();
        // Stores the flag as "TRUE" or "FALSE". A missing template makes this a no-op, while the
        // preserve-namespaces setter above has no such guard.
        templateHeader.put("OVERRIDE_FIELD_LEVEL_ENCODING", overrideEncoding ? "TRUE" : "FALSE");
    }

    public static boolean getOverrideEncodingAtFieldLevel() {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");
        if (itMaint == null)
            return false;
        Map templateHeader = itMaint.getTemplateHeader();
        // When the header map is null, "TRUE" is compared with "FALSE", so the result is false. A
        // missing key also yields false.
        return "TRUE".equals(templateHeader != null ? templateHeader.get("OVERRIDE_FIELD_LEVEL_ENCODING") : "FALSE");
    }

    public static String getDefaultEncoding() {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");
        if (itMaint == null)
            return null;
        Map templateHeader = itMaint.getTemplateHeader();
        return (String) templateHeader.get("DEFAULT_ENCODING");
    }

    public static void setDefaultEncoding(String encoding) {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");
        if (itMaint == null)
            return;
        // Null removes the key instead of storing null, so getDefaultEncoding then reports "not
        // set" as null.
        if (encoding == null) {
            itMaint.getTemplateHeader().remove("DEFAULT_ENCODING");
        } else {
            itMaint.getTemplateHeader().put("DEFAULT_ENCODING", encoding);
        }
    }

    /**
     * Folds both "no template" and "no delimiter" into "", which suits text fields that cannot
     * show null.
     */
    public static String getRecordDelimiter() {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        if (itMaint == null)
            return "";

        return itMaint.getLineDelimiter() != null ? itMaint.getLineDelimiter() : "";
    }

    public static void setRecordDelimiter(String delim) {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        if (itMaint == null)
            return;

        // Passes the value through unchanged, including null, which
        // getRecordDelimiterIncludingNull then reports as unset.
        itMaint.setLineDelimiter(delim);
    }

    public static String getFieldDelimiter() {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        if (itMaint == null)
            return "";

        // This and the next three delimiter/escape getters share the same rule: "" when there is
        // no template or no stored value.
        return itMaint.getDelimiter() != null ? itMaint.getDelimiter() : "";
    }

    public static void setFieldDelimiter(String delim) {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        if (itMaint == null)
            return;

        // Has no validation or trimming, so whatever the caller passes, including null or an empty
        // string, becomes the template's delimiter.
        itMaint.setDelimiter(delim);
    }

    public static String getSubGroupDelimiter() {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        if (itMaint == null)
            return "";

        return itMaint.getSubGroupDelimiter() != null ? itMaint.getSubGroupDelimiter() : "";
    }

    public static void setSubGroupDelimiter(String delim) {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        if (itMaint == null)
            return;

        itMaint.setSubGroupDelimiter(delim);
    }

    public static String getRepetitionDelimiter() {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        if (itMaint == null)
            return "";

        return itMaint.getRepetitionDelimiter() != null ? itMaint.getRepetitionDelimiter() : "";
    }

    public static void setRepetitionDelimiter(String delim) {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        if (itMaint == null)
            return;

        itMaint.setRepetitionDelimiter(delim);
    }

    public static String getEscapeChar() {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        if (itMaint == null)
            return "";

        return itMaint.getEscapeChar() != null ? itMaint.getEscapeChar() : "";
    }

    public static void setEscapeChar(String delim) {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        if (itMaint == null)
            return;

        itMaint.setEscapeChar(delim);
    }

    public static String getGroupDelimiter() {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        if (itMaint == null)
            return "";

        // Unlike its sibling getters, an unset group delimiter falls back to ":", while a missing
        // template still yields "". The ":" is only reported here and is not written back.
        return itMaint.getGroupDelimiter() != null ? itMaint.getGroupDelimiter() : ":";
    }

    public static void setGroupDelimiter(String delim) {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        if (itMaint == null)
            return;

        itMaint.setGroupDelimiter(delim);
    }

    public static void setCalculateBy(String calc) {

        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        if (itMaint == null) {
            return;
        }

        // A null argument is stored as "CHARACTER", so after this call the key always holds a
        // value.
        if (calc == null)
            calc = "CHARACTER";

        itMaint.getTemplateHeader().put("CALCULATE_LENGTH_BY", calc);
    }

    public static String getCalculateBy() {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        if (itMaint == null)
            return "";

        String calc = (String) itMaint.getTemplateHeader().get("CALCULATE_LENGTH_BY");

        // A missing or empty value is replaced with "CHARACTER" and written back. Reading
        // therefore fills in the header as a side effect, which can mark the template as changed
        // even if nothing was edited.
        if (calc == null || calc.length() == 0) {
            calc = "CHARACTER";
            itMaint.getTemplateHeader().put("CALCULATE_LENGTH_BY", calc);
        }

        return calc;
    }

    public static String getValBeginDelimiter() {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        if (itMaint == null)
            return "";

        // The value begin/end delimiters are read-only in this class; nothing here sets them.
        return itMaint.getValBeginDelimiter() != null ? itMaint.getValBeginDelimiter() : "";
    }

    public static String getValEndDelimiter() {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        if (itMaint == null)
            return "";

        return itMaint.getValEndDelimiter() != null ? itMaint.getValEndDelimiter() : "";
    }

    public static String getXLSSheetName() {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        if (itMaint == null)
            return "";

        Map templateHeader = itMaint.getTemplateHeader();
        // Missing header keys become "" so the result can go straight into a text field. The same
        // null-to-empty rule holds for the connection, group record type and group map name
        // getters that follow.
        return templateHeader.get("SHEET_NAME") != null
                ? (String) templateHeader.get("SHEET_NAME") : "";
    }

    public static String getPredefinedDataConnection() {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        if (itMaint == null)
            return "";

        Map templateHeader = itMaint.getTemplateHeader();
        String name = templateHeader.get("PREDEFINED_CONNECTION") != null
                ? (String) templateHeader.get("PREDEFINED_CONNECTION") : "";

        return name;
    }

    public static String getGroupByRecordType() {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        if (itMaint == null)
            return "";

        Map templateHeader = itMaint.getTemplateHeader();
        return templateHeader.get("GROUP_RECORD_TYPE") != null
                ? (String) templateHeader.get("GROUP_RECORD_TYPE") : "";
    }

    public static String getGroupByMapName() {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        if (itMaint == null)
            return "";

        Map templateHeader = itMaint.getTemplateHeader();
        return templateHeader.get("GROUP_MAPNAME") != null
                ? (String) templateHeader.get("GROUP_MAPNAME") : "";
    }

    /**
     * Builds the record-type combo list from the current tree: a leading "" entry, then the
     * toString of every item whose data is a Record, in depth-first preorder.
     */
    public static String[] getInboundRecordTypesForCombo() {
        ArrayList tempList = new ArrayList();

        try {
            tempList.add("");
            Tree tree = InboundController.getCurrentTree();

            if (tree != null) {

                TreeItem childrenItems[] = tree.getItems();
                if (childrenItems != null) {

                    for (int i = 0; i < childrenItems.length; i++) {
                        TreeItem item = childrenItems[i];
                        // Both branches recurse. Only Record items add a name, but non-record
                        // items such as containers are still searched for nested records.
                        if (item.getData() instanceof Record) {
                            Record thisRec = (Record) item.getData();
                            tempList.add(thisRec.toString());

                            getInboundRecordTypesForComboRecurse(item, tempList); // recurse

                        } else {
                            getInboundRecordTypesForComboRecurse(item, tempList); // recurse
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception is printed and the names gathered up to that point are still returned,
            // so a failure gives a partial list rather than none.
            ex.printStackTrace();
        }

        return (String[]) tempList.toArray(new String[0]);
    }

    /**
     * Does the same preorder walk for the children of one item. A null item is skipped, so callers
     * may pass an item without checking it.
     */
    private static void getInboundRecordTypesForComboRecurse(TreeItem parentItem, ArrayList tempList) {
        if (parentItem != null) {
            TreeItem childrenItems[] = parentItem.getItems();

            if (childrenItems != null) {

                for (int i = 0; i < childrenItems.length; i++) {
                    TreeItem item = childrenItems[i];

                    if (item.getData() instanceof Record) {
                        Record thisRec = (Record) item.getData();
                        tempList.add(thisRec.toString());

                        getInboundRecordTypesForComboRecurse(item, tempList); // recurse

                    } else {
                        getInboundRecordTypesForComboRecurse(item, tempList); // recurse
                    }
                }
            }
        }
    }

    /**
     * Finds the tree item whose displayed text equals recordType and returns the map names of its
     * direct Field children. Fields without a map name show as the localized "UNNAMED". The
     * current tree must exist, since it is used without a null check.
     */
    public static String[] getMapNamesForRecordType(String recordType) {
        ArrayList tempList = new ArrayList();
        Tree tree = InboundController.getCurrentTree();
        TreeItem childrenItems[] = tree.getItems();

        TreeItem recordTreeItemFound = null;
        for (int i = 0; i < childrenItems.length; i++) {
            TreeItem item = childrenItems[i];
            if (item.getData() instanceof Record) {

                // The match is on the item's displayed text, which updateRecord sets from
                // record.toString(). It is not compared against Record.getName().
                if (item.getText().equals(recordType)) {
                    recordTreeItemFound = item;
                    break;
                } else {
                    // getTreeItemForRecord only descends through nested Record items, so a
                    // matching record under a non-record child of this item is not found along
                    // this route.
                    recordTreeItemFound = getTreeItemForRecord(item, recordType);
                    if (recordTreeItemFound != null) {
                        break;
                    }
                }
            } else {
                // A non-record top-level item is searched by the helper, which adds any map names
                // it finds straight into tempList. The loop then keeps going, so names can come
                // from more than one place.
                recurseMapNamesForRecordType(item, recordType, tempList); // recurse
            }
        }
        // so Found the Tree Node for this Record (recordType) then
        // get the mapnames
        if (recordTreeItemFound != null) {
            // Only direct children are read. Fields inside nested records or field groups under
            // the found item are not included.
            childrenItems = recordTreeItemFound.getItems();
            for (int i = 0; i < childrenItems.length; i++) {
                TreeItem item = childrenItems[i];
                if (item.getData() instanceof Field) {
                    Field thisField = (Field) item.getData();
                    tempList.add(
                            thisField.getMapName() != null ? thisField.getMapName() : LocalizedText.getLocalizedString("UNNAMED"));

                }
            }
        }

        return (String[]) tempList.toArray(new String[0]);
    }

    /**
     * Does the same search as the top-level loop for one subtree. It appends map names from the
     * first matching record it finds there, and each non-record child is searched in its own
     * recursive call.
     */
    private static void recurseMapNamesForRecordType(TreeItem parentItem, String recordType, ArrayList tempList) {
        TreeItem childrenItems[] = parentItem.getItems();
        TreeItem recordTreeItemFound = null;

        for (int i = 0; i < childrenItems.length; i++) {
            TreeItem item = childrenItems[i];
            if (item.getData() instanceof Record) {

                if (item.getText().equals(recordType)) {
                    recordTreeItemFound = item;
                    break;
                } else {
                    recordTreeItemFound = getTreeItemForRecord(item, recordType);

                    if (recordTreeItemFound != null) {
                        break;
                    }
                }
            } else {
                recurseMapNamesForRecordType(item, recordType, tempList); // recurse
            }
        }

        // so Found the Tree Node for this Record (recordType) then
        // get the mapnames
        if (recordTreeItemFound != null) {
            childrenItems = recordTreeItemFound.getItems();
            for (int i = 0; i < childrenItems.length; i++) {
                TreeItem item = childrenItems[i];
                if (item.getData() instanceof Field) {
                    Field thisField = (Field) item.getData();
                    tempList.add(
                            thisField.getMapName() != null ? thisField.getMapName() : LocalizedText.getLocalizedString("UNNAMED"));
                }
            }
        }
    }

    /**
     * Depth-first search limited to Record items. It returns the first item whose text equals
     * recordType, checking each record before its descendants, or null when there is no match.
     */
    private static TreeItem getTreeItemForRecord(TreeItem parentItem, String recordType) {

        TreeItem childrenItems[] = parentItem.getItems();

        for (int i = 0; i < childrenItems.length; i++) {
            TreeItem item = childrenItems[i];

            if (item.getData() instanceof Record) {

                if (item.getText().equals(recordType)) {
                    return item;
                }

                TreeItem tempItem = getTreeItemForRecord(item, recordType); // recurse

                if (tempItem != null) {
                    return tempItem;
                }
            }
        }
        return null;
    }

    /**
     * Rule-based processing counts as enabled only when VALIDATE_DATA is stored as exactly "TRUE".
     * With no template it is false.
     */
    public static boolean isEnableRuleBasedProcessing() {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        if (itMaint == null)
            return false;

        Map templateHeader = itMaint.getTemplateHeader();

        boolean retVal = false;
        if (templateHeader.get("VALIDATE_DATA") != null
                && templateHeader.get("VALIDATE_DATA").toString().equals("TRUE")) {
            retVal = true;
        }
        return retVal;
    }

    /**
     * Returns the data of the first selected item, or null when nothing is selected. With a
     * multi-selection the other items are ignored.
     */
    public static Object getSelectedItem() {
        Tree tree = InboundController.getCurrentTree();
        TreeItem items[] = tree.getSelection();
        if (items.length > 0) {
            TreeItem item = items[0];
            return item.getData();
        }
        return null;
    }

    public static TreeItem getSelectedTreeItem() {
        Tree tree = InboundController.getCurrentTree();
        TreeItem items[] = tree.getSelection();
        if (items.length > 0) {
            return items[0];
        }
        return null;
    }

    /**
     * Returns the name of the selected item's parent when that parent is a Record. For a top-level
     * selection, or a parent that is not a record, it returns "NONE".
     */
    public static String getRecordParentString() {
        String retVal = "NONE";
        Tree tree = InboundController.getCurrentTree();
        TreeItem items[] = tree.getSelection();

        if (items.length > 0) {
            TreeItem item = items[0];
            TreeItem parentItem = item.getParentItem();
            if (parentItem != null && parentItem.getData() instanceof Record) {
                Record parentRecord = (Record) parentItem.getData();
                retVal = parentRecord.getName();
            }
        }

        return retVal;
    }

    public static String getRecordParentStringFromLineage() {
        String retVal = "NONE";
        Tree tree = InboundController.getCurrentTree();
        TreeItem items[] = tree.getSelection();

        if (items.length > 0) {
            TreeItem item = items[0];
            TreeItem parentItem = item.getParentItem();
            if (parentItem != null && parentItem.getData() instanceof Record) {
                Record parentRecord = (Record) parentItem.getData();
                retVal = parentRecord.getParentStringSimple() + "\u001e" + parentRecord.getName();
            }
        }

        return retVal;
    }

    public static void setDataType(String dataType) {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        if (itMaint == null)
            return;

        itMaint.setFileType(dataType);
    }

    /**
     * A template must be selected, since it is used here without a null check. getDataType has a
     * null guard, but this setter does not.
     */
    public static void setDataTypeVersion(String dataTypeVersion) {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        itMaint.setFileTypeVersion(dataTypeVersion);
    }

    public static void setPredefinedDataConnection(String connection) {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        if (itMaint == null)
            return;

        Map templateHeader = itMaint.getTemplateHeader();
        // Stores the argument as is, so passing null leaves a null entry; the getter turns that
        // into "".
        templateHeader.put("PREDEFINED_CONNECTION", connection);
    }

    public static void setXLSSheetName(String sheetName) {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        if (itMaint == null)
            return;

        Map templateHeader = itMaint.getTemplateHeader();
        templateHeader.put("SHEET_NAME", sheetName);
    }

    public static void setGroupByRecordType(String recordType) {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        if (itMaint == null)
            return;

        Map templateHeader = itMaint.getTemplateHeader();
        templateHeader.put("GROUP_RECORD_TYPE", recordType);
    }

    public static void setGroupByMapName(String mapName) {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        if (itMaint == null)
            return;

        Map templateHeader = itMaint.getTemplateHeader();
        templateHeader.put("GROUP_MAPNAME", mapName);
    }

    public static void setSortDBColumns(boolean sortDBColumns) {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        if (itMaint == null)
            return;

        Map templateHeader = itMaint.getTemplateHeader();

        if (sortDBColumns) {
            // Stores the choice as "TRUE"/"FALSE" so that getSortDBColumns can tell an explicit
            // "FALSE" from a missing key.
            templateHeader.put("SORT_DB_COLUMNS", "TRUE");
        } else {
            templateHeader.put("SORT_DB_COLUMNS", "FALSE");
        }

    }

    public static boolean getSortDBColumns() {

        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        // Sorting is on by default, both with no template and with no stored value. Only an
        // explicit "FALSE" (or any other non-"TRUE" string) turns it off.
        if (itMaint == null)
            return true;

        Map templateHeader = itMaint.getTemplateHeader();

        if (templateHeader.get("SORT_DB_COLUMNS") == null) {
            // no value stored yet, default to sorting
            return true;
        }
        return "TRUE".equals(templateHeader.get("SORT_DB_COLUMNS"));

    }

    /**
     * Entry point for renaming a record from the screen. For a top-level record (parentString
     * "NONE") while the second tab is selected, a name that matches the localized header or
     * trailer label, ignoring case, is rejected with a message box and nothing changes. Any other
     * name goes to updateRecord.
     */
    public static void setRecordName(TreeItem recordTreeItem, String recordName, Record record, String parentString,
                                     TreeItem item) {

        if ("NONE".equals(parentString)) {
            ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
            InboundSash inboundSash = (InboundSash) currentSash;
            TabFolder tabFolder = inboundSash.tabFolder;
            int i = tabFolder.getSelectionIndex();

            // which tab is selected
            if (i == 1
                    && (recordName.toLowerCase().equals(LocalizedText.getLocalizedString("TAB_HEADER").toLowerCase())
                    || recordName.toLowerCase().equals(LocalizedText.getLocalizedString("TAB_TRAILER").toLowerCase()))) {
                // The dialog is parented to the SHELL stored in the session and blocks until it is
                // dismissed. The early return means no record, condition or tree text is touched.
                MessageBox box = new MessageBox((Shell) Session.getAttribute("SHELL"), SWT.ICON_INFORMATION | SWT.OK);
                box.setMessage(LocalizedText.getLocalizedString("RECORD_NAME_CANNOT_BE_HEADER_OR_TRAILER"));
                box.setText(LocalizedText.getLocalizedString("BOX_ALERT"));
                box.open();
                return;
            }

        }

        // Other tabs and nested records are not checked against the header/trailer labels and go
        // straight to the update.
        updateRecord(recordTreeItem, recordName, record, item);
    }

    /**
     * Carries a rename through everything that refers to the record by name. The steps are: its
     * own mapping conditions, its child records and fields, the template's header/trailer keys,
     * the pending-change log, the root record type for database templates, and finally the record
     * and its tree label. recordTreeItem supplies the children to update, and item is the tree
     * node whose text is refreshed.
     */
    private static void updateRecord(TreeItem recordTreeItem, String recordName, Record record, TreeItem item) {

        // The old name is captured first because the header/trailer, save-cache and root-type
        // steps all compare against it. The name itself is only overwritten at the very end.
        String oldName = record.getName();
        ArrayList conditions = record.getRecordMappingsForGUI();

        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        if (itMaint == null)
            return;

        // Set the record type for each of the conditions for this record
        for (int i = 0; i < conditions.size(); i++) {
            // Each condition, and each condition one level down in its condition list, gets the
            // new record type. Deeper nesting is not visited here.
            Condition condition = (Condition) conditions.get(i);
            condition.setRecordType(recordName);

            if (!condition.getConditionList().isEmpty()) {
                Iterator iter = condition.getConditionList().iterator();

                while (iter.hasNext()) {
                    Condition innerCond = (Condition) iter.next();
                    innerCond.setRecordType(recordName);

                }
            }
        }

        // get all of the tree nodes for this record tree item
        TreeItem children[] = recordTreeItem.getItems();

        for (int i = 0; i < children.length; i++) {
            TreeItem child = children[i];
            // FieldGroup is a kind of Record but is excluded here, so field groups keep their
            // parent and conditions. Only plain child records are re-pointed at the new name.
            if (child.getData() instanceof Record && !(child.getData() instanceof FieldGroup)) {
                Record childRecord = (Record) child.getData();
                // Set child's parent to be the updated record
                childRecord.setParent(recordName);

                // update all of the record mapping conditions for this child record

                ArrayList childConds = childRecord.getRecordMappingsForGUI();
                String parentString = InboundController.isUsingFullParentInRecordMappingConditions()
                        ? getGrandParent(child) + "\u001e" + recordName : recordName;

                for (int j = 0; j < childConds.size(); j++) {
                    Condition c = (Condition) childConds.get(j);

                    updateRecordMappingCondition(c, child, parentString);
                }

                if (InboundController.isUsingFullParentInRecordMappingConditions()) {
                    updateChildRecordMappingConditions(child, parentString + "\u001e" + child.getText());
                }

            } else if (child.getData() instanceof Field) {
                Field childField = (Field) child.getData();
                // Fields take the new record type, but their parent is set to the renamed record's
                // own parent, not to the record itself.
                childField.setRecordType(recordName);
                childField.setParent(record.getParent());
            }
        }

        // Handle header/trailer record type changed
        if (oldName != null && !oldName.equals(recordName)) {

            // If the renamed record was configured as the header or trailer record type, the
            // stored key follows the rename so the template keeps pointing at it.
            Map templateHeader = itMaint.getTemplateHeader();
            final String header = (String) templateHeader.get("HEADER_RECORD_TYPE");
            final String trailer = (String) templateHeader.get("TRAILER_RECORD_TYPE");

            if (oldName.equals(header)) {
                templateHeader.put("HEADER_RECORD_TYPE", recordName);
            }

            if (oldName.equals(trailer)) {
                templateHeader.put("TRAILER_RECORD_TYPE", recordName);
            }
        }

        if (oldName != null && !oldName.equals(recordName)) {
            // The rename is logged in the session-wide save cache under MAPPING_CHANGES, creating
            // the change set on first use, so the save step can apply the old-to-new name change
            // elsewhere.
            HashMap saveCache = Session.saveCache;
            MappingChanges mc = (MappingChanges) saveCache.get("MAPPING_CHANGES");
            if (mc == null) {
                mc = new MappingChanges();
                saveCache.put("MAPPING_CHANGES", mc);
            }

            InboundTemplateChanges itc = mc.addInboundTemplate(
                    (InboundTemplateMaintenance) Session.getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE"));
            itc.addRecordNameChange(oldName, recordName);
        }

        // For database templates the root record type is stored by name, so it is moved to the new
        // name when the old one was the root.
        if (InboundController.isDatabase() && isRootRecordType(oldName)) {
            setRootRecordType(recordName);
        }

        // The name is set before the label is refreshed, because item.setText uses
        // record.toString(), which reflects the new name only after this line.
        record.setName(recordName);
        item.setText(record.toString());
    }

    /**
     * Walks every descendant record, including field groups, since FieldGroup is a Record. It
     * rewrites their mapping conditions with parentString and then extends the path with each
     * child's text for the next level down.
     */
    private static void updateChildRecordMappingConditions(TreeItem recordTreeItem, String parentString) {
        for (TreeItem child : recordTreeItem.getItems()) {
            if (child.getData() instanceof Record) {
                Record rec = (Record) child.getData();
                List<Condition> conditions = rec.getRecordMappingsForGUI();
                for (Condition condtion : conditions) {
                    updateRecordMappingCondition(condtion, child, parentString);

                }
                updateChildRecordMappingConditions(child, parentString + "\u001e" + child.getText());
            }
        }

    }

    /**
     * Sets the parent string on the condition. Nested conditions are updated recursively only for
     * EDI templates; for other types they keep their old parent string.
     */
    private static void updateRecordMappingCondition(Condition condition, TreeItem recordTreeItem, String parentName) {
        condition.setParentString(parentName);

        if (InboundController.isEDI() && condition.getConditionList() != null && condition.getConditionList().size() > 0) {
            for (Condition childCondition : condition.getConditionList()) {
                updateRecordMappingCondition(childCondition, recordTreeItem, parentName);
            }
        }
    }

    /**
     * Returns the lineage of the item's grandparent, or "NONE" when the item has no parent or its
     * parent is not a Record. A null item is rejected with IllegalArgumentException.
     */
    private static String getGrandParent(TreeItem item) {
        String grandParent = null;

        if (item == null) {
            throw new IllegalArgumentException("Cannot get grandparent of null item");
        }

        TreeItem parentItem = item.getParentItem();

        if (parentItem == null || !(parentItem.getData() instanceof Record)) {
            grandParent = "NONE";
        } else {
            TreeItem grandParentItem = parentItem.getParentItem();
            grandParent = getLineage(grandParentItem);
        }

        return grandParent;
    }

    private static String getLineage(TreeItem childRecord) {
        return getLineageStringBuilder(childRecord).toString();

    }

    private static StringBuilder getLineageStringBuilder(TreeItem childRecord) {
        StringBuilder parentString = null;

        if (childRecord == null) {
            parentString = new StringBuilder("NONE");
        } else if (!(childRecord.getData() instanceof Record)) {
            parentString = new StringBuilder("NONE");
        } else {
            parentString = getLineageStringBuilder(childRecord.getParentItem())
                    .append("\u001e").append(childRecord.getText());
        }

        return parentString;

    }

    /**
     * The comparison is case-sensitive and exact. A null record type, or no selected template,
     * always gives false.
     */
    public static boolean isRootRecordType(String recordType) {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        if (itMaint != null && recordType != null) {
            return recordType.equals(itMaint.getTemplateHeader().get("ROOT_RECORD_TYPE"));
        }

        return false;
    }

    public static void setRootRecordType(String recordType) {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        if (itMaint == null)
            return;

        // Stored as is. updateRecord calls this to move the root to the new name after a rename.
        itMaint.getTemplateHeader().put("ROOT_RECORD_TYPE", recordType);
    }

    public static void setUseNamespace(boolean useNamespace) {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        if (itMaint == null)
            return;

        Map templateHeader = itMaint.getTemplateHeader();

        if (useNamespace) {
            // Stored as "TRUE"/"FALSE". getUseNamespace treats any value other than null or
            // "FALSE" as true.
            templateHeader.put("USE_NAMESPACE", "TRUE");
        } else {
            templateHeader.put("USE_NAMESPACE", "FALSE");
        }
    }

    public static void setValidationType(String type) {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        if (itMaint == null)
            return;

        Map templateHeader = itMaint.getTemplateHeader();

        // The type string is stored without checks. getCurValidationType returns "" for a missing
        // value.
        templateHeader.put("VALIDATION_TYPE", type);
    }

    public static void setFilePath(String path) {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        if (itMaint == null)
            return;

        Map templateHeader = itMaint.getTemplateHeader();
        templateHeader.put("FILE_PATH", path);
    }

    public static String getCurValidationType() {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        if (itMaint == null)
            return "";

        Map templateHeader = itMaint.getTemplateHeader();

        String type = (String) templateHeader.get("VALIDATION_TYPE");

        if (type == null)
            type = "";

        return type;
    }

    public static String getCurFilePath() {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        if (itMaint == null)
            return "";

        Map templateHeader = itMaint.getTemplateHeader();

        String path = (String) templateHeader.get("FILE_PATH");

        if (path == null)
            path = "";

        return path;
    }

    public static boolean getUseNamespace() {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        if (itMaint == null)
            return false;

        Map templateHeader = itMaint.getTemplateHeader();

        String namespace = (String) templateHeader.get("USE_NAMESPACE");

        // Only null or the exact string "FALSE" mean off. Any other stored value, including an
        // empty string, reads as true.
        if (namespace == null || namespace.equals("FALSE")) {
            return false;
        } else {
            return true;
        }
    }

    public static void setNotesContent(String notes) {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        if (itMaint == null)
            return;

        Map templateHeader = itMaint.getTemplateHeader();
        templateHeader.put("NOTES", notes);
    }

    public static String getNotesContent() {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        if (itMaint == null)
            return "";

        Map templateHeader = itMaint.getTemplateHeader();
        String notes = (String) templateHeader.get("NOTES");
        // Missing notes read as "", so text widgets never receive null.
        if (notes == null)
            return "";
        return notes;
    }

    public static boolean isStripQuotes() {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        // Stripping quotes is on by default, both with no template and with no stored value. Only
        // an explicit "FALSE" turns it off.
        if (itMaint == null)
            return true;

        return !"FALSE".equals(itMaint.getTemplateHeader().get("UNCSV"));
    }

    public static void setIsStripQuotes(boolean stripQuotes) {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        if (itMaint == null)
            return;

        itMaint.getTemplateHeader().put("UNCSV", stripQuotes ? "TRUE" : "FALSE");
    }

    public static boolean isTrimAll() {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        // Uses the same default-on rule as isStripQuotes: only "FALSE" in TRIMDATA disables
        // trimming.
        if (itMaint == null)
            return true;

        return !"FALSE".equals(itMaint.getTemplateHeader().get("TRIMDATA"));
    }

    public static boolean isURLDecodeAll() {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        // With no template this reports true, but for a selected template it is true only when
        // URLDECODE is "TRUE". A missing key therefore means off.
        if (itMaint == null)
            return true;

        return "TRUE".equals(itMaint.getTemplateHeader().get("URLDECODE"));
    }

    public static boolean isUnescapeData() {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        if (itMaint == null)
            return true;

        // Default-on: unescaping is disabled only by an explicit "FALSE".
        return !"FALSE".equals(itMaint.getTemplateHeader().get("UNESCAPE_DATA"));
    }

    public static boolean isLenientRecordDelimiter() {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        if (itMaint == null)
            return false;

        // Default-off: lenient record delimiting needs an explicit "TRUE".
        return "TRUE".equals(itMaint.getTemplateHeader().get("LENIENT_RECORD_DELIMITER"));
    }

    public static void setIsTrimAll(boolean trimAll) {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        if (itMaint == null)
            return;

        itMaint.getTemplateHeader().put("TRIMDATA", trimAll ? "TRUE" : "FALSE");
    }

    public static void setURLDecodeAll(boolean urlDecodeAll) {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        if (itMaint == null)
            return;

        itMaint.getTemplateHeader().put("URLDECODE", urlDecodeAll ? "TRUE" : "FALSE");
    }

    public static void setISUnescapeData(boolean unescapeData) {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        if (itMaint == null)
            return;

        itMaint.getTemplateHeader().put("UNESCAPE_DATA", unescapeData ? "TRUE" : "FALSE");
    }

    public static void setUseLegacyNonStreaming(boolean useLegacyNonStreaming) {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        if (itMaint == null)
            return;

        itMaint.getTemplateHeader().put("USE_LEGACY_NON_STREAMING", useLegacyNonStreaming ? "TRUE" : "FALSE");
    }

    public static boolean isUseLegacyNonStreaming() {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        // With no template this reports true, but a selected template needs
        // USE_LEGACY_NON_STREAMING set to "TRUE". A missing key means the non-legacy mode.
        if (itMaint == null)
            return true;

        return "TRUE".equals(itMaint.getTemplateHeader().get("USE_LEGACY_NON_STREAMING"));
    }

    public static void setLenientRecordDelimiter(boolean lenientRecordDelimiter) {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        if (itMaint == null)
            return;

        itMaint.getTemplateHeader().put("LENIENT_RECORD_DELIMITER", lenientRecordDelimiter ? "TRUE" : "FALSE");
    }

    public static String getXMLOverrideRootElementName() {
        // getOverrideRootElementName never returns null, so the trim below cannot fail.
        String rootElement = getOverrideRootElementName();

        // put the element in brackets (the start)
        if (!rootElement.trim().isEmpty()) {
            // Wraps the stored name as a start tag. For example, "Orders" becomes "<Orders>". A
            // blank or whitespace-only value is returned unchanged and is not wrapped.
            rootElement = "<" + rootElement + ">";
        }

        return rootElement;
    }

    public static String getOverrideRootElementName() {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        if (itMaint == null)
            return "";

        String rootElement = (String) itMaint.getTemplateHeader().get("OVERRIDE_ROOT_ELEMENT");
        return GeneralUtil.getOrElse(rootElement, "");
    }

    public static void setOverrideRootElementName(String rootElement) {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        if (itMaint == null)
            return;

        // A null or blank value removes the override entirely instead of storing an empty name.
        if (rootElement == null || rootElement.trim().length() <= 0) {
            itMaint.getTemplateHeader().remove("OVERRIDE_ROOT_ELEMENT");
        } else {
            // Strip any < > brackets
            rootElement = rootElement.replaceAll("<", "");
            // The brackets are removed so that only the bare name is stored, which
            // getXMLOverrideRootElementName re-wraps. For example, "<Orders>" is stored as
            // "Orders". replaceAll takes a regex, but "<" and ">" have no special meaning in one.
            rootElement = rootElement.replaceAll(">", "");

            itMaint.getTemplateHeader().put("OVERRIDE_ROOT_ELEMENT", rootElement);
        }
    }

    public static String[] getInboundRecordsAsArray() {
        List<String> records = getInboundRecords();
        // The array form of getInboundRecords, with the same leading "" entry.
        return records.toArray(new String[records.size()]);
    }

    public static List<String> getInboundRecords() {
        final Tree tree = InboundController.getCurrentTree();

        // The list starts with "" so that a combo built from it offers an empty choice first.
        List<String> records = Lists.newArrayList("");

        records.addAll(getInboundRecordsRecurse(tree.getItems()));

        return records;
    }

    /**
     * Picks items by their icon rather than their data. Items showing the record or element image
     * are taken, in depth-first preorder. Every item's children are visited whether or not the
     * item itself was taken.
     */
    private static List<String> getInboundRecordsRecurse(final TreeItem[] children) {
        List<String> records = Lists.newArrayList();

        for (TreeItem child : children) {
            // These are types we should accept
            if (child != null && child.getImage() != null &&
                    (child.getImage().equals(ImageManager.imgRecord16) || child.getImage().equals(ImageManager.imgElement16))) {
                records.add(child.getText());
            }

            records.addAll(getInboundRecordsRecurse(child.getItems()));
        }

        return records;
    }

    /**
     * Collects the text of element-icon items for a combo, after a leading "". A top-level item
     * that is not an element is still searched. Element items are only descended into when they
     * have children.
     */
    public static String[] getInboundElementsForCombo() {
        ArrayList elemNames = new ArrayList();
        elemNames.add("");
        Tree tree = InboundController.getCurrentTree();

        TreeItem childrenItems[] = tree.getItems();
        for (int i = 0; i < childrenItems.length; i++) {
            TreeItem item = childrenItems[i];
            if (item.getImage().equals(ImageManager.imgElement16)) {
                elemNames.add(item.getText());
                if (item.getItemCount() > 0) {
                    getInboundElementsForComboRecurse(item, elemNames);
                }
            } else {
                getInboundElementsForComboRecurse(item, elemNames);
            }
        }
        return (String[]) elemNames.toArray(new String[0]);
    }

    /**
     * Below the top level only element items are followed: a non-element child is neither added
     * nor searched, so elements beneath it are left out. Every item visited must have an image,
     * since getImage() is compared directly.
     */
    private static void getInboundElementsForComboRecurse(TreeItem parentItem, ArrayList elemNames) {
        TreeItem childrenItems[] = parentItem.getItems();
        for (int i = 0; i < childrenItems.length; i++) {
            TreeItem item = childrenItems[i];
            if (item.getImage().equals(ImageManager.imgElement16)) {
                elemNames.add(item.getText());

                if (item.getItemCount() > 0) {
                    getInboundElementsForComboRecurse(item, elemNames);
                }
            }
        }
    }

    /**
     * Gathers the Record objects from the header, body and trailer trees, in that order. Within
     * each tree the order is depth-first preorder, so a parent record always comes before its
     * nested records.
     */
    public static ArrayList getInboundRecordTypes() {
        ArrayList retVal = new ArrayList();

        Tree headerTree = InboundController.getHeaderTree();
        TreeItem childrenItems[] = headerTree.getItems();

        for (int i = 0; i < childrenItems.length; i++) {
            TreeItem item = childrenItems[i];

            if (item.getData() instanceof Record) {
                Record thisRec = (Record) item.getData();
                retVal.add(thisRec);

                getInboundRecordTypesRecurse(item, retVal); // recurse

            } else {
                getInboundRecordTypesRecurse(item, retVal);// recurse
            }
        }

        Tree bodyTree = InboundController.getBodyTree();
        childrenItems = bodyTree.getItems();

        for (int i = 0; i < childrenItems.length; i++) {
            TreeItem item = childrenItems[i];

            if (item.getData() instanceof Record) {
                Record thisRec = (Record) item.getData();
                retVal.add(thisRec);

                getInboundRecordTypesRecurse(item, retVal); // recurse

            } else {
                getInboundRecordTypesRecurse(item, retVal);// recurse
            }
        }

        Tree trailerTree = InboundController.getTrailerTree();
        childrenItems = trailerTree.getItems();

        for (int i = 0; i < childrenItems.length; i++) {
            TreeItem item = childrenItems[i];

            if (item.getData() instanceof Record) {
                Record thisRec = (Record) item.getData();
                retVal.add(thisRec);

                getInboundRecordTypesRecurse(item, retVal); // recurse

            } else {
                getInboundRecordTypesRecurse(item, retVal);// recurse
            }
        }

        return retVal;
    }

    /**
     * Adds each Record child before its own descendants. Non-record children are still searched so
     * that records under them are found.
     */
    private static void getInboundRecordTypesRecurse(TreeItem parentItem, ArrayList retVal) {
        TreeItem childrenItems[] = parentItem.getItems();

        for (int i = 0; i < childrenItems.length; i++) {
            TreeItem item = childrenItems[i];

            if (item.getData() instanceof Record) {
                Record thisRec = (Record) item.getData();
                retVal.add(thisRec);

                // recurse in order to get lower level records
                getInboundRecordTypesRecurse(item, retVal);
            } else {
                getInboundRecordTypesRecurse(item, retVal);
            }
        }
    }

    /**
     * Returns the localized record-type labels for a combo. With none, the list is the single
     * localized "EMPTY_COMBO" entry. Otherwise the localized "SELECT" prompt is placed first. The
     * list is cloned before the prompt is added.
     */
    public static String[] getRecordTypeComboValues(String type, InboundTemplateMaintenance itMaint) {
        final ArrayList recList = (ArrayList) getLocalizedRecordTypeNames(type, itMaint).clone();

        if (recList.isEmpty()) {
            recList.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
        } else if (recList.size() >= 1) {
            recList.add(0, LocalizedText.getLocalizedString("SELECT"));
        }

        return (String[]) recList.toArray(new String[0]);
    }

    private static ArrayList getLocalizedRecordTypeNames(String type, InboundTemplateMaintenance itMaint) {
        final boolean isInboundXML = InboundController.isXML();
        final ArrayList retVal = new ArrayList();
        final ArrayList list = new ArrayList();
        final Record bodyRecords = getInboundRecords(itMaint);
        final Record combinedRecords = new Record();
        // Also publishes the combined records to the session as COMBINED_RECORDS, which
        // getAttributeNamesForRecordType later reads. This call must therefore happen before that
        // lookup.
        Session.setAttribute("COMBINED_RECORDS", combinedRecords);

        // Only "ALL" fills the combined list. Any other type leaves it empty, so the combo shows
        // just "EMPTY_COMBO" and later attribute lookups find nothing.
        if (type.equals("ALL")) {
            combinedRecords.getRecordList().addAll(bodyRecords.getRecordList());
        }

        for (int i = 0; i < combinedRecords.getRecordList().size(); i++) {
            Record record = combinedRecords.getRecordList().get(i);
            final String recordType = Utils.getLocalizedRecordType(record.getRecordType());
            final String parent = record.getParent();
            // For XML templates a record with a real parent is shown as "parent/type", for example
            // "Order/Line". Records whose parent is "NONE" or null are shown as the type alone.
            // Other formats always show only the type.
            if (isInboundXML && parent != null) {
                if ("NONE".equals(parent)) {
                    retVal.add(recordType);
                } else {
                    retVal.add(parent + "/" + recordType);
                }
            } else {
                retVal.add(recordType);
            }

            if (record.getRecordList().size() > 0) {
                getLocalizedRecordTypeNamesRecurse(record, retVal, isInboundXML);
            }
        }

        return retVal;
    }

    /**
     * Adds labels for nested records using the same "parent/type" rule, depth-first, so each
     * record's label comes before those of its children.
     */
    private static void getLocalizedRecordTypeNamesRecurse(Record thisRecord, ArrayList retVal, boolean isInboundXML) {

        for (int i = 0; i < thisRecord.getRecordList().size(); i++) {
            Record record = thisRecord.getRecordList().get(i);
            final String type = Utils.getLocalizedRecordType(record.getRecordType());

            final String parent = record.getParent();
            if (isInboundXML && parent != null) {
                if ("NONE".equals(parent)) {
                    retVal.add(type);
                } else {
                    retVal.add(parent + "/" + type);
                }
            } else {
                retVal.add(type);
            }

            if (record.getRecordList().size() > 0) {
                getLocalizedRecordTypeNamesRecurse(record, retVal, isInboundXML);
            }
        }
    }

    /**
     * Returns a new wrapper Record holding the temp body's top-level records, so adding to the
     * wrapper's list does not change the template's own list. When the template has no temp body
     * yet, an empty one is created and attached to it first.
     */
    public static Record getInboundRecords(InboundTemplateMaintenance itMaint) {
        final Record bodyRecords = new Record();

        final Map templateHeader = itMaint.getTemplateHeader();
        final String header = (String) templateHeader.get("HEADER_RECORD_TYPE");
        final String trailer = (String) templateHeader.get("TRAILER_RECORD_TYPE");

        Record records = itMaint.getTempBody();
        if (records == null) {
            records = new Record();
            itMaint.setTempBody(records);
        }

        for (int j = 0; j < records.getRecordList().size(); j++) {
            Record record = records.getRecordList().get(j);
            bodyRecords.getRecordList().add(record);
        }

        return bodyRecords;
    }

    /**
     * Returns the names available for a record type chosen in the combo built by
     * getRecordTypeComboValues. An empty type gives an empty list.
     */
    public static ArrayList getAttributeNamesForRecordType(String recordType) {
        ArrayList retVal = new ArrayList();

        if ("".equals(recordType)) {
            return retVal;
        }

        // If the combo was never built in this session, there is nothing to look up. An error is
        // printed and an empty list is returned.
        final Record combinedRecords = (Record) Session.getAttribute("COMBINED_RECORDS");
        if (combinedRecords == null) {
            System.out.println("<DataProvider> ERROR: combinedRecords could not be found");
            return retVal;
        }

        // A "/" means the label is in the XML "parent/type" form built by
        // getLocalizedRecordTypeNames, so the lookup is told to split it.
        final boolean splitRecordType = recordType.contains("/");
        final Record record = combinedRecords.getRecordByType(recordType, splitRecordType);

        System.out.println("recordType: " + recordType);

        if (record != null) {
            // When the inbound dependency is XML, only fields flagged as attributes contribute, by
            // attribute name. Otherwise every field contributes its map name. In both cases the
            // order follows the field list sort order.
            if (OutboundController.isInboundDependencyXML()) {
                final ArrayList sorted = record.getFieldListSorted();
                for (int i = 0; i < sorted.size(); i++) {
                    final Field fld = (Field) sorted.get(i);
                    if (fld.isAttribute()) {
                        retVal.add(fld.getAttribName());
                    }
                }
            } else {
                final ArrayList sorted = record.getFieldListSorted();
                for (int i = 0; i < sorted.size(); i++) {
                    final Field fld = (Field) sorted.get(i);
                    retVal.add(fld.getMapName());
                }
            }
        }

        // Remove any null attribute Names
        final Iterator it = retVal.iterator();
        // Fields without a name would add null entries, and they are dropped here so the list can
        // feed a combo.
        while (it.hasNext()) {
            String name = (String) it.next();
            if (name == null) {
                it.remove(); // Remove the null element
            }
        }

        return retVal;
    }

    /**
     * Builds the version choices for HL7 or EDI from Utils.retrieveDataTypeVersions, using
     * localized "LBL_DATATYPE_VERSION_<version>" labels. Other data types add nothing and end up
     * with the single "EMPTY_COMBO" entry.
     */
    public static String[] getDataTypeVersionComboValues() {
        try {
            String dataType = getDataType();

            ArrayList<String> list = new ArrayList<String>();
            ArrayList releases = Utils.retrieveDataTypeVersions(dataType);
            for (int i = 0; i < releases.size(); i++) {
                if ("HL7".equals(dataType)) {
                    HL7Versions release = (HL7Versions) releases.get(i);
                    String dtVersion = LocalizedText.getLocalizedString("LBL_DATATYPE_VERSION_" + release.getHl7Version(),
                            Locale.getDefault(), false);
                    list.add(dtVersion);
                } else if ("EDI".equals(dataType)) {
                    EDIRelease release = (EDIRelease) releases.get(i);
                    String dtVersion = LocalizedText.getLocalizedString("LBL_DATATYPE_VERSION_" + release.getReleaseVersion(),
                            Locale.getDefault(), false);
                    boolean addTheVersion = true;

                    // The EDI releases "4010A1" and "5010H2" are listed only when
                    // ClientController.isBridgeGateHealth() is true; otherwise they are skipped.
                    if (!ClientController.isBridgeGateHealth()) {
                        if ("4010A1".equals(release.getReleaseVersion()) || "5010H2".equals(release.getReleaseVersion())) {
                            addTheVersion = false;
                        }
                    }

                    if (addTheVersion) {
                        list.add(dtVersion);
                    }
                }
            }

            // A version already saved on the template is appended when it appears neither as a raw
            // value nor as a localized label, so an existing setting stays selectable even when
            // the lookup does not offer it.
            if (getDataTypeVersion() != null && !list.contains(getDataTypeVersion())
                    && !list.contains(
                    LocalizedText.getLocalizedString("LBL_DATATYPE_VERSION_" + getDataTypeVersion(), Locale.getDefault(), false))) {
                list.add(getDataTypeVersion());
            }

            if (list.isEmpty()) {
                list.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
            }

            String[] results = list.toArray(new String[list.size()]);

            return results;
        } catch (Exception ex) {
            return new String[] { LocalizedText.getLocalizedString("EMPTY_COMBO") };
        }
    }

    /**
     * Lists HL7 segment codes for the current version. A non-empty list starts with the localized
     * "SELECT" prompt, while an empty list or a failure gives a single "".
     */
    public static String[] getHL7SegmentIdComboValues() {
        try {
            String dataTypeVersion = getDataTypeVersion();

            ArrayList<String> list = new ArrayList<String>();
            ArrayList segments = Utils.retrieveHL7Segments(dataTypeVersion);
            for (int i = 0; i < segments.size(); i++) {
                HL7MsgStructIdSegments segment = (HL7MsgStructIdSegments) segments.get(i);
                list.add(segment.getSegCode());
            }

            if (list.isEmpty()) {
                list.add("");
            } else {
                list.add(0, LocalizedText.getLocalizedString("SELECT"));
            }

            String[] results = list.toArray(new String[list.size()]);

            return results;
        } catch (Exception ex) {
            return new String[] { "" };
        }
    }

    /**
     * Follows the same pattern for HL7 data type codes: "SELECT" first when there are results, a
     * lone "" when there are none or on error.
     */
    public static String[] getHL7DataTypeComboValues() {
        try {
            String dataTypeVersion = getDataTypeVersion();

            ArrayList<String> list = new ArrayList<String>();
            List<HL7DataTypes> dts = Utils.retrieveHL7DataTypes(dataTypeVersion);
            for (int i = 0; i < dts.size(); i++) {
                HL7DataTypes dt = dts.get(i);
                list.add(dt.getDataTypeCode());
            }

            if (list.isEmpty()) {
                list.add("");
            } else {
                list.add(0, LocalizedText.getLocalizedString("SELECT"));
            }

            String[] results = list.toArray(new String[list.size()]);

            return results;
        } catch (Exception ex) {
            return new String[] { "" };
        }
    }

    /**
     * Returns the 1-based position of the selected item among its siblings, as a string. It counts
     * Field siblings, and for EDI or HL7 also FieldGroup siblings, up to and including the
     * selected item. With no selection the result is "0".
     */
    public static String calculateFieldGroupNum(TreeItem selectedTreeItem) {
        String retVal = "0";
        try {
            int totalLength = 0;

            if (selectedTreeItem != null) {
                TreeItem parentNode = selectedTreeItem.getParentItem();

                if (parentNode != null) {
                    TreeItem items[] = parentNode.getItems();

                    if (items != null) {
                        for (int i = 0; i < items.length; i++) {
                            TreeItem item = items[i];

                            // For EDI and HL7 a field group takes up one position, like a single
                            // field. For other formats only plain fields are counted.
                            if (InboundController.isEDI() || InboundController.isHL7()) {
                                // there could be combination of more than one fields in fieldGroup
                                if (item.getData() instanceof Field || item.getData() instanceof FieldGroup) {
                                    totalLength++;
                                }
                            } else {
                                if (item.getData() instanceof Field) {
                                    totalLength++;
                                }
                            }

                            // Counting stops at the selected item. For example, siblings [Field,
                            // Record, Field*, Field] with the starred item selected give a count
                            // of 2.
                            if (item == selectedTreeItem) {
                                break;
                            }
                        }
                    }
                }

                // For EDI, when the parent is not a field group, the count is reduced by one, so
                // the example above yields "1". Inside a field group, and for all other formats,
                // the count is used as is.
                if (InboundController.isEDI() && selectedTreeItem.getParentItem() != null
                        && !(selectedTreeItem.getParentItem().getData() instanceof FieldGroup)) {
                    retVal = "" + (totalLength - 1);
                } else {
                    retVal = "" + totalLength;
                }
            }
        } catch (Exception ex) {
            // On an exception the stack trace is printed and "0" is returned, unless retVal was
            // already assigned.
            ex.printStackTrace();
        }
        return retVal;
    }

    public static String[] getTransSets() {
        // Asks Utils for the EDI transaction sets of the template's current version, which may be
        // null when no template or version is set.
        return Utils.getEDITransSets(getDataTypeVersion());
    }

    public static List<String> getTransSetsAsArrayList() {
        return Arrays.asList(getTransSets());
    }

    /**
     * False when no version is stored. Otherwise EDIUtils decides whether the stored version is
     * 5010 or newer.
     */
    public static boolean is5010related() {
        if (getDataTypeVersion() != null) {
            return EDIUtils.isSupport5010AndNewer(getDataTypeVersion());
        } else {
            return false;
        }
    }

    /**
     * Lists HL7 message types for the current version with no "SELECT" prompt. An empty lookup
     * gives a single "", but a failure gives an empty array.
     */
    public static String[] getMessageTypeComboValues() {
        String[] results = new String[0];
        try {
            String dataTypeVersion = getDataTypeVersion();

            ArrayList<String> list = new ArrayList<String>();
            ArrayList<HL7MessageTypes> mts = Utils.retrieveMessageTypes("HL7", dataTypeVersion);
            for (int i = 0; i < mts.size(); i++) {
                HL7MessageTypes mt = mts.get(i);
                list.add(mt.getMessageType());
            }

            if (list.isEmpty()) {
                list.add("");
            }

            results = list.toArray(new String[list.size()]);
        } catch (Exception e) {
            // ignored, return empty list
        }

        return results;
    }

    public static String getMessageType() {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");
        if (itMaint == null)
            return null;

        String messageType = itMaint.getMessageType();

        return messageType;
    }

    public static void setMessageType(String messageType) {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        // A template must be selected, since it is used here without a null check. setTriggerEvent
        // below has a null guard, but this setter does not.
        itMaint.setMessageType(messageType);
    }

    /**
     * Lists trigger events for the template's current message type. It reads the HL7 message
     * structures for the version and keeps the second "_" part of those whose first part equals
     * the message type.
     */
    public static String[] getTriggerEventComboValues() {
        String[] results = new String[0];
        try {
            String dataTypeVersion = getDataTypeVersion();

            ArrayList<String> list = new ArrayList<String>();
            ArrayList<HL7MsgStructIds> msis = Utils.retrieveTriggerEvents("HL7", dataTypeVersion);
            for (int i = 0; i < msis.size(); i++) {
                HL7MsgStructIds ms = msis.get(i);
                String typeStructure = ms.getMessageStructure();

                // For example, with message type "MT", a structure "MT_EV" yields "EV". Structures
                // with no underscore, or with a different first part, are skipped, and any parts
                // after the second are ignored.
                String[] typeStructSplit = typeStructure.split("_");
                if (typeStructSplit.length > 0 && typeStructSplit.length > 1) {
                    if (typeStructSplit[0].equals(getMessageType())) {
                        String triggerEvent = typeStructSplit[1];
                        if (triggerEvent != null && triggerEvent.length() > 0) {
                            list.add(triggerEvent);
                        }
                    }
                }

            }

            // An empty result still gives one "" entry, while a failure leaves the empty array.
            if (list.isEmpty()) {
                list.add("");
            }

            results = list.toArray(new String[list.size()]);
        } catch (Exception e) {
            // ignored, empty list
        }

        return results;

    }

    public static String getTriggerEvent() {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");
        if (itMaint == null)
            return null;

        String messageType = itMaint.getTriggerEvent();

        return messageType;
    }

    /**
     * When no template is selected the call does nothing, so the trigger event is simply not
     * stored.
     */
    public static void setTriggerEvent(final String triggerEvent) {
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session
                .getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        if (itMaint != null) {
            itMaint.setTriggerEvent(triggerEvent);
        }
    }

}
