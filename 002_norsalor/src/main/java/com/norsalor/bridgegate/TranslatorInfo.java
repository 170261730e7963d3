package com.norsalor.bridgegate;

import com.norsalor.util.GeneralUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TranslatorInfo
{

	private volatile boolean largeTranslateOption = false;

	private ArrayList<OutputTemplateXMLParser> outTemplateParsers = new ArrayList<OutputTemplateXMLParser>();

	private Map datacollectorattribs = new HashMap();

	private Record body = new Record();

	private Map templateheader = new HashMap();

	private String templatefile = null;

	private Record lastRecord = null;

	private String lastGroupByVal = null;

	private String currentGroupByVal = null;

	private String groupRecType = null;

	private String groupMapName = null;

	private String lineDelimiter = null;

	private int lineLength = 0;

	private boolean templateFound = true;

	private long recordCount = 0;

	private String headerRecType = "";

	private String trailerRecType = "";

	private String comName = "";

	private HashMap conditionStructure = new HashMap();

	private ArrayList conditionList = new ArrayList();

	private String bodyoverride = null;

	private String bodyoverrideParent = null;

	private long relationPosition = 0L;

	private boolean trimData = true; // default to true

	private boolean uncsv = true; // default to true

	private long bytesProcessed = 0L;

	/**
	 * Insertion-ordered so the formatted counts list record types in the order first seen.
	 */
	private Map<String, String> recordCounts = new LinkedHashMap<String, String>();

	private boolean ignoreInboundMappingError = false;

	private boolean stopTranslatingOnError = false;

	private boolean validateInboundData = false;

	private boolean elementValidateInboundData = false;

	private boolean segmentValidateInboundData = false;

	private boolean functionalGroupValidateInboundData = false;

	private boolean transactionSetValidateInboundData = false;

	private boolean calledSendDataIfBodyIsEmpty = false;

	private boolean dataExists;

	private boolean suppresEDIExcessElements = false;

	private boolean urlDecode = false;


	public TranslatorInfo()
	{
	}// end TranslatorInfo

	public Record getBody()
	{
		return body;
	}// end getBody


	/**
	 * Returns the first child record whose type is neither the header nor the trailer type, or
	 * null if there is none.
	 */
	public Record getBodyRecord()
	{
		Record retVal = null;
		if (body != null)
		{
			for (Iterator itr = body.getRecordList().iterator(); itr.hasNext();)
			{
				Record rec = (Record) itr.next();
				if (!headerRecType.equals(rec.getRecordType()) && !trailerRecType.equals(rec.getRecordType()))
				{
					retVal = rec;
					break;
				}
			}
		}
		return retVal;
	}// end getBodyRecord


	public void setBody(Record body)
	{
		this.body = body;
	}// end setBody


	public Map getDatacollectorattribs()
	{
		return datacollectorattribs;
	}


	public void setDatacollectorattribs(Map datacollectorattribs)
	{
		this.datacollectorattribs = datacollectorattribs;
	}// end setDataCollectorAttribs


	public ArrayList<OutputTemplateXMLParser> getOutTemplateParsers()
	{
		return outTemplateParsers;
	}// end getOutTemplateParser


	public void setOutTemplateParsers(ArrayList parsers)
	{
		this.outTemplateParsers = parsers;
	}// end setOutTemplateParser


	public String getTemplatefile()
	{
		return templatefile;
	}// end getTemplatefile


	public void setTemplatefile(String templatefile)
	{
		this.templatefile = templatefile;
	}// end setTemplateFile


	public Map getTemplateheader()
	{
		return templateheader;
	}// end getTemplateheader


	public Map<String, Object> getTemplateHeader()
	{
		return this.templateheader;
	}// end getTemplateHeader


	/**
	 * The header drives three flags: TRIMDATA and UNCSV default to true, URLDECODE to false, when
	 * a key is missing.
	 */
	public void setTemplateheader(Map th)
	{
		templateheader = th;
		// A null header map throws NullPointerException here, after the field has already been
		// replaced.
		setTrimData(GeneralUtil.isTrue((String) templateheader.get("TRIMDATA"), true));
		setUncsv(GeneralUtil.isTrue((String) templateheader.get("UNCSV"), true));
		setUrlDecode(GeneralUtil.isTrue((String) templateheader.get("URLDECODE"), false));
	}// end setTemplateheader


	public void setTemplateHeader(Map hm)
	{
		setTemplateheader(hm);
	}// end setTemplateHeader


	public Record getLastRecord()
	{
		return lastRecord;
	}// end getLastRecord


	public void setLastRecord(Record lastRecord)
	{
		this.lastRecord = lastRecord;
	}// end setLastRecord


	public String getGroupMapName()
	{
		return groupMapName;
	}// end getGroupMapName


	public void setGroupMapName(String groupMapName)
	{
		this.groupMapName = groupMapName;
	}// end setGroupMapName


	public String getGroupRecType()
	{
		return groupRecType;
	}// end getGroupRecType


	public void setGroupRecType(String groupRecType)
	{
		this.groupRecType = groupRecType;
	}// end setGroupRecType


	public String getLastGroupByVal()
	{
		return lastGroupByVal;
	}// end getLastGroupByVal


	public void setLastGroupByVal(String lastGroupByVal)
	{
		this.lastGroupByVal = lastGroupByVal;
	}// end setLastGroupByVal


	public String getCurrentGroupByVal()
	{
		return currentGroupByVal;
	}// end getCurrentGroupByVal


	public void setCurrentGroupByVal(String currentGroupByVal)
	{
		this.currentGroupByVal = currentGroupByVal;
	}// end setCurrentGroupByVal


	public String getLineDelimiter()
	{
		return this.lineDelimiter;
	}// end getLineDelimiter


	/**
	 * Also writes the delimiter into the template header map, so the header must not be null when
	 * this is called.
	 */
	public void setLineDelimiter(String lineDelimiter)
	{
		this.lineDelimiter = lineDelimiter;
		getTemplateHeader().put("LINEDELIMITER", lineDelimiter);
	}// end setLineDelimiter


	public boolean isTemplateFound()
	{
		return templateFound;
	}// end isTemplateFound


	public void setTemplateFound(boolean b)
	{
		templateFound = b;
	}// end setTemplateFound


	public long getRecordCount()
	{
		return recordCount;
	}// end getRecordCount


	public void setRecordCount(long l)
	{
		recordCount = l;
	}// end setRecordCount


	/**
	 * Counts one record and adds its length in characters to the byte total; a null record is
	 * counted but adds no bytes.
	 */
	public void incrementRecordCount(String rec)
	{
		recordCount++;
		if (rec != null)
		{
			addBytesProcessed(rec.length());
		}// end if rec not null
	}// end incrementRecordCount


	public String getHeaderRecType()
	{
		return headerRecType;
	}// end getHeaderRecType


	public void setHeaderRecType(String string)
	{
		headerRecType = string;
	}// end setHeaderRecType


	public String getTrailerRecType()
	{
		return trailerRecType;
	}// end getTrailerRecType


	public void setTrailerRecType(String string)
	{
		trailerRecType = string;
	}// end setTrailerRecType


	public String getComName()
	{
		return comName;
	}// end getComName


	public void setComName(String string)
	{
		comName = string;
	}// end setComName


	/**
	 * The given list replaces the flat condition list, but its conditions are appended to any
	 * existing groups in the parent-keyed map, so calling this twice adds duplicates to that map.
	 */
	public void setConditionStructure(ArrayList val)
	{
		if (val != null)
		{
			conditionList = val;
			for (Iterator itr = val.iterator(); itr.hasNext();)
			{
				try
				{
					Condition cond = (Condition) itr.next();
					String parent = cond.getParentString();

					ArrayList condList = (ArrayList) conditionStructure.get(parent);
					if (condList == null)
					{
						condList = new ArrayList();
						conditionStructure.put(parent, condList);
					}// end if condList null
					condList.add(cond);
				}// end try
				catch (Exception ex)
				{
					ex.printStackTrace();
				}// end catch
			}// end for coditionList
		}// end if val not null
	}// end setConditionStructure


	public ArrayList getConditionList(String parent)
	{
		// A null or empty parent maps to the "NONE" key; returns null when that parent has no
		// conditions.
		if ((parent == null) || (parent.length() == 0))
			parent = "NONE";
		return (ArrayList) conditionStructure.get(parent);
	}// end getConditionList


	public ArrayList getConditionList()
	{
		return conditionList;
	}// end getConditionList


	public List<Condition> getConditionList(Record record)
	{
		List<Condition> list = null;

		if ((record != null) && (record.getName() != null) && !record.getName().isEmpty())
		{
			// Conditions are first looked up by parent path plus name joined with the record
			// separator character U+001E, then by the bare record name as a fallback.
			String recordString = record.getParentString("NONE") + "\u001e" + record.getName();
			list = (List<Condition>) conditionStructure.get(recordString);

			// Returns null when neither key has conditions; the "NONE" bucket is used only when
			// the record or its name is missing.
			if (list == null)
				list = (List<Condition>) conditionStructure.get(record.getName());

			return list;
		}
		else
		{
			return getConditionList("NONE");
		}// end else record null
	}// end getConditionList


	/**
	 * @return - name of BODY overide
	 */
	@Deprecated
	public String getBodyoverride()
	{
		return bodyoverride;
	}// end getBodyoverride


	/**
	 * @param string
	 *            name of overridden body
	 */
	@Deprecated
	public void setBodyoverride(String string)
	{
		// A null argument leaves the current override unchanged.
		if (string != null)
		{
			bodyoverride = string;
		}// end if string not null
	}// end setBodyoverride


	/**
	 * @return - parent of BODY overide
	 */
	@Deprecated
	public String getBodyoverrideParent()
	{
		return bodyoverrideParent;
	}// end getBodyoverrideParent


	/**
	 * @param string
	 *            parent of overridden body
	 */
	@Deprecated
	public void setBodyoverrideParent(String string)
	{
		if (string != null)
		{
			// The parent is stored upper-cased, so comparisons against it must use upper case.
			bodyoverrideParent = string.toUpperCase();
		}// end if string not null
	}// end setBodyoverrideParent


	public int getLineLength()
	{
		return this.lineLength;
	}// end getLineLength


	public void setLineLength(int i)
	{
		lineLength = i;
	}// end setLineLength


	/**
	 * Pre-increments, so the first position returned is 1.
	 */
	public long getNextRelationPos()
	{
		relationPosition++;
		return relationPosition;
	}// end getNextRelationPos


	public boolean isTrimData()
	{
		return trimData;
	}


	public boolean isUncsv()
	{
		return uncsv;
	}


	public void setTrimData(boolean b)
	{
		trimData = b;
	}


	public void setUncsv(boolean b)
	{
		uncsv = b;
	}


	public long getBytesProcessed()
	{
		return bytesProcessed;
	}


	public void addBytesProcessed(long inBytesProcessed)
	{
		bytesProcessed += inBytesProcessed;
	}


	/**
	 * Despite its name this returns nothing: it copies encodings between the inbound field and the
	 * first matching outbound field, in both directions, then stops.
	 */
	public void getOutFieldEncoding(Field inField)
	{
		// If encoding has already been set, then stop.
		if (inField.getOutFieldEncoding() != null)
		{
			return;
		}
		// If there are no out template parsers, then stop.
		if (outTemplateParsers == null)
		{
			return;
		}
		// Search out template parsers for matching field.
		for (Iterator otpIter = outTemplateParsers.iterator(); otpIter.hasNext();)
		{
			OutputTemplateXMLParser outParser = (OutputTemplateXMLParser) otpIter.next();
			// Sections are searched in the order body, file header loop, file footer loop; the
			// first match wins.
			List sections = new ArrayList(3);
			sections.add(outParser.getBody());
			sections.add(outParser.getFileHeaderLoop());
			sections.add(outParser.getFileFooterLoop());
			for (Iterator sectIter = sections.iterator(); sectIter.hasNext();)
			{
				Loop section = (Loop) sectIter.next();
				if (section != null)
				{
					Field outField = getOutField(inField, section.getFieldList());
					if (outField != null)
					{
						inField.setOutFieldEncoding(outField.getEncodingOverride());
						outField.setInFieldEncoding(inField.getEncodingOverride());
						// Found a match so stop.
						return;
					}// end if out field found
				}// end if section not null
			}// end for each out template section
		}// end for each output parser
	}// end getOutFieldEncoding


	/**
	 * Search of out template looking for field based on record type and map
	 * name.
	 * 
	 * @param inField
	 * @param outFieldList
	 * @return
	 */
	private Field getOutField(Field inField, ArrayList outFieldList)
	{
		if (outFieldList == null)
		{
			return null;
		}
		String inRecType = inField.getRecordType();
		String mapName = inField.getMapName();
		if ((inRecType != null) && (mapName != null))
		{
			for (Iterator fieldIter = outFieldList.iterator(); fieldIter.hasNext();)
			{
				Object obj = fieldIter.next();
				if (obj instanceof Loop)
				{
					Field outField = getOutField(inField, ((Loop) obj).getFieldList());
					if (outField != null)
					{
						return outField;
					}
				}
				else if (obj instanceof Field)
				{
					Field outField = (Field) obj;
					if (inRecType.equals(outField.getRecordType()) && mapName.equals(outField.getMapName()))
					{
						return outField;
					}
				}
				else if (obj instanceof ConditionalFields)
				{
					ConditionalFields condFields = (ConditionalFields) obj;
					Field outField = getOutField(inField, condFields.getFieldList());
					if (outField != null)
					{
						return outField;
					}
				}
			}
		}
		return null;
	}


	public Map<String, String> getRecordCounts()
	{
		return this.recordCounts;
	}


	/**
	 * Replacing the map with a plain HashMap loses the first-seen ordering of the formatted
	 * output.
	 */
	public void setRecordCounts(HashMap<String, String> recordCounts)
	{
		this.recordCounts = recordCounts;
	}// end setRecordCounts


	/**
	 * Counts are kept as decimal strings; a stored value that is not a number throws
	 * NumberFormatException.
	 */
	public void addRecordCount(String recType)
	{
		String sRecCount = recordCounts.get(recType);
		if (sRecCount == null)
		{
			sRecCount = "0";
		}
		Long recCount = Long.valueOf(sRecCount);
		recordCounts.put(recType, (recCount + 1) + "");
	}// end addRecordCount


	/**
	 * Produces "type: count" pairs joined by ", ", e.g. "H: 1, D: 5".
	 */
	public String getRecordCountsFormatted()
	{
		StringBuilder sb = new StringBuilder();
		for (Iterator itr = recordCounts.keySet().iterator(); itr.hasNext();)
		{
			String key = (String) itr.next();
			String val = recordCounts.get(key);
			sb.append(key + ": " + val);
			if (itr.hasNext())
			{
				sb.append(", ");
			}
		}
		return sb.toString();
	}// end getRecordCountsFormatted


	public boolean isStopTranslatingOnError()
	{
		return stopTranslatingOnError;
	}// end isStopTranslatingOnError


	public void setStopTranslatingOnError(boolean inBool)
	{
		stopTranslatingOnError = inBool;
	}// end setStopTranslatingOnError


	public boolean isElementValidateInboundData()
	{
		return elementValidateInboundData;
	}// end isElementValidateInboundData


	public void setElementValidateInboundData(boolean inBool)
	{
		elementValidateInboundData = inBool;
	}// end setElementValidateInboundData


	public boolean isSegmentValidateInboundData()
	{
		return segmentValidateInboundData;
	}// end isSegmentValidateInboundData


	public void setSegmentValidateInboundData(boolean inBool)
	{
		segmentValidateInboundData = inBool;
	}// end setSegmentValidateInboundData


	public boolean isTransactionSetValidateInboundData()
	{
		return transactionSetValidateInboundData;
	}// end isTransactionSetValidateInboundData


	public void setTransactionSetValidateInboundData(boolean inBool)
	{
		this.transactionSetValidateInboundData = inBool;
	}// end setTransactionSetValidateInboundData


	public boolean isFunctionalGroupValidateInboundData()
	{
		return functionalGroupValidateInboundData;
	}// end isFunctionalGroupValidateInboundData


	public void setFunctionalGroupValidateInboundData(boolean inBool)
	{
		this.functionalGroupValidateInboundData = inBool;
	}// end setFunctionalGroupValidateInboundData


	public boolean isValidateInboundData()
	{
		return validateInboundData;
	}// end isValidateInboundData


	public void setValidateInboundData(boolean inBool)
	{
		this.validateInboundData = inBool;
	}// end setValidateInboundData


	public boolean isSuppresEDIExcessElements()
	{
		return suppresEDIExcessElements;
	}


	public void setSuppresEDIExcessElements(boolean suppresEDIExcessElements)
	{
		this.suppresEDIExcessElements = suppresEDIExcessElements;
	}// end setSuppresEDIExcessElements


	public boolean isUrlDecode()
	{
		return urlDecode;
	}


	public void setUrlDecode(boolean urlDecode)
	{
		this.urlDecode = urlDecode;
	}// end setUrlDecode


	public boolean isLargeTranslateOption()
	{
		return largeTranslateOption;
	}// end isLargeTranslateOption


	public void setLargeTranslateOption(boolean largeTranslateOption)
	{
		this.largeTranslateOption = largeTranslateOption;
	}// end setLargeTranslateOption


	/**
	 * @return Returns the ignoreInboundMappingError.
	 */
	public boolean isIgnoreInboundMappingError()
	{
		return ignoreInboundMappingError;
	}// end isIgnoreInboundMappingError


	/**
	 * @param ignoreInboundMappingError
	 *            The ignoreInboundMappingError to set.
	 */
	public void setIgnoreInboundMappingError(boolean ignoreInboundMappingError)
	{
		this.ignoreInboundMappingError = ignoreInboundMappingError;
	}// end setIgnoreInboundMappingError


	/**
	 * @return Returns the calledSendDataIfBodyIsEmpty.
	 */
	public boolean isCalledSendDataIfBodyIsEmpty()
	{
		return calledSendDataIfBodyIsEmpty;
	}// end isCalledSendDataIfBodyIsEmpty


	/**
	 * @param calledSendDataIfBodyIsEmpty
	 *            The calledSendDataIfBodyIsEmpty to set.
	 */
	public void setCalledSendDataIfBodyIsEmpty(boolean calledSendDataIfBodyIsEmpty)
	{
		this.calledSendDataIfBodyIsEmpty = calledSendDataIfBodyIsEmpty;
	}// end setCalledSendDataIfBodyIsEmpty


	public boolean isDataExists()
	{
		return dataExists;
	}


	/**
	 * @param dataExists
	 *            The dataExists to set.
	 */
	public void setDataExists(boolean dataExists)
	{
		this.dataExists = dataExists;
	}// end setDataExists


	/**
	 * Checks to see if we have only one outbound template and that one outbound
	 * template is JSON
	 * 
	 * @return
	 */
	public boolean isSingleOutboundJSON()
	{
		boolean retval = false;
		try
		{
			// True only for exactly one outbound parser whose file type is JSON, ignoring case.
			if ((outTemplateParsers != null) && (outTemplateParsers.size() == 1))
			{
				if ("JSON".equalsIgnoreCase(outTemplateParsers.get(0).getFileType()))
				{
					retval = true;
				}// end if json type
			}// end if 1 out parser
		}// end try
		catch (Exception ex)
		{
			ex.printStackTrace();
		}// end catch
		return retval;
	}// end isSingleOutboundJSON


	/**
	 * Checks the inbound template for DATA_TYPE==JSON or FILETYPE==JSON
	 * 
	 * @return
	 */
	public boolean isInboundJSON()
	{
		boolean retval = false;
		try
		{
			if (templateheader != null)
			{
				// Either FILETYPE or DATA_TYPE being JSON, ignoring case, marks the inbound data
				// as JSON; a non-String value raises ClassCastException, which is printed and
				// treated as false.
				if (("JSON".equalsIgnoreCase((String) templateheader.get("FILETYPE"))) || ("JSON".equalsIgnoreCase((String) templateheader.get("DATA_TYPE"))))
				{
					retval = true;
				}// end if FILETYPE==JSON or DATA_TYPE == JSON
			}// end if headers not null
		}// end try
		catch (Exception ex)
		{
			ex.printStackTrace();
		}// end catch
		return retval;
	}// end isInboundJSON


	/**
	 * @return Returns the conditionStructure.
	 */
	public HashMap getConditionStructure()
	{
		return conditionStructure;
	}// end getConditionStructure
}
