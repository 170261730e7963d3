/*
 * Parses an XML migration template into in-memory structures: a tree of Record objects under a
 * root body, a template-header map, and file-header and file-footer maps. readTemplate parses the
 * file and hands the document to loadFromDOMTree, which walks the tree and sends each of the
 * sections TEMPLATE_HEADER, BODY, FILE_HEADER and FILE_FOOTER to its own reader. getAttribs,
 * fillHashMap and readTemplateHeader share one attribute rule: upper-case the names, URL-decode
 * the delimiter-like values, and intern what they store. Section order matters, because the
 * VERSION that readTemplateHeader stores changes how getAttribs treats later BODY attributes.
 */
package com.norsalor.bridgegate.util;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.Clause;
import com.norsalor.bridgegate.Condition;
import com.norsalor.bridgegate.EditRule;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.QueryLink;
import com.norsalor.bridgegate.Record;
import com.norsalor.bridgegate.workflow.StatusContainer;
import com.norsalor.bridgegate.xml.DOM;
import com.norsalor.util.log.Log;

import java.io.FileInputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class InTemplateMigrateReader {
    /**
     * Root of the record tree; getBody(Node) hangs each RECORD_TYPE under its parent record, or
     * under this root if no parent is found.
     */
    private Record body = new Record();
    /**
     * Holds the RECORD_TYPE records whose parent could not be found on the first pass of
     * getBody(Node); the second pass takes them out as it attaches them.
     */
    private ArrayList recordList = new ArrayList();
    private ArrayList RecordType = new ArrayList();
    /**
     * Keyed by upper-cased attribute name, plus the keys CONDITIONLIST, FIELDTYPE and
     * STRUCTUREMAP, whose values are collections rather than strings.
     */
    private HashMap templateHeader = new HashMap();
    private HashMap fileHeaderMap = new HashMap();
    private HashMap fileFooterMap = new HashMap();
    /**
     * Null until readTemplateHeader runs; while it is null, getAttribs upper-cases MAPNAME,
     * DESCRIPTION and ELEMENT_NAME values.
     */
    private String templateVersion = null;

    public static void main(String[] args) {
    }

    public InTemplateMigrateReader() {
    }

    public InTemplateMigrateReader(StatusContainer statusContainer) {
    }

    /**
     * The template path is taken as relative to the controller's account root directory. Any
     * failure in opening, parsing or reading (for example a non-numeric FIELDNUM) is caught here,
     * so the result is false and the maps may be partly filled.
     */
    @Deprecated
    public boolean readTemplate(String templateFile) {
        boolean retValue = false;
        // Set before parsing starts, so the root record has this type even when the parse fails.
        body.setRecordType("NONE");
        try {
            try (FileInputStream fs = new FileInputStream(BridgeGateController.getInstance().getAccountRootDir()
                    + "/" + templateFile)) {
                Document doc = DOM.parse(fs);
                StringBuffer strBuff = new StringBuffer();
                // The name passed here does not change the dispatch; only the node type and the
                // element names decide it.
                loadFromDOMTree(doc, "Doc", null);
                retValue = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Error in inputtemplatexmlparser.readTemplate.");
            retValue = false;
        }
        return retValue;
    }

    /**
     * Null gives false, and only a case-insensitive "TRUE" gives true. For example "True" gives
     * true, while "yes" and "1" give false.
     */
    public boolean isTrue(String value) {
        return ((value != null) && value.equalsIgnoreCase("TRUE"));
    }

    /**
     * Recursive dispatcher. The four known sections can sit at any depth, because elements with
     * other names are walked down through their children. A known section is handed whole to its
     * reader and its subtree is not walked any further here.
     */
    public void loadFromDOMTree(Node node, String nodename, String nodeVal) {
        int type = node.getNodeType();
        switch (type) {
            case Node.DOCUMENT_NODE: {
                // A document node moves straight on to its root element, so the whole traversal
                // starts from there.
                loadFromDOMTree(((Document) node).getDocumentElement(), node.getNodeName(),
                        node.getNodeValue());
                break;
            }
            case Node.ELEMENT_NODE: {
                if (node.getNodeName().equals("TEMPLATE_HEADER")) {
                    readTemplateHeader(node);
                } else if (node.getNodeName().equals("BODY")) {
                    getBody(node);
                } else if (node.getNodeName().equals("FILE_HEADER")) {
                    createHeaderList(node);
                } else if (node.getNodeName().equals("FILE_FOOTER")) {
                    // Each child element of FILE_FOOTER becomes one entry in fileFooterMap, keyed
                    // by its tag name.
                    fillHashMap(node, fileFooterMap);
                } else {
                    NamedNodeMap attrs = node.getAttributes();
                    if (attrs.getLength() > 0) {
                        HashMap attribTable = new HashMap();
                        for (int i = 0; i < attrs.getLength(); i++) {
                            Node attr = attrs.item(i);
                            String key = node.getNodeName() + attr.getNodeName();
                            attribTable.put(key.toUpperCase().intern(), attr.getNodeValue().intern());
                        }
                    }
                    NodeList children = node.getChildNodes();
                    if (children != null) {
                        int len = children.getLength();
                        for (int i = 0; i < len; i++) {
                            loadFromDOMTree(children.item(i), node.getNodeName(),
                                    node.getNodeValue());
                        }
                    }
                }
                break;
            }
            case Node.TEXT_NODE: {
                String nodevalue = node.getNodeValue();
                if (!nodevalue.substring(0, 1).equals("\t")
                        && !nodevalue.substring(0, 1).equals("\r")
                        && !nodevalue.substring(0, 1).equals("\n")) {
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Fills the given record from the child elements of one RECORD_TYPE and returns that same
     * instance. TABLE, CLAUSE and QUERY_LINK entries are appended to the record's lists. A later
     * QUERY overwrites an earlier one. EDIT_RULE entries are added through addRule.
     */
    public Record createRecord(Node node1, String recordType, Record record) {
        NodeList nodes;
        Node currNode;
        String currNodeName;
        // One list gathers every DATA field of this record. It is set again after each DATA
        // element, so in the end the record holds all of them; if there is no DATA element,
        // setFieldList is never called.
        ArrayList fieldList = new ArrayList();
        nodes = node1.getChildNodes();
        Field field = null;
        for (int i = 0; i < nodes.getLength(); i++) {
            currNode = nodes.item(i);
            if (currNode.getNodeType() == Node.ELEMENT_NODE) {
                currNodeName = currNode.getNodeName();
                currNode.getAttributes();
                HashMap attribTable = getAttribs(currNode);
                if (currNodeName.equals("TABLE")) {
                    record.getTableList().add(attribTable.get("TABLE_NAME"));
                } else if (currNodeName.equals("DATA")) {
                    // The record type goes into the field's attribute map before the Field is
                    // built, so each field carries the type of the record that owns it.
                    attribTable.put("RECORD_TYPE", recordType);
                    field = createField(currNode, attribTable);
                    field.setParentRecord(record);
                    fieldList.add(field);
                    record.setFieldList(fieldList);
                } else if (currNodeName.equals("QUERY")) {
                    record.setQueryType((String) attribTable.get("QUERY_TYPE"));
                    record.setQueryValue((String) attribTable.get("VALUE"));
                } else if (currNodeName.equals("CLAUSE")) {
                    record.getClauseList().add(getClause(currNode, attribTable));
                } else if (currNodeName.equals("QUERY_LINK")) {
                    record.getQueryLinkList().add(new QueryLink(attribTable));
                } else if (currNodeName.equals("EDIT_RULE")) {
                    record.addRule(new EditRule(attribTable));
                }
            }
        }
        return record;

    }

    /**
     * Builds a Clause from the TYPE and VALUE attributes, then adds one Field for each child ARG
     * whose ARGTYPE is exactly "IN". ARGs with any other ARGTYPE are skipped, and so are child
     * elements that are not ARG.
     */
    public Clause getClause(Node node1, HashMap tempAttribs) {
        NodeList nodes;
        String cType = (String) tempAttribs.get("TYPE");
        String cValue = (String) tempAttribs.get("VALUE");
        Clause retClause = new Clause(cType, cValue);
        // This is the list the Clause itself returns, so adding to it fills the clause directly.
        ArrayList inFieldList = retClause.getFieldList();
        nodes = node1.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node currNode = nodes.item(i);
            if (currNode.getNodeType() == Node.ELEMENT_NODE) {
                String currNodeName = currNode.getNodeName();
                currNode.getAttributes();
                if (currNodeName.equals("ARG")) {
                    HashMap argAttribs = getAttribs(currNode);
                    String argType = (String) argAttribs.get("ARGTYPE");
                    if (argType.equals("IN")) {
                        inFieldList.add(new Field(argAttribs));
                    }
                }
            }
        }

        return retClause;
    }

    /*
     * builds a field from its attributes and adds its nested EDIT_RULE elements
     */
    public Field createField(Node node1, HashMap attribMap) {
        NodeList nodes;
        Node currNode;
        String currNodeName;
        Field field = new Field(attribMap);
        nodes = node1.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            currNode = nodes.item(i);
            if (currNode.getNodeType() == Node.ELEMENT_NODE) {
                currNodeName = currNode.getNodeName();
                currNode.getAttributes();
                HashMap attribTable = getAttribs(currNode);
                if (currNodeName.equals("EDIT_RULE")) {
                    field.getEditRuleList().add(new EditRule(attribTable));
                }
            }
        }

        return field;
    }

    /**
     * Returns a new map of the node's attributes, keyed by the upper-cased, interned name. An
     * element without attributes gives an empty map.
     */
    public HashMap getAttribs(Node nodeIn) {
        NamedNodeMap attrs = nodeIn.getAttributes();
        HashMap attribMap = new HashMap();
        int attrsLength = attrs.getLength();
        if (attrsLength > 0) {
            for (int j = 0; j < attrsLength; j++) {
                Node attr = attrs.item(j);
                String attribName = attr.getNodeName();
                // interned so the names below can be compared by reference
                attribName = attribName.toUpperCase().intern();
                String attribValue = attr.getNodeValue();
                // Reference comparison with the literals works only because attribName was
                // interned just above.
                if ((attribName == "DELIMITER") || (attribName == "LINEDELIMITER")
                        || (attribName == "VALUE") || (attribName == "COMPARE")
                        || (attribName == "FIELD_NAMES")
                        || (attribName == "PATTERN")
                        || (attribName == "SUBSTRING")) {
                    try {
                        // URL decoding turns "+" into a space and %XX escapes into characters, so
                        // "%2C" becomes ",". This lets delimiters and patterns hold characters
                        // that would be awkward in raw XML.
                        attribValue = URLDecoder.decode((attribValue != null) ? attribValue : "", "UTF-8");
                        // SUBSTRING values go on to TextUtil.replaceForAttribs, but only when the
                        // decoded text has no character with code 31.
                        if (attribName.equals("SUBSTRING") && (attribValue.indexOf((char) 31) == -1)) {
                            attribValue = TextUtil.replaceForAttribs(attribValue);
                        }
                    } catch (Exception e) {
                        Log.debug(getClass(), "Exception decoding delimiter.");
                        e.printStackTrace();
                    }
                } else if ((((templateVersion == null) || templateVersion.startsWith("2.7")))
                        && ((attribName == "MAPNAME") || (attribName == "DESCRIPTION") || (attribName == "ELEMENT_NAME"))) {
                    attribValue = attribValue.toUpperCase();
                }
                attribMap.put(attribName, attribValue.intern());
            }
        }
        return attribMap;
    }


    /*
     * expects the <body> node
     */

    public void getBody(Node node1) {
        NodeList nodes;
        Node currNode;
        String currNodeName;
        nodes = node1.getChildNodes();
        // Maps each TYPE to its attribute map. A repeated TYPE replaces the earlier entry here,
        // but both records still go into the tree.
        HashMap structureMap = new HashMap(); // <recordType, attribMap>
        String recordType = "DEFAULT";
        // The parent search starts from the most recently attached record, so a child that
        // directly follows its parent in the document is found on the first pass.
        Record lastRec = body;

		/* populate recordtype structure */
        for (int i = 0; i < nodes.getLength(); i++) {
            currNode = nodes.item(i);
            if (currNode.getNodeType() == Node.ELEMENT_NODE) {
                currNodeName = currNode.getNodeName();
                currNode.getAttributes();
                HashMap recordTypeMap = new HashMap();
                if (currNodeName.equals("RECORD_TYPE")) {
                    Record newRecord = new Record();
                    recordTypeMap = getAttribs(currNode);
                    newRecord.setAttribs(recordTypeMap);
                    recordType = (String) recordTypeMap.get("TYPE");
                    structureMap.put(recordType, recordTypeMap);
                    newRecord = createRecord(currNode, recordType, newRecord);
                    newRecord.setName(recordType);
                    Record parentRecord = lastRec.getParentByTypeDeep(lastRec, newRecord.getParent());
                    if (parentRecord == null) {
                        // No parent was found yet, for example because the parent is declared
                        // later in the document, so the record waits for the second pass.
                        recordList.add(newRecord);
                    } else {
                        newRecord.setParentRecord(parentRecord);
                        parentRecord.getRecordList().add(newRecord);
                        lastRec = newRecord;
                    }
                }
            }
        }
        // attach records whose parent was not yet known, one per pass, with a bounded number of passes
        int counter = 0;
        // Each pass attaches at most one waiting record and then starts over. Searching from the
        // root each time lets records attached earlier serve as parents for later ones. The
        // counter caps the work at 10000 passes.
        while ((recordList.size() > 0) && (counter < 10000)) {
            counter++;
            Iterator itr = recordList.iterator();
            while (itr.hasNext()) {
                Record rec = (Record) itr.next();
                Record parentRecord = body.getRecordByTypeDeep(body, rec.getParent());
                if (parentRecord != null) {
                    rec.setParentRecord(parentRecord);
                    parentRecord.getRecordList().add(rec);
                    lastRec = rec;
                    // The loop breaks right after this removal because the iterator is then stale,
                    // and calling next() on it again would throw ConcurrentModificationException.
                    recordList.remove(rec);
                    break;
                }
            }
        }
        // Records whose parent was never found are put directly under the root. They also stay in
        // recordList, so getRecordList still returns them.
        if (recordList.size() > 0) {
            body.getRecordList().addAll(recordList);
        }

        templateHeader.put("STRUCTUREMAP", structureMap);
    }

    /**
     * Reads the template-header section. CONDITION elements become Condition trees and a FIELDTYPE
     * element becomes a nested map. The attributes of every other child element are merged into
     * templateHeader by upper-cased name, and a later element overwrites an earlier one with the
     * same name. It then records VERSION so that getAttribs can use it.
     */
    public void readTemplateHeader(Node node1) {
        int i;
        int j;
        Node currNode;
        String currNodeName;
        ArrayList conditionList;
        conditionList = new ArrayList();
        NodeList nodes;
        nodes = node1.getChildNodes();
        Node attr;
        NamedNodeMap attrs;
        // Kept across all child elements, so a SUB_TYPE processed before a FILETYPE attribute, on
        // the same element or an earlier one, decides the EDI mapping.
        String subType = "";
        for (i = 0; i < nodes.getLength(); i++) {
            currNode = nodes.item(i);
            if (currNode.getNodeType() == Node.ELEMENT_NODE) {
                currNodeName = currNode.getNodeName();
                attrs = currNode.getAttributes();
                if (currNodeName.equals("CONDITION")) {
                    Condition condition = new Condition();
                    // A CONDITION with no attributes is dropped along with its nested conditions.
                    // Nested conditions inside createConditions are kept even without attributes.
                    if (attrs.getLength() > 0) {
                        for (j = 0; j < attrs.getLength(); j++) {
                            attr = attrs.item(j);
                            applyConditionSettings(attr, condition);
                        }
                        conditionList.add(condition);
                        // Nested child elements become the condition's sub-conditions. The call
                        // recurses through every level of the XML.
                        condition.setConditionList(createConditions(currNode));
                    }
                } else if (currNodeName.equals("FIELDTYPE")) {
                    HashMap fieldTypeMap = new HashMap();
                    fillHashMap(currNode, fieldTypeMap);
                    templateHeader.put("FIELDTYPE", fieldTypeMap);
                } else {
                    if (attrs.getLength() > 0) {
                        for (j = 0; j < attrs.getLength(); j++) {
                            attr = attrs.item(j);
                            String attribName = attr.getNodeName().toUpperCase().intern();
                            String attribValue = attr.getNodeValue();
                            if (attribName.equals("DELIMITER")
                                    || attribName.equals("LINEDELIMITER")
                                    || attribName.equals("VAL_BEGIN_DELIMITER")
                                    || attribName.equals("VAL_END_DELIMITER")
                                    || attribName.equals("NOTES")
                                    || attribName.equals("SUBSTRING")) {
                                try {
                                    attribValue = URLDecoder.decode((attribValue != null) ? attribValue : "",
                                            "UTF-8");
                                    if (attribName.equals("SUBSTRING")
                                            && (attribValue.indexOf((char) 31) == -1)) {
                                        attribValue = TextUtil.replaceForAttribs(attribValue);
                                    }
                                } catch (Exception e) {
                                    Log.debug(getClass(), "Exception decoding delimiter.");
                                    e.printStackTrace();
                                }
                            }
                            if (attribName.equals("SUB_TYPE")) {
                                subType = attribValue;
                            }
                            if (attribName.equals("FILETYPE")) {
                                // Normalizes file types: XLS becomes EXCEL and SDF becomes
                                // FIXED_LENGTH. DELIMITED becomes EDI only when the SUB_TYPE seen
                                // so far is exactly "EDI X12".
                                if (attribValue.equals("XLS")) {
                                    attribValue = "EXCEL";
                                }
                                if (attribValue.equals("SDF")) {
                                    attribValue = "FIXED_LENGTH";
                                }
                                if (attribValue.equals("DELIMITED")
                                        && "EDI X12".equals(subType)) {
                                    attribValue = "EDI";
                                }
                            }
                            templateHeader.put(attribName, attribValue.intern());
                        }
                    }
                }
                if (conditionList != null) {
                    // The same list object is stored again for every element, so the key is
                    // present once any element has been seen, even when no conditions were added.
                    templateHeader.put("CONDITIONLIST", conditionList);
                }
            }
        }
        // Read only after the whole header is processed. VERSION is not in the decoded set, so it
        // is stored as written.
        templateVersion = (String) templateHeader.get("VERSION");
    }

    /**
     * Copies one attribute onto the condition. Unlike getAttribs, names are matched exactly as
     * written, without upper-casing. Unknown names are ignored.
     */
    private void applyConditionSettings(Node attr, Condition condition) {
        String attribValue;
        attribValue = attr.getNodeValue();
        if (attr.getNodeName().equals("FIELDNUM")) {
            // A missing or blank FIELDNUM counts as 0; a non-numeric value makes Integer.valueOf
            // throw NumberFormatException.
            if ((attribValue == null) || (attribValue.trim().length() == 0)) {
                attribValue = "0";
            }
            condition.setFieldNum(Integer.valueOf(attribValue));
        } else if ("FIELD_OUTLINE_LEVEL" == attr.getNodeName()) {
            if ((attribValue == null) || (attribValue.trim().length() == 0)) {
                attribValue = "0";
            }
            // The outline level is stored as a string, with blank treated as "0", and no numeric
            // parsing is done.
            condition.setFieldOutlineLevel(attribValue);
        } else if (attr.getNodeName().equals("BEGIN")) {
            if ((attribValue == null) || (attribValue.trim().length() == 0)) {
                attribValue = "0";
            }
            condition.setBegin(Integer.valueOf(attribValue));
        } else if (attr.getNodeName().equals("END")) {
            if ((attribValue == null) || (attribValue.trim().length() == 0)) {
                attribValue = "0";
            }
            condition.setEnd(Integer.valueOf(attribValue));
        } else if (attr.getNodeName().equals("FIELD_NAME")
                && attribValue != null) {
            // Upper-cased so that the field name matches the upper-cased names used elsewhere.
            condition.setCompareField(attribValue.toUpperCase());
        } else if (attr.getNodeName().equals("MAPNAME")) {
            condition.setMapName(attribValue);
        } else if (attr.getNodeName().equals("COMPARE")) {
            condition.setCompare(attribValue);
        } else if (attr.getNodeName().equals("COMPARE_ACTION_IGNORECASE")) {
            condition.setCompareActionIgnoreCase(isTrue(attribValue));
        } else if (attr.getNodeName().equals("COMPARE_ACTION_TRIM")) {
            condition.setCompareActionTrim(isTrue(attribValue));
        } else if (attr.getNodeName().equals("COMPARE_ACTION_NOT")) {
            condition.setCompareActionNot(isTrue(attribValue));
        } else if (attr.getNodeName().equals("OPERATOR")) {
            condition.setOperator(attribValue);
            // One OPERATOR attribute sets both the operator and the child operator to the same
            // value.
            condition.setChildOperator(attribValue);
        } else if (attr.getNodeName().equals("VALUE")) {
            try {
                attribValue = URLDecoder.decode((attribValue != null) ? attribValue : "", "UTF-8");
            } catch (Exception e) {
                Log.debug(getClass(),
                        "Exception decoding condition value: " + attribValue);
                e.printStackTrace();
            }
            condition.setCompareValue(attribValue);
        } else if (attr.getNodeName().equals("RECORDTYPE")) {
            condition.setRecordType(attribValue);
        } else if (attr.getNodeName().equals("NAME")) {
            condition.setName(attribValue);
        } else if (attr.getNodeName().equals("LEVEL")) {
            condition.setLevel(attribValue);
        } else if (attr.getNodeName().equals("SUBSTRING")) {
            try {
                attribValue = URLDecoder.decode((attribValue != null) ? attribValue : "", "UTF-8");
                if (attribValue.indexOf((char) 31) == -1) {
                    attribValue = TextUtil.replaceForAttribs(attribValue);
                }
            } catch (Exception e) {
                Log.debug(getClass(), "Exception decoding condition substring: "
                        + attribValue);
                e.printStackTrace();
            }
            condition.setSubstring(attribValue);
        } else if (attr.getNodeName().equals("PARENT")) {
            try {
                attribValue = URLDecoder.decode((attribValue != null) ? attribValue : "", "UTF-8");
                // After decoding, an empty or missing PARENT is stored as "NONE".
                if (attribValue.length() == 0) {
                    attribValue = "NONE";
                }
            } catch (Exception e) {
                Log.debug(getClass(),
                        "Exception decoding condition parent: " + attribValue);
                e.printStackTrace();
            }
            condition.setParentString(attribValue);
        }
    }

    /**
     * Every element child becomes a Condition, whatever its tag name, and is added before its
     * attributes are applied. Its own children are handled by recursion, so the result mirrors the
     * XML nesting.
     */
    private ArrayList createConditions(Node node1) {
        ArrayList condList = new ArrayList();
        NodeList condNodes = node1.getChildNodes();
        Node condCurrNode;
        NamedNodeMap attrs;
        for (int i = 0; i < condNodes.getLength(); i++) {
            condCurrNode = condNodes.item(i);
            if (condCurrNode.getNodeType() == Node.ELEMENT_NODE) {
                attrs = condCurrNode.getAttributes();
                Condition condition = new Condition();
                condList.add(condition);
                for (int j = 0; j < attrs.getLength(); j++) {
                    Node attr = attrs.item(j);
                    applyConditionSettings(attr, condition);
                }
                condition.setConditionList(createConditions(condCurrNode));
            }
        }
        return condList;
    }

    /**
     * Adds one entry per child element: the key is the upper-cased tag name and the value is that
     * element's attribute map. Repeated tag names overwrite each other. Only DELIMITER, VALUE,
     * LINEDELIMITER and SUBSTRING are URL-decoded. The loop reuses currNode after reading the list
     * of children.
     */
    public void fillHashMap(Node currNode, HashMap tempMap) {
        NodeList nodes = currNode.getChildNodes();
        NamedNodeMap attrs;
        Node attr;
        for (int i = 0; i < nodes.getLength(); i++) {
            currNode = nodes.item(i);
            if (currNode.getNodeType() == Node.ELEMENT_NODE) {
                String currNodeName = currNode.getNodeName();
                attrs = currNode.getAttributes();
                HashMap attribMap = new HashMap();
                if (attrs.getLength() > 0) {
                    for (int j = 0; j < attrs.getLength(); j++) {
                        attr = attrs.item(j);
                        String attribName = attr.getNodeName().toUpperCase().intern();
                        String attribValue = attr.getNodeValue();
                        if (attribName.equals("DELIMITER")
                                || attribName.equals("VALUE")
                                || attribName.equals("LINEDELIMITER")
                                || attribName.equals("SUBSTRING")) {
                            try {
                                attribValue = URLDecoder.decode((attribValue != null) ? attribValue : "",
                                        "UTF-8");
                                if (attribName.equals("SUBSTRING")
                                        && (attribValue.indexOf((char) 31) == -1)) {
                                    attribValue = TextUtil.replaceForAttribs(attribValue);
                                }
                            } catch (Exception e) {
                                Log.debug(getClass(), "Exception decoding delimiter.");
                                e.printStackTrace();
                            }
                        }
                        attribMap.put(attribName, attribValue.intern());
                    }
                }
                tempMap.put(currNodeName.toUpperCase().intern(), attribMap);
            }
        }
    }

    /**
     * Merges the attributes of every child element of FILE_HEADER into one flat fileHeaderMap by
     * upper-cased name, so a later element's attribute overwrites an earlier one's. Unlike the
     * other readers, it decodes no values.
     */
    public void createHeaderList(Node node1) {
        NodeList nodes;
        Node currNode;
        nodes = node1.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            currNode = nodes.item(i);
            if (currNode.getNodeType() == Node.ELEMENT_NODE) {
                String currNodeName = currNode.getNodeName();
                NamedNodeMap attrs = currNode.getAttributes();
                if (attrs.getLength() > 0) {
                    for (int j = 0; j < attrs.getLength(); j++) {
                        Node attr = attrs.item(j);
                        fileHeaderMap.put(attr.getNodeName().toUpperCase().intern(), attr
                                .getNodeValue().intern());
                    }
                }
            }
        }
    }

    /**
     * Returns the root record itself, so the caller sees the tree that getBody(Node) built.
     */
    public Record getBody() {
        return body;
    }

    public void setBody(Record body) {
        this.body = body;
    }

    /**
     * Returns the field itself, so it holds the records that were still waiting when getBody(Node)
     * finished.
     */
    public ArrayList getRecordList() {
        return recordList;
    }

    public HashMap getFileFooterMap() {
        return fileFooterMap;
    }

    public void setFileFooterMap(HashMap fileFooterMap) {
        this.fileFooterMap = fileFooterMap;
    }

    public HashMap getFileHeaderMap() {
        return fileHeaderMap;
    }

    public void setFileHeaderMap(HashMap fileHeaderMap) {
        this.fileHeaderMap = fileHeaderMap;
    }

    public ArrayList getRecordType() {
        return RecordType;
    }

    public void setRecordType(ArrayList recordType) {
        RecordType = recordType;
    }

    /**
     * Returns the live map, including the collection values stored under CONDITIONLIST, FIELDTYPE
     * and STRUCTUREMAP.
     */
    public HashMap getTemplateHeader() {
        return templateHeader;
    }

    public void setTemplateHeader(HashMap templateHeader) {
        this.templateHeader = templateHeader;
    }

    public String getTemplateVersion() {
        return templateVersion;
    }

    /**
     * Setting this before the body is read changes whether getAttribs upper-cases MAPNAME,
     * DESCRIPTION and ELEMENT_NAME.
     */
    public void setTemplateVersion(String templateVersion) {
        this.templateVersion = templateVersion;
    }

    public void setRecordList(ArrayList recordList) {
        this.recordList = recordList;
    }

}
