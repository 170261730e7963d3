/*
 * Loads an outbound template through OutputTemplateXMLParser and keeps its header map,
 * substitution map, field types, trading partners, and header, body and trailer loops. It writes
 * that model back out either as template XML or as JSON. parseTemplate clears the loops, runs the
 * parser and copies its results into the fields through initFromOTXMLParser. saveTemplate and
 * getTemplateJSON then walk the same model in parallel: header, substitutions, trading partners
 * and field types, then the three loops, each of which recurses through the field-list writers by
 * item class. The header setters write both a field and the shared templateHeader map, and the
 * header is saved only from that map, so a header must exist before any setter runs.
 */
package com.norsalor.bridgegate;

import com.norsalor.bridgegate.db.CustomDBField;
import com.norsalor.bridgegate.db.TrackingReportField;
import com.norsalor.bridgegate.plugin.Plugin;
import com.norsalor.bridgegate.util.Crypt;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.bridgegate.util.UnicodeSupport;
import com.norsalor.util.JSONUtils;
import com.norsalor.util.log.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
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
 * Unqualified helpers such as jsonName, addComma and HashMapToJSON are inherited from JSONUtils.
 * Instances are stateful: every save or JSON call reads the fields left by the last parse or
 * setter.
 */
public class OutboundTemplateMaintenance extends JSONUtils implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Filled by initFromOTXMLParser with BODY, TEMPLATEHEADER, HEADERLOOP and FOOTERLOOP. setBody
	 * and the loop setters change only the fields, so afterwards this map still holds the loops
	 * from the last parse.
	 */
	private HashMap                     template;                             // main template container
	private HashMap<String, Object>                templateHeader;           // header information container
	/**
	 * Starts as an empty map and is replaced by the parser's map on each initFromOTXMLParser call;
	 * nothing in this class writes it out.
	 */
	private HashMap                     masterVariableMap        = new HashMap();
	/**
	 * Values are lists of Substitution objects, as saveTemplate and getTemplateJSON cast them.
	 * Only the entries of each list are written; the map keys never appear in the output.
	 */
	private HashMap                     substituteMap            = null;
	/**
	 * Maps a field type name to a map of its attributes. saveTemplate uses each name as an XML tag
	 * under FIELDTYPE and writes only the String attribute values.
	 */
	private HashMap                     fieldTypeMap;
	private boolean                     debugJsonStruct          = false;			//when true the JSON output leaves out substitutions, field types, edit rules and code lists

	/**
	 * Each entry is a HashMap of attributes, written as one TRADING_PARTNER element or one JSON
	 * array member.
	 */
	private ArrayList                   tradingPartnerList;

	private String                      lineDelimiter;
	private String                      trailerLineId;
	private String                      fileType;
	private String                      fileTypeVersion;
	private String                      messageType;
	private String                      triggerEvent;
	private String                      delimiter;
	private String                      groupDelimiter;
	private String                      subGroupDelimiter;
	private String                      repetitionDelimiter;
	private String                      escapeChar;
	private String                      valBeginDelimiter;
	private String                      valEndDelimiter;
	private String                      fileName;
	private String                      recordDelimiter = null;
	private String                      trimData        = null;
	/**
	 * Copied from the header key SUPP_ATTRIB_MSSNG_FIELD_IDENTIFIER. Like the other String fields
	 * it is a cached copy; the header map is what gets saved.
	 */
	private String                      suppAttribMissngFldIdent = null;
	/**
	 * Set only through setSuppressEmptyRecords; initFromOTXMLParser does not fill it from the
	 * header, so it stays null after a parse until the setter runs.
	 */
	private String                      suppressEmptyRecords     = null;

	/**
	 * Root loop of the template body. getTemplateJSON may rename it from the header's
	 * XML_BODY_NAME before writing.
	 */
	private Loop                        body;
	/**
	 * Null when the template has no file header; getLoopJSON then returns an empty string and
	 * saveLoop returns true without writing anything.
	 */
	private Loop                        headerLoop      = null;
	private Loop                        trailerLoop     = null;
	/**
	 * Recreated on each saveTemplate call to print the built DOM tree.
	 */
	private XMLParserUtil               xmlParserUtil;

	/**
	 * Key handed to cryptPlug.encrypt for every non-empty PASSWORD value written by addAttributes,
	 * saveTemplate and getTemplateJSON.
	 */
	private static final String  CRYPTKEY = "CRYPT_KEY_PLACEHOLDER";
  /**
   * Built once per instance with the algorithm BridgeGateController reports when the object is
   * created.
   */
  Crypt cryptPlug = new Crypt( BridgeGateController.getEncryptionAlgorithm());

	/**
	 * Writes the attribute only when element, key and value are all non-null and the value is
	 * non-empty. This lets saveCondition pass null for a false flag and have nothing written; for
	 * example, a false ignore-case flag leaves COMPARE_ACTION_IGNORECASE absent.
	 */
	public void addAttribute(Element element, String key, String value)
	{
		if (element == null || key == null || value == null)
			return;
			
		if (value.length()>0)
			element.setAttribute(key, value);
	}

	/**
	 * Copies each map entry onto the element, skipping null or empty values, and returns the same
	 * element so callers can reassign it. A fixed list of keys is URL-encoded, PASSWORD is
	 * encrypted, a MAPNAME of MAP_ERROR_STRING becomes ERROR_STRING, and every other value is set
	 * unchanged.
	 */
	public Element addAttributes(Element element, Map<String, String> attributes) throws Exception
	{

		for (Map.Entry<String, String> entry : attributes.entrySet())
		{
			String key = entry.getKey();
			String value = entry.getValue();
			
			if (value != null && value.length()>0)
			{
				// These keys are compared with equals(), so any key not in this list takes this
				// branch. Keys that reach the else branch are URL-encoded in UTF-8.
				if (!key.equals("PARENT") && !key.equals("SOURCE_PARENT") && !key.equals("PARENT2") && !key.equals("VALUE") && !key.equals("FILLCHAR") && !key.equals("START_VALUE") && !key.equals("SUBSTRING") && !key.equals("SUB") && !key.equals("REPLACE") && !key.equals("MASK") && !key.equals("PATTERN") && !key.equals("RANGE_VALUES") && !key.equals("COMMENT") && !key.equals("BY_PASS_VALIDATION_ALLOW_VALUES") && !key.equals("SHOULD_ALLOW_BY_PASS") && !key.equals("FIELD_NAMES"))
				{
					// The value was already checked non-empty above, so each non-empty PASSWORD
					// reaches the element in encrypted form using the class key.
					if (key.equals("PASSWORD"))
					{
						if (value !=null && value.length()>0)
			    	  value = this.cryptPlug.encrypt(value, CRYPTKEY);
					}
					else if ("MAPNAME".equals(key) && "MAP_ERROR_STRING".equals(value))
					{
						// Only this exact MAPNAME value is rewritten: MAPNAME=MAP_ERROR_STRING is
						// saved as MAPNAME=ERROR_STRING, and other map names pass through.
						value="ERROR_STRING";
					}
				}
				else if (value!=null)
				{
					// URLEncoder turns spaces into plus signs and reserved characters into percent
					// escapes, so a VALUE of "a b&c" is stored as "a+b%26c".
					value = URLEncoder.encode((value!=null)?value:"", "UTF-8");
				}

				element.setAttribute(key, value);
			}
			
			// RESET_VALUE is not in the encoded list, so the step above sets it raw; this step
			// then overwrites it with the URL-encoded form. Because it checks only for null, an
			// empty RESET_VALUE is also written, as an empty attribute.
			if (key.equals("RESET_VALUE") && value !=null)
				element.setAttribute(key, (value!=null)?URLEncoder.encode(value, "UTF-8"):"");
			
		}

		return element;

	}

	public Loop getBody()
	{
		return body;
	}

	public String getDelimiter()
	{
		return delimiter;
	}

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


	public HashMap getFieldTypeMap()
	{
		return fieldTypeMap;
	}

	public String getFileType()
	{
		return fileType;
	}
	
	public String getFileTypeVersion()
	{
		return fileTypeVersion;
	}

	public Loop getTrailerLoop()
	{
		return trailerLoop;
	}

	public Loop getHeaderLoop()
	{
		return headerLoop;
	}

	public String getLineDelimiter()
	{
		return lineDelimiter;
	}

	public String getRecordDelimiter()
	{
		return recordDelimiter;
	}

	public HashMap getSubstituteMap()
	{
		return substituteMap;
	}

	public HashMap getTemplate()
	{
		return this.template;
	}

	public HashMap<String, Object> getTemplateHeader()
	{
		return templateHeader;
	}

	public String getTrailerLineId()
	{
		return trailerLineId;
	}

	public String getTrimData()
	{
		return trimData;
	}

	public String getValBeginDelimiter()
	{
		return valBeginDelimiter;
	}


	public String getValEndDelimiter()
	{
		return valEndDelimiter;
	}

	public void setTradingPartnerList(ArrayList al)
	{
		this.tradingPartnerList = al;
	}

	public ArrayList getTradingPartnerList ()
	{
		return tradingPartnerList;
	}
	
  /**
   * Parses the named template with comments left out and returns its JSON, or a fixed message
   * string when the file is missing, unreadable or not a regular file. The debug flag is stored
   * before the check and stays set for later JSON calls on this instance.
   */
  public String getTemplateJSON(String outTemplateLocation, String outTemplate, boolean debug)
  {
  	this.debugJsonStruct = debug;
    // confirm file exists
    File f = new File(BridgeGateController.getInstance().getAccountRootDir() + File.separator + outTemplateLocation + File.separator + outTemplate);
    // The path checked here joins root, location and template with the platform separator, while
    // parseTemplate stores fileName with a forward slash; both are relative to the account root
    // directory.
    if (f.exists() && f.canRead() && f.isFile())
    {
      parseTemplate(outTemplateLocation, outTemplate, false);
      return this.getTemplateJSON();
    }
    return "{\"Unable to locate template\"}";
  }
  
  
  /**
   * Derives a short group/name label from fileName. For x/grp/y/t.xml, splitting on slashes gives
   * x, grp, y and t.xml, and the result is grp/t. A null fileName, one with no slash, or one
   * starting with a slash is returned as is. Fewer than four parts, or no dot in the fourth,
   * throws inside the try; the exception is logged and the full fileName is returned.
   */
  public String getTemplateGroupAndName()
  {
  	String name=fileName;
  	if (this.fileName != null
        && this.fileName != null && this.fileName.indexOf("/") > 0)
    {
      try
      {
        String[] parts = this.fileName.split("/");
        // Only the second and fourth path parts are used, and the name is cut at the first dot, so
        // t.v2.xml gives t.
        name=parts[1] + "/" + parts[3].substring(0, parts[3].indexOf("."));
      }
      catch (Exception e)
      {
        Log.error(getClass(),"Error parsting outbound tempalte name", e);
      }
    }
  	return name;
  }

	/**
	 * Parses with comments loaded; the JSON entry point passes false instead.
	 */
	public boolean parseTemplate(String outTemplateLocation, String outTemplate)
	{
		return parseTemplate( outTemplateLocation,  outTemplate, true);
	}

	/**
	 * Clears the body, header map and header and trailer loops first, so parts of a previously
	 * parsed template are not left behind. Returns true on every path that completes.
	 */
	public boolean parseTemplate(String outTemplateLocation, String outTemplate, boolean loadComments)
	{
		// The location and template are joined with a forward slash. saveTemplate writes back to
		// this path under the account root, and getTemplateGroupAndName splits it.
		this.fileName = outTemplateLocation + "/" + outTemplate;
		this.body = null;
		this.templateHeader = null;
		this.headerLoop = null;
		this.trailerLoop = null;

    OutboundTemplate ot= new OutboundTemplate();
    ot.setTemplateFileName(outTemplate);
    ot.setTemplateLocation(outTemplateLocation);

		// The load-comments flag goes to the constructor and is set again. readTemplate runs only
		// when construction did not already parse the document.
		OutputTemplateXMLParser xmlparser = new OutputTemplateXMLParser(ot,loadComments);
		xmlparser.setLoadComments(loadComments);
		if (!xmlparser.isDocParsed())
			xmlparser.readTemplate(false);

		initFromOTXMLParser(xmlparser);

		return true;
	}

	/**
	 * Copies the parser's loops and header into this instance, then fills the template map and the
	 * cached header fields. The header must be non-null, since every field after the map is read
	 * from it. A missing key leaves its field null. The casts expect SUBSTITUTEMAP to be a
	 * HashMap, TRADING_PARTNER an ArrayList and FIELDTYPE a HashMap.
	 */
	public void initFromOTXMLParser(OutputTemplateXMLParser xmlparser)
	{
		this.body = xmlparser.getBody();
		this.templateHeader = xmlparser.getTemplateHeader();
		this.headerLoop = xmlparser.getFileHeaderLoop();
		this.trailerLoop = xmlparser.getFileFooterLoop();

		this.template = new HashMap<String, Object>();

		this.template.put("BODY", this.body);
		this.template.put("TEMPLATEHEADER", this.templateHeader);
		this.template.put("HEADERLOOP", this.headerLoop);
		this.template.put("FOOTERLOOP", this.trailerLoop);

		this.substituteMap = (HashMap) this.templateHeader.get("SUBSTITUTEMAP");
		this.tradingPartnerList = (ArrayList) this.templateHeader.get("TRADING_PARTNER");
		this.fieldTypeMap = (HashMap) this.templateHeader.get("FIELDTYPE");
		this.recordDelimiter = (String) this.templateHeader.get("RECORDDELIM");
		this.lineDelimiter = (String) this.templateHeader.get("LINEDELIMITER");
		this.groupDelimiter = (String) this.templateHeader.get("GROUP_SEPARATOR");
		this.subGroupDelimiter = (String) this.templateHeader.get("SUBCOMPONENT_DELIMITER");
		this.repetitionDelimiter = (String) this.templateHeader.get("REPETITION_DELIMITER");
		this.trimData = (String) this.templateHeader.get("TRIMDATA");
		this.suppAttribMissngFldIdent = (String)this.templateHeader.get("SUPP_ATTRIB_MSSNG_FIELD_IDENTIFIER");
		this.fileType = (String) this.templateHeader.get("FILETYPE");
		this.fileTypeVersion = (String) this.templateHeader.get("FILETYPE_VERSION");
		this.messageType = (String) this.templateHeader.get("MESSAGE_TYPE");
		this.triggerEvent = (String) this.templateHeader.get("TRIGGER_EVENT");
		this.delimiter = (String) this.templateHeader.get("DELIMITER");
		this.escapeChar = (String) this.templateHeader.get("ESCAPE_CHARACTER");
		this.valBeginDelimiter = (String) this.templateHeader.get("VAL_BEGIN_DELIMITER");
		this.valEndDelimiter = (String) this.templateHeader.get("VAL_END_DELIMITER");
		// The master variable map is replaced, not merged, so variables from an earlier template
		// do not carry over.
		this.masterVariableMap=xmlparser.getMasterVariableMap();
	}

	/**
	 * Builds the XML and writes it to disk.
	 */
	public String saveTemplate()
	{
		return saveTemplate(true);
	}

	/**
	 * Builds the template as a DOM and returns its printed text. When doSave is true, it also
	 * writes that text to fileName under the account root. With doSave false the text is built but
	 * not written. Any exception, including a file that cannot be opened, makes the method return
	 * the string ERROR.
	 */
	public String saveTemplate(boolean doSave)
	{
		StringBuffer req = new StringBuffer();

		try
		{
			// The document comes from Xerces' DocumentImpl, loaded by name through reflection. If
			// that class cannot be loaded, the exception is caught below and ERROR is returned.
			Class<?> c = Class.forName("org.apache.xerces.dom.DocumentImpl");
			Document doc = (Document) c.getConstructor().newInstance();

			Element root = doc.createElement("TEMPLATE");

			Element tempHeader = doc.createElement("TEMPLATE_HEADER");

			// VERSION and BUILD are put into the shared header map itself, so they remain in
			// templateHeader after the call and are written like any other String entry.
			templateHeader.put("VERSION", Version.getVersion());
			templateHeader.put("BUILD", Version.getBuild());

			Set thKS = this.templateHeader.keySet();

			Iterator i = thKS.iterator();

			while (i.hasNext())
			{
				String key = (String) i.next();
				Object obj = templateHeader.get(key);

				// Each String value becomes its own INFO element holding a single attribute named
				// by the key. Non-String entries, such as the substitution map or the trading
				// partner list held in the header, are skipped here and written by the sections
				// below.
				if (obj instanceof String)
				{
					String value = (String) obj;

					Element info = doc.createElement("INFO");

					// These header values are URL-encoded rather than set raw; a tab delimiter is
					// saved as %09 and a comma as %2C.
					if (key.equals("DELIMITER") || key.equals("SUBCOMPONENT_DELIMITER") ||
							key.equals("REPETITION_DELIMITER") || key.equals("GROUP_SEPARATOR") ||
							key.equals("ESCAPE_CHARACTER") || key.equals("LINEDELIMITER") ||
							key.equals("GLOBAL_REPLACE") || key.equals("GLOBAL_DATA_TYPE_REPLACE") ||
							key.equals("NOTES")|| key.equals("SUBSTRING"))
					{
						try
						{
							if (value != null)
							  value = URLEncoder.encode((value != null) ? value : "", "UTF-8");
						}
						catch (Exception e)
						{
							Log.debug(getClass(), "Exception decoding delimiter: " + value);
							e.printStackTrace();
						}
					}
					else if (key.equals("PASSWORD"))
					{
						  // Non-empty header passwords are encrypted with the class key before
						  // writing, as addAttributes does for a PASSWORD attribute.
						  if (value !=null && value.length()>0)
			    	  value = this.cryptPlug.encrypt(value, CRYPTKEY);
					}
					else if ("MAPNAME".equals(key) && "MAP_ERROR_STRING".equals(value))
					{
						value="ERROR_STRING";
					}

					info.setAttribute(key, value);
					tempHeader.appendChild(info);
				}
			}

			// Each Substitution becomes a SUBSTITUTE element directly under SUBSTITUTEMAP. The
			// grouping by map key is flattened, so element order follows the map's iteration order
			// and then each list's order.
			if (this.substituteMap != null && this.substituteMap.size() > 0)
			{
				Element eSubstMap = doc.createElement("SUBSTITUTEMAP");

				Iterator smi = this.substituteMap.values().iterator();

				while (smi.hasNext())
				{
					ArrayList subList = (ArrayList) smi.next();
					Iterator sitr = subList.iterator();

					while (sitr.hasNext())
					{
						Substitution sub = (Substitution) sitr.next();

						Element eSubstitute = doc.createElement("SUBSTITUTE");

						eSubstitute.setAttribute("RECORD_TYPE", sub.getRecordType());
						// Free-text parts (parent, compare value, replacement) are URL-encoded and
						// become an empty string when null. Booleans are upper-cased text, so (""
						// + false).toUpperCase() gives FALSE.
						eSubstitute.setAttribute("PARENT", ((sub.getParentString() != null) ? URLEncoder.encode(sub.getParentString(), "UTF-8") : ""));
						eSubstitute.setAttribute("MAPNAME", sub.getMapName());
						eSubstitute.setAttribute("COMPARE", sub.getCompare());
						eSubstitute.setAttribute("COMPARE_ACTION_IGNORECASE", ("" + sub.getCompareActionIgnoreCase()).toUpperCase());
						eSubstitute.setAttribute("COMPARE_ACTION_TRIM", ("" + sub.getCompareActionTrim()).toUpperCase());
						eSubstitute.setAttribute("COMPARE_ACTION_NOT", ("" + sub.getCompareActionNot()).toUpperCase());
						eSubstitute.setAttribute("VALUE", ((sub.getCompareValue() != null) ? URLEncoder.encode(sub.getCompareValue(), "UTF-8") : ""));
						eSubstitute.setAttribute("REPLACEMENT", (sub.getReplacementValue() != null) ? URLEncoder.encode(sub.getReplacementValue(), "UTF-8") : "");
						eSubstitute.setAttribute("SEQ_ORDER", ("" + sub.getSeqOrder()));
						eSubstitute.setAttribute("REPLACE_ENTIRE_FLD", ("" + sub.isReplaceEntireField()).toUpperCase());
						  
						// Written only when true, so a missing attribute stands for false.
						if (sub.isMappedFromXMLAttribute())
							eSubstitute.setAttribute("MAPPED_FROM_XML_ATTRIBUTE", "TRUE");

						eSubstMap.appendChild(eSubstitute);
					}
				}
				tempHeader.appendChild(eSubstMap);
			}

			// Each trading partner map goes through addAttributes, so a PASSWORD in it is
			// encrypted and its empty values are dropped.
			if (this.tradingPartnerList != null && this.tradingPartnerList.size() > 0)
			{
				Iterator tpItr = this.tradingPartnerList.iterator();

				while (tpItr.hasNext())
				{
					HashMap tpMap = (HashMap) tpItr.next();
					Element eTradingPartnerMap = doc.createElement("TRADING_PARTNER");
					addAttributes(eTradingPartnerMap, tpMap);

					tempHeader.appendChild(eTradingPartnerMap);
				}
			}

			// The FIELDTYPE element is created even without a field type map, but it is attached
			// to the header only when the map exists.
			Element fieldType = doc.createElement("FIELDTYPE");

			if (this.fieldTypeMap != null)
			{
				Set ftmKS = this.fieldTypeMap.keySet();

				Iterator fti = ftmKS.iterator();

				while (fti.hasNext())
				{

					String fieldTypeKey = (String) fti.next();

					HashMap ftMap = (HashMap) this.fieldTypeMap.get(fieldTypeKey);

					Set ftKS = ftMap.keySet();

					// The field type name becomes the element tag. If it is not a legal XML name,
					// createElement throws and the save returns ERROR.
					Element eFieldType = doc.createElement(fieldTypeKey);

					Iterator ksi = ftKS.iterator();

					while (ksi.hasNext())
					{
						String key = (String) ksi.next();
						Object obj = ftMap.get(key);

						if (obj instanceof String)
						{
							String value = (String) obj;

							// FILLCHAR is URL-encoded, so a space fill character is saved as a
							// plus sign.
							if (key.equals("FILLCHAR") && value != null)
							{
								value = URLEncoder.encode((value != null) ? value : "", "UTF-8");
							}

							eFieldType.setAttribute(key, value);
						}
					}

					fieldType.appendChild(eFieldType);
				}

				tempHeader.appendChild(fieldType);
			}

			root.appendChild(tempHeader);


			// saveLoop returns false when the loop has no field list entries, so such a header is
			// left out. A null header loop returns true, so an empty FILE_HEADER element is
			// attached.
			Element headerElement = doc.createElement("FILE_HEADER");
			if(saveLoop(headerElement, this.headerLoop, doc))
			  root.appendChild(headerElement);

			// The body element is attached whatever saveLoop returns, so the output always has a
			// BODY element.
			Element bodyElement = doc.createElement("BODY");
			saveLoop(bodyElement, this.body, doc);
			root.appendChild(bodyElement);

			// Same rule as the header: a trailer loop with no field list entries is left out, and
			// a null one yields an empty FILE_TRAILER.
			Element footerElement = doc.createElement("FILE_TRAILER");
			if(saveLoop(footerElement, this.trailerLoop, doc))
			{
				root.appendChild(footerElement);
			}

			doc.appendChild(root);

			this.xmlParserUtil = new XMLParserUtil();
			// The printed XML replaces req and becomes both the return value and the file content.
			req = this.xmlParserUtil.printDOMTree(doc, req, "Doc", true, true);

			// Written in UTF-8 to the account root joined with fileName by a forward slash.
			if (doSave)
				UnicodeSupport.outToFile(BridgeGateController.getInstance().getAccountRootDir() + "/" + this.fileName, req, "UTF8");
		}
		catch (FileNotFoundException fnfe)
		{
			// A message containing Access is denied is logged as a warning, and any other message
			// prints the stack trace. In both cases the caller receives ERROR.
			if(fnfe.getLocalizedMessage().contains("Access is denied"))
			{
			  Log.warn(getClass(), "Outbound template NOT saved : "+fnfe.getLocalizedMessage());
			}
			else
			{
			  fnfe.printStackTrace();
			}
			
			return "ERROR";
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "ERROR";
		}

		return req.toString();

	}

	/**
	 * Builds the whole template as one JSON string by hand. The TEMPLATE object holds
	 * TEMPLATE_HEADER, then optional SUBSTITUTEMAP, TRADING_PARTNER and FIELDTYPE arrays, then the
	 * FILE_HEADER, BODY and FILE_TRAILER loops. Substitutions and field types are omitted when
	 * debugJsonStruct is set. Any exception makes the method return ERROR.
	 */
	public String getTemplateJSON()
	{
		StringBuilder json = new StringBuilder();
		try
		{
			// This path still needs Xerces DocumentImpl to load; if it cannot be loaded, the
			// method returns ERROR.
			Class<?> c = Class.forName("org.apache.xerces.dom.DocumentImpl");
			Document doc = (Document) c.getConstructor().newInstance();

			json.append("{\"TEMPLATE\": {");

			json.append("\"TEMPLATE_HEADER\": {");

			// fileType is re-read from the header so that the icon choices further down match the
			// FILETYPE value being written.
			this.fileType = (String) templateHeader.get("FILETYPE");
				
			// VERSION, BUILD and TEMPLATENAME are put into the shared header map and stay there,
			// so a later saveTemplate writes them too whenever they are Strings.
			templateHeader.put("VERSION", Version.getVersion());
			templateHeader.put("BUILD", Version.getBuild());				
			templateHeader.put("TEMPLATENAME", getTemplateGroupAndName());
				
			ArrayList thKS = new ArrayList(this.templateHeader.keySet());

			Object xmlBodyName = templateHeader.get("XML_BODY_NAME");
			
			// Keys are sorted so the header lists them alphabetically regardless of HashMap order;
			// the cast below assumes every key is a String.
			Collections.sort(thKS);
			
			Iterator i = thKS.iterator();

			while (i.hasNext())
			{				
				addComma(json);
				
				String key = (String) i.next();
				Object obj = templateHeader.get(key);

				if (obj instanceof String)
				{
					String value = (String) obj;

					// Encoding, encryption and the MAPNAME rewrite match saveTemplate's header
					// loop, so the JSON shows header values in their stored form.
					if (key.equals("DELIMITER") || key.equals("SUBCOMPONENT_DELIMITER") ||
							key.equals("REPETITION_DELIMITER") || key.equals("GROUP_SEPARATOR") ||
							key.equals("ESCAPE_CHARACTER") || key.equals("LINEDELIMITER") ||
							key.equals("GLOBAL_REPLACE") || key.equals("GLOBAL_DATA_TYPE_REPLACE") ||
							key.equals("NOTES")|| key.equals("SUBSTRING"))
					{
						try
						{
							if (value != null)
								value = URLEncoder.encode((value != null) ? value : "", "UTF-8");
						}
						catch (Exception e)
						{
							Log.debug(getClass(), "Exception decoding delimiter: " + value);
							e.printStackTrace();
						}
					}
					else if (key.equals("PASSWORD"))
					{
						  if (value !=null && value.length()>0)
			    	  value = this.cryptPlug.encrypt(value, CRYPTKEY);
					}
					else if ("MAPNAME".equals(key) && "MAP_ERROR_STRING".equals(value))
					{
						value="ERROR_STRING";
					}

					json.append(jsonName(key, value, false));

				}
				
			}

			json.append("}"); // end header

			// No SUBSTITUTEMAP key appears in debug mode or when the map is null or empty.
			if (!this.debugJsonStruct && this.substituteMap != null && this.substituteMap.size() > 0)
			{
				json.append(",\"SUBSTITUTEMAP\": [");
				
				doc.createElement("SUBSTITUTEMAP");

				Iterator smi = this.substituteMap.values().iterator();

				while (smi.hasNext())
				{
					addComma(json);
					
					ArrayList subList = (ArrayList) smi.next();
					
					// Sorting happens in place on the list held by substituteMap. After this call
					// the stored lists, and any later saveTemplate output, follow the Substitution
					// ordering. Each element must be Comparable or the sort throws.
					Collections.sort(subList);
					
					Iterator sitr = subList.iterator();

					while (sitr.hasNext())
					{
						addComma(json);
						json.append("{");
						
						Substitution sub = (Substitution) sitr.next();

						doc.createElement("SUBSTITUTE");

						json.append(jsonName("RECORD_TYPE", sub.getRecordType(), true));
						json.append(jsonName("PARENT", ((sub.getParentString() != null) ? URLEncoder.encode(sub.getParentString(), "UTF-8") : ""), true));
						json.append(jsonName("MAPNAME", sub.getMapName(), true));
						json.append(jsonName("COMPARE", sub.getCompare(), true) );
						json.append(jsonName("COMPARE_ACTION_IGNORECASE", ("" + sub.getCompareActionIgnoreCase()).toUpperCase(), true ));
						json.append(jsonName("COMPARE_ACTION_TRIM",("" + sub.getCompareActionTrim()).toUpperCase(), true));
						json.append(jsonName("COMPARE_ACTION_NOT", ("" + sub.getCompareActionNot()).toUpperCase(), true));
						json.append(jsonName("VALUE", ((sub.getCompareValue() != null) ? URLEncoder.encode(sub.getCompareValue(), "UTF-8") : ""), true));
						json.append(jsonName("SEQ_ORDER", ("" + sub.getSeqOrder()), true));
						json.append(jsonName("REPLACE_ENTIRE_FLD", ("" + sub.isReplaceEntireField()).toUpperCase(), true));

						json.append(jsonName("REPLACEMENT",(sub.getReplacementValue() != null) ? URLEncoder.encode(sub.getReplacementValue(), "UTF-8") : ""));

						  
						if (sub.isMappedFromXMLAttribute())
						{
							addComma(json);
							json.append(jsonName("MAPPED_FROM_XML_ATTRIBUTE", "TRUE"));
						}

						json.append("}"); // end replace
					}
				}
				
				json.append("]"); // end replace map
			}

			// Trading partners are written even in debug mode, one HashMapToJSON result per
			// partner map.
			if (this.tradingPartnerList != null && this.tradingPartnerList.size() > 0)
			{
				json.append(",\"TRADING_PARTNER\": [");
				
				Iterator tpItr = this.tradingPartnerList.iterator();

				while (tpItr.hasNext())
				{
					addComma(json);
					HashMap tpMap = (HashMap) tpItr.next();
					json.append(HashMapToJSON(tpMap, true));
					
				}
				
				json.append("]"); // end TRADING_PARTNER
			}

			// Field type names are sorted, and so are the attribute keys within each type, so the
			// output order is stable; TYPE carries the field type name ahead of its attributes.
			if (!this.debugJsonStruct && this.fieldTypeMap != null)
			{
				ArrayList ftmKS = new ArrayList(this.fieldTypeMap.keySet());
				
				Collections.sort(ftmKS);

				json.append(",\"FIELDTYPE\": [");
				
				Iterator fti = ftmKS.iterator();

				while (fti.hasNext())
				{
					addComma(json);
					String fieldTypeKey = (String)fti.next();

					HashMap ftMap = (HashMap) this.fieldTypeMap.get(fieldTypeKey);

					ArrayList ftKS = new ArrayList(ftMap.keySet());
					
					Collections.sort(ftKS);

					json.append("{" + jsonName("TYPE", fieldTypeKey) );

					Iterator ksi = ftKS.iterator();

					while (ksi.hasNext())
					{						
						String key = (String) ksi.next();
						Object obj = ftMap.get(key);

						if (obj instanceof String)
						{
							String value = (String) obj;
							addComma(json);
							if (key.equals("FILLCHAR") && value != null)
							{
								value = URLEncoder.encode((value != null) ? value : "", "UTF-8");
							}

							json.append(jsonName(key, value, false));
						}
					}
					json.append("}"); // end fieldtype
				}
				json.append("]"); // end fieldtypes
			}

			// getLoopJSON returns an empty string for a null loop, so the separating comma is
			// added only when a header or trailer loop exists; the body always gets one.
			if (this.headerLoop != null)
				json.append(",");
			
			json.append(getLoopJSON("FILE_HEADER", this.headerLoop));
			
			json.append(",");
			
			// The XML body name from the header is set on the body loop itself, so the body keeps
			// that name after this call.
			if (xmlBodyName !=null)
				this.body.setElementName(xmlBodyName.toString());

			json.append(getLoopJSON("BODY", this.body));
			
			if (this.trailerLoop != null)
				json.append(",");
			
			json.append(getLoopJSON("FILE_TRAILER", this.trailerLoop));

			json.append("}"); // main template
			
			json.append("}");
		}
		catch (FileNotFoundException fnfe)
		{
			if(fnfe.getLocalizedMessage().contains("Access is denied"))
			{
			  Log.warn(getClass(), "Outbound template NOT saved : "+fnfe.getLocalizedMessage());
			}
			else
			{
			  fnfe.printStackTrace();
			}
			
			return "ERROR";
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "ERROR";
		}

		return json.toString();

	}

	/**
	 * Writes a field group as a named object: its group flags and ELEMENT_ID, an icon from the
	 * file type and whether it repeats, then the plain loop members. Those members come from
	 * getLoopJSON called with a null name, so no second object is opened. The loop must be a
	 * FieldGroupLoop or the cast throws.
	 */
	public String getFieldGroupLoopJSON(String element, Loop loop) throws Exception
	{
		StringBuilder json = new StringBuilder("");
		FieldGroupLoop fgl = (FieldGroupLoop) loop;
		
		json.append(TextUtil.quoteJSON(element) + ": {" );
		json.append(jsonName("FIELD_GROUP", "TRUE", true));
		
		if (fgl.getHl7DataType() != null)
			json.append(jsonName("HL7_DATA_TYPE", fgl.getHl7DataType(), true));
		
		if (fgl.getComponentType() != null)
			json.append(jsonName("COMPONENT_TYPE", fgl.getComponentType(), true));
		
		if (fgl.getField() != null && fgl.getField().isRepeatingField())
			json.append(jsonName("REPEATING", "TRUE", true));
		
		if (fgl.isRepresentingRepeatingField())
			json.append(jsonName("REPRESENTS_REPEATING_FIELD", "TRUE", true));
			
		json.append(jsonName("ELEMENT_ID", fgl.getElementId(), true));
		
		String rep="false";
		// A group counts as repeating when it represents a repeating field or its attribute map
		// has REPEATING equal to true in any case. For a CSV file a repeating group gets
		// REPEATING_FIELD_GROUP, otherwise FIELD_GROUP. XML and DATABASE types always get
		// FIELD_GROUP, since getIconDisplay does not map field groups for them.
		if(fgl.isRepresentingRepeatingField() || "TRUE".equalsIgnoreCase((String)fgl.getAttribMap().get("REPEATING")))
		  rep="true";
		
		json.append(jsonName("ICON_DISPLAY", getIconDisplay(fileType,"FIELD_GROUP", rep), true));
		
		json.append(getLoopJSON(null, loop));
		
		json.append("}");
		return json.toString();
	}
	
	/**
	 * XML counterpart of getFieldGroupLoopJSON. It marks the element FIELD_GROUP=TRUE, adds the
	 * group's type and repeat flags and ELEMENT_ID, then delegates to saveLoop and returns its
	 * result.
	 */
	public boolean saveFieldGroupLoop(Element element, Loop loop, Document doc) throws Exception
	{
		FieldGroupLoop fgl = (FieldGroupLoop) loop;
		
		element.setAttribute("FIELD_GROUP", "TRUE");
		
		if (fgl.getHl7DataType() != null)
			element.setAttribute("HL7_DATA_TYPE", fgl.getHl7DataType());
		
		if (fgl.getComponentType() != null)
			element.setAttribute("COMPONENT_TYPE", fgl.getComponentType());
		
		if (fgl.getField() != null && fgl.getField().isRepeatingField())
			element.setAttribute("REPEATING", "TRUE");
		
		if (fgl.isRepresentingRepeatingField())
			element.setAttribute("REPRESENTS_REPEATING_FIELD", "TRUE");
		
		element.setAttribute("ELEMENT_ID", fgl.getElementId());
		
		return saveLoop(element, loop, doc);
		
	}

	/**
	 * Emits one loop's members as JSON, wrapped in an object named element when element is
	 * non-null and left bare when it is null. Most keys appear only when set. STRUCTURE_ID,
	 * RECORD, EMPTY_ACTION and the four suppress keys are always written. Children follow in
	 * order: the hidden field, edit rules, XML attributes, then the field list as RECORD_DETAILS,
	 * each list recursing through getFieldListJSON.
	 */
	public String getLoopJSON(String element, Loop loop) throws Exception
	{
		StringBuilder json = new StringBuilder("");
		if (loop == null)
			return "";
		
		if (element !=null)
			json.append(TextUtil.quoteJSON(element) + ": {" );

		if (loop.getParentString() != null && loop.getParentString().length() > 0)
			json.append(jsonName("PARENT", URLEncoder.encode(loop.getParentString(), "UTF-8"), true));

		json.append(jsonName("STRUCTURE_ID", ("" +loop.structureIndex), true));
		
		if (loop.getElementName() != null && loop.getElementName().length() > 0)
			json.append(jsonName("ELEMENT_NAME", loop.getElementName(), true));

		if (loop.getType() != null && loop.getType().length() > 0)
			json.append(jsonName("TYPE", loop.getType(), true));

		if (loop.getFileType() != null && loop.getFileType().length() > 0)
			json.append(jsonName("FILE_TYPE", loop.getFileType(), true));
		
		if (loop.getDescription() != null && loop.getDescription().length() > 0)
			json.append(jsonName("DESCRIPTION", loop.getDescription(), true));

		// ON_STATEMENT_ERROR_FLIP and UNIQUE are written only alongside a non-empty STATEMENT, so
		// neither appears without it.
		if (loop.getStatement() != null && loop.getStatement().length() > 0)
		{
			json.append(jsonName("STATEMENT", loop.getStatement(), true));
			json.append(jsonName("ON_STATEMENT_ERROR_FLIP", ("" + loop.getOnStatementErrorInsertUpdate()), true ));
			
			json.append(jsonName("UNIQUE", ("" + loop.getCheckFieldChange()), true));
		}
		
		if (loop.getLoopSourceName() != null && loop.getLoopSourceName().length() > 0)
			json.append(jsonName("LOOP_SOURCE_NAME", loop.getLoopSourceName(), true));
		
		if (loop.getLoopSourceRepetitionIndex() != null &&  !loop.getLoopSourceRepetitionIndex().isEmpty())
			json.append(jsonName("LOOP_SOURCE_REPETITION_INDEX",  loop.getLoopSourceRepetitionIndex(), true ));
		
		// The key is written only when this flag is true, so its value is always TRUE.
		if (loop.getLoopSourceMappedFromInboundXMLAttribute())
			json.append(jsonName("MAPPED_FROM_XML_ATTRIBUTE",( loop.getLoopSourceMappedFromInboundXMLAttribute()?"TRUE":null), true ));
		
		if (loop.getWfItemId() !=null)
		  json.append(jsonName("WF_ITEM_ID", loop.getWfItemId(), true )); 
		
		if (loop.getWfItemLocation() !=null)
      json.append(jsonName("WF_ITEM_LOCATION", loop.getWfItemLocation(), true ));

		
		if (loop.getTableName() != null && loop.getTableName().length() > 0)
			json.append(jsonName("TABLE_NAME", loop.getTableName(), true));
		
		if (loop.getDatabaseSchema() != null && loop.getDatabaseSchema().length() > 0)
		  json.append(jsonName("SCHEMA_NAME", loop.getDatabaseSchema(), true));


		// Single or multi goes under RECORD here, while saveLoop writes the same choice as the
		// LOOP attribute.
		if (loop.isSingle())
			json.append(jsonName("RECORD","SINGLE", true));
		else
			json.append(jsonName("RECORD","MULTI", true));
		
		// Field groups are skipped because getFieldGroupLoopJSON writes their icon. A DATABASE
		// loop without a statement is treated as CSV, so a multi loop shows RECORD_LOOP. All other
		// loops use the file type: an XML multi loop shows REPEATING_ELEMENT, and a DATABASE loop
		// with a statement shows QUERY.
		if (!(loop instanceof FieldGroupLoop))
		{
	    // DATABASE fmt requires an ICON but regular record icon is NOT expected
	    if (element !=null && element.equalsIgnoreCase("BODY") && "JSON".equalsIgnoreCase(this.fileType))
	    {
	      json.append(jsonName("ICON_DISPLAY","JSON_TOP_RECORD", true));
	    }
			else if ((loop.getStatement() == null || loop.getStatement().length() == 0) && "DATABASE".equals(fileType))
			{
				json.append(jsonName("ICON_DISPLAY",getIconDisplay("CSV", "RECORD", ""+!loop.isSingle() ), true));
			}
			else
			{
			  json.append(jsonName("ICON_DISPLAY",getIconDisplay(fileType, "RECORD", ""+!loop.isSingle() ), true));
			}
		}

		if (loop.isResetLoop)
			json.append(jsonName("LOOP_RESET", "TRUE", true));

		// Written only when automatic record delimiting is off and the file type is not DATABASE.
		if (!loop.getUseAutoRecordDelimiter() && !"DATABASE".equals(fileType))
			json.append(jsonName("AUTO_DELIMIT", "FALSE", true));

		if (loop.isCountLoops())
			json.append(jsonName("LOOP_COUNT", "TRUE", true));

		if (loop.isProcessLast())
			json.append(jsonName("PROCESS_LAST", "TRUE", true));
		
		if (loop.isGlobalCountSegments())
      json.append(jsonName("GLOBAL_SEGMENT_COUNT", "TRUE", true));

		if (loop.isCountSegments())
			json.append(jsonName("SEGMENT_COUNT", "TRUE", true));

		if (loop.isXMLRecord())
			json.append(jsonName("XML_RECORD", "TRUE", true));
		
		if(loop.getSegmentId() !=null && !loop.getSegmentId().isEmpty())
		{
		  json.append(jsonName("SEGMENT_ID", loop.getSegmentId(), true));
		}
		
    if(loop.getPositionNumber() !=null && !loop.getPositionNumber().isEmpty())
    {
      json.append(jsonName("POSITION_NUMBER", loop.getPositionNumber(), true));
    }
    
    if(loop.getLoopId() !=null && !loop.getLoopId().isEmpty())
    {
      json.append(jsonName("LOOP_ID", loop.getLoopId(), true));
    }
		
		if (loop.getSequence() !=null && !loop.getSequence().isEmpty())
			json.append(jsonName("SEQUENCE", loop.getSequence(), true));
		
		if (loop.getArea() !=null && !loop.getArea().isEmpty())
			json.append(jsonName("EDI_AREA", loop.getArea(), true));

		// getEmptyLoopAction must not return null, since its enum name is always written.
		json.append(jsonName("EMPTY_ACTION", loop.getEmptyLoopAction().name(), true));
		
		// When a suppress flag is false, null is passed instead of FALSE. saveLoop instead writes
		// TRUE or FALSE, and only for JSON file types.
		json.append(jsonName("SUPPRESS_ARRAY", loop.isSuppressArray()?"TRUE":null, true));
		json.append(jsonName("SUPPRESS_ARRAY_NAME", loop.isSuppressArrayNameAndBraces()?"TRUE":null, true));
		json.append(jsonName("SUPPRESS_BRACES", loop.isSuppressBraces()?"TRUE":null, true));
		json.append(jsonName("SUPPRESS_ARRAY_NAME_ONLY", loop.isSuppressArrayNameOnly()?"TRUE":null, false));
		
		// The error types are URL-encoded as one string before being written.
		String errorTypes = loop.getErrorTypesAsString();
		if (errorTypes != null && errorTypes.length() > 0)
		{
		    errorTypes = URLEncoder.encode(errorTypes, "UTF-8");
		    addComma(json);
		    json.append(jsonName("ERROR_TYPE", errorTypes));
		}
		
		// A RELATION source type is never written as SOURCE_TYPE.
		if (loop.getSourceType() != null && loop.getSourceType().length() > 0 && !loop.getSourceType().equals("RELATION"))
		{
			addComma(json);
			json.append(jsonName("SOURCE_TYPE", loop.getSourceType()));
		}
		
		if (loop.getSourceTypeParent() != null && loop.getSourceTypeParent().length() > 0)
		{
			addComma(json);
			json.append(jsonName("SOURCE_PARENT", URLEncoder.encode(loop.getSourceTypeParent(),"UTF-8") ));
		}
		
		// The hidden field is written only when saveHiddenField agrees. It becomes a FIELD object
		// of its template attributes, plus a FIELD_LOOP icon when that field repeats.
		if(loop.getField() != null && loop.saveHiddenField())
		{
		  addComma(json);
      json.append("\"FIELD\" : {");
      json.append(HashMapToJSON(loop.getField().getTemplateAttribs(), false) );
      
      if(loop.getField().isRepeatingField())
      {
        json.append(",\"ICON_DISPLAY\":\"FIELD_LOOP\"");
      }

      json.append("}");
		}
		
		// Edit rules and record rules are merged into one EDIT_RULE array, edit rules first, and
		// are left out in debug mode.
		if(!debugJsonStruct)
		{
			ArrayList tempList = new ArrayList();
			tempList.addAll(loop.getEditRuleList());
			tempList.addAll(loop.getRecordRules());

			if (!debugJsonStruct && tempList.size() > 0)
			{
				addComma(json);
				json.append("\"EDIT_RULE\" : [");

				Iterator rrlItr = tempList.iterator();

				while (rrlItr.hasNext())
				{
					EditRule rule = (EditRule) rrlItr.next();
					addComma(json);
					json.append("{");
					json.append(HashMapToJSON(rule.getAttribMap(), false) );
					json.append("}");
				}

				json.append("]");
			}
		}

		// getXMLAttributeList must not return null here, unlike the field list, which is checked
		// for null below.
		ArrayList attribList = loop.getXMLAttributeList();

		if (attribList.size() > 0) {
			addComma(json);
			
			json.append("\"ATTRIBUTE_LIST\" : [");
			
			json.append(getFieldListJSON(attribList) );

			json.append("]");
		}

		// RECORD_DETAILS lists the loop's children in field list order.
		ArrayList fieldList = loop.getFieldList();

		if (fieldList != null && fieldList.size() > 0) {
			addComma(json);
			json.append(" \"RECORD_DETAILS\" : [");
			
			json.append(getFieldListJSON(fieldList) );
			
			json.append("]");
		}

		if (element !=null)
			json.append("}");
		
		return json.toString();

	}

	/**
	 * Writes one loop's attributes and children onto the given element and returns whether the
	 * loop had any field list entries. A null loop returns true and writes nothing. A false result
	 * does not undo the attributes, edit rules or attribute list already added. saveTemplate uses
	 * the result to decide whether to attach the header and trailer, while saveFieldList ignores
	 * it.
	 */
	public boolean saveLoop(Element element, Loop loop, Document doc) throws Exception
	{
		boolean retVal = true;
		if (loop == null)
			return true;

		if (loop.getParentString() != null && loop.getParentString().length() > 0)
			element.setAttribute("PARENT", URLEncoder.encode(loop.getParentString(), "UTF-8"));

		// ELEMENT_NAME is not written on the BODY element, so a body name set in getTemplateJSON
		// is not saved through this attribute.
		if (loop.getElementName() != null && loop.getElementName().length() > 0 && !"BODY".equals(element.getNodeName()))
			element.setAttribute("ELEMENT_NAME", loop.getElementName());

		if (loop.getType() != null && loop.getType().length() > 0)
			element.setAttribute("TYPE", loop.getType());

		if (loop.getFileType() != null && loop.getFileType().length() > 0)
			element.setAttribute("FILE_TYPE", loop.getFileType());
		
		if (loop.getDescription() != null && loop.getDescription().length() > 0)
			element.setAttribute("DESCRIPTION", loop.getDescription());

		if (loop.getStatement() != null && loop.getStatement().length() > 0)
		{
			element.setAttribute("STATEMENT", loop.getStatement());
			element.setAttribute("ON_STATEMENT_ERROR_FLIP",(""+ loop.getOnStatementErrorInsertUpdate()));
			
			element.setAttribute("UNIQUE" ,(""+ loop.getCheckFieldChange()));
		}
		
		if (loop.getLoopSourceName() != null && loop.getLoopSourceName().length() > 0)
			element.setAttribute("LOOP_SOURCE_NAME", loop.getLoopSourceName());
		
		if (loop.getLoopSourceRepetitionIndex() != null &&  !loop.getLoopSourceRepetitionIndex().isEmpty())
			element.setAttribute("LOOP_SOURCE_REPETITION_INDEX",  loop.getLoopSourceRepetitionIndex() );
		
		// Reached only when the flag is true, so the attribute always reads TRUE.
		if (loop.getLoopSourceMappedFromInboundXMLAttribute())
			element.setAttribute("MAPPED_FROM_XML_ATTRIBUTE",(loop.getLoopSourceMappedFromInboundXMLAttribute()?"TRUE":"FALSE"));
		
		if (loop.getWfItemId() !=null)
      element.setAttribute("WF_ITEM_ID", loop.getWfItemId()); 
    
    if (loop.getWfItemLocation() !=null)
      element.setAttribute("WF_ITEM_LOCATION", loop.getWfItemLocation() );

		if (loop.getTableName() != null && loop.getTableName().length() > 0)
			element.setAttribute("TABLE_NAME", loop.getTableName());
    
    if (loop.getDatabaseSchema() != null && loop.getDatabaseSchema().length() > 0)
      element.setAttribute("SCHEMA_NAME", loop.getDatabaseSchema());

		// The single or multi choice is saved under LOOP, while the JSON form uses RECORD.
		if (loop.isSingle())
			element.setAttribute("LOOP", "SINGLE");
		else
			element.setAttribute("LOOP", "MULTI");

		if (loop.isResetLoop)
			element.setAttribute("LOOP_RESET", "TRUE");

		if (!loop.getUseAutoRecordDelimiter() && !"DATABASE".equals(fileType))
			element.setAttribute("AUTO_DELIMIT", "FALSE");

		if (loop.isCountLoops())
			element.setAttribute("LOOP_COUNT", "TRUE");

		if (loop.isProcessLast())
			element.setAttribute("PROCESS_LAST", "TRUE");
		
		if (loop.isGlobalCountSegments())
      element.setAttribute("GLOBAL_SEGMENT_COUNT", "TRUE");

		if (loop.isCountSegments())
			element.setAttribute("SEGMENT_COUNT", "TRUE");

		if (loop.isXMLRecord())
			element.setAttribute("XML_RECORD", "TRUE");
		
		if(loop.getSegmentId() !=null && !loop.getSegmentId().isEmpty())
		  element.setAttribute("SEGMENT_ID", loop.getSegmentId());

    if(loop.getPositionNumber() !=null && !loop.getPositionNumber().isEmpty())
      element.setAttribute("POSITION_NUMBER", loop.getPositionNumber());

		if(loop.getLoopId() !=null && !loop.getLoopId().isEmpty())
      element.setAttribute("LOOP_ID", loop.getLoopId());
		
		if (loop.getSequence() !=null && !loop.getSequence().isEmpty())
			element.setAttribute("SEQUENCE", loop.getSequence());
		
		if (loop.getArea() !=null && !loop.getArea().isEmpty())
			element.setAttribute("EDI_AREA", loop.getArea());
		
		element.setAttribute("EMPTY_ACTION", loop.getEmptyLoopAction().name());
		
		// The four suppress flags are written as TRUE or FALSE, and only when the file type equals
		// JSON ignoring case.
		if (this.fileType !=null && this.fileType.equalsIgnoreCase("JSON"))
		{
			element.setAttribute("SUPPRESS_ARRAY", (loop.isSuppressArray()?"TRUE":"FALSE"));
			element.setAttribute("SUPPRESS_ARRAY_NAME", (loop.isSuppressArrayNameAndBraces()?"TRUE":"FALSE"));
			element.setAttribute("SUPPRESS_BRACES", (loop.isSuppressBraces()?"TRUE":"FALSE"));
			element.setAttribute("SUPPRESS_ARRAY_NAME_ONLY", (loop.isSuppressArrayNameOnly()?"TRUE":"FALSE"));
		}

		String errorTypes = loop.getErrorTypesAsString();
		if (errorTypes != null && errorTypes.length() > 0)
		{
		    errorTypes = URLEncoder.encode(errorTypes, "UTF-8");
		    element.setAttribute("ERROR_TYPE", errorTypes);
		}
		
		if (loop.getSourceType() != null && loop.getSourceType().length() > 0 && !loop.getSourceType().equals("RELATION"))
			element.setAttribute("SOURCE_TYPE", loop.getSourceType());
		
		if (loop.getSourceTypeParent() != null && loop.getSourceTypeParent().length() > 0)
			element.setAttribute("SOURCE_PARENT", URLEncoder.encode(loop.getSourceTypeParent(),"UTF-8") );
		
		// The hidden field becomes a FIELD child built by addAttributes, so its values follow the
		// same encoding and encryption rules.
		if(loop.getField() != null && loop.saveHiddenField())
		{
      Element eField = doc.createElement("FIELD");
      addAttributes(eField, loop.getField().getTemplateAttribs());
      
      element.appendChild(eField);
		}
		
		// Edit rules and then record rules become EDIT_RULE children, each built from the rule's
		// attribute map through addAttributes.
		ArrayList tempList = new ArrayList();
		tempList.addAll(loop.getEditRuleList());
		tempList.addAll(loop.getRecordRules());

		Iterator rrlItr = tempList.iterator();

		while (rrlItr.hasNext())
		{
			EditRule rule = (EditRule) rrlItr.next();

			Element ruleElement = doc.createElement("EDIT_RULE");

			ruleElement = addAttributes(ruleElement, rule.getAttribMap());

			element.appendChild(ruleElement);
		}

		// XML attributes are saved inside an ATTRIBUTE_LIST child, while the ordinary field list
		// is saved directly onto this element.
		ArrayList attribList = loop.getXMLAttributeList();

		if (attribList.size() > 0) {
			Element eAttributeList = doc.createElement("ATTRIBUTE_LIST");
			saveFieldList(eAttributeList, attribList, doc);

			element.appendChild(eAttributeList);
		}

		ArrayList fieldList = loop.getFieldList();

		// Whether the field list is null or empty decides the return value; it is checked after
		// everything else has been written.
		if (fieldList != null && fieldList.size() > 0)
		{
			saveFieldList(element, fieldList, doc);
		}
		else
		{
			retVal = false;
		}

		return retVal;

	}

	/**
	 * Writes each entry with its own opening brace.
	 */
	public String getFieldListJSON(ArrayList fieldList) throws Exception
	{
		return getFieldListJSON(fieldList, false);
	}
	
	/**
	 * Serializes a mixed list of template items into comma-separated JSON objects, dispatching on
	 * each item's runtime class. Each entry is preceded by addComma and, unless skipStartingBrace
	 * is true, an opening brace, and is always followed by a closing brace. A String entry is only
	 * logged, so with the default flag it leaves an empty pair of braces. Nested lists are written
	 * by recursive calls.
	 */
	public String getFieldListJSON(ArrayList fieldList, boolean skipStartingBrace) throws Exception
	{
		StringBuilder json = new StringBuilder();
		Iterator fli = fieldList.iterator();

		while (fli.hasNext())
		{
			addComma(json);
		  if (!skipStartingBrace)
			  json.append("{");

			Object obj = fli.next();

			// FieldGroupLoop is tested before Loop so that a field group takes its own branch with
			// the group flags.
			if (obj instanceof FieldGroupLoop)
			{
				FieldGroupLoop newLoop = (FieldGroupLoop) obj;
				addComma(json);

				json.append(getFieldGroupLoopJSON("RECORD", newLoop));
			}
			else if (obj instanceof Loop)
			{
				Loop newLoop = (Loop) obj;
				addComma(json);

				json.append(getLoopJSON("RECORD", newLoop));
			}
			else if (obj instanceof CommentItem)
			{
				CommentItem comment = (CommentItem) obj;
				addComma(json);	
				json.append(" \"COMMENT\" : {");
				HashMap fieldMap = comment.getTemplateAttribs();
				// getIconDisplay has no case for COMMENT, so the icon is COMMENT for every file
				// type.
				fieldMap.put("ICON_DISPLAY",getIconDisplay(fileType, "COMMENT", ""));
				json.append(HashMapToJSON(fieldMap, false) );
				json.append("}");
			}
			else if (obj instanceof Field)
			{
				Field field = (Field) obj;
				// getFieldJSON writes the FIELD object and may append ATTRIBUTE_LIST and code list
				// keys after it within the same entry.
				json.append(getFieldJSON(field));
			}
			else if (obj instanceof TrackingReportField)
			{
					TrackingReportField trf = (TrackingReportField) obj;
					addComma(json);
					json.append(" \"TRACKING_REPORT_FIELD\" : {");
					json.append(jsonName("NAME", trf.getDisplayName(), true));
					json.append(jsonName("ICON_DISPLAY", "TRACKING_REPORT_FIELD", false));
					json.append("}");
			}
			else if (obj instanceof TrackingReportItem)
			{
				// A tracking report item carries STRUCTURE_ID and its icon in its field map,
				// followed by its fields under TRACKING_REPORT_DETAILS through a recursive call.
				TrackingReportItem tri = (TrackingReportItem) obj;
				addComma(json);			
				json.append(" \"TRACKING_REPORT_ITEM\" : {");
				HashMap fieldMap = tri.getFieldMap();
	
				fieldMap.put("STRUCTURE_ID", (""+tri.structureIndex));
				fieldMap.put("ICON_DISPLAY",getIconDisplay(fileType, "TRACKING_REPORT_ITEM", ""));

				json.append(HashMapToJSON(fieldMap, false));
					
				addComma(json);		
				json.append(" \"TRACKING_REPORT_DETAILS\" : [");
				json.append(getFieldListJSON(tri.getTrackingReportFieldList()));
				json.append("]");
				json.append("}");
			}
			else if (obj instanceof Variable)
			{
				// STRUCTURE_ID and the icon are added to the variable's field map before it is
				// written; getIconDisplay returns VARIABLE for every file type.
				Variable variable = (Variable) obj;
				addComma(json);				
				json.append(" \"VARIABLE\" : {");
				
				HashMap fieldMap = variable.getFieldMap();
				fieldMap.put("STRUCTURE_ID", (""+variable.structureIndex));
				fieldMap.put("ICON_DISPLAY",getIconDisplay(fileType, "VARIABLE", ""));

				json.append(HashMapToJSON(fieldMap, false));
				json.append("}");

			}
			else if (obj instanceof OutboundActionItem)
			{
				// The icon is ACTION_ITEM for every file type. Name, type and action name follow
				// only when set, and the action name is trimmed.
				OutboundActionItem action = (OutboundActionItem) obj;
				addComma(json);				
				json.append(" \"ACTION_ITEM\" : {");
				json.append(jsonName("STRUCTURE_ID", (""+action.structureIndex),true));
				json.append(jsonName("ICON_DISPLAY",getIconDisplay(fileType, "ACTION_ITEM", "")));
				if (action != null && action.getName()!=null)
				{
					addComma(json);
					json.append(jsonName("NAME", action.getName(),false));
				}
				
				if (action != null && action.getActionType()!=null)
				{
					addComma(json);
					json.append(jsonName("TYPE", action.getActionType(),false));
				}

				if (action != null && action.getActionName()!=null)
				{
					addComma(json);
					json.append(jsonName("OUTBOUND_ACTION_NAME", action.getActionName().trim(),false));
				}
				
				json.append("}");
			}
			else if (obj instanceof VariableList)
			{
				// TYPE and ICON_DISPLAY both read VARIABLE_COLLECTION or VARIABLE from the same
				// flag. Members are listed under VARIABLE only when the list is non-empty, each
				// with its STRUCTURE_ID and no icon.
				VariableList varList = (VariableList) obj;
				addComma(json);				
				json.append(" \"VARIABLE_LIST\" : {");

				json.append(jsonName("STRUCTURE_ID", (""+varList.structureIndex),true));
				json.append(jsonName("TYPE", varList.isVariableCollection()?"VARIABLE_COLLECTION":"VARIABLE",true));
				json.append(jsonName("DESCRIPTION", varList.getDescription(),true));
				json.append(jsonName("ICON_DISPLAY",  varList.isVariableCollection()?"VARIABLE_COLLECTION":"VARIABLE" ,true));
				json.append(jsonName("NAME",  varList.getName(),false));
				if (varList.size()>0)
				{
				  json.append(", \"VARIABLE\" : [");
				  Iterator itr = varList.iterator();
				  while (itr.hasNext())
				  {
					  addComma(json);				
						Variable variable = (Variable) itr.next();
						
						HashMap fieldMap = variable.getFieldMap();
						fieldMap.put("STRUCTURE_ID", (""+variable.structureIndex));
						json.append(HashMapToJSON(fieldMap, true));
				  }
				  json.append("]");
				}
				json.append("}");
			}
			else if (obj instanceof ConditionalFields)
			{
				// An IF object holds an optional CONDITIONLIST with the condition tree, the
				// condition's NAME and an IF_FIELDLIST. A non-empty else branch becomes a sibling
				// ELSE object with its own name and ELSE_FIELDLIST.
				addComma(json);
				json.append(" \"IF\" : {");
				json.append(jsonName("ICON_DISPLAY", "CONDITION_IF"));

				ConditionalFields cField = (ConditionalFields) obj;

				Condition condition = cField.getCondition();

				if (condition.getConditionList().size() > 0)
				{
					addComma(json);
					json.append(" \"CONDITIONLIST\" : ");
					json.append(getConditionJSON(condition));
					
				}

				addComma(json);
				json.append(jsonName("NAME", condition.getName(), true));
				json.append(" \"IF_FIELDLIST\" : [");
				json.append(getFieldListJSON(cField.getFieldList()));
				json.append("] }");

				if (cField.getElseFieldList().size() > 0)
				{
					addComma(json);
					json.append(" \"ELSE\" : {");
					
					json.append(jsonName("ICON_DISPLAY","CONDITION_ELSE", true));
					json.append(jsonName("NAME", cField.getElseFieldListName(), true));
					json.append(" \"ELSE_FIELDLIST\" : [ ");
					json.append(getFieldListJSON(cField.getElseFieldList()));
					json.append("] }");
				}

			}
			else if (obj instanceof CustomDBField)
			{
				// Custom database fields and plugins are written by their own JSON builders below.
				addComma(json);
				CustomDBField dbField = (CustomDBField) obj;
				json.append(getCustomDBFieldJSON(dbField));
			}
			else if (obj instanceof Plugin)
			{
				addComma(json);
				Plugin plugin = (Plugin) obj;
				json.append(getPluginJSON(plugin));
			}
			else if (obj instanceof String)
			{
				// A String entry produces no JSON and is only logged at debug level.
				Log.debug(getClass(), obj);
			}
			json.append("}");
		}
		return json.toString();
	}

	/**
	 * XML counterpart of getFieldListJSON: appends one child element per list item to element,
	 * choosing the tag and attributes by the item's runtime class. Items matching no branch
	 * produce nothing, and String entries are only logged.
	 */
	public void saveFieldList(Element element, ArrayList fieldList, Document doc) throws Exception
	{
		Iterator fli = fieldList.iterator();

		while (fli.hasNext())
		{
			Object obj = fli.next();

			// Checked ahead of Loop so that a field group gets its group attributes before the
			// shared loop attributes.
			if (obj instanceof FieldGroupLoop)
			{
				FieldGroupLoop newLoop = (FieldGroupLoop) obj;

				Element newElement = doc.createElement("LOOP");
				this.saveFieldGroupLoop(newElement, newLoop, doc);

				element.appendChild(newElement);
				
			}
			else if (obj instanceof Loop)
			{
				Loop newLoop = (Loop) obj;

				Element newElement = doc.createElement("LOOP");
				// saveLoop's result is not used here, so a nested loop without fields is still
				// appended as a LOOP element.
				this.saveLoop(newElement, newLoop, doc);

				element.appendChild(newElement);
			}
			else if (obj instanceof CommentItem)
			{
				CommentItem comment = (CommentItem) obj;

				HashMap fieldMap = comment.getTemplateAttribs();
				Element dataItem = doc.createElement("COMMENT");
				addAttributes(dataItem, fieldMap);

				element.appendChild(dataItem);
			}
			else if (obj instanceof Field)
			{
				Field field = (Field) obj;

				Element dataItem = this.saveField(doc, field);

				element.appendChild(dataItem);
			}
			else if (obj instanceof TrackingReportItem)
			{
			  TrackingReportItem tri = (TrackingReportItem) obj;
			  
        Element trfListEl = doc.createElement("TRACKING_REPORT_ITEM");
        trfListEl.setAttribute("TYPE", "TRACKING_REPORT_ITEM");
        trfListEl.setAttribute("DESCRIPTION", tri.getDescr());
        trfListEl.setAttribute("NAME", tri.getName());

        trfListEl.setAttribute("TRI_STMT_TYPE", tri.getStatementType());
        trfListEl.setAttribute("TRI_RPT_NAME", tri.getReportName());
        // These two flags are written as lowercase true or false, since ""+boolean gives lowercase
        // text.
        trfListEl.setAttribute("ON_STATEMENT_ERROR_FLIP", ""+tri.isStatementInsertUpdateOnError());
        trfListEl.setAttribute("UNIQUE", ""+tri.isUnique());
        

        // Each tracking report field is saved as a DATA element through saveField, then tagged
        // with its TRF_ID and TRF_FIELD_NAME.
        Iterator itr = tri.getTrackingReportFieldList().iterator();
        while(itr.hasNext())
        {
          TrackingReportField trf = (TrackingReportField) itr.next();
          Element el = saveField(doc, trf.getField());
          el.setAttribute("TRF_ID", trf.getId());
          el.setAttribute("TRF_FIELD_NAME", trf.getFieldName());
          
          trfListEl.appendChild(el);
        }
        
        element.appendChild(trfListEl);
			}
			else if (obj instanceof Variable)
			{
			  // A variable becomes a VARIABLE element built from its field map through
			  // addAttributes.
			  Variable variable = (Variable) obj;
			  HashMap fieldMap = variable.getFieldMap();
			  
			  Element variableItem = doc.createElement("VARIABLE");
				
				addAttributes(variableItem, fieldMap);
				element.appendChild(variableItem);
			}
			else if (obj instanceof OutboundActionItem)
			{
				OutboundActionItem action = (OutboundActionItem) obj;
				Element actionItem = doc.createElement("ACTION_ITEM");
				if (action != null && action.getName()!=null)
					actionItem.setAttribute("NAME", action.getName());	
				if (action != null && action.getActionType()!=null)
					actionItem.setAttribute("TYPE", action.getActionType());			
				if (action != null && action.getActionName()!=null)
					actionItem.setAttribute("OUTBOUND_ACTION_NAME", action.getActionName().trim());
				
				element.appendChild(actionItem);
			}
			else if (obj instanceof VariableList)
			{
				// Type, description and name are set directly, without the empty-value skip of
				// addAttributes. Each member variable becomes a VARIABLE child.
				VariableList varList = (VariableList) obj;
				Element varListEl = doc.createElement("VARIABLE_LIST");
	
				varListEl.setAttribute("TYPE", varList.isVariableCollection()?"VARIABLE_COLLECTION":"VARIABLE");
				varListEl.setAttribute("DESCRIPTION", varList.getDescription());
				varListEl.setAttribute("NAME", varList.getName());
				
				Iterator itr = varList.iterator();
				while (itr.hasNext())
				{
					Variable variable = (Variable) itr.next();
				  HashMap fieldMap = variable.getFieldMap();
				  
				  Element variableItem = doc.createElement("VARIABLE");
					
					addAttributes(variableItem, fieldMap);
					varListEl.appendChild(variableItem);
				}
				
				element.appendChild(varListEl);
			}
			else if (obj instanceof ConditionalFields)
			{
				// With child conditions, the outer CONDITION element gets no attributes of its own
				// and holds a CONDITIONLIST wrapping a second CONDITION built by saveCondition.
				// Without child conditions, the attributes go straight onto the outer element.
				// IF_FIELDLIST follows in both cases, and ELSE_FIELDLIST only when the else list
				// is non-empty.
				ConditionalFields cField = (ConditionalFields) obj;

				Condition condition = cField.getCondition();

				Element conditionElement = doc.createElement("CONDITION");
				
				Element conditionListElement=null;
				
				if (condition.getConditionList().size() > 0)
				{
					conditionListElement = doc.createElement("CONDITIONLIST");				
					conditionListElement.appendChild(saveCondition(condition, doc.createElement("CONDITION"), doc));					
				}
				else
				{
					conditionElement = saveCondition(condition, conditionElement, doc);
				}
				
				if (conditionListElement!=null)
					conditionElement.appendChild(conditionListElement);

				Element ifFieldListElement = doc.createElement("IF_FIELDLIST");
				saveFieldList(ifFieldListElement, cField.getFieldList(), doc);

				conditionElement.appendChild(ifFieldListElement);

				if (cField.getElseFieldList().size() > 0)
				{
					Element elseFieldListElement = doc.createElement("ELSE_FIELDLIST");
					elseFieldListElement.setAttribute("NAME", cField.getElseFieldListName());
					saveFieldList(elseFieldListElement, cField.getElseFieldList(), doc);

					conditionElement.appendChild(elseFieldListElement);

				}

				element.appendChild(conditionElement);
			}
			else if (obj instanceof CustomDBField)
			{
				CustomDBField dbField = (CustomDBField) obj;
				saveCustomDBField(element, dbField, doc);
			}
			else if (obj instanceof Plugin)
			{
				Plugin plugin = (Plugin) obj;
				savePlugin(element, plugin, doc);
			}
			else if (obj instanceof String)
			{
				Log.debug(getClass(), obj);
			}
		}

	}

	/**
	 * Writes one field as a FIELD object of its template attributes, fetched with the debug flag
	 * and closed by an empty DATA key. Optional ATTRIBUTE_LIST, CODELIST_REMOVE and CODELIST_ADD
	 * keys follow as siblings. The result begins with the FIELD key rather than a brace, so the
	 * caller supplies the enclosing object.
	 */
	public String getFieldJSON(Field field) throws Exception, UnsupportedEncodingException
	{
		StringBuilder json = new StringBuilder("");
		
		HashMap fieldMap;
		fieldMap = field.getTemplateAttribs(this.debugJsonStruct);

		addComma(json);
		json.append("\"FIELD\" : {");
		
		// A field with a column name gets the DATABASE_FIELD icon, and a repeating field gets the
		// FIELD_LOOP icon; the two checks are independent.
		if (field.getColumnName() != null && field.getColumnName().length() >0  )
		{
			json.append(jsonName("ICON_DISPLAY","DATABASE_FIELD", true));
		}
		
		if (field.isRepeatingField())
		{
      json.append(jsonName("ICON_DISPLAY","FIELD_LOOP", true));
		}
		  
		json.append(HashMapToJSON(fieldMap, false) );
		addComma(json);
		json.append("\"DATA\" : \"\"");
		json.append("}");

		ArrayList attribList = field.getAttributeList();
		if (attribList.size() > 0) {
			json.append(", \"ATTRIBUTE_LIST\" : [");
			json.append(getFieldListJSON(attribList));
			json.append("]");
		}
		
		// Code list changes are left out in debug mode.
		if (!this.debugJsonStruct)
		{
			List<String> codeListDeletions = field.getCodeListDeletions();
			StringBuilder codeListDeletionsString = new StringBuilder();
			
			// Each removed code is followed by control character 30, and the joined text is
			// URL-encoded. For codes A and B the result is A%1EB%1E.
			Iterator cldItr = codeListDeletions.iterator();
			while (cldItr.hasNext())
			{
					codeListDeletionsString.append((String)cldItr.next())
					.append(Character.toString((char) 30));
			}
		
			if (codeListDeletionsString.length()>0)
			{
				json.append(",\"CODELIST_REMOVE\" : {");
				json.append(jsonName("CODES", URLEncoder.encode(codeListDeletionsString.toString(),"UTF-8"), false));
				json.append("}");
			}
		
			Map<String, String> codeListAdditions = field.getCodeListAdditions();
			StringBuilder codeListAdditionsString = new StringBuilder();
			
			// Each added code is written as key, control character 31, value, control character
			// 30, in the map's key order. X mapped to Y encodes to X%1FY%1E, and a null value is
			// appended as the text null.
			Set ks = codeListAdditions.keySet();
			Iterator claItr = ks.iterator();
			while (claItr.hasNext())
			{
					String key = (String)claItr.next();
					String value = codeListAdditions.get(key);
					
					codeListAdditionsString.append(key)
					.append(Character.toString((char) 31))
					.append(value)
					.append(Character.toString((char) 30));
			}
		
			if (codeListAdditionsString.length()>0)
			{
				json.append(",\"CODELIST_ADD\" : {");
				json.append(jsonName("CODES", URLEncoder.encode(codeListAdditionsString.toString(),"UTF-8"), false));
				json.append("}");
				
			}
		}

		return json.toString();
	}

	/**
	 * XML counterpart of getFieldJSON: a DATA element carrying the field's template attributes
	 * through addAttributes. Child ATTRIBUTE_LIST, CODELIST_REMOVE and CODELIST_ADD elements are
	 * added when present. There is no debug switch here, so code list changes are always written.
	 */
	public Element saveField(Document doc, Field field) throws Exception, UnsupportedEncodingException
	{
		HashMap fieldMap = field.getTemplateAttribs();
		
		Element dataItem = doc.createElement("DATA");
		addAttributes(dataItem, fieldMap);

		ArrayList attribList = field.getAttributeList();

		if (attribList.size() > 0) {
			Element eAttributeList = doc.createElement("ATTRIBUTE_LIST");
			saveFieldList(eAttributeList, attribList, doc);
			dataItem.appendChild(eAttributeList);
		}

		// Same joining and encoding as getFieldJSON, so the CODES attribute holds the URL-encoded
		// joined codes.
		List<String> codeListDeletions = field.getCodeListDeletions();
		StringBuilder codeListDeletionsString = new StringBuilder();
		
		Iterator cldItr = codeListDeletions.iterator();
		while (cldItr.hasNext())
		{
				codeListDeletionsString.append((String)cldItr.next())
				.append(Character.toString((char) 30));
		}
	
		if (codeListDeletionsString.length()>0)
		{
			Element deletionsElement = doc.createElement("CODELIST_REMOVE");
			
			deletionsElement.setAttribute("CODES", URLEncoder.encode(codeListDeletionsString.toString(),"UTF-8" ));

			dataItem.appendChild(deletionsElement);
			
		}

		Map<String, String> codeListAdditions = field.getCodeListAdditions();
		StringBuilder codeListAdditionsString = new StringBuilder();
		
		Set ks = codeListAdditions.keySet();
		Iterator claItr = ks.iterator();
		while (claItr.hasNext())
		{
				String key = (String)claItr.next();
				String value = codeListAdditions.get(key);
				
				codeListAdditionsString.append(key)
				.append(Character.toString((char) 31))
				.append(value)
				.append(Character.toString((char) 30));
		}
	
		if (codeListAdditionsString.length()>0)
		{
			Element additionsElement = doc.createElement("CODELIST_ADD");
			
			additionsElement.setAttribute("CODES", URLEncoder.encode(codeListAdditionsString.toString(),"UTF-8" ));

			dataItem.appendChild(additionsElement);
			
		}

		return dataItem;

	}

	/**
	 * Builds a JSON object for one condition. The compare actions and the workflow, collection and
	 * inbound pattern keys are always written, with a true flag as TRUE and a false one as FALSE.
	 * The remaining keys appear only when set. PATTERN closes the member list, and child
	 * conditions follow in a CONDITION array.
	 */
	public String getConditionJSON(Condition condition) throws Exception
	{
		StringBuilder json = new StringBuilder("");
		
		json.append("{");
		
		json.append(jsonName("STRUCTURE_ID", (""+condition.structureIndex),true));
		
		if (condition.getName() != null && condition.getName().length() > 0)
			json.append(jsonName("NAME", condition.getName(), true));

		if (condition.getCompare() != null && condition.getCompare().length() > 0)
			json.append(jsonName("COMPARE", condition.getCompare(), true));

		json.append(jsonName("COMPARE_ACTION_IGNORECASE", ("" + condition.getCompareActionIgnoreCase()).toUpperCase(), true));
		json.append(jsonName("COMPARE_ACTION_TRIM", ("" + condition.getCompareActionTrim()).toUpperCase(), true));
		json.append(jsonName("COMPARE_ACTION_NOT", ("" + condition.getCompareActionNot()).toUpperCase(), true));

		json.append(jsonName("WF_ITEM_1", condition.getWfItemName1(), true));
		json.append(jsonName("WF_ITEM_2", condition.getWfItemName2(), true));
		json.append(jsonName("WF_ITEM_ID_1", condition.getWfItemId1(), true));
		json.append(jsonName("WF_ITEM_ID_2", condition.getWfItemId2(), true));
		json.append(jsonName("WF_ITEM_LOCATION_1", condition.getWfItemLocation1(), true));
		json.append(jsonName("WF_ITEM_LOCATION_2", condition.getWfItemLocation2(), true));
		
		json.append(jsonName("ACTION1", condition.getVariableCollectionAction1(), true));
		json.append(jsonName("INDEX1", condition.getVariableCollectionIndex1(), true));

		json.append(jsonName("INBOUND_PATTERN", condition.getInboundDatePattern(), true));
		json.append(jsonName("INBOUND_PATTERN_2", condition.getInboundDatePattern2(), true));

		if (condition.getCompareValue() != null && condition.getCompareValue().length() > 0)
			json.append(jsonName("VALUE", URLEncoder.encode(condition.getCompareValue(), "UTF-8"), true));

		if (condition.getMapName() != null && condition.getMapName().length() > 0)
			json.append(jsonName("MAPNAME", condition.getMapName(), true));

		if (condition.getRecordType() != null && condition.getRecordType().length() > 0)
			json.append(jsonName("RECORD_TYPE", condition.getRecordType(), true));

		if (condition.getMapName2() != null && condition.getMapName2().length() > 0)
			json.append(jsonName("MAPNAME2", condition.getMapName2(), true));

		if (condition.getMapRepetitionIndex() != null && condition.getMapRepetitionIndex().length() > 0)
			json.append(jsonName("MAP_REPETITION_INDEX", condition.getMapRepetitionIndex(), true));
		
		if (condition.getMapRepetitionIndex2() != null && condition.getMapRepetitionIndex2().length() > 0)
			json.append(jsonName("MAP_REPETITION_INDEX_2", condition.getMapRepetitionIndex2(), true));
		
		// MAP2_HEX is emitted only when true, the same as saveCondition, where it is
		// written only when true.
		if (condition.isMapping2Hex())
			json.append(jsonName("MAP2_HEX", Boolean.toString(condition.isMapping2Hex()).toUpperCase(), true));
		
		if (condition.getRecordType2() != null && condition.getRecordType2().length() > 0)
			json.append(jsonName("RECORD_TYPE2", condition.getRecordType2(), true));

		if (condition.getFieldType() != null && condition.getFieldType().length() > 0)
			json.append(jsonName("FIELDTYPE", condition.getFieldType(), true));

		if (condition.getParentString() != null && condition.getParentString().length() > 0)
			json.append(jsonName("PARENT", URLEncoder.encode(condition.getParentString(), "UTF-8"), true));

		if (condition.getParentString2() != null && condition.getParentString2().length() > 0)
			json.append(jsonName("PARENT2", URLEncoder.encode(condition.getParentString2(), "UTF-8"), true));
		
		if (condition.isMappedFromXMLAttribute())
			json.append(jsonName("MAPPED_FROM_XML_ATTRIBUTE", "TRUE", true));
		
		if (condition.isMappedFromXMLAttribute2())
			json.append(jsonName("MAPPED_FROM_XML_ATTRIBUTE2", "TRUE", true));
		
		if (condition.getBitMap() != null)
			json.append(jsonName("BIT_MAP", URLEncoder.encode(condition.getBitMap(), "UTF-8"), true));

		if (condition.getOperator() != null)
			json.append(jsonName("OPERATOR", condition.getOperator(), true));
		
		if (condition.getChildOperator() != null)
			json.append(jsonName("CHILDOPERATOR", condition.getChildOperator(), true));

		// PATTERN is always written and is the last member before any child conditions.
		json.append(jsonName("PATTERN", condition.getPattern(), false));

		if (condition.getConditionList().size() > 0)
		{
			json.append(", \"CONDITION\" : [");
			
			// Children are written by recursive calls in list order, so each child's own children
			// appear nested inside its object.
			for (int i = 0; i < condition.getConditionList().size(); i++)
			{
				addComma(json);
				json.append(getConditionJSON(condition.getConditionList().get(i)));
			}
			json.append("]");
		}
		
		json.append("}");
		return json.toString();
	}

	/**
	 * Writes a condition's attributes onto conditionElement, appends a CONDITION child for each
	 * sub-condition recursively, and returns the same element. Flags appear only when true,
	 * because addAttribute skips null. For example, trim on and ignore-case off gives
	 * COMPARE_ACTION_TRIM=TRUE and no ignore-case attribute.
	 */
	public Element saveCondition(Condition condition, Element conditionElement, Document doc) throws Exception
	{
		if (condition.getName() != null && condition.getName().length() > 0)
			conditionElement.setAttribute("NAME", condition.getName());

		if (condition.getCompare() != null && condition.getCompare().length() > 0)
			conditionElement.setAttribute("COMPARE", condition.getCompare());

		addAttribute(conditionElement, "COMPARE_ACTION_IGNORECASE", (condition.getCompareActionIgnoreCase() ? "TRUE" : null));
		addAttribute(conditionElement, "COMPARE_ACTION_TRIM", (condition.getCompareActionTrim() ? "TRUE" : null));
		addAttribute(conditionElement, "COMPARE_ACTION_NOT", (condition.getCompareActionNot() ? "TRUE" : null));

		addAttribute(conditionElement, "WF_ITEM_1", condition.getWfItemName1());
		addAttribute(conditionElement, "WF_ITEM_2", condition.getWfItemName2());
		addAttribute(conditionElement, "WF_ITEM_ID_1", condition.getWfItemId1());
		addAttribute(conditionElement, "WF_ITEM_ID_2", condition.getWfItemId2());
    addAttribute(conditionElement, "WF_ITEM_LOCATION_1", condition.getWfItemLocation1());
    addAttribute(conditionElement, "WF_ITEM_LOCATION_2", condition.getWfItemLocation2());
		
		addAttribute(conditionElement, "ACTION1", condition.getVariableCollectionAction1());
		addAttribute(conditionElement, "INDEX1", condition.getVariableCollectionIndex1());
		
		addAttribute(conditionElement, "INBOUND_PATTERN", condition.getInboundDatePattern());
		addAttribute(conditionElement, "INBOUND_PATTERN_2", condition.getInboundDatePattern2());
    addAttribute(conditionElement, "PATTERN", condition.getPattern());
		
		// An empty compare value encodes to an empty string, which addAttribute drops, so VALUE is
		// present only for non-empty values.
		if (condition.getCompareValue() != null)
			addAttribute(conditionElement, "VALUE", URLEncoder.encode(condition.getCompareValue(), "UTF-8"));

		addAttribute(conditionElement, "MAPNAME", condition.getMapName());

		addAttribute(conditionElement, "RECORD_TYPE", condition.getRecordType());

		addAttribute(conditionElement, "MAPNAME2", condition.getMapName2());

		if (condition.getMapRepetitionIndex() != null && condition.getMapRepetitionIndex().length() > 0)
			addAttribute(conditionElement, "MAP_REPETITION_INDEX", condition.getMapRepetitionIndex());

		if (condition.getMapRepetitionIndex2() != null && condition.getMapRepetitionIndex2().length() > 0)
			addAttribute(conditionElement, "MAP_REPETITION_INDEX_2", condition.getMapRepetitionIndex2());
		
		if (condition.isMapping2Hex())
			addAttribute(conditionElement, "MAP2_HEX", Boolean.toString(condition.isMapping2Hex()).toUpperCase());
		
		if (condition.getRecordType2() != null && condition.getRecordType2().length() > 0)
			addAttribute(conditionElement, "RECORD_TYPE2", condition.getRecordType2());

		if (condition.getFieldType() != null && condition.getFieldType().length() > 0)
			addAttribute(conditionElement, "FIELDTYPE", condition.getFieldType());

		if (condition.getParentString() != null && condition.getParentString().length() > 0)
			addAttribute(conditionElement, "PARENT", URLEncoder.encode(condition.getParentString(), "UTF-8"));

		if (condition.getParentString2() != null && condition.getParentString2().length() > 0)
			addAttribute(conditionElement, "PARENT2", URLEncoder.encode(condition.getParentString2(), "UTF-8"));
		
		if (condition.isMappedFromXMLAttribute())
			addAttribute(conditionElement, "MAPPED_FROM_XML_ATTRIBUTE", "TRUE");
		
		if (condition.isMappedFromXMLAttribute2())
			addAttribute(conditionElement, "MAPPED_FROM_XML_ATTRIBUTE2", "TRUE");
		
		if (condition.getBitMap() != null)
			addAttribute(conditionElement, "BIT_MAP", URLEncoder.encode(condition.getBitMap(), "UTF-8"));

		if (condition.getOperator() != null)
			addAttribute(conditionElement, "OPERATOR", condition.getOperator());
		
		if (condition.getChildOperator() != null)
			addAttribute(conditionElement, "CHILDOPERATOR", condition.getChildOperator());
		
		if (condition.getInboundDatePattern() != null && condition.getInboundDatePattern().length() > 0)
			addAttribute(conditionElement, "INBOUND_PATTERN", condition.getInboundDatePattern());
		
		if (condition.getInboundDatePattern2() != null && condition.getInboundDatePattern2().length() > 0)
			addAttribute(conditionElement, "INBOUND_PATTERN_2", condition.getInboundDatePattern2());
		
		if (condition.getPattern() != null && condition.getPattern().length() > 0)
			addAttribute(conditionElement, "PATTERN", condition.getPattern());

		// Each sub-condition is saved into a new CONDITION element and appended in list order.
		for (int i = 0; i < condition.getConditionList().size(); i++)
		{
			conditionElement.appendChild(this.saveCondition(condition.getConditionList().get(i), doc.createElement("CONDITION"), doc));
		}

		return conditionElement;
	}

	/**
	 * Writes a custom database field as a CUSTOM_FIELD object: identity keys, an icon and the
	 * cache flag, then a QUERY or SEQUENCE object by type. IN_ARG and OUT_ARG arrays of its Field
	 * arguments follow, then a fixed EXECUTION_DETAILS entry. The type must be non-null, since it
	 * is compared with equals.
	 */
	public String getCustomDBFieldJSON(CustomDBField dbField) throws Exception
	{
		StringBuilder json = new StringBuilder("");
		
		json.append("\"CUSTOM_FIELD\" : {");
		
		json.append(jsonName("STRUCTURE_ID", ("" + dbField.structureIndex),true));
		json.append(jsonName("TYPE",  dbField.getType(),true));
		json.append(jsonName("NAME",  dbField.getName(),true));
		json.append(jsonName("DESCRIPTION",  dbField.getDescription(),true));
		// A type such as QUERY or SEQUENCE comes back unchanged from getIconDisplay, which maps
		// only RECORD, FIELD and FIELD_GROUP.
		json.append(jsonName("ICON_DISPLAY",getIconDisplay(fileType, dbField.getType(), ""),true));
		String inArgIcon = "IN_ARG";
		String outArgIcon = "OUT_ARG";
		
		String qryV = (dbField.getQueryString() != null)?dbField.getQueryString():"";
		
		json.append(jsonName("IS_CACHEABLE", dbField.isCacheable() ? "TRUE" : "FALSE", false));

		if (dbField.getType().equals("QUERY"))
		{
			// In JSON the query text is written as is, while saveCustomDBField URL-encodes it for
			// the XML.
			json.append(",\"QUERY\" : {");
			
			String value = (dbField.getQueryString() != null) ? dbField.getQueryString() : "";
			json.append(jsonName("VALUE", value, false));
			json.append(",\"CONNECTION\" : {");
			json.append(HashMapToJSON(dbField.getConnectionAttribs(), false) );
			json.append("} }");

		}
		else if (dbField.getType().equals("SEQUENCE"))
		{
			inArgIcon = "IN_ARG";
			outArgIcon = "OUT_ARG";
			
			json.append(",\"SEQUENCE\" : {");
			
			json.append(HashMapToJSON(dbField.getSequenceAttribs(), false) );

			json.append("}");

		}

		// Only Field entries are written. Each one's attribute map gets IN_ARG, or OUT_ARG in the
		// outbound list, as its icon.
		if (dbField.getInboundFieldList() != null && dbField.getInboundFieldList().size() > 0)
		{
			ArrayList inFieldList = dbField.getInboundFieldList();
			
			json.append(",\"IN_ARG\" : [");
			Iterator ifl = inFieldList.iterator();

			while (ifl.hasNext()) 
			{
				Object obj = ifl.next();

				if (obj instanceof Field)
				{
					addComma(json);

					Field field = (Field) obj;
											
					HashMap fieldMap;
					fieldMap = field.getTemplateAttribs(this.debugJsonStruct);

					fieldMap.put("ICON_DISPLAY", inArgIcon);
					json.append(HashMapToJSON(fieldMap, true) );

				}
			}
			
			json.append("]");
		}
		
		if (dbField.getOutboundFieldList() != null && dbField.getOutboundFieldList().size() > 0)
		{			
			ArrayList outFieldList = dbField.getOutboundFieldList();
			json.append(",\"OUT_ARG\" : [");			

			Iterator ofl = outFieldList.iterator();

			while (ofl.hasNext())
			{
				Object obj = ofl.next();

				if (obj instanceof Field)
				{
					addComma(json);
			
					Field field = (Field) obj;
						
					HashMap fieldMap;
					fieldMap = field.getTemplateAttribs(this.debugJsonStruct);

					fieldMap.put("ICON_DISPLAY", outArgIcon);
					json.append(HashMapToJSON(fieldMap, true) );
						
				}
			}	
			
			json.append("]");
			
		}
		
    // The EXECUTION_DETAILS entry is appended for every custom field, whatever its type or
    // arguments.
    json.append(",\"EXECUTION_DETAILS\" : {");
    json.append(jsonName("ICON_DISPLAY", "EXECUTION_DETAILS", true));
    json.append(jsonName("ARGTYPE", "DETAILS", false));
    json.append("}");
		
		json.append("}");
		return json.toString();
	}
	
	/**
	 * Writes a plugin in the same layout as getCustomDBFieldJSON: name, description, STRUCTURE_ID
	 * and the PLUGIN icon, optional CLASS and PATH, IN_ARG and OUT_ARG arrays of Field arguments,
	 * and the fixed EXECUTION_DETAILS entry.
	 */
	public String getPluginJSON(Plugin plugin) throws Exception
	{
		StringBuilder json = new StringBuilder("");
		String inArgIcon = "IN_ARG";
		String outArgIcon = "OUT_ARG";
		
		addComma(json);
		json.append("\"PLUGIN\" : {");
		
		json.append(jsonName("NAME", plugin.getName(),true));
		json.append(jsonName("DESCRIPTION", plugin.getDescription(),true));
		json.append(jsonName("STRUCTURE_ID", ("" + plugin.structureIndex),true));
		json.append(jsonName("ICON_DISPLAY",getIconDisplay(fileType, "PLUGIN", ""),true));

		if (plugin.getClassName()!=null)
		{
			addComma(json);
			json.append(jsonName("CLASS",plugin.getClassName(),false));
		}

		if (plugin.getPluginPath()!=null)
		{
			addComma(json);
			json.append(jsonName("PATH",plugin.getPluginPath(),false));
		}
		
		if (plugin.getInboundFieldList() != null && plugin.getInboundFieldList().size() > 0)
		{
			ArrayList inFieldList = plugin.getInboundFieldList();
			
			json.append(",\"IN_ARG\" : [");
			Iterator ifl = inFieldList.iterator();

			while (ifl.hasNext()) 
			{
				Object obj = ifl.next();

				if (obj instanceof Field)
				{
					addComma(json);

					Field field = (Field) obj;
											
					HashMap fieldMap;
					fieldMap = field.getTemplateAttribs(this.debugJsonStruct);

					fieldMap.put("ICON_DISPLAY", inArgIcon);
					json.append(HashMapToJSON(fieldMap, true) );

						
				}
			}
			json.append("]");
		}
		
		if (plugin.getOutboundFieldList() != null && plugin.getOutboundFieldList().size() > 0)
		{			
			ArrayList outFieldList = plugin.getOutboundFieldList();
			json.append(",\"OUT_ARG\" : [");			

			Iterator ofl = outFieldList.iterator();

			while (ofl.hasNext())
			{
				Object obj = ofl.next();

				if (obj instanceof Field)
				{
					addComma(json);
			
					Field field = (Field) obj;
						
					HashMap fieldMap;
					fieldMap = field.getTemplateAttribs(this.debugJsonStruct);

					fieldMap.put("ICON_DISPLAY", outArgIcon);
					json.append(HashMapToJSON(fieldMap, true) );

				}
			}
			json.append("]");
		}
		
    json.append(",\"EXECUTION_DETAILS\" : {");
    json.append(jsonName("ICON_DISPLAY", "EXECUTION_DETAILS", true));
    json.append(jsonName("ARGTYPE", "DETAILS", false));
    json.append("}");
		
		json.append("}");
		return json.toString();
	}

	/**
	 * XML counterpart of getCustomDBFieldJSON. It appends a CUSTOM_FIELD child to element with
	 * type, name, description and IS_CACHEABLE. A QUERY type adds a QUERY element with URL-encoded
	 * text and a CONNECTION element, and a SEQUENCE type adds a SEQUENCE element. One ARG element
	 * follows for each Field argument.
	 */
	public void saveCustomDBField(Element element, CustomDBField dbField, Document doc) throws Exception
	{
		Element dbFieldElement = doc.createElement("CUSTOM_FIELD");
		
		dbFieldElement.setAttribute("TYPE", dbField.getType());
		dbFieldElement.setAttribute("NAME", dbField.getName());
		dbFieldElement.setAttribute("DESCRIPTION", dbField.getDescription());
		dbFieldElement.setAttribute("IS_CACHEABLE", dbField.isCacheable() ? "TRUE" : "FALSE");

		if (dbField.getType().equals("QUERY"))
		{
			Element dbQueryElement = doc.createElement("QUERY");
			String value = URLEncoder.encode((dbField.getQueryString() != null) ? dbField.getQueryString() : "", "UTF-8");
			dbQueryElement.setAttribute("VALUE", value);
			dbFieldElement.appendChild(dbQueryElement);

			// connection information
			Element dbConnectionElement = doc.createElement("CONNECTION");
			// Connection attributes pass through addAttributes, so a PASSWORD among them is
			// encrypted before it is written.
			addAttributes(dbConnectionElement, dbField.getConnectionAttribs()); // connection
			dbFieldElement.appendChild(dbConnectionElement);
		}
		else if (dbField.getType().equals("SEQUENCE"))
		{
			Element dbSeqElement = doc.createElement("SEQUENCE");
			addAttributes(dbSeqElement, dbField.getSequenceAttribs()); // sequence
			dbFieldElement.appendChild(dbSeqElement);
		}

		// Inbound and outbound arguments both become ARG elements, inbound first; nothing added
		// here marks which list an argument came from.
		if (dbField.getInboundFieldList() != null)
		{
			ArrayList inFieldList = dbField.getInboundFieldList();

			Iterator ifl = inFieldList.iterator();

			while (ifl.hasNext())
			{
				Object obj = ifl.next();

				if (obj instanceof Field)
				{
					Field field = (Field) obj;
					HashMap fieldMap = field.getTemplateAttribs();

					Element dataItem = doc.createElement("ARG");
					addAttributes(dataItem, fieldMap);

					dbFieldElement.appendChild(dataItem);
				}
			} // end while
		}
		if (dbField.getOutboundFieldList() != null)
		{
			ArrayList outFieldList = dbField.getOutboundFieldList();

			Iterator ofl = outFieldList.iterator();

			while (ofl.hasNext()) {
				Object obj = ofl.next();

				if (obj instanceof Field) {
					Field field = (Field) obj;
					HashMap fieldMap = field.getTemplateAttribs();

					Element dataItem = doc.createElement("ARG");
					addAttributes(dataItem, fieldMap);

					dbFieldElement.appendChild(dataItem);
				}
			} // end while
		}

		element.appendChild(dbFieldElement);
	}

	/**
	 * XML counterpart of getPluginJSON: a PLUGIN element with name, description, optional CLASS
	 * and PATH, and ARG children for inbound then outbound Field arguments.
	 */
	public void savePlugin(Element element, Plugin plugin, Document doc) throws Exception
	{
		Element pluginElement = doc.createElement("PLUGIN");
		
		pluginElement.setAttribute("NAME", plugin.getName());	
		pluginElement.setAttribute("DESCRIPTION", plugin.getDescription());		
		
		if (plugin.getClassName()!=null)
			pluginElement.setAttribute("CLASS", plugin.getClassName());

		if (plugin.getPluginPath()!=null)
			pluginElement.setAttribute("PATH", plugin.getPluginPath());
				
		if (plugin.getInboundFieldList() != null)
		{
			ArrayList inFieldList = plugin.getInboundFieldList();

			Iterator ifl = inFieldList.iterator();

			while (ifl.hasNext())
			{
				Object obj = ifl.next();

				if (obj instanceof Field)
				{
					Field field = (Field) obj;
					HashMap fieldMap = field.getTemplateAttribs();

					Element dataItem = doc.createElement("ARG");
					addAttributes(dataItem, fieldMap);

					pluginElement.appendChild(dataItem);
				}
			} // end while
		}
		if (plugin.getOutboundFieldList() != null)
		{
			ArrayList outFieldList = plugin.getOutboundFieldList();

			Iterator ofl = outFieldList.iterator();

			while (ofl.hasNext()) {
				Object obj = ofl.next();

				if (obj instanceof Field) {
					Field field = (Field) obj;
					HashMap fieldMap = field.getTemplateAttribs();

					Element dataItem = doc.createElement("ARG");
					addAttributes(dataItem, fieldMap);

					pluginElement.appendChild(dataItem);
				}
			} // end while
		}

		element.appendChild(pluginElement);
	}


	public void setBody(Loop newBody)
	{
		this.body = newBody;
	}

	/**
	 * Each header setter updates both the cached field and the templateHeader entry, because
	 * saveTemplate and getTemplateJSON write the header only from the map. The map must already
	 * exist or put throws a NullPointerException.
	 */
	public void setDelimiter(String newDelimiter)
	{
		this.delimiter = newDelimiter;
		this.templateHeader.put("DELIMITER", this.delimiter);
	}

	public void setRepetitionDelimiter(String newDelimiter)
	{
		this.repetitionDelimiter = newDelimiter;
		this.templateHeader.put("REPETITION_DELIMITER", newDelimiter);
	}

	public void setEscapeChar(String newDelimiter)
	{
		this.escapeChar = newDelimiter;
		this.templateHeader.put("ESCAPE_CHARACTER", this.escapeChar);
	}

	public void setSubGroupDelimiter(String newDelimiter)
	{
		this.subGroupDelimiter = newDelimiter;
		this.templateHeader.put("SUBCOMPONENT_DELIMITER", newDelimiter);
	}

	public void setGroupDelimiter(String newDelimiter)
	{
		this.groupDelimiter = newDelimiter;
		this.templateHeader.put("GROUP_SEPARATOR", this.groupDelimiter);
	}

	/**
	 * Only the field changes; the FIELDTYPE entry in templateHeader keeps its old value, while
	 * saveTemplate and getTemplateJSON read this field.
	 */
	public void setFieldTypeMap(HashMap newFieldTypeMap)
	{
		this.fieldTypeMap = newFieldTypeMap;
	}

	public void setFileType(String newFileType)
	{
		this.fileType = newFileType;
		this.templateHeader.put("FILETYPE", this.fileType);
	}
	
	public void setFileTypeVersion(String newFileTypeVersion)
	{
		this.fileTypeVersion = newFileTypeVersion;
		this.templateHeader.put("FILETYPE_VERSION", this.fileTypeVersion);
	}

	public void setTrailerLoop(Loop newTrailerLoop)
	{
		this.trailerLoop = newTrailerLoop;
	}

	public void setHeaderLoop(Loop newHeaderLoop)
	{
		this.headerLoop = newHeaderLoop;
	}

	public void setLineDelimiter(String newLineDelimiter)
	{
		this.lineDelimiter = newLineDelimiter;
		this.templateHeader.put("LINEDELIMITER", this.lineDelimiter);
	}

	public void setRecordDelimiter(String newRecordDelimiter)
	{
		this.recordDelimiter = newRecordDelimiter;
		this.templateHeader.put("RECORDDELIM", this.recordDelimiter);
	}

	/**
	 * Only the field changes; saving reads this field, not the SUBSTITUTEMAP entry of the header.
	 */
	public void setSubstituteMap(HashMap newSubstituteMap)
	{
		this.substituteMap = newSubstituteMap;
	}

	/**
	 * Replaces only the template map; the body, header and loop fields used for saving are not
	 * touched.
	 */
	public void setTemplate(HashMap newTemplate)
	{
		this.template = newTemplate;
	}

	/**
	 * Replaces the header map without refreshing the cached delimiter and type fields, which keep
	 * their values from the last parse or setter. getTemplateJSON re-reads only FILETYPE from the
	 * new map.
	 */
	public void setTemplateHeader(HashMap newTh)
	{
		this.templateHeader = newTh;
	}

	/**
	 * Stored only in the field; nothing in this class writes it to the header or the saved
	 * template.
	 */
	public void setTrailerLineId(String newTrailerLineId)
	{
		this.trailerLineId = newTrailerLineId;
	}

	public void setTrimData(String newTrimData)
	{
		this.trimData = newTrimData;
		this.templateHeader.put("TRIMDATA", this.trimData);
	}
	
	/**
	 * Has no cached field; the value lives only in the header map and is saved with it.
	 */
	public void setIncludeNull(String includeNull)
	{
		this.templateHeader.put("INCLUDE_NULL", includeNull);
	}

	public void setValBeginDelimiter(String newValBeginDelimiter)
	{
		this.valBeginDelimiter = newValBeginDelimiter;
		this.templateHeader.put("VAL_BEGIN_DELIMITER", this.valBeginDelimiter);
	}


	public void setValEndDelimiter(String newValEndDelimiter)
	{
		this.valEndDelimiter = newValEndDelimiter;
		this.templateHeader.put("VAL_END_DELIMITER", this.valEndDelimiter);
	}

	public HashMap getMasterVariableMap()
	{
		return masterVariableMap;
	}

	public String getFileName()
	{
		return fileName;
	}

	/**
	 * Changes both where saveTemplate writes and what getTemplateGroupAndName derives. The value
	 * is taken relative to the account root directory.
	 */
	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	public void setSuppAttribMissngFldIdent(
			String newSuppAttribMissngFldIdent) {
		this.suppAttribMissngFldIdent = newSuppAttribMissngFldIdent;
		
		this.templateHeader.put("SUPP_ATTRIB_MSSNG_FIELD_IDENTIFIER", this.suppAttribMissngFldIdent);
	}

	public String getSuppAttribMissngFldIdent() {
		return suppAttribMissngFldIdent;
	}
	
	public String getMessageType()
	{
		return messageType;
	}

	public void setMessageType(String newMessageType)
	{
		this.messageType = newMessageType;
		this.templateHeader.put("MESSAGE_TYPE", newMessageType);
	}
	
	public String getTriggerEvent()
	{
		return triggerEvent;
	}

	public void setTriggerEvent(String newTriggerEvent)
	{
		this.triggerEvent = newTriggerEvent;
		this.templateHeader.put("TRIGGER_EVENT", newTriggerEvent);
	}

	/**
	 * Sets both the field and the header entry, so the value is saved even though parsing does not
	 * fill the field.
	 */
	public void setSuppressEmptyRecords(String newSuppressEmptyRecords)
	{
		this.suppressEmptyRecords = newSuppressEmptyRecords;
		this.templateHeader.put("SUPPRESS_EMPTY_RECORDS", this.suppressEmptyRecords);
	}

	public String getSuppressEmptyRecords()
	{
		return suppressEmptyRecords;
	}
	
	
  /**
   * Chooses an icon name from the file type, the item kind and a repeat flag given as text. XML
   * maps RECORD to ELEMENT or REPEATING_ELEMENT and FIELD to ATTRIBUTE. DATABASE maps RECORD to
   * QUERY and FIELD to DATABASE_FIELD. Other types map RECORD to RECORD or RECORD_LOOP and
   * FIELD_GROUP to FIELD_GROUP or REPEATING_FIELD_GROUP. Any other kind, or a null type, is
   * returned unchanged.
   */
  private String getIconDisplay(String type, String object, String repeatingStr)
  {
    String returnType = object;

    try
    {
      // Boolean.valueOf gives true only for true in any case, so the empty string passed for
      // comments and variables means not repeating.
      boolean repeating = Boolean.valueOf(repeatingStr);
      if (object != null && type != null)
      {
        if (type.equalsIgnoreCase("XML"))
        {
          if (object.equalsIgnoreCase("RECORD"))
          {
            if (repeating)
              returnType = "REPEATING_ELEMENT";
            else returnType = "ELEMENT";
          }
          else if (object.equalsIgnoreCase("FIELD"))
          {
            returnType = "ATTRIBUTE";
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
        {
          // all other formats
          if (object.equalsIgnoreCase("RECORD"))
          {
            // Gives the same answer as the repeating flag parsed above, since both accept true in
            // any case.
            if("true".equalsIgnoreCase(repeatingStr))
              returnType = "RECORD_LOOP";
            else returnType = "RECORD";
          }
          else if (object.equalsIgnoreCase("FIELD_GROUP"))
          {
            if(repeating)
              returnType = "REPEATING_FIELD_GROUP";
            else returnType = "FIELD_GROUP";
          }
          else if (object.equalsIgnoreCase("FIELD"))
          {
            returnType = "FIELD";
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
}
