/*
 * Turns inbound records, one call at a time, into a tree of Relation objects for a workflow
 * translation. For each String or byte[] record, parseRecord finds the template Record, either by
 * the given type or by evaluating template conditions, then lets a subclass fill a new Relation
 * and attaches it under its parent in the accumulated relation. When a new top-level record
 * arrives, the finished top-level relation goes to the data handler queue, at once or only when
 * the group-by value changes. Field values pass through unescaping, unCSV, URL decoding, number
 * precision and date parsing before they are stored in relation maps and reported. State is shared
 * with the Translator and its TranslatorInfo (last record, group-by values, record counts), so the
 * translator, data type, data handler and work item id must be set before parseRecord is called.
 */
package com.norsalor.bridgegate.parser;

import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.Condition;
import com.norsalor.bridgegate.DataWriteManager;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.IDataHandler;
import com.norsalor.bridgegate.IRelation;
import com.norsalor.bridgegate.InboundTemplate;
import com.norsalor.bridgegate.NullObject;
import com.norsalor.bridgegate.Record;
import com.norsalor.bridgegate.Relation;
import com.norsalor.bridgegate.ReportField;
import com.norsalor.bridgegate.Translator;
import com.norsalor.bridgegate.TranslatorInfo;
import com.norsalor.bridgegate.datatypes.IDataType;
import com.norsalor.bridgegate.db.DataDepotPersister;
import com.norsalor.bridgegate.db.ReportFieldPersister;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.DateUtil;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.bridgegate.workflow.IWorkflowItem;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.util.DataFormatUtil;
import com.norsalor.util.log.Log;

import gnu.trove.map.hash.THashMap;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.poi.hssf.usermodel.HSSFDateUtil;

public class Parser implements IParser
{
	/**
	 * Caps the messages from the record-not-found path and from reportTranslationError, which
	 * share errorMsgCnt: counts 0 to 9 give ten plain messages, count 10 gives one more with the
	 * limit notice appended, and from 11 on nothing is added.
	 */
	private static final int MAX_ERROR_LIMIT= 10;
	/**
	 * Private and only ever incremented in this class, so the message cap holds for the whole life
	 * of this parser instance.
	 */
	private int errorMsgCnt = 0;
	/**
	 * Grows only for DATABASE input, by the character length of each non-empty stored value.
	 */
	private long byteCount = 0;
	/**
	 * Record number of the record being parsed; it is stamped onto each relation built for that
	 * record.
	 */
	private int recNum;
	/**
	 * When true, escape characters are stripped from split segments and from field values before
	 * they are stored.
	 */
	private boolean unescapeInboundDelimiters = false;
	/* contains data from the file's header, if any         */
	private Relation fileHeader = new Relation();
	/* contains data from the file's trailer, if any        */
	private Relation fileTrailer = new Relation();
	/* holds TranslatorInfo and wfSession */
	private Translator translator = null;
	/* holds WF-level data  */
	private WFSession wfSession = null;
	private DataWriteManager dataWriteManager = null;
	private SimpleDateFormat formatter = new SimpleDateFormat();
	/**
	 * One ParsePosition shared by every parseDate call on this instance.
	 */
	private ParsePosition parsePos = new ParsePosition(0);
	/*holds the inbound data type        			*/
	private IDataType dataType;
	/**
	 * Receives each completed top-level relation through queueOutRecord.
	 */
	private IDataHandler dataHandler;
	/**
	 * Local copy of the group-by values held in TranslatorInfo; parseRecord resets both to null
	 * and addToQueue refreshes them.
	 */
	private String lastGroupByVal = null;
	private String currentGroupByVal = null;
	/**
	 * Pattern of the field most recently handled by processParsedValue.
	 */
	private String pattern = null;
	private String wfItemId;
	private String relationFileName = null;
	/**
	 * Filled lazily from the work item by getInboundEncoding, or set directly.
	 */
	private String inboundEncoding = null;
	/* List of errors as Strings                   	*/
	private List<String> translationErrors;
	/**
	 * Stored and returned through its accessors only.
	 */
	private InboundTemplate inTemplate;

	/**
	 * Package-private, so only classes in this package, subclasses among them, can construct a
	 * parser.
	 */
	Parser() {
	}

	/**
	 * Reads the encoding from the work item once and keeps it. If the translator or its work item
	 * is not available yet, the NullPointerException is caught and null is returned; the field
	 * stays null, so the next call tries again.
	 */
	@Override
	public String getInboundEncoding() {
		if (inboundEncoding==null) {
			try	{
				inboundEncoding = translator.getWfItem().getInboundEncoding();
			}
			catch (NullPointerException ex) {
				/*-- work item not available yet, leave the encoding unset --*/
				Log.debug(getWfKey(), getClass(), "No inbound encoding set, returning null");
			}
		}
		return inboundEncoding;
	}
	
	/**
	 * Runs at the start of every parseRecord. It stores the record number and refreshes wfSession
	 * from the translator, and it does both while holding this parser's monitor.
	 */
	public void initParseRecord(int recNumber) {
		synchronized (this)
		{
			setRecordNumber(recNumber);
			this.wfSession = translator.getWfSession();
		}
	}
	
	/**
	 * Always false for this base parser.
	 */
	@Override
	public boolean isLargeTranslateOption(){
		return false;
	}
	/**
	 * Called from parseRecord.  Sub-classes must kick off the parsing for the Object
	 * during this method and put the parsed data into the given Relation.
	 * @param record
	 * @param oRecord
	 * @param relation
	 * @throws BridgeGateParseException
	 */
	protected void parseRecord(Record record, Object oRecord, Relation relation) throws BridgeGateParseException
	{
		// This base version always throws, so a plain Parser cannot parse; the public parseRecord
		// calls this method, and subclasses override it to fill the given relation.
		throw new BridgeGateParseException("Do not instantiate the parser directly -- instantiate children");
	}
	
