/*
 * Reads an inbound template XML file from the account root directory and turns it into a tree of
 * Record, FieldGroup and Field objects under a body record, plus a template header map, file
 * header and footer maps, and a list of conditions. readTemplate parses the file and hands the DOM
 * to loadFromDOMTree, which sends each top-level section to its own reader. The header reader sets
 * fileType and the EDI age flags, which createRecord, createField and getAttribs read later, so
 * the header section has to come before the body in the document. CONDITION elements are only
 * collected during the header pass and are built after the body exists, because each condition
 * computes derived values against the body. Each attribute value is URL-decoded, decrypted or
 * stripped of an XML namespace depending on its name, and the finished parser can be cached by
 * template file name.
 */
package com.norsalor.bridgegate;

import com.google.common.collect.ImmutableMap;
import com.norsalor.bridgegate.datatypes.DataType;
import com.norsalor.bridgegate.function.Function2;
import com.norsalor.bridgegate.util.Crypt;
import com.norsalor.bridgegate.util.DateUtil;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.bridgegate.workflow.StatusContainer;
import com.norsalor.bridgegate.xml.DOM;
import com.norsalor.util.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This implements an XML template parser to generate an input hash map of field names and values.
 */
@SuppressWarnings({ "rawtypes", "unchecked", "restriction" })
public class InputTemplateXMLParser extends TemplateXMLParser {
	
	private static final long serialVersionUID = 1L;
	// Root record of the parsed tree; readTemplate replaces it with the caller's record, so the
	// caller's object receives the results.
	private Record body = new Record();
	// Records whose parent was not found when they were read in getBody; getBody later attaches
	// them or moves them under the body.
	private ArrayList<Record> recordList = new ArrayList<Record>();
	// Header attributes keyed by upper-cased name, plus the FIELDTYPE, STRUCTUREMAP and
	// CONDITIONLIST entries that the readers add.
	private Map templateHeader = new HashMap();
	private HashMap fileHeaderMap = new HashMap();
	private HashMap fileFooterMap = new HashMap();
	// CONDITION DOM nodes set aside by readTemplateHeader until parseConditions can build them
	// against the finished body; dropped once consumed.
	private ArrayList skippedCondNodes = new ArrayList();  //Maps
	// Normalized FILETYPE from the header; it selects each record's data type and turns on
	// namespace stripping in getAttribs for XML templates.
	private String fileType = "";
	// Key passed to cryptPlug.decrypt for every PASSWORD attribute, in both the header and the
	// body.
	private final static String CRYPTKEY = "CRYPT_KEY_PLACEHOLDER";
	private Crypt cryptPlug;
	// Set by setIsOldEdiTemplate; when true, segment IDs, position numbers, element IDs and loop
	// IDs are derived from record types and descriptions.
	boolean isOldEdiTemplate = false;
	// Set by setIsPreEDI4410A1Template from the header FILETYPE and BUILD values.
	boolean isPreEDI4410A1Template = false;
	
	
	/**
	 * public constructor
	 * 
	 */
	public InputTemplateXMLParser(){
		super();
		// The Crypt instance uses the controller's configured algorithm and decrypts PASSWORD
		// attributes in getAttribs and readTemplateHeader.
		cryptPlug = new Crypt(BridgeGateController.getEncryptionAlgorithm());
	}
	
	/**
	 * public constructor
	 * @param stat -- StatusContainer
	 */
	public InputTemplateXMLParser(StatusContainer stat){
		super();
		cryptPlug = new Crypt(BridgeGateController.getEncryptionAlgorithm());
	}
	
	
	
	/**
	 * Clone method for deep cloning of InputTemplateXMLParsers.
	 * 
	 */
	public Object clone(){
		// The copy gets its own Crypt from the no-argument constructor; the EDI flags and the
		// pending condition nodes are not carried over.
		InputTemplateXMLParser newObj = null;
		try {
			newObj = new InputTemplateXMLParser();
			newObj.accountName = this.accountName;
			// depots is shared by reference, the header maps are shallow HashMap copies, and the
			// records are copied with Record.clone.
			newObj.depots = this.depots;
			newObj.fileFooterMap = (HashMap) this.fileFooterMap.clone();
			newObj.fileHeaderMap = (HashMap) this.fileHeaderMap.clone();
			newObj.fileType = this.fileType;
			newObj.templateHeader = new HashMap(this.templateHeader);
			newObj.body = (Record) this.body.clone();
			newObj.recordList = new ArrayList<Record>();
			Iterator<Record> itr = this.recordList.iterator();
			while (itr.hasNext()) {
				newObj.recordList.add((Record) itr.next().clone());
			}
			
		} catch (Exception cnse) {
			Log.debug(this.getClass(), "Error cloning OutputTemplateXMLParser. " + cnse.getMessage());
			cnse.printStackTrace();
		}
		// If a step throws, the exception is logged and the partly filled copy is returned.
		return newObj;
	}



