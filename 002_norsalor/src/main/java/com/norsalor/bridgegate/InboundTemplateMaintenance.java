/*
 * Loads an inbound template through InputTemplateXMLParser, keeps its header settings, field
 * types, record tree and mapping conditions in instance state, and writes that state back out as a
 * JSON string or as template XML under the account root dir. parseTemplate fills body and
 * templateHeader. initFromITXMLParser then copies header values into the delimiter and type fields
 * that the writers read, so parsing or the setters must come first. JSON output recurses through
 * recordToJSON, fieldGroupToJSON and conditionalJSON. XML output builds a DOM through saveRecord,
 * saveFieldGroup and recurseConditionalOutbounds. Free-text values are URL-encoded and passwords
 * encrypted on the way out.
 */
package com.norsalor.bridgegate;

import com.norsalor.bridgegate.util.Crypt;
import com.norsalor.bridgegate.util.TemplateRevisionUtil;
import com.norsalor.bridgegate.util.UnicodeSupport;
import com.norsalor.util.FileUtil;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.JSONUtils;
import com.norsalor.util.log.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *	This class is used by templateMaint to load an
 *	inbound template, render it in a JSONized format and
 *	save it back as template XML under the account root dir.
 */
public class InboundTemplateMaintenance extends JSONUtils implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Filled by initFromITXMLParser with the keys BODY, TEMPLATEHEADER, FILEHEADERMAP and
     * FILEFOOTERMAP. The two writers read the separate fields rather than this map.
     */
    HashMap template;
    /**
     * Top-level mapping conditions. getTemplateJSON replaces the list with an empty one outside
     * server mode, and so does saveTemplate, which also replaces a null list. saveRecord appends
     * each record's GUI mappings to it, so the list must be non-null whenever saveRecord runs.
     */
    ArrayList conditions;

    // General template header settings
    String lineDelimiter;
    /**
     * Header values copied out of templateHeader by initFromITXMLParser. Each stays null when the
     * header lacks its key, and the matching setters keep field and header in step.
     */
    String trailerLineId;
    String fileType;
    String fileTypeVersion;
    String messageType;
    String triggerEvent;
    String delimiter;
    String groupDelimiter;
    String subGroupDelimiter;
    String repetitionDelimiter;
    String escapeChar;

    String valBeginDelimiter;
    String valEndDelimiter;
    /**
     * Set from HEADER_RECORD_TYPE and TRAILER_RECORD_TYPE by getTemplateJSON. recordToJSON
     * compares record names against them when skipHeaderTrailer is on, so a direct recordToJSON
     * call uses whatever the last getTemplateJSON left here, or "" before any.
     */
    String headerRecordType = "";
    String trailerRecordType = "";

    //template path relative to the account root dir:
    public String conditionalTemplateFileName;

    /**
     * Passed to the parser to receive file header and footer info. Afterwards they are stored into
     * template and exposed through getters, but neither writer outputs them.
     */
    HashMap fileHeaderMap, fileFooterMap;

    /**
     * Root record whose record list holds the top-level records. The writers render only its
     * descendants, never the root itself.
     */
    Record body = new Record();

    private boolean debugJsonStruct = false;

    /**
     * Header settings keyed by upper-case names. The header loops of both writers output only the
     * String values. Nested values such as CONDITIONLIST or FIELDTYPE are read by
     * initFromITXMLParser instead. The String setters write through to this map, so it must be
     * non-null before they are called.
     */
    Map<String, Object> templateHeader;
    public HashMap structureMap;

    /**
     * Maps each field type name to a HashMap of String attributes. JSON output gives one object
     * per key, and XML output gives one child element per key inside FIELDTYPE.
     */
    public HashMap fieldTypeMap;

    /**
     * Recreated by every getTemplateJSON and saveTemplate call; saveTemplate uses it to print the
     * finished DOM.
     */
    public XMLParserUtil xmlParserUtil;
    
    /**
     * Key passed with each PASSWORD value to cryptPlug.encrypt in addAttributes and in both header
     * writers.
     */
    private static final String CRYPTKEY = "<CRYPT_KEY>";

    /**
     * Built once per instance with the algorithm BridgeGateController reports, so the controller
     * must be available when this class is constructed.
     */
    private Crypt cryptPlug = new Crypt(BridgeGateController.getEncryptionAlgorithm());

    /**
     * Sets the attribute only for a non-empty value. A null element, key or value, or an empty
     * value, leaves the element unchanged. The condition writers pass null for false flags such as
     * COMPARE_ACTION_NOT, so those attributes are simply absent.
     */
    public void addAttribute(Element element, String key, String value)
    {
        if (element == null || key == null || value == null)
        {
            return;
        }

        if (value.length() > 0)
        {
            element.setAttribute(key, value);
        }
        return;
    }

    /**
     * Copies a String map onto the element as attributes and drops null or empty values; a null
     * map adds nothing. Values of the free-text keys are URL-encoded, PASSWORD is encrypted, and a
     * MAPNAME of MAP_ERROR_STRING is written as ERROR_STRING. The map itself is not modified, and
     * the same element is returned. Every value must be a String, or the cast fails.
     */
    public Element addAttributes(Element element, HashMap attributes)
    {
        String key;
        String value;

        if (attributes == null)
        {
            attributes = new HashMap();
        }

        // Sorting the keys sets the attributes in the same order for the same map, whatever order
        // the HashMap iterates in.
        ArrayList ks = new ArrayList(attributes.keySet());
        Collections.sort(ks);
        for (Iterator i = ks.iterator(); i.hasNext();)
        {
            key = (String) i.next();
            value = (String) attributes.get(key);

            if (value != null && value.length() > 0)
            {
                // URL-encoding keeps delimiters and free text intact inside an attribute; for
                // example "a b|c" is stored as "a+b%7Cc". COMMENT is matched by prefix, so every
                // key beginning with COMMENT is encoded too.
                if (key.equals("DELIMITER") ||
                        key.equals("VALUE") ||
                        key.equals("COMPARE") ||
                        key.equals("FIELD_NAMES") ||
                        key.equals("PATTERN") ||
                        key.equals("SUBSTRING") ||
                        key.equals("GROUP_SEPARATOR") ||
                        key.equals("BY_PASS_VALIDATION_ALLOW_VALUES") ||
                        key.equals("SHOULD_ALLOW_BY_PASS") ||
                        key.startsWith("COMMENT") ||
                        key.equals("RANGE_VALUES"))
                {
                    try
                    {
                        value = URLEncoder.encode(value != null ? value : "", "UTF-8");
                    }
                    catch (Exception e)
                    {
                        // If encoding throws, the failure is logged and the raw value is still
                        // written unencoded below.
                        Log.debug(getClass(), "Exception encoding " + key + ": " + value);
                        e.printStackTrace();
                    }
                }
                else if (key.equals("PASSWORD"))
                {
                    // Only the attribute receives the encrypted form; the value in the source map
                    // stays as it was.
                    if(value != null && value.length() > 0)
                        value = cryptPlug.encrypt(value, CRYPTKEY); //Encrypt pwd when we have a new one in ram
                } 
                else if ("MAPNAME".equals(key) && "MAP_ERROR_STRING".equals(value))
                {
                	value = "ERROR_STRING";
                }    
                element.setAttribute(key, value);
            }
        }
        return element;
    }

    /**
     * return the ArrayList stored in the internal variable 'conditions'
     *
     * @return ArrayList conditions
     */
    public ArrayList getConditions()
    {
        return conditions;
    }

    /**
     * return the String stored in the internal variable 'delimiter'
     *
     * @return String delimiter
     */
    public String getDelimiter()
    {
        return delimiter;
    }

    /**
     * The group, subgroup, repetition and escape values come from the header keys GROUP_SEPARATOR,
     * SUBCOMPONENT_DELIMITER, REPETITION_DELIMITER and ESCAPE_CHARACTER.
     */
    public String getGroupDelimiter()
    {
        return groupDelimiter;
    }

    public String getSubGroupDelimiter()
    {
        return subGroupDelimiter;
    }

    public String getRepetitionDelimiter()
    {
        return repetitionDelimiter;
    }

    public String getEscapeChar()
    {
        return escapeChar;
    }

    /**
     * return the HashMap holding the input fieldType information
     *
     * @return HashMap fieldTypeMap
     */
    public HashMap getFieldTypeMap()
    {
        return fieldTypeMap;
    }

    /**
     * return the String stored in the internal variable 'conditionalTemplateFileName'
     *
     * @return String conditionalTemplateFileName
     */
    public String getFileName()
    {
        return conditionalTemplateFileName;
    }

    /**
     * set the String stored in the internal variable 'conditionalTemplateFileName'
     *
     * @param s template file name
     */
    public void setFileName(String s)
    {
        conditionalTemplateFileName = s;
    }

    /**
     * return the String stored in the internal variable 'fileType'
     *
     * @return String fileType
     */
    public String getFileType()
    {
        return fileType;
    }

    /**
     * return the String stored in the internal variable 'fileTypeVersion'
     *
     * @return String fileTypeVersion
     */
    public String getFileTypeVersion()
    {
        return fileTypeVersion;
    }

    /**
     * return the String stored in the internal variable 'lineDelimiter'
     *
     * @return String lineDelimiter
     */
    public String getLineDelimiter()
    {
        return lineDelimiter;
    }

    /**
     * return the HashMap stored in the internal variable 'structureMap'
     *
     * @return HashMap structureMap
     */
    public HashMap getStructureMap()
    {
        return structureMap;
    }

    /**
     * return the Record stored in the internal variable 'body'
     *
     * @return Record body
     */
    public Record getTempBody()
    {
        return body;
    }

    /**
     * return the HashMap stored in the internal variable 'template'
     *
     * @return HashMap template
     */
    public HashMap getTemplate()
    {
        return this.template;
    }

    /**
     * return the Map stored in the internal variable 'templateHeader'
     *
     * @return Map templateHeader
     */
    public Map<String, Object> getTemplateHeader()
    {
        return templateHeader;
    }

    /**
     * return the String stored in the internal variable 'trailerLineId'
     *
     * @return String trailerLineId
     */
    public String getTrailerLineId()
    {
        return trailerLineId;
    }

    /**
     * Hold VAL_BEGIN_DELIMITER and VAL_END_DELIMITER from the header; both are null until parsed
     * or set.
     */
    public String getValBeginDelimiter()
    {
        return valBeginDelimiter;
    }

    public String getValEndDelimiter()
    {
        return valEndDelimiter;
    }

    /**
     * Reads a pre-existing template from a file.
     * Calls the InputTemplateXMLParser and then initFromITXMLParser().
     */
    public boolean parseTemplate(String templateFile)
    {
        // Loads comments as well. getTemplateJSON(String, boolean) uses the two-argument form with
        // comments off.
        return parseTemplate(templateFile, true);
    }
    
    /**
     * Resets body, templateHeader and the header and footer maps before parsing, so a second call
     * replaces the first template's state. The path also becomes conditionalTemplateFileName, the
     * target a later saveTemplate(true) writes to. Returns true whenever it completes, because
     * parser outcomes are not checked here.
     */
    public boolean parseTemplate(String templateFile, boolean loadComments)
    {
        conditionalTemplateFileName = templateFile;
        body = new Record();
        templateHeader = new HashMap();

        /*
         * Set our template header details from the filename (where it's stored)
         */
        templateHeader.put("ACCOUNT_NAME", retrieveAccountNameFromPath(templateFile));
        // For "acct/grp/T.xml" the header gets ACCOUNT_NAME acct and WF_GROUP grp; a bare file
        // name gives an empty account and group.
        templateHeader.put("WF_GROUP", retrieveWfGroupNameFromPath(templateFile));
        templateHeader.put("TEMPLATE", FileUtil.getFileNameFromPath(templateFile));

        //the following maps receive the file header / footer info
        //passed back from the input template parser.
        fileHeaderMap = new HashMap();
        fileFooterMap = new HashMap();

        InputTemplateXMLParser xmlparser = new InputTemplateXMLParser();
        xmlparser.setLoadComments(loadComments);
        // Passes body, templateHeader and both maps to the parser. initFromITXMLParser then takes
        // the body from the parser and reads the header values out of templateHeader.
        xmlparser.readTemplate(this.body, templateHeader, templateFile, fileHeaderMap, fileFooterMap, false);

        initFromITXMLParser(xmlparser);
        return true;
    }

    /**
     * Sends back the template for the file specified (just relative path !)
     * @param templateFile : template file name
     */
    public String getTemplateJSON(String templateFile, boolean debug)
    {
        // The flag is stored and also passed on as structOnly, so a debug request renders
        // structure only.
        debugJsonStruct = debug;

        File f = new File(BridgeGateController.getInstance().getAccountRootDir() + File.separator + templateFile);
        // The file must be a readable regular file whose canonical path lies below the account
        // root. Anything else returns "" without touching the current template state.
        if (!isWithinAccountRoot(templateFile) || !f.exists() || !f.canRead() || !f.isFile())
        {
            return "";
        }

        // Comments are not loaded for the JSON view.
        parseTemplate(templateFile, false);

        return getTemplateJSON(debug);
    }

    /**
     * Checks that the given path, resolved against the account root dir,
     * does not lead outside of that dir.
     *
     * @param relativePath template path relative to the account root dir
     * @return true if the resolved path lies below the account root dir
     */
    private boolean isWithinAccountRoot(String relativePath)
    {
        if (relativePath == null)
        {
            return false;
        }
        try
        {
            String rootDir = BridgeGateController.getInstance().getAccountRootDir();
            // Canonical forms resolve ".." and symbolic links, so "acct/../../x" resolves above
            // the root and is rejected. Path.startsWith compares whole name elements, so a sibling
            // directory such as root2 does not count as lying under root.
            File base = new File(rootDir + File.separator).getCanonicalFile();
            File target = new File(rootDir + File.separator + relativePath).getCanonicalFile();
            return target.toPath().startsWith(base.toPath());
        }
        catch (IOException e)
        {
            // A failure while resolving either path counts as lying outside the root.
            return false;
        }
    }

    /**
     * Takes the body from the parser, bundles body, header and both file maps into template, and
     * copies the header's typed entries into the fields the getters and writers use.
     * templateHeader must be a HashMap, because it is cast back when read out of template. Missing
     * keys leave their fields null, and a header without CONDITIONLIST leaves conditions null.
     */
    public void initFromITXMLParser(InputTemplateXMLParser xmlparser)
    {
        this.body = xmlparser.getBody();
        this.template = new HashMap();
        this.template.put("BODY", this.body);
        this.template.put("TEMPLATEHEADER", this.templateHeader);
        this.template.put("FILEHEADERMAP", fileHeaderMap);
        this.template.put("FILEFOOTERMAP", fileFooterMap);

        // General Template Header Conditions
        templateHeader = (HashMap) template.get("TEMPLATEHEADER");
        // Null only when no header was parsed or set. An empty map keeps the lookups below from
        // failing.
        if (templateHeader == null)
        {
            templateHeader = new HashMap();
        }
        conditions = (ArrayList) templateHeader.get("CONDITIONLIST");

        lineDelimiter = (String) templateHeader.get("LINEDELIMITER");
        trailerLineId = (String) templateHeader.get("TRAILERLINEID");
        fileType = (String) templateHeader.get("FILETYPE");
        messageType = (String) templateHeader.get("MESSAGE_TYPE");
        triggerEvent = (String) templateHeader.get("TRIGGER_EVENT");
        fileTypeVersion = (String) templateHeader.get("FILETYPE_VERSION");
        fieldTypeMap = (HashMap) templateHeader.get("FIELDTYPE");			//this in turn, is a map of hashmaps
        delimiter = (String) templateHeader.get("DELIMITER");
        groupDelimiter = (String) templateHeader.get("GROUP_SEPARATOR");
        subGroupDelimiter = (String) templateHeader.get("SUBCOMPONENT_DELIMITER");
        repetitionDelimiter = (String) templateHeader.get("REPETITION_DELIMITER");
        escapeChar = (String) templateHeader.get("ESCAPE_CHARACTER");

        valBeginDelimiter = (String) templateHeader.get("VAL_BEGIN_DELIMITER");
        valEndDelimiter = (String) templateHeader.get("VAL_END_DELIMITER");
        structureMap = (HashMap) templateHeader.get("STRUCTUREMAP");

    }

    /**
     * Saves the template to disk
     * @return encoded string representing xml doc
     */
    public String saveTemplate()
    {
        // Same as saveTemplate(true): the XML is written to conditionalTemplateFileName as well as
        // returned.
        return saveTemplate(true);
    }

    /**
     * Renders the template as one JSON string of the form {"TEMPLATE": {"TEMPLATE_HEADER": {...},
     * "FIELDTYPE": [...], "CONDITION": [...], "HEADER": {...}, "BODY": {...}, "TRAILER": {...}}}.
     * Parts whose data is missing are left out. structOnly is handed down to the record writers,
     * which then skip mappings and edit rules. Any exception returns "ERROR" instead of partial
     * JSON.
     */
    public String getTemplateJSON(boolean structOnly)
    {
        String key;
        StringBuilder json = new StringBuilder();

        // Outside server mode the top-level conditions are replaced with an empty list, so no
        // top-level CONDITION section is written. In server mode the loaded list is used as is.
        boolean isServerMode = BridgeGateController.getInstance().isServerMode();
        if (!isServerMode)
        {
            conditions = new ArrayList();
        }

        // Only a default: it is overwritten by FILETYPE whenever templateHeader is present, and
        // may become null that way. The type decides the icon names in getIconDisplay.
        String type = "DELIMITED";

        xmlParserUtil = new XMLParserUtil();

        try
        {
            // <TEMPLATE>
            json.append("{\"TEMPLATE\": {");

            // <TEMPLATE_HEADER>
            json.append("\"TEMPLATE_HEADER\": {");
            if (templateHeader != null)
            {
                List thKS = new ArrayList(templateHeader.keySet());
                type = (String) templateHeader.get("FILETYPE");

                Collections.sort(thKS);
                // recordToJSON's skipHeaderTrailer compares record names against these two fields,
                // so they must be set here before BODY is rendered.
                headerRecordType = (String) templateHeader.get("HEADER_RECORD_TYPE");
                trailerRecordType = (String) templateHeader.get("TRAILER_RECORD_TYPE");
                for (Iterator i = thKS.iterator(); i.hasNext();)
                {
                    key = (String) i.next();

                    Object obj = templateHeader.get(key);
                    // Only String values are written in this section; non-String entries such as
                    // the condition list or field type map are skipped.
                    if (!(obj instanceof String) || obj == null)
                    {
                        continue;
                    }

                    String value = (String) obj;
                    addComma(json);
                    // Delimiter-like values and notes are URL-encoded so control characters and
                    // quotes survive inside JSON strings; a tab delimiter, for example, becomes
                    // "%09". This six-key list differs from the one in addAttributes.
                    if (key.equals("DELIMITER") ||
                            key.equals("VAL_BEGIN_DELIMITER") ||
                            key.equals("VAL_END_DELIMITER") ||
                            key.equals("LINEDELIMITER") ||
                            key.equals("NOTES") ||
                            key.equals("GROUP_SEPARATOR"))
                    {
                        if (value != null)
                        {
                            value = URLEncoder.encode(value != null ? value : "", "UTF-8");
                        }
                    }
                    else if (key.equals("PASSWORD"))
                    {
                        // The JSON carries the encrypted form, while templateHeader keeps the
                        // password as loaded.
                        if(value != null && value.length() > 0)
                            value = cryptPlug.encrypt(value, CRYPTKEY); //Encrypt pwd when we have a new one in ram
                    }
                    else if ("MAPNAME".equals(key) && "MAP_ERROR_STRING".equals(value))
                    {
                    	value = "ERROR_STRING";
                    }                    
                    json.append(jsonName(key, value, false));
                }
            }
            json.append("}");

            //##### fieldTypeMap
            // <FIELDTYPE>
            if (fieldTypeMap != null)
            {
                // FIELDTYPE is an array of single-key objects, one per field type in sorted key
                // order, such as [{"A":{...}},{"B":{...}}]; each value must be a HashMap.
                json.append(",\"FIELDTYPE\": [");
                ArrayList ftmKs = new ArrayList(fieldTypeMap.keySet());
                Collections.sort(ftmKs);

                for (Iterator i = ftmKs.iterator(); i.hasNext();)
                {
                    addComma(json);
                    json.append("{");

                    key = (String) i.next();
                    json.append("\"" + key + "\":");
                    json.append(HashMapToJSON((HashMap) fieldTypeMap.get(key), true));

                    json.append("}");
                }
                json.append("]");
            }

            //##### body conditions
            // <CONDITION>
            conditionalJSON(json, conditions);

            //Header goes before the body
            if (headerRecordType != null && headerRecordType.length() > 1)
            {
                // A record type name of a single character is ignored: "H" writes no HEADER, while
                // "HDR" does. The header record is rendered here on its own and skipped again when
                // BODY is written.
                json.append(",\"HEADER\": {");
                // Wrapping the match in a fresh root lets recordToJSON, which renders a record's
                // children, output exactly this one record.
                Record h = getTopRecordByName(body, headerRecordType);
                if (h != null)
                {
                    recordToJSON(json, h, type, structOnly, false);
                }
                json.append("}");
            }

            //##### body records
            if (body != null)
            {
                // <BODY>
                json.append(",\"BODY\": {");
                // top is true only on this call, so the RECORD_TOP icon can appear only on the
                // body's first level. skipHeaderTrailer keeps the header and trailer records out
                // of BODY.
                recordToJSON(json, body, type, structOnly, true, true);
                json.append("}");
            }

            //and trailer at end
            if (trailerRecordType != null && trailerRecordType.length() > 1)
            {
                // Same one-character rule as the header; the trailer is taken from the body's
                // direct children and written last.
                json.append(",\"TRAILER\": {");
                Record t = getTopRecordByName(body, trailerRecordType);
                if (t != null)
                {
                    recordToJSON(json, t, type, structOnly, false);
                }
                json.append("}");
            }

            // </BODY></TEMPLATE>
            json.append("}");
            // These two braces close the TEMPLATE object and the outer object.
            json.append("}");
            return json.toString();
        }
        catch (FileNotFoundException fnfe)
        {
            // A denied write is only logged as a warning, while other missing-file errors print
            // their stack trace; both cases return "ERROR".
            if (fnfe.getLocalizedMessage().contains("Access is denied"))
            {
                Log.warn(getClass(), "Inbound template NOT saved : " + fnfe.getLocalizedMessage());
            }
            else
            {
                fnfe.printStackTrace();
            }
            return "ERROR";
        }
        catch (Exception e)
        {
            Log.exception(getClass(), e);
            e.printStackTrace();
            return "ERROR";
        }
    }

    /**
     * Finds the top level record with the given name and wraps it in a new root record.
     *
     * @param rootRecord record whose direct children are searched
     * @param name record name to look for
     * @return a new root record holding the match, or null if none
     */
    private Record getTopRecordByName(Record rootRecord, String name)
    {
        // Searches only direct children and returns the first name match, so deeper records with
        // the same name are not found. Each child must have a non-null name.
        ArrayList recordList = rootRecord.getRecordList();

        if (recordList == null || recordList.size() == 0)
        {
            return null;
        }

        for (Iterator i = recordList.iterator(); i.hasNext();)
        {
            Record r = (Record) i.next();
            if (r.getName().equals(name))
            {
                Record newTop = new Record();
                newTop.getRecordList().add(r);
                return newTop;
            }
        }

        return null;
    }

    /**
     * Recursive method to write out each condition as JSON
     *
     * @param json
     * @param conds
     */
    private void conditionalJSON(StringBuilder json, ArrayList conds) throws Exception
    {
        // A null or empty list writes nothing, not even an empty array, so leaf conditions carry
        // no CONDITION key.
        if (conds == null || conds.size() == 0)
        {
            return;
        }
        // <CONDITION>

        addComma(json);

        // Each condition becomes one object. The recursive call below writes its children as a
        // nested CONDITION array inside that object.
        json.append("\"CONDITION\": [");
        for (Iterator i = conds.iterator(); i.hasNext();)
        {
            Condition condition = (Condition) i.next();

            addComma(json);

            json.append("{");

            // BEGIN and END are written together when either is positive; begin 0 and end 5 give
            // BEGIN "0" and END "5".
            if (condition.getBegin() > 0 || condition.getEnd() > 0)
            {
                json.append(jsonName("BEGIN", String.valueOf(condition.getBegin()), true));
                json.append(jsonName("END", String.valueOf(condition.getEnd()), true));
            }
            json.append(jsonName("COMPARE", condition.getCompare(), true));
            // The ignore-case flag is always written as TRUE or FALSE, while NOT and TRIM appear
            // only when true.
            json.append(jsonName("COMPARE_ACTION_IGNORECASE", (condition.getCompareActionIgnoreCase()+"").toUpperCase(), true));
            if(condition.getCompareActionNot())
                json.append(jsonName("COMPARE_ACTION_NOT", (condition.getCompareActionNot()+"").toUpperCase(), true));
            if(condition.getCompareActionTrim())
                json.append(jsonName("COMPARE_ACTION_TRIM", (condition.getCompareActionTrim()+"").toUpperCase(), true));
            if ((condition.getCompareField() != null) && (condition.getCompareField().length() > 0))
            {
                json.append(jsonName("FIELD_NAME", String.valueOf(condition.getCompareField()), true));
            }
            if (condition.getFieldNum() > 0)
            {
                json.append(jsonName("FIELDNUM", String.valueOf(condition.getFieldNum()), true));
            }
            // The outline level is written only when it holds a real non-zero value. null, "",
            // "null" and "0" all leave the key out.
            if(condition.getFieldOutlineLevel() != null && !condition.getFieldOutlineLevel().isEmpty() && !"null".equalsIgnoreCase(condition.getFieldOutlineLevel()) && !"0".equals(condition.getFieldOutlineLevel()))
                json.append(jsonName("FIELD_OUTLINE_LEVEL", (condition.getFieldOutlineLevel() != null 
                                                             && !condition.getFieldOutlineLevel().isEmpty() 
                                                             && !"null".equalsIgnoreCase(condition.getFieldOutlineLevel())) ? String.valueOf(condition.getFieldOutlineLevel()):"0", true));
            json.append(jsonName("LEVEL", condition.getLevel(), true));
            // MAPNAME falls back to the compare field name when no map name is set, which is also
            // what the XML writer stores.
            if (condition.getMapName() != null && condition.getMapName().length() > 0)
            	json.append(jsonName("MAPNAME", condition.getMapName(), true));
            else if ((condition.getCompareField() != null) && (condition.getCompareField().length() > 0))
            	json.append(jsonName("MAPNAME", String.valueOf(condition.getCompareField()), true));
            if (condition.getName() != null && condition.getName().length() > 0)
                json.append(jsonName("NAME", condition.getName(), true));
            if (condition.getOperator() != null)
            {
                json.append(jsonName("OPERATOR", condition.getOperator(), true));
            }
            // PARENT, SUBSTRING and VALUE are URL-encoded, and null is written as "", so
            // separators inside them cannot break the JSON string.
            json.append(jsonName("PARENT", 
            						condition.getParentString() != null 
            						? URLEncoder.encode(condition.getParentString(), "UTF-8")
            						: "", true));
            json.append(jsonName("RECORDTYPE", condition.getRecordType(), true));
            json.append(jsonName("SUBSTRING", 
            		condition.getSubstring() != null 
            		? URLEncoder.encode(condition.getSubstring(), "UTF-8") 
            		: "", true));
            json.append(jsonName("VALUE", 
            		condition.getCompareValue() != null 
            		? URLEncoder.encode(condition.getCompareValue(), "UTF-8")
            		: "", false));

            // CHILDOPERATOR is the condition's own child operator if set, or else its operator
            // when it has children; a leaf with only an operator gets none. For example, operator
            // AND with two children and no child operator writes CHILDOPERATOR AND.
            if (condition.getChildOperator() != null)
            {
                addComma(json);
                json.append(jsonName("CHILDOPERATOR", condition.getChildOperator(), false));
            }
            else if (condition.getOperator() != null)
            {
                if (condition.getConditionList().size() > 0)
                {
                    addComma(json);
                    json.append(jsonName("CHILDOPERATOR", condition.getOperator(), false));
                }
            }

            conditionalJSON(json, condition.getConditionList());

            json.append("}");
        }
        json.append("]");
        // </CONDITION>
    }

    /**
     * Builds a DOM document representing the template and, if doSave is set,
     * writes it below the account root dir and updates its revision id.
     *
     * @param doSave whether to write the template to disk
     *
     * @return encoded string representing xml doc
     */
    public String saveTemplate(boolean doSave)
    {
        String key;

        // Starts from an empty condition list outside server mode or when none was loaded.
        // saveRecord then appends each record's GUI mappings, so the conditions written come from
        // the records being saved.
        boolean isServerMode = BridgeGateController.getInstance().isServerMode();
        if (!isServerMode || conditions == null)
        {
            conditions = new ArrayList();
        }

        xmlParserUtil = new XMLParserUtil();

        StringBuffer req = new StringBuffer();
        try
        {
            // <TEMPLATE>
            Document doc = ((Document) Class.forName("org.apache.xerces.dom.DocumentImpl").getConstructor().newInstance());
            // The DOM comes from Xerces's DocumentImpl, loaded by name, so Xerces must be on the
            // classpath. If it is not, the exception handler returns "ERROR".
            Element root = doc.createElement("TEMPLATE");

            if (this.templateHeader == null)
            {
                this.templateHeader = new HashMap();
            }
            // VERSION and BUILD are stored into templateHeader itself, so they stay in this
            // instance's header and are written with it.
            this.templateHeader.put("VERSION", Version.getVersion());
            this.templateHeader.put("BUILD", Version.getBuild());


            // <TEMPLATE_HEADER>
            Element eTemplateHeader = doc.createElement("TEMPLATE_HEADER");
            if (templateHeader != null)
            {
                ArrayList thKS = new ArrayList(templateHeader.keySet());
                Collections.sort(thKS);
                for (Iterator i = thKS.iterator(); i.hasNext();)
                {
                    key = (String) i.next();

                    Object obj = templateHeader.get(key);
                    if (!(obj instanceof String) || obj == null)
                    {
                        continue;
                    }

                    String value = (String) obj;
                    // <INFO>
                    Element info = doc.createElement("INFO");
                    // The same six keys as in the JSON header are encoded, so both outputs carry
                    // the same encoded text for them.
                    if (key.equals("DELIMITER") ||
                            key.equals("VAL_BEGIN_DELIMITER") ||
                            key.equals("VAL_END_DELIMITER") ||
                            key.equals("LINEDELIMITER") ||
                            key.equals("NOTES") ||
                            key.equals("GROUP_SEPARATOR"))
                    {
                        if (value != null)
                        {
                            value = URLEncoder.encode(value != null ? value : "", "UTF-8");
                        }
                    }
                    else if (key.equals("PASSWORD"))
                    {
                        if(value != null && value.length() > 0)
                            value = cryptPlug.encrypt(value, CRYPTKEY); //Encrypt pwd when we have a new one in ram
                    }
                    else if ("MAPNAME".equals(key) && "MAP_ERROR_STRING".equals(value))
                    {
                    	value = "ERROR_STRING";
                    }  
                    // Each header entry becomes its own INFO element with a single attribute, for
                    // example DELIMITER="%2C" for a comma delimiter.
                    info.setAttribute(key, value);
                    eTemplateHeader.appendChild(info);
                    // </INFO>
                }
            }

            //##### fieldTypeMap
            // <FIELDTYPE>
            Element fieldType = doc.createElement("FIELDTYPE");
            if (fieldTypeMap != null)
            {
                ArrayList ftmKs = new ArrayList(fieldTypeMap.keySet());
                Collections.sort(ftmKs);
                for (Iterator i = ftmKs.iterator(); i.hasNext();)
                {
                    key = (String) i.next();
                    Element ft = doc.createElement(key);
                    ft = addAttributes(ft, (HashMap) fieldTypeMap.get(key));
                    fieldType.appendChild(ft);
                }
                // FIELDTYPE sits inside TEMPLATE_HEADER and appears only when fieldTypeMap is set.
                // Each key becomes an element name, so a key that is not a valid XML name makes
                // createElement throw and the save returns "ERROR".
                eTemplateHeader.appendChild(fieldType);
            }
            // </FIELDTYPE>

            //##### body records
            // <BODY>
            Element bodyElement = doc.createElement("BODY");
            if (body != null)
            {
                // saveRecord must run before the condition loop below, because it is what appends
                // the records' mappings to conditions.
                bodyElement = saveRecord(this.body, doc, bodyElement);
            }
            if (conditions != null)
            {
                // Top-level CONDITION elements are appended to TEMPLATE_HEADER, after the INFO and
                // FIELDTYPE children, not to BODY.
                for (Iterator i = conditions.iterator(); i.hasNext();)
                {
                    Condition condition = (Condition) i.next();

                    // <CONDITION>
                    Element conditionElement = doc.createElement("CONDITION");
                    if (condition.getName() != null && condition.getName().length() > 0)
                    {
                        addAttribute(conditionElement, "NAME", condition.getName());
                    }
                    // Unlike the JSON writer, this writes BEGIN and END each only when that value
                    // is positive.
                    if (condition.getBegin() > 0)
                    {
                        addAttribute(conditionElement, "BEGIN", String.valueOf(condition.getBegin()));
                    }
                    if (condition.getEnd() > 0)
                    {
                        addAttribute(conditionElement, "END", String.valueOf(condition.getEnd()));
                    }
                    addAttribute(conditionElement, "COMPARE", condition.getCompare());
                    // A flag is written as TRUE or left out, because addAttribute skips null.
                    addAttribute(conditionElement, "COMPARE_ACTION_IGNORECASE", condition.getCompareActionIgnoreCase() ? "TRUE" : null);
                    addAttribute(conditionElement, "COMPARE_ACTION_NOT", condition.getCompareActionNot() ? "TRUE" : null);
                    addAttribute(conditionElement, "COMPARE_ACTION_TRIM", condition.getCompareActionTrim() ? "TRUE" : null);
                    addAttribute(conditionElement, "RECORDTYPE", condition.getRecordType());
					if (condition.getMapName() != null && condition.getMapName().length()
						> 0)
						addAttribute(conditionElement, "MAPNAME", condition.getMapName());
                    else if ((condition.getCompareField() != null) && (condition.getCompareField().length()
                            > 0))
                        addAttribute(conditionElement, "MAPNAME", String.valueOf(condition.getCompareField()));
                    // FIELDNUM is always written, "0" included, since addAttribute only drops
                    // empty strings.
                    addAttribute(conditionElement, "FIELDNUM", String.valueOf(condition.getFieldNum()));
                    // The outline level becomes "0" when it is null, empty or "null".
                    addAttribute(conditionElement, "FIELD_OUTLINE_LEVEL", (condition.getFieldOutlineLevel() != null 
                                                             && !condition.getFieldOutlineLevel().isEmpty() 
                                                             && !"null".equalsIgnoreCase(condition.getFieldOutlineLevel())) ? String.valueOf(condition.getFieldOutlineLevel()):"0");
                    // VALUE, PARENT and SUBSTRING are URL-encoded. A null becomes "", which
                    // addAttribute then drops.
                    addAttribute(conditionElement, "VALUE", condition.getCompareValue() != null ? URLEncoder.encode(condition.getCompareValue(), "UTF-8") : "");
                    addAttribute(conditionElement, "LEVEL", condition.getLevel());
                    addAttribute(conditionElement, "PARENT", 
                    		condition.getParentString() != null ? URLEncoder.encode(condition.getParentString(), "UTF-8") : "");
                    if ((condition.getCompareField() != null) && (condition.getCompareField().length() > 0))
                    {
                        addAttribute(conditionElement, "FIELD_NAME", String.valueOf(condition.getCompareField()));
                    }
                    addAttribute(conditionElement, "SUBSTRING", condition.getSubstring() != null ? URLEncoder.encode(condition.getSubstring(), "UTF-8") : "");

                    if (condition.getOperator() != null)
                    {
                        addAttribute(conditionElement, "OPERATOR", condition.getOperator());
                    }
                    if (condition.getChildOperator() != null)
                    {
                        addAttribute(conditionElement, "CHILDOPERATOR", condition.getChildOperator());
                    }
                    else if (condition.getOperator() != null)
                    {
                        if (condition.getConditionList().size() > 0)
                        {
                            addAttribute(conditionElement, "CHILDOPERATOR", condition.getOperator());
                        }
                    }
                    eTemplateHeader.appendChild(conditionElement);

                    if (condition.getConditionList().size() > 0)
                    {
                        recurseConditionalOutbounds(doc, conditionElement, condition);
                    }
                    // </CONDITION>
                }
            }
            // </BODY></TEMPLATE>

            root.appendChild(eTemplateHeader);
            root.appendChild(bodyElement);
            doc.appendChild(root);

            // The XML text is built before any save check, so the caller receives it even when
            // doSave is false.
            req = xmlParserUtil.printDOMTree(doc, req, "Doc", true, true);
            if (doSave)
            {
              // The path check runs before the write, so a path that resolves outside the account
              // root returns "ERROR" and no file is written.
              if (!isWithinAccountRoot(conditionalTemplateFileName))
              {
                  Log.warn(getClass(), "Inbound template NOT saved : path outside account root dir: " + conditionalTemplateFileName);
                  return "ERROR";
              }
              String physicalFileName = BridgeGateController.getInstance().getAccountRootDir() + "/" + conditionalTemplateFileName;
              // Written as UTF8 to the account root joined with the relative template path.
              UnicodeSupport.outToFile(physicalFileName, req, "UTF8");

            	File tempfile = new File(physicalFileName);
            	// The revision node is the file's path below the account root, lower-cased with
            	// forward slashes and prefixed with /bridgegate. For root C:\Data and path
            	// acct/grp/t.xml, the absolute path c:/data/acct/grp/t.xml gives /acct/grp/t.xml,
            	// then /bridgegate/acct/grp/t.xml.
            	String tempfileAbsolutePath = tempfile.getAbsolutePath().toLowerCase().replace('\\', '/');
            	String accountRoot = BridgeGateController.getInstance().getAccountRootDir().toLowerCase().replace('\\', '/');

            	String node = tempfileAbsolutePath.substring(tempfileAbsolutePath.indexOf(accountRoot) + accountRoot.length());
            	node = node.replace('\\', '/');
                if(node.startsWith("/"))node = "/bridgegate" + node;
            	else node = "/bridgegate/" + node;
            	// Collapses any doubled slash left in the node before the revision id is updated.
            	node = GeneralUtil.replace(node, "//", "/");
          		TemplateRevisionUtil.updateRevisionId(new File(physicalFileName), node);            	
            }
            return req.toString();
        }
        catch (FileNotFoundException fnfe)
        {
            if (fnfe.getLocalizedMessage().contains("Access is denied"))
            {
                Log.warn(getClass(), "Inbound template NOT saved : " + fnfe.getLocalizedMessage());
            }
            else
            {
                fnfe.printStackTrace();
            }
            return "ERROR";
        }
        catch (Exception e)
        {
            Log.exception(getClass(), e);
            e.printStackTrace();
            return "ERROR";
        }
    }

    /**
     * Recursive method to write out each xml element for a condition
     *
     * @param doc
     * @param parentElement
     * @param parentCondition
     */
    private void recurseConditionalOutbounds(Document doc, Element parentElement, Condition parentCondition) throws Exception
    {
        // Writes each child of parentCondition as a CONDITION element nested inside parentElement.
        // Recursion is depth first, so the XML mirrors the condition tree.
        for (int i = 0; i < parentCondition.getConditionList().size(); i++)
        {
            Condition condition = parentCondition.getConditionList().get(i);

            // <CONDITION>
            Element conditionElement = doc.createElement("CONDITION");
            if (condition.getName() != null && condition.getName().length() > 0)
            {
                addAttribute(conditionElement, "NAME", condition.getName());
            }
            if (condition.getBegin() > 0)
            {
                addAttribute(conditionElement, "BEGIN", String.valueOf(condition.getBegin()));
            }
            if (condition.getEnd() > 0)
            {
                addAttribute(conditionElement, "END", String.valueOf(condition.getEnd()));
            }
            addAttribute(conditionElement, "COMPARE", condition.getCompare());
            addAttribute(conditionElement, "COMPARE_ACTION_IGNORECASE", condition.getCompareActionIgnoreCase() ? "TRUE" : null);
            addAttribute(conditionElement, "COMPARE_ACTION_NOT", condition.getCompareActionNot() ? "TRUE" : null);
            addAttribute(conditionElement, "COMPARE_ACTION_TRIM", condition.getCompareActionTrim() ? "TRUE" : null);
            addAttribute(conditionElement, "RECORDTYPE", condition.getRecordType());
			if (condition.getMapName() != null && condition.getMapName().length()
				> 0)
				addAttribute(conditionElement, "MAPNAME", condition.getMapName());
            else if ((condition.getCompareField() != null) && (condition.getCompareField().length() > 0))
                addAttribute(conditionElement, "MAPNAME", String.valueOf(condition.getCompareField()));
            addAttribute(conditionElement, "FIELDNUM", String.valueOf(condition.getFieldNum()));
            addAttribute(conditionElement, "FIELD_OUTLINE_LEVEL", String.valueOf(condition.getFieldOutlineLevel()));
            addAttribute(conditionElement, "VALUE", condition.getCompareValue() != null ? URLEncoder.encode(condition.getCompareValue(), "UTF-8") : "");
            addAttribute(conditionElement, "LEVEL", condition.getLevel());
            addAttribute(conditionElement, "PARENT", condition.getParentString() != null ? URLEncoder.encode(condition.getParentString(), "UTF-8") : "");
            if ((condition.getCompareField() != null) && (condition.getCompareField().length() > 0))
                addAttribute(conditionElement, "FIELD_NAME", String.valueOf(condition.getCompareField()));
            addAttribute(conditionElement, "SUBSTRING", condition.getSubstring() != null ? URLEncoder.encode(condition.getSubstring(), "UTF-8") : "");

            // A nested condition's OPERATOR is its parent's CHILDOPERATOR, not its own operator.
            // Without a parent child operator the attribute is left out.
            if (parentCondition.getChildOperator() != null)
            {
                addAttribute(conditionElement, "OPERATOR", parentCondition.getChildOperator());
            }
            if (condition.getChildOperator() != null)
            {
                addAttribute(conditionElement, "CHILDOPERATOR", condition.getChildOperator());
            }

            parentElement.appendChild(conditionElement);

            if (condition.getConditionList().size() > 0)
            {
                recurseConditionalOutbounds(doc, conditionElement, condition);
            }
            // </CONDITION>
        }
    }

    /**
     * Maps a file type and item kind to the icon name that the JSON carries in ICON_DISPLAY. For
     * XML, records become ELEMENT or REPEATING_ELEMENT, attribute fields become ATTRIBUTE, and
     * everything else becomes ELEMENT. For DATABASE, RECORD becomes QUERY and FIELD becomes
     * DATABASE_FIELD. Other types keep the base name, except that repeating groups become
     * REPEATING_FIELD_GROUP and repeating fields FIELD_LOOP. A null type or object returns object
     * unchanged.
     */
    private String getIconDisplay(String type, String object, String repeatingStr, boolean isAttribute)
    {
        String returnType = object;
        // Boolean.valueOf treats null or any text other than "true" (in any case) as false, so a
        // missing REPEATING attribute means not repeating.
        boolean repeating = Boolean.valueOf(repeatingStr).booleanValue();
        try
        {
            if (object != null && type != null)
            {
                // For XML, RECORD_TOP falls through to the final else and also becomes ELEMENT.
                if (type.equalsIgnoreCase("XML"))
                {
                    if (object.equalsIgnoreCase("RECORD"))
                    {
                        if (repeating)
                        {
                            returnType = "REPEATING_ELEMENT";
                        }
                        else
                        {
                            returnType = "ELEMENT";
                        }
                    }
                    else if (object.equalsIgnoreCase("FIELD") && isAttribute)
                    {
                        returnType = "ATTRIBUTE";
                    }
                    else
                    {
                        returnType = "ELEMENT";
                    }

                }
                else if (type.equalsIgnoreCase("DATABASE"))
                {

                    if (object.equalsIgnoreCase("RECORD"))
                    {
                        returnType = "QUERY";
                    }
                    else if (object.equalsIgnoreCase("FIELD"))
                    {
                        returnType = "DATABASE_FIELD";
                    }
                }
                else
                { //other types just use the base names.
                    if (object.equalsIgnoreCase("RECORD_TOP"))
                    {
                        returnType = "RECORD_TOP";
                    }
                    else if (object.equalsIgnoreCase("RECORD"))
                    {
                        returnType = "RECORD";
                    }
                    else if (object.equalsIgnoreCase("FIELD_GROUP"))
                    {
                        if (repeating)
                        {
                            returnType = "REPEATING_FIELD_GROUP";
                        }
                        else
                        {
                            returnType = "FIELD_GROUP";
                        }
                    }
                    else if (object.equalsIgnoreCase("FIELD"))
                    {
                        if (repeating)
                        {
                            returnType = "FIELD_LOOP";
                        }
                        else
                        {
                            returnType = "FIELD";
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            Log.error(getClass(), "unable to get Icon based on values passed in type=" + type + " obj=" + object, e);
        }
        return returnType;
    }

    /**
     * Writes records (recursively) as JSON
     *
     * @param json
     * @param rootRecord
     * @param type
     * @param structOnly
     * @param skipHeaderTrailer
     * @throws Exception
     */
    public void recordToJSON(StringBuilder json, 
                             Record rootRecord, 
                             String type, 
                             boolean structOnly, 
                             boolean skipHeaderTrailer) throws Exception {
    	// top is false on this overload, which the recursion into child records also uses.
    	recordToJSON(json, rootRecord, type, structOnly, skipHeaderTrailer, false);
    }
    
    /**
     * Writes a RECORD array with one object per child of rootRecord. Each object holds the
     * record's attributes, its mappings and rules unless structOnly, then query, field,
     * RECORD_DETAILS, clauses and query links. The record's own children follow, nested through
     * the recursive call. A record with no children writes nothing, so leaf records carry no
     * RECORD key.
     */
    public void recordToJSON(StringBuilder json, 
                             Record rootRecord, 
                             String type, 
                             boolean structOnly, 
                             boolean skipHeaderTrailer,
                             boolean top) throws Exception
    {
        ArrayList recordList = rootRecord.getRecordList();

        if (recordList == null || recordList.size() == 0)
        {
            return;
        }

        addComma(json);
        json.append("\"RECORD\":[");

        for (Iterator i = recordList.iterator(); i.hasNext();)
        {
            Record r = (Record) i.next();

            Record record = r;

            // Header and trailer records are left out here because getTemplateJSON renders them in
            // their own sections. The flag is passed down, so the skip applies at every depth.
            if (skipHeaderTrailer)
            {
                if (record.getName().equals(headerRecordType) || record.getName().equals(trailerRecordType))
                {
                    continue;
                }
            }

            addComma(json);

            // <RECORD>
            json.append("{");

            // ICON_DISPLAY is added to the map getAttribs returns before it is serialised.
            // RECORD_TOP is used only on the first level of a template whose type is JSON.
            HashMap hm = record.getAttribs(structOnly);
            // icon for display
            if (top && "JSON".equalsIgnoreCase(type))
            {
                hm.put("ICON_DISPLAY", getIconDisplay(type, "RECORD_TOP", (String) hm.get("REPEATING"), false));
            }
            else
            {
                hm.put("ICON_DISPLAY", getIconDisplay(type, "RECORD", (String) hm.get("REPEATING"), false));
            }
            json.append(HashMapToJSON(hm, false));

            if (!structOnly)
            {
                conditionalJSON(json, record.getRecordMappingsForGUI());
            }

            //(DATABASE) Record query
            if (record.getQueryType() != null && record.getQueryType().length() > 0)
            {
                // QUERY appears only for records with a query type. The value is quoted through
                // quoteJSON, while QUERY_TYPE is inserted as is.
                json.append(",\"QUERY\": {");

                //DATABASE => Record (analogous to query type)
                json.append("\"QUERY_TYPE\": \"" + record.getQueryType() + "\"");

                String queryValue = record.getQueryValue();
                if (queryValue != null)
                {
                    json.append(",\"VALUE\": " + quoteJSON(queryValue));
                }
                json.append("}");
            }

            if (!structOnly)
            {
                // Rules
                ArrayList tempList = new ArrayList();
                // Edit rules and record rules are merged into one EDIT_RULE array, edit rules
                // first; the array is left out when both lists are empty.
                tempList.addAll(record.getEditRuleList());
                tempList.addAll(record.getRecordRules());
                if (tempList.size() > 0)
                {
                    json.append(",\"EDIT_RULE\": [");
                }
                for (Iterator rrlItr = tempList.iterator(); rrlItr.hasNext();)
                {
                    EditRule rule = (EditRule) rrlItr.next();
                    addComma(json);
                    json.append(HashMapToJSON(rule.getAttribMap(), true));
                }
                if (tempList.size() > 0)
                {
                    json.append("]");
                }
            }

            if (record.getField() != null)
            {
                // The record's own field is written only if it names a record type, is a CONSTANT,
                // or has a non-empty element name.
                if ((record.getField().getRecordType() != null) ||
                        ("CONSTANT".equals(record.getField().getFieldType())) || 
                        (((record.getField().getElementName() != null) && record.getField().getElementName().length()
                                > 0)))
                {
                    // <FIELD>
                    json.append(",\"FIELD\": ");
                    json.append(HashMapToJSON(record.getField().getTemplateAttribs(structOnly), true));
                }
            }

            List<TemplateItem> fieldList = record.getFieldList();
            // RECORD_DETAILS is always written, even as an empty array, and keeps fields, comments
            // and field groups in their list order.
            json.append(",\"RECORD_DETAILS\":[");
            for (Iterator flItr = fieldList.iterator(); flItr.hasNext();)
            {
                Object obj = flItr.next();
                if (obj instanceof Field)
                {
                    // <DATA>
                    addComma(json);
                    json.append("{");
                    json.append("\"FIELD\": ");
                    Field field = (Field) obj;
                    hm = field.getTemplateAttribs(structOnly);

                    //set the icon display
                    String rep = (String) hm.get("REPEATING");
                    // isRepeatingField overrides the REPEATING attribute, so such a field always
                    // gets a repeating icon, for example FIELD_LOOP for a delimited type.
                    if (field.isRepeatingField())
                    {
                        rep = "true";
                    }
                    hm.put("ICON_DISPLAY", getIconDisplay(type, "FIELD", rep, field.isAttribute()));

                    json.append(HashMapToJSON(hm, true));
                    json.append("}");

                    if (!structOnly)
                    {
                        List<EditRule> ruleList = field.getEditRuleList();
                        // <EDIT_RULE>
                        for (EditRule rule : ruleList)
                        {
                            // At record level, each field edit rule becomes its own
                            // {"EDIT_RULE":...} entry right after the field in RECORD_DETAILS, not
                            // part of the field object.
                            json.append(",{\"EDIT_RULE\":");
                            json.append(HashMapToJSON(rule.getAttribMap(), true));
                            json.append("}");
                        }
                    }
                }
                else if (obj instanceof CommentItem)
                {
                    CommentItem comment = (CommentItem) obj;

                    HashMap fieldMap = comment.getTemplateAttribs();

                    String commentStr = (String) fieldMap.get("COMMENT");
                    // Empty comments are dropped from the JSON, though saveRecord still writes a
                    // COMMENT element for them.
                    if (commentStr != null && commentStr.length() > 0)
                    {
                        addComma(json);
                        json.append("{\"COMMENT_ITEM\": { \"COMMENT\": " + quoteJSON(commentStr) + ", \"ICON_DISPLAY\":\"COMMENT\" } } ");
                    }
                }
                else if (obj instanceof FieldGroup)
                {
                    fieldGroupToJSON(json, (FieldGroup) obj, type, structOnly);
                }
            }
            json.append("]");

            ArrayList clauseList = record.getClauseList();
            // Each clause becomes an object, and one whose value is null or blank becomes an empty
            // {} in the array.
            if (clauseList != null && clauseList.size() > 0)
                {
                json.append(",\"CLAUSE\":[");
                }
            for (Iterator cli = clauseList.iterator(); cli.hasNext();)
            {

                Clause clause = (Clause) cli.next();

                addComma(json);
                json.append("{");

                // <CLAUSE>
                if (clause != null && clause.getValue() != null && clause.getValue().trim().length() > 0)
                {
                    json.append(jsonName("TYPE", clause.getType(), true));
                    // The clause value is URL-encoded. Its arguments follow as an ARG array, and
                    // entries that are not Field objects are skipped.
                    json.append(jsonName("VALUE", URLEncoder.encode(clause.getValue(), "UTF-8"), false));
                    if (clause.getFieldList() != null)
                    {
                        ArrayList inFieldList = clause.getFieldList();
                        json.append(",\"ARG\": [ ");
                        for (Iterator ifl = inFieldList.iterator(); ifl.hasNext();)
                        {
                            Object obj = ifl.next();
                            if (obj instanceof Field)
                            {
                                Field field = (Field) obj;
                                // <ARG>
                                addComma(json);
                                json.append(HashMapToJSON(field.getTemplateAttribs(structOnly), true));
                            }
                        }
                        json.append("]");
                    }
                }
                json.append("}");
            }
            if (clauseList != null && clauseList.size() > 0)
            {
                json.append("]");
            }

            ArrayList queryLinkList = record.getQueryLinkList();
            // Query link objects are separated by commas.
            if (queryLinkList.size() > 0)
            {
                // Query links become an array of attribute maps, left out when the record has
                // none.
                json.append(",\"QUERY_LINK\": [");
            }
            for (Iterator qli = queryLinkList.iterator(); qli.hasNext();)
            {
                QueryLink queryLink = (QueryLink) qli.next();
                // <QUERY_LINK>
                addComma(json);
                json.append(HashMapToJSON(queryLink.getAttribs(), true));
            }
            if (queryLinkList.size() > 0)
            {
                json.append("]");
            }

            // Child records are nested inside this record's object, after its own details.
            recordToJSON(json, record, type, structOnly, skipHeaderTrailer);

            json.append("}");
        }

        json.append("]");

    }

    /**
     * Writes records (recursively) to the template
     *
     * @param rootRecord
     * @param doc
     * @param bodyElement
     * @throws Exception
     */
    public Element saveRecord(Record rootRecord, Document doc, Element bodyElement) throws Exception
    {
        // Unlike recordToJSON, child records are not nested here. Each RECORD_TYPE is appended to
        // bodyElement and the recursion passes bodyElement on, so BODY gets a flat list with each
        // parent ahead of its children. For record A with child B, followed by record C, the order
        // is A, B, C.
        ArrayList recordList = rootRecord.getRecordList();

        for (Iterator i = recordList.iterator(); i.hasNext();)
        {
            Record r = (Record) i.next();

            Record record = r;

            // <RECORD_TYPE>
            Element recordElement = doc.createElement("RECORD_TYPE");
            record.fillAttribs();
            recordElement = addAttributes(recordElement, record.getAttribs());

            // Collects the record's GUI mappings into conditions, which saveTemplate writes once
            // BODY is built; conditions must be non-null here.
            conditions.addAll(record.getRecordMappingsForGUI());
            //(DATABASE) Record query
            if (record.getQueryType() != null && record.getQueryType().length() > 0)
            {
                // <QUERY>
                Element queryElement = doc.createElement("QUERY");
                // The query value is set directly, without the URL-encoding addAttributes applies,
                // and even when it is empty.
                queryElement.setAttribute("QUERY_TYPE", record.getQueryType());
                String queryValue = record.getQueryValue();
                if (queryValue != null)
                {
                    queryElement.setAttribute("VALUE", queryValue);
                }
                recordElement.appendChild(queryElement);
            }

            // Rules
            ArrayList tempList = new ArrayList();
            // Edit rules and record rules each become an EDIT_RULE child of the record, edit rules
            // first.
            tempList.addAll(record.getEditRuleList());
            tempList.addAll(record.getRecordRules());
            for (Iterator rrlItr = tempList.iterator(); rrlItr.hasNext();)
            {
                EditRule rule = (EditRule) rrlItr.next();
                // <EDIT_RULE>
                Element ruleElement = doc.createElement("EDIT_RULE");
                ruleElement = addAttributes(ruleElement, rule.getAttribMap());
                recordElement.appendChild(ruleElement);
            }

            if (record.getField() != null)
            {
                if ((record.getField().getRecordType() != null) ||
                        ("CONSTANT".equals(record.getField().getFieldType())) || 
                        (((record.getField().getElementName() != null) && record.getField().getElementName().length()
                                > 0)))
                {
                    // <FIELD>
                    Element eField = doc.createElement("FIELD");
                    // On the XML side getTemplateAttribs is called without a structOnly flag, for
                    // the record field as for DATA and ARG.
                    addAttributes(eField, record.getField().getTemplateAttribs());
                    recordElement.appendChild(eField);
                }
            }

            List<TemplateItem> fieldList = record.getFieldList();
            for (Iterator flItr = fieldList.iterator(); flItr.hasNext();)
            {
                Object obj = flItr.next();
                if (obj instanceof Field)
                {
                    // <DATA>
                    Field field = (Field) obj;
                    HashMap fieldMap = field.getTemplateAttribs();
                    Element fieldElement = doc.createElement("DATA");
                    fieldElement = addAttributes(fieldElement, fieldMap);

                    // Field edit rules are nested inside the DATA element.
                    List<EditRule> ruleList = field.getEditRuleList();
                    for (EditRule rule : ruleList)
                    {
                        // <EDIT_RULE>
                        Element ruleElement = doc.createElement("EDIT_RULE");
                        ruleElement = addAttributes(ruleElement, rule.getAttribMap());
                        fieldElement.appendChild(ruleElement);
                    }

                    // CodeList deletions & additions
                    List<String> codeListDeletions = field.getCodeListDeletions();
                    if (codeListDeletions != null)
                    {
                        // <CODELIST_REMOVE>
                        StringBuilder codeListDeletionsString = new StringBuilder();
                        
                        for (String deletedCode : codeListDeletions)
                        {
                            codeListDeletionsString.append(deletedCode).append("\u001e");
                        }
                        
                        if (codeListDeletionsString.length() > 0)
                        {
                            Element deletionsElement = doc.createElement("CODELIST_REMOVE");
                            deletionsElement.setAttribute("CODES", URLEncoder.encode(codeListDeletionsString.toString(), "UTF-8"));
                            fieldElement.appendChild(deletionsElement);
                        }
                    }
                        
                    Map<String, String> codeListAdditions = field.getCodeListAdditions();
                    if (codeListAdditions != null)
                    {
                        // <CODELIST_ADD>
                        StringBuilder codeListAdditionsString = new StringBuilder();
                        
                        Set ks = codeListAdditions.keySet();
                        Iterator claItr = ks.iterator();
                        
                        while (claItr.hasNext())
                        {
                            String key = (String)claItr.next();
                            String value = codeListAdditions.get(key);
                        
                            codeListAdditionsString.append(key).append("\u001f").append(value).append("\u001e");
                        }
                        
                        if (codeListAdditionsString.length() > 0)
                        {
                            Element additionsElement = doc.createElement("CODELIST_ADD");
                            additionsElement.setAttribute("CODES", URLEncoder.encode(codeListAdditionsString.toString(), "UTF-8"));
                            fieldElement.appendChild(additionsElement);
                        }
                    }
                        
                    recordElement.appendChild(fieldElement);
                }
                else if (obj instanceof CommentItem)
                {
                    // <COMMENT>
                    CommentItem comment = (CommentItem) obj;

                    HashMap fieldMap = comment.getTemplateAttribs();

                    Element commentElement = doc.createElement("COMMENT");

                    commentElement = addAttributes(commentElement, fieldMap);
                    recordElement.appendChild(commentElement);
                }
                else if (obj instanceof FieldGroup)
                {
                    // Field groups are nested inside the record element, unlike child records.
                    saveFieldGroup((FieldGroup) obj, doc, recordElement);
                }
            }

            ArrayList clauseList = record.getClauseList();
            for (Iterator cli = clauseList.iterator(); cli.hasNext();)
            {
                Clause clause = (Clause) cli.next();

                // <CLAUSE>
                if (clause != null && clause.getValue() != null && clause.getValue().trim().length() > 0)
                {
                    // A clause with a null or blank value is left out of the XML entirely, whereas
                    // the JSON writes it as an empty object.
                    Element clauseElement = doc.createElement("CLAUSE");
                    clauseElement.setAttribute("TYPE", clause.getType());
                    clauseElement.setAttribute("VALUE", URLEncoder.encode(clause.getValue(), "UTF-8"));
                    if (clause.getFieldList() != null)
                    {
                        ArrayList inFieldList = clause.getFieldList();
                        for (Iterator ifl = inFieldList.iterator(); ifl.hasNext();)
                        {
                            Object obj = ifl.next();
                            if (obj instanceof Field)
                            {
                                Field field = (Field) obj;
                                HashMap fieldMap = field.getTemplateAttribs();
                                // <ARG>
                                Element dataItem = doc.createElement("ARG");
                                addAttributes(dataItem, fieldMap);
                                clauseElement.appendChild(dataItem);
                            }
                        }
                    }
                    recordElement.appendChild(clauseElement);
                }
            }

            ArrayList queryLinkList = record.getQueryLinkList();
            for (Iterator qli = queryLinkList.iterator(); qli.hasNext();)
            {
                QueryLink queryLink = (QueryLink) qli.next();
                // <QUERY_LINK>
                Element queryLinkElement = doc.createElement("QUERY_LINK");
                HashMap qlAttribs = queryLink.getAttribs();
                queryLinkElement = addAttributes(queryLinkElement, qlAttribs);
                recordElement.appendChild(queryLinkElement);
            }

            // Appending before the recursive call puts each parent ahead of its children in BODY.
            bodyElement.appendChild(recordElement);
            // </RECORD_TYPE>

            bodyElement = saveRecord(record, doc, bodyElement);
        }

        return bodyElement;
    }

    /**
     * Writes one {"FIELD_GROUP": {...}} object holding the group's attributes with ICON_DISPLAY,
     * then its merged EDIT_RULE array unless structOnly. A RECORD_DETAILS array of fields,
     * comments and nested groups follows, with nested groups handled recursively. Unlike
     * recordToJSON, a field's REPEATING attribute alone decides its icon.
     */
    public void fieldGroupToJSON(StringBuilder json, FieldGroup fieldGroup, String type, boolean structOnly)
    {
        // <FIELD_GROUP>
        addComma(json);
        json.append("{\"FIELD_GROUP\": {");
        HashMap hm = fieldGroup.getAttribs(structOnly);
        // icon for display
        hm.put("ICON_DISPLAY", getIconDisplay(type, "FIELD_GROUP", (String) hm.get("REPEATING"), false));
        json.append(HashMapToJSON(hm, false));

        if (!structOnly)
        {
            ArrayList tempList = new ArrayList();
            tempList.addAll(fieldGroup.getEditRuleList());
            tempList.addAll(fieldGroup.getRecordRules());
            if (tempList != null && tempList.size() > 0)
            {
                json.append(",\"EDIT_RULE\": [");
                for (Iterator rrlItr = tempList.iterator(); rrlItr.hasNext();)
                {
                    EditRule rule = (EditRule) rrlItr.next();
                    // <EDIT_RULE>
                    addComma(json);
                    json.append(HashMapToJSON(rule.getAttribMap(), true));
                }
                json.append("]");
            }
        }

        List<TemplateItem> fieldList = fieldGroup.getFieldList();

        json.append(",\"RECORD_DETAILS\":[");
        for (Iterator flItr = fieldList.iterator(); flItr.hasNext();)
        {
            Object obj = flItr.next();
            if (obj instanceof Field)
            {
                addComma(json);
                json.append("{ \"FIELD\": ");
                // <DATA>
                Field field = (Field) obj;
                hm = field.getTemplateAttribs(structOnly);
                hm.put("ICON_DISPLAY", getIconDisplay(type, "FIELD", (String) hm.get("REPEATING"), field.isAttribute()));
                json.append(HashMapToJSON(hm, true));

                    if (!structOnly)
                    {
                        List<EditRule> ruleList = field.getEditRuleList();
                        // Inside a group, field edit rules form an array on the field object,
                        // unlike in recordToJSON. The rule objects are separated by commas.
                        if (ruleList.size() > 0)
                        {
                            json.append(",\"EDIT_RULE\": [");
                            for (EditRule rule : ruleList)
                            {
                                // <EDIT_RULE>
                                addComma(json);
                                json.append(HashMapToJSON(rule.getAttribMap(), true));
                            }
                            json.append("]");
                        }
                    }
                
                json.append("}");
            }
            else if (obj instanceof CommentItem)
            {
                // <COMMENT>
                CommentItem comment = (CommentItem) obj;

                HashMap fieldMap = comment.getTemplateAttribs();

                String commentStr = (String) fieldMap.get("COMMENT");
                if (commentStr != null && commentStr.length() > 0)
                {
                    addComma(json);
                    json.append("{\"COMMENT_ITEM\": { \"COMMENT\": " + quoteJSON(commentStr) + ", \"ICON_DISPLAY\":\"COMMENT\" } } ");
                }
            }
            else if (obj instanceof FieldGroup)
            {
                fieldGroupToJSON(json, (FieldGroup) obj, type, structOnly);
            }
        }
        // Closes RECORD_DETAILS, the group's attribute object and the FIELD_GROUP wrapper.
        json.append("]}}");

        // </FIELD_GROUP>
    }

    /**
     * Appends a FIELD_GROUP element to the given parent, holding the group's attributes, its
     * merged edit rules, and DATA, COMMENT and nested FIELD_GROUP children in list order. Nested
     * groups go inside this group's element.
     */
    public void saveFieldGroup(FieldGroup fieldGroup, Document doc, Element bodyElement)
    {
        // <FIELD_GROUP>
        Element recordElement = doc.createElement("FIELD_GROUP");
        fieldGroup.fillAttribs();
        recordElement = addAttributes(recordElement, fieldGroup.getAttribs());

        // Rules
        ArrayList tempList = new ArrayList();
        tempList.addAll(fieldGroup.getEditRuleList());
        tempList.addAll(fieldGroup.getRecordRules());
        for (Iterator rrlItr = tempList.iterator(); rrlItr.hasNext();)
        {
            EditRule rule = (EditRule) rrlItr.next();
            // <EDIT_RULE>
            Element ruleElement = doc.createElement("EDIT_RULE");
            ruleElement = addAttributes(ruleElement, rule.getAttribMap());
            recordElement.appendChild(ruleElement);
        }

        List<TemplateItem> fieldList = fieldGroup.getFieldList();
        for (Iterator flItr = fieldList.iterator(); flItr.hasNext();)
        {
            Object obj = flItr.next();
            if (obj instanceof Field)
            {
                // <DATA>
                Field field = (Field) obj;
                HashMap fieldMap = field.getTemplateAttribs();
                Element fieldElement = doc.createElement("DATA");
                fieldElement = addAttributes(fieldElement, fieldMap);

                List<EditRule> ruleList = field.getEditRuleList();
                for (EditRule rule : ruleList)
                {
                    // <EDIT_RULE>
                    Element ruleElement = doc.createElement("EDIT_RULE");
                    ruleElement = addAttributes(ruleElement, rule.getAttribMap());
                    fieldElement.appendChild(ruleElement);
                }
                recordElement.appendChild(fieldElement);

            }
            else if (obj instanceof CommentItem)
            {
                // <COMMENT>
                CommentItem comment = (CommentItem) obj;

                HashMap fieldMap = comment.getTemplateAttribs();

                Element commentElement = doc.createElement("COMMENT");
                commentElement = addAttributes(commentElement, fieldMap);
                recordElement.appendChild(commentElement);

            }
            else if (obj instanceof FieldGroup)
            {
                saveFieldGroup((FieldGroup) obj, doc, recordElement);
            }
        }
        bodyElement.appendChild(recordElement);
    }

    /**
     * set the ArrayList stored in the internal variable 'conditions'
     *
     * @param ArrayList newConditions
     */
    public void setConditions(ArrayList newConditions)
    {
        conditions = newConditions;
    }

    /**
     * set the String stored in the internal variable 'delimiter'
     *
     * @param String newDelimiter
     */
    public void setDelimiter(String newDelimiter)
    {
        // Each String setter updates both the field and templateHeader, which both writers read.
        // templateHeader must be non-null, so parse or call setTemplateHeader first.
        delimiter = newDelimiter;
        templateHeader.put("DELIMITER", newDelimiter);
    }

    public void setGroupDelimiter(String newDelimiter)
    {
        groupDelimiter = newDelimiter;
        templateHeader.put("GROUP_SEPARATOR", newDelimiter);
    }

    public void setRepetitionDelimiter(String newDelimiter)
    {
        repetitionDelimiter = newDelimiter;
        templateHeader.put("REPETITION_DELIMITER", newDelimiter);
    }

    public void setSubGroupDelimiter(String newDelimiter)
    {
        subGroupDelimiter = newDelimiter;
        templateHeader.put("SUBCOMPONENT_DELIMITER", newDelimiter);
    }

    public void setEscapeChar(String newDelimiter)
    {
        escapeChar = newDelimiter;
        templateHeader.put("ESCAPE_CHARACTER", escapeChar);
    }

    /**
     * set the HashMap stored in the internal variable 'fieldTypeMap'
     *
     * @param HashMap newFieldTypeMap
     */
    public void setFieldTypeMap(HashMap newFieldTypeMap)
    {
        // Replaces the whole field type map. It is not put into templateHeader, so only this field
        // feeds the FIELDTYPE output.
        fieldTypeMap = newFieldTypeMap;
    }

    /**
     * set the String stored in the internal variable 'fileType'
     *
     * @param String newFileType
     */
    public void setFileType(String newFileType)
    {
        fileType = newFileType;
        templateHeader.put("FILETYPE", newFileType);
    }

    /**
     * set the String stored in the internal variable 'fileTypeVersion'
     *
     * @param String newFileTypeVersion
     */
    public void setFileTypeVersion(String newFileTypeVersion)
    {
        fileTypeVersion = newFileTypeVersion;
        templateHeader.put("FILETYPE_VERSION", newFileTypeVersion);
    }

    /**
     * set the String stored in the internal variable 'lineDelimiter'
     *
     * @param String newLineDelimiter
     */
    public void setLineDelimiter(String newLineDelimiter)
    {
        lineDelimiter = newLineDelimiter;
        templateHeader.put("LINEDELIMITER", newLineDelimiter);
    }

    /**
     * set the HashMap stored in the internal variable 'structureMap'
     *
     * @param HashMap newStructureMap
     */
    public void setStructureMap(HashMap newStructureMap)
    {
        this.structureMap = newStructureMap;
    }

    /**
     * set the Record stored in the internal variable 'body'
     *
     * @param Record newTempBody
     */
    public void setTempBody(Record newTempBody)
    {
        // Replaces the root record the writers traverse; both writers skip the body when it is
        // null.
        body = newTempBody;
    }

    /**
     * set the HashMap stored in the internal variable 'template'
     *
     * @param HashMap newTemplate
     */
    public void setTemplate(HashMap newTemplate)
    {
        template = newTemplate;
    }

    /**
     * set the Map stored in the internal variable 'templateHeader'
     *
     * @param Map<String, Object> newTh
     */
    public void setTemplateHeader(Map<String, Object> newTh)
    {
        // Replaces the header map but does not refresh the delimiter and type fields. Those keep
        // their previous values until initFromITXMLParser or the individual setters run.
        templateHeader = newTh;
    }

    /**
     * set the String stored in the internal variable 'trailerLineId'
     *
     * @param String newTrailerLineId
     */
    public void setTrailerLineId(String newTrailerLineId)
    {
        trailerLineId = newTrailerLineId;
        templateHeader.put("TRAILERLINEID", newTrailerLineId);
    }

    public void setValBeginDelimiter(String newValBeginDelimiter)
    {
        valBeginDelimiter = newValBeginDelimiter;
        templateHeader.put("VAL_BEGIN_DELIMITER", newValBeginDelimiter);
    }

    public void setValEndDelimiter(String newValEndDelimiter)
    {
        valEndDelimiter = newValEndDelimiter;
        templateHeader.put("VAL_END_DELIMITER", newValEndDelimiter);
    }

    /**
     * Delegates to body, so body must be non-null.
     */
    public ArrayList getRecordList()
    {
        return body.getRecordList();
    }

    public void setRecordList(ArrayList<Record> recordList)
    {
        body.setRecordList(recordList);
    }

    /**
     * Counts every record below the body root at all depths. With two top records, the first
     * holding three children, the total is 2 + 3 = 5.
     */
    public int getTotalBodyRecordCount()
    {
        int totalCount = 0;
        Record record = getTempBody();

        if (record.getRecordList().size() > 0)
        {
            totalCount += record.getRecordList().size(); //sum first layer
            totalCount += getTotalBodyRecordCountRecurse(record); //recursively sum the additional layers
        }

        return totalCount;
    }

    /**
     * Adds the child count of each child of record, then recurses into that child; records without
     * children add nothing.
     */
    private int getTotalBodyRecordCountRecurse(Record record)
    {
        int totalCount = 0;
        Record innerRecord;

        for (int i = 0; i < record.getRecordList().size(); i++)
        {
            innerRecord = record.getRecordList().get(i);
            if (innerRecord.getRecordList().size() > 0)
            {
                totalCount += innerRecord.getRecordList().size();
                totalCount += getTotalBodyRecordCountRecurse(innerRecord);
            }
        }

        return totalCount;
    }

    /**
     * Returns the top-level conditions whose record type and parent string equal the arguments
     * exactly, in list order. A null condition list is replaced by an empty one that is stored
     * back.
     */
    public ArrayList getRecordMappingsForRecord(String recordName, String parent)
    {
        Condition cond;
        ArrayList retVal = new ArrayList();
        ArrayList mappingConditions = getConditions();
        if (mappingConditions == null)
        {
            mappingConditions = new ArrayList();
            setConditions(mappingConditions);
        }
        for (int i = 0; i < mappingConditions.size(); i++)
        {
            cond = (Condition) mappingConditions.get(i);
            if (cond.getRecordType().equals(recordName) && cond.getParentString().equals(parent))
            {
                retVal.add(cond);
            }
        }

        return retVal;
    }

    public Record getBody()
    {
        return body;
    }

    public void setBody(Record body)
    {
        this.body = body;
    }

    public HashMap getFileFooterMap()
    {
        return fileFooterMap;
    }

    public void setFileFooterMap(HashMap fileFooterMap)
    {
        this.fileFooterMap = fileFooterMap;
    }

    public HashMap getFileHeaderMap()
    {
        return fileHeaderMap;
    }

    public void setFileHeaderMap(HashMap fileHeaderMap)
    {
        this.fileHeaderMap = fileHeaderMap;
    }

    /**
     * For the given template file path retrieve the account name
     * Expected template filename format : {$AccountName}/{$WF_Group}/TEMPLATE.xml.enc
     * @param s template path relative to the account root dir
     * @return accountName if present, otherwise an empty string
     */
    private String retrieveAccountNameFromPath(String s)
    {
        if (s == null)
        {
            return "";
        }
        // Backslashes become slashes before splitting, so Windows-style paths split the same way.
        s = GeneralUtil.replace(s, "\\", "/");
        s = GeneralUtil.replace(s, "\\\\", "/");
        s = GeneralUtil.replace(s, "//", "/");
        
        // "acct/grp/T.xml" splits into [acct, grp, T.xml] and returns acct. A bare "T.xml" gives
        // one token and returns "". A leading slash makes the first token empty, so
        // "/acct/grp/T.xml" also returns "".
        String tokens[] = s.split("/");
        if (tokens.length > 0 && tokens.length > 1)
        {
            return tokens[0];
        }
        return "";
    }

    /**
     * For the given template file path retrieve the WorkFlow group name 
     * Expected template filename format : {$AccountName}/{$WF_Group}/TEMPLATE.xml.enc
     * @param s template path relative to the account root dir
     * @return workflow group name if present, otherwise an empty string
     */
    private String retrieveWfGroupNameFromPath(String s)
    {
        if (s == null)
        {
            return "";
        }
        s = GeneralUtil.replace(s, "\\", "/");
        s = GeneralUtil.replace(s, "\\\\", "/");
        s = GeneralUtil.replace(s, "//", "/");
        
        // "acct/grp/T.xml" gives grp. A two-token path such as "acct/T.xml" returns the file name
        // T.xml, since only the token count is checked.
        String tokens[] = s.split("/");
        if (tokens.length > 0 && tokens.length > 1)
        {
            return tokens[1];
        }
        return "";
    }

  public String getMessageType()
  {
      return messageType;
  }

  public void setMessageType(String newMessageType)
  {
      this.messageType = newMessageType;
      // Also stored in templateHeader under MESSAGE_TYPE, as the trigger event setter below stores
      // TRIGGER_EVENT, so templateHeader must be non-null.
      templateHeader.put("MESSAGE_TYPE", newMessageType);
  }

  public String getTriggerEvent()
  {
      return triggerEvent;
  }

  public void setTriggerEvent(String newTriggerEvent)
  {
      this.triggerEvent = newTriggerEvent;
      templateHeader.put("TRIGGER_EVENT", newTriggerEvent);
  }

}
