/*
 * Checks an outbound template before it is saved: it collects Warning objects for missing or
 * inconsistent settings and also normalizes the template in place. It clears values that do not
 * apply to the data type, moves XML attributes into field lists, and copies variable names and
 * date patterns. verify is the only entry point. It fills the static fields below, checks
 * delimiters, header flags, trading partners and substitutions, then walks the header, body and
 * trailer loops. Each item in a loop goes to a per-type verifier, and processLoop and
 * verifyConditionalFields call back into that dispatch for nested loops and conditional blocks.
 * Mapping checks look up the inbound record tree through isTemplateItemProperlyMapped. All helpers
 * read the shared static state, so they only work after verify has assigned it, and two runs at
 * the same time would overwrite each other's state.
 */
package com.norsalor.bridgegate.gui.screen.save;

import com.norsalor.bridgegate.Condition;
import com.norsalor.bridgegate.ConditionalFields;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.FieldGroupLoop;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.OutboundTemplateMaintenance;
import com.norsalor.bridgegate.Substitution;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.TemplateXMLParser;
import com.norsalor.bridgegate.TrackingReportItem;
import com.norsalor.bridgegate.Variable;
import com.norsalor.bridgegate.VariableList;
import com.norsalor.bridgegate.datatypes.DataType;
import com.norsalor.bridgegate.db.CustomDBField;
import com.norsalor.bridgegate.db.TrackingReport;
import com.norsalor.bridgegate.fieldtypes.FieldType;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.outbound.DataProvider;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundController;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingDataGenerator;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.plugin.Iplugin;
import com.norsalor.bridgegate.plugin.Plugin;
import com.norsalor.bridgegate.warnings.Warning;
import com.norsalor.bridgegate.warnings.WarningFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Has no instance state: each static field below is assigned by verify near the start of a run and
 * then read by the private helpers.
 */
public class OutboundTemplateVerifier {

    /**
     * Normalized data type such as "CSV", "XML" or "DATABASE". Helpers usually receive it as a
     * parameter, but verifyLoopRec and verifyFieldGroupLoopRec read this static copy directly.
     */
    static String dataType = "";
    /**
     * Template being verified; verifyField passes its file name to data depot reconciliation, and
     * verifyLoopRecProperlyMapped hands it to the mapping generator.
     */
    static OutboundTemplateMaintenance otMaint;
    /**
     * Inbound record tree. Date pattern lookups and mapping checks use it to find a record by its
     * type.
     */
    static com.norsalor.bridgegate.Record inRecords;
    /**
     * Accumulator returned by verify. Each run assigns a new list, so a list returned by an
     * earlier run is not changed by later runs.
     */
    static ArrayList warnings;
    /**
     * Template header map. verify reads DEPENDENCIES and the checkbox keys, removes the checkbox
     * keys and writes XML_BODY_NAME. verifyField reads OVERRIDE_FIELD_LEVEL_ENCODING from it.
     */
    static HashMap th;
    /**
     * Substitution map: each value is a list of Substitution entries. A null map from the template
     * is replaced by an empty one so the loop in verify can iterate without a check.
     */
    static HashMap subs;
    /**
     * True only when the client setting is the exact string "TRUE". It gates the unmapped
     * record-type and map-name warnings, and when false isTemplateItemProperlyMapped reports every
     * item except record loop controls as mapped.
     */
    static boolean warnUnmapped;
    /**
     * Set from the header in verify just before the matching header keys are removed, so the
     * values survive only here.
     */
    static boolean quoteAllFieldsCheckboxAction;
    static boolean unquoteAllFieldsCheckboxAction;
    static boolean trimAllFieldsCheckboxAction;
    static boolean untrimAllFieldsCheckboxAction;
    /**
     * Lower-cased file base name without ".xml"; every warning in this class carries it.
     */
    static String templateName;
    /**
     * Name of the directory just above "/outbound_templates/" in the template path; it is passed
     * to every warning together with templateName.
     */
    static String wfGroup;
    /**
     * Warning factory; verify creates a new one on each run.
     */
    static WarningFactory wf;
    /**
     * Names of the project's tracking reports, rebuilt by verify and searched by
     * verifyTrackingReportItem.
     */
    static List<String> tempTrackingReportList = new ArrayList<String>();