    // Adopts the caller's body, header and file header/footer containers, so parsing fills them in
    // place. It resolves templateFile under the account root and takes accountName from the text
    // before the first '/' or, failing that, the first '\\'; for example "acme/in/orders.xml"
    // gives "acme". A path with neither separator makes substring(0, -1) throw before any parsing.
    // The method returns false only when reading or parsing the file fails.
    public boolean readTemplate(Record body, Map templateHeader, String templateFile, HashMap fileHeaderMap, HashMap fileFooterMap, boolean cache) {
        this.body = body;
        // Giving the root the type NONE matches the NONE that condition parent strings are
        // normalized to start with in applyConditionSettings.
        this.body.setRecordType("NONE");
        this.templateHeader = templateHeader;
        this.fileHeaderMap = fileHeaderMap;
        this.fileFooterMap = fileFooterMap;
        Document doc = null;
        if (templateFile != null) {
            File f = new File(BridgeGateController.getInstance().getAccountRootDir() + File.separator + templateFile);
            int idx1 = templateFile.indexOf("/");
            if (idx1 == -1) {
                idx1 = templateFile.indexOf("\\");
            }
            this.accountName = templateFile.substring(0, idx1);
            // A missing, unreadable or non-regular file leaves doc null: nothing is parsed, but
            // the save, condition-attach and cache steps still run and true is returned.
            if (f.exists() && f.canRead() && f.isFile()) {
                try (FileInputStream fs = new FileInputStream(BridgeGateController.getInstance().getAccountRootDir() + File.separator + templateFile)) {
                    doc = DOM.parse(fs);
                } catch (Exception e) {
                	Log.error(getClass(), "Error in inputtemplatexmlparser.readTemplate: " + e.getMessage());
                    return false;
                }
            }
        }
        if (doc != null) {
        	loadFromDOMTree(doc,"Doc",null);
        	// For old EDI templates, the first ST segment is found depth-first and loop IDs are
        	// assigned to every record below it; any failure here is ignored.
        	if (isOldEdiTemplate){
				try {
					Record recST = getRecordSegmentRecurse("ST",body.getRecordList());
					if (recST != null && "ST".equals(recST.getSegmentId())){
						setEdiLoopIdsRecurse(recST.getRecordList());
					}
				}catch (Exception e){
				}
        	}
        	// Conditions are built only now because calculateDerived needs the completed body.
        	parseConditions();
        }
        try {
            // These flags are inherited. A failure while saving is logged and does not affect the
            // return value.
            if (saveReportableFields) {
                saveReportableFields();
            }
            if (saveTemplate) {
                InboundTemplateMaintenance itMaint = new InboundTemplateMaintenance();
                itMaint.setTemplateHeader(getTemplateHeader());
                itMaint.setBody(getBody());
                itMaint.setFileFooterMap(fileFooterMap);
                itMaint.setFileHeaderMap(fileHeaderMap);
                itMaint.setFileName(templateFile);
                itMaint.setConditions((ArrayList) getTemplateHeader().get("CONDITIONLIST"));
                itMaint.saveTemplate();
            }
        } catch (Throwable t) {
            Log.error(this.getClass(), "Unable to save template.");
        }
        try {
            ArrayList conds = (ArrayList) templateHeader.get("CONDITIONLIST");
            if (conds != null) {
                for (int i = 0; i < conds.size(); i++) {
                    Condition c1 = (Condition) conds.get(i);
                    String recordType = c1.getRecordType();
                    String parentString = c1.getParentString();
                    Record r = body.getRecordByType(recordType, parentString, !(parentString.contains("\u001e")));
                    if (r != null) {
                        r.getRecordMappingsForGUI().add(c1);
                    }
                }
            }
            // The parser is cached only after the conditions are attached, so cached copies carry
            // them.
            if (cache) {
                TemplateXMLParser.cacheTemplate(templateFile, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }	
	
	
	// For EDI templates the flag starts true. A BUILD of six '#' characters clears it, and a
	// numeric BUILD sets it from a yymmdd comparison against a fixed cutoff. A missing or
	// non-numeric BUILD leaves it true. For non-EDI templates the flag is left as it was.
	public void setIsPreEDI4410A1Template(){
		if ("EDI".equals(this.templateHeader.get("FILETYPE"))){
			isPreEDI4410A1Template = true;
			try {
				String buildDateStr = (String)this.templateHeader.get("BUILD");
				if ("######".equals(buildDateStr)){
					isPreEDI4410A1Template = false;
				}else if (buildDateStr != null && TextUtil.isIntegralNumeric(buildDateStr)){
					isPreEDI4410A1Template = DateUtil.isDateBeforeCompareDate_yymmdd(buildDateStr,"101007");
				}				
			}catch (Exception e){
			}
		}
	}
	
	// Works like setIsPreEDI4410A1Template, with a different cutoff and a positive-number check on
	// BUILD, but it resets the flag to false for non-EDI templates.
	public void setIsOldEdiTemplate() {
		if ("EDI".equals(this.templateHeader.get("FILETYPE"))) {
			isOldEdiTemplate = true;
			try {
				String buildDateStr = (String)this.templateHeader.get("BUILD");
				if ("######".equals(buildDateStr)){
					isOldEdiTemplate = false;
				}else if (buildDateStr != null && TextUtil.isPositiveIntegralNumeric(buildDateStr)){
					isOldEdiTemplate = DateUtil.isDateBeforeCompareDate_yymmdd(buildDateStr,"081208");
				}				
			} catch (Exception e) {
			}
		} else {
			isOldEdiTemplate = false;
		}
	}


	/**
	 * Determines if a given String is true.  "true" will pass, any other String fails and returns and false. 
	 * @param value -- String value to compare to "true"
	 * @return if value equals "true" then return true, otherwise return false. Note that String.equalsIgnoreCase is used.
	 */
	public boolean isTrue (String value) {
		return value != null && value.equalsIgnoreCase("TRUE");
	}

	
	/**
	 * This method traverses an XML Node tree and dispatches the template sections to their readers.
	 * @param node  -- org.w3c.dom.Node
	 * @param nodename  -- String
	 * @param nodeVal -- String
	 */
	public void loadFromDOMTree (Node node, String nodename, String nodeVal) {
		// Recursive dispatcher. A document node moves on to its root element. TEMPLATE_HEADER,
		// BODY, FILE_HEADER and FILE_FOOTER elements go to their readers, which consume their
		// whole subtree, and any other element is walked into child by child.
		String nodevalue;
		int type = node.getNodeType();
		switch (type) {
			case Node.DOCUMENT_NODE:
				loadFromDOMTree(((Document)node).getDocumentElement(), node.getNodeName(), node.getNodeValue());
				break;
			case Node.ELEMENT_NODE:	
	            if (node.getNodeName().equals("TEMPLATE_HEADER")) {
	            	readTemplateHeader(node);
				} else if (node.getNodeName().equals("BODY")) {	
					getBody(node);
				} else if (node.getNodeName().equals("FILE_HEADER")) {	
					createHeaderList(node);
				} else if (node.getNodeName().equals("FILE_FOOTER")) {	
					fillHashMap(node, fileFooterMap);
				} else {
	            	NamedNodeMap attrs = node.getAttributes();
					if (attrs.getLength() > 0) {
						HashMap attribTable = new HashMap();
						for (int i = 0; i < attrs.getLength(); i++) {
							Node attr = attrs.item(i);
							String key = node.getNodeName() + attr.getNodeName(); //$NON-NLS-1$
							attribTable.put(key.toUpperCase().intern(), attr.getNodeValue().intern());
						}
					}
					NodeList children = node.getChildNodes();
					if (children != null) {
						int len = children.getLength();
						for (int i = 0; i < len; i++) {
							loadFromDOMTree(children.item(i), node.getNodeName(), node.getNodeValue());
						}
					}
				}
				break;
			// CDATA content is not used when reading a template.
			case Node.CDATA_SECTION_NODE:
				break;
			case Node.TEXT_NODE:
				nodevalue = node.getNodeValue();
				if (!nodevalue.substring(0, 1).equals("\t") && !nodevalue.substring(0, 1).equals("\r") && !nodevalue.substring(0, 1).equals("\n")) {
				}
				break;
			default:
				break;
		}
	}


	/**
	 * Create a record that has an ArrayList of field object within it
	 * @param node  -- org.w3c.dom.Node
	 * @param recordType -- String
	 * @param record -- the Record to fill
	 * @return a Record type
	 */
	public Record createRecord(Node node, String recordType, Record record) {
		// fieldList collects DATA fields, COMMENT items and FIELD_GROUP sub-records in document
		// order. A FIELD element is stored on its own through setField and is not added to the
		// list.
		ArrayList fieldList = new ArrayList();
		NodeList nodes = node.getChildNodes();
		Field field = null;
		for (int i = 0; i < nodes.getLength(); i++) {
			Node currNode = nodes.item(i);
			if (currNode.getNodeType() == Node.ELEMENT_NODE) {
				String currNodeName = currNode.getNodeName();
				HashMap attribTable = getAttribs(currNode);
				if (currNodeName.equals("TABLE")) {
					record.getTableList().add(attribTable.get("TABLE_NAME"));
				} else if (currNodeName.equals("COMMENT")) {
					// Comments are loaded only outside server mode and only when loadComments()
					// allows it.
					if (!BridgeGateController.getInstance().isServerMode() && loadComments()) {
						CommentItem comment = new CommentItem(attribTable);
						fieldList.add(comment);
					}
				} else if (currNodeName.equals("DATA")) {
					// RECORD_TYPE is added to the attribute map so that the Field built from it
					// knows which record type it belongs to.
					attribTable.put("RECORD_TYPE", recordType);
					field = createField(currNode, attribTable);
					field.setParentRecord(record);
					fieldList.add(field);
				} else if (currNodeName.equals("FIELD")) {
					attribTable.put("RECORD_TYPE", recordType);
					field = createField(currNode, attribTable);
					field.setParentRecord(record);
					record.setField(field);
				} else if (currNodeName.equals("QUERY")) {
					record.setQueryType((String) attribTable.get("QUERY_TYPE"));
					record.setQueryValue((String) attribTable.get("VALUE"));
				} else if (currNodeName.equals("CLAUSE")) {
					record.getClauseList().add(getClause(currNode, attribTable));
				} else if (currNodeName.equals("QUERY_LINK")) {
					record.getQueryLinkList().add(new QueryLink(attribTable));

				} else if (currNodeName.equals("EDIT_RULE")) {
					record.addRule(new EditRule(attribTable));
				} else if (currNodeName.equals("FIELD_GROUP")) {
					// A FIELD_GROUP is read as a nested record whose TYPE attribute becomes both
					// its record type and its name, so groups nest to any depth.
					HashMap recordTypeMap = getAttribs(currNode);
					FieldGroup fieldGroup = new FieldGroup();
					fieldGroup.setAttribs(recordTypeMap);
					String subRecordType = (String) recordTypeMap.get("TYPE");
					fieldGroup = (FieldGroup) createRecord(currNode, subRecordType, (Record) fieldGroup);
					fieldGroup.setName(subRecordType);
					fieldGroup.setParentRecord(record);
					if (null != (String)recordTypeMap.get("COMPONENT_TYPE")){
						
						fieldGroup.setComponentType((String)recordTypeMap.get("COMPONENT_TYPE"));
					}
					fieldList.add(fieldGroup);
				}
			}
		}
		record.setFieldList(fieldList);
		// The data type comes from fileType, so the header must already have been read.
		record.setDataType(DataType.getDataType(fileType));
		// For old EDI templates, a FieldGroup type such as "N1-01" gives element ID "01", the text
		// after the first '-'. A record type such as "N1[10]" loses its ']' and splits on '[' into
		// segment ID "N1" and position "10", which is then zero-padded to "010". A non-numeric
		// position is kept unpadded, and types without exactly one '[' are left alone.
		if (isOldEdiTemplate && record.getRecordType() != null && record.getRecordType().trim().length() > 0) {
			String recType = record.getRecordType();
			if (record instanceof FieldGroup){
				try{
					if (recType.contains("-"))((FieldGroup) record).setElementId(recType.split("-")[1]);
				}catch (Exception e){
				}
			}else{
				if(recType.split("\\[").length == 2){
					recType = recType.replace("]", "");
					record.setSegmentId(recType.split("\\[")[0].trim());
					record.setPositionNumber(recType.split("\\[")[1]);
					if (record.getPositionNumber() != null){
						try {
							record.setPositionNumber(String.format("%1$03d",Integer.valueOf(record.getPositionNumber()).intValue()));
						}catch (Exception e){
						}
					}
				}									
			}
			
		}
		return record;
	}


	/**
	 * Constructs a clause data structure based on the values from the XML node specifying that clause.
	 * @param node -- org.w3c.dom.Node
	 * @param tempAttribs -- hashmap
	 * @return clause
	 */
	public Clause getClause(Node node, HashMap tempAttribs) {
		// Only ARG children whose ARGTYPE is IN become input fields of the clause; other element
		// children are ignored.
		String cType = (String)tempAttribs.get("TYPE");
		String cValue = (String)tempAttribs.get("VALUE");
		Clause retClause = new Clause (cType, cValue);
		ArrayList inFieldList = retClause.getFieldList();
		NodeList nodes = node.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node currNode = nodes.item(i);
			if (currNode.getNodeType() == Node.ELEMENT_NODE) {
				String currNodeName = currNode.getNodeName();
				if (currNodeName.equals("ARG")) {
					HashMap argAttribs = getAttribs(currNode);
					String argType = (String) argAttribs.get("ARGTYPE");
					if (argType.equals("IN")) {
						inFieldList.add((new Field(argAttribs)));
					}
				}
			}
		}
		return retClause;
	}


	/**
	 * Constructs a field data structure based on the XML element.
	 * @param node -- org.w3c.dom.Node
	 * @param attribMap -- hashmap
	 * @return field
	 */
	public Field createField(Node node, HashMap attribMap) {
		Field field = new Field(attribMap);
		// For old EDI templates the element ID is the part of the description after the first '-',
		// so "Name-03" gives "03".
		if (isOldEdiTemplate && field.getDescr() != null && field.getDescr().trim().length() > 0) {
			try {
				String description = field.getDescr();
				if (description.contains("-"))field.setElementID(description.split("-")[1]);
			}catch (Exception e) {
			}
		}
		NodeList nodes = node.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node currNode = nodes.item(i);
			if (currNode.getNodeType() == Node.ELEMENT_NODE) {
				String currNodeName = currNode.getNodeName();
				HashMap attribTable = getAttribs(currNode);
				if (currNodeName.equals("EDIT_RULE")) {
					field.getEditRuleList().add(new EditRule(attribTable));
				} else if (currNodeName.equals("CODELIST_ADD")) {
					// Each CODELIST_ADD or CODELIST_REMOVE element replaces the earlier set rather
					// than adding to it, so only the last one of each kind counts.
					HashMap addList = parseCodeListAddString((String)attribTable.get("CODES"));
					field.setCodeListAdditions(addList);
				} else if (currNodeName.equals("CODELIST_REMOVE")) {
					ArrayList delList = parseCodeListRemoveString((String)attribTable.get("CODES"));
					field.setCodeListDeletions(delList);
				}
			}
		}

	  	try {
			// Reportable fields that are not log fields are migrated, and log fields are
			// reconciled with the data depots. A BridgeGateException is printed and the field is
			// still returned.
			if (field.getReportField() && !field.isLogField()) {
				migrateReportableFields(field);
			} else if (field.isLogField()) {
				reconcileDataDepots(field);
			}
	  	} catch (BridgeGateException bge) {
	  		bge.printStackTrace();
	  	}

		return field;
	}

	
	/**
	 * Parses an input string into a series of 'remove from code list' statements
	 * @param theString In the format 'code[delim code]'
	 * @return code remove items 
	 */
	public static ArrayList parseCodeListRemoveString(String theString) {
		ArrayList retList = new ArrayList();
		// The string is split on the record delimiter. A single code without a delimiter
		// gives a list holding that code.
		if (theString != null) { //Record delimiter
			StringTokenizer tokenizer = new StringTokenizer(theString, "\u001e");
			while(tokenizer.hasMoreTokens()) {
				String code = tokenizer.nextToken();
				retList.add(code);
			}
			return retList;
		} else {
			return retList;
		}
	}

	/**
	 * Parses an input string into a series of code code list additions.
	 * @param theString In the format "key \u001f Desc \u001e key \u001f Desc"
	 * @return HashMap key=code, value=DescOrNull
	 */
	public static HashMap parseCodeListAddString(String theString) {
		int descPos;
		String code;
		String desc;
		HashMap retMap = new HashMap();
		if (theString == null) {
			return retMap;
		} else if (!theString.contains("\u001e")) {  //Record delimiter
			descPos = theString.indexOf("\u001f"); //Unit delimer
			if (descPos > -1) {
				code = theString.substring(0,descPos);
				desc = theString.substring(descPos + 1);
			} else {
				code = theString;
				desc = null;  //We do not have a description, just a code
			}
			retMap.put(code, desc);
		} else {
			StringTokenizer tokenizer = new StringTokenizer(theString, "\u001e");
			while(tokenizer.hasMoreTokens()) {
				String codeDescPair = tokenizer.nextToken();
				descPos = codeDescPair.indexOf("\u001f"); //Unit delimiter
				if (descPos > -1) {
					code = codeDescPair.substring(0,descPos);
					desc = codeDescPair.substring(descPos + 1);
				} else {
					code = codeDescPair;
					desc = null;  //We do not have a description, just a code
				}
				retMap.put(code, desc);
			}
		}
		return retMap;
	}

	/**
	 * Creates and returns a DOM attribute HashMap for a given Node. The key values are the attribute names and the values are the attribute values.
	 * @param nodeIn -- an org.w3c.dom.Node object.
	 * @return HashMap containing all of the given Node's attributes as key/value.
	 */
	public HashMap<String, String> getAttribs(Node nodeIn) {
		// Attribute names are upper-cased and interned, and the == comparisons below depend on
		// this, because string literals are interned too.
		String attribName, attribValue;
		NamedNodeMap attrs = nodeIn.getAttributes();
		HashMap attribMap = new HashMap();
		int attrsLength = attrs.getLength();
		if (attrsLength > 0) {
			for (int j = 0; j < attrsLength; j++) {
				Node attr = attrs.item(j);
				attribName = attr.getNodeName();
				attribName = attribName.toUpperCase().intern();
				attribValue = attr.getNodeValue();
				// Only these names are URL-decoded. After decoding, SUBSTRING also goes through
				// replaceForAttribs, but only when the value holds no character 31. If decoding
				// fails, the value is kept as it was.
				if (attribName == "DELIMITER" || attribName == "LINEDELIMITER" || attribName == "VALUE" 
							|| attribName == "COMPARE" || attribName == "FIELD_NAMES" || attribName == "PATTERN" 
								|| attribName == "TIMEZONE" || attribName == "SUBSTRING" || attribName == "GROUP_SEPARATOR"
									|| attribName == "RANGE_VALUES" || attribName == "BY_PASS_VALIDATION_ALLOW_VALUES" 
										|| attribName == "SHOULD_ALLOW_BY_PASS" || attribName.startsWith("COMMENT") || attribName == "CODES") {  
					try {  //Need to URL-Decode some delimiter fields and not all
						attribValue = URLDecoder.decode((attribValue != null) ? attribValue : "", "UTF-8");
						if (attribName.equals("SUBSTRING")) {
							if (attribValue.indexOf(31) == -1) {   //BEWARE OF ASCII 31:  This is a reserved character.
								attribValue = TextUtil.replaceForAttribs(attribValue);
							}
						}
					} catch (Exception e) {
						Log.debug(this.getClass(), "Exception decoding delimiter.");
						e.printStackTrace();
					}
				} else if (attribName.equals("PASSWORD")) {
					// The decrypted password replaces the stored value only when Crypt reports no
					// error messages; otherwise the encrypted text is kept.
					if (attribValue != null && attribValue.length() > 0) {
						String decrypValue = cryptPlug.decrypt(attribValue, CRYPTKEY);
						if (cryptPlug.getErrorMessages().size() == 0) {
							attribValue = decrypValue;
						}
					}
				}	
				// For XML templates the namespace prefix is removed from naming attributes, so
				// "ns:Order" becomes "Order" and record types match element names.
				if ("XML".equals(this.fileType) && (attribName == "ATTRIBUTE_NAME" || attribName == "RECORD_TYPE" || attribName == "MAPNAME" || attribName == "PARENT" || attribName == "TYPE")) {
					int nsIndex = attribValue.indexOf(":");  //Strip out the namespace
					if (nsIndex > -1 && nsIndex < attribValue.length()) {
						attribValue = attribValue.substring((nsIndex + 1));
					}						
				}
				// In server mode, attributes whose names start with COMMENT are left out of the
				// map.
				if (!BridgeGateController.getInstance().isServerMode() || !attribName.startsWith("COMMENT") ) {  //We don't need comments processed by BGEngine
					attribMap.put(attribName, attribValue.intern());
				}
			}
		}
		return attribMap;
	}


	/**
	 * Sets the body portion of the template. This is usually called after instantiation, and the XML doc is passed in.
	 * @param node -- org.w3c.dom.Node
	 * @return void, set the this.body.
	*/
	public void getBody(Node node) {
		// Builds the record tree from OBJECT and RECORD_TYPE children; any other element is
		// skipped. The parent search starts from lastRec, the most recently attached record, using
		// the record's parent and parse depth. A record that finds its parent is attached and
		// becomes lastRec; otherwise it waits in recordList.
		NodeList nodes = node.getChildNodes();
		String currNodeName, recordType = "DEFAULT";
		HashMap structureMap = new HashMap();
		Record lastRec = body;
		for (int i = 0; i < nodes.getLength(); i++) {
			Node currNode = nodes.item(i);
			if (currNode.getNodeType() == Node.ELEMENT_NODE) {
				currNodeName = currNode.getNodeName();
				if(!recordFactories.containsKey(currNodeName))
					continue;

				@SuppressWarnings( "unchecked" )
				RecordFactoryBase<?> factory = recordFactories.get(currNodeName);
				Record newRecord = factory.apply(this, currNode);
				// Only the template header FILETYPE decides whether the record is marked as XML.
				newRecord.isXML = "XML".equals(templateHeader.get("FILETYPE"));
				recordType = newRecord.getRecordType();
				// STRUCTUREMAP maps each record type to its attributes; when a type repeats, its
				// last record wins.
				structureMap.put(recordType, newRecord.getAttribs());
				newRecord = createRecord(currNode, recordType, newRecord);
				newRecord.setName(recordType);
				Record parentRecord = lastRec.getParentByTypeDeep(lastRec, newRecord.getParent(), newRecord.getParentParseDepth());
				if (parentRecord == null) {
					this.recordList.add(newRecord);
				} else {
					newRecord.setParentRecord(parentRecord);
					parentRecord.getRecordList().add(newRecord);
					lastRec = newRecord;
				}
			}
		}

		// handle the orphaned records in the recordList (if any)
		// by adding them to the body record list.
		int counter = 0;
		// Each pass attaches at most one orphan whose parent now exists anywhere under the body,
		// then breaks out, because removing from the list would invalidate the iterator. Placing
		// one orphan can make another one's parent available. Passes are capped at 10000, so a
		// loop with no placeable orphan stops at the cap.
		while (this.recordList.size() > 0 && counter < 10000) {
			counter++;
			Iterator itr1 = this.recordList.iterator();
			while (itr1.hasNext()) {
				Record rec = (Record) itr1.next();
				Record parentRecord = this.body.getRecordByTypeDeep(this.body, rec.getParent());
				if (parentRecord != null) {
					rec.setParentRecord(parentRecord);
					parentRecord.getRecordList().add(rec);
					lastRec = rec;
					this.recordList.remove(rec);
					break;
				}
			}
		}
		if (this.recordList.size() > 0) {
			// Orphans that still have no parent are placed directly under the body.
			this.body.getRecordList().addAll(this.recordList);
		}
		this.templateHeader.put("STRUCTUREMAP", structureMap);
	}

	// Flattens the attributes of every header child element into templateHeader under upper-cased
	// names, so a name used on two elements keeps its last value. CONDITION elements are only set
	// aside here, and FIELDTYPE becomes a nested map.
	public void readTemplateHeader(Node node) {
		NodeList nodes = node.getChildNodes();
		String currNodeName;
		String attribName;
		String attribValue;
		String subType = "";
		for (int i = 0; i < nodes.getLength(); i++) {
			Node currNode = nodes.item(i);
			if (currNode.getNodeType() == Node.ELEMENT_NODE) {
				currNodeName = currNode.getNodeName();
				NamedNodeMap attrs = currNode.getAttributes();
				if (currNodeName.equals("CONDITION")) {
					skippedCondNodes.add(currNode);
				} else if (currNodeName.equals("FIELDTYPE")) {
					HashMap fieldTypeMap = new HashMap();
					fillHashMap(currNode, fieldTypeMap);
					templateHeader.put("FIELDTYPE", fieldTypeMap);
				} else if (attrs.getLength() > 0) {
					for (int j = 0; j < attrs.getLength(); j++) {
						Node attr = attrs.item(j);
						attribName = attr.getNodeName().toUpperCase().intern();
						attribValue = attr.getNodeValue();
						if (attribName.equals("DELIMITER") || attribName.equals("LINEDELIMITER") || attribName.equals("VAL_BEGIN_DELIMITER") || attribName.equals("VAL_END_DELIMITER")
		                	|| attribName.equals("NOTES") || attribName.equals("SUBSTRING") || attribName.equals("GROUP_SEPARATOR")) {
							try {  //Need to URL-Decode some delimiter fields and not all
								attribValue = URLDecoder.decode((attribValue != null) ? attribValue : "", "UTF-8");
								if (attribName.equals("SUBSTRING")) {
									if (attribValue.indexOf(31) == -1) {   //BEWARE OF ASCII 31:  This is a reserved character.
										attribValue = TextUtil.replaceForAttribs(attribValue);
									}
								}
							} catch (Exception e) {
								Log.debug(this.getClass(), "Exception decoding delimiter.");
								e.printStackTrace();
							}
						} else if (attribName.equals("SUB_TYPE")) {
		                	subType = attribValue;
		                } else if (attribName.equals("FILETYPE")) {
		                	// Examples: XLS is stored as EXCEL, SDF as FIXED_LENGTH, and DELIMITED
		                	// with sub-type "EDI X12" as EDI; any other value is kept as it is.
		                	if (attribValue.equals("XLS")) {
		                		attribValue = "EXCEL";
		                	} else if (attribValue.equals("SDF")) {
		                	    attribValue = "FIXED_LENGTH";
		                	} else if ((attribValue.equals("DELIMITED")) && ("EDI X12".equals(subType))) {
                				attribValue = "EDI";
                			}
		                	fileType = attribValue;
		                } else if (attribName.equals("PASSWORD")) {
		                	if (attribValue != null && attribValue.length() > 0) {
		                		String decrypValue = cryptPlug.decrypt(attribValue, CRYPTKEY);
		                		if (cryptPlug.getErrorMessages().size() == 0) {
		                			attribValue = decrypValue;
		                		}
		                	}
						}	
						// The value is interned, which lets applyConditionSettings compare
						// FILETYPE with ==.
						templateHeader.put(attribName, attribValue.intern());
					}
				}
			}
		}
		// Both flags need the final FILETYPE and BUILD values, so they are computed only after
		// every header attribute has been read.
		setIsOldEdiTemplate();
		setIsPreEDI4410A1Template();
	}


	// Copies one attribute onto the matching condition setter. Unlike getAttribs, names are
	// matched case-sensitively, and unknown names are ignored.
	private void applyConditionSettings(Node attr, Condition condition) {
		String attribValue = attr.getNodeValue();
		if (attr.getNodeName().equals("FIELDNUM")) {
			// FIELDNUM is 0 when blank or for fixed-length templates. The == check works because
			// header values are interned. A non-numeric FIELDNUM, BEGIN or END throws
			// NumberFormatException, which propagates out of condition parsing.
			if (attribValue == null || attribValue.trim().length() == 0 || (templateHeader != null && "FIXED_LENGTH" == templateHeader.get("FILETYPE"))) {
				attribValue = "0";				
			}
			condition.setFieldNum(Integer.valueOf(attribValue));
		} else if (attr.getNodeName().equals("FIELD_OUTLINE_LEVEL")) {
			if (attribValue != null && !attribValue.isEmpty()) {
				condition.setFieldOutlineLevel(attribValue);
			}
		} else if (attr.getNodeName().equals("BEGIN")) {
			if (attribValue == null || attribValue.trim().length() == 0) {
				attribValue = "0";
			}
			condition.setBegin(Integer.valueOf(attribValue));
		} else if (attr.getNodeName().equals("END")) {
			if (attribValue == null || attribValue.trim().length() == 0) {
				attribValue = "0";
			}
			condition.setEnd(Integer.valueOf(attribValue));
		} else if (attr.getNodeName().equals("FIELD_NAME")) {
			condition.setCompareField(attribValue);
		} else if (attr.getNodeName().equals("MAPNAME")) {
			condition.setMapName(attribValue);				
		} else if (attr.getNodeName().equals("COMPARE")) {
			condition.setCompare(attribValue);
		} else if (attr.getNodeName().equals("COMPARE_ACTION_IGNORECASE")) {
			condition.setCompareActionIgnoreCase(this.isTrue(attribValue));
		} else if (attr.getNodeName().equals("COMPARE_ACTION_TRIM")) {
			condition.setCompareActionTrim(this.isTrue(attribValue));
		} else if (attr.getNodeName().equals("COMPARE_ACTION_NOT")) {
			condition.setCompareActionNot(this.isTrue(attribValue));
		} else if (attr.getNodeName().equals("OPERATOR")) {
			condition.setOperator(attribValue);				
		} else if (attr.getNodeName().equals("CHILDOPERATOR")) {
			condition.setChildOperator(attribValue);
		} else if (attr.getNodeName().equals("VALUE")) {
			try {  //URL DECODE HERE
				attribValue = URLDecoder.decode((attribValue != null) ? attribValue : "", "UTF-8");
			} catch (Exception e) {
				Log.debug(this.getClass(), "Exception decoding condition value: " + attribValue);
				e.printStackTrace();
			}
			condition.setCompareValue(attribValue);			
		} else if (attr.getNodeName().equals("RECORDTYPE")) {
			condition.setRecordType(attribValue);
		} else if (attr.getNodeName().equals("NAME")) {
			condition.setName(attribValue);
		} else if (attr.getNodeName().equals("INBOUND_PATTERN_2")) {
			condition.setInboundDatePattern2(attribValue);
		} else if (attr.getNodeName().equals("LEVEL")) {
			condition.setLevel(attribValue);						
		} else if (attr.getNodeName().equals("SUBSTRING")) {
			try {  //SUBSTRING URL DECODE
				attribValue = URLDecoder.decode((attribValue != null) ? attribValue : "", "UTF-8");
				if (attribValue.indexOf(31) == -1) {  //BEWARE OF 31:  This is a reserved character.
					attribValue = TextUtil.replaceForAttribs(attribValue);
				}
			} catch (Exception e) {
				Log.debug(this.getClass(), "Exception decoding condition substring: " + attribValue);
				e.printStackTrace();
			}
			condition.setSubstring(attribValue);		
		} else if (attr.getNodeName().equals("PARENT")) {
			try {  //PARENT URL DECODE
				attribValue = URLDecoder.decode((attribValue != null) ? attribValue : "", "UTF-8");
				if (attribValue.length() == 0) {
					attribValue = "NONE";
				}
			} catch (Exception e) {
				Log.debug(this.getClass(), "Exception decoding condition parent: " + attribValue);
				e.printStackTrace();
			}
			if (attribValue.contains("\u001e") && (!attribValue.startsWith("NONE"))) {
				attribValue = "NONE\u001e" + attribValue;     //Migration code for parent change from no NONE to NONE, conveyed via migration.
			}						
			condition.setParentString(attribValue);
		}

	}



	// Each element child becomes a condition, even one with no attributes. Its derived values are
	// computed against the body, and its own children are read recursively as nested conditions.
	private ArrayList createConditions(Node node) {
		ArrayList condList = new ArrayList();
		NodeList condNodes = node.getChildNodes();
		int i, j;
		for (i = 0 ; i < condNodes.getLength() ; i++) {
          Node condCurrNode = condNodes.item(i);
          if (condCurrNode.getNodeType() == Node.ELEMENT_NODE) {
              NamedNodeMap attrs = condCurrNode.getAttributes();
              Condition condition = new Condition();
              condList.add(condition);
              for (j = 0 ; j < attrs.getLength() ; j++) {
                  Node attr = attrs.item(j);
                  applyConditionSettings(attr, condition);
              }
              condition.calculateDerived(getBody(), (String)templateHeader.get("FILETYPE"));
              condition.setConditionList(createConditions(condCurrNode));
          }
    }
		return condList;
	}
	
	/**
	 * A general method to organize the contents of any subordinate part of the template into a HashMap
	 * @param currNode -- Root org.w3c.dom.Node
	 * @param tempMap - the target HashMap used for the export process
	 * @return void   the tempMap object gets filled here.
	 */

	public void fillHashMap(Node currNode, HashMap tempMap) {
		String currNodeName;
		NodeList nodes = currNode.getChildNodes();
		for (int i=0; i < nodes.getLength();i++) {
			currNode = nodes.item(i);
			if (currNode.getNodeType() == Node.ELEMENT_NODE) {
				currNodeName = currNode.getNodeName();
				NamedNodeMap attrs = currNode.getAttributes();
				HashMap attribMap = new HashMap();
				String attribName;
				if (attrs.getLength() > 0) {
					for ( int j = 0 ; j < attrs.getLength() ; j++) {
						Node attr = attrs.item(j);
						attribName = attr.getNodeName().toUpperCase().intern();
						String attribValue = attr.getNodeValue();
						// The same URL-decoding and SUBSTRING rules as in getAttribs apply, but to
						// a shorter list of names.
						if (attribName.equals("DELIMITER") || attribName.equals("VALUE") || attribName.equals("LINEDELIMITER") || attribName.equals("SUBSTRING") || attribName.equals("GROUP_SEPARATOR")) {
							try {  //Need to URL-Decode some delimiter fields and not all
								attribValue = URLDecoder.decode((attribValue != null) ? attribValue : "", "UTF-8");
								if (attribName.equals("SUBSTRING")) {
									if (attribValue.indexOf(31) == -1) {   //BEWARE OF ASCII 31:  This is a reserved character.
										attribValue = TextUtil.replaceForAttribs(attribValue);
									}
								}
							} catch (Exception e) {
								Log.debug(this.getClass(), "Exception decoding delimiter.");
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

	/*****************************************************************************
	 * This method sets up and collects EDI unique file header and footer attributes 
	 * @param Node
	 * @return void
	 ****************************************************************************/
	
	public void createHeaderList(Node node) {
		// Attributes from all child elements go into the single fileHeaderMap without decoding;
		// when a name repeats, the last value wins.
		NodeList nodes = node.getChildNodes();
		for (int i=0; i < nodes.getLength(); i++) {
			Node currNode = nodes.item(i);
			if (currNode.getNodeType() == Node.ELEMENT_NODE) {
				NamedNodeMap attrs = currNode.getAttributes();
				if (attrs.getLength() > 0) {
					for ( int j = 0 ; j < attrs.getLength() ; j++) {
						Node attr = attrs.item(j);
						fileHeaderMap.put(attr.getNodeName().toUpperCase().intern(), attr.getNodeValue().intern());
					}
				}
			}
		}
	}

	public HashMap getFileHeaderMap() {
		return this.fileHeaderMap;
	}

	public HashMap getFileFooterMap() {
		return this.fileFooterMap;
	}

	public Record getBody() {
		return body;
	}

	public void setBody(Record body) {
		this.body = body;
	}

	public ArrayList getRecordList() {
		return recordList;
	}

	// Must run after the body is built. CONDITIONLIST is always stored, even when empty.
	private void parseConditions() {
		ArrayList conditionList = new ArrayList();
		Node skippedNode;
		Iterator iter = skippedCondNodes.iterator();
		while (iter.hasNext()) {
			skippedNode = (Node)iter.next();
			parseCondition(conditionList, skippedNode);
		}
		if (conditionList != null) {
			templateHeader.put("CONDITIONLIST", conditionList);
		}
		skippedCondNodes = null;
	}

	// A top-level condition is kept only when it has at least one attribute. Direct children
	// without their own OPERATOR take the parent's CHILDOPERATOR.
	private void parseCondition(ArrayList conditionList, Node currNode) {
		NamedNodeMap attrs = currNode.getAttributes();
		int j;
		Condition childCond;
		Condition condition = new Condition();
		if (attrs.getLength() > 0) {
			for (j = 0 ; j < attrs.getLength() ; j++) {
				Node attr = attrs.item(j);
				applyConditionSettings(attr, condition);
			}
			conditionList.add(condition);
			condition.calculateDerived(getBody(), (String)templateHeader.get("FILETYPE"));
			condition.setConditionList(createConditions(currNode));
			Iterator itr = condition.getConditionList().iterator();
			while (itr.hasNext()) {
				childCond = (Condition)itr.next();
				if (childCond.getOperator() == null) {
					childCond.setOperator(condition.getChildOperator());
				}
			}
		}
	}

	public Map getTemplateHeader() {
		return this.templateHeader;
	}

	public void setTemplateHeader(Map templateHeader) {
		this.templateHeader = templateHeader;
	}

	public String getFileType() {
		return this.fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	// Builds a template item from a parser and a DOM node, which lets getBody choose a builder by
	// element name.
	private abstract static class TemplateItemFactory<T extends TemplateItem>  implements Function2<InputTemplateXMLParser, Node, T>
    {
        @Override
        abstract public T apply(InputTemplateXMLParser parser, Node input);
    }

    private static abstract class RecordFactoryBase<A extends Record> extends TemplateItemFactory<A>
    {
        /**
         * The attributes go through the parser's getAttribs, so decoding, decryption and namespace
         * stripping apply to record attributes as well.
         */
        public A initialize(InputTemplateXMLParser parser, A rec, Node input)
        {
            rec.setAttribs(parser.getAttribs(input));
            return rec;
        }
    }

    private static class RecordFactory extends RecordFactoryBase<Record>
    {
        public Record apply(InputTemplateXMLParser parser, Node input)
        {
            return initialize(parser, new Record(), input);
        }
    }

    // getBody reads only elements named here; both names build a plain Record.
    private static ImmutableMap<String, ? extends RecordFactoryBase > recordFactories = ImmutableMap.of(
    	"OBJECT", new RecordFactory(),
        "RECORD_TYPE",  new RecordFactory()
    );
	// Only records count here; FieldGroups are ignored. A record with child records is a loop and
	// takes its own segment ID as its loop ID, and its children are processed recursively. A leaf
	// takes its parent's segment ID, except a direct child of ST, which keeps no loop ID. For ST >
	// N1 > N3, N1 and N3 both get loop "N1".
	private void setEdiLoopIdsRecurse(ArrayList recordList) {
		if (recordList != null && recordList.size() > 0) {
			for (Object obj : recordList){
				if (obj instanceof Record && !(obj instanceof FieldGroup)){
					Record rec = (Record)obj;
					if (recordHasChildRecords(rec.getRecordList())){
						rec.setLoopId(rec.getSegmentId());
						setEdiLoopIdsRecurse(rec.getRecordList());
					}else {
						if ("ST".equals(rec.getParentRecord().getSegmentId())){
							//Immediate child of ST, leave loop Id blank
							continue;
						}else{
							rec.setLoopId(rec.getParentRecord().getSegmentId());
						}
					}
				}					
			}
		}
	}

	// Returns true when the list holds at least one Record that is not a FieldGroup, meaning the
	// record has child segments rather than only fields.
	private boolean recordHasChildRecords(ArrayList recordList) {
		boolean retVal = false;
		if (recordList != null && recordList.size() > 0) {
			for (Object obj : recordList){
				if (obj instanceof Record && !(obj instanceof FieldGroup)){
					retVal = true;
					break;
				}					
			}
			
		}
		return retVal;
	}
    
	// Depth-first preorder search that returns the first record with the given segment ID. It
	// returns null for a blank ID or when nothing matches, and FieldGroups are neither matched nor
	// searched.
	private Record getRecordSegmentRecurse(String segId, ArrayList recordList) {
		Record returnRec = null;
		if (segId != null && segId.trim().length() > 0){
			if (recordList != null && recordList.size() > 0) {
				for (Object obj : recordList){
					if (obj instanceof Record && !(obj instanceof FieldGroup)){
						Record rec = (Record) obj;
						if (segId.equals(rec.getSegmentId())){
							returnRec = rec;
							break;
						}else{
							rec = getRecordSegmentRecurse(segId, rec.getRecordList());
							if (rec != null && segId.equals(rec.getSegmentId())){
								returnRec = rec;
								break;
							}
						}
					}								
				}
				
			}
		}
		return returnRec;
	}	    


}