	/**
	 * Decides whether the accumulated relation is finished before the current record is attached
	 * to it. Only a top-level record (parent "NONE") can close it. In group mode it is queued only
	 * when the group-by value changes. Otherwise the previous root is queued unless it is the file
	 * header, and a fresh empty relation takes its place.
	 */
	public Relation preProcessRecord(Record record, Relation retRelation, String parent, int recNumber)
			throws BridgeGateParseException, UnsupportedEncodingException
	{		
		// Because && binds tighter than ||, XML input meets this condition whenever the parent is
		// "NONE", even if retRelation is empty or has no parent; other input needs a non-empty
		// relation that has a parent.
		if ("NONE" == parent && (retRelation != null && !retRelation.isEmpty() && retRelation.getParentRelation() != null || dataType.isXML()))
		{	
			//relation is complete, queue it up
			boolean isHeaderRelation = setHeaderRelation(retRelation);
			if(translator.getTranslatorInfo().getGroupRecType()!=null)
			{
				// Group mode: the relation is flushed only when the group-by value differs from
				// the previous one, and checkCondTemplates is raised on a flush.
				retRelation = addToQueue(retRelation,recNumber,true);
				// Saves the current value as the last one, so the next top-level record is
				// compared against it.
				translator.getTranslatorInfo().setLastGroupByVal(currentGroupByVal);
			}
			else
			{
				// A freshly created relation has no type yet, so nothing is queued for the first
				// record; header relations are also skipped.
				if (retRelation.getType() != null && !isHeaderRelation)
				{
					// The root ancestor is queued, not the child relation that happens to be held.
					dataHandler.queueOutRecord(retRelation.getParentRelation("NONE"), wfSession, translator.getTranslatorInfo());						
				}
				// The next top-level record starts from a new empty root stamped with the current
				// record number.
				retRelation = new Relation();
				retRelation.setRecordNumber(getRecordNumber());
			}
			// Outside test workflows, each completed top-level record is written to the data depot
			// under the current transaction id.
			if (!wfSession.isTestWorkflow()) {
				DataDepotPersister.getInstance().writeRecord(wfSession.getTransaction().getTransactionId(), true,null);
			}
		}
		return retRelation;
	}
	/**
	 * Queues the root and starts a new relation only when both group-by values are set and differ.
	 * For example, last "A" and current "B" flushes; last "A" and current "A" keeps appending; a
	 * null last value, as on the first record, never flushes.
	 */
	public Relation addToQueue(Relation retRelation, int recNumber,boolean checkCondTemplates) throws BridgeGateParseException{
		lastGroupByVal = translator.getTranslatorInfo().getLastGroupByVal();
		currentGroupByVal = translator.getTranslatorInfo().getCurrentGroupByVal();
		if (lastGroupByVal != null && currentGroupByVal != null && !currentGroupByVal.equals(lastGroupByVal)) {
			dataHandler.queueOutRecord(retRelation.getParentRelation("NONE"), wfSession, translator.getTranslatorInfo());				
			
			retRelation = new Relation();
			retRelation.setRecordNumber(getRecordNumber());
			// While this flag is set, getRecordFromBody will not use its default top-level record
			// fallback; getRecordFromType clears the flag once the header record type is matched.
			if(checkCondTemplates){
				translator.setCheckCondTemplates(true);
			}
		}
		return retRelation;
	}
	/**
	 * Parses one inbound record. It converts the input to text, finds the matching template Record
	 * and lets preProcessRecord close off the previous top-level relation. The subclass then fills
	 * a new relation, which is typed, numbered and attached under its parent. It returns the new
	 * relation, or, when no record matches, the accumulated relation with a null parsed record.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Relation parseRecord(Object oRecord, Relation retRelation, String recordType, int recNumber)
		throws BridgeGateParseException, UnsupportedEncodingException {
		Relation newRelation = null;
		try
		{
		initParseRecord(recNumber);
		String parent = null;
		Record record = null;
		// Cleared for each record; addToQueue reads them again from TranslatorInfo.
		lastGroupByVal = null;
		currentGroupByVal = null;
		// Returns null for any input that is neither a String nor a byte[]; byte arrays are
		// decoded with the inbound encoding.
		String  recStr = getRecordAsString(oRecord);
		// The base processDelimiters returns the text unchanged; subclasses can adjust it here.
		recStr = processDelimiters(recStr, retRelation);
		if (!dataType.isXML())
		{
			
			// A known record type is looked up directly in the template body; a null type triggers
			// detection by condition.
			record = extractRecord(recordType, recStr);
			if (record == null)
			{
				// An error is reported only when a status container exists for this work item;
				// empty lines produce no message and do not count toward the cap.
				if (wfSession.getStatusContainer(wfItemId) != null && recStr != null )
				{
					if (recStr.length()>0 && errorMsgCnt<MAX_ERROR_LIMIT) {
						wfSession.getStatusContainer(wfItemId).addTranslationError(LocalizedText.encodeKey("ERR_REC_NOT_FOUND_REC_NUM_") + recNumber + "  " + "\"" + recStr + "\"" + "  ");
						errorMsgCnt++;
					}
					else if (errorMsgCnt==MAX_ERROR_LIMIT)
					{
						wfSession.getStatusContainer(wfItemId).addTranslationError(LocalizedText.encodeKey("ERR_REC_NOT_FOUND_REC_NUM_") + recNumber + "  " + "\"" + recStr + "\"" + "  " + LocalizedText.encodeKey("ERR_EXCPT_LIMIT"));
						errorMsgCnt++;						
					}
				}
				// A null parsed record on the returned relation tells the caller that this input
				// matched no template record.
				retRelation.setParsedRelationRecord(null);
				return retRelation;
			}
			// The incoming recordType is replaced by the matched record's own type, which is then
			// counted in TranslatorInfo.
			recordType			= record.getRecordType();
			translator.getTranslatorInfo().addRecordCount(recordType);
			parent = record.getParent();
		}
		else
		{
			// For XML input the record stays null, so the data type is not replaced below and the
			// XML check further down throws.
			parent = "NONE";
			recordType = "BODY";
		}
		// May queue the previous top-level relation and hand back a new empty one.
		retRelation = preProcessRecord(record, retRelation, parent, recNumber);
		translator.getTranslatorInfo().incrementRecordCount(recStr);

		/*-- apply new datatype if record has it and datatype isn't BYTE_DELIMITED already --*/
		if (record != null && record.getDataType() != null && !dataType.isBYTE_DELIMITED()) {
			this.dataType = record.getDataType();
		}
		if (dataType != null)
		{
			// Holds only this record's fields; postProcessRecord links it into the accumulated
			// tree.
			newRelation = new Relation();
			//	put data into newRelation
			if (dataType.isXML())
			{
				throw new BridgeGateParseException("XML Data Types should not use this parser");
			}
			else
			{
				parseRecord(record, oRecord, newRelation);
			}
			finalizeRelation(newRelation, record);
			//	re-align relations
			retRelation = postProcessRecord(retRelation, record, recNumber, parent, newRelation);
		}
		// With no data type nothing was parsed, so the accumulated relation becomes the result.
		if (newRelation == null ) {
			newRelation = retRelation;
		}
		// A relation whose type equals the template's trailer type is kept as fileTrailer.
		if (newRelation.getType()!= null && newRelation.getType().equals(translator.getTranslatorInfo().getTrailerRecType()))
		{
			fileTrailer = newRelation;
		}
		wfSession.incrementRecTypeCount(recordType);
		// getRecordFromType resolves the next detected type relative to this record.
		translator.getTranslatorInfo().setLastRecord(record);
		newRelation.setParsedRelationRecord(record);
		
		}catch (Exception ex){
			// Any exception is printed and passed on to the caller.
			ex.printStackTrace();
			// The exception is printed and then rethrown unchanged to the caller.
			throw ex;
		}
		return newRelation;
	}
	/**
	 * Links newRelation into the accumulated tree. The parent relation is looked up by the
	 * record's parent type, and if that lookup returns null, retRelation itself becomes the
	 * parent. newRelation is appended to the parent's list under its record type, so records of
	 * the same type keep their input order.
	 */
	public Relation postProcessRecord(Relation retRelation,Record record, int recNumber,String parent,Relation newRelation) throws BridgeGateParseException{
		String recordType = record.getRecordType();
		// Group-mode check for top-level records, made again here without raising
		// checkCondTemplates.
		if ("NONE" == parent && translator.getTranslatorInfo()!=null && translator.getTranslatorInfo().getGroupRecType()!=null ) {
			retRelation = addToQueue(retRelation,recNumber,false);
			translator.getTranslatorInfo().setLastGroupByVal(currentGroupByVal);
		}
		ArrayList recordList = null;
		Relation parentRelation = retRelation.getParentRelation(parent);	
		if (parentRelation==null) {
			parentRelation = retRelation;
		} 
		// A trailer gets no parent link, but it is still added to the parent's list below.
		if (!newRelation.getType().equals(translator.getTranslatorInfo().getTrailerRecType()))
		{
			newRelation.setParentRelation(parentRelation);
		}
		recordList = (ArrayList)parentRelation.get(recordType);
		if (recordList==null)
		{
			recordList = new ArrayList(1);
		}
		recordList.add(newRelation);
		// Needed when the list was created here; putting an existing list back has no further
		// effect.
		parentRelation.put(recordType,recordList);
		return retRelation;
	}
	/**
	 * Reports the log fields of an XML record and of all its child records, recursing through the
	 * types listed in STRUCTUREMAP. Record-level log fields are reported first, then each field
	 * flagged as a log field on every instance of the record. The recursion ends where
	 * getRecordByType returns null.
	 */
	public void applySrchFldsToXMLRecord(Record record, Relation newRelation)
	{
		if (record == null)
		{
			return;
		}
		// apply log fields to the list relation
		if (record.isLogField())
		{
			String ddName = record.getDataDepotID();
			String ddField = record.getDataDepotFieldID();
			String mName = record.getName();
			String parentString = record.getParentStringSimple();
			reportXMLFields(newRelation, record.getRecordType(),ddName, ddField, mName, parentString,false);
		}
		// report individual fields
		ArrayList recList = newRelation.getList(record.getRecordType(), record.getParentStringSimple());
		// Each relation here is one occurrence of this record type under the given parent path.
		Iterator itr = recList.iterator();
		while (itr.hasNext())
		{
			Relation tempRel = (Relation)itr.next();
			// set individual data values in the relation
			Iterator tempIterator = record.getFieldList().iterator();
			while (tempIterator.hasNext())
			{
				Field field = (Field)tempIterator.next();
				if (field.isLogField())
				{
					String ddName = field.getDataDepotID();
					String ddField = field.getDataDepotFieldID();
					String mName = field.getElementName();
					// Fields with no element name are looked up by their attribute name, and the
					// attribute flag is passed along.
					if (mName == null)
					{
						mName = field.getAttribName();
					}
					String parentString = record.getParentStringSimple();
					reportXMLFields(tempRel, record.getRecordType(), ddName, ddField, mName, parentString, field.isAttribute());
				}
			}
			// Outside test workflows, each record occurrence is written to the data depot once its
			// fields are reported.
			if (!wfSession.isTestWorkflow()) {
				DataDepotPersister.getInstance().writeRecord(wfSession.getTransaction().getTransactionId(), true,null);
			}
		}
		// get all log fields associated with this record's children
		HashMap structureMap = (HashMap)translator.getTranslatorInfo().getTemplateHeader().get("STRUCTUREMAP");
		Iterator itr1 = Record.getChildListForRecord(structureMap, record.getRecordType()).iterator();
		while (itr1.hasNext())
		{
			String childRecType = (String)itr1.next();
			applySrchFldsToXMLRecord(record.getRecordByType(childRecType), newRelation);
		}
	}
	
	/**
	 * Returns null when neither the explicit type nor condition detection finds a record.
	 */
	private Record extractRecord(String recordType, String recStr) {
		Record record;
		if (recordType == null) {
			record = getRecordFromBody(recStr);
		}
		else {
			record = translator.getTranslatorInfo().getBody().getRecordByType(recordType);
		}
		return record;
	}
	
	/**
	 * Looks up the header type through the relation's parent chain; on a hit the header is kept in
	 * fileHeader and true is returned.
	 */
	public boolean setHeaderRelation(Relation retRelation) {
		Relation hRel = retRelation.getParentRelation(translator.getTranslatorInfo().getHeaderRecType());
		boolean isHeaderRelation = false;
		if (hRel != null) {
			fileHeader = hRel;
			isHeaderRelation = true;
		}
		return isHeaderRelation;
	}
	/**
	 * Sets the relation's type to the record type and stamps the current record number.
	 */
	private void finalizeRelation(Relation newRelation, Record record) {
		/*-- if the relation map is still empty, place an indicator to keep this relation from being dropped --*/
		if (newRelation.getRelationMap().size() == 0) {
			// The "EMPTY" marker is written while holding the map's own monitor.
			synchronized (newRelation.getRelationMap()) {
				newRelation.getRelationMap().put("EMPTY", "EMPTY");
			}
		}
		newRelation.setType(record.getRecordType());
		newRelation.setRecordNumber(getRecordNumber());
	}

	/**
	 * Removes one trailing LINEDELIMITER if the record ends with it. For example, with "\r\n" the
	 * record "A,B\r\n" becomes "A,B"; with no delimiter configured the record is returned
	 * unchanged.
	 */
	protected String stripRecordDelimiter(String aRecord)
	{
		String recordDelimiter = (String) getTranslatorInfo().getTemplateHeader().get("LINEDELIMITER");
		int recDelimiterLength = 0;
		if (recordDelimiter != null)
		{
			recDelimiterLength = recordDelimiter.length();
		}
		if ((recDelimiterLength > 0) && aRecord.endsWith(recordDelimiter))
		{
			aRecord = aRecord.substring(0, aRecord.length() - recDelimiterLength);
		}
		return aRecord;
	}

	/* retrieves the delimiter for the field                            */
	/* if delimiter contains  "TAB" then returns actual tab character   */
	protected String getFieldDelimiter(Record record)
	{
		// Uses the record's own delimiter first, then the template DELIMITER, then "", so the
		// result is never null.
		String delimiter = record.getDelimiter();
		if ((delimiter == null) || delimiter.length() == 0)
		{
			delimiter = getFieldDelimiter();
			if ((delimiter == null) || delimiter.length() == 0)
			{
				delimiter = "";
			}
		}
		// if the delmiter is "TAB" then return a tab...
		if (delimiter.equals("TAB"))
		{
			delimiter = "\t";
		}
		
		return delimiter;
	}
	
	/**
	 * May return null when the template header has no DELIMITER.
	 */
	protected String getFieldDelimiter() {
		return (String) getTranslatorInfo().getTemplateHeader().get("DELIMITER");
	}
	
	protected String getRecordAsString(Object oRecord) throws UnsupportedEncodingException {
		String recStr = null;
		if (oRecord instanceof String) {
			recStr = (String) oRecord;
		}
		else if (oRecord instanceof byte[]) {
			recStr = new String((byte[])oRecord, getInboundEncoding());
		}
		return recStr;
	}
	
	/**
	 * Appends one field to value and returns where the next field starts. The range is checked
	 * only on begin, so end must not exceed the record length. When end >= csvLen it appends
	 * begin..end and skips delimiterLen; otherwise it appends to the end of the record and returns
	 * end + csvLen. For example, with "AB,CD", begin 0, end 2, csvLen 1 and delimiterLen 1 it
	 * appends "AB" and returns 3. An out-of-range begin is returned unchanged and nothing is
	 * appended.
	 */
	protected int getValue(int begin, int end, String aRecord, int csvLen, StringBuilder value, int delimiterLen) {
		if ((begin > -1) && (begin < aRecord.length())) {
			if (end >= csvLen) {
				value.append(aRecord.substring(begin, end));
				begin = end + delimiterLen;
			}
			else {
				value.append(aRecord.substring(begin, aRecord.length()));
				begin = end + csvLen;
			}
		}
		return begin;
	}

	/**
	 * In this class it does nothing besides the null check; subclasses can override it.
	 */
	protected void processFieldGroup(String value, FieldGroup fg, Relation parentRelation, String recordType, String repetitionDelimiter, String escapeChar){
		if (fg==null)
		{
			return;
		}
	}
	/**
	 * Stores one parsed field value in the parent relation in one of three ways. A repeating field
	 * is split on the repetition delimiter and each piece becomes a child Relation in a list under
	 * the field's map name. A field-group member goes into the group's current relation. Any other
	 * field is written straight into the parent's map.
	 */
	protected void processField(String value, Field field, Relation parentRelation, String recordType, String repetitionDelimiter,String escapeChar,int seqIndex) throws BridgeGateParseException
	{
		if ((field == null)||(value == null))
		{
			return;
		}
		
		Map recordHM = parentRelation.getRelationMap();
		boolean isFieldGroup =field.isInFieldGroup();
		String fType = field.getMapName();
		if (field.isRepeatingField())
		{
			ArrayList recordList = null;
			// make sure the existing value isn't a single string or date
			if (!(recordHM.get(fType) instanceof String) && !(recordHM.get(fType) instanceof Date))
			{
				recordList = (ArrayList)recordHM.get(fType);
			}
			if (recordList == null)
			{
				recordList = new ArrayList(1);
			}
			ArrayList<String> splitList = new ArrayList<String>();
			StringBuilder sb = new StringBuilder(value);
			int beg = 0; 
			int idx;
			// Checked before the loop consumes the builder. The loop emits no trailing empty
			// piece, so "a~b~" with "~" splits into "a" and "b", and this flag adds the final "".
			boolean sbEndsWithRepDelimAddBlank = sb.toString().endsWith(repetitionDelimiter);			
			while (sb.length() > 0) {
				idx = sb.indexOf(repetitionDelimiter, beg);
				if(idx == -1)
				{
					splitList.add(sb.toString());
					break;
				}
				if (escapeChar!=null)
				{
					// The escaped pair is searched from the start of the remaining text. For
					// example, with escape "\" and "a\~b~c", the first "~" at 2 follows the escape
					// at 1 and the character before it is "a", so the search resumes at 3. The
					// split then comes at 4, giving "a\~b". With "a\\~" the escape is itself
					// escaped, so the split happens.
					int escape_rep_idx = sb.indexOf(escapeChar+repetitionDelimiter);
					/* a repetition delimiter right after an escape char is not split on,
					 * unless that escape char is itself escaped
					 */
					if (idx==(escape_rep_idx + escapeChar.length()))
					{
						String suspectEscapeChar = null;
						if (escape_rep_idx > 0)
						{
							// grab the char(s) before the escape char
							suspectEscapeChar = sb.substring((escape_rep_idx - escapeChar.length()),escape_rep_idx);
						}
						if (!escapeChar.equals(suspectEscapeChar))
						{
							// escaped repetition delimiter, move on
							beg = idx +1;
							continue;
						}
					}
				}
				// Each piece ended by a delimiter is unescaped here; HL7 data also has its HL7
				// escape sequences replaced.
				if (unescapeInboundDelimiters) {
					if (dataType.isHL7()) {
						splitList.add(removeHL7EscapeChar(sb.substring(0, idx), escapeChar));
					}
					else {
						splitList.add(removeEscapeChar(sb.substring(0, idx),escapeChar));
					}
				}
				else {
					splitList.add(sb.substring(0, idx));
				}
				// drop the consumed segment and its delimiter
				sb.delete(0, idx + 1);
				beg = 0;
					
			}

			if(sbEndsWithRepDelimAddBlank) {
				splitList.add("");
			}
			int repIdx = 0;
			Iterator<String> itr = splitList.iterator();
			while( itr.hasNext() ) {
				// Each repetition gets its own map, so that processParsedValue writes it into a
				// separate child relation.
				Map tempHM = new THashMap(); 
				String repeatValue = itr.next();
				value = processParsedValue(recordType, field, repeatValue, tempHM,escapeChar,seqIndex);
				
				Relation repeatRelation = new Relation(tempHM);
				repeatRelation.setParentRelation(parentRelation);
				repeatRelation.setParentType(recordType);
				repeatRelation.setType(field.getMapName());
				repeatRelation.setFromRepeatingField(true);
				// A field without a name takes its description as its name, and that change stays
				// on the Field for later records.
				if(field.getName().isEmpty() && !field.getDescr().isEmpty()){
					field.setName(field.getDescr());
				}
				if(!field.getName().isEmpty()){
					// Each repetition is also recorded on the parent record by its index, and the
					// child relation is typed with the field name.
					field.getParentRecord().addRepeatedFieldValue(field.getName(),""+repIdx,repeatValue);
					repeatRelation.setType(field.getName());
				}
				recordList.add(repeatRelation);
				// update the parentRelation with the newly adjusted  relationmap
				recordHM.put(fType, recordList);
				repIdx++;
			}
			return;
		}
// end repeating field parse	
		else if	(isFieldGroup)
		{
			// add the values to the last group relation of the parent, or to a new one
			Map tempHM = new THashMap(); 
			// Repeated fields of one group fill the last group relation until a field already
			// present repeats. For example, X, Y, X gives {X, Y} followed by a new {X}.
			value = processParsedValue(recordType, field, value, tempHM,escapeChar,seqIndex);
			String groupType = field.getParentRecord().getRecordType();
			ArrayList groupRelList = (ArrayList)parentRelation.get(groupType);
			if (groupRelList == null) {
				groupRelList = new  ArrayList();
				parentRelation.put(groupType, groupRelList);
			}
			Relation groupRel = null;
			if (groupRelList.size()>0) {
				groupRel = (Relation) groupRelList.get(groupRelList.size()-1);
				if ( groupRel.get(fType)!=null) {
					groupRel = null;
				}
			}
			if (groupRel ==null ) {
				groupRel = new Relation();
				groupRel.setType(field.getParentRecord().getRecordType());
				groupRel.setParentRelation(parentRelation);
				groupRelList.add(groupRel);
			}
			groupRel.getRelationMap().putAll(tempHM);
		}
		/*- regular field --*/
		else
		{
			// A plain field is written straight into the parent relation's map.
			value = processParsedValue(recordType, field, value, recordHM, escapeChar, seqIndex);
		}
	}

	/**
	 * Removes each escape sequence and keeps the next character literally, even when that
	 * character is another escape. For example, with "\", "a\\b\~" becomes "a\b~". A one-character
	 * string is returned as is, and an escape at the very end is dropped.
	 */
	private static String removeEscapeChar(String inString, String escapeChar) {
		if (inString == null) {
			return null;
		}
		if (escapeChar == null || inString.length() == 1) {
			return inString;
		}
		StringBuffer sbuf = new StringBuffer();
		int pos = 0;
		int index = inString.indexOf(escapeChar);
		int patLen = escapeChar.length();
		while(index >= 0) {
			sbuf.append(inString.substring(pos,index));
			pos = index + patLen;
			if (pos < inString.length()) {
				sbuf.append(inString.substring(pos,pos+1));
				pos++;
			}
			index = inString.indexOf(escapeChar,pos);
		}
		sbuf.append(inString.substring(pos));
		return sbuf.toString();
	}
	
	/**
	 * Replaces HL7 escape sequences: F with the template DELIMITER, S with GROUP_SEPARATOR, T with
	 * SUBCOMPONENT_DELIMITER, R with REPETITION_DELIMITER, E with the escape itself and .br with
	 * CRLF. Any other sequence is copied unchanged.
	 */
	private String removeHL7EscapeChar(String inString, String escapeChar) {
		if (inString == null) {
			return null;
		}
		if (escapeChar == null || inString.length() == 1) {
			return inString;
		}
		StringBuffer sbuf = new StringBuffer();
		
		int index = inString.indexOf(escapeChar);
		int pos = 0;
		int patLen = escapeChar.length();
		int nextI = 0;
		while(index >= 0) {
			sbuf.append(inString.substring(pos,index));
			// look one further for the next pair
			nextI  = inString.substring(index +1).indexOf(escapeChar);		
			// Relative position of the next escape after index + 1, turned into the offset just
			// past the closing escape. For example, with "a\F\b", index 1 and relative 1 give
			// nextI 4, so cmpString is "\F\" and the output is "a", then DELIMITER, then "b".
			nextI = index + patLen + patLen + nextI;
			if(nextI==-1){
				break;
			}
			String cmpString = inString.substring(index,nextI);
			if (cmpString.equals(escapeChar+"F"+escapeChar))
			{
				sbuf.append((String) translator.getTranslatorInfo().getTemplateHeader().get("DELIMITER"));
				// The one-letter code plus two escapes are skipped; .br skips three letters
				// instead.
				pos = index + (patLen) + (patLen) + 1;
			}
			else if (cmpString.equals(escapeChar+"S"+escapeChar))
			{
				sbuf.append((String) translator.getTranslatorInfo().getTemplateHeader().get("GROUP_SEPARATOR"));
				pos = index + (patLen) + (patLen) + 1;
			}
			else if (cmpString.equals(escapeChar+"T"+escapeChar))
			{
				sbuf.append((String) translator.getTranslatorInfo().getTemplateHeader().get("SUBCOMPONENT_DELIMITER"));
				pos = index + (patLen) + (patLen) + 1;
			}
			else if (cmpString.equals(escapeChar+".br"+escapeChar))
			{
				sbuf.append("\r\n");
				pos = index + (patLen) + (patLen) + 3;
			}
			else if (cmpString.equals(escapeChar+"R"+escapeChar))
			{
				sbuf.append((String) translator.getTranslatorInfo().getTemplateHeader().get("REPETITION_DELIMITER"));
				pos = index + (patLen) + (patLen) + 1;
			}
			else if (cmpString.equals(escapeChar+"E"+escapeChar))
			{
				sbuf.append(escapeChar);
				pos = index + (patLen) + (patLen) + 1;
			}
			else {
				sbuf.append(inString.substring(index,nextI));
				pos = nextI;
			}
			
			index = inString.indexOf(escapeChar,pos);
		}
		sbuf.append(inString.substring(pos));
		
		return sbuf.toString();
	}

	/**
	 * Returns the nearest position at or after begin of either the delimiter or the outer
	 * delimiter, or the record length if neither occurs or the delimiter is null. For example, in
	 * "a^b|c" from 0 with "|" and outer "^" the result is 1. Any exception is printed and the end
	 * computed so far is returned.
	 */
	protected int getFieldEndPosition(String aRecord, int begin, String delimiter, String outerDelimiter)
	{
		int end = aRecord.length();
		try
		{
			if (delimiter != null)
			{
				end = aRecord.indexOf(delimiter, begin);
				if( outerDelimiter!=null)
				{
					int outerend =aRecord.indexOf(outerDelimiter, begin);
					if( outerend!=-1) {
						if(end==-1 || outerend<end) {
							end = outerend;
						}
					}
				}
				// assume end of record if no delimiter
				if (end == -1)
				{
					end = aRecord.length();
				}		
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return end;
	}
	
	protected Record getRecordFromBody(String aRecord) {
		return getRecordFromBody(aRecord, false);
	}
	/**
	 * @param aRecord
	 * @param doRetry -- not use here
	 * @return Record
	 */
	protected Record getRecordFromBody(String aRecord, boolean doRetry)
	{
		Record		record = null;
		String recordType = null;
		String recordUid = "";
		Record  lastRec = translator.getConditionStructureLastRecord();
		// Dereferences the last condition-structure record, so the translator must already hold
		// one.
		lastRec.getName();
		List<Condition> conditionList = translator.getTranslatorInfo().getConditionList(lastRec);
	/* condition list can be null -- walk up the parent records until one has conditions */
		while((conditionList==null) && lastRec !=null && lastRec.getParent()!=null  && "NONE"!=lastRec.getParent())
		{
			Record parentRecord = lastRec.getParentRecord();
			conditionList = translator.getTranslatorInfo().getConditionList(parentRecord);
			lastRec = parentRecord;
		}
		if(conditionList==null)
		{
			conditionList = translator.getTranslatorInfo().getConditionList();
		}
		if	(aRecord!=null && conditionList!=null && conditionList.size()>0 && translator.getTranslatorInfo().isTemplateFound())
		{
			// Conditions are tried for the current record first; if none match, the parent
			// record's conditions are tried, up to the top.
			while (conditionList!=null && !conditionList.isEmpty()) {
				recordType = getRecordTypeByCondition(conditionList, aRecord);
				if(recordType!=null)
				{
					break;
				}
				Record parentRec = lastRec.getParentRecord();
		// put the parent record's conditions in the the list again
				conditionList = translator.getTranslatorInfo().getConditionList(parentRec);
				if (parentRec==null) {
					break;
				}
				lastRec = parentRec;
			}
			if(recordType ==null && recordUid.isEmpty())
			{
				// Errors buffered while extracting fields, such as a missing delimiter, are
				// appended to the session only when no type matched. The buffer is not cleared
				// here.
				for (Iterator errItr = getTranslationErrors().iterator(); errItr.hasNext();)
				{
					String msg = (String)errItr.next();
					wfSession.appendTranslationErrorMessage(msg, wfItemId);
				}
			}
		}
		else if( !translator.isCheckCondTemplates() && aRecord!=null && aRecord.length()>0) {
			// "DEFAULT" stays as the type only when no top-level record is found in the loop
			// below.
			recordType = "DEFAULT";
			HashMap structureMap = null;
			if (getTranslatorInfo().getTemplateHeader() != null && getTranslatorInfo().getTemplateHeader().containsKey("STRUCTUREMAP"))
			{
				structureMap = (HashMap)getTranslatorInfo().getTemplateHeader().get("STRUCTUREMAP");
			}
			// STRUCTUREMAP must be present in the template header here. With several top-level
			// records, the one chosen follows HashMap iteration order, which is unspecified.
			Set ks = structureMap.keySet();
			//searching through structure map looking for any record that has NONE as its parent
			for(Iterator keyItr = ks.iterator(); keyItr.hasNext(); )
			{
				String key = (String) keyItr.next();
				if(!key.equals(translator.getTranslatorInfo().getHeaderRecType()) && 
				   !key.equals(translator.getTranslatorInfo().getTrailerRecType())){
					HashMap recTypeMap = (HashMap)structureMap.get(key);
					String parent = (String)recTypeMap.get("PARENT");
					if("NONE".equals(parent)){
						recordType = (String)recTypeMap.get("TYPE");
						break;
					}
				}
			}
		}
		if(recordType!=null) {
			record = getRecordFromType(recordType);
		}
		return record;
	}

	/**
	 * The base version computes the record header and discards it, returning the record unchanged.
	 */
	protected String processDelimiters(String aRecord, Relation relation)
	{
		if (aRecord != null)
		{
			getRecordHeader(aRecord);
		}
		return aRecord;
	}

	/**
	 * Returns the first three characters of the trimmed record, or one fewer than the length for
	 * short ones. For example, "  ABC123" gives "ABC", "AB" gives "A", and "A" or "" come back as
	 * they are.
	 */
	protected String getRecordHeader(String aRecord)
	{
		String header = aRecord.trim();
		int ix = 3;
		if (header.length() <= 3)
		{
			ix = header.length() - 1;
		}
		if (ix > 0)
		{
			header = header.substring(0, ix).trim();
		}

		return header;
	}
	
	/**
	 * The type is looked up relative to the last record. A hit becomes the last record on the
	 * translator, on its condition structure and on TranslatorInfo, and a header match also turns
	 * checkCondTemplates off.
	 */
	private Record getRecordFromType(String recordType)
	{
		Record rec = null;
		if (translator.getTranslatorInfo().getLastRecord() !=null)
		{
			rec = translator.getTranslatorInfo().getLastRecord().getRecordByType(recordType);
		}
		if (rec != null)
		{
			if ( translator.isCheckCondTemplates() && recordType.equals(translator.getTranslatorInfo().getHeaderRecType()))
			{
				// turn off on any match of the header record--  doing here not at the point of the first condition match
				// that cannot be assumed to be a the header rec.
				translator.setCheckCondTemplates(false);
			}			
			translator.setLastRecord(rec);
			translator.setConditionStructureLastRecord(rec);
			translator.getTranslatorInfo().setLastRecord(rec);
		}
		return rec;
	}
	
	/**
	 * The first matching condition wins. Each condition is given the session, the file type and
	 * the number of the record being tested (count + 1) before it is evaluated. A
	 * BridgeGateException is logged as a translation error, and the next condition is then tried.
	 */
	private String getRecordTypeByCondition(List<Condition> conditionList, String aRecord) {
		String recordType = null;
		for (Iterator cndItr = conditionList.iterator(); cndItr.hasNext(); ) {
			Condition condition = (Condition)cndItr.next();
			condition.setWfSession(wfSession);
			condition.setFileType(dataType.getDataTypeString());
			condition.setRecordNumber(translator.getTranslatorInfo().getRecordCount()+1L);
			try {
				recordType = getRecordTypeByCompare(aRecord, getInboundEncoding(), wfItemId, condition);
			}
			catch (BridgeGateException bge) {
				wfSession.getStatusContainer(wfItemId).addTranslationError(bge);
			}
			if (recordType != null) {
				break;
			}
		}
		return recordType;
	}
	
	private String getRecordTypeByCompare(String aRecord, String encoding, String wfItemId, Condition condition)
		throws BridgeGateException {
		String recordType = null;
		Condition matchedCondition = evaluateCondition(aRecord, encoding, wfItemId, condition);
		if (matchedCondition != null) {
			recordType = matchedCondition.getRecordType();
		}
		return recordType;
	}	
	/**
	 * A group condition combines its children. AND children fold into andBool, and any true OR
	 * child ends the loop with a match. With children [true AND, false AND, false OR] the result
	 * is false; with [true AND, true OR] it is true. Children with other operators are ignored. A
	 * leaf condition compares the field value taken from the record.
	 */
	private Condition evaluateCondition(String aRecord, String encoding, String wfItemId, Condition condition) 
			throws BridgeGateException {
		boolean retVal = false;
		Boolean andBool = null;
		Boolean orBool = null;
		String value = null;
		String nextOperator = null;


		if (condition.getConditionList().size() > 0) {
			//process group condition
			for (Iterator itr = condition.getConditionList().iterator(); itr.hasNext(); ) {
				Condition nextCondition = (Condition)itr.next();
				nextOperator = nextCondition.getOperator();
				Condition result = evaluateCondition(aRecord, encoding, wfItemId, nextCondition);
				if (nextOperator.equalsIgnoreCase("AND")) {
					if (andBool == null) {
						andBool = Boolean.TRUE;
					}
					andBool = andBool && result!=null;
				}
				else if (nextOperator.equalsIgnoreCase("OR")) {
					if (orBool == null) {
						orBool = Boolean.FALSE;
					}
					orBool = orBool || result!=null;

					if (orBool == true) {
						retVal = true;
						break;
					}
				}
			}
			if (andBool != null) {
				if (orBool != null) {
					retVal = andBool || orBool;
				}
				else {
					retVal = andBool;
				}
			}
		}
		else {
			value = getFieldFromRecord(aRecord, encoding, wfItemId, condition);
			
			/* strip CSV quoting from field level values of EXCEL / CSV data */
			if ((condition.getFileType()=="EXCEL" || condition.getFileType()=="CSV") && !"RECORD".equals(condition.getLevel()) && !"RECORD_LEVEL".equals(condition.getLevel()))
			{
				value = DataFormatUtil.unCSV(value, false, true);
			}
			//conditions should be standalone read only
			condition.setSaveEvalInfo(false);
			retVal = condition.compare(value, encoding);
		}
		// The matched condition itself is returned, so a group yields its own record type.
		return retVal ? condition:null;
	}
	
	protected String getFieldFromRecord(String aRecord, String encoding, String wfItemId, Condition condition) throws BridgeGateException {
		String field = null;
		String delimiter = (String) translator.getTranslatorInfo().getTemplateHeader().get("DELIMITER");
		if ((delimiter == null) || (delimiter.length() == 0)) {
			delimiter = "";
		}
		if (dataType.isEXCEL())
		{
			// EXCEL data is always split on commas, whatever the template says.
			delimiter = ",";
		}
		
		// Record-level conditions look at the whole record or a substring of it; all others look
		// at a single field.
		if ("RECORD".equals(condition.getLevel()) || "RECORD_LEVEL".equals(condition.getLevel())) {
			/*- get the record data -*/
			field = getRecordDataAsField(aRecord, encoding, condition, field);
		}
		else {
			/*-- get the entire field data --*/
			field = getFieldDataFromRecord(aRecord, wfItemId, condition, delimiter);
		}

		return field;
	}
	
	protected String getFieldDataFromRecord(String aRecord, String wfItemId, Condition condition, String delimiter) {
		String field = "";
		// CSV and EXCEL fields are taken by field number through the quote-aware helper.
		if (condition.getFileType()=="EXCEL" || condition.getFileType()=="CSV") {
			field = DataFormatUtil.getFieldFromCSVRecord(aRecord, delimiter, condition.getFieldNum());
		}
		else {
			field = parseFlatFieldFromRecord(aRecord, wfItemId, condition, delimiter);
		}
		return field;
	}

	/**
	 * Takes a field either by 1-based field number, scanning delimiters, or by a 1-based begin and
	 * end position. For example, "a,b,c" with "," gives "b" for field 2, "c" for field 3 and ""
	 * for field 4. Taking begin as last + 1 assumes a one-character delimiter.
	 */
	protected String parseFlatFieldFromRecord(String aRecord, String wfItemId, Condition condition, String delimiter) {
		String field = "";
		int begin = 0;
		int end = 0;
		int count = 0;
		if (condition.getFieldNum() > 0) {
			int index = 0;
			int last  = 0;
			count = 0;
			boolean firstTime = true;
			if ((aRecord != null) && (delimiter != null)) {
				int arecLn = aRecord.length();
				IWorkflowItem wfItem = null;
				if (wfSession != null) {
					wfItem = wfSession.getWfItemById(wfItemId);
				}
				while (index < arecLn && count < condition.getFieldNum() && index > -1) {
					last = index;
					if (!firstTime) {
						index = aRecord.indexOf(delimiter, last+1);
					}
					else {
						index = aRecord.indexOf(delimiter);
						// If the delimiter does not occur at all, the message goes straight to the
						// session when nothing is buffered, and otherwise joins the buffer.
						if (wfItem != null && index == -1) {
							DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("ERR_UNABLE_TO_FIND_DEL"));
							dt.setNextPlaceHolder(delimiter);
							if (getTranslationErrors().size()<1) {
								wfSession.appendTranslationErrorMessage(dt.getText(), wfItemId);
							}
							else {
								getTranslationErrors().add(dt.getText());
							}
						}
						firstTime = false;
					}
					count++;
				}
			}
			else {
				index = -1;
			}
			if (count > 1) {
				begin = last + 1;
			}
			end = index;
		}
		else if (condition.getMapName() == null || condition.getMapName().trim().length() <= 0) {
			// A begin of -1 means the last end characters: a record of length 10 with end 3 gives
			// 7..10.
			if (condition.getBegin() == -1) {
				end = aRecord.length();
				begin = end - condition.getEnd();
			}
			else {
				begin = condition.getBegin()-1;
				end = condition.getEnd();
			}
		}

		// Fewer fields than requested, an end past the record or a negative begin all leave the
		// result as "".
		if (count >= condition.getFieldNum() && aRecord.length() >= end && begin > -1) {
			// An end of -1 means the last field had no closing delimiter, so it runs to the end of
			// the record.
			if(end < 0){
				end = aRecord.length();
			}
			field = aRecord.substring(begin, end);
		}
		return field;
	}
	
	/**
	 * The incoming field argument is always replaced. Any failure while applying the substring
	 * spec becomes a BridgeGateException with a localized key.
	 */
	protected String getRecordDataAsField(String aRecord, String encoding, Condition condition, String field)
			throws BridgeGateException {
		if (condition.getSubstring() != null) {
			try {
				field = (new DataFormatUtil()).getSubString(aRecord, condition.getSubstring(), encoding);
			}
			catch (Exception e) {
				throw new BridgeGateException(LocalizedText.encodeKey("ERR_GETTING_SUBSTRING_"));
			}
		}
		else {
			field = aRecord;
		}
		return field;
	}
	
	/**
	 * Reports each non-empty value of the named element or attribute in every matching relation.
	 * In test workflows only the first four values are shown as status messages, the fifth adds a
	 * notice, and later ones add nothing. Outside tests each value is persisted with the
	 * transaction. Exceptions from reporting are printed and not rethrown.
	 */
	private void reportXMLFields(Relation relation, String rType, String ddName, String ddField, String mName, String parentString, boolean isAttrib)
	{
		ArrayList recList = relation.getList(rType, parentString);
		for (Iterator itr = recList.iterator(); itr.hasNext();)
		{
			Relation tempRel = (Relation)itr.next();
			Object obj = tempRel.getDataObjectEager(rType, mName, isAttrib, false, parentString);
			if (obj instanceof NullObject)
			{
				obj = null;
			}
			String data = (String)obj;
			if (data != null &&data.length() > 0)
			{
				ReportField reportField = new ReportField(rType, ddName, ddField, data,true,null);
				try {
					if (wfSession.isTestWorkflow()) {
						long reportableFieldCount = wfSession.reportableFieldCount.incrementAndGet();
						if (reportableFieldCount == 5) {
							wfSession.getStatusContainer(wfItemId).addStatusMessage(LocalizedText.encodeKey("REPORTABLE_FIELD_NO_MORE"));
						}
						else if (reportableFieldCount < 5) {
							wfSession.getStatusContainer(wfItemId).addStatusMessage(LocalizedText.encodeKey("REPORTABLE_FIELD") + " " + reportField.getRecordType()  + "->" + mName  + "=" + reportField.getValue());
						}
					}
					else {
						ReportFieldPersister.getInstance().setReportFieldValues(reportField, wfSession.getTransaction());
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Overloads that pass dateFromRst as false.
	 */
	protected String processParsedValue(String recordType, Field field, String value, Map recordHM, int seqIndex)
			throws BridgeGateParseException
	{
		return processParsedValue(recordType, field, value, recordHM, false, null,seqIndex);
	}
	
	protected String processParsedValue(String recordType, Field field, String value, Map recordHM, String escapeChar,int seqIndex)
		throws BridgeGateParseException
	{
		return processParsedValue(recordType, field, value, recordHM, false, escapeChar, seqIndex);
	}
	
	/**
	 * Normalizes one raw value and stores it in recordHM. The order is unescape, field-type
	 * processing, unCSV, URL decode, number precision, then date handling. The key is the map
	 * name; when seqIndex > 0 a second key "name-seqIndex" is written too, so "QTY" with seqIndex
	 * 2 stores "5" under "QTY" and "QTY-2". The value is then reported and kept on the Field.
	 */
	protected String processParsedValue(String recordType, Field field, String value, Map recordHM, boolean dateFromRst, String escapeChar,int seqIndex)
		throws BridgeGateParseException {
		// put the parsed value into the record hashmap
		String mapName = field.getMapName();
		// fieldUid is set to mapName, so each fieldUid.isEmpty() choice below picks the map name.
		String fieldUid = mapName;

		if (value != null && value.length() > 0) {
			// unescape custom escapes before processing any other escapes that need to be done
			if (unescapeInboundDelimiters && escapeChar != null &&  value.indexOf(escapeChar)!=-1) {
				if (dataType.isHL7()) {
					value = removeHL7EscapeChar(value, escapeChar);
				}
				else {
					value = removeEscapeChar(value, escapeChar);
				}
			}
		
			// Runs after unescaping, so the field-type step sees the unescaped text.
			value = DataFormatUtil.processInboundFieldType(value, field, wfSession, wfItemId);
			
			/*-- unCSV the data --*/
			if (!dataType.isDATABASE() && !dataType.isNCPDP()) {
				value = DataFormatUtil.unCSV(value, translator.getTranslatorInfo().isTrimData(), translator.getTranslatorInfo().isUncsv());
			}
			else if (dataType.isNCPDP() && (!TextUtil.isAllSpaces(value) || !field.getParentRecord().isFixedLength())) {
				//NCPDP all-space values of fixed length records are left as they are
				value = DataFormatUtil.unCSV(value, translator.getTranslatorInfo().isTrimData(), translator.getTranslatorInfo().isUncsv());
			}

			value = urlDecodeParsedValue(value);			
			value = processNumberValues(field, value);

			boolean dateFromExcel = false;
			if (dataType.isEXCEL() && "DATE".equals(field.getFieldType())) {
				// A numeric Excel DATE value is stored as a Date, and the storing steps below are
				// skipped.
				dateFromExcel = extractExcelDate(value, recordHM, fieldUid.isEmpty()?mapName:fieldUid, dateFromExcel);
			}

			pattern = field.getPattern();
 
			// XML_DATETIME, XML_DATE or XML_TIME patterns, or any DATE field with a pattern, are
			// stored as a Date when parsing succeeds.
			if (!dateFromRst && !dateFromExcel && ("XML_DATETIME".equals(pattern) || "XML_DATE".equals(pattern) 
					|| "XML_TIME".equals(pattern) || ("DATE".equals(field.getFieldType()) && pattern!=null)  
				) 
				) {
				value = processParsedDate(field, value, recordHM, fieldUid.isEmpty()?mapName:fieldUid,fieldUid);
			}
			else if (!dateFromRst && !dateFromExcel) {
				recordHM.put(fieldUid.isEmpty()?mapName:fieldUid,value);
					if(seqIndex >0 && !fieldUid.isEmpty())
					{
				recordHM.put(fieldUid+"-"+seqIndex ,value); 
					}
			}
			// The group-by field of the group record type sets currentGroupByVal, which drives the
			// flushes in addToQueue.
			if(recordType.equals(translator.getTranslatorInfo().getGroupRecType()) &&
			   mapName.equals(translator.getTranslatorInfo().getGroupMapName())){
				translator.getTranslatorInfo().setCurrentGroupByVal(value);
			}
			if (dataType.isDATABASE()) {
				this.byteCount += (long)value.length();
			}
			
		}
		else {
			//keep empty values in the hashmap unless inbound is DATABASE, NVP or SERVLET
			 if (!dataType.isDATABASE() && !dataType.isNVP() && !dataType.isSERVLET()) {
				// Values that are null or "" are stored as "" for most inbound types.
				recordHM.put(fieldUid.isEmpty()?mapName:fieldUid,"");
				if(seqIndex >0 && (fieldUid==null || !fieldUid.isEmpty()))
				{
					recordHM.put(fieldUid+"-"+seqIndex ,"");
				}
			}			 
			 else if (!dateFromRst)
			 {
				 // DATABASE, NVP and SERVLET store the value as given, whether null or "".
				 recordHM.put(fieldUid!=null && fieldUid.isEmpty()?mapName:fieldUid,value);
					if(seqIndex >0 && (fieldUid==null || !fieldUid.isEmpty()))
					{
				recordHM.put(fieldUid+"-"+seqIndex ,value); 
					}
			 }
		}
		//Always report the field value -- even an empty string
		ReportFieldPersister.reportField(field, value, wfSession, wfItemId,true,null);
	
		// populate field data for records.inbound
		if (wfSession.getDocumentReport()!=null && field.getDocumentReportType() != null) {
			// Fills the document report for fields that have a report type.
			wfSession.getDocumentReport().setValue(field.getDocumentReportType(),value);
		}
		// set the value -- used for XML
		field.setValue(value);
		
		return value;
	}

	/**
	 * XML patterns use DateUtil.parseXMLDateTime with different flags. MILLISECONDS_SINCE_EPOCH
	 * parses a long, so "0" is the epoch, and non-numeric text gives null with no other attempt.
	 * Any other pattern goes through DateUtil.parseDate, DATE fields having it adjusted to the
	 * data first.
	 */
	protected Date parseDate(Field field, String value) {
		Date date = null;
		boolean dateParsed = false;
		String pattern = field.getPattern();
		if ("XML_DATETIME".equals(pattern)) {
			date = DateUtil.parseXMLDateTime(value, false, false);
			dateParsed = true;
		} else if ("XML_DATE".equals(pattern)) {
			date = DateUtil.parseXMLDateTime(value, true, false);
			dateParsed = true;
		} else if ("XML_TIME".equals(pattern)) {
			date = DateUtil.parseXMLDateTime(value, false, true);
			dateParsed = true;
		} else if ("MILLISECONDS_SINCE_EPOCH".equals(pattern)) {
			dateParsed = true;
			try {
				date = new Date(Long.parseLong(value));
			} catch (Exception e) {
				//don't care if we fail this
			}
		} else if("DATE" == field.getFieldType()){
			//date fields get the pattern adjusted to the data
			pattern = DateUtil.fixPatternForData(value,pattern);
		}
		if (!dateParsed) {
			StringBuilder dateParseErrors = new StringBuilder();
			// Parse error text is collected in a local builder that is not read afterwards.
			date = DateUtil.parseDate(pattern, value, parsePos, dateParseErrors);
		}
		return date;
	}

	/**
	 * Stores a Date under the uid key, or under the map name when the uid is empty, falling back
	 * to the trimmed text when parsing fails. The trimmed text is returned, so reporting uses the
	 * text.
	 */
	private String processParsedDate(Field field, String value, Map recordHM, String mapName,String mapUid)
			throws BridgeGateParseException {
		value = value.trim();
		Date date = parseDate(field, value);
		String key = mapUid!=null && !mapUid.isEmpty()?mapUid:mapName;
		if (date != null) {
			recordHM.put(key, date);
		} else {
			recordHM.put(key, value);
		}
		return value;
	}

	/**
	 * Numeric text that is a valid Excel day serial is stored as a Date and true is returned.
	 * Non-numeric text is logged at debug level and the incoming flag is returned.
	 */
	private boolean extractExcelDate(String value, Map recordHM,
			String mapName,
			boolean dateFromExcel) {
		try {
			BigDecimal bd = new BigDecimal(value);
			if (HSSFDateUtil.isValidExcelDate(bd.doubleValue())){
				Date date = HSSFDateUtil.getJavaDate(bd.doubleValue());
				recordHM.put(mapName,date);
				dateFromExcel = true;
			}
		}
		catch (NumberFormatException ex) {
			Log.debug(getWfKey(), this.getClass(), "Parser.extractExcelDate() NumberFormatException mapname="+mapName + " / value=" + value);
		}
		return dateFromExcel;
	}

	/**
	 * Only when URL decoding is on: "+" becomes a space and "%41" becomes "A".
	 */
	private String urlDecodeParsedValue(String value) {
		if(translator.getTranslatorInfo().isUrlDecode()){
			try {
				value = URLDecoder.decode(value, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				value = URLDecoder.decode(value);
			}
		}
		return value;
	}

	/**
	 * INTEGER values are cut at the first ".", so "12.99" becomes "12" with no rounding; other
	 * INTEGER and all FLOAT values go through applyPrecision.
	 */
	private String processNumberValues(Field field, String value) throws BridgeGateParseException {
		if("INTEGER" == field.getFieldType()){
			value = processAsInteger(field,value);
		} else if ("FLOAT" == field.getFieldType()) {
			value = DataFormatUtil.applyPrecision(value, field.getPrecision(), true);
		}
		return value;
	}

	private String processAsInteger(Field field, String value) throws BridgeGateParseException {
		int decIdx = value.indexOf(".");
		if(decIdx >=0){
			//truncate at the decimal point
			value = value.substring(0, decIdx);
		} else {
			value = DataFormatUtil.applyPrecision(value, field.getPrecision(), false);
		}
		return value;
	}
	
	public long getByteCount() {
		return byteCount;
	}
	
	public void setByteCount(long count) {
		this.byteCount = count;
	}

	public void setRecordNumber(int recordNumber) {
		this.recNum = recordNumber;
	}
	
	/**
	 * Same field as getRecNum.
	 */
	public int getRecordNumber(){
		return recNum;
	}
	
	public Relation getFileHeader() {
		return fileHeader;
	}
	
	public Relation getFileTrailer() {
		return fileTrailer;
	}

	/**
	 * Delegates to the translator, which must be set.
	 */
	public TranslatorInfo getTranslatorInfo() {
		return translator.getTranslatorInfo();
	}
	
	public WFSession getWfSession() {
		return wfSession;
	}

	/**
	 * Returns "" when no session is set.
	 */
	public String getWfKey() {
		String retVal = "";
		if (wfSession != null) {
			retVal = wfSession.getWorkflow().getWfKey();
		}
		return retVal;		
	}
	
	public void setFileHeader(Relation relation) {
		this.fileHeader = relation;
	}
	
	public void setFileTrailer(Relation relation) {
		this.fileTrailer = relation;
	}
	
	public void setWfSession(WFSession session) {
		this.wfSession = session;
	}
	
	public DataWriteManager getDataWriteManager() {
		return dataWriteManager;
	}
	
	public void setDataWriteManager(DataWriteManager manager) {
		this.dataWriteManager = manager;
	}
	
	public Translator getTranslator() {
		return translator;
	}
	
	public void setTranslator(Translator translator) {
		this.translator = translator;
	}
	
	public String getWfItemId() {
		return wfItemId;
	}
	
	public void setWfItemId(String newWfItemId) {
		this.wfItemId = newWfItemId;
	}
	
	public String getRelationFileName(){
		return relationFileName;
	}
	
	public void setRelationFileName(String fileName){
		this.relationFileName = fileName;
	}
	
	public boolean isUnescapeInboundDelimiters() {
		return unescapeInboundDelimiters;
	}
	public void setUnescapeInboundDelimiters(boolean unescapeInboundDelimiters) {
		this.unescapeInboundDelimiters = unescapeInboundDelimiters;
	}
	
	public void setDataType(IDataType type) {
		this.dataType = type;
	}
	
	public IDataType getDataType() {
		return dataType;
	}

	/**
	 * Always returns null in this class.
	 */
	public IRelation parse() {
		return null;
	}

	/**
	 * The map is ignored here.
	 */
	public void setRelationUidMap(Map relationUidMap) {
	}
	
	protected List<String> getTranslationErrors() {
		if (translationErrors == null) {
			translationErrors = new ArrayList<String>();
		}
		return translationErrors;
	}
	
	/**
	 * Splits a record on the template DELIMITER with the same escape rule as repeating fields.
	 * Unlike that split, no trailing empty piece is added, so "a,b," gives "a" and "b". Only plain
	 * escapes are removed, even for HL7.
	 */
	protected ArrayList<String> tokenizeRecord(String aRecord, String escapeChar) {
		ArrayList<String> splitList = new ArrayList<String>();
		StringBuilder sb = new StringBuilder(aRecord);
		String repetitionDelimiter = (String) translator.getTranslatorInfo().getTemplateHeader().get("DELIMITER");
		int beg = 0;
		int idx = 0;
		while (sb.length() > 0)
		{
			idx = sb.indexOf(repetitionDelimiter, beg);
			if(idx == -1) {
				splitList.add(sb.toString());
				break;
			}
			if (escapeChar!=null)
			{
				/* a delimiter right after an escape char is not split on,
				 * unless that escape char is itself escaped
				 */
				int escape_rep_idx = sb.indexOf(escapeChar+repetitionDelimiter);
				if  (idx ==(escape_rep_idx + escapeChar.length()))
				{
					String suspectEscapeChar = null;
					if (escape_rep_idx > 0)
					{
						suspectEscapeChar = sb.substring((escape_rep_idx - escapeChar.length()),escape_rep_idx);
					}
					if (!escapeChar.equals(suspectEscapeChar))
					{
						beg = idx + 1;
						continue;
					}
				}
			}
			if (unescapeInboundDelimiters) {
				splitList.add(removeEscapeChar(sb.substring(0, idx),escapeChar));
			}
			else {
				splitList.add(sb.substring(0, idx));
			}
			sb.delete(0, idx + 1);
			beg = 0;
		}
		return splitList;
	}
	/**
	 * Delegates to the translator, which must be set.
	 */
	public void setTranslatorInfo(TranslatorInfo translatorInfo) {
		translator.setTranslatorInfo(translatorInfo);
		
	}

	public void setDataHandlerThread(IDataHandler dataHandler) {
		this.dataHandler = dataHandler;
	}

	public InboundTemplate getInTemplate() {
		return inTemplate;
	}

	public void setInTemplate(InboundTemplate inTemplate) {
		this.inTemplate = inTemplate;
	}

	public void setInboundEncoding(String inboundEncoding) {
		this.inboundEncoding = inboundEncoding;
	}

	/**
	 * Always throws a checked BridgeGateException in this class.
	 */
	@Override
	public void createOutRecord(Relation relation, WFSession wfSession,	TranslatorInfo translatorInfo) throws BridgeGateException {
		throw new BridgeGateException("Method not implemented:  subclass Parser to implement createOutRecord(Relation, WFSession, TranslatorInfo)");

	}

	/**
	 * Always throws an unchecked RuntimeException in this class.
	 */
	@Override
	public void queueOutRecord(Relation parentRelation, WFSession wfSession, TranslatorInfo translatorInfo)
			throws BridgeGateParseException, BridgeGateException {
		throw new RuntimeException("com.norsalor.bridgegate.parser.Parser.queueOutRecord(Relation, WFSession, TranslatorInfo)" + " is not implemented");
	}

	/**
	 * Local copy, refreshed only by addToQueue and reset at the start of each parseRecord.
	 */
	public String getLastGroupByVal() {
		return lastGroupByVal;
	}

	public void setLastGroupByVal(String lastGroupByVal) {
		this.lastGroupByVal = lastGroupByVal;
	}

	public String getCurrentGroupByVal() {
		return currentGroupByVal;
	}

	public void setCurrentGroupByVal(String currentGroupByVal) {
		this.currentGroupByVal = currentGroupByVal;
	}

	protected int getRecNum()
	{
		return this.recNum;
	}
	
	protected void setRecNum(int recNum)
	{
		this.recNum = recNum;
	}

	protected int getErrorMsgCount()
	{
		return this.errorMsgCnt;
	}
	
	protected void incrementErrorMsgCount()
	{
		this.errorMsgCnt++;
	}
	
	/**
	 * Uses the same cap and counter as the record-not-found messages in parseRecord; null strings
	 * are ignored.
	 */
	protected void reportTranslationError(String errStr)
	{
		if (errStr != null)
		{
			if (errStr.length()>0 && getErrorMsgCount()<MAX_ERROR_LIMIT) {
				getWfSession().getStatusContainer(getWfItemId()).addTranslationError(errStr);
				incrementErrorMsgCount();
			}
			/*-- if we've hit the max, report that to the user and stop reporting any more --*/
			else if (getErrorMsgCount()==MAX_ERROR_LIMIT)
			{
				getWfSession().getStatusContainer(getWfItemId()).addTranslationError(errStr + "  " + LocalizedText.encodeKey("ERR_EXCPT_LIMIT"));
				incrementErrorMsgCount();						
			}
		}
	}
	/**
	 * Always returns "" in this class.
	 */
	public String validateLastRelation(Relation relation) throws BridgeGateException{
		return "";
		
	}
}