    /**
     * Runs the full check and returns the warnings. The template passed in is modified along the
     * way, so callers save the normalized model, not the one they passed.
     */
    public static ArrayList verify(OutboundTemplateMaintenance otm, com.norsalor.bridgegate.Record inboundRecords) {
        // The list is rebuilt after the session refresh so that a report deleted since the last
        // run no longer counts as found.
        tempTrackingReportList = new ArrayList<String>();
        Session.refreshTrackingReports();
        // The session attribute is cast to a list of TrackingReport and iterated directly, so it
        // must be present when verify runs.
        List<TrackingReport> projectReportList = (List<TrackingReport>) Session.getAttribute("TRACKING_REPORT");
        for (TrackingReport tr : projectReportList) {
            tempTrackingReportList.add(tr.getName());
        }
        otMaint = otm;
        inRecords = inboundRecords;
        wf = new WarningFactory();
        warnings = new ArrayList();

        // Example: "/p/orders/outbound_templates/ship.xml" gives templateName "ship" and wfGroup
        // "orders". The path must contain ".xml" and "/outbound_templates/". Otherwise indexOf
        // returns -1 and substring throws StringIndexOutOfBoundsException.
        String temp = otm.getFileName().toLowerCase();
        templateName = temp.substring(temp.lastIndexOf("/") + 1);
        templateName = templateName.substring(0, templateName.indexOf(".xml"));

        // Cuts the path before "/outbound_templates/", then keeps the text after the last
        // remaining slash.
        wfGroup = temp.substring(0, temp.indexOf("/outbound_templates/"));
        wfGroup = wfGroup.substring(wfGroup.lastIndexOf("/") + 1);

        warnUnmapped = "TRUE".equals(ClientController.getWarnUnmapped());

        th = otMaint.getTemplateHeader();

        // The stored file type is localized display text, so it is converted to the internal name
        // first. An unknown type becomes null and falls back to CSV with a comma and CRLF.
        dataType = otMaint.getFileType();
        dataType = DataType.getDataTypeFromLocalizedType(dataType);
        if (dataType == null) {
            dataType = "CSV";
            otMaint.setDelimiter(",");
            otMaint.setLineDelimiter("CRLF");
        }
        // CSV always writes a comma field delimiter, whatever was configured, so only the record
        // delimiter is checked.
        if ("CSV".equals(dataType)) {
            otMaint.setDelimiter(",");
            verifyDelimiter(otMaint.getLineDelimiter(), "RECORD_DELIMITER");
        }
        // Each delimited family first checks that every delimiter it needs is present (warning
        // 2050 per blank one). It then checks that no two of them are the same (warning 1024, at
        // most once).
        if ("DELIMITED".equals(dataType)) {
            verifyDelimiter(otMaint.getLineDelimiter(), "RECORD_DELIMITER");
            verifyDelimiter(otMaint.getDelimiter(), "FIELD_DELIMITER");
            verifyDelimitersContainNoDuplicates(new String[]{otMaint.getLineDelimiter(), otMaint.getDelimiter()});
        }
        if (dataType.equals("DELIM_FLD_ID")) {
            verifyDelimiter(otMaint.getLineDelimiter(), "RECORD_DELIMITER");
            verifyDelimiter(otMaint.getDelimiter(), "FIELD_DELIMITER");
            verifyDelimiter(otMaint.getGroupDelimiter(), "GROUP_DELIMITER");
            verifyDelimitersContainNoDuplicates(new String[]{otMaint.getLineDelimiter(), otMaint.getDelimiter(), otMaint.getGroupDelimiter()});
        }
        // "MULIT_DELIMITED" and HL7 check the same six separators, and each missing one produces
        // its own warning under its own label.
        if (dataType.equals("MULIT_DELIMITED")) {
            verifyDelimiter(otMaint.getLineDelimiter(), "RECORD_SEPARATOR");
            verifyDelimiter(otMaint.getDelimiter(), "FIELD_SEPARATOR");
            verifyDelimiter(otMaint.getGroupDelimiter(), "COMPONENT_SEPARATOR");
            verifyDelimiter(otMaint.getSubGroupDelimiter(), "SUBCOMPONENT_SEPARATOR");
            verifyDelimiter(otMaint.getRepetitionDelimiter(), "REPETITION_SEPARATOR");
            verifyDelimiter(otMaint.getEscapeChar(), "ESCAPE_CHARACTER");
            verifyDelimitersContainNoDuplicates(new String[]{otMaint.getLineDelimiter(), otMaint.getDelimiter(), otMaint.getGroupDelimiter(), otMaint.getSubGroupDelimiter(), otMaint.getRepetitionDelimiter(), otMaint.getEscapeChar()});
        }
        if ("EDI".equals(dataType)) {
            verifyDelimiter(otMaint.getLineDelimiter(), "RECORD_DELIMITER");
            verifyDelimiter(otMaint.getDelimiter(), "FIELD_DELIMITER");
            verifyDelimitersContainNoDuplicates(new String[]{otMaint.getLineDelimiter(), otMaint.getDelimiter()});
        }
        if ("FIXED_LENGTH".equals(dataType)) {
        }
        if (dataType.equals("HL7")) {
            verifyDelimiter(otMaint.getLineDelimiter(), "RECORD_SEPARATOR");
            verifyDelimiter(otMaint.getDelimiter(), "FIELD_SEPARATOR");
            verifyDelimiter(otMaint.getGroupDelimiter(), "COMPONENT_SEPARATOR");
            verifyDelimiter(otMaint.getSubGroupDelimiter(), "SUBCOMPONENT_SEPARATOR");
            verifyDelimiter(otMaint.getRepetitionDelimiter(), "REPETITION_SEPARATOR");
            verifyDelimiter(otMaint.getEscapeChar(), "ESCAPE_CHARACTER");
            verifyDelimitersContainNoDuplicates(new String[]{otMaint.getLineDelimiter(), otMaint.getDelimiter(), otMaint.getGroupDelimiter(), otMaint.getSubGroupDelimiter(), otMaint.getRepetitionDelimiter(), otMaint.getEscapeChar()});
        }
        if ("XML".equals(dataType)) {
        }
        // Warning 2030 when the header has no DEPENDENCIES entry or that entry is empty.
        if (th.get("DEPENDENCIES") == null || th.get("DEPENDENCIES").toString().length() == 0) {
            warnings.add(wf.createWarning(2030, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup));
        }

        // Only the exact string "TRUE" sets a flag; a missing key or any other value gives false.
        quoteAllFieldsCheckboxAction = ("TRUE".equals(th.get("quoteAllFieldsCheckboxAction")));
        unquoteAllFieldsCheckboxAction = ("TRUE".equals(th.get("unquoteAllFieldsCheckboxAction")));
        th.remove("quoteAllFieldsCheckboxAction");
        th.remove("unquoteAllFieldsCheckboxAction");

        trimAllFieldsCheckboxAction = ("TRUE".equals(th.get("trimAllFieldsCheckboxAction")));
        untrimAllFieldsCheckboxAction = ("TRUE".equals(th.get("untrimAllFieldsCheckboxAction")));
        th.remove("trimAllFieldsCheckboxAction");
        th.remove("untrimAllFieldsCheckboxAction");

        // Each trading partner entry is a map. Entries that are not CONSTANT, including those
        // without a FIELDTYPE, need both RECORD_TYPE and MAPNAME, and each entry missing either
        // adds one 2043.
        ArrayList tradingPartners = otMaint.getTradingPartnerList();
        if (tradingPartners != null) {
            for (int i = 0; i < tradingPartners.size(); i++) {
                HashMap hm = (HashMap) tradingPartners.get(i);
                if (hm.get("FIELDTYPE") == null || !"CONSTANT".equals(hm.get("FIELDTYPE"))) {
                    if (hm.get("RECORD_TYPE") == null || hm.get("MAPNAME") == null) {
                        warnings.add(wf.createWarning(2043, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup));
                    }
                }
            }
        }

        subs = otm.getSubstituteMap();
        if (subs == null) {
            subs = new HashMap();
        }
        // Every substitution in every list is checked on its own, so one template can produce
        // several warnings of the same code.
        for (Iterator it = subs.values().iterator(); it.hasNext();) {
            ArrayList thisSubList = (ArrayList) it.next();
            for (int i = 0; i < thisSubList.size(); i++) {
                Substitution sub = (Substitution) thisSubList.get(i);
                String compare = sub.getCompare();
                String value = sub.getCompareValue();
                String rep = sub.getReplacementValue();
                String recordType = sub.getRecordType();
                String mapName = sub.getMapName();

                // ISNULL and ISNOTNULL need no compare value or replacement, and a null compare
                // skips these two checks as well. Record type and map name (2005, 2006) are
                // checked for every substitution regardless.
                if (compare != null && !compare.equals("ISNULL") && !compare.equals("ISNOTNULL")) {
                    if (value == null || value.length() == 0) {
                        warnings.add(wf.createWarning(2003, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup));
                    }
                    if (rep == null || rep.length() == 0) {
                        warnings.add(wf.createWarning(2004, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup));
                    }
                }
                if (recordType == null || recordType.length() == 0) {
                    warnings.add(wf.createWarning(2005, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup));
                }
                if (mapName == null || mapName.length() == 0) {
                    warnings.add(wf.createWarning(2006, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup));
                }
            }
        }

        Loop thisLoop;
        Object item;
        ArrayList fieldList;

        // XML header loops are marked "STATIC", while other data types clear the file type.
        thisLoop = otm.getHeaderLoop();
        if (dataType.equals("XML")) {
            thisLoop.setFileType("STATIC");
        } else {
            thisLoop.setFileType(null);
        }
        verifyLoopRec(thisLoop);

        fieldList = thisLoop.getFieldList();

        // Header items are checked with the label "HEADER", isHeaderTrailer true and no delete
        // flag. Fields flagged as attributes go to verifyAttribute, and items of any other class
        // are ignored.
        for (int i = 0; i < fieldList.size(); i++) {
            item = fieldList.get(i);
            if (item instanceof Loop) {
                processLoop((Loop) item, dataType, true, null, "HEADER");
            } else if (item instanceof ConditionalFields) {
                verifyConditionalFields((ConditionalFields) item, dataType, true, false);
            } else if (item instanceof Field) {
                Field field = (Field) item;
                if (field.isAttribute()) {
                    verifyAttribute(field, "HEADER", dataType);
                } else {
                    verifyField(field, "HEADER", dataType, true, false);
                }
            } else if (item instanceof VariableList) {
                VariableList variableList = (VariableList) item;
                verifyVariableList(variableList, "HEADER", dataType);
            } else if (item instanceof CustomDBField) {
                CustomDBField multiField = (CustomDBField) item;
                verifyMultiField(multiField, "HEADER", dataType);
            } else if (item instanceof Plugin) {
                Plugin plugin = (Plugin) item;
                verifyPlugin(plugin, "HEADER", dataType);
            } else if (item instanceof TrackingReportItem) {
                verifyTrackingReportItem((TrackingReportItem) item, "HEADER", dataType);
            }
        }

        // The body is checked against the body record's own name and is the only section where
        // isHeaderTrailer is false.
        thisLoop = otm.getBody();

        fieldList = thisLoop.getFieldList();
        verifyLoopRec(thisLoop);
        // A body with no type is treated as a single record.
        if (thisLoop.getType() == null || thisLoop.getType().trim().length() == 0) {
            thisLoop.setIsSingle("SINGLE");
        }
        // An empty body (no fields and no XML attributes) gets 2041 for XML and 2007 otherwise.
        if (thisLoop.getFieldList().size() == 0 && thisLoop.getXMLAttributeList().size() == 0) {
            if ("XML".equals(dataType)) {
                warnings.add(wf.createWarning(2041, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup));
            } else {
                warnings.add(wf.createWarning(2007, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup));
            }
        }

        // Label selection: the description, otherwise the type. XML uses the element name instead,
        // and the last fallback is "UNNAMED RECORD". Example: description "" and type "ORD" on a
        // non-XML body gives "ORD".
        String thisName = thisLoop.getDescription();
        if (thisName == null || thisName.length() == 0) {
            thisName = thisLoop.getType();
        }
        if (thisLoop.isXML) {
            thisName = thisLoop.getElementName();
            // The header receives the loop's element name before it is replaced by the element
            // name held on the loop's field. The field's copy is then cleared, so the name ends up
            // held on the loop alone.
            th.put("XML_BODY_NAME", thisLoop.getElementName());
            if (thisLoop.getField() != null && thisLoop.getField().getElementName() != null) {
                thisLoop.setElementName(thisLoop.getField().getElementName());
                thisLoop.getField().setElementName(null);
            }
        }
        if (thisName == null || thisName.length() == 0) {
            thisName = "UNNAMED RECORD";
        }
        // For DATABASE and SALESFORCE, a statement needs a table (2033 names the record). The key
        // checks below depend on the statement kind.
        boolean isDeleteStatment = false;
        if (dataType.equals("DATABASE") || "SALESFORCE".equals(dataType)) {
            if (thisLoop.getStatement() != null && (thisLoop.getTableName() == null || thisLoop.getTableName().length() == 0)) {
                Warning warning = wf.createWarning(2033, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
                warning.setNextPlaceHolder(thisName);
                warnings.add(warning);
            }
            // Only direct Field children count here; key fields inside ConditionalFields are
            // searched separately for INSERT below.
            boolean keyFound = false;
            for (int i = 0; i < fieldList.size(); i++) {
                item = fieldList.get(i);
                if (item instanceof Field) {
                    Field field = (Field) item;
                    String key = field.getKey();
                    if (key != null && key.equals("TRUE")) {
                        keyFound = true;
                        break;
                    }
                }
            }
            // UPDATE without a key field adds 2008, with the loop's text put in front of the
            // message.
            if ("UPDATE".equals(thisLoop.getStatement())) {
                if (keyFound == false) {
                    Warning warning = wf.createWarning(2008, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
                    warning.setMessage(thisLoop.toString() + " " + warning.getMessage());
                    warnings.add(warning);
                }
            } else if ("INSERT".equals(thisLoop.getStatement())) {
                // INSERT that falls back to update on error and has no direct key always adds one
                // warning: 2037 when a key sits in a first-level ConditionalFields, otherwise
                // 2036.
                if (thisLoop.getOnStatementErrorInsertUpdate() && keyFound == false) {
                    boolean keyFoundInConditionalFields = false;
                    // The labeled break leaves both loops at the first key found.
                    ifloop:
                    for (int conditionIndex = 0; conditionIndex < thisLoop.getFieldList().size(); conditionIndex++) {
                        if (thisLoop.getFieldList().get(conditionIndex) instanceof ConditionalFields) {
                            ConditionalFields cf = (ConditionalFields) thisLoop.getFieldList().get(conditionIndex);
                            for (int fieldIndex = 0; fieldIndex < cf.getFieldList().size(); fieldIndex++) {
                                if (cf.getFieldList().get(fieldIndex) instanceof Field) {
                                    Field field = (Field) cf.getFieldList().get(fieldIndex);
                                    if ("TRUE".equals(field.getKey())) {
                                        keyFoundInConditionalFields = true;
                                        break ifloop;
                                    }
                                }

                            }
                        }
                    }
                    if (keyFoundInConditionalFields) {
                        Warning warning = wf.createWarning(2037, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
                        warning.setMessage(thisLoop.toString() + " " + warning.getMessage());
                        warnings.add(warning);
                    } else {
                        Warning warning = wf.createWarning(2036, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
                        warning.setMessage(thisLoop.toString() + " " + warning.getMessage());
                        warnings.add(warning);
                    }

                }

            } else if ("DELETE".equals(thisLoop.getStatement())) {
                isDeleteStatment = true;
            }
        } else {
            // For non-database types, statement, table and insert-update settings are cleared so
            // they are not kept in the template.
            thisLoop.setStatement(null);
            thisLoop.setTableName(null);
            thisLoop.setOnStatementErrorInsertUpdate(null);
        }

        // The field list is read again and each item goes through the same dispatch as the header,
        // with the body's name as the parent label.
        fieldList = thisLoop.getFieldList();

        for (int i = 0; i < fieldList.size(); i++) {
            item = fieldList.get(i);
            if (item instanceof Loop) {
                processLoop((Loop) item, dataType, false, null, thisName);
            } else if (item instanceof ConditionalFields) {
                verifyConditionalFields((ConditionalFields) item, dataType, false, isDeleteStatment);
            } else if (item instanceof Field) {
                Field field = (Field) item;
                if (field.isAttribute()) {
                    verifyAttribute(field, thisName, dataType);
                } else {
                    verifyField(field, thisName, dataType, false, isDeleteStatment);
                }
            } else if (item instanceof VariableList) {
                VariableList variableList = (VariableList) item;
                verifyVariableList(variableList, thisName, dataType);
            } else if (item instanceof CustomDBField) {
                CustomDBField multiField = (CustomDBField) item;
                verifyMultiField(multiField, thisName, dataType);
            } else if (item instanceof Plugin) {
                Plugin plugin = (Plugin) item;
                verifyPlugin(plugin, thisName, dataType);
            } else if (item instanceof TrackingReportItem) {
                verifyTrackingReportItem((TrackingReportItem) item, thisName, dataType);
            }
        }

        // The trailer is handled like the header, with the label "TRAILER".
        thisLoop = otm.getTrailerLoop();
        if (dataType.equals("XML")) {
            thisLoop.setFileType("STATIC");
        } else {
            thisLoop.setFileType(null);
        }

        verifyLoopRec(thisLoop);

        fieldList = thisLoop.getFieldList();

        for (int i = 0; i < fieldList.size(); i++) {
            item = fieldList.get(i);
            if (item instanceof Loop) {
                processLoop((Loop) item, dataType, true, null, "TRAILER");
            } else if (item instanceof ConditionalFields) {
                verifyConditionalFields((ConditionalFields) item, dataType, true, false);
            } else if (item instanceof Field) {
                Field field = (Field) item;
                if (field.isAttribute()) {
                    verifyAttribute(field, "TRAILER", dataType);
                } else {
                    verifyField(field, "TRAILER", dataType, true, false);
                }
            } else if (item instanceof VariableList) {
                VariableList variableList = (VariableList) item;
                verifyVariableList(variableList, "TRAILER", dataType);
            } else if (item instanceof CustomDBField) {
                CustomDBField multiField = (CustomDBField) item;
                verifyMultiField(multiField, "TRAILER", dataType);
            } else if (item instanceof Plugin) {
                Plugin plugin = (Plugin) item;
                verifyPlugin(plugin, "TRAILER", dataType);
            } else if (item instanceof TrackingReportItem) {
                verifyTrackingReportItem((TrackingReportItem) item, "TRAILER", dataType);
            }
        }

        // The returned list holds warnings from every section. It may be empty, and the template's
        // objects have been modified in place.
        return warnings;
    }

    /**
     * Checks a nested loop and then every item in it, calling itself again for loops inside it.
     * parentObject is the enclosing loop on inner calls and null from the top sections or a
     * conditional block; only verifyFieldGroupLoopRec uses it. parentRecord is the label of the
     * enclosing record used in warnings.
     */
    private static void processLoop(Loop thisLoop, String dataType, boolean isHeaderTrailer, Object parentObject, String parentRecord) {

        ArrayList fieldList = thisLoop.getFieldList();

        // The label follows the same rules as the body: description, then type, then the XML
        // element name, then "UNNAMED RECORD".
        String thisName = thisLoop.getDescription();
        if (thisName == null || thisName.length() == 0) {
            thisName = thisLoop.getType();
        }
        if (thisLoop.isXML) {
            thisName = thisLoop.getElementName();
        }
        if (thisName == null || thisName.length() == 0) {
            thisName = "UNNAMED RECORD";
        }
        // FieldGroupLoop gets its own check in place of verifyLoopRec, so error-type cleanup and
        // the HL7 segment checks are not run on field groups.
        if (thisLoop instanceof FieldGroupLoop) {
            verifyFieldGroupLoopRec((FieldGroupLoop) thisLoop, parentObject);
        } else {
            verifyLoopRec(thisLoop);
        }
        verifyLoopRecProperlyMapped(thisLoop, thisName, parentRecord);
        boolean isDeleteStatment = false;
        // Same statement and key rules as the body loop in verify, applied to this nested loop.
        if (dataType.equals("DATABASE") || "SALESFORCE".equals(dataType)) {
            if (thisLoop.getStatement() != null && (thisLoop.getTableName() == null || thisLoop.getTableName().length() == 0)) {
                Warning warning = wf.createWarning(2033, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
                warning.setNextPlaceHolder(thisName);
                warnings.add(warning);
            }
            boolean keyFound = false;
            for (int i = 0; i < fieldList.size(); i++) {
                Object item = fieldList.get(i);
                if (item instanceof Field) {
                    Field field = (Field) item;
                    if ("TRUE".equals(field.getKey())) {
                        keyFound = true;
                        break;
                    }

                }
            }
            if ("UPDATE".equals(thisLoop.getStatement())) {
                if (keyFound == false) {
                    Warning warning = wf.createWarning(2008, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
                    warning.setMessage(thisLoop.toString() + " " + warning.getMessage());
                    warnings.add(warning);
                }
            } else if ("INSERT".equals(thisLoop.getStatement())) {
                if (thisLoop.getOnStatementErrorInsertUpdate() && keyFound == false) {
                    boolean keyFoundInConditionalFields = false;
                    ifloop:
                    for (int conditionIndex = 0; conditionIndex < thisLoop.getFieldList().size(); conditionIndex++) {
                        if (thisLoop.getFieldList().get(conditionIndex) instanceof ConditionalFields) {
                            ConditionalFields cf = (ConditionalFields) thisLoop.getFieldList().get(conditionIndex);
                            for (int fieldIndex = 0; fieldIndex < cf.getFieldList().size(); fieldIndex++) {
                                if (cf.getFieldList().get(fieldIndex) instanceof Field) {
                                    Field field = (Field) cf.getFieldList().get(fieldIndex);
                                    if ("TRUE".equals(field.getKey())) {
                                        keyFoundInConditionalFields = true;
                                        break ifloop;
                                    }
                                }

                            }
                        }
                    }
                    if (keyFoundInConditionalFields) {
                        Warning warning = wf.createWarning(2037, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
                        warning.setMessage(thisLoop.toString() + " " + warning.getMessage());
                        warnings.add(warning);
                    } else {
                        Warning warning = wf.createWarning(2036, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
                        warning.setMessage(thisLoop.toString() + " " + warning.getMessage());
                        warnings.add(warning);
                    }

                }

            } else if ("DELETE".equals(thisLoop.getStatement())) {
                isDeleteStatment = true;
            }
        } else {
            thisLoop.setStatement(null);
            thisLoop.setTableName(null);
            thisLoop.setOnStatementErrorInsertUpdate(null);
        }

        // For XML, the element name on the loop's field moves onto the loop, and the field's copy
        // is cleared.
        if ("XML".equals(dataType) && thisLoop.getField() != null && thisLoop.getField().getElementName() != null) {
            thisLoop.setElementName(thisLoop.getField().getElementName());
            thisLoop.getField().setElementName(null);
        }
        // For other types, the loop's field is dropped except for HL7 and EDI, and XML attributes
        // become leading plain fields. Iterating backwards while inserting at index 0 keeps their
        // order: attributes [a,b] and fields [f] give [b,f], then [a,b,f].
        if (!"XML".equals(dataType)) {
            ArrayList attrList = thisLoop.getXMLAttributeList();
            if (!"HL7".equals(dataType) && !"EDI".equals(dataType)) {
                thisLoop.setField(null);
            }
            if (attrList != null && attrList.size() > 0) {
                for (int i = attrList.size() - 1; i >= 0; i--) {
                    Field field = (Field) attrList.get(i);
                    field.setIsAttribute(false);
                    fieldList.add(0, field);
                }
            }
            // The attribute list is cleared after the move, so the check after the dispatch loop
            // only runs for XML.
            thisLoop.setXMLAttributeList(null);
        }
        // Child loops receive this loop as their parent object and this loop's name as their
        // parent label.
        Object item;
        for (int i = 0; i < fieldList.size(); i++) {
            item = fieldList.get(i);
            if (item instanceof Loop) {
                processLoop((Loop) item, dataType, isHeaderTrailer, thisLoop, thisName);
            } else if (item instanceof ConditionalFields) {
                verifyConditionalFields((ConditionalFields) item, dataType, isHeaderTrailer, isDeleteStatment);
            } else if (item instanceof Field) {
                Field field = (Field) item;
                if (field.isAttribute()) {
                    verifyAttribute(field, thisName, dataType);
                } else {
                    verifyField(field, thisName, dataType, isHeaderTrailer, isDeleteStatment);
                }
            } else if (item instanceof VariableList) {
                VariableList variableList = (VariableList) item;
                verifyVariableList(variableList, thisName, dataType);
            } else if (item instanceof CustomDBField) {
                CustomDBField multiField = (CustomDBField) item;
                verifyMultiField(multiField, thisName, dataType);
            } else if (item instanceof Plugin) {
                Plugin plugin = (Plugin) item;
                verifyPlugin(plugin, thisName, dataType);
            } else if (item instanceof TrackingReportItem) {
                verifyTrackingReportItem((TrackingReportItem) item, thisName, dataType);
            }
        }
        // For XML, the attribute list is still present; only entries marked as attributes are
        // checked again, using this loop's name.
        if (thisLoop.getXMLAttributeList() != null) {
            ArrayList attrList = thisLoop.getXMLAttributeList();
            for (int i = 0; i < attrList.size(); i++) {
                item = attrList.get(i);
                if (item instanceof Field) {
                    Field field = (Field) item;
                    if (field.isAttribute()) {
                        verifyAttribute(field, thisName, dataType);
                    }
                }
            }
        }
    }

    /**
     * Checks a loop's source mapping. A loop already marked auto-corrected gets 6001, and single
     * loops skip the mapping test. When the source name or type points at inbound data, the
     * mapping generator is run on the loop. The loop then gets 6001 if that marks it
     * auto-corrected and 2055 if not. Any other unmapped loop gets 2055.
     */
    private static void verifyLoopRecProperlyMapped(Loop thisLoop, String thisName, String parentRecord) {
        String parent = thisLoop.getParentString();
        if (thisLoop.isAutoCorrectedMapping()) {
            addWarning6001("Loop", thisName);
        } else if (!thisLoop.isSingle() && !isTemplateItemProperlyMapped(parent, thisLoop.getLoopSourceName(), thisLoop.getType(), thisLoop.getSourceType())) {
            if(isMappedToInboundData(thisLoop.getLoopSourceName()) || isMappedToInboundData(thisLoop.getType())) {
                MappingDataGenerator.getMappingData(thisLoop, otMaint);
                if (thisLoop.isAutoCorrectedMapping()) {
                    addWarning6001("Loop", thisName);
                } else {
                    addWarning2055("Loop", thisName, parentRecord);
                }
            } else {
                addWarning2055("Loop", thisName, parentRecord);
            }
        }
    }
   
    /**
     * Placeholders are filled in order: item kind, item name, enclosing record label.
     */
    private static void addWarning2055(String type, String thisName, String parentRecord) {
        Warning warning = wf.createWarning(2055, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
        warning.setNextPlaceHolder(type);
        warning.setNextPlaceHolder(thisName);
        warning.setNextPlaceHolder(parentRecord);
        warnings.add(warning);
    }

    /**
     * Placeholders: item kind, then item name. The warning is created under INBOUND_TEMPLATE, like
     * the other 6001 warnings in this class.
     */
    private static void addWarning6001(String type, String thisName) {
        Warning warning = wf.createWarning(6001, WarningFactory.INBOUND_TEMPLATE, templateName, wfGroup);
        warning.setNextPlaceHolder(type);
        warning.setNextPlaceHolder(thisName);
        warnings.add(warning);
    }

    /**
     * Checks the steps of one variable: the first pass copies shared settings from the first step
     * to all of them, and the second pass checks each step. Steps can be cut short by an early
     * return, which also skips the math-and-concatenate check at the end.
     */
    private static void verifyVariableList(VariableList varList, String parentRecord, String dataType) {
        HashMap fieldMap;
        Variable firstVar;
        HashMap firstMap;
        String varName;
        if (varList.size() > 0) {
            //propagate the name attribute
            firstVar = varList.get(0);
            // The first step holds the variable's name and session name, and the other steps
            // receive copies of them.
            firstMap = firstVar.getFieldMap();
            varName = (String) firstMap.get("NAME");
            // A blank name is replaced by the localized "UNNAMED" text.
            if (varName == null || varName.length() == 0) {
                varName = LocalizedText.getLocalizedString("UNNAMED");
            }
            String wfSessionVar = (String) firstMap.get("WF_SESSION_NAME");
            Variable variable;
            
            for (int i = 0; i < varList.size(); i++) {
                variable = varList.get(i);
                HashMap map = variable.getFieldMap();
                map.put("NAME", varName);
                // When the first step has no session name, the key is removed from every step, so
                // the steps never disagree.
                if (wfSessionVar != null) {
                    map.put("WF_SESSION_NAME", wfSessionVar);
                } else {
                    map.remove("WF_SESSION_NAME");
                }
            }
        }

        boolean hasMath = false;
        boolean hasConCat = false;
        Variable variable;
        for (int i = 0; i < varList.size(); i++) {
            variable = varList.get(i);
            fieldMap = variable.getFieldMap();
            String name = (String) fieldMap.get("NAME");
            String actionType = (String) fieldMap.get("ACTION");
            // A null action becomes "" so the equals calls below never run on null.
            if (actionType == null) {
                actionType = "";
            }
            String recordType = (String) fieldMap.get("RECORD_TYPE");
            String mapName = (String) fieldMap.get("MAPNAME");
            String fieldType = (String) fieldMap.get("FIELDTYPE");
            
            // Actions from isFieldTypeRecordTypePatternRequired need a field type. A missing type
            // adds 2046 and returns, so later steps in the list are not checked. An INTEGER
            // pattern with a decimal point, such as "#.00", adds 2040 and also returns.
            if(isFieldTypeRecordTypePatternRequired(actionType)){ 
                if (fieldType == null) {
                    Warning warning = wf.createWarning(2046, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
                    warning.setNextPlaceHolder(name);
                    warning.setNextPlaceHolder(actionType);
                    warning.setNextPlaceHolder(parentRecord);
                    warnings.add(warning);
                    return;
                } 
                if (fieldType.equals("INTEGER")) {
                    String pattern = (String) fieldMap.get("PATTERN");
                    if (pattern != null && pattern.indexOf(".") != -1) {
                        Warning warning = wf.createWarning(2040, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
                        // Step positions in warnings start at 1: index 0 is shown as "1".
                        warning.setNextPlaceHolder("" + (i + 1));
                        warning.setNextPlaceHolder(name);
                        warning.setNextPlaceHolder(parentRecord);
                        warnings.add(warning);
                        return;
                    }
                }
            }
            // A step without a name adds 2009 and skips the remaining checks for that step only.
            if (name == null || name.length() == 0) {
                Warning warning = wf.createWarning(2009, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
                warning.setNextPlaceHolder(parentRecord);
                warnings.add(warning);
                continue;
            }

            if (isFieldTypeRecordTypePatternRequired(actionType)) {
                // CONSTANT and BIT_FLAG steps keep their value and drop any mapping. Other types
                // drop VALUE and need RECORD_TYPE and MAPNAME; only a missing key is flagged here,
                // not an empty string.
                if (fieldType.equals("CONSTANT") || fieldType.equals("BIT_FLAG")) {
                    fieldMap.remove("RECORD_TYPE");
                    fieldMap.remove("MAPNAME");
                } else {
                    fieldMap.remove("VALUE");
                    if (recordType == null) {
                        Warning warning = wf.createWarning(2010, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
                        warning.setNextPlaceHolder("" + (i + 1));
                        warning.setNextPlaceHolder(name);
                        warning.setNextPlaceHolder(parentRecord);
                        warning.setNextPlaceHolder(FieldType.getLocalizedTypeFromFieldType(fieldType));
                        warnings.add(warning);
                    }
                    if (mapName == null) {
                        Warning warning = wf.createWarning(2011, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
                        warning.setNextPlaceHolder("" + (i + 1));
                        warning.setNextPlaceHolder(name);
                        warning.setNextPlaceHolder(parentRecord);
                        warning.setNextPlaceHolder(FieldType.getLocalizedTypeFromFieldType(fieldType));
                        warnings.add(warning);
                    }

                    // The mapping check uses the step's PARENT entry as the parent path.
                    String parent = (String) fieldMap.get("PARENT");
                    if (!isTemplateItemProperlyMapped(parent, recordType)) {
                        Warning warning = wf.createWarning(2055, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
                        warning.setNextPlaceHolder("Variable");
                        warning.setNextPlaceHolder(name);
                        warning.setNextPlaceHolder(parentRecord);
                        warnings.add(warning);
                    }
                }
            }

            // DATE steps that take their value from a real inbound record, not one of the listed
            // built-in records, need a date pattern to read the source.
            if (isFieldTypeRecordTypePatternRequired(actionType) && fieldType.equals("DATE")) {

                com.norsalor.bridgegate.Record record = inRecords.getRecordByType(recordType);
                if (record != null && !record.getName().equals("VARIABLE")
                        && !record.getName().equals("TRADING_PARTNER_KEYS")
                        && !record.getName().equals("ACCOUNT_KEYS")
                        && !record.getName().equals("CUSTOM_DB_FIELD")
                        && !record.getName().equals("SEQUENCE")
                        && !record.getName().equals("SYSTEM_DATA")
                        && !record.getName().equals("SESSION_DATA")) {
                    List<TemplateItem> fieldList = record.getFieldList();
                    if (fieldList != null) {
                        // Once INBOUND_PATTERN is stored the search is skipped on later runs.
                        // Every inbound field with the same map name is visited, so with duplicate
                        // map names the last pattern found is the one kept.
                        String inboundPattern = (String) fieldMap.get("INBOUND_PATTERN");
                        if (inboundPattern == null) {
                            for (int j = 0; j < record.getFieldList().size(); j++) {
                                if (!(fieldList.get(j) instanceof Field)) continue;
                                Field fld = (Field) fieldList.get(j);
                                String thisMapName = fld.getMapName();
                                if (thisMapName != null && thisMapName.equals(mapName)) {
                                    String pattern = fld.getPattern();
                                    if (pattern == null || pattern.length() == 0) {
                                        if (!thisMapName.equals("TODAY") || !thisMapName.equals("TOMORROW") || !thisMapName.equals("YESTERDAY")) {
                                            Warning warning = wf.createWarning(2012, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
                                            warning.setNextPlaceHolder("" + (i + 1));
                                            warning.setNextPlaceHolder(name);
                                            warning.setNextPlaceHolder(parentRecord);
                                            warning.setNextPlaceHolder(recordType);
                                            warning.setNextPlaceHolder(mapName);
                                            warnings.add(warning);
                                        }
                                    } else {
                                        fieldMap.put("INBOUND_PATTERN", pattern);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Concatenation and math flags are gathered over all steps. COUNT counts as math, but
            // CEILING, FLOOR and similar actions do not.
            if (actionType.equals("CONCATENATE")) {
                hasConCat = true;
            }
            if (actionType.equals("ADD") || actionType.equals("SUBTRACT") || actionType.equals("MULTIPLY") || actionType.equals("DIVIDE") || actionType.equals("COUNT")) {
                hasMath = true;
            }
            // Only the first step keeps RESET_VALUE.
            if (i > 0) {
                fieldMap.remove("RESET_VALUE");
            }
            // A step whose field was auto-corrected gets 6001 with the Variable class name and the
            // variable's name, or "" when it has none.
            if (variable.getField().isAutoCorrectedMapping()) {
                Warning warning = wf.createWarning(6001, WarningFactory.INBOUND_TEMPLATE, templateName, wfGroup);
                warning.setNextPlaceHolder(variable.getClass().getSimpleName());
                warning.setNextPlaceHolder(variable.getName() != null ? variable.getName() : "");
                warnings.add(warning);
            }
        }
        // A variable that mixes arithmetic steps and concatenation gets one 2013.
        if (hasMath && hasConCat) {
            Warning warning = wf.createWarning(2013, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
            warning.setNextPlaceHolder(varList.getName());
            warning.setNextPlaceHolder(parentRecord);
            warnings.add(warning);
        }
    }

    /**
     * Runs three independent blocks, each catching any Throwable, so a failure in one still lets
     * the others run and never stops the whole verify run. The first compares what the plugin says
     * it needs with the inbound fields supplied. The second checks the mapping of those fields.
     * The third runs the plugin's own check.
     */
    private static void verifyPlugin(Plugin plugin, String parentRecord, String dataType) {
        String className = plugin.getClassName();
        Iplugin instance;
        try {
            // The plugin class is loaded by name through this class's class loader and created
            // with its no-argument constructor. If it cannot be loaded, the argument check is
            // skipped without a warning.
            instance = (Iplugin) OutboundTemplateVerifier.class.getClassLoader().loadClass(className).newInstance();
            ArrayList argNames = instance.getInboundArgumentNames(plugin);
            ArrayList inboundFieldList = plugin.getInboundFieldList();
            if (argNames == null) {
                argNames = new ArrayList();
            }
            if (inboundFieldList == null) {
                inboundFieldList = new ArrayList();
            }
            Iterator it = argNames.iterator();
            while (it.hasNext()) {
                // Arguments and fields are compared by their toString text, and each argument
                // matched by a supplied field is removed. One argument can match several fields:
                // the second it.remove() then throws IllegalStateException, which is caught so the
                // scan continues.
                String thisArg = it.next().toString();
                for (int j = 0; j < inboundFieldList.size(); j++) {
                    String thisField = inboundFieldList.get(j).toString();
                    if (thisArg.equals(thisField)) {
                        try {
                            it.remove();
                        } catch (Exception e) {
                        }
                    }
                }
            }
            // Each argument left over has no supplied field and adds one 2014 naming the class,
            // record and argument.
            for (int i = 0; i < argNames.size(); i++) {
                Warning warning = wf.createWarning(2014, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
                warning.setNextPlaceHolder(className);
                warning.setNextPlaceHolder(parentRecord);
                warning.setNextPlaceHolder("" + argNames.get(i));
                warnings.add(warning);
            }
        } catch (Throwable ut) {
        }
        try {
            ArrayList pluginFields = plugin.getInboundFieldList();
            Field pluginField;
            Iterator plgItr = pluginFields.iterator();
            while (plgItr.hasNext()) {
                pluginField = (Field) plgItr.next();
                String parent = pluginField.getParentStringSimple();
                String recordType = pluginField.getRecordType();
                String fieldType = pluginField.getFieldType();

                // PROPERTY and CONSTANT inputs and database targets are not mapping-checked. The
                // first unmapped input adds a single 2055 and stops the loop, so no 6001 check
                // runs for inputs after it.
                if (!fieldType.equals("PROPERTY") && !fieldType.equals("CONSTANT") && !dataType.equals("DATABASE") && !"SALESFORCE".equals(dataType)
                        && !isTemplateItemProperlyMapped(parent, recordType)) {
                    Warning warning = wf.createWarning(2055, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
                    warning.setNextPlaceHolder("Plugin");
                    warning.setNextPlaceHolder(className);
                    warning.setNextPlaceHolder(parentRecord);
                    warnings.add(warning);
                    break;
                }
                // An input whose mapping was auto-corrected adds 6001, using " InValue " and the
                // argument name as the label.
                if (pluginField.isAutoCorrectedMapping()) {
                    Warning warning = wf.createWarning(6001, WarningFactory.INBOUND_TEMPLATE, templateName, wfGroup);
                    warning.setNextPlaceHolder(plugin.toString() + " InValue ");
                    warning.setNextPlaceHolder((pluginField.getArgName() != null) ? pluginField.getArgName() : "");
                    warnings.add(warning);
                }
            }
        } catch (Throwable e) {
        }
        try {
            // The plugin's verify context is set before its own check runs, and the warnings it
            // returns are appended to the shared list.
            plugin.setVerifyPluginName(plugin.toString());
            plugin.setVerifyType(1);
            plugin.setVerifyForName(templateName);
            plugin.setVerifyGroupName(wfGroup);
            warnings.addAll(plugin.verifyPlugin());
        } catch (Throwable e) {
        }
    }

    /**
     * A tracking report item must name a report that existed when verify started. Matching is
     * exact and case-sensitive, and an item with no report name is not checked. A miss adds 2056
     * with the report and item names. Exceptions are printed and do not stop verify.
     */
    private static void verifyTrackingReportItem(TrackingReportItem tri, String parentRecord, String dataType) {
        try {
            if (tri != null && tri.getReportName() != null) {
                String trkrptName = tri.getReportName();
                boolean found = false;
                for (String trName : tempTrackingReportList) {
                    if (trName != null && trName.equals(trkrptName)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    Warning warning = wf.createWarning(2056, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
                    warning.setNextPlaceHolder(trkrptName);
                    warning.setNextPlaceHolder(tri.getName());
                    warnings.add(warning);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * For QUERY types, each argument name is wrapped in percent signs, for example "custId"
     * becomes "%custId%" and "%x" becomes "%x%"; names already wrapped are unchanged. CONSTANT
     * inputs lose their mapping, and a null input type is treated as ALPHA so it keeps its
     * mapping.
     */
    private static void verifyMultiField(CustomDBField multiField, String parentRecord, String dataType) {
        ArrayList inboundFieldList = multiField.getInboundFieldList();
        if (inboundFieldList == null) {
            inboundFieldList = new ArrayList();
        }
        if (multiField.getType().equals("QUERY")) {
            for (int i = 0; i < inboundFieldList.size(); i++) {
                Field field = (Field) inboundFieldList.get(i);
                String argName = field.getArgName();
                if (argName != null) {
                    if (!argName.startsWith("%")) {
                        argName = "%" + argName;
                    }
                    if (!argName.endsWith("%")) {
                        argName = argName + "%";
                    }
                    field.setArgName(argName);
                }
                String fieldType = field.getFieldType();
                if (fieldType == null) {
                    fieldType = "ALPHA";
                }
                if (fieldType.equals("CONSTANT")) {
                    field.setRecordType(null);
                    field.setMapName(null);
                }
            }
        }

        // Mapping check as for plugins: PROPERTY and CONSTANT inputs and database targets are
        // skipped. The first unmapped input adds one 2055 and ends the loop, and any Throwable is
        // swallowed.
        String className = multiField.getClassName();
        ArrayList multiFields;
        try {
            multiFields = multiField.getInboundFieldList();
            Field custDBField;
            Iterator custDBItr = multiFields.iterator();
            while (custDBItr.hasNext()) {
                custDBField = (Field) custDBItr.next();
                String parent = custDBField.getParentStringSimple();
                String recordType = custDBField.getRecordType();
                String fieldType = custDBField.getFieldType();

                if (fieldType.equals("PROPERTY") || fieldType.equals("CONSTANT") || dataType.equals("DATABASE") || "SALESFORCE".equals(dataType)) {
                    continue;
                }

                if (!isTemplateItemProperlyMapped(parent, recordType)) {
                    Warning warning = wf.createWarning(2055, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
                    warning.setNextPlaceHolder("CustomDBField");
                    warning.setNextPlaceHolder(className);
                    warning.setNextPlaceHolder(parentRecord);
                    warnings.add(warning);
                    break;
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Checks a field written as an XML attribute. The auto-correct warning comes first, so it is
     * added even when the attribute has no field type. Without a type, 2045 is added and nothing
     * else is checked.
     */
    private static void verifyAttribute(Field attr, String parentRecord, String dataType) {
        String fieldType = attr.getFieldType();
        String attributeName = attr.getAttribName();
        String desc = attr.getDescr();
        // A missing description is replaced by the localized "UNNAMED" text in warnings.
        if (desc == null) {
            desc = LocalizedText.getLocalizedString("UNNAMED");
        }
        if (attr.isAutoCorrectedMapping()) {
            Warning warning = wf.createWarning(6001, WarningFactory.INBOUND_TEMPLATE, templateName, wfGroup);
            warning.setNextPlaceHolder("Attribute");
            warning.setNextPlaceHolder(attributeName != null ? attributeName : desc);
            warnings.add(warning);
        }
        if (fieldType == null) {
            Warning warning = wf.createWarning(2045, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
            warning.setNextPlaceHolder(attributeName);
            warning.setNextPlaceHolder(parentRecord);
            warnings.add(warning);
            return;
        }

        // Mapped attributes lose any literal value. With warnUnmapped, they need a record type
        // (2015), a map name (2016) and a mapping that resolves (2055).
        if (!fieldType.equals("CONSTANT")) {
            String recordType = attr.getRecordType();
            String mapName = attr.getMapName();
            attr.setValue(null);
            if (warnUnmapped) {
                if (recordType == null || recordType.length() == 0) {
                    Warning warning = wf.createWarning(2015, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
                    warning.setNextPlaceHolder(desc);
                    warning.setNextPlaceHolder(parentRecord);
                    warnings.add(warning);
                }
                if (mapName == null || mapName.length() == 0) {
                    Warning warning = wf.createWarning(2016, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
                    warning.setNextPlaceHolder(desc);
                    warning.setNextPlaceHolder(parentRecord);
                    warnings.add(warning);
                }

                String parent = attr.getParentStringSimple();
                if (!isTemplateItemProperlyMapped(parent, attr.getRecordType())) {
                    Warning warning = wf.createWarning(2055, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
                    warning.setNextPlaceHolder("Attribute");
                    warning.setNextPlaceHolder(attr.getDescr());
                    warning.setNextPlaceHolder(parentRecord);
                    warnings.add(warning);
                }
            }
            // In XML output, an attribute needs an attribute name, otherwise 2017 is added.
            if (dataType.equals("XML")) {
                if (attributeName == null || attributeName.length() == 0) {
                    Warning warning = wf.createWarning(2017, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
                    warning.setNextPlaceHolder(desc);
                    warning.setNextPlaceHolder(parentRecord);
                    warnings.add(warning);
                }
            }
            // An INTEGER pattern with a decimal point adds 2039 and ends the check.
            if (fieldType.equals("INTEGER")) {
                String pattern = attr.getPattern();
                if (pattern != null && pattern.indexOf(".") != -1) {
                    Warning warning = wf.createWarning(2039, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
                    warning.setNextPlaceHolder(desc);
                    warning.setNextPlaceHolder(parentRecord);
                    warnings.add(warning);
                    return;
                }
            }
            // DATE attributes mapped to a real inbound record search that record's fields for one
            // with the same map name. A matching field with a blank pattern adds 2018.
            if (fieldType.equals("DATE")) {
                com.norsalor.bridgegate.Record record = inRecords.getRecordByType(recordType);
                if (record != null && !record.getName().equals("VARIABLE")
                        && !record.getName().equals("TRADING_PARTNER_KEYS")
                        && !record.getName().equals("ACCOUNT_KEYS")
                        && !record.getName().equals("CUSTOM_DB_FIELD")
                        && !record.getName().equals("SEQUENCE")
                        && !record.getName().equals("SYSTEM_DATA")
                        && !record.getName().equals("SESSION_DATA")) {
                    List<TemplateItem> fieldList = record.getFieldList();
                    if (fieldList != null) {
                        String pattern = attr.getInboundPattern();
                        if (pattern == null) {
                            for (int i = 0; i < record.getFieldList().size(); i++) {
                                if (!(record.getFieldList().get(i) instanceof Field)) continue;
                                Field fld = (Field) record.getFieldList().get(i);
                                String thisMapName = fld.getMapName();
                                if (thisMapName != null && thisMapName.equals(mapName)) {
                                    pattern = fld.getPattern();
                                    if (pattern == null || pattern.length() == 0) {
                                        if (!thisMapName.equals("TODAY") || !thisMapName.equals("TOMORROW") || !thisMapName.equals("YESTERDAY")) {
                                            Warning warning = wf.createWarning(2018, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
                                            warning.setNextPlaceHolder(desc);
                                            warning.setNextPlaceHolder(parentRecord);
                                            warning.setNextPlaceHolder(recordType);
                                            warning.setNextPlaceHolder(mapName);
                                            warnings.add(warning);
                                        }
                                    } else {
                                        fld.setInboundPattern(pattern);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // CONSTANT attributes drop any mapping, and a blank length is set to "1".
            attr.setRecordType(null);
            attr.setMapName(null);
            String repeat = attr.getLength();
            if (repeat == null || repeat.length() == 0) {
                attr.setLength("1");
            }
        }
    }

    /**
     * Checks one field and normalizes it for the data type. The order matters: settings that do
     * not apply are cleared first. A missing type, or an INTEGER pattern with a decimal point,
     * then returns early and skips every later check, including the auto-correct warning at the
     * end.
     */
    private static void verifyField(Field field, String parentRecord, String dataType, boolean isHeaderTrailer, boolean isDeleteStatment) {
        String recordType = field.getRecordType();
        String mapName = field.getMapName();
        String desc = field.getDescr();
        // The element name is read before it may be cleared below, so XML warnings still show the
        // original name.
        String elementName = field.getElementName();

        if (desc == null) {
            desc = LocalizedText.getLocalizedString("UNNAMED");
        }

        // In a DELETE loop every field is marked as a key.
        if (isDeleteStatment) {
            field.setKey("TRUE");
        }

        // The field's encoding override is kept only for FIXED_LENGTH when the header sets
        // OVERRIDE_FIELD_LEVEL_ENCODING to "TRUE". A null header counts as "FALSE", and all other
        // data types clear it.
        if ("FIXED_LENGTH".equals(dataType)) {
            if ("TRUE".equals(th != null ? th.get("OVERRIDE_FIELD_LEVEL_ENCODING") : "FALSE")) {
                // use value set
            } else {
                field.setEncodingOverride(null);
            }
        } else {
            field.setEncodingOverride(null);
        }

        // Outside XML, element names and the attribute flag have no use and are cleared.
        if (!dataType.equals("XML")) {
            field.setElementName(null);
            field.setIsAttribute(false);
        }

        String fieldType = field.getFieldType();
        // A missing type adds 2019 with the description, or 2047 with the element name for XML,
        // then returns.
        if (fieldType == null) {
            if (!dataType.equals("XML")) {
                Warning warning = wf.createWarning(2019, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
                warning.setNextPlaceHolder(desc);
                warning.setNextPlaceHolder(parentRecord);
                warnings.add(warning);
                return;
            } else {
                Warning warning = wf.createWarning(2047, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
                warning.setNextPlaceHolder(elementName);
                warning.setNextPlaceHolder(parentRecord);
                warnings.add(warning);
                return;
            }
        } else if (fieldType.equals("INTEGER")) {
            String pattern = field.getPattern();
            if (pattern != null && pattern.indexOf(".") != -1) {
                Warning warning = wf.createWarning(2038, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
                warning.setNextPlaceHolder(desc);
                warning.setNextPlaceHolder(parentRecord);
                warnings.add(warning);
                return;
            }
        }

        // Column names are kept only for database targets.
        if (!"DATABASE".equals(dataType) && !"SALESFORCE".equals(dataType)) {
            field.setColumnName(null);
        }

        // CONSTANT fields and database targets skip all mapping checks in this branch.
        if (fieldType.equals("CONSTANT") || dataType.equals("DATABASE") || "SALESFORCE".equals(dataType)) {
        } else {
            if (warnUnmapped) {
                if (recordType == null || recordType.length() == 0) {
                    Warning warning = wf.createWarning(2020, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
                    warning.setNextPlaceHolder(desc);
                    warning.setNextPlaceHolder(parentRecord);
                    warnings.add(warning);
                }
                if (mapName == null || mapName.length() == 0) {
                    Warning warning = wf.createWarning(2021, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
                    warning.setNextPlaceHolder(desc);
                    warning.setNextPlaceHolder(parentRecord);
                    warnings.add(warning);
                }
                // The mapping check uses the field's simple parent path together with its record
                // type.
                String parent = field.getParentStringSimple();
                if (!isTemplateItemProperlyMapped(parent, recordType)) {
                    Warning warning = wf.createWarning(2055, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
                    warning.setNextPlaceHolder("Field");
                    warning.setNextPlaceHolder(desc);
                    warning.setNextPlaceHolder(parentRecord);
                    warnings.add(warning);
                }
            }

            // Body fields in XML need an element name (2022); header and trailer fields are
            // exempt.
            if (!isHeaderTrailer && dataType.equals("XML")) {
                if (elementName == null || elementName.length() == 0) {
                    Warning warning = wf.createWarning(2022, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
                    warning.setNextPlaceHolder(desc);
                    warning.setNextPlaceHolder(parentRecord);
                    warnings.add(warning);
                }
            }

            // DATE fields mapped to a real inbound record copy the source field's pattern into
            // their inbound pattern. This happens only when none is stored yet. A matching source
            // with a blank pattern adds 2023, and FieldGroup entries are skipped.
            if (fieldType.equals("DATE")) {
                com.norsalor.bridgegate.Record record = inRecords.getRecordByType(recordType);
                if (record != null && !record.getName().equals("VARIABLE")
                        && !record.getName().equals("TRADING_PARTNER_KEYS")
                        && !record.getName().equals("ACCOUNT_KEYS")
                        && !record.getName().equals("CUSTOM_DB_FIELD")
                        && !record.getName().equals("SEQUENCE")
                        && !record.getName().equals("SYSTEM_DATA")
                        && !record.getName().equals("SESSION_DATA")) {
                    List<TemplateItem> fieldList = record.getFieldList();
                    if (fieldList != null) {
                        String inboundPattern = field.getInboundPattern();
                        if (inboundPattern == null) {
                            for (int i = 0; i < record.getFieldList().size(); i++) {
                                Object obj = fieldList.get(i);
                                if (obj instanceof Field) {
                                    Field fld = (Field) obj;
                                    String thisMapName = fld.getMapName();
                                    if (thisMapName != null && thisMapName.equals(mapName)) {
                                        inboundPattern = fld.getPattern();
                                        if (inboundPattern == null || inboundPattern.length() == 0) {
                                            if (!thisMapName.equals("TODAY") || !thisMapName.equals("TOMORROW") || !thisMapName.equals("YESTERDAY")) {
                                                Warning warning = wf.createWarning(2023, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
                                                warning.setNextPlaceHolder(desc);
                                                warning.setNextPlaceHolder(parentRecord);
                                                warning.setNextPlaceHolder(recordType);
                                                warning.setNextPlaceHolder(mapName);
                                                warnings.add(warning);
                                            }
                                        } else {
                                            field.setInboundPattern(inboundPattern);
                                        }
                                    }
                                } else if (obj instanceof FieldGroup) {
                                }
                            }
                        }
                    }
                }
            }
        }
        // A non-DATE field that reads an inbound DATE field adds 2035, once for each matching
        // inbound field.
        if (!fieldType.equals("DATE")) {
            com.norsalor.bridgegate.Record record = inRecords.getRecordByType(recordType);
            if (record != null && !record.getName().equals("VARIABLE")
                    && !record.getName().equals("TRADING_PARTNER_KEYS")
                    && !record.getName().equals("ACCOUNT_KEYS")
                    && !record.getName().equals("CUSTOM_DB_FIELD")
                    && !record.getName().equals("SEQUENCE")
                    && !record.getName().equals("SESSION_DATA")) {
                List<TemplateItem> fieldList = record.getFieldList();
                for (int i = 0; i < record.getFieldList().size(); i++) {
                    Object obj = fieldList.get(i);
                    if (obj instanceof Field) {
                        Field fld = (Field) obj;
                        String thisMapName = fld.getMapName();
                        if (thisMapName != null && thisMapName.equals(mapName) && "DATE".equals(fld.getFieldType())) {
                            Warning warning = wf.createWarning(2035, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
                            warning.setNextPlaceHolder(desc);
                            warning.setNextPlaceHolder(parentRecord);
                            warnings.add(warning);
                        }
                    } else if (obj instanceof FieldGroup) {
                    }
                }
            }
        }

        // Constants drop their mapping, and a blank length becomes "1". A constant of "CRLF" or
        // "%RECORD_DELIMITER%" is not quoted in file output. Mapped fields lose any literal value.
        if (fieldType.equals("CONSTANT")) {
            String value;
            field.setRecordType(null);
            field.setMapName(null);
            String repeat = field.getLength();
            if (repeat == null || repeat.length() == 0) {
                field.setLength("1");
            }
            value = field.getValue();
            if (("CRLF".equals(value) || "%RECORD_DELIMITER%".equals(value)) && !dataType.equals("DATABASE") && !"SALESFORCE".equals(dataType)) {
                field.setQuoteData(false);
            }
        } else {
            field.setValue(null);
        }

        // Database targets need a column name that is not blank, otherwise 2025 is added.
        if (dataType.equals("DATABASE") || "SALESFORCE".equals(dataType)) {
            String column = field.getColumnName();
            if (column == null || column.trim().length() == 0) {
                Warning warning = wf.createWarning(2025, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
                warning.setNextPlaceHolder(parentRecord);
                warnings.add(warning);
            }
        }

        // FIXED_LENGTH needs a length that is not blank and is not the string "0", otherwise 2034
        // is added.
        if (dataType.equals("FIXED_LENGTH")
                && (field.getLength() == null || field.getLength().length() == 0 || field.getLength().equals("0"))) {
            Warning warning = wf.createWarning(2034, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
            warning.setNextPlaceHolder(field.toString());
            warning.setNextPlaceHolder(parentRecord);
            warnings.add(warning);
        }

        // DELIM_FLD_ID body fields need a field identifier, otherwise 2044 is added; header and
        // trailer fields are exempt.
        if ("DELIM_FLD_ID".equals(dataType) && !isHeaderTrailer && (field.getFieldIdentifier() == null || field.getFieldIdentifier().length() == 0)) {
            Warning warning = wf.createWarning(2044, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
            warning.setNextPlaceHolder(field.toString());
            warning.setNextPlaceHolder(parentRecord);
            warnings.add(warning);
        }
        // An unknown data depot first triggers reconciliation against the template file. Only if
        // the depot is still missing afterwards is 2048 added.
        if (field.getDataDepotID() != null && Session.getDataDepotByID(field.getDataDepotID()) == null) {
            TemplateXMLParser.doReconcileDataDepots(field, otMaint.getFileName());
            if (Session.getDataDepotByID(field.getDataDepotID()) == null) {
                Warning warning = wf.createWarning(2048, WarningFactory.INBOUND_TEMPLATE, templateName, wfGroup);
                warning.setNextPlaceHolder(field.getMapName());
                warnings.add(warning);
            }
        }
        // HL7 fields need an HL7 data type that is not blank, otherwise 2053 is added.
        if ("HL7".equals(dataType) && (field.getHl7DataType() == null || field.getHl7DataType().trim().length() == 0)) {
            Warning warning = wf.createWarning(2053, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
            warning.setNextPlaceHolder(desc);
            warning.setNextPlaceHolder(parentRecord);
            warnings.add(warning);
        }
        if (field.isAutoCorrectedMapping()) {
            Warning warning = wf.createWarning(6001, WarningFactory.INBOUND_TEMPLATE, templateName, wfGroup);
            // XML fields are reported as "Element" with their element name, and other fields by
            // class name and description.
            warning.setNextPlaceHolder(dataType.equals("XML") ? "Element" : field.getClass().getSimpleName());
            warning.setNextPlaceHolder(dataType.equals("XML") ? elementName : desc);
            warnings.add(warning);
        }
    }

    /**
     * Checks the top-level condition of a conditional block, then each nested condition through
     * verifyConditionalFieldsRecurse, then the block's items with the condition's name as the
     * parent label. With no condition the method returns at once, so the block's items are not
     * checked at all.
     */
    private static void verifyConditionalFields(ConditionalFields cond, String dataType, boolean isHeaderTrailer, boolean isDeleteStatment) {
        ArrayList fieldList;
        Object item;
        Condition c = cond.getCondition();
        if (c == null) {
            return;
        }
        if (c.getValueField1().isAutoCorrectedMapping() || c.getValueField2().isAutoCorrectedMapping()) {
            Warning warning = wf.createWarning(6001, WarningFactory.INBOUND_TEMPLATE, templateName, wfGroup);
            warning.setNextPlaceHolder(c.getClass().getSimpleName());
            warning.setNextPlaceHolder(c.getName() != null ? c.getName() : "");
            warnings.add(warning);
        }
        
        // A condition with no sub-conditions adds 4013.
        if (c.getConditionList().size() == 0) {
            Warning conditionWarn = wf.createWarning(4013, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
            conditionWarn.setNextPlaceHolder(c.getName());
            warnings.add(conditionWarn);
        }

        // A missing comparison adds 2031. Comparisons that need no second operand (EMPTY, ISNULL,
        // IS_NUMERIC, BIT_FLAG), and those without a field type, skip the operand checks.
        if (c.getCompare() == null) {
            Warning warning = wf.createWarning(2031, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
            warning.setNextPlaceHolder(c.getName() != null ? c.getName() : "");
            warnings.add(warning);
        } else if (!c.getCompare().equals("EMPTY") && !c.getCompare().equals("ISNULL") && !c.getCompare().equals("IS_NUMERIC") && !c.getCompare().equals("BIT_FLAG") && c.getFieldType() != null) {
            // A CONSTANT operand needs a compare value, otherwise 2026 is added.
            if ("CONSTANT".equals(c.getFieldType())) {
                if (c.getCompareValue() == null || c.getCompareValue().length() == 0) {
                    Warning warning = wf.createWarning(2026, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
                    warning.setNextPlaceHolder(c.getName() != null ? c.getName() : "");
                    warnings.add(warning);
                }
            } else {
                // A mapped second operand needs both a record type and a map name; if either is
                // blank, 2027 is added.
                if (c.getRecordType2() == null || c.getRecordType2().length() == 0 || c.getMapName2() == null || c.getMapName2().length() == 0) {
                    Warning warning = wf.createWarning(2027, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
                    warning.setNextPlaceHolder(c.getName() != null ? c.getName() : "");
                    warning.setNextPlaceHolder(c.getFieldType());
                    warnings.add(warning);
                }
                // Both operands are mapping-checked, and each failure adds its own 2055 naming the
                // condition and its parent loop.
                String parent2 = c.getParentString2();
                if (!isTemplateItemProperlyMapped(parent2, c.getRecordType2())) {
                    Warning warning = wf.createWarning(2055, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
                    warning.setNextPlaceHolder("Condition");
                    warning.setNextPlaceHolder(c.getName() != null ? c.getName() : "");
                    warning.setNextPlaceHolder(c.getParentLoop() != null ? c.getParentLoop().getName() : "");
                    warnings.add(warning);
                }

                String parent = c.getParentStringSimple();
                if (!isTemplateItemProperlyMapped(parent, c.getRecordType())) {
                    Warning warning = wf.createWarning(2055, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
                    warning.setNextPlaceHolder("Condition");
                    warning.setNextPlaceHolder(c.getName() != null ? c.getName() : "");
                    warning.setNextPlaceHolder(c.getParentLoop() != null ? c.getParentLoop().getName() : "");
                    warnings.add(warning);
                }

            }

        }

        verifyConditionalFieldsRecurse(c.getConditionList());

        fieldList = cond.getFieldList();

        for (int i = 0; i < fieldList.size(); i++) {
            item = fieldList.get(i);
            if (item instanceof Loop) {
                // The parent object passed is null, so field group loops directly inside a
                // conditional block are treated as HL7 components, not subcomponents.
                processLoop((Loop) item, dataType, isHeaderTrailer, null, c.getName());
            } else if (item instanceof ConditionalFields) {
                verifyConditionalFields((ConditionalFields) item, dataType, isHeaderTrailer, isDeleteStatment);
            } else if (item instanceof Field) {
                Field field = (Field) item;
                if (field.isAttribute()) {
                    verifyAttribute(field, c.getName(), dataType);
                } else {
                    verifyField(field, c.getName(), dataType, isHeaderTrailer, isDeleteStatment);
                }
            } else if (item instanceof VariableList) {
                VariableList variableList = (VariableList) item;
                verifyVariableList(variableList, c.getName(), dataType);
            } else if (item instanceof CustomDBField) {
                CustomDBField multiField = (CustomDBField) item;
                verifyMultiField(multiField, c.getName(), dataType);
            } else if (item instanceof Plugin) {
                Plugin plugin = (Plugin) item;
                verifyPlugin(plugin, c.getName(), dataType);
            } else if (item instanceof TrackingReportItem) {
                verifyTrackingReportItem((TrackingReportItem) item, c.getName(), dataType);
            }
        }
    }

    /**
     * Walks nested conditions depth-first. A condition with children is only descended into; the
     * checks below run on leaf conditions.
     */
    private static void verifyConditionalFieldsRecurse(ArrayList cList) {
        Condition c;
        Iterator itr = cList.iterator();
        while (itr.hasNext()) {
            c = (Condition) itr.next();
            if (c.getConditionList().size() > 0) {
                verifyConditionalFieldsRecurse(c.getConditionList());
            } else {
                if (c.getValueField1().isAutoCorrectedMapping() || c.getValueField2().isAutoCorrectedMapping()) {
                    Warning warning = wf.createWarning(6001, WarningFactory.INBOUND_TEMPLATE, templateName, wfGroup);
                    warning.setNextPlaceHolder(c.getClass().getSimpleName());
                    warning.setNextPlaceHolder(c.getName() != null ? c.getName() : "");
                    warnings.add(warning);
                }
                if (c.getCompare() == null) {
                    Warning warning = wf.createWarning(2031, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
                    warning.setNextPlaceHolder(c.getName() != null ? c.getName() : "");
                    warnings.add(warning);
                } else if (!c.getCompare().equals("EMPTY") && !c.getCompare().equals("ISNULL") && !c.getCompare().equals("IS_NUMERIC") && !c.getCompare().equals("BIT_FLAG")) {
                    if (c.getFieldType() == null) {
                        Warning warning = wf.createWarning(2032, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
                        warning.setNextPlaceHolder(c.getName() != null ? c.getName() : "");
                        warnings.add(warning);
                    } else if ("CONSTANT".equals(c.getFieldType())) {
                        if (c.getCompareValue() == null || c.getCompareValue().length() == 0) {
                            Warning warning = wf.createWarning(2026, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
                            warning.setNextPlaceHolder(c.getName() != null ? c.getName() : "");
                            warnings.add(warning);
                        }
                    } else {
                        if ((c.getRecordType2() == null || c.getRecordType2().length() == 0) && (c.getMapName2() == null || c.getMapName2().length() == 0)) {
                            Warning warning = wf.createWarning(2027, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
                            warning.setNextPlaceHolder(c.getName() != null ? c.getName() : "");
                            warning.setNextPlaceHolder(c.getFieldType());
                            warnings.add(warning);
                        }
                        String parent2 = c.getParentString2();
                        if (!isTemplateItemProperlyMapped(parent2, c.getRecordType2())) {
                            Warning warning = wf.createWarning(2055, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
                            warning.setNextPlaceHolder("Condition");
                            warning.setNextPlaceHolder(c.getName() != null ? c.getName() : "");
                            warning.setNextPlaceHolder(c.getParentLoop() != null ? c.getParentLoop().getName() : "");
                            warnings.add(warning);
                        }
                    }
                }
                // Every leaf needs a first operand with a record type (2028) and a map name
                // (2029), whatever its comparison.
                if (c.getRecordType() == null || c.getRecordType().length() == 0) {
                    Warning warning = wf.createWarning(2028, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
                    warning.setNextPlaceHolder(c.getName() != null ? c.getName() : "");
                    warnings.add(warning);
                }
                if (c.getMapName() == null || c.getMapName().length() == 0) {
                    Warning warning = wf.createWarning(2029, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
                    warning.setNextPlaceHolder(c.getName() != null ? c.getName() : "");
                    warnings.add(warning);
                }

                // The first operand is mapping-checked through its simple parent path.
                String parent = c.getParentStringSimple();
                if (!isTemplateItemProperlyMapped(parent, c.getRecordType())) {
                    Warning warning = wf.createWarning(2055, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
                    warning.setNextPlaceHolder("Condition");
                    warning.setNextPlaceHolder(c.getName() != null ? c.getName() : "");
                    warning.setNextPlaceHolder(c.getParentLoop() != null ? c.getParentLoop().getName() : "");
                    warnings.add(warning);
                }

            }
        }
    }

    /**
     * Applies loop-level rules that do not depend on the items. hasFields is true when at least
     * one direct child is a Field.
     */
    private static void verifyLoopRec(Loop thisLoop) {
        ArrayList fieldList = thisLoop.getFieldList();
        boolean hasFields = false;

        for (int i = 0; i < fieldList.size(); i++) {
            Object item = fieldList.get(i);
            if (item instanceof Field) {
                hasFields = true;
                break;
            }
        }

        // A loop with no type keeps no error types; a typed loop keeps its error types with
        // duplicates removed.
        if (thisLoop.getType() == null || thisLoop.getType().trim().length() == 0) {
            if (thisLoop.getErrorTypeList().size() > 0) {
                thisLoop.setErrorTypeList(new ArrayList());
            }
        } else {
            if (!thisLoop.isXML && thisLoop.getUseAutoRecordDelimiter() && "DATABASE".equals(dataType) && "HL7".equals(dataType) && !hasFields) {
                Warning warning = wf.createWarning(2042, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
                warning.setNextPlaceHolder(thisLoop.getDescription());
                warnings.add(warning);
            }
            if (thisLoop.getErrorTypeList().size() > 0) {
                thisLoop.setErrorTypeList(removeLoopETLDups(thisLoop.getErrorTypeList()));
            }
        }

        // For HL7, a loop field whose value is the localized "loop only" label means no segment
        // and is removed. A loop without a segment field but with direct fields adds 2054. A
        // segment field with a blank value adds 2051.
        if ("HL7".equals(dataType)) {
            Field field = thisLoop.getField();
            if (field != null && LocalizedText.getLocalizedString("LBL_LOOP_ONLY").equals(field.getValue())) {
                thisLoop.setField(null);
                field = null;
            }
            if (field == null) {
                if (hasFields) {
                    Warning warning = wf.createWarning(2054, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
                    warning.setNextPlaceHolder(thisLoop.getDescription());
                    warnings.add(warning);
                }
            } else {
                if (field.getValue() == null || field.getValue().trim().length() == 0) {
                    Warning warning = wf.createWarning(2051, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
                    warning.setNextPlaceHolder(thisLoop.getDescription());
                    warnings.add(warning);
                }
            }
        }
    }

    /**
     * Keeps the first of each equal error type, in order: ["A","B","A"] gives ["A","B"]. Each
     * lookup scans the output list, so cost grows with the square of the list length.
     */
    private static ArrayList removeLoopETLDups(ArrayList inList) {
        ArrayList outList = new ArrayList();
        Iterator itr = inList.iterator();
        while (itr.hasNext()) {
            String error = (String) itr.next();
            if (outList.indexOf(error) != -1) {
                continue;
            } else {
                outList.add(error);
            }
        }
        return outList;
    }

    /**
     * A blank delimiter adds 2050, showing the localized label for keyName.
     */
    private static void verifyDelimiter(String delimiter, String keyName) {
        if (delimiter == null || delimiter.length() == 0) {
            Warning warning = wf.createWarning(2050, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
            warning.setNextPlaceHolder(LocalizedText.getLocalizedString(keyName, Locale.getDefault(), false));
            warnings.add(warning);
        }
    }

    /**
     * The array is built fresh by each caller, so the CR and LF replacements below do not touch
     * the template's stored values. Blank entries are skipped.
     */
    private static void verifyDelimitersContainNoDuplicates(String[] delims) {
        HashMap dups = new HashMap();
        for (int i = 0; i < delims.length; i++) {
            if (delims[i] == null || delims[i].length() == 0) {
                continue;
            }
            // The text "CR" and "LF" becomes the real control characters, so "CRLF" is compared as
            // "\r\n". Example: a record delimiter "CRLF" and a field delimiter "|" differ, while
            // two "|" delimiters match.
            delims[i] = delims[i].replaceAll("CR", "\r");
            delims[i] = delims[i].replaceAll("LF", "\n");
            // At the first repeated delimiter, 1024 is added with its display label and the loop
            // stops, so at most one duplicate is reported.
            if (dups.get(delims[i]) != null) {
                String delim = delims[i];
                delim = Utils.populateDelimiterButton(delim);
                Warning warning = wf.createWarning(1024, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
                warning.setNextPlaceHolder(LocalizedText.getLocalizedString(delim, Locale.getDefault(), false));
                warnings.add(warning);
                break;
            }
            dups.put(delims[i], delims[i]);
        }
    }

    /**
     * An auto-corrected field group loop adds 6001, named with the same label rules as
     * processLoop. For HL7, a field group inside another field group is a subcomponent and any
     * other is a component, and a missing HL7 data type adds 2052.
     */
    private static void verifyFieldGroupLoopRec(FieldGroupLoop fieldGroupLoop, Object parentObject) {
        if (fieldGroupLoop != null && fieldGroupLoop.isAutoCorrectedMapping()) {
            String thisName = fieldGroupLoop.getDescription();
            if (thisName == null || thisName.length() == 0) {
                thisName = fieldGroupLoop.getType();
            }
            if (fieldGroupLoop.isXML) {
                thisName = fieldGroupLoop.getElementName();
            }
            if (thisName == null || thisName.length() == 0) {
                thisName = "UNNAMED RECORD";
            }
            Warning warning = wf.createWarning(6001, WarningFactory.INBOUND_TEMPLATE, templateName, wfGroup);
            warning.setNextPlaceHolder("FieldGroupLoop");
            warning.setNextPlaceHolder(thisName);
            warnings.add(warning);
        }
        if ("HL7".equals(dataType)) {
            if (parentObject instanceof FieldGroupLoop) {
                fieldGroupLoop.setComponentType("SUBCOMPONENT");
            } else {
                fieldGroupLoop.setComponentType("COMPONENT");
            }
            if (fieldGroupLoop.getHl7DataType() == null || fieldGroupLoop.getHl7DataType().trim().length() == 0) {
                Warning warning = wf.createWarning(2052, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
                warning.setNextPlaceHolder(fieldGroupLoop.getDescription());
                warnings.add(warning);
            }
        }
    }

    /**
     * Convenience form for items that have no loop type.
     */
    private static boolean isTemplateItemProperlyMapped(String parent, String recordType) {
        return isTemplateItemProperlyMapped(parent, recordType, null);
    }
   
    private static boolean isTemplateItemProperlyMapped(String parent, String recordType, String loopType) {
        return isTemplateItemProperlyMapped(parent, recordType, null, null);
    }
    
    /**
     * Decides whether an item's source resolves in the inbound data. A record loop control with a
     * constant source counts as mapped only when it has a record type. Otherwise the item counts
     * as mapped when warnUnmapped is off, when the parent is null or the text "null", or when the
     * type does not point at inbound data. Only then is the record looked up by type and parent
     * path, and finding it counts as mapped.
     */
    private static boolean isTemplateItemProperlyMapped(String parent, String recordType, String loopType, String sourceType) {
        boolean isProperlyMapped = false;
        com.norsalor.bridgegate.Record record;
        if ("RECORD_LOOP_CONTROL".equals(loopType) && "CONSTANT".equals(sourceType)) {
            if (null != recordType && !recordType.isEmpty()) {
                isProperlyMapped = true;
            } else {
                isProperlyMapped = false;
            }
        } else if(!warnUnmapped || "null".equals(parent) || parent==null) {
            isProperlyMapped = true;
        } else if (!isMappedToInboundData(recordType) || (loopType != null && !isMappedToInboundData(loopType)) || (sourceType != null && !isMappedToInboundData(sourceType))) {
            isProperlyMapped = true;
        } else {
            record = inRecords.getRecordByTypeWithFieldGroup(recordType, parent, true);
            if (record != null) {
                isProperlyMapped = true;
            }
        }
        return isProperlyMapped;
    }

    /**
     * Returns false for null. The type is localized and looked up in the localized outbound and
     * system item lists, and a match means the source is not inbound data. Anything else counts as
     * inbound, except while the outbound screen is in XML mode on the header or trailer. The
     * result therefore depends on which section that screen currently shows.
     */
    private static boolean isMappedToInboundData(String recordType) {
        boolean isMappedToInboundData = false;
        if (recordType != null) {
            String recType = recordType != null ? recordType : "SELECT";
            String localizedRecType = LocalizedText.getLocalizedString(recType, Locale.getDefault(), false);
            ArrayList<String> outboundItemList = DataProvider.getLocalizedOutboundItemList();
            ArrayList<String> systemItemList = DataProvider.getLocalizedSystemItemList();
            if(outboundItemList.contains(localizedRecType) || systemItemList.contains(localizedRecType)) {
                isMappedToInboundData = false;
            } else {
                isMappedToInboundData = true;
                if(OutboundController.isXML() && (OutboundController.isHeader() || OutboundController.isTrailer())) {
                    isMappedToInboundData = false;
                }
            }
        }
        return isMappedToInboundData;
    }
   
    /**
     * Actions that need a field type, a record type and a pattern. Any other action, including
     * COUNT and the empty string, skips those checks in verifyVariableList.
     */
    private static boolean isFieldTypeRecordTypePatternRequired(String actionType) {
        boolean isRequired = false;
        if("SET".equals(actionType)
                || "CONCATENATE".equals(actionType) 
                || "ADD".equals(actionType) 
                || "SUBTRACT".equals(actionType) 
                || "MULTIPLY".equals(actionType) 
                || "DIVIDE".equals(actionType) 
                || "CEILING".equals(actionType) 
                || "FLOOR".equals(actionType) 
                || "MODULUS".equals(actionType) 
                || "POWER".equals(actionType) 
                || "RAND".equals(actionType) 
                || "SUBSTRING_COUNT".equals(actionType) 
                || "ROUND".equals(actionType) 
                || "ROUND_DOWN".equals(actionType) 
                || "ROUND_UP".equals(actionType)) {
            isRequired = true;
        }
        return isRequired;
    }
}
